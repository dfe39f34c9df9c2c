/*
 * Shows the POS euro flag and convertible exchange rate in a dialog and, once confirmed, starts a
 * data conversion. runDialog copies both values from the POS setup into a Euro bean for the
 * dialog. submitInvoke asks a yes/no question and, unless the answer is No, runs an
 * EuroConversionTask inside an EuroConversionDialog owned by the parent frame. The task gets the
 * edited bean and the main controller.
 */
package sk.tallemex.pos.setup.controller;

import general.ERPSingleton;

import helper.PosSetup;

import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import localization.Localization;

import org.jdesktop.swingworker.SwingWorker;

import sk.tallemex.pos.conversion.EuroConversionDialog;
import sk.tallemex.pos.conversion.EuroConversionTask;
import sk.tallemex.pos.setup.view.EuroDetail;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.MsgUtils;

public class Euro extends Controller
{
	static Logger logger = Logger.getLogger(Euro.class.toString());
	private MainController controller;
	private JFrame parentFrame;
	
	/**
	 * @param parent a parent frame
	 * @param controller the main controller
	 */
	public Euro(JFrame parent, MainController controller)
	{
		super();
		this.parentFrame = parent;
		dialog = new EuroDetail(parent, true);
		this.controller = controller;
	}
	
	/**
	 * @see sk.tallemex.ui.Controller#runDialog()
	 */
	public boolean runDialog()
	{
		canceled = true;
		sk.tallemex.pos.setup.bean.Euro euro = new sk.tallemex.pos.setup.bean.Euro();
		PosSetup setup = ERPSingleton.getPos();
		
		euro.setEuro(setup.isEuro());

		// A missing rate stays null rather than being unboxed; a present one is narrowed to float
		// for the bean.
		if(setup.getConvertibleExchangeRate()==null)
			euro.setExchangeRate(null);
		else
			euro.setExchangeRate(setup.getConvertibleExchangeRate().floatValue());
		
		getDialog().setEuro(euro);
		dialog.setVisible(true);
		if (getDialog().isSubmitted())
			submitInvoke();
		else
			cancelInvoke();
		
		return isSubmitted();
	}
	
	/**
	 * @see sk.tallemex.ui.Controller#submitInvoke()
	 */
	public void submitInvoke()
	{
		// Any result other than NO_OPTION goes ahead with the conversion.
		if(MsgUtils.showYesNoDialog(Localization.getString("service.do_you_want_to_convert_data"), dialog)!=JOptionPane.NO_OPTION)
		{
			sk.tallemex.pos.setup.bean.Euro euro = getDialog().getEuro();
			
			// This local variable hides the dialog field for the rest of the block; the conversion
			// dialog is owned by parentFrame, not by the detail dialog.
			EuroConversionDialog dialog = new EuroConversionDialog(parentFrame);
			SwingWorker task = new EuroConversionTask(euro, controller, dialog);
			dialog.runDialog(task);
		}
	}
	
	/**
	 * Returns dialog casted to specific type.
	 * 
	 * @return dialog
	 */
	public EuroDetail getDialog()
	{
		return (EuroDetail)dialog;
	}
}
