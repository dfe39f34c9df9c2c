/*
 * Table model that lists the current company's business partners. Its fixed SELECT filters by the
 * company's ico, and its column titles come from localization. setQuery appends the caller's
 * condition after that WHERE clause, so the condition must continue it, for example with AND or
 * ORDER BY. All columns report String, and reload takes a fresh connection before reloading.
 */
package sk.tallemex.pos.addon.reservation.view;

import general.ERPSingleton;

import localization.Localization;

import mySwing.table.SQLTableModel_old;

/**
 * Model for list of Customer 
 *  
 */
public class CustomerModel extends SQLTableModel_old {

    private final String sql;
    /**
     * Order must match the SELECT column order, because getColumnName indexes this array and
     * getColumnCount uses its length. Built once, when the class loads.
     */
    public final static String[] customerColumnNames = {
        Localization.getString("dialog.customer_list.column.customer.number"),
        Localization.getString("dialog.customer_list.column.customer.name"),
        Localization.getString("dialog.customer_list.column.customer.address1"),
        Localization.getString("dialog.customer_list.column.customer.address2"),
        Localization.getString("dialog.customer_list.column.customer.city"),
        Localization.getString("dialog.customer_list.column.customer.postal_code"),
        Localization.getString("dialog.customer_list.column.customer.country"),
        Localization.getString("dialog.customer_list.column.customer.telephone"),
        Localization.getString("dialog.customer_list.column.customer.email")
    };

    public CustomerModel() {
        super(ERPSingleton.getSynchronizer().getConnection());
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append("OP.Odberatel AS CustomerNumber,");
        query.append("OP.Nazov AS Name,");
        query.append("OP.Adresa1 AS Address1,");
        query.append("OP.Adresa2 AS Address2,");
        query.append("OP.Obec AS City,");
        query.append("OP.PSC AS PostalCode,");
        query.append("OP.Stat AS Country,");
        query.append("OP.Telefon AS Telephone,");
        query.append("OP.Email AS Email ");
        query.append(" FROM Ciselniky.ObchodniPartneri AS OP ");
        query.append("WHERE OP.ico='");
        // The ico is read once, at construction, so the query keeps the company that was active
        // then.
        query.append(ERPSingleton.getCompany().getIco());            
        query.append("'");
        sql = query.toString();
    }

    @Override
    public String getColumnName(int column) {
        return customerColumnNames[column];
    }

    @Override
    public int getColumnCount() {
        return customerColumnNames.length;
    }

    @Override
    public void setQuery(String condition) {
        // For example, "AND OP.Nazov LIKE 'A%'" yields "... WHERE OP.ico='...' AND OP.Nazov LIKE
        // 'A%'". An empty condition gives the base query.
        super.setQuery(sql +" "+ condition);
    }

    @Override
    public Class<?> getColumnClass(int columnInedex) {
        return String.class;
    }

    @Override
    public void reload() {
        // Fetches the connection again so that a connection the synchronizer replaced after
        // construction is used.
        connection = ERPSingleton.getSynchronizer().getConnection();
        super.reload();
    }
}
