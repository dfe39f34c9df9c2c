/*
 * XStream-mapped RFID reader setup: an Enable flag that is false by default, and a Type string
 * holding a fully qualified class name.
 */
package helper.setup;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("RFIDReader")
public class RFIDReader {

	@XStreamAlias("Enable")
	private boolean enable = false;
	
	@XStreamAlias("Type")
	private String rfidType ="sk.tallemex.rfidreader.serial.RFIDReader";

	public String getRFIDType() {
		return rfidType;
	}

	public void setRFIDType(String rfidType) {
		this.rfidType = rfidType;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	/**
	 * After XStream reads the object, a missing Type element leaves rfidType null, so it is reset
	 * to the same default class name.
	 */
	private Object readResolve() {
		if (rfidType == null) {
			rfidType = "sk.tallemex.rfidreader.serial.RFIDReader";
		}
		return this;
	}
}
