/*
 * Maps rows of the user_codes.payment_type table to and from the dao PaymentType objects, and
 * lists payment type ids. Most write operations come in two forms: one takes a caller's Statement
 * and only runs SQL, and the other gets a statement from the ERPSingleton connection, wraps the
 * work in transactionBegin and transactionCommit, and on SQLException rolls back, closes the
 * statement and rethrows. Deleting is a soft delete that sets the deleted flag, and every listing
 * query filters on deleted=false. Boolean literals come from getBooleanValue, so the SQL text uses
 * the database's own boolean form. Two methods build, but do not run, query strings that join each
 * payment type to its currency.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.sql.ResultSet;

/**
 * Database access for the user_codes.payment_type table.
 */
public class PaymentType extends DbController {

	/**
	 * Receives info messages from failed loads and from failed rollback or close steps, and SEVERE
	 * when closing after a failed load also fails.
	 */
	static Logger logger = Logger.getLogger(PaymentType.class.toString());

	/**
	 * Sequence name that save passes to getNextSequencerId when it inserts a new row; the value
	 * fetched becomes the row's id.
	 */
	public static final String SEQUENCE_ID = "user_codes.payment_type_id";

	/**
	 * Loads a payment type on its own statement and never throws SQLException: a database error is
	 * logged and turns into null. Null therefore means either a null id or an error, while an id
	 * with no row gives an empty object.
	 */
	public static sk.tallemex.pos.data.dao.PaymentType open(Long id) {
		Statement stmt = null;
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			sk.tallemex.pos.data.dao.PaymentType paymentType = open(stmt, id);
			// The statement is closed here only on success; the catch block closes it on the error
			// path.
			stmt.close();
			return paymentType;
		} catch (SQLException e) {
			logger.info(e.getMessage());
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException exc) {
				logger.log(Level.SEVERE, "", exc);
			}
			return null;
		}
	}

	/**
	 * Loads a payment type by its id.
	 * 
	 * @param stmt
	 * @param id
	 * @return the loaded payment type, or null when id is null
	 * @throws SQLException
	 */
	public static sk.tallemex.pos.data.dao.PaymentType open(Statement stmt, Long id) throws SQLException
	{
		// A null id returns before any query is run.
		if(id == null)
			return null;
		// The object is created before the query, so when no row matches, the caller gets this
		// unfilled object rather than null.
		sk.tallemex.pos.data.dao.PaymentType type = new sk.tallemex.pos.data.dao.PaymentType();
		// The id is appended as digits, so id 42 gives "SELECT * FROM user_codes.payment_type
		// WHERE id=42".
		String sqlQuery = new StringBuilder()
				.append("SELECT * FROM user_codes.payment_type WHERE id=")
				.append(id)
				.toString();
		ResultSet rs = new ResultSet(stmt.executeQuery(sqlQuery));
		// Only the first row is read, because the query filters on a single id.
		if(rs.next()) {
			type.setActive(rs.getBoolean("active"));
			type.setOverPay(rs.getBoolean("overpay"));
			type.setReturnablePayment(rs.getBoolean("can_return_cash"));
			// smallest_coin is read as a float and wrapped in the Number type, while
			// minimal_payment goes through getNumberFromDouble.
			type.setSmallestCoin(new sk.tallemex.math.Number(rs.getFloat("smallest_coin")));
			type.setPosId(rs.getLong("pos_id"));
			type.setCurrencyId(rs.getLong("currency_id"));
			type.setName(rs.getString("name"));
			type.setNumberOfParagonCopy(rs.getInt("number_of_paragon_copy"));
			type.setId(rs.getLong("id"));
			type.setFmId(rs.getInt("fm_id"));
			type.setMediaKeyIndex(rs.getInt("media_key_index"));
			type.setUsePaymentTerminal(rs.getBoolean("use_payment_terminal"));
			type.setOpenDrawerNumber(rs.getInt("open_drawer_number"));
			type.setTicketRestaurant(rs.getBoolean("ticket_restaurant"));
			type.setMinimalPayment(rs.getNumberFromDouble("minimal_payment"));
			type.setUseUserCredit(rs.getBoolean("use_user_credit"));
		}
		// Only the result set is closed; the statement belongs to the caller.
		rs.close();
		return type;
	}

	public static void close(sk.tallemex.pos.data.dao.PaymentType type) {

	}

	/**
	 * Runs save(stmt, type) in its own transaction on a new statement. On failure it rolls back,
	 * closes the statement and rethrows the original exception; errors during that rollback are
	 * only logged. It returns the same object, which now carries its id if it was new.
	 */
	public static sk.tallemex.pos.data.dao.PaymentType save(sk.tallemex.pos.data.dao.PaymentType type) throws SQLException
	{
		Statement stmt = null;
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			type = save(stmt, type);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		}
		catch(SQLException  e) {
			if(stmt != null) {
				try {
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
					stmt.close();
				} catch (SQLException e1) {
					logger.info(e1.getMessage());
				}
			}
			throw e;
		}
		return type;
	}

	public static sk.tallemex.pos.data.dao.PaymentType save(Statement stmt, sk.tallemex.pos.data.dao.PaymentType type) throws SQLException
	{
		// isNew chooses between insert and update. For an insert, the id comes from the sequence
		// and is set on the object before the SQL is built, so the caller sees the new id after
		// the call.
		if(type.isNew())
		{
			Long id = getNextSequencerId(SEQUENCE_ID);
			type.setId(id);
			// The column list and the values must stay in the same order. A null name,
			// currency_id, pos_id, smallest_coin or media_key_index becomes SQL null, but a null
			// fm_id, minimal_payment or number_of_paragon_copy becomes 0. For example, name null
			// and fmId 3 give "null,3,". The name is run through escaped and put in single quotes.
			String sqlQuery = new StringBuilder()
					.append("insert into user_codes.payment_type (id,name,fm_id,currency_id,pos_id,smallest_coin,minimal_payment,ticket_restaurant,number_of_paragon_copy,active,can_return_cash,overpay,use_payment_terminal,use_user_credit,open_drawer_number,media_key_index) VALUES (")
					.append(type.getId()).append(", ")
					.append(type.getName() == null ? "null," : new StringBuilder().append("'").append(escaped(type.getName())).append("',").toString())
					.append(type.getFmId() == null ? "0," : type.getFmId() +",")
					.append(type.getCurrencyId() == null ? "null," : type.getCurrencyId() +",")
					.append(type.getPosId() == null ? "null," :type.getPosId() +",")
					.append(type.getSmallestCoin() == null ? "null," :type.getSmallestCoin()+ ",")
					.append(type.getMinimalPayment() == null ? "0," :type.getMinimalPayment()+ ",")
					.append(ERPSingleton.getJdbcDatabase().getBooleanValue(type.isTicketRestaurant())).append(",")
					.append(type.getNumberOfParagonCopy() == null ? "0," : type.getNumberOfParagonCopy() + ",")
					.append(ERPSingleton.getJdbcDatabase().getBooleanValue(type.isActive())).append(",")
					.append(ERPSingleton.getJdbcDatabase().getBooleanValue(type.isReturnablePayment())).append(",")
					.append(ERPSingleton.getJdbcDatabase().getBooleanValue(type.isOverPay())).append(",")
					.append(ERPSingleton.getJdbcDatabase().getBooleanValue(type.isUsePaymentTerminal())).append(", ")
					.append(ERPSingleton.getJdbcDatabase().getBooleanValue(type.isUseUserCredit())).append(", ")
					.append(type.getOpenDrawerNumber()).append(", ")
					.append(type.getMediaKeyIndex() == null ? "null" : type.getMediaKeyIndex())
					.append(")")
					.toString();

			stmt.execute(sqlQuery);
		}
		else
		{
			// The update uses the same null defaults as the insert, except for media_key_index,
			// which is appended as it is, so a null reference prints as null through
			// StringBuilder. The row is picked by the object's id, and the result does not check
			// whether any row matched.
			String sqlQuery = new StringBuilder()
					.append("update user_codes.payment_type set ")
					.append(" name=").append(type.getName() == null ? "null," : new StringBuilder().append("'").append(escaped(type.getName())).append("',").toString())
					.append(" fm_id=").append(type.getFmId() == null ? "0," : type.getFmId() + ",")
					.append(" currency_id=").append(type.getCurrencyId() == null ? "null," : type.getCurrencyId() + ",")
					.append(" pos_id=").append(type.getPosId() == null ? "null," :type.getPosId() +",")
					.append(" smallest_coin=").append(type.getSmallestCoin() == null ? "null," :type.getSmallestCoin() + ",")
					.append(" minimal_payment=").append(type.getMinimalPayment() == null ? "0," :type.getMinimalPayment() + ",")
					.append(" ticket_restaurant=").append(ERPSingleton.getJdbcDatabase().getBooleanValue(type.isTicketRestaurant()) + ",")
					.append(" number_of_paragon_copy=").append(type.getNumberOfParagonCopy() == null ? "0," : type.getNumberOfParagonCopy() + ",")
					
					.append(" active=").append(ERPSingleton.getJdbcDatabase().getBooleanValue(type.isActive())).append(",")
					.append(" overpay=").append(ERPSingleton.getJdbcDatabase().getBooleanValue(type.isOverPay())).append(",")
					.append(" use_payment_terminal=").append(ERPSingleton.getJdbcDatabase().getBooleanValue(type.isUsePaymentTerminal())).append(",")
					.append(" use_user_credit=").append(ERPSingleton.getJdbcDatabase().getBooleanValue(type.isUseUserCredit())).append(",")
					.append(" can_return_cash=").append(ERPSingleton.getJdbcDatabase().getBooleanValue(type.isReturnablePayment())).append(", ")
					
					.append(" media_key_index=").append(type.getMediaKeyIndex()).append(", ")
					.append(" open_drawer_number=").append(type.getOpenDrawerNumber()).append(" ")
					.append(" where id=").append(type.getId())
					.toString();

			stmt.execute(sqlQuery);
		}

		return type;
	}

	/**
	 * Returns the ids of rows that are not deleted, in ascending order, and onlyActive also
	 * requires active=true. The list is empty when nothing matches, and the finally block closes
	 * the statement even if the query throws.
	 */
	public static List<Long> getPayments(boolean onlyActive) throws SQLException {
		List<Long> paymentIds = new ArrayList<Long>();
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		String sqlQuery;
		if(onlyActive) {
			sqlQuery = new StringBuilder()
					.append("select id from user_codes.payment_type where active=")
					.append(ERPSingleton.getJdbcDatabase().getBooleanValue(true))
					.append(" and deleted=")
					.append(ERPSingleton.getJdbcDatabase().getBooleanValue(false)).append(" ")
					.append("order by id").toString();
		}
		else {
			sqlQuery = new StringBuilder()
					.append("select id from user_codes.payment_type where deleted=")
					.append(ERPSingleton.getJdbcDatabase().getBooleanValue(false)).append(" ")
					.append("order by id").toString();
		}
		try {
			ResultSet rs = new ResultSet(stmt.executeQuery(sqlQuery));
			while(rs.next()) {
				paymentIds.add(rs.getLong("id"));
			}
			rs.close();
		} finally {
			stmt.close();
		}
		return paymentIds;
	}

	/**
	 * Same as getPayments(boolean), restricted to the payment types of one POS.
	 */
	public static List<Long> getPayments(Long posId, boolean onlyActive) throws SQLException {
		// Only pos_id is bound as a parameter; the boolean literals are concatenated. posId must
		// not be null, because setLong takes a primitive long and unboxing null throws a
		// NullPointerException.
		List<Long> paymentIds = new ArrayList<Long>();
		String sqlQuery = "select id from user_codes.payment_type where pos_id=? and deleted="
				+ ERPSingleton.getJdbcDatabase().getBooleanValue(false)
				+ (onlyActive ? " and active=" + ERPSingleton.getJdbcDatabase().getBooleanValue(true) : "")
				+ " order by id";
		java.sql.PreparedStatement ps = ERPSingleton.getJdbcDatabase().getConnection().prepareStatement(sqlQuery);
		try {
			ps.setLong(1, posId);
			ResultSet rs = new ResultSet(ps.executeQuery());
			while(rs.next()) {
				paymentIds.add(rs.getLong("id"));
			}
			rs.close();
		} finally {
			ps.close();
		}
		return paymentIds;
	}

	/**
	 * Each element is saved in list order through save(type), so the first SQLException stops the
	 * loop and is rethrown after the rollback on this method's statement.
	 */
	public static void savePayments(List<sk.tallemex.pos.data.dao.PaymentType> payments) throws SQLException
	{
		Statement stmt = null;
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			for(int i = 0; i < payments.size(); i++) {
				save(payments.get(i));
			}
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		}
		catch(SQLException  e) {
			if(stmt != null) {
				try {
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
					stmt.close();
				} catch (SQLException e1) {
					logger.info(e1.getMessage());
				}
			}
			throw e;
		}
	}

	/**
	 * Every soft delete shares one statement and one transaction, so a failure partway through
	 * rolls back all of the earlier updates in the batch.
	 */
	public static void deletePayments(List<sk.tallemex.pos.data.dao.PaymentType> deletedPayments) throws SQLException
	{
		Statement stmt = null;
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			for(int i = 0; i < deletedPayments.size(); i++) {
				deletePayment(stmt, deletedPayments.get(i));
			}
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		}
		catch(SQLException  e) {
			if(stmt != null) {
				try {
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
					stmt.close();
				} catch (SQLException e1) {
					logger.info(e1.getMessage());
				}
			}
			throw e;
		}
	}

	/**
	 * Skips objects that are new or have no id, because no stored row exists yet to flag.
	 */
	private static void deletePayment(Statement stmt, sk.tallemex.pos.data.dao.PaymentType type) throws SQLException
	{
		if(type.isNew() || type.getId() == null) return;
		String sqlQuery = new StringBuilder()
				.append("update user_codes.payment_type set deleted=")
				.append(ERPSingleton.getJdbcDatabase().getBooleanValue(true)).append(" ")
				.append("where id=").append(type.getId()).toString();
		stmt.execute(sqlQuery);
	}

	/**
	 * Soft-deletes one id inside its own transaction, with the same rollback and rethrow steps as
	 * save.
	 */
	public static void delete(Long paymentTypeId) throws SQLException
	{
		Statement stmt = null;
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			delete(stmt, paymentTypeId);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		}
		catch(SQLException  e) {
			if(stmt != null) {
				try {
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
					stmt.close();
				} catch (SQLException e1) {
					logger.info(e1.getMessage());
				}
			}
			throw e;
		}
	}

	/**
	 * Marks the row as deleted instead of removing it; a null id does nothing, and an id with no
	 * row runs an update that changes nothing.
	 */
	public static void delete(Statement stmt, Long paymentTypeId) throws SQLException
	{
		if(paymentTypeId == null) return;
		String sqlQuery = new StringBuilder()
				.append("update user_codes.payment_type set deleted=")
				.append(ERPSingleton.getJdbcDatabase().getBooleanValue(true)).append(" ")
				.append("where id=").append(paymentTypeId).toString();
		stmt.execute(sqlQuery);
	}
	
	/**
	 * Lists only payment types that have a media_key_index, ordered by that index rather than by
	 * id; the filters match getPayments(boolean).
	 */
	public static List<Long> getPaymentsByMediaKeyIndex(boolean onlyActive) throws SQLException {
		List<Long> paymentIds = new ArrayList<Long>();
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		String sqlQuery;
		if(onlyActive) {
			sqlQuery = new StringBuilder()
					.append("select id from user_codes.payment_type")
					.append(" where media_key_index is not null")
					.append(" and active=")
					.append(ERPSingleton.getJdbcDatabase().getBooleanValue(true))
					.append(" and deleted=")
					.append(ERPSingleton.getJdbcDatabase().getBooleanValue(false)).append(" ").toString();
		}
		else {
			sqlQuery = new StringBuilder()
					.append("select id from user_codes.payment_type")
					.append(" where media_key_index is not null")
					.append(" and deleted=")
					.append(ERPSingleton.getJdbcDatabase().getBooleanValue(false)).append(" ")
					.toString();
		}
		// The order clause is added after either branch, so both queries sort the same way.
		sqlQuery = new StringBuilder().append(sqlQuery).append(" order by media_key_index").toString();
		try {
			ResultSet rs = new ResultSet(stmt.executeQuery(sqlQuery));
			while(rs.next()) {
				paymentIds.add(rs.getLong("id"));
			}
			rs.close();
		} finally {
			stmt.close();
		}
		return paymentIds;
	}

	/**
	 * The LEFT JOIN keeps payment types whose currency_id matches no currency, and gives them null
	 * currency columns. posId is concatenated, not bound.
	 */
	public static String QueryByNameWithCurrency(Long posId)
	{
		return new StringBuilder()
				.append("SELECT payment.id AS id, payment.name AS name, payment.active AS active, payment.can_return_cash AS can_return_cash, payment.overpay AS overpay, payment.smallest_coin AS smallest_coin, payment.number_of_paragon_copy AS number_of_paragon_copy, payment.fm_id AS fm_id, payment.media_key_index AS media_key_index, currency.id AS currency_id, currency.currency_code AS currency_code, currency.currency_name AS currency_name FROM user_codes.payment_type payment LEFT JOIN user_codes.currency currency ON (currency.id=payment.currency_id) WHERE payment.deleted=")
				.append(ERPSingleton.getJdbcDatabase().getBooleanValue(false)).append(" AND payment.pos_id=")
				.append(posId).toString();
	}

	/**
	 * Same columns and join as QueryByNameWithCurrency, narrowed to one payment type id within the
	 * POS.
	 */
	public static String getQueryRowWithCurrency(Long posId, Long paymentTypeId)
	{
		return new StringBuilder()
				.append("SELECT payment.id AS id, payment.name AS name, payment.active AS active, payment.can_return_cash AS can_return_cash, payment.overpay AS overpay, payment.smallest_coin AS smallest_coin, payment.number_of_paragon_copy AS number_of_paragon_copy, payment.fm_id AS fm_id, payment.media_key_index AS media_key_index, currency.id AS currency_id, currency.currency_code AS currency_code, currency.currency_name AS currency_name FROM user_codes.payment_type payment LEFT JOIN user_codes.currency currency ON (currency.id=payment.currency_id) WHERE payment.deleted=")
				.append(ERPSingleton.getJdbcDatabase().getBooleanValue(false)).append(" AND payment.pos_id=")
				.append(posId).append(" AND payment.id=").append(paymentTypeId).toString();		
	}
}
