/*
 * Converts a message to a synchronization DAO for a POS, or a POS helper.
 */
package sk.tallemex.pos.communication.message.xml;

import sk.tallemex.pos.communicator.dao.Synchronization;

public interface XmlDaoConverter {
	Synchronization toCommunicatorDao(long posId);
	
	Object toPosHelper() throws Exception;
}
