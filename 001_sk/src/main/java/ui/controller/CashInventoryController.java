/*
 * Builds cash inventory tables from the preset tender amounts in the database and shows them in a
 * dialog, with one table per payment type. runDialog loads the tenders and groups them by payment
 * type, skipping types that report themselves as new. It sorts the types and, within each type,
 * the tenders. It then stores one array of inventory rows under a "name (currency code)" title in
 * the tenders field. setCurrency and print only look up that field by title, so they depend on
 * runDialog having filled it first.
 */
package ui.controller;

import controller.CashController;

import general.ERPSingleton;

import helper.FM;
import helper.PaymentType;

import holder.FinancialInventory;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import sk.tallemex.ui.Controller;
import sk.tallemex.utils.MsgUtils;

import view.CashInventoryDialog;
import view.MainFrame;

public class CashInventoryController extends Controller {
	static Logger logger = Logger.getLogger(CashInventoryController.class.toString());
	public static final int COMMAND_RETURNMENT = 0;
	public static final int COMMAND_VOID = 1;
	public static final int COMMAND_SHIPMENT_ORDER = 2;
	public static final int COMMAND_REPEATED_PRINT = 3;
	
	/**
	 * Keyed by the display title, not by the bare currency code. Each value holds one inventory
	 * row per preset tender, in ascending amount order. The map is replaced on each run of
	 * runDialog.
	 */
	private Map<String ,FinancialInventory[]> tenders;
	private JFrame parentFrame;
	private CashController cashController;
	
	public CashInventoryController(MainFrame frame) {
		parentFrame = frame;
		dialog = new CashInventoryDialog(this, frame);
	}

	public boolean runDialog(CashController cashController) {
		canceled = true;
		this.cashController = cashController;
		
		// The local list declared next has the same name and hides this field, so the field is
		// reached through this.tenders from here on.
		tenders = new HashMap<String, FinancialInventory[]>();
		List<sk.tallemex.pos.data.dao.PresetTender> tenders;
		try {
			tenders = sk.tallemex.pos.data.db.controller.PresetTender.getPresetTenders();
		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			// On a database error the dialog is never shown, and the method returns false after
			// reporting the message.
			cashController.error(e.getMessage());
			return false;
		}
		// paymentTypes caches one PaymentType per id, so each id is built only once. mTender
		// groups the tenders under that cached instance.
		Map<Long, PaymentType> paymentTypes = new HashMap<Long, PaymentType>();
		Map<PaymentType, List<sk.tallemex.pos.data.dao.PresetTender>> mTender = new HashMap<PaymentType, List<sk.tallemex.pos.data.dao.PresetTender>>();
		
		for (int i = 0; i < tenders.size(); i++) {
			sk.tallemex.pos.data.dao.PresetTender tender = tenders.get(i);
			
			PaymentType paymentType = paymentTypes.get(tender.getPaymentTypeId());
			
			if (paymentType == null) {
				paymentType = new PaymentType(tender.getPaymentTypeId());
				
				// Tenders whose payment type is new are dropped. Such a type is not cached, so it
				// is built and skipped again for each later tender with the same id.
				if (paymentType == null || paymentType.isNew()) {
					continue;
				}
				
				paymentTypes.put(tender.getPaymentTypeId(), paymentType);
			}
			
			List<sk.tallemex.pos.data.dao.PresetTender> t = mTender.get(paymentType);
			
			if (t == null) {
				t = new ArrayList<sk.tallemex.pos.data.dao.PresetTender>();
				mTender.put(paymentType, t);
			}
			
			t.add(tender);
		}
		
		Set<PaymentType> keys = mTender.keySet();
		PaymentType[] aKeys = new PaymentType[0];
			
		aKeys = keys.toArray(aKeys);
		// Example: types with media key indexes 2, none and 1 end up in the order 1, 2, none.
		Arrays.sort(aKeys, paymentTypeComparator);
		
		for (int i = 0; i < aKeys.length; i++) {
			// Reuses the local to hold only this payment type's tenders. Looked up before the
			// currency is read, which loads it and so changes the key's hash code.
			tenders = mTender.get(aKeys[i]);
			String title = aKeys[i].getName() + " (" + aKeys[i].getCurrency().getCurrencyCode() + ")";
			
			sk.tallemex.pos.data.dao.PresetTender[] aTender = new sk.tallemex.pos.data.dao.PresetTender[0];
			aTender = tenders.toArray(aTender);
			// Arrays.sort on objects is stable, so tenders with equal amounts keep the order the
			// database returned them in.
			Arrays.sort(aTender, presetTenderComparator);
			FinancialInventory[] fis = new FinancialInventory[aTender.length];
			
			for (int j = 0; j < aTender.length; j++) {
				// Each row gets the type's currency code and the tender amount as a double, with
				// zero as the third value.
				FinancialInventory fi = 
					new FinancialInventory(aKeys[i].getCurrency().getCurrencyCode(), aTender[j].getAmount().doubleValue(), sk.tallemex.math.Number.ZERO);
				fis[j] = fi;
			}
			
			this.tenders.put(title, fis);
		}
		
		// A HashMap has no order, so the titles are sorted alphabetically here. The media key
		// order used above does not decide the order of the dialog's list.
		String[] currencies = this.tenders.keySet().toArray(new String[0]);
		Arrays.sort(currencies);
		getDialog().setCurrencies(currencies);
		
		// With no tenders the list is empty and no title is preselected.
		if (currencies.length > 0) {
			setCurrency(currencies[0]);
		}
		getDialog().setVisible(true);

		if (isSubmitted()) {
			return true;
		}

		return false;
	}

