/*
 * Free-text message item of type MI. It prints its name on the paragon when configured, becomes a
 * BillMessageItem on output, and reads and writes a tab-separated file record. toFileData and
 * fromFileData share one field layout, with the name, user login code and creation time at
 * positions 2, 3 and 4. getEventText renders the name between optional prefix and suffix lines,
 * under a header that depends on the action type.
 */
package helper;

import general.ERPSingleton;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.fm.FMInterface;
import sk.tallemex.math.Number;
import sk.tallemex.pos.communication.message.xml.MessageItem;
import sk.tallemex.pos.communication.message.xml.ParagonItem;
import sk.tallemex.pos.data.db.controller.Users;

public class WorkingBillMessageItem extends WorkingBillItem {
    
    static Logger logger = Logger.getLogger(WorkingBillMessageItem.class.toString());
    
    public WorkingBillMessageItem() {
        instanceDao = new sk.tallemex.pos.data.dao.WorkingBillItem("MI");        
    }

    /**
     * The implicit superclass constructor has already set an empty DAO created without the MI
     * type, and a failed open leaves that one in place.
     */
    public WorkingBillMessageItem(Long id){
        try {
            open(id);
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }    
    
    @Override
    public BillItem createBillItem(Integer actionType) throws SQLException{
        BillMessageItem item = new BillMessageItem();
        setDataToBillItem(item, actionType);
        return item;
    }

    @Override
    public Object clone(){
        WorkingBillMessageItem obj = (WorkingBillMessageItem) super.clone();
        return obj;
    }
    
    @Override
    public long printToParagon(FMInterface fm) throws Exception {
        // The ok status is returned unless the shopper setup asks for messages on the paragon; in
        // that case the status from printing the name line is returned instead.
        long status = fm.getOkStatus();
        if (ERPSingleton.getConfig().getShopperSetup().isPrintMessageToParagon()){
            
            status = fm.printNoFMText(getItemName());
        }
        return status;
    }    
    
    @Override
    public MessageItem toMessage(){
        MessageItem item = new MessageItem();
        setDataToMessage(item);
        return item;
    }

    @Override
    protected void setDataToMessage(ParagonItem item){
        super.setDataToMessage(item);
        if (item instanceof MessageItem){
            MessageItem item1 = (MessageItem)item;
        }
    }
    
    @Override
    public String toFileData(int index, WorkingBill bill){
        // The fields are index, type, name, user login code (empty when there is no user) and
        // creation time as yyyyMMddHHmmss, each followed by a tab.
        StringBuilder sb = new StringBuilder();
        sb.append(index);
        sb.append("\t");
        sb.append(instanceDao.getItemType());
        sb.append("\t");
        sb.append(instanceDao.getItemName());
        sb.append("\t");
        if (getUser() != null){
            sb.append(getUser().getLoginCode());
        }
        sb.append("\t");
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sb.append(sdf.format(instanceDao.getCreationTime()));
        sb.append("\t");

        return sb.toString();
    }
    
    @Override
    public void fromFileData(String[] data, WorkingBill bill) throws Exception{
        // A message read from a file is always a sale with zero price; the index and type fields
        // are not read here.
        instanceDao.setActionType(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_SELL);
        instanceDao.setItemName(data[2]);            
        instanceDao.setUnitPriceWithVat(Number.ZERO);
        // The user is looked up by the login code written at position 3.
        setUser(Users.openByLoginCode(data[3]));     
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        
        try{
            // A time that does not parse falls back to the current time instead of failing the
            // load.
            instanceDao.setCreationTime(new Timestamp(sdf.parse(data[4]).getTime()));
        } catch (Exception e){
           instanceDao.setCreationTime(new Timestamp(System.currentTimeMillis()));
        }
    }
    
    @Override
    public String getEventText(){
        StringBuilder data = new StringBuilder();
        
        if (getMessagePrefix() != null &&
                !getMessagePrefix().trim().equals("")){
            data.append(getMessagePrefix());
            data.append("\n");
        }

        String corrected = "";
        if (isCorrected()){
            corrected = "CORRECTION ";
        }
        
        // A sale gets a header only when corrected, while returns, annulments and container
        // returns always get one, with CORRECTION inserted when the item is corrected.
        if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_SELL)){
            if (isCorrected()){
                data.append("*** "+corrected+"***\n");
            }
        } else if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_RETURN)){
            data.append("*** "+corrected+"RETURN ***\n");
        } else if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT)){
            data.append("*** "+corrected+"ANNULMENT ***\n");
        } else if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_CONTAINER_RETURN)){
            data.append("*** "+corrected+"RETURN CONTAINER ***\n");
        }
        
        data.append(getItemName());

        if (getMessageSufix() != null &&
                !getMessageSufix().trim().equals("")){
            data.append("\n");
            data.append(getMessageSufix());
        }
        
        return data.toString();
    }
}
