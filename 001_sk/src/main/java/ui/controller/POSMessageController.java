/*
 * Shows a message dialog and keeps the text entered in it for the caller. runDialog clears the
 * code and the stored message and passes the current Caps Lock state to the dialog. The text is
 * read back on both cancel and submit, so getMessage returns it either way.
 */
package ui.controller;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.logging.Logger;

import javax.swing.JFrame;

import sk.tallemex.ui.Controller;

import view.shopper.MessageDialog;

public class POSMessageController extends Controller {
	static Logger logger = Logger.getLogger(POSMessageController.class.toString());

	public POSMessageController(JFrame frame) {
		dialog = new MessageDialog(frame, this);
	}

	/**
	 * Stays empty until the dialog closes through cancelInvoke or submitInvoke.
	 */
	private String message = "";

	@Override
	public boolean runDialog() {
		message = "";
		canceled = true;
		getDialog().setCode("");
		getDialog().setInitialState(Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK), false);
		getDialog().setVisible(true);
		if(isSubmitted()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void cancelInvoke() {
		message = getDialog().getMessage();
		super.cancelInvoke();
	}

	@Override
	public void submitInvoke() {
		message = getDialog().getMessage();
		super.submitInvoke();
	}

	private MessageDialog getDialog() {
		return (MessageDialog) dialog;
	}

	public String getMessage() {
		return message;
	}
}
