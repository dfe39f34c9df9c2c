/*
 * Shows a modal payment dialog in which a sale is paid by one or more payments, each a payment
 * type and an amount. The table lists the committed payments from paymentsItem and then one
 * editable pending row backed by payment, always at row index paymentsItem.size(). Keys, buttons
 * and cell edits call into POSPaymentController (addPayment, removePayment, submitInvoke,
 * cancelInvoke), and the controller calls back into setPayment, addPayment, removePayment,
 * clearPayments and the status setters to keep the table and the top status band in step. The
 * description and dealer combos and the shortcut keys are filled by the controller through the
 * clear and add methods, which must be called as pairs so no stale key bindings stay behind.
 */
package view.standard;

import general.ERPSingleton;

import helper.Dealer;
import helper.Payment;
import helper.PaymentType;
import helper.setup.standard.ParagonDescription;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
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
import org.jdesktop.swingx.autocomplete.ComboBoxCellEditor;
import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.Currency;
import sk.tallemex.utils.WindowUtils;

import ui.controller.POSPaymentController;

public class POSPayment extends JDialog {
	/**
	 * Column 0 holds the payment type and column 1 the amount; the table model takes its column
	 * count from the length of this array.
	 */
	private final static String[] COLUMN_HEADER = new String[] { Localization.messages.getString("dialog.cash_payment.payment_type"), Localization.messages.getString("dialog.cash_payment.payment_amount") };

	/**
	 * Assigned only after the key and focus listeners are registered; this is fine because those
	 * listeners read it only when they fire.
	 */
	private POSPaymentController controller;
	/**
	 * Committed payments in display order; a row index below paymentsItem.size() is also the index
	 * into this list.
	 */
	private List<Payment> paymentsItem = new ArrayList<Payment>();
	/**
	 * The pending payment, drawn as the extra last row; while it is null the table has no extra
	 * row and no editable cell.
	 */
	private Payment payment = null;

	/**
	 * Keystrokes bound by addParagonDescription, kept so that clearParagonDescriptions can unbind
	 * exactly those keys.
	 */
	private List<KeyStroke> descriptionKey = new ArrayList<KeyStroke>();
	/**
	 * Keystrokes bound by addQuickPayment, kept so that clearQuickPayments can unbind them from
	 * both the table and the root pane.
	 */
	private List<KeyStroke> quickPaymentsKey = new ArrayList<KeyStroke>();

	/**
	 * Also the cell editor of the amount column, so text typed into the pending amount cell lands
	 * here, and getAmount reads it.
	 */
	private JTextField amount = new JTextField();
	private JComboBox paymentType = new JComboBox();

	private JScrollPane paymentsScroll = new JScrollPane();
	private JXTable payments;

	private JLabel returnLabel = new JLabel("", JLabel.LEFT);
	private JLabel returnAmount = new JLabel("", JLabel.RIGHT);
	/**
	 * Amount in the secondary currency; it stays hidden until setSecondaryCurrency is given a
	 * non-null currency.
	 */
	private JLabel returnAmountMena = new JLabel("0.00", JLabel.RIGHT);
	private JLabel returnMena = new JLabel("EUR", JLabel.LEFT);

	private JLabel descriptionLabel = new JLabel(Localization.messages.getString("dialog.payment.paragon_description") + ": ", JLabel.RIGHT);
	private JComboBox description = new JComboBox();

	private JLabel dealerLabel = new JLabel(Localization.messages.getString("dialog.payment.paragon_dealer") + ": ", JLabel.RIGHT);
	private JComboBox dealer = new JComboBox();

	private JButton buttonOk = new JButton(Localization.messages.getString("dialog.payment.print_paragon_command"));
	private JButton buttonCancel = new JButton(Localization.messages.getString("general.cancel"));

