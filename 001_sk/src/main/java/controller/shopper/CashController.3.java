package controller.shopper;

import general.ERPSingleton;

import helper.AmountDiscount;
import helper.Commodity;
import helper.PosSetup;
import helper.WorkingBill;
import helper.WorkingBillCommodityItem;
import helper.WorkingBillItem;
import helper.setup.shopper.Setup;
import holder.ExchangeRate;
import java.util.List;

import localization.Localization;

import sk.tallemex.barcodereader.BarCodeEvent;
import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.BussinessPartner;
import sk.tallemex.pos.data.dao.Currency;
import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.pos.paymentterminal.PaymentTerminal;
import sk.tallemex.rfidreader.RFIDEvent;
import sk.tallemex.utils.ConvertUtils;
import sk.tallemex.utils.MsgUtils;

import synchronization.SynchronizationEvent;

public abstract class CashController extends controller.CashController{

	protected void initDiscountKeys() {
		int count = ERPSingleton.getKeyboard().getDiscountKeyCount();
		Setup setup = ERPSingleton.getConfig().getShopperSetup();
		for (int i = 0; i < count; i++) {
			// Discount slot i uses key 40000 + i + 1 and level i + 1: slot 0 is key 40001 with
			// level 1. A slot with no level is turned off.
			if(setup.getDiscountLevel(i + 1) == null){
				ERPSingleton.getKeyboard().setKeyCharacteristic(40000 + i + 1,false);
			} else{
				// The key label shows the level negated.
				String discountLevel=setup.getDiscountLevel(i + 1).negate().toString(2);
				ERPSingleton.getKeyboard().setKeyCharacteristic(40000 + i + 1,
						discountLevel,true);
			}
		}

		Number subtotalDiscount=ERPSingleton.getConfig().getShopperSetup().getSubtotalAbsoluteDiscount();
		StringBuilder name = new StringBuilder();
		String lName = Localization.getString("key.subtotal_absolute_discount");
		// The label is cut or padded to exactly 16 characters, so the sign and amount always start
		// at the same column. "Discount" gets 8 trailing spaces.
		if (lName.length() > 16) {
			name.append(lName.substring(0, 16));
		} else {
			name.append(String.format("%1$-16s", lName));
		}
		// A negative discount raises the price and is labelled "+". A zero discount shows "-" with
		// no amount after it.
		if(subtotalDiscount.compareTo(Number.ZERO)<0){
			name.append("  ( + ) ");
		} else{
			name.append("  ( - ) ");
		}
		if(subtotalDiscount.compareTo(Number.ZERO)!=0)
		name.append(subtotalDiscount.abs().toString(2));
		ERPSingleton.getKeyboard().setKeyCharacteristic(10010,name.toString(),true);

		Number commodityDiscount=ERPSingleton.getConfig().getShopperSetup().getCommodityAbsoluteDiscount();
		name = new StringBuilder();
		lName = Localization.getString("key.commodity_absolute_discount");
		if (lName.length() > 16) {
			name.append(lName.substring(0, 16));
		} else {
			name.append(String.format("%1$-16s", lName));
		}
		if(commodityDiscount.compareTo(Number.ZERO)<0){
			name.append("  ( + ) ");
		} else{
			name.append("  ( - ) ");
		}
		if(commodityDiscount.compareTo(Number.ZERO)!=0)
		name.append(commodityDiscount.abs().toString(2));
		ERPSingleton.getKeyboard().setKeyCharacteristic(10009,name.toString(),true);

	}


	@Override
	protected void billItemRefreshed(int rowNumber,boolean active) {
		super.billItemRefreshed(rowNumber,active);
	}
	
	/**
	 * Updates the cash register with the given commodity.
	 * @return true if the superclass update returned true
	 */
	@Override
	protected boolean updateCommodity(Commodity commodity, Warehouse existsCommodityBatch, String commodityBatch){
		// A true result from the superclass is passed back as is and no new bill item is created.
		// Only on false is actualBillItem replaced.
		boolean errorMessage=super.updateCommodity(commodity, existsCommodityBatch, commodityBatch);
		if (errorMessage){
			return errorMessage;
		}
		
		// prepare a fresh bill item
		actualBillItem=createBillItem();
		return false;
	}
	
