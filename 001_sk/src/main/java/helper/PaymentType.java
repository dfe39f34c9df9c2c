package helper;

import general.ERPSingleton;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.math.Number;

/**
 * Instance helper of wrapped Payment Type DAOs 
 *
 */
public class PaymentType {
	static Logger logger = Logger.getLogger(PaymentType.class.toString());
	
	/**
	 * Instance DAO class to be wrapped
	 */
	private sk.tallemex.pos.data.dao.PaymentType instanceDao;
	
	/**
	 * Pos helper
	 */
	private PosSetup refPos = null;
	/**
	 * Currency DAO
	 */
	private sk.tallemex.pos.data.dao.Currency refCurrency = null;
	
	/**
	 * Main constructor - creates empty <code>helper.PaymentType</code>
	 */
	public PaymentType() {
		this.instanceDao = new sk.tallemex.pos.data.dao.PaymentType();
	}
	
	/**
	 * Main constructor - creates <code>helper.PaymentType</code>
	 * 
	 * @param paymentId ID of payment type in data source
	 * 
	 * @see sk.tallemex.pos.data.db.controller.PaymentType#open()
	 */
	public PaymentType(Long paymentId) {
		// An SQLException is logged, not rethrown. The DAO then stays null, and isNew() reports
		// the type as new.
		try {
			open(paymentId);
		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	/**
	 * Returns string representation of <code>helper.PaymentType</code>
	 * 
	 * @return string representation
	 * 
	 * @see #getName()
	 */
	public String toString() {
		String currencyCode;
		
		// Without a currency the code part is empty, e.g. "Cash []". The second getCurrency() call
		// reuses the cached currency.
		if (getCurrency() == null) {
			currencyCode = "";
		} else {
			currencyCode = getCurrency().getCurrencyCode();
		}
		
		return this.getName() + " [" + currencyCode + "]";
	}
	
	/**
	 * Saves instance DAO of <code>helper.PaymentType</code>
	 * 
	 * @throws SQLException SQL exception
	 * 
	 * @see sk.tallemex.pos.data.db.controller.PaymentType#save()
	 */
	public void save() throws SQLException {
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		// One transaction wraps the save. An SQLException rolls back, closes the statement and is
		// rethrown.
		try {
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			save(stmt);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
			stmt.close();
			throw e;
		}
		stmt.close();
	}
	
	/**
	 * Saves instance DAO of <code>helper.PaymentType</code>
	 * 
	 * @param stmt SQL statement
	 * @throws SQLException SQL exception
	 * 
	 * @see sk.tallemex.pos.data.db.controller.PaymentType#save()
	 */
	public void save(Statement stmt) throws SQLException {
		// This uses the caller's statement with no transaction of its own. savePayments relies on
		// this to save many types in one transaction.
		sk.tallemex.pos.data.db.controller.PaymentType.save(stmt, this.instanceDao);
	}
	
	/**
	 * Deletes instance of <code>helper.PaymentType</code> in a transaction.
	 * 
	 * @throws SQLException SQL exception
	 * 
	 * @see #delete(Statement)
	 */
	public void delete() throws SQLException {
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		// The same transaction pattern as save() applies here.
		try {
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			delete(stmt);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
			stmt.close();
			throw e;
		}
		stmt.close();
	}
	
	/**
	 * Deletes instance of <code>helper.PaymentType</code> by its ID.
	 * 
	 * @param stmt SQL statement
	 * @throws SQLException SQL exception
	 * 
	 * @see sk.tallemex.pos.data.db.controller.PaymentType#delete(Statement, Long)
	 */
	public void delete(Statement stmt) throws SQLException {
		// The delete is by id alone, and no other field plays a part.
		sk.tallemex.pos.data.db.controller.PaymentType.delete(stmt, this.getId());
	}
	
	/**
	 * Opens instance of <code>helper.PaymentType</code> 
	 * 
	 * @param id ID of <code>helper.PaymentType</code> in data source
	 * @throws SQLException SQL exception
	 * 
	 * @see sk.tallemex.pos.data.db.controller.PaymentType#open(Statement)
	 */
	public void open(Long id) throws SQLException {
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try {
			open(stmt, id);
		} finally {
			stmt.close();
		}
	}
	
	/**
	 * Opens <code>helper.PaymentType</code>
	 * 
	 * @param stmt SQL statement
	 * @param id ID of <code>helper.PaymentType</code>
	 * 
	 * @throws SQLException SQL exception
	 * 
	 * @see sk.tallemex.pos.data.db.controller.PaymentType#open(Statement)
	 */
	public void open(Statement stmt, Long id) throws SQLException {
		// The result of the controller is stored as returned. isNew() treats a null DAO as new.
		this.instanceDao = sk.tallemex.pos.data.db.controller.PaymentType.open(stmt, id);
	}

	/**
	 * Clones current <code>helper.PaymentType</code>.
	 * 
	 * @return Cloned <code>helper.PaymentType</code>
	 */
	public PaymentType clone() {
		// Only the DAO is cloned. The cached pos and currency are left null and are reloaded by id
		// on first access.
		PaymentType p = new PaymentType();
		p.instanceDao = this.instanceDao.clone();		
		return p;
	}
	
	////////////////////////////////////////////////////////
	
	/**
	 * Returns instance DAO Name of <code>helper.PaymentType</code>
	 * 
	 * @return name
	 * 
	 * @see sk.tallemex.pos.data.dao.PaymentType#getName()
	 */
	public String getName() {
		return instanceDao.getName();
	}

	/**
	 * Returns instance DAO Name cut to at most <code>length</code> characters
	 * 
	 * @param length maximal length
	 * @return name
	 */
	public String getName(int length) {
		if (getName() != null && getName().length() > length) {
			return getName().substring(0, length);
		}
		return getName();
	}

	/**
	 * Returns instance DAO NumberOfParagonCopy of <code>helper.PaymentType</code>
	 * 
	 * @return numberOfParagonCopy
	 * 
	 * @see sk.tallemex.pos.data.dao.PaymentType#getNumberOfParagonCopy()
	 */
	public Integer getNumberOfParagonCopy() {
		return instanceDao.getNumberOfParagonCopy();
	}

	/**
	 * Returns instance DAO Fiscal Printer ID of <code>helper.PaymentType</code>
	 * 
	 * @return fmId
	 * 
	 * @see sk.tallemex.pos.data.dao.PaymentType#getFmId()
	 */
	public Integer getFmId() {
		return instanceDao.getFmId();
	}

	/**
	 * Returns instance DAO SmallestCoin of <code>helper.PaymentType</code>
	 * 
	 * @return smallestCoin
	 * 
	 * @see sk.tallemex.pos.data.dao.PaymentType#getSmallestCoin()
	 */
	public Number getSmallestCoin() {
		return instanceDao.getSmallestCoin();
	}
	
	/**
	 * Returns instance DAO SmallestCoin of <code>helper.PaymentType</code> as <code>BigDecimal</code>
	 * 
	 * @return smallestCoin
	 * 
	 * @see sk.tallemex.pos.data.dao.PaymentType#getSmallestCoin()
	 */
	@SuppressWarnings("deprecation")
	public BigDecimal getSmallestCoinAsBigDecimal() {
		// The Number is unwrapped through a deprecated accessor, hence the suppressed warning. The
		// smallest coin must not be null.
		return instanceDao.getSmallestCoin().getBigDecimal();
	}
	

	/**
	 * Returns instance DAO Active of <code>helper.PaymentType</code>
	 * 
	 * @return active
	 * 
	 * @see sk.tallemex.pos.data.dao.PaymentType#isActive()
	 */
	public boolean isActive() {
		return instanceDao.isActive();
	}
	
	/**
	 * Returns instance DAO OverPay of <code>helper.PaymentType</code>
	 * 
	 * @return overPay
	 * 
	 * @see sk.tallemex.pos.data.dao.PaymentType#isOverPay()
	 */
	public boolean isOverPay() {
		return instanceDao.isOverPay();
	}
	
	/**
	 * Returns instance DAO ReturnablePayment of <code>helper.PaymentType</code>
	 * 
	 * @return returnablePayment
	 * 
	 * @see sk.tallemex.pos.data.dao.PaymentType#isReturnablePayment()
	 */
	public boolean isReturnablePayment() {
		return instanceDao.isReturnablePayment();
	}

	/**
	 * Sets instance DAO Active of current <code>helper.PaymentType</code> 
	 * 
	 * @param active true or false
	 */
	public void setActive(boolean active) {
		this.instanceDao.setActive(active);
	}

	
	/**
	 * Sets instance DAO Name of current <code>helper.PaymentType</code>
	 * 
	 * @param name name to set
	 */
	public void setName(String name) {
		this.instanceDao.setName(name);
	}

	/**
	 * Sets instance DAO NumberOfParagonCopy of current <code>helper.PaymentType</code>
	 * 
	 * @param numberOfParagonCopy numberOfParagonCopy to set
	 */
	public void setNumberOfParagonCopy(Integer numberOfParagonCopy) {
		this.instanceDao.setNumberOfParagonCopy(numberOfParagonCopy);
	}

	/**
	 * Sets instance DAO Fiscal Printer ID of current <code>helper.PaymentType</code>
	 * 
	 * @param fmId fmId to set
	 */
	public void setFmId(Integer fmId) {
		this.instanceDao.setFmId(fmId);
	}
	
	/**
	 * Sets instance DAO OverPay of current <code>helper.PaymentType</code>
	 * 
	 * @param overPay overPay option
	 */
	public void setOverPay(boolean overPay) {
		this.instanceDao.setOverPay(overPay);
	}
	
	/**
	 * Sets instance DAO ReturnablePayment of current <code>helper.PaymentType</code>
	 * 
	 * @param returnablePayment ReturnablePayment to set
	 */
	public void setReturnablePayment(boolean returnablePayment) {
		this.instanceDao.setReturnablePayment(returnablePayment);
	}
	
	/**
	 * Sets instance DAO SmallestCoin of current <code>helper.PaymentType</code>
	 * 
	 * @param smallestCoin smallestCoin to set
	 */
	public void setSmallestCoin(Number smallestCoin) {
		this.instanceDao.setSmallestCoin(smallestCoin);
	}

	
	/**
	 * Sets instance DAO SmallestCoin of current <code>helper.PaymentType</code> as <code>BigDecimal</code>
	 * 
	 * @param smallestCoin smallestCoin to set
	 * 
	 * @see #getSmallestCoinAsBigDecimal()
	 */
	public void setSmallestCoinAsBigDecimal(BigDecimal smallestCoin) {
		// The value goes through the text form of the BigDecimal into a new Number. A null
		// argument throws NullPointerException.
		setSmallestCoin(new Number(smallestCoin.toString()));
	}
	
	/**
	 * Returns instance DAO mediaKeyIndex of current <code>helper.PaymentType</code>
	 * 
	 * @return mediaKeyIndex
	 * 
	 * @see sk.tallemex.pos.data.dao.PaymentType#getMediaKeyIndex()
	 */
	public Integer getMediaKeyIndex() {
		return this.instanceDao.getMediaKeyIndex();
	}
	
	/**
	 * Sets instance DAO mediaKeyIndex of current <code>helper.PaymentType</code>
	 * 
	 * @param mediaKeyIndex mediaKeyIndex to set
	 */
	public void setMediaKeyIndex(Integer mediaKeyIndex) {
		this.instanceDao.setMediaKeyIndex(mediaKeyIndex);
	}

	/**
	 * Sets instance DAO UsePaymentTerminal of current <code>helper.PaymentType</code>
	 * 
	 * @param value value to set
	 */
	public void setUsePaymentTerminal(boolean value) {
		this.instanceDao.setUsePaymentTerminal(value);
	}
	
	/**
	 * Returns instance DAO  usePaymentTerminal of current <code>helper.PaymentType</code>
	 * 
	 * @return usePaymentTerminal
	 * 
	 * @see sk.tallemex.pos.data.dao.PaymentType#isUsePaymentTerminal()
	 */
	public boolean isUsePaymentTerminal() {
		return this.instanceDao.isUsePaymentTerminal();
	}
	
	/**
	 * Gets instance DAO open_drawer value
	 * 
	 * @return open drawer number
	 */
	public int getOpenDrawerNumber() {
		return this.instanceDao.getOpenDrawerNumber();
	}
	
	/**
	 * Sets instance DAO open_drawer 
	 * 
	 * @param open_drawer_number open drawer number to set
	 */
	public void setOpenDrawerNumber(int open_drawer_number) {
		this.instanceDao.setOpenDrawerNumber(open_drawer_number);
	}
	
	/**
	 * Returns ID <code>helper.PaymentType</code>
	 * 
	 * @return ID
	 */
	public Long getId() {
		return instanceDao.getId();
	};

	/**
	 * Checks if current <code>helper.PaymentType</code> is new 
	 * 
	 * @return <code>true</code> if current <code>helper.PaymentType</code> is new otherwise <code>false</code>
	 * @see sk.tallemex.pos.data.dao.PaymentType#isNew()
	 */
	public boolean isNew() {
		// A null DAO, as left by a failed open, counts as new. Only a loaded DAO that is not new
		// makes this false.
		if(this.instanceDao != null && !this.instanceDao.isNew()) {
			return false;
		}
		
		return true;
	}

	/**
	 * Returns <code>helper.PosSetup</code> as instance DAO posId of <code>helper.PaymentType</code>
	 *
	 * @return instance DAO posId
	 * 
	 * @see sk.tallemex.pos.data.dao.PaymentType#getPosId()
	 */
	public PosSetup getPos() {
		// The cached PosSetup is rebuilt only when the posId of the DAO differs from it, and it is
		// dropped when posId is null.
		if (instanceDao.getPosId() == null) {
			this.refPos = null;
		} else if(refPos == null || !instanceDao.getPosId().equals(refPos.getId())) {
			this.refPos = new PosSetup(instanceDao.getPosId());
		}
		
		return this.refPos;
	}
	
	/**
	 * Sets instance DAO posId of current <code>helper.PaymentType</code>
	 * 
	 * @param pos pos to set
	 */
	public void setPos(PosSetup pos) {
		// An unsaved pos is ignored and the current one stays. pos must not be null.
		if (!pos.isNew()) {
			this.refPos = pos;
			this.instanceDao.setPosId(pos.getId());
		}
	}
	
	/**
	 * Returns instance DAO currency of <code>helper.PaymentType</code>
	 *
	 * @return instance DAO currency
	 * 
	 * @see sk.tallemex.pos.data.dao.PaymentType#getCurrencyId()
	 */
	public sk.tallemex.pos.data.dao.Currency getCurrency() {
		// The currency is reopened only when the currency id of the DAO differs from the cached
		// one. A null id clears the cache.
		if(instanceDao.getCurrencyId() == null) {
			this.refCurrency = null;
		} else if(refCurrency == null || !instanceDao.getCurrencyId().equals(refCurrency.getId())) {
			this.refCurrency = sk.tallemex.pos.data.dao.Currency.open(instanceDao.getCurrencyId());
		}
		
		return this.refCurrency;
	}
	
	/**
	 * Sets instance DAO currency of current <code>helper.PaymentType</code>
	 * 
	 * @param currency currency to set
	 */
	public void setCurrency(sk.tallemex.pos.data.dao.Currency currency) {
		// An unsaved currency is ignored. currency must not be null.
		if(!currency.isNew()) {
			this.refCurrency = currency;
			this.instanceDao.setCurrencyId(currency.getId());
		}
	}
	
	////////////////////////////////////////////////////////////////
	
	/**
	 * Returns all payment types registered for <code>pos</code>
	 * <p>
	 * Returns empty list if payment types list is missing
	 * 
	 * @param pos pos of payment types
	 * @param onlyActive whether only active payment types are returned
	 * @return list of payment types
	 * 
	 * @see sk.tallemex.pos.data.db.controller.PaymentType#getPayments(Long, boolean) 
	 */
	public static List<PaymentType> getPayments(PosSetup pos, boolean onlyActive) {
		List<PaymentType> payments = new ArrayList<PaymentType>();
		
		try {
			List<Long> ids = sk.tallemex.pos.data.db.controller.PaymentType.getPayments(pos.getId(), onlyActive);

			for (Long id : ids) {
				// Types that fail to open, or that open as new, are left out.
				PaymentType type = new PaymentType(id);
				if (!type.isNew()) {
					payments.add(type);
				}
			}
		} catch (SQLException e) {
			// A lookup failure is logged and an empty list is returned, never null.
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		
		return payments;
	}

	
	/**
	 * Deletes all given payment types
	 * 
	 * @param deletedPayments list of payment types to be deleted
	 * @throws SQLException SQL exception
	 * 
	 * @see #delete(Statement)
	 */
	public static void deletePayments(List<PaymentType> deletedPayments) throws SQLException {
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try {
			// All deletes share one transaction, so a single failure rolls back every delete in
			// the list and is rethrown. An empty list commits a transaction with no work.
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			
			for (PaymentType pType: deletedPayments) {
				pType.delete(stmt);
			}
			
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
			stmt.close();
			throw e;
		}
		stmt.close();
	}
	
	/**
	 * Saves all given payment types
	 * 
	 * @param payments list of payment types
	 * @throws SQLException SQL exception
	 * 
	 * @see sk.tallemex.pos.data.db.controller.PaymentType#save()
	 * 
	 * @see #save(Statement)
	 */
	public static void savePayments(List<PaymentType> payments) throws SQLException {
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try {
			// Saving every type in the list uses the same all-or-nothing transaction.
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			
			for (PaymentType pType: payments) {
				pType.save(stmt);
			}
			
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
			stmt.close();
			throw e;
		}
		stmt.close();
	}

	////////////////////////////////////////////////////////////////
	
	/**
	 * Returns hash code of <code>helper.PaymentType</code>
	 * 
	 * @return hash code
	 */
	public int hashCode() {
		// The hash combines the DAO hash and the currency hash with multiplier 31. A DAO
		// hash of 5 and no currency give 31 * (31 * 1 + 5) + 0 = 1116.
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((instanceDao == null) ? 0 : instanceDao.hashCode());
		// This uses getCurrency(), as equals does, so the currency may be loaded from its id
		// here.
		result = PRIME * result + ((instanceDao == null || getCurrency() == null) ? 0 : getCurrency().hashCode());
		return result;
	}

	/**
	 * Compares current <code>helper.PaymentType</code> with <code>obj</code>
	 * 
	 * @param obj object for comparison
	 * 
	 * @return <code>true</code> means that current <code>helper.PaymentType</code> and <code>obj</code> are the same,
	 * <code>false</code> otherwise
	 * 
	 * @see #hashCode()
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Classes must match exactly, so an instance of a subclass never equals a PaymentType.
		if (getClass() != obj.getClass())
			return false;
		final PaymentType other = (PaymentType) obj;
		if (instanceDao == null) {
			if (other.instanceDao != null)
				return false;
		} else if (!instanceDao.equals(other.instanceDao))
			return false;
		// getCurrency() may open the currency from its id on either side before the comparison.
		if (getCurrency() == null) {
			if (other.getCurrency() != null)
				return false;
		} else if (!getCurrency().equals(other.getCurrency()))
			return false;
		return true;
	}
	

	public boolean isUseUserCredit() {
		return instanceDao.isUseUserCredit();
	}

	public void setUseUserCredit(boolean useUserCredit) {
		instanceDao.setUseUserCredit(useUserCredit);
	}

	public Number getMinimalPayment() {
		return instanceDao.getMinimalPayment();
	}

	public boolean isTicketRestaurant() {
		return instanceDao.isTicketRestaurant();
	}
}
