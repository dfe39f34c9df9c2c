/*
 * Asks for the old password and the new password twice, in a modal dialog centred on its parent.
 * The submit button, or Enter through the default button, checks that the new password is not
 * empty and matches the confirmation. Only then does it set the submitted flag and close the
 * dialog. The caller shows the dialog, then reads isSubmitted and the two password getters.
 */
package sk.tallemex.pegas06.service.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

import sk.tallemex.pegas06.service.old.Localization;
import sk.tallemex.utils.MsgUtils;

public class ChangePasswordDialog extends JDialog implements ActionListener {

	/**
	 * Stays false when the window is closed without a valid submit.
	 */
	private boolean submit = false;

	private JLabel lblOldPassword;
	private JPasswordField txtOldPassword;
	private JLabel lblNewPassword;
	private JPasswordField txtNewPassword;
	private JLabel lblConfirmPassword;
	private JPasswordField txtConfirmPassword;
	private JButton btnPassword;

	public ChangePasswordDialog(JDialog parent) {
		super(parent,true);

		lblOldPassword = new JLabel(Localization.getString("service.dialog.change_password.old")+":");
		txtOldPassword = new JPasswordField();
		lblNewPassword = new JLabel(Localization.getString("service.dialog.change_password.new")+":");
		txtNewPassword = new JPasswordField();
		lblConfirmPassword = new JLabel(Localization.getString("service.dialog.change_password.confirm")+":");
		txtConfirmPassword = new JPasswordField();
		btnPassword = new JButton(Localization.getString("service.dialog.change_password.submit"));

		//dlzka x sirka
		int w = 200;
		int h = 145;
		setSize(w, h);

		int pX = parent.getX();
		int pY= parent.getY();
		int pW = parent.getWidth();
		int pH = parent.getHeight();

		// Centres the dialog on the parent: a 600 by 400 parent at (100,100) gives (100+400/2,
		// 100+255/2) = (300, 227) with integer division.
		setLocation(pX+(pW-w)/2, pY+(pH-h)/2);

		initComponents();
	}

	public ChangePasswordDialog(JFrame parent) {
		super(parent,true);

		lblOldPassword = new JLabel(Localization.getString("service.dialog.change_password.old")+":");
		txtOldPassword = new JPasswordField();
		lblNewPassword = new JLabel(Localization.getString("service.dialog.change_password.new")+":");
		txtNewPassword = new JPasswordField();
		lblConfirmPassword = new JLabel(Localization.getString("service.dialog.change_password.confirm")+":");
		txtConfirmPassword = new JPasswordField();
		btnPassword = new JButton(Localization.getString("service.dialog.change_password.submit"));

		//dlzka x sirka
		int w = 200;
		int h = 145;
		setSize(w, h);

		int pX = parent.getX();
		int pY= parent.getY();
		int pW = parent.getWidth();
		int pH = parent.getHeight();

		setLocation(pX+(pW-w)/2, pY+(pH-h)/2);

		initComponents();
	}

	private void initComponents() {
		// Enter in any password field fires the submit button and so runs the same checks.
		getRootPane().setDefaultButton(btnPassword);

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Label column at preferred width and field column stretched to fill, over four rows of
		// preferred height.
		setLayout(new MigLayout("","[pref!][grow,fill]","[pref!][pref!][pref!][pref!]"));

		setResizable(false);

		add(lblOldPassword);
		add(txtOldPassword, "wrap");
		add(lblNewPassword);
		add(txtNewPassword, "wrap");
		add(lblConfirmPassword);
		add(txtConfirmPassword, "wrap");

		// skip 1 leaves the label column empty, so the button sits under the fields.
		add(btnPassword, "skip 1");
		btnPassword.addActionListener(this);
	}

	public String getOldPassword() {
		return new String(txtOldPassword.getPassword());
	}

	public String getNewPassword() {
		return new String(txtNewPassword.getPassword());
	}

	public boolean isSubmitted() {
		return submit;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == btnPassword) {
			// Only the new password must be non-empty; the old one may be empty and is not checked
			// here.
			if(txtNewPassword.getPassword().length == 0) {
				MsgUtils.error(Localization.getString("error.new_password_required"));
				return;
			}
			String p1 = new String(txtNewPassword.getPassword());
			String p2 = new String(txtConfirmPassword.getPassword());
			// equals compares the exact characters, so a difference in case or spacing counts as a
			// mismatch.
			if(!p1.equals(p2)) {
				MsgUtils.error(Localization.getString("error.confirm_password_not_same_as_new_password"));
				return;
			}

			// The only place submit becomes true; each failed check returns early and keeps the
			// dialog open.
			submit = true;
			dispose();
		}
	}
}
