package controller.shopper;

import general.ERPSingleton;
import helper.Commodity;
import helper.CommodityMenu;
import helper.FM;
import helper.Payment;
import helper.UserAccount;
import helper.WorkingBillDiscountItem;
import helper.WorkingBillItem;
import helper.WorkingBillLoyaltyBonusItem;
import helper.setup.shopper.HappyHour;
import helper.setup.shopper.LoyaltyBonus;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import localization.Localization;

import sk.tallemex.barcodereader.BarCodeEvent;
import sk.tallemex.externaldatabank.DataItem;
import sk.tallemex.fm.FMInterface289;
import sk.tallemex.pos.action.ActionController;
import sk.tallemex.pos.action.CoinList.CoinListType0;
import sk.tallemex.pos.action.CoinList.CoinListType1;
import sk.tallemex.pos.action.Journal;
import sk.tallemex.pos.action.LoadDataFromParagon;
import sk.tallemex.pos.action.ParagonPersonification;
import sk.tallemex.pos.action.PrintParagonForDayFromAlternateParagon;
import sk.tallemex.pos.action.PrintParagonFromAlternateParagon;
import sk.tallemex.pos.action.RefundAsset;
import sk.tallemex.pos.action.ReportLoyaltyBonus;
import sk.tallemex.pos.data.dao.BussinessPartner;
import sk.tallemex.utils.ConvertUtils;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.OsDependencie;
import sk.tallemex.utils.SecurityUtils;

public abstract class CashController extends controller.CashController  {

	/** The state. */
	protected int state = 101;

	/** The actual media amount. */
	protected sk.tallemex.math.Number actualMediaAmount = null;

	/** The moneys to drawer. */
	protected List<Payment> moneysToDrawer = new ArrayList<Payment>();
	
	/**
	 * The PIN typed in the PIN dialog is hashed and compared with the customer's stored PIN.
	 */
	protected StringBuilder pinInput = new StringBuilder();
	protected StringBuilder messageInput = new StringBuilder();
	protected StringBuilder searchInput = new StringBuilder();
	/**
	 * This holds the current multi-step action, started with the state at the time of the key.
	 */
	protected ActionController actionController = null;

	/** Items of the dynamic menu (sub menus, commodities or page numbers). */
	protected Object[] menus;

	/**
	 * Integer entries in menus select pages of this menu.
	 */
	private CommodityMenu menu;
	

	// key identifiers:
	// 10000- internal identifier of keys
	// 20000- package amount ID
	// 30000- commodity PLU
	// 40000- relative discount on commodity (value user entered)
	// 60000- confirm amount of payment tender
	// 70000- selected names of payment tender
	// 80000- dynamic menu
	
