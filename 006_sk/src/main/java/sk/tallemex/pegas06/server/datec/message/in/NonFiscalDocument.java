package sk.tallemex.pegas06.server.datec.message.in;

/**
 * Non-fiscal text, printed once per copy, one row per line. The parser appends to the content, so
 * it starts empty.
 */
public class NonFiscalDocument extends Document {

	private String content = "";
	private int copies;

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getCopies() {
		return copies;
	}
	public void setCopies(int copies) {
		this.copies = copies;
	}
}
