/*
 * Runs one client terminal's session over a socket: it reads one-byte command codes, each followed
 * by a zero-terminated UTF-8 segment, and drives the inherited register logic to log users in,
 * list menus and tables, and open, edit, split, void and store paragons. Replies are UTF-8 text
 * messages, each ended by a zero byte and led by a status field: "1|" for success or a closing
 * marker, "0|" for an error, "-1|" for a login prompt, and "2|" to "5|" for records inside a
 * multi-part reply. The run loop keeps session state between requests: the current bill held by
 * the base class, the session user, a pending split and the cached search results. A server
 * listener can pause or stop the loop through stateChanged. When the loop ends, a bill that still
 * has items is printed and saved before the socket is closed.
 */
package sk.tallemex.pos.terminal;

import controller.restaurant.BatchCash;

import general.ERPSingleton;
import general.License1;

import helper.BillFunctions;
import helper.Commodity;
import helper.CommodityMenu;
import helper.UserAccount;
import helper.WorkingBill;
import helper.WorkingBillCommodityItem;
import helper.WorkingBillDiscountItem;
import helper.WorkingBillItem;
import helper.WorkingBillMessageItem;
import helper.WorkingBillSubTotalItem;
import helper.setup.restaurant.TableDefinition;

import holder.CommoditySearchItem;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;

import localization.Localization;

import sk.tallemex.math.Number;
import sk.tallemex.pos.communication.server.PegasCommunicationInterface;
import sk.tallemex.pos.data.holder.ParagonInfo;
import sk.tallemex.pos.helper.restaurant.RestaurantHash;

/**
 * Reuses the register operations of BatchCash and turns their results into socket replies instead
 * of screen output. The error, login-dialog and display hooks are overridden so failures go into
 * errorMessage and login prompts go over the socket. It implements Runnable for its own worker
 * thread and ServerStateListener so the server can pause or stop it.
 */
public class ServerThread extends BatchCash implements ServerStateListener, Runnable {

    /**
     * Command codes. The client sends one of these as a single byte ahead of its request segment,
     * and run dispatches on it. Code 2 is also written by the server as a keepalive byte while
     * idle. Any other byte falls to the default case, which just goes back to WAITING.
     */
    public static final int WAITING = 1;
    public static final int IS_CONNECTION_ALIVE = 2;
    public static final int EXIT = 3;
    public static final int LOGIN = 4;
    public static final int VERSION = 5;
    public static final int TERMINAL_ID = 6;
    public static final int ACTIVATION_KEY = 7;
    public static final int COMMODITY_MENU = 8;
    public static final int RESTAURANT_TABLES = 9;
    public static final int POS_ID = 10;
    public static final int GET_PARAGON = 11;
    public static final int REGISTER_COMMODITY = 12;
    public static final int REGISTER_MESSAGE = 13;
    public static final int STORE_PARAGON = 14;
    public static final int JOIN_PARAGON = 15;
    public static final int SPLIT_PARAGON_START = 16;
    public static final int SPLIT_PARAGON_MOVE_ITEM = 17;
    public static final int SPLIT_PARAGON_MOVE_ALL_ITEMS = 18;
    public static final int SPLIT_PARAGON_SUBMIT = 19;
    public static final int SPLIT_PARAGON_CANCEL = 20;
    public static final int SPLIT_PARAGON_GET_PARAGON = 21;
    public static final int TOTAL_VOID_PARAGON = 22;
    public static final int VOID_PARAGON_ITEM = 23;
    public static final int QUICK_VOID_PARAGON_ITEM = 24;
    public static final int SEARCH_COMMODITY = 25;
    public static final int ITEM_DISCOUNT = 26;
    /**
     * A VERSION request must carry exactly this string. Any other text gets the
     * incompatible-protocol error.
     */
    private static final String COMMUNICATION_PROTOCOL_VERSION = "1.6.0";
    private Socket socket = null;
    private Server server = null;
    private boolean exit = false;
    /**
     * The command being handled. Handlers set it back to WAITING once their reply is written, so
     * the switch reads the next command byte only from WAITING.
     */
    private int state = WAITING;
    /**
     * Written by stateChanged and read at the top of every loop pass. It starts as PLAY, so
     * requests are served as soon as the thread runs.
     */
    private int serverState = ServerStateListener.PLAY;
    /**
     * The session user. It starts as an empty account and is replaced only by a LOGIN whose second
     * field is "1". getUserAccount hands it to the inherited register logic, and STORE_PARAGON
     * stamps it on the bill.
     */
    private UserAccount user = new UserAccount();
    /**
     * Filled by error and errorByKey when an inherited operation fails. Handlers forward it with
     * sendError after a false return, and runLoginDialog shows it in its prompt.
     */
    private String errorMessage = "";
    /**
     * Created once for this object. start runs run on it and setPriority adjusts it.
     */
    private Thread thread = new Thread(this);
    private OutputStream oStream;
    private BufferedInputStream iStream;
    /**
     * Set by SPLIT_PARAGON_START. It is cleared only after a successful submit or cancel, so the
     * move, submit and get commands work on the same source and destination bills in between.
     */
    private SplitParagonController splitController = null;
    /**
     * Used with searchItems. The item list is reloaded only when a request's search term differs
     * from this string.
     */
    private String searchCondition = "";
    /**
     * The result list of the last commodity search. It is paged by SEARCH_COMMODITY and may be
     * null before the first search.
     */
    private List<CommoditySearchItem> searchItems = null;

    /**
     * Passes null to the base constructor and gives the inherited frame field a NoMainFrame before
     * any request is handled. The session does not start until start is called.
     */
    public ServerThread(Socket socket, Server server) {
        super(null);
        this.socket = socket;
        this.server = server;
        this.frame = new NoMainFrame();
    }

