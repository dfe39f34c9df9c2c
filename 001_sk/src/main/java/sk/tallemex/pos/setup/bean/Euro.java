/*
 * Holds currency settings: a euro flag, a setup flag and an exchange rate, each with a plain
 * getter and setter.
 */
package sk.tallemex.pos.setup.bean;

public class Euro {
	/**
	 * A boxed Float, so a rate that has not been set reads as null. Both flags start false.
	 */
	private Float exchangeRate=null;
	private boolean euro=false;
	private boolean setupFm=false;
	public boolean isEuro() {
		return euro;
	}
	public void setEuro(boolean euro) {
		this.euro = euro;
	}
	public Float getExchangeRate() {
		return exchangeRate;
	}
	public void setExchangeRate(Float exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

    public boolean isSetupFm()
    {
        return setupFm;
    }

    public void setSetupFm(boolean setupFm)
    {
        this.setupFm = setupFm;
    }

}
