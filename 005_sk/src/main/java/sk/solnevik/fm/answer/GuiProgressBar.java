/*
 * Creates and shows a ProgressBar when constructed, then ignores every progress and message
 * callback it receives.
 */
package sk.solnevik.fm.answer;

import sk.solnevik.fm.ui.ProgressBar;

public class GuiProgressBar implements StateListener {

	private ProgressBar frame = null;

	public GuiProgressBar() {
		frame = new ProgressBar();
		frame.setVisible(true);
	}

	@Override
	public void progressChanged(double relativePosition) {
	}

	@Override
	public void message(String message) {
	}

}
