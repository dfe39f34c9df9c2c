/*
 * Modal dialog for choosing a booking within a date range and adjusting its item lines before
 * confirming. The date pickers feed conditionChanged, which passes the range to the controller,
 * and reloadBooking runs the SQL it is given into the upper record table. Selecting a record hands
 * its raw row to the controller, which pushes lines back through setBookingItems, setWarehouses
 * and setTotalPrice. The item model keeps no state of its own: it reads the shared items list on
 * every call and forwards each edit to the controller, and the table re-reads when updateRow,
 * setWarehouseForAll or setBookingItems fires a model event.
 */
package view;

import general.ERPConstants;
import general.ERPSingleton;

import holder.BookingItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import localization.Localization;

import mySwing.table.SQLTableModel_old;

import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.ConditionalHighlighter;
import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.decorator.CompoundHighlighter;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.swing.NumberTableRenderer;
import sk.tallemex.swing.StringTableRenderer;
import sk.tallemex.utils.WindowUtils;

import ui.controller.ERPSelectBookingController;

public class ERPSelectBooking extends JDialog {
    
    /**
     * Field ids accepted by setField to tell it which date picker receives the value.
     */
    public static final int DATE_FROM = 1;
    public static final int DATE_TO = 2;
    
    /**
     * Positions of the record columns; getColumnClass switches on them to type the date and amount
     * columns.
     */
    private static final int COLUMN_RECORD_DATE = 0;
    private static final int COLUMN_RECORD_NUMBER = 1;
    private static final int COLUMN_RECORD_CUSTOMER = 2;
    private static final int COLUMN_RECORD_PRICE = 3;
    private static final int COLUMN_RECORD_DEPOSIT = 4;
    
    /**
     * Positions of the item columns, in the same order as itemColumnNames; getValueAt, setValueAt,
     * isCellEditable and the renderer setup all index by these.
     */
    private static final int COLUMN_ITEM_COUNTER = 0;
    private static final int COLUMN_ITEM_USE_IT = 1;
    private static final int COLUMN_ITEM_COMMODITY_CODE = 2;
    private static final int COLUMN_ITEM_COMMODITY_NAME = 3;
    private static final int COLUMN_ITEM_AMOUNT = 4;
    private static final int COLUMN_ITEM_PRICE_WITHOUT_VAT = 5;
    private static final int COLUMN_ITEM_PRICE_WITH_VAT = 6;
    private static final int COLUMN_ITEM_WAREHOUSE_CODE = 7;
    private static final int COLUMN_ITEM_WAREHOUSE_AMOUNT = 8;
    
    private static final int[] RECORD_FIXED_COLUMNS = {  
        COLUMN_RECORD_DATE,
        COLUMN_RECORD_NUMBER,
        COLUMN_RECORD_CUSTOMER,
        COLUMN_RECORD_PRICE,
        COLUMN_RECORD_DEPOSIT,    
    };
    
    private static final int[] ITEM_FIXED_COLUMNS = {
        COLUMN_ITEM_COUNTER,
        COLUMN_ITEM_USE_IT,
        COLUMN_ITEM_COMMODITY_CODE,
        COLUMN_ITEM_COMMODITY_NAME,
        COLUMN_ITEM_AMOUNT,
    };
    
    /**
     * The record model takes its header labels and its column count from this array, not from the
     * query result.
     */
    private String[] recordColumnNames = {
        Localization.getString("dialog.select_booking.column.creation_date"),
        Localization.getString("dialog.select_booking.column.number"),
        Localization.getString("dialog.select_booking.column.customer"),
    };
    
    /**
     * The first, blank header belongs to the row counter column.
     */
    private String[] itemColumnNames = {
        " ",
        Localization.getString("dialog.select_booking.item_column.use_it"),
        Localization.getString("dialog.select_booking.item_column.commodity_code"),
        Localization.getString("dialog.select_booking.item_column.commodity_name"),
        Localization.getString("dialog.select_booking.item_column.amount"),
        Localization.getString("dialog.select_booking.item_column.price_without_vat"),
        Localization.getString("dialog.select_booking.item_column.price_with_vat"),
        Localization.getString("dialog.select_booking.item_column.warehouse_code"),
        Localization.getString("dialog.select_booking.item_column.warehouse_amount")
    };
    
