/*
 * Shows the restaurant's table definitions in a sortable SwingX grid inside an internal frame, and
 * lets the user add, edit, delete, mark and search them. The table model keeps no rows of its own.
 * Every count and cell is read from the restaurant setup in the global configuration, so each
 * change made here is first written there and then announced with a fire call. Add and edit share
 * one modal TableDetail dialog and take effect only when it reports submission. Marks set with
 * Space are stored as model row indices in selectedIndex; they drive the row highlighter and, when
 * any exist, turn Delete into a walk over the marked rows.
 */
package sk.tallemex.pos.setup.view;

import general.ERPSingleton;

import helper.setup.restaurant.TableDefinition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.table.AbstractTableModel;

import localization.Localization;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jdesktop.swingx.JXStatusBar;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.ConditionalHighlighter;
import org.jdesktop.swingx.decorator.Filter;
import org.jdesktop.swingx.decorator.FilterPipeline;
import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.decorator.CompoundHighlighter;
import org.jdesktop.swingx.decorator.PatternFilter;

import sk.tallemex.pos.setup.controller.MainController;
import sk.tallemex.utils.MsgUtils;

public class TablesList extends JInternalFrame implements InternalFrameListener {

    /**
     * Header texts in model column order. getColumnCount returns 3 to match, and the search label,
     * status bar and find menu take their texts from here by column index.
     */
    private static final String[] COLUMN_NAME = {Localization.getString("dialog.setup.tables_list.column_name.number"),
            Localization.getString("dialog.setup.tables_list.column_name.description"),
            Localization.getString("dialog.setup.tables_list.column_name.room")
    };

    public TablesList(MainController controller) {
        super(Localization.getString("dialog.setup.tables_list.title"));
        setResizable(true);
        setIconifiable(true);
        setMaximizable(true);
        setClosable(true);
        mainController = controller;
        // Built once with modal true, so setVisible(true) in addItem and editItem blocks until the
        // dialog is hidden. The same instance serves every add and edit.
        detail= new TableDetail(mainController.getFrame(), true);
        setSize(300, 400);
        initComponent();
    }

