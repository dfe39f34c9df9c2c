/*
 * Backs the reservation list table by running the list SQL from the reservation bridge with a
 * caller's clause appended, showing every cell as text under localized headers, and flagging rows
 * whose fifth column lies before today. Today is a yyyyMMdd integer computed once at construction,
 * so a model kept open past midnight keeps the old day.
 */
package sk.tallemex.pos.addon.reservation.view;

import general.ERPSingleton;

import java.text.SimpleDateFormat;
import java.util.Date;

import localization.Localization;

import mySwing.table.SQLTableModel_old;

import sk.tallemex.pos.addon.reservation.Reservation;

public class ReservationModel extends SQLTableModel_old {
	/**
	 * Taken from the synchronizer, which must implement Reservation or the cast fails when the
	 * model is created.
	 */
	private final String sql = ((Reservation) ERPSingleton.getSynchronizer()).getReservationBridge().getReservationListSQL();
	private int today;

	public static final String reservationColumnNames[] = new String[] {Localization.getString("dialog.reservation_list.column.reservation.date"),
			Localization.getString("dialog.reservation_list.column.reservation.number"), Localization.getString("dialog.reservation_list.column.reservation.customer_number"),
			Localization.getString("dialog.reservation_list.column.reservation.customer"), Localization.getString("dialog.reservation_list.column.reservation.reserved_to"),
			Localization.getString("dialog.reservation_list.column.reservation.deposit"), Localization.getString("dialog.reservation_list.column.reservation.warehouse"),
			Localization.getString("dialog.reservation_list.column.reservation.user")};

	public ReservationModel() {
		super(ERPSingleton.getSynchronizer().getConnection());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd"); //$NON-NLS-1$
		today = Integer.parseInt(sdf.format(new Date(System.currentTimeMillis())));
	}

	@Override
	public String getColumnName(int column) {
		return reservationColumnNames[column];
	}

	@Override
	public int getColumnCount() {
		return reservationColumnNames.length;
	}

	@Override
	public void setQuery(String query) {
		// The argument follows the base SQL after one space, so it must be text that can continue
		// that statement.
		super.setQuery(sql + " " + query); //$NON-NLS-1$
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return String.class;
	}

	@Override
	public void reload() {
		// The connection is fetched again so reloading uses the synchronizer's current connection,
		// not the one given at construction.
		this.connection = ERPSingleton.getSynchronizer().getConnection();
		super.reload();
	}

	/**
	 * Returns value for requested cell.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Concatenation turns every value into a String, matching getColumnClass; a null cell
		// becomes the text null.
		return (super.getValueAt(rowIndex, columnIndex)) + ""; //$NON-NLS-1$
	}

	public boolean isAfterReservation(int rowIndex) {
		try {
			if (tableData.size() <= rowIndex) {
				return false;
			}
			// The cast needs an Integer in yyyyMMdd form, so later days compare as larger numbers;
			// a null or other type throws, lands in the catch and counts as past.
			int d = (Integer) tableData.get(rowIndex)[4];
			if (d < today) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return true;
		}
	}
}
