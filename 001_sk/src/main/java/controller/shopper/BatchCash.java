/*
 * Cash-register controller that builds a working bill one item at a time. The commodity, amount
 * and price setters fill the pending actualBillItem, and addItemToBill checks login rights, the
 * used loyalty bonus, customer age and the annulment balance before it appends the item. After
 * that it resets the per-item modes according to the shopper setup. actualSellectedBillItemIndex
 * marks an existing line being edited. The amount, price and one-argument commodity setters start
 * a fresh item while it is set, and adding an item removes that line first. Correction, line
 * removal and table switching act on the shared bill field, and normalState and finishSaleState
 * handle a few command codes before falling back to the parent.
 */
package controller.shopper;

import general.ERPSingleton;

import helper.BillFunctions;
import helper.Commodity;
import helper.FM;
import helper.UserAccount;
import helper.WorkingBill;
import helper.WorkingBillCommodityItem;
import helper.WorkingBillDiscountItem;
import helper.setup.shopper.LoyaltyBonus;

import holder.ConcreteCommodity;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;

import localization.Localization;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.BussinessPartner;
import sk.tallemex.pos.data.dao.Company;
import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.pos.data.dao.WorkingBillItem;
import sk.tallemex.pos.event.Channel;
import sk.tallemex.utils.SecurityUtils;

import ui.controller.MainController;

public class BatchCash extends CashController {
    
    /**
     * Static factory that hands this controller out as a CashController; the constructor is
     * protected, so instances come from here or from subclasses.
     */
    public static CashController createController(MainController controller) {
        return new BatchCash(controller);
    }    

    protected BatchCash(MainController controller) {
        super(controller);
    }
    
    /**
     * Before the parent builds the new bill, each mode whose setup value is not 2 is reset to its
     * default, and every reset reports billChanged(16).
     */
    @Override
    public void createBill(Company company, BussinessPartner customer, String table, Integer subtable, boolean refresh) {
        // With the setting at 2 the chosen price level survives into the new bill; at any other
        // value it is reset here, and at 0 addItemToBill also resets it after each item.
        if(ERPSingleton.getConfig().getShopperSetup().getSecondPriceBehaviour() != 2) {
            priceLevel = defaultPriceLevel;
            billChanged(16);
        }
        if(ERPSingleton.getConfig().getShopperSetup().getPackedSaleBehaviour() != 2) {
            packageLevel = null;
            billChanged(16);
        }  
        if(ERPSingleton.getConfig().getShopperSetup().getRefundBehaviour() != 2 &&
                actualActionType == WorkingBillItem.BILL_ITEM_COMMODITY_RETURN) {
            actualActionType = WorkingBillItem.BILL_ITEM_COMMODITY_SELL;
            // The pending item gets the sell action as well, so the next entry does not carry the
            // old return action.
            actualBillItem.setActionType(actualActionType);
            billChanged(16);            
        }        
        if(ERPSingleton.getConfig().getShopperSetup().getVoidBehaviour() != 2 &&
                actualActionType == WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT) {
            actualActionType = WorkingBillItem.BILL_ITEM_COMMODITY_SELL;
            actualBillItem.setActionType(actualActionType);
            billChanged(16);            
        } 
        if(ERPSingleton.getConfig().getShopperSetup().getContainerReturnBehaviour() != 2 &&
                actualActionType == WorkingBillItem.BILL_ITEM_CONTAINER_RETURN) {
            actualActionType = WorkingBillItem.BILL_ITEM_COMMODITY_SELL;
            actualBillItem.setActionType(actualActionType);
            billChanged(16);            
        }        
        super.createBill(company, customer, table, subtable, refresh);
    }

