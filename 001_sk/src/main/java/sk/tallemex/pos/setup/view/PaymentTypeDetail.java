/*
 * Edits one PaymentType in a modal form. Name, amounts, counts and the flags are bound to the bean
 * directly, while currency, FM id and drawer are plain combo boxes outside the bindings. The
 * setters for those three lists fill the combos. setPaymentType then selects the bean's values in
 * them, and accept copies the selections back into the bean only when the input passes. Calling a
 * list setter after setPaymentType replaces the model and loses that selection.
 */
package sk.tallemex.pos.setup.view;

import helper.PaymentType;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;

import localization.Localization;

import sk.tallemex.binding.IntegerBindingConverter;
import sk.tallemex.binding.NumberBindingConverter;
import sk.tallemex.pos.data.dao.Currency;
import sk.tallemex.utils.MsgUtils;

/**
 * Modal dialog for one payment type. The currency, FM payment id and drawer are chosen from the
 * lists given by the caller (call their setters before setPaymentType); the other fields are bound
 * to the payment type.
 */
public class PaymentTypeDetail extends DetailDialog {

    public PaymentTypeDetail(java.awt.Frame parent, boolean modal) {
        super(parent, modal, "dialog.setup.payment_type_detail.title");
        bind("${paymentType.name}", addRow("dialog.setup.payment_types_list.column.name", new JTextField(20)), "text");
        // This combo and the next two are not bound; they are read in accept and set in
        // setPaymentType.
        addRow("dialog.setup.payment_types_list.column.currency", cmbCurrency);
        cmbCurrency.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Only Currency items are shown by their code; null or any other value is passed
                // through unchanged to the default renderer.
                if (value instanceof Currency) {
                    value = ((Currency) value).getCurrencyCode();
                }
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });
        addRow("dialog.setup.payment_type_detail.fm_id", cmbFmId);
        addRow("dialog.setup.payment_type_detail.open_drawer_number", cmbDrawer);
        // Smallest coin goes through NumberBindingConverter, while the two fields below use
        // IntegerBindingConverter for whole numbers.
        bind("${paymentType.smallestCoin}", addRow("dialog.setup.currency_list.smallest_coin", new JTextField(10)), "text",
                new NumberBindingConverter());
        bind("${paymentType.numberOfParagonCopy}", addRow("dialog.setup.payment_type_detail.number_of_paragon_copy", new JTextField(5)), "text",
                new IntegerBindingConverter());
        bind("${paymentType.mediaKeyIndex}", addRow("dialog.setup.payment_type_detail.media_key_index", new JTextField(5)), "text",
                new IntegerBindingConverter());
        bind("${paymentType.active}", addRow("dialog.setup.payment_type_detail.active", new JCheckBox()), "selected");
        bind("${paymentType.overPay}", addRow("dialog.setup.payment_type_detail.over_pay", new JCheckBox()), "selected");
        bind("${paymentType.returnablePayment}", addRow("dialog.setup.payment_type_detail.returnable_payment", new JCheckBox()), "selected");
        bind("${paymentType.usePaymentTerminal}", addRow("dialog.setup.payment_type_detail.use_payment_terminal", new JCheckBox()), "selected");
        bind("${paymentType.useUserCredit}", addRow("dialog.setup.payment_type_detail.use_user_credit", new JCheckBox()), "selected");
        finishForm();
    }

    /**
     * A payment type needs a name and a currency; the chosen lists are copied into it.
     */
    @Override
    protected boolean accept() {
        // Trimming makes a name of only spaces count as empty; the currency comes from the combo,
        // not from the bean.
        if (paymentType.getName() == null || paymentType.getName().trim().equals("") || cmbCurrency.getSelectedItem() == null) {
            MsgUtils.error(Localization.getString("dialog.setup.payment_type_detail.name_and_currency_required"), this);
            return false;
        }
        paymentType.setCurrency((Currency) cmbCurrency.getSelectedItem());
        // The FM id is copied as currently selected, with no check of its own.
        paymentType.setFmId((Integer) cmbFmId.getSelectedItem());
        // With nothing selected, for example an empty drawer list, the bean keeps its earlier
        // drawer number.
        if (cmbDrawer.getSelectedItem() != null) {
            paymentType.setOpenDrawerNumber((Integer) cmbDrawer.getSelectedItem());
        }
        return true;
    }

    public void setCurrencies(List<Currency> currencies) {
        // A DefaultComboBoxModel built from a non-empty array selects its first item, so a fresh
        // list always starts with a selection.
        cmbCurrency.setModel(new DefaultComboBoxModel(currencies.toArray()));
    }

    public void setFmIds(List<Integer> fmIds) {
        cmbFmId.setModel(new DefaultComboBoxModel(fmIds.toArray()));
    }

    public void setDrawerIndexes(List<Integer> drawerIndexes) {
        cmbDrawer.setModel(new DefaultComboBoxModel(drawerIndexes.toArray()));
    }

    /**
     * Selects the payment type's currency (by id), FM id and drawer in the lists.
     */
    public void setPaymentType(PaymentType paymentType) {
        PaymentType oldValue = this.paymentType;
        this.paymentType = paymentType;
        firePropertyChange("paymentType", oldValue, paymentType);
        // Clearing first means a currency absent from the list leaves nothing selected instead of
        // the first item chosen by the new model.
        cmbCurrency.setSelectedItem(null);
        Currency currency = paymentType.getCurrency();
        for (int i = 0; i < cmbCurrency.getItemCount(); i++) {
            // Items are matched by getId rather than by object identity, so a Currency instance
            // other than the listed one still selects its entry; the loop does not stop early, so
            // the last match wins.
            if (currency != null && currency.getId().equals(((Currency) cmbCurrency.getItemAt(i)).getId())) {
                cmbCurrency.setSelectedIndex(i);
            }
        }
        // For a non-editable JComboBox, a value not in the list is ignored and the earlier
        // selection stays; null clears the selection.
        cmbFmId.setSelectedItem(paymentType.getFmId());
        cmbDrawer.setSelectedItem(paymentType.getOpenDrawerNumber());
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    private PaymentType paymentType;
    private JComboBox cmbCurrency = new JComboBox();
    private JComboBox cmbFmId = new JComboBox();
    private JComboBox cmbDrawer = new JComboBox();
}
