/*
 * Modal dialog with one password field and an OK button on a single row. After it is hidden,
 * callers check isSubmitted and read getPassword.
 */
package sk.solnevik.fm.pegas06.view;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

import sk.tallemex.pegas06.service.old.Localization;
import sk.tallemex.utils.WindowUtils;

public class PasswordDialog extends JDialog {

	/**
	 * Creates a new instance of PasswordDialog
	 */
	public PasswordDialog() {
		// will create a modal dialog
		this.setModal(true);
		// Only the ownerless constructor centres the window.
		this.setSize(250, 80);
		WindowUtils.centerWindow(this);
		this.initComponents();
	}

	/**
	 * Creates a new instance of PasswordDialog
	 */
	public PasswordDialog(Dialog owner) {
		super(owner, true);
		this.setSize(250, 80);
		this.initComponents();
	}

	/**
	 * Creates a new instance of PasswordDialog
	 * 
	 * @param owner
	 *            Frame, which is an owner of this dialog
	 */
	public PasswordDialog(Frame owner) {
		super(owner, true);
		this.setSize(250, 80);
		this.initComponents();
	}

	protected void initComponents() {
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setTitle(Localization.getString("server.ui.password.title"));

		// The label and the button keep their preferred width while the field takes the rest.
		this.setLayout(new MigLayout("", "[pref!][grow,fill][pref!]",
				"[pref!]"));

		this.add(lblPassword);

		this.add(txtPassword);

		this.btnOk = new JButton(new AbstractAction(Localization
				.getString("server.ui.password.ok")) {

			public void actionPerformed(ActionEvent e) {
				// Only OK sets submitted. Closing the window disposes the dialog and leaves the
				// flag as it was.
				submitted = true;
				setVisible(false);
			}
		});
		this.add(this.btnOk);
	}

	public boolean isSubmitted() {
		return submitted;
	}

	public void setSubmitted(boolean submitted) {
		// Lets a caller reset the flag before reusing the dialog.
		this.submitted = submitted;
	}

	public String getPassword() {
		// Returns the typed text as a String, which is empty if nothing was entered.
		return this.txtPassword.getText();
	}

	private boolean submitted = false;

	private JLabel lblPassword = new JLabel(Localization
			.getString("server.ui.password.password"));

	/**
	 * Initialised with the fields before the constructor body runs, so initComponents can add it.
	 */
	private JPasswordField txtPassword = new JPasswordField();

	private JButton btnOk;

}
