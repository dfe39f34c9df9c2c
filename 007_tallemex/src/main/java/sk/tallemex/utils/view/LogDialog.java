/*
 * Shows a snapshot of a log's text in a fixed-size, read-only dialog with an Ok button. Both the
 * Ok button and the window's close control only hide the dialog, so the same instance can be shown
 * again.
 */
package sk.tallemex.utils.view;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import sk.tallemex.utils.WindowUtils;

public class LogDialog extends JDialog {
	
	private JTextArea textArea = new JTextArea();
	private JScrollPane scrollPane = new JScrollPane(textArea);
	/**
	 * Hides rather than disposes, matching the close handling set up in init.
	 */
	private JButton btnOk = new JButton(new AbstractAction("Ok") {
		public void actionPerformed(ActionEvent e) {
			setVisible(false);
		}
	});

	public LogDialog(StringBuilder log, Frame parentComponent) {
		super(parentComponent);
		init(log);
	}

	public LogDialog(StringBuilder log, Dialog parentComponent) {
		super(parentComponent);
		init(log);
	}
	
	/**
	 * Shared by both constructors. The builder's text is copied once, so later appends to log
	 * never appear here.
	 */
	private void init(StringBuilder log) {
		setSize(600, 400);
		setResizable(false);
		WindowUtils.centerWindow(this);
		// Together with the listener below, closing the window hides it instead of disposing it.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		
		addWindowListener(new WindowListener() {
			@Override public void windowOpened(WindowEvent e) {}
			@Override public void windowClosing(WindowEvent e) {LogDialog.this.setVisible(false);}
			@Override public void windowClosed(WindowEvent e) {}
			@Override public void windowIconified(WindowEvent e) {}
			@Override public void windowDeiconified(WindowEvent e) {}
			@Override public void windowActivated(WindowEvent e) {}
			@Override public void windowDeactivated(WindowEvent e) {}
		});

		getContentPane().add(scrollPane);
		getContentPane().add(btnOk);
		// With no layout manager, each component needs the explicit location and size set below.
		// For example, the scroll pane ends at y 330 (10 + 320), just above the button at y 335.
		setLayout(null);
		textArea.setText(log.toString());
		textArea.setEditable(false);
		scrollPane.setLocation(new Point(10, 10));
		scrollPane.setSize(575, 320);
		btnOk.setLocation(new Point(425, 335));
		btnOk.setSize(150, 20);
	}

}
