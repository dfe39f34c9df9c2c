// Stand-in for the JDIC system tray (org.jdesktop.jdic, not served by any registry), written over
// java.awt.SystemTray with only the members the project calls (print server, FM servers, FM3000
// emulator).
package org.jdesktop.jdic.tray;

import java.awt.AWTException;
import java.awt.GraphicsEnvironment;

/**
 * The desktop's system tray. Where the desktop has none (or runs headless), icons are not shown
 * and the program runs on without them.
 */
public class SystemTray {

    private static final SystemTray DEFAULT = new SystemTray();

    public static SystemTray getDefaultSystemTray() {
        return DEFAULT;
    }

    static boolean isSupported() {
        return !GraphicsEnvironment.isHeadless() && java.awt.SystemTray.isSupported();
    }

    public void addTrayIcon(TrayIcon icon) {
        if (!isSupported()) {
            System.err.println("System tray is not supported here; the tray icon is not shown");
            return;
        }
        try {
            java.awt.SystemTray.getSystemTray().add(icon.getAwtTrayIcon());
        } catch (AWTException e) {
            e.printStackTrace();
        }
    }

    public void removeTrayIcon(TrayIcon icon) {
        if (isSupported()) {
            java.awt.SystemTray.getSystemTray().remove(icon.getAwtTrayIcon());
        }
    }
}
