/*
 * Wraps one POS setup record held in a DAO, loaded through a database controller either by id or
 * by company ico plus POS number, and passes its settings through plain getters and setters. Each
 * open replaces the DAO and uses a fresh one when the controller returns null. The constructors
 * catch SQLException, so the wrapper always has a DAO to delegate to. The linked company,
 * customer, payment type and secondary currency are cached objects, reloaded lazily when the id
 * stored in the DAO no longer matches the cached object's id. save() runs the write in its own
 * transaction, while save(Statement) joins a transaction the caller manages.
 */
package helper;

import general.ERPSingleton;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.dao.BussinessPartner;
import sk.tallemex.pos.data.dao.Company;

public class PosSetup {

	/**
	 * Class.toString() gives "class helper.PosSetup", and that string, prefix included, is the
	 * logger name.
	 */
	static Logger logger = Logger.getLogger(PosSetup.class.toString());

	/**
	 * Holds every setting; all accessors delegate to it, and each open call replaces it.
	 */
	private sk.tallemex.pos.data.dao.PosSetup instanceDao;
	
	/**
	 * Cached linked objects, kept in step with the ids in instanceDao by their getters; setters
	 * update cache and id together.
	 */
	private Company refCompany = null;
	private BussinessPartner refCustomer = null;
	private PaymentType refPaymentType = null;
	private sk.tallemex.pos.data.dao.Currency refSecondaryDisplayedCurrency = null;

	public PosSetup() {
		this.instanceDao = new sk.tallemex.pos.data.dao.PosSetup();
	}

	/**
	 * Constructor
	 * 
	 * @param posId
	 */
	public PosSetup(Long posId) {
		// A failed load is logged and leaves an empty DAO, so isNew() reports a new record.
		try {
			this.open(posId);
		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			// The null check matters when a load succeeded but closing the statement threw
			// afterwards; the loaded DAO is then kept rather than overwritten.
			if (this.instanceDao == null)
				this.instanceDao = new sk.tallemex.pos.data.dao.PosSetup();
		}
	}

	/**
	 * Constructor
	 * 
	 * @param ico
	 *            : ico of the company
	 * @param posNumber
	 */
	public PosSetup(String ico, Integer posNumber) {
		// Same as the id constructor: an SQLException is logged, not rethrown, and leaves an
		// empty DAO.
		try {
			this.open(ico, posNumber);
		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			if (this.instanceDao == null)
				this.instanceDao = new sk.tallemex.pos.data.dao.PosSetup();
		}
	}

	/**
	 * The checks live in the database controller; whatever it throws reaches the caller unchanged.
	 */
	public void validate() throws Exception {
		sk.tallemex.pos.data.db.controller.PosSetup.validate(this.instanceDao);
	}

	/**
	 * Save method
	 * 
	 * @throws SQLException
	 */
	public void save() throws SQLException {
		// Begins a transaction, saves, and commits. On SQLException it rolls back and rethrows,
		// so the caller still sees the failure. The statement is closed in either case.
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection()
				.createStatement();
		try {
			ERPSingleton.getJdbcDatabase().getConnection()
					.transactionBegin(stmt);

			save(stmt);

			ERPSingleton.getJdbcDatabase().getConnection()
					.transactionCommit(stmt);
		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			ERPSingleton.getJdbcDatabase().getConnection()
					.transactionRollback(stmt);
			throw e;
		} finally {
			stmt.close();
		}

	}

	/**
	 * Save method
	 * 
	 * @param stmt
	 * @throws SQLException
	 */
	public void save(Statement stmt) throws SQLException {
		// Does no transaction handling; the caller must begin and commit or roll back on the same
		// shared connection, as save() does.
		sk.tallemex.pos.data.db.controller.PosSetup.save(stmt, this.instanceDao);
	}

	/**
	 * Open method
	 * 
	 * @param id
	 * @throws SQLException
	 */
	public void open(Long id) throws SQLException {
		// The statement comes from the shared connection and is closed in finally even when the
		// load throws.
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection()
				.createStatement();
		try {
			open(stmt, id);
		} finally {
			stmt.close();
		}
	}

	/**
	 * Open method
	 * 
	 * @param stmt
	 * @param id
	 * @throws SQLException
	 */
	public void open(Statement stmt, Long id) throws SQLException {
		// A null result is replaced by a fresh DAO, the same as the default constructor, so
		// accessors never see a missing DAO after this call.
		this.instanceDao = sk.tallemex.pos.data.db.controller.PosSetup.open(stmt, id);

		if (this.instanceDao == null)
			this.instanceDao = new sk.tallemex.pos.data.dao.PosSetup();
	}

