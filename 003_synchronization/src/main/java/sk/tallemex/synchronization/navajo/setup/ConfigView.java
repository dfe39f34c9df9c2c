package sk.tallemex.synchronization.navajo.setup;

/**
 * Dialog for the settings of the navajo synchronizer: the ftp.csv fields and the obrat codes.
 */
public class ConfigView extends synchronization.ftp.csv.setup.ConfigView {

    public ConfigView(java.awt.Frame parent, boolean modal, ConfigController controller) {
        super(parent, modal, "dialog.synchronization.navajo");
        addTextField("dialog.synchronization.navajo.obrat_zero", "obratZero");
        addTextField("dialog.synchronization.navajo.obrat_high", "obratHigh");
        addTextField("dialog.synchronization.navajo.obrat_low", "obratLow");
    }
}
