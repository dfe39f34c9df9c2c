/*
 * Runs the cash-count screen of the POS. init loads the preset tender denominations and the
 * payment sums recorded since the stored coin-list payment id. It builds items2 as four summary
 * rows followed, for each payment type, by a title row and its denomination rows, and shows that
 * list through model. state then handles selection and key events: typed digits, '.' and 'x'
 * collect in input and are applied either to the selected denomination row or, through a media
 * key, by addMediaAmount. Each count change updates the owning title's amount and toSafeSum, then
 * recomputes difference for the frame; finishCoinList prints, journals and resets the balances.
 */
package sk.tallemex.pos.action.CoinList;

import controller.shopper.CashController;

import general.ERPSingleton;

import helper.Bill;
import helper.ElectronicalJournal;
import helper.FM;
import helper.PaymentType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import localization.Localization;

import printserver.helper.Document;
import printserver.helper.DocumentItem;

import sk.tallemex.math.Number;
import sk.tallemex.pos.action.ActionController;
import sk.tallemex.pos.data.dao.PresetTender;
import sk.tallemex.pos.data.db.controller.CashBallance;
import sk.tallemex.pos.data.db.controller.Closures;
import sk.tallemex.pos.data.db.controller.Payment;

/**
 * Keeps two parallel row lists, items1 and items2, but only items2 is edited and displayed;
 * finishCoinList reads items1 to refill the cash balances.
 */
public class CoinListType0 implements ActionController {

	protected static Logger logger = Logger.getLogger( CoinListType0.class.toString() );

	private String[] templateNames = new String[0];
	
	/**
	 * Action texts; index 1 is the one shown while a denomination row is selected.
	 */
	private static final String[] TITLE = {Localization.getString("report.coin_list.in_shuffle"), Localization.getString("report.coin_list.to_safe")};

	/**
	 * Column headings handed to the model together with the items2 rows.
	 */
	private static final String[] TABLE_TITLE_2 = {Localization.getString("report.coin_list.title.tender"), 
			Localization.getString("report.coin_list.title.to_safe")};
	
	private static final String[] TABLE_TITLE_1 = {Localization.getString("report.coin_list.title.tender"), 
		Localization.getString("report.coin_list.title.in_shuffle")};

	/**
	 * Characters typed since the last confirm or clear: digits, '.' and, for media-key entry, an
	 * 'x' separating count from denomination.
	 */
	private StringBuilder input = new StringBuilder();

	/**
	 * Title and tender rows built in step with items2, without the summary or other-payment rows;
	 * finishCoinList deposits its title amounts.
	 */
	List<Item> items1 = new ArrayList<Item>();
	/**
	 * Displayed rows, in order: cash balance, final balance, sales, additions/removals, then one
	 * TitleItem per payment type followed by its TenderItems, then OtherItems.
	 */
	List<Item> items2 = new ArrayList<Item>();
	/**
	 * Index prvkov ktore boli posledne selectnute.
	 */
	private int selectedIndex = 1;
	
	private CashController cashController;

	/**
	 * State passed to init, restored on the cashController when the screen is closed by case 10013
	 * or 10067.
	 */
	private int oldState = 0;	
	
	/**
	 * Running sum of count times denomination over the counted tender rows; every edit subtracts
	 * the old product and adds the new one.
	 */
	private Number toSafeSum = Number.ZERO;
	
	/**
	 * Subtracted inside every difference calculation and written to the final-balance row on each
	 * confirmed count.
	 */
	private Number total = Number.ZERO;

	/**
	 * Bill-linked payment sums for all listed types, both those with preset tenders and the
	 * OtherItem types.
	 */
	private Number sales = Number.ZERO;
	
	/**
	 * Payment id stored on the POS at the last finished count; the payment sums are read relative
	 * to it, and finishCoinList replaces it.
	 */
	private Long coinListId;
	
	/**
	 * toSafeSum - (cashBallance + sales + addRemove - total) + withoutTenders; e.g. balance 100,
	 * sales 50, addRemove -20, total 0, withoutTenders 10 and nothing counted gives 0 - 130 + 10 =
	 * -120.
	 */
	private Number difference = Number.ZERO;
	
