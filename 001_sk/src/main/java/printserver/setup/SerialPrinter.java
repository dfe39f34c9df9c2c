package printserver.setup;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Settings of a printer on a serial port: the port and its line parameters. stopOnError takes the
 * printer out of the server after a failed print.
 */
@XStreamAlias("SerialPrinter")
public class SerialPrinter extends Printer {

	@XStreamAlias("ComPort")
	private String comPort = "COM1";

	@XStreamAlias("BaudRate")
	private Integer baudRate = 9600;

	@XStreamAlias("DataBits")
	private Integer dataBits = 8;

	@XStreamAlias("Parity")
	private String parity = "none";

	@XStreamAlias("StopBit")
	private Float stopBit = 1f;

	@XStreamAlias("StopOnError")
	private Boolean stopOnError = false;

	public SerialPrinter() {
		super();
	}

	// {{ GETTERS/SETTERS

	public String getComPort() {
		return comPort;
	}

	public void setComPort(String comPort) {
		this.comPort = comPort;
	}

	public int getBaudRate() {
		return baudRate;
	}

	public void setBaudRate(int baudRate) {
		this.baudRate = baudRate;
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

	public float getStopBit() {
		return stopBit;
	}

	public void setStopBit(float stopBit) {
		this.stopBit = stopBit;
	}

	public boolean isStopOnError() {
		return stopOnError;
	}

	public void setStopOnError(boolean stopOnError) {
		this.stopOnError = stopOnError;
	}

	// }}

	@Override
	protected Object readResolve() {
		// Values missing from an older file get the defaults of a new printer.
		if (comPort == null)
			comPort = "COM1";
		if (baudRate == null)
			baudRate = 9600;
		if (dataBits == null)
			dataBits = 8;
		if (parity == null)
			parity = "none";
		if (stopBit == null)
			stopBit = 1f;
		if (stopOnError == null)
			stopOnError = false;

		return super.readResolve();
	}
}
