package controller.shopper;

import general.ERPSingleton;
import helper.CommodityMenu;
import helper.Payment;
import helper.PaymentType;
import helper.UserAccount;
import helper.WorkingBill;
import helper.WorkingBillCommodityItem;
import helper.WorkingBillCommodityItemWithContainer;
import helper.setup.shopper.HappyHour;
import helper.setup.shopper.LoyaltyBonus;
import holder.CommoditySearchItem;
import holder.ExchangeRate;

import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import localization.Localization;
import sk.tallemex.math.Number;
import sk.tallemex.pos.action.ActionController;
import sk.tallemex.pos.data.dao.BussinessPartner;
import sk.tallemex.pos.data.dao.Company;
import sk.tallemex.pos.data.dao.Currency;
import sk.tallemex.pos.event.Channel;
import sk.tallemex.pos.keyboard.DefaultShopperKeyboard;
import sk.tallemex.pos.keyboard.Keyboard;
import sk.tallemex.pos.keyboard.UserDefinedKeyboard;
import sk.tallemex.utils.SecurityUtils;

import ui.controller.MainController;
import ui.controller.POSMessageController;
import ui.controller.POSProgrammerModeController;
import ui.controller.POSSelectFinancialReportModeController;
import ui.controller.POSSelectPLUReportModeController;
import ui.controller.POSSelectReportTypeController;
import ui.controller.POSSelectShuffleReportModeController;
import ui.controller.POSSelectTellerReportModeController;
import view.shopper.PaymentTerminalCommunicationDialog;
import view.shopper.ROAPOPanel;

public abstract class CashController extends controller.CashController {

	public static final int					NORMAL				= 0;
	public static final int					PROGRAMMER_MODE		= 1;
	public static final int					SUB_TOTAL			= 2;
	public static final int					MEDIA_KEY			= 3;
	public static final int					RECEIVED_ON_ACCOUNT	= 4;
	public static final int					PAID_OUT			= 5;
	public static final int					SHOW_PRICE			= 6;
	public static final int					TOTAL_VOID			= 7;
	public static final int					SCROLLING			= 8;
	public static final int					FINISH_SALE			= 9;
	public static final int					LOGIN				= 10;
	public static final int					LOGIN_FINISHED		= 11;
	public static final int					ACTION_CONTROLLER	= 12;
	public static final int					PERSONIFICATION		= 13;
	public static final int					xCART				= 14;
	public static final int					COMBINE_CART		= 15;

	// next codes are only for prompting 
	public static final int					WAIT_FOR_LOGIN						= 101;
	public static final int					WAIT_FOR_PARAGON					= 102;
	public static final int					MESSAGE_INPUT						= 103;
	public static final int					MESSAGE_INPUT_FINISHED				= 104;
	public static final int					YES_NO_INPUT						= 105;
	public static final int					YES_NO_INPUT_FINISHED				= 106;
	public static final int					AGE_VALIDATION_INPUT				= 107;
	public static final int					AGE_VALIDATION_INPUT_FINISHED		= 108;
	public static final int					DATE_FROM_INPUT						= 109;
	public static final int					DATE_FROM_INPUT_FINISHED			= 110;
	public static final int					DATE_TO_INPUT						= 111;
	public static final int					DATE_TO_INPUT_FINISHED				= 112;
	public static final int					SEARCH_INPUT						= 113;
	public static final int					SEARCH_INPUT_FINISHED				= 114;
	public static final int					PIN_INPUT							= 115;
	public static final int					PIN_INPUT_FINISHED					= 116;

	public static final int					EXCHANGE_DATA						= 200;

	public static final int					ALPHANUMERIC_INPUT_FORMAT	= 0;
	public static final int					DATE_INPUT_FORMAT			= 1;
	public static final int					DATE_TIME_INPUT_FORMAT		= 2;

	protected int				state						= WAIT_FOR_LOGIN;

	protected Number actualMediaAmount = null;
	protected List<Payment> moneysToDrawer = new ArrayList<Payment>();

	protected UserAccount partialAccount = null;

	protected StringBuilder pinInput = new StringBuilder();
	protected StringBuilder loginInput = new StringBuilder();
	protected StringBuilder messageInput = new StringBuilder();
	protected StringBuilder cartNumberInput = new StringBuilder();
	protected StringBuilder searchInput = new StringBuilder();
	protected StringBuilder dateInput = new StringBuilder();

	private boolean yesNoQuestionSuccess = false;

