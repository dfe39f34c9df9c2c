/*
 * Builds the tray icon's menu: show console, hide console and exit, each forwarded to
 * ServerAction. The items don't switch their own enabled state; the server reports state changes
 * through ServerStateListener, and the menu updates in response. After serverExited every item is
 * disabled, and the tray icon is removed.
 */
package sk.solnevik.fm.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jdesktop.jdic.tray.SystemTray;
import org.jdesktop.jdic.tray.TrayIcon;

import sk.solnevik.fm.pegas06.ServerAction;
import sk.solnevik.fm.pegas06.ServerStateListener;

public class ServerPopupMenu extends JPopupMenu implements ServerStateListener
{
	private JMenuItem showConsole = new JMenuItem("Show console");
	private JMenuItem hideConsole = new JMenuItem("Hide console");
	private JMenuItem exit = new JMenuItem("Exit");
	
	private ServerAction fmUtil;
	private TrayIcon trayIcon;
	
	public ServerPopupMenu(ServerAction iFmUtil, TrayIcon tIcon) {
		super();
		fmUtil = iFmUtil;
		trayIcon = tIcon;
		// Registers itself as the icon's popup, so the caller does not need to attach it.
		tIcon.setPopupMenu(this);
		
		showConsole.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fmUtil.setCommunicationStreamPanelVisible(true);
			}
		});
		showConsole.setEnabled(true);
		add(showConsole);
		
		hideConsole.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fmUtil.setCommunicationStreamPanelVisible(false);
			}
		});
		// Starts disabled because the console starts hidden; the state callback enables it later.
		hideConsole.setEnabled(false);
		add(hideConsole);
		
		addSeparator();
		
		exit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fmUtil.exit();
			}
		});
		add(exit);
	}
	
	@Override
	public void serverExited() {
		showConsole.setEnabled(false);
		hideConsole.setEnabled(false);
		exit.setEnabled(false);
		SystemTray tray = SystemTray.getDefaultSystemTray();
		tray.removeTrayIcon(trayIcon);
	}

	@Override
	public void communicationStremaPanelStateChanged(boolean visible) {
		if (visible) {
			showConsole.setEnabled(false);
			hideConsole.setEnabled(true);
		} else {
			showConsole.setEnabled(true);
			hideConsole.setEnabled(false);
		}
	}
}
