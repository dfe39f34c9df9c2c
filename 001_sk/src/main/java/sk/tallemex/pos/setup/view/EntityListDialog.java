package sk.tallemex.pos.setup.view;

import general.ERPSingleton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import localization.Localization;

import mySwing.table.SQLTableModel;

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

/*
 * Abstract class for object who select / browsing data from database.
 */
public abstract class EntityListDialog extends JDialog implements WindowListener {
    /**
     * -1 while no search panel is shown. The search box listener ignores input in that state.
     */
    private int searchSQLColumnIndex = -1; // used only in search dialog - contain column witch we search!!!

    // contain rows ... this is used when user select more then one row
    protected List<Integer> selectedIndex = new ArrayList<Integer>();

    protected SQLTableModel sqlModel; // instance of sql model
    protected Map<Object,ColumnDefinition> columnDefinition = new HashMap<Object,ColumnDefinition>(); // columns definitions
    protected EntityListDialog me = this;     // instance of this Dialog

    protected JXTable table;       // table with content

    private JToolBar toolbar = new JToolBar();
    private JXStatusBar statusbar = new JXStatusBar();

    private JPopupMenu contextMenu = new JPopupMenu(); // context menu

    private JPanel searchPanel = new JPanel();
    private JPanel centralPanel = new JPanel();
    private JLabel searchLabel = new JLabel();
    private JLabel searchLabelHelp = new JLabel("F1 - "+Localization.getString("dialog.setup.entity_list.helpe"));
    private JTextField searchBox = new JTextField(20);

    /**
     * Null until the user chooses a row. It is reset to null by closeFrame().
     */
    private Map<Object,Object> selectedItem;   // content item witch user selected

    /******************************************************************************
     * actions - for using with popupmenu or for keyboard short cuts
     ******************************************************************************/
    // ACTION - Item/row selected
    private AbstractAction actionSelected = new AbstractAction(Localization.getString("dialog.setup.entity_list.popup_menu.set_item")) {
        public void actionPerformed(ActionEvent e) { itemSelected(); }
    };

    // ACTION - Adding new item
    private AbstractAction actionAdd = new AbstractAction(Localization.getString("dialog.setup.entity_list.popup_menu.add_item")) {
        public void actionPerformed(ActionEvent e) {
            if (addItem() == true) {
            }
        }
    };
    // ACTION - Edit selected item
    private AbstractAction actionEdit= new AbstractAction(Localization.getString("dialog.setup.entity_list.popup_menu.edit_item")) {
        public void actionPerformed(ActionEvent e) {
            // The view row is converted to a model row, so sorting and filtering do not shift
            // which item is edited.
            if (table.getSelectedRow() >= 0) {
                if (editItem(table.convertRowIndexToModel(table.getSelectedRow())) == true) {
                }
            }
        }
    };
    // ACTION - Remove selected item
    private AbstractAction actionRemove = new AbstractAction(Localization.getString("dialog.setup.entity_list.popup_menu.remove_item")) {
        // Each pass tries the next marked entry; one that cannot be deleted stays marked. After a successful delete, marked entries
        // above it drop by one, because the rows after a deleted row move up one place. For
        // example, marks {5, 2, 7} become {2, 6} once row 5 is deleted.
        public void actionPerformed(ActionEvent e) {
            if (selectedIndex.size() != 0) {
                for (int i = 0 ; i < selectedIndex.size() ; i++) {
                    int deleted = selectedIndex.get(i);
                    if (deleteItem(deleted) == true) {
                        sqlModel.fireTableRowsDeleted(deleted, deleted);
                        for (int j = 0 ; j < selectedIndex.size(); j++) {
                            if (selectedIndex.get(j) > deleted) selectedIndex.set(j, selectedIndex.get(j)-1);
                        }
                        selectedIndex.remove(i);
                        i--;
                    }
                }
            }
            else
                if (table.getSelectedRow() >= 0) {
                    if (deleteItem(table.convertRowIndexToModel(table.getSelectedRow())) == true) {
                        sqlModel.fireTableRowsDeleted(  table.convertRowIndexToModel(table.getSelectedRow()),
                                                        table.convertRowIndexToModel(table.getSelectedRow()));
                    }
                }
        }
    };
    // ACTION - Mark selected rows
    private AbstractAction actionSelect = new AbstractAction(Localization.getString("dialog.setup.entity_list.popup_menu.select_item")) {
        public void actionPerformed(ActionEvent e) {
            // This is an Integer, not an int, so remove() below takes the value out of the list
            // rather than the entry at that position.
            if (table.getSelectedRow() < 0 || searchBox.isFocusOwner()) return;
            Integer index = table.convertRowIndexToModel(table.getSelectedRow());

            // Space toggles the mark on the current row. selectedIndex holds model row indices,
            // and the highlighter reads it to colour marked rows.
            if (selectedIndex.contains(index)) selectedIndex.remove(index);
            else selectedIndex.add(index);
            // Repaints the row so the highlighter shows the new mark state.
            sqlModel.fireTableRowsUpdated(index, index);
            // go to next line
            if (table.getRowCount() > (table.getSelectedRow()+1))
                table.setRowSelectionInterval(table.getSelectedRow()+1, table.getSelectedRow()+1);
        }
    };

