/*
 * Builds a modal Swing dialog that edits point-of-sale settings on three tabs (general, paragon,
 * synchronization) and shows the progress of eleven data synchronizations. Every button, and the
 * Escape key, only forwards to an ERPSetupController; the dialog itself keeps no save logic. The
 * controller reads and writes widgets through integer field IDs passed to getField, setField,
 * setFocus, setEnabled and setProgress, so each ID constant must match a case in those switches.
 * Payment types and available stores are lists shared by reference: their table models read them
 * live, and the controller reports row changes through the fire methods.
 */
package view;

import helper.AvailableStore;
import helper.PaymentType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.table.AbstractTableModel;

import localization.Localization;

import sk.tallemex.pos.data.dao.BussinessPartner;
import sk.tallemex.pos.data.dao.Currency;
import sk.tallemex.swing.PlayStopButton;
import sk.tallemex.utils.WindowUtils;

import ui.controller.ERPSetupController;

/**
 * Every input widget is a field so that the ID-based accessors can reach it. All layout is
 * absolute, because the content pane and every panel are created with a null layout manager.
 */
@SuppressWarnings("serial")
public class ERPSetup extends JDialog {
	
	//----- interfaces ---------------------------------------------------------------
	
	// entity fields
	public static final int POS_DKP = 0;
	/**
	 * These IDs, together with those from 31 on, select a widget in getField, setField and
	 * setFocus. They are compared as switch case labels, so each value must stay unique among the
	 * constants used in the same switch, or the class will not compile.
	 */
	public static final int POS_NUMBER = 1;
	public static final int POS_NAME = 2;
	public static final int PARAGON_HEADER = 3;
	public static final int PARAGON_FOOTER = 4;
	public static final int SELLING_PRICE_PRECISION = 5;
	public static final int SALE_TO_NEGATIVE_AMOUNT = 7;
	public static final int NEGATIVE_AMOUNT_IS_RETURN_COMMODITY = 8;

	
	/**
	 * IDs 9 to 19 select a progress bar in setProgress only. getField returns an empty string for
	 * them, and setField, setFocus and setEnabled ignore them.
	 */
	public static final int PROGRESS_BUSSINESS_PARTNER = 9;
	public static final int PROGRESS_COMMODITY = 10;
	public static final int PROGRESS_COMMODITY_AMOUNT = 11;
	public static final int PROGRESS_CURRENCY = 12;
	public static final int PROGRESS_USERS = 13;
	public static final int PROGRESS_COMPANY = 14;
	public static final int PROGRESS_WAREHOUSE = 15;
	public static final int PROGRESS_ACTION_PACK = 16;
	public static final int PROGRESS_RESERVATION = 17;
	public static final int PROGRESS_BOOKING = 18;
	public static final int PROGRESS_DEALER = 19;
	/**
	 * IDs 20 to 30 select a synchronization start/stop button. setField sets its state from a
	 * Boolean and setEnabled toggles it. getField has no case for these IDs.
	 */
	public static final int SYNCHRO_BUSSINESS_PARTNER = 20;
	public static final int SYNCHRO_COMMODITY = 21;
	public static final int SYNCHRO_COMMODITY_AMOUNT = 22;
	public static final int SYNCHRO_CURRENCY = 23;
	public static final int SYNCHRO_USERS = 24;
	public static final int SYNCHRO_COMPANY = 25;
	public static final int SYNCHRO_WAREHOUSE = 26;
	public static final int SYNCHRO_ACTION_PACK = 27;
	public static final int SYNCHRO_RESERVATION = 28;
	public static final int SYNCHRO_BOOKING = 29;
	public static final int SYNCHRO_DEALER = 30;
	/**
	 * This ID is write-only: setField fills the five customer labels from a BussinessPartner, or
	 * blanks them for null. getField and setFocus have no case for it.
	 */
	public static final int CUSTOMER = 31;
	public static final int ACTION_PACK_PRINT_TOGETHER = 32;
	public static final int PRINT_CUSTOMER_AT_PARAGON = 33;
	public static final int PRINT_SHIPMENT_ORDER = 34;
	public static final int NEEDED_RETURN_COMMODITY_REASON = 35;
	public static final int SAVE_BILL_AFTER_EVERY_OPERATION = 36;
	/**
	 * The value is the selected combo item, which is either a Currency or the null entry that
	 * setCurrencies puts first. setFocus has no case for this ID.
	 */
	public static final int SECONDARY_DISPLAYED_CURRENCY = 37;
	
	//----- table --------------------------------------------------------------------
	
	private static final String[] COLUMN_NAMES_PAYMENTS = {
        Localization.getString("dialog.setup_erp.general.payment_type.column.default"),
        Localization.getString("dialog.setup_erp.general.payment_type.column.name"),
        Localization.getString("dialog.setup_erp.general.payment_type.column.currency"),
        Localization.getString("dialog.setup_erp.general.payment_type.column.smallest_coin"),
        Localization.getString("dialog.setup_erp.general.payment_type.column.overpay"),
        Localization.getString("dialog.setup_erp.general.payment_type.column.return_cash"),
        Localization.getString("dialog.setup_erp.general.payment_type.column.number_of_paragon_copy"),
        Localization.getString("dialog.setup_erp.general.payment_type.column.payment_fm_id")
    };

	/**
	 * Like the payment headers above, these strings are fetched from Localization once, when the
	 * class is initialized. Their order must match the column switch in the store model: access
	 * flag, warehouse code, warehouse name.
	 */
	private static final String[] COLUMN_NAMES_STORES = {
        Localization.getString("dialog.setup_erp.general.available_stores.column.have_access"),
        Localization.getString("dialog.setup_erp.general.available_stores.column.store_code"),
        Localization.getString("dialog.setup_erp.general.available_stores.column.store_name")
    };	

	//----- data members -------------------------------------------------------------
	
	private ERPSetupController controller;	
	/**
	 * The payment table's first column compares this with ==. It must therefore be the very
	 * instance held in payments, not an equal copy. A value of null marks no row as the default.
	 */
	private PaymentType defaultPayment = null;
	/**
	 * This list comes from setPayments and the payment table model reads it on every call, so null
	 * shows zero rows. Adds, removals and edits made elsewhere reach the table only through the
	 * firePaymentTypeTable methods.
	 */
	private List<PaymentType> payments = null;
	/**
	 * The store table model reads this list live. Its editable first column writes the access flag
	 * straight back into these AvailableStore objects.
	 */
	private List<AvailableStore> stores = null;
	
