package sk.tallemex.rfidreader.serial.setup;

import java.util.logging.Logger;

import javax.swing.JFrame;

import sk.tallemex.ui.Controller;

/**
 * Controller class for rfid serial reader configuration properties
 */
public class ConfigController extends Controller {

    static Logger logger = Logger.getLogger(ConfigController.class.toString());
    private Object bean;

    /** Creates a new instance of ConfigController */
    public ConfigController(ConfigBean bean, JFrame parent) {
        dialog = new ConfigView(parent, true, this);
        this.bean = bean;
    }

    /**
     * For another serial device: the same dialog under that device's title.
     */
    protected ConfigController(ConfigBean bean, JFrame parent, String title) {
        dialog = new ConfigView(parent, true, this, title);
        this.bean = bean;
    }

    /**
     * For a device whose subclass builds its own dialog for its own bean.
     */
    protected ConfigController(Object bean) {
        this.bean = bean;
    }

    /**
     * The view is modal, so setVisible blocks until OK, Cancel or closing hides it. The dialog's
     * submitted flag then picks submitInvoke or cancelInvoke.
     */
    @Override
    public boolean runDialog() {

        canceled = true;

        // This must come before showing, because the OK handler writes into this bean.
        getDialog().setBean(this.bean);

        dialog.setVisible(true);

        if (getDialog().isSubmitted()) {
            submitInvoke();
        } else {
            cancelInvoke();
        }

        return isSubmitted();
    }

    /**
     * Casts dialog to ConfigView
     * @return ConfigView type of dialog
     */
    public ConfigView getDialog() {
        return (ConfigView) dialog;
    }
}
