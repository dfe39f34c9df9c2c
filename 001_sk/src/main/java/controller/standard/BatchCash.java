/*
 * Drives the cash register in batch mode, where an item selected on the bill is replaced by the
 * next item added. User commands, text commands and removal commands edit the bill and report each
 * change to the UI through billItemAdded, billItemRemoved, billItemRefreshed and billChanged. The
 * field actualSellectedBillItemIndex ties the methods together: availableForAnnulment corrects the
 * annullable quantity by the selected item, addItemToBill removes that item before adding the new
 * one, and createBillItem clears the selection. addItemToBill and removeBillItem refuse changes
 * that would push a commodity's annullable quantity below zero.
 */
package controller.standard;

import general.ERPSingleton;

import helper.BillFunctions;
import helper.Commodity;
import helper.UserAccount;
import helper.WorkingBill;
import helper.WorkingBillCommodityItem;
import helper.WorkingBillItem;

import holder.ConcreteCommodity;

import java.util.List;
import java.util.logging.Level;

import localization.Localization;

import sk.tallemex.pos.data.dao.CommodityAmount;
import sk.tallemex.pos.data.dao.Warehouse;

import ui.controller.MainController;

/**
 * Ma za ulohu riadit pokladnicu v batch rezime
 */
public class BatchCash extends CashController {

    /**
     * Factory used in place of the protected constructor.
     */
    public static CashController createController(MainController controller){
        return new BatchCash(controller);
    }
    /**
     * Constructor
     * @param controller 
     */
    protected BatchCash(MainController controller) {
        super(controller);
    }


    /**
     * Batch mode needs no extra setup here, so the hook is left empty.
     */
    @Override
    public void initController() {
    }

    @Override
    public boolean userCommand(int commandType, Object val1, Object val2) {
        // Locks on the controller, so these commands and the superclass handling they fall through
        // to do not interleave with other calls synchronized on this instance.
        synchronized (this) {
            switch (commandType) {
                // Command 21 is always refused in this mode and reported as handled, so the
                // superclass never sees it.
                case 21:
                    info(Localization.getString("errorMessage.command_not_active_for_this_configuration"));
                    return true;
                // Command 22 is refused only when the setup allows cancelling whole paragons only;
                // otherwise break passes it to the superclass.
                case 22: if (ERPSingleton.getConfig().getStandardSetup().isOnlyFullParagonCancellation()) {
                    info(Localization.getString("errorMessage.command_not_active_for_this_configuration"));
                    return true;
                }
                    break;
                // Command 46 sets the amount of an existing item: val1 is its 0-based index and
                // val2 the new amount as text.
                case 46:
                    try {
                        // Items that are not commodity items, or a missing item, are left
                        // unchanged without an error.
                        WorkingBillItem polozka = bill.getAt((Integer) val1);
                        if (polozka != null) {
                            if (polozka instanceof WorkingBillCommodityItem) {                                
                                // A malformed amount string throws NumberFormatException here,
                                // which is reported as a bad amount format.
                                sk.tallemex.math.Number ammount = new sk.tallemex.math.Number((String) val2);
                                updateAmount((WorkingBillCommodityItem) polozka, ammount);
                                
                            }
                        }
                    } catch (NumberFormatException ex) {
                        error(Localization.getString("errorMessage.amount_bad_format"));
                    }

                    // The row is refreshed and the command reported as handled even after an
                    // error, so the display always shows the item's current state.
                    billItemRefreshed((Integer) val1, true);
                    return true;
            }
            return super.userCommand(commandType, val1, val2);
        }
    }



    /**
     * Removes one item from bill
     * @param command 
     */
    @Override
    public void removeBillItem(String command) {

        try {
            // The command "-" drops the whole bill and starts a fresh one for the same company and
            // customer instead of removing a single row.
            if (command.equals("-")) {
                BillFunctions.removeBill(bill);
                createBill(bill.getCompany(), bill.getCustomer(), true);
                
                clearDisplay();
                return;
            }

            // The command is a 1-based position, so "3" removes the item at index 2; text that is
            // not a number falls to the NumberFormatException handler.
            int i = Integer.valueOf(command).intValue() - 1;
            WorkingBillItem item = bill.getAt(i);

            //+ annulment
            if (item instanceof WorkingBillCommodityItem) {
                WorkingBillCommodityItem cxitem = (WorkingBillCommodityItem) item;
                // delta comes from this class's override, which is corrected by the currently
                // selected item; the sale check below uses the uncorrected superclass value
                // instead.
                sk.tallemex.math.Number delta = availableForAnnulment(bill, cxitem.getCommodity());
                // Removal of a sale is refused when the annullable quantity of this commodity would
                // go negative without it, and of an annulment when it is already negative.
                if (item.getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_SELL) && super.availableForAnnulment(bill, cxitem.getCommodity()).subtract(cxitem.getAmount()).compareTo(sk.tallemex.math.Number.ZERO) < 0) {
                    error(Localization.getString("errorMessage.exceed_commodity_annulment"));
                    return;
                } else if (item.getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT) && delta.compareTo(sk.tallemex.math.Number.ZERO) < 0) {
                    error(Localization.getString("errorMessage.exceed_commodity_annulment"));
                    return;
                }
            }
            //- annulment


