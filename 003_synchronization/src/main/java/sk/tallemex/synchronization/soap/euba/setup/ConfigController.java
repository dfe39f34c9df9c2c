/*
 * Runs a configuration dialog over a ConfigBean. The view is built once in the constructor; each
 * runDialog call loads the bean into it, shows it and routes the outcome.
 */
package sk.tallemex.synchronization.soap.euba.setup;

import java.util.logging.Logger;

import javax.swing.JFrame;

import sk.tallemex.ui.Controller;

public class ConfigController extends Controller {

	static Logger logger = Logger
			.getLogger(sk.tallemex.synchronization.soap.euba.setup.ConfigController.class.toString());

	private ConfigBean bean;

	public ConfigController(ConfigBean bean, JFrame parent) {
		dialog = new ConfigView(parent, true, this);

		this.bean = bean;
	}

	
	public boolean runDialog() {
		canceled = true;
		// The bean is handed to the view before it is shown, and the outcome is read only after
		// setVisible returns.
		getDialog().setBean(bean);
		dialog.setVisible(true);

		if (getDialog().isSubmitted()) {
			submitInvoke();
		} else {
			
			cancelInvoke();
		}
		return isSubmitted();
	}


	public ConfigView getDialog() {
		return (ConfigView) dialog;
	}

}
