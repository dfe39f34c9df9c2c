package sk.tallemex.display.serial.setup;

/**
 * Editable copy of the serial settings of the customer display for its setup dialog: the RFID
 * reader's settings bean (COM port by number), with the same defaults and choice lists.
 */
public class ConfigBean extends sk.tallemex.rfidreader.serial.setup.ConfigBean {
}