    /**
     * Empty arrays used only to construct the two tables before init replaces their models.
     */
    private Object[][] data = new Object[0][];
    private Object[][] data1 = new Object[0][];
    /**
     * Filled by setWarehouses with the same warehouses whose codes populate both combo boxes.
     */
    List<Warehouse> warehouses = new ArrayList<Warehouse>();
    /**
     * Row source for the item model, highlighter and editability check; setBookingItems swaps in
     * the caller's list itself.
     */
    List<BookingItem> items = new ArrayList<BookingItem>();
    
    ERPSelectBookingController controller;
    private JXTable recordTable;
    private JXTable itemTable;
    private JLabel dateFromLabel = new JLabel(Localization.getString("dialog.select_booking.date_from") + ": ", JLabel.RIGHT);
    private JXDatePicker dateFrom = new JXDatePicker();
    private JLabel dateToLabel = new JLabel(Localization.getString("dialog.select_booking.date_to") + ": ", JLabel.RIGHT);
    private JXDatePicker dateTo = new JXDatePicker();
    /**
     * Re-runs the date-range query, the same path a maintainer would trigger through
     * conditionChanged.
     */
    private JButton showResult = new JButton(new AbstractAction(Localization.getString("dialog.select_booking.command.show_results")){
        public void actionPerformed(ActionEvent e) {
            conditionChanged();
        }
    });
    
    /**
     * warehouseComboBox edits the warehouse cell of a single line, while warehouse in the item
     * header applies one code to every line; setWarehouses fills both with identical entries.
     */
    private JComboBox warehouseComboBox = new JComboBox();
    private JComboBox warehouse = new JComboBox();
    private JTextField customerPerson;
    private JLabel totalPrice = new JLabel("", JLabel.RIGHT);
    
