package sk.tallemex.pos.setup.view;

import general.ERPSingleton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import localization.Localization;

import mySwing.table.SQLTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.swingx.JXStatusBar;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.ConditionalHighlighter;
import org.jdesktop.swingx.decorator.Filter;
import org.jdesktop.swingx.decorator.FilterPipeline;
import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.decorator.CompoundHighlighter;
import org.jdesktop.swingx.decorator.PatternFilter;

/**
 * Panel containing standard JToolbar and SQL JXTable (which has all the SQL functionality
 * implemented).
 */

public abstract class EntityListPanel extends JPanel {

    /** Listener for the parent container for the case that
     * we need to set some properties to the parent container
     * of the entity list panel, for example change the title of the panel*/
    private EntityListParentListener parent;

    /**
     * The parent must not be null, since setTitle is called on it here. initComponent runs before
     * the parent is stored, and it already calls getTableColumnId and getTableColumnTitle for the
     * status bar and find menu. Those subclass methods are therefore invoked before any subclass
     * field initializer or constructor body has run.
     */
    public EntityListPanel(String title, EntityListParentListener parent) {

        // Field initializers of this class (actions, panels, the empty selection list) have
        // already run at this point, although they are declared below. initComponent depends on
        // them.
        initComponent();

        this.parent = parent;

        // set the title of the parent panel
        parent.setTitle(title);
    }

