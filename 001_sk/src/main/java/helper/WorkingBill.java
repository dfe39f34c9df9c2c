/*
 * Holds one open point-of-sale bill in memory: an ordered list of items and payments, backed by a
 * persistent record that stores header data such as table, discount, deposit and totals. All item
 * changes go through add and removeAt, which keep several things in step: the lookups by commodity
 * and by VAT rate, the running counters, the active amount-discount trackers and a log of ordered
 * items. Both methods then recompute the total. Payments feed loyalty-point bookkeeping, and the
 * getters for related records reload them lazily whenever the stored id changes. Saving, opening
 * and deleting go to the local JDBC database, optionally mirrored into a restaurant hash, or to a
 * communication server when one is configured. The bill can also be written to, and rebuilt from,
 * tab-separated files.
 */
package helper;

import static sk.tallemex.math.Number.ONE;
import static sk.tallemex.math.Number.ZERO;

import general.ERPSingleton;

import helper.setup.shopper.LoyaltyBonus;

import holder.AutomaticGroupItemHolder;
import holder.ConcreteCommodity;
import holder.OrderedItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.math.Number;
import sk.tallemex.pos.communication.message.xml.Customer;
import sk.tallemex.pos.communication.message.xml.Message;
import sk.tallemex.pos.communication.message.xml.StoredParagon;
import sk.tallemex.pos.data.dao.BussinessPartner;
import sk.tallemex.pos.data.dao.Company;
import sk.tallemex.pos.data.dao.Users;
import sk.tallemex.pos.data.holder.ParagonInfo;

/**
 * Header values live in instanceDao and every header getter and setter delegates to it. Item and
 * payment state lives only in the lists below until save writes it.
 */
public class WorkingBill {

   static Logger logger = Logger.getLogger(WorkingBill.class.toString());

   /**
    * Persistent header record. It is replaced as a whole by open and refresh, so any reference to
    * the old record held elsewhere stops reflecting this bill.
    */
   private sk.tallemex.pos.data.dao.WorkingBill instanceDao;
   /**
    * Each ref field below caches the object for an id stored in instanceDao. Its getter reloads
    * the object when the cache is empty or holds a different id.
    */
   private Company refCompany = null;
       private PosSetup refPos = null;
       private BussinessPartner refCustomer = null;
       private Users refDiscountUser = null;
       private Users refUser = null;
       private Bill refDepositFromBill = null;
          private Bill refFullCancellationFromBill = null;
       private Dealer refDealer = null;
       /**
        * Kept only in memory and never copied into instanceDao, so save does not persist it.
        */
       private Dealer refPotentialDealer = null;
       /**
        * setReservation stores the given set itself and getReservation returns that same live set,
        * so callers share it.
        */
       private Set<String> reservation = new HashSet<String>();
       /**
        * Kept apart from payments, so getPayedAmount never counts it.
        */
       private Payment returnPayment = null;
       private List<WorkingBillItem> items = new ArrayList<WorkingBillItem>();
       private List<Payment> payments = new ArrayList<Payment>();
       /**
        * Log of item additions and removals. Entries that undo each other are flagged as canceled
        * by addToOrderedItems.
        */
       private List<OrderedItem> orderedItems = new ArrayList<OrderedItem>();
       /**
        * Commodity items grouped by their ConcreteCommodity, so the key's equals and hashCode
        * decide grouping. removeAt leaves a key in place even when its list becomes empty.
        */
       private Map<ConcreteCommodity, List<WorkingBillCommodityItem>> itemsByWarehouse = new HashMap<ConcreteCommodity, List<WorkingBillCommodityItem>>();
       /**
        * Commodity items grouped by their commodity's VAT rate. Keys stay in the map after their
        * list empties, just as in the commodity lookup.
        */
       private Map<Number, List<WorkingBillCommodityItem>> itemsByVat = new HashMap<Number, List<WorkingBillCommodityItem>>();
       /**
        * One tracker per active system-wide amount discount. Each tracker is told about every
        * commodity item added or removed.
        */
       private List<WorkingBillAmountDiscount> amountDiscounts = new ArrayList<WorkingBillAmountDiscount>();
       /**
        * Set on every add. It is not cleared when that item is later removed.
        */
       private WorkingBillItem lastAddedItem = null;
       /**
        * Equals the item count at the end of open or refresh. Items at this index or later were
        * added after loading.
        */
       private int firstCorrectionIndex = 0;
       private Long shipmentOrderNumber = null;
       private boolean shipmentOrder = false;
       private Long alternateParagonNumber = null;
   private boolean alternateParagon = false;
   /**
    * Raised in add and lowered in removeAt for each commodity item whose commodity is not flagged
    * as ticket restaurant. removeAll forces it back to zero.
    */
   private int commodityWithNoTicketRestaurant = 0;
   /**
    * Running gross total, at precision 3, of the commodity items whose commodity can be
    * discounted.
    */
   private Number amountForDiscount = ZERO;
   /**
    * Loyalty points consumed by the current payments, counted so that addPayment can cap new point
    * usage at the customer's remaining credit.
    */
   private Number loyaltyBonusUsed = ZERO;

   /**
    * Discount trackers are loaded before the record is created. The new record has no id, so isNew
    * reports true.
    */
   public WorkingBill() {
      loadSystemWideAmountDiscount();
      instanceDao = new sk.tallemex.pos.data.dao.WorkingBill();
   }

   /**
    * Any SQLException from open is only logged. The caller still gets an object, possibly without
    * a record or items if loading failed early.
    */
   public WorkingBill(Long id) {
      try {
         open(id);
      } catch (SQLException e) {
         logger.log(Level.SEVERE, e.getMessage(), e);
      }
   }

   /**
    * Builds an editable copy of a finished Bill. The source's customer, POS and user must not be
    * null, because their setters call isNew on them. setDiscount already recomputes the total, and
    * every add recomputes it again.
    */
   public WorkingBill(Bill bill) throws Exception {
      this();
      setCustomer(bill.getCustomer());
      setDiscount(bill.getDiscount(), bill.getDiscountUser());
      setPos(bill.getPos());
      setSubTable(bill.getSubTable());
      setTable(bill.getTable());
      setTotalPrice(bill.getTotalPrice());
      setTotalPriceWithoutDiscount(bill.getTotalPriceWithoutDiscount());
      setUser(bill.getUser());
      setReturnCommodityReason(bill.getReturnCommodityReason());
      setAccountedDepositFrom(bill.getAccountedDepositFrom());
      setDeposit(bill.getDeposit());
            setFullCancellationFrom(bill.getFullCancellationFrom());
      setCustomerPerson(bill.getCustomerPerson());
      setDescription(bill.getDescription());
      setDealer(bill.getDealer());
      setDepositVoid(bill.isDepositVoid());
      setShipmentOrder(bill.isShipmentOrder());
      setAlternateParagon(bill.isAlternateParagon());
      setAlternateParagonNumber(bill.getAlternateParagonNumber());
      setRefundAsset(bill.isRefundAsset());
      setRefundAssetType(bill.getRefundAssetType());
      setInternalSequence(bill.getInternalSequence());

      // Each source item is converted with quantity ONE and added with logging, so the copy's
      // ordered-items log lists every item as an addition.
      for (int i = 0; i < bill.getItemCount(); i++) {
         BillItem item = bill.getAt(i);
         WorkingBillItem wItem = item.createWorkingBillItem(item.getActionType(), ONE);
         // A discount item is attached to the item added just before it. A discount item in first
         // position would make the index -1 and throw.
         if (wItem instanceof WorkingBillDiscountItem) {
            ((WorkingBillDiscountItem)wItem).setDiscountedItem(getAt(getItemCount() - 1));
         }
         add(wItem);
      }

      // A negative last payment is treated as change and becomes the return payment. For example,
      // payments 20.00 and -3.50 give one payment of 20.00 and a return payment of -3.50. Earlier
      // negative payments are added normally.
      for (int i = 0; i < bill.getPaymentCount(); i++) {
         if (i == bill.getPaymentCount() - 1 &&
             bill.getPaymentAt(i).getAmount().compareTo(ZERO) < 0) {
            returnPayment = bill.getPaymentAt(i).clone();
         }
         else {
            addPayment(bill.getPaymentAt(i).clone());
         }
      }

      // A non-zero return payment stored on the source bill replaces whatever the loop above
      // derived.
      Payment wPayment = bill.getReturnPayment();
      if (wPayment != null && wPayment.getAmount().floatValue() != 0f) {
         returnPayment = wPayment.clone();
      }

      // A negative deposit is booked back against the bill it came from, with its sign flipped. A
      // deposit of -50 calls accountedDeposite(50) on that bill.
      if (getAccountedDepositFrom() != null &&
          getDeposit().compareTo(ZERO) < 0) {
         getAccountedDepositFrom().accountedDeposite(getDeposit().negate());
      }
   }

