package sk.tallemex.pos.setup.bean;

/**
 * Serial settings of a bar code reader in the setup window: the reader's own settings bean, with
 * its defaults and choice lists.
 */
public class BarCodeReaderSerial extends sk.tallemex.barcodereader.serial.setup.ConfigBean {
}
