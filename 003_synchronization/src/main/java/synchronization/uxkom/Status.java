/*
 * Holds an error code, its text and the command it belongs to, fixed in the constructor and only
 * read afterwards through the getters.
 */
package synchronization.uxkom;

public class Status {
	private int errCode;
	private String errString;
	private String command;
	
	public Status(int errCode, final String errString, final String command) {
		this.errCode = errCode;
		this.errString = errString;
		this.command = command;
	}

	public String getCommand() {
		return command;
	}

	public int getErrCode() {
		return errCode;
	}

	public String getErrString() {
		return errString;
	}
}
