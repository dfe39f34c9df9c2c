/*
 * Satisfies the inherited contract and FMInterface289 without driving any hardware. Operations on
 * paragons, items, internal documents, reports and closures throw UnsupportedOperationException.
 * Lifecycle calls such as initFM, testFM and unloadFM return the OK constant, and isFmOk and
 * getOkStatus compare against that same value, so a caller that checks statuses sees success.
 * Capability queries such as isTrainingModeSupported, isPosDisplaySupported and
 * isRepeatedPrintFromJournalSupported answer false, so callers that consult them first can avoid
 * the throwing methods. The object keeps no state, and its methods can be called in any order.
 */
package sk.tallemex.fm.none;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import sk.tallemex.fm.FMInterface289;
import sk.tallemex.fm.GlobalParameterBean;
import sk.tallemex.fm.holder.Customer;
import sk.tallemex.fm.holder.DailyClosure;
import sk.tallemex.fm.holder.Payment;
import sk.tallemex.math.Number;

/**
 * Placeholder used when no fiscal module is attached; most operations are unsupported.
 */
public class FMInterface extends sk.tallemex.fm.FMInterface implements FMInterface289 {
	
	/**
	 * Status code 0 shared by initFM, testFM, unloadFM, getOkStatus and isFmOk; these methods
	 * agree only because they all use this one constant.
	 */
	private static final long OK = 0L;

