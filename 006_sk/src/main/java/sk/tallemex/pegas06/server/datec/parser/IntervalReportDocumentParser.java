/*
 * Builds an IntervalReportDocument from SAX events. The Document start tag supplies the printer
 * attributes, and the FromInterval and ToInterval end tags supply the interval bounds, parsed from
 * their text. Other elements inside Document are ignored.
 */
package sk.tallemex.pegas06.server.datec.parser;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import sk.tallemex.pegas06.server.datec.message.in.IntervalReportDocument;

public class IntervalReportDocumentParser extends DocumentParser {

	private static final int STATE_NONE = 0;
	
	private static final int STATE_DOCUMENT = 1;
	
	private int state = STATE_NONE;
	
	public IntervalReportDocumentParser() {
		this.document = new IntervalReportDocument();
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
		}
		tempVal.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		switch (state) {
			case STATE_DOCUMENT: {
				if (qName.equalsIgnoreCase("Document")) {
					state = STATE_NONE;
					break;
				}

				if (qName.equalsIgnoreCase("FromInterval")) {
					// Expects year, month and day separated by dots. By default SimpleDateFormat
					// is lenient, so out-of-range parts roll over: day 32 moves into the following
					// month.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
					try {
						((IntervalReportDocument) document).setIntervalFrom(sdf.parse(tempVal.toString()));
					} catch (ParseException e) {
						// A malformed value only prints the stack trace. The bound keeps whatever
						// value the document already held, and parsing continues.
						e.printStackTrace();
					}
					break;
				}
				
				if (qName.equalsIgnoreCase("ToInterval")) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
					try {
						((IntervalReportDocument) document).setIntervalTo(sdf.parse(tempVal.toString()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					break;
				}
			}
			break;
		}
		tempVal.setLength(0);
	}
}
