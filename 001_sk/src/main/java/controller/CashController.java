/*
 * Drives a point-of-sale cash register. It holds the open working bill and the single item being
 * edited, and turns scanned codes, typed amounts, prices and discounts into bill items. It also
 * runs the closures, reports and reprints that go through the FMInterface kept in ERPSingleton.
 * Input arrives through userCommand and the two reader callbacks, which run innerUserCommand while
 * holding the setOwnership lock; editing methods change actualBillItem and then call billChanged
 * with a bitmask naming what the frame must repaint. Pending amount, price, discounts, price
 * level, package level and the selected index are shared state that clearAllActuals and the level
 * toggles reset. Concrete subclasses, chosen by name in createCashController, supply the frame,
 * login dialogs, stock-row choice and the actual adding of items; calls on the FMInterface are
 * mostly made inside a synchronized block on that instance.
 */
package controller;

import general.ERPSingleton;

import helper.Bill;
import helper.BillActionPackItem;
import helper.BillFunctions;
import helper.Commodity;
import helper.Desk;
import helper.ElectronicalJournal;
import helper.FM;
import helper.Payment;
import helper.PaymentType;
import helper.UserAccount;
import helper.WorkingBill;
import helper.WorkingBillActionPackItem;
import helper.WorkingBillCommodityItem;
import helper.WorkingBillCommodityItemWithContainer;
import helper.WorkingBillDiscountItem;
import helper.WorkingBillGroupItem;
import helper.WorkingBillLoyaltyBonusItem;
import helper.WorkingBillMessageItem;
import helper.WorkingBillSubTotalItem;
import helper.closure.PluReportByCustomer;
import helper.print.DailyCash;
import helper.print.ListOfAssets;
import helper.print.ListOfBrokering;
import helper.print.ListOfVoids;
import helper.setup.shopper.HappyHour;
import helper.setup.standard.BrokeringSetup;
import helper.task.AlternateParagons;

import holder.BillItem;
import holder.BookingItem;
import holder.ConcreteCommodity;
import holder.ExchangeRate;
import holder.ReservationItem;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import localization.Localization;

import org.jdesktop.swingworker.SwingWorker;

import sk.tallemex.barcodereader.BarCodeEvent;
import sk.tallemex.barcodereader.BarCodeListener;
import sk.tallemex.fm.FMInterface;
import sk.tallemex.fm.FMInterface289;
import sk.tallemex.fm.holder.DailyClosure;
import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.ActionPackItem;
import sk.tallemex.pos.data.dao.BussinessPartner;
import sk.tallemex.pos.data.dao.ClosureDaily;
import sk.tallemex.pos.data.dao.ClosureMonthly;
import sk.tallemex.pos.data.dao.CommodityAmount;
import sk.tallemex.pos.data.dao.CommodityPackage;
import sk.tallemex.pos.data.dao.Company;
import sk.tallemex.pos.data.dao.Currency;
import sk.tallemex.pos.data.dao.Users;
import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.pos.data.dao.WorkingBillItem;
import sk.tallemex.pos.data.db.controller.CashBallance;
import sk.tallemex.pos.data.db.controller.PluReport;
import sk.tallemex.pos.data.db.controller.Synchronization;
import sk.tallemex.pos.event.Channel;
import sk.tallemex.pos.module.AbstractModule;
import sk.tallemex.pos.setup.controller.MainController;
import sk.tallemex.rfidreader.RFIDEvent;
import sk.tallemex.rfidreader.RFIDListener;
import sk.tallemex.swing.WorkingFrame;
import sk.tallemex.utils.MsgUtils;

import synchronization.SynchronizationListener;

import ui.controller.CashInventoryController;
import ui.controller.ERPSetupController;
import ui.controller.POSLoginController;

import view.MainFrame;
import view.ProgressDialog;

/**
 * Abstract base for register controllers; the bar code and RFID callbacks below only forward their
 * events to userCommand, so scanned input obeys the same input lock as key presses.
 */
public abstract class CashController implements SynchronizationListener, BarCodeListener, RFIDListener {

    static protected Logger logger = Logger.getLogger(CashController.class.toString());
    /**
     * Current holder of the input lock kept by setOwnership; null means free, and userCommand sets
     * it to this controller for exactly one command and clears it afterwards.
     */
    private Object owner = null;
    protected MainFrame frame;
    /**
     * Last finished bill, set by finishSelling, loadLastParagon or setLastParagon;
     * printLastParagonCopy raises its repeated-print counter.
     */
    protected Bill lastParagon;
    /**
     * Item being built or edited before it goes on the bill. It starts as a plain commodity item
     * and is replaced by createBillItem whenever the item kind must change; loadBillItem puts a
     * clone here, so edits do not touch the bill's own item until it is added again.
     */
    protected helper.WorkingBillItem actualBillItem = new WorkingBillCommodityItem();
    /**
     * The open working bill; most editing methods use it without a null check, so createBill or
     * setBill must have run first.
     */
    protected WorkingBill bill;
    /**
     * Quantity typed before the commodity; null stands for one, because getActualAmount returns
     * Number.ONE then. updateAmount multiplies the value it receives by it, and clearAllActuals
     * and a validated sale clear it.
     */
    protected Number actualAmount = null;
    /**
     * Price typed before the commodity. When it is not null, updateCommodity refuses commodities
     * without an open selling price and otherwise applies it after pricing; a container price is
     * subtracted from it first.
     */
    protected Number actualSellingPrice = null;
    protected Number actualAbsoluteDiscount = new Number(0);
    protected Number actualPercentDiscount = new Number(0);
    /**
     * Passed to frame.billChanged together with the bill whenever bit 2 of a change mask is set.
     */
    protected List<Integer> cancellationItemsIndexes = new ArrayList<Integer>();
    protected MainController c = new MainController(this);
    /**
     * Index into the bill of the item loaded into actualBillItem, or null when nothing is
     * selected; keyUp, keyDown, pageUp, pageDown and selectItem move it.
     */
    protected Integer actualSellectedBillItemIndex = null;
    /**
     * Action type that createBillItem gives every new item; setBillItemAction toggles it and
     * clearActualBillItem sets it back to commodity sale.
     */
    protected int actualActionType = WorkingBillItem.DEFAULT_ACTION_TYPE;
    protected StringBuilder userInput = new StringBuilder();
    protected ui.controller.MainController mainController;
    protected Object objectStack = null;
    private ERPSetupController posSetupController = null;
    private ProgressDialog progressDialog = null;
    private boolean fmConnected = false;
    protected HappyHour actualHappyHour = null;
    /**
     * Price levels are zero-based here: 0 means the base price and 1 to 5 the numbered selling
     * prices, while customer and user defaults are stored one higher and decremented when applied.
     * priceLevel starts at the default and actionPriceLevel toggles between the two.
     */
    protected Integer defaultPriceLevel = ERPSingleton.getConfig().getShopperSetup().getDefaultPriceLevel();
    protected Integer priceLevel = ERPSingleton.getConfig().getShopperSetup().getDefaultPriceLevel();
    /**
     * Package level used for commodity lookups and package prices; null means no package and is
     * shown as 0 by getPackageLevel.
     */
    protected Integer packageLevel = null;
    /**
     * Customer birth date used by getAge; createBill clears it so an age check never carries over
     * to a new bill.
     */
    protected Date birthDate = null;
    /**
     * Full text last sent to the customer display, padded to the display size;
     * printUserInputToDisplay edits its last row, so printDisplay or clearDisplay must have set it
     * first, since building a StringBuilder from a null String throws.
     */
    protected String lastDisplayedMessage;
    /**
     * Last input line drawn by printUserInputToDisplay; a new line equal to it is not sent again.
     */
    protected String lastDisplayedUserInput;
    /**
     * Extra button codes registered around a yes/no dialog, as exit does with 10000; read through
     * additionalYesButtonsContains and cleared by resetAdditionalYesButtons.
     */
    private int[] additionalYesButtons = null;
    /**
     * Relative discount that updateCommodity copies onto every newly priced commodity item.
     */
    protected Number paragonDiscountForItem = Number.ZERO;
    protected Users userWithParagonDiscountForItem = null;
    /**
     * Time of the last display message that counted as activity; showTimeToDisplay draws the clock
     * only when three minutes have passed since it.
     */
    private long lastDisplayedMessageTime = System.currentTimeMillis();
    private FmParagonController fmParagonController = new FmParagonController();
    private AlternateParagonController alternateParagonController = new AlternateParagonController();
    /**
     * Strategy used for finishing paragons; runPOSSystem and setAlternateParagonMode switch it
     * between the two instances created above.
     */
    protected FmParagonController paragonController = fmParagonController;
    /**
     * Maps EAN prefixes to modules that take over every scanned code starting with them; all
     * access synchronizes on the map itself.
     */
    protected Map<String, AbstractModule> eanPrefixes = new HashMap();

    protected CashController(ui.controller.MainController controller) {
        mainController = controller;
    }