	/**
	 * An unknown title makes the map return null, and that null is passed to the dialog as is.
	 */
	public void setCurrency(final String currency) {
		getDialog().setCurrency(currency);
		getDialog().setInventory(tenders.get(currency));
	}

	private CashInventoryDialog getDialog() {
		return (CashInventoryDialog) dialog;
	}

	/**
	 * Prints the rows stored under the given title, dated now and signed with the logged-in user
	 * account. Any exception is logged and shown over the dialog instead of being thrown.
	 */
	public void print(String currency) {
		try {
			FM.printFinancialInventory(new Date(System.currentTimeMillis()), currency, tenders.get(currency), ERPSingleton.getUserAccount());
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			MsgUtils.error(e.getMessage(), this.dialog);
		}
	}	
	
	/**
	 * Missing media key indexes and missing ids are replaced by the maximum value, which sorts
	 * them last. The id only decides the order when two indexes are equal.
	 */
	private final Comparator<PaymentType> paymentTypeComparator = new Comparator<PaymentType>() {
		@Override
		public int compare(PaymentType o1, PaymentType o2) {
			
			int i1 = o1.getMediaKeyIndex() == null ? Integer.MAX_VALUE : o1.getMediaKeyIndex().intValue();
			int i2 = o2.getMediaKeyIndex() == null ? Integer.MAX_VALUE : o2.getMediaKeyIndex().intValue();
			
			if (i1 == i2) {
				long id1 = o1.getId() == null ? Long.MAX_VALUE : o1.getId();
				long id2 = o2.getId() == null ? Long.MAX_VALUE : o2.getId();
				
				if (id1 < id2) return -1;
				if (id1 > id2) return 1;
				return 0;
			} else {
				return i1 - i2;
			}
		}
	};
	
	/**
	 * Sorts tenders by ascending amount using the amount's own compareTo.
	 */
	private final Comparator<sk.tallemex.pos.data.dao.PresetTender> presetTenderComparator = new Comparator<sk.tallemex.pos.data.dao.PresetTender>() {
		@Override
		public int compare(sk.tallemex.pos.data.dao.PresetTender o1, sk.tallemex.pos.data.dao.PresetTender o2) {
			return o1.getAmount().compareTo(o2.getAmount());			
		}
	};	
}
