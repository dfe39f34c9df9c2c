/*
 * Tray popup menu whose Start, Stop and Exit items call play, pause and exit on a MultiServer. The
 * constructor installs the menu on the given icon, and stateChanged then enables only the items
 * that fit the reported state.
 */
package printserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jdesktop.jdic.tray.SystemTray;
import org.jdesktop.jdic.tray.TrayIcon;

public class ServerPopupMenu extends JPopupMenu implements ServerStateListener {

    private JMenuItem start = new JMenuItem("Start");
    private JMenuItem stop = new JMenuItem("Stop");
    private JMenuItem exit = new JMenuItem("Exit");
    private MultiServer server;
    private TrayIcon trayIcon;

    public ServerPopupMenu(MultiServer multiServer, TrayIcon tIcon) {
        this.server = multiServer;
        this.trayIcon = tIcon;

        // The menu is attached at construction, before any state is reported, with every item
        // enabled.
        tIcon.setPopupMenu(this);

        start.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                server.play();
            }
        });
        this.add(start);

        stop.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                server.pause();
            }
        });

        this.add(stop);
        this.addSeparator();

        exit.addActionListener(new ActionListener() {


            public void actionPerformed(ActionEvent e) {
                server.exit();
            }
        });
        this.add(exit);
    }


    /**
     * PAUSE enables Start, PLAY enables Stop, and Exit stays on in both. STOP disables every item
     * and removes the icon from the default system tray. Any other value changes nothing.
     */
    public void stateChanged(int state) {
        switch (state) {
            case PAUSE:
                start.setEnabled(true);
                stop.setEnabled(false);
                exit.setEnabled(true);
                break;
            case PLAY:
                start.setEnabled(false);
                stop.setEnabled(true);
                exit.setEnabled(true);
                break;
            case STOP:

                start.setEnabled(false);
                stop.setEnabled(false);
                exit.setEnabled(false);

                SystemTray tray = SystemTray.getDefaultSystemTray();
                tray.removeTrayIcon(trayIcon);

                break;

        }
    }
}
