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
	private boolean commit = false;
	
	public DBConnectionController(JFrame owner, Database config, String remoteSystemType) {
		this.dialog = new DBConnection(this, owner);
		// Edits go to a copy, so the caller's setup is untouched until it reads getDatabaseSetup
		// after a committed run.
		this.config = (Database) config.clone();
		this.owner = owner; 
	}

	public boolean runDialog() {
		// Reset on every run, so closing the window without OK returns false.
		commit = false;
		fillForm();
		dialog.setFocus(0, true);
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
		dialog.setField(0, config.getIpAddress());
		dialog.setField(1, "" + config.getIpPort());
		dialog.setField(2, config.getDatabaseName());
		dialog.setField(3, config.getUserName());
		dialog.setField(4, config.getPassword());

		return true;
	}

	private boolean readForm() {
		config.setIpAddress(dialog.getField(0));
		// A non-numeric port throws here, before commit is set, so the dialog stays open.
		config.setIpPort(Integer.parseInt(dialog.getField(1)));
		config.setDatabaseName(dialog.getField(2));
		config.setUserName(dialog.getField(3));
		config.setPassword(dialog.getField(4));
		return true;
	}

	public Database getDatabaseSetup() {
		return this.config;
	}
}
