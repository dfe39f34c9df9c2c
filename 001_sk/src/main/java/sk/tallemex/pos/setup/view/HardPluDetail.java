/*
 * Edits one HardPlu bean through bindings made in the constructor, each reading and writing
 * ${hardPlu...} on this dialog. setHardPlu swaps the bean and fires the "hardPlu" change that
 * makes those bindings re-read. On acceptance, the typed commodity code is looked up for the
 * current POS. The found name is written into the bean, and the bound label shows it.
 */
package sk.tallemex.pos.setup.view;

import general.ERPSingleton;

import java.sql.SQLException;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import localization.Localization;

import sk.tallemex.pos.data.db.controller.Commodity;
import sk.tallemex.pos.setup.bean.HardPlu;
import sk.tallemex.utils.MsgUtils;

/**
 * Modal dialog for one hard PLU key: its index and the commodity code it sells. On OK the code
 * must name a commodity of this POS; its name is put into the bean for the list.
 */
public class HardPluDetail extends DetailDialog {

    public HardPluDetail(java.awt.Frame parent, boolean modal) {
        super(parent, modal, "dialog.setup.hardplus_list.title");
        // The index spinner starts at 0 and is limited to 0..9999 in steps of 1.
        bind("${hardPlu.hardPluIndex}", addRow("dialog.setup.hardplus_list.column_name.hard_plu_index",
                new JSpinner(new SpinnerNumberModel(0, 0, 9999, 1))), "value");
        bind("${hardPlu.commodityCode}", addRow("dialog.setup.hardplus_list.column_name.hard_plu_commodity_code", new JTextField(15)), "text");
        // A label cannot be typed into, so the name only ever flows from the bean to the screen.
        bind("${hardPlu.commodityName}", addRow("dialog.setup.hardplus_list.column_name.hard_plu_commodity_name", new JLabel()), "text");
        finishForm();
    }

    @Override
    protected boolean accept() {
        String name = null;
        try {
            // The lookup is keyed by both the POS id and the code, so a code that exists only for
            // another POS also gives null here.
            name = Commodity.getCommodityName(ERPSingleton.getPos().getId(), hardPlu.getCommodityCode());
        } catch (SQLException e) {
            // A database error shows its message and rejects the input, and the bean's name stays
            // as it was.
            MsgUtils.error(e.getMessage(), this);
            return false;
        }
        if (name == null) {
            MsgUtils.error(Localization.getString("dialog.setup.hard_plu_detail.commodity_not_found"), this);
            return false;
        }
        // The name is written only after a successful lookup, so a rejected code never changes the
        // stored name.
        hardPlu.setCommodityName(name);
        return true;
    }

    public void setHardPlu(HardPlu hardPlu) {
        HardPlu oldValue = this.hardPlu;
        this.hardPlu = hardPlu;
        // The event name must equal the "hardPlu" prefix of the bound expressions, or the fields
        // keep showing the old bean.
        firePropertyChange("hardPlu", oldValue, hardPlu);
    }

    public HardPlu getHardPlu() {
        return hardPlu;
    }

    private HardPlu hardPlu;
}