    /**
     * Init all components
     */
    protected void initComponent() {

        // register other keys
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "ADD");
        // Bound for WHEN_ANCESTOR_OF_FOCUSED_COMPONENT so the shortcuts work while focus is
        // anywhere inside this panel, including the table and the search box.
        getActionMap().put("ADD", actionAdd);

        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_MASK), "EDIT");
        getActionMap().put("EDIT", actionEdit);

        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "REMOVE");
        getActionMap().put("REMOVE", actionRemove);

        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "SELECT");
        getActionMap().put("SELECT", actionSelect);

        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ESCAPE");
        getActionMap().put("ESCAPE", actionEscape);


        table = new JXTable(new Object[][]{}, new Object[]{}) {

            /**
             * Stretch the table to the viewport height when it is smaller than the viewport
             */
            @Override
            public boolean getScrollableTracksViewportHeight() {
                // getParent() is the JViewport of the scroll pane created below. Filling it lets
                // the table occupy the empty area under the last row.
                if (this.getPreferredSize().height < this.getParent().getHeight()) {
                    return true;
                }
                return false;
            }

            /**
             * Stretch the table to the viewport width when it is smaller than the viewport
             */
            @Override
            public boolean getScrollableTracksViewportWidth() {
                // Column auto-resize is off, so a wider table scrolls horizontally. A narrower one
                // is stretched to the viewport width instead of leaving a gap.
                if (this.getPreferredSize().width < this.getParent().getWidth()) {
                    return true;
                }
                return false;
            }
        };


        // Only one row can be selected at a time. Marking several rows for removal goes through
        // selectedIndex and the Space action instead.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // highlighters - for the selected rows
        table.setHighlighters(new CompoundHighlighter(
                new Highlighter[]{
                    new ConditionalHighlighter(Color.ORANGE, Color.RED, -1, -1) {

                        @Override
                        protected boolean test(ComponentAdapter adapter) {
                            // selectedIndex holds model indices while adapter.row is a view index.
                            // Converting keeps the mark on the same record after sorting or
                            // filtering.
                            if (selectedIndex.contains(table.convertRowIndexToModel(adapter.row))) {
                                return true;
                            }
                            return false;
                        }
                    }
                }));

        setLayout(new BorderLayout());

        centralPanel.setLayout(new BorderLayout());
        centralPanel.add(new JScrollPane(table), BorderLayout.CENTER);
        centralPanel.add(searchPanel, BorderLayout.SOUTH);
        // Hidden until one of the F5 to F12 find actions calls showSearchPanel.
        searchPanel.setVisible(false);

        add(centralPanel, BorderLayout.CENTER);

        JButton button = new JButton(actionAdd);
        toolbar.add(button);
        button = new JButton(actionEdit);
        toolbar.add(button);
        button = new JButton(actionRemove);
        toolbar.add(button);

        add(toolbar, BorderLayout.NORTH);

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
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK), "find");
        getActionMap().put("find", actionFind[0]);
        menuItem = new JMenuItem(getActionMap().get("find"));
        menuItem.setText(Localization.getString("dialog.setup.entity_list.popup_menu.find"));
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK));
        contextMenu.add(menuItem);


        // Column count, names, SQL names and classes all come from this panel's abstract column
        // methods.
        sqlModel = new SQLTableModel(ERPSingleton.getJdbcDatabase().getConnection()) {

            @Override
            public String getColumnName(int column) {
                // Because of toString(), getTableColumnTitle must not return null for any column
                // id.
                return getTableColumnTitle(getColumnId(column)).toString();
            }

            @Override
            public int getColumnCount() {
                return getTableColumnId().length;
            }

            @Override
            public Object getColumnId(int column) {
                return getTableColumnId()[column];
            }

            /** Get the SQL name of the column from the column definition */
            @Override
            public String getColumnSQLName(int column) {
                // getTableColumnSQLName must return a non-null value for every column id, for the
                // same reason.
                return getTableColumnSQLName(getColumnId(column)).toString();
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                return getTableColumnClass(getColumnId(columnIndex));
            }
        };

        table.setModel(sqlModel);

        table.setAutoResizeMode(JXTable.AUTO_RESIZE_OFF);
        table.setComponentPopupMenu(contextMenu);

        // Eight keys, F5 to F12, one per entry of actionFind. Columns past the eighth get no find
        // shortcut.
        int[] keys = new int[]{
            KeyEvent.VK_F5, KeyEvent.VK_F6, KeyEvent.VK_F7, KeyEvent.VK_F8, KeyEvent.VK_F9,
            KeyEvent.VK_F10, KeyEvent.VK_F11, KeyEvent.VK_F12};
        StringBuilder statusBarText = new StringBuilder();
        // Stops at the smaller of the column count and the number of keys, which also keeps
        // actionFind[i] in range. With three columns the status bar reads "F5-<title0>,
        // F6-<title1>, F7-<title2>".
        for (int i = 0; (i < sqlModel.getColumnCount()) && (i <= keys.length - 1); i++) {
            if (i > 0) {
                statusBarText.append(", ");
            }
            // The "F" + (5 + i) label matches keys[i] only because the keys run consecutively from
            // F5.
            statusBarText.append(
                    ("F" + (5 + i)) + "-" + sqlModel.getColumnName(i));

            getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
                    put(KeyStroke.getKeyStroke(keys[i], 0), "FIND_AT_COLUMN_" + i);
            getActionMap().put(
                    "FIND_AT_COLUMN_" + i,
                    actionFind[i]);

            JMenuItem findMItem = new JMenuItem(
                    actionFind[i]);
            findMItem.setText("   ... " + sqlModel.getColumnName(i));
            findMItem.setAccelerator(KeyStroke.getKeyStroke(keys[i], 0));
            // Find items are appended after the generic find entry added above.
            contextMenu.add(findMItem);
        }
        statusbar.add(new javax.swing.JLabel(statusBarText.toString()), new JXStatusBar.Constraint(JXStatusBar.Constraint.ResizeBehavior.FILL));
        add(statusbar, BorderLayout.SOUTH);


        // search panel
        GroupLayout layout = new GroupLayout(searchPanel);
        searchPanel.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(layout.createSequentialGroup().add(searchLabel).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(searchBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 123, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(searchLabelHelp).addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        layout.setVerticalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(searchLabel).add(searchBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(searchLabelHelp)));

        searchLabelHelp.setEnabled(false);


        // Runs when Enter is pressed in the search box, not on every keystroke.
        searchBox.addActionListener(new ActionListener() {

            /** Filter the table by the typed text in the searched column
             * @param e action event
             */
            public void actionPerformed(ActionEvent e) {
                if (searchSQLColumnIndex >= 0) {
                    // An empty box removes all filters and shows every row again.
                    if (searchBox.getText().equals("")) {
                        table.setFilters(null);
                    } else {
                        // The typed text is placed unescaped inside a regular expression, so regex
                        // characters in it keep their regex meaning. Flags 0 make the match
                        // case-sensitive.
                        try {
                            table.setFilters(new FilterPipeline(new Filter[]{
                                        new PatternFilter(".*" + searchBox.getText() + ".*",
                                        0, searchSQLColumnIndex)}));
                        } catch (PatternSyntaxException ex) {
                            // not a valid expression, the current filter stays applied
                        }
                    }
                }
            }
        });



    }

    /**
     * Reread data from SQL, use the query that it select just needed
     * fields from table, ResultSet need to be a Table
     * if you want to sort it, you need to prepare it in the query
     * using ORDER BY syntax
     *
     * @param query
     */
    public void reload(String query) {
        sqlModel.setQuery(query);
        sqlModel.reload();
        // Marked rows are model indices into the old result, so they are discarded after each
        // reload.
        selectedIndex.clear();
    }

    /**
     * Show panel with search, user can select parameter by typing it there
     * @param column
     */
    protected void showSearchPanel(int column) {
        // column must be below getColumnCount, because getColumnName indexes the getTableColumnId
        // array with it.
        searchSQLColumnIndex = column;

        searchLabel.setText(sqlModel.getColumnName(column));
        searchBox.setText("");

        searchPanel.setVisible(true);
        searchBox.requestFocusInWindow();
    }

    /**
     * Escape key was pressed, if search panel is visible,
     * then close, if not, exit frame
     */
    protected void keyEscapePressed() {
        // Closing the search panel leaves the last filter applied. Only a second Escape closes the
        // parent.
        if (searchPanel.isVisible()) {
            searchPanel.setVisible(false);
            // -1 makes the search box listener ignore Enter until a column is chosen again.
            searchSQLColumnIndex = -1;
        } else {
            parent.closeFrame();
        }
    }

    /** Set selected row
     * @param index
     */
    public void setRowSelected(int index) {
        // index is a model index. It is converted to the view position before selecting.
        index = table.convertRowIndexToView(index);
        table.setRowSelectionInterval(index, index);
    }

    /**
     * Foreach column need to be defined unique id (integer)
     * Return array ids of the columns in the order they are present
     * in the table (index 0 to n)
     * @return array of ids
     */
    protected abstract Object[] getTableColumnId();

    /** Get Title of the column which idetifiing column with id
     * @param id
     * @return
     */
    protected abstract String getTableColumnTitle(Object id);

    /** Get data class of the column which idetifiing column with id
     * @param id
     * @return
     */
    protected abstract Class<?> getTableColumnClass(Object id);

    /** Get Title in SQL query for the column with id which idetifiing column with id
     * @param id
     * @return
     */
    protected abstract Object getTableColumnSQLName(Object id);

    /** Initialize column definition
     */
    protected abstract void initColumnsDefinition();

    /**
     * Abstract function for adding new item, which is called when we want
     * to add new item into the list
     * retrn true/false if row to file was added successfully
     * this will be called just after Add action is called
     * @return true if adding was successfull
     */
    protected abstract boolean addItem();

    /** Abstract function for editing item with selected index, which is called
     * when we want to edit item in the list
     * retrn true/false if edit was successfully done
     * this will be called when Edit action is called and selected row
     * is not -1
     * @param selectedItem
     * @return true if editing was successfull
     */
    protected abstract boolean editItem(int selectedItem);

    /** Abstract function for removing item with id - selected index, which is called
     * when we want to remove item from the list
     * retrn true/false if remove was successfully done
     * this will be called when Remove action is called and selected row
     * is not -1
     * @param selectedItem
     */
    protected abstract boolean deleteItem(int selectedItem);

    /**
     * Definition of row column
     */
    protected class ColumnDefinition {

        /** Column Title - important for the first column*/
        private String title;
        /** column name for Query*/
        private String sqlName;
        /** Data type of the column*/
        private Class<?> columnDataType;

        public ColumnDefinition(String title, String columnForQuery, Class<?> columnDataType) {
            this.title = title;
            this.sqlName = columnForQuery;
            this.columnDataType = columnDataType;
        }

        public Class<?> getColumnDataType() {
            return columnDataType;
        }

        public void setColumnDataType(Class<?> columnDataType) {
            this.columnDataType = columnDataType;
        }

        public String getSqlName() {
            return sqlName;
        }

        public void setSqlName(String columnForQuery) {
            this.sqlName = columnForQuery;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
    /**
     * Column index the search box filters on. It is -1 while no search panel is open.
     */
    private int searchSQLColumnIndex = -1;
    /** List of selected ID of the rows in the table*/
    protected List<Integer> selectedIndex = new ArrayList<Integer>();
    /** SQLTableModel*/
    protected SQLTableModel sqlModel;
    /** Definition of all columns*/
    protected Map<Object, ColumnDefinition> columnDefinition = new HashMap<Object, ColumnDefinition>();
    /** Simulate inner class*/
    protected EntityListPanel me = this;
    /** JXTable for data presnetation*/
    private JXTable table;
    /** Toolbar with standard buttons*/
    private JToolBar toolbar = new JToolBar();
    private JXStatusBar statusbar = new JXStatusBar();
    private JPopupMenu contextMenu = new JPopupMenu();
    private JPanel searchPanel = new JPanel();
    private JPanel centralPanel = new JPanel();
    private JLabel searchLabel = new JLabel();
    private JLabel searchLabelHelp = new JLabel("F1 - " +
            Localization.getString("dialog.setup.entity_list.helpe"));
    private JTextField searchBox = new JTextField(20);
    // actions
    private AbstractAction actionAdd = new AbstractAction(Localization.getString("dialog.setup.entity_list.popup_menu.add_item")) {

        public void actionPerformed(ActionEvent e) {

            // The result of addItem is not acted on here, so any refresh of the list after adding
            // is left to addItem.
            if (addItem()) {
            }
        }
    };
    private AbstractAction actionEdit = new AbstractAction(Localization.getString("dialog.setup.entity_list.popup_menu.edit_item")) {

        public void actionPerformed(ActionEvent e) {

            // Nothing happens without a selected row. editItem receives the model index, which
            // differs from the view index once the table is sorted or filtered.
            if (table.getSelectedRow() < 0) {
                // NOP
            } else if (editItem(table.convertRowIndexToModel(table.getSelectedRow()))) {
            }
        }
    };
    private AbstractAction actionRemove = new AbstractAction(Localization.getString("dialog.setup.entity_list.popup_menu.remove_item")) {

        public void actionPerformed(ActionEvent e) {

            // Marked rows take precedence. When any are marked, only they are removed and the
            // currently selected row is ignored.
            if (selectedIndex.size() != 0) {
                // remove multi
                for (int i = 0; i < selectedIndex.size(); i++) {
                    // The loop works through the marks in order. After a successful delete the
                    // mark is removed and i is stepped back, so the next mark is taken from the
                    // same position. After a failed delete the mark is kept and the loop moves on.
                    if (deleteItem(selectedIndex.get(i))) {
                        // there is no easy way how sql model know
                        // which row was deleted
                        sqlModel.fireTableRowsDeleted(
                                selectedIndex.get(i),
                                selectedIndex.get(i));

                        // if selectedId is higher than id of deleted row,
                        // need to decrease by 1
                        for (int j = 0; j < selectedIndex.size(); j++) {
                            // Marks above the deleted row shift down by one to follow the removal.
                            // Example: with marks [2, 5, 7], deleting row 2 gives [2, 4, 6], then
                            // its mark is dropped, leaving [4, 6].
                            if (selectedIndex.get(j) > selectedIndex.get(i)) {
                                selectedIndex.set(j, selectedIndex.get(j) - 1);
                            }
                        }
                        selectedIndex.remove(i);
                        i--;
                    }
                }

            } else if (table.getSelectedRow() < 0) {
                // NOP
            } else if (deleteItem(table.convertRowIndexToModel(table.getSelectedRow()))) {
                // there is no easy way how sql model know
                // which row was deleted
                sqlModel.fireTableRowsDeleted(
                        table.convertRowIndexToModel(table.getSelectedRow()),
                        table.convertRowIndexToModel(table.getSelectedRow()));
            }
        }
    };
    private AbstractAction actionSelect = new AbstractAction(Localization.getString("dialog.setup.entity_list.popup_menu.select_item")) {

        public void actionPerformed(ActionEvent e) {
            // Declared as Integer so that remove(i) below removes the value. With an int it would
            // remove the element at position i instead.
            if (table.getSelectedRow() < 0 || searchBox.isFocusOwner()) {
                return;
            }
            Integer i = table.convertRowIndexToModel(table.getSelectedRow());
            // Space toggles the mark, so a row index never appears twice in the list.
            if (selectedIndex.contains(i)) {
                selectedIndex.remove(i);
            } else {
                selectedIndex.add(i);
            }
            // there is no easy way how sql model know
            // which row was updated
            sqlModel.fireTableRowsUpdated(i, i);


            // Moves the selection one row down so that repeated Space presses mark consecutive
            // rows. On the last row the selection stays where it is.
            if (table.getRowCount() > table.getSelectedRow() + 1) {
                table.setRowSelectionInterval(
                        table.getSelectedRow() + 1,
                        table.getSelectedRow() + 1);
            }
        }
    };
    private AbstractAction actionEscape = new AbstractAction(Localization.getString("dialog.setup.entity_list.popup_menu.exit")) {

        public void actionPerformed(ActionEvent e) {
            keyEscapePressed();
        }
    };
    /**
     * Action k opens the search on column k. The array order must match keys in initComponent: F5
     * for column 0 through F12 for column 7.
     */
    private AbstractAction[] actionFind = new AbstractAction[]{
        new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                showSearchPanel(0);
            }
        },
        new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                showSearchPanel(1);
            }
        },
        new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                showSearchPanel(2);
            }
        },
        new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                showSearchPanel(3);
            }
        },
        new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                showSearchPanel(4);
            }
        },
        new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                showSearchPanel(5);
            }
        },
        new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                showSearchPanel(6);
            }
        },
        new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                showSearchPanel(7);
            }
        }
    };
}
