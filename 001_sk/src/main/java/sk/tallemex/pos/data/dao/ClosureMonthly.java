/*
 * Holds one monthly closure record keyed by posId, year and month, and delegates open, save and
 * close to the static methods of sk.tallemex.pos.data.db.controller.ClosureMonthly. Like the daily
 * record, it caches a PosSetup: getPos opens it on first use, a posId change drops it, and close
 * releases it before the controller's close.
 */
package sk.tallemex.pos.data.dao;

import java.sql.SQLException;

import sk.tallemex.pos.data.dao.general.DbHolder;

public class ClosureMonthly extends DbHolder {

    private Long posId = null;
    private Integer year;
    private Integer month;
    private java.sql.Timestamp creationTime;
    private Long number;
   
    private PosSetup refPos = null;

    public Long getPosId() {
        return posId;
    }

    /**
     * A different id closes the cached PosSetup so getPos reopens it for the new id.
     */
    public void setPosId(Long posId) {
        if (!java.util.Objects.equals(this.posId, posId)) {
            if (refPos != null) {
                refPos.close();
                refPos = null;
            }
        }
        this.posId = posId;
    }

    public PosSetup getPos() {
        if (refPos == null) {
            refPos = PosSetup.open(posId);
        }
        return refPos;
    }

    public static ClosureMonthly create() {
        return new ClosureMonthly();
    }

    public static ClosureMonthly open(Long id) {
        return sk.tallemex.pos.data.db.controller.ClosureMonthly.open(id);
    }

    /**
     * This lookup takes an Integer posNumber and primitive year and month. The fields instead hold
     * a Long posId and boxed Integer year and month, which may be null.
     */
    public static ClosureMonthly open(Integer posNumber, int year, int month) {
        return sk.tallemex.pos.data.db.controller.ClosureMonthly.open(posNumber, year, month);
    }

    /**
     * The PosSetup is released and nulled before the controller receives this object.
     */
    public void close() {
        if (refPos != null) {
            refPos.close();
            refPos = null;
        }
        sk.tallemex.pos.data.db.controller.ClosureMonthly.close(this);
    }

    public ClosureMonthly save() throws SQLException {
        return sk.tallemex.pos.data.db.controller.ClosureMonthly.save(this);
    }

    public Long getNumber() {
        return number;
    }

    public void setNumber(Long number) {
        this.number = number;
    }

    public java.sql.Timestamp getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(java.sql.Timestamp creationTime) {
        this.creationTime = creationTime;
    }

    public Integer getMonth() {
        return month;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

}
