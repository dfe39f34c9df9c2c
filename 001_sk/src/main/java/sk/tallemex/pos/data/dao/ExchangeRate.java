/*
 * Holds one exchange rate for a currency on a date. Loading, saving and releasing are passed to
 * the class of the same name in the db.controller package. The related Currency is opened lazily
 * by getCurrency and cached in refCurrency. Changing currencyId or calling close drops that cache,
 * so the next getCurrency call reopens it.
 */
package sk.tallemex.pos.data.dao;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Statement;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.general.DbHolder;

public class ExchangeRate extends DbHolder {
	private Long currencyId = null;
	private Date date;
	private Number exchangeRate;
	/**
	 * Cache for getCurrency; null means not loaded yet or already released.
	 */
	private Currency refCurrency = null;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Number getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(Number exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public Long getCurrencyId() {
		return currencyId;
	}

	public void setCurrencyId(Long currencyId) {
		// Only a real change of id closes the cached currency; setting the same id, including null
		// to null, keeps it.
		if (!java.util.Objects.equals(this.currencyId, currencyId)) {
			if (refCurrency != null) {
				refCurrency.close();
				refCurrency = null;
			}
		}
		this.currencyId = currencyId;
	}

	public static ExchangeRate create() {
		return new ExchangeRate();
	}

	public static ExchangeRate open(Long id) {
		return sk.tallemex.pos.data.db.controller.ExchangeRate.open(id);
	}

	public static ExchangeRate open(Integer posNumber, String currencyCode, Date date) {
		return sk.tallemex.pos.data.db.controller.ExchangeRate.open(posNumber, currencyCode, date);
	}

	public void close() {
		if (refCurrency != null) {
			refCurrency.close();
			refCurrency = null;
		}
		// The cached currency is closed first, then the controller releases this record.
		sk.tallemex.pos.data.db.controller.ExchangeRate.close(this);
	}

	public ExchangeRate save() throws SQLException {
		return sk.tallemex.pos.data.db.controller.ExchangeRate.save(this);
	}

	/**
	 * Passes the caller's Statement to the controller together with this record.
	 */
	public ExchangeRate save(Statement stmt) throws SQLException {
		return sk.tallemex.pos.data.db.controller.ExchangeRate.save(stmt, this);
	}

	public Currency getCurrency() {
		// Opens the currency with the current currencyId on first use and returns the cached
		// object after that.
		if (refCurrency == null) {
			refCurrency = Currency.open(currencyId);
		}
		return refCurrency;
	}
}
