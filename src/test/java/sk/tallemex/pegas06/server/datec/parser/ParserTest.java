/*
 * Writes XML text to a temporary file and reads it back with Parser.getDocumentsFromXml, checking
 * which Document subclass each DocumentType attribute yields and that header, item, discount,
 * payment and Add values carry over. A document of an unrecognised type is left out of the list,
 * and the Add entries of the header and of a payment stay apart even under the same key.
 */
package sk.tallemex.pegas06.server.datec.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sk.tallemex.pegas06.server.datec.message.in.Document;
import sk.tallemex.pegas06.server.datec.message.in.MoneyOutDocument;
import sk.tallemex.pegas06.server.datec.message.in.NonFiscalDocument;
import sk.tallemex.pegas06.server.datec.message.in.SellDocument;

/**
 * The XML mode of FmServer: a document file is read into one Document per Document element.
 */
class ParserTest {

	@TempDir
	File dir;

	@Test
	void readsSellAndNonFiscalDocuments() throws Exception {
		List<Document> docs = parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Documents>"
				+ "<Document DocumentType=\"SellDocument\" Port=\"9100\" PrinterIP=\"127.0.0.1\" PrinterType=\"Pegas\">"
				+ "<Header><Copies>2</Copies><Total>10.50</Total><DocumentNo>77</DocumentNo>"
				+ "<Add Key=\"%Shop%\">Main</Add></Header>"
				+ "<Items><DocumentItem><Type>Sale</Type><Description>Rohlik</Description><Quantity>2</Quantity>"
				+ "<ActionPrice>5.25</ActionPrice><VATID>1</VATID></DocumentItem></Items>"
				+ "<Discounts><DocumentDiscount><Type>Discount</Type><Value>1</Value>"
				+ "<DiscountDescription>Zlava</DiscountDescription></DocumentDiscount></Discounts>"
				+ "<Payments><DocumentPayment><PaymentId>1</PaymentId><Value>10.50</Value></DocumentPayment></Payments>"
				+ "</Document>"
				+ "<Document DocumentType=\"NonFiscalDocument\" Port=\"9100\" PrinterIP=\"127.0.0.1\" PrinterType=\"Pegas\">"
				+ "<Header><Copies>1</Copies></Header></Document></Documents>");

		// One Document object per Document element, in file order.
		assertEquals(2, docs.size());
		// The cast depends on the first element's DocumentType being SellDocument.
		SellDocument sell = (SellDocument) docs.get(0);
		assertEquals(9100, sell.getPort());
		assertEquals(2, sell.getCopies());
		assertEquals(77, sell.getDocumentNo());
		assertEquals("Rohlik", sell.getItems().get(0).getDescription());
		assertEquals("Zlava", sell.getDiscounts().get(0).getDescription());
		assertEquals(1, sell.getPayments().size());
		// The header's Add map holds only %Shop%, yet %DocumentNo% also becomes 77: "Doc
		// %DocumentNo% in %Shop%" gives "Doc 77 in Main".
		assertEquals("Doc 77 in Main", sell.replaceTokens("Doc %DocumentNo% in %Shop%", sell.getAdd()));
		assertTrue(docs.get(1) instanceof NonFiscalDocument);
		assertEquals(1, ((NonFiscalDocument) docs.get(1)).getCopies());
	}

	@Test
	void skipsADocumentOfAnUnknownType() throws Exception {
		// No XML declaration here; the parser reads the text without one.
		List<Document> docs = parse("<Documents><Document DocumentType=\"SellDocument\" Port=\"9100\">"
				+ "<Header><DocumentNo>77</DocumentNo></Header></Document>"
				+ "<Document DocumentType=\"Voucher\" Port=\"9200\"><Header><DocumentNo>78</DocumentNo></Header></Document>"
				+ "</Documents>");

		// The Voucher document yields nothing, and no error is raised for it.
		assertEquals(1, docs.size());
		assertEquals(77, ((SellDocument) docs.get(0)).getDocumentNo());
		assertEquals(9100, docs.get(0).getPort());
	}

	@Test
	void keepsAPaymentsAddEntriesWithThePayment() throws Exception {
		// DocumentType MoneyOut, not MoneyOutDocument, is what yields a MoneyOutDocument.
		MoneyOutDocument out = (MoneyOutDocument) parse("<Documents><Document DocumentType=\"MoneyOut\" Port=\"9100\">"
				+ "<Header><Total>5</Total><Add Key=\"%Shop%\">Main</Add></Header>"
				+ "<Payments><DocumentPayment><PaymentId>1</PaymentId><Value>5</Value>"
				+ "<Add Key=\"%Shop%\">Branch</Add></DocumentPayment></Payments>"
				+ "</Document></Documents>").get(0);

		// The same key %Shop% holds Main in the header and Branch in the payment: neither
		// overwrites the other.
		assertEquals("Main", out.getAdd().get("%Shop%"));
		assertEquals("Branch", out.getPayments().get(0).getAdd().get("%Shop%"));
	}

	/** The documents of an XML file with this text, as FmServer reads them. */
	private List<Document> parse(String xml) throws Exception {
		// Each call writes over the same doc.xml.
		File file = new File(dir, "doc.xml");
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		// The parser takes a path string, given here as an absolute one.
		return Parser.getDocumentsFromXml(file.getAbsolutePath());
	}
}
