/*
 * Builds a small undecorated 240 by 320 frame on top of the shopper main frame, replacing how the
 * inherited widgets are created, wired and placed. initComponent adds those widgets to a
 * null-layout central panel and installs the keyboard. It also creates read-only table models that
 * read live from inherited fields and ERPSingleton, and registers listeners that save the receipt
 * column layout and pass row selections on to the controller. init then places every component
 * from font metrics and the central panel's current size: header rows on top, then three panels of
 * the same size, then the layer switch strip. setPanelVisible picks which of the three panels is
 * shown, and setField formats the two level labels itself.
 */
package view.restaurant.pda;

import controller.shopper.CashController;

import general.ERPSingleton;

import helper.Currency;
import helper.Payment;

import holder.CommoditySearchItem;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ComponentListener;
import java.net.URL;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import localization.Localization;

import mySwing.table.ColumnFitAdapter;

import renderer.MultiLineCellRenderer;

import sk.tallemex.pos.data.dao.TextMessage;
import sk.tallemex.pos.data.dao.WorkingBillItem;
import sk.tallemex.pos.keyboard.Keyboard;
import sk.tallemex.swing.Table;

/**
 * Implements ComponentListener without declaring its methods, so the handlers come from the
 * superclass; most widgets and models used here are inherited fields that are filled in or
 * positioned by this class.
 */
