/*
 * Fills an XReportDocument only from the opening Document tag's attributes: the document type,
 * port, printer IP and printer type. Child elements carry nothing that this parser reads.
 */
package sk.tallemex.pegas06.server.datec.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import sk.tallemex.pegas06.server.datec.message.in.XReportDocument;

public class XReportDocumentParser extends DocumentParser {

    private static final int STATE_NONE = 0;
    private static final int STATE_DOCUMENT = 1;

    private int state = STATE_NONE;

    public XReportDocumentParser() {
        document = new XReportDocument();
    }

    @Override
    public void startElement(String uri, String localName,
            String qName, Attributes attributes) throws SAXException {

        switch(state) {
            case STATE_NONE:
                if (qName.equalsIgnoreCase("Document")) {
                    state = STATE_DOCUMENT;
                    document.setDocumentType(attributes.getValue("DocumentType"));
                    // Integer.parseInt throws NumberFormatException when Port is absent or is not
                    // an integer.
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
                // The first closing tag after Document opens returns the state to STATE_NONE,
                // whatever the tag's name.
                state = STATE_NONE;
                break;
        }

        tempVal.setLength(0);
    }

}
