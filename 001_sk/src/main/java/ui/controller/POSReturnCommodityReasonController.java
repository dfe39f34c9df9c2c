/*
 * Lets the user enter or edit the reason for returning goods on a working bill. The field is
 * prefilled with the bill's current reason, or left empty when the bill has none. Submitting
 * stores the reason on the bill only when it is long enough.
 */
package ui.controller;

import helper.WorkingBill;

import javax.swing.JFrame;

import localization.Localization;

import sk.tallemex.ui.Controller;
import sk.tallemex.utils.MsgUtils;

import view.POSReturnCommodityReason;

public class POSReturnCommodityReasonController extends Controller {

	private JFrame parentFrame;
	
	private WorkingBill bill;
	
	public POSReturnCommodityReasonController(JFrame parentFrame) {
		super();
		this.parentFrame = parentFrame;
		this.dialog = new POSReturnCommodityReason(this, parentFrame);
	}

	public void runDialog(WorkingBill bill) {
		super.runDialog();
		
		this.bill = bill;
		
		if (bill.getReturnCommodityReason() == null)
			getDialog().setField(POSReturnCommodityReason.REASON, "");
		else 
			getDialog().setField(POSReturnCommodityReason.REASON, bill.getReturnCommodityReason());
		
		getDialog().setVisible(true);
	}
	
	public POSReturnCommodityReason getDialog() {
		return (POSReturnCommodityReason)dialog;
	}

	@Override
	public void submitInvoke() {
		String reason = (String)getDialog().getField(POSReturnCommodityReason.REASON);
		// The reason needs at least 10 characters after trimming. For example, "  damaged  " trims
		// to 7 and is refused: an error is shown, the bill keeps its old reason, and the submit is
		// not passed on.
		if (reason.trim().length() < 10) {
			// sprava
			MsgUtils.error(Localization.getString("errorMessage.need_return_commodity_reason"), parentFrame);			
			return;
		}
		bill.setReturnCommodityReason(reason);		
		super.submitInvoke();
	}
	
}
