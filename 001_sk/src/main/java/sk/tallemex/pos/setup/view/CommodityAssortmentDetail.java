/*
 * Edits one menu through a CommodityAssortment bean. The text fields are bound to it, while the
 * colour button and the parent combo are set by setAssortment and written back by their own code.
 * A chosen colour is stored in the bean at once, before OK or cancel. The parent is written only
 * in accept. setAssortment builds the parent list from the bean's menus, leaves out the menu being
 * edited and preselects its current parent.
 */
package sk.tallemex.pos.setup.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;

import localization.Localization;

import sk.tallemex.pos.data.dao.CommodityMenu;
import sk.tallemex.pos.setup.bean.CommodityAssortment;
import sk.tallemex.utils.MsgUtils;

/**
 * Modal dialog for one commodity assortment (menu): code, names, image, colour and the parent menu
 * chosen from the bean's menus (a null entry for none).
 */
public class CommodityAssortmentDetail extends DetailDialog {

    public CommodityAssortmentDetail(java.awt.Frame parent, boolean modal) {
        super(parent, modal, "dialog.setup.commodity_assortments_list.title");
        bind("${assortment.menuCode}", addRow("dialog.setup.commodity_assortments_list.column.code", new JTextField(10)), "text");
        bind("${assortment.name}", addRow("dialog.setup.commodity_assortments_list.column.name", new JTextField(25)), "text");
        bind("${assortment.menuName}", addRow("dialog.setup.commodity_assortments_list.menu_name", new JTextField(20)), "text");
        bind("${assortment.imagePath}", addRow("dialog.setup.commodity_detail.image_path", new JTextField(25)), "text");
        addRow("dialog.setup.keyboard.color", btnColor);
        addRow("dialog.setup.commodity_assortments_list.column.parent", cmbParent);
        // Menus are shown as code and name, for example "M1 - Drinks". The null entry falls
        // through to the default renderer unchanged.
        cmbParent.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                if (value instanceof CommodityMenu) {
                    value = ((CommodityMenu) value).getMenuCode() + " - " + ((CommodityMenu) value).getName();
                }
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });
        btnColor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The chooser opens at the button's current colour. It returns null when closed
                // without a choice, and then nothing changes.
                Color c = JColorChooser.showDialog(CommodityAssortmentDetail.this, Localization.getString("dialog.setup.keyboard.color"),
                        btnColor.getBackground());
                if (c != null) {
                    btnColor.setBackground(c);
                    assortment.setColor(c);
                }
            }
        });
        finishForm();
    }

    @Override
    protected boolean accept() {
        // Only the code is required. Name, image and colour may stay empty.
        if (assortment.getMenuCode() == null || assortment.getMenuCode().trim().equals("")) {
            MsgUtils.error(Localization.getString("dialog.setup.commodity_assortments_list.code_required"), this);
            return false;
        }
        // Choosing the null entry clears both the parent menu and the parent id.
        CommodityMenu parent = (CommodityMenu) cmbParent.getSelectedItem();
        assortment.setParentMenu(parent);
        assortment.setParentId(parent == null ? null : parent.getId());
        return true;
    }

    /**
     * The parent choices are the bean's menus without the menu itself.
     */
    public void setAssortment(CommodityAssortment assortment) {
        CommodityAssortment oldValue = this.assortment;
        this.assortment = assortment;
        firePropertyChange("assortment", oldValue, assortment);
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        for (CommodityMenu menu : assortment.getMenus()) {
            // The null entry is always kept. A menu with the edited menu's id is skipped, so a
            // menu cannot be chosen as its own parent. When the edited menu has no id yet, as a
            // new one does, every menu is offered.
            if (menu == null || assortment.getId() == null || !assortment.getId().equals(menu.getId())) {
                model.addElement(menu);
                // The entry whose id equals the stored parent id is preselected. If none matches,
                // the model keeps its default selection.
                if (menu != null && menu.getId().equals(assortment.getParentId())) {
                    model.setSelectedItem(menu);
                }
            }
        }
        cmbParent.setModel(model);
        // Without a colour, the button takes the default background of a fresh JButton. This also
        // clears any colour left from the previous menu.
        btnColor.setBackground(assortment.getColor() == null ? new JButton().getBackground() : assortment.getColor());
    }

    public CommodityAssortment getAssortment() {
        return assortment;
    }

    private CommodityAssortment assortment;
    private JComboBox cmbParent = new JComboBox();
    private JButton btnColor = new JButton(" ");
}
