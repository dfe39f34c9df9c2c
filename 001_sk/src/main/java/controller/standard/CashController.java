/*
 * Drives the standard point-of-sale screen. Keystrokes and menu actions arrive as numbered
 * commands in userCommand, which routes them to handlers for item entry, discounts, deposits,
 * customers, reservations and reports, many of which open a dialog controller that is created on
 * first use with the shared frame. Payment runs userCommand(9), then paymentCommand, then
 * doPayment, which fills the shared bill from the chosen payment dialog. printBillToFm then hands
 * it to FM, either directly or through a confirmation dialog, and starts a fresh bill. Rights are
 * checked on a clone of the logged-in account with up to three login prompts; setAccount may
 * promote that clone, and createBill restores the default account and clears the per-paragon item
 * discount. Synchronization events keep the shared by-code and by-name commodity lists sorted and
 * tell the frame which row changed, and a separate path switches the POS between sale and training
 * mode.
 */
package controller.standard;

import general.ERPSingleton;

import helper.Bill;
import helper.BillFunctions;
import helper.Commodity;
import helper.FM;
import helper.Payment;
import helper.UserAccount;
import helper.WorkingBill;
import helper.WorkingBillCommodityItem;
import helper.WorkingBillItem;
import helper.print.ShipmentOrder;

import holder.BillItem;
import holder.CommodityListItem;
import holder.ConcreteCommodity;
import holder.ExchangeRate;

import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import localization.Localization;

import sk.tallemex.externaldatabank.DataItem;
import sk.tallemex.fm.FMInterface;
import sk.tallemex.fm.holder.DailyClosure;
import sk.tallemex.math.Number;
import sk.tallemex.pos.addon.reservation.controller.Reservation;
import sk.tallemex.pos.addon.shipper.Shipper;
import sk.tallemex.pos.addon.shipper.ShipperBridge;
import sk.tallemex.pos.addon.shipper.ShipperInfo;
import sk.tallemex.pos.addon.shipper.ShipperInfoItem;
import sk.tallemex.pos.data.dao.BussinessPartner;
import sk.tallemex.pos.data.dao.ClosureDaily;
import sk.tallemex.pos.data.dao.CommodityAmount;
import sk.tallemex.pos.data.dao.Company;
import sk.tallemex.pos.data.dao.Currency;
import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.utils.MsgUtils;

import synchronization.SynchronizationEvent;

import ui.controller.ERPCashController;
import ui.controller.ERPCashListController;
import ui.controller.ERPDiscountController;
import ui.controller.ERPNewCustomerController;
import ui.controller.ERPParagonListController;
import ui.controller.ERPPlatbaController;
import ui.controller.ERPSelectBookingController;
import ui.controller.ERPSelectOdberatelController;
import ui.controller.ERPSelectReservationController;
import ui.controller.ERPSelectRestaurantTableController;
import ui.controller.ERPSelectSkladController;
import ui.controller.ERPSelectTovarController;
import ui.controller.MainController;
import ui.controller.POSCashPaymentController;
import ui.controller.POSClosureController;
import ui.controller.POSComplexPaymentController;
import ui.controller.POSConfirmAccountController;
import ui.controller.POSFindDepositController;
import ui.controller.POSGroupItemController;
import ui.controller.POSHelpController;
import ui.controller.POSIntervalReportDateController;
import ui.controller.POSIntervalReportNumberController;
import ui.controller.POSLoginController;
import ui.controller.POSMonthlyReportController;
import ui.controller.POSPayBrokeringController;
import ui.controller.POSPaymentController;
import ui.controller.POSPaymentRecapitulationController;
import ui.controller.POSPrintCommodityOrderToWarehouseController;
import ui.controller.POSRefundAssetsController;
import ui.controller.POSReturnCommodityReasonController;
import ui.controller.POSSelectedPaymentController;
import ui.controller.POSStandardLoginController;

import view.standard.MainFrame;

/**
 * Abstract base of the standard cash screen. addItemToBill, removeBillItem,
 * setCommodity(Commodity, Warehouse, String) and findCommodity have empty or constant bodies in
 * this class, while the commands that call them are fully handled here.
 */
public abstract class CashController extends controller.CashController {
	
	/**
	 * Panel modes kept in behaviourType. SELECT modes pass 1 and SEARCH modes pass 2 to
	 * frame.setBehaviour. BY_CODE modes put focus on field 0 and BY_NAME modes on field 6 (see
	 * setBehaviour); any other value falls back to NORMAL.
	 */
	public static final int BEHAVIOUR_NORMAL = 0;
	public static final int BEHAVIOUR_SELECT_COMMODITY_BY_CODE = 1;
	public static final int BEHAVIOUR_SELECT_COMMODITY_BY_NAME = 2;
	public static final int BEHAVIOUR_SEARCH_COMMODITY_BY_CODE = 3;
	public static final int BEHAVIOUR_SEARCH_COMMODITY_BY_NAME = 4;

	/**
	 * Command types that userCommand handles by opening a report or cash dialog. Their values
	 * differ from every other case label in that switch, as one Java switch requires.
	 */
	public static final int DAILY_CLOSURE_DIALOG = 101;
	public static final int MONTHLY_REPORT_DIALOG = 102;
	public static final int INTERVALOVA_UZAVIERKA_DATUM = 103;
	public static final int INTERVALOVA_UZAVIERKA_CISLO = 104;
	public static final int REFUND_ASSETS = 105;
	public static final int PAY_BROKERING = 106;
	
	/**
	 * Discount dialog, built with this controller as its second argument the first time
	 * getDiscountController runs.
	 */
	private ERPDiscountController discountController;

	protected CashController(MainController controller1) {
		super(controller1);
	}

	@Override
	public void initController() {
	}

	/**
	 * Like every getter down to getReturnCommodityReasonController, it builds its controller on
	 * the first call with the frame current at that moment, then returns that cached instance, so
	 * dialog state carries over between uses for the whole session.
	 */
	protected POSHelpController getHelpController() {
		if (helpController == null) { 
			helpController = new POSHelpController(frame);
		}
		return helpController;
	}
	
	protected POSPrintCommodityOrderToWarehouseController getPrintCommodityOrderToWarehouseController() {
		if (printCommodityOrderToWarehouseController == null) { 
			printCommodityOrderToWarehouseController = new POSPrintCommodityOrderToWarehouseController(frame);
		}
		return printCommodityOrderToWarehouseController;
	} 
	
	protected ERPDiscountController getDiscountController() {
		if (discountController == null) { 
			discountController = new ERPDiscountController(frame, this);
		}
		return discountController;
	}
	
	protected POSConfirmAccountController getConfirmAccountController() {
		if (confirmAccountController == null) { 
			confirmAccountController = new POSConfirmAccountController(frame);
		}
		return confirmAccountController;
	}
	
	protected POSClosureController getClosureController() {
		if (closureController == null) { 
			closureController = new POSClosureController(frame, this);
		}
		return closureController;
	}
	protected POSMonthlyReportController getMonthlyReportController() {
		if (monthlyReportController == null) { 
			monthlyReportController = new POSMonthlyReportController(frame, this);
		}
		return monthlyReportController;
	}
	protected POSIntervalReportDateController getIntervalReportDateController() {
		if (intervalReportDateController == null) { 
			intervalReportDateController = new POSIntervalReportDateController(frame, this);
		}
		return intervalReportDateController;
	}	
	protected POSIntervalReportNumberController getIntervalReportNumberController() {
		if (intervalReportNumberController == null) { 
			intervalReportNumberController = new POSIntervalReportNumberController(frame, this);
		}
		return intervalReportNumberController;
	}
	protected POSRefundAssetsController getRefundAssetsController() {
		if (refundAssetsController == null) { 
			refundAssetsController = new POSRefundAssetsController(frame, this);
		}
		return refundAssetsController;
	}
	
	protected POSPayBrokeringController getPayBrokeringController() {
		if (payBrokeringController == null) { 
			payBrokeringController = new POSPayBrokeringController(frame, this);
		}
		return payBrokeringController;
	}

	/**
	 * Despite its name, it returns the cash in/out dialog that command 2 runs under the checked
	 * account, not this controller.
	 */
	protected ERPCashController getCashController() {
		if (erpCashController == null) { 
			erpCashController = new ERPCashController(frame, this);
		}
		return erpCashController;
	}

	protected ERPSelectSkladController getSelectSkladController() {
		if (selectSkladController == null) { 
			selectSkladController = new ERPSelectSkladController(frame);
		}
		return selectSkladController;
	}

	protected ERPSelectOdberatelController getSelectOdberatelController() {
		if (selectOdberatelController == null) { 
			selectOdberatelController = new ERPSelectOdberatelController(frame);
		}
		return selectOdberatelController;
	}

	/**
	 * Backs the restaurant-table selection; its field is named selectRestaurantTable, unlike the
	 * other cached controllers.
	 */
	protected ERPSelectRestaurantTableController getSelectRestaurantTableController() {
		if (selectRestaurantTable == null) { 
			selectRestaurantTable = new ERPSelectRestaurantTableController(frame, this);
		}
		return selectRestaurantTable;
	}
	
	protected ERPSelectTovarController getSelectTovarController() {
		if (selectTovaryController == null) { 
			selectTovaryController = new ERPSelectTovarController(frame);
		}
		return selectTovaryController;
	}

	protected ERPPlatbaController getPlatbaController() {
		if (platbaController == null) { 
			platbaController = new ERPPlatbaController(this, frame);
		}
		return platbaController;
	}
	
	protected POSPaymentRecapitulationController getPaymentRecapitulationController() {
		if (paymentRecapitulationController == null) { 
			paymentRecapitulationController = new POSPaymentRecapitulationController(frame, this);
		}
		return paymentRecapitulationController;
	}


	protected POSCashPaymentController getCashPaymentController() {
		if (cashPaymentController == null) { 
			cashPaymentController = new POSCashPaymentController(this, frame);
		}
		return cashPaymentController;
	}
	
	protected POSSelectedPaymentController getSelectedPaymentController() {
		if (selectedPaymentController == null) { 
			selectedPaymentController = new POSSelectedPaymentController(this, frame);
		}
		return selectedPaymentController;
	}
	
	protected POSComplexPaymentController getComplexPaymentController() {
		if (complexPaymentController == null) { 
			complexPaymentController = new POSComplexPaymentController(this, frame);
		}
		return complexPaymentController;
	}

	protected POSPaymentController getPaymentController() {
		if (paymentController == null) { 
			paymentController = new POSPaymentController(this, frame);
		}
		return paymentController;
	}

	/**
	 * The two getters ending in Old back commands 24 and 25; getSelectReservationController backs
	 * commands 26, 61 and 62.
	 */
	protected ERPSelectBookingController getSelectBookingControllerOld() {
		if (selectBookingControllerOld == null) { 
			selectBookingControllerOld = new ERPSelectBookingController(frame);
		}
		return selectBookingControllerOld;
	}
	protected ERPSelectReservationController getSelectReservationControllerOld() {
		if (selectReservationControllerOld == null) { 
			selectReservationControllerOld = new ERPSelectReservationController(frame);
		}
		return selectReservationControllerOld;
	}

	protected Reservation getSelectReservationController() {
		if (selectReservationController == null) { 
			selectReservationController = new Reservation(frame);
		}
		return selectReservationController;
	}


	protected POSGroupItemController getGroupItemController() {
		if (groupItemController == null) { 
			groupItemController = new POSGroupItemController(frame);
		}
		return groupItemController;
	}	
	
	protected ERPNewCustomerController getNewCustomerController() {
		if (newCustomerController == null) { 
			newCustomerController = new ERPNewCustomerController(frame);
		}
		return newCustomerController;
	}	
	
	protected POSFindDepositController getFindDepositController() {
		if (findDepositController == null) { 
			findDepositController = new POSFindDepositController(frame);
		}
		return findDepositController;
	}
	protected ERPParagonListController getParagonListController() {
		if (erpParagonListController == null) { 
			erpParagonListController = new ERPParagonListController(frame);
		}
		return erpParagonListController;
	}
	protected ERPCashListController getCashListController() {
		if (erpCashListController == null) { 
			erpCashListController = new ERPCashListController(frame);
		}
		return erpCashListController;
	}

	protected POSReturnCommodityReasonController getReturnCommodityReasonController() {
		if (returnCommodityReasonController == null) { 
			returnCommodityReasonController = new POSReturnCommodityReasonController(frame);
		}
		return returnCommodityReasonController;
	}

