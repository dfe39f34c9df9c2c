/*
 * Abstracts the link to the device: a caller opens the port, exchanges single bytes or byte
 * arrays, passing the low-level interface with each call, and closes the port. Failures surface as
 * Pegas06FMException.
 */
package sk.solnevik.fm.communication.serial;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

public interface CommunicationDriver {

	public void clearInputBuffer() throws Exception;

	public void send(byte[] data, LowLevelFMInterface fmInterface)
			throws Pegas06FMException;

	public void send(byte data, LowLevelFMInterface fmInterface)
			throws Pegas06FMException;

	public byte read(LowLevelFMInterface fmInterface)
			throws Pegas06FMException;

	public boolean isInitialized();

	public void openPort() throws Pegas06FMException;

	public void closePort();

	public void setOldFMBehaviour(boolean b);
	
	public String getPort();

	public int getBaud();
}
