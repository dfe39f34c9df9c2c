package sk.tallemex.pegas06.server.datec.message.in;

/**
 * Text for the customer display. The parser appends to the content, so it starts empty.
 */
public class DisplayDocument extends Document {

	private String content = "";

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
