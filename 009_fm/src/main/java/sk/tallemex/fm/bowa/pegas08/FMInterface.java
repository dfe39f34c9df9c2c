/*
 * Drives a fiscal printer through the fmPegas handle inherited from the parent class, covering
 * receipts, container returns, drawer deposits, X and Z closures, interval reports, display output
 * and the setup dialog for the FMInterface289 contract. Most operations return -10105 when fmPegas
 * is null, call the device with getDeviceNumber() and a row counter taken modulo 10, and turn a
 * Pegas06FMException into its error code. The operationWriteToJournal flag decides whether
 * getLastParagon reads the device's last receipt or the text gathered in inMemoryJournal. That
 * text is then added to the caller's journal buffer and to fosElj. Settings live in the setup
 * properties, read from and saved to an XML file in the configuration folder.
 */
package sk.tallemex.fm.bowa.pegas08;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import sk.solnevik.fm.communication.serial.SerialDriver;
import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;
import sk.tallemex.fm.FMInterface289;
import sk.tallemex.fm.ProgressBar;
import sk.tallemex.fm.ProgressBarTask;
import sk.tallemex.fm.ProgressBarTaskListener;
import sk.tallemex.fm.bowa.pegas08.setup.ConfigBean;
import sk.tallemex.fm.bowa.pegas08.setup.ConfigController;
import sk.tallemex.fm.holder.Customer;
import sk.tallemex.fm.holder.DailyClosure;
import sk.tallemex.math.Number;
import sk.tallemex.utils.MsgUtils;

/**
 * Inherits fmPegas, setup, vatTable, rowAtParagon, total, customer, referent, pokladna, fosElj and
 * the FM_OK and PRN_ERROR codes from the parent class or the implemented interface; the fields
 * declared here add only the journal-source switch and its text buffer.
 */