    /**
     * The command is "-" to drop the whole bill and start a new one for the same company and
     * customer, or a 1-based line number. A sold commodity line is kept when removing it would take
     * availableForAnnulment below zero, and an annulled line when it is already below zero.
     */
    @Override
    public void removeBillItem(String command) {
        int pos;
        try {
            if (command.equals("-")) {
                BillFunctions.removeBill(bill);
                createBill(bill.getCompany(), bill.getCustomer(), true);
            }
            else {
                // Turns the 1-based line number into a bill index, so "3" becomes 2; text that is
                // not a number raises NumberFormatException, which is handled below.
                pos = Integer.valueOf(command).intValue() - 1;
                helper.WorkingBillItem item = bill.getAt(pos);
                if(item instanceof WorkingBillCommodityItem) {
                    WorkingBillCommodityItem wItem = (WorkingBillCommodityItem)item; 
                    // delta comes from this class's availableForAnnulment, which also allows for a
                    // line selected for editing; the sell check below uses the parent's value
                    // instead.
                    Number delta = availableForAnnulment(bill, wItem.getCommodity());
                    // Example: the parent reports 2 available and the line sold 3, so 2 - 3 = -1 <
                    // 0; the line stays and an error is shown.
                    if(item.getActionType().equals(WorkingBillItem.BILL_ITEM_COMMODITY_SELL) &&
                            super.availableForAnnulment(bill, wItem.getCommodity()).subtract(wItem.getAmount()).compareTo(Number.ZERO) < 0) {
                        errorByKey("errorMessage.exceed_commodity_annulment");
                        return;                            
                    }
                    if(item.getActionType().equals(WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT) &&
                            delta.compareTo(Number.ZERO) < 0) {
                        errorByKey("errorMessage.exceed_commodity_annulment");
                        return;                            
                    }
                }
                // The bill is changed first, and billItemRemoved then reports the index that was
                // removed.
                BillFunctions.removeBillItem(bill, pos);
                billItemRemoved(pos);
            }
        }
        catch (NumberFormatException e) {
            // Both failures show the same message that echoes the command; only the generic case
            // logs the stack trace.
            logger.info(e.getMessage());
            error("Zlý formát [-" + command + "]!");
        } 
        catch (Exception e)  {
            logger.log(Level.SEVERE, e.getMessage(), e);
            error("Zlý formát [-" + command + "]!");
        }        
    }    
    
