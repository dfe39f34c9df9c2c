/*
 * Shows a modal cash-payment dialog in which the cashier enters an optional discount and the paid
 * amount, picks a paragon description and optionally a dealer, and sees the amount to add or to
 * return. Every edit of the discount or amount field calls the controller. The controller then
 * writes results back through the public setters, such as setPriceAfterDiscount, setAdditional,
 * setOverpayment, setNothingToPay and the error flags. While the dialog is visible, a one-second
 * Swing timer calls controller.refreshDisplay. Enter steps the focus from discount to amount to
 * dealer or description and then submits, while F5 and OK submit and Escape and Cancel cancel.
 * Layout uses fixed pixel positions that shift with two setup flags, and the dialog's screen
 * position is saved in the setup.
 */
package view.standard;

import general.ERPSingleton;

import helper.Dealer;
import helper.setup.standard.ParagonDescription;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.DefaultFocusTraversalPolicy;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import localization.Localization;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

import sk.tallemex.pos.data.dao.Currency;
import sk.tallemex.utils.WindowUtils;

import ui.controller.POSCashPaymentController;

public class POSCashPayment extends JDialog
{
	/**
	 * Receives every user event from this dialog and fills its fields back through the public
	 * setters.
	 */
	private POSCashPaymentController controller;

	private JLabel discountLabel = new JLabel(Localization.getString("dialog.payment.paragon_discount")+": ", JLabel.RIGHT);
	private JTextField discount = new JTextField("0.00");

	private JLabel priceAfterDiscountLabel = new JLabel(Localization.getString("dialog.payment.price_after_paragon_discount")+": ", JLabel.RIGHT);
	private JLabel priceAfterDiscount = new JLabel("", JLabel.RIGHT);

	private JLabel paymentType = new JLabel("", JLabel.RIGHT);
	private JTextField amount = new JTextField("0.00");
	private JLabel returnLabel = new JLabel("", JLabel.RIGHT);
	private JLabel returnAmount = new JLabel("", JLabel.RIGHT);
	/**
	 * Amount in the secondary currency, shown under returnAmount and hidden until
	 * setSecondaryCurrency gets a non-null currency.
	 */
	private JLabel returnAmountMena = new JLabel("0.00", JLabel.RIGHT);
	/**
	 * Currency code label for returnAmountMena; setSecondaryCurrency replaces its text.
	 */
	private JLabel returnMena = new JLabel("EUR", JLabel.LEFT);

	private JLabel descriptionLabel = new JLabel(Localization.getString("dialog.payment.paragon_description")+": ", JLabel.RIGHT);
	private JComboBox description = new JComboBox();

	private JLabel dealerLabel = new JLabel(Localization.getString("dialog.payment.paragon_dealer")+": ", JLabel.RIGHT);
	private JComboBox dealer = new JComboBox();

	private JButton buttonOk = new JButton("F5 - "+Localization.getString("dialog.payment.print_paragon_command"));
	private JButton buttonCancel = new JButton(Localization.getString("general.cancel"));

	/**
	 * Fires on the event dispatch thread once a second so the controller can refresh the display
	 * while the dialog is open; setVisible and dispose stop it when the dialog is hidden or
	 * closed.
	 */
	private Timer timer = new Timer(1000, new ActionListener() {
		public void actionPerformed(ActionEvent e){
          controller.refreshDisplay();
		}
	});

	/**
	 * Keystrokes that addParagonDescription bound on the root pane, kept so
	 * clearParagonDescriptions can unbind exactly those keys.
	 */
	private List<KeyStroke> descriptionKey = new ArrayList<KeyStroke>();

	/**
	 * Runs the timer only while the dialog is shown; because the dialog is modal,
	 * super.setVisible(true) blocks until it closes.
	 */
	@Override
	public void setVisible(boolean b)
	{
		if(b) {
			timer.start();
		} else {
			timer.stop();
		}
		super.setVisible(b);
	}

	@Override
	public void dispose()
	{
		timer.stop();
		super.dispose();
	}

