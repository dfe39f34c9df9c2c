/*
 * Shows a ConfigView for a ConfigBean and reports whether the user submitted it.
 */
package sk.tallemex.synchronization.navajo.setup;

import java.util.logging.Logger;

import javax.swing.JFrame;

import sk.tallemex.ui.Controller;

public class ConfigController extends Controller
{
        static Logger logger = Logger.getLogger(ConfigController.class.toString());

        private ConfigBean bean;

        public ConfigController(ConfigBean bean, JFrame parent)
        {
                // The view is built once, in the constructor, and is reused by every later
                // runDialog call.
                super.dialog =  new ConfigView(parent, true, this);

                this.bean = bean;
        }

        public boolean runDialog()
        {
                // canceled is set to true before the dialog is shown.
                canceled = true;
                getDialog().setBean(bean);
                // runDialog reads the dialog's result straight after this call, so it relies on
                // setVisible returning only once the dialog has closed.
                dialog.setVisible(true);
                if (getDialog().isSubmitted())
                {
                        submitInvoke();
                }
                else
                {
                        cancelInvoke();
                }
                // The result comes from the controller's own isSubmitted, read after submitInvoke
                // or cancelInvoke has run.
                return isSubmitted();
        }

        public ConfigView getDialog()
        {
                return (ConfigView)dialog;
        }
}
