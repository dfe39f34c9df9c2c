/*
 * Modal Swing dialog for settling a receipt: it shows the total, a discount percentage, the price
 * after discount, a variable number of payment rows (a payment type combo plus an amount field),
 * and the cash to return. The dialog holds no payment logic. It pushes values in and out through
 * integer field IDs in getField, setField and setFocus, and reports edits to ERPPlatbaController
 * via valueChanged when a field loses focus or Enter is pressed. setPayments must run before
 * setPaymentTypes, because it rebuilds the row components that setPaymentTypes fills. A custom
 * focus policy keeps keyboard travel inside the editable controls.
 */
package view;

import helper.PaymentType;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import localization.Localization;

import sk.tallemex.utils.WindowUtils;

import ui.controller.ERPPlatbaController;

public class ERPPlatba extends javax.swing.JDialog {

    /**
     * Field IDs used as switch keys in getField, setField and setFocus and passed back to the
     * controller in valueChanged, so callers and the dialog must agree on these values.
     */
    public static final int PAYMENT_TOTAL_CURRENCY = 1;
    public static final int PAYMENT_DISCOUNT = 3;
    public static final int PAYMENT_TOTAL_AFTER_DISCOUNT = 4;
    public static final int PAYMENT_PRICE = 5;
    public static final int PAYMENT_TYPE = 6;
    public static final int PAYMENT_CURRENCY = 7;
    public static final int PAYMENT_SKK_TOTAL = 8;
    public static final int PAYMENT_SKK_CURRENCY = 9;
    public static final int PAYMENT_RETURN = 10;
    public static final int PAYMENT_RETURN_CURRENCY = 11;
    public static final int PAYMENT_BUTTON_OK = 12;
    public static final int SECONDARY_CURRENCY_PAYMENT_TOTAL = 13;
    public static final int SECONDARY_CURRENCY_PAYMENT_TOTAL_AFTER_DISCOUNT = 14;

    /**
     * Receives every user action: value changes, OK (submitInvoke) and Cancel or Escape
     * (cancelInvoke).
     */
    private ERPPlatbaController controller;
    private JButton buttonOk = new JButton( Localization.messages.getString("dialog.payment.print_paragon_command") );
    private JButton buttonCancel = new JButton( Localization.messages.getString("general.cancel"));
    private JLabel SkkTitle = new JLabel( Localization.messages.getString("dialog.payment.total_paragon_price")+": ",SwingConstants.RIGHT );
    private JLabel Skk = new JLabel();
    /**
     * Read-only display of the total; only setField(PAYMENT_SKK_TOTAL) changes it.
     */
    private JTextField priceAtSkk = new JTextField();
    private JLabel priceAtEur = new JLabel();
    private JLabel percentDiscountTitle = new JLabel( Localization.messages.getString("dialog.payment.paragon_discount")+": ",SwingConstants.RIGHT );
    private JTextField percentDiscount = new JTextField();
    private JLabel percentDiscountSufixTitle = new JLabel(" % ",SwingConstants.LEFT);
    private JLabel priceAfterDiscountTitle = new JLabel( Localization.messages.getString("dialog.payment.paragon_price_after_discount")+": ",SwingConstants.RIGHT );
    private JTextField priceAfterDiscount = new JTextField();
    private JLabel priceAfterDiscountAtEur = new JLabel();
    /**
     * Parallel arrays indexed by payment row; index i of each belongs to the same row, and all
     * three are replaced together by setPayments.
     */
    private JLabel[] paymentTitle;
    private JComboBox[] paymentType;
    private JTextField[] payment;
    private JLabel returnTitle = new JLabel( Localization.messages.getString("dialog.payment.return_cash")+": ",SwingConstants.RIGHT );
    private JTextField returnPayment = new JTextField();
    private JLabel returnCurrency = new JLabel();
    /**
     * Null layout: every component's bounds come from init, so components added without a position
     * there stay invisible.
     */
    private JPanel panel = new JPanel(null);

