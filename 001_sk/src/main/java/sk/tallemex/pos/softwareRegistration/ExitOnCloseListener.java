/*
 * Window listener that ends the whole JVM with exit status 0 as soon as the user starts closing
 * the window it is attached to.
 */
package sk.tallemex.pos.softwareRegistration;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExitOnCloseListener extends WindowAdapter {

	final SoftwareRegistrationLauncher launcher;

	ExitOnCloseListener(SoftwareRegistrationLauncher launcher) {
		this.launcher = launcher;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		System.exit(0);
	}
}
