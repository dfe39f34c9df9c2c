/*
 * Carries a subtotal line of a paragon between JSON and the working bill. toBillItem builds a
 * WorkingBillSubTotalItem and appends it, and fromBillItem copies the fields back from such an
 * item. In both directions the subtotal amount travels in the item's unit-price-with-VAT field.
 */
package sk.tallemex.synchronization.synchroserver.json;

import helper.WorkingBill;
import helper.WorkingBillSubTotalItem;

import java.math.BigDecimal;
import java.sql.Timestamp;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.WorkingBillItem;
import sk.tallemex.pos.data.db.controller.Users;

public class GetParagonResponseDataItemST implements GetParagonResponseDataItemInterface
{
    private String itemName;
    /**
     * Subtotal value, stored as the item's unit price with VAT; for example, 12.50 becomes a
     * Number of 12.50 in setUnitPriceWithVat and is read back with getBigDecimal.
     */
    private BigDecimal amount;
    private Long teller;
    private Timestamp creationTime;

    public GetParagonResponseDataItemST()
    {
    }

    public String getItemName()
    {
        return itemName;
    }

    public void setItemName(String itemName)
    {
        this.itemName = itemName;
    }

    public BigDecimal getAmount()
    {
        return amount;
    }

    public void setAmount(BigDecimal amount)
    {
        this.amount = amount;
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

    @Override
    public void toBillItem(WorkingBill bill, Integer rowId, String itemType) throws Exception
    {
        WorkingBillSubTotalItem i = new WorkingBillSubTotalItem();

        // Subtotal rows reuse the commodity-sell action type rather than carrying one of their
        // own.
        i.getInstanceDao().setActionType(WorkingBillItem.BILL_ITEM_COMMODITY_SELL);
        i.getInstanceDao().setItemName(this.itemName);
        i.getInstanceDao().setUnitPriceWithVat(new Number(this.amount));
        i.setUser(Users.open(this.teller));
        i.getInstanceDao().setCreationTime(this.creationTime);

        bill.add(i, false);
    }

    @Override
    public void fromBillItem(Object i)
    {
        // Only WorkingBillSubTotalItem instances are copied; any other object is ignored.
        if (i instanceof WorkingBillSubTotalItem)
        {
            WorkingBillSubTotalItem data = (WorkingBillSubTotalItem)i;
            this.itemName = data.getInstanceDao().getItemName();
            this.amount = data.getInstanceDao().getUnitPriceWithVat().getBigDecimal();
            // A missing user maps to a null teller.
            if (data.getUser() == null)
                this.teller = null;
            else
                this.teller = data.getUser().getId();
            this.creationTime = data.getInstanceDao().getCreationTime();
        }
    }
}