	private ROAPOPanel roapoPanel = new ROAPOPanel();
	private POSMessageController messageController;
	private POSSelectFinancialReportModeController selectFinancialReportModeController;
	private POSSelectPLUReportModeController selectPLUReportModeController;
	private POSSelectReportTypeController selectReportTypeController;
	private POSSelectTellerReportModeController selectTellerReportModeController;
	private POSSelectShuffleReportModeController selectShuffleReportModeController;
	private POSProgrammerModeController programmerModeController;

	private Payment selectedPayment = null;	
	private CommoditySearchItem	selectedSearchCommodity	= null;
	private Payment selectedMoneyToDrawer = null;

	protected boolean dateFullFormat = true;

	protected Date dateFrom;
	protected Date dateTo;

	protected boolean finishSaleStateWaitingOnCashOperation = false;

	protected ActionController actionController = null;
	
	protected int oldKeyboardLayer = 0;

	protected Object[] menus;
	private CommodityMenu menu;

	protected ImageIcon oneLevelUpImage = null;
	protected ImageIcon nextImage = null;
	protected ImageIcon prevImage = null;

	protected long lastActionTime = System.currentTimeMillis();
	/**
	 * Runs for the controller's whole life, ticking about once a second. It is started from the
	 * constructor, so it can run before a frame exists; the happy-hour part waits until frame is
	 * set.
	 */
	protected Thread timer = new Thread() {

		@Override
		public void run() {
			// Starting above 15 makes the first tick with a frame check happy hours at once. After
			// that they are checked every 15 ticks, roughly every 15 seconds.
			int cycleToTestHappyHour = 1000;
			while (true) {
				cycleToTestHappyHour++;
				if (ERPSingleton.getConfig().getShopperSetup().getLogoutWhenInactive() > 0) {
					if (getUserAccount() != null && getUserAccount().isLogged()) {
						//kontrola casu
						if (System.currentTimeMillis() - lastActionTime > ERPSingleton.getConfig().getShopperSetup().getLogoutWhenInactive()*1000) {
							// refresh lastActionTime before call userCommand 
							lastActionTime = System.currentTimeMillis();
							userCommand(10024, null, null);
						}
					}
				} else {
					// With the inactivity logout turned off, the clock is kept current so that
					// turning it on later does not log the user out at once.
					lastActionTime = System.currentTimeMillis();
				}
				if (frame != null && cycleToTestHappyHour >= 15) {
					HappyHour selectedHappyHour = null;
					cycleToTestHappyHour = 0;
					Calendar c = Calendar.getInstance();
					Calendar from = Calendar.getInstance();
					// from and to take today's date and the current seconds, and then only the
					// hour and minute come from the happy hour. Both ends are inclusive. A window
					// whose end is earlier than its start never matches.
					from.setTime(c.getTime());
					Calendar to = Calendar.getInstance();
					to.setTime(c.getTime());
					List<HappyHour> hh = ERPSingleton.getConfig()
							.getShopperSetup()
							.getHappyHours();
					// The first active happy hour in list order that covers the current day and
					// time wins.
					for (int i = 0; i < hh.size(); i++) {
						HappyHour h = hh.get(i);
						if (!h.isActive()) {
							continue;
						}
						boolean isDaySets = false;
						switch (c.get(Calendar.DAY_OF_WEEK)) {
							case Calendar.SUNDAY:
								isDaySets = h.isSunday();
								break;
							case Calendar.MONDAY:
								isDaySets = h.isMonday();
								break;
							case Calendar.TUESDAY:
								isDaySets = h.isTuesday();
								break;
							case Calendar.WEDNESDAY:
								isDaySets = h.isWednesday();
								break;
							case Calendar.THURSDAY:
								isDaySets = h.isThursday();
								break;
							case Calendar.FRIDAY:
								isDaySets = h.isFriday();
								break;
							case Calendar.SATURDAY:
								isDaySets = h.isSaturday();
								break;
						}
						if (!isDaySets) {
							continue;
						}
						from.set(Calendar.HOUR_OF_DAY,
								h.getCalendarFrom().get(Calendar.HOUR_OF_DAY));
						from.set(Calendar.MINUTE, h.getCalendarFrom().get(Calendar.MINUTE));
						to.set(Calendar.HOUR_OF_DAY, h.getCalendarTo().get(Calendar.HOUR_OF_DAY));
						to.set(Calendar.MINUTE, h.getCalendarTo().get(Calendar.MINUTE));
						if (
								(from.before(c) || from.equals(c)) && (to.after(c) || to
										.equals(c))
						) {
							selectedHappyHour = h;
							break;
						}
					}
					if (actualHappyHour == null) {
						// Happy hours only switch the level while the operator is on the default
						// level. A level chosen by hand is never overridden here.
						if (priceLevel == defaultPriceLevel) {
							// ak je na nejakej cene a happyHour zapla
							if (selectedHappyHour != null) {
								// Happy hour levels are stored one-based and kept here zero-based:
								// level 3 becomes 2. The display in billChanged adds the 1 back.
								defaultPriceLevel = selectedHappyHour.getPriceLevel() - 1;
								priceLevel = defaultPriceLevel;
								actualHappyHour = selectedHappyHour;
								billChanged(16);
							}
						}
					} else {
						if (priceLevel == defaultPriceLevel) {
							// ak je na nejakej cene a happyHour vypla
							if (selectedHappyHour == null) {
								defaultPriceLevel = ERPSingleton.getConfig().getShopperSetup()
										.getDefaultPriceLevel();
								priceLevel = defaultPriceLevel;
								actualHappyHour = null;
							}
							// ak je na nejakej cene a happyHour je aktivna ale je to ina happyHour
							else if (selectedHappyHour != actualHappyHour) {
								defaultPriceLevel = selectedHappyHour.getPriceLevel() - 1;
								priceLevel = defaultPriceLevel;
								actualHappyHour = selectedHappyHour;
							}
							// This runs on every check while on the default level, even when
							// nothing changed, so the price level fields are refreshed.
							billChanged(16);
						}
					}
				}
				try {
					Thread.sleep(1000);
				} catch (Exception ex) {
				}
			}
		}
	};
	private PaymentTerminalCommunicationDialog paymentTerminalCommunicationDialog;
	

