/*
 * Builds the synchroserver settings dialog with two text fields, bound to the serverAddress and
 * loadpluLoop properties of the bean.
 */
package sk.tallemex.synchronization.synchroserver.setup;

/**
 * Dialog for the settings of the synchroserver synchronizer.
 */
public class ConfigView extends synchronization.csv.setup.ConfigView {

    public ConfigView(java.awt.Frame parent, boolean modal, ConfigController controller) {
        super(parent, modal, "dialog.synchronization.synchroserver");
        addTextField("dialog.synchronization.synchroserver.server_address", "serverAddress");
        addTextField("dialog.synchronization.synchroserver.loadplu_loop", "loadpluLoop");
    }
}
