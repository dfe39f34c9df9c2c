/*
 * XStream-mapped reader setup, read and written under the BarCodeReader element: an Enable flag
 * that is false by default, and a Type string holding a fully qualified class name.
 */
package helper.setup;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("BarCodeReader")
public class BarCodeReader {

	@XStreamAlias("Enable")
	private boolean enable = false;

	@XStreamAlias("Type")
	private String barCodeType = "sk.tallemex.barcodereader.serial.BarCodeReader";

	public String getBarCodeType() {
		return barCodeType;
	}

	public void setBarCodeType(String barCodeType) {
		this.barCodeType = barCodeType;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}
