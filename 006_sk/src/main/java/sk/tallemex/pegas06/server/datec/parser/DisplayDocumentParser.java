/*
 * Builds a DisplayDocument from SAX events. It reads the Document attributes, then appends to the
 * content the text found directly inside Document, with tabs turned into spaces. Everything inside
 * Header is dropped.
 */
package sk.tallemex.pegas06.server.datec.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import sk.tallemex.pegas06.server.datec.message.in.DisplayDocument;

public class DisplayDocumentParser extends DocumentParser {

	private static final int STATE_NONE = 0;
	
	private static final int STATE_DOCUMENT = 1;
	
	private static final int STATE_HEADER = 2;
	
	private int state = STATE_NONE;
	
	public DisplayDocumentParser() {
		this.document = new DisplayDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		switch (state) {
			case STATE_NONE: {
				if (qName.equalsIgnoreCase("Document")) {
					state = STATE_DOCUMENT;
					document.setDocumentType(attributes.getValue("DocumentType"));
					document.setPort(Integer.parseInt(attributes.getValue("Port")));
					document.setPrinterIp(attributes.getValue("PrinterIP"));
					document.setPrinterType(attributes.getValue("PrinterType"));
				}
				break;
			}
			case STATE_DOCUMENT: {
				// tempVal holds only the text since the previous tag, so this adds the text just
				// before Header. For <Document>ab<Header>x</Header>cd</Document> it adds "ab", the
				// Document end tag adds "cd", and "x" is discarded.
				if (qName.equalsIgnoreCase("Header")) {
					((DisplayDocument) document).setContent(((DisplayDocument) document).getContent() + tempVal.toString().replace('\t', ' '));
					state = STATE_HEADER;
				}
			}
		}
		tempVal.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		switch (state) {
		case STATE_DOCUMENT: {
			if (qName.equalsIgnoreCase("Document")) {
				((DisplayDocument) document).setContent(((DisplayDocument) document).getContent() + tempVal.toString().replace('\t', ' '));
				state = STATE_NONE;
			}
			break;
		}
		case STATE_HEADER: {
			if (qName.equalsIgnoreCase("Header")) {
				// Other end tags inside Header leave the state unchanged, so nested elements stay
				// in the header state until Header closes.
				state = STATE_DOCUMENT;
			}
		}

		}
		tempVal.setLength(0);
	}

}