	/**
	 * Open method
	 * 
	 * @param ico
	 * @param posNumber
	 * @throws SQLException
	 */
	public void open(String ico, Integer posNumber) throws SQLException {
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection()
				.createStatement();
		try {
			open(stmt, ico, posNumber);
		} finally {
			stmt.close();
		}
	}

	/**
	 * Open method
	 * 
	 * @param stmt
	 * @param ico
	 * @param posNumber
	 * @throws SQLException
	 */
	public void open(Statement stmt, String ico, Integer posNumber)
			throws SQLException {
		// findId does not use stmt, so the lookup runs outside it; whatever id it returns, null
		// included, goes straight to open(stmt, id).
		Long id = sk.tallemex.pos.data.db.controller.PosSetup.findId(ico, posNumber);
		open(stmt, id);
	}

	public sk.tallemex.math.Number getAdviseInvoice() {
		return this.instanceDao.getAdviseInvoice();
	}

	public String getDkp() {
		return this.instanceDao.getDkp();
	}

	public String getParagonFooter() {
		return this.instanceDao.getParagonFooter();
	}

	public String getParagonHeader() {
		return this.instanceDao.getParagonHeader();
	}

	public String getPosName() {
		return this.instanceDao.getPosName();
	}

	public Integer getPosNumber() {
		return this.instanceDao.getPosNumber();
	}

	public boolean getPrintVatTable() {
		return this.instanceDao.getPrintVatTable();
	}

	public Integer getSellingPriceWithVatPrecision() {
		return this.instanceDao.getSellingPriceWithVatPrecision();
	}

	public boolean isActionPackPrintTogether() {
		return this.instanceDao.isActionPackPrintTogether();
	}

	public boolean isAllowOpenedBill() {
		return this.instanceDao.isAllowOpenedBill();
	}

	public boolean isNeededReturnCommodityReason() {
		return this.instanceDao.isNeededReturnCommodityReason();
	}

	public boolean isNegateAmountReturnCommodity() {
		return this.instanceDao.isNegateAmountReturnCommodity();
	}

	public boolean isNegativeSales() {
		return this.instanceDao.isNegativeSales();
	}

	public boolean isPrintCustomerAtParagon() {
		return this.instanceDao.isPrintCustomerAtParagon();
	}

	public boolean isPrintPaymentSummaryWithDailyClosure() {
		return this.instanceDao.isPrintPaymentSummaryWithDailyClosure();
	}

	public boolean isPrintShipmentOrder() {
		return this.instanceDao.isPrintShipmentOrder();
	}

	public boolean isSaveBillAfterEveryOperation() {
		return this.instanceDao.isSaveBillAfterEveryOperation();
	}

	public void setActionPackPrintTogether(boolean actionPackPrintTogether) {
		this.instanceDao.setActionPackPrintTogether(actionPackPrintTogether);
	}

	public void setAdviseInvoice(sk.tallemex.math.Number adviseInvoice) {
		this.instanceDao.setAdviseInvoice(adviseInvoice);
	}

	public void setAllowOpenedBill(boolean allowOpenedBill) {
		this.instanceDao.setAllowOpenedBill(allowOpenedBill);
	}

	public void setDkp(String dkp) {
		this.instanceDao.setDkp(dkp);
	}

	public void setNeededReturnCommodityReason(
			boolean neededReturnCommodityReason) {
		this.instanceDao.setNeededReturnCommodityReason(neededReturnCommodityReason);
	}

	public void setNegateAmountReturnCommodity(
			boolean negateAmountReturnCommodity) {
		this.instanceDao.setNegateAmountReturnCommodity(negateAmountReturnCommodity);
	}

	public void setNegativeSales(boolean negativeSales) {
		this.instanceDao.setNegativeSales(negativeSales);
	}

	public void setParagonFooter(String paragonFooter) {
		this.instanceDao.setParagonFooter(paragonFooter);
	}

	public void setParagonHeader(String paragonHeader) {
		this.instanceDao.setParagonHeader(paragonHeader);
	}

	public void setPosName(String posName) {
		this.instanceDao.setPosName(posName);
	}

	public void setPosNumber(Integer posNumber) {
		this.instanceDao.setPosNumber(posNumber);
	}

