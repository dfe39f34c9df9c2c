/*
 * Evaluates one AmountDiscount against the commodity items of a bill. addItem collects the items
 * the discount covers, and their real amounts form a running total. getDiscount builds a discount
 * line for a new item by comparing that total before and after the item, depending on the discount
 * type. The discount line carries the negated discount as its unit price, and the limit type
 * raises an exception instead of returning a line.
 */
package helper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import localization.Localization;

public class BillAmountDiscount extends BillItem {

    /**
     * Rule applied to every item; it decides membership and the type-specific calculation.
     */
    private AmountDiscount amountDiscount;
    /**
     * Items accepted so far; their real amounts make up the running total.
     */
    private List<BillCommodityItem> item = new ArrayList<BillCommodityItem>();

    public BillAmountDiscount(AmountDiscount amountDiscount) {
        this.amountDiscount = amountDiscount;
    }

    /**
     * Returns false and stores nothing when the discount does not cover the item's commodity.
     */
    public boolean addItem(BillCommodityItem wItem) {
        if (amountDiscount.containCommodity(wItem.getCommodity().getCommodity())) {
            item.add(wItem);

            return true;
        }

        return false;
    }

    /**
     * Sums getRealAmount over the collected items; with no items the result is ZERO.
     */
    public sk.tallemex.math.Number getTotalAmount() {
        sk.tallemex.math.Number amount = sk.tallemex.math.Number.ZERO;

        for (int i = 0; i < item.size(); i++) {
            amount = amount.add(item.get(i).getRealAmount());
        }

        return amount;
    }

    /**
     * Returns null for commodities that are not covered and whenever the computed discount is
     * zero. The item passed in is not added to the total here.
     */
    public BillDiscountItem getDiscount(BillCommodityItem wItem) throws Exception {
        if (!amountDiscount.containCommodity(wItem.getCommodity().getCommodity())) {
            return null;
        }

        BillDiscountItem dItem = new BillDiscountItem();

        dItem.setDiscountedItem(wItem);
        sk.tallemex.math.Number discount = sk.tallemex.math.Number.ZERO;
        sk.tallemex.math.Number totalAmount = getTotalAmount();

        switch (amountDiscount.getDiscountType()) {
            case AmountDiscount.VELKY_NAKUP:
                break;
            case AmountDiscount.MNOZSTEVNA_ZLAVA:

                // Counts how many whole multiples of the threshold are reached before and after
                // the item, and prices the difference at the special price. For example, with a
                // threshold of 10, a total of 10 and an item of 10, the count goes from 1 to 2, so
                // the discount is 1 × the special price.
                int discountedUpToDate = totalAmount.divide(amountDiscount.getAmount()).intValue();
                int discountedNow = (totalAmount.add(wItem.getRealAmount())).divide(amountDiscount.getAmount()).intValue();
                discount = (new sk.tallemex.math.Number(discountedNow - discountedUpToDate)).multiply(amountDiscount.getSpecialPrice());
                break;

            case AmountDiscount.ONE_GRATIS:
                // Uses the same count of thresholds reached, but prices each newly reached step at
                // the item's own unit price with VAT.
                int gratisUpToDate = totalAmount.divide(amountDiscount.getAmount()).intValue();
                int gratisNow = (totalAmount.add(wItem.getRealAmount())).divide(amountDiscount.getAmount()).intValue();
                discount = (new sk.tallemex.math.Number(gratisNow - gratisUpToDate)).multiply(wItem.getUnitPriceWithVat());
                break;

            case AmountDiscount.ZLAVA_NA_ZAKAZNIKA:

                // Only quantity up to the cap held in getAmount is discounted, at the special
                // price per unit.
                sk.tallemex.math.Number remainingAmount = amountDiscount.getAmount().subtract(totalAmount);

                // A negative amount (a return) is given a negative discount when the new total
                // falls below the cap. For example, with a cap of 10, a total of 12 and an item of
                // -4, the discount is 8 - 10 = -2 × the special price. If the new total is still
                // at or above the cap, null is returned.
                if (wItem.getRealAmount().compareTo(sk.tallemex.math.Number.ZERO) < 0) {
                    if (totalAmount.add(wItem.getRealAmount()).compareTo(amountDiscount.getAmount()) < 0) {
                        discount = totalAmount.add(wItem.getRealAmount()).subtract(totalAmount.compareTo(amountDiscount.getAmount()) < 0 ? totalAmount : amountDiscount.getAmount());
                        discount = discount.multiply(amountDiscount.getSpecialPrice());
                    } else {
                        return null;
                    }
                } else {
                    // For a positive amount with a cap of 10: a total of 7 and an item of 5 gives
                    // 3 × the special price, and a total of 2 and an item of 5 gives 5 × the
                    // special price. A total already at the cap returns null.
                    if (totalAmount.compareTo(amountDiscount.getAmount()) < 0) {
                        if (amountDiscount.getAmount().subtract(totalAmount).compareTo(wItem.getRealAmount()) <= 0) {
                            discount = amountDiscount.getAmount().subtract(totalAmount).multiply(amountDiscount.getSpecialPrice());
                        } else {
                            discount = wItem.getRealAmount().multiply(amountDiscount.getSpecialPrice());
                        }
                    } else {
                        return null;
                    }
                }
                break;

            // Throws when the total including this item goes past the limit. Otherwise the
            // discount stays zero, so null is returned.
            case AmountDiscount.LIMIT_NA_ZAKAZNIKA:
                totalAmount = totalAmount.add(wItem.getRealAmount());

                if (amountDiscount.getAmount().compareTo(totalAmount) < 0) {
                    
                    throw new Exception(Localization.getString("errorMessage.customer_limit_exceed")+ " [ Limit: "+amountDiscount.getAmount()+" ]");
                }
                break;
        }

        // Also covers VELKY_NAKUP and the limit type, which leave the discount at zero.
        if (discount.compareTo(sk.tallemex.math.Number.ZERO) == 0) {
            return null;
        }

        // The value is negated so that a positive discount lowers the bill total.
        dItem.setUnitPriceWithVat(discount.negate());
        dItem.setItemName(amountDiscount.getName());

        return dItem;
    }

    /**
     * The working item is bound to the same AmountDiscount instance.
     */
    @Override
    public WorkingBillItem createWorkingBillItem(Integer actionType,sk.tallemex.math.Number exchangeRate) throws SQLException {
        WorkingBillAmountDiscount item = new WorkingBillAmountDiscount(amountDiscount);

        setDataToWorkingBillItem(item,actionType,exchangeRate);

        return item;
    }

    @Override
    protected void setDataToWorkingBillItem(WorkingBillItem item,Integer actionType,sk.tallemex.math.Number exchangeRate) throws SQLException {
        super.setDataToWorkingBillItem(item,actionType,exchangeRate);

        if (item instanceof WorkingBillAmountDiscount) {
                WorkingBillAmountDiscount discount = (WorkingBillAmountDiscount) item;
        }
    }
}