    /**
     * Bound to Escape. It first hides the search panel and closes the dialog only on a second
     * press.
     */
    private AbstractAction actionEscape = new AbstractAction(Localization.getString("dialog.setup.entity_list.popup_menu.exit")) {
        public void actionPerformed(ActionEvent e) {
            keyEscapePressed();
        }
    };
    // for searching in columns
    private AbstractAction actionFind[] = {
        new AbstractAction() {
            public void actionPerformed(ActionEvent e) { showSearchPanel(0); }
        },
        new AbstractAction() {
            public void actionPerformed(ActionEvent e) { showSearchPanel(1); }
        },
        new AbstractAction() {
            public void actionPerformed(ActionEvent e) { showSearchPanel(2); }
        },
        new AbstractAction() {
            public void actionPerformed(ActionEvent e) { showSearchPanel(3); }
        },
        new AbstractAction() {
            public void actionPerformed(ActionEvent e) { showSearchPanel(4); }
        },
        new AbstractAction() {
            public void actionPerformed(ActionEvent e) { showSearchPanel(5); }
        },
        new AbstractAction() {
            public void actionPerformed(ActionEvent e) { showSearchPanel(6); }
        },
        new AbstractAction() {
            public void actionPerformed(ActionEvent e) { showSearchPanel(7); }
        },
    };
    /*****************************************************************************
     * Abstract / Protected methods
     *****************************************************************************/

    /**
     * Return all column ids.
     * 
     * @return all column ids
     */
    abstract protected Object[] getTableColumnId();
    /**
     * Return column title.
     * @param columnId is id of the column.
     * @return column title
     */
    abstract protected String getTableColumnTitle(Object columnId);

    /**
     * Return column type.
     * @param columnId is Id of the column.
     * @return class which represents the column type.
     */
    abstract protected Class<?> getTableColumnClass(Object columnId);

    /**
     * Return the SQL name of the column.
     * @param columnId is Id of the column.
     * @return SQL column name
     */
    abstract protected Object getTableColumnSQLName(Object columnId);

    /**
     * Register columns before it will be used.
     * Call: columnDefinition.put(columnId, new ColumnDefinition("column title", "column_sql_name", Integer.class));
     */
    abstract protected void initColumnsDefinition();

    /**
     * Action before adding item. This method will be call by ADD Action.
     * @return false when not allow adding item.
     */
    abstract protected boolean addItem();
    /**
     * Action for edit selected item. This method will be call by EDIT Action.
     * @param index is row number.
     * @return false when not allow editing item.
     */
    abstract protected boolean editItem(int index);

    /**
     * Action for delete selected item. This method will be call by REMOVE Action
     * @param index is row number
     * @return false when not allow deleting item.
     */
    abstract protected boolean deleteItem(int index);


    /*****************************************************************************
     * Methods
     *****************************************************************************/

    protected EntityListDialog(String title, Frame owner) {
        // The dialog is modal, so the caller's setVisible(true) returns only after dispose(). The
        // caller then reads getItemSelected().
        super(owner, title, true);
        setResizable(true);

        // Runs before initComponent because the dialog is built from the column callbacks. Both
        // calls happen inside the superclass constructor, so a subclass override sees its own
        // fields still at their default values.
        initColumnsDefinition();
        initComponent();
    }

    protected EntityListDialog(String title, Dialog owner) {
        super(owner, title, true);
        setResizable(true);
        initColumnsDefinition();
        initComponent();
    }

