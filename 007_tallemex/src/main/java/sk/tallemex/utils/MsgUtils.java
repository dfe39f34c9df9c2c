package sk.tallemex.utils;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.xvolks.jnative.JNative;

import sk.tallemex.utils.view.LogDialog;

/**
 * Sprava niektorebe okna vo Swingu
 * 
 * 
 */
public class MsgUtils {

	public static final int YES = 0;

	public static final int NO = 1;

	/**
	 * Vypise chybovu hlasku
	 * 
	 * nastavi komponent default na null, ale da pipnutie
	 * 
	 * 
	 * @param message
	 *            sprava
	 */
	public static void error(String message) {
		error(message, null);
	}

	/**
	 * Vypise chybovu hlasku, ktora bude centrovana na zadany komponent, a pipne
	 * 
	 * 
	 * @param message
	 *            sprava
	 * @param parentComponent
	 *            komponent
	 */
	public static void error(String message, Component parentComponent) {

		beep();
		JOptionPane.showMessageDialog(parentComponent, message, "Chyba", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Vypise warning hlasku
	 * 
	 * 
	 * @param message
	 * @param parentComponent
	 */
	public static void warning(String message, Component parentComponent) {

		beep();
		JOptionPane.showMessageDialog(parentComponent, message, "Pozor", JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Vypise informacnu hlasku
	 * 
	 * 
	 * @param message
	 *            sprava
	 */
	public static void info(String message) {
		info(message, null);
	}

	/**
	 * Vypise infomacnu hlasku
	 * 
	 * 
	 * @param message
	 *            sprava
	 * @param parentComponent
	 *            komponent
	 */
	public static void info(String message, Component parentComponent) {

		beep();
		JOptionPane.showMessageDialog(parentComponent, message, "Informacia", JOptionPane.INFORMATION_MESSAGE);

	}

	/**
	 * Vypise varovanie
	 * 
	 * 
	 * @param message
	 *            sprava
	 */
	public static void warning(String message) {
		warning(message, null);
	}

	/**
	 * Vypise sa InputDialog, sprava vrati string.
	 * 
	 * 
	 * @param question
	 * @return
	 */
	public static String showInputDialog(String question, Component parentComponent, String defaultValue) {
		return JOptionPane.showInputDialog(parentComponent, question, defaultValue);
	}

	/**
	 * Vypise YesNo dialog.
	 * 
	 * 
	 * @param message
	 * @return
	 */
	public static int showYesNoDialog(String message) {
		return showYesNoDialog(message, null);
	}

	/**
	 * Vypise YesNo dialog
	 * 
	 * 
	 * @param message
	 * @param parentComponent
	 * @return
	 */
	public static int showYesNoDialog(String message, Component parentComponent) {

		final JOptionPane pane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
		pane.setValue(JOptionPane.NO_OPTION);

		pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0),
				"KeyPressed");

		pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0),
				"KeyPressed");

		pane.getActionMap().put("KeyPressed", new AbstractAction() {

			public void actionPerformed(ActionEvent e) {

				KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();

			}
		});

		JDialog dialog = pane.createDialog(parentComponent, "");

		dialog.setVisible(true);

		Object selectedValue = pane.getValue();

		if (selectedValue == null) {
			dialog.dispose();
			return -1;
		}
		if (selectedValue instanceof Integer) {
			dialog.dispose();
			return ((Integer) selectedValue).intValue();
		}
		dialog.dispose();
		return -1;

	}

	/**
	 * vypipne sa
	 * 
	 * 
	 * @param f
	 *            frekvencia v Hz
	 * @param d
	 *            dlzka v milisekundach
	 */
	public static void beep(int f, int d) {

		try {

			if (JNative.isWindows()) {
				WindowsBeep.beep(f, d);
			} else if (JNative.isLinux()) {
				beep();
			} else {
				beep();
			}

		} catch (Exception ex) {
			beep();
		}
	}

	/**
	 * Pipne sa.
	 * 
	 * 
	 */
	public static void beep() {
		Toolkit.getDefaultToolkit().beep();
	}

	/**
	 * Zobrazi log v modalnom okne nad zadanym komponentom.
	 * 
	 * @param log
	 * @param parentComponent
	 */
	public static void showLog(StringBuilder log, Component parentComponent) {
		Window window = parentComponent instanceof Window ? (Window) parentComponent
				: SwingUtilities.getWindowAncestor(parentComponent);
		LogDialog dialog;
		if (window instanceof Dialog) {
			dialog = new LogDialog(log, (Dialog) window);
		} else {
			dialog = new LogDialog(log, (Frame) window);
		}
		dialog.setModal(true);
		dialog.setVisible(true);
		dialog.dispose();
	}

}