	@Override
	public long openParagon(boolean training, boolean refundAsset, long number,
			String referent, String pokladna, String description,
			Customer customer) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public long printInternalDocumentText(String text) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public long itemSale(String itemNumber, String itemName, Number stockPrice, Number unitPrice, Number amount, Number totalPrice, Number vat, String unit) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public long subtotalDiscount(String discountName, Number param) throws Exception {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public long dailyClosureCopy() throws Exception {
		throw new UnsupportedOperationException();
	}

	/**
	 * This method has no throws clause, so callers get the unchecked
	 * UnsupportedOperationException.
	 */
	@Override
	public int getPaymentsTypeCount() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public long closeParagon(List<Payment> payments,
			Payment change, String description, boolean printVATType, String footer, StringBuilder paragonInfo) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public long dailyClosure(StringBuilder s, DailyClosure data) throws Exception {
		throw new UnsupportedOperationException();
	}

	/**
	 * Does nothing because there is no setup to read; it returns normally so startup code can call
	 * it without failing.
	 */
	@Override
	public void loadSetup() {
	}

	@Override
	public long containerReturn(String itemNumber, String itemName, Number stockPrice, Number unitPrice, Number amount, Number totalPrice, Number vat, String unit) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public long destroyParagon(String description) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public long dailyClosureRunning(StringBuilder s) throws Exception {
		throw new UnsupportedOperationException();
	}

	public long printIntervalReportFMD(Date dateFrom, Date dateTo, int type) throws Exception {
		throw new UnsupportedOperationException();
	}

	public long printIntervalReportFMN(int intervalFrom, int intervalTo, int type) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public long repeatedPrint() throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public long monthlyClosureRunning(StringBuilder s) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getLastDailyClosureNumber() throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getLastMonthlyClosureNumber() throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public long monthlyClosureCopy() throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public long monthlyClosure(StringBuilder s) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public long openInternalDocument(boolean isUserCopy) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public long closeInternalDocument(StringBuilder paragonInfo) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getOrganizationName() throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getOrganizationDIC() throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getOrganizationDKP() throws Exception {
		throw new UnsupportedOperationException();
	}

	public long closeEljMedium() throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public long yearlyClosure(StringBuilder s) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getFinancialReport(String code, StringBuilder data) throws Exception {
		throw new UnsupportedOperationException();
	}

	public long initEljMedium() throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public long repeatedPrintLastParagon() throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public long repeatedPrint(Date timeFrom, Long paragonNumber, String paragonSerial) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public long OpenDay(boolean trainingMode) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public long printNoFMText(String text) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public long printPullPaper(long lines) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public long isFMReady() throws Exception {
		throw new UnsupportedOperationException();
	}

	/**
	 * Reports false, so callers are not told to emulate subtotals.
	 */
	@Override
	public boolean isSubtotalEmulated() {
		return false;
	}

	/**
	 * Returns the same object it was given with no rounding, so a total of 12.34 comes back as
	 * 12.34.
	 */
	@Override
	public Number getRoundedTotalPrice(Number totalPrice) {
		return totalPrice;
	}

	@Override
	public long itemVoid(String itemNumber, String itemName, Number stockPrice, Number unitPrice, Number amount, Number totalPrice, Number vat, String unit) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public long itemReturn(String itemNumber, String itemName, Number stockPrice, Number unitPrice, Number amount, Number totalPrice, Number vat, String unit) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public long subtotal(String text, Number value, int type) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isPosDisplaySupported() {
		return false;
	}
	
	@Override
	public String getErrorMessage(long error) throws Exception {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns OK without probing anything, so a connectivity test always passes.
	 */
	@Override
	public long testFM() throws Exception {
		return OK;
	}
	
	/**
	 * Unlike most methods here, this throws a plain checked Exception with the message
	 * "Unsupported operation" rather than UnsupportedOperationException.
	 */
	@Override
	public boolean searchFM() throws Exception {
		throw new Exception("Unsupported operation");
	}
	
	/**
	 * Takes the time from the local system clock, because no device clock exists.
	 */
	@Override
	public Date getTime() throws Exception {
		return new Date(System.currentTimeMillis());
	}
	
	@Override
	public long setDate(Date x) throws Exception {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean isRepeatedPrintFromJournalSupported() {
		return false;
	}
	
	@Override
	public boolean isTrainingModeSupported() {
		return false;
	}
	
	/**
	 * Throws even though isTrainingModeSupported reports false, so it fails only for callers that
	 * skip that check.
	 */
	@Override
	public int getTrainingModeType() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean isTrainingMode() throws Exception {
		return false;
	}

	/**
	 * Initialization succeeds at once and returns OK, so startup can go on with this class
	 * selected.
	 */
	@Override
	public long initFM() throws Exception {
		return OK;
	}
	
	@Override
	public long confirmNote() throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public long unloadFM() throws Exception {
		return OK;
	}
	
	@Override
	public long openShuffle(int shuffleNumber) throws Exception {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String description() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public long setEuro(Number exchangeRate, boolean euro) throws Exception {
		throw new UnsupportedOperationException();
	}

	/**
	 * A day is never reported open, and OpenDay would throw if a caller tried to open one.
	 */
	@Override
	public boolean isDayOpened() throws Exception {
		return false;
	}
	
	/**
	 * Returns true because there is nothing to configure.
	 */
	@Override
	public boolean runSetup() {
		return true;
	}
	
	@Override
	public long getLastParagonNumber() throws Exception {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Returns true only for 0; a status of 5, for example, gives false.
	 */
	@Override
	public boolean isFmOk(long status) throws Exception {
		return status == OK;
	}

	@Override
	public long getOkStatus() {
		return OK;
	}

	@Override
	public long itemDiscount(String itemName, Number discount, Number vat) throws Exception {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Throws a checked Exception, the same way searchFM does.
	 */
	@Override
	public String getSerialNumber() throws Exception {
		throw new Exception("Unsupported operation");
	}
	
	/**
	 * Returns an empty string instead of throwing, so code that reads the last paragon serial gets
	 * no value rather than an error.
	 */
	@Override
	public String getLastParagonSN1() throws Exception {
		return "";
	}
	
	@Override
	public String getLastParagonSN() throws Exception {
		return "";
	}

	/**
	 * The locale is ignored because no text is produced here.
	 */
	@Override
	public void setLocale(Locale locale) {
		
	}

	@Override
	public long setGlobalParameters(GlobalParameterBean param, StringBuilder log) throws Exception {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns 0, which equals OK, and leaves elj unchanged, so a download seems to succeed with no
	 * content.
	 */
	public long downloadELJPerDate(Date date, StringBuilder elj) throws Exception {
		return 0;
	}

}
