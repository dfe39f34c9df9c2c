/*
 * Reads an XML file with SAX and returns the documents it contains as a list. On each Document tag
 * it picks a document-specific parser from the DocumentType attribute. It then forwards every
 * start, text and end event to that parser. When Document closes, the finished document is
 * appended to the list. getDocumentsFromXml is the entry point; main parses a fixed file and
 * prints the results.
 */
package sk.tallemex.pegas06.server.datec.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import sk.tallemex.pegas06.server.datec.message.in.Document;

public class Parser extends DefaultHandler{
   

	/**
	 * Sub-parser for the document being read; null when the type is not recognised, in which case
	 * the events of that document are dropped.
	 */
	private DocumentParser tempDocument;
	/**
	 * Completed documents in file order.
	 */
	private List<Document> myDocs = new ArrayList<Document>();
	
	/**
	 * Iterate through the list and print the contents
	 */
	private void printDocument(){
		for(int i=0 ; i<myDocs.size(); i++){
			Document document = myDocs.get(i);
			System.out.println(document.toString());
		}

	}

	/**
	 * Parses an XML file to an array list.
	 * 
	 * @param filename	file to be parsed from.
	 */
	private void parseDocument(String filename){

		//get a factory
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {

			//get a new instance of parser
			spf.setValidating(true);
			//do not resolve external entities
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser sp = spf.newSAXParser();

			//parse the file and also register this class for call backs
			sp.parse(filename, this);

		} catch(SAXException se) {
			// Errors are printed and not rethrown, so the caller gets the documents completed
			// before the failure, possibly none.
			se.printStackTrace();
		} catch(ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}

	//Event Handlers
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException{

		if (qName.equalsIgnoreCase("Document")) {
			String docType = attributes.getValue("DocumentType");
			// Reset before matching, so an unknown type leaves no parser from an earlier document
			// active.
			tempDocument = null;
			if (docType.equals("NonFiscalDocument")) {
				tempDocument = new NonFiscalDocumentParser();
			} else if (docType.equals("CloseDay")) {
				tempDocument = new CloseDayDocumentParser();
			} else if (docType.equals("IntervalReport")) {
				tempDocument = new IntervalReportDocumentParser();
			} else if (docType.equals("MoneyIn")) {
				tempDocument = new MoneyInDocumentParser();
			} else if (docType.equals("MoneyOut")) {
				tempDocument = new MoneyOutDocumentParser();
			} else if (docType.equals("OpenCashDrawer")) {
				tempDocument = new OpenCashDrawerDocumentParser();
			} else if (docType.equals("StatusRequest")) {
				tempDocument = new StatusRequestDocumentParser();
			} else if (docType.equals("XReport")) {
				tempDocument = new XReportDocumentParser();
			} else if (docType.equals("SellDocument")) {
				tempDocument = new SellDocumentParser();
			} else if (docType.equals("ExitApp")) {
				tempDocument = new ExitAppDocumentParser();
			} else if (docType.equals("ClosePort")) {
				tempDocument = new ClosePortDocumentParser();
			} else if (docType.equals("SaveJournal")) {
				tempDocument = new SaveJournalDocumentParser();
			} else if (docType.equals("Display")) {
				tempDocument = new DisplayDocumentParser();
			}
			
		}
		
		if (tempDocument != null) {
			// The Document start event itself is also forwarded, so the sub-parser reads the root
			// attributes from it.
			tempDocument.startElement(uri, localName, qName, attributes);
		}
	}

	

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (tempDocument != null) {
			tempDocument.characters(ch, start, length);
		}
	}
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException{

		if (tempDocument != null) {
			// The sub-parser sees </Document> first and finishes its state, then its document is
			// taken; e.g. two Document elements in the file give a two-element list.
			tempDocument.endElement(uri, localName, qName);
			
			if (qName.equalsIgnoreCase("Document")) {
				myDocs.add(tempDocument.getDocument());
			}
		}
	}
	
	public static List<Document> getDocumentsFromXml(String filename) {
		Parser p = new Parser();
		p.parseDocument(filename);
		// Returns the list held by the parser instance; it is empty when parsing failed before any
		// document closed.
		return p.myDocs;
	}


	public static void main(String[] arg){
		Parser p = new Parser();
		p.parseDocument("C:\\Users\\demo\\Desktop\\samples\\fiscal-vzory-xml\\zlavanazakaznika.xml");
		p.printDocument();
	}
}
