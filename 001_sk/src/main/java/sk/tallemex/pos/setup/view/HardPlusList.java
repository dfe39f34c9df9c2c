/*
 * Shows the hard PLU entries held in the shopper setup of the global configuration in a sortable,
 * filterable table, and lets the user add, edit and delete them. The table model keeps no rows of
 * its own: it reads them from the shopper setup on every call, so each change there is followed by
 * a matching table-model event. Commodity names for the third column are cached in a map that is
 * filled from the database on first use. Add and edit open one shared detail dialog, and Enter,
 * Down and Up act as focus keys only while that dialog is shown. Rows can be marked with Space for
 * batch deletion, and F5 to F7 or Ctrl+F open a search bar that filters on one column.
 */
package sk.tallemex.pos.setup.view;

import general.ERPSingleton;

import helper.setup.shopper.HardPlu;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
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

import sk.tallemex.pos.data.db.controller.Commodity;
import sk.tallemex.pos.setup.controller.MainController;
import sk.tallemex.utils.MsgUtils;

/** Internal Frame so zoznamom hard PLU a ich priradenymi komoditami. */
public class HardPlusList extends JInternalFrame implements InternalFrameListener {

        /**
         * Cache from commodity code to display name. The table model fills it on a miss, and add
         * and edit fill it with the name the dialog returned; a code whose lookup threw is not
         * stored, so it is queried again on the next paint.
         */
        private Map<String, String> commoditiesName = new HashMap<String, String>();

	/** Povodna sada klaves pre prenos fokusu dopredu. */
	private Set<AWTKeyStroke> forwardKeys = null;

	/** Povodna sada klaves pre prenos fokusu spat. */
	private Set<AWTKeyStroke> backwardKeys = null;

	/**
	 * Copy of the system forward traversal keys plus Enter and Down, installed only while the
	 * detail dialog is open.
	 */
	private Set<AWTKeyStroke> newForwardKeys = null;

	/**
	 * Copy of the system backward traversal keys plus Up, installed together with the forward set.
	 */
	private Set<AWTKeyStroke> newBackwardKeys = null;

    // nazvy stlpcov v JXTable
    private static final String[] COLUMN_NAME = {
            Localization.getString("dialog.setup.hardplus_list.column_name.hard_plu_index"),
            Localization.getString("dialog.setup.hardplus_list.column_name.hard_plu_commodity_code"),
            Localization.getString("dialog.setup.hardplus_list.column_name.hard_plu_commodity_name")
    };

