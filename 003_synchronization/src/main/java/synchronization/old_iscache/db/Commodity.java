/*
 * Copies a cash register's goods from the source behind cacheConnection into the local store
 * behind postgreConnection. synchronizeAll deletes every commodity of the register and rebuilds
 * them inside one local transaction, and it reports progress, cancellation, errors and the end to
 * the listener with the number 1. SynchroCommodity refreshes a single code on statements that the
 * caller supplies. Both paths use the same steps for each goods row: find or build a category by
 * VAT rate and container flag, compute the price with VAT, attach EANs, save, then rebuild the
 * package record from the last EAN amount.
 */
package synchronization.old_iscache.db;

import general.ERPSingleton;

import helper.CommodityEan;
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
import sk.tallemex.pos.data.dao.CommodityCategory;
import sk.tallemex.pos.data.db.controller.CommodityPackage;
import sk.tallemex.sql.JDBCConnection;
import sk.tallemex.sql.ResultSet;

public class Commodity {
  static Logger logger = Logger.getLogger(Commodity.class.toString());
  
  /**
   * Rebuilds the register's commodities from RegPokladna.Tovary for the company's ico, committing
   * only after the last row. With no company it returns before any statement exists and without
   * calling the listener. A cancelled run returns without company.close or queryAtEnd. A
   * successful run and one that hits an SQLException both fall through to those two calls.
   */
  public static void synchronizeAll(JDBCConnection cacheConnection, JDBCConnection postgreConnection,
      PosSetup pos,QueryStateListener stateListener,QueryController queryController) {
    
    // These are declared outside the try so that the error and end events can report how far the
    // run got.
    long rowCount = 0;
    long actualRow = 0;
    
    sk.tallemex.pos.data.dao.Company company = null;
    
    Statement stmtRemote = null;
    Statement stmtRemote1 = null;
    Statement stmtLocal = null;
    try {
      company = pos.getCompany();
      
      if (company == null) {
        logger.warning("Neexistuje firma pre pokladnu '"+ pos.getId() +"' !");
        return;
      }
      // stmtRemote iterates the goods rows while stmtRemote1 runs the EAN query for each
      // commodity; running a new query on stmtRemote would close the goods result set that is
      // still being read.
      stmtRemote = cacheConnection.createStatement();
      stmtRemote1 = cacheConnection.createStatement();
       stmtLocal = postgreConnection.createStatement();
  
      // The delete and every save below join this transaction, so a rollback leaves the previous
      // commodity set in place.
      postgreConnection.transactionBegin(stmtLocal);
      sk.tallemex.pos.data.db.controller.Commodity.deleteAll(stmtLocal, pos.getId());
      
      //nacitat zoznam povolenych drustiev zasob   
      Map<String, String> dsz = new HashMap<String, String>();
  
      // Only the keys of dsz matter: they are the DruhZasob values allowed for this ico and
      // posNumber, and each value is an empty string.
      String sqlQueryRemote = "SELECT druh_zasob FROM RegPokladna.povolene_dsz WHERE ico='"
          + escapeSql(pos.getCompany().getIco()) + "' AND pokladna='"
          + pos.getPosNumber() + "'";
      ResultSet rs = new ResultSet(stmtRemote.executeQuery(sqlQueryRemote));
  
      while (rs.next()) {
        dsz.put(rs.getString("druh_zasob"), "");
      }
      rs.close();
    
      // count(*) next to * puts the total in row_count; it is read from row 1 only and is used for
      // the progress events.
      sqlQueryRemote = "select *,count(*) AS row_count from RegPokladna.Tovary where ico='"
          + escapeSql(pos.getCompany().getIco()) +  "'";
      rs = new ResultSet(stmtRemote.executeQuery(sqlQueryRemote));
  
      while (rs.next()) {
        if (rs.getRow() == 1) {
          rowCount = rs.getLong("row_count");
          }
          actualRow = rs.getRow();
          // Rows 1, 101, 201 and so on poll getStatus(1). A result of 0 rolls back, fires
          // queryInterrupted and returns, and the finally block then closes the statements.
          if (actualRow % 100 == 1) {
            if (queryController.getStatus(1) == 0) {
              if (stmtLocal != null) {
                try {
                  postgreConnection.transactionRollback(stmtLocal);
                } catch (SQLException exc) {
                  stateListener.queryError(new QueryStateEvent(1,rowCount, actualRow),
                      exc.getMessage());
                }
              }
  
              stateListener.queryInterrupted(new QueryStateEvent(1,
                  rowCount, actualRow));
              return;
            } else {
              stateListener.queryStateChanged(new QueryStateEvent(1,rowCount,
                  actualRow));
            }
          }
          
          String druhZasob = rs.getString("DruhZasob");
          // A row is kept when dsz is empty, when DruhZasob is null or empty, or when dsz holds
          // it. With dsz {A}, rows of kind A or null are kept and rows of kind B are skipped.
          if (dsz.size() == 0 || druhZasob == null || druhZasob.equals("")
              || dsz.containsKey(druhZasob)) {
          Number vat = new Number(rs.getFloat("sadzbaDPH"));
          boolean returnableContainer = false;
          // Only the exact value F sets the returnable-container flag; null or any other text
          // leaves it false.
          if (rs.getString("TypZasob")!=null && rs.getString("TypZasob").equals("F")) {
            returnableContainer  = true;
          }
               
          // A stored category that matches this vat, this container flag and the fixed options is
          // reused. Otherwise a new one is saved on stmtLocal, coded as Category followed by the
          // vat text and then true or false.
          CommodityCategory category = sk.tallemex.pos.data.db.controller.CommodityCategory.open(pos.getId(),vat,false, returnableContainer, false, false, false, true, true, true, false,true,0); 
          if (category == null) {
            category = new CommodityCategory();
            category.setActionPack(false);
            category.setPosId(pos.getId());
            category.setReturnableContainer(returnableContainer);
            category.setUseSerialNumber(false);
            category.setVat(vat);
            category.setCode("Category "+vat.toString() + returnableContainer );
            category.setOpenSellingPrice(true);
            category.setRealAmountSale(true);
            category.setSaleOnOpenParagon(true);
            sk.tallemex.pos.data.db.controller.CommodityCategory.save(stmtLocal,category);            
          }
          
          String commodityCode = rs.getString("KodTovaru");
          helper.Commodity commodity = new helper.Commodity(pos, commodityCode, null,null);
          commodity.setPosId(pos.getId());
          commodity.setCommodityCode(commodityCode);
          commodity.setCommodityName(rs.getString("NazovTovaru"));
          commodity.setMaxDiscount(new Number(rs.getFloat("rabat")));
          commodity.setContainerCode(rs.getString("KodObalu"));
          commodity.setCategory(category);
          
          commodity.setSellingPriceWithoutVat(new Number(rs.getDouble("PCE")));
          // The price with VAT is PCE times (1 + VAT/100), rounded to the register's precision:
          // PCE 10 at VAT 20 gives 12. The VAT is read back through commodity.getVat() after
          // setCategory.
          commodity.setSellingPriceWithVat(commodity.getSellingPriceWithoutVat().multiply(Number.ONE.add(commodity.getVat().divide(Number.HUNDRED))).round(pos.getSellingPriceWithVatPrecision()));
          commodity.setUnit(rs.getString("MJ"));
                   
          commodity.clearEans();
          
          String sql = "SELECT * FROM Ciselniky.EAN WHERE ico='"
              + escapeSql(pos.getCompany().getIco()) + "' AND KodTovaru='" + escapeSql(commodity.getCommodityCode()) + "' ";
 
          ResultSet rs1 = new ResultSet(stmtRemote1.executeQuery(sql));
          Number amount = Number.ONE;
          // After this loop, amount holds the Mnozstvo of the last EAN row read, or ONE when the
          // code has no EANs.
          while (rs1.next()) {

          amount = new Number(rs1.getFloat("Mnozstvo"));
          CommodityEan ean = new CommodityEan(rs1.getString("EAN"), pos.getId(), null,amount.intValue());
               
          System.out.println(rs1.getString("EAN")+"     "+amount+"      "+commodity.getCommodityCode());
          commodity.addEan(ean);
        }
  
        // The commodity is saved before its packages are cleared, so a commodity whose last amount
        // is back to 1 ends up with no package.
        commodity.save(stmtLocal);
        //vymazanie balenia
        CommodityPackage.deleteAllPackages(stmtLocal,pos.getId() ,commodity.getCommodity());
        
        // A package is written only when the last amount differs from 1, with the price with VAT
        // in all six price arguments. EAN amounts 1 then 6 give a package of 6; amounts 6 then 1
        // give none.
        if (amount.compareTo(Number.ONE) != 0) {
          //mame nastavene vacsie mnozstvo, t.c. muselo by byt nastavene aj balenie
            
          sk.tallemex.pos.data.dao.CommodityPackage pack = new sk.tallemex.pos.data.dao.CommodityPackage(pos.getId(),commodity.getCommodityCode(),
                                                                amount.intValue(),
                                                                amount,
                                                                commodity.getSellingPriceWithVat(),
                                                                commodity.getSellingPriceWithVat(),
                                                                commodity.getSellingPriceWithVat(),
                                                                commodity.getSellingPriceWithVat(),
                                                                commodity.getSellingPriceWithVat(),
                                                                commodity.getSellingPriceWithVat()
                                                               );
          CommodityPackage.addPackageInformation(stmtLocal, pack);
        }
        
        commodity = null;
      }
    }
    rs.close();
  
    // The commit happens once, after every row. The finally block closes these statements again,
    // which has no effect on a Statement that is already closed.
    postgreConnection.transactionCommit(stmtLocal);
    stmtLocal.close();
    stmtRemote.close();
  } catch (SQLException e) {
    logger.log(Level.SEVERE, e.getMessage(), e);
    stateListener.queryError(new QueryStateEvent(1,rowCount, actualRow), e.getMessage());
    if (stmtLocal != null) {
      try {
        postgreConnection.transactionRollback(stmtLocal);
      } catch (SQLException exc) {
        stateListener.queryError(new QueryStateEvent(1,rowCount, actualRow), exc.getMessage());
      }
    }
  } finally {
    // closeStatement logs instead of throwing, so a failure to close one statement does not stop
    // the others from being closed.
    closeStatement(stmtRemote1);
    closeStatement(stmtRemote);
    closeStatement(stmtLocal);
  }
  if (company != null) {
    company.close();
  }
  stateListener.queryAtEnd(new QueryStateEvent(1,rowCount, actualRow));
}

