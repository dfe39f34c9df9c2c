/*
 * Table model for the current company's reservation item lines. The LEFT JOIN keeps items whose
 * commodity has no match in Tovary, with an empty name. setQuery appends a condition after the ico
 * filter, and reload takes a fresh connection first.
 */
package sk.tallemex.pos.addon.reservation.view;

import general.ERPSingleton;

import localization.Localization;

import mySwing.table.SQLTableModel_old;

public class ReservationItemModel extends SQLTableModel_old {

    /**
     * The field initializer runs after the super constructor, so the ico is read once for each
     * instance. The join matches on both ico and commodity code.
     */
    private final String sql = "SELECT R.KodTovaru AS Commodity,T.NazovTovaru AS Commodity_name,R.mnozstvo AS Amount,R.CenasDPH As Price,R.Poznamka AS Description "
            + " FROM SkladyaFak.RezervovanyTovar AS R "
            + "LEFT JOIN RegPokladna.Tovary AS T ON (T.ico=R.ico AND T.KodTovaru=R.KodTovaru) WHERE R.ico='" + ERPSingleton.getCompany().getIco() + "'";
    /**
     * Order must match the SELECT columns.
     */
    public final static String[] reservationItemColumnNames = {
        Localization.getString("dialog.reservation_list.column.reservation_item.commodity"),
        Localization.getString("dialog.reservation_list.column.reservation_item.commodity_name"),
        Localization.getString("dialog.reservation_list.column.reservation_item.amount"),
        Localization.getString("dialog.reservation_list.column.reservation_item.price"),
        Localization.getString("dialog.reservation_list.column.reservation_item.description")
    };

    public ReservationItemModel() {
        super(ERPSingleton.getSynchronizer().getConnection());
    }

    @Override
    public String getColumnName(int column) {
        return reservationItemColumnNames[column];
    }

    @Override
    public int getColumnCount() {
        return reservationItemColumnNames.length;
    }

    @Override
    public void setQuery(String condition) {
        // The condition continues the WHERE clause and so must begin with AND or a similar
        // connector.
        super.setQuery(sql + " " + condition);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public void reload() {
        // Takes the synchronizer's current connection before reloading.
        connection = ERPSingleton.getSynchronizer().getConnection();
        super.reload();
    }
}
