package sk.tallemex.pos.setup.view;

import general.ERPSingleton;

import helper.setup.standard.PrinterSetup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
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

import printserver.setup.Printer;
import printserver.setup.SerialPrinter;

import sk.tallemex.pos.setup.controller.MainController;
import sk.tallemex.utils.MsgUtils;

/**
 * Internal frame listing the PrinterSetup entries of the print-commodity-order-to-warehouse setup
 * held in ERPSingleton's config. The table model reads that list live on every call and keeps no
 * copy, so each change to the list must be followed by a fire call on tableModel. selectedIndex
 * holds model row indexes marked for deletion, not view rows.
 */
public class PrintersList extends JInternalFrame implements InternalFrameListener, PopupMenuListener{

    //cislo indexu stlpca SQL tabulky, v ktorom sa bude vyhladavat
    private int searchSQLColumnIndex = -1;
    //pole vybranych indexov tabulky
    protected List <Integer>selectedIndex = new ArrayList<Integer>();
    //model tabulky
    protected AbstractTableModel tableModel;
    //menu polozka nastavenia tlaciarne
    protected JMenuItem menuSetupPrinterItem;
    //odkaz na seba (objekt dialogu)
    protected PrintersList me = this;
    //tabulka s tlaciarnami
    private JXTable table;
    //horny panel s tlacidlami
    private JToolBar toolbar = new JToolBar();
    //spodny status bar
    private JXStatusBar statusbar = new JXStatusBar();
    //popup menu
    private JPopupMenu contextMenu = new JPopupMenu();
    //panel pre vyhladavanie
    private JPanel searchPanel = new JPanel();
    //centralny panel
    private JPanel centralPanel = new JPanel();
    //popisok pre vyhladavanie
    private JLabel searchLabel = new JLabel();
    //napoveda pre vyhladavanie
    private JLabel searchLabelHelp = new JLabel(
                    "F1 - " + Localization.getString("dialog.setup.entity_list.helpe"));
    //text box pre vyhladavanie
    private JTextField searchBox = new JTextField(20);
    //column names
    private static final String[] COLUMN_NAME = {
                    Localization.getString("dialog.setup.printers_list.column_name.id"),
                    Localization.getString("dialog.setup.printers_list.column_name.name"),
                    Localization.getString("dialog.setup.printers_list.column_name.server"),
                    Localization.getString("dialog.setup.printers_list.column_name.port") };
    //odkaz na hlavny controller
    protected MainController mainController;
    //dialog printer detail
    private PrinterDetail detail;
    //dialog printer detail
    private printserver.setup.ui.PrinterDetail dialogPrinterDetail;

    // -----------------------------------------------------------------------------------------
    // ***
    // *** konstruktor triedy
    // ***
    // -----------------------------------------------------------------------------------------

    /** konstruktor triedy
    *
    */
    public PrintersList(MainController controller)   {
        // The frame can be resized, iconified, maximized and closed, but closing is routed through
        // closeFrame.
        super(Localization.getString("dialog.setup.printers_list.title"));
        setResizable(true);
        setIconifiable(true);
        setMaximizable(true);
        setClosable(true);
        // ziskam odkaz na hlavny ovladac
        this.mainController = controller;
        // vytvorim data dialog page
        detail = new PrinterDetail(mainController.getFrame(), true);
        // pociatocna velkost okna
        setSize(450, 400);
        // inicializacia kontajnerov a komponentov
        initComponent();
    }

    // -----------------------------------------------------------------------------------------
    // ***
    // *** inicializacia kontajnerov a komponentov
    // ***
    // -----------------------------------------------------------------------------------------

