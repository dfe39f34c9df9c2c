/*
 * Wraps one stored bill record (instanceDao) together with its items, its payments and cached
 * related records, and keeps the record's totals in step as items change. Items added through add
 * are also registered into two lookup maps, one keyed by concrete commodity and one by VAT rate,
 * and these maps back the per-commodity amount and per-VAT total queries. Each related object is
 * cached beside its id in the record, and its getter reloads it only when the two ids differ. The
 * no-argument save, delete and print-counter methods open their own Statement and run the
 * Statement overload inside begin/commit, rolling back and rethrowing on SQLException. open loads
 * the record first, then the customer, items and payments.
 */
package helper;

import general.ERPSingleton;

import holder.ConcreteCommodity;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.BussinessPartner;
import sk.tallemex.pos.data.dao.Users;

public class Bill{ 

	static Logger logger = Logger.getLogger(Bill.class.toString());

	/**
	 * The backing record: nearly every plain getter and setter below reads or writes it directly,
	 * the reference getters take their ids from it, and open replaces it wholesale.
	 */
	private sk.tallemex.pos.data.dao.Bill instanceDao;

	// referencie na dalsie objekty
	private ElectronicalJournal refELJ = null;

	/**
	 * Cached related objects, each paired with an id in instanceDao; that id decides, and the
	 * getter rebuilds or clears the cache when the ids differ (getCustomer alone keeps its cache
	 * when the id is null).
	 */
	private PosSetup refPos = null;
	private BussinessPartner refCustomer = null;
	private Users refDiscountUser = null;
	private Users refUser = null;
	private Bill refDepositFromBill = null;
	private Bill refFullCancellationFromBill = null;
	private sk.tallemex.pos.data.dao.Currency refCurrency = null;
	private Dealer refDealer = null;

	// ostatne premenne a objekty
	private Payment returnPayment = null;
	/**
	 * List order matters: save renumbers the items 1, 2, 3… in exactly this order.
	 */
	private List<BillItem> items = new ArrayList<BillItem>();
	private List<Payment> payments = new ArrayList<Payment>();

	// polozky zoskupene podla konkretnej komodity
	private Map<ConcreteCommodity, List<BillCommodityItem>> itemsByConcreteCommodity = new HashMap<ConcreteCommodity, List<BillCommodityItem>>();

	// polozky zoskupene podla sadzby DPH
	private Map<Number, List<BillCommodityItem>> itemsByVat = new HashMap<Number, List<BillCommodityItem>>();

	////////////////////////////////////////////////////////////////////////////////
	public Bill() {
		// An empty record, so the bill counts as new until it is saved.
		instanceDao = new sk.tallemex.pos.data.dao.Bill();
	}