   /**
    * True when there is no record or the record has not been stored yet.
    */
   public boolean isNew() {
      if (instanceDao != null &&
          !instanceDao.isNew()) {
         return false;
      }
      return true;
   }

   /**
    * Compares against a fixed table marker. A null table throws NullPointerException here.
    */
   public boolean isCommodityOrder() {
      if (getTable().equals("OBJEDNAVKA")) {
         return true;
      }
      return false;
   }

   public int getItemCount() {
      return items.size();
   }

   /**
    * Asks each active tracker for a discount on the given item and skips trackers that return
    * null. Without trackers or matches, the result is an empty list.
    */
   public List<WorkingBillDiscountItem> getAmountDiscount(WorkingBillCommodityItem wItem) throws Exception
   {
      List<WorkingBillDiscountItem> discountItems = new ArrayList<WorkingBillDiscountItem>();
      Iterator<WorkingBillAmountDiscount> it = amountDiscounts.iterator();
      while (it.hasNext()) {
         WorkingBillAmountDiscount amountDiscount = it.next();
         WorkingBillDiscountItem dItem = amountDiscount.getDiscount(wItem);
         if (dItem != null) {
            discountItems.add(dItem);
         }
      }
      return discountItems;
   }

   /**
    * Each bill is loaded through the id constructor. A load that fails is only logged, and its
    * object is still included in the result.
    */
   public static List<WorkingBill> getParagonsForTable(String tableNumber) {
      List<Long> ids = new ArrayList<Long>();
      sk.tallemex.pos.data.db.controller.WorkingBill.getParagonIdsForTable(ERPSingleton.getCompany().getId(), tableNumber, ids);
      List<WorkingBill> bills = new ArrayList<WorkingBill>();
      Iterator<Long> it = ids.iterator();
      while (it.hasNext()) {
         bills.add(new WorkingBill(it.next()));
      }
      return bills;
   }

   /**
    * Returns stored summaries only, without building items or payments.
    */
   public static List<ParagonInfo> getParagonsForTableInfo(String tableNumber) {
      List<ParagonInfo> infos = new ArrayList<ParagonInfo>();
      sk.tallemex.pos.data.db.controller.WorkingBill.getParagonInfosForTable(ERPSingleton.getCompany().getId(), tableNumber, infos);
      return infos;
   }

   public static List<ParagonInfo> getParagonsInfo() {
      List<ParagonInfo> infos = new ArrayList<ParagonInfo>();
      sk.tallemex.pos.data.db.controller.WorkingBill.getParagonInfos(ERPSingleton.getCompany().getId(), infos);
      return infos;
   }

   /**
    * Same as add(item, true): the addition is recorded in the ordered-items log.
    */
   public void add(WorkingBillItem item) {
      add(item, true);
   }

   /**
    * Message items are only logged. Commodity items also update the counters, both lookups and
    * every discount tracker. Any other item type goes straight into the list. In every case the
    * item is linked to this bill and the total is recomputed.
    */
   public void add(WorkingBillItem item, boolean addToOrderList) {
      if (item instanceof WorkingBillMessageItem) {
         if (addToOrderList) {
            addToOrderedItems(item, true);
         }
      }
      else if (item instanceof WorkingBillCommodityItem) {
         WorkingBillCommodityItem wItem = (WorkingBillCommodityItem)item;
         if (addToOrderList) {
            addToOrderedItems(item, true);
         }

         if (!wItem.getCommodity().getCommodity().isTicketRestaurant()) {
            commodityWithNoTicketRestaurant++;
         }

         if (wItem.getCommodity().getCommodity().isCanBeDiscounted()) {
            // Uses the item's total with VAT at precision 3. removeAt subtracts the same total
            // computed with the other flag value.
            amountForDiscount = amountForDiscount.add(wItem.getTotalPriceWithVat(3,false));
         }

         // The first item of a commodity or VAT rate creates its list. Later items append to it.
         if (!itemsByWarehouse.containsKey(wItem.getCommodity())) {
            itemsByWarehouse.put(wItem.getCommodity(), new ArrayList<WorkingBillCommodityItem>());
         }
         List<WorkingBillCommodityItem> listByCommodity = itemsByWarehouse.get(wItem.getCommodity());
         listByCommodity.add(wItem);

         if (!itemsByVat.containsKey(wItem.getCommodity().getVat())) {
            itemsByVat.put(wItem.getCommodity().getVat(), new ArrayList<WorkingBillCommodityItem>());
         }
         List<WorkingBillCommodityItem> listByVat = itemsByVat.get(wItem.getCommodity().getVat());
         listByVat.add(wItem);

         // Trackers see each commodity item as it arrives, so their discounts can depend on the
         // whole bill.
         Iterator<WorkingBillAmountDiscount> it = amountDiscounts.iterator();
         while (it.hasNext()) {
            WorkingBillAmountDiscount amountDiscount = it.next();
            amountDiscount.addItem(wItem);
         }
      }
      items.add(item);
      // Back reference used by the item. removeAt sets it to null again.
      item.setBill(this);
      lastAddedItem = item;
      // A full recomputation runs after every single add, so loading n items runs n passes over
      // the list.
      calculateTotalPrice();
   }

   public WorkingBillItem getAt(int index) {
      return items.get(index);
   }

   public WorkingBillItem removeAt(int index) {
      return removeAt(index, true);
   }

