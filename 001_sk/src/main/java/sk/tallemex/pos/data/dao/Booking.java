/*
 * Stores one booking, linking a customer id and a point-of-sale id to a booking reference, a
 * deposit and a creation date.
 */
package sk.tallemex.pos.data.dao;

import java.sql.Date;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.general.DbHolder;

public class Booking  extends DbHolder {

    private Long customerId;
    private Long posId;
    /**
     * Read and written only through getBooking and setBooking, despite the field name.
     */
    private String bookingId;
    /**
     * Stays null until set; no default amount is assumed.
     */
    private Number deposit;
    /**
     * Stamped with the current time when the object is constructed, not when it is saved;
     * java.sql.Date keeps this millisecond value, and setCreationDate can replace it, for example
     * when loading an existing row.
     */
    private Date creationDate = new Date ( System.currentTimeMillis ( ) );

    public void setCustomerId (Long customerId) {
        this.customerId = customerId;
    }

    public Long getCustomerId () {
        return customerId;
    }

    public void setPosId (Long posId) {
        this.posId = posId;
    }

    public Long getPosId () {
        return posId;
    }

    public void setBooking (String booking) {
        this.bookingId = booking;
    }

    public String getBooking () {
        return bookingId;
    }

    public void setDeposit (Number deposit) {
        this.deposit = deposit;
    }

    public Number getDeposit () {
        return deposit;
    }

    public Date getCreationDate () {
        return creationDate;
    }

    public void setCreationDate (Date creationDate) {
        this.creationDate = creationDate;
    }

}
