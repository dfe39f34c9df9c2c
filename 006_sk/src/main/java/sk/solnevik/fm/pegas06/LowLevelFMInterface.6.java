package sk.solnevik.fm.pegas06;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;

/**
 * Rozhranie pre tlacove zariadenie Pegas06.
 * Kazdy prikaz zacina 0x1C, cislom zariadenia a kodom prikazu,
 * polia su ukoncene 0x00 a cely prikaz 0x04.
 */
public class LowLevelFMInterface
{
	/**
	 * While version is 0, the commands that switch on it throw Pegas06FMException(-10005) and send
	 * nothing. setVAT also uses it to choose the format of the diff field.
	 */
	private int version = 0;
	
	/**
	 * This is the shared frame buffer. Every command locks on it, resets it and holds the lock
	 * through dataOut, so frames from different threads never mix or get sent out of order.
	 * Subclasses that use it must lock on it the same way.
	 */
	protected ByteArrayOutputStream byteArray = new ByteArrayOutputStream();

	
	private static final BigDecimal TEN_THOUSAND = new BigDecimal(10000);
	private static final BigDecimal MILLION = new BigDecimal(1000000);
	
	
	/**
	 * The frame is sent once. On a Pegas06FMException, p_fixError decides what happens: false
	 * rethrows the first exception, and true sends the same frame once more and lets a second
	 * failure reach the caller. Commands without such a wrapper are never retried.
	 */
	public void printDisplay( int count, int line, String format, String text) throws Pegas06FMException
	{
		try
		{
			p_printDisplay(count, line, format, text);
		}
		catch (Pegas06FMException e)
		{
			if(!p_fixError())
			{
				throw e;
			}
			p_printDisplay(count, line, format, text);
		}
	}
	
	private void p_printDisplay( int count, int line, String format, String text) throws Pegas06FMException
	{
		synchronized (byteArray)
		{
			{
				byte[] byteBuffer;

				byteArray.reset();
				byteArray.write((int)(0x1C));
				// Only the low eight bits of count are written, so a device number above 255 wraps
				// (256 goes as 0). The same applies to every command.
				byteArray.write(count);
				byteArray.write((int)(0xC5));
				// Numeric fields go as their decimal digits, so line 2 is sent as "2" and -1 as
				// "-1".
				byteBuffer = (line+"").getBytes();
				byteArray.write(byteBuffer, 0, byteBuffer.length); // line
				byteArray.write(0x00);
				// Appending "" turns a null format or text into the four characters "null" instead
				// of failing.
				byteBuffer = charsetEncode(format+"");
				byteArray.write(byteBuffer, 0, byteBuffer.length); // format string
				byteArray.write(0x00);
				byteBuffer = charsetEncode(text+"");
				byteArray.write(byteBuffer, 0, byteBuffer.length); // text
				byteArray.write(0x00);
				byteArray.write(0x04);

				byte[] data = byteArray.toByteArray ();

				dataOut( data);
			}
		}
	}
	
	
	public void printDisplay2( int count, int mode, String text)  throws Pegas06FMException
	{
		try
		{
			p_printDisplay2(count, mode, text);
		}
		catch (Pegas06FMException e)
		{
			if(!p_fixError())
			{
				throw e;
			}
			p_printDisplay2(count, mode, text);
		}
	}
	
	private void p_printDisplay2( int count, int mode, String text)  throws Pegas06FMException
	{
		// Version 0 is rejected before the lock is taken, so no bytes are built or sent.
		switch(this.version)
		{
			case 0:
				throw new Pegas06FMException(-10005);
			default:
				synchronized (byteArray)
				{
					{
						byte[] byteBuffer;
		
						byteArray.reset();
						byteArray.write((int)(0x1C));
						byteArray.write(count);
						byteArray.write((int)(0xC8));
						byteBuffer = (mode+"").getBytes();
						byteArray.write(byteBuffer, 0, byteBuffer.length); // mode
						byteArray.write(0x00);
						byteBuffer = charsetEncode(text+"");
						byteArray.write(byteBuffer, 0, byteBuffer.length); // text
						byteArray.write(0x00);
						byteArray.write(0x04);
		
						byte[] data = byteArray.toByteArray ();
		
						dataOut( data);
					}
				}
		}
	}
	
	
	public void printBC( int count, int format, String data)  throws Pegas06FMException
	{
		try
		{
			p_printBC(count, format, data);
		}
		catch (Pegas06FMException e)
		{
			if(!p_fixError())
			{
				throw e;
			}
			p_printBC(count, format, data);
		}
	}
	
