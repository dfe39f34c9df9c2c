/*
 * Wraps one payment record DAO holding amount, exchange rate, invert flag, time, user id and
 * payment type id. It is saved and loaded through the payment controller on statements from
 * ERPSingleton's shared connection, and a save can carry a bill id that is passed on to the
 * controller. The user and payment type are kept as ids in the DAO, with lazily loaded objects
 * cached next to them. Points and description live only in this object and are not handed to the
 * controller here. getDisplayInfoText turns the payment into fixed-size text for a customer
 * display.
 */
package helper;

import general.ERPSingleton;

import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.dao.Users;

public class Payment {

	static Logger logger = Logger.getLogger(Payment.class.toString());

	// data members
	private sk.tallemex.pos.data.dao.Payment instanceDao;
	/**
	 * Cache for getPaymentType. It is valid only while its id matches the DAO's payment type id.
	 */
	private PaymentType refPaymentType = null;
	private Users refUser = null;
	/**
	 * Points and description are kept only in this object; save and open do not touch them.
	 */
	private sk.tallemex.math.Number points = null;
	private String description = "";
  
	//-----------------------------------------------------------------------------------------------------
	// constructor(s)
	//-----------------------------------------------------------------------------------------------------

	public Payment() {
		instanceDao = new sk.tallemex.pos.data.dao.Payment();
	}
  
	public Payment(Long paymentId) {
		try {
			open(paymentId);
		}
		catch (SQLException e) {
			// instanceDao starts null here, and this fallback gives a blank DAO when loading
			// throws.
			logger.log(Level.SEVERE, e.getMessage(), e);			
			if (instanceDao == null)
				instanceDao = new sk.tallemex.pos.data.dao.Payment();
		}

	}
  
	/**
	 * Needs a non-null DAO.
	 */
	public boolean isNew() { return instanceDao.isNew(); }

	// info
	public String getDescription() {
		return description;
	}
  
	public void setDescription(String description) {
		this.description = description;
	}
  
	//-----------------------------------------------------------------------------------------------------
	// functions
	//-----------------------------------------------------------------------------------------------------
  
