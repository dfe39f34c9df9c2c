/*
 * Immutable record of an error code, its message and the command it belongs to, set once in the
 * constructor.
 */
package sk.tallemex.synchronization.navajo;

public class Status {
	private int errCode;
	private String errString;
	private String command;

	public Status(int errCode, String errString, String command) {
		super();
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
