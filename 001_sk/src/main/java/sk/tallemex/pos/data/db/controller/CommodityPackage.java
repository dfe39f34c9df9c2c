package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.sql.ResultSet;

/**
 * Static helpers for rows of user_codes.package. A row is found by pos id, commodity code and
 * package level. Each operation has one variant that opens its own statement and one that runs on
 * a statement supplied by the caller.
 */
public class CommodityPackage extends DbController{
    static Logger logger= Logger.getLogger(CommodityPackage.class.toString());
    
    public static final String SEQUENCE_ID = "user_codes.package_id";
    
    /**
     * Opens the package from the database
     * @param posId pos identification parameter
     * @param commodityCode code of the commodity for which the package is searched
     * @param packageLevel level of the package
     * @return the package with corresponding parameters (empty if no such package
     * exists in the database) and null if the database access fails
    */
    public static sk.tallemex.pos.data.dao.CommodityPackage open(Long posId, 
            String commodityCode, 
            Integer packageLevel){
        // Declared outside the try so the catch block can still close the statement when creation
        // succeeded but the query failed.
        Statement stmt=null;
        
        try {
            stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            sk.tallemex.pos.data.dao.CommodityPackage pack=CommodityPackage.open(stmt,posId,commodityCode,packageLevel);
            stmt.close();
            return pack;
        } catch (SQLException ex) {
            // Failures are logged and swallowed. The caller then gets null, which differs from the
            // empty package returned when no row matches.
            logger.log(Level.SEVERE, "", ex);
            if(stmt!=null)
                try {
                    stmt.close();
            } catch (SQLException ex1) {
                logger.log(Level.SEVERE, "", ex1);
            }
        }               
        return null;
    }
     /**
     * Opens the package from the database
     * @param posId pos identification parameter
     * @param commodityCode code of the commodity for which the package is searched
     * @param packageLevel level of the package
     * @return the package with corresponding parameters, or an empty package if
     * no such package exists in the database
    */
    public static sk.tallemex.pos.data.dao.CommodityPackage open(Statement stmt, Long posId, 
            String commodityCode, 
            Integer packageLevel) throws SQLException{
        // Created before the query so that a missing row yields an empty package rather than null.
        sk.tallemex.pos.data.dao.CommodityPackage pack=new sk.tallemex.pos.data.dao.CommodityPackage();
            // Only the commodity code is quoted and passed through escaped(). posId and
            // packageLevel are concatenated as they are, so a null becomes "=null", which by SQL
            // rules matches no row and leaves the package empty.
            String sql="SELECT * FROM user_codes.package WHERE " +
                    "package_level="+packageLevel +" AND "+
                    "commodity_code='"+escaped(commodityCode)+"' AND "+
                    "pos_id="+posId;
           
            
            ResultSet rs=new ResultSet( stmt.executeQuery(sql));
            // Only the first matching row is read; any further rows are ignored.
            if(rs.next()){
                pack.setPosId(rs.getLong("pos_id"));
                pack.setPackageLevel(rs.getInt("package_level"));
                pack.setCommodityCode(rs.getString("commodity_code"));
                pack.setAmount(rs.getNumberFromDouble("amount"));
                
                pack.setUnitPriceWithVat(rs.getNumberFromDouble("unit_price_with_vat"));
                pack.setUnitPriceWithVat1(rs.getNumberFromDouble("unit_price_with_vat_1"));
                pack.setUnitPriceWithVat2(rs.getNumberFromDouble("unit_price_with_vat_2"));
                pack.setUnitPriceWithVat3(rs.getNumberFromDouble("unit_price_with_vat_3"));
                pack.setUnitPriceWithVat4(rs.getNumberFromDouble("unit_price_with_vat_4"));
                pack.setUnitPriceWithVat5(rs.getNumberFromDouble("unit_price_with_vat_5"));
            }
            
            rs.close();
            return pack;
    }
    
