/*
 * Modal dialog for choosing a password typed twice. OK closes it as submitted only when both
 * fields match, and an empty password needs a further yes/no confirmation. Otherwise the dialog
 * stays open. Callers preset the fields with setPassword, then check isSubmitted and read
 * getPassword.
 */
package sk.solnevik.fm.pegas06.view;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

import sk.tallemex.pegas06.service.old.Localization;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.WindowUtils;

public class SetPasswordDialog extends JDialog {

	/**
	 * Creates a new instance of SetPasswordDialog
	 */
	public SetPasswordDialog() {
		// will create a modal dialog
		this.setModal(true);
		this.setSize(250, 200);
		WindowUtils.centerWindow(this);
		this.initComponents();
	}

	/**
	 * Creates a new instance of SetPasswordDialog
	 */
	public SetPasswordDialog(Dialog owner) {
		super(owner, true);
		this.setSize(250, 200);
		this.initComponents();
	}

	/**
	 * Creates a new instance of SetPasswordDialog
	 * 
	 * @param owner
	 *            Frame, which is an owner of this dialog
	 */
	public SetPasswordDialog(Frame owner) {
		super(owner, true);
		this.setSize(250, 200);
		this.initComponents();
	}

	protected void initComponents() {
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setTitle(Localization.getString("server.ui.set_password.title"));

		// Label and field rows, a growing filler row, then the button row.
		this.setLayout(new MigLayout("",
				"[pref!][pref!][grow,fill]", "[pref!][pref!][grow,fill][pref!]"));

		this.add(lblPassword);
		this.add(txtPassword, "width 150:150:150, wrap");
		
		this.add(lblConfirm);
		this.add(txtConfirm, "width 150:150:150, wrap");

		this.add(new JPanel(), "wrap");

		this.btnOk = new JButton(new AbstractAction(Localization
				.getString("server.ui.set_password.ok")) {

			public void actionPerformed(ActionEvent e) {
				// On a mismatch, an error is shown and the method returns, leaving the dialog open
				// and submitted unchanged.
				if (!txtPassword.getText().equals(txtConfirm.getText())) {
					MsgUtils.error(Localization
							.getString("server.ui.set_password.message.password_confirm_error"),
							SetPasswordDialog.this);
					return;
				} else if (txtPassword.getText().equals("")) {
					// 1 = "no" answer
					if(MsgUtils.showYesNoDialog(Localization
							.getString("server.ui.set_password.message.really_clear_password"),
							SetPasswordDialog.this) == 1){
						// Any answer other than 1 falls through and submits the empty password.
						return;
					}
				}
				// Reached when both fields match and are non-empty, or when they are empty and
				// clearing was confirmed.
				submitted = true;
				setVisible(false);
			}
		});
		this.add(this.btnOk, "span 2, grow");
	}

	public boolean isSubmitted() {
		return submitted;
	}

	public void setSubmitted(boolean submitted) {
		this.submitted = submitted;

	}
	
	/**
	 * Fills both fields, so OK succeeds without retyping the confirmation.
	 */
	public void setPassword(String pwd) {
		this.txtPassword.setText(pwd);
		this.txtConfirm.setText(pwd);
	}
	
	public String getPassword() {
		return this.txtPassword.getText();
	}
	
	private boolean submitted = false;

	private JLabel lblPassword = new JLabel(Localization
			.getString("server.ui.set_password.password"));
	private JLabel lblConfirm = new JLabel(Localization
			.getString("server.ui.set_password.confirm"));
	
	private JPasswordField txtPassword = new JPasswordField();
	/**
	 * Used only for the match check in the OK action. getPassword reads just the first field.
	 */
	private JPasswordField txtConfirm = new JPasswordField();

	private JButton btnOk;

}
