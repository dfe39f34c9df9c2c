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
import helper.AmountDiscount;
import helper.Bill;
import helper.BillFunctions;
import helper.CashBallance;
import helper.Commodity;
import helper.ElectronicalJournal;
import helper.FM;
import helper.PosSetup;
import helper.WorkingBillDiscountItem;
import helper.WorkingBillItem;
import helper.WorkingBillLoyaltyBonusItem;
import helper.WorkingBillSubTotalItem;
import helper.closure.AssortmentReport;
import helper.closure.AssortmentReportWithSelection;
import helper.closure.CategoryReport;
import helper.closure.CategoryReportWithSelection;
import helper.closure.HoursStatReport;
import helper.closure.LoyaltyBonusReport;
import helper.closure.OpenParagonReport;
import helper.closure.OrderReport;
import helper.closure.PluReportByCustomer1;
import helper.closure.PluReportByCustomer;
import helper.closure.PluReportByTeller;
import helper.closure.PluReportWithSelection;
import helper.closure.PluReportWithSelectionToFile;
import helper.closure.ShuffleReport;
import helper.closure.TellerReport;
import helper.setup.shopper.Setup;
import holder.CashManipulationHolder;
import sk.tallemex.pos.data.dao.PresetTender;
import holder.Report;
import java.io.File;
import java.net.URL;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import javax.swing.JFileChooser;
import org.jdesktop.swingworker.SwingWorker;
import sk.tallemex.barcodereader.BarCodeEvent;
import sk.tallemex.externaldatabank.DataItem;
import sk.tallemex.fm.FMInterface;
import sk.tallemex.fm.FMInterface289;
import sk.tallemex.fm.holder.DailyClosure;
import sk.tallemex.pos.action.CoinList.CoinListType0;
import sk.tallemex.pos.action.CoinList.CoinListType1;
import sk.tallemex.pos.action.IntervalReportFMD;
import sk.tallemex.pos.action.IntervalReportFMN;
import sk.tallemex.pos.action.Journal;
import sk.tallemex.pos.action.LoadDataFromParagon;
import sk.tallemex.pos.action.ParagonPersonification;
import sk.tallemex.pos.action.PriceListOfChangedItem;
import sk.tallemex.pos.action.PrintParagonForDayFromAlternateParagon;
import sk.tallemex.pos.action.PrintParagonFromAlternateParagon;
import sk.tallemex.pos.action.RefundAsset;
import sk.tallemex.pos.action.ReportLoyaltyBonus;
import sk.tallemex.pos.data.dao.ClosureDaily;
import sk.tallemex.pos.data.dao.CommodityAmount;
import sk.tallemex.pos.data.dao.TextMessage;
import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.pos.data.db.controller.Closures;
import sk.tallemex.pos.data.db.controller.PluReport;
import sk.tallemex.pos.module.AbstractModule;
import sk.tallemex.pos.paymentterminal.PaymentTerminal;
import sk.tallemex.rfidreader.RFIDEvent;
import sk.tallemex.sql.ResultSet;
import sk.tallemex.utils.ConvertUtils;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.OsDependencie;
import synchronization.SynchronizationEvent;
import ui.controller.POSLoginController;
import ui.controller.POSShopperLoginController;
import view.ProgressDialog;
import view.shopper.MainFrame;

/**
 * Abstract Cash controller for all model and look and fells.
 *
 * Shopper cash states: paid-out, received-on-account and media-key (payment). Each handler returns
 * true when it handles the event and false when it rejects it, usually after showing an error.
 *
 * This is the main cash register controller class. This class implements some behaviour which must be implemented in child classes.
 *
 * Report and menu actions for the shopper cash desk. checkReportAction handles action types
 * 10032–10096, 100017 and 100018, and returns false for any other type.
 *
 * Shopper-mode controller. Each xxxState method handles events while the state field holds one
 * value. Blocking dialogs such as pinInputDialog and runLoginDialog wait for those handlers to
 * move state to a target value.
 *
 * CashController - controller of cash (with bill manager e.g. shopping)
 *
 * Shopper-mode cash controller. Its commodity keyboard uses key codes 80000 + slot. The top rows
 * hold the root menu's submenus, the next rows hold the opened menu's submenus, and the rest form
 * a paged commodity panel.
 */
