package sk.tallemex.pos.keyboard.ui;

import javax.swing.JButton;

/**
 * Disabled button for keyboard UI components. Extends standard JButton, disabled and does nothing
 * when pressed.
 */
public class NoKey extends JButton {

	/**
	 * A disabled button fires no action events.
	 */
	public NoKey() {
		init();
	}

	protected void init() {
		setEnabled(false);
	}
}
