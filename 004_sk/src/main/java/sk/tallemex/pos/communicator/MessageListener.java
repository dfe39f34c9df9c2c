/*
 * Receives one message and returns whether it was accepted; Server combines these answers into the
 * acknowledgement byte.
 */
package sk.tallemex.pos.communicator;

import sk.tallemex.pos.communication.message.xml.Message;

public interface MessageListener {

	public boolean setMessage(Message message);

}
