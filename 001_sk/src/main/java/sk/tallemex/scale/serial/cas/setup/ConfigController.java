package sk.tallemex.scale.serial.cas.setup;

import javax.swing.JFrame;

import localization.Localization;

/**
 * Runs the serial settings dialog for the CAS scale.
 */
public class ConfigController extends sk.tallemex.rfidreader.serial.setup.ConfigController {

    public ConfigController(ConfigBean bean, JFrame parent) {
        super(bean, parent, Localization.getString("dialog.scale_setup.serial"));
    }
}
