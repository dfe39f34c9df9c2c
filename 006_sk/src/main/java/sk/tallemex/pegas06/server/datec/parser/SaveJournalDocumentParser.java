/*
 * Builds a SaveJournalDocument: printer attributes come from the root Document tag, and the
 * journal directory and zip flag come from child elements read at their end tags.
 */
package sk.tallemex.pegas06.server.datec.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import sk.tallemex.pegas06.server.datec.message.in.SaveJournalDocument;

public class SaveJournalDocumentParser extends DocumentParser {


	private static final int STATE_NONE     	= 0;
	private static final int STATE_DOCUMENT     = 1;
	
	private int state = STATE_NONE;
	
	public SaveJournalDocumentParser()	{
		super();
		document = new SaveJournalDocument();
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
		}		
		tempVal.setLength(0);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		switch (state) {
		case STATE_DOCUMENT :
			// Children are handled at their end tags, when the buffer holds their text; tags other
			// than these three are ignored.
			if (qName.equalsIgnoreCase("Document")) {
				state = STATE_NONE;
			} else if (qName.equalsIgnoreCase("JournalDir")) {
				((SaveJournalDocument)document).setJournalDir(tempVal.toString());
			} else if (qName.equalsIgnoreCase("Zip")) {
				((SaveJournalDocument)document).setZip(Boolean.parseBoolean(tempVal.toString()));
			}
			break;
		}		
		tempVal.setLength(0);
	}
}