    @Override
    public boolean setCommodity(Commodity commodity, Warehouse warehouse, String commodityBatch) { 
        
        // A weight is needed only for a weighted commodity with no amount typed yet; a typed
        // amount is used as it is and the scale is skipped.
        if (commodity.isWeightedCommodity() && actualAmount == null)  {
            // The scale is read only when one exists for the commodity's scale number and the
            // setup allows it; otherwise the amount stays null and the check below refuses the
            // item.
            if(ERPSingleton.getScale(commodity.getScaleNumber()) != null &&
                    ERPSingleton.getConfig().getShopperSetup().isUseElectronicalScaleWithWeightedCommodity()) {
                try {
                    actualAmount =  ERPSingleton.getScale(commodity.getScaleNumber()).getWeight();
                }
                catch(Exception e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                    error(e.getMessage());
                    return false;
                }
            }
            // Also catches a scale that returned no weight.
            if(actualAmount == null) {
                errorByKey("errorMessage.weighted_commodity");
                return false;
            }
        }
        // updateCommodity fills actualBillItem; only on success is the item added and the input
        // cleared.
        boolean status = updateCommodity(commodity, warehouse, commodityBatch);
        if(status) {
            try {
                addItemToBill(actualBillItem);
                clearUserInput();
            }
            catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e); //NO_i18N
                error(e.getMessage());
                // A failed add is reported, but billChanged below still runs and false is
                // returned.
                status = false;
            }
        }
        // Runs both on success and on failure, but not after the early returns for missing weight.
        billChanged(4);        
        return status;
    }      
    

    @Override
    public boolean setSellingPrice(Number price, UserAccount account) throws Exception {
        // Once the parent accepts the price, the pending item is added at once, as setCommodity
        // does; billChanged(4) follows only on success.
        if(super.setSellingPrice(price, account)) {
            try {
                addItemToBill(actualBillItem);
                clearUserInput();
            }
            catch (Exception e) {
                e.printStackTrace();
                logger.log(Level.SEVERE, e.getMessage()); //NO_i18N
                error(e.getMessage());
                return false;
            }
            billChanged(4);            
            return true;
        }
        return false;
    }


    @Override
    public void addItemToBill(helper.WorkingBillItem item) throws Exception {
        // A user who is not logged in gets no error; the call just returns.
        if(!getUserAccount().isLogged()) {
            return;
        }
        // The loop below checks this clone and passes the same clone to runLoginDialog, not the
        // account held by getUserAccount.
        UserAccount account = getUserAccount().clone();
        if (!account.canRegisterCommodity()) {
            // Each pass checks the account again and, if it is still refused, shows an error and
            // asks for another login. Starting at 3, the dialog runs at most three times, and the
            // fourth refusal returns; the loop also stops when runLoginDialog returns false.
            int loginCounter = 3;
            boolean allowed = false;
            do {
                if(account.canRegisterCommodity()) {
                    allowed = true;
                    break;
                }
                error(Localization.getString("errorMessage.cannot_register_commodity"));
                if(loginCounter <= 0) {
                   return;  
                }
                loginCounter--;
            } while(runLoginDialog(account));
            if(!allowed) {
                return;
            }
        }
        // Once loyalty bonus is used on the bill, no further item can be added; the exception
        // passes the message to the caller.
        if(bill.getLoyaltyBonusUsed().compareTo(Number.ZERO) > 0) {
        	throw new Exception(Localization.getString("errorMessage.loyalty_bonus.only_finish_paragon"));
        }
        if (item instanceof WorkingBillCommodityItem) {
            WorkingBillCommodityItem wItem = (WorkingBillCommodityItem)item;
            // Computed once before the age loop, so it reflects the bill before this item is
            // added.
            Number delta = availableForAnnulment(bill, wItem.getCommodity());
            boolean ageConfirmed = false;
            // If the commodity's age limit is not above getAge(), the balance checks run and the
            // loop ends. Otherwise ageValidationDialog is asked, and a true answer checks the age
            // again.
            do {
                if(wItem.getCommodity().getCommodity().getAge() <= getAge()) {
                    // The selected line is about to be replaced. If it holds a different
                    // commodity, that commodity's balance is checked as well.
                    if(actualSellectedBillItemIndex != null &&
                            bill.getAt(actualSellectedBillItemIndex) instanceof WorkingBillCommodityItem) {
                        helper.WorkingBillItem xxItem = bill.getAt(actualSellectedBillItemIndex);
                        if(xxItem instanceof WorkingBillCommodityItem) {
                            WorkingBillCommodityItem xItem = (WorkingBillCommodityItem)xxItem;
                            if(!xItem.getCommodity().equals(wItem.getCommodity())) {
                                // xDelta already has the selected line's own amount taken out or
                                // put back, so a negative value means replacing that line would
                                // leave its commodity below zero.
                                Number xDelta = availableForAnnulment(bill, xItem.getCommodity());
                                if(xItem.getActionType().equals(WorkingBillItem.BILL_ITEM_COMMODITY_SELL) &&
                                        xDelta.compareTo(Number.ZERO) < 0) {
                                    throw new Exception(Localization.getString("errorMessage.exceed_commodity_annulment"));                            
                                }
                                if(xItem.getActionType().equals(WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT) &&
                                        xDelta.compareTo(Number.ZERO) < 0) {
                                    throw new Exception(Localization.getString("errorMessage.exceed_commodity_annulment"));                            
                                }

                                // A sell must not leave the balance below zero after adding its
                                // amount: delta -5 with amount 3 gives -2 and is refused, while
                                // amount 5 gives 0 and passes.
                                if(item.getActionType().equals(WorkingBillItem.BILL_ITEM_COMMODITY_SELL) &&
                                        delta.add(wItem.getAmount()).compareTo(Number.ZERO) < 0) {
                                    throw new Exception(Localization.getString("errorMessage.exceed_commodity_annulment"));                            
                                }
                                // An annulment takes its amount from the balance: delta 4 and
                                // annulment 5 gives -1 and is refused.
                                if(item.getActionType().equals(WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT) &&
                                        delta.subtract(wItem.getAmount()).compareTo(Number.ZERO) < 0) {
                                    throw new Exception(Localization.getString("errorMessage.exceed_commodity_annulment"));                            
                                }                        
                            }
                            else {
                                // Same commodity as the selected line: delta already allows for
                                // that line, so only the new item's amount is tested.
                                if(item.getActionType().equals(WorkingBillItem.BILL_ITEM_COMMODITY_SELL) &&
                                        delta.add(wItem.getAmount()).compareTo(Number.ZERO) < 0) {
                                    throw new Exception(Localization.getString("errorMessage.exceed_commodity_annulment"));                            
                                }
                                if(item.getActionType().equals(WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT) &&
                                        delta.subtract(wItem.getAmount()).compareTo(Number.ZERO) < 0) {
                                    throw new Exception(Localization.getString("errorMessage.exceed_commodity_annulment"));                            
                                }                                          
                            }
                        }
                    }
                    else {
                        // No line is selected, so delta is the parent's plain balance.
                        if(item.getActionType().equals(WorkingBillItem.BILL_ITEM_COMMODITY_SELL) &&
                                delta.add(wItem.getAmount()).compareTo(Number.ZERO) < 0) {
                            throw new Exception(Localization.getString("errorMessage.exceed_commodity_annulment"));                            
                        }
                        if(item.getActionType().equals(WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT) &&
                                delta.subtract(wItem.getAmount()).compareTo(Number.ZERO) < 0) {
                            throw new Exception(Localization.getString("errorMessage.exceed_commodity_annulment"));                            
                        }
                    }
                    ageConfirmed = true;
                    break;
                }
            } while(ageValidationDialog());
            // If the age is not confirmed, nothing is added and no error is shown.
            if(!ageConfirmed) {
                return;
            }
        }
        // Editing replaces the selected line: it is removed before the new item goes in, and
        // selectItem(-1) is called afterwards.
        if(actualSellectedBillItemIndex != null) {
            BillFunctions.removeBillItem(bill, actualSellectedBillItemIndex);
            billItemRemoved(actualSellectedBillItemIndex);
            selectItem(-1);
        }
        // Amount discounts are looked up before the item is added, and each one is added after the
        // mode resets below.
        List<WorkingBillDiscountItem> amountDiscounts = null;
        if(item instanceof WorkingBillCommodityItem) {
            amountDiscounts = bill.getAmountDiscount((WorkingBillCommodityItem)item);
        }
        Channel.billItem(bill, item);
        BillFunctions.addItem(item, bill);
        if(ERPSingleton.getPosDisplay() != null) {
            // Writes to the shared pole display are serialized on the display object, and the text
            // shows the new bill total.
            synchronized(ERPSingleton.getPosDisplay()) {
                printDisplay(item.getDisplayInfoText(ERPSingleton.getPosDisplay().getCols(),
                    ERPSingleton.getPosDisplay().getRows(), bill.getTotalPrice()));
            }
        }
        System.out.println("Item count: " + bill.getItemCount());
        // The item was appended, so its index is count - 1.
        billItemAdded(bill.getItemCount() - 1, false);
        // At setting 0, the price level returns after every item to the customer's default level
        // minus one (3 gives 2), or to defaultPriceLevel when there is no customer or the
        // customer's level is 0.
        if(ERPSingleton.getConfig().getShopperSetup().getSecondPriceBehaviour() == 0) {
            if (bill.getCustomer() != null && bill.getCustomer().getDefaultPriceLevel() != 0) {
                priceLevel = bill.getCustomer().getDefaultPriceLevel() - 1;
            }
            else {
                priceLevel = defaultPriceLevel;
            }
            billChanged(16);
        }
        if(ERPSingleton.getConfig().getShopperSetup().getPackedSaleBehaviour() == 0) {
            packageLevel = null;
            billChanged(16);
        }   
        // Unlike createBill, actualBillItem is not updated here, because a new pending item is
        // created just below.
        if(ERPSingleton.getConfig().getShopperSetup().getRefundBehaviour() == 0 &&
                actualActionType == WorkingBillItem.BILL_ITEM_COMMODITY_RETURN) {
            actualActionType = WorkingBillItem.BILL_ITEM_COMMODITY_SELL;
            billChanged(16);            
        }
        if(ERPSingleton.getConfig().getShopperSetup().getVoidBehaviour() == 0 &&
                actualActionType == WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT) {
            actualActionType = WorkingBillItem.BILL_ITEM_COMMODITY_SELL;
            billChanged(16);            
        }  
        if(ERPSingleton.getConfig().getShopperSetup().getContainerReturnBehaviour() == 0 &&
                actualActionType == WorkingBillItem.BILL_ITEM_CONTAINER_RETURN) {
            actualActionType = WorkingBillItem.BILL_ITEM_COMMODITY_SELL;
            billChanged(16);            
        }        
        // A fresh pending item; createBillItem also clears actualSellectedBillItemIndex, and the
        // absolute discount and other actuals start from zero.
        actualBillItem = createBillItem();
        actualAbsoluteDiscount = Number.ZERO;
        clearAllActuals();
        if (amountDiscounts != null && amountDiscounts.size() > 0) {
            for(WorkingBillDiscountItem dItem : amountDiscounts) {
                // Each discount passes through this same method, so the login and loyalty-bonus
                // checks apply to it too.
                addItemToBill(dItem);
            }
            billChanged(4);            
        }
        // A sold commodity with a linked commodity also brings in the linked one with the same
        // amount; multiplyAmount goes first so that the amount is set before the commodity.
        if(item instanceof WorkingBillCommodityItem && item.getActionType() == WorkingBillItem.BILL_ITEM_COMMODITY_SELL) {
            WorkingBillCommodityItem wItem = (WorkingBillCommodityItem)item;
            if(wItem.getCommodity().getCommodity().getLinkedCommodity() != null) {
                multiplyAmount(wItem.getAmount().toString());
                setCommodity(wItem.getCommodity().getCommodity().getLinkedCommodity());
            }
        }
    }    

    @Override
    protected boolean correction() {
        // Correction always works on the last line of the bill.
        if (bill.getItemCount() > 0) {
            try {
                int pos = bill.getItemCount() - 1;
                helper.WorkingBillItem item = bill.getAt(pos);
                // Lines before getFirstCorrectionIndex cannot be corrected.
                if (pos < bill.getFirstCorrectionIndex()) {
                    error(Localization.getString("errorMessage.cannot_do_correction"));
                    return false;
                }
                // With the one-correction setting, the last line must be the same object the bill
                // recorded as added last.
                if(ERPSingleton.getConfig().isCanDoOnlyOneCorrection() &&
                        (bill.getLastAddedItem() == null || bill.getLastAddedItem() != item)) {
                    error(Localization.getString("errorMessage.cannot_do_correction"));
                    return false;
                }
                // The line is marked corrected and published on Channel before it is removed, so
                // the event carries the line itself.
                item.setCorrected(true);
                Channel.billItem(bill, item);
                BillFunctions.removeBillItem(bill, pos);
                if(ERPSingleton.getPosDisplay() != null) {
                    synchronized(ERPSingleton.getPosDisplay()) {
                        int cols = ERPSingleton.getPosDisplay().getCols();
                        int rows = ERPSingleton.getPosDisplay().getRows();
                        // The display shows the removed line's text with the total after removal.
                        printDisplay(item.getDisplayInfoText(cols, rows, bill.getTotalPrice())); 
                    }
                }
                billItemRemoved(pos);
                billChanged(1);
            }
            catch (SQLException e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
                error(e.getMessage());
                return false;
            }
        }
        else {
            error(Localization.getString("errorMessage.bill_has_no_item"));
            return false;
        }
        return true;        
    }    

    @Override
    public helper.WorkingBillItem createBillItem() {
        // Starting a new pending item always ends editing of a selected line.
        actualSellectedBillItemIndex = null;
        return super.createBillItem();
    }

    @Override
    public void changeBill(String table, Integer subtable) {
        try {
            if(bill != null) {
                // The current bill is saved before it is switched, so its state is kept under its
                // own table.
                bill.save();
            }
            // A null subtable throws inside the try and is shown as an error.
            WorkingBill xBill = new WorkingBill(WorkingBill.findBillForTable(table, subtable.intValue()));
            // isNew means no stored bill exists for the table, so a new one is created without
            // company or customer.
            if(xBill == null || xBill.isNew()) {
                createBill(null, null, table, subtable, true);
            }
            else {
                setBill(xBill, true);
            }
        }
        catch(Exception e) {
            error(e.getMessage());
        }
    }    
    
    @Override
    protected void setBill(WorkingBill bill, boolean refresh) {
        // A null bill is replaced by a new one for the default table, subtable 1; createBill
        // stores it in this.bill, which is then used.
        if (bill == null) {
            createBill(getDefaultTable(), Integer.valueOf(1), true);
            bill = this.bill;
        }
        super.setBill(bill, refresh);
        // Unless the setting is 2, the price level follows the loaded bill's customer (their
        // default level minus one) or falls back to defaultPriceLevel.
        if(ERPSingleton.getConfig().getShopperSetup().getSecondPriceBehaviour() != 2) {
            if (bill.getCustomer() != null && bill.getCustomer().getDefaultPriceLevel() != 0) {
                priceLevel = bill.getCustomer().getDefaultPriceLevel() - 1;
            }
            else {
                priceLevel = defaultPriceLevel;
            }
        }        
    }
    
    @Override
    protected Number availableForAnnulment(WorkingBill bill, ConcreteCommodity commodity) {
        // Adjusts the parent's balance for a selected line of the same commodity, because that
        // line will be replaced. Its sold amount is taken out and its annulled amount put back, so
        // a parent value of 10 with a selected sell line of 4 gives 6.
        Number delta = super.availableForAnnulment(bill, commodity);
        if(actualSellectedBillItemIndex != null) {
            helper.WorkingBillItem xItem = bill.getAt(actualSellectedBillItemIndex);
            if(xItem instanceof WorkingBillCommodityItem) {
                WorkingBillCommodityItem loadedItem = (WorkingBillCommodityItem)xItem;
                if(loadedItem.getCommodity().equals(commodity)) {
                    if(loadedItem.getActionType().equals(WorkingBillItem.BILL_ITEM_COMMODITY_SELL)) {
                        delta = delta.subtract(loadedItem.getAmount());
                    }
                    if(loadedItem.getActionType().equals(WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT)) {
                        delta = delta.add(loadedItem.getAmount());
                    }
                }
            }
        }
        return delta;
    }    
    
    @Override
    public boolean multiplyAmount(String amount) {
        // Typing an amount while a line is selected starts a new item instead of changing that
        // line; the input is cleared whatever the result.
        if(actualSellectedBillItemIndex != null) {
           actualBillItem = createBillItem(); 
        }
        boolean status = super.multiplyAmount(amount);
        clearUserInput();
        return status;
    }

    @Override
    public boolean setActualSellingPrice(Number sellingPrice) {
        // Same rule as multiplyAmount: a selected line is left alone and a new item takes the
        // price.
        if(actualSellectedBillItemIndex != null) {
           actualBillItem = createBillItem(); 
        }    
        boolean status = super.setActualSellingPrice(sellingPrice);
        clearUserInput();
        return status;
    }

    @Override
    public boolean setCommodity(Commodity commodity) {
        // Same rule, but the user input is not cleared here.
        if(actualSellectedBillItemIndex != null) {
           actualBillItem = createBillItem(); 
        }            
        return super.setCommodity(commodity);
    }    

    @Override
    protected boolean normalState(int type, Object param1, Object param2) {
        switch (type) {
            case 10069 : {
                clearUserInput();
                try {
                    StringBuilder output = new StringBuilder();
                    // Prints a pre-paragon through FM. A bad FM status is reported and returns
                    // false, while an exception is only shown as info and still returns true.
                    long status = FM.printPreParagon(bill,output);
                    if(!ERPSingleton.getFM().isFmOk(status)) {                        
                        logger.log(Level.SEVERE, "", ERPSingleton.getFM().getErrorMessage(status)); //NO_i18N
                        error(ERPSingleton.getFM().getErrorMessage(status));
                        return false;                        
                    }
                    Channel.printPreparagon(bill);
                }
                catch (Exception e)  {
                    logger.log(Level.SEVERE, "", e);
                    info(e.getMessage());
                } 
                return true;
            }
            case 10070 :           
            {
                // With no bill, the bill for table OBJEDNAVKA, subtable 1 is opened.
                if(bill == null) {
                    changeBill("OBJEDNAVKA", 1); 
                    clearUserInput();
                    setState(NORMAL);
                    return true;                    
                }
                // A commodity-order bill is saved and closed, and setBill(null) then creates a new
                // bill on the default table.
                if(bill.isCommodityOrder()) {
                    try {
                        bill.save();
                        setBill(null, true);
                    }
                    catch (Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                        error(e.getMessage());
                        return false;
                    }
                }
                else {
                    // A bill that is not an order is refused if it has items; an empty one is
                    // swapped for the OBJEDNAVKA bill.
                    if (bill.getItemCount() > 0) {
                        error(Localization.getString("errorMessage.bill_used")); 
                        clearUserInput();
                        setState(NORMAL);
                        return false;
                    }
                    changeBill("OBJEDNAVKA", 1);                    
                }
                clearUserInput();
                setState(NORMAL);  
                return true;
            }
            case 10082 :
                {
                // Finishing without payment needs a customer who allows it and at least one item
                // on the bill.
                if(bill.getCustomer() == null || !bill.getCustomer().isFinishParagonWithoutPayment()) {
                    errorByKey("errorMessage.cannot_finish_paragon_without_payment");
                    return false;
                }
                if (bill.getItemCount() == 0) {
                    error(Localization.getString("errorMessage.bill_has_no_item")); 
                    return false;
                }                
                LoyaltyBonus bonusConfig = ERPSingleton.getConfig().getShopperSetup().getLoyaltyBonus();
                // With loyalty bonus and credit-based shipment orders, the bill total is converted
                // to points and charged to the customer's credit.
                if(bonusConfig.isEnabled() && ERPSingleton.getConfig().isShipmentOrderWithUserCredit()) {
                    Number bonus = bonusConfig.getPriceToPoint(bill.getTotalPrice());
                    if(bill.getCustomer() == null || bill.getCustomer().getUserCredit().compareTo(bonus) < 0) {
                        // The message shows the credit in points and converted to euros: 50 points
                        // at 10 points per 2 euros shows [50.00/10.00].
                        String userCreditPoint = bill.getCustomer().getUserCredit().toString(2);
                        String userCreditEuro = bill.getCustomer().getUserCredit().divide(bonusConfig.getPoints()).multiply(bonusConfig.getEuros()).toString(2);
                        error(Localization.getString("errorMessage.payment.small_user_credit") + " [" + userCreditPoint + "/" + userCreditEuro + "]");
                        return false;
                    }
                    // A non-empty stored PIN requires pinInput, passed through
                    // SecurityUtils.hashPassword, to equal the stored value.
                    if(bill.getCustomer().getUserCreditPin() != null && !bill.getCustomer().getUserCreditPin().equals("")) {
                        if(!pinInputDialog()) {
                            return false;
                        }
                        if(!SecurityUtils.hashPassword(pinInput.toString()).equals(bill.getCustomer().getUserCreditPin())) {
                            error(Localization.getString("errorMessage.payment.bad_user_credit_pin"));     
                            return false;
                        }
                    }
                    // The previous bonus is kept so that a failed customer save can restore it;
                    // once the bonus is above zero, addItemToBill refuses further items.
                    Number previousBonus = bill.getLoyaltyBonusUsed();
                    bill.setLoyaltyBonusUsed(bonus);
                    try {
                        bill.getCustomer().save();
                    }
                    catch (Exception e) {
                        bill.setLoyaltyBonusUsed(previousBonus);
                        error(e.getMessage());
                        return false;
                    }    
                }
                clearUserInput();
                // afterFinishSaleOperation receives the bill held before printShipmentOrder ran.
                WorkingBill savedBill = bill;
                if (paragonController.printShipmentOrder(this)) {
                    return afterFinishSaleOperation(savedBill);                   
                }
                return false; 
                }
            case 10094 :
            {
                clearUserInput();
                // Switches to EXCHANGE_DATA and runs the data exchange on the configured
                // directory; it returns false.
                setState(EXCHANGE_DATA);
                ERPSingleton.getSynchronizer().dataExchange(ERPSingleton.getConfig().getShopperSetup().getDataExchange().getExchangeDir());
                return false;
            }
        }
        return super.normalState(type, param1, param2);
    }
    
    @Override
    protected boolean finishSaleState(int type, Object param1, Object param2) {
        // While a cash operation is pending, all input goes to the parent.
        if(finishSaleStateWaitingOnCashOperation) {
            return super.finishSaleState(type, param1, param2);
        }
        switch (type) {
            case 10006 :
            {
                // Code 10006 drops the bill's payments, returns to NORMAL and sets the frame model
                // to 2.
                clearPayments(bill);
                state = NORMAL;
                getFrame().setModel(2);
                return true;
            }              
        }
        return super.finishSaleState(type, param1, param2);
    }
}
