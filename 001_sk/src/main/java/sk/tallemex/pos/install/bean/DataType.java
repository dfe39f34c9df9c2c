/*
 * Stores one choice, production or demo, in a single int exposed as two boolean properties;
 * exactly one reads true, and production is the default.
 */
package sk.tallemex.pos.install.bean;

public class DataType 
{
    public static final int PRODUCTION_DATA_TYPE = 0;
    public static final int DEMO_DATA_TYPE = 1;
    
    private int dataType = PRODUCTION_DATA_TYPE;

    public DataType()
    {
    }
    
    public boolean isProduction()
    {
        if (dataType == PRODUCTION_DATA_TYPE)
            return true;
        return false;
    }

    public void setProduction(boolean value) 
    {
        // A false value leaves the choice unchanged; only setDemo(true) switches away from
        // production.
        if (value)        
            dataType = PRODUCTION_DATA_TYPE;
    }

    public boolean isDemo()
    {
        if (dataType == DEMO_DATA_TYPE)
            return true;
        return false;
    }

    public void setDemo(boolean value) 
    {
        if (value)        
            dataType = DEMO_DATA_TYPE;
    }
}
