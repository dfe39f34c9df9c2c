package controller.shopper;

import general.ERPSingleton;
import helper.Bill;
import helper.FM;
import java.io.File;
import javax.swing.JFileChooser;

import localization.Localization;
import sk.tallemex.pos.action.ActionController;
import sk.tallemex.pos.action.IntervalReportFMD;
import sk.tallemex.pos.action.IntervalReportFMN;
import sk.tallemex.pos.data.db.controller.Closures;

/**
 * Report and menu actions for the shopper cash desk. checkReportAction handles action types
 * 10032–10096, 100017 and 100018, and returns false for any other type.
 */
public abstract class CashController extends controller.CashController {

	/**
	 * Handed to each interval report controller through init in the 10091 and 10092 cases.
	 */
	protected int state = 101;

	/**
	 * Replaced by each interval report action. Only the last one started is kept.
	 */
	protected ActionController actionController = null;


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
}
