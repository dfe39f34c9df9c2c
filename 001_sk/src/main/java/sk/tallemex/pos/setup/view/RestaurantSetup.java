/*
 * Builds a restaurant setup form whose check boxes, spinners, text field, combo box and text area
 * are bound by property name to the bean through SetupDialog's helpers. All bindings are created
 * in initComponents and activated together by one bindingGroup.bind(). setSetup later hands the
 * bean to changeSetup. That fills the order-to-kitchen combo from the bean's list, and only then
 * are the bindings pointed at the bean. getSetup returns the same bean the user has been editing.
 */
package sk.tallemex.pos.setup.view;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;

import localization.Localization;

/**
 * Restaurant setup dialog: table selection, sortiment, kitchen order printing and the other POS of
 * the restaurant (one host a line) of a setup.bean.RestaurantSetup.
 */
public class RestaurantSetup extends SetupDialog {

    private sk.tallemex.pos.setup.controller.RestaurantSetup controller;

    public RestaurantSetup(Frame parent, boolean modal, sk.tallemex.pos.setup.controller.RestaurantSetup controller) {
        super(parent, modal, Localization.getString("dialog.restaurant_setup.title"));
        this.controller = controller;
        initComponents();
    }

    private void initComponents() {
        JPanel p = panel();
        // "span" stretches each check box across all three columns of the panel layout, so it
        // takes a whole row.
        p.add(check("openDeskSelectionAfterLogin", "dialog.restaurant_setup.open_desk_selection_after_login"), "span");
        p.add(check("tryToLoginAfterLogout", "dialog.restaurant_setup.try_to_login_after_logout"), "span");
        p.add(check("quickBillEnabled", "dialog.restaurant_setup.quick_bill_enabled"), "span");
        p.add(check("dontDisplayBillSelectionForOneBillsTable", "dialog.restaurant_setup.dont_display_bill_selection_for_one_bills_table"), "span");
        p.add(check("virtualTable", "dialog.restaurant_setup.virtual_table"), "span");
        p.add(check("hashSortimentToMemory", "dialog.restaurant_setup.hash_sortiment_to_memory"), "span");
        p.add(check("showSortimentAtRootAfterParagonClosed", "dialog.restaurant_setup.show_sortiment_at_root_after_paragon_closed"), "span");
        p.add(check("sortCommodityBySortimentIndex", "dialog.restaurant_setup.sort_commodity_by_sortiment_index"), "span");
        p.add(check("totalVoidPrintOrderToKitchen", "dialog.restaurant_setup.total_void_print_order_to_kitchen"), "span");
        // Table screen positions are limited to 0..100.
        row(p, "dialog.restaurant_setup.show_tables_at_screen_x", spinner("showTablesAtScreenX", new SpinnerNumberModel(0, 0, 100, 1)));
        row(p, "dialog.restaurant_setup.show_tables_at_screen_y", spinner("showTablesAtScreenY", new SpinnerNumberModel(0, 0, 100, 1)));
        row(p, "dialog.restaurant_setup.graphical_desk_selection_schema", text("graphicalDeskSelectionSchema"));
        // The choices come from the bean's orderToKitchenModes list, loaded by changeSetup; until
        // a bean is set the combo is empty.
        row(p, "dialog.restaurant_setup.order_to_kitchen", combo("orderToKitchen", "orderToKitchenModes"));
        // The port spinner starts at 5556 and allows the full 0..65535 port range.
        row(p, "dialog.restaurant_setup.server_port", spinner("serverPort", new SpinnerNumberModel(5556, 0, 65535, 1)));
        JTextArea clients = new JTextArea(5, 30);
        // The text area is bound with the plain bind because no helper builds a text area; the
        // scroll pane wraps it only for display.
        bind("clients", clients, "text");
        row(p, "dialog.restaurant_setup.clients", new JScrollPane(clients));

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(p, BorderLayout.CENTER);
        getContentPane().add(buttons(), BorderLayout.SOUTH);

        // Binding must come after every helper call above, since each helper only adds its binding
        // to the group.
        bindingGroup.bind();
    }

    public sk.tallemex.pos.setup.bean.RestaurantSetup getSetup() {
        // Returns null until setSetup has been called.
        return (sk.tallemex.pos.setup.bean.RestaurantSetup) setupBean();
    }

    /**
     * The bean is edited in place; the controller copies it into the configuration on submit.
     */
    public void setSetup(sk.tallemex.pos.setup.bean.RestaurantSetup setup) {
        changeSetup(setup);
        // Sized once the choices are loaded.
        pack();
        setLocationRelativeTo(getParent());
    }
}
