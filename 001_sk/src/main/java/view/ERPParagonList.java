/*
 * Shows a modal dialog listing receipts between two dates, with the selected receipt's items and
 * payments below. The date pickers and the show button call conditionChanged, which hands the two
 * dates to the controller. The public setters then fill the record table with SQL results and
 * replace the item and payment lists. Selecting a record, editing an item's amount or use-it flag,
 * or pressing a command, OK or cancel button only forwards to the controller. The anonymous table
 * models read the items and payments fields on every call, so swapping those fields and firing the
 * matching event is what refreshes the lower tables.
 */
package view;

import general.ERPConstants;
import general.ERPSingleton;

import helper.BillActionPackItem;
import helper.BillCommodityItem;
import helper.BillCommodityItemWithContainer;
import helper.Payment;

import holder.BillItem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;

import localization.Localization;

import mySwing.table.ColumnFitAdapter;
import mySwing.table.SQLTableModel_old;

import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.swing.NumberTableRenderer;
import sk.tallemex.utils.WindowUtils;

import ui.controller.ERPParagonListController;

/**
 * Holds no business logic of its own: user actions go to the controller, and data comes back only
 * through the public setters.
 */
public class ERPParagonList extends JDialog
{
	/**
	 * Field ids accepted by setField; any other id is ignored there.
	 */
	public static final int DATE_FROM = 1;
	public static final int DATE_TO = 2;

	/**
	 * Column indices of the record table; they must follow the order of recordColumnNames, because
	 * the model's getColumnClass and getValueAt and the renderers set in init all depend on them.
	 */
	private static final int COLUMN_RECORD_DATE = 0;
	private static final int COLUMN_RECORD_TIME = 1;
	private static final int COLUMN_RECORD_NUMBER = 2;
	private static final int COLUMN_RECORD_SUM = 3;
	private static final int COLUMN_RECORD_DEPOSIT = 4;
	private static final int COLUMN_RECORD_USER = 5;

	/**
	 * Column indices of the item tree table, in the same order as itemColumnNames; getValueAt,
	 * isCellEditable, setValueAt and the renderers all switch on these.
	 */
	private static final int COLUMN_ITEM_COUNTER = 0;
	private static final int COLUMN_ITEM_USE_IT = 1;
	private static final int COLUMN_ITEM_COMMODITY = 2;
	private static final int COLUMN_ITEM_WAREHOUSE = 3;
	private static final int COLUMN_ITEM_PRICE_WITH_VAT = 4;
	private static final int COLUMN_ITEM_AMOUNT = 5;
	private static final int COLUMN_TOTAL_PRICE_WITH_VAT = 6;
	private static final int COLUMN_ITEM_DISCOUNT = 7;
	private static final int COLUMN_ITEM_USER = 8;

	private static final int[] RECORD_FIXED_COLUMNS = new int[]{0, COLUMN_RECORD_TIME, COLUMN_RECORD_NUMBER, COLUMN_RECORD_SUM, COLUMN_RECORD_DEPOSIT};
	private static final int[] ITEM_FIXED_COLUMNS = new int[]{0, COLUMN_ITEM_USE_IT, COLUMN_ITEM_COMMODITY, COLUMN_ITEM_WAREHOUSE, COLUMN_ITEM_PRICE_WITH_VAT, COLUMN_ITEM_AMOUNT};

	/**
	 * Six headers; their length is also the record model's column count, so the query's first six
	 * columns must come in this order.
	 */
	private String[] recordColumnNames = {Localization.messages.getString("dialog.paragon_list.column.date"),
										  Localization.messages.getString("dialog.paragon_list.column.time"),
										  Localization.messages.getString("dialog.paragon_list.column.number"),
										  Localization.messages.getString("dialog.paragon_list.column.sum"),
										  Localization.messages.getString("dialog.paragon_list.column.deposit"),
										  Localization.messages.getString("dialog.paragon_list.column.user")};

	/**
	 * The counter column's header is a single space.
	 */
	private String[] itemColumnNames = {" ",
										Localization.messages.getString("dialog.paragon_list.item_column.use_it"),
										Localization.messages.getString("dialog.paragon_list.item_column.commodity"),
										Localization.messages.getString("dialog.paragon_list.item_column.warehouse"),
										Localization.messages.getString("dialog.paragon_list.item_column.unit_with_vat"),
										Localization.messages.getString("dialog.paragon_list.item_column.amount"),
										Localization.messages.getString("dialog.paragon_list.item_column.price_with_vat"),
										Localization.messages.getString("dialog.paragon_list.item_column.discount"),
										Localization.messages.getString("dialog.paragon_list.item_column.user")};

