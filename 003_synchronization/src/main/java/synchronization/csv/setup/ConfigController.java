/*
 * Shows the csv settings dialog modally, hands it the bean to edit, and after it closes calls
 * submitInvoke or cancelInvoke by the button used; subclasses give their own view through the
 * protected constructor.
 */
package synchronization.csv.setup;

import javax.swing.JFrame;

import sk.tallemex.ui.Controller;

public class ConfigController extends Controller {

    private Object bean;

    public ConfigController(ConfigBean bean, JFrame parent) {
        super();
        dialog = new ConfigView(parent, true, this);
        this.bean = bean;
    }

    /**
     * For the synchronizers whose views extend ConfigView: the subclass makes its own view.
     */
    protected ConfigController(Object bean) {
        this.bean = bean;
    }

    public boolean runDialog() {
        canceled = true;
           
        // This must come before setVisible: the first setBean binds the fields, and the modal
        // setVisible blocks until OK or Cancel hides the dialog.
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
