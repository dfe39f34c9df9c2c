/*
 * Records one payment for a device row: a payment number, three doubles for total, paid amount and
 * exchange rate, and a description. sendToFm forwards them unchanged to
 * LowLevelFMInterface.payment in constructor order and wraps the result in a Status. No arithmetic
 * between total, paid amount and exchange rate happens in this class; the values reach the device
 * as stored.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

public class Payment implements ActionItem
{
	private int deviceNumber;

	private int rowNumber;

	private int paymentNumber;

	private double total;

	private double payedAmount;

	private double exchangeRate;

	private String description;
	
	/**
	 * The three double parameters sit next to each other, so total, payedAmount and exchangeRate
	 * must be supplied in exactly this order to match the payment call below.
	 */
	public Payment(int deviceNumber, int rowNumber, int paymentNumber, double total, double payedAmount, double exchangeRate, String description)
	{
		super();
		this.deviceNumber = deviceNumber;
		this.rowNumber = rowNumber;
		this.paymentNumber = paymentNumber;
		this.total = total;
		this.payedAmount = payedAmount;
		this.exchangeRate = exchangeRate;
		this.description = description;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public int getDeviceNumber()
	{
		return deviceNumber;
	}

	public void setDeviceNumber(int deviceNumber)
	{
		this.deviceNumber = deviceNumber;
	}

	public double getExchangeRate()
	{
		return exchangeRate;
	}

	public void setExchangeRate(double exchangeRate)
	{
		this.exchangeRate = exchangeRate;
	}

	public double getPayedAmount()
	{
		return payedAmount;
	}

	public void setPayedAmount(double payedAmount)
	{
		this.payedAmount = payedAmount;
	}

	public int getPaymentNumber()
	{
		return paymentNumber;
	}

	public void setPaymentNumber(int paymentNumber)
	{
		this.paymentNumber = paymentNumber;
	}

	public int getRowNumber()
	{
		return rowNumber;
	}

	public void setRowNumber(int rowNumber)
	{
		this.rowNumber = rowNumber;
	}

	public double getTotal()
	{
		return total;
	}

	public void setTotal(double total)
	{
		this.total = total;
	}
	
	public Status sendToFm(LowLevelFMInterface fm)
	{
		Status status = new Status(this);
		// Data stays null on every path; status 0 marks a normal return, otherwise the
		// Pegas06FMException error code is stored.
		status.setReturnData(null);
		try
		{
			fm.payment(deviceNumber, rowNumber, paymentNumber, total, payedAmount, exchangeRate, description);
			status.setStatus(0);
		}
		catch (Pegas06FMException e)
		{
			status.setStatus(e.getErrorCode());
		}
		return status;
	}
}
