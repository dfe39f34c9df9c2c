/*
 * Shows the configuration dialog for a ConfigBean, opens the service dialog over it, and sends the
 * bean's header lines to the device through FMInterface. The bean is handed to the view before the
 * view is shown. Once setVisible returns, the submitted or canceled outcome is forwarded to the
 * Controller base class.
 */
package sk.tallemex.fm.bowa.pegas06.setup;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import sk.tallemex.fm.bowa.pegas06.FMInterface;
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
	 * Marks the run as canceled first, so the state stays canceled unless the view reports a
	 * submit; the bean is set on the view before it becomes visible.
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
	 * Opens the service dialog with the config view as its parent, using the low-level interface
	 * from getPegasFM.
	 */
	public void runServiceModule(ConfigBean cBean) {
		ServiceController controller = new ServiceController(fmInterface.getPegasFM(), getDialog());
		controller.setFmInterface(fmInterface.getPegasFM());
		controller.runDialog();
	}
	
	/**
	 * Sends the three header lines together with the first character of doubleChar, or '_' when
	 * doubleChar is empty. A non-OK status and any exception are both logged at SEVERE and shown
	 * to the user, and nothing is thrown to the caller.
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