	//----- components ---------------------------------------------------------------
	
	JTabbedPane tabbedPane = new JTabbedPane();

	// general
	private JFormattedTextField posNumber = new JFormattedTextField(10);
	/**
	 * The numbers given to JTextField are column counts, which only affect preferred size. The
	 * null layout ignores them, because the constructor sets every size explicitly.
	 */
	private JTextField posName = new JTextField(50);
	private JTextField posDkp = new JTextField(50);
	/**
	 * Each of these checkboxes maps one-to-one to a Boolean field ID in getField, setField and
	 * setFocus.
	 */
	private JCheckBox negativeAmountIsReturnCommodity = new JCheckBox(Localization.getString("dialog.setup_erp.general.can_set_negative_amount"));
	private JCheckBox negativeSale = new JCheckBox(Localization.getString("dialog.setup_erp.general.negative_sale"));
	private JCheckBox printShipmentOrder = new JCheckBox(Localization.getString("dialog.setup_erp.general.print_shipment_order"));
	private JCheckBox neededReturnCommodityReason = new JCheckBox(Localization.getString("dialog.setup_erp.general.needed_return_commodity_reason"));
	private JCheckBox saveBillAfterEveryOperation = new JCheckBox(Localization.getString("dialog.setup_erp.general.save_bill_after_every_operation"));
	/**
	 * An int argument is boxed to Integer and selects the JFormattedTextField(Object value)
	 * constructor. This field therefore starts holding the value 5, and posNumber starts at 10,
	 * each with a number formatter for that class. These are initial values, not widths.
	 */
	private JFormattedTextField sellingPricePrecision = new JFormattedTextField(5);
	/**
	 * setCurrencies fills this combo box. The renderer installed in the constructor shows each
	 * Currency by its code.
	 */
	private JComboBox secondaryCurrency = new JComboBox();
	/**
	 * The customer labels are display-only. setField with the CUSTOMER ID writes them; the user
	 * cannot type into them.
	 */
	private JLabel customerIco = new JLabel();
	private JLabel customerName = new JLabel();
	private JLabel customerStreet= new JLabel();
	private JLabel customerStreet1= new JLabel();
	private JLabel customerCity = new JLabel();
	/**
	 * The constructor replaces both text areas with new instances before adding them. getField and
	 * setField therefore act on the areas that are actually shown.
	 */
	private JTextArea header = new JTextArea();
	private JTextArea footer = new JTextArea();
	/**
	 * Both tables are created in the constructor, because their anonymous models read the
	 * payments, defaultPayment and stores fields of this instance.
	 */
	private JTable paymentTypeTable;
	private JTable availableStoreTable;

	// synchron
	private JProgressBar synchroAddressBook = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
	/**
	 * Each bar runs from 0 to 100 and shows the percentage that setProgress computes. The
	 * anonymous action reads controller only when the button is clicked. Field initializers run
	 * before the constructor assigns controller, so a lookup at creation time would see null.
	 */
	private PlayStopButton synchroAddressBookCommand = new PlayStopButton(new AbstractAction() {
		public void actionPerformed(ActionEvent e) { controller.synchroAddressBook(); } 
	});		
	
	private JProgressBar synchroCommodities = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
	private PlayStopButton synchroCommoditiesCommand = new PlayStopButton(new AbstractAction() {
		public void actionPerformed(ActionEvent e) { controller.synchroCommodities(); }
	});	
	
	private JProgressBar synchroCommodityAmounts = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
	private PlayStopButton synchroCommodityAmountsCommand = new PlayStopButton(new AbstractAction() {
		public void actionPerformed(ActionEvent e) { controller.synchroCommodityAmounts(); }
	});		
	
	private JProgressBar synchroCompany = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
	private PlayStopButton synchroCompanyCommand = new PlayStopButton(new AbstractAction() {
		public void actionPerformed(ActionEvent e) { controller.synchroCompany(); }
	});		
	
	private JProgressBar synchroCurrency = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
	private PlayStopButton synchroCurrencyCommand = new PlayStopButton(new AbstractAction() {
		public void actionPerformed(ActionEvent e) { controller.synchroCurrency(); }
	});		
	
	private JProgressBar synchroUsers = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
	private PlayStopButton synchroUsersCommand = new PlayStopButton(new AbstractAction() {
		public void actionPerformed(ActionEvent e) { controller.synchroUsers(); }
	});		
	
	private JProgressBar synchroWarehouse = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
	private PlayStopButton synchroWarehouseCommand = new PlayStopButton(new AbstractAction() {
		public void actionPerformed(ActionEvent e) { controller.synchroWarehouse(); }
	});		
	
	private JProgressBar synchroActionPack = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
	private PlayStopButton synchroActionPackCommand = new PlayStopButton(new AbstractAction() {
		public void actionPerformed(ActionEvent e) { controller.synchroActionPack(); }
	});		
	
	private JProgressBar synchroReservation = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
	private PlayStopButton synchroReservationCommand = new PlayStopButton(new AbstractAction() {
		public void actionPerformed(ActionEvent e) { controller.synchroReservation(); }
	});		
	
	private JProgressBar synchroBooking = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
	private PlayStopButton synchroBookingCommand = new PlayStopButton(new AbstractAction() {
		public void actionPerformed(ActionEvent e) { controller.synchroBooking(); }
	});		
	
	private JProgressBar synchroDealer = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
	private PlayStopButton synchroDealerCommand = new PlayStopButton(new AbstractAction() {
		public void actionPerformed(ActionEvent e) { controller.synchroDealer(); }
	});			
	
	// paragon
	private JCheckBox actionPackTogether = new JCheckBox(Localization.getString("dialog.setup_erp.paragon.action_pack_together"));
	private JCheckBox printCustomerAtParagon = new JCheckBox(Localization.getString("dialog.setup_erp.paragon.print_customer"));

	/**
	 * This empty array is used only to construct the two JTables. Right afterwards setModel
	 * replaces each table's model with one that reads the lists.
	 */
	private Object[][] data = new Object [][]{};
	
	//----- constructors -------------------------------------------------------------
	
