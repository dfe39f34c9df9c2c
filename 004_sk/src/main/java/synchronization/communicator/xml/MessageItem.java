/*
 * Adds nothing to ParagonItem except the MessageItem XML element name.
 */
package synchronization.communicator.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("MessageItem")
public class MessageItem extends ParagonItem {

}