	private void p_printBC( int count, int format, String data)  throws Pegas06FMException
	{
		switch(this.version)
		{
			case 0:
				throw new Pegas06FMException(-10005);
			default:
				synchronized (byteArray)
				{
					{
						byte[] byteBuffer;
		
						byteArray.reset();
						byteArray.write((int)(0x1C));
						byteArray.write(count);
						byteArray.write((int)(0x37));
						byteBuffer = (format+"").getBytes();
						byteArray.write(byteBuffer, 0, byteBuffer.length); // format
						byteArray.write(0x00);
						byteBuffer = charsetEncode(data+"");
						byteArray.write(byteBuffer, 0, byteBuffer.length); // data
						byteArray.write(0x00);
						byteArray.write(0x04);
		
						byte[] data3 = byteArray.toByteArray ();
		
						dataOut( data3);
					}
				}
		}
	}
	


	public void setDKP(int count, String password, String DKP)  throws Pegas06FMException
	{
		switch(this.version)
		{
			case 0:
				throw new Pegas06FMException(-10005);
			default:
				synchronized (byteArray)
				{
					{
						byte[] byteBuffer;
		
						byteArray.reset();
						byteArray.write((int)(0x1C));
						byteArray.write(count);
						byteArray.write((int)(0xD3));
						byteBuffer = charsetEncode(password+"");
						byteArray.write(byteBuffer, 0, byteBuffer.length); // password
						byteArray.write(0x00);
						// DKP is encoded with the platform default charset, not charsetEncode, and
						// a null DKP throws NullPointerException before anything is sent. A null
						// password, by contrast, is sent as "null".
						byteBuffer = DKP.getBytes();
						byteArray.write(byteBuffer, 0, byteBuffer.length); // DKP
						byteArray.write(0x00);
						byteArray.write(0x04);
		
						byte[] data = byteArray.toByteArray ();
		
						dataOut( data);
					}
				}
		}
	}
	
	/**
	 * Sends four decimal fields, in the order pos, font, high, low.
	 */
	public void setBCparm( int count, int pos, int font, int high, int low)  throws Pegas06FMException
	{
		switch(this.version)
		{
			case 0:
				throw new Pegas06FMException(-10005);
			default:
				synchronized (byteArray)
				{
					{
						byte[] byteBuffer;
		
						byteArray.reset();
						byteArray.write((int)(0x1C));
						byteArray.write(count);
						byteArray.write((int)(0xD5));
						byteBuffer = (pos+"").getBytes();
						byteArray.write(byteBuffer, 0, byteBuffer.length); // BC POS
						byteArray.write(0x00);
						byteBuffer = (font+"").getBytes();
						byteArray.write(byteBuffer, 0, byteBuffer.length); // BC font
						byteArray.write(0x00);
						byteBuffer = (high+"").getBytes();
						byteArray.write(byteBuffer, 0, byteBuffer.length); // BC high
						byteArray.write(0x00);
						byteBuffer = (low+"").getBytes();
						byteArray.write(byteBuffer, 0, byteBuffer.length); // BC low
						byteArray.write(0x00);
						byteArray.write(0x04);
		
						byte[] data = byteArray.toByteArray ();
		
						dataOut( data);
					}
				}
		}
	}
	
	public void setPRNcolumns( int count,  int prncol)  throws Pegas06FMException
	{
		switch(this.version)
		{
			case 0:
				throw new Pegas06FMException(-10005);
			default:
				synchronized (byteArray)
				{
					{
						byte[] byteBuffer;
		
						byteArray.reset();
						byteArray.write((int)(0x1C));
						byteArray.write(count);
						byteArray.write((int)(0xD8));
						byteBuffer = (prncol+"").getBytes();
						byteArray.write(byteBuffer, 0, byteBuffer.length); // prncol
						byteArray.write(0x00);
						byteArray.write(0x04);
		
						byte[] data = byteArray.toByteArray ();
		
						dataOut( data);
					}
				}
		}
	}
	
