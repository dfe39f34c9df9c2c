/*
 * Drives a two-row, 20-column customer display over a serial port, with Setup holding the port
 * settings as XML and SerialDriver doing the I/O. startDisplay calls things in the needed order:
 * loadSetup fills setup, init turns it into SerialDriver constants and opens the port, then the
 * screen is cleared and a startup line is printed. The init flag gates both output methods, and
 * runSetup edits and saves the same settings through a dialog.
 */
package sk.tallemex.display.serial;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.display.AbstractDisplay;
import sk.tallemex.display.serial.setup.ConfigBean;
import sk.tallemex.display.serial.setup.ConfigController;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.NoneLanguageMap;

public class Dsp430 extends AbstractDisplay
{
	static Logger logger = Logger.getLogger(Dsp430.class.toString());

	public static final String CONFIGURATION_FILE_NAME = "SerialDsp430.config";

	public static final String PARITY_ODD 	= "odd";
	public static final String PARITY_EVEN 	= "even";
	public static final String PARITY_MARK 	= "mark";
	public static final String PARITY_SPACE = "space";
	public static final String PARITY_NONE 	= "none";

	public static final long READY = 0L;
	public static final long PORT_NOT_INITIALIZED 	= 1L;
	public static final long COM_PORT_ERROR 		= 2L;

	private Setup setup = new Setup();
	private SerialDriver serial;
	private NoneLanguageMap noneLanguage = new NoneLanguageMap();
	/**
	 * clearDisplay and printDisplay check this flag. init() sets it only after openPort returns,
	 * and a failed printDisplay clears it. After that, output returns PORT_NOT_INITIALIZED until
	 * init() runs again.
	 */
	private boolean init = true;