    /** inicializacia kontajnerov a komponentov
    *
    */
    protected void initComponent()  {
        // dialog sa nezavrie na X
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // listener na udalosti okna
        addInternalFrameListener(this);
        // vlozenie inputMap key actions
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                        KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "ADD");
        // The action fields are declared further down but are instance initializers, so they are
        // already set when the constructor body calls initComponent. Calling initComponent any
        // earlier would register null actions.
        getActionMap().put("ADD", actionAdd);
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                        KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK), "EDIT");
        getActionMap().put("EDIT", actionEdit);
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                        KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "REMOVE");
        getActionMap().put("REMOVE", actionRemove);
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                        KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "SELECT");
        getActionMap().put("SELECT", actionSelect);
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                        KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.ALT_MASK), "SETUP_PRINTER");
        getActionMap().put("SETUP_PRINTER", actionSetupPrinter);
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ESCAPE");
        getActionMap().put("ESCAPE", actionEscape);
        // vytvorim tabulku s datami (prazdna)
        table = new JXTable(new Object[][]{}, new Object[] {}) {

            /**
             * @inherit
             */
            public boolean getScrollableTracksViewportHeight() {
               // The table fills the viewport height when it has fewer rows than fit. The empty
               // area below the rows then belongs to the table, so its popup menu and background
               // cover it.
               if (getPreferredSize().height < getParent().getHeight()) {
                   return true;
               } else {
                   return false;
               }
            }

            /**
             * @inherit
             */
            public boolean getScrollableTracksViewportWidth() {
               // With AUTO_RESIZE_OFF, columns stretch to the viewport only while their total
               // width is smaller. Once wider, the scroll pane shows a horizontal scrollbar.
               if (getPreferredSize().width < getParent().getWidth()) {
                   return true;
               } else {
                   return false;
               }
            }
        };
        // v tabulke umoznim vybranie iba jedneho riadku
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // podfarbenie riadkov, ktore sa maju vymazat
        table.setHighlighters(new CompoundHighlighter(new Highlighter[]{
            //podfarbenie
            new ConditionalHighlighter(Color.ORANGE, Color.RED, -1, -1) {
                /**
                 * @inherit
                 */
                protected boolean test(ComponentAdapter adapter) {
                    // selectedIndex stores model indexes, so the view row is converted first. This
                    // keeps the orange/red highlight on the right printer while a filter or sort
                    // reorders rows.
                    if (selectedIndex.contains(table.convertRowIndexToModel(adapter.row))) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }));
        // nastavim layout aplikacie
        setLayout(new BorderLayout());
        centralPanel.setLayout(new BorderLayout());
        centralPanel.add(new JScrollPane(table), BorderLayout.CENTER);
        centralPanel.add(searchPanel, BorderLayout.SOUTH);
        // vyhladavaci panel sa zatial nezobrazi
        searchPanel.setVisible(false);
        add(centralPanel, BorderLayout.CENTER);
        // vlozim tlacidla do toolbaru
        JButton button = new JButton(actionAdd);
        toolbar.add(button);
        button = new JButton(actionEdit);
        toolbar.add(button);
        button = new JButton(actionRemove);
        toolbar.add(button);
        add(toolbar, BorderLayout.NORTH);
        // vlozim akcie do popup menu
        JMenuItem menuItem = new JMenuItem(actionAdd);
        // The accelerators on menu items repeat the input map bindings made above. Change both
        // together or the menu will show the wrong key.
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
        contextMenu.add(menuItem);
        menuItem = new JMenuItem(actionEdit);
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK));
        contextMenu.add(menuItem);
        menuItem = new JMenuItem(actionRemove);
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        contextMenu.add(menuItem);
        contextMenu.addSeparator();
        menuItem = new JMenuItem(actionSelect);
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0));
        contextMenu.add(menuItem);
        contextMenu.addSeparator();
        menuSetupPrinterItem = new JMenuItem(actionSetupPrinter);
        menuSetupPrinterItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.ALT_MASK));
        contextMenu.add(menuSetupPrinterItem);
        contextMenu.addSeparator();
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                        KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK), "find");
        getActionMap().put("find", actionFind[0]);
        // The action comes from this frame's action map under "find". Text and accelerator are set
        // afterwards, so they override whatever the action carries.
        menuItem = new JMenuItem(getActionMap().get("find"));
        menuItem.setText(Localization.getString("dialog.setup.entity_list.popup_menu.find"));
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK));
        contextMenu.add(menuItem);
        contextMenu.addPopupMenuListener(this);
        // vytvorim model pre tabulku
        tableModel = new AbstractTableModel() {
            /**
             * @inherit
             * @see javax.swing.table.TableModel#getColumnCount()
             */
            public int getColumnCount() {
                // Must equal COLUMN_NAME.length and the cases in getValueAt.
                return 4;
            }
            /**
             * @inherit
             * @see javax.swing.table.TableModel#getRowCount()
             */
            public int getRowCount() {
                // Read from the configuration on every call. An entry added or removed elsewhere
                // shows up only after a fire call.
                return ERPSingleton.getConfig().getStandardSetup().getPrintCommodityOrderToWarehouse().getPrintersSetup().size();
            }
            /**
             * @inherit
             * @see javax.swing.table.TableModel#getValueAt(int, int)
             */
            public Object getValueAt(int rowIndex, int columnIndex) {
                // Each element is read as a PrinterSetup, so the list must hold only PrinterSetup objects.
                PrinterSetup printer = ERPSingleton.getConfig().getStandardSetup().getPrintCommodityOrderToWarehouse().getPrintersSetup().get(rowIndex);
                switch (columnIndex) {
                case 0:
                    return printer.getPrinterId();
                case 1:
                    return printer.getPrinterName();
                case 2:
                    return printer.getPrintServerAddress();
                case 3:
                    return printer.getPrintServerPort();
                default:
                    return null;
                }
            }
            /**
             * @inherit
             * @see javax.swing.table.AbstractTableModel#getColumnName(int)
             */
            @Override
            public String getColumnName(int column) {
                // Column names come from the static array, so its order must match the cases in
                // getValueAt.
                return COLUMN_NAME[column];
            }
        };
        // vlozim model do tabulky
        table.setModel(tableModel);
        // vypnem automaticku zmenu sirky stlpcov
        table.setAutoResizeMode(JXTable.AUTO_RESIZE_OFF);
        // definujem popup menu
        table.setComponentPopupMenu(contextMenu);
        // vkladam findActions
        int[] keys = {KeyEvent.VK_F5, KeyEvent.VK_F6,
                      KeyEvent.VK_F7, KeyEvent.VK_F8,
                      KeyEvent.VK_F9, KeyEvent.VK_F10,
                      KeyEvent.VK_F11, KeyEvent.VK_F12};
        // text pre status list
        StringBuilder statusBarText = new StringBuilder();
        // keys and actionFind have 8 entries, so at most 8 columns get a find key. With the 4
        // column names this binds F5 to F8. Example: i = 2 appends "F7-" plus the server column
        // name and maps F7 to FIND_AT_COLUMN_2.
        for (int i = 0; i < COLUMN_NAME.length && i <= 7; i ++) {
            //oddelovac pred kazdym okrem prveho stlpca
            if (i > 0) {
                statusBarText.append(", ");
            }
            statusBarText.append("F" + (5 + i) + "-" + COLUMN_NAME[i]);
            // napojim na vsetky stlpce funkciu find, a to jednak do table/input/actionmap
            getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                            KeyStroke.getKeyStroke(keys[i], 0), "FIND_AT_COLUMN_" + i);
            getActionMap().put("FIND_AT_COLUMN_" + i, actionFind[i]);
            // ako menu polozka do popup menu
            JMenuItem findMenuItem = new JMenuItem(actionFind[i]);
            findMenuItem.setText("   ... " + COLUMN_NAME[i]);
            findMenuItem.setAccelerator(KeyStroke.getKeyStroke(keys[i], 0));
            // pridam menu item do contextmenu
            contextMenu.add(findMenuItem);
        }
        // vypis klavesu do statusbaru
        statusbar.add(new javax.swing.JLabel(statusBarText.toString()), new JXStatusBar.Constraint(JXStatusBar.Constraint.ResizeBehavior.FILL));
        // The status bar lists the find keys built in the loop above.
        add(statusbar, BorderLayout.SOUTH);
        // grid layout pre panel vyhladavacieho boxu
        GroupLayout layout = new GroupLayout(searchPanel);
        searchPanel.setLayout(layout);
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
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(searchLabel)
                    .add(searchBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(searchLabelHelp))
        );
        // A disabled label is drawn greyed, marking the F1 hint as passive text.
        searchLabelHelp.setEnabled(false);
        // listener pri potvrdeni udaja vo vyhladavanom boxe
        searchBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // ak je najdeny stlpec v SQL
                if (searchSQLColumnIndex >= 0) {
                    // text je prazdny
                    if (searchBox.getText().equals("")) {
                        // An empty text removes every filter. Otherwise the text is wrapped in
                        // ".*" so it matches anywhere in the cell of the chosen column,
                        // case-sensitively because the flags are 0. While the panel is hidden the
                        // column index is -1, so Enter does nothing.
                        table.setFilters(null);
                    } else {
                        table.setFilters(new FilterPipeline(new Filter[] {
                            new PatternFilter(".*" + Pattern.quote(searchBox.getText()) + ".*", 0, searchSQLColumnIndex)
                        }));
                    }
                }
            }
        });
    }

    // -----------------------------------------------------------------------------------------
    // ***
    // *** metoda READ, ktora nacita udaje do tabulky
    // ***
    // -----------------------------------------------------------------------------------------

    /** nacitanie udajov do tabulky
     */
    public void reload(String query)   {
        // zosynchronizujem data
        tableModel.fireTableDataChanged();
        // zrusim oznacenie riadkov pri read
        selectedIndex.clear();
    }

    // *****************************************************************************************
    // ***
    // *** pomocne metody
    // ***
    // *****************************************************************************************

    /**
     * Zatvorenie okna. Zaradenie do listu otvorenych okien aj so stavom
     */
    protected void closeFrame() {
        // Without a controller, closing does nothing, since the default close operation is
        // DO_NOTHING_ON_CLOSE.
        if (mainController != null) {
            mainController.closeFrame(this);
        }
    }

    /** metoda zobrazi search panel
     * @param column cislo indexu v tabulke
     */
    protected void showSearchPanel(int column) {
        // order musi byt vzdy idex stlpca, lebo podla toho sa potom aj filtruje v triede
        searchSQLColumnIndex = column;
        // nastavim text nadpisu
        searchLabel.setText(COLUMN_NAME[column]);
        // vymazem text v boxe
        searchBox.setText("");
        // ukazem vyhladavaci panel
        searchPanel.setVisible(true);
        // boxu dam fokus
        searchBox.requestFocusInWindow();
    }

    /**
     * metoda sa vykona po stlaceni klavesy ESCAPE
     */
    protected void keyEscapePressed() {
        // The first Escape only hides the search panel and resets the column index, which disables
        // the search box listener. Any filter already applied stays on the table. A second Escape
        // closes the frame.
        if (searchPanel.isVisible()) {
            searchPanel.setVisible(false);
            searchSQLColumnIndex = -1;
        } else {
            // simulujem close
            closeFrame();
        }
    }

    /** nastavi oznaceny riadok
     * @param index cislo indext
     */
    public void setRowSelected(int index)   {
        // prescitajom na klientsky index
        int viewIndex = table.convertRowIndexToView(index);
        // nastavim vybrany riadok
        if (viewIndex >= 0) {
            table.setRowSelectionInterval(viewIndex, viewIndex);
        }
    }

    // *****************************************************************************************
    // ***
    // *** jednoduche metody pre CRUD
    // ***
    // *****************************************************************************************

    /** metoda, ktora prida novu tlaciaren
     * @return vysledok adenia
     */
    protected boolean addItem()   {
        // vytvorim si novu polozku
        PrinterSetup printer = new PrinterSetup();
        // nastavim polozku do dialogu
        detail.setBean(printer);
        // zaregistrujem focus klavesy
        ERPSingleton.registerFocusKey();
        // ukazem okno
        detail.setVisible(true);
        // unregister
        ERPSingleton.unregisterFocusKey();

        // ak je zadavanie v poriadku
        if (detail.isSubmitted()) {
            // pridam do kontextu aplikacie
            ERPSingleton.getConfig().getStandardSetup().getPrintCommodityOrderToWarehouse().getPrintersSetup().add(printer);
            // scitam
            int lastRow = ERPSingleton.getConfig().getStandardSetup().getPrintCommodityOrderToWarehouse().getPrintersSetup().size();
            // reread tabulky
            tableModel.fireTableRowsInserted(lastRow - 1, lastRow - 1);
            // nastavim selekciu na posledny
            setRowSelected(lastRow - 1);
            return true;
            // ak sa nepridalo
        } else {
            return false;
        }
    }

    /** metoda, ktora edituje vybranu polozku
     * @param index cislo indexu
     * @return vysledok adenia
     */
    protected boolean editItem(int index)   {
        // vytvorim si novu polozku
        PrinterSetup printer = new PrinterSetup();
        // ziskam povodnu polozku
        PrinterSetup origPrinter = ERPSingleton.getConfig().getStandardSetup().getPrintCommodityOrderToWarehouse().getPrintersSetup().get(index);
        // naplnim dto parametrami
        printer.setPrinterId(origPrinter.getPrinterId());
        // The dialog edits a copy, so Cancel leaves the configured entry untouched. These five
        // fields are copied in both directions; a new PrinterSetup field must be added to both
        // blocks or edits will drop it.
        printer.setPrinterName(origPrinter.getPrinterName());
        printer.setPrintServerAddress(origPrinter.getPrintServerAddress());
        printer.setPrintServerPort(origPrinter.getPrintServerPort());
        printer.setWarehouseCode(origPrinter.getWarehouseCode());
        // nastavim do dialogu
        detail.setBean(printer);
        // zaregistrujem focus klavesy
        ERPSingleton.registerFocusKey();
        // ukazem okno
        detail.setVisible(true);
        // unregister
        ERPSingleton.unregisterFocusKey();
        // ak je zadavanie v poriadku
        if (detail.isSubmitted()) {
            // prepisem povodnu polozku
            origPrinter.setPrinterId(printer.getPrinterId());
            origPrinter.setPrinterName(printer.getPrinterName());
            origPrinter.setPrintServerAddress(printer.getPrintServerAddress());
            origPrinter.setPrintServerPort(printer.getPrintServerPort());
            origPrinter.setWarehouseCode(printer.getWarehouseCode());
            // reread tabulky
            tableModel.fireTableRowsUpdated(index, index);
            // nastavim selekciu na upraveny riadok
            setRowSelected(index);
            return true;
            // ak sa nezmenilo
        } else {
            return false;
        }
    }

    /** metoda, ktora zmaze vybranu polozku
     * @param index cislo indexu
     * @return vysledok akcie
     */
    protected boolean deleteItem(int index)   {
        // vypiseme si nejaku identifikaciu
        String name = ERPSingleton.getConfig().getStandardSetup().getPrintCommodityOrderToWarehouse().getPrintersSetup().get(index).getPrinterId()
                                        + " - "
                                        + ERPSingleton.getConfig().getStandardSetup().getPrintCommodityOrderToWarehouse().getPrintersSetup().get(
                                                        index).getPrinterName();
        // opytam sa
        if (MsgUtils.showYesNoDialog(Localization.getString("dialog.setup.printers_list.really_want_to_delete", new String[] { "%name" },
                        new String[] { name }), this) == MsgUtils.YES) {
            // zmazem z kontextu aplikacie
            ERPSingleton.getConfig().getStandardSetup().getPrintCommodityOrderToWarehouse().getPrintersSetup().remove(index);
            // zmazem aj z tabulky
            tableModel.fireTableRowsDeleted(index, index);
            // vratim, ze sa zmazalo
            return true;
        }
        // vratim, ze sa nic nezmazalo
        return false;
    }

    /**
     * metoda pre nastavenie konfiguracie tlaciarne
     * @param index poradove cislo setupu
     * @return vysledok akcie
     */
    protected boolean setupPrinterDetail(int index) {
        // The print server setup dialog is created on first use and reused afterwards.
        if (dialogPrinterDetail == null) {
            dialogPrinterDetail = new printserver.setup.ui.PrinterDetail(mainController.getFrame());
        }
        // najdem objekt v konfiguracii
        PrinterSetup printer = ERPSingleton.getConfig().getStandardSetup().getPrintCommodityOrderToWarehouse().getPrintersSetup().get(index);
        // najdem konfiguraciu tlaciarne podla Id
        Printer setup = ERPSingleton.getPrintServer().getSetup(printer.getPrinterId());
        // ak nie je lokalhost
        if (!printer.getPrintServerAddress().equalsIgnoreCase("LOCALHOST") && !printer.getPrintServerAddress().equalsIgnoreCase("127.0.0.1")) {
            return false;
        }
        // ak este neexistuje setup, vytvorim novy
        if (setup == null) {
            // With no stored setup for this id, a new SerialPrinter with the same printer id is
            // offered in the dialog.
            setup = new SerialPrinter();
            ((SerialPrinter) setup).setPrinterId(printer.getPrinterId());
        }
        // skusim prečítať konfiguráciu
        int counter = 0;
        try {
            // The counter file is "configuration/_printer.<id>", relative to the working
            // directory. Only its first line is parsed as an int. A missing file or non-numeric
            // content prints a stack trace and leaves counter at 0, so the dialog then shows 1.
            BufferedReader br = new BufferedReader(new FileReader(new File("configuration" + File.separator + "_printer." + setup.getPrinterId())));
            try {
                counter = Integer.parseInt(br.readLine());
            } finally {
                br.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // nastavim counter o 1 vyšší
        dialogPrinterDetail.setCounter((counter + 1));
        // ak bol dialog potvrdeny
        if (dialogPrinterDetail.runDialog(setup)) {
            // zastavim printserver
            ERPSingleton.getPrintServer().stop();
            // ukladám nastavenia
            ERPSingleton.getPrintServer().addSetup(dialogPrinterDetail.getPrinter());
            // prečitam nastavenie z dialogu
            counter = dialogPrinterDetail.getCounter();
            // ukladam konfiguraciu počítadla
            try {
                // FileOutputStream replaces any previous content of the file. If the configuration
                // directory does not exist, the write fails and the error is shown to the user.
                FileOutputStream fos = new FileOutputStream("configuration" + File.separator + "_printer." + setup.getPrinterId());
                // The file stores one less than the dialog's value, matching the +1 applied when
                // reading. Example: the file holds 4, the dialog shows 5, and if the user keeps 5
                // the file gets 4 again.
                fos.write(new String("" + (counter - 1)).getBytes("UTF-8"));
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                MsgUtils.error(e.getMessage());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                MsgUtils.error(e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                MsgUtils.error(e.getMessage());
            }
            // ukladám do config.
            try {
                ERPSingleton.getPrintServer().saveSetup();
            } catch (Exception e) {
                // A failed save is only reported to the user; the setup already added in memory
                // stays.
                MsgUtils.error(e.getMessage());
            }
            // ak mám pustiť znova server
            if (ERPSingleton.getConfig().isStartPrintServer()) {
                // pustim znova serverv
                ERPSingleton.getPrintServer().start();
            }
        }
        return false;
    }

    // *****************************************************************************************
    // ***
    // *** akcie pre internal frame listener
    // ***
    // *****************************************************************************************

    public void internalFrameActivated(InternalFrameEvent e) {
    }
    public void internalFrameClosed(InternalFrameEvent e) {
    }
    /**
     * Because the frame does nothing on close, the X button only closes it through the main
     * controller.
     */
    public void internalFrameClosing(InternalFrameEvent e) {
        // musim zatvorit dialog v hlavnom ovladaci
        closeFrame();
    }
    public void internalFrameDeactivated(InternalFrameEvent e) {
    }
    public void internalFrameDeiconified(InternalFrameEvent e) {
    }
    public void internalFrameIconified(InternalFrameEvent e) {
    }
    public void internalFrameOpened(InternalFrameEvent e) {
    }

    // *****************************************************************************************
    // ***
    // *** definicia akcii pre Actionmap (key actions)
    // ***
    // *****************************************************************************************

    private AbstractAction actionAdd = new AbstractAction(Localization.getString("dialog.setup.entity_list.popup_menu.add_item")) {
        /**
         * @inherit
         */
        public void actionPerformed(ActionEvent e) {
            if (addItem()) {
            }
        }
    };

    private AbstractAction actionEdit = new AbstractAction(Localization.getString("dialog.setup.entity_list.popup_menu.edit_item")) {
        /**
        * @inherit
        */
        public void actionPerformed(ActionEvent e) {
            // The selected view row is converted to a model index because a filter may hide or
            // reorder rows.
            if (table.getSelectedRow() >= 0) {
                if (editItem(table.convertRowIndexToModel(table.getSelectedRow()))) {
                }
            }
        }
    };

    private AbstractAction actionRemove = new AbstractAction(Localization.getString("dialog.setup.entity_list.popup_menu.remove_item")) {
        /**
        * @inherit
        */
        public void actionPerformed(ActionEvent e) {
            // ak je pole oznacenych riadkov velke 0 - vymazem iba selektovany
            if (selectedIndex.size() == 0) {
                if (table.getSelectedRow() >= 0) {
                    if (deleteItem(table.convertRowIndexToModel(table.getSelectedRow()))) {
                    }
                }
            } else {
                // inak mazem vybrate oznacene riadky a aj tak pole resetujem
                for (int i = 0; i < selectedIndex.size(); i ++) {
                    // Marked rows are taken in order from position i. After a confirmed delete,
                    // every marked index above the deleted one drops by 1, entry i is
                    // removed and i is stepped back. Example: marks [1,3]; deleting row 1 leaves
                    // [2], which still points at the same printer. A declined delete keeps the
                    // entry and the loop moves on to the next one.
                    if (deleteItem(selectedIndex.get(i))) {
                        // znizim vsetky indexy, ktore su vacsie ako zmazany
                        for (int j = 0; j < selectedIndex.size(); j ++) {
                            // ak je zmazane ID mensie, ako dana polozka, tak sa dane item o 1 znizi
                            if (selectedIndex.get(j) > selectedIndex.get(i)) {
                                // z aktualneho itemu odcitam 1
                                selectedIndex.set(j, (selectedIndex.get(j) - 1));
                            }
                        }
                        selectedIndex.remove(i);
                        // posuniem iterator o 1 dolu
                        i --;
                    }
                }
                selectedIndex.clear();
                table.repaint();
            }
        }
    };

    /**
     * Toggles the deletion mark on the model index of the selected row. The index is boxed to
     * Integer so that remove(Object) drops that value; remove(int) would drop the element at that
     * position instead. After toggling, the selection moves one row down unless it is on the last
     * row.
     */
    private AbstractAction actionSelect = new AbstractAction(Localization.getString("dialog.setup.entity_list.popup_menu.select_item")) {
        /**
        * @inherit
        */
        public void actionPerformed(ActionEvent e) {
            if (table.getSelectedRow() < 0 || searchBox.isFocusOwner()) {
                return;
            }
            // typove konvercie kvoli remove
            Integer index = table.convertRowIndexToModel(table.getSelectedRow());
            // ak je oznaceny
            if (selectedIndex.contains(index)) {
                // zrusim oznacenie
                selectedIndex.remove(index);
                // ak nie je oznaceny
            } else {
                // oznacim ho na zmazanie
                selectedIndex.add(index);
            }
            // rereadnem hlavny riadok
            tableModel.fireTableRowsUpdated(index, index);
            // posuniem vyber na dalsi riadok
            if (table.getRowCount() > (table.getSelectedRow() + 1)) {
                table.setRowSelectionInterval(table.getSelectedRow() + 1, table.getSelectedRow() + 1);
            }
        }
    };

    private AbstractAction actionSetupPrinter = new AbstractAction(Localization.getString("dialog.setup.printers_list.popup_menu.printer_setup")) {
        public void actionPerformed(ActionEvent e) {
            // Works only with a selected row. The index passed on is a model index.
            if (table.getSelectedRow() >= 0) {
                if (setupPrinterDetail(table.convertRowIndexToModel(table.getSelectedRow()))) {
                }
            }
        }
    };

    private AbstractAction actionEscape = new AbstractAction(Localization.getString("dialog.setup.entity_list.popup_menu.exit")) {
        /**
        * @inherit
        */
        public void actionPerformed(ActionEvent e) {
            keyEscapePressed();
        }
    };

    /**
     * pole akcii pre jednotlive stlpce, ktore sa vkladaju do inputMap a actionMap
     * budu sa citat na obrazovke v ramci funkcie pre vytvaranie menu itemov
     */
    private AbstractAction[] actionFind = {
                 new AbstractAction() {
                     // Only the first COLUMN_NAME.length entries are bound by the loop in
                     // initComponent. The later entries are reached from nowhere in this class.
                     public void actionPerformed(ActionEvent e) {
                         // ako parameter sa posle index stlpca
                         showSearchPanel(0);
                     }
                 },
                 new AbstractAction() {
                     public void actionPerformed(ActionEvent e) {
                         // ako parameter sa posle index stlpca
                         showSearchPanel(1);
                     }
                 },
                 new AbstractAction() {
                     public void actionPerformed(ActionEvent e) {
                         // ako parameter sa posle index stlpca
                         showSearchPanel(2);
                     }
                 },
                 new AbstractAction() {
                     public void actionPerformed(ActionEvent e) {
                         // ako parameter sa posle index stlpca
                         showSearchPanel(3);
                     }
                 },
                 new AbstractAction() {
                     public void actionPerformed(ActionEvent e) {
                         // ako parameter sa posle index stlpca
                         showSearchPanel(4);
                     }
                 },
                 new AbstractAction() {
                     public void actionPerformed(ActionEvent e) {
                         // ako parameter sa posle index stlpca
                         showSearchPanel(5);
                     }
                 },
                 new AbstractAction() {
                     public void actionPerformed(ActionEvent e) {
                         // ako parameter sa posle index stlpca
                         showSearchPanel(6);
                     }
                 },
                 new AbstractAction() {
                     public void actionPerformed(ActionEvent e) {
                         // ako parameter sa posle index stlpca
                         showSearchPanel(7);
                     }
                 }
             };

    /**
     * @inherit
     */
    public void popupMenuCanceled(PopupMenuEvent event) {
    }

    /**
     * @inherit
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
    }

    /**
     * @inherit
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
        // ak je menu volane z tabulky
        if (event.getSource() == contextMenu) {
            // ak je vybrany riadok
            if (table.getSelectedRow() >= 0) {
                // The popup item is enabled only for a local print server address. Alt+P still
                // reaches actionSetupPrinter directly, which is why setupPrinterDetail repeats the
                // check.
                int index = table.convertRowIndexToModel(table.getSelectedRow());
                // ak je ten riadok iba lokalhost
                if (ERPSingleton.getConfig().getStandardSetup().getPrintCommodityOrderToWarehouse().getPrintersSetup().get(index).getPrintServerAddress().equalsIgnoreCase("LOCALHOST")
                            || ERPSingleton.getConfig().getStandardSetup().getPrintCommodityOrderToWarehouse().getPrintersSetup().get(index).getPrintServerAddress().equalsIgnoreCase("127.0.0.1")) {
                    // povolim menu
                    menuSetupPrinterItem.setEnabled(true);
                } else {
                    // inak zakazem
                    menuSetupPrinterItem.setEnabled(false);
                }
                // ak neni vybrany riadok
            } else {
                // zakazeme na vsiaky pripad
                menuSetupPrinterItem.setEnabled(false);
            }
        }
    }

}
