/*
 * Modal dialog that collects a new password twice and forwards OK and Cancel to the login
 * controller, which reads the entries through getField with the PASSWORD and CONFIRM_PASSWORD ids.
 * Enter in the first field moves focus to the second, and Enter in the second clicks OK. Escape
 * anywhere in the window triggers the same cancel call as the Cancel button.
 */
package view;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;

import localization.Localization;

import sk.tallemex.utils.WindowUtils;

import ui.controller.POSStandardLoginController;

public class ERPNewPassword extends JDialog {

	public static final int PASSWORD = 0;
	public static final int CONFIRM_PASSWORD = 1;
	private POSStandardLoginController controller;
	private JPasswordField password = new JPasswordField();
	private JPasswordField confirmPassword = new JPasswordField();
	/**
	 * These field initializers run before the constructor assigns controller. That is fine because
	 * the action bodies read controller only when a button is pressed.
	 */
	private JButton okButton = new JButton(new AbstractAction(Localization.getString("general.ok")) { 
	public void actionPerformed(ActionEvent e) { 
		controller.newPasswordOkInvoke();
	}});
	private JButton cancelButton = new JButton(new AbstractAction(Localization.getString("general.cancel")) {
	public void actionPerformed(ActionEvent e) { 
		controller.newPasswordCancelInvoke();
	}});
	
	public ERPNewPassword(POSStandardLoginController loginController, JDialog owner) {
		super(owner, Localization.getString("dialog.password_change.title"), true);
		controller = loginController;
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0), "actionESC");
		getRootPane().getActionMap().put("actionESC", new AbstractAction() { 
			public void actionPerformed(ActionEvent e) { 
				controller.newPasswordCancelInvoke();
			}
		});
	
		setResizable(false);	
		
		setLayout(null);
		JLabel label = WindowUtils.createLabel(Localization.getString("dialog.password_change.new_password")+":",10,20,90,20,JLabel.RIGHT,password, 'N');
		add(label);
		password.setLocation(100, 20);
		password.setSize(new Dimension(130,20));
		// This binding is in the field's default focused input map, so Enter acts only while this
		// field has focus.
		password.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionCR");
		password.getActionMap().put("actionCR", new AbstractAction() { 
		public void actionPerformed(ActionEvent e) { 
			confirmPassword.requestFocusInWindow();
		}
		});
		// The second argument is a container insertion index, not a layout hint. Each index must
		// not exceed the current component count or add throws IllegalArgumentException, so
		// reordering these add calls can break construction. In order: password goes in at 0,
		// confirmPassword at 1, OK at 2, and then Cancel is inserted at 0 ahead of them.
		add(password, PASSWORD);

		label = WindowUtils.createLabel(Localization.getString("dialog.password_change.confirm_password")+":",10,40,90,20,JLabel.RIGHT,confirmPassword, 'v');
		add(label);
		confirmPassword.setLocation(100, 40);
		confirmPassword.setSize(new Dimension(130,20));		
		confirmPassword.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionCR");
		confirmPassword.getActionMap().put("actionCR", new AbstractAction() { 
		public void actionPerformed(ActionEvent e) { 
			// doClick runs the OK button's action, so Enter submits exactly as a mouse click on OK
			// would.
			okButton.doClick();
		}
		});
		add(confirmPassword, CONFIRM_PASSWORD);


		okButton.setLocation(45,80);
		okButton.setSize(new Dimension(75,20));
		add(okButton, 2);
		
		cancelButton.setLocation(140,80);
		cancelButton.setSize(new Dimension(75,20));
		add(cancelButton, 0);
		
		setSize(new Dimension(250,150));
		WindowUtils.centerWindow(this);
	}
	
	public void setFocus(int fieldID) {
		setFocus(fieldID,false);
	}
	
	public void setFocus(int fieldID, boolean suppress) {
		// Ids other than the two constants return without touching focus.
		switch(fieldID) {
			case PASSWORD: 
				password.requestFocusInWindow(); 
				password.selectAll();
				break;
			case CONFIRM_PASSWORD: 
				confirmPassword.requestFocusInWindow(); 
				confirmPassword.selectAll();
				break;
			default:
				return;
		}
	}
	
	public String getField(int fieldID) {
		switch(fieldID) {
			case PASSWORD :
				// getPassword yields a char array, which is copied into a new String for the
				// caller.
				return new String(password.getPassword()); 
			case CONFIRM_PASSWORD : 
				return new String(confirmPassword.getPassword());
		}
		// Reached only for an id that matches neither constant.
		return "";
	}
	
	public void setField(int fieldID, String value) {
		switch(fieldID) {
			case PASSWORD : 
				password.setText(value);
				break;
			case CONFIRM_PASSWORD : 
				confirmPassword.setText(value);
				break;
		}	
	}
}