	/**
	 * Bill-linked sums of payment types that have no preset tenders; these appear as OtherItem
	 * rows.
	 */
	private Number withoutTenders = Number.ZERO;
	
	/**
	 * Per-payment-type sums of payments not linked to a bill, summed into addRemove.
	 */
	private Map<Long, Number> notForBill = new HashMap<Long, Number>();
	
	private Model model = new Model(this);
	
	Number cashBallance;
	
	/**
	 * Sum of all values in notForBill.
	 */
	Number addRemove;
	
	/**
	 * Kept as a field so confirmed counts can update it in place and refresh table row 1.
	 */
	private FinalCashBallanceItem finalCashBallanceItem = new FinalCashBallanceItem();
	
	public CoinListType0(CashController cashController) {
		this.cashController = cashController;
	}

	/**
	 * Inicializuje zoznam platidiel
	 * 
	 * @param oldState
	 *            predchadzajuci stav
	 */
	public void init(int oldState) {
		// A fresh map is used so sums from an earlier init are not mixed in; on a database error
		// the screen is not opened at all.
		notForBill = new HashMap<Long, Number>();
		Map<Long, Number> forBill = new HashMap<Long, Number>();
		coinListId = ERPSingleton.getPos().getCoinListPaymentId();
		List<PresetTender> tenders;
		try {
			tenders = sk.tallemex.pos.data.db.controller.PresetTender.getPresetTenders();
			Payment.getSumPaymentsNotForBill(coinListId, notForBill);
			Payment.getSumPaymentsForBill(coinListId, forBill);
		} catch (SQLException e) {
        	logger.log(Level.SEVERE, e.getMessage(), e);
        	cashController.error(e.getMessage());
        	return;
		}

		/*
		 * Vykreslenie TenderItem
		 */
        Map<Long, PaymentType> paymentTypes = new HashMap<Long, PaymentType>();
		Map<PaymentType, List<PresetTender>> mTender = new HashMap<PaymentType, List<PresetTender>>();
		for (int i = 0; i < tenders.size(); i++) {
			PresetTender tender = tenders.get(i);
			PaymentType paymentType = paymentTypes.get(tender.getPaymentTypeId());
			if (paymentType == null) {
				paymentType = new PaymentType(tender.getPaymentTypeId());
				// A payment type that reports isNew is skipped together with its preset tenders,
				// so it gets no title row.
				if ((paymentType == null) || paymentType.isNew()) {
					continue;
				}				
				paymentTypes.put(tender.getPaymentTypeId(), paymentType);
			}
			
			List<PresetTender> sameType = mTender.get(paymentType);
			if (sameType == null) {
				sameType = new ArrayList<PresetTender>();
				mTender.put(paymentType, sameType);
			}
			
			sameType.add(tender);
		}
		
        Set<PaymentType> keys = mTender.keySet();
        PaymentType [] aKeys = new PaymentType[0];
        aKeys = keys.toArray(aKeys);
        // Payment types are ordered by media key index, then id (see paymentTypeComparator).
        Arrays.sort(aKeys, paymentTypeComparator);
		
		for (int i = 0; i < aKeys.length; i++) {
			TitleItem titleItem = new TitleItem(aKeys[i]);
			// The +4 accounts for the four summary rows inserted at positions 0 to 3 near the end
			// of init.
			int titleIndex2 = items2.size() + 4;
			items2.add(titleItem);

			titleItem = new TitleItem(aKeys[i]);
			int titleIndex1 = items1.size();
			items1.add(titleItem);
			
			
			// Removing the entry leaves in forBill only the types without preset tenders, which
			// the next loop turns into OtherItem rows.
			Number forBillBallance = forBill.remove(aKeys[i].getId());
			if (forBillBallance != null) {
				sales = sales.add(forBillBallance);
			}
			
			tenders = mTender.get(aKeys[i]);
			PresetTender[] aTender = new PresetTender[0];
			aTender = tenders.toArray(aTender);
	        // Denominations within a type are listed in ascending amount order; each starts as its
	        // own TenderItem in both lists.
	        Arrays.sort(aTender, presetTenderComparator);

			for (int j = 0; j < aTender.length; j++) {
				TenderItem tenderItem = new TenderItem(aTender[j].getAmount());
				items2.add(tenderItem);
				tenderItem = new TenderItem(aTender[j].getAmount());
				items1.add(tenderItem);
			}
		}

		/*
		 * Vykreslenie ostatnych typov platieb
		 */
		for (Long key: forBill.keySet()) {
			Number forBillBallance = forBill.get(key);
			sales = sales.add(forBillBallance);
			PaymentType paymentType = new PaymentType(key);
			OtherItem otherItem = new OtherItem(paymentType, forBillBallance);
			items2.add(otherItem);
			withoutTenders = withoutTenders.add(forBillBallance);
		}
		
		/*
		 * Uzivatelske vstupy nastavene na default hodnoty
		 */
		cashController.clearUserInput();

		/*
		 * Vykreslenie pokladnicneho stavu
		 */
		cashBallance = Number.ZERO;
		// The cash balance covers only the payment types that received a title or other row.
		for (int i = 0; i < items2.size(); i++) {
			Object obj = items2.get(i);
			if (obj instanceof TitleItem) {
				TitleItem titleItem = (TitleItem) obj;
				cashBallance = cashBallance.add(CashBallance.getCashBallance(titleItem.getPaymentType().getId(), coinListId));
			} else if (obj instanceof OtherItem) {
				OtherItem otherItem = (OtherItem) obj;
				cashBallance = cashBallance.add(CashBallance.getCashBallance(otherItem.getPaymentType().getId(), coinListId));
			}
		}

		/*
		 * Vykreslenie prijmov/vydajov
		 */
		addRemove = Number.ZERO;
		for (Long key: notForBill.keySet()) {
			PaymentType paymentType = new PaymentType(key);			
			addRemove = addRemove.add(notForBill.get(key));
		}
		
		CashBallanceItem cbItem = new CashBallanceItem(cashBallance); 
		// The four summary rows are inserted at the front after the type rows are built, which
		// shifts every type row down by four.
		items2.add(0, cbItem);
		items2.add(1, finalCashBallanceItem);
		
		SalesItem salesItem = new SalesItem(sales);
		items2.add(2, salesItem);

		AddRemoveItem arItem = new AddRemoveItem(addRemove);
		items2.add(3, arItem );
		
		/*
		 * Vypocet rozdielu
		 */		
		difference = toSafeSum.subtract(cashBallance.add(sales).add(addRemove).subtract(total)).add(withoutTenders);
		
		// Starts with toSafeSum at zero, so the first value shown is minus the expected amount
		// plus withoutTenders.
		cashController.getFrame().setField(9, difference);
		
		this.oldState = oldState;
		cashController.setState(CashController.ACTION_CONTROLLER);
		model.setItems(items2.toArray(), TABLE_TITLE_2);
		cashController.getFrame().setCustomModel(model);

		/*
		 * Selectnutie prvkov po prekresleni
		 */
		cashController.getFrame().selectCustomItem(0);
	}

