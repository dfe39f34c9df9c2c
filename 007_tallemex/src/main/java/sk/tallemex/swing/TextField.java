package sk.tallemex.swing;

import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Text field holding at most the given number of characters. Enter runs the action named
 * "actionCR" of its action map.
 */
public class TextField extends JTextField {

	private static final long serialVersionUID = 1L;

	public TextField(int maxLength) {
		setDocument(new TextFieldLimiter(maxLength));
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionCR");
	}
}
