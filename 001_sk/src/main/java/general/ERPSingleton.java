/*
 * Holds the POS program's shared state as static fields behind static getters and setters, so
 * every part of the application reads the same configuration, devices, caches and background
 * servers. Static initializers fix the release date and capture the default focus traversal keys,
 * and they build extended key sets that registerFocusKey and unregisterFocusKey swap in and out.
 * startThreads uses the stored config, POS setup, license and synchronizer to create and start
 * event channels, the superserver, the synchronization thread, print client and server, terminal
 * and mobile servers and a communication server; stopThreads shuts them down in a similar order,
 * waiting a bounded time for threads to end. So setConfig, setPos and setSynchronizer must run
 * before startThreads. Nothing here is synchronized, and getters hand out live references, so
 * callers share and can change the same lists and maps.
 */
package general;

import controller.CashController;

import helper.AmountDiscount;
import helper.CommodityMenu;
import helper.PaymentType;
import helper.PosSetup;
import helper.UserAccount;
import helper.setup.CameraCWatch;
import helper.setup.Setup;

import holder.CommodityListItem;
import holder.CustomerPricelist;
import holder.ExchangeRate;

import java.awt.AWTKeyStroke;
import java.awt.GraphicsConfiguration;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.FocusManager;
import javax.swing.KeyStroke;

import printserver.Client;
import printserver.MultiServer;

import sk.tallemex.barcodereader.BarCodeReader;
import sk.tallemex.common.Version;
import sk.tallemex.display.POSDisplay;
import sk.tallemex.externaldatabank.ExternalDatabank;
import sk.tallemex.fm.FMInterface;
import sk.tallemex.pos.camarero.CamareroServer;
import sk.tallemex.pos.communication.server.PegasCommunicationInterface;
import sk.tallemex.pos.communication.server.PegasCommunicationServer;
import sk.tallemex.pos.data.dao.Company;
import sk.tallemex.pos.data.dao.TextMessage;
import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.pos.data.db.connection.JDBCDatabase;
import sk.tallemex.pos.event.Channel;
import sk.tallemex.pos.event.CwatchChannel;
import sk.tallemex.pos.event.EmailChannel;
import sk.tallemex.pos.event.FileChannel;
import sk.tallemex.pos.helper.restaurant.RestaurantHash;
import sk.tallemex.pos.keyboard.Keyboard;
import sk.tallemex.pos.module.AbstractModule;
import sk.tallemex.pos.nationalities.Nationalities;
import sk.tallemex.pos.nationalities.Slovakia;
import sk.tallemex.pos.paymentterminal.PaymentTerminal;
import sk.tallemex.pos.restaurant.planner.Model;
import sk.tallemex.pos.terminal.Server;
import sk.tallemex.rfidreader.RFIDReader;
import sk.tallemex.scale.Scale;
import sk.tallemex.utils.Properties;

import synchronization.Synchronizer;

import ui.controller.POSLoginController;

/**
 * Trieda pre udrzovanie globalnych premennych zdielanych v aplikacii.
 */
public class ERPSingleton {
    //platne datum vydania programu vo formate: RRRRMMDD

    public static final long START_TIME = System.currentTimeMillis();

    /**
     * Assigned exactly once in the static block below from a fixed yyyyMMdd literal; if parsing
     * fails it falls back to the class-load time, so it is never null.
     */
    public static final Date RELEASE_DATE;

