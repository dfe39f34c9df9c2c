package sk.tallemex.pos.setup.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;

import localization.Localization;

/**
 * Shopper setup dialog: how the packed sale, second price, refund, void and container return keys
 * behave, and the default price level (1 to 6) of a setup.bean.ShopperSetup.
 */
public class ShopperSetup extends SetupDialog {

    private sk.tallemex.pos.setup.controller.ShopperSetup controller;

    public ShopperSetup(Frame parent, boolean modal, sk.tallemex.pos.setup.controller.ShopperSetup controller) {
        super(parent, modal, Localization.getString("dialog.shopper_setup.title"));
        this.controller = controller;
        initComponents();
    }

    private void initComponents() {
        JPanel p = panel();
        row(p, "dialog.shopper_setup.packed_sale_behaviour", behaviour("packedSaleBehaviour"));
        row(p, "dialog.shopper_setup.second_price_behaviour", behaviour("secondPriceBehaviour"));
        row(p, "dialog.shopper_setup.refund_behaviour", behaviour("refundBehaviour"));
        row(p, "dialog.shopper_setup.void_behaviour", behaviour("voidBehaviour"));
        row(p, "dialog.shopper_setup.container_return_behaviour", behaviour("containerReturnBehaviour"));
        row(p, "dialog.shopper_setup.default_price_level", spinner("defaultPriceLevel", new SpinnerNumberModel(1, 1, 6, 1)));

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(p, BorderLayout.CENTER);
        getContentPane().add(buttons(), BorderLayout.SOUTH);

        bindingGroup.bind();
    }

    /**
     * A choice of the behaviours 0, 1 and 2, shown by their names.
     */
    private JComboBox behaviour(String property) {
        JComboBox box = combo(property, "behaviourItems");
        box.setRenderer(new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                return super.getListCellRendererComponent(list, value == null ? "" : Localization.getString("dialog.shopper_setup.behaviour." + value), index, isSelected, cellHasFocus);
            }
        });
        return box;
    }

    public sk.tallemex.pos.setup.bean.ShopperSetup getSetup() {
        return (sk.tallemex.pos.setup.bean.ShopperSetup) setupBean();
    }

    /**
     * The bean is edited in place; the controller copies it into the configuration on submit.
     */
    public void setSetup(sk.tallemex.pos.setup.bean.ShopperSetup setup) {
        changeSetup(setup);
        // Sized once the choices are loaded.
        pack();
        setLocationRelativeTo(getParent());
    }
}
