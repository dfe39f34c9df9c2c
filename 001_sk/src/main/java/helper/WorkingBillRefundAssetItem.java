/*
 * Models a refund-asset bill item (its DAO is created with item type "RA") that prints itself on a
 * fiscal module and turns into a BillRefundAssetItem for storage. printToParagon chains up to
 * three fiscal-module calls: optional prefix text, one item call chosen by the action type, then
 * optional suffix text. Each call runs only while the previous status is OK.
 */
package helper;

import general.ERPSingleton;

import java.sql.SQLException;
import java.util.logging.Level;

import sk.tallemex.fm.FMInterface;
import sk.tallemex.math.Number;

public class WorkingBillRefundAssetItem extends WorkingBillItem {

    public WorkingBillRefundAssetItem() {
        instanceDao = new sk.tallemex.pos.data.dao.WorkingBillItem("RA");
    }

    /**
     * Loads the stored item with the given id. An SQLException is logged at SEVERE and swallowed,
     * so callers get an object that may not hold the requested data.
     */
    public WorkingBillRefundAssetItem(Long id) {
        try {
            open(id);
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    public long printToParagon(FMInterface fm) throws Exception{
        long status;

        status = fm.getOkStatus();

        short type=0;
        if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT))
            type = 3;
        else if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_RETURN))
            type = 1;
        else if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_CONTAINER_RETURN))
            type = 2;
        else
            type = 0;

        Number unitPrice = getUnitPriceWithVat();

        Number totalPrice = getTotalPriceWithVat( 1, false);
        String commodityName = getItemName();


        // The prefix is printed as non-fiscal text only when it is non-null and non-empty. If that
        // print fails, the status is no longer OK and no item line is printed.
        if (fm.isFmOk(status) && getMessagePrefix()!=null &&!getMessagePrefix().equals(""))
            status = fm.printNoFMText(getMessagePrefix());

        // Annulment maps to itemVoid, commodity return to itemReturn, container return to
        // containerReturn, and every other action type to itemSale. All four calls get the same
        // arguments, with the unit price rounded to the configured unit-price precision.
        if (fm.isFmOk(status)) {
            if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT)) {
                status = fm.itemVoid("", commodityName,
                    Number.ZERO,
                    unitPrice.round(ERPSingleton.getConfig().getUnitPricePrecision()),
                    Number.ONE,
                    totalPrice,
                    Number.ZERO,
                    "");
            } else if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_RETURN)) {
                status = fm.itemReturn("", commodityName,
                    Number.ZERO,
                    unitPrice.round(ERPSingleton.getConfig().getUnitPricePrecision()),
                    Number.ONE,
                    totalPrice,
                    Number.ZERO,
                    "");
            } else if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_CONTAINER_RETURN)) {
                status = fm.containerReturn("", commodityName,
                    Number.ZERO,
                    unitPrice.round(ERPSingleton.getConfig().getUnitPricePrecision()),
                    Number.ONE,
                    totalPrice,
                    Number.ZERO,
                    "");
            } else
                status = fm.itemSale("", commodityName,
                    Number.ZERO,
                    unitPrice.round(ERPSingleton.getConfig().getUnitPricePrecision()),
                    Number.ONE,
                    totalPrice,
                    Number.ZERO,
                    "");
        }
        // The suffix follows the same rule as the prefix. The returned status is that of the last
        // call made, so a failure at any step reaches the caller.
        if (fm.isFmOk(status) && getMessageSufix()!=null &&!getMessageSufix().equals(""))
            status = fm.printNoFMText(getMessageSufix());
        return status;
    }


    /**
     * Copies this item's data into a new BillRefundAssetItem through the inherited
     * setDataToBillItem; an SQLException from that copy propagates to the caller.
     */
    public BillItem createBillItem(Integer actionType) throws SQLException {
        BillRefundAssetItem item = new BillRefundAssetItem();
        setDataToBillItem(item, actionType);
        return item;
    }
}