	public void setPParameter( int count, String password, int f1, int f2)  throws Pegas06FMException
	{
		switch(this.version)
		{
			case 0:
				throw new Pegas06FMException(-10005);
			default:
				synchronized (byteArray)
				{
					{
						byte[] byteBuffer;
		
						byteArray.reset();
						byteArray.write((int)(0x1C));
						byteArray.write(count);
						byteArray.write((int)(0xD6));
						byteBuffer = charsetEncode(password+"");
						byteArray.write(byteBuffer, 0, byteBuffer.length); // password
						byteArray.write(0x00);
						byteBuffer = (f1+"").getBytes();
						byteArray.write(byteBuffer, 0, byteBuffer.length); // f1
						byteArray.write(0x00);
						byteBuffer = (f2+"").getBytes();
						byteArray.write(byteBuffer, 0, byteBuffer.length); // f2
						byteArray.write(0x00);
						byteArray.write(0x04);
		
						byte[] data = byteArray.toByteArray ();
		
						dataOut( data);
					}
				}
		}
	}
	
	public void setProfile( int count, String password, int prncol)  throws Pegas06FMException
	{
		switch(this.version)
		{
			case 0:
				throw new Pegas06FMException(-10005);
			default:
				synchronized (byteArray)
				{
					{
						byte[] byteBuffer;
		
						byteArray.reset();
						byteArray.write((int)(0x1C));
						byteArray.write(count);
						byteArray.write((int)(0xD9));
						byteBuffer = charsetEncode(password+"");
						byteArray.write(byteBuffer, 0, byteBuffer.length); // password
						byteArray.write(0x00);
						byteBuffer = (prncol+"").getBytes();
						byteArray.write(byteBuffer, 0, byteBuffer.length); // profile
						byteArray.write(0x00);
						byteArray.write(0x04);
		
						byte[] data = byteArray.toByteArray ();
		
						dataOut( data);
					}
				}
		}
	}
	
	public void closeELJcard( int count)  throws Pegas06FMException
	{
		switch(this.version)
		{
			case 0:
				throw new Pegas06FMException(-10005);
			default:
				synchronized (byteArray)
				{
					{
						byteArray.reset();
						byteArray.write((int)(0x1C));
						byteArray.write(count);
						// This frame has no fields; it is only 1C, count, F7 and 04.
						byteArray.write((int)(0xF7));
						byteArray.write(0x04);
		
						byte[] data = byteArray.toByteArray ();
		
						dataOut( data);
					}
				}
		}
	}
	
	public void clearDisplay(int count, int mode, String text) throws Pegas06FMException
	{
		try
		{
			p_clearDisplay(count, mode, text);
		}
		catch (Pegas06FMException e)
		{
			if(!p_fixError())
			{
				throw e;
			}
			p_clearDisplay(count, mode, text);
		}
	}
	
	private void p_clearDisplay(int count, int mode, String text) throws Pegas06FMException
	{
		synchronized (byteArray)
		{
			{
				byte[] byteBuffer;

				byteArray.reset();
				byteArray.write((int)(0x1C));
				byteArray.write(count);
				byteArray.write((int)(0xC6));
				byteBuffer = (mode+"").getBytes();
				byteArray.write(byteBuffer, 0, byteBuffer.length); // mode
				byteArray.write(0x00);
				byteBuffer = charsetEncode(text+"");
				byteArray.write(byteBuffer, 0, byteBuffer.length); // escape sequence
				byteArray.write(0x00);
				byteArray.write(0x04);

				byte[] data = byteArray.toByteArray ();

				dataOut( data);
			}
		}
	}
	
	public void setPreline( int count, String text) throws Pegas06FMException
	{
		try
		{
			p_setPreline(count, text);
		}
		catch (Pegas06FMException e)
		{
			if(!p_fixError())
			{
				throw e;
			}
			p_setPreline(count, text);
		}
	}
	
	private void p_setPreline( int count, String text) throws Pegas06FMException
	{
		synchronized (byteArray)
		{
			{
				byte[] byteBuffer;

				byteArray.reset();
				byteArray.write((int)(0x1C));
				byteArray.write(count);
				byteArray.write((int)(0xC3));
				// Unlike the display commands, no "" is appended here, so a null text reaches
				// charsetEncode as null.
				byteBuffer = charsetEncode(text);
				byteArray.write(byteBuffer, 0, byteBuffer.length); // text pre
				byteArray.write(0x00);
				byteArray.write(0x04);

				byte[] data = byteArray.toByteArray ();

				dataOut( data);
			}
		}
	}
	
