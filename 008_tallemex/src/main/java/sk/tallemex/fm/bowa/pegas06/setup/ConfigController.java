/*
 * Shows the setup dialog for a ConfigBean and then hands control to the submit or cancel handler.
 * The constructor creates a ConfigView owned by the parent frame. runDialog loads the bean into
 * that view, shows it, and branches on whether it was submitted.
 */
package sk.tallemex.fm.bowa.pegas06.setup;

import java.util.logging.Logger;

import javax.swing.JFrame;

import sk.tallemex.fm.bowa.pegas06.FMInterface;
import sk.tallemex.pegas06.service.ServiceModule;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.Properties;

/**
 * ConfigController pre BOWA pokladnicu
 */
public class ConfigController extends Controller {

  static Logger logger = Logger.getLogger(ConfigController.class.toString());

  private Properties setup;
  private ConfigBean bean;

  private FMInterface fmInterface;


  public ConfigController(ConfigBean bean, FMInterface fmInterface, JFrame parent) {
    super();
    dialog = new  ConfigView(parent, true, this);
    setup = setup;
    this.fmInterface = fmInterface;
    this.bean = bean;
  }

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
    return (ConfigView)dialog;
  }

  public void runServiceModule(ConfigBean cBean) {
    // Ignores the bean passed in and starts ServiceModule with an empty argument array.
    ServiceModule.main( new String[0]);
  }
}
