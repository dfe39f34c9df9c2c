/*
 * Bill item of kind "AP" that owns an ordered list of child commodity items. Each child takes the
 * pack's action type when it is added, and again whenever the pack's action type changes. Saving
 * writes the pack row first and then each child as a row under the pack's id. Deleting removes the
 * children before the pack, and opening rebuilds the list from the stored children. Conversion to
 * a working item converts each child as well.
 */
package helper;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sk.tallemex.pos.data.dao.BillItemOtherInfo;

public class BillActionPackItem extends BillCommodityItemWithContainer {

    /**
     * Children in bill order; on save their position gives item numbers 1 to n.
     */
    protected List<BillCommodityItem> actionPackItems = new ArrayList<BillCommodityItem>();

    public BillActionPackItem() {
        this.instanceDao = new sk.tallemex.pos.data.dao.BillItem("AP");
        this.instanceDaoOtherInfo = new BillItemOtherInfo();
    }
    
    /**
     * this() sets up the "AP" record before open replaces it; an SQLException is logged and not
     * rethrown.
     */
    public BillActionPackItem(Long id) {
        this();
        try {
            open(id);
        } catch (SQLException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }
    public int getActionPackItemsCount() {
        return actionPackItems.size();
    }

    /**
     * The child takes the pack's current action type when it is added.
     */
    public void addActionPackItem(BillCommodityItem item) {
        item.setActionType(getActionType());
        actionPackItems.add(item);
    }

    public BillCommodityItem getActionPackItem(int index) {
        return actionPackItems.get(index);
    }

    /**
     * Deep copy: each child is cloned into a new list. Adding through addActionPackItem sets the
     * clone's action type to the copied pack's action type.
     */
    @Override
    public BillActionPackItem clone() throws CloneNotSupportedException {
        BillActionPackItem obj = (BillActionPackItem) super.clone();
        obj.actionPackItems = new ArrayList<BillCommodityItem>();

        for (int i = 0; i < actionPackItems.size(); i++) {
            obj.addActionPackItem((BillCommodityItem) actionPackItems.get(i).clone());
        }

        return obj;
    }

    /**
     * Children are updated first, then the pack itself.
     */
    @Override
    public void setActionType(Integer actionType) {
        for (int i = 0; i < actionPackItems.size(); i++) {
             actionPackItems.get(i).setActionType(actionType);
        }
        super.setActionType(actionType);
    }
    /**
     * Child rows are removed before the pack row they belong to.
     */
    @Override
    public void delete(Statement stmt) throws SQLException {
        for (int i = 0; i < getActionPackItemsCount(); i++) {
            getActionPackItem(i).delete(stmt);
        }
        
        super.delete(stmt);
    }

    /**
     * The pack is saved first so that getId() can be read for the children. Numbering follows list
     * order, so the third child is saved with item number 3.
     */
    @Override
    public void save(Statement stmt) throws SQLException {
        super.save(stmt);

        for (int i = 0; i < getActionPackItemsCount(); i++) {
            getActionPackItem(i).setItemNumber(new Long(i + 1));
            getActionPackItem(i).saveLikeChild(stmt, getId());
        }
    }

    /**
     * The pack is saved under parentId while its own children are saved under the pack's id, so
     * nesting is kept at any depth.
     */
    @Override
    public void saveLikeChild(Statement stmt, Long parentId) throws SQLException {
        super.saveLikeChild(stmt, parentId);

        for (int i = 0; i < getActionPackItemsCount(); i++) {           
            getActionPackItem(i).setItemNumber(new Long(i + 1));
            getActionPackItem(i).saveLikeChild(stmt, getId());
        }
    }

    /**
     * The list is cleared so that opening again does not duplicate children. Stored children that
     * are not BillCommodityItem are skipped.
     */
    @Override
    public void open(Statement stmt, Long id) throws SQLException {
        super.open(stmt, id);

        actionPackItems.clear();

        List<Long> items = sk.tallemex.pos.data.db.controller.BillItem.getItemsIdForItem(stmt, id);
        BillItem item;

        for (Long itemId : items) {
            item = BillItem.getBillItem(itemId.longValue());

            if (item instanceof BillCommodityItem) {
                actionPackItems.add((BillCommodityItem) item);
            }
        }
    }
    
    /**
     * Returns the working-bill counterpart and fills it through setDataToWorkingBillItem.
     */
    @Override
    public WorkingBillItem createWorkingBillItem(Integer actionType,sk.tallemex.math.Number exchangeRate) throws SQLException {
        WorkingBillActionPackItem item = new WorkingBillActionPackItem();

        setDataToWorkingBillItem(item,actionType,exchangeRate);

        return item;
    }

    /**
     * Each child is converted with the same action type and exchange rate and is appended in list
     * order.
     */
    @Override
    protected void setDataToWorkingBillItem(WorkingBillItem item,Integer actionType,sk.tallemex.math.Number exchangeRate) throws SQLException {
        super.setDataToWorkingBillItem(item,actionType,exchangeRate);

        if (item instanceof WorkingBillActionPackItem) {
            WorkingBillActionPackItem aItem = (WorkingBillActionPackItem) item;

            for (int i = 0; i < getActionPackItemsCount(); i++) {
                aItem.addActionPackItem((WorkingBillCommodityItem) getActionPackItem(i).createWorkingBillItem(actionType, exchangeRate));
            }
        }
    }
}