  /**
   * Closes a statement if it is not null; any SQLException is logged at WARNING and swallowed.
   */
  private static void closeStatement(Statement stmt) {
    if (stmt != null) {
      try {
        stmt.close();
      } catch (SQLException e) {
        logger.log(Level.WARNING, e.getMessage(), e);
      }
    }
  }

  // doubles single quotes so the value cannot end the SQL string literal
  private static String escapeSql(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * Refreshes one commodity code with no transaction handling and no progress events, and lets
   * SQLException reach the caller. It returns the saved commodity, or null when no goods row
   * matches. Unlike the bulk path it applies no dsz filter, stores DoplnkovyNazov as postline when
   * present, sets the VAT through setCommodityVat, and runs the EAN query on remoteStmt itself,
   * which closes the goods result set first.
   */
  public static helper.Commodity SynchroCommodity(
      Statement localStmt, Statement remoteStmt, PosSetup posSetup, String commodityCode) throws SQLException {
    String sql = "select * from RegPokladna.Tovary where " +
                  "ico='" + escapeSql(posSetup.getCompany().getIco()) + "' AND KodTovaru='" + escapeSql(commodityCode) + "'";
    ResultSet rs = new ResultSet(remoteStmt.executeQuery(sql));
    helper.Commodity commodity = new helper.Commodity(posSetup, commodityCode, null, null);
    if (rs.next() )  { 
      Number vat = new Number(rs.getFloat("sadzbaDPH"));
      boolean returnableContainer = false;
      if (rs.getString("TypZasob")!=null && rs.getString("TypZasob").equals("F")) {
        returnableContainer  = true;
      }
           
      CommodityCategory category = sk.tallemex.pos.data.db.controller.CommodityCategory.open(localStmt,posSetup.getId(),vat,false, returnableContainer, false, false, false, true, true, true, false,true,0); 


      if (category == null) {
        category = new CommodityCategory();
        category.setActionPack(false);
        category.setReturnableContainer(false);
        category.setReturnableContainer(returnableContainer);
        category.setUseSerialNumber(false);
        category.setPosId(posSetup.getId());
        category.setOpenSellingPrice(true);
        category.setRealAmountSale(true);
        category.setSaleOnOpenParagon(true);
        category.setCode("Category "+vat.toString() + returnableContainer );
      }
      // The vat is set on the category whether it was found or newly built, and the category is
      // saved below in both cases.
      category.setVat(vat);

      
      commodity.setCommodityCode(commodityCode);
      commodity.setCommodityName(rs.getString("NazovTovaru"));
      if (rs.getString("DoplnkovyNazov") != null) {
        commodity.setPostline(rs.getString("DoplnkovyNazov"));
      }
      commodity.setMaxDiscount(new Number(rs.getFloat("rabat")));
      commodity.setPosId(posSetup.getId());
      commodity.setContainerCode(rs.getString("KodObalu"));
      commodity.setSellingPriceWithoutVat(new Number(rs.getDouble("PCE")));
      commodity.setUnit(rs.getString("MJ"));
      commodity.setCategory(category);
      commodity.setCommodityVat(vat);
      commodity.setSellingPriceWithVat(commodity.getSellingPriceWithoutVat().multiply(Number.ONE.add(vat.divide(Number.HUNDRED))).round(posSetup.getSellingPriceWithVatPrecision()));
      
      sk.tallemex.pos.data.db.controller.CommodityCategory.save(localStmt,category);
      commodity.clearEans();
      sql = "SELECT * FROM Ciselniky.EAN WHERE ico='"
          + escapeSql(posSetup.getCompany().getIco()) + "' AND KodTovaru='" + escapeSql(commodity.getCommodityCode()) + "' ";

      rs = new ResultSet(remoteStmt.executeQuery(sql));
      
      Number amount = Number.ONE;
      while (rs.next()) {

        amount = new Number(rs.getFloat("Mnozstvo"));
        CommodityEan ean = new CommodityEan(rs.getString("EAN"),
                                            posSetup.getId(),
                                            null,
                                            amount.intValue());
        commodity.addEan(ean);
        
      } 

      commodity.save(localStmt);
      //vymazanie balenia
      CommodityPackage.deleteAllPackages(localStmt,ERPSingleton.getPos().getId() ,commodity.getCommodity());

      // As in synchronizeAll, only the last EAN amount decides whether a package is added.
      if (amount.compareTo(Number.ONE) != 0) {
        //mame nastavene vacsie mnozstvo, t.c. muselo by byt nastavene aj balenie
          
        sk.tallemex.pos.data.dao.CommodityPackage pack = new sk.tallemex.pos.data.dao.CommodityPackage(ERPSingleton.getPos().getId(),commodity.getCommodityCode(),
                                                              amount.intValue(),
                                                              amount,
                                                              commodity.getSellingPriceWithVat(),
                                                              commodity.getSellingPriceWithVat(),
                                                              commodity.getSellingPriceWithVat(),
                                                              commodity.getSellingPriceWithVat(),
                                                              commodity.getSellingPriceWithVat(),
                                                              commodity.getSellingPriceWithVat()
                                                             );
        CommodityPackage.addPackageInformation(localStmt, pack);
      }

      return commodity;
    }

    // This line is reached only when no goods row matched the code.
    rs.close();
    return null;
  }
  
}
