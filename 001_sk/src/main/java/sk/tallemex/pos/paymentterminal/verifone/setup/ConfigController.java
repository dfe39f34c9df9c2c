package sk.tallemex.pos.paymentterminal.verifone.setup;

import javax.swing.JFrame;

import localization.Localization;

/**
 * Runs the serial settings dialog for the VeriFone payment terminal (both protocols).
 */
public class ConfigController extends sk.tallemex.barcodereader.serial.setup.ConfigController {

    public ConfigController(ConfigBean bean, JFrame parent) {
        super(bean, parent, Localization.getString("dialog.payment_terminal_setup.serial"));
    }
}
