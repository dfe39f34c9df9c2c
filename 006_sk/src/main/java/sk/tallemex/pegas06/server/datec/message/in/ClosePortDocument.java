package sk.tallemex.pegas06.server.datec.message.in;

/**
 * ClosePort document; it carries only the attributes of the Document element.
 */
public class ClosePortDocument extends Document {
}
