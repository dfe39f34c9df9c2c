/*
 * Incoming request to open a cash drawer: the drawer number, 0 until set, and a response string,
 * null until set.
 */
package sk.tallemex.pegas06.server.datec.message.in;

/**
 * Opens cash drawer 1 or 2.
 */
public class OpenCashDrawerDocument extends Document {

	private String response;
	private int drawerNumber;

	public String getResponse() {
		return response;
	}
	public void setResponse(String response) {
		this.response = response;
	}
	public int getDrawerNumber() {
		return drawerNumber;
	}
	public void setDrawerNumber(int drawerNumber) {
		this.drawerNumber = drawerNumber;
	}
}