	/**
	 * Cached dialog controllers. Each stays null until its getter first runs, and no code in this
	 * class sets one back to null.
	 */
	private ERPCashController erpCashController = null;
	private ERPSelectSkladController selectSkladController;
	private ERPSelectOdberatelController selectOdberatelController;
	private ERPSelectRestaurantTableController selectRestaurantTable;
	private ERPSelectTovarController selectTovaryController; 
	private ERPPlatbaController platbaController;
	private POSPaymentRecapitulationController paymentRecapitulationController;
	private POSCashPaymentController cashPaymentController;
	private POSSelectedPaymentController selectedPaymentController;
	private POSComplexPaymentController complexPaymentController;
	private POSPaymentController paymentController;
	private ERPSelectBookingController selectBookingControllerOld;    
	private ERPSelectReservationController selectReservationControllerOld;
	private Reservation selectReservationController;
	private ERPNewCustomerController newCustomerController;
	private ERPParagonListController erpParagonListController;
	private ERPCashListController erpCashListController;
	private POSReturnCommodityReasonController returnCommodityReasonController;
	private POSFindDepositController findDepositController;
	private POSConfirmAccountController confirmAccountController;
	private POSClosureController closureController;
	private POSMonthlyReportController monthlyReportController;
	private POSIntervalReportDateController intervalReportDateController;
	private POSIntervalReportNumberController intervalReportNumberController;
	private POSRefundAssetsController refundAssetsController;
	private POSPayBrokeringController payBrokeringController;
	private POSPrintCommodityOrderToWarehouseController printCommodityOrderToWarehouseController;
	private POSHelpController helpController;
	private POSGroupItemController groupItemController;
	
	/**
	 * True while the item discount fields show a percentage (field 100 true, field 101 the
	 * relative discount); false shows the absolute amount. Only setDiscountType changes it, and
	 * only after the discount has been reapplied successfully.
	 */
	protected boolean actualDiscountType = true;
	/**
	 * Current panel mode. commodityByCodeRemoved, commodityByNameRemoved and commodityAmountAdded
	 * read it to decide whether the visible list needs a row notification.
	 */
	protected int behaviourType = BEHAVIOUR_NORMAL;
	/**
	 * Account that createBill restores for each new bill. It is set in runPOSSystem and after
	 * command 16 logs in, so rights gained through setAccount last only until the next bill.
	 */
	protected UserAccount defaultSystemAccount;
	
	/**
	 * New commodity items inherit paragonDiscountForItem set by command 60. The user who granted
	 * it is attached only when that discount is non-zero: 0 leaves the item's user untouched,
	 * while 5 records userWithParagonDiscountForItem.
	 */
	@Override
	protected WorkingBillItem createBillItem(String type) {
		WorkingBillItem item = super.createBillItem(type);
		if (item instanceof WorkingBillCommodityItem) {
			((WorkingBillCommodityItem)item).setRelativeDiscount(paragonDiscountForItem);
			if (paragonDiscountForItem.compareTo(Number.ZERO)!=0) ((WorkingBillCommodityItem)item).setUser(userWithParagonDiscountForItem);
		}
		return item;
	}	
	
	/**
	 * The last paragon is loaded before createBill, and the repaint comes last so the entry fields
	 * show the fresh current item.
	 */
	@Override
	protected void prepareData() {
		loadLastParagon();
		createBill(true);
		repaintPolozka();
	}

	/**
	 * Checks rights on the given account, asks about the advise-invoice limit when needed, then
	 * runs the dialog for paymentType and copies its result into bill. Returns true once payments
	 * are stored. Returns false for missing rights, a refused question, a cancelled dialog, a type
	 * other than 0–4 or a failure while storing. Type 0 returns true straight after the checks
	 * without any dialog; createVoidItems relies on this.
	 */
	protected boolean doPayment(int paymentType, UserAccount account) {
		// A logged-out account ends the payment before any rights check or dialog.
		if (!account.isLogged()) return false;
		if (!account.canFinishParagon()) {
			// The counter allows at most three login dialogs. Trace: the first failure drops it
			// from 3 to 2 and shows a login, the next ones drop it to 1 and 0, and a fourth
			// failure at 0 returns false. A cancelled login returns false at once. Every rights
			// check in this class follows this pattern.
			int loginCounter = 3;
			do {
				if (!account.canFinishParagon()) {
					error(Localization.getString("errorMessage.cannot_finish_paragon"));
					if (loginCounter <= 0) return false;
					loginCounter--;
					if (!runLoginDialog(account)) return false;
				} else break;
			} while (true);
		}
		// Applies only when the POS limit is non-zero, and compares the absolute total so refunds
		// count too. With a limit of 1000, a total of -1200 asks the yes/no question and then
		// requires the sell-over-limit right.
		if (ERPSingleton.getPos().getAdviseInvoice().compareTo(Number.ZERO)!=0 && bill.getTotalPrice().abs().compareTo(
				ERPSingleton.getPos().getAdviseInvoice())>0) {
			if (!dialogYesNo(Localization.getString("main_frame.advise_invoice"))) return false;
			if (!account.canSellOverLimit()) {
				int loginCounter = 3;
				do {
					if (!account.canSellOverLimit()) {
						error(Localization.getString("errorMessage.cannot_sell_over_paragon_limit"));
						if (loginCounter <= 0) return false;
						loginCounter--;
						if (!runLoginDialog(account)) return false;
					} else break;
				} while (true);
			}
		}
		switch (paymentType) {
		case 0: return true;
			case 1:
				// platba celu sumu v hotovosti
				getCashPaymentController().runDialog(bill.getTotalPriceWithoutDiscount(),bill.getDeposit(), bill.getDiscount(), bill.getDealer(), bill.getPotentialDealer());
				// Payments are replaced only after the dialog is submitted. clearPayments runs
				// first so a repeated attempt does not keep the payments of the previous one; a
				// failure there aborts with false.
				if (getCashPaymentController().isSubmitted()) {
					try {
						bill.clearPayments();
					} catch (Exception e) {
						e.printStackTrace();
						error(e.getMessage());
						return false;
					}
					// The discount is attributed to the user of the account that passed the
					// checks, which may differ from the logged-in one after a login.
					bill.setDiscount(getCashPaymentController().getDiscount(), account.getUser());
					try {
						bill.addPayment(getCashPaymentController().getPayment()); 
						bill.setReturnPayment(getCashPaymentController().getReturnPayment());
					} catch (Exception e) {
						logger.log(Level.SEVERE, e.getMessage(), e);
						error(e.getMessage());
						return false;
					}
					bill.setDescription(getCashPaymentController().getDescription());
					bill.setDealer(getCashPaymentController().getDealer());
					return true;
				}
				break;
			case 2:
				// platba vybranou sumu
				getSelectedPaymentController().runDialog(bill.getTotalPriceWithoutDiscount(),bill.getDeposit(), bill.getDiscount(), bill.getDealer(), bill.getPotentialDealer());
				if (getSelectedPaymentController().isSubmitted()) {
					try {
						bill.clearPayments();
					} catch (Exception e) {
						e.printStackTrace();
						error(e.getMessage());
						return false;
					}
					bill.setDiscount(getSelectedPaymentController().getDiscount(), account.getUser());
					try {
						bill.addPayment(getSelectedPaymentController().getPayment());
						// A positive return amount from the selected-amount dialog is booked as
						// another payment; zero or negative becomes the change. A return of 5.00
						// goes through addPayment, while -3.00 goes to setReturnPayment.
						Payment p = getSelectedPaymentController().getReturnPayment();
						if (p.getAmount().compareTo(Number.ZERO)>0) {
							bill.addPayment(p);
						} else {
							bill.setReturnPayment(p);
						}
					} catch (Exception e) {
						logger.log(Level.SEVERE, e.getMessage(), e);
						error(e.getMessage());
						return false;
					}
					bill.setDescription(getSelectedPaymentController().getDescription());
					bill.setDealer(getSelectedPaymentController().getDealer());
					return true;
				}
				break;
			case 3:
				// komplexna platba
				getComplexPaymentController().runDialog(bill.getTotalPriceWithoutDiscount(),bill.getDeposit(), bill.getDiscount(), bill.getDealer(), bill.getPotentialDealer());
				if (getComplexPaymentController().isSubmitted()) {
					try {
						bill.clearPayments();
					} catch (Exception e) {
						e.printStackTrace();
						error(e.getMessage());
						return false;
					}
					bill.setDiscount(getComplexPaymentController().getDiscount(), account.getUser());
					// An addPayment that throws aborts the case with false. Payments added earlier
					// in the same attempt stay on the bill until the next clearPayments.
					List<Payment> payments = getComplexPaymentController().getPayments();
					try {
						for (int i=0; i<payments.size(); i++) {
							bill.addPayment(payments.get(i)); 
						}
						bill.setReturnPayment(getComplexPaymentController().getReturnPayment());
					} catch (Exception e) {
						logger.log(Level.SEVERE, e.getMessage(), e);
						error(e.getMessage());
						return false;
					}
					bill.setDescription(getComplexPaymentController().getDescription());
					bill.setDealer(getComplexPaymentController().getDealer());
					return true;
				}
				break;
			// This dialog gets getTotalPrice instead of the price without discount and returns no
			// discount, so this path leaves the bill's discount as it was.
			case 4:
				// vsetky platby
				getPaymentController().runDialog(bill.getTotalPrice());
				if (getPaymentController().isSubmitted()) {
					try {
						bill.clearPayments();
					} catch (Exception e) {
						e.printStackTrace();
						error(e.getMessage());
						return false;
					}
					List<Payment>payments = getPaymentController().getPayments();
					try {
						for (int i=0; i<payments.size(); i++) {
							bill.addPayment(payments.get(i)); 
						}
						bill.setReturnPayment(getPaymentController().getReturnPayment());
					} catch (Exception e) {
						logger.log(Level.SEVERE, e.getMessage(), e);
						error(e.getMessage());
						return false;
					}
					bill.setDescription(getPaymentController().getDescription());
					bill.setDealer(getPaymentController().getDealer());
					return true;
				}
				break;
		}	
		// Reached when the chosen dialog was not submitted or paymentType is outside 0–4.
		return false;	
	}
	
	/**
	 * A leading '*' makes the text an EAN scan instead of an amount. Otherwise the text must parse
	 * as a Number, or a format error is shown and nothing changes.
	 */
	protected void enteredCommodityAmount(String newValue) {
		if (keyboardEAN(newValue)) return;
		Number newAmount;
		try {
			newAmount = new Number(newValue);
		} catch (NumberFormatException e) {
			error(Localization.getString("errorMessage.amount_bad_format"));
			return; // error in input
		}
		enteredCommodityAmount(newAmount);
	}

	/**
	 * Focus moves on to the price field 2 when setAmount accepts the amount, and stays on field 1
	 * for retyping when it refuses.
	 */
	protected void enteredCommodityAmount(Number newAmount) {
		if (setAmount(newAmount)) frame.setFocus(2);
		else frame.setFocus(1);
	}

	protected void enteredCommoditySellingPrice(String newValue) {
		if (keyboardEAN(newValue)) return;
		Number newPrice;
		try {
			newPrice = new Number(newValue);
		} catch (NumberFormatException e) {
			error(Localization.getString("errorMessage.price_bad_format"));
			return; // error in input price
		}
		enteredCommoditySellingPrice(newPrice);
	}
	
	protected void enteredCommoditySellingPrice(Number newPrice) {
		// Prices finer than the configured unit price precision are refused. With precision 2,
		// 1.234 rounds to 1.23, differs from itself and is rejected, while 1.20 passes.
		if (newPrice.compareTo(newPrice.round(ERPSingleton.getConfig().getUnitPricePrecision()))!=0) {
			error(Localization.getString("errorMessage.price_bad_format"));
			return;
		}
		
		// Works on a clone so a failed or cancelled login leaves the logged-in account alone;
		// setAccount decides whether the successful clone replaces it.
		UserAccount account = getUserAccount().clone();
		int loginCounter = 3;
		// setSellingPrice signals missing rights by throwing. The message is shown, and up to
		// three logins follow (3 to 2 here, then 1 and 0 in the loop). A fourth refusal or a
		// cancelled login repaints the item and returns focus to field 2; success moves focus to
		// field 101.
		try {
			if (setSellingPrice(newPrice, account)) {
				frame.setFocus(101);
				setAccount(account);
			}
			else frame.setFocus(2);
		} catch (Exception e1) {
			info(e1.getMessage());
			loginCounter--;
			if (!runLoginDialog(account)) {
				repaintPolozka();
				frame.setFocus(2);
				return;
			}
			do {
				try {
					if (setSellingPrice(newPrice, account)) {
						frame.setFocus(101);
						setAccount(account);
					} else frame.setFocus(2);
					return;
				} catch (Exception e2) {
					info(e2.getMessage());
					if (loginCounter==0) {
						repaintPolozka();
						frame.setFocus(2);
						return;
					}
					loginCounter--;
					if (!runLoginDialog(account)) {
						repaintPolozka();
						frame.setFocus(2);
						return;
					}
				}
			} while (true);			
		}
	}

