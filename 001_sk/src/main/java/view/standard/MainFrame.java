/*
 * Builds and runs the main cash window of the point of sale: a menu bar, window-wide key bindings
 * and buttons that each pass a fixed command code to the inherited cashController, a header strip,
 * a large total display, an input row for the current item, and a bill table that swaps places
 * with a commodity selection panel. The controller sends state back through setField, setFocus,
 * setActionType, setBehaviour and the bill callbacks. The bill callbacks turn each WorkingBill
 * item into a row of MultiLineCellRendererValues cells kept in billItems, which the table model
 * reads directly. All placement is absolute and is recomputed by init whenever the frame is shown
 * or resized. behaviourType, set by setBehaviour, decides whether arrow, page and Enter keys drive
 * the selection panel and whether typing in the code and name fields is filtered by live search.
 */
package view.standard;

import controller.standard.CashController;

import general.ERPSingleton;

import helper.WorkingBill;
import helper.WorkingBillActionPackItem;
import helper.WorkingBillCommodityItem;
import helper.WorkingBillCommodityItemWithContainer;
import helper.WorkingBillRefundAssetItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.undo.UndoManager;

import localization.Localization;

import mySwing.ComponentTitledBorder;
import mySwing.table.ColumnFitAdapter;

import renderer.MultiLineCellRenderer;
import renderer.MultiLineCellRendererValues;

import sk.tallemex.fm.FMInterface289;
import sk.tallemex.pos.addon.reservation.Reservation;
import sk.tallemex.pos.addon.shipper.Shipper;
import sk.tallemex.pos.data.dao.WorkingBillItem;
import sk.tallemex.pos.keyboard.Keyboard;
import sk.tallemex.swing.DropDownButton;
import sk.tallemex.swing.Table;
import sk.tallemex.utils.ConvertUtils;
import sk.tallemex.utils.MsgUtils;

/**
 * Listens to its own component events so it can redo the absolute layout. As the focus listener of
 * the five input fields it selects their whole text on focus, so typing replaces the old value
 * instead of adding to it.
 */
public class MainFrame extends view.MainFrame implements ComponentListener, FocusListener {

