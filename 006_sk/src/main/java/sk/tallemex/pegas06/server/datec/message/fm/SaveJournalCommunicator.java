/*
 * Saves the fiscal module's journal to a text file named by the current day, optionally zips it,
 * and removes the text file once the zip is made.
 */
package sk.tallemex.pegas06.server.datec.message.fm;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import sk.solnevik.fm.setup.Device;
import sk.solnevik.fm.setup.Setup;
import sk.tallemex.fm.FmInterface;
import sk.tallemex.pegas06.server.datec.message.in.Document;
import sk.tallemex.pegas06.server.datec.message.in.SaveJournalDocument;
import sk.tallemex.pegas06.server.datec.message.out.Result;

public class SaveJournalCommunicator extends Communicator {

	protected void processDocument(Document doc, FmInterface fmInterface, Device device, Setup setup, Result result) throws Exception {

		// A day-only pattern gives one name per day, so a second save on the same day reuses the
		// same file names.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		
		SaveJournalDocument d = (SaveJournalDocument) doc;

		// save journal
		
		String journalDirName = setup.getServer().getJournalDirectory();
	    // A non-empty journal directory in the request overrides the server's configured one.
	    if(d.getJournalDir() != null && !d.getJournalDir().equals("")){
	    	journalDirName = d.getJournalDir();
	    }

	    File journalDir = new File(journalDirName);
		if (!journalDir.exists()) {
			journalDir.mkdirs();
		}
		
		File journalFile = new File(journalDir, "FM" + sdf.format(new Date(System.currentTimeMillis())) + ".txt");
		File journalZip  = new File(journalDir, "FM" + sdf.format(new Date(System.currentTimeMillis())) + ".zip");

		try {
			fmInterface.saveJournalToFile(journalFile.getAbsolutePath(), device, setup);
			
			if (d.isZip()) {
				if (sk.tallemex.utils.File.createZip(journalZip.getAbsolutePath(), new String[]{journalFile.getAbsolutePath()})) {
					// The text file is deleted only when createZip reports success, so a failed
					// zip leaves the plain journal in place.
					journalFile.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			// On failure any zip file is removed and the exception is rethrown so sendToFm records
			// the error; the text file is not deleted here.
			journalZip.delete();
			throw e;
		}
	}

}