	protected CashController(MainController mainController) {
		super(mainController);
		timer.start();
	}	
	
	public Keyboard getDefaultKeyboard() {		
		return DefaultShopperKeyboard.create();
	}
	
	@Override
	public void initController() {
		// init userdefined keyboard, if exist textfile in config directory
		Keyboard keyboard = UserDefinedKeyboard.create(ERPSingleton.getConfig().getKeyboardPath());
		// if not exist, create default keyboard
		if (keyboard == null) {
			keyboard = getDefaultKeyboard();
		}
		ERPSingleton.setKeyboard(keyboard);

		KeyboardFocusManager focusManager = KeyboardFocusManager
				.getCurrentKeyboardFocusManager();

		focusManager.addPropertyChangeListener(new PropertyChangeListener() {
			Color oldColor = null;
			JComponent oldComponent = null;
			public void propertyChange(PropertyChangeEvent e) {
				String prop = e.getPropertyName();
				if ("focusOwner".equals(prop)) {

					// Only one component is highlighted at a time. The previous one gets its own
					// color back before the new one is colored.
					if (oldComponent != null) {
						oldComponent.setBackground(oldColor);
						oldComponent = null;
					}

					if (e.getNewValue() instanceof JTextField || e.getNewValue() instanceof JComboBox || e.getNewValue() instanceof JTextArea) {
						JComponent comp = (JComponent) e.getNewValue();
						oldComponent = comp;
						oldColor = comp.getBackground();
						comp.setBackground(new Color(230, 202, 174));
					}

					if (e.getNewValue() instanceof JTextComponent) {
						JTextComponent comp = (JTextComponent) e.getNewValue();
						// Selecting all on focus lets typed input replace the old value.
						comp.selectAll();										
					}
					
					if (e.getNewValue() instanceof JSpinner) {
						JSpinner comp = (JSpinner) e.getNewValue();
						if (comp.getEditor() instanceof JTextComponent) {
							JTextComponent comp1 = (JTextComponent) comp.getEditor();
							comp1.selectAll();
						}
					}
				}
			}
		});		
	}

	@SuppressWarnings("unchecked")
	protected POSMessageController getMessageController() {
		// Each dialog controller is created once, on first use, with the frame as it is at that
		// moment, and then reused.
		if (messageController == null) {
			messageController = new POSMessageController(frame);
		}
		return messageController;
	}
	
	@SuppressWarnings("unchecked")
	protected POSSelectFinancialReportModeController getFinancialReportController() {
		if (selectFinancialReportModeController == null) {
			selectFinancialReportModeController = new POSSelectFinancialReportModeController(frame,
					this, true);
		}
		return selectFinancialReportModeController;
	}

