package controller.shopper;

import general.ERPSingleton;
import helper.Commodity;
import helper.UserAccount;
import helper.WorkingBill;
import helper.WorkingBillCommodityItem;
import helper.WorkingBillDiscountItem;
import helper.WorkingBillItem;
import helper.WorkingBillSubTotalItem;
import helper.setup.shopper.Setup;
import holder.CommoditySearchItem;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;

import javax.swing.ImageIcon;

import localization.Localization;
import sk.tallemex.pos.action.ActionController;
import sk.tallemex.pos.data.dao.CommodityAmount;
import sk.tallemex.pos.data.dao.TextMessage;
import sk.tallemex.pos.event.Channel;
import sk.tallemex.rfidreader.RFIDEvent;
import sk.tallemex.utils.MsgUtils;
import view.shopper.MainFrame;

/**
 * Abstract Cash controller for all model and look and fells.
 */
@SuppressWarnings("serial")
public abstract class CashController extends controller.CashController {

	/** Current controller state enumertator. */
	protected int state = 101;

	
	/** Actual string message input from user. */
	protected StringBuilder messageInput = new StringBuilder();

	/** Actual selected search item. */
	private CommoditySearchItem selectedSearchCommodity = null;
	
	/** Controller for actions engine. */
	protected ActionController actionController = null;
	
	/**
	 * Makes correction of last bill item.
	 * @return True when is correction made, false otherwise.
	 */
	protected boolean correction() {
		if(bill.getItemCount() > 0) {
			WorkingBillItem wbi = bill.getAt(bill.getItemCount() - 1);
			wbi.setCorrected(true);
			Channel.billItem(bill, wbi);
			// The total is recalculated before the display is written, so the display shows the
			// corrected total.
			bill.calculateTotalPrice();
			if(ERPSingleton.getPosDisplay() != null) {
				synchronized(ERPSingleton.getPosDisplay()) {
					int rows = ERPSingleton.getPosDisplay().getCols();
					int cols = ERPSingleton.getPosDisplay().getRows();
					String[] str = wbi.getDisplayInfoText(rows, cols, bill.getTotalPrice());
					printDisplay(str);
				}
			}
			
			// The last item is refreshed in place.
			billItemRefreshed(bill.getItemCount() - 1, false);
			repaintPolozka();
			return true;
		} else {
			errorByKey("errorMessage.bill_has_no_item");
		}
		return false;
	}
	
	/**
	 * Makes relative (percentage) discount.
	 * @param level Discount level.
	 * @param input Discount as string (if discount is empty string is used predefined discount level else used
	 * @return True when is discount made, false otherwise.
	 */
	private boolean relativeDiscount(int level, String input) {
		sk.tallemex.math.Number discount = ERPSingleton.getConfig().getShopperSetup().getDiscountLevel(level);
		if(!input.trim().equals("")) {
			try {
				discount = new sk.tallemex.math.Number(input);
				// The sign of the configured level decides the sign of typed input. With level -10
				// and input "5", the discount becomes -5.
				if(ERPSingleton.getConfig().getShopperSetup().getDiscountLevel(level).compareTo(sk.tallemex.math.Number.ZERO) < 0) {
					discount = discount.negate();
				}
			}
			catch (NumberFormatException e) {
				errorByKey("errorMessage.bad_format");
				return false;
			}
		}
		try {
			return setCommodityDiscount(discount, sk.tallemex.math.Number.ZERO, ERPSingleton.getConfig().getShopperSetup().getDiscountText(level), getUserAccount().clone());
		}
		catch (Exception e) {
			error(e.getMessage());
			logger.log(Level.INFO, e.getMessage(), e);
			return false;
		}
	}
	

