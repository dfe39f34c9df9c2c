/*
 * Edits the server settings in a modal ConfigDialog. runDialog copies the live ConfigBean into a
 * fresh bean, so cancelling leaves the server untouched. On submit, submitInvoke copies the edited
 * values back into the live bean and calls save(), which writes the file and lets the running scan
 * loop pick up the new directory and wait.
 */
package sk.tallemex.pos.camarero;

import general.ERPSingleton;

import javax.swing.JFrame;

import sk.tallemex.ui.Controller;

public class ConfigController extends Controller {
	
    public ConfigController(JFrame parent) {
        dialog = new ConfigDialog(parent, true, this);
    }

    @Override
    public boolean runDialog() {
        canceled = true;
        ConfigBean config = ERPSingleton.getCamareroServer().getConfigBean();
        
        ConfigBean bean = new ConfigBean();
        
        bean.setLookupDirectory(config.getLookupDirectory());
        bean.setLoopWait(config.getLoopWait());
        getDialog().setBean(bean);

        dialog.setVisible(true);
        if (getDialog().isSubmitted()) {
        	submitInvoke();
        } else {
            cancelInvoke();
        }
        return isSubmitted();
    }

    @Override
    public void submitInvoke() {
        ConfigBean bean = getDialog().getBean();
        ConfigBean config = ERPSingleton.getCamareroServer().getConfigBean();

        config.setLookupDirectory(bean.getLookupDirectory());
        config.setLoopWait(bean.getLoopWait());
        ERPSingleton.getCamareroServer().save();
        super.submitInvoke();
    }

    public ConfigDialog getDialog() {
        return (ConfigDialog) dialog;
    }
}
