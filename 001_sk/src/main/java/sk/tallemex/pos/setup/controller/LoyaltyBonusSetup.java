package sk.tallemex.pos.setup.controller;

import general.ERPSingleton;

import helper.PaymentType;

import java.util.List;
import java.util.logging.Logger;

import javax.swing.JFrame;

import sk.tallemex.ui.Controller;
import sk.tallemex.utils.MsgUtils;

public class LoyaltyBonusSetup extends Controller
{
    static Logger logger = Logger.getLogger(LoyaltyBonusSetup.class.toString());
    
    /**
     * Constructs LoyaltyBonusSetup object.
     * 
     * @param parent a parent frame
     */
	public LoyaltyBonusSetup(JFrame parent)
	{
		super();
		this.dialog = new sk.tallemex.pos.setup.view.LoyaltyBonusSetup(parent, true, this);
	}
	
	/**
	 * Starts setup dialog specific for an invoked object.
	 */
	public boolean runDialog()
	{
		// The dialog gets both the global config and the payment list built from the POS setup.
		List<PaymentType> setup = PaymentType.getPayments(ERPSingleton.getPos(), true);
		getDialog().setSetup(ERPSingleton.getConfig(),setup);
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
		try {
			// Payments are saved through PaymentType rather than the config. A failure is printed
			// and shown to the user, and the dialog result stays as it was.
			PaymentType.savePayments(getDialog().getPayments());
		} catch (Exception e) {
			e.printStackTrace();
			MsgUtils.error(e.getMessage());
		}
    }
	
    /**
     * Returns dialog casted to specific type.
     * 
     * @return dialog
     */
    public sk.tallemex.pos.setup.view.LoyaltyBonusSetup getDialog()
    {
        return (sk.tallemex.pos.setup.view.LoyaltyBonusSetup)dialog;
    }
}
