/*
 * Copies the company record for the register's ico from Ciselniky.Firma onto the company object
 * passed in and saves it. Instead of row progress it reports fixed numbers to the listener: 7 with
 * 1 and 0 on error, 7 with 1 and 1 at the end.
 */
package synchronization.old_iscache.db;

import helper.PosSetup;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateEvent;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.sql.JDBCConnection;

public class Company {
  static Logger logger = Logger.getLogger(Company.class.toString());

  /**
   * The lookup uses pos.getCompany().getIco(), but the fields are written to the company
   * parameter. No local transaction is opened, and company.save() runs even when no row matched,
   * with the fields left as they were.
   */
  public static void synchronizeCompany(JDBCConnection cacheConnection,
                                        JDBCConnection postgreConnection,
                                        PosSetup pos,
                                        sk.tallemex.pos.data.dao.Company company,
                                        QueryStateListener stateListener,
                                        QueryController queryController) {

    Statement stmtRemote = null;
    
    try {
      stmtRemote = cacheConnection.createStatement();
  
      String sqlQueryRemote = "select * from Ciselniky.Firma where ico='"
                              + escapeSql(pos.getCompany().getIco()) + "'";
      ResultSet rs = stmtRemote.executeQuery(sqlQueryRemote);
      if (rs.next()) {
        company.setAccountNumber(rs.getString("Ucet"));
        company.setAddress1(rs.getString("Adresa"));
        company.setBankName(rs.getString("Banka"));
        company.setCity(rs.getString("Obec"));
        // The country is not read from the source; it is always set to an empty string.
        company.setCountry("");
        company.setDic(rs.getString("DIC"));
        company.setFax(rs.getString("Fax"));
        company.setIban(rs.getString("IBAN"));
        company.setIcdph(rs.getString("ICDPH"));
        company.setIco(rs.getString("ico"));
        company.setName(rs.getString("Nazov"));
        company.setPostalCode(rs.getString("PSC"));
        company.setTelephone(rs.getString("Telefon"));
      }
      rs.close();
      company.save();
      stmtRemote.close();
    } catch (SQLException e) {
      // There is no finally block, so the statement is closed here on error, and a failure to
      // close it is reported as a second queryError.
      stateListener.queryError(new QueryStateEvent(7, 1, 0), e.getMessage());
      if (stmtRemote != null) {
        try {
          stmtRemote.close();
        } catch (SQLException exc) {
          stateListener.queryError(new QueryStateEvent(7, 1, 0), exc.getMessage());
        }
      }
    }
    
    // queryAtEnd fires after both success and error.
    stateListener.queryAtEnd(new QueryStateEvent(7, 1, 1));
  }

  // doubles single quotes so the value cannot end the SQL string literal
  private static String escapeSql(String value) {
    return value == null ? null : value.replace("'", "''");
  }
}