    public ERPPlatba(ERPPlatbaController c, JFrame parent)
    {
        // The dialog is modal, so showing it blocks the caller until it is hidden.
        super(parent, Localization.messages.getString("dialog.payment.title"), true);
        controller = c;
        setResizable(false);
        getContentPane().setLayout(null);
        // Tab order is a loop: percentDiscount, paymentType[0], payment[0], paymentType[1],
        // payment[1], and so on, then OK, Cancel, back to percentDiscount. With two rows, Tab from
        // payment[1] goes to OK. The read-only price fields never receive focus this way.
        setFocusTraversalPolicy(new FocusTraversalPolicy()
        {
            public Component getComponentAfter(Container aContainer, Component aComponent)
            {
                for (int i = 0; i < payment.length; i++)
                {
                    if (aComponent.equals(paymentType[i]))
                    {
                        return payment[i];
                    }
                    else if (aComponent.equals(payment[i]))
                    {
                        if (i == payment.length-1)
                            return buttonOk;
                        else
                            return paymentType[i+1];
                    }
                }
                if (aComponent.equals(percentDiscount))
                {
                    return paymentType[0];
                }
                if (aComponent.equals(buttonOk))
                {
                    return buttonCancel;
                }
                if (aComponent.equals(buttonCancel))
                {
                    return percentDiscount;
                }
                // Any component not listed falls back to the discount field, so focus cannot
                // escape to a read-only field.
                return percentDiscount;
            }


            // Mirror of getComponentAfter. With two rows, Shift+Tab from paymentType[1] returns to
            // payment[0], and from paymentType[0] returns to percentDiscount.
            public Component getComponentBefore(Container aContainer, Component aComponent)
            {
                for (int i = 0; i < payment.length; i++)
                {
                    if (aComponent.equals(paymentType[i]))
                    {
                        if (i == 0)
                            return percentDiscount;
                        else
                            return payment[i-1];
                    }
                    else if (aComponent.equals(payment[i]))
                    {
                        return paymentType[i];
                    }
                }
                if (aComponent.equals(buttonOk))
                {
                    return payment[payment.length-1];
                }
                if (aComponent.equals(buttonCancel))
                {
                    return buttonOk;
                }
                if (aComponent.equals(percentDiscount))
                {
                    return buttonCancel;
                }
                return percentDiscount;
            }


            public Component getFirstComponent(Container aContainer)
            {
                return percentDiscount;
            }


            public Component getLastComponent(Container aContainer)
            {
                return buttonCancel;
            }


            public Component getDefaultComponent(Container aContainer)
            {
                return percentDiscount;
            }
        }
        );
        // Escape is bound at window level, so it cancels from any focused control, the same way
        // the Cancel button does.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0), "actionESC");
        getRootPane().getActionMap().put("actionESC", new AbstractAction(){
                public void actionPerformed(ActionEvent e) {
                    controller.cancelInvoke();
                }
            });
        getContentPane().add(panel);
        panel.add(SkkTitle);
        SkkTitle.setLabelFor(priceAtSkk);
        panel.add(priceAtSkk);
        priceAtSkk.setEditable(false);
        priceAtSkk.setHorizontalAlignment(JTextField.RIGHT);
        panel.add(Skk);
        panel.add(priceAtEur);
        panel.add(percentDiscountTitle);
        percentDiscountTitle.setLabelFor(percentDiscount);
        percentDiscountTitle.setDisplayedMnemonic('Z');
        panel.add(percentDiscount);
        percentDiscount.setHorizontalAlignment(JTextField.RIGHT);
        // Enter acts like Tab here; transferFocus follows the policy above, so it jumps to the
        // first payment type.
        percentDiscount.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0), "actionCR");
        percentDiscount.getActionMap().put("actionCR", new AbstractAction(){
                public void actionPerformed(ActionEvent e) {
                    percentDiscount.transferFocus();
                }
            });
        // The controller is told about the discount only when focus leaves the field, whether by
        // Tab, Enter or mouse. Recalculation happens on leaving the field, not on each keystroke.
        percentDiscount.addFocusListener(new FocusAdapter(){
                public void focusLost(FocusEvent e)
                {
                    controller.valueChanged(ERPPlatba.PAYMENT_DISCOUNT);
                    super.focusLost(e);
                }

                public void focusGained(FocusEvent e)
                {
                    // Selecting all means typing replaces the old discount instead of appending to
                    // it.
                    percentDiscount.selectAll();
                    super.focusGained(e);
                }
            });
        panel.add(percentDiscountSufixTitle);
        panel.add(priceAfterDiscountTitle);
        priceAfterDiscountTitle.setLabelFor(priceAfterDiscount);
        priceAfterDiscount.setHorizontalAlignment(JTextField.RIGHT);
        priceAfterDiscount.setEditable(false);
        panel.add(priceAfterDiscount);
        panel.add(priceAfterDiscountAtEur);
        panel.add(returnTitle);
        returnTitle.setLabelFor(returnPayment);
        panel.add(returnPayment);
        returnPayment.setEditable(false);
        returnPayment.setHorizontalAlignment(JTextField.RIGHT);
        panel.add(returnCurrency);
        getContentPane().add(buttonOk);
        // setAction copies the action's name into the button text; this action has no name, so the
        // localized caption is saved here and restored after the call.
        String title = buttonOk.getText();
        buttonOk.setAction(new AbstractAction(){
                public void actionPerformed(ActionEvent e) {
                    controller.submitInvoke();
                }
            });
        buttonOk.setText(title);
        buttonOk.setMnemonic('T');
        getContentPane().add(buttonCancel);
        title = buttonCancel.getText();
        buttonCancel.setAction(new AbstractAction(){
                public void actionPerformed(ActionEvent e) {
                    controller.cancelInvoke();
                }
            });
        buttonCancel.setText(title);
        buttonCancel.setMnemonic('C');
        setPayments(0);
    }

    /**
     * Places every component at fixed pixel positions. Payment rows start at y=85 and step by 25.
     * With 3 rows, posy ends at 160, so the return row is at y=160, the panel is 180 high, and the
     * buttons sit at y=195. The dialog itself is always 430x265 whatever the row count.
     */
    private void init()
    {
        setSize(new Dimension(430,265));
        WindowUtils.centerWindow(this);
        SkkTitle.setLocation(5,5);
        SkkTitle.setSize(new Dimension(150,20));
        priceAtSkk.setLocation(155,5);
        priceAtSkk.setSize(new Dimension(80,20));
        Skk.setLocation(240,5);
        Skk.setSize(new Dimension(20,20));
        priceAtEur.setLocation(260,5);
        priceAtEur.setSize(130,20);
        percentDiscountTitle.setLocation(5,30);
        percentDiscountTitle.setSize(new Dimension(150,20));
        percentDiscount.setLocation(155,30);
        percentDiscount.setSize(new Dimension(80,20));
        percentDiscountSufixTitle.setLocation(240,30);
        percentDiscountSufixTitle.setSize(new Dimension(100,20));
        priceAfterDiscountTitle.setLocation(5,55);
        priceAfterDiscountTitle.setSize(new Dimension(150,20));
        priceAfterDiscount.setLocation(155,55);
        priceAfterDiscount.setSize(new Dimension(80,20));
        priceAfterDiscountAtEur.setLocation(260,55);
        priceAfterDiscountAtEur.setSize(130,20);
        int posy = 85;
        for (int i=0; i<payment.length; i++)
        {
            payment[i].setLocation(155,posy);
            payment[i].setSize(new Dimension(80,20));
            paymentType[i].setLocation(5,posy);
            paymentType[i].setSize(new Dimension(145,20));
            posy+=25;
        }
        returnTitle.setLocation(5,posy);
        returnTitle.setSize(new Dimension(150,20));
        returnPayment.setLocation(155,posy);
        returnPayment.setSize(new Dimension(80,20));
        returnCurrency.setLocation(240,posy);
        returnCurrency.setSize(new Dimension(170,20));
        // The panel is offset by (50,5) within the content pane, while the buttons are positioned
        // directly in the content pane's coordinates, not the panel's.
        panel.setLocation(50,5);
        panel.setSize(350,posy+20);
        buttonOk.setLocation(85,posy+35);
        buttonOk.setSize(new Dimension(100,20));
        buttonCancel.setLocation(205,posy+35);
        buttonCancel.setSize(new Dimension(100,20));
    }

    /**
     * Shortcut that uses row 0 for the row-based IDs.
     */
    public Object getField(int fieldID)
    {
        return getField(fieldID,0);
    }

    /**
     * additionalInfo is the payment row index and is read only for PAYMENT_PRICE, PAYMENT_TYPE and
     * PAYMENT_CURRENCY. Any other ID, including PAYMENT_BUTTON_OK, yields an empty string.
     * PAYMENT_TYPE returns the selected combo item itself, while PAYMENT_CURRENCY returns that
     * item's toString().
     */
    public Object getField(int fieldID, int additionalInfo)
    {
        switch (fieldID)
        {
            case PAYMENT_DISCOUNT :
                return percentDiscount.getText();
            case PAYMENT_TOTAL_AFTER_DISCOUNT :
                return priceAfterDiscount.getText();
            case PAYMENT_PRICE :
                return payment[additionalInfo].getText();
            case PAYMENT_TYPE :
                return paymentType[additionalInfo].getSelectedItem();
            case PAYMENT_CURRENCY :
                return paymentType[additionalInfo].getSelectedItem().toString();
            case PAYMENT_SKK_TOTAL :
                return priceAtSkk.getText();
            case PAYMENT_SKK_CURRENCY :
                return Skk.getText();
            case PAYMENT_RETURN :
                return returnPayment.getText();
            case PAYMENT_RETURN_CURRENCY :
                return returnCurrency.getText();
        }
        return "";
    }

    /**
     * Shortcut that uses row 0 for the row-based IDs.
     */
    public void setField(int fieldID, Object value)
    {
        setField(fieldID,value,0);
    }

    /**
     * Numeric fields expect an sk.tallemex.math.Number and show it rounded to 2 places. Label fields
     * take any object's toString(). IDs not listed here are ignored.
     */
    public void setField(int fieldID, Object value, int additionalInfo)
    {
        switch (fieldID)
        {
            case PAYMENT_DISCOUNT :
                percentDiscount.setText(((sk.tallemex.math.Number)value).round(2).toString());
                break;
            case PAYMENT_TOTAL_AFTER_DISCOUNT :
                priceAfterDiscount.setText(((sk.tallemex.math.Number)value).round(2).toString());
                break;
            case PAYMENT_PRICE :
                payment[additionalInfo].setText(((sk.tallemex.math.Number)value).round(2).toString());
                break;
            case PAYMENT_CURRENCY :
                // Selects an entry in the row's combo; value is expected to be one of the
                // PaymentType items loaded by setPaymentTypes.
                paymentType[additionalInfo].setSelectedItem(value);
                break;
            case PAYMENT_SKK_TOTAL :
                priceAtSkk.setText(((sk.tallemex.math.Number)value).round(2).toString());
                break;
            case PAYMENT_SKK_CURRENCY :
                Skk.setText(value.toString());
                break;
            case PAYMENT_RETURN :
                returnPayment.setText(((sk.tallemex.math.Number)value).round(2).toString());
                break;
            case PAYMENT_RETURN_CURRENCY :
                returnCurrency.setText(value.toString());
                break;
            // The secondary-currency labels take text as given with no rounding, so callers must
            // format these values themselves.
            case SECONDARY_CURRENCY_PAYMENT_TOTAL :
                priceAtEur.setText(value.toString());
                break;
            case SECONDARY_CURRENCY_PAYMENT_TOTAL_AFTER_DISCOUNT :
                priceAfterDiscountAtEur.setText(value.toString());
                break;
        }
    }

    /**
     * Shortcut that uses row 0 for the row-based IDs.
     */
    public void setFocus(int fieldId)
    {
        setFocus(fieldId,0);
    }

    /**
     * Uses requestFocusInWindow, so focus moves only while the dialog's window is focused.
     * PAYMENT_TYPE and PAYMENT_CURRENCY both target the row's combo. IDs not listed leave focus
     * unchanged.
     */
    public void setFocus(int fieldId, int additionalInfo)
    {
        switch (fieldId)
        {
            case PAYMENT_DISCOUNT :
                percentDiscount.requestFocusInWindow();
                break;
            case PAYMENT_TOTAL_AFTER_DISCOUNT :
                priceAfterDiscount.requestFocusInWindow();
                break;
            case PAYMENT_PRICE :
                payment[additionalInfo].requestFocusInWindow();
                break;
            case PAYMENT_TYPE :
                paymentType[additionalInfo].requestFocusInWindow();
                break;
            case PAYMENT_CURRENCY :
                paymentType[additionalInfo].requestFocusInWindow();
                break;
            case PAYMENT_BUTTON_OK :
                buttonOk.requestFocusInWindow();
                break;
        }
    }

    /**
     * Every row gets the same list, in list order. Each call first clears the old entries, so
     * repeated calls do not accumulate duplicates. Rows created by a later setPayments start with
     * empty models and need this called again.
     */
    public void setPaymentTypes(java.util.List<PaymentType> paymentTypes)
    {
        for (int i = 0; i < payment.length; i++)
        {
            DefaultComboBoxModel modelPayment = (DefaultComboBoxModel)paymentType[i].getModel();
            modelPayment.removeAllElements();
            for (int j = 0; j < paymentTypes.size() ; j++)
            {
                modelPayment.addElement(paymentTypes.get(j));
            }
        }
    }

    /**
     * Replaces all three row arrays with new components for the given count, wires their listeners
     * and re-runs init so positions and the return row follow the new row count. The constructor
     * calls it with 0, so the arrays are never null. An empty list gives no payment rows.
     */
    public void setPayments(int payments)
    {
        paymentTitle = new JLabel[payments];
        paymentType = new JComboBox[payments];
        payment = new JTextField[payments];
        for (int j=0; j<payments; j++)
        {
            // A final copy of the loop index lets each anonymous listener capture its own row
            // number.
            final int i=j;
            paymentTitle[i] = new JLabel(Localization.messages.getString("dialog.payment.customer_paid")+": ",SwingConstants.RIGHT);
            paymentType[i] = new JComboBox(new DefaultComboBoxModel());
            payment[i] = new JTextField();
            paymentTitle[i].setLabelFor(payment[i]);
            // The mnemonic is the first digit of the 1-based row number, so row 0 gets '1' and
            // row 11 gets '1' as well.
            paymentTitle[i].setDisplayedMnemonic((""+(i+1)).charAt(0));
            panel.add(paymentType[i]);
            // Reports a possible change of payment type for this row whenever its combo loses
            // focus.
            paymentType[i].addFocusListener(new FocusAdapter(){
                    public void focusLost(FocusEvent e)
                    {
                        controller.valueChanged(ERPPlatba.PAYMENT_TYPE,i);
                        super.focusLost(e);
                    }
                });
            // Enter on a combo notifies the controller for this row and then moves focus by the
            // policy, which leads to the row's amount field.
            paymentType[i].getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0), "actionCR");
            paymentType[i].getActionMap().put("actionCR", new AbstractAction(){
                    public void actionPerformed(ActionEvent e) {
                        controller.valueChanged(ERPPlatba.PAYMENT_TYPE,i);
                        paymentType[i].transferFocus();
                    }
                });
            // Each entry is drawn as "name (currency code)"; a type named Cash in EUR would show
            // "Cash (EUR)". The casts require every item in the model to be a PaymentType.
            paymentType[i].setRenderer(new DefaultListCellRenderer(){
                    public Component getListCellRendererComponent(JList list,Object value, int index, boolean isSelected, boolean cellHasFocus)
                    {
                        // This local string shadows the payment field only inside this method.
                        String payment = (((PaymentType)value).getName()+" ("+((PaymentType)value).getCurrency().getCurrencyCode()+")");
                        return super.getListCellRendererComponent(list,payment,index,isSelected,cellHasFocus);
                    }
                }
            );
            panel.add(payment[i]);
            payment[i].setHorizontalAlignment(JTextField.RIGHT);
            payment[i].getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0), "actionCR");
            // Enter in an amount field moves on like Tab: to the next row's combo, or to OK after
            // the last row.
            payment[i].getActionMap().put("actionCR", new AbstractAction(){
                    public void actionPerformed(ActionEvent e) {
                        payment[i].transferFocus();
                    }
                });
            // Amounts are reported to the controller on focus loss, tagged with PAYMENT_PRICE and
            // the row index.
            payment[i].addFocusListener(new FocusAdapter(){
                    public void focusLost(FocusEvent e)
                    {
                        controller.valueChanged(ERPPlatba.PAYMENT_PRICE,i);
                        super.focusLost(e);
                    }

                    public void focusGained(FocusEvent e)
                    {
                        // Selecting all means a newly typed amount replaces the old one.
                        payment[i].selectAll();
                        super.focusGained(e);
                    }
                });
        }
        // Layout must be recomputed here because the vertical position of the return row and the
        // buttons depends on the new row count.
        init();
    }

}
