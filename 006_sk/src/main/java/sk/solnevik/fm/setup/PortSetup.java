package sk.solnevik.fm.setup;

/**
 * Serial port of a device; XStream writes comPort and baudRate as the attributes ComPort and
 * BaudRate.
 */
public class PortSetup {
	private String comPort;
	private int baudRate;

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
}
