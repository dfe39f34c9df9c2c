/*
 * Edits one commodity in a modal form. Its plain fields are bound read-write through
 * DetailDialog.bind to the dialog's "commodity" property. The menu, age table, recharge group and
 * printer choices live in combo boxes that initDialog fills and accept copies back. The EAN text
 * and the stores table are moved in and out by the caller through setEans/getEans and
 * setStores/getStores. The caller must call setCommodity and setCommodityBean before initDialog,
 * because initDialog dereferences both. Codes from the bar code or RFID reader reach addEan
 * through the two listener methods and are appended on the event thread.
 */
package sk.tallemex.pos.setup.view;

import helper.Commodity;

import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import localization.Localization;

import sk.tallemex.barcodereader.BarCodeEvent;
import sk.tallemex.barcodereader.BarCodeListener;
import sk.tallemex.binding.NumberBindingConverter;
import sk.tallemex.pos.data.dao.AgeTable;
import sk.tallemex.pos.data.dao.CommodityAmount;
import sk.tallemex.pos.data.dao.CommodityMenu;
import sk.tallemex.pos.data.dao.CommodityRechargeGroup;
import sk.tallemex.rfidreader.RFIDEvent;
import sk.tallemex.rfidreader.RFIDListener;
import sk.tallemex.utils.MsgUtils;

/**
 * Modal dialog for one commodity: its own fields (bound to the commodity), the menu, age table and
 * recharge group chosen from the lists of the commodity bean, the printers, the EAN codes (one a
 * line; a code read by the bar code or RFID reader is added as a new line) and the prices per
 * warehouse. The caller sets everything, calls initDialog and shows it.
 */
public class CommodityDetail extends DetailDialog implements RFIDListener, BarCodeListener {

