/*
 * Builds and lays out a full-screen, undecorated cash window as a subclass of MainFrame, filling
 * fields that MainFrame declares. initComponent wires the keyboard and adds every panel to a
 * central panel that has no layout manager. It installs read-only table models that read live from
 * shared state (billItems, searchItems, moneysToDrawer, the current bill and ERPSingleton's text
 * messages), and sends row selections to the cash controller. init then computes all pixel bounds,
 * fonts and row heights from the central panel's current size, so its result depends on the size
 * the panel has when init is called. Column widths and hidden columns of the item table are
 * written to the setup properties whenever they change.
 */
package view.shopper;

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
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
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
import sk.tallemex.swing.Table;
import sk.tallemex.utils.WindowUtils;

public class MainFrameSmall extends MainFrame implements ComponentListener {  
    /**
     * Static logger, used by the item table model to record exceptions raised while reading a
     * cell.
     */
    protected static Logger logger = Logger.getLogger(view.restaurant.MainFrame.class.toString());                

    /**
     * This constructor adds nothing beyond passing the controller and keyboard to MainFrame.
     */
    public MainFrameSmall(CashController mainController, Keyboard keyboard) {
        super(mainController, keyboard);
    }

    /**
     * Assembles the component tree, the table models and the listeners. Sizes and positions are
     * left to init, because centralPanel uses a null layout.
     */
    protected void initComponent() {
        // Empty traversal key sets stop Tab and Shift+Tab from moving focus, so those keys arrive
        // as ordinary key events in the window.
        setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, new HashSet());
        setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, new HashSet());
        setUndecorated(true);

        // Registers this frame with the keyboard and installs the keyboard on the root pane, which
        // covers the whole window's component tree.
        keyboard.addKeyboardListener(this);
        keyboard.install(getRootPane());
        setExtendedState(MAXIMIZED_BOTH);
        WindowUtils.setMaximumSize(this);

        addComponentListener(this);

        getContentPane().setLayout(new BorderLayout());

        keybordLayerSwitchPanel.add(keyboard.getLayerSwitchKeyboard());

        getContentPane().add(centralPanel, BorderLayout.CENTER);
        // With a null layout nothing is placed automatically. Every child of centralPanel gets its
        // bounds only in init and has zero size until then.
        centralPanel.setLayout(null);

        userPanel.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
        centralPanel.add(userPanel);
        userPanel.add(user);

        try {
            // getResource returns null when the image is not on the classpath, and ImageIcon then
            // throws on the null URL. The catch falls back to a path relative to the working
            // directory. All five status icons use this pattern.
            URL url = getClass().getResource("/img/CommunicatorOn.gif");
            communicatorOn = new JLabel(new ImageIcon(url));
        } catch (Exception e) {
            communicatorOn = new JLabel(new ImageIcon("img/CommunicatorOn.gif"));
        }

        try {
            URL url = getClass().getResource("/img/CommunicatorWait.gif");
            communicatorWait = new JLabel(new ImageIcon(url));
        } catch (Exception e) {
            communicatorWait = new JLabel(new ImageIcon("img/CommunicatorWait.gif"));
        }

        try {
            URL url = getClass().getResource("/img/CommunicatorOff.gif");
            communicatorOff = new JLabel(new ImageIcon(url));
        } catch (Exception e) {
            communicatorOff = new JLabel(new ImageIcon("img/CommunicatorOff.gif"));
        }

        communicatorOn.setToolTipText(Localization.getString("main_frame.label.communicator_on"));
        communicatorWait.setToolTipText(Localization.getString("main_frame.label.communicator_wait"));
        communicatorOff.setToolTipText(Localization.getString("main_frame.label.communicator_off"));

        // The three communicator labels, and the two price list labels below, go into datumPanel.
        // init gives each group identical bounds, so its labels overlap in one slot.
        datumPanel.add(communicatorOn);
        datumPanel.add(communicatorWait);
        datumPanel.add(communicatorOff);

        try {
            URL url = getClass().getResource("/img/CommodityOn.gif");
            priceListOn = new JLabel(new ImageIcon(url));
        } catch (Exception e) {
            priceListOn = new JLabel(new ImageIcon("img/CommodityOn.gif"));
        }

        try {
            URL url = getClass().getResource("/img/CommodityOff.gif");
            priceListOff = new JLabel(new ImageIcon(url));
        } catch (Exception e) {
            priceListOff = new JLabel(new ImageIcon("img/CommodityOff.gif"));
        }

        priceListOn.setToolTipText(Localization.getString("main_frame.label.price_list_on"));
        priceListOff.setToolTipText(Localization.getString("main_frame.label.price_list_off"));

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

        // lblTraining starts hidden and lblParagonMode visible. init places both at the same
        // position, so whichever is visible appears in the same spot.
        lblTraining.setForeground(Color.RED);
        lblTraining.setVisible(false);
        cenaSpoluPanel.add(lblTraining);

        lblParagonMode.setForeground(Color.RED);
        lblParagonMode.setVisible(true);
        cenaSpoluPanel.add(lblParagonMode);

        cenaSpoluPanel.add(paragonTable);
        paragonTable.setHorizontalAlignment(SwingConstants.LEFT);

        // A Swing component has only one parent, so adding userInput to userInputPanel further
        // down moves it out of cenaSpoluPanel.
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

        // When a positive paragon font size is configured, the item detail and input labels take
        // uctenka's font at that size. With zero or a negative value they keep their default
        // fonts.
        if (ERPSingleton.getConfig().getParagonFontSize()>0) {
            nazovTovaru.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
            mnozstvoTovaru.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
            spoluTovar.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
            userInputAction.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
            userInput.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
        }


        centralPanel.add(uctenkaScroll);
        centralPanel.add(paymentsTableScroll);
        centralPanel.add(messagesTableScroll);
        centralPanel.add(searchTableScroll);
        centralPanel.add(customModelScroll);
        centralPanel.add(moneyToDrawerTableScroll);


        // The same rule applies to the six tables and their headers. uctenka itself is changed
        // last, so every derived font starts from uctenka's font as it was before this block.
        if (ERPSingleton.getConfig().getParagonFontSize()>0) {
            paymentsTable.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
            paymentsTable.getTableHeader().setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));

            messagesTable.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
            messagesTable.getTableHeader().setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));

            searchTable.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
            searchTable.getTableHeader().setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));

            customTable.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
            customTable.getTableHeader().setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));

            moneyToDrawerTable.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
            moneyToDrawerTable.getTableHeader().setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));

            uctenka.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
            uctenka.getTableHeader().setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
        }

        // visibleRows keeps the row count uctenka reports at this point, which is before init sets
        // the row height.
        visibleRows = uctenka.getVisibleRowCount();

        uctenka.setFixedColumns(FIXED_COLUMNS);

        uctenka.getTableHeader().addMouseListener(new ColumnFitAdapter());

        // Each table adjusts only its last column when the table is resized or a column is
        // dragged. This keeps the preferred widths that init sets for the other columns.
        paymentsTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        messagesTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        searchTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        customTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        moneyToDrawerTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        uctenka.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        // Read-only model computed on every call from moneysToDrawer, so it always shows the
        // list's current content. A null list shows no rows. Column 0 is the formatted payment
        // name and column 1 the amount as toString(2).
        moneyToDrawerModel =  new DefaultTableModel() {
            public String getColumnName(int column) {
                return MONEY_TO_DRAWER_COLUMN_NAMES[column].toString();
            }

            public int getColumnCount() {
                return MONEY_TO_DRAWER_COLUMN_NAMES.length;
            }

            public int getRowCount() {
                if (moneysToDrawer==null) {
                    return 0;
                }
                return moneysToDrawer.size();
            }

            public Object getValueAt(int row, int column) {
                Payment p = moneysToDrawer.get(row);
                switch (column) {
                    // The label is built from: the type name; the currency code in brackets; for a
                    // non-home currency, the exchange rate (prefixed by "1/" with toString(4) when
                    // the payment is inverted, otherwise toString(3)); then a non-empty
                    // description in parentheses. Example: a payment type Cash in USD, inverted,
                    // with description tip gives "Cash [USD] 1/<rate> (tip)". A home-currency
                    // payment without description gives just "Cash [EUR] ".
                    case 0:     StringBuilder paymentName = new StringBuilder();
                                paymentName.append(p.getPaymentType().getName());
                                paymentName.append(" [");
                                paymentName.append(p.getPaymentType().getCurrency().getCurrencyCode());
                                paymentName.append("] ");    
                                
                                if (!Currency.isHomeCurrency(p.getPaymentType().getCurrency())) {
                                    if (p.isInvert()) {
                                        paymentName.append("1/").append(p.getExchangeRate().toString(4));
                                    } else {
                                        paymentName.append(p.getExchangeRate().toString(3));
                                    }
                                }

                                if (p.getDescription()!=null && !p.getDescription().equals("")) {
                                    paymentName.append(" (");
                                    paymentName.append(p.getDescription());
                                    paymentName.append(")");
                                }
                                return paymentName.toString();
                    case 1:     return p.getAmount().toString(2);
                    default:    return "";
                }
            }

            public boolean isCellEditable(int row, int column) {
                return false;
            }
         };
        moneyToDrawerTable.setModel(moneyToDrawerModel);

        // Rows come straight from ERPSingleton.getTextMessagesByNumber() on each call, so table
        // row n is list position n. A null list shows an empty table.
        uctenkaMessagesModel =  new DefaultTableModel() {
            public String getColumnName(int column) {
                return MESSAGES_COLUMN_NAMES[column].toString();
            }

            public int getColumnCount() {
                return MESSAGES_COLUMN_NAMES.length;
            }

            public int getRowCount() {
                if (ERPSingleton.getTextMessagesByNumber()==null)
                    return 0;
                return ERPSingleton.getTextMessagesByNumber().size();
            }

            public Object getValueAt(int row, int column) {
                TextMessage message = ERPSingleton.getTextMessagesByNumber().get(row);
                switch (column) {
                    case 0:    return message.getMessageNumber();
                    case 1:    return message.getMessage();
                    default:   return "";
                }
            }

            public boolean isCellEditable(int row, int column) {
                return false;
            }
         };
        messagesTable.setModel(uctenkaMessagesModel);

        // Search results are paged, not scrolled: the model exposes one screen of searchItems
        // starting at firstSearchIndex.
        commoditySearchModel =  new DefaultTableModel() {
            public String getColumnName(int column) {
                return SEARCH_COLUMN_NAMES[column].toString();
            }

            public int getColumnCount() {
                return SEARCH_COLUMN_NAMES.length;
            }

            // Returns the number of items left from firstSearchIndex, capped at the visible row
            // count. Example: with 40 items, firstSearchIndex 30 and 15 visible rows it returns
            // 10. With firstSearchIndex 10 it returns 15.
            public int getRowCount() {
                int r = searchTable.getVisibleRowCount();
                int s = searchItems.size();
                if ((s-firstSearchIndex)>r) {
                    return r;
                } else {
                    return s-firstSearchIndex;
                }
            }

            public Object getValueAt(int row, int column) {
                // Table rows are relative to the page, so firstSearchIndex is added to reach the
                // position in searchItems.
                row = firstSearchIndex+row;
                CommoditySearchItem item = searchItems.get(row);
                switch (column) {
                    case 0:   return item.getCommodityCode();
                    case 1:   return item.getCommodityName();
                    case 2:   return item.getUnitPriceWithVat();
                    case 3:   return item.getAmount();
                    default:  return null;
                }
            }

            public boolean isCellEditable(int row, int column) {
                return false;
            }
         };
        searchTable.setModel(commoditySearchModel);

        // customTable's selection goes to customModel rather than to the cash controller (see the
        // listeners below).
        customTableModel = new CustomTableModel();
        customTable.setModel(customTableModel);

        // Payment rows are read from the current bill on each call, and a null bill shows none.
        // Names use the same formatting as the money-to-drawer table.
        uctenkaPaymentsModel =  new DefaultTableModel() {
            public String getColumnName(int column) {
                return PAYMENTS_COLUMN_NAMES[column].toString();
            }

            public int getColumnCount() {
                return PAYMENTS_COLUMN_NAMES.length;
            }

            public int getRowCount() {
                if (bill==null)
                    return 0;
                return bill.getPaymentCount();
            }

            public Object getValueAt(int row, int column) {
                Payment p = bill.getPaymentAt(row);
                switch (column) {
                    case 0:     StringBuilder paymentName = new StringBuilder();
                                paymentName.append(p.getPaymentType().getName());
                                paymentName.append(" [");
                                paymentName.append(p.getPaymentType().getCurrency().getCurrencyCode());
                                paymentName.append("] ");    
                                
                                if (!Currency.isHomeCurrency(p.getPaymentType().getCurrency())) {
                                    if (p.isInvert()) {
                                        paymentName.append("1/").append(p.getExchangeRate().toString(4));
                                    } else {
                                        paymentName.append(p.getExchangeRate().toString(3));
                                    }
                                }

                                if (p.getDescription()!=null && !p.getDescription().equals("")) {
                                    paymentName.append(" (");
                                    paymentName.append(p.getDescription());
                                    paymentName.append(")");
                                }
                                return paymentName.toString();
                    case 1:     return p.getAmount().toString(2);
                    default:    return "";
                }
            }

            public boolean isCellEditable(int row, int column) {
                return false;
            }
         };
        paymentsTable.setModel(uctenkaPaymentsModel);

        // Item rows are arrays holding one element per column. They are paged by firstUctenkaIndex
        // the same way as search results.
        uctenkaItemsModel =  new DefaultTableModel() {
            public String getColumnName(int column) {
                return COLUMN_NAMES[column].toString();
            }

            public int getColumnCount() {
                return COLUMN_NAMES.length;
            }

            // The size check runs under the billItems lock, so it sees a consistent list when
            // other code that also locks billItems changes it. Example: 30 items,
            // firstUctenkaIndex 20 and 15 visible rows give 10 rows.
            public int getRowCount() {
                synchronized(billItems) {
                    int r = uctenka.getVisibleRowCount();
                    int s = billItems.size();
                    if ((s-firstUctenkaIndex)>r) {
                        return r;
                    } else {
                        return s-firstUctenkaIndex;
                    }
                }
            }

            public Object getValueAt(int row, int column) {
                synchronized(billItems) {
                    try {
                        System.out.println("firstUctenkaIndex:"+firstUctenkaIndex+" row:"+row+" size:"+billItems.size());

                        // The page offset is added before the lookup. Any exception from an
                        // out-of-range row or column is logged at SEVERE, and the cell shows an
                        // empty string instead of failing the paint.
                        row = firstUctenkaIndex+row;
                        return billItems.get(row)[column];
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                        return "";
                    }
                }
            }

            public boolean isCellEditable(int row, int column) {
                return false;
            }
         };

        uctenka.setModel(uctenkaItemsModel);
        // Columns 0 to 2 end up with a default MultiLineCellRenderer and column 3 with one built
        // as (2, null). Each column keeps the last renderer set for it.
        uctenka.getColumnModel().getColumn(1).setCellRenderer(new MultiLineCellRenderer());
        uctenka.getColumnModel().getColumn(2).setCellRenderer(new MultiLineCellRenderer());

        uctenka.getColumnModel().getColumn(3).setCellRenderer(new MultiLineCellRenderer(2,null));
        uctenka.getColumnModel().getColumn(0).setCellRenderer(new MultiLineCellRenderer());
        uctenka.getColumnModel().getColumn(1).setCellRenderer(new MultiLineCellRenderer());
        uctenka.getColumnModel().getColumn(2).setCellRenderer(new MultiLineCellRenderer());

        uctenka.getColumnModel().getColumn(3).setCellRenderer(new MultiLineCellRenderer(2,null));

        // The column listener is attached after hideParagonColumns. Any column model events from
        // that call therefore happen before the listener exists and are not saved.
        hideParagonColumns();
        uctenka.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            // Saves the widths as a comma list with one slot per model column, left empty for a
            // column isVisibleColumn reports as hidden. Example with 4 model columns and column 1
            // hidden: i=0 writes the width of view column 0, i=1 bumps min to 1, i=2 and i=3 read
            // view columns 1 and 2, giving "w0,,w2,w3".
            public void columnMarginChanged(ChangeEvent e) {
                JTableHeader tableHeader= uctenka.getTableHeader();
                TableModel model=tableHeader.getTable().getModel();
                TableColumnModel columnModel=tableHeader.getTable().getColumnModel();
                StringBuilder colSizes = new StringBuilder();
                int min = 0;
                for (int i=0;i<model.getColumnCount();i++) {
                    if (i!=0) {
                        colSizes.append(",");
                    }
                    if (uctenka.isVisibleColumn(columnModel, i)) {
                        // The model has more columns than the column model holds. Subtracting the
                        // number of hidden columns seen so far (min) maps model index i to its
                        // view position, provided visible columns stay in model order.
                        colSizes.append(""+columnModel.getColumn(i-min).getWidth());
                    } else {
                        min++;
                    }
                }
                // This runs on every margin change, including each step of a drag, so the property
                // holds the latest widths.
                ERPSingleton.getSetup().setProperty("main_frame.shopper.paragon_item.column_size", colSizes.toString());
            }

            public void columnSelectionChanged(ListSelectionEvent e) {
            }

            // Stores the model indices of all hidden columns as a comma list. Example: with
            // columns 1 and 3 hidden the property becomes "1,3", and with none hidden it is empty.
            public void columnAdded(TableColumnModelEvent e) {
                JTableHeader tableHeader= uctenka.getTableHeader();
                TableModel model=tableHeader.getTable().getModel();
                TableColumnModel columnModel=tableHeader.getTable().getColumnModel();
                StringBuilder colHidden = new StringBuilder();
                int min = 0;
                for (int i=0;i<model.getColumnCount();i++) {
                    if (!uctenka.isVisibleColumn(columnModel, i)) {
                        if (colHidden.length()!=0) {
                            colHidden.append(",");
                        }
                        colHidden.append(""+i);
                        min++;
                    }
                }
                ERPSingleton.getSetup().setProperty("main_frame.shopper.paragon_item.column_hidden", colHidden.toString());
            }

            public void columnMoved(TableColumnModelEvent e) {
            }

            // Same computation as columnAdded, so adding or removing a column keeps the saved
            // hidden list in step.
            public void columnRemoved(TableColumnModelEvent e) {
                JTableHeader tableHeader= uctenka.getTableHeader();
                TableModel model=tableHeader.getTable().getModel();
                TableColumnModel columnModel=tableHeader.getTable().getColumnModel();
                StringBuilder colHidden = new StringBuilder();
                int min = 0;
                for (int i=0;i<model.getColumnCount();i++) {
                    if (!uctenka.isVisibleColumn(columnModel, i)) {
                        if (colHidden.length()!=0) {
                            colHidden.append(",");
                        }
                        colHidden.append(""+i);
                        min++;
                    }
                }
                ERPSingleton.getSetup().setProperty("main_frame.shopper.paragon_item.column_hidden", colHidden.toString());
            }
        });

       messagesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // A command is sent only for a real selection (-1 means none) and only once the
                // selection has settled. Clearing the selection or dragging across rows therefore
                // sends no extra commands. Each table passes its own command code and the selected
                // row.
                if ((messagesTable.getSelectedRow()!=-1)&&(!e.getValueIsAdjusting())){
                    cashController.userCommand(56, messagesTable.getSelectedRow(), null);
                }
            }
       });

       // searchTable sends the same code as messagesTable. The row is the visible page row,
       // without firstSearchIndex added, so it is not a direct index into searchItems.
       searchTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if ((searchTable.getSelectedRow()!=-1)&&(!e.getValueIsAdjusting())){
                    cashController.userCommand(56, searchTable.getSelectedRow(), null);
                }
            }
       });

       // customTable reports its selection to customModel.setState instead of to the cash
       // controller.
       customTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if ((customTable.getSelectedRow()!=-1)&&(!e.getValueIsAdjusting())){
                    customModel.setState(56, customTable.getSelectedRow(), null);
                }
            }
       });

       moneyToDrawerTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if ((moneyToDrawerTable.getSelectedRow()!=-1)&&(!e.getValueIsAdjusting())){
                    cashController.userCommand(57, moneyToDrawerTable.getSelectedRow(), null);
                }
            }
       });

       paymentsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if ((paymentsTable.getSelectedRow()!=-1)&&(!e.getValueIsAdjusting())){
                    cashController.userCommand(55, paymentsTable.getSelectedRow(), null);
                }
            }
       });

       // The row passed for uctenka is also a page row, relative to firstUctenkaIndex.
       uctenka.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if ((uctenka.getSelectedRow()!=-1)&&(!e.getValueIsAdjusting())){
                    cashController.userCommand(54, uctenka.getSelectedRow(), null);
                }
            }
       });

        // The frame starts with the commodity-sell action type and disabled through
        // setFrameEnabled(false).
        setActionType(WorkingBillItem.BILL_ITEM_COMMODITY_SELL);

        setFrameEnabled(false);
    }

    /**
     * Computes every bound from centralPanel's current size, so calling it again redoes the whole
     * layout. The examples below assume a 1024x768 panel and a total panel height of 80.
     */
    protected void init() {
        // nastavenie rozmerov okien
        Dimension frameSize = centralPanel.getSize();

        // Top row: userPanel takes 60% of the width minus margins, and datumPanel gets the rest.
        // For 1024 wide: (1024-20)*0.6 = 602, datumWidth = 1024-20-602 = 402, and datumPanel
        // starts at x 612.
        int odberatelWidth = (int)((frameSize.width-20)*0.6);
        userPanel.setLocation(5, 5);
        userPanel.setSize(new Dimension(odberatelWidth, 20));
        user.setLocation(5, 0);
        user.setSize(new Dimension(odberatelWidth-40, 20));
        user.setFont(user.getFont().deriveFont(16.0f));

        int datumWidth = frameSize.width-20-odberatelWidth;
        datumPanel.setLocation(5+odberatelWidth+5, 5);
        datumPanel.setSize(new Dimension(datumWidth, 20));
        datum.setLocation(5, 0);
        datum.setSize(new Dimension(datumWidth-10, 20));
        datum.setFont(user.getFont().deriveFont(16.0f));
        // The communicator labels share the 20x20 slot at (0,0) and the price list labels share
        // the slot at (20,0), so only visibility decides which icon shows.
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

        // The total price uses a 140-point font unless a positive total price font size is
        // configured.
        Font font = cenaSpolu.getFont().deriveFont(140.0f);

        if (ERPSingleton.getConfig().getTotalPriceFontSize()>0) {
            font = cenaSpolu.getFont().deriveFont(ERPSingleton.getConfig().getTotalPriceFontSize());
        }

        int cenaSpoluWidth = frameSize.width-15;


        cenaSpoluPanel.setLocation(5,30);
        FontMetrics fm=getFontMetrics(font);

        // The total panel is the font height plus 20, with a minimum of 80 pixels. For an 80-pixel
        // panel, cenaSpolu is 35 high (height-45) at y 20.
        int height = fm.getHeight()+20;

        if(height<80) {
           height=80;
        }

        cenaSpoluPanel.setSize(new Dimension(cenaSpoluWidth,height));
        cenaSpolu.setLocation(5, 20);
        cenaSpolu.setSize(new Dimension(cenaSpoluWidth-10,height-45));
        cenaSpolu.setFont(font);
        Font font1=cenaSpoluMena.getFont();

        if (ERPSingleton.getConfig().getDualPriceFontSize()>0) {
            font1 = cenaSpoluMena.getFont().deriveFont(ERPSingleton.getConfig().getDualPriceFontSize());
        }
        cenaSpoluMena.setFont(font1);

        // The dual-currency total and its currency code sit at the bottom right of the total panel
        // and start hidden.
        cenaSpoluMena.setLocation(cenaSpoluWidth-10-150, height-25);
        cenaSpoluMena.setSize(100, 20);
        cenaSpoluMena.setVisible(false);
        mena.setLocation(cenaSpoluWidth-10-50+5, height-25);
        mena.setSize(45, 20);
        mena.setVisible(false);
        mena.setFont(font1);
        paragonTable.setFont(paragonTable.getFont().deriveFont(15.0f));

        // h is the space under the indicator row, height-55. For an 80-pixel panel that is 25,
        // which puts paragonTable at y 25 and the training and mode labels at y 50.
        int h = height-20-10-25;
        lblTraining.setFont(paragonTable.getFont().deriveFont(15.0f));
        lblTraining.setLocation(10, 25+h);
        lblTraining.setSize(200, 20);
        
        lblParagonMode.setFont(paragonTable.getFont().deriveFont(15.0f));
        lblParagonMode.setLocation(10, 25+h);
        lblParagonMode.setSize(200, 20);
        

        // The indicator labels form a row at x 5, 35, 65, 95 and 125, each 30 wide.
        // paragonCustomer fills the space from x 155 to the panel's right edge.
        storno.setLocation(5,5);
        storno.setSize(30,20);
        storno.setFont(storno.getFont().deriveFont(14.0f));
        storno.setForeground(Color.LIGHT_GRAY);
        returnCommodity.setLocation(35,5);
        returnCommodity.setSize(30,20);
        returnCommodity.setFont(returnCommodity.getFont().deriveFont(16.0f));
        returnCommodity.setForeground(Color.LIGHT_GRAY);
        obal.setLocation(65,5);
        obal.setSize(30,20);
        obal.setFont(obal.getFont().deriveFont(14.0f));
        obal.setForeground(Color.LIGHT_GRAY);

        paragonTable.setLocation(10,25);
        paragonTable.setSize(300,h);
        paragonTable.setFont(paragonTable.getFont().deriveFont(14.0f));
        paragonTable.setForeground(Color.GRAY);

        priceLevel.setLocation(95,5);
        priceLevel.setSize(30,20);
        priceLevel.setFont(priceLevel.getFont().deriveFont(14.0f));
        priceLevel.setForeground(Color.LIGHT_GRAY);

        packageLevel.setLocation(125,5);
        packageLevel.setSize(30,20);
        packageLevel.setFont(packageLevel.getFont().deriveFont(14.0f));
        packageLevel.setForeground(Color.LIGHT_GRAY);

        paragonCustomer.setLocation(155, 5);
        paragonCustomer.setSize(cenaSpoluWidth-5-155, 20);
        paragonCustomer.setFont(paragonCustomer.getFont().deriveFont(14.0f));

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // layerSwitchHeight is 0.0833 of the screen height, which is 63 for a 768-pixel screen.
        int layerSwitchHeight = (int)(0.0833*screenSize.height);
        int uctenkaWidth = frameSize.width-15;
        // uctenkaHeight leaves room for the total panel, the two 60-pixel panels (the 120) and 45
        // pixels of gaps. With the example sizes it is 768-(80+165) = 523.
        int uctenkaHeight = frameSize.height-(height+35+120+10);

        setParagonColumns(uctenkaWidth);
        // Preferred widths are fractions of uctenkaWidth. For 1009 pixels, the payments and
        // money-to-drawer name columns get 857 and the messages number column gets 100.
        int col1 = (int)(uctenkaWidth * 0.85);
        paymentsTable.setPreferredColumnSize(new int[] {col1, 0});

        col1 = (int)(uctenkaWidth * 0.1);
        messagesTable.setPreferredColumnSize(new int[] {col1, 0});

        // The search table's code, name and price columns take 20%, 40% and 20% of the width.
        col1 = (int)(uctenkaWidth * 0.2);
        int col2 = (int)(uctenkaWidth * 0.4);
        int col3 = (int)(uctenkaWidth * 0.2);

        searchTable.setPreferredColumnSize(new int[] {col1, col2, col3, 0});

        col1 = (int)(uctenkaWidth * 0.85);
        moneyToDrawerTable.setPreferredColumnSize(new int[] {col1, 0});

        keybordLayerSwitchPanel.setSize(cenaSpoluWidth+10, layerSwitchHeight+5);

        tovarPanel.setSize(new Dimension(cenaSpoluWidth, 60));
        // tovarPanel starts 5 pixels below the total panel, at height+35 because the total panel
        // starts at y 30. userInputPanel follows directly under it.
        tovarPanel.setLocation(5,height+35);
        nazovTovaru.setLocation(5,5);
        nazovTovaru.setSize(cenaSpoluWidth-10, 25);

        int mnWidth = (int)((cenaSpoluWidth-10)*0.6);
        mnozstvoTovaru.setLocation(5,30);
        mnozstvoTovaru.setSize(mnWidth, 25);

        spoluTovar.setLocation(5+mnWidth,30);
        spoluTovar.setSize(cenaSpoluWidth-10-mnWidth, 25);

        userInputPanel.setSize(new Dimension(cenaSpoluWidth, 60));
        userInputPanel.setLocation(5, tovarPanel.getY()+tovarPanel.getHeight());
        // This is placed below the table area at height+158+uctenkaHeight, which is y 761 in the
        // example.
        keybordLayerSwitchPanel.setLocation(0, height+35+tovarPanel.getHeight()+userInputPanel.getHeight()+3+uctenkaHeight);
        userInputAction.setLocation(5,5);
        userInputAction.setSize(cenaSpoluWidth-10, 25);
        userInput.setLocation(5,30);
        userInput.setSize(cenaSpoluWidth-10, 25);

        // All six scroll panes get the same bounds at y height+160 (240 in the example), so they
        // overlap completely.
        uctenkaScroll.setLocation(5,height+35+tovarPanel.getHeight()+userInputPanel.getHeight()+5);
        uctenkaScroll.setSize(new Dimension(uctenkaWidth, uctenkaHeight));

        paymentsTableScroll.setLocation(5,height+35+tovarPanel.getHeight()+userInputPanel.getHeight()+5);
        paymentsTableScroll.setSize(new Dimension(uctenkaWidth, uctenkaHeight));

        messagesTableScroll.setLocation(5,height+35+tovarPanel.getHeight()+userInputPanel.getHeight()+5);
        messagesTableScroll.setSize(new Dimension(uctenkaWidth, uctenkaHeight));

        searchTableScroll.setLocation(5,height+35+tovarPanel.getHeight()+userInputPanel.getHeight()+5);
        searchTableScroll.setSize(new Dimension(uctenkaWidth, uctenkaHeight));

        customModelScroll.setLocation(5,height+35+tovarPanel.getHeight()+userInputPanel.getHeight()+5);
        customModelScroll.setSize(new Dimension(uctenkaWidth, uctenkaHeight));

        moneyToDrawerTableScroll.setLocation(5,height+35+tovarPanel.getHeight()+userInputPanel.getHeight()+5);
        moneyToDrawerTableScroll.setSize(new Dimension(uctenkaWidth, uctenkaHeight));

        // The row height starts at 1.2 times the item table's font height.
        int rowHeight = (int)(Toolkit.getDefaultToolkit().getFontMetrics(uctenka.getFont()).getHeight() * 1.2);
        // stretch the row height so whole rows fill the scroll pane
        rowHeight = uctenkaScroll.getHeight() / (uctenkaScroll.getHeight() / rowHeight);

        // Every table's header uses the same height as its rows.
        paymentsTable.getTableHeader().setPreferredSize(new Dimension(uctenka.getWidth(),rowHeight));
        paymentsTable.setRowHeight(rowHeight);

        messagesTable.getTableHeader().setPreferredSize(new Dimension(uctenka.getWidth(),rowHeight));
        messagesTable.setRowHeight(rowHeight);

        searchTable.getTableHeader().setPreferredSize(new Dimension(uctenka.getWidth(),rowHeight));
        searchTable.setRowHeight(rowHeight);

        customTable.getTableHeader().setPreferredSize(new Dimension(uctenka.getWidth(),rowHeight));
        customTable.setRowHeight(rowHeight);

        moneyToDrawerTable.getTableHeader().setPreferredSize(new Dimension(uctenka.getWidth(),rowHeight));
        moneyToDrawerTable.setRowHeight(rowHeight);

        uctenka.getTableHeader().setPreferredSize(new Dimension(uctenka.getWidth(),rowHeight));
        uctenka.setRowHeight(rowHeight);

        // The error panel covers exactly the tovarPanel and userInputPanel area (120 pixels high
        // in total), shows yellow text on red, and starts hidden.
        errorPanel.setSize(tovarPanel.getWidth(), tovarPanel.getHeight()+userInputPanel.getHeight());
        errorPanel.setLocation(tovarPanel.getLocation());
        lblError.setLocation(5,5);
        lblError.setSize(errorPanel.getWidth()-10,errorPanel.getHeight()-10);
        errorPanel.setBackground(Color.RED);
        lblError.setForeground(Color.YELLOW);
        lblError.setFont(lblError.getFont().deriveFont(20.0f));

        errorPanel.setVisible(false);
    }

}
