/*
 * Follows the same flow as the pegas06 controller, but typed for the pegas08 bean, view and
 * FMInterface. It shows the configuration dialog, opens the pegas06 service dialog over it, and
 * pushes the header lines to the device. The dialog's outcome is passed on to the Controller base
 * class after setVisible returns.
 */
package sk.tallemex.fm.bowa.pegas08.setup;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import sk.tallemex.fm.bowa.pegas06.setup.ServiceController;
import sk.tallemex.fm.bowa.pegas08.FMInterface;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.Properties;

public class ConfigController extends Controller {
	
    static Logger logger = Logger.getLogger(ConfigController.class.toString()); 
	
	private Properties setup;
	
	private ConfigBean bean;
	
	private FMInterface fmInterface;

	public ConfigController(ConfigBean bean, FMInterface fmInterface, JFrame parent) {
		super();
		this.dialog = new ConfigView(parent, true, this);
		this.setup = setup;
		this.fmInterface = fmInterface;
		this.bean = bean;
	}

	/**
	 * Starts as canceled and changes only when the view reports a submit; the bean is set on the
	 * view before the view is shown.
	 */
	public boolean runDialog() {
		canceled = true;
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
		return (ConfigView) this.dialog;
	}	
	
	/**
	 * Reuses the pegas06 ServiceController with this view as its owner and the low-level interface
	 * from getPegasFM.
	 */
	public void runServiceModule(ConfigBean cBean) {
		ServiceController controller = new ServiceController(fmInterface.getPegasFM(), getDialog());
		controller.setFmInterface(fmInterface.getPegasFM());
		controller.runDialog();
	}
	
	/**
	 * Sends the three header lines with the first character of doubleChar, or '_' if doubleChar is
	 * empty. A failed status and any exception are logged at SEVERE and shown in a message, and
	 * are never rethrown.
	 */
	public void initHeader() {
		char dch = '_';
		if (this.bean.getDoubleChar().length() > 0) {
			dch = this.bean.getDoubleChar().charAt(0);
		}
		try {
			long status = fmInterface.initHeader(new String[] {
				this.bean.getHeader1(),
				this.bean.getHeader2(),
				this.bean.getHeader3(),
			}, dch);
			if (!fmInterface.isFmOk(status)) {
				logger.log(Level.SEVERE, fmInterface.getErrorMessage(status));
				MsgUtils.error(fmInterface.getErrorMessage(status));
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			MsgUtils.error(e.getMessage());
		}
	}

}
