package sk.tallemex.scale.serial.uniwell.setup;

/**
 * Editable copy of the serial settings of the Uniwell scale for its setup dialog: the bar code
 * reader's settings bean, with the same defaults and choice lists.
 */
public class ConfigBean extends sk.tallemex.barcodereader.serial.setup.ConfigBean {
}
