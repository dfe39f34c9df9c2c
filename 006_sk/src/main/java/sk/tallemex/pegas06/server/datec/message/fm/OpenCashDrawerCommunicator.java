/*
 * Opens the cash drawer by passing the OpenCashDrawerDocument to the fiscal module; the inherited
 * flow opens the port before and closes it after unless it is permanent.
 */
package sk.tallemex.pegas06.server.datec.message.fm;

import sk.solnevik.fm.setup.Device;
import sk.solnevik.fm.setup.Setup;
import sk.tallemex.fm.FmInterface;
import sk.tallemex.pegas06.server.datec.message.in.Document;
import sk.tallemex.pegas06.server.datec.message.in.OpenCashDrawerDocument;
import sk.tallemex.pegas06.server.datec.message.out.Result;

public class OpenCashDrawerCommunicator extends Communicator {

	protected void processDocument(Document doc, FmInterface fmInterface, Device device, Setup setup, Result result) throws Exception {

		// open cash drawer!!!

		OpenCashDrawerDocument d = (OpenCashDrawerDocument) doc;
		
		fmInterface.processOpenCashDrawer(d, device, setup);
	}

}
