package sk.tallemex.pos.data.dao;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import sk.tallemex.pos.data.dao.general.DbHolder;

/**
 * Reservation is object holding information about reserved commodity items for customer
 */
public class Reservation extends DbHolder {

    /**
     * Reserved customer
     */
    private Long customerId;

    /**
     * Identification of reservation device by POSID
     */
    private Long posId;

    /**
     * Reservation code
     */
    private String reservationId;

    /**
     * Deposit paid
     */
    private sk.tallemex.math.Number deposit;

    /**
     * Instance of reserved customer
     */
    private BussinessPartner refCustomer = null;

    /**
     * reference of currently used POS
     */
    private PosSetup refPos = null;

    /**
     * List of reservation items
     */
    private List<ReservationItem> items = new ArrayList<ReservationItem>();

    /**
     * List of removed reservation items
     */
    private List<ReservationItem> removedItems = new ArrayList<ReservationItem>();

    /**
     * Assign Customer ID
     *
     * @param customerId
     *            Identification of customer assigned to reservation. This is managed in similar to another references.
     */
    public void setCustomerId (Long customerId) {
        // A cached customer is closed and dropped when the new id differs, so getCustomer loads
        // the customer again for the new id.
        if (!java.util.Objects.equals(this.customerId, customerId) && refCustomer != null) {
            refCustomer.close ();
            refCustomer = null;
        }
        this.customerId = customerId;
    }

    /**
     * Gets Customer ID
     *
     * @return Identification of customer assigned to reservation
     */
    public Long getCustomerId () {
        return customerId;
    }

    /**
     * Gets Customer object assigned to reservation. The customer is loaded at first use.
     *
     * @return Object of customer assigned to reservation
     */
    public BussinessPartner getCustomer () {
        if (refCustomer == null) {
            // The customer is loaded on first call and cached. A null customerId is passed on to
            // BussinessPartner.open as it is.
            refCustomer = BussinessPartner.open (this.customerId);
        }
        return refCustomer;
    }

    /**
     * Sets identification of reservation device by POSID
     *
     * @param posId
     *            Identification of reservation device by POSID
     */
    public void setPosId (Long posId) {
        // A cached POS is closed and dropped when the new id differs, so getPos loads it again
        // for the new id.
        if (!java.util.Objects.equals(this.posId, posId) && refPos != null) {
            refPos.close ();
            refPos = null;
        }
        this.posId = posId;
    }

    /**
     * Gets identification of reservation device by POSID
     *
     * @return Identification of reservation device by POSID
     */
    public Long getPosId () {
        return posId;
    }

    /**
     * Gest POS object assigned to object. The POS is loaded at first use.
     *
     * @return POS object assigned to object.
     */
    public PosSetup getPos () {
        if (refPos == null) {
            // The POS is loaded on first call and cached until setPosId or close drops it.
            refPos = PosSetup.open (this.posId);
        }
        return refPos;
    }

    /**
     * Sets reservation's code
     *
     * @param reservation
     *            reservation's code
     */
    public void setReservation (String reservation) {
        this.reservationId = reservation;
    }

    /**
     * Gets reservation's code
     *
     * @return reservation's code
     */
    public String getReservation () {
        return reservationId;
    }

    /**
     * Set deposit paid
     *
     * @param deposit
     *            deposit paid
     */
    public void setDeposit (sk.tallemex.math.Number deposit) {
        this.deposit = deposit;
    }

    /**
     * Get deposit paid
     *
     * @return deposit
     */
    public sk.tallemex.math.Number getDeposit () {
        return deposit;
    }

    /**
     * Creates new reservation.
     */
    public static Reservation create () {
        return new Reservation ();
    }

    /**
     * Open Reservation by database id.
     *
     * @param id
     *            id of Reservation in database
     * @return Reservation
     */
    public static Reservation open (Long id) {
        return sk.tallemex.pos.data.db.controller.Reservation.open (id);
    }


    /**
     * Opens Reservation by POS number and reservation code.
     *
     * @param posNumber
     *            pos number of device in company, where the reservation has been created
     * @param reservationCode
     *            code of reservation
     *
     * @return Reservation
     */
    public static Reservation open (Integer posNumber, String reservationCode) {
        return sk.tallemex.pos.data.db.controller.Reservation.open (posNumber, reservationCode);
    }

