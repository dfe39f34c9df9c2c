/*
 * Reads a weight from a serial scale through a byte handshake and keeps the port settings in an
 * XML file for each scale number. startScale loads the settings with loadSetup and then opens the
 * port in init, so getWeight needs startScale to have run first. runSetup edits the in-memory
 * settings through a dialog and saves them. getWeight locks the shared receive buffer and calls
 * readWeight, which queries the scale, collects one frame, checks it, echoes it and returns the
 * value divided by a thousand.
 */
package sk.tallemex.scale.serial.uniwell;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import localization.Localization;

import sk.tallemex.math.Number;
import sk.tallemex.scale.serial.uniwell.setup.ConfigBean;
import sk.tallemex.scale.serial.uniwell.setup.ConfigController;
import sk.tallemex.utils.MsgUtils;

public class Scale implements sk.tallemex.scale.Scale {
	static Logger logger = Logger.getLogger(Scale.class.toString());
	
	/** ascii dopyt */
	private static final byte COMMAND_EQ = 0x05;
	/** ascii kladna odpoved */
	private static final byte COMMAND_AK = 0x06;
	/** ascii poziadavka na data */
	private static final byte COMMAND_D1 = 0x11;
	/** ascii start protokolu */
	private static final byte COMMAND_SX = 0x02;
	/** ascii i */
	private static final byte COMMAND_I = 0x69;
	/** ascii end protokolu */
	private static final byte COMMAND_EX = 0x03;
	/** ascii end odpovede */
	private static final byte COMMAND_CR = 0x0D;
	
	public static final String CONFIGURATION_FILE_NAME = "uniwell_rs232";
	public static final String CONFIGURATION_FILE_EXTENSION = ".config";
	
	public static final String PARITY_ODD = "odd";
	public static final String PARITY_EVEN = "even";
	public static final String PARITY_MARK = "mark";
	public static final String PARITY_SPACE = "space";
	public static final String PARITY_NONE = "none";
	
	/** current configuration */
	private Setup setup = new Setup();
	
	/** serial communication driver */
	private SerialDriver serial;

	/**
	 * Receive buffer for one frame; readWeight resets it on each attempt, and getWeight
	 * synchronizes on it so two callers never mix their bytes.
	 */
	ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
	
	@Override
	public void startScale(int number) {
		// Order matters: init builds the driver from the setup that loadSetup has just read, or
		// from the defaults if reading failed.
		loadSetup(number);
		init(); 
	}

	@Override
	public void stopScale() {
		// Closes the driver made by init, so startScale must have run first.
		serial.closePort();
	}
	
	/**
	 * inicializacia
	 */
	public void init(){
		int parity = 0;
		
		// Setup parity text is matched ignoring case; any other text falls back to no parity.
		if (setup.getParity().equalsIgnoreCase(Scale.PARITY_ODD))
			parity = SerialDriver.PARITY_ODD;
		else if (setup.getParity().equalsIgnoreCase(Scale.PARITY_EVEN))
			parity = SerialDriver.PARITY_EVEN;
		else if (setup.getParity().equalsIgnoreCase(Scale.PARITY_MARK))
			parity = SerialDriver.PARITY_MARK;
		else if (setup.getParity().equalsIgnoreCase(Scale.PARITY_SPACE))
			parity = SerialDriver.PARITY_SPACE;
		else 
			parity = SerialDriver.PARITY_NONE;
		
		int stopbit = 0;
		// Exact float comparison: only 2 and 1.5 select those stop bits, and every other value
		// gives one stop bit.
		if (setup.getStopBit() ==  2f){
			stopbit = SerialDriver.STOPBITS_2;
		}else if (setup.getStopBit() ==  1.5f){
			stopbit = SerialDriver.STOPBITS_1_5;
		}else{
			stopbit = SerialDriver.STOPBITS_1;
		}
		
		int databit = SerialDriver.DATABITS_8;
		if (setup.getDataBits()==7)
			databit = SerialDriver.DATABITS_7;
		
		serial = new SerialDriver(setup.getComPort(), setup.getBaudRate(), parity, stopbit, databit);
		// An open failure is only logged; the driver then stays uninitialized, so each later send
		// or read throws and getWeight reports an error.
		try {
			serial.openPort();
		} catch (Exception e1) {
			logger.log(Level.SEVERE, e1.getMessage(), e1);
		}
	}
	
	/**
	 * nacitanie konfiguracie
	 */
	public void loadSetup(int number) {
		// Defaults are set first, so a missing or unreadable file leaves the default setup rather
		// than the previous one.
		setup = new Setup();
		try {
			String filename = "configuration" +File.separator+ Scale.CONFIGURATION_FILE_NAME;
			// Scale number 1 uses configuration/uniwell_rs232_2.config; any other number, for
			// example 0, uses configuration/uniwell_rs232.config.
			if (number == 1) filename+="_2";
			filename += Scale.CONFIGURATION_FILE_EXTENSION;
			
			setup = Setup.load(new FileInputStream(filename));
		} catch (Exception e) {
			e.printStackTrace();
			logger.log(Level.INFO, e.getMessage());
		}
	}
	
	/**
	 * ulozenie konfiguracie
	 */
	public void saveSetup(int number) {
		try {
			String filename = "configuration" +File.separator+ Scale.CONFIGURATION_FILE_NAME;
			if (number == 1) filename+="_2";
			filename += Scale.CONFIGURATION_FILE_EXTENSION;
			
			setup.save(new FileOutputStream(filename));
		} catch (Exception e) {
			e.printStackTrace();
			logger.log(Level.INFO, e.getMessage());
		}
	}
	
