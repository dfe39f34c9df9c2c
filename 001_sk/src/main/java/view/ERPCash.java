/*
 * Shows a modal dialog with the current cash balance in large type, a payment-type combo box, and
 * an amount field with income and outcome buttons. Income or outcome parses the amount into a
 * Number and passes it, together with the selected PaymentType, to ERPCashController. The dialog
 * closes only when that call returns normally; otherwise the controller reports the error and the
 * amount text is selected for re-entry. The controller fills the combo through setPayments and the
 * balance through setField, and is told of each selection change. Escape closes the dialog without
 * telling the controller.
 */
package view;

import helper.PaymentType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import localization.Localization;

import sk.tallemex.math.Number;
import sk.tallemex.utils.WindowUtils;

import ui.controller.ERPCashController;

/**
 * Implements ItemListener so that changes in the payment combo box reach the controller.
 */
public class ERPCash extends JDialog  implements ItemListener {
    
    
    /**
     * Field IDs for getField and setField: 1 is the large balance label and 2 is the amount entry
     * field.
     */
    public static final int CASH_AMOUNT = 1;
    public static final int CASH_ADDED_REMOVED = 2;
    
    private ERPCashController controller;

    private JPanel cashPane = new JPanel(null);
        /**
         * This text stays visible until the controller sets CASH_AMOUNT.
         */
        private JLabel cashText = new JLabel("1234,50", SwingConstants.RIGHT);
    
    private JLabel amountTitle = new JLabel(Localization.getString("dialog.cash_ballance.income_outcome") + ": ", SwingConstants.RIGHT);
        private JTextField amount = new JTextField();
    private JButton addCash = new JButton(Localization.getString("dialog.cash_ballance.income"));
    private JButton removeCash = new JButton(Localization.getString("dialog.cash_ballance.outcome"));
    
