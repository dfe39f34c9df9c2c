/*
 * Stores one of three POS kinds, PC, shopper or restaurant, in a single int exposed as three
 * boolean properties. Setting any one to true deselects the others, so exactly one reads true, and
 * PC is the default.
 */
package sk.tallemex.pos.install.bean;

public class PosType 
{
    public static final int PC_POS_TYPE = 0;
    public static final int SHOPPER_POS_TYPE = 1;
    public static final int RESTAURANT_POS_TYPE = 2;
    
    private int posType = PC_POS_TYPE;

    public PosType() 
    {
    }
    
    public boolean isPc()
    {
        if (posType == PosType.PC_POS_TYPE)
            return true;
        return false;
    }

    public void setPc(boolean value) 
    {
        // Passing false never clears the selection; another setter must be called with true to
        // change it.
        if (value)        
            posType = PosType.PC_POS_TYPE;
    }

    public boolean isShopper()
    {
        if (posType == PosType.SHOPPER_POS_TYPE)
            return true;
        return false;
    }

    public void setShopper(boolean value) 
    {
        if (value)        
            posType = PosType.SHOPPER_POS_TYPE;
    }

    public boolean isRestaurant()
    {
        if (posType == PosType.RESTAURANT_POS_TYPE)
            return true;
        return false;
    }

    public void setRestaurant(boolean value) 
    {
        if (value)        
            posType = PosType.RESTAURANT_POS_TYPE;
    }
}
