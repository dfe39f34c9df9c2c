/*
 * Holds the directory path used for data exchange, saved under ExchangeDirectory. readResolve
 * turns a missing value into an empty string, so loading never leaves it null.
 */
package helper.setup.shopper;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("DataExchange")
public class DataExchange
{
    @XStreamAlias("ExchangeDirectory")
    private String exchangeDir = "";

    public void setExchangeDir(String exchangeDir)
    {
        this.exchangeDir = exchangeDir;
    }

    public String getExchangeDir()
    {
        return exchangeDir;
    }

    protected Object readResolve()
    {
        if(exchangeDir == null)
        {
            exchangeDir = "";
        }

        return this;
    }
}