   /**
    * An index out of range throws from the list before any cleanup happens. Cleanup mirrors add:
    * counters, both lookups and trackers are reversed for commodity items, and message items are
    * only logged.
    */
   public WorkingBillItem removeAt(int index, boolean addToOrderList) {
      WorkingBillItem item = items.remove(index);
      if (item != null) {
         if (item instanceof WorkingBillMessageItem) {
            if (addToOrderList) {
               addToOrderedItems(item, false);
            }
         }
         else if (item instanceof WorkingBillCommodityItem) {
            WorkingBillCommodityItem wItem = (WorkingBillCommodityItem)item;
            if (addToOrderList) {
               addToOrderedItems(item, false);
            }

            if (!wItem.getCommodity().getCommodity().isTicketRestaurant()) {
               commodityWithNoTicketRestaurant--;
            }

            if (wItem.getCommodity().getCommodity().isCanBeDiscounted()) {
               amountForDiscount = amountForDiscount.subtract(wItem.getTotalPriceWithVat(3,true));
            }

            // These lists exist because add created them for the same commodity and VAT rate. The
            // entry is removed with equals, and the emptied list stays in the map.
            List<WorkingBillCommodityItem> listByCommodity = itemsByWarehouse.get(wItem.getCommodity());
            listByCommodity.remove(wItem);

            List<WorkingBillCommodityItem> listByVat = itemsByVat.get(wItem.getCommodity().getVat());
            listByVat.remove(wItem);

            Iterator<WorkingBillAmountDiscount> it = amountDiscounts.iterator();
            while (it.hasNext()) {
               WorkingBillAmountDiscount amountDiscount = it.next();
               amountDiscount.removeItem(wItem);
            }
         }
         else if (item instanceof WorkingBillLoyaltyBonusItem) {
            // Removing a loyalty bonus item sets the used-points counter to zero as a whole,
            // including points already counted from payments.
            setLoyaltyBonusUsed(ZERO);
         }
         item.setBill(null);
         calculateTotalPrice();
      }
      return item;
   }

   /**
    * Removes from the back so the remaining indexes stay valid. Every removal is logged as a
    * cancellation in the ordered-items log. The counters are then set to zero whatever the
    * per-item decrements left. Always returns true.
    */
   public boolean removeAll() {
      for (int i = items.size() - 1; i >= 0; i--) {
         removeAt(i, true);
      }
      calculateTotalPrice();

      commodityWithNoTicketRestaurant = 0;
      amountForDiscount = ZERO;

      return true;
   }

   public int getPaymentCount() {
      return payments.size();
   }

   /**
    * Appends count payments that have only a payment type set. A count of zero or less adds
    * nothing. addPayment is bypassed, so no loyalty points are computed.
    */
   public void createPayments(int count, PaymentType defaultPaymentType) {
      for (; count > 0; count--) {
         Payment payment = new Payment();
         payment.setPaymentType(defaultPaymentType);
         payments.add(payment);
      }
   }

   public Payment getPaymentAt(int index) {
      return payments.get(index);
   }

   /**
    * Clears the loyalty usage along with the list, because that usage counts only payments. The
    * return payment is left as it is.
    */
   public void clearPayments() throws Exception
   {
      payments.clear();
      loyaltyBonusUsed = ZERO;
   }

   /**
    * Points are derived only when loyalty bonuses are enabled, the payment type uses customer
    * credit, a customer is set and the payment has no points yet. The derived usage is capped at
    * the customer's credit minus points already used. With credit 100, 30 already used and a
    * payment worth 90 points, the payment gets 70 and the counter reaches 100.
    */
   public void addPayment(Payment payment) throws Exception
   {
      PaymentType paymentType = payment.getPaymentType();
      LoyaltyBonus bonusConfig = ERPSingleton.getConfig().getShopperSetup().getLoyaltyBonus();
      if (bonusConfig.isEnabled() &&
          paymentType.isUseUserCredit() &&
          getCustomer() != null &&
          payment.getPoints() == null) {
         // Converts the payment amount into points using the configured loyalty rule.
         Number used = bonusConfig.getPriceToPoint(payment.getAmount());
         Number avaliablePoints = getCustomer().getUserCredit().subtract(getLoyaltyBonusUsed());
         if (avaliablePoints.compareTo(used) < 0) {
            used = avaliablePoints;
         }
         payment.setPoints(used);
      }
      // Payments that arrive with points already set, for example clones or read payments, are
      // counted without recalculation.
      if (payment.getPoints() != null) {
         loyaltyBonusUsed = loyaltyBonusUsed.add(payment.getPoints());
      }
      payments.add(payment);
   }

   /**
    * The payment's points are subtracted before the removal, whether or not the list held that
    * payment. The return value tells whether it did.
    */
   public boolean removePayment(Payment payment) throws Exception
   {
          PaymentType paymentType = payment.getPaymentType();
          LoyaltyBonus bonusConfig = ERPSingleton.getConfig().getShopperSetup().getLoyaltyBonus();
          if (payment.getPoints() != null) {
                 loyaltyBonusUsed = loyaltyBonusUsed.subtract(payment.getPoints());
          }
      return payments.remove(payment);
   }

   public void setReturnPayment(Payment payment) throws Exception
   {
      returnPayment = payment;
   }

   public Payment getReturnPayment() {
      return returnPayment;
   }

   /**
    * A null stored id clears the cache. Otherwise the company is reopened when nothing is cached
    * or the cached id differs.
    */
   public Company getCompany() {
      if (instanceDao.getCompanyId() == null) {
         refCompany = null;
      }
      else if (refCompany == null ||
               !instanceDao.getCompanyId().equals(refCompany.getId())) {
         refCompany = Company.open(instanceDao.getCompanyId());
      }
      return refCompany;
   }

   /**
    * An unsaved company is ignored, leaving the previous value. A null argument throws.
    */
   public void setCompany(Company company) {
      if (!company.isNew()) {
         refCompany = company;
         instanceDao.setCompanyId(company.getId());
      }
   }

   public PosSetup getPos() {
      if (instanceDao.getPosId() == null) {
         refPos = null;
      }
      else if (refPos == null ||
               !instanceDao.getPosId().equals(refPos.getId())) {
         refPos = new PosSetup(instanceDao.getPosId());
      }
      return refPos;
   }

   public void setPos(PosSetup pos) {
      if (!pos.isNew()) {
         refPos = pos;
         instanceDao.setPosId(pos.getId());
      }
   }

   /**
    * Unlike the other getters, a null stored id does not clear the cache. An unsaved customer
    * given to setCustomer therefore keeps being returned.
    */
   public BussinessPartner getCustomer() {
      if (instanceDao.getCustomerId() != null &&
          (refCustomer == null ||
           !instanceDao.getCustomerId().equals(refCustomer.getId()))){
         refCustomer = BussinessPartner.open(instanceDao.getCustomerId());
      }
      return refCustomer;
   }

   /**
    * The object is always cached, but only a stored customer's id goes into the record. For a new
    * customer the id is cleared, and save later detects this through isNew.
    */
   public void setCustomer(BussinessPartner customer) {
      refCustomer = customer;
      if (!customer.isNew()) {
         instanceDao.setCustomerId(customer.getId());
      }
      else {
         instanceDao.setCustomerId(null);
      }
   }

   public Users getDiscountUser() {
      if (instanceDao.getDiscountUserId() == null) {
         refDiscountUser = null;
      }
      else if (refDiscountUser == null ||
          !instanceDao.getDiscountUserId().equals(refDiscountUser.getId())) {
         refDiscountUser = Users.open(instanceDao.getDiscountUserId());
      }
      return refDiscountUser;
   }

   /**
    * Null clears the discount user. An unsaved user is ignored and the previous value stays.
    */
   private void setDiscountUser(Users user) {
      if (user == null) {
         refDiscountUser = user;
         instanceDao.setDiscountUserId(null);
      }
      else if (!user.isNew()) {
         refDiscountUser = user;
         instanceDao.setDiscountUserId(user.getId());
      }
   }