    /**
    * adds package information to the database
    * @param pack package to be added to the database
    */
    public static void addPackageInformation(sk.tallemex.pos.data.dao.CommodityPackage pack) throws SQLException{
            // Failures inside the try are logged, the statement is closed and the exception is
            // rethrown to the caller.
            Statement stmt=null;
        try {
            stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            CommodityPackage.addPackageInformation(stmt,pack);
            stmt.close();
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "", ex);
            if(stmt!=null)
                try {
                    stmt.close();
            } catch (SQLException ex1) {
                logger.log(Level.SEVERE, "", ex1);
            }
            throw ex;
        } 
            
     }
    /**
     * Inserts one row without beginning or committing a transaction; that is left to whoever owns
     * the statement.
     */
    public static void addPackageInformation(Statement stmt, sk.tallemex.pos.data.dao.CommodityPackage pack) throws SQLException{
            

            // Commodity code and the six prices are written as SQL null when null. posId,
            // packageLevel and amount are concatenated directly. The last price closes the VALUES
            // list with ")" instead of ",", so a column added here must also move that closing
            // bracket.
            String sql="INSERT INTO user_codes.package " +
            "(pos_id," +
            "commodity_code," +
            "package_level," +
            "amount," +
            "unit_price_with_vat," +
            "unit_price_with_vat_1," +
            "unit_price_with_vat_2," +
            "unit_price_with_vat_3," +
            "unit_price_with_vat_4," +
            "unit_price_with_vat_5) VALUES (" +
            pack.getPosId()+","+  
            (pack.getCommodityCode()==null? "null,": "'"+escaped(pack.getCommodityCode())+"',")+  
            pack.getPackageLevel() +","+
            pack.getAmount() +","+  
            (pack.getUnitPriceWithVat()==null? "null,": pack.getUnitPriceWithVat()+",")+  
            (pack.getUnitPriceWithVat1()==null? "null,": pack.getUnitPriceWithVat1()+",") +  
            (pack.getUnitPriceWithVat2()==null? "null,": pack.getUnitPriceWithVat2()+",") +  
            (pack.getUnitPriceWithVat3()==null? "null,": pack.getUnitPriceWithVat3()+",") +  
            (pack.getUnitPriceWithVat4()==null? "null,": pack.getUnitPriceWithVat4()+",") +  
            (pack.getUnitPriceWithVat5()==null? "null)": pack.getUnitPriceWithVat5()+")") ;
            stmt.execute(sql);
    }
    
     /**
    *Deletes a package from the database
    *@param posId this parameter serves as an identifier for the pos for which 
    *the specified package will be deleted
    @param commodityCode the code of the commodity whose package has to be deleted
    @param packageLevel the packageLevel of the package that has to be deleted
    */
   public static void deletePackage(Long posId,String commodityCode, int packageLevel) throws SQLException{
            Statement stmt=null;
        try {
            stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            // Unlike open and addPackageInformation, deletion runs in its own transaction. On
            // failure it is rolled back, the statement is closed and the exception is rethrown.
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            deletePackage(stmt,posId,commodityCode,packageLevel);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "", ex);
            if(stmt!=null){
                  ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                  stmt.close();
            }
            throw ex;
        } 
    }
    
    /**
    *Deletes one package from the database
    *@param stmt statement used for deleting the data
    *@param posId this parameter serves as an identifier for the pos for which 
    *the specified package will be deleted
    @param commodityCode the code of the commodity whose package has to be deleted
    @param level the packageLevel of the package that has to be deleted
    */
   public static void deletePackage(Statement stmt,Long posId,String commodityCode, int level) throws SQLException{
        // Removes every row matching all three keys; matching no row is not an error.
        String sql="DELETE FROM user_codes.package WHERE pos_id="+posId+" AND"+
               " commodity_code='"+escaped(commodityCode)+"' AND"+
                       " package_level="+level;  
            stmt.execute(sql);
    }
   /**
    * Deletes all the packages at once from the given commodity code for the given pos
    * @param stmt statement to connect with database and run the sql queries
    * @param posId this parameter servers as the id for the pos for which we are deleting 
    * the packages from the database
    * @param commodity commodity for which we are deleting the packages from the database
    * @throws SQLException 
    */
   public static void deleteAllPackages(Statement stmt,Long posId, sk.tallemex.pos.data.dao.Commodity commodity)  throws SQLException{
       // Removes the packages of every level for this commodity and pos. The commodity must not be
       // null because its code is read here.
       String sql="DELETE FROM user_codes.package "+ 
                  "WHERE pos_id="+posId+" AND commodity_code='"+escaped(commodity.getCommodityCode())+"'";
       stmt.execute(sql);
   }
   public static String Query(Long posId){
        // The LEFT JOIN keeps packages whose commodity code has no commodity row. For those rows
        // the returned commodity_code column is null.
        return "SELECT package.package_level as package_level, " +
        "package.amount as amount, " +
        "package.unit_price_with_vat as unit_price_with_vat, " +
        "package.unit_price_with_vat_1 as unit_price_with_vat_1, " +
        "package.unit_price_with_vat_2 as unit_price_with_vat_2, " +
        "package.unit_price_with_vat_3 as unit_price_with_vat_3, " +
        "package.unit_price_with_vat_4 as unit_price_with_vat_4, " +
        "package.unit_price_with_vat_5 as unit_price_with_vat_5, " +
        "commodity.commodity_code as commodity_code " +

        "FROM user_codes.package as package "+
        "LEFT JOIN user_codes.commodity commodity ON (commodity.commodity_code=package.commodity_code) "+
        "WHERE package.pos_id="+posId;
         
         
      
   }
}
