/*
 * Holds a payment type id and an exchange rate that starts at Number.ONE, on top of the database
 * id kept by DbHolder.
 */
package sk.tallemex.pos.data.dao;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.general.DbHolder;

public class WorkingBillItemMedia extends DbHolder
{
	private Long paymentTypeId;
	private Number exchangeRate = Number.ONE;
	
	/**
	 * Copies the id too, so a saved copy equals the original under DbHolder.equals. The exchange
	 * rate is the same Number reference, not a new object.
	 */
	public WorkingBillItemMedia clone()
	{
		WorkingBillItemMedia obj = new WorkingBillItemMedia();
		obj.paymentTypeId = this.paymentTypeId;
		obj.exchangeRate = this.exchangeRate;
		obj.setId(this.getId());
		return obj;
	}

	public Number getExchangeRate() 
	{
		return exchangeRate;
	}

	public void setExchangeRate(Number exchangeRate) 
	{
		this.exchangeRate = exchangeRate;
	}

	public Long getPaymentTypeId() 
	{
		return paymentTypeId;
	}

	public void setPaymentTypeId(Long paymentTypeId) 
	{
		this.paymentTypeId = paymentTypeId;
	}
	
	
}