   public Bill getAccountedDepositFrom() {
      if (instanceDao.getDepositFromBillId() == null) {
         refDepositFromBill = null;
      }
      else if (refDepositFromBill == null ||
          !instanceDao.getDepositFromBillId().equals(refDepositFromBill.getId())) {
         refDepositFromBill = new Bill(instanceDao.getDepositFromBillId());
      }
      return refDepositFromBill;
   }

   /**
    * Null or an unsaved bill clears the link. Only a stored bill's id is recorded.
    */
   public void setAccountedDepositFrom(Bill bill) {
      if (bill == null ||
          bill.isNew()) {
         refDepositFromBill = null;
         instanceDao.setDepositFromBillId(null);
      }
      else if (!bill.isNew()) {
         refDepositFromBill = bill;
         instanceDao.setDepositFromBillId(bill.getId());
      }
   }

   public Bill getFullCancellationFrom() {
      if (instanceDao.getFullCancellationFromBillId() == null) {
         refFullCancellationFromBill = null;
      }
      else if (refFullCancellationFromBill == null ||
          !instanceDao.getFullCancellationFromBillId().equals(refFullCancellationFromBill.getId())) {
         refFullCancellationFromBill = new Bill(instanceDao.getFullCancellationFromBillId());
      }
      return refFullCancellationFromBill;
   }

   public void setFullCancellationFrom(Bill bill) {
      if (bill == null ||
          bill.isNew()) {
         refFullCancellationFromBill = null;
         instanceDao.setFullCancellationFromBillId(null);
      }
      else if (!bill.isNew()) {
         refFullCancellationFromBill = bill;
         instanceDao.setFullCancellationFromBillId(bill.getId());
      }
   }

   /**
    * The discount is set, and the total recomputed, before the approving user is recorded.
    */
   public void setDiscount(Number discount, Users user) {
      setDiscount(discount);
      setDiscountUser(user);
   }

   public Users getUser() {
      if (instanceDao.getUserId() == null) {
         refUser = null;
      }
      else if (refUser == null ||
               !instanceDao.getUserId().equals(refUser.getId())) {
         refUser = Users.open(instanceDao.getUserId());
      }
      return refUser;
   }

   /**
    * An unsaved user is ignored and a null argument throws, so the bill keeps its previous user.
    */
   public void setUser(Users user) {
      if (!user.isNew()) {
         refUser = user;
         instanceDao.setUserId(user.getId());
      }
   }

   public Dealer getDealer()
   {
      if (instanceDao.getDealerId() == null) {
         refDealer = null;
      }
      else if (refDealer == null ||
          !instanceDao.getDealerId().equals(refDealer.getId())) {
         refDealer = new Dealer(instanceDao.getDealerId());
      }
      return refDealer;
   }

   public void setDealer(Dealer dealer) {
      if (dealer == null ||
          dealer.isNew()) {
         refDealer = null;
         instanceDao.setDealerId(null);
      }
      else if (!dealer.isNew()) {
         refDealer = dealer;
         instanceDao.setDealerId(dealer.getId());
      }
   }

   public Dealer getPotentialDealer()
   {
      return refPotentialDealer;
   }

   /**
    * Null or an unsaved dealer clears the value. The value is kept only in memory.
    */
   public void setPotentialDealer(Dealer dealer)
   {
      if (dealer == null || dealer.isNew()) {
         refPotentialDealer = null;
      }
      else if (!dealer.isNew()) {
         refPotentialDealer = dealer;
      }
   }

   public Set<String> getReservation() {
      return reservation;
   }

   public void setReservation(Set<String> reservation) {
      this.reservation = reservation;
   }

   /**
    * Adds up the amounts of this commodity's items whose action type matches. A commodity that was
    * never added returns ZERO.
    */
   public Number getCommodityAmount(ConcreteCommodity commodity, int actionType) {
      Number amount = new Number(0);
      List<WorkingBillCommodityItem> commodityItems = itemsByWarehouse.get(commodity);
      if (commodityItems == null) {
         return ZERO;
      }
      for (int i = 0; i < commodityItems.size(); i++) {
         WorkingBillCommodityItem item = commodityItems.get(i);
         if (item.getActionType().equals(actionType)) {
            amount = amount.add(item.getAmount());
         }
      }
      return amount;
   }

   /**
    * Snapshot of the VAT rates in hash order. It can include rates whose items have all been
    * removed, since their keys stay in the map.
    */
   public List<Number> getUsedVats() {
      List<Number> list = new ArrayList<Number>();
      Iterator<Number> it = itemsByVat.keySet().iterator();
      while (it.hasNext()) {
         Number n = it.next();
         list.add(n);
      }
      return list;
   }

   /**
    * Sums the real totals with VAT of the items at this rate, passing the type through. An unknown
    * rate gives ZERO.
    */
   public Number getTotalPriceForVat(Number vat, int type) {
      Number total = new Number(0);
      List<WorkingBillCommodityItem> list = itemsByVat.get(vat);
      if (list == null) {
         return ZERO;
      }
      for (int i = 0; i < list.size(); i++) {
         WorkingBillCommodityItem item = list.get(i);
         total = total.add(item.getRealTotalPriceWithVat(type));
      }
      return total;
   }

   /**
    * Each amount is first rounded to its payment type's smallest coin and then converted into the
    * bill currency. Inverted payments divide by the exchange rate and others multiply by it. At
    * rate 0.5, an amount of 20 counts as 40 when inverted and as 10 otherwise.
    */
   public Number getPayedAmount() {
      Number amount = ZERO;
      Iterator<Payment> it = payments.iterator();
      while (it.hasNext()) {
         Payment payment = it.next();
         if (payment.isInvert()) {
            amount = amount.add(payment.getAmount().roundByNumber(payment.getPaymentType().getSmallestCoin()).divide(payment.getExchangeRate()));
         }
         else {
            amount = amount.add(payment.getAmount().roundByNumber(payment.getPaymentType().getSmallestCoin()).multiply(payment.getExchangeRate()));
         }
      }
      return amount;
   }

   /**
    * Rounded total minus the converted payments. The result is negative when the customer has
    * overpaid, and the return payment is not considered.
    */
   public Number getNeedToPayAmount() {
      return getTotalPrice().subtract(getPayedAmount());
   }

   public WorkingBillItem getLastAddedItem() {
      return lastAddedItem;
   }

   public int getFirstCorrectionIndex() {
      return firstCorrectionIndex;
   }

   public boolean isShipmentOrder() {
      return shipmentOrder;
   }

   public void setShipmentOrder(boolean shipmentOrder) {
      this.shipmentOrder = shipmentOrder;
   }

   public Long getShipmentOrderNumber() {
      return shipmentOrderNumber;
   }

   public void setShipmentOrderNumber(Long shipmentOrderNumber) {
      this.shipmentOrderNumber = shipmentOrderNumber;
   }

   public Long getAlternateParagonNumber() {
      return alternateParagonNumber;
   }

   public void setAlternateParagonNumber(Long alternateParagonNumber) {
      this.alternateParagonNumber = alternateParagonNumber;
   }

   public boolean isAlternateParagon() {
      return alternateParagon;
   }

