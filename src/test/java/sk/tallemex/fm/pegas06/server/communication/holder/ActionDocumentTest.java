/*
 * Builds a document of three rows (a sale, a void and a return), turns it into XML and parses it
 * back, then sends each parsed row to a stub module. The stub records sales and voids and throws a
 * Pegas06FMException for the return, so a call that succeeds gives status 0 and the thrown code
 * becomes the status.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

/**
 * The remote FM server: paragon rows travel as XML and are sent to the module as sale, void and
 * return commands; a module error comes back as the status.
 */
class ActionDocumentTest {

	@Test
	void rowsCrossTheWireAndReachTheModule() {
		ActionDocument doc = new ActionDocument();
		doc.addAction(new ItemSale(33, 1, "Rohlik", 10.5, 'A', 2, 5.25, "ks"));
		doc.addAction(new ItemVoid(33, 2, "Rohlik", 10.5, 'A', 2, 5.25, "ks"));
		doc.addAction(new ItemReturn(33, 3, "Mlieko", 1.2, 'B', 1, 1.2, "l"));

		// The rows checked below are the ones parsed back from XML, so any field the XML loses or
		// alters shows up in the recorded text.
		ActionDocument received = ActionDocument.fromXML(doc.toXML());

		final StringBuilder sent = new StringBuilder();
		LowLevelFMInterface fm = new LowLevelFMInterface() {
			public void itemSale(int deviceNumber, int rowNumber, String commodityName, double totalPrice, char vat,
					double amount, double unitPrice, String unit) {
				sent.append("sale " + deviceNumber + " " + rowNumber + " " + commodityName + " " + totalPrice + " " + vat
						+ " " + amount + " " + unitPrice + " " + unit + ";");
			}

			public void itemVoid(int deviceNumber, int rowNumber, String commodityName, double totalPrice, char vat,
					double amount, double unitPrice, String unit) {
				sent.append("void " + rowNumber + ";");
			}

			public void itemReturn(int deviceNumber, int rowNumber, String commodityName, double totalPrice, char vat,
					double amount, double unitPrice, String unit) throws Pegas06FMException {
				// A module error code, which sendToFm reports as this row's status instead of
				// throwing.
				throw new Pegas06FMException(-10105);
			}
		};

		assertEquals(3, received.getActionCount());
		assertEquals(0, received.getAction(0).sendToFm(fm).getStatus());
		assertEquals(0, received.getAction(1).sendToFm(fm).getStatus());
		assertEquals(-10105, received.getAction(2).sendToFm(fm).getStatus());
		// Only the sale records every field, so it alone checks the full round trip; the void
		// records just its row number, and the failed return adds nothing.
		assertEquals("sale 33 1 Rohlik 10.5 A 2.0 5.25 ks;void 2;", sent.toString());
	}
}
