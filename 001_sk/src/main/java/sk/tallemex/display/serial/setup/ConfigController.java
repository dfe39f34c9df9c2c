package sk.tallemex.display.serial.setup;

import javax.swing.JFrame;

import localization.Localization;

/**
 * Runs the serial settings dialog for the customer display.
 */
public class ConfigController extends sk.tallemex.rfidreader.serial.setup.ConfigController {

    public ConfigController(ConfigBean bean, JFrame parent) {
        super(bean, parent, Localization.getString("dialog.customer_display_setup.serial"));
    }
}
