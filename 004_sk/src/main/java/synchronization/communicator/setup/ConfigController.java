/*
 * Shows the modal ConfigView over a ConfigBean and turns the user's choice into the inherited
 * submit or cancel handling, returning whether the dialog was submitted.
 */
package synchronization.communicator.setup;

import java.util.logging.Logger;

import javax.swing.JFrame;

import sk.tallemex.ui.Controller;

public class ConfigController extends Controller {

    static Logger logger = Logger.getLogger(ConfigController.class.toString());
    
    private ConfigBean bean;
    public ConfigController(ConfigBean bean,JFrame parent) {
	this.dialog = new ConfigView(parent,true,this);
	this.bean = bean;
    }

    public boolean runDialog() {
	canceled = true;
	getDialog().setBean(bean);
	// Blocks until the modal dialog hides itself, so the submitted flag read next is already
	// final.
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
