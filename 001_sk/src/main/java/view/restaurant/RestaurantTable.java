/*
 * A modal dialog for choosing a restaurant table from a single-selection list. Each row is drawn
 * as a large colored button showing the table number beside a grid of that table's paragons, read
 * live from the restaurant hash held by ERPSingleton. The caller fills the list with setTables,
 * and the controller reads the choice back through getSelectedTable when OK is triggered. OK and
 * Cancel, whether clicked or reached by keyboard, only call submitInvoke or cancelInvoke on the
 * controller. The navigation buttons move the selection by feeding synthetic key presses to the
 * list.
 */
package view.restaurant;

import general.ERPSingleton;

import helper.setup.restaurant.TableDefinition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

import localization.Localization;

import org.jdesktop.swingx.JXList;

import sk.tallemex.pos.data.holder.ParagonInfo;
import sk.tallemex.swing.ColorizedButton;
import sk.tallemex.utils.WindowUtils;

import ui.controller.ERPSelectRestaurantTableController;

public class RestaurantTable extends JDialog {

    private static final long serialVersionUID = 1L;
    public static final int TABLE = 1;
    public static final int SUBTABLE = 2;
    private ERPSelectRestaurantTableController controller;
    /**
     * Holds TableDefinition values only. The cell renderer and getSelectedTable both cast to that
     * type, and the constructor installs a DefaultListModel that setTables casts to.
     */
    private JXList table = new JXList();
    private ColorizedButton okButton = new ColorizedButton(Localization.getString("general.ok"), Color.BLUE);
    private ColorizedButton cancel = new ColorizedButton(Localization.getString("general.cancel"), Color.PINK);
    private ColorizedButton up = new ColorizedButton(Localization.getString("dialog.select_subtable.up"), Color.BLUE);
    private ColorizedButton pageUp = new ColorizedButton(Localization.getString("dialog.select_subtable.pageup"), Color.BLUE);
    private ColorizedButton down = new ColorizedButton(Localization.getString("dialog.select_subtable.down"), Color.BLUE);
    private ColorizedButton pageDown = new ColorizedButton(Localization.getString("dialog.select_subtable.pagedown"), Color.BLUE);

    public RestaurantTable(final ERPSelectRestaurantTableController controller, JFrame owner) {
        super(owner, Localization.getString("dialog.select_subtable.title"), true);

        this.controller = controller;
        // One action serves both the Cancel button and the Escape binding. The
        // WHEN_IN_FOCUSED_WINDOW binding makes Escape cancel wherever focus sits inside the
        // dialog.
        AbstractAction escAction = new AbstractAction(Localization.getString("general.cancel")) {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                controller.cancelInvoke();
            }
        };

        cancel.setAction(escAction);
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
        getRootPane().getActionMap().put("actionESC", escAction);
        setResizable(false);
        setLayout(new BorderLayout());

        JScrollPane sp = new JScrollPane(table);
        sp.setPreferredSize(new Dimension(300, 350));
        // With both scrollbars hidden, the navigation buttons and their shortcuts are the intended
        // way to move through the list.
        sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        add(sp, BorderLayout.CENTER);

