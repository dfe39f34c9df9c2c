/*
 * Drives the dialog that lists the current POS's paragons for a date range and acts on the
 * selected one: void it into the cash register's working bill, print its shipment order, or repeat
 * its fiscal print. runDialog fills the dialog with today's paragons and blocks while it is shown.
 * Each selected row calls recordSelected, which loads the Bill and rebuilds the shared items and
 * payments lists that the dialog, submitInvoke, setAmount and command all work on. command needs a
 * selected paragon, and its void and repeated-print paths may ask for another login through the
 * CashController passed to runDialog.
 */
package ui.controller;

import controller.standard.CashController;

import general.ERPSingleton;

import helper.Bill;
import helper.BillCommodityItem;
import helper.FM;
import helper.Payment;
import helper.UserAccount;
import helper.WorkingBill;
import helper.print.ShipmentOrder;

import holder.BillItem;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import localization.Localization;

import sk.tallemex.math.Number;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.MsgUtils;

import view.ERPParagonList;
import view.MainFrame;

public class ERPParagonListController extends Controller {
	static Logger logger = Logger.getLogger(ERPParagonListController.class.toString());
	
	/**
	 * Command codes passed to command(int) by the dialog.
	 */
	public static final int COMMAND_RETURNMENT = 0;
	public static final int COMMAND_VOID = 1;
	public static final int COMMAND_SHIPMENT_ORDER = 2;
	public static final int COMMAND_REPEATED_PRINT = 3;
	
	/**
	 * Paragon loaded by the last recordSelected call; null until a row is chosen, which command
	 * checks first.
	 */
	private Bill paragon = null;
	
	/**
	 * Rows of the selected paragon, and their use-it flags and amounts, shared with the dialog and
	 * handed to createVoidItems.
	 */
	private List<BillItem> items = new ArrayList<BillItem>();
	private List<Payment> payments = new ArrayList<Payment>();
	private JFrame parentFrame;
	private CashController cashController;
	public ERPParagonListController(MainFrame parentFrame) {
		this.parentFrame = parentFrame;
		this.dialog = new ERPParagonList(this, parentFrame);
	}

	public boolean runDialog(CashController cashController) {
		// Starts out canceled so that closing the dialog without submitting makes runDialog return
		// false.
		canceled = true;
		this.cashController = cashController;
		getDialog().setParagonItems(items);
		getDialog().setPaymentItems(payments);
		
		Date date = new Date(System.currentTimeMillis());
		// date from / date to fields
		getDialog().setField(2, date);
		getDialog().setField(3, date);
		
		// Runs the list query before the modal dialog blocks, so today's paragons are listed when
		// it opens.
		runParagonQuery(date, date);

		getDialog().setVisible(true);

		if (isSubmitted()) {
			return true;
		} else {
			return false;
		}
	}

	public void runParagonQuery(Date dateFrom, Date dateTo) {
		// A cleared date field gives null, and the query is then skipped, leaving the list as it
		// was.
		if (dateFrom == null || dateTo == null) return;
		String sql = sk.tallemex.pos.data.db.controller.Bill.getQueryListOfParagon(ERPSingleton.getPos().getPosNumber(), dateFrom, dateTo);
		getDialog().reloadReservation(sql);
	}
	
	private ERPParagonList getDialog() {
		return (ERPParagonList) dialog;
	}
	
	/**
	 * Column 6 of the row data holds the bill id.
	 */
	public void recordSelected(Object[] data) {
		//create or obtain paragon
		Long paragonId = (Long) data[6];
		// The lists are rebuilt only when a different paragon is chosen, so picking the same row
		// again keeps the user's use-it flags and amounts.
		if (paragon == null || paragonId != paragon.getId()) {
			items = new ArrayList<BillItem>();
			payments = new ArrayList<Payment>();
			paragon = new Bill(paragonId);
			if (paragon == null) {
				MsgUtils.error(Localization.getString("errorMessage.bill_not_exist"), parentFrame);
				this.cancelInvoke();
				return;
			}
			//init paragon items
			for (int i = 0; i < paragon.getItemCount(); i++) {
				BillItem billItem = new BillItem(paragon.getAt(i));
				// Row indexes start at 1, so a three-item paragon shows rows 1, 2 and 3.
				billItem.setIndex(i + 1);
				items.add(billItem);
			}
			//init payments
			for (int i = 0; i < paragon.getPaymentCount(); i++) {
				payments.add(paragon.getPaymentAt(i));
			}
			
			// The return payment goes after the regular payments in the same list.
			if (paragon.getReturnPayment() != null) {
				payments.add(paragon.getReturnPayment());
			}
		}
		//set items and payments
		getDialog().setParagonItems(items);
		getDialog().setPaymentItems(payments);
	}
	