@SuppressWarnings("serial")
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
	public static final int					CART				= 14;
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

	/**
	 * Current controller state enumertator.
	 *
	 * application state
	 *
	 * Handed to each interval report controller through init in the 10091 and 10092 cases.
	 *
	 * The state.
	 *
	 * Aplikacny globalny stav, podla ktoreho sa spracuvaju udalosti.
	 *
	 * Starts in 101, one of the states whose commands run without the controller lock.
	 */
	protected int				state						= WAIT_FOR_LOGIN;

	/**
	 * The actual media amount.
	 */
	protected Number actualMediaAmount = null;
	/**
	 * Amounts waiting to go into or out of the drawer. Paid-out entries are stored negated and
	 * received-on-account entries as entered. Nothing is booked until the confirm key is pressed.
	 *
	 * The moneys to drawer.
	 */
	protected List<Payment> moneysToDrawer = new ArrayList<Payment>();

	/**
	 * Docasny uzivatel pocas prihlasovania. Nastavuje sa v runLoginDialog
	 * a nuluje, ked uz nie je potrebny.
	 */
	protected UserAccount partialAccount = null;

	/**
	 * The PIN typed in the PIN dialog is hashed and compared with the customer's stored PIN.
	 */
	protected StringBuilder pinInput = new StringBuilder();
	protected StringBuilder loginInput = new StringBuilder();
	/**
	 * Actual string message input from user.
	 */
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
	/**
	 * Actual selected search item.
	 *
	 * get selected commodity search
	 */
	private CommoditySearchItem	selectedSearchCommodity	= null;
	private Payment selectedMoneyToDrawer = null;

	protected boolean dateFullFormat = true;

	/**
	 * This range is read by the date-range reports right after dateFromToDialog() returns true,
	 * and then copied into locals for the worker.
	 */
	protected Date dateFrom;
	protected Date dateTo;

	protected boolean finishSaleStateWaitingOnCashOperation = false;

	/**
	 * Controller for actions engine.
	 *
	 * Replaced by each interval report action. Only the last one started is kept.
	 *
	 * This holds the current multi-step action, started with the state at the time of the key.
	 */
	protected ActionController actionController = null;
	
	/**
	 * Holds the keyboard layer that was active before entering 103 or 113.
	 */
	protected int oldKeyboardLayer = 0;

	/**
	 * Items of the dynamic menu (sub menus, commodities or page numbers).
	 *
	 * Holds one entry per keyboard slot: a CommodityMenu, a Commodity, an Integer page number for
	 * the Prev and Next keys, or null for an empty slot. Up from a first-level menu also stores
	 * null.
	 */
	protected Object[] menus;
	/**
	 * Integer entries in menus select pages of this menu.
	 *
	 * The menu opened by the last initMenu call, or null when only the root menu is shown.
	 */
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
		PaymentType pType = ERPSingleton.getMediaKeys().get(paymentIndex);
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
			PaymentType cashTTL = ERPSingleton.getMediaKeys().get(0);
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
					String str = wbi.getDisplayInfoText(rows, cols, bill.getTotalPrice());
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
				// Levels are stored negated (a 10 % discount as -10). The sign of the configured
				// level decides the sign of typed input: with level -10 and input "5" it is -5 here.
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
			// negated back: setCommodityDiscount takes a positive value as a discount
			return setCommodityDiscount(discount.negate(), sk.tallemex.math.Number.ZERO, ERPSingleton.getConfig().getShopperSetup().getDiscountText(level), getUserAccount().clone());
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
							maxDiscount = lItem.getTotalPriceWithVat(1, false).multiply(
									ua.getMaximumCommodityDiscount()).divide(sk.tallemex.math.Number.HUNDRED);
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
							maxDiscount = discountForPay.multiply(
									ua.getMaximumParagonDiscount()).divide(sk.tallemex.math.Number.HUNDRED);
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
		case NORMAL: {
			if (!getUserAccount().isLogged()) {
				setState(WAIT_FOR_LOGIN);
				return innerUserCommand(type, param1, param2);
			}
			status = normalState(type, param1, param2);
			break;
		}
		case PROGRAMMER_MODE:
			status = programmerModeState(type, param1, param2);
			break;
		case SUB_TOTAL:
			status = subTotalState(type, param1, param2);
			break;
		case MEDIA_KEY:
			status = mediaKeyState(type, param1, param2);
			break;
		case RECEIVED_ON_ACCOUNT:
			status = receivedOnAccountState(type, param1, param2);
			break;
		case PAID_OUT:
			status = paidOutState(type, param1, param2);
			break;
		case SHOW_PRICE:
			status = showPriceState(type, param1, param2);
			break;
		case TOTAL_VOID:
			status = totalVoidState(type, param1, param2);
			break;
		case SCROLLING:
			status = scrollingState(type, param1, param2);
			break;
		case FINISH_SALE:
			status = finishSaleState(type, param1, param2);
			break;
		case LOGIN:
			status = loginState(type, param1, param2);
			break;
		case WAIT_FOR_LOGIN:
			if (getUserAccount().isLogged()) {
				setState(NORMAL);
				status = innerUserCommand(type, param1, param2);
				break;
			}
			status = waitForLoginState(type, param1, param2);
			break;
		case WAIT_FOR_PARAGON:
			if (bill != null) {
				setState(NORMAL);
				status = innerUserCommand(type, param1, param2);
				break;
			}
			status = waitForParagonState(type, param1, param2);
			break;
		case MESSAGE_INPUT:
			status = messageInputState(type, param1, param2);
			break;
		case YES_NO_INPUT:
			status = yesNoInputState(type, param1, param2);
			break;
		case AGE_VALIDATION_INPUT:
			status = ageValidationInputState(type, param1, param2);
			break;
		case DATE_FROM_INPUT:
			status = dateFromInputState(type, param1, param2);
			break;
		case DATE_TO_INPUT:
			status = dateToInputState(type, param1, param2);
			break;
		case SEARCH_INPUT:
			status = searchInputState(type, param1, param2);
			break;
		case PIN_INPUT:
			status = pinInputState(type, param1, param2);
			break;
		case ACTION_CONTROLLER:
			status = actionController.state(type, param1, param2);
			break;
		case PERSONIFICATION:
			status = personificationState(type, param1, param2);
			break;
		case CART:
			status = cartState(type, param1, param2);
			break;
		case COMBINE_CART:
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
		case NORMAL:
		case SUB_TOTAL:
		case MEDIA_KEY:
		case RECEIVED_ON_ACCOUNT:
		case PAID_OUT:
		case SHOW_PRICE:
		case PERSONIFICATION:
		case WAIT_FOR_PARAGON:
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
		case LOGIN:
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
		setState(SEARCH_INPUT);
		clearUserInput();
		getFrame().setSearchItems(CommoditySearchItem.createItems(false, ""));
		getFrame().setModel(5);
		// Waits, polling every 10 ms, until another thread sets state 114. An interrupt ends the
		// wait early.
		while(state != SEARCH_INPUT_FINISHED)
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
				setState(NORMAL);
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
				setState(NORMAL);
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
				setState(NORMAL);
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
				setState(NORMAL);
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
		setState(MESSAGE_INPUT);
		getFrame().setModel(3);
		// Waits, polling every 10 ms, until state 104 marks the end of message input. An interrupt
		// ends the wait early.
		while(state != MESSAGE_INPUT_FINISHED)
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
		// Key ids are 70000 plus the 1-based tender number. The label is the amount with 2
		// decimals.
		for (int i = 0; i < maxCount; i++) {
			PresetTender tender = getPresetTender(i + 1);
			if (tender == null) {
				ERPSingleton.getKeyboard().setKeyCharacteristic(70000 + i + 1, false);
			} else {
				String text = tender.getAmount().toString(2);
				ERPSingleton.getKeyboard().setKeyCharacteristic(70000 + i + 1, text, true);
			}
		}
	}

	/**
	 * The preset tender stored under the key's code, or null when no tender has that code.
	 */
	private PresetTender getPresetTender(int code) {
		PresetTender tender = sk.tallemex.pos.data.db.controller.PresetTender.open(code);
		return tender == null || tender.isNew() ? null : tender;
	}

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
			case CONNECTION_STATE_CONNECTED:
				getFrame().setField(16,Integer.valueOf(0));
				break;		
				
			case CONNECTION_STATE_DISCONNECTED:	
				getFrame().setField(16,Integer.valueOf(2));
				break;	
				
			case CONNECTION_STATE_WAITING:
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
			if (status.getState() == SynchronizationEvent.STATUS) {
				frame.setErrorMessage("BackOffice connected "
						+ (Float) status.getData());
				System.out.println("BackOffice connected "
						+ (Float) status.getData());
			} else if (status.getState() == SynchronizationEvent.EXCHANGE_DATA) {
				frame.setErrorMessage((String) status.getData());
				System.out.println((String) status.getData());
			} else if (status.getState() == SynchronizationEvent.EXCHANGE_DATA_FINISHED) {
				frame.setErrorMessage((String) status.getData());
				System.out.println((String) status.getData());
				setState(NORMAL);
			} else if (status.getState() == SynchronizationEvent.BATCH_LOAD){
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

				setState(NORMAL);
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
				setState(NORMAL);
				return true;
			}

			case 10018:
				actualBillItem = createBillItem("SI");
				repaintPolozka();
				clearUserInput();
				setState(NORMAL);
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
					setState(NORMAL);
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
					setState(NORMAL);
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
					setState(NORMAL);
					return true;
				}
				
				if(ERPSingleton.getConfig().isAddCustomerFromKeyboard()){
					boolean status=personification(userInput.toString());
					clearUserInput();
					setState(NORMAL);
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
				setState(NORMAL);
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

    /**
     * Paid-out state: collects amounts to take out of the drawer and books them all at once on
     * 10017.
     */
    protected boolean paidOutState(int type, Object param1, Object param2) {
        if (changeKeyboardLayer(type, param1, param2)) {
            return true;
        }

        switch (type) {
            case 11100: {
                userInput = backspaceString(userInput, false, 0);
                return true;
            }
            case 10017: {
                if (moneysToDrawer.size() > 0) {
                    if (ERPSingleton.getPos().isTrainingMode()) {
                        errorByKey("errorMessage.operation_not_allowed_for_training");
                        return false;
                    }

                    List<CashManipulationHolder> cashes = new ArrayList<CashManipulationHolder>();
                    for (Payment payment : moneysToDrawer) {
                        cashes.add(new CashManipulationHolder(payment.getPaymentType(), payment.getAmount()));
                    }
                    try {
                        long status = ERPSingleton.getFM().getOkStatus();
                        // Only this fiscal module type has to open the selling day before
                        // printing. Every other module starts from its OK status, so printing goes
                        // ahead.
                        if (ERPSingleton.getFM() instanceof FMInterface289) {
                            status = FM.openSellingDay(ERPSingleton.getCompany(), ERPSingleton.getPos());
                        }
                        if (ERPSingleton.getFM().isFmOk(status)) {
                            FM.printRemoveCashFromDrawer(cashes, getUserAccount());
                            // Each entry is booked on its own, so one failure is reported without
                            // stopping the rest. The slip is already printed at this point.
                            for (CashManipulationHolder cash : cashes) {
                                try {
                                    // Entries were stored negated, so negating again passes the
                                    // positive amount that is removed.
                                    CashBallance.removeCash(cash.getPayment(), cash.getAmount().negate(), ERPSingleton.getPos(), getUserAccount());
                                } catch (Exception e) {
                                    error(e.getMessage());
                                }
                            }
                        } else {
                            error(ERPSingleton.getFM().getErrorMessage(status));
                            return false;
                        }
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                        error(e.getMessage());
                        return false;
                    }
                    moneysToDrawer.clear();
                }

                getFrame().setModel(2);
                setState(NORMAL);
                return true;
            }
            case 10006: {
                clearUserInput();
                moneysToDrawer.clear();
                getFrame().setModel(2);
                setState(NORMAL);
                return true;
            }
            case 10022: {
                if (selectedMoneyToDrawer != null) {
                    // A declined dialog still counts as handled. False means only that nothing was
                    // selected.
                    if (dialogYesNo(Localization.getString("money_to_drawer.do_you_want_to_remove_payment"))) {
                        moneysToDrawer.remove(selectedMoneyToDrawer);
                        selectedMoneyToDrawer = null;
                        getFrame().setModel(4);
                        return true;
                    }
                    return true;
                }
                return false;
            }
            case 10020: {
                if (dialogYesNo(Localization.getString("money_to_drawer.do_you_want_to_remove_all_payments"))) {
                    moneysToDrawer.clear();
                    selectedMoneyToDrawer = null;
                    getFrame().setModel(4);
                    return true;
                }
                break;
            }
            case 57: {
                selectedMoneyToDrawer = getFrame().getSelectedMoneyToDrawer();
                return true;
            }
            case 54: {
                frame.clearSelection();
                return true;
            }
            case 12000:
            case 12001:
            case 12004:
            case 12005: {
                getFrame().doKeyAction(type);
                return true;
            }
            case 10003: {
                return multiplyAmount(userInput.toString());
            }
            case 11011: {
                return addUserInput(".");
            }
            case 70000: {
                // A preset tender is accepted only when nothing has been typed. Its count comes
                // from the multiplier, not from the input.
                if (!userInput.toString().trim().equals("")) {
                    errorByKey("errorMessage.bad_format");
                    return false;
                }

                PresetTender tender = getPresetTender((Integer) param1);
                if (tender == null) {
                    errorByKey("errorMessage.tender_not_defined");
                    return false;
                }

                // Multiplier times tender amount, e.g. 3 × 20 = 60, stored as -60 because the
                // money goes out.
                addMoneyToDrawer(new PaymentType(tender.getPaymentTypeId()), getActualAmount().multiply(tender.getAmount()).negate());
                getFrame().setModel(4);
                clearAllActuals();
                return true;
            }
            case 10013: {
                // Confirm acts as media index 0 with the default amount.
                return innerUserCommand(60000, 0, null);
            }
            case 60000: {
                getFrame().setModel(1);
                // The amount falls back to what the bill still needs. An amount from
                // actualMediaAmount wins over typed input.
                sk.tallemex.math.Number amount = bill.getNeedToPayAmount();
                if (actualMediaAmount == null) {
                    if (!userInput.toString().equals("")) {
                        try {
                            amount = new sk.tallemex.math.Number(userInput.toString());
                        } catch (NumberFormatException e) {
                            errorByKey("errorMessage.bad_format");
                            // Bad input is reported but returns true, so the typed text stays and
                            // can be corrected.
                            return true;
                        }
                    }
                } else {
                    amount = actualMediaAmount;
                }
                // param1 is passed straight through as the payment type for the entry.
                addMoneyToDrawer((Integer) param1, amount.negate());
                getFrame().setModel(4);
                clearUserInput();
                return true;
            }
        }

        String keyCode = getNumberPressed(type, param1, param2);
        if (keyCode != null) {
            userInput = appendString(userInput, keyCode, false, 0);
            return true;
        }

        errorByKey("errorMessage.operation_not_allowed_for_paid_out_state");
        return false;
    }

    /**
     * Received-on-account state: the same flow as paid-out, but amounts are stored positive and
     * added on 10016.
     */
    protected boolean receivedOnAccountState(int type, Object param1, Object param2) {
        if (changeKeyboardLayer(type, param1, param2)) {
            return true;
        }

        switch (type) {
            case 11100: {
                userInput = backspaceString(userInput, false, 0);
                return true;
            }
            case 10016: {
                if (moneysToDrawer.size() > 0) {
                    if (ERPSingleton.getPos().isTrainingMode()) {
                        errorByKey("errorMessage.operation_not_allowed_for_training");
                        return false;
                    }

                    List<CashManipulationHolder> cashes = new ArrayList<CashManipulationHolder>();
                    for (Payment payment : moneysToDrawer) {
                        cashes.add(new CashManipulationHolder(payment.getPaymentType(), payment.getAmount()));
                    }
                    try {
                        long status = ERPSingleton.getFM().getOkStatus();
                        if (ERPSingleton.getFM() instanceof FMInterface289) {
                            status = FM.openSellingDay(ERPSingleton.getCompany(), ERPSingleton.getPos());
                        }
                        if (ERPSingleton.getFM().isFmOk(status)) {
                            FM.printAddCashToDrawer(cashes, getUserAccount());
                            for (CashManipulationHolder cash : cashes) {
                                try {
                                    CashBallance.addCash(cash.getPayment(), cash.getAmount(), ERPSingleton.getPos(), getUserAccount());
                                } catch (Exception ex) {
                                    error(ex.getMessage());
                                }
                            }
                        } else {
                            error(ERPSingleton.getFM().getErrorMessage(status));
                            return false;
                        }
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                        error(e.getMessage());
                        return false;
                    }
                    moneysToDrawer.clear();
                }

                getFrame().setModel(2);
                setState(NORMAL);
                return true;
            }
            case 10006: {
                clearUserInput();
                getFrame().setModel(2);
                moneysToDrawer.clear();
                setState(NORMAL);
                return true;
            }
            case 10022: {
                if (selectedMoneyToDrawer != null) {
                    if (dialogYesNo(Localization.getString("money_to_drawer.do_you_want_to_remove_payment"))) {
                        moneysToDrawer.remove(selectedMoneyToDrawer);
                        selectedMoneyToDrawer = null;
                        getFrame().setModel(4);
                        return true;
                    }
                    return true;
                }
                return false;
            }
            case 10020: {
                if (dialogYesNo(Localization.getString("money_to_drawer.do_you_want_to_remove_all_payments"))) {
                    moneysToDrawer.clear();
                    selectedMoneyToDrawer = null;
                    getFrame().setModel(4);
                    return true;
                }
                break;
            }
            case 57: {
                selectedMoneyToDrawer = getFrame().getSelectedMoneyToDrawer();
                return true;
            }
            case 54: {
                frame.clearSelection();
                return true;
            }
            case 12000:
            case 12001:
            case 12004:
            case 12005: {
                getFrame().doKeyAction(type);
                return true;
            }
            case 10003: {
                return multiplyAmount(userInput.toString());
            }
            case 11011: {
                return addUserInput(".");
            }
            case 70000: {
                if (!userInput.toString().trim().equals("")) {
                    errorByKey("errorMessage.bad_format");
                    return false;
                }

                PresetTender tender = getPresetTender((Integer) param1);
                if (tender == null) {
                    errorByKey("errorMessage.tender_not_defined");
                    return false;
                }

                // Unlike the paid-out state, the tender total is kept positive because the money
                // comes in.
                addMoneyToDrawer(new PaymentType(tender.getPaymentTypeId()), getActualAmount().multiply(tender.getAmount()));
                getFrame().setModel(4);
                clearAllActuals();
                return true;
            }
            case 10013: {
                return innerUserCommand(60000, 0, null);
            }
            case 60000: {
                getFrame().setModel(1);
                sk.tallemex.math.Number amount = bill.getNeedToPayAmount();
                if (actualMediaAmount == null) {
                    if (!userInput.toString().equals("")) {
                        try {
                            amount = new sk.tallemex.math.Number(userInput.toString());
                        } catch (NumberFormatException e) {
                            errorByKey("errorMessage.bad_format");
                            return true;
                        }
                    }
                } else {
                    amount = actualMediaAmount;
                }
                addMoneyToDrawer((Integer) param1, amount);
                getFrame().setModel(4);
                clearUserInput();
                return true;
            }
        }

        String keyCode = getNumberPressed(type, param1, param2);
        if (keyCode != null) {
            userInput = appendString(userInput, keyCode, false, 0);
            return true;
        }

        errorByKey("errorMessage.operation_not_allowed_for_received_on_account_state");
        return false;
    }

    /**
     * Payment state for the current bill. The bill checks come before the keyboard layer check, so
     * a missing or empty bill always sends the user back to state 0.
     */
    protected boolean mediaKeyState(int type, Object param1, Object param2) {
        if (bill == null) {
            errorByKey("errorMessage.bill_not_exist");
            getFrame().setModel(2);
            setState(NORMAL);
            return false;
        }

        // A commodity order is printed instead of paid. Only media index 0 is accepted for it.
        if (bill.isCommodityOrder()) {
            if ((Integer) param1 == 0) {
                clearUserInput();
                try {
                    StringBuilder printInfo = new StringBuilder();
                    StringBuilder data = new StringBuilder();
                    StringBuilder filename = new StringBuilder();

                    // The print call fills filename and data, which are then handed to the
                    // synchronizer below.
                    long status = FM.printCommodityOrder(bill, filename, data, printInfo, true);
                    if (!ERPSingleton.getFM().isFmOk(status)) {
                        logger.log(Level.SEVERE, "", ERPSingleton.getFM().getErrorMessage(status));
                        error(ERPSingleton.getFM().getErrorMessage(status));
                        getFrame().setModel(2);
                        setState(NORMAL);
                        return false;
                    }
                    // The setup decides whether the order is erased once printed. The saved file
                    // content was already captured before the deletion.
                    if (ERPSingleton.getConfig().getShopperSetup().isEraseCommodityOrderWhenPrint()) {
                        bill.delete();
                        setBill(null, true);
                    }
                    ERPSingleton.getSynchronizer().save(ERPSingleton.getPos().getPosNumber(), false, filename.toString(), data);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "", e);
                    info(e.getMessage());
                }

                getFrame().setModel(2);
                setState(NORMAL);
                return true;
            } else {
                errorByKey("errorMessage.bad_operation");
                getFrame().setModel(2);
                setState(NORMAL);
                return false;
            }
        }

        // A bill without items cannot be paid.
        if (bill.getItemCount() == 0) {
            errorByKey("errorMessage.nothing_to_pay");
            getFrame().setModel(2);
            setState(NORMAL);
            return false;
        }

        if (changeKeyboardLayer(type, param1, param2)) {
            return true;
        }
        // Media key 0 is treated as cash. Change is paid in it, its drawer is opened, and its
        // smallest coin decides when the bill counts as settled.
        PaymentType cashTTL = ERPSingleton.getMediaKeys().get(0);

        switch (type) {
            case 11100: {
                userInput = backspaceString(userInput, false, 0);
                return true;
            }
            case 10006: {
                clearPayments(bill);
                setState(NORMAL);
                getFrame().setModel(2);
                return true;
            }
            case 10022: {
                if (selectedPayment != null) {
                    if (dialogYesNo(Localization.getString("payment.do_you_want_to_remove_payment"))) {
                        try {
                            bill.removePayment(selectedPayment);
                        } catch (Exception e) {
                            logger.log(Level.SEVERE, e.getMessage(), e);
                            error(e.getMessage());
                            return false;
                        }
                        selectedPayment = null;
                        getFrame().setModel(1);
                        showNeedToPay(bill);
                        return true;
                    }
                    return true;
                }
                return false;
            }
            case 10020: {
                if (dialogYesNo(Localization.getString("payment.do_you_want_to_remove_all_payments"))) {
                    try {
                        bill.clearPayments();
                    } catch (Exception e) {
                        e.printStackTrace();
                        error(e.getMessage());
                        return false;
                    }
                    selectedPayment = null;
                    getFrame().setModel(1);
                    showNeedToPay(bill);
                    return true;
                }
                break;
            }
            case 55: {
                selectedPayment = getFrame().getSelectedPayment();
                return true;
            }
            case 54: {
                frame.clearSelection();
                return true;
            }
            case 12000:
            case 12001:
            case 12004:
            case 12005: {
                getFrame().doKeyAction(type);
                return true;
            }
            case 10003: {
                return multiplyAmount(userInput.toString());
            }
            case 11011: {
                return addUserInput(".");
            }
            case 70000: {
                if (!userInput.toString().trim().equals("")) {
                    errorByKey("errorMessage.bad_format");
                    return false;
                }

                PresetTender tender = getPresetTender((Integer) param1);
                if (tender == null) {
                    errorByKey("errorMessage.tender_not_defined");
                    return false;
                }

                sk.tallemex.math.Number invoiceAdvice = ERPSingleton.getPos().getAdviseInvoice();
                // A positive advise-invoice value caps the bill total. Null or zero means no cap.
                if (bill != null && invoiceAdvice != null && invoiceAdvice.compareTo(sk.tallemex.math.Number.ZERO) > 0 && bill.getTotalPrice().compareTo(invoiceAdvice) > 0) {
                    errorByKey("errorMessage.excee_max_paragon_price");
                    return false;
                }

                if (!xaddPayment(bill, new PaymentType(tender.getPaymentTypeId()), getActualAmount().multiply(tender.getAmount()))) {
                    return false;
                }
                // The remainder is total minus paid, rounded by the cash smallest coin. Negative
                // means change is due, zero means settled, and positive keeps the bill open.
                sk.tallemex.math.Number needToPay = bill.getTotalPrice().subtract(bill.getPayedAmount());
                if (needToPay.roundByNumber(cashTTL.getSmallestCoin()).compareTo(sk.tallemex.math.Number.ZERO) < 0) {
                    // Change is stored as a negative cash payment, e.g. total 12.50 paid 20.00
                    // gives -7.50.
                    Payment returnPayment = new Payment();
                    returnPayment.setAmount(needToPay.roundByNumber(cashTTL.getSmallestCoin()));
                    returnPayment.setPaymentType(cashTTL);
                    returnPayment.setUser(getUserAccount().getUser());
                    try {
                        bill.setReturnPayment(returnPayment);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                        error(e.getMessage());
                        return false;
                    }

                    openDrawer(cashTTL.getOpenDrawerNumber());
                    setState(FINISH_SALE);
                    getFrame().setModel(1);
                    // Without the confirmation setting, 10013 is issued at once, so the user does
                    // not confirm the paid amount.
                    if (!ERPSingleton.getConfig().getShopperSetup().isConfirmPayedAmount()) {
                        return userCommand(10013, null, null);
                    }
                } else if (needToPay.roundByNumber(cashTTL.getSmallestCoin()).compareTo(sk.tallemex.math.Number.ZERO) == 0) {
                    openDrawer(cashTTL.getOpenDrawerNumber());
                    setState(FINISH_SALE);
                    getFrame().setModel(1);
                    if (!ERPSingleton.getConfig().getShopperSetup().isConfirmPayedAmount()) {
                        return userCommand(10013, null, null);
                    }
                }

                clearAllActuals();
                showNeedToPay(bill);
                return true;
            }
            case 10013: {
                return innerUserCommand(60000, 0, null);
            }
            case 60000: {
                getFrame().setModel(1);
                // param1 indexes the media key list here. In the other two states it is used
                // directly as the payment type.
                PaymentType pType = ERPSingleton.getMediaKeys().get((Integer) param1);

                if (pType == null) {
                    errorByKey("errorMessage.unknown_payment_type");
                    return true;
                }

                sk.tallemex.math.Number invoiceAdvice = ERPSingleton.getPos().getAdviseInvoice();
                if (bill != null && invoiceAdvice != null && invoiceAdvice.compareTo(sk.tallemex.math.Number.ZERO) > 0 && bill.getTotalPrice().compareTo(invoiceAdvice) > 0) {
                    errorByKey("errorMessage.excee_max_paragon_price");
                    return false;
                }
                String description = "";

                sk.tallemex.math.Number amount = bill.getNeedToPayAmount();
                if (actualMediaAmount == null) {
                    if (!userInput.toString().equals("")) {
                        try {
                            sk.tallemex.math.Number money = new sk.tallemex.math.Number(userInput.toString());
                            // A typed amount is multiplied by the multiplier. A description such
                            // as "3x20" is recorded only when the multiplier is not 1.
                            amount = getActualAmount().multiply(money);
                            if (getActualAmount().compareTo(sk.tallemex.math.Number.ONE) != 0) {
                                description = getActualAmount().toString() + "x" + money.toString();
                            }
                        } catch (NumberFormatException e) {
                            errorByKey("errorMessage.bad_format");
                            return true;
                        }
                    } else {
                        // Paying the remainder with credit: it is converted to points, capped by
                        // the customer's credit minus the bonus already used on this bill, and
                        // converted back. If 100 points are needed and 40 are left, the value of
                        // 40 points is paid.
                        LoyaltyBonus bonusConfig = ERPSingleton.getConfig().getShopperSetup().getLoyaltyBonus();
                        if (bonusConfig.isEnabled() && pType.isUseUserCredit()) {
                            sk.tallemex.math.Number points = bonusConfig.getPriceToPoint(amount);
                            sk.tallemex.math.Number availablePoints = bill.getCustomer() == null ? sk.tallemex.math.Number.ZERO : bill.getCustomer().getUserCredit().subtract(bill.getLoyaltyBonusUsed());
                            if (availablePoints.compareTo(points) < 0) {
                                points = availablePoints;
                            }
                            amount = bonusConfig.getPointToPrice(points);
                        } else {
                            // Without a typed amount, the remainder is converted into the payment
                            // type's currency. A missing rate stops the payment. A null or zero
                            // rate leaves the amount unconverted.
                            ExchangeRate exchangeRate = helper.Currency.getExchangeRate(pType.getCurrency());
                            if (exchangeRate == null) {
                                error(Localization.getString("errorMessage.payment.exchange_rate_not_exist") + " [" + pType.getCurrency().getCurrencyCode() + "]");
                                return true;
                            } else if (exchangeRate.getExchangeRate() != null && exchangeRate.getExchangeRate().compareTo(sk.tallemex.math.Number.ZERO) != 0) {
                                if (exchangeRate.isInvert()) {
                                    // inverted rate: 1 local unit = rate foreign units
                                    amount = amount.multiply(exchangeRate.getExchangeRate()).round(2);
                                } else {
                                    // standard rate: 1 foreign unit = rate local units
                                    amount = amount.divide(exchangeRate.getExchangeRate()).round(2);
                                }
                            }

                            // After rounding to the payment type's coin, an upward change that is
                            // still positive at cash-coin precision removes one coin unless
                            // overpaying is allowed. For example, 10.03 rounded to 10.05 with a
                            // 0.05 coin becomes 10.00.
                            sk.tallemex.math.Number originalAmount = amount;
                            amount = amount.roundByNumber(pType.getSmallestCoin());
                            sk.tallemex.math.Number cashRoundedDelta = amount.subtract(originalAmount).roundByNumber(cashTTL.getSmallestCoin());
                            if (cashRoundedDelta.compareTo(sk.tallemex.math.Number.ZERO) > 0 && !pType.isOverPay()) {
                                amount = amount.subtract(pType.getSmallestCoin());
                            }
                        }
                    }
                } else {
                    amount = actualMediaAmount;
                }

                // When adding the payment fails, the inputs are still cleared and the remainder is
                // shown again before returning false.
                if (xaddPayment(bill, pType, amount, description)) {
                    sk.tallemex.math.Number needToPay = bill.getTotalPrice().subtract(bill.getPayedAmount());
                    if (needToPay.roundByNumber(cashTTL.getSmallestCoin()).compareTo(sk.tallemex.math.Number.ZERO) < 0) {
                        Payment returnPayment = new Payment();
                        returnPayment.setAmount(needToPay.roundByNumber(cashTTL.getSmallestCoin()));
                        returnPayment.setPaymentType(cashTTL);
                        returnPayment.setUser(getUserAccount().getUser());
                        try {
                            bill.setReturnPayment(returnPayment);
                        } catch (Exception e) {
                            logger.log(Level.SEVERE, e.getMessage(), e);
                            error(e.getMessage());
                            return false;
                        }

                        openDrawer(cashTTL.getOpenDrawerNumber());
                        setState(FINISH_SALE);
                        getFrame().setModel(1);
                        if (!ERPSingleton.getConfig().getShopperSetup().isConfirmPayedAmount()) {
                            return userCommand(10013, null, null);
                        }
                    } else if (needToPay.roundByNumber(cashTTL.getSmallestCoin()).compareTo(sk.tallemex.math.Number.ZERO) == 0) {
                        setState(FINISH_SALE);
                        getFrame().setModel(1);
                        if (!ERPSingleton.getConfig().getShopperSetup().isConfirmPayedAmount()) {
                            return userCommand(10013, null, null);
                        }
                    }
                    getFrame().setModel(1);
                    clearAllActuals();
                    showNeedToPay(bill);
                    return true;
                } else {
                    clearAllActuals();
                    showNeedToPay(bill);
                    return false;
                }
            }
        }

        String keyCode = getNumberPressed(type, param1, param2);
        if (keyCode != null) {
            userInput = appendString(userInput, keyCode, false, 0);
            return true;
        }

        errorByKey("errorMessage.operation_not_allowed_for_media_keyt_state");
        return false;
    }

    @Override
    public boolean dialogYesNo(String message, boolean focusOnYes) {
        int oldState = state;
        setState(YES_NO_INPUT);
        setUserActionText(message);
        // wait until the answer switches the state
        while (state != YES_NO_INPUT_FINISHED) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        setState(oldState);
        if (yesNoQuestionSuccess) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Blocks like dialogYesNo, waiting for state 108. dateInput is reset to null, so it is still
     * null if no date was entered, and then false is returned.
     */
    public boolean ageValidationDialog() {
        int oldState = state;
        setState(AGE_VALIDATION_INPUT);
        dateInput = null;
        displayText("", 1);
        // wait until the entered date switches the state
        while (state != AGE_VALIDATION_INPUT_FINISHED) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }

        if (dateInput != null) {
            try {
                // The input is expected as ddMMyyyy, e.g. "05031990". SimpleDateFormat is lenient
                // by default, so "32011990" becomes 1 February 1990 rather than failing.
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
                setBirthDate(sdf.parse(dateInput.toString()));
            } catch (ParseException e) {
                // A date that cannot be parsed is reported but still returns true, and the birth
                // date is left as it was.
                errorByKey("errorMessage.date_bad_format");
            }
            setState(oldState);
            return true;
        } else {
            setState(oldState);
            return false;
        }
    }

    public boolean dateFromToDialog() {
        return dateFromToDialog(true);
    }

    /**
     * Blocks the calling thread until another input handler moves the state from 109 to 110, and
     * later from 111 to 112. It restores the previous state on every exit and returns true only
     * when a start date was accepted and a second entry was made.
     */
    public boolean dateFromToDialog(boolean fullFormat) {
        int _oldState = state;
        setState(DATE_FROM_INPUT);
        dateFullFormat = fullFormat;
        // A null dateInput after the wait means nothing was entered, so the dialog ends with
        // false. Nulling it here keeps an earlier entry from being read as a new one.
        dateInput = null;
        dateFrom = null;
        dateTo = null;
        if (fullFormat) {
            displayText("", 2);
        } else {
            displayText("", 1);
        }
        while (state != DATE_FROM_INPUT_FINISHED) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException _x) {
                // An interrupt ends the wait early. Whatever dateInput holds at that point is
                // still parsed.
                break;
            }
        }
        if (dateInput != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmm");
                if (fullFormat) {
                    dateFrom = sdf.parse(dateInput.toString());
                } else {
                    // With the short format only ddMMyyyy is typed, so the start is that day at
                    // 00:00.
                    dateFrom = sdf.parse(dateInput.toString() + "0000");
                }
                setState(DATE_TO_INPUT);
                dateInput = null;
                if (fullFormat) {
                    displayText("", 2);
                } else {
                    displayText("", 1);
                }
                while (state != DATE_TO_INPUT_FINISHED) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException _x) {
                        break;
                    }
                }
                if (dateInput != null) {
                    try {
                        if (fullFormat) {
                            dateTo = sdf.parse(dateInput.toString());
                        } else {
                            // The end time is given as hour 24. The default lenient
                            // SimpleDateFormat rolls this over, so typing day D gives the next day
                            // at 00:00 and the whole of day D is covered.
                            dateTo = sdf.parse(dateInput.toString() + "2400");
                        }
                    } catch (ParseException x) {
                        errorByKey("errorMessage.date_bad_format");
                    }
                    // A true result does not prove dateTo was set, because a parse failure above
                    // only reports the error.
                    setState(_oldState);
                    return true;
                }
            } catch (ParseException x) {
                errorByKey("errorMessage.date_bad_format");
            }
        }
        setState(_oldState);
        return false;
    }

    /**
     * Collects a birth date while a pending bill item waits in objectStack. The item is added only
     * after the date parses.
     */
    protected boolean ageValidateState(int type, Object param1, Object param2) {
        if (changeKeyboardLayer(type, param1, param2)) {
            return true;
        }

        switch (type) {
        case 54:
            frame.clearSelection();
            return true;
        case 10006:
            clearUserInput();
            setState(NORMAL);
            // Cancelling discards the pending item before the cancel is passed on.
            objectStack = null;
            innerUserCommand(10006, null, null);
            return true;
        case 10013: {
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
            try {
                setBirthDate(sdf.parse(userInput.toString()));
            } catch (ParseException x) {
                errorByKey("errorMessage.date_bad_format");
                // On a bad date the state and the typed digits stay as they are, so the entry can
                // be corrected.
                return false;
            }
            clearUserInput();
            setState(NORMAL);
            
            try {
                // objectStack must hold a WorkingBillItem here. A failure to add is only reported,
                // and the state is already 0.
                addItemToBill((WorkingBillItem)objectStack);
            } catch (Exception _x) {
                error(_x.getMessage());
            }
            return true;
        }
        case 11100:
            userInput = backspaceString(userInput, false, 1);
            return true;
        default:
            String s = getNumberPressed(type, param1, param2);
            if (s != null) {
                userInput = appendString(userInput, s, false, 1);
                return true;
            } else {
                errorByKey("errorMessage.operation_not_allowed_for_age_validate_state");
                return false;
            }
        }
    }

    protected boolean subTotalState(int type, Object param1, Object param2) {
        if (changeKeyboardLayer(type, param1, param2)) {
            return true;
        }

        switch (type) {
        case 10003:
            return multiplyAmount(userInput.toString());
        case 54:
            frame.clearSelection();
            return true;
        case 10008:
            clearUserInput();
            setState(NORMAL);
            actionSubtotal();
            return true;
        case 10009: {
            String uInput = userInput.toString();
            sk.tallemex.math.Number absoluteDiscount;
            // Empty input applies the configured commodity discount.
            if (uInput.equals("")) {
                absoluteDiscount = ERPSingleton.getConfig().getShopperSetup().getCommodityAbsoluteDiscount();
            } else {
                try {
                    absoluteDiscount = new sk.tallemex.math.Number(userInput.toString());
                    // A negative configured discount makes the typed amount negative as well. For
                    // example, a configured -5 and a typed 3 give -3.
                    if (ERPSingleton.getConfig().getShopperSetup().getCommodityAbsoluteDiscount()
                            .compareTo(sk.tallemex.math.Number.ZERO) < 0) {
                        absoluteDiscount = absoluteDiscount.negate();
                    }
                } catch (NumberFormatException x) {
                    errorByKey("errorMessage.bad_format");
                    return false;
                }
            }

            // The subtotal is taken before the discount is applied. Input and state are cleared
            // only if the discount succeeds.
            actionSubtotal();
            if (absoluteDiscount(absoluteDiscount)) {
                clearUserInput();
                setState(NORMAL);
            }
            return true;
        }
        case 10010: {
            String uInput = userInput.toString();
            sk.tallemex.math.Number absoluteDiscount;
            if (uInput.equals("")) {
                absoluteDiscount = ERPSingleton.getConfig().getShopperSetup().getSubtotalAbsoluteDiscount();
            } else {
                try {
                    absoluteDiscount = new sk.tallemex.math.Number(uInput);
                    if (ERPSingleton.getConfig().getShopperSetup().getSubtotalAbsoluteDiscount()
                            .compareTo(sk.tallemex.math.Number.ZERO) < 0) {
                        absoluteDiscount = absoluteDiscount.negate();
                    }
                } catch (NumberFormatException x) {
                    errorByKey("errorMessage.bad_format");
                    return false;
                }
            }

            actionSubtotal();
            if (absoluteDiscount(absoluteDiscount)) {
                clearUserInput();
                setState(NORMAL);
            }
            return true;
        }
        case 10013:

            // Confirm is treated as command 60000 with param1 set to 0.
            return innerUserCommand(60000, 0, null);

        case 40000: {
            String discount = userInput.toString();
            actionSubtotal();
            // param1 must be an Integer. If the discount fails, the break leads to the code after
            // the switch, which still clears the input and returns to state 0.
            if (relativeDiscount((Integer) param1, discount)) {
                clearUserInput();
                setState(NORMAL);
                return true;
            } else {
                break;
            }
        }
        case 60000: {
            setState(MEDIA_KEY);
            // State and frame model are switched before the command is passed on, so the inner
            // handler runs in state 3.
            getFrame().setModel(1);
            innerUserCommand(type, param1, param2);
            return true;
        }
        case 11100:
            userInput = backspaceString(userInput, false, 0);
            return true;
        case 10006:
            clearUserInput();
            setState(NORMAL);
            return true;

        case 11011:
            return addUserInput(".");

        case 70000: {
            setState(MEDIA_KEY);
            getFrame().setModel(1);
            return innerUserCommand(type, param1, param2);
        }

        default: {
            String s = getNumberPressed(type, param1, param2);
            if (s != null) {
                userInput = appendString(userInput, s, false, 0);
                return true;
            } else {
                errorByKey("errorMessage.operation_not_allowed_for_subtotal_state");
                return false;
            }
        }
        }
        clearUserInput();
        setState(NORMAL);
        return true;
    }

    protected boolean waitForLoginState(int type, Object param1, Object param2) {
        if (changeKeyboardLayer(type, param1, param2)) {
            return true;
        }

        switch (type) {
        case 54:
            frame.clearSelection();
            return true;
        case 10001:
        case 10013:
        case 10024:
        case 10071:
            // Ownership is set before the login dialog runs. The price level follows only for a
            // user who actually logged in.
            setOwnership(this, null, null);
            if (mainController.login()) {
                if (getUserAccount().isLogged()) {
                    setPriceLevelForUser(getUserAccount());
                }
                setLoggedIn(getUserAccount().isLogged());
            }
            return true;

        case 11100:
            userInput = backspaceString(userInput, true, 0);
            return true;
        case 10006:
            // Cancel is accepted and does nothing while waiting for login.
            return true;
        case 49: {
            BarCodeEvent bcevent = (BarCodeEvent) param1;
            UserAccount userAccount = getUserAccount();
            try {
                userAccount.loginByCode(ERPSingleton.getPos(), bcevent.getBarCode());
                // A code that matches an inactive user counts as a failed login. Every failure is
                // logged, shown, and followed by a logout, so no partial login remains.
                if (userAccount.isActive()) {
                    setPriceLevelForUser(userAccount);
                    userInput = new StringBuilder();
                    setState(NORMAL);
                } else {
                    throw new Exception(Localization.getString("errorMessage.login.no_active_user"));
                }
            } catch (Exception x) {
                logger.log(Level.INFO, x.getMessage(), x);
                MsgUtils.info(x.getMessage(), frame);
                userAccount.logout();
            }

            return true;
        }
        case 50: {
            RFIDEvent rfevent = (RFIDEvent) param1;
            UserAccount userAccount = getUserAccount();
            try {
                userAccount.loginByRfid(ERPSingleton.getPos(), rfevent.getCode());
                if (userAccount.isActive()) {
                    setPriceLevelForUser(userAccount);
                    userInput = new StringBuilder();
                    setState(NORMAL);
                } else {
                    throw new Exception(Localization.getString("errorMessage.login.no_active_user"));
                }
            } catch (Exception x) {
                logger.log(Level.INFO, x.getMessage(), x);
                MsgUtils.info(x.getMessage(), frame);
                userAccount.logout();
            }
            return true;
        }

        case 10000:
            exit(false);
            return true;

        default: {
            String s = getNumberPressed(type, param1, param2);
            if (s != null) {
                userInput = appendString(userInput, s, true, 0);
                return true;
            } else {
                s = getKeyPressed(type, param1, param2);
                if (s != null) {
                    userInput = appendString(userInput, s, true, 0);
                    return true;
                } else {
                    errorByKey("errorMessage.operation_not_allowed_for_wait_for_login_state");
                    return false;
                }
            }
        }
        }
    }

    protected boolean waitForParagonState(int type, Object param1, Object param2) {
        if (changeKeyboardLayer(type, param1, param2)) {
            return true;
        }
        try {
            if (checkReportAction(type, param1, param2)) {
                return true;
            }
        } catch (Exception x) {
            // The exception message is used as a localization key.
            errorByKey(x.getMessage());
            return false;
        }

        switch (type) {
        case 10000:
            // The exit key also counts as yes while the question is shown. The extra buttons are
            // reset whatever the answer.
            setAdditionalYesButtons(new int[] { 10000 });
            if (dialogYesNo(Localization.getString("dialog.question.exit"))) {
                clearDisplay();
                mainController.exit(false, false);
            }
            resetAdditionalYesButtons();
            return true;
        case 10029:
            return setSaleOrTrainingMode();
        case 10030: {
            // A clone is used so that re-login attempts do not change the current user's account.
            UserAccount account = getUserAccount().clone();
            if (!account.canSetupPOS()) {
                // without setup rights, let the user log in again a limited number of times
                int _loginCounter = 3;
                do {
                    if (account.canSetupPOS()) {
                        setState(PROGRAMMER_MODE);
                        c.runDialog();
                        return true;
                    }
                    errorByKey("errorMessage.cannot_setup_erp");
                    // With the counter starting at 3, at most three more login dialogs are
                    // offered. Each denial shows the error again.
                    if (_loginCounter <= 0) {
                        return true;
                    }
                    _loginCounter--;
                } while (runLoginDialog(account));
                return true;
            }
            setState(PROGRAMMER_MODE);
            c.runDialog();
            return true;
        }

        default:
            errorByKey("errorMessage.operation_not_allowed_for_wait_for_paragon_state");
            return false;
        }
    }


	/**
	 * Returns false only when type is not handled here. Every handled type returns or throws. The
	 * coin-list check always runs before clearUserInput, so when a report is refused the typed
	 * input stays on screen. The thrown messages are localization keys, not display text.
	 */
	private boolean checkReportAction(int type, Object val, Object arg) throws Exception {
		switch (type) {

			// This and the other cases that call a report with no suffix leave the user input in
			// place. The suffixed variants clear it first.
			case 10032:
				// A report is refused only when the config asks for a coin list before reports and
				// needCoinList finds a paragon newer than the last coin list.
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				return tellerReport();
			case 10033:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				try { 
					clearUserInput();
					return tellerReportZ1();
				}
				catch (Exception e) {
					throw e;				
				}
			case 10034:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				try { 
					clearUserInput();
					return tellerReportZ2();
				}
				catch (Exception e) {
					throw e;				
				}
			case 10035:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				try { 
					clearUserInput();
					return tellerReportX1();
				}
				catch (Exception e) {
					throw e;				
				}
			case 10036:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				try { 
					clearUserInput();
					return tellerReportX2();
				}
				catch (Exception e) {
					throw e;				
				}

			case 10037:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				return pluReport();
			case 10038:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				// The full or short question is asked before the input is cleared, so if the
				// dialog throws, the input is kept.
				boolean full = dialogYesNo(Localization.getString("main_frame.full_report"));
				try {
					clearUserInput();
					return pluReportZ1(full);
				}
				catch (Exception e) {
					throw e;
				}
			case 10039:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				boolean full2 = dialogYesNo(Localization.getString("main_frame.full_report"));
				try {
					clearUserInput();
					return pluReportZ2(full2);
				}
				catch (Exception e) {
					throw e;
				}
			case 10040:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				boolean full3 = dialogYesNo(Localization.getString("main_frame.full_report"));
				try { 
					clearUserInput();
					return pluReportX1(full3);
				}
				catch (Exception e) {
					throw e;
				}
			case 10041:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				boolean full4 = dialogYesNo(Localization.getString("main_frame.full_report"));
				try { 
					clearUserInput();
					return pluReportX2(full4);
				}
				catch (Exception e) {
					throw e;
				}
			case 10042:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				boolean fullSelection = dialogYesNo(Localization.getString("main_frame.full_report"));
				try { 
					clearUserInput();
					return pluReportWithSelection(fullSelection);
				}
				catch (Exception e) {
					throw e;
				}
			case 10043:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				try { 
					clearUserInput();
					return hoursStatReport();
				}
				catch (Exception e) {
					throw e;
				}
			case 10044:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				try {
					clearUserInput();
					// assortmentReport and categoryReport take a flag and 40 or 41. Cases 10044 to
					// 10051 cover all four combinations for each.
					return assortmentReport(true, 40);
				}
				catch (Exception e) {
					throw e;
				}
			case 10045:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				try {
					clearUserInput();
					return assortmentReport(true, 41);
				}
				catch (Exception e) {
					throw e;
				}
			case 10046:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				try { 
					clearUserInput();
					return assortmentReport(false, 40);
				}
				catch (Exception e) {
					throw e;
				}
			case 10047:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				try { 
					clearUserInput();
					return assortmentReport(false, 41);
				}
				catch (Exception e) {
					throw e;
				}
			case 10048:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				try {  
					clearUserInput();
					return categoryReport(true, 40);
				}
				catch (Exception e) {
					throw e;
				}
			case 10049:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				try { 
					clearUserInput();
					return categoryReport(true, 41);
				}
				catch (Exception e) {
					throw e;
				}
			case 10050:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				try { 
					clearUserInput();
					return categoryReport(false, 40);
				}
				catch (Exception e) {
					throw e;
				}
			case 10051:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				try {
					clearUserInput();
					return categoryReport(false, 41);
				}
				catch (Exception e) {
					throw e;
				}

			case 10052:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				return financialReport();
			case 10053:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				try {
					clearUserInput();
					return financialReportZ1();
				}
				catch (Exception e) {
					throw e;				
				}
			case 10054:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				try { 
					clearUserInput();
					return financialReportZ2();
				}
				catch (Exception e) {
					throw e;
				}
			case 10055:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				try { 
					clearUserInput();
					return financialReportX1();
				}
				catch (Exception e) {
					throw e;				
				}
			case 10056:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				try { 
					clearUserInput();
					return financialReportX2();
				}
				catch (Exception e) {
					throw e;				
				}

			case 10057:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				return shuffleReport();
			case 10058:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				try { 
					clearUserInput();
					return shuffleReportZ1();
				}
				catch (Exception e) {
					throw e;
				}
			case 10059:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				try {
					clearUserInput();
					return shuffleReportZ2();
				}
				catch (Exception e) {
					throw e;
				}
			case 10060:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				try { 
					clearUserInput();
					return shuffleReportX1();
				}
				catch (Exception e) {
					throw e;
				}
			case 10061:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				try { 
					clearUserInput();
					return shuffleReportX2();
				}
				catch (Exception e) {
					throw e;
				}

			case 10062:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				try { 
					clearUserInput();
					// orderReport takes 'Z' or 'X' and 1 or 2. Cases 10062 to 10065 cover all four
					// combinations.
					return orderReport('Z', 1);
				}
				catch (Exception e) {
					throw e;
				}
			case 10063:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				try { 
					clearUserInput();
					return orderReport('Z', 2);
				}
				catch (Exception e) {
					throw e;
				}
			case 10064:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				try { 
					clearUserInput();
					return orderReport('X', 1);
				}
				catch (Exception e) {
					throw e;
				}
			case 10065:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				try { 
					clearUserInput();
					return orderReport('X', 2);
				}
				catch (Exception e) {
					throw e;
				}

			case 10066:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				clearUserInput();
				return openParagonsReport();
			case 10067:
				// the report is chosen by the number the user has typed
				try {
					// Text that is not a number, or is beyond int range such as 9999999999, raises
					// NumberFormatException and is reported as bad_format. Negative and unlisted
					// numbers reach the default branch and give the same error.
					int userCommand = Integer.valueOf(userInput.toString()).intValue();
					switch (userCommand) {
						case 100:
							// Typed codes that map to a report type re-enter this method, so the
							// coin-list check and input clearing of that type apply exactly once.
							return checkReportAction(10066, val, arg);
						case 200:
							return checkReportAction(10055, val, arg);
						case 201:
							return checkReportAction(10056, val, arg);
						case 210:
							return checkReportAction(10053, val, arg);
						case 211:
							return checkReportAction(10054, val, arg);
						case 212:
							return checkReportAction(10083, val, arg);
						case 220:
							return checkReportAction(10084, val, arg);
						case 221:
							return checkReportAction(10085, val, arg);

						case 260:
							return checkReportAction(10091, val, arg);
						case 261:
							return checkReportAction(10092, val, arg);
						case 299:
							// Codes routed to userCommand are handled there, not in this method.
							return userCommand(10093, val, arg);

						case 300:
							return checkReportAction(10040, val, arg);
						case 301:
							return checkReportAction(10041, val, arg);
						case 310:
							return checkReportAction(10038, val, arg);
						case 311:
							return checkReportAction(10039, val, arg);
						case 320:
							return checkReportAction(10042, val, arg);
						case 321:
							// Codes 321 to 324 have no action type of their own, so the coin-list
							// check is repeated inline here.
							if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
								if (needCoinList()) {
									throw new Exception("errorMessage.need_coin_list_first");
								}
							}
							try { 
								clearUserInput();
								return pluReportByCustomer('X', 1);
							}
							catch (Exception e) {
								throw e;
							}
						case 322:
							if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
								if (needCoinList()) {
									throw new Exception("errorMessage.need_coin_list_first");
								}
							}
							try { 
								clearUserInput();
								return pluReportByCustomer('X', 2);
							}
							catch (Exception e) {
								throw e;
							}
						case 323:
							if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
								if (needCoinList()) {
									throw new Exception("errorMessage.need_coin_list_first");
								}
							}
							try { 
								clearUserInput();
								return pluReportByCustomer('Z', 1);
							}
							catch (Exception e) {
								throw e;
							}
						case 324:
							if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
								if (needCoinList()) {
									throw new Exception("errorMessage.need_coin_list_first");
								}
							}
							try { 
								clearUserInput();
								return pluReportByCustomer('Z', 2);
							}
							catch (Exception e) {
								throw e;
							}
						case 325:
							return checkReportAction(10096, val, arg);
						case 326:
							// 326 and 329 map to the six-digit types 100018 and 100017, not to
							// 10018 or 10017.
							return checkReportAction(100018, val, arg);
						case 329:
							return checkReportAction(100017, val, arg);
						case 330:
							return checkReportAction(10043, val, arg);
						case 331:
							return checkReportAction(10064, val, arg);
						case 332:
							return checkReportAction(10065, val, arg);
						case 333:
							return checkReportAction(10062, val, arg);
						case 334:
							return checkReportAction(10063, val, arg);
						
						case 340:
							return checkReportAction(10046, val, arg);
						case 341:
							return checkReportAction(10047, val, arg);
						case 350:
							return checkReportAction(10044, val, arg);
						case 351:
							return checkReportAction(10045, val, arg);
						case 355:
							return checkReportAction(10087, val, arg);
						case 360:
							return checkReportAction(10050, val, arg);
						case 361:
							return checkReportAction(10051, val, arg);
						case 370:
							return checkReportAction(10048, val, arg);
						case 371:
							return checkReportAction(10049, val, arg);
						case 375:
							return checkReportAction(10086, val, arg);
						case 400:
							return checkReportAction(10035, val, arg);
						case 401:
							return checkReportAction(10036, val, arg);
						case 410:
							return checkReportAction(10033, val, arg);
						case 411:
							return checkReportAction(10034, val, arg);

						case 500:
							return checkReportAction(10060, val, arg);
						case 501:
							return checkReportAction(10061, val, arg);
						case 510:
							return checkReportAction(10058, val, arg);
						case 511:
							return checkReportAction(10059, val, arg);

						case 800:
							// The price list report, type 10075, has no coin-list check.
							return checkReportAction(10075, val, arg);
						case 810:
							return userCommand(100013, val, arg);

						case 1101:
							return userCommand(10069, val, arg);
						case 1102:
							return userCommand(10070, val, arg);
						case 1201:
							return userCommand(10094, val, arg);
						case 111111:
							return userCommand(10090, val, arg);

						case 888001:
							return userCommand(10111, val, arg);
						case 888002:
							return userCommand(10110, val, arg);
						
						case 888101: // sets the fiscal memory date to the current time
							// Holding the fiscal memory monitor keeps other code that also
							// synchronizes on this object from using the fiscal memory between the
							// date write and the status check.
							synchronized (ERPSingleton.getFM()) {
								// This local Long hides the field state. The field passed to the
								// interval report controllers is not changed.
								Long state = ERPSingleton.getFM().setDate(new java.sql.Date(System.currentTimeMillis()));		
								// The error text comes from the fiscal memory's own status code.
								if (!ERPSingleton.getFM().isFmOk(state)) {
									throw new Exception(ERPSingleton.getFM().getErrorMessage(state.longValue()));
								}
								beep(3);

								return true;
							}
						case 888109: // takes the day-opened and training flags over from the fiscal memory
							synchronized (ERPSingleton.getFM()) {

								// The fiscal memory is the source here, and the POS record is
								// overwritten to match it.
								boolean isDayOpenedFM = ERPSingleton.getFM().isDayOpened();
								boolean isTrainingModeFM = ERPSingleton.getFM().isTrainingMode();

								if (isDayOpenedFM != ERPSingleton.getPos().isDayOpened()) {
									ERPSingleton.getPos().setDayOpened(isDayOpenedFM);		
								}

								// The training flag is copied only while the fiscal memory reports
								// the day as opened. When the day is closed, the POS keeps its own
								// training flag.
								if (isDayOpenedFM && isTrainingModeFM != ERPSingleton.getPos().isTrainingMode()) {
									ERPSingleton.getPos().setTrainingMode(isTrainingModeFM);		
								}

								// The POS is saved even when neither flag changed.
								ERPSingleton.getPos().save();
								beep(3);
								// This break leaves only the inner switch, so the code falls to
								// the return true after it.
								break;
							}

						case 999100:
							return userCommand(10097, val, arg);
						case 999101:
							return userCommand(10098, val, arg);
						case 999102:
							return userCommand(10099, val, arg);
						case 999109:
							return savePreParagon();
						case 999110:
							return userCommand(100001, val, arg);
						case 999111:
							return userCommand(100002, val, arg);
						case 999120:
							return userCommand(100009, val, arg);
						case 999230:
							return userCommand(10089, val, arg);
						case 999991:
							return userCommand(100003, val, arg);
						case 999992:
							return userCommand(100004, val, arg);
						case 999993:
							return userCommand(100005, val, arg);
						case 999994:
							return userCommand(100006, val, arg);
						case 999995:
							return userCommand(100007, val, arg);
						case 999997:
						    return userCommand(100011, val, arg);
						case 999998:
						    return userCommand(10030, val, arg);
						case 999999:
							return userCommand(10000, val, arg);
						// 999999999 is still below the int maximum of 2147483647, so it parses.
						case 999999999:
							return userCommand(10077, val, arg);
						default:
							throw new Exception("errorMessage.bad_format");
					}
					// Reached only from code 888109. Every other inner branch returns or throws.
					return true;
				}
				catch (NumberFormatException e) {
					// Parse failures get the same message key as unknown codes.
					throw new Exception("errorMessage.bad_format");
				}	
			case 10075:
				try {
					clearUserInput();
					return printPriceList();
				}
				catch (Exception e) {
					throw e;
				}
			case 10083:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				try {
					clearUserInput();
					return financialReportYearly();
				}
				catch (Exception e) {
					throw e;	
				}
			case 10084:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				try {
					clearUserInput();
					return financialReportCopy1();
				}
				catch (Exception e) {
					throw e;				
				}
			case 10085:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				try {
					clearUserInput();
					return financialReportCopy2();
				}
				catch (Exception e) {
					throw e;				
				}
			case 10086:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				boolean full5 = dialogYesNo(Localization.getString("main_frame.full_report"));
				try { 
					clearUserInput();
					return categoryReportWithSelection(full5);
				}
				catch (Exception e) {
					throw e;
				}
			case 10087:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				boolean full6 = dialogYesNo(Localization.getString("main_frame.full_report"));
				try { 
					clearUserInput();
					return assortmentReportWithSelection(full6);
				}
				catch (Exception e) {
					throw e;
				}
			case 10091:
				// The interval reports skip the coin-list check and do not clear the user input.
				actionController = new IntervalReportFMN(this);
				actionController.init(state);
				return true;
			case 10092:
				actionController = new IntervalReportFMD(this);
				actionController.init(state);
				return true;
			case 10096:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				boolean fullTeller = dialogYesNo(Localization.getString("main_frame.full_report"));
				try { 
					clearUserInput();
					return pluReportByTeller(fullTeller);
				}
				catch (Exception e) {
					throw e;
				}
			case 100017:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				try { 
					clearUserInput();
					return pluReportWithSelectionToFile();
				}
				catch (Exception e) {
					throw e;
				}
			case 100018:
				if (ERPSingleton.getConfig().isCoinListBeforeReport()) {
					if (needCoinList()) {
						throw new Exception("errorMessage.need_coin_list_first");
					}
				}
				boolean fullCustomer = dialogYesNo(Localization.getString("main_frame.full_report"));
				try { 
					clearUserInput();
					return pluReportByCustomer1(fullCustomer);
				}
				catch (Exception e) {
					throw e;
				}
			default:
		}
		return false;
	}

	/**
	 * Cancelling the save dialog returns true, so a cancel counts as handled and shows no error.
	 * Otherwise the result of FM.savePreParagon is returned for the current bill.
	 */
	public boolean savePreParagon() throws Exception {
		JFileChooser fc = new JFileChooser();
	
		if (fc.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
			File f = fc.getSelectedFile();
			return FM.savePreParagon(bill, f);
		}
		return true;
	}

	/**
	 * True only when the last paragon's id is greater than the id of this POS's last "CoinList"
	 * closure document. With closure 120 and paragon 125 it returns true. With paragon 120 or 118
	 * it returns false.
	 */
	public boolean needCoinList() {

		long docId = Closures.getLastClosureDocId(ERPSingleton.getPos().getId(), "CoinList");

		Bill lastParagon = getLastParagon();
		
		// The cached last paragon may not be loaded yet. It is loaded once here before the
		// comparison.
		if (lastParagon == null) {
			loadLastParagon();
			lastParagon = getLastParagon();
		}
		
		// With no paragon at all, even after loading, no coin list is demanded.
		if (lastParagon != null && docId < lastParagon.getId()) {
			return true;
		}

		return false;
	}
	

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
			setState(SCROLLING);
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
			setState(SUB_TOTAL);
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
			setState(RECEIVED_ON_ACCOUNT);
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
			setState(PAID_OUT);
			getFrame().setMoneysToDrawer(moneysToDrawer);
			getFrame().setModel(4);
		}
			return true;
		case 10018:
			setState(SHOW_PRICE);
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
			setState(TOTAL_VOID);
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
			setState(PROGRAMMER_MODE);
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
					setState(PERSONIFICATION);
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
				setState(MEDIA_KEY);
				getFrame().setModel(1);
				return innerUserCommand(command, object1, object2);
			} else {
				setState(MEDIA_KEY);
				getFrame().setModel(1);
				actualMediaAmount = null;
				return innerUserCommand(command, object1, null);
			}
		}
		case 70000: { // payment tender
			setState(MEDIA_KEY);
			getFrame().setModel(1);
			return innerUserCommand(command, object1, object2);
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
				if (!bonusConfig.isEnabled() || (bonusConfig.getLoyaltyBonusType() != LoyaltyBonus.LOYALTY_BONUS_TYPE_DISCOUNT)) {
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
			setState(CART);
			return true;
		case 100016: // reload gift card
			if (bill == null) {
				errorByKey("errorMessage.bill_not_exist");
				return false;
			}
			//set item for reload gift card
			setState(COMBINE_CART);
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

    /**
     * Personifikacia nastavi zakaznika aktualneho uctu podla kodu zakaznika.
     *
     * @return true pokial sa podarilo personifikovat a nacitat cennik zakaznika
     */
    public boolean personification(String customerCode) {
        BussinessPartner customer = sk.tallemex.pos.data.db.controller.BussinessPartner.openByCode(customerCode);
        if (customer == null || customer.isNew()) {
            // A code not found as given, or found only as a new record, is looked up a second time
            // without leading zeros.
            customerCode = ConvertUtils.withoutLeftZero(customerCode);
            customer = sk.tallemex.pos.data.db.controller.BussinessPartner.openByCode(customerCode);
        }
        if (customer != null && !customer.isNew()) {
            boolean status = true;
            try {
                ERPSingleton.getCustomerPricelist().loadPriceList(customer);
            } catch (Exception e) {
                error(e.getMessage());
                status = false;
            }
            bill.setCustomer(customer);
            // The customer's default level counts from 1 and priceLevel counts from 0. A default
            // of 3 gives priceLevel 2, and 0 keeps the current level.
            if (customer.getDefaultPriceLevel() != 0) {
                priceLevel = customer.getDefaultPriceLevel() - 1;
            }
            billChanged(16);
            billChanged(1);
            return status;
        }
        errorByKey("errorMessage.customer_not_exist");
        return false;
    }

    private sk.tallemex.math.Number calculateCustomerDiscount(BussinessPartner customer, sk.tallemex.math.Number totalPrice, StringBuilder msg) {
        sk.tallemex.math.Number discount = sk.tallemex.math.Number.ZERO;
        if (customer != null) {
            if (customer.getAbsoluteDiscount() != null && customer.getAbsoluteDiscount().compareTo(sk.tallemex.math.Number.ZERO) != 0) {
                discount = customer.getAbsoluteDiscount();
                if (discount.compareTo(totalPrice) > 0) {
                    discount = totalPrice;
                }
                msg.append(discount.toString(2));
                msg.append(",- ");
            }
            if (customer.getRelativeDiscount() != null && customer.getRelativeDiscount().compareTo(sk.tallemex.math.Number.ZERO) != 0) {
                sk.tallemex.math.Number relativeAmount = totalPrice.subtract(discount).divide(sk.tallemex.math.Number.HUNDRED).multiply(customer.getRelativeDiscount());
                if (msg.length() > 0) {
                    msg.append("+ ");
                }
                msg.append(relativeAmount.toString(2));
                msg.append(",- (");
                msg.append(customer.getRelativeDiscount());
                msg.append("%)");
                discount = discount.add(relativeAmount);
            }
        }
        return discount;
    }

    /**
     * Spracovanie udalosti v stave celkoveho storna uctu.
     * @param type id of the event
     * @param arg1 first argument of the event
     * @param arg2 second argument of the event
     * @return true if userCommand action succeed, false with proper error localization setting if action ends with problems
     */
    protected boolean totalVoidState(int type, Object arg1, Object arg2) {
        if (changeKeyboardLayer(type, arg1, arg2)) {
            return true;
        }
        switch (type) {
            case 54:
                frame.clearSelection();
                return true;
            case 10006:
            case 10020:
            case 10072:
            case 11100:
                setState(NORMAL);
                return true;
            case 10013:
                boolean status = true;
                try {
                    Channel.totalVoid(bill);
                    BillFunctions.removeBill(bill);
                    // A fresh bill is opened for the same company, table and subtable, with the
                    // POS default customer. On SQLException the state still returns to 0 and false
                    // is returned.
                    createBill(bill.getCompany(), ERPSingleton.getPos().getCustomer(), bill.getTable(), bill.getSubTable(), true);
                } catch (SQLException e) {
                    errorByKey("errorMessage.bad_format");
                    status = false;
                }
                setState(NORMAL);
                return status;
            default:
                errorByKey("errorMessage.operation_not_allowed_for_total_void_state");
                return false;
        }
    }

    /**
     * Spracovanie udalosti v stave vyberu poloziek uctu na storno.
     * @param type id of the event
     * @param arg1 first argument of the event
     * @param arg2 second argument of the event
     * @return true if userCommand action succeed, false with proper error localization setting if action ends with problems
     */
    protected boolean scrollingState(int type, Object arg1, Object arg2) {
        if (changeKeyboardLayer(type, arg1, arg2)) {
            return true;
        }
        switch (type) {
            case 54:
                selectItem((Integer) arg1);
                return true;
            case 10006:
                // Remove the highlight from every chosen index before the list is emptied.
                for (int index : cancellationItemsIndexes) {
                    billItemRefreshed(index, false);
                }
                cancellationItemsIndexes.clear();
                frame.clearSelection();
                frame.billChanged(bill, cancellationItemsIndexes);
                setState(NORMAL);
                return true;
            case 10013:
                // test if user can cancel selected items
                if (cancellationItemsIndexes.size() > 0) {
                    UserAccount account = getUserAccount().clone();
                    if (!account.canCancelCommoditySell()) {
                        // Each failed check of the cancel right uses up one of three login
                        // dialogs. A fourth failed check, or a cancelled dialog, goes to state 8
                        // without cancelling anything.
                        int loginCounter = 3;
                        while (true) {
                            if (account.canCancelCommoditySell()) {
                                break;
                            } else {
                                error(Localization.getString("errorMessage.cannot_do_commodity_cancellation"));
                                // 3 krat sa da zadat spravne prihlasenie
                                if (loginCounter <= 0) {
                                    setState(SCROLLING);
                                    return true;
                                }
                                loginCounter--;
                                // test if user try login in 3 iterations right
                                if (!runLoginDialog(account)) {
                                    setState(SCROLLING);
                                    return true;
                                }
                            }
                        }
                    }
                }
                // save actual bill item index
                Integer oldActual = actualSellectedBillItemIndex;
                actualSellectedBillItemIndex = null;
                frame.billChanged(bill, cancellationItemsIndexes);
                // loop selected items
                for (int index : cancellationItemsIndexes) {
                    billItemRefreshed(index, false);
                    // Each selected item is copied into an annulment entry appended to the bill.
                    // Both the copy and the original become read-only, and case 10022 refuses
                    // read-only items, so one item cannot be cancelled twice.
                    WorkingBillItem item = (WorkingBillItem) bill.getAt(index).clone();
                    item.setActionType(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT);
                    item.setReadOnly(true);
                    // mark current item readOnly
                    bill.getAt(index).setReadOnly(true);
                    // refresh item status
                    billItemRefreshed(index, false);
                    // add new storna item
                    try {
                        // A failure is logged and shown, and the loop goes on with the next index.
                        // The original has already been marked read-only by then.
                        addItemToBill(item);
                    } catch (Exception ex) {
                        logger.log(Level.SEVERE, ex.getMessage(), ex);
                        error(ex.getMessage());
                    }
                }
                cancellationItemsIndexes.clear();
                actualSellectedBillItemIndex = oldActual;
                getFrame().clearSelection();
                setState(NORMAL);
                billChanged(4);
                return true;
            case 10022:
                // Needs a selected item; a null actualSellectedBillItemIndex fails on unboxing.
                if (bill.getAt(actualSellectedBillItemIndex).isReadOnly()) {
                    beep(2);
                } else {
                    cancellationItemsIndexes.add(actualSellectedBillItemIndex);
                    billItemRefreshed(actualSellectedBillItemIndex, true);
                    int nextIndex = actualSellectedBillItemIndex + 1;
                    // A discount line that directly follows the selected item and refers to that
                    // same object is selected with it. An item is therefore never cancelled
                    // without its discount.
                    if (nextIndex < bill.getItemCount() && (bill.getAt(nextIndex) instanceof WorkingBillDiscountItem)) {
                        WorkingBillDiscountItem discountItem = (WorkingBillDiscountItem) bill.getAt(nextIndex);
                        if (discountItem.getDiscountedItem() == bill.getAt(actualSellectedBillItemIndex)) {
                            cancellationItemsIndexes.add(nextIndex);
                            billItemRefreshed(nextIndex, true);
                        }
                    }
                }
                return true;
            case 12000:
            case 12001:
            case 12004:
            case 12005:
                getFrame().doKeyAction(type);
                return true;
            default:
                errorByKey("errorMessage.operation_not_allowed_for_scrolling_state");
                return false;
        }
    }

    protected boolean finishSaleState(int type, Object arg1, Object arg2) {
        // Second phase of a finished sale. The first event after a paragon is closed resets the
        // screen and logs out if the account asks for it. It is then handled again through
        // userCommand, so the key that woke the till is not lost.
        if (finishSaleStateWaitingOnCashOperation) {
            clearAllActuals();
            setState(NORMAL);
            getFrame().setModel(2);
            if (getUserAccount().isLogoutAfterParagonClosed()) {
                getUserAccount().logout();
                mainController.logout();
                setLoggedIn(false);
            }
            // Clear the flag before re-dispatching, otherwise userCommand would land back in this
            // branch.
            finishSaleStateWaitingOnCashOperation = false;
            return userCommand(type, arg1, arg2);
        }

        if (changeKeyboardLayer(type, arg1, arg2)) {
            return true;
        }
        switch (type) {
            case 10013:
                showNeedToPay(bill);
                // Keep the bill being paid; afterFinishSaleOperation repaints the total from this
                // reference, not from the bill field.
                WorkingBill paidBill = bill;
                if (paragonController.finishParagon(this)) {
                    clearDisplay();
                    printDisplay(Localization.getString("pos.display.welcome"));

                    return afterFinishSaleOperation(paidBill);
                }
                return false;
            default:
                errorByKey("errorMessage.operation_not_allowed_for_finish_sale_state");
                return false;
        }
    }

    protected boolean afterFinishSaleOperation(WorkingBill finishedBill) {
        repaintTotalPrice(finishedBill);
        // Arms the reset branch at the top of finishSaleState for the next event.
        finishSaleStateWaitingOnCashOperation = true;
        if (ERPSingleton.getConfig().getRestaurantSetup().isShowSortimentAtRootAfterParagonClosed()) {
            initMenu(null);
        }
        return true;
    }

    /**
     * Spracovanie udalosti pocas prihlasovania uzivatela.
     *
     * @param type id of the event
     * @return true if userCommand action succeed, false with proper error localization setting if action ends with problems
     */
    protected boolean loginState(int type, Object arg1, Object arg2) {
        // Passed as the flag argument to appendString and backspaceString. The PIN state passes
        // true in the same place.
        boolean privateLogin = ERPSingleton.getConfig().getShopperSetup().isPrivateLogin();
        if (changeKeyboardLayer(type, arg1, arg2)) {
            return true;
        }
        switch (type) {
            case 49:
                BarCodeEvent bcEvent = (BarCodeEvent) arg1;
                try {
                    partialAccount.loginByCode(ERPSingleton.getPos(), bcEvent.getBarCode());
                    if (!partialAccount.isActive()) {
                        // An inactive account is treated like a failed login: the error is shown
                        // and the state stays at 10.
                        throw new Exception(Localization.getString("errorMessage.login.no_active_user"));
                    }
                    loginInput = new StringBuilder();
                } catch (Exception ex) {
                    logger.log(Level.INFO, ex.getMessage(), ex);
                    error(ex.getMessage());
                    return false;
                }
                setState(LOGIN_FINISHED);
                return true;
            case 50:
                RFIDEvent rfEvent = (RFIDEvent) arg1;
                try {
                    partialAccount.loginByRfid(ERPSingleton.getPos(), rfEvent.getCode());
                    if (!partialAccount.isActive()) {
                        throw new Exception(Localization.getString("errorMessage.login.no_active_user"));
                    }
                    loginInput = new StringBuilder();
                } catch (Exception ex) {
                    logger.log(Level.INFO, ex.getMessage(), ex);
                    error(ex.getMessage());
                    return false;
                }
                setState(LOGIN_FINISHED);
                return true;
            case 10000:
                // otazka na ukoncenie aplikacie
                setAdditionalYesButtons(new int[]{10000});
                if (dialogYesNo(Localization.getString("dialog.question.exit"))) {
                    clearDisplay();
                    mainController.exit(false, false);
                }
                resetAdditionalYesButtons();
                return true;
            case 10001:
            case 10013:
            case 10024:
            case 10071:
                // Without a pending account the key is swallowed and the state stays as it is.
                if (partialAccount == null) {
                    return true;
                }
                try {
                    // After a cancel loginInput is null, so an empty code is tried instead.
                    if (loginInput == null) {
                        partialAccount.loginByCode(ERPSingleton.getPos(), "");
                    } else {
                        partialAccount.loginByCode(ERPSingleton.getPos(), loginInput.toString());
                    }
                    if (!partialAccount.isActive()) {
                        throw new Exception(Localization.getString("errorMessage.login.no_active_user"));
                    }
                } catch (Exception ex) {
                    logger.log(Level.INFO, ex.getMessage(), ex);
                    error(ex.getMessage());
                    return false;
                }
                loginInput = new StringBuilder();
                setState(LOGIN_FINISHED);
                return true;
            case 10006:
            case 10072:
                // Nulling partialAccount is what makes runLoginDialog return false.
                loginInput = null;
                partialAccount = null;
                setState(LOGIN_FINISHED);
                return true;
            case 11100:
                loginInput = backspaceString(loginInput, privateLogin, 0);
                return true;
            default:
                String keyCode = getKeyPressed(type, arg1, arg2);
                if (keyCode != null) {
                    loginInput = appendString(loginInput, keyCode, privateLogin, 0);
                    return true;
                }
                keyCode = getNumberPressed(type, arg1, arg2);
                if (keyCode != null) {
                    loginInput = appendString(loginInput, keyCode, privateLogin, 0);
                    return true;
                }
                errorByKey("errorMessage.operation_not_allowed_for_login_state");
                return false;
        }
    }

    protected boolean messageInputState(int type, Object arg1, Object arg2) {
        if (changeKeyboardLayer(type, arg1, arg2)) {
            return true;
        }
        switch (type) {
            case 56:
                // Choosing a stored message replaces the typed text with that message, and focus
                // goes back to the keyboard so typing can continue.
                messageInput.setLength(0);
                messageInput.append(getFrame().getSelectedMessage().getMessage());
                displayText(messageInput.toString(), 0);
                ERPSingleton.getKeyboard().requestFocus();
                return true;
            case 10001:
            case 10071:
                // Both confirm and cancel end in state 104; a cancel is told apart only by a null
                // messageInput.
                setState(MESSAGE_INPUT_FINISHED);
                return true;
            case 10006:
            case 10072:
                setState(MESSAGE_INPUT_FINISHED);
                messageInput = null;
                return true;
            case 11100:
                messageInput = backspaceString(messageInput, false, 0);
                return true;
            case 12000:
            case 12001:
            case 12004:
            case 12005:
                getFrame().doKeyAction(type);
                return true;
            default:
                String keyCode = getKeyPressed(type, arg1, arg2);
                if (keyCode != null) {
                    messageInput = appendString(messageInput, keyCode, false, 0);
                    return true;
                }
                keyCode = getNumberPressed(type, arg1, arg2);
                if (keyCode != null) {
                    messageInput = appendString(messageInput, keyCode, false, 0);
                    return true;
                }
                errorByKey("errorMessage.operation_not_allowed_for_message_input_state");
                return false;
        }
    }

    protected boolean searchInputState(int type, Object arg1, Object arg2) {
        if (changeKeyboardLayer(type, arg1, arg2)) {
            return true;
        }
        switch (type) {
            case 56:
                selectedSearchCommodity = getFrame().getSelectedSearchCommodity();
                ERPSingleton.getKeyboard().requestFocus();
                return true;
            case 10001:
            case 10012:
            case 10071:
                setState(SEARCH_INPUT_FINISHED);
                return true;
            case 10006:
            case 10072:
                // Cancel drops both the typed text and any commodity picked from the list.
                searchInput = null;
                selectedSearchCommodity = null;
                setState(SEARCH_INPUT_FINISHED);
                return true;
            case 11100:
                searchInput = backspaceString(searchInput, false, 0);
                // The search list is rebuilt from the whole input after every key, including
                // backspace.
                getFrame().setSearchItems(CommoditySearchItem.createItems(false, searchInput.toString()));
                return true;
            case 12000:
            case 12001:
            case 12004:
            case 12005:
                getFrame().doKeyAction(type);
                return true;
            default:
                String keyCode = getKeyPressed(type, arg1, arg2);
                if (keyCode != null) {
                    searchInput = appendString(searchInput, keyCode, false, 0);
                    getFrame().setSearchItems(CommoditySearchItem.createItems(false, searchInput.toString()));
                    return true;
                }
                keyCode = getNumberPressed(type, arg1, arg2);
                if (keyCode != null) {
                    searchInput = appendString(searchInput, keyCode, false, 0);
                    getFrame().setSearchItems(CommoditySearchItem.createItems(false, searchInput.toString()));
                    return true;
                }
                errorByKey("errorMessage.operation_not_allowed_for_search_input_state");
                return false;
        }
    }

    protected boolean yesNoInputState(int type, Object arg1, Object arg2) {
        if (changeKeyboardLayer(type, arg1, arg2)) {
            return true;
        }
        switch (type) {
            case 10001:
            case 10013:
            case 10071:
                // Store the answer before switching to 106 so whoever waits on that state reads
                // the current value.
                yesNoQuestionSuccess = true;
                setState(YES_NO_INPUT_FINISHED);
                return true;
            case 10006:
            case 10072:
                yesNoQuestionSuccess = false;
                setState(YES_NO_INPUT_FINISHED);
                return true;
            default:
                // Keys registered with setAdditionalYesButtons also count as yes, as in the exit
                // question in loginState.
                if (additionalYesButtonsContains(type)) {
                    yesNoQuestionSuccess = true;
                    setState(YES_NO_INPUT_FINISHED);
                    return true;
                } else {
                    errorByKey("errorMessage.operation_not_allowed_for_yes_no_input_state");
                    return false;
                }
        }
    }

    protected boolean ageValidationInputState(int type, Object arg1, Object arg2) {
        if (changeKeyboardLayer(type, arg1, arg2)) {
            return true;
        }
        switch (type) {
            case 10001:
            case 10013:
            case 10071:
                setState(AGE_VALIDATION_INPUT_FINISHED);
                return true;
            case 10006:
            case 10072:
                // dateInput is shared by the age, date-from and date-to states; null marks a
                // cancel.
                dateInput = null;
                setState(AGE_VALIDATION_INPUT_FINISHED);
                return true;
            case 11100:
                dateInput = backspaceString(dateInput, false, 1);
                return true;
            default:
                String keyCode = getNumberPressed(type, arg1, arg2);
                if (keyCode != null) {
                    dateInput = appendString(dateInput, keyCode, false, 1);
                    return true;
                } else {
                    errorByKey("errorMessage.operation_not_allowed_for_age_validate_state");
                    return false;
                }
        }
    }

    protected boolean pinInputState(int type, Object arg1, Object arg2) {
        if (changeKeyboardLayer(type, arg1, arg2)) {
            return true;
        }
        switch (type) {
            case 10001:
            case 10013:
            case 10071:
                setState(PIN_INPUT_FINISHED);
                return true;
            case 10006:
            case 10072:
                // Clear pinInput before switching to 116. pinInputDialog reads it as soon as it
                // sees that state, and null is how it tells a cancel from a confirm.
                pinInput = null;
                setState(PIN_INPUT_FINISHED);
                return true;
            case 11100:
                pinInput = backspaceString(pinInput, true, 0);
                return true;
            default:
                String keyCode = getNumberPressed(type, arg1, arg2);
                if (keyCode != null) {
                    pinInput = appendString(pinInput, keyCode, true, 0);
                    return true;
                } else {
                    errorByKey("errorMessage.operation_not_allowed_for_pin_state");
                    return false;
                }
        }
    }

    protected boolean dateFromInputState(int type, Object arg1, Object arg2) {
        if (changeKeyboardLayer(type, arg1, arg2)) {
            return true;
        }
        switch (type) {
            case 10001:
            case 10013:
            case 10071:
                setState(DATE_FROM_INPUT_FINISHED);
                return true;
            case 10006:
            case 10072:
                dateInput = null;
                setState(DATE_FROM_INPUT_FINISHED);
                return true;
            case 11100:
                // dateFullFormat picks mode 2 instead of 1. Appending and backspacing must use the
                // same mode for the same input.
                if (dateFullFormat) {
                    dateInput = backspaceString(dateInput, false, 2);
                } else {
                    dateInput = backspaceString(dateInput, false, 1);
                }
                return true;
            default:
                String keyCode = getNumberPressed(type, arg1, arg2);
                if (keyCode != null) {
                    if (dateFullFormat) {
                        dateInput = appendString(dateInput, keyCode, false, 2);
                    } else {
                        dateInput = appendString(dateInput, keyCode, false, 1);
                    }
                    return true;
                } else {
                    errorByKey("errorMessage.operation_not_allowed_for_time_operation");
                    return false;
                }
        }

    }

    protected boolean dateToInputState(int type, Object arg1, Object arg2) {
        if (changeKeyboardLayer(type, arg1, arg2)) {
            return true;
        }
        switch (type) {
            case 10001:
            case 10013:
            case 10071:
                setState(DATE_TO_INPUT_FINISHED);
                return true;
            case 10006:
            case 10072:
                dateInput = null;
                setState(DATE_TO_INPUT_FINISHED);
                return true;
            case 11100:
                if (dateFullFormat) {
                    dateInput = backspaceString(dateInput, false, 2);
                } else {
                    dateInput = backspaceString(dateInput, false, 1);
                }
                return true;
            default:
                String keyCode = getNumberPressed(type, arg1, arg2);
                if (keyCode != null) {
                    if (dateFullFormat) {
                        dateInput = appendString(dateInput, keyCode, false, 2);
                    } else {
                        dateInput = appendString(dateInput, keyCode, false, 1);
                    }
                    return true;
                } else {
                    errorByKey("errorMessage.operation_not_allowed_for_time_operation");
                    return false;
                }
        }
    }

    /**
     * Keys 10200 to 10209 select keyboard layers 0 to 9; for example, 10203 gives layer 3. Every
     * state handler calls this first, so these keys work in any state. If setKeyboardLayer returns
     * false, the event goes on to that state's own switch.
     */
    public boolean changeKeyboardLayer(int type, Object arg1, Object arg2) {
        switch (type) {
            case 10200:
                return ERPSingleton.getKeyboard().setKeyboardLayer(0);
            case 10201:
                return ERPSingleton.getKeyboard().setKeyboardLayer(1);
            case 10202:
                return ERPSingleton.getKeyboard().setKeyboardLayer(2);
            case 10203:
                return ERPSingleton.getKeyboard().setKeyboardLayer(3);
            case 10204:
                return ERPSingleton.getKeyboard().setKeyboardLayer(4);
            case 10205:
                return ERPSingleton.getKeyboard().setKeyboardLayer(5);
            case 10206:
                return ERPSingleton.getKeyboard().setKeyboardLayer(6);
            case 10207:
                return ERPSingleton.getKeyboard().setKeyboardLayer(7);
            case 10208:
                return ERPSingleton.getKeyboard().setKeyboardLayer(8);
            case 10209:
                return ERPSingleton.getKeyboard().setKeyboardLayer(9);
            default:
                return false;
        }
    }

    public boolean pinInputDialog() {
        int oldState = state;
        setState(PIN_INPUT);
        // Start from null so input left over from an earlier dialog is never taken as a confirmed
        // PIN.
        pinInput = null;
        displayText("", 0);
        // Busy-waits in 10 ms steps until pinInputState moves to 116, so the key events must
        // arrive on a different thread than the caller. An interrupt ends the wait early, and the
        // result then depends only on whether pinInput is non-null.
        while (state != PIN_INPUT_FINISHED) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                break;
            }
        }
        if (pinInput != null) {
            setState(oldState);
            return true;
        }
        setState(oldState);
        return false;
    }

    @Override
    public POSLoginController createLoginController() {
        return new POSShopperLoginController();
    }

    @Override
    public boolean runLoginDialog(UserAccount account, boolean passwordFocus) {
        partialAccount = account;
        setState(LOGIN);
        boolean status = true;
        // Blocks until loginState moves to 11. That happens on a successful login, where
        // partialAccount stays set, or on cancel, where it is nulled and this returns false. A
        // failed login stays in state 10 so the user can try again.
        while (state != LOGIN_FINISHED) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                break;
            }
        }
        // Always returns to state 0, not to the state that was active before the dialog.
        setState(NORMAL);
        if (partialAccount == null) {
            return false;
        }
        partialAccount = null;
        return status;
    }

    @Override
    public void hashCommodityList() {
        CommodityMenu menu = new CommodityMenu();
        menu.root();
        ERPSingleton.setCommodityMenu(menu);
        Map<Integer, PaymentType> mediaKeys = new HashMap<>();
        try {
            List<Long> paymentTypesId = sk.tallemex.pos.data.db.controller.PaymentType.getPaymentsByMediaKeyIndex(true);
            for (Long id : paymentTypesId) {
                PaymentType paymentType = new PaymentType(id);
                // Payment types are keyed by media key index. If two share an index, the later one
                // in the list replaces the earlier.
                if (paymentType != null && !paymentType.isNew()) {
                    mediaKeys.put(paymentType.getMediaKeyIndex(), paymentType);
                }
            }
            ERPSingleton.setMediaKeys(mediaKeys);
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        try {
            ERPSingleton.setTextMessagesByNumber(sk.tallemex.pos.data.db.controller.TextMessage.getMessages());
        } catch (SQLException ex) {
            ERPSingleton.setTextMessagesByNumber(new ArrayList<>());
        }
    }

    private boolean financialReport() {
        if (getFinancialReportController().runDialog()) {
            int financialMode = getFinancialReportController().getSelectedMode();
            try {
                switch (financialMode) {
                    case 10053:
                        if (!financialReportZ1()) {
                            return false;
                        }
                        break;
                    case 10054:
                        if (!financialReportZ2()) {
                            return false;
                        }
                        break;
                    case 10055:
                        if (!financialReportX1()) {
                            return false;
                        }
                        break;
                    case 10056:
                        if (!financialReportX2()) {
                            return false;
                        }
                        break;
                }
            } catch (Exception ex) {
                error(ex.getMessage());
                logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
            return true;
        } else {
            return true;
        }
    }


    /**
     * Reprints the daily closure from the printer journal. Nothing is stored or sent.
     */
    private boolean financialReportCopy1() throws Exception {
        // An open bill with items blocks the report. The exception message is a localization key.
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }

        // Declining the confirmation returns true, so the caller sees no error. False is returned
        // only after an error has been shown.
        if (ERPSingleton.getConfig().getShopperSetup().isSafeClosure() && !dialogYesNo(Localization.getString("dialog.question.realy_financial_report_copy") + "[Z1]" + " ?")) {
            return true;
        }

        UserAccount u = getUserAccount().clone();
        if (!u.canDoDailyClosure()) {
            // offer another login until the account has the right, at most three times
            int ii = 3;
            while (!u.canDoDailyClosure()) {
                errorByKey("errorMessage.cannot_do_daily_closure");
                if (ii <= 0 || !runLoginDialog(u)) {
                    return false;
                }
                ii--;
            }
        }

        // Printer calls lock the FM instance, so other code locking the same object cannot
        // interleave with the copy.
        synchronized (ERPSingleton.getFM()) {
            if(!FM.isFMReady()){
                error(FM.getFMStatus());
                return false;
            }

            // A copy can only be reprinted from the printer journal. Printers without that support
            // report an unsupported operation.
            if (!ERPSingleton.getFM().isRepeatedPrintFromJournalSupported()) {
                errorByKey("errorMessage.not_supported_fm_operation");
                return false;
            }

            // Returns a printer status. isFmOk decides success, and getErrorMessage gives the text
            // shown and logged.
            long status = ERPSingleton.getFM().dailyClosureCopy();
            if (!ERPSingleton.getFM().isFmOk(status)) {
                String errorMsg = ERPSingleton.getFM().getErrorMessage(status);
                error(Localization.getString("errorMessage.fm_error") + " [" + errorMsg + "]");
                logger.log(Level.WARNING, "DAILY CLOSURE COPY: " + errorMsg);
                return false;
            }

            return true;
        }
    }

    /**
     * Reprints the monthly closure from the printer journal. It requires the monthly closure right
     * instead of the daily one.
     */
    private boolean financialReportCopy2() throws Exception {
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }

        if (ERPSingleton.getConfig().getShopperSetup().isSafeClosure() && !dialogYesNo(Localization.getString("dialog.question.realy_financial_report_copy") + "[Z1]" + " ?")) {
            return true;
        }

        UserAccount u = getUserAccount().clone();
        if (!u.canDoMonthlyClosure()) {
            // offer another login until the account has the right, at most three times
            int ii = 3;
            while (!u.canDoMonthlyClosure()) {
                errorByKey("errorMessage.cannot_do_monthly_closure");
                if (ii <= 0 || !runLoginDialog(u)) {
                    return false;
                }
                ii--;
            }
        }
        synchronized (ERPSingleton.getFM()) {
            if(!FM.isFMReady()){
                error(FM.getFMStatus());
                return false;
            }

            if (!ERPSingleton.getFM().isRepeatedPrintFromJournalSupported()) {
                errorByKey("errorMessage.not_supported_fm_operation");
                return false;
            }


            long status = ERPSingleton.getFM().monthlyClosureCopy();
            if (!ERPSingleton.getFM().isFmOk(status)) {
                String errorMsg = ERPSingleton.getFM().getErrorMessage(status);
                error(Localization.getString("errorMessage.fm_error") + " [" + errorMsg + "]");
                logger.log(Level.WARNING, "MONTHLY CLOSURE COPY: " + errorMsg);
                return false;
            }

            return true;
        }
    }

    /**
     * Daily closure: closes the day on the printer, stores the records, reports to the
     * synchronizer, then runs the configured follow-up report.
     */
    private boolean financialReportZ1() throws Exception {
        // The readiness check applies only when both a synchronizer and its thread exist.
        // Otherwise the closure proceeds.
        if ( ERPSingleton.getSynchronizer() != null && ERPSingleton.getSynchronizer().getSynchronizationThread() != null &&
                !ERPSingleton.getSynchronizer().getSynchronizationThread().isReadyToFinancialReport()) {
            throw new Exception("errorMessage.cannot_do_financial_report_because_synchronization_not_ready");
        }

        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }

        if (ERPSingleton.getConfig().getShopperSetup().isSafeClosure() && !dialogYesNo(Localization.getString("dialog.question.realy_financial_report") + "[Z1]" + " ?")) {
            return true;
        }

        UserAccount u = getUserAccount().clone();
        Long status = null;
        StringBuilder elj = new StringBuilder();

        if (!u.canDoDailyClosure()) {
            // offer another login until the account has the right, at most three times
            int ii = 3;
            while (!u.canDoDailyClosure()) {
                errorByKey("errorMessage.cannot_do_daily_closure");
                if (ii <= 0 || !runLoginDialog(u)) {
                    return false;
                }
                ii--;
            }
        }

        synchronized (ERPSingleton.getFM()) {
            StringBuilder data = new StringBuilder();
            // The X01 report is read before the closure. The same text, with an E61 line added, is
            // what goes out as the Z01 report.
            ERPSingleton.getFM().getFinancialReport("X01", data);

                // an FMInterface289 printer in training mode does no daily closure
                if (!(ERPSingleton.getFM() instanceof FMInterface289) || !ERPSingleton.getPos().isTrainingMode()) {

                    // Read before the printer closes the day. This value becomes the stored
                    // closure date. When working with a selling day, a null here stops the report
                    // before the printer is touched.
                    java.sql.Date dailyDate = FM.getLastNoClosedDay();

                    if (ERPSingleton.getConfig().isWorkingWithSellingDay() && dailyDate == null) {
                        errorByKey("errorMessage.fm_no_paragon_for_daily_closure");
                        return false;
                    }

                    DailyClosure dc = new DailyClosure();
                    status = ERPSingleton.getFM().dailyClosure(elj, dc);
                    if (status != null && ERPSingleton.getFM().isFmOk(status)) {
                        if (!ERPSingleton.getPos().isTrainingMode()) {
                            // The sequencer is reset only for real closures, never in training
                            // mode.
                            sk.tallemex.pos.data.db.controller.WorkingBill.resetInternalSequencer();

                            if (ERPSingleton.getConfig().isWorkingWithSellingDay()) {
                                java.sql.Date date = new java.sql.Date(0L);
                                // Opens the record kept under the epoch date for this POS, or
                                // creates one. Totals and counts below are added to what it
                                // already holds: 12 stored documents plus 5 from dc gives 17. The
                                // grand totals and rates are overwritten.
                                ClosureDaily dailyClosure = ClosureDaily.open(ERPSingleton.getPos().getId(), date);
                                if (dailyClosure == null) {
                                    dailyClosure = ClosureDaily.create();
                                }

                                dailyClosure.setCreationTime(new Timestamp(System.currentTimeMillis()));
                                dailyClosure.setDate(dailyDate);
                                dailyClosure.setNumber(ERPSingleton.getFM().getLastDailyClosureNumber());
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
                                dailyClosure.setPocetDokladov(dailyClosure.getPocetDokladov() + dc.getPocetDokladov());
                                dailyClosure.setPrirazka(dailyClosure.getPrirazka().add(dc.getPrirazka()));
                                dailyClosure.setPrirazkaPocet(dailyClosure.getPrirazkaPocet() + dc.getPrirazkaPocet());
                                dailyClosure.setStorno(dailyClosure.getStorno().add(dc.getStorno()));
                                dailyClosure.setStornoPocet(dailyClosure.getStornoPocet() + dc.getStornoPocet());
                                dailyClosure.setVratenePolozky(dailyClosure.getVratenePolozky().add(dc.getVratenePolozky()));
                                dailyClosure.setVratenePolozkyPocet(dailyClosure.getVratenePolozkyPocet() + dc.getVratenePolozkyPocet());
                                dailyClosure.setZakladA(dailyClosure.getZakladA().add(dc.getZakladA()));
                                dailyClosure.setZakladB(dailyClosure.getZakladB().add(dc.getZakladB()));
                                dailyClosure.setZakladC(dailyClosure.getZakladC().add(dc.getZakladC()));
                                dailyClosure.setZakladD(dailyClosure.getZakladD().add(dc.getZakladD()));
                                dailyClosure.setZakladE(dailyClosure.getZakladE().add(dc.getZakladE()));
                                dailyClosure.setZaokruhlenie(dailyClosure.getZaokruhlenie().add(dc.getZaokruhlenie()));
                                dailyClosure.setZaokruhleniePocet(dailyClosure.getZaokruhleniePocet() + dc.getZaokruhleniePocet());
                                dailyClosure.setZlava(dailyClosure.getZlava().add(dc.getZlava()));
                                dailyClosure.setZlavaPocet(dailyClosure.getZlavaPocet() + dc.getZlavaPocet());

                                // This journal is saved first, so its id can be set on the daily
                                // closure before that record is saved.
                                ElectronicalJournal journal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
                                journal.save();
                                dailyClosure.setEljId(journal.getId());
                                dailyClosure.save();
                            }

                            data.append("E61;" + ERPSingleton.getPos().getPosNumber());

                            java.sql.Date date = null;
                            if(ERPSingleton.getConfig().isWorkingWithSellingDay()){
                                date = ERPSingleton.getCurrentPosDate();
                            }

                            // The date stays null unless working with a selling day.
                            ERPSingleton.getSynchronizer().report(ERPSingleton.getPos().getPosNumber(), "Z01", data, date);

                            synchronization.DailyClosure d = getDailyClosure(dc);
                            ERPSingleton.getSynchronizer().financialClosure(ERPSingleton.getPos().getPosNumber(), d, u.getUserCode());

                            // The bill id is captured before the journal is saved. It is stored
                            // with the FINANC_Z1 row.
                            long aid = sk.tallemex.pos.data.db.controller.Bill.getCurrentId();
                            // The closure row gets its own journal record built from the same elj
                            // text as the daily closure record.
                            ElectronicalJournal journal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
                            journal.save();
                            Closures.createClosure(ERPSingleton.getPos().getId(), "FINANC_Z1", new java.sql.Date(System.currentTimeMillis()), aid, journal.getId());

                            if (ERPSingleton.getConfig().getStandardSetup().isClearShuffleAfterClosure()) {
                                clearShuffle();
                            }

                            // Read after clearShuffle, so SHUFFLE_Z1 records the payment id as it
                            // stands after any clearing.
                            aid = sk.tallemex.pos.data.db.controller.Payment.getCurrentId();
                            Closures.createClosure(ERPSingleton.getPos().getId(), "SHUFFLE_Z1", new java.sql.Date(System.currentTimeMillis()), aid, null);
                        }
                    } else {
                        error(ERPSingleton.getFM().getErrorMessage(status));
                        logger.log(Level.SEVERE, ERPSingleton.getFM().getErrorMessage(status.longValue()));
                        return false;
                    }
                    // Reached only after a successful closure, including in training mode. Saving
                    // persists the closed-day flag.
                    ERPSingleton.getPos().setDayOpened(false);
                    ERPSingleton.getPos().save();
                }

            int doAfter = ERPSingleton.getConfig().getDoAfterFinancialReport();
            // Runs after the closure block, whether or not that block ran. 1 and 2 differ only in
            // the flag passed to pluReportZ1. Any other value does nothing.
            switch (doAfter) {
                case 1:
                    pluReportZ1(false);
                    break;
                case 2:
                    pluReportZ1(true);
                    break;
                case 3:
                    data = new StringBuilder();
                    ERPSingleton.getSynchronizer().generPluReport(data, PluReport.getPluReport(ERPSingleton.getPos().getId(), "Z", 40));
                    java.sql.Date date1 = null;
                    // In training mode nothing is sent for Z40.
                    if (!ERPSingleton.getPos().isTrainingMode()) {
                        // In SimpleDateFormat, "HH" is the 24-hour hour, so 14:05:09 formats as
                        // 140509.
                        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy;HHmmss");
                        // E51 is followed by CRLF. The E61 line is appended last with no line
                        // break.
                        data.append("E51;" + sdf.format(new java.sql.Date(System.currentTimeMillis())));
                        data.append("\r\n");
                        data.append("E61;" + ERPSingleton.getPos().getPosNumber());
                        if(ERPSingleton.getConfig().isWorkingWithSellingDay()){
                            date1 = ERPSingleton.getCurrentPosDate();
                        }

                        ERPSingleton.getSynchronizer().report(ERPSingleton.getPos().getPosNumber(), "Z40", data, date1);
                    }
                    break;
                case 4:
                    try {
                        clearUserInput();
                        // The result of the customer PLU report becomes this method's result. The
                        // exception is rethrown unchanged.
                        return pluReportByCustomer('Z', 1);
                    } catch (Exception e) {
                        throw e;
                    }
                default:
                    break;
            }

            return true;
        }
    }

    /**
     * Copies the printer closure field by field into the synchronization type. A field added to
     * both types must be copied here too, or it will not be sent.
     */
    private synchronization.DailyClosure getDailyClosure(DailyClosure dc){
        synchronization.DailyClosure d = new synchronization.DailyClosure();
        d.setCisloDU(dc.getCisloDU());
        d.setDateCreationDU(dc.getDateCreationDU());
        d.setDateDU(dc.getDateDU());
        d.setDic(dc.getDic());
        d.setDkp(dc.getDkp());
        d.setDphA(dc.getDphA());
        d.setDphB(dc.getDphB());
        d.setDphC(dc.getDphC());
        d.setDphD(dc.getDphD());
        d.setDphE(dc.getDphE());
        d.setGt1(dc.getGt1());
        d.setGt2(dc.getGt2());
        d.setGt3(dc.getGt3());
        d.setObratA(dc.getObratA());
        d.setObratB(dc.getObratB());
        d.setObratC(dc.getObratC());
        d.setObratD(dc.getObratD());
        d.setObratE(dc.getObratE());
        d.setPlatidlo1(dc.getPlatidlo1());
        d.setPlatidlo2(dc.getPlatidlo2());
        d.setPlatidlo3(dc.getPlatidlo3());
        d.setPlatidlo4(dc.getPlatidlo4());
        d.setPlatidlo5(dc.getPlatidlo5());
        d.setPlatidlo6(dc.getPlatidlo6());
        d.setPlatidlo7(dc.getPlatidlo7());
        d.setPlatidlo8(dc.getPlatidlo8());
        d.setPlatidlo9(dc.getPlatidlo9());
        d.setPlatidlo10(dc.getPlatidlo10());
        d.setPlatidlo11(dc.getPlatidlo11());
        d.setPlatidlo12(dc.getPlatidlo12());
        d.setPlatidlo13(dc.getPlatidlo13());
        d.setPlatidlo14(dc.getPlatidlo14());
        d.setPlatidlo15(dc.getPlatidlo15());
        d.setPlatidlo16(dc.getPlatidlo16());
        d.setPocetDokladov(dc.getPocetDokladov());
        d.setPocetNeplatnychDokladov(dc.getPocetNeplatnychDokladov());
        d.setPocetPlatidlo1(dc.getPocetPlatidlo1());
        d.setPocetPlatidlo2(dc.getPocetPlatidlo2());
        d.setPocetPlatidlo3(dc.getPocetPlatidlo3());
        d.setPocetPlatidlo4(dc.getPocetPlatidlo4());
        d.setPocetPlatidlo5(dc.getPocetPlatidlo5());
        d.setPocetPlatidlo6(dc.getPocetPlatidlo6());
        d.setPocetPlatidlo7(dc.getPocetPlatidlo7());
        d.setPocetPlatidlo8(dc.getPocetPlatidlo8());
        d.setPocetPlatidlo9(dc.getPocetPlatidlo9());
        d.setPocetPlatidlo10(dc.getPocetPlatidlo10());
        d.setPocetPlatidlo11(dc.getPocetPlatidlo11());
        d.setPocetPlatidlo12(dc.getPocetPlatidlo12());
        d.setPocetPlatidlo13(dc.getPocetPlatidlo13());
        d.setPocetPlatidlo14(dc.getPocetPlatidlo14());
        d.setPocetPlatidlo15(dc.getPocetPlatidlo15());
        d.setPocetPlatidlo16(dc.getPocetPlatidlo16());
        d.setPocetVklad(dc.getPocetVklad());
        d.setPocetVyber(dc.getPocetVyber());
        d.setPocetZapornychDokladov(dc.getPocetZapornychDokladov());
        d.setPrirazka(dc.getPrirazka());
        d.setPrirazkaPocet(dc.getPrirazkaPocet());
        d.setSadzbaA(dc.getSadzbaA());
        d.setSadzbaB(dc.getSadzbaB());
        d.setSadzbaC(dc.getSadzbaC());
        d.setSadzbaD(dc.getSadzbaD());
        d.setSadzbaE(dc.getSadzbaE());
        d.setStorno(dc.getStorno());
        d.setStornoPocet(dc.getStornoPocet());
        d.setUhradyPohladavok(dc.getUhradyPohladavok());
        d.setVklad(dc.getVklad());
        d.setVratenePolozky(dc.getVratenePolozky());
        d.setVratenePolozkyPocet(dc.getVratenePolozkyPocet());
        d.setVyber(dc.getVyber());
        d.setZakladA(dc.getZakladA());
        d.setZakladB(dc.getZakladB());
        d.setZakladC(dc.getZakladC());
        d.setZakladD(dc.getZakladD());
        d.setZakladE(dc.getZakladE());
        d.setZaokruhlenie(dc.getZaokruhlenie());
        d.setZaokruhleniePocet(dc.getZaokruhleniePocet());
        d.setZlava(dc.getZlava());
        d.setZlavaPocet(dc.getZlavaPocet());
        return d;
    }

    /**
     * Monthly closure. Unlike Z1, it has no follow-up report step and stores no daily closure
     * record.
     */
    protected boolean financialReportZ2() throws Exception {
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }

        if (ERPSingleton.getConfig().getShopperSetup().isSafeClosure() && !dialogYesNo(Localization.getString("dialog.question.realy_financial_report") + "[Z2]" + " ?")) {
            return true;
        }

        UserAccount u = getUserAccount().clone();
        Long status = null;
        StringBuilder elj = new StringBuilder();

        if (!u.canDoMonthlyClosure()) {
            // offer another login until the account has the right, at most three times
            int ii = 3;
            while (!u.canDoMonthlyClosure()) {
                errorByKey("errorMessage.cannot_do_monthly_closure");
                if (ii <= 0 || !runLoginDialog(u)) {
                    return false;
                }
                ii--;
            }
        }

        synchronized (ERPSingleton.getFM()) {
            StringBuilder data = new StringBuilder();
            // The X02 report is read before the monthly closure and is sent as Z02 with an E61
            // line added.
            ERPSingleton.getFM().getFinancialReport("X02", data);
                status = ERPSingleton.getFM().monthlyClosure(elj);

                if (status != null && ERPSingleton.getFM().isFmOk(status)) {
                    if (!ERPSingleton.getPos().isTrainingMode()) {
                        data.append("E61;" + ERPSingleton.getPos().getPosNumber());

                        java.sql.Date date = null;
                        if(ERPSingleton.getConfig().isWorkingWithSellingDay()){
                            date = ERPSingleton.getCurrentPosDate();
                        }

                        ERPSingleton.getSynchronizer().report(ERPSingleton.getPos().getPosNumber(), "Z02", data, date);

                        // Both ids are taken before the journal save. The bill id goes with
                        // FINANC_Z2 and the payment id with SHUFFLE_Z2.
                        long aid = sk.tallemex.pos.data.db.controller.Bill.getCurrentId();
                        long bid = sk.tallemex.pos.data.db.controller.Payment.getCurrentId();

                        ElectronicalJournal journal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
                        journal.save();
                        
                        Closures.createClosure(ERPSingleton.getPos().getId(), "FINANC_Z2", new java.sql.Date(System.currentTimeMillis()), aid, journal.getId());
                        Closures.createClosure(ERPSingleton.getPos().getId(), "SHUFFLE_Z2", new java.sql.Date(System.currentTimeMillis()), bid, null);
                    }
                } else {
                    error(ERPSingleton.getFM().getErrorMessage(status));
                    logger.log(Level.SEVERE, ERPSingleton.getFM().getErrorMessage(status.longValue()));
                    return false;
                }

        }

        return true;
    }


    /**
     * Running report of the open day. It records a FINANC_X1 row with its journal outside training
     * mode. Nothing is sent to the synchronizer and the day stays open.
     */
    protected boolean financialReportX1() throws Exception {
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }

        if (ERPSingleton.getConfig().getShopperSetup().isSafeClosure() && !dialogYesNo(Localization.getString("dialog.question.realy_financial_report") + "[X1]" + " ?")) {
            return true;
        }

        UserAccount u = getUserAccount().clone();
        Long status = null;
        StringBuilder elj = new StringBuilder();

        if (!u.canDoDailyClosure()) {
            // offer another login until the account has the right, at most three times
            int ii = 3;
            while (!u.canDoDailyClosure()) {
                errorByKey("errorMessage.cannot_do_daily_closure");
                if (ii <= 0 || !runLoginDialog(u)) {
                    return false;
                }
                ii--;
            }
        }

        synchronized (ERPSingleton.getFM()) {
            // Uses the daily closure right even though the day is not closed.
            status = ERPSingleton.getFM().dailyClosureRunning(elj);
            if (status != null && ERPSingleton.getFM().isFmOk(status)) {
                if (!ERPSingleton.getPos().isTrainingMode()) {

                    ElectronicalJournal journal;
                        long aid = sk.tallemex.pos.data.db.controller.Bill.getCurrentId();
                        journal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
                        journal.save();
                        Closures.createClosure(ERPSingleton.getPos().getId(), "FINANC_X1", new java.sql.Date(System.currentTimeMillis()), aid, journal.getId());

                }
            } else {
                error(ERPSingleton.getFM().getErrorMessage(status));
                logger.log(Level.SEVERE, ERPSingleton.getFM().getErrorMessage(status.longValue()));
                return false;
            }

        }

        return true;
    }
    
    
    protected boolean financialReportX2() throws Exception {
        
        // A report is refused while the current bill has items. The message is a localization key,
        // not display text.
        if(bill != null && bill.getItemCount() > 0){ throw new Exception("errorMessage.cannot_do_report_because_paragon_opened"); }
        
        // Confirmation is asked only when safe closure is configured. Declining returns true, so
        // it is not treated as a failure.
        if( ERPSingleton.getConfig().getShopperSetup().isSafeClosure() 
                && ! dialogYesNo(Localization.getString("dialog.question.realy_financial_report") + "[X2] ?")){ return true; }
        
        // runLoginDialog fills ua. The loop below re-reads its rights after each login, so ua must
        // be the object passed to the dialog.
        UserAccount ua = getUserAccount().clone();
        Long consumedCommand = null;
        
        StringBuilder elj = new StringBuilder();
        
        if(! ua.canDoMonthlyClosure()){
            
            // Allows up to three login attempts. With loginWrong at 3, the dialog opens after the
            // first, second and third refusal, and the fourth refusal returns false. Cancelling a
            // login returns false at once.
            int loginWrong = 3;
            do{
                if(ua.canDoMonthlyClosure()) break;
                errorByKey("errorMessage.cannot_do_monthly_closure");
                if(loginWrong <= 0) return false;
                loginWrong--;
                if(! runLoginDialog(ua)){ return false; }
            }while(true);
        }
        
        // Holds the fiscal module lock from the closure command until the closure row is written.
        // No other synchronized user of getFM() can interleave.
        synchronized(ERPSingleton.getFM()){
            
            consumedCommand = ERPSingleton.getFM().monthlyClosureRunning(elj);
            
            if(consumedCommand == null || ! ERPSingleton.getFM().isFmOk(consumedCommand) ) {

                error(ERPSingleton.getFM().getErrorMessage(consumedCommand));
                logger.log(Level.SEVERE, ERPSingleton.getFM().getErrorMessage(consumedCommand.longValue()));
                return false; 

            }
            
            // In training mode the closure still runs on the fiscal module, but no journal entry
            // or Closures row is stored.
            if(! ERPSingleton.getPos().isTrainingMode()){
                
                // The bill id is read right after the fiscal closure and stored with the closure
                // row.
                long billId = sk.tallemex.pos.data.db.controller.Bill.getCurrentId();
                
                ElectronicalJournal ej = new ElectronicalJournal(ERPSingleton.getPos(), elj);
                ej.save();
                
                Closures.createClosure(
                        ERPSingleton.getPos().getId(), 
                        "FINANC_X2", 
                        new java.sql.Date(System.currentTimeMillis()), 
                        billId,
                        ej.getId()
                );
            }
            
            return true;
        }
    }
    
    
    
    /**
     * Runs the mode and report type dialogs, then the selected report. Cancelling a dialog returns
     * true. A mode with no case does nothing and returns true.
     */
    private boolean pluReport() {

        if(!getPLUReportController().runDialog()) return true;
        
        int pluMode = getPLUReportController().getSelectedMode();
        
        if(!getReportTypeController().runDialog()) return true;
        
        boolean isFull = getReportTypeController().isFullSelected();
        
        try{
            // The case values are the same mode codes passed to helper.closure.PluReport, for
            // example 10038 for Z1 and 10041 for X2.
            switch(pluMode){
                // Z1
                case 10038: if(!pluReportZ1(isFull)){return false;} break;
                // Z2
                case 10039: if(!pluReportZ2(isFull)){return false;} break;
                // X1
                case 10040: if(!pluReportX1(isFull)){return false;} break;
                // X2
                case 10041: if(!pluReportX2(isFull)){return false;} break;

                // report s vyberom
                case 10042: if(!pluReportWithSelection(isFull)){return false;} break;
                // report kategorii s vyberom
                case 10086: if(!categoryReportWithSelection(isFull)){return false;} break;
                // report sortimentu s vyberom
                case 10087: if(!assortmentReportWithSelection(isFull)){return false;} break;

                // report podla pokladnika
                case 10096: if(!pluReportByTeller(isFull)){return false;} break;
            }
        }catch (Exception ex) {
            // A thrown exception is shown and logged, but the method still returns true.
            error(ex.getMessage());
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        
        return true;
    }

    
    /**
     * Prints the order report of the given kind. frpArg 1 needs the daily PLU right and 2 the
     * periodical one. In training mode nothing is printed and true is returned.
     */
    protected boolean orderReport(char kind, int frpArg) throws Exception {

        if(bill != null && bill.getItemCount() > 0){ throw new Exception("errorMessage.cannot_do_report_because_paragon_opened"); }
        
        if( ERPSingleton.getConfig().getShopperSetup().isSafeClosure() 
                && ! dialogYesNo(Localization.getString("dialog.question.realy_order_report") + "[" + kind + frpArg + "] ?")){ return true; }
        
        // kontrola prav prihlaseneho usera
        UserAccount ua = getUserAccount().clone();
        
        StringBuilder elj = new StringBuilder();
        Report r = new Report();
        
        
        // && binds tighter than ||, so only frpArg 1 (daily right) and frpArg 2 (periodical right)
        // are checked. Any other value skips the rights check entirely.
        if(frpArg == 2 && ! ua.canDoPeriodicalPluReport() || frpArg == 1 && ! ua.canDoDailyPluReport()){
            
            int loginWrong = 3;
            do{
                if(!(frpArg == 2 && ! ua.canDoPeriodicalPluReport() || frpArg == 1 && ! ua.canDoDailyPluReport()) ) break;
                if(frpArg == 2) errorByKey("errorMessage.cannot_do_periodical_plu_report"); else errorByKey("errorMessage.cannot_do_daily_plu_report");
                if(loginWrong <= 0) return false;
                loginWrong --;
                if(! runLoginDialog( ua )){ return false; }
            }while(true);
        }
        
        if(! ERPSingleton.getPos().isTrainingMode()){
            
            // 40 is the daily code and 41 the periodical one. Any frpArg other than 2 gets 40.
            int command = 40;
            if(frpArg == 2){
                command = 41;
            }
            
            synchronized (ERPSingleton.getFM()){
                
                ProgressDialog pd = getProgressDialog();
                
                OrderReport rep = new OrderReport(command, kind, r, elj, pd.getStateLabel());
                pd.runDialog(rep);
                
                // pd.getState() holds the fiscal module result of the report run. isFmOk decides
                // between success and an error message.
                if(ERPSingleton.getFM().isFmOk(pd.getState()))
                {
                    return true;
                }
                else{
                    error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                    logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                }
                
            }
                
            return false;
                
        }
        
        return true;
        
    }
    
    /**
     * Builds the customer PLU report from the database and stores it through the synchronizer as a
     * file. Nothing is printed, and in training mode nothing is done.
     */
    protected boolean pluReportByCustomer(char kind, int frpArg) throws Exception {

        if(bill != null && bill.getItemCount() > 0){ throw new Exception("errorMessage.cannot_do_report_because_paragon_opened"); }
        
        // kontrola prav prihlaseneho usera
        UserAccount ua = getUserAccount().clone();
        
        if(frpArg == 2 && ! ua.canDoPeriodicalPluReport() || frpArg == 1 && ! ua.canDoDailyPluReport()){
            
            int loginWrong = 3;
            do{
                if(!(frpArg == 2 && ! ua.canDoPeriodicalPluReport() || frpArg == 1 && ! ua.canDoDailyPluReport()) ) break;
                if(frpArg == 2) errorByKey("errorMessage.cannot_do_periodical_plu_report"); else errorByKey("errorMessage.cannot_do_daily_plu_report");
                if(loginWrong <= 0) return false;
                loginWrong --;
                if(! runLoginDialog( ua )){ return false; }
            }while(true);
        }
        
        if(! ERPSingleton.getPos().isTrainingMode()){
            
            int command = 40;
            if(frpArg == 2){
                command = 41;
            }
            
            StringBuilder data = new StringBuilder();
            
            Statement s = null;
            try {

                s = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

                // Reads the report inside one transaction. On SQLException it rolls back, closes
                // the statement and rethrows to the caller.
                ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(s);

                PluReportByCustomer.getPluReportByCustomer(s, kind, command, data);

                ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(s);

                s.close();
            }catch (SQLException e) {
                logger.log(Level.SEVERE, "", e);
                if (s != null) {
                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(s);
                    s.close();
                }
                throw e;
            }
            
            SimpleDateFormat fname = new SimpleDateFormat("yyMMdd_HHmmssSSS");

            // Pads the POS number to three characters and turns the spaces into zeros, so POS 7
            // becomes "007". The extension is kind followed by command times ten, so kind 'Z' with
            // command 41 gives ".Z410".
            String sName = String.format("%1$3s", ERPSingleton.getPos().getPosNumber()).replace(" ", "0")+"_"+ fname.format(new java.sql.Date(System.currentTimeMillis())) + "." + kind + (command * 10);
            
            ERPSingleton.getSynchronizer().save(ERPSingleton.getPos().getPosNumber(), true, sName, data);

            }
        
        return true;
        
    }
    
    /**
     * Daily Z PLU report. It needs the daily right, sends data as "Z40", and records a Z40 closure
     * when not in training mode.
     */
    protected boolean pluReportZ1(boolean isFull) throws Exception {

        if(bill != null && bill.getItemCount() > 0){ throw new Exception("errorMessage.cannot_do_report_because_paragon_opened"); }
        
        if( ERPSingleton.getConfig().getShopperSetup().isSafeClosure() 
                && ! dialogYesNo(Localization.getString("dialog.question.realy_plu_report") + "[Z1] ?")){ return true; }
        
        // Captured before the login and report steps, so the closure row keeps the bill id current
        // when the report started.
        long billId = sk.tallemex.pos.data.db.controller.Bill.getCurrentId();
        
        // kontrola prav prihlaseneho usera
        UserAccount ua = getUserAccount().clone();
        
        StringBuilder elj = new StringBuilder();
        Report r = new Report();
        
        if(! ua.canDoDailyPluReport() ){
            
            int loginWrong = 3;
            do{
                if( ua.canDoDailyPluReport() ) break;
                errorByKey("errorMessage.cannot_do_daily_plu_report");
                if(loginWrong <= 0) return false;
                loginWrong --;
                if(! runLoginDialog( ua )){ return false; }
            }while(true);
        }
        
        StringBuilder data = new StringBuilder();

        // kompilacia naplneneho reporu daty z clienta
        ERPSingleton.getSynchronizer().generPluReport(data, PluReport.getPluReport(ERPSingleton.getPos().getId(), "X", 40));
        
        synchronized (ERPSingleton.getFM()){
            
            ProgressDialog pd = getProgressDialog();
            
            helper.closure.PluReport rep = new helper.closure.PluReport(10038, isFull, r, elj, pd.getStateLabel());
            pd.runDialog(rep);
            
            if(! ERPSingleton.getFM().isFmOk(pd.getState())) {
                
                error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                
                return false;
                
            }
            
        }
        
        if(! ERPSingleton.getPos().isTrainingMode()){
            
            {
                SimpleDateFormat shift = new SimpleDateFormat("ddMMyyyy;HHmmss");
                // Writes an E51 line with date and time as two semicolon-separated fields, then
                // CRLF, then an E61 line with the POS number. No line break follows E61.
                data.append("E51;".concat(shift.format(new java.sql.Date(System.currentTimeMillis()))));
                data.append("\r\n");
                data.append("E61;" + ERPSingleton.getPos().getPosNumber());
            }
            
            java.sql.Date startSellingDay = null;
            // startSellingDay stays null unless selling days are configured.
            if(ERPSingleton.getConfig().isWorkingWithSellingDay()){ startSellingDay = ERPSingleton.getCurrentPosDate(); }
            // Sends the report before the journal and closure row are saved. A failure here throws
            // and leaves no closure recorded.
            ERPSingleton.getSynchronizer().report(ERPSingleton.getPos().getPosNumber(), "Z40", data, startSellingDay);
        
            ElectronicalJournal ej = new ElectronicalJournal(ERPSingleton.getPos(), elj);
            ej.save();
            
            Closures.createClosure(
                    ERPSingleton.getPos().getId(), 
                    "Z40", 
                    new java.sql.Date(System.currentTimeMillis()), 
                    billId,
                    ej.getId()
            );
            
        }
        
        return true;
        
    }
    
    /**
     * Periodical Z PLU report. It needs the periodical right, sends data as "Z41", and records a
     * Z41 closure.
     */
    protected boolean pluReportZ2(boolean isFull) throws Exception {

        if(bill != null && bill.getItemCount() > 0){ throw new Exception("errorMessage.cannot_do_report_because_paragon_opened"); }
        
        if( ERPSingleton.getConfig().getShopperSetup().isSafeClosure() 
                && ! dialogYesNo(Localization.getString("dialog.question.realy_plu_report") + "[Z2] ?")){ return true; }
        
        // Captured before the login and report steps, so the closure row keeps the bill id current
        // when the report started.
        long billId = sk.tallemex.pos.data.db.controller.Bill.getCurrentId();
        
        // kontrola prav prihlaseneho usera
        UserAccount ua = getUserAccount().clone();
        
        StringBuilder elj = new StringBuilder();
        Report r = new Report();
        
        if(! ua.canDoPeriodicalPluReport() ){
            
            int loginWrong = 3;
            do{
                if( ua.canDoPeriodicalPluReport() ) break;
                errorByKey("errorMessage.cannot_do_periodical_plu_report");
                if(loginWrong <= 0) return false;
                loginWrong --;
                if(! runLoginDialog( ua )){ return false; }
            }while(true);
        }
        
        StringBuilder data = new StringBuilder();

        // kompilacia naplneneho reporu daty z clienta
        ERPSingleton.getSynchronizer().generPluReport(data, PluReport.getPluReport(ERPSingleton.getPos().getId(), "X", 41));
        
        synchronized (ERPSingleton.getFM()){
            
            ProgressDialog pd = getProgressDialog();
            
            helper.closure.PluReport rep = new helper.closure.PluReport(10039, isFull, r, elj, pd.getStateLabel());
            pd.runDialog(rep);
            
            if(! ERPSingleton.getFM().isFmOk(pd.getState())) {
                
                error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                
                return false;
                
            }
            
        }
        
        if(! ERPSingleton.getPos().isTrainingMode()){
            
            {
                SimpleDateFormat shift = new SimpleDateFormat("ddMMyyyy;HHmmss");
                data.append("E51;".concat(shift.format(new java.sql.Date(System.currentTimeMillis()))));
                data.append("\r\n");
                data.append("E61;" + ERPSingleton.getPos().getPosNumber());
            }
            
            java.sql.Date startSellingDay = null;
            if(ERPSingleton.getConfig().isWorkingWithSellingDay()){ startSellingDay = ERPSingleton.getCurrentPosDate(); }
            // Sends the report before the journal and closure row are saved. A failure here throws
            // and leaves no closure recorded.
            ERPSingleton.getSynchronizer().report(ERPSingleton.getPos().getPosNumber(), "Z41", data, startSellingDay);
        
            ElectronicalJournal ej = new ElectronicalJournal(ERPSingleton.getPos(), elj);
            ej.save();
            
            Closures.createClosure(
                    ERPSingleton.getPos().getId(), 
                    "Z41", 
                    new java.sql.Date(System.currentTimeMillis()), 
                    billId,
                    ej.getId()
            );
            
        }
            
        
        return true;
        
    }
    
    /**
     * Daily X PLU report. It needs the daily right and sends no data to the synchronizer. Outside
     * training mode it saves the journal and an X40 closure.
     */
    protected boolean pluReportX1(boolean isFull) throws Exception {

        if(bill != null && bill.getItemCount() > 0){ throw new Exception("errorMessage.cannot_do_report_because_paragon_opened"); }
        
        if( ERPSingleton.getConfig().getShopperSetup().isSafeClosure() 
                && ! dialogYesNo(Localization.getString("dialog.question.realy_plu_report") + "[X1] ?")){ return true; }
        
        long billId = sk.tallemex.pos.data.db.controller.Bill.getCurrentId();
        
        // kontrola prav prihlaseneho usera
        UserAccount ua = getUserAccount().clone();
        
        StringBuilder elj = new StringBuilder();
        Report r = new Report();
        
        if(! ua.canDoDailyPluReport() ){
            
            int loginWrong = 3;
            do{
                if( ua.canDoDailyPluReport() ) break;
                errorByKey("errorMessage.cannot_do_daily_plu_report");
                if(loginWrong <= 0) return false;
                loginWrong --;
                if(! runLoginDialog( ua )){ return false; }
            }while(true);
        }
        
        synchronized (ERPSingleton.getFM()){
            
            ProgressDialog pd = getProgressDialog();
            
            helper.closure.PluReport rep = new helper.closure.PluReport(10040, isFull, r, elj, pd.getStateLabel());
            pd.runDialog(rep);
            
            if(! ERPSingleton.getFM().isFmOk(pd.getState())) {
                
                error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                
                return false;
                
            }
            
        }
        
        if(! ERPSingleton.getPos().isTrainingMode()){
        
            ElectronicalJournal ej = new ElectronicalJournal(ERPSingleton.getPos(), elj);
            ej.save();
            
            Closures.createClosure(
                    ERPSingleton.getPos().getId(), 
                    "X40", 
                    new java.sql.Date(System.currentTimeMillis()), 
                    billId,
                    ej.getId()
            );
            
        }
        
        return true;
        
    }
    
    /**
     * Periodical X PLU report. It needs the periodical right and sends no data to the
     * synchronizer. Outside training mode it saves the journal and an X41 closure.
     */
    protected boolean pluReportX2(boolean isFull) throws Exception {

        if(bill != null && bill.getItemCount() > 0){ throw new Exception("errorMessage.cannot_do_report_because_paragon_opened"); }
        
        if( ERPSingleton.getConfig().getShopperSetup().isSafeClosure() 
                && ! dialogYesNo(Localization.getString("dialog.question.realy_plu_report") + "[X2] ?")){ return true; }
        
        long billId = sk.tallemex.pos.data.db.controller.Bill.getCurrentId();
        
        // kontrola prav prihlaseneho usera
        UserAccount ua = getUserAccount().clone();
        
        StringBuilder elj = new StringBuilder();
        Report r = new Report();
        
        if(! ua.canDoPeriodicalPluReport() ){
            
            int loginWrong = 3;
            do{
                if( ua.canDoPeriodicalPluReport() ) break;
                errorByKey("errorMessage.cannot_do_periodical_plu_report");
                if(loginWrong <= 0) return false;
                loginWrong --;
                if(! runLoginDialog( ua )){ return false; }
            }while(true);
        }
        
        synchronized (ERPSingleton.getFM()){
            
            ProgressDialog pd = getProgressDialog();
            
            helper.closure.PluReport rep = new helper.closure.PluReport(10041, isFull, r, elj, pd.getStateLabel());
            pd.runDialog(rep);
            
            if(! ERPSingleton.getFM().isFmOk(pd.getState())) {
                
                error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                
                return false;
                
            }
            
        }
        
        if(! ERPSingleton.getPos().isTrainingMode()){
        
            ElectronicalJournal ej = new ElectronicalJournal(ERPSingleton.getPos(), elj);
            ej.save();
            
            Closures.createClosure(
                    ERPSingleton.getPos().getId(), 
                    "X41", 
                    new java.sql.Date(System.currentTimeMillis()), 
                    billId,
                    ej.getId()
            );
            
        }
        
        return true;
        
    }
    
    /**
     * Date-range PLU report with no rights check. The journal is saved even in training mode, and
     * no closure row is written.
     */
    protected boolean pluReportWithSelection(boolean isFullReport) throws Exception {

        if(bill != null && bill.getItemCount() > 0){ throw new Exception("errorMessage.cannot_do_report_because_paragon_opened"); }
        
        if( ERPSingleton.getConfig().getShopperSetup().isSafeClosure() 
                && ! dialogYesNo(Localization.getString("dialog.question.realy_plu_report_with_selection") + " ?")){ return true; }
        
        StringBuilder elj = new StringBuilder();
        Report r = new Report();
        
        /////////////////////////////////////////////////////////////
        // Zadanie datumu od - do                                  //
        /////////////////////////////////////////////////////////////
        
        if(! dateFromToDialog()){ clearUserInput(); return true; }
        
        // dateFrom and dateTo are fields set by dateFromToDialog. They are copied to locals before
        // the report runs.
        Date dFrom = dateFrom;
        Date dTo = dateTo;
        
        ProgressDialog pd = getProgressDialog();
        
        synchronized (ERPSingleton.getFM()){
            
            PluReportWithSelection rep = new PluReportWithSelection(dFrom, dTo, isFullReport, r, elj, pd.getStateLabel());
            pd.runDialog(rep);
            
            if(! ERPSingleton.getFM().isFmOk(pd.getState())) {
                
                error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                
                return false;
                
            }
            
        }
        
        ElectronicalJournal ej = new ElectronicalJournal(ERPSingleton.getPos(), elj);
        ej.save();
        
        // Clears the dialog input on success as well as on cancel.
        clearUserInput();
        
        return true;
        
    }
    
    /**
     * Writes the date-range report to a user-chosen file without taking the fiscal module lock. It
     * writes neither a journal nor a closure.
     */
    protected boolean pluReportWithSelectionToFile() throws Exception {

        if(bill != null && bill.getItemCount() > 0){ throw new Exception("errorMessage.cannot_do_report_because_paragon_opened"); }
        
        if( ERPSingleton.getConfig().getShopperSetup().isSafeClosure() 
                && ! dialogYesNo(Localization.getString("dialog.question.realy_plu_report_with_selection") + " ?")){ return true; }
        
        StringBuilder elj = new StringBuilder();
        Report r = new Report();
        
        /////////////////////////////////////////////////////////////
        // Zadanie datumu od - do                                  //
        /////////////////////////////////////////////////////////////
        
        if(! dateFromToDialog()){ clearUserInput(); return true; }
        
        Date dFrom = dateFrom;
        Date dTo = dateTo;
        
        ProgressDialog progress = getProgressDialog();
        
        File f = sk.tallemex.utils.File.showSaveFileDialog(null, getFrame());
        // Cancelling the save dialog skips the report and still returns true.
        if(f != null){
        
            PluReportWithSelectionToFile rep = new PluReportWithSelectionToFile(dFrom, dTo, f, progress.getStateLabel());
            progress.runDialog(rep);
                
            if(! ERPSingleton.getFM().isFmOk(progress.getState())) {

                error(ERPSingleton.getFM().getErrorMessage(progress.getState()));
                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(progress.getState().longValue()));

                return false;

            }
        }
        
        clearUserInput();
        
        return true;
        
    }
    
    /**
     * Teller report over a date range with no rights check. It saves the journal but writes no
     * closure.
     */
    protected boolean pluReportByTeller(boolean isFullReport) throws Exception {

        if(bill != null && bill.getItemCount() > 0){ throw new Exception("errorMessage.cannot_do_report_because_paragon_opened"); }
        
        if( ERPSingleton.getConfig().getShopperSetup().isSafeClosure() 
                && ! dialogYesNo(Localization.getString("dialog.question.realy_plu_report_with_selection") + " ?")){ return true; }
        
        StringBuilder elj = new StringBuilder();
        Report r = new Report();
        
        /////////////////////////////////////////////////////////////
        // Zadanie datumu od - do                                  //
        /////////////////////////////////////////////////////////////
        
        if(! dateFromToDialog()){ clearUserInput(); return true; }
        
        Date dFrom = dateFrom;
        Date dTo = dateTo;
        
        synchronized (ERPSingleton.getFM()){
            
                ProgressDialog pd = getProgressDialog();
            
            PluReportByTeller rep = new PluReportByTeller(dFrom, dTo, isFullReport, r, elj, pd.getStateLabel());
            pd.runDialog(rep);
            
            if(! ERPSingleton.getFM().isFmOk(pd.getState())) {
                
                error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                
                return false;
                
            }
            
        }
        
        ElectronicalJournal ej = new ElectronicalJournal(ERPSingleton.getPos(), elj);
        ej.save();
        
        clearUserInput();
        
        return true;
        
    }

    /**
     * PLU report.
     *
     * @param full true if want to have full report X/Z
     * @return true if report was finished ok
     */
    protected boolean pluReportByCustomer1(boolean full) throws Exception {
        // No report runs while the current bill holds items. The exception message is a
        // localization key, not display text.
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }

        // With safe closure on, the user must confirm. Answering no ends the method with true, so
        // callers see a declined report as finished rather than failed.
        if (ERPSingleton.getConfig().getShopperSetup().isSafeClosure() && !dialogYesNo(Localization.getString("dialog.question.realy_plu_report_with_selection") + " ?")) {
            return true;
        }

        SwingWorker worker;
        StringBuilder elj = new StringBuilder();
        Report report = new Report();
        ProgressDialog pd;

        // If the date dialog is not confirmed, no report runs and nothing is journaled, but input
        // is still cleared and true is returned.
        if (dateFromToDialog()) {
            Date fromDate = dateFrom;
            Date toDate = dateTo;

            // The run and its state check happen while holding the lock on ERPSingleton.getFM(),
            // so other code locking the same object waits until this block exits.
            synchronized (ERPSingleton.getFM()) {
                pd = getProgressDialog();
                worker = new PluReportByCustomer1(fromDate, toDate, full, report, elj, pd.getStateLabel());
                pd.runDialog(worker);
                // On a non-OK state the error is shown and logged, the journal text is not saved
                // and false is returned. clearUserInput is skipped on this path.
                if (!ERPSingleton.getFM().isFmOk(pd.getState())) {
                    error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                    // The log entry uses the long form of the state, while the user message uses
                    // the state object itself.
                    logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                    return false;
                }
            }
            // The worker fills elj. The journal is saved only after the state check passed,
            // outside the lock.
            ElectronicalJournal elJournal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
            elJournal.save();
        }
        clearUserInput();
        return true;
    }

    /**
     * Category report with selection.
     *
     * @param full true if want to have full report X/Z
     * @return true if report was finished ok
     */
    protected boolean categoryReportWithSelection(boolean full) throws Exception {
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }

        if (ERPSingleton.getConfig().getShopperSetup().isSafeClosure() && !dialogYesNo(Localization.getString("dialog.question.realy_category_report_with_selection") + " ?")) {
            return true;
        }

        SwingWorker worker;
        StringBuilder elj = new StringBuilder();
        Report report = new Report();
        ProgressDialog pd;
        if (dateFromToDialog()) {
            Date fromDate = dateFrom;
            Date toDate = dateTo;
            synchronized (ERPSingleton.getFM()) {
                pd = getProgressDialog();
                worker = new CategoryReportWithSelection(fromDate, toDate, full, report, elj, pd.getStateLabel());
                pd.runDialog(worker);
                if (!ERPSingleton.getFM().isFmOk(pd.getState())) {
                    error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                    logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                    return false;
                }
            }
            ElectronicalJournal elJournal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
            elJournal.save();
        }
        clearUserInput();
        return true;
    }

    /**
     * Assortment report with selection.
     *
     * @param full true if want to have full report X/Z
     * @return true if report was finished ok
     */
    protected boolean assortmentReportWithSelection(boolean full) throws Exception {
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }

        if (ERPSingleton.getConfig().getShopperSetup().isSafeClosure() && !dialogYesNo(Localization.getString("dialog.question.realy_assortment_report_with_selection") + " ?")) {
            return true;
        }

        SwingWorker worker;
        StringBuilder elj = new StringBuilder();
        Report report = new Report();
        ProgressDialog pd;

        if (dateFromToDialog()) {
            Date fromDate = dateFrom;
            Date toDate = dateTo;

            synchronized (ERPSingleton.getFM()) {
                pd = getProgressDialog();
                worker = new AssortmentReportWithSelection(fromDate, toDate, full, report, elj, pd.getStateLabel());
                pd.runDialog(worker);
                if (!ERPSingleton.getFM().isFmOk(pd.getState())) {
                    error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                    logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                    return false;
                }
            }
            ElectronicalJournal elJournal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
            elJournal.save();
        }
        clearUserInput();
        return true;
    }

    /**
     * Hours statistics report.
     *
     * @return true if report was finished ok
     */
    protected boolean hoursStatReport() throws Exception {
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }

        if (ERPSingleton.getConfig().getShopperSetup().isSafeClosure() && !dialogYesNo(Localization.getString("dialog.question.realy_hour_report") + " ?")) {
            return true;
        }
        SwingWorker worker;
        StringBuilder elj = new StringBuilder();
        Report report = new Report();
        ProgressDialog pd;

        // This report calls dateFromToDialog(false) and takes no full flag, unlike the other
        // date-range reports.
        if (dateFromToDialog(false)) {
            Date fromDate = dateFrom;
            Date toDate = dateTo;

            synchronized (ERPSingleton.getFM()) {
                pd = getProgressDialog();
                worker = new HoursStatReport(fromDate, toDate, report, elj, pd.getStateLabel());
                pd.runDialog(worker);
                if (!ERPSingleton.getFM().isFmOk(pd.getState())) {
                    error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                    logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                    return false;
                }
            }
            ElectronicalJournal elJournal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
            elJournal.save();
        }
        clearUserInput();
        return true;
    }

    /**
     * Assortment report.
     *
     * @param full true if want to have full report X/Z
     * @return true if report was finished ok
     */
    protected boolean assortmentReport(boolean full, int what) throws Exception {
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }
        // This label is used only in the confirmation prompt: "Z" for a full report, "X"
        // otherwise, then "1" when what is 40 and "2" for any other code. For example, full=true
        // with what=40 gives "Z1", and full=false with what=41 gives "X2".
        String t = "";
        if (full) {
            t = "Z";
        } else {
            t = "X";
        }
        if (what == 40) {
            t += "1";
        } else {
            t += "2";
        }
        if (ERPSingleton.getConfig().getShopperSetup().isSafeClosure() && !dialogYesNo(Localization.getString("dialog.question.realy_assortment_report") + "[" + t + "] ?")) {
            return true;
        }
        SwingWorker worker;
        StringBuilder elj = new StringBuilder();
        Report report = new Report();
        ProgressDialog pd;

        // Here the progress dialog is obtained before taking the lock, while the date-range
        // reports obtain it inside.
        pd = getProgressDialog();
        synchronized (ERPSingleton.getFM()) {
            worker = new AssortmentReport(full, what, report, elj, pd.getStateLabel());
            pd.runDialog(worker);
            if (!ERPSingleton.getFM().isFmOk(pd.getState())) {
                error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                return false;
            }
        }
        if (!ERPSingleton.getPos().isTrainingMode()) {
            ElectronicalJournal elJournal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
            elJournal.save();
            // Only a full report outside training mode deletes the collected rows whose
            // report_code equals what, and only after the journal was saved. what is an int, so
            // the SQL holds only its digits.
            if (full) {
                String sql = "delete from synchronization.assortment_report where report_code=" + what + " ";
                Statement stat;
                stat = null;
                try {
                    stat = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
                    ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stat);
                    stat.execute(sql);
                    ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stat);
                    stat.close();
                    // Setting stat to null after commit and close tells the catch block there is
                    // nothing left to roll back.
                    stat = null;
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, "", ex);
                    try {
                        if (stat != null) {
                            ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stat);
                            stat.close();
                            stat = null;
                        }
                    } catch (SQLException ex1) {
                    }
                }
            }
        }
        clearUserInput();
        return true;
    }

    /**
     * Category report.
     *
     * @param full true if want to have full report X/Z
     * @return true if report was finished ok
     */
    protected boolean categoryReport(boolean full, int what) throws Exception {
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }
        String t = "";
        if (full) {
            t = "Z";
        } else {
            t = "X";
        }
        if (what == 40) {
            t += "1";
        } else {
            t += "2";
        }
        if (ERPSingleton.getConfig().getShopperSetup().isSafeClosure() && !dialogYesNo(Localization.getString("dialog.question.realy_category_report") + "[" + t + "] ?")) {
            return true;
        }
        SwingWorker worker;
        StringBuilder elj = new StringBuilder();
        Report report = new Report();
        ProgressDialog pd;

        pd = getProgressDialog();
        synchronized (ERPSingleton.getFM()) {
            worker = new CategoryReport(full, what, report, elj, pd.getStateLabel());
            pd.runDialog(worker);
            if (!ERPSingleton.getFM().isFmOk(pd.getState())) {
                error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                return false;
            }
        }
        if (!ERPSingleton.getPos().isTrainingMode()) {
            ElectronicalJournal elJournal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
            elJournal.save();
            if (full) {
                // Same deletion as the assortment report, against synchronization.category_report.
                String sql = "delete from synchronization.category_report where report_code=" + what + " ";
                Statement stat;
                stat = null;
                try {
                    stat = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
                    ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stat);
                    stat.execute(sql);
                    ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stat);
                    stat.close();
                    stat = null;
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, "", ex);
                    try {
                        if (stat != null) {
                            ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stat);
                            stat.close();
                            stat = null;
                        }
                    } catch (SQLException ex1) {
                    }
                }
            }
        }
        clearUserInput();
        return true;
    }

    /**
     * Teller report
     *
     * @return true if teller report was finished ok
     */
    private boolean tellerReport() {
        int tellerMode;

        // Cancelling the mode dialog returns true. Modes 10033 to 10036 select Z1, Z2, X1 and X2;
        // any other mode does nothing and returns true.
        if (getTellerReportController().runDialog()) {
            tellerMode = getTellerReportController().getSelectedMode();
            try {
                switch (tellerMode) {
                    case 10033:
                        if (!tellerReportZ1()) {
                            return false;
                        }
                        break;
                    case 10034:
                        if (!tellerReportZ2()) {
                            return false;
                        }
                        break;
                    case 10035:
                        if (!tellerReportX1()) {
                            return false;
                        }
                        break;
                    case 10036:
                        if (!tellerReportX2()) {
                            return false;
                        }
                        break;
                }
            } catch (Exception e) {
                // An exception from a report, including the open-bill check, is shown and logged
                // and still yields true. Only a report that returns false yields false. error()
                // receives the message as thrown, which for the open-bill case is the key text.
                error(e.getMessage());
                logger.log(Level.SEVERE, e.getMessage(), e);
                return true;
            }
        }
        return true;
    }

    /**
     * Teller report Z1
     *
     * @return true if teller report was finished ok
     */
    protected boolean tellerReportZ1() throws Exception {
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }

        if (ERPSingleton.getConfig().getShopperSetup().isSafeClosure() && !dialogYesNo(Localization.getString("dialog.question.realy_teller_report") + "[Z1] ?")) {
            return true;
        }

        SwingWorker worker;
        UserAccount userAccount;
        StringBuilder elj = new StringBuilder();
        Report report = new Report();
        ProgressDialog pd;

        // Both the permission check and runLoginDialog work on this clone; getUserAccount() itself
        // is never passed to the login dialog.
        userAccount = getUserAccount().clone();
        // The current bill id is taken before the login loop and the report run, and this is the
        // value stored with the closure record below.
        long id = sk.tallemex.pos.data.db.controller.Bill.getCurrentId();

        // Up to three login attempts are allowed. With the counter at 3, each failed check shows
        // the error and drops the counter to 2, 1 and 0 around three runLoginDialog calls. The
        // fourth failed check finds 0 and returns false. A cancelled login returns false at once.
        if (!userAccount.canDoDailyTellerReport()) {
            int loginCounter = 3;
            while (!userAccount.canDoDailyTellerReport()) {
                errorByKey("errorMessage.cannot_do_daily_teller_report");
                if (loginCounter <= 0) {
                    return false;
                }
                loginCounter--;
                if (!runLoginDialog(userAccount)) {
                    return false;
                }
            }
        }

        synchronized (ERPSingleton.getFM()) {
            pd = getProgressDialog();
            // 10033 is the mode code tellerReport maps to this method; 10034 to 10036 pair the
            // same way with Z2, X1 and X2.
            worker = new TellerReport(10033, report, elj, pd.getStateLabel());
            pd.runDialog(worker);
            if (!ERPSingleton.getFM().isFmOk(pd.getState())) {
                error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                return false;
            }
        }
        // In training mode the report still runs, but neither a journal entry nor a closure record
        // is written.
        if (!ERPSingleton.getPos().isTrainingMode()) {
            ElectronicalJournal elJournal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
            elJournal.save();

            // getId() is read after save(), so the journal has to be saved first for its id to be
            // linked to the closure. The closure date is the current time as java.sql.Date.
            Closures.createClosure(ERPSingleton.getPos().getId(), "TELLER_Z1", new java.sql.Date(new Date().getTime()), id, elJournal.getId());
        }
        // Unlike the other reports, the teller and shuffle reports do not call clearUserInput.
        return true;
    }

    /**
     * Teller report Z2
     *
     * @return true if teller report was finished ok
     */
    protected boolean tellerReportZ2() throws Exception {
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }

        if (ERPSingleton.getConfig().getShopperSetup().isSafeClosure() && !dialogYesNo(Localization.getString("dialog.question.realy_teller_report") + "[Z2] ?")) {
            return true;
        }

        SwingWorker worker;
        UserAccount userAccount;
        StringBuilder elj = new StringBuilder();
        Report report = new Report();
        ProgressDialog pd;

        userAccount = getUserAccount().clone();
        long id = sk.tallemex.pos.data.db.controller.Bill.getCurrentId();

        if (!userAccount.canDoPeriodicalTellerReport()) {
            int loginCounter = 3;
            while (!userAccount.canDoPeriodicalTellerReport()) {
                errorByKey("errorMessage.cannot_do_periodical_teller_report");
                if (loginCounter <= 0) {
                    return false;
                }
                loginCounter--;
                if (!runLoginDialog(userAccount)) {
                    return false;
                }
            }
        }

        synchronized (ERPSingleton.getFM()) {
            pd = getProgressDialog();
            worker = new TellerReport(10034, report, elj, pd.getStateLabel());
            pd.runDialog(worker);
            if (!ERPSingleton.getFM().isFmOk(pd.getState())) {
                error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                return false;
            }
        }
        if (!ERPSingleton.getPos().isTrainingMode()) {
            ElectronicalJournal elJournal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
            elJournal.save();

            Closures.createClosure(ERPSingleton.getPos().getId(), "TELLER_Z2", new java.sql.Date(new Date().getTime()), id, elJournal.getId());
        }

        return true;
    }

    /**
     * Teller report X1
     *
     * @return true if teller report was finished ok
     */
    protected boolean tellerReportX1() throws Exception {
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }

        if (ERPSingleton.getConfig().getShopperSetup().isSafeClosure() && !dialogYesNo(Localization.getString("dialog.question.realy_teller_report") + "[X1] ?")) {
            return true;
        }

        SwingWorker worker;
        UserAccount userAccount;
        StringBuilder elj = new StringBuilder();
        Report report = new Report();
        ProgressDialog pd;

        userAccount = getUserAccount().clone();
        long id = sk.tallemex.pos.data.db.controller.Bill.getCurrentId();

        if (!userAccount.canDoDailyTellerReport()) {
            int loginCounter = 3;
            while (!userAccount.canDoDailyTellerReport()) {
                errorByKey("errorMessage.cannot_do_daily_teller_report");
                if (loginCounter <= 0) {
                    return false;
                }
                loginCounter--;
                if (!runLoginDialog(userAccount)) {
                    return false;
                }
            }
        }

        synchronized (ERPSingleton.getFM()) {
            pd = getProgressDialog();
            worker = new TellerReport(10035, report, elj, pd.getStateLabel());
            pd.runDialog(worker);
            if (!ERPSingleton.getFM().isFmOk(pd.getState())) {
                error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                return false;
            }
        }
        if (!ERPSingleton.getPos().isTrainingMode()) {
            ElectronicalJournal elJournal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
            elJournal.save();

            Closures.createClosure(ERPSingleton.getPos().getId(), "TELLER_X1", new java.sql.Date(new Date().getTime()), id, elJournal.getId());
        }

        return true;
    }

    /**
     * Teller report X2
     *
     * @return true if teller report was finished ok
     */
    protected boolean tellerReportX2() throws Exception {
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }

        if (ERPSingleton.getConfig().getShopperSetup().isSafeClosure() && !dialogYesNo(Localization.getString("dialog.question.realy_teller_report") + "[X2] ?")) {
            return true;
        }

        SwingWorker worker;
        UserAccount userAccount;
        StringBuilder elj = new StringBuilder();
        Report report = new Report();
        ProgressDialog pd;

        userAccount = getUserAccount().clone();
        long id = sk.tallemex.pos.data.db.controller.Bill.getCurrentId();

        if (!userAccount.canDoPeriodicalTellerReport()) {
            int loginCounter = 3;
            while (!userAccount.canDoPeriodicalTellerReport()) {
                errorByKey("errorMessage.cannot_do_periodical_teller_report");
                if (loginCounter <= 0) {
                    return false;
                }
                loginCounter--;
                if (!runLoginDialog(userAccount)) {
                    return false;
                }
            }
        }

        synchronized (ERPSingleton.getFM()) {
            pd = getProgressDialog();
            worker = new TellerReport(10036, report, elj, pd.getStateLabel());
            pd.runDialog(worker);
            if (!ERPSingleton.getFM().isFmOk(pd.getState())) {
                error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                return false;
            }
        }
        if (!ERPSingleton.getPos().isTrainingMode()) {
            ElectronicalJournal elJournal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
            elJournal.save();

            Closures.createClosure(ERPSingleton.getPos().getId(), "TELLER_X2", new java.sql.Date(new Date().getTime()), id, elJournal.getId());
        }

        return true;
    }

    /**
     * Shuffle report
     *
     * @return true if shuffle report was finished ok
     */
    private boolean shuffleReport() {
        int shuffleMode;

        // Same pattern as tellerReport: modes 10058 to 10061 select Z1, Z2, X1 and X2, and
        // cancelling or an unknown mode returns true.
        if (getShuffleReportController().runDialog()) {
            shuffleMode = getShuffleReportController().getSelectedMode();
            try {
                switch (shuffleMode) {
                    case 10058:
                        if (!shuffleReportZ1()) {
                            return false;
                        }
                        break;
                    case 10059:
                        if (!shuffleReportZ2()) {
                            return false;
                        }
                        break;
                    case 10060:
                        if (!shuffleReportX1()) {
                            return false;
                        }
                        break;
                    case 10061:
                        if (!shuffleReportX2()) {
                            return false;
                        }
                        break;
                }
            } catch (Exception e) {
                // As in tellerReport, a thrown exception is shown and logged and still yields
                // true.
                error(e.getMessage());
                logger.log(Level.SEVERE, e.getMessage(), e);
                return true;
            }
        }
        return true;
    }

    /**
     * Shuffle report Z1
     *
     * @return true if shuffle report was finished ok
     */
    protected boolean shuffleReportZ1() throws Exception {
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }

        if (ERPSingleton.getConfig().getShopperSetup().isSafeClosure() && !dialogYesNo(Localization.getString("dialog.question.realy_shuffle_report") + "[Z1] ?")) {
            return true;
        }

        SwingWorker worker;
        UserAccount userAccount;
        StringBuilder elj = new StringBuilder();
        Report report = new Report();
        ProgressDialog pd;

        userAccount = getUserAccount().clone();
        // Shuffle closures record the current payment id, where teller closures record the current
        // bill id.
        long id = sk.tallemex.pos.data.db.controller.Payment.getCurrentId();

        // Same three-attempt login loop as the teller reports, checked against the daily closure
        // permission.
        if (!userAccount.canDoDailyClosure()) {
            int loginCounter = 3;
            while (!userAccount.canDoDailyClosure()) {
                errorByKey("errorMessage.cannot_do_daily_shuffle_report");
                if (loginCounter <= 0) {
                    return false;
                }
                loginCounter--;
                if (!runLoginDialog(userAccount)) {
                    return false;
                }
            }
        }

        synchronized (ERPSingleton.getFM()) {
            pd = getProgressDialog();
            // 10058 is the mode shuffleReport maps to this method.
            worker = new ShuffleReport(10058, report, elj, pd.getStateLabel());
            pd.runDialog(worker);
            if (!ERPSingleton.getFM().isFmOk(pd.getState())) {
                error(ERPSingleton.getFM().getErrorMessage(pd.getState()));
                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(pd.getState().longValue()));
                return false;
            }
        }
        if (!ERPSingleton.getPos().isTrainingMode()) {
            ElectronicalJournal elJournal = new ElectronicalJournal(ERPSingleton.getPos(), elj);
            elJournal.save();

            Closures.createClosure(ERPSingleton.getPos().getId(), "SHUFFLE_Z1", new java.sql.Date(new Date().getTime()), id, elJournal.getId());
        }

        return true;
    }

    @Override
    protected void warning(String message) {
        // Warnings look and sound the same as errors, including the beep.
        error(message);
    }

    @Override
    public void error(String message) {
        if (frame == null) {
            super.error(message);
        } else {
            beep(1);
            frame.setErrorMessage(message);
            frame.setErrorMessageVisible(true);
        }
        if (ERPSingleton.getPosDisplay() != null) {
            // The display object is locked while its size is read and the text printed, so threads
            // that lock the same object cannot print in between.
            synchronized (ERPSingleton.getPosDisplay()) {

                // Null is replaced only for the display, after the frame has already received the
                // original message.
                if (message == null) {
                    message = "";
                }
                // The display holds at most cols × rows characters; with 20 columns and 2 rows,
                // only the first 40 characters are printed.
                if (message.length() > ERPSingleton.getPosDisplay().getCols() * ERPSingleton.getPosDisplay().getRows()) {
                    printDisplay(message.substring(0, ERPSingleton.getPosDisplay().getCols()
                            * ERPSingleton.getPosDisplay().getRows()));
                } else {
                    printDisplay(message);
                }
            }
        }
    }

    @Override
    protected void info(String message) {
        if (frame == null) {
            super.info(message);
        } else {
            beep(1);
            frame.setErrorMessage(message);
            frame.setErrorMessageVisible(true);
        }
        if (ERPSingleton.getPosDisplay() != null) {
            synchronized (ERPSingleton.getPosDisplay()) {
                if (message == null) {
                    message = "";
                }
                if (message.length() > ERPSingleton.getPosDisplay().getCols() * ERPSingleton.getPosDisplay().getRows()) {
                    printDisplay(message.substring(0, ERPSingleton.getPosDisplay().getCols()
                            * ERPSingleton.getPosDisplay().getRows()));
                } else {
                    printDisplay(message);
                }
            }
        }
    }

    @Override
    public void errorByKey(String messageKey) {
        if (frame == null) {
            super.errorByKey(messageKey);
        } else {
            beep(1);
            frame.setErrorMessage(Localization.getString(messageKey));
            frame.setErrorMessageVisible(true);
        }
        // A key with a ".display" variant prints that text as it stands, without the length cut or
        // the display lock, and even when getPosDisplay() is null.
        if (Localization.existString(messageKey + ".display")) {
            printDisplay(Localization.getString(messageKey + ".display"));
        } else {
            String message = Localization.getString(messageKey);
            if (ERPSingleton.getPosDisplay() != null) {
                synchronized (ERPSingleton.getPosDisplay()) {
                    if (message.length() > ERPSingleton.getPosDisplay().getCols()
                            * ERPSingleton.getPosDisplay().getRows()) {
                        printDisplay(message.substring(0, ERPSingleton.getPosDisplay().getCols()
                                * ERPSingleton.getPosDisplay().getRows()));
                    } else {
                        printDisplay(message);
                    }
                }
            }
        }
    }

    protected boolean shuffleReportZ2() throws Exception {
        // An open bill with items stops the report. The exception text is a localization key.
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }
        // With safe closure off, no question is asked. If the user answers no, the method still
        // returns true, the same as after a finished report.
        if (!ERPSingleton.getConfig().getShopperSetup().isSafeClosure()
                || dialogYesNo(Localization.getString("dialog.question.realy_shuffle_report") + "[Z2] ?")) {
            // The permission checks and runLoginDialog both use this clone, not the object
            // returned by getUserAccount().
            UserAccount account = getUserAccount().clone();
            StringBuilder elj = new StringBuilder();
            Report report = new Report();
            // The payment id is read before the report runs and is stored with the closure record.
            long id = sk.tallemex.pos.data.db.controller.Payment.getCurrentId();
            if (account.canDoMonthlyClosure()) { // logovaný používateľ môže
                // urobiť uzávierku
                doReport:
                {
                    // The fiscal device is locked for the whole report and its status check, so no
                    // other thread's device call can fall in between.
                    synchronized (ERPSingleton.getFM()) {
                        ProgressDialog dialog = getProgressDialog();
                        // Both branches pass the same report code, so the output is the same
                        // whether or not a re-login was needed.
                        ShuffleReport report_to_do = new ShuffleReport(10059, report, elj, dialog.getStateLabel());
                        dialog.runDialog(report_to_do);
                        // On a device error the method returns false before anything is stored, so
                        // no journal entry or closure record exists for a failed report.
                        if (!ERPSingleton.getFM().isFmOk(dialog.getState())) { // fiskálna
                            // tlačiareň
                            // vrátila
                            // chybu
                            error(ERPSingleton.getFM().getErrorMessage(dialog.getState()));
                            logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(dialog.getState().longValue()));
                            return false;
                        }
                    }
                }
            } else { // logovaný používateľ nemôže vykonať uzávierku
                // Each pass shows the error first. A login that succeeds but still lacks the right
                // takes one from the counter, and a failed login returns false at once. From 3
                // this allows three logins: the fourth pass finds 0 and returns false. The
                // continue goes straight to the while test.
                int loginCounter = 3; // v cykle pýtaj prihlasovanie
                do {
                    errorByKey("errorMessage.cannot_do_periodical_shuffle_report");
                    if (loginCounter <= 0) {
                        return false;
                    }
                    if (runLoginDialog(account)) {
                        loginCounter--;
                        continue;
                    } else {
                        return false; // login failed
                    }

                } while (!account.canDoMonthlyClosure());
                doReport:
                {
                    synchronized (ERPSingleton.getFM()) {
                        ProgressDialog dialog = getProgressDialog();
                        ShuffleReport report_to_do = new ShuffleReport(10059, report, elj, dialog.getStateLabel());
                        dialog.runDialog(report_to_do);
                        if (!ERPSingleton.getFM().isFmOk(dialog.getState())) { // fiskálna
                            // tlačiareň
                            // vrátila
                            // chybu
                            error(ERPSingleton.getFM().getErrorMessage(dialog.getState()));
                            logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(dialog.getState().longValue()));
                            return false;
                        }
                    }
                }
            }
            // In training mode the report is printed but nothing is stored. The journal is saved
            // first because the closure record takes its id.
            if (!ERPSingleton.getPos().isTrainingMode()) {
                ElectronicalJournal eljDB = new ElectronicalJournal(ERPSingleton.getPos(), elj);
                eljDB.save();
                Closures.createClosure(ERPSingleton.getPos().getId(), "SHUFFLE_Z2",
                        new java.sql.Date(System.currentTimeMillis()), Long.valueOf(id), eljDB.getId());
            }
            return true;
        } else {
            return true;
        }
    }

    protected boolean shuffleReportX1() throws Exception {
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }
        if (!ERPSingleton.getConfig().getShopperSetup().isSafeClosure()
                || dialogYesNo(Localization.getString("dialog.question.realy_shuffle_report") + "[X1] ?")) {
            UserAccount account = getUserAccount().clone();
            StringBuilder elj = new StringBuilder();
            Report report = new Report();
            long id = sk.tallemex.pos.data.db.controller.Payment.getCurrentId();
            if (account.canDoDailyClosure()) { // logovaný používateľ môže
                // urobiť uzávierku
                doReport:
                {
                    synchronized (ERPSingleton.getFM()) {
                        ProgressDialog dialog = getProgressDialog();
                        ShuffleReport report_to_do = new ShuffleReport(10060, report, elj, dialog.getStateLabel());
                        dialog.runDialog(report_to_do);
                        if (!ERPSingleton.getFM().isFmOk(dialog.getState())) { // fiskálna
                            // tlačiareň
                            error(ERPSingleton.getFM().getErrorMessage(dialog.getState()));
                            logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(dialog.getState().longValue()));
                            return false;
                        }
                    }
                }
            } else { // logovaný používateľ nemôže vykonať uzávierku
                int loginCounter = 3;
                do {
                    errorByKey("errorMessage.cannot_do_daily_shuffle_report");
                    if (loginCounter <= 0) {
                        return false;
                    }
                    if (runLoginDialog(account)) {
                        loginCounter--;
                        continue;
                    } else {
                        return false;
                    } // login failed
                } while (!account.canDoDailyClosure());
                doReport:
                {
                    synchronized (ERPSingleton.getFM()) {
                        ProgressDialog dialog = getProgressDialog();
                        ShuffleReport report_to_do = new ShuffleReport(10060, report, elj, dialog.getStateLabel());
                        dialog.runDialog(report_to_do);
                        if (!ERPSingleton.getFM().isFmOk(dialog.getState())) { // fiskálna
                            // tlačiareň
                            error(ERPSingleton.getFM().getErrorMessage(dialog.getState()));
                            logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(dialog.getState().longValue()));
                            return false;
                        }
                    }
                }
            }
            if (!ERPSingleton.getPos().isTrainingMode()) {
                ElectronicalJournal eljDB = new ElectronicalJournal(ERPSingleton.getPos(), elj);
                eljDB.save();
                Closures.createClosure(ERPSingleton.getPos().getId(), "SHUFFLE_X1",
                        new java.sql.Date(System.currentTimeMillis()), Long.valueOf(id), eljDB.getId());
            }
            return true;
        } else {
            return true;
        }
    }

    protected boolean shuffleReportX2() throws Exception {
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }
        if (!ERPSingleton.getConfig().getShopperSetup().isSafeClosure()
                || dialogYesNo(Localization.getString("dialog.question.realy_shuffle_report") + "[X2] ?")) {
            UserAccount account = getUserAccount().clone();
            StringBuilder elj = new StringBuilder();
            Report report = new Report();
            long id = sk.tallemex.pos.data.db.controller.Payment.getCurrentId();
            if (account.canDoMonthlyClosure()) { // logovaný používateľ môže
                // urobiť uzávierku
                doReport:
                {
                    synchronized (ERPSingleton.getFM()) {
                        ProgressDialog dialog = getProgressDialog();
                        ShuffleReport report_to_do = new ShuffleReport(10061, report, elj, dialog.getStateLabel());
                        dialog.runDialog(report_to_do);
                        if (!ERPSingleton.getFM().isFmOk(dialog.getState())) { // fiskálna
                            // tlačiareň
                            // vrátila
                            // chybu
                            error(ERPSingleton.getFM().getErrorMessage(dialog.getState()));
                            logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(dialog.getState().longValue()));
                            return false;
                        }
                    }
                }
            } else { // logovaný používateľ nemôže vykonať uzávierku
                int loginCounter = 3; // v cykle pýtaj prihlasovanie
                do {
                    errorByKey("errorMessage.cannot_do_periodical_shuffle_report");
                    if (loginCounter <= 0) {
                        return false;
                    }
                    if (runLoginDialog(account)) {
                        loginCounter--;
                        continue;
                    } else {
                        return false; // login failed
                    }

                } while (!account.canDoMonthlyClosure());
                doReport:
                {
                    synchronized (ERPSingleton.getFM()) {
                        ProgressDialog dialog = getProgressDialog();
                        ShuffleReport report_to_do = new ShuffleReport(10061, report, elj, dialog.getStateLabel());
                        dialog.runDialog(report_to_do);
                        if (!ERPSingleton.getFM().isFmOk(dialog.getState())) { // fiskálna
                            // tlačiareň
                            // vrátila
                            // chybu
                            error(ERPSingleton.getFM().getErrorMessage(dialog.getState()));
                            logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(dialog.getState().longValue()));
                            return false;
                        }
                    }
                }
            }
            if (!ERPSingleton.getPos().isTrainingMode()) {
                ElectronicalJournal eljDB = new ElectronicalJournal(ERPSingleton.getPos(), elj);
                eljDB.save();
                Closures.createClosure(ERPSingleton.getPos().getId(), "SHUFFLE_X2",
                        new java.sql.Date(System.currentTimeMillis()), Long.valueOf(id), eljDB.getId());
            }
            return true;
        } else {
            return true;
        }
    }

    protected void redefineKeyText() {
        if (ERPSingleton.getConfig().getMediaKeyTextByPaymentType()) {
            // A type with media index 0 labels key 10013, and any other index labels key 60000
            // plus that index.
            for (Integer key : ERPSingleton.getMediaKeys().keySet()) {
                PaymentType pType = ERPSingleton.getMediaKeys().get(key);
                if (pType.getMediaKeyIndex() == 0) {
                    ERPSingleton.getKeyboard().setKeyCharacteristic(10013, pType.getName());
                } else {
                    ERPSingleton.getKeyboard().setKeyCharacteristic(60000 + pType.getMediaKeyIndex(),
                            pType.getName(), true);
                }
            }
            // This loop tests map keys, not getMediaKeyIndex values. A labelled key 60000+n is
            // switched off if n is not also a map key.
            for (int i = 0; i < ERPSingleton.getKeyboard().getMediaKeyCount(); i++) {
                if (!ERPSingleton.getMediaKeys().containsKey(i)) {
                    ERPSingleton.getKeyboard().setKeyCharacteristic(60000 + i, false);
                }
            }
        }
    }

    /**
     * @param key
     * : textový znak, ktorý sa má naplniť do bufferu
     */
    protected void appendToUserInput(String key) {
        userInput.append(key);
        // The typed text is mirrored to the customer display only when no PC display is
        // configured.
        if (ERPSingleton.getConfig().getShopperSetup().isWithoutPcDisplay() && ERPSingleton.getPosDisplay() != null) {
            printUserInputToDisplay(userInput.toString());
        }
    }

    @Override
    public void clearUserInput() {
        // A new builder replaces the old one, so any reference to the old buffer keeps its text.
        // The frame must be set here.
        userInput = new StringBuilder();
        frame.setField(1000, userInput.toString());
        if (ERPSingleton.getConfig().getShopperSetup().isWithoutPcDisplay() && ERPSingleton.getPosDisplay() != null) {
            printUserInputToDisplay(null);
        }
    }

    protected boolean backSpaceUserInput() {
        boolean status = false;
        int l = userInput.length();
        if (l > 0) {
            userInput.delete(l - 1, l);
            status = true;
            if (ERPSingleton.getConfig().getShopperSetup().isWithoutPcDisplay() && ERPSingleton.getPosDisplay() != null) {
                // The display is cleared before reprinting, since the new text is one character
                // shorter.
                clearDisplay();
                printUserInputToDisplay(userInput.toString());
            }
        }
        // Field 1000 is redrawn only in these input states, even when nothing was deleted. The
        // return value tells only whether a character was removed.
        switch (state) {
            case NORMAL:
            case SUB_TOTAL:
            case MEDIA_KEY:
            case RECEIVED_ON_ACCOUNT:
            case PAID_OUT:
            case SHOW_PRICE:
            case PERSONIFICATION:
                frame.setField(1000, userInput.toString());
                break;
            default:
        }
        return status;
    }

    /**
     * The bill check sits inside the try, so an open bill, like any other exception, is shown with
     * error, logged, and still gives true.
     */
    private boolean openParagonsReport() {
        if (!ERPSingleton.getConfig().getShopperSetup().isSafeClosure()
                || dialogYesNo(Localization.getString("dialog.question.realy_open_paragon_report") + " ?")) {
            UserAccount account = getUserAccount().clone();
            StringBuilder elj = new StringBuilder();
            Report report = new Report();
            try {
                if (bill != null && bill.getItemCount() > 0) {
                    throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
                }

                if (account.canDoOpenParagonReport()) { // logovaný používateľ môže
                    // urobiť uzávierku
                    doReport:
                    {
                        synchronized (ERPSingleton.getFM()) {
                            ProgressDialog dialog = getProgressDialog();
                            OpenParagonReport report_to_do = new OpenParagonReport(report, elj, dialog.getStateLabel());
                            dialog.runDialog(report_to_do);
                            if (!ERPSingleton.getFM().isFmOk(dialog.getState())) { // fiskálna
                                // tlačiareň
                                error(ERPSingleton.getFM().getErrorMessage(dialog.getState()));
                                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(dialog.getState().longValue()));
                                return false;
                            }
                        }
                    }
                } else { // logovaný používateľ nemôže vykonať uzávierku
                    int loginCounter = 3;
                    do {
                        errorByKey("errorMessage.cannot_do_open_paragon_report");
                        if (loginCounter <= 0) {
                            return false;
                        }
                        if (runLoginDialog(account)) {
                            loginCounter--;
                            continue;
                        } else {
                            return false; // login failed
                        }

                    } while (!account.canDoOpenParagonReport());

                    doReport:
                    {
                        synchronized (ERPSingleton.getFM()) {
                            ProgressDialog dialog = getProgressDialog();
                            OpenParagonReport report_to_do = new OpenParagonReport(report, elj, dialog.getStateLabel());
                            dialog.runDialog(report_to_do);
                            if (!ERPSingleton.getFM().isFmOk(dialog.getState())) { // fiskálna
                                // tlačiareň
                                // vrátila
                                // chybu
                                error(ERPSingleton.getFM().getErrorMessage(dialog.getState()));
                                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(dialog.getState().longValue()));
                                return false;
                            }
                        }
                    }
                }
                if (!ERPSingleton.getPos().isTrainingMode()) {
                    ElectronicalJournal eljDB = new ElectronicalJournal(ERPSingleton.getPos(), elj);
                    eljDB.save();
                    // Open-paragon closures are stored with a null payment id.
                    Closures.createClosure(ERPSingleton.getPos().getId(), "OPEN_PARAGON",
                            new java.sql.Date(System.currentTimeMillis()), null, eljDB.getId());
                }
                return true;
            } catch (Exception e) {
                error(e.getMessage());
                logger.log(Level.SEVERE, e.getMessage(), e);
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Only checks rights and hands control to PriceListOfChangedItem, started from the current
     * state. The fiscal device is not locked here.
     */
    protected boolean printPriceList() throws Exception {
            if (!ERPSingleton.getConfig().getShopperSetup().isSafeClosure()
                    || dialogYesNo(Localization.getString("dialog.question.realy_changed_price_list_report") + " ?")) {
                UserAccount account = getUserAccount().clone();
                if (account.canPrintOtherReport()) { // logovaný používateľ môže
					// tlačiť zostavu
				} else { // logovaný používateľ nemôže tlačiť zostavu
					int loginCounter = 3;
                    do {
                        errorByKey("errorMessage.cannot_print_other_report");
                        if (loginCounter <= 0) {
                            return false;
                        }
                        if (runLoginDialog(account)) {
							loginCounter--;
                            continue;
                        } else {
                            return false; // login failed
                        }
                    } while (!account.canPrintOtherReport());
                }
                actionController = new PriceListOfChangedItem(this);
                actionController.init(state);
                return true;
            } else {
                return true;
            }
    }

    @Override
    public boolean userCommand(final int type, final Object param1, final Object param2) {
        // Every command runs on a new thread and this method returns true at once, so the caller
        // never learns the command's own result. The states listed below run the parent
        // userCommand without a lock. All other states take this controller's monitor, so two such
        // commands never run in the parent at the same time.
        Thread t = new Thread() {
            @Override
            public void run() {
                // The state is read when the thread starts running, not when userCommand was
                // called, so a state change in between picks the other path.
                switch (CashController.this.state) {
                    case 10:
                    case 101:
                    case 103:
                    case 105:
                    case 107:
                    case 109:
                    case 111:
                    case 115:
                        CashController.super.userCommand(type, param1, param2);
                        return;
                    default:
                        break;
                }
                synchronized (CashController.this) {
                    CashController.super.userCommand(type, param1, param2);
                }
            }
        };
        t.start();
        return true;
    }

    /**
     *
     * @param input
     * = pôvodně zadaný reťazec
     * @param text
     * = pridávaný text
     * @param format
     * : dátum sa musí formátovať
     */
    public StringBuilder appendString(StringBuilder input, String text, int format) {
        return appendString(input, text, false, format);
    }

    /**
     * With privateText the buffer keeps the real characters and the field shows one '*' for each,
     * so the length stays visible. A null input gets a new builder, so callers must keep the
     * returned one.
     */
    public StringBuilder appendString(StringBuilder input, String text, boolean privateText, int format) {
        if (input == null) {
            input = new StringBuilder();
        }
        input.append(text);
        String displayedText = input.toString();
        if (privateText) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < displayedText.length(); i++) {
                sb.append("*");
            }
            displayedText = sb.toString();
        }
        displayText(displayedText, format);
        return input;
    }

    public StringBuilder backspaceString(StringBuilder input, int format) {
        return backspaceString(input, false, format);
    }

    public StringBuilder backspaceString(StringBuilder input, boolean privateText, int format) {
        if (input == null) {
            input = new StringBuilder();
        }
        // Backspace on empty input changes nothing but still redraws the field.
        if (input.length() > 0) {
            input.deleteCharAt(input.length() - 1);
        }
        String displayedText = input.toString();
        if (privateText) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < displayedText.length(); i++) {
                sb.append("*");
            }
            displayedText = sb.toString();
        }
        displayText(displayedText, format);
        return input;
    }

    /**
     *
     * @param displayedText
     * = reťazec zobrazený na displeji FM
     * @param format
     * : dátum sa musí formátovať
     */
    public void displayText(String displayedText, int format) {
        // Format 1 cuts or pads to 8 characters and adds dots: "12345678" becomes "12.34.5678",
        // and "1234" becomes "12.34." plus four spaces, because the padding '\0' characters are
        // turned into spaces.
        switch (format) {
            case 1:
                StringBuilder sb = new StringBuilder(displayedText);
                sb.setLength(8);
                sb.insert(2, ".");
                sb.insert(5, ".");
                getFrame().setField(1000, sb.toString().replace(Character.MIN_VALUE, ' '));
                break;
            // Format 2 uses 12 characters: "123456789012" becomes "12.34.5678 90:12". Longer input
            // is cut.
            case 2:
                sb = new StringBuilder(displayedText);
                sb.setLength(12);
                sb.insert(2, ".");
                sb.insert(5, ".");
                sb.insert(10, " ");
                sb.insert(13, ":");
                getFrame().setField(1000, sb.toString().replace(Character.MIN_VALUE, ' '));
                break;
            default:
                getFrame().setField(1000, displayedText);
        }
    }

    public void setUserActionText(String title) {
        getFrame().setField(1001, title);
    }

    /**
     * Nastaví nový stav a stavovú správu
     */
    public void setState(int newState) {
        state = newState;
        switch (state) {
            case NORMAL:
            	repaintPolozka();

                // A commodity-order bill shows its own label in the normal state.
                if (bill != null && bill.isCommodityOrder()) {
                    setUserActionText(Localization.getString("pos.state.commodity_order"));
                } else {
                    setUserActionText(Localization.getString("pos.state.normal"));
                }
                break;
            case SUB_TOTAL:
                setUserActionText(Localization.getString("pos.state.sub_total"));
                break;
            case MEDIA_KEY:
                setUserActionText(Localization.getString("pos.state.finish_sale"));
                break;
            case RECEIVED_ON_ACCOUNT:
                setUserActionText(Localization.getString("pos.state.received_on_account"));
                break;
            case PAID_OUT:
                setUserActionText(Localization.getString("pos.state.paid_out"));
                break;
            case SHOW_PRICE:
                setUserActionText(Localization.getString("pos.state.show_price"));
                break;
            case TOTAL_VOID:
                setUserActionText(Localization.getString("pos.state.total_void"));
                break;
            case SCROLLING:
                setUserActionText(Localization.getString("pos.state.scrolling"));
                break;
            case FINISH_SALE:
                setUserActionText(Localization.getString("pos.state.finish_sale"));
                break;
            case LOGIN:
                setUserActionText(Localization.getString("pos.state.login"));
                break;
            case LOGIN_FINISHED:
                displayText(userInput.toString(), 0);
                break;
            case PERSONIFICATION:
                setUserActionText(Localization.getString("pos.state.personification"));
                break;
            case CART:
                setUserActionText(Localization.getString("pos.state.cart_sell"));
                break;
            case COMBINE_CART:
                setUserActionText(Localization.getString("pos.state.combine_cart_sell"));
                break;
            case WAIT_FOR_LOGIN:
                setUserActionText(Localization.getString("pos.state.wait_for_login"));
                break;
      			case WAIT_FOR_PARAGON:
      				setUserActionText(Localization.getString("pos.state.wait_for_paragon"));
      				break;
            case MESSAGE_INPUT:
                // The layer setting counts from 1 and 0 turns switching off, hence the minus one.
                // Entering 103 or 113 again before 104 or 114 overwrites the saved layer with the
                // text-input layer.
                if (ERPSingleton.getConfig().getShopperSetup().getKeyboardLayerWhenTextInput() != 0) {
                    oldKeyboardLayer = ERPSingleton.getKeyboard().getActualKeyboardLayer();
                    ERPSingleton.getKeyboard().setKeyboardLayer(ERPSingleton.getConfig().getShopperSetup().getKeyboardLayerWhenTextInput() - 1);
                }
                setUserActionText(Localization.getString("pos.state.message_input"));
                break;
            case MESSAGE_INPUT_FINISHED:
                // Restores the layer saved on entering 103 or 113.
                if (ERPSingleton.getConfig().getShopperSetup().getKeyboardLayerWhenTextInput() != 0) {
                    ERPSingleton.getKeyboard().setKeyboardLayer(oldKeyboardLayer);
                }
                displayText(userInput.toString(), 0);
                break;
            case AGE_VALIDATION_INPUT:
                setUserActionText(Localization.getString("pos.state.age_validate"));
                break;
            case DATE_FROM_INPUT:
                setUserActionText(Localization.getString("pos.state.date_time_from"));
                break;
            case DATE_TO_INPUT:
                setUserActionText(Localization.getString("pos.state.date_time_to"));
                break;

            case SEARCH_INPUT:
                if (ERPSingleton.getConfig().getShopperSetup().getKeyboardLayerWhenTextInput() != 0) {
                    oldKeyboardLayer = ERPSingleton.getKeyboard().getActualKeyboardLayer();
                    ERPSingleton.getKeyboard().setKeyboardLayer(ERPSingleton.getConfig().getShopperSetup().getKeyboardLayerWhenTextInput() - 1);
                }
                setUserActionText(Localization.getString("pos.state.search_input"));
                displayText(searchInput.toString(), 0);
                break;
            case SEARCH_INPUT_FINISHED:
                if (ERPSingleton.getConfig().getShopperSetup().getKeyboardLayerWhenTextInput() != 0) {
                    ERPSingleton.getKeyboard().setKeyboardLayer(oldKeyboardLayer);
                }
                displayText(userInput.toString(), 0);
                break;
            case PIN_INPUT:
                setUserActionText(Localization.getString("pos.state.pin"));
                break;
        }
    }

    /**
     * Lacking the right returns true, while device or save errors return false.
     */
    protected boolean setSaleOrTrainingMode() {
        UserAccount account = getUserAccount().clone();
        if (account.canSetTrainingMode()) { // logovaný používateľ môže zmeniť na cvičný režim
        } else { // logovaný používateľ nemôže vykonať zmenu
            int loginCounter = 3;
            do {
                errorByKey("errorMessage.cannot_set_training_mode");
                if (loginCounter <= 0) {
                    return true;
                }
                if (runLoginDialog(account)) {
					loginCounter--;
                    continue;
                } else {
                    return true;
                } // login failed
            } while (!account.canSetTrainingMode());
        }
        // With training mode type 1 and the day open, leaving training mode first runs the daily
        // closure on the device, and entering training mode is refused.
        if (ERPSingleton.getFM().getTrainingModeType() == FMInterface.TRAINING_MODE_BY_DAY) {
            if (ERPSingleton.getPos().isDayOpened()) {
                if (ERPSingleton.getPos().isTrainingMode()) {
                    Long fmState = null;
                    StringBuilder elj = new StringBuilder();
                    try {
                        synchronized (ERPSingleton.getFM()) {
                            DailyClosure dc = new DailyClosure();
                            fmState = ERPSingleton.getFM().dailyClosure(elj, dc);
                            if (fmState == null || !ERPSingleton.getFM().isFmOk(fmState)) {
                                error(ERPSingleton.getFM().getErrorMessage(fmState));
                                logger.log(Level.SEVERE, ERPSingleton.getFM().getErrorMessage(fmState.longValue()));
                                return false;
                            }
                            // The day is marked closed and saved only after the device reports
                            // success, still inside the device lock.
                            ERPSingleton.getPos().setDayOpened(false);
                            ERPSingleton.getPos().save();
                        }
                    } catch (Exception e) {
                        error(e.getMessage());
                        return false;
                    }
                } else {
                    error(Localization.getString("errorMessage.day_opened"));
                    return false;
                }
            }
        }

        synchronized (ERPSingleton.getFM()) {
            if (ERPSingleton.getFM().isTrainingModeSupported()) {
                boolean oldValue = ERPSingleton.getPos().isTrainingMode();
                // The flag is flipped in memory before saving. On an SQLException the old value is
                // restored so memory matches the stored row.
                ERPSingleton.getPos().setTrainingMode(!oldValue);
                try {
					ERPSingleton.getPos().save();
                } catch (SQLException e) {
                    ERPSingleton.getPos().setTrainingMode(oldValue);
                    logger.log(Level.SEVERE, e.getMessage(), e);
                    error(e.getMessage());
                    return false;
                }
                // Field 31 shows the mode that was actually saved.
                getFrame().setField(31, ERPSingleton.getPos().isTrainingMode());
                return true;
            } else {
                error(Localization.getString("errorMessage.training_mode_not_supported"));
                return false;
            }
        }
    }

    @Override
    public MainFrame getFrame()
    {
        // frame must be a view.shopper.MainFrame, otherwise this cast throws ClassCastException.
        return (MainFrame) frame;
    }

    @Override
    protected boolean setActualSellingPrice(sk.tallemex.math.Number sellingPrice)
    {
        // Only this cloned account is passed to the login dialog, not getUserAccount() itself.
        UserAccount account = getUserAccount().clone();
        if (!account.canChangeSellingPrice())
        {
            // The login dialog runs at most three times. After the third refusal the error is
            // shown once more and the method gives up.
            int loginCounter = 3;
            while (true)
            {
                if (account.canChangeSellingPrice())
                {
                    return super.setActualSellingPrice(sellingPrice);
                }
                else
                {
                    errorByKey("errorMessage.cannot_change_selling_price");

                    if (loginCounter <= 0)
                    {
                        // A refused change still returns true, and the selling price is not passed
                        // on to the superclass.
                        return true;
                    }

                    loginCounter--;

                    if (runLoginDialog(account) == false)
                    {
                        return true;
                    }
                }
            }
        }
        return super.setActualSellingPrice(sellingPrice);
    }


    public void checkForPriceList()
    {
        // Field 17 is cleared first and set again only when the count below is positive, so a
        // failed query leaves it cleared.
        getFrame().setField(17, false);
        Statement stmt = null;
        String sql
                = "SELECT count(*) as pocet "
                + "FROM "
                + "user_codes.commodity" + " commodity "
                + "WHERE commodity.last_changed>'"
                + ERPSingleton.getPos().getTimeOfLastPrintedCommodityChanges()
                + "' ";

        // The count, and any resend, runs inside a transaction that is committed only if no
        // SQLException occurs.
        try
        {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);

            ResultSet rs = new ResultSet(stmt.executeQuery(sql));
            if (rs.next() && rs.getInt("pocet") > 0)
            {
                getFrame().setField(17, true);
                //In case Camarero Module exist, newly sent its price list
                if (ERPSingleton.getCamareroServer() != null)
                {
                    // A failed resend is logged but does not prevent the commit.
                    try
                    {
                        ERPSingleton.getCamareroServer().sendPriceList();
                        ERPSingleton.getCamareroServer().sendAddressBook();
                    }
                    catch (Exception e)
                    {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                    }
                }
            }
            rs.close();

            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
        }
        catch (SQLException e)
        {
            logger.log(Level.SEVERE, e.getMessage(), e);
            if (stmt != null)
            {
                try
                {
                    // Errors during rollback or close are ignored, so the first error logged is
                    // the one reported.
                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                    stmt.close();
                }
                catch (SQLException ex)
                {
                }
            }
        }
    }



    /**
     * Handle EAN barcode directly.
     */
    protected boolean consumeEanForShowPrice(String ean)
    {
        // A module that claims this EAN handles it entirely.
        AbstractModule module = getModuleByEan(ean);
        if (module != null)
        {
            return module.consumeEanForShowPrice(ean);
        }
        Commodity commodity;

        //weighted commodity EAN (prefix 28 or 29) carries the amount in digits 7-11
        if (ean.length() == 13 && (ean.substring(0, 2).equals("29") || ean.substring(0, 2).equals("28")))
        {
            actualAmount = new sk.tallemex.math.Number(ean.substring(7, 12));
            actualAmount = actualAmount.divide(sk.tallemex.math.Number.THOUSAND);

            if (ERPSingleton.getConfig().isWeightedCommodityEanContainPlu())
            {
                try
                {
                    String plu = new sk.tallemex.math.Number(ean.substring(2, 7)).toString();
                    commodity = new Commodity(
                            ERPSingleton.getPos(),
                            plu,
                            packageLevel,
                            priceLevel);
                }
                catch (NumberFormatException e)
                {
                    error(Localization.getString("errorMessage.bad_barcode_format"));
                    return false;
                }

            }
            else
            {
                try
                {
                    // The first seven digits are kept and the rest is replaced by a mask, so every
                    // amount maps to one commodity EAN.
                    ean = ean.substring(0, 7) + "XXXXXk";
                }
                catch (NumberFormatException e)
                {
                    error(Localization.getString("errorMessage.bad_barcode_format"));
                    return false;
                }
                commodity = Commodity.openByEan(
                        ERPSingleton.getPos(),
                        ean, priceLevel, true);
            }
        }
        else if (ERPSingleton.getConfig().isPluIsEan())
        {
            commodity = new Commodity(
                    ERPSingleton.getPos(),
                    ean,
                    packageLevel,
                    priceLevel);
        }
        else
        {

            commodity = Commodity.openByEan(
                    ERPSingleton.getPos(),
                    ean, priceLevel, true);
        }

        if (commodity == null || commodity.isNew())
        {
            return false;
        }

        // An amount already taken from a weighted barcode skips the scale.
        if ((commodity.isWeightedCommodity()) && (actualAmount == null))
        {
            if (ERPSingleton.getScale(commodity.getScaleNumber()) != null
                    && ERPSingleton.getConfig().getShopperSetup().isUseElectronicalScaleWithWeightedCommodity())
            {
                try
                {
                    // A scale failure aborts the lookup instead of falling back to the
                    // missing-amount error.
                    actualAmount = ERPSingleton.getScale(commodity.getScaleNumber()).getWeight();
                }
                catch (Exception e)
                {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                    error(e.getMessage());

                    return false;
                }
            }
            if (actualAmount == null)
            {
                errorByKey("errorMessage.weighted_commodity");
                return false;
            }
        }

        return updateCommodity(commodity, null, null);
    }

    protected void initKeyboard()
    {
        redefineKeyText();
        ERPSingleton.getKeyboard().getMenuWidth();
        ERPSingleton.getKeyboard().getMenuHeight();
        int menuSize = ERPSingleton.getKeyboard().getMenuSize();
        // The slot array must exist before initMenu, which writes into it.
        menus = new Object[menuSize];
        initMenu(null);
        initHardPlu();
        initPresetTender();
        initDiscountKeys();
    }

    protected void initMenu(CommodityMenu commodityMenu)
    {
        initMenu(commodityMenu, 0);
    }

    protected void initMenu(CommodityMenu commodityMenu, int page)
    {
        int menuWidth = ERPSingleton.getKeyboard().getMenuWidth();
        ERPSingleton.getKeyboard().getMenuHeight();
        int menuSize = ERPSingleton.getKeyboard().getMenuSize();
        int mainMenuRow = 0;

        if (menuWidth != 0)
        {
            // Rows are rounded up to whole keyboard rows. Example: 7 submenus on a width of 5 take
            // 2 rows, and slots 7..9 are cleared by the loop below.
            mainMenuRow = ERPSingleton.getCommodityMenu().getSubmenuCount() / menuWidth;
        }
        if (mainMenuRow * menuWidth < ERPSingleton.getCommodityMenu().getSubmenuCount())
        {
            mainMenuRow++;
        }

        // menu key codes start at 80000
        for (int i = 0; i < ERPSingleton.getCommodityMenu().getSubmenuCount() && menus.length > i; i++)
        {
            menus[i] = ERPSingleton.getCommodityMenu().getSubMenu(i);
            String name = ERPSingleton.getCommodityMenu().getSubMenu(i).getMenuName();
            ImageIcon icon = ERPSingleton.getCommodityMenu().getSubMenu(i).getImage();

            // With images enabled, the icon is reloaded from its path on every call and stored on
            // the item. A blank path clears the image so the key shows the name instead.
            if (ERPSingleton.getConfig().isDisplayKeyboardWithImage())
            {
                String menuImagePath = ERPSingleton.getCommodityMenu().getSubMenu(i).getMenuImagePath();
                if (menuImagePath != null && !menuImagePath.trim().equals(""))
                {
                    icon = new ImageIcon(menuImagePath);
                    ERPSingleton.getCommodityMenu().getSubMenu(i).setImage(icon);
                }
                else
                {
                    ERPSingleton.getCommodityMenu().getSubMenu(i).setImage(null);
                }
            }
            Color color = sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR_MAINMENU;
            if (ERPSingleton.getCommodityMenu().getSubMenu(i).getBgColor() != null)
            {
                color = ERPSingleton.getCommodityMenu().getSubMenu(i).getBgColor();
            }
            if (icon == null)
            {
                ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + i, name, color);
            }
            else
            {
                ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + i, icon, color);
            }
        }
        for (int i = ERPSingleton.getCommodityMenu().getSubmenuCount(); i < mainMenuRow * menuWidth && menus.length > i; i++)
        {
            menus[i] = null;
            ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + i, false);
        }

        menu = commodityMenu;
        if (menu == null)
        {
            // With no menu opened, every slot below the root-menu rows is hidden and no commodity
            // panel is built.
            for (int i = mainMenuRow * menuWidth; i < menuSize; i++)
            {
                menus[i] = null;
                ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + i, false);
            }
            return;
        }

        int subMenuRow = 0;

        if (menuWidth != 0)
        {
            subMenuRow = menu.getSubmenuCount() / menuWidth;
        }

        if (subMenuRow * menuWidth < menu.getSubmenuCount())
        {
            subMenuRow++;
        }

        for (int i = 0; i < menu.getSubmenuCount(); i++)
        {
            menus[i + mainMenuRow * menuWidth] = menu.getSubMenu(i);
            String name = menu.getSubMenu(i).getMenuName();
            ImageIcon icon = menu.getSubMenu(i).getImage();
            if (ERPSingleton.getConfig().isDisplayKeyboardWithImage())
            {
                String menuImagePath = menu.getSubMenu(i).getMenuImagePath();
                if (menuImagePath != null && !menuImagePath.trim().equals(""))
                {
                    icon = new ImageIcon(menuImagePath);
                    menu.getSubMenu(i).setImage(icon);
                }
                else
                {
                    menu.getSubMenu(i).setImage(null);
                }
            }
            Color color = sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR_SUBMENU;
            if (menu.getSubMenu(i).getBgColor() != null)
            {
                color = menu.getSubMenu(i).getBgColor();
            }
            if (icon == null)
            {
                ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + i + mainMenuRow * menuWidth, name, color);
            }
            else
            {
                ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + i + mainMenuRow * menuWidth, icon, color);
            }
        }

        for (int i = menu.getSubmenuCount(); i < subMenuRow * menuWidth; i++)
        {
            menus[i + mainMenuRow * menuWidth] = null;
            ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + i + mainMenuRow * menuWidth, false);
        }

        int commodityRow = 0;

        if (menuWidth != 0)
        {
            commodityRow = menu.getCommodityCount() / menuWidth;
        }

        if (commodityRow * menuWidth < menu.getCommodityCount())
        {
            commodityRow++;
        }

        boolean nextKey = false;
        int commodityPanelSize = menuSize - (mainMenuRow + subMenuRow) * menuWidth;

        boolean upOneLevel = false;

        int position = 0;
        // position is the first free panel slot after the Up key (slot 0) and the Prev key (next
        // slot), when they are shown.
        int i;
        if (commodityMenu != null)
        {
            upOneLevel = true;
            position++;
        }

        if (page == 0)
        {
            i = 0;
        }
        else
        { //index of the first commodity shown on the given page
            // Two slots go to the Prev and Next keys, and one more to the Up key when it is shown.
            int itemsPerPage = commodityPanelSize - 2;
            if (upOneLevel)
            {
                itemsPerPage--;
            }
            // First commodity index for a later page. Page 0 fills every panel slot except the Up
            // key, and its last slot goes to Next. Each later page loses one more slot to Prev.
            // Example: a panel of 10 with an Up key shows commodities 0..7 on page 0 and 7 per
            // later page, so page 1 starts at 9 - 1 + 0 = 8 and page 2 at 9 + 7 - 1 = 15.
            i = commodityPanelSize - 1 + (page - 1) * itemsPerPage;
            if (upOneLevel)
            {
                i--;
            }
            position++;
        }

        if (ERPSingleton.getConfig().getRestaurantSetup().isSortCommodityBySortimentIndex())
        {
            // The panel is cleared first because sortiment placement can leave gaps. The gaps are
            // hidden afterwards by the loop that disables still-empty slots.
            for (int j = 0; j < commodityPanelSize; j++)
            {
                menus[j + (mainMenuRow + subMenuRow) * menuWidth] = null;
            }

            int maxIndex = 0;

            for (int j = 0; j < menu.getCommodityCount(); j++)
            {
                Commodity c = menu.getCommodity(j);

                int index = c.getSortimentIndex();
                if (maxIndex < index)
                {
                    maxIndex = index;
                }

                // Each commodity's slot comes from its sortiment index relative to the page start,
                // not from its position in the menu. Indexes before the page start or past the
                // panel are skipped. Two commodities with the same index land in the same slot,
                // and the later one wins.
                if (index >= i)
                {
                    int pos = index - i;

                    if (page > 0)
                    {
                        pos = pos + 1;
                    }
                    if (pos < commodityPanelSize)
                    {
                        menus[pos + (mainMenuRow + subMenuRow) * menuWidth] = c;
                        String name = c.getMenuName();

                        if (name == null)
                        {
                            name = c.getCommodityName();
                        }
                        ImageIcon icon = c.getImage();
                        if (ERPSingleton.getConfig().isDisplayKeyboardWithImage())
                        {
                            String menuImagePath = c.getCommodityImagePath();
                            if (menuImagePath != null && !menuImagePath.trim().equals(""))
                            {
                                icon = new ImageIcon(menuImagePath);
                                c.setImage(icon);
                            }
                            else
                            {
                                c.setImage(null);
                            }
                        }

                        if (icon == null)
                        {
                            ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + pos + (mainMenuRow + subMenuRow) * menuWidth, name, sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR);
                        }
                        else
                        {
                            ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + pos + (mainMenuRow + subMenuRow) * menuWidth, icon, sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR);
                        }

                    }
                }
            }

            // Next is shown only while some sortiment index lies beyond the last index this page
            // can hold, less one slot each for the Up and Prev keys.
            int x = i + commodityPanelSize;

            if (upOneLevel)
            {
                x--;
            }
            if (page > 0)
            {
                x--;
            }

            if (maxIndex > x)
            {
                nextKey = true;
            }

            for (int j = 0; j < commodityPanelSize; j++)
            {
                if (menus[j + (mainMenuRow + subMenuRow) * menuWidth] == null)
                {
                    ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + j + (mainMenuRow + subMenuRow) * menuWidth, false);
                }
            }

            if (upOneLevel)
            {
                int pos = (mainMenuRow + subMenuRow) * menuWidth;

                if (ERPSingleton.getConfig().isDontUseIconOnActionKey())
                {
                    ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + pos, "Up", sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR_CONTROL);
                }
                else
                {
                    // The icon is loaded once and cached in a field. If building it from the
                    // classpath URL throws, for example when the resource is missing and the URL
                    // is null, it is read from a relative file path instead.
                    if (oneLevelUpImage == null)
                    {
                        try
                        {
                            URL url = getClass().getResource("/img/one_level_up.png");
                            oneLevelUpImage = new ImageIcon(url);
                        }
                        catch (Exception e)
                        {
                            oneLevelUpImage = new ImageIcon("img/one_level_up.png");
                        }
                    }

                    ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + pos, oneLevelUpImage, sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR_CONTROL);
                }
                if (commodityMenu.getParent() == ERPSingleton.getCommodityMenu())
                {
                    menus[pos] = null;
                }
                else
                {
                    menus[pos] = commodityMenu.getParent();
                }
            }

            if (page > 0)
            {
                int pos = (mainMenuRow + subMenuRow) * menuWidth;
                if (upOneLevel)
                {
                    pos = pos + 1;
                }

                if (ERPSingleton.getConfig().isDontUseIconOnActionKey())
                {
                    ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + pos, "Prev", sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR_CONTROL);
                }
                else
                {
                    if (prevImage == null)
                    {
                        try
                        {
                            URL url = getClass().getResource("/img/prev.png");
                            prevImage = new ImageIcon(url);
                        }
                        catch (Exception e)
                        {
                            prevImage = new ImageIcon("img/prev.png");
                        }
                    }
                    ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + pos, prevImage, sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR_CONTROL);
                }

                // The Prev key stores the page number it leads to.
                menus[pos] = page - 1;
            }

            if (nextKey)
            {
                if (ERPSingleton.getConfig().isDontUseIconOnActionKey())
                {
                    ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + menuSize - 1, "Next", sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR_CONTROL);
                }
                else
                {
                    if (nextImage == null)
                    {
                        try
                        {
                            URL url = getClass().getResource("/img/next.png");
                            nextImage = new ImageIcon(url);
                        }
                        catch (Exception e)
                        {
                            nextImage = new ImageIcon("img/next.png");
                        }
                    }
                    ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + menuSize - 1, nextImage, sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR_CONTROL);
                }
                // Next always takes the last keyboard slot, replacing whatever the panel put
                // there.
                menus[menuSize - 1] = page + 1;
            }
        }
        else
        {
            // Commodities fill consecutive slots, and the loop can put one into the panel's last
            // slot. If another commodity remains, the Next key below overwrites that slot, and the
            // page start formula above counts that commodity on the next page.
            while (i < menu.getCommodityCount())
            {
                if (position >= commodityPanelSize)
                {
                    nextKey = true;
                    break;
                }

                menus[position + (mainMenuRow + subMenuRow) * menuWidth] = menu.getCommodity(i);
                String name = menu.getCommodity(i).getMenuName();

                if (name == null)
                {
                    name = menu.getCommodity(i).getCommodityName();
                }
                ImageIcon icon = menu.getCommodity(i).getImage();
                if (ERPSingleton.getConfig().isDisplayKeyboardWithImage())
                {
                    String menuImagePath = menu.getCommodity(i).getCommodityImagePath();
                    if (menuImagePath != null && !menuImagePath.trim().equals(""))
                    {
                        icon = new ImageIcon(menuImagePath);
                        menu.getCommodity(i).setImage(icon);
                    }
                    else
                    {
                        menu.getCommodity(i).setImage(null);
                    }
                }

                if (icon == null)
                {
                    ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + position + (mainMenuRow + subMenuRow) * menuWidth, name, sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR);
                }
                else
                {
                    ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + position + (mainMenuRow + subMenuRow) * menuWidth, icon, sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR);
                }
                i++;
                position++;
            }

            for (i = position + (mainMenuRow + subMenuRow) * menuWidth; i < menuSize; i++)
            {
                menus[i] = null;
                ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + i, false);
            }

            if (upOneLevel)
            {
                int pos = (mainMenuRow + subMenuRow) * menuWidth;
                if (ERPSingleton.getConfig().isDontUseIconOnActionKey())
                {
                    ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + pos, "Up", sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR_CONTROL);
                }
                else
                {
                    if (oneLevelUpImage == null)
                    {
                        try
                        {
                            URL url = getClass().getResource("/img/one_level_up.png");
                            oneLevelUpImage = new ImageIcon(url);
                        }
                        catch (Exception e)
                        {
                            oneLevelUpImage = new ImageIcon("img/one_level_up.png");
                        }
                    }

                    ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + pos, oneLevelUpImage, sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR_CONTROL);
                }
                if (commodityMenu.getParent() == ERPSingleton.getCommodityMenu())
                {
                    menus[pos] = null;
                }
                else
                {
                    menus[pos] = commodityMenu.getParent();
                }
            }

            if (page > 0)
            {
                int pos = (mainMenuRow + subMenuRow) * menuWidth;
                if (upOneLevel)
                {
                    pos = pos + 1;
                }

                if (ERPSingleton.getConfig().isDontUseIconOnActionKey())
                {
                    ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + pos, "Prev", sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR_CONTROL);
                }
                else
                {
                    if (prevImage == null)
                    {
                        try
                        {
                            URL url = getClass().getResource("/img/prev.png");
                            prevImage = new ImageIcon(url);
                        }
                        catch (Exception e)
                        {
                            prevImage = new ImageIcon("img/prev.png");
                        }
                    }
                    ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + pos, prevImage, sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR_CONTROL);
                }

                menus[pos] = page - 1;
            }

            if (nextKey)
            {
                if (ERPSingleton.getConfig().isDontUseIconOnActionKey())
                {
                    ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + menuSize - 1, "Next", sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR_CONTROL);
                }
                else
                {
                    if (nextImage == null)
                    {
                        try
                        {
                            URL url = getClass().getResource("/img/next.png");
                            nextImage = new ImageIcon(url);
                        }
                        catch (Exception e)
                        {
                            nextImage = new ImageIcon("img/next.png");
                        }
                    }
                    ERPSingleton.getKeyboard().setKeyCharacteristic(80000 + menuSize - 1, nextImage, sk.tallemex.pos.keyboard.ui.Keyboard.COMMODITY_MENU_COLOR_CONTROL);
                }
                menus[menuSize - 1] = page + 1;
            }
        }
    }

    public boolean reportLoyaltyBonus(final Date dateFrom,
            final Date dateTo)
            throws Exception
    {

        StringBuilder reportText = new StringBuilder();

        new Report();


        // Holds the lock on ERPSingleton.getFM() for the whole run of the dialog, so other blocks
        // synchronized on the same object wait until the report ends.
        synchronized (ERPSingleton.getFM())
        {
            ProgressDialog dialog = getProgressDialog();

            SwingWorker task = new LoyaltyBonusReport(
                    dateFrom,
                    dateTo,
                    reportText,
                    dialog.getStateLabel());

            dialog.runDialog(task);

            // The dialog state is checked only after runDialog returns. A state that is not OK is
            // shown to the user and logged, and the method returns false.
            if (!ERPSingleton.getFM().isFmOk(dialog.getState()))
            {
                error(ERPSingleton.getFM().getErrorMessage(dialog.getState()));
                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(dialog.getState().longValue()));
                return false;
            }

            return true;
        }

    }

    /**
     * Combining is always refused in this controller.
     */
    protected boolean combineParagon(String input)
    {
        errorByKey("errorMessage.operation_not_supported");
        return false;
    }	

}
