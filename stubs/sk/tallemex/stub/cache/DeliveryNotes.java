/*
 * Stand-in for the back office's delivery-note procedures (the aliases in remote.sql beside this
 * file) that the POS's Pay shipper calls: the notes in SkladyaFak.DodaciList of the Cache stand-in,
 * with their locks held beside the reservations' (Reservations).
 */
package sk.tallemex.stub.cache;

import java.sql.Connection;
import java.sql.SQLException;

public class DeliveryNotes {

	/** SkladyaFak.DodaciList_Lock(ico, number, lock, timeout): false when the note is locked already. */
	public static boolean lock(String ico, String number, int lock, int timeout) {
		return Reservations.lock("DL/" + ico + "/" + number, lock);
	}

	/** SkladyaFak.DodaciList_SetAsPayed(ico, number, pos): a note not yet invoiced is settled by the POS's bill, its number in Faktura. */
	public static boolean setAsPaid(Connection c, String ico, String number, String pos) throws SQLException {
		return Reservations.update(c, "UPDATE SkladyaFak.DodaciList SET Faktura=? WHERE ico=? AND DodaciList=? AND (Faktura IS NULL OR Faktura='')",
				"POS" + pos, ico, number) == 1;
	}
}