	public POSPayment(POSPaymentController cpController, JFrame parentFrame) {
		super(parentFrame, Localization.messages.getString("dialog.cash_payment.title"), true);

		// F12 anywhere in the dialog hands removal to the controller, which decides which payment
		// to drop.
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0), "actionDEL");
		getRootPane().getActionMap().put("actionDEL", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				controller.removePayment();
			}
		});

		// When the dialog gets focus back and a pending payment exists, the editor reopens on its
		// amount cell so that typing goes straight into it; the isEditing check keeps an edit
		// already in progress from being restarted.
		addWindowFocusListener(new WindowFocusListener() {
			@Override
			public void windowGainedFocus(WindowEvent e) {
				if (payment != null) {
					if (!payments.isEditing()) {
						payments.editCellAt(paymentsItem.size(), 1);
					}
				}
			}

			@Override
			public void windowLostFocus(WindowEvent e) {
			}
		});

		this.controller = cpController;

		amount.setFont(amount.getFont().deriveFont(20.0f));
		// The verifier runs on every document change, so the text colour follows each keystroke
		// rather than changing only when focus leaves the field.
		amount.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent e) {
				amount.getInputVerifier().verify(amount);
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				amount.getInputVerifier().verify(amount);
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				amount.getInputVerifier().verify(amount);
			}
		});
		// A comma counts as the decimal separator. Text with '*' is split into factors and each
		// factor is parsed; for example "2*3,5" becomes "2*3.5" and parses as 2 and 3.5. The
		// product is not kept, because only whether parsing succeeds matters here. A factor that
		// fails to parse turns the text red and returns false.
		amount.setInputVerifier(new InputVerifier() {
			public boolean verify(JComponent input) {
				JTextField tf = (JTextField) input;
				String text = tf.getText().replace(",", ".");
				try {
					if (text.contains("*")) {
						Number result = Number.ONE;
						String[] parts = text.split("[*]");
						for (int i = 0; i < parts.length; i++) {
							result = result.multiply(new Number(parts[i]));
						}
					} else {
						new Number(text);
					}
					tf.setForeground(Color.black);
					return true;
				} catch (NumberFormatException e) {
					tf.setForeground(Color.red);
					return false;
				}
			}
		});

		// The empty data only supplies the headers; the model is replaced a few lines below.
		payments = new JXTable(new Object[0][0], COLUMN_HEADER);
		payments.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		payments.setColumnControlVisible(false);
		payments.setSortable(false);
		payments.setFont(payments.getFont().deriveFont(20.0f));
		// The row height is taken from the metrics of the enlarged 20pt font so the table rows do
		// not clip the text.
		payments.setRowHeight(Toolkit.getDefaultToolkit().getFontMetrics(payments.getFont()).getHeight());
		payments.setSelectionBackground(Color.WHITE);
		payments.setSelectionForeground(Color.BLACK);

		// When the table is editing, Enter stops the pending amount editor, which commits through
		// setValueAt. Otherwise a zero pending amount moves focus to the description, but only
		// once the controller's return payment is zero or less. A non-zero amount is added through
		// the controller, and the pending amount cell is selected again.
		payments.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionCR");
		payments.getActionMap().put("actionCR", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (payments.isEditing()) {
					payments.getCellEditor(paymentsItem.size(), 1).stopCellEditing();
				} else {
					if (payment.getAmount().compareTo(Number.ZERO) == 0) {
						if (controller.getReturnPayment().getAmount().compareTo(Number.ZERO) <= 0) {
							description.requestFocus();
						}
					} else {
						controller.addPayment();
						payments.setRowSelectionInterval(paymentsItem.size(), paymentsItem.size());
						payments.setColumnSelectionInterval(1, 1);
					}
				}
			}
		});

		// The model holds no data of its own for the rows; every call works out its answer from
		// paymentsItem and payment.
		payments.setModel(new DefaultTableModel() {
			public int getColumnCount() {
				return COLUMN_HEADER.length;
			}

			public String getColumnName(int column) {
				return COLUMN_HEADER[column];
			}

			// For example, two committed payments plus a pending one give 3 rows, with the pending
			// row at index 2.
			public int getRowCount() {
				if (payment == null) {
					return paymentsItem.size();
				} else {
					return paymentsItem.size() + 1;
				}
			}

			// Both cells of the pending row are editable, and no other cell is.
			public boolean isCellEditable(int row, int column) {
				if (payment != null) {
					if (row == paymentsItem.size()) {
						return true;
					}
				}
				return false;
			}

			// For column 0 only a PaymentType is applied; a String, which is typed text that
			// matched no item, is ignored. For column 1 aValue itself is not passed on: the
			// controller is asked to add the payment, editing stops only when it reports true, and
			// a NumberFormatException leaves the cell unchanged.
			@Override
			public void setValueAt(Object aValue, int row, int column) {
				if (payment != null) {
					if (row == paymentsItem.size()) {
						switch (column) {
						case 0:
							if (!(aValue instanceof String)) {
								payment.setPaymentType((PaymentType) aValue);
							}
							break;
						case 1:
							try {
								if (controller.addPayment()) {
									payments.getCellEditor(row, column).stopCellEditing();
								}

								// After a successful add, paymentsItem.size() has grown by one, so
								// this selects the new pending row rather than the payment just
								// committed.
								payments.setRowSelectionInterval(paymentsItem.size(), paymentsItem.size());
								payments.setColumnSelectionInterval(1, 1);
							} catch (NumberFormatException e) {
							}
							break;
						default:
							super.setValueAt(aValue, row, column);
						}
					}
				}
			}

			// Rows below paymentsItem.size() show committed payments and the last row shows the
			// pending one. The type is shown as its name plus the currency code, and the amount
			// with two decimals.
			public Object getValueAt(int row, int column) {
				Payment p;

				if (row < paymentsItem.size()) {
					p = paymentsItem.get(row);
				} else {
					p = payment;
				}

				switch (column) {
				case 0:
					// For example, a type named Cash with currency EUR is shown as "Cash[EUR]".
					return p.getPaymentType().getName() + "[" + p.getPaymentType().getCurrency().getCurrencyCode() + "]";
				case 1:
					return p.getAmount().toString(2);
				default:
					return super.getValueAt(row, column);
				}
			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				switch (columnIndex) {
				case 0:
					return String.class;
				case 1:
					return String.class;
				default:
					return super.getColumnClass(columnIndex);
				}
			}
		});

		payments.setAutoResizeMode(JXTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		// With subsequent-columns resizing, the narrow preferred width lets the amount column take
		// the rest of the table width.
		payments.getColumnExt(0).setPreferredWidth(20);

		TableCellRenderer rightRenderer = new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				JLabel c = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				c.setHorizontalAlignment(JLabel.RIGHT);
				return c;
			}
		};

		payments.getColumnExt(1).setCellRenderer(rightRenderer);
		// The type column edits through the paymentType combo and the amount column through the
		// shared amount field.
		payments.getColumnExt(0).setCellEditor(new ComboBoxCellEditor(paymentType));
		payments.getColumnExt(1).setCellEditor(new DefaultCellEditor(amount) {
			@Override
			public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
				// The whole text is selected when the editor opens, so typing replaces the shown
				// amount instead of adding to it.
				JTextField tf = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
				tf.setSelectionStart(0);
				tf.setSelectionEnd(tf.getText().length());
				return tf;
			}
		});

		paymentsScroll.setViewportView(payments);
		add(paymentsScroll);

		paymentType.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				PaymentType p = (PaymentType) value;
				// The list shows "Name [CODE] " with spaces, which differs from the table text
				// produced by getValueAt.
				return super.getListCellRendererComponent(list, p.getName() + " [" + p.getCurrency().getCurrencyCode() + "] ", index, isSelected, cellHasFocus);
			}
		});
		paymentType.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
				}
			}
		});
		AutoCompleteDecorator.decorate(paymentType);
		paymentType.setFont(paymentType.getFont().deriveFont(20.0f));

		// This binding sits on the editor component itself, so while that editor has focus Enter
		// only closes the popup and does not reach the table's Enter action.
		JComponent paymentTypeEditor = (JComponent) paymentType.getEditor().getEditorComponent();
		paymentTypeEditor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionCR");
		paymentTypeEditor.getActionMap().put("actionCR", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				paymentType.hidePopup();
			}
		});

		add(returnLabel);
		add(returnAmount);
		add(returnAmountMena);
		add(returnMena);

		add(descriptionLabel);
		description.setEditable(true);
		add(description);

		JComponent descriptionEditor = (JComponent) description.getEditor().getEditorComponent();
		descriptionEditor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionCR");
		// Escape in the description editor cancels through the controller, just as the root pane's
		// Escape does.
		descriptionEditor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
		descriptionEditor.getActionMap().put("actionESC", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				controller.cancelInvoke();
			}
		});

		AutoCompleteDecorator.decorate(description);

		// When dealers are enabled, Enter goes from the description to the dealer and from the
		// dealer to submit; otherwise Enter in the description submits. init reads the same flag
		// to size and lay out the dialog, so both places must agree.
		if (ERPSingleton.getConfig().getStandardSetup().isCanSetDealerForParagon()) {
			add(dealerLabel);
			dealer.setEditable(false);
			add(dealer);
			dealer.setRenderer(new DefaultListCellRenderer() {
				@Override
				public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
					if (value instanceof Dealer) {
						Dealer dealer = (Dealer) value;
						return super.getListCellRendererComponent(list, dealer.getDealerCode() + " - " + dealer.getDealerName(), index, isSelected, cellHasFocus);
					} else {
						return super.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus);
					}
				}
			});
			AutoCompleteDecorator.decorate(dealer);

			descriptionEditor.getActionMap().put("actionCR", new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					description.hidePopup();
					// Enter in the description closes its popup and moves focus to the dealer
					// instead of submitting.
					dealer.requestFocusInWindow();
				}
			});

			JComponent dealerEditor = (JComponent) dealer.getEditor().getEditorComponent();
			dealerEditor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionCR");
			// Enter in the dealer editor closes its popup and submits the sale.
			dealerEditor.getActionMap().put("actionCR", new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					dealer.hidePopup();
					controller.submitInvoke();
				}
			});

			dealerEditor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
			dealerEditor.getActionMap().put("actionESC", new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					controller.cancelInvoke();
				}
			});

		} else {
			descriptionEditor.getActionMap().put("actionCR", new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					description.hidePopup();
					controller.submitInvoke();
				}
			});
		}

		setResizable(false);

		// With no layout manager, init places each component at fixed coordinates, and resizing is
		// turned off so they keep fitting.
		getContentPane().setLayout(null);

		getContentPane().add(buttonOk);
		// setAction sets the button text from the action's name, which is null here, so the
		// localized text is saved first and restored afterwards.
		String title = buttonOk.getText();
		buttonOk.setAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				controller.submitInvoke();
			}
		});
		buttonOk.setText(title);
		buttonOk.setMnemonic('T');

		getContentPane().add(buttonCancel);
		title = buttonCancel.getText();
		buttonCancel.setAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				controller.cancelInvoke();
			}
		});
		buttonCancel.setText(title);
		buttonCancel.setMnemonic('C');

		// Bound for the whole focused window, so Escape cancels from any component that does not
		// handle Escape itself.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
		getRootPane().getActionMap().put("actionESC", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				controller.cancelInvoke();
			}
		});

		// Runs after every component has been added, because init sizes and places them.
		init();
	}

	/**
	 * Sets the size, restores or centres the position, stores the position again on each move, and
	 * lays out every component by fixed coordinates.
	 */
	private void init() {
		if (ERPSingleton.getConfig().getStandardSetup().isCanSetDealerForParagon()) {
			setSize(new Dimension(600, 540));
		} else {
			setSize(new Dimension(600, 520));
		}

		// Only a stored array of exactly two values is used as x and y; anything else centres the
		// dialog. The listener below writes "x,y", for example "100,200", on each move, so the
		// next dialog opens in the same place.
		int[] position = ERPSingleton.getSetup().getIntArrayProperty("complex_payment.position", new int[] {});
		if (position.length == 2) {
			setLocation(position[0], position[1]);
		} else {
			WindowUtils.centerWindow(this);
		}
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentMoved(ComponentEvent e) {
				Point p = e.getComponent().getLocation();
				ERPSingleton.getSetup().setProperty("complex_payment.position", p.x + "," + p.y);
			}
		});

		// The status band takes y 0 to 100, the table 100 to 410, the description 415, and the
		// dealer 435; the buttons move from 450 to 470 when the dealer row is shown, which is why
		// the dialog is 20 pixels taller then.
		returnLabel.setLocation(20, 0);
		returnLabel.setSize(255, 80);
		returnLabel.setFont(returnLabel.getFont().deriveFont(50.0f));

		returnAmount.setLocation(160, 0);
		returnAmount.setSize(430, 80);
		returnAmount.setFont(returnAmount.getFont().deriveFont(55.0f));
		returnAmountMena.setLocation(160, 80);
		returnAmountMena.setSize(390, 20);
		returnAmountMena.setVisible(false);

		returnMena.setLocation(550, 80);
		returnMena.setSize(40, 20);
		returnMena.setVisible(false);

		paymentsScroll.setLocation(5, 100);
		paymentsScroll.setSize(585, 310);

		descriptionLabel.setLocation(20, 415);
		descriptionLabel.setSize(150, 20);
		description.setLocation(175, 415);
		description.setSize(200, 20);

		if (ERPSingleton.getConfig().getStandardSetup().isCanSetDealerForParagon()) {
			dealerLabel.setLocation(20, 435);
			dealerLabel.setSize(150, 20);
			dealer.setLocation(175, 435);
			dealer.setSize(200, 20);

			buttonOk.setLocation(160, 470);
			buttonOk.setSize(new Dimension(100, 20));
			buttonCancel.setLocation(285, 470);
			buttonCancel.setSize(new Dimension(100, 20));
		} else {
			buttonOk.setLocation(160, 450);
			buttonOk.setSize(new Dimension(100, 20));
			buttonCancel.setLocation(285, 450);
			buttonCancel.setSize(new Dimension(100, 20));
		}
	}

	/**
	 * Writes the editor text and, when a pending payment exists, parses the same text into it, so
	 * text that Number rejects throws here. It then repaints the pending row and selects its
	 * amount cell.
	 */
	public void setAmount(String value) {
		amount.setText(value);
		if (payment != null) {
			payment.setAmount(new Number(value));
			((AbstractTableModel) payments.getModel()).fireTableRowsUpdated(paymentsItem.size(), paymentsItem.size());

			payments.setRowSelectionInterval(paymentsItem.size(), paymentsItem.size());
			payments.setColumnSelectionInterval(1, 1);
		}
	}

	public String getAmount() {
		return amount.getText();
	}

	/**
	 * Replaces the combo items with the given types, kept in list order.
	 */
	public void setPaymentTypes(List<PaymentType> types) {
		paymentType.removeAllItems();
		for (int i = 0; i < types.size(); i++) {
			paymentType.addItem(types.get(i));
		}
	}

	public void setPaymentType(PaymentType paymentType) {
	}

	/**
	 * Red status showing what is still to be paid; the secondary text is visible only while a
	 * secondary currency is set.
	 */
	public void setAdditional(String primary, String secondary) {
		returnLabel.setVisible(true);
		returnLabel.setText(Localization.messages.getString("dialog.cash_payment.addition"));
		returnLabel.setForeground(Color.RED);
		returnAmount.setText(primary);
		returnAmount.setForeground(Color.RED);
		returnAmountMena.setText(secondary);
		returnAmountMena.setForeground(Color.RED);
		returnMena.setForeground(Color.RED);
	}

	/**
	 * Blue status showing an overpayment, filled in the same way as setAdditional.
	 */
	public void setOverpayment(String primary, String secondary) {
		returnLabel.setVisible(true);
		returnLabel.setText(Localization.messages.getString("dialog.cash_payment.overpay"));
		returnLabel.setForeground(Color.BLUE);
		returnAmount.setText(primary);
		returnAmount.setForeground(Color.BLUE);
		returnAmountMena.setText(secondary);
		returnAmountMena.setForeground(Color.BLUE);
		returnMena.setForeground(Color.BLUE);
	}

	/**
	 * Hides the heading and shows zero amounts in green.
	 */
	public void setNothingToPay() {
		returnLabel.setVisible(false);
		returnAmount.setText("0.00");
		returnAmount.setForeground(Color.GREEN);
		returnAmountMena.setText("0.00");
		returnAmountMena.setForeground(Color.GREEN);
		returnMena.setForeground(Color.GREEN);
	}

	public void error(boolean error) {
	}

	public void selectAmount() {
	}

	/**
	 * Replaced only when the argument is new or not equal. this.payment is set before the event
	 * fires, so getRowCount already counts the pending row: an existing row is updated, and
	 * otherwise a row is inserted at index paymentsItem.size().
	 */
	public void setPayment(Payment payment) {
		if (this.payment == null || !this.payment.equals(payment)) {
			boolean hadPayment = this.payment != null;
			this.payment = payment;
			if (hadPayment) {
				((AbstractTableModel) payments.getModel()).fireTableRowsUpdated(paymentsItem.size(), paymentsItem.size());
			} else {
				((AbstractTableModel) payments.getModel()).fireTableRowsInserted(paymentsItem.size(), paymentsItem.size());
			}

			payments.setRowSelectionInterval(paymentsItem.size(), paymentsItem.size());
			payments.setColumnSelectionInterval(1, 1);
		}
	}

	/**
	 * The insert event covers the new committed row at size - 1. Selecting row size then requires
	 * that a pending payment exists, because only then is that row present.
	 */
	public void addPayment(Payment payment) {
		paymentsItem.add(payment);
		((AbstractTableModel) payments.getModel()).fireTableRowsInserted(paymentsItem.size() - 1, paymentsItem.size() - 1);
		payments.setRowSelectionInterval(paymentsItem.size(), paymentsItem.size());
		payments.setColumnSelectionInterval(1, 1);
	}

	/**
	 * Later rows move up by one; for example, with 3 committed payments, removing index 1 puts the
	 * pending row at index 2, and editing then restarts on its amount cell.
	 */
	public void removePayment(int index) {
		paymentsItem.remove(index);
		((AbstractTableModel) payments.getModel()).fireTableRowsDeleted(index, index);
		payments.setRowSelectionInterval(paymentsItem.size(), paymentsItem.size());
		payments.setColumnSelectionInterval(1, 1);
		payments.editCellAt(paymentsItem.size(), 1);
	}

	/**
	 * Returns paymentsItem.size() when the pending row is selected, and -1 when nothing is
	 * selected.
	 */
	public int getSelectdItemIndex() {
		return payments.getSelectedRow();
	}

	/**
	 * Each stored keystroke's action name is looked up before the key is removed, so its action
	 * can be dropped too. A blank item is added again so that resetParagonDescription has an empty
	 * entry to select.
	 */
	public void clearParagonDescriptions() {
		description.removeAllItems();
		for (int i = 0; i < descriptionKey.size(); i++) {
			Object action = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(descriptionKey.get(i));
			getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(descriptionKey.get(i));
			getRootPane().getActionMap().remove(action);
		}
		descriptionKey.clear();
		description.addItem("");
	}

	/**
	 * Ctrl plus F1 to F12, matched without regard to case, selects this description; any other key
	 * value lists the description with no shortcut. The action name is "description" plus the key
	 * as given, so for "f3" it is "descriptionf3", and a second description with the same key
	 * replaces the first one's action.
	 */
	public void addParagonDescription(ParagonDescription paragonDescription) {
		description.addItem(paragonDescription.getDescription());
		final String key = paragonDescription.getKeyboard();
		final String desc = paragonDescription.getDescription();
		KeyStroke keyStroke = null;

		// Ctrl + the configured function key selects this description
		if (key.equalsIgnoreCase("F1")) {
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.CTRL_MASK);
		} else if (key.equalsIgnoreCase("F2")) {
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F2, KeyEvent.CTRL_MASK);
		} else if (key.equalsIgnoreCase("F3")) {
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F3, KeyEvent.CTRL_MASK);
		} else if (key.equalsIgnoreCase("F4")) {
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.CTRL_MASK);
		} else if (key.equalsIgnoreCase("F5")) {
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F5, KeyEvent.CTRL_MASK);
		} else if (key.equalsIgnoreCase("F6")) {
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F6, KeyEvent.CTRL_MASK);
		} else if (key.equalsIgnoreCase("F7")) {
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F7, KeyEvent.CTRL_MASK);
		} else if (key.equalsIgnoreCase("F8")) {
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F8, KeyEvent.CTRL_MASK);
		} else if (key.equalsIgnoreCase("F9")) {
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F9, KeyEvent.CTRL_MASK);
		} else if (key.equalsIgnoreCase("F10")) {
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F10, KeyEvent.CTRL_MASK);
		} else if (key.equalsIgnoreCase("F11")) {
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F11, KeyEvent.CTRL_MASK);
		} else if (key.equalsIgnoreCase("F12")) {
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F12, KeyEvent.CTRL_MASK);
		}

		if (keyStroke != null) {
			getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, "description" + key);
			getRootPane().getActionMap().put("description" + key, new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					description.setSelectedItem(desc);
				}
			});
			descriptionKey.add(keyStroke);
		}
	}

	/**
	 * Returns the selected item as a String; every item added by this class is a String.
	 */
	public String getDescription() {
		return (String) description.getSelectedItem();
	}

	public void resetParagonDescription() {
		description.setSelectedItem("");
	}
	
	/**
	 * The blank item is what resetDealer selects and what getDealer turns into null.
	 */
	public void clearDealers() {
		dealer.removeAllItems();
		dealer.addItem("");
	}
	
	public void addDealer(Dealer dealer) {
		this.dealer.addItem(dealer);
	}
	
	public void resetDealer() {
		this.dealer.setSelectedItem("");
	}
	
	/**
	 * Returns null for the blank placeholder and for any other selection that is not a Dealer.
	 */
	public Dealer getDealer() {
		Object dealer = this.dealer.getSelectedItem();
		if (dealer instanceof Dealer) {
			return (Dealer) dealer;
		} else {
			return null;
		}
	}

	/**
	 * Drops both the pending payment and the committed ones; the data-changed event redraws the
	 * table with zero rows.
	 */
	public void clearPayments() {
		this.payment = null;
		paymentsItem.clear();
		((AbstractTableModel) payments.getModel()).fireTableDataChanged();
	}

	/**
	 * A null currency hides the secondary amount and its code label; otherwise both are shown with
	 * that currency's code.
	 */
	public void setSecondaryCurrency(Currency euro) {
		if (euro == null) {
			returnAmountMena.setVisible(false);
			returnMena.setVisible(false);
		} else {
			returnAmountMena.setVisible(true);
			returnMena.setText(euro.getCurrencyCode());
			returnMena.setVisible(true);
		}
	}

	public void clearQuickPayments() {
		// The table and root-pane bindings registered by addQuickPayment are removed here.
		for (int i = 0; i < quickPaymentsKey.size(); i++) {
			// The table and the root pane bind each key under the same action name, so one lookup
			// serves the removal from both maps.
			Object action = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(quickPaymentsKey.get(i));
			getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).remove(quickPaymentsKey.get(i));
			getRootPane().getActionMap().remove(action);
			payments.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).remove(quickPaymentsKey.get(i));
			payments.getActionMap().remove(action);
		}
		quickPaymentsKey.clear();
	}

	/**
	 * The same action is bound on the table and on the root pane, so the key works whether or not
	 * the table has focus. A null keystroke is ignored. The action name is built from the type's
	 * hashCode, so two types with equal hash codes share one name, and the later binding wins.
	 */
	public void addQuickPayment(KeyStroke keyStroke, final PaymentType type) {
		if (keyStroke != null) {
			Action action = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					// Sets the type of the pending payment and repaints its row, so a pending
					// payment must exist when the key is pressed.
					payment.setPaymentType(type);
					((AbstractTableModel) payments.getModel()).fireTableRowsUpdated(paymentsItem.size(), paymentsItem.size());
				}
			};

			payments.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, "quickPayment" + type.hashCode());
			payments.getActionMap().put("quickPayment" + type.hashCode(), action);

			getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, "quickPayment" + type.hashCode());
			getRootPane().getActionMap().put("quickPayment" + type.hashCode(), action);

			quickPaymentsKey.add(keyStroke);
		}
	}
}