    /**
     * The controller must be non-null here, because its frame is passed to the detail dialog
     * created below.
     */
    public HardPlusList(MainController controller) {
        super(Localization.getString("dialog.setup.hardplus_list.title"));

		// uloz klavesy zo systemu
		forwardKeys =
			FocusManager.getCurrentKeyboardFocusManager().getDefaultFocusTraversalKeys(
				KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);

		backwardKeys =
			FocusManager.getCurrentKeyboardFocusManager().getDefaultFocusTraversalKeys(
				KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);

		// vytvorime si nove sady klaves na prenos
		newForwardKeys = new HashSet<AWTKeyStroke>(forwardKeys);
		// Enter and Down move focus to the next field, so the detail form can be filled in without
		// Tab.
		newForwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
		newForwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0));

		newBackwardKeys = new HashSet<AWTKeyStroke>(backwardKeys);
		// Up moves focus back one field, mirroring Down.
		newBackwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0));

        setResizable(true);
        setIconifiable(true);
        setMaximizable(true);
        setClosable(true);
        mainController = controller;

        // detail hard plu
        detail = new HardPluDetail(mainController.getFrame(), true);

        // The action fields used by initComponent are set by field initializers, which Java runs
        // before this constructor body, so they already exist here.
        initComponent();
    }

    /**
     * Wires the key bindings, the table with its mark highlighter, the toolbar, context menu,
     * table model, per-column search keys, status bar and search panel; it is called once, from
     * the constructor.
     */
    protected void initComponent() {
        // The close button does not close the frame by itself: it only fires internalFrameClosing,
        // which hands the frame to the controller through closeFrame.
        setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
        addInternalFrameListener(this);

        // ovladanie klavesnice pre hlavny panel
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "ADD");
        // Bindings sit in the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map, so they fire while focus is
        // anywhere inside the frame, including the table.
        getActionMap().put("ADD", actionAdd);

        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK), "EDIT");
        // Ctrl+Enter edits the selected row; plain Enter is not bound here.
        getActionMap().put("EDIT", actionEdit);

        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "REMOVE");
        getActionMap().put("REMOVE", actionRemove);

        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "SELECT");
        // Space toggles the mark of the selected row for batch deletion.
        getActionMap().put("SELECT", actionSelect);

        // ak prisla udalost od escape
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ESCAPE");
        // Escape first hides the search bar, and closes the frame only when the bar is already
        // hidden.
        getActionMap().put("ESCAPE", actionEscape);

        // tabulka sa roztiahne na cely viewport, ak je mensia nez on
        table = new JXTable(new Object[][]{}, new Object[]{}) {

            /**
             * @see javax.swing.JTable#getScrollableTracksViewportHeight()
             */
            public boolean getScrollableTracksViewportHeight() {
                // Returning true while the table is shorter than its viewport makes it stretch to
                // fill the visible area; once it is taller, the scroll pane shows a vertical
                // scrollbar instead.
                if (getPreferredSize().height < getParent().getHeight()) {
                    return true;
                } else {
                    return false;
                }
            }

            /**
             * @see javax.swing.JTable#getScrollableTracksViewportWidth()
             */
            public boolean getScrollableTracksViewportWidth() {
                // Same rule for width; with auto-resize turned off below, columns keep their
                // widths and a horizontal scrollbar appears when they exceed the viewport.
                if (getPreferredSize().width < getParent().getWidth()) {
                    return true;
                } else {
                    return false;
                }
            }

        };
        // Only one row can be selected, so edit and single delete work on one entry; batch work
        // uses the marks in selectedIndex instead.
        this.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Rows that pass the test below are painted with these two colors, which makes marked rows
        // stand out.
        this.table.setHighlighters(new CompoundHighlighter(new Highlighter[] { new ConditionalHighlighter(Color.ORANGE,
                Color.RED, -1, -1) {
            protected boolean test(ComponentAdapter adapter) {
                // adapter.row is a view index, so it is converted to a model index before the
                // marks are checked; this keeps the highlight on the right entry after sorting or
                // filtering.
                if (HardPlusList.this.selectedIndex.contains(HardPlusList.this.table.convertRowIndexToModel(adapter.row))) {
                    return true;
                } else {
                    return false;
                }
            }
        } }));

        // pridanie komponent
        setLayout(new BorderLayout());
        centralPanel.setLayout(new BorderLayout());
        centralPanel.add(new JScrollPane(this.table), BorderLayout.CENTER);
        centralPanel.add(searchPanel, BorderLayout.SOUTH);
        // The search bar starts hidden and is shown by showSearchPanel.
        searchPanel.setVisible(false);
        add(centralPanel, BorderLayout.CENTER);
        // Toolbar buttons share the action objects with the key bindings and the context menu, so
        // their label and enabled state stay in step.
        JButton button = new JButton(actionAdd);
        toolbar.add(button);
        button = new JButton(actionEdit);
        toolbar.add(button);
        button = new JButton(actionRemove);
        toolbar.add(button);
        add(toolbar, BorderLayout.NORTH);

        // popup menu 
        JMenuItem miAdd = new JMenuItem(actionAdd);
        // The menu accelerators repeat the keys already bound in the frame's input map above.
        miAdd.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
        contextMenu.add(miAdd);

        JMenuItem miEdit = new JMenuItem(actionEdit);
        miEdit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK));
        contextMenu.add(miEdit);

        JMenuItem miRemove = new JMenuItem(actionRemove);
        miRemove.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        contextMenu.add(miRemove);

        contextMenu.addSeparator();
        JMenuItem miSelect = new JMenuItem(actionSelect);
        miSelect.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0));
        contextMenu.add(miSelect);

        contextMenu.addSeparator();
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK), "find");
        // Ctrl+F reuses the search action for the first column, the hard PLU index.
        getActionMap().put("find", actionFind[0]);
        JMenuItem miFind = new JMenuItem(getActionMap().get("find"));
        // The find action has no name of its own, so the menu item gets its label here.
        miFind.setText(Localization.getString("dialog.setup.entity_list.popup_menu.find"));
        miFind.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK));
        contextMenu.add(miFind);

        // Count and cells come straight from the shopper setup, so any change to that setup must
        // be followed by a fire call before the table shows it.
        tableModel = new AbstractTableModel() {

            public int getColumnCount() {
                return COLUMN_NAME.length;
            }

            public int getRowCount() {
                // Row indices are positions in the shopper setup's hard PLU list; selectedIndex
                // and the edit and delete methods use the same positions.
                return ERPSingleton.getConfig().getShopperSetup().getHardPlusCount();
            }

            public Object getValueAt(int rowIndex, int columnIndex) {
                HardPlu hardPlu = ERPSingleton.getConfig().getShopperSetup().getHardPluAt(rowIndex);

                switch (columnIndex) {
                    case 0:
                        return hardPlu.getHardPluIndex();
                    case 1:
                        return hardPlu.getCommodityCode();
                    case 2:
                        // A cached name is returned without touching the database; the map is
                        // shared with addItem and editItem.
                        if (commoditiesName.containsKey(hardPlu.getCommodityCode())) {
                            return commoditiesName.get(hardPlu.getCommodityCode());
                        } else {
                            try {
                                // The lookup uses the current POS id. On SQLException the cell
                                // shows an empty string and nothing is cached, so the query runs
                                // again on the next repaint.
                                String commodityName = Commodity.getCommodityName(
                                        ERPSingleton.getPos().getId(),
                                        hardPlu.getCommodityCode());
                                commoditiesName.put(hardPlu.getCommodityCode(), commodityName);
                                return commodityName;
                            } catch (SQLException e) {
                                return "";
                            }
                        }
                    default:
                        return null;
                }
            }

            @Override
            public String getColumnName(int column) {
                return COLUMN_NAME[column];
            }
        };
        // Installing the model replaces the empty placeholder model the table was created with,
        // and the table builds its columns from getColumnCount and getColumnName.
        table.setModel(tableModel);
        // Columns keep their preferred widths instead of being squeezed into the viewport.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        this.table.setComponentPopupMenu(contextMenu);

        // priradenie funkcnosti k F5-F12
        // 116 .. F5
        int clavas[] = {116, 117, 118, 119, 120, 121, 122, 123};
        // Collects the hint shown in the status bar; with three columns it reads "F5-…, F6-…,
        // F7-…", using the localized column names.
        StringBuilder statusBarText = new StringBuilder();
        // Only as many keys are bound as there are columns, capped at eight for F5 through F12;
        // with three columns that gives F5, F6 and F7, and the find actions for indices 3 to 7
        // stay unbound.
        for (int i = 0; (i < COLUMN_NAME.length) && (i <= 7); i++) {
            if (i > 0) {
                statusBarText.append(", ");
            }
            statusBarText.append("F" + (5 + i) + "-" + COLUMN_NAME[i]);
            // clavas[i] is the key code for F(5+i), so i = 0 binds F5 (116) to the search on
            // column 0.
            this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(clavas[i], 0),
                    ("FIND_AT_COLUMN_" + i));
            this.getActionMap().put(("FIND_AT_COLUMN_" + i), actionFind[i]);
            // pridanie skratky do kontextoveho menu
            JMenuItem findMenuItem = new JMenuItem(actionFind[i]);
            // The indented label makes these items read as sub-entries of the Find item added just
            // before them.
            findMenuItem.setText("   ... " + COLUMN_NAME[i]);
            findMenuItem.setAccelerator(KeyStroke.getKeyStroke(clavas[i], 0));
            contextMenu.add(findMenuItem);
        }

        // FILL lets the hint label take the full width of the status bar.
        statusbar.add(new javax.swing.JLabel(statusBarText.toString()), new JXStatusBar.Constraint(JXStatusBar.Constraint.ResizeBehavior.FILL));
        add(statusbar, BorderLayout.SOUTH);

        GroupLayout layout = new GroupLayout(searchPanel);
        searchPanel.setLayout(layout);
        // Lays out the search bar as the column label, a text box fixed at 123 pixels and the help
        // hint; the trailing gap absorbs any extra width.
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
        // All three parts share a baseline, so the label texts line up with the text in the box.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                        .add(layout
                        .createParallelGroup(GroupLayout.BASELINE)
                        .add(searchLabel)
                        .add(searchBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE)
                        .add(searchLabelHelp))
        );

        // The help hint is disabled only so that it is drawn greyed out.
        searchLabelHelp.setEnabled(false);

        // funkcnost textboxu
        searchBox.addActionListener(new ActionListener() {

            // Filtering runs when Enter is pressed in the box, not on each keystroke.
            public void actionPerformed(ActionEvent e) {
                // A negative index means no search column has been chosen, so the text is ignored.
                if (HardPlusList.this.searchSQLColumnIndex >= 0) {
                    if (HardPlusList.this.searchBox.getText().equals("")) {
                        // An empty search clears the filter and shows all rows again.
                        HardPlusList.this.table.setFilters(null);
                    } else {
                        try {
                            // The text is used as a regular expression with ".*" on both sides, so
                            // "12" keeps rows whose cell in the chosen column contains "12". Flags
                            // 0 make the match case-sensitive, and characters such as "." or "*"
                            // in the input keep their regex meaning.
                            HardPlusList.this.table.setFilters(new FilterPipeline(new Filter[] { new PatternFilter(".*"
                                    + HardPlusList.this.searchBox.getText() + ".*", 0, HardPlusList.this.searchSQLColumnIndex) }));
                        } catch (PatternSyntaxException ex) {
                            // an incomplete pattern keeps the current filter
                        }
                    }
                }
            }
        });
    }

    /**
     * Tells the table that every row may have changed, then drops all marks, because old model
     * indices may no longer point to the same entries.
     */
    public void reload(String query) {
        tableModel.fireTableDataChanged();
        this.selectedIndex.clear();
    }

    // ################ METODY #######################

    /** Funkcia zatvori okno. */
    protected void closeFrame() {
        // Without a controller nothing happens, and the frame stays open.
        if (this.mainController != null) {
            // The controller receives the frame to close; this class does not dispose it itself.
            this.mainController.closeFrame(this);
        }
    }

    protected void keyEscapePressed() {
        // najprv sa skryje vyhladavanie, inak sa zavrie okno
        if (this.searchPanel.isVisible()) {
            // Hiding the bar resets the search column but leaves any filter already applied on the
            // table.
            this.searchPanel.setVisible(false);
            this.searchSQLColumnIndex = -1;
        } else {
            this.closeFrame();
        }
    }

    /**
     * Takes a model index. If conversion gives a negative view index, as for a row outside the
     * current view, the selection is left unchanged.
     */
    public void setRowSelected(int index) {
        index = this.table.convertRowIndexToView(index);
        if (index >= 0) {
            this.table.setRowSelectionInterval(index, index);
        }
    }

    // ######## ACTIONS ###################

    protected boolean addItem() {
        boolean retValue = true;
        // The dialog works on a bean that wraps a fresh, empty HardPlu; nothing reaches the
        // shopper setup unless the dialog reports that it was submitted.
        sk.tallemex.pos.setup.bean.HardPlu hardPlu = new sk.tallemex.pos.setup.bean.HardPlu();
        hardPlu.setHardPlu(new HardPlu());
        detail.setHardPlu(hardPlu);
        // Enter, Down and Up become focus keys for the dialog, and the system sets are restored as
        // soon as setVisible returns, which is also when the code reads the dialog's result.
        registerFocusKey();
        detail.setVisible(true);
        unregisterFocusKey();
        if (detail.isSubmitted()) {
            // The new entry is stored and its commodity name cached, so the table does not have to
            // query it.
            ERPSingleton.getConfig().getShopperSetup().setHardPlu(hardPlu.getHardPlu());
            commoditiesName.put(hardPlu.getCommodityCode(), hardPlu.getCommodityName());
            int lastRow = ERPSingleton.getConfig().getShopperSetup().getHardPlusCount();
            // The inserted row is taken to be the last one: with 5 entries after saving, row 4 is
            // announced and selected.
            tableModel.fireTableRowsInserted(lastRow - 1, lastRow - 1);
            setRowSelected(lastRow - 1);
            retValue = true;
        }

        return retValue;
    }

    /**
     * Edits the entry at the given model index through a copy, so cancelling the dialog leaves the
     * stored entry untouched.
     */
    protected boolean editItem(int index) {
        boolean retValue = false;
        HardPlu hardPlu = new HardPlu();
        HardPlu origHardPlu = ERPSingleton.getConfig().getShopperSetup().getHardPluAt(index);
        // Only the index and the commodity code are copied into the new object.
        hardPlu.setHardPluIndex(origHardPlu.getHardPluIndex());
        hardPlu.setCommodityCode(origHardPlu.getCommodityCode());

        sk.tallemex.pos.setup.bean.HardPlu hp = new sk.tallemex.pos.setup.bean.HardPlu();
        // The dialog starts with the cached name, or with an empty string if the code has not been
        // looked up yet.
        String commodityName = commoditiesName.get(hardPlu.getCommodityCode());
        if (commodityName == null) {
            commodityName = "";
        }
        hp.setCommodityName(commodityName);

        hp.setHardPlu(hardPlu);
        detail.setHardPlu(hp);

        registerFocusKey();
        detail.setVisible(true);
        unregisterFocusKey();

        if (detail.isSubmitted()) {
            // The original entry is removed by position and the edited copy is stored with
            // setHardPlu; the row at the same index is then repainted and reselected.
            ERPSingleton.getConfig().getShopperSetup().removeHardPlu(index);
            ERPSingleton.getConfig().getShopperSetup().setHardPlu(hp.getHardPlu());
            // The name is cached under the code from the edited copy, so a changed commodity code
            // gets its new name.
            commoditiesName.put(hardPlu.getCommodityCode(), hp.getCommodityName());
            tableModel.fireTableRowsUpdated(index, index);
            setRowSelected(index);
            retValue = true;
        }
        return retValue;
    }

    /**
     * Asks for confirmation, showing the entry's hard PLU index, and removes the entry only on
     * Yes; the return value tells the caller whether a row was deleted.
     */
    protected boolean deleteItem(int index) {
        boolean retValue = false;

        // Concatenating with "" turns the index into the text that replaces the %name placeholder.
        String name = "" + ERPSingleton.getConfig().getShopperSetup().getHardPluAt(index).getHardPluIndex();

        if (MsgUtils.showYesNoDialog(
                Localization.getString("dialog.setup.hardplus_list.really_want_to_delete", new String[] { "%name" },
                new String[] { name }), this) == JOptionPane.YES_OPTION) {
            retValue = true;
            ERPSingleton.getConfig().getShopperSetup().removeHardPlu(index);
            // Every row after the deleted one moves up by one model index, which the batch delete
            // accounts for.
            tableModel.fireTableRowsDeleted(index, index);
        }
        return retValue;
    }

    // ################### INTRENAL FRAME LISTENER ###############################

    public void internalFrameActivated(InternalFrameEvent e) {
    }

    public void internalFrameClosed(InternalFrameEvent e) {
    }

    /**
     * With DO_NOTHING_ON_CLOSE, this is the only path through which the close button takes effect.
     */
    public void internalFrameClosing(InternalFrameEvent e) {
        this.closeFrame();
    }

    public void internalFrameDeactivated(InternalFrameEvent e) {
    }

    public void internalFrameDeiconified(InternalFrameEvent e) {
    }

    public void internalFrameIconified(InternalFrameEvent e) {
    }

    public void internalFrameOpened(InternalFrameEvent e) {
    }

    // ################# GUI premenne ##################################################

    private int searchSQLColumnIndex = -1; // ak -1, tak sa nic neukazuje
    /**
     * Model indices of the rows marked with Space. They drive the highlighter and the batch
     * delete, and must be shifted whenever rows are removed.
     */
    protected java.util.List<Integer> selectedIndex = new ArrayList<Integer>();

    protected AbstractTableModel tableModel;

    protected HardPlusList me = this;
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

    private AbstractAction actionAdd = new AbstractAction(Localization.getString("dialog.setup.entity_list.popup_menu.add_item")) {

        public void actionPerformed(ActionEvent e) {
            if (addItem()) {
            }
        }
    };

    private AbstractAction actionEdit = new AbstractAction(Localization.getString("dialog.setup.entity_list.popup_menu.edit_item")) {

        public void actionPerformed(ActionEvent e) {
            // A row must be selected; its view index is converted to a model index before editing.
            if (table.getSelectedRow() >= 0) {
                if (editItem(table.convertRowIndexToModel(table.getSelectedRow()))) {
                }
            }
        }
    };

    private AbstractAction actionRemove = new AbstractAction(Localization.getString("dialog.setup.entity_list.popup_menu.remove_item")) {

        public void actionPerformed(ActionEvent e) {
            // When marks exist, each marked entry is offered for deletion in turn and the current
            // selection is ignored; when none exist, only the selected row is offered.
            if (selectedIndex.size() != 0) {
                for (int i = 0; i < HardPlusList.this.selectedIndex.size(); i++) {
                    if (deleteItem(selectedIndex.get(i))) {

                        // posun zvysnych oznacenych indexov za zmazanym riadkom
                        for (int j = 0; j < HardPlusList.this.selectedIndex.size(); j++) {
                            // After a confirmed delete, every mark above the removed row moves
                            // down by one. Example: with marks [2, 5, 7] and the delete of 2
                            // confirmed, 5 and 7 become 4 and 6.
                            if (HardPlusList.this.selectedIndex.get(j) > HardPlusList.this.selectedIndex.get(i)) {
                                HardPlusList.this.selectedIndex.set(j, HardPlusList.this.selectedIndex.get(j) - 1);
                            }
                        }

                        // The handled mark is removed, and i-- keeps i on the next mark; a
                        // declined mark stays and the loop moves past it.
                        HardPlusList.this.selectedIndex.remove(i);
                        i--;
                    }
                }

            } else {
                if (table.getSelectedRow() >= 0) {
                    int index = table.convertRowIndexToModel(table.getSelectedRow());
                    // The result is not needed here, because there are no marks to adjust.
                    deleteItem(index);
                }
            }
        }
    };

    // oznacenie / odznacenie riadku pre hromadne mazanie

    private AbstractAction actionSelect = new AbstractAction(Localization.getString("dialog.setup.entity_list.popup_menu.select_item")) {

        public void actionPerformed(ActionEvent e) {
            // The action is ignored when no row is selected, and while the search box has focus,
            // so Space can still be typed there.
            if (table.getSelectedRow() < 0 || searchBox.isFocusOwner()) {
                return;
            }
            // Declared as Integer so that remove below removes this value, not the element at that
            // position in the list.
            Integer index = table.convertRowIndexToModel(table.getSelectedRow());
            if (HardPlusList.this.selectedIndex.contains(index)) {
                HardPlusList.this.selectedIndex.remove(index);

            } else {
                HardPlusList.this.selectedIndex.add(index);
            }
            // Repaints the row so the highlighter shows its new mark state.
            tableModel.fireTableRowsUpdated(index, index);
            // Moves the selection down one view row when there is one, so repeated Space presses
            // mark consecutive rows.
            if (table.getRowCount() > (table.getSelectedRow() + 1)) {
                table.setRowSelectionInterval(table.getSelectedRow() + 1, table.getSelectedRow() + 1);
            }
        }
    };

    // akcia pre escape

    private AbstractAction actionEscape = new AbstractAction(Localization.getString("dialog.setup.entity_list.popup_menu.exit")) {

        public void actionPerformed(ActionEvent e) {
            // Delegates to keyEscapePressed, which decides between hiding the search bar and
            // closing the frame.
            keyEscapePressed();
        }
    };

    // find at column c.

    private AbstractAction[] actionFind = {
            new AbstractAction() {

                // Eight find actions cover columns 0 to 7, matching the eight keys F5 to F12;
                // initComponent binds only those that have a matching column.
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

    /**
     * Records the column the filter will use, shows its name as the label, clears the box and puts
     * focus in it; column must be a valid index into COLUMN_NAME. A filter applied earlier stays
     * in place until Enter is pressed.
     */
    protected void showSearchPanel(int column) {
        this.searchSQLColumnIndex = column;
        this.searchLabel.setText(COLUMN_NAME[column]);
        this.searchBox.setText("");
        this.searchPanel.setVisible(true);
        this.searchBox.requestFocusInWindow();
    }


    // ###################################


    private HardPluDetail detail;

	/**
	 * Replaces the default focus traversal keys of the current keyboard focus manager, so the
	 * change affects every window until unregisterFocusKey runs; calls must be paired around the
	 * dialog.
	 */
	protected void registerFocusKey() {
		FocusManager.getCurrentKeyboardFocusManager().setDefaultFocusTraversalKeys(
			KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, newForwardKeys);

		FocusManager.getCurrentKeyboardFocusManager().setDefaultFocusTraversalKeys(
			KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, newBackwardKeys);
	}

	/**
	 * Restores the sets captured in the constructor, not whatever was current when
	 * registerFocusKey ran.
	 */
	protected void unregisterFocusKey() {
		FocusManager.getCurrentKeyboardFocusManager().setDefaultFocusTraversalKeys(
			KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeys);

		FocusManager.getCurrentKeyboardFocusManager().setDefaultFocusTraversalKeys(
			KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardKeys);
	}

}
