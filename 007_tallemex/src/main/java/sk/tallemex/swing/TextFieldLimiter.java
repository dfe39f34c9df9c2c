package sk.tallemex.swing;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text field document that holds at most the given number of characters.
 */
public class TextFieldLimiter extends PlainDocument {

	private static final long serialVersionUID = 1L;

	private int limit;

	public TextFieldLimiter(int limit) {
		this.limit = limit;
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null)
			return;
		// The part that does not fit is dropped.
		int free = limit - getLength();
		if (free <= 0)
			return;
		if (str.length() > free)
			str = str.substring(0, free);
		super.insertString(offs, str, a);
	}
}