	private void showNeedToPay(WorkingBill bill){
		Number payed = bill.getPayedAmount();
		String currency = "";
		if (ERPSingleton.getPos().isEuro()) {
			currency = "€";
		}
		String euroPrice = "";
		Number p = Number.ZERO;
		String secondaryCurrencyCode = "";
		ExchangeRate exchangeRate = null;
		Currency euro = ERPSingleton.getPos().getSecondaryDisplayedCurrency();
		if (euro != null) {
			secondaryCurrencyCode = euro.getCurrencyCode();
			exchangeRate = helper.Currency.getExchangeRate(euro);
		}

		// While the amount paid does not exceed the total, the remaining amount is shown.
		// Otherwise the overpayment is shown as change.
		if (payed.compareTo(bill.getTotalPrice()) <= 0) {
			p = bill.getNeedToPayAmount();
			if (exchangeRate != null) {
				// An inverted rate is multiplied and a direct rate divided. With a direct rate of
				// 2, an amount of 10 shows as 5.00 in the secondary currency.
				if (exchangeRate.isInvert()) {
					euroPrice = p.multiply(exchangeRate.getExchangeRate())
							.toString(2)
							+ secondaryCurrencyCode;
				} else {
					euroPrice = p.divide(exchangeRate.getExchangeRate())
							.toString(2)
							+ secondaryCurrencyCode;
				}
			}
			
			showInfoBox(Localization
					.getString("innerdialog.need_to_pay.title"),
					p.toString(2) + currency, euroPrice);

		} else {
			// Only the change in the info box is negated and rounded to the payment type's
			// smallest coin. The customer display below uses the unrounded amount.
			p = bill.getNeedToPayAmount().negate()
					.roundByNumber(ERPSingleton.getPos().getPaymentType().getSmallestCoin());
			if (exchangeRate != null) {
				if (exchangeRate.isInvert()) {
					euroPrice = p.multiply(exchangeRate.getExchangeRate())
							.toString(2)
							+ secondaryCurrencyCode;
				} else {
					euroPrice = p.divide(exchangeRate.getExchangeRate())
							.toString(2)
							+ secondaryCurrencyCode;
				}
			}
			showInfoBox(Localization
					.getString("innerdialog.need_to_return.title"),
					p.toString(2) + currency, euroPrice);
		}
		
		if (ERPSingleton.getPosDisplay() != null) {
			// Holding the display lock keeps other writers from interleaving while this screen is
			// built and printed.
			synchronized (ERPSingleton.getPosDisplay()) {
				int cols = ERPSingleton.getPosDisplay().getCols();
				int rows = ERPSingleton.getPosDisplay().getRows();
				StringBuilder sb;
				// The text starts from the last payment's display text, or from a blank screen
				// when no payment exists yet. It is then partly overwritten.
				if (bill.getPaymentCount() > 0) {
					sb = new StringBuilder(bill.getPaymentAt(
							bill.getPaymentCount() - 1).getDisplayInfoText(
							cols, rows));
				} else {
					sb = new StringBuilder(ERPSingleton.getPosDisplay()
							.getClearString());
				}
				if (payed.compareTo(bill.getTotalPrice()) <= 0) {
					String txt = Localization
							.getString("pos.display.need_to_pay.title");
					int txtLength = txt.length();
					// Offset cols is the first cell of the second row, so the title overwrites the
					// start of that row and keeps the first row from the payment text.
					sb.replace(cols, cols + txtLength, txt);
					txt = (" " + bill.getNeedToPayAmount().toString(2));
					txtLength = txt.length();
					// The amount is right-aligned to end exactly at the last cell. With 20
					// columns, 2 rows and " 12.50", the replace covers offsets 34 to 40. This
					// relies on the builder holding at least cols*rows characters, because
					// StringBuilder.replace throws when the start is past its length.
					sb.replace(cols * rows - txtLength, cols * rows, txt);
				} else {
					String txt = Localization
					.getString("pos.display.need_to_return.title");
					int txtLength = txt.length();
					sb.replace(cols, cols + txtLength, txt);
					txt = (" " + bill.getNeedToPayAmount().negate().toString(2));
					txtLength = txt.length();
					sb.replace(cols * rows - txtLength, cols * rows, txt);
				}
				printDisplay(sb.toString());
			}
		}
	}
	