	public void setPostline( int count, String text) throws Pegas06FMException
	{
		try
		{
			p_setPostline(count, text);
		}
		catch (Pegas06FMException e)
		{
			if(!p_fixError())
			{
				throw e;
			}
			p_setPostline(count, text);
		}
	}
	
	private void p_setPostline( int count, String text) throws Pegas06FMException
	{
		synchronized (byteArray)
		{
			{
				byte[] byteBuffer;

				byteArray.reset();
				byteArray.write((int)(0x1C));
				byteArray.write(count);
				byteArray.write((int)(0xC4));
				byteBuffer = charsetEncode(text);
				byteArray.write(byteBuffer, 0, byteBuffer.length); // text post
				byteArray.write(0x00);
				byteArray.write(0x04);

				byte[] data = byteArray.toByteArray ();

				dataOut( data);
			}
		}
	}
	
	/**
	 * This command is sent once, with no p_fixError retry, so any failure reaches the caller
	 * directly.
	 */
	public void fiscalization(  int count, String password, String dkp) throws Pegas06FMException
	{
		synchronized (byteArray)
		{
			{
				byte[] byteBuffer;

				byteArray.reset();
				byteArray.write((int)(0x1C));
				byteArray.write(count);
				byteArray.write((int)(0xB0));
				byteBuffer = charsetEncode(password);
				byteArray.write(byteBuffer, 0, byteBuffer.length); // password
				byteArray.write(0x00);
				byteBuffer = charsetEncode(dkp);
				byteArray.write(byteBuffer, 0, byteBuffer.length); // dkp
				byteArray.write(0x00);
				byteArray.write(0x04);

				byte[] data = byteArray.toByteArray ();

				dataOut( data);
			}
		}
	}
	
	public void setDateTime( int count, String datetime)  throws Pegas06FMException
	{
		try
		{
			p_setDateTime(count, datetime);
		}
		catch (Pegas06FMException e)
		{
			if(!p_fixError())
			{
				throw e;
			}
			p_setDateTime(count, datetime);
		}
	}
	
	private void p_setDateTime( int count, String datetime)  throws Pegas06FMException
	{
		synchronized (byteArray)
		{
				{
					byte[] byteBuffer;
					byteArray.reset();
					byteArray.write((int)(0x1C));
					byteArray.write(count);
					byteArray.write((int)(0xBF));
					byteBuffer = charsetEncode(datetime);
					byteArray.write(byteBuffer, 0, byteBuffer.length); // date and time
					byteArray.write(0x00);
					byteArray.write(0x04);
					byte[] data = byteArray.toByteArray ();
					
					dataOut( data);
				}
			}
	}
	