    private JLabel currencyTitle = new JLabel(Localization.getString("dialog.cash_ballance.payment_type") + ": ", SwingConstants.RIGHT);
        /**
         * Holds PaymentType objects; setPayments replaces this model with a new one.
         */
        private JComboBox payment = new JComboBox(new DefaultComboBoxModel());
        
    
    public ERPCash(ERPCashController erpCashController, JFrame frame) {
        super(frame, Localization.getString("dialog.cash_ballance.title"), true);

        controller = erpCashController;

        this.setResizable(false);
        
        // Null layout; init gives each component its location and size after all of them are
        // added.
        this.getContentPane().setLayout(null);

        // Cash Text
        
        cashPane.setBorder(BorderFactory.createLineBorder(Color.black));
        this.getContentPane().add(cashPane);
        cashPane.add(cashText);

        // Currency
        
        this.getContentPane().add(currencyTitle);
        currencyTitle.setLabelFor(payment);
        currencyTitle.setDisplayedMnemonic('m');
        
        this.getContentPane().add(payment);
        
        // Renders each PaymentType as name and currency code, for example a type named Cash in EUR
        // shows as "Cash - EUR". Any exception, such as a null value or a value that is not a
        // PaymentType, renders an empty row instead.
        payment.setRenderer(new DefaultListCellRenderer() {

            public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
                
                try {
                    
                    PaymentType payment = (PaymentType) value;
                    
                    return super.getListCellRendererComponent(list, payment.getName() + " - " + payment.getCurrency().getCurrencyCode(), index, isSelected, cellHasFocus);
                }
                catch (Exception e) {
                    
                    return super.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus);
                }
            }
        });
        
        payment.addItemListener(this);
        
        // Amount
        
        this.getContentPane().add(amountTitle);
        amountTitle.setLabelFor(amount);
        amountTitle.setDisplayedMnemonic('d');

        this.getContentPane().add(amount);
        amount.setHorizontalAlignment(SwingConstants.RIGHT);
        
        // addCash
        
        this.getContentPane().add(addCash);

        // setAction replaces the button text and mnemonic with those of the action, which sets
        // neither, so the localized text is saved here and then restored together with the
        // mnemonic.
        String title = addCash.getText();
        
        addCash.setAction(new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                
                addCash();
            }
        });
        
        addCash.setText(title);
        addCash.setMnemonic('p');

        // removeCash
        
        this.getContentPane().add(removeCash);

        title = removeCash.getText();

        removeCash.setAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {

                removeCash();
            }
        });
        
        removeCash.setText(title);
        removeCash.setMnemonic('v');
        
        // keyboard listeners
        
        
        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
        
        // Escape only disposes the dialog, so the controller sees no add or remove.
        this.getRootPane().getActionMap().put("actionESC", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {

                closeDialog();
            }
        });

        
        init();
    }

    private void init() {

        this.setSize(new Dimension(265, 165));

        WindowUtils.centerWindow(this);
        
        
        // Derives a 40 point version of the label's current font for the balance display.
        Font font = cashText.getFont().deriveFont(40f);
        
        cashPane.setLocation(5, 5);
        cashPane.setSize(new Dimension(250, 50));
        
        cashText.setLocation(5, 5);
        cashText.setSize(new Dimension(240, 40));
        cashText.setFont(font);
        
        currencyTitle.setLocation(5, 60);
        currencyTitle.setSize(new Dimension(80, 20));

        payment.setLocation(85, 60);
        payment.setSize(new Dimension(170, 20));
        
        amountTitle.setLocation(5, 85);
        amountTitle.setSize(new Dimension(80, 20));

        amount.setLocation(85, 85);
        amount.setSize(new Dimension(170, 20));

        addCash.setLocation(5, 110);
        addCash.setSize(new Dimension(125, 20));

        removeCash.setLocation(130, 110);
        removeCash.setSize(new Dimension(125, 20));
    }

    private void closeDialog() {
        
        dispose();
    }

    /**
     * A NumberFormatException from parsing the text gives the localized bad-format message. Any
     * other exception, including one thrown by controller.addedCash, shows its own message. In
     * both cases the dialog stays open.
     */
    private void addCash() {
        
        Number amountD;

        try {
            
            amountD = new Number(amount.getText());

            controller.addedCash((PaymentType) payment.getSelectedItem(), amountD);
            
            closeDialog();

        }
        catch (NumberFormatException ex) {

            controller.error(Localization.getString("errorMessage.bad_format"));
            selectAllCashAmount();

        }
        catch (Exception e) {
            
            controller.error(e.getMessage());
            selectAllCashAmount();
        }
    }

    /**
     * Works the same way as addCash but reports through controller.removedCash.
     */
    private void removeCash() {

        Number amountD;

        try {
            
            amountD = new Number(amount.getText());

            controller.removedCash((PaymentType) payment.getSelectedItem(), amountD);

            closeDialog();
        }
        catch (NumberFormatException ex) {

            controller.error(Localization.getString("errorMessage.bad_format"));
            selectAllCashAmount();

        }
        catch (Exception e) {
            
            controller.error(e.getMessage());
            selectAllCashAmount();
        }
    }

    /**
     * After this, the next typed text replaces the rejected amount.
     */
    private void selectAllCashAmount() {
        
        amount.selectAll();
        amount.requestFocusInWindow();
    }

    /**
     * Builds a new model on each call; payments must not be null. When selected is null,
     * DefaultComboBoxModel selects the first element added, so the first payment type is shown.
     */
    public void setPayments(List<PaymentType> payments, PaymentType selected) {
        
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        
        model.removeAllElements();
        
        for (int i = 0; i < payments.size(); i++) {
            
            model.addElement(payments.get(i));
        }
        
        payment.setModel(model);
        
        
        // The selection is applied to both the combo box and its new model.
        if (selected != null) {
            
            payment.setSelectedItem(selected);
            model.setSelectedItem(selected);
        }
    }

    /**
     * Returns the balance label text or the raw amount text; any other ID gives an empty string.
     */
    public String getField(int fieldID) {

        switch (fieldID) {
        case CASH_AMOUNT:
            return cashText.getText();
        case CASH_ADDED_REMOVED:
            return amount.getText();
        }
        
        return ""; 
    }

    public void setField(int fieldID, String value) {

        switch (fieldID) {
        case CASH_AMOUNT:
            cashText.setText(value);
            break;
        case CASH_ADDED_REMOVED:
            amount.setText(value);
            break;
        }
    }

    /**
     * Fires for both the deselect and the select event of a single change. Because it reads the
     * current selection rather than the event, the controller is told twice about the same
     * PaymentType.
     */
    public void itemStateChanged(ItemEvent e) {

        controller.changedPayment((PaymentType) payment.getSelectedItem());
    }
}