		protected void showInfoBox(String text1, String text2) {
			showInfoBox(text1, text2, "");
		}
		
		protected void showInfoBox(String text1, String text2, String text3) {
			frame.setField(1002,
					text1);
			frame.setField(1003,
					text2);
			frame.setField(1004,
					text3);
		}
		public void connectionStateChanged(int state) {
			// States 1 and 2 map to field values 2 and 1, swapping them. Any unknown state is
			// treated like state 1.
			switch (state) {
			case 0:
				getFrame().setField(16,Integer.valueOf(0));
				break;		
				
			case 1:	
				getFrame().setField(16,Integer.valueOf(2));
				break;	
				
			case 2:
				getFrame().setField(16,Integer.valueOf(1));
				break;
				
				default:
					getFrame().setField(16,Integer.valueOf(2));
					break;
			}
		}
		
		public void synchronization(boolean state) {
		}
		public void commodityStateChanged(SynchronizationEvent state) {
			hashCommodityList();
			checkForPriceList();
			initKeyboard();
		}
		
		public void setStatus(SynchronizationEvent status) {
			// The payload type depends on the state: a Float for 16 and a String for 32 and 64. A
			// different payload type throws ClassCastException.
			if (status.getState() == 16) {
				frame.setErrorMessage("BackOffice connected "
						+ (Float) status.getData());
				System.out.println("BackOffice connected "
						+ (Float) status.getData());
			} else if (status.getState() == 32) {
				frame.setErrorMessage((String) status.getData());
				System.out.println((String) status.getData());
			} else if (status.getState() == 64) {
				frame.setErrorMessage((String) status.getData());
				System.out.println((String) status.getData());
				setState(0);
			} else if (status.getState() == 8){
				try{
					// Any failure while resending codes is ignored, and the state stays unchanged.
					ERPSingleton.getPegasCommunicationServer().sendAllCodes();
				}catch(Exception ex){}
			}
		}

