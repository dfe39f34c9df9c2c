/*
 * Edits one BussinessPartner in a modal form where every field is bound to the dialog's "customer"
 * property: text fields, a price-level spinner, number fields and check boxes. Each property name
 * doubles as its label key suffix. accept runs the partner's validate, so a failure keeps the form
 * open with the exception's message, and the caller reads isSubmitted afterwards.
 */
package sk.tallemex.pos.setup.view;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import sk.tallemex.binding.NumberBindingConverter;
import sk.tallemex.pos.data.dao.BussinessPartner;
import sk.tallemex.utils.MsgUtils;

/**
 * Modal dialog for one business partner (customer). On OK the partner must pass its own
 * validate(): a code that no other partner uses.
 */
public class CustomerDetail extends DetailDialog {

    /**
     * Each name binds and labels one field, e.g. "city" binds ${customer.city} under
     * dialog.setup.customer_list.column.city.
     */
    public CustomerDetail(java.awt.Frame parent, boolean modal) {
        super(parent, modal, "dialog.setup.customer_list.title");
        String[] texts = { "code", "name", "icoPartner", "dic", "icdph", "address1", "address2", "postalCode", "city", "telephone", "fax",
                "contactPerson", "partnerCard", "pricelistName", "userCreditPin" };
        for (int i = 0; i < texts.length; i++) {
            bind("${customer." + texts[i] + "}", addRow("dialog.setup.customer_list.column." + texts[i], new JTextField(25)), "text");
        }
        // The default price level is limited to 0 to 5 in steps of 1.
        bind("${customer.defaultPriceLevel}", addRow("dialog.setup.customer_list.column.defaultPriceLevel",
                new JSpinner(new SpinnerNumberModel(0, 0, 5, 1))), "value");
        String[] numbers = { "relativeDiscount", "absoluteDiscount", "userCredit" };
        for (int i = 0; i < numbers.length; i++) {
            // With the converter, a null amount is shown as an empty field.
            bind("${customer." + numbers[i] + "}", addRow("dialog.setup.customer_list.column." + numbers[i], new JTextField(10)), "text",
                    new NumberBindingConverter());
        }
        String[] flags = { "customer", "supplier", "finishParagonWithoutPayment" };
        for (int i = 0; i < flags.length; i++) {
            bind("${customer." + flags[i] + "}", addRow("dialog.setup.customer_list.column." + flags[i], new JCheckBox()), "selected");
        }
        finishForm();
    }

    @Override
    protected boolean accept() {
        // Any exception from validate keeps the dialog open and shows its message.
        try {
            customer.validate();
        } catch (Exception e) {
            MsgUtils.error(e.getMessage(), this);
            return false;
        }
        return true;
    }

    /**
     * Firing the change makes all bound fields re-read from the new partner.
     */
    public void setCustomer(BussinessPartner customer) {
        BussinessPartner oldValue = this.customer;
        this.customer = customer;
        firePropertyChange("customer", oldValue, customer);
    }

    public BussinessPartner getCustomer() {
        return customer;
    }

    private BussinessPartner customer;
}
