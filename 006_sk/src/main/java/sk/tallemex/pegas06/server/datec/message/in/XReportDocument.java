package sk.tallemex.pegas06.server.datec.message.in;

/**
 * XReport document; it carries only the attributes of the Document element.
 */
public class XReportDocument extends Document {
}
