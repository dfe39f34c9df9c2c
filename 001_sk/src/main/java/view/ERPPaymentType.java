/*
 * A modal Swing dialog for editing one payment type: its name, currency, smallest coin, three
 * on/off flags, copy count and FM id. The dialog holds no data logic of its own. The controller
 * fills it with setCurrencies and setField, reads it back with getField, and moves focus with
 * setFocus. OK calls the controller's submitInvoke, while Cancel and Escape both call
 * cancelInvoke. setCurrencies should run before setField(CURRENCY, ...), because a non-editable
 * combo box ignores a selection that is not among its items.
 */
package view;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import localization.Localization;

import sk.tallemex.pos.data.dao.Currency;
import sk.tallemex.utils.WindowUtils;

import ui.controller.ERPPaymentTypeController;

public class ERPPaymentType extends JDialog {

	/**
	 * Each constant is a distinct value used only as a switch selector in setField, getField and
	 * setFocus. setField and setFocus ignore an unknown selector, and getField returns an empty
	 * string for it.
	 */
	public static final int CURRENCY = 0x01;
	public static final int NAME = 0x02;
	public static final int SMALLEST_COIN = 0x04;
	public static final int ACTIVE = 0x08;
	public static final int OVERPAY = 0x10;
	public static final int RETURNABLE_PAYMENT = 0x20;
	public static final int NUMBER_OF_PARAGON_COPY = 0x40;
	public static final int FM_ID = 0x80;

	private ERPPaymentTypeController controller;
	
	private JTextField name = new JTextField();
	private JComboBox currency = new JComboBox();
	private JFormattedTextField smallestCoin = new JFormattedTextField();
	private JCheckBox active   = new JCheckBox(Localization.getString("dialog.payment_type.is_active"));
	private JCheckBox overpay  = new JCheckBox(Localization.getString("dialog.payment_type.overpay"));
	private JCheckBox returnablePayment  = new JCheckBox(Localization.getString("dialog.payment_type.returnable"));
	private JSpinner  numberOfParagonCopy = new JSpinner();
	private JSpinner  fmId = new JSpinner();

