/*
 * Modal dialog that lists cash movements for one payment type and a date range, with a running
 * balance. The Display button calls conditionChanged, which hands the chosen payment type and
 * dates to the controller. The controller fills the dialog through setField, setPaymentTypes,
 * setFirstCash and reloadPayments. The table model wraps the SQL model and adds an opening-balance
 * row and an order column ahead of the query columns. It computes the total column from firstCash
 * plus the amounts. Layout is absolute, and init places every component from the dialog size.
 */
package view;

import general.ERPSingleton;

import helper.PaymentType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import localization.Localization;

import mySwing.table.ColumnFitAdapter;
import mySwing.table.SQLTableModel_old;

import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.JXTable;

import sk.tallemex.math.Number;
import sk.tallemex.swing.NumberTableRenderer;
import sk.tallemex.utils.WindowUtils;

import ui.controller.ERPCashListController;

public class ERPCashList extends JDialog implements ComponentListener {

	/**
	 * Field ids for setField; only DATE_FROM and DATE_TO are acted on there, so CURRENCY and any
	 * other id are ignored.
	 */
	public static final int CURRENCY		= 1;
	public static final int DATE_FROM		= 2;
	public static final int DATE_TO			= 3;
	
	/**
	 * View column indexes. The model supplies COLUMN_ORDER itself, so date, bill, user and amount
	 * at view column c read query column c-1, while COLUMN_TOTAL is computed and never read from
	 * the query.
	 */
	public static final int COLUMN_ORDER	= 0;
	public static final int COLUMN_DATE		= 1;
	public static final int COLUMN_BILL		= 2;
	public static final int COLUMN_USER		= 3;
	public static final int COLUMN_AMOUNT	= 4;
	public static final int COLUMN_TOTAL	= 5;

	private ERPCashListController controller;
	/**
	 * Opening balance shown in the start-state row and used as the base of every running total;
	 * the model reads it on each cell request, so a new value shows once the table repaints.
	 */
	private Number firstCash = Number.ZERO;
	private JLabel paymentTypeLabel = new JLabel(Localization.messages.getString("dialog.cash_list.payment_type") + ": ", SwingConstants.RIGHT);
	private JComboBox paymentType = new JComboBox<>(new DefaultComboBoxModel());
	private JLabel dateFromLabel = new JLabel(Localization.messages.getString("dialog.cash_list.date_from") + ": ", SwingConstants.RIGHT);
	private JXDatePicker dateFrom = new JXDatePicker();
	private Date dateFromValue;
	private JLabel dateToLabel = new JLabel(Localization.messages.getString("dialog.cash_list.date_to") + ": ", SwingConstants.RIGHT);
	private JXDatePicker dateTo = new JXDatePicker();
	/**
	 * Runs the current filter values through conditionChanged.
	 */
	private JButton buttonDisplay = new JButton(new AbstractAction(Localization.messages.getString("dialog.cash_list.show_results")) {
		public void actionPerformed(ActionEvent e) {
			conditionChanged();
		}
	});
	private Date dateToValue;

	private JScrollPane pohybyScrollPane;
	private JXTable pohybyTable;
	/**
	 * Closes by going through the controller, whereas Escape disposes the dialog directly.
	 */
	private JButton buttonOk = new JButton(new AbstractAction(Localization.messages.getString("dialog.cash_list.close_dialog")) {
		public void actionPerformed(ActionEvent e) {
			controller.submitInvoke();
		}
	});
	
	private static final int FIXED_COLUMNS[] = { COLUMN_ORDER, COLUMN_DATE, COLUMN_BILL, COLUMN_USER, COLUMN_AMOUNT };
	/**
	 * Header texts shared by the initial JXTable and by the replacing model's getColumnName and
	 * getColumnCount, so this array's length fixes the column count at six.
	 */
	private String[] columnNames = { 
		Localization.messages.getString("dialog.cash_list.column.order_number"), 
		Localization.messages.getString("dialog.cash_list.column.date"), 
		Localization.messages.getString("dialog.cash_list.column.bill_number"),
		Localization.messages.getString("dialog.cash_list.column.user"),
		Localization.messages.getString("dialog.cash_list.column.amount"),
		Localization.messages.getString("dialog.cash_list.column.total"),
	};

