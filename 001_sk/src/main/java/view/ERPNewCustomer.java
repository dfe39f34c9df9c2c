/*
 * Modal customer-entry dialog that lays out six labelled text fields and OK/Cancel buttons at
 * fixed pixel positions and hands every user decision to its controller. OK calls submitInvoke,
 * while the Cancel button and the Escape key both call cancelInvoke. Nothing here hides or
 * disposes the dialog, so closing it is left to the controller. The controller reads, fills and
 * focuses fields by passing the integer FIELD_ constants to getField, setField and setFocus.
 */
package view;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import localization.Localization;

import sk.tallemex.swing.TextField;
import sk.tallemex.utils.WindowUtils;

import ui.controller.ERPNewCustomerController;

public class ERPNewCustomer extends JDialog {
	/**
	 * Field identifiers shared by setField, getField and setFocus. They only select a switch
	 * branch, so the values must stay distinct, and an id outside 0 to 5 is silently ignored or
	 * yields an empty string.
	 */
	public static final int FIELD_ICO = 0;
	public static final int FIELD_NAME = 1;
	public static final int FIELD_ADDRESS_1 = 2;
	public static final int FIELD_ADDRESS_2 = 3;
	public static final int FIELD_CITY = 4;
	public static final int FIELD_POSTAL_CODE = 5;

	private ERPNewCustomerController controller;
	
	private TextField ico = new TextField(20);
	private TextField name = new TextField(30);
	private TextField address1 = new TextField(50);
	private TextField address2 = new TextField(50);
	private TextField postalCode = new TextField(50);
	private TextField city = new TextField(50);
	
	public ERPNewCustomer(ERPNewCustomerController controller, JFrame parent) {
		// Passing true makes the dialog modal, so once it is shown, setVisible(true) blocks its
		// caller until the dialog is hidden.
		super(parent, Localization.getString("dialog.new_customer.title"), true);
		this.controller = controller;		
		// With a null layout, every component below is placed by explicit setLocation and setSize,
		// so moving one means editing its coordinates by hand.
		setLayout(null);		
		init();
		// WHEN_IN_FOCUSED_WINDOW lets Escape fire whichever child holds focus, routing it through
		// cancel() to the same controller call as the Cancel button.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0), "actionESC");
		getRootPane().getActionMap().put("actionESC", new AbstractAction() { public void actionPerformed(ActionEvent e) { cancel(); }});
		setResizable(false);		
		// 250 by 240 leaves room for the 160-pixel-high panel starting at y 10 and for the button
		// row at y 180.
		setSize(new Dimension(250, 240));
		WindowUtils.centerWindow(this);
	}
	
