/*
 * Reads a cash-drawer request: printer attributes and the lowercase response attribute come from
 * the root tag, and the drawer number comes from the text it contains.
 */
package sk.tallemex.pegas06.server.datec.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import sk.tallemex.pegas06.server.datec.message.in.OpenCashDrawerDocument;

public class OpenCashDrawerDocumentParser extends DocumentParser {

	private static final int STATE_NONE     	= 0;
	private static final int STATE_DOCUMENT     = 1;
	
	private int state = STATE_NONE;
	
	public OpenCashDrawerDocumentParser()	{
		super();
		document = new OpenCashDrawerDocument();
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
					((OpenCashDrawerDocument)document).setResponse(attributes.getValue("response"));
				}
				break;
		}
		tempVal.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		switch (state) {
			// Any end tag while in DOCUMENT, normally </Document>, is taken as the drawer number,
			// so <Document ...>2</Document> gives drawer 2; empty or non-numeric text makes
			// parseInt throw.
			case STATE_DOCUMENT :
				((OpenCashDrawerDocument)document).setDrawerNumber(Integer.parseInt(tempVal.toString()));
				state = STATE_NONE;
				break;
		}
		
		tempVal.setLength(0);
	}
}
