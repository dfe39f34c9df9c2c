package sk.tallemex.barcodereader.serial.setup;

import java.util.ArrayList;
import java.util.List;

import sk.tallemex.fm.varos.fm3000.SerialDriver;
import sk.tallemex.utils.OsDependencie;

/**
 * Editable copy of the serial reader settings for the setup dialog, along with the choice lists it
 * offers. Defaults are 9600 baud, no parity, 1 stop bit and 8 data bits.
 */
public class ConfigBean {

	/**
	 * Pociatocna hodnota pola comPort. Pre linux /dev/ttyS1, pre ostatne platformy COM1
	 */
	private String comPort;
	
	/**
	 * Hodnota komunikacnej rychlosti
	 */
	private int baudRate = 9600;

	/**
	 * Hodnota parity
	 */
	private String parity = "none";

	/**
	 * Hodnota stop bitu
	 */
	private float stopBit = 1.0f;

	/**
	 * Hodnota pre pocet databitov
	 */
	private int dataBits = 8;

	/**
	 * Zoznam s menami parit
	 */
	private List<String> parityList;

	/**
	 * Zoznam hodnot komunikacnej rychlosti
	 */
	private List<Integer> baudRateList;
	
	public ConfigBean(){
		//nastavenie defaultnej hodnoty pola comPort v zavislosti od platformy
		if(OsDependencie.isLinux())
			comPort = "/dev/ttyS1";
		else
			comPort = "COM1";
	}
	
	/**
	 * Vrati sadu dostupnych seriovych portov pre danu platformu.
	 */
	public List<String> getAvailablePorts(){
		// ziskam zoznam dostupnych portov
		String[] items = SerialDriver.getAvailableCommPorts();
		// The current port is appended when the system does not list it, so a configured port that
		// is not present can still be chosen. For example, system ports [COM1, COM3] with comPort
		// COM5 give [COM1, COM3, COM5].
		List<String> ports = new ArrayList<String>();
		boolean contain = false;
		// prevod na zoznam
		for(int i=0; i<items.length; i++){
			ports.add(items[i]);
			if(items[i].equals(comPort))
				contain = true;
		}
		// korekcia v pripade, že daný port nie je medzi portami systemu
		if(!contain)
			ports.add(comPort);
		return ports;
	}
	
	/**
	 * Vrati v poradi zoradenu mnozinu textovych vyjadreni parit.
	 */
	public List<String> getParityList() {
		// The list is built once and reused, so every caller shares the same mutable list. The
		// names match the reader's PARITY_ constants, which it compares case-insensitively.
		if (parityList == null) {
			parityList = new ArrayList<String>();
			parityList.add("none");
			parityList.add("even");
			parityList.add("odd");
			parityList.add("mark");
			parityList.add("space");
		}
		return parityList;
	}

	/**
	 * Vrati zoradenu mnozinu hodnot komunikacnej rychlosti.
	 */
	public List<Integer> getBaudRateList() {
		// Built once and shared like the parity list. A baudRate set from outside this list is
		// still kept as is.
		if (baudRateList == null) {
			baudRateList = new ArrayList<Integer>();
			baudRateList.add(Integer.valueOf(1200));
			baudRateList.add(Integer.valueOf(2400));
			baudRateList.add(Integer.valueOf(4800));
			baudRateList.add(Integer.valueOf(9600));
			baudRateList.add(Integer.valueOf(19200));
			baudRateList.add(Integer.valueOf(115200));
		}
		return baudRateList;
	}

	public int getBaudRate() {
		return baudRate;
	}

	public void setBaudRate(int baudRate) {
		this.baudRate = baudRate;
	}

	public String getComPort() {
		return comPort;
	}

	public void setComPort(String comPort) {
		this.comPort = comPort;
	}

	public int getDataBits() {
		return dataBits;
	}

	public void setDataBits(int dataBits) {
		this.dataBits = dataBits;
	}

	public String getParity() {
		return parity;
	}

	public void setParity(String parity) {
		this.parity = parity;
	}

	/**
	 * A float, so that 1.5 can be held alongside 1 and 2.
	 */
	public float getStopBit() {
		return stopBit;
	}

	public void setStopBit(float stopBit) {
		this.stopBit = stopBit;
	}
	
}
