package sk.tallemex.pos.setup.view;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerListModel;

import localization.Localization;

import sk.tallemex.binding.NumberBindingConverter;
import sk.tallemex.pos.setup.bean.DiscountLevel;
import sk.tallemex.utils.MsgUtils;

/**
 * Modal dialog for one discount level: its id, amount and text. Only ids not in setUsedIds are
 * offered, so call it before setDiscount.
 */
public class DiscountLevelDetail extends DetailDialog {

    public DiscountLevelDetail(java.awt.Frame parent, boolean modal) {
        super(parent, modal, "dialog.setup.discount_level_list.title");
        bind("${discount.discountIndex}", addRow("dialog.setup.discount_level_list.column_name.id", spinIndex), "value");
        bind("${discount.discountAmount}", addRow("dialog.setup.discount_level_list.column_name.discount", new JTextField(10)), "text",
                new NumberBindingConverter());
        bind("${discount.text}", addRow("dialog.setup.discount_level_list.column_name.discount_text", new JTextField(20)), "text");
        finishForm();
    }

    /**
     * The amount must be filled in, since the list converts it to a double.
     */
    @Override
    protected boolean accept() {
        if (discount.getDiscountAmount() == null) {
            MsgUtils.error(Localization.getString("dialog.setup.discount_level_detail.amount_required"), this);
            return false;
        }
        return true;
    }

    /**
     * The id spinner offers 1 to 998 without the given ids.
     */
    public void setUsedIds(Set<Integer> ids) {
        List<Integer> freeIds = new ArrayList<Integer>();
        for (int i = 1; i < 999; i++) {
            if (!ids.contains(i)) {
                freeIds.add(i);
            }
        }
        spinIndex.setModel(new SpinnerListModel(freeIds));
    }

    public void setDiscount(DiscountLevel discount) {
        DiscountLevel oldValue = this.discount;
        this.discount = discount;
        firePropertyChange("discount", oldValue, discount);
    }

    public DiscountLevel getDiscount() {
        return discount;
    }

    private DiscountLevel discount;
    private JSpinner spinIndex = new JSpinner();
}
