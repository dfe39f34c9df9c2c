/*
 * Callback each registered listener gets for every code a reader delivers.
 */
package sk.tallemex.rfidreader;

public interface RFIDListener 
{ 
	public void rfidReaded(RFIDEvent event);
}
