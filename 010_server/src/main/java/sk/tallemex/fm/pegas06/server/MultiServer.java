/*
 * Runs the listening side of the remote print server. The constructor loads configuration, and run
 * creates one serial fiscal-module interface per configured device, then hands each accepted
 * connection to its own MultiServerThread. Connection threads call back into printToFM, which is
 * synchronized so action documents reach the modules one at a time. The volatile serverState, set
 * by play, pause and exit, steers the accept loop, and each change is pushed to the registered
 * listeners: the tray menu and every connection thread. After exit the listening socket closes and
 * any opened module ports are closed.
 */
package sk.tallemex.fm.pegas06.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

import org.jdesktop.jdic.tray.SystemTray;
import org.jdesktop.jdic.tray.TrayIcon;

import sk.solnevik.fm.communication.serial.SerialDriver;
import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;
import sk.tallemex.fm.pegas06.server.communication.holder.ActionDocument;
import sk.tallemex.fm.pegas06.server.communication.holder.ActionItem;
import sk.tallemex.fm.pegas06.server.communication.holder.Status;
import sk.tallemex.fm.pegas06.server.communication.holder.StatusDocument;
import sk.tallemex.fm.pegas06.server.setup.FiscalModule;
import sk.tallemex.fm.pegas06.server.setup.Setup;

/**
 * Implements a threaded socket server.
 */
public class MultiServer extends Thread {
    static Logger logger = Logger.getLogger(MultiServer.class.toString());

    /**
     * The path is relative to the working directory, inside the configuration folder.
     */
    public final static String FILE_NAME = "Pegas06RemoteServer.config";
    private final static String ICON_FILE_NAME = "systray.gif";

    /* configuration */
    private Setup setup = new Setup();

    /* server state play, pause, stop */
    private volatile int serverState = 0;

    /* pristupne moduly */
    private Map<Integer, LowLevelFMInterface> modules = new HashMap<Integer, LowLevelFMInterface>();

    /* zoznam pocuvatelov stavu */
    private List<ServerStateListener> stateListeners = new CopyOnWriteArrayList<ServerStateListener>();


