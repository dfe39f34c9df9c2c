package sk.tallemex.pos.data.dao;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.general.DbHolder;

/**
 * Setup of one POS: default company, customer and payment type, printing switches, version
 * numbers, day state and paragon limits.
 */
public class PosSetup extends DbHolder {

    private Long companyId = null;
    private Long customerId = null;
    private Long paymentTypeId = null;
    private Long secondaryDisplayedCurrencyId = null;
    private Integer posNumber;
    /**
     * The name, dkp, header and footer start as empty strings, not null.
     */
    private String posName = "";
    private String dkp = "";
    private boolean negativeSales = false;
    private boolean negateAmountReturnCommodity = false;
    private boolean actionPackPrintTogether = true;
    private boolean printCustomerAtParagon = true;
    private boolean printShipmentOrder = false;
    private boolean neededReturnCommodityReason = false;
    private boolean printPaymentSummaryWithDailyClosure = true;
    private String paragonHeader = "";
    private String paragonFooter = "";
    /**
     * Selling price with VAT defaults to zero decimal places.
     */
    private Integer sellingPriceWithVatPrecision = 0;
    private boolean saveBillAfterEveryOperation = false;
    /**
     * The advise amount for invoices starts at zero.
     */
    private Number adviseInvoice = Number.ZERO;
    private boolean allowOpenedBill = false;
    private int versionMajor = 1;
    private int versionMinor = 0;
    private int versionBuild = 0;
    private int versionRevision = 0;
    private boolean dayOpened = false;
    private boolean trainingMode = false;
    /**
     * Both times default to the moment this object is constructed, not to any stored value.
     */
    private Date firstTimeStart = new Date(System.currentTimeMillis());
    private Timestamp timeOfLastPrintedCommodityChanges = new Timestamp(System
            .currentTimeMillis());
    /**
     * Starts at zero until a rate is set.
     */
    private Number convertibleExchangeRate = Number.ZERO;
    private boolean euro = false;
    // paymentId kvoli roletam
    private Long coinListPaymentId = 0L;
    /**
     * Zoom defaults to 10 and room to 0.
     */
    private int actualZoom = 10;
    private int actualRoom = 0;
    private boolean printAlternateParagon = false;
    /**
     * Paragon limit starts at zero.
     */
    private Long paragonIdLimit = 0L;

    /**
     * @return time of last printed paragon commodity changes
     */
    public Timestamp getTimeOfLastPrintedCommodityChanges() {
        return timeOfLastPrintedCommodityChanges;
    }

    /**
     * @param timeOfLastPrintedCommodityChanges time of last printed paragon commodity changes
     */
    public void setTimeOfLastPrintedCommodityChanges(Timestamp timeOfLastPrintedCommodityChanges) {
        this.timeOfLastPrintedCommodityChanges = timeOfLastPrintedCommodityChanges;
    }

    /**
     * @return id of default customer
     */
    public Long getCustomerId() {
        return customerId;
    }

    /**
     * @param customerId id of default customer
     */
    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    /**
     * @return id of default company
     */
    public Long getCompanyId() {
        return companyId;
    }

    /**
     * @param companyId id of default company
     */
    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    /**
     * @return id of currency which is displayed as second
     */
    public Long getSecondaryDisplayedCurrencyId() {
        return secondaryDisplayedCurrencyId;
    }

    /**
     * @param secondaryDisplayedCurrencyId id of currency which is displayed as second
     */
    public void setSecondaryDisplayedCurrencyId(Long secondaryDisplayedCurrencyId) {
        this.secondaryDisplayedCurrencyId = secondaryDisplayedCurrencyId;
    }

    /**
     * @return name of this pos
     */
    public String getPosName() {
        return posName;
    }

    /**
     * @param posName name of this pos
     */
    public void setPosName(String posName) {
        this.posName = posName;
    }

    /**
     * @return pos number. pos id
     */
    public Integer getPosNumber() {
        return posNumber;
    }

    /**
     * @param posNumber pos number
     */
    public void setPosNumber(Integer posNumber) {
        this.posNumber = posNumber;
    }

