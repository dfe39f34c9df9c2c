/*
 * Shows a modal, always-on-top dialog that asks for a password to confirm an account action. The
 * Enter key in the password field and the OK button both call the controller's submitInvoke, and
 * Escape anywhere in the window calls cancelInvoke. The controller shows its reason through
 * setMessage, reads the typed text through getPassword, and calls initDialog to clear the field
 * before reuse.
 */
package view.standard;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;

import localization.Localization;

import sk.tallemex.utils.WindowUtils;

import ui.controller.POSConfirmAccountController;

public class POSConfirmAccount extends JDialog {
	
	private POSConfirmAccountController controller;

	private JLabel message = new JLabel( "", JLabel.CENTER );
	private JLabel passwordTitle = new JLabel( Localization.getString("dialog.login.password") + ": ", JLabel.RIGHT );
	private JPasswordField password = new JPasswordField();
	private JButton ok = new JButton( Localization.getString("general.ok") );		
	
	public POSConfirmAccount( POSConfirmAccountController caController, JFrame parentFrame ) {
		super( parentFrame, Localization.getString( "dialog.confirm_account.title" ), true );
		
		controller = caController;
		
		this.setAlwaysOnTop( true );
		
		// Bound at window level, so Escape cancels whichever component has focus.
		this.getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), "actionESC" );
		this.getRootPane().getActionMap().put( "actionESC", new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				controller.cancelInvoke();
			}
			
		});
		this.setResizable(false);
		this.setLayout(null);
		
	    message.setLocation( 10, 10 );
	    message.setSize( 280, 100 );
	    message.setForeground( Color.RED );
	    message.setFont( message.getFont().deriveFont( 30f ) );
	    add( message );
	    
	    passwordTitle.setLocation( 10, 120 );
	    passwordTitle.setSize( new Dimension( 70, 20 ) );
	    add( passwordTitle );
	    
	    password.setLocation( 80, 120 );
	    password.setSize( new Dimension( 130, 20 ) );
	    // Bound only on the field's own focused input map, so Enter submits only while the
	    // password field has focus.
	    password.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ), "actionCR" );
	    password.getActionMap().put( "actionCR", new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				controller.submitInvoke();
			}
			
		});
	    add( password );
	    
	    ok.setLocation( 210, 120 );
	    ok.setSize( new Dimension( 75, 20 ) );
	    // setAction replaces the button text with the action's name, which is null here. The label
	    // is therefore saved first and restored afterwards.
	    String title = ok.getText();
	    ok.setAction( new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				controller.submitInvoke();
			}
			
		});
	    ok.setText( title );
	    add( ok );
	    
		this.setSize(new Dimension( 300, 200 ) );
	    WindowUtils.centerWindow( this );
		
	}
	
	public void setMessage( String text ) {
		message.setText( text );
	}
	
	public String getPassword() {
		// Builds a new String from the field's character array on every call.
		return new String(password.getPassword());
	}
	
	public void initDialog() {
		password.setText( "" );
		password.selectAll();
	}

}
