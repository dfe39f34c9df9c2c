/*
 * Builds the tray icon's popup menu, whose Start, Stop and Exit items call the server's play,
 * pause and exit. As a registered state listener, it enables only the items that fit the current
 * state. On STOP it disables all three and removes the tray icon.
 */
package sk.tallemex.fm.pegas06.server;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jdesktop.jdic.tray.SystemTray;
import org.jdesktop.jdic.tray.TrayIcon;

public class ServerPopupMenu extends JPopupMenu implements ServerStateListener {
    /**
     * All three items are enabled until the first state change arrives.
     */
    private JMenuItem start = new JMenuItem("Start");
    private JMenuItem stop = new JMenuItem("Stop");
    private JMenuItem exit = new JMenuItem("Exit");

    private MultiServer server;
    private TrayIcon trayIcon;

    public ServerPopupMenu(final MultiServer multiServer, TrayIcon tIcon) {
        this.server = multiServer;
        this.trayIcon = tIcon;
        tIcon.setPopupMenu(this);

        start.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                server.play();
            }
        });
        add(start);

        stop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                server.pause();
            }
        });
        add(stop);

        addSeparator();

        exit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                server.exit();
            }
        });
        add(exit);
    }

    /**
     * This runs on whichever thread changed the state, such as the server thread for the initial
     * PLAY; an unlisted code leaves the items unchanged.
     */
    public void stateChanged(int state) {
        switch (state) {
            case ServerStateListener.PAUSE: {
                start.setEnabled(true);
                stop.setEnabled(false);
                exit.setEnabled(true);
                break;
            }
            case ServerStateListener.PLAY: {
                start.setEnabled(false);
                stop.setEnabled(true);
                exit.setEnabled(true);
                break;
            }
            case ServerStateListener.STOP: {
                start.setEnabled(false);
                stop.setEnabled(false);
                exit.setEnabled(false);
                SystemTray tray = SystemTray.getDefaultSystemTray();
                tray.removeTrayIcon(trayIcon);
                break;
            }
        }
    }
}
