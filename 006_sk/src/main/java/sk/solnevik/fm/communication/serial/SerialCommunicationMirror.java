/*
 * Receives each byte the driver writes or reads, plus free-text markers.
 */
package sk.solnevik.fm.communication.serial;

public interface SerialCommunicationMirror {

	public void byteWritten(byte b);

	public void byteRead(byte b);

	public void writeText(String text);
}