    /**
     * @return dkp of this application
     */
    public String getDkp() {
        return dkp;
    }

    /**
     * @param dkp dkp of this application
     */
    public void setDkp(String dkp) {
        this.dkp = dkp;
    }

    /**
     * @return new records of pos setup
     */
    public static PosSetup create() {
        return new PosSetup();
    }

    /**
     * @param id
     * @return opened pos setup record
     */
    public static PosSetup open(Long id) {
        return sk.tallemex.pos.data.db.controller.PosSetup.open(id);
    }

    /**
     * @param ico
     * @param posNumber
     * @return opened pos setup record
     */
    public static PosSetup open(String ico, Integer posNumber) {
        // Two steps: the id is looked up by ico and POS number, then the record is opened by that
        // id.
        Long id = sk.tallemex.pos.data.db.controller.PosSetup.findId(ico, posNumber);
        return sk.tallemex.pos.data.db.controller.PosSetup.open(id);
    }

    public void close() {
        sk.tallemex.pos.data.db.controller.PosSetup.close(this);
    }

    /**
     * @throws SQLException
     */
    public PosSetup save() throws SQLException {
        return sk.tallemex.pos.data.db.controller.PosSetup.save(this);
    }

    public boolean isNegativeSales() {
        return negativeSales;
    }

    public void setNegativeSales(boolean negativeSales) {
        this.negativeSales = negativeSales;
    }

    public Long getPaymentTypeId() {
        return paymentTypeId;
    }

    public void setPaymentTypeId(Long paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
    }

    public boolean isNegateAmountReturnCommodity() {
        return negateAmountReturnCommodity;
    }

    public void setNegateAmountReturnCommodity(boolean negateAmountReturnCommodity) {
        this.negateAmountReturnCommodity = negateAmountReturnCommodity;
    }

    public void setParagonHeader(String paragonHeader) {
        this.paragonHeader = paragonHeader;
    }

    public String getParagonHeader() {
        return paragonHeader;
    }

    public void setParagonFooter(String footer) {
        this.paragonFooter = footer;
    }

    public String getParagonFooter() {
        return paragonFooter;
    }

    /**
     * Always false. No field backs it and nothing can change it.
     */
    public boolean getPrintVatTable() {
        return false;
    }

    public boolean isActionPackPrintTogether() {
        return actionPackPrintTogether;
    }

    public void setActionPackPrintTogether(boolean actionPackPrintTogether) {
        this.actionPackPrintTogether = actionPackPrintTogether;
    }

    public boolean isPrintCustomerAtParagon() {
        return printCustomerAtParagon;
    }

    public void setPrintCustomerAtParagon(boolean printCustomerAtParagon) {
        this.printCustomerAtParagon = printCustomerAtParagon;
    }

    public boolean isPrintShipmentOrder() {
        return printShipmentOrder;
    }

    public void setPrintShipmentOrder(boolean printShipmentOrder) {
        this.printShipmentOrder = printShipmentOrder;
    }

    public boolean isNeededReturnCommodityReason() {
        return neededReturnCommodityReason;
    }

    public void setNeededReturnCommodityReason(boolean neededReturnCommodityReason) {
        this.neededReturnCommodityReason = neededReturnCommodityReason;
    }

    /**
     * @return whether to print payment summary at the end of day closing
     */
    public boolean isPrintPaymentSummaryWithDailyClosure() {
        return printPaymentSummaryWithDailyClosure;
    }

    /**
     * @param printPaymentSummary whether to print payment summary at the end of day closing
     */
    public void setPrintPaymentSummaryWithDailyClosure(boolean printPaymentSummary) {
        this.printPaymentSummaryWithDailyClosure = printPaymentSummary;
    }

    /**
     * @return number of decimal places of selling price with vat
     */
    public Integer getSellingPriceWithVatPrecision() {
        return sellingPriceWithVatPrecision;
    }