    /**
     * Loads the class named controller.<posType>.<paragonType> and calls its static
     * createController(MainController) with the given controller; for posType a and paragonType B
     * the class is controller.a.B. Any failure, from a missing class to an exception inside
     * createController, is logged and null is returned, so callers must test the result.
     */
    public static CashController createCashController(String posType, String paragonType, ui.controller.MainController controller) {
        try {
            CashController cashController = (CashController) Class.forName(new StringBuilder().append("controller.").append(posType).append(".").append(paragonType).toString()).
                    getMethod("createController", new Class[]{ui.controller.MainController.class}).
                    invoke(null, new Object[]{controller});
            return cashController;
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
        return null;
    }

    public abstract void initController();

    public abstract void removeBillItem(String itemId);

    /**
     * Places a commodity from a given warehouse and batch on the current item; the shorter
     * setCommodity overloads pass null for both, letting stock rows decide.
     */
    public abstract boolean setCommodity(Commodity commodity, Warehouse store, String commodityBatch);

    public abstract void addItemToBill(helper.WorkingBillItem billItem) throws Exception;

    protected abstract boolean initFrame();

    /**
     * Called by updateCommodity when more than one stock row remains; returning null cancels
     * adding the commodity.
     */
    protected abstract CommodityAmount findCommodity(List<CommodityAmount> goods);

    /**
     * Redraws the current item; billChanged calls it whenever bit 4 is set.
     */
    protected abstract void repaintPolozka();

    /**
     * Created on first use and kept afterwards, bound to whatever frame existed at that moment.
     */
    protected ERPSetupController getSetupController() {
        if (posSetupController == null) {
            posSetupController = new ERPSetupController(frame);
        }
        return posSetupController;
    }

    /**
     * Created on first use and reused, like the setup controller, so progress tasks share one
     * dialog.
     */
    public ProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(frame);
        }
        return progressDialog;
    }

    protected helper.WorkingBillItem getActualBillItem() {
        return actualBillItem;
    }

    /**
     * Opens the bill for the POS's own table, its id as text, and subtable 1, with the default
     * company and customer.
     */
    protected void createBill(boolean refresh) {
        createBill(null, null, ERPSingleton.getPos().getId().toString(), 1, refresh);
    }

    protected void createBill(Company customerCompany, boolean refresh) {
        createBill(customerCompany, null, refresh);
    }

    protected void createBill(BussinessPartner customer, boolean refresh) {
        createBill(null, customer, refresh);
    }

    protected void createBill(Company customerCompany, BussinessPartner customer, boolean refresh) {
        // Table comes from getDefaultTable, the POS id as text unless a subclass overrides it;
        // subtable is 1.
        createBill(customerCompany, customer, getDefaultTable(), 1, refresh);
    }

    protected void createBill(String table, Integer subTable, boolean refresh) {
        createBill(null, null, table, subTable, refresh);
    }

    /**
     * Loads the open bill stored for table and subtable, or builds a new one with the company,
     * customer, table and subtable when none exists. In both cases the return payment is replaced
     * by a fresh Payment of the POS default payment type. A null company falls back to the
     * ERPSingleton company, and a null customer to the POS customer and then to an empty
     * BussinessPartner. Any failure is logged and shown and leaves the previous bill in place.
     */
    protected void createBill(Company customerCompany, BussinessPartner customer,
            String table, Integer subTable, boolean refresh) {
        /*
         * Mame otvoreni doklad? Ak ano tak sa nevytvaru novy doklad, iba sa z databazy nacita doklad
         * prislusny stolu (table) a sada (subTable).
         *
         */
        setBirthDate(null);
        if (customerCompany == null) {
            customerCompany = ERPSingleton.getCompany();
        }
        if (customer == null) {
            customer = ERPSingleton.getPos().getCustomer();
            if (customer == null) {
                customer = new BussinessPartner();
            }
        }

        // A customer default price level of 3, for example, sets priceLevel to 2 and refreshes the
        // level fields with mask 16; a customer level of 0 keeps whatever level is active.
        if (customer.getDefaultPriceLevel() != 0) {
            priceLevel = customer.getDefaultPriceLevel() - 1;
            billChanged(16);
        }

        try {
            WorkingBill xBill = new WorkingBill(WorkingBill.findBillForTable(table, subTable));
            // isNew means no stored bill matched the table and subtable, so the loaded object is
            // discarded and a fresh bill built.
            if (xBill.isNew()) {
                xBill = new WorkingBill();
                xBill.setCompany(customerCompany);
                xBill.setCustomer(customer);
                xBill.getReturnPayment();
                xBill.setTable(table);
                xBill.setSubTable(subTable);
            }
            Payment p = new Payment();
            p.setPaymentType(ERPSingleton.getPos().getPaymentType());
            xBill.setReturnPayment(p);
            // The bill is stored at once only when the POS saves after every operation; otherwise
            // it is written later, for example by close.
            if (ERPSingleton.getPos().isSaveBillAfterEveryOperation()) {
                xBill.save();
            }
            // setBill closes the previous bill when this one has another id.
            setBill(xBill, refresh);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "", e);
            error(e.getMessage());
        }
    }

    /**
     * Replaces the current bill. The old bill is announced closed on Channel and closed when the
     * new one is null, has no id yet, or has a different id, so setting the same bill again keeps
     * it open. The new bill's total is recomputed before any repaint, and refresh sends mask 19,
     * which is bits 1, 2 and 16: header, bill items and level fields.
     */
    protected void setBill(WorkingBill bill, boolean refresh) {
        if (this.bill != null &&
                (bill == null || bill.getId() == null || !bill.getId().equals(this.bill.getId()))) {
            Channel.closeParagon(this.bill);
            this.bill.close();
        }
        this.bill = bill;

        if (bill != null) {
            bill.calculateTotalPrice();
        }

        if (refresh) {
            billChanged(19);
        }
    }

    protected Number getTotalPrice() {
        return getTotalPrice(bill);
    }

    /**
     * A null bill counts as a total of zero, so callers can ask before any bill exists.
     */
    protected Number getTotalPrice(WorkingBill bill) {
        if (bill == null) {
            return Number.ZERO;
        }

        return bill.getTotalPrice();
    }

    /**
     * Sets the bill customer and repaints the header with mask 1. An unsaved customer is always
     * set; a stored one only when it is not the very object already on the bill, since the
     * comparison is by reference. A save failure is shown, but the customer stays set. The bill
     * must exist.
     */
    protected void setCustomer(BussinessPartner customer) {
        if (customer.isNew()) {
            // novy odberatel sa iba nastavi
            bill.setCustomer(customer);

            try {
                if (ERPSingleton.getPos().isSaveBillAfterEveryOperation()) {
                    bill.save();
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "", e);
                error(e.getMessage());
            }
            billChanged(1);
        } else if (bill.getCustomer() != customer) {
            bill.setCustomer(customer);

            try {
                if (ERPSingleton.getPos().isSaveBillAfterEveryOperation()) {
                    bill.save();
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "", e);
                error(e.getMessage());
            }
            billChanged(1);
        }
    }

    /**
     * Payment is refused only when the bill has no items and its deposit is exactly zero; a
     * deposit alone is enough to pay.
     */
    protected boolean canPay() {
        if ((bill.getItemCount() <= 0) && (bill.getDeposit().compareTo(Number.ZERO) == 0)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Applies the amount to the current item and repaints it whatever the outcome; the result says
     * whether updateAmount accepted the amount.
     */
    protected boolean setAmount(Number amount) {
        boolean status = updateAmount(amount);
        billChanged(4);
        return status;
    }

    /**
     * Keeps the typed price for the next commodity and also applies it at once to the current
     * item, recalculating its totals; it never refuses.
     */
    protected boolean setActualSellingPrice(Number sellingPrice) {
        actualSellingPrice = sellingPrice;
        actualBillItem.setUnitPriceWithVat(sellingPrice);
        actualBillItem.recalculate();
        billChanged(4);
        return true;
    }

    protected boolean setCommodity(String commodityCode) {
        return setCommodity(commodityCode, true);
    }

    /**
     * Looks the code up at the current package and price level; silence true suppresses the
     * warning when nothing is found, and the one-argument overload passes true.
     */
    protected boolean setCommodity(String commodityCode, boolean silence) {
        Commodity commodity = new Commodity(ERPSingleton.getPos(), commodityCode, packageLevel, priceLevel);
        if (commodity.isNew()) {
            if (!silence) {
                warning(Localization.getString("errorMessage.cannot_find_selected_commodity"));
            }
            return false;
        } else {
            return setCommodity(commodity);
        }
    }

    protected boolean setCommodity(Commodity commodity) {
        return setCommodity(commodity, null, null);
    }

    /**
     * Chooses the item class before pricing: a plain commodity item when the current item is some
     * other kind, one with a container when the commodity has one, and an action pack item when it
     * is an action pack, the last test winning if both hold. The chosen item is priced by the
     * overload below and replaces actualBillItem only on success; on failure actualBillItem keeps
     * the freshly created, unpriced item.
     */
    protected boolean updateCommodity(Commodity commodity, Warehouse store, String commodityBatch) {
        if (!(actualBillItem instanceof WorkingBillCommodityItem)) {
            actualBillItem = createBillItem("SI");
        }
        if (commodity.getContainer() != null) {
            /*
             * na polozke je tovar s obalom
             */
            actualBillItem = createBillItem("SC");
        }

        if (commodity.isActionPack()) {
            // akcny pak polozky
            actualBillItem = createBillItem("AP");
        }
        WorkingBillCommodityItem item = updateCommodity((WorkingBillCommodityItem) actualBillItem, commodity, store, commodityBatch);
        if (item == null) {
            return false;
        } else {
            actualBillItem = item;
        }
        return true;
    }

    /**
     * Fills a commodity item from stock data: checks the commodity against the item action, the
     * pending amount and price, picks one stock row and with it warehouse and batch, derives the
     * unit price, copies prices and stock cost onto the item and sets its amount. Containers and
     * action pack components are priced by recursive calls on fresh items. Returns the item to
     * use, which may be a new object rather than the one passed in, or null when a step refuses.
     * Inside this method actualBillItem names the parameter, not the field.
     */
    protected WorkingBillCommodityItem updateCommodity(WorkingBillCommodityItem actualBillItem, Commodity commodity, Warehouse store, String commodityBatch) {
        // For a container return on a commodity that is not itself a returnable container, this
        // swaps in the commodity's container or yields null after a warning.
        commodity = checkValidCommodity(commodity, actualBillItem.getActionType());
        if (commodity == null) {
            return null;
        }
        // A fractional pending amount such as 1.5 is refused for commodities sold only in whole
        // units; the remainder of the amount divided by one must be zero.
        if (!commodity.isRealAmountSale() &&
                (getActualAmount().remainder(Number.ONE).compareTo(Number.ZERO) != 0)) {
            error(Localization.getString("errorMessage.cannot_sale_real_amount"));
            return null;
        }
        if (!commodity.isOpenSellingPrice() && actualSellingPrice != null) {
            error(Localization.getString("errorMessage.price_is_not_opened"));
            return null;
        }

        // In a configuration whose POS type starts with restaurant, commodities not allowed on
        // open paragons are refused when the bill has a table; a bill whose table is the empty
        // string passes.
        if (!commodity.isSaleOnOpenParagon() &&
                ERPSingleton.getConfig().getPosType().startsWith("restaurant") &&
                !getBill().getTable().equals("")) {
            error(Localization.getString("errorMessage.cannot_sale_on_open_paragon"));
            return null;
        }

        Number sellingPriceWithVat = new Number(0);
        Number stockPrice = new Number(0);
        // Adding the same commodity again returns the item unchanged, prices and amount included,
        // when no warehouse was given or the warehouse matches the item's.
        if (actualBillItem.getCommodity().equalCommodity(commodity) == true) {
            // ideme pridavat ten isty tovar
            if (store == null) {
                // sklad nebol definovany a na polozke je rovnaky tovar
                return actualBillItem;
            }
            if (actualBillItem.getCommodity().equalWarehouse(store) == true) {
                // tovar sa nachadza na rovnakom sklade ako minule
                return actualBillItem;
            }
        }
        List<CommodityAmount> goods = null;
        // With no warehouse the stock rows come from all active stores; with a warehouse but no
        // batch, from that warehouse; with both, from that warehouse and batch only.
        if (store == null) {
            goods = sk.tallemex.pos.data.db.controller.CommodityAmount.getList(ERPSingleton.getPos().getPosNumber(), ERPSingleton.getStores(), commodity.getCommodityCode());
        } else if (commodityBatch == null) {
            List<Warehouse> warehouses = new ArrayList();
            warehouses.add(store);
            goods = sk.tallemex.pos.data.db.controller.CommodityAmount.getList(ERPSingleton.getPos().getPosNumber(), warehouses, commodity.getCommodityCode());
        } else {
            List<Warehouse> warehouses = new ArrayList();
            warehouses.add(store);
            goods = sk.tallemex.pos.data.db.controller.CommodityAmount.getList(ERPSingleton.getPos().getPosNumber(), warehouses, commodity.getCommodityCode(), commodityBatch);
        }
        // No stock row at all means the commodity cannot be placed, and null is returned without a
        // message.
        if (goods.size() == 0) {
            return null;
        }
        List<CommodityAmount> newGoods = null;
        // Rows with zero amount are dropped only when at least one row has stock; if every row is
        // zero the full list is kept, so the commodity can still be sold. For rows with amounts 0,
        // 4 and 0 only the middle row remains and is used directly.
        for (int i = 0; i < goods.size(); i++) {
            CommodityAmount c = goods.get(i);
            if (c.getActualAmount().equals(Number.ZERO) == false) {
                if (newGoods == null) {
                    newGoods = new ArrayList();
                }
                newGoods.add(c);
            }
        }
        if (newGoods != null && newGoods.size() > 0) {
            goods = newGoods;
        }
        CommodityAmount t;
        if (goods.size() == 1) {
            t = goods.get(0);
        } else {
            // With several candidates the subclass chooses; a null choice cancels the commodity.
            t = findCommodity(goods);
        }
        if (t == null) {
            return null;
        }

        // The chosen row fixes warehouse and batch for this item and for any container priced
        // below it.
        store = t.getWarehouse();
        commodityBatch = t.getCommodityBatch();

        Number customerPrice = null;
        // A price from the customer's pricelist overrides every price level and package price.
        if (bill != null && (bill.getCustomer() != null)) {
            customerPrice = ERPSingleton.getCustomerPricelist().getPrice(bill.getCustomer().getPricelistName(), commodity.getCommodityCode());
        }

        // Najskor si zistime, v akom baleni je definovaný tovar
        if (customerPrice == null) {
            // With a package level the package price is used when such a package exists, otherwise
            // the stock row price; without a package level, the stock row price. In each case
            // priceLevel 1 to 5 picks the numbered price and null or 0 the base price; a level
            // outside 1 to 5 leaves the initial zero, and a null or zero numbered price falls back
            // to the base. So priceLevel 2 with price 2 set to zero uses the base price.
            if (packageLevel != null) {
                CommodityPackage pack = sk.tallemex.pos.data.db.controller.CommodityPackage.open(ERPSingleton.getPos().getId(), commodity.getCommodityCode(), packageLevel);
                if (pack == null) {
                    // pri tovare nie je definovany ziadny balik, cena sa berie zo skladovej karty
                    if (priceLevel != null && !priceLevel.equals(0)) {
                        if (priceLevel.equals(1)) {
                            sellingPriceWithVat = t.getSellingPriceWithVat1();
                        } else if (priceLevel.equals(2)) {
                            sellingPriceWithVat = t.getSellingPriceWithVat2();
                        } else if (priceLevel.equals(3)) {
                            sellingPriceWithVat = t.getSellingPriceWithVat3();
                        } else if (priceLevel.equals(4)) {
                            sellingPriceWithVat = t.getSellingPriceWithVat4();
                        } else if (priceLevel.equals(5)) {
                            sellingPriceWithVat = t.getSellingPriceWithVat5();
                        }
                    } else {
                        sellingPriceWithVat = t.getSellingPriceWithVat();
                    }
                    if (sellingPriceWithVat == null) {
                        sellingPriceWithVat = t.getSellingPriceWithVat();
                    }
                    if (sellingPriceWithVat.equals(Number.ZERO)) {
                        sellingPriceWithVat = t.getSellingPriceWithVat();
                    }
                } else {
                    // Ak je zadefinovany balik, cena sa berie z neho
                    if (priceLevel != null && !priceLevel.equals(0)) {
                        if (priceLevel.equals(1)) {
                            sellingPriceWithVat = pack.getUnitPriceWithVat1();
                        } else if (priceLevel.equals(2)) {
                            sellingPriceWithVat = pack.getUnitPriceWithVat2();
                        } else if (priceLevel.equals(3)) {
                            sellingPriceWithVat = pack.getUnitPriceWithVat3();
                        } else if (priceLevel.equals(4)) {
                            sellingPriceWithVat = pack.getUnitPriceWithVat4();
                        } else if (priceLevel.equals(5)) {
                            sellingPriceWithVat = pack.getUnitPriceWithVat5();
                        }
                    } else {
                        sellingPriceWithVat = pack.getUnitPriceWithVat();
                    }
                    if (sellingPriceWithVat == null) {
                        sellingPriceWithVat = pack.getUnitPriceWithVat();
                    }
                    if (sellingPriceWithVat.equals(Number.ZERO)) {
                        sellingPriceWithVat = pack.getUnitPriceWithVat();
                    }
                }
            } else {
                if (priceLevel != null && !priceLevel.equals(0)) {
                    if (priceLevel.equals(1)) {
                        sellingPriceWithVat = t.getSellingPriceWithVat1();
                    } else if (priceLevel.equals(2)) {
                        sellingPriceWithVat = t.getSellingPriceWithVat2();
                    } else if (priceLevel.equals(3)) {
                        sellingPriceWithVat = t.getSellingPriceWithVat3();
                    } else if (priceLevel.equals(4)) {
                        sellingPriceWithVat = t.getSellingPriceWithVat4();
                    } else if (priceLevel.equals(5)) {
                        sellingPriceWithVat = t.getSellingPriceWithVat5();
                    }
                } else {
                    sellingPriceWithVat = t.getSellingPriceWithVat();
                }
                if (sellingPriceWithVat == null) {
                    sellingPriceWithVat = t.getSellingPriceWithVat();
                }
                if (sellingPriceWithVat.equals(Number.ZERO)) {
                    sellingPriceWithVat = t.getSellingPriceWithVat();
                }
            }
        } else {
            sellingPriceWithVat = customerPrice;
        }



        // Stock cost always comes from the chosen stock row, whatever the source of the selling
        // price.
        stockPrice = t.getStockPrice();

        if (sellingPriceWithVat == null) {
            /*
             * Ak je cena null, cena sa berie z tovaru
             */
            sellingPriceWithVat = commodity.getSellingPriceWithVat();
        }
        // For a commodity with a container or an action pack, the passed item is swapped here for
        // a fresh one of the matching class, so the values set below land on the new object and
        // the caller must use the returned item.
        if (commodity.getContainer() != null) {
            actualBillItem = (WorkingBillCommodityItem) createBillItem("SC");
        }

        if (commodity.isActionPack()) {
            // akcny pak polozky
            actualBillItem = (WorkingBillCommodityItem) createBillItem("AP");
        }


        // Pricing starts clean: original and current unit price equal, unit and paragon discounts
        // zero, absolute discount zero, and the relative discount taken from
        // paragonDiscountForItem.
        actualBillItem.setCommodity(new ConcreteCommodity(store, commodity, commodityBatch));
        actualBillItem.setUnitPriceOriginalWithVat(sellingPriceWithVat);
        actualBillItem.setUnitPriceWithVat(sellingPriceWithVat);
        actualBillItem.setUnitStockPriceWithoutVat(stockPrice);
        actualBillItem.setUnitDiscountWithVat(Number.ZERO);
        actualBillItem.setUnitParagonDiscountWithVat(Number.ZERO);
        actualBillItem.setAbsoluteDiscount(new Number(0));
        actualBillItem.setRelativeDiscount(paragonDiscountForItem);

        // updateAmount multiplies the commodity amount by the pending amount; any refusal there,
        // such as exceeding stock, cancels the whole item.
        if (!updateAmount(actualBillItem, commodity.getAmount())) {
            return null;
        }
        // The container becomes its own priced item from the same warehouse and batch with the
        // same amount, attached to this item. A preset total price is then reduced by the
        // container unit price so it covers the contents only: 1.50 typed with a 0.15 container
        // leaves 1.35.
        if (actualBillItem instanceof WorkingBillCommodityItemWithContainer && commodity.getContainer() != null) {
            WorkingBillCommodityItem containerItem = new WorkingBillCommodityItem();
            containerItem = updateCommodity(containerItem, commodity.getContainer(), store, commodityBatch);
            if (containerItem == null) {
                return null;
            }
            updateAmount(containerItem, commodity.getAmount());
            ((WorkingBillCommodityItemWithContainer) actualBillItem).setContainer(containerItem);
            if (actualSellingPrice != null) {
                actualSellingPrice = actualSellingPrice.subtract(containerItem.getUnitPriceWithVat());
            }
        }
        // Each component listed for the action pack is priced from its own warehouse with batch
        // "*", then given the selling price stored on the component row and an amount of pack
        // amount times component amount, so 2 packs of a component counted 3 give 6. A failing
        // component cancels the pack; a database error is shown and the pack is returned with the
        // components added so far.
        if (actualBillItem instanceof WorkingBillActionPackItem && commodity.isActionPack()) {
            try {
                List<ActionPackItem> apItems = sk.tallemex.pos.data.db.controller.ActionPackItem.getActionPackItems(commodity.getCommodityCode());
                for (int i = 0; i < apItems.size(); i++) {
                    WorkingBillCommodityItem apItem = new WorkingBillCommodityItem();
                    apItem = updateCommodity(apItem, new Commodity(apItems.get(i).getCommodity()), apItems.get(i).getWarehouse(), "*");
                    if (apItem == null) {
                        return null;
                    }
                    apItem.setUnitPriceOriginalWithVat(apItems.get(i).getSellingPriceWithVat());
                    apItem.setUnitPriceWithVat(apItems.get(i).getSellingPriceWithVat());
                    updateAmount(apItem, commodity.getAmount().multiply(apItems.get(i).getAmount()));
                    ((WorkingBillActionPackItem) actualBillItem).addActionPackItem(apItem);
                }
            } catch (SQLException e) {
                error(e.getMessage());
            }
        }

        // ak actualSellingPrice nie je null, znamena to, ze cena bola dopredu zadana.

        if (actualSellingPrice != null) {
            // A preset price replaces the derived one and, through updatePrice, clears the unit
            // discount so the typed price is what the customer pays.
            updatePrice(actualBillItem, actualSellingPrice);
        }


        return actualBillItem;
    }

    /*
     * Vrati, kolko este je mozne stornovat tovar v doklade bill pre tovar commodity.
     */
    protected Number availableForAnnulment(WorkingBill bill, ConcreteCommodity commodity) {
        // Amount of this commodity still cancellable on the bill: 5 sold and 2 already cancelled
        // leave 3.
        Number sold = bill.getCommodityAmount(commodity, WorkingBillItem.BILL_ITEM_COMMODITY_SELL);
        Number cancelled = bill.getCommodityAmount(commodity, WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT);
        return sold.subtract(cancelled);
    }

    /**
     * Turns a scanned code into a commodity on the current item. A module registered for a
     * matching prefix takes the code first and its answer is returned. Thirteen-digit codes
     * starting with 28 or 29 carry a quantity; other codes are looked up as a commodity code or as
     * an EAN, depending on configuration. Returns false when no commodity is found or setCommodity
     * refuses it.
     */
    protected boolean consumeEan(String ean) {
        AbstractModule module = getModuleByEan(ean);
        if (module != null) {
            return module.consumeEan(ean);
        }

        Commodity commodity;
        if ((ean.length() == 13) &&
                ((ean.substring(0, 2).equals("29") ||
                ean.substring(0, 2).equals("28")))) {
            /*
             * 13-miestny EAN vahoveho tovaru (prefix 28 alebo 29).
             * Cislice 8 az 12 obsahuju mnozstvo v tisicinach.
             */

            actualAmount = new Number(ean.substring(7, 12));
            // Five digits read as thousandths: digits 01250 give 1.25. The quantity becomes the
            // pending amount, so setCommodity multiplies it into the item.
            actualAmount = actualAmount.divide(Number.THOUSAND);
            if (ERPSingleton.getConfig().isWeightedCommodityEanContainPlu()) {
                /*
                 * EAN obsahuje v podstate PLU
                 */
                try {
                    String plu;
                    // The item digits after the two-digit prefix are five or four long, by
                    // configuration; for 2912345012507 with the five-digit setting they are 12345,
                    // parsed as a number and used as the commodity code. A NumberFormatException
                    // from that parse is reported as a bad barcode.
                    if (ERPSingleton.getConfig().isWeightedEanSize5()) {
                        plu = (new Number(ean.substring(2, 7))).toString();
                    } else {
                        plu = (new Number(ean.substring(2, 6))).toString();
                    }
                    commodity = new Commodity(ERPSingleton.getPos(), plu, packageLevel, priceLevel);
                } catch (NumberFormatException e) {
                    error(Localization.getString("errorMessage.bad_barcode_format"));
                    return false;
                }
            } else {
                /*
                 * EAN obsahuje iba cislo tovaru
                 */
                try {
                    // The prefix and item digits are kept and the rest is replaced by fixed
                    // characters, keeping 13 characters in total, so the varying quantity digits
                    // do not take part in the EAN lookup made below.
                    if (ERPSingleton.getConfig().isWeightedEanSize5()) {
                        ean = ean.substring(0, 7) + "XXXXXk";
                    } else {
                        ean = ean.substring(0, 6) + "kXXXXXk";
                    }
                } catch (NumberFormatException e) {
                    error(Localization.getString("errorMessage.bad_barcode_format"));
                    return false;
                }

                commodity = Commodity.openByEan(ERPSingleton.getPos(), ean, priceLevel, true);
            }
        } else {
            // With the PLU-is-EAN setting the code is treated as a commodity code at the current
            // package and price level; otherwise it is looked up as an EAN at the current price
            // level.
            if (ERPSingleton.getConfig().isPluIsEan()) {
                commodity = new Commodity(ERPSingleton.getPos(), ean, packageLevel, priceLevel);
            } else {
                commodity = Commodity.openByEan(ERPSingleton.getPos(), ean, priceLevel, true);
            }
        }

        if (commodity != null && !commodity.isNew()) {
            return setCommodity(commodity);
        } else {
            return false;
        }
    }

    /**
     * Multiplies the pending amount by a fraction typed as a/b/c: the first part multiplies and
     * each further part divides, so "3/2" with no pending amount gives 1 × 3 / 2 = 1.5. On a
     * format or arithmetic error actualAmount is cleared and an error shown, so the amount written
     * below is the fallback of one. Only commodity items accept this.
     */
    protected boolean multiplyAmount(String amount) {
        if (actualBillItem instanceof WorkingBillCommodityItem) {
            Number multiply = new Number(1);
            try {
                String[] sPart = amount.split("/");
                for (int i = 0; i < sPart.length; i++) {
                    if (i == 0) {
                        multiply = multiply.multiply(sPart[i]);
                    } else {
                        multiply = multiply.divide(sPart[i]);
                    }
                }

                actualAmount = getActualAmount().multiply(multiply);
            } catch (NumberFormatException e) {
                actualAmount = null;
                error(Localization.getString("errorMessage.multiply_amount_bad_format"));
            } catch (ArithmeticException e) {
                actualAmount = null;
                error(Localization.getString("errorMessage.multiply_amount_bad_format"));
            }

            ((WorkingBillCommodityItem) actualBillItem).setAmount(getActualAmount());
            billChanged(4);
            // The customer display is updated while holding the display object's lock, which every
            // display method here also takes.
            if (ERPSingleton.getPosDisplay() != null) {
                synchronized (ERPSingleton.getPosDisplay()) {
                    printDisplay(
                            actualBillItem.getDisplayInfoText(ERPSingleton.getPosDisplay().getCols(), ERPSingleton.getPosDisplay().getRows(), bill.getTotalPrice()));
                }
            }
            return true;
        } else {
            error(Localization.getString("errorMessage.bad_operation"));
            return false;
        }
    }

    /**
     * Resets the pending amount, price and discounts and deselects the item; the current item and
     * action type are kept.
     */
    protected void clearAllActuals() {
        actualAmount = null;
        actualAbsoluteDiscount = new Number(0);
        actualPercentDiscount = new Number(0);
        actualSellingPrice = null;
        selectItem(-1);
    }

    /**
     * Repaints the current item whatever the outcome; exceptions from the permission checks reach
     * the caller.
     */
    protected boolean setParagonDiscount(Number percentDiscount, UserAccount account) throws Exception {
        boolean status = updateParagonDiscount(percentDiscount, account);
        billChanged(4);
        return status;
    }

    /*
     * Zisti, ci je povolene pridelenie obchodnej zlavy na polozku item. Pritom sa nedoje k zmene
     * obchodnej zlavy danej polozky
     */
    protected void checkValidParagonDiscountForItem(helper.WorkingBillItem item, Number discountKoef, UserAccount account) throws Exception {
        // Tests whether the account may give the item a paragon discount share of discountKoef, by
        // setting it, recalculating, asking BillFunctions and restoring the previous unit paragon
        // discount in every outcome. A refusal surfaces as the exception, rethrown after the
        // restore. With koef −0.1, an item totalling 50 for amount 2 is tried at −2.5 per unit. A
        // container is checked before its item, and an action pack checks only its components.
        // Non-commodity items show a bad-operation error.
        if (item instanceof WorkingBillCommodityItem) {
            WorkingBillCommodityItem wItem = (WorkingBillCommodityItem) item;
            if (item instanceof WorkingBillCommodityItemWithContainer) {
                WorkingBillCommodityItemWithContainer cItem = (WorkingBillCommodityItemWithContainer) item;
                if (cItem.getContainer() != null) {
                    checkValidParagonDiscountForItem(cItem.getContainer(), discountKoef, account);
                }
            }
            /*
             * Ak je polozka akcny pak, musia sa dat cez checkValidParagonDiscountForItem vsetky jeho polozky.
             * Toto opusti metodu.
             */
            if (item instanceof WorkingBillActionPackItem) {
                WorkingBillActionPackItem apItem = (WorkingBillActionPackItem) item;
                for (int i = 0; i < apItem.getActionPackItemsCount(); i++) {
                    checkValidParagonDiscountForItem(apItem.getActionPackItem(i), discountKoef, account);
                }
                return;
            }
            Number discount = item.getTotalPriceWithVat(3, false).multiply(discountKoef);
            Number aDiscount = wItem.getUnitParagonDiscountWithVat();
            wItem.setUnitParagonDiscountWithVat(discount.divide(wItem.getAmount()));
            wItem.recalculate();
            try {
                BillFunctions.canChangeCommodityDiscount(account, wItem);
            } catch (Exception e) {
                wItem.setUnitParagonDiscountWithVat(aDiscount);
                wItem.recalculate();
                throw e;
            }
            wItem.setUnitParagonDiscountWithVat(aDiscount);
            wItem.recalculate();
        } else {
            error(Localization.getString("errorMessage.bad_operation"));
        }
    }

    /**
     * Writes the discount share onto a plain item without any permission check; an item with a
     * container is first run through the check, and an action pack only has its components checked
     * and returns without writing anything. The item is not recalculated here, so callers must do
     * it.
     */
    protected void updateParagonDiscountForItem(WorkingBillCommodityItem item, Number discountKoef, UserAccount account) throws Exception {
        /*
         * Restriction for container
         */
        if (item instanceof WorkingBillCommodityItemWithContainer) {
            WorkingBillCommodityItemWithContainer cItem = (WorkingBillCommodityItemWithContainer) item;
            if (cItem.getContainer() != null) {
                checkValidParagonDiscountForItem(cItem, discountKoef, account);
            }
        }
        /*
         * Ak je polozka akcny pak, musia sa dat cez checkValidParagonDiscountForItem vsetky jeho polozky.
         * Toto opusti metodu.
         */
        if (item instanceof WorkingBillActionPackItem) {
            WorkingBillActionPackItem apItem = (WorkingBillActionPackItem) item;
            for (int i = 0; i < apItem.getActionPackItemsCount(); i++) {
                checkValidParagonDiscountForItem(apItem.getActionPackItem(i), discountKoef, account);
            }
            return;
        }
        Number discount = item.getTotalPriceWithVat(3, false).multiply(discountKoef);
        item.setUnitParagonDiscountWithVat(discount.divide(item.getAmount()));
    }

    /**
     * Shows an error when the price change is refused; either way the current item is repainted. A
     * price equal to the current one succeeds without any check.
     */
    protected boolean setSellingPrice(Number price, UserAccount account) throws Exception {
        boolean status = updatePrice(price, account);
        if (status == false) {
            error(Localization.getString("errorMessage.selling_price_for_nothing"));
        }
        billChanged(4);
        return status;
    }

    /**
     * Clears the unit discount so the new price is the effective one, then recomputes the item
     * totals.
     */
    protected void updatePrice(helper.WorkingBillItem actualBillItem, Number price) {
        actualBillItem.setUnitPriceWithVat(price);
        if (actualBillItem instanceof WorkingBillCommodityItem) {
            WorkingBillCommodityItem wItem = (WorkingBillCommodityItem) actualBillItem;
            wItem.setUnitDiscountWithVat(Number.ZERO);
        }
        actualBillItem.recalculate();
    }

    protected helper.WorkingBillItem createBillItem() {
        return createBillItem("SI");
    }

    /**
     * Maps a two-letter kind to an item class: AP action pack, SC commodity with container, ST
     * subtotal, DI discount, MI message, LB loyalty bonus, and anything else, including SI, a
     * plain commodity item. Every new item gets the current action type.
     */
    protected helper.WorkingBillItem createBillItem(String type) {
        helper.WorkingBillItem actualBillItem;
        if (type.equals("AP")) {
            actualBillItem = new WorkingBillActionPackItem();
        } else if (type.equals("SC")) {
            actualBillItem = new WorkingBillCommodityItemWithContainer();
        } else if (type.equals("ST")) {
            actualBillItem = new WorkingBillSubTotalItem();
        } else if (type.equals("DI")) {
            actualBillItem = new WorkingBillDiscountItem();
        } else if (type.equals("MI")) {
            actualBillItem = new WorkingBillMessageItem();
        } else if (type.equals("LB")) {
            actualBillItem = new WorkingBillLoyaltyBonusItem();
        } else {
            actualBillItem = new WorkingBillCommodityItem();
        }
        actualBillItem.setActionType(actualActionType);
        return actualBillItem;
    }

    /**
     * Starts a fresh item: pending values cleared, action type back to commodity sale, a plain
     * commodity item created and repainted.
     */
    protected void clearActualBillItem() {
        clearAllActuals();
        actualActionType = WorkingBillItem.BILL_ITEM_COMMODITY_SELL;
        actualBillItem = createBillItem();
        billChanged(4);
    }

    /**
     * Returns true without any check when both discounts already equal the item's. Otherwise a
     * refusal shows an error, and the item total field is refreshed with mask 8 in either case.
     * Only commodity items accept a discount.
     */
    protected boolean setCommodityDiscount(Number percentDiscount, Number absoluteDiscount, String discountText, UserAccount account) throws Exception {
        if (actualBillItem instanceof WorkingBillCommodityItem) {
            WorkingBillCommodityItem wItem = (WorkingBillCommodityItem) actualBillItem;
            if ((percentDiscount.compareTo(wItem.getRelativeDiscount()) == 0) &&
                    (absoluteDiscount.compareTo(wItem.getAbsoluteDiscount()) == 0)) {
                return true;
            }
            boolean status = updateCommodityDiscount(percentDiscount, absoluteDiscount, discountText, account);
            if (status == false) {
                errorByKey("errorMessage.selling_price_for_nothing");
            }
            billChanged(8);
            return status;
        } else {
            error(Localization.getString("errorMessage.bad_operation"));
            return false;
        }

    }

    /**
     * Choosing the action the item already has switches item and current action back to the
     * default. Otherwise the action is set only on commodity items, and only when no real
     * commodity is chosen yet or checkValidCommodity accepts it; a container return on a commodity
     * with a container is accepted because the container is returned instead.
     */
    protected void setBillItemAction(Integer actionType) {
        if (actualBillItem.getActionType().equals(actionType)) {
            /*
             * User pressed the same button twice, so he or she wants to set DEFAULT_ACTION_TYPE
             */
            actualBillItem.setActionType(WorkingBillItem.DEFAULT_ACTION_TYPE);
            actualActionType = WorkingBillItem.DEFAULT_ACTION_TYPE;
        } else {
            if (actualBillItem instanceof WorkingBillCommodityItem) {
                /*
                 * Alebo nie je definovany tovar na akciu, alebo sa pri nastavovani akcie nemeni tovar
                 */
                WorkingBillCommodityItem wItem = (WorkingBillCommodityItem) actualBillItem;
                if ((wItem.getCommodity() == null) ||
                        (wItem.getCommodity().getCommodity() == null) ||
                        (wItem.getCommodity().getCommodity().isNew()) ||
                        (checkValidCommodity(wItem.getCommodity().getCommodity(), actionType) != null)) {
                    wItem.setActionType(actionType);
                    actualActionType = actionType;
                }
            }
        }
        billChanged(4);
    }

    /**
     * Returns the commodity to handle under the action: unchanged, except that a container return
     * on a commodity that is not a returnable container yields its container, or null with a
     * warning naming code and name when it has none.
     */
    protected Commodity checkValidCommodity(Commodity commodity, int actionType) {
        if (actionType == WorkingBillItem.BILL_ITEM_CONTAINER_RETURN &&
                !commodity.isReturnableContainer()) {
            if (commodity.getContainer() != null) {
                return commodity.getContainer();
            }

            warning(new StringBuilder().append(Localization.getString("errorMessage.commodity_is_not_returnable_container")).
                    append("[").append(commodity.getCommodityCode()).append("-").append(commodity.getCommodityName()).append("]").toString());
            return null;
        }
        return commodity;
    }

    /*
     * uzavretie doklada. paymentType a returnPayment sa ziskavaju z doklada.
     */
    protected boolean finishSelling(UserAccount userAccount, StringBuilder elj) {
        return finishSelling(userAccount, false, false, elj);
    }

    /**
     * Finishes the bill in one of three modes and keeps the resulting Bill in lastParagon.
     * Shipment orders and alternate paragons use the number held on the bill and empty serial
     * numbers. A normal sale reads the last paragon number and both serial numbers from the
     * FMInterface and finishes the bill while still holding its lock, then records the current POS
     * date as the last paragon date. Any exception is printed, shown and gives false.
     */
    protected boolean finishSelling(UserAccount userAccount, boolean shipmentOrder, boolean alternateParagon, StringBuilder elj) {
        if (shipmentOrder) {
            try {
                bill.setPos(ERPSingleton.getPos());
                bill.setShipmentOrder(true);
                bill.setAlternateParagon(false);
                lastParagon = BillFunctions.finishSelling(bill, ERPSingleton.getCurrentPosDate(), bill.getShipmentOrderNumber(), "", "", elj);
            } catch (Exception e) {
                e.printStackTrace();
                error(e.getMessage());
                return false;
            }
            return true;
        } else if (alternateParagon) {
            try {
                bill.setPos(ERPSingleton.getPos());
                bill.setShipmentOrder(false);
                bill.setAlternateParagon(true);
                lastParagon = BillFunctions.finishSelling(bill, ERPSingleton.getCurrentPosDate(), bill.getAlternateParagonNumber(), "", "", elj);
            } catch (Exception e) {
                e.printStackTrace();
                error(e.getMessage());
                return false;
            }

            return true;
        } else {
            try {
                bill.setPos(ERPSingleton.getPos());
                bill.setShipmentOrder(false);
                bill.setAlternateParagon(false);
                synchronized (ERPSingleton.getFM()) {
                    long paragonNumber = ERPSingleton.getFM().getLastParagonNumber();
                    String serialNumber = ERPSingleton.getFM().getLastParagonSN();
                    String serialNumber1 = ERPSingleton.getFM().getLastParagonSN1();
                    lastParagon = BillFunctions.finishSelling(bill, ERPSingleton.getCurrentPosDate(), paragonNumber, serialNumber, serialNumber1, elj);
                }
                ERPSingleton.setLastParagonDate(ERPSingleton.getCurrentPosDate());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                error(e.getMessage());
                return false;
            }
        }
    }

    /**
     * The base controller refuses to switch bills with a warning; controllers with tables can
     * override it.
     */
    protected void changeBill(String table, Integer subTable) {
        warning(Localization.getString("errorMessage.cannot_change_bill"));
    }

    protected boolean isFmConnected() {
        return fmConnected;
    }

    /**
     * Wraps the selected booking entries in one group item named after the booking, each a
     * commodity sale at the booking price with no discounts, and adds the group priced at the sum
     * of their totals. The bill customer is taken from the first entry whether or not it is
     * selected, and the person is set on the bill. An empty list changes nothing; otherwise the
     * whole bill is repainted, even after a failed add.
     */
    protected void addBookingCommodity(List<BookingItem> items, String person, String bookingName) {
        if (items.size() == 0) {
            return;
        }
        bill.setCustomer(items.get(0).getItem().getBooking().getCustomer());
        bill.setCustomerPerson(person);
        Number totalPrice = Number.ZERO;
        WorkingBillGroupItem gItem = new WorkingBillGroupItem();
        gItem.setItemName(bookingName);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUseIt().equals(Boolean.TRUE)) {
                BookingItem hItem = items.get(i);
                helper.BookingItem rItem = hItem.getItem();
                WorkingBillCommodityItem wItem = new WorkingBillCommodityItem();
                wItem.setAbsoluteDiscount(Number.ZERO);
                Commodity hCommodity = rItem.getCommodity();
                hCommodity.isActionPack();
                wItem.setActionType(WorkingBillItem.BILL_ITEM_COMMODITY_SELL);
                wItem.setAmount(hItem.getAmount());
                ConcreteCommodity commodity = new ConcreteCommodity(hItem.getWarehouse(), hCommodity, rItem.getCommodityBatch());
                wItem.setCommodity(commodity);
                hCommodity.getContainer();
                wItem.setRelativeDiscount(Number.ZERO);
                wItem.setUnitDiscountWithVat(Number.ZERO);
                wItem.setUnitPriceWithVat(hItem.getPriceWithVat());
                wItem.setUnitPriceOriginalWithVat(wItem.getUnitPriceWithVat());
                wItem.recalculate();
                wItem.setBookingItem(rItem);
                gItem.addGroupedItem(wItem);
                totalPrice = totalPrice.add(wItem.getTotalPriceWithVat(7, false));
            }
        }
        try {
            gItem.setUnitPriceWithVat(totalPrice);
            addItemToBill(gItem);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            error(e.getMessage());
        }
        /*
         * complete change
         */
        billChanged(19);
    }

    /**
     * Adds each selected reservation entry as its own commodity sale, stopping at the first entry
     * the bill rejects; entries added before it stay on the bill. The customer comes from the
     * first entry, and an empty list changes nothing.
     */
    protected void addReservationCommodity(List<ReservationItem> items) {
        if (items.size() == 0) {
            return;
        }
        bill.setCustomer(items.get(0).getItem().getReservation().getCustomer());
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUseIt().equals(Boolean.TRUE)) {
                ReservationItem hItem = items.get(i);
                sk.tallemex.pos.data.dao.ReservationItem rItem = hItem.getItem();
                WorkingBillCommodityItem wItem = new WorkingBillCommodityItem();
                wItem.setAbsoluteDiscount(Number.ZERO);
                Commodity hCommodity = new Commodity(rItem.getCommodity());
                hCommodity.isActionPack();
                wItem.setActionType(WorkingBillItem.BILL_ITEM_COMMODITY_SELL);
                wItem.setAmount(hItem.getAmount());
                ConcreteCommodity commodity = new ConcreteCommodity(rItem.getWarehouse(), hCommodity, rItem.getCommodityBatch());
                wItem.setCommodity(commodity);
                hCommodity.getContainer();
                wItem.setRelativeDiscount(Number.ZERO);
                wItem.setUnitDiscountWithVat(Number.ZERO);
                // The reservation price is stored without VAT: 10.00 at VAT 20 gives 10.00 × (20 /
                // 100 + 1) = 12.00.
                wItem.setUnitPriceWithVat(rItem.getPriceWithoutVat().multiply(hCommodity.getVat().divide(Number.HUNDRED).add(Number.ONE)));
                wItem.setUnitPriceOriginalWithVat(wItem.getUnitPriceWithVat());
                wItem.recalculate();
                wItem.setReservationItem(rItem);
                try {
                    addItemToBill(wItem);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                    error(e.getMessage());
                    break;
                }
            }
        }
        /*
         * complete change
         */
        billChanged(19);
    }

    /**
     * Rounds the deposit to the smallest coin of the bill's return payment type before storing it,
     * recomputing the total and repainting the header.
     */
    protected void setDeposit(WorkingBill bill, Number value) {
        /*
         * zaokruhlovacie pravidla
         */
        value = value.roundByNumber(bill.getReturnPayment().getPaymentType().getSmallestCoin());
        bill.setDeposit(value);
        bill.calculateTotalPrice();

        billChanged(1);
    }

    /**
     * Loads the last paragon stored for this POS into lastParagon.
     */
    protected void loadLastParagon() {
        lastParagon = new Bill(sk.tallemex.pos.data.db.controller.Bill.getLastParagonId(ERPSingleton.getPos().getId()));
    }

    /**
     * Adds return items to bill for a previous bill item and, recursively, its sub-items. A
     * selected item becomes a commodity return at the chosen amount; a selected item with a
     * negative real amount is skipped together with its sub-items. Sub-items of an action pack are
     * not visited, while an unselected item still has its sub-items processed.
     */
    protected void createVoidItem(WorkingBill bill, BillItem hItem, Number exchangeRate) throws Exception {
        helper.BillItem item = hItem.getItem();
        if (hItem.getUseIt()) {
            if (hItem.getItem().getRealAmount().compareTo(Number.ZERO) < 0) {
                /*
                 * Polozky so zapornym mnozstvom sa nevracaju.
                 */
                return;
            }
            helper.WorkingBillItem wItem = item.createWorkingBillItem(WorkingBillItem.BILL_ITEM_COMMODITY_RETURN, exchangeRate);
            if (wItem instanceof WorkingBillCommodityItem) {
                ((WorkingBillCommodityItem) wItem).setAmount(hItem.getAmount());
            }
            wItem.recalculate();
            BillFunctions.addItem(wItem, bill);
        }
        if (!(item instanceof BillActionPackItem)) {
            for (int j = 0; j < hItem.getItemCount(); j++) {
                createVoidItem(bill, hItem.getItem(j), exchangeRate);
            }
        }

    }

    /**
     * Adds repeatCount copies of the selected item, each a fresh item with the same commodity,
     * warehouse, batch, amount and unit price; a failure on one copy is shown and the loop
     * continues. Without a selection, or with a count of zero, only the current item is repainted.
     */
    protected void repeatItem(int repeatCount) {
        if (actualSellectedBillItemIndex != null) {
            helper.WorkingBillItem lItem = bill.getAt(actualSellectedBillItemIndex);
            if (lItem == null) {
                errorByKey("errorMessage.nothing_to_repeat");
                return;
            }
            if (lItem instanceof WorkingBillCommodityItem) {
                WorkingBillCommodityItem lastItem = (WorkingBillCommodityItem) lItem;
                for (int i = 0; i < repeatCount; i++) {
                    clearAllActuals();
                    actualBillItem = createBillItem();
                    updateCommodity(lastItem.getCommodity().getCommodity(), lastItem.getCommodity().getWarehouse(), lastItem.getCommodity().getCommodityBatch());
                    updateAmount((WorkingBillCommodityItem) actualBillItem, lastItem.getAmount());
                    updatePrice(actualBillItem, lastItem.getUnitPriceWithVat());
                    try {
                        addItemToBill(actualBillItem);
                    } catch (Exception e) {
                        error(e.getMessage());
                    }
                }
            }
        }
        billChanged(4);
    }

    /**
     * Null maps to 0 so the frame field always gets a number.
     */
    protected int getPriceLevel() {
        if (priceLevel == null) {
            return 0;
        }
        return priceLevel.intValue();
    }

    protected int getPackageLevel() {
        if (packageLevel == null) {
            return 0;
        }
        return packageLevel.intValue();
    }

    /**
     * Toggles a level against the default: from the default, pressing 2 selects 2; pressing 2
     * again returns to the default; pressing 3 while at 2 switches straight to 3. The level fields
     * are repainted afterwards.
     */
    protected void actionPriceLevel(int level) {
        if ((priceLevel != null) && !priceLevel.equals(defaultPriceLevel)) {
            if (priceLevel.equals(level)) {
                priceLevel = defaultPriceLevel;
            } else {
                priceLevel = level ;
            }
        } else {
            priceLevel = level;
        }
        billChanged(16);
    }

    /**
     * Level 0 clears the package level, pressing the active level clears it too, and any other
     * level selects it; the result is always true.
     */
    protected boolean actionPackageLevel(int level) {
        if (level == 0) {
            packageLevel = null;
        } else {
            if (packageLevel == null) {
                packageLevel = level;
            } else {
                if (packageLevel.equals(level)) {
                    packageLevel = null;
                } else {
                    packageLevel = level;
                }
            }
        }
        billChanged(16);
        return true;
    }

    /**
     * Moves the selection one item toward the end of the bill; with nothing selected it starts at
     * index 0. Past the last item it beeps with pattern 2 and keeps the selection.
     */
    protected void keyUp() {
        int itemIndex = -1;
        if (actualSellectedBillItemIndex != null) {
            itemIndex = actualSellectedBillItemIndex;
        }
        itemIndex++;
        if (itemIndex < bill.getItemCount() && itemIndex >= 0) {
            actualSellectedBillItemIndex = itemIndex;
            loadBillItem(actualSellectedBillItemIndex);
        } else {
            beep(2);
        }
    }

    /**
     * Moves the selection one item toward the start; with nothing selected it starts at the last
     * item. Below index 0 it beeps with pattern 2.
     */
    protected void keyDown() {
        int itemIndex = bill.getItemCount();
        if (actualSellectedBillItemIndex != null) {
            itemIndex = actualSellectedBillItemIndex;
        }
        itemIndex--;
        if (itemIndex < bill.getItemCount() && itemIndex >= 0) {
            actualSellectedBillItemIndex = itemIndex;
            loadBillItem(actualSellectedBillItemIndex);
        } else {
            beep(2);
        }
    }

    /**
     * A negative argument selects the first item; otherwise the item that many places before the
     * last: with 5 items, 0 selects index 4 and 2 selects index 2.
     */
    protected void pageUp(int pageUpIndex) {
        if (pageUpIndex < 0) {
            actualSellectedBillItemIndex = 0;
        } else {
            actualSellectedBillItemIndex = bill.getItemCount() - pageUpIndex - 1;
        }
        loadBillItem(actualSellectedBillItemIndex);
    }

    /**
     * A negative argument selects the last item; otherwise the index is computed as in pageUp, so
     * with 5 items 1 selects index 3.
     */
    protected void pageDown(int pageDownIndex) {
        if (pageDownIndex < 0) {
            actualSellectedBillItemIndex = bill.getItemCount() - 1;
        } else {
            actualSellectedBillItemIndex = bill.getItemCount() - pageDownIndex - 1;
        }
        loadBillItem(actualSellectedBillItemIndex);
    }

    /**
     * Loads a clone of the bill item so edits stay off the bill until it is added again; any error
     * is printed and shown and leaves the previous item, and the item area is repainted either
     * way.
     */
    protected void loadBillItem(int index) {
        try {
            helper.WorkingBillItem xItem = bill.getAt(index);
            actualBillItem = (helper.WorkingBillItem) xItem.clone();
            actualSellectedBillItemIndex = index;
        } catch (Exception e) {
            e.printStackTrace();
            error(e.getMessage());
        }
        billChanged(4);
    }

    /**
     * Selecting the index that is already selected does nothing, and clearing an empty selection
     * does nothing.
     */
    protected void selectItem(int index) {
        /*
         * -1 zrusi vyber polozky, inak sa nacita vybrana polozka
         */
        if (index == -1) {
            if (actualSellectedBillItemIndex != null) {
                actualSellectedBillItemIndex = null;
                frame.clearSelection();
            }
            return;
        }
        if (actualSellectedBillItemIndex == null || (index != actualSellectedBillItemIndex.intValue())) {
            loadBillItem(index);
        }
    }

    /**
     * Marks every existing item read-only and refreshes its row, then adds a subtotal item priced
     * at the current total and clears the selection.
     */
    protected void actionSubtotal() {
        try {
            actualSellectedBillItemIndex = null;
            actualBillItem = createBillItem("ST");
            actualBillItem.setItemName(Localization.getString("FM.subtotal"));
            actualBillItem.setUnitPriceWithVat(bill.getTotalPrice());
            /*
             * Vsetky doterajsie polozky oznacme len na citanie
             */
            for (int i = 0; i < bill.getItemCount(); i++) {
                bill.getAt(i).setReadOnly(true);
                billItemRefreshed(i, false);
            }
            addItemToBill(actualBillItem);
        } catch (Exception e) {
            e.printStackTrace();
            error(e.getMessage());
        }
        billChanged(4);
    }

    /**
     * Beeps with pattern 1 and shows the message over the frame.
     */
    public void error(String message) {
        beep(1);
        MsgUtils.error(message, frame);
    }

    public void errorByKey(String messageKey) {
        beep(1);
        MsgUtils.error(Localization.getString(messageKey), frame);
    }

    protected void warning(String message) {
        beep(1);
        MsgUtils.warning(message, frame);
    }

    protected void info(String message) {
        beep(1);
        MsgUtils.info(message, frame);
    }

    /**
     * Plays the configured sound clip for the type, stopping all other clips and rewinding this
     * one first. Without a clip, the PC speaker plays a pattern when enabled: type 1 three runs of
     * 10 alternating tone pairs, type 2 one run, type 3 a rising series against a fixed tone; any
     * other type calls MsgUtils.beep(). Errors from the speaker are ignored.
     */
    public void beep(int type) {
        if (ERPSingleton.getConfig().getSound() == null ||
                ERPSingleton.getConfig().getSound().getClip(type) == null) {
            try {
                boolean pcSpeakerOn = ERPSingleton.getConfig().isPcSpeakerOn();
                switch (type) {
                    case 1:
                        if (pcSpeakerOn) {
                            for (int i = 0; i < 10; i++) {
                                MsgUtils.beep(500, 10);
                                MsgUtils.beep(100, 10);
                            }
                            for (int i = 0; i < 10; i++) {
                                MsgUtils.beep(400, 10);
                                MsgUtils.beep(800, 10);
                            }
                            for (int i = 0; i < 10; i++) {
                                MsgUtils.beep(500, 10);
                                MsgUtils.beep(100, 10);
                            }
                        }
                        break;
                    case 2:
                        if (pcSpeakerOn) {
                            for (int i = 0; i < 10; i++) {
                                MsgUtils.beep(100, 10);
                                MsgUtils.beep(500, 10);
                            }
                        }
                        break;
                    case 3:
                        if (pcSpeakerOn) {
                            for (int i = 0; i < 10; i++) {
                                MsgUtils.beep(i * 100, 10);
                                MsgUtils.beep(150, 10);
                            }
                        }
                        break;
                    default:
                        MsgUtils.beep();
                }
            } catch (Exception e) {
            }
        } else {
            ERPSingleton.getConfig().getSound().stopAllClips();
            ERPSingleton.getConfig().getSound().getClip(type).setFramePosition(0);
            ERPSingleton.getConfig().getSound().getClip(type).start();
        }
    }

    public boolean dialogYesNo(String message) {
        return dialogYesNo(message, true);
    }

    /**
     * Shows a localized Yes/No dialog over the frame with initial focus chosen by focusOnYes; the
     * left and right arrow keys move focus between the buttons. Any result other than the Yes
     * label, including closing the dialog with no choice, counts as No.
     */
    public boolean dialogYesNo(String message, boolean focusOnYes) {
        final JOptionPane pane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
        pane.setOptions(new String[]{Localization.getString("general.yes"), Localization.getString("general.no")});
        if (focusOnYes) {
            pane.setInitialValue(Localization.getString("general.yes"));
        } else {
            pane.setInitialValue(Localization.getString("general.no"));
        }
        pane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "kleft");
        pane.getActionMap().put("kleft", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                pane.transferFocus();
            }
        });

        pane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "kright");
        pane.getActionMap().put("kright", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                pane.transferFocusBackward();
            }
        });
        JDialog dialog = pane.createDialog(frame, "");
        pane.selectInitialValue();
        dialog.setVisible(true);
        Object selectedValue = pane.getValue();
        if (selectedValue == null) {
            return false;
        }
        if (selectedValue.equals(Localization.getString("general.yes"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The base controller has no table object.
     */
    protected Desk getTable() {
        /*
         * Return table for concrete CashReg which has a table
         */
        return null;
    }

    /**
     * Repaints the parts of the frame chosen by bits: 1 header and secondary-currency total, 2 the
     * whole bill, 4 the current item, 8 the current item total, 16 price and package level. A mask
     * of 19 therefore means header, bill and levels.
     */
    public void billChanged(int changes) {
        if ((changes & 2) == 2) {
            frame.billChanged(bill, cancellationItemsIndexes);
        }
        if ((changes & 1) == 1) {
            frame.billHeaderChanged(bill);
            // Without a secondary currency its field is cleared; without an exchange rate a fixed
            // large value is shown. A total of 60 at rate 30 gives 60 / 30 = 2.00, or 60 × 0.5 =
            // 30.00 when the rate 0.5 is marked inverted.
            Currency euro = ERPSingleton.getPos().getSecondaryDisplayedCurrency();
            if (euro == null) {
                frame.setField(11, null);
            } else {
                frame.setField(11, euro.getCurrencyCode());
                ExchangeRate exchangeRate = helper.Currency.getExchangeRate(euro);
                if (exchangeRate == null) {
                    frame.setField(10, new Number(9.9999999999E08));
                } else {
                    Number euroPrice;
                    if (bill == null) {
                        euroPrice = Number.ZERO;
                    } else {
                        if (exchangeRate.isInvert()) {
                            euroPrice = bill.getTotalPrice().multiply(exchangeRate.getExchangeRate()).round(2);
                        } else {
                            euroPrice = bill.getTotalPrice().divide(exchangeRate.getExchangeRate()).round(2);
                        }
                    }
                    frame.setField(10, euroPrice);
                }
            }
        }
        if ((changes & 4) == 4) {
            repaintPolozka();
        }
        if ((changes & 16) == 16) {
            frame.setField(21, getPriceLevel());
            frame.setField(22, getPackageLevel());
        }
        if ((changes & 8) == 8) {
            frame.setField(8, getActualBillItem().getTotalPriceWithVat(3, false));
        }
    }

    protected void billItemAdded(int index, boolean selected) {
        frame.billItemAdded(index, selected);
    }

    protected void billItemRemoved(int index) {
        frame.billItemRemoved(index);
    }

    protected void billItemRefreshed(int itemIndex, boolean selected) {
        frame.billItemRefreshed(itemIndex, selected);
    }

    public MainFrame getFrame() {
        return frame;
    }

    /**
     * Whole years since birthDate, or 0 when unknown: a birthday in June and a current date in
     * March 24 years later give 24 − 1 = 23, because the birthday moved into the current year is
     * still ahead.
     */
    protected int getAge() {
        if (birthDate == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.setTime(birthDate);
        int age = now.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
        cal.set(Calendar.YEAR, now.get(Calendar.YEAR));
        if (now.before(cal)) {
            age--;
        }
        return age;
    }

    protected void setBirthDate(Date date) {
        birthDate = date;
    }

    /**
     * Runs a daily closure task chosen by type: 1 performs the closure and stores it, 3 reprints
     * the last closure, any other type prints the running report. The user needs closure rights;
     * otherwise logins are offered on a clone of the account, and a cancelled or exhausted login
     * ends without action. Everything after that runs holding the FMInterface lock, and any
     * exception is shown and logged.
     */
    private void dailyClosure(int type) {
        UserAccount account = getUserAccount().clone();
        if (!account.canDoDailyClosure()) {
            // Starting at 3 allows three login dialogs; after the third that still lacks the
            // right, the error is shown a fourth time and the method returns.
            int loginCounter = 3;
            while (!account.canDoDailyClosure()) {
                error(Localization.getString("errorMessage.cannot_do_daily_closure"));
                if (loginCounter <= 0) {
                    return;
                }
                loginCounter--;
                if (!runLoginDialog(account)) {
                    return;
                }
            }
        }
        synchronized (ERPSingleton.getFM()) {
            try {
                switch (type) {
                    case 1:
                        if (dialogYesNo(Localization.getString("main_frame.realy_do_daily_closure"))) {
                            // Without a day left open there is nothing to close, and the user is
                            // told so.
                            java.sql.Date dailyDate = FM.getLastNoClosedDay();
                            if (dailyDate == null) {
                                errorByKey("errorMessage.fm_no_paragon_for_daily_closure");
                                return;
                            }

                            if (FM.isFMReady()) {
                                StringBuilder elj = new StringBuilder();
                                DailyClosure dc = new DailyClosure();
                                long status = ERPSingleton.getFM().dailyClosure(elj, dc);
                                if (ERPSingleton.getFM().isFmOk(status)) {
                                    // After a successful closure the internal bill sequencer
                                    // restarts and a closure record is filled.
                                    sk.tallemex.pos.data.db.controller.WorkingBill.resetInternalSequencer();
                                    java.sql.Date date = new java.sql.Date(0);
                                    // An existing record for this POS under the date made from 0
                                    // milliseconds is reused, otherwise a new one is created; its
                                    // date is then overwritten with the closed day.
                                    ClosureDaily dailyClosure = ClosureDaily.open(ERPSingleton.getPos().getId(), date);
                                    if (dailyClosure == null) {
                                        dailyClosure = ClosureDaily.create();
                                    }
                                    dailyClosure.setCreationTime(new Timestamp(System.currentTimeMillis()));
                                    dailyClosure.setDate(dailyDate);
                                    try {
                                        // If the closure number cannot be read, the current time
                                        // in milliseconds is stored as the number instead.
                                        dailyClosure.setNumber(ERPSingleton.getFM().getLastDailyClosureNumber());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        dailyClosure.setNumber(System.currentTimeMillis());
                                    }
                                    dailyClosure.setPosId(ERPSingleton.getPos().getId());

                                    // The Gt and Sadzba fields are replaced by the closure result,
                                    // while the Dph, Zaklad, PocetDokladov, Prirazka, Storno,
                                    // VratenePolozky, Zaokruhlenie and Zlava fields and their
                                    // counts are added to what the record already holds.
                                    dailyClosure.setGt1(dc.getGt1());
                                    dailyClosure.setGt2(dc.getGt2());
                                    dailyClosure.setGt3(dc.getGt3());
                                    dailyClosure.setSadzbaA(dc.getSadzbaA());
                                    dailyClosure.setSadzbaB(dc.getSadzbaB());
                                    dailyClosure.setSadzbaC(dc.getSadzbaC());
                                    dailyClosure.setSadzbaD(dc.getSadzbaD());
                                    dailyClosure.setSadzbaE(dc.getSadzbaE());
                                    dailyClosure.setDphA(dailyClosure.getDphA().add(dc.getDphA()));
                                    dailyClosure.setDphB(dailyClosure.getDphB().add(dc.getDphB()));
                                    dailyClosure.setDphC(dailyClosure.getDphC().add(dc.getDphC()));
                                    dailyClosure.setDphD(dailyClosure.getDphD().add(dc.getDphD()));
                                    dailyClosure.setDphE(dailyClosure.getDphE().add(dc.getDphE()));
                                    dailyClosure.setPocetDokladov(dailyClosure.getPocetDokladov() + dc.getPocetDokladov());
                                    dailyClosure.setPrirazka(dailyClosure.getPrirazka().add(dc.getPrirazka()));
                                    dailyClosure.setPrirazkaPocet(dailyClosure.getPrirazkaPocet() + dc.getPrirazkaPocet());
                                    dailyClosure.setStorno(dailyClosure.getStorno().add(dc.getStorno()));
                                    dailyClosure.setStornoPocet(dailyClosure.getStornoPocet() + dc.getStornoPocet());
                                    dailyClosure.setVratenePolozky(dailyClosure.getVratenePolozky().add(dc.getVratenePolozky()));
                                    dailyClosure.setVratenePolozkyPocet(dailyClosure.getVratenePolozkyPocet() + dc.getVratenePolozkyPocet());
                                    dailyClosure.setZakladA(dailyClosure.getZakladA().add(dc.getZakladA()));
                                    dailyClosure.setZakladB(dailyClosure.getZakladB().add(dc.getZakladB()));
                                    dailyClosure.setZakladC(dailyClosure.getZakladC().add(dc.getZakladC()));
                                    dailyClosure.setZakladD(dailyClosure.getZakladD().add(dc.getZakladD()));
                                    dailyClosure.setZakladE(dailyClosure.getZakladE().add(dc.getZakladE()));
                                    dailyClosure.setZaokruhlenie(dailyClosure.getZaokruhlenie().add(dc.getZaokruhlenie()));
                                    dailyClosure.setZaokruhleniePocet(dailyClosure.getZaokruhleniePocet() + dc.getZaokruhleniePocet());
                                    dailyClosure.setZlava(dailyClosure.getZlava().add(dc.getZlava()));
                                    dailyClosure.setZlavaPocet(dailyClosure.getZlavaPocet() + dc.getZlavaPocet());

                                    // The journal text filled by the closure is saved first, so
                                    // its id can be linked on the closure record before that
                                    // record is saved.
                                    ElectronicalJournal journal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
                                    journal.save();
                                    dailyClosure.setEljId(journal.getId());
                                    dailyClosure.save();

                                    // Listeners are told the POS state changed; then the
                                    // configured number of copies is printed through type 3, which
                                    // re-enters this method and its permission check, the lock
                                    // being re-entrant for the same thread.
                                    Synchronization.firePosStateChanged(ERPSingleton.getPos().getId(), dailyDate, null, null, new Timestamp(System.currentTimeMillis()));
                                    for (int i = 0; i < ERPSingleton.getConfig().getStandardSetup().getDayliClosureCopyCount(); i++) {
                                        dailyClosure(3);
                                    }
                                    // Summary printouts are optional; a failure there is shown and
                                    // logged but the stored closure stands.
                                    if (ERPSingleton.getPos().isPrintPaymentSummaryWithDailyClosure()) {
                                        try {
                                            DailyCash.print(dailyClosure, 1, getFrame());
                                            ListOfVoids.print(dailyClosure, 1, getFrame());
                                            ListOfAssets.print(dailyClosure, 1, getFrame());
                                            List<BrokeringSetup> bs = ERPSingleton.getConfig().getStandardSetup().getBrokeringSetup();
                                            System.out.println("ListOfBrokering XXX");
                                            for (int i = 0; i < bs.size(); i++) {
                                                System.out.println("ListOfBrokering YYY");
                                                ListOfBrokering.print(bs.get(i).getId(), bs.get(i).getName(), dailyClosure, 1, getFrame());
                                            }
                                        } catch (Exception e) {
                                            error(e.getMessage());
                                            logger.log(Level.SEVERE, e.getMessage(), e);
                                        }
                                    }
                                    // Optionally brings every payment balance back to zero through
                                    // clearShuffle.
                                    if (ERPSingleton.getConfig().getStandardSetup().isClearShuffleAfterClosure()) {
                                        clearShuffle();
                                    }
                                } else {
                                    String errorMsg = ERPSingleton.getFM().getErrorMessage(status);
                                    error(new StringBuilder().append(Localization.getString("errorMessage.fm_error")).
                                            append(" [").append(errorMsg).append("]").toString());
                                    logger.log(Level.WARNING, new StringBuilder().append("DAILY CLOSURE: ").append(errorMsg).toString());
                                }
                            } else {
                                error(FM.getFMStatus());
                            }
                        }
                        break;
                    case 3:
                        if (FM.isFMReady()) {
                            // Interfaces that can reprint from their own journal do so. Otherwise
                            // the journal saved with the last closure is printed line by line as
                            // an internal document, stopping at the first failing line, and the
                            // document is closed in either case.
                            if (ERPSingleton.getFM().isRepeatedPrintFromJournalSupported()) {
                                long status = ERPSingleton.getFM().dailyClosureCopy();
                                if (!ERPSingleton.getFM().isFmOk(status)) {
                                    String errorMsg = ERPSingleton.getFM().getErrorMessage(status);
                                    error(new StringBuilder().append(Localization.getString("errorMessage.fm_error")).
                                            append(" [").append(errorMsg).append("]").toString());
                                    logger.log(Level.WARNING, new StringBuilder().append("DAILY CLOSURE COPY: ").append(errorMsg).toString());
                                }
                            } else {
                                java.sql.Date lastDate = sk.tallemex.pos.data.db.controller.ClosureDaily.getLastClosureDate(ERPSingleton.getPos().getId());
                                ClosureDaily dailyClosure = ClosureDaily.open(ERPSingleton.getPos().getId(), lastDate);
                                if (dailyClosure.getEljId() != null) {
                                    ElectronicalJournal elj = new ElectronicalJournal(dailyClosure.getEljId());
                                    if (!elj.isNew()) {
                                        long status = ERPSingleton.getFM().openInternalDocument(false);
                                        if (ERPSingleton.getFM().isFmOk(status)) {
                                            for (int i = 0; i < elj.getItemCount(); i++) {
                                                String line = elj.getAt(i);
                                                status = ERPSingleton.getFM().printInternalDocumentText(line);
                                                if (!ERPSingleton.getFM().isFmOk(status)) {
                                                    break;
                                                }
                                            }
                                        }
                                        if (ERPSingleton.getFM().isFmOk(status)) {
                                            status = ERPSingleton.getFM().closeInternalDocument(new StringBuilder());
                                        } else {
                                            ERPSingleton.getFM().closeInternalDocument(new StringBuilder());
                                        }
                                    }
                                }
                            }
                        } else {
                            error(FM.getFMStatus());
                        }
                        break;
                    default:
                        if (FM.isFMReady()) {
                            StringBuilder elj = new StringBuilder();
                            long status = ERPSingleton.getFM().dailyClosureRunning(elj);
                            if (!ERPSingleton.getFM().isFmOk(status)) {
                                String errorMsg = ERPSingleton.getFM().getErrorMessage(status);
                                error(new StringBuilder().append(Localization.getString("errorMessage.fm_error")).
                                        append(" [").append(errorMsg).append("]").toString());
                                logger.log(Level.WARNING, new StringBuilder().append("DAILY CLOSURE RUNNING: ").append(errorMsg).toString());
                            }
                        } else {
                            error(FM.getFMStatus());
                        }
                        break;
                }
            } catch (Exception e) {
                error(e.getMessage());
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    /**
     * Same structure as dailyClosure: type 1 performs and stores the monthly closure, 3 prints a
     * copy, other types print the running report, all holding the FMInterface lock after the same
     * permission and login steps.
     */
    private void monthlyClosure(int type) {
        UserAccount account = getUserAccount().clone();
        if (!account.canDoMonthlyClosure()) {
            int loginCounter = 3;
            while (!account.canDoMonthlyClosure()) {
                error(Localization.getString("errorMessage.cannot_do_monthly_closure"));
                if (loginCounter <= 0) {
                    return;
                }
                loginCounter--;
                if (!runLoginDialog(account)) {
                    return;
                }
            }
        }
        synchronized (ERPSingleton.getFM()) {
            try {
                switch (type) {
                    case 1:
                        if (dialogYesNo(Localization.getString("main_frame.realy_do_monthly_closure"))) {
                            java.sql.Date monthlyDate = FM.getLastNoClosedMonth();
                            if (monthlyDate == null) {
                                error(Localization.getString("errorMessage.fm_no_paragon_for_monthly_closure"));
                                return;
                            }
                            // A monthly closure is refused while a day is still open.
                            java.sql.Date dailyDate = FM.getLastNoClosedDay();
                            if (dailyDate != null) {
                                error(Localization.getString("errorMessage.fm_cannot_do_monthly_closure_because_day_not_closed"));
                                return;
                            }

                            if (FM.isFMReady()) {
                                StringBuilder elj = new StringBuilder();
                                long status = ERPSingleton.getFM().monthlyClosure(elj);
                                if (ERPSingleton.getFM().isFmOk(status)) {
                                    ClosureMonthly monthlyClosure = ClosureMonthly.create();
                                    monthlyClosure.setCreationTime(new Timestamp(System.currentTimeMillis()));
                                    Calendar c = Calendar.getInstance();
                                    c.setTime(monthlyDate);
                                    monthlyClosure.setYear(c.get(Calendar.YEAR));
                                    // Calendar months start at 0, so 1 is added: January is stored
                                    // as 1.
                                    monthlyClosure.setMonth(c.get(Calendar.MONTH) + 1);
                                    monthlyClosure.setNumber(ERPSingleton.getFM().getLastMonthlyClosureNumber());
                                    monthlyClosure.setPosId(ERPSingleton.getPos().getId());
                                    monthlyClosure.save();
                                } else {
                                    String errorMsg = ERPSingleton.getFM().getErrorMessage(status);
                                    error(new StringBuilder().append(Localization.getString("errorMessage.fm_error")).
                                            append(" [").append(errorMsg).append("]").toString());
                                    logger.log(Level.WARNING, new StringBuilder().append("MONTHLY CLOSURE: ").append(errorMsg).toString());
                                }
                            } else {
                                error(FM.getFMStatus());
                            }
                        }
                        break;
                    case 3:
                        if (FM.isFMReady()) {
                            long status = ERPSingleton.getFM().monthlyClosureCopy();
                            if (!ERPSingleton.getFM().isFmOk(status)) {
                                String errorMsg = ERPSingleton.getFM().getErrorMessage(status);
                                error(new StringBuilder().append(Localization.getString("errorMessage.fm_error")).
                                        append(" [").append(errorMsg).append("]").toString());
                                logger.log(Level.WARNING, new StringBuilder().append("MONTHLY CLOSURE COPY: ").append(errorMsg).toString());
                            }
                        } else {
                            error(FM.getFMStatus());
                        }
                        break;
                    default:
                        if (FM.isFMReady()) {
                            StringBuilder elj = new StringBuilder();
                            long status = ERPSingleton.getFM().monthlyClosureRunning(elj);
                            if (!ERPSingleton.getFM().isFmOk(status)) {
                                String errorMsg = ERPSingleton.getFM().getErrorMessage(status);
                                error(new StringBuilder().append(Localization.getString("errorMessage.fm_error")).
                                        append(" [").append(errorMsg).append("]").toString());
                                logger.log(Level.WARNING, new StringBuilder().append("MONTHLY CLOSURE RUNNING: ").append(errorMsg).toString());
                            }
                        } else {
                            error(FM.getFMStatus());
                        }
                        break;
                }
            } catch (Exception e) {
                error(e.getMessage());
                logger.log(Level.SEVERE, e.getMessage());
            }
        }
    }

    /**
     * Clamps the percentage to the range −100 to 100 by changing the passed Number itself, so 150
     * becomes 100, then applies both discounts and recalculates. They stay only if the account may
     * give them, in which case the account's user is recorded on the item; on refusal or exception
     * the previous discounts are restored and recalculated. Non-commodity items show a
     * bad-operation error.
     */
    private boolean updateCommodityDiscount(Number percentDiscount, Number absoluteDiscount, String discountText, UserAccount account) throws Exception {
        if (actualBillItem instanceof WorkingBillCommodityItem) {
            WorkingBillCommodityItem wItem = (WorkingBillCommodityItem) actualBillItem;
            if (percentDiscount.floatValue() < -100.0f) {
                percentDiscount.setValue(-100.0f);
            }
            if (percentDiscount.floatValue() > 100.0f) {
                percentDiscount.setValue(100.0f);
            }

            Number aDiscount = wItem.getAbsoluteDiscount();
            Number pDiscount = wItem.getRelativeDiscount();

            wItem.setAbsoluteDiscount(absoluteDiscount);
            wItem.setRelativeDiscount(percentDiscount);

            wItem.recalculate();
            try {
                if (BillFunctions.canChangeCommodityDiscount(account, wItem)) {
                    ((WorkingBillCommodityItem) actualBillItem).setUser(account.getUser());
                    return true;
                } else {
                    wItem.setAbsoluteDiscount(aDiscount);
                    wItem.setRelativeDiscount(pDiscount);
                    actualBillItem.recalculate();
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                wItem.setAbsoluteDiscount(aDiscount);
                wItem.setRelativeDiscount(pDiscount);
                wItem.recalculate();
                throw e;
            }
        } else {
            error(Localization.getString("errorMessage.bad_operation"));
            return false;
        }
    }

    /**
     * Applies a different price, asks whether the account may change it, and restores the old
     * price if not or if the check throws; on success the account's user is recorded. An unchanged
     * price succeeds without any check.
     */
    private boolean updatePrice(Number price, UserAccount account) throws Exception {
        if (price.compareTo(actualBillItem.getUnitPriceWithVat()) != 0) {

            Number aPrice = actualBillItem.getUnitPriceWithVat();
            updatePrice(actualBillItem, price);

            try {
                if (BillFunctions.canChangeSellingPrice(account, actualBillItem)) {
                    actualBillItem.setUser(account.getUser());
                    return true;
                } else {
                    updatePrice(actualBillItem, aPrice);
                    return false;
                }
            } catch (Exception e) {
                updatePrice(actualBillItem, aPrice);
                throw e;
            }
        }
        return true;
    }

    /**
     * Sets a bill-wide percent discount. With a total before discount of 200 and 10 percent, the
     * discount amount is 20 and the share checked for each item is −20 / 200 = −0.1. The bill
     * permission is asked first; an item check that throws aborts before the bill changes. Nothing
     * is checked when percent and amount already match.
     */
    private boolean updateParagonDiscount(Number percentDiscount, UserAccount account) throws Exception {
        Number totalDiscount = (bill.getTotalPriceWithoutDiscount()).multiply(percentDiscount.divide(Number.HUNDRED));
        if ((percentDiscount.compareTo(bill.getDiscount()) != 0) ||
                (totalDiscount.compareTo(bill.getDiscountAmount()) != 0)) {
            if (BillFunctions.canParagonDiscount(account, percentDiscount)) {
                /*
                 * Zlava sa uklada v hlavicke dokladu, pre kazdu polozku sa len overi, ci je povolena.
                 */
                Number discountKoef;
                if (bill.getTotalPriceWithoutDiscount().equals(Number.ZERO)) {
                    // aby tam nebolo delenie nulou
                    discountKoef = Number.ONE;
                } else {
                    discountKoef = totalDiscount.negate().divide(bill.getTotalPriceWithoutDiscount());
                }
                for (int i = 0; i < bill.getItemCount(); i++) {
                    checkValidParagonDiscountForItem(bill.getAt(i), discountKoef, account);
                }

                bill.setDiscount(percentDiscount, account.getUser());
                bill.calculateTotalPrice();
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Caps a requested sale amount at the stock of the item's warehouse and batch. Negative
     * amounts, and items lacking commodity, warehouse or batch, pass unchanged. When stock is
     * short: with negative sales off, the amount becomes the stock, never below 0; with negative
     * sales and the inform option on, the user decides and No caps the same way; with negative
     * sales but no inform option the amount passes. Stock 2 against a request of 5 with negative
     * sales off gives 2.
     */
    private Number validateAmount(WorkingBillCommodityItem actualBillItem, Number amount) {
        if (amount.floatValue() < 0) {
            return amount;
        }
        ConcreteCommodity commodity = actualBillItem.getCommodity();
        if (commodity.getCommodity() != null &&
                commodity.getWarehouse() != null &&
                commodity.getCommodityBatch() != null) {
            Number actualAmount = sk.tallemex.pos.data.db.controller.CommodityAmount.getActualAmount(commodity.getCommodity().getCommodityCode(), commodity.
                    getWarehouse().
                    getWarehouseCode(), commodity.getCommodityBatch());

            if (actualAmount.compareTo(amount) < 0) {
                if (ERPSingleton.getPos().isNegativeSales()) {
                    if (ERPSingleton.getConfig().getStandardSetup().isInformWhenSellToNegateAmount()) {
                        if (dialogYesNo(new StringBuilder().append(Localization.getString("errorMessage.exceed_commodity_amount")).
                                                              append(" [").append(getActualAmount()).append("]").toString(), false)) {
                            return amount;
                        } else {
                            amount = actualAmount;
                            if (amount.compareTo(Number.ZERO) < 0) {
                                amount = Number.ZERO;
                            }
                        }
                    }
                } else {
                    amount = actualAmount;
                    if (amount.compareTo(Number.ZERO) < 0) {
                        amount = Number.ZERO;
                    }
                }
            }
        }
        return amount;
    }

    /**
     * Only commodity items carry an amount; other items get a bad-operation error.
     */
    private boolean updateAmount(Number amount) {
        if (actualBillItem instanceof WorkingBillCommodityItem) {
            return updateAmount((WorkingBillCommodityItem) actualBillItem, amount);
        } else {
            error(Localization.getString("errorMessage.bad_operation"));
            return false;
        }
    }

    /**
     * Sets the item amount from a typed value, for a sale as pending amount times value. A
     * negative value turns the item into a container return, or into a commodity return allowed
     * only on an empty bill or after a return item, and is made positive. Sales are capped by
     * validateAmount when checking is enabled, and no sale or annulment may cancel more than
     * remains sold. Returns false with an error on refusal; an unchanged amount returns true at
     * once.
     */
    protected boolean updateAmount(WorkingBillCommodityItem actualBillItem, Number amount) {
        if (actualBillItem.getAmount().compareTo(amount) == 0) {
            /*
             * Mnozstvo sa nezmenilo, polozka zostava bez zmeny
             */
            return true;
        }

        if (amount.compareTo(Number.ZERO) < 0) {
            if (ERPSingleton.getPos().isNegateAmountReturnCommodity() == false) {
                error(Localization.getString("errorMessage.only_positive_amount"));
                return false;
            } else {
                if (actualBillItem.getCommodity().getCommodity().isReturnableContainer()) {
                    /*
                     * Ak tovar je obal tak sa inicializuje na refund obalu
                     */
                    setBillItemAction(WorkingBillItem.BILL_ITEM_CONTAINER_RETURN);
                    amount = amount.negate();
                } else {
                    // Returns must come first: the last item on the bill has to be a return
                    // already, unless the bill is empty.
                    if (bill.getItemCount() > 0 &&
                            (bill.getItemAt(bill.getItemCount() - 1).getActionType() != WorkingBillItem.BILL_ITEM_COMMODITY_RETURN)) {
                        error(Localization.getString("errorMessage.refund_must_be_first_on_paragon"));
                        return false;
                    }
                    setBillItemAction(WorkingBillItem.BILL_ITEM_COMMODITY_RETURN);
                    amount = amount.negate();
                }
            }
        }


        Number newAmount = amount;
        // For a sale the pending amount multiplies the value: pending 3 and value 2 give 6.
        if (actualBillItem.getActionType().equals(WorkingBillItem.BILL_ITEM_COMMODITY_SELL)) {
            /*
             * ulozim si povodne zadane mnozstvo polozky z displeja
             */
            Number xAmount = getActualAmount().multiply(amount);
            newAmount = new Number("99999999999999999999999");
            if (!ERPSingleton.getConfig().isIgnoreWithCommodityAmount() &&
                    !ERPSingleton.getPos().isTrainingMode() &&
                    ERPSingleton.getConfig().getStandardSetup().isInformWhenSellToNegateAmount()) {
                // The pending amount is consumed here. A capped amount is reported; if it is 0 or
                // less the item is refused and its absolute discount reset, otherwise the capped
                // amount is used from here on.
                newAmount = validateAmount(actualBillItem, xAmount);
                actualAmount = null;
                if (newAmount.compareTo(xAmount) != 0) {
                    error(Localization.getString("errorMessage.exceed_commodity_amount"));
                    if (newAmount.floatValue() <= 0) {
                        actualBillItem.setAbsoluteDiscount(new Number(0));
                        return false;
                    }
                }
            } else {
                // nebude ziadne vyhodnocovanie mnozstva, zadane mnozstvo sa pouzije priamo
                newAmount = xAmount;
            }
        } else {
            // For other actions an item without an amount takes the pending amount times the
            // value, and an item with one is scaled: amount 2 with value 3 gives 6.
            if (actualBillItem.getAmount().compareTo(Number.ZERO) == 0) {
                newAmount = getActualAmount().multiply(amount);
            } else {
                newAmount = actualBillItem.getAmount().multiply(amount);
            }
        }

        /*
         * Stornovat tovar je mozne iba do mnozstva, v akom bol na doklade predany
         */
        Number delta = availableForAnnulment(bill, actualBillItem.getCommodity());
        // A sale whose amount turned negative acts as a cancellation and may not exceed what
        // remains sold: with 3 sold, −5 gives 3 + (−5) = −2 and is refused.
        if (actualBillItem.getActionType().equals(WorkingBillItem.BILL_ITEM_COMMODITY_SELL) && ((delta.add(newAmount)).compareTo(Number.ZERO) < 0)) {
            error(Localization.getString("errorMessage.exceed_commodity_annulment"));
            return false;
        }
        // An annulment of 3 when 3 were sold and 1 cancelled leaves 2 − 3 = −1 and is refused.
        if (actualBillItem.getActionType().equals(WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT) && ((delta.subtract(newAmount)).compareTo(Number.ZERO) < 0)) {
            error(Localization.getString("errorMessage.exceed_commodity_annulment"));
            return false;
        }
        // Tara is subtracted from every item type after all checks, so the checks above see the
        // gross quantity. Example: 1.250 weighed with tara 0.050 stores 1.200. A commodity without
        // tara (null, as an item with no commodity yet) subtracts nothing.
        if (actualBillItem.getCommodity().getCommodity().getTara() != null)
            newAmount = newAmount.subtract(actualBillItem.getCommodity().getCommodity().getTara());
        actualBillItem.setAmount(newAmount);
        actualBillItem.recalculate();

        return true;
    }

    /**
     * Creates the FMInterface named fmName for locale and installs it when it differs from the
     * current one, after unloading the current one; an initialization status that is not OK throws
     * with its message, and success sets fmConnected. When no interface exists yet, equals against
     * null is false, so the new one is installed. Finally a test runs on the installed interface,
     * and a bad result is only shown.
     */
    public void initFM(String fmName, String locale) throws Exception {
        fmConnected = false;
        if (ERPSingleton.getFM() == null) {
            /*
             * FMInterface sa este neinicializoval
             */
            FMInterface fmI = FMInterface.createFM(fmName, locale);
            if (!fmI.equals(ERPSingleton.getFM())) {
                unloadFM();
                ERPSingleton.setFM(fmI);
                long status = ERPSingleton.getFM().initFM();
                if (!ERPSingleton.getFM().isFmOk(status)) {
                    throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
                }
                fmConnected = true;
            }
        } else {
            synchronized(ERPSingleton.getFM()) {
                FMInterface fmI = FMInterface.createFM(fmName, locale);
                if (!fmI.equals(ERPSingleton.getFM())) {
                    unloadFM();
                    ERPSingleton.setFM(fmI);
                    long status = ERPSingleton.getFM().initFM();
                    if (!ERPSingleton.getFM().isFmOk(status)) {
                        throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
                    }
                    fmConnected = true;
                }
            }
        }
        long status = ERPSingleton.getFM().testFM();
        if (!ERPSingleton.getFM().isFmOk(status)) {
            error(ERPSingleton.getFM().getErrorMessage(status));
        }
    }

    /**
     * Unloading happens under the interface's lock; errors are logged and otherwise ignored.
     */
    public void unloadFM() {
        if (ERPSingleton.getFM() != null) {
            synchronized (ERPSingleton.getFM()) {
                try {
                    ERPSingleton.getFM().unloadFM();
                } catch (Exception e) {
                    logger.log(Level.SEVERE, e.getMessage());
                }
            }
        }
    }

    public Bill getLastParagon() {
        return lastParagon;
    }

    public void setLastParagon(Bill bill) {
        lastParagon = bill;
    }

    /**
     * Saves and closes the open bill if there is one; a failure is logged and shown.
     */
    public void close() {
        /*
         * Doklad nemusi byt definovany
         */
        try {
            if (bill != null) {
                bill.save();
                bill.close();
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            error(e.getMessage());

        }
    }

    /**
     * Reprints the last paragon count times when the account has the repeated-print right and the
     * total stays within its maximum, adding one to the bill's counter per copy. An account
     * lacking the right gets up to three logins; in that loop the limit test is strict, so maximum
     * 3 with 1 printed allows count 1 because 3 > 2. The check after it refuses only when maximum
     * < printed + count. Every path returns true; problems are shown as errors.
     */
    protected boolean printLastParagonCopy(int count) {
        try {
            Bill lastParagon = ERPSingleton.getCashController().getLastParagon();
            if (lastParagon == null) {
                throw new Exception(Localization.getString("errorMessage.bill_not_exist"));
            }

            UserAccount account = getUserAccount().clone();
            if (!account.canDoRepeatedPrintOnLastBill()) {
                int loginCounter = 3;
                while (true) {
                    if (account.canDoRepeatedPrintOnLastBill()) {
                        if (account.getMaxRepeatedPrint() > lastParagon.getNumberOfRepeatedPrint() + count) {
                            break;
                        }
                        error(new StringBuilder().append(Localization.getString("errorMessage.exceed_max_repeated_print")).
                                      append(" [ ").append(lastParagon.getNumberOfRepeatedPrint()).append(" ]").toString());
                    } else {
                        error(Localization.getString("errorMessage.cannot_do_repeated_print_on_last_bill"));
                    }
                    if (loginCounter <= 0) {
                        return true;
                    }
                    loginCounter--;
                    if (!runLoginDialog(account)) {
                        return true;
                    }
                }
            }
            if (account.getMaxRepeatedPrint() < lastParagon.getNumberOfRepeatedPrint() + count) {
                error(new StringBuilder().append(Localization.getString("errorMessage.exceed_max_repeated_print")).
                                              append(" [ ").append(lastParagon.getNumberOfRepeatedPrint()).append(" ]").toString());
                return true;
            }
            if (FM.isFMReady()) {
                for (int i = 0; i < count; i++) {
                    FM.repeatedPrintLastParagon();
                    lastParagon.addRepeatedPrintCounter(1);
                }
                return true;
            } else {
                error(FM.getFMStatus());
                return true;
            }
        } catch (Exception e) {
            error(e.getMessage());
            logger.log(Level.SEVERE, e.getMessage());
            return true;
        }
    }

    /**
     * Runs a command only if this controller can take the input lock, holds it for the command and
     * releases it afterwards; a command arriving while another owner holds the lock returns false
     * without running.
     */
    public boolean userCommand(int type, Object first, Object second) {
        if (!setOwnership(this, this, null)) {
            return false;
        }
        boolean state = innerUserCommand(type, first, second);
        setOwnership(this, null, null);
        return state;
    }

    /**
     * Dispatches a command code; unknown codes return false. Case 12 breaks out to the settings
     * section at the end, which needs a logged-in user with setup rights, offers up to three
     * logins, and then opens the setup dialog.
     */
    protected boolean innerUserCommand(int type, Object first, Object second) {
        switch (type) {
            case 12:
                break;
            case 13: {
                // Needs a logged-in user with FM setup rights; then runSetup runs under the
                // interface's lock and focus returns to field 0.
                if (!getUserAccount().isLogged()) {
                    return false;
                }
                UserAccount account = getUserAccount().clone();
                if (!account.canSetupFM()) {
                    int loginCounter = 3;
                    while (!account.canSetupFM()) {
                        error(Localization.getString("errorMessage.cannot_setup_fm"));
                        if (loginCounter <= 0) {
                            return false;
                        }
                        loginCounter--;
                        if (!runLoginDialog(account)) {
                            return false;
                        }
                    }
                }
                synchronized (ERPSingleton.getFM()) {
                    ERPSingleton.getFM().runSetup();
                }
                frame.setFocus(0);
                return true;
            }
            case 14:
                // The Integer in first selects the closure type passed on.
                dailyClosure((Integer) first);
                return true;
            case 15:
                monthlyClosure((Integer) first);
                return true;
            case 16:
                // A successful login re-enables the frame; logout always disables it.
                if (mainController.login()) {
                    frame.setFrameEnabled(true);
                }
                return true;
            case 17:
                mainController.logout();
                frame.setFrameEnabled(false);
                return true;
            case 20:
                setBillItemAction(WorkingBillItem.BILL_ITEM_COMMODITY_SELL);
                return true;
            case 21: {
                // Starting a commodity return needs return rights, and the bill must be empty or
                // already end with a return item.
                UserAccount account = getUserAccount().clone();
                if (!account.canDoCommodityReturnment()) {
                    int loginCounter = 3;
                    while (!account.canDoCommodityReturnment()) {
                        error(Localization.getString("errorMessage.cannot_do_commodity_returnment"));
                        if (loginCounter <= 0) {
                            return false;
                        }
                        loginCounter--;
                        if (!runLoginDialog(account)) {
                            return false;
                        }
                    }
                }

                if (bill.getItemCount() > 0 &&
                        (bill.getItemAt(bill.getItemCount() - 1).getActionType() != WorkingBillItem.BILL_ITEM_COMMODITY_RETURN)) {
                    error(Localization.getString("errorMessage.refund_must_be_first_on_paragon"));
                    return false;
                }
                setBillItemAction(WorkingBillItem.BILL_ITEM_COMMODITY_RETURN);
                return true;
            }
            case 22: {
                // Cancelling a sale checks the same return right, with its own error text.
                UserAccount account = getUserAccount().clone();
                if (!account.canDoCommodityReturnment()) {
                    int loginCounter = 3;
                    while (!account.canDoCommodityReturnment()) {
                        error(Localization.getString("errorMessage.cannot_cancel_commodity_sell"));
                        if (loginCounter <= 0) {
                            return false;
                        }
                        loginCounter--;
                        if (!runLoginDialog(account)) {
                            return false;
                        }
                    }
                }
                setBillItemAction(WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT);
                return true;
            }
            case 54:
                selectItem((Integer) first);
                return true;
            case 58:
                financialInventory(new java.sql.Date(System.currentTimeMillis()));
                return true;
            // An exception from the yearly report is shown and then falls through to the settings
            // section below.
            case 212:
                try {
                    return financialReportYearly();
                } catch (Exception e) {
                    error(e.getMessage());
                }
                break;
            case 10000:
                exit(false);
                return true;
            case 10005:
                setBillItemAction(WorkingBillItem.BILL_ITEM_CONTAINER_RETURN);
                return true;
            case 10006:
                clearActualBillItem();
                frame.setFocus(0);
                return true;
            case 10014:
                openDrawer(1);
                return true;
            case 10030: {
                if (!getUserAccount().isLogged()) {
                    return false;
                }
                // Running out of logins here still returns true.
                UserAccount account = getUserAccount().clone();
                if (!account.canSetupPOS()) {
                    int loginCounter = 3;
                    while (!account.canSetupPOS()) {
                        errorByKey("errorMessage.cannot_setup_erp");
                        if (loginCounter <= 0) {
                            return true;
                        }
                        loginCounter--;
                        if (!runLoginDialog(account)) {
                            return true;
                        }
                    }
                }
                c.runDialog();
                return true;
            }
            case 10090:
                synchronized (ERPSingleton.getFM()) {
                    try {
                        long status = ERPSingleton.getFM().confirmNote();
                        if (!ERPSingleton.getFM().isFmOk(status)) {
                            error(ERPSingleton.getFM().getErrorMessage(status));
                        }
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                        error(e.getMessage());
                    }
                }
                return true;
            case 10110: {
                UserAccount account = getUserAccount().clone();
                if (!account.canSetupFM()) {
                    int loginCounter = 3;
                    while (!account.canSetupFM()) {
                        error(Localization.getString("errorMessage.cannot_setup_fm"));
                        if (loginCounter <= 0) {
                            return false;
                        }
                        loginCounter--;
                        if (!runLoginDialog(account)) {
                            return false;
                        }
                    }
                }
                // After confirmation the interface is used as an FMInterface289; any exception, a
                // ClassCastException included, is logged and shown.
                if (dialogYesNo(Localization.getString("dialog.question.init_elj"))) {
                    synchronized(ERPSingleton.getFM()) {
                        try {
                            long status = ((FMInterface289)ERPSingleton.getFM()).initEljMedium();
                            if (!ERPSingleton.getFM().isFmOk(status)) {
                                error(ERPSingleton.getFM().getErrorMessage(status));
                            }
                        } catch (Exception e) {
                            logger.log(Level.SEVERE, e.getMessage(), e);
                            error(e.getMessage());
                        }
                    }
                }
                return true;
            }
            case 10111: {
                UserAccount account = getUserAccount().clone();
                if (!account.canSetupFM()) {
                    int loginCounter = 3;
                    while (!account.canSetupFM()) {
                        error(Localization.getString("errorMessage.cannot_setup_fm"));
                        if (loginCounter <= 0) {
                            return false;
                        }
                        loginCounter--;
                        if (!runLoginDialog(account)) {
                            return false;
                        }
                    }
                }
                if (dialogYesNo(Localization.getString("dialog.question.close_elj"))) {
                    synchronized(ERPSingleton.getFM()) {
                        try {
                            long status = ((FMInterface289)ERPSingleton.getFM()).closeEljMedium();
                            if (!ERPSingleton.getFM().isFmOk(status)) {
                                error(ERPSingleton.getFM().getErrorMessage(status));
                            }
                        } catch (Exception e) {
                            logger.log(Level.SEVERE, e.getMessage(), e);
                            error(e.getMessage());
                        }
                    }
                }
                return true;
            }
            case 100011:
                restart(true, false);
                return true;
            default:
                return false;
        }
        /*
         * SETTINGS ACTION
         */
        if (!getUserAccount().isLogged()) {
            return false;
        }
        UserAccount account = getUserAccount().clone();
        if (!account.canSetupPOS()) {
            int loginCounter = 3;
            while (!account.canSetupPOS()) {
                error(Localization.getString("errorMessage.cannot_setup_erp"));
                if (loginCounter <= 0) {
                    return false;
                }
                loginCounter--;
                if (!runLoginDialog(account)) {
                    return false;
                }
            }
            getSetupController().runDialog();
        } else {
            getSetupController().runDialog();
        }
        return true;

    }

    private void financialInventory(java.sql.Date date) {
        // Opens the cash inventory dialog on the frame and hands it this controller.
        CashInventoryController controller = new CashInventoryController(frame);
        controller.runDialog(this);
    }

    public WorkingBill getBill() {
        return bill;
    }

    /**
     * Metoda inicializuje grafiku a spusti pokladnicu
     */
    public void runPOSSystem() {
        // Chooses the paragon strategy from the POS setting, builds the frame through initFrame,
        // registers for synchronization events when a synchronization thread exists, fills the
        // header fields, loads data and asks for login. A successful login enables the frame and
        // applies the user's price level; either way the whole view is repainted with mask 19. If
        // the frame cannot be built, an error is shown, the display cleared and the application
        // exits.
        frame = null;
        if (ERPSingleton.getPos().isPrintAlternateParagon()) {
            paragonController = alternateParagonController;
        } else {
            paragonController = fmParagonController;
        }

        if (initFrame()) {
            if (ERPSingleton.getSynchronizer().getSynchronizationThread() != null) {
                ERPSingleton.getSynchronizer().getSynchronizationThread().addSynchronizationListener(this);
            }
            frame.setVisible(true);
            frame.setField(13, ERPSingleton.getPos().getPosNumber());
            frame.setField(12, ERPSingleton.getPos().getDkp());
            frame.setField(3, new StringBuilder().append(ERPSingleton.getCompany().getIco()).
                    append(" - ").append(ERPSingleton.getCompany().getName()).toString());
            frame.setMnozstvoDesatinneMiesta(ERPSingleton.getConfig().getPosAmountPrecision());
            frame.setField(5, ERPSingleton.getCurrentPosDate());
            frame.setVisible(true);
            frame.setFocus(0);

            prepareData();
            if (mainController.login()) {
                setLoggedIn(true);
                setPriceLevelForUser(getUserAccount());
            } else {
                setLoggedIn(false);
            }
            billChanged(19);
        } else {
            error(Localization.getString("errorMessage.desktop_initialization_failed"));
            clearDisplay();
            mainController.exit(true, false);
        }
    }

    protected void setLoggedIn(boolean logged) {
        frame.setFrameEnabled(logged);
    }

    protected abstract void prepareData();

    protected String getDefaultTable() {
        return ERPSingleton.getPos().getId().toString();
    }

    protected Number getActualAmount() {
        if (actualAmount == null) {
            return Number.ONE;
        } else {
            return actualAmount;
        }
    }

    /**
     * Scanned codes reach userCommand as command 49 with the event as first argument, so they wait
     * for the same input lock as key presses.
     */
    @Override
    public void barCodeReaded(BarCodeEvent evt) {
        userCommand(49, evt, null);
    }

    /**
     * RFID reads travel the same path as command 50.
     */
    @Override
    public void rfidReaded(RFIDEvent evt) {
        userCommand(50, evt, null);
    }

    public abstract POSLoginController createLoginController();

    /**
     * The one-argument form offers the password change.
     */
    public boolean runLoginDialog(UserAccount account) {
        return runLoginDialog(account, true);
    }

    public abstract boolean runLoginDialog(UserAccount account, boolean changePassword);

    public abstract void hashCommodityList();

    /**
     * Grants the input lock. When free, this controller always gets it for newOwner; anyone else
     * only when the frame exists and the bill is absent or empty, and a non-empty message is then
     * shown in the frame's error area. When held, only the current owner can pass it on or release
     * it with null, and a transfer by an owner other than this controller hides that message.
     * Every other request returns false.
     */
    public boolean setOwnership(Object whoWantsToOwn, Object newOwner, String message) {
        if (owner == null) {
            if (whoWantsToOwn == this) {
                owner = newOwner;
                return true;
            }
            if (frame == null) {
                return false;
            }
            if (bill == null || bill.getItemCount() == 0) {
                /*
                 * Doklad nie je definovany alebo je prazdny
                 */
                owner = newOwner;
                if (frame != null) {
                    if (message != null && !message.equals("")) {
                        frame.setErrorMessage(message);
                        frame.setErrorMessageVisible(true);
                    } else {
                        frame.setErrorMessageVisible(false);
                    }
                }
                return true;
            }
        } else {
            if (owner.equals(whoWantsToOwn) == true) {
                if (!owner.equals(this)) {
                    if (frame != null) {
                        frame.setErrorMessageVisible(false);
                    }
                }
                owner = newOwner;
                return true;
            }
        }
        return false;
    }

    /**
     * Answers report codes: X01 and X02 are read from the FMInterface under its lock and return
     * its status; the 40 and 41 variants of Z and X generate PLU reports into data, and E40, E41,
     * E400 and E410 clear stored PLU data, all returning 0. Unknown codes return −1.
     */
    public long getReport(String report, StringBuilder data) throws Exception {
        if (report.equals("X01")) {
            synchronized (ERPSingleton.getFM()) {
                return ERPSingleton.getFM().getFinancialReport("X01", data);
            }
        } else if (report.equals("X02")) {
            synchronized (ERPSingleton.getFM()) {
                return ERPSingleton.getFM().getFinancialReport("X02", data);
            }
        } else if (report.equals("Z40")) {
            ERPSingleton.getSynchronizer().generPluReport(data, PluReport.getPluReport(ERPSingleton.getPos().getId(), "Z", 40));
            return 0;
        } else if (report.equals("Z41")) {
            ERPSingleton.getSynchronizer().generPluReport(data, PluReport.getPluReport(ERPSingleton.getPos().getId(), "Z", 41));
            return 0;
        } else if (report.equals("X40")) {
            ERPSingleton.getSynchronizer().generPluReport(data, PluReport.getPluReport(ERPSingleton.getPos().getId(), "X", 40));
            return 0;
        } else if (report.equals("X41")) {
            ERPSingleton.getSynchronizer().generPluReport(data, PluReport.getPluReport(ERPSingleton.getPos().getId(), "X", 41));
            return 0;
        } else if (report.equals("E40")) {
            PluReport.clearPluReport(ERPSingleton.getPos().getId(), 40);
            return 0;
        } else if (report.equals("E41")) {
            PluReport.clearPluReport(ERPSingleton.getPos().getId(), 41);
            return 0;
        } else if (report.equals("E400")) {
            PluReport.clearPluReportByCustomer(ERPSingleton.getPos().getId(), 40);
            return 0;
        } else if (report.equals("E410")) {
            PluReport.clearPluReportByCustomer(ERPSingleton.getPos().getId(), 41);
            return 0;
        }
        return -1;
    }

    /**
     * Per-customer reports built with the given statement into data; 0 for a known code, −1
     * otherwise.
     */
    public long getReport(Statement stmt, String report, StringBuilder data) throws Exception {
        if (report.equals("Z400")) {
            PluReportByCustomer.generPluReportByCustomerXML(stmt, 'Z', 40, data);
            return 0;
        } else if (report.equals("Z410")) {
            PluReportByCustomer.generPluReportByCustomerXML(stmt, 'Z', 41, data);
            return 0;
        } else if (report.equals("X400")) {
            PluReportByCustomer.generPluReportByCustomerXML(stmt, 'X', 40, data);
            return 0;
        } else if (report.equals("X410")) {
            PluReportByCustomer.generPluReportByCustomerXML(stmt, 'X', 41, data);
            return 0;
        } else if (report.equals("Z420")) {
            /*
             * Suhrn podla zakaznika a tovaru
             */
            PluReportByCustomer.generPluReportByCustomerXML(stmt, 'Z', 1040, data);
            return 0;
        } else if (report.equals("Z430")) {
            /*
             * Suhrn podla zakaznika a tovaru
             */
            PluReportByCustomer.generPluReportByCustomerXML(stmt, 'Z', 1041, data);
            return 0;
        } else if (report.equals("X420")) {
            /*
             * Suhrn podla zakaznika a tovaru
             */
            PluReportByCustomer.generPluReportByCustomerXML(stmt, 'X', 1040, data);
            return 0;
        } else if (report.equals("X430")) {
            /*
             * Suhrn podla zakaznika a tovaru
             */
            PluReportByCustomer.generPluReportByCustomerXML(stmt, 'X', 1041, data);
            return 0;
        }
        return -1;
    }

    /**
     * Shows typed input on the last display row without touching the rows above. The message is
     * wrapped in angle brackets, padded with spaces and cut to the row width, then replaces the
     * last row of lastDisplayedMessage: with 20 columns and 2 rows, characters 20 to 40. A null
     * message redraws the last message unchanged. Nothing is sent without a display or when the
     * message equals lastDisplayedUserInput.
     */
    protected void printUserInputToDisplay(String message) {
        if (ERPSingleton.getPosDisplay() != null) {
            synchronized (ERPSingleton.getPosDisplay()) {
                int cols = ERPSingleton.getPosDisplay().getCols();
                int rows = ERPSingleton.getPosDisplay().getRows();
                if (message == null && lastDisplayedUserInput == null) {
                    return;
                }
                if (message == null || (message.equals(lastDisplayedUserInput) == false)) {
                    StringBuilder sb = new StringBuilder(lastDisplayedMessage);
                    if (message != null) {
                        message = new StringBuilder().append("<").append(message).
                                append(">                                                                                 ").toString();
                        sb.replace((cols * rows) - cols, cols * rows, message.substring(0, cols));
                    }
                    ERPSingleton.getPosDisplay().printDisplay("", sb.toString());
                    lastDisplayedUserInput = message;
                }
            }
        }
    }

    /**
     * Builds the input from a title and a text, each left-aligned in a field as wide as the row,
     * the text inside angle brackets, and then draws it with the same steps as the one-argument
     * form.
     */
    protected void printUserInputToDisplay(String title, String text) {
        if (ERPSingleton.getPosDisplay() != null) {
            synchronized (ERPSingleton.getPosDisplay()) {
                int cols = ERPSingleton.getPosDisplay().getCols();
                int rows = ERPSingleton.getPosDisplay().getRows();
                String message = String.format(new StringBuilder().append("%1$-").
                        append(cols).append("s%2$-").append(cols).append("s").
                        toString(), title, new StringBuilder().append("<").append(text).append(">").toString());
                if (message == null && lastDisplayedUserInput == null) {
                    return;
                }
                if (message == null || (message.equals(lastDisplayedUserInput) == false)) {
                    StringBuilder sb = new StringBuilder(lastDisplayedMessage);
                    if (message != null) {
                        message = new StringBuilder().append("<").append(message).
                                append(">                                                                                 ").toString();
                        sb.replace((cols * rows) - cols, cols * rows, message.substring(0, cols));
                    }
                    ERPSingleton.getPosDisplay().printDisplay("", sb.toString());
                    lastDisplayedUserInput = message;
                }
            }
        }
    }

    public void printDisplay(String message) {
        printDisplay(message, true);
    }

    /**
     * Overlays the message on the display's clear string after cutting it to columns × rows
     * characters, 40 for 20 × 2, and sends it only when the result differs from the last text.
     * updateTime false leaves the idle timer alone, which the clock display relies on.
     */
    public void printDisplay(String message, boolean updateTime) {
        if (updateTime) {
            lastDisplayedMessageTime = System.currentTimeMillis();
        }
        if (ERPSingleton.getPosDisplay() != null) {
            synchronized (ERPSingleton.getPosDisplay()) {
                int cols = ERPSingleton.getPosDisplay().getCols();
                int rows = ERPSingleton.getPosDisplay().getRows();
                StringBuilder sb = new StringBuilder(ERPSingleton.getPosDisplay().getClearString());
                if (message.length() > (cols * rows)) {
                    message = message.substring(0, cols * rows);
                }
                sb.replace(0, message.length(), message);
                if (sb.toString().equals(lastDisplayedMessage) == false) {
                    lastDisplayedMessage = sb.toString();
                    ERPSingleton.getPosDisplay().printDisplay("", lastDisplayedMessage);
                }
            }
        }
    }

    protected void clearDisplay() {
        clearDisplay(true);
    }

    /**
     * Clears the display and records its clear string as the last message, so later row edits
     * start from a full-size text.
     */
    protected void clearDisplay(boolean updateTime) {
        if (updateTime) {
            lastDisplayedMessageTime = System.currentTimeMillis();
        }
        if (ERPSingleton.getPosDisplay() != null) {
            synchronized (ERPSingleton.getPosDisplay()) {
                ERPSingleton.getPosDisplay().clearDisplay("");
                lastDisplayedMessage = ERPSingleton.getPosDisplay().getClearString();
            }
        }
    }

    /**
     * Opens the numbered drawer through openShuffle under the interface's lock; a bad status or
     * exception is shown.
     */
    protected void openDrawer(int drawerNumber) {
        synchronized(ERPSingleton.getFM()) {
            try {
                long status = ERPSingleton.getFM().openShuffle(drawerNumber);
                if (!ERPSingleton.getFM().isFmOk(status)) {
                    error(ERPSingleton.getFM().getErrorMessage(status));
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
                error(e.getMessage());
            }
        }
    }

    /**
     * Maps the two sets of key codes for the digits 0 to 9, plus one code for 00, to their text;
     * any other code gives null.
     */
    public String getNumberPressed(int type, Object first, Object second) {
        switch (type) {
            case 10079:
                return "00";
            case 11000:
            case 11277:
                return "0";
            case 11001:
            case 11279:
                return "1";
            case 11002:
            case 11281:
                return "2";
            case 11003:
            case 11283:
                return "3";
            case 11004:
            case 11285:
                return "4";
            case 11005:
            case 11287:
                return "5";
            case 11006:
            case 11289:
                return "6";
            case 11007:
            case 11291:
                return "7";
            case 11008:
            case 11293:
                return "8";
            case 11009:
            case 11295:
                return "9";
            default:
                return null;
        }
    }

    /**
     * Maps key codes to the characters they type, mostly two codes per character for the symbols;
     * any other code gives null.
     */
    public String getKeyPressed(int type, Object first, Object second) {
        switch (type) {
            case 10003:
            case 11294:
                return "*";
            case 10004:
            case 11299:
                return "+";
            case 10008:
            case 11275:
                return " ";
            case 10023:
            case 11298:
                return "-";
            case 10024:
            case 11269:
                return "   ";
            case 11012:
            case 11263:
                return "/";
            case 11201:
                return "A";
            case 11202:
                return "a";
            case 11203:
                return "B";
            case 11204:
                return "b";
            case 11205:
                return "C";
            case 11206:
                return "c";
            case 11207:
                return "D";
            case 11208:
                return "d";
            case 11209:
                return "E";
            case 11210:
                return "e";
            case 11211:
                return "F";
            case 11212:
                return "f";
            case 11213:
                return "G";
            case 11214:
                return "g";
            case 11215:
                return "H";
            case 11216:
                return "h";
            case 11217:
                return "I";
            case 11218:
                return "i";
            case 11219:
                return "J";
            case 11220:
                return "j";
            case 11221:
                return "K";
            case 11222:
                return "k";
            case 11223:
                return "L";
            case 11224:
                return "l";
            case 11225:
                return "M";
            case 11226:
                return "m";
            case 11227:
                return "N";
            case 11228:
                return "n";
            case 11229:
                return "O";
            case 11230:
                return "o";
            case 11231:
                return "P";
            case 11232:
                return "p";
            case 11233:
                return "Q";
            case 11234:
                return "q";
            case 11235:
                return "R";
            case 11236:
                return "r";
            case 11237:
                return "S";
            case 11238:
                return "s";
            case 11239:
                return "T";
            case 11240:
                return "t";
            case 11241:
                return "U";
            case 11242:
                return "u";
            case 11243:
                return "V";
            case 11244:
                return "v";
            case 11245:
                return "W";
            case 11246:
                return "w";
            case 11247:
                return "X";
            case 11248:
                return "x";
            case 11249:
                return "Y";
            case 11250:
                return "y";
            case 11251:
                return "Z";
            case 11252:
                return "z";
            case 11253:
                return ";";
            case 11254:
                return ":";
            case 11255:
                return "'";
            case 11256:
                return "\"";
            case 11257:
                return "\\";
            case 11258:
                return "|";
            case 11259:
                return ",";
            case 11260:
                return "<";
            case 11261:
                return ".";
            case 11262:
                return ">";
            case 11264:
                return "?";
            case 11265:
                return "[";
            case 11266:
                return "{";
            case 11267:
                return "]";
            case 11268:
                return "}";
            case 11278:
                return ")";
            case 11280:
                return "!";
            case 11282:
                return "@";
            case 11284:
                return "#";
            case 11286:
                return "$";
            case 11288:
                return "%";
            case 11290:
                return "^";
            case 11292:
                return "&";
            case 11296:
                return "(";
            case 11297:
                return "_";
            case 11300:
                return "=";
            case 30000: {
                // The Integer in first picks a letter: 1 to 26 give A to Z, so 3 gives 'A' − 1 + 3
                // = 'C'; 39 gives a dot, 40 an asterisk and anything else null.
                int index = ((Integer) first);
                if (index > 0 && index < 27) {
                    return new StringBuilder().append((char) (('A' - 1) + index)).toString();
                }
                if (index == 39) {
                    return ".";
                }
                if (index == 40) {
                    return "*";
                }
                return null;
            }
            default:
                return null;
        }
    }

    public void setAdditionalYesButtons(int[] buttons) {
        additionalYesButtons = buttons;
    }

    public void resetAdditionalYesButtons() {
        additionalYesButtons = null;
    }

    /**
     * False for null or empty; otherwise a linear search for the code.
     */
    public boolean additionalYesButtonsContains(int button) {
        if (additionalYesButtons == null || additionalYesButtons.length <= 0) {
            return false;
        }
        for (int i = 0; i < additionalYesButtons.length; i++) {
            if (additionalYesButtons[i] == button) {
                return true;
            }
        }
        return false;
    }

    /**
     * Disables the frame, shows a working frame and rebuilds the commodity list on a separate
     * thread; when done, with any error ignored, it stops the working frame and re-enables the
     * main frame. The method returns before the rebuild finishes.
     */
    public void reloadCommodityList() {
        getFrame().setFrameEnabled(false);
        final WorkingFrame f = WorkingFrame.runFrame(Localization.getString("pos.hash_commodity_list"));
        new Thread() {

            @Override
            public void run() {
                try {
                    hashCommodityList();
                } catch (Exception e) {
                }
                f.stopFrame();
                getFrame().setFrameEnabled(true);
            }
        }.start();
    }

    /**
     * A user default price level of 0 uses the active happy hour level minus one, or the
     * configured default when none is active; any other value is stored one lower, so 2 becomes 1.
     * The result becomes both the default and the current level, and the level fields are
     * repainted.
     */
    protected void setPriceLevelForUser(UserAccount user) {
        if (user.getDefaultPriceLevel() == 0) {
            if (actualHappyHour == null) {
                defaultPriceLevel = ERPSingleton.getConfig().getShopperSetup().getDefaultPriceLevel();
            } else {
                defaultPriceLevel = actualHappyHour.getPriceLevel() - 1;
            }
        } else {
            defaultPriceLevel = user.getDefaultPriceLevel() - 1;
        }
        priceLevel = defaultPriceLevel;
        billChanged(16);
    }

    protected UserAccount getUserAccount() {
        return ERPSingleton.getUserAccount();
    }

    /**
     * Shows day and time centred on two rows once three minutes, 3 × 60 × 1000 ms, have passed
     * since the last counted message. Each string is right-aligned in a field of x columns and
     * followed by blanks: with 20 columns and a 6-character day, x1 = 6 + (20 − 6) / 2 = 13, so
     * the day fills columns 7 to 12 counting from 0. It prints without updating the timer, so
     * later calls keep refreshing the clock.
     */
    public void showTimeToDisplay(String day, String time) {
        if (ERPSingleton.getPosDisplay() != null) {
            synchronized (ERPSingleton.getPosDisplay()) {
                if (lastDisplayedMessageTime + 3 * 60 * 1000 < System.currentTimeMillis()) {
                    int cols = ERPSingleton.getPosDisplay().getCols();
                    int x1 = day.length() + (cols - day.length()) / 2;
                    int x2 = time.length() + (cols - time.length()) / 2;
                    String message = String.format(new StringBuilder().append("%1$").
                            append(x1).
                            append("s%2$").
                            append(cols - x1).
                            append("s%3$").
                            append(x2).
                            append("s%4$").
                            append(cols - x2).
                            append("s").toString(), day, "", time, "");
                    printDisplay(message, false);
                }
            }
        }
    }

    /*
     * Exit, pripadne aj vypnutie OS podla nastavenia
     */
    public void exit(boolean automaticArchive) {
        // Whether the operating system is shut down follows the main controller's setting.
        exit(false, mainController.isShutdownOsWhenExit(), automaticArchive);
    }

    /**
     * A silent exit clears the display and exits at once. Otherwise the user confirms first, with
     * code 10000 registered as an additional yes button while the dialog is open, and the
     * registration is removed afterwards whatever the answer.
     */
    public void exit(boolean silence, boolean shutdown, boolean automaticArchive) {
        if (silence) {
            clearDisplay();
            mainController.exit(shutdown, true, automaticArchive);
        } else {
            setAdditionalYesButtons(new int[]{10000});
            if (dialogYesNo(Localization.getString("dialog.question.exit"))) {
                clearDisplay();
                mainController.exit(shutdown, false, automaticArchive);
            }
            resetAdditionalYesButtons();
        }
    }

    public void restart(boolean os, boolean automaticArchive) {
        mainController.restart(os, automaticArchive);
    }

    /**
     * Runs the yearly closure on the FMInterface after checking that no bill with items is open,
     * getting confirmation and a supervisor, with up to three logins. Declining the question
     * returns true; a null or bad status is shown and logged and gives false.
     */
    protected boolean financialReportYearly() throws Exception {
        if (bill != null && bill.getItemCount() > 0) {
            /*
             * iba dalsia robustna kontrola.
             */
            throw new Exception(new StringBuilder().append("errorMessage.cannot_do_report_because_paragon_opened").toString());
        }

        if (!dialogYesNo(new StringBuilder().append(Localization.getString("dialog.question.realy_yearly_report")).
                append("?").toString())) {
            return true;
        }

        UserAccount account = getUserAccount().clone();
        Long fmState = null;
        StringBuilder elj = new StringBuilder();
        if (!account.isSupervisor()) {
            int loginCounter = 3;
            while (!account.isSupervisor()) {
                errorByKey("errorMessage.cannot_supervisor_right");
                if (loginCounter <= 0) {
                    return false;
                }
                loginCounter--;
                if (!runLoginDialog(account)) {
                    return false;
                }
            }
        }
        synchronized (ERPSingleton.getFM()) {
            fmState = ERPSingleton.getFM().yearlyClosure(elj);
            if (fmState == null || !ERPSingleton.getFM().isFmOk(fmState)) {
                error(ERPSingleton.getFM().getErrorMessage(fmState));
                logger.log(Level.SEVERE, ERPSingleton.getFM().getErrorMessage(fmState));
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for a commodity code and a warehouse code, trimming both and stopping on an empty
     * answer. When the warehouse is among the active stores, a stock record for the commodity with
     * batch "*" and zero selling prices is created inside a transaction if none exists, and the
     * commodity list is rebuilt. An unknown commodity rolls back without rebuilding, and an
     * unknown warehouse shows an error.
     */
    public void addCommodityAtStock() {
        /*
         * vlozit kod tovaru
         */
        String code = MsgUtils.showInputDialog(Localization.getString("main_frame.set_commodity_code_to_add_at_stock"), getFrame(), "");
        if (code == null || code.trim().equals("")) {
            return;
        }
        code = code.trim();
        String warehouse = MsgUtils.showInputDialog(Localization.getString("main_frame.set_warehouse_for_commodity_to_add_at_stock"), getFrame(), "");
        if (warehouse == null || warehouse.trim().equals("")) {
            return;
        }
        warehouse = warehouse.trim();
        List<Warehouse> stores = ERPSingleton.getStores();
        for (int i = 0; i < stores.size(); i++) {
            if (stores.get(i).getWarehouseCode().equals(warehouse)) {
                Statement stmt = null;
                try {
                    stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
                    ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
                    Commodity commodity = new Commodity(ERPSingleton.getPos(), code, 0, 0);
                    if (commodity == null || commodity.isNew()) {
                        MsgUtils.error(Localization.getString("errorMessage.commodity_does_not_exist"));
                        ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                        stmt.close();
                        return;
                    }
                    CommodityAmount amount = CommodityAmount.open(code, warehouse, "*");
                    if (amount == null || amount.getCommodityCode() == null) {
                        amount = CommodityAmount.create();
                        amount.setCommodity(commodity.getCommodity());
                        amount.setCommodityBatch("*");
                        amount.setSellingPriceWithoutVat(Number.ZERO);
                        amount.setSellingPriceWithVat(Number.ZERO);
                        amount.setWarehouseCode(stores.get(i).getWarehouseCode());
                        amount.save();
                    }
                    ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
                    stmt.close();
                } catch (SQLException e) {
                    logger.log(Level.SEVERE, "", e);
                    MsgUtils.error(e.getMessage(), getFrame());
                    try {
                        if (stmt != null) {
                            ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                            stmt.close();
                        }
                    } catch (SQLException e1) {
                    }
                }
                reloadCommodityList();
                return;
            }
        }
        /*
         * Zadany sklad nie je medzi aktivnymi skladmi
         */
        MsgUtils.error(Localization.getString("errorMessage.warehouse_is_not_active"), getFrame());
    }

    /**
     * Uses the installed interface as an FMInterface289; any exception, including a failed cast,
     * is logged and shown, and it returns false on that or a bad status.
     */
    public boolean printIntervalReportFMN(int from, int to, int i) {
        synchronized (ERPSingleton.getFM()) {
            try {
                long status = ((FMInterface289) ERPSingleton.getFM()).printIntervalReportFMN(from, to, i);
                if (!ERPSingleton.getFM().isFmOk(status)) {
                    error(ERPSingleton.getFM().getErrorMessage(status));
                    return false;
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
                error(e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the AlternateParagons task for the given ids under the progress dialog; a final dialog
     * state of 0 gives false.
     */
    public boolean printParagonFromAlternateParagon(List<Long> billIds) {
        ProgressDialog dialog = getProgressDialog();
        SwingWorker task = new AlternateParagons(this, billIds);
        dialog.runDialog(task);
        if (dialog.getState().longValue() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Prints a stored alternate paragon as a regular one: opens the selling day and a paragon for
     * it, closes it, passes the journal text to Channel, then prints a copy and stores the new
     * number and both serial numbers on the bill, clearing its alternate flag. A failed open or
     * close of the paragon cancels it; any bad status or exception is shown and gives false.
     */
    public boolean printParagonFromAlternateParagon(long billId) {
        synchronized (ERPSingleton.getFM()) {
            try {
                Bill bill = new Bill(Long.valueOf(billId));
                if (bill.isNew()) {
                    error(Localization.getString("errorMessage.unknown_alternative_paragon"));
                    return false;
                }
                WorkingBill wBill = new WorkingBill(bill);
                long status = FM.openSellingDay(ERPSingleton.getCompany(), ERPSingleton.getPos());
                if (ERPSingleton.getFM().isFmOk(status)) {
                    status = FM.openParagon(ERPSingleton.getPos().isTrainingMode(), 1L, wBill);
                    if (ERPSingleton.getFM().isFmOk(status)) {
                        StringBuilder elj = new StringBuilder();
                        status = FM.closeParagon(wBill, elj);

                        Channel.text(elj.toString());

                        if (ERPSingleton.getFM().isFmOk(status)) {
                            FM.paragonCopy(wBill);

                            long paragonNumber = ERPSingleton.getFM().getLastParagonNumber();
                            bill.setBillNumber(paragonNumber);

                            String serialNumber = ERPSingleton.getFM().getLastParagonSN();
                            String serialNumber1 = ERPSingleton.getFM().getLastParagonSN1();
                            bill.setBillSN(serialNumber);
                            bill.setBillSN1(serialNumber1);
                            bill.setAlternateParagon(false);
                            bill.save();
                        } else {
                            FM.cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                        }
                    } else {
                        FM.cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                    }
                }
                if (!ERPSingleton.getFM().isFmOk(status)) {
                    logger.log(Level.SEVERE, "", ERPSingleton.getFM().getErrorMessage(status));
                    error(ERPSingleton.getFM().getErrorMessage(status));
                    return false;
                } else {
                    if (ERPSingleton.getFM().isFmOk(status)) {
                        return true;
                    } else {
                        error(ERPSingleton.getFM().getErrorMessage(status));
                        return false;
                    }
                }

            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
                error(e.getMessage());
                return false;
            }
        }
    }

    public boolean printIntervalReportFMD(Date from, Date to, int i) {
        synchronized (ERPSingleton.getFM()) {
            try {
                long status = ((FMInterface289) ERPSingleton.getFM()).printIntervalReportFMD(from, to, i);
                if (!ERPSingleton.getFM().isFmOk(status)) {
                    error(ERPSingleton.getFM().getErrorMessage(status));
                    return false;
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
                error(e.getMessage());
                return false;
            }
        }
        return true;
    }

    public void getCommodityOrder(String type, StringBuilder data) throws Exception {
        // Works on the bill stored under table "*" and subtable 1: type E deletes it, X prints it
        // as a commodity order, and Z prints and then deletes it; other types do nothing.
        WorkingBill xBill = new WorkingBill(WorkingBill.findBillForTable("*", 1));
        StringBuilder elj = new StringBuilder();
        StringBuilder filename = new StringBuilder();
        if (type.equals("E")) {
            xBill.delete();
        } else if (type.equals("X")) {
            FM.printCommodityOrder(xBill, filename, data, elj, false);
        } else if (type.equals("Z")) {
            FM.printCommodityOrder(xBill, filename, data, elj, false);
            xBill.delete();
        }
    }

    /*
     * Upozorni, ak existuju alternativne paragony
     */
    public boolean validateAlternateParagon() {
        // Never blocks: the count is only shown as information, and true is returned.
        int count = sk.tallemex.pos.data.db.controller.Bill.getAlternateParagonCount();
        if (count > 0) {
            info(new StringBuilder().append(Localization.getString("infoMessage.exist_alterane_paragon")).
                    append(" [").append(count).append("]").toString());
        }
        return true;
    }

    /*
     * Overi sa, ci datum nespada do obdobia, ktore bolo uz uzavrete
     */
    public boolean validateDate(java.sql.Date lastParagonDate) {
        // Checks that today can serve as the POS date and stores it when so. A null last paragon
        // date skips every check. A last paragon later than now is refused. A day left open must
        // be today, or a daily closure is required first; with no open day, a day already closed
        // today is refused. Unless the interface is an FMInterface289, a month left open must be
        // the current month.
        java.sql.Date date = new java.sql.Date(System.currentTimeMillis());

        if (lastParagonDate == null) {
            ERPSingleton.setCurrentPosDate(date);
            return true;
        }
        if (lastParagonDate.compareTo(date) > 0) {
            error(new StringBuilder().append(Localization.getString("errorMessage.older_date_as_last_paragon_date")).
                    append(" [").append(lastParagonDate).append("]").toString());
            return false;
        }

        java.sql.Date dailyDate = FM.getLastNoClosedDay();
        if (dailyDate != null) {
            Calendar c1 = Calendar.getInstance();
            Calendar c2 = Calendar.getInstance();
            c1.setTime(dailyDate);
            c2.setTime(date);
            if (c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR) ||
                    c1.get(Calendar.MONTH) != c2.get(Calendar.MONTH) ||
                    c1.get(Calendar.DAY_OF_MONTH) != c2.get(Calendar.DAY_OF_MONTH)) {
                error(new StringBuilder().append(Localization.getString("errorMessage.daily_closure_required")).
                        append(" [").append(dailyDate).append("]").toString());
                return false;
            }
        } else {
            dailyDate = FM.getLastClosedDay();
            if (dailyDate != null) {
                Calendar c1 = Calendar.getInstance();
                Calendar c2 = Calendar.getInstance();
                c1.setTime(dailyDate);
                c2.setTime(date);
                if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
                        c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) &&
                        c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH)) {
                    error(new StringBuilder().append(Localization.getString("errorMessage.fm_today_is_closed")).
                            append(" [").append(date).append("]").toString());
                    return false;
                }
            }
        }
        if (ERPSingleton.getFM() != null && (ERPSingleton.getFM() instanceof FMInterface289) == false) {
            java.sql.Date monthlyDate = FM.getLastNoClosedMonth();
            if (monthlyDate != null) {
                Calendar c1 = Calendar.getInstance();
                Calendar c2 = Calendar.getInstance();
                c1.setTime(monthlyDate);
                c2.setTime(date);
                if (c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR) ||
                        c1.get(Calendar.MONTH) != c2.get(Calendar.MONTH)) {
                    error(new StringBuilder().append(Localization.getString("errorMessage.monthly_closure_required")).
                            append(" [").append(c1.get(Calendar.YEAR)).append("/").
                            append(c1.get(Calendar.MONTH) + 1).append("]").toString());
                    return false;
                }
            }
        }
        ERPSingleton.setCurrentPosDate(date);
        return true;
    }

    protected void setAlternateParagonMode(boolean value) {
        if (value) {
            paragonController = alternateParagonController;
        } else {
            paragonController = fmParagonController;
        }
    }

    public void clearUserInput() {
    }

    /**
     * Registering a prefix again replaces its module.
     */
    public void registerEANprefix(AbstractModule module, String eanPrefix) {
        synchronized (eanPrefixes) {
            eanPrefixes.put(eanPrefix, module);
        }
    }

    /**
     * The prefix is removed only while it still belongs to this module, so another module's later
     * registration survives.
     */
    public void unregisterEANprefix(AbstractModule module, String eanPrefix) {
        synchronized (eanPrefixes) {
            if (eanPrefixes.get(eanPrefix) == module) {
                eanPrefixes.remove(eanPrefix);
            }
        }
    }

    /**
     * Returns the module of the first registered prefix the code starts with; HashMap order is
     * unspecified, so with overlapping prefixes such as 12 and 123 either may win.
     */
    protected AbstractModule getModuleByEan(String ean) {
        synchronized (eanPrefixes) {
            for (String prefix : eanPrefixes.keySet()) {
                if (ean.startsWith(prefix)) {
                    return eanPrefixes.get(prefix);
                }
            }
        }
        return null;
    }

    /**
     * Method for clearing all paymenttypes (diff from zero) if user wants and if actual
     * POS has set option for returning shuffle when closure.
     */

    protected void clearShuffle() {
        // Brings every payment type's cash balance to zero: a balance of −5 gets 5 added, a
        // balance of 5 gets 5 removed, and zero is left alone. A failure on one payment type is
        // logged and the rest are still processed.
        List<PaymentType> payments = PaymentType.getPayments(ERPSingleton.getPos(), true);
        for (int i = 0; i < payments.size(); i++) {
            PaymentType payment = payments.get(i);
            Number cash = CashBallance.getCashBallance(payment.getId());
            try {
                if (cash.compareTo(Number.ZERO) < 0) {
                    helper.CashBallance.addCash(payment, cash.negate(), ERPSingleton.getPos(), getUserAccount());
                } else if (cash.compareTo(Number.ZERO) > 0) {
                    helper.CashBallance.removeCash(payment, cash, ERPSingleton.getPos(), getUserAccount());
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }
}