	/**
	 * The frame fields are the password, the one-byte VATid, the whole percent and the diff, whose
	 * format depends on version.
	 */
	public void setVAT( int count, String password, char VATid, double Percent, double diff)  throws Pegas06FMException
	{
		synchronized (byteArray)
		{
			{
				byte[] byteBuffer;

				byteArray.reset();
				byteArray.write((int)(0x1C));
				byteArray.write(count);
				byteArray.write((int)(0xBE));
				byteBuffer = charsetEncode(password);
				byteArray.write(byteBuffer, 0, byteBuffer.length); // password
				byteArray.write(0x00);
				// write(int) keeps only the low eight bits, so VATid must fit in one byte. It is
				// sent raw, not through charsetEncode.
				byteArray.write(VATid);
				byteArray.write(0x00);
				// The cast truncates toward zero, so 19.9 is sent as "19".
				byteBuffer = ((int)Percent+"").getBytes();
				byteArray.write(byteBuffer, 0, byteBuffer.length); // Tax percent
				byteArray.write(0x00);
				
				// Versions 0 to 2 send a non-negative diff with six decimals, so 1.0 goes as
				// "1.000000", while versions 3 to 6 send 1.0 as "1". A negative or NaN diff, and
				// any version outside 0 to 6, leaves the field empty.
				switch (version)
				{
					case 0:
					case 1:
					case 2:
						// any non-negative value is sent with 6 decimal places
						if (diff>=0)
						{
							// Going through Double.toString keeps 0.1 as 0.1 rather than its
							// binary expansion, so it is sent as "0.100000".
							BigDecimal decim = new BigDecimal(diff+"");
							decim = decim.setScale(6, BigDecimal.ROUND_HALF_UP);
							byteBuffer = decim.toString().getBytes();
							byteArray.write(byteBuffer, 0, byteBuffer.length); // TAX diff [decimalny 6 ciferny / "1"]
						}
						break;
					case 3:
					case 4:
					case 5:
					case 6:
						// 1 is sent as "1", 0 as an empty field
						if (diff == 1.0)
						{
							byteBuffer = "1".getBytes();
							byteArray.write(byteBuffer, 0, byteBuffer.length); // TAX diff [decimalny 6 ciferny / "1"]
						}
						else if (diff > 0)
						{
							BigDecimal decim = new BigDecimal(diff+"");
							decim = decim.setScale(6, BigDecimal.ROUND_HALF_UP);
							byteBuffer = decim.toString().getBytes();
							byteArray.write(byteBuffer, 0, byteBuffer.length); // TAX diff [decimalny 6 ciferny / "1"]
						}
						else if (diff == 0.0)
						{
							// This field is empty, and only the following 0x00 marks it.
							byteBuffer = "".getBytes();
							byteArray.write(byteBuffer, 0, byteBuffer.length);
						}
						break;
				}
				
				// This terminator is written even when the switch wrote nothing, so the frame
				// always has the same number of fields.
				byteArray.write(0x00);
				byteArray.write(0x04);

				byte[] data = byteArray.toByteArray ();

				dataOut( data);
			}
		}
	}
	
	// percentdiff is given in millionths
	public void setVAT( int count, String password, char VATid,long percent, long percentdiff)  throws Pegas06FMException
	{
		// Builds the same frame as the double overload, but percent is sent as given and
		// percentdiff is scaled down by 10^6.
		synchronized (byteArray)
		{
			{
				byte[] byteBuffer;

				byteArray.reset();
				byteArray.write((int)(0x1C));
				byteArray.write(count);
				byteArray.write((int)(0xBE));
				byteBuffer = charsetEncode(password);
				byteArray.write(byteBuffer, 0, byteBuffer.length); // password
				byteArray.write(0x00);
				byteArray.write(VATid);
				byteArray.write(0x00);
				byteBuffer = (percent+"").getBytes();
				byteArray.write(byteBuffer, 0, byteBuffer.length); // Tax percent
				byteArray.write(0x00);
				
				switch (version)
				{
					case 0:
					case 1:
					case 2:
						// any non-negative value is sent with 6 decimal places
						if (percentdiff>=0)
						{
							BigDecimal decim = new BigDecimal(percentdiff+"");
							// Dividing by 10^6 is always exact, so no rounding mode is needed
							// here. For example, 215000 becomes 0.215 and is sent as "0.215000",
							// and 1000000 is sent as "1.000000".
							decim = decim.divide(MILLION);
							decim = decim.setScale(6, BigDecimal.ROUND_HALF_UP);
							byteBuffer = decim.toString().getBytes();
							byteArray.write(byteBuffer, 0, byteBuffer.length); // TAX diff [decimalny 6 ciferny / "1"]
						}
						break;
					case 3:
					case 4:
					case 5:
					case 6:
						// 1 is sent as "1", 0 as an empty field
						if (percentdiff == 1000000)
						{
							byteBuffer = "1".getBytes();
							byteArray.write(byteBuffer, 0, byteBuffer.length); // TAX diff [decimalny 6 ciferny / "1"]
						}
						else if (percentdiff > 0)
						{
							BigDecimal decim = new BigDecimal(percentdiff+"");
							decim = decim.divide(MILLION);
							decim = decim.setScale(6, BigDecimal.ROUND_HALF_UP);
							byteBuffer = decim.toString().getBytes();
							byteArray.write(byteBuffer, 0, byteBuffer.length); // TAX diff [decimalny 6 ciferny / "1"]
						}
						else if (percentdiff == 0)
						{
							byteBuffer = "".getBytes();
							byteArray.write(byteBuffer, 0, byteBuffer.length);
						}
						break;
				}
				
				byteArray.write(0x00);
				byteArray.write(0x04);

				byte[] data = byteArray.toByteArray ();

				dataOut( data);
			}
		}
	}
	
