/*
 * Checks that synchronizer types load through Synchronizer.createSynchronizer, that the "none"
 * type starts connected with a thread that keeps running until stopped, and that the setup dialog
 * of each listed type writes its config file when OK is clicked. The setup test copies a shipped
 * config, sets its modification time to zero, runs the setup on its own thread, waits for a
 * showing JDialog, clicks OK found through find, and checks that the file time moved.
 */
package synchronization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import general.PosFixture;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import localization.SynchronizationLocalization;

import org.junit.jupiter.api.Test;

import sk.tallemex.pos.setup.bean.GeneralSetup;

/**
 * Every synchronizer type the setup offers must load through the factory; a null here means the
 * POS starts without a synchronizer.
 */
public class SynchronizerFactoryTest {

    @Test
    public void everyOfferedTypeLoads() {
        for (String type : new GeneralSetup().getSynchroTypeItems()) {
            Synchronizer s = Synchronizer.createSynchronizer(type, new Locale("sk"), null);
            assertNotNull(s, type);
            // The class is expected to be named after the type string plus ".Synchronizer", so
            // "synchronization.none" must load as "synchronization.none.Synchronizer".
            assertEquals(type + ".Synchronizer", s.getClass().getName());
        }
    }

    /** none: connected with no remote, its thread runs until the POS interrupts it at exit. */
    @Test
    public void noneRunsUntilInterrupted() throws Exception {
        try (PosFixture pos = PosFixture.start("standard")) {
            Synchronizer s = Joined.start("synchronization.none", pos);
            assertTrue(s.isConnected());
            // The half-second pause gives the thread time to end on its own, so the isAlive check
            // shows that it kept running.
            Thread.sleep(500);
            assertTrue(s.getSynchronizationThread().isAlive());
            Joined.stop(s);
        }
    }

    /**
     * The setup dialog of each type, opened as the general setup opens it over the config shipped
     * in 001_sk/configuration, saves its config on OK.
     */
    @Test
    public void everySetupDialogSavesItsConfig() throws Exception {
        Map<String, String> configs = Map.of("synchronization.csv", "csv_synchro.config", "synchronization.ftp.csv", "ftp_csv_synchro.config",
                "synchronization.uxkom", "uxkom_synchro.config", "sk.tallemex.synchronization.navajo", "navajo_synchro.config",
                "sk.tallemex.synchronization.synchroserver", "synchroserver.config", "sk.tallemex.synchronization.soap.euba",
                "soap_euba_synchro.config", "synchronization.communicator", "synchro_communicator.config");
        Files.createDirectories(Path.of("configuration"));
        for (Map.Entry<String, String> type : configs.entrySet()) {
            Path config = Path.of("configuration", type.getValue());
            Files.copy(Path.of("001_sk/configuration", type.getValue()), config, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            // With the time set to epoch zero, any write made by runSetup shows as a later time in
            // the last assertion.
            Files.setLastModifiedTime(config, java.nio.file.attribute.FileTime.fromMillis(0));
            Synchronizer s = Synchronizer.createSynchronizer(type.getKey(), new Locale("sk"), null);
            boolean[] saved = new boolean[1];
            // runSetup blocks while its dialog is open, so it runs off the test thread, and the
            // one-element array carries its result out of the lambda.
            Thread setup = new Thread(() -> saved[0] = s.runSetup());
            setup.start();
            JDialog dialog = null;
            // Polls up to 300 times at 100 ms, about 30 seconds in all, and keeps the last showing
            // JDialog of the scan in which one appears.
            for (int i = 0; i < 300 && dialog == null; i++) {
                Thread.sleep(100);
                for (java.awt.Window w : java.awt.Window.getWindows())
                    if (w instanceof JDialog && w.isShowing())
                        dialog = (JDialog) w;
            }
            assertNotNull(dialog, type.getKey());
            AbstractButton ok = find(dialog, SynchronizationLocalization.getString("general.ok"));
            SwingUtilities.invokeAndWait(ok::doClick);
            // If runSetup has not returned within 30 seconds, saved[0] stays false and the
            // assertion below fails for that type.
            setup.join(30000);
            dialog.dispose();
            assertTrue(saved[0], type.getKey());
            assertTrue(Files.getLastModifiedTime(config).toMillis() > 0, type.getKey());
        }
    }

    /**
     * Searches depth first and returns the first button whose text equals the given text exactly,
     * or null when none matches; text must not be null, since equals is called on it.
     */
    private static AbstractButton find(java.awt.Container c, String text) {
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
                return (AbstractButton) child;
            if (child instanceof java.awt.Container) {
                AbstractButton b = find((java.awt.Container) child, text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }
}