	/**
	 * 
	 * @param type
	 *            interne poradove cislo stavu
	 * @param param1
	 *            prvy parameter
	 * @param param2
	 *            druhy parameter
	 * @return <b>true</b> ak dokaze spracovat stav
	 */
	public boolean state(int type, Object param1, Object param2) {

		// The keyboard-layer handler gets every event first; an event it consumes never reaches
		// the switch.
		if (cashController.changeKeyboardLayer(type, param1, param2)) {
			return true;
		}
		
		switch (type) {

		case 56: {

			// param1 is a row index in the frame's view; adding the model's first custom index
			// turns it into an items2 index (selectIndex does the reverse).
			int index = ((Integer) param1).intValue() + model.getFirstCustomIndex();

			Object obj = items2.get(index);

			if (obj instanceof TenderItem) {
				TenderItem tender = (TenderItem) obj;
				// Moving to a different denomination discards the partly typed value so it cannot
				// be applied to the wrong row.
				if (selectedIndex != index) {
					selectedIndex = index;
					input.setLength(0);
					cashController.clearUserInput();
				}
				TitleItem title = (TitleItem) items2.get(getTitleItem2Index(index));
				cashController.setUserActionText(TITLE[1] + " [" + tender.getAmount().toString(2) + " " + title.getTitle() + "]");
				return true;
			} else {
				// Pri kliknuti na prvy riadok sa vyberie prva polozka platidla
				if (index == 0) {
					// Row 0 is the cash balance row; selecting it jumps to the first TenderItem
					// found, and if none exists the selection stays.
					for (int i = 0; i < items2.size(); i++) {
						if (items2.get(i) instanceof TenderItem) {
							cashController.getFrame().selectCustomItem(i);
							return true;
						}
					}
					return true;
				}
				
				// Non-denomination rows are stepped over in the direction of travel: moving up
				// from selectedIndex 6 onto title row 5 selects row 4, moving down selects the
				// next row, and the last row falls back to selectedIndex.
				if ((index < selectedIndex) && (index > 0)) {
					// Nastavenie kurzoru selectovanim o 1 nizsie
					cashController.getFrame().selectCustomItem(index - 1 - model.getFirstCustomIndex());
				} else if (items2.size() > (index + 1)) {
					// Nastavenie kurzoru selectovanim o 1 vyssie
					cashController.getFrame().selectCustomItem(index + 1 - model.getFirstCustomIndex());
				} else {
					// Navrat na predosle selectnuty prvok
					cashController.getFrame().selectCustomItem(selectedIndex - model.getFirstCustomIndex());
				}
				return true;
			}
		}

		case 10001:
		case 10071: { 
			// Confirm applies input to the last selected row; with empty input it only moves the
			// cursor down one row.
			Object obj = items2.get(selectedIndex);
			if (input.length() > 0) {
				Number newCount;
				try {
					newCount = new Number(input.toString());
				} catch (NumberFormatException e) {
					cashController.errorByKey("errorMessage.tender_count_bad_value");
					return false;
				}
				if (obj instanceof TenderItem) {
					TenderItem tender = (TenderItem) obj;
					TitleItem title = (TitleItem) items2.get(getTitleItem2Index(selectedIndex));
					// The old product is replaced by the new one, e.g. denomination 2.00 with
					// count 3 changed to 5 adds 4.00 to the title amount and to toSafeSum.
					title.setAmount(title.getAmount().subtract(tender.getCount().multiply(tender.getAmount())).add(newCount.multiply(tender.getAmount())));
					toSafeSum = toSafeSum.subtract(tender.getCount().multiply(tender.getAmount())).add(newCount.multiply(tender.getAmount()));
					tender.setCount(newCount);
					
					difference = toSafeSum.subtract(cashBallance.add(sales).add(addRemove).subtract(total)).add(withoutTenders);
					cashController.getFrame().setField(9, difference);
					
					// selectedIndex is copied before the table events and written back after them,
					// so the move to the next row starts from the edited denomination.
					int si = selectedIndex;
					model.fireTableRowsUpdated(getTitleItem2Index(si), getTitleItem2Index(si));
					model.fireTableRowsUpdated(selectedIndex, selectedIndex);

					finalCashBallanceItem.setCashBallance(total);
					model.fireTableRowsUpdated(1, 1);					
					selectedIndex = si;
				}
			} else {
				if (obj instanceof TenderItem) {
					TenderItem item = (TenderItem) obj;
				}
			}
			cashController.getFrame().selectCustomItem(selectedIndex + 1 - model.getFirstCustomIndex());
			input.setLength(0);
			cashController.clearUserInput();
			return true;
		}
		case 10006: {
			// Zmazanie zadavacieho pola
			input.setLength(0);
			cashController.clearUserInput();
			return true;
		}

		// Ukoncenie vypisu platidiel s tlacou
		case 10013:
			// When finishing fails the screen stays open and false is returned, so the count can
			// be retried.
			if (finishCoinList()) {
				cashController.clearUserInput();
				cashController.getFrame().clearCustomModel();
				cashController.setState(oldState);
				return true;
			} else {
				return false;
			}
		// Leaves the screen without printing or changing balances; edits are dropped with the
		// displayed model.
		case 10067: {			
			cashController.clearUserInput();
			cashController.getFrame().clearCustomModel();
			cashController.setState(oldState);
			return true;
		}		

		case 10003: {
            input = cashController.appendString(input, "x", false, 0);
			return true;
		}
				
		// Vlozenie desatinneho oddelovaca do pola pre pouzivatelske zadavanie
	    case 11011: {
	    	input = cashController.appendString(input, ".", false, 0);
	    	return true;
	    }
	    case 11100: {
	    	input = cashController.backspaceString(input, false, 0);
	    	return true;
	    }
	    case 12000:
	    case 12001:	    
	    case 12004:
	    case 12005: {
	    	 cashController.getFrame().doKeyAction(type);
	    	 return true;
	    }
		case 60000: {
			// param1 picks the payment type assigned to the pressed media key; input is
			// interpreted as count or countxdenomination.
			PaymentType pType = ERPSingleton.getMediaKeys().get((Integer) param1);
			if (addMediaAmount(pType, input.toString())) {
				input.setLength(0);
				cashController.clearUserInput();
				return true;
			} else {
				return false;
			}
		}

		default: {
			// Digits are appended first; otherwise only a '.' key is accepted and any other key
			// reports an error.
			String keyCode = cashController.getNumberPressed(type, param1, param2);
			if (keyCode != null) {
	            input = cashController.appendString(input, keyCode, false, 0);
				return true;
			} else {
				keyCode = cashController.getKeyPressed(type, param1, param2);
				if ((keyCode != null) && keyCode.equals(".")) {				
		    	    input = cashController.appendString(input, keyCode, false, 0);
					return true;
				} else {
					cashController.errorByKey("errorMessage.operation_not_allowed");
					return false;
				}
			}
		}
		}
	}

	
	/**
	 * Ziska index nadradeneho TitleItem
	 */
	private int getTitleItem1Index(int index) {
		// Walks backwards from the row above index to the nearest TitleItem in items1, returning
		// -1 if there is none.
		for (int i = index - 1; i >= 0; i--) {
			if (items1.get(i) instanceof TitleItem) {
				return i;
			}
		}
		return -1;
	}
	

