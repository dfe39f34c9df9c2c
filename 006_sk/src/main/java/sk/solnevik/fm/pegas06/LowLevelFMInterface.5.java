package sk.solnevik.fm.pegas06;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;

/**
 * Builds command frames for the fiscal machine in one shared buffer. A frame is 28, the device
 * number byte, a command byte, NUL-terminated text fields and EOT (4). Each public method hands
 * off to the p_ method of the same name and retries it once if p_fixError() returns true.
 */
public class LowLevelFMInterface
{
	/**
	 * Divisor for long values representing decimal numbers with 2 digits (x/100)
	 */
	private static final BigDecimal HUNDRED = new BigDecimal(100);
	/**
	 * Divisor for long values representing decimal numbers with 4 digits (x/10000)
	 */
	private static final BigDecimal TEN_THOUSAND = new BigDecimal(10000);
	/** fiscal machine version */
	private int version = 0;
    /** byte array for commands */
	protected ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
    
    /**
	 * Sends payment command 54 (0x36). The frame starts with 28 and the device number,
	 * every field is terminated by NUL and the frame ends with EOT (4). Zero amounts are
	 * sent as "0", the description is padded or cut to 10 characters.
	 * @param total amount, sent with 2 decimals
	 * @param payedAmount amount, sent with 2 decimals
	 * @param exchangeRate rate, sent with 4 decimals
	 * @param totalPayedAmount amount, sent with 2 decimals
	 * @throws Pegas06FMException if the version is not known or sending fails
	 */
	public void payment2(int deviceNumber, int rowNumber,
	int paymentNumber, double total, double payedAmount,
	double exchangeRate, String description, double totalPayedAmount) throws Pegas06FMException
	{
        // The retry passes the same arguments again, so the second frame is identical to the first
        // apart from any state changed by p_fixError().
        try
        {
            p_payment2(deviceNumber, rowNumber, paymentNumber, total, payedAmount,
            exchangeRate, description, totalPayedAmount);
        }
        catch (Pegas06FMException e)
        {
            // At most two attempts are made. Only when p_fixError() returns true is the same frame
            // rebuilt and sent once more, and a failure of that second attempt propagates without
            // another check. When it returns false, the first exception is rethrown unchanged.
            if(p_fixError())
            {
                p_payment2(deviceNumber, rowNumber, paymentNumber, total, payedAmount, exchangeRate,
                description, totalPayedAmount);
            } else
            {
                throw e;
            }
        }
	}
    
