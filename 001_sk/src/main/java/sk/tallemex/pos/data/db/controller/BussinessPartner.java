/*
 * Maps rows of user_codes.bussiness_partner to BussinessPartner DAO objects and back, using SQL
 * strings built by concatenation and run on JDBC Statements taken from the ERPSingleton
 * connection. Most operations come in pairs: a wrapper that creates its own Statement, may begin,
 * commit or roll back a transaction, and closes it, and a worker that runs on a caller's Statement
 * so several calls can share one transaction. Lookups by card, code, or pos number plus ICO first
 * fetch only an id, close that result set, then load the full row through open(stmt, id) on the
 * same Statement. Deletes are soft, setting the deleted flag, and the code lookups and list
 * queries keep only rows with deleted false. Boolean literals come from getBooleanValue, so the
 * SQL uses whatever boolean form the database layer supplies.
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
 * Static-only controller; every method takes or builds its SQL itself, and nothing is kept between
 * calls apart from the logger.
 */
public class BussinessPartner extends DbController {

	/**
	 * Each caught SQLException is logged here at SEVERE with an empty message before the method
	 * returns null or rethrows.
	 */
	static Logger logger = Logger.getLogger(BussinessPartner.class.toString());
			
	
	/**
	 * Passed to getNextSequencerId when saving a partner whose isNew() is true, to obtain the new
	 * primary key.
	 */
	public final static String SEQUENCE_ID = "user_codes.bussiness_partner_id";
	
	
	
	/**
	 * DAO - open by id in its own statement
	 * @param id
	 */
	public static sk.tallemex.pos.data.dao.BussinessPartner open(Long id){
	  // Starts as null so the catch block can tell whether createStatement itself failed before
	  // trying to close it.
	  Statement stmt = null;
	  try {
		stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		// A null result can mean a null id or a logged SQLException. An id with no row still
		// yields a non-null object, because the worker creates the DAO before it queries.
		sk.tallemex.pos.data.dao.BussinessPartner partner = open(stmt, id);
		stmt.close();
		return partner;
	  } catch (SQLException e) {
		logger.log(java.util.logging.Level.SEVERE, "",e);
		if(stmt != null){
		  try {
			stmt.close();
		  } catch (SQLException e1) {
			logger.log(java.util.logging.Level.SEVERE, "",e1);
		  }
		}
		// The error is swallowed, so callers of this overload never see an SQLException.
		return null;
		}
	}
	

	/**
	 * DAO - open
	 * @param stmt
	 * @param id
	 * @throws SQLException 
	 */
	public static sk.tallemex.pos.data.dao.BussinessPartner open(Statement stmt, Long id) throws SQLException{
		// A null id returns early without touching the database.
		if (id == null) {
			return null;
		}		
		// Created before the query, so when no row matches the caller gets this fresh object as
		// create() left it rather than null.
		sk.tallemex.pos.data.dao.BussinessPartner partner = sk.tallemex.pos.data.dao.BussinessPartner.create();
		// The id is a Long, so concatenation inserts only its decimal digits; for example, 42
		// gives "where id=42".
		String sql = "select * from user_codes.bussiness_partner where id="+id;
		ResultSet rs=stmt.executeQuery(sql);
		// Only the first row is read. Deleted rows are not filtered here, so a soft-deleted
		// partner still opens by id.
		if (rs.next()) {
			partner.setId(rs.getLong("id"));
			partner.setAddress1(rs.getString("address_1"));
			partner.setAddress2(rs.getString("address_2"));
			partner.setCity(rs.getString("city"));
			partner.setPosId(rs.getLong("pos_id"));
			partner.setContactPerson(rs.getString("contact_person"));
			partner.setCustomer(rs.getBoolean("customer"));
			partner.setFax(rs.getString("fax"));
			partner.setIcdph(rs.getString("icdph"));
			partner.setIcoPartner(rs.getString("ico_partner"));
			partner.setName(rs.getString("name"));
			partner.setPostalCode(rs.getString("postal_code"));
			partner.setSupplier(rs.getBoolean("supplier"));
			partner.setTelephone(rs.getString("telephone"));
			partner.setDefaultPriceLevel(rs.getInt("default_price_level"));
			partner.setDic(rs.getString("dic"));
			partner.setCode(rs.getString("code"));
			// Decimal columns are read as strings and wrapped in sk.tallemex.math.Number, as are
			// the absolute discount, credit and turnover below.
			partner.setRelativeDiscount(new sk.tallemex.math.Number(rs.getString("relative_discount")));
			partner.setAbsoluteDiscount(new sk.tallemex.math.Number(rs.getString("absolute_discount")));
			partner.setPricelistName(rs.getString("pricelist_name"));	
			partner.setFinishParagonWithoutPayment(rs.getBoolean("finish_paragon_without_payment"));
			partner.setUserCredit(new sk.tallemex.math.Number(rs.getString("user_credit")));
			partner.setUserCreditPin(rs.getString("user_credit_pin"));
			partner.setPartnerCard(rs.getString("partner_card"));
			partner.setTurnover(new sk.tallemex.math.Number(rs.getString("turnover")));
		}
		// Closing the result set before returning leaves the Statement free for the caller's next
		// query.
		rs.close();
		return partner;
	}
	
