/*
 * Shows a modal dialog in which the user picks a bill date and a bill number to look up a deposit.
 * OK calls the controller's submitInvoke, while Cancel and the Escape key both call cancelInvoke.
 * The controller preloads the fields through setBillDate and setBillNumber and reads the user's
 * choice back through the matching getters. The constructor wires the components, and then init
 * sizes and places them on the absolute layout.
 */
package view.standard;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;

import localization.Localization;

import org.jdesktop.swingx.JXDatePicker;

import sk.tallemex.utils.WindowUtils;

import ui.controller.POSFindDepositController;

public class POSFindDeposit extends JDialog {

	private POSFindDepositController controller;
	
	private JLabel dateLabel = new JLabel( Localization.getString("dialog.find_deposit.bill_date")+ ": ", JLabel.RIGHT);
	private JXDatePicker date = new JXDatePicker();
	private JLabel numberLabel = new JLabel( Localization.getString("dialog.find_deposit.bill_number")+ ": ", JLabel.RIGHT);
	private JSpinner number = new JSpinner();
	
	private JButton buttonOk = new JButton( Localization.getString("general.ok"));		
	private JButton buttonCancel = new JButton( Localization.getString("general.cancel"));		
	
	public POSFindDeposit( POSFindDepositController fdController, JFrame parentFrame ) {
		super( parentFrame, Localization.getString( "dialog.find_deposit.title" ), true );
		
		controller = fdController;
		
	    // The components are added before the null layout is set. The layout takes effect only
	    // when the content pane is laid out, so the bounds given in init decide where they appear.
	    add( dateLabel );
	    add( date );
	    
		date.setFormats(new String[]{"dd.MM.yyyy"});
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		// The picker's link shows "today is" followed by the current date, formatted with the same
		// pattern as the field.
		date.setLinkDate(System.currentTimeMillis(), Localization.getString( "dialog.find_deposit.today_is" ) + " " + sdf.format(new Date(System.currentTimeMillis())));
	    add( numberLabel );
	    add( number );
	    
	    this.setResizable( false );
	    getContentPane().setLayout( null );

	    getContentPane().add( buttonOk );
	    // setAction clears the button label, so it is saved and restored around the call. The same
	    // steps repeat for Cancel.
	    String title = buttonOk.getText();
	    buttonOk.setAction( new AbstractAction() {
    		public void actionPerformed(ActionEvent e) {
    			controller.submitInvoke();
    		}
    	} );
	    buttonOk.setText( title );
	    buttonOk.setMnemonic( 'T' );
	    
	    getContentPane().add( buttonCancel );
	    title = buttonCancel.getText();
	    buttonCancel.setAction( new AbstractAction() {
    		public void actionPerformed(ActionEvent e) {
    			controller.cancelInvoke();
    		}
    	} );
	    buttonCancel.setText( title );
	    buttonCancel.setMnemonic( 'C' );
		
	    // Escape is bound at window level and does the same as Cancel, whichever component has
	    // focus.
	    this.getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), "actionESC" );
	    this.getRootPane().getActionMap().put( "actionESC", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				controller.cancelInvoke();
			}
	    } );
	    
	    init();
		
	}
	
	private void init() {
		
	    this.setSize(new Dimension(290, 150));
	    WindowUtils.centerWindow( this );
	    
	    dateLabel.setLocation( 20, 20 );
	    dateLabel.setSize( 100, 20 );
	    date.setLocation( 120, 20 );
	    date.setSize( 150, 20 );
	    
	    numberLabel.setLocation( 20, 40 );
	    numberLabel.setSize( 100, 20 );
	    number.setLocation( 120, 40 );
	    number.setSize( 50, 20 );
	    
	    buttonOk.setLocation( 30, 75 );
	    buttonOk.setSize( new Dimension( 100, 20 ) );
	    buttonCancel.setLocation( 160, 75 );
	    buttonCancel.setSize( new Dimension( 100, 20 ) );

	}

	public void setBillDate( Date date ) {
		this.date.setDate( date );
	}
	
	public Date getBillDate() {
		return date.getDate();
	}
	
	/**
	 * The spinner's default number model rejects null with an IllegalArgumentException, so callers
	 * must pass a value.
	 */
	public void setBillNumber( Long billNumber ) {
		number.setValue( billNumber );
	}

	public Long getBillNumber() {
		// The spinner holds an Integer until a Long is set, so it is read as Number. For example,
		// the default Integer 0 and a Long 0 both return 0L.
		return ((Number)number.getValue()).longValue();
	}
}
