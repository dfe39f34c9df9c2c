/*
 * Shows the help dialog over the given frame and reports whether it was closed by submitting;
 * canceled is reset first so each run starts as not submitted.
 */
package ui.controller;

import java.util.logging.Logger;

import javax.swing.JFrame;

import sk.tallemex.ui.Controller;

import view.standard.POSHelp;

public class POSHelpController extends Controller {
	static Logger logger = Logger.getLogger(POSHelpController.class.toString());
	private JFrame parentFrame;

	public POSHelpController(JFrame frame) {
		parentFrame = frame;
		dialog = new POSHelp(this, frame);
	}

	public boolean runDialog() {
		canceled = true;
		((POSHelp)dialog).setVisible(true);
		if(isSubmitted()) {
			return true;
		} else {
			return false;
		}
	}

	private POSHelp getDialog() {
		return (POSHelp) dialog;
	}
}