	/**
	 * Empty placeholder rows, used only to build the JXTable before setModel swaps in the
	 * SQL-backed model.
	 */
	private Object[][] data  = {};

	
	public ERPCashList(ERPCashListController selectController, JFrame frame) {
		super(frame, Localization.messages.getString("dialog.cash_list.title"), true);
		controller = selectController;
		// With a null layout every component needs an explicit location and size, which init
		// supplies.
		setLayout(null);
		addComponentListener(this);
		setResizable(false);
		
		add(buttonDisplay);
		add(paymentTypeLabel);
		add(paymentType);
		// Shows each payment type as its name, a dash and its currency code instead of the
		// object's toString.
		paymentType.setRenderer(new DefaultListCellRenderer() {

			@Override
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				PaymentType type = (PaymentType) value;
				String text = new String(type.getName() + " - " + type.getCurrency().getCurrencyCode());
				return super.getListCellRendererComponent(list, text, index,
						isSelected, cellHasFocus);
			}
		});
		paymentType.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				
			}
		});
		
		add(dateFromLabel);
		add(dateFrom);
		// Formatted once, so the today link on both pickers keeps the date the dialog was built
		// on.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		String today = sdf.format(new Date(System.currentTimeMillis()));
		dateFrom.getMonthView().setFirstDayOfWeek(java.util.Calendar.MONDAY);
		dateFrom.setFormats(new String[] { "dd.MM.yyyy" });
		dateFrom.setLinkDate(System.currentTimeMillis(), Localization.messages.getString("dialog.find_deposit.today_is")+" " + today);
		
		// Enter on a picker only moves focus to the next component; the same keystroke is reused
		// for dateTo.
		KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		dateFrom.getInputMap().put(enterKey, "actionCR");
		dateFrom.getActionMap().put("actionCR", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				dateFrom.transferFocus();
			}
		});
		dateFrom.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if(!e.isTemporary()) {
					super.focusLost(e);
				}
			}
			public void focusGained(FocusEvent e) {
				super.focusGained(e);
			}
		});
		
		add(dateToLabel);
		add(dateTo);
		dateTo.getMonthView().setFirstDayOfWeek(java.util.Calendar.MONDAY);
		dateTo.setFormats(new String[] { "dd.MM.yyyy" });
		dateTo.setLinkDate(System.currentTimeMillis(), Localization.messages.getString("dialog.find_deposit.today_is")+" " + today);
		
		dateTo.getInputMap().put(enterKey, "actionCR");
		dateTo.getActionMap().put("actionCR", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				dateTo.transferFocus();
			}
		});
		dateTo.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if(!e.isTemporary()) {
					super.focusLost(e);
				}
			}
			public void focusGained(FocusEvent e) {
				super.focusGained(e);
			}
		});
		
		pohybyTable = new JXTable(data, columnNames);
		pohybyTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		pohybyTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event) {
			}	
		});

		pohybyTable.setColumnControlVisible(true);
		pohybyTable.getTableHeader().addMouseListener(new ColumnFitAdapter());
		pohybyTable.setAutoResizeMode(JXTable.AUTO_RESIZE_ALL_COLUMNS);
		// The connection is taken once, when the dialog is built, and is kept by this model.
		pohybyTable.setModel(new SQLTableModel_old(ERPSingleton.getJdbcDatabase().getConnection()) {

			@Override
			public String getColumnName(int column) {
				return columnNames[column].toString();
			}

			@Override
			public int getColumnCount() {
				return columnNames.length;
			}

			// Order and date get fixed classes so JXTable renders and sorts them as numbers and
			// timestamps; other columns ask the query model with the unshifted index.
			@Override
			public Class<?> getColumnClass(int columnIndex) {
				switch(columnIndex) {
				case COLUMN_ORDER:
					return Integer.class;
				case COLUMN_DATE:
					return Timestamp.class;
				default:
					return super.getColumnClass(columnIndex);
				}
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				// first row shows the starting cash state, the rest are shifted query rows
				if(rowIndex==0) {
					switch(columnIndex) {
					case COLUMN_ORDER:
						return Localization.messages.getString("dialog.cash_list.start_state");
					case COLUMN_TOTAL:
						return firstCash;
					default:
						return null;
					}
				} else {
					switch(columnIndex) {
					case COLUMN_ORDER:
						return rowIndex;
					case COLUMN_TOTAL:
						// The total of row n is the total of row n-1 plus row n's amount,
						// recursing down to row 0, so one cell reads every earlier row. E.g.
						// firstCash 100 and amounts 20.0 and -5.0 give totals 120 and 115. The
						// amount must arrive from query column 3 as a Double, or the cast fails.
						return ((Number)getValueAt(rowIndex-1, columnIndex)).add((Double)getValueAt(rowIndex, COLUMN_AMOUNT));
					default:
						// Both indexes shift by one: view row 1, COLUMN_DATE reads query row 0,
						// column 0.
						return super.getValueAt(rowIndex-1, columnIndex-1);
					}
				}
			}

			@Override
			public int getRowCount() {
				// One extra row for the start state, so even an empty result shows the opening
				// balance.
				return super.getRowCount() + 1;
			}
		});
		
		pohybyTable.getColumnModel().getColumn(COLUMN_AMOUNT).setCellRenderer(new NumberTableRenderer(2));
		pohybyTable.getColumnModel().getColumn(COLUMN_TOTAL).setCellRenderer(new NumberTableRenderer(2));
		
		pohybyScrollPane = new JScrollPane(pohybyTable);
		this.getContentPane().add(pohybyScrollPane);
		
		this.getContentPane().add(buttonOk);
		buttonOk.setMnemonic('o');
		// Enter that the focused component does not consume presses OK; the date pickers take
		// Enter themselves to move focus.
		this.getRootPane().setDefaultButton(buttonOk);
		
		// Escape disposes the dialog without notifying the controller.
		this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				"actionESC");

		this.getRootPane().getActionMap().put("actionESC",
				new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						closeDialog();
					}
				});
		
		// The size must be set before init, which derives the table and OK button geometry from
		// it, and before centering.
		this.setSize(new Dimension(600, 400));
		WindowUtils.centerWindow(this);
		init();
	}
	
	private void init() {
		// For 600x400 the scroll pane is 580x245 at (5,80), and OK sits at x = (600-125)/2 = 237,
		// y = 400-80+15 = 335.
		Dimension size = this.getSize();
		paymentTypeLabel.setLocation(5, 30);
		paymentTypeLabel.setSize(new Dimension(100, 20));
		paymentType.setLocation(105, 30);
		paymentType.setSize(new Dimension(150, 20));
		buttonDisplay.setLocation(410, 30);
		buttonDisplay.setSize(100, 20);

		dateFromLabel.setLocation(5, 5);
		dateFromLabel.setSize(new Dimension(100, 20));
		dateFrom.setLocation(105, 5);
		dateFrom.setSize(new Dimension(150, 20));
		dateToLabel.setLocation(260, 5);
		dateToLabel.setSize(new Dimension(100, 20));
		dateTo.setLocation(360, 5);
		dateTo.setSize(new Dimension(150, 20));
		
		pohybyScrollPane.setLocation(5, 80);
		pohybyScrollPane.setSize(new Dimension((int)size.getWidth() - 20, (int)size.getHeight() - 155));

		buttonOk.setLocation(((int)size.getWidth() - 125) / 2, (int)size.getHeight() - 80 + 15);
		buttonOk.setSize(new Dimension(125, 20));
	}

	private void closeDialog() {
		dispose();
	}
	
	///Implementacia rozhrania ComponentListener
	@Override
	public void componentResized(ComponentEvent e) {}
	@Override
	public void componentMoved(ComponentEvent e) {}
	@Override
	public void componentShown(ComponentEvent e) {}
	@Override
	public void componentHidden(ComponentEvent e) {}

	/**
	 * Refresh table by new conditions
	 */
	public void conditionChanged() {
		// Both pickers must hold a date, else nothing is run. The java.util.Date values are
		// converted to java.sql.Date for the controller.
		if (dateFrom.getDate() == null || dateTo.getDate() == null) return;
		// The combo selection is passed as is, so it is null while the payment type list is empty.
		controller.runSelectQuery(
				(PaymentType)paymentType.getSelectedItem(),
				new Date(dateFrom.getDate().getTime()),
				new Date(dateTo.getDate().getTime()));
	}
	
	/**
	 * Method for setting value of some field, by dialog ID
	 * @param fieldId id of setting field
	 * @param value value of field whose is set
	 */
	public void setField(int fieldId, Object value) {
		switch (fieldId) {
		case DATE_FROM:
			// The value must be a java.sql.Date, the Date imported here; any other type fails the
			// cast.
			dateFrom.setDate((Date)value);
			break;
		case DATE_TO:
			dateTo.setDate((Date)value);
			break;
		}
	}

	public void setPaymentTypes(List<PaymentType> paymentTypes, PaymentType selected) {
		DefaultComboBoxModel model = (DefaultComboBoxModel) paymentType.getModel();
		// Clearing first makes repeated calls replace the list. DefaultComboBoxModel selects the
		// first element added to an empty model, so with a null selected the first type stays
		// selected.
		model.removeAllElements();
		for (int i = 0; i < paymentTypes.size(); i++) {
			model.addElement(paymentTypes.get(i));
		}
		
		if(selected!=null) {
			// A non-null selected overrides that default choice.
			paymentType.setSelectedItem(selected);
		}
	}

	public void setFirstCash(Number firstCash) {
		// Only stores the value; the table shows it on its next repaint or reload.
		this.firstCash = firstCash;
	}

	/**
	 * Reload data in payment table
	 * @param query
	 */
	public void reloadPayments(String query) {
		((SQLTableModel_old)pohybyTable.getModel()).setQuery(query);
		((SQLTableModel_old)pohybyTable.getModel()).reload();
	}

	
}
