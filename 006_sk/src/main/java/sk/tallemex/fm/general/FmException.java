package sk.tallemex.fm.general;

/**
 * Error of a fiscal module driver with the module's error code.
 */
public class FmException extends Exception {

	private int errorCode;

	public FmException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