	public void setUseIt(BillItem item, Boolean value) {
		item.setUseIt(value);
	}
	
	@Override
	public void submitInvoke() {
		// Submitting needs at least one row marked for use; otherwise an error is shown and the
		// dialog stays open, since the base submit is never reached.
		int usedCounter = 0;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getUseIt().equals(Boolean.TRUE)) {
				usedCounter++;
			}
		}
		
		if (usedCounter == 0) {
			MsgUtils.error(Localization.getString("errorMessage.reservation_selection.need_select_item"), parentFrame);
			return;
		}
		super.submitInvoke();
	}

	public List<BillItem> getItems() {
		return items;
	}
	
	public void command(int command) {
		if (paragon == null) {
			MsgUtils.error(Localization.getString("errorMessage.paragon_list.need_select_paragon"), parentFrame);
			return;
		}
		switch (command) {
			case COMMAND_RETURNMENT:

				break;
			case COMMAND_VOID: {
				UserAccount account = ERPSingleton.getUserAccount().clone();
System.out.println("a1");
				if (!account.canDoCommodityReturnment()) {
					// Allows up to three login dialogs: the counter goes 3 to 2, 1 and 0 before
					// each one, and if the permission is still missing on the fourth pass the
					// command ends. A canceled login also ends it.
					int loginCounter = 3;
					do {
						if (account.canDoCommodityReturnment()) {
							break;
						}
						
						MsgUtils.error(Localization.getString("errorMessage.cannot_do_commodity_returnment"), parentFrame);
						
						if (loginCounter <= 0) {
							return;
						}
						loginCounter--;
						
						if (!cashController.runLoginDialog(account)) {
							return;
						}
					} while(true);
					
				}
System.out.println("a2");
				// A paragon with a nonzero deposit under the newer deposit handling can be voided
				// with no rows selected; any other paragon needs at least one row marked for use.
				if (!paragon.isOldDepositBehaviour() && paragon.getDeposit().compareTo(Number.ZERO) != 0) {
					// deposit can be void without commodity item
				} else {
					int usedCounter = 0;
					for (int i = 0; i < items.size(); i++) {
						if (items.get(i).getUseIt().equals(Boolean.TRUE)) {
							usedCounter++;
						}
					}
					
					if (usedCounter == 0) {
						MsgUtils.error(Localization.getString("errorMessage.paragon_list.need_select_item"), parentFrame);
						return;
					}
				}
System.out.println("a3");
				try {
					// The void is built in the register's working bill, so that bill must hold no
					// items; the exception is caught below and shown as an error.
					if (cashController.getBill().getItemCount() > 0) {
						throw new Exception(Localization.getString("errorMessage.cannot_create_returnment_because_bill_contain_data"));
					}
					
					if (paragon.getFullCancellationFrom() != null) {
						MsgUtils.error(Localization.getString("errorMessage.cannot_do_cancellation_of_canceled_paragon"), parentFrame);
						return;
					}
					
					if (MsgUtils.showYesNoDialog(Localization.getString("dialog.paragon_list.really_want_to_do_returnment"), parentFrame) == JOptionPane.OK_OPTION) {
						WorkingBill wBill = cashController.getBill();

						// Under the newer deposit handling, a positive unaccounted deposit is
						// voided by putting its negated value on the working bill, while a
						// negative one needs the user to confirm having the original paragon, or
						// the void stops.
						if (!paragon.isOldDepositBehaviour()) {
							if (paragon.getNotAccountedDeposit().compareTo(Number.ZERO) > 0) {
								wBill.setDepositVoid(true);
								wBill.setDeposit(paragon.getNotAccountedDeposit().negate());
								wBill.calculateTotalPrice();
							}	else
							if (paragon.getNotAccountedDeposit().compareTo(Number.ZERO) < 0) {
								if (MsgUtils.showYesNoDialog(Localization.getString("dialog.paragon_list.do_you_have_original_paragon_for_deposite"), parentFrame) != JOptionPane.OK_OPTION) {
									return;
								}
							}
						}

						wBill.setCustomer(paragon.getCustomer());
						wBill.setFullCancellationFrom(paragon);
						wBill.setDealer(paragon.getDealer());
						wBill.setDiscount(paragon.getDiscount(), account.getUser());

						// Payments from whatever was on the working bill are cleared; the void's
						// items are added afterwards.
						wBill.clearPayments();
System.out.println("a4");
						Number exchangeRate = Number.ONE;
						String currencyCode = ERPSingleton.getPos().getPaymentType().getCurrency().getCurrencyCode();
						// The rate changes only when the POS pays in EUR and the paragon was
						// issued in another currency: an inverted currency gives its stored rate,
						// otherwise its reciprocal, so a stored rate of 2 gives 0.5.
						if (currencyCode.equals("EUR") && !paragon.getCurrency().getCurrencyCode().equals(currencyCode)) {
							if (paragon.getCurrency().isInvert()) {
								exchangeRate = paragon.getCurrency().getExchangeRate();
							} else {
								exchangeRate = Number.ONE.divide(paragon.getCurrency().getExchangeRate());
							}
						}
						//add items to cancel bill
						cashController.createVoidItems(wBill, items, exchangeRate);
System.out.println("a5");
					}
System.out.println("a6");
					//close paragon list
					this.cancelInvoke();
				} catch (Exception e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
					MsgUtils.error(e.getMessage(), parentFrame);
				}
			} break;
			case COMMAND_SHIPMENT_ORDER: try {
				ShipmentOrder.print(paragon, 1, parentFrame);
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
				MsgUtils.error(e.getMessage(), parentFrame);
			} break;
			case COMMAND_REPEATED_PRINT: try {
				UserAccount account = ERPSingleton.getUserAccount().clone();
				// A paragon from the last unclosed day needs the open-day reprint permission and
				// is limited by the account's reprint maximum; a paragon from any other day needs
				// only the closed-day permission. Each missing permission allows up to three
				// logins, as in the void command.
				if (paragon.getDate().equals(FM.getLastNoClosedDay())) {
					if (!account.canDoRepeatedPrintOnOpenedDay()) {
						int loginCounter = 3;
						do {
							if (account.canDoRepeatedPrintOnOpenedDay()) {
								break;
							}
							
							MsgUtils.error(Localization.getString("errorMessage.cannot_do_repeated_print_on_opened_day"), dialog);
							
							if (loginCounter <= 0) {
								return;
							}
							loginCounter--;
							
							if (!cashController.runLoginDialog(account)) {
								return;
							}
						} while(true);
					}
					
					// With a maximum of 2 and two reprints already done, 2 <= 2 and the reprint is
					// refused.
					if (account.getMaxRepeatedPrint() <= paragon.getNumberOfRepeatedPrint()) {
						MsgUtils.error(Localization.getString("errorMessage.exceed_max_repeated_print")+" [ "+paragon.getNumberOfRepeatedPrint()+" ]", dialog);
						return;
					}
				} else
				if (!account.canDoRepeatedPrintOnClosedDay()) {
					int loginCounter = 3;
					do {
						if (account.canDoRepeatedPrintOnClosedDay()) {
							break;
						}
						
						MsgUtils.error(Localization.getString("errorMessage.cannot_do_repeated_print_on_closed_day"), dialog);
						
						if (loginCounter <= 0) {
							return;
						}
						loginCounter--;
						
						if (!cashController.runLoginDialog(account)) {
							return;
						}
					} while(true);
				}
				
				// The reprint counter grows only after the fiscal module has printed; if the
				// module is not ready its status is shown and nothing changes.
				if (FM.isFMReady()) {
					FM.repeatedPrint(paragon.getDate(), paragon.getBillNumber(), paragon.getBillSN1());
					paragon.addRepeatedPrintCounter(1);
				} else {
					MsgUtils.error(FM.getFMStatus());
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
				MsgUtils.error(e.getMessage(), dialog);
			} break;
		}
	}
	
	/**
	 * Accepts values from zero up to the row's amount: a commodity row uses its own amount, any
	 * other row uses 1. For a commodity amount of 5, the value 6 is refused, -1 is refused and 3
	 * is stored.
	 */
	public void setAmount(BillItem item, Number value) {
		Number amount = Number.ONE;
		if (item.getItem() instanceof BillCommodityItem) {
			amount = ((BillCommodityItem) item.getItem()).getAmount();
		}
		
		if (value.compareTo(amount) > 0) {
			MsgUtils.error(Localization.getString("errorMessage.reservation_selection.amount_lesser_as_reserved"));
			return;
		}
	
		if (value.compareTo(Number.ZERO) < 0) {
			MsgUtils.error(Localization.getString("errorMessage.reservation_selection.amount_not_lesser_as_zero"));
			return;
		}

		item.setAmount(value);
	}
}
