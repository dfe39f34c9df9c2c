package helper;

import general.ERPSingleton;

import holder.ExchangeRate;

import java.util.Date;

import sk.tallemex.math.Number;

/**
 * Exchange rate lookups. The home currency is the currency of the POS payment type, and its rate
 * is always 1.
 */
public class Currency {

	/**
	 * Zisti aktualny kurz meny k danemu dnu.
	 *
	 * @param currency
	 *            Mena.
	 * @param date
	 *            deň kedy sa zisťuje.
	 * @return Kurz meny. null ak kurz neexistuje.
	 */
	public static ExchangeRate getExchangeRate(sk.tallemex.pos.data.dao.Currency currency, Date date) {
		// Converted to java.sql.Date with the same millisecond value. A null date throws a
		// NullPointerException.
		return getExchangeRate(currency, new java.sql.Date(date.getTime()));
	}

	/**
	 * Zisti aktualny kurz meny k danemu dnu.
	 *
	 * @param currency
	 *            Mena.
	 * @param date
	 *            dátum kedy sa zisťuje.
	 * @return Kurz meny. null ak kurz neexistuje.
	 */
	public static ExchangeRate getExchangeRate(sk.tallemex.pos.data.dao.Currency currency, java.sql.Date date) {

		// Defaultna mena.
		if (Currency.isHomeCurrency(currency)) {
			// The home currency needs no database lookup.
			return new ExchangeRate(Number.ONE);
		}

		// Nacita kurz meny.
		sk.tallemex.pos.data.dao.ExchangeRate exchangeRate = sk.tallemex.pos.data.db.controller.ExchangeRate.open(ERPSingleton.getPos().getPosNumber(), currency.getCurrencyCode(), date);
		// null means no rate is stored for this POS, currency and date.
		if (exchangeRate == null) {
			return null;
		}

		return new ExchangeRate(exchangeRate.getExchangeRate());
	}

	/**
	 * Zisti aktualny kurz meny.
	 *
	 * @return Kurz meny. null ak kurz neexistuje.
	 */
	public static ExchangeRate getExchangeRate(sk.tallemex.pos.data.dao.Currency currency) {

        // Operator nastavil kurz osobne.
        if (currency.getExchangeRate() != null && currency.getExchangeRate().compareTo(Number.ZERO) != 0) {
            // A non-zero rate set on the currency itself wins, together with its invert flag. A
            // zero rate counts as not set.
            return new ExchangeRate(currency.getExchangeRate(), currency.isInvert());
        } else {

            // Otherwise the rate stored for today is used, then the one held by ERPSingleton. If
            // both are missing or zero, the result is null.
            ExchangeRate exchangeRate = Currency.getExchangeRate(currency, new java.sql.Date(System.currentTimeMillis()));

            // Ak neexistuje dohladaj v tabulke kurzov.
            if (exchangeRate == null || exchangeRate.getExchangeRate().compareTo(Number.ZERO) == 0) {
                    exchangeRate = ERPSingleton.getExchangeRate(currency.getCurrencyCode());
            }

            if (exchangeRate == null || exchangeRate.getExchangeRate().compareTo(Number.ZERO) == 0) {
                    return null;
            }

            return exchangeRate;
        }
	}

	public static boolean isHomeCurrency(sk.tallemex.pos.data.dao.Currency currency) {

		// Currencies are compared by code, so a currency with a null code throws here.
		if (currency.getCurrencyCode().equals(ERPSingleton.getPos().getPaymentType().getCurrency().getCurrencyCode())) {
			return true;
		} else {
			return false;
		}
	}
}
