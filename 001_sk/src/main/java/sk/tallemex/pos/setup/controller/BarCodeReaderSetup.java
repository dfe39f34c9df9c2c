package sk.tallemex.pos.setup.controller;

import general.ERPSingleton;

import helper.setup.Setup;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import sk.tallemex.fm.FMInterface;
import sk.tallemex.pos.setup.bean.BarCodeReader;
import sk.tallemex.pos.setup.bean.BarCodeReaderSerial;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.MsgUtils;

public class BarCodeReaderSetup extends Controller
{
	static Logger logger = Logger.getLogger(BarCodeReaderSetup.class.toString());
	
	/**
	 * Constructs BarCodeReaderSetup object.
	 * 
	 * @param parent a parent frame
	 */
	public BarCodeReaderSetup(JFrame parent)
	{
		super();
		this.dialog = new sk.tallemex.pos.setup.view.BarCodeReaderSetup(parent, true, this);
	}
	
	/**
	 * Starts setup dialog specific for an invoked object.
	 */
	public boolean runDialog()
	{
		// Marked canceled before the dialog opens, so a dialog closed without submitting leaves
		// this flag set.
		canceled = true;
		BarCodeReader setup = new BarCodeReader();
		BarCodeReaderSerial s = new BarCodeReaderSerial();
		Setup config = ERPSingleton.getConfig();
		
		setup.setType(0);
		// The submitted state is read right after setVisible, which relies on the dialog blocking
		// until it closes.
		dialog.setVisible(true);
		if (((sk.tallemex.pos.setup.view.GeneralSetup)getDialog()).isSubmitted())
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
		// Every field of the dialog's bean is copied into the global config. The bar code reader,
		// RFID, commodity behaviour and shopper setup objects are changed in place rather than
		// replaced.
		sk.tallemex.pos.setup.bean.GeneralSetup setup = ((sk.tallemex.pos.setup.view.GeneralSetup)getDialog()).getSetup();
		Setup config = ERPSingleton.getConfig();
		
		config.setPosAmountPrecision(setup.getAmountPrecision());
		config.setFmType(setup.getFmType());
		config.setLanguage(setup.getLocalization());
		config.setPosNumber(setup.getPosNumber());
		config.setPosType(setup.getPosType());
		config.getBarCodeReader().setEnable(setup.isStartBarCodeReader());
		config.setStartPrintServer(setup.isStartPrintServer());
		config.getRFIDReader().setEnable(setup.isStartRfidReader());
		config.getCommodityBehaviour().setUseActionPackFromCategory(setup.isUseActionPackFromCategory());
		config.getCommodityBehaviour().setUsePrinterFromCategory(setup.isUsePrinterFromCategory());
		config.getCommodityBehaviour().setUseReturnableContainerFromCategory(setup.isUseReturnableContainerFromCategory());
		config.getCommodityBehaviour().setUseSerialNumberFromCategory(setup.isUseSerialNumberFromCategory());
		config.getCommodityBehaviour().setUseTicketRestaurantFromCategory(setup.isUseTicketRestaurantFromCategory());
		config.getCommodityBehaviour().setUseVatFromCategory(setup.isUseVatFromCategory());
		config.getCommodityBehaviour().setUseWeightedCommodityFromCategory(setup.isUseWeightedCommodityFromCategory());
		config.getShopperSetup().setTouchScreen(setup.isTouchScreen());
		config.getShopperSetup().setConfirmPayedAmount(setup.isConfirmPayedAmount());
		config.getShopperSetup().setDirectMultiplicationOnHardPlu(setup.isDirectMultiplicationOnHardPlu());
		config.getShopperSetup().setPrivateLogin(setup.isPrivateLogin());
		
		// Called last, so the base submit sees a fully updated config.
		super.submitInvoke();
	}
	
	/**
	 * Returns dialog casted to specific type.
	 * 
	 * @return dialog
	 */
	public sk.tallemex.pos.setup.view.GeneralSetup getDialog()
	{
		return (sk.tallemex.pos.setup.view.GeneralSetup)dialog;
	}
	
	/**
	 * Runs the setup of the selected fiscal module type, reusing the current
	 * fiscal module when it is of the same class.
	 */
	public void xshowFmTypeDetail()
	{
		sk.tallemex.pos.setup.bean.GeneralSetup setup = ((sk.tallemex.pos.setup.view.GeneralSetup)getDialog()).getSetup();
		FMInterface fmI;
		
		// Creating the module, comparing it and possibly reusing it all happen under the current
		// fiscal module's lock. runSetup itself runs after the lock is released.
		synchronized (ERPSingleton.getFM())
		{
			try
			{
				fmI = FMInterface.createFM(setup.getFmType(), ERPSingleton.getConfig().getLanguage());
				// Classes are compared by name. If the selected type matches the running module,
				// the new instance is dropped and the existing one runs its setup, keeping its
				// state.
				if (fmI.getClass().getName().equals(ERPSingleton.getFM().getClass().getName()))
					fmI = ERPSingleton.getFM();
			}
			catch (Exception e)
			{
	            // On failure the error is logged and shown, and no setup runs.
	            logger.log(Level.SEVERE, e.getMessage(), e);
	            MsgUtils.error(e.getMessage());
	            return;
			}
		}
		fmI.runSetup();
	}
}
