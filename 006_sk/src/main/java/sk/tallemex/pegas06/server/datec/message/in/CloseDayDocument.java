package sk.tallemex.pegas06.server.datec.message.in;

/**
 * CloseDay document; it carries only the attributes of the Document element.
 */
public class CloseDayDocument extends Document {
}
