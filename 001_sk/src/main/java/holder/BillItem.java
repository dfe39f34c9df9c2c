/*
 * Wraps a helper.BillItem as a node in a tree of selectable bill lines whose quantities can be
 * changed. The constructor builds child nodes for action-pack members and for an attached
 * container, and addItem keeps the parent links and 1-based indices. The use flag cascades down
 * the tree.
 */
package holder;

import helper.BillActionPackItem;
import helper.BillCommodityItem;
import helper.BillCommodityItemWithContainer;

import java.util.ArrayList;
import java.util.List;

import sk.tallemex.math.Number;

public class BillItem {
    /**
     * Holds the 1-based position among the parent's children, set by addItem. Removing a child
     * leaves the siblings' indices as they were, and setIndex can change them.
     */
    private int                               index      = 1;

    /** Original bill item */
    private helper.BillItem                   item;

    /** Whether this item (and its children) is used */
    private Boolean                           useIt      = true;

    /** Quantity */
    private Number                            amount     = Number.ZERO;

    private BillItem                          parent     = null;

    /** Child items (action pack items, container) */
    private List<BillItem>                    childItems = new ArrayList<BillItem>();

    public BillItem(helper.BillItem item) {
	this.item = item;
	// Lines that are not commodity lines, such as an action pack, count as one; commodity lines
	// take their real amount instead.
	amount = Number.ONE;
	if (item instanceof BillCommodityItem) {
	    amount = ((BillCommodityItem) item).getRealAmount();
	}
	if (item instanceof BillActionPackItem) {
	    BillActionPackItem apItem = (BillActionPackItem) item;
	    // Each member is wrapped recursively, so nested packs or containers become deeper nodes of
	    // the tree.
	    for (int i = 0; i < apItem.getActionPackItemsCount(); i++) {
		addItem(new BillItem(apItem.getActionPackItem(i)));
	    }
	}
	if (item instanceof BillCommodityItemWithContainer) {
	    BillCommodityItemWithContainer cItem = (BillCommodityItemWithContainer) item;
	    if (cItem.getContainer() != null) {
		addItem(new BillItem(cItem.getContainer()));
	    }
	}
    }

    public Boolean getUseIt() {
	return useIt;
    }

    /**
     * Applies the flag to this node and, recursively, to every descendant, so turning a parent off
     * turns off its whole subtree.
     */
    public void setUseIt(Boolean useIt) {
	this.useIt = useIt;
	for (int i = 0; i < childItems.size(); i++) {
	    childItems.get(i).setUseIt(useIt);
	}
    }

    public helper.BillItem getItem() {
	return item;
    }

    public Number getAmount() {
	return amount;
    }

    public void setAmount(Number amount) {
	this.amount = amount;
    }

    public BillItem getParent() {
	return parent;
    }

    public int getItemCount() {
	return childItems.size();
    }

    /**
     * Sets the child's parent and gives it the new child count as its index, so the third child
     * added gets index 3.
     */
    public void addItem(BillItem item) {
	childItems.add(item);
	item.parent = this;
	item.index = childItems.size();
    }

    public BillItem getItem(int index) {
	return childItems.get(index);
    }

    /**
     * Clears the removed child's parent link; an index out of range throws
     * IndexOutOfBoundsException from the list.
     */
    public BillItem removeItem(int index) {
	BillItem item = childItems.remove(index);
	item.parent = null;
	return item;
    }

    /**
     * Returns false and leaves the node's parent link untouched when the node is not a child of
     * this one.
     */
    public boolean removeItem(BillItem item) {
	if (childItems.remove(item)) {
	    item.parent = null;
	    return true;
	} else {
	    return false;
	}
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }


}