   public void setAlternateParagon(boolean alternateParagon) {
      this.alternateParagon = alternateParagon;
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

   public int getNoTicketRestaurantItemsCount() {
      return commodityWithNoTicketRestaurant;
   }

   public Number getAmountForDiscount() {
      return amountForDiscount;
   }

   /**
    * Sums the bonus earned by each item and rounds down at the configured loyalty precision.
    */
   public Number getLoyaltyBonus() {
      Number bonus = ZERO;
      for (int i = 0; i < getItemCount(); i++) {
         bonus = bonus.add(getItemAt(i).getLoyaltyBonus());
      }
      return bonus.round(ERPSingleton.getConfig().getShopperSetup().getLoyaltyBonus().getLoyaltyBonusPrecision(), BigDecimal.ROUND_DOWN);
   }

   public Number getLoyaltyBonusUsed() {
   return loyaltyBonusUsed;
   }

   public void setLoyaltyBonusUsed(Number loyaltyBonusUsed) {
   this.loyaltyBonusUsed = loyaltyBonusUsed;
   }

   /**
    * Merges commodity items that share a commodity and an equal grouping key: action type, batch,
    * code, relative discount, stock and selling unit price, user and warehouse. Action-pack items
    * are never merged. When ignoreActionType is set, the signed real amounts are summed and the
    * sign decides the result. For example, 3 sold plus 5 returned gives -2, so the kept item
    * becomes a return of 2.
    */
   public void groupSameItem(boolean ignoreActionType) {
      for (ConcreteCommodity commodity : itemsByWarehouse.keySet()) {
         // This local list is the live list from itemsByWarehouse. removeAt removes merged items
         // from it, which is why the loop index must step back. Only values change, never keys, so
         // the iteration over the keys is not disturbed.
         List<WorkingBillCommodityItem> items = itemsByWarehouse.get(commodity);
         if (items.size() > 1) {
            Map<AutomaticGroupItemHolder, WorkingBillCommodityItem> groups = new HashMap<AutomaticGroupItemHolder, WorkingBillCommodityItem>();
            for (int i = 0; i < items.size(); i++) {
               WorkingBillCommodityItem item = items.get(i);
               if (item instanceof WorkingBillActionPackItem) {
                  continue; // tieto nikdy nezlucujeme
               }
               // With ignoreActionType set, every key uses the sell type, so sold and returned
               // items of the same kind land in one group.
               AutomaticGroupItemHolder holder1 = new AutomaticGroupItemHolder();
               if (ignoreActionType) {
                  holder1.setActionType(sk.tallemex.pos.data.dao.BillItem.BILL_ITEM_COMMODITY_SELL);
               }
               else {
                  holder1.setActionType(item.getActionType());
               }
               holder1.setCommodityBatch(item.getCommodity().getCommodityBatch());
               holder1.setCommodityCode(item.getCommodity().getCommodityCode());
               holder1.setRelativeDiscount(item.getRelativeDiscount());
               holder1.setUnitStockPriceWithVat(item.getUnitStockPriceWithVat());
               holder1.setUnitSellingPriceWithVat(item.getUnitPriceWithVat());
               if (item.getUser() == null) {
                  holder1.setUserId(null);
               }
               else {
                  holder1.setUserId(item.getUser().getId());
               }
               holder1.setWarehouseCode(item.getCommodity().getWarehouse().getWarehouseCode());
               if (groups.containsKey(holder1)) {
                  WorkingBillCommodityItem origItem = groups.get(holder1);
                  if (ignoreActionType) {
                     Number amount = origItem.getRealAmount().add(item.getRealAmount());
                     if (amount.compareTo(ZERO) < 0) {
                        origItem.setAmount(amount.negate());
                        origItem.setActionType(sk.tallemex.pos.data.dao.BillItem.BILL_ITEM_COMMODITY_RETURN);
                     }
                     else {
                        origItem.setAmount(amount);
                        origItem.setActionType(sk.tallemex.pos.data.dao.BillItem.BILL_ITEM_COMMODITY_SELL);
                     }
                  }
                  else {
                     origItem.setAmount(origItem.getAmount().add(item.getAmount()));
                  }
                  // The absolute discounts of merged items are added together before the kept item
                  // recalculates its totals.
                  origItem.setAbsoluteDiscount(origItem.getAbsoluteDiscount().add(item.getAbsoluteDiscount()));
                  origItem.recalculate();
                  // Removed without logging, because merging does not change what was ordered.
                  removeAt(getItemIndex(item), false);
                  i--; // normalizujem index, lebo prvok sme odstranili
               }
               else {
                  groups.put(holder1, item);
               }
            }
         }
      }
   }

   public int getOrderedItemSize() {
      return orderedItems.size();
   }

   public OrderedItem getOrderedItemAt(int index) {
      return orderedItems.get(index);
   }

   /**
    * Marks as canceled every earlier uncanceled entry for the same item in the opposite direction,
    * and stores the new entry as canceled too. Adding X, removing X and adding X again gives
    * entries canceled, canceled and active.
    */
   private void addToOrderedItems(WorkingBillItem item, boolean add) {
      boolean canceled = false;
      for (int i = 0; i < orderedItems.size(); i++) {
         if (orderedItems.get(i).getItem().equals(item) &&
             orderedItems.get(i).isAdd() != add &&
             !orderedItems.get(i).isCanceled()) {
            orderedItems.get(i).setCanceled(true);
            canceled = true;
         }
      }
      orderedItems.add(new OrderedItem(item, add, canceled));
   }

   public void clearOrderedItems() {
      orderedItems.clear();
   }

   /**
    * Appends a tracker for each active system-wide discount without clearing existing ones.
    * refresh clears the list first.
    */
   private void loadSystemWideAmountDiscount() {
      for (int i = 0; i < ERPSingleton.getAmountDiscountCount(); i++) {
         if (ERPSingleton.getAmountDiscountAt(i).isActive()) {
            amountDiscounts.add(new WorkingBillAmountDiscount(ERPSingleton.getAmountDiscountAt(i)));
         }
      }
   }

   /**
    * Scans the items in order and stops at the first return.
    */
   public boolean containReturnCommodity() {
      for (int i = 0; i < getItemCount(); i++) {
         if (getAt(i).getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_RETURN)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Scans the items in order and stops at the first annulment.
    */
   public boolean containAnnulmentCommodity() {
      for (int i = 0; i < getItemCount(); i++) {
         if (getAt(i).getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Uses the item's equals. Returns -1 when the item is not in the bill.
    */
   public int getItemIndex(WorkingBillItem item) {
      return items.indexOf(item);
   }

   /**
    * Linear search by id. Every item before the match must have a non-null id, otherwise equals is
    * called on null and throws.
    */
   public WorkingBillItem getItem(Long itemId) {
      for (int i = 0; i < items.size(); i++) {
         if (items.get(i).getId().equals(itemId)) {
            return items.get(i);
         }
      }
      return null;
   }

   public WorkingBillItem getItemAt(int index) {
      return items.get(index);
   }

   /**
    * Subtotal items are skipped. Sell items add, and every other action type subtracts, each
    * rounded to 2 places. The discount percentage is applied with its sign flipped: for 80.00 and
    * a stored discount of -10, the discount amount is 8.00 and 72.00 goes to rounding. A positive
    * stored value raises the total. The deposit is added after rounding.
    */
   public void calculateTotalPrice() {
      Number total = ZERO;
      for (int i = 0; i < getItemCount(); i++) {
         WorkingBillItem item = getAt(i);
         if (item instanceof WorkingBillSubTotalItem) {
            continue;
         }
         if (item.getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_SELL)) {
            total = total.add(item.getTotalPriceWithVat(3,false).round(2));
         }
         else {
            total = total.subtract(item.getTotalPriceWithVat(3,false).round(2));
         }
      }

      setTotalPriceWithoutDiscount(total);
      setDiscountAmount(total.multiply(getDiscount().negate()).divide(100).round(2));
      setTotalPrice(ERPSingleton.getFM().getRoundedTotalPrice(total.subtract(getDiscountAmount())).add(getDeposit()));
   }

   /**
    * Walks the items with a running, unrounded total. Each subtotal item takes the running total
    * reached before it. Each relative discount item takes the negated percentage of its discounted
    * item's total, at unit-price precision: 10 percent of 50.00 gives -5.00. The header totals are
    * then set the same way as in calculateTotalPrice.
    */
   public void recalculateSubtotalsAndDiscountItems() {
      Number total = ZERO;
      for (int i = 0; i < getItemCount(); i++) {
         WorkingBillItem item = getAt(i);
         if (item instanceof WorkingBillSubTotalItem) {
            WorkingBillSubTotalItem subtotal = (WorkingBillSubTotalItem)item;
            subtotal.setUnitPriceWithVat(total);
         }
         else {
            if (item instanceof WorkingBillDiscountItem) {
               WorkingBillDiscountItem discount = (WorkingBillDiscountItem)item;
               if (discount.getRelativeDiscount().compareTo(ZERO) != 0) {
                  discount.setUnitPriceWithVat(
                     discount.getDiscountedItem().getTotalPriceWithVat(3,false).divide(Number.HUNDRED).multiply(discount.getRelativeDiscount()).round(ERPSingleton.getConfig().getUnitPricePrecision()).negate());
               }
            }
            if (item.getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_SELL)) {
               total = total.add(item.getTotalPriceWithVat(3,false));
            }
            else {
               total = total.subtract(item.getTotalPriceWithVat(3,false));
            }
         }
      }

      setTotalPriceWithoutDiscount(total);
      setDiscountAmount(total.multiply(getDiscount().negate()).divide(100).round(2));
      setTotalPrice(ERPSingleton.getFM().getRoundedTotalPrice(total.subtract(getDiscountAmount())).add(getDeposit()));
   }

   /**
    * A configured communication server generates the number. Otherwise the restaurant hash does,
    * and failing that the database does inside its own transaction, which is rolled back and the
    * error rethrown on failure.
    */
   static public Integer generSubDesk(Date date, String desk) throws SQLException {
      if (ERPSingleton.getPegasCommunicationServer() == null) {
         if (ERPSingleton.getRestaurantHash() != null) {
            return ERPSingleton.getRestaurantHash().generNewSubDesk(desk);
         }
         else {
            Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            try {
               ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
               Integer id = generSubDesk(stmt, date, desk);
               ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
               return id;
            }
            catch (SQLException e) {
               logger.log(Level.SEVERE, e.getMessage(), e);
               ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
               throw e;
            }
            finally {
               stmt.close();
            }
         }
      }
      else {
         return ERPSingleton.getPegasCommunicationServer().generNewSubDesk(desk);
      }
   }

   /**
    * The number is scoped by the current POS id, together with the date and desk.
    */
   static public Integer generSubDesk(Statement stmt, Date date, String desk) throws SQLException {
      return sk.tallemex.pos.data.db.controller.WorkingBill.xgenerSubDeskId(stmt, ERPSingleton.getPos().getId(), date, desk);
   }

   /**
    * Runs save(Statement) in one transaction. On SQLException it logs, rolls back and rethrows,
    * and the statement is closed in every case.
    */
   public void save() throws SQLException {
      Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
      try {
         ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
         save(stmt);
         ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
      }
      catch (SQLException e) {
         logger.log(Level.SEVERE, e.getMessage(), e);
         ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
         throw e;
      }
      finally {
         stmt.close();
      }
   }

   /**
    * Locally, the header is written, the stored item rows are deleted, and every item is saved
    * again with a fresh id and a number from 1 to n. The stored rows therefore follow the current
    * list order.
    */
   public void save(Statement stmt) throws SQLException {
      if (ERPSingleton.getPegasCommunicationServer() == null) {
         sk.tallemex.pos.data.db.controller.WorkingBill.save(stmt, instanceDao);

         sk.tallemex.pos.data.db.controller.WorkingBillItem.deleteItemsForBill(instanceDao.getId());

         for (int i = 0; i < getItemCount(); i++) {
            getAt(i).resetId();
            getAt(i).setItemNumber(new Long(i + 1));
            getAt(i).save(stmt);
         }

         // After saving, the restaurant hash is reloaded from the bill's id.
         if (ERPSingleton.getRestaurantHash() != null) {
            ERPSingleton.getRestaurantHash().save(this);
            ERPSingleton.getRestaurantHash().open(getId());
         }
      }
      else {
         ERPSingleton.getPegasCommunicationServer().saveBill(this);
      }

      // getCustomer must not return null here. An unsaved customer is stored with the bill on both
      // the local and the server route.
      if (getCustomer().isNew()) {
         sk.tallemex.pos.data.db.controller.WorkingBill.saveCustomer(stmt, instanceDao, getCustomer());
      }
   }

   /**
    * Uses its own statement, which is closed even when loading throws.
    */
   private void open(Long id) throws SQLException {
      Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
      try {
         open(stmt, id);
      }
      finally {
         stmt.close();
      }
   }

   /**
    * The previous id is read before the record is replaced. Discount trackers are appended, so
    * calling this on a bill that already has trackers adds more.
    */
   private void open(Statement stmt, Long id) throws SQLException {
      Long oldId = getId();
      loadSystemWideAmountDiscount();

      if (ERPSingleton.getPegasCommunicationServer() == null) {
         instanceDao = sk.tallemex.pos.data.db.controller.WorkingBill.open(stmt, id);
         if (instanceDao != null) {
            // When the restaurant hash exists but cannot open this id, and the bill had no id or a
            // different one, the bill is reset to an empty record. It then returns before
            // firstCorrectionIndex is updated.
            if (ERPSingleton.getRestaurantHash() != null &&
                !ERPSingleton.getRestaurantHash().open(id) &&
                (getId() == null || !id.equals(oldId))) {
               instanceDao = new sk.tallemex.pos.data.dao.WorkingBill();
               return;
            }

            // The customer is looked up through a chain of fallbacks: the customer stored with the
            // bill, then the POS default customer, then a new empty partner. The bill therefore
            // always ends up with a customer.
            if (getCustomer() == null) {
               BussinessPartner bp = sk.tallemex.pos.data.db.controller.WorkingBill.openCustomer(stmt, instanceDao.getId());
               if (bp == null) {
                  bp = ERPSingleton.getPos().getCustomer();
                  if (bp == null) {
                     bp = new BussinessPartner();
                  }
               }
               setCustomer(bp);
            }

            // The id list is read before removeAll clears the in-memory items, logging them as
            // removed. The stored rows are then added without logging.
            List<Long> items = sk.tallemex.pos.data.db.controller.WorkingBillItem.getItemsIdForBill(stmt, instanceDao.getId());
            removeAll();
            for (int i = 0; i < items.size(); i++) {
               sk.tallemex.pos.data.dao.WorkingBillItem item = sk.tallemex.pos.data.db.controller.WorkingBillItem.open(stmt, items.get(i));
               // Each stored type code selects an item class. Any code not listed becomes a plain
               // commodity item.
               if (item.getItemType().equals("AP")) {
                  add(new WorkingBillActionPackItem(items.get(i)), false);
               }
               else if (item.getItemType().equals("SC")) {
                  add(new WorkingBillCommodityItemWithContainer(items.get(i)), false);
               }
               else if (item.getItemType().equals("ST")) {
                  add(new WorkingBillSubTotalItem(items.get(i)), false);
               }
               else if (item.getItemType().equals("DI")) {
                  add(new WorkingBillDiscountItem(items.get(i)), false);
               }
               else if (item.getItemType().equals("LB")) {
                  add(new WorkingBillLoyaltyBonusItem(items.get(i)), false);
               }
               else if (item.getItemType().equals("MI")) {
                  add(new WorkingBillMessageItem(items.get(i)), false);
               }
               else if (item.getItemType().equals("PM")) {
                  add(new WorkingBillMediaItem(items.get(i)), false);
               }
               else if (item.getItemType().equals("GP")) {
                  add(new WorkingBillGroupItem(items.get(i)), false);
               }
               else if (item.getItemType().equals("RA")) {
                  add(new WorkingBillRefundAssetItem(items.get(i)), false);
               }
               else {
                  add(new WorkingBillCommodityItem(items.get(i)), false);
               }
            }
         }
         else {
            instanceDao = new sk.tallemex.pos.data.dao.WorkingBill();
         }
      }
      else {
         // On the server route the record starts empty, the company is set, and the server fills
         // in the rest of the bill.
         instanceDao = new sk.tallemex.pos.data.dao.WorkingBill();
         setCompany(ERPSingleton.getCompany());
         ERPSingleton.getPegasCommunicationServer().openBill(this, id);
      }
      // Every item loaded so far counts as original. Only items added after this point lie at or
      // past this index.
      firstCorrectionIndex = getItemCount();
   }

   public void refresh() throws SQLException {
      Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
      try {
         refresh(stmt);
      }
      finally {
         stmt.close();
      }
   }

   /**
    * The trackers are cleared before being reloaded so they are not duplicated. The record is
    * reread by the current id, and a missing row leaves an empty record while the in-memory items
    * stay.
    */
   public void refresh(Statement stmt) throws SQLException {
      amountDiscounts.clear();
      loadSystemWideAmountDiscount();
      instanceDao = sk.tallemex.pos.data.db.controller.WorkingBill.open(stmt, getId());
      if (instanceDao != null) {
         if (getCustomer() == null) {
            BussinessPartner bp = sk.tallemex.pos.data.db.controller.WorkingBill.openCustomer(stmt, instanceDao.getId());
            if (bp == null) {
               bp = ERPSingleton.getPos().getCustomer();
               if (bp == null) {
                  bp = new BussinessPartner();
               }
            }
            setCustomer(bp);
         }

         List<Long> items = sk.tallemex.pos.data.db.controller.WorkingBillItem.getItemsIdForBill(stmt, instanceDao.getId());
         // Items are removed back to front without logging. The following removeAll then finds an
         // empty list and only recomputes the total and zeroes the counters.
         for (int i = getItemCount() - 1; i >= 0; i--) {
            removeAt(i, false);
         }
         removeAll();
         for (int i = 0; i < items.size(); i++) {
            sk.tallemex.pos.data.dao.WorkingBillItem item = sk.tallemex.pos.data.db.controller.WorkingBillItem.open(stmt, items.get(i));
            if (item.getItemType().equals("AP")) {
               add(new WorkingBillActionPackItem(items.get(i)), false);
            }
            else if (item.getItemType().equals("SC")) {
               add(new WorkingBillCommodityItemWithContainer(items.get(i)), false);
            }
            else if (item.getItemType().equals("ST")) {
               add(new WorkingBillSubTotalItem(items.get(i)), false);
            }
            else if (item.getItemType().equals("DI")) {
               add(new WorkingBillDiscountItem(items.get(i)), false);
            }
            else if (item.getItemType().equals("LB")) {
               add(new WorkingBillLoyaltyBonusItem(items.get(i)), false);
            }
            else if (item.getItemType().equals("MI")) {
               add(new WorkingBillMessageItem(items.get(i)), false);
            }
            else if (item.getItemType().equals("PM")) {
               add(new WorkingBillMediaItem(items.get(i)), false);
            }
            else if (item.getItemType().equals("GP")) {
               add(new WorkingBillGroupItem(items.get(i)), false);
            }
            else if (item.getItemType().equals("RA")) {
               add(new WorkingBillRefundAssetItem(items.get(i)), false);
            }
            else {
               add(new WorkingBillCommodityItem(items.get(i)), false);
            }
         }
      }
      else {
         instanceDao = new sk.tallemex.pos.data.dao.WorkingBill();
      }
      // Like open, this marks the freshly loaded items as original.
      firstCorrectionIndex = getItemCount();
   }

   /**
    * Uses its own statement without starting a transaction, and closes the statement even on
    * failure.
    */
   public void delete() throws SQLException {
      Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
      try {
         delete(stmt);
      }
      finally {
         stmt.close();
      }
   }

   /**
    * The id is captured before deleting. Each item is deleted first and then the header, but only
    * when the record has an id. The restaurant hash is told about the deletion whether or not
    * anything was stored.
    */
   public void delete(Statement stmt) throws SQLException {
      if (ERPSingleton.getPegasCommunicationServer() == null) {
         Long billId = getId();
         if (instanceDao != null &&
             instanceDao.getId() != null) {
            for (int i = 0; i < getItemCount(); i++) {
               WorkingBillItem item = getAt(i);
               item.delete(stmt);
            }

            sk.tallemex.pos.data.db.controller.WorkingBill.delete(stmt, instanceDao);
         }

         if (ERPSingleton.getRestaurantHash() != null) {
            ERPSingleton.getRestaurantHash().delete(this, billId);
         }
      }
      else {
         ERPSingleton.getPegasCommunicationServer().deleteBill(this);
      }
   }

   /**
    * Without a communication server, only the restaurant hash, if present, is told. Otherwise the
    * server closes the bill.
    */
   public void close() {
      if (ERPSingleton.getPegasCommunicationServer() == null) {
         if (ERPSingleton.getRestaurantHash() != null) {
            ERPSingleton.getRestaurantHash().close(this);
         }
      }
      else {
         ERPSingleton.getPegasCommunicationServer().closeBill(this);
      }
   }

   /**
    * The server route returns the id from the summary, or null when the table and place have no
    * bill. Otherwise the database is searched within the current company.
    */
   static public Long findBillForTable(String table, int place) throws SQLException {
      if (ERPSingleton.getPegasCommunicationServer() != null) {
         ParagonInfo info = ERPSingleton.getPegasCommunicationServer().getParagonInfo(table, place);
         if (info == null) {
            return null;
         }
         else {
            return info.getId();
         }
      }
      else {
         return sk.tallemex.pos.data.db.controller.WorkingBill.xfindBillForTable(ERPSingleton.getCompany().getId(), table, place);
      }
   }

   public Number getDeposit() {
      return instanceDao.getDeposit();
   }

   public void setDeposit(Number deposit) {
      instanceDao.setDeposit(deposit);
   }

   public Number getDiscount() {
      return instanceDao.getDiscount();
   }

   /**
    * Private so that the discount user is always set with it through setDiscount(Number, Users).
    * The total is recomputed right away.
    */
   private void setDiscount(Number discount) {
      instanceDao.setDiscount(discount);
      calculateTotalPrice();
   }

   public Number getDiscountAmount() {
      return instanceDao.getDiscountAmount();
   }

   private void setDiscountAmount(Number discountAmount) {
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

      /**
       * The stored total with VAT, without the coin rounding that getTotalPrice applies.
       */
      public Number getNotRoundedTotalPrice() {
      return instanceDao.getTotalPriceWithVat();
      }

   /**
    * Rounds the stored total to the configured smallest coin each time it is called. The stored
    * value itself is not changed.
    */
   public Number getTotalPrice() {
      Number number = new Number(ERPSingleton.getConfig().getTotalParagonPriceCoinRound());
      return instanceDao.getTotalPriceWithVat().roundByNumber(number);
   }

   public void setTotalPrice(Number totalPrice) {
      instanceDao.setTotalPriceWithVat(totalPrice);
   }

   public Number getTotalPriceWithoutDiscount() {
      return instanceDao.getTotalPriceWithVatWithoutDiscount();
   }

   public void setTotalPriceWithoutDiscount(Number totalPriceWithoutDiscount) {
      instanceDao.setTotalPriceWithVatWithoutDiscount(totalPriceWithoutDiscount);
   }

   public String getReturnCommodityReason() {
      return instanceDao.getReturnCommodityReason();
   }

   public void setReturnCommodityReason(String reason) {
      instanceDao.setReturnCommodityReason(reason);
   }

   public void setCustomerPerson(String person) {
      instanceDao.setCustomerPerson(person);
   }

   public String getCustomerPerson() {
      return instanceDao.getCustomerPerson();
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

   public void setDepositVoid(boolean depositVoid) {
      instanceDao.setDepositVoid(depositVoid);
   }

   /**
    * Null when there is no record, which can happen after a failed load.
    */
   public Long getId() {
      if (instanceDao == null) {
         return null;
      }
      return instanceDao.getId();
   }

   /**
    * Ignored when there is no record.
    */
   public void setId(Long id) {
      if (instanceDao == null) {
         return;
      }
      instanceDao.setId(id);
   }

   public Integer getOwnerPosNumber() {
      return instanceDao.getOwnerPosNumber();
   }

   public void setOwnerPosNumber(Integer ownerPosNumber) {
      instanceDao.setOwnerPosNumber(ownerPosNumber);
   }

   public Timestamp getCreationTime() {
      return instanceDao.getCreationTime();
   }

   public void setCreationTime(Timestamp time) {
      instanceDao.setCreationTime(time);
   }

   public void setInternalSequence(Long sequence) {
      instanceDao.setInternalSequence(sequence);
   }

   public Long getInternalSequence() {
      return instanceDao.getInternalSequence();
   }

   /**
    * Stamps the message with the current POS number and the current time, then adds every item's
    * message in list order. The user and the customer must not be null, and the customer's message
    * must be a Customer.
    */
   public Message toMessage() {
      StoredParagon paragon = new StoredParagon();
      paragon.setMessageCreationPosId(ERPSingleton.getPos().getPosNumber().intValue());
      paragon.setMessageCreationTime(new Timestamp(System.currentTimeMillis()));
      paragon.setCreationTime(getCreationTime());
      paragon.setSubTable(getSubTable());
      paragon.setTable(getTable());
      paragon.setUserCode(getUser().getUserCode());
      paragon.setCustomer((Customer)getCustomer().toMessage());

      for (int index = 0; index < getItemCount(); index++) {
         paragon.addItem(getAt(index).toMessage());
      }
      return paragon;
   }

   /**
    * Writes one UTF-8 line per item, numbered from 1. Payments and the return payment are not
    * written by this method.
    */
   public void toFile(File file) throws Exception {
      PrintWriter pw = new PrintWriter(file, "UTF-8");
      try {
         for(int i = 0; i < getItemCount(); i++) {
            WorkingBillItem item = getItemAt(i);
            pw.println(item.toFileData(i + 1, this));
         }
      }
      finally {
         pw.close();
      }
   }

   /**
    * Header data comes from a ParagonInfo built from the file name, while the file's lines supply
    * items and payments.
    */
   public void fromFile(File file) throws Exception {
      String filename = file.getName();
      if (filename.endsWith("$")) {
         filename = filename.substring(0, filename.length() - ".paragon$".length());
      }
      else if (filename.endsWith(".paragon_pos")) {
         filename = filename.substring(0, filename.length() - ".paragon_pos".length());
      }
      else {
         filename = filename.substring(0, filename.length() - ".paragon".length());
      }
      ParagonInfo info = new ParagonInfo(file.getName());
      setCreationTime(info.getCreationTime());
      BussinessPartner bp = null;
      // A customer code in the file name is looked up first. If that finds nothing, the POS
      // default customer is used, then a new empty partner.
      if (info.getCustomer() != null) {
         bp = sk.tallemex.pos.data.db.controller.BussinessPartner.openByCode(info.getCustomer());
      }
      if (bp == null) {
         bp = ERPSingleton.getPos().getCustomer();
         if (bp == null) {
            bp = new BussinessPartner();
         }
      }
      setCustomer(bp);
      setId(info.getId());
      // A sub-table that is not numeric makes parseInt throw, before any line is read.
      setSubTable(Integer.parseInt(info.getSubTable()));
      setTable(info.getTable());
      // An unknown or unsaved user is replaced by the logged-in account's user.
      Users user = sk.tallemex.pos.data.db.controller.Users.open(info.getUserId());
      if (user != null && !user.isNew()) {
         setUser(user);
      }
      else {
         setUser(ERPSingleton.getUserAccount().getUser());
      }

      InputStreamReader fsr = new InputStreamReader(new FileInputStream(file), "UTF-8");
      BufferedReader br = new BufferedReader(fsr);
      try {

      String line;
      while ((line = br.readLine()) != null) {
         // A limit of 20 keeps at most 20 fields, with the last one holding the rest of the line.
         // Field 1 is the line's type code.
         String data[] = line.split("\t", 20);
         WorkingBillItem item = null;
         if (data[1].equals("SI")) {
            item = new WorkingBillCommodityItem();
         }
         else if (data[1].equals("DI")) {
            item = new WorkingBillDiscountItem();
         }
         else if (data[1].equals("MI")) {
            item = new WorkingBillMessageItem();
         }
         else if (data[1].equals("ST")) {
            item = new WorkingBillSubTotalItem();
         }
         else if (data[1].equals("P")) {
            if (data[2].equals("999998")) {
               setShipmentOrder(true);
            }
            else if (!data[2].equals("999999")) {
               Payment payment = new Payment();
               payment.setAmount(new Number(data[4]));
               payment.setDescription(data[3]);
               payment.setPaymentType(new PaymentType(Long.parseLong(data[2])));
               // Goes through addPayment, so loyalty points can be derived for the read payment.
               addPayment(payment);
               continue;
            }
         }
         // Lines with an unrecognised type code are printed to standard output and skipped without
         // an exception.
         if (item == null) {
            System.out.println("Unknown item type: " + line);
            continue;
         }
         // The item reads its remaining fields itself and is then added without logging, just as
         // when loading from the database.
         item.fromFileData(data, this);
         add(item, false);
      }
      }
      finally {
         br.close();
      }
   }

   public void convertToEuro(Number convertibleExchangeRate, boolean reversible) {

   }
}
