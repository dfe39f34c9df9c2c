/*
 * Loads and stores bills in record.bill, with their reprint counter in record.bill_additional_info
 * and a customer address in record.bill_address, and answers per-POS questions such as the last
 * bill, counts, sums and ID lists. Most operations come in pairs. One overload creates a Statement
 * on the shared ERPSingleton connection, usually brackets the work with
 * transactionBegin/transactionCommit, and on SQLException logs, rolls back, closes and returns a
 * default value. The other overload takes a caller's Statement, builds the SQL by concatenating
 * literals, runs it and throws SQLException, so callers can combine several steps in one
 * transaction of their own. save and delete rethrow instead of returning a default.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.BussinessPartner;
import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.sql.ResultSet;

/**
 * Holds only static members. escaped() and getNextSequencerId() are not declared here and there is
 * no static import, so they come from the DbController superclass chain.
 */
public class Bill  extends DbController {
	
	static Logger logger = Logger.getLogger(Bill.class.toString());

	/**
	 * Name of the sequence that supplies the primary key when save inserts a new bill.
	 */
	public static final String SEQUENCE_ID = "record.bill_id";
	/**
	 * Runs without an explicit transaction. Any SQLException is logged only at INFO level and
	 * turned into null, so a null result can mean a null id, no matching row or a database error.
	 * The statement is closed on both the success path and the failure path.
	 */
	public static sk.tallemex.pos.data.dao.Bill open(Long id)	
	{
		java.sql.Statement stmt = null;
		try
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			sk.tallemex.pos.data.dao.Bill bill = open(stmt,id);
			stmt.close();
			return bill;
		}
		catch(SQLException e)	
		{
			logger.info(e.getMessage());
			if(stmt!=null)
			{
				try
				{
					stmt.close();
				}
				catch(SQLException e2)
				{
				}
			}
		}