    /**
     * This method runs after the thread is started.
     */
    public void run() {
        // Until this call serverState is 0, which is PAUSE; announcing PLAY here lets the tray
        // menu enable Stop before any connection arrives.
        play();

        /* initialize fiscal modules */
        for (int i = 0; i < setup.getFiscalModulesCount(); i++) {
            FiscalModule moduleSetup = setup.getFiscalModuleAt(i);
            SerialDriver serial = new SerialDriver(moduleSetup.getComPort(), moduleSetup.getBaudRate(), 1);
            // The port is not opened here, because printToFM opens it on first use.
            LowLevelFMInterface fm = new LowLevelFMInterface(serial);
            // If two modules share a device number, the later one replaces the earlier in the map.
            modules.put(moduleSetup.getDeviceNumber(), fm);
        }

        ServerSocket serverSocket = null;
        try {
            try {
                serverSocket = new ServerSocket(setup.getPort());
                /*  accept() waits at most 1 second, so the loop can check the server state  */
                serverSocket.setSoTimeout(1000);
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Could not listen on port: " + setup.getPort());
                // No module port can be open yet, so returning here leaves nothing to close.
                return;
            }

            /* In permanent cycle wait for connection from client  */
            while (serverState != ServerStateListener.STOP) {
                // While paused, accept is not called, so new clients wait in the socket backlog
                // until play or exit.
                if (serverState == ServerStateListener.PAUSE)
                    continue;

                Socket socket = null;
                try {
                    socket = serverSocket.accept();
                    if (socket.isConnected()) {
                        logger.log(Level.INFO, "trying establish connection ... [" + socket.getRemoteSocketAddress() + ":" + socket.getPort() + "]" +
                            "\nLocalPort: " + socket.getLocalPort());
                        MultiServerThread thread = new MultiServerThread(socket, this);
                        thread.setPriority(Thread.MIN_PRIORITY);

                        // Registering before start lets the thread receive a later pause or exit;
                        // it begins in PLAY on its own.
                        addStateListener(thread);
                        thread.start();

                        logger.log(Level.INFO, "connection established... [" + socket.getRemoteSocketAddress() + ":" + socket.getPort() +
                            "]" + "\nLocalPort: " + socket.getLocalPort());
                    }
                } catch (SocketTimeoutException ex) {
                    // A timeout is the normal result of an idle second and only hands control back
                    // to the state check.
                    logger.info(ex.getMessage());
                } catch (IOException ex) {
                    serverSocket.close();
                    // The rethrow goes to the outer catch and skips the module-port closing below.
                    throw ex;
                }
            }

            serverSocket.close();
            // Only ports that printToFM opened are closed, and a failure on one is logged while
            // the rest are still tried.
            for (LowLevelFMInterface fm : modules.values()) {
                if (fm.isPortInitialized())
                    try {
                        fm.closePort();
                    } catch (Pegas06FMException e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                    }
            }
        } catch (IOException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    public void exit() {
        // The state is written before listeners are told, so the accept loop stops within its
        // one-second timeout.
        serverState = ServerStateListener.STOP;
        /* oznami to vsetkym poslucinvajucim threadom */
        for (ServerStateListener stateListener : stateListeners) {
            if (stateListener != null)
                stateListener.stateChanged(ServerStateListener.STOP);
        }
    }

    public void pause() {
        serverState = ServerStateListener.PAUSE;
        /* oznami to vsetkym poslucinvajucim threadom */
        for (ServerStateListener stateListener : stateListeners) {
            if (stateListener != null)
                stateListener.stateChanged(ServerStateListener.PAUSE);
        }
    }

    public void play() {
        serverState = ServerStateListener.PLAY;
        /* oznami to vsechym poslucinvajucim threadom */
        for (ServerStateListener stateListener : stateListeners) {
            if (stateListener != null)
                stateListener.stateChanged(ServerStateListener.PLAY);
        }
    }

    /**
     * Method loads server settings from configuration file. File is located in configuration directory
     *
     */
    public MultiServer() {
        try {
            // If the file is missing or unreadable, the default Setup from the field initializer
            // stays in place.
            setup = Setup.initSetup(new FileInputStream("configuration" + File.separator + FILE_NAME));
        }
        catch (Exception e) {
            e.printStackTrace();
            logger.log(Level.INFO, e.getMessage());
        }
    }

    /**
     * Actions whose device number has no module are skipped and add no status, so the reply can
     * hold fewer statuses than the request has actions.
     */
    public synchronized StatusDocument printToFM(ActionDocument doc) {
        StatusDocument statusDocument = new StatusDocument();

        for (int index = 0; index < doc.getActionCount(); index++) {
            ActionItem action = doc.getAction(index);
            /* set active fiscal module */
            LowLevelFMInterface fm = modules.get(action.getDeviceNumber());
            if (fm != null) {
                if (!fm.isPortInitialized()) {
                    try {
                        fm.openPort();
                    } catch (Pegas06FMException e) {
                        // A failed open is only logged, and the action is still sent to the module
                        // below.
                        logger.log(Level.WARNING, " Pegas06 (" + action.getDeviceNumber() + ") not initialized. Error [" + e.getErrorCode() + "]");
                    }
                }

                Status status = action.sendToFm(fm);
                statusDocument.addStatus(status);
            }
        }
        return statusDocument;
    }

    /**
     * Creates the server with its tray icon and starts it.
     */
    public static void main(String[] params) {
        try {
            // Later console output, including printStackTrace, goes to printserver.log; if the
            // file cannot be created, output stays on the console.
            PrintStream pStream = new PrintStream("printserver.log");
            System.setOut(pStream);
            System.setErr(pStream);
        } catch (Exception e) {
        }

        try {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");

        } catch (Exception e) {
            e.printStackTrace();
        }

        MultiServer m = new MultiServer();
        m.setPriority(Thread.MIN_PRIORITY);

        TrayIcon tIcon = new TrayIcon(new ImageIcon("image" + File.separator + ICON_FILE_NAME), "Pegas06 remote server");
        // The menu is registered before start, so it receives the first PLAY that run announces.
        ServerPopupMenu menu = new ServerPopupMenu(m, tIcon);
        m.addStateListener(menu);

        SystemTray tray = SystemTray.getDefaultSystemTray();
        tray.addTrayIcon(tIcon);
        // main returns after this, while the non-daemon server thread keeps the program running.
        m.start();		
    }

    private void addStateListener(ServerStateListener m) {
        stateListeners.add(m);
    }
}
