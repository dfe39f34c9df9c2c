/*
 * Holds an integer error code, an error message and a command string, all set by the constructor
 * and afterwards only read through getters.
 */
package synchronization.ftp.csv;

public class Status {
	private int errCode;
	private String errString;
	private String command;
	
	/**
	 * Arguments are stored as given without checks, so null strings come back unchanged from the
	 * getters.
	 */
	public Status(int errCode, String errString, String command) {
		this.errCode = errCode;
		this.errString = errString;
		this.command = command;
	}
	
	public String getCommand(){
		return command;
	}
	
	public int getErrCode(){
		return errCode;
	}
	
	public String getErrString(){
		return errString;
	}
	
}
