package view.shopper;

import controller.shopper.CashController;

import general.ERPSingleton;

import helper.Currency;
import helper.Payment;
import helper.WorkingBill;
import helper.WorkingBillCommodityItem;
import helper.WorkingBillCommodityItemWithContainer;
import helper.setup.shopper.LoyaltyBonus;

import holder.CommoditySearchItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import localization.Localization;

import mySwing.table.ColumnFitAdapter;

import renderer.MultiLineCellRenderer;
import renderer.MultiLineCellRendererValues;

import sk.tallemex.pos.data.dao.TextMessage;
import sk.tallemex.pos.data.dao.WorkingBillItem;
import sk.tallemex.pos.keyboard.Keyboard;
import sk.tallemex.pos.model.Model;
import sk.tallemex.swing.Table;
import sk.tallemex.utils.WindowUtils;

/**
 * Listens to its own component events so that resizing or showing the frame re-runs the hand-made
 * layout in init. The uctenka table, its scroll pane and panel, cashController and keyboard are
 * inherited fields that this class fills and uses.
 */
public class MainFrame extends view.MainFrame implements ComponentListener {

    /**
     * Identifiers of the table shown in the central panel. setModel and setCustomModel switch
     * between them, and doKeyAction reads the current one to decide which table a navigation key
     * scrolls or whether the key goes to the superclass.
     */
    public static final int MODEL_PAYMENTS = 1;
    public static final int MODEL_ITEMS = 2;
    public static final int MODEL_MESSAGES = 3;
    public static final int MODEL_MONEYS_TO_DRAWER = 4;
    public static final int MODEL_SEARCH = 5;
    public static final int CUSTOM_MODEL = 6;
    /**
     * Field ids handled here by setField and getField next to the inherited ones. USER_INPUT and
     * USER_INPUT_ACTION fill the two lines of the input panel. The three INFO_TEXT ids write free
     * text straight into the commodity name, total and amount labels, replacing whatever the
     * commodity fields last put there.
     */
    public static final int USER_INPUT = 1000;
    public static final int USER_INPUT_ACTION = 1001;
    public static final int INFO_TEXT1 = 1002;
    public static final int INFO_TEXT2 = 1003;
    public static final int INFO_TEXT3 = 1004;
    /**
     * Row and panel tints. Each bill item action type has its own background in createItem and
     * setActionType, and SELECTED_COLOR replaces the tint on a selected bill row.
     */
    protected static final Color BORDER_COLOR = Color.LIGHT_GRAY;
    protected static final Color COMMODITY_SELL_COLOR = new Color(0xFB, 0xFC, 0xBC);
    protected static final Color COMMODITY_ANNULMENT_COLOR = new Color(0xFF, 0xDD, 0xDD);
    protected static final Color COMMODITY_RETURN_COLOR = new Color(0xD7, 0xFF, 0xD7);
    protected static final Color CONTAINER_RETURN_COLOR = new Color(0xDD, 0xDD, 0xFF);
    protected static final Color SELECTED_COLOR = Color.red;
    /**
     * Slot indexes into the per-item MultiLineCellRendererValues array that createItem fills.
     * Slots 0 to 3 are the four columns the item table model exposes. Slot 4, the sequence number,
     * is the extra element that comes from sizing each array COLUMN_NAMES.length + 1, and
     * reindexBillItems keeps it current.
     */
    public static final int COLUMN_PORADOVE_CISLO = 4;
    public static final int COLUMN_PLU_TOVARU = 0;
    public static final int COLUMN_NAZOV_TOVARU = 1;
    public static final int COLUMN_MNOZSTVO = 2;
    public static final int COLUMN_CENA_SPOLU = 3;
    protected static final int[] COLUMN_SIZES = {20, 40, 90, 300, 80, 50, 70, 50, 80, 90, 300, 100};
    /**
     * Handed to the bill table's setFixedColumns in initComponent.
     */
    protected static final int[] FIXED_COLUMNS = {0, 1, 2, 5, 6, 7, 8, 9};
    /**
     * setField id for the label that shows the logged-in user, prefixed by a localized caption.
     */
    public static final int USER = 103;
    /**
     * Header texts, one per model column. Each table model's getColumnCount returns the length of
     * its array, so a name added here adds a column to that table.
     */
    protected static final String[] COLUMN_NAMES = {
        Localization.getString("paragon_record.column.commodity_plu"),
        Localization.getString("paragon_record.column.commodity_name"),
        Localization.getString("paragon_record.column.commodity_amount"),
        Localization.getString("paragon_record.column.commodity_price_together")};
    protected static final String[] PAYMENTS_COLUMN_NAMES = {
        Localization.getString("paragon_record.column.payment_type"),
        Localization.getString("paragon_record.column.payment_amount")};
    protected static final String[] MESSAGES_COLUMN_NAMES = {
        Localization.getString("paragon_record.column.message_number"),
        Localization.getString("paragon_record.column.message_text")};
    protected static final String[] MONEY_TO_DRAWER_COLUMN_NAMES = {
        Localization.getString("paragon_record.column.money_to_drawer_type"),
        Localization.getString("paragon_record.column.money_to_drawer_amount")};
    protected static final String[] SEARCH_COLUMN_NAMES = {
        Localization.getString("paragon_record.column.search_commodity_code"),
        Localization.getString("paragon_record.column.search_commodity_name"),
        Localization.getString("paragon_record.column.search_commodity_unit_price"),
        Localization.getString("paragon_record.column.search_commodity_amount")};
    /**
     * Codes expected as the Integer value of setField(CONNECT_DB, ...). They pick which
     * communicator icons are visible.
     */
    public static final int DB_CONNECTED = 0;
    public static final int DB_WAITING = 1;
    public static final int DB_DISCONNECTED = 2;
    
    /**
     * Clock thread. It is started in the constructor and stopped by the interrupt sent in dispose.
     */
    private Thread timer;
    protected int visibleRows = 0;
    /**
     * Rows of the money-to-drawer table. While this is null the model reports no rows.
     */
    protected List<Payment> moneysToDrawer;
    protected DefaultTableModel uctenkaItemsModel;
    protected DefaultTableModel uctenkaPaymentsModel;
    protected DefaultTableModel uctenkaMessagesModel;
    protected DefaultTableModel commoditySearchModel;
    protected DefaultTableModel moneyToDrawerModel;
    protected CustomTableModel customTableModel;
    protected JScrollPane paymentsTableScroll;
    protected Table paymentsTable;
    protected JScrollPane messagesTableScroll;
    protected Table messagesTable;
    protected JScrollPane searchTableScroll;
    protected Table searchTable;
    protected JScrollPane customModelScroll;
    protected Table customTable;
    protected JScrollPane moneyToDrawerTableScroll;
    protected Table moneyToDrawerTable;
    /**
     * Table type shown now, and the one clearCustomModel returns to.
     */
    protected int modelType = MODEL_ITEMS;
    protected int oldModelType = MODEL_ITEMS;
    /**
     * Model wrapped by the custom table. It is null while no custom view is active, and the custom
     * renderer checks for that before delegating.
     */
    protected Model customModel = null;
    /**
     * Prepared cells of every bill item, one array per item, in bill order. The item table model
     * reads only the slice that starts at firstUctenkaIndex.
     */
    protected Vector<MultiLineCellRendererValues[]> billItems = new Vector<MultiLineCellRendererValues[]>();
    /**
     * Bill index of the top visible row. The item table shows at most getVisibleRowCount rows from
     * here, so view row v is bill item firstUctenkaIndex + v.
     */
    protected int firstUctenkaIndex = 0;
    /**
     * Search results and the index of the first one shown. The search table works the same
     * windowed way as the bill table.
     */
    protected List<CommoditySearchItem> searchItems = new ArrayList<CommoditySearchItem>();
    protected int firstSearchIndex = 0;
    /**
     * Decimal places for amounts, 3 until setMnozstvoDesatinneMiesta changes it. setField rounds
     * MNOZSTVO_TOVARU with it, and the amount column renderer is built with it.
     */
    private int mnozstvoDesatinneMiesta = 3;
    protected JLabel lblTraining = new JLabel(" * * *  " + Localization.getString("main_frame.label.training") + "  * * * ");
    protected JLabel lblParagonMode = new JLabel("");
    protected JLabel communicatorOn;
    protected JLabel communicatorWait;
    protected JLabel communicatorOff;
    protected JLabel priceListOn;
    protected JLabel priceListOff;
    protected JPanel centralPanel = new JPanel();
    protected JPanel keybordLayerSwitchPanel = new JPanel();
    // informacia o uzivatelovi a aktualny cas v prave hore
    protected JPanel userPanel = new JPanel(null);
    protected JLabel user = new JLabel();
    protected JPanel datumPanel = new JPanel(null);
    protected JLabel datum = new JLabel("", JLabel.RIGHT);
    // velka cena aktualnej uctenky
    protected JPanel cenaSpoluPanel = new JPanel(null);
    protected JLabel cenaSpolu = new JLabel("0.00", JLabel.RIGHT);
    protected JLabel cenaSpoluMena = new JLabel("0.00", JLabel.RIGHT);
    protected JLabel mena = new JLabel("EUR", JLabel.LEFT);
    protected JLabel storno = new JLabel(Localization.getString("main_frame.label.commodity_annulment"));
    protected JLabel returnCommodity = new JLabel(Localization.getString("main_frame.label.return_commodity"));
    protected JLabel obal = new JLabel(Localization.getString("main_frame.label.returnable_container"));
    // aktualne vybraty stol pod cenou spolu - vpravo
    protected JPanel rightSidePanel = new JPanel(new BorderLayout());
    protected JPanel rightSideCenterPanel = new JPanel(null);
    protected JLabel paragonTable = new JLabel("");
    protected JLabel paragonCustomer = new JLabel("", JLabel.RIGHT);
    protected JLabel priceLevel = new JLabel(" " + Localization.getString("main_frame.label.price_level") + "   ");
    protected JLabel packageLevel = new JLabel(" " + Localization.getString("main_frame.label.pack_level") + "   ");
    protected JPanel userInputPanel = new JPanel(null);
    protected JLabel userInputAction = new JLabel("", SwingConstants.LEFT);
    protected JLabel userInput = new JLabel("", SwingConstants.LEFT);
    // chybove hlasenie
    protected JPanel errorPanel = new JPanel(null);
    protected JLabel lblError = new JLabel("", SwingConstants.CENTER);
    protected JPanel tovarPanel = new JPanel(null);
    protected JLabel nazovTovaru = new JLabel("", SwingConstants.LEFT);
    protected JLabel mnozstvoTovaru = new JLabel("", SwingConstants.LEFT);
    protected JLabel spoluTovar = new JLabel("", SwingConstants.RIGHT);
    /**
     * Label of the inner panel shown now, if any. setInputPanelText writes to it only while it is
     * set.
     */
    protected JLabel inputPanel;
    /**
     * Bill last handed to billHeaderChanged. The payment model, createItem, billItemsChanged and
     * page-down navigation all read it.
     */
    protected WorkingBill bill;
    /**
     * Parts of the commodity lines kept between setField calls. The name label combines code and
     * name, and the amount label combines amount, unit and unit price, so each setter needs the
     * other parts it last received.
     */
    private String commodityCode = "";
    private String commodityUnit = "";
    private String commodityUnitPrice = "";
    private String commodityName = "";
    private String commodityAmount = "";
    private String commodityPriceTogether = "";

