/*
 * Holds seven boolean switches that XStream maps to XML elements under CommodityBehaviour. Each
 * starts as true and has a plain getter and setter, and the class itself applies no logic to them.
 */
package helper.setup;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("CommodityBehaviour")
public class CommodityBehaviour {
    /**
     * The alias fixes the XML element name, so renaming a field keeps existing setup files
     * readable, while changing an alias does not.
     */
    @XStreamAlias("UseVatFromCategory")
    private boolean useVatFromCategory = true;

    @XStreamAlias("UseActionPackFromCategory")
    private boolean useActionPackFromCategory = true;

    @XStreamAlias("UseReturnableContainerFromCategory")
    private boolean useReturnableContainerFromCategory = true;

    @XStreamAlias("UseTicketRestaurantFromCategory")
    private boolean useTicketRestaurantFromCategory = true;

    @XStreamAlias("UseSerialNumberFromCategory")
    private boolean useSerialNumberFromCategory = true;

    @XStreamAlias("UseWeightedCommodityFromCategory")
    private boolean useWeightedCommodityFromCategory = true;

    @XStreamAlias("UsePrinterFromCategory")
    private boolean usePrinterFromCategory = true;

    /**
     * Getters and setters pair up one to one with the fields, and none of them validates or
     * derives a value.
     */
    public boolean isUseActionPackFromCategory() {
        return useActionPackFromCategory;
    }

    public boolean isUseReturnableContainerFromCategory() {
        return useReturnableContainerFromCategory;
    }

    public boolean isUseSerialNumberFromCategory() {
        return useSerialNumberFromCategory;
    }

    public boolean isUseTicketRestaurantFromCategory() {
        return useTicketRestaurantFromCategory;
    }

    public boolean isUseVatFromCategory() {
        return useVatFromCategory;
    }

    public boolean isUseWeightedCommodityFromCategory() {
        return useWeightedCommodityFromCategory;
    }

    public boolean isUsePrinterFromCategory() {
        return usePrinterFromCategory;
    }

    public void setUseActionPackFromCategory(boolean useActionPackFromCategory) {
        this.useActionPackFromCategory = useActionPackFromCategory;
    }

    public void setUsePrinterFromCategory(boolean usePrinterFromCategory) {
        this.usePrinterFromCategory = usePrinterFromCategory;
    }

    public void setUseReturnableContainerFromCategory(boolean useReturnableContainerFromCategory) {
        this.useReturnableContainerFromCategory = useReturnableContainerFromCategory;
    }

    public void setUseSerialNumberFromCategory(boolean useSerialNumberFromCategory) {
        this.useSerialNumberFromCategory = useSerialNumberFromCategory;
    }

    public void setUseTicketRestaurantFromCategory(boolean useTicketRestaurantFromCategory) {
        this.useTicketRestaurantFromCategory = useTicketRestaurantFromCategory;
    }

    public void setUseVatFromCategory(boolean useVatFromCategory) {
        this.useVatFromCategory = useVatFromCategory;
    }

    public void setUseWeightedCommodityFromCategory(boolean useWeightedCommodityFromCategory) {
        this.useWeightedCommodityFromCategory = useWeightedCommodityFromCategory;
    }

}
