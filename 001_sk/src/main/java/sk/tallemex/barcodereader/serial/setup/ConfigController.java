package sk.tallemex.barcodereader.serial.setup;

import javax.swing.JFrame;

/**
 * Controller class for the serial configuration properties of the bar code reader, and of
 * the other serial devices that share its settings dialog
 */
public class ConfigController extends sk.tallemex.rfidreader.serial.setup.ConfigController {

    /** Creates a new instance of ConfigController */
    public ConfigController(ConfigBean bean, JFrame parent) {
        super(bean);
        dialog = new ConfigView(parent, true, this);
    }

    /**
     * For another serial device: the same dialog under that device's title.
     */
    protected ConfigController(ConfigBean bean, JFrame parent, String title) {
        super(bean);
        dialog = new ConfigView(parent, true, this, title);
    }
}
