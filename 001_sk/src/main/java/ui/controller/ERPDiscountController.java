/*
 * Lets the user put a percent discount and an absolute discount on a bill total. After every
 * change it recomputes the price after the percent discount and the final price. On OK both
 * discounts go to the cash controller, and the dialog is submitted only if the controller accepts
 * them.
 */
package ui.controller;

import controller.standard.CashController;

import helper.WorkingBillCommodityItem;

import java.util.logging.Logger;

import javax.swing.JFrame;

import sk.tallemex.ui.Controller;

import view.ERPDiscount;

public class ERPDiscountController extends Controller {
	static Logger logger = Logger.getLogger(ERPDiscountController.class.toString());
	private ERPDiscount dialog;
	private CashController uiBillListener;
	
	private sk.tallemex.math.Number percentDiscount = new sk.tallemex.math.Number(0);
	private sk.tallemex.math.Number absoluteDiscount = new sk.tallemex.math.Number(0);
	private sk.tallemex.math.Number totalPrice = new sk.tallemex.math.Number(0);
	
	public ERPDiscountController(JFrame frame, CashController uiBillListener) {
		dialog = new ERPDiscount(this, frame);
		this.uiBillListener = uiBillListener;
	}

	public boolean runDialog(sk.tallemex.math.Number totalPrice, sk.tallemex.math.Number percentDiscount, sk.tallemex.math.Number absoluteDiscount) {
		canceled = true;
		this.percentDiscount = percentDiscount;
		this.absoluteDiscount = absoluteDiscount;
		this.totalPrice = totalPrice;
		
		// Clamps the percent and fills every field before the dialog appears.
		calculatePrice();
		
		dialog.setVisible(true);

		if (isSubmitted()) {
			return true;
		}

		return false;
	}

	private void calculatePrice() {
		// setValue changes the object in place. On the first call that is the object the caller
		// passed to runDialog.
		if (percentDiscount.floatValue() > 100) {
			percentDiscount.setValue(100f);
		}

		if (percentDiscount.floatValue() < 0) {
			percentDiscount.setValue(0f);
		}
		
		// Example: with a total of 200 and a relative discount of 20, the middle amount is 180. An
		// absolute discount of 15 then gives a new amount of 165.
		sk.tallemex.math.Number priceAfterPercentDiscount = totalPrice.subtract(WorkingBillCommodityItem.calculateRelativeDiscount(totalPrice, percentDiscount));
		sk.tallemex.math.Number priceAfterAbsoluteDiscount = priceAfterPercentDiscount.subtract(absoluteDiscount);
		
		// Recomputed as the middle amount minus the new amount, so the field ends up holding the
		// result of the subtraction rather than the object that was entered.
		absoluteDiscount = priceAfterPercentDiscount.subtract(priceAfterAbsoluteDiscount);

		dialog.setField(ERPDiscount.TOTAL_AMOUNT, totalPrice);
		dialog.setField(ERPDiscount.PERCENT_DISCOUNT, percentDiscount);
		dialog.setField(ERPDiscount.MIDDLE_AMOUNT, priceAfterPercentDiscount);
		
		dialog.setField(ERPDiscount.ABSOLUT_DISCOUNT, absoluteDiscount);
		dialog.setField(ERPDiscount.NEW_AMOUNT, priceAfterAbsoluteDiscount);
	}

	public void valueChanged(int fieldId, String value) {
		try {
			// Non-numeric text throws and is ignored, but the recalculation below still runs and
			// rewrites the fields with the last valid values. The percent is kept unrounded, the
			// absolute discount is rounded to two places, and any other field id changes nothing.
			sk.tallemex.math.Number valueNumber = new sk.tallemex.math.Number(Float.valueOf(value));

			switch (fieldId) {
				case ERPDiscount.PERCENT_DISCOUNT :
					percentDiscount = valueNumber; 
					break;
				
				case ERPDiscount.ABSOLUT_DISCOUNT :
					absoluteDiscount = valueNumber.round(2); 
					break;
			}
		} catch (Exception e) {}
		
		calculatePrice();
	}

	public void okInvoke() {
		// Both discounts are passed with command 34. If userCommand returns false, the dialog
		// stays open.
		if (uiBillListener.userCommand(34, percentDiscount, absoluteDiscount)) {
			super.submitInvoke();
		}
	}
}
