/*
 * Wraps one code read from a reader so listeners receive it through getCode.
 */
package sk.tallemex.rfidreader;

public class RFIDEvent 
{
	String code = "";

	public RFIDEvent(String barCode) 
	{
		this.code = barCode;
	}

	public String getCode() {
		return code;
	}
}