	public ERPSetup(ERPSetupController erpSetupController, JFrame frame) {
		// The third argument makes the dialog modal, so setVisible(true) blocks the caller until
		// the dialog is hidden.
		super(frame, Localization.getString("dialog.setup_erp.title"), true);
		setResizable(false);
		this.controller = erpSetupController;

		// With no layout manager nothing is placed automatically. Every component below needs an
		// explicit location and size, or it stays at size zero and is invisible.
		getContentPane().setLayout(null);

		// Escape pressed anywhere in the window runs the same controller call as the Cancel
		// button. The key name actionESC links the input map entry to the action map entry, so the
		// two strings must stay identical.
		getRootPane().getInputMap(JRootPane.WHEN_IN_FOCUSED_WINDOW).
			put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
		getRootPane().getActionMap().put("actionESC", new AbstractAction() {
			public void actionPerformed(ActionEvent e) { controller.cancelInvoke(); }
		});
		
		// general
		getContentPane().add(tabbedPane);
		
		// panel is reused for each tab and panel1 for each titled group inside it. Each
		// reassignment happens after the previous container has been added, so nothing is lost.
		JPanel panel, panel1;
		panel = new JPanel(null);
		// Tabs are added in the order general, paragon, synchronization. This gives the indices 0,
		// 1 and 2 that setTab passes to the tabbed pane.
		tabbedPane.addTab(Localization.getString("dialog.setup_erp.general.title"), panel);

		panel1 = new JPanel(null);
		panel.add(panel1);
		panel1.setBorder(BorderFactory.createTitledBorder(
				Localization.getString("dialog.setup_erp.general.pos_panel")));
		// The general tab is tiled by coordinates. This POS group spans x 20 to 220 and y 10 to
		// 330. The payment group starts at x 220 and ends at y 190, where the customer group (x
		// 220 to 420) and the store group (x 420 to 670) begin.
		panel1.setSize(200, 320);
		panel1.setLocation(20, 10);
		
			JLabel label = new JLabel(Localization.getString("dialog.setup_erp.general.pos_number")+": ");
			label.setHorizontalAlignment(JLabel.RIGHT);
			label.setLocation(10, 20);
			label.setSize(50, 20);
			// posNumber is a JFormattedTextField, which extends JTextField, so one JTextField
			// variable can hold all three fields in turn.
			JTextField field1 = posNumber;
			field1.setLocation(60, 20);
			field1.setSize(30, 20);
			panel1.add(label);
			panel1.add(field1);
			label = new JLabel(Localization.getString("dialog.setup_erp.general.pos_name")+": ");
			label.setHorizontalAlignment(JLabel.RIGHT);
			label.setLocation(10, 40);
			label.setSize(50, 20);
			field1 = posName;
			field1.setLocation(60, 40);
			field1.setSize(130, 20);
			panel1.add(label);
			panel1.add(field1);
			label = new JLabel(Localization.getString("dialog.setup_erp.general.pos_dkp")+": ");
			label.setHorizontalAlignment(JLabel.RIGHT);
			label.setLocation(10, 60);
			label.setSize(50, 20);
			field1 = posDkp;
			field1.setLocation(60, 60);
			field1.setSize(100, 20);
			panel1.add(label);
			panel1.add(field1);
		
			negativeAmountIsReturnCommodity.setLocation(10, 90);
			negativeAmountIsReturnCommodity.setSize(180, 20);
			panel1.add(negativeAmountIsReturnCommodity);
			negativeSale.setLocation(10, 110);
			negativeSale.setSize(180, 20);
			panel1.add(negativeSale);
		
			printShipmentOrder.setLocation(10, 150);
			printShipmentOrder.setSize(180, 20);
			panel1.add(printShipmentOrder);			
			neededReturnCommodityReason.setLocation(10, 170);
			neededReturnCommodityReason.setSize(180, 20);
			panel1.add(neededReturnCommodityReason);	
			saveBillAfterEveryOperation.setLocation(10, 190);
			saveBillAfterEveryOperation.setSize(180, 20);
			panel1.add(saveBillAfterEveryOperation);	
			
			// Each label and its field end at x 190, inside the 200-wide group. For precision, 160
			// + 30 = 190; for currency, below, 140 + 50 = 190. A wider label needs its field moved
			// right and narrowed to match.
			label = new JLabel(Localization.getString("dialog.setup_erp.general.selling_price_precision")+": ");
			label.setHorizontalAlignment(JLabel.RIGHT);
			label.setLocation(10, 210);
			label.setSize(150, 20);
			field1 = sellingPricePrecision;
			field1.setLocation(160, 210);
			field1.setSize(30, 20);
			panel1.add(label);
			panel1.add(field1);
			
			label = new JLabel(Localization.getString("dialog.setup_erp.general.secondary_displayed_currency")+": ");
			label.setHorizontalAlignment(JLabel.RIGHT);
			label.setLocation(10, 230);
			label.setSize(130, 20);
			JComboBox field2 = secondaryCurrency;
			field2.setLocation(140, 230);
			field2.setSize(50, 20);
			// The null entry from setCurrencies renders as an empty string, so the user sees a
			// blank choice for no secondary currency. A Currency renders as its currency code, and
			// any other value falls back to the default rendering.
			field2.setRenderer(new BasicComboBoxRenderer() {
				public Component getListCellRendererComponent(JList list, Object value, 
						int index,boolean isSelected, boolean cellHasFocus) {
					if (value == null)
						return super.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus);
				    if (value instanceof Currency) {
				    	Currency currency = (Currency)value;
				    	return super.getListCellRendererComponent(list, currency.getCurrencyCode(), index, isSelected, cellHasFocus);
				    }
				    return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				  }
				});
			panel1.add(label);
			panel1.add(field2);
		
		panel1 = new JPanel(null);
		panel.add(panel1);
		panel1.setBorder(BorderFactory.createTitledBorder(
				Localization.getString("dialog.setup_erp.general.customer")));
		panel1.setSize(200, 140);
		panel1.setLocation(220, 190);
		
			// The registration label is only 30 pixels wide, because the customer group is 200
			// wide and also holds the value label and the Find button on the same row.
			label = new JLabel(Localization.getString("dialog.setup_erp.general.customer_reg_num")+": ");
			label.setHorizontalAlignment(JLabel.RIGHT);
			label.setLocation(10, 20);
			label.setSize(30, 20);
			panel1.add(label);
			customerIco.setLocation(40, 20);
			customerIco.setSize(70, 20);
			panel1.add(customerIco);
			// Find only asks the controller to act. The labels below change only when setField is
			// called with the CUSTOMER ID.
			JButton button = new JButton(new AbstractAction(Localization.getString("dialog.setup_erp.general.customer_find")) {
				public void actionPerformed(ActionEvent e) { controller.findCustomer(); }
			});
			button.setLocation(110, 20);
			button.setSize(80, 20);
			panel1.add(button);
			customerName.setLocation(40, 40);
			customerName.setSize(150, 20);
			panel1.add(customerName);
			customerStreet.setLocation(40, 60);
			customerStreet.setSize(150, 20);
			panel1.add(customerStreet);
			customerStreet1.setLocation(40, 80);
			customerStreet1.setSize(150, 20);
			panel1.add(customerStreet1);
			customerCity.setLocation(40, 100);
			customerCity.setSize(150, 20);
			panel1.add(customerCity);				
		
