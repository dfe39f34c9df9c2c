/*
 * Holds one numbered text message: the static factory reads message_number as an int and the
 * message column as a string into a new instance, and getters and setters expose the two
 * Column-indexed fields under a Csv command annotation.
 */
package sk.tallemex.pos.data.exim;

import java.sql.SQLException;

import sk.tallemex.csv.annotation.Column;
import sk.tallemex.csv.annotation.Csv;
import sk.tallemex.sql.ResultSet;

@Csv(Command = "994")
public class TextMessage {
	public static TextMessage createMessage(ResultSet rs) throws SQLException{
		TextMessage msg = new TextMessage();
		msg.setMessageNumber(rs.getInt("message_number"));
		msg.setMessage(rs.getString("Message"));
		return msg;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Integer getMessageNumber() {
		return messageNumber;
	}

	public void setMessageNumber(Integer messageNumber) {
		this.messageNumber = messageNumber;
	}

	/**
	 * messageNumber defaults to 0 and message to empty text; the factory overwrites both, and it
	 * stores a null message string as null.
	 */
	@Column(ColumnIndex = 0)
	private Integer messageNumber = 0;
	@Column(ColumnIndex = 1)
	private String message = "";

	final static public String COLUMN = "MESSAGE_NUMBER,MESSAGE";
	final static public String TABLE = "USER_CODES.TEXT_MESSAGE";
	final static public boolean ADD_POS_ID = true;
}
