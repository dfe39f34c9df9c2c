package sk.tallemex.pos.addon.reservation;

/**
 * interface to implement reservation in application
 * 
 */
public interface Reservation {
	/**
	 * get bridge class for reservation 
	 * @return ReservationBridge
	 */
	public ReservationBridge getReservationBridge();
}