		panel1 = new JPanel(null);
		panel.add(panel1);
		panel1.setBorder(BorderFactory.createTitledBorder(
				Localization.getString("dialog.setup_erp.general.payment_type_panel")));
		panel1.setSize(450, 180);
		panel1.setLocation(220, 10);

			// The table is first built from empty data and the headers, then setModel swaps in a
			// model that reads payments directly. Columns are created from the model by default,
			// so they are rebuilt from the new model's count and names.
			paymentTypeTable = new JTable(data, COLUMN_NAMES_PAYMENTS);
	        // With auto-resize off, the eight columns keep the default width of 75 each, 600 in
	        // total. That is wider than the 420-pixel scroll pane, so a horizontal scroll bar
	        // appears.
	        paymentTypeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	        paymentTypeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	        // This model has no isCellEditable override, so AbstractTableModel keeps every cell
	        // read-only. All changes go through the Add, Edit, Delete and Default buttons below.
	        paymentTypeTable.setModel(new AbstractTableModel() {
				public int getColumnCount() {
					return COLUMN_NAMES_PAYMENTS.length;
				}
				public int getRowCount() {
					// A null list counts as zero rows, so JTable never asks getValueAt for a row
					// before setPayments supplies a list.
					if (payments == null)
						return 0;
					return payments.size();
				}
				public Object getValueAt(int row, int col) {
					PaymentType payment = payments.get(row);
					switch (col) {
						case 0:
							// This is an identity check: the tick appears only on the exact
							// instance passed to setDefaultPayment.
							return payment == defaultPayment;
						case 1:
							return payment.getName();
						case 2:
							return payment.getCurrency().getCurrencyCode();
						case 3:
							return payment.getSmallestCoin();
						case 4:
							return payment.isOverPay();
						case 5:
							return payment.isReturnablePayment();
						case 6:
							return payment.getNumberOfParagonCopy();
						case 7:
							return payment.getFmId();
					}
					// Column indices outside 0 to 7 yield an empty string.
					return "";
				}
				public String getColumnName(int column) {
					if (column > COLUMN_NAMES_PAYMENTS.length)
						return super.getColumnName(column);
					return COLUMN_NAMES_PAYMENTS[column];
				}
				// Boolean columns make JTable draw checkboxes. Column 7, and any index not listed,
				// falls back to Object and is drawn through toString.
				@SuppressWarnings("unchecked")
				public Class getColumnClass(int col) {
					switch (col) {
						case 0:
							return Boolean.class;
						case 1:
							return String.class;
						case 2:
							return String.class;
						case 3:
							return sk.tallemex.math.Number.class;
						case 4:
							return Boolean.class;
						case 5:
							return Boolean.class;
						case 6:
							return Integer.class;
					}
					return super.getColumnClass(col);
				}				
			});
			JScrollPane scrollPane = new JScrollPane(paymentTypeTable);
			scrollPane.setSize(420, 120);
			scrollPane.setLocation(10, 20);
			panel1.add(scrollPane);
			
			// Add passes -1 as the row. Edit, Delete and Default pass getSelectedRow, which is
			// also -1 when nothing is selected. With no selection, Edit therefore sends the same
			// index as Add.
			button = new JButton(new AbstractAction(Localization.getString("dialog.setup_erp.general.payment_type_panel.add")) {
				public void actionPerformed(ActionEvent e) { controller.editPaymentType(-1); }
			});
			button.setLocation(10, 140);
			button.setSize(90, 20);
			panel1.add(button);
			button = new JButton(new AbstractAction(Localization.getString("dialog.setup_erp.general.payment_type_panel.edit")) {
				public void actionPerformed(ActionEvent e) { controller.editPaymentType(paymentTypeTable.getSelectedRow()); }
			});
			button.setLocation(100, 140);
			button.setSize(90, 20);
			panel1.add(button);
			button = new JButton(new AbstractAction(Localization.getString("dialog.setup_erp.general.payment_type_panel.del")) {
				public void actionPerformed(ActionEvent e) { controller.deletePaymentType(paymentTypeTable.getSelectedRow()); }
			});
			button.setLocation(190, 140);
			button.setSize(90, 20);
			button.setEnabled(true);
			panel1.add(button);
			button = new JButton(new AbstractAction(Localization.getString("dialog.setup_erp.general.payment_type_panel.default")) {
				public void actionPerformed(ActionEvent e) { controller.setDefaultPaymentType(paymentTypeTable.getSelectedRow()); }
			});
			button.setLocation(280, 140);
			button.setSize(90, 20);
			button.setEnabled(true);
			panel1.add(button);
			
		panel1 = new JPanel(null);
		panel.add(panel1);
		panel1.setBorder(BorderFactory.createTitledBorder(
				Localization.getString("dialog.setup_erp.general.available_stores_panel")));
		panel1.setSize(250, 140);
		panel1.setLocation(420, 190);

			availableStoreTable = new JTable(data, COLUMN_NAMES_STORES);
			availableStoreTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			availableStoreTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Only column 0 is editable. Because getColumnClass reports Boolean for it, editing
			// shows and toggles a checkbox.
			availableStoreTable.setModel(new AbstractTableModel() {
				public boolean isCellEditable(int row, int col) {
					if (col == 0)
						return true;
					return super.isCellEditable(row, col);
				}
				// The new flag is stored in the AvailableStore at that row. The super call is
				// AbstractTableModel's empty setValueAt and fires no event.
				public void setValueAt(Object value, int row, int col) {
					if (col == 0)
						stores.get(row).setHaveAccess((Boolean)value);
					super.setValueAt(value, row, col);
				}
				public int getColumnCount() {
					return COLUMN_NAMES_STORES.length;
				}
				public int getRowCount() {
					// As with payments, a null list means zero rows, which keeps getValueAt from
					// being called before setAvailableStores.
					if (stores == null)
						return 0;
					return stores.size();
				}
				public Object getValueAt(int row, int col) {
					AvailableStore store = stores.get(row);
					switch (col) {
						case 0:
							return store.isHaveAccess();
						case 1:
							// Code and name are read through the store's warehouse, so every
							// AvailableStore in the list needs a non-null warehouse.
							return store.getWarehouse().getWarehouseCode();
						case 2:
							return store.getWarehouse().getWarehouseName();
					}
					return "";
				}
				public String getColumnName(int column) {
					if (column > COLUMN_NAMES_STORES.length)
						return super.getColumnName(column);
					return COLUMN_NAMES_STORES[column];
				}
				@SuppressWarnings("unchecked")
				public Class getColumnClass(int col) {
					switch (col) {
						case 0:
							return Boolean.class;
						case 1:
							return String.class;
						case 2:
							return String.class;
						
					}
					return super.getColumnClass(col);
				}				
			});
			// The 220 by 110 scroll pane sits 10 pixels in from the left of the 250 by 140 store
			// group.
			scrollPane = new JScrollPane(availableStoreTable);
			scrollPane.setSize(220, 110);
			scrollPane.setLocation(10, 20);
			panel1.add(scrollPane);				
			
