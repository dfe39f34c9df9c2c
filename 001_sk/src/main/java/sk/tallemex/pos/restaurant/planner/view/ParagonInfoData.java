/*
 * Carries one paragon's data for drawing on the plan, as mutable fields with plain getters and
 * setters and no checks. TextPanel picks the text color from type and builds one line from
 * subtable, teller and price, with the customer, when set, on a line of its own.
 */
package sk.tallemex.pos.restaurant.planner.view;

import sk.tallemex.math.Number;

/**
 * One paragon shown on a table of the plan.
 */
public class ParagonInfoData {

    /** Paragon of this POS, or of no POS. */
    public static final int TYPE_OWN = 1;
    /** Paragon that is just open. */
    public static final int TYPE_OPEN = 2;
    /** Paragon of another POS. */
    public static final int TYPE_FOREIGN = 3;

    private String table;
    private String subtable;
    private String teller;
    /**
     * May stay null; TextPanel then leaves the price out, and otherwise prints it with two
     * decimals.
     */
    private Number totalPrice;
    private String customer;
    /**
     * Defaults to TYPE_OWN; TextPanel draws any value other than TYPE_OPEN or TYPE_FOREIGN in the
     * own color.
     */
    private int type = TYPE_OWN;

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getSubtable() {
        return subtable;
    }

    public void setSubtable(String subtable) {
        this.subtable = subtable;
    }

    public String getTeller() {
        return teller;
    }

    public void setTeller(String teller) {
        this.teller = teller;
    }

    public Number getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(Number totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
