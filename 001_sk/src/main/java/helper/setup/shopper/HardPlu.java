/*
 * Binds a HardPlu index to a commodity code, saved through XStream; a blank instance has index 1
 * and an empty code. The class has no readResolve, so nothing fills in a missing code after
 * loading.
 */
package helper.setup.shopper;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("HardPlu")
public class HardPlu
{
    @XStreamAlias("HardPluIndex")
    private int hardPluIndex;
    @XStreamAlias("CommodityCode")
    private String commodityCode = "";

    public HardPlu()
    {
        this(1, "");
    }

    public HardPlu(int hardPluIndex, String commodityCode)
    {
        this.hardPluIndex = hardPluIndex;
        this.commodityCode = commodityCode;
    }

    public String getCommodityCode()
    {
        return commodityCode;
    }

    public int getHardPluIndex()
    {
        return hardPluIndex;
    }

    public void setCommodityCode(String commodityCode)
    {
        this.commodityCode = commodityCode;
    }

    public void setHardPluIndex(int hardPluIndex)
    {
        this.hardPluIndex = hardPluIndex;
    }
}