	@Override
	public long clearDisplay(String escSequence){
		if(!init)
		{
			return PORT_NOT_INITIALIZED;
		}
		// display clear command sequence
		byte[] b = {0x04,0x01,0x43,0x31,0x58,0x17};			
		// The raw bytes go through send(byte[]), which writes at once without the DSR and
		// empty-buffer wait used for text. An error here is only logged, so init stays as it was
		// and READY is still returned.
		try
		{
			serial.send(b);
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		return READY;
	}

	@Override
	public String getClearString(){
		return "                                        ";
	}

	@Override
	public int getCols() {
		return 20;
	}

	@Override
	public int getRows() {
		return 2;
	}


	/* 
	 * Print text on display
	 * @see sk.tallemex.display.POSDisplay#printDisplay(java.lang.String, java.lang.String)
	 */
	@Override
	public long printDisplay(String escSequence, String text) {
		if(!init) return PORT_NOT_INITIALIZED;		

		// With "none", send maps the text through NoneLanguageMap and encodes it as US-ASCII. It
		// then polls up to 2000 times, 1 ms apart, for DSR and an empty output buffer before each
		// byte, and a timeout lands in the catch below.
		try{
			serial.send(text, "none");

		}
		catch(Exception e){
			logger.log(Level.SEVERE, e.getMessage(), e);
			init = false;
			return COM_PORT_ERROR;
		}
		return READY;
	}

	@Override
	public void startDisplay() {

		// loadSetup must come first, because init() builds the SerialDriver from the setup it
		// leaves behind.
		loadSetup();
		init();
		clearDisplay(null);
		try {
			printDisplay("", " PegasPOS (c) 2008                      ");
		} catch (Exception e) {
			init =false;
		}
	}

	@Override
	public void stopDisplay() {
		serial.closePort();
	}

	/* 
	 * Create a new SerialDriver and open com port.  
	 * @see sk.tallemex.display.POSDisplay#init()
	 */
	@Override
	public void init() {
		init = false;
		//create port connection 
		// parity

		int parity;
		// Parity names match ignoring case; any other text, for example "xyz", gives no parity.
		if(setup.getParity().equalsIgnoreCase(Dsp430.PARITY_ODD)){
			parity = SerialDriver.PARITY_ODD;
		}
		else if(setup.getParity().equalsIgnoreCase(Dsp430.PARITY_EVEN)){
			parity = SerialDriver.PARITY_EVEN;
		}
		else if(setup.getParity().equalsIgnoreCase(Dsp430.PARITY_MARK)){
			parity = SerialDriver.PARITY_MARK;
		}
		else if(setup.getParity().equalsIgnoreCase(Dsp430.PARITY_SPACE)){
			parity = SerialDriver.PARITY_SPACE;
		}
		else {
			parity = SerialDriver.PARITY_NONE;
		}

		// stopbit
		int stopbit;
		// The stored stop bit is a float compared with the driver's two-stop-bit constant and with
		// 1.5. Any other value, such as 1, selects one stop bit.
		if(setup.getStopBit() == SerialDriver.STOPBITS_2){
			stopbit = SerialDriver.STOPBITS_2;
		}
		else if(setup.getStopBit() == 1.5){
			stopbit = SerialDriver.STOPBITS_1_5;
		}
		else {
			stopbit = SerialDriver.STOPBITS_1;
		}

		// databits 
		int databit;
		if(setup.getDataBits()==SerialDriver.DATABITS_7){
			databit = SerialDriver.DATABITS_7;
		}
		else{
			databit = SerialDriver.DATABITS_8;
		}

		// The port name is upper-cased, so a saved "com2" opens as "COM2".
		serial = new SerialDriver(setup.getComPort().toUpperCase(), setup.getBaudRate(), parity, stopbit, databit);
		try{
			// try to open a port connection
			serial.openPort();
			init = true;
		}
		catch(Exception e){
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

	}

	@Override
	public void loadSetup() {

		// create default setup object
		setup = new Setup();

		// Setup is reset to defaults first, so a missing or unreadable file leaves COM1, 9600
		// baud, no parity, one stop bit and eight data bits in place.
		try(FileInputStream in = new FileInputStream("configuration" + File.separator + Dsp430.CONFIGURATION_FILE_NAME)){
			// load xml configuration file and fill setup object
			setup = Setup.load(in);
		}
		catch(Exception e){
			e.printStackTrace();
			logger.log(Level.INFO, e.getMessage());
		}
	}

	public void saveSetup() {

		// save setup to xml file
		try(FileOutputStream out = new FileOutputStream("configuration" + File.separator + Dsp430.CONFIGURATION_FILE_NAME)){
			setup.save(out);
		}
		catch(Exception e){
			e.printStackTrace();
			logger.log(Level.INFO, e.getMessage());
		}
	}

	/**
	 * The dialog works on a ConfigBean copy. substring(3) drops the first three characters of the
	 * port name, so "COM3" becomes 3, and parseInt throws if the rest is not a number.
	 */
	@Override
	public boolean runSetup() {

		// create configuration bean for controller constructor parameter
		ConfigBean bean = new ConfigBean();
		// baudRate
		bean.setBaudRate(setup.getBaudRate());
		// comPort
		bean.setComPort(Integer.parseInt(setup.getComPort().substring(3)));
		// dataBits
		bean.setDataBits(setup.getDataBits());
		// parity
		bean.setParity(setup.getParity());
		// stopBit
		bean.setStopBit(setup.getStopBit());

		// create configuration controller and run it
		ConfigController cc = new ConfigController(bean, null);
		// Only a confirmed dialog changes setup. True comes back only once the file is written,
		// and an open port keeps its old settings until init() runs again.
		if(cc.runDialog()){

			// if runDialog return true use the setup data
			setup.setBaudRate(bean.getBaudRate());
			// form comPort
			setup.setComPort("COM"+bean.getComPort());
			setup.setDataBits(bean.getDataBits());
			// parity
			setup.setParity(bean.getParity());
			// stopBit
			setup.setStopBit(bean.getStopBit());
			try (FileOutputStream out = new FileOutputStream("configuration" + File.separator + Dsp430.CONFIGURATION_FILE_NAME)) {
				setup.save(out);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				MsgUtils.error(e.getMessage());
			}
		}
		return false;
	}  

}