    /**
     * Starts the clock before initComponent, so the date label fills from the first second.
     * initComponent dereferences the tables created by initUctenkaPanel, so that method must
     * already have run.
     */
    public MainFrame(CashController mainController, Keyboard keyboard) {
        super(mainController, keyboard, Localization.getString("main_frame.label"));
        timer = new Thread() {

            // Loops until interrupted. Each pass formats the current time in the Europe/Bratislava
            // zone as dd.MM.yyyy and HH:mm:ss, shows both parts in the date label, hands them to
            // the controller, then sleeps one second.
            public void run() {
                while (true) {
                    SimpleDateFormat sdf1 = new SimpleDateFormat("dd.MM.yyyy");
                    SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
                    TimeZone tz = TimeZone.getTimeZone("Europe/Bratislava");
                    sdf1.setTimeZone(tz);
                    sdf2.setTimeZone(tz);
                    Date d = new Date(System.currentTimeMillis());
                    String d1 = sdf1.format(d);
                    String d2 = sdf2.format(d);
                    datum.setText(d1 + " " + d2);

                    // Any failure of the controller's time display is swallowed so that the clock
                    // keeps ticking.
                    try {
                        cashController.showTimeToDisplay(d1, d2);
                    } catch (Exception e) {
                    }

                    // An interrupt during the sleep, such as the one dispose sends, is the only
                    // way out of the loop.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        break;
                    }
                }
            }
        };
        timer.start();
        initComponent();
    }

    protected void initComponent() {
        // nastavenie focusu
        setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, new HashSet());
        setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, new HashSet());

        setUndecorated(true);
        // nastavenie klavesnice
        keyboard.addKeyboardListener(this);
        keyboard.install(getRootPane());
        getRootPane().addKeyListener(keyboard.getKeyListener());
        setExtendedState(JFrame.MAXIMIZED_BOTH);
        WindowUtils.setMaximumSize(this);
        addComponentListener(this);
        // rozlozenie okna
        setLayout(new BorderLayout());
        // On a touch screen, the on-screen keyboard component is added at the border position the
        // keyboard object reports.
        if (ERPSingleton.getConfig().getShopperSetup().isTouchScreen()) {
            JComponent p = keyboard.getKeyboard();
            add(p, keyboard.getPosition());
        }
        add(centralPanel, BorderLayout.CENTER);
        centralPanel.setLayout(new BorderLayout());
        centralPanel.add(rightSidePanel, BorderLayout.EAST);
        rightSidePanel.add(rightSideCenterPanel, BorderLayout.CENTER);
        rightSidePanel.add(keybordLayerSwitchPanel, BorderLayout.NORTH);
        keybordLayerSwitchPanel.add(keyboard.getLayerSwitchKeyboard());
        userPanel.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
        rightSideCenterPanel.add(userPanel);
        userPanel.add(user);
        // Each icon is loaded from the classpath first. If that throws, the icon is loaded from a
        // path relative to the working directory. The three communicator icons are placed on the
        // same spot, and setField(CONNECT_DB) decides which of them show.
        try {
            URL url = getClass().getResource("/img/CommunicatorOn.gif");
            communicatorOn = new JLabel(new ImageIcon(url));
        } catch (Exception e) {
            e.printStackTrace();
            communicatorOn = new JLabel(new ImageIcon("img/CommunicatorOn.gif"));
        }
        try {
            URL url = getClass().getResource("/img/CommunicatorWait.gif");
            communicatorWait = new JLabel(new ImageIcon(url));
        } catch (Exception e) {
            e.printStackTrace();
            communicatorWait = new JLabel(new ImageIcon("img/CommunicatorWait.gif"));
        }

        try {
            URL url = getClass().getResource("/img/CommunicatorOff.gif");
            communicatorOff = new JLabel(new ImageIcon(url));
        } catch (Exception e) {
            e.printStackTrace();
            communicatorOff = new JLabel(new ImageIcon("img/CommunicatorOff.gif"));
        }

        communicatorOn.setToolTipText(Localization.getString("main_frame.label.communicator_on"));
        communicatorWait.setToolTipText(Localization.getString("main_frame.label.communicator_wait"));
        communicatorOff.setToolTipText(Localization.getString("main_frame.label.communicator_off"));
        datumPanel.add(communicatorOn);
        datumPanel.add(communicatorWait);
        datumPanel.add(communicatorOff);
        // The price list icons share one spot next to the communicator icons, and
        // setField(PRICE_LIST_EXIST) makes one of them visible.
        try {
            URL url = getClass().getResource("/img/CommodityOn.gif");
            priceListOn = new JLabel(new ImageIcon(url));
        } catch (Exception e) {
            e.printStackTrace();
            priceListOn = new JLabel(new ImageIcon("img/CommodityOn.gif"));
        }
        try {
            URL url = getClass().getResource("/img/CommodityOff.gif");
            priceListOff = new JLabel(new ImageIcon(url));
        } catch (Exception e) {
            e.printStackTrace();
            priceListOff = new JLabel(new ImageIcon("img/CommodityOff.gif"));
        }
        priceListOn.setToolTipText(Localization.getString("main_frame.label.price_list_on"));
        priceListOff.setToolTipText(Localization.getString("main_frame.label.price_list_off"));
        datumPanel.add(priceListOn);
        datumPanel.add(priceListOff);
        datumPanel.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
        rightSideCenterPanel.add(datumPanel);
        datumPanel.add(datum);
        cenaSpoluPanel.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
        rightSideCenterPanel.add(cenaSpoluPanel);
        cenaSpoluPanel.add(cenaSpolu);
        cenaSpoluPanel.add(cenaSpoluMena);
        cenaSpoluPanel.add(mena);
        cenaSpoluPanel.add(storno);
        cenaSpoluPanel.add(returnCommodity);
        cenaSpoluPanel.add(obal);
        cenaSpoluPanel.add(priceLevel);
        cenaSpoluPanel.add(packageLevel);
        cenaSpoluPanel.add(paragonCustomer);
        // The training label starts hidden and appears through setField(TRAINING_MODE). The
        // paragon mode label is always visible, so its text alone decides whether anything shows.
        lblTraining.setForeground(Color.RED);
        lblTraining.setVisible(false);
        cenaSpoluPanel.add(lblTraining);
        lblParagonMode.setForeground(Color.RED);
        lblParagonMode.setVisible(true);
        cenaSpoluPanel.add(lblParagonMode);
        cenaSpoluPanel.add(paragonTable);
        paragonTable.setHorizontalAlignment(SwingConstants.LEFT);
        userInputPanel.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
        userInputPanel.setBackground(COMMODITY_SELL_COLOR);
        rightSideCenterPanel.add(userInputPanel);
        userInputPanel.add(userInputAction);
        userInputPanel.add(userInput);
        errorPanel.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
        rightSideCenterPanel.add(errorPanel);
        errorPanel.add(lblError);
        tovarPanel.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
        rightSideCenterPanel.add(tovarPanel);
        tovarPanel.add(nazovTovaru);
        tovarPanel.add(mnozstvoTovaru);
        tovarPanel.add(spoluTovar);
        // A positive configured paragon font size is applied to the commodity and user input
        // labels. Zero or less keeps their default fonts.
        if (ERPSingleton.getConfig().getParagonFontSize() > 0) {
            // size of all fonts
            nazovTovaru.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
            mnozstvoTovaru.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
            spoluTovar.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
            userInputAction.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
            userInput.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
        }
        // uctenkovy panel ktory zabera cely zostatok
        centralPanel.add(uctenkaPanel, BorderLayout.CENTER);
        // Every table gets the same size, derived from the bill table's font so that all tables
        // share its family and style.
        if (ERPSingleton.getConfig().getParagonFontSize() > 0) {
            // size of all fonts
            paymentsTable.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
            messagesTable.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
            searchTable.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
            customTable.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
            moneyToDrawerTable.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
            uctenka.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
        }
        visibleRows = uctenka.getVisibleRowCount();
        uctenka.setFixedColumns(FIXED_COLUMNS);
        uctenka.getTableHeader().addMouseListener(new ColumnFitAdapter());
        // All tables hand width changes to their last column. The width arrays that init and
        // setParagonColumns pass give that column 0.
        paymentsTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        messagesTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        searchTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        customTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        moneyToDrawerTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        uctenka.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        // Read-only view over moneysToDrawer. Its rows come straight from that list, so new
        // content needs setMoneysToDrawer and then setModel(MODEL_MONEYS_TO_DRAWER), which fires
        // the data change.
        moneyToDrawerModel = new DefaultTableModel() {

            public String getColumnName(int column) {
                return MainFrame.MONEY_TO_DRAWER_COLUMN_NAMES[column].toString();
            }

            public int getColumnCount() {
                return MainFrame.MONEY_TO_DRAWER_COLUMN_NAMES.length;
            }

            public int getRowCount() {
                if (moneysToDrawer == null) {
                    return 0;
                }
                return moneysToDrawer.size();
            }

            public Object getValueAt(int row, int column) {
                Payment p;
                p = moneysToDrawer.get(row);
                switch (column) {
                    case 0: {
                        // Builds the payment label: the type name, then the currency code in
                        // brackets. For a foreign currency the exchange rate follows, written as
                        // 1/rate with four decimals when the payment is inverted, otherwise as the
                        // plain rate with three. Any non-empty description ends the label in
                        // parentheses, for example Name [CODE] 1/rate (description).
                        StringBuilder paymentName = new StringBuilder();
                        paymentName.append(p.getPaymentType().getName());
                        paymentName.append(" [");
                        paymentName.append(p.getPaymentType().getCurrency().getCurrencyCode());
                        paymentName.append("] ");
                        if (!Currency.isHomeCurrency(p.getPaymentType().getCurrency())) {
                            if (p.isInvert()) {
                                paymentName.append("1/" + p.getExchangeRate().toString(4));
                            } else {
                                paymentName.append(p.getExchangeRate().toString(3));
                            }
                        }
                        if (p != null && p.getDescription() != null && !p.getDescription().equals("")) {
                            paymentName.append(" (");
                            paymentName.append(p.getDescription());
                            paymentName.append(")");
                        }
                        return paymentName.toString();
                    }
                    case 1: {
                        // Amount column, formatted with two decimals.
                        return p.getAmount().toString(2);
                    }
                    default:
                        return "";
                }

            }

            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        moneyToDrawerTable.setModel(moneyToDrawerModel);
        // Reads the message list from ERPSingleton on every call, so the rows follow that list
        // directly. A null list means no rows.
        uctenkaMessagesModel = new DefaultTableModel() {

            public String getColumnName(int column) {
                return MainFrame.MESSAGES_COLUMN_NAMES[column].toString();
            }

            public int getColumnCount() {
                return MainFrame.MESSAGES_COLUMN_NAMES.length;
            }

            public int getRowCount() {
                if (ERPSingleton.getTextMessagesByNumber() == null) {
                    return 0;
                }
                return ERPSingleton.getTextMessagesByNumber().size();
            }

            public Object getValueAt(int row, int column) {
                TextMessage message = ERPSingleton.getTextMessagesByNumber().get(row);
                switch (column) {
                    case 0: {
                        return message.getMessageNumber();
                    }
                    case 1: {
                        return message.getMessage();
                    }
                    default:
                        return "";
                }

            }

            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        messagesTable.setModel(uctenkaMessagesModel);
        commoditySearchModel = new DefaultTableModel() {

            public String getColumnName(int column) {
                return MainFrame.SEARCH_COLUMN_NAMES[column].toString();
            }

            public int getColumnCount() {
                return MainFrame.SEARCH_COLUMN_NAMES.length;
            }

            // Returns the smaller of the visible row count and the number of results from
            // firstSearchIndex on. Example: 25 results, 10 visible rows and firstSearchIndex 20
            // give 5 rows.
            public int getRowCount() {
                int r = searchTable.getVisibleRowCount();
                int s = searchItems.size();
                if (s - firstSearchIndex > r) {
                    return r;
                } else {
                    return s - firstSearchIndex;
                }
            }

            public Object getValueAt(int row, int column) {
                // Turns the view row into an index into searchItems.
                row = firstSearchIndex + row;
                CommoditySearchItem item = searchItems.get(row);
                switch (column) {
                    case 0: {
                        return item.getCommodityCode();
                    }
                    case 1: {
                        return item.getCommodityName();
                    }
                    case 2: {
                        return item.getUnitPriceWithVat();
                    }
                    case 3: {
                        return item.getAmount();
                    }
                    default:
                        return null;
                }
            }

            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        searchTable.setModel(commoditySearchModel);

        // The custom table's model object is created once and later only swaps the Model it wraps.
        customTableModel = new CustomTableModel();
        customTable.setModel(customTableModel);
        // Rows are the payments of the current bill, and there are none while bill is null.
        uctenkaPaymentsModel = new DefaultTableModel() {

            public String getColumnName(int column) {
                return MainFrame.PAYMENTS_COLUMN_NAMES[column].toString();
            }

            public int getColumnCount() {
                return MainFrame.PAYMENTS_COLUMN_NAMES.length;
            }

            public int getRowCount() {
                if (bill == null) {
                    return 0;
                }
                return bill.getPaymentCount();
            }

            public Object getValueAt(int row, int column) {
                Payment p = bill.getPaymentAt(row);
                switch (column) {
                    case 0: {
                        StringBuilder paymentName = new StringBuilder();
                        paymentName.append(p.getPaymentType().getName());
                        paymentName.append(" [");
                        paymentName.append(p.getPaymentType().getCurrency().getCurrencyCode());
                        paymentName.append("] ");
                        // The format matches the money-to-drawer table. A null or empty
                        // description adds nothing.
                        if (!Currency.isHomeCurrency(p.getPaymentType().getCurrency())) {
                            if (p.isInvert()) {
                                paymentName.append("1/" + p.getExchangeRate().toString(4));
                            } else {
                                paymentName.append(p.getExchangeRate().toString(3));
                            }
                        }
                        if (p.getDescription() != null && !p.getDescription().equals("")) {
                            paymentName.append(" (");
                            paymentName.append(p.getDescription());
                            paymentName.append(")");
                        }
                        return paymentName.toString();
                    }
                    case 1: {
                        return p.getAmount().toString(2);
                    }
                    default:
                        return "";
                }

            }

            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        paymentsTable.setModel(uctenkaPaymentsModel);
        // Windowed view over billItems. The table never holds more rows than fit, and scrolling is
        // done by moving firstUctenkaIndex and firing events.
        uctenkaItemsModel = new DefaultTableModel() {

            public String getColumnName(int column) {
                return MainFrame.COLUMN_NAMES[column].toString();
            }

            public int getColumnCount() {
                return MainFrame.COLUMN_NAMES.length;
            }

            // Example: 25 items, 10 visible rows and firstUctenkaIndex 15 give 10 rows. With
            // firstUctenkaIndex 20 they give 5 rows.
            public int getRowCount() {
                int r = uctenka.getVisibleRowCount();
                int s = billItems.size();
                if (s - firstUctenkaIndex > r) {
                    return r;
                } else {
                    return s - firstUctenkaIndex;
                }
            }

            // Each cell is the prepared MultiLineCellRendererValues for that item and column,
            // drawn by the MultiLineCellRenderers set below.
            public Object getValueAt(int row, int column) {
                row = firstUctenkaIndex + row;
                return billItems.get(row)[column];
            }

            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        uctenka.setModel(uctenkaItemsModel);
        // With the PLU column shown, the first three columns get plain multi-line renderers and
        // the fourth gets a renderer built with 2. Otherwise the third column gets that renderer.
        // At this point view indexes still equal model indexes, because nothing is hidden yet.
        if (ERPSingleton.getConfig().getShopperSetup().isShowPluAtParagonOnScreen()) {
            uctenka.getColumnModel().getColumn(0).setCellRenderer(new MultiLineCellRenderer());
            uctenka.getColumnModel().getColumn(1).setCellRenderer(new MultiLineCellRenderer());
            uctenka.getColumnModel().getColumn(2).setCellRenderer(new MultiLineCellRenderer());
            uctenka.getColumnModel().getColumn(3).setCellRenderer(new MultiLineCellRenderer(2, null));
        } else {
            uctenka.getColumnModel().getColumn(0).setCellRenderer(new MultiLineCellRenderer());
            uctenka.getColumnModel().getColumn(1).setCellRenderer(new MultiLineCellRenderer());
            uctenka.getColumnModel().getColumn(2).setCellRenderer(new MultiLineCellRenderer(2, null));
        }

        // Hides the PLU column unless the setup asks to show it. This runs after the renderers are
        // assigned.
        hideParagonColumns();

        // Saves the bill table's column layout to setup properties whenever a column is hidden,
        // shown or resized, so that it can be read back later.
        uctenka.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

            public void columnAdded(TableColumnModelEvent e) {
                JTableHeader header = uctenka.getTableHeader();
                TableModel tableModel = header.getTable().getModel();
                TableColumnModel columnModel = header.getTable().getColumnModel();
                // Collects the model indexes of columns that are not visible as a comma list, for
                // example 0 when only the PLU column is hidden, or 0,2 for two hidden columns.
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

            // Same as columnAdded: rewrites the whole hidden-column list.
            public void columnRemoved(TableColumnModelEvent e) {
                JTableHeader header = uctenka.getTableHeader();
                TableModel tableModel = header.getTable().getModel();
                TableColumnModel columnModel = header.getTable().getColumnModel();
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

            public void columnMoved(TableColumnModelEvent e) {
            }

            public void columnMarginChanged(ChangeEvent e) {
                JTableHeader header = uctenka.getTableHeader();
                TableModel tableModel = header.getTable().getModel();
                TableColumnModel columnModel = header.getTable().getColumnModel();
                // Writes one slot per model column and leaves the slot of a hidden column empty.
                // Visible columns are read at i - min in the column model, where min counts the
                // hidden columns met so far. Example: four columns, column 0 hidden, widths 300,
                // 80 and 120 give ,300,80,120.
                StringBuilder colSizes = new StringBuilder();
                int min = 0;
                for (int i = 0; i < tableModel.getColumnCount(); i++) {
                    if (i != 0) {
                        colSizes.append(",");
                    }
                    if (uctenka.isVisibleColumn(columnModel, i)) {
                        colSizes.append("" + columnModel.getColumn(i - min).getWidth());
                    } else {
                        min++;
                    }
                }
                ERPSingleton.getSetup().setProperty("main_frame.shopper.paragon_item.column_size", colSizes.toString());
            }

            public void columnSelectionChanged(ListSelectionEvent e) {
            }
        });

        // Each selection listener forwards the chosen row, with a fixed command number per table,
        // to the controller, or to the custom Model for the custom table. Adjusting events and
        // cleared selections are skipped, so each completed choice is sent once.
        messagesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                if (messagesTable.getSelectedRow() == -1 || e.getValueIsAdjusting()) {
                    return;
                }
                cashController.userCommand(56, messagesTable.getSelectedRow(), null);
            }
        });
        searchTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                if (searchTable.getSelectedRow() == -1 || e.getValueIsAdjusting()) {
                    return;
                }
                cashController.userCommand(56, searchTable.getSelectedRow(), null);
            }
        });
        customTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                if (customTable.getSelectedRow() == -1 || e.getValueIsAdjusting()) {
                    return;
                }
                customModel.setState(56, customTable.getSelectedRow(), null);
            }
        });
        moneyToDrawerTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                if (moneyToDrawerTable.getSelectedRow() == -1 || e.getValueIsAdjusting()) {
                    return;
                }
                cashController.userCommand(57, moneyToDrawerTable.getSelectedRow(), null);
            }
        });
        paymentsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                if (paymentsTable.getSelectedRow() == -1 || e.getValueIsAdjusting()) {

                    return;
                }
                cashController.userCommand(55, paymentsTable.getSelectedRow(), null);
            }
        });
        // The view row is shifted by firstUctenkaIndex so that the controller receives the bill
        // item index, not the window position.
        uctenka.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                if (uctenka.getSelectedRow() == -1 || e.getValueIsAdjusting()) {
                    return;
                }
                cashController.userCommand(54, firstUctenkaIndex + uctenka.getSelectedRow(), null);
            }
        });
        // Starts with sell-mode colours and with the bill table disabled until
        // setFrameEnabled(true) is called.
        setActionType(WorkingBillItem.BILL_ITEM_COMMODITY_SELL);
        setFrameEnabled(false);
    }

    /**
     * Lays out the right-hand column by hand, because its panels use null layouts. Everything is
     * derived from the current width of rightSideCenterPanel and stacked from top to bottom: user
     * and clock, total price, commodity, user input, and the error panel over the last two. init
     * then gives every table the bill panel's bounds and one shared row height. It runs on every
     * resize and show.
     */
    protected void init() {
        //rozmery
        Dimension s = centralPanel.getSize();
        int rightPartWidth = rightSideCenterPanel.getWidth();
        // The user panel takes two thirds of the width, and the clock panel takes the rest minus
        // 7. Example: width 300 gives 200 and 93.
        int userWidth = (rightPartWidth / 3) * 2;
        userPanel.setLocation(2, 5);
        userPanel.setSize(new Dimension(userWidth, 20));
        user.setLocation(5, 5);
        user.setSize(new Dimension(rightPartWidth - 40, 10));
        datumPanel.setLocation(2 + userWidth, 5);
        int datumWidth = rightPartWidth - 7 - userWidth;
        datumPanel.setSize(new Dimension(datumWidth, 20));
        datum.setLocation(5, 5);
        datum.setSize(new Dimension(datumWidth - 10, 10));
        // Communicator icons overlap at the left edge of the clock panel, and the price list icons
        // sit 20 pixels to their right.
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
        // The total price font is 140 points unless the config gives a positive size. The panel is
        // the font height plus 20, at least 80 pixels, and the amount label fills it less 45.
        Font font = cenaSpolu.getFont().deriveFont((float) 140);
        if (ERPSingleton.getConfig().getTotalPriceFontSize() > 0) {
            font = cenaSpolu.getFont().deriveFont(ERPSingleton.getConfig().getTotalPriceFontSize());
        }
        int cenaSpoluWidth = rightPartWidth - 7;
        cenaSpoluPanel.setLocation(2, 25);
        FontMetrics fm = getFontMetrics(font);
        int height = fm.getHeight() + 20;
        if (height < 80) {
            height = 80;
        }
        cenaSpoluPanel.setSize(new Dimension(cenaSpoluWidth, height));
        cenaSpolu.setLocation(5, 20);
        cenaSpolu.setSize(new Dimension(cenaSpoluWidth - 10, height - 45));
        cenaSpolu.setFont(font);
        Font font1 = cenaSpoluMena.getFont();
        if (ERPSingleton.getConfig().getDualPriceFontSize() > 0) {
            font1 = cenaSpoluMena.getFont().deriveFont(ERPSingleton.getConfig().getDualPriceFontSize());
        }
        cenaSpoluMena.setFont(font1);
        // Secondary currency labels sit at the bottom right of the total panel. Every init hides
        // them again, so after a resize they stay hidden until setField(DRUHOTNA_MENA) is sent
        // again.
        cenaSpoluMena.setLocation(cenaSpoluWidth - 10 - 150, height - 25);
        cenaSpoluMena.setSize(100, 20);
        cenaSpoluMena.setVisible(false);
        mena.setLocation(cenaSpoluWidth - 10 - 50 + 5, height - 25);
        mena.setSize(45, 20);
        mena.setVisible(false);
        paragonTable.setFont(paragonTable.getFont().deriveFont((float) 15));
        paragonCustomer.setFont(paragonTable.getFont().deriveFont((float) 15));
        // h is the panel height minus 55, the room left for the table label under its 25-pixel top
        // offset. The training and paragon mode labels share the row just below it. Example:
        // height 80 gives h = 25 and puts those labels at y = 50.
        int h = height - 20 - 10 - 25;
        lblTraining.setFont(paragonTable.getFont().deriveFont((float) 15));
        lblTraining.setLocation(10, 25 + h);
        lblTraining.setSize(200, 20);
        lblParagonMode.setFont(paragonTable.getFont().deriveFont((float) 15));
        lblParagonMode.setLocation(10, 25 + h);
        lblParagonMode.setSize(200, 20);
        // Mode indicators run across the top of the total panel, each 30 pixels wide and grey.
        // setActionType turns the active one of the first three black. The customer label takes
        // the rest of the row from x = 155.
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
        // The commodity panel goes directly under the total panel and the user input panel under
        // it, each 60 pixels high. In the amount row, the amount label gets 60 % of the width and
        // the commodity total the rest.
        tovarPanel.setSize(new Dimension(rightPartWidth - 7, 60));
        tovarPanel.setLocation(2, 25 + cenaSpoluPanel.getHeight());
        nazovTovaru.setLocation(5, 5);
        nazovTovaru.setSize(cenaSpoluWidth - 10, 25);
        int mnWidth = (int) ((cenaSpoluWidth - 10) * 0.6);
        mnozstvoTovaru.setLocation(5, 30);
        mnozstvoTovaru.setSize(mnWidth, 25);
        spoluTovar.setLocation(5 + mnWidth, 30);
        spoluTovar.setSize(cenaSpoluWidth - 10 - mnWidth, 25);
        userInputPanel.setSize(new Dimension(rightPartWidth - 7, 60));
        userInputPanel.setLocation(2, 25 + cenaSpoluPanel.getHeight() + tovarPanel.getHeight());
        userInputAction.setLocation(5, 5);
        userInputAction.setSize(cenaSpoluWidth - 10, 25);
        userInput.setLocation(5, 30);
        userInput.setSize(cenaSpoluWidth - 10, 25);
        // The error panel covers exactly the commodity and user input panels, which
        // setErrorMessageVisible hides while it is up. Each init hides it again.
        errorPanel.setSize(tovarPanel.getWidth(), tovarPanel.getHeight() + userInputPanel.getHeight());
        errorPanel.setLocation(tovarPanel.getLocation());
        lblError.setLocation(5, 5);
        lblError.setSize(errorPanel.getWidth() - 10, errorPanel.getHeight() - 10);
        errorPanel.setBackground(Color.RED);
        lblError.setForeground(Color.YELLOW);
        lblError.setFont(lblError.getFont().deriveFont((float) 20));
        errorPanel.setVisible(false);
        // Every table's scroll pane gets the same bounds inside the bill panel, and setModel
        // decides which one is visible.
        uctenkaScroll.setLocation(5, 5);
        uctenkaScroll.setSize(new Dimension(uctenkaPanel.getWidth() - 10, uctenkaPanel.getHeight() - 10));
        paymentsTableScroll.setLocation(5, 5);
        paymentsTableScroll.setSize(new Dimension(uctenkaPanel.getWidth() - 10, uctenkaPanel.getHeight() - 10));
        messagesTableScroll.setLocation(5, 5);
        messagesTableScroll.setSize(new Dimension(uctenkaPanel.getWidth() - 10, uctenkaPanel.getHeight() - 10));
        searchTableScroll.setLocation(5, 5);
        searchTableScroll.setSize(new Dimension(uctenkaPanel.getWidth() - 10, uctenkaPanel.getHeight() - 10));
        customModelScroll.setLocation(5, 5);
        customModelScroll.setSize(new Dimension(uctenkaPanel.getWidth() - 10, uctenkaPanel.getHeight() - 10));
        moneyToDrawerTableScroll.setLocation(5, 5);
        moneyToDrawerTableScroll.setSize(new Dimension(uctenkaPanel.getWidth() - 10, uctenkaPanel.getHeight() - 10));

        // Row height starts at 1.2 times the font height and is then stretched so that a whole
        // number of rows exactly fills the scroll pane. Example: 500 pixels with 24-pixel rows
        // give 20 rows of 25 pixels. The pane must be at least one base row tall, because the
        // inner quotient is the divisor.
        int rowHeight = (int) (1.2 * Toolkit.getDefaultToolkit().getFontMetrics(uctenka.getFont()).getHeight());
        rowHeight = uctenkaScroll.getHeight() / (uctenkaScroll.getHeight() / rowHeight);
        // Headers are given the same height as rows.
        paymentsTable.getTableHeader().setPreferredSize(new Dimension(uctenka.getWidth(), rowHeight));
        paymentsTable.setRowHeight(rowHeight);
        messagesTable.getTableHeader().setPreferredSize(new Dimension(uctenka.getWidth(), rowHeight));
        messagesTable.setRowHeight(rowHeight);
        searchTable.getTableHeader().setPreferredSize(new Dimension(uctenka.getWidth(), rowHeight));
        searchTable.setRowHeight(rowHeight);
        customTable.getTableHeader().setPreferredSize(new Dimension(uctenka.getWidth(), rowHeight));
        customTable.setRowHeight(rowHeight);
        moneyToDrawerTable.getTableHeader().setPreferredSize(new Dimension(uctenka.getWidth(), rowHeight));
        moneyToDrawerTable.setRowHeight(rowHeight);
        uctenka.getTableHeader().setPreferredSize(new Dimension(uctenka.getWidth(), rowHeight));
        uctenka.setRowHeight(rowHeight);
        // Column widths are proportional to the scroll pane width and are recomputed on each
        // layout.
        int uctenkaWidth = uctenkaScroll.getWidth();
        setParagonColumns(uctenkaWidth);

        // The payment and money tables give 85 % of the width to the name column, and the message
        // table gives 10 % to the number column. The last column of each takes what is left.
        int col1 = (int) (uctenkaWidth * 0.85);
        paymentsTable.setPreferredColumnSize(new int[]{col1, 0});
        col1 = (int) (uctenkaWidth * 0.1);
        messagesTable.setPreferredColumnSize(new int[]{col1, 0});
        col1 = (int) (uctenkaWidth * 0.2);
        int col2 = (int) (uctenkaWidth * 0.4);
        int col3 = (int) (uctenkaWidth * 0.2);
        // Search columns default to 20, 40 and 20 % plus the rest. Saved widths and hidden columns
        // from setup then replace the defaults, and a failing read keeps them.
        searchTable.setFixedColumns(new int[]{});
        searchTable.setPreferredColumnSize(new int[]{col1, col2, col3, 0});
        try {
            int[] colSizes = ERPSingleton.getSetup().getIntArrayProperty("main_frame.shopper.search_item.column_size", new int[]{col1, col2, col3, 0});
            searchTable.setPreferredColumnSize(colSizes);
        } catch (Exception e) {

        }
        try {
            int[] colHidden = ERPSingleton.getSetup().getIntArrayProperty("main_frame.shopper.search_item.column_hidden", new int[]{});
            searchTable.hideColumns(colHidden);
        } catch (Exception e) {

        }
        col1 = (int) (uctenkaWidth * 0.85);
        moneyToDrawerTable.setPreferredColumnSize(new int[]{col1, 0});
    }

    /**
     * Sets bill table widths as fractions of uctenkaWidth. With PLU shown they are 20 %, 36 %,
     * 16.5 % and 0 for the price. Without PLU, the name column takes 56 %, which is its own share
     * plus the PLU share. Example: 1000 pixels give 200, 360, 165, or 560, 165.
     */
    protected void setParagonColumns(int uctenkaWidth) {
        if (ERPSingleton.getConfig().getShopperSetup().isShowPluAtParagonOnScreen()) {
            int col1 = (int) (uctenkaWidth * 0.20);
            int col2 = (int) (uctenkaWidth * 0.36);
            int col3 = (int) (uctenkaWidth * 0.165);
            uctenka.setPreferredColumnSize(new int[]{col1, col2, col3, 0});
        } else {
            int col2 = (int) (uctenkaWidth * 0.56);
            int col3 = (int) (uctenkaWidth * 0.165);
            uctenka.setPreferredColumnSize(new int[]{col2, col3, 0});
        }
    }

    /**
     * An empty array hides nothing. new int[1] holds a single 0, so it hides column 0, the PLU
     * column.
     */
    protected void hideParagonColumns() {
        int[] colHidden = null;
        if (ERPSingleton.getConfig().getShopperSetup().isShowPluAtParagonOnScreen()) {
            colHidden = new int[0];
        } else {
            colHidden = new int[1];
        }
        uctenka.hideColumns(colHidden);
    }

    /**
     *
     * @param fieldID int
     * @return String
     */
    public String getField(int fieldID) {
        // Only the bill total and the user input can be read back. Every other id, known or not,
        // yields an empty string.
        switch (fieldID) {
            case KOD_TOVARU:
                return "";
            case MNOZSTVO_TOVARU:
                return "";
            case JC_TOVARU:
                return "";
            case FIRMA:
                return "";
            case NAZOV_TOVARU:
                return "";
            case MJ_TOVARU:
                return "";
            case CENA_SPOLU_TOVARU:
                return "";
            case CENA_SPOLU_UCTENKA:
                return cenaSpolu.getText();
            case MAIN_DKP:
                return "";
            case DEPOSIT:
                return "";
            case USER_INPUT:
                return userInput.getText();
            default:
                return "";
        }
    }

    /**
     *
     * @param fieldID int
     * @param value Object
     */
    public void setField(int fieldID, Object value) {
        // Same as the three-argument form without the extra parameter.
        setField(fieldID, value, null);
    }

    /**
     * Updates one display element. value must have the type each case casts to: a Number for
     * amounts and prices, an Integer for CONNECT_DB, a Boolean for PRICE_LIST_EXIST and
     * TRAINING_MODE. param is read only for ODBERATEL, and unknown ids are ignored.
     */
    public void setField(int fieldID, Object value, Object param) {
        switch (fieldID) {
            case KOD_TOVARU:
                // commodity code
                commodityCode = value.toString();
                // The name label is rebuilt as code - name from both cached parts, and cleared
                // only when both are blank. Example: code 123 and an empty name give 123 - .
                if (!(commodityCode + commodityName).trim().equals("")) {
                    nazovTovaru.setText(commodityCode + " - " + commodityName);
                } else {
                    nazovTovaru.setText("");
                }
                break;
            case MNOZSTVO_TOVARU:
                // set nr of items
                commodityAmount = ((sk.tallemex.math.Number) value).round(mnozstvoDesatinneMiesta) + "";
                // The amount line uses the unit and unit price cached by earlier MJ_TOVARU and
                // JC_TOVARU calls, so those must come first for a complete line such as amount kg
                // x price.
                mnozstvoTovaru.setText(commodityAmount + " " + commodityUnit + " x " + commodityUnitPrice);
                break;
            // The unit price is only cached, rounded to the configured precision. It appears with
            // the next MNOZSTVO_TOVARU.
            case JC_TOVARU:
                // unit price
                commodityUnitPrice = ((sk.tallemex.math.Number) value).round(ERPSingleton.getConfig().getUnitPricePrecision()) + "";
                break;
            case FIRMA:
                break;
            case ODBERATEL:
                // customer of the paragon
                if (value.toString().equals("")) {
                    paragonCustomer.setText("");
                } else {
                    paragonCustomer.setText(value.toString());
                }
                // The colour comes from param when param is a Color, otherwise it is black.
                if (param != null && param instanceof Color) {
                    paragonCustomer.setForeground((Color) param);
                } else {
                    paragonCustomer.setForeground(Color.BLACK);
                }
                break;
            case NAZOV_TOVARU:
                // set nazov tovaru
                commodityName = value.toString();
                if (!(commodityCode + commodityName).trim().equals("")) {
                    nazovTovaru.setText(commodityCode + " - " + commodityName);
                } else {
                    nazovTovaru.setText("");
                }

                break;
            case MJ_TOVARU:
                // set commodity unit
                commodityUnit = value.toString();
                // A unit change redraws the amount line without the unit price, which comes back
                // with the next MNOZSTVO_TOVARU.
                mnozstvoTovaru.setText(commodityAmount + " " + commodityUnit);
                break;
            case CENA_SPOLU_TOVARU:
                // set celkova cena spolu s DPH
                commodityPriceTogether = ((sk.tallemex.math.Number) value).round(2) + "";
                spoluTovar.setText(commodityPriceTogether);
                break;
            case CENA_SPOLU_UCTENKA: {
                // paragon total price
                String currency = "";
                // A POS running in euros appends the euro sign to the rounded total.
                if (ERPSingleton.getPos().isEuro()) {
                    currency = "\u20AC";
                }
                cenaSpolu.setText(((sk.tallemex.math.Number) value).round(2) + currency);
                break;
            }
            case CENA_SPOLU_UCTENKA_V_MENE:
                cenaSpoluMena.setText(((sk.tallemex.math.Number) value).round(2) + "");
                break;
            // A null currency hides both secondary currency labels. Any other value shows them and
            // uses its text as the currency name.
            case DRUHOTNA_MENA:
                if (value == null) {
                    cenaSpoluMena.setVisible(false);
                    mena.setVisible(false);
                    mena.setText("");
                } else {
                    cenaSpoluMena.setVisible(true);
                    mena.setVisible(true);
                    mena.setText(value + "");
                }
                break;
            case MAIN_DKP:
                break;
            case DEPOSIT:
                break;

            // The waiting state shows the connected and waiting icons together. Any code other
            // than the three DB_ constants is shown as disconnected.
            case CONNECT_DB:
                // communicator state
                switch ((Integer) value) {
                    case DB_CONNECTED:
                        communicatorOn.setVisible(true);
                        communicatorWait.setVisible(false);
                        communicatorOff.setVisible(false);
                        break;
                    case DB_WAITING:
                        communicatorOn.setVisible(true);
                        communicatorWait.setVisible(true);
                        communicatorOff.setVisible(false);
                        break;
                    case DB_DISCONNECTED:
                        communicatorOff.setVisible(true);
                        communicatorOn.setVisible(false);
                        communicatorWait.setVisible(false);
                        break;
                    default:
                        communicatorOff.setVisible(true);
                        communicatorOn.setVisible(false);
                        communicatorWait.setVisible(false);
                }
                break;
            case PRICE_LIST_EXIST:
                // new price list
                if ((Boolean) value) {
                    priceListOn.setVisible(true);
                    priceListOff.setVisible(false);
                } else {
                    priceListOff.setVisible(true);
                    priceListOn.setVisible(false);
                }
                break;
            case PRICE_LEVEL:
                priceLevel.setText(" " + Localization.getString("main_frame.label.price_level") + " " + value + " ");
                break;
            case PACKAGE_LEVEL:
                packageLevel.setText(" " + Localization.getString("main_frame.label.pack_level") + " " + value + " ");
                break;
            case TRAINING_MODE: {
                // training mode
                boolean training = (Boolean) value;
                if (training) {
                    lblTraining.setVisible(true);
                } else {
                    lblTraining.setVisible(false);
                }
                break;
            }
            case PRINT_PARAGON_MODE:
                // paragon mode
                lblParagonMode.setText((String) value);
                break;
            case USER:
                user.setText(Localization.getString("main_frame.label.user") + ": " + value.toString());
                break;
            case USER_INPUT:
                userInput.setText((String) value + "");
                break;
            case USER_INPUT_ACTION:
                userInputAction.setText((String) value + "");
                break;
            case INFO_TEXT1:
                nazovTovaru.setText((String) value + "");
                break;
            case INFO_TEXT2:
                spoluTovar.setText((String) value + "");
                break;
            case INFO_TEXT3:
                mnozstvoTovaru.setText((String) value + "");
                break;
        }
    }

    /**
     * Resizing and showing both re-run init, because the null-layout panels do not follow size
     * changes on their own.
     */
    public void componentResized(ComponentEvent e) {
        init();
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
        init();
    }

    public void componentHidden(ComponentEvent e) {
    }

    public void setFocus(int fieldID) {
        switch (fieldID) {
        }
    }

    /**
     *
     * @param bill WorkingBill
     */
    public void billChanged(WorkingBill bill, List<Integer> selections) {
        // The header must come first: billHeaderChanged stores the bill that billItemsChanged then
        // reads.
        billHeaderChanged(bill);
        billItemsChanged(selections);
    }

    /**
     * Stores the bill, clears the user input and redraws customer, table label, deposit and total.
     * A null bill resets these to empty and zero.
     */
    public void billHeaderChanged(WorkingBill bill) {
        // vymazat z panelu userInput
        userInput.setText("");
        this.bill = bill;
        if (bill != null) {
            // The customer line appears only for a customer other than the POS default. It is
            // built as |name|price list and, for non-zero credit, a further |credit, as traced
            // below.
            if (bill.getCustomer() != null && !bill.getCustomer().equals(ERPSingleton.getPos().getCustomer())) {
                StringBuilder txt = new StringBuilder();
                txt.append("|");
                txt.append(bill.getCustomer().getName());
                txt.append("|");
                if (bill.getCustomer().getPricelistName() != null) {
                    txt.append(bill.getCustomer().getPricelistName());
                }
                if (bill.getCustomer().getUserCredit().compareTo(sk.tallemex.math.Number.ZERO) != 0) {
                    txt.append("|");
                    // Credit prints with its own scale but never fewer than two decimals, so a
                    // credit of scale 1 such as 12.5 prints as 12.50.
                    int scale = bill.getCustomer().getUserCredit().scale();
                    if (scale < 2) {
                        scale = 2;
                    }
                    LoyaltyBonus bonus = ERPSingleton.getConfig().getShopperSetup().getLoyaltyBonus();
                    txt.append(bill.getCustomer().getUserCredit().toString(scale));
                    // Unless both points and euros are 1, the credit is also shown converted as
                    // credit / points * euros. Example: credit 50 at 10 points per 1 euro appends
                    // |5.00.
                    if (bonus.getEuros() != 1.0f || bonus.getPoints() != 1.0f) {
                        txt.append("|");
                        txt.append(bill.getCustomer().getUserCredit().divide(bonus.getPoints()).multiply(bonus.getEuros()).toString(2));
                    }
                }
                // Customers flagged to finish without payment are shown in red.
                if (bill.getCustomer().isFinishParagonWithoutPayment()) {
                    setField(ODBERATEL, txt.toString(), Color.RED);
                } else {
                    setField(ODBERATEL, txt.toString(), Color.BLACK);
                }
            } else {
                setField(ODBERATEL, "");
            }
            String tableDescription = "";
            // The table description comes from the restaurant hash when
            // getPegasCommunicationServer returns null, otherwise from that server. Any failure
            // leaves the description empty.
            try {
                if (ERPSingleton.getPegasCommunicationServer() == null) {
                    tableDescription = ERPSingleton.getRestaurantHash().getTable(bill.getTable()).getTable().getTableDescription();
                } else {
                    tableDescription = ERPSingleton.getPegasCommunicationServer().getTable(bill.getTable()).getTable().getTableDescription();
                }
            } catch (Exception e) {
            }
            // Example: table 5, sub-table 2 and description Terrace give the paragon label, then :
            // 5 (2) Terrace.
            paragonTable.setText(getParagonTableName() + ": " + bill.getTable() + " (" + bill.getSubTable() + ") " + tableDescription);
            setField(DEPOSIT, bill.getDeposit());
            setField(CENA_SPOLU_UCTENKA, bill.getTotalPrice());
        } else {
            setField(ODBERATEL, "");
            paragonTable.setText(Localization.getString("main_frame.label.table") + ": ");
            setField(DEPOSIT, sk.tallemex.math.Number.ZERO);
            setField(CENA_SPOLU_UCTENKA, sk.tallemex.math.Number.ZERO);
        }
    }

    public void setFrameEnabled(boolean enabled) {
        uctenka.setEnabled(enabled);
        uctenkaScroll.setEnabled(enabled);
    }

    /**
     * Stores the amount precision and rebuilds the amount column renderer with it. That column
     * sits at view index 2 with PLU shown and at 1 when column 0 is hidden, and in the second case
     * the price renderer is reset as well.
     */
    public void setMnozstvoDesatinneMiesta(int mnozstvoDesatinneMiesta) {
        this.mnozstvoDesatinneMiesta = mnozstvoDesatinneMiesta;
        if (ERPSingleton.getConfig().getShopperSetup().isShowPluAtParagonOnScreen()) {
            uctenka.getColumnModel().getColumn(2).setCellRenderer(new MultiLineCellRenderer(mnozstvoDesatinneMiesta, null));
        } else {
            uctenka.getColumnModel().getColumn(1).setCellRenderer(new MultiLineCellRenderer(mnozstvoDesatinneMiesta, null));
            uctenka.getColumnModel().getColumn(2).setCellRenderer(new MultiLineCellRenderer(2, null));
        }
    }

    /**
     *
     * @param actionType Integer
     */
    public void setActionType(Integer actionType) {
        // Tints the commodity panel and the input label for the action type, and turns the
        // matching indicator (annulment, return or container) black and the others grey. Sell
        // leaves all three grey, and a type outside the four leaves everything as it was.
        if (actionType.equals(WorkingBillItem.BILL_ITEM_COMMODITY_SELL)) {
            tovarPanel.setBackground(COMMODITY_SELL_COLOR);
            userInput.setBackground(COMMODITY_SELL_COLOR);
            storno.setForeground(Color.LIGHT_GRAY);
            returnCommodity.setForeground(Color.LIGHT_GRAY);
            obal.setForeground(Color.LIGHT_GRAY);
        } else if (actionType.equals(WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT)) {
            tovarPanel.setBackground(COMMODITY_ANNULMENT_COLOR);
            userInput.setBackground(COMMODITY_ANNULMENT_COLOR);
            storno.setForeground(Color.black);
            returnCommodity.setForeground(Color.LIGHT_GRAY);
            obal.setForeground(Color.LIGHT_GRAY);
        } else if (actionType.equals(WorkingBillItem.BILL_ITEM_COMMODITY_RETURN)) {
            tovarPanel.setBackground(COMMODITY_RETURN_COLOR);
            userInput.setBackground(COMMODITY_RETURN_COLOR);
            storno.setForeground(Color.LIGHT_GRAY);
            returnCommodity.setForeground(Color.black);
            obal.setForeground(Color.LIGHT_GRAY);
        } else if (actionType.equals(WorkingBillItem.BILL_ITEM_CONTAINER_RETURN)) {
            tovarPanel.setBackground(CONTAINER_RETURN_COLOR);
            userInput.setBackground(CONTAINER_RETURN_COLOR);
            storno.setForeground(Color.LIGHT_GRAY);
            returnCommodity.setForeground(Color.LIGHT_GRAY);
            obal.setForeground(Color.black);
        }
    }

    /**
     * Removes one item and updates the visible window only when the removed index is before the
     * window's end. The deleted view row is index - firstUctenkaIndex, raised to 0 for items above
     * the window. Example: start 5, 10 rows, removing index 7 deletes view row 2, then the start
     * moves to 4.
     */
    @Override
    public void billItemRemoved(int index) {
        billItems.remove(index);
        // Items after the removed one move up, so their sequence numbers are rewritten.
        reindexBillItems();
        int r = uctenka.getVisibleRowCount();
        // A removal at or past the window's end changes no visible row, so no event is fired.
        if (index < firstUctenkaIndex + r) {
            index = index - firstUctenkaIndex;
            if (index < 0) {
                index = 0;
            }
            ((AbstractTableModel) uctenka.getModel()).fireTableRowsDeleted(index, index);
            // When items exist above the window, it moves up by one so that it stays full, and the
            // row coming in is reported at the top.
            if (firstUctenkaIndex > 0) {
                firstUctenkaIndex--;
                ((AbstractTableModel) uctenka.getModel()).fireTableRowsInserted(0, 0);
            }
        }
    }

    /**
     * Builds the new item's cells, inserts them in bill order, adjusts firstUctenkaIndex and the
     * table events to where index falls against the window, then shrinks the window if tall
     * multi-line items no longer fit.
     */
    @Override
    public void billItemAdded(int index, boolean selected) {
        MultiLineCellRendererValues[] cols = new MultiLineCellRendererValues[COLUMN_NAMES.length + 1];
        createItem(index, cols, selected);
        billItems.add(index, cols);
        // Items after the new one need new sequence numbers. An append at the end needs none,
        // because createItem already numbered it.
        if (index < billItems.size() - 1) {
            reindexBillItems();
        }
        int r = uctenka.getVisibleRowCount();
        // Four cases against the window [start, start + r). Above it, the start moves back one and
        // a top row is reported. Inside it, the row is inserted at its view position. More than
        // one past its end, the start jumps to index - r and the structure is refreshed. Exactly
        // at its end, the window slides down one. Example: start 0, r 10, index 10 takes the last
        // case and the start becomes 1.
        if (index < firstUctenkaIndex) {
            firstUctenkaIndex--;
            ((AbstractTableModel) uctenka.getModel()).fireTableRowsInserted(0, 0);
        } else if (index < firstUctenkaIndex + r) {
            ((AbstractTableModel) uctenka.getModel()).fireTableRowsInserted(index - firstUctenkaIndex, index - firstUctenkaIndex);
        } else if (index > firstUctenkaIndex + r) {
            // len pre istotu
            firstUctenkaIndex = index - r;
            ((AbstractTableModel) uctenka.getModel()).fireTableStructureChanged();
        } else {
            // je rovny
            // teraz tam vojde jedna polozka navyse
            ((AbstractTableModel) uctenka.getModel()).fireTableRowsDeleted(0, 0);
            firstUctenkaIndex++;
            // In the slide-down case, after the top row is dropped, the new last row is reported
            // at r, or at the model's last row when fewer rows remain.
            if (r < ((AbstractTableModel) uctenka.getModel()).getRowCount()) {
                ((AbstractTableModel) uctenka.getModel()).fireTableRowsInserted(r, r);
            } else {
                ((AbstractTableModel) uctenka.getModel()).fireTableRowsInserted(((AbstractTableModel) uctenka.getModel()).getRowCount() - 1, ((AbstractTableModel) uctenka.getModel()).getRowCount() - 1);
            }
        }

        // zistit ci sa tam nahodou nevejdu nejake dalsie polozky

        int r1 = 0;
        // Counts the text lines of the visible items through their first column. While the total
        // exceeds r, items are dropped from the top so that tall container items still fit.
        // Example: r 10 and six two-line items reach 12 at the sixth, so the top item goes and the
        // total falls back to 10.
        for (int i = 0; i < r; i++) {
            if (billItems.size() > firstUctenkaIndex + i) {
                MultiLineCellRendererValues[] c = billItems.get(firstUctenkaIndex + i);
                int l = c[0].getValues().length;
                r1 += l;
            } else {
                break;
            }
            // Each dropped item's lines come off the running total, and the window start moves
            // past it.
            while (r1 > r) {
                // super vysoka polozka, treba nahodit dalsiu
                MultiLineCellRendererValues[] c1 = billItems.get(firstUctenkaIndex);
                r1 -= c1[0].getValues().length;
                ((AbstractTableModel) uctenka.getModel()).fireTableRowsDeleted(0, 0);
                firstUctenkaIndex++;
            }
        }

    }

    /**
     * Rebuilds one item's cells in place and repaints that row only when it lies inside the
     * visible window. Items elsewhere refresh when they scroll into view.
     */
    @Override
    @SuppressWarnings("empty-statement")
    public void billItemRefreshed(int index, boolean selected) {
        MultiLineCellRendererValues[] cols = new MultiLineCellRendererValues[COLUMN_NAMES.length + 1];
        createItem(index, cols, selected);
        billItems.set(index, cols);
        if (index < billItems.size() - 1) {
            reindexBillItems();
        }
        int r = uctenka.getVisibleRowCount();
        if (index >= firstUctenkaIndex && index < firstUctenkaIndex + r) {
            ((AbstractTableModel) uctenka.getModel()).fireTableRowsUpdated(index - firstUctenkaIndex, index - firstUctenkaIndex);
        }
    }

    /**
     * Rewrites the first line of slot COLUMN_PORADOVE_CISLO of every item with its 1-based
     * position, after inserts or removals have shifted positions.
     */
    private void reindexBillItems() {
        for (int i = 0; i < billItems.size(); i++) {
            billItems.get(i)[COLUMN_PORADOVE_CISLO].getValues()[0] = (i + 1) + "";
        }
    }

    /**
     *
     * @param selections List of selected item indexes
     */
    public void billItemsChanged(List<Integer> selections) {
        // Rebuilds all cells from the current bill, marks the indexes in selections as selected,
        // and sets the window to show the last items. selections must be non-null whenever the
        // bill has items. Example: 25 items and 10 visible rows give firstUctenkaIndex 15, and 6
        // items give 0.
        synchronized (billItems) {
            billItems.clear();
            if (bill != null) {
                for (int i = 0; i < bill.getItemCount(); i++) {
                    MultiLineCellRendererValues[] cols = new MultiLineCellRendererValues[COLUMN_NAMES.length + 1];
                    if (selections.contains(i)) {
                        createItem(i, cols, true);
                    } else {
                        createItem(i, cols, false);
                    }
                    billItems.add(cols);
                }
            }
            int r = uctenka.getVisibleRowCount();
            if (bill == null || bill.getItemCount() - r < 0) {
                firstUctenkaIndex = 0;
            } else {
                firstUctenkaIndex = bill.getItemCount() - r;
            }
            ((AbstractTableModel) uctenka.getModel()).fireTableDataChanged();
        }
    }

    /**
     * Fills cols for bill item row from the current bill. The background follows the item's action
     * type, and selection overrides it with SELECTED_COLOR. An action type outside the four known
     * ones leaves no background unless the item is selected.
     */
    private void createItem(int row, MultiLineCellRendererValues[] cols, boolean selected) {
        helper.WorkingBillItem item = bill.getAt(row);
        Color fgColor = Color.red;
        Color bgColor = null;
        if (item.getActionType().equals(WorkingBillItem.BILL_ITEM_COMMODITY_SELL)) {
            bgColor = COMMODITY_SELL_COLOR;
        } else if (item.getActionType().equals(WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT)) {
            bgColor = COMMODITY_ANNULMENT_COLOR;
        } else if (item.getActionType().equals(WorkingBillItem.BILL_ITEM_COMMODITY_RETURN)) {
            bgColor = COMMODITY_RETURN_COLOR;
        } else if (item.getActionType().equals(WorkingBillItem.BILL_ITEM_CONTAINER_RETURN)) {
            bgColor = CONTAINER_RETURN_COLOR;
        }


        String type = "";
        if (selected) {
            bgColor = SELECTED_COLOR;
            type = ">";
        }
        String type1 = "";
        if (item.isCorrected()) {
            type1 += "#";
        }
        if (item.isReadOnly()) {
            type1 += "X";
        }

        if (item instanceof WorkingBillCommodityItem) {
            WorkingBillCommodityItem p = (WorkingBillCommodityItem) item;
            // A commodity with a container takes two lines in each column, commodity first and
            // container second, with the amount repeated. These are the two-line items that the
            // height check in billItemAdded counts.
            if (p instanceof WorkingBillCommodityItemWithContainer && ((WorkingBillCommodityItemWithContainer) p).getContainer() != null) {
                WorkingBillCommodityItemWithContainer cItem = (WorkingBillCommodityItemWithContainer) p;
                cols[COLUMN_PORADOVE_CISLO] = new MultiLineCellRendererValues(new String[]{(row + 1) + "", " ... " + Localization.getString("paragon_record.container")}, bgColor);
                cols[COLUMN_PLU_TOVARU] = new MultiLineCellRendererValues(new String[]{p.getCommodity().getCommodity().getCommodityCode(), cItem.getContainer().getCommodity().getCommodity().getCommodityCode()}, bgColor);
                cols[COLUMN_NAZOV_TOVARU] = new MultiLineCellRendererValues(new String[]{p.getCommodity().getCommodity().getCommodityName(), cItem.getContainer().getCommodity().getCommodity().getCommodityName()}, bgColor);
                cols[COLUMN_MNOZSTVO] = new MultiLineCellRendererValues(new sk.tallemex.math.Number[]{p.getRealAmount(), p.getRealAmount()}, bgColor);
            } else {
                cols[COLUMN_PORADOVE_CISLO] = new MultiLineCellRendererValues(new String[]{(row + 1) + ""}, bgColor);
                cols[COLUMN_PLU_TOVARU] = new MultiLineCellRendererValues(new String[]{p.getCommodity().getCommodity().getCommodityCode()}, bgColor);
                cols[COLUMN_NAZOV_TOVARU] = new MultiLineCellRendererValues(new String[]{p.getCommodity().getCommodity().getCommodityName()}, bgColor);
                cols[COLUMN_MNOZSTVO] = new MultiLineCellRendererValues(new sk.tallemex.math.Number[]{p.getRealAmount()}, bgColor);
            }

            // When the setup enables it and the amount is not exactly one, the price cell gets a
            // unit price line above the total.
            if (ERPSingleton.getConfig().getShopperSetup().isShowUnitPriceAtParagonOnScreen() && !p.getRealAmount().equals(sk.tallemex.math.Number.ONE)) {
                cols[COLUMN_CENA_SPOLU] = new MultiLineCellRendererValues(new sk.tallemex.math.Number[]{p.getUnitPriceWithVat(), p.getRealTotalPriceWithVat(1)}, bgColor);
            } else {
                cols[COLUMN_CENA_SPOLU] = new MultiLineCellRendererValues(new sk.tallemex.math.Number[]{p.getRealTotalPriceWithVat(1)}, bgColor);
            }
            sk.tallemex.math.Number pd = p.getRelativeDiscount();
            sk.tallemex.math.Number ad = p.getAbsoluteDiscount();
            StringBuilder sb = new StringBuilder();
            if (pd.floatValue() > 0) {
                sb.append(pd + "%");
                if (ad.floatValue() > 0) {
                    sb.append(" / ");
                }
            }
            if (ad.floatValue() > 0) {
                sb.append(ad);
            }
        } else {
            // Items that are not commodities have an empty PLU, show their own item name, and
            // compute the total with argument 3 instead of 1.
            cols[COLUMN_PORADOVE_CISLO] = new MultiLineCellRendererValues(new String[]{(row + 1) + ""}, bgColor);
            cols[COLUMN_PLU_TOVARU] = new MultiLineCellRendererValues(new String[]{""}, bgColor);
            cols[COLUMN_NAZOV_TOVARU] = new MultiLineCellRendererValues(new String[]{item.getItemName()}, bgColor);
            cols[COLUMN_MNOZSTVO] = new MultiLineCellRendererValues(new sk.tallemex.math.Number[]{item.getRealAmount()}, bgColor);
            cols[COLUMN_CENA_SPOLU] = new MultiLineCellRendererValues(new sk.tallemex.math.Number[]{item.getRealTotalPriceWithVat(3)}, bgColor);
        }
    }

    public void clearSelection() {
        uctenka.clearSelection();
    }

    /**
     * index is a view row of the windowed table, not a bill index. Selecting it fires the listener
     * that reports the bill index to the controller.
     */
    public void selectItem(int index) {
        uctenka.showCell(index, 0);
        uctenka.setRowSelectionInterval(index, index);
        uctenka.repaint();
    }

    /**
     * index is a view row of the windowed search table. The selection listener reports it to the
     * controller.
     */
    public void selectSearchItem(int index) {
        searchTable.showCell(index, 0);
        searchTable.setRowSelectionInterval(index, index);
        searchTable.repaint();
    }

    /**
     * Selects a view row of the custom table and scrolls the Model's window when that row is not
     * shown.
     */
    public void selectCustomItem(int index) {
        // When index lies past the rows shown, the window start moves on by the overflow r = index
        // + 1 - rows, clamped against the item count. The model is then refreshed and the method
        // calls itself with s. Otherwise the row is selected directly.
        if (customTable.getRowCount() <= index) {
            // scrollovat s firstCustomIndex
            int r = index + 1 - customTable.getRowCount();
            int s = index + customModel.getFirstCustomIndex();
            customModel.setFirstCustomIndex(customModel.getFirstCustomIndex() + r);
            if (customModel.getFirstCustomIndex() + r > customModel.getItems().length) {
                customModel.setFirstCustomIndex(customModel.getItems().length - r);
                if (customModel.getFirstCustomIndex() < 0) {
                    customModel.setFirstCustomIndex(0);
                }
                s = s - customModel.getFirstCustomIndex();
                if (s >= r) {
                    s = r - 1;
                }
            }
            ((AbstractTableModel) customTable.getModel()).fireTableDataChanged();
            // A model with no items shows no row, so there is none to select.
            if (customTable.getRowCount() > 0) {
                selectCustomItem(s);
            }
        } else {
            // Negative indexes, such as rows - 1 on an empty table, are raised to 0.
            if (index < 0) {
                index = 0;
            }
            customTable.showCell(index, 0);
            customTable.setRowSelectionInterval(index, index);
            customTable.repaint();
        }
    }

    public int getCustomTableRowCount() {
        return customTable.getRowCount();
    }

    public void setAlphabetKeyboard(boolean alphabet) {
        keyboard.setAlphaMode(alphabet);
    }

    /**
     * Creates the bill table and the five other tables, each in a scroll pane with both scroll
     * bars turned off and all stacked in the null-layout bill panel. Scrolling is done by moving
     * each model's window start instead.
     */
    protected void initUctenkaPanel() {
        uctenka = new Table(new Object[][]{}, COLUMN_NAMES);
        uctenkaScroll = new JScrollPane(uctenka);
        uctenkaScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        uctenkaScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        uctenkaPanel = new JPanel(null);
        uctenkaPanel.setBorder(new EmptyBorder(5, 5, 5, 0));
        uctenkaPanel.add(uctenkaScroll);
        paymentsTable = new Table(new Object[][]{}, PAYMENTS_COLUMN_NAMES);
        paymentsTableScroll = new JScrollPane(paymentsTable);
        paymentsTableScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        paymentsTableScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        uctenkaPanel.add(paymentsTableScroll);
        messagesTable = new Table(new Object[][]{}, MESSAGES_COLUMN_NAMES);
        messagesTableScroll = new JScrollPane(messagesTable);
        messagesTableScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        messagesTableScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        uctenkaPanel.add(messagesTableScroll);
        searchTable = new Table(new Object[][]{}, SEARCH_COLUMN_NAMES);
        searchTableScroll = new JScrollPane(searchTable);
        searchTableScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        searchTableScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        uctenkaPanel.add(searchTableScroll);
        // The custom table returns one renderer for every cell, so that the current Model can
        // restyle any cell.
        customTable = new Table() {

            public TableCellRenderer getCellRenderer(int row, int column) {
                return customTableRenderer;
            }
        };
        customModelScroll = new JScrollPane(customTable);
        customModelScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        customModelScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        uctenkaPanel.add(customModelScroll);
        moneyToDrawerTable = new Table(new Object[][]{}, MONEY_TO_DRAWER_COLUMN_NAMES);
        moneyToDrawerTableScroll = new JScrollPane(moneyToDrawerTable);
        moneyToDrawerTableScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        moneyToDrawerTableScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        uctenkaPanel.add(moneyToDrawerTableScroll);
    }

    /**
     * Centres the box over the central panel at 80 % of its width and 20 % of its height, and
     * points setInputPanelText at the box's label. Example: a 1000 x 600 panel at the origin gives
     * an 800 x 120 box at 100, 240.
     */
    public void xshowInnerPanel(InnerPanel boxPanel) {
        Dimension s = centralPanel.getSize();
        Point p = centralPanel.getLocation();
        int width = s.width * 80 / 100;
        int height = s.height * 20 / 100;
        int posX = p.x + (s.width - width) / 2;
        int posY = p.y + (s.height - height) / 2;
        boxPanel.displayAt(this, posX, posY, width, height);
        setInputPanel(boxPanel.getInputLabel());
    }

    /**
     * Hides the glass pane and detaches the input label, so later text updates go nowhere.
     */
    public void xhideInnerPanel() {
        getGlassPane().setVisible(false);
        setInputPanel(null);
    }

    public void setSelectionIndexes(List<Integer> cancellationItemsIndexes) {
    }

    /**
     * Wraps the text in centred HTML so that long messages break across lines inside the label.
     */
    public void setErrorMessage(String text) {
        lblError.setText("<html><center>" + text + "</center></html>");
    }

    /**
     * The error panel and the two panels it covers are shown in turn, never together.
     */
    public void setErrorMessageVisible(boolean show) {
        if (show) {
            errorPanel.setVisible(true);
            tovarPanel.setVisible(false);
            userInputPanel.setVisible(false);
        } else {
            tovarPanel.setVisible(true);
            errorPanel.setVisible(false);
            userInputPanel.setVisible(true);
        }
    }

    /**
     * Stops the clock thread before the window is released.
     */
    public void dispose() {
        timer.interrupt();
        super.dispose();
    }

    public void setInputPanel(JLabel component) {
        inputPanel = component;
    }

    public void setInputPanelText(String text) {
        if (inputPanel != null) {
            inputPanel.setText(text);
        }
    }

    public Font getCustomTableFont() {
        return customTable.getFont();
    }

    public void setCustomTableFont(Font font) {
        customTable.setFont(font);
    }

    /**
     * Kedze sa redrawuju aj stlpce, tak aj tie musia byt nastavene
     *
     * @param model Model
     */
    public void setCustomModel(Model model) {
        // The previous table type is saved only when switching from a view that is not custom, so
        // clearCustomModel returns there even after several custom models in a row. The window
        // restarts at the first item, and row 0 is selected.
        if (modelType != CUSTOM_MODEL) {
            oldModelType = modelType;
            uctenkaScroll.setVisible(false);
            paymentsTableScroll.setVisible(false);
            messagesTableScroll.setVisible(false);
            searchTableScroll.setVisible(false);
        }
        modelType = CUSTOM_MODEL;
        customModel = model;
        customModel.setFirstCustomIndex(0);
        customTableModel.setModel(model);
        customModelScroll.setVisible(true);
        selectCustomItem(customModel.getFirstCustomIndex());
    }

    /**
     * Detaches the Model from the wrapper, which leaves zero columns, and shows the saved view
     * again.
     */
    public void clearCustomModel() {
        customModel = null;
        customTableModel.setModel(null);
        setModel(oldModelType);
    }

    /**
     * Shows the scroll pane for the given table type, refreshing its data first except for the
     * bill items, which stay current through their own events. Only the five listed types change
     * visibility: the custom view is shown through setCustomModel, and any other value only
     * changes modelType.
     */
    public void setModel(int modelType) {
        this.modelType = modelType;
        switch (modelType) {
            case MODEL_PAYMENTS: {
                uctenkaPaymentsModel.fireTableDataChanged();
                paymentsTableScroll.setVisible(true);
                uctenkaScroll.setVisible(false);
                messagesTableScroll.setVisible(false);
                searchTableScroll.setVisible(false);
                customModelScroll.setVisible(false);
                break;
            }
            case MODEL_ITEMS: {
                uctenkaScroll.setVisible(true);
                paymentsTableScroll.setVisible(false);
                messagesTableScroll.setVisible(false);
                searchTableScroll.setVisible(false);
                customModelScroll.setVisible(false);
                break;
            }
            case MODEL_MESSAGES: {
                uctenkaMessagesModel.fireTableDataChanged();
                paymentsTableScroll.setVisible(false);
                uctenkaScroll.setVisible(false);
                messagesTableScroll.setVisible(true);
                moneyToDrawerTableScroll.setVisible(false);
                searchTableScroll.setVisible(false);
                customModelScroll.setVisible(false);
                break;
            }
            case MODEL_MONEYS_TO_DRAWER: {
                moneyToDrawerModel.fireTableDataChanged();
                moneyToDrawerTableScroll.setVisible(true);
                paymentsTableScroll.setVisible(false);
                uctenkaScroll.setVisible(false);
                messagesTableScroll.setVisible(false);
                searchTableScroll.setVisible(false);
                customModelScroll.setVisible(false);
                break;
            }
            case MODEL_SEARCH: {
                commoditySearchModel.fireTableDataChanged();
                uctenkaScroll.setVisible(false);
                paymentsTableScroll.setVisible(false);
                messagesTableScroll.setVisible(false);
                searchTableScroll.setVisible(true);
                customModelScroll.setVisible(false);
                break;
            }
        }
    }

    /**
     * Null when no payment row is selected or the row is out of range.
     */
    public Payment getSelectedPayment() {
        int row = paymentsTable.getSelectedRow();
        if (row < 0 || row >= bill.getPaymentCount()) {
            return null;
        }
        return bill.getPaymentAt(row);
    }

    public TextMessage getSelectedMessage() {
        int row = messagesTable.getSelectedRow();
        if (row < 0 || row >= ERPSingleton.getTextMessagesByNumber().size()) {
            return null;
        }
        return ERPSingleton.getTextMessagesByNumber().get(row);
    }

    /**
     * Adds firstSearchIndex because the search table shows only a window of searchItems.
     */
    public CommoditySearchItem getSelectedSearchCommodity() {
        int row = searchTable.getSelectedRow() + firstSearchIndex;
        if (row < 0 || row >= searchItems.size()) {
            return null;
        }
        return searchItems.get(row);
    }

    /**
     * Null when no money row is selected or the row is out of range.
     */
    public Payment getSelectedMoneyToDrawer() {
        int row = moneyToDrawerTable.getSelectedRow();
        if (row < 0 || row >= moneysToDrawer.size()) {
            return null;
        }
        return moneysToDrawer.get(row);
    }

    // key actions: 12000 up, 12001 down, 12004 page up, 12005 page down
    public void doKeyAction(int action) {
        // The message, payment and money tables hold all their rows, so a synthetic key press lets
        // the table's own key handling move the selection. The bill, search and custom tables hold
        // only a window and move its start themselves. Unknown actions beep, and other table types
        // go to the superclass.
        switch (modelType) {
            case MODEL_MESSAGES: {
                switch (action) {
                    case 12000: {
                        messagesTable.dispatchEvent(new KeyEvent(messagesTable, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
                        return;
                    }
                    case 12001: {
                        messagesTable.dispatchEvent(new KeyEvent(messagesTable, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
                        return;
                    }
                    case 12004: {
                        messagesTable.dispatchEvent(new KeyEvent(messagesTable, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_PAGE_UP, KeyEvent.CHAR_UNDEFINED));
                        return;
                    }
                    case 12005: {
                        messagesTable.dispatchEvent(new KeyEvent(messagesTable, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED));
                        return;
                    }
                    default:
                        cashController.beep(2);
                }
                break;
            }
            case MODEL_PAYMENTS: {
                switch (action) {
                    case 12000: {
                        paymentsTable.dispatchEvent(new KeyEvent(paymentsTable, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
                        return;
                    }
                    case 12001: {
                        paymentsTable.dispatchEvent(new KeyEvent(paymentsTable, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
                        return;
                    }
                    case 12004: {
                        paymentsTable.dispatchEvent(new KeyEvent(paymentsTable, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_PAGE_UP, KeyEvent.CHAR_UNDEFINED));
                        return;
                    }
                    case 12005: {
                        paymentsTable.dispatchEvent(new KeyEvent(paymentsTable, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED));
                        return;
                    }
                    default:
                        cashController.beep(2);
                }
                break;
            }
            case MODEL_ITEMS: {
                // Up with no selection picks the last shown row. In the upper half of the window
                // with items above, the window moves up one and the same view row is selected
                // again, which moves the selection up one item. Otherwise the selection moves up
                // within the window, stopping at row 0.
                int r = uctenka.getVisibleRowCount();
                switch (action) {
                    case 12000: {
                        if (uctenka.getSelectedRow() == -1) {
                            selectItem(uctenka.getRowCount() - 1);
                        } else {
                            int row = uctenka.getSelectedRow();
                            if (row < uctenka.getVisibleRowCount() / 2 && firstUctenkaIndex > 0) {
                                firstUctenkaIndex--;
                                ((AbstractTableModel) uctenka.getModel()).fireTableRowsInserted(0, 0);
                                ((AbstractTableModel) uctenka.getModel()).fireTableRowsDeleted(uctenka.getRowCount(), uctenka.getRowCount());
                                selectItem(row);
                            } else if (row > 0) {
                                selectItem(row - 1);
                            }
                        }
                        return;
                    }
                    // Down mirrors up. In the lower half with items below the window, the window
                    // moves down one and the view row is kept; otherwise the selection moves down,
                    // stopping at the last window row.
                    case 12001: {
                        if (uctenka.getSelectedRow() == -1) {
                            selectItem(0);
                        } else {
                            int row = uctenka.getSelectedRow();
                            if (row > uctenka.getVisibleRowCount() / 2 && firstUctenkaIndex + r < bill.getItemCount()) {
                                firstUctenkaIndex++;
                                ((AbstractTableModel) uctenka.getModel()).fireTableRowsDeleted(0, 0);
                                ((AbstractTableModel) uctenka.getModel()).fireTableRowsInserted(uctenka.getRowCount() + 1, uctenka.getRowCount() + 1);
                                selectItem(row);
                            } else if (row < r - 1) {
                                selectItem(row + 1);
                            }
                        }
                        return;
                    }
                    // Page up moves the window start back r items. If that passes the top, the
                    // start is pinned at 0 and the selected row moves up by the shortfall.
                    // Example: r 10, start 5, selected row 3 gives start 0 and row 0.
                    case 12004: {
                        if (uctenka.getSelectedRow() == -1) {
                            selectItem(uctenka.getRowCount() - 1);
                        } else {
                            int s = uctenka.getSelectedRow();
                            firstUctenkaIndex -= r;
                            if (firstUctenkaIndex < 0) {
                                s += firstUctenkaIndex;
                                if (s < 0) {
                                    s = 0;
                                }
                                firstUctenkaIndex = 0;
                            }
                            ((AbstractTableModel) uctenka.getModel()).fireTableDataChanged();
                            selectItem(s);
                        }
                        return;
                    }
                    // Page down moves the window r items on. When that runs past the last item,
                    // the window is pinned to the last r items, and s, the absolute target,
                    // becomes a row inside it, capped at r - 1. Example: 25 items, r 10, start 10,
                    // row 4 give s 24, start 15, row 9.
                    case 12005: {
                        if (uctenka.getSelectedRow() == -1) {
                            selectItem(0);
                        } else {
                            int s = uctenka.getSelectedRow() + firstUctenkaIndex + r;
                            firstUctenkaIndex += r;
                            if (firstUctenkaIndex + r > bill.getItemCount()) {
                                firstUctenkaIndex = bill.getItemCount() - r;
                                if (firstUctenkaIndex < 0) {
                                    firstUctenkaIndex = 0;
                                }
                                s = s - firstUctenkaIndex;
                                if (s >= r) {
                                    s = r - 1;
                                }
                            }
                            ((AbstractTableModel) uctenka.getModel()).fireTableDataChanged();
                            selectItem(s);
                        }
                        return;
                    }
                    default:
                        cashController.beep(2);
                }
                break;
            }
            case MODEL_MONEYS_TO_DRAWER: {
                switch (action) {
                    case 12000: {
                        moneyToDrawerTable.dispatchEvent(new KeyEvent(moneyToDrawerTable, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
                        return;
                    }
                    case 12001: {
                        moneyToDrawerTable.dispatchEvent(new KeyEvent(moneyToDrawerTable, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
                        return;
                    }
                    case 12004: {
                        moneyToDrawerTable.dispatchEvent(new KeyEvent(moneyToDrawerTable, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_PAGE_UP, KeyEvent.CHAR_UNDEFINED));
                        return;
                    }
                    case 12005: {
                        moneyToDrawerTable.dispatchEvent(new KeyEvent(moneyToDrawerTable, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED));
                        return;
                    }
                    default:
                        cashController.beep(2);
                }
                break;
            }
            case MODEL_SEARCH: {
                // Search navigation follows the same rules as the bill table, over searchItems and
                // firstSearchIndex.
                int r = searchTable.getVisibleRowCount();
                switch (action) {
                    case 12000: {
                        if (searchTable.getSelectedRow() == -1) {
                            selectSearchItem(searchTable.getRowCount() - 1);
                        } else {
                            int row = searchTable.getSelectedRow();
                            if (row < searchTable.getVisibleRowCount() / 2 && firstSearchIndex > 0) {
                                firstSearchIndex--;
                                ((AbstractTableModel) searchTable.getModel()).fireTableRowsInserted(0, 0);
                                ((AbstractTableModel) searchTable.getModel()).fireTableRowsDeleted(searchTable.getRowCount(), searchTable.getRowCount());
                                selectSearchItem(row);
                            } else if (row > 0) {
                                selectSearchItem(row - 1);
                            }
                        }
                        return;
                    }
                    case 12001: {
                        if (searchTable.getSelectedRow() == -1) {
                            selectSearchItem(0);
                        } else {
                            int row = searchTable.getSelectedRow();
                            if (row > searchTable.getVisibleRowCount() / 2 && firstSearchIndex + r < searchItems.size()) {
                                firstSearchIndex++;
                                ((AbstractTableModel) searchTable.getModel()).fireTableRowsDeleted(0, 0);
                                ((AbstractTableModel) searchTable.getModel()).fireTableRowsInserted(searchTable.getRowCount() + 1, searchTable.getRowCount() + 1);
                                selectSearchItem(row);
                            } else if (row < r - 1) {
                                selectSearchItem(row + 1);
                            }
                        }
                        return;
                    }
                    case 12004: {
                        if (searchTable.getSelectedRow() == -1) {
                            selectSearchItem(searchTable.getRowCount() - 1);
                        } else {
                            int s = searchTable.getSelectedRow();
                            firstSearchIndex -= r;
                            if (firstSearchIndex < 0) {
                                s += firstSearchIndex;
                                if (s < 0) {
                                    s = 0;
                                }
                                firstSearchIndex = 0;
                            }
                            ((AbstractTableModel) searchTable.getModel()).fireTableDataChanged();
                            selectSearchItem(s);
                        }
                        return;
                    }
                    case 12005: {
                        if (searchTable.getSelectedRow() == -1) {
                            selectSearchItem(0);
                        } else {
                            int s = searchTable.getSelectedRow() + firstSearchIndex + r;
                            firstSearchIndex += r;
                            if (firstSearchIndex + r > searchItems.size()) {
                                firstSearchIndex = searchItems.size() - r;
                                if (firstSearchIndex < 0) {
                                    firstSearchIndex = 0;
                                }
                                s = s - firstSearchIndex;
                                if (s >= r) {
                                    s = r - 1;
                                }
                            }
                            ((AbstractTableModel) searchTable.getModel()).fireTableDataChanged();
                            selectSearchItem(s);
                        }
                        return;
                    }
                    default:
                        cashController.beep(2);
                }
                break;
            }
            case CUSTOM_MODEL: {
                // Custom navigation follows the same rules, with the window start kept in the
                // custom Model and its item count as the limit.
                int r = customTable.getVisibleRowCount();
                switch (action) {
                    case 12000: {
                        if (customTable.getSelectedRow() == -1) {
                            selectCustomItem(customTable.getRowCount() - 1);
                        } else {
                            int row = customTable.getSelectedRow();
                            if (row < customTable.getVisibleRowCount() / 2 && customModel.getFirstCustomIndex() > 0) {
                                customModel.setFirstCustomIndex(customModel.getFirstCustomIndex() - 1);
                                ((AbstractTableModel) customTable.getModel()).fireTableRowsInserted(0, 0);
                                ((AbstractTableModel) customTable.getModel()).fireTableRowsDeleted(customTable.getRowCount(), customTable.getRowCount());
                                selectCustomItem(row);
                            } else if (row > 0) {
                                selectCustomItem(row - 1);
                            }
                        }
                        return;
                    }
                    case 12001: {
                        if (customTable.getSelectedRow() == -1) {
                            selectCustomItem(0);
                        } else {
                            int row = customTable.getSelectedRow();
                            if (row > customTable.getVisibleRowCount() / 2 && customModel.getFirstCustomIndex() + r < customModel.getItems().length) {
                                customModel.setFirstCustomIndex(customModel.getFirstCustomIndex() + 1);
                                ((AbstractTableModel) customTable.getModel()).fireTableRowsDeleted(0, 0);
                                ((AbstractTableModel) customTable.getModel()).fireTableRowsInserted(customTable.getRowCount() + 1, customTable.getRowCount() + 1);
                                selectCustomItem(row);
                            } else if (row < r - 1) {
                                selectCustomItem(row + 1);
                            }
                        }
                        return;
                    }
                    case 12004: {
                        if (customTable.getSelectedRow() == -1) {
                            selectCustomItem(customTable.getRowCount() - 1);
                        } else {
                            int s = customTable.getSelectedRow();
                            customModel.setFirstCustomIndex(customModel.getFirstCustomIndex() - r);
                            if (customModel.getFirstCustomIndex() < 0) {
                                s += customModel.getFirstCustomIndex();
                                if (s < 0) {
                                    s = 0;
                                }
                                customModel.setFirstCustomIndex(0);
                            }
                            ((AbstractTableModel) customTable.getModel()).fireTableDataChanged();
                            selectCustomItem(s);
                        }
                        return;
                    }
                    case 12005: {
                        if (customTable.getSelectedRow() == -1) {
                            selectCustomItem(0);
                        } else {
                            int s = customTable.getSelectedRow() + customModel.getFirstCustomIndex() + r;
                            customModel.setFirstCustomIndex(customModel.getFirstCustomIndex() + r);
                            if (customModel.getFirstCustomIndex() + r > customModel.getItems().length) {
                                customModel.setFirstCustomIndex(customModel.getItems().length - r);
                                if (customModel.getFirstCustomIndex() < 0) {
                                    customModel.setFirstCustomIndex(0);
                                }
                                s = s - customModel.getFirstCustomIndex();
                                if (s >= r) {
                                    s = r - 1;
                                }
                            }
                            ((AbstractTableModel) customTable.getModel()).fireTableDataChanged();
                            selectCustomItem(s);
                        }
                        return;
                    }
                    default:
                        cashController.beep(2);
                }
                break;
            }
            // Table types without navigation of their own pass the action to the superclass.
            default:
                super.doKeyAction(action);
        }
    }

    /**
     * Only stores the list. The table shows it once setModel(MODEL_MONEYS_TO_DRAWER) fires the
     * data change.
     */
    public void setMoneysToDrawer(List<Payment> moneysToDrawer) {
        this.moneysToDrawer = moneysToDrawer;
    }

    public void setFilter(String code, String name) {
    }

    /**
     * Replaces the results, returns the window to the top, and selects the first result when there
     * is one, which also reports it to the controller.
     */
    public void setSearchItems(List<CommoditySearchItem> items) {
        firstSearchIndex = 0;
        searchItems = items;
        commoditySearchModel.fireTableDataChanged();
        if (items.size() > 0) {
            selectSearchItem(0);
        }
    }

    /**
     * Adapter between the custom table and the current Model. Columns come from the Model, rows
     * are a window of its items starting at the Model's first index, and every change the Model
     * reports is passed on and resets the selection to the first row.
     */
    public class CustomTableModel extends DefaultTableModel implements TableModelListener {

        private Model model = null;

        /**
         * Registers itself as listener on every non-null model it receives, then refreshes the
         * whole structure. With null it reports zero columns and rows.
         */
        public void setModel(Model model) {
            this.model = model;
            if (model != null) {
                model.addTableModelListener(this);
            }
            fireTableStructureChanged();
        }

        public String getColumnName(int column) {
            if (model == null) {
                return "";
            }
            return model.getColumnName(column);
        }

        public int getColumnCount() {
            if (model == null) {
                return 0;
            }
            return model.getColumnCount();
        }

        /**
         * Example: 30 items, 10 visible rows and first index 25 give 5 rows.
         */
        public int getRowCount() {
            if (model == null) {
                return 0;
            }
            int r = customTable.getVisibleRowCount();
            int s = model.getItems().length;
            if (s - model.getFirstCustomIndex() > r) {
                return r;
            } else {
                return s - model.getFirstCustomIndex();
            }
        }

        public Object getValueAt(int row, int column) {
            if (model == null) {
                return "";
            }
            row = model.getFirstCustomIndex() + row;
            return model.getValueAt(row, column);
        }

        public boolean isCellEditable(int row, int column) {
            return false;
        }

        /**
         * Passes the Model's event on to the table, then selects row 0.
         */
        public void tableChanged(TableModelEvent e) {
            fireTableChanged(e);
            selectCustomItem(0);
        }
    }

    /**
     * Caption placed before the table number in the header that billHeaderChanged builds.
     */
    protected String getParagonTableName() {
    	return Localization.getString("main_frame.label.paragon");
    }

    /**
     * Rebuilds the bill table columns after the PLU setting changes: structure refresh, hiding,
     * widths, then renderers. The renderers are assigned by view index to the columns that remain
     * visible, and the amount column uses the current precision.
     */
    public void reinitParagonPanel() {
        uctenkaItemsModel.fireTableStructureChanged();
        int uctenkaWidth = uctenkaScroll.getWidth();
        hideParagonColumns();
        setParagonColumns(uctenkaWidth);
        if (ERPSingleton.getConfig().getShopperSetup().isShowPluAtParagonOnScreen()) {
            uctenka.getColumnModel().getColumn(0).setCellRenderer(new MultiLineCellRenderer());
            uctenka.getColumnModel().getColumn(1).setCellRenderer(new MultiLineCellRenderer());
            uctenka.getColumnModel().getColumn(2).setCellRenderer(new MultiLineCellRenderer(mnozstvoDesatinneMiesta, null));
            uctenka.getColumnModel().getColumn(3).setCellRenderer(new MultiLineCellRenderer(2, null));
        } else {
            uctenka.getColumnModel().getColumn(0).setCellRenderer(new MultiLineCellRenderer());
            uctenka.getColumnModel().getColumn(1).setCellRenderer(new MultiLineCellRenderer(mnozstvoDesatinneMiesta, null));
            uctenka.getColumnModel().getColumn(2).setCellRenderer(new MultiLineCellRenderer(2, null));
        }
        uctenka.repaint();
    }
    
    /**
     * Lets the current custom Model adjust the default component for each cell. Without a Model,
     * cells keep the default look.
     */
    private final DefaultTableCellRenderer customTableRenderer = new DefaultTableCellRenderer() {

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (customModel != null) {
                return customModel.modifyTableCellRendererComponent(c, table, value, isSelected, hasFocus, row, column);
            }
            return c;
        }
    };

    /**
     * Saves search column widths and hidden columns in the same format the bill table listener
     * uses. That is one width slot per model column, empty for hidden ones, plus a comma list of
     * hidden indexes. Example: column 3 hidden with widths 100, 200 and 100 gives 100,200,100, and
     * 3.
     */
    @Override
    public void store() {
    	 JTableHeader header = searchTable.getTableHeader();
         TableModel tableModel = header.getTable().getModel();
         TableColumnModel columnModel = header.getTable().getColumnModel();
         StringBuilder colSizes = new StringBuilder();
         StringBuilder colHidden = new StringBuilder();
         int min = 0;
         for (int i = 0; i < tableModel.getColumnCount(); i++) {
             if (i != 0) {
                 colSizes.append(",");
             }
             if (searchTable.isVisibleColumn(columnModel, i)) {
                 colSizes.append("" + columnModel.getColumn(i - min).getWidth());
             } else {
             	if(colHidden.length() != 0)
             	colHidden.append(",");
             	colHidden.append(i);
                 min++;
             }
         }
         ERPSingleton.getSetup().setProperty("main_frame.shopper.search_item.column_size", colSizes.toString());
         ERPSingleton.getSetup().setProperty("main_frame.shopper.search_item.column_hidden", colHidden.toString());
    }
}
