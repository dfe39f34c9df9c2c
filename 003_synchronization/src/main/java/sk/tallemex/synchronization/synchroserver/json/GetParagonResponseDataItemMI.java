/*
 * Carries a free-text message line of a paragon between JSON and the working bill. toBillItem
 * builds a WorkingBillMessageItem from the message, teller and creation time and appends it to the
 * bill. fromBillItem copies those three fields back from such an item.
 */
package sk.tallemex.synchronization.synchroserver.json;

import helper.WorkingBill;
import helper.WorkingBillMessageItem;

import java.sql.Timestamp;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.WorkingBillItem;
import sk.tallemex.pos.data.db.controller.Users;

public class GetParagonResponseDataItemMI implements GetParagonResponseDataItemInterface
{
    private String message;
    private Long teller;
    private Timestamp creationTime;

    public GetParagonResponseDataItemMI()
    {
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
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
        WorkingBillMessageItem i = new WorkingBillMessageItem();

        // The message line is stored under the commodity-sell action type with a zero unit price;
        // only the text, teller and time come from this object.
        i.getInstanceDao().setActionType(WorkingBillItem.BILL_ITEM_COMMODITY_SELL);
        i.getInstanceDao().setItemName(this.message);
        i.getInstanceDao().setUnitPriceWithVat(Number.ZERO);
        i.setUser(Users.open(this.teller));
        i.getInstanceDao().setCreationTime(this.creationTime);

        bill.add(i, false);
    }

    @Override
    public void fromBillItem(Object i)
    {
        // Any object other than a WorkingBillMessageItem is ignored and leaves the fields
        // unchanged.
        if (i instanceof WorkingBillMessageItem)
        {
            WorkingBillMessageItem data = (WorkingBillMessageItem)i;
            this.message = data.getInstanceDao().getItemName();
            // A bill item without a user yields a null teller instead of calling getId on null.
            if (data.getUser() == null)
                this.teller = null;
            else
                this.teller = data.getUser().getId();
            this.creationTime = data.getInstanceDao().getCreationTime();
        }
    }
}
