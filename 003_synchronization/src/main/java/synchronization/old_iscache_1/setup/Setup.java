/*
 * Lays out Swing inputs for the remote system's host, port, database, login and password, plus a
 * test button, all at fixed pixel positions in a 240 by 160 area. The inputs are prefilled from
 * the passed synchronizer's remote_* properties. The constructor keeps a clone of that
 * synchronizer, and getSynchronizer copies the current field texts back into the clone under the
 * same keys and returns it.
 */
package synchronization.old_iscache_1.setup;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import localization.SynchronizationLocalization;

import sk.tallemex.utils.WindowUtils;

import synchronization.old_iscache_1.Synchronizer;

public class Setup extends synchronization.Setup {
    private JTextField remoteHost = new JTextField();
    private JTextField remotePort = new JTextField();
    private JTextField remoteDatabase = new JTextField();
    private JTextField remoteUser = new JTextField();
    private JPasswordField remotePassword = new JPasswordField();
    private JButton remoteTest = new JButton(
        SynchronizationLocalization.messages.getString("dialog.db_connection.remote_system.test"));

    /**
     * Creates the old_iscache_1 Synchronizer for the given locale and hands it to the two-argument
     * constructor.
     */
    public Setup(Locale locale) {
        this(new Synchronizer(locale), locale);
    }

    public Setup(synchronization.Synchronizer synchronizer, Locale locale) {
        super(synchronizer, locale);
        // This replaces the shared static bundle for every user of
        // SynchronizationLocalization.messages. The test button's caption was read in its field
        // initializer, which runs before this line, so the caption comes from the bundle loaded
        // earlier.
        SynchronizationLocalization.messages = ResourceBundle.getBundle("localization.SynchronizationMessagesBundle", locale);

        // Later edits go to this clone, while the field values below are still read from the
        // parameter, which shadows the field here.
        this.synchronizer = synchronizer.clone();

        JLabel label = WindowUtils.createLabel(
            SynchronizationLocalization.messages.getString("dialog.db_connection.remote_system.host") + ": ", 10, 0, 80, 20,
            JLabel.RIGHT, remoteHost, 'S');
        add(label);
        remoteHost.setLocation(90, 0);
        remoteHost.setSize(150, 20);
        remoteHost.setText(synchronizer.getProperty("remote_host"));
        add(remoteHost, 0);

        label = WindowUtils.createLabel(
            SynchronizationLocalization.messages.getString("dialog.db_connection.remote_system.port") + ": ", 10, 20, 80, 20,
            JLabel.RIGHT, remotePort, 'R');
        add(label);
        remotePort.setLocation(90, 20);
        remotePort.setSize(50, 20);
        remotePort.setText(synchronizer.getProperty("remote_port"));
        add(remotePort, 1);

        label = WindowUtils.createLabel(
            SynchronizationLocalization.messages.getString("dialog.db_connection.remote_system.database") + ": ", 10, 40, 80, 20,
            JLabel.RIGHT, remoteDatabase, 'A');
        add(label);
        remoteDatabase.setLocation(90, 40);
        remoteDatabase.setSize(150, 20);
        remoteDatabase.setText(synchronizer.getProperty("remote_database"));
        add(remoteDatabase, 2);

        label = WindowUtils.createLabel(
            SynchronizationLocalization.messages.getString("dialog.db_connection.remote_system.login") + ": ", 10, 80, 80, 20,
            JLabel.RIGHT, remoteUser, 'O');
        add(label);
        remoteUser.setLocation(90, 80);
        remoteUser.setSize(100, 20);
        remoteUser.setText(synchronizer.getProperty("remote_user"));
        add(remoteUser, 3);

        label = WindowUtils.createLabel(
            SynchronizationLocalization.messages.getString("dialog.db_connection.remote_system.password") + ": ", 10, 100, 80, 20,
            JLabel.RIGHT, remotePassword, 'L');
        add(label);
        remotePassword.setLocation(90, 100);
        remotePassword.setSize(100, 20);
        remotePassword.setText(synchronizer.getProperty("remote_password"));
        add(remotePassword, 4);

        // The test button spans the full 240 width at y 140, the last row of the 160-high area set
        // below.
        remoteTest.setLocation(0, 140);
        remoteTest.setSize(240, 20);
        add(remoteTest, 5);

        setSize(240, 160);
        setLocation(0, 0);
    }

    /**
     * Each call overwrites the same five keys on the same stored object and returns it, so
     * repeated calls give one instance holding the latest field text.
     */
    public synchronization.Synchronizer getSynchronizer() {
        synchronizer.setProperty("remote_host", remoteHost.getText());
        synchronizer.setProperty("remote_port", remotePort.getText());
        synchronizer.setProperty("remote_database", remoteDatabase.getText());
        synchronizer.setProperty("remote_user", remoteUser.getText());
        // getPassword returns a char array, so it is turned into a String before it is stored as a
        // property.
        synchronizer.setProperty("remote_password", new String(remotePassword.getPassword()));

        return synchronizer;
    }
}