	private String[] paymentColumnNames = {
	Localization.messages.getString("dialog.paragon_list.payment_column.payment_name"),
	Localization.messages.getString("dialog.paragon_list.payment_column.amount")
	};

	/**
	 * Empty rows, used only to build recordTable before its real model replaces it.
	 */
	private Object[][] data = new Object[0][];
	
	/**
	 * Created empty in the constructor; items is both the tree root and the list setParagonItems
	 * swaps out.
	 */
	List<Warehouse> warehouses;
	List<BillItem> items;
	List<Payment> payments;
	/**
	 * The tree model stores its listeners here, not in its superclass, so setParagonItems can fire
	 * structure changes on them directly.
	 */
	private Vector<TreeModelListener> treeModelListeners;

	ERPParagonListController controller;

	private JTabbedPane tabbedPane = new JTabbedPane(SwingConstants.BOTTOM);
	private JXTable recordTable;
	private JXTreeTable itemTable;
	private JXTable paymentTable;
	private JLabel dateFromLabel = new JLabel(Localization.messages.getString("dialog.paragon_list.date_from") + ": ", SwingConstants.RIGHT);
	private JXDatePicker dateFrom = new JXDatePicker();
	private JLabel dateToLabel = new JLabel(Localization.messages.getString("dialog.paragon_list.date_to") + ": ", SwingConstants.RIGHT);
	private JXDatePicker dateTo = new JXDatePicker();
	private JButton showResult = new JButton(new AbstractAction(Localization.messages.getString("dialog.paragon_list.command.show_results")) {
		public void actionPerformed(ActionEvent e)
		{
			conditionChanged();
		}
	});

	/**
	 * Sends command code 1 to the controller; the shipment-order and repeated-print buttons below
	 * send 2 and 3.
	 */
	private JButton voidCommand = new JButton(new AbstractAction(Localization.getString("dialog.paragon_list.command.void")) {
		public void actionPerformed(ActionEvent e) {
			controller.command(1);
		}
	});

	private JButton shipmentCommand = new JButton(new AbstractAction(Localization.messages.getString("dialog.paragon_list.command.shipment_order")) {
		public void actionPerformed(ActionEvent e) {
			controller.command(2);
		}
	});

	private JButton repeatCommand = new JButton(new AbstractAction(Localization.messages.getString("dialog.paragon_list.command.repeated_print")) {
		public void actionPerformed(ActionEvent e) {
			controller.command(3);
		}
	});

	/**
	 * The lists and listener vector are created before init because the table models built there
	 * read them. ESC is bound at the root pane for the whole focused window, so it reaches cancel
	 * whichever child has focus.
	 */
	public ERPParagonList(ERPParagonListController controller, JFrame parentFrame)
	{
		super(parentFrame, Localization.messages.getString("dialog.paragon_list.title"), true);
		warehouses = new ArrayList<Warehouse>();
		items = new ArrayList<BillItem>();
		payments = new ArrayList<Payment>();
		treeModelListeners = new Vector<TreeModelListener>();
		this.controller = controller;
		init();
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
		getRootPane().getActionMap().put("actionESC", new AbstractAction() {

			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});
		setResizable(false);
		setSize(new Dimension(800, 600));
		WindowUtils.centerWindow(this);
	}

