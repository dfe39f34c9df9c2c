/*
 * Wraps the shared service controller so that it opens a ServiceDialogFull owned by a given dialog
 * and disconnects from the device when that dialog closes.
 */
package sk.tallemex.fm.bowa.pegas06.setup;

import java.awt.Dialog;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.tallemex.pegas06.service.ui.ServiceDialogFull;

public class ServiceController extends sk.tallemex.pegas06.service.ServiceController {
	
	public ServiceController(LowLevelFMInterface fmInterface, Dialog d) {
		super(false);
		panel = new ServiceDialogFull(this, d);
		setFmInterface(fmInterface);
	}

	/**
	 * Disconnects only when an interface has been set, so closing without one does nothing.
	 */
	public void frameClosed() {
		if (fmInterface != null)
			disconnectFromFm();
	}

	public void runDialog() {
		panel.setVisible(true);
	}

}
