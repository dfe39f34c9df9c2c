/*
 * Stores one discount program entry: an index, an amount and a text, saved through XStream. The
 * Real accessors multiply by -1 in both directions, so setRealDiscountAmount(10) stores -10 and
 * getRealDiscountAmount then returns 10, while setDiscountAmount and getDiscountAmount use the
 * stored value as it is. readResolve turns a missing text into an empty string.
 */
package helper.setup.shopper;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Discount")
public class DiscountLevel
{
    //MOJE POZNAMKY: Cislo zlavnoveho programu, zlava, a popis.
    @XStreamAlias("DiscountIndex")
    private int discountIndex;
    @XStreamAlias("DiscountAmount")
    private double discountAmount = 0;
    @XStreamAlias("DiscountText")
    private String discountText = "";

    public DiscountLevel()
    {
        // Passes null text, which overrides the empty-string initializer, so a blank level holds
        // null text until it is set or loaded.
        this(1,0,null);
    }

    public DiscountLevel(int discountIndex, double amount, String discountText)
    {
        this.discountIndex = discountIndex;
        this.discountAmount = amount;
        this.discountText = discountText;
    }

    public int getDiscountIndex()
    {
        return discountIndex;
    }

    public void setDiscountIndex(int discountIndex)
    {
        this.discountIndex = discountIndex;
    }

    public void setDiscountAmount(double discountAmount)
    {
        this.discountAmount = discountAmount;
    }

    public double getDiscountAmount()
    {
        return discountAmount;
    }

    public void setDiscountText(String discountText)
    {
        this.discountText = discountText;
    }

    public String getDiscountText()
    {
        return discountText;
    }

    public void setRealDiscountAmount(double discountAmount)
    {
        this.discountAmount = -1.0 * discountAmount;
    }

    public double getRealDiscountAmount()
    {
        return -1.0 * discountAmount;
    }

    protected Object readResolve()
    {
        if(discountText == null)
        {
            discountText = "";
        }
        return this;
    }
}
