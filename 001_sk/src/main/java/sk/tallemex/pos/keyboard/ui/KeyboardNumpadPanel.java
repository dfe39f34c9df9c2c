/*
 * Provides an on-screen numeric keypad whose buttons turn clicks into synthetic keyboard events
 * for another component. The constructor lays out four GridBagLayout rows of Key buttons: 7-9/Esc,
 * 4-6/BS, 1-3/Clr and 0/./optional action/Enter. makeButton makes this panel the parent of each
 * Key, so a click dispatches a KeyEvent to the panel. The panel's key listener then rebuilds
 * pressed and typed events with the outer parent component as source and dispatches them there.
 * When an Action is given, it gets its own button, and F12 presses (the code of the Clr key) are
 * not passed on.
 */
package sk.tallemex.pos.keyboard.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;

import sk.tallemex.swing.ColorizedButton;

public class KeyboardNumpadPanel extends JPanel{
	private List<Key> keys = new ArrayList<Key>();
	private Action action = null;
	private Component parent;
	
	public static final Color NORMAL_KEY = Color.YELLOW;
	public static final Color SPECIAL_KEY = Color.BLUE;
	public static final Color DISABLED_KEY = Color.GRAY;
	
	public KeyboardNumpadPanel(Component parentComponent) {
		this(parentComponent, null);
	}
	
	public KeyboardNumpadPanel(Component parentComponent, Action action) {
		parent = parentComponent;
		this.action = action;
		
		GridBagConstraints c = new GridBagConstraints();
		GridBagLayout gbLayout = new GridBagLayout();
		setLayout(gbLayout);
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		makeButton(this, new Key("7", KeyEvent.VK_7, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("8", KeyEvent.VK_8, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("9", KeyEvent.VK_9, NORMAL_KEY), gbLayout, c);
		// REMAINDER makes Esc the last cell of the row, so the next button starts a new row;
		// gridwidth is reset to 1 right after.
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(this, new Key("Esc", KeyEvent.VK_ESCAPE, SPECIAL_KEY), gbLayout, c);
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weighty = 1.0;
		makeButton(this, new Key("4", KeyEvent.VK_4, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("5", KeyEvent.VK_5, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("6", KeyEvent.VK_6, NORMAL_KEY), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(this, new Key("BS", KeyEvent.VK_BACK_SPACE, SPECIAL_KEY), gbLayout, c);
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weighty = 1.0;
		makeButton(this, new Key("1", KeyEvent.VK_1, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("2", KeyEvent.VK_2, NORMAL_KEY), gbLayout, c);
		makeButton(this, new Key("3", KeyEvent.VK_3, NORMAL_KEY), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		Key disabledKey = new Key("Clr", KeyEvent.VK_F12, SPECIAL_KEY);
		makeButton(this, disabledKey, gbLayout, c);
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weighty = 1.0;
		makeButton(this, new Key("0", KeyEvent.VK_0, NORMAL_KEY), gbLayout, c);
		// setConstraints keeps a copy, so only ".", the action button and Enter carry horizontal
		// weight. Extra width goes to their columns, while column 0 keeps the 50 px preferred
		// width.
		c.weightx = 1.0;
		makeButton(this, new Key(".", KeyEvent.VK_DECIMAL, SPECIAL_KEY), gbLayout, c);
		// Without an action, Enter spans the two remaining columns because of REMAINDER. With one,
		// the action takes column 2 and Enter takes column 3.
		if(action != null)
			makeButton(this, new Key(action, SPECIAL_KEY), gbLayout, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		makeButton(this, new Key("Enter", KeyEvent.VK_ENTER, SPECIAL_KEY), gbLayout, c);
		
		addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
				// F12 is the key code of the Clr button; it is swallowed here only when an action
				// button exists.
				if(e.getKeyCode() == KeyEvent.VK_F12 && KeyboardNumpadPanel.this.action!=null) return;
				if(parent != null)
					parent.dispatchEvent(new KeyEvent(parent, KeyEvent.KEY_PRESSED, 0, e.getModifiers(), e.getKeyCode(), e.getKeyChar()));
			}

			public void keyReleased(KeyEvent e) {				
			}

			public void keyTyped(KeyEvent e) {
				if(parent != null)
					parent.dispatchEvent(new KeyEvent(parent, KeyEvent.KEY_TYPED, 0, e.getModifiers(), 0, e.getKeyChar()));
			}			
		});
	}
	
	protected void makeButton(final JPanel panel, Key key, final GridBagLayout gridbag, final GridBagConstraints c){
		// Clicks are dispatched to this panel, whose key listener relays them to the outer parent.
		key.setParent(panel);
		key.setPreferredSize(new Dimension(50, 50));
		gridbag.setConstraints(key, c);
		panel.add(key);
		keys.add(key);
	}
	
	protected class Key extends ColorizedButton{
		
		private Component parent;
		private String name;
		private int code;
		private char keyChar = KeyEvent.CHAR_UNDEFINED;
		
		public Key(Action action, Color bgColor){
			super(bgColor);
			
			setFocusable(false);
			
			// The action must have a NAME value; it becomes the label. Clicks run the action
			// itself instead of dispatching a key event.
			name = action.getValue(Action.NAME).toString();
			
			if(name.length() == 1)
				keyChar = name.charAt(0);
			
			setText(name);
			
			addActionListener(action);
		}		
		
		public Key(String keyName, int keyCode, Color bgColor){
			super(bgColor);
			
			setFocusable(false);
			
			name = keyName;
			code = keyCode;
			
			if(name.length() == 1)
				keyChar = name.charAt(0);
			
			setText(name);
			
			addActionListener(new AbstractAction() {
				public void actionPerformed(ActionEvent e) {		
					// Keys with a one-character label send KEY_TYPED with that character; others
					// send KEY_PRESSED with their key code. So "." types '.' and its VK_DECIMAL
					// code is never sent, while "Enter" sends VK_ENTER. Both kinds carry
					// SHIFT_DOWN_MASK.
					if(keyChar == KeyEvent.CHAR_UNDEFINED)
						parent.dispatchEvent(new KeyEvent(parent, KeyEvent.KEY_PRESSED, 0, KeyEvent.SHIFT_DOWN_MASK, code, KeyEvent.CHAR_UNDEFINED));
					else
						parent.dispatchEvent(new KeyEvent(parent, KeyEvent.KEY_TYPED, 0, KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_UNDEFINED, keyChar));				
				}
			});
		}
		
		public void setParent(Component c){
			this.parent = c;
		}
		
	}

}