	/**
	 * DAO - open by pos number and partner ICO
	 * @param posNumber
	 * @param icoPartner
	 */
	public static sk.tallemex.pos.data.dao.BussinessPartner open(Integer posNumber, String icoPartner){
	  Statement stmt = null;
	  sk.tallemex.pos.data.dao.BussinessPartner partner = null;
	  try {
		stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

		// Because the WHERE clause tests pos.pos_number, partners whose pos_id has no pos_setup
		// row never match. This lookup does not check the deleted flag.
		String sql = "SELECT partner.id AS id FROM user_codes.bussiness_partner partner "
				+ "LEFT JOIN public_data.pos_setup pos ON pos.id=partner.pos_id "
				+ "WHERE pos.pos_number="+posNumber+" AND "
						+ "partner.ico_partner='"+escaped(icoPartner)+"'";
		
		ResultSet rs=stmt.executeQuery(sql);
		// When several partners share the pos number and ICO, only the first id returned is used.
		if (rs.next()) {
			Long _id = rs.getLong("id");
			rs.close();
			// The full row is read through stmt, after the id result set is closed.
			partner = open(stmt, _id);
		}
		else{
			rs.close();
		}
		
		stmt.close();
		// Stays null when no row matched.
		return partner;
	  } catch (SQLException e) {
		logger.log(java.util.logging.Level.SEVERE, "",e);
		if(stmt != null){
		  try {
			stmt.close();
		  } catch (SQLException e1) {
			logger.log(java.util.logging.Level.SEVERE, "",e1);
		  }
		}
		return null;
		}
	}
	
	
	public static sk.tallemex.pos.data.dao.BussinessPartner openByCode(String code){
	  Statement stmt = null;
	  sk.tallemex.pos.data.dao.BussinessPartner partner = null;
	  try {
		stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		// Same error handling as open(Long): it logs and returns null instead of throwing.
		partner = openByCode(stmt, code);
		stmt.close();
		return partner;
	  } catch (SQLException e) {
		logger.log(java.util.logging.Level.SEVERE, "",e);
		if(stmt != null){
		  try {
			stmt.close();
		  } catch (SQLException e1) {
			logger.log(java.util.logging.Level.SEVERE, "",e1);
		  }
		}
		return null;
		}
	}
	
