/*
 * Adds refund-asset lines to the cash controller's current bill from a dialog. addItem accepts a
 * line only on an empty bill or on a bill already marked refund-asset with the same type. It then
 * marks the bill, builds the item and tells the cash controller the bill changed.
 */
package ui.controller;

import controller.CashController;

import helper.WorkingBill;
import helper.WorkingBillRefundAssetItem;

import java.util.logging.Logger;

import javax.swing.JFrame;

import sk.tallemex.math.Number;
import sk.tallemex.ui.Controller;

import view.standard.POSPayBrokering;

public class POSPayBrokeringController extends Controller {
	static Logger logger = Logger.getLogger(POSPayBrokeringController.class.toString());
	private JFrame parentFrame;
	private CashController cashController;

	public POSPayBrokeringController(JFrame frame, CashController cashController) {
		parentFrame = frame;
		this.cashController = cashController;
		dialog = new POSPayBrokering(this, frame);
	}

	public boolean runDialog() {
		canceled = true;
		getDialog().setDefaultValues();
		getDialog().setVisible(true);
		if(isSubmitted()) {
			return true;
		} else {
			return false;
		}
	}

	private POSPayBrokering getDialog() {
		return (POSPayBrokering) dialog;
	}

	public boolean addItem(int type, String typeText, String text, String price) {
		try {
			WorkingBill wBill = cashController.getBill();
			// Example: an empty bill accepts type 3; once it holds that line, another type 3 is
			// accepted but a type 5 is rejected by the next check.
			if(!wBill.isRefundAsset() && wBill.getItemCount() > 0) {
				cashController.errorByKey("errorMessage.paragon_not_pay_brokering");
				return false;
			}
			if(wBill.isRefundAsset() && wBill.getRefundAssetType() != type && wBill.getItemCount() > 0) {
				cashController.errorByKey("errorMessage.paragon_not_pay_brokering");
				return false;
			}

			// The flag and type are set before the item is built, so an exception in the following
			// steps leaves the bill marked without a new item.
			wBill.setRefundAsset(true);
			wBill.setRefundAssetType(type);
			WorkingBillRefundAssetItem item = new WorkingBillRefundAssetItem();
			item.setMessagePrefix(typeText+":");
			item.setItemName(text);
			item.setUnitPriceWithVat(new Number(price));
			wBill.add(item);
			cashController.billChanged(2);
		} catch (Exception e) {
			e.printStackTrace();
			cashController.errorByKey("errorMessage.bad_format");
			return false;
		}

		return true;
	}
}
