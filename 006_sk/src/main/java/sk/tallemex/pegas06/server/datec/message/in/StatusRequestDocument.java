package sk.tallemex.pegas06.server.datec.message.in;

/**
 * StatusRequest document; it carries only the attributes of the Document element.
 */
public class StatusRequestDocument extends Document {
}
