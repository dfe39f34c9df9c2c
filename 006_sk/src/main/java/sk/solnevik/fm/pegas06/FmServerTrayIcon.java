package sk.solnevik.fm.pegas06;

import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jdesktop.jdic.tray.TrayIcon;

/**
 * Tray icon of FmServer, showing whether the server is idle or busy with a command.
 */
public class FmServerTrayIcon extends TrayIcon {

	public static final int STATE_IDLE = 1;
	public static final int STATE_BUSY = 2;

	// The image files are read from the working directory, like the other tray programs do.
	private static final Icon IDLE_ICON = new ImageIcon("image" + File.separator + "idle-icon.png");
	private static final Icon BUSY_ICON = new ImageIcon("image" + File.separator + "busy-icon0.png");

	public FmServerTrayIcon() {
		super(IDLE_ICON, "BOWA FM Pegas06 server");
	}

	/**
	 * @param state STATE_IDLE or STATE_BUSY
	 */
	public void setState(int state) {
		setIcon(state == STATE_BUSY ? BUSY_ICON : IDLE_ICON);
	}
}