    /** Creates a new instance of ERPSelectBooking */
    public ERPSelectBooking(ERPSelectBookingController controller, JFrame parentFrame) {
        // The final true makes the dialog modal, so showing it blocks the caller until it is
        // hidden or disposed.
        super(parentFrame, Localization.getString("dialog.select_booking.title"), true);
        setLayout(new BorderLayout());
        this.controller = controller;
        
        init();
        
        // WHEN_IN_FOCUSED_WINDOW lets Escape fire whichever child has focus, and it routes through
        // cancel to the same controller call as the Cancel button.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
        getRootPane().getActionMap().put("actionESC", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        
        setResizable(false);
        // The size stays fixed because the item header below is laid out with absolute coordinates
        // that would not reflow.
        setSize(new Dimension(800, 600));
        WindowUtils.centerWindow(this);
    }
    
    private void init() {
        JPanel p = new JPanel();
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        // today is used only in the link text shown under each date picker.
        String today = sdf.format(new java.sql.Date(System.currentTimeMillis()));
        
        p.add(dateFromLabel);
        p.add(dateFrom);
        // Weeks start on Monday and dates are typed and shown as dd.MM.yyyy; the link date jumps
        // the picker to the current day.
        dateFrom.getMonthView().setFirstDayOfWeek(Calendar.MONDAY);
        dateFrom.setFormats(new String[] {"dd.MM.yyyy"});
        dateFrom.setLinkDate(System.currentTimeMillis(), Localization.getString("dialog.paragon_list.today_is") + " " + today);
        p.add(dateToLabel);
        p.add(dateTo);
        dateTo.getMonthView().setFirstDayOfWeek(Calendar.MONDAY);
        dateTo.setFormats(new String[] {"dd.MM.yyyy"});
        dateTo.setLinkDate(System.currentTimeMillis(), Localization.getString("dialog.paragon_list.today_is") + " " + today);
        p.add(showResult);
        add(p, BorderLayout.NORTH);
        
        // records table
        recordTable = new JXTable(data, recordColumnNames);
        recordTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        recordTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                // getSelectedRow returns -1 when the selection is cleared, for example after a
                // reload, so nothing is sent to the controller then.
                if (recordTable.getSelectedRow() >= 0) {
                    // JXTable can sort rows, so the view index is mapped to the model index before
                    // reading; with a sorted table, view row 0 may be model row 5.
                    int rowIndex = recordTable.convertRowIndexToModel(recordTable.getSelectedRow());
                    // The whole raw row array from the query model is handed over, not just the
                    // visible cell values.
                    Object[] record = ((SQLTableModel_old) recordTable.getModel()).getItems().get(rowIndex);
                    controller.recordSelected(record);
                }
            }
        });
        recordTable.setAutoResizeMode(JXTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        // The record model runs its queries over the shared JDBC connection from ERPSingleton.
        recordTable.setModel(new SQLTableModel_old(ERPSingleton.getJdbcDatabase().getConnection()) {
            public String getColumnName(int column) {
                return recordColumnNames[column].toString();
            }
            
            public int getColumnCount() {
                return recordColumnNames.length;
            }
            
            // Column classes let JXTable choose date and number renderers and sort those columns
            // by value rather than as text.
            public Class<?> getColumnClass(int columnIndex) {
                switch (columnIndex) {
                case COLUMN_RECORD_DATE:
                    return Date.class;
                case COLUMN_RECORD_PRICE:
                    return Number.class;
                case COLUMN_RECORD_DEPOSIT:
                    return Number.class;
                default:
                    return super.getColumnClass(columnIndex);
                }
            }
        });
        
        // items table
        itemTable = new JXTable(data1, itemColumnNames);
        itemTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        itemTable.setAutoResizeMode(JXTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        itemTable.setModel(new AbstractTableModel() {
            public String getColumnName(int column) {
                return itemColumnNames[column].toString();
            }
            
            public int getColumnCount() {
                return itemColumnNames.length;
            }
            
            // Use flag, amount and both prices are always editable; the warehouse cell is editable
            // only when the stored item has no warehouse of its own, otherwise the break falls
            // through to return false.
            public boolean isCellEditable(int rowIndex, int columnIndex) { 
                switch (columnIndex) {
                case COLUMN_ITEM_USE_IT:
                case COLUMN_ITEM_AMOUNT:
                case COLUMN_ITEM_PRICE_WITH_VAT:
                    return true;
                case COLUMN_ITEM_PRICE_WITHOUT_VAT:
                    return true;
                case COLUMN_ITEM_WAREHOUSE_CODE:
                    if (items.get(rowIndex).getItem().getWarehouse() == null) return true;
                    break;
                default:
                    // AbstractTableModel returns false here, so every other column is read-only.
                    return super.isCellEditable(rowIndex, columnIndex);
                }
                return false;
            }
            
            public int getRowCount() {
                return items.size();
            }
            
            public Object getValueAt(int rowIndex, int columnIndex) {
                BookingItem item = items.get(rowIndex);
                switch(columnIndex) {
                case COLUMN_ITEM_COUNTER:
                    // The counter is 1-based: model row 0 shows 1.
                    return rowIndex + 1;
                case COLUMN_ITEM_USE_IT:
                    return item.getUseIt();
                case COLUMN_ITEM_COMMODITY_CODE:
                    // A line whose commodity is missing shows an error marker with its id instead
                    // of failing with a NullPointerException.
                    if (item.getItem().getCommodity() == null) return "#ERROR ID:"+item.getItem().getId();
                    return item.getItem().getCommodity().getCommodityCode();
                case COLUMN_ITEM_COMMODITY_NAME:
                    if (item.getItem().getCommodity() == null) return "#ERROR ID:"+item.getItem().getId();
                    return item.getItem().getCommodity().getCommodityName();
                case COLUMN_ITEM_AMOUNT:
                    return item.getAmount();
                case COLUMN_ITEM_PRICE_WITHOUT_VAT:
                    return item.getPriceWithoutVat();
                case COLUMN_ITEM_PRICE_WITH_VAT:
                    return item.getPriceWithVat();
                case COLUMN_ITEM_WAREHOUSE_CODE:
                    // This reads the warehouse chosen on the BookingItem, not the stored item's
                    // warehouse checked in isCellEditable; with none chosen the cell shows an
                    // empty string.
                    if (item.getWarehouse() == null) return "";
                    return item.getWarehouse().getWarehouseCode();
                case COLUMN_ITEM_WAREHOUSE_AMOUNT:
                    if (item.getWarehouse() == null) return "";
                    // Stock is formatted with the commodity amount precision from the
                    // configuration, with leading spaces as padding.
                    return "   "+item.getActualAmountAtWarehouse().toString(ERPSingleton.getConfig().getStandardSetup().getCommodityListAmountPrecision());
                default:
                    return null;
                }
            }
            
            public Class<?> getColumnClass(int columnIndex) {
                switch (columnIndex) {
                case COLUMN_ITEM_COUNTER:
                    return Integer.class;
                case COLUMN_ITEM_USE_IT:
                    // Boolean makes JTable render and edit the use flag as a check box.
                    return Boolean.class;
                case COLUMN_ITEM_AMOUNT:
                    return Number.class;
                case COLUMN_ITEM_PRICE_WITHOUT_VAT:
                    return Number.class;
                case COLUMN_ITEM_PRICE_WITH_VAT:
                    return Number.class;
                case COLUMN_ITEM_WAREHOUSE_CODE:
                    // Cell values here are code strings; editing still goes through the combo
                    // editor installed explicitly on this column, which takes precedence over any
                    // editor chosen by class.
                    return Warehouse.class;
                case COLUMN_ITEM_WAREHOUSE_AMOUNT:
                    return String.class;
                default:
                    return super.getColumnClass(columnIndex);
                }
            }
            
            // JTable passes a model row index here; nothing is written to items directly, so what
            // the cell shows afterwards depends on how the controller changes the BookingItem.
            public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
                switch (columnIndex) {
                case COLUMN_ITEM_USE_IT:
                    controller.setUseIt(rowIndex, (Boolean) aValue);
                    break;
                case COLUMN_ITEM_AMOUNT:
                    controller.setAmount(rowIndex, (Number) aValue);
                    break;
                case COLUMN_ITEM_PRICE_WITHOUT_VAT:
                    controller.setPriceWithoutVat(rowIndex, (Number) aValue);
                    break;
                case COLUMN_ITEM_PRICE_WITH_VAT:
                    controller.setPriceWithVat(rowIndex, (Number) aValue);
                    break;
                case COLUMN_ITEM_WAREHOUSE_CODE:
                    // The combo editor yields the selected code, which is an empty string when the
                    // blank entry is chosen.
                    controller.setWarehouse(rowIndex, (String) aValue);
                    break;
                default:
                    // AbstractTableModel ignores this, so edits to other columns are dropped.
                    super.setValueAt(aValue, rowIndex, columnIndex);
                }
            }
        });
        
        // Amount and warehouse code are drawn with the editable colour; the three number columns
        // show two decimals.
        itemTable.getColumnModel().getColumn(COLUMN_ITEM_AMOUNT).setCellRenderer(new NumberTableRenderer(2, ERPConstants.COLOR_EDITABLE));
        itemTable.getColumnModel().getColumn(COLUMN_ITEM_PRICE_WITHOUT_VAT).setCellRenderer(new NumberTableRenderer(2));
        itemTable.getColumnModel().getColumn(COLUMN_ITEM_PRICE_WITH_VAT).setCellRenderer(new NumberTableRenderer(2));
        itemTable.getColumnModel().getColumn(COLUMN_ITEM_WAREHOUSE_CODE).setCellRenderer(new StringTableRenderer(ERPConstants.COLOR_EDITABLE));
        // This editor's entries come only from setWarehouses, so it is empty until that is called.
        itemTable.getColumnModel().getColumn(COLUMN_ITEM_WAREHOUSE_CODE).setCellEditor(new DefaultCellEditor(warehouseComboBox));
        
        // Lines whose chosen warehouse holds less stock than the requested amount are painted red
        // with black text: an amount of 5 against a stock of 3 compares below zero and is
        // highlighted, while equal values are not. Lines with no warehouse chosen are never
        // highlighted.
        itemTable.setHighlighters(new CompoundHighlighter(
            new Highlighter[] {
                new ConditionalHighlighter(Color.RED, Color.BLACK, -1, -1) {
                    protected boolean test(ComponentAdapter adapter) { 
                        // adapter.row is a view index, so it is converted before indexing items.
                        BookingItem item = items.get(itemTable.convertRowIndexToModel(adapter.row));
                        if (item.getWarehouse() != null) {
                            if (item.getActualAmountAtWarehouse().compareTo(item.getAmount()) < 0) {
                                return true;
                            }
                        }
                        return false;
                    }
                }
            }
        ));
        
        // add scollpane
        JScrollPane recordScrollPane = new JScrollPane(recordTable);
        JScrollPane itemScrollPane = new JScrollPane(itemTable);
        // items scrool pane
        JPanel itemPanel = new JPanel(new BorderLayout());
        // header for items table
        p = new JPanel(null);
        // The header panel uses a null layout, so every component needs an explicit location and
        // size; its preferred height of 40 leaves room for the 20-pixel row placed at y=10.
        JLabel l = new JLabel(Localization.getString("dialog.select_booking.warehouse") + ": ");
        l.setHorizontalAlignment(JLabel.RIGHT);
        l.setLocation(20, 10);
        l.setSize(80, 20);
        p.add(l);
        warehouse.setLocation(100, 10);
        warehouse.setSize(100, 20);
        // Stays disabled until setBookingItems receives a non-empty list.
        warehouse.setEnabled(false);
        warehouse.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // itemStateChanged fires for both deselection and selection, and only the latter
                // is acted on. The blank entry is skipped, so the blank entry that setWarehouses
                // adds first never reaches the controller.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    if (!e.getItem().equals("")) {
                        controller.setWarehouseForAll((String) e.getItem());
                    }
                }
            }
        });
        p.add(warehouse);
        l = new JLabel(Localization.getString("dialog.select_booking.person") + ": ");
        l.setHorizontalAlignment(JLabel.RIGHT);
        l.setLocation(250, 10);
        l.setSize(130, 20);
        p.add(l);
        customerPerson = new JTextField();
        customerPerson.setLocation(380, 10);
        customerPerson.setSize(250, 20);
        // Like the warehouse combo, enabled only while there are item lines.
        customerPerson.setEnabled(false);
        p.add(customerPerson);
        totalPrice.setLocation(640, 10);
        totalPrice.setSize(150, 20);
        p.add(totalPrice);
        p.setPreferredSize(new Dimension(100, 40));
        itemPanel.add(p, BorderLayout.NORTH);
        itemPanel.add(itemScrollPane, BorderLayout.CENTER);
        
        // some button effects
        JPanel buttonPanel1 = new JPanel();
        // The outer panel wraps the button row placed under the item table.
        buttonPanel1.setMinimumSize(new Dimension(220, 160));
        buttonPanel1.setMaximumSize(new Dimension(220, 160));
        JPanel buttonPanel = new JPanel();
        buttonPanel1.add(buttonPanel);
        itemPanel.add(buttonPanel1, BorderLayout.SOUTH);
        
        // buttons
        JButton buttonOk = new JButton(new AbstractAction(Localization.getString("general.ok")) {
            public void actionPerformed(ActionEvent e) {
                // OK only notifies the controller; the dialog does not close itself here.
                controller.submitInvoke();
            }
        });
        buttonOk.setMnemonic('o');
        buttonOk.setLocation(275, 30);
        buttonOk.setSize(100, 20);
        buttonPanel.add(buttonOk);
        
        JButton buttonCancel = new JButton(new AbstractAction(Localization.getString("general.cancel")) {
            public void actionPerformed(ActionEvent e) {
                // Same controller call that Escape reaches through cancel.
                controller.cancelInvoke();
            }
        });
        buttonCancel.setMnemonic('c');
        buttonCancel.setLocation(425, 30);
        buttonCancel.setSize(100, 20);
        buttonPanel.add(buttonCancel);
        
        // Add splitpane to view
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, recordScrollPane, itemPanel);
        // Records sit above items, with the divider starting 150 pixels from the top; one-touch
        // arrows let either side be collapsed.
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerLocation(150);
        add(splitPane, BorderLayout.CENTER);
    }
    
    /**
     * The query is set before reload so that reload runs the new SQL; the reversed order would
     * reload the previous query.
     */
    public void reloadBooking(String sql) {
        ((SQLTableModel_old) recordTable.getModel()).setQuery(sql);
        ((SQLTableModel_old) recordTable.getModel()).reload();
    }
    
    private void cancel() {
        controller.cancelInvoke();
    }
    
    public void setBookingItems(List<BookingItem> items) {
        // The list is kept by reference, so later changes the controller makes to the same list
        // appear once a model event is fired. The event is fired after the assignment so the table
        // reads the new row count, and the header controls are enabled only when there is at least
        // one line.
        this.items = items;
        ((AbstractTableModel) itemTable.getModel()).fireTableDataChanged();
        
        if (items.size() == 0) {
            warehouse.setEnabled(false);
            customerPerson.setEnabled(false);
        } else {
            warehouse.setEnabled(true);
            customerPerson.setEnabled(true);
        }
    }
    
    /**
     * Both combos are rebuilt with a leading blank entry followed by one code per warehouse in
     * list order: warehouses A and B give "", "A", "B". The warehouse objects are copied into this
     * dialog's own list, so later changes to the caller's list do not affect it.
     */
    public void setWarehouses(List<Warehouse> warehouses) {
        int i;
        this.warehouses.clear();
        warehouseComboBox.removeAllItems();
        warehouse.removeAllItems();
        warehouseComboBox.addItem("");
        warehouse.addItem("");
        for (i = 0; i < warehouses.size(); i++) {
            this.warehouses.add(warehouses.get(i));
            warehouseComboBox.addItem(warehouses.get(i).getWarehouseCode());
            warehouse.addItem(warehouses.get(i).getWarehouseCode());
        }
    }
    
    public void setWarehouseForAll(String warehouseCode) {
        // When the code differs from the current selection, the header combo's listener fires and
        // calls the controller's setWarehouseForAll; all rows are then refreshed to show the new
        // codes.
        warehouse.setSelectedItem(warehouseCode);
        ((AbstractTableModel) itemTable.getModel()).fireTableDataChanged();
    }
    
    public String getPerson() {
        return customerPerson.getText();
    }
    
    public void setPerson(String person) {
        customerPerson.setText(person);
    }
    
    /**
     * Unknown ids are ignored; the value is cast to java.sql.Date.
     */
    public void setField(int fieldId, Object value) {
        switch (fieldId) {
        case DATE_FROM:
            dateFrom.setDate((Date) value);
            break;
        case DATE_TO:
            dateTo.setDate((Date) value);
            break;
        }
    }
    
    public void conditionChanged() {
        // Nothing runs unless both dates are set; each picker date is converted to java.sql.Date
        // with the same millisecond value.
        if (dateFrom.getDate() == null || dateTo.getDate() == null) return;
        controller.runBookingQuery(new Date(dateFrom.getDate().getTime()), new Date(dateTo.getDate().getTime()));
    }
    
    /**
     * rowIndex is a model index, and only that single row is re-read.
     */
    public void updateRow(int rowIndex) {
        ((AbstractTableModel) itemTable.getModel()).fireTableRowsUpdated(rowIndex, rowIndex);
    }
    
    public void setTotalPrice(Number price) {
        // A null price clears the label; otherwise it shows two decimals.
        if (price == null) {
            totalPrice.setText("");
        } else {
            totalPrice.setText(price.toString(2));
        }
    }
}
