/*
 * Modal dialog that shows an original price, a percent discount, a subtotal, an absolute discount
 * and a new price in stacked rows. Only the two discount fields can be edited. When either loses
 * focus, its raw text goes to controller.valueChanged, tagged with its field id. getField,
 * setField and setFocus let the controller read, fill and focus fields by those same ids. OK,
 * Cancel and Escape only call the controller, and paint draws two separator lines over the
 * laid-out fields.
 */
package view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import localization.Localization;

import sk.tallemex.math.Number;
import sk.tallemex.utils.WindowUtils;

import ui.controller.ERPDiscountController;

public class ERPDiscount extends JDialog {
	
	/**
	 * Field ids shared by getField, setField and setFocus, and sent with valueChanged for the two
	 * editable fields.
	 */
	public static final int PERCENT_DISCOUNT	= 1;
	public static final int ABSOLUT_DISCOUNT	= 2;
	public static final int TOTAL_AMOUNT		= 3;
	public static final int MIDDLE_AMOUNT		= 4;
	public static final int NEW_AMOUNT			= 5;

	private ERPDiscountController controller;
	
	private JLabel originAmountTitle = new JLabel(Localization.messages.getString("dialog.discount.original_price")+": ", SwingConstants.RIGHT);
	private JTextField originAmount = new JTextField();
	
	private JLabel percentDiscountTitle = new JLabel(" - ", SwingConstants.RIGHT);
	private JTextField percentDiscount = new JTextField();
	private JLabel percentDiscountSufixTitle = new JLabel(" % ", SwingConstants.LEFT);
	
	private JLabel middleAmountTitle = new JLabel(Localization.messages.getString("dialog.discount.subtotal")+": ", SwingConstants.RIGHT);
	private JTextField middleAmount = new JTextField();
	
	private JLabel absolutDiscountTitle = new JLabel(" - ", SwingConstants.RIGHT);
	private JTextField absolutDiscount = new JTextField();
	
	private JLabel newAmountTitle = new JLabel(Localization.messages.getString("dialog.discount.new_price")+": ", SwingConstants.RIGHT);
	private JTextField newAmount = new JTextField();
	
	private JButton buttonOk = new JButton(Localization.messages.getString("general.ok"));
	private JButton buttonCancel = new JButton(Localization.messages.getString("general.cancel"));

