// Stand-in for the JDIC tray icon (org.jdesktop.jdic, not served by any registry), written over
// java.awt.TrayIcon with only the members the project calls (print server, FM servers, FM3000
// emulator).
package org.jdesktop.jdic.tray;

import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.JWindow;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A tray icon with a tooltip and a Swing popup menu. AWT tray icons take only AWT menus, so the
 * Swing menu is shown at the mouse from a small invisible window on a popup click. Where there is
 * no system tray, the icon is not created and messages go to standard output.
 */
public class TrayIcon {

    private final java.awt.TrayIcon awtIcon;
    private JPopupMenu popupMenu;
    private JWindow popupOwner;

    public TrayIcon(Icon icon, String caption) {
        if (!SystemTray.isSupported()) {
            awtIcon = null;
            return;
        }
        awtIcon = new java.awt.TrayIcon(toImage(icon), caption);
        awtIcon.setImageAutoSize(true);
        awtIcon.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                maybeShowPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                maybeShowPopup(e);
            }
        });
    }

    private static Image toImage(Icon icon) {
        if (icon instanceof ImageIcon) {
            return ((ImageIcon) icon).getImage();
        }
        BufferedImage image = new BufferedImage(Math.max(1, icon.getIconWidth()),
                Math.max(1, icon.getIconHeight()), BufferedImage.TYPE_INT_ARGB);
        icon.paintIcon(null, image.getGraphics(), 0, 0);
        return image;
    }

    private void maybeShowPopup(MouseEvent e) {
        if (popupMenu == null || !e.isPopupTrigger()) {
            return;
        }
        if (popupOwner == null) {
            popupOwner = new JWindow();
            popupOwner.setSize(1, 1);
            // the owner window would sit over the icon and take its next clicks
            popupMenu.addPopupMenuListener(new PopupMenuListener() {
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                }

                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    popupOwner.dispose();
                }

                public void popupMenuCanceled(PopupMenuEvent e) {
                }
            });
        }
        popupOwner.setLocation(e.getXOnScreen(), e.getYOnScreen());
        popupOwner.setVisible(true);
        popupMenu.show(popupOwner.getContentPane(), 0, 0);
    }

    public void setPopupMenu(JPopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }

    public void setIcon(Icon icon) {
        if (awtIcon != null) {
            awtIcon.setImage(toImage(icon));
        }
    }

    /**
     * @param type 1 information, 2 error, any other value a plain message
     */
    public void displayMessage(String caption, String text, int type) {
        if (awtIcon == null) {
            System.out.println(caption + ": " + text);
            return;
        }
        java.awt.TrayIcon.MessageType messageType = java.awt.TrayIcon.MessageType.NONE;
        if (type == 1) {
            messageType = java.awt.TrayIcon.MessageType.INFO;
        } else if (type == 2) {
            messageType = java.awt.TrayIcon.MessageType.ERROR;
        }
        awtIcon.displayMessage(caption, text, messageType);
    }

    java.awt.TrayIcon getAwtTrayIcon() {
        return awtIcon;
    }
}