	/**
	 * Makes absoute discount.
	 * @param absoluteDiscount Absolute discount level.
	 * @return True when is discount made, false otherwise.
	 */
	private boolean absoluteDiscount(sk.tallemex.math.Number absoluteDiscount) {
		try {
			// Unless configuration allows more, the absolute discount is capped at the last item's
			// price with VAT.
			if (!ERPSingleton.getConfig().isCanBeAbsoluteDiscountGreaterThenDiscountedPrice()) {
				WorkingBillItem wbi = bill.getAt(bill.getItemCount() - 1);
				sk.tallemex.math.Number unitPrice = wbi.getTotalPriceWithVat(7, false);
				if (unitPrice.compareTo(absoluteDiscount) < 0) {
					absoluteDiscount = unitPrice;
				}
			}
			// A zero discount adds no bill item but still counts as success.
			if (absoluteDiscount.compareTo(sk.tallemex.math.Number.ZERO) != 0) {
				setCommodityDiscount(sk.tallemex.math.Number.ZERO, absoluteDiscount, null, getUserAccount()
						.clone());
			}
			return true;
		} catch (Exception e) {
			error(e.getMessage());
			logger.log(Level.INFO, e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Saves paragon.
	 * @return True when is paragon saved, false otherwise.
	 */
	public boolean storeParagon() {
		printDisplay(Localization.getString("pos.display.paragon_stored", new String[] {"%number"}, new String[] {""+bill.getSubTable()}));
		// Sub-tables 1 and 2 alternate, so storing parks the current paragon and opens the other
		// one.
		if(bill.getSubTable().equals(1)) {
			changeBill(getDefaultTable(), 2);
		}
		else {
			changeBill(getDefaultTable(), 1);
		}
		return true;
	}
	

	/**
	 * Marks item at index on paragon.
	 * @param index Marked item index.
	 */
	@Override
	protected void selectItem(int index) {
		// Index -1 clears the selection, and the frame is touched only if something was selected.
		if (index == -1) {
			if (actualSellectedBillItemIndex != null) {
				actualSellectedBillItemIndex = null;
				frame.clearSelection();
			}
			return;
		}
		
		// The item is reloaded only when the index differs from the current selection.
		if(actualSellectedBillItemIndex == null || 
				index != actualSellectedBillItemIndex.intValue())
			loadBillItem(index);
		
	}
	
	/**
	 * Makes relative and/or absolute discount.
	 * @param percentDiscount Relative (percentage) discount.
	 * @param absoluteDiscount Absolute discount.
	 * @param discountText Discount text.
	 * @param ua User account whose discount limits are checked.
	 * @return True if is discount made, false otherwise.
	 */
	@Override
	public boolean setCommodityDiscount(final sk.tallemex.math.Number percentDiscount, final sk.tallemex.math.Number absoluteDiscount, final String discountText, final UserAccount ua) throws Exception {
		WorkingBillItem oldBillItem = actualBillItem;
		// A selected index is used only while it is inside the bill. Otherwise the last item is
		// taken and becomes the selection.
		if(actualSellectedBillItemIndex != null     && actualSellectedBillItemIndex.intValue() < bill.getItemCount())
		{
				actualBillItem = bill.getAt(actualSellectedBillItemIndex);
		}
		else if(bill.getItemCount() > 0)
		{
			actualBillItem = bill.getAt(bill.getItemCount() - 1);
			actualSellectedBillItemIndex = bill.getItemCount() - 1;
		}
		else
		{
			errorByKey("errorMessage.bad_operation");
			return false;
		}
		// Only commodity and subtotal items can be discounted.
		if (!(actualBillItem instanceof WorkingBillCommodityItem) && !(actualBillItem instanceof WorkingBillSubTotalItem)) {
			errorByKey("errorMessage.bad_operation");
			return false;
		}
		try {
			final WorkingBillItem lItem = actualBillItem;

			// Percent and absolute parts are added together. For a price of 200, 10 percent and 5
			// absolute, this is 200 * 10 / 100 + 5 = 25.
			sk.tallemex.math.Number actDiscount = lItem.getTotalPriceWithVat(1, false).multiply(percentDiscount).divide(sk.tallemex.math.Number.HUNDRED).add(
					absoluteDiscount);
			if (lItem instanceof WorkingBillCommodityItem) {
				sk.tallemex.math.Number newMaxDiscount = lItem.getTotalPriceWithVat(1, false).multiply(
						ua.getMaximumCommodityDiscount()).divide(sk.tallemex.math.Number.HUNDRED);
				if (actDiscount.compareTo(newMaxDiscount) > 0) {
					// At most three login dialogs are offered. After that, or when a dialog
					// returns false, no discount is added.
					int counter = 3;
					sk.tallemex.math.Number maxDiscount = lItem.getTotalPriceWithVat(1, false).multiply(
							ua.getMaximumCommodityDiscount()).divide(sk.tallemex.math.Number.HUNDRED);
					while (actDiscount.compareTo(maxDiscount) > 0) {
						error(Localization.getString("errorMessage.max_discount_exceed"));
						if (counter > 0) {
							if(!runLoginDialog(ua)) return false;
							counter--;
						} else {
							return false;
						}
					}
				}
			}
			if (lItem instanceof WorkingBillSubTotalItem) {
				sk.tallemex.math.Number discountForPay = lItem.getTotalPriceWithVat(1, false);
				// A subtotal discount is based on at most the bill amount open to discounts. A
				// subtotal of 300 with 250 discountable and 10 percent gives 25, not 30.
				if (discountForPay.compareTo(bill.getAmountForDiscount()) > 0)
				{
					discountForPay = bill.getAmountForDiscount();
					actDiscount = discountForPay.multiply(percentDiscount).divide(sk.tallemex.math.Number.HUNDRED).add(absoluteDiscount);
				}
				sk.tallemex.math.Number newMaxDiscount = discountForPay.multiply(
						ua.getMaximumParagonDiscount()).divide(sk.tallemex.math.Number.HUNDRED);
				if (actDiscount.compareTo(newMaxDiscount) > 0) {
					int counter = 3;
					sk.tallemex.math.Number maxDiscount = discountForPay.multiply(
							ua.getMaximumParagonDiscount()).divide(sk.tallemex.math.Number.HUNDRED);
					while (actDiscount.compareTo(maxDiscount) > 0) {
						error(Localization.getString("errorMessage.max_discount_exceed"));
						if (counter > 0) {
							if(!runLoginDialog(ua)) return false;
							counter--;
						} else {
							return false;
						}
					}
				}
			}
			// The selection is cleared before the discount item is created, so the next operation
			// does not target the discounted item again.
			actualSellectedBillItemIndex = null;
			actualBillItem = createBillItem("DI");
			WorkingBillDiscountItem dItem = (WorkingBillDiscountItem) actualBillItem;
			dItem.setRelativeDiscount(percentDiscount);
			String txt = "";
			if (percentDiscount.compareTo(sk.tallemex.math.Number.ZERO) != 0) {
				txt += "% " + percentDiscount.negate();
			}
			if (absoluteDiscount.compareTo(sk.tallemex.math.Number.ZERO) != 0) {
				char sign = '-';
				// A negative absolute discount is shown with '+', as a surcharge.
				if (absoluteDiscount.compareTo(sk.tallemex.math.Number.ZERO) < 0) {
					sign = '+';
				}
				if (lItem instanceof WorkingBillCommodityItem) {
					txt += Localization.getString("FM.absolute_commodity_discount") + " <" + sign
							+ ">";
				} else if (lItem instanceof WorkingBillSubTotalItem) {
					txt += Localization.getString("FM.absolute_subtotal_discount") + " <" + sign
							+ ">";
				}
			}
			// Configured discount text takes precedence over the generated text.
			if (discountText != null && !discountText.equals("")) {
				dItem.setItemName(discountText);
			} else {
				dItem.setItemName(txt);
			}
			// The discount item carries the negated amount, so 25 becomes -25. A negative discount
			// therefore gives a positive price.
			dItem.setUnitPriceWithVat(actDiscount.negate());
			dItem.setDiscountedItem(lItem);
			addItemToBill(actualBillItem);
			
			billChanged(4);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			error(e.getMessage());
			// On failure the item that was current before the call is restored.
			actualBillItem = oldBillItem;
			return false;
		}
	}
	
	/**
	 * @param repCnt Count of items to repeat.
	 *
	 **/
	@Override
	public void repeatItem(int repCnt) {
		if (actualSellectedBillItemIndex != null) {
			actualBillItem = bill.getAt(actualSellectedBillItemIndex);
		}
		else
		{
			actualBillItem = bill.getAt(bill.getItemCount() - 1);
			actualSellectedBillItemIndex = bill.getItemCount() - 1;
		}
		super.repeatItem(repCnt);
	}
	
	/**
	 * Runs inner command procedure. (This is mothod for own processing)
	 * @param type Action type.
	 * @param param1 Act param1.
	 * @param param2 Act param2.
	 * @return True when operation is successfully finished, false otherwise (shopper reaction is different).
	 */
	@Override
	protected boolean innerUserCommand(int type, Object param1, Object param2) {
		boolean status = false;
		//Hide previous error message, if is present.
		frame.setErrorMessageVisible(false);
		// States 0 and 101 re-dispatch after switching to the state matching the login. Each
		// recursion changes the state first, so it ends after one step. A state not listed leaves
		// status false.
		switch (state) {
		case 0: {
			if (!getUserAccount().isLogged()) {
				setState(101);
				return innerUserCommand(type, param1, param2);
			}
			status = normalState(type, param1, param2);
			break;
		}
		case 1:
			status = programmerModeState(type, param1, param2);
			break;
		case 2:
			status = subTotalState(type, param1, param2);
			break;
		case 3:
			status = mediaKeyState(type, param1, param2);
			break;
		case 4:
			status = receivedOnAccountState(type, param1, param2);
			break;
		case 5:
			status = paidOutState(type, param1, param2);
			break;
		case 6:
			status = showPriceState(type, param1, param2);
			break;
		case 7:
			status = totalVoidState(type, param1, param2);
			break;
		case 8:
			status = scrollingState(type, param1, param2);
			break;
		case 9:
			status = finishSaleState(type, param1, param2);
			break;
		case 10:
			status = loginState(type, param1, param2);
			break;
		case 101:
			if (getUserAccount().isLogged()) {
				setState(0);
				status = innerUserCommand(type, param1, param2);
				break;
			}
			status = waitForLoginState(type, param1, param2);
			break;
		case 102:
			if (bill != null) {
				setState(0);
				status = innerUserCommand(type, param1, param2);
				break;
			}
			status = waitForParagonState(type, param1, param2);
			break;
		case 103:
			status = messageInputState(type, param1, param2);
			break;
		case 105:
			status = yesNoInputState(type, param1, param2);
			break;
		case 107:
			status = ageValidationInputState(type, param1, param2);
			break;
		case 109:
			status = dateFromInputState(type, param1, param2);
			break;
		case 111:
			status = dateToInputState(type, param1, param2);
			break;
		case 113:
			status = searchInputState(type, param1, param2);
			break;
		case 115:
			status = pinInputState(type, param1, param2);
			break;
		case 12:
			status = actionController.state(type, param1, param2);
			break;
		case 13:
			status = personificationState(type, param1, param2);
			break;
		case 14:
			status = cartState(type, param1, param2);
			break;
		case 15:
			status = combineCartState(type, param1, param2);
			break;
		}
		// Beep 0 marks success and beep 2 marks failure. The error message stays visible only
		// after a failure.
		if (status) {
			beep(0);
			frame.setErrorMessageVisible(false);
		} else {
			beep(2);
			frame.setErrorMessageVisible(true);
		}
		return status;
	}


	/**
	 * Adds gived character to user input.
	 * @return True when is operation successfully finished, false otherwise.
	 */
	protected boolean addUserInput(String s) {
		switch (state) {
		case 0:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 13:
		case 102:
			if(s.equals("/"))
			{
				// A separator cannot start the input.
				if(userInput.length() == 0)
				{
					errorByKey("errorMessage.bad_format");
					return false;
				}
				else if(userInput.charAt(userInput.length() -1) == '.')
				{
					appendToUserInput("0");
				}
			}
			if(s.equals("."))
			{
				// The appended "/x" keeps a trailing empty segment from being dropped by split, so
				// ss[l - 1] is always the segment being typed. For "3/" this gives ["3", "", "x"],
				// the segment is empty, and "0" is added first, so "." yields "3/0.".
				String recString = userInput.toString() + "/x";
				String[] ss = recString.split("/");
				int l = ss.length - 1;
				if(ss[l - 1].length() == 0)
				{
					appendToUserInput("0");
				}
				// A second decimal point in the same segment is rejected, so "1.5" followed by "."
				// fails.
				if(ss[l - 1].contains("."))
				{
					errorByKey("errorMessage.bad_format");
					return false;
				}
			}
			appendToUserInput(s);
			frame.setField(1000, userInput.toString());
			return true;
		// In state 10 input is accepted without being stored.
		case 10:
			return true;
		default:
			{
				errorByKey("errorMessage.user_input_not_allowed_for_this_state");
				return false;
			}
		}
	}
	
	
	/**
	 * Sets actual selected amount for sale.
	 * @param amount New amount for sale.
	 * @return True when amount is set, false otherwise.
	 */
	@Override
	protected boolean setAmount(sk.tallemex.math.Number amount) {
		// The input is cleared whether or not the amount was accepted.
		boolean status = super.setAmount(amount);
		clearUserInput();
		return status;
	}
	
    
	/**
	 * Clears all actual values.
	 */
	@Override
	protected void clearAllActuals() {
		clearUserInput();
		super.clearAllActuals();
	}	
	
	/**
	 * Action PLU. Actual is related to current amount, price level or package level.
	 * @param commodityCode
	 * @return True when is PLU add, false otherwise.
	 */
	public boolean actionPlu(String commodityCode) {
		boolean status = false;
		// A null amount is allowed, but an explicit zero amount is rejected.
		if (actualAmount != null && actualAmount.compareTo(sk.tallemex.math.Number.ZERO) == 0) {
			errorByKey("errorMessage.no_amount");
			status = false;
		} else if(commodityCode == null)
		{
			errorByKey("errorMessage.cannot_find_selected_commodity");
			status = false;
		} else {
			Commodity commodity = new Commodity(ERPSingleton.getPos(), commodityCode, packageLevel, priceLevel);
			// An unknown code returns before the input is cleared, so the typed digits remain.
			if(commodity.isNew())
			{
				errorByKey("errorMessage.cannot_find_selected_commodity");
				return false;
			}
			status = setCommodity(commodity);
		}
		clearUserInput();
		return status;
	}
	
    /**
     * Action hard PLU.
     * @param hardPluIndex Hard PLU number.
     * @param data Optional fixed amount or price for actual transaction.
     * @return True when is operation successful, false otherwise.
     */
    public boolean actionHardPlu(int hardPluIndex, String data) {
    	// Nonempty data sets the amount or the price, depending on setup, before the PLU is run.
    	if(!data.equals("")) {
    		if(ERPSingleton.getConfig().getShopperSetup().isDirectMultiplicationOnHardPlu()) {
    			actualAmount = new sk.tallemex.math.Number(data);
    		}
    		else {
    			actualSellingPrice = new sk.tallemex.math.Number(data);
    		}
    	}
    	String commodityCode = ERPSingleton.getConfig().getShopperSetup().getHardPlu(hardPluIndex);
    	return actionPlu(commodityCode);
    }

	/**
	 * For cancelation void operation.
	 * @param bill
	 */
	protected void clearPayments(final WorkingBill bill) {
		try {
			// Failures are shown to the user and not rethrown.
			bill.clearPayments();
		} catch (Exception e) {
			e.printStackTrace();
			error(e.getMessage());

		}
	}

	
	/** Commodity choice from a list is not supported here.
	 * @param goods
	 * @return Always null.
	 */
	@Override
	public CommodityAmount findCommodity(final List<CommodityAmount> goods) {
		return null;
	}
	
	/** Opens commodity search and adds the selected commodity to the bill. */
	public void actionSearch() {
		final int oldState = state;
		selectedSearchCommodity = null;
		setState(113);
		clearUserInput();
		getFrame().setSearchItems(CommoditySearchItem.createItems(false, ""));
		getFrame().setModel(5);
		// Waits, polling every 10 ms, until another thread sets state 114. An interrupt ends the
		// wait early.
		while(state != 114)
		{
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		if(selectedSearchCommodity != null)
			actionPlu(selectedSearchCommodity.getCommodityCode());
		// Previous states 3 and 9 return to model 1, and all others to model 2. The original state
		// is then restored.
		if(oldState == 3)
		{
			getFrame().setModel(1);
		}
		else if(oldState == 9)
		{
				getFrame().setModel(1);
		}
		else
			getFrame().setModel(2);
		setState(oldState);
	}
	
	/**
	 * Cart state for data input.
	 * @param type Type of event.
	 * @param param1 First parameter of event.
	 * @param param2 Second parameter of event.
	 * @return Return true when event is successfully finished, false otherwise.
	 */
	protected boolean cartState(int type, Object param1, Object param2) {
		//test common changes
		if (changeKeyboardLayer(type, param1, param2)) {
			return true;
		}
		String rfid;
		switch (type) {
			case 50: {
				// An RFID read opens the bill named by the code on sub-table 1 and returns to
				// state 0.
				rfid = ((RFIDEvent) param1).getCode();
				MsgUtils.beep(50000, 100);
				MsgUtils.beep(50000, 100);
				changeBill(rfid, 1);
				clearUserInput();
				setState(0);
				ERPSingleton.getKeyboard().requestFocus();
				return true;
			}
			case 11100: {
				ERPSingleton.getKeyboard().requestFocus();
				return backSpaceUserInput();
			}
			// A cart can only be set by RFID, so these keys are refused.
			case 10001:
			case 10002:
			case 10013:
			case 10071: {
				errorByKey("errorMessage.cannot_set_cart_from_keyboard");
				ERPSingleton.getKeyboard().requestFocus();
				return false;
			}
			case 11012: {
				ERPSingleton.getKeyboard().requestFocus();
				return addUserInput("/");
			}
			case 10006: {
				clearUserInput();
				setState(0);
				ERPSingleton.getKeyboard().requestFocus();
				return true;
			}
			// Number keys append to the input, and any other key is an error. Every path returns
			// keyboard focus.
			default: {
				String inp = getNumberPressed(type, param1, param2);
				if (inp != null) {
					userInput = appendString(userInput, inp, false, 0);
					ERPSingleton.getKeyboard().requestFocus();
					return true;
				}
				errorByKey("errorMessage.operation_not_allowed_for_cart_input_state");
				ERPSingleton.getKeyboard().requestFocus();
				return false;
			}
		}
	}

	
	/**
	 * Combine cart state for data input.
	 * @param type Type of event.
	 * @param param1 First parameter of event.
	 * @param param2 Second parameter of event.
	 * @return Return true when event is successfully finished, false otherwise.
	 */
	protected boolean combineCartState(int type, Object param1, Object param2) {
		//test common changes
		if (changeKeyboardLayer(type, param1, param2)) {
			return true;
		}
		String rfid;
		switch (type) {
			case 50: {
				rfid = ((RFIDEvent) param1).getCode();
				MsgUtils.beep(50000, 100);
				MsgUtils.beep(50000, 100);
				// The RFID code is combined with its first sub-table.
				combineParagon(rfid+".1");
				clearUserInput();
				setState(0);
				ERPSingleton.getKeyboard().requestFocus();
				return true;
			}
			case 11100: {
				ERPSingleton.getKeyboard().requestFocus();
				return backSpaceUserInput();
			}
			case 10001:
			case 10002:
			case 10013:
			case 10071: {
				// A cart can only be set by RFID, so these keys are refused.
				errorByKey("errorMessage.cannot_set_cart_from_keyboard");
				ERPSingleton.getKeyboard().requestFocus();
				return false;
			}
			case 11012: {
				ERPSingleton.getKeyboard().requestFocus();
				return addUserInput("/");
			}
			case 10006: {
				clearUserInput();
				setState(0);
				ERPSingleton.getKeyboard().requestFocus();
				return true;
			}
			default: {
				String inp = getNumberPressed(type, param1, param2);
				if (inp != null) {
					userInput = appendString(userInput, inp, false, 0);
					ERPSingleton.getKeyboard().requestFocus();
					return true;
				}
				errorByKey("errorMessage.operation_not_allowed_for_cart_input_state");
				ERPSingleton.getKeyboard().requestFocus();
				return false;
			}
		}
	}
	
	/**
	 * Reads a message from the user and adds it to the bill as a message item.
	 */
	public void actionMessage() {
		final int oldState = state;
		setState(103);
		getFrame().setModel(3);
		// Waits, polling every 10 ms, until state 104 marks the end of message input. An interrupt
		// ends the wait early.
		while(state != 104)
		{
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		if(messageInput != null)
			createMessageItem(messageInput.toString());
		if(oldState == 3)
		{
			getFrame().setModel(1);
		}
		else if(oldState == 9)
		{
				getFrame().setModel(1);
		}
		else
			getFrame().setModel(2);
		setState(oldState);
	}

	/**
	 * Makes number message.
	 * @param message Message number.
	 */
	public void actionMessageNumber(int message) {
		TextMessage tempMessage = sk.tallemex.pos.data.db.controller.TextMessage.open(message);
		if (tempMessage == null) {
			errorByKey("errorMessage.message_number_not_exist");
		} else {
			createMessageItem(tempMessage.getMessage());
		}
	}
	
	/**
	 * Creates message item.
	 * @param messageInputString
	 */
	protected void createMessageItem(final String messageInputString) {
		try {
			actualSellectedBillItemIndex = null;
			actualBillItem = createBillItem("MI");
			actualBillItem.setItemName(messageInputString);
			// Message items carry no price.
			actualBillItem.setUnitPriceWithVat(sk.tallemex.math.Number.ZERO);
			addItemToBill(actualBillItem);
		} catch (Exception e) {
			e.printStackTrace();
			error(e.getMessage());
		}
		// The bill change is signalled even when creating the item failed.
		billChanged(4);
	}

	
	/**
	 * Initializes frame.
	 * @return True when frame is successfully initialized, false otherwise.
	 */
	@Override
	protected boolean initFrame() {
		frame = new MainFrame(this, ERPSingleton.getKeyboard());
		frame.setField(32, paragonController.getFrameText());
		frame.setField(31, ERPSingleton.getPos().isTrainingMode());
		initKeyboard();
		// The current state is applied again to the new frame.
		setState(state);
		clearDisplay();
		printDisplay(Localization.getString("pos.display.welcome"));
		checkForPriceList();
		getFrame().reinitParagonPanel();
		ERPSingleton.getKeyboard().requestFocus();
		return true;
	}

	
	/**
	 * Initializes hard plu keys.
	 */
	protected void initHardPlu() {
		long posId = ERPSingleton.getPos().getId();
		int maxCount = ERPSingleton.getKeyboard().getHardPluCount();
		String hardPlu, hardPluText;
		Setup shopperSetup = ERPSingleton.getConfig().getShopperSetup();
		// Key ids are 30000 plus the 1-based PLU number, so the first key is 30001. A key is
		// disabled when there is no code, no commodity name or a database error.
		for (int i = 0; i < maxCount; i++) {
			hardPlu = shopperSetup.getHardPlu(i + 1);
			if (hardPlu == null) {
				ERPSingleton.getKeyboard().setKeyCharacteristic(30000 + i + 1, false);
			} else {
				try {
					hardPluText = sk.tallemex.pos.data.db.controller.Commodity.getCommodityName(posId, hardPlu);
					if (hardPluText == null) {
						ERPSingleton.getKeyboard().setKeyCharacteristic(30000 + i + 1, false);
					} else {
						ImageIcon icon = null;
						// An image is used only when enabled and the path is not blank. Otherwise
						// the name is shown.
						if(ERPSingleton.getConfig().isDisplayKeyboardWithImage())
						{
							String imagePath = sk.tallemex.pos.data.db.controller.Commodity.getCommodityImagePath(posId, hardPlu);
							if(imagePath != null && !imagePath.trim().equals(""))
							{
								icon = new ImageIcon(imagePath);
							}
						}
						if(icon == null)
							ERPSingleton.getKeyboard().setKeyCharacteristic(30000 + i + 1, hardPluText, true);
						else
						{
							ERPSingleton.getKeyboard().setKeyCharacteristic(30000 + i + 1, icon, true);
						}
					}
				} catch (SQLException e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
					ERPSingleton.getKeyboard().setKeyCharacteristic(30000 + i + 1, false);
				}
			}
		}
	}

	
	/**
	 * Init preset tender.
	 */
	protected void initPresetTender() {
		int maxCount = ERPSingleton.getKeyboard().getPresetTenderCount();
		Setup shopperSetup = ERPSingleton.getConfig().getShopperSetup();
		// Key ids are 70000 plus the 1-based tender number. The label is the amount with 2
		// decimals.
		for (int i = 0; i < maxCount; i++) {
			if (shopperSetup.getPresetTender(i + 1) == null) {
				ERPSingleton.getKeyboard().setKeyCharacteristic(70000 + i + 1, false);
			} else {
				String text = shopperSetup.getPresetTender(i + 1).getTenderAmount().toString(2);
				ERPSingleton.getKeyboard().setKeyCharacteristic(70000 + i + 1, text, true);
			}
		}
	}
}
