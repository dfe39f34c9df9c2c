/*
 * A modal point-of-sale dialog that lets the cashier split one receipt total over several payment
 * lines, each with its own payment type and currency, and optionally set a paragon discount,
 * dealer and description before submitting. The view does no arithmetic of its own: every edit,
 * key and button is forwarded to POSComplexPaymentController, which pushes results back through
 * the public setters such as setAmount, addPayment, setAdditional and setOverpayment. Payment
 * lines are kept in paymentsItem, which directly backs the table model, so every change to that
 * list goes through a method that fires the matching table event. A one-second Swing timer calls
 * the controller's refreshDisplay for as long as the dialog is shown. Layout is absolute; init
 * sizes it from two setup flags and restores or saves the window position in the setup properties.
 */
package view.standard;

import general.ERPSingleton;

import helper.Dealer;
import helper.Payment;
import helper.PaymentType;
import helper.setup.standard.ParagonDescription;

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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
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
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

import sk.tallemex.pos.data.dao.Currency;
import sk.tallemex.utils.WindowUtils;

import ui.controller.POSComplexPaymentController;

public class POSComplexPayment extends JDialog {

    /**
     * Six headers, one per case 0..5 in the table model's getValueAt and getColumnClass; the blank
     * first header is the row-number column.
     */
    private final static String[] COLUMN_HEADER = new String[] { " ", localization.Localization.getString("dialog.cash_payment.payment_type"), localization.Localization.getString("dialog.cash_payment.payment_currency"), localization.Localization.getString("dialog.cash_payment.payment_amount"), localization.Localization.getString("dialog.cash_payment.payment_exchange_rate"), localization.Localization.getString("dialog.cash_payment.payment_amount_at_payment_currency") };

    private POSComplexPaymentController controller;

    /**
     * Model-order list of the payment lines; the table model reads it live, so it must only change
     * through addPayment, removePayment and clearPayments, which notify the table.
     */
    private List<Payment> paymentsItem = new ArrayList<Payment>();

    /**
     * Function-key strokes bound by addParagonDescription, kept so clearParagonDescriptions can
     * unbind exactly those and no other root-pane bindings.
     */
    private List<KeyStroke> descriptionKey = new ArrayList<KeyStroke>();

    private JLabel discountLabel = new JLabel(localization.Localization.getString("dialog.payment.paragon_discount") + ": ", JLabel.RIGHT);

    private JTextField discount = new JTextField( "0.00" );

    private JLabel priceAfterDiscountLabel = new JLabel(localization.Localization.getString("dialog.payment.price_after_paragon_discount") + ": ", JLabel.RIGHT);

    private JLabel priceAfterDiscount = new JLabel( "", JLabel.RIGHT);

    private JComboBox paymentType = new JComboBox();

    private JTextField amount = new JTextField( "0.00" );

    private JScrollPane paymentsScroll = new JScrollPane();

    private JButton addPayment = new JButton(localization.Localization.getString("dialog.cash_payment.add_payment"));

    private JButton removePayment = new JButton(localization.Localization.getString("dialog.cash_payment.remove_payment"));

    private JXTable payments;

    private JLabel returnLabel = new JLabel( "", JLabel.RIGHT );

    private JLabel returnAmount = new JLabel( "", JLabel.RIGHT );

    /**
     * Difference shown in the secondary currency; hidden by init and only shown once
     * setSecondaryCurrency receives a non-null currency.
     */
    private JLabel returnAmountMena = new JLabel( "0.00", JLabel.RIGHT );

    private JLabel returnMena = new JLabel( "EUR", JLabel.LEFT );

    private JLabel descriptionLabel = new JLabel(localization.Localization.getString("dialog.payment.paragon_description") + ": ", JLabel.RIGHT);

    private JComboBox description = new JComboBox();

    private JLabel dealerLabel = new JLabel(localization.Localization.getString("dialog.payment.paragon_dealer") + ": ", JLabel.RIGHT);

    private JComboBox dealer = new JComboBox();

    private JButton buttonOk = new JButton(localization.Localization.getString("dialog.payment.print_paragon_command"));

    private JButton buttonCancel = new JButton(localization.Localization.getString("general.cancel"));

