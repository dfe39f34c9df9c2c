/*
 * Builds an on-screen keyboard panel of colored buttons in a GridBagLayout, one row per physical
 * row, and turns button clicks into synthetic KeyEvents. Each button dispatches its event on this
 * panel. The panel's key listener toggles the shared caps lock and shift flags, relabels every
 * button through capitalizeKey, and re-dispatches the event to the outer component given to the
 * constructor. Buttons must go through makeButton so they get the panel as their event target and
 * are included when labels are switched.
 */
package sk.tallemex.pos.keyboard.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

import sk.tallemex.swing.ColorizedButton;

public class KeyboardPanel extends JPanel {

	/**
	 * Background colors handed to each Key's ColorizedButton constructor: NORMAL_KEY for character
	 * keys and the space bar, SPECIAL_KEY for named control keys such as Esc or Enter.
	 */
	public static final Color NORMAL_KEY = Color.YELLOW;
	public static final Color SPECIAL_KEY = Color.BLUE;

	/**
	 * Starts true, so the constructor's final capitalizeKey call shows uppercase letters and
	 * shifted symbols from the start.
	 */
	private boolean capsLock = true;
	private boolean shift = false;

	/**
	 * Filled only by makeButton, in creation order; capitalizeKey walks it to relabel every
	 * button.
	 */
	private List<Key> keys = new ArrayList<Key>();
	/**
	 * Component that receives the re-dispatched events; when null, events stop at this panel.
	 */
	private Component parent;

