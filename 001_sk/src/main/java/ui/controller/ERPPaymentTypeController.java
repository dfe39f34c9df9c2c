/*
 * Edits one payment type in a dialog and saves it. The constructor copies the type's values into
 * fields, runDialog fills the dialog with them and the POS's currencies, and submitInvoke reads
 * the fields back, validates them, writes them to the type and saves it, closing the dialog only
 * when the save succeeds.
 */
package ui.controller;

import general.ERPSingleton;

import helper.PaymentType;
import helper.PosSetup;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import localization.Localization;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.Currency;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.MsgUtils;

import view.ERPPaymentType;

public class ERPPaymentTypeController extends Controller {
	static Logger logger = Logger.getLogger(ERPPaymentTypeController.class.toString());
	/**
	 * Type being edited; every change goes through it and its save call.
	 */
	private PaymentType paymentType;
	/**
	 * Taken from the type; it selects which currencies are offered.
	 */
	private PosSetup pos;
	private Currency currency;
	private String name;
	private Number	smallestCoin;
	private boolean active;
	private boolean overpay;
	private boolean returnablePayment;
	private Integer numberOfParagonCopy;
	private Integer fmId;
	
	public ERPPaymentTypeController(JFrame parentFrame, PaymentType paymentType) {
		super();
		// A null type means a new one, bound to the current POS.
		if (paymentType == null) {
			paymentType = new PaymentType();
			paymentType.setPos(ERPSingleton.getPos());
		}
		this.paymentType = paymentType;
		pos = paymentType.getPos();
		currency = paymentType.getCurrency();
		name = paymentType.getName();
		smallestCoin = paymentType.getSmallestCoin();
		active = paymentType.isActive();
		overpay = paymentType.isOverPay();
		returnablePayment = paymentType.isReturnablePayment();
		numberOfParagonCopy = paymentType.getNumberOfParagonCopy();
		fmId = paymentType.getFmId();
		
		dialog = new ERPPaymentType(this, parentFrame);
	}

	@Override
	public boolean runDialog() {
		// If loading fails, the error is logged and the currency list stays empty, so no currency
		// can be chosen and submitting reports the missing currency.
		List<Currency> currencies;
		try {
			currencies = sk.tallemex.pos.data.db.controller.Currency.getCurrencies(pos.getPosNumber());
		} catch (Exception e) {
			currencies = new ArrayList<Currency>();
			logger.log(Level.SEVERE, "", e);
		}
		getDialog().setCurrencies(currencies);
		// field ids: 1 currency, 2 name, 4 smallest coin, 8 active, 16 overpay,
		// 32 returnable payment, 64 number of paragon copies, 128 FM id
		getDialog().setField(ERPPaymentType.NAME, name);
		getDialog().setField(ERPPaymentType.CURRENCY, currency);
		getDialog().setField(ERPPaymentType.SMALLEST_COIN, smallestCoin);
		getDialog().setField(ERPPaymentType.ACTIVE, active);
		getDialog().setField(ERPPaymentType.OVERPAY, overpay);
		getDialog().setField(ERPPaymentType.RETURNABLE_PAYMENT, returnablePayment);
		getDialog().setField(ERPPaymentType.NUMBER_OF_PARAGON_COPY, numberOfParagonCopy);
		getDialog().setField(ERPPaymentType.FM_ID, fmId);
		getDialog().setFocus(ERPPaymentType.NAME);
		
		getDialog().setVisible(true);

		// True only when submitInvoke got past validation and the save and called the base submit.
		if (isSubmitted()) {
			return true;
		} else {
			return false;
		}
	}

	private ERPPaymentType getDialog() {
		return (ERPPaymentType) dialog;
	}
	
	@Override
	public void submitInvoke() {
		// The dialog values are copied into the fields before validation, so the fields keep them
		// even when the submit is refused.
		name = (String) getDialog().getField(ERPPaymentType.NAME);
		currency = (Currency) getDialog().getField(ERPPaymentType.CURRENCY);
		smallestCoin = (Number) getDialog().getField(ERPPaymentType.SMALLEST_COIN);
		active = (Boolean) getDialog().getField(ERPPaymentType.ACTIVE);
		overpay = (Boolean) getDialog().getField(ERPPaymentType.OVERPAY);
		returnablePayment = (Boolean) getDialog().getField(ERPPaymentType.RETURNABLE_PAYMENT);
		numberOfParagonCopy = (Integer) getDialog().getField(ERPPaymentType.NUMBER_OF_PARAGON_COPY);
		fmId = (Integer) getDialog().getField(ERPPaymentType.FM_ID);
		
		// A failed check shows an error, focuses the offending field and returns without the base
		// submit, so the dialog stays open for correction.
		if (name.equals("")) {
			MsgUtils.error(Localization.getString("errorMessage.payment_type.need_name"));
			getDialog().setFocus(ERPPaymentType.NAME);
			
			return;
		}

		if (currency == null) {
			MsgUtils.error(Localization.getString("errorMessage.payment_type.need_currency"));
			getDialog().setFocus(ERPPaymentType.CURRENCY);
			
			return;
		}
		
		// The smallest coin must be strictly positive; zero is refused as well.
		if (smallestCoin.compareTo(Number.ZERO) <= 0) {
			MsgUtils.error(Localization.getString("errorMessage.payment_type.positive_smallest_coin"));
			getDialog().setFocus(ERPPaymentType.SMALLEST_COIN);
			
			return;
		}
		
		paymentType.setActive(active);
		paymentType.setCurrency(currency);
		paymentType.setName(name);
		paymentType.setOverPay(overpay);
		paymentType.setReturnablePayment(returnablePayment);
		paymentType.setNumberOfParagonCopy(numberOfParagonCopy);
		paymentType.setSmallestCoin(smallestCoin);
		paymentType.setFmId(fmId);
		
		// A failed save is logged and reported, and the dialog stays open. The type keeps the
		// values already set on it.
		try {
			paymentType.save();
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "", e);
			MsgUtils.error(e.getMessage());
			return;
		}
		
		super.submitInvoke();
	}

}