	public Bill(PosSetup pos, Date billDate, Long billNumber) {
		// Looks up a stored bill id by the pos id, date and bill number; with no match it starts
		// an empty record, otherwise it loads that bill. A null pos throws here.
		Long id = sk.tallemex.pos.data.db.controller.Bill.getParagonId(pos.getId(), billDate, billNumber);
		if (id == null) {
			this.instanceDao = new sk.tallemex.pos.data.dao.Bill();
		} else {
			try {
				this.open(id);
			} catch (SQLException e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	public Bill(Long id) {
		// Callers never see a failed read: it is only logged, and an empty record is put in place
		// only if open had not already assigned one, so callers should check isNew. An unknown id
		// also ends with an empty record, because open creates one.
		try {
			this.open(id);
		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			if (instanceDao == null) {
				instanceDao = new sk.tallemex.pos.data.dao.Bill();
			}
		}
	}

	/**
	 * A bill with no record yet counts as new. That record can stay null when the constructor taking
	 * a pos, date and number fails to open it, because it logs the SQLException and does not rethrow it.
	 */
	public boolean isNew() {
		if (instanceDao != null && !instanceDao.isNew()) {
			return false;
		}
		return true;
	}

	////////////////////////////////////////////////////////////////////////////////
	public int getItemCount() {
		return items.size();
	}

	public void add(BillItem item) {
		// Registration into both lookup maps must mirror the unregistration in removeAt, so that
		// getCommodityAmount and getTotalPriceForVat match the item list; the total is recomputed
		// on every add.
		item.registerToItemsByConcreteCommodity(itemsByConcreteCommodity);
		item.registerToItemsByVat(itemsByVat);
		items.add(item);
		item.setBill(this);
		calculateTotalPrice();
	}

	public BillItem getAt(int index) {
		return items.get(index);
	}

	public BillItem removeAt(int index) {
		// Undoes what add did and recomputes the total. An index outside 0 to size−1 throws from
		// the list itself.
		BillItem item = items.remove(index);
		if (item != null) {
			item.unregisterToItemsByConcreteCommodity(itemsByConcreteCommodity);
			item.unregisterToItemsByVat(itemsByVat);
			item.setBill(null);
			calculateTotalPrice();
		}
		return item;
	}

	public int getPaymentCount() {
		return payments.size();
	}

	public int getItemIndex(BillItem item) {
		// Uses the item's equals; gives −1 when the item is not on this bill.
		return items.indexOf(item);
	}

	public void createPayments(int count, PaymentType defaultPaymentType) {

		// Appends count payments, each set to the default type; a count of zero or less adds none,
		// for example 2 adds exactly two.
		while (count > 0) {
			Payment payment = new Payment();
			payment.setPaymentType(defaultPaymentType);
			payments.add(payment);
			count--;
		}
	}

	public Payment getPaymentAt(int index) {
		return payments.get(index);
	}

	public void setReturnPayment(Payment payment) {
		// Held in memory only; save below does not write it.
		returnPayment = payment;
	}

	public Payment getReturnPayment() {
		return returnPayment;
	}

	////////////////////////////////////////////////////////////////////////////////
	public PosSetup getPos() {
		// Returns null when the record has no pos id; otherwise it reuses the cached PosSetup
		// while its id still matches and builds a new one from the id when it does not.
		if (instanceDao.getPosId() == null) {
			refPos = null;
		} else if (refPos == null || !instanceDao.getPosId().equals(refPos.getId())) {
			refPos = new PosSetup(instanceDao.getPosId());
		}
		return refPos;
	}

	public void setPos(PosSetup pos) {
		// An unsaved pos is ignored and the previous one kept; a null pos throws.
		if (!pos.isNew()) {	
			refPos = pos;
			instanceDao.setPosId(pos.getId());
		}
	}

	public BussinessPartner getCustomer() {
		// Unlike the other getters, this keeps the cached customer while the record's id is null,
		// so an unsaved customer passed to setCustomer survives here until save stores it through
		// saveCustomer.
		if (instanceDao.getCustomerId() != null 
				&& (refCustomer == null || !instanceDao.getCustomerId().equals(refCustomer.getId()))) {
			refCustomer = BussinessPartner.open(instanceDao.getCustomerId());
		}
		return refCustomer;
	}

	public void setCustomer(BussinessPartner customer) {
		// The object is kept even when it is new, but the record's id is then cleared, since the
		// new customer has no id yet. A null customer throws.
		refCustomer = customer;
		if (!customer.isNew())
			instanceDao.setCustomerId(customer.getId());
		else
			instanceDao.setCustomerId(null);
	}

	public Users getDiscountUser() {
		if (instanceDao.getDiscountUserId() == null) {
			refDiscountUser = null;
		} else if (refDiscountUser == null || !instanceDao.getDiscountUserId().equals(refDiscountUser.getId())) {
			refDiscountUser = Users.open(instanceDao.getDiscountUserId());
		}
		return refDiscountUser;
	}

	private void setDiscountUser(Users user) {
		// Null clears the discount user; an unsaved user is ignored and the previous one kept. It
		// is reached only through setDiscount(Number, Users).
		if (user == null) {
			refDiscountUser = user;
			instanceDao.setDiscountUserId(null);
		} else if (!user.isNew()){
			refDiscountUser = user;
			instanceDao.setDiscountUserId(user.getId());
		}
	}

	public Bill getAccountedDepositFrom() {
		// Loading goes through Bill(Long), which reads the whole linked bill with its items and
		// payments and only logs a failed read.
		if (instanceDao.getDepositFromBillId() == null) {
			refDepositFromBill = null;
		} else if (refDepositFromBill == null || !instanceDao.getDepositFromBillId().equals(refDepositFromBill.getId())) {
			refDepositFromBill = new Bill(instanceDao.getDepositFromBillId());
		}
		return refDepositFromBill;
	}

	public void setAccountedDepositFrom(Bill bill) {
		// A null or unsaved bill clears the link in both the cache and the record.
		if (bill == null || bill.isNew()) {
			refDepositFromBill = null;
			instanceDao.setDepositFromBillId(null);
		} else {
			if (!bill.isNew()) {
				refDepositFromBill = bill;
				instanceDao.setDepositFromBillId(bill.getId());
			}
		}
	}

	public Bill getFullCancellationFrom() {
		// Same lazy loading as getAccountedDepositFrom, through Bill(Long).
		if (instanceDao.getFullCancellationFromBillId() == null) {
			refFullCancellationFromBill = null;
		} else if (refFullCancellationFromBill == null || !instanceDao.getFullCancellationFromBillId().equals(refFullCancellationFromBill.getId())) {
			refFullCancellationFromBill = new Bill(instanceDao.getFullCancellationFromBillId());
		}
		return refFullCancellationFromBill;
	}

	public void setFullCancellationFrom(Bill bill ) {
		// A null or unsaved bill clears the link in both the cache and the record.
		if (bill == null || bill.isNew()) {
			refFullCancellationFromBill = null;
			instanceDao.setFullCancellationFromBillId(null);
		} else {
			if (!bill.isNew()) {
				refFullCancellationFromBill = bill;
				instanceDao.setFullCancellationFromBillId(bill.getId());
			}
		}
	}


	public void setDiscount(Number discount, Users user) {
		// The percentage is stored and the totals recomputed first; the user is recorded
		// afterwards and does not affect the totals.
		setDiscount(discount);
		setDiscountUser(user);
	}

	public Users getUser() {
		// Returns null when the record has no user id; otherwise it reloads the user only when the
		// cached user's id differs.
		if (instanceDao.getUserId() == null) {
			refUser = null;
		} else if (refUser == null || !instanceDao.getUserId().equals(refUser.getId())) {
			refUser = Users.open(instanceDao.getUserId());
		}
		return refUser;
	}

	public void setUser(Users user) {
		// Never clears: a null or unsaved user leaves the current one. On save every payment takes
		// this user.
		if (user != null && !user.isNew()) {
			refUser = user;
			instanceDao.setUserId(user.getId());
		}
	}

	public Dealer getDealer() {
		// Returns null when the record has no dealer id; otherwise it rebuilds the cached Dealer
		// only when its id differs.
		if (instanceDao.getDealerId() == null) {
			refDealer = null;
		} else if (refDealer == null || !instanceDao.getDealerId().equals(refDealer.getId())) {
			refDealer = new Dealer(instanceDao.getDealerId());
		}
		return refDealer;
	}

	public void setDealer(Dealer dealer) {
		// Unlike setUser, a null or unsaved dealer clears the link.
		if (dealer != null && !dealer.isNew()) {
			refDealer = dealer;
			instanceDao.setDealerId(dealer.getId());

		} else {
			refDealer = null;
			instanceDao.setDealerId(null);
		}
	}

	public sk.tallemex.pos.data.dao.Currency getCurrency() {
		// Returns null when the record has no currency id; otherwise it reopens the currency only
		// when the cached one's id differs.
		if (instanceDao.getCurrencyId() == null) {
			refCurrency = null;
		} else if (refCurrency == null || !instanceDao.getCurrencyId().equals(refCurrency.getId())) {
			refCurrency = sk.tallemex.pos.data.dao.Currency.open(instanceDao.getCurrencyId());
		}
		return refCurrency;
	}

	public void setCurrency(sk.tallemex.pos.data.dao.Currency currency) {
		// A null currency throws; an unsaved one is ignored and the previous currency kept.
		if (!currency.isNew()) {
			refCurrency = currency;
			instanceDao.setCurrencyId(currency.getId());
		}
	}


	////////////////////////////////////////////////////////////////////////////////
	// sucet mnozstiev polozok danej komodity s danym typom akcie
	public Number getCommodityAmount(ConcreteCommodity commodity, int actionType) {
		// Finds the commodity's list through ConcreteCommodity's equals and hashCode, with no list
		// giving ZERO, and sums the amounts of its items whose action type equals the given one.
		// For example, amounts 2 and 3 of the matching type plus 1 of another type give 5.
		Number n = new Number(0);
		List<BillCommodityItem> l = itemsByConcreteCommodity.get(commodity);
		if (l == null)
			return Number.ZERO;

		for (int i = 0; i < l.size(); i++) {
			BillCommodityItem item = l.get(i);
			if (item.getActionType().equals(actionType)) {
				n = n.add(item.getAmount());
			}
		}
		return n;
	}

	public List<Number> getUsedVats() {
		// Copies the keys into a new list, so the caller can change it freely; the order follows
		// HashMap iteration and is not fixed.
		List<Number> list = new ArrayList<Number>();
		for (Number n : itemsByVat.keySet()) {
			list.add(n);
		}
		return list;
	}

	public Number getTotalPriceForVat(Number vat, int type) {
		// Sums getRealTotalPriceWithVat(type) over the items registered under this rate; a rate
		// with no list gives ZERO.
		Number total = new Number(0);
		List<BillCommodityItem> list = itemsByVat.get(vat);
		if (list == null)
			return Number.ZERO;
		for (int i = 0; i < list.size(); i++) {
			BillCommodityItem item = list.get(i);
			total = total.add(item.getRealTotalPriceWithVat(type));
		}
		return total;
	}

	public void setPayments(List<Payment> payments)  {
		// Keeps the caller's list itself rather than a copy, and stamps each payment with the time
		// of its own call, so the stamps can differ by milliseconds. A null list throws.
		this.payments = payments;
		for (int i = 0; i < payments.size(); i++) {
			payments.get(i).setTimeWhen(new Timestamp(System.currentTimeMillis()));
		}
	}

	public void setELJ(StringBuilder elj)  {
		// Builds the journal for the current pos, loading the pos if needed; the next save writes
		// it first and stores its id in the record.
		refELJ = new ElectronicalJournal(this.getPos(), elj);
	}

	// predajne polozky sa pripocitavaju, ostatne sa odpocitavaju
	public void calculateTotalPrice() {
		// Subtotal items are skipped entirely, and every action type other than a commodity sale
		// lowers the total.
		Number total = Number.ZERO;
		for (int i = 0; i < getItemCount(); i++) {
			BillItem item = getAt(i);
			if (item instanceof BillSubTotalItem)
				continue;
			if (item.getActionType().equals(sk.tallemex.pos.data.dao.BillItem.BILL_ITEM_COMMODITY_SELL))
				total = total.add(item.getTotalPriceWithVat(3));
			else
				total = total.subtract(item.getTotalPriceWithVat(3));
		}
		setTotalPriceWithoutDiscount(total);
		// The stored discount is negated, so a discount of −10 on a total of 50 gives 50 × 10 /
		// 100 = 5.00 as the discount amount, rounded to two places.
		setDiscountAmount(total.multiply(getDiscount().negate()).divide(100).round(2));
		// The price after discount, 45 in that example, is rounded by the FM helper first, and the
		// deposit is added only after that rounding.
		setTotalPrice(ERPSingleton.getFM().getRoundedTotalPrice(total.subtract(getDiscountAmount())).add(getDeposit()));
	}

	public void accountedDeposite(Number deposite)  throws SQLException {
		// For example, 100 not accounted minus 30 leaves 70. The whole bill is then saved in its
		// own transaction, which also rewrites its items and payments.
		instanceDao.setNotAccountedDeposit(getNotAccountedDeposit().subtract(deposite));
		this.save();
	}


	////////////////////////////////////////////////////////////////////////////////
	public void save()  throws SQLException {
		// Only an SQLException triggers the rollback; the statement is closed in every case.
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

		try {
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			this.save(stmt);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
			throw e;
		} finally {
			stmt.close();
		}
	}

	public void save(Statement stmt)  throws SQLException {

		// The journal is saved first so that its id is already in the record when the record is
		// written.
		if (refELJ != null) {
			refELJ.save(stmt);
			instanceDao.setEljId(refELJ.getId());
		}

		// The record is written before the customer, items and payments, which are all keyed by
		// instanceDao.getId().
		sk.tallemex.pos.data.db.controller.Bill.save(stmt, instanceDao);

		// save customer if is new
		if (getCustomer() != null && getCustomer().isNew()) {
			sk.tallemex.pos.data.db.controller.Bill.saveCustomer(stmt, instanceDao, getCustomer());
		}

		// first remove all old items for bill from db
		// then assign all items new numbers and save them
		sk.tallemex.pos.data.db.controller.BillItem.deleteItemsForBill(instanceDao.getId());

		// For example, if three items are saved and the middle one was removed earlier, the
		// remaining two become numbers 1 and 2, whatever numbers they were loaded with.
		for (int i = 0; i < getItemCount(); i++) {
			getAt(i).setItemNumber(new Long(i+1));
			getAt(i).save(stmt);
		}
		// save payments
		for (int i = 0; i < getPaymentCount(); i++) {
			// Each save overwrites the payment's user with the bill's current user, which is null
			// when the record has no user id.
			getPaymentAt(i).setUser(getUser());
			getPaymentAt(i).save(stmt,instanceDao.getId());
		}

	}


	////////////////////////////////////////////////////////////////////////////////
	public void open(Long id) throws SQLException {
		// Reads without a transaction; the statement is closed in finally.
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try {
			this.open(stmt, id);
		} finally {
			stmt.close();
		}
	}

	public void open(Statement stmt, Long id) throws SQLException {

		// Items and payments are appended to the current lists, so this expects a fresh Bill, as
		// the constructors provide. An unknown id leaves an empty record and the bill counts as
		// new.
		instanceDao = sk.tallemex.pos.data.db.controller.Bill.open(stmt,id);

		if (instanceDao == null) {
			instanceDao = new sk.tallemex.pos.data.dao.Bill();
		} else {

			// A customer found through the record's id wins; only when there is none is the
			// customer read by bill id.
			if (this.getCustomer() == null) {
				this.setCustomer(sk.tallemex.pos.data.db.controller.Bill.openCustomer(stmt, instanceDao.getId()));
			}

			List<Long> items = sk.tallemex.pos.data.db.controller.BillItem.getItemsIdForBill(stmt, instanceDao.getId());
			// typ polozky urcuje, ktora trieda polozky sa vytvori
			for (int i = 0;i < items.size(); i++) {
				// Each item's record is read here just to get its type code, and the chosen class
				// is then built from the id. Any code other than the eight listed becomes a plain
				// BillCommodityItem, and each add recomputes the totals.
				sk.tallemex.pos.data.dao.BillItem item = sk.tallemex.pos.data.db.controller.BillItem.open(stmt, items.get(i));

				if (item.getItemType().equals("AP")) {
					 this.add(new BillActionPackItem(items.get(i)));
				} else if (item.getItemType().equals("SC")) {
					 this.add(new BillCommodityItemWithContainer(items.get(i)));
				} else if (item.getItemType().equals("ST")) {
					 this.add(new BillSubTotalItem(items.get(i)));
				} else if (item.getItemType().equals("DI")) {
					 this.add(new BillDiscountItem(items.get(i)));
				} else if (item.getItemType().equals("MI")) {
					 this.add(new BillMessageItem(items.get(i)));
				} else if (item.getItemType().equals("PM")) {
					 this.add(new BillMediaItem(items.get(i)));
				} else if (item.getItemType().equals("GP")) {
					 this.add(new BillGroupItem(items.get(i)));
				} else if (item.getItemType().equals("RA")) {
					 this.add(new BillRefundAssetItem(items.get(i)));
				} else {
					this.add(new BillCommodityItem(items.get(i)));
				}

			}

			// load payments
			List<Long> payments = sk.tallemex.pos.data.db.controller.Payment.getPaymentsIdForBill(stmt, instanceDao.getId());
			for (int i=0; i < payments.size(); i++) {
				// Loaded payments are added directly, without the timestamping done in
				// setPayments.
				this.payments.add(new Payment(payments.get(i)));
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	public void delete() throws SQLException {
		// Same transaction pattern as save().
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try{
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			this.delete(stmt);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
		}catch(SQLException e){
			logger.log(Level.SEVERE, e.getMessage(), e);
			ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
			throw e;
		}finally{
			stmt.close();
		}
	}

	public void delete(Statement stmt) throws SQLException{
		// Does nothing for a bill that has no stored id; the items are deleted one by one before
		// the bill record.
		if(instanceDao != null && instanceDao.getId() != null){
			for (int i = 0; i < getItemCount(); i++) {
				getAt(i).delete(stmt);
			}
			sk.tallemex.pos.data.db.controller.Bill.delete(stmt, instanceDao);

		}
	}

	////////////////////////////////////////////////////////////////////////////////
	public static Bill openLastParagon(PosSetup pos) {
		// Gives the pos's last bill, or an empty new bill when the pos has none.
		Long billId = sk.tallemex.pos.data.db.controller.Bill.getLastParagonId(pos.getId());
		if (billId != null) {
			return new Bill(billId);
		} else
			return new Bill();
	}

	public void addRepeatedPrintCounter(int addition) throws SQLException{
		// Same transaction pattern as save().
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try{
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			this.addRepeatedPrintCounter(stmt, addition);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
		}catch(SQLException e){
			logger.log(Level.SEVERE, e.getMessage(), e);
			ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
			throw e;
		}finally{
			stmt.close();
		}
	}

	public void addRepeatedPrintCounter(Statement stmt, int addition) throws SQLException {
		// Updates the stored counter first, then mirrors it locally; for example, 2 plus an
		// addition of 1 gives 3. It needs a saved bill, since it uses the id.
		sk.tallemex.pos.data.db.controller.Bill.addRepeatedPrintCounter(stmt, instanceDao.getId(), addition);
		instanceDao.setNumberOfRepeatedPrint(instanceDao.getNumberOfRepeatedPrint() + addition);
	}


	public static List<Bill> getListOfVoids(PosSetup pos, Date date) throws SQLException {
		// The statement stays open while all bills are loaded, and each Bill(Long) uses its own
		// statement too.
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try {
			return Bill.getListOfVoids(stmt, pos, date);
		} finally {
			stmt.close();
		}
	}

	public static List<Bill> getListOfVoids(Statement stmt, PosSetup pos, Date date) throws SQLException {
		// Every id becomes a fully loaded Bill; a failed read is only logged, and that bill comes
		// back empty.
		List<Long> ids = sk.tallemex.pos.data.db.controller.Bill.getListOfVoidsId(stmt, pos.getId(), date);
		List<Bill> bills = new ArrayList<Bill>();
		for (int i = 0; i < ids.size(); i++) {
			bills.add(new Bill(ids.get(i)));
		}
		return bills;
	}

	public static List<Bill> getListOfAssets(PosSetup pos, Date date) throws SQLException {
		// Unlike getListOfVoids, the statement is closed before the bills are loaded.
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		List<Long> ids;
		try {
			ids = sk.tallemex.pos.data.db.controller.Bill.getListOfAssetsId(stmt, pos.getId(), date);
		} finally {
			stmt.close();
		}
		List<Bill> bills = new ArrayList<Bill>();
		for (int i = 0; i < ids.size(); i++) {
			bills.add(new Bill(ids.get(i)));
		}
		return bills;
	}

	public static List<Bill> getListOfBrokerings(PosSetup pos, Date date, int type) throws SQLException {
		// The type is passed straight to the id query; the bills are loaded after the statement is
		// closed.
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		List<Long> ids;
		try {
			ids = sk.tallemex.pos.data.db.controller.Bill.getListOfBrokeringsId(stmt, pos.getId(), date, type);
		} finally {
			stmt.close();
		}
		List<Bill> bills = new ArrayList<Bill>();
		for (int i = 0; i < ids.size(); i++) {
			bills.add(new Bill(ids.get(i)));
		}
		return bills;
	}

	public Number getNotAccountedDeposit() {
		// accountedDeposite lowers this value.
		return instanceDao.getNotAccountedDeposit();
	}

	public void setNotAccountedDeposit(Number value) {
		instanceDao.setNotAccountedDeposit(value);
	}

	public Number getDeposit() {
		return instanceDao.getDeposit();
	}

	public void setDeposit(Number deposit) {
		// Does not recompute totals, although calculateTotalPrice adds the deposit; the stored
		// price changes only at the next recomputation.
		instanceDao.setDeposit(deposit);
	}

	public Number getDiscount() {
		return instanceDao.getDiscount();
	}

	private void setDiscount(Number discount) {
		// Changing the percentage recomputes the discount amount and the total at once.
		instanceDao.setDiscount(discount);
		this.calculateTotalPrice();
	}

	public Number getDiscountAmount() {
		return instanceDao.getDiscountAmount();
	}

	private void setDiscountAmount(Number discountAmount) {
		// Written only by calculateTotalPrice.
		instanceDao.setDiscountAmount(discountAmount);
	}

	public Integer getSubTable() {
		return instanceDao.getSubTable();
	}

	public void setSubTable(Integer subTable) {
		instanceDao.setSubTable(subTable);
	}

	public String getTable() {
		return instanceDao.getTable();
	}

	public void setTable(String table) {
		instanceDao.setTable(table);
	}

	public Number getTotalPrice() {
		return instanceDao.getTotalPriceWithVat();
	}

	public void setTotalPrice(Number totalPrice) {
		// Any later add, removeAt or setDiscount overwrites this value through
		// calculateTotalPrice.
		instanceDao.setTotalPriceWithVat(totalPrice);
	}

	public Number getTotalPriceWithoutDiscount() {
		return instanceDao.getTotalPriceWithVatWithoutDiscount();
	}

	public void setTotalPriceWithoutDiscount(Number totalPriceWithoutDiscount) {
		// Also overwritten by the next recomputation.
		instanceDao.setTotalPriceWithVatWithoutDiscount(totalPriceWithoutDiscount);
	}

	public String getReturnCommodityReason() {
		return instanceDao.getReturnCommodityReason();
	}

	public void setReturnCommodityReason(String reason) {
		instanceDao.setReturnCommodityReason(reason);
	}

	public Long getBillNumber() {
		return instanceDao.getBillNumber();
	}

	public void setBillNumber(Long billNumber) {
		instanceDao.setBillNumber(billNumber);
	}

	public Date getDate() {
		return instanceDao.getDate();
	}

	public void setDate(Date date) {
		instanceDao.setDate(date);
	}

	public void setCustomerPerson(String person) {
		instanceDao.setCustomerPerson(person);
	}

	public String getCustomerPerson() {
		return instanceDao.getCustomerPerson();
	}

	public void setFullCancellationFromBillId(Long fullCancellationFromBillId) {
		// Writes only the id; getFullCancellationFrom then reloads the cached bill because the ids
		// differ.
		instanceDao.setFullCancellationFromBillId(fullCancellationFromBillId);
	}

	public int getNumberOfRepeatedPrint() {
		return instanceDao.getNumberOfRepeatedPrint();
	}

	public Timestamp getCreationTime() {
		return instanceDao.getCreationTime();
	}

	public void setCreationTime(Timestamp creationTime) {
		instanceDao.setCreationTime(creationTime);
	}

	public String getDescription() {
		return instanceDao.getDescription();
	}

	public void setDescription(String description) {
		instanceDao.setDescription(description);
	}

	public boolean isDepositVoid() {
		return instanceDao.isDepositVoid();
	}

	public boolean isOldDepositBehaviour() {
		return instanceDao.isOldDepositBehaviour();
	}

	public void setDepositVoid(boolean depositVoid) {
		instanceDao.setDepositVoid(depositVoid);
	}

	public void setOldDepositBehaviour(boolean oldDepositBehaviour) {
		instanceDao.setOldDepositBehaviour(oldDepositBehaviour);
	}

	public Long getId() {
		// The reference getters and setters compare and store bills by this id.
		return instanceDao.getId();
	}

	public void setBillSN(String billSN) {
		instanceDao.setBillSN(billSN);
	}

	public String getBillSN1() {
		return instanceDao.getBillSN1();
	}

	public void setBillSN1(String billSN1) {
		instanceDao.setBillSN1(billSN1);
	}

	public boolean isShipmentOrder() {
		return instanceDao.isShipmentOrder();
	}

	public void setShipmentOrder(boolean shipmentOrder) {
		instanceDao.setShipmentOrder(shipmentOrder);
	}

	public boolean isAlternateParagon() {
		return instanceDao.isAlternateParagon();
	}

	public void setAlternateParagon(boolean alternateParagon) {
		instanceDao.setAlternateParagon(alternateParagon);
	}

	public Long getAlternateParagonNumber() {
		return instanceDao.getAlternateParagonNumber();
	}

	public void setAlternateParagonNumber(Long alternateParagonNumber) {
		instanceDao.setAlternateParagonNumber(alternateParagonNumber);
	}

	public boolean isRefundAsset() {
		return instanceDao.isRefundAsset();
	}

	public void setRefundAsset(boolean refundAsset) {
		instanceDao.setRefundAsset(refundAsset);
	}

	public int getRefundAssetType() {
		return instanceDao.getRefundAssetType();
	}

	public void setRefundAssetType(int refundAssetType) {
		instanceDao.setRefundAssetType(refundAssetType);
	}

	public Long getInternalSequence() {
		return instanceDao.getInternalSequence();
	}

	public void setInternalSequence(Long internalSequence) {
		instanceDao.setInternalSequence(internalSequence);
	}

	public Number getLoyaltyBonus() {
		// These loyalty values are only stored; calculateTotalPrice does not use them.
		return instanceDao.getLoyaltyBonus();
	}

	public void setLoyaltyBonus(Number loyaltyBonus) {
		instanceDao.setLoyaltyBonus(loyaltyBonus);
	}

	public Number getLoyaltyBonusUsed() {
		return instanceDao.getLoyaltyBonusUsed();
	}

	public void setLoyaltyBonusUsed(Number loyaltyBonusUsed) {
		instanceDao.setLoyaltyBonusUsed(loyaltyBonusUsed);
	}
}
