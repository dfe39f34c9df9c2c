/*
 * Prints a sell document through the fiscal module, skipping one whose number equals the last
 * number sent, then reads status from the module into the result.
 */
package sk.tallemex.pegas06.server.datec.message.fm;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.setup.Device;
import sk.solnevik.fm.setup.Setup;
import sk.tallemex.fm.FmInterface;
import sk.tallemex.pegas06.server.datec.message.in.Document;
import sk.tallemex.pegas06.server.datec.message.in.SellDocument;
import sk.tallemex.pegas06.server.datec.message.out.Result;
import sk.tallemex.pegas06.service.old.Localization;

public class SellCommunicator extends Communicator {
	
	protected void processDocument(Document doc, FmInterface fmInterface, Device device, Setup setup, Result result) throws Exception {

		SellDocument d = (SellDocument)doc;				
		
		// An empty item list is rejected with a localized message, which sendToFm reports as code
		// -10001.
		if (d.getItems().size() == 0) throw new Exception(Localization.getString("service.error.paragon_has_no_item"));

		// the same document was already printed
		if (lastSellDocumentNo == d.getDocumentNo()) return;
		
		fmInterface.processSellDocument(d, device, setup, result);
		
		// Stored only after processSellDocument returns, so a failed print can be resent with the
		// same number; the field is static and shared across instances.
		lastSellDocumentNo = d.getDocumentNo();
		
		readInfoFromFM(fmInterface, device, result);
	}
	
	/**
	 * Returns row unchanged; none of its other arguments are read.
	 */
	private int printInfoText(String text, Document d, LowLevelFMInterface comm, Device device, Setup setup, int row){
		return row;
	}
	
}
