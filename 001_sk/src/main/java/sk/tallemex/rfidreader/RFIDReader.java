/*
 * Base for reader threads that keeps the registered listeners in a list whose add and remove lock
 * on the list itself, so a subclass that notifies while holding the same lock never sees the list
 * change partway through its loop.
 */
package sk.tallemex.rfidreader;

import java.util.ArrayList;
import java.util.List;

public abstract class RFIDReader extends Thread 
{
	protected List<RFIDListener> listeners = new ArrayList<RFIDListener>();

	public void addRFIDListener(RFIDListener listener)
	{
		synchronized(listeners)
		{
			listeners.add(listener);
		}
	}
	
	public boolean removeRFIDListener(RFIDListener listener)
	{
		synchronized(listeners)
		{
			return listeners.remove(listener);
		}
	}

	abstract public void startReader();
	abstract public void stopReader();
	abstract public void init();
	
	abstract public void loadSetup();
	abstract public void saveSetup();
	
	abstract public boolean runSetup();
}
