package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.sql.ResultSet;

/**
 * This class is used for managing ean codes
 * 
 */
public class CommodityEan extends DbController {
	
	static Logger logger= Logger.getLogger(CommodityEan.class.toString());
	
	public static final String SEQUENCE_ID = "user_codes.ean_code_id";
	
	
	/**
	 * This method is used for creating EAN CODE object. It reads data from db and
	 * returns object, or null on error.
	 * 
	 * @return
	 */
	public static sk.tallemex.pos.data.dao.CommodityEan open(Long posId,String commodityEan) {
		// A missing row is not an error here. The inner open then returns an empty object, so null
		// means only that a SQLException was logged.
		Statement stmt= null;
		
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			
			sk.tallemex.pos.data.dao.CommodityEan ean =open(stmt,posId,commodityEan);
			stmt.close();
			return ean;
		}catch(SQLException e) {
			logger.log(Level.SEVERE,"",e);
			
			if(stmt!=null) {
				try {
					stmt.close();
				} catch (SQLException e1) {
					logger.log(Level.SEVERE,"",e1);
				}
			}
		
		}
		
		return null;
	}
	
	/**
	 * This method is used for creating EAN CODE object
	 * @param stmt
	 * @return
	 */
	public static sk.tallemex.pos.data.dao.CommodityEan open(Statement stmt,Long posId,String commodityEan) throws SQLException {
		sk.tallemex.pos.data.dao.CommodityEan ean= new sk.tallemex.pos.data.dao.CommodityEan();
		
		String sql = "SELECT ean_code.pos_id AS pos_id, ean_code.package_level AS package_level, ean_code.commodity_code AS commodity_code, ean_code.ean_code AS ean_code " +
				"FROM user_codes.ean_code ean_code " +
				"LEFT JOIN user_codes.commodity commodity ON (commodity.commodity_code=ean_code.commodity_code) " +
				"WHERE ean_code.ean_code='"+escaped(commodityEan)+"'"+" AND "+
				"ean_code.pos_id="+posId;
		
		ResultSet rs= new ResultSet(stmt.executeQuery(sql));
		
		// Only the first row is read, since pos_id and ean_code together pick one EAN. With no
		// match, every field of the new object stays unset.
		if(rs.next()) {
			ean.setPosId(rs.getLong("pos_id"));
			ean.setPackageLevel(rs.getInt("package_level"));
			// The EAN is taken from the argument, which the WHERE clause has already matched
			// exactly.
			ean.setEan(commodityEan);
			ean.setCommodityCode(rs.getString("commodity_code"));
		}
		rs.close();
		
		return ean;
	}
	
	/**
	 * Failures are logged and rethrown to the caller.
	 */
	public static void addEanInformation(sk.tallemex.pos.data.dao.CommodityEan ean) throws SQLException {
		Statement stmt=null;
		
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			addEanInformation(stmt, ean);
			
			stmt.close();
		} catch (SQLException e) {
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null) {
				try {
					stmt.close();
				} catch (SQLException e2) {
					logger.log(Level.SEVERE,"",e2);
				}
			}
			throw e;
		}

	}
	
	/**
	 * This method saves information about ean code to db
	 */
	public static void addEanInformation(Statement stmt,sk.tallemex.pos.data.dao.CommodityEan ean) throws SQLException {
		// Upsert keyed on pos_id and ean_code. An existing EAN is moved to the given commodity and
		// package level instead of being added again.
		String sql="SELECT ean_code FROM user_codes.ean_code WHERE "+
				"pos_id="+ean.getPosId()+" AND "+
				"ean_code='"+escaped(ean.getEan())+"'";
		
		java.sql.ResultSet rs= stmt.executeQuery(sql);
		boolean exist=rs.next();
		rs.close();
		
		if(exist) {
			//update row
			sql="UPDATE user_codes.ean_code SET "+
					"commodity_code='"+escaped(ean.getCommodityCode())+"', "+
					"package_level="+ean.getPackageLevel()+" "+
					"WHERE "+
					"pos_id="+ean.getPosId()+" AND "+
					"ean_code='"+escaped(ean.getEan())+"'";
			
			stmt.execute(sql);
		}
		else {
			//insert row
			sql="INSERT INTO user_codes.ean_code (pos_id,commodity_code,package_level,ean_code) VALUES ("+
				ean.getPosId()+","+
				"'"+escaped(ean.getCommodityCode())+"',"+
				ean.getPackageLevel()+","+
				"'"+escaped(ean.getEan())+"'"+
				")";
			stmt.execute(sql);
		}
	}
	
	/**
	 * Inserts without the existence check of addEanInformation, so the caller must know the pos_id
	 * and EAN pair is not stored yet.
	 */
	public static void insertEanInformation(Statement stmt,sk.tallemex.pos.data.dao.CommodityEan ean) throws SQLException {
		String sql="INSERT INTO user_codes.ean_code (pos_id,commodity_code,package_level,ean_code) VALUES ("+
				ean.getPosId()+","+
				"'"+escaped(ean.getCommodityCode())+"',"+
				ean.getPackageLevel()+","+
				"'"+escaped(ean.getEan())+"'"+
				")";
		stmt.execute(sql);
	}
	
	/**
	 * This method is used for deleting ean code from table
	 * @param posId
	 * @param ean
	 */
	public static void deleteEan(Long posId,String ean) {
		Statement stmt=null;
		
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			deleteEan(stmt, posId, ean);
			stmt.close();
		} catch (SQLException e1) {
			logger.log(Level.SEVERE,"",e1);
			
			if(stmt!=null)
				try {
					stmt.close();
				} catch (SQLException e2) {
					logger.log(Level.SEVERE,"",e2);
				}
		}
	}
	
	/**
	 * This method is used for deleting ean code from table
	 * @param stmt
	 * @param ean
	 * @throws SQLException
	 */
	public static void deleteEan(Statement stmt,Long posId,String ean) throws SQLException {
		// Deletes only the EAN of the given POS, whatever commodity or package level it points to.
		String sql="DELETE FROM user_codes.ean_code WHERE pos_id="+posId+" AND ean_code='"+escaped(ean)+"'";
		stmt.execute(sql);
	}
	
	/**
	 * Clears every EAN of the commodity for this POS across all package levels.
	 */
	public static void deleteAllEans(Statement stmt,Long posId,sk.tallemex.pos.data.dao.Commodity commodity) throws SQLException {
		String sql="DELETE FROM user_codes.ean_code WHERE "+
				"pos_id="+posId+" AND "+
				"commodity_code='"+escaped(commodity.getCommodityCode())+"'";
		
		stmt.execute(sql);
	}
	
	/**
	 * This method is used for reading all ean code which belong to specific commodity
	 * 
	 * @param posId
	 * @param commodityCode
	 * @param eans
	 * @throws SQLException
	 */
	public static void getEans(Long posId,String commodityCode,Integer packageLevel,List<String> eans) throws SQLException {
		// Unlike the other wrappers in this class, a failure is rolled back and rethrown to the
		// caller.
		Statement stmt=null;
		
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			getEans(stmt, posId, commodityCode, packageLevel, eans);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		} catch (SQLException e) {
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null) {
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
			}
			throw e;
		}
	}
	
	/**
	 * This method is used for reading all ean code which belong to specific commodity
	 * 
	 * @param stmt
	 * @param commodityCode
	 * @param eans
	 * @throws SQLException
	 */
	private static void getEans(Statement stmt,Long posId,String commodityCode,Integer packageLevel,List<String> eans) throws SQLException {
		String sql=null;
		// A null level selects rows whose package_level is NULL, because an = comparison with NULL
		// never matches in SQL.
		if(packageLevel==null)
			sql = "SELECT ean_code FROM user_codes.ean_code WHERE commodity_code='"+escaped(commodityCode)+"' AND "+
					"package_level is null AND "+
					"pos_id="+posId+" "+
					"ORDER BY ean_code";
		else
			sql = "SELECT ean_code FROM user_codes.ean_code WHERE commodity_code='"+escaped(commodityCode)+"' AND "+
					"package_level="+packageLevel+" AND "+
					"pos_id="+posId+" "+
					"ORDER BY ean_code";
		
		ResultSet rs= new ResultSet(stmt.executeQuery(sql));
		
		// Codes are appended in ean_code order. The list is not cleared, so the caller passes an
		// empty one for a fresh result.
		while(rs.next()) {
			eans.add(rs.getString("ean_code"));
		}
		rs.close();
	}
	
	public static String Query(Long posId) {
	
		return "SELECT e.package_level as package_level, e.ean_code as ean, commodity.commodity_code as commodity_code FROM user_codes.ean_code as e "+
		"LEFT JOIN user_codes.commodity commodity ON (commodity.commodity_code=e.commodity_code) "+
		"WHERE e.pos_id="+posId;
	}
}
