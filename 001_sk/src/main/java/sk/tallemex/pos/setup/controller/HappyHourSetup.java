package sk.tallemex.pos.setup.controller;

import general.ERPSingleton;

import helper.setup.shopper.HappyHour;

import java.util.List;
import java.util.logging.Logger;

import javax.swing.JFrame;

import sk.tallemex.ui.Controller;

public class HappyHourSetup extends Controller
{
    static Logger logger = Logger.getLogger(HappyHourSetup.class.toString());
    
    /**
     * Constructs HappyHourSetup object.
     * 
     * @param parent a parent frame
     */
	public HappyHourSetup(JFrame parent)
	{
		super();
		this.dialog = new sk.tallemex.pos.setup.view.HappyHourSetup(parent, true, this);
	}
	
	/**
	 * Starts setup dialog specific for an invoked object.
	 */
	public boolean runDialog()
	{
		// Cancel leaves the configured list as it is. Only submit replaces it.
		List<HappyHour> happyHour = ERPSingleton.getConfig().getShopperSetup().getHappyHours();
		getDialog().setSetup(happyHour);
		dialog.setVisible(true);
		if (getDialog().isSubmitted())
			submitInvoke();
		else
			cancelInvoke();
		
		return isSubmitted();
	}
	
    /**
     * Processes SUBMIT action invocation.
     * 
     * @see javax.swing.AbstractAction
     */
	public void submitInvoke()
	{
		// The whole happy-hour list is replaced with the dialog's list. super.submitInvoke is not
		// called here.
		ERPSingleton.getConfig().getShopperSetup().setHappyHours(getDialog().getHappyHours());
    }
	
    /**
     * Returns dialog casted to specific type.
     * 
     * @return dialog
     */
    public sk.tallemex.pos.setup.view.HappyHourSetup getDialog()
    {
        return (sk.tallemex.pos.setup.view.HappyHourSetup)dialog;
    }
}