	protected boolean normalState(int command, Object object1, Object object2) {
		// Keyboard layer switches and report actions are handled before the switch, so they take
		// precedence over the cases below.
		if (changeKeyboardLayer(command, object1, object2)) {
			return true;
		}
		try {
			if (checkReportAction(command, object1, object2)) {
				return true;
			}
		} catch (Exception e1) {
			// The exception message is passed to errorByKey as the message key.
			errorByKey(e1.getMessage());
			return false;
		}
		switch (command) {
		case 10004: // repeat last commodity n times
			// Empty input repeats the last item once. A count above the configured maximum is
			// rejected.
			if (userInput.toString().equals("")) {
				repeatItem(1);
			} else {
				try {
					int times = Integer.parseInt(userInput.toString());
					if (times > ERPSingleton.getConfig().getShopperSetup().getActionRepeatedMax().intValue()) {
						errorByKey("errorMessage.more_than_max");
						return false;
					}
					repeatItem(times);
				} catch (NumberFormatException nfe) {
					errorByKey("errorMessage.amount_bad_format");
					return false;
				}
			}
			return true;

		case 50:
			return true;
		case 54:
			setState(8);
			return innerUserCommand(command, object1, object2);
		case 10007: { // selling price from keyboard
			try {
				// The price is accepted only if it already has the configured unit price
				// precision. With precision 2, "1.25" passes and "1.255" is rejected because
				// rounding changes it.
				sk.tallemex.math.Number amount = new sk.tallemex.math.Number(userInput.toString());
				if (amount.compareTo(amount.round(ERPSingleton.getConfig()
						.getUnitPricePrecision())) == 0) {
					return setActualSellingPrice(amount);
				} else {
					error(Localization
							.getString("errorMessage.price_bad_format"));
					return false;
				}
			} catch (NumberFormatException nfe) {
				errorByKey("errorMessage.price_bad_format");
				return false;
			}
		}
		case 10003: { // multiply
			return multiplyAmount(userInput.toString());
		}
		case 10001: { // commodity PLU
			// An empty PLU repeats the last item once.
			if (userInput.toString().equals("")) {
				repeatItem(1);
				return true;
			}
			return actionPlu(userInput.toString());
		}
		case 10002: { // commodity EAN
			String ean = userInput.toString();
			boolean status = consumeEan(ean);
			// A failed lookup is retried once with the value from ConvertUtils.withoutLeftZero.
			// The error shows only when both lookups fail.
			if (!status) {
				ean = ConvertUtils.withoutLeftZero(ean);
				status = consumeEan(ean);
				if (!status) {
					errorByKey("errorMessage.commodity_with_ean_not_found");
				}
			}
			return status;
		}
		case 49: { // barcode scanned
			String ean = ((BarCodeEvent) object1).getBarCode();
			boolean status = consumeEan(ean);
			if (!status) {
				ean = ConvertUtils.withoutLeftZero(ean);
				status = consumeEan(ean);
				if (!status) {
					errorByKey("errorMessage.commodity_with_ean_not_found");
				}
			}
			return status;
		}
		case 10008: { // subtotal
			// The state changes to 2 even when there is no bill.
			setState(2);
			if (bill == null) {
				errorByKey("errorMessage.bill_not_exist");
				return false;
			}
			WorkingBillItem sbItem = createBillItem("ST");
			sbItem.setItemName(Localization.getString("FM.subtotal"));
			sbItem.setUnitPriceWithVat(bill.getTotalPrice());
			sk.tallemex.math.Number subtotal = bill.getTotalPrice();
			// The display shows the unrounded total. The info box shows the subtotal rounded to
			// the smallest coin when that is configured.
			if (ERPSingleton.getConfig().getShopperSetup().isRoundSubtotalToSmallestCoin()) {
				subtotal = subtotal.roundByNumber(ERPSingleton.getPos().getPaymentType().getSmallestCoin());
			}
			if (ERPSingleton.getPosDisplay() != null) {
				synchronized (ERPSingleton.getPosDisplay()) {
					printDisplay(
							sbItem.getDisplayInfoText(
									ERPSingleton.getPosDisplay().getCols(),
									ERPSingleton.getPosDisplay().getRows(),
									bill.getTotalPrice()));
				}
			}
			showInfoBox(Localization
					.getString("innerdialog.subtotal.title"), subtotal
					.toString(2));
			return true;
		}

		case 10009: { // absolute discount on commodity
			String uInput = userInput.toString();
			sk.tallemex.math.Number absoluteDiscount;
			if (uInput.equals("")) {
				absoluteDiscount = ERPSingleton.getConfig()
						.getShopperSetup().getCommodityAbsoluteDiscount();
			} else {
				try {
					absoluteDiscount = new sk.tallemex.math.Number(userInput.toString());
					// The typed amount takes the sign of the configured default, so with a default
					// of -1.00 typing 2 gives -2.
					if (ERPSingleton.getConfig().getShopperSetup()
							.getCommodityAbsoluteDiscount()
							.compareTo(sk.tallemex.math.Number.ZERO) < 0) {
						absoluteDiscount = absoluteDiscount.negate();
					}
				} catch (NumberFormatException nfe) {
					errorByKey("errorMessage.bad_format");
					return false;
				}

			}
			// Input is cleared only when the discount was applied, so a rejected value stays for
			// correction.
			if (absoluteDiscount(absoluteDiscount)) {
				clearUserInput();
			}
			return true;
		}

		case 10010: { // absolute discount on subtotal
			String uInput = userInput.toString();
			sk.tallemex.math.Number absoluteDiscount;
			if (uInput.equals("")) {
				absoluteDiscount = ERPSingleton.getConfig().getShopperSetup().getSubtotalAbsoluteDiscount();
			} else {
				try {
					absoluteDiscount = new sk.tallemex.math.Number(uInput);
					if (ERPSingleton.getConfig().getShopperSetup()
							.getSubtotalAbsoluteDiscount()
							.compareTo(sk.tallemex.math.Number.ZERO) < 0) {
						absoluteDiscount = absoluteDiscount.negate();
					}
				} catch (NumberFormatException nfe) {
					errorByKey("errorMessage.bad_format");
					return false;
				}

			}
			// A subtotal line is added first so the discount that follows applies to the subtotal.
			actionSubtotal();
			if (absoluteDiscount(absoluteDiscount)) {
				clearUserInput();
			}
			return true;
		}

		case 10012: // message
			if (userInput.toString().equals("")) {
				// The dialog runs on its own thread so this key handler can return at once.
				Thread t = new Thread() {
					@Override
					public void run() {
						messageInput = new StringBuilder();
						actionMessage();
					}
				};
				t.start();
				return true;
			} else {
				try {
					actionMessageNumber(Integer.parseInt(userInput.toString()));
					return true;
				} catch (NumberFormatException nfe) {
					errorByKey("errorMessage.amount_bad_format");
					return false;
				}
			}
		case 10013: // cash in the hand, cash
			return innerUserCommand(60000, 0, null);
		case 10016: { // cash in
			UserAccount account = getUserAccount().clone();
			int loginCounter = 3;
			// The permission check runs on a clone, so logging in through the dialog never
			// replaces the current user. After the first denial up to three logins are offered. A
			// cancelled dialog or a fourth denial ends the command with true and nothing done.
			while (!account.canAddCash()) {
				errorByKey("errorMessage.cannot_add_cash");
				if (loginCounter <= 0) {
					return true;
				}
				loginCounter--;
				if (!runLoginDialog(account)) {
					return true;
				}
			}
			moneysToDrawer.clear();
			clearUserInput();
			setState(4);
			getFrame().setMoneysToDrawer(moneysToDrawer);
			getFrame().setModel(4);
		}
			return true;
		case 10017: { // cash out
			UserAccount account = getUserAccount().clone();
			int loginCounter = 3;
			while (!account.canRemoveCash()) {
				errorByKey("errorMessage.cannot_remove_cash");
				if (loginCounter <= 0) {
					return true;
				}
				loginCounter--;
				if (!runLoginDialog(account)) {
					return true;
				}
			}
			moneysToDrawer.clear();
			clearUserInput();
			setState(5);
			getFrame().setMoneysToDrawer(moneysToDrawer);
			getFrame().setModel(4);
		}
			return true;
		case 10018:
			setState(6);
			actualBillItem = createBillItem("SI");
			clearAllActuals();
			repaintPolozka();
			return true;
		case 10019: { // store paragon
			boolean status = storeParagon();
			//after storing - show root sortiment
			if (status && ERPSingleton.getConfig().getRestaurantSetup().isShowSortimentAtRootAfterParagonClosed()) {
				initMenu(null);
			}
			return status;
		}
		case 10020: { // total void
			UserAccount account = getUserAccount().clone();
			int loginCounter = 3;
			while (!account.canCancelCommoditySell()) {
				error(Localization.getString("errorMessage.cannot_do_commodity_cancellation"));
				if (loginCounter <= 0) {
					return true;
				}
				loginCounter--;
				if (!runLoginDialog(account)) {
					return true;
				}
			}
		}
			// This line is reached only after the permission loop above has passed.
			setState(7);
			setUserActionText(Localization
					.getString("innerdialog.do_you_want_to_do_total_void.title"));
			return true;
		case 10021: { // commodity return
			// The permission check is skipped when the current item is already in return mode.
			if (!actualBillItem.getActionType().equals(
					sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_RETURN)) {
				UserAccount account = getUserAccount().clone();
				int loginCounter = 3;
				while (!account.canDoCommodityReturnment()) {
					error(Localization
							.getString("errorMessage.cannot_do_commodity_returnment"));
					if (loginCounter <= 0) {
						return true;
					}
					loginCounter--;
					if (!runLoginDialog(account)) {
						return true;
					}
				}
			}
		}
			// A return is accepted only on an empty bill or right after another return, so returns
			// always come before sold items on a paragon.
			if (bill.getItemCount() > 0) {
				if (bill.getItemAt(bill.getItemCount() - 1).getActionType() == sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_RETURN) {
					setBillItemAction(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_RETURN);
				} else {
					error(Localization.getString("errorMessage.refund_must_be_first_on_paragon"));
					return false;
				}
			} else {
				setBillItemAction(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_RETURN);
			}
			return true;
		case 10022: // commodity annulment
			if (!actualBillItem.getActionType().equals(
					sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT)) {
				UserAccount account = getUserAccount().clone();
				int loginCounter = 3;
				while (!account.canCancelCommoditySell()) {
					error(Localization
							.getString("errorMessage.cannot_do_commodity_cancellation"));
					if (loginCounter <= 0) {
						return true;
					}
					loginCounter--;
					if (!runLoginDialog(account)) {
						return true;
					}
				}
			}
			setBillItemAction(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT);
			return true;
		case 10023:
			return correction();
		case 10024: // logout
			// Logout is refused while the bill has items.
			if (bill != null) {
				if (bill.getItemCount() > 0) {
					errorByKey("errorMessage.bill_used");
					return false;
				}
			}
			mainController.logout();
			setLoggedIn(false);
			return true;
		case 10030: { // setup
			UserAccount account = getUserAccount().clone();
			int loginCounter = 3;
			while (!account.canSetupPOS()) {
				errorByKey("errorMessage.cannot_setup_erp");
				if (loginCounter <= 0) {
					return true;
				}
				loginCounter--;
				if (!runLoginDialog(account)) {
					return true;
				}
			}
		}
			setState(1);
			c.runDialog();
			return true;
		case 10029:
			return setSaleOrTrainingMode();
		case 10068: // repeat last print
			if (userInput.toString().equals("")) {
				printLastParagonCopy(1);
				return true;
			}
			try {

				int times = Integer.parseInt(userInput.toString());
				printLastParagonCopy(times);
			} catch (NumberFormatException nfe) {
				errorByKey("errorMessage.bad_format");
			}
			return true;
		case 10073: {

			if (ERPSingleton.getScale(0) == null) { // first scale
				errorByKey("errorMessage.electronical_scale_not_installed");
				return false;
			}
			try {
				// The amount is reset to one and multiplied by the weight, so the quantity equals
				// the weight read, e.g. 0.750.
				sk.tallemex.math.Number weight = ERPSingleton.getScale(0).getWeight();
				actualAmount = sk.tallemex.math.Number.ONE;
				boolean status = setAmount(actualAmount);
				status = multiplyAmount(weight.toString());
				repaintPolozka();
				return status;
			} catch (Exception e) {
				error(e.getMessage());
				return false;
			}
		}
		case 100008: {
			if (ERPSingleton.getScale(1) == null) { // second scale
				errorByKey("errorMessage.electronical_scale_not_installed");
				return false;
			}
			try {
				sk.tallemex.math.Number weight = ERPSingleton.getScale(1).getWeight();
				actualAmount = sk.tallemex.math.Number.ONE;
				boolean status = setAmount(actualAmount);
				status = multiplyAmount(weight.toString());
				repaintPolozka();
				return status;
			} catch (Exception e) {
				error(e.getMessage());
				return false;
			}
		}
		case 10074: { // search
			Thread t = new Thread() {
				@Override
				public void run() {
					searchInput = new StringBuilder();
					actionSearch();
				}
			};
			t.start();
			return true;
		}
		case 10076: { // personification
			if (bill == null) {
				errorByKey("errorMessage.bill_not_exist");
				return false;
			}
			// With empty input, either the address book state 13 or the personification dialog is
			// used, depending on setup.
			if (userInput.toString().equals("")) {
				//check if we cannot add customer from keyboard and only address book from dialog can do this
				if (ERPSingleton.getConfig().isOnlyAddressBookPersonification()) {
					setState(13);
				} else {
					actionController = new ParagonPersonification(this, bill);
					actionController.init(state);
				}
				return true;
			} else if (userInput.toString().equals("0.")) {
				// Input "0." sets the POS default customer. A nonzero default price level is
				// 1-based, so level 3 selects index 2, and 0 keeps the current level.
				BussinessPartner customer = ERPSingleton.getPos().getCustomer();
				bill.setCustomer(customer);
				if (customer.getDefaultPriceLevel() != 0) {
					priceLevel = (customer.getDefaultPriceLevel() - 1);
				}
				billChanged(16);
				billChanged(1);
				clearUserInput();
				return true;
			} else {
				if (ERPSingleton.getConfig().isAddCustomerFromKeyboard()) {
					boolean s2 = personification(userInput.toString());
					clearUserInput();
					return s2;
				} else {
					errorByKey("errorMessage.cannot_set_customer_from_keyboard");
					return false;
				}
			}
		}
		case 10089: { // coin list
			if (bill != null) {
				if (bill.getItemCount() > 0) {
					errorByKey("errorMessage.bill_used");
					return false;
				}
			}
			// An unknown coin list type falls back to type 0.
			switch (ERPSingleton.getConfig().getShopperSetup().getCoinListType()) {
			case 0 :
				actionController = new CoinListType0(this);
			break;
			case 1 :
				actionController = new CoinListType1(this);
			break;
			default :
				actionController = new CoinListType0(this);
			break;
			}
			actionController.init(state);
			return true;
		}
		case 10093: { // journal
			if (bill != null) {
				if (bill.getItemCount() > 0) {
					errorByKey("errorMessage.bill_used");
					return false;
				}
			}
			actionController = new Journal(this);
			actionController.init(state);
			return true;
		}
		case 10077: { // read items from external databank
			// Without an external databank the command fails with no message.
			if (ERPSingleton.getExternalDatabank() == null) {
				return false;
			}
			List<DataItem> items = new ArrayList<DataItem>();
			ERPSingleton.getExternalDatabank().readData(items);
			createBillItem();
			// Each external item sets amount and, when given, price before its EAN lookup, falling
			// back to the commodity code. The loop stops at the first unknown item, and items
			// already added stay on the bill.
			for (int i = 0; i < items.size(); i++) {
				actualAmount = items.get(i).getAmount();
				if (items.get(i).getPrice() != null) {
					actualSellingPrice = items.get(i).getPrice();
				}
				if (!consumeEan(items.get(i).getEan())) {
					if (!setCommodity(items.get(i).getEan(), true)) {
						MsgUtils.error("Commodity: " + items.get(i).getEan());
						break;
					}
				}
			}
			clearActualBillItem();
			return true;
		}
		case 10081: { // customer discount
			sk.tallemex.math.Number discount = sk.tallemex.math.Number.ZERO;
			StringBuilder msg = new StringBuilder();
			// A zero customer discount is refused. Otherwise a subtotal is added and a negative DI
			// item is linked to it.
			discount = calculateCustomerDiscount(bill.getCustomer(), bill.getAmountForDiscount(), msg);
			if (discount.compareTo(sk.tallemex.math.Number.ZERO) == 0) {
				errorByKey("errorMessage.total_applicable_customer_discount_is_zero");
				return false;
			}
			actionSubtotal();
			WorkingBillItem lItem = bill.getAt(bill.getItemCount() - 1);
			actualBillItem = createBillItem("DI");
			((WorkingBillDiscountItem) actualBillItem).setDiscountedItem(lItem);
			actualBillItem.setItemName(Localization.getString("FM.customer_discount"));
			actualBillItem.setMessageSufix(msg.toString());
			actualBillItem.setUnitPriceWithVat(discount.negate());
			try {
				addItemToBill(actualBillItem);
				billChanged(4);
				return true;
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
				error(e.getMessage());
				return false;
			}
		}
		case 100009: { // refund asset
			if (bill != null) {
				// A used bill is allowed only when it is already a refund asset bill.
				if (bill.getItemCount() > 0 && !bill.isRefundAsset()) {
					errorByKey("errorMessage.bill_used");
					return false;
				}
			}
			actionController = new RefundAsset(this, true);
			actionController.init(state);
			return true;
		}
		case 10097: { // switch alternate paragon mode
			clearUserInput();
			//switching on is allowed only when an alternate paragon printer is set up
			boolean oldValue = ERPSingleton.getPos().isPrintAlternateParagon();
			if (!oldValue && ERPSingleton.getConfig().getAlternateParagonPrinter() == null) {
				errorByKey("errorMessage.no_alternate_paragon_printer_setup");
				return false;
			}
			ERPSingleton.getPos().setPrintAlternateParagon(!ERPSingleton.getPos().isPrintAlternateParagon());
			if (ERPSingleton.getPos().isPrintAlternateParagon()) {
				ERPSingleton.startPrintServerClient();
			}
			try {
				ERPSingleton.getPos().save();
			} catch (SQLException e) {
				ERPSingleton.getPos().setPrintAlternateParagon(oldValue);
				logger.log(Level.SEVERE, e.getMessage(), e);
				error(e.getMessage());
				return false;
			}
			setAlternateParagonMode(ERPSingleton.getPos().isPrintAlternateParagon());
			frame.setField(32, paragonController.getFrameText());
			return true;
		}
		case 10098: { // print paragon from alternate paragon
			// Printing from the alternate paragon is refused while alternate paragon mode is on.
			if (ERPSingleton.getPos().isPrintAlternateParagon()) {
				errorByKey("errorMessage.operation_not_allowed_in_alternate_paragon_mode");
				return false;
			}
			actionController = new PrintParagonFromAlternateParagon(this);
			actionController.init(state);
			return true;
		}
		case 10099: { // print paragons of a day from alternate paragon
			if (ERPSingleton.getPos().isPrintAlternateParagon()) {
				errorByKey("errorMessage.operation_not_allowed_in_alternate_paragon_mode");
				return false;
			}
			actionController = new PrintParagonForDayFromAlternateParagon(this);
			actionController.init(state);
			return true;
		}
		// Commands 10100 to 10105 select price level indices 0 to 5.
		case 10100: // price levels 1 - 6
			actionPriceLevel(0);
			return true;
		case 10101:
			actionPriceLevel(1);
			return true;
		case 10102:
			actionPriceLevel(2);
			return true;
		case 10103:
			actionPriceLevel(3);
			return true;
		case 10104:
			actionPriceLevel(4);
			return true;
		case 10105:
			actionPriceLevel(5);
			return true;
		case 10110: { // init electronic journal medium
			UserAccount account = getUserAccount().clone();
			int loginCounter = 3;
			// Unlike the other permission loops, a denial or a cancelled login here returns false.
			// Answering no to the question returns true.
			while (!account.canSetupFM()) {
				error(Localization.getString("errorMessage.cannot_setup_fm"));
				if (loginCounter <= 0) {
					return false;
				}
				loginCounter--;
				if (!runLoginDialog(account)) {
					return false;
				}
			}
			if (dialogYesNo(Localization.getString("dialog.question.init_elj"))) { //$NON-NLS-1$
				// FM calls are made inside a lock on the FM object so they do not interleave with
				// other FM use. If the FM is not an FMInterface289, the cast fails inside the try
				// and its message is shown.
				synchronized (ERPSingleton.getFM()) {
					try {
						long s = ((FMInterface289) ERPSingleton.getFM()).initEljMedium();
						if (ERPSingleton.getFM().isFmOk(s)) {
							return true;
						} else {
							error(ERPSingleton.getFM().getErrorMessage(s));
							return false;
						}
					} catch (Exception e) {
						logger.log(Level.SEVERE, e.getMessage(), e);
						error(e.getMessage());
						return false;
					}
				}
			}
			return true;
		}
		case 10111: { // close electronic journal medium
			UserAccount account = getUserAccount().clone();
			int loginCounter = 3;
			while (!account.canSetupFM()) {
				error(Localization.getString("errorMessage.cannot_setup_fm"));
				if (loginCounter <= 0) {
					return false;
				}
				loginCounter--;
				if (!runLoginDialog(account)) {
					return false;
				}
			}
			if (dialogYesNo(Localization.getString("dialog.question.close_elj"))) { //$NON-NLS-1$
				synchronized (ERPSingleton.getFM()) {
					try {
						
						long s = ((FMInterface289) ERPSingleton.getFM()).closeEljMedium();
						if (ERPSingleton.getFM().isFmOk(s)) {
							return true;
						} else {
							error(ERPSingleton.getFM().getErrorMessage(s));
							return false;
						}
					} catch (Exception e) {
						logger.log(Level.SEVERE, e.getMessage(), e);
						error(e.getMessage());
						return false;
					}
				}
			}
			return true;
		}
		case 10095: { // open selling day
			// An opened day cannot be opened again. An invalid last paragon date ends the command
			// with true without opening.
			if (ERPSingleton.getPos().isDayOpened()) {
				errorByKey("errorMessage.day_is_opened"); //$NON-NLS-1$
				return false;
			}
			if (!validateDate(ERPSingleton.getLastParagonDate())) {
				return true;
			}
			try {
				long rVal = FM.openSellingDay(ERPSingleton.getCompany(), 
						ERPSingleton.getPos(), 
						ERPSingleton.getConfig().getStandardSetup().getAddToShuffleWithOpenDay());
				if (ERPSingleton.getFM().isFmOk(rVal)) {
					return true;
				} else {
					error(ERPSingleton.getFM().getErrorMessage(rVal));
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				error(e.getMessage());
				return false;
			}
		}
		case 100010: { // line feed
			try {
				long rVal = FM.lineFeed();
				if (ERPSingleton.getFM().isFmOk(rVal)) {
					return true;
				} else {
					error(ERPSingleton.getFM().getErrorMessage(rVal));
					return false;
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
				error(e.getMessage());
				return false;
			}
		}
		case 11011: 
			return addUserInput(".");
		case 11012:
			return addUserInput("/");
		case 11100: // backspace
			userInput = backspaceString(userInput, false, 0);
			return true;
		case 12000: // scrolling keys
		case 12001:
		case 12004:
		case 12005:
			getFrame().doKeyAction(command);
			return true;
		case 20000: {
			return actionPackageLevel((Integer) object1);
		}
		case 30000: 	//hardware PLU
			return actionHardPlu((Integer) object1, userInput.toString());
		case 40000: {
			if (relativeDiscount((Integer) object1, userInput.toString())) {	// clear userInput if discount was correct
				clearUserInput();
				return true;
			}
			return false;
		}
		case 60000: 	{ // confirm amount of payment
			// With empty input the stored media amount is cleared and the second object is passed
			// as null.
			if (!userInput.toString().equals("")) {
				setState(3);
				getFrame().setModel(1);
				return innerUserCommand(command, object1, object2);
			} else {
				setState(3);
				getFrame().setModel(1);
				actualMediaAmount = null;
				return innerUserCommand(command, object1, null);
			}
		}
		case 70000: { // payment tender
			setState(3);
			getFrame().setModel(1);
			// The result of the payment command is not used; this always returns true.
			innerUserCommand(command, object1, object2);
			return true;
		}
		case 80000: { // dynamic menu
			// A null slot shows the root sortiment, a CommodityMenu opens that submenu, a
			// Commodity is sold by code with any typed amount, and an Integer selects a page of
			// the current menu.
			int position = (Integer) object1;
			if (menus[position] == null) {
				// show basic sortiment
				initMenu(null);
			} else {
				if (menus[position] instanceof CommodityMenu) {
					initMenu((CommodityMenu) menus[position]);
				} else if (menus[position] instanceof Commodity) {
					String data = userInput.toString();
					if (!data.equals("")) {
						actualAmount = new sk.tallemex.math.Number(data);
					}
					return actionPlu(((Commodity) menus[position])
							.getCommodityCode());
				} else if (menus[position] instanceof Integer){ //menu page
					initMenu(menu, ((Integer)menus[position]).intValue());
				} else {
					return false;
				}
			}
			return true;
		}
		case 100001: { // load data from paragon
			if (bill != null) {
				if (bill.getItemCount() > 0) {
					errorByKey("errorMessage.bill_used");
					return false;
				}
			}
			actionController = new LoadDataFromParagon(this, false);
			actionController.init(state);
			return true;
		}
		case 100002: { // load data from paragon for return
			if (bill != null) {
				if (bill.getItemCount() > 0) {
					errorByKey("errorMessage.bill_used");
					return false;
				}
			}
			actionController = new LoadDataFromParagon(this, true);
			actionController.init(state);
			return true;
		}
		case 100003: { // configured external commands 1 - 5
			clearUserInput();
			OsDependencie.executeCommand(
					ERPSingleton.getConfig().getShopperSetup().getExecuteCommand1());
			return true;
		}
		case 100004: {
			clearUserInput();
			OsDependencie.executeCommand(
					ERPSingleton.getConfig().getShopperSetup().getExecuteCommand2());
			return true;
		}
		case 100005: {
			clearUserInput();
			OsDependencie.executeCommand(
					ERPSingleton.getConfig().getShopperSetup().getExecuteCommand3());
			return true;
		}
		case 100006: {
			clearUserInput();
			OsDependencie.executeCommand(
					ERPSingleton.getConfig().getShopperSetup().getExecuteCommand4());
			return true;
		}
		case 100007: {
			clearUserInput();
			OsDependencie.executeCommand(
					ERPSingleton.getConfig().getShopperSetup().getExecuteCommand5());
			return true;
		}
		case 10090: { // confirm FM note
			// After the FM confirms the note, the POS copies the day-opened flag from the FM. The
			// training flag is copied only while the day is open. A failure while syncing or
			// saving is only logged, and the command still returns true.
			synchronized (ERPSingleton.getFM()) {
				try {
					long s = ERPSingleton.getFM().confirmNote();
					if (ERPSingleton.getFM().isFmOk(s)) {
						try {
							boolean dayOpened = ERPSingleton.getFM().isDayOpened();
							boolean isTraining = ERPSingleton.getFM().isTrainingMode();
							if (dayOpened != ERPSingleton.getPos().isDayOpened()) {
								ERPSingleton.getPos().setDayOpened(dayOpened);
							}
							if (dayOpened) {
								if (isTraining != ERPSingleton.getPos().isTrainingMode()) {
									ERPSingleton.getPos().setTrainingMode(isTraining);
								}
							}
							ERPSingleton.getPos().save();
						} catch (Exception e) {
							logger.log(Level.SEVERE, e.getMessage(), e);
						}
						return true;
					} else {
						error(ERPSingleton.getFM().getErrorMessage(s));
						return false;
					}
				} catch (Exception e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
					error(e.getMessage());
					return false;
				}
			}
		}
		case 100012: // loyalty bonus as discount
			{
				LoyaltyBonus bonusConfig = ERPSingleton.getConfig().getShopperSetup().getLoyaltyBonus();
				// The loyalty discount works only when the bonus is enabled with type 1 and the
				// customer is set and differs from the POS default customer.
				if (!bonusConfig.isEnabled() || (bonusConfig.getLoyaltyBonusType() != 1)) {
					errorByKey("errorMessage.loyalty_bonus.not_configured_for_discount");
					return false;
				}
				if (bill.getCustomer() == null || bill.getCustomer().equals(ERPSingleton.getPos().getCustomer())) {
					errorByKey("errorMessage.loyalty_bonus.only_for_known_customer");
					return false;
				}
				// The points needed for the total are capped at the customer's credit minus the
				// bonus already used on this bill. The price of those points is then capped at the
				// total. For example, 50 points needed with credit 30 and 10 used gives 20 points.
				sk.tallemex.math.Number bonus = bonusConfig.getPriceToPoint(bill.getTotalPrice());
				sk.tallemex.math.Number availablePoints = bill.getCustomer().getUserCredit().subtract(bill.getLoyaltyBonusUsed());
				if (availablePoints.compareTo(bonus) < 0) {
					bonus = availablePoints;
				}
				sk.tallemex.math.Number discount = bonusConfig.getPointToPrice(bonus);
				if (discount.compareTo(bill.getTotalPrice()) > 0) {
					discount = bill.getTotalPrice();
				}
				if (discount.compareTo(sk.tallemex.math.Number.ZERO) == 0) {
					errorByKey("errorMessage.loyalty_bonus.nothing_to_pay");
					return false;
				}
				// A customer with a stored PIN must enter it, and its hash must match. Cancelling
				// the PIN dialog returns true with nothing added.
				if ((bill.getCustomer().getUserCreditPin() != null) && !bill.getCustomer().getUserCreditPin().equals("")) {
					if (pinInputDialog()) {
						if (!SecurityUtils.hashPassword(pinInput.toString()).equals(bill.getCustomer().getUserCreditPin())) {
							errorByKey("errorMessage.payment.bad_user_credit_pin");
							return false;
						}
					} else {
						return true;	//canceled pin input
					}
				}
				actionSubtotal();
				WorkingBillItem lItem = bill.getAt(bill.getItemCount() - 1);
				actualBillItem = createBillItem("LB");
				((WorkingBillLoyaltyBonusItem) actualBillItem).setDiscountedItem(lItem);
				actualBillItem.setItemName(Localization.getString("FM.loyalty_bonus_used") + ": " + bonus.negate());
				actualBillItem.setUnitPriceWithVat(discount.negate());
				try {
					addItemToBill(actualBillItem);
					bill.setLoyaltyBonusUsed(bonus);
					billChanged(4);
					return true;
				} catch (Exception e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
					error(e.getMessage());
					return false;
				}
			}
		case 100013: // loyalty bonus report
			actionController = new ReportLoyaltyBonus(this);
			actionController.init(state);
			return true;
		case 100014: // happy hour discount
			{
				HappyHour happyHour = actualHappyHour;
				if (happyHour == null) {
					errorByKey("errorMessage.no_happy_hour");
					return false;
				}
				if (happyHour.getDiscount() == 0) {
					errorByKey("errorMessage.no_happy_hour_discount");
					return false;
				}
				// The stored happy hour discount is divided by 1000 and shown with three decimals
				// as a percentage, then applied as amount for discount / 100 × that value. For
				// example, 12500 shows as 12.500% and on 80.00 gives a 10.00 discount. The message
				// shows the bill's total price, but the discount is computed on
				// bill.getAmountForDiscount().
				sk.tallemex.math.Number discount = (new sk.tallemex.math.Number(happyHour.getDiscount())).divide(sk.tallemex.math.Number.THOUSAND);
				StringBuilder msg = new StringBuilder();
				//actual price with customer discount
				msg.append(bill.getTotalPrice().toString(2));
				msg.append(" x ");
				msg.append(discount.toString(3));
				msg.append("%");
				discount = bill.getAmountForDiscount().divide(sk.tallemex.math.Number.HUNDRED).multiply(discount);
				actionSubtotal();
				WorkingBillItem lItem = bill.getAt(bill.getItemCount() - 1);
				actualBillItem = createBillItem("DI");
				((WorkingBillDiscountItem) actualBillItem).setDiscountedItem(lItem);
				actualBillItem.setItemName(Localization.getString("FM.happy_hour_discount"));
				actualBillItem.setMessageSufix(msg.toString());
				actualBillItem.setUnitPriceWithVat(discount.negate());
				try {
					addItemToBill(actualBillItem);
					billChanged(4);
					return true;
				} catch (Exception e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
					error(e.getMessage());
					return false;
				}
			}
		case 100015: // sell gift card
			if (bill == null) {
				errorByKey("errorMessage.bill_not_exist");
				return false;
			}
			// A gift card can be sold only on an empty bill. Reloading below needs only an
			// existing bill.
			if (bill.getItemCount() > 0) {
				errorByKey("errorMessage.bill_used");
				return false;
			}
			//set item for add gift card
			setState(14);
			return true;
		case 100016: // reload gift card
			if (bill == null) {
				errorByKey("errorMessage.bill_not_exist");
				return false;
			}
			//set item for reload gift card
			setState(15);
			return true;
		default: {
			// number keys extend the user input
			String keyCode = getNumberPressed(command, object1, object2);
			if (keyCode != null) {
				userInput = appendString(userInput, keyCode, false, 0);
				return true;
			}
			if (super.innerUserCommand(command, object1, object2)) {
				return true;
			}
			errorByKey("errorMessage.operation_not_allowed_for_normal_state");
			return false;
		}
		}
	}

}
