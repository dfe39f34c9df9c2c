/*
 * Common contract for each command that runs itself against a LowLevelFMInterface and reports a
 * Status.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;

public interface ActionItem
{

	public Status sendToFm(LowLevelFMInterface fm);

	public int getDeviceNumber();
	
}
