/*
 * Handles adding cash to and removing cash from the drawer. runCashDialog fills the dialog with
 * the POS payment types and the balance of the POS default type, and changedPayment reloads the
 * balance when the user picks another type. addedCash and removedCash reject negative amounts and
 * check the account's right, offering a new login if it is missing. Outside training mode they
 * then check the fiscal module, print the slip and record the change in the balance.
 */
package ui.controller;

import controller.CashController;

import general.ERPSingleton;

import helper.FM;
import helper.PaymentType;
import helper.UserAccount;

import holder.CashManipulationHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import localization.Localization;

import sk.tallemex.fm.FMInterface289;
import sk.tallemex.pos.data.db.controller.CashBallance;
import sk.tallemex.utils.MsgUtils;

import view.ERPCash;

public class ERPCashController {
	static Logger logger = Logger.getLogger(ERPCashController.class.toString());
	private ERPCash dialog;
	private UserAccount account;
	private JFrame parentFrame;
	private CashController controller;

	public ERPCashController(JFrame frame, CashController controller) {
		parentFrame = frame;
		dialog = new ERPCash(this, frame);
		this.controller = controller;
	}

	public void runCashDialog(UserAccount account) {
		this.account = account;
		
		try {
			List<PaymentType> payments = PaymentType.getPayments(ERPSingleton.getPos(), true);
			dialog.setPayments(payments, ERPSingleton.getPos().getPaymentType());			
		} catch (Exception e) {
			// A failure to load the payment types is only logged; the balance is still loaded and
			// the dialog still shown.
			logger.log(Level.SEVERE, "", e);
		}
		
		sk.tallemex.math.Number cash = CashBallance.getCashBallance(ERPSingleton.getPos().getPaymentType().getId());
		// Both fields start with the same balance, rounded to two decimal places.
		dialog.setField(ERPCash.CASH_AMOUNT, "" + cash.round(2).toString());
		dialog.setField(ERPCash.CASH_ADDED_REMOVED, "" + cash.round(2).toString());
		
		dialog.setVisible(true);
	}

	public void addedCash(PaymentType payment, sk.tallemex.math.Number amount) throws Exception {
		
		// Zero passes this check. A negative amount throws back to the caller with a localized
		// message.
		if (amount.floatValue() < 0f) {
			throw new Exception(Localization.getString("errorMessage.only_positive_number"));
		}
		
		// Without the right, let another user log in; give up after a few attempts or a cancelled login
		accessCheck: {
		if(!this.account.canAddCash()) {
			// Allows at most three login dialogs. The counter goes 3, 2, 1, 0 as each dialog
			// opens, and the fourth failed check returns. A login dialog that returns false also
			// ends the method. The right is read again from the same account object each round.
			int loginCounter = 3;
			
			do {
				if (this.account.canAddCash()) 
					break accessCheck;
				
				error(Localization.getString("errorMessage.cannot_add_cash"));
				
				if(loginCounter <= 0) 
					return;
				
				loginCounter--;
			} while (controller.runLoginDialog(this.account));

			return;
		}
		}

		// In training mode nothing is printed or recorded, and the method returns without a
		// message.
		if (!ERPSingleton.getPos().isTrainingMode()) {
			// The module's OK status is the default. For FMInterface289 the status from opening
			// the POS for the day replaces it.
			long status = ERPSingleton.getFM().getOkStatus();

			if (ERPSingleton.getFM() instanceof FMInterface289) {
				status = FM.openPosForDay(ERPSingleton.getCompany(), ERPSingleton.getPos());
			}

			if (ERPSingleton.getFM().isFmOk(status)) {
				List<CashManipulationHolder> cashes = new ArrayList<CashManipulationHolder>();
				cashes.add(new CashManipulationHolder(payment, amount));
				
				// Printing comes before recording, so if printing throws, the exception reaches
				// the caller and the balance is left unchanged.
				FM.printAddCashToDrawer(cashes, this.account);
				helper.CashBallance.addCash(payment, amount, ERPSingleton.getPos(), this.account);
			}
			else {
				controller.error(ERPSingleton.getFM().getErrorMessage(status));
			}			
		}

	}

	public void removedCash(PaymentType payment, sk.tallemex.math.Number amount) throws Exception {

		if (amount.floatValue() < 0f) {
			throw new Exception(Localization.getString("errorMessage.only_positive_number"));
		}

		// Without the right, let another user log in; give up after a few attempts or a cancelled login
		accessCheck: {
		if(!this.account.canRemoveCash()) {
			int loginCounter = 3;
			
			do {
				if (this.account.canRemoveCash()) 
					break accessCheck;
				
				error(Localization.getString("errorMessage.cannot_remove_cash"));
				
				if(loginCounter <= 0) 
					return;
				
				loginCounter--;
			} while (controller.runLoginDialog(this.account));

			return;
		}
		}

		if (!ERPSingleton.getPos().isTrainingMode()) {
			long status = ERPSingleton.getFM().getOkStatus();

			if (ERPSingleton.getFM() instanceof FMInterface289) {
				status = FM.openPosForDay(ERPSingleton.getCompany(), ERPSingleton.getPos());
			}

			if (ERPSingleton.getFM().isFmOk(status)) {
				List<CashManipulationHolder> cashes = new ArrayList<CashManipulationHolder>();
				// The slip gets the negated amount, while removeCash receives the positive one.
				// Removing 20 prints -20.
				cashes.add(new CashManipulationHolder(payment, amount.negate()));
				
				FM.printRemoveCashFromDrawer(cashes, this.account);
				helper.CashBallance.removeCash(payment, amount, ERPSingleton.getPos(), this.account);
			}
			else {
				controller.error(ERPSingleton.getFM().getErrorMessage(status));
			}
		}
	}

	public void changedPayment(PaymentType payment) {
		// Reloads the balance for the newly selected payment type, in the same way runCashDialog
		// loads the default one.
		sk.tallemex.math.Number cash = CashBallance.getCashBallance(payment.getId());
		dialog.setField(ERPCash.CASH_AMOUNT, "" + cash.round(2).toString());
		dialog.setField(ERPCash.CASH_ADDED_REMOVED, "" + cash.round(2).toString());
	}

	public void error(String msg) {
		MsgUtils.error(msg, parentFrame);
	}
}
