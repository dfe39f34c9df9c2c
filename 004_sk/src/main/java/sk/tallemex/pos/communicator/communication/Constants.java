/*
 * Holds the protocol byte values also declared in Client and ServerThread: 1 ends a connection and
 * 2 announces a record.
 */
package sk.tallemex.pos.communicator.communication;

public class Constants {
	
	public static final int EXIT = 1;
	public static final int DATA_TRANSFER_READY = 2;

}
