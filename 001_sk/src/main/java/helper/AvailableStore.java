/*
 * Pairs a warehouse, fixed when the object is built, with an access flag that can be changed
 * later.
 */
package helper;

import sk.tallemex.pos.data.dao.Warehouse;

public class AvailableStore {
    private boolean haveAccess = false;
    private Warehouse warehouse;
    
    public AvailableStore (boolean have_access,Warehouse warehouse)
    {
        this.warehouse = warehouse;
        this.haveAccess = have_access;
    }
    public boolean isHaveAccess()
    {
        return haveAccess;
    }
    public Warehouse getWarehouse()
    {
        return warehouse;
    }
    public void setHaveAccess(boolean value)
    {
        this.haveAccess = value;
    }
    
}
