/*
 * Reads the weight from a scale over a serial line through SerialDriver. startScale first loads
 * the settings file for the given scale number, then init turns those settings into SerialDriver
 * codes and opens the port. getWeight runs one exchange at a time, guarded by the shared frame
 * buffer: send ENQ, expect ACK, send D1, collect bytes until EOT, then check the frame markers,
 * the stability flag and the XOR check byte before turning the weight text into a number. runSetup
 * lets the user edit the settings in a dialog and writes them to the same file that loadSetup
 * reads.
 */
package sk.tallemex.scale.serial.cas;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import localization.Localization;

import sk.tallemex.scale.serial.cas.setup.ConfigBean;
import sk.tallemex.scale.serial.cas.setup.ConfigController;
import sk.tallemex.utils.MsgUtils;

/**
 * Scale class<br>
 * -----------------------------------------------------------<p>
 * 
 * Citanie hmotnosti z vahy CAS cez seriovu linku. Na poziadavku ENQ vaha odpovie ACK,
 * na poziadavku D1 posle ramec ukonceny znakom EOT:<p>
 * 
 * SOH, STX, stav ('S' = stabilna, 'U' = nestabilna), medzera, hmotnost, ...,
 * kontrolny XOR bajt, ETX
 */
public class Scale implements sk.tallemex.scale.Scale{

	static Logger logger = Logger.getLogger(Scale.class.toString());
	
	// nastavenia drivera
	private static final byte COMMAND_EQ = 0x05;		// ENQ - ziadost na vahu
	private static final byte COMMAND_AK = 0x06;		// ACK - potvrdenie
	
	private static final byte COMMAND_D1 = 0x11;		// D1 - ziadost o udaj
	private static final byte COMMAND_SH = 0x01;		// SOH - zaciatok hlavicky	
	private static final byte COMMAND_SX = 0x02;		// STX - zaciatok textu (ASCII)
	
	private static final byte COMMAND_CORRECT = 0x30;	// "0"	
	private static final byte COMMAND_ERROR = 0x31;		// "1"
	
	private static final byte COMMAND_EX = 0x03;		// ETX - koniec textu
	private static final byte COMMAND_ET = 0x04;		// EOT - koniec prenosu


	private Setup setup = new Setup();

	private SerialDriver serial;
	
	/**
	 * Holds one received frame without its EOT. readWeight resets it at the start of each reading,
	 * and getWeight locks on it so that two callers cannot interleave their exchanges in it.
	 */
	ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
	
	@Override
	public void startScale(int number) {
		// loadSetup has to come first, because init reads the port parameters from setup.
		loadSetup(number);
		init();
	}

	@Override
	public void stopScale() {
		// serial is created only in init, so startScale must have run before this.
		serial.closePort();
	}

