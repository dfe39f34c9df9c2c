/*
 * Shows a date-range dialog with both fields cleared and reports whether the user submitted it;
 * the from and to dates are then read from that same dialog instance, even after it has been
 * disposed.
 */
package ui.controller;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.logging.Logger;

import view.shopper.TimeIntervalDialog;

public class POSTimeIntervalController {


	static Logger logger = Logger.getLogger(POSTimeIntervalController.class.toString());
	private TimeIntervalDialog dialog;

	public POSTimeIntervalController() {
		dialog = new TimeIntervalDialog((Frame)null, this);
	}
	
	public boolean runDialog(){
		dialog.setFrom("");
		dialog.setTo("");
		dialog.initDialog();
		// The first argument is whether Caps Lock is on when the dialog opens; the second is
		// always false.
		dialog.setInitialState(Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK), false);
		dialog.setVisible(true);
		if(dialog.isSubmitted()){
			dialog.dispose();
			return true;
		}
		dialog.dispose();
		return false;
	}

	public Date getFromDate() {
		return dialog.getDateFrom();
	}
	public Date getToDate() {
		return dialog.getDateTo();
	}
}
