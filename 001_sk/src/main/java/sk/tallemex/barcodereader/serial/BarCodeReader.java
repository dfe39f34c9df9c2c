package sk.tallemex.barcodereader.serial;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.barcodereader.BarCodeEvent;
import sk.tallemex.barcodereader.serial.setup.ConfigBean;
import sk.tallemex.barcodereader.serial.setup.ConfigController;
import sk.tallemex.utils.MsgUtils;

/**
 * Reads barcodes line by line from a serial port on its own thread and passes each non-empty line
 * to the listeners.
 */
public class BarCodeReader extends sk.tallemex.barcodereader.BarCodeReader{

	static Logger logger = Logger.getLogger(BarCodeReader.class.toString());
	
	public static final String PARITY_ODD = "odd";
	public static final String PARITY_EVEN = "even";
	public static final String PARITY_MARK = "mark";
	public static final String PARITY_SPACE = "space";
	public static final String PARITY_NONE = "none";
	
	protected Setup setup = new Setup();
	private SerialDriver serial;
	
	private boolean stop = false;
	
	@Override
	public void run() {
		// The loop ends when stop is set, when the thread is interrupted during sleep, or when a
		// read fails after an interrupt. Other read failures are ignored and reading is retried.
		while(!stop){
			try{
				//inak nefunguju na niektorych strojoch komunikacne porty
				Thread.sleep(0);
				//precita ciarovy kod zo serioveho portu
				//v ramci citania to je blokujuci prikaz,
				//zaloha tohto je prerusenie metody sleep
				String ean = "";
				try{					
					ean = serial.readLine();		
					// Empty lines are dropped and notify no one.
					if(!ean.equals("")){
						synchronized (listeners) {
							for(int i=0; i<listeners.size(); i++){
								// Listeners run on this reader thread while the list lock is held.
								// A slow listener therefore delays the next read and blocks adding
								// or removing listeners.
								listeners.get(i).barCodeReaded(new BarCodeEvent(ean));
							}
						}
					}
				}
				catch (Exception e) {
					//osetrenie skoncenia citania
					if(isInterrupted())
						break;
				}
			}
			catch (InterruptedException e) {
				break; 
			}
		}
	}

	/**
	 * Settings are loaded before init so the port opens with the saved configuration. A Thread can
	 * be started only once, so this works once per instance.
	 */
	@Override
	public void startReader(){
		//nacitanie nastavenia
		loadSetup();
		//inicializovanie komponentu
		init();
		//naznacenie, ze sa jedna o vlakno, ktore ma nizsiu prioritu
		this.setPriority(MIN_PRIORITY);
		//spustenie vlakna citacky
		super.start();
	}
	
	/**
	 * The interrupt comes first so that a read failing because the port closes is recognized as
	 * interruption and ends the loop.
	 */
	@Override
	public void stopReader() {
		//prerusenie metody sleep
		interrupt();
		//zatvorenie serioveho portu
		serial.closePort();
		stop = true;
	}

	@Override
	public void init() {
		//inicializovanie objektu serioveho portu
		serial = createSerialDriver(setup);
		try{
			//pokusi sa otvorit seriovy port
			serial.openPort();
		}
		catch (Exception e) {
			// A port that fails to open is only logged, and startReader still starts the thread.
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * The serial driver for the line settings of a Setup, not yet opened.
	 */
	public static SerialDriver createSerialDriver(Setup setup) {
		// Parity names are compared case-insensitively. Anything unrecognized, including "none",
		// leaves code 0 for SerialDriver.
		int parity = 0;
		if(setup.getParity().equalsIgnoreCase(PARITY_ODD))
			parity = 3;
		else if(setup.getParity().equalsIgnoreCase(PARITY_EVEN))
			parity = 1;
		else if(setup.getParity().equalsIgnoreCase(PARITY_MARK))
			parity = 2;
		else if(setup.getParity().equalsIgnoreCase(PARITY_SPACE))
			parity = 4;
		
		// Any stop bit value other than 2 or 1.5 becomes 1. The value 1.5 is passed on as code 3.
		int stopbit = 1;
		if(setup.getStopBit() == 2)
			stopbit = 2;
		else if(setup.getStopBit() == 1.5)
			stopbit = 3;
		
		// Only 7 is kept; every other data bit count becomes 8.
		int databit = 8;
		if(setup.getDataBits() == 7)
			databit = 7;
		
		return new SerialDriver(setup.getComPort(), setup.getBaudRate(), parity, 
			stopbit, databit);
	}

	@Override
	public void loadSetup() {
		// If the file is missing or unreadable, the default Setup stays. The path is relative to
		// the working directory; id "2" gives configuration/SerialBarCode2.config.
		setup = new Setup();
		try (FileInputStream in = new FileInputStream("configuration" + File.separator +
				"SerialBarCode" + readerId + ".config")) {
			//nacitanie konfiguracneho suboru
			setup = Setup.load(in);
		}
		catch(Exception e){
			e.printStackTrace();
			logger.log(Level.INFO, e.getMessage());
		}
	}

	@Override
	public void saveSetup() {
		try{
			//ulozenie nastavenie konfiguracie
			writeSetup();
		}
		catch(Exception e){
			e.printStackTrace();
			logger.log(Level.INFO, e.getMessage());
		}
	}

	private void writeSetup() throws Exception {
		try (FileOutputStream out = new FileOutputStream("configuration" + File.separator + 
				"SerialBarCode" + readerId + ".config")) {
			setup.save(out);
		}
	}

	@Override
	public boolean runSetup() {
		//vytvorenie pomocneho bean objektu citacky ciarovych kodov
		ConfigBean bean = new ConfigBean();
	
		//nastavenie parametrov beanu
		bean.setBaudRate(setup.getBaudRate());
		bean.setComPort(setup.getComPort());
		bean.setDataBits(setup.getDataBits());
		bean.setParity(setup.getParity());
		bean.setStopBit(setup.getStopBit());
		
		//vytvorenie kontroleru
		ConfigController cc = new ConfigController(bean, null);
		// Setup is changed and saved only when the dialog returns true; otherwise it stays as it
		// was.
		if(cc.runDialog()){
			//v pripade stlacenia tlacidla ok sa ulozia parametre beanu
			//do aktualneho nastavenia citacky
			setup.setBaudRate(bean.getBaudRate());
			setup.setComPort(bean.getComPort());
			setup.setDataBits(bean.getDataBits());
			setup.setParity(bean.getParity());
			setup.setStopBit(bean.getStopBit());
			try{
				//nasledne sa ulozi nastavenie
				writeSetup();
				return true;
			}
			catch(Exception e){
				e.printStackTrace();
				MsgUtils.error(e.getMessage());
				return false;
			}
		}	
		else
			return false;
	}
}
