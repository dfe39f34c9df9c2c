/*
 * Replaces the register's currency list with the rows of Ciselniky.Meny for the company's ico. For
 * each code it updates the record that open finds, or creates one when open returns null. The
 * whole run sits in one local transaction with a cancellation check every 100 rows and a single
 * commit at the end, and it passes 5 to getStatus and to every event.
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

public class Currency {
  static Logger logger = Logger.getLogger(Currency.class.toString());

  /**
   * With no company it returns before opening statements and without calling the listener. A
   * successful run and one that hits an SQLException both reach company.close and queryAtEnd,
   * while a cancelled run closes its resources itself and returns before them.
   */
  public static void synchronizeAll(JDBCConnection cacheConnection, JDBCConnection postgreConnection,
      PosSetup pos, QueryStateListener stateListener,QueryController queryController) {
    
    long rowCount = 0;
    long actualRow = 0;
    
    sk.tallemex.pos.data.dao.Company company = null;
    Statement stmtRemote = null;
    Statement stmtLocal = null;
    try {
      company = pos.getCompany();
  
      if (company == null) {
        logger.warning("Neexistuje firma pre pokladnu '"+ pos.getId() +"' !");
        return;
      }
  
      stmtRemote = cacheConnection.createStatement();
       stmtLocal = postgreConnection.createStatement();
  
      postgreConnection.transactionBegin(stmtLocal);
      sk.tallemex.pos.data.db.controller.Currency.deleteAll(pos.getId());
  
      String sqlQueryRemote = "select *,count(*) AS row_count from Ciselniky.Meny where ico='" +
                              escapeSql(pos.getCompany().getIco()) + "'";
      // count(*) next to * fills row_count, and it is read from row 1 only.
      ResultSet rs = stmtRemote.executeQuery(sqlQueryRemote);
  
      while (rs.next()) {
        if (rs.getRow() == 1) {
          rowCount = rs.getLong("row_count");
        }
        
        actualRow = rs.getRow();
        // Cancellation check every 100 rows from row 1. Status 0 rolls back, releases the
        // result set, statements and company, and returns before queryAtEnd.
        if (actualRow % 100 == 1) {
          if (queryController.getStatus(5) == 0) {
            if (stmtLocal != null) {
              try {
                postgreConnection.transactionRollback(stmtLocal);
              } catch (SQLException exc) {
                stateListener.queryError(new QueryStateEvent(5, rowCount, actualRow), 
                                         exc.getMessage());
              }
            }

            stateListener.queryInterrupted(new QueryStateEvent(5, rowCount, actualRow));
            rs.close();
            stmtLocal.close();
            stmtRemote.close();
            company.close();
            return;
          } else {
            stateListener.queryStateChanged(new QueryStateEvent(5, rowCount, actualRow));
          }
        }
  
        String currencyCode = rs.getString("MedzinarodnyKodMeny");
        // The lookup uses posNumber and MedzinarodnyKodMeny, while the posId stored below is
        // pos.getId().
        sk.tallemex.pos.data.dao.Currency currency = sk.tallemex.pos.data.dao.Currency.open(pos.getPosNumber(), currencyCode);
        
        if (currency == null) {
           currency = sk.tallemex.pos.data.dao.Currency.create();
        }
  
        currency.setCurrencyCode(currencyCode);
        currency.setCurrencyName(rs.getString("NazovMeny"));
        currency.setPosId(pos.getId());
        // The object that save returns is the one kept. It is closed at once, so each row's
        // currency is released before the next one is opened.
        currency = currency.save();
        currency.close();
  
        currency = null;
      }
      rs.close();
      postgreConnection.transactionCommit(stmtLocal);
      stmtLocal.close();
      stmtRemote.close();
    } catch (SQLException e) {
      stateListener.queryError(new QueryStateEvent(5, rowCount, actualRow), e.getMessage());
      if (stmtLocal != null) {
        try {
          postgreConnection.transactionRollback(stmtLocal);
        } catch (SQLException exc) {
          stateListener.queryError(new QueryStateEvent(5, rowCount, actualRow), 
                                   exc.getMessage());
        }
      }
      try {
        if (stmtLocal != null) {
          stmtLocal.close();
        }
        if (stmtRemote != null) {
          stmtRemote.close();
        }
      } catch (SQLException exc) {
        stateListener.queryError(new QueryStateEvent(5, rowCount, actualRow), 
                                 exc.getMessage());
      }
    }
    if (company != null) {
      company.close();
    }
    stateListener.queryAtEnd(new QueryStateEvent(5, rowCount, actualRow));
  }

  // doubles single quotes so the value cannot end the SQL string literal
  private static String escapeSql(String value) {
    return value == null ? null : value.replace("'", "''");
  }

}