		// paragon
		panel = new JPanel(null);
		// The paragon tab, index 1, holds the header and footer text areas side by side. Header
		// spans x 20 to 340 and footer starts at x 345.
		tabbedPane.addTab(Localization.getString("dialog.setup_erp.paragon.title"), panel);
		
		panel1 = new JPanel(null);
		panel.add(panel1);
		panel1.setBorder(BorderFactory.createTitledBorder(
				Localization.getString("dialog.setup_erp.paragon.header")));
		panel1.setSize(320, 200);
		panel1.setLocation(20, 20);
	
			header = new JTextArea("");
			header.setLocation(10, 20);
			header.setSize(300, 160);
			panel1.add(header);
		
		panel1 = new JPanel(null);
		panel.add(panel1);
		panel1.setBorder(BorderFactory.createTitledBorder(
				Localization.getString("dialog.setup_erp.paragon.footer")));
		panel1.setSize(320, 200);
		panel1.setLocation(345, 20);
	
			footer = new JTextArea("");
			footer.setLocation(10, 20);
			footer.setSize(300, 160);
			panel1.add(footer);			
	
		panel1 = new JPanel(null);
		panel.add(panel1);
		// An empty title still draws the etched frame, only without a caption.
		panel1.setBorder(BorderFactory.createTitledBorder(""));
		panel1.setSize(645, 100);
		panel1.setLocation(20, 230);
	
			actionPackTogether.setLocation(10, 10);
			actionPackTogether.setSize(300, 20);
			panel1.add(actionPackTogether);
			printCustomerAtParagon.setLocation(10, 30);
			printCustomerAtParagon.setSize(300, 20);
			panel1.add(printCustomerAtParagon);
		
		// synchronization
		panel = new JPanel(null);
		// This is the synchronization tab, index 2.
		tabbedPane.addTab(Localization.getString("dialog.setup_erp.synchronization.title"), panel);
			
		panel1 = new JPanel(null);
		panel.add(panel1);
		panel1.setBorder(BorderFactory.createTitledBorder(
				Localization.getString("dialog.setup_erp.synchronization.company")));
		// The synchronization tab is a grid of 200 by 50 groups. Columns start at x 20, 220 and
		// 420 and rows at y 20, 70, 120 and 170, so each row starts where the previous one ends.
		// In each group the bar spans x 10 to 160 and its button x 160 to 190.
		panel1.setSize(200, 50);
		panel1.setLocation(20, 20);

			synchroCompany.setLocation(10, 20);
			synchroCompany.setSize(150, 20);
			panel1.add(synchroCompany);
			synchroCompanyCommand.setLocation(160, 20);
			synchroCompanyCommand.setSize(30, 20);
			panel1.add(synchroCompanyCommand);			
			
		panel1 = new JPanel(null);
		panel.add(panel1);
		panel1.setBorder(BorderFactory.createTitledBorder(
				Localization.getString("dialog.setup_erp.synchronization.address_book")));
		panel1.setSize(200, 50);
		panel1.setLocation(20, 70);

			synchroAddressBook.setLocation(10, 20);
			synchroAddressBook.setSize(150, 20);
			panel1.add(synchroAddressBook);	
			synchroAddressBookCommand.setLocation(160, 20);
			synchroAddressBookCommand.setSize(30, 20);
			panel1.add(synchroAddressBookCommand);
			
		panel1 = new JPanel(null);
		panel.add(panel1);
		panel1.setBorder(BorderFactory.createTitledBorder(
				Localization.getString("dialog.setup_erp.synchronization.users")));
		panel1.setSize(200, 50);
		panel1.setLocation(20, 120);
	
			synchroUsers.setLocation(10, 20);
			synchroUsers.setSize(150, 20);
			panel1.add(synchroUsers);	
			synchroUsersCommand.setLocation(160, 20);
			synchroUsersCommand.setSize(30, 20);
			panel1.add(synchroUsersCommand);	
			
		panel1 = new JPanel(null);
		panel.add(panel1);
		panel1.setBorder(BorderFactory.createTitledBorder(
				Localization.getString("dialog.setup_erp.synchronization.dealer")));
		panel1.setSize(200, 50);
		panel1.setLocation(20, 170);
	
			synchroDealer.setLocation(10, 20);
			synchroDealer.setSize(150, 20);
			panel1.add(synchroDealer);	
			synchroDealerCommand.setLocation(160, 20);
			synchroDealerCommand.setSize(30, 20);
			panel1.add(synchroDealerCommand);	
		
		panel1 = new JPanel(null);
		panel.add(panel1);
		panel1.setBorder(BorderFactory.createTitledBorder(
				Localization.getString("dialog.setup_erp.synchronization.warehouses")));
		panel1.setSize(200, 50);
		panel1.setLocation(220, 20);
	
			synchroWarehouse.setLocation(10, 20);
			synchroWarehouse.setSize(150, 20);
			panel1.add(synchroWarehouse);
			synchroWarehouseCommand.setLocation(160, 20);
			synchroWarehouseCommand.setSize(30, 20);
			panel1.add(synchroWarehouseCommand);
			
		panel1 = new JPanel(null);
		panel.add(panel1);
		panel1.setBorder(BorderFactory.createTitledBorder(
				Localization.getString("dialog.setup_erp.synchronization.commodities")));
		panel1.setSize(200, 50);
		panel1.setLocation(220, 70);
	
			synchroCommodities.setLocation(10, 20);
			synchroCommodities.setSize(150, 20);
			panel1.add(synchroCommodities);
			synchroCommoditiesCommand.setLocation(160, 20);
			synchroCommoditiesCommand.setSize(30, 20);
			panel1.add(synchroCommoditiesCommand);
			