	public void setParameter( int count, String password, int f1,int f2)  throws Pegas06FMException
	{
		synchronized (byteArray)
		{
				{
					byte[] byteBuffer;
					byteArray.reset();
					byteArray.write((int)(0x1C));
					byteArray.write(count);
					byteArray.write((int)(0xBD));
					byteBuffer = charsetEncode(password);
					byteArray.write(byteBuffer, 0, byteBuffer.length); // password
					byteArray.write(0x00);
					byteBuffer = (f1+"").getBytes();
					byteArray.write(byteBuffer, 0, byteBuffer.length); // f1
					byteArray.write(0x00);
					byteBuffer = (f2+"").getBytes();
					byteArray.write(byteBuffer, 0, byteBuffer.length); // f2
					byteArray.write(0x00);
					byteArray.write(0x04);
					byte[] data = byteArray.toByteArray ();
					
					dataOut( data);
				}
			}
	}
	
	
	public void setICO( int count, String password, String ICO)  throws Pegas06FMException
	{
		synchronized (byteArray)
		{
			{
				byte[] byteBuffer;

				byteArray.reset();
				byteArray.write((int)(0x1C));
				byteArray.write(count);
				byteArray.write((int)(0xBA));
				byteBuffer = charsetEncode(password);
				byteArray.write(byteBuffer, 0, byteBuffer.length); // password
				byteArray.write(0x00);
				byteBuffer = charsetEncode(ICO);
				byteArray.write(byteBuffer, 0, byteBuffer.length); // ICO
				byteArray.write(0x00);
				byteArray.write(0x04);

				byte[] data = byteArray.toByteArray ();

				dataOut( data);
			}
		}
	}
	
	
	public void setDIC( int count, String password, String DIC)  throws Pegas06FMException
	{
		synchronized (byteArray)
		{
			{
				byte[] byteBuffer;

				byteArray.reset();
				byteArray.write((int)(0x1C));
				byteArray.write(count);
				byteArray.write((int)(0xB9));
				byteBuffer = charsetEncode(password);
				byteArray.write(byteBuffer, 0, byteBuffer.length); // password
				byteArray.write(0x00);
				byteBuffer = charsetEncode(DIC);
				byteArray.write(byteBuffer, 0, byteBuffer.length); // DIC
				byteArray.write(0x00);
				byteArray.write(0x04);

				byte[] data = byteArray.toByteArray ();

				dataOut( data);
			}
		}
	}
	
	public void setHeader( int count, String password, int row, String text)  throws Pegas06FMException
	{
		synchronized (byteArray)
		{
			{
				byte[] byteBuffer;

				byteArray.reset();
				byteArray.write((int)(0x1C));
				byteArray.write(count);
				byteArray.write((int)(0xBC));
				byteBuffer = charsetEncode(password);
				byteArray.write(byteBuffer, 0, byteBuffer.length); // password
				byteArray.write(0x00);
				byteBuffer = (row+"").getBytes();
				byteArray.write(byteBuffer, 0, byteBuffer.length); // ROW
				byteArray.write(0x00);
				byteBuffer = charsetEncode(text);
				byteArray.write(byteBuffer, 0, byteBuffer.length); // text
				byteArray.write(0x00);
				byteArray.write(0x04);

				byte[] data = byteArray.toByteArray ();

				dataOut( data);
			}
		}
	}
	
	public void setAdditionalHeader( int count, String text) throws Pegas06FMException
	{
		try
		{
			p_setAdditionalHeader(count, text);
		}
		catch (Pegas06FMException e)
		{
			if(!p_fixError())
			{
				throw e;
			}
			p_setAdditionalHeader(count, text);
		}
	}
	
	private void p_setAdditionalHeader( int count, String text) throws Pegas06FMException
	{
		synchronized (byteArray)
		{
			{
				byte[] byteBuffer;

				byteArray.reset();
				byteArray.write((int)(0x1C));
				byteArray.write(count);
				byteArray.write((int)(0xC1));
				byteBuffer = charsetEncode(text);
				byteArray.write(byteBuffer, 0, byteBuffer.length); // text
				byteArray.write(0x00);
				byteArray.write(0x04);

				byte[] data = byteArray.toByteArray ();

				dataOut( data);
			}
		}
	}
	
