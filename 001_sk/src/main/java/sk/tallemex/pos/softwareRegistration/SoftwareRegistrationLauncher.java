/*
 * Shows a standalone registration dialog on a new frame, and closing that dialog exits the
 * application.
 */
package sk.tallemex.pos.softwareRegistration;

import javax.swing.JFrame;

class SoftwareRegistrationLauncher implements Runnable {

	public void run() {
		SoftwareRegistrationDialog d = new SoftwareRegistrationDialog(new JFrame(), true);
		d.addWindowListener(new ExitOnCloseListener(this));

		d.setVisible(true);
	}
}