	protected boolean enteredParagonDiscount(String discount) {
		try {
			// Parses through Float.valueOf before building the Number, unlike the other entry
			// fields, which pass the text straight to Number. Text that Float rejects is reported
			// as a bad discount format.
			Number percentDiscount = new Number(Float.valueOf(discount));
			return enteredParagonDiscount(percentDiscount);
		} catch (NumberFormatException e) {
			error(Localization.getString("errorMessage.discount_bad_format"));
			return false;
		}
	}
	
	protected boolean enteredParagonDiscount(Number percentDiscount) {
		// An unchanged discount returns true without any rights check.
		if (!percentDiscount.equals(bill.getDiscount())) {
			UserAccount account = getUserAccount().clone();
			int loginCounter = 3;
			try {
				if (!setParagonDiscount(percentDiscount, account)) return false;
				setAccount(account);
				return true;
			} catch (Exception e1) {
				info(e1.getMessage());
				loginCounter--;
				if (!runLoginDialog(account)) return false;
				do {
					try {
						if (!setParagonDiscount(percentDiscount, account)) return false;
						setAccount(account);
						return true;
					} catch (SQLException e) {
						error(e.getMessage());
						logger.log(Level.SEVERE, "", e);
						return false;
					} catch (Exception e) {
						info(e.getMessage());
						if (loginCounter==0) return false;
						loginCounter--;
						if (!runLoginDialog(account)) return false;
					}
				} while(true);
			}
		}
		return true;		
	}

	protected boolean keyboardEAN(String value) {
		// Only text starting with '*' counts: "*123" hands "123" to consumeEan. Empty text returns
		// false before charAt is reached, and focus goes to the amount field only when consumeEan
		// accepts.
		if (value.length()>0 && value.charAt(0)=='*' && consumeEan(value.substring(1))) {
			frame.setFocus(1);
			return true;
		}
		return false;
	}

	/**
	 * Same rights-and-login pattern as the selling price: setCommodityDiscount throws for missing
	 * rights, a plain false result returns false without any login, and the clone reaches
	 * setAccount only after success.
	 */
	protected boolean enteredCommodityDiscount(Number percentDiscount, Number absoluteDiscount) {
		UserAccount account = getUserAccount().clone();
		int loginCounter = 3;
		try {
			if (!setCommodityDiscount(percentDiscount, absoluteDiscount,null, account)) return false;
			setAccount(account);
			return true;
		} catch (Exception e1) {
			e1.printStackTrace();
			info(e1.getMessage());
			loginCounter--;
			if (!runLoginDialog(account)) return false;
			do {
				try {
					if (!setCommodityDiscount(percentDiscount, absoluteDiscount,null, account)) return false;
					setAccount(account);
					return true;
				} catch (Exception e2) {
					info(e2.getMessage());
					if (loginCounter==0) return false;
					loginCounter--;
					if (!runLoginDialog(account)) return false;
				}
			} while(true);
		}			
	}

	/**
	 * Copies the current item into the entry fields. A commodity item fills code, name and unit
	 * (blank while no commodity is chosen), price, amount, fields 106 and 107 from getMarge and
	 * getRabate, and the discount in the form chosen by actualDiscountType. Any other item shows
	 * its name and amount 1 and clears 106 and 107.
	 */
	@Override
	protected void repaintPolozka() {
		if (actualBillItem instanceof WorkingBillCommodityItem) {
			WorkingBillCommodityItem wItem = (WorkingBillCommodityItem)actualBillItem;
			if (wItem.getCommodity() == null) {
				frame.setField(0, "");
				frame.setField(6, "");
				frame.setField(7, "");
			} else {
				frame.setField(0, "" + wItem.getCommodity().getCommodity().getCommodityCode());			
				frame.setField(6, "" + wItem.getCommodity().getCommodity().getCommodityName());
				frame.setField(7, "" + wItem.getCommodity().getCommodity().getUnit());
			}
			frame.setField(2, wItem.getUnitPriceWithVat());
			frame.setField(1, wItem.getAmount());
			frame.setField(106, wItem.getMarge());
			frame.setField(107, wItem.getRabate());
			if (actualDiscountType) {
				frame.setField(100, true);
				frame.setField(101, wItem.getRelativeDiscount());
			} else {
				frame.setField(100, false);
				frame.setField(101, wItem.getAbsoluteDiscount());
			}
			frame.setField(8, wItem.getTotalPriceWithVat(3, false));
		} else {
			frame.setField(0, "");			
			frame.setField(6, actualBillItem.getItemName()+"");
			frame.setField(7, "");
			frame.setField(2, actualBillItem.getUnitPriceWithVat());
			frame.setField(1, Number.ONE);
			frame.setField(8, actualBillItem.getTotalPriceWithVat(3, false));
			frame.setField(106, null);
			frame.setField(107, null);
		}	
		// Field 9 gets the bill total on every repaint, whatever the item type.
		frame.setField(9, getTotalPrice());
		
		// With a secondary currency, field 11 shows its code and field 10 the total converted to
		// two decimals. An inverted rate multiplies (100 at 0.04 gives 4.00); otherwise the total
		// is divided (100 at 25 gives 4.00). Without a rate, field 10 gets the fixed value written
		// here. Without a secondary currency, field 11 is cleared and field 10 is left as it was.
		Currency euro = ERPSingleton.getPos().getSecondaryDisplayedCurrency();
		if (euro==null) {
			frame.setField(11, null);
		} else {
			frame.setField(11, euro.getCurrencyCode());
			ExchangeRate exchangeRate = helper.Currency.getExchangeRate(euro);
			if (exchangeRate==null) {
				frame.setField(10, new Number(9.9999999999E08));
			} else {
				Number euroPrice;
				if (exchangeRate.isInvert()) {
					euroPrice = getTotalPrice().multiply(exchangeRate.getExchangeRate()).round(2);
				} else {
					euroPrice = getTotalPrice().divide(exchangeRate.getExchangeRate()).round(2);
				}
				frame.setField(10, euroPrice);
			}
		}
		// The frame's action type follows the current item on every repaint.
		frame.setActionType(actualBillItem.getActionType());
	}
	/**
	 * Dispatches the code field by its first character. Empty input opens search-by-code via
	 * command 7, '*' is an EAN, '+' pays, '/' runs textCommand, '-' removes an item using the rest
	 * of the text, and anything else is looked up as a commodity code.
	 */
	protected void enteredCommodityCode(String newValue) {
		if (newValue.equals("")) { // no enter value
			userCommand(7, false, null);
			return;
		}
		if (keyboardEAN(newValue)) return; // EAN code
		repaintPolozka();
		switch (newValue.charAt(0)) {
			case '+': // default payment
				// The setup chooses the dialog for '+'. Only values 1 to 4 are used; anything
				// else, including null, means 1, so a setting of 5 still opens the type 1 dialog.
				Integer x = ERPSingleton.getConfig().getStandardSetup().getPaymentTypeDialogForPlus();
				int t = 1;
				if (x!=null) {
					if (x.intValue()==1) t = 1;
					else if (x.intValue()==2) t = 2;
					else if (x.intValue()==3) t = 3;
					else if (x.intValue()==4) t = 4;
				}
				if (userCommand(9,t,null)) {
					repaintPolozka();
					return;
				}
				break;
			case '/':
				if (textCommand(newValue.substring(1))) {
					repaintPolozka();
					return;
				}
				break;
			case '-':
				// The text after '-' reaches removeBillItem unparsed, the same string form command
				// 44 builds from a row number and command 48 passes as "-".
				removeBillItem(newValue.substring(1));
				clearActualBillItem();
				repaintPolozka();
				break;
			default:
				// When setCommodity refuses the code, search-by-code opens so the cashier can pick
				// from the list instead.
				if (setCommodity(newValue)) {
					frame.setFocus(1);
				}
				else userCommand(7, false, null);
				return;
		}
	}

	/**
	 * Disables the frame for the whole payment and re-enables it on every return path. Returns
	 * true only when the recapitulation dialog is submitted or printBillToFm succeeds.
	 */
	protected boolean paymentCommand(int type) {
		frame.setEnabled(false);
		if (canPay()) {
			// A return reason is asked for only when the POS requires it, none is stored yet, and
			// the bill holds returned or annulled commodity or is a pure deposit refund (negative
			// deposit, no items). Cancelling that dialog aborts the payment.
			if (ERPSingleton.getPos().isNeededReturnCommodityReason() && 
					(bill.containReturnCommodity() || bill.containAnnulmentCommodity()
							|| (bill.getDeposit().compareTo(Number.ZERO)<0 && bill.getItemCount()==0)) && 
					(bill.getReturnCommodityReason()==null || bill.getReturnCommodityReason().equals(""))) {
				getReturnCommodityReasonController().runDialog(bill);
				if (getReturnCommodityReasonController().isCanceled()) {
					frame.setEnabled(true);
					return false;
				}
			}
			// The date check against the last paragon date runs before any payment dialog opens,
			// so a refused date costs the cashier no input.
			if (!validateDate(ERPSingleton.getLastParagonDate())) {
				frame.setEnabled(true);
				return false;
			}
			// The clone collects any logins made inside doPayment and is the account the paragon
			// is passed on with; the logged-in account is not changed here.
			UserAccount account = getUserAccount().clone();
			if (doPayment(type,account)) {
				if (ERPSingleton.getConfig().getStandardSetup().isShowConfirmPaymentDialog())
				{
					getPaymentRecapitulationController().runDialog(bill, account);
					if (getPaymentRecapitulationController().isSubmitted()) {
						frame.setEnabled(true);
						return true;
					} else {
						frame.setEnabled(true);
						return false;
					}
				} else {
					boolean status = printBillToFm(bill,account);
					frame.setEnabled(true);
					return status;
				}
			}			
		} else {
			info(Localization.getString("errorMessage.payment.nothing_to_pay"));
			frame.setEnabled(true);
			return false;
		}
		frame.setEnabled(true);
		return false;
	}
	/**
	 * Hands the bill to FM and closes the sale, holding the FM object's monitor for the whole
	 * sequence so other code synchronizing on it cannot interleave. Returns false on a not-ready
	 * state, a non-OK status or any exception, and true otherwise.
	 */
	public boolean printBillToFm(WorkingBill bill, UserAccount account) {
		synchronized (ERPSingleton.getFM()) {
			try {	
				if (!FM.isFMReady()) {
				   error(FM.getFMStatus());
				   return false;
				}
				bill.setUser(account.getUser());

				// Starting from the OK status lets training mode, which skips openPosForDay,
				// continue into the paragon steps.
				long status = ERPSingleton.getFM().getOkStatus();
				
				// A bill receives its internal sequence number only once; a bill retried after a
				// failure keeps the number it already has.
				if (bill.getInternalSequence()==null) 
					bill.setInternalSequence(sk.tallemex.pos.data.db.controller.WorkingBill.getNextSequencerId("record_working.internal_sequence"));					

				if (!ERPSingleton.getPos().isTrainingMode()) {
					status = FM.openPosForDay(ERPSingleton.getCompany(), ERPSingleton.getPos());
				}

				if (ERPSingleton.getFM().isFmOk(status)) {
					// Grouping runs before the drawers open and before openParagon, so FM receives
					// the grouped items.
					if (ERPSingleton.getConfig().isGroupSameItemOnParagon()) bill.groupSameItem(ERPSingleton.getConfig().isGroupSameItemOnParagonIgnoreAction());
					// Drawer numbers go into a set so each drawer opens once: a cash and a card
					// payment both mapped to drawer 1 open it a single time. The change payment
					// adds its drawer only when its amount is non-zero.
					Set<Integer> drawers = new HashSet<Integer>();
					for (int i=0; i<bill.getPaymentCount(); i++) {
						drawers.add(bill.getPaymentAt(i).getPaymentType().getOpenDrawerNumber());
					}					
					if (bill.getReturnPayment().getAmount().compareTo(Number.ZERO)!=0)
						drawers.add(bill.getReturnPayment().getPaymentType().getOpenDrawerNumber());
					for (Integer drawerNumber : drawers) {
						openDrawer(drawerNumber);
					}
                                        status = FM.openParagon(ERPSingleton.getPos().isTrainingMode(), 1L, bill);
                                        if (ERPSingleton.getFM().isFmOk(status)) {
                                            // elj is filled by closeParagon and then passed to
                                            // finishSelling, so these calls must keep this order.
                                            StringBuilder elj = new StringBuilder();
                                            status = FM.closeParagon(bill, elj);
                                            if (ERPSingleton.getFM().isFmOk(status)) {
                                                // vytlaci kopiu paragonu
                                                FM.paragonCopy(bill);
                                                if (finishSelling(getUserAccount(), elj)) {
                                                    Bill hBill = getLastParagon();
                                                    // After a successful finishSelling, the last stored
                                                    // paragon is reloaded for the follow-up prints. A
                                                    // failing shipment-order print is only logged and
                                                    // does not affect the result.
                                                    if (ERPSingleton.getPos().isPrintShipmentOrder() && dialogYesNo(Localization.getString("main_frame.print_shipment_order"))){
                                                        try {
                                                            ShipmentOrder.print(hBill, 1, frame);
                                                        } catch (Exception ex) {
                                                            logger.log(Level.SEVERE, ex.getMessage(),ex);
                                                        }
                                                    }
                                                    // The warehouse order dialog runs for ordinary sales
                                                    // when it is enabled or the POS type starts with
                                                    // "restaurant". A bill with a full-cancellation
                                                    // source instead reloads the commodity list.
                                                    if (bill.getFullCancellationFrom()==null) {
                                                        if (ERPSingleton.getConfig().getStandardSetup().getPrintCommodityOrderToWarehouse().isEnabled() ||
                                                                ERPSingleton.getConfig().getPosType().startsWith("restaurant")) {
                                                            getPrintCommodityOrderToWarehouseController().runDialog(hBill);
                                                        }
                                                    } else reloadCommodityList();
                                                    // A new bill for the POS customer replaces the
                                                    // finished one, and it is created only after
                                                    // finishSelling succeeds.
                                                    createBill(ERPSingleton.getCompany(), ERPSingleton.getPos().getCustomer(), false); 	 											
                                                }
                                            }
                                        }
				}				
				// Any non-OK status from openPosForDay, openParagon or closeParagon ends here.
				// destroyParagon gets a description that includes the status number, the message
				// is logged and shown, and false is returned.
				if (!ERPSingleton.getFM().isFmOk(status)) {
					ERPSingleton.getFM().
						destroyParagon(Localization.getString("FM.paragon_cancelled_description") + " ERROR [" + status + "]");
					logger.log(Level.SEVERE, ERPSingleton.getFM().getErrorMessage(status), new Exception(""));
					error(ERPSingleton.getFM().getErrorMessage(status));
					return false;
				}		
			} catch (SQLException e) {
				e.printStackTrace();
				error(e.getMessage());
				logger.log(Level.SEVERE, "", e);
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				logger.log(Level.SEVERE, "", e);
				info(e.getMessage());
				return false;
			}
		}
		return true;
	}

