/*
 * Edits one commodity category. Most fields are bound to the category property, while the three
 * printer combos are filled by initDialog and copied into the category only in accept. initDialog
 * reads the category's printer names, the printer list and the loyalty flag. With no category or
 * no printer list set, it fails on null. Ten boolean flags are bound in a loop from one name
 * array, and the two loyalty fields are enabled only through initDialog.
 */
package sk.tallemex.pos.setup.view;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import localization.Localization;

import sk.tallemex.binding.NumberBindingConverter;
import sk.tallemex.pos.data.dao.CommodityCategory;
import sk.tallemex.utils.MsgUtils;

/**
 * Modal dialog for one commodity category. The caller sets the category, the printer choices and
 * the loyalty bonus flag, then calls initDialog before showing it. The loyalty bonus fields are
 * editable only while the loyalty bonus is enabled.
 */
public class CommodityCategoryDetail extends DetailDialog {

    public CommodityCategoryDetail(java.awt.Window parent, boolean modal) {
        super(parent, modal, "dialog.setup.commodity_category_detail.title");
        bind("${category.code}", addRow("dialog.setup.commodity_categories_list.column.code", new JTextField(10)), "text");
        bind("${category.name}", addRow("dialog.setup.commodity_categories_list.column.name", new JTextField(25)), "text");
        bind("${category.vat}", addRow("dialog.setup.commodity_category_detail.vat", new JTextField(6)), "text", new NumberBindingConverter());
        // Three printer combos are made, each followed by a spinner for its copy count from 0 to
        // 99. Labels and properties are numbered from 1, so index 0 is printer_1 and printerCopy1.
        for (int i = 0; i < cmbPrinter.length; i++) {
            cmbPrinter[i] = addRow("dialog.setup.commodity_category_detail.printer_" + (i + 1), new JComboBox());
            bind("${category.printerCopy" + (i + 1) + "}", addRow("dialog.setup.commodity_category_detail.printer_copy_" + (i + 1),
                    new JSpinner(new SpinnerNumberModel(0, 0, 99, 1))), "value");
        }
        // The scale number spinner allows only the values 0 and 1.
        bind("${category.scaleNumber}", addRow("dialog.setup.commodity_category_detail.scale_number",
                new JSpinner(new SpinnerNumberModel(0, 0, 1, 1))), "value");
        // Each name is both the category property and the suffix of the label key, so a new flag
        // needs a bean property and a localized label of the same name.
        String[] flags = { "actionPack", "returnableContainer", "useSerialNumber", "ticketRestaurant", "weightedCommodity",
                "saleOnOpenParagon", "openSellingPrice", "realAmountSale", "consolidateCommodityOnOrderToKitchen", "canBeDiscounted" };
        for (int i = 0; i < flags.length; i++) {
            bind("${category." + flags[i] + "}", addRow("dialog.setup.commodity_category_detail." + flags[i], new JCheckBox()), "selected");
        }
        // The loyalty fields are kept in fields rather than created inline, so initDialog can
        // enable or disable them.
        bind("${category.loyaltyBonusEuro}", addRow("dialog.setup.commodity_category_detail.loyalty_bonus_euro", txtLoyaltyEuro), "text",
                new NumberBindingConverter());
        bind("${category.loyaltyBonusPoints}", addRow("dialog.setup.commodity_category_detail.loyalty_bonus_points", txtLoyaltyPoints), "text",
                new NumberBindingConverter());
        finishForm();
    }

    /**
     * Code, name and VAT are required; the chosen printers are copied into the category.
     */
    @Override
    protected boolean accept() {
        if (category.getCode() == null || category.getCode().trim().equals("") || category.getName() == null
                || category.getName().trim().equals("") || category.getVat() == null) {
            MsgUtils.error(Localization.getString("dialog.setup.commodity_category_detail.required"), this);
            return false;
        }
        // Combo index 0 to 2 is copied into printer name 1 to 3. A combo with no selection gives
        // null.
        category.setPrinterName1((String) cmbPrinter[0].getSelectedItem());
        category.setPrinterName2((String) cmbPrinter[1].getSelectedItem());
        category.setPrinterName3((String) cmbPrinter[2].getSelectedItem());
        return true;
    }

    /**
     * Fills the printer choices and selects the category's printers; the loyalty fields follow
     * setLoyaltyBonus.
     */
    public void initDialog() {
        // The names are listed in combo order, so names[i] belongs to cmbPrinter[i].
        String[] names = { category.getPrinterName1(), category.getPrinterName2(), category.getPrinterName3() };
        for (int i = 0; i < cmbPrinter.length; i++) {
            // Each combo gets its own model because the selection lives in the model. A shared
            // model would make all three show the same printer.
            cmbPrinter[i].setModel(new DefaultComboBoxModel(printers.toArray()));
            cmbPrinter[i].setSelectedItem(names[i]);
        }
        // The flag is read only here, so setLoyaltyBonus must be called before initDialog to take
        // effect.
        txtLoyaltyEuro.setEnabled(loyaltyBonus);
        txtLoyaltyPoints.setEnabled(loyaltyBonus);
    }

    public void setCategory(CommodityCategory category) {
        CommodityCategory oldValue = this.category;
        this.category = category;
        firePropertyChange("category", oldValue, category);
    }

    public CommodityCategory getCategory() {
        return category;
    }

    public void setPrinters(List<String> printers) {
        this.printers = printers;
    }

    public void setLoyaltyBonus(boolean loyaltyBonus) {
        this.loyaltyBonus = loyaltyBonus;
    }

    private CommodityCategory category;
    private List<String> printers;
    /**
     * With the default false, the loyalty fields stay disabled unless setLoyaltyBonus(true) is
     * called before initDialog.
     */
    private boolean loyaltyBonus = false;
    private JComboBox[] cmbPrinter = new JComboBox[3];
    private JTextField txtLoyaltyEuro = new JTextField(8);
    private JTextField txtLoyaltyPoints = new JTextField(8);
}