	/**
	 * Builds the date filter row at the top and a split pane below it: receipts and command
	 * buttons in the upper half, item and payment tabs with OK and cancel in the lower half.
	 */
	private void init()
	{
		JPanel p = new JPanel();
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		String today = sdf.format(new java.sql.Date(System.currentTimeMillis()));
		p.add(dateFromLabel);
		p.add(dateFrom);
		dateFrom.getMonthView().setFirstDayOfWeek(Calendar.MONDAY);
		dateFrom.setFormats("dd.MM.yyyy");
		// Today's date appears only in the picker's link text; the link itself points to the
		// current time.
		dateFrom.setLinkDate(System.currentTimeMillis(), Localization.messages.getString("dialog.paragon_list.today_is") + " " + today);
		p.add(dateToLabel);
		p.add(dateTo);
		dateTo.getMonthView().setFirstDayOfWeek(Calendar.MONDAY);
		dateTo.setFormats("dd.MM.yyyy");
		dateTo.setLinkDate(System.currentTimeMillis(), Localization.messages.getString("dialog.paragon_list.today_is") + " " + today);
		p.add(showResult);
		add(p, BorderLayout.NORTH);

		// Built from empty data first; setModel below rebuilds the column model, so the renderers
		// are attached only after it.
		recordTable = new JXTable(data, recordColumnNames);
		recordTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		recordTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event)
			{
				// getSelectedRow is -1 when the selection is cleared, for example when the rows
				// reload, and then nothing is sent.
				if (recordTable.getSelectedRow() >= 0)
				{
					// The table is sortable, so the view row is converted to a model row before
					// the raw row array is looked up.
					int rowIndex = recordTable.convertRowIndexToModel(recordTable.getSelectedRow());
					Object[] record = ((SQLTableModel_old) recordTable.getModel()).getItems().get(rowIndex);
					controller.recordSelected(record);
				}
			}
		});
		recordTable.setColumnControlVisible(true);
		recordTable.setSortable(true);
		recordTable.getTableHeader().addMouseListener(new ColumnFitAdapter());
		recordTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

		// The model is bound to the shared JDBC connection but has no query until
		// reloadReservation sets one. Names and column count come from recordColumnNames, not from
		// the query.
		recordTable.setModel(new SQLTableModel_old(ERPSingleton.getJdbcDatabase().getConnection()) {
			public String getColumnName(int column)
			{
				return recordColumnNames[column].toString();
			}

			public int getColumnCount()
			{
				return recordColumnNames.length;
			}

			@Override
			public Class<?> getColumnClass(int columnIndex)
			{
				// The user column is not listed and takes its class from the superclass.
				switch (columnIndex)
				{
					case COLUMN_RECORD_DATE:
						return java.sql.Date.class;

					case COLUMN_RECORD_TIME:
						return String.class;

					case COLUMN_RECORD_NUMBER:
						return sk.tallemex.math.Number.class;

					case COLUMN_RECORD_SUM:
						return sk.tallemex.math.Number.class;

					case COLUMN_RECORD_DEPOSIT:
						return sk.tallemex.math.Number.class;
				}
				return super.getColumnClass(columnIndex);
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex)
			{
				// The time column holds a Timestamp from the query and is shown as H:mm:ss, so
				// 09:05:07 reads 9:05:07.
				if (columnIndex == COLUMN_RECORD_TIME)
				{
					Timestamp ts = (Timestamp) super.getValueAt(rowIndex, columnIndex);
					SimpleDateFormat sdf = new SimpleDateFormat("H:mm:ss");
					return sdf.format(ts);
				}
				return super.getValueAt(rowIndex, columnIndex);
			}
		});
		// Indices 2 to 4 are the number, sum and deposit columns; the sum and deposit renderers
		// get the argument 2.
		recordTable.getColumnModel().getColumn(2).setCellRenderer(new NumberTableRenderer());
		recordTable.getColumnModel().getColumn(3).setCellRenderer(new NumberTableRenderer(2));
		recordTable.getColumnModel().getColumn(4).setCellRenderer(new NumberTableRenderer(2));

		// Reads the payments field on each call, so setPaymentItems only has to swap the field and
		// fire a data change.
		paymentTable = new JXTable(new AbstractTableModel()
		{
			public int getColumnCount()
			{
				return paymentColumnNames.length;
			}

			public int getRowCount()
			{
				return payments.size();
			}

			public Object getValueAt(int rowIndex, int columnIndex)
			{
				Payment p = payments.get(rowIndex);
				switch (columnIndex)
				{
					case 0:
						// Shows the payment type name with its currency code in brackets, such as
						// "Cash [EUR]".
						return p.getPaymentType().getName() + " [" + p.getPaymentType().getCurrency().getCurrencyCode() + "]";

					case 1:
						return p.getAmount();

					default:
						return null;
				}
			}

			@Override
			public String getColumnName(int column)
			{
				// The column count equals the number of names, so the fallback applies only to
				// out-of-range indices.
				if (column < paymentColumnNames.length)
				{
					return paymentColumnNames[column];
				}
				return super.getColumnName(column);
			}

		});

		paymentTable.getColumnModel().getColumn(1).setCellRenderer(new NumberTableRenderer(2));

		// The root is the items list itself. An action-pack item's children are its pack items
		// followed by its container, and a commodity item with a container has that container as
		// its only child.
		itemTable = new JXTreeTable(new AbstractTreeTableModel() {

			public Class getColumnClass(int columnIndex)
			{
				switch (columnIndex)
				{
					case COLUMN_ITEM_COUNTER:
						return Integer.class;

					case COLUMN_ITEM_USE_IT:
						return Boolean.class;

					case COLUMN_ITEM_AMOUNT:
						return sk.tallemex.math.Number.class;

					default:
						return Object.class;
				}
			}

			public int getColumnCount()
			{
				return itemColumnNames.length;
			}

			public String getColumnName(int columnIndex)
			{
				return itemColumnNames[columnIndex].toString();
			}

			public Object getValueAt(Object node, int columnIndex)
			{
				// swingx 0.9.1 also renders the root, which is the item list itself
				if (!(node instanceof BillItem))
					return null;
				// The holder supplies the counter, amount and use-it flag; names, prices,
				// discounts and the user come from the wrapped helper item.
				BillItem item = (BillItem) node;
				helper.BillItem billItem = item.getItem();
				switch (columnIndex)
				{
					case COLUMN_ITEM_COUNTER:
						return item.getIndex();

					case COLUMN_ITEM_COMMODITY:
						// Commodity items show "code - name" of the commodity; any other item
						// shows its own name.
						if (billItem instanceof BillCommodityItem)
						{
							return ((BillCommodityItem) billItem).getCommodity().getCommodity().getCommodityCode() + " - " + ((BillCommodityItem) billItem).getCommodity().getCommodity().getCommodityName();
						} else
						{
							return item.getItem().getItemName();
						}

					// Only commodity items have a warehouse; other items show an empty cell.
					case COLUMN_ITEM_WAREHOUSE:
						if (billItem instanceof BillCommodityItem)
						{
							return ((BillCommodityItem) billItem).getCommodity().getWarehouse().getWarehouseCode() + " - " + ((BillCommodityItem) billItem).getCommodity().getWarehouse().getWarehouseName();
						}
						else
							return "";
						
					case COLUMN_ITEM_PRICE_WITH_VAT:
						return billItem.getUnitPriceWithVat();

					case COLUMN_ITEM_AMOUNT:
						return item.getAmount();

					case COLUMN_TOTAL_PRICE_WITH_VAT:
						return billItem.getTotalPriceWithVat(7);

					// Builds the discount text from the relative discount followed by "% " and the
					// absolute discount followed by ",-". A part that is null or equal to zero is
					// left out, so an item with neither shows an empty string.
					case COLUMN_ITEM_DISCOUNT:
						if (billItem instanceof BillCommodityItem)
						{
							StringBuilder sb = new StringBuilder();
							if ((((BillCommodityItem) billItem).getRelativeDiscount() != null) && (((BillCommodityItem) billItem).getRelativeDiscount().compareTo(sk.tallemex.math.Number.ZERO) != 0))
							{
								sb.append(((BillCommodityItem) billItem).getRelativeDiscount().toString(2));
								sb.append("% ");
							}
							if ((((BillCommodityItem) billItem).getAbsoluteDiscount() != null) && (((BillCommodityItem) billItem).getAbsoluteDiscount().compareTo(sk.tallemex.math.Number.ZERO) != 0))
							{
								sb.append(((BillCommodityItem) billItem).getAbsoluteDiscount().toString(2));
								sb.append(",-");
							}
							return sb.toString();
						}
						else
							return "";
						
					case COLUMN_ITEM_USE_IT:
						return item.getUseIt();

					case COLUMN_ITEM_USER:
						// Items without a user show an empty cell rather than failing on a null
						// user.
						if (item.getItem().getUser() == null)
							return "";
						return item.getItem().getUser().getName();
				}
				return null;
			}

			// When the configuration allows only full receipt cancellation, no cell is editable;
			// otherwise only the amount and use-it cells are.
			public boolean isCellEditable(Object node, int columnIndex) {
				if (ERPSingleton.getConfig().getStandardSetup().isOnlyFullParagonCancellation()) return false;
				switch (columnIndex) {
					case COLUMN_ITEM_AMOUNT:
					case COLUMN_ITEM_USE_IT:
						return true;

					default:
						return false;
				}
			}

			// The node is not changed here; the new value is handed to the controller, which
			// decides what to apply.
			public void setValueAt(Object value, Object node, int columnIndex) {
				BillItem item = (BillItem) node;
				switch (columnIndex) {
					case COLUMN_ITEM_AMOUNT:
						controller.setAmount(item, (sk.tallemex.math.Number) value);
						break;

					case COLUMN_ITEM_USE_IT:
						controller.setUseIt(item, (Boolean) value);
						break;

					default:
						break;
				}
			}

			// For an action pack with 3 pack items, indices 0 to 2 return those items and index 3
			// returns the container. For a commodity item with a container, only index 0 returns
			// something; any other case returns null.
			public Object getChild(Object parent, int index)
			{
				if (parent instanceof List)
				{
					List<BillCommodityItem> billItems = (List) parent;
					return billItems.get(index);
				} else if (parent instanceof BillActionPackItem)
				{
					BillActionPackItem item = (BillActionPackItem) parent;
					if (index >= item.getActionPackItemsCount())
						return item.getContainer();

					return item.getActionPackItem(index);
				} else if (parent instanceof BillCommodityItemWithContainer)
				{
					BillCommodityItemWithContainer item = (BillCommodityItemWithContainer) parent;
					if (index == 0)
						return item.getContainer();
				}
				return null;
			}

			// The root's count comes from the items field, not from the parent argument. Other
			// nodes count their pack items plus one when they carry a non-null container.
			public int getChildCount(Object parent)
			{
				if (parent instanceof List)
				{
					List<BillCommodityItem> billItems = (List) parent;
					return items.size();
				}
				int childCount = 0;
				if (parent instanceof BillActionPackItem)
				{
					childCount += ((BillActionPackItem) parent).getActionPackItemsCount();
				}
				if ((parent instanceof BillCommodityItemWithContainer) && (((BillCommodityItemWithContainer) parent).getContainer() != null))
				{
					childCount++;
				}
				return childCount;
			}

			public Object getRoot()
			{
				return items;
			}

			// Compares by identity and walks the children in order, returning -1 when the child is
			// not found, as TreeModel expects.
			public int getIndexOfChild(Object parent, Object child)
			{
				for (int i = 0; i < getChildCount(parent); i++)
				{
					if (getChild(parent, i) == child)
						return i;
				}
				return -1;
			}

			// Only adding is overridden; registered listeners go into the vector that
			// setParagonItems notifies.
			@Override
			public void addTreeModelListener(TreeModelListener listener)
			{
				treeModelListeners.add(listener);
			}
		});
		// The root is the list itself, not a receipt item, so it is hidden.
		itemTable.setRootVisible(false);

		itemTable.setShowGrid(true);
		itemTable.setColumnControlVisible(true);
		// Sorting is turned off for the use-it column.
		itemTable.getColumnExt(COLUMN_ITEM_USE_IT).setSortable(false);	
		
		itemTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		itemTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        // The amount column, one of the two editable ones, gets a renderer with the editable
        // color.
        itemTable.getColumnModel().getColumn(COLUMN_ITEM_AMOUNT).setCellRenderer(new NumberTableRenderer(2, ERPConstants.COLOR_EDITABLE));
		itemTable.getColumnModel().getColumn(COLUMN_ITEM_PRICE_WITH_VAT).setCellRenderer(new NumberTableRenderer(2));
		itemTable.getColumnModel().getColumn(COLUMN_TOTAL_PRICE_WITH_VAT).setCellRenderer(new NumberTableRenderer(2));

		JScrollPane recordScrollPane = new JScrollPane(recordTable);
		JScrollPane itemScrollPane = new JScrollPane(itemTable);
		JScrollPane paymentScrollPane = new JScrollPane(paymentTable);

		tabbedPane.addTab(Localization.getString("dialog.paragon_list.paragon_item"), itemScrollPane);
		tabbedPane.addTab(Localization.getString("dialog.paragon_list.paragon_payment"), paymentScrollPane);

		JPanel itemPanel = new JPanel(new BorderLayout());
		itemPanel.add(tabbedPane, BorderLayout.CENTER);

		// The outer panel's minimum and maximum sizes are fixed at 220 by 160; the OK and cancel
		// buttons sit in the inner panel.
		JPanel buttonPanel1 = new JPanel();
		buttonPanel1.setMinimumSize(new Dimension(220, 160));
		buttonPanel1.setMaximumSize(new Dimension(220, 160));


		JPanel buttonPanel = new JPanel();

		buttonPanel1.add(buttonPanel);
		itemPanel.add(buttonPanel1, BorderLayout.SOUTH);

		// OK goes to the controller's submit; cancel takes the same path as ESC.
		JButton buttonOk = new JButton(new AbstractAction(Localization.messages.getString("general.ok")) {

			public void actionPerformed(ActionEvent e) {
				controller.submitInvoke();
			}
		});
		buttonOk.setMnemonic('o');
		buttonOk.setLocation(275, 30);
		buttonOk.setSize(100, 20);
		buttonPanel.add(buttonOk);

		JButton buttonCancel = new JButton(new AbstractAction(Localization.messages.getString("general.cancel")) {

			public void actionPerformed(ActionEvent e) {
				controller.cancelInvoke();
			}
		});
		buttonCancel.setMnemonic('c');
		buttonCancel.setLocation(425, 30);
		buttonCancel.setSize(100, 20);
		buttonPanel.add(buttonCancel);

		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(recordScrollPane, BorderLayout.CENTER);

		JPanel commandPanel = new JPanel(new BorderLayout());
		// Four rows for three buttons leaves the last cell empty; placed at NORTH, the grid keeps
		// its preferred height instead of stretching.
		p = new JPanel(new GridLayout(4, 1));
		p.add(voidCommand);
		p.add(shipmentCommand);
		p.add(repeatCommand);
		commandPanel.add(p, BorderLayout.NORTH);

		topPanel.add(commandPanel, BorderLayout.EAST);

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topPanel, itemPanel);
		splitPane.setOneTouchExpandable(true);
		// The records area starts 150 pixels high and can be collapsed or expanded with the
		// one-touch arrows.
		splitPane.setDividerLocation(150);
		add(splitPane);

	}

	/**
	 * Sets the record model's SQL and reloads it; the selection listener then reacts only once a
	 * row is selected again.
	 */
	public void reloadReservation(String sql)
	{
		((SQLTableModel_old) recordTable.getModel()).setQuery(sql);
		((SQLTableModel_old) recordTable.getModel()).reload();
	}

	/**
	 * Reached from the ESC binding and leads to the controller's cancel, like the cancel button.
	 */
	private void cancel()
	{
		controller.cancelInvoke();
	}

	/**
	 * Swaps the root list and sends treeStructureChanged to every registered listener with a path
	 * holding the old root. Listeners then rebuild the whole tree from getRoot, which now returns
	 * the new list.
	 */
	public void setParagonItems(java.util.List<BillItem> items)
	{
		List<BillItem> oldRoot = this.items;
		this.items = items;
		itemTable.getTreeTableModel();
		TreeModelEvent e = new TreeModelEvent(this, new Object[]{oldRoot});
		for (TreeModelListener tml : treeModelListeners)
			tml.treeStructureChanged(e);

	}

	/**
	 * Replaces the list the payment model reads, then tells the table that all rows changed.
	 */
	public void setPaymentItems(java.util.List<Payment> items)
	{
		this.payments = items;
		((AbstractTableModel) paymentTable.getModel()).fireTableDataChanged();
	}

	/**
	 * The value is cast to java.sql.Date, the Date imported here; an unknown field id leaves both
	 * pickers as they are.
	 */
	public void setField(int fieldId, Object value)
	{
		switch(fieldId)
		{
			case ERPParagonList.DATE_FROM : dateFrom.setDate((Date)value);
			break;
			case ERPParagonList.DATE_TO : dateTo.setDate((Date)value);
			break;
		}
	}

	/**
	 * Both pickers must hold a date, else nothing is run. The pickers' dates are converted to
	 * java.sql.Date for the query.
	 */
	public void conditionChanged()
	{
		if (dateFrom.getDate() == null || dateTo.getDate() == null) return;
		controller.runParagonQuery(new java.sql.Date(dateFrom.getDate().getTime()), new java.sql.Date(dateTo.getDate().getTime()));
	}

}