    protected void initComponent() {
        // The window system does not close the frame by itself. internalFrameClosing sends the
        // close request to closeFrame, so the controller does the closing.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addInternalFrameListener(this);
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes these keys work while focus is on any component
        // in the frame, the search box included. That is why the select action checks the box's
        // focus.
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "ADD");
        getActionMap().put("ADD", actionAdd);
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_MASK), "EDIT");
        getActionMap().put("EDIT", actionEdit);
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "REMOVE");
        getActionMap().put("REMOVE", actionRemove);
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "SELECT");
        getActionMap().put("SELECT", actionSelect);
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ESCAPE");
        getActionMap().put("ESCAPE", actionEscape);

        // This empty model is replaced by the real one further down.
        table = new JXTable(new Object[][]{}, new Object[]{}) {

            @Override
            public boolean getScrollableTracksViewportHeight() {
                // When the rows are shorter than the view, the table is stretched to the viewport
                // height, so the area below the last row is still part of the table and its popup
                // menu can be opened there. Otherwise the table keeps its own height and the
                // scroll pane scrolls.
                if (getPreferredSize().height < getParent().getHeight()) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean getScrollableTracksViewportWidth() {
                // The same rule applies to width. With AUTO_RESIZE_OFF the table fills a wider
                // viewport, but scrolls horizontally once its columns are wider than the view.
                if (getPreferredSize().width < getParent().getWidth()) {
                    return true;
                }
                return false;
            }
        };

        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // marked rows are highlighted
        table.setHighlighters(new CompoundHighlighter(new Highlighter[]{new ConditionalHighlighter(Color.ORANGE, Color.RED, -1, -1) {

                @Override
                protected boolean test(ComponentAdapter adapter) {
                    // adapter.row is a view row. It is converted because marks are stored as model
                    // indices, so a mark stays on its table after sorting or filtering.
                    if (selectedIndex.contains(table.convertRowIndexToModel(adapter.row))) {
                        return true;
                    }
                    return false;
                }
            }}));
        setLayout(new BorderLayout());

        centralPanel.setLayout(new BorderLayout());

        // The search panel sits under the grid and starts hidden; showSearchPanel reveals it.
        centralPanel.add(new JScrollPane(table), BorderLayout.CENTER);
        centralPanel.add(searchPanel, BorderLayout.SOUTH);
        searchPanel.setVisible(false);


        add(centralPanel, BorderLayout.CENTER);

        JButton button = new JButton(actionAdd);
        toolbar.add(button);
        button = new JButton(actionEdit);
        toolbar.add(button);
        button = new JButton(actionRemove);
        toolbar.add(button);
        add(toolbar, BorderLayout.NORTH);

        // pridat menu
        JMenuItem menuItem = new JMenuItem(actionAdd);
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
        contextMenu.add(menuItem);
        menuItem = new JMenuItem(actionEdit);
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_MASK));
        contextMenu.add(menuItem);
        menuItem = new JMenuItem(actionRemove);
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        contextMenu.add(menuItem);
        contextMenu.addSeparator();
        menuItem = new JMenuItem(actionSelect);
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0));
        contextMenu.add(menuItem);

        contextMenu.addSeparator();
        // Ctrl+F opens the search on the first column, the table number, through the same action
        // that F5 uses.
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK), "find");
        getActionMap().put("find", actionFind[0]);
        menuItem = new JMenuItem(getActionMap().get("find"));
        menuItem.setText(Localization.getString("dialog.setup.entity_list.popup_menu.find"));
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK));
        contextMenu.add(menuItem);


        // Each method reads the restaurant setup on every call, so the grid mirrors the
        // configuration. After any change to it, a matching fire call is needed before the view
        // repaints.
        tableModel = new AbstractTableModel() {

            @Override
            public int getColumnCount() {
                return 3;
            }

            @Override
            public int getRowCount() {
                return ERPSingleton.getConfig().getRestaurantSetup().getTablesCount();
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                // rowIndex is a model index; JXTable converts from the sorted or filtered view
                // before asking the model.
                TableDefinition table=ERPSingleton.getConfig().getRestaurantSetup().getTable(rowIndex);
                switch (columnIndex) {
                    case 0:
                        return table.getTableNumber();
                    case 1:
                        return table.getTableDescription();
                     case 2:
                        return table.getRoomName();
                }
                // Reached only for column indices outside 0 to 2, which getColumnCount never
                // reports.
                return null;
            }

            @Override
            public String getColumnName(int column) {
                return COLUMN_NAME[column];
            }
        };
        table.setModel(tableModel);

        // Columns keep their widths instead of shrinking to fit, and a wider table scrolls
        // horizontally.
        table.setAutoResizeMode(JXTable.AUTO_RESIZE_OFF);
        table.setComponentPopupMenu(contextMenu);


        // Column i gets key F(5 + i). Only as many keys are bound as there are columns, so with
        // three columns F5 to F7 are used and F8 to F12 stay free.
        int[] keys = new int[]{KeyEvent.VK_F5, KeyEvent.VK_F6, KeyEvent.VK_F7, KeyEvent.VK_F8, KeyEvent.VK_F9, KeyEvent.VK_F10, KeyEvent.VK_F11, KeyEvent.VK_F12};
        StringBuilder statusBarText = new StringBuilder();
        for (int i = 0; i < COLUMN_NAME.length; i++) {
            // Caps the loop at eight columns, the length of keys and of actionFind.
            if (i <= 7) {
                if (i > 0) {
                    statusBarText.append(", ");
                }
                // With the three headers this builds "F5-<number header>, F6-<description header>,
                // F7-<room header>".
                statusBarText.append("F").append(5 + i).append("-").append(COLUMN_NAME[i]);


                // Each key opens the search panel on its own column; the action key name is unique
                // per index.
                getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(keys[i], 0), "FIND_AT_COLUMN_" + i);
                getActionMap().put("FIND_AT_COLUMN_" + i, actionFind[i]);

                JMenuItem findMenuItem = new JMenuItem(actionFind[i]);
                findMenuItem.setText("   ... " + COLUMN_NAME[i]);
                findMenuItem.setAccelerator(KeyStroke.getKeyStroke(keys[i], 0));
                contextMenu.add(findMenuItem);
            }
        }
        statusbar.add(new javax.swing.JLabel(statusBarText.toString()), new JXStatusBar.Constraint(JXStatusBar.Constraint.ResizeBehavior.FILL));
        add(statusbar, BorderLayout.SOUTH);

         GroupLayout layout = new GroupLayout(searchPanel);
                searchPanel.setLayout(layout);
                layout.setHorizontalGroup(
                        layout.createParallelGroup(GroupLayout.LEADING)
                        .add(layout.createSequentialGroup()
                            .add(searchLabel)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(searchBox, GroupLayout.PREFERRED_SIZE, 123, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(searchLabelHelp)
                            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );
                layout.setVerticalGroup(
                        layout.createParallelGroup(GroupLayout.LEADING)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(searchLabel)
                            .add(searchBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .add(searchLabelHelp))
                );
        searchLabelHelp.setEnabled(false);

        // Runs when Enter is pressed in the box, not on every keystroke.
        searchBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Ignored while no column is chosen, which is the state after Escape hides the
                // panel.
                if (searchSQLColumnIndex >= 0) {
                    // An empty box drops all filtering and shows every row again.
                    if (searchBox.getText().equals("")) {
                        table.setFilters(null);
                    } else {
                        // Pattern.quote makes the typed text literal, and the surrounding ".*"
                        // turns the pattern into a contains test. Matching is case-sensitive
                        // because the flags are 0, so "1.2" matches "Table 1.2" but not "102".
                        table.setFilters(new FilterPipeline(new Filter[]{new PatternFilter(".*" + Pattern.quote(searchBox.getText()) + ".*", 0, searchSQLColumnIndex)}));
                    }
                }
            }
        });


    }

    /**
     * Rereads every row from the configuration and drops all marks, since stored model indices may
     * no longer point at the same tables.
     */
    public void reload(String query) {
        tableModel.fireTableDataChanged();
        selectedIndex.clear();
    }

    /**
     * With no controller the call does nothing and the frame stays open.
     */
    protected void closeFrame() {
        if (mainController != null) {
            mainController.closeFrame(this);
        }
    }

    /**
     * column indexes COLUMN_NAME for the label and becomes the column the search box filters on.
     */
    protected void showSearchPanel(int column) {
        searchSQLColumnIndex = column;
        searchLabel.setText(COLUMN_NAME[column]);
        searchBox.setText("");
        searchPanel.setVisible(true);
        searchBox.requestFocusInWindow();
    }

    /**
     * Escape works in two steps. The first hides an open search panel and clears the chosen
     * column; the next one closes the frame. A filter already applied stays on the table.
     */
    protected void keyEscapePressed() {
        if (searchPanel.isVisible()) {
            searchPanel.setVisible(false);
            searchSQLColumnIndex = -1;
        } else {
            closeFrame();
        }
    }

    /**
     * index is a model index. convertRowIndexToView returns -1 when a filter hides that row, and
     * the selection is then left unchanged.
     */
    public void setRowSelected(int index) {
        int viewIndex = table.convertRowIndexToView(index);
        if (viewIndex >= 0) {
            table.setRowSelectionInterval(viewIndex, viewIndex);
        }
    }

    protected boolean addItem() {
        TableDefinition table = new TableDefinition();
        // The dialog edits this fresh object directly. It reaches the configuration only on
        // submission, so a cancelled entry leaves nothing behind.
        detail.setTable(table);
        ERPSingleton.registerFocusKey();
        detail.setVisible(true);
        ERPSingleton.unregisterFocusKey();
        if (detail.isSubmitted()) {
            ERPSingleton.getConfig().getRestaurantSetup().addTable(table);
            // The new table is treated as the last model row. With 4 tables before, the count
            // becomes 5, and row 4 is announced and selected.
            int lastRow = ERPSingleton.getConfig().getRestaurantSetup().getTablesCount();
            tableModel.fireTableRowsInserted(lastRow - 1, lastRow - 1);
            setRowSelected(lastRow - 1);
            return true;
        } else {
            return false;
        }
    }

    /**
     * index is a model index. The dialog works on a copy, so a cancelled edit leaves the stored
     * table untouched. On submission the three fields are copied back into the stored object; the
     * object itself is not replaced.
     */
    protected boolean editItem(int index) {
        TableDefinition table = new TableDefinition();

        TableDefinition origTable=ERPSingleton.getConfig().getRestaurantSetup().getTable(index);
        table.setTableDescription(origTable.getTableDescription());
        table.setTableNumber(origTable.getTableNumber());
        table.setRoomName(origTable.getRoomName());

        detail.setTable(table);
        ERPSingleton.registerFocusKey();
        detail.setVisible(true);
        ERPSingleton.unregisterFocusKey();
        if (detail.isSubmitted()) {

            origTable.setRoomName(table.getRoomName());
            origTable.setTableDescription(table.getTableDescription());
            origTable.setTableNumber(table.getTableNumber());

            // The row keeps its position, so only that row is repainted and marks stay valid.
            tableModel.fireTableRowsUpdated(index, index);
            setRowSelected(index);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks for confirmation, naming the table by its number. Returns true only when the user
     * answered yes and the row was removed; the caller must shift any stored model indices above
     * index.
     */
    protected boolean deleteItem(int index) {
        String name=""+ERPSingleton.getConfig().getRestaurantSetup().getTable(index).getTableNumber();
        if (MsgUtils.showYesNoDialog(Localization.getString("dialog.setup.tables_list.really_want_to_delete", new String[]{"%name"}, new String[]{name}), this) == JOptionPane.YES_OPTION) {
              // Removal moves every later model row up by one, which the remove action makes up
              // for in its list of marks.
              ERPSingleton.getConfig().getRestaurantSetup().removeTable(index);
            tableModel.fireTableRowsDeleted(index, index);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void internalFrameActivated(InternalFrameEvent e) {
    }

    @Override
    public void internalFrameClosed(InternalFrameEvent e) {
    }

    /**
     * Both the frame's close button and Escape end in closeFrame.
     */
    @Override
    public void internalFrameClosing(InternalFrameEvent e) {
        closeFrame();
    }

    @Override
    public void internalFrameDeactivated(InternalFrameEvent e) {
    }

    @Override
    public void internalFrameDeiconified(InternalFrameEvent e) {
    }

    @Override
    public void internalFrameIconified(InternalFrameEvent e) {
    }

    @Override
    public void internalFrameOpened(InternalFrameEvent e) {
    }
    /**
     * Model column filtered by the search box. It is -1 before the panel is first opened and after
     * Escape hides it.
     */
    private int searchSQLColumnIndex = -1;
    /**
     * Model row indices of rows marked with Space, in marking order. The highlighter and the
     * remove action read them, and reload clears them.
     */
    protected List<Integer> selectedIndex = new ArrayList<>();
    protected AbstractTableModel tableModel;
    protected TablesList me = this;
    private JXTable table;
    private JToolBar toolbar = new JToolBar();
    private JXStatusBar statusbar = new JXStatusBar();
    private JPopupMenu contextMenu = new JPopupMenu();
    private JPanel searchPanel = new JPanel();
    private JPanel centralPanel = new JPanel();
    private JLabel searchLabel = new JLabel();
    private JLabel searchLabelHelp = new JLabel("F1 - " + Localization.getString("dialog.setup.entity_list.helpe"));
    private JTextField searchBox = new JTextField(20);
    protected MainController mainController;
    /**
     * The Insert key, the toolbar button and the popup menu all share this one action.
     */
    private AbstractAction actionAdd = new AbstractAction(Localization.getString("dialog.setup.entity_list.popup_menu.add_item")) {

        @Override
        public void actionPerformed(ActionEvent e) {
            if (addItem()) {
            }
        }
    };
    private AbstractAction actionEdit = new AbstractAction(Localization.getString("dialog.setup.entity_list.popup_menu.edit_item")) {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Edits the selected row after converting it from a view to a model index; nothing
            // happens without a selection.
            if (table.getSelectedRow() >= 0) {
                if (editItem(table.convertRowIndexToModel(table.getSelectedRow()))) {
                }
            }
        }
    };
    private AbstractAction actionRemove = new AbstractAction(Localization.getString("dialog.setup.entity_list.popup_menu.remove_item")) {

        @Override
        public void actionPerformed(ActionEvent e) {
            // With marks present, each marked row is offered in turn. Marks above a deleted row
            // shift down by one and its own entry is dropped. For marks [2, 5], row 2 is deleted,
            // 5 becomes 4, and then row 4 is offered.
            if (selectedIndex.size() != 0) {
                for (int i = 0; i < selectedIndex.size(); i++) {
                    int modelIndex = selectedIndex.get(i);
                    // A row the user declines keeps its mark, and the loop moves on to the next
                    // one.
                    if (deleteItem(modelIndex)) {
                        for (int j = 0; j < selectedIndex.size(); j++) {
                            if (selectedIndex.get(j) > modelIndex) {
                                selectedIndex.set(j, selectedIndex.get(j) - 1);
                            }
                        }
                        selectedIndex.remove(i);
                        // Undoes the loop step, so the next mark is not skipped.
                        i--;
                    }
                }
            } else {
                // Without marks, only the selected row is offered, converted from a view to a
                // model index.
                if (table.getSelectedRow() >= 0) {
                    if (deleteItem(table.convertRowIndexToModel(table.getSelectedRow()))) {
                    }
                }
            }
        }
    };
    private AbstractAction actionSelect = new AbstractAction(Localization.getString("dialog.setup.entity_list.popup_menu.select_item")) {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Space is ignored while the search box has focus. The binding covers the whole frame,
            // so typing a space would otherwise also mark a row.
            if (table.getSelectedRow() < 0 || searchBox.isFocusOwner()) {
                return;
            }
            // Kept as an Integer so that remove below deletes this value from the list rather than
            // the element at that position.
            Integer index = table.convertRowIndexToModel(table.getSelectedRow());
            if (selectedIndex.contains(index)) {
                selectedIndex.remove(index);
            } else {
                selectedIndex.add(index);
            }
            // Repaints the row so the highlighter shows its new mark state.
            tableModel.fireTableRowsUpdated(index, index);
            // Moves the selection one row down when there is one, so pressing Space repeatedly
            // marks consecutive rows. On the last row the selection stays where it is.
            if (table.getRowCount() > table.getSelectedRow() + 1) {
                table.setRowSelectionInterval(table.getSelectedRow() + 1, table.getSelectedRow() + 1);
            }
        }
    };
    private AbstractAction actionEscape = new AbstractAction(Localization.getString("dialog.setup.entity_list.popup_menu.exit")) {

        @Override
        public void actionPerformed(ActionEvent e) {
            keyEscapePressed();
        }
    };
    /**
     * One action per column, indexed like the F-key bindings. The constructor binds only as many
     * as there are columns.
     */
    private AbstractAction[] actionFind = new AbstractAction[]{
        new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                showSearchPanel(0);
            }
        }, new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                showSearchPanel(1);
            }
        }, new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                showSearchPanel(2);
            }
        }, new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                showSearchPanel(3);
            }
        }, new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                showSearchPanel(4);
            }
        }, new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                showSearchPanel(5);
            }
        }, new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                showSearchPanel(6);
            }
        }, new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                showSearchPanel(7);
            }
        }
    };


    /**
     * Modal dialog created in the constructor and reused by addItem and editItem.
     */
    private TableDetail detail;
}