    @Override
    public void run() {
        // Without a server the method returns at once, before the streams are opened or the socket
        // is touched.
        if (server == null) {
            return;
        }
        try {
            // The streams are opened once and kept in fields, so helper methods and the login
            // dialog write to and read from the same connection.
            iStream = new BufferedInputStream(socket.getInputStream());
            oStream = socket.getOutputStream();
            // server state 2 ends the session, state 0 suspends request handling
            while (!exit && serverState != ServerStateListener.STOP) {
                // While paused, the loop spins without sleeping, reading or writing until
                // stateChanged sets another state.
                if (serverState == ServerStateListener.PAUSE) {
                    continue;
                }
                try {

                    switch (state) {
                        case WAITING: {
                            // available() greater than 1 means at least the command byte and a
                            // terminator are buffered, which is the shortest complete request (an
                            // empty segment). Otherwise the server pings with byte 2 and waits 500
                            // ms. Once the peer has gone, that write fails with an IOException and
                            // ends the session.
                            if (iStream.available() > 1) {
                                state = iStream.read();
                            } else {
                                oStream.write(IS_CONNECTION_ALIVE);
                                oStream.flush();
                                Thread.sleep(500);
                                continue;
                            }
                            break;
                        }
                        case IS_CONNECTION_ALIVE: {
                            // The client's keepalive answer. Its segment is read and thrown away,
                            // and no reply is sent.
                            readSegment(iStream);
                            state = WAITING;
                            break;
                        }
                        case EXIT: {
                            // Closing the socket here and setting exit ends the loop. The bill
                            // that is still open is then printed and saved by the code after the
                            // loop.
                            try {
                                if (socket != null) {
                                    socket.close();
                                }
                            } catch (java.io.IOException e) {
                                e.printStackTrace();
                            }
                            exit = true;
                            break;
                        }
                        case LOGIN: {
                            /*
                             * Logovani
                             * Pozadavek na prihlaseni uzivatele, ktery je identifikovan pomoci prihlasovaciho kodu.
                             * Data
                             *  - text - vlastni prihlasovaci kod
                             *  - int - priznak, zda je na uzivateli zavisla aktualni uzivatelska session
                             * Odpoved
                             * V pripade ze uzivatel je uspesne prihlasen posila server navratovy priznak (1) a jmeno prihlaseneho uzivatele.
                             * V pripade ze prihlaseni selze (uzivatel neexistuje, je neaktivni aod.), server posila navratovy kod (0)
                             * a text chybove zpravy
                             */

                            String data = readSegment(iStream);
                            // Fields are split on '|' by turning it into a zero char. String.split
                            // drops trailing empty strings, so "1234|" gives one element. Reading
                            // d[1] then throws, and the outer catch reports that as an error
                            // reply. Example: "1234|1" gives code "1234" and flag "1".
                            String[] d = data.replace('|', (char) 0).split((char) 0 + "");
                            UserAccount actualUser = new UserAccount();
                            actualUser.loginByCode(ERPSingleton.getPos(), d[0]);
                            // A code that does not log in gives no_active_user, and a logged but
                            // inactive account gives bad_login. Only a flag of "1" makes the
                            // account the session user; any other flag just verifies the code and
                            // returns the name.
                            if (!actualUser.isLogged()) {
                                sendError(Localization.getString("errorMessage.login.no_active_user"));
                            } else {
                                if (!actualUser.isActive()) {
                                    sendError(Localization.getString("errorMessage.login.bad_login"));
                                } else {
                                    if (d[1].equals("1")) {
                                        user = actualUser;
                                    }
                                    oStream.write(("1|" + actualUser.getUser().getName()).getBytes("UTF-8"));
                                    oStream.write(0);
                                    oStream.flush();
                                }
                            }
                            state = WAITING;
                            break;
                        }
                        case VERSION: {
                            // Success is a bare "1|". The client is expected to check the version
                            // before other commands.
                            String data = readSegment(iStream);
                            if (data.equals(COMMUNICATION_PROTOCOL_VERSION)) {
                                oStream.write("1|".getBytes("UTF-8"));
                                oStream.write(0);
                                oStream.flush();
                            } else {
                                sendError(Localization.getString("errorMessage.terminal.incompatible_communication_protocol"));
                            }
                            state = WAITING;
                            break;
                        }
                        case TERMINAL_ID: {
                            String data = readSegment(iStream);
                            // Registration results 0 and 2 both get "1|", result 1 means the
                            // terminal license limit is reached, and any other value gets the
                            // unspecified error.
                            switch (server.register(data, this)) {
                                case 0: {
                                    oStream.write("1|".getBytes("UTF-8"));
                                    oStream.write(0);
                                    oStream.flush();
                                    break;
                                }
                                case 1: {
                                    sendError(Localization.getString("errorMessage.terminal.license_limit_exceed"));
                                    break;
                                }
                                case 2: {
                                    oStream.write("1|".getBytes("UTF-8"));
                                    oStream.write(0);
                                    oStream.flush();
                                    break;
                                }
                                default:
                                    sendError(Localization.getString("errorMessage.terminal.unspecified_error"));
                            }
                            state = WAITING;
                            break;
                        }
                        case ACTIVATION_KEY: {
                            String data = readSegment(iStream);
                            // This reply has no status prefix. It echoes the sent text, then '|'
                            // and the license hash made from it, so the client reads the first
                            // field as its own request.
                            String hash = License1.createTerminalLicense(data);
                            oStream.write((data + "|" + hash).getBytes("UTF-8"));
                            oStream.write(0);
                            oStream.flush();
                            state = WAITING;
                            break;
                        }
                        case COMMODITY_MENU: {
                            readSegment(iStream);
                            // Only the root's submenus are streamed, each as a nested block by
                            // sendMenu. The reply then closes with "1|" and the root's menu name,
                            // falling back to getName when that name is null or blank.
                            CommodityMenu menu = ERPSingleton.getCommodityMenu();
                            for (int i = 0; i < menu.getSubmenuCount(); i++) {
                                sendMenu(menu.getSubMenu(i));
                            }
                            if (menu.getMenuName() == null || menu.getMenuName().trim().equals("")) {
                                oStream.write(("1|" + menu.getName()).getBytes("UTF-8"));
                            } else {
                                oStream.write(("1|" + menu.getMenuName()).getBytes("UTF-8"));
                            }
                            oStream.write(0);
                            oStream.flush();
                            state = WAITING;
                            break;
                        }
                        case RESTAURANT_TABLES: {
                            readSegment(iStream);
                            // Tables come from the Pegas communication server when one is
                            // configured, and otherwise from the local restaurant hash. The
                            // matching sendTable overload sends each table block, and a bare "1|"
                            // ends the list.
                            if (ERPSingleton.getPegasCommunicationServer() == null) {
                                RestaurantHash tables = ERPSingleton.getRestaurantHash();
                                for (int i = 0; i < tables.getAllTableCount(); i++) {
                                    sendTable(tables, tables.getAllTableAt(i));
                                }
                            } else {
                                List<TableDefinition> tables = ERPSingleton.getPegasCommunicationServer().getAllTable();
                                for (int i = 0; i < tables.size(); i++) {
                                    sendTable(ERPSingleton.getPegasCommunicationServer(), tables.get(i));
                                }
                            }
                            oStream.write("1|".getBytes("UTF-8"));
                            oStream.write(0);
                            oStream.flush();
                            state = WAITING;
                            break;
                        }
                        case POS_ID: {
                            readSegment(iStream);
                            // The segment is ignored. The reply carries this register's POS
                            // number.
                            oStream.write(("1|" + ERPSingleton.getPos().getPosNumber()).getBytes("UTF-8"));
                            oStream.write(0);
                            oStream.flush();
                            state = WAITING;
                            break;
                        }
                        case GET_PARAGON: {
                            String data = readSegment(iStream);
                            // An empty segment splits to a single "" and resends the whole current
                            // bill from item 0. Otherwise d[0] is the table and an optional d[1]
                            // the subtable, which sendParagon joins as "table.subtable" to open
                            // that desk. The closing "1|" is written only if sendParagon did not
                            // already report an error.
                            String[] d = data.replace('|', (char) 0).split((char) 0 + "");
                            if (d.length == 0 || (d.length == 1 && d[0].equals(""))) {
                                if (sendParagon(bill, 0)) {
                                    oStream.write("1|".getBytes("UTF-8"));
                                    oStream.write(0);
                                    oStream.flush();
                                }
                            } else {
                                String table = d[0];
                                String subtable = "";
                                if (d.length > 1) {
                                    subtable = d[1];
                                }
                                if (sendParagon(table, subtable)) {
                                    oStream.write("1|".getBytes("UTF-8"));
                                    oStream.write(0);
                                    oStream.flush();
                                }
                            }
                            state = WAITING;
                            break;
                        }
                        case REGISTER_COMMODITY: {
                            /*
                             * Registracia tovarovej polozky
                             * Pozadavek na registraci tovarove polozky na aktualni uctence.
                             * Data
                             *  - text - predane hodnoty jsou oddelene znakem "|", ktery je v protokolu vyhrazen jako oddelovac
                             *          2. identifikacni kod zbozi
                             *          3. mnozstvi
                             *          4. nepovinna aktualni prodejni cena (prazdny retezec = neuplatnit)
                             *          5. nepovinna vyse slevy na polozku
                             * Odpoved
                             * V pripade ze registrace polozky je ok, posila server nove polozky uctenky a navratovy priznak (1).
                             * V pripade ze registrace polozky selze, posila server navratovy kod (0) a text chybove zpravy.
                             */

                            createBillItem();
                            // Field 0 is not used. Field 1 is the commodity code, 2 the amount, 3
                            // an optional price and 4 an optional discount. Example
                            // "x|123|2|4.50|10": amount "2", code "123", price 4.50, discount -10.
                            // Fewer than three fields make d[2] throw, which the outer catch turns
                            // into an error reply.
                            String data = readSegment(iStream);
                            String[] d = data.replace('|', (char) 0).split("" + (char) 0);

                            String amount = d[2];
                            Number discount = Number.ZERO;
                            if (d.length > 4 && !d[4].trim().equals("")) {
                                // The discount is sent as a positive number and stored negated, so
                                // "10" becomes -10. A blank or missing field keeps it at zero, and
                                // then no discount step runs.
                                discount = new Number(d[4]).negate();
                            }
                            String commodityCode = d[1];
                            Number actualSellingPrice = null;
                            if (d.length > 3 && !d[3].trim().equals("")) {
                                actualSellingPrice = new Number(d[3]);
                            }

                            // The item count before registration, so the reply lists only the
                            // items this request adds.
                            int index = bill.getItemCount();

                            // Amount and price are set before actionPlu registers the code, and
                            // the discount is applied only after it. Each failing step sends
                            // errorMessage, returns to WAITING and leaves the switch. A later
                            // step's failure does not undo the earlier ones.
                            if (!multiplyAmount(amount)) {
                                sendError(errorMessage);
                                state = WAITING;
                                break;
                            }

                            try {
                                if (actualSellingPrice != null) {
                                    if (!setActualSellingPrice(actualSellingPrice)) {
                                        sendError(errorMessage);
                                        state = WAITING;
                                        break;
                                    }
                                }
                            } catch (NumberFormatException nfe) {
                                // A price text that Number cannot parse raises
                                // NumberFormatException from setActualSellingPrice. It is reported
                                // with the localized price_bad_format message rather than the
                                // exception text.
                                errorByKey("errorMessage.price_bad_format");
                                sendError(errorMessage);
                                state = WAITING;
                                break;
                            }

                            if (!actionPlu(commodityCode)) {
                                sendError(errorMessage);
                                state = WAITING;
                                break;
                            }
                            if (discount.compareTo(Number.ZERO) != 0) {
                                // A nonzero discount is applied to the just-registered commodity,
                                // with a zero second amount and a clone of the session account.
                                if (!setCommodityDiscount(discount, Number.ZERO, null, getUserAccount().clone())) {
                                    sendError(errorMessage);
                                    state = WAITING;
                                    break;
                                }
                            }
                            if (sendParagon(bill, index)) {
                                oStream.write("1|".getBytes("UTF-8"));
                                oStream.write(0);
                                oStream.flush();
                            }
                            state = WAITING;
                            break;
                        }
                        case REGISTER_MESSAGE: {
                            /*
                             * Registrace textu poznamky k uctence
                             * Pozadavek na pridani textove poznamky na uctenku.
                             * Data
                             *  - text - parametr je oddeleny znakem/kontejnerem 0x00
                             * Odpoved
                             * V pripade ze registrace poznamky je ok, posila server navratovy priznak (1).
                             * V pripade ze registrace poznamky selze, posila server navratovy kod (0) a text chybove zpravy.
                             */
                            createBillItem();
                            // Only the first field is used, so text after a '|' is dropped.
                            // Example "no ice|x" registers "no ice". As with commodities, index
                            // makes the reply list only the new item.
                            String data = readSegment(iStream);
                            String[] d = data.replace('|', (char) 0).split("" + (char) 0);

                            String message = d[0];

                            int index = bill.getItemCount();

                            createMessageItem(message);
                            if (sendParagon(bill, index)) {
                                oStream.write("1|".getBytes("UTF-8"));
                                oStream.write(0);
                                oStream.flush();
                            }
                            state = WAITING;
                            break;
                        }
                        case STORE_PARAGON: {
                            /*
                             * Ulozeni uctenky
                             * Pozadavek na ulozeni a uzavreni aktualni uctenky
                             * Data
                             *  - text - predana data se nepouzivaji
                             *      - uctenka se tiskne a uklada jen v pripade, ze na ni jsou nejake polozky
                             * Odpoved
                             * V pripade ze uctenka je ulozena a uzavrena, posila server navratovy priznak (1).
                             * V pripade chyby pri ukladani posila server navratovy kod (0) a text chybove zpravy.
                             */
                            readSegment(iStream);
                            // The session user is stamped on the bill before saving. Without a
                            // prior LOGIN with flag "1", this is the empty starting account's
                            // user.
                            bill.setUser(user.getUser());
                            try {
                                // Only a bill with items is printed and saved. setBill(null,
                                // false) then closes the bill in both cases. An SQLException skips
                                // the close and the success reply and sends the database message
                                // instead.
                                if (bill.getItemCount() > 0) {
                                    ERPSingleton.getConfig().getRestaurantSetup().getOrderPrintMode().print(bill);
                                    bill.save();
                                }
                                setBill(null, false);
                                oStream.write("1|".getBytes("UTF-8"));
                                oStream.write(0);
                                oStream.flush();
                            } catch (SQLException ex) {
                                sendError(ex.getMessage());
                            }
                            state = WAITING;
                            break;
                        }
                        case JOIN_PARAGON: {
                            String data = readSegment(iStream);
                            // Both fields are required. Example "5|2" asks to combine with desk
                            // "5.2", and errorMessage carries the reason if combineParagon
                            // refuses.
                            String[] d = data.replace('|', (char) 0).split((char) 0 + "");
                            String table = d[0];
                            String subtable = d[1];
                            if (combineParagon(table + "." + subtable)) {
                                oStream.write("1|".getBytes("UTF-8"));
                                oStream.write(0);
                                oStream.flush();
                            } else {
                                sendError(errorMessage);
                            }
                            state = WAITING;
                            break;
                        }
                        case SPLIT_PARAGON_START: {
                            readSegment(iStream);
                            // A split needs an open bill. The destination is a new empty bill
                            // bound to this POS, and the controller keeps both until submit or
                            // cancel.
                            if (bill == null) {
                                sendError("Nemáte otvorenú účtenku");
                                state = WAITING;
                                break;
                            }
                            WorkingBill newBill = new WorkingBill();
                            newBill.setPos(ERPSingleton.getPos());
                            splitController = new SplitParagonController(bill, newBill);

                            oStream.write("1|".getBytes("UTF-8"));
                            oStream.write(0);
                            oStream.flush();
                            state = WAITING;
                            break;
                        }
                        case SPLIT_PARAGON_MOVE_ITEM: {
                            String data = readSegment(iStream);

                            // The move and submit commands are refused unless SPLIT_PARAGON_START
                            // has set up a controller. The segment is still consumed so the stream
                            // stays aligned on command boundaries.
                            if (splitController == null) {
                                sendError("Nemôžete teraz rozdeliť účtenku");
                                state = WAITING;
                                break;
                            }

                            if (splitController.moveItem(data)) {
                                oStream.write("1|".getBytes("UTF-8"));
                                oStream.write(0);
                                oStream.flush();
                            } else {
                                sendError(splitController.getLastError());
                            }

                            state = WAITING;
                            break;
                        }
                        case SPLIT_PARAGON_MOVE_ALL_ITEMS: {
                            String data = readSegment(iStream);

                            if (splitController == null) {
                                sendError("Nemôžete teraz rozdeliť účtenku");
                                state = WAITING;
                                break;
                            }

                            if (splitController.moveAllItems(data)) {
                                oStream.write("1|".getBytes("UTF-8"));
                                oStream.write(0);
                                oStream.flush();
                            } else {
                                sendError(splitController.getLastError());
                            }

                            state = WAITING;
                            break;
                        }
                        case SPLIT_PARAGON_SUBMIT: {
                            String data = readSegment(iStream);

                            if (splitController == null) {
                                sendError("Nemôžete teraz rozdeliť účtenku");
                                state = WAITING;
                                break;
                            }

                            // Once the controller accepts the submit, the source is persisted
                            // first. A source left with no items is deleted instead of saved. A
                            // database failure here stops before the destination is touched.
                            if (splitController.submit(data)) {
                                try {
                                    if (bill.getItemCount() == 0) {
                                        bill.delete();
                                    } else {
                                        bill.save();
                                    }
                                } catch (SQLException ex) {
                                    sendError(ex.getMessage());
                                    state = WAITING;
                                    break;
                                }

                                WorkingBill newBill = splitController.getDestination();
                                // A destination that received items has its ordered items cleared
                                // and copies company and customer from the source. It takes the
                                // session user, is saved, and then becomes the current bill. An
                                // empty destination is dropped and the source stays current.
                                if (newBill.getItemCount() > 0) {
                                    newBill.clearOrderedItems();

                                    try {
                                        newBill.setCompany(bill.getCompany());
                                        newBill.setCustomer(bill.getCustomer());
                                        newBill.setUser(getUserAccount().getUser());

                                        newBill.save();
                                        setBill(newBill, true);
                                    } catch (SQLException ex) {
                                        sendError(ex.getMessage());
                                        state = WAITING;
                                        break;
                                    }
                                }

                                oStream.write("1|".getBytes("UTF-8"));
                                oStream.write(0);
                                oStream.flush();

                                // The controller is cleared only after the full submit succeeded.
                                // On a database error it stays set, and a later submit or cancel
                                // runs against the same pair.
                                splitController = null;
                            } else {
                                sendError(splitController.getLastError());
                            }

                            state = WAITING;
                            break;
                        }
                        case SPLIT_PARAGON_CANCEL: {
                            readSegment(iStream);

                            // A successful cancel makes the controller's source the current bill
                            // again, without a save.
                            if (splitController.cancel()) {
                                setBill(splitController.getSource(), false);

                                oStream.write("1|".getBytes("UTF-8"));
                                oStream.write(0);
                                oStream.flush();

                                splitController = null;
                            } else {
                                sendError(splitController.getLastError());
                            }

                            state = WAITING;
                            break;
                        }
                        case SPLIT_PARAGON_GET_PARAGON: {
                            String data = readSegment(iStream);
                            String[] d = data.replace('|', (char) 0).split((char) 0 + "");
                            // Field 0 selects the side: "1" sends the source bill and any other
                            // value the destination. Both are sent whole, from item 0.
                            if (d[0].equals("1")) {
                                if (sendParagon(splitController.getSource(), 0)) {
                                    oStream.write("1|".getBytes("UTF-8"));
                                    oStream.write(0);
                                    oStream.flush();
                                }
                            } else {
                                if (sendParagon(splitController.getDestination(), 0)) {
                                    oStream.write("1|".getBytes("UTF-8"));
                                    oStream.write(0);
                                    oStream.flush();
                                }
                            }
                            state = WAITING;
                            break;
                        }
                        case TOTAL_VOID_PARAGON: {
                            readSegment(iStream);

                            try {
                                // The bill is removed first and printed afterwards, then closed.
                                // An SQLException from these steps is reported with the generic
                                // bad_format message, and the bill stays open.
                                BillFunctions.removeBill(bill);
                                ERPSingleton.getConfig().getRestaurantSetup().getOrderPrintMode().print(bill);
                                setBill(null, false);

                                oStream.write("1|".getBytes("UTF-8"));
                                oStream.write(0);
                                oStream.flush();
                            } catch (SQLException ex) {
                                sendError(Localization.getString("errorMessage.bad_format"));
                            }
                            state = WAITING;
                            break;
                        }
                        case VOID_PARAGON_ITEM: {
                            String data = readSegment(iStream);
                            String[] d = data.replace('|', (char) 0).split((char) 0 + "");

                            // Field 0 is the index of the item to void and must parse as an int.
                            // index records the count before the void, so only the appended
                            // annulment line is sent back.
                            int voidIndex = Integer.parseInt(d[0]);
                            int index = bill.getItemCount();

                            if (voidItem(voidIndex)) {
                                if (sendParagon(bill, index)) {
                                    oStream.write("1|".getBytes("UTF-8"));
                                    oStream.write(0);
                                    oStream.flush();
                                }
                            } else {
                                sendError(errorMessage);
                            }

                            state = WAITING;
                            break;
                        }
                        case QUICK_VOID_PARAGON_ITEM: {
                            String data = readSegment(iStream);
                            String[] d = data.replace('|', (char) 0).split((char) 0 + "");
                            // The segment is parsed, but the outcome depends only on the inherited
                            // correction(), whose failure text arrives through errorMessage.
                            if (correction()) {
                                oStream.write("1|".getBytes("UTF-8"));
                                oStream.write(0);
                                oStream.flush();
                            } else {
                                sendError(errorMessage);
                            }

                            state = WAITING;
                            break;
                        }
                        case SEARCH_COMMODITY: {
                            String data = readSegment(iStream);
                            String[] d = data.replace('|', (char) 0).split("" + (char) 0);

                            // Field 0 is the search term, 1 a 1-based page number and 2 the page
                            // length. The list is re-queried only when the term differs from
                            // searchCondition, and otherwise the cached searchItems are paged.
                            if (!searchCondition.equals(d[0])) {
                                searchItems = CommoditySearchItem.createItems(false, d[0]);
                            }
                            int page = Integer.parseInt(d[1]);
                            int pageLength = Integer.parseInt(d[2]);

                            int pageCount = 0;
                            if (searchItems != null) {
                                // Ceiling division gives the page count: 23 items with page length
                                // 10 give (23 + 9) / 10 = 3 pages. A page length of 0 throws
                                // ArithmeticException, which the outer catch reports after nothing
                                // has been sent.
                                pageCount = (searchItems.size() + pageLength - 1) / pageLength;
                            }
                            oStream.write(("1|" + pageCount).getBytes("UTF-8"));
                            oStream.write(0);
                            oStream.flush();

                            if (searchItems != null) {
                                // Page p starts at offset (p - 1) * pageLength. For page 3 of
                                // length 10 with 23 items, offsets 20, 21 and 22 are sent as
                                // "2|code|name", and the loop stops at 23. A page past the end
                                // sends no records.
                                for (int i = 0; i < pageLength; i++) {
                                    if (searchItems.size() > ((page - 1) * pageLength + i)) {
                                        CommoditySearchItem item = searchItems.get((page - 1) * pageLength + i);
                                        oStream.write(("2|" + item.getCommodityCode() + "|" + item.getCommodityName()).getBytes("UTF-8"));
                                        oStream.write(0);
                                        oStream.flush();
                                    } else {
                                        break;
                                    }
                                }
                            }

                            // The closing "1|" marks the end of the record list that followed the
                            // page-count reply.
                            oStream.write("1|".getBytes("UTF-8"));
                            oStream.write(0);
                            oStream.flush();

                            state = WAITING;
                            break;
                        }
                        case ITEM_DISCOUNT: {
                            // Each configured discount level's real amount goes out as a "2|"
                            // record, and a bare "1|" ends the list.
                            for (int i = 0; i < ERPSingleton.getConfig().getShopperSetup().getDiscountLevelCount(); i++) {
                                oStream.write(("2|" + ERPSingleton.getConfig().getShopperSetup().getDiscountLevelAt(i).getRealDiscountAmount()).getBytes("UTF-8"));
                                oStream.write(0);
                                oStream.flush();
                            }

                            oStream.write("1|".getBytes("UTF-8"));
                            oStream.write(0);
                            oStream.flush();

                            state = WAITING;
                            break;
                        }
                        default: {
                            state = WAITING;
                            break;
                        }
                    }
                } catch (java.io.IOException ioe) {
                    // I/O failures leave the request loop and reach the outer handler, which saves
                    // the open bill and closes the socket. Every other exception is logged and
                    // sent to the client as an error reply, and the loop carries on.
                    throw ioe;
                } catch (Exception e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                    sendError(e.getMessage());
                }
            }
            // A normal end of the loop (EXIT or server STOP) prints and saves a bill that still
            // has items, so open orders are not lost with the session. A database failure is only
            // logged, and the bill is closed either way.
            if (bill != null && bill.getItemCount() > 0) {
                try {
                    ERPSingleton.getConfig().getRestaurantSetup().getOrderPrintMode().print(bill);
                    bill.save();
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, ex.getMessage(), ex);
                }
                setBill(null, false);
            }
        } catch (IOException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);

