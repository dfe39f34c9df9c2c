/*
 * Builds a borderless, always-on-top window holding one progress bar, placed in the bottom-right
 * corner of the screen above any taskbar insets.
 */
package sk.solnevik.fm.ui;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JProgressBar;

public class ProgressBar extends JFrame {
	private JProgressBar progressBar = new JProgressBar();
	
	public ProgressBar() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		setLayout(null);

		// Uses one seventh of the screen width; for example 1920 gives 274, and the bar inside is
		// 254 wide.
		int width = screenSize.width /7;

		add(progressBar);
		progressBar.setLocation(10, 20);
		progressBar.setSize(width-20, 20);
		
		setAlwaysOnTop(true);
		setUndecorated(true);

		Insets i = Toolkit.getDefaultToolkit().getScreenInsets(getGraphicsConfiguration());
		setSize(width, 60);
		setLocation(screenSize.width - width - i.right, screenSize.height - 60 - i.bottom);
	}

}