	public KeyboardPanel(Component parentComponent) {
		super();

		this.parent = parentComponent;

		GridBagConstraints c = new GridBagConstraints();
		GridBagLayout gbLayout = new GridBagLayout();
		setLayout(gbLayout);

		// The same constraints object is reused for every button, so each change of gridwidth or
		// gridx stays in effect until it is set again.
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;

		makeButton(this, new Key("Esc", KeyEvent.VK_ESCAPE, SPECIAL_KEY), gbLayout, c);

		makeButton(this, new Key("1", KeyEvent.VK_1, "!", KeyEvent.VK_EXCLAMATION_MARK, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("2", KeyEvent.VK_2, "@", KeyEvent.VK_AT, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("3", KeyEvent.VK_3, "#", KeyEvent.VK_NUMBER_SIGN, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("4", KeyEvent.VK_4, "$", KeyEvent.VK_DOLLAR, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("5", KeyEvent.VK_5, "%", 1, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("6", KeyEvent.VK_6, "^", KeyEvent.VK_CIRCUMFLEX, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("7", KeyEvent.VK_7, "&", KeyEvent.VK_AMPERSAND, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("8", KeyEvent.VK_8, "*", KeyEvent.VK_MULTIPLY, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("9", KeyEvent.VK_9, "(", KeyEvent.VK_LEFT_PARENTHESIS, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("0", KeyEvent.VK_0, ")", KeyEvent.VK_RIGHT_PARENTHESIS, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("-", KeyEvent.VK_MINUS, "_", KeyEvent.VK_UNDERSCORE, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("=", KeyEvent.VK_EQUALS, "+", KeyEvent.VK_PLUS, NORMAL_KEY), gbLayout, c);

		// REMAINDER makes Backspace the last cell of the row, so the next button starts a new row.
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(this, new Key("BS", KeyEvent.VK_BACK_SPACE, SPECIAL_KEY), gbLayout, c);

		// Tab spans two columns, and gridwidth is set back to 1 for the letter keys that follow.
		c.gridwidth = 2;
		c.gridheight = 1;
		c.weighty = 1.0;

		makeButton(this, new Key("Tab", KeyEvent.VK_TAB, SPECIAL_KEY), gbLayout, c);
		c.gridwidth = 1;

		makeButton(this, new Key("q", KeyEvent.VK_Q, "Q", KeyEvent.VK_Q, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("w", KeyEvent.VK_W, "W", KeyEvent.VK_W, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("e", KeyEvent.VK_E, "E", KeyEvent.VK_E, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("r", KeyEvent.VK_R, "R", KeyEvent.VK_R, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("t", KeyEvent.VK_T, "T", KeyEvent.VK_T, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("y", KeyEvent.VK_Y, "Y", KeyEvent.VK_Y, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("u", KeyEvent.VK_U, "U", KeyEvent.VK_U, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("i", KeyEvent.VK_I, "I", KeyEvent.VK_I, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("o", KeyEvent.VK_O, "O", KeyEvent.VK_O, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("p", KeyEvent.VK_P, "P", KeyEvent.VK_P, NORMAL_KEY), gbLayout, c);

		makeButton(this, new Key("[", KeyEvent.VK_OPEN_BRACKET, "{", KeyEvent.VK_BRACELEFT, NORMAL_KEY), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(this, new Key("]", KeyEvent.VK_CLOSE_BRACKET, "}", KeyEvent.VK_BRACERIGHT, NORMAL_KEY), gbLayout, c);

		c.gridwidth = 2;
		c.gridheight = 1;
		c.weighty = 1.0;

		makeButton(this, new Key("Cap", KeyEvent.VK_CAPS_LOCK, SPECIAL_KEY), gbLayout, c);
		c.gridwidth = 1;

		makeButton(this, new Key("a", KeyEvent.VK_A, "A", KeyEvent.VK_A, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("s", KeyEvent.VK_S, "S", KeyEvent.VK_S, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("d", KeyEvent.VK_D, "D", KeyEvent.VK_D, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("f", KeyEvent.VK_F, "F", KeyEvent.VK_F, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("g", KeyEvent.VK_G, "G", KeyEvent.VK_G, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("h", KeyEvent.VK_H, "H", KeyEvent.VK_H, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("j", KeyEvent.VK_J, "J", KeyEvent.VK_J, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("k", KeyEvent.VK_K, "K", KeyEvent.VK_K, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("l", KeyEvent.VK_L, "L", KeyEvent.VK_L, NORMAL_KEY), gbLayout, c);

		makeButton(this, new Key(";", KeyEvent.VK_SEMICOLON, ":", KeyEvent.VK_COLON, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("'", KeyEvent.VK_QUOTE, "\"", KeyEvent.VK_QUOTEDBL, NORMAL_KEY), gbLayout, c);

		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(this, new Key("\\", KeyEvent.VK_BACK_SLASH, "|", 1, NORMAL_KEY), gbLayout, c);

		c.gridwidth = 2;
		c.gridheight = 1;
		c.weighty = 1.0;

		makeButton(this, new Key("Shift", KeyEvent.VK_SHIFT, SPECIAL_KEY), gbLayout, c);
		c.gridwidth = 1;

		makeButton(this, new Key("z", KeyEvent.VK_Z, "Z", KeyEvent.VK_Z, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("x", KeyEvent.VK_X, "X", KeyEvent.VK_X, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("c", KeyEvent.VK_C, "C", KeyEvent.VK_C, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("v", KeyEvent.VK_V, "V", KeyEvent.VK_V, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("b", KeyEvent.VK_B, "B", KeyEvent.VK_B, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("n", KeyEvent.VK_N, "N", KeyEvent.VK_N, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("m", KeyEvent.VK_M, "M", KeyEvent.VK_M, NORMAL_KEY), gbLayout, c);

		makeButton(this, new Key(",", KeyEvent.VK_COMMA, "<", KeyEvent.VK_LESS, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key(".", KeyEvent.VK_PERIOD, ">", KeyEvent.VK_GREATER, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("/", KeyEvent.VK_SLASH, "?", 1, NORMAL_KEY), gbLayout, c);

		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(this, new Key("Enter", KeyEvent.VK_ENTER, SPECIAL_KEY), gbLayout, c);


		// The space bar starts at column 4 and spans six columns, so it sits under the middle of
		// the letter rows.
		c.gridwidth = 6;
		c.gridheight = 1;
		c.weighty = 1.0;
		c.gridx = 4;
		makeButton(this, new Key(" ", KeyEvent.VK_SPACE, NORMAL_KEY), gbLayout, c);

		// Handles both physical keys and the events the buttons dispatch on this panel, then
		// forwards each event to the outer component.
		this.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				// Caps lock is toggled, the labels are switched and the system locking key state
				// is set to match, so both stay in step.
				if (e.getKeyCode() == KeyEvent.VK_CAPS_LOCK) {
					capsLock = !capsLock;
					capitalizeKey(capsLock, shift);
					Toolkit.getDefaultToolkit().setLockingKeyState(KeyEvent.VK_CAPS_LOCK, capsLock);
				}
				else if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
					shift = !shift;
					capitalizeKey(capsLock, shift);
				}

				// A new event is built with the outer component as source and a time of 0, keeping
				// the original modifiers, key code and character.
				if (KeyboardPanel.this.parent != null) {
					KeyboardPanel.this.parent.dispatchEvent(new KeyEvent(KeyboardPanel.this.parent, KeyEvent.KEY_PRESSED, 0, e.getModifiers(), e.getKeyCode(), e.getKeyChar()));
				}
			}

			public void keyReleased(KeyEvent e) {

			}

			public void keyTyped(KeyEvent e) {
				// shift only applies to a single typed character
				if (shift) {
					// The button has already chosen its shifted character at click time, so
					// clearing shift here only restores the labels for the next key.
					shift = !shift;
					capitalizeKey(capsLock, shift);
				}

				if (KeyboardPanel.this.parent != null) {
					KeyboardPanel.this.parent.dispatchEvent(new KeyEvent(KeyboardPanel.this.parent, KeyEvent.KEY_TYPED, 0, e.getModifiers(), e.getKeyCode(), e.getKeyChar()));
				}
			}
		});

		// Runs after all buttons exist, because capitalizeKey only reaches keys already in the
		// list.
		capitalizeKey(capsLock, shift);
	}


	/**
	 * Sets the Key's event target to the panel, fixes a 50 by 50 preferred size, applies the
	 * current constraints and records the key for relabeling.
	 */
	protected void makeButton(JPanel panel, Key key, GridBagLayout gridbag, GridBagConstraints c) {
		key.setParent(panel);
		key.setPreferredSize(new Dimension(50, 50));
		gridbag.setConstraints(key, c);
		panel.add(key);
		keys.add(key);
	}

	/**
	 * Caps mode is on when exactly one of the two flags is set. For example, caps lock on with
	 * shift off shows "A" and "!", while both on shows "a" and "1" again.
	 */
	protected void capitalizeKey(boolean capsLock, boolean shift) {
		for (Key key : keys) {
			if (capsLock && shift) {
				key.setCapsMode(false);
			}
			else if (!capsLock && !shift) {
				key.setCapsMode(false);
			}
			else {
				key.setCapsMode(true);
			}
		}
	}

	/**
	 * Unlike the key listener, this changes only the labels and the flag, not the system locking
	 * key state.
	 */
	public void setCapsLock(boolean state) {
		this.capsLock = state;
		capitalizeKey(capsLock, shift);
	}

	/**
	 * Shift set here stays on until the next typed character reaches the panel's key listener.
	 */
	public void setShiftKey(boolean state) {
		this.shift = state;
		capitalizeKey(capsLock, shift);
	}

	/**
	 * Button for one key with a normal and a caps label and key code; the capsMode flag chooses
	 * which pair a click sends.
	 */
	protected class Key extends ColorizedButton {

		private Component parent;
		private String name;
		private int code;
		private char keyChar = KeyEvent.CHAR_UNDEFINED;

		private String capsName;
		private int capsCode;
		private char capsKeyChar = KeyEvent.CHAR_UNDEFINED;

		/**
		 * Changed through setCapsMode, which also keeps the button text in line with the flag.
		 */
		boolean capsMode = false;

		/**
		 * Both modes get the same label and code, so in caps mode a click differs only by adding
		 * SHIFT_DOWN_MASK to the event.
		 */
		public Key(String name, int code, Color color) {
			this(name, code, name, code, color);
		}

		public Key(String name, int code, String capsName, int capsCode, Color color) {
			super(color);
			// A non-focusable button does not take keyboard focus when it is clicked.
			setFocusable(false);
			this.name = name;
			this.code = code;
			this.capsName = capsName;
			this.capsCode = capsCode;
			// Only one-character labels get a character, so "Esc", "Tab" or "Enter" keep
			// CHAR_UNDEFINED and send pressed key codes, while " " types a space.
			if (name.length() == 1) {
				keyChar = name.charAt(0);
			}
			if (capsName.length() == 1) {
				capsKeyChar = capsName.charAt(0);
			}
			setText(name);

			addActionListener(new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					// single-character keys send a typed character, the others a pressed key code
					if (capsMode) {
						// For example, "Cap" in caps mode sends KEY_PRESSED with VK_CAPS_LOCK and
						// the shift mask, while "q" sends KEY_TYPED with 'Q'.
						if (capsKeyChar == KeyEvent.CHAR_UNDEFINED) {
							parent.dispatchEvent(new KeyEvent(parent, KeyEvent.KEY_PRESSED, 0, KeyEvent.SHIFT_DOWN_MASK, capsCode, KeyEvent.CHAR_UNDEFINED));
						}
						else {
							parent.dispatchEvent(new KeyEvent(parent, KeyEvent.KEY_TYPED, 0, KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_UNDEFINED, capsKeyChar));
						}
					}
					else {
						if (keyChar == KeyEvent.CHAR_UNDEFINED) {
							parent.dispatchEvent(new KeyEvent(parent, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
						}
						else {
							parent.dispatchEvent(new KeyEvent(parent, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, keyChar));
						}
					}
				}
			});
		}

		/**
		 * The text is only reset when the mode actually changes, so repeated calls with the same
		 * value do nothing.
		 */
		public void setCapsMode(boolean capsMode) {
			if (this.capsMode != capsMode) {
				this.capsMode = capsMode;
				if (capsMode) {
					setText(capsName);
				}
				else {
					setText(name);
				}
			}
		}

		/**
		 * This is the event target for clicks, held separately from the Swing container parent.
		 */
		public void setParent(Component c) {
			this.parent = c;
		}
	}

	public static void main(String[] args) {
		
		try {
			// If the Windows look and feel cannot be set, the stack trace is printed and the
			// default look and feel is used.
			UIManager.setLookAndFeel( "com.sun.java.swing.plaf.windows.WindowsLookAndFeel" );
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		JFrame frame = new JFrame();
		frame.setLayout(new BorderLayout());
		// With a null outer component, events end at the panel, so this window only shows the
		// keyboard and its relabeling.
		frame.add(new KeyboardPanel(null), BorderLayout.CENTER);
		frame.pack();
		frame.setVisible(true);
	}
}
