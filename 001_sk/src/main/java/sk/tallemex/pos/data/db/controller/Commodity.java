/*
 * Maps rows of user_codes.commodity to and from commodity DAO objects, and builds the SQL text
 * that other code runs to list commodities. Each self-managed method takes a statement from the
 * shared ERPSingleton JDBC connection. The open and find wrappers log any SQLException and return
 * null. Every other wrapper brackets its work with transactionBegin and transactionCommit, and on
 * SQLException logs, rolls back, closes the statement and rethrows. Both open and save record the
 * current code as the old code, and save's update locates the row by that old code.
 * recalculatePrice rewrites the commodity's two selling prices and every matching
 * warehouse.commodity_amount row in one transaction.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.sql.ResultSet;

/**
 * Static helpers that read and write user_codes.commodity rows as sk.tallemex.pos.data.dao.Commodity
 * objects. Most operations come in pairs. One variant opens its own statement, and a transaction
 * for all but the plain reads. The other takes a Statement so it can run inside the caller's
 * transaction.
 */
public class Commodity extends DbController{
	/**
	 * Value of recalculatePrice's type argument that derives the with-VAT prices from the
	 * without-VAT prices. Any other value matches no case there, so the prices read are written
	 * back unchanged.
	 */
	public final static  int RECALCULATE_FROM_WITHOUT_VAT_TO_WITH_VAT=0;
	/**
	 * Value of recalculatePrice's type argument for the opposite direction: without-VAT prices are
	 * derived from the with-VAT prices and the rate.
	 */
	public final static  int RECALCULATE_FROM_WITH_VAT_TO_WITHOUT_VAT=1;
	/**
	 * Shared by every method in the class. Failures are logged at SEVERE with an empty message and
	 * the exception attached.
	 */
	static Logger logger=Logger.getLogger(Commodity.class.toString());
	/**
	 * Reads a commodity by code alone on a statement it creates. It returns null when the lookup
	 * throws. Otherwise it returns whatever open(Statement,String) gives, so a code with no
	 * matching row yields an empty commodity rather than null.
	 */
	public static sk.tallemex.pos.data.dao.Commodity open(String commodityCode){
		Statement stmt=null;
		try {
			stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			sk.tallemex.pos.data.dao.Commodity res= open(stmt, commodityCode);
			// Closed on the success path here. On the error path the catch block closes it instead
			// and logs any failure of that close, so nothing is rethrown.
			stmt.close();
			return res;
		} catch (SQLException e) {
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null)try{stmt.close();}catch(SQLException exc){logger.log(Level.SEVERE,"",exc);};
		}
		return null;
	}
	/**
	 * Returns null only for a null code. When no row matches, the freshly constructed commodity is
	 * returned unfilled, so a non-null result does not prove the row exists; find or
	 * existCommodity answer that. The caller owns stmt, and only the result set is closed here.
	 */
	public static sk.tallemex.pos.data.dao.Commodity open(Statement stmt,String commodityCode)throws SQLException{
		if(commodityCode==null)return null;
		sk.tallemex.pos.data.dao.Commodity res=new sk.tallemex.pos.data.dao.Commodity();
		// The code passes through escaped before it is placed between single quotes. The filter
		// uses commodity_code only, so a row is matched whatever its pos_id.
		String sql="select * from user_codes.commodity where commodity_code='"+escaped(commodityCode)+"'";
		ResultSet rs=new ResultSet(stmt.executeQuery(sql));
		// Only the first matching row is copied. Any further rows with the same code are ignored.
		if(rs.next()){
			res.setCommodityCode(rs.getString("commodity_code"));
			// Storing the loaded code as the old code lets save's update find this row by its
			// original key, even if setCommodityCode is called later.
			res.setCommodityCodeOld(res.getCommodityCode());
			res.setCommodityName(rs.getString("commodity_name"));
			res.setMenuName(rs.getString("menu_name"));
			res.setPosId(rs.getLong("pos_id"));
			// The discount and the two prices are read with getFloat and wrapped in Number, so
			// they carry the precision of a float read.
			res.setMaxDiscount(new Number(rs.getFloat("max_discount")));
			res.setContainerCode(rs.getString("container_code"));
			res.setSellingPriceWithoutVat(new Number(rs.getFloat("selling_price_without_vat")));
			res.setSellingPriceWithVat(new Number(rs.getFloat("selling_price_with_vat")));
			res.setUnit(rs.getString("unit"));
			res.setCategoryId(rs.getLong("category_id"));
			res.setRechargeGroupId(rs.getLong("recharge_group_id"));
			res.setAgeId(rs.getLong("age_id"));
			res.setMainPlu(rs.getBoolean("is_main_plu"));
			res.setActionPack(rs.getBoolean("action_pack"));
			res.setReturnableContainer(rs.getBoolean("returnable_container"));
			res.setUseSerialNumber(rs.getBoolean("use_serial_number"));
			// The VAT rate is read through getLong and wrapped in Number. recalculatePrice reads
			// it the same way.
			res.setVat(new Number(rs.getLong("vat")));
			res.setTicketRestaurant(rs.getBoolean("ticket_restaurant"));
			res.setWeightedCommodity(rs.getBoolean("weighted_commodity"));
			res.setMenuId(rs.getLong("menu_id"));
			res.setPrinterName1(rs.getString("printer_name_1"));
			res.setPrinterName2(rs.getString("printer_name_2"));
			res.setPrinterName3(rs.getString("printer_name_3"));
			res.setPrinterCopy1(rs.getInt("printer_copy_1"));
			res.setPrinterCopy2(rs.getInt("printer_copy_2"));
			res.setPrinterCopy3(rs.getInt("printer_copy_3"));

			res.setPreline(rs.getString("preline"));
			res.setPostline(rs.getString("postline"));
			res.setLinkedCommodityCode(rs.getString("linked_commodity_code"));
			res.setMemo(rs.getString("memo"));
			res.setLastChanged(rs.getTimestamp("last_changed"));
			res.setImagePath(rs.getString("image_path"));
			res.setDeleted(rs.getBoolean("deleted"));
			res.setCapacityUnit(rs.getString("capacity_unit"));
			// Capacity size and tara go through the wrapper's getNumberFromDouble instead of the
			// float reads used for the prices.
			res.setCapacitySize(rs.getNumberFromDouble("capacity_size"));
			res.setSortimentIndex(rs.getInt("sortiment_index"));
			res.setTara(rs.getNumberFromDouble("tara"));

			res.setStitokAlergen(rs.getString("stitok_alergen"));
			res.setStitokPoznamka(rs.getString("stitok_poznamka"));
			res.setStitokZlozenie(rs.getString("stitok_zlozenie"));
			// The best-before date is read as a Timestamp. The day count on the next line is a
			// separate long column.
			res.setStitokDatumSpotreby(rs.getTimestamp("stitok_datum_spotreby"));
			res.setStitokDniSpotreby(rs.getLong("stitok_dni_spotreby"));
		}
		// Closing the result set leaves stmt open, because the statement belongs to the caller.
		rs.close();
		return res;
	}
	public static sk.tallemex.pos.data.dao.Commodity open(Integer posNumber,String commodityCode) {
		Statement stmt=null;
		sk.tallemex.pos.data.dao.Commodity res=null;
		try {
			stmt= ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			res=open(stmt, commodityCode);
			stmt.close();
			return res;
		} catch (SQLException e) {
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null)try{stmt.close();}catch(SQLException exc){logger.log(Level.SEVERE,"",exc);};
		}
		return null;
	}

	/**
	 * Returns the commodity only when a row with both this posId and this code exists. find checks
	 * that first, and the row is then loaded by the code find returned. The result is null when no
	 * such row exists or when any SQLException occurs.
	 */
	public static sk.tallemex.pos.data.dao.Commodity open(Long posId,String commodityCode) {
		Statement stmt=null;
		sk.tallemex.pos.data.dao.Commodity res=null;
		try {
			stmt= ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			// find opens and closes a statement of its own, so two statements are open here at
			// once. find also swallows its errors and answers null, which this method treats the
			// same as a missing row.
			String cc=find(posId, commodityCode);
			if(cc!=null)res=open(stmt, cc);
			stmt.close();
			return res;
		} catch (SQLException e) {
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null)try{stmt.close();}catch(SQLException exc){logger.log(Level.SEVERE,"",exc);};
		}
		return null;
	}
	public static void close(sk.tallemex.pos.data.dao.Commodity commodity) {
	}
	/**
	 * Saves inside a transaction of its own: begin, save(Statement,...), then commit. On
	 * SQLException it rolls back, closes the statement and rethrows, so the caller still sees the
	 * failure. It returns the same object, with its old code brought up to date.
	 */
	public static sk.tallemex.pos.data.dao.Commodity save(sk.tallemex.pos.data.dao.Commodity commodity)throws SQLException{
		Statement stmt=null;
		try {
			stmt= ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			commodity =save(stmt,commodity);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		} catch (SQLException e) {
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null){
				// The rollback is issued through the same statement the transaction began on.
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
			}
			throw e;
		}
		return commodity;
	}
	/**
	 * Chooses insert or update from commodity.isNew(). Strings pass through escaped and are
	 * single-quoted, and null strings and null ids become SQL null. Booleans are written as the
	 * database's getBooleanValue text, and numbers as their toString text. It runs inside the
	 * caller's transaction and commits nothing itself.
	 */
	public static sk.tallemex.pos.data.dao.Commodity save(Statement stmt ,sk.tallemex.pos.data.dao.Commodity commodity)throws SQLException{
		String sql;
		// The insert's column list and value list must stay in the same order. Each value fragment
		// ends with its own comma, and max_discount, the last one, closes the list.
		if(commodity.isNew()){
			// Null handling differs by column. A null last_changed is stored as the current time,
			// a null tara as 0, and a null capacity_size or stitok field as SQL null. The printer
			// copies and the sortiment index are always written as numbers.
			sql="insert into user_codes.commodity (pos_id,commodity_code,container_code,unit,"+
			"commodity_name,commodity_name_no_punctuation,menu_name,category_id,menu_id,recharge_group_id, age_id, is_main_plu,"+
			"vat,action_pack,returnable_container,ticket_restaurant, weighted_commodity,use_serial_number, "+
			"printer_name_1, printer_name_2, printer_name_3, printer_copy_1, printer_copy_2, printer_copy_3, preline, postline, "+
			"linked_commodity_code, memo, last_changed, image_path, capacity_unit, capacity_size, tara, stitok_zlozenie, "+
			"stitok_alergen, stitok_poznamka, stitok_dni_spotreby, stitok_datum_spotreby," +
			"sortiment_index, selling_price_without_vat, selling_price_with_vat, max_discount) "+
			"VALUES ("+
			(commodity.getPosId()==null?"null,":(commodity.getPosId()+","))+
			(commodity.getCommodityCode()==null?"null,":("'"+escaped(commodity.getCommodityCode()))+"',") +
			(commodity.getContainerCode()==null?"null,":("'"+escaped(commodity.getContainerCode()))+"',") +
			(commodity.getUnit()==null?"null,":("'"+escaped(commodity.getUnit()))+"',") +

			(commodity.getCommodityName()==null?"null,":("'"+escaped(commodity.getCommodityName()))+"',") +
			(commodity.getCommodityNameNoPunctuation()==null?"null,":("'"+escaped(commodity.getCommodityNameNoPunctuation()))+"',") +
			(commodity.getMenuName()==null?"null,":("'"+escaped(commodity.getMenuName()))+"',") +

			(commodity.getCategoryId()==null?"null,":(commodity.getCategoryId()+","))+
			(commodity.getMenuId()==null?"null,":(commodity.getMenuId()+","))+
			(commodity.getRechargeGroupId()==null?"null,":(commodity.getRechargeGroupId()+","))+
			(commodity.getAgeId()==null?"null,":(commodity.getAgeId()+","))+
			ERPSingleton.getJdbcDatabase().getBooleanValue(commodity.isMainPlu())+","+
			(commodity.getVat()==null?"null,":(commodity.getVat()+","))+
			ERPSingleton.getJdbcDatabase().getBooleanValue(commodity.isActionPack())+","+
			ERPSingleton.getJdbcDatabase().getBooleanValue(commodity.isReturnableContainer())+","+
			ERPSingleton.getJdbcDatabase().getBooleanValue(commodity.isTicketRestaurant())+","+
			ERPSingleton.getJdbcDatabase().getBooleanValue(commodity.isWeightedCommodity())+","+
			ERPSingleton.getJdbcDatabase().getBooleanValue(commodity.isUseSerialNumber())+","+

			(commodity.getPrinterName1()==null?"null,":("'"+escaped(commodity.getPrinterName1()))+"',") +
			(commodity.getPrinterName2()==null?"null,":("'"+escaped(commodity.getPrinterName2()))+"',") +
			(commodity.getPrinterName3()==null?"null,":("'"+escaped(commodity.getPrinterName3()))+"',") +
			(commodity.getPrinterCopy1()+",")+
			(commodity.getPrinterCopy2()+",")+
			(commodity.getPrinterCopy3()+",")+
			(commodity.getPreline()==null?"null,":("'"+escaped(commodity.getPreline()))+"',") +
			(commodity.getPostline()==null?"null,":("'"+escaped(commodity.getPostline()))+"',") +
			(commodity.getLinkedCommodityCode()==null?"null,":("'"+escaped(commodity.getLinkedCommodityCode()))+"',") +
			(commodity.getMemo()==null?"null,":("'"+escaped(commodity.getMemo()))+"',") +
			(commodity.getLastChanged()==null?("'"+new Timestamp(System.currentTimeMillis())+"',"):("'"+commodity.getLastChanged()+"',"))+
			(commodity.getImagePath()==null?"null,":("'"+escaped(commodity.getImagePath()))+"',")+
			(commodity.getCapacityUnit()==null?"null,":("'"+escaped(commodity.getCapacityUnit()))+"',")+
			(commodity.getCapacitySize()==null?"null,":(commodity.getCapacitySize().doubleValue()+", "))+
			(commodity.getTara()==null?"0,":(commodity.getTara().doubleValue()+", "))+
			(commodity.getStitokZlozenie()==null?"null,":("'"+escaped(commodity.getStitokZlozenie())+"',"))+
			(commodity.getStitokAlergen()==null?"null,":("'"+escaped(commodity.getStitokAlergen())+"',"))+
			(commodity.getStitokPoznamka()==null?"null,":("'"+escaped(commodity.getStitokPoznamka())+"',"))+
			(commodity.getStitokDniSpotreby()==null?"null,":(commodity.getStitokDniSpotreby().intValue()+","))+
			(commodity.getStitokDatumSpotreby()==null?"null,":("'"+commodity.getStitokDatumSpotreby()+"',"))+
			commodity.getSortimentIndex()+","+
			commodity.getSellingPriceWithoutVat()+","+
			commodity.getSellingPriceWithVat()+","+
			commodity.getMaxDiscount()+")";
			// An SQLException from execute propagates. The self-managed save rolls back on it.
			stmt.execute(sql);
		}else{
			// Rewrites every column, commodity_code included, on the row whose code equals the old
			// code. Example: a commodity opened as '100' and renamed to '200' updates the row
			// found by '100', and that row's code becomes '200'.
			sql="update user_codes.commodity set pos_id="+
			(commodity.getPosId()==null?"null,":(commodity.getPosId()+","))+
			"commodity_code="+(commodity.getCommodityCode()==null?"null,":("'"+escaped(commodity.getCommodityCode()))+"',") +
			"container_code="+(commodity.getContainerCode()==null?"null,":("'"+escaped(commodity.getContainerCode()))+"',") +
			"unit="+(commodity.getUnit()==null?"null,":("'"+escaped(commodity.getUnit()))+"',") +
			"commodity_name="+(commodity.getCommodityName()==null?"null,":("'"+escaped(commodity.getCommodityName()))+"',") +
			"commodity_name_no_punctuation="+(commodity.getCommodityNameNoPunctuation()==null?"null,":("'"+escaped(commodity.getCommodityNameNoPunctuation()))+"',") +
			"menu_name="+(commodity.getMenuName()==null?"null,":("'"+escaped(commodity.getMenuName()))+"',") +
			"category_id="+(commodity.getCategoryId()==null?"null,":(commodity.getCategoryId()+",")) +
			"menu_id="+(commodity.getMenuId()==null?"null,":(commodity.getMenuId()+",")) +
			"recharge_group_id="+(commodity.getRechargeGroupId()==null?"null,":(commodity.getRechargeGroupId()+",")) +
			"age_id="+(commodity.getAgeId()==null?"null,":(commodity.getAgeId()+",")) +
			"is_main_plu="+ERPSingleton.getJdbcDatabase().getBooleanValue(commodity.isMainPlu())+","+
			"vat="+(commodity.getVat()==null?"null,":(commodity.getVat()+","))+
			"action_pack="+ERPSingleton.getJdbcDatabase().getBooleanValue(commodity.isActionPack())+","+
			"returnable_container="+ERPSingleton.getJdbcDatabase().getBooleanValue(commodity.isReturnableContainer())+","+
			"use_serial_number="+ERPSingleton.getJdbcDatabase().getBooleanValue(commodity.isUseSerialNumber())+", "+
			"ticket_restaurant="+ERPSingleton.getJdbcDatabase().getBooleanValue(commodity.isTicketRestaurant())+", "+
			"weighted_commodity="+ERPSingleton.getJdbcDatabase().getBooleanValue(commodity.isWeightedCommodity())+", "+
			"printer_name_1="+(commodity.getPrinterName1()==null?"null,":("'"+escaped(commodity.getPrinterName1()))+"',") +
			"printer_name_2="+(commodity.getPrinterName2()==null?"null,":("'"+escaped(commodity.getPrinterName2()))+"',") +
			"printer_name_3="+(commodity.getPrinterName3()==null?"null,":("'"+escaped(commodity.getPrinterName3()))+"',") +
			"printer_copy_1="+commodity.getPrinterCopy1()+","+
			"printer_copy_2="+commodity.getPrinterCopy2()+","+
			"printer_copy_3="+commodity.getPrinterCopy3()+","+
			"preline="+(commodity.getPreline()==null?"null,":("'"+escaped(commodity.getPreline()))+"',") +
			"postline="+(commodity.getPostline()==null?"null,":("'"+escaped(commodity.getPostline()))+"',") +
			"linked_commodity_code="+(commodity.getLinkedCommodityCode()==null?"null,":("'"+escaped(commodity.getLinkedCommodityCode()))+"',") +
			"memo="+(commodity.getMemo()==null?"null,":("'"+escaped(commodity.getMemo()))+"',") +
			"last_changed="+(commodity.getLastChanged()==null?("'"+new Timestamp(System.currentTimeMillis())+"',"):("'"+commodity.getLastChanged()+"',"))+
			"image_path="+(commodity.getImagePath()==null?"null,":"'"+escaped(commodity.getImagePath())+"',")+
			"capacity_unit="+(commodity.getCapacityUnit()==null?"null,":("'"+escaped(commodity.getCapacityUnit()))+"',")+
			"capacity_size="+(commodity.getCapacitySize()==null?"null,":(commodity.getCapacitySize().doubleValue()+", "))+
			"tara="+(commodity.getTara()==null?"0,":(commodity.getTara().doubleValue()+", "))+
			"stitok_zlozenie="+(commodity.getStitokZlozenie()==null?"null,":("'"+escaped(commodity.getStitokZlozenie())+"', "))+
			"stitok_alergen="+(commodity.getStitokAlergen()==null?"null,":("'"+escaped(commodity.getStitokAlergen())+"', "))+
			"stitok_poznamka="+(commodity.getStitokPoznamka()==null?"null,":("'"+escaped(commodity.getStitokPoznamka())+"', "))+
			"stitok_dni_spotreby="+(commodity.getStitokDniSpotreby()==null?"null,":(commodity.getStitokDniSpotreby()+", "))+
			"stitok_datum_spotreby="+(commodity.getStitokDatumSpotreby()==null?"null,":("'"+commodity.getStitokDatumSpotreby()+"', "))+
			"sortiment_index="+commodity.getSortimentIndex()+","+
			"selling_price_without_vat="+commodity.getSellingPriceWithoutVat()+","+
			"selling_price_with_vat="+commodity.getSellingPriceWithVat()+","+
			"max_discount="+commodity.getMaxDiscount()+" "+
			"where commodity_code='"+escaped(commodity.getCommodityCodeOld())+"'";
			// The update count is not checked. If no row has the old code, nothing changes and no
			// error is raised.
			stmt.execute(sql);
		}
		// After either statement, the current code becomes the old code, so a later update of the
		// same object targets the row under its new code.
		commodity.setCommodityCodeOld(commodity.getCommodityCode());
		return commodity;
	}
	/**
	 * Deletes every commodity row with this pos_id in one transaction. On failure it rolls back
	 * and rethrows.
	 */
	public static void deleteAll(Long posId)throws SQLException{
		Statement stmt=null;
		try {
			stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			deleteAll(stmt, posId);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		} catch (SQLException e) {
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null){
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
			}
			throw e;
		}
	}
	public static void deleteAll(Statement stmt, Long posId)throws SQLException{
		// posId is appended as text. A null posId produces pos_id=null, which SQL treats as never
		// true, so no rows are deleted.
		String sql=	"DELETE FROM user_codes.commodity WHERE pos_id="+posId;
		stmt.execute(sql);
	}
	/**
	 * Transaction wrapper around delete(Statement, commodity). It rolls back and rethrows on
	 * SQLException.
	 */
	public static void delete(sk.tallemex.pos.data.dao.Commodity commodity)throws SQLException{
		Statement stmt=null;
		try {
			stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			delete(stmt,commodity);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		} catch (SQLException e) {
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null){
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
			}
			throw e;
		}
	}
	public static void delete(Statement stmt,sk.tallemex.pos.data.dao.Commodity commodity)throws SQLException{
		// A commodity with a null code is skipped without error. Otherwise every row with that
		// code is removed, whatever its pos_id.
		if(commodity.getCommodityCode()!=null){
			String sql=	"DELETE FROM user_codes.commodity WHERE commodity_code='"+escaped(commodity.getCommodityCode())+"'";
			stmt.execute(sql);
		}
	}
	/**
	 * Changes only sortiment_index of the rows with this code, inside its own transaction.
	 */
	public static void updateCommodity(String commodityCode,Integer sortimentIndex)throws SQLException{
		Statement stmt=null;
		try {
			stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			updateCommodity(stmt,commodityCode,sortimentIndex);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		} catch (SQLException e) {
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null){
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
			}
			throw e;
		}
	}
	public static void updateCommodity(Statement stmt, String commodityCode,Integer sortimentIndex)throws SQLException{
		// A null sortimentIndex is concatenated as the text null, which writes SQL NULL into the
		// column.
		String sql="update user_codes.commodity set sortiment_index="+sortimentIndex+" "+
		"where commodity_code='"+escaped(commodityCode)+"'";
		stmt.execute(sql);
	}
	/**
	 * Returns the code when a row with this posId and this code exists, otherwise null. SQL errors
	 * are logged and also give null, so a caller cannot tell absence from failure.
	 */
	public static String find(Long posId,String commodityCode){
		Statement stmt=null;
		try {
			stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			String res=find(stmt,posId, commodityCode);
			stmt.close();
			return res;
		} catch (SQLException e) {
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null)try{stmt.close();}catch(SQLException exc){logger.log(Level.SEVERE,"",exc);};
		}
		return null;
	}
	public static String find(Statement stmt, Long posId,String commodityCode)throws SQLException{
		// Both conditions must hold. A null posId becomes pos_id=null, which never matches, so the
		// answer is null.
		String sql=	"SELECT "+
						" commodity.commodity_code AS commodity_code "+
					"FROM "+
						" user_codes.commodity commodity "+
					"WHERE "+
					"commodity.pos_id="+posId+" AND "+
					" commodity.commodity_code='"+escaped(commodityCode)+"'";
		ResultSet rs= new ResultSet(stmt.executeQuery(sql));
		// Only the first row is used. The result set is closed on both paths before returning.
		if(rs.next()){
			String res=rs.getString("commodity_code");
			rs.close();
			return res;
		}
		rs.close();
		return null;
	}
	/**
	 * Appends the codes of this pos_id's commodities in the given menu, ordered by menu_name and
	 * then commodity_name. A null menuId selects commodities with no menu. The list is not cleared
	 * first, so earlier entries stay in front.
	 */
	public static void getCommodityCodeForMenu(Long posId, Long menuId,List<String> codes)throws SQLException{
		Statement stmt=null;
		try {
			stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			getCommodityCodeForMenu(stmt,posId, menuId,codes);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		} catch (SQLException e) {
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null){
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
			}
			throw e;
		}
	}
	private static void getCommodityCodeForMenu(Statement stmt, Long posId, Long menuId,List<String> codes)throws SQLException{
		String sql;
		// A separate branch is needed because menu_id=null would match nothing in SQL. The is null
		// test selects the commodities that have no menu.
		if(menuId==null)sql="SELECT commodity_code FROM user_codes.commodity WHERE pos_id="+posId+" AND menu_id is null "+
				"ORDER BY menu_name,commodity_name";
		else sql="SELECT commodity_code FROM user_codes.commodity WHERE pos_id="+posId+" AND menu_id="+menuId+" "+
				"ORDER BY menu_name,commodity_name";

		// Each row adds one code, so an empty menu leaves the caller's list as it was.
		ResultSet rs= new ResultSet(stmt.executeQuery(sql));
		while(rs.next()){
			codes.add(rs.getString("commodity_code"));
		}
		rs.close();
	}

	/**
	 * Same as the pos-specific variant, but it spans every pos_id and orders first by
	 * sortiment_index.
	 */
	public static void getCommodityCodeForMenu(Long menuId,List<String> codes)throws SQLException{
		Statement stmt=null;
		try {
			stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			getCommodityCodeForMenu(stmt, menuId,codes);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		} catch (SQLException e) {
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null){
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
			}
			throw e;
		}
	}
	private static void getCommodityCodeForMenu(Statement stmt, Long menuId,List<String> codes)throws SQLException{
		String sql;
		// Rows with equal sortiment_index fall back to menu_name and then commodity_name. The
		// null-menu branch exists for the same reason as in the pos-specific variant.
		if(menuId==null)sql="SELECT commodity_code FROM user_codes.commodity WHERE menu_id is null "+
				"ORDER BY sortiment_index,menu_name,commodity_name";
		else sql="SELECT commodity_code FROM user_codes.commodity WHERE menu_id="+menuId+" "+
				"ORDER BY sortiment_index,menu_name,commodity_name";

		ResultSet rs= new ResultSet(stmt.executeQuery(sql));
		while(rs.next()){
			codes.add(rs.getString("commodity_code"));
		}
		rs.close();
	}
	/**
	 * Appends one three-element array per commodity in the menu to the caller's list, in
	 * sortiment_index, menu_name, commodity_name order. A null menuId again selects commodities
	 * without a menu.
	 */
	public static void getCommoditiesForMenu(Long menuId,List<Object[]> commodities)throws SQLException{
		Statement stmt=null;
		try {
			stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			getCommoditiesForMenu(stmt, menuId,commodities);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		} catch (SQLException e) {
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null){
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
			}
			throw e;
		}
	}
	private static void getCommoditiesForMenu(Statement stmt, Long menuId,List<Object[]> commodities)throws SQLException{
		String sql;
		if(menuId==null)sql="SELECT commodity_code, commodity_name, sortiment_index FROM user_codes.commodity WHERE menu_id is null "+
				"ORDER BY sortiment_index,menu_name,commodity_name";
		else sql="SELECT commodity_code, commodity_name, sortiment_index FROM user_codes.commodity WHERE menu_id="+menuId+" "+
				"ORDER BY sortiment_index,menu_name,commodity_name";

		ResultSet rs= new ResultSet(stmt.executeQuery(sql));
		while(rs.next()){
			// Positions are fixed: 0 is the code, 1 is commodity_name, and 2 is sortiment_index as
			// read by getInt. Callers index into the array directly.
			commodities.add(new Object[]{rs.getString("commodity_code"),rs.getString("commodity_name"),rs.getInt("sortiment_index")});
		}
		rs.close();
	}
	/**
	 * Returns the menu_name column of the row with this pos_id and code, or null when no row
	 * matches. It runs in its own transaction and rethrows after rollback.
	 */
	public static String getCommodityName(long posId,String commodityCode)throws SQLException{
		Statement stmt=null;
		try {
			stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			String name=getCommodityName(stmt, posId, commodityCode);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
			return name;
		} catch (SQLException e) {
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null){
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
			}
			throw e;
		}
	}
	private static String getCommodityName(Statement stmt, Long posId, String commodityCode)throws SQLException{
		String sql="SELECT menu_name FROM user_codes.commodity "+
				"WHERE pos_id="+posId+" AND commodity_code='"+escaped(commodityCode)+"' ";

		ResultSet rs= new ResultSet(stmt.executeQuery(sql));
		// The body returns on the first row, so the loop acts as a single if. The close after the
		// loop covers an empty result.
		while(rs.next()){
			String menuName= rs.getString("menu_name");
			rs.close();
			return menuName;
		}
		rs.close();
		return null;
	}
	/**
	 * Returns image_path for the row with this pos_id and code. The result is null when no row
	 * matches or the column itself is null.
	 */
	public static String getCommodityImagePath(long posId,String commodityCode)throws SQLException{
		Statement stmt=null;
		try {
			stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			String name=getCommodityImagePath(stmt, posId, commodityCode);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
			return name;
		} catch (SQLException e) {
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null){
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
			}
			throw e;
		}
	}
	private static String getCommodityImagePath(Statement stmt, Long posId, String commodityCode)throws SQLException{
		String sql="SELECT image_path FROM user_codes.commodity "+
				"WHERE pos_id="+posId+" AND commodity_code='"+escaped(commodityCode)+"' ";

		ResultSet rs= new ResultSet(stmt.executeQuery(sql));
		// As in getCommodityName, only the first row is read, and the result set is closed on
		// every path.
		while(rs.next()){
			String imagePath= rs.getString("image_path");
			rs.close();
			return imagePath;
		}
		rs.close();
		return null;
	}
	/**
	 * True when at least one row has this code, in any pos_id. It runs in its own transaction and
	 * rethrows after rollback.
	 */
	public static boolean existCommodity(String commodityCode)throws SQLException{
		Statement stmt=null;
		try {
			stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			boolean exist=existCommodity(stmt, commodityCode);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
			return exist;
		} catch (SQLException e) {
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null){
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
			}
			throw e;
		}
	}
	private static boolean existCommodity(Statement stmt, String commodityCode)throws SQLException{
		String sql="SELECT commodity_code FROM user_codes.commodity "+
				"WHERE commodity_code='"+escaped(commodityCode)+"' ";

		ResultSet rs= new ResultSet(stmt.executeQuery(sql));
		boolean exist=false;
		// Reads through every row. Any row at all sets the flag, so duplicates do not change the
		// answer.
		while(rs.next()){
			exist=true;
		}
		rs.close();
		return exist;
	}
	/**
	 * Returns the largest commodity code, compared as a number and returned as text, or "0" when
	 * there is none. It runs in its own transaction.
	 */
	public static String getMaxCommodityCode()throws SQLException{
		Statement stmt=null;
		try {
			stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			String max=getMaxCommodityCode(stmt);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
			return max;
		} catch (SQLException e) {
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null){
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
			}
			throw e;
		}
	}
	private static String getMaxCommodityCode(Statement stmt)throws SQLException{
		// The cast makes the maximum numeric rather than textual. For codes '9' and '10' it gives
		// '10', where a text maximum would give '9'.
		String sql="SELECT max(cast(commodity_code as bigint)) as max_code FROM user_codes.commodity ";

		ResultSet rs= new ResultSet(stmt.executeQuery(sql));
		while(rs.next()){
			String maxCode= rs.getString("max_code");
			rs.close();
			// max over an empty table yields one row holding null, which is mapped to "0". The
			// return after the loop is a fallback for a result with no rows.
			return maxCode==null?"0":maxCode;
		}
		rs.close();
		return "0";
	}
	/**
	 * Returns SQL text only, and the caller executes it. It selects all columns of this pos_id's
	 * commodities.
	 */
	public static String QueryByName(Long posId){
		return "SELECT * FROM user_codes.commodity "+
		"WHERE pos_id="+posId;
	}
	/**
	 * Listing query in which id and code are both commodity_code. The assortment column joins
	 * menu_code and menu_name with '-', and the LEFT JOIN keeps commodities that have no menu.
	 */
	public static String QueryByNameWithSortiment(Long posId){
		return "SELECT commodity.commodity_code as id, commodity.commodity_code as code,"+
		" commodity.commodity_name as name, commodity.unit as unit,"+
		" commodity.selling_price_with_vat as selling_price_with_vat, assortment.menu_code || '-' || assortment.menu_name as assortment, commodity.menu_name as menu_name "+
		"FROM "+
		"user_codes.commodity commodity LEFT JOIN user_codes.commodity_menu assortment ON (assortment.id=commodity.menu_id)"+
		" WHERE commodity.pos_id="+posId;
	}
	/**
	 * Same listing, plus a category column built from the category's code and name joined with
	 * '-'. Both joins are LEFT, so missing references do not drop rows.
	 */
	public static String QueryByNameWithSortimentAndCategory(Long posId){
		return "SELECT commodity.commodity_code as id, commodity.commodity_code as code,"+
		" commodity.commodity_name as name, commodity.unit as unit,"+
		" commodity.selling_price_with_vat as selling_price_with_vat, "+
		"assortment.menu_code || '-' || assortment.menu_name as assortment, "+
		"category.code || '-' || category.name as category, commodity.menu_name as menu_name "+
		"FROM "+
		"user_codes.commodity commodity LEFT JOIN user_codes.commodity_menu assortment ON (assortment.id=commodity.menu_id) "+
		"LEFT JOIN user_codes.commodity_category category ON (category.id=commodity.category_id) WHERE commodity.pos_id="+posId;
	}
	/**
	 * Lists only returnable containers. With fromCategory the flag comes from the commodity's
	 * category, and because that test sits in WHERE, commodities without a category are excluded.
	 * Otherwise the returnable_container column in the second query decides.
	 */
	public static String QueryByNameWithSortimentOnlyContainer(Long posId, boolean fromCategory){
		if(fromCategory)return "SELECT commodity.commodity_code as id, commodity.commodity_code as code,"+
		" commodity.commodity_name as name, commodity.unit as unit,"+
		" commodity.selling_price_with_vat as selling_price_with_vat, assortment.menu_code || '-' || assortment.menu_name as assortment, commodity.menu_name as menu_name "+
		"FROM "+
		"user_codes.commodity commodity LEFT JOIN user_codes.commodity_menu assortment ON (assortment.id=commodity.menu_id)"+
		" LEFT JOIN user_codes.commodity_category category ON (category.id=commodity.category_id) WHERE commodity.pos_id="+posId+" AND category.returnable_container="+
		ERPSingleton.getJdbcDatabase().getBooleanValue(true)+" ";
		return "SELECT commodity.commodity_code as id, commodity.commodity_code as code,"+
		" commodity.commodity_name as name, commodity.unit as unit,"+
		" commodity.selling_price_with_vat as selling_price_with_vat, assortment.menu_code || '-' || assortment.menu_name as assortment, commodity.menu_name as menu_name "+
		"FROM "+
		"user_codes.commodity commodity LEFT JOIN user_codes.commodity_menu assortment ON (assortment.id=commodity.menu_id)"+
		" WHERE commodity.pos_id="+posId+" AND returnable_container="+
		ERPSingleton.getJdbcDatabase().getBooleanValue(true)+" ";
	}
	/**
	 * Single-row counterpart of QueryByName, filtered by pos_id and by the escaped code.
	 */
	public static String getQueryRow(Long posId,String commodityCode){
		return	"SELECT * FROM user_codes.commodity "+
				"WHERE pos_id="+posId+" AND commodity_code='"+escaped(commodityCode)+"'";
	}
	/**
	 * Single-row counterpart of QueryByNameWithSortiment, with the same column aliases, so the two
	 * results share one layout.
	 */
	public static String getQueryRowWithSortiment(Long posId,String commodityCode){
		return	"SELECT commodity.commodity_code as id, commodity.commodity_code as code,"+
		" commodity.commodity_name as name, commodity.unit as unit,"+
		" commodity.selling_price_with_vat as selling_price_with_vat, assortment.menu_code || '-' || assortment.menu_name as assortment, commodity.menu_name as menu_name "+
		"FROM "+
		"user_codes.commodity commodity LEFT JOIN user_codes.commodity_menu assortment ON (assortment.id=commodity.menu_id)"+
		" WHERE commodity.pos_id="+posId+" AND commodity.commodity_code='"+escaped(commodityCode)+"'";
	}
	/**
	 * Single-row counterpart of QueryByNameWithSortimentAndCategory, with the same aliases
	 * including category.
	 */
	public static String getQueryRowWithSortimentAndCategory(Long posId,String commodityCode){
		return	"SELECT commodity.commodity_code as id, commodity.commodity_code as code,"+
		" commodity.commodity_name as name, commodity.unit as unit,"+
		" commodity.selling_price_with_vat as selling_price_with_vat, assortment.menu_code || '-' || assortment.menu_name as assortment, category.code || '-' || category.name as category, commodity.menu_name as menu_name "+
		"FROM "+
		"user_codes.commodity commodity LEFT JOIN user_codes.commodity_menu assortment ON (assortment.id=commodity.menu_id)"+
		" LEFT JOIN user_codes.commodity_category category ON (category.id=commodity.category_id) WHERE commodity.pos_id="+posId+" AND commodity.commodity_code='"+escaped(commodityCode)+"'";
	}
	/**
	 * Listing query that replaces the commodity's foreign ids with values from joined tables. It
	 * returns the category code, recharge group number, age_table's age_id, menu code and the
	 * linked commodity's code. Every join is LEFT, so a missing reference gives null instead of
	 * dropping the commodity.
	 */
	public static String Query(Long posId){
		return  	"SELECT "+
				"commodity.commodity_code, commodity.commodity_name, commodity.menu_name, commodity.max_discount, commodity.container_code, "+
				"commodity.selling_price_without_vat, commodity.selling_price_with_vat, "+
				"commodity.unit, commodity.is_main_plu, "+
				"commodity.action_pack, commodity.returnable_container, commodity.use_serial_number, commodity.vat, commodity.ticket_restaurant, commodity.weighted_commodity, "+
				"commodity.printer_name_1, commodity.printer_name_2, commodity.printer_name_3, "+
				"commodity.printer_copy_1, commodity.printer_copy_2, commodity.printer_copy_3, "+
				"commodity.preline, commodity.postline, commodity.memo, commodity.image_path, category.code as category_code, "+
        		"recharge.group_number as group_number, age.age_id as age, menu.menu_code as menu_code, linked.commodity_code as linked_commodity_code "+
			"FROM "+
				"user_codes.commodity as commodity "+
				"LEFT JOIN user_codes.commodity_category category ON (category.id=commodity.category_id) "+
				"LEFT JOIN user_codes.commodity_recharge_group recharge ON (recharge.id=commodity.recharge_group_id) "+
				"LEFT JOIN user_codes.age_table age ON (age.id=commodity.age_id) "+
				"LEFT JOIN user_codes.commodity_menu menu ON (menu.id=commodity.menu_id) "+
				"LEFT JOIN user_codes.commodity linked ON (linked.commodity_code=commodity.linked_commodity_code) "+
			"WHERE "+
				"commodity.pos_id="+posId;
	}
	// Recomputes the commodity price and all its warehouse prices from the other VAT variant
	public static void recalculatePrice(String commodityCode,int type)throws SQLException{
		// Every step runs on one statement in one transaction: read the prices and rate, update
		// the commodity, read the warehouse rows, then update them. Any SQLException rolls all of
		// it back and is rethrown.
		Statement stmt=null;
		try {
			stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);

			// The category is LEFT JOINed, so a commodity without a category still returns its
			// row, with cVat null.
			String sql="select commodity_category.vat AS cVat, commodity.vat AS tVat,commodity.selling_price_with_vat,commodity.selling_price_without_vat "+
			"from user_codes.commodity commodity "+
			"left join user_codes.commodity_category commodity_category on (commodity_category.id=commodity.category_id) "+
			"where commodity.commodity_code='"+escaped(commodityCode)+"'";
			System.out.println(sql);
			ResultSet rs=new ResultSet(stmt.executeQuery(sql));
			if(rs.next()){
				Number withVat=rs.getNumberFromFloat("selling_price_with_vat");
				Number withoutVat=rs.getNumberFromFloat("selling_price_without_vat");
				Number vat=new Number(rs.getLong("tVat"));
				// The configuration decides whether the category's rate replaces the commodity's
				// own rate for every conversion below.
				if(ERPSingleton.getConfig().getCommodityBehaviour().isUseVatFromCategory())vat=new Number(rs.getLong("cVat"));
				// Closed before the next statement runs, because executing on the same Statement
				// closes its open result set.
				rs.close();
				// Only one price is recomputed. The other is kept as read and serves as the
				// source.
				switch(type){
					case RECALCULATE_FROM_WITHOUT_VAT_TO_WITH_VAT:
						withVat=calculateWithVat(withoutVat, vat);
						break;
					case RECALCULATE_FROM_WITH_VAT_TO_WITHOUT_VAT:
						withoutVat=calculateWithoutVat(withVat, vat);
						break;
				}
				// Example: at a rate of 20 with a without-VAT price of 100, the first case writes
				// 120 as the with-VAT price and keeps 100.
				String sql2="update user_codes.commodity set selling_price_without_vat="+withoutVat+","+
				"selling_price_with_vat="+withVat+" "+
				"where commodity_code='"+escaped(commodityCode)+"'";
				stmt.execute(sql2);

				// Each stock row for this code, across warehouses and batches, holds six price
				// levels for each VAT variant.
				sql="select * from warehouse.commodity_amount where commodity_code='"+escaped(commodityCode)+"'";
				rs=new ResultSet(stmt.executeQuery(sql));

				// Updates are queued instead of being executed in the loop, since executing on
				// stmt would close rs while it is still being read.
				List<String> querys=new ArrayList<String>();
				while(rs.next()){
					Number withVat0=rs.getNumberFromFloat("selling_price_with_vat");
					Number withVat1=rs.getNumberFromFloat("selling_price_with_vat_1");
					Number withVat2=rs.getNumberFromFloat("selling_price_with_vat_2");
					Number withVat3=rs.getNumberFromFloat("selling_price_with_vat_3");
					Number withVat4=rs.getNumberFromFloat("selling_price_with_vat_4");
					Number withVat5=rs.getNumberFromFloat("selling_price_with_vat_5");
					Number withoutVat0=rs.getNumberFromFloat("selling_price_without_vat");
					Number withoutVat1=rs.getNumberFromFloat("selling_price_without_vat_1");
					Number withoutVat2=rs.getNumberFromFloat("selling_price_without_vat_2");
					Number withoutVat3=rs.getNumberFromFloat("selling_price_without_vat_3");
					Number withoutVat4=rs.getNumberFromFloat("selling_price_without_vat_4");
					Number withoutVat5=rs.getNumberFromFloat("selling_price_without_vat_5");
					String warehouseCode=rs.getString("warehouse_code");
					String commodityBatch=rs.getString("commodity_batch");


					// Each of the six levels is converted on its own with the same rate. A null
					// level stays null.
					switch(type){
						case RECALCULATE_FROM_WITHOUT_VAT_TO_WITH_VAT:
							withVat0=calculateWithVat(withoutVat0, vat);
							withVat1=calculateWithVat(withoutVat1, vat);
							withVat2=calculateWithVat(withoutVat2, vat);
							withVat3=calculateWithVat(withoutVat3, vat);
							withVat4=calculateWithVat(withoutVat4, vat);
							withVat5=calculateWithVat(withoutVat5, vat);
							break;
						case RECALCULATE_FROM_WITH_VAT_TO_WITHOUT_VAT:
							withoutVat0=calculateWithoutVat(withVat0, vat);
							withoutVat1=calculateWithoutVat(withVat1, vat);
							withoutVat2=calculateWithoutVat(withVat2, vat);
							withoutVat3=calculateWithoutVat(withVat3, vat);
							withoutVat4=calculateWithoutVat(withVat4, vat);
							withoutVat5=calculateWithoutVat(withVat5, vat);
							break;
					}

					// The row is identified by code, warehouse and batch together. The numbered
					// levels write SQL null when null, and the last clause has no trailing comma
					// before where.
					sql="update warehouse.commodity_amount "+
						"set selling_price_without_vat="+withoutVat0+","+
						"selling_price_without_vat_1="+(withoutVat1==null?"null,":(withoutVat1+","))+
						"selling_price_without_vat_2="+(withoutVat2==null?"null,":(withoutVat2+","))+
						"selling_price_without_vat_3="+(withoutVat3==null?"null,":(withoutVat3+","))+
						"selling_price_without_vat_4="+(withoutVat4==null?"null,":(withoutVat4+","))+
						"selling_price_without_vat_5="+(withoutVat5==null?"null,":(withoutVat5+","))+
						"selling_price_with_vat="+withVat0+","+
						"selling_price_with_vat_1="+(withVat1==null?"null,":(withVat1+","))+
						"selling_price_with_vat_2="+(withVat2==null?"null,":(withVat2+","))+
						"selling_price_with_vat_3="+(withVat3==null?"null,":(withVat3+","))+
						"selling_price_with_vat_4="+(withVat4==null?"null,":(withVat4+","))+
						"selling_price_with_vat_5="+(withVat5==null?"null":(withVat5))+
						" where commodity_code='"+escaped(commodityCode)+"' AND "+
						"warehouse_code='"+escaped(warehouseCode)+"' AND "+
						"commodity_batch='"+escaped(commodityBatch)+"'";
					querys.add(sql);

				}
				rs.close();

				// Runs the queued updates only after rs is closed, still inside the same
				// transaction.
				for(int i=0;i<querys.size();i++){
					stmt.execute(querys.get(i));
				}
			}
			// The commit runs even when no commodity row matched, in which case nothing was
			// changed.
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		} catch (SQLException e) {
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null){
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
			}
			throw e;
		}
	}
	/**
	 * Removes VAT as price / (100 + rate) * 100, rounded to the configured unit price precision.
	 * Example: 120 at a rate of 20 gives 120/120*100 = 100. A null price gives null, and a null,
	 * zero or negative rate returns the price unchanged.
	 */
	private static Number calculateWithoutVat(Number withVat,Number vat){
	Number withoutVat;
	if(withVat==null)withoutVat=null;
	else if(vat!=null && vat.compareTo(Number.ZERO)>0) {
		withoutVat=withVat.divide(Number.HUNDRED.add(vat)).multiply(Number.HUNDRED).round(ERPSingleton.getConfig().getUnitPricePrecision());
	}
		else withoutVat= withVat;
	return withoutVat;
	}
	/**
	 * Adds VAT as price / 100 * (100 + rate), rounded to the configured unit price precision.
	 * Example: 100 at a rate of 20 gives 1*120 = 120. A null price gives null, and a rate that is
	 * null or not above zero leaves the price as it is.
	 */
	private static Number calculateWithVat(Number withoutVat,Number vat){
	Number withVat;
	if(withoutVat==null)withVat=null;
	else if(vat!=null && vat.compareTo(Number.ZERO)>0) {
		withVat=withoutVat.divide(Number.HUNDRED).multiply(Number.HUNDRED.add(vat)).round(ERPSingleton.getConfig().getUnitPricePrecision());
	}
		else withVat=withoutVat;
	return withVat;
	}
}