		panel1 = new JPanel(null);
		panel.add(panel1);
		panel1.setBorder(BorderFactory.createTitledBorder(
				Localization.getString("dialog.setup_erp.synchronization.amounts")));
		panel1.setSize(200, 50);
		panel1.setLocation(220, 120);
	
			synchroCommodityAmounts.setLocation(10, 20);
			synchroCommodityAmounts.setSize(150, 20);
			panel1.add(synchroCommodityAmounts);
			synchroCommodityAmountsCommand.setLocation(160, 20);
			synchroCommodityAmountsCommand.setSize(30, 20);
			panel1.add(synchroCommodityAmountsCommand);	
		
		panel1 = new JPanel(null);
		panel.add(panel1);
		panel1.setBorder(BorderFactory.createTitledBorder(
				Localization.getString("dialog.setup_erp.synchronization.action_pack")));
		panel1.setSize(200, 50);
		panel1.setLocation(220, 170);
	
			synchroActionPack.setLocation(10, 20);
			synchroActionPack.setSize(150, 20);
			panel1.add(synchroActionPack);
			synchroActionPackCommand.setLocation(160, 20);
			synchroActionPackCommand.setSize(30, 20);
			panel1.add(synchroActionPackCommand);	
		
		panel1 = new JPanel(null);
		panel.add(panel1);
		panel1.setBorder(BorderFactory.createTitledBorder(
				Localization.getString("dialog.setup_erp.synchronization.currencies")));
		panel1.setSize(200, 50);
		panel1.setLocation(420, 20);
	
			synchroCurrency.setLocation(10, 20);
			synchroCurrency.setSize(150, 20);
			panel1.add(synchroCurrency);
			synchroCurrencyCommand.setLocation(160, 20);
			synchroCurrencyCommand.setSize(30, 20);
			panel1.add(synchroCurrencyCommand);	
		
		panel1 = new JPanel(null);
		panel.add(panel1);
		panel1.setBorder(BorderFactory.createTitledBorder(
				Localization.getString("dialog.setup_erp.synchronization.reservation")));
		panel1.setSize(200, 50);
		panel1.setLocation(420, 70);
	
			synchroReservation.setLocation(10, 20);
			synchroReservation.setSize(150, 20);
			panel1.add(synchroReservation);
			synchroReservationCommand.setLocation(160, 20);
			synchroReservationCommand.setSize(30, 20);
			panel1.add(synchroReservationCommand);
			
		panel1 = new JPanel(null);
		panel.add(panel1);
		panel1.setBorder(BorderFactory.createTitledBorder(
				Localization.getString("dialog.setup_erp.synchronization.booking")));
		panel1.setSize(200, 50);
		panel1.setLocation(420, 120);
	
			synchroBooking.setLocation(10, 20);
			synchroBooking.setSize(150, 20);
			panel1.add(synchroBooking);
			synchroBookingCommand.setLocation(160, 20);
			synchroBookingCommand.setSize(30, 20);
			panel1.add(synchroBookingCommand);						
		
		// OK forwards to the controller. The mnemonic lets Alt+O trigger it on the usual look and
		// feels.
		JButton buttonOk = new JButton(new AbstractAction(Localization.getString("general.ok")) {
			public void actionPerformed(ActionEvent e) { controller.okInvoke(); }
		});
		buttonOk.setMnemonic('o');
		buttonOk.setLocation(250, 380);
		buttonOk.setSize(100, 20);
		getContentPane().add(buttonOk);
	
		// Cancel runs the same controller method as the Escape binding registered earlier.
		JButton buttonCancel = new JButton(new AbstractAction(Localization.getString("general.cancel")) {
			public void actionPerformed(ActionEvent e) { controller.cancelInvoke(); }
		});
		buttonCancel.setMnemonic('c');
		buttonCancel.setLocation(365, 380);
		buttonCancel.setSize(100, 20);
		getContentPane().add(buttonCancel);

