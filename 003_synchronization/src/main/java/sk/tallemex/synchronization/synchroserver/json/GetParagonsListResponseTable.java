/*
 * One row of the paragon list returned in GetParagonsListResponse: a bean with the same nine
 * fields as GetParagonsListRequest, each with a getter and setter for JSON binding.
 */
package sk.tallemex.synchronization.synchroserver.json;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class GetParagonsListResponseTable
{
    private String customer;
    /**
     * A boxed Boolean, so a missing lock flag stays null instead of defaulting to false.
     */
    private Boolean locked;
    private Long paragonId;
    /**
     * The point-of-sale id is held as an Integer, while the paragon and teller ids are Longs.
     */
    private Integer posId;
    private String subTable;
    private String table;
    /**
     * Teller id; it is the same kind of Long user id that the paragon item classes pass to
     * Users.open.
     */
    private Long teller;
    private Timestamp time;
    /**
     * The paragon total is kept as a BigDecimal so decimal amounts are not rounded by floating
     * point.
     */
    private BigDecimal total;

    public GetParagonsListResponseTable()
    {
    }

    public String getCustomer()
    {
        return customer;
    }

    public void setCustomer(String customer)
    {
        this.customer = customer;
    }

    public Boolean getLocked()
    {
        return locked;
    }

    public void setLocked(Boolean locked)
    {
        this.locked = locked;
    }

    public Long getParagonId()
    {
        return paragonId;
    }

    public void setParagonId(Long paragonId)
    {
        this.paragonId = paragonId;
    }

    public Integer getPosId()
    {
        return posId;
    }

    public void setPosId(Integer posId)
    {
        this.posId = posId;
    }

    public String getSubTable()
    {
        return subTable;
    }

    public void setSubTable(String subTable)
    {
        this.subTable = subTable;
    }

    public String getTable()
    {
        return table;
    }

    public void setTable(String table)
    {
        this.table = table;
    }

    public Long getTeller()
    {
        return teller;
    }

    public void setTeller(Long teller)
    {
        this.teller = teller;
    }

    public Timestamp getTime()
    {
        return time;
    }

    public void setTime(Timestamp time)
    {
        this.time = time;
    }

    public BigDecimal getTotal()
    {
        return total;
    }

    public void setTotal(BigDecimal total)
    {
        this.total = total;
    }
}
