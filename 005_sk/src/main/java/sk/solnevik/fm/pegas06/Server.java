/*
 * Starts the fiscal-memory server in the background with a system tray icon and a popup menu in
 * front of it. init builds the FMUtil worker, feeds it the command-line parameters, registers the
 * menu as its state listener and only then starts it on a low-priority thread.
 */
package sk.solnevik.fm.pegas06;

import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

import org.jdesktop.jdic.tray.SystemTray;
import org.jdesktop.jdic.tray.TrayIcon;

import sk.solnevik.fm.setup.Device;
import sk.solnevik.fm.setup.Setup;
import sk.solnevik.fm.ui.ServerPopupMenu;

public class Server{

	public static final String ICON_FILE_NAME = "systray.gif";

	private FMUtil server;
	
	public void init(String[] _params){
		// Null setup, device and interface are passed to FMUtil as they are.
		init(_params, null, null, null);
	}
	
	public void init(String[] _params, Setup _setup, Device _device, LowLevelFMInterface _lowLevelFMInterface){
		// The icon path is relative to the working directory.
		TrayIcon tIcon = new TrayIcon(new ImageIcon("image"+File.separator+ICON_FILE_NAME), "BOWA FM Pegas06 server");
		SystemTray tray = SystemTray.getDefaultSystemTray();
		tray.addTrayIcon(tIcon);
		server = new FMUtil(_setup, _device, _lowLevelFMInterface);
		server.recognizeParameters(_params);
		Thread thread = new Thread(server);
		thread.setPriority(Thread.MIN_PRIORITY);
		ServerPopupMenu menu = new ServerPopupMenu(server, tIcon);
		server.addServerStateListener(menu);
		thread.start();
	}

	public static void main(String[] _params){
		try{
			// If the Windows look and feel fails to load, only a stack trace is printed and
			// startup continues with the default.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		}catch(Exception e){
			e.printStackTrace();
		}
		Server server = new Server();
		server.init(_params);
	}

}
