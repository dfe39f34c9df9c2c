/*
 * Prints a non-fiscal document through the fiscal module once for each requested copy.
 */
package sk.tallemex.pegas06.server.datec.message.fm;

import sk.solnevik.fm.setup.Device;
import sk.solnevik.fm.setup.Setup;
import sk.tallemex.fm.FmInterface;
import sk.tallemex.pegas06.server.datec.message.in.Document;
import sk.tallemex.pegas06.server.datec.message.in.NonFiscalDocument;
import sk.tallemex.pegas06.server.datec.message.out.Result;

public class NonFiscalCommunicator extends Communicator {

	protected void processDocument(Document doc, FmInterface fmInterface, Device device, Setup setup, Result result) throws Exception {

		// print non fiscal document


		NonFiscalDocument d = (NonFiscalDocument) doc;
		// Counts down from getCopies(), so 3 prints three times while zero or a negative count
		// prints nothing and still returns success; an exception on one copy stops the rest.
		for (int copy = d.getCopies(); copy > 0; copy-- ) {
		
			fmInterface.processNonFiscal(d, device, setup);
		}
	}

}
