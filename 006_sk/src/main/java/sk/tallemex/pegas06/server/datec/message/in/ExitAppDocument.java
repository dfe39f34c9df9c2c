package sk.tallemex.pegas06.server.datec.message.in;

/**
 * ExitApp document; it carries only the attributes of the Document element.
 */
public class ExitAppDocument extends Document {
}
