/*
 * Drives a serial RFID reader on its own low-priority thread. startReader loads Setup from
 * configuration/SerialRFID.config, init turns its text and numeric settings into SerialDriver
 * codes and opens the port, and run then loops on readLine and hands each non-empty line to every
 * listener while holding the listener lock. stopReader interrupts the thread, closes the port and
 * sets the stop flag. runSetup copies Setup into a ConfigBean and shows the dialog, and on a true
 * result it writes the edited values back and saves them to the same file.
 */
package sk.tallemex.rfidreader.serial;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.rfidreader.RFIDEvent;
import sk.tallemex.rfidreader.serial.setup.ConfigBean;
import sk.tallemex.rfidreader.serial.setup.ConfigController;
import sk.tallemex.utils.MsgUtils;

public class RFIDReader extends sk.tallemex.rfidreader.RFIDReader implements Runnable 
{
	static Logger logger = Logger.getLogger(RFIDReader.class.toString());

	public static final String CONFIGURATION_FILE_NAME = "SerialRFID.config";

	public static final String PARITY_ODD = "odd";
	public static final String PARITY_EVEN = "even";
	public static final String PARITY_MARK = "mark";
	public static final String PARITY_SPACE = "space";
	public static final String PARITY_NONE = "none";

	private Setup setup = new Setup();
	
	private SerialDriver serial;
		
	/**
	 * run checks this once per pass of its loop, and stopReader sets it last.
	 */
	private boolean stop = false;

	public void run() 
	{
		while(!stop)
		{
			try 
			{
				Thread.sleep(0);
				
				try 
				{
					// Each frame ends in CR LF, and a -1 from the stream comes back as an empty
					// string, which the check below skips.
					String ean = serial.readLine();
										
					if (!ean.equals(""))
					{
						// Holding the listener lock means add and remove can't change the list
						// while it is iterated, and a listener that blocks also holds up reading.
						synchronized(listeners)
						{
							for(int i = 0; i < listeners.size(); i++)
							{
								listeners.get(i).rfidReaded(new RFIDEvent(ean));
							}
						}
					}
				}
				catch (Exception e) 
				{
					// Read errors, such as the one after stopReader closes the port, go back round
					// the loop unless the thread is interrupted, in which case the loop ends.
					if (!this.isInterrupted())
						continue;
					break;
				}
			} 
			catch (InterruptedException e) 
			{
				break;
			}
		}
	}

	/**
	 * loadSetup has to run before init because init reads setup, and start can be called only once
	 * for a Thread object.
	 */
	public void startReader()
	{
		loadSetup();
		init();
		
		setPriority(Thread.MIN_PRIORITY);
		start();
	}

	public void stopReader()
	{
		// Interrupting before the port closes lets run end its loop when the pending read fails,
		// rather than retry.
		this.interrupt();
		serial.closePort();
		stop = true;
	}

	public void init()
	{
		int parity;
		
		// The comparison ignores case, so "ODD" selects odd, and any unrecognised text falls back
		// to no parity.
		if (setup.getParity().equalsIgnoreCase(PARITY_ODD))
			parity = SerialDriver.PARITY_ODD;
		else if (setup.getParity().equalsIgnoreCase(PARITY_EVEN))
			parity = SerialDriver.PARITY_EVEN;
		else if (setup.getParity().equalsIgnoreCase(PARITY_MARK))
			parity = SerialDriver.PARITY_MARK;
		else if (setup.getParity().equalsIgnoreCase(PARITY_SPACE))
			parity = SerialDriver.PARITY_SPACE;
		else
			parity = SerialDriver.PARITY_NONE;
		
		int stopbit;
		
		// Any value other than 2 or 1.5 gives one stop bit, so 3 gives STOPBITS_1.
		if (setup.getStopBit() == 2)
			stopbit = SerialDriver.STOPBITS_2;
		else if (setup.getStopBit() == 1.5)
			stopbit = SerialDriver.STOPBITS_1_5;
		else
			stopbit = SerialDriver.STOPBITS_1;
		
		int databit;
		
		// Only 7 is treated specially, so a value such as 5 or 6 gives 8 data bits.
		if (setup.getDataBits() == 7)
			databit = SerialDriver.DATABITS_7;
		else
			databit = SerialDriver.DATABITS_8;
		
		// The name is upper-cased, so "com3" in the file opens COM3.
		serial = new SerialDriver(setup.getComPort().toUpperCase(), setup.getBaudRate(), parity, stopbit, databit);		
		
		try 
		{
			serial.openPort();
		} 
		catch (Exception e) 
		{
			// An open failure is only logged and the driver stays uninitialised, so each later
			// readLine throws and run keeps looping.
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	public void loadSetup()
	{
		// The defaults remain when the file is missing or can't be read, because the assignment
		// from load takes place only if it returns.
		setup = new Setup();
		
		try 
		{
			setup = Setup.load(new FileInputStream("configuration" + File.separator + CONFIGURATION_FILE_NAME));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			logger.log(Level.INFO, e.getMessage());
		} 
	}
	
	public void saveSetup()
	{
		try 
		{
			setup.save(new FileOutputStream("configuration" + File.separator + CONFIGURATION_FILE_NAME));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			logger.log(Level.INFO, e.getMessage());
		} 
	}
	
	public boolean runSetup()
	{
		ConfigBean bean = new ConfigBean();
		bean.setBaudRate(setup.getBaudRate());
		// The name is expected as COM followed by a number, so substring(3) turns COM12 into 12,
		// and anything else after the prefix throws NumberFormatException.
		bean.setComPort(Integer.parseInt(setup.getComPort().substring(3)));
		bean.setDataBits(setup.getDataBits());
		bean.setParity(setup.getParity());
		bean.setStopBit(setup.getStopBit());
		
		ConfigController cc = new ConfigController(bean, null);
		
		// The bean's values are copied back only when the dialog returns true, and the port that
		// is already open keeps its old settings until init runs again.
		if (cc.runDialog())
		{			
			setup.setBaudRate(bean.getBaudRate());
			setup.setComPort("COM" + bean.getComPort());
			setup.setDataBits(bean.getDataBits());
			setup.setParity(bean.getParity());
			setup.setStopBit(bean.getStopBit());		
			
			try 
			{
				setup.save(new FileOutputStream("configuration" + File.separator + CONFIGURATION_FILE_NAME));
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				MsgUtils.error(e.getMessage());
				return false;
			}
			
			return true;
		}
		
		return false;
	}
}
