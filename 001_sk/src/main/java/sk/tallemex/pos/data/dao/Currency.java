/*
 * Holds one currency record for a POS: its code, name, smallest coin, exchange rate and invert
 * flag, plus the id of the POS that uses it. The static create and open methods and the instance
 * save and close calls hand the work to the controller class of the same name in the db.controller
 * package. The matching PosSetup is opened lazily by getPos and kept in refPos. setPosId and close
 * close that cached POS and drop it, so a later getPos opens it again. Equality and hashing cover
 * the code, name, POS id, smallest coin and invert flag, but not the exchange rate.
 */
package sk.tallemex.pos.data.dao;

import java.sql.SQLException;
import java.sql.Statement;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.general.DbHolder;

public class Currency extends DbHolder {

    private Long posId = null;
    private String currencyCode;
    private String currencyName;
    private Number smallestCoin = new Number(0.01f);
    private Number exchangeRate = new Number(0);
    private boolean invert = false;
    /**
     * POS cached by getPos. It is null until first asked for, and null again after close or after
     * a change of posId.
     */
    private PosSetup refPos = null;

    public boolean isInvert() {
        return invert;
    }

    public void setInvert(boolean invert) {
        this.invert = invert;
    }

    public PosSetup getRefPos() {
        return refPos;
    }

    public void setRefPos(PosSetup refPos) {
        this.refPos = refPos;
    }

    /**
     * @param length
     * @return subsring of currency code
     */
    public String getCurrencyCode(int length) {
        // Truncates to at most length characters: "EUR" with length 2 gives "EU", and with length
        // 5 gives "EUR" unchanged. The code must be non-null, since its length is read first.
        if (getCurrencyCode().length() > length)
            return getCurrencyCode().substring(0, length);
        else
            return getCurrencyCode();
    }

    /**
     * @return currency code. id.
     */
    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * @return currency descriptive name
     */
    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    /**
     * @return id of pos which uses this currency
     */
    public Long getPosId() {
        return posId;
    }

    /**
     * Drops the cached POS when the id changes.
     *
     * @param posId
     */
    public void setPosId(Long posId) {
        // Objects.equals treats two nulls as equal, so setting 5 over 5 keeps the cached POS,
        // while setting 6 over 5 closes it first.
        if (!java.util.Objects.equals(this.posId, posId)) {
            if (refPos != null) {
                refPos.close();
                refPos = null;
            }
        }
        this.posId = posId;
    }

    /**
     * @return new currency record
     */
    public static Currency create() {
        return new Currency();
    }

    /**
     * @param id
     * @return opened currency record
     */
    public static Currency open(Long id) {
        return sk.tallemex.pos.data.db.controller.Currency.open(id);
    }

    /**
     * @param posNumber
     * @param currencyCode
     * @return opened currency record
     */
    public static Currency open(Integer posNumber, String currencyCode) {
        return sk.tallemex.pos.data.db.controller.Currency.open(posNumber, currencyCode);
    }

    /**
     * close currency
     */
    public void close() {
        // Closes the cached POS before the currency itself, so the two are not left half released.
        if (refPos != null) {
            refPos.close();
            refPos = null;
        }
        sk.tallemex.pos.data.db.controller.Currency.close(this);
    }

    /**
     * @throws SQLException
     */
    public Currency save() throws SQLException {
        return sk.tallemex.pos.data.db.controller.Currency.save(this);
    }

    /**
     * @param stmt
     * @throws SQLException
     */
    public Currency save(Statement stmt) throws SQLException {
        return sk.tallemex.pos.data.db.controller.Currency.save(stmt, this);
    }

    /**
     * @return POS which uses this currency
     */
    public PosSetup getPos() {
        // Loads the POS once and reuses it on later calls until setPosId changes the id or close
        // runs.
        if (refPos == null) {
            refPos = PosSetup.open(posId);
        }
        return refPos;
    }

    /**
     * @return the smallestCoin
     */
    public Number getSmallestCoin() {
        return smallestCoin;
    }

    /**
     * @param smallestCoin the smallestCoin to set
     */
    public void setSmallestCoin(Number smallestCoin) {
        this.smallestCoin = smallestCoin;
    }

    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        // Hashes the same fields that equals compares, so equal records hash alike. The invert
        // flag is hashed through its text "true" or "false".
        result = PRIME * result + ((currencyCode == null) ? 0 : currencyCode.hashCode());
        result = PRIME * result + ((currencyName == null) ? 0 : currencyName.hashCode());
        result = PRIME * result + ((posId == null) ? 0 : posId.hashCode());
        result = PRIME * result + ((smallestCoin == null) ? 0 : smallestCoin.hashCode());
        result = PRIME * result + ("" + invert).hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The DbHolder comparison must succeed before any field of this class is looked at.
        if (!super.equals(obj))
            return false;
        // Compares exact classes, so a subclass instance never equals a plain Currency.
        if (getClass() != obj.getClass())
            return false;
        Currency other = (Currency) obj;
        // Null fields match only null, and non-null fields match by equals. The exchange rate is
        // never compared.
        if (currencyCode == null) {
            if (other.currencyCode != null)
                return false;
        } else if (!currencyCode.equals(other.currencyCode))
            return false;
        if (currencyName == null) {
            if (other.currencyName != null)
                return false;
        } else if (!currencyName.equals(other.currencyName))
            return false;
        if (posId == null) {
            if (other.posId != null)
                return false;
        } else if (!posId.equals(other.posId))
            return false;
        if (smallestCoin == null) {
            if (other.smallestCoin != null)
                return false;
        } else if (!smallestCoin.equals(other.smallestCoin))
            return false;
        if (invert != other.invert)
            return false;
        return true;
    }

    /**
     * @return the exchangeRate
     */
    public Number getExchangeRate() {
        return exchangeRate;
    }

    /**
     * @param exchangeRate the exchangeRate to set
     */
    public void setExchangeRate(Number exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

}
