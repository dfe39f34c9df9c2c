/*
 * Edits the shopper sale settings through a modal dialog, following the same load, show, then
 * submit or cancel sequence as the other setup controllers. Behaviour values are copied as they
 * are. The default price level is shifted between its stored 0-based form and the 1-based number
 * shown in the dialog.
 */
package sk.tallemex.pos.setup.controller;

import general.ERPSingleton;

import helper.setup.shopper.Setup;

import java.util.logging.Logger;

import javax.swing.JFrame;

import sk.tallemex.ui.Controller;

public class ShopperSetup extends Controller {

	static Logger logger = Logger.getLogger(ShopperSetup.class .toString());
    
    public ShopperSetup(JFrame parent) {
        dialog = new sk.tallemex.pos.setup.view.ShopperSetup(parent, true, this);
    };
    
	public boolean runDialog() {
        canceled = true;
    	sk.tallemex.pos.setup.bean.ShopperSetup  setup = new sk.tallemex.pos.setup.bean.ShopperSetup ();

    	Setup config = ERPSingleton.getConfig().getShopperSetup();
		setup.setPackedSaleBehaviour(config.getPackedSaleBehaviour()); 
		setup.setRefundBehaviour(config.getRefundBehaviour());
		setup.setSecondPriceBehaviour(config.getSecondPriceBehaviour());
		setup.setVoidBehaviour(config.getVoidBehaviour());
		
		setup.setContainerReturnBehaviour(config.getContainerReturnBehaviour());
			
		// A null level, or one outside 0..5, is shown as 1; otherwise the dialog shows one more
		// than the stored value, so stored 2 appears as 3 and stored 7 appears as 1.
		if (config.getDefaultPriceLevel() == null || (config.getDefaultPriceLevel() < 0 || config.getDefaultPriceLevel() > 5)) {
			setup.setDefaultPriceLevel(1);
		} else {
			setup.setDefaultPriceLevel(config.getDefaultPriceLevel() + 1);
		}
        
        getDialog().setSetup(setup); 
        
        dialog.setVisible(true); 
        
        if (getDialog().isSubmitted()) {
            submitInvoke();
        } else {
            cancelInvoke();
        };

        return isSubmitted();
	}

	public void submitInvoke() {
        sk.tallemex.pos.setup.bean.ShopperSetup  setup = getDialog().getSetup();
        Setup config = ERPSingleton.getConfig().getShopperSetup();
        
		config.setPackedSaleBehaviour(setup.getPackedSaleBehaviour());
		config.setSecondPriceBehaviour(setup.getSecondPriceBehaviour());
		config.setRefundBehaviour(setup.getRefundBehaviour());
		config.setVoidBehaviour(setup.getVoidBehaviour());
		config.setContainerReturnBehaviour(setup.getContainerReturnBehaviour());
		
		// This is the inverse shift, except that dialog level 1 is stored as null rather than 0,
		// so a stored 0 becomes null after one round trip; dialog 4 is stored as 3.
		if (setup.getDefaultPriceLevel() == 1) {
			config.setDefaultPriceLevel(null);
		} else {
			config.setDefaultPriceLevel(setup.getDefaultPriceLevel()-1);
		}

		super.submitInvoke();
    }

	public sk.tallemex.pos.setup.view.ShopperSetup getDialog() {
        return (sk.tallemex.pos.setup.view.ShopperSetup)dialog;
	}
}