	/**
	 * Looks the partner up by partner card first, then by code.
	 */
	public static sk.tallemex.pos.data.dao.BussinessPartner openByCode(Statement stmt, String code) throws SQLException{
		sk.tallemex.pos.data.dao.BussinessPartner partner = null;
		// The same input is tried against partner_card and then against code, and both queries
		// skip deleted rows. For example, "123" first looks for a non-deleted partner with card
		// 123; only if none exists does the second query look for code 123.
		String sql = "SELECT partner.id AS id FROM user_codes.bussiness_partner partner "
				+ "WHERE partner.partner_card='"+escaped(code)+"'"+" AND "
				+ "deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(false);
		
		ResultSet rs=stmt.executeQuery(sql);
		if (rs.next()) {
			Long _id = rs.getLong("id");
			rs.close();
			// The id result set is already closed, so the Statement can run the full-row query in
			// open.
			partner = open(stmt, _id);
		}
		else{
			rs.close();
			sql = "SELECT partner.id AS id FROM user_codes.bussiness_partner partner "
					+ "WHERE partner.code='"+escaped(code)+"'"+" AND "
						+ "deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(false);
			
			rs=stmt.executeQuery(sql);
			if (rs.next()) {
				Long _id = rs.getLong("id");
				rs.close();
				partner = open(stmt, _id);
			}
			else{
				rs.close();
			}
			
		}
		
		
		// Null when neither the card nor the code matched a non-deleted partner.
		return partner;
	}
	
	
	public static void deleteByCode(Statement stmt, String code) throws SQLException{
		sk.tallemex.pos.data.dao.BussinessPartner partner = null;
		// Marks every row with this code as deleted, across all pos ids. There is no transaction
		// handling here, so the caller's Statement decides when it is committed.
		String sql = "UPDATE user_codes.bussiness_partner set deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(true)+" where code='"+escaped(code)+"'"; 
		stmt.executeUpdate(sql);
	}
	
	
	
	
	
	public static void close(sk.tallemex.pos.data.dao.BussinessPartner row){
		
	}
	
	
	/**
	 * DAO - save in its own transaction
	 * @param _partner
	 * @throws SQLException 
	 */
	public static sk.tallemex.pos.data.dao.BussinessPartner save(sk.tallemex.pos.data.dao.BussinessPartner _partner) throws SQLException{
	  Statement stmt = null;
	  sk.tallemex.pos.data.dao.BussinessPartner partner = null;
	  try {
		stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		// The insert or update runs between transactionBegin and transactionCommit on this
		// Statement, so a failure rolls back the single statement save issued.
		ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
		partner = save(stmt, _partner); 
		ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
		stmt.close();
		return partner;
	  } catch (SQLException e) {
		logger.log(java.util.logging.Level.SEVERE, "",e);
		if(stmt != null){
		  ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
		  stmt.close();
		}
		// Unlike the open wrappers, the SQLException is rethrown after rollback and close.
		throw(e);
		}
	}
	