	@SuppressWarnings("unchecked")
	protected POSSelectPLUReportModeController getPLUReportController() {
		if (selectPLUReportModeController == null) {
			selectPLUReportModeController = new POSSelectPLUReportModeController(frame,
					this, true);
		}
		return selectPLUReportModeController;
	}

	@SuppressWarnings("unchecked")
	protected POSSelectReportTypeController getReportTypeController() {
		if (selectReportTypeController == null) {
			selectReportTypeController = new POSSelectReportTypeController(frame,
					this, true);
		}
		return selectReportTypeController;
	}

	@SuppressWarnings("unchecked")
	protected POSSelectTellerReportModeController getTellerReportController() {
		if (selectTellerReportModeController == null) {
			selectTellerReportModeController = new POSSelectTellerReportModeController(frame,
					this, true);
		}
		return selectTellerReportModeController;
	}

	@SuppressWarnings("unchecked")
	protected POSSelectShuffleReportModeController getShuffleReportController() {
		if (selectShuffleReportModeController == null) {
			selectShuffleReportModeController = new POSSelectShuffleReportModeController(frame,
					this, true);
		}
		return selectShuffleReportModeController;
	}

	@SuppressWarnings("unchecked")
	protected POSProgrammerModeController getProgrammerModeController() {
		if (programmerModeController == null) {
			programmerModeController = new POSProgrammerModeController(frame,
					this, true);
		}
		return programmerModeController;
	}
	
	@Override
	protected void setLoggedIn(boolean logged) {		
		if (logged) {
			frame.setField(103, getUserAccount().getUser().getName());
			// The new bill is created while the state is WAIT_FOR_PARAGON, and the state becomes
			// NORMAL only after that.
			setState(WAIT_FOR_PARAGON);
			createBill("1", 1, true);
			setState(NORMAL);
			Channel.login(true, getUserAccount().getUser());
		} else {
			// The logout event is sent while the user is still available on the account.
			Channel.login(false, getUserAccount().getUser());
			frame.setField(103, "");		
			state = WAIT_FOR_LOGIN;
			// This is the same command the inactivity timer sends.
			userCommand(10024, null, null);			
		}
	}
	
	@Override
	public boolean validateDate(java.sql.Date lastParagonDate) {
		// The last paragon date is checked only when working with selling days. Otherwise every
		// date passes.
		if (ERPSingleton.getConfig().isWorkingWithSellingDay()) {
			return super.validateDate(lastParagonDate);
		} else {			
			return true;
		}
	}
	
	@Override
	protected void prepareData() {		
	}

	@Override
	protected void createBill(Company company, BussinessPartner customer, String table, Integer subtable,
			boolean refresh) {
		super.createBill(company, customer, table, subtable, refresh);
		// The bill may be null after creation, and the logged-in user is attached only when it
		// exists.
		if (bill != null) {
			bill.setUser(getUserAccount().getUser());
		}
	}

	@Override
	protected void repaintPolozka() {
		// CommodityCode
		if (actualBillItem instanceof WorkingBillCommodityItem) {
			WorkingBillCommodityItem wItem = (WorkingBillCommodityItem) actualBillItem;
			if (wItem.getCommodity() == null) {
				frame.setField(0, "");				
				frame.setField(6, "");				
				frame.setField(7, "");				
			} else {
				frame.setField(0, "" + wItem.getCommodity().getCommodity().getCommodityCode());				
				frame.setField(6, "" + wItem.getCommodity().getCommodity().getCommodityName());				
				frame.setField(7, "" + wItem.getCommodity().getCommodity().getUnit());				
			}
			// Unit price			
			if (wItem instanceof WorkingBillCommodityItemWithContainer) {
				// For an item with a container, the shown unit price includes the container's unit
				// price.
				WorkingBillCommodityItemWithContainer cItem = (WorkingBillCommodityItemWithContainer) wItem;				
				frame.setField(2, wItem.getUnitPriceWithVat().add(cItem.getContainer().getUnitPriceWithVat()));
			} else {
				frame.setField(2, wItem.getUnitPriceWithVat());				
			}			
			// Amount
			frame.setField(1, wItem.getAmount());
			// Added value					
			frame.setField(8, wItem.getTotalPriceWithVat(3, false));
		} else {
			// CommodityCode
			frame.setField(0, "");							
			// CommodityName
			frame.setField(6, "" + actualBillItem.getItemName());				
				
			frame.setField(7, "");				
			// Unit price			
			frame.setField(2, actualBillItem.getUnitPriceWithVat());			
			// Amount
			frame.setField(1, Number.ONE);
			// Added value					
			frame.setField(8, actualBillItem.getTotalPriceWithVat(3, false));			
		}
		// Total price
		repaintTotalPrice();
		
		frame.setActionType(actualBillItem.getActionType());
	}

