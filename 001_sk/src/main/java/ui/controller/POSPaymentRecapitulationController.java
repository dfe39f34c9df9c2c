package ui.controller;

import controller.standard.CashController;

import general.ERPSingleton;

import helper.Payment;
import helper.UserAccount;
import helper.WorkingBill;

import java.util.logging.Logger;

import javax.swing.JFrame;

import sk.tallemex.ui.Controller;

import view.standard.POSPaymentRecapitulation;

/**
 * Shows the payments of a bill and recalculates overpayment or amount still due as the cashier
 * edits the amount of the POS main payment type.
 */
public class POSPaymentRecapitulationController extends Controller {
	static Logger logger = Logger.getLogger(POSPaymentRecapitulationController.class.toString());

	/**
	 * Referencia na rode vytvarajuce dialog
	 */
	private JFrame parentFrame;
	private CashController parentController;

	/**
	 * Zaloha uctu
	 */
	private UserAccount account;

	/**
	 * Zalohovana faktura
	 */
	private WorkingBill bill;

	/**
	 * Medzivyslednky pri prehodnoteni sumy
	 */
	private sk.tallemex.math.Number defaultPaymentAmount = sk.tallemex.math.Number.ZERO;
	private sk.tallemex.math.Number returnPaymentAmount = sk.tallemex.math.Number.ZERO;

	/**
	 * Konstruktor
	 * @param frame		rodic dialogu
	 */
	public POSPaymentRecapitulationController(JFrame frame, CashController controller) {
		super();

		this.parentController = controller;
		this.parentFrame = frame;
		this.dialog = new POSPaymentRecapitulation(this, frame);
	}


	/**
	 * Spusti dialog
	 * @param bill		zaloha faktury
	 * @param account	zaloha uctu
	 * @return			TRUE potvrdzeny dialog
	 */
	public boolean runDialog(WorkingBill bill, UserAccount account) {
		// Zakladne nastavenie controllera
		canceled = true;
		this.account = account;
		this.bill = bill;

		// Both totals are reset on every run because the same controller and dialog serve
		// successive bills.
		defaultPaymentAmount = sk.tallemex.math.Number.ZERO;
		returnPaymentAmount = sk.tallemex.math.Number.ZERO;

		// Vycistenie predch. udajov
		getDialog().clearPayments();

		// Naplnenie povodnych platieb
		Payment payment;
		for (int i = 0; i < bill.getPaymentCount(); i++) {
			payment = bill.getPaymentAt(i);
			getDialog().addPayment(payment);

			// Zistit sumu pre hlavny typ platby
			if (payment.getPaymentType().getId().equals(ERPSingleton.getPos().getPaymentType().getId())) {
				// Only payments in the POS main payment type count toward defaultPaymentAmount;
				// others are listed but not summed. Each amount is rounded to its type's smallest
				// coin, then divided by the exchange rate when inverted, multiplied otherwise.
				if (payment.isInvert()) {
					defaultPaymentAmount = defaultPaymentAmount.add(payment.getAmount().roundByNumber(payment.getPaymentType().getSmallestCoin()).divide(payment.getExchangeRate()));
				} else {
					defaultPaymentAmount = defaultPaymentAmount.add(payment.getAmount().roundByNumber(payment.getPaymentType().getSmallestCoin()).multiply(payment.getExchangeRate()));
				}
			}
		}

		// Nastavenie sumy vratenia
		// A positive result is still due and a negative one is overpaid. Example: total 10.00,
		// paid 12.00 gives -2.00, shown as overpayment 2.00.
		returnPaymentAmount = bill.getTotalPrice().roundByNumber(ERPSingleton.getPos().getPaymentType().getSmallestCoin()).subtract(bill.getPayedAmount());

		getDialog().setAmount(defaultPaymentAmount.toString(2));
		sk.tallemex.math.Number returnAmount = returnPaymentAmount.roundByNumber(ERPSingleton.getPos().getPaymentType().getSmallestCoin());
		int compar = returnAmount.compareTo(sk.tallemex.math.Number.ZERO);
		if (compar < 0) {
			getDialog().setOverpayment(""+returnAmount.abs().toString(2)+"");
		} else if (compar > 0) {
			getDialog().setAdditional(""+returnAmount.abs().toString(2)+"");
		} else {
			// Nic sa nestalo
			getDialog().setNothingToPay();
		}
		getDialog().setDescription(bill.getDescription());
		getDialog().setDealer(bill.getDealer());
		getDialog().setPrinting(false);

		getDialog().setVisible(true);

		if (isSubmitted()) {
			return true;
		}
		return false;
	}

	private POSPaymentRecapitulation getDialog() {
		return (POSPaymentRecapitulation)dialog;
	}

	/**
	 * Bola vyvolana tlacidlo pre tlac faktury
	 */
	public void printInvoke() {
		getDialog().setPrinting(true);
		// Prints with the bill and account stored by the last runDialog, so runDialog must have
		// run first.
		parentController.printBillToFm(bill, account);
		getDialog().setPrinting(true);
	}

	/**
	 * Bola zmenena suma
	 */
	public void amountChanged() {
		try {
			// An empty field counts as zero; text that does not parse flags an error and leaves
			// the shown amounts unchanged.
			if (getDialog().getAmount().trim().equals("")) {
				changeAmount(sk.tallemex.math.Number.ZERO);
			} else {
				changeAmount(new sk.tallemex.math.Number(getDialog().getAmount()));
			}
		} catch (NumberFormatException e) {
			getDialog().error(true);
		}
	}

	/**
	 * Aktualizuje
	 * @param amount
	 */
	private void changeAmount(sk.tallemex.math.Number amount) {
		boolean error = false;

		// Vypocet ako sa zmenila suma
		sk.tallemex.math.Number delta = defaultPaymentAmount.subtract(amount);

		// Vypocet hodnoty vratenia
		sk.tallemex.math.Number returnAmount = returnPaymentAmount.add(delta);
		returnAmount = returnAmount.roundByNumber(ERPSingleton.getPos().getPaymentType().getSmallestCoin());
		int compar = returnAmount.compareTo(sk.tallemex.math.Number.ZERO);
		if (compar < 0) {
			getDialog().setOverpayment(""+returnAmount.abs().toString(2)+"");
		} else if (compar > 0) {
			getDialog().setAdditional(""+returnAmount.abs().toString(2)+"");
		} else {
			// Nic sa nestalo
			getDialog().setNothingToPay();
		}
		getDialog().error(error);
	}

}
