/*
 * Modal dialog that summarizes the payments made on a receipt and lets the cashier confirm
 * printing, cancel, or, once printing has started, enter a correction amount and close. A
 * POSPaymentRecapitulationController fills it through addPayment, setDescription, setDealer and
 * the set*pay methods, and every user action is forwarded back to it as printInvoke, cancelInvoke,
 * submitInvoke or amountChanged. The printing flag splits the dialog into two modes: before
 * printing only OK and Cancel are live, while during printing the amount field and Close are shown
 * and both Escape and Enter submit. Layout is absolute, and the dealer row appears only when the
 * standard setup allows a dealer on the receipt.
 */
package view.standard;

import general.ERPSingleton;

import helper.Dealer;
import helper.Payment;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.DefaultFocusTraversalPolicy;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import localization.Localization;

import org.jdesktop.swingx.JXTable;

import sk.tallemex.utils.WindowUtils;

import ui.controller.POSPaymentRecapitulationController;

public class POSPaymentRecapitulation extends JDialog {

	/**
	 * Mode flag read by every button and key action; setPrinting is the only method that changes
	 * it.
	 */
	private Boolean printing = false;
	/**
	 * Column titles for the payments table; the table model's column count and names are both
	 * taken from this array, so its order must match the column switch in getValueAt.
	 */
	private static final String[] COLUMN_HEADER = new String[] { " ", Localization.getString("dialog.cash_payment.payment_type"), Localization.getString("dialog.cash_payment.payment_currency"), Localization.getString("dialog.cash_payment.payment_amount"), Localization.getString("dialog.cash_payment.payment_exchange_rate"), Localization.getString("dialog.cash_payment.payment_amount_at_payment_currency") };

	private POSPaymentRecapitulationController controller;

	/**
	 * Backing list for the table model; any change to it must be followed by a fire* call so the
	 * table repaints.
	 */
	private List<Payment> paymentsItem = new ArrayList<Payment>();
	private JScrollPane paymentsScroll = new JScrollPane();
	private JLabel amountLabel = new JLabel(Localization.getString("dialog.cash_payment_recapitulation.correction_payment") + ": ", JLabel.RIGHT);
	/**
	 * Correction amount typed by the cashier; the controller reads it through getAmount and is
	 * notified of every edit.
	 */
	private JTextField amount = new JTextField("0.00");
	private JXTable payments;

	private JLabel returnLabel = new JLabel("", JLabel.RIGHT);
	private JLabel returnAmount = new JLabel("", JLabel.RIGHT);

	private JLabel descriptionLabel = new JLabel(Localization.getString("dialog.payment.paragon_description") + ": ", JLabel.RIGHT);
	private JLabel description = new JLabel();

	private JLabel dealerLabel = new JLabel(Localization.getString("dialog.payment.paragon_dealer") + ": ", JLabel.RIGHT);
	private JLabel dealer = new JLabel();

	private JButton buttonOk = new JButton(Localization.getString("dialog.cash_payment_recapitulation.realy_print_paragon"));
	private JButton buttonCancel = new JButton(Localization.getString("general.cancel"));
	private JButton buttonClose = new JButton(Localization.getString("general.close"));

