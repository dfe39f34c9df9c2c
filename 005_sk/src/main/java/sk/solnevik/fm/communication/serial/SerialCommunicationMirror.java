package sk.solnevik.fm.communication.serial;

/**
 * Interface for serial communication mirror.
 *
 */
public interface SerialCommunicationMirror {

	/**
	 * Method for get info about byte
	 *
	 * @param b
	 */
	public void byteWritten(byte b);

	/**
	 * Method for get info about byte
	 *
	 * @param b
	 */
	public void byteRead(byte b);

}
