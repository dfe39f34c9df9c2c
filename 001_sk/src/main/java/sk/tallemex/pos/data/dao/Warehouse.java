/*
 * Holds one warehouse of a POS: its code, a name, an account number and flags for services, action
 * packs and booking only. Storage work is handed to the Warehouse class in the db controller
 * package. The POS setup is opened lazily by posId and cached until posId changes or close runs.
 * isNew is judged from warehouseCodeOld, while equals and hashCode use posId and warehouseCode, so
 * the stored-code marker and identity are held apart.
 */
package sk.tallemex.pos.data.dao;

import java.sql.SQLException;

public class Warehouse
{

    /**
     * Empty by default, which makes a fresh object count as new; setting a non-empty value marks
     * it as existing.
     */
    private String warehouseCodeOld = "";
    private Long posId;
    private String warehouseCode = "";
    private Integer account;
    private String warehouseName = "";
    private boolean services = false;
    private boolean actionPackStore = false;
    private boolean onlyBooking = false;
    /**
     * Cache for getPos; null until first opened, and again after posId changes or close runs.
     */
    private PosSetup refPos = null;

    public Integer getAccount()
    {
        return account;
    }

    public void setAccount(Integer account)
    {
        this.account = account;
    }

    public Long getPosId()
    {
        return this.posId;
    }

    public void setPosId(Long posId)
    {
        // Acts only when the ids differ, compared null-safely: old null and new 2 is a change, two
        // nulls are not. The old POS is closed before the new id is stored.
        if (!(this.posId == null ? posId == null : this.posId.equals(posId)) && refPos != null)
        {
            refPos.close();
            refPos = null;
        }
        this.posId = posId;
    }

    public String getWarehouseName()
    {
        return warehouseName;
    }

    public void setWarehouseName(String name)
    {
        this.warehouseName = name;
    }

    public boolean isServices()
    {
        return services;
    }

    public void setServices(boolean services)
    {
        this.services = services;
    }

    public String getWarehouseCode()
    {
        return this.warehouseCode;
    }

    public void setWarehouseCode(String warehouse_code)
    {
        // Changes identity for equals and hashCode but leaves isNew untouched.
        this.warehouseCode = warehouse_code;
    }

    public String getWarehouseCodeOld()
    {
        return this.warehouseCodeOld;
    }

    public void setWarehouseCodeOld(String warehouse_code)
    {
        this.warehouseCodeOld = warehouse_code;
    }

    public static Warehouse create()
    {
        return new Warehouse();
    }

    public static Warehouse open(String warehouseCode)
    {
        return sk.tallemex.pos.data.db.controller.Warehouse.open(warehouseCode);
    }

    /**
     * Lookup by POS number and code, delegated like the single-code form.
     */
    public static Warehouse open(Integer posNumber, String warehouseCode)
    {
        return sk.tallemex.pos.data.db.controller.Warehouse.open(posNumber, warehouseCode);
    }

    /**
     * Closes the cached POS before the controller closes the warehouse; a later getPos reopens it.
     */
    public void close()
    {
        if (this.refPos != null)
        {
            this.refPos.close();
            this.refPos = null;
        }
        sk.tallemex.pos.data.db.controller.Warehouse.close(this);
    }

    public Warehouse save() throws SQLException
    {
        // Returns the controller's result; SQLException from it propagates to the caller.
        return sk.tallemex.pos.data.db.controller.Warehouse.save(this);
    }

    public boolean isNew()
    {
        // Old code "" or null gives true; old code "W1" gives false.
        if (this.warehouseCodeOld != null && !this.warehouseCodeOld.equals(""))
        {
            return false;
        }
        return true;
    }

    public PosSetup getPos()
    {
        if (refPos == null)
        {
            // With posId still null, null is passed to PosSetup.open.
            this.refPos = sk.tallemex.pos.data.dao.PosSetup.open(posId);
        }
        return refPos;
    }

    /**
     * The setter and getter use the name actionPackWarehouse for the actionPackStore field.
     */
    public void setActionPackWarehouse(boolean value)
    {
        actionPackStore = value;
    }

    public boolean isActionPackWarehouse()
    {
        return actionPackStore;
    }

    /**
     * @return the onlyBooking
     */
    public boolean isOnlyBooking()
    {
        return onlyBooking;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        final int PRIME = 31;
        int result = 1;
        // A 31-based mix of the two fields that equals compares; with both null the hash is 31 *
        // (31 * 1 + 0) + 0 = 961. Changing either field while the object sits in a hash-based
        // collection leaves it filed under the old hash.
        result = PRIME * result + ((posId == null) ? 0 : posId.hashCode());
        result = PRIME * result + ((warehouseCode == null) ? 0 : warehouseCode.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // Warehouse.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final Warehouse other = (Warehouse) obj;
        // posId and warehouseCode are compared null-safely. The name, account, flags and
        // warehouseCodeOld do not count.
        if (posId == null)
        {
            if (other.posId != null)
            {
                return false;
            }
        } else if (!posId.equals(other.posId))
        {
            return false;
        }
        if (warehouseCode == null)
        {
            if (other.warehouseCode != null)
            {
                return false;
            }
        } else if (!warehouseCode.equals(other.warehouseCode))
        {
            return false;
        }
        return true;
    }

    /**
     * @param onlyBooking the onlyBooking to set
     */
    public void setOnlyBooking(boolean onlyBooking)
    {
        this.onlyBooking = onlyBooking;
    }

}