	@Override
	public void billChanged(int changes) {
		super.billChanged(changes);
		// Bit 16 is the flag the happy-hour timer sends. It shows the zero-based price level plus
		// one, so level 0 shows as 1.
		if ((changes & 16) == 16) {
			// Price Level			
			frame.setField(21, getPriceLevel() + 1);
			// Package Level
			frame.setField(22, getPackageLevel());			
		}
	}

	protected void repaintTotalPrice() {
		repaintTotalPrice(bill);
	}

	protected void repaintTotalPrice(WorkingBill bill) {
		frame.setField(9, getTotalPrice(bill));
		
		// ZOBRAZIT ZA OSTATNU MENU SUMU V EURO
		
		Currency euro = ERPSingleton.getPos().getSecondaryDisplayedCurrency();		
		if (euro == null) {
			frame.setField(11, null);
		} else {
			frame.setField(11, euro.getCurrencyCode());
			ExchangeRate exchangeRate = helper.Currency.getExchangeRate(euro);
			if (exchangeRate == null) {
				// With no rate for the secondary currency, a fixed large number is shown in place
				// of a converted sum.
				frame.setField(10, new Number(9.9999999999E08));				
			} else {
				Number euroPrice;
				if (exchangeRate.isInvert()) {
					// This goes the opposite way from payment conversion: 50 at rate 2 shows
					// 100.00 inverted and 25.00 normal, rounded to 2 decimals.
					euroPrice = getTotalPrice(bill).multiply(exchangeRate.getExchangeRate()).round(2);
				} else {
					euroPrice = getTotalPrice(bill).divide(exchangeRate.getExchangeRate()).round(2);
				}
				
				frame.setField(10, euroPrice);								
			}			
		}
	}

	private void addMoneyToDrawer(PaymentType paymentType, Number amount) {
		Payment payment = new Payment();
		payment.setPaymentType(paymentType);
		payment.setAmount(amount);
		// The drawer is opened before the payment is recorded in the list, the panel and the
		// channel.
		openDrawer(paymentType.getOpenDrawerNumber());
		moneysToDrawer.add(payment);
		roapoPanel.addPayment(payment);									
		Channel.addMoneyToDrawer(payment);
	}
	
	private void addMoneyToDrawer(Integer paymentIndex, Number amount) {		
		PaymentType pType = (PaymentType) ERPSingleton.getMediaKeys().get(paymentIndex);
		// An unknown media key index beeps and adds nothing to the drawer.
		if (pType == null) {
			beep(2);
			return;
		}
		addMoneyToDrawer(pType, amount);
	}

	private boolean xaddPayment(WorkingBill bill, PaymentType paymentType, Number amount) {
		return xaddPayment(bill, paymentType, amount, "");
	}
	