    /**
     * Closes Reservation for GC. All involved items are setup as null
     */
    public void close () {
        // The cached POS and customer are closed and cleared before the controller closes this
        // reservation. A later getPos or getCustomer then opens them again.
        if (refPos != null) {
            refPos.close ();
            refPos = null;
        }
        if (refCustomer != null) {
            refCustomer.close ();
            refCustomer = null;
        }
        sk.tallemex.pos.data.db.controller.Reservation.close (this);
    }

    /**
     * Save/Insert Reservation to database object is returned, because at first time, SQL generated identification is assigned
     *
     * @return Saved object
     * @throws SQLException
     *             SQL related exceptions
     */
    public Reservation save () throws SQLException {
        // On the first save the controller assigns the generated id, so callers should keep the
        // returned object.
        return sk.tallemex.pos.data.db.controller.Reservation.save (this);
    }

    /**
     * Save/Insert Reservation to database object is returned, because at first time, SQL generated identification is assigned
     *
     * @return Saved object
     * @throws SQLException
     *             SQL related exceptions
     */
    public Reservation save (Statement stmt) throws SQLException {
        // This variant runs on the caller's Statement, so it can take part in the caller's wider
        // database work.
        return sk.tallemex.pos.data.db.controller.Reservation.save (stmt, this);
    }

    /**
     * Removes Reservation object from database.
     *
     * @throws SQLException
     *             SQL related exceptions
     */
    public void delete () throws SQLException {
        sk.tallemex.pos.data.db.controller.Reservation.delete (this);
    }


    /**
     * Removes Reservation object from database.
     *
     * @throws SQLException
     *             SQL related exceptions
     */
    public void delete (Statement stmt) throws SQLException {
        // This variant runs on the caller's Statement.
        sk.tallemex.pos.data.db.controller.Reservation.delete (stmt, this);
    }

    /**
     * Returns counts of items in Reservation.
     *
     * @return count of items in Reservation.
     */
    public int countItems () {
        // Only current items are counted. Removed items are counted by countRemovedItems.
        return this.items.size ();
    }

    /**
     * Adds item to Reservation.
     *
     * @param item
     *            Item to be added
     */
    public void addItem (ReservationItem item) {
        // A stored item that is added back is taken off removedItems, so it does not appear as
        // both present and removed. New items skip this scan.
        if (!item.isNew ()) {
            for (int i = 0; i < this.removedItems.size (); i++) {
                if (item.getId ().equals (this.removedItems.get (i).getId ())) {
                    this.removedItems.remove (i--);
                }
            }
        }
        // No duplicate check is made. Adding the same item twice puts it in the list twice.
        this.items.add (item);
    }

    /**
     * Gets item form Reservation with index
     *
     * @param index
     *            index of item in Reservation to return
     * @return item from Reservation with index
     */
    public ReservationItem getItem (int index) {
        return this.items.get (index);
    }

    /**
     * Removes item in Reservation.
     *
     * @param item
     *            item to be removed
     */
    public boolean removeItem (ReservationItem item) {
        // The item is matched through ReservationItem.equals. When nothing matches, neither list
        // changes and false is returned.
        boolean status = this.items.remove (item);
        if (status) {
            // Clearing the reservation id detaches the item. If the item had loaded its
            // reservation through getReservation, that object is closed here.
            item.setReservationId (null);
            this.removedItems.add (item);
        }
        return status;
    }

    /**
     * Remove and returns item in Reservation.
     *
     * @param index
     *            of item to be removed from list
     *
     * @return item that has been removed from list
     */
    public ReservationItem removeItem (int index) {
        // An index out of range throws IndexOutOfBoundsException before anything is added to
        // removedItems.
        ReservationItem item = this.items.remove (index);
        this.removedItems.add (item);
        item.setReservationId (null);
        return item;
    }

    /**
     * Gets number of items that has been removed by removeItem function from items list
     *
     * @return number of items that has been removed by removeItem function from items list
     */
    public int countRemovedItems () {
        return this.removedItems.size ();
    }

    /**
     * Returns removed item form Reservation with index
     *
     * @param index
     *            index of item in Reservation items
     * @return item from Reservation with index
     */
    public ReservationItem getRemovedItem (int index) {
        return removedItems.get (index);
    }

    /**
     * Removes all items form Reservation.
     */
    public void clearItems () {
        // Each pass removes index 0, so every item moves to removedItems with its reservation id
        // cleared. An empty list does nothing.
        while (this.countItems () > 0) {
            this.removeItem (0);
        }
    }
}
