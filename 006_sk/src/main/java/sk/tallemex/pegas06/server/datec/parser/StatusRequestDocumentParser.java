/*
 * Fills a StatusRequestDocument only from the attributes of the opening Document tag. That tag
 * sets the document type, port, printer IP and printer type, and no text or attribute of any child
 * element is read.
 */
package sk.tallemex.pegas06.server.datec.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import sk.tallemex.pegas06.server.datec.message.in.StatusRequestDocument;

public class StatusRequestDocumentParser extends DocumentParser {

    private static final int STATE_NONE = 0;
    private static final int STATE_DOCUMENT = 1;

    private int state = STATE_NONE;

    public StatusRequestDocumentParser() {
        document = new StatusRequestDocument();
    }

    @Override
    public void startElement(String uri, String localName,
            String qName, Attributes attributes) throws SAXException {

        switch(state) {
            case STATE_NONE:
                // Port goes through Integer.parseInt, so a missing or non-numeric attribute throws
                // NumberFormatException.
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
    public void endElement(String uri, String localName, String qName) throws SAXException {
        switch (state) {
            case STATE_NONE:
                break;

            case STATE_DOCUMENT:
                // Any closing tag in this state resets it, whatever its name, because child
                // elements are not tracked.
                state = STATE_NONE;
                break;
        }

        tempVal.setLength(0);
    }

}