	public ERPPaymentType(ERPPaymentTypeController controller, JFrame parent) {
		super(parent, Localization.getString("dialog.payment_type.title"), true);

		this.controller = controller;

		setResizable(false);
		// With no layout manager, every component is placed by absolute setLocation and setSize.
		// The 280x180 panel sits at (10,10) inside the 300x270 dialog, and the buttons sit below
		// it at y=200.
		getContentPane().setLayout(null);

		// Binding Escape in the window-wide input map makes it fire whichever child has focus, so
		// it behaves exactly like the Cancel button.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
		getRootPane().getActionMap().put("actionESC", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				ERPPaymentType.this.controller.cancelInvoke();
			}
		});		

		setSize(300,270);
		// Centering comes after setSize so that it uses the dialog's final size.
		WindowUtils.centerWindow(this);

		JPanel panel = new JPanel(null);
		panel.setBorder(BorderFactory.createTitledBorder(""));
		panel.setLocation(10,10);
		panel.setSize(280,180);
		add(panel);

		JLabel label = new JLabel(Localization.getString("dialog.payment_type.name")+": ");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setLocation(10,10);
		label.setSize(100,20);
		panel.add(label);
			name.setLocation(110,10);
			name.setSize(160,20);
			panel.add(name);

		label = new JLabel(Localization.getString("dialog.payment_type.currency")+": ");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setLocation(10,30);
		label.setSize(100,20);
		panel.add(label);
			currency.setLocation(110,30);
			currency.setSize(130,20);
			panel.add(currency);

		label = new JLabel(Localization.getString("dialog.payment_type.smallest_coin")+": ");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setLocation(10,50);
		label.setSize(100,20);
		panel.add(label);
			smallestCoin.setLocation(110,50);
			smallestCoin.setSize(50,20);
			panel.add(smallestCoin);

		active.setLocation(10,70);
		active.setSize(250,20);
		panel.add(active);

		overpay.setLocation(10,90);
		overpay.setSize(250,20);
		panel.add(overpay);

		returnablePayment.setLocation(10,110);
		returnablePayment.setSize(250,20);
		panel.add(returnablePayment);

		label = new JLabel(Localization.getString("dialog.payment_type.number_of_paragon_copy")+": ");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setLocation(10,130);
		label.setSize(100,20);
		panel.add(label);
			numberOfParagonCopy.setLocation(110,130);
			numberOfParagonCopy.setSize(50,20);
			// The arrows step by 1 from 0 up to 10. setField passes its Integer straight to the
			// spinner and does not check the range here.
			SpinnerNumberModel model = new SpinnerNumberModel(0, 0, 10, 1);
			numberOfParagonCopy.setModel(model);
			panel.add(numberOfParagonCopy);

		label = new JLabel(Localization.getString("dialog.payment_type.fm_id")+": ");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setLocation(10,150);
		label.setSize(100,20);
		panel.add(label);
			fmId.setLocation(110,150);
			fmId.setSize(50,20);
			// A separate model is needed because the FM id runs from 0 to 20, whereas the copy
			// count stops at 10.
			model = new SpinnerNumberModel(0, 0, 20, 1);
			fmId.setModel(model);
			panel.add(fmId);

		
		JButton button = new JButton(new AbstractAction(Localization.getString("general.ok")) {
			public void actionPerformed(ActionEvent e) {
				ERPPaymentType.this.controller.submitInvoke();
			}
		});
		// Alt+O triggers OK and Alt+C triggers Cancel.
		button.setMnemonic('o');
		button.setLocation(45,200);
		button.setSize(100,20);
		add(button);

		button = new JButton(new AbstractAction(Localization.getString("general.cancel")) {
			public void actionPerformed(ActionEvent e) {
				ERPPaymentType.this.controller.cancelInvoke();
			}
		});
		button.setMnemonic('c');
		button.setLocation(155,200);
		button.setSize(100,20);
		add(button);

		// Each Currency is shown as "code - name", for example "EUR - Euro". A null value, as with
		// an empty combo box, falls through to the default rendering.
		currency.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list,
                    Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {

				if (value == null) {
					return super.getListCellRendererComponent(
								list, value, index, isSelected, cellHasFocus);
				}
				// Unlike the combo box field, this local holds the cell's Currency.
				Currency currency = (Currency) value;
				return super.getListCellRendererComponent(
								list, currency.getCurrencyCode()+" - "+currency.getCurrencyName(),
								index, isSelected, cellHasFocus);
			}
		});
	}

	/**
	 * Callers must pass the type each case casts to: Currency, String, sk.tallemex.math.Number,
	 * Boolean or Integer. A wrong type throws ClassCastException, and a null for a Boolean field
	 * throws NullPointerException when it is unboxed.
	 */
	public void setField(int item, Object value) {
		switch (item) {
			case CURRENCY : currency.setSelectedItem(value); break;
			case NAME : name.setText((String) value); break;
			// The value must be a sk.tallemex.math.Number; it is stored as a Float, which getField
			// relies on when reading it back.
			case SMALLEST_COIN: smallestCoin.setValue(new Float(((sk.tallemex.math.Number) value).floatValue())); break;
			case ACTIVE: active.setSelected(((Boolean) value).booleanValue()); break;
			case OVERPAY: overpay.setSelected(((Boolean) value).booleanValue()); break;
			case RETURNABLE_PAYMENT: returnablePayment.setSelected(((Boolean) value).booleanValue()); break;
			case NUMBER_OF_PARAGON_COPY: numberOfParagonCopy.setValue((Integer) value); break;
			// A null FM id leaves the spinner unchanged, so it keeps its previous value, which is
			// 0 on a new dialog.
			case FM_ID: if (value != null) fmId.setValue((Integer) value); break;
		}
	}

	/**
	 * Each case returns the same type that setField accepts for that selector, so a value can
	 * round-trip through the dialog. Booleans are rebuilt from the checkbox state on every call.
	 */
	public Object getField(int item) {
		switch (item) {
			case CURRENCY : return (Currency) currency.getSelectedItem();
			case NAME : return name.getText();
			case SMALLEST_COIN: return new sk.tallemex.math.Number(((Float) smallestCoin.getValue()).floatValue());
			case ACTIVE: return Boolean.valueOf(active.isSelected());
			case OVERPAY: return Boolean.valueOf(overpay.isSelected());
			case RETURNABLE_PAYMENT: return Boolean.valueOf(returnablePayment.isSelected());
			case NUMBER_OF_PARAGON_COPY: return (Integer) numberOfParagonCopy.getValue();
			case FM_ID: return (Integer) fmId.getValue();
		}
		// An unknown selector yields an empty String rather than null.
		return "";
	}

	/**
	 * This only requests focus within the dialog's window, and an unknown selector does nothing.
	 */
	public void setFocus(int item) {
		switch (item) {
			case CURRENCY: currency.requestFocusInWindow(); break;
			case NAME: name.requestFocusInWindow(); break;
			case SMALLEST_COIN: smallestCoin.requestFocusInWindow(); break;
			case ACTIVE: active.requestFocusInWindow(); break;
			case OVERPAY: overpay.requestFocusInWindow(); break;
			case RETURNABLE_PAYMENT: returnablePayment.requestFocusInWindow(); break;
			case NUMBER_OF_PARAGON_COPY: numberOfParagonCopy.requestFocusInWindow(); break;
			case FM_ID: fmId.requestFocusInWindow(); break;
		}
	}

	/**
	 * Currencies are appended in list order and existing items are never cleared, so calling this
	 * twice lists each currency twice. The first item added to an empty combo box becomes the
	 * selected one.
	 */
	public void setCurrencies(List<Currency> c) {
		for (int i = 0; i < c.size(); i++) {
			currency.addItem(c.get(i));
		}
	}
}