	/**
	 * DAO - insert or update
	 * @param stmt
	 * @param partner
	 * @throws SQLException 
	 */
	public static sk.tallemex.pos.data.dao.BussinessPartner save(Statement stmt, sk.tallemex.pos.data.dao.BussinessPartner partner) throws SQLException{
		String sql;
		// isNew() selects INSERT or UPDATE. A new partner gets its id from the sequence before the
		// SQL is built, so the returned object carries the key.
		if (partner.isNew()) {
			Long id = getNextSequencerId(SEQUENCE_ID);
			partner.setId(id);			
			// The column list and the VALUES fragments must stay in the same order. A null
			// partner_card or ico_partner is written as an empty string, null decimals as 0, and
			// other null strings as NULL. For example, a null card and a name "Ab" give
			// "'','Ab',".
			sql = "insert into user_codes.bussiness_partner "
					+ "(id, deleted,partner_card,name,pos_id,ico_partner,"
					+ "dic,code,pricelist_name,relative_discount,absolute_discount, turnover, user_credit, user_credit_pin,default_price_level,address_1,address_2,postal_code,city,"
					+ "icdph,telephone,fax,contact_person,"
					+ "finish_paragon_without_payment,customer,supplier) "
					+ "VALUES ("+
					partner.getId()+", "
					+ ERPSingleton.getJdbcDatabase().getBooleanValue(false) +","+ 
					(partner.getPartnerCard() == null?"'',":"'"+escaped(partner.getPartnerCard())+"',")+
					(partner.getName() == null?"null,":"'"+escaped(partner.getName())+"',")+
					(partner.getPosId() == null?"null,":partner.getPosId()+",")+
					(partner.getIcoPartner() == null?"'',":"'"+escaped(partner.getIcoPartner())+"',")+
					(partner.getDic() == null?"null,":"'"+escaped(partner.getDic())+"',")+
					(partner.getCode() == null?"null,":"'"+escaped(partner.getCode())+"',")+
					(partner.getPricelistName() == null?"null,":"'"+escaped(partner.getPricelistName())+"',")+
					(partner.getRelativeDiscount() == null?"0,":partner.getRelativeDiscount().toString()+",")+
					(partner.getAbsoluteDiscount() == null?"0,":partner.getAbsoluteDiscount().toString()+",")+
					(partner.getTurnover() == null?"0,":partner.getTurnover().toString()+",")+
					(partner.getUserCredit() == null?"0,":partner.getUserCredit().toString()+",")+
					(partner.getUserCreditPin() == null?"null,":"'"+escaped(partner.getUserCreditPin())+"',")+
					partner.getDefaultPriceLevel()+","+
					(partner.getAddress1() == null?"null,":"'"+escaped(partner.getAddress1())+"',")+
					(partner.getAddress2() == null?"null,":"'"+escaped(partner.getAddress2())+"',")+
					(partner.getPostalCode() == null?"null,":"'"+escaped(partner.getPostalCode())+"',")+
					(partner.getCity() == null?"null,":"'"+escaped(partner.getCity())+"',")+
					(partner.getIcdph() == null?"null,":"'"+escaped(partner.getIcdph())+"',")+
					(partner.getTelephone() == null?"null,":"'"+escaped(partner.getTelephone())+"',")+
					(partner.getFax() == null?"null,":"'"+escaped(partner.getFax())+"',")+
					(partner.getContactPerson() == null?"null,":"'"+escaped(partner.getContactPerson())+"',")+
					ERPSingleton.getJdbcDatabase().getBooleanValue(partner.isFinishParagonWithoutPayment())+","+
					ERPSingleton.getJdbcDatabase().getBooleanValue(partner.isCustomer())+","+
					ERPSingleton.getJdbcDatabase().getBooleanValue(partner.isSupplier())
					+")";
			stmt.execute(sql);
		
		} else {
			// Every column is rewritten, and deleted is reset to false, so saving a soft-deleted
			// partner makes it visible to the code lookups again. Null handling matches the
			// insert, and each fragment ends with a comma except supplier, which comes before the
			// WHERE clause.
			sql = "update user_codes.bussiness_partner set "+
					"deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(false)+", "+
					
					"partner_card="+(partner.getPartnerCard() == null?"'',":"'"+escaped(partner.getPartnerCard())+"',")+
					"name="+(partner.getName() == null?"null,":"'"+escaped(partner.getName())+"',")+
					"pos_id="+(partner.getPosId() == null?"null,":partner.getPosId()+",")+
					"ico_partner="+(partner.getIcoPartner() == null?"'',":"'"+escaped(partner.getIcoPartner())+"',")+
					"dic="+(partner.getDic() == null?"null,":"'"+escaped(partner.getDic())+"',")+
					"code="+(partner.getCode() == null?"null,":"'"+escaped(partner.getCode())+"',")+
					"pricelist_name="+(partner.getPricelistName() == null?"null,":"'"+escaped(partner.getPricelistName())+"',")+
					"relative_discount="+(partner.getRelativeDiscount() == null?"0,":partner.getRelativeDiscount().toString()+",")+
					"absolute_discount="+(partner.getAbsoluteDiscount() == null?"0,":partner.getAbsoluteDiscount().toString()+",")+
					"turnover="+(partner.getTurnover() == null?"0,":partner.getTurnover().toString()+",")+
					"user_credit="+(partner.getUserCredit() == null?"0,":partner.getUserCredit().toString()+",")+
					"user_credit_pin="+(partner.getUserCreditPin() == null?"null,":"'"+escaped(partner.getUserCreditPin())+"',")+
					"default_price_level="+partner.getDefaultPriceLevel()+","+
					"address_1="+(partner.getAddress1() == null?"null,":"'"+escaped(partner.getAddress1())+"',")+
					"address_2="+(partner.getAddress2() == null?"null,":"'"+escaped(partner.getAddress2())+"',")+
					"postal_code="+(partner.getPostalCode() == null?"null,":"'"+escaped(partner.getPostalCode())+"',")+
					"city="+(partner.getCity() == null?"null,":"'"+escaped(partner.getCity())+"',")+
					"icdph="+(partner.getIcdph() == null?"null,":"'"+escaped(partner.getIcdph())+"',")+
					"telephone="+(partner.getTelephone() == null?"null,":"'"+escaped(partner.getTelephone())+"',")+
					"fax="+(partner.getFax() == null?"null,":"'"+escaped(partner.getFax())+"',")+
					"contact_person="+(partner.getContactPerson() == null?"null,":"'"+escaped(partner.getContactPerson())+"',")+
					"finish_paragon_without_payment="+ERPSingleton.getJdbcDatabase().getBooleanValue(partner.isFinishParagonWithoutPayment())+","+
					"customer="+ERPSingleton.getJdbcDatabase().getBooleanValue(partner.isCustomer())+","+
					"supplier="+ERPSingleton.getJdbcDatabase().getBooleanValue(partner.isSupplier())+
					
					" where id="+partner.getId();
			
			stmt.execute(sql);	
		}
		
		
		// The same instance passed in is returned, with its id set when it was new.
		return partner;
	}

	
	public static void deleteAll(Long posId) throws SQLException{
		Statement stmt = null;
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection()
					.createStatement();
			ERPSingleton.getJdbcDatabase().getConnection()
					.transactionBegin(stmt);
			// Soft-deletes within one transaction; a failure rolls back, closes the Statement and
			// rethrows.
			deleteAll(stmt, posId);
			ERPSingleton.getJdbcDatabase().getConnection()
					.transactionCommit(stmt);
			stmt.close();

		} catch (SQLException e) {
			logger.log(java.util.logging.Level.SEVERE, "", e);
			if (stmt != null) {
				ERPSingleton.getJdbcDatabase().getConnection()
						.transactionRollback(stmt);
				stmt.close();
			}
			throw (e);
		}
	}
	
	
	public static void deleteAll(Statement stmt,Long posId) throws SQLException{
		// Flags every partner of the pos as deleted. A null posId gives "pos_id=null", which SQL
		// never treats as true, so no rows change.
		String sql = "UPDATE user_codes.bussiness_partner SET deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(true)+" "+
					"WHERE pos_id="+posId + " ";
		stmt.execute(sql);
		
	}

	
	public static void delete(sk.tallemex.pos.data.dao.BussinessPartner row) throws SQLException {
		Statement stmt = null;
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection()
					.createStatement();
			ERPSingleton.getJdbcDatabase().getConnection()
					.transactionBegin(stmt);
			// Same begin, commit and rollback pattern as deleteAll, applied to a single row.
			delete(stmt, row);
			ERPSingleton.getJdbcDatabase().getConnection()
					.transactionCommit(stmt);
			stmt.close();

		} catch (SQLException e) {
			logger.log(java.util.logging.Level.SEVERE, "", e);
			if (stmt != null) {
				ERPSingleton.getJdbcDatabase().getConnection()
						.transactionRollback(stmt);
				stmt.close();
			}
			throw (e);
		}
	}
	
	public static void delete(Statement stmt, sk.tallemex.pos.data.dao.BussinessPartner row) throws SQLException{
		// Matches by the row's id only; the other fields of row are not used.
		String sql = "update user_codes.bussiness_partner set "+
					"deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(true)+" "+
					"where id="+row.getId();
		stmt.execute(sql);
	}
	
	public static void delete(Long id) throws SQLException{
		// Created outside the try, so a failure here propagates without reaching the finally
		// block.
		Statement stmt =  ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try {
		String sql = "UPDATE user_codes.bussiness_partner SET deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(true)+" "+
					 "WHERE id="+id + " ";
		stmt.execute(sql);
		// Commits on this Statement without a preceding transactionBegin call; the finally block
		// closes it whether the update succeeds or not.
		ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
		} finally {
		stmt.close();
		}
	}

	
	
	public static Long getCustomerId(String code) throws SQLException{
		Statement stmt = null;
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			// Runs the id lookup inside a begin and commit pair, rolling back and rethrowing on
			// failure.
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			Long id = getCustomerId(stmt, code);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
			return id;
		  } catch (SQLException e) {
			logger.log(java.util.logging.Level.SEVERE, "",e);
			if(stmt != null){
			  ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
			  stmt.close();
			}
			throw(e);
		    }
	}
	
	
	private static Long getCustomerId(Statement stmt, String code) throws SQLException{
		// Only non-deleted rows match. The first id is returned, or null when there is none.
		String sql = "SELECT id FROM user_codes.bussiness_partner WHERE code='"+escaped(code)+"' AND deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(false)+" ";
		ResultSet rs = stmt.executeQuery(sql);
		if (rs.next()) {
			Long _id = rs.getLong("id");
			rs.close();			
			return _id;
		} else {
			rs.close();
		}
		return null;
	}
	

	
	public static String getQueryListOfPartners(Integer posNumber, String customerCode, String customerName){
		// Delegates with simple false, so the result includes code, dic, icdph and both discounts.
		return getQueryListOfPartners(posNumber, customerCode, customerName,false);
	}
	
	public static String getQueryListOfPartners(Integer posNumber, String customerCode, String customerName, boolean simple){
		// The simple variant leaves out code, dic, icdph and both discounts.
		if(simple){
			return "SELECT customer.ico_partner,customer.name,customer.address_1,customer.address_2,customer.city,customer.postal_code,customer.country,customer.contact_person,customer.telephone,customer.fax "+	
					"FROM user_codes.bussiness_partner customer, public_data.pos_setup setup "+
							"WHERE setup.pos_number="+posNumber+" AND "+
									"setup.id=customer.pos_id AND "+
									"customer.deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(false)+" AND "+
									"customer.code like '"+escaped(customerCode)+"%' AND "+
									"upper(customer.name) like '%"+escaped(customerName.toUpperCase())+"%' AND "+
									"customer.customer="+ERPSingleton.getJdbcDatabase().getBooleanValue(true);
		}
		// Builds a query without running it. Code is a prefix match and name is a case-insensitive
		// substring match on customers of the given pos. For example, code "10" and name "ab" give
		// code like '10%' and upper(name) like '%AB%'. customerName must not be null, because
		// toUpperCase is called on it.
		return "SELECT customer.ico_partner,customer.code,customer.dic,customer.icdph,customer.relative_discount,customer.absolute_discount,customer.name,customer.address_1,customer.address_2,customer.city,customer.postal_code,customer.country,customer.contact_person,customer.telephone,customer.fax "+	
				"FROM user_codes.bussiness_partner customer, public_data.pos_setup setup "+
						"WHERE setup.pos_number="+posNumber+" AND "+
								"setup.id=customer.pos_id AND "+
								"customer.deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(false)+" AND "+
								"customer.code like '"+escaped(customerCode)+"%' AND "+
								"upper(customer.name) like '%"+escaped(customerName.toUpperCase())+"%' AND "+
								"customer.customer="+ERPSingleton.getJdbcDatabase().getBooleanValue(true);
	}
	
	
	
	public static String QueryByCode(Long posId){
		// Returns the SQL text for a pos's non-deleted partners, leaving out rows whose
		// ico_partner equals the literal '-999999'.
		return "SELECT * FROM user_codes.bussiness_partner WHERE pos_id="+posId+" AND ico_partner<>'-999999' AND deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(false);
	}
	
	
	
	
	public static String getQueryRow(Long posId, Long currencyId){
		// The currencyId argument is compared with the partner id column, on top of the pos,
		// ico_partner and deleted filters used in QueryByCode.
		return "SELECT * FROM user_codes.bussiness_partner WHERE pos_id="+posId+" AND id="+currencyId+" AND ico_partner<>'-999999' AND deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(false);
	}

	
}
