package sk.tallemex.pos.keyboard.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Touchscreen keyboard key button component. This button has actionId property (set in constructor)
 * which identifies button. When pressed, this button calls keyPressed on the parent keyboardUI with
 * this actionId. The button displays the whole text from parameters as label, or none if the param
 * is an empty string.
 */
public class SimpleKey extends Key {

	/**
	 * With actionId -1 and a null keyboard, clicks do nothing.
	 */
	public SimpleKey() {
		this(-1, null, "", Color.BLUE);
	}

	public SimpleKey(int actionId, Keyboard keyboardUI, String title, Color color) {
		this(actionId, keyboardUI, title);
		setBackgroundColor(color);
	}

	public SimpleKey(int actionId, Keyboard keyboardUI, String title) {
		setText(title);
		this.firstText = title;
		setPreferredSize(new Dimension(50, 50));
		setMaximumSize(new Dimension(50, 50));
		setMinimumSize(new Dimension(50, 50));
		this.keyboardUI = keyboardUI;
		this.actionId = actionId;
		setBackgroundColor(getBackground());
		setMargin(new Insets(0, 0, 0, 0));

		init();
	}

	protected void init() {
		getInputMap().clear();
		getInputMap().setParent(null);
		getActionMap().clear();
		getActionMap().setParent(null);

		addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Clicks do nothing while keyboardUI is null. Otherwise focus goes back to the
				// keyboard after each key.
				if (keyboardUI != null) {
					keyboardUI.keyPressed(actionId);
					keyboardUI.requestFocus();
				}
			}
		});

		// The current font is turned bold at 14 points, replacing whatever size it had.
		setFont(getFont().deriveFont(Font.BOLD, 14.0f));
	}
}