	public void setAdditionalFooter( int count, String text) throws Pegas06FMException
	{
		try
		{
			p_setAdditionalFooter(count, text);
		}
		catch (Pegas06FMException e)
		{
			if(!p_fixError())
			{
				throw e;
			}
			p_setAdditionalFooter(count, text);
		}
	}
	
	private void p_setAdditionalFooter( int count, String text) throws Pegas06FMException
	{
		synchronized (byteArray)
		{
			{
				byte[] byteBuffer;

				byteArray.reset();
				byteArray.write((int)(0x1C));
				byteArray.write(count);
				byteArray.write((int)(0xC2));
				byteBuffer = charsetEncode(text);
				byteArray.write(byteBuffer, 0, byteBuffer.length); // text
				byteArray.write(0x00);
				byteArray.write(0x04);

				byte[] data = byteArray.toByteArray ();

				dataOut( data);
			}
		}
	}
	
	public void setEuroExchangeRate( int count, double euroRate)  throws Pegas06FMException
	{
		synchronized (byteArray)
		{
			{
				byte[] byteBuffer;

				byteArray.reset();
				byteArray.write((int)(0x1C));
				byteArray.write(count);
				byteArray.write((int)(0xB2));
				// The double goes through its decimal string, so 1.23456 stays exactly 1.23456 and
				// rounds half up to "1.2346". A NaN or infinite rate throws NumberFormatException
				// here, and nothing is sent.
				BigDecimal decim = new BigDecimal(euroRate+"");
				// Double.toString gives "0.0" for a zero rate, which is a BigDecimal of scale 1.
				// equals() also compares scale, so 0.0 does not match ZERO and is sent as
				// "0.0000". Only the long overload below sends a bare "0".
				if (decim.equals(BigDecimal.ZERO))
					byteBuffer =  ("0"+"").getBytes();
				else
				{
					decim = decim.setScale(4, BigDecimal.ROUND_HALF_UP); // 4 decimal places
					byteBuffer =  (decim.toString()+"").getBytes();
				}
				byteArray.write(byteBuffer, 0, byteBuffer.length); // # value
				byteArray.write(0x00);
				byteArray.write(0x04);

				byte[] data = byteArray.toByteArray ();

				dataOut( data);
			}
		}
	}

	// euroRate is given in ten-thousandths
		public void setEuroExchangeRate( int count, long euroRate)  throws Pegas06FMException
		{
			synchronized (byteArray)
			{
				{
					byte[] byteBuffer;

					byteArray.reset();
					byteArray.write((int)(0x1C));
					byteArray.write(count);
					byteArray.write((int)(0xB2));
					BigDecimal decim = new BigDecimal(euroRate+"");
					// A zero long gives a BigDecimal of scale 0, which does match ZERO, so 0 is
					// sent as "0".
					if (decim.equals(BigDecimal.ZERO))
						byteBuffer =  ("0"+"").getBytes();
					else
					{
						// Dividing by 10^4 always gives an exact result, so this never throws. For
						// example, 302600 becomes 30.26 and is sent as "30.2600".
						decim = decim.divide(TEN_THOUSAND);
						decim = decim.setScale(4, BigDecimal.ROUND_HALF_UP); // 4 decimal places
						byteBuffer =  (decim.toString()+"").getBytes();
					}
					byteArray.write(byteBuffer, 0, byteBuffer.length); // # value
					byteArray.write(0x00);
					byteArray.write(0x04);

					byte[] data = byteArray.toByteArray ();

					dataOut( data);
				}
			}
		}
	
	public void swReset(  int count, String password)  throws Pegas06FMException
	{
		synchronized (byteArray)
		{
			{
				byte[] byteBuffer;

				byteArray.reset();
				byteArray.write((int)(0x1C));
				byteArray.write(count);
				byteArray.write((int)(0x77));
				byteBuffer = charsetEncode(password);
				byteArray.write(byteBuffer, 0, byteBuffer.length); // password
				byteArray.write(0x00);
				byteArray.write(0x04);

				byte[] data = byteArray.toByteArray ();

				dataOut( data);
			}
		}
	}
}
