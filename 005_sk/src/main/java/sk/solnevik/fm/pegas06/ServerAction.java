/*
 * Commands a user interface can send to the running server.
 */
package sk.solnevik.fm.pegas06;

public interface ServerAction{

	void setCommunicationStreamPanelVisible(boolean _b);
	
	void exit();
	
	void addServerStateListener(ServerStateListener _l);

}
