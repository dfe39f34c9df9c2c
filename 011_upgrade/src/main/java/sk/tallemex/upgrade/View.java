/*
 * A fixed-size, absolutely positioned window with a file field and chooser button, a read-only log
 * area, and one button slot. That slot shows either "do upgrade" or "exit", switched by
 * setExitState. Every exit path, including closing the window, goes through Controller.exit. The
 * superclass title lookup needs Localization loaded first, which the Controller constructor does.
 */
package sk.tallemex.upgrade;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import sk.tallemex.upgrade.localization.Localization;
import sk.tallemex.utils.WindowUtils;

public class View extends JFrame {

	private Controller controller;
	
	public View(Controller controller)
	{
		super(Localization.getString("dialog.title"));
		this.controller = controller;
		setSize(600, 400);
		setResizable(false);

		WindowUtils.centerWindow(this);

		// Closing the window does nothing by itself, so the listener below can route it through
		// controller.exit.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener( new WindowListener() {
			public void windowActivated(WindowEvent e) { }
			public void windowClosed(WindowEvent e) { }
			public void windowClosing(WindowEvent e) {
				View.this.controller.exit();
			}
			public void windowDeactivated(WindowEvent e) { }
			public void windowDeiconified(WindowEvent e) { }
			public void windowIconified(WindowEvent e) { }
			public void windowOpened(WindowEvent e) { }
		});

		// With no layout manager, each component's bounds are set by hand to fit the 600x400
		// frame.
		setLayout(null);

		// Both buttons share the same bounds, so only one may be visible at a time.
		btnExit.setVisible(false);
		btnDoUpgrade.setVisible(true);
		
		getContentPane().add(lblUpgradeFile);
		getContentPane().add(txtUpgradeFile);
		getContentPane().add(btnSelectUpgradeFile);
 		getContentPane().add(infoPanelScroll);
		getContentPane().add(btnDoUpgrade);
		getContentPane().add(btnExit);

		infoPanel.setEditable(false);
		
		lblUpgradeFile.setLocation(new Point(10, 10));
		lblUpgradeFile.setSize(100, 20);

		txtUpgradeFile.setLocation(new Point(110, 10));
		txtUpgradeFile.setSize(430, 20);

		btnSelectUpgradeFile.setLocation(new Point(540, 10));
		btnSelectUpgradeFile.setSize(45, 20);

		infoPanelScroll.setLocation(new Point(10, 35));
		infoPanelScroll.setSize(575, 295);

		btnDoUpgrade.setLocation(new Point(425, 335));
		btnDoUpgrade.setSize(150, 20);

		btnExit.setLocation(new Point(425, 335));
		btnExit.setSize(150, 20);
	}

	/**
	 * Appends without a line break, which suits callers whose text already ends in "\n".
	 */
	public void addInfo(String text)
	{
		addInfo(text, false);
	}

	public void addInfo(String text, boolean lf)
	{
		infoPanel.append(text);
		if (lf)
			infoPanel.append("\n");
	}
	
	public void setExitState()
	{
		btnExit.setVisible(true);
		btnDoUpgrade.setVisible(false);
	}
	/**
	 * The actions are declared above the buttons because field initializers run in textual order,
	 * and a button built from an action not yet initialized would get null.
	 */
	private AbstractAction selectUpgradeFileAction = new AbstractAction("...") {  
		public void actionPerformed(ActionEvent e) {
			String filename = Controller.getUpgradeFileName();
			if (filename != null)
				txtUpgradeFile.setText(filename);
		}
	};
	private AbstractAction doUpgradeAction = new AbstractAction(Localization.getString("dialog.do_upgrade")) {  
		public void actionPerformed(ActionEvent e) {
			// The text is trimmed, and UpgradeTask treats a blank result as no file selected.
			View.this.controller.doUpgrade(txtUpgradeFile.getText().trim());
		}
	};
	private AbstractAction exitAction = new AbstractAction(Localization.getString("dialog.exit")) {  
		public void actionPerformed(ActionEvent e) {
			View.this.controller.exit();
		}
	};

	private JLabel lblUpgradeFile = new JLabel(Localization.getString("dialog.filename"));
	private JTextField txtUpgradeFile = new JTextField();
	private JButton btnSelectUpgradeFile = new JButton(selectUpgradeFileAction);
	private JTextArea infoPanel = new JTextArea();
	private JScrollPane infoPanelScroll = new JScrollPane(infoPanel);
	private JButton btnDoUpgrade = new JButton(doUpgradeAction);
	private JButton btnExit = new JButton(exitAction);
}
