/*
 * Payment item of type PM that pairs the base item row with a media row holding the payment type
 * id and the exchange rate. Opening, saving and deleting each handle both rows under the same id,
 * and the payment type is loaded lazily from that id. getEventText builds a text block for the
 * payment from the action type, the correction flag, the payment type and the unit price.
 */
package helper;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import localization.Localization;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.WorkingBillItemMedia;

public class WorkingBillMediaItem extends WorkingBillItem{
    static Logger logger = Logger.getLogger(WorkingBillMediaItem.class.toString());
    
    // ref fields
    private PaymentType refPaymentType = null;
    
    // defaultFields
    protected WorkingBillItemMedia instanceDaoMedia;

    public WorkingBillMediaItem() {
        instanceDao = new sk.tallemex.pos.data.dao.WorkingBillItem("PM");
        instanceDaoMedia = new WorkingBillItemMedia();
    }
    
    /**
     * The no-argument constructor first sets empty PM and media DAOs, so those remain in place if
     * open fails.
     */
    public WorkingBillMediaItem(Long id){
        this();
        try {
            open(id);
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
    
    public PaymentType getPaymentType(){
        if (instanceDaoMedia.getPaymentTypeId() == null){
            refPaymentType = null;
        } else if (refPaymentType == null ||
                !instanceDaoMedia.getPaymentTypeId().equals(refPaymentType.getId())){
            refPaymentType = new PaymentType(instanceDaoMedia.getPaymentTypeId());
        }
        return refPaymentType;
    }

    public void setPaymentType(PaymentType paymentType){
        // Unlike null, an unsaved payment type is ignored and leaves the current type unchanged.
        if (paymentType == null){
            refPaymentType = null;
            instanceDaoMedia.setPaymentTypeId(null);
        } else if (!paymentType.isNew()){
            refPaymentType = paymentType;
            instanceDaoMedia.setPaymentTypeId(paymentType.getId());
        }
    }

    @Override
    public void open(Statement stmt, Long id) throws SQLException{
        super.open(stmt, id);
        // The media row shares the item's id, so it is looked up by the id that was just loaded.
        instanceDaoMedia = sk.tallemex.pos.data.db.controller.WorkingBillItemMedia.open(stmt, instanceDao.getId());
        if (instanceDaoMedia == null) instanceDaoMedia = new WorkingBillItemMedia();        
    }
    
    @Override
    public void save(Statement stmt) throws SQLException{
        super.save(stmt);
        // The base save runs first so the item's id is known, and the media row is then written
        // under that same id.
        instanceDaoMedia.setId(instanceDao.getId());
        sk.tallemex.pos.data.db.controller.WorkingBillItemMedia.save(stmt, instanceDaoMedia);
    }
    
    @Override
    public void delete(Statement stmt) throws SQLException{
        // The media row is removed before the item row.
        if (instanceDaoMedia != null && instanceDaoMedia.getId() != null){
            sk.tallemex.pos.data.db.controller.WorkingBillItemMedia.delete(stmt, instanceDaoMedia.getId());
        }
        super.delete(stmt);
    }
    
    public Number getExchangeRate(){
        return instanceDaoMedia.getExchangeRate();
    }
    
    public void setExchangeRate(Number exchangeRate){
        instanceDaoMedia.setExchangeRate(exchangeRate);
    }
    
    @Override
    public Object clone(){
        WorkingBillMediaItem obj = (WorkingBillMediaItem) super.clone();
        // The media DAO is cloned as well, so the copy does not share it with the original.
        obj.instanceDaoMedia = instanceDaoMedia.clone();
        return obj;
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
        
        // A sale gets a header only when corrected, as "*** CORRECTION ***"; a corrected return
        // gives "*** CORRECTION RETURN ***".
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
                        
        // The payment type name is left-aligned and padded to at least 20 characters, the amount
        // of plus or minus one is right-aligned in 15, and the currency code is left-aligned in 4.
        // The subtotal label, cut to 20, and the unit price, right-aligned in 11, follow directly
        // on the same line.
        data.append(
                String.format("%1$-20s %2$15s%3$-4s", 
                getPaymentType().getName(24), 
                getRealAmount().toString(2),                                         
                getPaymentType().getCurrency().getCurrencyCode(3)));                

        // informacna cast k medii
        data.append(
                String.format("%1$-20.20s     %2$11s",                                                       
                        Localization.getString("FM.subtotal"),                         
                        getUnitPriceWithVat()));

        // The suffix is added on its own line only when it contains more than whitespace.
        if (getMessageSufix() != null &&
                !getMessageSufix().trim().equals("")){
            data.append("\n");
            data.append(getMessageSufix());
        }
        
        return data.toString();
    }
}