	/**
	 * zobrazenie dialogu nastavenia parametrov komunikacie, v pripade akcectovania dialogu doslo k zmene
	 * @return zmena parametrov => true
	 */
	public boolean runSetup(int number) {
		ConfigBean bean = new ConfigBean();
		bean.setBaudRate(setup.getBaudRate());
		bean.setComPort(setup.getComPort());
		bean.setDataBits(setup.getDataBits());
		bean.setParity(setup.getParity());
		bean.setStopBit(setup.getStopBit());
		ConfigController cc = new ConfigController(bean, null);
		// The setup changes only when the dialog is accepted; the open port keeps its old
		// parameters until init runs again.
		if (cc.runDialog()){
			setup.setBaudRate(bean.getBaudRate());
			setup.setComPort(bean.getComPort());
			setup.setDataBits(bean.getDataBits());
			setup.setParity(bean.getParity());
			setup.setStopBit(bean.getStopBit());
			// If saving fails, the in-memory setup already holds the new values, yet false is
			// returned after the error is shown.
			try{
				String filename = "configuration" +File.separator+ Scale.CONFIGURATION_FILE_NAME;
				if (number == 1) filename+="_2";
				filename += Scale.CONFIGURATION_FILE_EXTENSION;
				setup.save(new FileOutputStream(filename));
				return true;
			}catch(Exception e){
				e.printStackTrace();
				MsgUtils.error(e.getMessage());
			}
		}
		return false;
	}

	/**
	 * vrati hmotnost vo formate 0.000
	 */
	public Number getWeight() throws Exception {
		// One retry: a failed read is repeated once after a one-second pause, and a second failure
		// is thrown to the caller.
		synchronized(byteArray){
			try{
				return readWeight();
			} catch(Exception e1){
				try { Thread.sleep(1000); } catch (Exception e){}
				return readWeight();		
			}
		}
	}
	
	private Number readWeight() throws Exception{
		try {
			byteArray.reset();
			
			if (serial != null){
				
				// Handshake: EQ must be answered by AK, otherwise the scale counts as not
				// answering.
				System.out.println("Send: COMMAND_EQ");
				//vyziadaj hmotnost
				serial.send(COMMAND_EQ);
				byte data = serial.read();
				System.out.println("Read: " +data);
				
				//kontrola kladnej odpovede
				if (data == COMMAND_AK){
					
					//vyziadaj hmotnost
					System.out.println("Send: COMMAND_D1");
					serial.send(COMMAND_D1);
					data = serial.read();
					System.out.println("Read: " +data);
					
					//citaj data az EOT alebo timeout (-1)
					while (data!=COMMAND_EX && data!=-1){
						byteArray.write(data);
						data = serial.read();
						System.out.println("Read: " +data);
					}
					
					if (data==-1){
						throw new Exception("error.scale.timeout");
					}
					
					// EX is stored too, so the frame ends in EX and the checks below see the whole
					// frame.
					byteArray.write(data);
						
					byte[] d = byteArray.toByteArray();
					int l = d.length;
					
					// A lone EX has no d[1] for the check and its message below.
					if (l < 2){
						throw new Exception(Localization.getString("error.scale.communication_format_error"));
					}
						
					//kontrola, ze od prijatych dat ma byt : d[0]=SX , d[1]=I , a d[posleda]=EOT
					if ((d[0]!=COMMAND_SX) || (d[1]!=COMMAND_I) || (d[l-1]!=COMMAND_EX)){
						System.out.println("chyba: d[0]:" +d[0]+ "(" +COMMAND_SX+ ") d[1]:" +d[1]+ "(" +COMMAND_I+ ") d[length-1]:" +d[l-1]+ "(" +COMMAND_EX+ ")");
						throw new Exception(Localization.getString("error.scale.communication_format_error"));
					}
					
					//kontrola CRC
					byte crc = 0x00;
					// The check byte is the XOR of every byte from d[1] up to d[l-3], that is the
					// 'i' and the weight digits, and it must equal d[l-2].
					for (int i=1;i<(l-2);i++){
						crc = (byte)(crc ^ d[i]);
					}
					
					if (crc != d[l-2]){
						throw new Exception(Localization.getString("error.scale.crc_error"));
					}
					
					//nacitanie hodnoty
					StringBuilder weight = new StringBuilder();
					// The weight text lies between the 'i' and the check byte; for example, the
					// frame SX i 1 2 3 chk EX has l = 7 and gives "123".
					for (int i=2;i<(l-2);i++){
						weight.append((char)d[i]);
					}
					
					// Acknowledge by sending the whole frame back followed by one more EX; the
					// scale must then answer CR.
					System.out.println("Weight: " +weight.toString());
					
					//posli potvrdenie prijmu
					serial.send(d);
					serial.send(COMMAND_EX);
					data = serial.read();
					
					//kontrola spaete odpovede
					if (data == COMMAND_CR){
						// The digits are in thousandths, so "123" becomes 0.123, matching the
						// 0.000 format.
						return new Number(weight.toString()).divide(Number.THOUSAND);
					}else{
						throw new Exception(Localization.getString("error.scale.communication_format_error"));
					}
				}else{
					throw new Exception(Localization.getString("error.scale.no_answer"));
				}
			}else{
				throw new Exception(Localization.getString("error.scale.not_initialized"));
			}
			
		}catch(NumberFormatException e){
			// A weight text that Number cannot parse is reported as a format error rather than a
			// parse error.
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new Exception(Localization.getString("error.scale.communication_format_error"));
		}catch(Exception e){
			// Other errors are logged and rethrown unchanged, so getWeight sees them and can
			// retry.
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw e;
		}
	}
}