		return null;
	}
	/**
	 * Returns null at once for a null id, and also when no row matches. Only the first row is
	 * read. The LEFT JOIN lets a bill that has no additional_info row still load; its
	 * repeated-print count then comes from a NULL column. The caller's statement is left open.
	 */
	public static sk.tallemex.pos.data.dao.Bill open(java.sql.Statement stmt , Long id) throws SQLException
	{
		sk.tallemex.pos.data.dao.Bill bill = null;
		if(id==null)	return null;

		String sql = "SELECT * FROM record.bill bill LEFT JOIN record.bill_additional_info info ON (info.bill_id=bill.id) WHERE id="+id;

		ResultSet rs = new ResultSet(stmt.executeQuery(sql));
		if(rs.next())
		{
			bill = new sk.tallemex.pos.data.dao.Bill();
			bill.setId(rs.getLong("id"));
			bill.setCustomerId(rs.getLong("customer_id"));
			bill.setPosId(rs.getLong("pos_id"));
			bill.setDiscountUserId(rs.getLong("discount_user_id"));
			bill.setUserId(rs.getLong("user_id"));
			bill.setDealerId(rs.getLong("dealer_id"));			
			// The sub_desk and desk columns map to the object's SubTable and Table properties.
			bill.setSubTable(rs.getInt("sub_desk"));			
			bill.setTable(rs.getString("desk"));
			// Money columns are read as doubles and wrapped in the project's Number type. The
			// write path turns them back into literals through Number's string form.
			bill.setTotalPriceWithVat(new Number(rs.getDouble("total_price_with_vat")));
			bill.setDiscount(new Number(rs.getDouble("discount")));
			bill.setTotalPriceWithVatWithoutDiscount(new Number(rs.getDouble("total_price_with_vat_without_discount")));
			bill.setDeposit(new Number(rs.getDouble("deposit")));
			bill.setReturnCommodityReason(rs.getString("return_commodity_reason"));
			bill.setDiscountAmount(new Number(rs.getDouble("discount_amount")));
			bill.setDate(rs.getDate("bill_date"));			
			bill.setBillNumber(rs.getLong("bill_number"));			
			bill.setBillSN(rs.getString("bill_sn"));		
			bill.setBillSN1(rs.getString("bill_sn1"));			
			bill.setCustomerPerson(rs.getString("customer_person"));		
			bill.setDepositFromBillId(rs.getLong("deposit_from_bill_id"));		
			bill.setFullCancellationFromBillId(rs.getLong("full_cancellation_from_bill_id"));		
			bill.setNotAccountedDeposit(new Number(rs.getDouble("not_accounted_deposit")));		
			// This value comes from the joined record.bill_additional_info row, not from
			// record.bill itself. save writes it to that table separately.
			bill.setNumberOfRepeatedPrint(rs.getInt("number_of_repeated_print"));
			bill.setCreationTime(rs.getTimestamp("creation_time"));			
			bill.setCurrencyId(rs.getLong("currency_id"));
			bill.setDescription(rs.getString("description"));
			bill.setDepositVoid(rs.getBoolean("deposit_void"));		
			bill.setOldDepositBehaviour(rs.getBoolean("old_deposit_Behaviour"));
			bill.setEljId(rs.getLong("elj_id"));
			bill.setShipmentOrder(rs.getBoolean("is_shipment_order"));
			bill.setAlternateParagon(rs.getBoolean("is_alternate_paragon"));
			bill.setAlternateParagonNumber(rs.getLong("alternate_paragon_number"));
			
			bill.setRefundAsset(rs.getBoolean("is_refund_asset"));
			bill.setRefundAssetType(rs.getInt("refund_asset_type"));
			
			// These two columns are read through the wrapper's getNumberFromDouble helper, unlike
			// the other amounts, which are wrapped by hand.
			bill.setLoyaltyBonus(rs.getNumberFromDouble("loyalty_bonus"));
			bill.setLoyaltyBonusUsed(rs.getNumberFromDouble("loyalty_bonus_used"));
			
			bill.setInternalSequence(rs.getLong("internal_sequence"));
		}
		
		rs.close();			
		return bill;
	}
    /**
     * Reads the first record.bill_address row stored for the bill into a fresh BussinessPartner,
     * mapping reg_number to IcoPartner. It returns null for a null id or when no address row
     * exists. saveCustomer writes the same columns.
     */
    public static BussinessPartner openCustomer(java.sql.Statement stmt , Long id) throws SQLException
	{
		BussinessPartner customer = null;
		if(id==null)	return null;


		String sql = "SELECT * FROM record.bill_address WHERE bill_id="+id;

		ResultSet rs = new ResultSet(stmt.executeQuery(sql));
		if(rs.next()) {
			customer = BussinessPartner.create();
			customer.setIcoPartner(rs.getString("reg_number"));
			customer.setName(rs.getString("name"));
			customer.setAddress1(rs.getString("address1"));
			customer.setAddress2(rs.getString("address2"));
			customer.setCity(rs.getString("city"));
			customer.setPostalCode(rs.getString("postal_code"));
		}
		
		rs.close();			
		return customer;
	}
	/**
	 * Makes save(stmt,bill) a single transaction, so the record.bill row and its additional_info
	 * row are committed or rolled back together. A failure is logged at SEVERE, rolled back and
	 * rethrown. If createStatement itself fails, stmt stays null and nothing is rolled back. For a
	 * new bill the returned object is the same instance, now carrying its assigned id.
	 */
	public static sk.tallemex.pos.data.dao.Bill save(sk.tallemex.pos.data.dao.Bill bill) throws SQLException
	{
		java.sql.Statement stmt = null;
		try
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();				
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);				
			bill = save(stmt,bill);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);				
			stmt.close();
		}
		catch(SQLException e)	
		{
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null)
			{
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);				
				stmt.close();
			}
			throw e;
		}

		
			
		return bill;
	}
	/**
	 * Chooses insert or update by bill.isNew() and never commits; the caller owns the transaction.
	 * Nulls become SQL NULL with a few exceptions. A null sub_desk becomes 1. A null description,
	 * bill_sn, bill_sn1 or customer_person becomes ''. A null not_accounted_deposit,
	 * internal_sequence, loyalty_bonus or loyalty_bonus_used becomes 0. A null creation_time
	 * becomes the current time. For example, a new bill with only desk "A" set stores sub_desk 1
	 * and description ''.
	 */
	public static sk.tallemex.pos.data.dao.Bill save(java.sql.Statement stmt , sk.tallemex.pos.data.dao.Bill bill) throws SQLException
	{
		String sql;
		
		if(bill.isNew())
		{
			// The id is taken from the sequence before any SQL runs, so the same value can be used
			// for the record.bill row and the additional_info row. setId changes the caller's
			// object, which makes isNew false for any later save.
			Long id = getNextSequencerId(SEQUENCE_ID);

			bill.setId(id); 	
							
			// The column list and the 36 value fragments must stay in the same order. Each
			// fragment ends with its own comma, and only the customer_id fragment closes the
			// parenthesis. Adding a column therefore means adding it to both lists at matching
			// positions. Dates and timestamps are quoted using their java.sql toString forms.
			// Booleans go through getBooleanValue to get the database's literal, and
			// refund_asset_type is written as a raw int.
			sql = "insert into record.bill (id,desk,sub_desk,total_price_with_vat_without_discount,discount,"+
				"discount_amount,total_price_with_vat,deposit,return_commodity_reason,description,"+
				"discount_user_id,user_id,dealer_id,pos_id,bill_date,bill_number,bill_sn,bill_sn1,not_accounted_deposit, deposit_from_bill_id,full_cancellation_from_bill_id,deposit_void,old_deposit_behaviour," +
				"is_shipment_order,is_refund_asset,refund_asset_type,is_alternate_paragon,alternate_paragon_number,internal_sequence,currency_id,creation_time,customer_person,elj_id,loyalty_bonus,loyalty_bonus_used,customer_id" +
				") VALUES ("+
			
				bill.getId()+","+
				(bill.getTable()==null ? "null," : "'"+escaped(bill.getTable())+"',")+			
				(bill.getSubTable()==null ? "1," : bill.getSubTable() +"," )+
				(bill.getTotalPriceWithVatWithoutDiscount()==null ? "null," :  bill.getTotalPriceWithVatWithoutDiscount()+ ",")+
				(bill.getDiscount()==null ? "null," :  bill.getDiscount() + ",")+
				(bill.getDiscountAmount()==null ? "null," :  bill.getDiscountAmount() + ",")+
				(bill.getTotalPriceWithVat()==null ? "null," : bill.getTotalPriceWithVat() +",") +
				(bill.getDeposit()==null ? "null," : bill.getDeposit() +",") + 
				(bill.getReturnCommodityReason()==null ? "null," : "'"+escaped(bill.getReturnCommodityReason())+"',")+
				(bill.getDescription()==null ? "'',": "'"+escaped(bill.getDescription())+"',") +							
				(bill.getDiscountUserId()==null ? "null," : bill.getDiscountUserId() + "," )+
				(bill.getUserId()==null ? "null," : bill.getUserId() + "," ) +			
				(bill.getDealerId()==null ? "null," : bill.getDealerId() + "," ) +			
				(bill.getPosId()==null ? "null," : bill.getPosId() + "," ) +			
				(bill.getDate()==null ? "null," : "'"+bill.getDate() + "'," )+			
				(bill.getBillNumber()==null ? "null," : bill.getBillNumber() + "," ) +			
				(bill.getBillSN()==null ? "'',": "'"+escaped(bill.getBillSN())+"',") +			
				(bill.getBillSN1()==null ? "'',": "'"+escaped(bill.getBillSN1())+"',") +			
				(bill.getNotAccountedDeposit()==null ? "0," : bill.getNotAccountedDeposit() + "," )+
				(bill.getDepositFromBillId()==null ? "null," : bill.getDepositFromBillId() + "," )+
				(bill.getFullCancellationFromBillId()==null ? "null," : bill.getFullCancellationFromBillId() + ",")+
				 ERPSingleton.getJdbcDatabase().getBooleanValue(bill.isDepositVoid())+", "+
				 ERPSingleton.getJdbcDatabase().getBooleanValue(bill.isOldDepositBehaviour())+", "+			
				 ERPSingleton.getJdbcDatabase().getBooleanValue(bill.isShipmentOrder())+", "+ 
				 ERPSingleton.getJdbcDatabase().getBooleanValue(bill.isRefundAsset())+", "+ bill.getRefundAssetType()+", "+
				 ERPSingleton.getJdbcDatabase().getBooleanValue(bill.isAlternateParagon())+", "+ 
				 (bill.getAlternateParagonNumber()==null ? "null," : bill.getAlternateParagonNumber() + ",")+
				 
				 (bill.getInternalSequence()==null ? "0," : bill.getInternalSequence() + "," )+
				 (bill.getCurrencyId()==null ? "null," : bill.getCurrencyId() + "," )+
				 (bill.getCreationTime()==null ? "'"+(new Timestamp(System.currentTimeMillis()))+"'," : "'"+bill.getCreationTime()+"',")+				 
				 (bill.getCustomerPerson()==null ? "'',": "'"+escaped(bill.getCustomerPerson())+"',") +
				 (bill.getEljId()==null ? "null," : bill.getEljId() + "," )+
				 (bill.getLoyaltyBonus()==null ? "0," : bill.getLoyaltyBonus() + "," )+
			     (bill.getLoyaltyBonusUsed()==null ? "0," : bill.getLoyaltyBonusUsed() + "," )+
			     (bill.getCustomerId()==null ? "null)" : bill.getCustomerId()+ ")" );
			     
			// The complete insert statement is echoed to standard output before it is executed.
			System.out.println(sql);      
						
			stmt.execute(sql);

			// Every inserted bill also gets an additional_info row, so the LEFT JOIN in open and
			// the SELECT in addRepeatedPrintCounter find it later.
			sql = "INSERT INTO record.bill_additional_info (bill_id,number_of_repeated_print) VALUES ("+bill.getId()+","+bill.getNumberOfRepeatedPrint()+")";
			stmt.execute(sql);
		}
		else
		{
			// Overwrites every column except id with the object's current values, so an object
			// whose fields were not all loaded will write NULLs or defaults over stored data. The
			// null defaults match the insert branch. The return_commodity_reason fragment is last
			// and carries no trailing comma because the WHERE clause follows it.
			sql = "update record.bill set "+
			"desk="+(bill.getTable()==null ? "null," : "'"+escaped(bill.getTable())+"',")+			
			"sub_desk=" + (bill.getSubTable()==null ?  "1," : bill.getSubTable() + "," )+
			"total_price_with_vat_without_discount=" + (bill.getTotalPriceWithVatWithoutDiscount()==null ? "null," :  bill.getTotalPriceWithVatWithoutDiscount()+ ",")+			
			"discount=" + (bill.getDiscount()==null ? "null," : bill.getDiscount()+",")+
			"discount_amount=" + (bill.getDiscountAmount()==null ? "null," : bill.getDiscountAmount()+",")+
			"total_price_with_vat=" + (bill.getTotalPriceWithVat()==null ? "null," : bill.getTotalPriceWithVat()+",")+
			"deposit=" + (bill.getDeposit()==null ? "null," : bill.getDeposit()+",")+

			"discount_user_id=" + (bill.getDiscountUserId()==null ? "null," : bill.getDiscountUserId()+",")+
			"user_id=" + (bill.getUserId()==null ? "null," : bill.getUserId()+",")+
			"dealer_id=" + (bill.getDealerId()==null ? "null," : bill.getDealerId()+",")+
			"pos_id=" + (bill.getPosId()==null ? "null," : bill.getPosId()+",")+
			"bill_date=" + (bill.getDate()==null ? "null," : "'"+bill.getDate()+"',")+
			"bill_number=" + (bill.getBillNumber()==null ? "null," : bill.getBillNumber()+",")+
			"bill_sn=" + (bill.getBillSN()==null ? "'',": "'"+escaped(bill.getBillSN())+"',") +
			"bill_sn1=" + (bill.getBillSN1()==null ? "'',": "'"+escaped(bill.getBillSN1())+"',") +
			
			"not_accounted_deposit=" + (bill.getNotAccountedDeposit()==null ? "0," : bill.getNotAccountedDeposit() + "," )+

			"deposit_from_bill_id=" + (bill.getDepositFromBillId()==null ? "null," : bill.getDepositFromBillId() + "," )+
			"full_cancellation_from_bill_id=" + (bill.getFullCancellationFromBillId()==null ? "null," : bill.getFullCancellationFromBillId() + ",")+
			"internal_sequence=" + (bill.getInternalSequence()==null ? "0," : bill.getInternalSequence() + "," )+
			
			"currency_id=" + (bill.getCurrencyId()==null ? "null," : bill.getCurrencyId() + "," )+
			"creation_time=" + (bill.getCreationTime()==null ? "'"+(new Timestamp(System.currentTimeMillis()))+"'," : "'"+bill.getCreationTime()+"',")+				 
			"customer_person=" + (bill.getCustomerPerson()==null ? "'',": "'"+escaped(bill.getCustomerPerson())+"',") +
			"customer_id=" + (bill.getCustomerId()==null ? "null," : bill.getCustomerId()+",")+

			"description=" + (bill.getDescription()==null ? "'',": "'"+escaped(bill.getDescription())+"',") +
			"deposit_void="+ ERPSingleton.getJdbcDatabase().getBooleanValue(bill.isDepositVoid())+", "+
			"old_deposit_behaviour="+ ERPSingleton.getJdbcDatabase().getBooleanValue(bill.isOldDepositBehaviour())+", "+
			"is_shipment_order="+ ERPSingleton.getJdbcDatabase().getBooleanValue(bill.isShipmentOrder())+", "+
			"is_refund_asset="+ ERPSingleton.getJdbcDatabase().getBooleanValue(bill.isRefundAsset())+", "+
			"refund_asset_type="+ bill.getRefundAssetType()+", "+
			"is_alternate_paragon="+ ERPSingleton.getJdbcDatabase().getBooleanValue(bill.isAlternateParagon())+", "+
			"alternate_paragon_number="+ (bill.getAlternateParagonNumber()==null ? "null," : bill.getAlternateParagonNumber() + ",")+
			
			"elj_id="+ (bill.getEljId()==null ? "null," : bill.getEljId() + "," )+
			"loyalty_bonus="+ (bill.getLoyaltyBonus()==null ? "0," : bill.getLoyaltyBonus() + "," )+
			"loyalty_bonus_used="+ (bill.getLoyaltyBonusUsed()==null ? "0," : bill.getLoyaltyBonusUsed() + "," )+
			
			"return_commodity_reason="+ (bill.getReturnCommodityReason()==null ? "null" : "'"+escaped( bill.getReturnCommodityReason())+"'")+
			
			" where id="+bill.getId();  	
			
		
			stmt.execute(sql);

		
			// The counter is set to the object's number_of_repeated_print, as the insert branch
			// stores it. FOR UPDATE locks an existing row until the transaction ends, so
			// concurrent writes are applied one after another.
			sql = "SELECT bill_id FROM record.bill_additional_info WHERE bill_id="+bill.getId()+" FOR UPDATE";
			
			ResultSet rs = new ResultSet(stmt.executeQuery(sql));
			boolean exist = rs.next();
			rs.close();			
			
			// An existing row gets the counter set to the object's absolute value. A missing row
			// is created, so every updated bill ends up with exactly the counter it carries.
			if(exist)
			{
				sql = "UPDATE record.bill_additional_info SET number_of_repeated_print="+bill.getNumberOfRepeatedPrint()+" "+
						"WHERE bill_id="+bill.getId();
			}
			else
			{
				sql = "INSERT INTO record.bill_additional_info (bill_id,number_of_repeated_print) VALUES ( "+bill.getId()+", "+bill.getNumberOfRepeatedPrint()+")";
			}
			
			stmt.execute(sql);			
		}
		
		
		
		return bill;
	}

    /**
     * Replaces the bill's address by batching a DELETE of every address row for the bill, then one
     * INSERT, and executing both in a single executeBatch. It runs on the caller's statement with
     * no transaction of its own. The bill must already have an id, and customer must not be null.
     * Unlike the bill fields, null address fields are stored as SQL NULL rather than ''.
     */
    public static BussinessPartner saveCustomer(java.sql.Statement stmt, sk.tallemex.pos.data.dao.Bill bill, BussinessPartner customer) throws SQLException {
        String sql;

        sql = "DELETE FROM record.bill_address WHERE bill_id=" + bill.getId();
        stmt.addBatch(sql);

        sql = "INSERT INTO record.bill_address (bill_id,reg_number,name,address1,address2,city,postal_code) VALUES ("
                + bill.getId() + ", "
                + (customer.getIcoPartner() == null ? "null" : "'" + escaped(customer.getIcoPartner()) + "'") + ", "
                + (customer.getName() == null ? "null" : "'" + escaped(customer.getName()) + "'") + ", "
                + (customer.getAddress1() == null ? "null" : "'" + escaped(customer.getAddress1()) + "'") + ", "
                + (customer.getAddress2() == null ? "null" : "'" + escaped(customer.getAddress2()) + "'") + ", "
                + (customer.getCity() == null ? "null" : "'" + escaped(customer.getCity()) + "'") + ", "
                + (customer.getPostalCode() == null ? "null" : "'" + escaped(customer.getPostalCode()) + "'")
                + " ) ";

        stmt.addBatch(sql);

        // Any commands already queued on this statement's batch run together with these two.
        stmt.executeBatch();
           
        return customer;
    }

	/**
	 * A failure is logged, rolled back and rethrown, so callers learn that the delete failed. Only
	 * the record.bill row is deleted here.
	 */
	public static void delete(sk.tallemex.pos.data.dao.Bill bill) throws SQLException
	{
		// The statement is created before the try block, so a failure to create it propagates
		// without being logged or rolled back.
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try
		{
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);		
			delete(stmt,bill);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
		}
		catch(SQLException e)
		{
			logger.log(Level.SEVERE,"",e);
			ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
			stmt.close();
			throw e;
		}
	
		// Reached only after a successful commit. The failure path has already closed the
		// statement before rethrowing.
		stmt.close();
	}
	/**
	 * Does nothing for a bill that has no id, such as one that was never saved.
	 */
	public static void delete(java.sql.Statement stmt,sk.tallemex.pos.data.dao.Bill bill) throws SQLException
	{
		String sql;
		if(bill.getId()!=null)
		{
			sql = "DELETE FROM record.bill WHERE id="+bill.getId();
			stmt.execute(sql);					
		}
	}
	/**
	 * Returns the latest bill_date for the POS. It returns null when the POS has no bills or when
	 * a database error was logged and swallowed.
	 */
	public static Date getLastParagonDate(Long posId)
	{
		java.sql.Statement stmt = null;		
		Date date=null;

		try
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();				
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);				
			date = getLastParagonDate(stmt,posId);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);				
			stmt.close();
		}
		catch(SQLException e)	
		{
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null)
			{
				try
				{
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);				
					stmt.close();
				}
				catch(SQLException e2)
				{
				}				
			}
		}
		return date;
	}
	/**
	 * An aggregate without GROUP BY always returns one row, so the false branch is normally not
	 * reached. When the POS has no bills, that row holds NULL in last_date.
	 */
	public static Date getLastParagonDate(java.sql.Statement stmt, Long posId) throws SQLException
	{
		String sql;
		sql = "SELECT max(bill_date) AS last_date FROM record.bill WHERE pos_id="+posId;
		
		ResultSet rs = new ResultSet(stmt.executeQuery(sql));
		if(rs.next())
		{
			java.sql.Date _date = rs.getDate("last_date");
			rs.close();
			return _date;
		}
		
		rs.close();			
		return null;			
	}
	/**
	 * Finds the highest bill id for the POS and loads that bill inside the same transaction. It
	 * returns null on error, and null when the id read back is null, because open rejects a null
	 * id.
	 */
	public static sk.tallemex.pos.data.dao.Bill getLastParagon(Long posId)
	{
		java.sql.Statement stmt = null;		
		sk.tallemex.pos.data.dao.Bill bill =null;

		try
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();				
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);				
			bill = getLastParagon(stmt,posId);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);				
			stmt.close();
		}
		catch(SQLException e)	
		{
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null)
			{
				try
				{
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);				
					stmt.close();
				}
				catch(SQLException e2)
				{
				}				
			}
		}
		return bill;
	}
	/**
	 * Reuses the same statement for open after closing the max(id) result set, so the two queries
	 * run on one connection and one transaction.
	 */
	public static sk.tallemex.pos.data.dao.Bill getLastParagon(java.sql.Statement stmt, Long posId) throws SQLException
	{
		String sql;
		sql = "SELECT max(id) AS id FROM record.bill WHERE pos_id="+posId;
		
		ResultSet rs = new ResultSet(stmt.executeQuery(sql));
		if(rs.next())
		{
			Long _id = rs.getLong("id");
			rs.close();
			return open(stmt, _id);
		}
		
		rs.close();
		return null;			
	}
	/**
	 * Gives the same highest id that getLastParagon loads, without building the object. It returns
	 * null on a logged error.
	 */
	public static Long getLastParagonId(Long posId)
	{
		java.sql.Statement stmt = null;		
		Long billId =null;

		try
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();				
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);				
			billId = getLastParagonId(stmt,posId);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);				
			stmt.close();
		}
		catch(SQLException e)	
		{
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null)
			{
				try
				{
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);				
					stmt.close();
				}
				catch(SQLException e2)
				{
				}				
			}
		}
		return billId;
	}
	public static Long getLastParagonId(java.sql.Statement stmt, Long posId) throws SQLException
	{
		String sql;
		sql = "SELECT max(id) AS id FROM record.bill WHERE pos_id="+posId;
		
		ResultSet rs = new ResultSet(stmt.executeQuery(sql));
		if(rs.next())
		{
			Long _id = rs.getLong("id");
			rs.close();
			return _id;
		}
		
		rs.close();
		return null;			
	}	
	/**
	 * Returns a primitive long. Both a database error and a day with no bills give 0, so callers
	 * cannot tell these two cases apart.
	 */
	public static long getLastParagonNumberForDate(Long posId , Date date)
	{
		java.sql.Statement stmt = null;		
		long billNumber = 0;

		try
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();				
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);				
			billNumber = getLastParagonNumberForDate(stmt,posId,date);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);				
			stmt.close();
		}
		catch(SQLException e)	
		{
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null)
			{
				try
				{
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);				
					stmt.close();
				}
				catch(SQLException e2)
				{
				}				
			}
		}
		return billNumber;
	}
	/**
	 * The date is written as a quoted literal from java.sql.Date.toString, which produces
	 * yyyy-mm-dd. For example, bills numbered 1, 2 and 5 for the POS on that date give 5. A NULL
	 * maximum read back as null gives 0.
	 */
	public static long getLastParagonNumberForDate(java.sql.Statement stmt, Long posId , Date date) throws SQLException
	{
		String sql;
		sql = "SELECT max(bill_number) AS number FROM record.bill WHERE pos_id="+posId+" AND bill_date='"+date+"'";
		
		ResultSet rs = new ResultSet(stmt.executeQuery(sql));
		if(rs.next())
		{
			Long _n = rs.getLong("number");
			rs.close();
			if(_n==null)	return 0;
			return _n;
		}
		
		rs.close();
		return 0;			
	}
	/**
	 * Runs without an explicit transaction. On a logged error it returns the initial 0L, while a
	 * lookup that finds no match returns null from the inner overload. So 0 means failure and null
	 * means not found.
	 */
	public static Long getParagonId(Long posId , Date date , long paragonNumber)
	{
		java.sql.Statement stmt = null;		
		Long billNumber = 0L;

		try
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();				
			billNumber = getParagonId(stmt,posId,date,paragonNumber);
			stmt.close();
		}
		catch(SQLException e)	
		{
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null)
			{
				try
				{
					stmt.close();
				}
				catch(SQLException e2)
				{
				}				
			}
		}
		return billNumber;
	}
	/**
	 * When several bills share the POS, date and number, the first row returned is used. There is
	 * no ORDER BY, so which one that is depends on the database.
	 */
	public static Long getParagonId(final Statement stmt, final Long posId , final Date date , final long paragonNumber) throws SQLException
	{
		String sql;
		sql = "SELECT id FROM record.bill WHERE pos_id="+posId+" AND bill_date='"+date+"' and bill_number="+paragonNumber;
		
		ResultSet rs = new ResultSet(stmt.executeQuery(sql));
		if(rs.next())
		{
			Long _id = rs.getLong("id");
			rs.close();
			return _id;
		}
		
		rs.close();
		return null;			
	}
	/**
	 * Returns true when the counter change was committed. It returns false when any step failed,
	 * after logging and rolling back.
	 */
	public static boolean addRepeatedPrintCounter(Long billId , int addition)
	{
		java.sql.Statement stmt = null;		
		boolean status = false;

		try
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();				
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);				
			status = addRepeatedPrintCounter(stmt,billId,addition);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);				
			stmt.close();
		}
		catch(SQLException e)	
		{
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null)
			{
				try
				{
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);				
					stmt.close();
				}
				catch(SQLException e2)
				{
				}				
			}
		}
		return status;
	}
	/**
	 * The FOR UPDATE select locks an existing row, and the increment is done in SQL, so concurrent
	 * calls add their amounts one after another without overwriting each other. For example, a
	 * stored 2 plus an addition of 1 becomes 3, and a missing row is inserted with the counter
	 * equal to the addition. This overload always returns true; failures arrive as SQLException.
	 */
	public static boolean addRepeatedPrintCounter(Statement stmt, Long billId, int addition) throws SQLException
	{
		String sql;

		sql = "SELECT bill_id FROM record.bill_additional_info WHERE bill_id="+billId+" FOR UPDATE";

		ResultSet rs = new ResultSet(stmt.executeQuery(sql));
		boolean exist = rs.next();
		rs.close();			

		if(exist)
		{
			sql = "UPDATE record.bill_additional_info SET number_of_repeated_print=number_of_repeated_print + "+addition+" "+
			"WHERE bill_id="+billId; 			
			
			stmt.execute(sql);			
		}
		else 
		{		
			sql = "INSERT INTO record.bill_additional_info (bill_id,number_of_repeated_print) VALUES ( "+billId+", "+addition+")";
			stmt.execute(sql);
		}

		return true;
	}
	/**
	 * Returns the earliest creation_time among the POS's bills on the given date. It returns null
	 * when there are none or on a logged error.
	 */
	public static java.sql.Timestamp getTimeOfFirstParagonForDate(Long posId , Date date)
	{
		java.sql.Statement stmt = null;		
		java.sql.Timestamp billTime = null;

		try
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();				
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);				
			billTime = getTimeOfFirstParagonForDate(stmt,posId,date);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);				
			stmt.close();
		}
		catch(SQLException e)	
		{
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null)
			{
				try
				{
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);				
					stmt.close();
				}
				catch(SQLException e2)
				{
				}				
			}
		}
		return billTime;
	}
	/**
	 * min() yields one row holding NULL when no bills match, so the null checks produce the null
	 * result.
	 */
	public static java.sql.Timestamp getTimeOfFirstParagonForDate(java.sql.Statement stmt, Long posId , Date date) throws SQLException
	{
		String sql;
		sql = "SELECT min(creation_time) AS time FROM record.bill WHERE pos_id="+posId+" AND bill_date='"+date+"'";
		
		ResultSet rs = new ResultSet(stmt.executeQuery(sql));
		if(rs.next())
		{
			java.sql.Timestamp _time = rs.getTimestamp("time");
			rs.close();
			if(_time==null)	return null;
			return _time;
		}
		
		rs.close();
		return null;			
	}	
	/**
	 * Covers one day by passing the same date as both ends of the inclusive range.
	 */
	public static int getParagonCount(Long posId , Date date)
	{
		return getParagonCount(posId,date,date);
	}
	/**
	 * Returns 0 both when no bills match and when a database error was logged and swallowed.
	 */
	public static int getParagonCount(Long posId , Date from , Date to)
	{
		java.sql.Statement stmt = null;		
		int count=0;

		try
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();				
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);				
			count = getParagonCount(stmt,posId,from,to);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);				
			stmt.close();
		}
		catch(SQLException e)	
		{
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null)
			{
				try
				{
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);				
					stmt.close();
				}
				catch(SQLException e2)
				{
				}				
			}
		}
		return count;
	}
	/**
	 * Both ends of the range are inclusive. from equal to to counts one day, and from later than
	 * to matches nothing and gives 0.
	 */
	private static int getParagonCount(java.sql.Statement stmt, Long posId , Date from, Date to) throws SQLException
	{
		String sql;
		sql = "SELECT count(id) AS c FROM record.bill WHERE pos_id="+posId+" AND bill_date>='"+from+"' AND bill_date<='"+to+"'";
		
		ResultSet rs = new ResultSet(stmt.executeQuery(sql));
		if(rs.next())
		{
			Integer _c = rs.getInt("c");
			rs.close();
			return _c;
		}
		
		rs.close();
		return 0;			
	}
	/**
	 * Single-day form of the inclusive total below.
	 */
	public static Number getTotalParagonAmount(Long posId , Date date)
	{
		return getTotalParagonAmount(posId,date,date);
	}
	/**
	 * Returns Number.ZERO on a logged error. Otherwise it returns the sum of total_price_with_vat
	 * over the inclusive bill_date range.
	 */
	public static Number getTotalParagonAmount(Long posId , Date from , Date to)
	{
		java.sql.Statement stmt = null;		
		Number amount=Number.ZERO;

		try
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();				
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);				
			amount = getTotalParagonAmount(stmt,posId,from,to);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);				
			stmt.close();
		}
		catch(SQLException e)	
		{
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null)
			{
				try
				{
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);				
					stmt.close();
				}
				catch(SQLException e2)
				{
				}				
			}
		}
		return amount;
	}
	/**
	 * sum() over no rows produces a single NULL row. The result then depends on what the wrapper's
	 * getDouble returns for NULL, which is wrapped in Number.
	 */
	private static Number getTotalParagonAmount(java.sql.Statement stmt, Long posId , Date from, Date to) throws SQLException
	{
		String sql;
		sql = "SELECT sum(total_price_with_vat) AS total_amount FROM record.bill WHERE pos_id="+posId+" AND bill_date>='"+from+"' AND bill_date<='"+to+"'";
		
		ResultSet rs = new ResultSet(stmt.executeQuery(sql));
		if(rs.next())
		{
			Number _amount = new Number(rs.getDouble("total_amount"));
			rs.close();
			return _amount;
		}
		
		rs.close();
		return Number.ZERO;			
	}
	/**
	 * Single-day form of the void total below.
	 */
	public static Number getTotalVoidAmount(Long posId , Date date)
	{
		return getTotalVoidAmount(posId,date,date);
	}
	/**
	 * Sums total_price_with_vat only for bills that carry a full_cancellation_from_bill_id,
	 * meaning bills that record a full cancellation of another bill. It returns Number.ZERO on a
	 * logged error.
	 */
	public static Number getTotalVoidAmount(Long posId , Date from , Date to)
	{
		java.sql.Statement stmt = null;		
		Number amount=Number.ZERO;

		try
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();				
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);				
			amount = getTotalVoidAmount(stmt,posId,from,to);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);				
			stmt.close();
		}
		catch(SQLException e)	
		{
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null)
			{
				try
				{
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);				
					stmt.close();
				}
				catch(SQLException e2)
				{
				}				
			}
		}
		return amount;
	}
	private static Number getTotalVoidAmount(java.sql.Statement stmt, Long posId , Date from, Date to) throws SQLException
	{
		String sql;
		sql = "SELECT sum(total_price_with_vat) AS total_amount FROM record.bill WHERE pos_id="+posId+" AND " +
				"bill_date>='"+from+"' AND "+
				"bill_date<='"+to+"' AND "+
				"full_cancellation_from_bill_id is not null ";
		
		ResultSet rs = new ResultSet(stmt.executeQuery(sql));
		if(rs.next())
		{
			Number _amount = new Number(rs.getDouble("total_amount"));
			rs.close();
			return _amount;
		}
		
		rs.close();
		return Number.ZERO;			
	}
	/**
	 * Single-day form of the deposit sum below.
	 */
	public static Number getDeposite(Long posId , Date date, boolean accounted)
	{
		return getDeposite(posId,date,date,accounted);
	}
	/**
	 * Returns Number.ZERO on a logged error. Otherwise it returns the sum chosen by the accounted
	 * flag, as described on the inner overload.
	 */
	public static Number getDeposite(Long posId , Date from , Date to, boolean accounted)
	{
		java.sql.Statement stmt = null;		
		Number amount=Number.ZERO;

		try
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();				
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);				
			amount = getDeposite(stmt,posId,from,to,accounted);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);				
			stmt.close();
		}
		catch(SQLException e)	
		{
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null)
			{
				try
				{
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);				
					stmt.close();
				}
				catch(SQLException e2)
				{
				}				
			}
		}
		return amount;
	}
	/**
	 * When accounted is true, sums negative deposits whose deposit_void is false. When it is
	 * false, sums positive deposits. For example, deposits of +50, -20 (not void) and -10 (void)
	 * give -20 for accounted and 50 for not accounted. Zero deposits fall into neither sum.
	 */
	private static Number getDeposite(java.sql.Statement stmt, Long posId , Date from, Date to, boolean accounted) throws SQLException
	{
		String sql;
		sql = "SELECT sum(deposit) AS total_amount FROM record.bill WHERE pos_id="+posId+" AND " +
				"bill_date>='"+from+"' AND "+
				"bill_date<='"+to+"' AND ";

		// The boolean literal comes from getBooleanValue, so the comparison matches however the
		// database stores deposit_void.
		if(accounted)
			sql+="deposit<0 AND deposit_void="+ERPSingleton.getJdbcDatabase().getBooleanValue(false)+" ";
		else
			sql+="deposit>0 ";


		
		ResultSet rs = new ResultSet(stmt.executeQuery(sql));
		if(rs.next())
		{
			Number _amount = new Number(rs.getDouble("total_amount"));
			rs.close();
			return _amount;
		}
		
		rs.close();
		return Number.ZERO;			
	}
	/**
	 * Returns ids of bills dated date that carry a full_cancellation_from_bill_id. The query
	 * filters only on date and that link, not on a POS. An empty list means none were found.
	 */
	public static List<Long> getListOfVoidsId(java.sql.Statement stmt, Long id , Date date) throws SQLException 
	{
		List<Long> ids = new ArrayList<Long>();
		String sql= "select id from record.bill where full_cancellation_from_bill_id is not null AND bill_date='"+date+"' ";
		
		ResultSet rs = new ResultSet(stmt.executeQuery(sql));
		while(rs.next())
			ids.add(rs.getLong("id"));
		rs.close();			
		return ids;
	}
	/**
	 * Selects refund-asset bills of type 0 for the date. This is the same query
	 * getListOfBrokeringsId builds when its type is 0.
	 */
	public static List<Long> getListOfAssetsId(java.sql.Statement stmt, Long id , Date date) throws SQLException 
	{
		List<Long> ids = new ArrayList<Long>();
		String sql= "select id from record.bill where is_refund_asset="+ERPSingleton.getJdbcDatabase().getBooleanValue(true)+" AND "+
								"bill_date='"+date+"' AND refund_asset_type=0";
								
		
		ResultSet rs = new ResultSet(stmt.executeQuery(sql));
		while(rs.next())
			ids.add(rs.getLong("id"));
		rs.close();			
		return ids;
	}
	/**
	 * Same query as the refund-asset list, but with the refund_asset_type given by the caller.
	 */
	public static List<Long> getListOfBrokeringsId(java.sql.Statement stmt, Long id , Date date,int type) throws SQLException 
	{
		List<Long> ids = new ArrayList<Long>();
		String sql= "select id from record.bill where is_refund_asset="+ERPSingleton.getJdbcDatabase().getBooleanValue(true)+" AND "+
								"bill_date='"+date+"' AND refund_asset_type="+type;
								
		
		ResultSet rs = new ResultSet(stmt.executeQuery(sql));
		while(rs.next())
			ids.add(rs.getLong("id"));
		rs.close();			
		return ids;
	}
	/**
	 * Appends to the caller's list instead of returning one. Rows added before a failure stay in
	 * the list, because the error is only logged. Existing list contents are kept.
	 */
	public static void getParagonIds(Long posId , long docId , List<Long> ids)
	{
		java.sql.Statement stmt = null;		
		

		try
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();				
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);				
			getParagonIds(stmt,posId,docId,ids);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);				
			stmt.close();
		}
		catch(SQLException e)	
		{
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null)
			{
				try
				{
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);				
					stmt.close();
				}
				catch(SQLException e2)
				{
				}				
			}
		}

	}
	/**
	 * Appends the ids of the POS's bills whose id is strictly greater than docId. There is no
	 * ORDER BY, so the order of the ids is not defined.
	 */
	public static void getParagonIds(Statement stmt , final Long posId , final long docId , List<Long> ids) throws SQLException
	{
		String sql;
		sql = "SELECT id FROM record.bill WHERE id>"+docId+" AND pos_id="+posId;
		
		ResultSet rs = new ResultSet(stmt.executeQuery(sql));

		while(rs.next())
		{
			ids.add(rs.getLong("id"));
		}
		rs.close();			
	}
	/**
	 * Same contract as the id-based variant, but selects by creation_time range: it appends, keeps
	 * earlier entries, and logs and swallows errors.
	 */
	public static void getParagonIds(Long posId , java.util.Date from, java.util.Date to , List<Long> ids)
	{
		java.sql.Statement stmt = null;		
		

		try
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();				
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);				
			getParagonIds(stmt,posId,from,to,ids);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);				
			stmt.close();
		}
		catch(SQLException e)	
		{
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null)
			{
				try
				{
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);				
					stmt.close();
				}
				catch(SQLException e2)
				{
				}				
			}
		}

	}

	/**
	 * The java.util.Date bounds are converted to Timestamps so that the literals carry a time of
	 * day. Both bounds are inclusive and must not be null, because getTime is called on them.
	 */
	public static void getParagonIds(java.sql.Statement stmt , final Long posId , final java.util.Date from, final java.util.Date to , List<Long> ids) throws SQLException
	{
		String sql;
		
		java.sql.Timestamp sqlFrom = new java.sql.Timestamp(from.getTime()); 
		java.sql.Timestamp sqlTo = new java.sql.Timestamp(to.getTime()); 
		
		sql = "SELECT id FROM record.bill WHERE creation_time>='"+sqlFrom+"' AND creation_time<='"+sqlTo+"' AND pos_id="+posId;
		
		ResultSet rs = new ResultSet(stmt.executeQuery(sql));

		while(rs.next())
		{
			ids.add(rs.getLong("id"));
		}
		rs.close();			
	}
	/**
	 * Returns the highest bill id across all POSes. It returns -1 when the table is empty or a
	 * database error was logged.
	 */
	public static long getCurrentId()	
	{
		java.sql.Statement stmt = null;		
		long id = -1;

		try
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();				
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);				
			id = getCurrentId(stmt);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);				
			stmt.close();
		}
		catch(SQLException e)	
		{
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null)
			{
				try
				{
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);				
					stmt.close();
				}
				catch(SQLException e2)
				{
				}				
			}
		}
		return id;
	}
	/**
	 * A NULL max(id) read back as null maps to -1, the same value the error path uses.
	 */
	public static long getCurrentId(java.sql.Statement stmt)	throws SQLException
	{
		String sql;
		sql = "SELECT max(id) as id FROM record.bill";
		
		ResultSet rs = new ResultSet(stmt.executeQuery(sql));

		if(rs.next())
		{
			Long _id = rs.getLong("id");
			rs.close();
			if(_id==null) return -1;
			return _id;
		}
		rs.close();			
		return -1;
	}
	/**
	 * Returns null both when no bill matches and when a database error was logged.
	 */
	public static Long getBillIdFromSN(String sn)
	{
		java.sql.Statement stmt = null;		
		Long id = null;

		try
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();				
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);				
			id = getBillIdFromSN(stmt,sn);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);				
			stmt.close();
		}
		catch(SQLException e)	
		{
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null)
			{
				try
				{
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);				
					stmt.close();
				}
				catch(SQLException e2)
				{
				}				
			}
		}
		return id;
	}
	/**
	 * The serial is compared against both bill_sn and bill_sn1. ORDER BY id DESC makes the newest
	 * matching bill win when several share the value.
	 */
	public static Long getBillIdFromSN(java.sql.Statement stmt , final String sn) throws SQLException
	{
		String sql;
		sql = "SELECT id as id FROM record.bill WHERE bill_sn='"+escaped(sn)+"' OR bill_sn1='"+escaped(sn)+"' ORDER BY id DESC";
		
		ResultSet rs = new ResultSet(stmt.executeQuery(sql));

		if(rs.next())
		{
			Long _id = rs.getLong("id");
			rs.close();
			return _id;
		}
		rs.close();			
		return null;
	}
	/**
	 * Returns null when no alternate paragon has this number, or on a logged error.
	 */
	public static Long getBillIdFromAlternativeParagonNumber(long alternativeParagonNumber)
	{
		java.sql.Statement stmt = null;		
		Long id = null;

		try
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();				
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);				
			id = getBillIdFromAlternativeParagonNumber(stmt,alternativeParagonNumber);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);				
			stmt.close();
		}
		catch(SQLException e)	
		{
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null)
			{
				try
				{
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);				
					stmt.close();
				}
				catch(SQLException e2)
				{
				}				
			}
		}
		return id;
	}
	/**
	 * Only bills flagged is_alternate_paragon are considered. The first row is taken without
	 * ordering.
	 */
	public static Long getBillIdFromAlternativeParagonNumber(java.sql.Statement stmt , final long aPNumber) throws SQLException
	{
		String sql;
		sql = "SELECT id as id FROM record.bill WHERE is_alternate_paragon="+ERPSingleton.getJdbcDatabase().getBooleanValue(true)+" AND alternate_paragon_number="+aPNumber;
		
		ResultSet rs = new ResultSet(stmt.executeQuery(sql));

		if(rs.next())
		{
			Long _id = rs.getLong("id");
			rs.close();
			return _id;
		}
		rs.close();			
		return null;
	}
	/**
	 * Returns null, not an empty list, both when no alternate paragons exist for the date and on a
	 * logged error.
	 */
	public static List<Long> getAlternativeParagonIds(Date date)
	{
		java.sql.Statement stmt = null;		
		List<Long> ids = null;

		try
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();				
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);				
			ids = getAlternativeParagonIds(stmt,date);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);				
			stmt.close();
		}
		catch(SQLException e)	
		{
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null)
			{
				try
				{
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);				
					stmt.close();
				}
				catch(SQLException e2)
				{
				}				
			}
		}
		return ids;
	}
	/**
	 * The list is created only when the first row arrives, so a date with no matches yields null.
	 * The query is not limited to a POS.
	 */
	public static List<Long> getAlternativeParagonIds(java.sql.Statement stmt , final Date date) throws SQLException
	{
		List<Long> ids = null;
		String sql= "SELECT id as id FROM record.bill WHERE is_alternate_paragon="+ERPSingleton.getJdbcDatabase().getBooleanValue(true)+" AND bill_date='"+date+"'";
		
		ResultSet rs = new ResultSet(stmt.executeQuery(sql));
		while(rs.next())
		{
			if(ids==null)	ids = new ArrayList<Long>();
			ids.add(rs.getLong("id"));
		}
		rs.close();			
		return ids;
	}	
	/**
	 * Counts flagged alternate paragons across all dates and POSes. It returns 0 on a logged
	 * error.
	 */
	public static int getAlternateParagonCount()
	{
		java.sql.Statement stmt = null;		
		int count=0;

		try
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();				
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);				
			count = getAlternateParagonCount(stmt);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);				
			stmt.close();
		}
		catch(SQLException e)	
		{
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null)
			{
				try
				{
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);				
					stmt.close();
				}
				catch(SQLException e2)
				{
				}				
			}
		}
		return count;
	}	
	public static int getAlternateParagonCount(java.sql.Statement stmt) throws SQLException
	{
		String sql= "SELECT count(*) as counter FROM record.bill WHERE is_alternate_paragon="+ERPSingleton.getJdbcDatabase().getBooleanValue(true);
		
		ResultSet rs = new ResultSet(stmt.executeQuery(sql));
		if(rs.next())
		{
			Integer count = rs.getInt("counter");
			rs.close();			
			if(count==null)	return 0;
			return count;
		}
		
		rs.close();			
		return 0;
	}	

	/**
	 * Only builds the query text; the caller executes it. Bills are selected by the POS's
	 * pos_number through the pos_setup join, not by pos id. The dates get day-start and day-end
	 * time parts appended so that the range spans whole days, and the result is ordered by date
	 * and then bill number.
	 */
	public static String getQueryListOfParagon(Integer posNumber, Date dateFrom, Date dateTo)
	{
		return "SELECT bill_date, creation_time, bill_number,total_price_with_vat,deposit,users.name,bill.id "+
				"FROM record.bill bill "+
				"LEFT JOIN public_data.pos_setup setup ON bill.pos_id=setup.id "+
				"LEFT JOIN user_codes.users users ON bill.user_id=users.id "+
				"WHERE setup.pos_number="+posNumber+" "+					
				"AND bill_date>='"+dateFrom+" 00:00:00' AND bill_date<='"+dateTo+" 24:00:00' "+
				"ORDER BY bill_date,bill_number";
	}

	
}