public class FMInterface
	extends sk.tallemex.fm.bowa.pegas06.FMInterface 
	implements FMInterface289
{

	  /**
	   * Setup key read by dailyClosureRunning, dailyClosure and runSetup. When the key is absent
	   * the default comes from ExtendedClosure: true gives 3, false gives DEFAULT_CLOSURE_TYPE,
	   * which is 1.
	   */
	  public static final String CLOSURE_TYPE = "ClosureType";
	  public static final int DEFAULT_CLOSURE_TYPE = 1;
	  
	  /**
	   * Negative status codes that only testFM returns; getErrorMessage maps each of them to its
	   * own message key, apart from the device's positive codes and the -100xx and -101xx codes.
	   */
	  protected static final long SDC_ERROR = -99991L;
	  protected static final long NOT_FISCALIZED = -99992L;
	  protected static final long SDC_LOW = -99993L;
	  
	  /**
	   * True for receipts, drawer deposits and the Z closure, so getLastParagon asks the device
	   * for its last receipt; false for closure copies, the X closure and internal documents, so
	   * getLastParagon returns inMemoryJournal instead.
	   */
	  private boolean operationWriteToJournal = true;
	  /**
	   * Cleared by dailyClosureCopy, dailyClosureRunning and openInternalDocument, and filled by
	   * openInternalDocument, printInternalDocumentText and closeInternalDocument. openParagon
	   * only switches the flag and leaves this buffer as it is.
	   */
	  private StringBuilder inMemoryJournal = new StringBuilder();
	  
	  
	  
  // ============================================================
  // = PUBLIC                                                   =
  // ============================================================

	@Override
	public long getLastMonthlyClosureNumber() throws Exception{
		// None of the five monthly and yearly closure methods is offered here; each throws code
		// -10005, which getErrorMessage turns into the not-supported message.
		throw new Pegas06FMException(-10005);
	}

	@Override
	public long monthlyClosure(StringBuilder elj) throws Exception{
		throw new Pegas06FMException(-10005);
	}
	
	@Override
	public long monthlyClosureCopy() throws Exception{
		throw new Pegas06FMException(-10005);
	}
	
	@Override
	public long monthlyClosureRunning(StringBuilder elj) throws Exception{
		throw new Pegas06FMException(-10005);
	}

	@Override
	public long yearlyClosure(StringBuilder elj) throws Exception{
		throw new Pegas06FMException(-10005);
	}
	
	@Override
	public int getTrainingModeType(){
		// Training is chosen per receipt: openParagon takes a training flag and opens a training
		// document instead of switching the whole device.
		return TRAINING_MODE_BY_PARAGON;
	}
	
	@Override
	public long openParagon(boolean training, boolean refundAsset, long receiptNumber, String referent, String pokladna, String header, Customer customer) throws Exception
	{
		if (fmPegas == null) return -10105L;
		closeOpenedParagon(false);
		operationWriteToJournal = true;
		this.customer = customer;
		this.referent = referent;
		this.pokladna = pokladna;
		// Starts the row counter at 0 for paragonBegin. Each later device call increments it
		// first, so the row argument runs 1, 2, … 9, 0, 1 through % 10.
		rowAtParagon = 0;
		total = Number.ZERO;

		try {
			// The additional header is sent before paragonBegin, so it is already in place when
			// the receipt opens.
			fmPegas.setAdditionalHeader(getDeviceNumber(), header);
			// The third paragonBegin argument picks the document kind: 4 when training, 9 when
			// refundAsset, 0 otherwise. If both flags are true, training wins because it is tested
			// first.
			if (training) {
				fmPegas.paragonBegin(getDeviceNumber(), rowAtParagon % 10, 4, 1, 0, 0, setup.getIntProperty("ParagonHeaderLogo", 0));
			} else if (refundAsset) {
				fmPegas.paragonBegin(getDeviceNumber(), rowAtParagon % 10, 9, 1, 0, 0, setup.getIntProperty("ParagonHeaderLogo", 0));
			} else {
				fmPegas.paragonBegin(getDeviceNumber(), rowAtParagon % 10, 0, 1, 0, 0, setup.getIntProperty("ParagonHeaderLogo", 0));
			}
			return FM_OK;
		} catch (Pegas06FMException e) {
			return e.getErrorCode();
		}
	}
	
	@Override
	public long printInternalDocumentText(String text) throws Exception {
		// Each line is copied to inMemoryJournal before it is printed, so getLastParagon can
		// return the document text when the flag is false. The copy stays in the buffer even if
		// the print then fails.
		inMemoryJournal.append(text);
		inMemoryJournal.append("\n");
		return super.printInternalDocumentText(text);
	}
	
	@Override
	public long containerReturn(String commodityCode, String commodityName, Number stockPrice, Number unitPrice, Number amount, Number totalPrice, Number vat, String unit) throws Exception{
		if (fmPegas == null)
			return -10105L;
		// The VAT rate must already be a key of vatTable. For example, with vatTable {20:"A"}, vat
		// 20 passes and vat 10 throws an Exception with a localized text rather than returning a
		// code.
		if (!vatTable.containsKey(vat.intValue())) {
			throw new Exception(String.valueOf(messages.getString("errorMessage.vat_not_defined")) + " [" + vat + "]");
		}
		if (unit == null)
			unit = "";
		// Names longer than 40 characters are cut, so a 45-character name keeps its first 40.
		if (commodityName.length() > 40)
			commodityName = commodityName.substring(0, 40);
		try {
			// With PrintCommodityCode set, the code takes a row of its own, so the counter
			// advances twice for this item: once for the announcement and once for the negative
			// item.
			if (setup.getBooleanProperty("PrintCommodityCode")) {
				rowAtParagon++;
				fmPegas.printAnnouncementNF(getDeviceNumber(), rowAtParagon % 10, commodityCode);
			}
			rowAtParagon++;
			fmPegas.itemNegative(getDeviceNumber(), rowAtParagon % 10, commodityName, totalPrice.doubleValue(), getVat(vat), amount.doubleValue(), unitPrice.doubleValue(), unit);
			// A container return lowers the running receipt total; for example, a total of 10.00
			// and a totalPrice of 2.50 leave 7.50.
			total = total.subtract(totalPrice);
			return FM_OK;
		} catch (Pegas06FMException e) {
			return e.getErrorCode();
		}
	}

	@Override
	public long printDepositeInDrawerText(String text)
			throws Exception
	{
		return printNoFMText(text);
	}
	
	@Override
	public long openDepositeInDrawer(boolean addition)
			throws Exception
	{
		if (fmPegas == null) return -10105L;
		operationWriteToJournal = true;
		closeOpenedParagon(false);
		depositeInDrawerAddition = addition;
		rowAtParagon = 0;
		total = Number.ZERO;

		try {
			// Drawer deposits and withdrawals open their own document kind 5, with the same reset
			// of rows and total as a receipt.
			fmPegas.paragonBegin(getDeviceNumber(), rowAtParagon % 10, 5, 1, 0, 0, setup.getIntProperty("ParagonHeaderLogo", 0));
			return FM_OK;
		} catch (Pegas06FMException e) {
			return e.getErrorCode();
		}
	}
	
	@Override
	public long itemDepositeInDrawer(Integer fmId, String text, Number amount)
			throws Exception
	{
		if (fmPegas == null) return -10105L;
		try{
			rowAtParagon++;
				// An addition sends direction 0 and the amount as given; a withdrawal sends
				// direction 1 and the negated amount, so 50 becomes -50.
				if (depositeInDrawerAddition)
				fmPegas.depositeInDrawer(getDeviceNumber(), rowAtParagon % 10, text, 0, amount.doubleValue(), fmId);
			else
				fmPegas.depositeInDrawer(getDeviceNumber(), rowAtParagon % 10, text, 1, amount.negate().doubleValue(), fmId);
			return FM_OK;
		}catch(Pegas06FMException e){
			return e.getErrorCode();
		}	
	}
	
	@Override
	public long closeDepositeInDrawer(StringBuilder elj) throws Exception {
		if (fmPegas == null) return -10105L;
		String x;
		try {
			rowAtParagon++;
			fmPegas.paragonEnd(getDeviceNumber(), rowAtParagon % 10, setup.getIntProperty("ParagonFooterLogo", 0));
			
			// The journal text is fetched when ElectronicalJournal is true (default true) or
			// ElectronicalJournalDir is non-empty (default "fm.journal"), so with the defaults it
			// is always fetched. Read failures become a text line holding the code or message, so
			// the result stays FM_OK once paragonEnd has succeeded.
			if (setup.getBooleanProperty("ElectronicalJournal", true) || !setup.getProperty("ElectronicalJournalDir", "fm.journal").equals("")) {
		        try {
		        	x = getLastParagon();
		        } catch (Pegas06FMException e) {
		        	x = "\nFMError: " + e.getErrorCode() + "\n";
		        } catch (Exception e) {
		        	x = "\nError: " + e.getMessage()  + "\n";
		        }
	 	        // The text goes to elj only when ElectronicalJournal is set, and to fosElj only
	 	        // when a directory is configured and the stream is open. Write errors are printed
	 	        // and do not change the result.
	 	        if (setup.getBooleanProperty("ElectronicalJournal", true))
		          elj.append(x);
	          if (!setup.getProperty("ElectronicalJournalDir", "fm.journal").equals("") && fosElj != null) {
	            try {
	              fosElj.write(x.getBytes());
	            } catch (IOException e) {
	              e.printStackTrace();
	            }
	          }
			}
        	
			return FM_OK;
		} catch (Pegas06FMException e) {
			e.printStackTrace();
			return e.getErrorCode();
		}
	}

	@Override
	public long confirmNote()
	throws Exception
	{
		if (fmPegas == null) 
			return -10105L;
		try {
			fmPegas.confirmNote(getDeviceNumber());
			return FM_OK;
		} catch (Pegas06FMException e) {
			e.printStackTrace();
			return e.getErrorCode();
		}
	}
	
	@Override
	public String getErrorMessage(long status)
			throws Exception
	{
		// Builds a status suffix from the F11 reply: flags in fields 1, 2 and 3 add MMC, PRN and
		// PC; field 5 follows an S; field 6 equal to "0" gives T1, anything else T0. If reading
		// fails, for example with no device or a short reply, the suffix keeps whatever was
		// appended before the failure.
		StringBuilder fmStatus = new StringBuilder();
		try {
			String[] value = fmPegas.getVariable(getDeviceNumber(), "F11").split(";");
			if (value[1].equals("1"))
				fmStatus.append("MMC,");
			if (value[2].equals("1"))
				fmStatus.append("PRN,");
			if (value[3].equals("1"))
				fmStatus.append("PC,");
			fmStatus.append("S" + value[5] + ",");
			if (value[6].equals("0"))
				fmStatus.append("T1");
			else 
				fmStatus.append("T0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String errorCode;
		// Positive codes are shown in hex and others in decimal; for example, 0x2A shows as "2a"
		// and -10105 as "-10105". A status of 0 shows as "0" and falls through to the
		// unspecified-error message.
		if (status > 0L) {
			errorCode = Long.toHexString(status);
		} else {
			errorCode = status + "";
		}
		String errorMessage = "";
		
		// Each known code maps to its own resource key. -10005 and -10300 share the not-supported
		// key, and 0x40 uses the timeout key. Any other negative code becomes a
		// communication_error_ key with the sign dropped, so -10200 looks up
		// "errorMessage.communication_error_10200"; any other positive code gets the
		// unspecified-error key.
		if (status == 0x20)
			errorMessage = errorCode + " - " + getString("errorMessage.fm_error_20");
		else
			if (status == 0x21)
				errorMessage = errorCode + " - " + getString("errorMessage.fm_error_21");
			else
				if (status == 0x22)
					errorMessage = errorCode + " - " + getString("errorMessage.fm_error_22");
				else
					if (status == 0x23)
						errorMessage = errorCode + " - " + getString("errorMessage.fm_error_23");
					else
						if (status == 0x24)
							errorMessage = errorCode + " - " + getString("errorMessage.fm_error_24");
						else
							if (status == 0x25)
								errorMessage = errorCode + " - " + getString("errorMessage.fm_error_25");
							else
								if (status == 0x26)
									errorMessage = errorCode + " - " + getString("errorMessage.fm_error_26");
								else
									if (status == 0x27)
										errorMessage = errorCode + " - " + getString("errorMessage.fm_error_27");
									else
										if (status == 0x28)
											errorMessage = errorCode + " - " + getString("errorMessage.fm_error_28");
										else
											if (status == 0x29)
												errorMessage = errorCode + " - " + getString("errorMessage.fm_error_29");
											else
												if (status == 0x2A)
													errorMessage = errorCode + " - " + getString("errorMessage.fm_error_2a");
												else
													if (status == 0x30)
														errorMessage = errorCode + " - " + getString("errorMessage.fm_error_30");
													else
														if (status == 0x31)
															errorMessage = errorCode + " - " + getString("errorMessage.fm_error_31");
														else
															if (status == 0x32)
																errorMessage = errorCode + " - " + getString("errorMessage.fm_error_32");
															else
																if (status == 0x33)
																	errorMessage = errorCode + " - " + getString("errorMessage.fm_error_33");
																else
																	if (status == 0x34)
																		errorMessage = errorCode + " - " + getString("errorMessage.fm_error_34");
																	else
																		if (status == 0x35)
																			errorMessage = errorCode + " - " + getString("errorMessage.fm_error_35");
																		else
																			if (status == 0x40)
																				errorMessage = errorCode + " - " + getString("errorMessage.timeout");
																			else
																				if (status == 0x41)
																					errorMessage = errorCode + " - " + getString("errorMessage.fm_error_41");
																				else
																					if (status == 0x42)
																						errorMessage = errorCode + " - " + getString("errorMessage.fm_error_42");
																					else
																						if (status == 0x43)
																							errorMessage = errorCode + " - " + getString("errorMessage.fm_error_43");
																						else
																							if (status == 0x46)
																								errorMessage = errorCode + " - " + getString("errorMessage.fm_error_46");
																							else
																								if (status == 0x50)
																									errorMessage = errorCode + " - " + getString("errorMessage.fm_error_50");
																								else
																									if (status == 0x51)
																										errorMessage = errorCode + " - " + getString("errorMessage.fm_error_51");
																									else
																										if (status == 0x52)
																											errorMessage = errorCode + " - " + getString("errorMessage.fm_error_52");
																										else
																											if (status == 0x53)
																												errorMessage = errorCode + " - " + getString("errorMessage.fm_error_53");
																											else
																												if (status == 0x54)
																													errorMessage = errorCode + " - " + getString("errorMessage.fm_error_54");
																												else
																													if (status == 0x55)
																														errorMessage = errorCode + " - " + getString("errorMessage.fm_error_55");
																													else
																														if (status == 0x56)
																															errorMessage = errorCode + " - " + getString("errorMessage.fm_error_56");
																														else
																															if (status == 0x57)
																																errorMessage = errorCode + " - " + getString("errorMessage.fm_error_57");
																															else
																																if (status == 0x58)
																																	errorMessage = errorCode + " - " + getString("errorMessage.fm_error_58");
																																else
																																	if (status == 0x59)
																																		errorMessage = errorCode + " - " + getString("errorMessage.fm_error_59");
																																	else
																																		if (status == 0x60)
																																			errorMessage = errorCode + " - " + getString("errorMessage.fm_error_60");
																																		else
																																			if (status == 0x61)
																																				errorMessage = errorCode + " - " + getString("errorMessage.fm_error_61");
																																			else
																																				if (status == 0x62)
																																					errorMessage = errorCode + " - " + getString("errorMessage.fm_error_62");
																																				else
																																					if (status == 0x63)
																																						errorMessage = errorCode + " - " + getString("errorMessage.fm_error_63");
																																					else
																																						if (status == 0x64)
																																							errorMessage = errorCode + " - " + getString("errorMessage.fm_error_64");
																																						else
																																							if (status == 0x65)
																																								errorMessage = errorCode + " - " + getString("errorMessage.fm_error_65");
																																							else
																																								if (status == -10005L)
																																									errorMessage = errorCode + " - " + getString("errorMessage.fm_not_supported_operation");
																																								else
																																									if (status == -10001L)
																																										errorMessage = errorCode + " - " + getString("errorMessage.mmc_not_ready");
																																									else
																																										if (status == -99991L)
																																											errorMessage = errorCode + " - " + getString("errorMessage.sdc_not_ready");
																																										else
																																											if (status == -99992L)
																																												errorMessage = errorCode + " - " + getString("errorMessage.fm_not_fiscalized");
																																											else
																																												if (status == -99993L)
																																													errorMessage = errorCode + " - " + getString("errorMessage.sdc_low");
																																												else
																																													if (status == -10002L)
																																														errorMessage = errorCode + " - " + getString("errorMessage.prn_not_ready");
																																													else
																																														if (status == -10003L)
																																															errorMessage = errorCode + " - " + getString("errorMessage.pc_not_ready");
																																														else
																																															if (status == -10105L)
																																																errorMessage = errorCode + " - " + getString("errorMessage.fm_not_connected");
																																															else
																																																if (status == -10101L)
																																																	errorMessage = errorCode + " - " + getString("errorMessage.com_port_not_exist");
																																																else
																																																	if (status == -10300L)
																																																		errorMessage = errorCode + " - " + getString("errorMessage.fm_not_supported_operation");
																																																	else
																																																		if (status < 0L)
																																																			errorMessage = errorCode + " - " + getString(new StringBuilder().append("errorMessage.communication_error_").append(status*(-1)).toString());
																																																		else
																																																			errorMessage = errorCode + " - " + getString("errorMessage.unspecified_error");
		// The device state goes in brackets after the message. For example, F11 fields 2="1",
		// 5="3" and 6="0" give "[PRN,S3,T1]" after the text.
		if (fmStatus.length()>0)																																																			
			return errorMessage+"["+fmStatus.toString()+"]";
		else
			return errorMessage;
	}
	
	/**
	 * Both dates are sent as ddMMyyyy text (two-digit day, two-digit month, four-digit year) for
	 * the date-range report; type is passed through unchanged.
	 */
	public long printIntervalReportFMD(Date from, Date to, int type) throws Exception {
		if (fmPegas == null) return -10105L;
		closeOpenedParagon(true);
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
			String dateFrom = sdf.format(from);
			String dateTo = sdf.format(to);
			fmPegas.printIntervalFPD(getDeviceNumber(), type, dateFrom, dateTo);
			return FM_OK;
		} catch (Pegas06FMException e) {
			return e.getErrorCode();
		}
	}
	
	/**
	 * Same report selected by a from..to number range instead of dates, with the numbers passed
	 * through unchanged.
	 */
	public long printIntervalReportFMN(int from, int to, int type) throws Exception {
		if (fmPegas == null) return -10105L;
		closeOpenedParagon(true);
		try {
			fmPegas.printIntervalFPC(getDeviceNumber(), type, from, to);
			return FM_OK;
		} catch (Pegas06FMException e) {
			return e.getErrorCode();
		}
	}
	
	public long closeEljMedium() throws Exception {
		if (fmPegas == null) return -10105L;
		try {
			fmPegas.closeELJcard(getDeviceNumber());
			return FM_OK;
		} catch (Pegas06FMException e) {
			e.printStackTrace();
			return e.getErrorCode();
		}
	}
	
	@Override
	public long testFM() throws Exception {
		if (fmPegas == null) return -10105L;
		
		// Status checks run in order and the first hit wins: F11 field 1 gives SDC_ERROR, field 2
		// gives PRN_ERROR, and field 6 equal to "0" gives NOT_FISCALIZED. Device exceptions are
		// not caught here and reach the caller as exceptions, not codes.
		String[] value = fmPegas.getVariable(getDeviceNumber(), "F11").split(";");
		
		if (value[1].equals("1")) {
	            return SDC_ERROR;
        }
		if (value[2].equals("1")) {
        	return PRN_ERROR;
		}
		if (value[6].equals("0")) {
			return NOT_FISCALIZED;
		}
		// A second status reply is checked at field 11 for SDC_LOW, then F61 field 1 for 0x61;
		// only when every check passes does the method return FM_OK.
		value = fmPegas.getVariable(getDeviceNumber(), "").split(";");
		if (value[11].equals("1")) {
			return SDC_LOW;
		}
		value = fmPegas.getVariable(getDeviceNumber(), "F61").split(";");
		if (value[1].equals("1")) {
			return 0x61;
		}
		
		return FM_OK;
	}
	
	public long initEljMedium() throws Exception {
		if (fmPegas == null) return -10105L;
		try {
			fmPegas.initELJ(getDeviceNumber());
			return FM_OK;
		} catch (Pegas06FMException e) {
			e.printStackTrace();
			return e.getErrorCode();
		}
	}
	
	@Override
	public long dailyClosureCopy() throws Exception {
		// The copy takes its journal text from the buffer rather than from the device, and the
		// buffer is emptied before the parent prints the copy.
		operationWriteToJournal = false;
		inMemoryJournal.setLength(0);
		return super.dailyClosureCopy();
	}

	@Override
	public long dailyClosureRunning(StringBuilder elj) throws Exception {
		operationWriteToJournal = false;
		inMemoryJournal.setLength(0);
		if (fmPegas == null) return -10105L;
		closeOpenedParagon(true);
		try{
			// If CLOSURE_TYPE is set it is used; otherwise ExtendedClosure true gives 3 and false
			// gives 1.
			int closureType = setup.getIntProperty(CLOSURE_TYPE, (setup.getBooleanProperty("ExtendedClosure", false)) ? 3 : DEFAULT_CLOSURE_TYPE);
			// Prints the 'X' report; dailyClosure uses 'Z' with the same closure type.
			fmPegas.printReport(getDeviceNumber(), 'X', closureType);
			
			
			// The flag is false and the buffer was just cleared, so getLastParagon returns an
			// empty string here; only an error line from it can add text to elj or fosElj.
			if (setup.getBooleanProperty("ElectronicalJournal", true) || !setup.getProperty("ElectronicalJournalDir", "fm.journal").equals("")) {
				String x;
				try {
		        	x = getLastParagon();
		        } catch (Pegas06FMException e) {
		        	x = "\nFMError: " + e.getErrorCode() + "\n";
		        } catch (Exception e) {
		        	x = "\nError: " + e.getMessage()  + "\n";
		        } 
	 	        if (setup.getBooleanProperty("ElectronicalJournal", true))
		          elj.append(x);
	          if (!setup.getProperty("ElectronicalJournalDir", "fm.journal").equals("") && fosElj != null) {
	            try {
	              fosElj.write(x.getBytes());
	            } catch (IOException e) {
	              e.printStackTrace();
	            }
	          }
			}
			
			return FM_OK;
		} catch (Pegas06FMException e) {
			e.printStackTrace();
			return e.getErrorCode();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public long dailyClosure(StringBuilder elj, DailyClosure data) throws Exception {
		// The flag is set to true so that the journal text taken after the Z report is the
		// device's own last receipt.
		operationWriteToJournal = true;
		if (fmPegas == null) return -10105L;
		closeOpenedParagon(true);
		try{
			// With a non-null data object, every counter is read from device variables before the
			// 'Z' report is printed; only the closure number and date are read afterwards. A
			// missing field or unparsable number throws, and the closure then stops before the
			// report.
			if (data != null) {
				String[] x;
		
				// Fields 1 to 3 of "011" are stored as Gt1 to Gt3.
				x = fmPegas.getVariable(getDeviceNumber(), "011").split(";");
				data.setGt1(new Number(x[1].trim()));
				data.setGt2(new Number(x[2].trim()));
				data.setGt3(new Number(x[3].trim()));
				
				// The variables "131" to "135" cover VAT letters A to E with the same layout:
				// field 1 is the rate (blank gives null), field 2 obrat, field 3 dph and field 4
				// zaklad.
				x = fmPegas.getVariable(getDeviceNumber(), "131").split(";");
				if (x[1].trim().equals("")) {
					data.setSadzbaA(null);
				} else {
					data.setSadzbaA(Float.parseFloat(x[1].trim()));
				}
				data.setZakladA(new Number(x[4].trim()));
				data.setDphA(new Number(x[3].trim()));
				data.setObratA(new Number(x[2].trim()));
		
				x = fmPegas.getVariable(getDeviceNumber(), "132").split(";");
				if (x[1].trim().equals("")) {
					data.setSadzbaB(null);
				} else {
					data.setSadzbaB(Float.parseFloat(x[1].trim()));
				}
				data.setZakladB(new Number(x[4].trim()));
				data.setDphB(new Number(x[3].trim()));
				data.setObratB(new Number(x[2].trim()));
				
				x = fmPegas.getVariable(getDeviceNumber(), "133").split(";");
				if (x[1].trim().equals("")) {
					data.setSadzbaC(null);
				} else {
					data.setSadzbaC(Float.parseFloat(x[1].trim()));
				}
				data.setZakladC(new Number(x[4].trim()));
				data.setDphC(new Number(x[3].trim()));
				data.setObratC(new Number(x[2].trim()));
				
				x = fmPegas.getVariable(getDeviceNumber(), "134").split(";");
				if (x[1].trim().equals("")) {
					data.setSadzbaD(null);
				} else {
					data.setSadzbaD(Float.parseFloat(x[1].trim()));
				}
				data.setZakladD(new Number(x[4].trim()));
				data.setDphD(new Number(x[3].trim()));
				data.setObratD(new Number(x[2].trim()));
				
				x = fmPegas.getVariable(getDeviceNumber(), "135").split(";");
				if (x[1].trim().equals("")) {
					data.setSadzbaE(null);
				} else {
					data.setSadzbaE(Float.parseFloat(x[1].trim()));
				}
				data.setZakladE(new Number(x[4].trim()));
				data.setDphE(new Number(x[3].trim()));
				data.setObratE(new Number(x[2].trim()));
				
				// "1B2" holds storno amount and count in fields 1 and 2, returned items in fields
				// 3 and 4, and, read again below, rounding amount and count in fields 7 and 8.
				x = fmPegas.getVariable(getDeviceNumber(), "1B2").split(";");
				data.setStornoPocet(Integer.parseInt(x[2].trim()));
				data.setStorno(new Number(x[1].trim()));
				
				data.setVratenePolozkyPocet(Integer.parseInt(x[4].trim()));
				data.setVratenePolozky(new Number(x[3].trim()));
		
				// Discounts and surcharges are summed over "192" and "1A2": counts from fields 4
				// and 8 (zlava) and 3 and 7 (prirazka), amounts from fields 2 and 6 (zlava) and 1
				// and 5 (prirazka). For example, 1.00 + 0.50 from "192" plus 2.00 + 0 from "1A2"
				// gives a zlava of 3.50.
				x = fmPegas.getVariable(getDeviceNumber(), "192").split(";");
				data.setZlavaPocet(Integer.parseInt(x[4].trim()));
				data.setZlavaPocet(data.getZlavaPocet() + Integer.parseInt(x[8].trim()));
				data.setPrirazkaPocet(Integer.parseInt(x[3].trim()));
				data.setPrirazkaPocet(data.getPrirazkaPocet() + Integer.parseInt(x[7].trim()));
				data.setZlava(new Number(x[2].trim()));
				data.setZlava(data.getZlava().add(new Number(x[6].trim())));
				data.setPrirazka(new Number(x[1].trim()));
				data.setPrirazka(data.getPrirazka().add(new Number(x[5].trim())));
				
				x = fmPegas.getVariable(getDeviceNumber(), "1A2").split(";");
				data.setZlavaPocet(data.getZlavaPocet() + Integer.parseInt(x[4].trim()));
				data.setZlavaPocet(data.getZlavaPocet() + Integer.parseInt(x[8].trim()));
				data.setPrirazkaPocet(data.getPrirazkaPocet() + Integer.parseInt(x[3].trim()));
				data.setPrirazkaPocet(data.getPrirazkaPocet() + Integer.parseInt(x[7].trim()));
				data.setZlava(data.getZlava().add(new Number(x[2].trim())));
				data.setZlava(data.getZlava().add(new Number(x[6].trim())));
				data.setPrirazka(data.getPrirazka().add(new Number(x[1].trim())));
				data.setPrirazka(data.getPrirazka().add(new Number(x[5].trim())));
				
				x = fmPegas.getVariable(getDeviceNumber(), "1B2").split(";");
				data.setZaokruhleniePocet(Integer.parseInt(x[8].trim()));
				data.setZaokruhlenie(new Number(x[7].trim()));
				
				x = fmPegas.getVariable(getDeviceNumber(), "E21").split(";");
				data.setPocetDokladov(Integer.parseInt(x[1].trim()));
		
				
				// Fields 3 and 4 of "E31" are stored untrimmed as DIC and DKP; getSerialNumber
				// reads field 1 of the same variable.
				x = (fmPegas.getVariable(getDeviceNumber(), "E31")+"").split(";");
				data.setDic(x[3]);
				data.setDkp(x[4]);
		
				
				// Fields 2 and 4 of a further status reply give the counts of invalid and negative
				// documents.
				x = fmPegas.getVariable(getDeviceNumber(), "").split(";");
				data.setPocetNeplatnychDokladov(Integer.parseInt(x[2].trim()));
				data.setPocetZapornychDokladov(Integer.parseInt(x[4].trim()));
		
				
				// The "1C1" to "1CG" replies each add deposit count and amount (fields 2 and 1)
				// and withdrawal count and amount (fields 4 and 3) onto whatever data already
				// holds, so the caller must pass zeroed totals. For example, 100 from "1C1" and 20
				// from "1C2" give a vklad of 120.
				x = fmPegas.getVariable(getDeviceNumber(), "1C1").split(";");
				data.setPocetVklad(data.getPocetVklad() + Integer.parseInt(x[2].trim()));
				data.setVklad(data.getVklad().add(new Number(x[1].trim())));
				data.setPocetVyber(data.getPocetVyber() + Integer.parseInt(x[4].trim()));
				data.setVyber(data.getVyber().add(new Number(x[3].trim())));
				
				// "E71" to "E7G" hold the sixteen tenders in turn: field 5 is the count and field
				// 4 the amount, each set directly rather than added.
				x = fmPegas.getVariable(getDeviceNumber(), "E71").split(";");
				data.setPocetPlatidlo1(Integer.parseInt(x[5].trim()));
				data.setPlatidlo1(new Number(x[4].trim()));
				x = fmPegas.getVariable(getDeviceNumber(), "1C2").split(";");
				data.setPocetVklad(data.getPocetVklad() + Integer.parseInt(x[2].trim()));
				data.setVklad(data.getVklad().add(new Number(x[1].trim())));
				data.setPocetVyber(data.getPocetVyber() + Integer.parseInt(x[4].trim()));
				data.setVyber(data.getVyber().add(new Number(x[3].trim())));
				
				x = fmPegas.getVariable(getDeviceNumber(), "E72").split(";");
				data.setPocetPlatidlo2(Integer.parseInt(x[5].trim()));
				data.setPlatidlo2(new Number(x[4].trim()));
				x = fmPegas.getVariable(getDeviceNumber(), "1C3").split(";");
				data.setPocetVklad(data.getPocetVklad() + Integer.parseInt(x[2].trim()));
				data.setVklad(data.getVklad().add(new Number(x[1].trim())));
				data.setPocetVyber(data.getPocetVyber() + Integer.parseInt(x[4].trim()));
				data.setVyber(data.getVyber().add(new Number(x[3].trim())));
				
				x = fmPegas.getVariable(getDeviceNumber(), "E73").split(";");
				data.setPocetPlatidlo3(Integer.parseInt(x[5].trim()));
				data.setPlatidlo3(new Number(x[4].trim()));
				x = fmPegas.getVariable(getDeviceNumber(), "1C4").split(";");
				data.setPocetVklad(data.getPocetVklad() + Integer.parseInt(x[2].trim()));
				data.setVklad(data.getVklad().add(new Number(x[1].trim())));
				data.setPocetVyber(data.getPocetVyber() + Integer.parseInt(x[4].trim()));
				data.setVyber(data.getVyber().add(new Number(x[3].trim())));
				
				x = fmPegas.getVariable(getDeviceNumber(), "E74").split(";");
				data.setPocetPlatidlo4(Integer.parseInt(x[5].trim()));
				data.setPlatidlo4(new Number(x[4].trim()));
				x = fmPegas.getVariable(getDeviceNumber(), "1C5").split(";");
				data.setPocetVklad(data.getPocetVklad() + Integer.parseInt(x[2].trim()));
				data.setVklad(data.getVklad().add(new Number(x[1].trim())));
				data.setPocetVyber(data.getPocetVyber() + Integer.parseInt(x[4].trim()));
				data.setVyber(data.getVyber().add(new Number(x[3].trim())));
				x = fmPegas.getVariable(getDeviceNumber(), "E75").split(";");
				data.setPocetPlatidlo5(Integer.parseInt(x[5].trim()));
				data.setPlatidlo5(new Number(x[4].trim()));
				x = fmPegas.getVariable(getDeviceNumber(), "1C6").split(";");
				data.setPocetVklad(data.getPocetVklad() + Integer.parseInt(x[2].trim()));
				data.setVklad(data.getVklad().add(new Number(x[1].trim())));
				data.setPocetVyber(data.getPocetVyber() + Integer.parseInt(x[4].trim()));
				data.setVyber(data.getVyber().add(new Number(x[3].trim())));
				x = fmPegas.getVariable(getDeviceNumber(), "E76").split(";");
				data.setPocetPlatidlo6(Integer.parseInt(x[5].trim()));
				data.setPlatidlo6(new Number(x[4].trim()));
				x = fmPegas.getVariable(getDeviceNumber(), "1C7").split(";");
				data.setPocetVklad(data.getPocetVklad() + Integer.parseInt(x[2].trim()));
				data.setVklad(data.getVklad().add(new Number(x[1].trim())));
				data.setPocetVyber(data.getPocetVyber() + Integer.parseInt(x[4].trim()));
				data.setVyber(data.getVyber().add(new Number(x[3].trim())));
				x = fmPegas.getVariable(getDeviceNumber(), "E77").split(";");
				data.setPocetPlatidlo7(Integer.parseInt(x[5].trim()));
				data.setPlatidlo7(new Number(x[4].trim()));
				x = fmPegas.getVariable(getDeviceNumber(), "1C8").split(";");
				data.setPocetVklad(data.getPocetVklad() + Integer.parseInt(x[2].trim()));
				data.setVklad(data.getVklad().add(new Number(x[1].trim())));
				data.setPocetVyber(data.getPocetVyber() + Integer.parseInt(x[4].trim()));
				data.setVyber(data.getVyber().add(new Number(x[3].trim())));
				x = fmPegas.getVariable(getDeviceNumber(), "E78").split(";");
				data.setPocetPlatidlo8(Integer.parseInt(x[5].trim()));
				data.setPlatidlo8(new Number(x[4].trim()));
				x = fmPegas.getVariable(getDeviceNumber(), "1C9").split(";");
				data.setPocetVklad(data.getPocetVklad() + Integer.parseInt(x[2].trim()));
				data.setVklad(data.getVklad().add(new Number(x[1].trim())));
				data.setPocetVyber(data.getPocetVyber() + Integer.parseInt(x[4].trim()));
				data.setVyber(data.getVyber().add(new Number(x[3].trim())));
				x = fmPegas.getVariable(getDeviceNumber(), "E79").split(";");
				data.setPocetPlatidlo9(Integer.parseInt(x[5].trim()));
				data.setPlatidlo9(new Number(x[4].trim()));
				x = fmPegas.getVariable(getDeviceNumber(), "1CA").split(";");
				data.setPocetVklad(data.getPocetVklad() + Integer.parseInt(x[2].trim()));
				data.setVklad(data.getVklad().add(new Number(x[1].trim())));
				data.setPocetVyber(data.getPocetVyber() + Integer.parseInt(x[4].trim()));
				data.setVyber(data.getVyber().add(new Number(x[3].trim())));
				x = fmPegas.getVariable(getDeviceNumber(), "E7A").split(";");
				data.setPocetPlatidlo10(Integer.parseInt(x[5].trim()));
				data.setPlatidlo10(new Number(x[4].trim()));
				x = fmPegas.getVariable(getDeviceNumber(), "1CB").split(";");
				data.setPocetVklad(data.getPocetVklad() + Integer.parseInt(x[2].trim()));
				data.setVklad(data.getVklad().add(new Number(x[1].trim())));
				data.setPocetVyber(data.getPocetVyber() + Integer.parseInt(x[4].trim()));
				data.setVyber(data.getVyber().add(new Number(x[3].trim())));
				x = fmPegas.getVariable(getDeviceNumber(), "E7B").split(";");
				data.setPocetPlatidlo11(Integer.parseInt(x[5].trim()));
				data.setPlatidlo11(new Number(x[4].trim()));
				x = fmPegas.getVariable(getDeviceNumber(), "1CC").split(";");
				data.setPocetVklad(data.getPocetVklad() + Integer.parseInt(x[2].trim()));
				data.setVklad(data.getVklad().add(new Number(x[1].trim())));
				data.setPocetVyber(data.getPocetVyber() + Integer.parseInt(x[4].trim()));
				data.setVyber(data.getVyber().add(new Number(x[3].trim())));
				x = fmPegas.getVariable(getDeviceNumber(), "E7C").split(";");
				data.setPocetPlatidlo12(Integer.parseInt(x[5].trim()));
				data.setPlatidlo12(new Number(x[4].trim()));
				x = fmPegas.getVariable(getDeviceNumber(), "1CD").split(";");
				data.setPocetVklad(data.getPocetVklad() + Integer.parseInt(x[2].trim()));
				data.setVklad(data.getVklad().add(new Number(x[1].trim())));
				data.setPocetVyber(data.getPocetVyber() + Integer.parseInt(x[4].trim()));
				data.setVyber(data.getVyber().add(new Number(x[3].trim())));
				x = fmPegas.getVariable(getDeviceNumber(), "E7D").split(";");
				data.setPocetPlatidlo13(Integer.parseInt(x[5].trim()));
				data.setPlatidlo13(new Number(x[4].trim()));
				x = fmPegas.getVariable(getDeviceNumber(), "1CE").split(";");
				data.setPocetVklad(data.getPocetVklad() + Integer.parseInt(x[2].trim()));
				data.setVklad(data.getVklad().add(new Number(x[1].trim())));
				data.setPocetVyber(data.getPocetVyber() + Integer.parseInt(x[4].trim()));
				data.setVyber(data.getVyber().add(new Number(x[3].trim())));
				x = fmPegas.getVariable(getDeviceNumber(), "E7E").split(";");
				data.setPocetPlatidlo14(Integer.parseInt(x[5].trim()));
				data.setPlatidlo14(new Number(x[4].trim()));
				x = fmPegas.getVariable(getDeviceNumber(), "1CF").split(";");
				data.setPocetVklad(data.getPocetVklad() + Integer.parseInt(x[2].trim()));
				data.setVklad(data.getVklad().add(new Number(x[1].trim())));
				data.setPocetVyber(data.getPocetVyber() + Integer.parseInt(x[4].trim()));
				data.setVyber(data.getVyber().add(new Number(x[3].trim())));
				x = fmPegas.getVariable(getDeviceNumber(), "E7F").split(";");
				data.setPocetPlatidlo15(Integer.parseInt(x[5].trim()));
				data.setPlatidlo15(new Number(x[4].trim()));
				x = fmPegas.getVariable(getDeviceNumber(), "1CG").split(";");
				data.setPocetVklad(data.getPocetVklad() + Integer.parseInt(x[2].trim()));
				data.setVklad(data.getVklad().add(new Number(x[1].trim())));
				data.setPocetVyber(data.getPocetVyber() + Integer.parseInt(x[4].trim()));
				data.setVyber(data.getVyber().add(new Number(x[3].trim())));
				x = fmPegas.getVariable(getDeviceNumber(), "E7G").split(";");
				data.setPocetPlatidlo16(Integer.parseInt(x[5].trim()));
				data.setPlatidlo16(new Number(x[4].trim()));
				
				// Field 1 of "171" gives the payments of receivables.
				x = fmPegas.getVariable(getDeviceNumber(), "171").split(";");
				data.setUhradyPohladavok(new Number(x[1].trim()));
			}

			// The 'Z' report runs only after all the reads above have succeeded, and with the same
			// closure-type choice as the X report.
			int closureType = setup.getIntProperty(CLOSURE_TYPE, (setup.getBooleanProperty("ExtendedClosure", false)) ? 3 : DEFAULT_CLOSURE_TYPE);
			fmPegas.printReport(getDeviceNumber(), 'Z', closureType);
			
			if (data != null) {
				String[] x;
				// Field 1 of "E81" gives the closure number and field 4 its ddMMyyyy date. The
				// creation date comes from the PC clock; a parse failure here is rethrown after
				// the Z report has already been printed.
				x = fmPegas.getVariable(getDeviceNumber(), "E81").split(";");
				data.setCisloDU(Integer.parseInt(x[1].trim()));
				data.setDateCreationDU(new java.sql.Date(System.currentTimeMillis()));
				SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
				data.setDateDU(new java.sql.Date(sdf.parse(x[4]).getTime()));
				}
				
				// Here the flag is true, so the journal text is the device's last receipt with
				// each line trimmed at the marker.
				if (setup.getBooleanProperty("ElectronicalJournal", true) || !setup.getProperty("ElectronicalJournalDir", "fm.journal").equals("")) {
					String x;
					try {
						x = getLastParagon();
					} catch (Pegas06FMException e) {
						x = "\nFMError: " + e.getErrorCode() + "\n";
					} catch (Exception e) {
						x = "\nError: " + e.getMessage()  + "\n";
					}
	 	    	    if (setup.getBooleanProperty("ElectronicalJournal", true))
	    	    	  elj.append(x);
          if (!setup.getProperty("ElectronicalJournalDir", "fm.journal").equals("") && fosElj != null) {
            try {
              fosElj.write(x.getBytes());
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
				}
			// The method waits five seconds before returning FM_OK, and an interruption of the
			// wait is ignored.
			try {
              Thread.sleep(5000);
			} catch (Exception e) {
			}
				return FM_OK;
			} catch (Pegas06FMException e) {
				e.printStackTrace();
				return e.getErrorCode();
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
	}

	@Override
	public long openInternalDocument(boolean fullHeader) throws Exception {
		// The buffer is restarted with a dashed header; the lines from printInternalDocumentText
		// and the closing rule from closeInternalDocument follow, so the buffer holds the whole
		// document.
		operationWriteToJournal = false;
		inMemoryJournal.setLength(0);
		inMemoryJournal.append("---------- Internal document -----------");
		inMemoryJournal.append("\n");
		return super.openInternalDocument(fullHeader);
	}
	
	@Override
	public long closeInternalDocument(StringBuilder elj) throws Exception {
		inMemoryJournal.append("----------------------------------------");
		inMemoryJournal.append("\n");
		return super.closeInternalDocument(elj);
	}
	
	@Override
	public long repeatedPrint(Date date, Long paragonNumber, String serialNumber) throws Exception {
		if (fmPegas == null) return -10105L;
		try {
			// A serial number with a slash has its first two parts swapped and joined, so "12/AB"
			// becomes "AB12" and any part after the second is dropped.
			if (serialNumber.contains("/")) {
				String[] x = serialNumber.split("/");
				serialNumber = x[1] + x[0];
			}
			fmPegas.printJournalStructU(getDeviceNumber(), serialNumber);
			return FM_OK;
		} catch (Pegas06FMException e) {
			return e.getErrorCode();
		}
	}
	
	@Override
	protected String getLastParagon() throws Exception{
	    // Training mode always returns an empty string. With the flag true the device's last
	    // receipt is returned, one line at a time with a newline after each; with the flag false
	    // the buffer text is returned, or an empty string when the buffer is empty.
	    if (isTrainingMode())
	        return "";
		if (operationWriteToJournal) {
			String[] d = fmPegas.getLastParagon(getDeviceNumber()).split("\n");
			StringBuilder data = new StringBuilder();	
			for(int i = 0; i < d.length; i++) {
				// A line in which the marker search finds a position keeps only the text from
				// three characters after it; a line without the marker is copied whole.
				int pos = d[i].indexOf("");
				if (pos == -1) {
					data.append(d[i]);
				} else {
					data.append(d[i].substring(pos+3));
				}
				data.append("\n");
			}
			return data.toString();
		} else {
			if (inMemoryJournal.length() > 0)
				return inMemoryJournal.toString();
		}
		return "";
	}
	
	@Override
	public long clearDisplay(String escSequence) {
		if (fmPegas == null) return -10105L;
		try{
			// When a second display type is configured it is served first, and its errors are
			// swallowed so that display 0 is still handled; only a failure on display 0 is
			// returned as a code.
			if (getDisplayType() != 0) {
				try {
					fmPegas.clearDisplay(getDeviceNumber(), getDisplayType(), escSequence);
				}catch(Pegas06FMException e2){
				}
			}
			fmPegas.clearDisplay(getDeviceNumber(), 0, escSequence);
			return FM_OK;
		}catch(Pegas06FMException e){
			return e.getErrorCode();
		}
	}

	@Override
	public long printDisplay(String escSequence, String text) {
		if (fmPegas == null) return -10105L;
		try{
			if (getDisplayType() != 0) {
				try {
					fmPegas.printDisplay(getDeviceNumber(), getDisplayType(), escSequence, text);
				}catch(Pegas06FMException e2){		
				}
			}
			// The same order and error handling as clearDisplay: the configured display first,
			// ignoring its errors, then display 0.
			fmPegas.printDisplay(getDeviceNumber(), 0, escSequence, text);
			return FM_OK;
		}catch(Pegas06FMException e){
			return e.getErrorCode();
		}
	}
	
	@Override
	public boolean isRepeatedPrintFromJournalSupported()
	{
	    return true;
	}
	
	@Override
	public long printPullPaper(long rowCount) throws Exception {
		if (fmPegas == null)
			return -10105L;
		// Sends the escape sequence rowCount times and stops at the first device error, returning
		// its code; a rowCount of 0 or less sends nothing and returns FM_OK.
		int i = 0;
		while (i < rowCount) {
			try {
				fmPegas.setEscapeSequence(getDeviceNumber(), "");
				i++;
			} catch (Pegas06FMException e) {
				return e.getErrorCode();
			}
		}
		return FM_OK;
	}
		   
	public long downloadELJPerDate(Date date, StringBuilder elj) throws Exception {
		if (fmPegas == null) return -10105L;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
			String txtDate = sdf.format(date);
			// Asks for the journal of a single day, with the same date as start and end and kind
			// 'A', and appends it to elj with the same marker trimming as getLastParagon. elj is
			// not cleared first.
			String[] d = fmPegas.getJournalStructD1(getDeviceNumber(), 'A', txtDate, txtDate).split("\n");
			for(int i = 0; i < d.length; i++) {
				int pos = d[i].indexOf("");
				if (pos == -1) {
					elj.append(d[i]);
				} else {
					elj.append(d[i].substring(pos+3));
				}
				elj.append("\n");
			}
			return FM_OK;
		} catch (Pegas06FMException e) {
			return e.getErrorCode();
		}
	}

	@Override
	public String getSerialNumber() throws Exception {
		// Unlike most methods, this one throws code -10105 instead of returning it, because its
		// result is the text of E31 field 1.
		if (fmPegas == null) throw new Pegas06FMException(-10105);
		String[] value = fmPegas.getVariable(getDeviceNumber(), "E31").split(";");
		return value[1];
	}

	@Override
	public boolean searchFM()
			throws Exception
	{
		// The task tries every available port, first at 57600 and then at 115200, and stops at the
		// first pair where openPort and testDevice succeed. On success it writes the port, baud
		// rate and display type into the setup and saves them. The method itself returns false; a
		// found port shows only in the stored setup.
		ProgressBarTask task = new ProgressBarTask()
		{
			public void startTask(ProgressBarTaskListener listener)
			{
				LowLevelFMInterface fmInterface = null;
				int displayType = setup.getIntProperty("DisplayType", 0);
				try
				{
					if ((fmInterface != null) && (fmInterface.isPortInitialized()))
						;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				listener.progressChanged(getString("service.message.initialization") + " ...");
				int[] BAUD_RATES = {57600, 115200};
				String[] ports = SerialDriver.getAvailableCommPorts();
				for (int i = 0; i < ports.length; i++)
				{
					for (int j = 0; j < BAUD_RATES.length; j++)
					{
						System.out.println(ports[i] + " [" + BAUD_RATES[j] + "]");
						listener.progressChanged(getString("service.message.trying_connet") + " " + ports[i] + " [" + BAUD_RATES[j] + "]");
						try
						{
							SerialDriver serialDriver = new SerialDriver(ports[i], BAUD_RATES[j], 1);
							fmInterface = new LowLevelFMInterface(serialDriver);
							fmInterface.setAutoTwoLineItem(true);
							fmInterface.openPort();
							fmInterface.testDevice(1);
							// Only version 219 with revision 5 or above, or a later version, is
							// asked for "F81". Field 1 equal to "0" or "1" sets the display type;
							// any other value keeps the configured one.
							if (((fmInterface.getVersionNumber() == 219) && (fmInterface.getRevisionNumber() >= 5)) || (fmInterface.getVersionNumber() > 219))
							{
								String[] data = fmInterface.getVariable(1, "F81").split(";");
								if (data[1].equals("0")) {
									displayType = 0;
								} else if (data[1].equals("1")) {
									displayType = 1;
								}
							}
							fmInterface.closePort();
						}
						catch (Pegas06FMException e)
						{
							// A device error closes the port if it was opened and clears
							// fmInterface so the scan goes on; exceptions other than
							// Pegas06FMException are not caught here.
							e.printStackTrace();
							try
							{
								if ((fmInterface != null) && (fmInterface.isPortInitialized())) {
									fmInterface.closePort();
								}
							}
							catch (Exception e1) {}
							fmInterface = null;
						}
						if (fmInterface != null) {
							break;
						}
					}
					if (fmInterface != null) {
						break;
					}
				}
				// The port was already closed at the end of the successful try, but its
				// SerialDriver still gives the port and baud rate that worked.
				if (fmInterface != null)
				{
					setup.setProperty("CommunicationPort", fmInterface.getSerialDriver().getPort());
					setup.setProperty("BaudRate", fmInterface.getSerialDriver().getBaud() + "");
					setup.setProperty("DisplayType", displayType + "");

					
					try
					{
						setup.storeToXML(new FileOutputStream("configuration" + File.separator + "fm_bowa_pegas06.config"), "");
					}
					catch (Exception e)
					{
						e.printStackTrace();
						MsgUtils.error(e.getMessage());
					}
					listener.progressEnded();
				}
				else
				{
					listener.progressEnded();
				}
			}
		};
		ProgressBar bar = new ProgressBar(task);
		bar.setVisible(true);
		return false;
	}
		
	@Override
	public void loadSetup()
	{
		// Defaults are set first so that keys missing from the saved XML keep them. If loading
		// fails, the setup dialog runs, and when it saves, loadSetup runs again to read the new
		// file; this repeats while loading fails and the dialog is confirmed.
		setup.setProperty("CommunicationPort", sk.tallemex.fm.bowa.pegas06.FMInterface.DEFAULT_COMM_PORT);
		setup.setProperty("BaudRate", "57600");
		setup.setProperty("ElectronicalJournal", "true");
		
		setup.setProperty("ParagonHeaderLogo", "0");
		setup.setProperty("ParagonFooterLogo", "0");
		setup.setProperty("NoFmHeaderLogo", "0");
		setup.setProperty("NoFmFooterLogo", "0");
		
		setup.setProperty("PrintCommodityCode", "false");
		setup.setProperty("ExtendedClosure", "false");
		try
		{
			setup.loadFromXML(new FileInputStream("configuration" + File.separator + "fm_bowa_pegas06.config"));
		}
		catch (Exception e1)
		{
			if (runSetup())
				loadSetup();
		}
	}
	
	@Override
	public boolean runSetup()
	{
		// The dialog bean is filled from the current setup, with the same defaults used elsewhere
		// in this class.
		ConfigBean bean = new ConfigBean();
		String comPort = setup.getProperty("CommunicationPort", sk.tallemex.fm.bowa.pegas06.FMInterface.DEFAULT_COMM_PORT);
		
	    bean.setDisplayType(setup.getIntProperty("DisplayType", 0));
		
		bean.setCommunicationPort(comPort);
		bean.setBaudRate(setup.getIntProperty("BaudRate", 57600));
		
		bean.setElectronicalJournal(setup.getBooleanProperty("ElectronicalJournal", true));
		
		bean.setElectronicalJournalDir(setup.getProperty("ElectronicalJournalDir", "fm.journal"));
		
		bean.setParagonHeaderLogo(setup.getIntProperty("ParagonHeaderLogo", 0));
		bean.setParagonFooterLogo(setup.getIntProperty("ParagonFooterLogo", 0));
		bean.setNoFmHeaderLogo(setup.getIntProperty("NoFmHeaderLogo", 0));
		bean.setNoFmFooterLogo(setup.getIntProperty("NoFmFooterLogo", 0));
		
		bean.setExtendedClosure(setup.getBooleanProperty("ExtendedClosure", false));
		int closureType = setup.getIntProperty(CLOSURE_TYPE, (setup.getBooleanProperty("ExtendedClosure", false))?3:DEFAULT_CLOSURE_TYPE);
		bean.setClosureType(closureType);
		bean.setPrintCommodityCode(setup.getBooleanProperty("PrintCommodityCode", false));
		
		bean.setDisplayType(setup.getIntProperty("DisplayType", 0));
		
		bean.setPrintPaymentsOverFm(setup.getBooleanProperty("PrintPaymentsOverFm", true));
		
		bean.setDoubleChar(setup.getProperty("HeaderDoubleChar", "_"));
		bean.setHeader1(setup.getProperty("Header1", ""));
		bean.setHeader2(setup.getProperty("Header2", ""));
		bean.setHeader3(setup.getProperty("Header3", ""));
		
		bean.setTestOpenedParagonBeforeEveryOperation(setup.getBooleanProperty("TestOpenedParagonBeforeEveryOperation", true));
		bean.setLowLevelLog(setup.getBooleanProperty("LowLevelLog", false));
		
		// The header double character is cut to one character, so "__" becomes "_"; an empty value
		// stays empty.
		if (bean.getDoubleChar().length() > 1)
			bean.setDoubleChar(bean.getDoubleChar().substring(0, 1));
		
		String version = "";
		
	    if (fmPegas != null) {
			try {
				// The firmware version is field 7 of F11. It needs initFM first, and unloadFM
				// follows with its errors ignored; any earlier error is shown and leaves the
				// version empty.
				initFM();
				version = fmPegas.getVariable(getDeviceNumber(), "F11").split(";")[7];
			} catch (Pegas06FMException e) {
				e.printStackTrace();
				MsgUtils.error(e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				MsgUtils.error(e.getMessage());
			}
			try {
				unloadFM();
			} catch (Exception e) {}
		}
		
		bean.setFirmwareVersion(version);
		
		bean.setVatA("");
		bean.setVatB("");
		bean.setVatC("");
		bean.setVatD("");
		bean.setVatE("");
		
		// Inverts vatTable into the five letter fields. Letters other than A to E are ignored, and
		// if two rates map to one letter, the last in HashMap order wins.
		for (Integer vat : vatTable.keySet()) {
			if (vatTable.get(vat).equals("A"))
				bean.setVatA(vat + "");
			if (vatTable.get(vat).equals("B"))
				bean.setVatB(vat + "");
			if (vatTable.get(vat).equals("C"))
				bean.setVatC(vat + "");
			if (vatTable.get(vat).equals("D"))
				bean.setVatD(vat + "");
			if (vatTable.get(vat).equals("E"))
				bean.setVatE(vat + "");
		}
		
		ConfigController cc = new ConfigController(bean, this, null);
		// Only a confirmed dialog writes values back, saves the file, re-initializes the device
		// and reconciles the VAT letters; a cancelled dialog skips to the end.
		if (cc.runDialog())
		{
		  setup.setProperty("DisplayType", bean.getDisplayType() + "");
		  
			setup.setProperty("CommunicationPort", bean.getCommunicationPort());
			setup.setProperty("BaudRate", bean.getBaudRate() + "");
			setup.setProperty("ElectronicalJournal", bean.isElectronicalJournal() + "");
			
			setup.setProperty("ElectronicalJournalDir", bean.getElectronicalJournalDir());
			setup.setProperty("ParagonHeaderLogo", bean.getParagonHeaderLogo() + "");
			setup.setProperty("ParagonFooterLogo", bean.getParagonFooterLogo() + "");
			setup.setProperty("NoFmHeaderLogo", bean.getNoFmHeaderLogo() + "");
			setup.setProperty("NoFmFooterLogo", bean.getNoFmFooterLogo() + "");
			
			setup.setProperty("ExtendedClosure", bean.isExtendedClosure() + "");
			setup.setProperty(CLOSURE_TYPE, bean.getClosureType() + "");
			setup.setProperty("PrintCommodityCode", bean.isPrintCommodityCode() + "");
			setup.setProperty("PrintPaymentsOverFm", bean.isPrintPaymentsOverFm() + "");
			
			setup.setProperty("HeaderDoubleChar", bean.getDoubleChar() + "");
			setup.setProperty("Header1", bean.getHeader1() + "");
			setup.setProperty("Header2", bean.getHeader2() + "");
			setup.setProperty("Header3", bean.getHeader3() + "");
			
			setup.setProperty("TestOpenedParagonBeforeEveryOperation", bean.isTestOpenedParagonBeforeEveryOperation() + "");
			setup.setProperty("LowLevelLog", bean.isLowLevelLog() + "");
			try
			{
				// The file is closed in the finally block even when storeToXML throws, and the
				// error is then shown by the outer catch.
				FileOutputStream fosSetup = new FileOutputStream("configuration" + File.separator + "fm_bowa_pegas06.config");
				try {
					setup.storeToXML(fosSetup, "");
				} finally {
					fosSetup.close();
				}
				if (fmPegas != null)
					initFM();
				
				// Never connected, the table is empty, so any rate entered needs the printer.
				if (fmPegas == null && !(bean.getVatA() + bean.getVatB() + bean.getVatC() + bean.getVatD() + bean.getVatE()).equals(""))
					throw new Exception(getString("errorMessage.fm_not_connected"));
				// A new table is built letter by letter. A blank field clears a letter that was in
				// use with setVAT(…, 0, -1). A filled field calls setVAT only when the old table
				// did not map that rate to that letter: old {20:"A"} with A="20" sends nothing,
				// while A="10" sends 10.0 for 'A'. Each rate must be a whole number, since "20.5"
				// fails Integer.parseInt and ends in the catch.
				Map<Integer, String> oldVatTable = vatTable;
				vatTable = new HashMap<Integer, String>();
				
				if (bean.getVatA().equals("")) {
					if (oldVatTable.containsValue("A")) {
							fmPegas.setVAT(getDeviceNumber(), "Pegas006", 'A', 0L, -1L);
					}
				} else {
					if (!"A".equals(oldVatTable.get(Integer.parseInt(bean.getVatA()))))
						fmPegas.setVAT(getDeviceNumber(), "Pegas006", 'A', Double.parseDouble(bean.getVatA()), 0.0);
					vatTable.put(Integer.parseInt(bean.getVatA()), "A");
				}
				
				if (bean.getVatB().equals("")) {
					if (oldVatTable.containsValue("B")) {
							fmPegas.setVAT(getDeviceNumber(), "Pegas006", 'B', 0L, -1L);
					}
				} else {
					if (!"B".equals(oldVatTable.get(Integer.parseInt(bean.getVatB()))))
						fmPegas.setVAT(getDeviceNumber(), "Pegas006", 'B', Double.parseDouble(bean.getVatB()), 0.0);
					vatTable.put(Integer.parseInt(bean.getVatB()), "B");
				}
				
				if (bean.getVatC().equals("")) {
					if (oldVatTable.containsValue("C")) {
							fmPegas.setVAT(getDeviceNumber(), "Pegas006", 'C', 0L, -1L);
					}
				} else {
					if (!"C".equals(oldVatTable.get(Integer.parseInt(bean.getVatC()))))
						fmPegas.setVAT(getDeviceNumber(), "Pegas006", 'C', Double.parseDouble(bean.getVatC()), 0.0);
					vatTable.put(Integer.parseInt(bean.getVatC()), "C");
				}
				
				if (bean.getVatD().equals("")) {
					if (oldVatTable.containsValue("D")) {
							fmPegas.setVAT(getDeviceNumber(), "Pegas006", 'D', 0L, -1L);
					}
				} else {
					if (!"D".equals(oldVatTable.get(Integer.parseInt(bean.getVatD()))))
						fmPegas.setVAT(getDeviceNumber(), "Pegas006", 'D', Double.parseDouble(bean.getVatD()), 0.0);
					vatTable.put(Integer.parseInt(bean.getVatD()), "D");
				}
				
				if (bean.getVatE().equals("")) {
					if (oldVatTable.containsValue("E")) {
							fmPegas.setVAT(getDeviceNumber(), "Pegas006", 'E', 0L, -1L);
					}
				} else {
					if (!"E".equals(oldVatTable.get(Integer.parseInt(bean.getVatE()))))
						fmPegas.setVAT(getDeviceNumber(), "Pegas006", 'E', Double.parseDouble(bean.getVatE()), 0.0);
					vatTable.put(Integer.parseInt(bean.getVatE()), "E");
				}
				
				// Returns true only after the file is saved and all five letters have been
				// reconciled; any exception is shown and gives false.
				return true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				MsgUtils.error(e.getMessage());
			}
			return false;
		}
		// After a cancelled dialog the device is re-initialized, since it was unloaded while the
		// firmware version was read, and the result is false.
		if (fmPegas != null) {
			try {
				initFM();
			} catch (Exception e) {}
		}
		return false;
	}
	  
}
