/*
 * Callbacks reporting server exit and communication panel visibility changes.
 */
package sk.solnevik.fm.pegas06;

public interface ServerStateListener{
	
	void serverExited();
	
	void communicationStremaPanelStateChanged(boolean _b);

}