    static {
        // A local is needed because assigning the final field in both the try and the catch would
        // not compile, as the field could be assigned twice.
        Date date;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");//pre format treba importonat základný java.util.Date
            date = sdf.parse("20150203");
        } catch (Exception e) {
            // Fallback when the literal cannot be parsed, so class loading still succeeds.
            date = new Date(System.currentTimeMillis());
        }
        RELEASE_DATE = date;
    }
    /**
     * Class.toString includes the "class " prefix, so the logger name is "class
     * general.ERPSingleton" rather than the plain class name, which matters when configuring log
     * levels by name.
     */
    static Logger logger = Logger.getLogger(ERPSingleton.class.toString());
    /**
     * Public and also returned by getAdditionalLocale; addAdditionalLocale appends without
     * checking for duplicates.
     */
    public static List<String> additionalLocale = new ArrayList<String>();
    public static boolean liteVersion = false;
    public static boolean compactVersion = false;
    public static boolean hibernate = false;
    /**
     * Null until setStartupParams is called; the array reference is stored as given.
     */
    public static String startupParams[];
    public static final Version VERSION = Version.getVersion("1.0.46.0");
    /**
     * setUserNames replaces the whole map reference, so code still holding the previous map keeps
     * reading the old entries.
     */
    public static Map<Long, String> userNames = new HashMap<Long, String>();
    /**
     * The reference is final, but the list contents stay mutable for callers.
     */
    public static final List<Channel> eventChannels = new ArrayList<Channel>();
    /**
     * Created at class load, so it is never null; startThreads starts it on the configured port
     * and stopThreads stops it.
     */
    private static final Superserver superserver = new Superserver();
    /**
     * The three event channels stay null until startThreads; stopThreads checks each for null, so
     * it can run even if startThreads never did.
     */
    private static FileChannel eventLog = null;
    private static CwatchChannel cameraChannel = null;
    private static EmailChannel emailLog = null;
    /**
     * Never reassigned, so it is always this ArrayList; it is reached only through the index-based
     * accessors further down.
     */
    private static List<AmountDiscount> amountDiscount = new ArrayList<AmountDiscount>(); //Zoznam typov zlavy
    private static List<CommodityListItem> commodityItemsByCode = new ArrayList<CommodityListItem>();
    private static List<CommodityListItem> commodityItemsByName = new ArrayList<CommodityListItem>();
    private static List<TextMessage> textMessagesByNumber = new ArrayList<TextMessage>();
    /**
     * setMediaKeys replaces the whole map rather than merging into it.
     */
    private static Map<Integer, PaymentType> mediaKeys = new HashMap<Integer, PaymentType>();
    private static RestaurantHash restaurantHash = null;//Restaurant hash table
    private static boolean allFm = false; //Pri uvodnom nastaveni programu su nastavene zariadenia na fiskalny modul
    private static Keyboard keyboard; //Virtualna klavesnica pre dotykove uzivatelske prostredi
    /**
     * Created eagerly; its flags decide in startThreads whether the terminal and mobile servers
     * are created, and its activation code is passed to the camera channel.
     */
    private static License1 license = new License1(); //Sluzobna licencia
    private static PaymentTerminal paymentTerminal; //Rozhranie pre platobny terminal
    /**
     * Two scale slots, chosen by the number argument of getScale and setScale.
     */
    private static Scale scale, scale1; //Rozhranie pre vahu
    /**
     * Two reader slots, each with its own getter and setter pair.
     */
    private static BarCodeReader barCodeReader, barCodeReader1; //Rozhranie pre ciarovy kod
    private static RFIDReader rfidReader;
    private static ExternalDatabank externalDatabank;
    private static CashController cashController;
    private static Company company;
    private static PosSetup pos; //Konfiguracia pladenice
    /**
     * Typed Setup and reached through getConfig, while the Properties below is reached through
     * getSetup; the method names do not match the field names.
     */
    private static Setup config = new Setup();
    private static Properties setup = new Properties(); //Standardna konfiguracia
    private static UserAccount userAccount = new UserAccount(); //Aktualny knto uzivatela
    private static POSLoginController loginController = null; //Login Controller
    private static Synchronizer synchronizer = null; //Synchronizacia dat
    /**
     * Null until startPrintServerClient; stopThreads resets it to null after stopping it.
     */
    private static Client printServerClient = null; //Tlacovy klient
    /**
     * Replaced by a new MultiServer on every startThreads call.
     */
    private static MultiServer printServer = null; //Tlacovy subserver
    private static Server terminalServer = null; //Komunikacny server rezervacii
    private static CamareroServer camareroServer = null; //Komunkacny server pre mobilnu aplikaciu
    private static PegasCommunicationInterface pegasCommunicationServer = null; //Komunikacny interface
    private static FMInterface fmInterface = null; //Komunikacia s fiskalnou tlaciarnou
    private static POSDisplay posDisplay = null; //Zakaznicky LCD displej
    private static List<Warehouse> availableStores = new ArrayList<Warehouse>(); //Stores available on current POS terminal
    private static Map<String, ExchangeRate> exchangeRate = new HashMap<String, ExchangeRate>(); //Aktuálne hhodnoty kurzov
    /**
     * These three date fields are plain holders with no checks between them; callers keep them
     * consistent.
     */
    private static java.sql.Date lastParagonDate = null; //datum posledného záznamu v pokladničnom denníku
    private static java.sql.Date currentPosDate = null;
    private static boolean posDateOpened = false; //flag ci je ocvrety den na register
    private static CommodityMenu commodityMenu = null;
    private static JDBCDatabase jdbcDatabase;
    private static java.sql.Date firstTimeStartFromRegistry;
    /**
     * Starts as a File with an empty path until setLastDir stores a real directory.
     */
    private static File lastDir = new File(""); //posledny adresár z ktoreho sa pouzil file chooser
    private static boolean winTheme = false;
    private static CustomerPricelist customerPricelist = new CustomerPricelist();
    private static Model restaurantModel = null;
    /**
     * Defaults to the Slovakia implementation until setNationalities replaces it.
     */
    private static Nationalities nationalities = new Slovakia();
    /**
     * Public and mutable; null until some caller assigns it.
     */
    public static GraphicsConfiguration displayConfiguration = null;
    public static List<AbstractModule> modules = new ArrayList<AbstractModule>();
    /**
     * The original and extended traversal key sets, filled once by the static block below.
     */
    private static Set<AWTKeyStroke> forwardKeys = null;
    private static Set<AWTKeyStroke> backwardKeys = null;
    private static Set<AWTKeyStroke> newForwardKeys = null;
    private static Set<AWTKeyStroke> newBackwardKeys = null;

    static {
        // Captured at class load, before any registerFocusKey call, so these are the originals
        // that unregisterFocusKey restores.
        forwardKeys = FocusManager.getCurrentKeyboardFocusManager().getDefaultFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
        backwardKeys = FocusManager.getCurrentKeyboardFocusManager().getDefaultFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);
        // The sets returned by getDefaultFocusTraversalKeys are unmodifiable, so copies are made
        // before adding keys.
        newForwardKeys = new HashSet<AWTKeyStroke>(forwardKeys);
        // Enter and Down with no modifiers move focus forward, in addition to the existing forward
        // keys.
        newForwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
        newForwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0));
        newBackwardKeys = new HashSet<AWTKeyStroke>(backwardKeys);
        // Up with no modifiers moves focus backward; no key is in both sets, which
        // setDefaultFocusTraversalKeys would reject with an IllegalArgumentException.
        newBackwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0));
    }

    /**
     * Installs the extended key sets as defaults for the whole keyboard focus manager, so every
     * component without its own traversal keys then also moves focus on Enter, Down and Up.
     */
    public static void registerFocusKey() {
        FocusManager.getCurrentKeyboardFocusManager().setDefaultFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, newForwardKeys);
        FocusManager.getCurrentKeyboardFocusManager().setDefaultFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, newBackwardKeys);
    }

    /**
     * Restores the key sets captured at class load; calling it several times, or without a prior
     * registerFocusKey, has the same effect.
     */
    public static void unregisterFocusKey() {
        FocusManager.getCurrentKeyboardFocusManager().setDefaultFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeys);
        FocusManager.getCurrentKeyboardFocusManager().setDefaultFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardKeys);
    }

    public static void addAdditionalLocale(String locale) {
        additionalLocale.add(locale);
    }

    public static List<String> getAdditionalLocale() {
        return additionalLocale;
    }

    public static void setNationalities(Nationalities nationalities) {
        ERPSingleton.nationalities = nationalities;
    }

    public static Nationalities getNationalities() {
        return nationalities;
    }

    public static Superserver getSuperserver() {
        return superserver;
    }

    public static Map<Long, String> getUserNames() {
        return userNames;
    }

    /**
     * Stores the given map itself, not a copy.
     */
    public static void setUserNames(Map<Long, String> users) {
        userNames = users;
    }

    public static void setRestaurantModel(Model restaurantModel) {
        ERPSingleton.restaurantModel = restaurantModel;
    }

    public static Model getRestaurantModel() {
        return restaurantModel;
    }

    public static CustomerPricelist getCustomerPricelist() {
        return customerPricelist;
    }

    public static File getLastDir() {
        return lastDir;
    }

    public static void setLastDir(File lastDir) {
        ERPSingleton.lastDir = lastDir;
    }

    public static boolean isAllFm() {
        return allFm;
    }

    public static void setAllFm(boolean allFm) {
        ERPSingleton.allFm = allFm;
    }

    public static java.sql.Date getFirstTimeStartFromRegistry() {
        return firstTimeStartFromRegistry;
    }

    public static void setFirstTimeStartFromRegistry(java.sql.Date firstTimeStartFromRegistry) {
        ERPSingleton.firstTimeStartFromRegistry = firstTimeStartFromRegistry;
    }

    public static JDBCDatabase getJdbcDatabase() {
        return jdbcDatabase;
    }

    public static void setJdbcDatabase(JDBCDatabase jdbcDatabase) {
        ERPSingleton.jdbcDatabase = jdbcDatabase;
    }

    public static Synchronizer getSynchronizer() {
        return synchronizer;
    }

    public static void setSynchronizer(Synchronizer synchronizer) {
        ERPSingleton.synchronizer = synchronizer;
    }

    public static CashController getCashController() {
        return cashController;
    }

    public static void setCashController(CashController cashController) {
        ERPSingleton.cashController = cashController;
    }

    public static PaymentTerminal getPaymentTerminal() {
        return paymentTerminal;
    }

    public static void setPaymentTerminal(PaymentTerminal paymentTerminal) {
        ERPSingleton.paymentTerminal = paymentTerminal;
    }

    /**
     * Maps 0 to the first slot and 1 to the second; any other number, such as 2 or -1, falls back
     * to the first slot.
     */
    public static Scale getScale(int number) {
        switch (number) {
            case 0:
                return scale;
            case 1:
                return scale1;
            default:
                return scale;
        }
    }

    /**
     * Uses the same mapping as getScale, so setScale(s, 5) overwrites the first slot.
     */
    public static void setScale(Scale scale, int number) {
        switch (number) {
            case 0:
                ERPSingleton.scale = scale;
                break;
            case 1:
                scale1 = scale;
                break;
            default:
                ERPSingleton.scale = scale;
                break;
        }
    }

    public static BarCodeReader getBarCodeReader() {
        return barCodeReader;
    }

    public static void setBarCodeReader(BarCodeReader barCodeReader) {
        ERPSingleton.barCodeReader = barCodeReader;
    }

    public static BarCodeReader getBarCodeReader1() {
        return barCodeReader1;
    }

    public static void setBarCodeReader1(BarCodeReader barCodeReader) {
        barCodeReader1 = barCodeReader;
    }

    public static License1 getLicense() {
        return license;
    }

    public static MultiServer getPrintServer() {
        return printServer;
    }

    public static RFIDReader getRFIDReader() {
        return rfidReader;
    }

    public static void setRFIDReader(RFIDReader rfidReader) {
        ERPSingleton.rfidReader = rfidReader;
    }

    public static ExternalDatabank getExternalDatabank() {
        return externalDatabank;
    }

    public static void setExternalDatabank(ExternalDatabank databank) {
        externalDatabank = databank;
    }

    public static Company getCompany() {
        return company;
    }

    public static void setCompany(Company company) {
        ERPSingleton.company = company;
    }

    public static PosSetup getPos() {
        return pos;
    }

    public static void setPos(PosSetup pos) {
        ERPSingleton.pos = pos;
    }

    public static Setup getConfig() {
        return config;
    }

    public static void setConfig(Setup config) {
        ERPSingleton.config = config;
    }

    public static Properties getSetup() {
        return setup;
    }

    public static void setSetup(Properties setup) {
        ERPSingleton.setup = setup;
    }

    public static UserAccount getUserAccount() {
        return userAccount;
    }

    public static void setUserAccount(UserAccount userAccount) {
        ERPSingleton.userAccount = userAccount;
    }

    public static FMInterface getFM() {
        return fmInterface;
    }

    public static void setFM(FMInterface fmInterface) {
        ERPSingleton.fmInterface = fmInterface;
    }

    public static POSDisplay getPosDisplay() {
        return posDisplay;
    }

    public static void setPosDisplay(POSDisplay posDisplay) {
        ERPSingleton.posDisplay = posDisplay;
    }

    public static List<Warehouse> getStores() {
        return availableStores;
    }

    public static void setStores(List<Warehouse> stores) {
        availableStores = stores;
    }

    public static List<AbstractModule> getModules() {
        return modules;
    }

    public static void setModules(List<AbstractModule> modules) {
        ERPSingleton.modules = modules;
    }

    /**
     * Uses 30 one-second wait cycles, so up to about 30 seconds per thread that is waited on.
     */
    public static void stopThreads() {
        stopThreads(30);
    }

    /**
     * Stops event channels first, then the superserver, then interrupts the synchronization
     * thread, print client and terminal server, polling each once per second for up to waitCycle
     * seconds. Worst case is about three times waitCycle seconds; with waitCycle 0 the threads are
     * only interrupted. An exception while waiting, such as an interrupt of the calling thread, is
     * logged and ends that wait early.
     */
    public static void stopThreads(int waitCycle) {

        if (eventLog != null) {
            eventLog.stop();
        }
        if (cameraChannel != null) {
            cameraChannel.stop();
        }
        if (emailLog != null) {
            emailLog.stop();
        }

        System.out.println("superserver stop");
        if (superserver != null) {
            superserver.stop();
        }

        System.out.println("synchronizer stop");
        // Checks the thread too, since a synchronizer may exist without a thread.
        if (synchronizer != null && synchronizer.getSynchronizationThread() != null) {
            synchronizer.getSynchronizationThread().interrupt();
            int i = 0;
            try {
                // Example: with waitCycle 30, a thread that ends after 4 seconds stops the loop
                // after the fifth check, once isAlive returns false.
                while (i < waitCycle && synchronizer.getSynchronizationThread().isAlive()) {
                    Thread.sleep(1000);
                    i++;
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
        System.out.println("printserver stop");
        if (printServerClient != null) {
            printServerClient.interrupt();
            int i = 0;
            try {
                while (i < waitCycle && printServerClient.isAlive()) {
                    Thread.sleep(1000);
                    i++;
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
            // Reset so the null check in startPrintServerClient lets a later start create a fresh
            // client.
            printServerClient = null;
        }
        // Not reset to null; startThreads replaces it with a new instance anyway.
        if (printServer != null) {
            printServer.stop();
        }
        System.out.println("terminalserver stop");
        if (terminalServer != null) {
            terminalServer.interrupt();
            int i = 0;
            try {
                while (i < waitCycle && terminalServer.isAlive()) {
                    Thread.sleep(1000);
                    i++;
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }

        System.out.println("camareroserver stop");
        if (camareroServer != null) {
            camareroServer.stop();
        }
        System.out.println("pegascommunicationserver stop");
        if (pegasCommunicationServer != null) {
            pegasCommunicationServer.stopPegasCommunication();
            // Reset so getPegasCommunicationServer returns null after shutdown.
            pegasCommunicationServer = null;
        }
    }

    /**
     * Reads config, POS setup and license, and dereferences synchronizer without a null check, so
     * all of them must already be set. The print server, terminal server, mobile server and
     * communication server each start only when config, license or synchronizer type allow it.
     */
    public static void startThreads() {
        eventLog = new FileChannel(getConfig().getShopperSetup().getEventLogDir());
        eventLog.start();
        // When the configured camera is not a CameraCWatch, cameraChannel keeps whatever value it
        // had before; it is reset to null only for a disabled CameraCWatch.
        if (getConfig().getCamera() instanceof CameraCWatch) {
            CameraCWatch camera = (CameraCWatch) getConfig().getCamera();
            if (camera.isEnabled()) {
                // The POS number becomes a string by concatenation, and the POS name and license
                // activation code are passed along as identification.
                cameraChannel = new CwatchChannel(camera.getIp(), camera.getPort(), camera.getLogin(), camera.getPassword(), getPos().getPosNumber() + "", getPos().getPosName(), "PegasPOS", getLicense().getActivationCode());
                cameraChannel.start();
            } else {
                cameraChannel = null;
            }
        }
        emailLog = new EmailChannel();
        emailLog.start();
        // The port comes from config on each start.
        superserver.start(getConfig().getSuperserverPort());
        // The priority is set before start, so the thread runs at minimum priority from its first
        // step.
        synchronizer.getSynchronizationThread().setPriority(Thread.MIN_PRIORITY);
        synchronizer.getSynchronizationThread().start();

        // The print client starts when order printing to the warehouse is enabled or the POS type
        // begins with "restaurant", so any type with that prefix counts.
        if (getConfig().getStandardSetup().getPrintCommodityOrderToWarehouse().isEnabled() || getConfig().getPosType().startsWith("restaurant")) {
            startPrintServerClient();
        }
        // Always constructed but started only when config asks, so getPrintServer is non-null
        // after startThreads even when the server is not running.
        printServer = new MultiServer();
        if (getConfig().isStartPrintServer()) {
            printServer.start();
        }
        // All three must hold: a restaurant-prefixed POS type, either terminal server license
        // flag, and the start flag in config.
        if (getConfig().getPosType().startsWith("restaurant")
                && (license.isTerminalServerTo5() || license.isTerminalServerUnlimited())
                && getConfig().isStartTerminalServer()) {
            // The listening port is a fixed constant in code, not read from config.
            terminalServer = new Server(54218);
            terminalServer.start();
            // The priority is lowered only after start, unlike the synchronization thread above.
            terminalServer.setPriority(Thread.MIN_PRIORITY);
        }
        // Created whenever the license allows it, even when config does not start it, so
        // getCamareroServer can return a server that is not running.
        if (license.isCamareroServer()) {
            camareroServer = new CamareroServer();
            if (getConfig().isStartCamareroServer()) {
                camareroServer.start();
            }
        }
        // z kniznice
        if (synchronizer instanceof PegasCommunicationInterface) {
            // When the synchronizer itself implements the communication interface, it serves as
            // the communication server, and no separate one is built from config.
            PegasCommunicationInterface pegasCommunicationServer = (PegasCommunicationInterface) synchronizer;
            pegasCommunicationServer.startPegasCommunication();
            ERPSingleton.pegasCommunicationServer = pegasCommunicationServer;
            // z config server, ak existuje
        } else {
            System.out.println(getConfig().getPegasCommunicationServer().getCommunicationDirectory());
            // A separate communication server starts only for a non-empty communication directory,
            // which must not be null since equals is called on it.
            if (!getConfig().getPegasCommunicationServer().getCommunicationDirectory().equals("")) {
                PegasCommunicationInterface pegasCommunicationServer = new PegasCommunicationServer(getConfig().getPegasCommunicationServer());
                pegasCommunicationServer.startPegasCommunication();
                ERPSingleton.pegasCommunicationServer = pegasCommunicationServer;
            }
        }
    }

    public static Server getTerminalServer() {
        return terminalServer;
    }

    public static CamareroServer getCamareroServer() {
        return camareroServer;
    }

    public static PegasCommunicationInterface getPegasCommunicationServer() {
        return pegasCommunicationServer;
    }

    public static void setPegasCommunicationServer(PegasCommunicationInterface pegasCommunicationServer) {
        ERPSingleton.pegasCommunicationServer = pegasCommunicationServer;
    }

    /**
     * Returns null for a currency code that has not been set.
     */
    public static ExchangeRate getExchangeRate(String currencyCode) {
        return exchangeRate.get(currencyCode);
    }

    /**
     * A second call with the same code replaces the earlier rate.
     */
    public static void setExchangeRate(String currencyCode, ExchangeRate value) {
        exchangeRate.put(currencyCode, value);
    }

    public static void setLastParagonDate(java.sql.Date lastParagonDate) {
        ERPSingleton.lastParagonDate = lastParagonDate;
    }

    public static java.sql.Date getLastParagonDate() {
        return lastParagonDate;
    }

    public static void setCurrentPosDate(java.sql.Date currentPosDate) {
        ERPSingleton.currentPosDate = currentPosDate;
    }

    public static java.sql.Date getCurrentPosDate() {
        return currentPosDate;
    }

    public static void setPosDateOpened(boolean opened) {
        posDateOpened = opened;
    }

    public static boolean isPosDateOpened() {
        return posDateOpened;
    }

    public static Keyboard getKeyboard() {
        return keyboard;
    }

    public static void setKeyboard(Keyboard keyboard) {
        ERPSingleton.keyboard = keyboard;
    }

    public static void setLoginController(POSLoginController loginController) {
        ERPSingleton.loginController = loginController;
    }

    public static POSLoginController getLoginController() {
        return loginController;
    }

    public static int getAmountDiscountCount() {
        return amountDiscount.size();
    }

    /**
     * An index outside 0 to count minus one throws IndexOutOfBoundsException.
     */
    public static AmountDiscount getAmountDiscountAt(int index) {
        return amountDiscount.get(index);
    }

    /**
     * The backing list is always an ArrayList, so this always returns true.
     */
    public static boolean addAmountDiscount(AmountDiscount aDiscount) {
        return amountDiscount.add(aDiscount);
    }

    /**
     * Inserts at the index and shifts the later discounts one place up.
     */
    public static void addAmountDiscount(int index, AmountDiscount aDiscount) {
        amountDiscount.add(index, aDiscount);
    }

    /**
     * Returns the discount that was previously at that index.
     */
    public static AmountDiscount setAmountDiscount(int index, AmountDiscount aDiscount) {
        return amountDiscount.set(index, aDiscount);
    }

    public static void clearAmountDiscounts() {
        amountDiscount.clear();
    }

    public static List<TextMessage> getTextMessagesByNumber() {
        return textMessagesByNumber;
    }

    public static void setTextMessagesByNumber(List<TextMessage> messages) {
        textMessagesByNumber = messages;
    }

    public static List<CommodityListItem> getCommodityItemsByCode() {
        return commodityItemsByCode;
    }

    public static void setCommodityItemsByCode(List<CommodityListItem> commodityItems) {
        commodityItemsByCode = commodityItems;
    }

    public static List<CommodityListItem> getCommodityItemsByName() {
        return commodityItemsByName;
    }

    public static void setCommodityItemsByName(List<CommodityListItem> commodityItems) {
        commodityItemsByName = commodityItems;
    }

    public static void setCommodityMenu(CommodityMenu menu) {
        commodityMenu = menu;
    }

    public static CommodityMenu getCommodityMenu() {
        return commodityMenu;
    }

    public static void setMediaKeys(Map<Integer, PaymentType> mediaKeys) {
        ERPSingleton.mediaKeys = mediaKeys;
    }

    public static Map<Integer, PaymentType> getMediaKeys() {
        return mediaKeys;
    }

    public static void setRestaurantHash(RestaurantHash restaurantHash) {
        ERPSingleton.restaurantHash = restaurantHash;
    }

    public static RestaurantHash getRestaurantHash() {
        return restaurantHash;
    }

    /**
     * Joins the start time in milliseconds and the POS number with an underscore; for example
     * START_TIME 1000 and POS number 3 give "1000_3". getPos must already be set.
     */
    public static String getIdentity() {
        return "" + START_TIME + "_" + getPos().getPosNumber();
    }

    public static void setWinTheme(boolean winTheme) {
        ERPSingleton.winTheme = winTheme;
    }

    public static boolean isWinTheme() {
        return winTheme;
    }

    public static void setStartupParams(String[] startupParams) {
        ERPSingleton.startupParams = startupParams;
    }

    public static String[] getStartupParams() {
        return startupParams;
    }

    /**
     * The null check means repeated calls start only one client; startThreads may call this, and
     * stopThreads clears the field so a later call starts a new client. Priority is lowered only
     * after the client starts.
     */
    public static void startPrintServerClient() {
        if (printServerClient == null) {
            printServerClient = new Client();
            printServerClient.start();
            printServerClient.setPriority(Thread.MIN_PRIORITY);
        }
    }
}
