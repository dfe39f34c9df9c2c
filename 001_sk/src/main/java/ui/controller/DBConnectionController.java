/*
 * Edits a database connection setup in a dialog. The edits go into a clone of the given config,
 * which the caller fetches through getDatabaseSetup once runDialog returns true. The dialog's
 * fields hold host, port, database name, user name and password.
 */
package ui.controller;

import helper.setup.Database;

import java.util.logging.Logger;

import javax.swing.JFrame;

import view.DBConnection;

public class DBConnectionController {
	static Logger logger = Logger.getLogger(DBConnectionController.class.toString());
	private DBConnection dialog;
	private Database config;
	 @SuppressWarnings("unused")
	private JFrame owner;
	/**
	 * Becomes true only when okInvoke has read the form. runDialog returns this value.
	 */
	private boolean commit = false;
	
	public DBConnectionController(JFrame owner, Database config, String remoteSystemType) {
		this.dialog = new DBConnection(this, owner);
		// This class writes only to the clone, never to the object the caller passed in.
		this.config = (Database) config.clone();
		this.owner = owner; 
	}

	public boolean runDialog() {
		// Reset on each run so that an OK from an earlier run does not count.
		commit = false;
		fillForm();
		dialog.setFocus(DBConnection.LOCAL_HOST, true);
		dialog.setVisible(true);
		return commit;
	}

	public void cancelInvoke() {
		commit = false;
		dialog.dispose();
	}

	public void okInvoke() {
		if (readForm()) {
			commit = true;
			dialog.dispose();
		}

	}

	// Fields: 0 host, 1 port, 2 database name, 3 user name, 4 password
	private boolean fillForm() {
		dialog.setField(DBConnection.LOCAL_HOST, config.getIpAddress());
		dialog.setField(DBConnection.LOCAL_PORT, "" + config.getIpPort());
		dialog.setField(DBConnection.LOCAL_DATABASE, config.getDatabaseName());
		dialog.setField(DBConnection.LOCAL_USER, config.getUserName());
		dialog.setField(DBConnection.LOCAL_PASSWORD, config.getPassword());

		return true;
	}

	private boolean readForm() {
		config.setIpAddress(dialog.getField(DBConnection.LOCAL_HOST));
		// A non-numeric port makes Integer.parseInt throw out of okInvoke, so the dialog stays
		// open. The IP address has already been written to the clone by then.
		config.setIpPort(Integer.parseInt(dialog.getField(DBConnection.LOCAL_PORT)));
		config.setDatabaseName(dialog.getField(DBConnection.LOCAL_DATABASE));
		config.setUserName(dialog.getField(DBConnection.LOCAL_USER));
		config.setPassword(dialog.getField(DBConnection.LOCAL_PASSWORD));
		return true;
	}

	/**
	 * Returns the edited clone, which holds the form values after an OK.
	 */
	public Database getDatabaseSetup() {
		return this.config;
	}
}
