/*
 * Bean that keeps the commodity name itself and forwards index and commodity code reads and writes
 * to a wrapped helper HardPlu, which must be supplied through setHardPlu first.
 */
package sk.tallemex.pos.setup.bean;

public class HardPlu {

    private helper.setup.shopper.HardPlu hardPlu = null;
    private String commodityCode = "";
    private String commodityName = "";

    //constructor
    public HardPlu() {
    }

    //gets commodity name
    public String getCommodityName() {
        return commodityName;
    }

    //sets commodity name
    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    public helper.setup.shopper.HardPlu getHardPlu() {
        return hardPlu;
    }

    public void setHardPlu(helper.setup.shopper.HardPlu hardPlu) {
        this.hardPlu = hardPlu;
    }

    public int getHardPluIndex() {
        // Dereferences the wrapped object, so this and the other forwarding accessors throw
        // NullPointerException while it is still null.
        return hardPlu.getHardPluIndex();
    }

    public void setHardPluIndex(int hardPluIndex) {
        hardPlu.setHardPluIndex(hardPluIndex);
    }

    public String getCommodityCode() {
        // Reads from the wrapped object, not from this bean's commodityCode field.
        return hardPlu.getCommodityCode();
    }

    public void setCommodityCode(String commodityCode) {
        hardPlu.setCommodityCode(commodityCode);
    }

}