	public void setPrintCustomerAtParagon(boolean printCustomerAtParagon) {
		this.instanceDao.setPrintCustomerAtParagon(printCustomerAtParagon);
	}

	public void setPrintPaymentSummaryWithDailyClosure(
			boolean printPaymentSummary) {
		this.instanceDao.setPrintPaymentSummaryWithDailyClosure(printPaymentSummary);
	}

	public void setPrintShipmentOrder(boolean printShipmentOrder) {
		this.instanceDao.setPrintShipmentOrder(printShipmentOrder);
	}

	public void setSellingPriceWithVatPrecision(
			Integer sellingPriceWithVatPrecision) {
		this.instanceDao.setSellingPriceWithVatPrecision(sellingPriceWithVatPrecision);
	}

	public void setSaveBillAfterEveryOperation(
			boolean saveBillAfterEveryOperation) {
		this.instanceDao.setSaveBillAfterEveryOperation(saveBillAfterEveryOperation);
	}
	
	public boolean isDayOpened() {
		return this.instanceDao.isDayOpened();
	}

	public boolean isTrainingMode() {
		return this.instanceDao.isTrainingMode();
	}

	public void setDayOpened(boolean dayOpened) {
		this.instanceDao.setDayOpened(dayOpened);
	}

	public void setTrainingMode(boolean trainingMode) {
		this.instanceDao.setTrainingMode(trainingMode);
	}
	
	public Date getFirstTimeStart() {
		return this.instanceDao.getFirstTimeStart();
	}

	public void setFirstTimeStart(Date firstTimeDate) {
		this.instanceDao.setFirstTimeStart(firstTimeDate);
	}
	
	public void setTimeOfLastPrintedCommodityChanges(Timestamp timeOfLastPrintedCommodityChanges) {
		this.instanceDao.setTimeOfLastPrintedCommodityChanges(timeOfLastPrintedCommodityChanges);
	}
	
	public Timestamp getTimeOfLastPrintedCommodityChanges() {
		return this.instanceDao.getTimeOfLastPrintedCommodityChanges();
	}


	/**
	 * After a failed or empty load this is the id of a fresh DAO.
	 */
	public Long getId() {
		return this.instanceDao.getId();
	}

	public boolean isNew() {
		// A null DAO counts as new.
		if (this.instanceDao != null) {
			if (this.instanceDao.isNew())
				return true;
			else
				return false;
		}
		return true;
	}

	/**
	 * Reloads only when needed: with a cached company of id 5 and a DAO id changed to 7 by a later
	 * open, Company.open(7) runs; with id 5 unchanged the cached object is returned. A null id
	 * clears the cache. equals is called on the DAO's id, so a cached company with a null id just
	 * forces a reload.
	 */
	public Company getCompany() {
		if (this.instanceDao.getCompanyId() == null) {
			refCompany = null;
		} else {
			if (refCompany == null
					|| !this.instanceDao.getCompanyId().equals(refCompany.getId()))
				refCompany = Company.open(this.instanceDao.getCompanyId());
		}	
		return refCompany;
	}

	/**
	 * company must not be null, since isNew() is called on it; an unsaved company is ignored,
	 * leaving both the cache and the stored id as they were, so this setter cannot clear the link.
	 */
	public void setCompany(Company company) {
		if (!company.isNew()) {
			refCompany = company;
			this.instanceDao.setCompanyId(company.getId());
		}
	}

	/**
	 * Same lazy caching as getCompany, keyed on the customer id.
	 */
	public BussinessPartner getCustomer() {
		if (this.instanceDao.getCustomerId() == null) {
			refCustomer = null;
		} else {
			if (refCustomer == null
					|| !this.instanceDao.getCustomerId().equals(refCustomer.getId()))
				refCustomer = BussinessPartner.open(this.instanceDao.getCustomerId());
		}
		return refCustomer;
	}

	/**
	 * Same rule as setCompany: a non-null argument is required and an unsaved partner changes
	 * nothing.
	 */
	public void setCustomer(BussinessPartner customer) {
		if (!customer.isNew()) {
			refCustomer = customer;
			this.instanceDao.setCustomerId(customer.getId());
		}
	}

	/**
	 * Same caching, but a miss builds the object through the PaymentType constructor rather than a
	 * static open.
	 */
	public PaymentType getPaymentType() {
		if (this.instanceDao.getPaymentTypeId() == null) {
			refPaymentType = null;
		} else {
			if (refPaymentType == null
					|| !this.instanceDao.getPaymentTypeId().equals(refPaymentType.getId()))
				refPaymentType = new PaymentType(this.instanceDao.getPaymentTypeId());
		}
		return refPaymentType;
	}