            // The same print-and-save runs when the connection fails, including EOFException from
            // readSegment when the client disconnects.
            if (bill != null && bill.getItemCount() > 0) {
                try {
                    ERPSingleton.getConfig().getRestaurantSetup().getOrderPrintMode().print(bill);
                    bill.save();
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, ex.getMessage(), ex);
                }
                setBill(null, false);
            }
        } finally {
            try {
                // The socket is closed on every path after the streams were opened, even after
                // EXIT has already closed it.
                socket.close();
            } catch (IOException e) {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
        }
    }

    /**
     * Error replies carry status "0" and the message as the second field, ended by the zero byte
     * like every reply. Each one is also logged as a warning.
     */
    private void sendError(String message) throws IOException {
        logger.log(Level.WARNING, "TerminalError:" + message);
        oStream.write(("0|" + message).getBytes("UTF-8"));
        oStream.write(0);
        oStream.flush();
    }

    /**
     * Reads one byte at a time up to the zero terminator, which is not included in the result. The
     * collected bytes are decoded as UTF-8. End of stream before the terminator, even at the very
     * first byte, raises EOFException and ends the session.
     */
    private String readSegment(BufferedInputStream iStream) throws IOException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        byte[] b = new byte[1];
        if (iStream.read(b) == -1) {
            throw new EOFException();
        }
        while (b[0] != 0) {
            byteOut.write(b);
            if (iStream.read(b) == -1) {
                throw new EOFException();
            }
        }
        return new String(byteOut.toByteArray(), "UTF-8");
    }

    @Override
    public void stateChanged(int state) {
        serverState = state;
    }

    /**
     * Streams one menu as a nested block. "2|name" opens it, every submenu follows recursively,
     * then each commodity goes as "3|code|code|name|price with VAT", and "1|name" closes it. The
     * commodity code is sent twice. A blank menu name or commodity menu name falls back to the
     * plain name.
     */
    private void sendMenu(CommodityMenu menu) throws IOException {
        if (menu.getMenuName() == null || menu.getMenuName().trim().equals("")) {
            oStream.write(("2|" + menu.getName()).getBytes("UTF-8"));
        } else {
            oStream.write(("2|" + menu.getMenuName()).getBytes("UTF-8"));
        }
        oStream.write(0);
        oStream.flush();
        for (int i = 0; i < menu.getSubmenuCount(); i++) {
            sendMenu(menu.getSubMenu(i));
        }
        for (int i = 0; i < menu.getCommodityCount(); i++) {
            Commodity c = menu.getCommodity(i);
            if (c.getMenuName() == null || c.getMenuName().trim().equals("")) {
                oStream.write(("3|" + c.getCommodityCode() + "|" + c.getCommodityCode() + "|" + c.getCommodityName() + "|" + c.getSellingPriceWithVat()).getBytes("UTF-8"));
            } else {
                oStream.write(("3|" + c.getCommodityCode() + "|" + c.getCommodityCode() + "|" + c.getMenuName() + "|" + c.getSellingPriceWithVat()).getBytes("UTF-8"));
            }
            oStream.write(0);
            oStream.flush();
        }
        if (menu.getMenuName() == null || menu.getMenuName().trim().equals("")) {
            oStream.write(("1|" + menu.getName()).getBytes("UTF-8"));
        } else {
            oStream.write(("1|" + menu.getMenuName()).getBytes("UTF-8"));
        }
        oStream.write(0);
        oStream.flush();
    }

    /**
     * Sends one table from the local restaurant hash: "2|number|description|room", then one
     * "3|subtable|total|user|owner|customer|opened" record per paragon, and
     * "1|number|description". A null user id or owner POS is sent as an empty field. opened is 1
     * when the hash reports the bill open.
     */
    private void sendTable(RestaurantHash tables, TableDefinition table) throws IOException {
        oStream.write(("2|" + table.getTableNumber() + "|" + table.getTableDescription() + "|" + table.getRoomName()).getBytes("UTF-8"));
        oStream.write(0);
        oStream.flush();
        for (int i = 0; i < tables.getParagonCount(table.getTableNumber()); i++) {
            ParagonInfo info = tables.getParagonInfo(table.getTableNumber(), i);
            String user = "";
            if (info.getUserId() != null) {
                user = "" + info.getUserId();
            }
            String owner = "";
            if (info.getOwnerPos() == null) {
                owner = "";
            } else {
                owner = "" + info.getOwnerPos();
            }
            int opened = 0;
            if (tables.isBillOpened(info.getId())) {
                opened = 1;
            }

            oStream.write(("3|" + info.getSubTable() + "|" + info.getTotalPrice() + "|" + user + "|" + owner + "|" + info.getCustomer() + "|" + opened).getBytes("UTF-8"));
            oStream.write(0);
            oStream.flush();
        }
        oStream.write(("1|" + table.getTableNumber() + "|" + table.getTableDescription()).getBytes("UTF-8"));
        oStream.write(0);
        oStream.flush();
    }

    /**
     * Same records as the local overload, but the paragons and their open flag come from the Pegas
     * communication server for the table number.
     */
    private void sendTable(PegasCommunicationInterface communicationServer, TableDefinition table) throws IOException {
        oStream.write(("2|" + table.getTableNumber() + "|" + table.getTableDescription() + "|" + table.getRoomName()).getBytes("UTF-8"));
        oStream.write(0);
        oStream.flush();
        ParagonInfo[] paragons = communicationServer.getParagonsInfo(table.getTableNumber());
        for (int i = 0; i < paragons.length; i++) {
            ParagonInfo info = paragons[i];
            String user = "";
            if (info.getUserId() != null) {
                user = "" + info.getUserId();
            }
            String owner = "";
            if (info.getOwnerPos() == null) {
                owner = "";
            } else {
                owner = "" + info.getOwnerPos();
            }
            int opened = 0;
            if (communicationServer.isParagonOpened(info.getId())) {
                opened = 1;
            }

            oStream.write(("3|" + info.getSubTable() + "|" + info.getTotalPrice() + "|" + user + "|" + owner + "|" + info.getCustomer() + "|" + opened).getBytes("UTF-8"));
            oStream.write(0);
            oStream.flush();
        }
        oStream.write(("1|" + table.getTableNumber() + "|" + table.getTableDescription()).getBytes("UTF-8"));
        oStream.write(0);
        oStream.flush();
    }

    /**
     * Joins the parts into "table.subtable" for actionDesk, then sends the bill that is current
     * afterwards from item 0. On failure errorMessage is sent here and false tells the caller not
     * to write the closing "1|".
     */
    private boolean sendParagon(String table, String subtable) throws IOException {
        if (actionDesk(table + "." + subtable)) {
            return sendParagon(bill, 0);
        } else {
            sendError(errorMessage);
            return false;
        }
    }

    /**
     * The header is "1|customer id|total|table|subtable", with an empty customer id when none is
     * set. Items from index on follow, tagged by type: "2" commodity with code twice, name, real
     * amount and VAT unit price; "3" message; "4" discount; "5" subtotal. The caller ends the
     * reply with "1|" only when true is returned.
     */
    private boolean sendParagon(WorkingBill paragon, int index) throws IOException {
        String customerId = "";
        if (paragon.getCustomer() != null) {
            customerId = "" + paragon.getCustomer().getId();
        }
        oStream.write(("1|" + customerId + "|" + paragon.getTotalPrice().toString(2) + "|" + paragon.getTable() + "|" + paragon.getSubTable()).getBytes("UTF-8"));
        oStream.write(0);
        oStream.flush();
        for (int i = index; i < paragon.getItemCount(); i++) {
            WorkingBillItem item = paragon.getAt(i);
            if (item instanceof WorkingBillDiscountItem) {
                WorkingBillDiscountItem dItem = (WorkingBillDiscountItem) item;
                oStream.write(("4|" + dItem.getItemName() + "|" + dItem.getRealTotalPriceWithVat(7)).getBytes("UTF-8"));
                oStream.write(0);
                oStream.flush();
            } else if (item instanceof WorkingBillCommodityItem) {
                WorkingBillCommodityItem cItem = (WorkingBillCommodityItem) item;
                oStream.write(("2|" + cItem.getCommodityCode() + "|" + cItem.getCommodityCode() + "|" + cItem.getCommodityName()
                        + "|" + cItem.getRealAmount() + "|" + cItem.getUnitPriceWithVat()).getBytes("UTF-8"));
                oStream.write(0);
                oStream.flush();
            } else if (item instanceof WorkingBillMessageItem) {
                WorkingBillMessageItem mItem = (WorkingBillMessageItem) item;
                oStream.write(("3|" + mItem.getItemName()).getBytes("UTF-8"));
                oStream.write(0);
                oStream.flush();
            } else if (item instanceof WorkingBillSubTotalItem) {
                WorkingBillSubTotalItem sItem = (WorkingBillSubTotalItem) item;
                oStream.write(("5|" + sItem.getItemName() + "|" + sItem.getRealTotalPriceWithVat(7)).getBytes("UTF-8"));
                oStream.write(0);
                oStream.flush();
            } else {
                // An item of another class stops the listing with a "0|" error naming its class.
                // false keeps the caller from adding the closing marker.
                sendError("Nepodporovny typ polozky (" + item.getClass().getName() + ")");
                return false;
            }
        }

        return true;
    }

    /**
     * Sets the priority of this session's own worker thread, whether called before or after start.
     */
    public void setPriority(int priority) {
        thread.setPriority(priority);
    }

    /**
     * Starts the worker thread, which runs the request loop until EXIT, a server stop or a
     * connection failure.
     */
    public void start() {
        thread.start();
    }

    /**
     * Voids the item at index by appending a read-only annulment copy of it and marking the
     * original read-only, so neither can be voided again. The permission check uses a clone of the
     * session account, so logins done here apply to that clone.
     */
    private boolean voidItem(int index) {
        UserAccount account = getUserAccount().clone();
        if (!account.canCancelCommoditySell()) {
            // The login prompt is offered at most three times. With counter 3 the user gets
            // prompts at 3, 2 and 1. If the account still lacks the right when the counter is 0,
            // false is returned. A cancelled or failed prompt returns false at once.
            int loginCounter = 3;
            while (!account.canCancelCommoditySell()) {
                error(Localization.getString("errorMessage.cannot_do_commodity_cancellation"));

                if (loginCounter > 0) {
                    loginCounter--;
                    if (!runLoginDialog(account)) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }

        // Items already read-only, such as voided originals or annulment lines, are refused, and
        // the reason goes into errorMessage.
        if (bill.getAt(index).isReadOnly()) {
            error(Localization.getString("errorMessage.paragon_item_is_read_only"));
            return false;
        }

        // The clone carries the commodity-annulment action type and is added to the bill through
        // the inherited addItemToBill. Any exception there is logged and stored as errorMessage,
        // and the method returns false.
        WorkingBillItem item = (WorkingBillItem) bill.getAt(index).clone();
        item.setActionType(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT);
        item.setReadOnly(true);
        bill.getAt(index).setReadOnly(true);
        try {
            addItemToBill(item);
            return true;
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            error(e.getMessage());
        }
        return false;
    }

    @Override
    public void errorByKey(String messageKey) {
        errorMessage = Localization.getString(messageKey);
    }

    @Override
    public void error(String message) {
        errorMessage = message;
    }

    @Override
    protected UserAccount getUserAccount() {
        return user;
    }

    @Override
    public boolean runLoginDialog(UserAccount account, boolean passwordFocus) {
        try {
            oStream.write((("-1|" + errorMessage).getBytes("UTF-8")));
            oStream.write(0);
            oStream.flush();

            String data = readSegment(iStream);
            String[] d = data.replace('|', (char) 0).split((char) 0 + "");

            if (d[0].equals("1")) {
                if (account == null) {
                    oStream.write(("1|Ok").getBytes("UTF-8"));
                    oStream.write(0);
                    oStream.flush();

                    return true;
                } else {
                    try {
                        // A login exception or an inactive account sends a further "-1|" prompt
                        // with the reason and returns false, so callers retrying in a loop stop
                        // here.
                        account.loginByCode(ERPSingleton.getPos(), d[1]);
                        if (!account.isActive()) {
                            error(Localization.getString("errorMessage.login.no_active_user"));
                            oStream.write((("-1|" + errorMessage).getBytes("UTF-8")));
                            oStream.write(0);
                            oStream.flush();

                            return false;
                        }
                    } catch (Exception e) {
                        logger.log(Level.INFO, e.getMessage(), e);
                        error(e.getMessage());
                        oStream.write((("-1|" + errorMessage).getBytes("UTF-8")));
                        oStream.write(0);
                        oStream.flush();
                        return false;
                    }

                    oStream.write(("1|Ok").getBytes("UTF-8"));
                    oStream.write(0);
                    oStream.flush();

                    return true;
                }
            } else if (d[0].equals("-1")) {
                // The client cancelled. The current errorMessage is repeated and false is returned
                // after the if-chain.
                account = null;
                oStream.write((("-1|" + errorMessage).getBytes("UTF-8")));
                oStream.write(0);
                oStream.flush();
            } else {
                error("Chyba komunikačného protokolu [S]");
                oStream.write((("-1|" + errorMessage).getBytes("UTF-8")));
                oStream.write(0);
                oStream.flush();
            }
        } catch (IOException socketFailure) {
            error(socketFailure.getMessage());
        }
        return false;
    }

    @Override
    public void printDisplay(String message) {
    }

    @Override
    public void printDisplay(String message, boolean updateTime) {
    }

    @Override
    protected boolean selectParagon(String deskTable) {
        // '.' and ',' both separate the parts. Example "5.2" gives table "5" and subtable "2", and
        // "5" alone gives a new paragon on table 5. An empty text yields no table and returns
        // false.
        String t[] = deskTable.trim().replace('.', ',').split(",");
        if (t.length == 0 || (t.length == 1 && t[0].equals(""))) {
            return false;
        }
        if (ERPSingleton.getPegasCommunicationServer() == null) {
            for (int i = 0; i < ERPSingleton.getRestaurantHash().getAllTableCount(); i++) {
                TableDefinition tableDefinition = ERPSingleton.getRestaurantHash().getAllTableAt(i);
                // A table matches when its number, as text, equals the first part. The first match
                // decides the result, and the method returns true after handling it.
                if (tableDefinition != null && t[0].equals("" + tableDefinition.getTableNumber())) {

                    if (t.length == 1) {
                        createNewParagonForTable(t[0]);
                    } else {
                        ParagonInfo pInfo = ERPSingleton.getRestaurantHash().getParagonInfo(t[0], t[1]);
                        if (pInfo == null) {
                            createNewParagonForTable(t[0]);
                        } else {
                            WorkingBill paragon;
                            // A paragon owned by no POS or by this one is loaded by id, unless the
                            // hash reports it opened elsewhere, which sets bill_is_locked. A
                            // paragon owned by another POS is fetched through getRemoteParagon. A
                            // failure there is logged and stored as errorMessage.
                            if (pInfo.getOwnerPos() == null || pInfo.getOwnerPos().equals(ERPSingleton.getPos().getPosNumber())) {
                                if (ERPSingleton.getRestaurantHash().isBillOpened(pInfo.getId())) {
                                    errorByKey("errorMessage.bill_is_locked");
                                    return false;
                                }
                                paragon = new WorkingBill(pInfo.getId());
                            } else {
                                if (ERPSingleton.getRestaurantHash() == null) {
                                    paragon = new WorkingBill(pInfo.getId());
                                } else {
                                    try {
                                        paragon = ERPSingleton.getRestaurantHash().getRemoteParagon(pInfo);
                                    } catch (Exception e) {
                                        error(e.getMessage());
                                        logger.log(Level.SEVERE, e.getMessage(), e);
                                        return false;
                                    }
                                }
                            }

                            // paragon and login
                            UserAccount account = getUserAccount().clone();
                            // With the own-paragon-only right, a paragon with no user or another
                            // user's id needs a login. The account clone is re-checked after each
                            // prompt, up to three prompts, the same count as in voidItem.
                            if (account.canOpenOnlyOwnParagon() && (paragon.getUser() == null || !account.getUserId().equals(paragon.getUser().getId()))) {
                                int loginCounter = 3;
                                while (account.canOpenOnlyOwnParagon() && (paragon.getUser() == null || !account.getUserId().equals(paragon.getUser().getId()))) {
                                    errorByKey("errorMessage.you_can_register_only_on_own_paragon");
                                    if (loginCounter > 0) {
                                        loginCounter--;
                                        if (!runLoginDialog(account)) {
                                            return false;
                                        }
                                    } else {
                                        return false;
                                    }
                                }
                            }
                            // The loaded paragon becomes the current bill only after the lock and
                            // ownership checks passed.
                            setBill(paragon, true);
                        }
                    }
                    return true;
                }
            }
        } else {
            // The Pegas branch checks the open flag for every existing paragon and always loads it
            // by id, with no remote fetch. The ownership login loop is the same as in the local
            // branch.
            List<TableDefinition> tables = ERPSingleton.getPegasCommunicationServer().getAllTable();
            for (int i = 0; i < tables.size(); i++) {
                TableDefinition tableDefinition = tables.get(i);
                if (tableDefinition != null && t[0].equals("" + tableDefinition.getTableNumber())) {

                    if (t.length == 1) {
                        createNewParagonForTable(t[0]);
                    } else {
                        ParagonInfo pInfo = ERPSingleton.getPegasCommunicationServer().getParagonInfo(t[0], t[1]);
                        if (pInfo == null) {
                            createNewParagonForTable(t[0]);
                        } else {
                            if (ERPSingleton.getPegasCommunicationServer().isParagonOpened(pInfo.getId())) {
                                errorByKey("errorMessage.bill_is_locked");
                                return false;
                            }
                            WorkingBill paragon = new WorkingBill(pInfo.getId());

                            // paragon and login
                            UserAccount account = getUserAccount().clone();
                            if (account.canOpenOnlyOwnParagon() && (paragon.getUser() == null || !account.getUserId().equals(paragon.getUser().getId()))) {
                                int loginCounter = 3;
                                while (account.canOpenOnlyOwnParagon() && (paragon.getUser() == null || !account.getUserId().equals(paragon.getUser().getId()))) {
                                    errorByKey("errorMessage.you_can_register_only_on_own_paragon");
                                    if (loginCounter > 0) {
                                        loginCounter--;
                                        if (!runLoginDialog(account)) {
                                            return false;
                                        }
                                    } else {
                                        return false;
                                    }
                                }
                            }

                            setBill(paragon, true);
                        }

                    }
                    return true;
                }
            }
        }
        // When no table matches, a setup with virtual tables creates a new paragon under the given
        // number. A NumberFormatException from that becomes bad_table_number_format. Without
        // virtual tables the desk is reported as table_does_not_exist.
        if (ERPSingleton.getConfig().getRestaurantSetup().isVirtualTable()) {
            try {
                createNewParagonForTable("" + t[0]);
            } catch (NumberFormatException nfe) {
                errorByKey("errorMessage.bad_table_number_format");
                return false;
            }
        } else {
            errorByKey("errorMessage.table_does_not_exist");
            return false;
        }
        return true;
    }
}
