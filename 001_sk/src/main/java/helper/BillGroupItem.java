/*
 * A bill item that groups commodity items under one parent record, whose DAO is created with the
 * type code "GP". Saving writes the group record and then each child, numbered from 1 within the
 * group and linked to the group's id; deletion removes children before the group itself. Opening
 * reloads the children from the database, and conversion to a working bill item rebuilds them as
 * working commodity items. Statistics are gathered from the children only.
 */
package helper;

import holder.PluReportCategory;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import sk.tallemex.math.Number;

public class BillGroupItem extends BillItem
{
    protected List<BillCommodityItem> groupedItems = new ArrayList<BillCommodityItem>();
    
    public BillGroupItem()
    {
        super();
        instanceDao = new sk.tallemex.pos.data.dao.BillItem("GP");
    }
    public BillGroupItem(Long id)
    {
        // Errors while loading are logged and not thrown, so a failed load leaves a group holding
        // whatever open had set before the failure.
        this();
        try
        {
            open(id);
        }
        catch (SQLException e)
        {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }
    public int getGroupedItemsCount()
    {
        return groupedItems.size();
    }
    public void addGroupedItem(BillCommodityItem item)
    {
        // A child takes the group's action type when added, overwriting its own.
        item.setActionType(getActionType());
        groupedItems.add(item);
    }
    public BillCommodityItem getGroupedItem(int index)
    {
        return groupedItems.get(index);
    }
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        BillGroupItem obj = (BillGroupItem)super.clone();
        // A new list of cloned children is made so the copy and the original never change each
        // other's grouped items.
        obj.groupedItems = new ArrayList<BillCommodityItem>();
        for(int i = 0; i<groupedItems.size(); i++)
        {
            obj.addGroupedItem((BillCommodityItem) groupedItems.get(i).clone());
        }
        return obj;
    }
    @Override
    public void setActionType(Integer actionType)
    {
        // Children are updated before the group, so every child keeps the same action type as the
        // group.
        for(int i = 0; i<groupedItems.size(); i++)
        {
            groupedItems.get(i).setActionType(actionType);
        }
        super.setActionType(actionType);
    }
    @Override
    public void delete(Statement stmt) throws SQLException
    {
        for(int i = 0; i<getGroupedItemsCount(); i++)
        {
            getGroupedItem(i).delete(stmt);
        }
        super.delete(stmt);
    }
    @Override
    public void save(Statement stmt) throws SQLException
    {
        // The group record is saved first, then each child with getId() as its parent; numbering
        // restarts per group, so three children get 1, 2 and 3.
        super.save(stmt);
        for(int i = 0; i<getGroupedItemsCount(); i++)
        {
            getGroupedItem(i).setItemNumber(new Long(i+1));
            getGroupedItem(i).saveLikeChild(stmt, getId());
        }
    }
    @Override
    public void saveLikeChild(Statement stmt, Long parentId) throws SQLException
    {
        super.saveLikeChild(stmt, parentId);
        for(int i = 0; i<getGroupedItemsCount(); i++)
        {
            getGroupedItem(i).setItemNumber(new Long(i+1)); //set bill for grouped items, cant be nested group items
            // Unlike save, this also sets each child's bill to the group's bill before saving it
            // under the group.
            getGroupedItem(i).setBill(bill);
            getGroupedItem(i).saveLikeChild(stmt, getId());
        }
    }
    @Override
    public void open(Statement stmt, Long id) throws SQLException
    {
        super.open(stmt, id);
        // Children are cleared before reloading, so opening twice does not duplicate them; ids
        // that load as anything other than a commodity item are skipped.
        groupedItems.clear();
        List<Long> items = sk.tallemex.pos.data.db.controller.BillItem.getItemsIdForItem(stmt, id);
        for(Long itemId:items)
        {
            BillItem item = BillItem.getBillItem(itemId);
            if(item instanceof BillCommodityItem)
                groupedItems.add((BillCommodityItem) item);
        }
    }
    @Override
    public WorkingBillItem createWorkingBillItem(Integer actionType, Number exchangeRate) throws SQLException
    {
        WorkingBillGroupItem item = new WorkingBillGroupItem();
        setDataToWorkingBillItem(item, actionType, exchangeRate);
        return item;
    }

    @Override
    protected void setDataToWorkingBillItem(WorkingBillItem item, Integer actionType, Number exchangeRate) throws SQLException
    {
        super.setDataToWorkingBillItem(item, actionType, exchangeRate);
        if(item instanceof WorkingBillGroupItem)
        {
            WorkingBillGroupItem gItem = (WorkingBillGroupItem)item;
            for(int i = 0; i<getGroupedItemsCount(); i++)
            {
                gItem.addGroupedItem((WorkingBillCommodityItem) getGroupedItem(i).createWorkingBillItem(actionType, exchangeRate));
            }
        }
    }
    @Override
    public void generatePluStat(Map<String, PluReportCategory> data)
    {
        // The group adds nothing of its own to these reports; only its children are counted.
        for(int i = 0; i<getGroupedItemsCount();i++)
            getGroupedItem(i).generatePluStat(data);
    }
    @Override
    public void generateAssortmentStat(Map<String, Object[]> assortments)
    {
        for(int i = 0; i<getGroupedItemsCount();i++)
            getGroupedItem(i).generateAssortmentStat(assortments);
    }
    @Override
    public void generateCategoryStat(Map<String, Object[]> categories)
    {
        for(int i = 0; i<getGroupedItemsCount();i++)
            getGroupedItem(i).generateCategoryStat(categories);
    }
}