		// The dialog is 700 by 450. The tabbed pane fills 685 by 370 from (5, 5) and ends at y
		// 375, just above the OK and Cancel buttons at y 380.
		setSize(new Dimension(700, 450));
		Dimension size = getSize();
		tabbedPane.setLocation(5, 5);
		tabbedPane.setSize(new Dimension(685, 370));
		// Centering is called last, once the final size is set.
		WindowUtils.centerWindow(this);
	}
	
	//----- public methods ------------------------------------------------------------
	
	public Object getField(int fieldID) {
		// Returns the widget's current value as an Object. Text fields give their text and
		// checkboxes a Boolean. The two formatted fields give their last committed value, not text
		// still being typed. The currency combo gives its selected item, which may be null. Any
		// other ID, including the progress, synchronization and CUSTOMER IDs, gives an empty
		// string.
		switch (fieldID) {
			case POS_DKP: 			return posDkp.getText();
			case POS_NUMBER: 		return posNumber.getValue();
			case POS_NAME: 			return posName.getText();
			case PARAGON_HEADER: 	return header.getText();
			case PARAGON_FOOTER: 	return footer.getText();
			case SELLING_PRICE_PRECISION: return sellingPricePrecision.getValue();
			case SALE_TO_NEGATIVE_AMOUNT: return negativeSale.isSelected();
			case NEGATIVE_AMOUNT_IS_RETURN_COMMODITY: return negativeAmountIsReturnCommodity.isSelected();
			case ACTION_PACK_PRINT_TOGETHER: return actionPackTogether.isSelected();
			case PRINT_CUSTOMER_AT_PARAGON: return printCustomerAtParagon.isSelected();	
			case PRINT_SHIPMENT_ORDER: return printShipmentOrder.isSelected();
			case NEEDED_RETURN_COMMODITY_REASON: return neededReturnCommodityReason.isSelected();
			case SAVE_BILL_AFTER_EVERY_OPERATION: return saveBillAfterEveryOperation.isSelected();
			case SECONDARY_DISPLAYED_CURRENCY: return secondaryCurrency.getSelectedItem();
		}
		return "";
	}

	/**
	 * The value is cast to the type the widget needs: String for text, Integer for the formatted
	 * fields, Boolean for checkboxes and buttons, BussinessPartner for CUSTOMER. A value of
	 * another type throws ClassCastException, and null for a Boolean case throws
	 * NullPointerException on unboxing. Unknown IDs are ignored.
	 */
	public void setField(int fieldId, Object value) {
		switch (fieldId) {
			case POS_DKP: 			posDkp.setText((String)value); break;
			case POS_NUMBER: 		posNumber.setValue((Integer)value); break;
			case POS_NAME: 			posName.setText((String)value); break;
			case PARAGON_HEADER: 	header.setText((String)value); break;
			case PARAGON_FOOTER: 	footer.setText((String)value); break;
			case SELLING_PRICE_PRECISION: sellingPricePrecision.setValue((Integer)value); break;
			case SALE_TO_NEGATIVE_AMOUNT: negativeSale.setSelected((Boolean)value); break;
			case NEGATIVE_AMOUNT_IS_RETURN_COMMODITY: negativeAmountIsReturnCommodity.setSelected((Boolean)value); break;	
			case ACTION_PACK_PRINT_TOGETHER: actionPackTogether.setSelected((Boolean)value); break;
			case PRINT_CUSTOMER_AT_PARAGON: printCustomerAtParagon.setSelected((Boolean)value); break;	
			case PRINT_SHIPMENT_ORDER: printShipmentOrder.setSelected((Boolean)value); break;
			case NEEDED_RETURN_COMMODITY_REASON: neededReturnCommodityReason.setSelected((Boolean)value); break;
			case SAVE_BILL_AFTER_EVERY_OPERATION: saveBillAfterEveryOperation.setSelected((Boolean)value); break;
			// JComboBox matches the value against its items with equals. If no item matches, the
			// combo box is not editable, so it keeps its current selection.
			case SECONDARY_DISPLAYED_CURRENCY: secondaryCurrency.setSelectedItem(value); break;
			
			// true puts the button into state 2 and false into state 1. The same mapping is used
			// for every synchronization ID below.
			case SYNCHRO_BUSSINESS_PARTNER: {
				if ((Boolean)value) {
					synchroAddressBookCommand.setState(2);
				}
				else 
					synchroAddressBookCommand.setState(1);
				break;
			}
			case SYNCHRO_COMMODITY: {
				if ((Boolean)value) 
					synchroCommoditiesCommand.setState(2);
				else 
					synchroCommoditiesCommand.setState(1);
				break;
			}
			case SYNCHRO_COMMODITY_AMOUNT: {
				if ((Boolean)value) 
					synchroCommodityAmountsCommand.setState(2);
				else 
					synchroCommodityAmountsCommand.setState(1);
				break;
			}
			case SYNCHRO_CURRENCY: {
				if ((Boolean)value) 
					synchroCurrencyCommand.setState(2);
				else 
					synchroCurrencyCommand.setState(1);
				break;
			}
			case SYNCHRO_USERS: {
				if ((Boolean)value) 
					synchroUsersCommand.setState(2);
				else 
					synchroUsersCommand.setState(1);
				break;
			}
			case SYNCHRO_COMPANY: {
				if ((Boolean)value) 
					synchroCompanyCommand.setState(2);
				else 
					synchroCompanyCommand.setState(1);
				break;
			}
			case SYNCHRO_WAREHOUSE: {
				if ((Boolean)value) 
					synchroWarehouseCommand.setState(2);
				else 
					synchroWarehouseCommand.setState(1);
				break;
			}
			case SYNCHRO_ACTION_PACK: {
				if ((Boolean)value) 
					synchroActionPackCommand.setState(2);
				else 
					synchroActionPackCommand.setState(1);
				break;
			}
			case SYNCHRO_RESERVATION: {
				if ((Boolean)value) 
					synchroReservationCommand.setState(2);
				else 
					synchroReservationCommand.setState(1);
				break;
			}
			case SYNCHRO_BOOKING: {
				if ((Boolean)value) 
					synchroBookingCommand.setState(2);
				else 
					synchroBookingCommand.setState(1);
				break;
			}
			case SYNCHRO_DEALER: {
				if ((Boolean)value) 
					synchroDealerCommand.setState(2);
				else 
					synchroDealerCommand.setState(1);
				break;
			}
			// null blanks all five labels. Otherwise each label shows the partner's registration
			// number, name, two address lines and city.
			case CUSTOMER:		
				BussinessPartner partner = ((BussinessPartner)value);
				if (partner == null)
				{
					customerIco.setText("");
					customerName.setText("");
					customerStreet.setText("");
					customerStreet1.setText("");
					customerCity.setText("");
				}
				else
				{
					customerIco.setText(partner.getIcoPartner());
					customerName.setText(partner.getName());
					customerStreet.setText(partner.getAddress1());
					customerStreet1.setText(partner.getAddress2());
					customerCity.setText(partner.getCity());
				}
				break;
		}
	}

	/**
	 * Indices follow the order the tabs were added: 0 general, 1 paragon, 2 synchronization.
	 */
	public void setTab(int tabIndex)
	{
		tabbedPane.setSelectedIndex(tabIndex);
	}
	
	/**
	 * Only the reference is stored and no table event fires. The controller keeps this same list
	 * and reports later changes through the firePaymentTypeTable methods.
	 */
	public void setPayments(List<PaymentType> payments)
	{
		this.payments = payments;
	}
	
	/**
	 * Firing a structure change makes JTable rebuild its columns from the model and re-read every
	 * row of the new list.
	 */
	public void setAvailableStores(List<AvailableStore> stores)
	{
		this.stores = stores;
		((AbstractTableModel)availableStoreTable.getModel()).fireTableStructureChanged();
	}
	
	/**
	 * Finds the row holding this exact instance (== comparison), marks only that row for redraw
	 * and stops at the first match. A null payment, or one not in the list, fires nothing.
	 * setPayments must have been called first, because the loop reads payments.size().
	 */
	public void firePaymentTypeTableItemChanged(PaymentType payment)
	{
		if (payment == null)
			return;
		for (int i=0; i< payments.size(); i++)
			if (payments.get(i) == payment)
			{
				((AbstractTableModel)paymentTypeTable.getModel()).fireTableRowsUpdated(i, i);
				break;
			}
	}

	/**
	 * No event fires here. Column 0 reads this field each time a row is redrawn, so the ticks move
	 * once the old and new default rows are redrawn, for example through
	 * firePaymentTypeTableItemChanged on each.
	 */
	public void setDefaultPayment(PaymentType defaultPayment) {
		this.defaultPayment = defaultPayment;
	}
	
	/**
	 * Text fields and areas select all their text first, so typing replaces it. Checkboxes just
	 * take focus. The currency combo, the synchronization IDs and unknown IDs are ignored.
	 */
	public void setFocus(int fieldId)
	{
		switch (fieldId)
		{
			case POS_DKP:			
				posDkp.selectAll();	
				posDkp.requestFocusInWindow();
				break;
			case POS_NUMBER:	
				posNumber.selectAll();
				posNumber.requestFocusInWindow();
				break;
			case POS_NAME:	
				posName.selectAll();
				posName.requestFocusInWindow();
				break;
			case PARAGON_HEADER:	
				header.selectAll();
				header.requestFocusInWindow();
				break;
			case PARAGON_FOOTER:
				footer.selectAll();
				footer.requestFocusInWindow();
				break;
			case SELLING_PRICE_PRECISION:		
				sellingPricePrecision.selectAll();
				sellingPricePrecision.requestFocusInWindow();
				break;
			case SALE_TO_NEGATIVE_AMOUNT:			
				negativeSale.requestFocusInWindow();
				break;
			case NEGATIVE_AMOUNT_IS_RETURN_COMMODITY:		
				negativeAmountIsReturnCommodity.requestFocusInWindow();
				break;
			case ACTION_PACK_PRINT_TOGETHER:			
				actionPackTogether.requestFocusInWindow();
				break;
			case PRINT_CUSTOMER_AT_PARAGON:			
				printCustomerAtParagon.requestFocusInWindow();
				break;	
			case PRINT_SHIPMENT_ORDER:			
				printShipmentOrder.requestFocusInWindow();
				break;	
			case NEEDED_RETURN_COMMODITY_REASON:			
				neededReturnCommodityReason.requestFocusInWindow();
				break;
			case SAVE_BILL_AFTER_EVERY_OPERATION:			
				saveBillAfterEveryOperation.requestFocusInWindow();
				break;
		}	
	}
	
	/**
	 * JTable re-reads the row count when notified. Call this after the payment has been removed
	 * from the shared list, passing the index it had before removal.
	 */
	public void firePaymentTypeTableItemRemoved(int row)
	{
		((AbstractTableModel)paymentTypeTable.getModel()).fireTableRowsDeleted(row, row);
	}
	
	/**
	 * Assumes the new payment was appended at the end of the shared list. With 4 entries after the
	 * add, this reports row 3 as inserted.
	 */
	public void firePaymentTypeTableItemAdded()
	{
		((AbstractTableModel)paymentTypeTable.getModel()).fireTableRowsInserted(payments.size() - 1, payments.size() - 1);
	}

	/**
	 * The counts are cast to double so that the division keeps its fraction. For example, 250 of
	 * 1000 gives 0.25 × 100 = 25, whereas long division would give 0. A total of 0 gives NaN or
	 * Infinity, which cast to 0 or Integer.MAX_VALUE; the bar's range model then clamps the value
	 * into 0 to 100. Unknown IDs are ignored.
	 */
	public void setProgress(int progresId, long totalQueryRows, long currentQueryRow) {
		switch (progresId) {
			case PROGRESS_BUSSINESS_PARTNER:	synchroAddressBook.setValue((int) ((double) currentQueryRow / (double) totalQueryRows * 100.f)); break;
			case PROGRESS_COMMODITY:		synchroCommodities.setValue((int) ((double) currentQueryRow / (double) totalQueryRows * 100.f)); break;
			case PROGRESS_COMMODITY_AMOUNT:synchroCommodityAmounts.setValue((int) ((double) currentQueryRow / (double) totalQueryRows * 100.f)); break;
			case PROGRESS_CURRENCY:			synchroCurrency.setValue((int) ((double) currentQueryRow / (double) totalQueryRows * 100.f)); break;
			case PROGRESS_USERS:			synchroUsers.setValue((int) ((double) currentQueryRow / (double) totalQueryRows * 100.f)); break;
			case PROGRESS_COMPANY:			synchroCompany.setValue((int) ((double) currentQueryRow / (double) totalQueryRows * 100.f)); break;
			case PROGRESS_WAREHOUSE:		synchroWarehouse.setValue((int) ((double) currentQueryRow / (double) totalQueryRows * 100.f)); break;
			case PROGRESS_ACTION_PACK:		synchroActionPack.setValue((int) ((double) currentQueryRow / (double) totalQueryRows * 100.f)); break;
			case PROGRESS_RESERVATION:		synchroReservation.setValue((int) ((double) currentQueryRow / (double) totalQueryRows * 100.f)); break;
			case PROGRESS_BOOKING:			synchroBooking.setValue((int) ((double) currentQueryRow / (double) totalQueryRows * 100.f)); break;
			case PROGRESS_DEALER:			synchroDealer.setValue((int) ((double) currentQueryRow / (double) totalQueryRows * 100.f)); break;
		}
	}

	/**
	 * The int parameter makes this an overload, not an override, of Component.setEnabled(boolean).
	 * Only the eleven synchronization button IDs have an effect.
	 */
	public void setEnabled(int fieldId, boolean enabled) {
		switch (fieldId)
		{								
			case SYNCHRO_BUSSINESS_PARTNER: synchroAddressBookCommand.setEnabled(enabled); break;
			case SYNCHRO_COMMODITY: synchroCommoditiesCommand.setEnabled(enabled); break;
			case SYNCHRO_COMMODITY_AMOUNT: synchroCommodityAmountsCommand.setEnabled(enabled); break;
			case SYNCHRO_CURRENCY: synchroCurrencyCommand.setEnabled(enabled); break;	
			case SYNCHRO_USERS: synchroUsersCommand.setEnabled(enabled); break;
			case SYNCHRO_COMPANY: synchroCompanyCommand.setEnabled(enabled); break;
			case SYNCHRO_WAREHOUSE: synchroWarehouseCommand.setEnabled(enabled); break;
			case SYNCHRO_ACTION_PACK: synchroActionPackCommand.setEnabled(enabled); break;
			case SYNCHRO_RESERVATION: synchroReservationCommand.setEnabled(enabled); break;
			case SYNCHRO_BOOKING: synchroBookingCommand.setEnabled(enabled); break;
			case SYNCHRO_DEALER: synchroDealerCommand.setEnabled(enabled); break;
		}
	}

	/**
	 * The list is cleared and refilled with a null entry first, which shows as blank and means no
	 * secondary currency. An empty list leaves only that blank choice. Refilling leaves nothing
	 * selected, so a saved choice must be set with setField after this call.
	 */
	public void setCurrencies(List<Currency> currencies) {
		secondaryCurrency.removeAllItems();
		secondaryCurrency.addItem(null);
		for (int i = 0; i < currencies.size(); i++)
			secondaryCurrency.addItem(currencies.get(i));
	}
}