	/**
	 * Stores the mode and tells the frame which list to use (1 select, 2 search) and which key
	 * (true code, false name), moving focus and the remembered cursor to field 0 for code or 6 for
	 * name. Unknown values reset to normal without moving focus.
	 */
	private void setBehaviour(int behaviour) {
		switch (behaviour) {
			case BEHAVIOUR_SELECT_COMMODITY_BY_CODE:
				behaviourType = behaviour;
				getFrame().setBehaviour(1,true);
  		    	getFrame().setFocus(0);
  		    	getFrame().setLastCursorPosition(0);
				break;
			case BEHAVIOUR_SELECT_COMMODITY_BY_NAME:
				behaviourType = behaviour;
				getFrame().setBehaviour(1,false);
  		    	getFrame().setFocus(6);
  		    	getFrame().setLastCursorPosition(6);
				break;
			case BEHAVIOUR_SEARCH_COMMODITY_BY_CODE:
				behaviourType = behaviour;
				getFrame().setBehaviour(2,true);
  		    	getFrame().setFocus(0);
  		    	getFrame().setLastCursorPosition(0);
				break;
			case BEHAVIOUR_SEARCH_COMMODITY_BY_NAME:
				behaviourType = behaviour;
				getFrame().setBehaviour(2, false);
  		    	getFrame().setFocus(6);
  		    	getFrame().setLastCursorPosition(6);
				break;
			default:
				behaviourType = BEHAVIOUR_NORMAL;
				getFrame().setBehaviour(0, false);
		}
	}
	
	/**
	 * Switching between percent and absolute reapplies the number now in field 101 under the new
	 * meaning, so 10 becomes either 10 % or an amount of 10. The flag flips and the item repaints
	 * only if that discount is accepted, so a refused switch keeps the old type.
	 */
	private void setDiscountType(Boolean percentDiscount) {
		if (actualDiscountType != percentDiscount.booleanValue()) {
			boolean status = true;
			Number discount = new Number(frame.getField(101));
			if (percentDiscount) {
				status = enteredCommodityDiscount(discount, Number.ZERO);
			} else {
				status = enteredCommodityDiscount(Number.ZERO, discount);
			}
			if (status) {
				actualDiscountType = percentDiscount;
				repaintPolozka();
			}
		}
	}

