/*
 * Builds a fixed-layout Swing panel for editing a synchronizer's remote database settings: host,
 * port, database, login and password. The constructor fills each field from the synchronizer's
 * properties. getSynchronizer writes the edited values back into the panel's own copy before
 * returning it, so edits reach that copy only when getSynchronizer is called.
 */
package synchronization.iscache.setup;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import localization.SynchronizationLocalization;

import sk.tallemex.utils.WindowUtils;

import synchronization.iscache.Synchronizer;

public class Setup extends synchronization.Setup {
	private JTextField remoteHost = new JTextField ();
	private JTextField remotePort = new JTextField ();
	private JTextField remoteDatabase = new JTextField ();
	private JTextField remoteUser = new JTextField ();
	private JPasswordField remotePassword = new JPasswordField ();
	private JButton remoteTest = new JButton (SynchronizationLocalization.messages.getString ("dialog.db_connection.remote_system.test"));
    
	
	/**
	 * Uses the iscache Synchronizer for the given locale as the source of the settings.
	 */
	public Setup (Locale locale) {
		this (new Synchronizer (locale), locale);
	}
    
    public Setup (synchronization.Synchronizer synchronizer, Locale locale) {
    	super (synchronizer, locale);
    	
		// The shared bundle is replaced only now. The test button's label was read from the
		// previous bundle by its field initializer, so it is set again below.
		SynchronizationLocalization.messages = ResourceBundle.getBundle ("localization.SynchronizationMessagesBundle", locale);
    	
    	// The panel keeps and returns the copy from clone(). The fields below are still filled
    	// from the synchronizer that was passed in.
    	this.synchronizer = synchronizer.clone ();

    	// Each row pairs a label at x 10, 80 pixels wide, with its field at x 90, and every row is
    	// 20 pixels high. Rows sit at y 0, 20, 40, 80 and 100, which leaves an empty row at y 60.
    	JLabel label;

    	//// remote host
    	label = WindowUtils.createLabel (new StringBuilder ().append (SynchronizationLocalization.messages.getString ("dialog.db_connection.remote_system.host")).append (": ").toString (),
    			10, 0, 80, 20,
    			4, remoteHost, 'S');
    	add (label);

    	remoteHost.setLocation (90, 0);
    	remoteHost.setSize (150, 20);
    	remoteHost.setText (synchronizer.getProperty ("remote_host"));
    	// add with an index inserts the component at that position in the container's list. The
    	// fields take indexes 0 to 4 in the order host, port, database, login, password, and the
    	// test button takes 5.
    	add (remoteHost, 0);

    	//// remote port
    	label = WindowUtils.createLabel (new StringBuilder ().append (SynchronizationLocalization.messages.getString ("dialog.db_connection.remote_system.port")).append (": ").toString (),
    			10, 20, 80, 20,
    			4, remotePort, 'R');
    	add (label);

    	remotePort.setLocation (90, 20);
    	remotePort.setSize (50, 20);
    	remotePort.setText (synchronizer.getProperty ("remote_port"));
    	add (remotePort, 1);

    	//// remote database
    	label = WindowUtils.createLabel (new StringBuilder ().append (SynchronizationLocalization.messages.getString ("dialog.db_connection.remote_system.database")).append (": ").toString (),
    			10, 40, 80, 20,
    			4, remoteDatabase, 'A');
    	add (label);

    	remoteDatabase.setLocation (90, 40);
    	remoteDatabase.setSize (150, 20);
    	remoteDatabase.setText (synchronizer.getProperty ("remote_database"));
    	add (remoteDatabase, 2);

    	//// remote login
    	label = WindowUtils.createLabel (new StringBuilder ().append (SynchronizationLocalization.messages.getString ("dialog.db_connection.remote_system.login")).append (": ").toString (),
    			10, 80, 80, 20,
    			4, remoteUser, 'O');
    	add (label);

    	remoteUser.setLocation (90, 80);
    	remoteUser.setSize (100, 20);
    	remoteUser.setText (synchronizer.getProperty ("remote_user"));
    	add (remoteUser, 3);

    	//// remote password
    	label = WindowUtils.createLabel (new StringBuilder ().append (SynchronizationLocalization.messages.getString ("dialog.db_connection.remote_system.password")).append (": ").toString (),
    			10, 100, 80, 20,
    			4, remotePassword, 'L');
    	add (label);

    	remotePassword.setLocation (90, 100);
    	remotePassword.setSize (100, 20);
    	remotePassword.setText (synchronizer.getProperty ("remote_password"));
    	// The password field is filled from the remote_password property in the same way as the
    	// plain text fields.
    	add (remotePassword, 4);

    	
    	remoteTest.setText (SynchronizationLocalization.messages.getString ("dialog.db_connection.remote_system.test"));
    	remoteTest.setLocation (0, 140);
    	remoteTest.setSize (240, 20);
    	add (remoteTest, 5);

	
		// A size of 240 by 160 covers the label rows and the full-width test button placed at y
		// 140.
		setSize (240, 160);
		setLocation (0, 0);
    }
    
    /**
     * Copies every field into the cloned synchronizer on each call, overwriting earlier values,
     * and returns the same object each time. The password's char array is turned into a String so
     * it can be stored as a property.
     */
    public synchronization.Synchronizer getSynchronizer () {
    	synchronizer.setProperty ("remote_host", remoteHost.getText ());
    	synchronizer.setProperty ("remote_port", remotePort.getText ());
    	synchronizer.setProperty ("remote_database", remoteDatabase.getText ());
    	synchronizer.setProperty ("remote_user", remoteUser.getText ());
    	synchronizer.setProperty ("remote_password", new String (remotePassword.getPassword ()));
    	    	
    	return synchronizer;
    }
}
