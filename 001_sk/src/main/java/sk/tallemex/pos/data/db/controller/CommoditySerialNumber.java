/*
 * Reads and writes rows of warehouse.commodity_serial_number, where a row is matched by four text
 * values together: commodity code, warehouse code, commodity batch and serial number. open looks a
 * row up by all four and returns a DAO object filled from it, while save decides between UPDATE
 * and INSERT by first querying for the same four values. Both build their SQL by concatenation and
 * pass each text value through escaped() before quoting it, and both take statements from the
 * connection held by ERPSingleton's JDBC database.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.controller.general.DbController;

public class CommoditySerialNumber extends DbController {
        static Logger logger = Logger.getLogger(CommoditySerialNumber.class.toString());
    
    public static final String SEQUENCE_ID = "warehouse.commodity_serial_number_id";

    
    /**
     * Returns null without querying when any of the four keys is null, and also when the query
     * throws SQLException, which is logged only at info level; when no row matches, the object
     * from create() is returned untouched by the query.
     */
    public static sk.tallemex.pos.data.dao.CommoditySerialNumber open(String commodityCode, 
            String warehouseCode,
            String commodityBatch,String serialNumber){
            if(commodityCode == null||warehouseCode== null||commodityBatch== null||serialNumber == null)
                return null;
            sk.tallemex.pos.data.dao.CommoditySerialNumber commoditySN = sk.tallemex.pos.data.dao.CommoditySerialNumber.create();
        // try-with-resources closes the statement on every exit path, so the explicit close below
        // happens before the automatic one, and a second close on a JDBC statement has no effect.
        try (Statement stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement()) {
            String sql = "select * from warehouse.commodity_serial_number where "+
                    "commodity_code='"+escaped(commodityCode)+"' AND "+
                    "warehouse_code='"+escaped(warehouseCode)+"' AND "+    
                    "commodity_batch='"+escaped(commodityBatch)+"' AND "+    
                    "serial_number='"+escaped(serialNumber)+"' ";
            ResultSet rs=stmt.executeQuery(sql);
            // Only the first matching row is copied; further matches are ignored.
            if(rs.next()){
                commoditySN.setCommodityCode(rs.getString("commodity_code"));
                commoditySN.setWarehouseCode(rs.getString("warehouse_code"));
                commoditySN.setCommodityBatch(rs.getString("commodity_batch"));
                commoditySN.setSerialNumber(rs.getString("serial_number"));
            }
            rs.close();
            stmt.close();
            return commoditySN;
        } catch (SQLException ex) {
            logger.info(ex.getMessage());
        }
        return null;
    }
    public static void close(sk.tallemex.pos.data.dao.CommoditySerialNumber commoditySN){
        
    }
     /**
      * Unlike open, failures are not caught here, so any SQLException from the lookup, the write
      * or the commit reaches the caller.
      */
     public static sk.tallemex.pos.data.dao.CommoditySerialNumber save(sk.tallemex.pos.data.dao.CommoditySerialNumber commoditySN) throws SQLException{
        
            Statement stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            String sql = "select * from warehouse.commodity_serial_number where "+
                    "commodity_code='"+escaped(commoditySN.getCommodityCode())+"' AND "+
                    "warehouse_code='"+escaped(commoditySN.getWarehouseCode())+"' AND "+    
                    "commodity_batch='"+escaped(commoditySN.getCommodityBatch())+"' AND "+    
                    "serial_number='"+escaped(commoditySN.getSerialNumber())+"' ";
            ResultSet rs=stmt.executeQuery(sql);
            if(rs.next()) {
                // The SET values come from the same getters as the WHERE clause, so for a matched
                // row each column is written with the value it already holds; a null getter
                // becomes SQL null.
                sql="update warehouse.commodity_serial_number set "+
                    "commodity_code="+(commoditySN.getCommodityCode()== null? "null,": "'" +escaped(commoditySN.getCommodityCode())+ "',")+
                    "warehouse_code="+(commoditySN.getWarehouseCode()== null? "null,": "'"+escaped(commoditySN.getWarehouseCode())+ "',")+    
                    "commodity_batch="+(commoditySN.getCommodityBatch()== null? "null,": "'"+escaped(commoditySN.getCommodityBatch())+ "',")+    
                    "serial_number="+(commoditySN.getSerialNumber()== null? "null": "'"+escaped(commoditySN.getSerialNumber())+ "'")+
                     " where "+
                    "commodity_code='"+escaped(commoditySN.getCommodityCode())+"' AND "+
                    "warehouse_code='"+escaped(commoditySN.getWarehouseCode())+"' AND "+    
                    "commodity_batch='"+escaped(commoditySN.getCommodityBatch())+"' AND "+    
                    "serial_number='"+escaped(commoditySN.getSerialNumber())+"' ";
                stmt.execute(sql);
            }
            else{
                // Each null field is inserted as SQL null, every other field as an escaped,
                // single-quoted string.
                sql="insert into warehouse.commodity_serial_number "+
                     "(commodity_code, warehouse_code, commodity_batch,serial_number) VALUES (" +
                    (commoditySN.getCommodityCode()== null? "null,": "'" +escaped(commoditySN.getCommodityCode())+ "',")+
                    (commoditySN.getWarehouseCode()== null? "null,": "'"+escaped(commoditySN.getWarehouseCode()) +"',") +
                    (commoditySN.getCommodityBatch()== null? "null,": "'"+escaped(commoditySN.getCommodityBatch()) +"',") +   
                    (commoditySN.getSerialNumber()== null? "null": "'"+escaped(commoditySN.getSerialNumber()) +"'")+")";                                    
                stmt.execute(sql);      
            }
            rs.close();
            // Commits the pending write on the shared connection before the statement is closed
            // and the same object is returned.
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
            return commoditySN;
     }
}