	/**
	 * Set by command 9 for the whole payment. userCommand's monitor is reentrant and does not stop
	 * calls made by the paying thread itself; this flag makes every command return false until
	 * command 9 clears it.
	 */
	private boolean paymentNow = false;
	/**
	 * Handles numbered commands from the frame inside one monitor on this controller. Each case
	 * returns whether the command was handled or succeeded. Types not matched here, and 10006
	 * outside a select or search mode, go to the superclass. Most cases that touch the bill return
	 * false when no user is logged in.
	 */
	@Override
	public boolean userCommand(int type, Object param1, Object param2) {
		synchronized (this) {
			// ak je paymentNow v stave true tak neriesi nic
			if (paymentNow) {
				System.out.println("System is in payment state. Action '" + type + "' is cancelled!");
				return false;
			}
			switch (type){
				case 3:
					if (!getUserAccount().isLogged()) return false;
					return true;
				// Commands 7 and 8 choose select mode when param1 is true and search mode
				// otherwise, by code or by name respectively.
				case 7:
					if (!getUserAccount().isLogged()) return false;
					if ((Boolean) param1) this.setBehaviour(BEHAVIOUR_SELECT_COMMODITY_BY_CODE);
					else this.setBehaviour(BEHAVIOUR_SEARCH_COMMODITY_BY_CODE);
					return true;
				case 8:
					if (!getUserAccount().isLogged()) return false;
					// Leaving normal mode for the name search carries what was typed in the code
					// field into the name field and empties the code field.
					if (behaviourType==BEHAVIOUR_NORMAL) {
						frame.setField(6, frame.getField(0));
						frame.setField(0, "");
					}
					if ((Boolean) param1) this.setBehaviour(BEHAVIOUR_SELECT_COMMODITY_BY_NAME);
					else this.setBehaviour(BEHAVIOUR_SEARCH_COMMODITY_BY_NAME);
					return true;
				// Leaves a select or search mode and repaints the item; in normal mode the command
				// falls through to the superclass.
				case 10006:
					if (behaviourType!=BEHAVIOUR_NORMAL) {
						this.setBehaviour(BEHAVIOUR_NORMAL);
						frame.setFocus(0);
						repaintPolozka();
						return true;
					}
					break;
				case 42:
					getFrame().setFilter(
							frame.getField(0),
							frame.getField(6));
					return true;
				case 43:
					getFrame().search((String)param1, (Integer)param2);
					return true;
				// A chosen list row is reopened as a CommodityAmount by code, warehouse and batch
				// and offered to setCommodity. False when no row was passed or setCommodity
				// refuses it.
				case 41: {
					if (param1!=null) {
						this.setBehaviour(BEHAVIOUR_NORMAL);
						CommodityListItem item = (CommodityListItem)param1;
						CommodityAmount t = CommodityAmount.open(item.getCommodityCode(), item.getWarehouseCode(), item.getCommodityBatch());
						if (setCommodity(new Commodity(t.getCommodity()),t.getWarehouse(), t.getCommodityBatch())) {
							frame.setFocus(1);
							return true;
						}
					}
					return false;
				}
				case 6: {
					if (!getUserAccount().isLogged()) return false;
					WorkingBillItem billItem = getActualBillItem();
					if (billItem!=null && billItem instanceof WorkingBillCommodityItem) {
						WorkingBillCommodityItem wItem = (WorkingBillCommodityItem)billItem;
						if (wItem.getCommodity()!=null && (wItem.getCommodity().getCommodity()!=null || wItem.getCommodity().getWarehouse()!=null)) {
							// The discount dialog opens only for a commodity item that has a
							// commodity or a warehouse set; the command reports true either way.
							getDiscountController().runDialog(billItem.getTotalPriceWithVat(1, false), wItem.getRelativeDiscount(), wItem.getAbsoluteDiscount());
						}
					}
					return true;
				}
				case 24:
					if (!getUserAccount().isLogged()) return false;
					if (getSelectBookingControllerOld().runDialog()) {
						addBookingCommodity(getSelectBookingControllerOld().getItems(),getSelectBookingControllerOld().getCustomerPerson(), getSelectBookingControllerOld().getBookingName());
					}
					getFrame().setFocus(0);
					return true;
				case 25:
					if (!getUserAccount().isLogged()) return false;
					if (getSelectReservationControllerOld().runDialog()) {
						addReservationCommodity(getSelectReservationControllerOld().getItems());
					}
					getFrame().setFocus(0);
					return true;
				case 26:
					if (!getUserAccount().isLogged()) return false;
					getSelectReservationController().showReservationListDialog(this, bill);
					getFrame().setFocus(0);
					return true;
				case 27:
					if (!getUserAccount().isLogged()) return false;
					BussinessPartner bp = BussinessPartner.create();
					// A still-unsaved customer already on the bill is edited again instead of a
					// blank new partner.
					if (bill.getCustomer().isNew()) bp = bill.getCustomer();
					if (getNewCustomerController().runDialog(bp)) setCustomer(getNewCustomerController().getCustomer());
					getFrame().setFocus(0);
					return true;
				// Command 28 accepts any parsable deposit, negative ones included. A cancelled
				// input returns false and bad text shows a format error; both put focus back on
				// the code field.
				case 28:
					if (!getUserAccount().isLogged()) return false;
					String sValue = bill.getDeposit().toString();
					try {
						sValue = MsgUtils.showInputDialog(Localization.getString("main_frame.set_deposit"), getFrame(), sValue);
						if (sValue==null) {
							getFrame().setFocus(0);
							return false;
						}
						Number value = new Number(sValue);
						setDeposit(bill, value);
						getFrame().setFocus(0);
						return true;
					} catch (NumberFormatException e) {
						error(Localization.getString("errorMessage.deposit_bad_format"));
						getFrame().setFocus(0);
						return false;
					}
				// Command 39 accepts only zero or positive deposits and also drops the link to a
				// deposit accounted from an earlier paragon.
				case 39:
					if (!getUserAccount().isLogged()) return false;
					sValue = bill.getDeposit().toString();
					try {
						sValue = MsgUtils.showInputDialog(Localization.getString("main_frame.set_deposit"), getFrame(), sValue);
						if (sValue==null) {
							getFrame().setFocus(0);
							return false;
						}
						Number value = new Number(sValue);
						if (value.compareTo(Number.ZERO)<0) {
							error(Localization.getString("errorMessage.deposit_bad_format"));
							getFrame().setFocus(0);
							return false;
						} else {
							setDeposit(bill, value);
							bill.setAccountedDepositFrom(null); 
							getFrame().setFocus(0);
							return true;
						}
					} catch (NumberFormatException e) {
						error(Localization.getString("errorMessage.deposit_bad_format"));
						getFrame().setFocus(0);
						return false;
					}					
				case 40:
					if (!getUserAccount().isLogged()) return false;
					// Accounting a found deposit links that paragon and sets this bill's deposit
					// to the negated unaccounted rest, so 50.00 still open becomes a deposit of
					// -50.00. The link is made only when the confirmation returns 0.
					if (getFindDepositController().runDialog(bill.getAccountedDepositFrom())) {
						Bill dBill = getFindDepositController().getSelectedBill();
						if (dBill==null) {
							error(Localization.getString("errorMessage.paragon_not_exist"));
						} else {
							SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
							Date d = dBill.getDate();
							if (MsgUtils.showYesNoDialog(Localization.getString("main_frame.confirm_deposite") + "\n" + 
									dBill.getBillNumber() + " " + sdf.format(d) + " " + dBill.getDeposit().toString()) == 0) {
								bill.setAccountedDepositFrom(dBill);
								if (bill.getAccountedDepositFrom()==null) setDeposit(bill, Number.ZERO);
								else setDeposit(bill, bill.getAccountedDepositFrom().getNotAccountedDeposit().negate());
							}
						}
					}
					getFrame().setFocus(0);
					return true;
				case 29:
					enteredCommodityCode((String)param1);
					return true;
				case 30:
					return consumeEan((String)param1);
				case 31:
					enteredCommodityAmount((String)param1);
					return true;
				case 32:
					enteredCommoditySellingPrice((String)param1);
					return true;
				case 33:
					return enteredParagonDiscount((String)param1);
				case 34:
					return enteredCommodityDiscount((Number)param1, (Number)param2);
				// Bills are switched only when the POS allows open bills, but the command reports
				// true in either case.
				case 35:
					if (ERPSingleton.getPos().isAllowOpenedBill()) {
						changeBill((String)param1,(Integer)param2);						
					}
					return true;
				case 36:
					setDiscountType((Boolean)param1);
					return true;
				case 37:
					return enteredCommodityDiscount((String)param2,(Boolean)param1);
				case 38:
					try {
						// Rejects a current item whose real amount is zero. After addItemToBill,
						// billChanged(4) refreshes the screen and focus returns to the code field.
						if (actualBillItem.getRealAmount().compareTo(Number.ZERO)==0) {
							error(Localization.getString("errorMessage.cannot_add_zero_amount_to_paragon"));
							return false;
						}
						addItemToBill(actualBillItem);
						billChanged(4);
						getFrame().setFocus(0);
						return true;
					} catch (Exception e) {
						error(e.getMessage());
						logger.log(Level.SEVERE, e.getMessage(), e);
						return false;
					}	
				case 44: {
                	// Table rows are 0-based while removeBillItem receives a 1-based number as
                	// text, so row 0 becomes "1". No selection (-1) returns false.
                	int index = getFrame().getSelectedItem();
                	if (index<0) return false;
					removeBillItem((index+1)+"");
					repaintPolozka();
					return true;
				}
				case 45: {
					// Unlike setAccount, a successful login here replaces the global account
					// whatever the security setting; createBill later restores
					// defaultSystemAccount.
					UserAccount account = getUserAccount().clone();
					if (runLoginDialog(account)) {
						ERPSingleton.setUserAccount(account.clone());
						frame.setField(103, account.getUser().getName());
					}
					return true;
				}
				case 47:
					// Recomputes fields 106 and 107 from a typed unit price against the stock
					// price without changing the item. Blank text counts as 0 and unparsable text
					// only warns.
					try {
						Number unitPrice;
						if (((String)param1).trim().equals("")) unitPrice = Number.ZERO;
						else unitPrice = new Number((String)param1);
						if (actualBillItem instanceof WorkingBillCommodityItem) {
							WorkingBillCommodityItem wItem = (WorkingBillCommodityItem)actualBillItem;
							frame.setField(106, WorkingBillCommodityItem.calculateMarge(unitPrice, wItem.getUnitStockPriceWithVat()));
							frame.setField(107, WorkingBillCommodityItem.calculateRabate(unitPrice, wItem.getUnitStockPriceWithVat()));
						}
					} catch (Exception e) {
						warning(Localization.getString("errorMessage.amount_bad_format"));
					}					
					return true;
				case 48:
					// After confirmation, removeBillItem("-") clears the items and the current
					// item is reset.
					if (dialogYesNo(Localization.getString("main_frame.remove_all_items"))) {
						removeBillItem("-");
						clearActualBillItem();
						repaintPolozka();		
						getFrame().setFocus(0);
					}
					return true;
				case 51:
					getHelpController().runDialog();
					return true;
				case 52:
					if (!getUserAccount().isLogged()) return false;
					// billChanged(7) runs only when the grouping dialog reports a change.
					if (getGroupItemController().runDialog(bill))
						billChanged(7);
					getFrame().setFocus(0);
					return true;	
				case 53: {
					// Ensures a rate for the secondary currency. A stored non-zero rate is reused.
					// If no rate is found for today either, a user with the set-exchange-rate
					// right types one, which is stored and followed by billChanged(1). Returns
					// false when there is no secondary currency, when input is cancelled or
					// malformed, and when a rate for today is found.
					Currency euro = ERPSingleton.getPos().getSecondaryDisplayedCurrency();
					if (euro==null) return false;
					ExchangeRate exchangeRate = helper.Currency.getExchangeRate(euro);
					if (exchangeRate!=null && exchangeRate.getExchangeRate().compareTo(Number.ZERO)!=0) {
						ERPSingleton.setExchangeRate(euro.getCurrencyCode(), exchangeRate);
						return true;
					}
					exchangeRate = helper.Currency.getExchangeRate(euro, new Date(System.currentTimeMillis()));
					if (exchangeRate==null) {
						UserAccount account = getUserAccount().clone();
						if (!account.canSetExchangeRate()) { 
							int loginCounter=3; 
							do { 
								if (!account.canSetExchangeRate()) { 
									error(Localization.getString("errorMessage.cannot_set_exchange_rate")); 	 
									if (loginCounter<=0) return false; 
									loginCounter--; 
									if (!runLoginDialog(account,true)) return false; 
								} else break; 
							} while (true);
						}
						
						try {
							sValue = MsgUtils.showInputDialog(Localization.getString("dialog.payment.set_exchange_rate")+" [" + euro.getCurrencyCode() + "]", 
									frame, "");
							if (sValue==null) return false;
							exchangeRate = new ExchangeRate(new Number(sValue));
							ERPSingleton.setExchangeRate(euro.getCurrencyCode(), exchangeRate);
						} catch (NumberFormatException e) {
							error(Localization.getString("errorMessage.exchange_rate_bad_format"));
							return false;
						}
						billChanged(1);
						return true;
					}
					return false;
				}
				case 60: {
					// Sets a discount for the current item and, through createBillItem, for every
					// later item of this paragon; createBill resets it to zero.
					String discount = MsgUtils.showInputDialog(Localization.getString("dialog.set_discount"), getFrame(), paragonDiscountForItem.toString());
					if (discount!=null) {
						try {
							Number n = new Number(discount);
							UserAccount account = getUserAccount().clone();
							// The entered percentage may not exceed the account's maximum
							// commodity discount. With a maximum of 10, entering 15 asks for up to
							// three logins of a user allowed more.
							if (account.getMaximumCommodityDiscount().compareTo(n)<0) {
								int loginCounter = 3;
								do {
									if (account.getMaximumCommodityDiscount().compareTo(n)<0) {
										error(Localization.getString("errorMessage.max_discount_exceed"));
										if (loginCounter <= 0) return false;
										loginCounter--;
										if (!runLoginDialog(account,true)) return false;
									} else break;
								} while (true);
							}
							// Stored before the current item is updated, so createBillItem already
							// uses it for items created afterwards.
							paragonDiscountForItem = n;
							if (!enteredCommodityDiscount(paragonDiscountForItem, Number.ZERO)) return false;
							userWithParagonDiscountForItem = account.getUser();
							billChanged(4);
							return true;
						} catch (NumberFormatException e) {
							MsgUtils.error(Localization.getString("errorMessage.bad_format"));
							return true;
						}
					}
					return true;
				}
				case 61: {
					if (!getUserAccount().isLogged()) return false;
					UserAccount account = getUserAccount().clone();
					// Taking a reservation needs the reservation right, checked with the same
					// three-login pattern.
					if (!account.canDoReservation()) {
						int loginCounter = 3;
						do {
							if (!account.canDoReservation()) {
								error(Localization.getString("errorMessage.cannot_finish_paragon"));
								if (loginCounter <= 0) return false;
								loginCounter--;
								if (!runLoginDialog(account)) return false;
							} else break;
						} while (true);
					}
					// When the reservation dialog reports success, the working bill is removed and
					// a fresh one created. A failed removal is shown, but the new bill is still
					// created.
					if (getSelectReservationController().showReservationNewDialog(account, bill)) {
						try {
							BillFunctions.removeBill(bill);
						} catch (Exception e) {
							error(e.getMessage());
						}
						createBill(true);
					}
					getFrame().setFocus(0);
					return true;
				}
				case 62: {
					CommodityListItem item = (CommodityListItem)param1;
					getSelectReservationController().showReservationForCommodity(item.getCommodityCode(), item.getCommodityName(), item.getWarehouseCode());
					return true;
				}
				case 5:
					if (!getUserAccount().isLogged()) return false;
					getSelectOdberatelController().runDialog();
					// The customer changes only when the dialog leaves a selection; a cancelled
					// dialog keeps the current one.
					if ( getSelectOdberatelController().getOdberatel()!=null) { 
						setCustomer(this.selectOdberatelController.getOdberatel());
					}
					getFrame().setFocus(0);
					return true;
				// Payment flow. Synchronization pauses, the customer display shows the amount due,
				// and whether the bill holds returned commodity is read before paying, because a
				// successful print ends with createBill. For such bills the last paragon is
				// reprinted as many times as the setup says. The bill refresh, display reset,
				// resumed synchronization and cleared flag follow whatever the outcome, and the
				// command returns false.
				case 9:
					paymentNow = true;
					if (ERPSingleton.getSynchronizer()!=null) ERPSingleton.getSynchronizer().setSynchronizationPaused(true);
					showNeedToPay(bill);
					boolean returnment = bill.containReturnCommodity();
					int paymentType = ((Integer)param1).intValue();
					if (paymentCommand(paymentType)) {
						// ak bol vratenyka polozka takyto paragon musi byt vytlaceny x krat
						System.out.println("Returnment: "+returnment);
						if (returnment) {
							System.out.println("ParagonCopy: "+ERPSingleton.getConfig().getStandardSetup().getFullCancelationParagonCopy());
							try {
								for (int i=0; i<ERPSingleton.getConfig().getStandardSetup().getFullCancelationParagonCopy(); i++) {
									ERPSingleton.getFM().repeatedPrintLastParagon();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					
					billChanged(19);
					clearDisplay();
					printDisplay(Localization.getString("pos.display.welcome"));

					if (ERPSingleton.getSynchronizer()!=null) ERPSingleton.getSynchronizer().setSynchronizationPaused(false);
					paymentNow = false;
					return false;
				case 10029:
					return setSaleOrTrainingMode();
				case 2: {
					if (!getUserAccount().isLogged()) return false;
					// Cash in/out needs the add-or-remove-cash right with up to three logins, and
					// the dialog runs under that possibly different account.
					UserAccount account = getUserAccount().clone();
                    if (!account.canAddOrRemoveCash())
                    {
						int loginCounter = 3;
						do {
							if (!account.canAddOrRemoveCash()) {
								error(Localization.getString("errorMessage.cannot_add_remove_cash"));
								if (loginCounter <= 0) return false;
								loginCounter--;
								if (!runLoginDialog(account)) return false;
							} else break;
						} while(true);
                    }
            		getCashController().runCashDialog(account);
            		frame.setFocus(0);
            		return true;
				}
				case 16:
					// After the superclass handles the login, the logged-in account becomes the
					// default that createBill restores, and its name is shown in field 103.
					super.userCommand(type, param1, param2);
					if (getUserAccount().isLogged()) {
						defaultSystemAccount = getUserAccount();
						getFrame().setField(103,defaultSystemAccount.getUser().getName());
					}
					return true;
				// These report and cash dialogs open without a login check.
				case DAILY_CLOSURE_DIALOG:
					getClosureController().runDialog();
					return true;
				case MONTHLY_REPORT_DIALOG:
					getMonthlyReportController().runDialog();
					return true;
				case INTERVALOVA_UZAVIERKA_DATUM:
					getIntervalReportDateController().runDialog();
					return true;
				case INTERVALOVA_UZAVIERKA_CISLO:
					getIntervalReportNumberController().runDialog();
					return true;
				case REFUND_ASSETS:
					getRefundAssetsController().runDialog();
					return true;
				case PAY_BROKERING:
					getPayBrokeringController().runDialog();
					return true;
				case 11:
					// Commands 11 and 10 open the paragon list and the cash list; only the paragon
					// list receives this controller.
					if (!getUserAccount().isLogged()) return false;
					getParagonListController().runDialog(this);
					getFrame().setFocus(0);
					return true;
				case 10:
					if (!getUserAccount().isLogged()) return false;
					getCashListController().runDialog();
					getFrame().setFocus(0);
					return true;
				// Shipper payment. It needs the finish-paragon right and asks for a shipper
				// number; empty or cancelled input ends quietly. It locks that number through the
				// synchronizer's ShipperBridge, shows its details, and once confirmed loads its
				// items into the bill and marks it paid. The lock is released on both the normal
				// and the exception path.
				case 63: {
					if (!getUserAccount().isLogged()) return false;
					
					UserAccount account1 = getUserAccount().clone();
					if (!account1.canFinishParagon()) {
						int loginCounter = 3;
						do {
							if (!account1.canFinishParagon()) {
								error(Localization.getString("errorMessage.cannot_finish_paragon"));
								if (loginCounter <= 0) return false;
								loginCounter--;
								if (!runLoginDialog(account1)) return false;
							} else break;
						} while (true);
					}					
					
					String dl = MsgUtils.showInputDialog(Localization.getString("dialog.shipper.set_shipper_number"), getFrame(), "");
					if (dl==null || dl.equals("")) {
						getFrame().setFocus(0);
						return true;
					}
					
					// Casts the synchronizer to Shipper, so this command throws ClassCastException
					// with any other synchronizer type, which the catch below does not cover.
					ShipperBridge bridge = ((Shipper)ERPSingleton.getSynchronizer()).getShipperBridge();
					try {
						if (!bridge.lock(ERPSingleton.getCompany().getIco(), dl, true)) {
							error(Localization.getString("errorMessage.cannot_lock_shipper"));
							getFrame().setFocus(0);
							return true;
						}
						ShipperInfo info = bridge.getInformation(ERPSingleton.getCompany().getIco(), dl);
					
						// A missing or already paid shipper only shows an error; nothing is
						// loaded, and the lock is still released below.
						if (info==null) {
							error(Localization.getString("errorMessage.shipper_not_exist"));
						} else if (info.isPayed()) {
							error(Localization.getString("errorMessage.shipper_is_payed"));
						} else {
							StringBuilder sb = new StringBuilder();
							sb.append(Localization.getString("dialog.shipper.shipper_number"));
							sb.append(": ");
							sb.append(dl);
							sb.append("\n");
							
							SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
							
							sb.append(Localization.getString("dialog.shipper.shipper_creation_date"));
							sb.append(": ");
							sb.append(sdf.format(info.getDate()));
							sb.append("\n");
							sb.append(Localization.getString("dialog.shipper.customer"));
							sb.append(": ");
							sb.append(info.getCustoremId());
							sb.append("\n");
							sb.append(Localization.getString("dialog.shipper.total_price"));
							sb.append(": ");
							sb.append(info.getTotalPrice().toString(2));
							sb.append("\n");
							sb.append("\n");
							sb.append(Localization.getString("dialog.shipper.info"));
							if (MsgUtils.showYesNoDialog(sb.toString(),getFrame())==0) {
								BussinessPartner customer = BussinessPartner.open(info.getCustoremId());
								// An unknown customer id stops the import before any item is
								// touched.
								if (customer==null) {
									error(Localization.getString("errorMessage.shipper_customer_not_exist"));
								} else {
									boolean error = false;
									// Items are sold on one statement inside a transaction. An
									// SQLException rolls it back and sets error, so the customer
									// and the paid mark are skipped.
									Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
									try {
										ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
										for (int i=0; i<info.getItems().size(); i++) {
											ShipperInfoItem siItem = info.getItems().get(i);
											WorkingBillCommodityItem wBillItem = new WorkingBillCommodityItem();											
											wBillItem.setAmount(siItem.getAmount());
											wBillItem.setUnitPriceWithVat(siItem.getPrice());
											// An unknown warehouse stops the loop with error set;
											// items added before it stay on the bill.
											Warehouse warehouse = Warehouse.open(ERPSingleton.getPos().getPosNumber(), siItem.getWarehouseCode()); 
											if (warehouse==null) {
												error(Localization.getString("errorMessage.shipper_warehouse_not_exist") + " ["+siItem.getWarehouseCode()+"]");
												error = true;
												break;
											}
											
											sk.tallemex.pos.data.dao.Commodity commodity =
												sk.tallemex.pos.data.db.controller.Commodity.open(ERPSingleton.getPos().getPosNumber(), siItem.getCommodityCode());
											Commodity hCommodity = new Commodity(commodity);
											ConcreteCommodity cCommodity = new ConcreteCommodity(warehouse, hCommodity, siItem.getCommodityBatch());
											wBillItem.setCommodity(cCommodity);
											wBillItem.sellAmount(stmt, Number.ONE, true);
											// A bill already marked as refund asset and holding
											// items cannot take shipper items. This exception is
											// not an SQLException, so it skips the rollback,
											// passes the finally, and reaches the outer catch,
											// which logs it and unlocks.
											if (bill.isRefundAsset() && bill.getItemCount() > 0) {
												throw new Exception(Localization.getString("errorMessage.paragon_is_refund_asset"));
											}
											bill.setRefundAsset(false);
											bill.add(wBillItem);
										}
									} catch (SQLException e) {
										logger.log(Level.SEVERE, e.getMessage(), e);
										if (stmt!=null) {
											try {
												ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
											} catch (SQLException exc) {
												logger.log(Level.SEVERE, "", exc);
											}
										}
										error = true;
									} finally {
										try {
											stmt.close();
										} catch (SQLException exc) {
											logger.log(Level.SEVERE, "", exc);
										}
									}		
									// billChanged(3) runs whether or not an error occurred, so
									// items already added appear on screen.
									billChanged(3);
									if (!error) {
										bill.setCustomer(customer);
										if (!bridge.setAsPayed(ERPSingleton.getCompany().getIco(), dl)) {
											error(Localization.getString("errorMessage.pay_shipper_no_succes"));
										}
									}
								}
							}
						}
						// Unlocking happens on the normal path; the catch below unlocks again
						// after an exception and ignores a failure there.
						bridge.lock(ERPSingleton.getCompany().getIco(), dl, false);	
					} catch (Exception e) {
						logger.log(Level.SEVERE, e.getMessage(), e);
						try {
							bridge.lock(ERPSingleton.getCompany().getIco(), dl, false);
						} catch (Exception em) {
							// nepotrebne
						}
					}

					getFrame().setFocus(0);
					return true;
				}
				// Imports items from the external data bank. Each EAN goes through consumeEan or
				// setCommodity, then the amount and optional price are set and the item added.
				// Failures show a message per item, and a failed add starts a new item so the next
				// one begins clean. Returns false only when no data bank is configured.
				case 10077:
					if (ERPSingleton.getExternalDatabank()==null) return false;
					List<DataItem> items = new ArrayList<DataItem>();
					ERPSingleton.getExternalDatabank().readData(items);
					createBillItem();
					for (int i=0; i<items.size(); i++) {
						if (consumeEan(items.get(i).getEan()) || setCommodity(items.get(i).getEan(), true)) {						
							setAmount(items.get(i).getAmount());
							if (items.get(i).getPrice()!=null) {
								try {
									setSellingPrice(items.get(i).getPrice(), getUserAccount());
								} catch (Exception e) {
									MsgUtils.error("Nemate opravnenie predat tovar: "+items.get(i).getEan() + " za cenu: " + items.get(i).getPrice().toString() + " Mnozstvo: " + items.get(i).getAmount().toString());
								}
							}
							try {
								addItemToBill(actualBillItem);
							} catch (Exception e) {
								MsgUtils.error("AddItem: " + items.get(i).getEan());
								createBillItem();
							}
						} else {
							MsgUtils.error("Neexistuje tovar: "+items.get(i).getEan() + "  Mno\u017estvo: " + items.get(i).getAmount().toString());		
						}
					}
					clearActualBillItem();
					return true;
			}
			return super.userCommand(type, param1, param2);
		}
	}

	/**
	 * Focus goes to field 102 after success, and back to 101 on failure or malformed text.
	 */
	protected boolean enteredCommodityDiscount(String discount, boolean percentDiscount) {
		boolean status;
		try {
			Number d = new Number(discount);
			if (percentDiscount) {
				status = enteredCommodityDiscount(d, Number.ZERO);
			} else {
				status = enteredCommodityDiscount(Number.ZERO, d);
			}
		} catch (NumberFormatException e) {
			error(Localization.getString("errorMessage.discount_bad_format"));
			status = false;
		}
		if (status) getFrame().setFocus(102);
		else getFrame().setFocus(101);
		return status;
	}
	
	/**
	 * Empty in this class, although command 38, command 10077 and consumeEan call it to add the
	 * current item.
	 */
	@Override
	public void addItemToBill(WorkingBillItem item) throws Exception {
	}

	/**
	 * Empty in this class, although command 44, command 48 and the '-' prefix call it.
	 */
	@Override
	public void removeBillItem(String command) {
	}
	
	@Override
	protected CommodityAmount findCommodity(
			List<CommodityAmount> goods) {
		return null;
	}

	/**
	 * Adds one void item per given bill item. When the setup asks for immediate cancellation
	 * printing, the full total becomes the return payment with the POS payment type, and
	 * paymentCommand(0) runs without a payment dialog. On success the last paragon is reprinted
	 * the configured number of times; otherwise createBill(true) starts a new bill.
	 */
	public void createVoidItems(WorkingBill bill, List<BillItem> items, Number exchangeRate) throws Exception {
		for (int i = 0; i < items.size(); i++) {
			BillItem hItem = items.get(i);
			createVoidItem(bill,hItem,exchangeRate);
		}
        System.out.println("b1");
		
        if (ERPSingleton.getConfig().getStandardSetup().isPrintCancelationParagonImmediately()) {
					System.out.println("b2");
    		Payment payment = new Payment();
    		payment.setPaymentType(ERPSingleton.getPos().getPaymentType());
    		payment.setAmount(bill.getTotalPrice());
    		bill.setReturnPayment(payment);
			System.out.println("b3");
    		if (paymentCommand(0)) {
		 		for (int i=0; i<ERPSingleton.getConfig().getStandardSetup().getFullCancelationParagonCopy(); i++) {
		 			ERPSingleton.getFM().repeatedPrintLastParagon();
		 		}
    		} else {
					System.out.println("b4");
    			createBill(true);
    		}
        }
		System.out.println("b5");
			
		billChanged(19);
		System.out.println("b6");
	}

	/**
	 * True only when the dialog completes and the account is confirmed; a cancelled dialog counts
	 * as not confirmed.
	 */
	protected boolean confirmAccount(UserAccount account, String text) {
		if (getConfirmAccountController().runDialog(account, text)) {
			if (getConfirmAccountController().isConfirmed()) return true;
			return false;
		}
		return false;
	}

	/**
	 * Handles commands typed after '/'. "/" and "k" print one paragon copy, "kN" prints N (so "k4"
	 * calls printLastParagonCopy(4)), "d" prints one shipment order and "dN" prints N. Other text
	 * returns false. Any exception, including a non-numeric suffix or empty text reaching
	 * substring, shows an error and returns true.
	 */
	protected boolean textCommand(String value) {
		try {
			if (value.equals("/")) {
				return printLastParagonCopy(1);
			} else if (value.equalsIgnoreCase("d")) {
				Bill bill = Bill.openLastParagon(ERPSingleton.getPos());
				// Shipment orders print only when a last paragon exists, that is, when the opened
				// bill is not new.
				if (!bill.isNew()) {
					ShipmentOrder.print(bill, 1, getFrame());
				}
				return true;
			} else if (value.substring(0, 1).equalsIgnoreCase("d")) {
				Bill bill = Bill.openLastParagon(ERPSingleton.getPos());
				if (!bill.isNew()) {
					int copy = Integer.parseInt(value.substring(1));
					ShipmentOrder.print(bill, copy, getFrame());
				}
				return true;
			} else if (value.equalsIgnoreCase("k")) {
				textCommand("/");
				return true;
			} else if (value.substring(0, 1).equalsIgnoreCase("k")) {
				int copy = Integer.parseInt(value.substring(1));
				return printLastParagonCopy(copy);
			} else {
				return false;
			}
		} catch (Exception e) {
			error(e.getMessage());
			logger.log(Level.SEVERE, e.getMessage());
		}
		return true;
	}

	/**
	 * Before the superclass refresh, field 103 shows the current user's name (blank without a
	 * user) and field 14 the next paragon number for the current POS date, so a last number of 41
	 * shows 42.
	 */
	@Override
	public void billChanged(int changes) {
		if (getUserAccount().getUser()!=null)
			frame.setField(103, getUserAccount().getUser().getName());
		else frame.setField(103, "");
		frame.setField(14, BillFunctions.getLastParagonNumberForDate(ERPSingleton.getPos(), ERPSingleton.getCurrentPosDate())+1L);
		super.billChanged(changes);
	}

	/**
	 * Builds the frame first, because every later step writes to it: the training flag goes to
	 * field 31 and the paragon text to field 32, then normal mode and the welcome text are set.
	 */
	@Override
	protected boolean initFrame() {
		frame = new MainFrame(this,ERPSingleton.getKeyboard());
		frame.setField(31, ERPSingleton.getPos().isTrainingMode());
		frame.setField(32, paragonController.getFrameText());
		setBehaviour(CashController.BEHAVIOUR_NORMAL);
		clearDisplay();
		printDisplay(Localization.getString("pos.display.welcome"));
		return true;
	}
	
	/**
	 * The frame is created as MainFrame in initFrame, which this cast depends on.
	 */
	@Override
	public MainFrame getFrame() {
		return (MainFrame)frame;
	}

    /**
    * vypise na displej spolu s uctenkou cenu ktoru musi zakaznik zaplatit
    */
    public void showNeedToPay(WorkingBill bill) {
			// A null bill changes nothing. Overpaid and unpaid bills are told apart by comparing
			// the paid amount with the total.
			if (bill==null) return;			
			Number payed = bill.getPayedAmount();
			String currency = "";
			if (ERPSingleton.getPos().isEuro()) currency = "\u20ac";
			String euroPrice = "";
			Number p = Number.ZERO;
			String secondaryCurrencyCode = "";
			ExchangeRate exchangeRate = null;
			Currency euro = ERPSingleton.getPos().getSecondaryDisplayedCurrency();
			if (euro!=null) {
				secondaryCurrencyCode = euro.getCurrencyCode();
				exchangeRate = helper.Currency.getExchangeRate(euro);
			}	
			
			if (payed.compareTo(bill.getTotalPrice())<=0) {
				p = bill.getNeedToPayAmount();
				if (exchangeRate!=null) {
					if (exchangeRate.isInvert()) {
						euroPrice = p.multiply(exchangeRate.getExchangeRate()).toString(2) + secondaryCurrencyCode;
					} else {
						euroPrice = p.divide(exchangeRate.getExchangeRate()).toString(2) + secondaryCurrencyCode;
					}
				}
			} else {
				p = bill.getNeedToPayAmount().negate().roundByNumber(ERPSingleton.getPos().getPaymentType().getSmallestCoin());
				if (exchangeRate!=null) {
					if (exchangeRate.isInvert()) {
						euroPrice = p.multiply(exchangeRate.getExchangeRate()).toString(2) + secondaryCurrencyCode;
					} else {
						euroPrice = p.divide(exchangeRate.getExchangeRate()).toString(2) + secondaryCurrencyCode;
					}
				}
			}
			
			// The display text starts from the last payment's display text, or a cleared screen
			// when nothing is paid yet, and is edited in place. The title overwrites the start of
			// the second row (index cols), and the amount with a leading space is right-aligned at
			// the end. On a 20x2 display " 12.50" replaces characters 34 to 39. This relies on the
			// starting text being cols*rows characters long.
			if (ERPSingleton.getPosDisplay()!=null) {
				// Holds the display's monitor while building and printing, so other code
				// synchronizing on the display cannot interleave its output.
				synchronized (ERPSingleton.getPosDisplay()) {
					int cols = ERPSingleton.getPosDisplay().getCols();
					int rows = ERPSingleton.getPosDisplay().getRows();
					StringBuilder sb;
					if (bill.getPaymentCount()>0) sb = new StringBuilder(bill.getPaymentAt(bill.getPaymentCount()-1).getDisplayInfoText(cols,rows));
					else {
						sb = new StringBuilder(ERPSingleton.getPosDisplay().getClearString());
					}
					String txt;
					int txtLength;
					if (payed.compareTo(bill.getTotalPrice())<=0) {
						txt = Localization.getString("pos.display.need_to_pay.title");
						txtLength = txt.length();
						sb.replace(cols, cols+txtLength, txt);
						txt = " " + bill.getNeedToPayAmount().toString(2);
						txtLength = txt.length();
						sb.replace(cols*rows-txtLength, cols*rows, txt);
					} else { 	
						txt = Localization.getString("pos.display.need_to_return.title");
						txtLength = txt.length();
						sb.replace(cols, cols+txtLength, txt);
						txt = " " + bill.getNeedToPayAmount().negate().toString(2);
						txtLength = txt.length();
						sb.replace(cols*rows-txtLength, cols*rows, txt);
					}
					printDisplay(sb.toString());
				}
			}
    }    
	
    /**
     * Any state other than connected or waiting, known or not, shows the disconnected label in
     * field 16.
     */
    public void connectionStateChanged(int state) {
    	switch (state) {
    		case CONNECTION_STATE_CONNECTED:
    			getFrame().setField(16, Localization.getString("main_frame.label.remote_db_connected"));
    			break;
    		case CONNECTION_STATE_DISCONNECTED:
    			getFrame().setField(16, Localization.getString("main_frame.label.remote_db_disconnected"));
    			break;    			
    		case CONNECTION_STATE_WAITING:
    			getFrame().setField(16, Localization.getString("main_frame.label.remote_db_waiting"));
    			break;
    		default:
    			getFrame().setField(16, Localization.getString("main_frame.label.remote_db_disconnected"));
    			break;
    	}
    }

    /**
     * Field 105 shows the synchronized label in brackets while synchronization runs and is cleared
     * afterwards.
     */
    public void synchronization(boolean synchronizedNow) {
    	if (synchronizedNow) getFrame().setField(105,
    			"[ " + Localization.getString("main_frame.label.remote_db_synchronized") + " ]");
    	else getFrame().setField(105, "");
	}

	public void setStatus(SynchronizationEvent event) {
		switch (event.getState()) {
			default:
				break;
		}		
	}

	/**
	 * Only removals of Commodity data and additions of CommodityAmount data are acted on; other
	 * states and data types are ignored.
	 */
	public void commodityStateChanged(SynchronizationEvent event) {
		if (event.getData() instanceof Commodity) {
			switch (event.getState()) {
			case SynchronizationEvent.REMOVED:
				commodityRemoved((Commodity)event.getData());
				break;
			default:
				break;
			}
		} else if (event.getData() instanceof CommodityAmount) {
			switch (event.getState()) {
			case SynchronizationEvent.ADDED:
				commodityAmountAdded((CommodityAmount)event.getData());
				break;
			default:
				break;
			}
		}		
	}

	/**
	 * A removed commodity must leave both shared lists, because each is shown by its own mode.
	 */
	protected void commodityRemoved(Commodity commodity) {
		commodityByCodeRemoved(commodity);
		commodityByNameRemoved(commodity);
	}
	
	/**
	 * Removes the first row with the commodity's code, tells the frame its index when a by-code
	 * mode is showing, then calls itself to scan again from the start. Each call removes one row,
	 * so two matching rows (say two warehouses) take three calls, the last finding none.
	 */
	private void commodityByCodeRemoved(Commodity commodity) {
		List<CommodityListItem> itemsByCode = ERPSingleton.getCommodityItemsByCode();
		for (int i=0; i<itemsByCode.size(); i++) {
			CommodityListItem item = itemsByCode.get(i);
			if (item.getCommodityCode().equals(commodity.getCommodityCode())) {
				// Only the removal and notification hold the list's monitor; the scan before it
				// reads without the lock.
				synchronized (itemsByCode) {
					itemsByCode.remove(item);
					if (behaviourType==BEHAVIOUR_SEARCH_COMMODITY_BY_CODE || 
							behaviourType==BEHAVIOUR_SELECT_COMMODITY_BY_CODE) {
						getFrame().selectCommodityRowRemoved(i);
					}		
				}
				commodityByCodeRemoved(commodity);
				return;
			}
		}
	}
	
	/**
	 * Same as the by-code removal, but on the by-name list and notifying only in by-name modes;
	 * rows still match by commodity code.
	 */
	private void commodityByNameRemoved(Commodity commodity) {
		List<CommodityListItem> itemsByName = ERPSingleton.getCommodityItemsByName();
		for (int i=0; i<itemsByName.size(); i++) {
			CommodityListItem item = itemsByName.get(i);
			if (item.getCommodityCode().equals(commodity.getCommodityCode())) {
				synchronized (itemsByName) {
					itemsByName.remove(item);
					if (behaviourType==BEHAVIOUR_SEARCH_COMMODITY_BY_NAME || 
							behaviourType==BEHAVIOUR_SELECT_COMMODITY_BY_NAME) {
						getFrame().selectCommodityRowRemoved(i);
					}		
				}
				commodityByNameRemoved(commodity);
				return;
			}
		}
	}
	
	/**
	 * Builds a list row for newly stocked commodity and inserts it into both shared lists, keeping
	 * their order. Commodity in booking-only warehouses is skipped entirely.
	 */
	protected void commodityAmountAdded(CommodityAmount amount) {
		if (amount.getWarehouse().isOnlyBooking()) return;
	
		String newCommodityCode = amount.getCommodity().getCommodityCode();
		
		String newCommodityName = amount.getCommodity().getCommodityName();
		// A null name becomes "", and a non-blank postline is appended in brackets, so "Milk" with
		// postline "1 l" becomes "Milk [1 l]".
		if (newCommodityName==null) newCommodityName = "";
		if (amount.getCommodity().getPostline()!=null && !amount.getCommodity().getPostline().trim().equals("")) {
			newCommodityName += " [" + amount.getCommodity().getPostline() + "]";
		}
		
		CommodityListItem newItem = new CommodityListItem();

		newItem.setAmount(amount.getActualAmount());
		newItem.setCommodityBatch(amount.getCommodityBatch());
		newItem.setCommodityCode(newCommodityCode);
		newItem.setCommodityName(newCommodityName);
		newItem.setUnit(amount.getCommodity().getUnit());
		newItem.setUnitPriceWithVat(amount.getSellingPriceWithVat());
		newItem.setWarehouseCode(amount.getWarehouse().getWarehouseCode());
		newItem.setWarehouseName(amount.getWarehouse().getWarehouseName());
		// The row is stamped with the frame's current selection version.
		newItem.setVersion(getFrame().getCommoditySelectionVersion());
		
		boolean added = false;
		List<CommodityListItem> itemsByCode = ERPSingleton.getCommodityItemsByCode();
		// The row goes before the first code that sorts after it ignoring case: codes "A1", "A3"
		// with a new "a2" insert at index 1. If none sorts after it, the row is appended. The
		// frame hears of the row only while a by-code mode is showing.
		for (int i=0; i<itemsByCode.size(); i++) {
			CommodityListItem item = itemsByCode.get(i);
			if (item.getCommodityCode().compareToIgnoreCase(newCommodityCode)>0) {
				synchronized (itemsByCode) {
					itemsByCode.add(i, newItem);
					added = true;
					if (behaviourType==BEHAVIOUR_SEARCH_COMMODITY_BY_CODE || 
							behaviourType==BEHAVIOUR_SELECT_COMMODITY_BY_CODE) {
						getFrame().selectCommodityRowInserted(i);
					}
				}
				break;
			}
		}
		if (!added) {
			int i = itemsByCode.size();
			itemsByCode.add(i, newItem);
			if (behaviourType==BEHAVIOUR_SEARCH_COMMODITY_BY_CODE || 
					behaviourType==BEHAVIOUR_SELECT_COMMODITY_BY_CODE) {
				getFrame().selectCommodityRowInserted(i);
			}
		}
		added = false;
		List<CommodityListItem> itemsByName = ERPSingleton.getCommodityItemsByName();
		for (int i=0; i<itemsByName.size(); i++) {
			CommodityListItem item = itemsByName.get(i);
			// Rows with a null name never count as sorting after the new name, so they never
			// become the insert point.
			if (item.getCommodityName()!=null && item.getCommodityName().compareToIgnoreCase(newCommodityName)>0) {				
				synchronized (itemsByName) {
					itemsByName.add(i, newItem);
					added = true;
					if (behaviourType==BEHAVIOUR_SEARCH_COMMODITY_BY_NAME || 
							behaviourType==BEHAVIOUR_SELECT_COMMODITY_BY_NAME) {
						getFrame().selectCommodityRowInserted(i);
					}
				}	
				break;
			}
		}
		if (!added) {
			int i = itemsByName.size();
			itemsByName.add(i, newItem);
			if (behaviourType==BEHAVIOUR_SEARCH_COMMODITY_BY_NAME || 
					behaviourType==BEHAVIOUR_SELECT_COMMODITY_BY_NAME) {
				getFrame().selectCommodityRowInserted(i);
			}
		}			
	}
	
	/**
	 * The account logged in at start becomes the default before the superclass runs, so every
	 * createBill can restore it.
	 */
	@Override
	public void runPOSSystem() {
		defaultSystemAccount = getUserAccount();
		super.runPOSSystem();
	}
	
	/**
	 * The clone replaces the global account only under the setup that changes the user to one with
	 * higher privileges for the paragon; otherwise the clone is dropped.
	 */
	protected void setAccount(UserAccount account) {
		if (ERPSingleton.getConfig().getStandardSetup().getSpecialSecurityBehaviour()==helper.setup.standard.Setup.CHANGE_USER_WITH_HIGHER_PRIVILEGES_FOR_PARAGON) {
			ERPSingleton.setUserAccount(account.clone());
			frame.setField(103, account.getUser().getName());
		}
	}
		
	/**
	 * Restores the default account and clears the paragon item discount before the superclass
	 * builds the bill, so promotions and command 60 discounts end with the paragon.
	 */
	@Override
	protected void createBill(Company company, BussinessPartner customer, String table, Integer subtable, boolean refresh) {
		ERPSingleton.setUserAccount(defaultSystemAccount);
		paragonDiscountForItem = Number.ZERO;

		super.createBill(company, customer, table, subtable, refresh);
	}

	@Override
	public POSLoginController createLoginController() {
		return new POSStandardLoginController();
	}
	
	/**
	 * Casts the global login controller to POSStandardLoginController, the type
	 * createLoginController returns, so another controller type there throws ClassCastException.
	 */
	@Override
	public boolean runLoginDialog(UserAccount account, boolean passwordFocus) {
		POSStandardLoginController loginController = (POSStandardLoginController)ERPSingleton.getLoginController();
		return loginController.runLoginDialog(account, passwordFocus);
	}

	/**
	 * Rebuilds both shared lists, by code (true) and by name (false), applying the
	 * must-be-on-stock setting; the incremental updates above then keep them sorted.
	 */
	@Override
	public void hashCommodityList() {
		ERPSingleton.setCommodityItemsByCode(CommodityListItem.createItems(true,ERPSingleton.getConfig().getStandardSetup().isMustBeCommodityOnStock()));
		ERPSingleton.setCommodityItemsByName(CommodityListItem.createItems(false,ERPSingleton.getConfig().getStandardSetup().isMustBeCommodityOnStock()));		
	}
	
	/**
	 * A fully chosen current item, with commodity and warehouse both stored, is added to the bill
	 * before the scanned EAN is handled, so scanning finishes the previous item. An add failure
	 * returns false without handling the EAN.
	 */
	@Override
	protected boolean consumeEan(String ean) {
		if (actualBillItem instanceof WorkingBillCommodityItem) {
			WorkingBillCommodityItem wItem = (WorkingBillCommodityItem)actualBillItem;
			if (wItem.getCommodity()!=null && wItem.getCommodity().getCommodity()!=null &&
					wItem.getCommodity().getWarehouse()!=null && !wItem.getCommodity().getCommodity().isNew() &&
					!wItem.getCommodity().getWarehouse().isNew()) {
				try {
					addItemToBill(actualBillItem);
				} catch (Exception e) {
					error(e.getMessage());
					logger.log(Level.SEVERE, e.getMessage(), e);
					return false;
				}				
			}
		}
		
		return super.consumeEan(ean);
	}
	
	/**
	 * Returns false in this class, which command 41 treats as a refused selection.
	 */
	@Override
	public boolean setCommodity(Commodity commodity, Warehouse warehouse, String commodityBatch) {
		return false;
	}
	
	/**
	 * zmenu rezimu na obchodny/skusObsluhu 
	 */
	protected boolean setSaleOrTrainingMode() {
		// Switches between sale and training mode while holding the FM object's monitor. With
		// training by day, leaving training runs dailyClosure, reopens a pending day with
		// OpenDay(false) and clears both POS flags. Entering training first closes an unclosed day
		// after a warning, records the closure, then OpenDay(true) and sets both flags. Other
		// training types just toggle the flag. A failed save restores the previous flags, and
		// every failure returns false.
		synchronized (ERPSingleton.getFM()) {
			if (ERPSingleton.getFM().isTrainingModeSupported()) {
				if (ERPSingleton.getFM().getTrainingModeType()==FMInterface.TRAINING_MODE_BY_DAY) {
					if (ERPSingleton.getPos().isTrainingMode()) {
						if (ERPSingleton.getFM().getTrainingModeType()==FMInterface.TRAINING_MODE_BY_DAY) {
							try {
								long status = ERPSingleton.getFM().dailyClosure(new StringBuilder(), null);
								if (!ERPSingleton.getFM().isFmOk(status)) {
									error(ERPSingleton.getFM().getErrorMessage(status));
									return false;
								}
							} catch (Exception e) {
								e.printStackTrace();
								return false;
							}
							
							if (FM.getLastNoClosedDay()!=null) {
								try {
									long status = ERPSingleton.getFM().OpenDay(false);
									if (!ERPSingleton.getFM().isFmOk(status)) {
										error(ERPSingleton.getFM().getErrorMessage(status));
										return false;
									}
								} catch (Exception e) {
									e.printStackTrace();
									return false;
								}
							}							
						}
						ERPSingleton.getPos().setTrainingMode(false);
						ERPSingleton.getPos().setDayOpened(false);
						try {
							ERPSingleton.getPos().save();
						} catch (SQLException e) {
							ERPSingleton.getPos().setTrainingMode(true);
							ERPSingleton.getPos().setDayOpened(true);
							logger.log(Level.SEVERE, e.getMessage(), e);
							error(e.getMessage());
							return false;
						}
						// The last paragon date is refreshed after leaving training, so
						// validateDate compares against sale data again.
						ERPSingleton.setLastParagonDate(FM.getLastParagonDate());
						getFrame().setField(31, ERPSingleton.getPos().isTrainingMode());
						return true;						
					} else {
						// An unclosed day must be closed before training starts; declining the
						// warning aborts without changes.
						if (FM.getLastNoClosedDay()!=null) {
							if (!dialogYesNo(Localization.getString("main_frame.sale_or_training_warning"))) {
								return false;
							} else {
								DailyClosure dc;
								try {
									dc = new DailyClosure();
									long status = ERPSingleton.getFM().dailyClosure(new StringBuilder(),dc);
									if (!ERPSingleton.getFM().isFmOk(status)) {
										error(ERPSingleton.getFM().getErrorMessage(status));
										return false;
									}
									// The internal sequencer is reset right after the closure
									// succeeds, before the closure record is written.
									sk.tallemex.pos.data.db.controller.WorkingBill.resetInternalSequencer();
									// The record is opened, or created, for this POS id and the
									// fixed date built here. Totals and rates from dc overwrite
									// its fields, while the VAT, base, count, surcharge,
									// cancellation, returned-item, rounding and discount values
									// are added to what it holds: a stored cancellation sum of
									// 5.00 plus 2.00 from dc gives 7.00.
									java.sql.Date date = new java.sql.Date(0);
									ClosureDaily dailyClosure = 
										ClosureDaily.open(ERPSingleton.getPos().getId(),
												date);
									if (dailyClosure==null) {
										dailyClosure = ClosureDaily.create();
									}
									dailyClosure.setCreationTime(new Timestamp(System.currentTimeMillis()));
									dailyClosure.setDate(date);
									dailyClosure.setNumber(0L);
									dailyClosure.setPosId(ERPSingleton.getPos().getId());
									dailyClosure.setGt1(dc.getGt1());
									dailyClosure.setGt2(dc.getGt2());
									dailyClosure.setGt3(dc.getGt3());
									dailyClosure.setSadzbaA(dc.getSadzbaA());
									dailyClosure.setSadzbaB(dc.getSadzbaB());
									dailyClosure.setSadzbaC(dc.getSadzbaC());
									dailyClosure.setSadzbaD(dc.getSadzbaD());
									dailyClosure.setSadzbaE(dc.getSadzbaE());
									dailyClosure.setDphA(dailyClosure.getDphA().add(dc.getDphA()));
									dailyClosure.setDphB(dailyClosure.getDphB().add(dc.getDphB()));
									dailyClosure.setDphC(dailyClosure.getDphC().add(dc.getDphC()));
									dailyClosure.setDphD(dailyClosure.getDphD().add(dc.getDphD()));
									dailyClosure.setDphE(dailyClosure.getDphE().add(dc.getDphE()));
									dailyClosure.setPocetDokladov(dailyClosure.getPocetDokladov()+dc.getPocetDokladov());									
									dailyClosure.setPrirazka(dailyClosure.getPrirazka().add(dc.getPrirazka()));
									dailyClosure.setPrirazkaPocet(dailyClosure.getPrirazkaPocet()+dc.getPrirazkaPocet());
									dailyClosure.setStorno(dailyClosure.getStorno().add(dc.getStorno()));
									dailyClosure.setStornoPocet(dailyClosure.getStornoPocet()+dc.getStornoPocet());
									dailyClosure.setVratenePolozky(dailyClosure.getVratenePolozky().add(dc.getVratenePolozky()));
									dailyClosure.setVratenePolozkyPocet(dailyClosure.getVratenePolozkyPocet()+dc.getVratenePolozkyPocet());
									dailyClosure.setZakladA(dailyClosure.getZakladA().add(dc.getZakladA()));
									dailyClosure.setZakladB(dailyClosure.getZakladB().add(dc.getZakladB()));
									dailyClosure.setZakladC(dailyClosure.getZakladC().add(dc.getZakladC()));
									dailyClosure.setZakladD(dailyClosure.getZakladD().add(dc.getZakladD()));
									dailyClosure.setZakladE(dailyClosure.getZakladE().add(dc.getZakladE()));
									dailyClosure.setZaokruhlenie(dailyClosure.getZaokruhlenie().add(dc.getZaokruhlenie()));
									dailyClosure.setZaokruhleniePocet(dailyClosure.getZaokruhleniePocet()+dc.getZaokruhleniePocet());
									dailyClosure.setZlava(dailyClosure.getZlava().add(dc.getZlava()));
									dailyClosure.setZlavaPocet(dailyClosure.getZlavaPocet()+dc.getZlavaPocet());
									dailyClosure.save();
								} catch (Exception e) {
									e.printStackTrace();
									return false;
								}	
								
								// The day is opened as a training day only after the closure
								// record is saved; an error there leaves the flags unchanged.
								try {
									long status = ERPSingleton.getFM().OpenDay(true);
									if (!ERPSingleton.getFM().isFmOk(status)) {
										error(ERPSingleton.getFM().getErrorMessage(status));
										return false;
									}
								} catch (Exception e) {
									e.printStackTrace();
									return false;
								}
								ERPSingleton.getPos().setTrainingMode(true);
								ERPSingleton.getPos().setDayOpened(true);
								
								try {
									ERPSingleton.getPos().save();
								} catch (SQLException e) {
									ERPSingleton.getPos().setTrainingMode(false);
									ERPSingleton.getPos().setDayOpened(false);
									logger.log(Level.SEVERE, e.getMessage(), e);
									error(e.getMessage());
									return false;
								}
							}
						} else {
							// Without an unclosed day, training starts directly with OpenDay(true)
							// and the same flag save and rollback.
							try {
								long status = ERPSingleton.getFM().OpenDay(true);
								if (!ERPSingleton.getFM().isFmOk(status)) {
									error(ERPSingleton.getFM().getErrorMessage(status));
									return false;
								}
							} catch (Exception e) {
								e.printStackTrace();
								return false;
							}
							ERPSingleton.getPos().setTrainingMode(true);
							ERPSingleton.getPos().setDayOpened(true);
							try {
								ERPSingleton.getPos().save();
							} catch (SQLException e) {
								ERPSingleton.getPos().setTrainingMode(false);
								ERPSingleton.getPos().setDayOpened(false);
								logger.log(Level.SEVERE, e.getMessage(), e);
								error(e.getMessage());
								return false;
							}							
						}
						getFrame().setField(31, ERPSingleton.getPos().isTrainingMode());
						return true;
					}
				} else {
					// Without training by day, only the flag toggles, and a failed save puts back
					// the old value.
					boolean oldValue = ERPSingleton.getPos().isTrainingMode();
					ERPSingleton.getPos().setTrainingMode(!oldValue);
					try {
						ERPSingleton.getPos().save();
					} catch (SQLException e) {
						ERPSingleton.getPos().setTrainingMode(oldValue);
						logger.log(Level.SEVERE, e.getMessage(), e);
						error(e.getMessage());
						return false;
					}
					getFrame().setField(31, ERPSingleton.getPos().isTrainingMode());
					return true;
				}
			} else {
				error(Localization.getString("errorMessage.training_mode_not_supported"));
				return false;
			}		
		}
	}
}