    private void p_payment2(int deviceNumber, int rowNumber,
	int paymentNumber, double total, double payedAmount,
	double exchangeRate, String description, double totalPayedAmount) throws Pegas06FMException
	{
		byte[] data;
		switch (version)
		{
		case 0:
			// While version is 0 the frame is not built and nothing is sent. The public wrapper
			// still catches this exception and retries once if p_fixError() returns true.
			throw new Pegas06FMException(-10005);
		default:
			synchronized (byteArray) {
				// The buffer is a shared field, so it must be cleared before each frame; otherwise
				// the bytes of the previous command would be sent in front of this one. Building
				// and sending both happen under this lock, so two threads on one instance cannot
				// interleave frames.
				byteArray.reset();

				byteArray.write(28);
				// write(int) keeps only the low 8 bits, so a device number of 257 goes out as 1.
				byteArray.write(deviceNumber);
				byteArray.write(0x36);

				// Numbers are sent as decimal text followed by a NUL terminator. Row 12 goes out
				// as the two characters "12", and -3 as "-3".
				byte[] intbuffer = (new StringBuilder()).append(rowNumber)
						.toString().getBytes();
				byteArray.write(intbuffer, 0, intbuffer.length);
				byteArray.write(0);

				intbuffer = (new StringBuilder()).append(paymentNumber)
						.toString().getBytes();
				byteArray.write(intbuffer, 0, intbuffer.length);
				byteArray.write(0);

				// The double goes through its decimal string, so 12.345 is read as exactly 12.345
				// and rounds half up to "12.35" instead of being affected by its binary form. NaN
				// or an infinite value makes the BigDecimal constructor throw
				// NumberFormatException, which is not a Pegas06FMException and so skips the retry.
				// The total is always sent with two decimals, so zero goes out as "0.00", not "0".
				BigDecimal dblVal = new BigDecimal((new StringBuilder()).append(
						total).toString());
				dblVal = dblVal.setScale(2, BigDecimal.ROUND_HALF_UP);
				byte[] buffer2 = dblVal.toString().getBytes();

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				// Only an exact zero, including -0.0, is sent as a bare "0". A value like 0.001 is
				// not zero and goes out as "0.00".
				if (payedAmount == 0)
				{
					buffer2 = "0".getBytes();
				} else
				{
					dblVal = new BigDecimal((new StringBuilder()).append(payedAmount)
							.toString());
					dblVal = dblVal.setScale(2, BigDecimal.ROUND_HALF_UP);
					buffer2 = dblVal.toString().getBytes();
				}

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				if (exchangeRate == 0)
				{
					buffer2 = "0".getBytes();
				} else
				{
					dblVal = new BigDecimal((new StringBuilder()).append(
							exchangeRate).toString());
					// Rates are rounded half up to four decimals: 1.23456 becomes "1.2346".
					dblVal = dblVal.setScale(4, BigDecimal.ROUND_HALF_UP);
					buffer2 = dblVal.toString().getBytes();
				}

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				// The description must not be null here, since equals is called on it. An empty
				// description sends an empty field (only the NUL). Any other text is padded with
				// spaces and cut to 10 characters, so "Cash" becomes "Cash" plus six spaces and
				// "Credit card" becomes "Credit car". The cut counts characters, not encoded
				// bytes.
				if (description.equals(""))
				{
					buffer2 = charsetEncode("");
				} else
				{
					buffer2 = charsetEncode((new StringBuilder()).append(
							(new StringBuilder(String.valueOf(description))).append("          ").toString())
							.substring(0, 10)
							.toString());
				}
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				if (totalPayedAmount == 0)
				{
					buffer2 = "0".getBytes();
				} else
				{
					dblVal = new BigDecimal((new StringBuilder()).append(
					totalPayedAmount).toString());
					dblVal = dblVal.setScale(2, BigDecimal.ROUND_HALF_UP);
					buffer2 = dblVal.toString().getBytes();
				}
				byteArray.write(buffer2, 0, buffer2.length);
                byteArray.write(0);
				// Every field, including the last, ends with NUL, and EOT (4) then closes the
				// frame.
				byteArray.write(4);

				// toByteArray returns a copy, so a later reset of the buffer does not change data.
				data = byteArray.toByteArray();

				// dataOut is called while the lock is still held, so no other command can reset
				// the buffer during sending.
				dataOut(data);
			}
		}
	}
    /**
	 * Sends payment command 54 (0x36) like the double variant.
	 * @param total long value with 2 implied decimals
	 * @param payedAmount long value with 2 implied decimals
	 * @param exchangeRate long value with 4 implied decimals
	 * @param totalPayedAmount long value with 2 implied decimals
	 * @throws Pegas06FMException if the version is not known or sending fails
	 */
	public void payment2(int deviceNumber, int rowNumber, int paymentNumber,
			long total, long payedAmount, long exchangeRate, String description, long totalPayedAmount)
			throws Pegas06FMException
	{
        try
        {
            // Same single retry as the double variant: a second failure is not caught.
            p_payment2(deviceNumber, rowNumber, paymentNumber, total, payedAmount,
            exchangeRate, description, totalPayedAmount);
        }
        catch (Pegas06FMException e)
        {
            if(p_fixError())
            {
                p_payment2(deviceNumber, rowNumber, paymentNumber, total, payedAmount, exchangeRate,
                description, totalPayedAmount);
            } else
            {
                throw e;
            }
        }
	}
    