    /**
     * The action reads the controller field when it fires, not when the timer is built, so the
     * field only has to be set before the first tick one second after start.
     */
    private Timer timer = new Timer( 1000, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.refreshDisplay();
            }
        } );

    /**
     * The dialog is modal, so super.setVisible(true) blocks until it is hidden; the timer has to
     * be started before that call or it would only start after the dialog closed.
     */
    public void setVisible(boolean b) {
        if ( b ) {
            timer.start();
        } else {
            timer.stop();
        }
        super.setVisible(b);
    }

    /**
     * Stopping here as well keeps the timer from calling refreshDisplay on a dialog that was
     * disposed without being hidden first.
     */
    public void dispose() {
        timer.stop();
        super.dispose();
    }

    /**
     * Wires every component's events to the controller, then init() places them; the order of the
     * key bindings below decides which Enter or Escape handler wins for each focused component.
     */
    public POSComplexPayment(POSComplexPaymentController cpController, JFrame parentFrame) {
        super(parentFrame, localization.Localization.getString("dialog.cash_payment.title"), true);
        controller = cpController;

        // Starts refreshes right away, so refreshDisplay may run on the event thread before the
        // dialog is first shown.
        timer.start();

        // price after discount field
        add(priceAfterDiscount);

        // label of price after discount
        add(priceAfterDiscountLabel);

        // discount label
        add(discountLabel);

        // discount field
        add(discount);
        discount.addFocusListener(new FocusListener() {
                // Selecting all on focus lets a typed value replace the old one instead of being
                // appended to it.
                public void focusGained(FocusEvent e) {
                    discount.selectAll();
                }

                public void focusLost(FocusEvent e) {
                }
            });
        discount.setHorizontalAlignment(JTextField.RIGHT);
        // Fires on every change, including text set by setDiscount, so the controller recomputes
        // whenever the field changes, whatever the source. Swing forbids changing a document while
        // it notifies, so discountChanged must not call setDiscount directly.
        discount.getDocument().addDocumentListener(new DocumentListener() {
                public void changedUpdate(DocumentEvent e) {
                    controller.discountChanged();
                }

                public void insertUpdate(DocumentEvent e) {
                    controller.discountChanged();
                }

                public void removeUpdate(DocumentEvent e) {
                    controller.discountChanged();
                }
            });

        // Initial focus goes to the discount field only when the paragon discount feature is on;
        // otherwise init gives that field no size and it cannot usefully hold focus.
        setFocusTraversalPolicy(new DefaultFocusTraversalPolicy(){
                public Component getDefaultComponent(Container root){
                    if ( ERPSingleton.getConfig().getStandardSetup().isParagonDiscount() ) {
                        return discount;
                    } else {
                        return paymentType;
                    }
                }
            });

        // combo for payment type
        paymentType.setRenderer(new DefaultListCellRenderer(){
                // Assumes every item is a PaymentType; shows it as name plus bracketed currency
                // code, e.g. "Cash [EUR] ".
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    PaymentType p = (PaymentType) value;
                    return super.getListCellRendererComponent(list, p.getName()+" [" + p.getCurrency().getCurrencyCode() + "] ", index, isSelected, cellHasFocus);
                }
            });
        paymentType.addItemListener(new ItemListener() {
                // Only SELECTED events reach the controller, so the paired DESELECTED event of a
                // change is ignored; programmatic selection through setPaymentType or the first
                // addItem also triggers this.
                public void itemStateChanged(ItemEvent e) {
                    if ( e.getStateChange() == ItemEvent.SELECTED ) {
                        controller.selectedItem(e.getItem());
                    }
                }
            });
        add(paymentType);
        // The decorator makes the combo editable and completes typed text against the items, which
        // is why the key bindings below go on its editor component.
        AutoCompleteDecorator.decorate(paymentType);
        JComponent paymentTypeEditor = (JComponent) paymentType.getEditor().getEditorComponent();
        // Enter in the type editor closes the popup and moves on to the amount field, forming the
        // keyboard chain type, amount, add button.
        paymentTypeEditor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionCR");
        paymentTypeEditor.getActionMap().put("actionCR", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    paymentType.hidePopup();
                    amount.requestFocusInWindow();
                }
            });
        paymentTypeEditor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
        paymentTypeEditor.getActionMap().put("actionESC", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    controller.cancelInvoke();
                }
            });

        // amount to pay field
        add(amount);
        // Same select-all-on-focus behaviour as the discount field.
        amount.addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {
                    amount.selectAll();
                }

                public void focusLost(FocusEvent e) {
                }
            });
        amount.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionCR");
        // Enter in the amount field only moves focus to the add button; the payment is added by a
        // second Enter handled there.
        amount.getActionMap().put("actionCR", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    addPayment.requestFocusInWindow();
                }
            });
        amount.setHorizontalAlignment(JTextField.RIGHT);
        // Any change, including setAmount, triggers amountChanged; as with the discount, the
        // controller must not write this field from inside that callback.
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

        add(addPayment);
        // Mouse click path: adds the line and returns to the type combo whatever addPayment
        // returns, unlike the Enter binding below.
        addPayment.addActionListener(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    controller.addPayment();
                    paymentType.requestFocusInWindow();
                }
            });
        addPayment.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionCR");
        addPayment.getActionMap().put("actionCR", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    // A true result means a line was added and another may follow; false sends the
                    // cashier on to the dealer combo, if dealers are configured and not locked by
                    // setDealer, or else to the description.
                    if ( controller.addPayment() ) {
                        // payment added - continue with the next payment type
                        paymentType.requestFocusInWindow();
                    } else {
                        if ( ERPSingleton.getConfig().getStandardSetup().isCanSetDealerForParagon() && dealer.isEnabled() ) {
                            dealer.requestFocusInWindow();
                        } else {
                            description.requestFocusInWindow();
                        }
                    }
                }
            });

        // payment list
        add(removePayment);
        // The controller decides which row to remove, through getSelectdItemIndex and
        // removePayment(int).
        removePayment.addActionListener(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    controller.removePayment();
                    paymentType.requestFocusInWindow();
                }
            });

        // The table is built with placeholder data only to get JXTable's setup; setModel replaces
        // the model and recreates the columns, which is why the column widths and renderers are
        // set after it.
        payments = new JXTable( new Object[0][0], COLUMN_HEADER );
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

                // Row count comes straight from paymentsItem, so the table never holds its own
                // copy of the lines.
                public int getRowCount() {
                    return paymentsItem.size();
                }

                public boolean isCellEditable(int row, int column) {
                    return false;
                }

                // The row index here is a model index, so column 0 numbers lines in the order they
                // were added even when the view is sorted.
                public Object getValueAt(int row, int column) {
                    Payment payment = paymentsItem.get(row);
                    switch ( column ) {
                    case 0:
                        return Integer.valueOf( row + 1 );
                    case 1:
                        return payment.getPaymentType().getName();
                    case 2:
                        return payment.getPaymentType().getCurrency().getCurrencyCode();
                    case 3:
                        return payment.getAmount().toString(2);
                    // Inverted rates are shown as a reciprocal with four decimals, e.g. rate 25
                    // gives "1/25.0000"; direct rates use three decimals, e.g. "25.000".
                    case 4:
                        if ( payment.isInvert() ) {
                            return "1/"+payment.getExchangeRate().toString(4);
                        } else {
                            return payment.getExchangeRate().toString(3);
                        }
                    // Amount is first rounded by the payment type's smallest coin, then converted:
                    // with a rate of 25, an amount of 100 gives 2500.00 directly or 4.00 when
                    // inverted.
                    case 5:
                        if ( payment.isInvert() ) {
                            return payment.getAmount().roundByNumber(payment.getPaymentType().getSmallestCoin()).divide( payment.getExchangeRate() ).toString(2);
                        } else {
                            return payment.getAmount().roundByNumber(payment.getPaymentType().getSmallestCoin()).multiply( payment.getExchangeRate() ).toString(2);
                        }
                    default:
                        return super.getValueAt(row, column);
                    }
                }

                // Declaring column 0 as Integer makes the sorter order row numbers numerically,
                // e.g. 10 after 9 rather than after 1.
                public Class<?> getColumnClass(int columnIndex) {
                    switch ( columnIndex ) {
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
                    default:
                        return super.getColumnClass(columnIndex);
                    }
                }
            });
        payments.setAutoResizeMode(JXTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        payments.getColumnExt(0).setPreferredWidth(20);
        // Renderers
        TableCellRenderer rightRenderer = new DefaultTableCellRenderer() {
                // Right-aligns the numeric text columns 3 to 5, which are Strings and would
                // otherwise render left-aligned.
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    JLabel c = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    c.setHorizontalAlignment ( JLabel.RIGHT );
                    return c;
                }
            };
        payments.getColumnExt(3).setCellRenderer(rightRenderer);
        payments.getColumnExt(4).setCellRenderer(rightRenderer);
        payments.getColumnExt(5).setCellRenderer(rightRenderer);

        paymentsScroll.setViewportView(payments);
        add(paymentsScroll);

        // label of difference in payment - return
        add(returnLabel);

        // field for difference
        add(returnAmount);

        // field for difference in secondary currency
        add(returnAmountMena);

        // sufix of currency
        add(returnMena);

        // paragon description
        add(descriptionLabel);
        // An editable description combo lets the cashier type free text as well as pick a preset.
        description.setEditable( true );
        add(description);
        // Escape is bound on the editor as well as the window, so Escape cancels the dialog while
        // typing a description too.
        JComponent descriptionEditor = (JComponent) description.getEditor().getEditorComponent();
        descriptionEditor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionCR");
        descriptionEditor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
        descriptionEditor.getActionMap().put("actionESC", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    controller.cancelInvoke();
                }
            });
        AutoCompleteDecorator.decorate(description);

        // The dealer combo is only added and wired when dealers can be set for a paragon;
        // otherwise it is never added and the description's Enter submits directly.
        if ( ERPSingleton.getConfig().getStandardSetup().isCanSetDealerForParagon() ) {
            // paragon dealer
            add(dealerLabel);
            dealer.setEditable( false );
            add(dealer);
            dealer.setRenderer(new DefaultListCellRenderer(){
                    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                        // Non-Dealer items, such as the empty string added by clearDealers, render
                        // as a blank row.
                        if ( value instanceof Dealer ) {
                            Dealer dealer = (Dealer) value;
                            return super.getListCellRendererComponent(list, dealer.getDealerCode()+" - "+dealer.getDealerName(), index, isSelected, cellHasFocus);
                        } else {
                            return super.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus);
                        }
                    }
                });
            AutoCompleteDecorator.decorate(dealer);
            // Enter in the description is the last step of the keyboard chain and submits the
            // paragon.
            descriptionEditor.getActionMap().put("actionCR", new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        description.hidePopup();
                        controller.submitInvoke();
                    }
                });
            JComponent dealerEditor = (JComponent) dealer.getEditor().getEditorComponent();
            dealerEditor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionCR");
            // Enter on the dealer moves to the description rather than submitting, so both can be
            // filled in before printing.
            dealerEditor.getActionMap().put("actionCR", new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        dealer.hidePopup();
                        description.requestFocusInWindow();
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

        // fixed size
        setResizable(false);

        // initialize layout
        getContentPane().setLayout(null);

        // button OK
        getContentPane().add(buttonOk);
        // setAction copies the action's name, which is null here, into the button text, so the
        // text is saved before and restored after.
        String title = buttonOk.getText();
        buttonOk.setAction(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    controller.submitInvoke();
                }
            });
        buttonOk.setText(title);
        buttonOk.setMnemonic('T');

        // button Cancel
        getContentPane().add(buttonCancel);
        title = buttonCancel.getText();
        buttonCancel.setAction(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    controller.cancelInvoke();
                }
            });
        buttonCancel.setText(title);
        buttonCancel.setMnemonic('C');

        // action for Escape
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
        getRootPane().getActionMap().put("actionESC", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    controller.cancelInvoke();
                }
            });

        // action for Enter
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionCR");
        getRootPane().getActionMap().put("actionCR", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    // Enter moves from the discount to the type combo and from the dealer to the
                    // description; the add button branch is left empty so Enter there never
                    // submits from this binding; anywhere else Enter submits.
                    if ( discount.hasFocus() ) {
                        paymentType.requestFocusInWindow();
                    } else if ( addPayment.hasFocus() ) {
                        // nothing
                    } else if ( dealer.hasFocus() ) {
                        description.requestFocusInWindow();
                    } else {
                        controller.submitInvoke();
                    }
                }
            });

        init();
    }

    /**
     * Places components top to bottom; x accumulates the extra height of optional rows, 40 for the
     * discount rows and 20 for the dealer row. With both enabled, x is 60: the description sits at
     * y 305, the buttons at 335 and the dialog is 410 high; with neither, the dialog is 350 high.
     */
    private void init() {
        // set parameters for components
        int x = 0;
        if ( ERPSingleton.getConfig().getStandardSetup().isParagonDiscount() ) {
            // paragon discount
            discountLabel.setLocation(20, 20);
            discountLabel.setSize(150, 20);
            discount.setLocation(175, 20);
            discount.setSize(150, 20);
            // price after paragon discount
            priceAfterDiscountLabel.setLocation(20, 40);
            priceAfterDiscountLabel.setSize(150, 20);
            priceAfterDiscount.setLocation(175, 40);
            priceAfterDiscount.setSize(150, 20);
            x = 40;
        }

        // payment filed
        paymentType.setLocation(20, 20+x);
        paymentType.setSize(150, 20);

        // amount to pay field
        amount.setLocation(175, 20+x);
        amount.setSize(150, 20);

        addPayment.setLocation(325, 20+x);
        addPayment.setSize(100, 20);

        // payment list
        paymentsScroll.setLocation(20, 45+x);
        paymentsScroll.setSize(405, 100);

        removePayment.setLocation(20, 145+x);
        removePayment.setSize(100, 20);

        // label of difference in payment - return
        returnLabel.setLocation(20, 170+x);
        returnLabel.setSize(160, 40);
        returnLabel.setFont(returnLabel.getFont().deriveFont(30f));

        // field for difference
        returnAmount.setLocation(180, 170+x);
        returnAmount.setSize(245, 40);
        returnAmount.setFont(returnAmount.getFont().deriveFont(35f));

        // field for difference in secondary currency
        returnAmountMena.setLocation(180, 210+x);
        returnAmountMena.setSize(195, 20);
        // Both secondary-currency components start hidden and are only shown by
        // setSecondaryCurrency.
        returnAmountMena.setVisible(false);

        // sufix of currency
        returnMena.setLocation(380, 210+x);
        returnMena.setSize(45, 20);
        returnMena.setVisible(false);

        if ( ERPSingleton.getConfig().getStandardSetup().isCanSetDealerForParagon() ) {
            // paragon dealer
            dealerLabel.setLocation(20, 245+x);
            dealerLabel.setSize(100, 20);
            dealer.setLocation(125, 245+x);
            dealer.setSize(200, 20);
            x += 20;
        }

        // paragon description
        descriptionLabel.setLocation(20, 245+x);
        descriptionLabel.setSize(100, 20);
        description.setLocation(125, 245+x);
        description.setSize(200, 20);

        // Buttons
        buttonOk.setLocation(110, 275+x);
        buttonOk.setSize(new Dimension(100, 20));
        buttonCancel.setLocation(235, 275+x);
        buttonCancel.setSize(new Dimension(100, 20));

        // set size of dialog
        setSize(new Dimension(445, 350+x));

        // A stored position is used only when it holds exactly two numbers, x and y; anything
        // else, including the empty default, centers the window.
        int[] position = ERPSingleton.getSetup().getIntArrayProperty("complex_payment.position", new int[0]);
        if ( position.length == 2 ) {
            setLocation(position[0], position[1]);
        } else {
            WindowUtils.centerWindow(this);
        }
        // Attached after the initial placement, so later moves save the position as "x,y" text in
        // the setup properties.
        addComponentListener(new ComponentAdapter() {
                public void componentMoved(ComponentEvent e) {
                    Point p = e.getComponent().getLocation();
                    ERPSingleton.getSetup().setProperty("complex_payment.position", p.x+","+p.y);
                }
            });
    }

    /**
     * Settink amount for additional payment
     */
    public void setAmount(String value) {
        amount.setText( value );
    }

    /**
     * Getting amount for adiitional payment
     */
    public String getAmount() {
        return amount.getText();
    }

    /**
     * settin possible payment types
     */
    public void setPaymentTypes(List<PaymentType> types) {
        // Adding the first item to the emptied combo selects it, which fires the item listener and
        // so calls controller.selectedItem.
        paymentType.removeAllItems();
        for( int i=0; i<types.size(); i++ ) {
            paymentType.addItem(types.get(i));
        }
    }

    /**
     * Setting currently selected payment type
     */
    public void setPaymentType(PaymentType paymentType) {
        this.paymentType.setSelectedItem( paymentType );
    }

    /**
     * sotting current addition
     */
    public void setAdditional(String string, String secondary) {
        // Red marks an amount still to be paid; the secondary text is updated even when its label
        // is hidden.
        returnLabel.setVisible(true);
        returnLabel.setText(localization.Localization.getString("dialog.cash_payment.addition"));
        returnLabel.setForeground( Color.RED );
        returnAmount.setText(string);
        returnAmount.setForeground( Color.RED );
        returnAmountMena.setText(secondary);
        returnAmountMena.setForeground( Color.RED );
        returnMena.setForeground( Color.RED );
    }

    /**
     * sotting uthe overpayment
     */
    public void setOverpayment(String string, String secondary) {
        // Blue marks money paid beyond the total, i.e. change to return.
        returnLabel.setVisible(true);
        returnLabel.setText(localization.Localization.getString("dialog.cash_payment.overpay"));
        returnLabel.setForeground( Color.BLUE );
        returnAmount.setText(string);
        returnAmount.setForeground( Color.BLUE );
        returnAmountMena.setText(secondary);
        returnAmountMena.setForeground( Color.BLUE );
        returnMena.setForeground( Color.BLUE );
    }

    /**
     * Hides the label and shows zeros in green once the payments exactly match the total.
     */
    public void setNothingToPay() {
        returnLabel.setVisible(false);
        returnAmount.setText( "0.00" );
        returnAmount.setForeground( Color.GREEN );
        returnAmountMena.setText("0.00");
        returnAmountMena.setForeground( Color.GREEN );
        returnMena.setForeground( Color.GREEN );
    }

    /**
     * Setting the error state
     */
    public void error(boolean error) {
        if ( error ) {
            amount.setForeground( Color.RED );
        } else {
            amount.setForeground( Color.BLACK );
        }
    }

    public void selectAmount() {
        amount.selectAll();
    }

    /**
     * Appends to the backing list, then tells the table that a single row was inserted at the new
     * last index.
     */
    public void addPayment(Payment payment) {
        paymentsItem.add(payment);
        ((AbstractTableModel) payments.getModel()).fireTableRowsInserted(paymentsItem.size()-1, paymentsItem.size()-1);
    }

    /**
     * Index is a model index, as returned by getSelectdItemIndex, not a view row.
     */
    public void removePayment(int index) {
        paymentsItem.remove(index);
        ((AbstractTableModel) payments.getModel()).fireTableRowsDeleted(index, index);
    }

    /**
     * Returning index of selected item in payment list. If nothing is selected return -1
     */
    public int getSelectdItemIndex() {
        // Because the table is sortable, the view row is converted to the model index; for
        // example, with three rows sorted in reverse, view row 0 gives 2. No selection returns -1
        // unchanged.
        int row = payments.getSelectedRow();
        return row < 0 ? row : payments.convertRowIndexToModel(row);
    }

    public void clearParagonDescriptions() {
        description.removeAllItems();
        // Each stored keystroke's action name is read from the input map before the binding is
        // removed, then that action is dropped from the action map.
        for ( int i=0; i<descriptionKey.size(); i++ ) {
            Object action = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(descriptionKey.get(i));
            getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(descriptionKey.get(i));
            getRootPane().getActionMap().remove(action);
        }
        descriptionKey.clear();
        // The empty first item gives resetParagonDescription something to select and lets the
        // description stay blank.
        description.addItem("");
    }

    /**
     * Adds the description to the combo and, when its keyboard text is F1 to F12 in any case,
     * binds that key window-wide to select it. getKeyboard must not be null, since it is compared
     * directly; any other text leaves the description without a shortcut.
     */
    public void addParagonDescription(ParagonDescription paragonDescription) {
        description.addItem(paragonDescription.getDescription());
        String key = paragonDescription.getKeyboard();
        final String desc = paragonDescription.getDescription();
        KeyStroke keyStroke = null;
        if ( key.equalsIgnoreCase("F1") ) {
            keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
        } else if ( key.equalsIgnoreCase("F2") ) {
            keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);
        } else if ( key.equalsIgnoreCase("F3") ) {
            keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0);
        } else if ( key.equalsIgnoreCase("F4") ) {
            keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0);
        } else if ( key.equalsIgnoreCase("F5") ) {
            keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);
        } else if ( key.equalsIgnoreCase("F6") ) {
            keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0);
        } else if ( key.equalsIgnoreCase("F7") ) {
            keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0);
        } else if ( key.equalsIgnoreCase("F8") ) {
            keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0);
        } else if ( key.equalsIgnoreCase("F9") ) {
            keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0);
        } else if ( key.equalsIgnoreCase("F10") ) {
            keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0);
        } else if ( key.equalsIgnoreCase("F11") ) {
            keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0);
        } else if ( key.equalsIgnoreCase("F12") ) {
            keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0);
        }
        if ( keyStroke != null ) {
            // The action name embeds the key text as given, so a later description using the same
            // key replaces the earlier binding and that key then selects the later description.
            getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, "description"+key);
            getRootPane().getActionMap().put("description"+key, new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        description.setSelectedItem(desc);
                    }
                });
            descriptionKey.add(keyStroke);
        }
    }

    /**
     * Returns the selected item, which for this editable combo can be free text, and "" when the
     * blank entry is chosen.
     */
    public String getDescription() {
        return (String) description.getSelectedItem();
    }

    public void resetParagonDescription() {
        description.setSelectedItem( "" );
    }

    public void clearDealers() {
        dealer.removeAllItems();
        // The blank first entry stands for no dealer; getDealer turns it into null.
        dealer.addItem("");
    }

    public void addDealer(Dealer dealer) {
        this.dealer.addItem( dealer );
    }

    /**
     * Clears the choice and unlocks the combo so the cashier can pick a dealer.
     */
    public void resetDealer() {
        dealer.setSelectedItem("");
        dealer.setEnabled(true);
    }

    /**
     * Selects the dealer and disables the combo, which also makes the add button's Enter path skip
     * the dealer.
     */
    public void setDealer(Dealer dealer) {
        this.dealer.setSelectedItem( dealer );
        this.dealer.setEnabled(false);
    }

    /**
     * Preselects a dealer but leaves the combo enabled so the cashier can still change it.
     */
    public void setPotentialDealer(Dealer dealer) {
        this.dealer.setSelectedItem( dealer );
    }

    public Dealer getDealer() {
        Object dealer = this.dealer.getSelectedItem();
        // Any non-Dealer selection, such as the blank entry or no selection, yields null.
        if ( dealer instanceof Dealer ) {
            return (Dealer) dealer;
        } else {
            return null;
        }
    }

    public void clearPayments() {
        // Empties the backing list and fires a full data change, since many rows may vanish at
        // once.
        paymentsItem.clear();
        ((AbstractTableModel) payments.getModel()).fireTableDataChanged();
    }

    public void setSecondaryCurrency(Currency euro) {
        // A null currency hides the secondary amount; otherwise the amount and its currency code
        // are shown.
        if ( euro == null ) {
            returnAmountMena.setVisible(false);
            returnMena.setVisible(false);
        } else {
            returnAmountMena.setVisible(true);
            returnMena.setText(euro.getCurrencyCode());
            returnMena.setVisible(true);
        }
    }

    public String getDiscount() {
        return discount.getText();
    }

    public void setDiscount(String value) {
        discount.setText( value );
    }

    public void setPriceAfterDiscount(String value) {
        priceAfterDiscount.setText( value );
    }

    public void errorDiscount(boolean error) {
        // Red text flags a discount the controller rejected; black restores the normal look.
        if ( error ) {
            discount.setForeground( Color.RED );
        } else {
            discount.setForeground( Color.BLACK );
        }
    }
}