	private boolean xaddPayment(WorkingBill bill, PaymentType paymentType,
			Number amount, String description) {
		try {
			LoyaltyBonus bonusConfig = ERPSingleton.getConfig().getShopperSetup().getLoyaltyBonus();

			// Paying from user credit needs points worth the amount. For example, with 10 euros
			// per 5 points, paying 40 needs 20 points. The error message shows the credit as
			// points and as its converted value.
			if (bonusConfig.isEnabled() && paymentType.isUseUserCredit()) {
				Number bonus = amount.divide(bonusConfig.getEuros()).multiply(bonusConfig.getPoints());
				if (bill.getCustomer() == null) {
					throw new Exception(
							Localization.getString("errorMessage.payment.small_user_credit")
					);
				}
				if (bill.getCustomer().getUserCredit().compareTo(bonus) < 0) {
					String userCreditPoint = bill.getCustomer().getUserCredit().toString(2);
					String userCreditEuro = bill.getCustomer().getUserCredit().divide(bonusConfig.getPoints()).multiply(bonusConfig.getEuros()).toString(2);
					throw new Exception(
							Localization.getString("errorMessage.payment.small_user_credit") + " [" +  userCreditPoint + "/" + userCreditEuro + "]"
					);
				}
				if (bill.getCustomer().getUserCreditPin() != null && !bill.getCustomer().getUserCreditPin().equals("")) {
					
					if (!pinInputDialog()) {
						// Cancelling the PIN prompt returns true without adding any payment.
						return true;
					}
					if (!SecurityUtils.hashPassword(pinInput.toString()).equals(bill.getCustomer().getUserCreditPin())) {
						throw new Exception(
								Localization.getString("errorMessage.payment.bad_user_credit_pin")							
						);
					}
					
				}				
			}
			
			// The minimal payment is enforced only for positive amounts. Zero and negative amounts
			// skip it.
			if (amount.compareTo(Number.ZERO) > 0) {
				if (paymentType.getMinimalPayment().compareTo(amount) > 0) {
					throw new Exception(
							Localization.getString("errorMessage.payment.not_minimal_payment_amount")
					);
				}
			}
			Payment payment = new Payment();			
			payment.setDescription(description);
			ExchangeRate exchangeRate = helper.Currency
					.getExchangeRate(paymentType.getCurrency());
			if (exchangeRate == null) {
				throw new Exception(
						Localization.getString("errorMessage.payment.exchange_rate_not_exist")
								+ " ["
								+ paymentType.getCurrency().getCurrencyCode()
								+ "]"
				);
			}

			if (paymentType.isTicketRestaurant() && bill.getNoTicketRestaurantItemsCount() > 0) {
				throw new Exception(
						Localization.getString("errorMessage.payment.no_ticket_restaurant")
				);
			}

			// Ak je aktivny payment terminal a je to nastavene v nastaveniach platby, tak musi prebehnut komunikacia s terminalom
			if (paymentType.isUsePaymentTerminal() && ERPSingleton.getPaymentTerminal() != null) {
				if (paymentTerminalCommunicationDialog == null) {
					paymentTerminalCommunicationDialog = new PaymentTerminalCommunicationDialog(frame);
				}
				StringBuilder vs = new StringBuilder();
				paymentTerminalCommunicationDialog.runDialog(vs.toString(), amount);
				if (!paymentTerminalCommunicationDialog.isSuccesfully()) {
					error(paymentTerminalCommunicationDialog.getErrorMessage());
					return false;
				} else {
					paymentTerminalCommunicationDialog.getReturnInfo();
				}
			}
			// najmensi pustitelny obal
			if (amount.roundByNumber(paymentType.getSmallestCoin()).compareTo(amount) != 0) {
				throw new Exception(
						Localization.getString("errorMessage.payment.not_rounded_to_smallest_coin")
								+ " [" + paymentType.getSmallestCoin().toString(2) + "]"
				);
			}

			// Media key 0 supplies the smallest coin used to round the overpay difference,
			// whatever the payment's own currency.
			PaymentType cashTTL = (PaymentType) ERPSingleton.getMediaKeys().get(0);
			Number convertedAmount = amount;
			// With a null or zero rate the amount is taken as already in bill currency. Otherwise
			// an inverted rate divides and a normal one multiplies: 100 at rate 25 gives 4.00
			// inverted and 2500.00 normal.
			if (exchangeRate.getExchangeRate() != null && exchangeRate.getExchangeRate().compareTo(Number.ZERO) != 0) {
				if (exchangeRate.isInvert()) {
					convertedAmount = convertedAmount.divide(exchangeRate.getExchangeRate()).round(2);
				} else {
					convertedAmount = convertedAmount.multiply(exchangeRate.getExchangeRate()).round(2);
				}
			}

			// Example: 10.50 converted against 10.00 still to pay leaves 0.50 over. Only payment
			// types that allow overpay may do that.
			Number cashRoundedDelta = convertedAmount.subtract(bill.getNeedToPayAmount()).roundByNumber(cashTTL.getSmallestCoin()); // najmensi pustitelny obal
			// ak je to existuje uz vratna suma tak nemozeme platit na viac ako najnizsim obalom
			if (cashRoundedDelta.compareTo(Number.ZERO) > 0 && !paymentType.isOverPay()) {
				throw new Exception(Localization.getString("errorMessage.payment.can_not_overpay"));
			}

			payment.setExchangeRate(exchangeRate.getExchangeRate());
			payment.setInvert(exchangeRate.isInvert());
			payment.setAmount(amount);
			payment.setPaymentType(paymentType);
			payment.setUser(getUserAccount().getUser());
			// The drawer opens only after every check has passed, just before the payment is added
			// to the bill.
			openDrawer(paymentType.getOpenDrawerNumber());
			// vlozi platbu do bill
			bill.addPayment(payment);			
			return true;
		} catch (Exception exc) {
			exc.printStackTrace();
			error(exc.getMessage());
			return false;
		}
	}	

}