public class MainFrame extends view.shopper.MainFrame implements
		ComponentListener {

	public static final Color COMMODITY_MENU_COLOR = Color.GREEN;
	public static final Color COMMODITY_MENU_COLOR_MAINMENU = Color.BLUE;
	public static final Color COMMODITY_MENU_COLOR_SUBMENU = Color.ORANGE;

	/**
	 * Selector values for setPanelVisible; each selects exactly one of the three content panels.
	 */
	public static final int SHOW_PARAGON = 0x01;
	public static final int SHOW_KEYBOARD = 0x02;
	public static final int SHOW_ASSORTMENT  = 0x04;
	
	/**
	 * Holds the on-screen keyboard on touch-screen setups; it shares its bounds with uctenkaPanel
	 * and assortmentPanel, so only one of the three should be visible at a time.
	 */
	private JPanel keyboardPanel;
	private JPanel assortmentPanel;

	public MainFrame(CashController mainController, Keyboard keyboard) {
		super(mainController, keyboard);
	}

	@Override
	protected void initComponent() {
		//
		// Layout
		keyboardPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,0,0));		
		// Zero gaps in both FlowLayouts keep the single child flush with the panel's edges.
		assortmentPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,0,0));		
		// remove tab from controls
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,new HashSet<AWTKeyStroke>());
		// Empty key sets for forward and backward traversal mean Tab and Shift+Tab no longer move
		// focus and reach the key handling as ordinary key events.
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,new HashSet<AWTKeyStroke>());

		// Swing only accepts setUndecorated before the frame becomes displayable, so this must
		// stay ahead of any pack or show.
		setUndecorated(true);
		// The frame registers as a keyboard listener before the keyboard is installed on the root
		// pane, so keys typed right after installation are not missed.
		keyboard.addKeyboardListener(this);
		keyboard.install(getRootPane());
		//
		// Layout
		//
		setSize(240, 320);
		// The frame listens to its own component events through the inherited handlers.
		addComponentListener(this);
		getContentPane().setLayout(new BorderLayout());

		//
		// Keyboard and layer switch
		if (ERPSingleton.getConfig().getShopperSetup()
				.isTouchScreen()) {
			// On non-touch setups keyboardPanel stays empty, although initComponent still makes it
			// visible.
			JComponent p = keyboard.getKeyboard();
			keyboardPanel.add(p);			
		}

		// toto je layout spodnej casti
		keybordLayerSwitchPanel
				.setLayout(null);
		// With a null layout the layer switch keyboard has no size until init sets it to fill this
		// strip.
		keybordLayerSwitchPanel.add(keyboard.getLayerSwitchKeyboard());

		getContentPane().add(centralPanel, BorderLayout.CENTER);
		// A null layout means every child of centralPanel shows only after init gives it explicit
		// bounds.
		centralPanel.setLayout(null);

		userPanel
				.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
		centralPanel.add(userPanel);
		userPanel.add(user);

		// Each icon is first loaded as a classpath resource; a missing resource gives a null URL,
		// which makes ImageIcon throw, and the label then falls back to a path relative to the
		// working directory.
		try {
			URL url = this.getClass().getResource("/img/CommunicatorOn.gif");
			communicatorOn = new JLabel(new ImageIcon(url));
		} catch (Exception e) {
			e.printStackTrace();
			communicatorOn = new JLabel(new ImageIcon(
					"img/CommunicatorOn.gif"));
		}
		try {
			URL url = this.getClass().getResource("/img/CommunicatorOff.gif");
			communicatorOff = new JLabel(new ImageIcon(url));
		} catch (Exception e) {
			e.printStackTrace();
			communicatorOff = new JLabel(new ImageIcon(
					"img/CommunicatorOff.gif"));
		}
		try {
			URL url = this.getClass().getResource("/img/CommodityOn.gif");
			priceListOn = new JLabel(new ImageIcon(url));
		} catch (Exception e) {
			e.printStackTrace();
			priceListOn = new JLabel(new ImageIcon("img/CommodityOn.gif"));
		}
		try {
			URL url = this.getClass().getResource("/img/CommodityOff.gif");
			priceListOff = new JLabel(new ImageIcon(url));
		} catch (Exception e) {
			e.printStackTrace();
			priceListOff = new JLabel(new ImageIcon("img/CommodityOff.gif"));
		}

		datumPanel
				.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
		centralPanel.add(datumPanel);
		datumPanel.add(datum);

		cenaSpoluPanel
				.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
		centralPanel.add(cenaSpoluPanel);
		cenaSpoluPanel.add(cenaSpolu);
		cenaSpoluPanel.add(cenaSpoluMena);
		cenaSpoluPanel.add(mena);
		cenaSpoluPanel.add(storno);
		cenaSpoluPanel.add(returnCommodity);
		cenaSpoluPanel.add(obal);
		cenaSpoluPanel.add(priceLevel);
		cenaSpoluPanel.add(packageLevel);
		cenaSpoluPanel.add(paragonCustomer);

		// The training label starts hidden and is drawn over the total price row when shown.
		lblTraining.setForeground(java.awt.Color.RED);
		lblTraining.setVisible(false);
		cenaSpoluPanel.add(lblTraining);

		cenaSpoluPanel.add(paragonTable);
		// userInput is added to cenaSpoluPanel here, but a component has only one parent, so the
		// later add to userInputPanel is where it ends up.
		paragonTable.setHorizontalAlignment(SwingConstants.LEFT);

		cenaSpoluPanel.add(userInput);
		errorPanel.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
		centralPanel.add(errorPanel);
		errorPanel.add(lblError);

		userInputPanel
				.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
		userInputPanel.setBackground(COMMODITY_SELL_COLOR);
		centralPanel.add(userInputPanel);
		userInputPanel.add(userInputAction);
		userInputPanel.add(userInput);
		
		tovarPanel
				.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
		centralPanel.add(tovarPanel);
		tovarPanel.add(nazovTovaru);
		tovarPanel.add(mnozstvoTovaru);
		tovarPanel.add(spoluTovar);

		uctenkaPanel.add(uctenkaScroll);
		uctenkaPanel.add(paymentsTableScroll);
		uctenkaPanel.add(messagesTableScroll);
		uctenkaPanel.add(searchTableScroll);
		uctenkaPanel.add(customModelScroll);
		uctenkaPanel.add(moneyToDrawerTableScroll);
		// uctenkaPanel holds all six scroll panes at the same bounds; it starts hidden because
		// keyboardPanel is the content panel shown first.
		uctenkaPanel.setVisible(false);
		centralPanel.add(uctenkaPanel);

		keyboardPanel.setVisible(true);
		centralPanel.add(keyboardPanel);
		
		assortmentPanel.setVisible(false);
		centralPanel.add(assortmentPanel);
		
		centralPanel.add(keybordLayerSwitchPanel);
		keybordLayerSwitchPanel.setBackground(Color.red);
		// visibleRows is read before any model is set, so it reflects the table's own count at
		// construction.
		visibleRows = uctenka.getVisibleRowCount();
		uctenka.setFixedColumns(FIXED_COLUMNS);
		uctenka.getTableHeader().addMouseListener(new ColumnFitAdapter());
		// With AUTO_RESIZE_LAST_COLUMN, the 0 given as the last preferred width in init is
		// overridden, and the last column takes the remaining width.
		paymentsTable.setAutoResizeMode(Table.AUTO_RESIZE_LAST_COLUMN);
		messagesTable.setAutoResizeMode(Table.AUTO_RESIZE_LAST_COLUMN);
		searchTable.setAutoResizeMode(Table.AUTO_RESIZE_LAST_COLUMN);
		customTable.setAutoResizeMode(Table.AUTO_RESIZE_LAST_COLUMN);
		moneyToDrawerTable.setAutoResizeMode(Table.AUTO_RESIZE_LAST_COLUMN);
		uctenka.setAutoResizeMode(Table.AUTO_RESIZE_LAST_COLUMN);

		// Model over the inherited moneysToDrawer list, read on every call; a null list gives zero
		// rows, so the table stays empty until the list is set.
		moneyToDrawerModel = new DefaultTableModel() {
			@Override
			public String getColumnName(int column) {
				return MONEY_TO_DRAWER_COLUMN_NAMES[column].toString();
			}

			@Override
			public int getColumnCount() {
				return MONEY_TO_DRAWER_COLUMN_NAMES.length;
			}

			@Override
			public int getRowCount() {
				if (moneysToDrawer == null)
					return 0;
				return moneysToDrawer.size();
			}

			@Override
			public Object getValueAt(int row, int column) {
				Payment p = moneysToDrawer.get(row);
				switch (column) {
				case 0: {
					// Example: a payment type named Cash in a foreign currency EUR at rate 1.234
					// shows as "Cash [EUR] 1.234"; for the home currency the rate is left out and
					// the text ends with a space.
					StringBuilder paymentName = new StringBuilder();
					paymentName.append(p.getPaymentType().getName());
					paymentName.append(" [");
					paymentName.append(p.getPaymentType().getCurrency()
							.getCurrencyCode());
					paymentName.append("] ");
					if (!Currency.isHomeCurrency(p.getPaymentType()
							.getCurrency())) {
						paymentName.append(p.getExchangeRate().toString(3));
					}
					return paymentName.toString();
				}
				case 1:
					// Amounts are formatted to two decimals and exchange rates to three.
					return p.getAmount().toString(2);
				}
				return "";
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		moneyToDrawerTable.setModel(moneyToDrawerModel);

		// Reads ERPSingleton's message list fresh on every call, so rows follow that list without
		// this model being replaced; a null list gives zero rows.
		uctenkaMessagesModel = new DefaultTableModel() {
			@Override
			public String getColumnName(int column) {
				return MESSAGES_COLUMN_NAMES[column].toString();
			}

			@Override
			public int getColumnCount() {
				return MESSAGES_COLUMN_NAMES.length;
			}

			@Override
			public int getRowCount() {
				if (ERPSingleton.getTextMessagesByNumber() == null)
					return 0;
				return ERPSingleton.getTextMessagesByNumber().size();
			}

			@Override
			public Object getValueAt(int row, int column) {
				TextMessage message = ERPSingleton.getTextMessagesByNumber()
						.get(row);
				switch (column) {
				case 0:
					return message.getMessageNumber();
				case 1:
					return message.getMessage();
				}
				return "";
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		messagesTable.setModel(uctenkaMessagesModel);

		// Shows only a window of searchItems that starts at firstSearchIndex and is at most as
		// tall as the table's visible row count.
		commoditySearchModel = new DefaultTableModel() {
			@Override
			public String getColumnName(int column) {
				return SEARCH_COLUMN_NAMES[column].toString();
			}

			@Override
			public int getColumnCount() {
				return SEARCH_COLUMN_NAMES.length;
			}

			@Override
			public int getRowCount() {
				int r = searchTable.getVisibleRowCount();
				int s = searchItems.size();
				// Example: 8 visible rows, 20 items and firstSearchIndex 15 give 20 - 15 = 5 rows;
				// with firstSearchIndex 10 the count is capped at 8.
				if (s - firstSearchIndex > r) {
					return r;
				}
				return s - firstSearchIndex;
			}

			@Override
			public Object getValueAt(int row, int column) {
				// Turns the window-relative row into an absolute index, so row 2 with
				// firstSearchIndex 15 reads item 17.
				row = firstSearchIndex + row;
				CommoditySearchItem item = searchItems.get(row);
				switch (column) {
				case 0:
					return item.getCommodityCode();
				case 1:
					return item.getCommodityName();
				case 2:
					return item.getUnitPriceWithVat();
				case 3:
					return item.getAmount();
				}
				return null;
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		searchTable.setModel(commoditySearchModel);

		customTableModel = new CustomTableModel();
		customTable.setModel(customTableModel);

		// Reads payments straight from the inherited bill on every call; a null bill gives zero
		// rows, and the cell text is built the same way as in the money-to-drawer model.
		uctenkaPaymentsModel = new DefaultTableModel() {
			@Override
			public String getColumnName(int column) {
				return PAYMENTS_COLUMN_NAMES[column].toString();
			}

			@Override
			public int getColumnCount() {
				return PAYMENTS_COLUMN_NAMES.length;
			}

			@Override
			public int getRowCount() {
				if (bill == null) {
					return 0;
				}
				return bill.getPaymentCount();
			}

			@Override
			public Object getValueAt(int row, int column) {
				Payment p = bill.getPaymentAt(row);
				switch (column) {
				case 0: {
					StringBuilder paymentName = new StringBuilder();
					paymentName.append(p.getPaymentType().getName());
					paymentName.append(" [");
					paymentName.append(p.getPaymentType().getCurrency()
							.getCurrencyCode());
					paymentName.append("] ");
					if (!Currency.isHomeCurrency(p.getPaymentType()
							.getCurrency())) {
						paymentName.append(p.getExchangeRate().toString(3));
					}
					return paymentName.toString();
				}
				case 1:
					return p.getAmount().toString(2);
				}
				return "";
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		paymentsTable.setModel(uctenkaPaymentsModel);

		// Windowed like the search model, but offset by firstUctenkaIndex and sized by the receipt
		// table's visible row count.
		uctenkaItemsModel = new DefaultTableModel() {

			@Override
			public String getColumnName(int column) {
				return COLUMN_NAMES[column].toString();
			}

			@Override
			public int getColumnCount() {
				return COLUMN_NAMES.length;
			}

			@Override
			public int getRowCount() {
				int r = uctenka.getVisibleRowCount();
				int s = billItems.size();
				if (s - firstUctenkaIndex > r) {
					return r;
				}
				return s - firstUctenkaIndex;
			}

			@Override
			public Object getValueAt(int row, int column) {
				row = firstUctenkaIndex + row;
				
				// Each bill item is an array with one cell value per column, read by column index.
				return billItems.get(row)[column];
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		uctenka.setModel(uctenkaItemsModel);
		uctenka.getColumnModel().getColumn(1).setCellRenderer(new MultiLineCellRenderer());
		uctenka.getColumnModel().getColumn(2).setCellRenderer(
				new MultiLineCellRenderer());
		uctenka.getColumnModel().getColumn(3).setCellRenderer(
				new MultiLineCellRenderer(2,null));
		
		// Renderers for columns 1 to 3 are set again here along with column 0, and the later call
		// replaces the earlier one.
		uctenka.getColumnModel().getColumn(0).setCellRenderer(new MultiLineCellRenderer());
		uctenka.getColumnModel().getColumn(1).setCellRenderer(new MultiLineCellRenderer());
		uctenka.getColumnModel().getColumn(2).setCellRenderer(
				new MultiLineCellRenderer());
		uctenka.getColumnModel().getColumn(3).setCellRenderer(
				new MultiLineCellRenderer(2,null));
		
		// Called before the column model listener below is attached, so any column events it fires
		// are not written to the setup.
		hideParagonColumns();
		
		// Keeps the receipt table's column layout in the setup properties, so hiding, showing or
		// resizing a column updates the stored values.
		uctenka.getColumnModel().addColumnModelListener(
				new TableColumnModelListener() {
					@Override
					public void columnAdded(TableColumnModelEvent e) {
						{			
							JTableHeader header = uctenka.getTableHeader();
							TableModel tableModel = header.getTable().getModel();
							TableColumnModel columnModel = header.getTable()
									.getColumnModel();
							// Builds a comma list of model indices whose columns are hidden, for
							// example "1,3"; when every column is visible an empty string is
							// stored.
							StringBuilder colHidden = new StringBuilder();
							int min = 0;
							for (int i = 0; i < tableModel.getColumnCount(); i++) {
								if (!uctenka.isVisibleColumn(columnModel, i)) {
									if (colHidden.length() != 0) {
										colHidden.append(",");
									}
									colHidden.append(i);
									min++;
								}
							}
							ERPSingleton.getSetup().setProperty("main_frame.shopper.paragon_item.column_hidden", colHidden.toString());
						}					
					}

					@Override
					public void columnMarginChanged(ChangeEvent arg0) {
						{
						JTableHeader header = uctenka.getTableHeader();
						TableModel tableModel = header.getTable().getModel();
						TableColumnModel columnModel = header.getTable().getColumnModel();
						// Writes one entry per model column: a visible column gets its width, a
						// hidden one an empty entry, so indices stay aligned with the model.
						StringBuilder colSizes = new StringBuilder();
						int min = 0;
						for (int i = 0; i < tableModel.getColumnCount(); i++) {
							if (i != 0) {
								colSizes.append(",");
							}
							if (uctenka.isVisibleColumn(columnModel, i)) {
								// Hidden columns are missing from the column model, so the view
								// index is the model index minus the hidden columns seen so far.
								// Example: with 4 columns and column 1 hidden, model columns 0, 2
								// and 3 read view columns 0, 1 and 2, giving "w0,,w2,w3".
								colSizes.append(""+columnModel.getColumn(i-min).getWidth());
							} else {
								min++;
							}
						}
						ERPSingleton.getSetup().setProperty("main_frame.shopper.paragon_item.column_size",colSizes.toString());
						}
					}

					@Override
					public void columnMoved(TableColumnModelEvent arg0) {						
					}

					@Override
					public void columnRemoved(TableColumnModelEvent arg0) {
							// Same hidden-column list as in columnAdded, so removing or adding a
							// column both rewrite the stored value.
							JTableHeader header = uctenka.getTableHeader();
							TableModel tableModel = header.getTable().getModel();
							TableColumnModel columnModel = header.getTable()
									.getColumnModel();
							StringBuilder colHidden = new StringBuilder();
							int min = 0;
							for (int i = 0; i < tableModel.getColumnCount(); i++) {
								if (!uctenka.isVisibleColumn(columnModel, i)) {
									if (colHidden.length() != 0) {
										colHidden.append(",");
									}
									colHidden.append(i);
									min++;
								}
							}
							ERPSingleton.getSetup().setProperty("main_frame.shopper.paragon_item.column_hidden", colHidden.toString());
					}

					@Override
					public void columnSelectionChanged(ListSelectionEvent arg0) {

					}
				});
		
		// Each selection listener passes the selected view row on to the controller; it skips -1
		// (selection cleared) and adjusting events, so one command is sent per finished selection.
		messagesTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						if (messagesTable.getSelectedRow() != -1
								&& !e.getValueIsAdjusting()) {
							cashController.userCommand(
									55,
									messagesTable.getSelectedRow(), null);
						}
					}
				});

		searchTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						if (searchTable.getSelectedRow() != -1
								&& !e.getValueIsAdjusting()) {
							// The row passed here is relative to the visible window, not offset by
							// firstSearchIndex.
							cashController.userCommand(
									55,
									searchTable.getSelectedRow(), null);
						}
					}
				});

		customTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {

					@Override
					public void valueChanged(ListSelectionEvent e) {
						if (customTable.getSelectedRow() != -1
								&& !e.getValueIsAdjusting()) {
							// Selections in the custom table go to customModel instead of the cash
							// controller.
							customModel
									.setState(55,
											customTable.getSelectedRow(), null);
						}
					}
				});

		moneyToDrawerTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {

					@Override
					public void valueChanged(ListSelectionEvent e) {
						if (moneyToDrawerTable.getSelectedRow() != -1
								&& !e.getValueIsAdjusting()) {
							cashController.userCommand(
									56,
									moneyToDrawerTable.getSelectedRow(), null);
						}
					}
				});

		paymentsTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						if (paymentsTable.getSelectedRow() != -1
								&& !e.getValueIsAdjusting()) {
							cashController.userCommand(
									54,
									paymentsTable.getSelectedRow(), null);
						}
					}
				});

		uctenka.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						if (uctenka.getSelectedRow() != -1
								&& !e.getValueIsAdjusting()) {
							// As with the search table, the row is relative to the receipt window
							// that starts at firstUctenkaIndex.
							cashController.userCommand(
									53,
									uctenka.getSelectedRow(), null);
						}
					}
				});

		// The frame starts in the sell action and disabled.
		setActionType(WorkingBillItem.BILL_ITEM_COMMODITY_SELL);
		setFrameEnabled(false);
	}

	@Override
	protected void init() {
		// Every position below comes from centralPanel's current size, so this has to run after
		// the central panel has its final size.
		Dimension frameSize = centralPanel.getSize();
		Font font10 = cenaSpolu.getFont().deriveFont(10.0f);
		Font font14 = cenaSpolu.getFont().deriveFont(Font.BOLD)
				.deriveFont(14.0f);
		FontMetrics fm;

		// get letter height(space between lines)
		fm = getFontMetrics(font14);
		// height is the line height of the 14pt bold font and sizes the total price line; height10
		// is the line height of the 10pt font and sizes the other text rows.
		int height = fm.getHeight();
		fm = getFontMetrics(font10);
		int height10 = fm.getHeight();

		//
		// Layout
		//
		int odberatelWidth = (int) ((frameSize.width - 20) * 0.6);
		userPanel.setLocation(0, 0);
		userPanel.setSize(new Dimension(odberatelWidth, height10));
		userPanel.setFont(font10);
		user.setLocation(0, 0);
		user.setSize(new Dimension(odberatelWidth, height10));
		user.setFont(font10);

		int datumWidth = frameSize.width - odberatelWidth;
		datumPanel.setLocation(0 + odberatelWidth, 0);
		datumPanel.setSize(new Dimension(datumWidth, height10));
		datumPanel.setFont(font10);
		datum.setLocation(0, 0);
		datum.setSize(new Dimension(datumWidth, height10));
		datum.setFont(font10);

		int cenaSpoluWidth = frameSize.width;
		// cenaSpoluPanel sits below the top row and holds two lines: the large total, then a row
		// of small indicators.
		cenaSpoluPanel.setLocation(0, height10);
		cenaSpoluPanel.setFont(font10);
		cenaSpoluPanel.setSize(new Dimension(cenaSpoluWidth, height + height10));

		cenaSpolu.setLocation(0, 0);
		cenaSpolu.setSize(new Dimension(cenaSpoluWidth, height));
		cenaSpolu.setFont(font14);

		cenaSpoluMena.setLocation(0, height);
		cenaSpoluMena.setSize(new Dimension(cenaSpoluWidth - 30, height10));
		cenaSpoluMena.setFont(font10);
		// cenaSpoluMena and mena are positioned but start hidden.
		cenaSpoluMena.setVisible(false);
		mena.setLocation(cenaSpoluWidth - 30, height);
		mena.setSize(30, height10);
		mena.setFont(font10);
		mena.setVisible(false);

		paragonTable
				.setFont(paragonTable.getFont().deriveFont(15.0f));
		int h = height - 20 - 10 - 25;

		lblTraining.setLocation(0, 0);
		// The training label covers the same area as the total price label.
		lblTraining.setSize(cenaSpoluWidth, height);

		// Second-line indicators sit at fixed x offsets: storno at 0, return at 10, obal at 25,
		// price level at 40, package level at 60, paragonTable at 80 and the customer from 120 to
		// the right edge.
		storno.setLocation(0, height);
		storno.setSize(10, height10);
		storno.setFont(font10);
		storno.setForeground(Color.LIGHT_GRAY);

		returnCommodity.setLocation(10, height);
		returnCommodity.setSize(15, height10);
		returnCommodity.setFont(font10);
		returnCommodity.setForeground(Color.LIGHT_GRAY);

		obal.setLocation(25, height);
		obal.setSize(15, height10);
		obal.setFont(font10);
		obal.setForeground(Color.LIGHT_GRAY);

		paragonTable.setLocation(80, height);
		paragonTable.setSize(40, height10);
		paragonTable.setFont(font10);
		paragonTable.setForeground(Color.GRAY);

		priceLevel.setLocation(40, height);
		priceLevel.setSize(20, height10);
		priceLevel.setFont(font10);
		priceLevel.setForeground(Color.LIGHT_GRAY);

		packageLevel.setLocation(60, height);
		packageLevel.setSize(20, height10);
		packageLevel.setFont(font10);
		packageLevel.setForeground(Color.LIGHT_GRAY);

		paragonCustomer.setLocation(120, height);
		paragonCustomer.setFont(font10);
		paragonCustomer.setSize(cenaSpoluWidth - 120, height10);

		//
		// Keyboard and toolbar
		//

		Toolkit.getDefaultToolkit().getScreenSize();
		// Fixed strip height kept free at the bottom for the layer switch keyboard.
		int layerSwitchHeight = 40;
		//
		// Table
		//		
		setParagonColumns( cenaSpoluWidth);

		// Example at 240 px: payment and money-to-drawer tables get a 204 px first column,
		// messages 24 px, and search 48, 96 and 48 px; the trailing 0 is filled by the last-column
		// resize.
		int col1 = (int) (cenaSpoluWidth * 0.85);
		paymentsTable.setPreferredColumnSize(new int[] { col1, 0 });
		col1 = (int) (cenaSpoluWidth * 0.1);
		messagesTable.setPreferredColumnSize(new int[] { col1, 0 });
		col1 = (int) (cenaSpoluWidth * 0.2);
		int col2 = (int) (cenaSpoluWidth * 0.4);
		int col3 = (int) (cenaSpoluWidth * 0.2);
		searchTable.setPreferredColumnSize(new int[] { col1, col2, col3, 0 });
		col1 = (int) (cenaSpoluWidth * 0.85);
		moneyToDrawerTable.setPreferredColumnSize(new int[] { col1, 0 });

		tovarPanel.setSize(new Dimension(cenaSpoluWidth, 2 * height10));
		// Panels below are stacked by reading the previous panel's y plus its height, so changing
		// one panel's height shifts the ones under it.
		tovarPanel.setLocation(0, cenaSpoluPanel.getY()
				+ cenaSpoluPanel.getHeight());

		nazovTovaru.setLocation(0, 0);
		nazovTovaru.setSize(cenaSpoluWidth, height10);
		nazovTovaru.setFont(font10);

		int mnWidth = (int) (cenaSpoluWidth * 0.6);
		mnozstvoTovaru.setLocation(0, height10);
		mnozstvoTovaru.setFont(font10);
		mnozstvoTovaru.setSize(mnWidth, height10);

		spoluTovar.setLocation(mnWidth, height10);
		spoluTovar.setFont(font10);
		spoluTovar.setSize(cenaSpoluWidth - mnWidth, height10);

		userInputPanel.setSize(new Dimension(cenaSpoluWidth, 2 * height10));
		userInputPanel.setLocation(0, tovarPanel.getY()
				+ tovarPanel.getHeight());

		userInputAction.setLocation(0, 0);
		userInputAction.setSize(cenaSpoluWidth, height10);
		userInputAction.setFont(font10);

		userInput.setLocation(0, height10);
		userInput.setFont(font10);
		userInput.setSize(cenaSpoluWidth, height10);

		// The content area takes whatever height is left between userInputPanel and the layer
		// switch strip.
		int uctenkaHeight = frameSize.height - userInputPanel.getY()
				- userInputPanel.getHeight()
				- layerSwitchHeight;

		// uctenkaPanel, keyboardPanel and assortmentPanel get the same bounds; setPanelVisible
		// decides which one is seen.
		uctenkaPanel.setLocation(0, userInputPanel.getY()
				+ userInputPanel.getHeight());
		uctenkaPanel.setSize(new Dimension(cenaSpoluWidth, uctenkaHeight));
		uctenkaPanel.setBorder(BorderFactory.createLineBorder(Color.red));

		keyboardPanel.setLocation(0, userInputPanel.getY()
				+ userInputPanel.getHeight());
		keyboardPanel.setSize(new Dimension(cenaSpoluWidth, uctenkaHeight));

		assortmentPanel.setLocation(0, userInputPanel.getY()
				+ userInputPanel.getHeight());
		assortmentPanel.setSize(new Dimension(cenaSpoluWidth, uctenkaHeight));
		
		// Each scroll pane fills uctenkaPanel completely, so they overlap and are told apart only
		// by which one is visible.
		uctenkaScroll.setLocation(0, 0);
		uctenkaScroll.setSize(uctenkaPanel.getSize());

		paymentsTableScroll.setLocation(0, 0);
		paymentsTableScroll.setSize(uctenkaPanel.getSize());

		messagesTableScroll.setLocation(0, 0);
		messagesTableScroll.setSize(uctenkaPanel.getSize());

		searchTableScroll.setLocation(0, 0);
		searchTableScroll.setSize(uctenkaPanel.getSize());

		customModelScroll.setLocation(0, 0);
		customModelScroll.setSize(uctenkaPanel.getSize());

		moneyToDrawerTableScroll.setLocation(0, 0);
		moneyToDrawerTableScroll.setSize(uctenkaPanel.getSize());

		// row height derived from the paragon font
		int rowHeight = (int) (Toolkit.getDefaultToolkit().getFontMetrics(
				uctenka.getFont()).getHeight() * 1.2);
		// set row height so that paragon contains integer number of
		// rows
		rowHeight = uctenkaScroll.getHeight()
				/ (uctenkaScroll.getHeight() / rowHeight);
		// Headers get the same height as rows in every table, so the header counts as one row
		// slot.
		paymentsTable.getTableHeader().setPreferredSize(
				new Dimension(uctenka.getWidth(), rowHeight));
		paymentsTable.setRowHeight(rowHeight);

		messagesTable.getTableHeader().setPreferredSize(
				new Dimension(uctenka.getWidth(), rowHeight));
		messagesTable.setRowHeight(rowHeight);

		searchTable.getTableHeader().setPreferredSize(
				new Dimension(uctenka.getWidth(), rowHeight));
		searchTable.setRowHeight(rowHeight);

		customTable.getTableHeader().setPreferredSize(
				new Dimension(uctenka.getWidth(), rowHeight));
		customTable.setRowHeight(rowHeight);

		moneyToDrawerTable.getTableHeader().setPreferredSize(
				new Dimension(uctenka.getWidth(), rowHeight));
		moneyToDrawerTable.setRowHeight(rowHeight);

		uctenka.getTableHeader().setPreferredSize(
				new Dimension(uctenka.getWidth(), rowHeight));
		// The row height here was measured from the table's font before the 10pt font is applied
		// at the end of init.
		uctenka.setRowHeight(rowHeight);

		//
		// layer switch keyboard
		//
		keybordLayerSwitchPanel
				.setSize(cenaSpoluWidth, layerSwitchHeight);
		// The layer switch strip is placed right under the content area, so it uses the 40 px left
		// free in uctenkaHeight.
		keybordLayerSwitchPanel.setLocation(0, uctenkaPanel.getY()
				+ uctenkaPanel.getHeight());

		keyboard.getLayerSwitchKeyboard().setLocation(0, 0);
		keyboard.getLayerSwitchKeyboard().setSize(
				keybordLayerSwitchPanel.getSize());

		//
		// error panel
		//
		errorPanel.setSize(tovarPanel.getWidth(), tovarPanel.getHeight()
				+ userInputPanel.getHeight());
		errorPanel.setLocation(tovarPanel.getLocation());
		// A 5 px margin on every side keeps the error text inside the red border area.
		lblError.setLocation(5, 5);
		lblError.setSize(errorPanel.getWidth() - 10,
				errorPanel.getHeight() - 10);
		errorPanel.setBackground(java.awt.Color.RED);
		lblError.setForeground(java.awt.Color.YELLOW);
		lblError.setFont(font10.deriveFont(Font.BOLD));
		errorPanel.setVisible(false);

		paymentsTable.setFont(font10);
		messagesTable.setFont(font10);
		searchTable.setFont(font10);
		customTable.setFont(font10);
		moneyToDrawerTable.setFont(font10);
		uctenka.setFont(font10);

	}

	/**
	 * Handles the price and package level fields here; every other field ID falls through to the
	 * shopper frame.
	 */
	@Override
	public void setField(int fieldID, Object value) {
		switch (fieldID) {

		case PRICE_LEVEL:
			// The label text is a leading space, the localized caption, then the value as given,
			// for example " " + caption + 2.
			priceLevel.setText(new StringBuilder(" ").append(
					Localization.messages
							.getString("main_frame.label.price_level")).append(
					value).toString());
			break;
		case PACKAGE_LEVEL:
			packageLevel.setText(new StringBuilder(" ").append(
					Localization.messages
							.getString("main_frame.label.pack_level")).append(
					value).toString());
			break;
		default:
			super.setField(fieldID, value);
		}
	}
	/**
	 * Shows one content panel and hides the other two. The selector must be exactly one of the
	 * SHOW_ constants: a combined value such as 3 matches no case, and visibility stays unchanged.
	 */
	public void setPanelVisible(int type) {
		switch (type) {
		case SHOW_PARAGON:
			keyboardPanel.setVisible(false);
			uctenkaPanel.setVisible(true);
			assortmentPanel.setVisible(false);
			break;
		case SHOW_KEYBOARD:
			keyboardPanel.setVisible(true);
			uctenkaPanel.setVisible(false);
			assortmentPanel.setVisible(false);
			break;
		case SHOW_ASSORTMENT:	
			keyboardPanel.setVisible(false);
			uctenkaPanel.setVisible(false);
			assortmentPanel.setVisible(true);
			break;
		}
	}
}