    /**
     * Background colours keyed to the bill item action type. setActionType paints the input fields
     * with them and createItem paints each table row, so the input row and the rows it produces
     * share one colour per action type.
     */
    private static final Color COMMODITY_SELL_COLOR = Color.white;
    private static final Color COMMODITY_ANNULMENT_COLOR = new Color(255, 221, 221);
    private static final Color COMMODITY_RETURN_COLOR = new Color(215, 255, 215);
    private static final Color CONTAINER_RETURN_COLOR = new Color(221, 221, 255);
    /**
     * Background colours for the discount field chosen by setField(DISCOUNT_TYPE): the relative
     * colour when the flag is true and the absolute colour when it is false.
     */
    private static final Color RELATIVE_DISCOUNT_BG_COLOR = new Color(255, 255, 255);
    private static final Color ABSOLUTE_DISCOUNT_BG_COLOR = new Color(168, 181, 242);
    /**
     * Row colour for refund asset items. createItem tests for that item class before it looks at
     * the action type, so this colour takes precedence over the action-type colours.
     */
    private static final Color REFUND_ASSETS_COLOR = new Color(200, 200, 200);
    /**
     * Modes accepted by setBehaviour. Any other value switches back to normal mode.
     */
    public static final int BEHAVIOUR_NORMAL = 0;
    public static final int BEHAVIOUR_SELECT_COMMODITY = 1;
    public static final int BEHAVIOUR_SEARCH_COMMODITY = 2;
    /**
     * Read by the key actions and by the undo listeners on the code and name fields. It decides
     * whether Up, Down, Page and Enter drive the selection panel and whether typing is checked
     * against the live search.
     */
    private int behaviourType = BEHAVIOUR_NORMAL;
    /**
     * Model column indexes of the bill table. They index both COLUMN_NAMES_FOR_BILL_ITEMS and
     * every row array in billItems, so all three must stay in step when a column is added or
     * moved.
     */
    public static final int COLUMN_TYPE = 0;
    public static final int COLUMN_PORADOVE_CISLO = 1;
    public static final int COLUMN_KOD_TOVARU = 2;
    public static final int COLUMN_NAZOV_TOVARU = 3;
    public static final int COLUMN_JEDNOTKOVA_CENA = 4;
    public static final int COLUMN_DPH = 5;
    public static final int COLUMN_MNOZSTVO = 6;
    public static final int COLUMN_MJ = 7;
    public static final int COLUMN_CENA_SPOLU = 8;
    public static final int COLUMN_KOD_SKLADU = 9;
    public static final int COLUMN_ZLAVA = 10;
    /**
     * Default preferred widths, used only when the setup holds no saved
     * main_frame.paragon_item.column_size list.
     */
    private static final int[] COLUMN_SIZES_FOR_BILL_ITEMS
            = new int[]{20, 40, 90, 300, 80, 50, 70, 50, 80, 90, 300, 100};
    /**
     * Passed to uctenka.setFixedColumns. It lists every column except COLUMN_ZLAVA.
     */
    private static final int[] FIXED_COLUMNS_FOR_BILL_ITEMS = new int[]{COLUMN_TYPE, COLUMN_PORADOVE_CISLO,
        COLUMN_KOD_TOVARU, COLUMN_NAZOV_TOVARU,
        COLUMN_JEDNOTKOVA_CENA, COLUMN_DPH, COLUMN_MNOZSTVO,
        COLUMN_MJ, COLUMN_CENA_SPOLU, COLUMN_KOD_SKLADU};
    /**
     * Header texts. The array length is the model's column count and also the size of each row
     * array built for billItems, 11 in both cases.
     */
    private static final String[] COLUMN_NAMES_FOR_BILL_ITEMS = new String[]{
        " ",
        Localization.getString("paragon_record.column.id"),
        Localization.getString("paragon_record.column.commodity_code"),
        Localization.getString("paragon_record.column.commodity_name"),
        Localization.getString("paragon_record.column.commodity_unit_price"),
        Localization.getString("paragon_record.column.commodity_vat"),
        Localization.getString("paragon_record.column.commodity_amount"),
        Localization.getString("paragon_record.column.commodity_unit"),
        Localization.getString("paragon_record.column.commodity_price_together"),
        Localization.getString("paragon_record.column.warehouse_code"),
        Localization.getString("paragon_record.column.discount")};
    /**
     * IDs for setField, getField and setFocus beyond the inherited field IDs. setField handles
     * DISCOUNT_TYPE, DISCOUNT, USER, SYNCHRONIZED, MARGE and RABATE, while setFocus handles
     * DISCOUNT and ADD_ITEM.
     */
    public static final int DISCOUNT_TYPE = 100;
    public static final int DISCOUNT = 101;
    public static final int ADD_ITEM = 102;
    public static final int USER = 103;
    public static final int SYNCHRONIZED = 105;
    public static final int MARGE = 106;
    public static final int RABATE = 107;
    /**
     * Component stored by the last setFocus call. The traversal policy returns it after it has
     * sent a field's value to the controller, so it stays null until setFocus has run at least
     * once.
     */
    private Component focus = null;
    /**
     * Last accepted texts of the code and name fields in search mode. An edit that makes the text
     * longer than these and finds no match is undone, while shorter texts are always accepted.
     */
    private String lastKodTovaru = "";
    private String lastNazovTovaru = "";
    /**
     * Table data: one array of COLUMN_NAMES_FOR_BILL_ITEMS.length cells per bill item, in bill
     * order. The model reads it without copying, so each change must be followed by the matching
     * fire call on the model.
     */
    private Vector<MultiLineCellRendererValues[]> billItems = new Vector<MultiLineCellRendererValues[]>();
    private SelectCommodityPanel selectCommodityPanel;
    /**
     * Decimal places for quantities, used by setField(MNOZSTVO_TOVARU) and, after
     * setMnozstvoDesatinneMiesta, by the quantity column renderer.
     */
    private int mnozstvoDesatinneMiesta = 3;
    // Toolbar a hlavne "buttony"
    private JToolBar statusBar = new JToolBar();
    /**
     * Each button and menu item below only passes a fixed command code, sometimes with an
     * argument, to cashController.userCommand, and the controller decides what happens. Several of
     * these codes are also bound to keys in the constructor, for example 44 to Delete, 39 to F11
     * and 40 to F12, so a changed code has to be changed in both places.
     */
    private JButton addItem = new JButton(new AbstractAction(Localization.getString("command.add_item_to_bill")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(38, null, null);
        }
    });
    private JButton removeItem = new JButton(new AbstractAction(Localization.getString("command.remove_item_from_bill")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(44, null, null);
        }
    });
    private JButton addDeposite = new JButton(new AbstractAction(Localization.getString("command.commodity_deposit_add")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(39, null, null);
        }
    });
    private JButton groupItem = new JButton(new AbstractAction(Localization.getString("command.commodity_group_item")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(52, null, null);
        }
    });
    private JButton removeDeposite = new JButton(new AbstractAction(Localization.getString("command.commodity_deposit_remove")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(40, null, null);
        }
    });
    /**
     * Sends command 7 with false, the same as plain F2. Alt+F2 sends true instead.
     */
    private JButton commodityByCodeButton = new JButton(new AbstractAction("F2 - " + Localization.getString("command.commodity_by_code")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(7, false, null);
        }
    });
    private JButton commodityByNameButton = new JButton(new AbstractAction("F3 - " + Localization.getString("command.commodity_by_name")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(8, false, null);
        }
    });
    /**
     * Sends command 9 with argument 1, the same as plain F5. Alt+F5 and Ctrl+F5 send 2 and 3 with
     * the same command.
     */
    private JButton paymentButton = new JButton(new AbstractAction("F5 - " + Localization.getString("command.payment")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(9, 1, null);
        }
    });
    private JButton cashButton = new JButton(new AbstractAction("F6 - " + Localization.getString("command.add_remove_cash")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(2, null, null);
        }
    });
    /**
     * Sends command 10000, which is also sent by F9 and by the exit menu item.
     */
    private JButton exitButton = new JButton(new AbstractAction("F9 - " + Localization.getString("command.exit")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(10000, null, null);
        }
    });
    // Label v hlavnom okne
    protected JLabel lblTraining = new JLabel(" * * *  " + Localization.getString("main_frame.label.training") + "  * * * ");
    /**
     * Its text comes from setField(PRINT_PARAGON_MODE). init places it at the same spot and in the
     * same red 30-point font as lblTraining.
     */
    protected JLabel lblParagonMode = new JLabel("");
    /**
     * Status bar texts, filled by setField(CONNECT_DB) and setField(SYNCHRONIZED).
     */
    private JLabel connectDB = new JLabel("");
    private JLabel synchronization = new JLabel("");
    // Hlavne komponenty okna
    private JPanel centralPanel = new JPanel();
    // Centrálny panel "pokladny"
    private JPanel dkpPanel = new JPanel(null);
    private JLabel dkp = new JLabel("", SwingConstants.CENTER);
    // Centrálny panel "pokladny"
    private JPanel paragonNumberPanel = new JPanel(null);
    private JLabel paragonNumber = new JLabel("", SwingConstants.CENTER);
    // Centrálny panel "pokladny"
    private JPanel posNumberPanel = new JPanel(null);
    private JLabel posNumber = new JLabel("", SwingConstants.CENTER);
    // Centrálny panel "pokladny"
    private JPanel userPanel = new JPanel(null);
    private JLabel userLabel = new JLabel("", SwingConstants.CENTER);
    /**
     * Only one of userLabel and userButton is placed in userPanel, depending on the special
     * security setting read in the constructor. setField(USER) writes to both, so the name shows
     * whichever one is present.
     */
    private JButton userButton = new JButton(new AbstractAction("...") {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(45, null, null);
        }
    });
    // Centrálny panel "pokladny"
    private JPanel firmaPanel = new JPanel(null);
    private JLabel firma = new JLabel("", SwingConstants.CENTER);
    // Centrálny panel "pokladny"
    private JPanel odberatelPanel = new JPanel(null);
    /**
     * Filled through setField(ODBERATEL). billHeaderChanged puts the customer's ICO and name here,
     * or an empty text when there is no customer.
     */
    private JLabel odberatel = new JLabel("", SwingConstants.LEFT);
    private JButton odberatelButton = new JButton(new AbstractAction("...") {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(5, null, null);
        }
    });
    private JButton novyOdberatelButton = new JButton(new AbstractAction(Localization.getString("command.new_customer")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(27, null, null);
        }
    });
    /**
     * Built in the constructor with two actions that send 5 and 27, the same codes as
     * odberatelButton and novyOdberatelButton.
     */
    private DropDownButton odberatelCommand;
    // Centrálny panel "pokladny"
    private JPanel datumPanel = new JPanel(null);
    private JLabel datum = new JLabel("", SwingConstants.CENTER);
    // Centrálny panel "pokladny"
    private JPanel cenaSpoluPanel = new JPanel(null);
    /**
     * Bill total. cenaSpoluMena and mena show a second currency and are made visible only by
     * setField(DRUHOTNA_MENA) with a non-null value.
     */
    private JLabel cenaSpolu = new JLabel("0.00", SwingConstants.RIGHT);
    private JLabel cenaSpoluMena = new JLabel("0.00", SwingConstants.RIGHT);
    private JLabel mena = new JLabel("EUR", SwingConstants.LEFT);
    private JLabel depositLabel = new JLabel(Localization.getString("main_frame.label.deposit") + ":", SwingConstants.RIGHT);
    private JLabel deposit = new JLabel("0.00", SwingConstants.LEFT);
    /**
     * marge and rabate occupy one position. setField only makes visible the one that the
     * ShowMargeOrRabate setting selects.
     */
    private JLabel marge = new JLabel("", SwingConstants.RIGHT);
    private JLabel rabate = new JLabel("", SwingConstants.RIGHT);
    /**
     * Holds the annulment, return, container and table buttons. setActionType darkens the text of
     * the button that matches the current action type and greys the others.
     */
    private JToolBar actionTypePanel = new JToolBar();
    private JButton storno = new JButton(new AbstractAction(Localization.getString("main_frame.label.commodity_annulment")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(22, null, null);
        }
    });
    private JButton returnCommodity = new JButton(new AbstractAction(Localization.getString("main_frame.label.return_commodity")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(21, null, null);
        }
    });
    private JButton obal = new JButton(new AbstractAction(Localization.getString("main_frame.label.returnable_container")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(10005, null, null);
        }
    });
    /**
     * Has no text of its own. billHeaderChanged sets it from the bill's table and sub-table, for
     * example "Table: 4 (2)" if the localized label reads "Table".
     */
    private JButton table = new JButton(new AbstractAction("") {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(3, null, null);
        }
    });
    // Centrálny panel "pokladny"
    private JPanel tovarPanel = new JPanel(null);
    /**
     * Code field. Besides the traversal policy it has its own Enter and Ctrl+E bindings, arrow and
     * page bindings, and an undo listener that filters typing in search mode.
     */
    private JTextField kodTovaru = new JTextField("");
    private JTextField nazovTovaru = new JTextField("");
    // Centrálny panel "pokladny"
    private JPanel mnozstvoPanel = new JPanel(null);
    private JTextField mnozstvoTovaru = new JTextField("");
    private JTextField mjTovaru = new JTextField("");
    // Centrálny panel "pokladny"
    private JPanel jedCenaPanel = new JPanel(null);
    private JTextField jedCenaTovaru = new JTextField("");
    // Centrálny panel "pokladny"
    private JPanel discountPanel = new JPanel(null);
    private JCheckBox discountType = new JCheckBox();
    private JTextField discountTovaru = new JTextField("");
    private JLabel discountSuffix = new JLabel("", SwingConstants.LEFT);
    // Centrálny panel "pokladny"
    private JPanel spoluPanel = new JPanel(null);
    private JTextField spoluTovar = new JTextField("");
    // Centrálny panel "pokladny"
    private WorkingBill bill;
    private JMenuBar menuBar = new JMenuBar();
    private JMenu uzavierkyMenu = new JMenu(Localization.getString("menu.closing"));
    /**
     * Closure items use CashController constants where they exist and literal codes elsewhere. The
     * three monthly items send command 15 with 1, 2 or 3, and the repeated daily closure sends 14
     * with 3.
     */
    private JMenuItem dennaUzavierka = new JMenuItem(new AbstractAction(Localization.getString("command.daily_closing")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(CashController.DAILY_CLOSURE_DIALOG, null, null);
        }
    });
    private JMenuItem dennaUzavierkaOpakovana = new JMenuItem(new AbstractAction(Localization.getString("command.daily_closing_repeating")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(14, 3, null);
        }
    });
    private JMenuItem intervalovaUzavierkaDatum = new JMenuItem(new AbstractAction(Localization.getString("command.interval_report_date")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(CashController.INTERVALOVA_UZAVIERKA_DATUM, null, null);
        }
    });
    private JMenuItem intervalovaUzavierkaCislo = new JMenuItem(new AbstractAction(Localization.getString("command.interval_report_number")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(CashController.INTERVALOVA_UZAVIERKA_CISLO, null, null);
        }
    });
    private JMenuItem refundAssets = new JMenuItem(new AbstractAction(Localization.getString("command.refund_assets")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(CashController.REFUND_ASSETS, null, null);
        }
    });
    private JMenuItem payBrokering = new JMenuItem(new AbstractAction(Localization.getString("command.brokering")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(CashController.PAY_BROKERING, null, null);
        }
    });
    private JMenuItem mesacnaUzavierka = new JMenuItem(new AbstractAction(Localization.getString("command.monthly_closing")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(15, 1, null);
        }
    });
    private JMenuItem mesacnaUzavierkaPriebezna = new JMenuItem(new AbstractAction(Localization.getString("command.monthly_closing_continuous")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(15, 2, null);
        }
    });
    private JMenuItem mesacnaUzavierkaOpakovana = new JMenuItem(new AbstractAction(Localization.getString("command.monthly_closing_repeating")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(15, 3, null);
        }
    });
    private JMenuItem monthlyReport = new JMenuItem(new AbstractAction(Localization.getString("command.monthly_report")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(CashController.MONTHLY_REPORT_DIALOG, null, null);
        }
    });
    private JMenuItem yearlyClosure = new JMenuItem(new AbstractAction(Localization.getString("command.yearly_closure")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(212, null, null);
        }
    });
    private JMenuItem financnaInventura = new JMenuItem(new AbstractAction(Localization.getString("command.financial_inventory")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(58, null, null);
        }
    });
    private JMenu prehladyMenu = new JMenu(Localization.getString("menu.review"));
    private JMenuItem pohybHotovost = new JMenuItem(new AbstractAction(Localization.getString("command.cash_movement")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(10, null, null);
        }
    });
    private JMenuItem uctenky = new JMenuItem(new AbstractAction(Localization.getString("command.paragon_list")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(11, null, null);
        }
    });
    private JMenu pokladnaMenu = new JMenu(Localization.getString("menu.cash"));
    private JMenuItem login = new JMenuItem(new AbstractAction(Localization.getString("command.login")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(16, null, null);
        }
    });
    private JMenuItem logout = new JMenuItem(new AbstractAction(Localization.getString("command.logout")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(17, null, null);
        }
    });
    private JMenu setup = new JMenu(Localization.getString("menu.setup"));
    private JMenuItem setupFM = new JMenuItem(new AbstractAction(Localization.getString("command.setup_fm")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(13, null, null);
        }
    });
    private JMenuItem setupERP = new JMenuItem(new AbstractAction(Localization.getString("command.setup_erp")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(12, null, null);
        }
    });
    private JMenuItem programmerMode = new JMenuItem(new AbstractAction(Localization.getString("command.programmer_mode")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(10030, null, null);
        }
    });
    private JMenuItem trainingMode = new JMenuItem(new AbstractAction(Localization.getString("command.training_mode")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(10029, null, null);
        }
    });
    private JMenuItem exit = new JMenuItem(new AbstractAction(Localization.getString("command.exit")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(10000, null, null);
        }
    });
    private JMenu dokladyMenu = new JMenu(Localization.getString("menu.records"));
    private JMenuItem bookingRecord = new JMenuItem(new AbstractAction(Localization.getString("command.booking_record")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(24, null, null);
        }
    });
    private JMenuItem reservationRecord = new JMenuItem(new AbstractAction(Localization.getString("command.reservation_record")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(26, null, null);
        }
    });
    private JMenuItem reservationCreate = new JMenuItem(new AbstractAction(Localization.getString("command.reservation_create")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(61, null, null);
        }
    });
    private JMenuItem payShipper = new JMenuItem(new AbstractAction(Localization.getString("command.pay_shipper")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(63, null, null);
        }
    });
    private JMenu nastrojeMenu = new JMenu(Localization.getString("menu.tools"));
    /**
     * Calls the controller method directly rather than going through userCommand, just as the
     * Ctrl+L binding does.
     */
    private JMenuItem loadCommodity = new JMenuItem(new AbstractAction(Localization.getString("command.load_commodities")) {
        public void actionPerformed(ActionEvent e) {
            cashController.reloadCommodityList();
        }
    });
    private JMenuItem addCommodityOnStock = new JMenuItem(new AbstractAction(Localization.getString("command.add_commodity_at_stock")) {
        public void actionPerformed(ActionEvent e) {
            cashController.addCommodityAtStock();
        }
    });
    private JMenuItem confirmNote = new JMenuItem(new AbstractAction(Localization.getString("command.confirm_note")) {
        public void actionPerformed(ActionEvent e) {
            cashController.userCommand(10090, null, null);
        }
    });
    // Akcie
    AbstractAction keyUp = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            if (behaviourType == BEHAVIOUR_SELECT_COMMODITY
                    || behaviourType == BEHAVIOUR_SEARCH_COMMODITY) {
                selectCommodityPanel.keyPressed(KeyEvent.VK_UP);
            }
        }
    };
    /**
     * Moves the selection panel in the selection modes. In normal mode it submits the code with
     * command 29, just as Enter does, but only when the event comes from the code field, so Down
     * on the name field does nothing in normal mode.
     */
    AbstractAction keyDown = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            if (behaviourType == BEHAVIOUR_SELECT_COMMODITY
                    || behaviourType == BEHAVIOUR_SEARCH_COMMODITY) {
                selectCommodityPanel.keyPressed(KeyEvent.VK_DOWN);
            } else {
                if (e.getSource().equals(kodTovaru)) {
                    cashController.userCommand(29, kodTovaru.getText(), null);
                }
            }
        }
    };
    /**
     * Page Up and Page Down act only in the selection modes, passing the key on to the selection
     * panel.
     */
    AbstractAction pageUp = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            if (behaviourType == BEHAVIOUR_SELECT_COMMODITY
                    || behaviourType == BEHAVIOUR_SEARCH_COMMODITY) {
                selectCommodityPanel.keyPressed(KeyEvent.VK_PAGE_UP);
            }
        }
    };
    AbstractAction pageDown = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            if (behaviourType == BEHAVIOUR_SELECT_COMMODITY
                    || behaviourType == BEHAVIOUR_SEARCH_COMMODITY) {
                selectCommodityPanel.keyPressed(KeyEvent.VK_PAGE_DOWN);
            }
        }
    };

    /**
     * Builds the whole window in this order: menus, window-wide key bindings, status bar, header
     * panels, total panel, input row, buttons and bill table, and finally disables the frame. It
     * configures uctenka, uctenkaScroll and uctenkaPanel without creating them, so they must
     * already exist when this runs. No bounds are set here; init does that later.
     */
    public MainFrame(CashController mainController, Keyboard keyboard) {
        // The window title is the localized label followed by ERPSingleton.VERSION in square
        // brackets.
        super(mainController, keyboard, Localization.getString("main_frame.label") + "  ["
                + ERPSingleton.VERSION + "]");
        // The selection panel uses the same controller and later sits exactly over the bill panel.
        selectCommodityPanel = new SelectCommodityPanel(mainController, " " + Localization.getString("main_frame.label.select_commodity") + " ");
        // Entries of the customer drop-down: select a customer (5) and new customer (27).
        AbstractAction[] actions = new AbstractAction[]{new AbstractAction(Localization.getString("command.select_customer")) {

                public void actionPerformed(ActionEvent event) {
                    cashController.userCommand(5, null, null);
                }
            }, new AbstractAction(Localization.getString("command.new_customer")) {

                public void actionPerformed(ActionEvent event) {
                    cashController.userCommand(27, null, null);
                }
            }};
        odberatelCommand = new DropDownButton(actions);
        // Moves focus one field back when Up is pressed: discount to unit price, unit price to
        // quantity, quantity to code, and addItem to discount. Unlike a forward move, going back
        // sends no command to the controller.
        AbstractAction keyUpAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (e.getSource().equals(discountTovaru)) {
                    jedCenaTovaru.requestFocusInWindow();
                } else if (e.getSource().equals(jedCenaTovaru)) {
                    mnozstvoTovaru.requestFocusInWindow();
                } else if (e.getSource().equals(mnozstvoTovaru)) {
                    kodTovaru.requestFocusInWindow();
                } else if (e.getSource().equals(addItem)) {
                    discountTovaru.requestFocusInWindow();
                }
            }
        };
        // Forward moves submit the field being left and then land on the component that setFocus
        // last stored. Backward moves follow a fixed ring (code, addItem, discount, unit price,
        // quantity, then code again) and send nothing.
        setFocusTraversalPolicy(new FocusTraversalPolicy() {

            // Sends the field's text with its own command (29 for code, 31 for quantity, 32 for
            // unit price, 37 for discount with the type flag) before it reads focus. A setFocus
            // call made while the controller handles that command therefore already decides the
            // target. Commas become dots, so "2,5" is sent as "2.5", while the code is sent as
            // typed.
            public Component getComponentAfter(Container aContainer, Component aComponent) {
                if (aComponent.equals(kodTovaru)) {
                    cashController.userCommand(29, kodTovaru.getText(), null);
                    return focus;
                } else if (aComponent.equals(mnozstvoTovaru)) {
                    cashController.userCommand(31, mnozstvoTovaru.getText().replace(",", "."), null);
                    return focus;
                } else if (aComponent.equals(jedCenaTovaru)) {
                    cashController.userCommand(32, jedCenaTovaru.getText().replace(",", "."), null);
                    return focus;
                } else if (aComponent.equals(discountTovaru)) {
                    cashController.userCommand(37, discountType.isSelected(), discountTovaru.getText().replace(",", "."));
                    return focus;
                } else if (aComponent.equals(addItem)) {
                    return kodTovaru;
                }
                // Any other component, addItem included, moves forward to the code field.
                return kodTovaru;
            }

            // Fixed backward ring. Components outside it go back to the code field.
            public Component getComponentBefore(Container aContainer, Component aComponent) {
                if (aComponent.equals(kodTovaru)) {
                    return addItem;
                } else if (aComponent.equals(addItem)) {
                    return discountTovaru;
                } else if (aComponent.equals(discountTovaru)) {
                    return jedCenaTovaru;
                } else if (aComponent.equals(mnozstvoTovaru)) {
                    return kodTovaru;
                } else if (aComponent.equals(jedCenaTovaru)) {
                    return mnozstvoTovaru;
                }
                return kodTovaru;
            }

            // The code field is where focus starts, and discount is the last field of the cycle.
            public Component getFirstComponent(Container aContainer) {
                return kodTovaru;
            }

            public Component getLastComponent(Container aContainer) {
                return discountTovaru;
            }

            public Component getDefaultComponent(Container aContainer) {
                return kodTovaru;
            }
        });
        // Menu bar order: cash, closures, reviews, records, tools. Which optional items appear
        // depends on the fiscal module and synchronizer types, checked once here.
        setJMenuBar(menuBar);
        menuBar.add(pokladnaMenu);
        pokladnaMenu.add(login);
        pokladnaMenu.add(logout);
        pokladnaMenu.addSeparator();
        pokladnaMenu.add(setup);
        setup.add(setupERP);
        setup.add(setupFM);
        setup.add(programmerMode);
        setup.addSeparator();
        setup.add(trainingMode);
        pokladnaMenu.addSeparator();
        pokladnaMenu.add(exit);
        menuBar.add(uzavierkyMenu);
        uzavierkyMenu.add(dennaUzavierka);
        uzavierkyMenu.add(dennaUzavierkaOpakovana);
        uzavierkyMenu.addSeparator();
        // The fiscal module type picks the closure set. An FMInterface289 module gets the two
        // interval closures, any other module gets the three monthly ones and, further down, the
        // yearly closure. The monthly report and financial inventory appear in both cases.
        if (ERPSingleton.getFM() instanceof FMInterface289) {
            uzavierkyMenu.add(intervalovaUzavierkaDatum);
            uzavierkyMenu.add(intervalovaUzavierkaCislo);
        } else {
            uzavierkyMenu.add(mesacnaUzavierka);
            uzavierkyMenu.add(mesacnaUzavierkaPriebezna);
            uzavierkyMenu.add(mesacnaUzavierkaOpakovana);
        }
        uzavierkyMenu.add(monthlyReport);
        if (!(ERPSingleton.getFM() instanceof FMInterface289)) {
            uzavierkyMenu.addSeparator();
            uzavierkyMenu.add(yearlyClosure);
        }
        uzavierkyMenu.addSeparator();
        uzavierkyMenu.add(financnaInventura);
        menuBar.add(prehladyMenu);
        prehladyMenu.add(pohybHotovost);
        prehladyMenu.add(uctenky);
        menuBar.add(dokladyMenu);
        dokladyMenu.add(bookingRecord);
        // Reservation items appear only when the synchronizer is a Reservation, which is also the
        // condition for the Ctrl+T binding below.
        if (ERPSingleton.getSynchronizer() instanceof Reservation) {
            dokladyMenu.addSeparator();
            dokladyMenu.add(reservationRecord);
            dokladyMenu.add(reservationCreate);
        }
        if (ERPSingleton.getSynchronizer() instanceof Shipper) {
            dokladyMenu.addSeparator();
            dokladyMenu.add(payShipper);
        }
        // Refund assets and brokering, like confirmNote in the tools menu, are offered only with
        // an FMInterface289 module.
        if (ERPSingleton.getFM() instanceof FMInterface289) {
            dokladyMenu.addSeparator();
            dokladyMenu.add(refundAssets);
            dokladyMenu.add(payBrokering);
        }
        menuBar.add(nastrojeMenu);
        nastrojeMenu.add(loadCommodity);
        nastrojeMenu.addSeparator();
        nastrojeMenu.add(addCommodityOnStock);
        if (ERPSingleton.getFM() instanceof FMInterface289) {
            nastrojeMenu.addSeparator();
            nastrojeMenu.add(confirmNote);
        }
        // Ctrl+T sends 61, the same code as the reservationCreate menu item, and is bound only
        // when that item is present.
        if (ERPSingleton.getSynchronizer() instanceof Reservation) {
            getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK), "actionCreateReservation");
            getRootPane().getActionMap().put("actionCreateReservation", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    cashController.userCommand(61, null, null);
                }
            });
        }
        // Every window-wide shortcut uses the root pane's WHEN_IN_FOCUSED_WINDOW map, so it fires
        // whichever child has focus, unless that child's own binding for the same key handles it
        // first. Ctrl+D sends command 60.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK), "actionSetDiscountForAllItems");
        getRootPane().getActionMap().put("actionSetDiscountForAllItems", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cashController.userCommand(60, null, null);
            }
        });
        // Ctrl+K sends 10077. Ctrl+L reloads the commodity list directly, as the tools menu does.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.CTRL_MASK), "actionLoadFromExternalDatabank");
        getRootPane().getActionMap().put("actionLoadFromExternalDatabank", new AbstractAction() {

            public void actionPerformed(ActionEvent event) {
                cashController.userCommand(10077, null, null);
            }
        });
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK), "actionRefreshCommodityList");
        getRootPane().getActionMap().put("actionRefreshCommodityList", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cashController.reloadCommodityList();
            }
        });
        // Escape sends 10006 in every mode. Leaving the selection modes is up to the controller
        // calling setBehaviour.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
        getRootPane().getActionMap().put("actionESC", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cashController.userCommand(10006, null, null);
            }
        });
        // F1 sends 51 with false. F2 and F3 repeat the buttons' commands 7 and 8 with false.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "actionF1");
        getRootPane().getActionMap().put("actionF1", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cashController.userCommand(51, false, null);
            }
        });
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "actionF2");
        getRootPane().getActionMap().put("actionF2", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cashController.userCommand(7, false, null);
            }
        });
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), "actionF3");
        getRootPane().getActionMap().put("actionF3", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cashController.userCommand(8, false, null);
            }
        });
        // Bound to Alt+F2 although the action name says CTRL; the name is only a lookup key. It
        // sends command 7 with true, and Alt+F3 below does the same with command 8.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.ALT_MASK), "actionCTRLF2");
        getRootPane().getActionMap().put("actionCTRLF2", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cashController.userCommand(7, true, null);
            }
        });

        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, InputEvent.ALT_MASK), "actionCTRLF3");
        getRootPane().getActionMap().put("actionCTRLF3", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cashController.userCommand(8, true, null);
            }
        });
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "actionF5");
        getRootPane().getActionMap().put("actionF5", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cashController.userCommand(9, 1, null);
            }
        });

        // Alt+F5 and the release of Print Screen (the true argument binds the release, not the
        // press) both send command 9 with 2.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, KeyEvent.ALT_MASK), "actionAltF5");
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_PRINTSCREEN, 0, true), "actionAltF5");
        getRootPane().getActionMap().put("actionAltF5", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cashController.userCommand(9, 2, null);
            }
        });

        // Ctrl+F5 and Scroll Lock both send command 9 with 3.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, KeyEvent.CTRL_MASK), "actionCtrlF5");
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_SCROLL_LOCK, 0), "actionCtrlF5");
        getRootPane().getActionMap().put("actionCtrlF5", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cashController.userCommand(9, 3, null);
            }
        });
        // F6 repeats the cash button's command 2.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0), "actionF6");
        getRootPane().getActionMap().put("actionF6", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cashController.userCommand(2, null, null);
            }
        });
        // Sends the opposite of the checkbox's current state. A click on the checkbox sends its
        // state after the click has flipped it, so both paths ask for the new type. On the F7 path
        // the box itself changes only when the controller calls setField(DISCOUNT_TYPE).
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0), "actionF7");
        getRootPane().getActionMap().put("actionF7", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cashController.userCommand(36, !discountType.isSelected(), null);
            }
        });
        // F8 sends 48. F9 sends 10000 like the exit button, and F11 and F12 repeat the deposit add
        // and remove codes 39 and 40.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), "actionF8");
        getRootPane().getActionMap().put("actionF8", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cashController.userCommand(48, null, null);
            }
        });
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0), "actionF9");
        getRootPane().getActionMap().put("actionF9", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cashController.userCommand(10000, null, null);
            }
        });
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0), "actionF11");
        getRootPane().getActionMap().put("actionF11", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cashController.userCommand(39, null, null);
            }
        });
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0), "actionF12");
        getRootPane().getActionMap().put("actionF12", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cashController.userCommand(40, null, null);
            }
        });
        // Ctrl+O repeats the customer command 5. Ctrl+R, Ctrl+M and Ctrl+B below repeat the
        // return, annulment and container buttons (21, 22 and 10005), whose tooltips name these
        // keys.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK), "CTRL+O");
        getRootPane().getActionMap().put("CTRL+O", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cashController.userCommand(5, null, null);
            }
        });
        // Ctrl+N sends 20.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK), "CTRL+N");
        getRootPane().getActionMap().put("CTRL+N", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cashController.userCommand(20, null, null);
            }
        });
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK), "CTRL+R");
        getRootPane().getActionMap().put("CTRL+R", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cashController.userCommand(21, null, null);
            }
        });
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK), "CTRL+M");
        getRootPane().getActionMap().put("CTRL+M", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cashController.userCommand(22, null, null);
            }
        });
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK), "CTRL+B");
        getRootPane().getActionMap().put("CTRL+B", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cashController.userCommand(10005, null, null);
            }
        });
        // Ctrl+F1 to Ctrl+F4 all send command 35 and differ only in the key name passed as the
        // third argument.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.CTRL_DOWN_MASK), "CTRL+F1");
        getRootPane().getActionMap().put("CTRL+F1", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cashController.userCommand(35, null, "F1");
            }
        });
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.CTRL_DOWN_MASK), "CTRL+F2");
        getRootPane().getActionMap().put("CTRL+F2", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cashController.userCommand(35, null, "F2");
            }
        });
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, InputEvent.CTRL_DOWN_MASK), "CTRL+F3");
        getRootPane().getActionMap().put("CTRL+F3", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cashController.userCommand(35, null, "F3");
            }
        });
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.CTRL_DOWN_MASK), "CTRL+F4");
        getRootPane().getActionMap().put("CTRL+F4", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cashController.userCommand(35, null, "F4");
            }
        });
        // Delete sends 44, the same code as removeItem.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "actionDELETE");
        getRootPane().getActionMap().put("actionDELETE", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cashController.userCommand(44, null, null);
            }
        });
        // Pause sends 10014.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAUSE, 0), "NOSALE");
        getRootPane().getActionMap().put("NOSALE", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cashController.userCommand(10014, null, null);
            }
        });
        // Maximized at start. The layout is not computed here because init needs centralPanel's
        // real size, which componentShown and componentResized provide.
        setExtendedState(JFrame.MAXIMIZED_BOTH);
        addComponentListener(this);

        // Toolbar
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(statusBar, BorderLayout.SOUTH);
        statusBar.setFloatable(false);
        statusBar.add(commodityByCodeButton);
        statusBar.add(commodityByNameButton);
        statusBar.add(paymentButton);
        statusBar.add(cashButton);

        statusBar.add(exitButton);

        // Synchronizator, prepojenie na DB
        JPanel sbRight = new JPanel(new BorderLayout());
        JPanel synchroStatus = new JPanel(new GridLayout(1, 3));
        JLabel l = new JLabel(Localization.getString("main_frame.label.remote_db") + ": ");
        l.setPreferredSize(new Dimension(100, 20));
        synchroStatus.add(l);
        connectDB.setPreferredSize(new Dimension(100, 20));
        synchroStatus.add(connectDB);
        synchronization.setPreferredSize(new Dimension(100, 20));
        synchroStatus.add(synchronization);
        sbRight.add(synchroStatus, BorderLayout.EAST);
        statusBar.add(sbRight);

        // Hlavny panel - pokladna
        getContentPane().add(centralPanel, BorderLayout.CENTER);
        // Null layout, so every child needs explicit bounds from init. Until init runs they have
        // zero size.
        centralPanel.setLayout(null);

        // DKP panel hlavneho okna
        dkpPanel.setBorder(BorderFactory.createTitledBorder(Localization.getString("main_frame.label.dkp")));
        centralPanel.add(dkpPanel);
        dkpPanel.add(dkp);

        // Číslo paragonu panel hlavneho okna
        paragonNumberPanel.setBorder(BorderFactory.createTitledBorder(Localization.getString("main_frame.label.paragon_number")));
        centralPanel.add(paragonNumberPanel);
        paragonNumberPanel.add(paragonNumber);

        posNumberPanel.setBorder(BorderFactory.createTitledBorder(Localization.getString("main_frame.label.pos_number")));
        centralPanel.add(posNumberPanel);
        posNumberPanel.add(posNumber);

        // User panel hlavneho okna
        userPanel.setBorder(BorderFactory.createTitledBorder(Localization.getString("main_frame.label.user")));
        centralPanel.add(userPanel);
        // A special security setting of 0 shows the user as a plain label. Any other value shows a
        // button that sends 45.
        if (ERPSingleton.getConfig().getStandardSetup().getSpecialSecurityBehaviour() == 0) {
            userPanel.add(userLabel);
        } else {
            userPanel.add(userButton);
        }

        // Firma hlavneho okna
        firmaPanel.setBorder(BorderFactory.createTitledBorder(Localization.getString("main_frame.label.company")));
        centralPanel.add(firmaPanel);
        firmaPanel.add(firma);

        // Odberate hlavneho okna
        odberatelPanel.setBorder(BorderFactory.createTitledBorder(Localization.getString("main_frame.label.customer")));
        centralPanel.add(odberatelPanel);
        odberatelPanel.add(odberatel);
        // Only the label and the drop-down are added to the customer panel.
        odberatelPanel.add(odberatelCommand);

        // Datum hlavneho okna
        datumPanel.setBorder(BorderFactory.createTitledBorder(Localization.getString("main_frame.label.date")));
        centralPanel.add(datumPanel);
        datumPanel.add(datum);

        // Cena spolu hlavneho okna
        cenaSpoluPanel.setBorder(BorderFactory.createLineBorder(Color.black));
        centralPanel.add(cenaSpoluPanel);
        cenaSpoluPanel.add(lblTraining);
        cenaSpoluPanel.add(lblParagonMode);
        cenaSpoluPanel.add(cenaSpolu);
        cenaSpoluPanel.add(cenaSpoluMena);
        cenaSpoluPanel.add(mena);
        cenaSpoluPanel.add(depositLabel);
        cenaSpoluPanel.add(deposit);
        cenaSpoluPanel.add(marge);
        cenaSpoluPanel.add(rabate);
        cenaSpoluPanel.add(actionTypePanel);
        actionTypePanel.setFloatable(false);
        actionTypePanel.add(storno);
        actionTypePanel.add(returnCommodity);
        actionTypePanel.add(obal);
        actionTypePanel.add(table);
        // Only a press on either currency label sends command 53. The other mouse events are
        // ignored.
        MouseListener menaMouseListener = new MouseListener() {

            public void mouseClicked(MouseEvent me) {
            }

            public void mouseEntered(MouseEvent me) {
            }

            public void mouseExited(MouseEvent me) {
            }

            public void mousePressed(MouseEvent me) {
                cashController.userCommand(53, null, null);
            }

            public void mouseReleased(MouseEvent me) {
            }
        };
        mena.addMouseListener(menaMouseListener);
        cenaSpoluMena.addMouseListener(menaMouseListener);

        // Panel nazvu tovaru
        tovarPanel.setBorder(new TitledBorder(Localization.getString("main_frame.label.commodity")));
        centralPanel.add(tovarPanel);
        tovarPanel.add(kodTovaru);
        // Read-only in normal mode. setBehaviour makes it editable for the selection modes.
        nazovTovaru.setEditable(false);
        tovarPanel.add(nazovTovaru);
        kodTovaru.addFocusListener(this);
        // Enter on the code field. It uses the field's own focused input map, so it is handled
        // before any window-wide binding.
        kodTovaru.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionPLU");
        kodTovaru.getActionMap().put("actionPLU", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (behaviourType == BEHAVIOUR_SELECT_COMMODITY
                        || behaviourType == BEHAVIOUR_SEARCH_COMMODITY) {
                    String text = kodTovaru.getText();
                    // A text starting with '*' bypasses the selection panel even in the selection
                    // modes and is submitted with command 29 as in normal mode. Any other text
                    // lets the panel act on Enter.
                    if (text.length() > 0
                            && text.charAt(0) == '*') {
                        cashController.userCommand(29, text, null);
                    } else {
                        selectCommodityPanel.keyPressed(KeyEvent.VK_ENTER);
                    }
                } else {
                    cashController.userCommand(29, kodTovaru.getText(), null);
                }
            }
        });
        // Ctrl+E in normal mode sends command 30 with a '*' prefix, so "8586" is sent as "*8586".
        // In the selection modes it does nothing.
        kodTovaru.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK), "actionEAN");
        kodTovaru.getActionMap().put("actionEAN", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (behaviourType != BEHAVIOUR_SELECT_COMMODITY
                        && behaviourType != BEHAVIOUR_SEARCH_COMMODITY) {
                    cashController.userCommand(
                            30,
                            "*" + kodTovaru.getText(), null);
                }
            }
        });
        // The listener is itself an UndoManager, so it records each edit and can undo the very
        // edit it has just seen. In select mode every edit sends command 42. In search mode edits
        // are checked against the panel's search on column 0.
        kodTovaru.getDocument().addUndoableEditListener(new UndoManager() {

            public void undoableEditHappened(UndoableEditEvent e) {
                addEdit(e.getEdit());
                if (behaviourType == BEHAVIOUR_SELECT_COMMODITY) {
                    cashController.userCommand(42, null, null);
                } else if (behaviourType == BEHAVIOUR_SEARCH_COMMODITY) {
                    String text = kodTovaru.getText();
                    // An edit is rejected only if the text does not start with '*', the search
                    // finds nothing, and the text is longer than the last accepted one. Example:
                    // "12" was accepted, "9" is typed, "129" matches nothing, so the code beeps
                    // and undoes back to "12". Deleting to "1" is kept even without a match.
                    if ((text.length() <= 0
                            || text.charAt(0) != '*')
                            && !selectCommodityPanel.search(kodTovaru.getText(), 0)
                            && lastKodTovaru.length() < kodTovaru.getText().length()) {
                        MsgUtils.beep();
                        undo();
                        return;
                    }
                    // Updated only for accepted edits, so the length comparison always refers to
                    // the last text that matched.
                    lastKodTovaru = kodTovaru.getText();
                }
            }
        });
        nazovTovaru.addFocusListener(this);
        // Same filtering on the name field, searching column 1. Here there is no '*' exception.
        nazovTovaru.getDocument().addUndoableEditListener(new UndoManager() {

            public void undoableEditHappened(UndoableEditEvent e) {
                addEdit(e.getEdit());
                if (behaviourType == BEHAVIOUR_SELECT_COMMODITY) {
                    cashController.userCommand(42, null, null);
                } else if (behaviourType == BEHAVIOUR_SEARCH_COMMODITY) {
                    if (!selectCommodityPanel.search(nazovTovaru.getText(), 1)
                            && lastNazovTovaru.length() < nazovTovaru.getText().length()) {
                        MsgUtils.beep();
                        undo();
                        return;
                    }
                    lastNazovTovaru = nazovTovaru.getText();
                }
            }
        });
        // Arrow and page keys on both text fields go to the shared actions, which act on the
        // selection panel only in the selection modes.
        kodTovaru.getInputMap(
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0),
                "actionKD");
        kodTovaru.getActionMap().put("actionKD", keyDown);
        kodTovaru.getInputMap(
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0),
                "actionKU");
        kodTovaru.getActionMap().put("actionKU", keyUp);
        kodTovaru.getInputMap(
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0),
                "actionPU");
        kodTovaru.getActionMap().put("actionPU", pageUp);
        kodTovaru.getInputMap(
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0),
                "actionPD");
        kodTovaru.getActionMap().put("actionPD", pageDown);
        nazovTovaru.getInputMap(
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0),
                "actionKD");
        nazovTovaru.getActionMap().put("actionKD", keyDown);
        nazovTovaru.getInputMap(
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0),
                "actionKU");
        nazovTovaru.getActionMap().put("actionKU", keyUp);
        nazovTovaru.getInputMap(
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0),
                "actionPU");
        nazovTovaru.getActionMap().put("actionPU", pageUp);
        nazovTovaru.getInputMap(
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0),
                "actionPD");
        nazovTovaru.getActionMap().put("actionPD", pageDown);

        // Panel mnozstva a MJ
        mnozstvoPanel.setBorder(new TitledBorder(" " + Localization.getString("main_frame.label.amount") + " "));
        centralPanel.add(mnozstvoPanel);
        mnozstvoPanel.add(mnozstvoTovaru);
        mnozstvoTovaru.addFocusListener(this);
        // Up moves back to the code field. Down and Enter submit the quantity with command 31,
        // turning a comma into a dot, so "1,5" is sent as "1.5".
        mnozstvoTovaru.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "actionKU");
        mnozstvoTovaru.getActionMap().put("actionKU", keyUpAction);
        mnozstvoTovaru.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "actionCR");
        mnozstvoTovaru.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionCR");
        mnozstvoTovaru.getActionMap().put("actionCR", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cashController.userCommand(31, mnozstvoTovaru.getText().replace(",", "."), null);
            }
        });
        mnozstvoPanel.add(mjTovaru);
        mjTovaru.setEditable(false);

        // Panel jednotkovej ceny
        jedCenaPanel.setBorder(new TitledBorder(" " + Localization.getString("main_frame.label.price_per_unit") + " "));
        centralPanel.add(jedCenaPanel);
        jedCenaPanel.add(jedCenaTovaru);
        // While the unit price field has focus, every insert or removal sends its current text
        // with command 47. Typing "1" then "2" sends "1" and then "12". When the text is changed
        // while another component has focus, for example by setField, nothing is sent back.
        jedCenaTovaru.getDocument().addDocumentListener(new DocumentListener() {

            public void changedUpdate(DocumentEvent e) {
                if (jedCenaTovaru.hasFocus()) {
                    cashController.userCommand(47, jedCenaTovaru.getText().replace(",", "."), null);
                }
            }

            public void insertUpdate(DocumentEvent e) {
                if (jedCenaTovaru.hasFocus()) {
                    cashController.userCommand(47, jedCenaTovaru.getText().replace(",", "."), null);
                }
            }

            public void removeUpdate(DocumentEvent e) {
                if (jedCenaTovaru.hasFocus()) {
                    cashController.userCommand(47, jedCenaTovaru.getText().replace(",", "."), null);
                }
            }
        });
        jedCenaTovaru.addFocusListener(this);
        jedCenaTovaru.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "actionKU");
        jedCenaTovaru.getActionMap().put("actionKU", keyUpAction);
        jedCenaTovaru.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "actionCR");
        jedCenaTovaru.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionCR");
        // Down or Enter submits the final unit price with command 32, the same command that Tab
        // sends through the traversal policy.
        jedCenaTovaru.getActionMap().put("actionCR", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cashController.userCommand(32, jedCenaTovaru.getText().replace(",", "."), null);
            }
        });

        // Panel zlavy
        discountPanel.setBorder(new ComponentTitledBorder(discountType, discountPanel, BorderFactory.createTitledBorder("")));
        // Sends command 36 with the checkbox state after the click has flipped it.
        discountType.setAction(new AbstractAction(Localization.getString("main_frame.label.discount")) {
            public void actionPerformed(ActionEvent e) {
                cashController.userCommand(36, ((JCheckBox) e.getSource()).isSelected(), null);
            }
        });
        centralPanel.add(discountPanel);
        discountPanel.add(discountTovaru);
        discountPanel.add(discountSuffix);
        discountTovaru.addFocusListener(this);
        discountTovaru.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "actionKU");
        discountTovaru.getActionMap().put("actionKU", keyUpAction);
        discountTovaru.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "actionCR");
        discountTovaru.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionCR");
        // Down or Enter submits the discount as command 37 with the type flag first and the
        // dot-normalized text second, matching the traversal policy.
        discountTovaru.getActionMap().put("actionCR", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cashController.userCommand(37, discountType.isSelected(), discountTovaru.getText().replace(",", "."));
            }
        });

        // Panel ceny spolu
        spoluPanel.setBorder(new TitledBorder(" " + Localization.getString("main_frame.label.price_together") + " "));
        centralPanel.add(spoluPanel);
        spoluTovar.setEditable(false);
        spoluPanel.add(spoluTovar);

        // Up on addItem goes back to the discount field, closing the backward ring.
        addItem.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "actionKU");
        addItem.getActionMap().put("actionKU", keyUpAction);
        // groupItem is placed in the panel only when grouping is configured. It is still
        // positioned by init and switched by setFrameEnabled in either case.
        if (ERPSingleton.getConfig().getStandardSetup().isCanGroupItem()) {
            centralPanel.add(groupItem);
        }
        centralPanel.add(addItem);
        centralPanel.add(addDeposite);
        centralPanel.add(removeDeposite);
        centralPanel.add(removeItem);

        // Uctenkovy pozicie
        uctenkaPanel.setBorder(new TitledBorder(" " + Localization.getString("main_frame.label.paragon_record") + " "));
        centralPanel.add(uctenkaPanel);
        // Added over the same area as the bill panel. setBehaviour decides which of the two is
        // visible.
        centralPanel.add(selectCommodityPanel);

        // Applied only when the configured paragon font value is positive.
        if (ERPSingleton.getConfig().getParagonFontSize() > 0) {
            uctenka.setFont(uctenka.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
        }

        // Inicializacia uctenkovej tabulky
        uctenka.setFixedColumns(FIXED_COLUMNS_FOR_BILL_ITEMS);
        uctenka.getTableHeader().addMouseListener(new ColumnFitAdapter());
        uctenka.setAutoResizeMode(Table.AUTO_RESIZE_OFF);
        // Model over billItems rather than DefaultTableModel's own data. Row count and values come
        // straight from the vector, and the column count and names from
        // COLUMN_NAMES_FOR_BILL_ITEMS.
        uctenka.setModel(new DefaultTableModel() {

            public String getColumnName(int column) {
                return COLUMN_NAMES_FOR_BILL_ITEMS[column].toString();
            }

            public int getColumnCount() {
                return COLUMN_NAMES_FOR_BILL_ITEMS.length;
            }

            public int getRowCount() {
                return billItems.size();
            }

            // Returns the whole MultiLineCellRendererValues cell. The column renderers unpack and
            // format it.
            public Object getValueAt(int row, int column) {
                return billItems.get(row)[column];
            }

            // No cell can be edited through the table UI.
            public boolean isCellEditable(int row, int column) {
                return false;
            }

            public void setValueAt(Object aValue, int row, int column) {
                // A quantity value is passed to the controller as command 46 with the row and the
                // new value, and the row is then repainted. A unit price value is dropped.
                switch (column) {
                    case COLUMN_JEDNOTKOVA_CENA:
                        return;
                    case COLUMN_MNOZSTVO:
                        cashController.userCommand(46, row, aValue);
                        fireTableRowsUpdated(row, row);
                        return;
                    default:
                        super.setValueAt(aValue, row, column);
                        return;
                }
            }
        });
        // Each column gets a multi-line renderer. Unit price uses the configured unit price
        // precision, VAT uses 0 places with a "%" suffix, and the total uses 2 places.
        uctenka.getColumnModel().getColumn(COLUMN_TYPE).setCellRenderer(new MultiLineCellRenderer());
        uctenka.getColumnModel().getColumn(COLUMN_PORADOVE_CISLO).setCellRenderer(new MultiLineCellRenderer());
        uctenka.getColumnModel().getColumn(COLUMN_KOD_TOVARU).setCellRenderer(new MultiLineCellRenderer());
        uctenka.getColumnModel().getColumn(COLUMN_NAZOV_TOVARU).setCellRenderer(new MultiLineCellRenderer());
        uctenka.getColumnModel().getColumn(COLUMN_JEDNOTKOVA_CENA).setCellRenderer(new MultiLineCellRenderer(ERPSingleton.getConfig().getUnitPricePrecision(), null));
        uctenka.getColumnModel().getColumn(COLUMN_DPH).setCellRenderer(new MultiLineCellRenderer(0, null, "%"));
        // The quantity renderer set here uses the renderer's defaults until
        // setMnozstvoDesatinneMiesta replaces it with one using the configured decimal places.
        uctenka.getColumnModel().getColumn(COLUMN_MNOZSTVO).setCellRenderer(new MultiLineCellRenderer());
        uctenka.getColumnModel().getColumn(COLUMN_MJ).setCellRenderer(new MultiLineCellRenderer());
        uctenka.getColumnModel().getColumn(COLUMN_CENA_SPOLU).setCellRenderer(new MultiLineCellRenderer(2, null));
        uctenka.getColumnModel().getColumn(COLUMN_KOD_SKLADU).setCellRenderer(new MultiLineCellRenderer());
        uctenka.getColumnModel().getColumn(COLUMN_ZLAVA).setCellRenderer(new MultiLineCellRenderer());
        // The editor for the quantity column gets the first value of the cell wrapper, not the
        // wrapper itself, so the Double-typed field can show it.
        uctenka.getColumnModel().getColumn(COLUMN_MNOZSTVO).setCellEditor(
                new DefaultCellEditor(new JFormattedTextField(Double.class)) {

                    public Component getTableCellEditorComponent(JTable table,
                            Object value,
                            boolean isSelected,
                            int row,
                            int column) {
                        return super.getTableCellEditorComponent(
                                table, ((MultiLineCellRendererValues) value).getValues()[0],
                                isSelected, row, column);
                    }
                });
        // Nascitame velkost stlpcov
        int[] colSizes = ERPSingleton.getSetup().getIntArrayProperty("main_frame.paragon_item.column_size", COLUMN_SIZES_FOR_BILL_ITEMS);
        // Saved widths from the setup, or the defaults. They and the hidden columns are applied
        // before the column model listener is attached, so loading them does not write the
        // properties back.
        uctenka.setPreferredColumnSize(colSizes);

        int[] colHidden = ERPSingleton.getSetup().getIntArrayProperty("main_frame.paragon_item.column_hidden", new int[]{});
        uctenka.hideColumns(colHidden);

        // a pripojime k nim listener
        uctenka.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            // Saves all column widths as a comma list in model order whenever a margin changes. A
            // hidden column leaves an empty entry: with column 1 hidden and view widths 20, 90 and
            // 300 the text is "20,,90,300".
            public void columnMarginChanged(ChangeEvent e) {
                JTableHeader header = uctenka.getTableHeader();
                TableModel tableModel = header.getTable().getModel();
                TableColumnModel columnModel = header.getTable().getColumnModel();
                StringBuilder colSizes = new StringBuilder();
                int min = 0;
                for (int i = 0; i < tableModel.getColumnCount(); i++) {
                    if (i != 0) {
                        colSizes.append(",");
                    }
                    // i - min maps model column i to its view position by skipping the hidden
                    // columns before it. This holds only while the visible columns keep model
                    // order.
                    if (uctenka.isVisibleColumn(columnModel, i)) {
                        colSizes.append(columnModel.getColumn(i - min).getWidth());
                    } else {
                        min++;
                    }
                }
                ERPSingleton.getSetup().setProperty("main_frame.paragon_item.column_size", colSizes.toString());
            }

            public void columnSelectionChanged(ListSelectionEvent e) {
            }

            // Adding or removing a column rewrites the list of model indexes that are not visible,
            // for example "1,7", or an empty text when every column shows.
            public void columnAdded(TableColumnModelEvent e) {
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
                ERPSingleton.getSetup().setProperty("main_frame.paragon_item.column_hidden", colHidden.toString());
            }

            public void columnMoved(TableColumnModelEvent e) {
            }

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
                ERPSingleton.getSetup().setProperty("main_frame.paragon_item.column_hidden", colHidden.toString());
            }
        });
        // The frame starts with login enabled and the other listed controls disabled until the
        // controller calls setFrameEnabled(true).
        setFrameEnabled(false);
    }

    /**
     * Lays out every component by absolute bounds from centralPanel's current size, so it only
     * gives useful results once the panel has a real size. The header boxes take fixed shares of
     * width - 20. For a 1000-pixel panel the paragon and POS boxes get 49 each, DKP 98, company
     * 196, customer 294 and user 196, in that order from the left with 5-pixel gaps.
     */
    private void init() {
        Dimension frameSize = centralPanel.getSize();
        // Vypocitame pozicie a velkosti komponentov
        // Pripojene k DB
        connectDB.setLocation(100, 0);
        connectDB.setSize(100, 20);
        synchronization.setLocation(200, 0);
        synchronization.setSize(100, 20);
        // Velkost cisla paragonu
        int paragonNumberWidth = (int) ((frameSize.width - 20) * 0.05);
        paragonNumberPanel.setLocation(5, 5);
        paragonNumberPanel.setSize(new Dimension(paragonNumberWidth, 40));
        paragonNumber.setLocation(5, 20);
        paragonNumber.setSize(new Dimension(paragonNumberWidth - 10, 10));
        // Velkost POS
        int posNumberWidth = (int) ((frameSize.width - 20) * 0.05);
        posNumberPanel.setLocation(5 + paragonNumberWidth + 5, 5);
        posNumberPanel.setSize(new Dimension(posNumberWidth, 40));
        posNumber.setLocation(5, 20);
        // The POS label width is derived from paragonNumberWidth, which is computed with the same
        // share as posNumberWidth, so the two are equal.
        posNumber.setSize(new Dimension(paragonNumberWidth - 10, 10));

        // Velkost DKP
        int dkpWidth = (int) ((frameSize.width - 20) * 0.1);
        // DKP starts after the paragon and POS boxes and their gaps, at x 113 in the 1000-pixel
        // example.
        dkpPanel.setLocation(5 + posNumberWidth + 5 + paragonNumberWidth + 5, 5);
        dkpPanel.setSize(new Dimension(dkpWidth, 40));
        dkp.setLocation(5, 20);
        dkp.setSize(new Dimension(dkpWidth - 10, 10));

        // Velkost firmy, dinamicka
        int firmaWidth = (int) ((frameSize.width - 20) * 0.2);
        firmaPanel.setLocation(5 + posNumberWidth + 5 + paragonNumberWidth + 5 + dkpWidth + 5, 5);
        firmaPanel.setSize(new Dimension(firmaWidth, 40));
        firma.setLocation(5, 20);
        firma.setSize(new Dimension(firmaWidth - 10, 10));

        // Velkost odberatela, dinamicka
        int odberatelWidth = (int) ((frameSize.width - 20) * 0.3);
        odberatelPanel.setLocation(5 + posNumberWidth + 5 + paragonNumberWidth + 5 + dkpWidth + 5 + firmaWidth + 5, 5);
        odberatelPanel.setSize(new Dimension(odberatelWidth, 40));
        odberatel.setLocation(5, 20);
        // The customer label leaves 70 pixels on the right. The 60-pixel drop-down starts at
        // customer width - 65 and ends 5 pixels before the border.
        odberatel.setSize(new Dimension(odberatelWidth - 40 - 30, 10));
        odberatelButton.setLocation(odberatelWidth - 40 - 30 + 5, 16);
        odberatelButton.setSize(new Dimension(30, 18));

        novyOdberatelButton.setLocation(odberatelWidth - 40 + 5, 16);
        novyOdberatelButton.setSize(new Dimension(30, 18));
        novyOdberatelButton.setToolTipText(Localization.getString("command.new_customer"));

        odberatelCommand.setLocation(odberatelWidth - 40 - 30 + 5, 16);
        odberatelCommand.setSize(new Dimension(60, 18));
        // User
        int userWidth = (int) ((frameSize.width - 20) * 0.2);
        userPanel.setLocation(5 + posNumberWidth + 5 + paragonNumberWidth + 5 + dkpWidth + 5 + firmaWidth + 5 + odberatelWidth + 5, 5);
        userPanel.setSize(new Dimension(userWidth, 40));
        userButton.setLocation(5, 15);
        userButton.setSize(new Dimension(userWidth - 10, 20));
        userLabel.setLocation(5, 20);
        userLabel.setSize(new Dimension(userWidth - 10, 10));

        // Velkost datumu
        int datumWidth = frameSize.width - 45 - userWidth - paragonNumberWidth - posNumberWidth - dkpWidth - firmaWidth - odberatelWidth;
        datumPanel.setLocation(5 + posNumberWidth + 5 + userWidth + 5 + paragonNumberWidth + 5 + dkpWidth + 5 + firmaWidth + 5 + odberatelWidth + 5, 5);
        datumPanel.setSize(new Dimension(datumWidth, 40));
        datum.setLocation(5, 20);
        datum.setSize(new Dimension(datumWidth - 10, 10));

        // The training and paragon mode labels share the top-left corner of the total panel, each
        // 400x50 in red at 30 points.
        Font font = lblTraining.getFont().deriveFont(30f);
        lblTraining.setLocation(10, 20);
        lblTraining.setSize(400, 50);
        lblTraining.setFont(font);
        lblTraining.setForeground(Color.red);

        font = lblParagonMode.getFont().deriveFont(30f);
        lblParagonMode.setLocation(10, 20);
        lblParagonMode.setSize(400, 50);
        lblParagonMode.setFont(font);
        lblParagonMode.setForeground(Color.red);

        // Velkost ceny spolu
        font = cenaSpolu.getFont().deriveFont(140f);
        // The total uses a 140-point font unless the configured total price font value is
        // positive.
        if (ERPSingleton.getConfig().getTotalPriceFontSize() > 0) {
            font = cenaSpolu.getFont().deriveFont(ERPSingleton.getConfig().getTotalPriceFontSize());
        }
        FontMetrics fm = getFontMetrics(font);
        // The total panel's height is the font's line height plus 40, and everything below depends
        // on it. If it is 200, the input row sits at y 260, the buttons at 305 and the bill table
        // at 325, which leaves 475 pixels for the table on an 800-pixel panel.
        int height = fm.getHeight() + 40;
        int cenaSpoluWidth = frameSize.width - 15;
        cenaSpoluPanel.setLocation(5, 50);
        cenaSpoluPanel.setSize(new Dimension(cenaSpoluWidth, height));
        cenaSpolu.setLocation(5, 20);
        cenaSpolu.setSize(new Dimension(cenaSpoluWidth - 10, height - 45));
        cenaSpolu.setFont(font);
        Font font1 = cenaSpoluMena.getFont();
        if (ERPSingleton.getConfig().getDualPriceFontSize() > 0) {
            font1 = cenaSpoluMena.getFont().deriveFont(ERPSingleton.getConfig().getDualPriceFontSize());
        }
        cenaSpoluMena.setFont(font1);
        // The secondary price and currency sit at the bottom right of the total panel. They are
        // hidden here and shown by setField(DRUHOTNA_MENA) with a non-null value.
        cenaSpoluMena.setLocation(cenaSpoluWidth - 10 - 150, height - 25);
        cenaSpoluMena.setSize(100, 20);
        cenaSpoluMena.setVisible(false);
        mena.setLocation(cenaSpoluWidth - 10 - 50 + 5, height - 25);
        mena.setSize(45, 20);
        mena.setVisible(false);
        // marge and rabate are placed at the same spot, 100 pixels left of the deposit label.
        rabate.setLocation(cenaSpoluWidth - 10 - 150 - 100, 5);
        rabate.setSize(100, 20);
        rabate.setForeground(Color.RED);
        marge.setLocation(cenaSpoluWidth - 10 - 150 - 100, 5);
        marge.setSize(100, 20);
        marge.setForeground(Color.RED);
        depositLabel.setLocation(cenaSpoluWidth - 10 - 150, 5);
        depositLabel.setSize(50, 20);
        deposit.setLocation(cenaSpoluWidth - 10 - 100, 5);
        deposit.setSize(100, 20);
        // The action-type toolbar spans the top of the total panel up to the deposit area. Its
        // buttons start grey until setActionType darkens one.
        actionTypePanel.setLocation(5, 5);
        actionTypePanel.setSize(new Dimension(cenaSpoluWidth - 10 - 155, 20));
        storno.setRolloverEnabled(true);
        storno.setForeground(Color.LIGHT_GRAY);
        storno.setToolTipText("CTRL+M");
        returnCommodity.setRolloverEnabled(true);
        returnCommodity.setForeground(Color.LIGHT_GRAY);
        returnCommodity.setToolTipText("CTRL+R");
        obal.setForeground(Color.LIGHT_GRAY);
        obal.setRolloverEnabled(true);
        obal.setToolTipText("CTRL+B");
        table.setForeground(Color.GRAY);
        table.setRolloverEnabled(true);
        table.setToolTipText("F4");

        // Velkost nazvu tovaru, dinamicka
        int tovarWidth = (int) ((frameSize.width - 20) * 0.4);
        // The input row shares are 40, 15, 15 and 10 percent of width - 20, all at y height + 60.
        // Each field is inset 10 pixels inside its titled panel.
        tovarPanel.setLocation(5, height + 60);
        tovarPanel.setSize(new Dimension(tovarWidth, 45));
        kodTovaru.setLocation(10, 15);
        kodTovaru.setSize(new Dimension(120, 20));
        nazovTovaru.setLocation(135, 15);
        nazovTovaru.setSize(new Dimension(tovarWidth - 145, 20));

        // Velkost mnozstva a MJ, dinamicka
        int mnozstvoWidth = (int) ((frameSize.width - 20) * 0.15);
        mnozstvoPanel.setLocation(5 + tovarWidth + 5, height + 60);
        mnozstvoPanel.setSize(new Dimension(mnozstvoWidth, 45));
        mnozstvoTovaru.setHorizontalAlignment(JLabel.RIGHT);
        mnozstvoTovaru.setLocation(10, 15);
        mnozstvoTovaru.setSize(new Dimension(mnozstvoWidth - 60, 20));
        // The unit label sits at the right end of the quantity panel, with the quantity field
        // shortened by 60 pixels to make room for it.
        mjTovaru.setLocation(mnozstvoWidth - 55 + 10, 15);
        mjTovaru.setSize(new Dimension(35, 20));

        // Velkost jednotkovej ceny, dinamicka
        int jcWidth = (int) ((frameSize.width - 20) * 0.15);
        jedCenaPanel.setLocation(5 + tovarWidth + 5 + mnozstvoWidth + 5, height + 60);
        jedCenaPanel.setSize(new Dimension(jcWidth, 45));
        jedCenaTovaru.setHorizontalAlignment(JLabel.RIGHT);
        jedCenaTovaru.setLocation(10, 15);
        jedCenaTovaru.setSize(new Dimension(jcWidth - 20, 20));

        // Velkost zlavy, dinamicka
        int discountWidth = (int) ((frameSize.width - 20) * 0.1);
        discountPanel.setLocation(5 + tovarWidth + 5 + mnozstvoWidth + 5 + jcWidth + 5, height + 60);
        discountPanel.setSize(new Dimension(discountWidth, 45));
        discountTovaru.setHorizontalAlignment(JLabel.RIGHT);
        discountTovaru.setLocation(10, 15);
        discountTovaru.setSize(new Dimension(discountWidth - 40, 20));
        discountSuffix.setLocation(discountWidth - 25 + 10, 15);
        discountSuffix.setSize(new Dimension(15, 20));

        // Velkost ceny spolu pozicie paragonu, dynamicka
        int spoluWidth = frameSize.width - 35 - tovarWidth - mnozstvoWidth - jcWidth - discountWidth;
        // The item total field takes the rest of the row after 35 pixels of gaps. For 1000 pixels
        // the shares are 392, 147, 147 and 98, so it gets 1000 - 35 - 784 = 181.
        spoluPanel.setLocation(5 + tovarWidth + 5 + mnozstvoWidth + 5 + jcWidth + 5 + discountWidth + 5, height + 60);
        spoluPanel.setSize(new Dimension(spoluWidth, 45));
        spoluTovar.setHorizontalAlignment(JLabel.RIGHT);
        spoluTovar.setLocation(10, 15);
        spoluTovar.setSize(new Dimension(spoluWidth - 20, 20));

        // Pozicia tlacidla pridaj polozku, dynamicka
        removeItem.setLocation(5, height + 105);
        removeItem.setSize(150, 20);
        // The buttons are right-aligned in 150-pixel steps starting from addItem at width - 110:
        // removeDeposite at width - 260, addDeposite at width - 410 and groupItem at width - 560.
        // removeItem stays at the left edge.
        addItem.setLocation((int) (frameSize.getWidth() - 100 - 10), height + 105);
        addItem.setSize(100, 20);
        removeDeposite.setLocation(
                (int) (frameSize.getWidth() - 100 - 150 - 10),
                height + 105);
        removeDeposite.setSize(150, 20);
        addDeposite.setLocation((int) (frameSize.getWidth() - 100 - 150 - 150 - 10), height + 105);
        addDeposite.setSize(150, 20);
        groupItem.setLocation((int) (frameSize.getWidth() - 100 - 150 - 150 - 150 - 10), height + 105);
        groupItem.setSize(150, 20);

        // Velkost uctenky, dinamicka
        int uctenkaWidth = frameSize.width - 15;
        // The bill table fills from just below the button row to the bottom of the central panel.
        // Its scroll pane is inset 10 pixels at the left and 15 at the top.
        int uctenkaHeight = frameSize.height - (height + 125);
        uctenkaPanel.setLocation(5, height + 125);
        uctenkaPanel.setSize(new Dimension(uctenkaWidth, uctenkaHeight));
        uctenkaScroll.setLocation(10, 15);
        uctenkaScroll.setSize(new Dimension(uctenkaWidth - 20, uctenkaHeight - 25));

        // The selection panel gets exactly the bill panel's bounds, so setBehaviour can swap the
        // two by visibility alone.
        selectCommodityPanel.setLocation(5, height + 125);
        selectCommodityPanel.setSize(new Dimension(uctenkaWidth, uctenkaHeight));
    }

    @Override
    public String getField(int fieldID) {
        // Returns the raw text of the matching field as shown, with no comma conversion. IDs not
        // listed here, such as POS_NUMBER or PARAGON_NUMBER, return an empty string.
        switch (fieldID) {
            case KOD_TOVARU:
                return kodTovaru.getText();
            case MNOZSTVO_TOVARU:
                return mnozstvoTovaru.getText();
            case JC_TOVARU:
                return jedCenaTovaru.getText();
            case FIRMA:
                return firma.getText();
            case ODBERATEL:
                return odberatel.getText();
            case DATUM:
                return datum.getText();
            case NAZOV_TOVARU:
                return nazovTovaru.getText();
            case MJ_TOVARU:
                return mjTovaru.getText();
            case CENA_SPOLU_TOVARU:
                return spoluTovar.getText();
            case CENA_SPOLU_UCTENKA:
                return cenaSpolu.getText();
            case CENA_SPOLU_UCTENKA_V_MENE:
                return cenaSpoluMena.getText();
            case DRUHOTNA_MENA:
                return mena.getText();
            case MAIN_DKP:
                return dkp.getText();
            case DEPOSIT:
                return deposit.getText();
            case DISCOUNT:
                return discountTovaru.getText();
        }
        return "";
    }

    @Override
    public void setField(int fieldID, Object value) {
        // The field ID decides the expected value type. IDs 1, 2, 8, 9, 10, 15 and DISCOUNT need
        // an sk.tallemex.math.Number, 5 a java.sql.Date, and 31 and DISCOUNT_TYPE a Boolean. The rest
        // use toString, so a null there throws NullPointerException; only 11, MARGE and RABATE
        // accept null. Unknown IDs are ignored.
        switch (fieldID) {
            case KOD_TOVARU:
                kodTovaru.setText(value.toString());
                break;
            case MNOZSTVO_TOVARU:
                // Rounded to mnozstvoDesatinneMiesta places, 3 unless setMnozstvoDesatinneMiesta
                // changed it. The unit price uses the configured unit price precision, and prices
                // and deposit use 2 places.
                mnozstvoTovaru.setText(((sk.tallemex.math.Number) value).round(mnozstvoDesatinneMiesta) + "");
                break;
            case JC_TOVARU:
                jedCenaTovaru.setText(((sk.tallemex.math.Number) value).round(ERPSingleton.getConfig().getUnitPricePrecision()) + "");
                break;
            case FIRMA:
                firma.setText(value.toString());
                break;
            case ODBERATEL:
                odberatel.setText(value.toString());
                break;
            case DATUM:
                datum.setText(ConvertUtils.dateToString((Date) value, "dd.MM.yyyy"));
                break;
            case NAZOV_TOVARU:
                nazovTovaru.setText(value.toString());
                break;
            case MJ_TOVARU:
                mjTovaru.setText(value.toString());
                break;
            case CENA_SPOLU_TOVARU:
                spoluTovar.setText(((sk.tallemex.math.Number) value).round(2) + "");
                break;
            case CENA_SPOLU_UCTENKA:
                cenaSpolu.setText(((sk.tallemex.math.Number) value).round(2) + "");
                break;
            case CENA_SPOLU_UCTENKA_V_MENE:
                cenaSpoluMena.setText(((sk.tallemex.math.Number) value).round(2) + "");
                break;
            case DRUHOTNA_MENA:
                // null hides the secondary price and its currency and clears the currency text.
                // Any other value shows both, with the value's text as the currency.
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
                dkp.setText(value.toString());
                break;
            case POS_NUMBER:
                posNumber.setText(value.toString());
                break;
            case PARAGON_NUMBER:
                paragonNumber.setText(value.toString());
                break;
            case DEPOSIT:
                deposit.setText(((sk.tallemex.math.Number) value).round(2) + "");
                break;
            case CONNECT_DB:
                connectDB.setText(value.toString());
                break;
            case TRAINING_MODE:
                // Training mode disables the closures and records menus. setFrameEnabled also sets
                // these two menus, so whichever of the two calls runs last decides their state.
                if (((Boolean) value).booleanValue()) {
                    lblTraining.setVisible(true);
                    uzavierkyMenu.setEnabled(false);
                    dokladyMenu.setEnabled(false);
                } else {
                    lblTraining.setVisible(false);
                    uzavierkyMenu.setEnabled(true);
                    dokladyMenu.setEnabled(true);
                }
                break;
            case PRINT_PARAGON_MODE:
                lblParagonMode.setText((String) value);
                break;
            case DISCOUNT_TYPE:
                // True means a percentage discount with a "%" suffix, false an absolute one with
                // ",-". The panel is repainted because the checkbox is drawn in its border.
                discountType.setSelected(((Boolean) value).booleanValue());
                discountPanel.repaint();
                if (((Boolean) value).booleanValue()) {
                    // Percentualna
                    discountSuffix.setText("%");
                    discountTovaru.setBackground(RELATIVE_DISCOUNT_BG_COLOR);
                } else {
                    // Absolutna
                    discountSuffix.setText(",-");
                    discountTovaru.setBackground(ABSOLUTE_DISCOUNT_BG_COLOR);
                }
                break;
            case DISCOUNT:
                discountTovaru.setText(((sk.tallemex.math.Number) value).round(2) + "");
                // When the discount field already has focus its new text is selected, so the next
                // keystroke replaces it.
                if (discountTovaru.hasFocus()) {
                    discountTovaru.selectAll();
                }
                break;
            case USER:
                // Written to both user components because only one of them is in the panel.
                userButton.setText(value.toString());
                userLabel.setText(value.toString());
                break;
            case SYNCHRONIZED:
                synchronization.setText(value.toString());
                break;
            case MARGE:
                // Shown only when the value is non-null and ShowMargeOrRabate is 1. The value is
                // multiplied by 100 and printed with two decimals, so 0.125 appears as 12.50
                // followed by "%". Otherwise a visible label is hidden.
                if (value != null
                        && ERPSingleton.getConfig().getStandardSetup().getShowMargeOrRabate()
                        == 1) {
                    marge.setText(Localization.getString("main_frame.label.marge")
                            + " "
                            + ((sk.tallemex.math.Number) value).multiply(sk.tallemex.math.Number.HUNDRED).toString(2) + "%");
                    marge.setVisible(true);
                } else if (marge.isVisible()) {
                    marge.setVisible(false);
                }
                break;
            case RABATE:
                // Same rule as for the margin, but only when ShowMargeOrRabate is 2.
                if (value != null
                        && ERPSingleton.getConfig().getStandardSetup().getShowMargeOrRabate()
                        == 2) {
                    rabate.setText(Localization.getString("main_frame.label.rabate")
                            + " "
                            + ((sk.tallemex.math.Number) value).multiply(sk.tallemex.math.Number.HUNDRED).toString(2) + "%");
                    rabate.setVisible(true);
                } else if (rabate.isVisible()) {
                    rabate.setVisible(false);
                }
                break;
            default:
                // Nothing default
        }
    }

    /**
     * Each resize and each show redoes the whole absolute layout from the new panel size.
     */
    public void componentResized(ComponentEvent ce) {
        init();
    }

    public void componentMoved(ComponentEvent ce) {
    }

    public void componentShown(ComponentEvent ce) {
        init();
    }

    public void componentHidden(ComponentEvent ce) {
    }

    @Override
    public void setFocus(int fieldID) {
        // Selects the field's text, requests focus and stores the field in focus, which the
        // traversal policy returns on the next forward move. ADD_ITEM only focuses the button, and
        // unknown IDs change nothing.
        switch (fieldID) {
            case 0:
                kodTovaru.selectAll();
                kodTovaru.requestFocusInWindow();
                focus = kodTovaru;
                break;
            case 1:
                mnozstvoTovaru.selectAll();
                mnozstvoTovaru.requestFocusInWindow();
                focus = mnozstvoTovaru;
                break;
            case 2:
                jedCenaTovaru.selectAll();
                jedCenaTovaru.requestFocusInWindow();
                focus = jedCenaTovaru;
                break;
            case 6:
                nazovTovaru.selectAll();
                nazovTovaru.requestFocusInWindow();
                focus = nazovTovaru;
                break;
            case DISCOUNT:
                discountTovaru.selectAll();
                discountTovaru.requestFocusInWindow();
                focus = discountTovaru;
                break;
            case ADD_ITEM:
                addItem.requestFocusInWindow();
                focus = addItem;
                break;
        }
    }

    public void setLastCursorPosition(int fieldID) {
        // Puts the caret after the last character without changing focus or selection. It uses the
        // same IDs as setFocus, except ADD_ITEM.
        switch (fieldID) {
            case 0:
                kodTovaru.setCaretPosition(kodTovaru.getText().length());
                break;
            case 1:
                mnozstvoTovaru.setCaretPosition(mnozstvoTovaru.getText().length());
                break;
            case 2:
                jedCenaTovaru.setCaretPosition(jedCenaTovaru.getText().length());
                break;
            case 6:
                nazovTovaru.setCaretPosition(nazovTovaru.getText().length());
                break;
            case DISCOUNT:
                discountTovaru.setCaretPosition(discountTovaru.getText().length());
                break;
        }
    }

    /*
     * Zmeny v paragone a vo vybranych polozkach
     */
    @Override
    public void billChanged(WorkingBill bill, List<Integer> selections) {
        // The header goes first because it stores the bill that billItemsChanged and createItem
        // read from.
        billHeaderChanged(bill);
        billItemsChanged(selections);
    }

    @Override
    public void billHeaderChanged(WorkingBill bill) {
        this.bill = bill;
        // With no customer the field is cleared. Otherwise it shows "ICO - name", for example
        // "12345678 - Shop".
        if (bill.getCustomer() == null) {
            setField(4, "");
        } else {
            setField(4,
                    bill.getCustomer().getIcoPartner() + " - "
                    + bill.getCustomer().getName());
        }
        // The table button shows the bill's table and sub-table, the sub-table in parentheses.
        table.setText(Localization.getString("main_frame.label.table") + ": "
                + bill.getTable() + " (" + bill.getSubTable() + ")");
        // Deposit and total are passed as numbers, which setField rounds to 2 places.
        setField(15, bill.getDeposit());
        setField(9, bill.getTotalPrice());
    }

    @Override
    public void setErrorMessage(String errorMessage) {
    }

    @Override
    public void setErrorMessageVisible(boolean visible) {
    }

    @Override
    public void setFrameEnabled(boolean b) {
        commodityByCodeButton.setEnabled(b);
        commodityByNameButton.setEnabled(b);
        paymentButton.setEnabled(b);
        cashButton.setEnabled(b);
        odberatelButton.setEnabled(b);
        userButton.setEnabled(b);
        novyOdberatelButton.setEnabled(b);
        kodTovaru.setEnabled(b);
        mnozstvoTovaru.setEnabled(b);
        jedCenaTovaru.setEnabled(b);
        discountType.setEnabled(b);
        discountTovaru.setEnabled(b);
        removeItem.setEnabled(b);
        addItem.setEnabled(b);
        addDeposite.setEnabled(b);
        removeDeposite.setEnabled(b);
        groupItem.setEnabled(b);
        odberatelCommand.setEnabled(b);
        uctenka.setEnabled(b);
        uctenkaScroll.setEnabled(b);
        uzavierkyMenu.setEnabled(b);
        prehladyMenu.setEnabled(b);
        dokladyMenu.setEnabled(b);
        // Inverted on purpose: login is usable only while the rest of the frame is disabled.
        login.setEnabled(!b);
        logout.setEnabled(b);
        setup.setEnabled(b);
    }

    @Override
    public void setMnozstvoDesatinneMiesta(int mnozstvoDesatinneMiesta) {
        this.mnozstvoDesatinneMiesta = mnozstvoDesatinneMiesta;
        uctenka.getColumnModel().getColumn(COLUMN_MNOZSTVO).setCellRenderer(
                new MultiLineCellRenderer(mnozstvoDesatinneMiesta, null));
    }

    @Override
    public void setActionType(Integer actionType) {
        // Colours the three input fields and darkens the matching toolbar button. Any other action
        // type leaves the colours as they were.
        if (actionType.equals(WorkingBillItem.BILL_ITEM_COMMODITY_SELL)) {
            // Nastavenie farby v_paragone
            kodTovaru.setBackground(COMMODITY_SELL_COLOR);
            mnozstvoTovaru.setBackground(COMMODITY_SELL_COLOR);
            jedCenaTovaru.setBackground(COMMODITY_SELL_COLOR);
            // Nastavenie farby tlacidiel
            storno.setForeground(Color.LIGHT_GRAY);
            returnCommodity.setForeground(Color.LIGHT_GRAY);
            obal.setForeground(Color.LIGHT_GRAY);
        } else if (actionType.equals(WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT)) {
            // Nastavenie farby v_paragone
            kodTovaru.setBackground(COMMODITY_ANNULMENT_COLOR);
            mnozstvoTovaru.setBackground(COMMODITY_ANNULMENT_COLOR);
            jedCenaTovaru.setBackground(COMMODITY_ANNULMENT_COLOR);
            // Nastavenie farby tlacidiel
            storno.setForeground(Color.black);
            returnCommodity.setForeground(Color.LIGHT_GRAY);
            obal.setForeground(Color.LIGHT_GRAY);
        } else if (actionType.equals(WorkingBillItem.BILL_ITEM_COMMODITY_RETURN)) {
            // Nastavenie farby v_paragone
            kodTovaru.setBackground(COMMODITY_RETURN_COLOR);
            mnozstvoTovaru.setBackground(COMMODITY_RETURN_COLOR);
            jedCenaTovaru.setBackground(COMMODITY_RETURN_COLOR);
            // Nastavenie farby tlacidiel
            storno.setForeground(Color.LIGHT_GRAY);
            returnCommodity.setForeground(Color.black);
            obal.setForeground(Color.LIGHT_GRAY);
        } else if (actionType.equals(WorkingBillItem.BILL_ITEM_CONTAINER_RETURN)) {
            // Nastavenie farby v_paragone
            kodTovaru.setBackground(CONTAINER_RETURN_COLOR);
            mnozstvoTovaru.setBackground(CONTAINER_RETURN_COLOR);
            jedCenaTovaru.setBackground(CONTAINER_RETURN_COLOR);
            // Nastavenie farby tlacidiel
            storno.setForeground(Color.LIGHT_GRAY);
            returnCommodity.setForeground(Color.LIGHT_GRAY);
            obal.setForeground(Color.black);
        }
    }

    @Override
    public void billItemRemoved(int index) {
        // Row numbers are stored inside the cells, so every row after the removed one is
        // renumbered before the table is told the row is gone.
        billItems.remove(index);
        reindexBillItems();
        ((AbstractTableModel) uctenka.getModel()).fireTableRowsDeleted(index,
                index);
    }

    @Override
    public void billItemAdded(int index, boolean selected) {
        // Builds the row from bill.getAt(index), so the bill must already hold the new item at
        // that index.
        MultiLineCellRendererValues[] cols = new MultiLineCellRendererValues[COLUMN_NAMES_FOR_BILL_ITEMS.length];
        createItem(index, cols, selected);
        billItems.add(index, cols);
        // createItem already numbers the new row as index + 1. The other rows need renumbering
        // only when the insert is not at the end: adding at index 2 to three rows gives size 4,
        // and since 2 < 3 the rows are renumbered.
        if (index < billItems.size() - 1) {
            reindexBillItems();
        }
        ((AbstractTableModel) uctenka.getModel()).fireTableRowsInserted(index,
                index);
        // Scrolnime a zobrazime nastavenu polozku
        uctenka.scrollRectToVisible(uctenka.getCellRect(index, 0, true));

    }

    @Override
    public void billItemRefreshed(int index, boolean selected) {
        // Replaces the row in place from the bill, then renumbers and scrolls the same way as
        // billItemAdded.
        MultiLineCellRendererValues[] cols = new MultiLineCellRendererValues[COLUMN_NAMES_FOR_BILL_ITEMS.length];
        createItem(index, cols, selected);
        billItems.set(index, cols);
        if (index < billItems.size() - 1) {
            reindexBillItems();
        }
        ((AbstractTableModel) uctenka.getModel()).fireTableRowsUpdated(index,
                index);
        // Scrolnime a zobrazime nastavenu polozku
        uctenka.scrollRectToVisible(uctenka.getCellRect(index, 0, true));
    }

    private void reindexBillItems() {
        for (int i = 0; i < billItems.size(); i++) {
            // Writes only the first line of the number cell, so a container row keeps its second
            // line.
            billItems.get(i)[COLUMN_PORADOVE_CISLO].getValues()[0] = (i + 1) + "";
        }
    }

    public void billItemsChanged(List<Integer> selections) {
        // Rebuilds every row from the stored bill and then tells the table that all data changed.
        billItems.clear();

        for (int i = 0; i < bill.getItemCount(); i++) {
            MultiLineCellRendererValues[] cols = new MultiLineCellRendererValues[COLUMN_NAMES_FOR_BILL_ITEMS.length];
            // contains boxes i to an Integer and compares by value. With selections [0, 3] the
            // first and fourth rows are built with selected set to true.
            if (selections.contains(i)) {
                createItem(i, cols, true);
            } else {
                createItem(i, cols, false);
            }
            billItems.add(cols);
        }
        ((AbstractTableModel) uctenka.getModel()).fireTableDataChanged();
    }

    private void createItem(int row, MultiLineCellRendererValues[] cols, boolean selected) {
        // Fills all 11 cells of one row for the bill item at row. Commodity items with a container
        // get two-line cells, where the second line describes the container. Other commodity items
        // get one line, and items that are not commodities get a row with blanks where commodity
        // data would be.
        helper.WorkingBillItem item = bill.getAt(row);
        Color fgColor = Color.red;
        Color bgColor = null;
        // Refund asset items get grey whatever their action type. Otherwise the action type picks
        // the colour, and an unknown type leaves bgColor null.
        if (item instanceof WorkingBillRefundAssetItem) {
            bgColor = REFUND_ASSETS_COLOR;
        } else if (item.getActionType().equals(WorkingBillItem.BILL_ITEM_COMMODITY_SELL)) {
            bgColor = COMMODITY_SELL_COLOR;
        } else if (item.getActionType().equals(WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT)) {
            bgColor = COMMODITY_ANNULMENT_COLOR;
        } else if (item.getActionType().equals(WorkingBillItem.BILL_ITEM_COMMODITY_RETURN)) {
            bgColor = COMMODITY_RETURN_COLOR;
        } else if (item.getActionType().equals(WorkingBillItem.BILL_ITEM_CONTAINER_RETURN)) {
            bgColor = CONTAINER_RETURN_COLOR;
        }
        if (item instanceof WorkingBillCommodityItem) {
            // Ak ide o tovar
            WorkingBillCommodityItem p = (WorkingBillCommodityItem) item;
            // A null name becomes empty, and a non-blank postline is appended in brackets, so
            // "Milk" with postline "1 l" becomes "Milk [1 l]".
            String commodityName = p.getCommodity().getCommodity().getCommodityName();
            if (commodityName == null) {
                commodityName = "";
            }
            if (p.getCommodity().getCommodity().getPostline() != null
                    && !p.getCommodity().getCommodity().getPostline().trim().equals("")) {
                commodityName += " [" + p.getCommodity().getCommodity().getPostline() + "]";
            }
            // Two-line layout only when the item carries a container. A container item whose
            // container is null falls through to the single-line branch.
            if (p instanceof WorkingBillCommodityItemWithContainer
                    && ((WorkingBillCommodityItemWithContainer) p).getContainer() != null) {
                // Ak je to polozka spolu s obalom
                WorkingBillCommodityItemWithContainer cItem = (WorkingBillCommodityItemWithContainer) p;
                // The type cell shows the first label that applies, in red: action pack, then
                // reservation, then booking. Otherwise it is blank.
                if (p instanceof WorkingBillActionPackItem) {
                    cols[COLUMN_TYPE] = new MultiLineCellRendererValues(new String[]{Localization.getString("paragon_record.action_pack"), ""}, bgColor, fgColor, true);
                } else if (p.getReservationItem() != null) {
                    cols[COLUMN_TYPE] = new MultiLineCellRendererValues(new String[]{Localization.getString("paragon_record.reservation"), ""}, bgColor, fgColor, true);
                } else if (p.getBookingItem() != null) {
                    cols[COLUMN_TYPE] = new MultiLineCellRendererValues(new String[]{Localization.getString("paragon_record.booking"), ""}, bgColor, fgColor, true);
                } else {
                    cols[COLUMN_TYPE] = new MultiLineCellRendererValues(new String[]{"", ""}, bgColor);
                }
                // The second line of the number cell marks the container row. reindexBillItems
                // leaves that line alone.
                cols[COLUMN_PORADOVE_CISLO] = new MultiLineCellRendererValues(new String[]{(row + 1) + "",
                    " ... " + Localization.getString("paragon_record.container")}, bgColor);
                // A batch other than null or "*" is appended after '#', for example "1234#B7". The
                // container line always shows the plain container code.
                if (p.getCommodity().getCommodityBatch() == null || p.getCommodity().getCommodityBatch().equals("*")) {
                    cols[COLUMN_KOD_TOVARU] = new MultiLineCellRendererValues(new String[]{p.getCommodity().getCommodity().getCommodityCode(),
                        cItem.getContainer().getCommodity().getCommodity().getCommodityCode()}, bgColor);
                } else {
                    cols[COLUMN_KOD_TOVARU] = new MultiLineCellRendererValues(new String[]{p.getCommodity().getCommodity().getCommodityCode()
                        + "#" + p.getCommodity().getCommodityBatch(),
                        cItem.getContainer().getCommodity().getCommodity().getCommodityCode()}, bgColor);
                }
                String containerName = cItem.getContainer().getCommodity().getCommodity().getCommodityName();
                if (containerName == null) {
                    containerName = "";
                }
                if (cItem.getContainer().getCommodity().getCommodity().getPostline() != null
                        && !cItem.getContainer().getCommodity().getCommodity().getPostline().trim().equals("")) {
                    containerName += " [" + cItem.getContainer().getCommodity().getCommodity().getPostline() + "]";
                }
                cols[COLUMN_NAZOV_TOVARU] = new MultiLineCellRendererValues(new String[]{
                    commodityName,
                    containerName}, bgColor);
                // The first line holds the item's unit price with VAT and the second the
                // container's.
                cols[COLUMN_JEDNOTKOVA_CENA] = new MultiLineCellRendererValues(new sk.tallemex.math.Number[]{
                    p.getUnitPriceWithVat(),
                    cItem.getContainer().getUnitPriceWithVat()}, bgColor);
                // Action packs show no VAT on either line. Other items show the commodity's and
                // the container's VAT.
                if (p instanceof WorkingBillActionPackItem) {
                    cols[COLUMN_DPH] = new MultiLineCellRendererValues(new sk.tallemex.math.Number[]{null, null}, bgColor);
                } else {
                    cols[COLUMN_DPH] = new MultiLineCellRendererValues(new sk.tallemex.math.Number[]{
                        p.getCommodity().getVat(),
                        cItem.getContainer().getCommodity().getVat()}, bgColor);
                }
                // Both lines show the item's real amount, so the container quantity always equals
                // the commodity quantity.
                cols[COLUMN_MNOZSTVO] = new MultiLineCellRendererValues(new sk.tallemex.math.Number[]{
                    p.getRealAmount(),
                    p.getRealAmount()}, bgColor);
                cols[COLUMN_MJ] = new MultiLineCellRendererValues(new String[]{
                    p.getCommodity().getCommodity().getUnit(),
                    cItem.getContainer().getCommodity().getCommodity().getUnit()}, bgColor);
            } else {
                // Ak ide len o tovar, alebo inu polozku, co nema spatne obal
                if (p.getReservationItem() != null) {
                    // The single-line branch never checks for an action pack: only reservation and
                    // booking get a red type label.
                    cols[COLUMN_TYPE] = new MultiLineCellRendererValues(new String[]{Localization.getString("paragon_record.reservation")}, bgColor, fgColor, true);
                } else if (p.getBookingItem() != null) {
                    cols[COLUMN_TYPE] = new MultiLineCellRendererValues(new String[]{Localization.getString("paragon_record.booking")}, bgColor, fgColor, true);
                } else {
                    cols[COLUMN_TYPE] = new MultiLineCellRendererValues(new String[]{""}, bgColor);
                }
                cols[COLUMN_PORADOVE_CISLO] = new MultiLineCellRendererValues(new String[]{(row + 1) + ""}, bgColor);
                if (p.getCommodity().getCommodityBatch() == null || p.getCommodity().getCommodityBatch().equals("*")) {
                    cols[COLUMN_KOD_TOVARU] = new MultiLineCellRendererValues(new String[]{p.getCommodity().getCommodity().getCommodityCode()}, bgColor);
                } else {
                    cols[COLUMN_KOD_TOVARU] = new MultiLineCellRendererValues(new String[]{p.getCommodity().getCommodity().getCommodityCode() + "#" + p.getCommodity().getCommodityBatch()}, bgColor);
                }
                cols[COLUMN_NAZOV_TOVARU] = new MultiLineCellRendererValues(new String[]{commodityName}, bgColor);
                cols[COLUMN_JEDNOTKOVA_CENA] = new MultiLineCellRendererValues(new sk.tallemex.math.Number[]{
                    p.getUnitPriceWithVat()}, bgColor);
                cols[COLUMN_DPH] = new MultiLineCellRendererValues(new sk.tallemex.math.Number[]{
                    p.getCommodity().getVat()}, bgColor);
                cols[COLUMN_MNOZSTVO] = new MultiLineCellRendererValues(new sk.tallemex.math.Number[]{
                    p.getRealAmount()}, bgColor);
                cols[COLUMN_MJ] = new MultiLineCellRendererValues(new String[]{
                    p.getCommodity().getCommodity().getUnit()}, bgColor);
            }
            // Only the item's total goes in the total cell, even for two-line rows. The warehouse
            // cell shows the commodity's warehouse code.
            cols[COLUMN_CENA_SPOLU] = new MultiLineCellRendererValues(new sk.tallemex.math.Number[]{
                p.getRealTotalPriceWithVat(3)}, bgColor);
            cols[COLUMN_KOD_SKLADU] = new MultiLineCellRendererValues(new String[]{p.getCommodity().getWarehouse().getWarehouseCode()}, bgColor);
            // The discount cell joins a positive percentage and a positive absolute discount with
            // " / ". With 10 and 2 it shows "10% / 2", with only 2 it shows "2", and with neither
            // it is empty.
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
            cols[COLUMN_ZLAVA] = new MultiLineCellRendererValues(new String[]{sb.toString()}, bgColor);
        } else {
            // Ak nejde o tovar alebo ucel
            cols[COLUMN_TYPE] = new MultiLineCellRendererValues(new String[]{""}, bgColor);
            // A row for an item that is not a commodity. Its name comes from getItemName, VAT is
            // null, and code, unit, warehouse and discount stay blank.
            cols[COLUMN_PORADOVE_CISLO] = new MultiLineCellRendererValues(new String[]{(row + 1) + ""}, bgColor);
            cols[COLUMN_KOD_TOVARU] = new MultiLineCellRendererValues(new String[]{""}, bgColor);
            cols[COLUMN_NAZOV_TOVARU] = new MultiLineCellRendererValues(new String[]{item.getItemName()}, bgColor);
            cols[COLUMN_JEDNOTKOVA_CENA] = new MultiLineCellRendererValues(new sk.tallemex.math.Number[]{
                item.getUnitPriceWithVat()}, bgColor);
            cols[COLUMN_DPH] = new MultiLineCellRendererValues(new sk.tallemex.math.Number[]{null}, bgColor);
            cols[COLUMN_MNOZSTVO] = new MultiLineCellRendererValues(new sk.tallemex.math.Number[]{
                item.getRealAmount()}, bgColor);
            cols[COLUMN_MJ] = new MultiLineCellRendererValues(new String[]{""}, bgColor);
            cols[COLUMN_CENA_SPOLU] = new MultiLineCellRendererValues(new sk.tallemex.math.Number[]{
                item.getRealTotalPriceWithVat(3)}, bgColor);
            cols[COLUMN_KOD_SKLADU] = new MultiLineCellRendererValues(new String[]{""}, bgColor);
            cols[COLUMN_ZLAVA] = new MultiLineCellRendererValues(new String[]{""}, bgColor);
        }
    }

    @Override
    public void clearSelection() {
        uctenka.clearSelection();
    }

    @Override
    public void selectItem(int itemIndex) {
        // Bill items and table rows share the same index. An itemIndex outside 0..size-1 gives a
        // negative or too-large row, which JTable rejects with IllegalArgumentException.
        int index = itemIndex;
        uctenka.setRowSelectionInterval(index, index);
        uctenka.showCell(index, 0);
    }

    @Override
    public void setAlphabetKeyboard(boolean alphabet) {
    }

    @Override
    protected void initUctenkaPanel() {
        // Creates the table with no rows and the bill column names, inside a scroll pane in a
        // null-layout panel. The constructor later replaces the model with one backed by
        // billItems.
        uctenka = new Table(new Object[][]{}, COLUMN_NAMES_FOR_BILL_ITEMS);
        uctenkaScroll = new JScrollPane(uctenka);
        uctenkaPanel = new JPanel(null);
        uctenkaPanel.add(uctenkaScroll);
    }

    public void setBehaviour(int behaviour, boolean byCode) {
        // Sets behaviourType and swaps the bill panel for the selection panel. The name field
        // becomes editable and removeItem is disabled while a selection mode is active.
        switch (behaviour) {
            case BEHAVIOUR_SELECT_COMMODITY:
                // Zobrazime
                behaviourType = BEHAVIOUR_SELECT_COMMODITY;
                selectCommodityPanel.setVisible(true);
                uctenkaPanel.setVisible(false);
                nazovTovaru.setEditable(true);
                removeItem.setEnabled(false);
                // byCode picks whether the panel is reloaded for selection by code or by name.
                if (byCode) {
                    // Vyber podla kodu
                    selectCommodityPanel.reload(true);
                } else {
                    // Vyber podla nazvu
                    selectCommodityPanel.reload(false);
                }
                // prenesieme filter
                selectCommodityPanel.setFilter(
                        kodTovaru.getText(),
                        nazovTovaru.getText());
                // The current code and name are passed on as the filter first, and a search on the
                // code column then positions the panel.
                selectCommodityPanel.search(kodTovaru.getText(), 0);
                break;
            case BEHAVIOUR_SEARCH_COMMODITY:
                // Zobrazime
                behaviourType = BEHAVIOUR_SEARCH_COMMODITY;
                selectCommodityPanel.setVisible(true);
                uctenkaPanel.setVisible(false);
                nazovTovaru.setEditable(true);
                removeItem.setEnabled(false);
                if (byCode) {
                    // Vyber podla kodu
                    selectCommodityPanel.reload(true);
                } else {
                    // Vyber podla nazvu
                    selectCommodityPanel.reload(false);
                }
                // Spustime hladanie
                selectCommodityPanel.search(kodTovaru.getText(), 0);
                // Starts search mode with the current texts as the accepted baseline for the undo
                // listeners' length check.
                lastKodTovaru = kodTovaru.getText();
                lastNazovTovaru = nazovTovaru.getText();
                break;
            default:
                // Zobrazime
                behaviourType = BEHAVIOUR_NORMAL;
                // Any other value restores normal mode: the bill shows again, the name field is
                // read-only and removeItem is enabled.
                uctenkaPanel.setVisible(true);
                selectCommodityPanel.setVisible(false);
                nazovTovaru.setEditable(false);
                removeItem.setEnabled(true);
                break;
        }

    }

    public int getSelectedItem() {
        // Returns the table row as it is, which is also the bill item index used by selectItem.
        // While the commodity selection panel covers the table it returns -1, even if a
        // row is still selected underneath.
        if (behaviourType == BEHAVIOUR_NORMAL) {
            return uctenka.getSelectedRow();
        }
        return -1;
    }

    /**
     * The following methods hand filtering, search, row changes and the version counter straight
     * to the selection panel.
     */
    public void setFilter(String code, String name) {
        selectCommodityPanel.setFilter(code, name);
    }

    public boolean search(String prefix, int column) {
        return selectCommodityPanel.search(prefix, column);
    }

    public void selectCommodityRowRemoved(int row) {
        selectCommodityPanel.rowRemoved(row);
    }

    public void selectCommodityRowInserted(int row) {
        selectCommodityPanel.rowInserted(row);
    }

    public long getCommoditySelectionVersion() {
        return selectCommodityPanel.getVersion();
    }

    /**
     * Selects all text of whichever input field gained focus, so typing replaces its value. This
     * also covers focus arriving by mouse, which setFocus does not handle.
     */
    public void focusGained(FocusEvent e) {
        if (e.getComponent().equals(kodTovaru)) {
            kodTovaru.selectAll();
        } else if (e.getComponent().equals(nazovTovaru)) {
            nazovTovaru.selectAll();
        } else if (e.getComponent().equals(mnozstvoTovaru)) {
            mnozstvoTovaru.selectAll();
        } else if (e.getComponent().equals(jedCenaTovaru)) {
            jedCenaTovaru.selectAll();
        } else if (e.getComponent().equals(discountTovaru)) {
            discountTovaru.selectAll();
        }
    }

    public void focusLost(FocusEvent e) {
    }
}