	public POSPaymentRecapitulation(POSPaymentRecapitulationController cpController, JFrame parentFrame) {
		super(parentFrame, Localization.getString("dialog.cash_payment_recapitulation.title"), true);
		controller = cpController;

		// Makes OK the component that receives focus first when the dialog opens.
		setFocusTraversalPolicy(new DefaultFocusTraversalPolicy() {
			public Component getDefaultComponent(Container aContainer) {
				return buttonOk;
			}
		});

		// The table is created empty and its model is replaced next by one that reads paymentsItem
		// directly.
		payments = new JXTable(new Object[][] {}, COLUMN_HEADER);
		payments.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		payments.setColumnControlVisible(true);
		payments.setSortable(true);
		payments.setModel(new DefaultTableModel() {
			public int getColumnCount() {
				return COLUMN_HEADER.length;
			}

			public String getColumnName(int column) {
				return COLUMN_HEADER[column];
			}

			public int getRowCount() {
				return paymentsItem.size();
			}

			// Column 0 is the 1-based row number; columns 1 to 5 come from the Payment at that
			// row.
			public Object getValueAt(int row, int column) {
				Payment payment = paymentsItem.get(row);
				switch (column) {
				case 0:
					return row + 1;
				case 1:
					return payment.getPaymentType().getName();
				case 2:
					return payment.getPaymentType().getCurrency().getCurrencyCode();
				case 3:
					return payment.getAmount().toString(2);
				// An inverted rate is shown as "1/" plus four decimals, a normal one with three
				// decimals.
				case 4:
					if (payment.isInvert())
						return "1/" + payment.getExchangeRate().toString(4);
					return payment.getExchangeRate().toString(3);
				case 5:
					// Converted amount: the payment is first rounded to the payment type's
					// smallest coin, then divided by an inverted rate or multiplied by a normal
					// one, e.g. 4.00 at rate 25 gives 100.00, or 0.16 when inverted.
					if (payment.isInvert())
						return payment.getAmount().roundByNumber(payment.getPaymentType().getSmallestCoin()).divide(payment.getExchangeRate()).toString(2);
					return payment.getAmount().roundByNumber(payment.getPaymentType().getSmallestCoin()).multiply(payment.getExchangeRate()).toString(2);
				}
				return super.getValueAt(row, column);
			}

			// Column 0 is an Integer, so it sorts numerically and JTable right-aligns it by
			// default; the rest are preformatted strings.
			public Class<?> getColumnClass(int columnIndex) {
				switch (columnIndex) {
				case 0:
					return Integer.class;
				case 1:
					return String.class;
				case 2:
					return String.class;
				case 3:
					return String.class;
				case 4:
					return String.class;
				case 5:
					return String.class;
				}
				return super.getColumnClass(columnIndex);
			}

		});
		payments.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		payments.getColumnExt(0).setPreferredWidth(20);

		// Columns 3 to 5 hold numbers as String values, so this renderer right-aligns them like
		// numbers.
		TableCellRenderer rightRenderer = new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				JLabel c = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				c.setHorizontalAlignment(JLabel.RIGHT);
				return c;
			}
		};
		payments.getColumnExt(3).setCellRenderer(rightRenderer);
		payments.getColumnExt(4).setCellRenderer(rightRenderer);
		payments.getColumnExt(5).setCellRenderer(rightRenderer);

		paymentsScroll.setViewportView(payments);
		add(paymentsScroll);
		add(amountLabel);
		add(amount);

		// Selecting all text on focus lets a new value simply overwrite the previous one.
		amount.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
				amount.selectAll();
			}

			@Override
			public void focusLost(FocusEvent e) {
			}
		});

		// Bound in the field's own focused input map, so Enter in the field submits even before
		// the root pane's Enter binding is consulted.
		amount.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionCR");
		amount.getActionMap().put("actionCR", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				controller.submitInvoke();
			}
		});
		amount.setHorizontalAlignment(JTextField.RIGHT);
		// Every insert, removal or attribute change, including setAmount from code, notifies the
		// controller so it can revalidate the amount.
		amount.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				controller.amountChanged();
			}

			public void insertUpdate(DocumentEvent e) {
				controller.amountChanged();
			}

			public void removeUpdate(DocumentEvent e) {
				controller.amountChanged();
			}
		});
		add(returnLabel);
		add(returnAmount);
		// The dealer row is added only when the setup allows it; init uses the same check for the
		// dialog height and the button row.
		if (ERPSingleton.getConfig().getStandardSetup().isCanSetDealerForParagon()) {
			add(dealerLabel);
			add(dealer);
		}
		add(descriptionLabel);
		add(description);
		setResizable(false);

		getContentPane().setLayout(null);
		getContentPane().add(buttonOk);
		// setAction replaces the button text with the action's name, so the localized caption is
		// saved here and restored after it.
		String title = buttonOk.getText();
		buttonOk.setAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// OK starts printing only while not already printing.
				synchronized (printing) {
					if (!printing) {
						controller.printInvoke();
					}
				}
			}
		});
		buttonOk.setText(title);
		buttonOk.setMnemonic('T');
		getContentPane().add(buttonCancel);
		title = buttonCancel.getText();
		buttonCancel.setAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				synchronized (printing) {
					if (!printing) {
						controller.cancelInvoke();
					}
				}
			}
		});
		buttonCancel.setText(title);
		buttonCancel.setMnemonic('C');
		getContentPane().add(buttonClose);
		title = buttonClose.getText();
		buttonClose.setAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Close only acts in printing mode, which is the only mode in which setPrinting
				// makes it visible.
				synchronized (printing) {
					if (printing) {
						controller.submitInvoke();
					}
				}
			}
		});
		buttonClose.setText(title);

		// Escape submits while printing and cancels otherwise.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
		getRootPane().getActionMap().put("actionESC", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				synchronized (printing) {
					if (printing) {
						controller.submitInvoke();
					} else {
						controller.cancelInvoke();
					}
				}
			}
		});

		// Enter submits while printing; otherwise it cancels if Cancel has focus and prints for
		// any other focus owner.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionCR");
		getRootPane().getActionMap().put("actionCR", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				synchronized (printing) {
					if (printing) {
						controller.submitInvoke();
					} else {
						if (buttonCancel.hasFocus()) {
							controller.cancelInvoke();
						} else {
							controller.printInvoke();
						}
					}
				}
			}
		});

		// Left and right both toggle focus between OK and Cancel; from any other component they
		// move focus to OK.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "actionLEFT");
		getRootPane().getActionMap().put("actionLEFT", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (buttonOk.hasFocus()) {
					buttonCancel.requestFocusInWindow();
				} else {
					buttonOk.requestFocusInWindow();
				}
			}
		});

		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "actionRIGHT");
		getRootPane().getActionMap().put("actionRIGHT", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (buttonOk.hasFocus()) {
					buttonCancel.requestFocusInWindow();
				} else {
					buttonOk.requestFocusInWindow();
				}
			}
		});

		init();
	}

	/**
	 * Sets the fixed size, restores or centers the window position and places every component in
	 * absolute coordinates.
	 */
	private void init() {
		if (ERPSingleton.getConfig().getStandardSetup().isCanSetDealerForParagon()) {
			setSize(new Dimension(445, 350));
		} else {
			setSize(new Dimension(445, 330));
		}

		// The position is stored as "x,y"; anything other than exactly two numbers centers the
		// dialog instead.
		int[] position = ERPSingleton.getSetup().getIntArrayProperty("payment_recapitulation.position", new int[] {});
		if (position.length == 2)
			setLocation(position[0], position[1]);
		else
			WindowUtils.centerWindow(this);
		// Every move writes the new location back to the setup, so the next dialog opens where
		// this one was left.
		addComponentListener(new ComponentAdapter() {
			public void componentMoved(ComponentEvent e) {
				Point p = e.getComponent().getLocation();
				ERPSingleton.getSetup().setProperty("payment_recapitulation.position", p.x + "," + p.y);
			}
		});

		paymentsScroll.setLocation(20, 25);
		paymentsScroll.setSize(405, 120);
		amountLabel.setLocation(125, 170);
		amountLabel.setSize(200, 20);
		amount.setLocation(325, 170);
		amount.setSize(100, 20);
		returnLabel.setLocation(20, 190);
		returnLabel.setSize(160, 40);
		returnLabel.setFont(returnLabel.getFont().deriveFont(30.0f));
		returnAmount.setLocation(180, 190);
		returnAmount.setSize(245, 40);
		returnAmount.setFont(returnAmount.getFont().deriveFont(35.0f));
		descriptionLabel.setLocation(20, 265);
		descriptionLabel.setSize(100, 20);
		description.setLocation(125, 265);
		description.setSize(200, 20);

		// With the dealer row shown at 245, the description sits at 265 and the buttons at 295;
		// without it, both move up by 20 to fill the gap, matching the 20-pixel smaller height.
		if (ERPSingleton.getConfig().getStandardSetup().isCanSetDealerForParagon()) {
			dealerLabel.setLocation(20, 245);
			dealerLabel.setSize(100, 20);
			dealer.setLocation(125, 245);
			dealer.setSize(200, 20);

			buttonOk.setLocation(110, 295);
			buttonOk.setSize(new Dimension(100, 20));
			buttonCancel.setLocation(235, 295);
			buttonCancel.setSize(new Dimension(100, 20));
			// Close shares Cancel's position; setPrinting keeps only one of the two visible at a
			// time.
			buttonClose.setLocation(235, 295);
			buttonClose.setSize(new Dimension(100, 20));
		} else {
			descriptionLabel.setLocation(20, 245);
			description.setLocation(125, 245);
			buttonOk.setLocation(110, 275);
			buttonOk.setSize(new Dimension(100, 20));
			buttonCancel.setLocation(235, 275);
			buttonCancel.setSize(new Dimension(100, 20));
			buttonClose.setLocation(235, 275);
			buttonClose.setSize(new Dimension(100, 20));
		}
	}

	/**
	 * Shows, in red, an amount still to be paid, using the large return label and amount.
	 */
	public void setAdditional(String text) {
		returnLabel.setVisible(true);
		returnLabel.setText(Localization.getString("dialog.cash_payment.addition"));
		returnLabel.setForeground(Color.RED);
		returnAmount.setText(text);
		returnAmount.setForeground(Color.RED);
	}

	/**
	 * Same as setAdditional but blue and with the overpayment caption, for an amount to be
	 * returned.
	 */
	public void setOverpayment(String text) {
		returnLabel.setVisible(true);
		returnLabel.setText(Localization.getString("dialog.cash_payment.overpay"));
		returnLabel.setForeground(Color.BLUE);
		returnAmount.setText(text);
		returnAmount.setForeground(Color.BLUE);
	}

	/**
	 * Hides the caption and shows "0.00" in green when payments match the total.
	 */
	public void setNothingToPay() {
		returnLabel.setVisible(false);
		returnAmount.setText("0.00");
		returnAmount.setForeground(Color.GREEN);
	}

	/**
	 * Fires an insert for the new last row only, e.g. adding a third payment fires rows 2 to 2.
	 */
	public void addPayment(Payment payment) {
		paymentsItem.add(payment);
		((AbstractTableModel) payments.getModel()).fireTableRowsInserted(paymentsItem.size() - 1, paymentsItem.size() - 1);
	}

	/**
	 * List.remove throws IndexOutOfBoundsException for an index outside the list, before any event
	 * is fired.
	 */
	public void removePayment(int index) {
		paymentsItem.remove(index);
		((AbstractTableModel) payments.getModel()).fireTableRowsDeleted(index, index);
	}

	public void setDescription(String description) {
		this.description.setText(description);
	}

	/**
	 * A null dealer clears the label; otherwise it shows "code - name".
	 */
	public void setDealer(Dealer dealer) {
		if (dealer == null) {
			this.dealer.setText("");
		} else {
			this.dealer.setText(dealer.getDealerCode() + " - " + dealer.getDealerName());
		}
	}

	/**
	 * Empties the list and asks the table to reload all rows.
	 */
	public void clearPayments() {
		paymentsItem.clear();
		((AbstractTableModel) payments.getModel()).fireTableDataChanged();
	}

	/**
	 * True shows the correction field with focus and Close, hiding OK and Cancel; false reverses
	 * this and puts focus back on OK.
	 */
	public void setPrinting(boolean printing) {
		synchronized (this.printing) {
			this.printing = printing;
			if (printing) {
				amountLabel.setVisible(true);
				amount.setVisible(true);
				amount.requestFocus();
				amount.requestFocusInWindow();
				buttonClose.setVisible(true);
				buttonOk.setVisible(false);
				buttonCancel.setVisible(false);
			} else {
				amountLabel.setVisible(false);
				amount.setVisible(false);
				buttonClose.setVisible(false);
				buttonOk.requestFocus();
				buttonOk.setVisible(true);
				buttonCancel.setVisible(true);
			}
		}
	}

	/**
	 * Returns the raw field text; parsing and validation are left to the caller.
	 */
	public String getAmount() {
		return amount.getText();
	}

	/**
	 * Colors the amount text red on true and black on false, as feedback for an invalid value.
	 */
	public void error(boolean error) {
		if (error) {
			amount.setForeground(Color.RED);
		} else {
			amount.setForeground(Color.BLACK);
		}
	}
	
	/**
	 * Replaces the field text, which also triggers amountChanged on the controller through the
	 * document listener.
	 */
	public void setAmount(String value) {
		amount.setText(value);
	}
}
