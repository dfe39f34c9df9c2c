/*
 * Builds a fixed-layout Swing panel for editing the remote database host, port, database name,
 * user and password, with a test button underneath. The constructor reloads the shared
 * localization bundle for the given locale and keeps a copy of the passed synchronizer from
 * clone_2. It then fills each field from the passed synchronizer's properties and places labels
 * and fields at absolute pixel positions. getSynchronizer later writes the field texts back into
 * that copy under the same property keys and returns the copy.
 */
package synchronization.old_iscache.setup;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import localization.SynchronizationLocalization;

import sk.tallemex.utils.WindowUtils;

import synchronization.old_iscache.Synchronizer;

public class Setup extends synchronization.Setup {
	private JTextField remoteHost = new JTextField();
	private JTextField remotePort = new JTextField();
	private JTextField remoteDatabase = new JTextField();
	private JTextField remoteUser = new JTextField();
	private JPasswordField remotePassword = new JPasswordField();
	private JButton remoteTest = new JButton(SynchronizationLocalization.messages.getString("dialog.db_connection.remote_system.test"));

	/**
	 * With no synchronizer supplied, a fresh Synchronizer for the locale provides the initial
	 * field values.
	 */
	public Setup(Locale locale) {
		this(new Synchronizer(locale), locale);
	}

	public Setup(synchronization.Synchronizer synchronizer, Locale locale) {
		super(synchronizer, locale);
		SynchronizationLocalization.messages = ResourceBundle.getBundle("localization.SynchronizationMessagesBundle", locale);
		// The fields below are still filled from the parameter's properties, while getSynchronizer
		// writes into this copy.
		this.synchronizer = synchronizer.clone_2();

		/*
		 * remote database panel
		 */
		{
			// Labels occupy x=10..90 and are right-aligned, so each field starts at x=90, directly
			// after its label.
			JLabel label = WindowUtils.createLabel(SynchronizationLocalization.messages.getString("dialog.db_connection.remote_system.host") + ": ", 10, 0, 80, 20, JLabel.RIGHT, remoteHost, 'S');
			add(label);
			remoteHost.setLocation(90, 0);
			remoteHost.setSize(150, 20);
			remoteHost.setText(synchronizer.getProperty("remote_host"));
			// The index passed to add sets the field's position in the container's child list, so
			// the fields come before the labels, which are appended without an index.
			add(remoteHost, 0);
		}
		{
			JLabel label = WindowUtils.createLabel(SynchronizationLocalization.messages.getString("dialog.db_connection.remote_system.port") + ": ", 10, 20, 80, 20, JLabel.RIGHT, remotePort, 'R');
			add(label);
			remotePort.setLocation(90, 20);
			remotePort.setSize(50, 20);
			remotePort.setText(synchronizer.getProperty("remote_port"));
			add(remotePort, 1);
		}
		{
			JLabel label = WindowUtils.createLabel(SynchronizationLocalization.messages.getString("dialog.db_connection.remote_system.database") + ": ", 10, 40, 80, 20, JLabel.RIGHT, remoteDatabase, 'A');
			add(label);
			remoteDatabase.setLocation(90, 40);
			remoteDatabase.setSize(150, 20);
			remoteDatabase.setText(synchronizer.getProperty("remote_database"));
			add(remoteDatabase, 2);
		}
		{
			// Rows are 20 px apart, but this row sits at y=80, leaving an empty row at y=60 after
			// the database field.
			JLabel label = WindowUtils.createLabel(SynchronizationLocalization.messages.getString("dialog.db_connection.remote_system.login") + ": ", 10, 80, 80, 20, JLabel.RIGHT, remoteUser, 'O');
			add(label);
			remoteUser.setLocation(90, 80);
			remoteUser.setSize(100, 20);
			remoteUser.setText(synchronizer.getProperty("remote_user"));
			add(remoteUser, 3);
		}
		{
			JLabel label = WindowUtils.createLabel(SynchronizationLocalization.messages.getString("dialog.db_connection.remote_system.password") + ": ", 10, 100, 80, 20, JLabel.RIGHT, remotePassword, 'L');
			add(label);
			remotePassword.setLocation(90, 100);
			remotePassword.setSize(100, 20);
			remotePassword.setText(synchronizer.getProperty("remote_password"));
			add(remotePassword, 4);
		}
		{
			// The button spans the full 240 px width at y=140, and no action listener is attached
			// here.
			remoteTest.setLocation(0, 140);
			remoteTest.setSize(240, 20);
			add(remoteTest, 5);
		}

		// The 160 px height ends exactly at the button's bottom edge, because 140 + 20 = 160.
		setSize(240, 160);
		setLocation(0, 0);
	}

	/**
	 * Each call overwrites the five remote_* keys with the current field texts. The password's
	 * char array is turned into a String before it is stored.
	 */
	public synchronization.Synchronizer getSynchronizer() {
		synchronizer.setProperty("remote_host", remoteHost.getText());
		synchronizer.setProperty("remote_port", remotePort.getText());
		synchronizer.setProperty("remote_database", remoteDatabase.getText());
		synchronizer.setProperty("remote_user", remoteUser.getText());
		synchronizer.setProperty("remote_password", new String(remotePassword.getPassword()));
		return synchronizer;
	}
}