	public POSCashPayment(POSCashPaymentController cpController, JFrame frame) {
		super(frame, Localization.getString("dialog.cash_payment.title"), true);
		controller = cpController;
		// The timer is started here already, before the dialog is shown, and setVisible(true)
		// starts it again.
		timer.start();

		add(priceAfterDiscount);
		add(priceAfterDiscountLabel);
		add(discountLabel);
		add(discount);
		// Selecting all text on focus lets a typed value replace the old one rather than append to
		// it.
		discount.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				discount.selectAll();
			}
			public void focusLost(FocusEvent e) {}
		});
		discount.setHorizontalAlignment(JTextField.RIGHT);
		// Insert, remove and change events all call discountChanged, so setDiscount from the
		// controller also fires this listener.
		discount.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e)
            {
            	controller.discountChanged();
            }
            @Override
            public void insertUpdate(DocumentEvent e)
            {
            	controller.discountChanged();
            }
            @Override
            public void removeUpdate(DocumentEvent e)
            {
            	controller.discountChanged();
            }
		});
		// The first focused field is the discount field when the paragon discount is enabled in
		// the setup, and otherwise the amount field.
		setFocusTraversalPolicy(new DefaultFocusTraversalPolicy() {
			@Override
			public Component getDefaultComponent(Container aContainer)
			{
				if(ERPSingleton.getConfig().getStandardSetup().isParagonDiscount()) {
					return discount;
				} else {
					return amount;
				}
			}
		});

		add(paymentType);
		add(amount);
		amount.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				amount.selectAll();
			}
			public void focusLost(FocusEvent e) {}
		});
		amount.setHorizontalAlignment(JTextField.RIGHT);
		// Every document change, including text set through setAmount, calls amountChanged so the
		// controller can recompute the balance.
		amount.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e)
            {
            	controller.amountChanged();
            }
            @Override
            public void insertUpdate(DocumentEvent e)
            {
            	controller.amountChanged();
            }
            @Override
            public void removeUpdate(DocumentEvent e)
            {
            	controller.amountChanged();
            }
		});

		add(returnLabel);
		add(returnAmount);
		add(returnAmountMena);
		add(returnMena);

		add(descriptionLabel);
		description.setEditable(true);
		add(description);
		// The editable combo's editor gets its own Enter and Escape bindings; while it has focus,
		// these take precedence over the window-level bindings registered below.
		JComponent descriptionEditor = (JComponent)description.getEditor().getEditorComponent();
		descriptionEditor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionCR");
		descriptionEditor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
		descriptionEditor.getActionMap().put("actionESC", new AbstractAction() {
			public void actionPerformed(ActionEvent ev) {
				controller.cancelInvoke();
			}
		});
		// Lets typed text complete to a matching description entry.
		AutoCompleteDecorator.decorate(description);

		// The dealer row exists only when the setup allows a dealer on the paragon; otherwise the
		// combo is never added and Enter in the description submits straight away.
		if(ERPSingleton.getConfig().getStandardSetup().isCanSetDealerForParagon()) {
			add(dealerLabel);
			dealer.setEditable(false);
			add(dealer);

			// Dealer items show as "code - name"; any other item, such as the empty placeholder
			// from clearDealers, shows as blank.
			dealer.setRenderer(new DefaultListCellRenderer() {
				@Override
				public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
				{
					if(value instanceof Dealer) {
						Dealer dealer = (Dealer)value;
						return super.getListCellRendererComponent(list, dealer.getDealerCode()+" - "+dealer.getDealerName(), index, isSelected, cellHasFocus);
					} else {
						return super.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus);
					}
				}
			});

			AutoCompleteDecorator.decorate(dealer);
			descriptionEditor.getActionMap().put("actionCR", new AbstractAction() {
				public void actionPerformed(ActionEvent ev) {
					description.hidePopup();
					controller.submitInvoke();
				}
			});

			JComponent dealerEditor = (JComponent)dealer.getEditor().getEditorComponent();
			dealerEditor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
			dealerEditor.getActionMap().put("actionESC", new AbstractAction() {
				public void actionPerformed(ActionEvent ev) {
					controller.cancelInvoke();
				}
			});
			// Enter in the dealer editor moves on to the description instead of submitting, so the
			// description can still be chosen.
			dealerEditor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionCR");
			dealerEditor.getActionMap().put("actionCR", new AbstractAction() {
				public void actionPerformed(ActionEvent ev) {
					dealer.hidePopup();
					description.requestFocusInWindow();
				}
			});
		} else {
			descriptionEditor.getActionMap().put("actionCR", new AbstractAction() {
				public void actionPerformed(ActionEvent ev) {
					description.hidePopup();
					controller.submitInvoke();
				}
			});
		}

		setResizable(false);
		getContentPane().setLayout(null);
		getContentPane().add(buttonOk);
		{
			String text = buttonOk.getText();
			buttonOk.setAction(new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						controller.submitInvoke();
					}
				});
			buttonOk.setText(text);
			buttonOk.setMnemonic('T');
		}
		getContentPane().add(buttonCancel);
		{
			String text = buttonCancel.getText();
			buttonCancel.setAction(new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						controller.cancelInvoke();
					}
				});
			buttonCancel.setText(text);
			buttonCancel.setMnemonic('C');
		}

		// Window-level bindings work whichever child has focus, unless a focused component binds
		// the same key itself, as the combo editors do.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "actionF5");
		getRootPane().getActionMap().put("actionF5", new AbstractAction() {
			public void actionPerformed(ActionEvent ev) {
				controller.submitInvoke();
			}
		});
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
		getRootPane().getActionMap().put("actionESC", new AbstractAction() {
			public void actionPerformed(ActionEvent ev) {
				controller.cancelInvoke();
			}
		});
		// Enter moves the focus along the form and only submits when none of the steps below
		// applies. For example, Enter in discount goes to amount, and Enter in amount goes to the
		// dealer if it is present and enabled, or else to the description.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionCR");
		getRootPane().getActionMap().put("actionCR", new AbstractAction() {
			public void actionPerformed(ActionEvent ev) {
				if(discount.hasFocus()) {
					amount.requestFocusInWindow();
				} else if(amount.hasFocus()) {
					// A dealer locked by setDealer is disabled, so Enter skips it.
					if(ERPSingleton.getConfig().getStandardSetup().isCanSetDealerForParagon() && dealer.isEnabled()) {
						dealer.requestFocusInWindow();
					} else {
						description.requestFocusInWindow();
					}
				} else
					if (description.hasFocus())
						description.requestFocusInWindow();
					else
						controller.submitInvoke();
				}
		}
		);

		// Layout depends on the configuration flags, so it runs after all components have been
		// added.
		init();
	}

	/**
	 * Places each component by absolute position. y shifts the lower rows down by 40 when the
	 * discount rows are present and by 20 more when the dealer row is present. For example, with
	 * both enabled y ends at 60, the buttons sit at 215 and the dialog is 290 high; with neither
	 * enabled the buttons sit at 155 and the height is 230.
	 */
	private void init()
	{
		int y = 0;
		if(ERPSingleton.getConfig().getStandardSetup().isParagonDiscount()) {
			discountLabel.setLocation(20, 20);
			discountLabel.setSize(150, 20);
			discount.setLocation(175, 20);
			discount.setSize(150, 20);

			priceAfterDiscountLabel.setLocation(20, 40);
			priceAfterDiscountLabel.setSize(150, 20);
			priceAfterDiscount.setLocation(175, 40);
			priceAfterDiscount.setSize(150, 20);

			y = 40;
		}
		paymentType.setLocation(20, y+20);
		paymentType.setSize(150, 20);

		amount.setLocation(175, y+20);
		amount.setSize(150, 20);

		returnLabel.setLocation(20, y+50);
		returnLabel.setSize(110, 40);
		returnLabel.setFont(returnLabel.getFont().deriveFont(30f));

		returnAmount.setLocation(130, y+50);
		returnAmount.setSize(195, 40);
		returnAmount.setFont(returnAmount.getFont().deriveFont(35f));

		returnAmountMena.setLocation(130, y+90);
		returnAmountMena.setSize(145, 20);
		returnAmountMena.setVisible(false);
		returnMena.setLocation(280, y+90);
		returnMena.setSize(45, 20);
		returnMena.setVisible(false);

		if(ERPSingleton.getConfig().getStandardSetup().isCanSetDealerForParagon()) {
			dealerLabel.setLocation(20, y+125);
			dealerLabel.setSize(100, 20);
			dealer.setLocation(125, y+125);
			dealer.setSize(200, 20);
			y += 20;
		}
		descriptionLabel.setLocation(20, y+125);
		descriptionLabel.setSize(100, 20);
		description.setLocation(125, y+125);
		description.setSize(200, 20);

		buttonOk.setLocation(60, y+155);
		buttonOk.setSize(new Dimension(100, 20));
		buttonCancel.setLocation(185, y+155);
		buttonCancel.setSize(new Dimension(100, 20));
		setSize(new Dimension(345, y+230));

		// A saved position is used only when it holds exactly two numbers (x and y); an empty or
		// malformed value centers the dialog instead.
		int position[] = ERPSingleton.getSetup().getIntArrayProperty("cash_payment.position", new int[0]);
		if(position.length == 2) {
			setLocation(position[0], position[1]);
		} else {
	      	WindowUtils.centerWindow(this);
		}
		// Each move stores the new position as "x,y", so the next dialog opens where this one was
		// left.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentMoved(ComponentEvent e)
			{
				Point p = e.getComponent().getLocation();
				ERPSingleton.getSetup().setProperty("cash_payment.position", p.x+","+p.y);
			}
		});
	}

	public void setAmount(final String value)
	{
		amount.setText(value);
	}

	public String getAmount()
	{
		return amount.getText();
	}

	public void setPaymentType(final String paymentType)
	{
		this.paymentType.setText(paymentType);
	}

	/**
	 * Shows, in red, the amount the customer still has to add; the secondary amount row is visible
	 * only if a secondary currency was set.
	 */
	public void setAdditional(String string, String secondary)
	{
		returnLabel.setVisible(true);
		returnLabel.setText(Localization.getString("dialog.cash_payment.addition"));
		returnLabel.setForeground(Color.RED);
		returnAmount.setText(string);
		returnAmount.setForeground(Color.RED);
		returnAmountMena.setText(secondary);
		returnAmountMena.setForeground(Color.RED);
		returnMena.setForeground(Color.RED);
	}

	/**
	 * Shows, in blue, the overpayment to return to the customer, and uses the same fields as
	 * setAdditional.
	 */
	public void setOverpayment(String string, String secondary)
	{
		returnLabel.setVisible(true);
		returnLabel.setText(Localization.getString("dialog.cash_payment.overpay"));
		returnLabel.setForeground(Color.BLUE);
		returnAmount.setText(string);
		returnAmount.setForeground(Color.BLUE);
		returnAmountMena.setText(secondary);
		returnAmountMena.setForeground(Color.BLUE);
		returnMena.setForeground(Color.BLUE);
	}

	/**
	 * Hides the caption and shows zero in green for both currencies.
	 */
	public void setNothingToPay()
	{
		returnLabel.setVisible(false);
		returnAmount.setText("0.00");
		returnAmount.setForeground(Color.GREEN);
		returnAmountMena.setText("0.00");
		returnAmountMena.setForeground(Color.GREEN);
		returnMena.setForeground(Color.GREEN);
	}

	/**
	 * Marks the amount text red when the controller rejects it, and black otherwise.
	 */
	public void error(boolean error)
	{
		if(error) {
			amount.setForeground(Color.RED);
		} else {
			amount.setForeground(Color.BLACK);
		}
	}

	public void selectAllAmount()
	{
		amount.selectAll();
	}

	/**
	 * Removes the items and the function-key bindings added by addParagonDescription. F5 is then
	 * mapped back to the submit action, because a description on F5 replaced that binding. The
	 * empty first item gives the combo a blank choice for resetParagonDescription.
	 */
	public void clearParagonDescriptions()
	{
		description.removeAllItems();
		for(int i=0;i<descriptionKey.size();i++) {
			Object action = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(descriptionKey.get(i));
			getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(descriptionKey.get(i));
			getRootPane().getActionMap().remove(action);
		}
		descriptionKey.clear();
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "actionF5");
		description.addItem("");
	}

	/**
	 * Adds a description to the combo and, when its key name is F1 to F12 in any letter case,
	 * binds that key window-wide to select the description. Other key names add the item with no
	 * shortcut. A later description with the same key replaces the earlier binding.
	 */
	public void addParagonDescription(ParagonDescription paragonDescription)
	{
		description.addItem(paragonDescription.getDescription());
		String key = paragonDescription.getKeyboard();
		final String desc = paragonDescription.getDescription();
		KeyStroke keyStroke = null;
		if(key.equalsIgnoreCase("F1")) {
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
		} else if(key.equalsIgnoreCase("F2")) {
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);
		} else if(key.equalsIgnoreCase("F3")) {
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0);
		} else if(key.equalsIgnoreCase("F4")) {
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0);
		} else if(key.equalsIgnoreCase("F5")) {
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);
		} else if(key.equalsIgnoreCase("F6")) {
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0);
		} else if(key.equalsIgnoreCase("F7")) {
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0);
		} else if(key.equalsIgnoreCase("F8")) {
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0);
		} else if(key.equalsIgnoreCase("F9")) {
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0);
		} else if(key.equalsIgnoreCase("F10")) {
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0);
		}  else if(key.equalsIgnoreCase("F11")) {
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0);
		}  else if(key.equalsIgnoreCase("F12")) {
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0);
		}
		if(keyStroke != null) {
			getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, "description"+key);
			// A description on F5 takes over the F5 binding, so its action also submits, which
			// keeps F5 working as the print command.
			final boolean submit = keyStroke.getKeyCode() == KeyEvent.VK_F5;
			getRootPane().getActionMap().put("description"+key, new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					description.setSelectedItem(desc);
					if(submit) {
						controller.submitInvoke();
					}
				}
			});
			descriptionKey.add(keyStroke);
		}
	}

	/**
	 * The editable combo's selected item is a String here, since only strings are added or set.
	 */
	public String getDescription()
	{
		return (String)description.getSelectedItem();
	}

	public void resetParagonDescription()
	{
		description.setSelectedItem("");
	}

	/**
	 * The empty first item is the "no dealer" choice that resetDealer selects and that getDealer
	 * reports as null.
	 */
	public void clearDealers()
	{
		dealer.removeAllItems();
		dealer.addItem("");
	}

	public void addDealer(Dealer dealer)
	{
		this.dealer.addItem(dealer);
	}

	/**
	 * Clears the choice and unlocks the combo, undoing setDealer.
	 */
	public void resetDealer()
	{
		dealer.setSelectedItem("");
		dealer.setEnabled(true);
	}

	/**
	 * Preselects the dealer and disables the combo so it cannot be changed; the Enter chain then
	 * skips it.
	 */
	public void setDealer(Dealer dealer)
	{
		this.dealer.setSelectedItem(dealer);
		this.dealer.setEnabled(false);
	}

	/**
	 * Preselects the dealer but leaves it editable, unlike setDealer.
	 */
	public void setPotentialDealer(Dealer dealer)
	{
		this.dealer.setSelectedItem(dealer);
	}

	/**
	 * Returns null for the empty placeholder or any other non-Dealer selection.
	 */
	public Dealer getDealer()
	{
		Object dealer = this.dealer.getSelectedItem();
		if(dealer instanceof Dealer) {
			return (Dealer)dealer;
		}
		return null;
	}

	/**
	 * A null currency hides the secondary amount row; otherwise the row shows and the code label
	 * takes the currency's code.
	 */
	public void setSecondaryCurrency(Currency euro)
	{
		if(euro == null) {
			returnAmountMena.setVisible(false);
			returnMena.setVisible(false);
		} else {
			returnAmountMena.setVisible(true);
			returnMena.setText(euro.getCurrencyCode());
			returnMena.setVisible(true);
		}
	}

	public String getDiscount()
	{
		return discount.getText();
	}

	public void setDiscount(final String value)
	{
		discount.setText(value);
	}

	public void setPriceAfterDiscount(final String value)
	{
		priceAfterDiscount.setText(value);
	}

	/**
	 * Same coloring as error, applied to the discount field.
	 */
	public void errorDiscount(boolean error)
	{
		if(error) {
			discount.setForeground(Color.RED);
		} else {
			discount.setForeground(Color.BLACK);
		}
	}
}
