package sk.tallemex.pegas06.server.datec.message.in;

/**
 * Saves the journal into journalDir, zipped if zip is set.
 */
public class SaveJournalDocument extends Document {

	private String journalDir;
	private boolean zip;

	public String getJournalDir() {
		return journalDir;
	}
	public void setJournalDir(String journalDir) {
		this.journalDir = journalDir;
	}
	public boolean isZip() {
		return zip;
	}
	public void setZip(boolean zip) {
		this.zip = zip;
	}
}
