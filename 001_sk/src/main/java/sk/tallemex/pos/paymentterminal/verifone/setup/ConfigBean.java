package sk.tallemex.pos.paymentterminal.verifone.setup;

/**
 * Editable copy of the serial settings of the VeriFone payment terminal (both protocols) for its setup dialog: the bar code
 * reader's settings bean, with the same defaults and choice lists.
 */
public class ConfigBean extends sk.tallemex.barcodereader.serial.setup.ConfigBean {
}
