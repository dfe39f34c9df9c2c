/*
 * Table model for the reservations of one commodity in one warehouse that are still valid today.
 * The base SELECT comes from the synchronizer's reservation bridge, and setQuery appends the date,
 * commodity and warehouse filters to it. All cells are returned as text, and all columns report
 * String.
 */
package sk.tallemex.pos.addon.reservation.view;

import general.ERPSingleton;

import java.text.SimpleDateFormat;
import java.util.Date;

import localization.Localization;

import mySwing.table.SQLTableModel_old;

import sk.tallemex.pos.addon.reservation.Reservation;

/**
 * Model for list of Reservations. 
 *  
 */
public class ReservationForCommodityModel extends SQLTableModel_old {

    private final String sql;
    private int today;
    /**
     * The yyyyMMdd pattern turns a date into an eight-digit number whose numeric order matches
     * calendar order.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    /**
     * setQuery's SQL must return columns in this order; ReservationForCommodity places its date
     * renderers at positions 0 and 3.
     */
    public final static String[] reservationColumnNames = {
        Localization.getString("dialog.reservation_for_commodity.column.reservation.date"),
        Localization.getString("dialog.reservation_for_commodity.column.reservation.number"),
        Localization.getString("dialog.reservation_for_commodity.column.reservation.customer"),
        Localization.getString("dialog.reservation_for_commodity.column.reservation.reserved_to"),
        Localization.getString("dialog.reservation_for_commodity.column.reservation.amount"),
        Localization.getString("dialog.reservation_for_commodity.column.reservation.price"),
        Localization.getString("dialog.reservation_for_commodity.column.reservation.description")
    };

    public ReservationForCommodityModel() {
        super(ERPSingleton.getSynchronizer().getConnection());
        // The synchronizer must also be the addon's Reservation type, or this cast throws a
        // ClassCastException.
        sql = ((Reservation) ERPSingleton.getSynchronizer()).getReservationBridge().
                getReservationForCommodityListSQL();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        today = Integer.parseInt(sdf.format(
                new Date(System.currentTimeMillis())));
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
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Joining with an empty string turns every cell, numbers and dates included, into text; a
        // null cell becomes the text null.
        return "" + super.getValueAt(rowIndex, columnIndex);
    }

    /**
     * Lists reservations of the given commodity in the given warehouse
     * that are still valid today.
     */
    public void setQuery(String commodityCode,String warehouseCode) {
        StringBuilder condition = new StringBuilder();
        Date date = new Date(System.currentTimeMillis());
        // An unquoted yyyyMMdd value is compared with RezervovaneDo. Because of >=, a reservation
        // that ends today is still listed.
        condition.append(" AND R.RezervovaneDo>=");
        condition.append(sdf.format(date));
        condition.append(" AND I.KodTovaru='");
        // Doubling single quotes keeps a code that contains a quote inside the SQL literal, so O'K
        // becomes O''K.
        condition.append(commodityCode == null ? null : commodityCode.replace("'", "''"));
        condition.append("' AND R.Sklad='");
        condition.append(warehouseCode == null ? null : warehouseCode.replace("'", "''"));
        condition.append("'");
        // The bridge SQL has to end inside a WHERE clause, because this condition starts with AND.
        super.setQuery(sql + " " + condition.toString());
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public void reload() {
        // Takes the synchronizer's current connection before reloading, in case it was replaced.
        connection = ERPSingleton.getSynchronizer().getConnection();
        super.reload();
    }
}
