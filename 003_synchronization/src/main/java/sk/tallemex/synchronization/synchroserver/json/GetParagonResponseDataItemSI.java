/*
 * Carries one commodity line of a paragon between JSON and the working bill. toBillItem fills a
 * WorkingBillCommodityItem's main record and its other-info record from the fields. It then opens
 * the warehouse and the commodity by code to build the ConcreteCommodity the item needs, and
 * appends the item to the bill. fromBillItem performs the reverse copy from such an item, turning
 * Number values into BigDecimal and the VAT into an int. Both methods cover the same field set, so
 * a field added to one has to be handled in the other as well.
 */
package sk.tallemex.synchronization.synchroserver.json;

import helper.Commodity;
import helper.WorkingBill;
import helper.WorkingBillCommodityItem;

import holder.ConcreteCommodity;

import java.math.BigDecimal;
import java.sql.Timestamp;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.pos.data.db.controller.Users;

public class GetParagonResponseDataItemSI implements GetParagonResponseDataItemInterface
{
    /**
     * Action type copied unchanged into the item, unlike the message and subtotal lines, which
     * always use the commodity-sell type.
     */
    private Integer actionType;
    private String itemName;
    private BigDecimal unitPriceWithVat;
    private Long teller;
    private Timestamp creationTime;
    private String messagePrefix;
    private String messageSufix;
    /**
     * Commodity code; it is both stored on the item and used to open the commodity record in
     * toBillItem.
     */
    private String plu;
    private String batch;
    /**
     * Warehouse code, used to open the warehouse for the concrete commodity.
     */
    private String warehouse;
    /**
     * VAT held as an integer; it is wrapped in a Number on import and read back through intValue
     * on export.
     */
    private Integer vat;
    /**
     * Stored in the item's other-info record, separately from the unit price, which goes to the
     * main record.
     */
    private BigDecimal amount;

    public GetParagonResponseDataItemSI()
    {
    }

    public Integer getActionType()
    {
        return actionType;
    }

    public void setActionType(Integer actionType)
    {
        this.actionType = actionType;
    }

    public String getItemName()
    {
        return itemName;
    }

    public void setItemName(String itemName)
    {
        this.itemName = itemName;
    }

    public BigDecimal getUnitPriceWithVat()
    {
        return unitPriceWithVat;
    }

    public void setUnitPriceWithVat(BigDecimal unitPriceWithVat)
    {
        this.unitPriceWithVat = unitPriceWithVat;
    }

    public Long getTeller()
    {
        return teller;
    }

    public void setTeller(Long teller)
    {
        this.teller = teller;
    }

    public Timestamp getCreationTime()
    {
        return creationTime;
    }

    public void setCreationTime(Timestamp creationTime)
    {
        this.creationTime = creationTime;
    }

    public String getMessagePrefix()
    {
        return messagePrefix;
    }

    public void setMessagePrefix(String messagePrefix)
    {
        this.messagePrefix = messagePrefix;
    }

    public String getMessageSufix()
    {
        return messageSufix;
    }

    public void setMessageSufix(String messageSufix)
    {
        this.messageSufix = messageSufix;
    }

    public String getPlu()
    {
        return plu;
    }

    public void setPlu(String plu)
    {
        this.plu = plu;
    }

    public String getBatch()
    {
        return batch;
    }

    public void setBatch(String batch)
    {
        this.batch = batch;
    }

    public String getWarehouse()
    {
        return warehouse;
    }

    public void setWarehouse(String warehouse)
    {
        this.warehouse = warehouse;
    }

    public Integer getVat()
    {
        return vat;
    }

    public void setVat(Integer vat)
    {
        this.vat = vat;
    }

    public BigDecimal getAmount()
    {
        return amount;
    }

    public void setAmount(BigDecimal amount)
    {
        this.amount = amount;
    }

    @Override
    public void toBillItem(WorkingBill bill, Integer rowId, String itemType) throws Exception
    {
        WorkingBillCommodityItem i = new WorkingBillCommodityItem();

        i.getInstanceDao().setActionType(this.actionType);
        i.getInstanceDao().setUnitPriceWithVat(new Number(this.unitPriceWithVat));
        i.setUser(Users.open(this.teller));
        i.getInstanceDao().setCreationTime(this.creationTime);
        // An empty prefix is stored as null, so an item exported again through fromBillItem
        // reports null for it.
        if ((this.messagePrefix != null) && (!this.messagePrefix.equals("")))
            i.getInstanceDao().setMessagePrefix(this.messagePrefix);
        else
            i.getInstanceDao().setMessagePrefix(null);
        // The suffix gets the same null-or-empty-to-null handling as the prefix.
        if ((this.messageSufix != null) && (!this.messageSufix.equals("")))
            i.getInstanceDao().setMessageSufix(this.messageSufix);
        else
            i.getInstanceDao().setMessageSufix(null);
        i.getInstanceDaoOtherInfo().setCommodityCode(this.plu);
        i.getInstanceDaoOtherInfo().setCommodityBatch(this.batch);
        i.getInstanceDaoOtherInfo().setWarehouseCode(this.warehouse);
        i.getInstanceDaoOtherInfo().setVat(new Number(this.vat));
        i.getInstanceDaoOtherInfo().setAmount(new Number(this.amount));

        // The warehouse is looked up by the code just written to the other-info record, so the
        // setters above must run before this lookup.
        Warehouse w = sk.tallemex.pos.data.db.controller.Warehouse.open(i.getInstanceDaoOtherInfo().getWarehouseCode());
        // The commodity record is opened by PLU and wrapped in the helper Commodity type that
        // ConcreteCommodity takes.
        Commodity c = new Commodity(sk.tallemex.pos.data.db.controller.Commodity.open(this.plu));
        // Batch and VAT are read back from the other-info record, which ties the concrete
        // commodity to the same values stored on the item.
        ConcreteCommodity commodity = new ConcreteCommodity(w, c, i.getInstanceDaoOtherInfo().getCommodityBatch(), i.getInstanceDaoOtherInfo().getVat());
        i.setCommodity(commodity);

        i.getInstanceDao().setItemName(this.itemName);

        bill.add(i, false);
    }

    @Override
    public void fromBillItem(Object i)
    {
        // Other object types are ignored, leaving every field as it was.
        if (i instanceof WorkingBillCommodityItem)
        {
            WorkingBillCommodityItem data = (WorkingBillCommodityItem)i;
            this.actionType = data.getInstanceDao().getActionType();
            this.unitPriceWithVat = data.getInstanceDao().getUnitPriceWithVat().getBigDecimal();
            // A null user gives a null teller rather than calling getId on null.
            if (data.getUser() == null)
                this.teller = null;
            else
                this.teller = data.getUser().getId();
            this.creationTime = data.getInstanceDao().getCreationTime();
            this.messagePrefix = data.getInstanceDao().getMessagePrefix();
            this.messageSufix = data.getInstanceDao().getMessageSufix();
            this.plu = data.getInstanceDaoOtherInfo().getCommodityCode();
            this.batch = data.getInstanceDaoOtherInfo().getCommodityBatch();
            this.warehouse = data.getInstanceDaoOtherInfo().getWarehouseCode();
            this.vat = data.getInstanceDaoOtherInfo().getVat().intValue();
            this.amount = data.getInstanceDaoOtherInfo().getAmount().getBigDecimal();
            this.itemName = data.getInstanceDao().getItemName();
        }
    }
}
