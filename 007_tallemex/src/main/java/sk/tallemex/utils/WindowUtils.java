package sk.tallemex.utils;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class WindowUtils {
	/**
	 * Vycentruje okno na obrazovke
	 *
	 * @param window
	 */
	public static void centerWindow(Window window) {
		// Uses the whole default screen size and integer division. Example: a 1920x1080 screen and
		// an 800x600 window give (560, 240).
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension windowSize = window.getSize();
		window.setLocation(screenSize.width / 2 - windowSize.width / 2,
				screenSize.height / 2 - windowSize.height / 2);
	}

	public static void setMaximumSize(Window window) {
		// Uses the bounds of the window's own screen and includes any task bar area, so on several
		// monitors it can differ from centerWindow.
		Rectangle gcBounds = window.getGraphicsConfiguration().getBounds();

		window.setLocation(gcBounds.x, gcBounds.y);
		window.setSize(new Dimension(gcBounds.width, gcBounds.height));
	}

	/**
	 *
	 * Metoda vrati JLabel komponentu so zadanymi parametrami
	 *
	 * @param title
	 *            String nazov
	 * @param x
	 *            int pozicia x
	 * @param y
	 *            int pozicia y
	 * @param w
	 *            int sirka
	 * @param h
	 *            int vyska
	 * @param align
	 *            zarazovanie textu (SwingConstants.CENTER, LEFT, RIGHT)
	 * @param labelFor
	 *            asociovana komponenta (napr. JTextField)
	 * @param mnemonic
	 *            char mnemonic pre JLabel
	 * @return
	 */
	public static JLabel createLabel(String title, int x, int y, int w, int h, int align, JComponent labelFor, char mnemonic) {
		JLabel label = new JLabel(title, align);
		label.setLabelFor(labelFor);
		// Location and size are set directly, so the label suits a container without a layout
		// manager, which would otherwise override them.
		label.setLocation(x, y);
		label.setSize(w, h);
		label.setDisplayedMnemonic(mnemonic);
		return label;
	}
}
