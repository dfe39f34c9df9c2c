package ui.controller;

import general.ERPSingleton;

import helper.Bill;

import java.sql.Date;
import java.util.logging.Logger;

import javax.swing.JFrame;

import localization.Localization;

import sk.tallemex.math.Number;
import sk.tallemex.ui.Controller;

import view.standard.POSFindDeposit;

/**
 * Looks up a bill of this POS by date and number that still has an unaccounted deposit.
 */
public class POSFindDepositController extends Controller{
	static Logger logger = Logger.getLogger(ERPCashController.class.toString());

	/**
	 * Parent frame for showing warning messages 
	 */
	private JFrame parentFrame;
	/**
	 * Found bill with not accounted deposit
	 */
	private Bill bill = null;

	/**
	 * Create the dialog for this controller
	 * 
	 * @param frame Parent frame for showing warning messages 
	 */
	public POSFindDepositController(JFrame frame){
		super();
		this.parentFrame = frame;
		this.dialog = new POSFindDeposit(this, frame);
	}

	@Override
	public boolean runDialog(){
		return runDialog(null);
	}

	/**
	 * Initialize dialog for new showing and call superclass view method
	 * 
	 * @return True - Bill is founded<br>
	 * 		   Otherwise unfounded
	 */
	public boolean runDialog(Bill bill){
		canceled = true;
		// Cleared on each run. submitInvoke sets it before its checks, so getSelectedBill is
		// meaningful only after runDialog returned true.
		this.bill = null;
		// Without a bill, the dialog starts at today's date and bill number 0.
		if(bill == null){
			getDialog().setBillDate(new Date(System.currentTimeMillis()));
			getDialog().setBillNumber(0L);
		}else{
			getDialog().setBillDate(bill.getDate());
			getDialog().setBillNumber(bill.getBillNumber());
		}
		getDialog().setVisible(true);
		if(isSubmitted()){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public void submitInvoke() {
		bill = new Bill(ERPSingleton.getPos(), new Date(getDialog().getBillDate().getTime()), getDialog().getBillNumber());
		// isNew marks a bill that was not found.
		if(bill.isNew()){
			error(Localization.getString("errorMessage.cannot_find_bill"));
		}else if(bill.getNotAccountedDeposit().compareTo(Number.ZERO) <= 0){
			error(Localization.getString("errorMessage.no_deposit_at_specified_bill"));
		}else{
			super.submitInvoke();
		}
	}

	/**
	 * Return typected dialog
	 * 
	 * @return typected dialog
	 */
	private POSFindDeposit getDialog(){
		return (POSFindDeposit)this.dialog;
	}

	/**
	 * Return current selected bill
	 * 
	 * @return current selected bill
	 */
	public Bill getSelectedBill(){
		return this.bill;
	}
}
