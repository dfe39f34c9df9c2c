/*
 * Builds the restaurant cash-register window: an undecorated, maximized frame whose central panel
 * places every component by absolute coordinates. initComponent creates the panels, status icons
 * and six tables, and wires each table to an anonymous model that reads live data from inherited
 * fields (billItems, searchItems, bill, moneysToDrawer) or from ERPSingleton on every call instead
 * of storing rows. Row selections in the tables are forwarded to cashController as numeric
 * commands with the selected row, except the custom table, which goes to customModel. init then
 * computes all positions and sizes from centralPanel's current size, so its results are only
 * meaningful once that panel has real dimensions. Column widths and hidden columns of the bill
 * table are persisted to the setup properties whenever the column model changes.
 */
package view.restaurant;

import controller.shopper.CashController;

import general.ERPSingleton;

import helper.Currency;
import helper.Payment;

import holder.CommoditySearchItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ComponentListener;
import java.net.URL;
import java.util.HashSet;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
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
import sk.tallemex.utils.WindowUtils;

/**
 * Restaurant variant of the shopper frame: it reuses the parent's fields, controller and keyboard,
 * and supplies its own component creation, layout and table label text.
 */
public class MainFrame extends view.shopper.MainFrame implements ComponentListener {
    /**
     * Keyed by Class.toString, so the logger name carries the "class " prefix before the fully
     * qualified name.
     */
    protected static Logger logger = Logger.getLogger(MainFrame.class.toString());

	/**
	 * All state comes from the superclass constructor; nothing restaurant-specific happens here.
	 */
	public MainFrame(CashController mainController, Keyboard keyboard) {
    	super(mainController, keyboard);
    }
    