	private void init() {
		// The panel's own null layout makes its children's coordinates relative to the panel,
		// which itself sits at (10,10) in the dialog.
		JPanel panel = new JPanel(null);
		panel.setBorder(BorderFactory.createTitledBorder(""));
		panel.setLocation(10,10);
		panel.setSize(220,160);		
		
		// Each row pairs a right-aligned 50-pixel label at x 10 with a field starting at x 60, and
		// rows are 20 pixels apart; for example, the name row sits at y 40.
		JLabel label = new JLabel(Localization.getString("dialog.new_customer.reg_number")+": ");
		label.setHorizontalAlignment(JLabel.RIGHT);
		label.setLocation(10,20);
		label.setSize(50,20);
		panel.add(label);

		ico.setLocation(60,20);
		ico.setSize(60,20);
		panel.add(ico);
		
		label = new JLabel(Localization.getString("dialog.new_customer.name")+": ");
		label.setHorizontalAlignment(JLabel.RIGHT);
		label.setLocation(10,40);
		label.setSize(50,20);
		panel.add(label);

		name.setLocation(60,40);
		name.setSize(150,20);
		panel.add(name);

		label = new JLabel(Localization.getString("dialog.new_customer.address")+": ");
		label.setHorizontalAlignment(JLabel.RIGHT);
		label.setLocation(10,60);
		label.setSize(50,20);
		panel.add(label);

		address1.setLocation(60,60);
		address1.setSize(100,20);
		panel.add(address1);
		// The second address line has no label of its own and sits directly under the first, at y
		// 80.
		address2.setLocation(60,80);
		address2.setSize(100,20);
		panel.add(address2);
		
		label = new JLabel(Localization.getString("dialog.new_customer.city")+": ");
		label.setHorizontalAlignment(JLabel.RIGHT);
		label.setLocation(10,100);
		label.setSize(50,20);
		panel.add(label);

		city.setLocation(60,100);
		city.setSize(100,20);
		panel.add(city);

		label = new JLabel(Localization.getString("dialog.new_customer.postal_code")+": ");
		label.setHorizontalAlignment(JLabel.RIGHT);
		label.setLocation(10,120);
		label.setSize(50,20);
		panel.add(label);

		postalCode.setLocation(60,120);
		postalCode.setSize(100,20);
		panel.add(postalCode);

		add(panel);
		
		// The buttons are added to the dialog, not the panel, so they sit below it at y 180. OK
		// delegates to submitInvoke without reading any fields itself.
		JButton buttonOk = new JButton(new AbstractAction(Localization.getString("general.ok")) {
		public void actionPerformed(ActionEvent e) { controller.submitInvoke(); }});
		buttonOk.setMnemonic('o');
		buttonOk.setLocation(15,180);
		buttonOk.setSize(100,20);
		add(buttonOk);
				
		JButton buttonCancel = new JButton(new AbstractAction(Localization.getString("general.cancel")) {
		public void actionPerformed(ActionEvent e) { controller.cancelInvoke(); }});
		buttonCancel.setMnemonic('c');
		buttonCancel.setLocation(135,180);
		buttonCancel.setSize(100,20);
		add(buttonCancel);
		
	}
	
	private void cancel() {
		controller.cancelInvoke();
	}
	
	public void setField(int fieldId, String value) {
		// Unknown ids fall through the switch and leave every field unchanged.
		switch(fieldId) {
			case FIELD_ICO:
				ico.setText(value);
				break;
			case FIELD_NAME:
				name.setText(value);
				break;
			case FIELD_ADDRESS_1:
				address1.setText(value);
				break;
			case FIELD_ADDRESS_2:
				address2.setText(value);
				break;
			case FIELD_CITY:
				city.setText(value);
				break;
			case FIELD_POSTAL_CODE:
				postalCode.setText(value);
				break;
		}
	}
	
	public String getField(int fieldId) {
		switch(fieldId) {
			case FIELD_ICO:
				return ico.getText();
			case FIELD_NAME:
				return name.getText();
			case FIELD_ADDRESS_1:
				return address1.getText();
			case FIELD_ADDRESS_2:
				return address2.getText();
			case FIELD_CITY:
				return city.getText();
			case FIELD_POSTAL_CODE:
				return postalCode.getText();
		}
		// Reached only for an id that matches no constant, so callers get an empty string rather
		// than null.
		return "";
	}
	
	public void setFocus(int fieldId) {
		switch (fieldId) {
			case FIELD_ICO:
				// Selecting all text before focusing means the user's first keystroke replaces the
				// current content instead of appending to it.
				ico.selectAll(); ico.requestFocusInWindow();
				break;
			case FIELD_NAME:
				name.selectAll(); name.requestFocusInWindow();
				break;
			case FIELD_ADDRESS_1:
				address1.selectAll(); address1.requestFocusInWindow();
				break;
			case FIELD_ADDRESS_2:
				address2.selectAll(); address2.requestFocusInWindow();
				break;
			case FIELD_CITY:
				city.selectAll(); city.requestFocusInWindow();
				break;
			case FIELD_POSTAL_CODE:
				postalCode.selectAll(); postalCode.requestFocusInWindow();
				break;
		}
	}
}
