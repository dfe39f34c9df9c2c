/*
 * Stands in for a real fiscal device: nearly every operation does nothing and reports success with
 * status 0. The exceptions are getSerialNumber and searchFM, which throw instead. No state is kept
 * between calls, so queries return fixed answers whatever was done before. Closure numbers are
 * always 1, the day never shows as open, training mode is never available, and identity strings
 * are empty. The only value that changes is the receipt number, which is taken from the system
 * clock.
 */
package sk.tallemex.fm.demo;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import sk.tallemex.fm.GlobalParameterBean;
import sk.tallemex.fm.holder.Customer;
import sk.tallemex.fm.holder.DailyClosure;
import sk.tallemex.fm.holder.Payment;
import sk.tallemex.math.Number;

public class FMInterface extends sk.tallemex.fm.FMInterface {
	/**
	 * Zero is the single success code; isFmOk and getOkStatus both rely on it.
	 */
	private static final long FM_OK = 0;
	private static final long FM_NOT_SUPPORTED_OPERATION = -10001;

	@Override
	public long OpenDay(boolean trainingMode) throws Exception {		
		return FM_OK;
	}

	@Override
	public long closeInternalDocument(StringBuilder elj) throws Exception {
		return FM_OK;
	}

	@Override
	public long closeParagon(List<Payment> payments, Payment returnPayment, String description,
			boolean printVATType, String footer, StringBuilder elj) throws Exception {
		return FM_OK;
	}

	@Override
	public long dailyClosure(StringBuilder elj, DailyClosure data)
			throws Exception {
		return FM_OK;
	}

	@Override
	public long dailyClosureCopy() throws Exception {
		return FM_OK;
	}

	@Override
	public long dailyClosureRunning(StringBuilder elj) throws Exception {
		return FM_OK;
	}

	@Override
	public String description() {		
		return "Demo FM";
	}

	@Override
	public long destroyParagon(String description) throws Exception {
		return FM_OK;
	}

	@Override
	public String getErrorMessage(long status) throws Exception {		
		// There is no message table: status -10001 simply becomes "Error:-10001".
		return "Error:"+status;
	}

	@Override
	public long getFinancialReport(String reportCode, StringBuilder data)
			throws Exception {
		return FM_OK;
	}

	@Override
	public long getLastDailyClosureNumber() throws Exception {
		// Fixed value, so callers that compare closure numbers always see 1.
		return 1;
	}

	@Override
	public long getLastMonthlyClosureNumber() throws Exception {
		return 1;
	}

	@Override
	public long getLastParagonNumber() throws Exception {
		// Uses the current time in milliseconds, so numbers rise from call to call but can repeat
		// within the same millisecond.
		return System.currentTimeMillis();
	}

	@Override
	public String getLastParagonSN() throws Exception {
		// Both serial-number queries answer with an empty string rather than null.
		return "";
	}

	@Override
	public String getLastParagonSN1() throws Exception{
		return "";
	}

	@Override
	public long getOkStatus() {
		return FM_OK;
	}

	@Override
	public String getOrganizationDIC() throws Exception {
		return "";
	}

	@Override
	public String getOrganizationDKP() throws Exception {
		
		return "";
	}

	@Override
	public String getOrganizationName() throws Exception {
		return "";
	}

	@Override
	public int getPaymentsTypeCount() {
		
		// Reports five payment types even though closeParagon ignores the payments it receives.
		return 5;
	}

	@Override
	public Number getRoundedTotalPrice(Number totalPrice) {
		// No rounding is done; the same object that was passed in is returned.
		return totalPrice;
	}

	@Override
	public Date getTime() throws Exception {
		return new Date(System.currentTimeMillis());
	}

	@Override
	public long initFM() throws Exception {		
		return FM_OK;
	}

	@Override
	public boolean isDayOpened() throws Exception {
		// Returns false even after OpenDay, since OpenDay records nothing.
		return false;
	}

	@Override
	public long isFMReady() throws Exception {		
		return FM_OK;
	}

	@Override
	public boolean isFmOk(long status) throws Exception {
		// Only 0 counts as success; any other code, such as a negative error number, yields false.
		if (status == FM_OK ) return true;
		return false;
	}

	@Override
	public boolean isPosDisplaySupported() {
		return false;
	}

	@Override
	public boolean isRepeatedPrintFromJournalSupported() {
		return false;
	}

	@Override
	public boolean isSubtotalEmulated() {
		return false;
	}

