package sk.tallemex.synchronization.synchroserver.setup;

import javax.swing.JFrame;

/**
 * Runs the synchroserver settings dialog the way the csv one runs.
 */
public class ConfigController extends synchronization.csv.setup.ConfigController {

    public ConfigController(ConfigBean bean, JFrame parent) {
        super(bean);
        dialog = new ConfigView(parent, true, this);
    }
}
