package sk.solnevik.fm.pegas06;

/**
 * Error reported by the fiscal module or by the communication with it. The error code is the
 * module's own error number, or a negative number for errors found on this side (e.g. -10005
 * version unknown, -10101 no port).
 */
public class Pegas06FMException extends Exception {

	private int errorCode;

	public Pegas06FMException(int errorCode) {
		super(String.valueOf(errorCode));
		this.errorCode = errorCode;
	}

	public Pegas06FMException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
