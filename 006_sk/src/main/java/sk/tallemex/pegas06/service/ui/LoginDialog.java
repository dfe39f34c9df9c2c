/*
 * Asks for one password in a small modal dialog centred on its parent. The button, or Enter
 * through the default button, sets the submitted flag and closes the dialog with no check on the
 * text, so an empty password also counts as submitted. The caller reads isSubmitted and
 * getPassword after the dialog closes.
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

public class LoginDialog extends JDialog implements ActionListener {

	private JLabel lblPassword;
	private JPasswordField txtPassword;
	private JButton btnPassword;

	/**
	 * Stays false when the window is closed instead of submitted.
	 */
	private boolean submit = false;
	
	public LoginDialog(JDialog parent) {
		super(parent,true);

		lblPassword = new JLabel(Localization.getString("service.dialog.login.password")+":");
		txtPassword = new JPasswordField();
		btnPassword = new JButton(Localization.getString("service.dialog.login.submit"));

		//dlzka x sirka
		int w = 200;
		int h = 70;
		setSize(w, h);

		int pX = parent.getX();
		int pY= parent.getY();
		int pW = parent.getWidth();
		int pH = parent.getHeight();

		// A 600 by 400 parent at (0,0) puts this 200 by 70 dialog at (200, 165).
		setLocation(pX+(pW-w)/2, pY+(pH-h)/2);

		initComponents();
	}

	public LoginDialog(JFrame parent) {
		super(parent,true);

		lblPassword = new JLabel(Localization.getString("service.dialog.login.password")+":");
		txtPassword = new JPasswordField();
		btnPassword = new JButton(Localization.getString("service.dialog.login.submit"));

		//dlzka x sirka
		int w = 200;
		int h = 70;
		setSize(w, h);

		int pX = parent.getX();
		int pY= parent.getY();
		int pW = parent.getWidth();
		int pH = parent.getHeight();

		setLocation(pX+(pW-w)/2, pY+(pH-h)/2);

		initComponents();
	}

	private void initComponents() {
		getRootPane().setDefaultButton(btnPassword);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// One row: the label at preferred width, the field stretched, then the button.
		setLayout(new MigLayout("","[pref!][grow,fill][pref!]","[pref!]"));

		setResizable(false);

		add(lblPassword);
		add(txtPassword);
		add(btnPassword);
		btnPassword.addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == btnPassword) {
			submit = true;
			dispose();
		}
	}

	public String getPassword() {
		// Reads the field's current text, which can still be read after dispose.
		return new String(txtPassword.getPassword());
	}

	public boolean isSubmitted() {
		return submit;
	}

}
