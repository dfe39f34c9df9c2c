package sk.tallemex.scale.serial.uniwell.setup;

import javax.swing.JFrame;

import localization.Localization;

/**
 * Runs the serial settings dialog for the Uniwell scale.
 */
public class ConfigController extends sk.tallemex.barcodereader.serial.setup.ConfigController {

    public ConfigController(ConfigBean bean, JFrame parent) {
        super(bean, parent, Localization.getString("dialog.scale_setup.serial"));
    }
}
