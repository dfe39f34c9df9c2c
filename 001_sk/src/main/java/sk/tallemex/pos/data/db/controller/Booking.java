package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.BookingItem;
import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.sql.ResultSet;

/**
 * Data access for warehouse.booking and warehouse.booking_item. Overloads that take a Statement
 * run inside the caller's transaction. The others open their own statement, and they either log
 * and return null or an empty result, or roll back and rethrow.
 */
public class Booking extends DbController {

	static Logger logger = Logger.getLogger(Booking.class.toString());
	public static final String SEQUENCE_ID       = "warehouse.booking_id";
	public static final String ITEM_SEQUENCE_ID  = "warehouse.booking_item_id";

	public Booking(){}

	/**
	 * Load a Booking record
	 * 
	 * @param  Long id
	 * @return Booking object or null
	 */
	public static sk.tallemex.pos.data.dao.Booking open(final Long id)
	{
		Statement stmt = null;
		try
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			// open(stmt, id) never returns null, so null here means only that an SQLException
			// occurred.
			sk.tallemex.pos.data.dao.Booking booking = open(stmt, id);
			stmt.close();
			return booking;
		}
		catch (SQLException e)
		{
			logger.log(Level.SEVERE, "", e);
			if (stmt != null) try {stmt.close();} catch (SQLException exc){logger.log(Level.SEVERE, "", exc);}
		}
		return null;
	}
	public static sk.tallemex.pos.data.dao.Booking open(final Integer _posNumber, final String _booking)
	{
		Statement stmt = null;
		sk.tallemex.pos.data.dao.Booking booking = null;
		try
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			// The WHERE test on setup.pos_number drops bookings without a matching pos setup, even
			// though the join is a LEFT JOIN.
			String sql = "SELECT booking.id AS id FROM warehouse.booking booking "+
					"LEFT JOIN public_data.pos_setup setup ON booking.pos_id=setup.id "+
					"WHERE booking.booking_id='"+escaped(_booking)+"' AND setup.pos_number="+_posNumber;
			ResultSet rs = new ResultSet(stmt.executeQuery(sql));
			if (rs.next())
			{
				Long id = rs.getLong("id");
				// The result set is closed before open(stmt, id) runs its own query on the same
				// statement. Only the first matching booking is used.
				rs.close();
				booking = open(stmt,id);
			}
			else
				rs.close();

			stmt.close();
			return booking;
		}
		catch (SQLException e)
		{
			logger.log(Level.SEVERE, "", e);
			if (stmt != null) try {stmt.close();} catch (SQLException exc){logger.log(Level.SEVERE, "", exc);}
		}
		return null;
	}

	/**
	 * Load a Booking record
	 * 
	 * @param  Statement stmt
 	 * @param  Long id
	 * @return Booking object
	 * @throws SQLException
	 */
	public static sk.tallemex.pos.data.dao.Booking open(final Statement stmt, final Long id) throws SQLException
	{
		// A new Booking is returned even when no row matches, so a missing id gives an object with
		// default fields, not null. The id is set only when the row exists.
		sk.tallemex.pos.data.dao.Booking booking = new sk.tallemex.pos.data.dao.Booking();
		String sql = "SELECT * FROM warehouse.booking WHERE id="+id;
		ResultSet rs = new ResultSet(stmt.executeQuery(sql));

		if (rs.next())
		{
			booking.setPosId(rs.getLong("pos_id"));
			booking.setCustomerId(rs.getLong("customer_id"));
			booking.setDeposit(new Number(rs.getDouble("deposit")));
			booking.setCreationDate(rs.getDate("creation_date"));
			booking.setId(id);
			booking.setBooking(rs.getString("booking_id"));
		}
		rs.close();

		return booking;
	}

	/**
	 * Save a booking record
	 * 
	 * @param  Booking
	 * @return Booking object
	 * @throws SQLException
	 */
	public static sk.tallemex.pos.data.dao.Booking save(sk.tallemex.pos.data.dao.Booking booking) throws SQLException
	{
		Statement stmt = null;
		
		try
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			// Begin, save and commit all go through the same statement. Any SQLException rolls
			// back, closes the statement and is rethrown to the caller.
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			booking = save(stmt,booking);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		}
		catch (SQLException e)
		{
			logger.log(Level.SEVERE, "", e);
			if (stmt != null)
			{
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
			}
			throw e;
		}
		
		return booking;
	}
	/**
	 * Save a booking record
	 * 
	 * @param  Statement
	 * @param  Booking
	 * @return Booking object
	 * @throws SQLException
	 */
	public static sk.tallemex.pos.data.dao.Booking save(final Statement stmt, sk.tallemex.pos.data.dao.Booking booking) throws SQLException
	{
		//New booking id from database
		if (booking.isNew())
		{
			// The id comes from the sequence before the INSERT and is set on the object, so the
			// caller sees it after the call returns.
			Long id = getNextSequencerId(SEQUENCE_ID);
			booking.setId(id);
			String sql = "INSERT INTO warehouse.booking ("+
					"deleted,id,"+
					"pos_id, customer_id, booking_id, creation_date, deposit) "+
					"VALUES ("+ERPSingleton.getJdbcDatabase().getBooleanValue(false)+","+
					booking.getId()+","+
					(booking.getPosId() == null ? "null," : booking.getPosId()+",")+
					(booking.getCustomerId() == null ? "null," : booking.getCustomerId()+",")+
					(booking.getBooking() == null ?	"null," : "'"+escaped(booking.getBooking())+"',")+
					(booking.getCreationDate() == null ? "null," : "'"+booking.getCreationDate()+"',")+
					(booking.getDeposit() == null ?	"null)" : booking.getDeposit()+")");
			stmt.execute(sql);
		}
		else
		{
			//update
			String sql = "UPDATE warehouse.booking SET "+
					"deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(false)+","+
					"pos_id="+				(booking.getPosId() == null ? "null," : booking.getPosId()+",")+
					"customer_id="+			(booking.getCustomerId() == null ? "null," : booking.getCustomerId()+",")+
					"booking_id="+			(booking.getBooking() == null ?	"null," : "'"+escaped(booking.getBooking())+"',")+
					"creation_date="+		(booking.getCreationDate() == null ? "null," : "'"+booking.getCreationDate()+"',")+
					"deposit="+				(booking.getDeposit() == null ?	"null" : booking.getDeposit())+
					" WHERE id="+booking.getId();
			stmt.execute(sql);
		}
		return 	booking;
	}

	/**
	 * Lock the main Booking record for update
	 * 
	 * @param  Statement
	 * @param  Long booking id
	 * @throws SQLException
	 */
	public static void lock(Statement stmt, Long bookingId) throws SQLException
	{
		String sql = "SELECT * FROM warehouse.booking WHERE id="+bookingId+" "+
				"FOR UPDATE";
		stmt.execute(sql);
	}

	/**
	 * Save Booking item record
	 * 
	 * @param  Statement
	 * @param  Booking
	 * @param  BookingItem
	 * @return BookingItem object
	 * @throws SQLException
	 */
	public static BookingItem save(final Statement stmt, sk.tallemex.pos.data.dao.Booking _booking, BookingItem item) throws SQLException
	{

		// The item's booking id is always replaced by the booking's id before the insert or
		// update. An unsaved booking with a null id stores null.
		item.setBookingId(_booking.getId());

		//New booking item id from database
		if (item.isNew())
		{
			Long id = getNextSequencerId(ITEM_SEQUENCE_ID);
			item.setId(id);
			String sql = "INSERT INTO warehouse.booking_item (id, booking_id, "+
					"warehouse_code, commodity_code, commodity_batch, "+
					"price_without_vat, reserved, amount_blocked, amount) "+
					"VALUES ("+item.getId()+","+
					(item.getBookingId() == null ? "null," :
						"'"+item.getBookingId()+"',")+
						(item.getWarehouseCode() == null ? "null," :
							"'"+escaped(item.getWarehouseCode())+"',")+
							(item.getCommodityCode() == null ? "null," :
								"'"+escaped(item.getCommodityCode())+"',")+
								(item.getCommodityBatch() == null ? "null," :
									"'"+escaped(item.getCommodityBatch())+"',")+
									(item.getPriceWithoutVat() == null ? "null," : item.getPriceWithoutVat()+",")+
									(item.getReserved() == null ? ERPSingleton.getJdbcDatabase().getBooleanValue(false)+"," : ERPSingleton.getJdbcDatabase().getBooleanValue(item.getReserved())+",")+
									(item.getAmountBlocked() == null ? "null," : item.getAmountBlocked()+",")+
									(item.getAmount() == null ? "null)" : item.getAmount()+")");
			stmt.execute(sql);
		}
		else
		{
			String sql = "UPDATE warehouse.booking_item SET "+
					"booking_id="+
					(item.getBookingId() == null ? "null,"  : "'"+item.getBookingId()+"',")+
					"warehouse_code="+
					(item.getWarehouseCode() == null ? "null,"  : "'"+escaped(item.getWarehouseCode())+"',")+
					"commodity_code="+
					(item.getCommodityCode() == null ? "null,"  : "'"+escaped(item.getCommodityCode())+"',")+
					"commodity_batch="+
					(item.getCommodityBatch() == null ? "null,"  : "'"+escaped(item.getCommodityBatch())+"',")+
					"price_without_vat="+
					(item.getPriceWithoutVat() == null ? "null,"  : item.getPriceWithoutVat()+",")+
					"amount="+ (item.getAmount() == null ? "0,"  : item.getAmount()+",")+
					"amount_blocked="+
					(item.getAmountBlocked() == null ? "0,"  : item.getAmountBlocked() +",")+
					"reserved="+
					(item.getReserved() == null ? ERPSingleton.getJdbcDatabase().getBooleanValue(false) : ERPSingleton.getJdbcDatabase().getBooleanValue(item.getReserved()))+
					" WHERE id="+item.getId();
			stmt.execute(sql);
		}

		return item;
	}
	/**
	 * Save Booking item record
	 * 
	 * @param  Statement
	 * @param  BookingItem
	 * @return BookingItem object
	 * @throws SQLException
	 */
	public static BookingItem save(final Statement stmt, final BookingItem item) throws SQLException
	{
		//New booking item id from database
		if (item.isNew())
		{
			Long id = getNextSequencerId(ITEM_SEQUENCE_ID);
			item.setId(id);
			String sql = "INSERT INTO warehouse.booking_item (id, booking_id, "+
					"warehouse_code, commodity_code, commodity_batch, "+
					"price_without_vat, reserved, amount_blocked, amount) "+
					"VALUES ("+item.getId()+","+
					(item.getBookingId() == null ? "null," :				item.getBookingId()+",")+
					(item.getWarehouseCode() == null ? "null," :			"'"+escaped(item.getWarehouseCode())+"',")+
					(item.getCommodityCode() == null ? "null," :			"'"+escaped(item.getCommodityCode())+"',")+
					(item.getCommodityBatch() == null ? "null," :			"'"+escaped(item.getCommodityBatch())+"',")+
					(item.getPriceWithoutVat() == null ? "null," : item.getPriceWithoutVat()+",")+
					(item.getReserved() == null ? ERPSingleton.getJdbcDatabase().getBooleanValue(false)+"," : ERPSingleton.getJdbcDatabase().getBooleanValue(item.getReserved())+",")+
					(item.getAmountBlocked() == null ? "null," : item.getAmountBlocked()+",")+
					(item.getAmount() == null ? "null)" : item.getAmount()+")");
			stmt.execute(sql);
		}
		else
		{
			String sql = "UPDATE warehouse.booking_item SET "+
					"booking_id="+					(item.getBookingId() == null ? "null," :					item.getBookingId()+",")+
					"warehouse_code="+				(item.getWarehouseCode() == null ? "null," : 		"'"+escaped(item.getWarehouseCode())+"',")+
					"commodity_code="+				(item.getCommodityCode() == null ? "null," :		"'"+escaped(item.getCommodityCode())+"',")+
					"commodity_batch="+				(item.getCommodityBatch() == null ? "null," : 		"'"+escaped(item.getCommodityBatch())+"',")+
					"price_without_vat="+			(item.getPriceWithoutVat() == null ? "null," : 		item.getPriceWithoutVat()+",")+
					"amount="+						(item.getAmount() == null ? "0," : 					item.getAmount()+",")+
					"amount_blocked="+				(item.getAmountBlocked() == null ? "0," :			item.getAmountBlocked() +",")+
					"reserved="+					(item.getReserved() == null ? 						ERPSingleton.getJdbcDatabase().getBooleanValue(false) : ERPSingleton.getJdbcDatabase().getBooleanValue(item.getReserved()))+
					" WHERE id="+item.getId();
			stmt.execute(sql);
		}

		return item;
	}

	/**
	 * Mark deleted Booking record
	 * 
	 * @param  Booking
	 * @throws SQLException
	 */
	public static void delete(sk.tallemex.pos.data.dao.Booking booking) throws SQLException
	{
		Statement stmt = null;
		
		try
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			delete(stmt,booking);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		}
		catch (SQLException e)
		{
			logger.log(Level.SEVERE, "", e);
			if (stmt != null)
			{
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
			}
			throw e;
		}
	}
	/**
	 * Mark deleted Booking record
	 * 
	 * @param  Statement
	 * @param  Booking
	 * @throws SQLException
	 */
	public static void delete(final Statement stmt, final sk.tallemex.pos.data.dao.Booking booking) throws SQLException
	{
		// Soft delete: the row and its items stay in the database with only the flag changed.
		String sql = "UPDATE warehouse.booking SET "+
				"deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(true)+
				" WHERE id="+booking.getId();
		stmt.execute(sql);
	}
	/**
	 * Mark deleted all bookings of the given pos
	 *
	 * @param Statement
	 * @param Long      pos id
	 * 
	 */
	public static void deleteAll(final Statement stmt, final Long _posId) throws SQLException 
	{
		// Marks every booking of the pos, including ones already marked. Booking items are not
		// touched.
		String sql = "UPDATE warehouse.booking SET "+
				"deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(true)+" "+
				"WHERE pos_id="+_posId+" ";

		System.out.println(sql);
		stmt.execute(sql);
	}

	/**
	 * Get booking item
	 * 
	 * @param  Long id
	 * @return BookingItem object or null
	 */
	public static BookingItem openItem(Long id)
	{
		Statement stmt = null;
		try
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

			BookingItem item = openItem(stmt,id);
			stmt.close();
			return item;
		}
		catch (SQLException e)
		{
			logger.log(Level.SEVERE, "", e);
			if (stmt != null) try {stmt.close();} catch (SQLException exc){logger.log(Level.SEVERE, "", exc);}
		}
		return null;
	}
	/**
	 * Load a Booking item record
	 * 
	 * @param  Statement stmt
 	 * @param  Long id
	 * @return BookingItem object or null
	 * @throws SQLException
	 */
	public static BookingItem openItem(Statement stmt, Long id) throws SQLException
	{
		// A null id returns null without a query. An unknown id returns an empty item with default
		// fields.
		if (id == null) return null;
		BookingItem item = new BookingItem();
		String sql = "SELECT * FROM warehouse.booking_item WHERE id="+id;
		ResultSet rs = new ResultSet(stmt.executeQuery(sql));
		if (rs.next())
		{
			item.setAmount(new Number(rs.getDouble("amount")));
			item.setAmountBlocked(new Number(rs.getDouble("amount_blocked")));
			item.setReserved(rs.getBoolean("reserved"));
			item.setCommodityCode(rs.getString("commodity_code"));
			item.setCommodityBatch(rs.getString("commodity_batch"));
			item.setId(rs.getLong("id"));
			item.setPriceWithoutVat(new Number(rs.getDouble("price_without_vat")));
			item.setBookingId(rs.getLong("booking_id"));
			item.setWarehouseCode(rs.getString("warehouse_code"));
		}
		rs.close();
		return item;
	}

	/**
	 * Find booking items
	 * 
	 * @param  Long      booking id
	 * @param  String    bar or qr code of commodity
	 * @return List of BookingItem
	 */
	public static List<BookingItem> findBookingItem(Long bookingId, String commodityCode)
	{
		List<BookingItem> items =	new ArrayList<BookingItem>();
		Statement stmt = null;
		try
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			items = findBookingItem(stmt,bookingId,commodityCode);
			stmt.close();
		}
		catch (SQLException e)
		{
			logger.log(Level.SEVERE, "", e);
			if (stmt != null) try {stmt.close();} catch (SQLException exc){}
		}
		return items;
	}
	/**
	 * Find booking items
	 * 
	 * @param  statement
	 * @param  Long      booking id
	 * @param  String    bar or qr code of commodity
	 * @return List of BookingItem
	 * @throws SQLException 
	 */
	public static List<BookingItem> findBookingItem(Statement stmt, Long bookingId, String commodityCode) throws SQLException
	{
		List<BookingItem> items =	new ArrayList<BookingItem>();
		// A null booking id or code returns an empty list without querying.
		if (bookingId == null || commodityCode == null) return items;
		String sql = "SELECT id FROM warehouse.booking_item WHERE "+
				"booking_id="+bookingId+" AND commodity_code='"+escaped(commodityCode)+"'";
		ResultSet rs = new ResultSet(stmt.executeQuery(sql));
		while(rs.next())
		{
			// The outer result set is still being read from stmt, so each item is loaded through
			// openItem(Long), which opens its own statement; running another query on stmt would
			// close rs mid-loop. Any SQLException there is logged and adds a null entry to the
			// list.
			items.add(openItem(rs.getLong("id")));
		}
		rs.close();
		return items;
	}	

	/**
	 * Change the blocked amount of a booking item by the given amount
	 * 
	 * @param  Statement
	 * @param  Long      booking item id
	 * @param  Number    amount to add, negative to subtract
	 * @throws SQLException 
	 */
	public static void unBook(final Statement stmt, final Long bookingItemId, final Number realAmount) throws SQLException 
	{
		String sql = "UPDATE warehouse.booking_item ";
		// A positive amount is added and a negative one is subtracted by its absolute value, e.g.
		// -3 gives "amount_blocked=amount_blocked-3" and 5 gives
		// "amount_blocked=amount_blocked+5". A null amount throws before any SQL runs.
		if (realAmount.compareTo(Number.ZERO) < 0)
		{
			//"-" = reverse | booking
			sql += "SET amount_blocked=amount_blocked-"+realAmount.negate()+" ";
		}
		else
		{
			//"+" = booking
			sql += "SET amount_blocked=amount_blocked+"+realAmount+" ";
		}
		sql += "WHERE id="+bookingItemId;
		stmt.execute(sql);
	}

	/**
	 * Cancel the booking item but first check if booked commodity is not sold
	 * If not then this item will be deleted, within a transaction
	 * 
	 * @param  Long      booking item id
	 * @return true if the item was deleted
	 * @throws SQLException
	 */
	public static boolean clearBooking(Long bookingItemId) throws SQLException
	{
		Statement stmt = null;
		boolean status = false;
		
		try
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			status = clearBooking(stmt, bookingItemId);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		}
		catch (SQLException e)
		{
			logger.log(Level.SEVERE, "", e);
			if (stmt != null)
			{
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
			}
			throw e;
		}
		
		return status;
	}
	/**
	 * Cancel the booking item but first check if booked commodity is not sold
	 * If not then this item will be deleted, but first is lock this item 
	 * 
	 * @param  Statement
	 * @param  Long      booking item id
	 * @return true if the item was deleted
	 * @throws SQLException
	 */
	public static boolean clearBooking(Statement stmt, Long bookingItemId) throws SQLException
	{
		boolean deleted = false;

		// FOR UPDATE holds the row lock until the surrounding transaction ends, so amount and
		// amount_blocked cannot change between the check and the delete. Callers of this overload
		// must already have a transaction open.
		String sql = "SELECT amount,amount_blocked FROM warehouse.booking_item "+
				"WHERE id="+bookingItemId+" "+
				"FOR UPDATE";

		ResultSet rs = new ResultSet(stmt.executeQuery(sql));
		if (rs.next())
		{
			//check if item is sold, amount_blocked < amount
			Number _amount = new Number(rs.getDouble("amount"));
			Number _amountBlocked = new Number(rs.getDouble("amount_blocked"));
			// The result set is closed before stmt is reused for the DELETE, because a new execute
			// on the same statement would close it anyway.
			rs.close();

			//amount <= amount_blocked
			if (_amount.compareTo(_amountBlocked) <= 0)
			{
				//delete
				sql = "DELETE FROM warehouse.booking_item WHERE id="+bookingItemId;
				stmt.execute(sql);
				deleted = true;
			}
		}

		return deleted;
	}
	/**
	 * Get ids of all items for one booking
	 * 
	 * @param  Statement
	 * @param  Long      booking id
	 * @return List of Long ids
	 * @throws SQLException 
	 */
	public static List<Long> getItemsIdForBooking(final Statement stmt, final Long bookingId) throws SQLException
	{
		List<Long> itemsId = new ArrayList<Long>();
		String sql = "SELECT id FROM warehouse.booking_item "+
		"WHERE booking_id="+bookingId+" ";
		ResultSet rs = new ResultSet(stmt.executeQuery(sql));
		while (rs.next())
		{
			itemsId.add(rs.getLong("id"));
		}
		rs.close();
		return itemsId;
	}

	/**
	 * Delete item
	 * 
	 * @param  Statement
	 * @param  Long      item id
	 * @throws SQLException 
	 */
	public static void deleteItem(final Statement stmt, final Long itemId) throws SQLException
	{
		String sql = "DELETE FROM warehouse.booking_item "+
		"WHERE id="+itemId+" ";
		stmt.execute(sql);
	}

	/**
	 * Get id of booking 
	 * 
	 * @param  Statement
	 * @param  Long _posId
	 * @param  String _bookingCode
	 * @return Long id or null
	 * @throws SQLException
	 */
	public static Long findId(final Statement stmt, final Long _posId, final String _bookingCode) throws SQLException
	{
		// Matches on pos_id directly, with no test on the deleted flag. Only the first id found is
		// returned.
		String sql = "SELECT id FROM warehouse.booking WHERE booking_id='"+escaped(_bookingCode)+"' AND pos_id="+_posId;
		ResultSet rs = new ResultSet(stmt.executeQuery(sql));
		if (rs.next())
		{
			Long _id = rs.getLong("id");
			rs.close();
			return _id;
		}

		rs.close();
		return null;
	}

	
	/**
	 * Find ids of booking items
	 * 
	 * @param  statement
	 * @param  Long      booking id
	 * @param  String    bar or qr code of commodity
	 * @return List of Long ids
	 * @throws SQLException 
	 */
	public static List<Long> findBookingItemsId(final Statement stmt, final Long bookingId, final String commodityCode) throws SQLException
	{
		List<Long> items =	new ArrayList<Long>();
		if (bookingId == null || commodityCode == null) return items;
		String sql = "SELECT id FROM warehouse.booking_item WHERE "+
				"booking_id="+bookingId+" AND commodity_code='"+escaped(commodityCode)+"'";
		ResultSet rs = new ResultSet(stmt.executeQuery(sql));
		while(rs.next())
		{
			items.add(rs.getLong("id"));
		}

		rs.close();
		return items;
	}	
	
	/**
	 * Returns SQL text only and runs nothing. The bounds "00:00:00" and "24:00:00" make both days
	 * inclusive in full, and rows are ordered newest first. Deleted bookings are not filtered out,
	 * and bookings without a customer still appear with a null name.
	 */
	public static String getQueryListOfBooking(final Integer posNumber, final Date dateFrom, final Date dateTo)
	{
		return "SELECT booking.creation_date, booking.booking_id, customer.name,booking.id FROM warehouse.booking booking "+
			"LEFT JOIN user_codes.bussiness_partner customer "+
			"ON booking.customer_id=customer.id "+
			"LEFT JOIN public_data.pos_setup setup ON booking.pos_id=setup.id "+
			"WHERE setup.pos_number="+posNumber+" "+
			"AND booking.creation_date>='"+dateFrom+" 00:00:00' "+
			"AND booking.creation_date<='"+dateTo+" 24:00:00' "+
			"ORDER BY booking.creation_date desc, booking.booking_id desc";			
	}
}
