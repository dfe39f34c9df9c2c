/*
 * Static helpers that keep working bills and stock amounts in step, and that check a user's
 * pricing rights. Each method that changes a bill begins a transaction on a fresh Statement and
 * passes that Statement to every stock call, so item changes, stock changes and the save commit or
 * roll back together. Stock calls are skipped when the config ignores commodity amounts or the POS
 * is in training mode. finishSelling turns a working bill into a saved Bill and deletes the
 * working bill. The closing query methods pass the POS id and date range to the database
 * controller.
 */
package helper;

import general.ERPSingleton;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import localization.Localization;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.db.controller.CommodityAmount;
import sk.tallemex.pos.data.db.controller.Synchronization;

public class BillFunctions
{
    /**
     * Shared by every method here to log rollback and close failures, which are logged and not
     * rethrown.
     */
    static Logger logger = Logger.getLogger(Bill.class.toString());
    
    /**
     * Remove selected working bill with all items 
     * @param bill Bill to remove
     * @throws SQLException 
     */
    public static void removeBill(WorkingBill bill) throws SQLException
    {
        // A new Statement is made per call and closed in the finally block, so no transaction
        // state is left on it between calls.
        Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
        try
        {
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            for(int i = 0; i<bill.getItemCount(); i++)
            {
                WorkingBillItem item = bill.getAt(i);
                // Stock is released item by item only when amounts are tracked; in training mode
                // or with amount tracking off the bill is just deleted.
                if(!ERPSingleton.getConfig().isIgnoreWithCommodityAmount() && !ERPSingleton.getPos().isTrainingMode())
                {
                    item.blockAmount(stmt, Number.ONE, true, true);
                    item.unReserve(stmt, true);
                    item.unBook(stmt, true);
                }
            }
            bill.delete();
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            // The in-memory items are cleared only after the commit, so if any step throws, the
            // WorkingBill still holds its items and matches the rolled-back database.
            bill.removeAll();
        }
        catch (SQLException e)
        {
            if(stmt != null)
            {
                try{ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);}catch(SQLException exc){logger.log(Level.SEVERE, "", exc);}
            }
            // The original SQLException is rethrown after the rollback, so callers see the first
            // failure and not a rollback error.
            throw e;
        }
        finally
        {
            try{stmt.close();}catch(SQLException exc){logger.log(Level.SEVERE, "", exc);}
        }        
    }
    
    /**
     * Removes one item, releases its stock the same way removeBill does, and returns the removed
     * item to the caller. The bill is saved inside the same transaction only when the POS is set
     * to save after every operation; otherwise the removal stays in memory until a later save.
     */
    public static WorkingBillItem removeBillItem(WorkingBill bill, int index) throws SQLException
    {
        Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
        try
        {
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            WorkingBillItem item = bill.getAt(index);
            if(!ERPSingleton.getConfig().isIgnoreWithCommodityAmount() && !ERPSingleton.getPos().isTrainingMode())
            {
                item.blockAmount(stmt, Number.ONE, true, true);
                item.unReserve(stmt, true);
                item.unBook(stmt, true);
            }
            bill.removeAt(index);
            if(ERPSingleton.getPos().isSaveBillAfterEveryOperation()){bill.save(stmt);}
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            return item;
        }
        catch (SQLException e)
        {
            if(stmt != null)
            {
                try{ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);}catch(SQLException exc){logger.log(Level.SEVERE, "", exc);}
            }
            throw e;
        }
        finally
        {
            try{stmt.close();}catch(SQLException exc){logger.log(Level.SEVERE, "", exc);}
        }        
    }

    /**
     * Check rights to change sells price
     * @param userAccount User whose rights are checked
     * @param item Item with the changed price
     * @return true if the change is allowed
     * @throws Exception if the change is not allowed
     */
    public static boolean canChangeSellingPrice(UserAccount userAccount, WorkingBillItem item) throws Exception
    {
        if(item instanceof WorkingBillCommodityItem)
        {
            WorkingBillCommodityItem wItem = (WorkingBillCommodityItem)item;
            Number priceDiscount = Number.ZERO;
            // Percent already taken off by lowering the unit price: original 10 and current 8 give
            // (10 - 8) / 10 * 100 = 20. It stays zero when the original price is zero, which also
            // avoids dividing by zero.
            if(!wItem.getUnitPriceOriginalWithVat().equals(Number.ZERO)) priceDiscount = ((wItem.getUnitPriceOriginalWithVat().subtract(wItem.getUnitPriceWithVat())).divide(wItem.getUnitPriceOriginalWithVat())).multiply(Number.HUNDRED);
            // Item discount and paragon discount are summed per unit, so both count toward the
            // loss, discount and margin limits below.
            Number discountWithVat = wItem.getUnitDiscountWithVat().add(wItem.getUnitParagonDiscountWithVat());
            // The right to change the price is checked first, so a user without it is refused
            // whatever the new price is.
            if(!userAccount.canChangeSellingPrice())throw new Exception(Localization.getString("errorMessage.cannot_change_selling_price"));
            // Selling to a loss means the stock price is above the price left after discounts,
            // e.g. stock 5 against 8 - 1 = 7 is not a loss, but stock 8 against 7 is.
            if(wItem.getUnitStockPriceWithVat().compareTo(wItem.getUnitPriceWithVat().subtract(discountWithVat))>0 && !userAccount.canSellToLoss())throw new Exception(Localization.getString("errorMessage.cannot_change_sell_to_loss"));
            Number x;
            // With no original price, any discount counts as a full 100 percent and no discount as
            // zero, since a percentage of zero can't be worked out.
            if(wItem.getUnitPriceOriginalWithVat().equals(Number.ZERO))
            {
                if(discountWithVat.equals(Number.ZERO))
                    x = Number.ZERO;
                else
                    x = Number.HUNDRED;
            }
            else
            {
                x = discountWithVat.divide(wItem.getUnitPriceOriginalWithVat()).multiply(100);
            }
            // Total discount is the discount share plus the price cut: a discount of 1 on original
            // 10 gives 10, plus the 20 from above gives 30, which must not exceed the user's
            // maximum.
            x = x.add(priceDiscount);
            if(x.compareTo(userAccount.getMaximumCommodityDiscount())>0) throw new Exception(Localization.getString("errorMessage.max_discount_exceed"));
            //marze
            Number marge = Number.HUNDRED;
            // Margin is profit over stock price in percent: price 8, discounts 1, stock 5 give (8
            // - 1 - 5) / 5 * 100 = 40. With stock price zero it defaults to 100 so the division is
            // skipped.
            if(wItem.getUnitStockPriceWithVat().compareTo(Number.ZERO)!=0)
            {
                marge = ((wItem.getUnitPriceWithVat().subtract(wItem.getUnitDiscountWithVat()).subtract(wItem.getUnitParagonDiscountWithVat()).subtract(wItem.getUnitStockPriceWithVat())).divide(wItem.getUnitStockPriceWithVat())).multiply(100);
            }
            if(marge.compareTo(userAccount.getMinimalCommodityMarge())<0) throw new Exception(Localization.getString("errorMessage.min_marge_exceed"));
        }
        // Items that are not commodity items skip every check and are always allowed.
        return true;
    }
    
    /**
     * Check rights to change commodity discount
     * @param userAccount User whose rights are checked
     * @param item Item with the changed discount
     * @return true if the change is allowed
     * @throws Exception if the change is not allowed
     */
    public static boolean canChangeCommodityDiscount(UserAccount userAccount, WorkingBillCommodityItem item) throws Exception
    {
        Number priceDiscount = Number.ZERO;
        // Same price-cut percentage as in canChangeSellingPrice, zero when the original price is
        // zero.
        if(!item.getUnitPriceOriginalWithVat().equals(Number.ZERO)) priceDiscount = ((item.getUnitPriceOriginalWithVat().subtract(item.getUnitPriceWithVat())).divide(item.getUnitPriceOriginalWithVat())).multiply(Number.HUNDRED);
        Number discountWithVat = item.getUnitDiscountWithVat().add(item.getUnitParagonDiscountWithVat());
        // Unlike canChangeSellingPrice, no price-change right is required here; instead a positive
        // absolute discount needs its own right.
        if(item.getAbsoluteDiscount().compareTo(Number.ZERO)>0 && !userAccount.canUseAbsoluteDiscount()) throw new Exception(Localization.getString("errorMessage.cannot_add_commodity_absolute_discount"));
        if(item.getUnitStockPriceWithVat().compareTo(item.getUnitPriceWithVat().subtract(discountWithVat))>0 && !userAccount.canSellToLoss())throw new Exception(Localization.getString("errorMessage.cannot_change_sell_to_loss"));
        Number x;
        if(item.getUnitPriceOriginalWithVat().equals(Number.ZERO))
        {
            if(discountWithVat.equals(Number.ZERO))
                x = Number.ZERO;
            else
                x = Number.HUNDRED;
        }
        else
        {
            // Discount share in percent of the original price; it is added to the price cut and
            // checked against the same maximum as a price change.
            x = discountWithVat.divide(item.getUnitPriceOriginalWithVat()).multiply(100);
        }
        x = x.add(priceDiscount);
        if(x.compareTo(userAccount.getMaximumCommodityDiscount()) > 0) throw new Exception(Localization.getString("errorMessage.max_discount_exceed"));
        //marze
        Number marge = Number.HUNDRED;
        // Margin uses the same formula and the same default of 100 for a zero stock price as in
        // canChangeSellingPrice.
        if(item.getUnitStockPriceWithVat().compareTo(Number.ZERO)!=0)
        {
            marge = ((item.getUnitPriceWithVat().subtract(item.getUnitDiscountWithVat()).subtract(item.getUnitParagonDiscountWithVat()).subtract(item.getUnitStockPriceWithVat())).divide(item.getUnitStockPriceWithVat())).multiply(100);
        }
        if(marge.compareTo(userAccount.getMinimalCommodityMarge()) < 0) throw new Exception(Localization.getString("errorMessage.min_marge_exceed"));
        return true;
    }

    /**
     * Check rights to add paragon discount
     * @param userAccount User whose rights are checked
     * @param discount Paragon discount
     * @return true if the discount is allowed
     * @throws Exception if the discount is not allowed
     */
    public static boolean canParagonDiscount(UserAccount userAccount, Number discount) throws Exception
    {
        // The paragon discount arrives as a negative amount and is negated before comparison: with
        // a maximum of 10, a discount of -5 (5) is allowed and -15 (15) throws.
        if(userAccount.getMaximumParagonDiscount().compareTo(discount.negate())<0) throw new Exception(Localization.getString("errorMessage.cannot_add_paragon_discount"));
        return true;
    }
    
    /**
     * Create bill from selected working bill and remove it
     * @param wBill
     * @return Bill
     * @throws SQLException 
     */
    public static Bill finishSelling(WorkingBill wBill, java.sql.Date billDate, Long billNumber, String serialNumber, String serialNumber1, StringBuilder elj) throws SQLException
    {
        // Unlike the other mutators, there is no finally block here; each return and throw closes
        // the Statement itself.
        Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
        // In training mode only the working bill is deleted and null is returned; no Bill is
        // created and stock is left untouched, so callers must handle a null result.
        if(ERPSingleton.getPos().isTrainingMode())
        {
            try
            {
                ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
                wBill.delete(stmt);
                ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
                stmt.close();
                return null;
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                logger.log(Level.SEVERE, e.getMessage(), e);
                ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                stmt.close();
                throw e;
            }
        }
        
        try
        {
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            // Taken right after the transaction begins, before any item sells stock or clears its
            // reservation.
            CommodityAmount.lock(stmt);
            Bill bill = new Bill();
            bill.setCurrency(ERPSingleton.getPos().getPaymentType().getCurrency());
            bill.setBillNumber(billNumber);
            bill.setBillSN(serialNumber);
            bill.setBillSN1(serialNumber1);
            bill.setDate(billDate);
            bill.setCustomer(wBill.getCustomer());
            bill.setDiscount(wBill.getDiscount(), wBill.getDiscountUser());
            bill.setPos(wBill.getPos());
            bill.setSubTable(wBill.getSubTable());
            bill.setTable(wBill.getTable());
            bill.setTotalPrice(wBill.getTotalPrice());
            bill.setTotalPriceWithoutDiscount(wBill.getTotalPriceWithoutDiscount());
            bill.setUser(wBill.getUser());
            bill.setReturnCommodityReason(wBill.getReturnCommodityReason());
            bill.setAccountedDepositFrom(wBill.getAccountedDepositFrom());
            bill.setDeposit(wBill.getDeposit());
            // The whole deposit starts as not yet accounted, copied from the value set just above.
            bill.setNotAccountedDeposit(bill.getDeposit());
            bill.setFullCancellationFrom(wBill.getFullCancellationFrom());
            bill.setCustomerPerson(wBill.getCustomerPerson());
            bill.setDescription(wBill.getDescription());
            bill.setDealer(wBill.getDealer());
            bill.setDepositVoid(wBill.isDepositVoid());
            bill.setShipmentOrder(wBill.isShipmentOrder());
            bill.setAlternateParagon(wBill.isAlternateParagon());
            bill.setRefundAsset(wBill.isRefundAsset());
            bill.setRefundAssetType(wBill.getRefundAssetType());
            bill.setAlternateParagonNumber(wBill.getAlternateParagonNumber());
            bill.setInternalSequence(wBill.getInternalSequence());
            // Loyalty values are copied only when the bonus is enabled and the customer is set and
            // has an id different from the POS's own customer. The same condition guards the
            // credit update after save, so both stay consistent.
            if(ERPSingleton.getConfig().getShopperSetup().getLoyaltyBonus().isEnabled() && bill.getCustomer() != null && bill.getCustomer().getId() != ERPSingleton.getPos().getCustomer().getId())
            {
                bill.setLoyaltyBonus(wBill.getLoyaltyBonus());
                bill.setLoyaltyBonusUsed(wBill.getLoyaltyBonusUsed());
            }
            bill.setELJ(elj);
            for(int i = 0; i<wBill.getItemCount(); i++)
            {
                WorkingBillItem wItem = wBill.getAt(i);
                bill.add(wItem.createBillItem());
                if(!ERPSingleton.getConfig().isIgnoreWithCommodityAmount() && !ERPSingleton.getPos().isTrainingMode())
                {
                    // Each item sells its stock and clears its reservation inside this
                    // transaction, so a failed save rolls back the stock changes too.
                    wItem.sellAmount(stmt, Number.ONE, false);
                    wItem.clearReservation(stmt);
                }
            }
            List<Payment> payments = new ArrayList<Payment>();
            // Payments are cloned so the saved bill does not share Payment objects with the
            // working bill that is deleted below.
            for(int i = 0; i<wBill.getPaymentCount(); i++)
                payments.add(wBill.getPaymentAt(i).clone());
            Payment wPayment = wBill.getReturnPayment();
            // The return payment is added only when present and its amount is not zero, so a zero
            // change line is never stored.
            if(wPayment != null && wPayment.getAmount().floatValue()!=0)
                payments.add(wPayment.clone());
            bill.setPayments(payments);
            long t = System.currentTimeMillis();
            System.out.println("bill save starting: "+new Date(t)+"  ("+t+")");
            bill.save();
            if(ERPSingleton.getConfig().getShopperSetup().getLoyaltyBonus().isEnabled() && bill.getCustomer() != null && bill.getCustomer().getId() != ERPSingleton.getPos().getCustomer().getId())
            {
                Number bonus = bill.getLoyaltyBonus();
                Number bonusUsed = bill.getLoyaltyBonusUsed();
                if(bonus.compareTo(Number.ZERO)!=0 || bonusUsed.compareTo(Number.ZERO)!=0)
                {
                    // Credit moves by the bonus earned minus the bonus used: credit 50, bonus 3,
                    // used 10 gives 43. Saving is skipped when both are zero.
                    bill.getCustomer().setUserCredit(bill.getCustomer().getUserCredit().add(bonus).subtract(bonusUsed));
                    bill.getCustomer().save();
                }
            }
            t = System.currentTimeMillis();
            System.out.println("bill save ending: "+new Date(t)+"  ("+t+")");
            // A negative deposit on a bill linked to an earlier deposit bill marks that much as
            // accounted on the source, passed as a positive amount: -20 becomes 20.
            if(bill.getAccountedDepositFrom() != null && bill.getDeposit().compareTo(Number.ZERO)<0)
            {
                bill.getAccountedDepositFrom().accountedDeposite(bill.getDeposit().negate());
            }
            t = System.currentTimeMillis();
            System.out.println("wbill delete starting: "+new Date(t)+"  ("+t+")");
            wBill.delete(stmt);
            t = System.currentTimeMillis();
            System.out.println("wbill delete ending: "+new Date(t)+"  ("+t+")");
            // The change notice is written on the same Statement before commit, so it is stored
            // only if the bill is.
            Synchronization.fireBillChanged(stmt, ERPSingleton.getPos().getId(), bill.getId());
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
            return bill;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            logger.log(Level.SEVERE, e.getMessage(), e);
            // The rollback is not wrapped in its own try, so if it fails, its exception propagates
            // instead of the original one.
            ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
            stmt.close();
            throw e;
        }
    }
    
    /**
     * Add item to selected working bill
     * @param item Item to add
     * @param bill Selected working bill
     * @throws Exception 
     */
    public static void addItem(WorkingBillItem item, WorkingBill bill) throws Exception
    {
        // Adds an item, blocking its stock, all in one transaction. A bill holds either only
        // refund-asset items or none; an empty bill takes on the kind of its first item.
        Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
        try
        {
            boolean refundAssetItem = item instanceof WorkingBillRefundAssetItem;
            boolean billRefundAsset = bill.isRefundAsset();
            // Mixing kinds is refused only once the bill has items; e.g. a refund-asset bill given
            // an ordinary item throws the paragon_is_refund_asset message before any transaction
            // starts.
            if(refundAssetItem != billRefundAsset && bill.getItemCount()>0)
            {
                if(billRefundAsset)
                    throw new Exception(Localization.getString("errorMessage.paragon_is_refund_asset"));
                else
                    throw new Exception(Localization.getString("errorMessage.paragon_not_refund_asset"));
            }
            // This flag is set before the transaction begins and outside it, so a later rollback
            // does not reset it.
            bill.setRefundAsset(refundAssetItem);
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            CommodityAmount.lock(stmt);
            if(!ERPSingleton.getConfig().isIgnoreWithCommodityAmount() && !ERPSingleton.getPos().isTrainingMode())
            {
                // The last argument passes the POS negative-sales setting, which removal and
                // deletion never pass; they always give true.
                item.blockAmount(stmt, Number.ONE, false, ERPSingleton.getPos().isNegativeSales());
                item.unReserve(stmt, false);
                item.unBook(stmt, false);
            }
            bill.add(item);
            if(ERPSingleton.getPos().isSaveBillAfterEveryOperation()){bill.save(stmt);}
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
        }
        catch (SQLException e)
        {
            logger.log(Level.SEVERE, e.getMessage(), e);
            if(stmt != null)
            {
                try{ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);}catch(SQLException exc){logger.log(Level.SEVERE, "", exc);}
            }
            throw e;
        }
        finally
        {
            try{stmt.close();}catch(SQLException exc){logger.log(Level.SEVERE, "", exc);}
        }
    }

    public static long getLastParagonNumberForDate(PosSetup pos, java.sql.Date date)
    {
        return sk.tallemex.pos.data.db.controller.Bill.getLastParagonNumberForDate(pos.getId(), date);
    }

    public static Timestamp getTimeOfFirstParagonForDate(PosSetup pos, java.sql.Date date)
    {
        return sk.tallemex.pos.data.db.controller.Bill.getTimeOfFirstParagonForDate(pos.getId(), date);
    }

    /**
     * A single date is passed as both the start and the end of the range; the other single-date
     * overloads below do the same.
     */
    public static int getParagonCount(PosSetup pos, java.sql.Date date)
    {
        return getParagonCount(pos, date, date);
    }

    public static int getParagonCount(PosSetup pos, java.sql.Date dateFrom, java.sql.Date dateTo)
    {
        return sk.tallemex.pos.data.db.controller.Bill.getParagonCount(pos.getId(), dateFrom, dateTo);
    }

    public static Number getTotalParagonAmount(PosSetup pos, java.sql.Date date)
    {
        return getTotalParagonAmount(pos, date, date);
    }

    public static Number getTotalParagonAmount(PosSetup pos, java.sql.Date dateFrom, java.sql.Date dateTo)
    {
        return sk.tallemex.pos.data.db.controller.Bill.getTotalParagonAmount(pos.getId(), dateFrom, dateTo);
    }

    public static Number getTotalVoidAmount(PosSetup pos, java.sql.Date date)
    {
        return getTotalVoidAmount(pos, date, date);
    }

    public static Number getTotalVoidAmount(PosSetup pos, java.sql.Date dateFrom, java.sql.Date dateTo)
    {
        return sk.tallemex.pos.data.db.controller.Bill.getTotalVoidAmount(pos.getId(), dateFrom, dateTo);
    }

    /**
     * The accounted flag is passed unchanged to the controller query, which does the selection.
     */
    public static Number getDeposite(PosSetup pos, java.sql.Date date, boolean accounted)
    {
        return getDeposite(pos, date, date, accounted);
    }

    public static Number getDeposite(PosSetup pos, java.sql.Date dateFrom, java.sql.Date dateTo, boolean accounted)
    {
        return sk.tallemex.pos.data.db.controller.Bill.getDeposite(pos.getId(), dateFrom, dateTo, accounted);
    }
}
