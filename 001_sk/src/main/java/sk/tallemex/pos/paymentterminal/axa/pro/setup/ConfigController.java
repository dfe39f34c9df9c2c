package sk.tallemex.pos.paymentterminal.axa.pro.setup;

import javax.swing.JFrame;

import localization.Localization;

/**
 * Runs the serial settings dialog for the AXA PRO payment terminal.
 */
public class ConfigController extends sk.tallemex.rfidreader.serial.setup.ConfigController {

    public ConfigController(ConfigBean bean, JFrame parent) {
        super(bean, parent, Localization.getString("dialog.payment_terminal_setup.serial"));
    }
}
