/*
 * Commodity item of kind "SC" that can carry one extra commodity item, its container. The
 * container is stored as a child row marked by a fixed item number. The price total, action type,
 * clone, delete, save, open, working-item conversion and PLU statistics all pass on to the
 * container when one is set.
 */
package helper;

import holder.PluReportCategory;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import sk.tallemex.pos.data.dao.BillItemOtherInfo;

public class BillCommodityItemWithContainer extends BillCommodityItem {

    /**
     * Item number that marks a stored child as the container; open looks for it.
     */
    private static final Long CONTAINER_ITEM_NUMBER = 999999999999L;
    /**
     * Null when there is no container; every method that cascades checks this first.
     */
    protected BillCommodityItem container = null;

    public BillCommodityItemWithContainer() {
        super();
        this.instanceDao = new sk.tallemex.pos.data.dao.BillItem("SC");
        this.instanceDaoOtherInfo = new BillItemOtherInfo();
    }
    
    /**
     * Loads through open; an SQLException is logged and not rethrown.
     */
    public BillCommodityItemWithContainer(Long id) {
        super();

        try {
            open(id);
        } catch (SQLException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    public BillCommodityItem getContainer() {
        return container;
    }

    /**
     * Passing null detaches the container. A non-null container takes this item's current action
     * type.
     */
    public void setContainer(BillCommodityItem item) {
        container = item;
        if (container!=null)
        {
            container.setActionType(getActionType());
        }
    }
    /**
     * A corrected item counts as zero together with its container. Otherwise the container's total
     * for the same type is added to this item's total.
     */
    @Override
    public sk.tallemex.math.Number getTotalPriceWithVat(int type) {
        if (isCorrected()) {
            return sk.tallemex.math.Number.ZERO;
        }
        sk.tallemex.math.Number total = super.getTotalPriceWithVat(type);

        if (container != null) {
            total = total.add(container.getTotalPriceWithVat(type));
        }

        return total;
    }
    /**
     * The container is deep-copied, so the clone and the original do not share it.
     */
    @Override
    public BillCommodityItemWithContainer clone() throws CloneNotSupportedException {
        BillCommodityItemWithContainer obj = (BillCommodityItemWithContainer) super.clone();

        if (container == null) {
            obj.container = null;
        } else {
            obj.container = (BillCommodityItem) container.clone();
        }
        return obj;
    }

    @Override
    public void setActionType(Integer actionType) {
        if (container != null) {
            container.setActionType(actionType);
        }
        super.setActionType(actionType);
    }

    /**
     * The container row is deleted before this item's row.
     */
    @Override
    public void delete(Statement stmt) throws SQLException {
        if (container != null) {
            container.delete(stmt);
        }

        super.delete(stmt);
    }

    /**
     * This item is saved first so that getId() is available. The container is then saved as a
     * child with the marker number and is given this item's bill.
     */
    @Override
    public void save(Statement stmt) throws SQLException {
        super.save(stmt);

        if (container != null) {
            container.setItemNumber(CONTAINER_ITEM_NUMBER);
            container.setBill(this.bill);
            container.saveLikeChild(stmt, getId());
        }
    }

    /**
     * The container is nested under this item's id, not under parentId.
     */
    @Override
    public void saveLikeChild(Statement stmt, Long parentId) throws SQLException {
        super.saveLikeChild(stmt, parentId);

        if (container != null) {
            container.setItemNumber(CONTAINER_ITEM_NUMBER);
            container.saveLikeChild(stmt, getId());
        }
    }

    /**
     * container is reset first, so an item with no marked child ends up with none. If several
     * children carry the marker, the last one read is kept; children that are not commodity items
     * are ignored.
     */
    @Override
    public void open(Statement stmt, Long id) throws SQLException {
        super.open(stmt, id);

        container = null;

        List<Long> items = sk.tallemex.pos.data.db.controller.BillItem.getItemsIdForItem(stmt, id);
        BillItem item;

        for (Long itemId : items) {
            item = BillItem.getBillItem(itemId.longValue());

            if (CONTAINER_ITEM_NUMBER.equals(item.getItemNumber())) {
                if (item instanceof BillCommodityItem) {
                    container = (BillCommodityItem) item;
                }
            }
        }
    }

    @Override
    public WorkingBillItem createWorkingBillItem(Integer actionType,sk.tallemex.math.Number exchangeRate) throws SQLException {
        WorkingBillCommodityItemWithContainer item = new WorkingBillCommodityItemWithContainer();

        setDataToWorkingBillItem(item,actionType,exchangeRate);

        return item;
    }

    /**
     * The container is converted with the same action type and exchange rate.
     */
    @Override
    protected void setDataToWorkingBillItem(WorkingBillItem item,Integer actionType,sk.tallemex.math.Number exchangeRate) throws SQLException {
        super.setDataToWorkingBillItem(item,actionType,exchangeRate);

        if (item instanceof WorkingBillCommodityItemWithContainer) {
            WorkingBillCommodityItemWithContainer cItem = (WorkingBillCommodityItemWithContainer) item;

            if (getContainer() != null) {
                cItem.setContainer((WorkingBillCommodityItem) getContainer().createWorkingBillItem(actionType,exchangeRate));
            }
        }
    }

    /**
     * The container's figures are added to the same map after this item's own figures.
     */
    @Override
    public void generatePluStat(Map<String, PluReportCategory> data) {
        super.generatePluStat(data);

        if (container != null) {
            container.generatePluStat(data);
        }
    }
}