	@Override
	public boolean isTrainingMode() throws Exception {
		
		return false;
	}

	@Override
	public boolean isTrainingModeSupported() {
		return false;
	}

	@Override
	public long itemDiscount(String text, Number discount, Number vat)
			throws Exception {
		return FM_OK;
	}

	@Override
	public long itemReturn(String commodityCode, String commodityName, Number stockPrice, Number unitPrice,
			Number amount, Number totalPrice, Number vat, String unit)
			throws Exception {
		return FM_OK;
	}

	@Override
	public long containerReturn(String commodityCode, String commodityName, Number stockPrice, Number unitPrice,
			Number amount, Number totalPrice, Number vat, String unit)
			throws Exception {
		// Container returns go through itemReturn, so changing itemReturn changes both.
		return itemReturn(commodityCode, commodityName, stockPrice, unitPrice, amount, totalPrice, vat, unit);
	}

	@Override
	public long itemSale(String commodityCode, String commodityName, Number stockPrice, Number unitPrice,
			Number amount, Number totalPrice, Number vat, String unit) throws Exception {
		return FM_OK;
	}

	@Override
	public long itemVoid(String commodityCode, String commodityName, Number stockPrice, Number unitPrice,
			Number amount, Number totalPrice, Number vat, String unit) throws Exception {
		return FM_OK;
	}

	@Override
	public void loadSetup() {}

	@Override
	public long monthlyClosure(StringBuilder elj) throws Exception {		
		return FM_OK;
	}

	@Override
	public long monthlyClosureCopy() throws Exception {
		return FM_OK;
	}

	@Override
	public long monthlyClosureRunning(StringBuilder elj) throws Exception {
		return FM_OK;
	}

	@Override
	public long openInternalDocument(boolean fullHeader) throws Exception {
		return FM_OK;
	}

	@Override
	public long openParagon(boolean training, boolean refundAsset, long receiptNumber,
			String referent, String pokladna, String header, Customer customer) throws Exception {
		return FM_OK;
	}

	@Override
	public long openShuffle(int shuffleNumber) throws Exception {
		return FM_OK;
	}

	@Override
	public long printInternalDocumentText(String text) throws Exception {
		return FM_OK;
	}

	@Override
	public long printNoFMText(String text) throws Exception {
		return FM_OK;
	}

	@Override
	public long printPullPaper(long rowCount) throws Exception {
		return FM_OK;
	}

	@Override
	public long repeatedPrint(Date date, Long paragonNumber, String serialNumber)
			throws Exception {
		return FM_OK;
	}

	@Override
	public long repeatedPrint() throws Exception {
		return FM_OK;
	}

	@Override
	public long repeatedPrintLastParagon() throws Exception {
		return FM_OK;
	}

	@Override
	public boolean runSetup() {
		// Reports that setup did not run; loadSetup likewise does nothing.
		return false;
	}

	@Override
	public long setDate(Date date) throws Exception {
		return FM_OK;
	}

	@Override
	public long setEuro(Number exchangeRate, boolean euro) throws Exception {
		return FM_OK;
	}

	@Override
	public long setGlobalParameters(GlobalParameterBean bean, StringBuilder log)
			throws Exception {
		return FM_OK;
	}

	@Override
	public void setLocale(Locale locale) {}

	@Override
	public long subtotal(String description, Number subtotal, int type) throws Exception {
		return FM_OK;
	}

	@Override
	public long subtotalDiscount(String text, Number discount) throws Exception {
		return FM_OK;
	}

	@Override
	public long testFM() throws Exception {
		return FM_OK;
	}

	@Override
	public long unloadFM() throws Exception {
		return FM_OK;
	}

	@Override
	public long yearlyClosure(StringBuilder elj) throws Exception {
		return FM_OK;
	}

	@Override
	public int getTrainingModeType() {
		// Matches isTrainingModeSupported returning false.
		return TRAINING_MODE_NONE;
	}
	
	@Override
	public long confirmNote() throws Exception {
		return FM_OK;
	}

	
	@Override
	public String getSerialNumber() throws Exception {
	  // Unlike the other methods, this one throws rather than returning a status, so callers must
	  // catch the exception.
	  throw new Exception("Unsupported operation");
	}
	
	@Override
	public boolean searchFM() throws Exception {
	  // Throws rather than reporting whether a device was found.
	  throw new Exception("Unsupported operation");
	}

}