	public ERPDiscount(ERPDiscountController discountController, JFrame frame) {
		super(frame, Localization.messages.getString("dialog.discount.title"), true);
		controller = discountController;
		setResizable(false);
		
		Container container = this.getContentPane();
		container.setLayout(null);
		
		// Limits Tab traversal to the four interactive components: percent, absolute, OK, Cancel
		// and back to percent. Any other component, e.g. the read-only originAmount, falls back to
		// percentDiscount in both directions.
		this.setFocusTraversalPolicy(new FocusTraversalPolicy() {
			@Override
			public Component getComponentAfter(Container aContainer, Component aComponent) {
				if(aComponent.equals(percentDiscount)) return absolutDiscount;
				else if(aComponent.equals(absolutDiscount)) return buttonOk;
				else if(aComponent.equals(buttonOk)) return buttonCancel;
				else if(aComponent.equals(buttonCancel)) return percentDiscount;
				return percentDiscount;
			}
			
			@Override
			public Component getComponentBefore(Container aContainer, Component aComponent) {
				if(aComponent.equals(percentDiscount)) return buttonCancel;
				else if(aComponent.equals(absolutDiscount)) return percentDiscount;
				else if(aComponent.equals(buttonOk)) return absolutDiscount;
				else if(aComponent.equals(buttonCancel)) return buttonOk;
				return percentDiscount;
			}
			
			@Override
			public Component getFirstComponent(Container aContainer) {
				return percentDiscount;
			}
			
			@Override
			public Component getLastComponent(Container aContainer) {
				return buttonCancel;
			}
			
			@Override
			public Component getDefaultComponent(Container aContainer) {
				return percentDiscount;
			}
		});
		
		// Escape does the same as the Cancel button.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),"actionESC");
		getRootPane().getActionMap().put("actionESC",new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				controller.cancelInvoke();
			}
		});
		
		container.add(originAmountTitle);
		container.add(originAmount);
		originAmount.setHorizontalAlignment(JTextField.RIGHT);
		// Read-only display filled through setField.
		originAmount.setEditable(false);
		
		container.add(percentDiscountTitle);
		container.add(percentDiscount);
		
		percentDiscount.setHorizontalAlignment(JTextField.RIGHT);
		
		KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		// Enter only moves focus, which fires the focusLost handler below, so Enter and Tab both
		// report the value to the controller.
		percentDiscount.getInputMap().put(enterKey, "actionCR");
		percentDiscount.getActionMap().put("actionCR", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				percentDiscount.transferFocus();
			}
		});
		percentDiscount.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Runs on every focus loss, including temporary ones such as switching windows,
				// and passes the text unparsed, so parsing is up to the controller.
				controller.valueChanged(PERCENT_DISCOUNT, percentDiscount.getText());
				super.focusLost(e);
			}
			public void focusGained(FocusEvent e) {
				// Selecting everything lets typed digits replace the old value instead of
				// appending.
				percentDiscount.selectAll();
				super.focusGained(e);
			}
		});
		container.add(percentDiscountSufixTitle);
		
		container.add(middleAmountTitle);
		container.add(middleAmount);
		middleAmount.setHorizontalAlignment(JTextField.RIGHT);
		middleAmount.setEditable(false);
		
		container.add(absolutDiscountTitle);
		container.add(absolutDiscount);
		absolutDiscount.getInputMap().put(enterKey, "actionCR");
		absolutDiscount.getActionMap().put("actionCR", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				absolutDiscount.transferFocus();
			}
		});
		absolutDiscount.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				controller.valueChanged(ABSOLUT_DISCOUNT, absolutDiscount.getText());
				super.focusLost(e);
			}
			public void focusGained(FocusEvent e) {
				absolutDiscount.selectAll();
				super.focusGained(e);
			}
		});
		// Alignment is set after the listeners here but has the same effect as for
		// percentDiscount.
		absolutDiscount.setHorizontalAlignment(JTextField.RIGHT);
		
		container.add(newAmountTitle);
		container.add(newAmount);
		newAmount.setHorizontalAlignment(JTextField.RIGHT);
		newAmount.setEditable(false);
		
		container.add(buttonOk);
		// setAction copies the action's name into the button text, and this action has no name, so
		// the label is saved and restored. The mnemonic is set afterwards for the same reason.
		String title = buttonOk.getText();
		buttonOk.setAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				controller.okInvoke();
			}
		});
		buttonOk.setText(title);
		buttonOk.setMnemonic('o');
		
		container.add(buttonCancel);
		title = buttonCancel.getText();
		buttonCancel.setAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				controller.cancelInvoke();
			}
		});
		buttonCancel.setText(title);
		buttonCancel.setMnemonic('c');
	
		init();
	}

	private void init() {
		// The size is set before centering, so the window is centered at its final size.
		this.setSize(new Dimension(260, 235));
		WindowUtils.centerWindow(this);
		
		// Fields sit in three groups, rows 5 and 30, rows 75 and 100, and row 145, with buttons at
		// 175; the gaps hold the lines drawn in paint.
		originAmountTitle.setLocation(5, 5);
		originAmountTitle.setSize(new Dimension(100, 20));
		originAmount.setLocation(105, 5);
		originAmount.setSize(new Dimension(100, 20));
		
		percentDiscountTitle.setLocation(5, 30);
		percentDiscountTitle.setSize(new Dimension(100, 20));
		percentDiscount.setLocation(105, 30);
		percentDiscount.setSize(new Dimension(100, 20));
		percentDiscountSufixTitle.setLocation(205, 30);
		percentDiscountSufixTitle.setSize(new Dimension(100, 20));

		middleAmountTitle.setLocation(5, 75);
		middleAmountTitle.setSize(new Dimension(100, 20));
		middleAmount.setLocation(105, 75);
		middleAmount.setSize(new Dimension(100, 20));
		
		absolutDiscountTitle.setLocation(5, 100);
		absolutDiscountTitle.setSize(new Dimension(100, 20));
		absolutDiscount.setLocation(105, 100);
		absolutDiscount.setSize(new Dimension(100, 20));
		
		newAmountTitle.setLocation(5, 145);
		newAmountTitle.setSize(new Dimension(100, 20));
		newAmount.setLocation(105, 145);
		newAmount.setSize(new Dimension(100, 20));
		
		buttonOk.setLocation(20, 175);
		buttonOk.setSize(new Dimension(100, 20));
		buttonCancel.setLocation(140,  175);
		buttonCancel.setSize(new Dimension(100, 20));
	}
	
	/**
	 * Method for getting value of some field, by dialog ID
	 * @param fieldID id of seeking field
	 * @return text of the field, or empty string for unknown ID
	 */
	public String getField(int fieldID) {
		switch (fieldID) {
		case PERCENT_DISCOUNT:
			return percentDiscount.getText();
		case ABSOLUT_DISCOUNT:
			return absolutDiscount.getText();
		}
		return "";
	}
	
	/**
	 * Method for setting value of some field, by dialog ID
	 * @param fieldID id of setting field
	 * @param value value of field whose is set
	 */
	public void setField(int fieldID, Object value) {
		// value must be a sk.tallemex Number. Unknown ids are ignored.
		switch (fieldID) {
		// Percent, absolute and subtotal are shown as toString gives them, while original and new
		// prices pass through round(2) first.
		case PERCENT_DISCOUNT:
			percentDiscount.setText(((Number)value).toString());
			return;
		case ABSOLUT_DISCOUNT:
			absolutDiscount.setText(((Number)value).toString());
			return;
		case TOTAL_AMOUNT:
			originAmount.setText(((Number)value).round(2).toString());
			return;
		case MIDDLE_AMOUNT:
			middleAmount.setText(((Number)value).toString());
			return;
		case NEW_AMOUNT:
			newAmount.setText(((Number)value).round(2).toString());
			return;
		}
	}

	/**
	 * Method for focusing of some field on dialog, by dialog ID
	 * @param fieldID id of field whose is selected
	 */
	public void setFocus(int fieldID) {
		// Only requests focus inside this window; unknown ids do nothing.
		switch (fieldID) {
		case PERCENT_DISCOUNT:
			percentDiscount.requestFocusInWindow();
			return;
		case ABSOLUT_DISCOUNT:
			absolutDiscount.requestFocusInWindow();
			return;
		case TOTAL_AMOUNT:
			originAmount.requestFocusInWindow();
			return;
		case MIDDLE_AMOUNT:
			middleAmount.requestFocusInWindow();
			return;
		case NEW_AMOUNT:
			newAmount.requestFocusInWindow();
			return;
		}
	}

	@Override
	public void paint(Graphics g) {
		// Children are painted first so the lines stay on top. Coordinates are in window space,
		// which includes the frame decorations, so the lines sit offset from the content-pane
		// positions set in init.
		super.paint(g);
		g.setColor(Color.BLACK);
		g.drawLine(25, 90, 235, 90);
		g.drawLine(25, 160, 235, 160);
	}
}
