/*
 * Base of every POS XML message. Each message is stamped with the time it was built and carries
 * the id of the POS that created it. It is written to XML and read back through XStream.
 * Subclasses report their kind through getType and convert themselves to communicator records. On
 * reading, only the types that allowMessageTypes whitelists can be built.
 */
package sk.tallemex.pos.communication.message.xml;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

public abstract class Message implements XmlDaoConverter {

	/**
	 * Codes returned by the subclasses' getType. For example, StoredParagon returns 9 and
	 * SellingItem returns 4, so these must stay equal to each subclass's own constant.
	 */
	public static final int MESSAGE_RELATIVE_COMMODITY_AMOUNT = 1;
	public static final int MESSAGE_ABSOLUTE_COMMODITY_AMOUNT = 2;
	public static final int MESSAGE_FINISHED_PARAGON = 3;
	public static final int MESSAGE_SELLING_ITEM = 4;
	public static final int MESSAGE_DISCOUNT_ITEM = 5;
	public static final int MESSAGE_MEDIA_ITEM = 6;
	public static final int MESSAGE_MESSAGE_ITEM = 7;
	public static final int MESSAGE_SUBTOTAL_ITEM = 8;
	public static final int MESSAGE_STORED_PARAGON = 9;
	public static final int MESSAGE_SELLING_ITEM_WITH_CONTAINER = 10;
	public static final int MESSAGE_CUSTOMER = 11;

	@XStreamAlias(value = "MessageCreationPosId")
	private long messageCreationPosId;

	@XStreamAlias(value = "MessageCreationTime")
	private Timestamp messageCreationTime;

	/**
	 * constructor
	 */
	public Message() {
		// Defaults to the current time at construction; a setter or the value read from XML
		// replaces it.
		this.messageCreationTime = new Timestamp(System.currentTimeMillis());
	}

	/**
	 * get message creation time
	 * 
	 * @return timestamp
	 */
	public Timestamp getMessageCreationTime() {
		return messageCreationTime;
	}

	/**
	 * set message creation time
	 * 
	 * @param creationDate
	 */
	public void setMessageCreationTime(Timestamp creationDate) {
		this.messageCreationTime = creationDate;
	}

	/**
	 * get created pos id
	 * 
	 * @return pos id
	 */
	public long getMessageCreationPosId() {
		return messageCreationPosId;
	}

	/**
	 * set value to pos id
	 * 
	 * @param posId
	 *            pos id
	 */
	public void setMessageCreationPosId(long posId) {
		this.messageCreationPosId = posId;
	}

	/**
	 * get integer type of message
	 * 
	 * @return integer type
	 */
	public abstract int getType();

	/**
	 * 
	 * transform java POJO to xml message
	 * 
	 * @return xml string
	 */
	public String toXML() {
		// Writing needs no type permissions, so allowMessageTypes is not applied here.
		XStream xstream = new XStream(new DomDriver());
		return xstream.toXML(this);
	}

	public static void allowMessageTypes(XStream xstream) {
		// NONE drops every permission XStream already had, so the lines after it form the whole
		// list of types allowed on reading. Adding NONE later would wipe them.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[] { String.class, BigDecimal.class,
				BigInteger.class, Date.class, java.sql.Date.class,
				Timestamp.class, ArrayList.class, LinkedList.class });
		// The ** wildcard also admits classes in subpackages of this package.
		xstream.allowTypesByWildcard(new String[] { Message.class
				.getPackage().getName() + ".**" });
	}

	/**
	 * transform xml message to java POJO
	 * 
	 * @param message
	 *            xml string
	 * @return message
	 */
	public static Message fromXML(String message) {
		XStream xstream = new XStream(new DomDriver());
		allowMessageTypes(xstream);
		// Echoes the raw XML to standard output before parsing.
		System.out.println(message);

		// A root element that maps to an allowed type other than Message fails here with a
		// ClassCastException.
		return (Message) xstream.fromXML(message);
	}
}
