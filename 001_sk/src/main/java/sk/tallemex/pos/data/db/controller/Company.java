/*
 * Maps rows of public_data.company to the Company data object and back, using SQL strings built by
 * concatenation on the shared JDBC connection from ERPSingleton. Lookups by ico or by pos number
 * first fetch only the matching id, then hand it to open(Statement, Long), which reads every
 * column on the same statement. The public methods without a Statement argument create their own
 * statement and close it. The open methods log and return null on SQLException, while save runs
 * inside begin/commit and rethrows after a rollback. Rows are never removed: deleteAll flags them
 * deleted, and every save writes deleted back to false.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.controller.general.DbController;

/**
 * DbController class for table 'company' defining database relation
 */
public class Company extends DbController {

    static Logger logger = Logger.getLogger(Company.class.toString());

    /**
     * Qualified sequence name handed to getNextSequencerId when save inserts a new row.
     */
    public final static String SEQUENCE_ID = "public_data" + "." + "company_id";

    /**
     * Method for opening the Company data object from database
     * @param id
     * @return instance of Company object
     */
    public static sk.tallemex.pos.data.dao.Company open(Long id) {
        // Declared outside the try so the catch block can still close it after a failure.
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            sk.tallemex.pos.data.dao.Company company = open(stmt, id);
            // Closed here on success; on SQLException the catch closes it and the method falls
            // through to null, so null means either a null id or a database error.
            stmt.close();
            return company;

        } catch(SQLException e) {
            logger.log(Level.SEVERE, "", e);
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException exc) {
                    logger.log(Level.SEVERE, "", exc);
                }
            }
        }
        return null;
    }

    /**
     * Method for opening the Company data object from database
     * @param id - company id
     * @return instance of Company object
     */
    public static sk.tallemex.pos.data.dao.Company open(Statement stmt, Long id) throws SQLException {
        // A null id returns null without touching the database.
        if (id == null) {
            return null;
        }
        // Created before the query, so an id with no matching row returns an empty Company rather
        // than null, and the setters below run only when the row exists.
        sk.tallemex.pos.data.dao.Company company = sk.tallemex.pos.data.dao.Company.create();
        // The id is a Long, so it is concatenated as plain digits, e.g. 42 gives "WHERE id=42".
        String query = "SELECT * FROM public_data.company WHERE id=" + id;
        ResultSet rs = stmt.executeQuery(query);
        // Only the first row is read; rs is not advanced again.
        if (rs.next()) {
            company.setId(rs.getLong("id"));
            company.setName(rs.getString("name"));
            company.setAddress1(rs.getString("address_1"));
            company.setAddress2(rs.getString("address_2"));
            company.setIco(rs.getString("ico"));
            company.setCity(rs.getString("city"));
            company.setPostalCode(rs.getString("postal_code"));
            company.setCountry(rs.getString("country"));
            company.setBankName(rs.getString("bank_name"));
            company.setAccountNumber(rs.getString("account_number"));
            company.setIban(rs.getString("iban"));
            company.setTelephone(rs.getString("telephone"));
            company.setFax(rs.getString("fax"));
            company.setDic(rs.getString("dic"));
            company.setIcdph(rs.getString("icdph"));
        }
        return company;
    }

    /**
     * Method for opening the Company data object from database
     * @param ico
     * @return instance of Company object
     */
    public static sk.tallemex.pos.data.dao.Company open(String ico) {
        Statement stmt = null;
        // Stays the returned value when no company has this ico, so a miss gives an empty Company
        // and null comes only from SQLException.
        sk.tallemex.pos.data.dao.Company company = sk.tallemex.pos.data.dao.Company.create();
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            // The ico is quoted and passed through escaped from DbController before concatenation.
            String query = "select id from public_data.company where ico='"+ escaped(ico)+ "'";
            ResultSet rs = stmt.executeQuery(query);
            if (rs.next()) {
                // The same statement is reused; the id is read before the call because executing
                // another query on a Statement closes its current ResultSet.
                company = open(stmt, rs.getLong("id"));
            }

            stmt.close();
            return company;

        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException exc) {
                    logger.log(Level.SEVERE, "", exc);
                }
            }
        }
        return null;
    }

    /**
     * Method for opening the Company object by pos number from database
     * @param posNumber - pos number
     * @return instance of Company object
     */
    public static sk.tallemex.pos.data.dao.Company open(Integer posNumber) {
        Statement stmt = null;
        // Returned unchanged when no pos_setup row has this pos number.
        sk.tallemex.pos.data.dao.Company company = sk.tallemex.pos.data.dao.Company.create();
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            // With the LEFT JOIN, a pos_setup row whose company_id matches no company still yields
            // a row with null company.id; getLong turns that into 0, so open(stmt, 0L) runs and
            // returns an empty Company unless a row with id 0 exists. A null posNumber becomes
            // "pos_number=null", which matches no row in SQL, so the default is returned.
            String query = "SELECT company.id" +
                    " FROM public_data.pos_setup setup" +
                    " LEFT JOIN public_data.company company" +
                    " ON company.id=setup.company_id" +
                    " WHERE pos_number=" + posNumber;
            ResultSet rs = stmt.executeQuery(query);
            if (rs.next()) {
                company = open(stmt, rs.getLong("id"));
            }
            stmt.close();
            return company;

        } catch(SQLException e) {
            logger.log(Level.SEVERE, "", e);
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException exc) {
                    logger.log(Level.SEVERE, "", exc);
                }
            }
        }
        return null;
    }

    /**
     * Method for closing the Company
     * @param company - Company object
     */
    public static void close(sk.tallemex.pos.data.dao.Company company) {
    }

    /**
     * Method for saving the Company object into the database
     * @param company - data record for the update
     * @return instance of Company object
     */
    public static sk.tallemex.pos.data.dao.Company save(sk.tallemex.pos.data.dao.Company company) throws SQLException {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            // The transaction is begun on this statement before any SQL, so the sequence lookup
            // and the insert or update are committed together by the next call.
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            company = save(stmt, company);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
            return company;
        } catch(SQLException e) {
            // Unlike open, a failure here is logged, rolled back and then rethrown to the caller.
            logger.log(Level.SEVERE, "", e);
            if (stmt != null) {
                ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                stmt.close();
            }
            throw e;
        }
    }

    /**
     * Method for saving the Company object into the database
     * @param company - data record for the update
     * @return instance of Company object
     */
    public static sk.tallemex.pos.data.dao.Company save(Statement stmt, sk.tallemex.pos.data.dao.Company company) throws SQLException {
        // isNew chooses between insert and update; on insert the sequence id is set on the object
        // before the SQL is built, so the returned object carries its new id.
        if (company.isNew()) {
            Long id = getNextSequencerId(stmt, SEQUENCE_ID);
            company.setId(id);
            // Each nullable text column becomes either the literal null or a quoted escaped value,
            // and only the icdph piece closes the parenthesis, so the column list and the value
            // order must stay aligned. deleted is always written as false through getBooleanValue.
            String statement =
                    "insert into public_data.company (id, deleted, name, address_1, address_2, ico, city, postal_code, country, bank_name, account_number, iban, telephone, fax, dic, icdph) VALUES (" +
                            company.getId() + ", " + ERPSingleton.getJdbcDatabase().getBooleanValue(false) + "," +
                            (company.getName() == null? "null,":"'"+ escaped(company.getName()) +"',") +
                            (company.getAddress1() == null? "null,":"'"+ escaped(company.getAddress1())+"',") +
                            (company.getAddress2() == null? "null,":"'"+ escaped(company.getAddress2())+"',") +
                            (company.getIco() == null? "null,":"'"+ escaped(company.getIco())+"',") +
                            (company.getCity() == null? "null,":"'"+ escaped(company.getCity())+"',") +
                            (company.getPostalCode() == null? "null,":"'"+ escaped(company.getPostalCode())+"',") +
                            (company.getCountry() == null? "null,":"'"+ escaped(company.getCountry())+"',") +
                            (company.getBankName() == null? "null,":"'"+ escaped(company.getBankName())+"',") +
                            (company.getAccountNumber() == null? "null,":"'"+ escaped(company.getAccountNumber())+"',") +
                            (company.getIban() == null? "null,":"'"+ escaped(company.getIban())+"',") +
                            (company.getTelephone() == null? "null,":"'"+ escaped(company.getTelephone())+"',") +
                            (company.getFax() == null? "null,":"'"+ escaped(company.getFax())+"',") +
                            (company.getDic() == null? "null,":"'"+ escaped(company.getDic())+"',") +
                            (company.getIcdph() == null? "null)":"'"+ escaped(company.getIcdph())+"')");
            stmt.execute(statement);
        } else {
            // Every column is rewritten and deleted is set to false, so saving a company
            // previously flagged by deleteAll makes it visible again. Only the icdph piece lacks a
            // trailing comma because the where clause follows it.
            String statement =
                    "update public_data.company set deleted=" + ERPSingleton.getJdbcDatabase().getBooleanValue(false) + ", " +
                            "name=" + (company.getName() == null? "null,":"'"+ escaped(company.getName()) +"',") +
                            "address_1=" + (company.getAddress1() == null? "null,":"'"+ escaped(company.getAddress1()) +"',") +
                            "address_2=" + (company.getAddress2() == null? "null,":"'"+ escaped(company.getAddress2()) +"',") +
                            "ico=" + (company.getIco() == null? "null,":"'"+ escaped(company.getIco()) +"',") +
                            "city=" + (company.getCity() == null? "null,":"'"+ escaped(company.getCity()) +"',") +
                            "postal_code=" + (company.getPostalCode() == null? "null,":"'"+ escaped(company.getPostalCode()) +"',") +
                            "country=" + (company.getCountry() == null? "null,":"'"+ escaped(company.getCountry()) +"',") +
                            "bank_name=" + (company.getBankName() == null? "null,":"'"+ escaped(company.getBankName()) +"',") +
                            "account_number=" + (company.getAccountNumber() == null? "null,":"'"+ escaped(company.getAccountNumber()) +"',") +
                            "iban=" + (company.getIban() == null? "null,":"'"+ escaped(company.getIban()) +"',") +
                            "telephone=" + (company.getTelephone() == null? "null,":"'"+ escaped(company.getTelephone()) +"',") +
                            "fax=" + (company.getFax() == null? "null,":"'"+ escaped(company.getFax()) +"',") +
                            "dic=" + (company.getDic() == null? "null,":"'"+ escaped(company.getDic()) +"',") +
                            "icdph=" + (company.getIcdph() == null? "null":"'"+ escaped(company.getIcdph()) +"'") +
                            " where id=" + company.getId();
            stmt.execute(statement);
        }
        return company;
    }

    /**
     * Flags every company row deleted, with no where clause, then commits through
     * transactionCommit; the statement is closed in finally and any SQLException reaches the
     * caller.
     */
    public static void deleteAll() throws SQLException{
        Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
        try {
            String statement =
                    "update public_data.company set deleted=" + ERPSingleton.getJdbcDatabase().getBooleanValue(true);
            stmt.execute(statement);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
        } finally {
            stmt.close();
        }
    }
}