	public void save() throws SQLException {
		// Begin, save and commit share one statement. On SQLException the work is rolled back and
		// the exception rethrown, and the statement is always closed.
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try {
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
      
			save(stmt);
      
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
		} catch(SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);			
			ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
			throw e;
		} finally {
			stmt.close();
		}
	}

	public void save(Statement stmt) throws SQLException {
		sk.tallemex.pos.data.db.controller.Payment.save(stmt, instanceDao);
	}
  
	/**
	 * Same transaction pattern as save(), except that the bill id is passed through to the
	 * controller together with the DAO.
	 */
	public void save(Long billId) throws SQLException {
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try {
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
      
			save(stmt, billId);
      
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
		} catch(SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);			
			ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
			throw e;
		} finally {
			stmt.close();
		}
	}
  
	/**
	 * Uses the caller's statement and transaction, making no transaction calls itself.
	 */
	public void save(Statement stmt, Long billId) throws SQLException {
		sk.tallemex.pos.data.db.controller.Payment.save(stmt, instanceDao, billId);
	}
  
	public void open(Long id) throws SQLException {
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try {
			open(stmt, id);
		} finally {
			stmt.close();
		}
	}
  
	public void open(Statement stmt, Long id) throws SQLException {
		// The controller result is stored as returned, with no blank-DAO fallback, so a null
		// result leaves instanceDao null.
		instanceDao = sk.tallemex.pos.data.db.controller.Payment.open(stmt, id);
	}
	
	@Override
	public Payment clone() {

		// The copy starts as a fresh Payment, whose blank DAO is then replaced by the DAO's own
		// clone.
		Payment p = new Payment();

		
		p.instanceDao = this.instanceDao.clone();
		// points is shared by reference, not copied. In the copy, description starts as "" and the
		// user and payment type caches start null; they are reloaded from the ids in the cloned
		// DAO on first access.
		p.points = this.points;
		return p;
	}
	
	//-----------------------------------------------------------------------------------------------------
	// get functions
	//-----------------------------------------------------------------------------------------------------

	public sk.tallemex.math.Number getAmount() {
		return instanceDao.getAmount();
	}  
  
	public boolean isInvert() {
		return instanceDao.isInvert();
	}
  
	public sk.tallemex.math.Number getExchangeRate() {
		return instanceDao.getExchangeRate();
	}

	public Timestamp getTimeWhen() {
		return instanceDao.getTimeWhen();
	}

	//-----------------------------------------------------------------------------------------------------
	// set functions
	//-----------------------------------------------------------------------------------------------------

	public void setAmount(sk.tallemex.math.Number amount) {
		instanceDao.setAmount(amount);
	}  
  
	public void setInvert(boolean invert) {
		instanceDao.setInvert(invert);
	}
  
	public void setExchangeRate(sk.tallemex.math.Number exchangeRate) {
		instanceDao.setExchangeRate(exchangeRate);
	}

	public void setTimeWhen(Timestamp timeWhen) {
		instanceDao.setTimeWhen(timeWhen);
	}
  
	public Users getUser() {
		// The cached user is reused while its id equals the DAO's user id; otherwise Users.open
		// loads it again. A null id clears the cache.
		if (instanceDao.getUserId() == null) refUser = null;
		else if (refUser == null || !(instanceDao.getUserId().equals(refUser.getId())))
			refUser = Users.open(instanceDao.getUserId());
		return refUser;
	}
  
	public void setUser(Users user) {
		// Null or new users are ignored, keeping the previous user id.
		if (user != null && !user.isNew()) {
			this.refUser = user;
			instanceDao.setUserId(user.getId());
		}
	}
  
	public PaymentType getPaymentType() {
		// Same id-matched caching as getUser, loading through the PaymentType id constructor.
		if (instanceDao.getPaymentTypeId() == null) refPaymentType = null;
		else if (refPaymentType == null || !(instanceDao.getPaymentTypeId().equals(refPaymentType.getId())))
			refPaymentType = new PaymentType(instanceDao.getPaymentTypeId());
		return refPaymentType;
	}
  
	public void setPaymentType(PaymentType paymentType) {
		// A null or new payment type is ignored, keeping the previous type id.
		if (paymentType != null && !paymentType.isNew()) {
			this.refPaymentType = paymentType;
			instanceDao.setPaymentTypeId(paymentType.getId());
		}
	}
  
	// set points earned by payment
	public void setPoints(sk.tallemex.math.Number points) {
		this.points = points;
	}
  
	public sk.tallemex.math.Number getPoints() { return points; }
	
	public String getDisplayInfoText(int cols, int rows) {
		// describes Payment for a customer display of the given size: type name left, amount right-aligned in the first line
		StringBuilder sb = new StringBuilder();
		// Starts as cols*rows spaces. Every later replace swaps spans of equal length, so the
		// result keeps exactly cols*rows characters and only the first line is written.
		int stringLength = cols*rows;
		for(int i = 0; i < stringLength; i++)
			sb.append(" ");
		
		String txt;
		// A payment type must be set, because getPaymentType returns null when the DAO has no type
		// id.
		txt = getPaymentType().getName();
		int txtLength = txt.length();
		// A name of cols or more characters is cut to cols: with cols 20, a 25-character name
		// keeps its first 20.
		if (txtLength < cols)
			sb.replace(0, txtLength, txt);
		else
			sb.replace(0, cols, txt.substring(0,cols));
		
		// Home currency shows just the amount. Foreign currencies put the exchange rate before it:
		// " 1/" rate "x" amount when isInvert is set, otherwise " " rate "x" amount.
		if (Currency.isHomeCurrency(getPaymentType().getCurrency())) {
			txt = new StringBuilder(" ").append(getAmount().toString(2)).toString();
		}
		else {
			if (isInvert()) {
				txt = new StringBuilder(" 1").append("/").append(getExchangeRate().toString(4)).append("x").append(getAmount().toString(2)).toString();
			}
			else {
				txt = new StringBuilder(" ").append(getExchangeRate().toString(3)).append("x").append(getAmount().toString(2)).toString();
			}
		}
		txtLength = txt.length();
		// The right-hand text ends at column cols and overwrites any part of the name it overlaps.
		// With cols 20, a 6-character text such as " 12.50" fills positions 14 to 19. Text longer
		// than cols makes the start negative, and replace throws StringIndexOutOfBoundsException.
		sb.replace(cols-txtLength, cols, txt);

		return sb.toString();

	}
};
