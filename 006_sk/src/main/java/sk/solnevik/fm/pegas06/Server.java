/*
 * Runs the fiscal-module server in the background behind a system tray icon. init places the icon,
 * builds an FMUtil from the given setup, device and interface, passes it the command-line
 * parameters, and then runs it on a minimum-priority thread. A ServerPopupMenu tied to the tray
 * icon is registered as the server's state listener before that thread starts.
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

public class Server {
    
    public static final String ICON_FILE_NAME = "systray.gif";
    
    private FMUtil server;
    
    public Server() {
    }
    
    public void init(String[] params) {
        init(params, null, null, null);
    }
    
    public void init(String[] params, Setup setup, Device device, LowLevelFMInterface fmInterface) {
        // The path is relative to the working directory, so the image folder must sit where the
        // program is launched.
        ImageIcon icon = new ImageIcon("image" + File.separator + ICON_FILE_NAME);
        TrayIcon tIcon = new TrayIcon(icon, "BOWA FM Pegas06 server");
        SystemTray tray = SystemTray.getDefaultSystemTray();
        tray.addTrayIcon(tIcon);
        server = new FMUtil(setup, device, fmInterface, false);
        server.recognizeParameters(params);
        Thread thread = new Thread(server);
        thread.setPriority(Thread.MIN_PRIORITY);
        ServerPopupMenu menu = new ServerPopupMenu(server, tIcon);
        server.addServerStateListener(menu);
        // The listener is added just before this call, so the menu is attached before the server
        // thread begins to run.
        thread.start();
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Server server = new Server();
        server.init(args);
    }
}
