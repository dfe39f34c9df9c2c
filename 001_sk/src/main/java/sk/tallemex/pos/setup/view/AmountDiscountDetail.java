/*
 * Edits one amount discount. The text, number and check fields are bound to the discount property,
 * while the type combo and the commodity text area are filled by setDiscount and read back only in
 * accept. accept checks the name and type, then rebuilds the discount's commodity list from the
 * non-blank lines of the text area, looking each code up as a Commodity. The first code that is
 * not found stops the OK. The type is written to the discount only after every code has been
 * found.
 */
package sk.tallemex.pos.setup.view;

import helper.AmountDiscount;
import helper.Commodity;

import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import localization.Localization;

import sk.tallemex.binding.NumberBindingConverter;
import sk.tallemex.utils.MsgUtils;

/**
 * Modal dialog for one amount discount: name, type, amount, special price, active flag and the
 * codes of the commodities it applies to (one a line). On OK every code must name a stored
 * commodity.
 */
public class AmountDiscountDetail extends DetailDialog {

    public AmountDiscountDetail(java.awt.Frame parent, boolean modal) {
        super(parent, modal, "dialog.setup.amount_discounts_list.title");
        bind("${discount.name}", addRow("dialog.setup.amount_discounts_list.column.name", new JTextField(25)), "text");
        addRow("dialog.setup.amount_discounts_list.column.discount_type", cmbType);
        // The combo holds type numbers. Each one is shown through a localized key ending in that
        // number, so type 2 is read from the key
        // dialog.setup.amount_discounts_list.discount_type.2.
        cmbType.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                if (value != null) {
                    value = Localization.getString("dialog.setup.amount_discounts_list.discount_type." + value);
                }
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });
        // NumberBindingConverter sits between the field text and the numeric amount; the special
        // price below uses the same converter.
        bind("${discount.amount}", addRow("dialog.setup.amount_discounts_list.column.amount", new JTextField(10)), "text",
                new NumberBindingConverter());
        bind("${discount.specialPrice}", addRow("dialog.setup.amount_discounts_list.column.special_price", new JTextField(10)), "text",
                new NumberBindingConverter());
        bind("${discount.active}", addRow("dialog.setup.amount_discounts_list.column.active", new JCheckBox()), "selected");
        // The commodity codes are not bound: setDiscount fills this area and accept parses it.
        txtCommodities.setRows(6);
        addRow("dialog.setup.amount_discounts_list.commodities", new JScrollPane(txtCommodities));
        finishForm();
    }

    @Override
    protected boolean accept() {
        // A blank name or no chosen type rejects the OK before the commodity list is touched.
        if (discount.getName() == null || discount.getName().trim().equals("") || cmbType.getSelectedItem() == null) {
            MsgUtils.error(Localization.getString("dialog.setup.amount_discounts_list.name_and_type_required"), this);
            return false;
        }
        String[] codes = txtCommodities.getText().split("\n");
        // The list is cleared and built again from the lines, so deleting a line removes that
        // commodity from the discount.
        discount.removeCommodities();
        for (int i = 0; i < codes.length; i++) {
            // Blank lines and surrounding spaces are ignored, so the text "A1\n\n B2 " yields the
            // codes A1 and B2.
            if (!codes[i].trim().equals("")) {
                Commodity commodity = new Commodity(codes[i].trim(), 0, 0);
                // A commodity that is still new after being looked up by its code was not found.
                // Its code is named in the error.
                if (commodity.isNew()) {
                    MsgUtils.error(Localization.getString("dialog.setup.hard_plu_detail.commodity_not_found") + ": " + codes[i].trim(), this);
                    return false;
                }
                discount.addCommodity(commodity);
            }
        }
        // The combo items are the Integer type numbers taken from getDiscountTypes.
        discount.setDiscountType((Integer) cmbType.getSelectedItem());
        return true;
    }

    /**
     * Shows the discount with its type and commodity codes.
     */
    public void setDiscount(AmountDiscount discount) {
        AmountDiscount oldValue = this.discount;
        this.discount = discount;
        firePropertyChange("discount", oldValue, discount);
        // The choice list comes from the discount itself and is rebuilt each time a discount is
        // set.
        cmbType.setModel(new DefaultComboBoxModel(discount.getDiscountTypes().toArray()));
        cmbType.setSelectedItem(discount.getDiscountType());
        // Every code is followed by a newline, so the codes A1 and B2 give "A1\nB2\n", which the
        // split in accept turns back into the two codes.
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < discount.getCommoditiesCount(); i++) {
            codes.append(discount.getCommodityCode(i)).append("\n");
        }
        txtCommodities.setText(codes.toString());
    }

    public AmountDiscount getDiscount() {
        return discount;
    }

    private AmountDiscount discount;
    private JComboBox cmbType = new JComboBox();
    private JTextArea txtCommodities = new JTextArea();
}
