/*
 * Command codes that peers send as a single byte over the socket.
 */
package sk.tallemex.pos.communication;

public class Constants
{
	// Commands
	public static final int GET_PARAGON = 101;
	public static final int GET_ALL_PARAGON_INFO = 102;
	public static final int GET_TIME_OF_LAST_CHANGES = 103;
}