		protected boolean programmerModeState(int type, Object param1,
				Object param2) {
			switch (type) {
			case 59: {
				initMenu(null);
				frame.setField(31,
						ERPSingleton.getPos().isTrainingMode());
				frame.setField(32,
						paragonController.getFrameText());
				PosSetup pos = new PosSetup(ERPSingleton.getCompany().getIco(),
						ERPSingleton.getConfig().getPosNumber());
				// The reloaded setup is installed before the commodity hash, keyboard and amount
				// discounts are rebuilt, so they all use it.
				if (pos != null && !pos.isNew()) {
					ERPSingleton.setPos(pos);
				}
				
				hashCommodityList();
				initKeyboard();
				List<AmountDiscount> amountDiscounts = AmountDiscount
						.getAllAmountDiscounts(ERPSingleton.getPos());
				// The stored discounts are cleared first, so the list is replaced rather than
				// appended to.
				ERPSingleton.clearAmountDiscounts();

				for (AmountDiscount amountDiscount : amountDiscounts) {
					ERPSingleton.addAmountDiscount(amountDiscount);
				}
				
				getFrame().reinitParagonPanel();
				
				if(ERPSingleton.getPaymentTerminal()!=null){
					try{
						// The old terminal is disposed before a new one is created. If creation
						// fails, no terminal is left set.
						ERPSingleton.getPaymentTerminal().dispose();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(ERPSingleton.getConfig().getPaymentTerminal()!=null
						&& (ERPSingleton.getLicense()==null ||ERPSingleton.getLicense().isPaymentTerminal())){
					try{
						PaymentTerminal paymentTerminal=(PaymentTerminal)Class.forName(ERPSingleton.getConfig().getPaymentTerminal()).newInstance();
						ERPSingleton.setPaymentTerminal(paymentTerminal);
					}  catch (Exception e) {
						e.printStackTrace();
						ERPSingleton.setPaymentTerminal(null);
					} 
				}

				setState(0);
				return true;
			}
			}
			// Program-mode types other than 59 are accepted without action.
			return true;
		}

		protected boolean showPriceState(int type, Object param1, Object param2) {
			// Layer-switch keys are consumed before any state-specific handling.
			if (changeKeyboardLayer(type, param1, param2)) {
				return true;
			}
			switch (type) {
			case 54:
				frame.clearSelection();
				return true;
				
			case 49:{
				String barCode = ((BarCodeEvent) param1).getBarCode();
				String barCodeWithoutLeftZero = ConvertUtils
						.withoutLeftZero(barCode);
				// The cast assumes the current item is a commodity item.
				WorkingBillCommodityItem wItem = (WorkingBillCommodityItem) actualBillItem;
				// Scanning the code of the item already shown, with or without leading zeros,
				// confirms that item and starts a fresh "SI" item. Any other code is looked up as
				// an EAN, first as scanned and then without leading zeros.
				if(barCode.equals(wItem.getCommodityCode())
						|| barCodeWithoutLeftZero.equals(wItem.getCommodityCode())){
					if (setCommodity(wItem.getCommodity().getCommodity())) { 
						clearAllActuals();
						clearUserInput();
						actualBillItem = createBillItem("SI");
						return true;
					} else {
						return false;
					}
				} else{
					boolean status = consumeEanForShowPrice(barCode);
					if (!status) {
						status = consumeEanForShowPrice(barCodeWithoutLeftZero);
					}
					if (status) {
						repaintPolozka();
					}
					return status;
				}
			}

			case 50:
				return true;

			case 10001: {
				// Empty input confirms the displayed commodity. A missing or unsaved commodity is
				// rejected.
				if (userInput.toString().equals("")) {
					if (actualBillItem instanceof WorkingBillCommodityItem) {
						WorkingBillCommodityItem item = (WorkingBillCommodityItem) actualBillItem;
						if(item.getCommodity()==null || item.getCommodity().getCommodity()==null ||item.getCommodity().getCommodity().isNew()){
							errorByKey("errorMessage.bad_operation");
							return false;
						}
						if (setCommodity(item.getCommodity().getCommodity())) {
							clearAllActuals();
							clearUserInput();
							actualBillItem = createBillItem("SI");
							return true;
						} else {
							return false;
						}
					} else {
						return false;
					}
				}

				Commodity commodity = new Commodity(ERPSingleton.getPos(),
				userInput.toString(), packageLevel, priceLevel);
				if (commodity.isNew()) {
					errorByKey("errorMessage.cannot_find_selected_commodity");
					return false;
				}

				WorkingBillItem xItem = updateCommodity(
				(WorkingBillCommodityItem) actualBillItem, commodity, null, null);
				if(xItem==null) {
					repaintPolozka();
					clearUserInput();
					return false;
				} else{
					actualBillItem = xItem;
				}
				
				WorkingBillCommodityItem wItem = (WorkingBillCommodityItem) actualBillItem;
				repaintPolozka();
				clearUserInput();
				return true;
			}

			case 10002: {
				String ean = userInput.toString();
				boolean status = consumeEanForShowPrice(userInput.toString());
				if (!status) {
					status = consumeEanForShowPrice(ConvertUtils.withoutLeftZero(ean));
				}
				if (status) {
					repaintPolozka();
				}
				clearUserInput();
				return status;
			}

			case 10003: {
				boolean status = multiplyAmount(userInput.toString());
				repaintPolozka();
				return status;
			}
				
			case 30000: {
				String commodityCode = ERPSingleton
						.getConfig()
						.getShopperSetup().getHardPlu((Integer) param1);
				Commodity commodityI = new Commodity(ERPSingleton.getPos(),
						commodityCode,packageLevel, priceLevel);
				if (commodityI.isNew()) {
					errorByKey("errorMessage.cannot_find_selected_commodity");
					return false;
				}
				
				WorkingBillCommodityItem wItem = (WorkingBillCommodityItem) actualBillItem;
				if ((wItem.getCommodity() != null)
						&& (wItem.getCommodity().getCommodity().equals(commodityI))
						&& setCommodity(wItem.getCommodity().getCommodity())) { 
					clearAllActuals();
					clearUserInput();
					actualBillItem = createBillItem("SI");
					return true;
				}
				WorkingBillItem xItem = updateCommodity(wItem, commodityI, null, null);
				if(xItem==null) {
					repaintPolozka();
					clearUserInput();
					return false;
				} else{
					actualBillItem = xItem;
				}
				
				repaintPolozka();
				clearUserInput();
				return true;
			}
				
			case 10006:{
				clearAllActuals();
				actualBillItem = createBillItem("SI");
				repaintPolozka();
				clearUserInput();
				setState(0);
				return true;
			}

			case 10018:
				actualBillItem = createBillItem("SI");
				repaintPolozka();
				clearUserInput();
				setState(0);
				return true;
				
			case 11011:
				return addUserInput(".");

			case 11012:
				return addUserInput("/");
				

			case 11100:
				return backSpaceUserInput();
				
			case 10073:{
				if(ERPSingleton.getScale(0)==null){
					errorByKey("errorMessage.electronical_scale_not_installed");
					return false;
				}
				try{
					Number weight = ERPSingleton.getScale(0).getWeight();
					// The amount is first set to one and then multiplied by the weight, so the
					// final amount equals the weight. The result of setAmount is overwritten.
					actualAmount = Number.ONE;
					// dame amount
					boolean status=setAmount(actualAmount);
					// dame vahu
					status=multiplyAmount(weight.toString());
					repaintPolozka();
					return status;
				} catch (Exception  ex) {
					error(ex.getMessage());
					return false;
				}
			}
				
			case 100008:{
				if(ERPSingleton.getScale(1)==null){
					errorByKey("errorMessage.electronical_scale_not_installed");
					return false;
				}
				try{
					Number weight = ERPSingleton.getScale(1).getWeight();
					actualAmount = Number.ONE;
					// dame amount
					boolean status=setAmount(actualAmount);
					// dame vahu
					status=multiplyAmount(weight.toString());
					repaintPolozka();
					return status;
				} catch (Exception  ex) {
					error(ex.getMessage());
					return false;
				}
			}

			default: {
				String keyCode = getNumberPressed(type, param1, param2);
				if (keyCode != null){
					userInput = appendString(userInput, keyCode, false, 0);
					return true;
				}
				errorByKey("errorMessage.operation_not_allowed_for_show_price_state");
				return false;
			}
			}
		}
		


		protected boolean personificationState(int type, Object param1, Object param2) {
			if (changeKeyboardLayer(type, param1, param2)) {
				return true;
			}
			switch (type) {
			case 49: {
				String barCode = ((BarCodeEvent) param1).getBarCode();
				if (personification(barCode)) {
					clearUserInput();
					setState(0);
					return true;
				} else {
					return false;
				}

			}
				
			case 50: {
				String rfid = ((RFIDEvent) param1).getCode();
				// Two beeps acknowledge the card read before the lookup.
				MsgUtils.beep(50000, 100);
				MsgUtils.beep(50000, 100);
				if (personification(rfid)) {
					clearUserInput();
					setState(0);
					return true;
				} else {
					return false;
				}

			}

			case 10001:
				
			case 10002:
				
			case 10013:
				
			// All four keys fall through to the same customer input handling.
			case 10071:{
				String customerCode = userInput.toString();
				// Input "0." selects the register's default customer instead of looking one up.
				if(customerCode.equals("0.")){
					BussinessPartner customer=ERPSingleton.getPos().getCustomer();
					bill.setCustomer(customer);
					// Price levels are 1-based on the customer and 0-based here, so level 3
					// becomes index 2. A level of 0 keeps the current level.
					if (customer.getDefaultPriceLevel()!=0){
						priceLevel=customer.getDefaultPriceLevel()-1;
					}
			
					billChanged(16);
					billChanged(1);
				
					clearUserInput();
					setState(0);
					return true;
				}
				
				if(ERPSingleton.getConfig().isAddCustomerFromKeyboard()){
					boolean status=personification(userInput.toString());
					clearUserInput();
					setState(0);
					return status;
				} else{
					errorByKey("errorMessage.cannot_set_customer_from_keyboard");
					return false;
				}
			}

			case 11012:
				return addUserInput("/");
				

			case 11100:
				return backSpaceUserInput();	
			
			case 10006:{
				clearUserInput();
				setState(0);
				return true;
			}

			default: {
				String keyCode = getNumberPressed(type, param1, param2);
				if (keyCode != null){
					userInput = appendString(userInput, keyCode, false, 0);
					return true;
				}

				errorByKey("errorMessage.operation_not_allowed_for_personification_input_state");
				return false;
			}
			}
		}

	
}
