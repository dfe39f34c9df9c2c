/*
 * Holds the loyalty bonus settings saved through XStream: an on/off flag, an exchange rate given
 * as a number of points per amount of euros, print flags, a bonus type, a rounding precision for
 * points and an extra text. getPriceToPoint and getPointToPrice convert between a price and points
 * using that rate, both in sk.tallemex.math.Number arithmetic. After reading, readResolve fills in
 * missing wrapper values and forces an unknown bonus type back to payment.
 */
package helper.setup.shopper;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("LoyaltyBonus")
public class LoyaltyBonus implements Cloneable
{
    /**
     * These are the only two type values readResolve keeps; any other loaded value becomes
     * LOYALTY_BONUS_TYPE_PAYMENT, though setLoyaltyBonusType accepts any int.
     */
    public static final int LOYALTY_BONUS_TYPE_PAYMENT = 0;
    public static final int LOYALTY_BONUS_TYPE_DISCOUNT = 1;
    @XStreamAlias("Enabled")
    private Boolean enabled = false;
    /**
     * Together with euros this is the rate: a price of euros is worth points points. With points
     * 10 and euros 1, a price of 2.50 is worth 25 points; both start at 1, which is one point per
     * euro.
     */
    @XStreamAlias("LoyaltyBonusPoints")
    private Float points = 1f;
    @XStreamAlias("LoyaltyBonusEuros")
    private Float euros = 1f;
    @XStreamAlias("PrintMissedPoints")
    private Boolean printMissedPoints = false;
    @XStreamAlias("PrintLoyaltyBonus")
    private Boolean printLoyaltyBonus = false;
    @XStreamAlias("LoyaltyBonusType")
    private Integer loyaltyBonusType = LOYALTY_BONUS_TYPE_PAYMENT;
    /**
     * The number of decimals getPriceToPoint rounds points to; 2 means steps of 0.01.
     */
    @XStreamAlias("LoyaltyBonusPrecision")
    private Integer loyaltyBonusPrecision = 2;
    @XStreamAlias("AdditionalTextInfo")
    private String additionalTextInfo = "";

    public LoyaltyBonus()
    {
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    //MOJE POZNAMKY: Number typu float - pocet bodov.
    public float getPoints()
    {
        return points;
    }

    public void setPoints(float points)
    {
        this.points = points;
    }

    public float getEuros()
    {
        return euros;
    }

    public void setEuros(float euros)
    {
        this.euros = euros;
    }

    public boolean isPrintMissedPoints()
    {
        return printMissedPoints;
    }

    public void setPrintMissedPoints(boolean printMissedPoints)
    {
        this.printMissedPoints = printMissedPoints;
    }

    public boolean isPrintLoyaltyBonus()
    {
        return printLoyaltyBonus;
    }

    public void setPrintLoyaltyBonus(boolean printLoyaltyBonus)
    {
        this.printLoyaltyBonus = printLoyaltyBonus;
    }

    //MOJE POZNAMKY: Typ bonusu - platba alebo zlava.
    public int getLoyaltyBonusType()
    {
        return loyaltyBonusType;
    }

    public void setLoyaltyBonusType(int loyaltyBonusType)
    {
        this.loyaltyBonusType = loyaltyBonusType;
    }

    public int getLoyaltyBonusPrecision()
    {
        return loyaltyBonusPrecision;
    }

    public void setLoyaltyBonusPrecision(int loyaltyBonusPrecision)
    {
        this.loyaltyBonusPrecision = loyaltyBonusPrecision;
    }

    public void setAdditionalTextInfo(String text)
    {
        additionalTextInfo = text;
    }

    public String getAdditionalTextInfo()
    {
        return additionalTextInfo;
    }

    protected Object readResolve()
    {
        if (enabled == null)
        {
            enabled = false;
        }
        if (points == null)
        {
            points = 1f;
        }
        if (euros == null)
        {
            euros = 1f;
        }

        if (printMissedPoints == null)
        {
            printMissedPoints = false;
        }
        if (printLoyaltyBonus == null)
        {
            printLoyaltyBonus = false;
        }
        if (loyaltyBonusType == null)
        {
            loyaltyBonusType = LOYALTY_BONUS_TYPE_PAYMENT;
        }
        if (loyaltyBonusPrecision == null)
        {
            loyaltyBonusPrecision = 2;
        }

        if (additionalTextInfo == null)
        {
            additionalTextInfo = "";
        }
                
        // Runs after the null default, so a loaded 5 or -1 becomes the payment type, while 0 and 1
        // pass unchanged.
        switch (loyaltyBonusType)
        {
            case LOYALTY_BONUS_TYPE_PAYMENT:
            case LOYALTY_BONUS_TYPE_DISCOUNT:
                break;

            default:
                loyaltyBonusType = LOYALTY_BONUS_TYPE_PAYMENT;
                break;
        }
        return this;
    }

    @Override
    public LoyaltyBonus clone()
    {
        try
        {
            // super.clone already copies every field, including loyaltyBonusPrecision; the
            // assignments repeat it. Wrapper and String values cannot change in place, so the copy
            // and the original never affect each other through them.
            LoyaltyBonus obj = (LoyaltyBonus)super.clone();
            obj.enabled = this.enabled;
            obj.euros = this.euros;
            obj.loyaltyBonusType = this.loyaltyBonusType;
            obj.points = this.points;
            obj.printLoyaltyBonus = this.printLoyaltyBonus;
            obj.printMissedPoints = this.printMissedPoints;
            obj.additionalTextInfo = this.additionalTextInfo;
            return obj;
        } catch (CloneNotSupportedException ex)
        {
            return null;
        }
    }
    
    //MOJE POZNAMKY: Pod price sa myslim price nejakeho produktu, pod point sa myslime body na vernostny program.
    public sk.tallemex.math.Number getPriceToPoint(sk.tallemex.math.Number price)
    {
        // Points are price / euros * points, rounded to the precision. If rounding brings them
        // down, for example 3.333 to 3.33 with euros 3, points 1 and price 10, converting back
        // gives 9.99, which is below 10, so one step of 10 to the minus precision is added and
        // 3.34 is returned.
        sk.tallemex.math.Number p = ((price.divide(getEuros())).multiply(getPoints())).round(getLoyaltyBonusPrecision());
        //MOJE POZNAMKY: Spatny prepocet zaokruhlenych bodov na cenu.
        sk.tallemex.math.Number e = (p.divide(getPoints())).multiply(getEuros());
        //MOJE POZNAMKY: Overi, ze nova hodnota je mensia ako original price.
        if(e.compareTo(price)< 0)
        {
            //MOJE POZNAMKY: Pricita sa najmensia jednotka podla presnosti, aby body pokryli celu cenu.
            return p.add(sk.tallemex.math.Number.ONE.divide(sk.tallemex.math.Number.TEN.pow(getLoyaltyBonusPrecision())));
        } else
        {
            // Reached when the rounded points already cover the price: with euros 1 and points 10,
            // a price of 2.50 gives 25 points, and 25 converts back to exactly 2.50.
            return p;
        }
    }

    /**
     * With points 10 and euros 1, 25 points give 2.50. The 2 decimals here are fixed and do not
     * follow loyaltyBonusPrecision.
     */
    public sk.tallemex.math.Number getPointToPrice(sk.tallemex.math.Number point)
    {
        //MOJE POZNAMKY: Prepocita body na cenu v eurach, zaokruhlenu na 2 desatinne miesta.
        sk.tallemex.math.Number e = ((point.divide(getPoints())).multiply(getEuros())).round(2);
        return e;
    }
}