	/**
	 * Metoda inicializuje triedu <code>SerialDriver</code> nastavenim jej atributov
	 * z triedy <code>Setup</code>
	 */
	public void init() {
		// Matching ignores case, so "ODD" and "odd" both select odd parity; any text that matches
		// none of the names gives no parity.
		int parity = 0;
		if (setup.getParity().equalsIgnoreCase(PARITY_ODD)){
			parity = SerialDriver.PARITY_ODD;
		}
		else if (setup.getParity().equalsIgnoreCase(PARITY_EVEN)){
			parity = SerialDriver.PARITY_EVEN;
		}
		else if (setup.getParity().equalsIgnoreCase(PARITY_MARK)){
			parity = SerialDriver.PARITY_MARK;
		}
		else if (setup.getParity().equalsIgnoreCase(PARITY_SPACE)){
			parity = SerialDriver.PARITY_SPACE;
		}
		else{
			parity = SerialDriver.PARITY_NONE;
		}
		
		int stopbit = SerialDriver.STOPBITS_1;
		// Only the exact values 2 and 1.5 change the default. Any other value, such as 3, keeps
		// one stop bit.
		if (setup.getStopBit() == 2f)
			stopbit = SerialDriver.STOPBITS_2;
		else if (setup.getStopBit() == 1.5)
			stopbit = SerialDriver.STOPBITS_1_5;
		
		// Only the value 7 selects 7 data bits; every other value gives 8.
		int databit = SerialDriver.DATABITS_8;
		if (setup.getDataBits() == 7)
			databit = SerialDriver.DATABITS_7;

		// Upper-casing makes a setting such as "com3" open as "COM3".
		serial = new SerialDriver(setup.getComPort().toUpperCase(), setup.getBaudRate(), parity, stopbit, databit);
		// A failed open is only logged. The driver stays uninitialized, so each later send or read
		// throws "not initialized", and getWeight reports that error.
		try {
			serial.openPort();
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * The second scale (number 1) keeps its settings in a file of its own, with "_2" before the
	 * extension.
	 */
	private static String getConfigurationFileName(int number) {
		// For example, scale 0 uses configuration/apollo_samsung_rs232.config. Every number other
		// than 1 uses this base name.
		String fileName = "configuration" + File.separator + CONFIGURATION_FILE_NAME;
		if (number == 1)
			fileName = fileName.replace(".config", "_2.config");
		return fileName;
	}

	public void loadSetup(int number){
		// If load throws, no assignment takes place, and this fresh default Setup (COM1, 9600,
		// none, 1, 8) stays in use.
		setup = new Setup();
		try {
			setup = Setup.load(new FileInputStream(getConfigurationFileName(number)));
		} catch (Exception e) {
			e.printStackTrace();
			logger.log(Level.INFO, e.getMessage());
		}
	}

	public void saveSetup(int number){
		try {
			setup.save(new FileOutputStream(getConfigurationFileName(number)));
		} catch (Exception e) {
			e.printStackTrace();
			logger.log(Level.INFO, e.getMessage());
		}
	}

	@Override
	public boolean runSetup(int number){
		ConfigBean cb = new ConfigBean();
		cb.setBaudRate(setup.getBaudRate());
		// The port name is expected to be three letters followed by a number; "COM4" gives 4. Any
		// other form throws NumberFormatException.
		cb.setComPort(Integer.parseInt(setup.getComPort().substring(3)));
		cb.setDataBits(setup.getDataBits());
		cb.setParity(setup.getParity());
		cb.setStopBit(setup.getStopBit());
		
		// The dialog edits cb in place. On confirm, the values are copied back and saved. The open
		// port keeps its old parameters until init runs again. The method returns false if the
		// dialog is cancelled or the save fails.
		ConfigController cc = new ConfigController(cb, null);
		if (cc.runDialog()){
			setup.setBaudRate(cb.getBaudRate());
			setup.setComPort("COM" + cb.getComPort());
			setup.setDataBits(cb.getDataBits());
			setup.setParity(cb.getParity());
			setup.setStopBit(cb.getStopBit());
			
			try {
				setup.save(new FileOutputStream(getConfigurationFileName(number)));
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				MsgUtils.error(e.getMessage());
				return false;
			}
		}
		
		return false;
	}
	@Override
	public sk.tallemex.math.Number getWeight() throws Exception{
		synchronized (byteArray) {
			try {
				return readWeight();
			} catch (Exception e) {
				try {
					// The second attempt comes after a one-second pause, and any exception it
					// throws goes straight to the caller.
					Thread.sleep(1000);
				} catch (Exception ex) {}
				return readWeight();
			}
		}
	}
		
	/**
	 * Metoda ziska hmotnost z vahy
	 * @return hmotnost
	 * @throws Exception
	 */
	private sk.tallemex.math.Number readWeight() throws Exception{
		byte b;
		byteArray.reset();

		try {
			if (serial != null) {

				// posli poziadavku na zistenie stavu vahi
				System.out.println("Send: COMMAND_EQ");
				// The order is fixed: ENQ, then ACK from the scale, and only then D1.
				serial.send(COMMAND_EQ);

				// precitaj odpoved
				b = serial.read();
				System.out.println("Read: " + b);
				
				if (b == COMMAND_AK){// ak vaha odpovedala, poziadaj o hodnotu
					System.out.println("Send: COMMAND_D1");
					serial.send(COMMAND_D1);
					
					b = serial.read();
					System.out.println("Read: " + b);
					// read returns -1 when the receive timeout expires. Because read casts the
					// value to byte, a received 0xFF byte also compares equal to -1 and ends the
					// loop.
					while(b != COMMAND_ET && b != -1){// nacitaj data
						byteArray.write(b);
						b = serial.read();
						System.out.println("Read: " + b);
					}
					
					if (b == -1){
						throw new Exception("error.scale.timeout");
					}
					
					byte d[] = byteArray.toByteArray();
					// osetri stav vahy
					int size = d.length;
					// At least four bytes are needed before d[0] to d[3] can be indexed.
					if (size < 4) {
						throw new Exception(Localization.getString("error.scale.communication_format_error"));
					}
					// Layout: d[0] SOH, d[1] STX, d[2] status, d[3] space, then the weight and
					// further bytes, then d[size-2] the XOR byte, d[size-1] ETX.
					if (d[0] == COMMAND_SH && d[1] == COMMAND_SX && d[size-1] == COMMAND_EX) {// prijata ramca
						if (d[2] == 'S' && d[3] == ' '){// vaha je v stabilnom stave
							
							// vypocitaj kontrolny suctovy bajt z dat
							byte crc = 0x0;
							// The XOR runs from the status byte up to the byte just before the
							// check byte. For a 12-byte frame that is d[2] to d[9], compared with
							// d[10].
							for (int i = 2; i < size-2; i++) {
								crc ^= d[i];
							}
							
						    // over spravnost kontrolneho XOR bajtu
							if (crc == d[size-2]) {
								// For a 12-byte frame the weight is d[4] to d[7]; the three bytes
								// before the check byte are skipped.
								StringBuilder sb = new StringBuilder();
								
								// hmotnost su bajty od indexu 4 po size-5
								for (int i = 4; i < size-4; i++) {
									sb.append((char)d[i]);
								}
								
								System.out.println("Weight: "+sb.toString());
								
								return new sk.tallemex.math.Number(sb.toString());
							}
							else throw new Exception(Localization.getString("error.scale.crc_error"));
						}
						else
						if (d[2] == 'U' && d[3] == ' '){// vaha je v nestabilnom stave
							// Because getWeight retries, a reading that settles within the
							// one-second pause still succeeds.
							throw new Exception(Localization.getString("error.scale.unstable_weight"));
						}
						else {
							System.out.println("chyba: d[2]:"+(int)d[2]+"("+'S'+")"
									+ " d[3]:"+(int)d[3]+"("+' '+")" );
							throw new Exception(Localization.getString("error.scale.communication_format_error"));
						}
					}
					else {
						System.out.println("chyba: d[0]:"+(int)d[0]+"("+COMMAND_SH+")"
								+ " d[1]:"+(int)d[1]+"("+COMMAND_SX+")" 
								+ " d[length-1]:"+(int)d[size-1]+"("+COMMAND_EX+")" );
						throw new Exception(Localization.getString("error.scale.communication_format_error"));
					}			
				}
				else {
					throw new Exception(Localization.getString("error.scale.no_answer"));
				}
			}
			else {
				throw new Exception(Localization.getString("error.scale.not_initialized"));
			}
		} catch (NumberFormatException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			// A NumberFormatException from parsing the weight text is reported as a format error.
			throw new Exception(Localization.getString("error.scale.communication_format_error"));
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw e;
		}		
	}
	
	public static final String CONFIGURATION_FILE_NAME = "apollo_samsung_rs232.config";
	/**
	 * These names are compared against Setup's parity text in init, ignoring case.
	 */
	public static final String PARITY_ODD = "odd";
	public static final String PARITY_EVEN = "even";
	public static final String PARITY_MARK = "mark";
	public static final String PARITY_SPACE = "space";
	public static final String PARITY_NONE = "none";
}