    /**
     * @param sellingPriceWithVatPrecision number of decimal places of selling price with vat
     */
    public void setSellingPriceWithVatPrecision(Integer sellingPriceWithVatPrecision) {
        this.sellingPriceWithVatPrecision = sellingPriceWithVatPrecision;
    }

    /**
     * @return whether to save bill after every operation
     */

    public boolean isSaveBillAfterEveryOperation() {
        return saveBillAfterEveryOperation;
    }

    /**
     * @param saveBillAfterEveryOperation whether to save bill after every operation
     */
    public void setSaveBillAfterEveryOperation(boolean saveBillAfterEveryOperation) {
        this.saveBillAfterEveryOperation = saveBillAfterEveryOperation;
    }

    /**
     * @return advise amount when bill should have invoice
     */
    public Number getAdviseInvoice() {
        return adviseInvoice;
    }

    /**
     * @param adviseInvoice advise amount when bill should have invoice
     */
    public void setAdviseInvoice(Number adviseInvoice) {
        this.adviseInvoice = adviseInvoice;
    }

    public void setAllowOpenedBill(boolean allow) {
        allowOpenedBill = allow;
    }

    public boolean isAllowOpenedBill() {
        return allowOpenedBill;
    }

    public int getVersionBuild() {
        return versionBuild;
    }

    public void setVersionBuild(int versionBuild) {
        this.versionBuild = versionBuild;
    }

    public int getVersionMajor() {
        return versionMajor;
    }

    public void setVersionMajor(int versionMajor) {
        this.versionMajor = versionMajor;
    }

    public int getVersionMinor() {
        return versionMinor;
    }

    public void setVersionMinor(int versionMinor) {
        this.versionMinor = versionMinor;
    }

    public int getVersionRevision() {
        return versionRevision;
    }

    public void setVersionRevision(int versionRevision) {
        this.versionRevision = versionRevision;
    }

    public boolean isDayOpened() {
        return dayOpened;
    }

    public void setDayOpened(boolean dayOpened) {
        this.dayOpened = dayOpened;
    }

    public boolean isTrainingMode() {
        return trainingMode;
    }

    public void setTrainingMode(boolean trainingMode) {
        this.trainingMode = trainingMode;
    }

    public boolean isPrintAlternateParagon() {
        return printAlternateParagon;
    }

    public void setPrintAlternateParagon(boolean printAlternateParagon) {
        this.printAlternateParagon = printAlternateParagon;
    }

    public Date getFirstTimeStart() {
        return firstTimeStart;
    }

    public void setFirstTimeStart(Date firstTimeDate) {
        this.firstTimeStart = firstTimeDate;
    }

    public Number getConvertibleExchangeRate() {
        return convertibleExchangeRate;
    }

    public void setConvertibleExchangeRate(Number convertibleExchangeRate) {
        this.convertibleExchangeRate = convertibleExchangeRate;
    }

    public boolean isEuro() {
        return euro;
    }

    public void setEuro(boolean euro) {
        this.euro = euro;
    }

    /**
     * @return payment id where roles are printed
     */
    public Long getCoinListPaymentId() {
        return coinListPaymentId;
    }

    /**
     * @param coinListPaymentId payment id where roles are printed, null is stored as -1
     */
    public void setCoinListPaymentId(Long coinListPaymentId) {
        // Null is turned into -1, so after this setter the getter never returns null.
        if (coinListPaymentId == null)
            coinListPaymentId = -1l;
        this.coinListPaymentId = coinListPaymentId;
    }

    public void setActualZoom(int zoom) {
        actualZoom = zoom;
    }

    /**
     * @return actual zoom
     */
    public int getActualZoom() {
        return actualZoom;
    }

    public void setActualRoom(int room) {
        actualRoom = room;
    }

    /**
     * @return actual room
     */
    public int getActualRoom() {
        return actualRoom;
    }

    /**
     * @return paragon reset number
     */
    public Long getParagonIdLimit() {
        return paragonIdLimit;
    }

    /**
     * @param idLimit paragon reset number
     */
    public void setParagonIdLimit(Long idLimit) {
        // Stored as given, null included.
        paragonIdLimit = idLimit;
    }

}
