package sk.tallemex.pos.communication.message.xml;

/**
 * Toto rozhranie by malo implementovat vsetky triedy, ktore maju vratit nejaku
 * spravu.
 */
public interface MessageInterface {
	/**
	 * Despite its name, toXml returns a Message object, not XML text.
	 */
	public Message toXml();
}