	/**
	 * Inicializacia vsetkych komponent, ktore sa na ramciku vyskytuju
	 */
	protected void initComponent() {
        // Zrusenie klaves na prechod fokusu v ramci okna
        setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, new HashSet());
        // Empty sets remove Tab and Shift+Tab as focus-traversal keys, so those key presses are
        // delivered as ordinary key events instead of moving focus.
        setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, new HashSet());
        // Okno bez dekoracii
        setUndecorated(true);
		
        // Nastavenie posluchaca pre klavesnicu
        keyboard.addKeyboardListener(this);
        keyboard.install(getRootPane());

        // Okno bude maximalizovane
		setExtendedState(JFrame.MAXIMIZED_BOTH);
        WindowUtils.setMaximumSize(this);

        // Ked chceme updatnut polohy komponenty, tak zapneme listener
        addComponentListener(this);
        
        // Do tohto pouzijeme layout, v ktorom budeme vediet umiestnit komponenty
        getContentPane().setLayout(new BorderLayout());
        // Klavesnicu pridame len pri dotykovej obrazovke
        if (ERPSingleton.getConfig().getShopperSetup().isTouchScreen()) {
                // The on-screen keyboard is only added for touch screens; its own reported
                // position is used as the BorderLayout constraint, while centralPanel takes
                // CENTER.
                JComponent keyboardComponent = keyboard.getKeyboard(); 
                getContentPane().add(keyboardComponent, keyboard.getPosition());
        }
        // The layer-switch keyboard is added regardless of the touch-screen setting.
        keybordLayerSwitchPanel.add(keyboard.getLayerSwitchKeyboard());
        getContentPane().add(centralPanel, BorderLayout.CENTER);
        
        // V centralnom paneli nebudeme pouzivat layout, budeme urcovat velkost komponent
        centralPanel.setLayout(null);
        
        // Every bordered panel here uses the same inherited BORDER_COLOR.
        userPanel.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
        centralPanel.add(userPanel);
        userPanel.add(user);

        // Each icon is first loaded as a classpath resource; if that throws, the same image is
        // read from a file path relative to the working directory.
        try {
            URL url = this.getClass().getResource("/img/CommunicatorOn.gif");
            communicatorOn = new JLabel(new ImageIcon(url));
        } catch (Exception errt) {
            communicatorOn = new JLabel(new ImageIcon("img/CommunicatorOn.gif"));
        }
        try {
            URL url = this.getClass().getResource("/img/CommunicatorWait.gif");
            communicatorWait = new JLabel(new ImageIcon(url));
        } catch (Exception errt) {
            communicatorWait = new JLabel(new ImageIcon("img/CommunicatorWait.gif"));
        }
        try {
            URL url = this.getClass().getResource("/img/CommunicatorOff.gif");
            communicatorOff = new JLabel(new ImageIcon(url));
        } catch (Exception errt) {
            communicatorOff = new JLabel(new ImageIcon("img/CommunicatorOff.gif"));
        }
        // All three communicator icons are added; init places them at the same spot, so only their
        // visibility decides which state is seen.
        communicatorOn.setToolTipText(Localization.getString("main_frame.label.communicator_on"));
        communicatorWait.setToolTipText(Localization.getString("main_frame.label.communicator_wait"));
        communicatorOff.setToolTipText(Localization.getString("main_frame.label.communicator_off"));
        datumPanel.add(communicatorOn);
        datumPanel.add(communicatorWait);
        datumPanel.add(communicatorOff);

        try {
            URL url = this.getClass().getResource("/img/CommodityOn.gif");
            priceListOn = new JLabel(new ImageIcon(url));
        } catch (Exception errt) {
            priceListOn = new JLabel(new ImageIcon("img/CommodityOn.gif"));
        }
        try {
            URL url = this.getClass().getResource("/img/CommodityOff.gif");
            priceListOff = new JLabel(new ImageIcon(url));
        } catch (Exception errt) {
            priceListOff = new JLabel(new ImageIcon("img/CommodityOff.gif"));
        }
        priceListOn.setToolTipText(Localization.getString("main_frame.label.price_list_on"));
        priceListOff.setToolTipText(Localization.getString("main_frame.label.price_list_off"));
        // Like the communicator icons, both price-list icons share one position, at x 20 next to
        // them.
        datumPanel.add(priceListOn);
        datumPanel.add(priceListOff);
        
        datumPanel.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
        centralPanel.add(datumPanel);
        datumPanel.add(datum);

        cenaSpoluPanel.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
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
        // The training label starts hidden and the paragon-mode label visible; init puts both at
        // the same place, so at most one should be shown at a time.
        lblTraining.setForeground(Color.RED);
        lblTraining.setVisible(false);
        cenaSpoluPanel.add(lblTraining);
        lblParagonMode.setForeground(Color.RED);
        lblParagonMode.setVisible(true);
        cenaSpoluPanel.add(lblParagonMode);
        cenaSpoluPanel.add(paragonTable);
        paragonTable.setHorizontalAlignment(JLabel.LEFT);

        // A Swing component has only one parent, so the later add to userInputPanel moves
        // userInput out of cenaSpoluPanel again.
        cenaSpoluPanel.add(userInput);

        errorPanel.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
        centralPanel.add(errorPanel);
        errorPanel.add(lblError);
        
        userInputPanel.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
        userInputPanel.setBackground(COMMODITY_SELL_COLOR);
        centralPanel.add(userInputPanel);
        userInputPanel.add(userInputAction);
        userInputPanel.add(userInput);
        
        tovarPanel.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
        centralPanel.add(tovarPanel);
        tovarPanel.add(nazovTovaru);
        tovarPanel.add(mnozstvoTovaru);
        tovarPanel.add(spoluTovar);
        
        // Ziskal uctenkov font, a prepocital ho na temito komponentami
        if (ERPSingleton.getConfig().getParagonFontSize() > 0) {
	        // Applied only when the configured paragon font size is positive; otherwise these
	        // components keep their default fonts. Each font is derived from the bill table's font
	        // so all share its family.
	        nazovTovaru.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
	        mnozstvoTovaru.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
	        spoluTovar.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
	        userInputAction.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
	        userInput.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
        }
        
        // Pridanie odscrolovatelneho uctenka komponentu
        centralPanel.add(uctenkaScroll);
        // Tabulka platieb
        centralPanel.add(paymentsTableScroll);
        // Tabulka s hlaskami
        centralPanel.add(messagesTableScroll);
        // Tabulka s hladanim
        centralPanel.add(searchTableScroll);
        // Tabulka s vlastnym modelom
        centralPanel.add(customModelScroll);
        // Tabulka penazi do zasuvky
        centralPanel.add(moneyToDrawerTableScroll);
        
        // Panel na prepinanie vrstiev klavesnice
        centralPanel.add(keybordLayerSwitchPanel);

        // Same positive-size rule as above for the tables; the bill table itself is changed last.
        if (ERPSingleton.getConfig().getParagonFontSize() > 0) {
	        paymentsTable.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
	        messagesTable.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
	        searchTable.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
	        customTable.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
	        moneyToDrawerTable.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
	        // uctenka
	        uctenka.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
        }
        
        // Read after the font change, so the value reflects the bill table's final font.
        visibleRows = uctenka.getVisibleRowCount();
        // fixne stlpce uctenky
        uctenka.setFixedColumns(FIXED_COLUMNS);
        // Na auto resize ked sa kliknes hlavicku stlpca
        uctenka.getTableHeader().addMouseListener(new ColumnFitAdapter());
        
        // With this mode, a user resize of one column is compensated only by the last column,
        // leaving the others unchanged.
        paymentsTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        messagesTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        searchTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        customTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        moneyToDrawerTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        uctenka.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        // The list of money going to the drawer is read live on every call; a null list shows as
        // an empty table, and the view only updates when a change event is fired on the model.
        moneyToDrawerModel = new DefaultTableModel() {
            public String getColumnName(int column) {
                return MONEY_TO_DRAWER_COLUMN_NAMES[column].toString();
            }
            public int getColumnCount() {
                return MONEY_TO_DRAWER_COLUMN_NAMES.length;
            }
            public int getRowCount() {
                if(moneysToDrawer == null) return 0;
                return moneysToDrawer.size();
            }
            public Object getValueAt(int row, int column) {
                Payment payment=moneysToDrawer.get(row);
                switch(column) {
                    case 0:
                        StringBuilder paymentName=new StringBuilder();
                        // Name format is type name, currency code in brackets, and for a non-home
                        // currency the rate: inverted rates get a "1/" prefix and four places,
                        // others three. For a non-inverted USD type named Cash with description
                        // "x" the cell reads "Cash [USD] " plus the three-place rate plus " (x)".
                        paymentName.append(payment.getPaymentType().getName()).append(" [").append(payment.getPaymentType().getCurrency().getCurrencyCode()).append("] ");
                        if(!Currency.isHomeCurrency(payment.getPaymentType().getCurrency())) {
                            if(payment.isInvert())
                                paymentName.append("1/").append(payment.getExchangeRate().toString(4));
                            else
                                paymentName.append(payment.getExchangeRate().toString(3));
                        }
                        // A null or empty description adds nothing, leaving the trailing space
                        // after the bracket.
                        if(payment.getDescription()!=null && !payment.getDescription().equals("")) paymentName.append(" (").append(payment.getDescription()).append(")");
                
                        return paymentName.toString();
                    case 1:
                        // The amount column shows the value formatted to two decimal places.
                        return payment.getAmount().toString(2);
                    default:
                        // Any column beyond the two defined ones renders as an empty string.
                        return "";
                }
            }
            public boolean isCellEditable(int row, int col) {
                return false;
            }
        };
        
        // Set the model of the table
        moneyToDrawerTable.setModel(moneyToDrawerModel);
        
        // Messages come straight from ERPSingleton on every access; the view row is used directly
        // as the index into that list.
        uctenkaMessagesModel = new DefaultTableModel() {
            public String getColumnName(int column) {
                return MESSAGES_COLUMN_NAMES[column].toString();
            }
            public int getColumnCount() {
                return MESSAGES_COLUMN_NAMES.length;
            }
            public int getRowCount() {
                // A null message list gives zero rows, which also keeps getValueAt from being
                // called on it.
                if(ERPSingleton.getTextMessagesByNumber() == null) return 0;
                return ERPSingleton.getTextMessagesByNumber().size();
            }
            public Object getValueAt(int row, int column) {
                TextMessage message=ERPSingleton.getTextMessagesByNumber().get(row);
                switch(column) {
                    case 0:
                        return message.getMessageNumber();
                    case 1:
                        return message.getMessage();
                    default:
                        return "";
                }
            }
            public boolean isCellEditable(int row, int col) {
                return false;
            }
        };
        
        // Set the model of the table
        messagesTable.setModel(uctenkaMessagesModel);
        
        // Shows a window of at most the table's visible row count, starting at firstSearchIndex.
        // With 25 items and 10 visible rows, firstSearchIndex 0 gives 10 rows and firstSearchIndex
        // 20 gives 5.
        commoditySearchModel = new DefaultTableModel() {
            public String getColumnName(int column) {
                return SEARCH_COLUMN_NAMES[column].toString();
            }
            public int getColumnCount() {
                return SEARCH_COLUMN_NAMES.length;
            }
            public int getRowCount() {
                int r = searchTable.getVisibleRowCount();
                int s = searchItems.size();
                if ((s - firstSearchIndex) > r)  {
                    return r;
                } else{
                    return s - firstSearchIndex;
                }
            }
            public Object getValueAt(int row, int column) {
                // Translates the view row into an index in searchItems by adding the window
                // offset.
                row = firstSearchIndex + row;
                CommoditySearchItem item = searchItems.get(row);
                switch(column) {
                    case 0:
                        return item.getCommodityCode();
                    case 1:
                        return item.getCommodityName();
                    case 2:
                        return item.getUnitPriceWithVat();
                    case 3:
                        return item.getAmount();
                    default:
                        // Unknown columns render as null here, unlike the empty string used by the
                        // other models.
                        return null;
                }
            }
            public boolean isCellEditable(int row, int col) {
                return false; 
            }
        };
        
        // Set the model of the table
        searchTable.setModel(commoditySearchModel);
        
        customTableModel = new CustomTableModel();
        customTable.setModel(customTableModel);
        
        // Payments are read from the current bill on every call; with no bill the table is empty.
        uctenkaPaymentsModel = new DefaultTableModel() {
            public String getColumnName(int column) {
                return PAYMENTS_COLUMN_NAMES[column].toString();
            }
            public int getColumnCount() {
                return PAYMENTS_COLUMN_NAMES.length;
            }
            public int getRowCount() {
                if(bill==null) return 0;
                return bill.getPaymentCount();
            }
            public Object getValueAt(int row, int column) {
                // Cell text uses the same formatting as the money-to-drawer model: type name,
                // bracketed currency, optional rate and description, and a two-decimal amount.
                Payment payment=bill.getPaymentAt(row);
                switch(column) {
                    case 0:
                        StringBuilder paymentName=new StringBuilder();
                        paymentName.append(payment.getPaymentType().getName()).append(" [").append(payment.getPaymentType().getCurrency().getCurrencyCode()).append("] ");
                        if(!Currency.isHomeCurrency(payment.getPaymentType().getCurrency())) {
                            if(payment.isInvert())
                                paymentName.append("1/").append(payment.getExchangeRate().toString(4));
                            else
                                paymentName.append(payment.getExchangeRate().toString(3));
                        }
                        if(payment.getDescription()!=null && !payment.getDescription().equals("")) paymentName.append(" (").append(payment.getDescription()).append(")");
                
                        return paymentName.toString();
                    case 1:
                        return payment.getAmount().toString(2);
                    default:
                        return "";
                }
            }
            public boolean isCellEditable(int row, int col) {
                return false; 
            }
        };
        
        // Set the model of the table
        paymentsTable.setModel(uctenkaPaymentsModel);
        
        // Bill items are windowed like the search results, starting at firstUctenkaIndex; each
        // element of billItems is an array indexed by column.
        uctenkaItemsModel = new DefaultTableModel() {
            public String getColumnName(int column) {
                return COLUMN_NAMES[column].toString();
            }
            public int getColumnCount() {
                return COLUMN_NAMES.length;
            }
            public int getRowCount() {
                // Locks billItems so the size and the offset are read consistently with any other
                // code that synchronizes on the same list.
                synchronized (billItems) {
                    int r = uctenka.getVisibleRowCount();
                    int s = billItems.size();
                    if ((s - firstUctenkaIndex) > r)  {
                        return r;
                    } else{
                        return s - firstUctenkaIndex;
                    }
                }
            }
            public Object getValueAt(int row, int column) {
                synchronized (billItems) {
                    try {
                        row = firstUctenkaIndex + row;
                        // Any failure, such as a row past the end or an array shorter than the
                        // column count, yields an empty cell instead of an exception during
                        // painting.
                        return billItems.get(row)[column];
                    } catch (Exception err) {
                        return "";
                    }
                }
            }
            public boolean isCellEditable(int row, int col) {
                return false; 
            }
        };
        
        // Set the model of the table
        uctenka.setModel(uctenkaItemsModel);
             
        uctenka.getColumnModel().getColumn(1).setCellRenderer(new MultiLineCellRenderer());
        uctenka.getColumnModel().getColumn(2).setCellRenderer(new MultiLineCellRenderer());
        uctenka.getColumnModel().getColumn(3).setCellRenderer(new MultiLineCellRenderer(SwingConstants.LEFT, null));

        // Columns 0 to 2 get the default multi-line renderer and column 3 a left-aligned one; the
        // last assignment for each column is the one in effect.
        uctenka.getColumnModel().getColumn(0).setCellRenderer(new MultiLineCellRenderer());
        uctenka.getColumnModel().getColumn(1).setCellRenderer(new MultiLineCellRenderer());
        uctenka.getColumnModel().getColumn(2).setCellRenderer(new MultiLineCellRenderer());
        uctenka.getColumnModel().getColumn(3).setCellRenderer(new MultiLineCellRenderer(SwingConstants.LEFT, null));

        // Runs before the column listener below is registered, so any column changes it makes are
        // not written back to the setup properties.
        hideParagonColumns();
        
        // Persists the bill table's layout: widths on every margin change (also fires repeatedly
        // while dragging) and hidden columns on every add or remove.
        uctenka.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
        	public void columnMarginChanged(ChangeEvent e) {
        		JTableHeader header = uctenka.getTableHeader();
				TableModel tableModel  = header.getTable().getModel();
				TableColumnModel columnModel = header.getTable().getColumnModel();
				StringBuilder colSizes = new StringBuilder();
				// min counts hidden columns seen so far, so visible model column i is found at
				// view index i - min; this relies on the view keeping model order. Hidden columns
				// leave an empty slot, e.g. five columns with column 1 hidden and widths 40, 100,
				// 60, 80 give "40,,100,60,80".
				int min = 0;
				for (int i =0; i < tableModel.getColumnCount(); i++) {
					if (i != 0) colSizes.append(",");
					if (uctenka.isVisibleColumn(columnModel, i)) {
						colSizes.append(columnModel.getColumn(i - min).getWidth());
					} else {
						min++;
					}
				}
				ERPSingleton.getSetup().setProperty("main_frame.shopper.paragon_item.column_size", colSizes.toString());
        	}
        	public void columnSelectionChanged(ListSelectionEvent e) {
        	}
        	public void columnAdded(TableColumnModelEvent e) {
        		JTableHeader header = uctenka.getTableHeader();
				TableModel tableModel  = header.getTable().getModel();
				TableColumnModel columnModel = header.getTable().getColumnModel();
				StringBuilder colHidden = new StringBuilder();
				int min = 0;
				// Builds a comma list of hidden model indices, e.g. columns 1 and 3 hidden give
				// "1,3", and no hidden columns give an empty string.
				for (int i =0; i < tableModel.getColumnCount(); i++) {
					if (!uctenka.isVisibleColumn(columnModel, i)) {
						if (colHidden.length() != 0) colHidden.append(",");
						colHidden.append(i);
						min++;
					}
				}
				ERPSingleton.getSetup().setProperty("main_frame.shopper.paragon_item.column_hidden", colHidden.toString());
        	}
        	public void columnMoved(TableColumnModelEvent e) {
        	}
        	public void columnRemoved(TableColumnModelEvent e) {
        		JTableHeader header = uctenka.getTableHeader();
				TableModel tableModel  = header.getTable().getModel();
				TableColumnModel columnModel = header.getTable().getColumnModel();
				StringBuilder colHidden = new StringBuilder();
				int min = 0;
				// Same hidden-column list as on add, so removing a column keeps the saved value in
				// step.
				for (int i =0; i < tableModel.getColumnCount(); i++) {
					if (!uctenka.isVisibleColumn(columnModel, i)) {
						if (colHidden.length() != 0) colHidden.append(",");
						colHidden.append(i);
						min++;
					}
				}
				ERPSingleton.getSetup().setProperty("main_frame.shopper.paragon_item.column_hidden", colHidden.toString());
        	}
        });
        
        messagesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // If cell selection is enabled, both row and column change events are fired
                if(messagesTable.getSelectedRow() != -1 && !e.getValueIsAdjusting()) {
                    // The row passed is the displayed row; the search table sends the same command
                    // code 56.
                    cashController.userCommand(56, messagesTable.getSelectedRow(), null);
                }
            }
        });
        
        // Listener for search table
        searchTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // If cell selection is enabled, both row and column change events are fired
                if(searchTable.getSelectedRow() != -1 && !e.getValueIsAdjusting()) {
                    // The displayed row is sent without firstSearchIndex added, so the controller
                    // receives a position within the visible window.
                    cashController.userCommand(56, searchTable.getSelectedRow(), null);
                }
            }
        });
        
        // Listener for custom table
        customTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // If cell selection is enabled, both row and column change events are fired
                if(customTable.getSelectedRow() != -1 && !e.getValueIsAdjusting()) {
                    // The custom table bypasses the controller and hands the selection to
                    // customModel with the same code 56.
                    customModel.setState(56, customTable.getSelectedRow(), null);
                }
            }
        });
        
        moneyToDrawerTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // If cell selection is enabled, both row and column change events are fired
                if(moneyToDrawerTable.getSelectedRow() != -1 && !e.getValueIsAdjusting()) {
                    // Money-to-drawer selections use command code 57.
                    cashController.userCommand(57, moneyToDrawerTable.getSelectedRow(), null);
                }
            }
        });
        
        paymentsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if(paymentsTable.getSelectedRow() != -1 && !e.getValueIsAdjusting()) {
                    // Payment selections use command code 55 with the selected row of the payments
                    // table.
                    cashController.userCommand(55, paymentsTable.getSelectedRow(), null);
                }
            }
        });
        
        // Listener for uctenka table.
        uctenka.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // If cell selection is enabled, both row and column change events are fired
                if(uctenka.getSelectedRow() != -1 && !e.getValueIsAdjusting()) {
                    // Selected bill item row is sent to the main controller
                    cashController.userCommand(54, uctenka.getSelectedRow(), null);
                }
            }
        });
        
        // Sets the initial action type to the commodity-sell constant.
        setActionType(WorkingBillItem.BILL_ITEM_COMMODITY_SELL);
        
        // The frame is left disabled at the end of setup.
        setFrameEnabled(false);	
	}
	
	/**
	 * Every position below is derived from centralPanel's size at call time, with fixed pixel
	 * margins; a panel that has not been sized yet gives zero or negative widths.
	 */
	protected void init() {
        Dimension frameSize = centralPanel.getSize();
    
        // Pozicia userPanela
        // Posunutie o 5 pixelov od zaciatku
        // Vysku nastaveny na 20 pixelov
        // Na sirku komponenty dame 60% priestoru
        int odberatelWidth = (int)(((frameSize.width - 20) * 0.6));
        userPanel.setLocation(5, 5);
        userPanel.setSize(new Dimension(odberatelWidth, 20));
        user.setLocation(5, 5);
        user.setSize(new Dimension(odberatelWidth - 40, 10));
        
        // Pozicia datumPanel
        // Posunutie o 5 pixelov od userPanel
        // Vysku nastaveny na 20 pixelov
        // Na sirku komponenty dame zvysny zostatok
        int datumWidth = (frameSize.width - 20) - odberatelWidth;
        datumPanel.setLocation(5 + odberatelWidth + 5, 5);
        datumPanel.setSize(new Dimension(datumWidth, 20));
        datum.setLocation(5, 5);
        datum.setSize(new Dimension(datumWidth - 10, 10));
        // Communicator icons overlap at (0,0) and price-list icons at (20,0), each 20 by 20.
        communicatorOn.setLocation(0, 0);
        communicatorOn.setSize(20, 20);
        communicatorWait.setLocation(0, 0);
        communicatorWait.setSize(20, 20);
        communicatorOff.setLocation(0, 0);
        communicatorOff.setSize(20, 20);
        priceListOn.setLocation(20, 0);
        priceListOn.setSize(20, 20);
        priceListOff.setLocation(20, 0);
        priceListOff.setSize(20, 20);

        // Pozicia cenaSpoluPanel
        // Vysku podla velkosti fontu, najmenej 80 pixelov
        // Na sirku komponenty dame celu sirku panela
        Font font = cenaSpolu.getFont().deriveFont(140f);
        if (ERPSingleton.getConfig().getTotalPriceFontSize() > 0) {
        	font = cenaSpolu.getFont().deriveFont(ERPSingleton.getConfig().getTotalPriceFontSize());
        }
        int cenaSpoluWidth = frameSize.width- 15;
        cenaSpoluPanel.setLocation(5, 30);
        FontMetrics fm = this.getFontMetrics(font);
        // Panel height is the font's line height plus 20, never below 80; a line height of 30
        // would give 50, which is raised to 80.
        int height = fm.getHeight() + 20;
        if (height < 80) {
        	height = 80;
        }
        cenaSpoluPanel.setSize(new Dimension(cenaSpoluWidth, height));
        cenaSpolu.setLocation(5, 20);
        // The total price fills from y 20 down to 25 pixels above the panel bottom.
        cenaSpolu.setSize(new Dimension(cenaSpoluWidth - 10, height - 45));
        cenaSpolu.setFont(font);
        Font font1 = cenaSpoluMena.getFont();
        if (ERPSingleton.getConfig().getDualPriceFontSize() > 0) {
        	font1 = cenaSpoluMena.getFont().deriveFont(ERPSingleton.getConfig().getDualPriceFontSize());
        }
    	cenaSpoluMena.setFont(font1);
        // The dual-currency price and its currency label sit bottom right and start hidden.
        cenaSpoluMena.setLocation(cenaSpoluWidth - 10 - 150, height - 25);
        cenaSpoluMena.setSize(100, 20);
        cenaSpoluMena.setVisible(false);
        mena.setLocation(cenaSpoluWidth - 10 - 50 + 5, height - 25);
        mena.setSize(45, 20);
        mena.setVisible(false);
        paragonTable.setFont(paragonTable.getFont().deriveFont(15f));
        // h is the panel height minus 55, so the paragon table runs from y 25 down to 30 pixels
        // above the bottom; with height 80, h is 25.
        int h = height - 20 - 10 - 25;
        lblTraining.setFont(paragonTable.getFont().deriveFont(15f));
        // Training and paragon-mode labels share the strip just below the paragon table, at y 25 +
        // h.
        lblTraining.setLocation(10, 25 + h);
        lblTraining.setSize(200, 20);
        lblParagonMode.setFont(paragonTable.getFont().deriveFont(15f));
        lblParagonMode.setLocation(10, 25 + h);
        lblParagonMode.setSize(200, 20);
        // The flag labels form a row of 30-pixel slots at x 5, 35, 65, 95 and 125, with the
        // customer label filling the rest from x 155.
        storno.setLocation(5, 5);
        storno.setSize(30, 20);
        storno.setForeground(Color.LIGHT_GRAY);
        returnCommodity.setLocation(35, 5);
        returnCommodity.setSize(30, 20);
        returnCommodity.setForeground(Color.LIGHT_GRAY);
        obal.setLocation(65, 5);
        obal.setSize(30, 20);
        obal.setForeground(Color.LIGHT_GRAY);
        paragonTable.setLocation(10, 25);
        paragonTable.setSize(300, h);
        paragonTable.setForeground(Color.GRAY);
        priceLevel.setLocation(95, 5);
        priceLevel.setSize(30, 20);
        priceLevel.setForeground(Color.LIGHT_GRAY);
        packageLevel.setLocation(125, 5);
        packageLevel.setSize(30, 20);
        packageLevel.setForeground(Color.LIGHT_GRAY);
        paragonCustomer.setLocation(155, 5);
        paragonCustomer.setSize(cenaSpoluWidth - 5 - 155, 20);
        
        // Pozicia a velkost uctenka
        // Vyska je zvysok priestoru po odpocitani ostatnych panelov a prepinaca vrstiev klavesnice
        Toolkit.getDefaultToolkit().getScreenSize();
        // The bill area is what remains after the total-price panel, the 35-pixel top offset, the
        // two 60-pixel panels, a 10-pixel margin and the layer-switch keyboard; a 900-pixel panel
        // with height 80 and a 45-pixel switch bar leaves 900 - 290 = 610.
        int layerSwitchHeight = keyboard.getLayerSwitchKeyboard().getHeight();
        int uctenkaWidth = frameSize.width - 15;
        int uctenkaHeight =frameSize.height - (height + 35 + 120 + 10 + layerSwitchHeight);
        setParagonColumns(uctenkaWidth);
        
        // The payment description column takes 85% of the table width.
        int col1 = (int)(uctenkaWidth * 0.85);
        paymentsTable.setPreferredColumnSize(new int[] {col1, 0});
        
        // Velkost sirky prvotneho stlpceka je 10% sirky celej tabulky
        col1 = (int)(uctenkaWidth * 0.10);

        // The message number column takes 10% of the table width.
        messagesTable.setPreferredColumnSize(new int[] {col1, 0});
        
        // Search columns default to 20%, 40% and 20% of the width, e.g. 200, 400 and 200 pixels
        // for a 1000-pixel table.
        col1 = (int) (uctenkaWidth * 0.2);
        int col2 = (int) (uctenkaWidth * 0.4);
        int col3 = (int) (uctenkaWidth * 0.2);

        searchTable.setFixedColumns(new int[]{});

        searchTable.setPreferredColumnSize(new int[]{col1, col2, col3, 0});
        // Saved widths replace the computed defaults; if reading or applying them throws, the
        // computed widths stay.
        try {
            int[] colSizes = ERPSingleton.getSetup().getIntArrayProperty("main_frame.shopper.search_item.column_size", new int[]{col1, col2, col3, 0});
            searchTable.setPreferredColumnSize(colSizes);
        } catch (Exception err) { }
    	try {
			// Hidden search columns come from the setup as well, defaulting to none; failures are
			// ignored.
			int[] colHidden = ERPSingleton.getSetup().getIntArrayProperty("main_frame.shopper.search_item.column_hidden", new int[] {});
			searchTable.hideColumns(colHidden);
    	} catch (Exception err) { }

        col1 = (int)(uctenkaWidth * 0.85);
        moneyToDrawerTable.setPreferredColumnSize(new int[] {col1, 0});

        // Nazov a mnozstvo tovaru
        tovarPanel.setSize(new Dimension(cenaSpoluWidth, 60));
        tovarPanel.setLocation(5, height + 35);
        nazovTovaru.setLocation(5, 5);
        nazovTovaru.setSize(cenaSpoluWidth - 10, 25);
        int mnWidth = (int)((cenaSpoluWidth - 10) * 0.6);
        mnozstvoTovaru.setLocation(5, 30);
        mnozstvoTovaru.setSize(mnWidth, 25);
        spoluTovar.setLocation(5 + mnWidth, 30);
        spoluTovar.setSize(cenaSpoluWidth - 10 - mnWidth, 25);
        
        userInputPanel.setSize(new Dimension(cenaSpoluWidth, 60));
        // The input panel is placed directly below the commodity panel, 95 pixels below the
        // total-price panel.
        userInputPanel.setLocation(5, tovarPanel.getY() + tovarPanel.getHeight());
        userInputAction.setLocation(5, 5);
        userInputAction.setSize(cenaSpoluWidth - 10, 25);
        userInput.setLocation(5, 30);
        userInput.setSize(cenaSpoluWidth - 10, 25);
        
        // The switch bar starts two pixels above the bottom edge of the bill scroll and spans the
        // full width plus 10.
        keybordLayerSwitchPanel.setSize(cenaSpoluWidth + 10, layerSwitchHeight + 5);
        keybordLayerSwitchPanel.setLocation(0, (height + 35) + tovarPanel.getHeight() + userInputPanel.getHeight() + 3 + uctenkaHeight);
        // The bill area starts 5 pixels below the input panel, at height + 160.
        uctenkaScroll.setLocation(5, (height + 35) + tovarPanel.getHeight() + userInputPanel.getHeight() + 5);
        uctenkaScroll.setSize(new Dimension(uctenkaWidth, uctenkaHeight));
        // Nastavime pozicie na tabulku platieb
        paymentsTableScroll.setLocation(5, (height + 35) + tovarPanel.getHeight() + userInputPanel.getHeight() + 5);
        paymentsTableScroll.setSize(new Dimension(uctenkaWidth, uctenkaHeight));
        // Nastavime pozicie na tabulku s hlaskami
        messagesTableScroll.setLocation(5, (height + 35) + tovarPanel.getHeight() + userInputPanel.getHeight() + 5);
        messagesTableScroll.setSize(new Dimension(uctenkaWidth, uctenkaHeight));
        // Nastavime pozicie na tabulku s hladanim
        searchTableScroll.setLocation(5, (height + 35) + tovarPanel.getHeight() + userInputPanel.getHeight() + 5);
        searchTableScroll.setSize(new Dimension(uctenkaWidth, uctenkaHeight));
        // Nastavime pozicie na tabulku s vlastnym modelom
        customModelScroll.setLocation(5, (height + 35) + tovarPanel.getHeight() + userInputPanel.getHeight() + 5);
        customModelScroll.setSize(new Dimension(uctenkaWidth, uctenkaHeight));
        // Nastavime pozicie na tabulku s peniazmi do zasuvky
        moneyToDrawerTableScroll.setLocation(5, (height + 35) + tovarPanel.getHeight() + userInputPanel.getHeight() + 5);
        moneyToDrawerTableScroll.setSize(new Dimension(uctenkaWidth, uctenkaHeight));
        // Vyska riadku je 1.2-nasobok vysky fontu uctenky
        int rowHeight = (int)((double)Toolkit.getDefaultToolkit().getFontMetrics(uctenka.getFont()).getHeight() * 1.2);
        // Vysku riadku upravime tak, aby cely pocet riadkov vyplnil vysku scrollu
        rowHeight = uctenkaScroll.getHeight() / (uctenkaScroll.getHeight() / rowHeight);
        // Tabulku platieb
        paymentsTable.getTableHeader().setPreferredSize(new Dimension(uctenka.getWidth(), rowHeight));
        paymentsTable.setRowHeight(rowHeight);
        // Tabulku hlasok
        messagesTable.getTableHeader().setPreferredSize(new Dimension(uctenka.getWidth(), rowHeight));
        messagesTable.setRowHeight(rowHeight);
        // Tabulku s hladanim
        searchTable.getTableHeader().setPreferredSize(new Dimension(uctenka.getWidth(), rowHeight));
        searchTable.setRowHeight(rowHeight);
        // Tabulku s vlastnym modelom
        customTable.getTableHeader().setPreferredSize(new Dimension(uctenka.getWidth(), rowHeight));
        customTable.setRowHeight(rowHeight);
        // Tabulku s peniazmi do zasuvky
        moneyToDrawerTable.getTableHeader().setPreferredSize(new Dimension(uctenka.getWidth(), rowHeight));
        moneyToDrawerTable.setRowHeight(rowHeight);
        // Uctenka
        uctenka.getTableHeader().setPreferredSize(new Dimension(uctenka.getWidth(), rowHeight)); 
        uctenka.setRowHeight(rowHeight);
        
        // Error panel umiestnime na miesto, kde mame nazov tovaru a mnozstvo
        errorPanel.setSize(tovarPanel.getWidth(), tovarPanel.getHeight() + userInputPanel.getHeight());
        errorPanel.setLocation(tovarPanel.getLocation());
        lblError.setLocation(5, 5);
        lblError.setSize(errorPanel.getWidth() - 10, errorPanel.getHeight() - 10);
        errorPanel.setBackground(Color.RED);
        lblError.setForeground(Color.YELLOW);
        lblError.setFont(lblError.getFont().deriveFont(20f));
        errorPanel.setVisible(false);
	}

	/**
	 * Localized text used as the label for the table.
	 */
	protected String getParagonTableName() {
		return Localization.getString("main_frame.label.table");
	}
    
}