            item.setCorrected(true);
            // The item is flagged as corrected before it leaves the bill, and the reference is
            // kept so its display text can still be printed afterwards.
            BillFunctions.removeBillItem(bill,i);


            // The customer display is optional; when it exists, access is synchronized on it so
            // its columns, rows and the printed text stay consistent.
            if (ERPSingleton.getPosDisplay() != null)
            {
            synchronized (ERPSingleton.getPosDisplay()) {
                int cols = ERPSingleton.getPosDisplay().getCols();
                int rows = ERPSingleton.getPosDisplay().getRows();
                printDisplay(item.getDisplayInfoText(cols, rows, bill.getTotalPrice()));
            }
            }

            // The UI is told only after the bill and display are updated, using the 0-based index
            // of the removed row.
            billItemRemoved(i);

        } catch (NumberFormatException ex) {
            // Non-numeric input is expected user error, so it is logged at info level and only the
            // bad command is shown back.
            logger.info(ex.getMessage());
            error("Zlý formát [-" + command + "]!");
        } catch (Exception ex) {
            // Any other failure, such as a position outside the bill, is logged as severe with its
            // stack trace but shown to the user as the same format error.
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            error("Zlý formát [-" + command + "]!");
        }
    }

    @Override
    public boolean setCommodity(Commodity tovar, Warehouse store, String ean) {
        // The bill change notification is sent whatever updateCommodity returned, and its status
        // is passed through unchanged.
        boolean status = updateCommodity(tovar, store, ean);

        billChanged(4);
        return status;
    }

    /**
     * Adds one record to actual bill
     * @param item 
     */

    @Override
    public void addItemToBill(WorkingBillItem item) throws Exception {
        // Adding is silently ignored when no user is logged in.
        if (!getUserAccount().isLogged()) {
            return;
        }

        // A clone is checked and possibly switched through the login dialog, so the active account
        // is replaced only when setAccount runs below.
        UserAccount account = getUserAccount().clone();
        
        if (!account.canRegisterCommodity())
        {
            // Up to three login attempts are offered: with i going 3, 2, 1 the dialog runs three
            // times, and a fourth refusal shows the error and returns; cancelling the dialog
            // returns at once.
            int i = 3;
            while (!account.canRegisterCommodity()) {
                error(Localization.getString("errorMessage.cannot_register_commodity"));
                if (i <= 0) return;
                i--;
                if (!this.runLoginDialog(account)) return;
            }
        }
        
        // The account is stored even when it was not changed, making it the active one for this
        // and later items.
        setAccount(account);

        if (item instanceof WorkingBillCommodityItem) {
            WorkingBillCommodityItem wItem = (WorkingBillCommodityItem) item;

            // The annullable quantity excludes the selected item, because that item is removed and
            // replaced further down.
            sk.tallemex.math.Number delta = availableForAnnulment(bill, wItem.getCommodity());

            // Under the higher-privilege security setting, a price below the stock price, a
            // discount or a surcharge each needs the account's confirmation, and a refusal drops
            // the item; these cases are checked in that order, so a loss-making price with a
            // discount asks only about the loss.
            if ( ERPSingleton.getConfig().getStandardSetup().getSpecialSecurityBehaviour() == helper.setup.standard.Setup.CHANGE_USER_WITH_HIGHER_PRIVILEGES_FOR_PARAGON        
                )
            {
                if (wItem.getUnitPriceWithVat().compareTo( wItem.getUnitStockPriceWithVat()) < 0)
                {
                    if (!confirmAccount(account, Localization.getString("warningMessage.selling_to_loss")))
                    {
                        return;
                    }
                }
                else if (wItem.getUnitDiscountWithVat().compareTo(sk.tallemex.math.Number.ZERO) >  0)
                {
                    if (!confirmAccount(account, Localization.getString("warningMessage.selling_with_discount")))
                    {
                        return;
                    }
                }
                else if (wItem.getUnitDiscountWithVat().compareTo(sk.tallemex.math.Number.ZERO) <  0)
                {
                    if (!confirmAccount(account, Localization.getString("warningMessage.selling_with_addition")))
                    {
                        return;
                    }
                }
            }
            else if (!ERPSingleton.getConfig().isSupressSellingToLossWarning() && wItem.isSellToLoss(3))
            {
                // Without that setting the loss is only reported, unless the configuration
                // suppresses it.
                info(Localization.getString("warningMessage.selling_to_loss"));
            }

            // With a selected item the check depends on whether it holds the same commodity as the
            // new item.
            if (actualSellectedBillItemIndex != null) {
                WorkingBillItem xxItem = bill.getAt(actualSellectedBillItemIndex);
                
                if (xxItem instanceof WorkingBillCommodityItem)
                {
                    WorkingBillCommodityItem xItem = (WorkingBillCommodityItem) xxItem;
                    
                    if (!xItem.getCommodity().equals(wItem.getCommodity())) {
                        // For a different commodity, removing the selected item must not leave its
                        // own commodity's annullable quantity negative; xDelta already excludes
                        // that item.
                        sk.tallemex.math.Number xDelta = availableForAnnulment(bill, xItem.getCommodity());
                        if (xItem.getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_SELL) && xDelta.compareTo(sk.tallemex.math.Number.ZERO) < 0) {
                            throw new Exception(Localization.getString("errorMessage.exceed_commodity_annulment"));
                        } else if (xItem.getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT) && xDelta.compareTo(sk.tallemex.math.Number.ZERO) < 0) {
                            throw new Exception(Localization.getString("errorMessage.exceed_commodity_annulment"));
                        }
                        // A sale raises the quantity and an annulment lowers it: for example, with
                        // delta 5 an annulment of 7 gives 5 − 7 = −2 and the item is refused by
                        // throwing.
                        if (item.getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_SELL) && (delta.add(wItem.getAmount())).compareTo(sk.tallemex.math.Number.ZERO) < 0) {
                            throw new Exception(Localization.getString("errorMessage.exceed_commodity_annulment"));
                        } else if (item.getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT) && (delta.subtract(wItem.getAmount())).compareTo(sk.tallemex.math.Number.ZERO) < 0) {
                            throw new Exception(Localization.getString("errorMessage.exceed_commodity_annulment"));
                        }
                    } else {
                        // For the same commodity delta already excludes the selected item, so only
                        // the new item's effect is checked.
                        if (item.getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_SELL) && (delta.add(wItem.getAmount())).compareTo(sk.tallemex.math.Number.ZERO) < 0) {
                            throw new Exception(Localization.getString("errorMessage.exceed_commodity_annulment"));
                        } else if (item.getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT) && (delta.subtract(wItem.getAmount())).compareTo(sk.tallemex.math.Number.ZERO) < 0) {
                            throw new Exception(Localization.getString("errorMessage.exceed_commodity_annulment"));
                        }
                    }
                } else {
                    // A selected item that is not a commodity item does not affect delta, so the
                    // plain check applies.
                    if (item.getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_SELL) && (delta.add(wItem.getAmount())).compareTo(sk.tallemex.math.Number.ZERO) < 0) {
                        throw new Exception(Localization.getString("errorMessage.exceed_commodity_annulment"));
                    } else if (item.getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT) && (delta.subtract(wItem.getAmount())).compareTo(sk.tallemex.math.Number.ZERO) < 0) {
                        throw new Exception(Localization.getString("errorMessage.exceed_commodity_annulment"));
                    }
                }
            } else {
                // Without a selection the check is the same as the one above.
                if (item.getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_SELL) && (delta.add(wItem.getAmount())).compareTo(sk.tallemex.math.Number.ZERO) < 0) {
                    throw new Exception(Localization.getString("errorMessage.exceed_commodity_annulment"));
                } else if (item.getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT) && (delta.subtract(wItem.getAmount())).compareTo(sk.tallemex.math.Number.ZERO) < 0) {
                    throw new Exception(Localization.getString("errorMessage.exceed_commodity_annulment"));
                }
            }

        }


        // The selected item is removed first, so adding while an item is selected replaces that
        // item; the index is cleared so it cannot point at a shifted row.
        if (actualSellectedBillItemIndex != null)
        {            
            BillFunctions.removeBillItem(bill, actualSellectedBillItemIndex);
            billItemRemoved(actualSellectedBillItemIndex);
            actualSellectedBillItemIndex = null;

        }

        // The new item is appended, so it ends up at index getItemCount() - 1.
        BillFunctions.addItem(item, bill);

        
        if (ERPSingleton.getPosDisplay() != null) {
            synchronized (ERPSingleton.getPosDisplay()) {

                printDisplay(item.getDisplayInfoText(ERPSingleton.getPosDisplay().getCols(), ERPSingleton.getPosDisplay().getRows(), bill.getTotalPrice()));
            }
        }

        // The new last row becomes the selection before the UI is told, so selectItem highlights
        // the item just added.
        actualSellectedBillItemIndex = bill.getItemCount()-1;

        billItemAdded(bill.getItemCount() - 1, false);
        selectItem(actualSellectedBillItemIndex);

        //Kontrola prvej akcie
        if (ERPSingleton.getConfig().getShopperSetup().getSecondPriceBehaviour() == 0)
        {
            // When a behaviour setting is 0 the matching mode lasts for one item only: the second
            // price level and the packaging level are cleared here after the first addition.
            priceLevel = null;
            billChanged(16);
        }
        if (ERPSingleton.getConfig().getShopperSetup().getPackedSaleBehaviour() == 0)
        {
            packageLevel = null;
            billChanged(16);
        }
        if (ERPSingleton.getConfig().getShopperSetup().getRefundBehaviour() == 0)
        {
            // Refund, void and container-return modes likewise fall back to a plain sale after one
            // item, and each reset is reported as bill change 16.
            if (actualActionType == sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_RETURN.intValue())
            {
                actualActionType = sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_SELL;
                billChanged(16);
            }
        }
        if (ERPSingleton.getConfig().getShopperSetup().getVoidBehaviour() == 0)
        {
            if (actualActionType == sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT.intValue())
            {
                actualActionType = sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_SELL;
                billChanged(16);
            }
        }
        if (ERPSingleton.getConfig().getShopperSetup().getContainerReturnBehaviour() == 0)
        {
            if (actualActionType == sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_CONTAINER_RETURN.intValue())
            {
                actualActionType = sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_SELL;
                billChanged(16);
            }
        }

            // Preparing the next item clears actualSellectedBillItemIndex through the override
            // below, so the next addition is appended instead of replacing the item just added.
            actualBillItem = createBillItem();
        

        //Kontrola prvej akcie
        if (ERPSingleton.getConfig().getShopperSetup().getSecondPriceBehaviour() == 0)
        {
            // The one-shot price level is cleared again and the change reported once more after
            // the new bill item has been prepared.
            priceLevel = null;
            billChanged(16);
        }
        if (ERPSingleton.getConfig().getShopperSetup().getPackedSaleBehaviour() == 0)
        {
            billChanged(16);
        }

    }

    @Override
    public WorkingBillItem createBillItem() {
        // Clearing the selection means a new item is appended rather than put in place of a
        // selected one, and availableForAnnulment stops correcting for it.
        this.actualSellectedBillItemIndex = null;
        return super.createBillItem();
    }



    @Override
    public boolean textCommand(String command) {
        // Commands the superclass recognizes take priority; only the rest are read as item
        // positions.
        if (super.textCommand(command)) return true;

        try {
            //choose item by its position in the bill
            int i = Integer.valueOf(command);
            // Positions are 1-based, so "4" selects the item at index 3.
            this.selectItem (i - 1);
            return true;
        } catch (NumberFormatException ex) {
            error(Localization.getString("errorMessage.bad_command") + "[/" + command + "]");
            return false;
        }
    }

    

    @Override
    public void changeBill (String category, Integer oritem)
    {
        try
        {
        // The current bill is saved before the switch, so its changes persist before the table's
        // bill replaces it in the controller.
        bill.save();
        // The bill is looked up by category and table number; any failure, including a null
        // oritem, is shown as an error and the current bill stays set.
        WorkingBill xBill = new WorkingBill(WorkingBill.findBillForTable (category, oritem.intValue()));
        this.setBill(xBill, true);
        } catch (Exception ex)
        {
            error(ex.getMessage());
        }
    }

    /**
     * Amount of the commodity available for annulment, corrected by the currently selected bill item
     *
     * @param bill - input bill
     * @param tovar - input product
     * @return amount available for annulment
     */
    @Override
    protected sk.tallemex.math.Number availableForAnnulment(WorkingBill bill, ConcreteCommodity tovar) {
        
        // Starts from the superclass quantity and corrects it only for the selected item.
        sk.tallemex.math.Number delta = super.availableForAnnulment(bill, tovar);

        // With no selection the superclass value is returned unchanged.
        if (actualSellectedBillItemIndex != null) {

            WorkingBillItem xItem = bill.getAt(actualSellectedBillItemIndex);

            if (xItem instanceof WorkingBillCommodityItem)
            {
                WorkingBillCommodityItem loadedItem = (WorkingBillCommodityItem)xItem;


                if (loadedItem.getCommodity().equals(tovar))
                {
                    // A selected sale of the same commodity is subtracted and a selected annulment
                    // added back: for example, with 5 from the superclass and a selected sale of
                    // 2, the result is 3.
                    if (loadedItem.getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_SELL)) {
                            delta = delta.subtract(loadedItem.getAmount());
                    }
                    if (loadedItem.getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT)) {
                            delta = delta.add(loadedItem.getAmount());
                    }
                }
            }
        }
        return delta;
    }

    @Override
    public CommodityAmount findCommodity(List<CommodityAmount> result) {
        // This mode never picks one of several matching commodity amounts; the caller always
        // receives null.
        return null;
    }
}