    /**
     * The fields declared at the end of the class are initialised after the super call and before
     * this body runs, so txtCode, the combos, cmbPrinter, txtEans and tblStores already exist
     * here; rows appear in the order addRow is called.
     */
    public CommodityDetail(java.awt.Window parent, boolean modal) {
        super(parent, modal, "dialog.setup.commodity_detail.title");
        bind("${commodity.commodityCode}", addRow("dialog.setup.commodities_list.column.code", txtCode), "text");
        bind("${commodity.commodityName}", addRow("dialog.setup.commodities_list.column.name", new JTextField(30)), "text");
        bind("${commodity.menuName}", addRow("dialog.setup.commodities_list.column.menu_name", new JTextField(20)), "text");
        bind("${commodity.unit}", addRow("dialog.setup.commodities_list.column.unit", new JTextField(5)), "text");
        // The "text_ON_FOCUS_LOST" property writes the category code back only when the field
        // loses focus, not on every keystroke as "text" does.
        bind("${commodity.categoryCode}", addRow("dialog.setup.commodity_detail.category_code", new JTextField(10)), "text_ON_FOCUS_LOST");
        // Because a converter is passed, bind also sets an empty string as the source null value,
        // so a null VAT shows as an empty field.
        bind("${commodity.commodityVat}", addRow("dialog.setup.commodity_category_detail.vat", new JTextField(6)), "text",
                new NumberBindingConverter());
        // These three combos are not bound; initDialog fills and selects them and accept writes
        // the choice back.
        addRow("dialog.setup.commodities_list.column.assortment", cmbMenu);
        addRow("dialog.setup.commodity_detail.age_table", cmbAge);
        addRow("dialog.setup.commodity_detail.recharge_group", cmbRecharge);
        // The spinner allows 0 to 99999 in steps of 1 and is bound through its "value" property.
        bind("${commodity.sortimentIndex}", addRow("dialog.setup.sort_commodities.commodity.assortment_index",
                new JSpinner(new SpinnerNumberModel(0, 0, 99999, 1))), "value");
        bind("${commodity.maxDiscount}", addRow("dialog.setup.commodity_detail.max_discount", new JTextField(6)), "text",
                new NumberBindingConverter());
        bind("${commodity.tara}", addRow("dialog.setup.commodity_detail.tara", new JTextField(6)), "text", new NumberBindingConverter());
        bind("${commodity.capacitySize}", addRow("dialog.setup.commodity_detail.capacity_size", new JTextField(6)), "text",
                new NumberBindingConverter());
        bind("${commodity.capacityUnit}", addRow("dialog.setup.commodity_detail.capacity_unit", new JTextField(5)), "text");
        bind("${commodity.linkedCommodityCode}", addRow("dialog.setup.commodity_detail.linked_commodity_code", new JTextField(10)), "text");
        bind("${commodity.containerCode}", addRow("dialog.setup.commodity_detail.container_code", new JTextField(10)), "text");
        // Each of the three printer combos is followed by its copy-count spinner (0 to 99), and
        // label keys and property names use the 1-based index, e.g. i = 0 gives printer_1 and
        // commodityPrinterCopy1.
        for (int i = 0; i < cmbPrinter.length; i++) {
            cmbPrinter[i] = addRow("dialog.setup.commodity_category_detail.printer_" + (i + 1), new JComboBox());
            bind("${commodity.commodityPrinterCopy" + (i + 1) + "}", addRow("dialog.setup.commodity_category_detail.printer_copy_" + (i + 1),
                    new JSpinner(new SpinnerNumberModel(0, 0, 99, 1))), "value");
        }
        // Each flag name is both the commodity property and the label key suffix, e.g. "mainPlu"
        // binds ${commodity.mainPlu} under dialog.setup.commodity_detail.mainPlu.
        String[] flags = { "mainPlu", "commodityActionPack", "commodityReturnableContainer", "commodityUseSerialNumber",
                "commodityTicketRestaurant", "commodityWeightedCommodity" };
        for (int i = 0; i < flags.length; i++) {
            bind("${commodity." + flags[i] + "}", addRow("dialog.setup.commodity_detail." + flags[i], new JCheckBox()), "selected");
        }
        bind("${commodity.preline}", addRow("dialog.setup.commodity_detail.preline", new JTextField(30)), "text");
        bind("${commodity.postline}", addRow("dialog.setup.commodity_detail.postline", new JTextField(30)), "text");
        bind("${commodity.memo}", addRow("dialog.setup.commodity_detail.memo", new JTextField(30)), "text");
        bind("${commodity.commodityImagePath}", addRow("dialog.setup.commodity_detail.image_path", new JTextField(30)), "text");
        // The EAN area shows three lines and has no binding, so its text goes in and out only
        // through setEans and getEans.
        txtEans.setRows(3);
        addRow("dialog.setup.commodity_detail.eans", new JScrollPane(txtEans));
        JScrollPane storesPane = new JScrollPane(tblStores);
        storesPane.setPreferredSize(new Dimension(400, 80));
        addRow("dialog.setup.commodity_detail.stores", storesPane);
        // One renderer is shared by the menu, age and recharge combos; it turns each entry into
        // display text before the default rendering, e.g. menu code 5 named "Drinks" shows "5 -
        // Drinks", while null and any other value pass through unchanged.
        DefaultListCellRenderer renderer = new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                if (value instanceof CommodityMenu) {
                    value = ((CommodityMenu) value).getMenuCode() + " - " + ((CommodityMenu) value).getName();
                } else if (value instanceof AgeTable) {
                    value = ((AgeTable) value).getAgeId() + " - " + ((AgeTable) value).getAge();
                } else if (value instanceof CommodityRechargeGroup) {
                    value = ((CommodityRechargeGroup) value).getGroupNumber();
                }
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        };
        cmbMenu.setRenderer(renderer);
        cmbAge.setRenderer(renderer);
        cmbRecharge.setRenderer(renderer);
        // This must stay last: it packs and starts the bindings only after every row has been
        // added.
        finishForm();
    }

    /**
     * Fills the choices from the commodity bean and selects the commodity's menu, age table,
     * recharge group and printers.
     */
    public void initDialog() {
        // The models are rebuilt from the bean's lists on every call, so each showing offers the
        // current lists; the menu selection comes from the bean, not from the commodity.
        cmbMenu.setModel(new DefaultComboBoxModel(commodityBean.getMenus().toArray()));
        // A null menu, age table or recharge group selects the null entry if the list has one, and
        // otherwise leaves nothing selected.
        select(cmbMenu, commodityBean.getMenu() == null ? null : commodityBean.getMenu().getId());
        cmbAge.setModel(new DefaultComboBoxModel(commodityBean.getAgeTables().toArray()));
        select(cmbAge, commodity.getAgeTable() == null ? null : commodity.getAgeTable().getId());
        cmbRecharge.setModel(new DefaultComboBoxModel(commodityBean.getRechargeGroups().toArray()));
        select(cmbRecharge, commodity.getRechargeGroup() == null ? null : commodity.getRechargeGroup().getId());
        // The names are kept in the same order as cmbPrinter, so index i pairs printer i + 1 with
        // its combo.
        String[] names = { commodity.getCommodityPrinterName1(), commodity.getCommodityPrinterName2(), commodity.getCommodityPrinterName3() };
        for (int i = 0; i < cmbPrinter.length; i++) {
            cmbPrinter[i].setModel(new DefaultComboBoxModel(commodityBean.getPrinters().toArray()));
            cmbPrinter[i].setSelectedItem(names[i]);
        }
        // Refreshes the stores table for a list set before this call.
        storesModel.fireTableDataChanged();
        txtCode.requestFocusInWindow();
    }

    /**
     * Selects the entry with this id; the null entry when id is null.
     */
    private void select(JComboBox combo, Long id) {
        // Clearing first means an id that matches no entry leaves nothing selected instead of the
        // previous selection.
        combo.setSelectedItem(null);
        for (int i = 0; i < combo.getItemCount(); i++) {
            // Every entry must be a DbHolder or null, otherwise this cast throws
            // ClassCastException.
            sk.tallemex.pos.data.dao.general.DbHolder item = (sk.tallemex.pos.data.dao.general.DbHolder) combo.getItemAt(i);
            // A null entry matches a null id, and otherwise ids are compared with Long.equals; the
            // first match wins and ends the search.
            if ((item == null && id == null) || (item != null && id != null && id.equals(item.getId()))) {
                combo.setSelectedIndex(i);
                return;
            }
        }
    }

    /**
     * A commodity needs a code and a name; the choices are copied into the commodity and the bean.
     */
    @Override
    protected boolean accept() {
        // A price cell still being edited is committed here through setValueAt; without this, the
        // typed value would be lost on OK.
        if (tblStores.isEditing()) {
            tblStores.getCellEditor().stopCellEditing();
        }
        // Blank values are rejected after trimming, so a code of "  " fails like a null code and
        // the dialog stays open.
        if (commodity.getCommodityCode() == null || commodity.getCommodityCode().trim().equals("")
                || commodity.getCommodityName() == null || commodity.getCommodityName().trim().equals("")) {
            MsgUtils.error(Localization.getString("dialog.setup.commodity_detail.code_and_name_required"), this);
            return false;
        }
        // The menu goes to the bean, while age table and printers go to the commodity; an empty
        // selection stores null.
        commodityBean.setMenu((CommodityMenu) cmbMenu.getSelectedItem());
        commodity.setAgeTable((AgeTable) cmbAge.getSelectedItem());
        // The recharge group is only overwritten when one is selected, so with nothing selected
        // the commodity keeps its previous group.
        if (cmbRecharge.getSelectedItem() != null) {
            commodity.setRechargeGroup((CommodityRechargeGroup) cmbRecharge.getSelectedItem());
        }
        commodity.setCommodityPrinterName1((String) cmbPrinter[0].getSelectedItem());
        commodity.setCommodityPrinterName2((String) cmbPrinter[1].getSelectedItem());
        commodity.setCommodityPrinterName3((String) cmbPrinter[2].getSelectedItem());
        return true;
    }

    /**
     * A code read while the dialog is open is added to the EAN codes.
     */
    private void addEan(final String code) {
        // The text area is changed only on the event thread, whichever thread delivers the reader
        // event; a code read while the dialog is hidden is dropped.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (isVisible()) {
                    String text = txtEans.getText();
                    // A newline is inserted only when needed: "123" plus "456" gives "123\n456",
                    // while "" or "123\n" gets "456" appended directly.
                    txtEans.setText(text.equals("") || text.endsWith("\n") ? text + code : text + "\n" + code);
                }
            }
        });
    }

    public void rfidReaded(RFIDEvent event) {
        addEan(event.getCode());
    }

    public void barCodeReaded(BarCodeEvent event) {
        addEan(event.getBarCode());
    }

    /**
     * The property change makes the bindings on ${commodity...} re-read, so the fields show the
     * new commodity and edits go into it.
     */
    public void setCommodity(Commodity commodity) {
        Commodity oldValue = this.commodity;
        this.commodity = commodity;
        firePropertyChange("commodity", oldValue, commodity);
    }

    public Commodity getCommodity() {
        return commodity;
    }

    /**
     * This property is not bound, so no change event is fired; initDialog reads it directly.
     */
    public void setCommodityBean(sk.tallemex.pos.setup.bean.Commodity commodityBean) {
        this.commodityBean = commodityBean;
    }

    public void setEans(String eans) {
        txtEans.setText(eans);
    }

    public String getEans() {
        return txtEans.getText();
    }

    /**
     * The list is kept as given, so prices edited in the table are written straight into these
     * CommodityAmount objects.
     */
    public void setStores(List<CommodityAmount> stores) {
        this.stores = stores;
        storesModel.fireTableDataChanged();
    }

    public List<CommodityAmount> getStores() {
        return stores;
    }

    private Commodity commodity;
    private sk.tallemex.pos.setup.bean.Commodity commodityBean;
    private List<CommodityAmount> stores;
    private JTextField txtCode = new JTextField(15);
    private JTextArea txtEans = new JTextArea();
    private JComboBox cmbMenu = new JComboBox();
    private JComboBox cmbAge = new JComboBox();
    private JComboBox cmbRecharge = new JComboBox();
    /**
     * The array always holds three combos, filled in the constructor; accept reads indexes 0 to 2.
     */
    private JComboBox[] cmbPrinter = new JComboBox[3];
    /**
     * Warehouse code and the selling price with and without VAT of each store row.
     */
    private AbstractTableModel storesModel = new AbstractTableModel() {
        // Column titles are stored as keys and localised each time getColumnName is called.
        private final String[] columns = { "dialog.setup.commodity_detail.warehouse",
                "dialog.setup.commodities_list.column.selling_price_with_vat", "dialog.setup.commodity_detail.selling_price_without_vat" };

        public int getRowCount() {
            // A null list shows an empty table, so getValueAt is only reached when stores is set.
            return stores == null ? 0 : stores.size();
        }

        public int getColumnCount() {
            return columns.length;
        }

        @Override
        public String getColumnName(int column) {
            return Localization.getString(columns[column]);
        }

        public Object getValueAt(int row, int column) {
            CommodityAmount amount = stores.get(row);
            switch (column) {
                case 0: return amount.getWarehouseCode();
                // A null price shows as an empty string, and other prices as their toString text.
                case 1: return amount.getSellingPriceWithVat() == null ? "" : amount.getSellingPriceWithVat().toString();
                default: return amount.getSellingPriceWithoutVat() == null ? "" : amount.getSellingPriceWithoutVat().toString();
            }
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // Only the two price columns can be edited; the warehouse code is read-only.
            return column > 0;
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            sk.tallemex.math.Number price;
            try {
                // Input is trimmed, so " 12.50 " becomes "12.50", and a blank entry clears the
                // price to null; on NumberFormatException the edit is dropped and the old price
                // kept.
                price = value.toString().trim().equals("") ? null : new sk.tallemex.math.Number(value.toString().trim());
            } catch (NumberFormatException e) {
                return;
            }
            // Column 1 is the price with VAT; any other editable column, which can only be 2, is
            // the price without VAT.
            if (column == 1) {
                stores.get(row).setSellingPriceWithVat(price);
            } else {
                stores.get(row).setSellingPriceWithoutVat(price);
            }
        }
    };
    /**
     * Field initialisers run in order, so this line must follow storesModel, or the table would be
     * created with a null model.
     */
    private JTable tblStores = new JTable(storesModel);
}
