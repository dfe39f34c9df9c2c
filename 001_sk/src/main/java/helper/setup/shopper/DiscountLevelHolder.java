/*
 * Pairs a discount amount, held as an sk.tallemex.math.Number, with its text; unlike DiscountLevel
 * it has no XStream alias and no index, and both values come from the constructor and can be
 * replaced by the setters.
 */
package helper.setup.shopper;

public class DiscountLevelHolder
{
    private sk.tallemex.math.Number discountAmount;
    private String discountText;

    public DiscountLevelHolder(sk.tallemex.math.Number discountAmount, String discountText)
    {
        this.discountAmount = discountAmount;
        this.discountText = discountText;
    }

    public sk.tallemex.math.Number getDiscountAmount()
    {
        return discountAmount;
    }

    public void setDiscountAmount(sk.tallemex.math.Number discountAmount)
    {
        this.discountAmount = discountAmount;
    }

    public String getDiscountText()
    {
        return discountText;
    }

    public void setDiscountText(String discountText)
    {
        this.discountText = discountText;
    }
}
