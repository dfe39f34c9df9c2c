/*
 * Holds one tender entry for a preset shopper state (index, amount and currency code), which
 * XStream reads and writes as a Tender element with TenderIndex, TenderAmount and TenderCurrency
 * children.
 */
package helper.setup.shopper;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Input tender for a given shopper state
 */
@XStreamAlias("Tender")
public class PresetTender {

    @XStreamAlias("TenderIndex")
    private int tenderIndex;

    @XStreamAlias("TenderAmount")
    private double tenderAmount = 0;

    /**
     * Both constructors assign all three fields, so these initial values are overwritten whenever
     * a constructor runs.
     */
    @XStreamAlias("TenderCurrency")
    private String tenderCurrency = null;

    public PresetTender() {
        // Defaults to tender index 1, a zero amount and currency code "SKK".
        this(1, 0, "SKK");
    }

    public PresetTender(int tenderIndex, double amount, String currency) {
        this.tenderIndex = tenderIndex;
        this.tenderAmount = amount;
        this.tenderCurrency = currency;
    }

    public double getTenderAmount() {
        return tenderAmount;
    }

    public int getTenderIndex() {
        return tenderIndex;
    }

    public void setTenderAmount(double tenderAmount) {
        this.tenderAmount = tenderAmount;
    }

    public void setTenderIndex(int tenderIndex) {
        this.tenderIndex = tenderIndex;
    }

    public String getTenderCurrency() {
        return tenderCurrency;
    }

    public void setTenderCurrency(String tenderCurrency) {
        this.tenderCurrency = tenderCurrency;
    }
}
