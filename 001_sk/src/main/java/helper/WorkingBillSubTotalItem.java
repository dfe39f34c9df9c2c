/*
 * Models the subtotal line of a working bill (DAO item type "ST"), whose amount lives in the unit
 * price with VAT. The same amount feeds the fiscal-module subtotal command, the customer-display
 * text, the outgoing SubtotalItem message and the event-log text. toFileData and fromFileData
 * write and read the line as one tab-separated record. Setting the action type and reading from a
 * file both store the item as a commodity sell.
 */
package helper;

import general.ERPSingleton;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import localization.Localization;

import sk.tallemex.fm.FMInterface;
import sk.tallemex.math.Number;
import sk.tallemex.pos.communication.message.xml.ParagonItem;
import sk.tallemex.pos.communication.message.xml.SubtotalItem;
import sk.tallemex.pos.data.db.controller.Users;

public class WorkingBillSubTotalItem extends WorkingBillItem {

    static Logger logger = Logger.getLogger(WorkingBillSubTotalItem.class.toString());

    public WorkingBillSubTotalItem() {
        instanceDao = new sk.tallemex.pos.data.dao.WorkingBillItem("ST");
    }

    public WorkingBillSubTotalItem(Long id) {
        // The no-argument constructor runs first so the "ST" DAO exists before open loads data
        // into it; a failed load is logged and swallowed.
        this();
        try {
            open(id);
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    public long printToParagon(FMInterface fm) throws Exception{
        long status=0;

        // The command is sent to the fiscal module held by ERPSingleton while holding its lock, so
        // other code that synchronizes on the same object cannot interleave commands. The amount
        // sent is the unit price with VAT.
        synchronized (ERPSingleton.getFM()) {
            status = ERPSingleton.getFM().subtotal(Localization.getString("FM.subtotal"), getUnitPriceWithVat(), 0);
        }

        return status;
    }

    public void setActionType(Integer actionType){
        /*
         * The given action type is ignored; a subtotal is always stored as a sell
         */

        super.setActionType(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_SELL);
    }

    public BillItem createBillItem(Integer actionType) throws SQLException {
        BillSubTotalItem item = new BillSubTotalItem();
        setDataToBillItem(item, actionType);
        return item;
    }

    protected void setDataToBillItem(BillItem item, Integer actionType)throws SQLException{
        super.setDataToBillItem(item, actionType);
    }


    public Object clone() {
        WorkingBillSubTotalItem obj = (WorkingBillSubTotalItem) super.clone();

        return obj;
    }

    public String getDisplayInfoText(int cols, int rows, Number totalPrice){
        final StringBuilder sb = new StringBuilder();

        // The buffer is cols*rows spaces. The name is left-aligned and cut to cols characters on
        // the first row, and the end of the last row shows "<C>" for a corrected item or the
        // amount otherwise. For cols 20, rows 2 and price "12.50", the string is 40 characters
        // long with the price in positions 35 to 39.
        int stringLength = cols * rows;
        for (int i = 0; i < stringLength; i++) {
            sb.append(" ");
        }

        String name = getItemName();

        int nameLength = name.length();
        if (nameLength < cols)
            sb.replace(0, nameLength, name);
        else
            sb.replace(0, cols, name.substring(0, cols));

        if (isCorrected()) {
            String txt = "<C>";
            int txtLength = txt.length();
            sb.replace(stringLength - txtLength, stringLength, txt);
        } else {

            String price;
            // With subtotal rounding on, the amount is rounded to the POS payment type's smallest
            // coin and shown with two decimals. Otherwise it is shown at the configured unit-price
            // precision.
            if (ERPSingleton.getConfig().getShopperSetup().isRoundSubtotalToSmallestCoin()) {
                price = getUnitPriceWithVat().roundByNumber(ERPSingleton.getPos().getPaymentType().getSmallestCoin()).
                        toString(2);
            } else {
                price = getUnitPriceWithVat().toString(ERPSingleton.getConfig().getUnitPricePrecision());
            }

            int priceLength = price.length();


            sb.replace(stringLength - priceLength, stringLength, price);
        }
        return sb.toString();
    }

    public SubtotalItem toMessage() {
        SubtotalItem item = new SubtotalItem();

        setDataToMessage(item);

        return item;
    }

    protected void setDataToMessage(ParagonItem item) {
        super.setDataToMessage(item);

        // Only a SubtotalItem gets the value field, set from the unit price with VAT as a
        // BigDecimal. Other ParagonItem types get just the inherited data.
        if (item instanceof SubtotalItem) {
            SubtotalItem subtotalItem = (SubtotalItem) item;

            subtotalItem.setValue(getUnitPriceWithVat().getBigDecimal());
        }

    }

    public String toFileData(int index, WorkingBill bill){
        // Writes index, item type, name, unit price, the user's login code (empty when there is no
        // user) and the creation time as yyyyMMddHHmmss, each followed by a tab. fromFileData
        // reads fields 2 to 5 back in this order.
        StringBuilder sb = new StringBuilder();
        sb.append(index);
        sb.append("\t");
        sb.append(instanceDao.getItemType());
        sb.append("\t");
        sb.append(instanceDao.getItemName());
        sb.append("\t");
        sb.append(instanceDao.getUnitPriceWithVat());
        sb.append("\t");

        if (getUser() != null) {
            sb.append(getUser().getLoginCode());
        }
        sb.append("\t");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sb.append(sdf.format(instanceDao.getCreationTime()));
        sb.append("\t");

        return sb.toString();
    }

    public void fromFileData(String data[], WorkingBill bill)throws Exception{
        // Fields 0 and 1 are not read back. The action type is always set to sell, and a creation
        // time that fails to parse falls back to the current time.
        instanceDao.setActionType(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_SELL);

        instanceDao.setItemName(data[2]);
        instanceDao.setUnitPriceWithVat(new Number(data[3]));

        setUser(Users.openByLoginCode(data[4]));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            instanceDao.setCreationTime(new Timestamp(sdf.parse(data[5]).getTime()));
        } catch (Exception e) {
            instanceDao.setCreationTime(new Timestamp(System.currentTimeMillis()));
        }

    }

    /**
     * Builds the event-log text: an optional prefix line, then a banner naming a correction,
     * return, annulment or container return, then the subtotal line and an optional suffix line. A
     * plain sell gets a banner only when it is corrected.
     */
    public String getEventText() {
        StringBuilder data = new StringBuilder();

        if (getMessagePrefix() != null && !getMessagePrefix().trim().equals("")) {
            data.append(getMessagePrefix());
            data.append("\n");
        }

        String corrected = "";
        if (isCorrected()) {
            corrected = "CORRECTION ";
        }

        if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_SELL)) {
            if (isCorrected()) {
                data.append("*** " + corrected + "***\n");
            }
        } else if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_RETURN)) {
            data.append("*** " + corrected + "RETURN ***\n");
        } else if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT)) {
            data.append("*** " + corrected + "ANNULMENT ***\n");
        } else if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_CONTAINER_RETURN)) {
            data.append("*** " + corrected + "RETURN CONTAINER ***\n");
        }

        // The label is padded or cut to 20 characters, followed by five spaces and the amount
        // right-aligned in 11, so each subtotal line is 36 characters wide. An amount of 150.00,
        // for example, gets five leading spaces.
        data.append(String.format("%1$-20.20s     %2$11s", Localization.getString("FM.subtotal"),
            getUnitPriceWithVat()));



        if (getMessageSufix() != null && !getMessageSufix().trim().equals("")) {
             data.append("\n");
             data.append(getMessageSufix());
         }

        return data.toString();
    }
}
