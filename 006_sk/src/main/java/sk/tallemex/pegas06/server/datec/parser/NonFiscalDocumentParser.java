/*
 * Turns a non-fiscal print document into a NonFiscalDocument, keeping the copy count from its
 * header and its free text as content. The root tag supplies the printer and port attributes. Text
 * outside the Header element is appended to the content.
 */
package sk.tallemex.pegas06.server.datec.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import sk.tallemex.pegas06.server.datec.message.in.NonFiscalDocument;

public class NonFiscalDocumentParser extends DocumentParser {

	private static final int STATE_NONE     = 0;
	private static final int STATE_DOCUMENT = 1;
	private static final int STATE_HEADER	= 2;
	
	private int state = STATE_NONE;
	
	public NonFiscalDocumentParser()	{
		super();
		document = new NonFiscalDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		switch (state) {
			case STATE_NONE :
				if (qName.equalsIgnoreCase("Document")) {
					state = STATE_DOCUMENT;
					document.setDocumentType(attributes.getValue("DocumentType"));
					document.setPort(Integer.parseInt(attributes.getValue("Port")));
					document.setPrinterIp(attributes.getValue("PrinterIP"));
					document.setPrinterType(attributes.getValue("PrinterType"));
				}
				break;
			case STATE_DOCUMENT :
				if (qName.equalsIgnoreCase("Header")) {
					((NonFiscalDocument)document).setContent(((NonFiscalDocument)document).getContent() + (tempVal.toString().replace('\t', ' ')));
					state = STATE_HEADER;
				}
				break;
		}
		tempVal.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		switch (state) {
			case STATE_DOCUMENT :
				if (qName.equalsIgnoreCase("Document")) {
					((NonFiscalDocument)document).setContent(((NonFiscalDocument)document).getContent() + (tempVal.toString().replace('\t', ' ')));
					state = STATE_NONE;
				}
				break;
				
			case STATE_HEADER : 
				if (qName.equalsIgnoreCase("Copies")) {
					((NonFiscalDocument)document).setCopies(Integer.parseInt(tempVal.toString()));
				} else if (qName.equalsIgnoreCase("Header")) {
					state = STATE_DOCUMENT;
				}
				break;
		}
		
		tempVal.setLength(0);
	}
}
