/*
 * Base for the request parsers. Subclass constructors create the Document, callers forward SAX
 * events to it, and character data accumulates in tempVal, which the subclasses clear on every
 * tag.
 */
package sk.tallemex.pegas06.server.datec.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import sk.tallemex.pegas06.server.datec.message.in.Document;

public abstract class DocumentParser {

	protected StringBuilder tempVal = new StringBuilder();
	protected Document document;
	
	public abstract void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException;
	
	public abstract void endElement(String uri, String localName, String qName) throws SAXException;
	
	public void characters(char ch[], int start, int length) throws SAXException {
		tempVal.append(new String(ch, start, length));
	}
	
	public Document getDocument() {
		return document;
	}
}