	/**
	 * Ziska index nadradeneho TitleItem
	 */
	private int getTitleItem2Index(int index) {
		// Same backward search in items2; denomination rows always follow their type's title, so
		// it finds the owning title for them.
		for (int i = index - 1; i >= 0; i--) {
			if (items2.get(i) instanceof TitleItem) {
				return i;
			}
		}
		return -1;
	}

	
	private boolean addMediaAmount(PaymentType paymentType, String input) {
		// Blank input is rejected before parsing.
		if (input.trim().equals("")) {
			cashController.errorByKey("errorMessage.operation_not_allowed");
			return false;
		}
        // "3x0.50" gives count 3 and denomination 0.50, and "5" gives count 5 with denomination 1;
        // "1x2x3" has three parts and is rejected.
        String [] parts = input.split("x");
		if ((parts.length == 0) || (parts.length > 2)) {
			cashController.errorByKey("errorMessage.operation_not_allowed");
			return false;
		}		
		
		Number count = new Number(parts[0]);
		Number amount;
		if (parts.length > 1) {
			amount = new Number(parts[1]);
		} else {
			amount = Number.ONE;
		}
		// The count must have no decimal places and the denomination at most two.
		if (count.scale() > 0) {
			cashController.errorByKey("errorMessage.tender_count_bad_value");
			return false;
		} else if (amount.scale() > 2) {
			cashController.errorByKey("errorMessage.tender_amount_bad_value");
			return false;
		}
		
		/*
		 * Vyhladanie indexu s danym paymentType a vlozenie prvku
		 */
		for (int i = 0; i < items2.size(); i++) {
			Item item = items2.get(i);
			if (item instanceof TitleItem) {
				TitleItem titleItem = (TitleItem) item;
				if (titleItem.getPaymentType().equals(paymentType)) {
					
					/*
					 * Hladanie TenderItem s rovnakou hodnotou platidla
					 */
					int j = i + 1;
					// Only the contiguous TenderItem run after the matching title is searched; the
					// first non-tender row ends that type's group.
					while (j < items2.size()) {
						item = items2.get(j);
						if (!(item instanceof TenderItem)) {
							break;
						}
						TenderItem tenderItem = (TenderItem) item;
						if (tenderItem.getAmount().compareTo(amount) == 0) {
							
							/*
							 * Zhoda amount vklada sa TenderItem na konkretnu poziciu
							 */
							
							/*
							 * Ak je zadany pocet 0, TenderItem sa zmaze
							 */
							if (count.compareTo(Number.ZERO) == 0) {
								Number titleAmount = titleItem.getAmount();
								titleAmount = titleAmount.subtract(tenderItem.getAmount().multiply(tenderItem.getCount()));
								toSafeSum = toSafeSum.subtract(tenderItem.getAmount().multiply(tenderItem.getCount()));
								titleItem.setAmount(titleAmount);
								items2.remove(j);
								
								// items2.toArray() creates a new array, so after a row is removed
								// or inserted the model must be given the new one.
								model.changeItems(items2.toArray());

								model.fireTableRowsUpdated(i, i);
								model.fireTableRowsDeleted(j, j);								
								// The row above the deleted one, either a previous denomination or
								// the title, gets the selection.
								selectIndex(j - 1);
								difference = toSafeSum.subtract(cashBallance.add(sales).add(addRemove).subtract(total)).add(withoutTenders);
								cashController.getFrame().setField(9, difference);
								
								return true;
							}							
														
							/*
							 * Modifikuje sa iba count v existujucom TenderItem
							 */
							Number titleAmount = titleItem.getAmount();
							titleAmount = titleAmount.subtract(tenderItem.getAmount().multiply(tenderItem.getCount()));
							toSafeSum = toSafeSum.subtract(tenderItem.getAmount().multiply(tenderItem.getCount()));
							tenderItem.setCount(count);
							titleAmount = titleAmount.add(tenderItem.getAmount().multiply(tenderItem.getCount()));
							toSafeSum = toSafeSum.add(tenderItem.getAmount().multiply(tenderItem.getCount()));
							titleItem.setAmount(titleAmount);
							
							model.fireTableRowsUpdated(i, i);
							model.fireTableRowsUpdated(j, j);														
							selectIndex(j);
							difference = toSafeSum.subtract(cashBallance.add(sales).add(addRemove).subtract(total)).add(withoutTenders);
							cashController.getFrame().setField(9, difference);
							
							return true;
						}
						j++;
					} 
					
					/*
					 * Vklada sa novy TenderItem
					 */
					TenderItem tenderItem = new TenderItem(amount);
					tenderItem.setCount(count);
					Number titleAmount = titleItem.getAmount();
					titleAmount = titleAmount.add(tenderItem.getAmount().multiply(tenderItem.getCount()));
					toSafeSum = toSafeSum.add(tenderItem.getAmount().multiply(tenderItem.getCount()));					
					titleItem.setAmount(titleAmount);
					items2.add(j, tenderItem);

					model.changeItems(items2.toArray());
					
					model.fireTableRowsUpdated(i, i);
					model.fireTableRowsInserted(j, j);
					selectIndex(j);
					difference = toSafeSum.subtract(cashBallance.add(sales).add(addRemove).subtract(total)).add(withoutTenders);
					cashController.getFrame().setField(9, difference);
					
					return true;
				}
			} else 	if (item instanceof OtherItem) {
				OtherItem otherItem = (OtherItem) item;
				if (otherItem.getPaymentType().equals(paymentType)) {

					// An OtherItem for this payment type is replaced by a title row plus one
					// denomination row, turning it into a counted type.
					TitleItem titleItem = new TitleItem(paymentType);
					titleItem.setAmount(amount.multiply(count));
					items2.remove(i);
					items2.add(i, titleItem);

					TenderItem tenderItem = new TenderItem(amount);
					tenderItem.setCount(count);
					toSafeSum = toSafeSum.subtract(otherItem.getAmount());
					toSafeSum = toSafeSum.add(tenderItem.getAmount().multiply(tenderItem.getCount()));
					items2.add(i + 1, tenderItem);

					model.changeItems(items2.toArray());
					
					model.fireTableRowsUpdated(i, i);
					model.fireTableRowsInserted(i + 1, i + 1);
					selectIndex(i + 1);
					difference = toSafeSum.subtract(cashBallance.add(sales).add(addRemove).subtract(total)).add(withoutTenders);
					cashController.getFrame().setField(9, difference);
					
					return true;
				}
			}
		}
		
		/*
		 * Dany paymentType sa este nenachadza vo vypise, tak sa pridava
		 */
		TitleItem titleItem = new TitleItem(paymentType);
		titleItem.setAmount(amount.multiply(count));
		items2.add(titleItem);

		TenderItem tenderItem = new TenderItem(amount);
		tenderItem.setCount(count);
		toSafeSum = toSafeSum.add(tenderItem.getAmount().multiply(tenderItem.getCount()));
		items2.add(tenderItem);

		model.changeItems(items2.toArray());
		
		model.fireTableRowsInserted(items2.size() - 2, items2.size() - 1);		
		selectIndex(items2.size() - 1);
		difference = toSafeSum.subtract(cashBallance.add(sales).add(addRemove).subtract(total)).add(withoutTenders);
		cashController.getFrame().setField(9, difference);
		
		return true;
				
	}