	/**
	 * An unsaved payment type is ignored and a null argument throws, as in setCompany.
	 */
	public void setPaymentType(PaymentType paymentType) {
		if (!paymentType.isNew()) {
			refPaymentType = paymentType;
			this.instanceDao.setPaymentTypeId(paymentType.getId());
		}
	}

	/**
	 * Same caching as the other linked objects, keyed on the secondary currency id.
	 */
	public sk.tallemex.pos.data.dao.Currency getSecondaryDisplayedCurrency() {
		if (this.instanceDao.getSecondaryDisplayedCurrencyId() == null) {
			refSecondaryDisplayedCurrency = null;
		} else {
			if (refSecondaryDisplayedCurrency == null
					|| !this.instanceDao.getSecondaryDisplayedCurrencyId().equals(refSecondaryDisplayedCurrency.getId()))
				refSecondaryDisplayedCurrency = sk.tallemex.pos.data.dao.Currency.open(this.instanceDao.getSecondaryDisplayedCurrencyId());
		}
		return refSecondaryDisplayedCurrency;
	}

	/**
	 * Unlike the other reference setters, a null or unsaved currency clears both the cache and the
	 * stored id.
	 */
	public void setSecondaryDisplayedCurrency(
			sk.tallemex.pos.data.dao.Currency currency) {
		if (currency == null || currency.isNew()){
			refSecondaryDisplayedCurrency = null;
			this.instanceDao.setSecondaryDisplayedCurrencyId(null);
		} else {
			refSecondaryDisplayedCurrency = currency;
			this.instanceDao.setSecondaryDisplayedCurrencyId(currency.getId());
		}
		
			
	}

	/**
	 * Returns null when the rate is null or zero, and the zero check keeps divide from getting a
	 * zero divisor. Otherwise the direction follows isEuro: price 10 at rate 2 gives 20 when
	 * isEuro is true and 5 when it is false.
	 */
	public sk.tallemex.math.Number getDualPrice(sk.tallemex.math.Number price) {
		sk.tallemex.math.Number dualPrice = null;
		if (getConvertibleExchangeRate() != null
				&& getConvertibleExchangeRate().compareTo(sk.tallemex.math.Number.ZERO) != 0) {
			if (isEuro()) {
				dualPrice = price.multiply(getConvertibleExchangeRate());
			} else {
				dualPrice = price.divide(getConvertibleExchangeRate());
			}
		}
		return dualPrice;
	}

	public sk.tallemex.math.Number getConvertibleExchangeRate() {
		return this.instanceDao.getConvertibleExchangeRate();
	}

	public boolean isEuro() {
		return this.instanceDao.isEuro();
	}

	/**
	 * A null or zero rate makes getDualPrice return null.
	 */
	public void setConvertibleExchangeRate(
			sk.tallemex.math.Number convertibleExchangeRate) {
		this.instanceDao.setConvertibleExchangeRate(convertibleExchangeRate);
	}

	/**
	 * Switches getDualPrice between multiplying and dividing by the rate.
	 */
	public void setEuro(boolean euro) {
		this.instanceDao.setEuro(euro);
	}

	public boolean isPrintAlternateParagon() {
		return this.instanceDao.isPrintAlternateParagon();
	}

	public void setPrintAlternateParagon(boolean printAlternateParagon) {
		this.instanceDao.setPrintAlternateParagon(printAlternateParagon);
	}

	public long getParagonIdLimit() {
		return this.instanceDao.getParagonIdLimit();
	}

	public void setParagonIdLimit(long paragonIdLimit) {
		this.instanceDao.setParagonIdLimit(paragonIdLimit);
	}

	public int getActualZoom() {
		return this.instanceDao.getActualZoom();
	}

	public void setActualZoom(int actualZoom) {
		this.instanceDao.setActualZoom(actualZoom);
	}

	public int getActualRoom() {
		return this.instanceDao.getActualRoom();
	}

	public void setActualRoom(int actualRoom) {
		this.instanceDao.setActualRoom(actualRoom);
	}

	/**
	 * A Long that may be null, unlike the primitive ids and numbers above.
	 */
	public Long getCoinListPaymentId() {
		return this.instanceDao.getCoinListPaymentId();
	}

	public void setCoinListPaymentId(Long coinListPaymentId) {
		this.instanceDao.setCoinListPaymentId(coinListPaymentId);
	}

}
