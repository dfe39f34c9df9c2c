/*
 * Runs a two-step cash count at the register and then closes it. init loads preset tender
 * denominations and the payment sums recorded since the last coin list. It builds two parallel row
 * lists: items1 for counting the drawer and items2 for counting what goes to the safe, with four
 * summary rows placed at the top of items2. state() turns key events into count edits, first on
 * items1 and then, after key 10013, on items2, and keeps the running sums and the difference on
 * display in frame field 9. A second 10013 calls finishCoinList, which prints and journals a
 * report, resets the per-type balances to the counted drawer amounts, stores a new starting
 * payment id and records a closure.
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

public class CoinListType1 implements ActionController {
    protected static Logger logger = Logger.getLogger(
	CoinListType1.class.toString());

    private String[] templateNames;

    {
        templateNames = new String[]{
        };
    }

    private static final String[] TITLE = {Localization.getString("report.coin_list.in_shuffle"), Localization.getString("report.coin_list.to_safe")};
    private static final String[] TABLE_TITLE_2 = {Localization.getString("report.coin_list.title.tender"), Localization.getString("report.coin_list.title.to_safe")};
    private static final String[] TABLE_TITLE_1 = {Localization.getString("report.coin_list.title.tender"), Localization.getString("report.coin_list.title.in_shuffle")};

    private StringBuilder input;

    /**
     * Rows of the first table; each TenderItem sits below the TitleItem of its payment type.
     */
    List<Item> items1;
    /**
     * Rows of the second table; after init, indexes 0 to 3 hold the summary rows and the payment
     * groups follow.
     */
    List<Item> items2;
    /**
     * Absolute row index of the edited row in whichever list is shown, not the view index passed
     * to selectCustomItem.
     */
    private int selectedIndex;
    private CashController cashController;
    /**
     * State the controller had before init; restored on cancel or after a successful finish.
     */
    private int oldState;

    /**
     * Sum of count times amount over the TenderItems of items2; each edit subtracts the row's old
     * value and adds its new one.
     */
    private Number toSafeSum;
    /**
     * Same running sum for items1, shown in field 9 while the first table is active.
     */
    private Number total;
    private Number sales;

    private Long coinListId;


    private Number difference;
    /**
     * Sum of for-bill payments whose type has no preset tenders; these appear as OtherItem rows
     * and are added back into the difference.
     */
    private Number withoutTenders;

    /**
     * Payment sums per payment type id that are not tied to a bill, filled by init and totalled
     * into addRemove.
     */
    private Map<Long, Number> notForBill;

    private Model model;

    Number cashBallance;
    Number addRemove;

    /**
     * A single instance that init places at items2 row 1; every confirmed count writes total into
     * it, so the second table shows the drawer total.
     */
    private FinalCashBallanceItem finalCashBallanceItem;

    public CoinListType1(CashController cashController) {
	input = new StringBuilder();
	items1 = new ArrayList<Item>();
	items2 = new ArrayList<Item>();
	// Starts on row 1 because row 0 is handled as a special jump target in the selection code of
	// state().
	selectedIndex = 1;
	toSafeSum = Number.ZERO;
	total = Number.ZERO;
	sales = Number.ZERO;
	withoutTenders = Number.ZERO;
	notForBill = new HashMap<Long, Number>();
	difference = Number.ZERO;

	finalCashBallanceItem = new FinalCashBallanceItem();

	this.cashController = cashController;
	this.model = new Model(this);
    }

    /**
     * 0 while items1 is edited, 1 while items2 is edited; only 10013 in field 0 moves it to 1.
     */
    private int currentField = 0;

    /**
     * Must run before state() is used, since it fills both lists, the sums and the model, and
     * switches the controller into ACTION_CONTROLLER.
     */
    public void init(int oldState) {
        notForBill = new HashMap<Long, Number>();
        Map<Long, Number> forBill = new HashMap<Long, Number>();

        // Payments are summed from this id onward, and finishCoinList advances it, so each coin
        // list covers only what happened since the previous one.
        coinListId = ERPSingleton.getPos().getCoinListPaymentId();

        List<PresetTender> tenders;
        try {
            tenders = sk.tallemex.pos.data.db.controller.PresetTender.getPresetTenders();

            Payment.getSumPaymentsNotForBill(coinListId, notForBill);
            Payment.getSumPaymentsForBill(coinListId, forBill);
        } catch (SQLException ex) {
            // On a database failure the method returns before changing the controller state or the
            // model, so the previous screen stays active.
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            cashController.error(ex.getMessage());
            return;
        }
        Map<Long, PaymentType> paymentTypes = new HashMap<Long, PaymentType>();;
        Map<PaymentType, List<PresetTender>> mTender = new HashMap<PaymentType, List<PresetTender>>();



        // Groups the preset tenders by payment type, making one PaymentType object per id; types
        // reporting isNew() are left out, and so are all of their tenders.
        for (int i = 0; i < tenders.size(); i++) {
            PresetTender tender = tenders.get(i);
            PaymentType paymentType = paymentTypes.get(tender.getPaymentTypeId());
            if (paymentType == null) {
                paymentType = new PaymentType(tender.getPaymentTypeId());
                if (paymentType == null || paymentType.isNew()) continue;
                paymentTypes.put(tender.getPaymentTypeId(), paymentType);
            }
            List<PresetTender> t = mTender.get(paymentType);
            if (t == null) {
                t = new ArrayList<PresetTender>();
                mTender.put(paymentType, t);
            }
            t.add(tender);
        }

        // Types are ordered by media key index and then id, so both tables list the groups in the
        // same order.
        Set<PaymentType> keys = mTender.keySet();
        PaymentType[] aKeys = new PaymentType[0];
        aKeys = keys.toArray(aKeys);
        Arrays.sort(aKeys, paymentTypeComparator);

        for (int i = 0; i < aKeys.length; i++) {
            TitleItem titleItem = new TitleItem(aKeys[i]);
            int titleIndex2 = items2.size() + 4;
            // A separate TitleItem and TenderItem object is made for each list, so counts typed
            // into one table do not change the other.
            items2.add(titleItem);

            titleItem = new TitleItem(aKeys[i]);
            int titleIndex1 = items1.size();
            items1.add(titleItem);

            // remove rather than get, so that forBill ends up holding only the types with no
            // preset tenders, which the next loop handles.
            Number forBillAmount = forBill.remove(aKeys[i].getId());
            if (forBillAmount != null) {
                sales = sales.add(forBillAmount);
            }


            tenders = mTender.get(aKeys[i]);

            PresetTender[] aTender = new PresetTender[0];
            aTender = tenders.toArray(aTender);
            // Tenders within a group are listed from the smallest amount to the largest.
            Arrays.sort(aTender, presetTenderComparator);

            for (int j = 0; j < aTender.length; j++) {
                TenderItem tenderItem = new TenderItem(aTender[j].getAmount());
                items2.add(tenderItem);

                tenderItem = new TenderItem(aTender[j].getAmount());
                items1.add(tenderItem);
            }
        }

        // Each leftover for-bill sum becomes an OtherItem row in items2 only and counts toward
        // both sales and withoutTenders.
        for (Long key : forBill.keySet()) {
            Number n = forBill.get(key);
            sales = sales.add(n);
            PaymentType paymentType = new PaymentType(key);
            OtherItem otherItem = new OtherItem(paymentType, n);
            items2.add(otherItem);
            withoutTenders = withoutTenders.add(n);
        }

        this.cashController.clearUserInput();
        cashBallance = Number.ZERO;
        // The starting balance is the sum of CashBallance.getCashBallance for each payment type
        // that has a title or other row in items2.
        for (int i = 0; i < items2.size(); i++) {
            Object o = items2.get(i);
            if (o instanceof TitleItem) {
                TitleItem titleItem = (TitleItem) o;

                cashBallance = cashBallance.add(CashBallance.getCashBallance(titleItem.getPaymentType().getId(), coinListId));
            } else if (o instanceof OtherItem) {
                OtherItem otherItem = (OtherItem) o;

                cashBallance = cashBallance.add(CashBallance.getCashBallance(otherItem.getPaymentType().getId(), coinListId));
            }
        }

        addRemove = Number.ZERO;
        for (Long key : notForBill.keySet()) {
            PaymentType paymentType = new PaymentType(key);
            addRemove = addRemove.add(notForBill.get(key));
        }

        CashBallanceItem cbItem = new CashBallanceItem(cashBallance);
        // These four inserts at indexes 0 to 3 shift every group row down by four, which is why
        // the title indexes above are computed with + 4.
        items2.add(0, cbItem);
        items2.add(1, finalCashBallanceItem);

        SalesItem salesItem = new SalesItem(sales);
        items2.add(2, salesItem);

        AddRemoveItem arItem = new AddRemoveItem(addRemove);
        items2.add(3, arItem);

        // Example: toSafeSum 45, cashBallance 100, sales 50, addRemove -20, total 80,
        // withoutTenders 5 gives 45 - (100 + 50 - 20 - 80) + 5 = 0.
        difference = toSafeSum.subtract(cashBallance.add(sales).add(addRemove).subtract(total)).add(withoutTenders);

        this.cashController.getFrame().setField(9, total);

        this.oldState = oldState;
        this.cashController.setState(CashController.ACTION_CONTROLLER);
        model.setItems(items1.toArray(), TABLE_TITLE_1);
        this.cashController.getFrame().setCustomModel(model);
        this.cashController.getFrame().selectCustomItem(0);
    }

    /**
     * Returns true when the event was handled and false after it reports an error. Every branch of
     * both inner switches returns, so the trailing error is reached only when currentField is
     * neither 0 nor 1.
     */
    public boolean state(int type, Object value, Object extra) {
	if (cashController.changeKeyboardLayer(type, value, extra)) return true;

	switch (currentField) {
	    case 0:
		switch (type) {
		    // Row selection event; value is a view row and is turned into an absolute index by
		    // adding the model's first custom index.
		    case 56: {
			int index = model.getFirstCustomIndex() + ((Integer) value).intValue();
			Object o = items1.get(index);
			if (o instanceof TenderItem) {
			    TenderItem tender = (TenderItem) o;
			    if (selectedIndex != index) {
				selectedIndex = index;
				input.setLength(0);
				cashController.clearUserInput();
			    }

			    TitleItem title = (TitleItem) items1.get(getTitleItem1Index(index));

			    cashController.setUserActionText(TITLE[0] + " [" + tender.getAmount().toString(2) + " " + title.getTitle() + "]");
			    return true;
			} else if (index == 0) {
			    for (int i = 0; i < items1.size(); i++) {
				if (items1.get(i) instanceof TenderItem) {
				    cashController.getFrame().selectCustomItem(i);
				    return true;
				}
			    }
			    return true;
			}

			// Non-tender rows are skipped in the direction of movement. Example: with
			// selectedIndex 5, a click on the title at 4 selects 3, while a click on a title at 7
			// selects 8, or stays on 5 when 7 is the last row.
			if (index < selectedIndex && index > 0) {
			    cashController.getFrame().selectCustomItem(index - 1 - model.getFirstCustomIndex());
			} else if (items1.size() > index + 1) {
			    cashController.getFrame().selectCustomItem(index + 1 - model.getFirstCustomIndex());
			} else {
			    cashController.getFrame().selectCustomItem(selectedIndex - model.getFirstCustomIndex());
			}
		    }
		    return true;
		    case 10001:
		    case 10071: {
			Object o = items1.get(selectedIndex);
			// Enter with an empty buffer only moves the selection to the next row.
			if (input.length() > 0) {
			    Number n = new Number(input.toString());
			    if (o instanceof TenderItem) {
				TenderItem tender = (TenderItem) o;

				TitleItem title = (TitleItem) items1.get(getTitleItem1Index(selectedIndex));
				// Replaces the row's old contribution with the new one. Example: a 0.50 tender
				// going from count 4 to count 6 changes the title amount and the total by -2.00 +
				// 3.00 = +1.00.
				title.setAmount(title.getAmount().subtract(tender.getCount().multiply(tender.getAmount())).add(n.multiply(tender.getAmount())));
				total = total.subtract(tender.getCount().multiply(tender.getAmount())).add(n.multiply(tender.getAmount()));
				tender.setCount(n);

				difference = toSafeSum.subtract(cashBallance.add(sales).add(addRemove).subtract(total)).add(withoutTenders);

				cashController.getFrame().setField(9, total);

				int currentField = selectedIndex;
				model.fireTableRowsUpdated(getTitleItem1Index(currentField), getTitleItem1Index(currentField));
				model.fireTableRowsUpdated(selectedIndex, selectedIndex);
				// Keeps the items2 summary row in step with the drawer total so it is already
				// current when the second table is shown.
				finalCashBallanceItem.setCashBallance(total);
				model.fireTableRowsUpdated(1, 1);

				selectedIndex = currentField;
			    }
			} else if (o instanceof TenderItem) {
			    TenderItem item = (TenderItem) o;


			}

			// Advances to the following row after every enter, whether or not a count was applied.
			cashController.getFrame().selectCustomItem(selectedIndex + 1 - model.getFirstCustomIndex());

			input.setLength(0);
			cashController.clearUserInput();
		    }
		    return true;
		    case 10006:
			input.setLength(0);
			cashController.clearUserInput();
			return true;
		    case 10013:
			// Switches to the safe table; the drawer counts stay in items1 and total and are used
			// later by finishCoinList.
			currentField = 1;
			model.setItems(items2.toArray(), TABLE_TITLE_2);
			cashController.getFrame().setCustomModel(model);
			cashController.getFrame().setField(9, difference);
			cashController.getFrame().selectCustomItem(0);
			return true;
		    case 10067:
			// Cancel leaves without printing or saving; the counts exist only in this object.
			cashController.clearUserInput();
			cashController.getFrame().clearCustomModel();
			cashController.setState(oldState);
			return true;
                    case 11100:
                        input = cashController.backspaceString(input, false, 0);
                	return true;
		    case 12000:
		    case 12001:
		    case 12004:
		    case 12005:
			// These keys go straight to the frame without touching the input buffer.
			cashController.getFrame().doKeyAction(type);
			return true;
		    default: {
			String key = cashController.getNumberPressed(type, value, extra);
			// The first table accepts whole counts only, so a decimal point is rejected the same
			// way as a non-digit key.
			if (key == null || key.equals(".")) {
			    cashController.errorByKey("errorMessage.operation_not_allowed");
			    return false;
			} else {
			    input = cashController.appendString(input, key, false, 0);
			}
		    }
		    return true;
		}

	    case 1:

		switch (type) {
		    case 56: {
			int index = model.getFirstCustomIndex() + ((Integer) value).intValue();
			Object o = items2.get(index);
			if (o instanceof TenderItem) {
			    TenderItem tender = (TenderItem) o;
			    if (selectedIndex != index) {
				selectedIndex = index;
				input.setLength(0);
				cashController.clearUserInput();
			    }

			    TitleItem title = (TitleItem) items2.get(getTitleItem2Index(index));

			    cashController.setUserActionText(TITLE[1] + " [" + tender.getAmount().toString(2) + " " + title.getTitle() + "]");
			    return true;
			} else if (index == 0) {
			    for (int i = 0; i < items2.size(); i++) {
				if (items2.get(i) instanceof TenderItem) {
				    cashController.getFrame().selectCustomItem(i);
				    return true;
				}
			    }
			    return true;
			}

			if (index < selectedIndex && index > 0) {
			    cashController.getFrame().selectCustomItem(index - 1 - model.getFirstCustomIndex());
			} else if (items2.size() > index + 1) {
			    cashController.getFrame().selectCustomItem(index + 1 - model.getFirstCustomIndex());
			} else {
			    cashController.getFrame().selectCustomItem(selectedIndex - model.getFirstCustomIndex());
			}
		    }
		    return true;
		    case 10001:
		    case 10071: {
			Object o = items2.get(selectedIndex);
			if (input.length() > 0) {
			    Number n;
			    try {
				// Unlike the first table, this one accepts "." and "x", so the input can fail to
				// parse and the error is reported instead of thrown.
				n = new Number(input.toString());
			    } catch (NumberFormatException e) {
				cashController.errorByKey("errorMessage.tender_count_bad_value");
				return false;
			    }
			    if (o instanceof TenderItem) {
				TenderItem tender = (TenderItem) o;

				TitleItem title = (TitleItem) items2.get(getTitleItem2Index(selectedIndex));
				title.setAmount(title.getAmount().subtract(tender.getCount().multiply(tender.getAmount())).add(n.multiply(tender.getAmount())));
				// Same old-out, new-in update as in the first table, applied to toSafeSum; field 9
				// shows the difference rather than the sum.
				toSafeSum = toSafeSum.subtract(tender.getCount().multiply(tender.getAmount())).add(n.multiply(tender.getAmount()));
				tender.setCount(n);

				difference = toSafeSum.subtract(cashBallance.add(sales).add(addRemove).subtract(total)).add(withoutTenders);
				cashController.getFrame().setField(9, difference);

				int currentField = selectedIndex;
				model.fireTableRowsUpdated(getTitleItem2Index(currentField), getTitleItem2Index(currentField));
				model.fireTableRowsUpdated(selectedIndex, selectedIndex);
				finalCashBallanceItem.setCashBallance(total);
				model.fireTableRowsUpdated(1, 1);

				selectedIndex = currentField;
			    }
			} else if (o instanceof TenderItem) {
			    TenderItem item = (TenderItem) o;


			}
			cashController.getFrame().selectCustomItem(selectedIndex + 1 - model.getFirstCustomIndex());

			input.setLength(0);
			cashController.clearUserInput();
		    }
		    return true;
		    case 10006:
			input.setLength(0);
			cashController.clearUserInput();
			return true;
		    case 10013:
			// On failure the table stays open with its counts, so the user can try again or
			// cancel.
			if (finishCoinList()) {
			    cashController.clearUserInput();
			    this.cashController.getFrame().clearCustomModel();
			    cashController.setState(this.oldState);
			    return true;
			} else {
			    return false;
			}
		    case 10067:
			cashController.clearUserInput();
			this.cashController.getFrame().clearCustomModel();
			cashController.setState(this.oldState);
			return true;
		    case 10003:
			// Adds the separator that addMediaAmount splits on, as in "4x0.50".
			input = cashController.appendString(input, "x", false, 0);
			return true;
                    case 11011:
                        input = cashController.appendString(input, ".", false, 0);
                	return true;
                    case 11100:
                        input = cashController.backspaceString(input, false, 0);
                	return true;
		    case 60000: {
			// value is a media key index that selects the payment type; the typed buffer is then
			// handled as a count or a count with an amount.
			PaymentType pType = ERPSingleton.getMediaKeys().get((Integer) value);
			if (addMediaAmount(pType, input.toString())) {
			    input.setLength(0);
			    cashController.clearUserInput();
			    return true;
			} else {
			    return false;
			}
		    }
		    case 12000:
		    case 12001:
		    case 12004:
		    case 12005:
			cashController.getFrame().doKeyAction(type);
			return true;
		    default: {
			String key = cashController.getNumberPressed(type, value, extra);
			if (key != null) {
			    input = cashController.appendString(input, key, false, 0);
			} else {
			    key = cashController.getKeyPressed(type, value, extra);
			    if (key != null && key.equals(".")) {
				input = cashController.appendString(input, key, false, 0);
			    } else {
				cashController.errorByKey("errorMessage.operation_not_allowed");
				return false;
			    }
			}
		    }
		    return true;
		}
	}

	cashController.errorByKey("errorMessage.operation_not_allowed");
	return false;
    }

    /**
     * Walks back from the row above index to the nearest TitleItem, which heads the tender's
     * group. Returns -1 if there is none, and callers cast the result straight away, so every
     * TenderItem must have a TitleItem above it.
     */
    private int getTitleItem1Index(int index) {
	for (int i = index - 1; i >= 0; i--) {
	    if (items1.get(i) instanceof TitleItem) {
		return i;
	    }
	}
	return -1;
    }

    /**
     * Same search as getTitleItem1Index, on items2; addMediaAmount keeps new tenders below a title
     * so this holds there too.
     */
    private int getTitleItem2Index(int index) {
	for (int i = index - 1; i >= 0; i--) {
	    if (items2.get(i) instanceof TitleItem) {
		return i;
	    }
	}
	return -1;
    }

    // input is "<count>" or "<count>x<tender amount>"
    private boolean addMediaAmount(PaymentType paymentType, String input) {
	// A blank buffer is rejected, so pressing a media key with no count does nothing except report
	// an error.
	if (input.trim().equals("")) {
	    cashController.errorByKey("errorMessage.operation_not_allowed");
	    return false;
	}

	// Example: "4x0.50" gives count 4 and amount 0.50, and "4" gives count 4 with amount 1. A lone
	// "x" splits to an empty array and is rejected, and "1x2x3" gives three parts and is rejected.
	String[] s = input.split("x");
	if (s.length == 0 || s.length > 2) {
	    cashController.errorByKey("errorMessage.operation_not_allowed");
	    return false;
	}

	Number n = null;
	Number count = new Number(s[0]);

	if (s.length > 1) {
	    n = new Number(s[1]);
	} else {
	    n = Number.ONE;
	}
	// Counts must be whole numbers (scale 0), and amounts may have at most two decimal places.
	if (count.scale() > 0) {
	    cashController.errorByKey("errorMessage.tender_count_bad_value");
	    return false;
	}

	if (n.scale() > 2) {
	    cashController.errorByKey("errorMessage.tender_amount_bad_value");
	    return false;
	}

	// Looks for the first row of the given payment type: a TitleItem group is updated in place, an
	// OtherItem is turned into a group, and if neither is found a new group is added at the end.
	for (int i = 0; i < items2.size(); i++) {
	    Item item = items2.get(i);
	    if (item instanceof TitleItem) {
		TitleItem titleItem = ((TitleItem) item);
		if (titleItem.getPaymentType().equals(paymentType)) {
		    for (int j = i + 1; j < items2.size(); j++) {
			item = items2.get(j);
			// Reaching a non-tender row ends the group, so a new amount is inserted as the group's
			// last row, not in sorted order. Example: a group holding 1.00 and 2.00, given
			// "3x0.50", gets the new row after 2.00, and the title and toSafeSum both grow by
			// 1.50.
			if (!(item instanceof TenderItem)) {
			    TenderItem tenderItem = new TenderItem(n);
			    tenderItem.setCount(count);

			    Number amount = titleItem.getAmount();
			    amount = amount.add(tenderItem.getAmount().multiply(tenderItem.getCount()));
			    toSafeSum = toSafeSum.add(tenderItem.getAmount().multiply(tenderItem.getCount()));

			    titleItem.setAmount(amount);

			    items2.add(j, tenderItem);
			    // The model gets a fresh array after each structural change because the list
			    // indexes have shifted; row events are then fired for the title and the changed
			    // row.
			    model.changeItems(items2.toArray());
			    model.fireTableRowsUpdated(i, i);
			    model.fireTableRowsInserted(j, j);

			    selectIndex(j);

			    difference = toSafeSum.subtract(cashBallance.add(sales).add(addRemove).subtract(total)).add(withoutTenders);
			    cashController.getFrame().setField(9, difference);

			    return true;
			}

			TenderItem tenderItem = (TenderItem) item;
			if (tenderItem.getAmount().compareTo(n) == 0) {
			    // A count of 0 for an existing amount deletes that row and takes its value out of
			    // the title and toSafeSum; selection moves to the row above.
			    if (count.compareTo(Number.ZERO) == 0) {
				Number amount = titleItem.getAmount();
				amount = amount.subtract(tenderItem.getAmount().multiply(tenderItem.getCount()));
				toSafeSum = toSafeSum.subtract(tenderItem.getAmount().multiply(tenderItem.getCount()));
				titleItem.setAmount(amount);

				items2.remove(j);
				model.changeItems(items2.toArray());
				model.fireTableRowsUpdated(i, i);
				model.fireTableRowsDeleted(j, j);

				selectIndex(j - 1);

				difference = toSafeSum.subtract(cashBallance.add(sales).add(addRemove).subtract(total)).add(withoutTenders);
				cashController.getFrame().setField(9, difference);

				return true;
			    }
			    // An existing amount gets the new count in place of the old one, not added to it.
			    // Example: 0.50 with count 4, given "6x0.50", changes the sums by -2.00 + 3.00.
			    Number amount = titleItem.getAmount();
			    amount = amount.subtract(tenderItem.getAmount().multiply(tenderItem.getCount()));
			    toSafeSum = toSafeSum.subtract(tenderItem.getAmount().multiply(tenderItem.getCount()));

			    tenderItem.setCount(count);

			    amount = amount.add(tenderItem.getAmount().multiply(tenderItem.getCount()));
			    toSafeSum = toSafeSum.add(tenderItem.getAmount().multiply(tenderItem.getCount()));
			    titleItem.setAmount(amount);


			    model.fireTableRowsUpdated(i, i);
			    model.fireTableRowsUpdated(j, j);

			    selectIndex(j);

			    difference = toSafeSum.subtract(cashBallance.add(sales).add(addRemove).subtract(total)).add(withoutTenders);
			    cashController.getFrame().setField(9, difference);

			    return true;
			}
		    }

		    // Reached when the matching group runs to the end of the list, so the tender is
		    // appended as the last row.
		    TenderItem tenderItem = new TenderItem(n);
		    tenderItem.setCount(count);

		    Number amount = titleItem.getAmount();
		    amount = amount.add(tenderItem.getAmount().multiply(tenderItem.getCount()));
		    toSafeSum = toSafeSum.add(tenderItem.getAmount().multiply(tenderItem.getCount()));
		    titleItem.setAmount(amount);

		    items2.add(items2.size(), tenderItem);
		    model.changeItems(items2.toArray());
		    model.fireTableRowsUpdated(i, i);
		    model.fireTableRowsInserted(items2.size() - 1, items2.size() - 1);

		    selectIndex(items2.size() - 1);


		    difference = toSafeSum.subtract(cashBallance.add(sales).add(addRemove).subtract(total)).add(withoutTenders);
		    cashController.getFrame().setField(9, difference);

		    return true;
		}
	    } else if (item instanceof OtherItem) {
		OtherItem otherItem = (OtherItem) item;
		if (otherItem.getPaymentType().equals(paymentType)) {
		    // An OtherItem row is replaced by a TitleItem with the same payment type, with the
		    // typed tender below it; the title's amount is just this tender's value.
		    TitleItem titleItem = new TitleItem(paymentType);
		    titleItem.setAmount(n.multiply(count));
		    items2.remove(i);
		    items2.add(i, titleItem);

		    TenderItem tenderItem = new TenderItem(n);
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

	// No row of this type exists yet, so a title and one tender are added at the end; with count 0
	// the tender row is still added.
	TitleItem titleItem = new TitleItem(paymentType);
	titleItem.setAmount(n.multiply(count));

	items2.add(titleItem);

	TenderItem tenderItem = new TenderItem(n);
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
     * Converts an absolute list index to the view index that selectCustomItem expects.
     */
    private void selectIndex(int index) {
	cashController.getFrame().selectCustomItem(index - model.getFirstCustomIndex());
    }


    /**
     * Returns false after logging and showing any exception; returns true only when every step,
     * from printing to creating the closure, has completed.
     */
    private boolean finishCoinList() {
	try {
	    Document doc = new Document();

	    doc.add(new DocumentItem("****************************************"));
	    doc.add(new DocumentItem(Localization.getString("report.coin_list.print.title")));
	    doc.add(new DocumentItem("****************************************"));

	    // "%1$-19s %2$20s" gives a 19-character left label, a space and a 20-character right
	    // value, 40 characters in all, matching the width of the rule lines.
	    doc.add(new DocumentItem(String.format("%1$-19s %2$20s", Localization.getString("report.coin_list.print.cash_ballance_begin"), cashBallance.toString(2))));
	    doc.add(new DocumentItem(String.format("%1$-19s %2$20s", Localization.getString("report.coin_list.print.cash_ballance_end"), total.toString(2))));
	    doc.add(new DocumentItem(String.format("%1$-19s %2$20s", Localization.getString("report.coin_list.print.sales"), sales.toString(2))));
	    doc.add(new DocumentItem(String.format("%1$-19s %2$20s", Localization.getString("report.coin_list.print.add_remove"), addRemove.toString(2))));

	    doc.add(new DocumentItem("****************************************"));
	    doc.add(new DocumentItem(""));

	    TitleItem title = null;
	    Number sum = Number.ZERO;
	    // Each TitleItem opens a section, and the previous section's sum is printed when the next
	    // title or an OtherItem appears. Rows of any other kind are skipped, and sum gathers the
	    // title and other amounts.
	    for (int i = 0; i < items2.size(); i++) {
		Object o = items2.get(i);
		if (o instanceof TitleItem) {
		    if (title != null) {
			doc.add(new DocumentItem("----------------------------------------"));
			doc.add(new DocumentItem(String.format("%1$-19s %2$20s", Localization.getString("report.coin_list.print.sum"), title.getAmount().toString(2))));
			doc.add(new DocumentItem(""));
                        sum = sum.add(title.getAmount());
		    }
		    title = (TitleItem) o;
		    doc.add(new DocumentItem(title.getTitle()));
		    doc.add(new DocumentItem("----------------------------------------"));
		} else if (o instanceof TenderItem) {
		    TenderItem tender = (TenderItem) o;
                    // Tenders with count 0, including zero-count rows left by addMediaAmount, are
                    // not printed. The line format is 9 + 1 + 4 + 6 + 20 = 40 characters.
                    if (tender.getCount().compareTo(Number.ZERO) != 0) {
                        doc.add(new DocumentItem(String.format("%1$9s/%2$-4s      %3$20s", tender.getAmount().toString(2), tender.getCount().toString(0), tender.getCount().multiply(tender.getAmount()).toString(2))));
                    }
		} else if (o instanceof OtherItem) {
		    if (title != null) {
			doc.add(new DocumentItem("----------------------------------------"));
			doc.add(new DocumentItem(String.format("%1$-19s %2$20s", Localization.getString("report.coin_list.print.sum"), title.getAmount().toString(2))));
			doc.add(new DocumentItem(""));
			sum = sum.add(title.getAmount());
			title = null;
		    }

		    OtherItem other = (OtherItem) o;
		    String label = other.getTitle();
		    // The label is cut to 19 characters so it fits the left column of the 40-character
		    // line.
		    if (label.length() > 19) {
			label = label.substring(0, 19);
		    }
		    doc.add(new DocumentItem(String.format("%1$-19s %2$20s", label, other.getAmount().toString(2))));
		    sum = sum.add(other.getAmount());
		}
	    }
	    if (title != null) {
		doc.add(new DocumentItem("----------------------------------------"));
		doc.add(new DocumentItem(String.format("%1$-19s %2$20s", Localization.getString("report.coin_list.print.sum"), title.getAmount().toString(2))));
		doc.add(new DocumentItem(""));
		sum = sum.add(title.getAmount());
	    }

	    doc.add(new DocumentItem("========================================"));
	    doc.add(new DocumentItem(String.format("%1$-19s %2$20s", Localization.getString("report.coin_list.print.sum_all"), sum.toString(2))));
	    doc.add(new DocumentItem(""));
	    doc.add(new DocumentItem(String.format("%1$-19s %2$20s", Localization.getString("report.coin_list.print.difference"), difference.toString(2))));

	    StringBuilder elj = new StringBuilder();
	    // The report is printed and its text is collected into elj, which is then saved as an
	    // electronic journal entry for this POS.
	    FM.printNoFmDoc(doc, elj);
	    ElectronicalJournal journal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
	    journal.save();

	    // For each payment type from getPayments(false), a negative balance is answered with
	    // addCash of its negation and a positive one with removeCash of its value, offsetting the
	    // current balance.
	    List<Long> paymentTypesId = sk.tallemex.pos.data.db.controller.PaymentType.getPayments(false);
	    for (int i = 0; i < paymentTypesId.size(); i++) {
		Number cb = CashBallance.getCashBallance(paymentTypesId.get(i), Long.MAX_VALUE);
		PaymentType paymentType = new PaymentType(paymentTypesId.get(i));

		if (cb.compareTo(Number.ZERO) < 0) {
		    helper.CashBallance.addCash(paymentType, cb.negate(), ERPSingleton.getPos(), ERPSingleton.getUserAccount());
		}
		if (cb.compareTo(Number.ZERO) > 0) {
		    helper.CashBallance.removeCash(paymentType, cb, ERPSingleton.getPos(), ERPSingleton.getUserAccount());
		}
	    }

	    // The drawer counts from the first table are then added per payment type, so the new
	    // balances come from items1, not from the safe counts.
	    for (int i = 0; i < items1.size(); i++) {
		Object o = items1.get(i);
		if (o instanceof TitleItem) {
		    TitleItem titleItem = (TitleItem) o;
		    helper.CashBallance.addCash(titleItem.getPaymentType(), titleItem.getAmount(), ERPSingleton.getPos(), ERPSingleton.getUserAccount());
		} else if (o instanceof OtherItem) {
		    OtherItem otherItem = (OtherItem) o;
		    helper.CashBallance.addCash(otherItem.getPaymentType(), otherItem.getAmount(), ERPSingleton.getPos(), ERPSingleton.getUserAccount());
		}
	    }

	    // Moves the coin list start to the current payment id, so the next init sums only later
	    // payments.
	    Long id = Payment.getCurrentId();
	    ERPSingleton.getPos().setCoinListPaymentId(id);
	    ERPSingleton.getPos().save();

	    Bill lastParagon = cashController.getLastParagon();
	    // The closure records -1 when there is no last bill.
	    long lastId = -1;
	    if (lastParagon != null) {
		lastId = lastParagon.getId();
	    }

	    Closures.createClosure(ERPSingleton.getPos().getId(), "CoinList", new Date(System.currentTimeMillis()), Long.valueOf(lastId), null);
	} catch (Exception ex) {
	    logger.log(Level.SEVERE, ex.getMessage(), ex);
	    cashController.error(ex.getMessage());
	    return false;
	}
	return true;
    }

    /**
     * Orders by media key index, with types that have none last, and breaks ties by id, with a
     * null id last. Example: indexes 2 and 5 compare as 2 - 5 = -3, so the type with index 2 comes
     * first.
     */
    private final Comparator<PaymentType> paymentTypeComparator = new Comparator<PaymentType>() {
	public int compare(PaymentType o1, PaymentType o2) {
	    int mediaIndex1 = o1.getMediaKeyIndex() == null ? Integer.MAX_VALUE : o1.getMediaKeyIndex().intValue();
	    int mediaIndex2 = o2.getMediaKeyIndex() == null ? Integer.MAX_VALUE : o2.getMediaKeyIndex().intValue();

	    if (mediaIndex1 == mediaIndex2) {
		long id1 = o1.getId() == null ? Long.MAX_VALUE : o1.getId().longValue();
		long id2 = o2.getId() == null ? Long.MAX_VALUE : o2.getId().longValue();
		if (id1 < id2) {
		    return -1;
		} else if (id1 > id2) {
		    return 1;
		} else {
		    return 0;
		}
	    }

	    return mediaIndex1 - mediaIndex2;
	}
    };

    /**
     * Ascending by tender amount, so the smaller denominations are listed first in each group.
     */
    private final Comparator<PresetTender> presetTenderComparator = new Comparator<PresetTender>() {
	public int compare(PresetTender o1, PresetTender o2) {
	    return o1.getAmount().compareTo(o2.getAmount());
	}
    };

}
