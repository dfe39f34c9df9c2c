/*
 * Rebuilds the register's stock amounts and prices from RegPokladna.Mnozstva joined to
 * RegPokladna.Tovary. The rows are limited to the company's ico and, when any stores are
 * configured, to those stores' warehouse codes. The run deletes the local rows, loads the allowed
 * DruhZasob set, streams the remote rows with a progress and cancellation check every 100 rows,
 * saves each kept row and commits once. It passes 2 to getStatus and to every event.
 */
package synchronization.old_iscache.db;

import general.ERPSingleton;

import helper.PosSetup;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateEvent;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.math.Number;
import sk.tallemex.sql.JDBCConnection;
import sk.tallemex.sql.ResultSet;

public class CommodityAmount {
  static Logger logger = Logger.getLogger(CommodityAmount.class.toString());

  /**
   * With no company it returns before opening statements and without calling the listener. A
   * cancelled run closes the company and returns without queryAtEnd. A successful run and one that
   * hits an SQLException both end in company.close and queryAtEnd.
   */
  public static void synchronizeAll(JDBCConnection cacheConnection,
                                    JDBCConnection postgreConnection,
                                    PosSetup pos,
                                    QueryStateListener stateListener,
                                    QueryController queryController) {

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
  
      // The delete and every saveAmount share this transaction, so a rollback keeps the previous
      // amounts.
      postgreConnection.transactionBegin(stmtLocal);
  
      //vymaz.all produkty
      sk.tallemex.pos.data.db.controller.CommodityAmount.deleteAll(stmtLocal, pos.getId(),true);
      
      //nacitat zoznam povolenych drustiev zasob   
      Map<String, String> dsz = new HashMap<String, String>();
  
      String sqlQueryRemote = "SELECT druh_zasob FROM RegPokladna.povolene_dsz WHERE ico='"
          + escapeSql(pos.getCompany().getIco()) + "' AND pokladna='"
          + pos.getPosNumber() + "'";
      ResultSet rs = new ResultSet(stmtRemote.executeQuery(sqlQueryRemote));
  
      while (rs.next()) {
        dsz.put(rs.getString("druh_zasob"), "");
      }
      rs.close();
      
      // warehouseList wraps each store's escaped code in quotes and joins them with " , ", so
      // codes S1 and S2 give 'S1' , 'S2'. Each entry of getStores() is cast to Warehouse.
      String warehouseList="";
      
      for (int i=0; i<ERPSingleton.getStores().size();i++ ) {
        if (i!=0) {
          warehouseList +=" , ";  
        }

        warehouseList +="'"+ escapeSql(((sk.tallemex.pos.data.dao.Warehouse) ERPSingleton.getStores().get(i)).getWarehouseCode()) + "'";
      }

      sqlQueryRemote = "SELECT *,COUNT(*) AS row_count"
          +             " FROM RegPokladna.Mnozstva a LEFT JOIN RegPokladna.Tovary b ON (a.ico=b.ico AND a.KodTovaru=b.KodTovaru)"
          +             " WHERE a.ico='" + escapeSql(pos.getCompany().getIco()) + "'";
      
      // When there are no stores the IN filter is left off, and amounts from every warehouse are
      // read.
      if (!warehouseList.trim().equals("")) {
        sqlQueryRemote += " AND a.Sklad IN (" + warehouseList+ ")";
      }
      
      rs = new ResultSet(stmtRemote.executeQuery(sqlQueryRemote));
  
      while (rs.next()) {

        if (rs.getRow() == 1) {
          rowCount = rs.getLong("row_count");
        }
        
        actualRow = rs.getRow();
        // Rows 1, 101, 201 and so on poll getStatus(2). A result of 0 rolls back and returns after
        // queryInterrupted, and the finally block then closes the statements.
        if (actualRow % 100 == 1) {
          if (queryController.getStatus(2) == 0) {
            if (stmtLocal != null) {
              try {
                postgreConnection.transactionRollback(stmtLocal);
              } catch (SQLException exc) {
                exc.printStackTrace();
                stateListener.queryError(new QueryStateEvent(2,rowCount, actualRow),
                                         exc.getMessage());
              }
            }

            stateListener.queryInterrupted(new QueryStateEvent(2, rowCount, actualRow));
            company.close();
            return;
          } else {
            stateListener.queryStateChanged(new QueryStateEvent(2,rowCount, actualRow));
          }
        }
        
        String druhZasob = rs.getString("DruhZasob");
        // This is the same kind filter as the commodity sync: an empty dsz, a null or empty
        // DruhZasob, or a listed kind lets the row through.
        if (dsz.size() == 0 || druhZasob == null || druhZasob.equals("")
          || dsz.containsKey(druhZasob)) {

        String commodityCode = rs.getString("KodTovaru");
        String warehouseCode = rs.getString("Sklad");
        
        try {
          // If reading PcenaSDPH fails, the failure is logged at INFO and the price stays null,
          // which the next check treats the same as zero.
          Number priceWithVat = null;
          try {
            priceWithVat = new Number(rs.getDouble("PcenaSDPH"));
          } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage(), e);
          }
          
          // A missing or zero stored price is rebuilt as Pcena times (1 + sadzbaDPH/100), rounded
          // to the register's precision: Pcena 10 at a rate of 20 gives 12.
          if (priceWithVat == null || priceWithVat.compareTo(Number.ZERO)==0) { 
            priceWithVat = new Number(rs.getDouble("Pcena"))
                                       .multiply(Number.ONE.add(new Number(rs.getDouble("sadzbaDPH")).divide(Number.HUNDRED)))
                                       .round(pos.getSellingPriceWithVatPrecision());
          }
  
            sk.tallemex.pos.data.db.controller.CommodityAmount.saveAmount(stmtLocal,
                                                 pos.getId(), 
                                                 commodityCode,
                                                 warehouseCode,
                                                 "*",
                                                 new Number(rs.getDouble("Mnozstvo")),
                                                 new Number(rs.getDouble("Predavam")),
                                                 new Number(rs.getDouble("Pcena")),
                                                 priceWithVat,
                                                 new Number(rs.getDouble("SkladovaCena")));
        
          } catch (SQLException e){
            // An SQLException is rethrown so that the outer catch rolls back the whole run. Any
            // other failure only logs a warning, and the loop goes on to the next row.
            throw e;
          } catch (Exception e) {
            logger.warning(e.getMessage());
          }
        }
      }
      rs.close();
      // The local commit comes before the COMMIT sent on the remote statement.
      postgreConnection.transactionCommit(stmtLocal);
      
      stmtRemote.execute("COMMIT");
      stmtLocal.close();
      stmtRemote.close();
    } catch (SQLException e) {
      e.printStackTrace();
      stateListener.queryError(new QueryStateEvent(2, rowCount, actualRow), 
                               e.getMessage());
      if (stmtLocal != null) {
        try {
          postgreConnection.transactionRollback(stmtLocal);
        } catch (SQLException exc) {
          exc.printStackTrace();
          stateListener.queryError(new QueryStateEvent(2,rowCount, actualRow), 
                                   exc.getMessage());
        }
      }
    } finally {
      // closing a statement also closes its open result set
      try {
        if (stmtLocal != null) {
          stmtLocal.close();
        }
      } catch (SQLException exc) {
        exc.printStackTrace();
      }
      try {
        if (stmtRemote != null) {
          stmtRemote.close();
        }
      } catch (SQLException exc) {
        exc.printStackTrace();
      }
    }
    
    // This is reached after success or an SQLException, but not after cancellation.
    if (company != null) {
      company.close();
    }
    stateListener.queryAtEnd(new QueryStateEvent(2,rowCount, actualRow));
  }

  // doubles single quotes so the value cannot end the SQL string literal
  private static String escapeSql(String value) {
    return value == null ? null : value.replace("'", "''");
  }
}