        // Must remain a DefaultListModel, because setTables casts the model to that class.
        table.setModel(new DefaultListModel());
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        table.setCellRenderer(new DefaultListCellRenderer() {

            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList list,
                    Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                // A new button tree is built on every render call, so the shown paragons follow
                // the restaurant hash as of the last repaint.
                TableDefinition table = (TableDefinition) value;
                ColorizedButton button;
                // The selected row is red and the others yellow. The paragon buttons below copy
                // this background, so the whole cell shows the selection color.
                if (isSelected) {
                    button = new ColorizedButton(Color.RED);
                } else {
                    button = new ColorizedButton(Color.YELLOW);
                }

                button.setPreferredSize(new Dimension(100, 100));
                button.setLayout(new BorderLayout());

                button.add(new JLabel(table.getTableNumber() + ""), BorderLayout.CENTER);

                final JPanel paragonPanel = new JPanel();
                paragonPanel.setOpaque(false);
                // Three rows with (count + 2) / 3 columns, which is the ceiling of count / 3. For
                // example, 7 paragons give 9 / 3 = 3 columns and 3 paragons give 1 column. With 0
                // paragons the column count is 0, which GridLayout accepts because the row count
                // is nonzero.
                paragonPanel.setLayout(new GridLayout(3, (ERPSingleton.getRestaurantHash().getParagonCount(table.getTableNumber()) + 2) / 3));

                for (int i = 0; i < ERPSingleton.getRestaurantHash().getParagonCount(table.getTableNumber()); i++) {
                    ParagonInfo info = ERPSingleton.getRestaurantHash().getParagonInfo(table.getTableNumber(), i);
                    String txt;
                    // An empty customer drops the third line, so the label keeps only sub-table,
                    // total price and user id.
                    if (info.getCustomer().equals("")) {
                        txt = info.getSubTable() + " - " + info.getTotalPrice() + "<br>" + info.getUserId();
                    } else {
                        txt = info.getSubTable() + " - " + info.getTotalPrice() + "<br>" + info.getUserId() + "<br>" + info.getCustomer();
                    }
                    // Each paragon becomes its own button tinted with the row's color. It sits
                    // inside a renderer stamp, so it is painted but cannot be clicked.
                    paragonPanel.add(new ColorizedButton(txt, button.getBackGroundColor()));
                }
                button.add(paragonPanel, BorderLayout.EAST);
                return button;
            }
        });
        //table hotovo

        //vytvorenie buttonov
        JPanel panel;
        panel = new JPanel();
        // OK and Cancel share the bottom row as two equal cells.
        panel.setLayout(new GridLayout(1, 2));
        panel.add(okButton);
        okButton.setPreferredSize(new Dimension(100, 100));
        panel.add(cancel);
        cancel.setPreferredSize(new Dimension(100, 100));
        add(panel, BorderLayout.SOUTH);
        panel = new JPanel();
        // The navigation column runs top to bottom as page up, up, down, page down.
        panel.setLayout(new GridLayout(4, 1));
        panel.add(pageUp);
        pageUp.setPreferredSize(new Dimension(100, 100));
        panel.add(up);
        up.setPreferredSize(new Dimension(100, 100));
        panel.add(down);
        down.setPreferredSize(new Dimension(100, 100));
        panel.add(pageDown);
        pageDown.setPreferredSize(new Dimension(100, 100));
        add(panel, BorderLayout.EAST);


        // Packing comes before centering so that centerWindow sees the dialog's final size.
        pack();
        WindowUtils.centerWindow(this);

        // navigation buttons forward synthetic key presses to the list;
        // the keyboard shortcuts come from the configured action ids
        AbstractAction keyUpAction = new AbstractAction(Localization.getString("dialog.select_subtable.up")) {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                // The event is delivered straight to the list, so the list's own key bindings move
                // the selection up one row, as if the user had pressed the arrow key there.
                table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
            }
        };
        up.setAction(keyUpAction);
        // The numeric id is looked up in the keyboard configuration. The same Integer serves as
        // the key in both the input map and the action map, which links the configured stroke to
        // this action.
        int actionId = 12000;
        KeyStroke ks1 = ERPSingleton.getKeyboard().getKeyStrokeForAction(actionId);
        // Binding on the navigation panel with WHEN_IN_FOCUSED_WINDOW lets the shortcut fire
        // wherever focus is within the dialog.
        panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks1, actionId);
        panel.getActionMap().put(actionId, keyUpAction);

        AbstractAction pageUpAction = new AbstractAction(Localization.getString("dialog.select_subtable.pageup")) {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // The list's own page-up handling decides how many rows the selection jumps, based
                // on the visible area.
                table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_PAGE_UP, KeyEvent.CHAR_UNDEFINED));
            }
        };
        pageUp.setAction(pageUpAction);
        // Page up uses its own configured action id, registered the same way as up.
        actionId = 12004;
        ks1 = ERPSingleton.getKeyboard().getKeyStrokeForAction(actionId);
        panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks1, actionId);
        panel.getActionMap().put(actionId, pageUpAction);


        AbstractAction pageDownAction = new AbstractAction(Localization.getString("dialog.select_subtable.pagedown")) {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED));
            }
        };
        pageDown.setAction(pageDownAction);
        // Page down uses its own configured action id and shares the navigation panel's maps.
        actionId = 12005;
        ks1 = ERPSingleton.getKeyboard().getKeyStrokeForAction(actionId);
        panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks1, actionId);
        panel.getActionMap().put(actionId, pageDownAction);

        AbstractAction keyDownAction = new AbstractAction(Localization.getString("dialog.select_subtable.down")) {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                // Mirrors the up action by pressing the down arrow on the list.
                table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
            }
        };
        down.setAction(keyDownAction);
        // Down uses its own configured action id, bound like the others.
        actionId = 12001;
        ks1 = ERPSingleton.getKeyboard().getKeyStrokeForAction(actionId);
        panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks1, actionId);
        panel.getActionMap().put(actionId, keyDownAction);

        AbstractAction enterAction = new AbstractAction(Localization.getString("general.ok")) {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // Only notifies the controller. Reading the choice and closing the dialog are left
                // to it.
                controller.submitInvoke();
            }
        };
        okButton.setAction(enterAction);
        // The OK shortcut is also registered on the navigation panel's maps, so it works from
        // anywhere in the dialog like the others.
        actionId = 10013;
        ks1 = ERPSingleton.getKeyboard().getKeyStrokeForAction(actionId);
        panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks1, actionId);
        panel.getActionMap().put(actionId, enterAction);
    }

    /**
     * JList returns null when nothing is selected, for example after setTables received an empty
     * list.
     */
    public TableDefinition getSelectedTable() {
        return (TableDefinition) table.getSelectedValue();
    }

    /**
     * Replaces every entry in order. When the list is not empty, the first table is preselected so
     * OK always has a target.
     */
    public void setTables(List<TableDefinition> tables) {
        DefaultListModel model = (DefaultListModel) table.getModel();
        // Clearing first keeps tables from a previous call from mixing with the new ones.
        model.removeAllElements();
        for (int i = 0; i < tables.size(); i++) {
            model.addElement(tables.get(i));
        }
        if (tables.size() > 0) {
            table.setSelectedIndex(0);
        }
    }
}