    protected void initComponent() {
        // set close operation & window handling
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(this);
        // set action for JRootPane & keyboard shortcut
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "ADD");
        getRootPane().getActionMap().put("ADD", actionAdd);
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_MASK), "EDIT");
        getRootPane().getActionMap().put("EDIT", actionEdit);
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "REMOVE");
        getRootPane().getActionMap().put("REMOVE", actionRemove);
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "SELECT");
        getRootPane().getActionMap().put("SELECT", actionSelect);
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ESCAPE");
        getRootPane().getActionMap().put("ESCAPE", actionEscape);

        // creation of table
        table = new JXTable(new Object[][] {}, new Object[] {}) {
            // While the table is shorter or narrower than its viewport, it stretches to fill it.
            // Otherwise it keeps its preferred size and scrolls, because auto resize is turned
            // off.
            public boolean getScrollableTracksViewportHeight() {
                if (getPreferredSize().height < getParent().getHeight()) return true;
                else return false;
            }
            public boolean getScrollableTracksViewportWidth() {
                if (getPreferredSize().width < getParent().getWidth()) return true;
                else return false;
            }
        };
        // Only one row can be selected at a time. Marking several rows is handled separately
        // through selectedIndex.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // set highlight color for marked rows
        table.setHighlighters(new CompoundHighlighter(new Highlighter[]{
            new ConditionalHighlighter(Color.ORANGE, Color.RED, -1, -1) {
                protected boolean test(ComponentAdapter adapter) {
                    // adapter.row is a view row, so it is converted to a model index before
                    // comparing it with selectedIndex.
                    if (selectedIndex.contains(table.convertRowIndexToModel(adapter.row))) return true;
                    else return false;
            }
        }}));
        // set event when user select row by enter or mouse double click
        table.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "SELECTED");
        table.getActionMap().put("SELECTED", actionSelected);
        table.addMouseListener(new MouseListener() {
            // A double click chooses the row, the same as Enter.
            public void mouseClicked(MouseEvent e) { if (e.getClickCount() == 2) itemSelected(); }
            public void mouseEntered(MouseEvent e) {}
            public void mouseExited(MouseEvent e) {}
            public void mousePressed(MouseEvent e) {}
            public void mouseReleased(MouseEvent e) {}
        });
        // setting layout
        setLayout(new BorderLayout());
        centralPanel.setLayout(new BorderLayout());
        centralPanel.add(new JScrollPane(table), BorderLayout.CENTER);
        centralPanel.add(searchPanel, BorderLayout.SOUTH);
        // Stays hidden until one of the F5 to F12 search actions shows it.
        searchPanel.setVisible(false);
        add(centralPanel, BorderLayout.CENTER);

        JButton button;

        // add buttons to the toolbar
        button = new JButton(actionAdd);
        toolbar.add(button);

        button = new JButton(actionEdit);
        toolbar.add(button);

        button = new JButton(actionRemove);
        toolbar.add(button);

        add(toolbar, BorderLayout.NORTH);

        JMenuItem menuItem;
        menuItem = new JMenuItem(actionAdd);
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

        menuItem = new JMenuItem(actionSelected);
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
        contextMenu.add(menuItem);
        contextMenu.addSeparator();

        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK), "find");
        getRootPane().getActionMap().put("find", actionFind[0]);
        menuItem = new JMenuItem(getRootPane().getActionMap().get("find"));
        menuItem.setText(Localization.getString("dialog.setup.entity_list.popup_menu.find"));
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK));
        contextMenu.add(menuItem);

        // creation sql model
        sqlModel = new SQLTableModel(ERPSingleton.getJdbcDatabase().getConnection()) {
            public String getColumnName(int column) {
                return getTableColumnTitle(getColumnId(column)).toString();
            }
            public int getColumnCount() { return getTableColumnId().length; }
            public Object getColumnId(int column) { return getTableColumnId()[column]; }
            public String getColumnSQLName(int column) { return getTableColumnSQLName(getColumnId(column)).toString(); }
            public Class<?> getColumnClass(int columnIndex) { return getTableColumnClass(getColumnId(columnIndex)); }
        };
        table.setModel(sqlModel);
        // set auto resize mode
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // set popup menu to the table
        table.setComponentPopupMenu(contextMenu);
        // add menu items for searching in the columns
        JMenuItem findMenuItem;
        // Column i is searched with key F(5+i). For example, columns "Name" and "Code" give the
        // status text "F5-Name, F6-Code".
        int key[] = { KeyEvent.VK_F5, KeyEvent.VK_F6, KeyEvent.VK_F7, KeyEvent.VK_F8,
                      KeyEvent.VK_F9, KeyEvent.VK_F10, KeyEvent.VK_F11, KeyEvent.VK_F12, };
        StringBuilder statusBarText = new StringBuilder();

        // Only the first eight columns get search shortcuts. This matches the eight entries in key
        // and actionFind.
        for (int i = 0; i < sqlModel.getColumnCount()  && i <= 7; i++) {
            if (i > 0) statusBarText.append(", ");
            statusBarText.append("F").append(5+i).append("-").append(sqlModel.getColumnName(i));
            getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(key[i], 0), "FIND_AT_COLUMN_"+i);
            getRootPane().getActionMap().put("FIND_AT_COLUMN_"+i, actionFind[i]);

            findMenuItem = new JMenuItem(actionFind[i]);
            findMenuItem.setText("   ... "+sqlModel.getColumnName(i));
            findMenuItem.setAccelerator(KeyStroke.getKeyStroke(key[i], 0));
            contextMenu.add(findMenuItem);
        }
        statusbar.add(new javax.swing.JLabel(statusBarText.toString()), new JXStatusBar.Constraint(JXStatusBar.Constraint.ResizeBehavior.FILL));
        add(statusbar, BorderLayout.SOUTH);

        // searching panel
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
            .add(searchBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .add(searchLabelHelp))
        );
        searchLabelHelp.setEnabled(false);
        // Searching happens when Enter is pressed in the box. Empty text removes all filters.
        // Otherwise only rows whose text in the chosen column contains the entry are shown.
        searchBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (searchSQLColumnIndex >= 0) {
                    if (searchBox.getText().equals("")) table.setFilters(null);
                    else
                        table.setFilters(new FilterPipeline( new Filter[] {
                            new PatternFilter(".*"+Pattern.quote(searchBox.getText())+".*", 0, searchSQLColumnIndex)
                        } ));
                }
            }
        });
    }

    /**
     * This method is called by call when want reload data from database.
     * @param query is SQL query for select record.
     */
    public void reload(String query) {
        // Marks are cleared after reloading because they are row indices into the previous result.
        sqlModel.setQuery(query);
        sqlModel.reload();
        selectedIndex.clear();
    }


    protected void closeFrame() {
        // A null selection tells the caller that nothing was chosen.
        selectedItem = null;
        dispose();
    }
    /**
     * Show a panel with searching thing in a column witch we want to find.
     * @param sqlColumnIndex witch column we looking for.
     */
    protected void showSearchPanel(int sqlColumnIndex) {
        // Stores the model column that the search box filters on. -1 means no search is active.
        searchSQLColumnIndex = sqlColumnIndex;
        searchLabel.setText(sqlModel.getColumnName(sqlColumnIndex));
        searchBox.setText("");
        searchPanel.setVisible(true);
        searchBox.requestFocusInWindow();
    }
    /**
     * Escape was pressed.
     */
    protected void keyEscapePressed() {
        // Escape hides an open search panel first and closes the dialog only on a second press.
        // Hiding the panel leaves any active filter in place.
        if (searchPanel.isVisible()) {
            searchPanel.setVisible(false);
            searchSQLColumnIndex = -1;
        }
        else closeFrame();
    }
    /**
     * Select the row with the given model index.
     * @param index is row number in the model.
     */
    public void setRowSelected(int index) {
        // The index is converted from a model index to a view index so the correct row is selected
        // when the table is sorted or filtered.
        index = table.convertRowIndexToView(index);
        table.setRowSelectionInterval(index, index);
    }
    /**
     * Return item witch user selected.
     * A) selected.get("ID")
     * B) selected.get("column_id").
     *
     * If retur null than user don`t select anything (used ESC for exit).
     * @return item witch user selected
     */
    public Map<Object,Object> getItemSelected() { return selectedItem; }
    /**
     * Action when user selected record from the JTable.
     */
    private void itemSelected() {
        if (table.getSelectedRow() >= 0) {  // have some item selected

            // The map is keyed by the ids in columnDefinition, and each value is read by that
            // column's SQL name. "ID" is added only when the row's "id" value is not null.
            int index = table.convertRowIndexToModel(table.getSelectedRow());
            Map<Object,Object> item = new HashMap<Object,Object>();

            try {
                for (Object columnId : columnDefinition.keySet())
                    item.put(columnId, sqlModel.getValueAt(index, columnDefinition.get(columnId).getSqlName()));
                // selected item id - mean row id in a table
                if (sqlModel.getValueAt(index, "id") != null) item.put("ID", sqlModel.getValueAt(index, "id"));

                selectedItem = item;
                // The dialog closes only after a complete item has been built. If any lookup
                // fails, selectedItem becomes null and the dialog stays open.
                dispose();  // dismiss dialog
                return;
            }
            catch (Exception exception) {
                selectedItem = null;
            }
        }
        else selectedItem = null;
    }

    /**
     * This class serve as container for SQL column definition for each column.
     */
    protected class ColumnDefinition {
        /**
         * Holds the title, SQL name and value class for one column. itemSelected() uses the SQL
         * name to read the row's values.
         */
        private String title;
        private String sqlName;
        private Class<?> columnDataType;

        public ColumnDefinition(String title, String sqlName, Class<?> columnDataType) {
            this.title = title;
            this.sqlName = sqlName;
            this.columnDataType = columnDataType;
        }

        public Class<?> getColumnDataType() { return columnDataType; }
        public void setColumnDataType(Class<?> columnDataType) { this.columnDataType = columnDataType; }
        public String getSqlName() { return sqlName; }
        public void setSqlName(String sqlName) { this.sqlName = sqlName; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
    }
    // WindowListener interface
    public void windowActivated(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}
    /**
     * Closing the window through its frame behaves like leaving without a choice.
     */
    public void windowClosing(WindowEvent e) { closeFrame(); }
    public void windowDeactivated(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}

}
