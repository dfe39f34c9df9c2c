/*
 * Stand-in for the back office's reservation procedures (the aliases in remote.sql beside this file): the
 * reservation book in SkladyaFak.Rezervacie / RezervovanyTovar and the customers in
 * Ciselniky.ObchodniPartneri of the Cache stand-in, with their locks held here.
 */
package sk.tallemex.stub.cache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

public class Reservations {

	private static final Set<String> locks = new HashSet<String>();

	/** Takes (lock 1) or gives back (lock 0) the lock of a record; false when another holds it. */
	static boolean lock(String key, int lock) {
		synchronized (locks) {
			if (lock == 0) {
				locks.remove(key);
				return true;
			}
			return locks.add(key);
		}
	}

	static int update(Connection c, String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			return ps.executeUpdate();
		}
	}

	private static Object value(Connection c, String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getObject(1) : null;
			}
		}
	}

	/** Ciselniky.ObchodniPartneri_Lock(ico, customer, lock, timeout). */
	public static boolean lockPartner(String ico, String customer, int lock, int timeout) {
		return lock("OP/" + ico + "/" + customer, lock);
	}

	/** Ciselniky.ObchodniPartneri_CreateNewNumber(ico, prefix, length): the next free number of the prefix, taken locked. */
	public static String newPartnerNumber(Connection c, String ico, String prefix, int length) throws SQLException {
		int n = ((Number) value(c, "SELECT COUNT(*) FROM Ciselniky.ObchodniPartneri WHERE ico=? AND Odberatel LIKE ?", ico, prefix + "%")).intValue();
		String number;
		do {
			String digits = String.valueOf(++n);
			while (prefix.length() + digits.length() < length)
				digits = "0" + digits;
			number = prefix + digits;
		} while (value(c, "SELECT Odberatel FROM Ciselniky.ObchodniPartneri WHERE ico=? AND Odberatel=?", ico, number) != null
				|| !lockPartner(ico, number, 1, 0));
		return number;
	}

	/** Ciselniky.ObchodniPartneri_Uloz: writes the customer, new or known. */
	public static void savePartner(Connection c, String ico, String customer, String name1, String name2, String address, String city,
			String postalCode, String country, String telephone, String email) throws SQLException {
		update(c, "DELETE FROM Ciselniky.ObchodniPartneri WHERE ico=? AND Odberatel=?", ico, customer);
		update(c, "INSERT INTO Ciselniky.ObchodniPartneri (ico, Odberatel, Nazov, Nazov2, Adresa1, Obec, PSC, Stat, Telefon, Email) VALUES (?,?,?,?,?,?,?,?,?,?)",
				ico, customer, name1, name2, address, city, postalCode, country, telephone, email);
	}

	/** SkladyaFak.Rezervacie_CreateNewNumber(ico): the next reservation number, taken locked. */
	public static String newReservationNumber(Connection c, String ico) throws SQLException {
		int n = ((Number) value(c, "SELECT COUNT(*) FROM SkladyaFak.Rezervacie WHERE ico=?", ico)).intValue();
		String number;
		do {
			number = String.valueOf(++n);
		} while (value(c, "SELECT Rezervacia FROM SkladyaFak.Rezervacie WHERE ico=? AND Rezervacia=?", ico, number) != null
				|| !lockReservation(ico, number, 1, 0));
		return number;
	}

	/** SkladyaFak.Rezervacie_UlozRezervaciu(ico, warehouse, customer, number, reservedTo, date, owner, referent, deposit, -, sum). */
	public static void saveReservation(Connection c, String ico, String warehouse, String customer, String number, int reservedTo, int date,
			String owner, String referent, double deposit, double unused, double sum) throws SQLException {
		update(c, "INSERT INTO SkladyaFak.Rezervacie (ico, Rezervacia, Odberatel, Sklad, ZalohaSk, Datum, RezervovaneDo, Zdroj, Referent, SumabezDPH) VALUES (?,?,?,?,?,?,?,?,?,?)",
				ico, number, customer, warehouse, deposit, date, reservedTo, owner, referent, sum);
	}

	/** SkladyaFak.RezervovanyTovar_UlozRezervaciu(ico, number, commodity, amount, price without VAT, price with VAT, note). */
	public static void saveItem(Connection c, String ico, String number, String commodity, double amount, double priceWithoutVat,
			double priceWithVat, String note) throws SQLException {
		update(c, "INSERT INTO SkladyaFak.RezervovanyTovar (ico, Rezervacia, KodTovaru, Sklad, mnozstvo, CenabezDPH, CenasDPH, Poznamka) "
				+ "SELECT ico, Rezervacia, ?, Sklad, ?, ?, ?, ? FROM SkladyaFak.Rezervacie WHERE ico=? AND Rezervacia=?",
				commodity, amount, priceWithoutVat, priceWithVat, note, ico, number);
	}

	/** SkladyaFak.Rezervacie_Lock(ico, number, lock, timeout). */
	public static boolean lockReservation(String ico, String number, int lock, int timeout) {
		return lock("R/" + ico + "/" + number, lock);
	}

	/** SkladyaFak.Rezervacie_VymazRezervaciu(ico, number). */
	public static void removeReservation(Connection c, String ico, String number) throws SQLException {
		update(c, "DELETE FROM SkladyaFak.RezervovanyTovar WHERE ico=? AND Rezervacia=?", ico, number);
		update(c, "DELETE FROM SkladyaFak.Rezervacie WHERE ico=? AND Rezervacia=?", ico, number);
	}

	/** SkladyaFak.Rezervacie_ZmenDatumRezervovania(ico, number, date). */
	public static void changeValidDate(Connection c, String ico, String number, int date) throws SQLException {
		update(c, "UPDATE SkladyaFak.Rezervacie SET RezervovaneDo=? WHERE ico=? AND Rezervacia=?", date, ico, number);
	}

	/** SkladyaFak.Rezervacie_Odrezervovanie(ico, number, commodity, amount): the amount leaves the reservation, an emptied one with it. */
	public static void unreserve(Connection c, String ico, String number, String commodity, double amount) throws SQLException {
		update(c, "UPDATE SkladyaFak.RezervovanyTovar SET mnozstvo=mnozstvo-? WHERE ico=? AND Rezervacia=? AND KodTovaru=?", amount, ico, number, commodity);
		update(c, "DELETE FROM SkladyaFak.RezervovanyTovar WHERE ico=? AND Rezervacia=? AND mnozstvo<=0", ico, number);
		if (((Number) value(c, "SELECT COUNT(*) FROM SkladyaFak.RezervovanyTovar WHERE ico=? AND Rezervacia=?", ico, number)).intValue() == 0)
			update(c, "DELETE FROM SkladyaFak.Rezervacie WHERE ico=? AND Rezervacia=?", ico, number);
	}
}