	/**
	 * Selectne prvok v tabulke
	 * 
	 * @param index
	 *            index prvku, ktory bude selectnuty
	 */
	private void selectIndex(int index) {
		// Converts an items2 index back to the frame's row index.
		cashController.getFrame().selectCustomItem(index - model.getFirstCustomIndex());
	}
	
	
	private boolean finishCoinList() {
		
		try {

			// Every printed line is 40 characters wide; the label/amount format uses 19 + 1 + 20
			// columns.
			Document doc = new Document();
			doc.add(new DocumentItem("****************************************"));
			doc.add(new DocumentItem(Localization.getString("report.coin_list.print.title")));
			doc.add(new DocumentItem("****************************************"));
			TitleItem title = null;
			Number sum = Number.ZERO;
			for (int i = 0; i < items2.size(); i++) {
				
				Object obj = items2.get(i);
				if (obj instanceof TitleItem) {
					// A new title closes the previous group by printing its subtotal and adding it
					// to the grand total.
					if (title != null) {
						doc.add(new DocumentItem("----------------------------------------"));
						doc.add(new DocumentItem(String.format("%1$-19s %2$20s", Localization.getString("report.coin_list.print.sum"), title.getAmount().toString(2))));
						doc.add(new DocumentItem(""));
						sum = sum.add(title.getAmount());
					}
					title = (TitleItem) obj;
					doc.add(new DocumentItem(title.getTitle()));
					doc.add(new DocumentItem("----------------------------------------"));
					
				} else if (obj instanceof TenderItem) {
					TenderItem tender = (TenderItem) obj;
					// Denominations with a zero count are not printed.
					if (tender.getCount().compareTo(Number.ZERO) != 0) {
						
						// Prints denomination/count, then the line value; e.g. 0.50 with count 12
						// prints "0.50/12" and 6.00 right-aligned.
						doc.add(new DocumentItem(String.format("%1$9s/%2$-4s      %3$20s", 
									tender.getAmount().toString(2),
									tender.getCount().toString(0),
									tender.getCount().multiply(tender.getAmount()).toString(2))));
					}
					
				} else if (obj instanceof  OtherItem) {
					// An OtherItem also closes an open group; title is cleared so that subtotal is
					// not printed again at the end.
					if (title != null) {
						doc.add(new DocumentItem("----------------------------------------"));
						doc.add(new DocumentItem(String.format("%1$-19s %2$20s", Localization.getString("report.coin_list.print.sum"), title.getAmount().toString(2))));
						doc.add(new DocumentItem(""));
						sum = sum.add(title.getAmount());
						title = null;
					}
					OtherItem other = (OtherItem) obj;					
					String label = other.getTitle();
					// Labels longer than 19 characters are cut to fit the label column.
					if (label.length() > 19) {
						label = label.substring(0, 19);
					}										 			
					doc.add(new DocumentItem(String.format("%1$-19s %2$20s", label, other.getAmount().toString(2))));
					sum = sum.add(other.getAmount());
				}
			}
			
			// Closes the last group if the list ended on a title or denomination.
			if (title != null) {
				doc.add(new DocumentItem("----------------------------------------"));
				doc.add(new DocumentItem(String.format("%1$-19s %2$20s", Localization.getString("report.coin_list.print.sum"), title.getAmount().toString(2))));
				doc.add(new DocumentItem(""));
				sum = sum.add(title.getAmount());
			}
			doc.add(new DocumentItem("========================================"));
			doc.add(new DocumentItem(String.format("%1$-19s %2$20s", Localization.getString("report.coin_list.print.sum_all"), sum.toString(2))));
			doc.add(new DocumentItem(""));

			StringBuilder elj = new StringBuilder();
			// The document is printed while its text is collected in elj, which is then saved as
			// an electronic journal entry.
			FM.printNoFmDoc(doc, elj);
			
			ElectronicalJournal journal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
			journal.save();
			
			/*
			 * Vynulovanie pokladnicnych stavov vsetkych typov platieb
			 */
			List<Long> paymentTypeIds = sk.tallemex.pos.data.db.controller.PaymentType.getPayments(false);
			// Each payment type's balance is brought to zero by adding or removing its absolute
			// value; a zero balance is left untouched.
			for (int i = 0; i < paymentTypeIds.size(); i++) {
				// The balance is queried with Long.MAX_VALUE in place of the coin list id that
				// init passes.
				Number cb = CashBallance.getCashBallance(paymentTypeIds.get(i), Long.MAX_VALUE);
				PaymentType paymentType =  new PaymentType(paymentTypeIds.get(i));
				if (cb.compareTo(Number.ZERO) < 0) {
					helper.CashBallance.addCash(paymentType, cb.negate(), ERPSingleton.getPos(), ERPSingleton.getUserAccount());
				}
				if (cb.compareTo(Number.ZERO) > 0) {
					helper.CashBallance.removeCash(paymentType, cb, ERPSingleton.getPos(), ERPSingleton.getUserAccount());
				}				
			}

			/*
			 *  Vlozi sa stav do pokladne
			 */
			for (int i = 0; i < items1.size(); i++) {
				Object obj = items1.get(i);
				if (obj instanceof TitleItem) {
					TitleItem titleItem = (TitleItem) obj;
					helper.CashBallance.addCash(titleItem.getPaymentType(), titleItem.getAmount(), ERPSingleton.getPos(), ERPSingleton.getUserAccount());
				} else if (obj instanceof OtherItem) {
					OtherItem otherItem = (OtherItem) obj;
					helper.CashBallance.addCash(otherItem.getPaymentType(), otherItem.getAmount(), ERPSingleton.getPos(), ERPSingleton.getUserAccount());
				}
			}
			
			/*
			 * Nastavi id payment v POS
			 */
			Long id = Payment.getCurrentId();
			ERPSingleton.getPos().setCoinListPaymentId(id);
			ERPSingleton.getPos().save();
			
			// Zaznam uzavierky s id posledneho dokladu
			Bill lastParagon = cashController.getLastParagon();
			// -1 is recorded when no last bill is available.
			long lastId = -1;
			if (lastParagon != null) {
				lastId = lastParagon.getId();
			}
			Closures.createClosure(ERPSingleton.getPos().getId(), "CoinList", new Date(System.currentTimeMillis()), lastId, null);
			return true;
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(),e);
			cashController.error(e.getMessage());
			return false;
		}
	}
	
    /**
     * Orders by media key index, with a missing index sorted last; equal indices fall back to id,
     * a missing id again last. Index 2 before none gives 2 - Integer.MAX_VALUE, a negative result.
     */
    private final Comparator<PaymentType> paymentTypeComparator = new Comparator<PaymentType>() {
        public int compare(PaymentType p1, PaymentType p2) {
            
            int i1 = (p1.getMediaKeyIndex() == null) ? Integer.MAX_VALUE : p1.getMediaKeyIndex();
            int i2 = (p2.getMediaKeyIndex() == null) ? Integer.MAX_VALUE : p2.getMediaKeyIndex();
            if (i1 == i2) {
                long i3 = (p1.getId() == null) ? Long.MAX_VALUE : p1.getId();
                long i4 = (p2.getId() == null) ? Long.MAX_VALUE : p2.getId();
                return ((i3 < i4) ? (-1) : ((i3 > i4) ? 1 : 0));
            }
            return i1 - i2;
        }
    };

    /**
     * Ascending by denomination amount.
     */
    private final Comparator<PresetTender> presetTenderComparator = new Comparator<PresetTender>() {
        public int compare(PresetTender t1, PresetTender t2) {
            return t1.getAmount().compareTo(t2.getAmount());
        }
    };
		
}