    private void p_payment2(int deviceNumber, int rowNumber, int paymentNumber,
			long total, long payedAmount, long exchangeRate, String description, long totalPayedAmount)
			throws Pegas06FMException
	{
		byte[] data;
		switch (version)
		{
		case 0:
			throw new Pegas06FMException(-10005);
		default:
			synchronized (byteArray) {
				byteArray.reset();

				byteArray.write(28);
				byteArray.write(deviceNumber);
				byteArray.write(0x36);

				byte[] buffer2 = (new StringBuilder()).append(rowNumber)
						.toString().getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				buffer2 = (new StringBuilder()).append(paymentNumber)
						.toString().getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				BigDecimal dblVal = new BigDecimal((new StringBuilder()).append(
				total).toString());
				// Dividing a long by 100 always gives an exact result, so divide needs no rounding
				// mode and setScale then only pads. 1234 becomes "12.34", 1200 becomes "12.00" and
				// -5 becomes "-0.05".
				dblVal = dblVal.divide(HUNDRED);
				dblVal = dblVal.setScale(2, BigDecimal.ROUND_HALF_UP);
				buffer2 = dblVal.toString().getBytes();

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				// The zero check is on the raw long, so 0 sends "0" while 1 already sends "0.01".
				if (payedAmount == 0)
				{
					buffer2 = "0".getBytes();
				} else
				{
					dblVal = new BigDecimal((new StringBuilder()).append(payedAmount)
							.toString());
					dblVal = dblVal.divide(HUNDRED);
					dblVal = dblVal.setScale(2, BigDecimal.ROUND_HALF_UP);
					buffer2 = dblVal.toString().getBytes();
				}

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				if (exchangeRate == 0)
				{
					buffer2 = "0".getBytes();
				} else
				{
					dblVal = new BigDecimal((new StringBuilder()).append(
							exchangeRate).toString());
					// Dividing by 10000 is exact as well: 12345 becomes "1.2345" and 10000 becomes
					// "1.0000".
					dblVal = dblVal.divide(TEN_THOUSAND);
					dblVal = dblVal.setScale(4, BigDecimal.ROUND_HALF_UP);
					buffer2 = dblVal.toString().getBytes();
				}

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				if (description.equals(""))
				{
					buffer2 = charsetEncode("");
				} else
				{
					buffer2 = charsetEncode((new StringBuilder()).append(
							(new StringBuilder(String.valueOf(description))).append("          ").toString())
							.substring(0, 10)
							.toString());
				}
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);
				
				if (totalPayedAmount == 0)
				{
					buffer2 = "0".getBytes();
				} else
				{
					dblVal = new BigDecimal((new StringBuilder()).append(
					totalPayedAmount).toString());
					// The long amount is divided by 100 exactly, as for the total: 150 becomes
					// "1.50".
					dblVal = dblVal.divide(HUNDRED);
					dblVal = dblVal.setScale(2, BigDecimal.ROUND_HALF_UP);
					buffer2 = dblVal.toString().getBytes();
				}
				byteArray.write(buffer2, 0, buffer2.length);
                byteArray.write(0);
				byteArray.write(4);

				data = byteArray.toByteArray();

				dataOut(data);
			}
		}
	}
    /**
	 * Sends payment command 54 (0x36) with a "+" written before the exchange rate.
	 * @param total amount, sent with 2 decimals
	 * @param payedAmount amount, sent with 2 decimals
	 * @param exchangeRate rate, sent with 4 decimals
	 * @param totalPayedAmount amount, sent with 2 decimals
	 * @throws Pegas06FMException if the version is not known or sending fails
	 */
	public void payment3(int deviceNumber, int rowNumber,
	int paymentNumber, double total, double payedAmount,
	double exchangeRate, String description, double totalPayedAmount) throws Pegas06FMException
	{
        try
        {
            p_payment3(deviceNumber, rowNumber, paymentNumber, total, payedAmount,
            exchangeRate, description, totalPayedAmount);
        }
        catch (Pegas06FMException e)
        {
            if(p_fixError())
            {
                p_payment3(deviceNumber, rowNumber, paymentNumber, total, payedAmount, exchangeRate,
                description, totalPayedAmount);
            } else
            {
                throw e;
            }
        }
	}
    
    private void p_payment3(int deviceNumber, int rowNumber,
	int paymentNumber, double total, double payedAmount,
	double exchangeRate, String description, double totalPayedAmount) throws Pegas06FMException
	{
		byte[] data;
		switch (version)
		{
		case 0:
			throw new Pegas06FMException(-10005);
		default:
			synchronized (byteArray) {
				byteArray.reset();

				byteArray.write(28);
				byteArray.write(deviceNumber);
				byteArray.write(0x36);

				byte[] buffer2 = (new StringBuilder()).append(rowNumber)
						.toString().getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				buffer2 = (new StringBuilder()).append(paymentNumber)
						.toString().getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				BigDecimal dblVal = new BigDecimal((new StringBuilder()).append(
						total).toString());
				dblVal = dblVal.setScale(2, BigDecimal.ROUND_HALF_UP);
				buffer2 = dblVal.toString().getBytes();

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				if (payedAmount == 0)
				{
					buffer2 = "0".getBytes();
				} else
				{
					dblVal = new BigDecimal((new StringBuilder()).append(payedAmount)
							.toString());
					dblVal = dblVal.setScale(2, BigDecimal.ROUND_HALF_UP);
					buffer2 = dblVal.toString().getBytes();
				}

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				// The "+" has no NUL after it, so it becomes the first character of the
				// exchange-rate field: 1.23456 goes out as "+1.2346" and zero as "+0". This sign
				// is the only difference from payment2.
				buffer2 = "+".getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				
				if (exchangeRate == 0)
				{
					buffer2 = "0".getBytes();
				} else
				{
					dblVal = new BigDecimal((new StringBuilder()).append(
							exchangeRate).toString());
					dblVal = dblVal.setScale(4, BigDecimal.ROUND_HALF_UP);
					buffer2 = dblVal.toString().getBytes();
				}

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				// The description handling is the same as in payment2: an empty string gives an
				// empty field, and other text is fixed to 10 characters.
				if (description.equals(""))
				{
					buffer2 = charsetEncode("");
				} else
				{
					buffer2 = charsetEncode((new StringBuilder()).append(
							(new StringBuilder(String.valueOf(description))).append("          ").toString())
							.substring(0, 10)
							.toString());
				}
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				if (totalPayedAmount == 0)
				{
					buffer2 = "0".getBytes();
				} else
				{
					dblVal = new BigDecimal((new StringBuilder()).append(
					totalPayedAmount).toString());
					dblVal = dblVal.setScale(2, BigDecimal.ROUND_HALF_UP);
					buffer2 = dblVal.toString().getBytes();
				}
				byteArray.write(buffer2, 0, buffer2.length);
                byteArray.write(0);
				byteArray.write(4);

				data = byteArray.toByteArray();

				dataOut(data);
			}
		}
	}
    /**
	 * Sends payment command 54 (0x36) with a "+" written before the exchange rate.
	 * @param total long value with 2 implied decimals
	 * @param payedAmount long value with 2 implied decimals
	 * @param exchangeRate long value with 4 implied decimals
	 * @param totalPayedAmount long value with 2 implied decimals
	 * @throws Pegas06FMException if the version is not known or sending fails
	 */
	public void payment3(int deviceNumber, int rowNumber, int paymentNumber,
			long total, long payedAmount, long exchangeRate, String description, long totalPayedAmount)
			throws Pegas06FMException
	{
        try
        {
            p_payment3(deviceNumber, rowNumber, paymentNumber, total, payedAmount,
            exchangeRate, description, totalPayedAmount);
        }
        catch (Pegas06FMException e)
        {
            if(p_fixError())
            {
                p_payment3(deviceNumber, rowNumber, paymentNumber, total, payedAmount, exchangeRate,
                description, totalPayedAmount);
            } else
            {
                throw e;
            }
        }
	}
    
    private void p_payment3(int deviceNumber, int rowNumber, int paymentNumber,
			long total, long payedAmount, long exchangeRate, String description, long totalPayedAmount)
			throws Pegas06FMException
	{
		byte[] data;
		switch (version)
		{
		case 0:
			throw new Pegas06FMException(-10005);
		default:
			synchronized (byteArray) {
				byteArray.reset();

				byteArray.write(28);
				byteArray.write(deviceNumber);
				byteArray.write(0x36);

				byte[] buffer2 = (new StringBuilder()).append(rowNumber)
						.toString().getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				buffer2 = (new StringBuilder()).append(paymentNumber)
						.toString().getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				BigDecimal dblVal = new BigDecimal((new StringBuilder()).append(
				total).toString());
				dblVal = dblVal.divide(HUNDRED);
				dblVal = dblVal.setScale(2, BigDecimal.ROUND_HALF_UP);
				buffer2 = dblVal.toString().getBytes();

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				if (payedAmount == 0)
				{
					buffer2 = "0".getBytes();
				} else
				{
					dblVal = new BigDecimal((new StringBuilder()).append(payedAmount)
							.toString());
					dblVal = dblVal.divide(HUNDRED);
					dblVal = dblVal.setScale(2, BigDecimal.ROUND_HALF_UP);
					buffer2 = dblVal.toString().getBytes();
				}

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				// As in the double variant, the "+" prefixes the rate field, so 12345 goes out as
				// "+1.2345".
				buffer2 = "+".getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				
				if (exchangeRate == 0)
				{
					buffer2 = "0".getBytes();
				} else
				{
					dblVal = new BigDecimal((new StringBuilder()).append(
							exchangeRate).toString());
					// Dividing by 10000 is exact, so the following setScale only pads: 5 becomes
					// "0.0005".
					dblVal = dblVal.divide(TEN_THOUSAND);
					dblVal = dblVal.setScale(4, BigDecimal.ROUND_HALF_UP);
					buffer2 = dblVal.toString().getBytes();
				}

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				// An empty description gives an empty field here too, and a null one fails on
				// equals before anything is sent.
				if (description.equals(""))
				{
					buffer2 = charsetEncode("");
				} else
				{
					buffer2 = charsetEncode((new StringBuilder()).append(
							(new StringBuilder(String.valueOf(description))).append("          ").toString())
							.substring(0, 10)
							.toString());
				}
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

	            if (totalPayedAmount == 0)
				{
					buffer2 = "0".getBytes();
				} else
				{
					dblVal = new BigDecimal((new StringBuilder()).append(
					totalPayedAmount).toString());
					dblVal = dblVal.divide(HUNDRED);
					dblVal = dblVal.setScale(2, BigDecimal.ROUND_HALF_UP);
					buffer2 = dblVal.toString().getBytes();
				}
				byteArray.write(buffer2, 0, buffer2.length);
                byteArray.write(0);
				byteArray.write(4);

				data = byteArray.toByteArray();

				dataOut(data);
			}
		}
	}
    /**
	 * Sends payment command 48 (0x30) with a "+" written before the exchange rate.
	 * This command does not check the version.
	 * @param total amount, sent with 2 decimals
	 * @param payedAmount amount, sent with 2 decimals
	 * @param exchangeRate rate, sent with 4 decimals
	 * @throws Pegas06FMException if sending fails
	 */
	public void payment1(int deviceNumber, int rowNumber,
	int paymentNumber, double total, double payedAmount,
	double exchangeRate, String description) throws Pegas06FMException
	{
        try
        {
            p_payment1(deviceNumber, rowNumber, paymentNumber, total, payedAmount,
            exchangeRate, description);
        }
        catch (Pegas06FMException e)
        {
            if(p_fixError())
            {
                p_payment1(deviceNumber, rowNumber, paymentNumber, total, payedAmount, exchangeRate,
                description);
            } else
            {
                throw e;
            }
        }
	}
    
    private void p_payment1(int deviceNumber, int rowNumber,
	int paymentNumber, double total, double payedAmount,
	double exchangeRate, String description) throws Pegas06FMException
	{
		byte[] data;
			// There is no version check here, so this command is sent even while version is 0.
			synchronized (byteArray) {
				byteArray.reset();

				byteArray.write(28);
				byteArray.write(deviceNumber);
				byteArray.write(0x30);

    			byte[] buffer2 = (new StringBuilder()).append(rowNumber)
						.toString().getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);
   				
				buffer2 = (new StringBuilder()).append(paymentNumber)
						.toString().getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);
				
				BigDecimal dblVal = new BigDecimal((new StringBuilder()).append(
				total).toString());
				dblVal = dblVal.setScale(2, BigDecimal.ROUND_HALF_UP);
				buffer2 = dblVal.toString().getBytes();

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);
				
				if (payedAmount == 0)
				{
					buffer2 = "0".getBytes();
				} else
				{
					dblVal = new BigDecimal((new StringBuilder()).append(payedAmount)
							.toString());
					dblVal = dblVal.setScale(2, BigDecimal.ROUND_HALF_UP);
					buffer2 = dblVal.toString().getBytes();
				}

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				buffer2 = "+".getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				
				if (exchangeRate == 0)
				{
					buffer2 = "0".getBytes();
				} else
				{
					dblVal = new BigDecimal((new StringBuilder()).append(
							exchangeRate).toString());
					dblVal = dblVal.setScale(4, BigDecimal.ROUND_HALF_UP);
					buffer2 = dblVal.toString().getBytes();
				}

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				// Unlike payment2 and payment3, there is no empty check here. An empty description
				// goes out as ten spaces, and a null one as "null" followed by six spaces.
				buffer2 = charsetEncode((new StringBuilder()).append(
						(new StringBuilder(String.valueOf(description))).append("          ").toString())
						.substring(0, 10)
						.toString());
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);
				byteArray.write(4);

				data = byteArray.toByteArray();

				dataOut(data);
		}
	}
    /**
	 * Sends payment command 48 (0x30) like the double variant.
	 * @param total long value with 2 implied decimals
	 * @param payedAmount long value with 2 implied decimals
	 * @param exchangeRate long value with 4 implied decimals
	 * @throws Pegas06FMException if sending fails
	 */
	public void payment1(int deviceNumber, int rowNumber,
	int paymentNumber, long total, long payedAmount,
	long exchangeRate, String description) throws Pegas06FMException
	{
        try
        {
            p_payment1(deviceNumber, rowNumber, paymentNumber, total, payedAmount,
            exchangeRate, description);
        }
        catch (Pegas06FMException e)
        {
            if(p_fixError())
            {
                p_payment1(deviceNumber, rowNumber, paymentNumber, total, payedAmount, exchangeRate,
                description);
            } else
            {
                throw e;
            }
        }
	}
    
    private void p_payment1(int deviceNumber, int rowNumber,
	int paymentNumber, long total, long payedAmount,
	long exchangeRate, String description) throws Pegas06FMException
	{
		byte[] data;
			// There is no version check here either, unlike the long variants of payment2 and
			// payment3.
			synchronized (byteArray) {
				byteArray.reset();

				byteArray.write(28);
				byteArray.write(deviceNumber);
				byteArray.write(0x30);

				byte[] buffer2 = (new StringBuilder()).append(rowNumber)
						.toString().getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				buffer2 = (new StringBuilder()).append(paymentNumber)
						.toString().getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				BigDecimal dblVal = new BigDecimal((new StringBuilder()).append(
				total).toString());
				dblVal = dblVal.divide(HUNDRED);
				dblVal = dblVal.setScale(2, BigDecimal.ROUND_HALF_UP);
				buffer2 = dblVal.toString().getBytes();

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				if (payedAmount == 0)
				{
					buffer2 = "0".getBytes();
				} else
				{
					dblVal = new BigDecimal((new StringBuilder()).append(payedAmount)
							.toString());
					dblVal = dblVal.divide(HUNDRED);
					dblVal = dblVal.setScale(2, BigDecimal.ROUND_HALF_UP);
					buffer2 = dblVal.toString().getBytes();
				}

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				buffer2 = "+".getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				
				if (exchangeRate == 0)
				{
					buffer2 = "0".getBytes();
				} else
				{
					dblVal = new BigDecimal((new StringBuilder()).append(
							exchangeRate).toString());
					dblVal = dblVal.divide(TEN_THOUSAND);
					dblVal = dblVal.setScale(4, BigDecimal.ROUND_HALF_UP);
					buffer2 = dblVal.toString().getBytes();
				}

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				// As in the double variant, an empty description becomes ten spaces and a null one
				// becomes "null" padded to ten characters.
				buffer2 = charsetEncode((new StringBuilder()).append(
						(new StringBuilder(String.valueOf(description))).append("          ").toString())
						.substring(0, 10)
						.toString());
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);
				byteArray.write(4);

				data = byteArray.toByteArray();

				dataOut(data);
		}
	}
	/**
	 * Sends command 43 (0x2b) with the row number and the description text,
	 * each terminated by NUL, followed by EOT (4).
	 * @param deviceNumber number/ID of the Fiscal Machine
	 * @param rowNumber row number (number)
	 * @param description description text
	 * @throws Pegas06FMException if some error
	 */
	public void destroyParagon(int deviceNumber, int rowNumber, String description) throws Pegas06FMException
	{
        try
        {
            // Same single retry as the payment commands: at most two attempts.
            p_destroyParagon(deviceNumber, rowNumber, description);
        }
        catch (Pegas06FMException e)
        {
            if(p_fixError())
            {
                p_destroyParagon(deviceNumber, rowNumber, description);
            } else
            {
                throw e;
            }
        }
    }
    
    private void p_destroyParagon(int deviceNumber, int rowNumber, String description) throws Pegas06FMException
	{
		byte[] data;
			synchronized (byteArray) {
				byteArray.reset();

				byteArray.write(28);
				byteArray.write(deviceNumber);
				// The character literal is the command byte: '+' is 43 (0x2b).
				byteArray.write('+');

				byte[] buffer2 = (new StringBuilder()).append(rowNumber)
						.toString().getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);
				
				// The text is sent at full length, with no padding or cut. A null description is
				// appended as the four characters "null".
				buffer2 = charsetEncode((new StringBuilder()).append(description).toString());
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);
				
				byteArray.write(4);

				data = byteArray.toByteArray();

				dataOut(data);
		}
	}
	/**
	 * Sends command 42 (0x2a) without parameters, followed by EOT (4).
	 * @param deviceNumber number/ID of the Fiscal Machine
	 * @throws Pegas06FMException if some error
	 */
	public void repeatParagon(int deviceNumber) throws Pegas06FMException
	{
        try
        {
            p_repeatParagon(deviceNumber);
        }
        catch (Pegas06FMException e)
        {
            if(p_fixError())
            {
                p_repeatParagon(deviceNumber);
            } else
            {
                throw e;
            }
        }
    }
    
    private void p_repeatParagon(int deviceNumber) throws Pegas06FMException
	{
		byte[] data;
			synchronized (byteArray) {
				byteArray.reset();

				byteArray.write(28);
				byteArray.write(deviceNumber);
				// '*' is the command byte 42 (0x2a). This frame has no fields, so EOT follows the
				// command directly.
				byteArray.write('*');
				
				byteArray.write(4);

				data = byteArray.toByteArray();

				dataOut(data);
		}
	}
	/**
	 * Sends command 49 (0x31) with the row number and the text,
	 * each terminated by NUL, followed by EOT (4).
	 * @param deviceNumber number/ID of the Fiscal Machine
	 * @param rowNumber row number (number)
	 * @param text text for printing
	 * @throws Pegas06FMException if some error
	 */
	public void printAnnouncement(int deviceNumber, int rowNumber, String text) throws Pegas06FMException
	{
        try
        {
            p_printAnnouncement(deviceNumber, rowNumber, text);
        }
        catch (Pegas06FMException e)
        {
            if(p_fixError())
            {
                p_printAnnouncement(deviceNumber, rowNumber, text);
            } else
            {
                throw e;
            }
        }
    }
    
    private void p_printAnnouncement(int deviceNumber, int rowNumber, String text) throws Pegas06FMException
	{
		byte[] data;
			synchronized (byteArray) {
				byteArray.reset();

				byteArray.write(28);
				byteArray.write(deviceNumber);
				// '1' is the command byte 49 (0x31).
				byteArray.write('1');

				byte[] buffer2 = (new StringBuilder()).append(rowNumber)
						.toString().getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);
				
				// The text is sent at full length, with no padding or cut, and a null text goes
				// out as "null".
				buffer2 = charsetEncode((new StringBuilder()).append(text).toString());
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);
				
				byteArray.write(4);

				data = byteArray.toByteArray();

				dataOut(data);
		}
	}
	/**
	 * Sends command 50 (0x32) with the row number and the text,
	 * each terminated by NUL, followed by EOT (4).
	 * @param deviceNumber number/ID of the Fiscal Machine
	 * @param rowNumber row number (number)
	 * @param text text for printing
	 * @throws Pegas06FMException if some error
	 */
	public void printAnnouncementNF(int deviceNumber, int rowNumber, String text) throws Pegas06FMException
	{
        try
        {
            p_printAnnouncementNF(deviceNumber, rowNumber, text);
        }
        catch (Pegas06FMException e)
        {
            if(p_fixError())
            {
                p_printAnnouncementNF(deviceNumber, rowNumber, text);
            } else
            {
                throw e;
            }
        }
    }
    
    private void p_printAnnouncementNF(int deviceNumber, int rowNumber, String text) throws Pegas06FMException
	{
		byte[] data;
			synchronized (byteArray) {
				byteArray.reset();

				byteArray.write(28);
				byteArray.write(deviceNumber);
				// '2' is the command byte 50 (0x32). The frame layout is the same as for
				// printAnnouncement.
				byteArray.write('2');

				byte[] buffer2 = (new StringBuilder()).append(rowNumber)
						.toString().getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);
				
				buffer2 = charsetEncode((new StringBuilder()).append(text).toString());
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);
				// EOT follows the NUL of the last field directly.
				byteArray.write(4);

				data = byteArray.toByteArray();

				dataOut(data);
		}
	}
}
