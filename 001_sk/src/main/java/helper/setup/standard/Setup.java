/*
 * Holds the standard setup that XStream reads from and writes to XML: security mode, margin or
 * discount display, dealer and discount printing, copy counts, warehouse definitions, paragon
 * descriptions, archive, brokering and shuffle settings. Most fields get a default from their
 * initializer, but the wrapper-typed fields and nested objects can be null after loading. So init
 * must run after loading and before any getter that unboxes a Boolean, Integer, Long or Double,
 * since such a getter throws NullPointerException on null. Lists and nested objects are handed out
 * as the live references.
 */
package helper.setup.standard;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("StandardSetup")
public class Setup {
	/**
	 * File name constant for this setup; the class itself does no file access.
	 */
	public static final String FILE_NAME = "standard_setup.xml";
	/**
	 * Values for specialSecurityBehaviour.
	 */
	public static final int NORMAL_SECURITY_BEHAVIOUR = 0;
	public static final int CHANGE_USER_WITH_HIGHER_PRIVILEGES_FOR_PARAGON = 1;
	public static final int CHANGE_USER_ONLY_FOR_PARAGON = 2;
	/**
	 * Values for showMargeOrRabate; SHOW_NOTHING shares the value 0 with
	 * NORMAL_SECURITY_BEHAVIOUR, so the two sets are told apart only by the field that holds them.
	 */
	public static final int SHOW_NOTHING = 0;
	public static final int SHOW_MARGE = 1;
	public static final int SHOW_RABATE = 2;
	@XStreamAlias("SpecialSecurityBehaviour")
	private int specialSecurityBehaviour = 2;
	@XStreamAlias("ConfirmAccountForDiscount")
	private boolean confirmAccountForDiscount = true;
	@XStreamAlias("InformWhenSellToNegateAmount")
	private boolean informWhenSellToNegateAmount = true;
	@XStreamAlias("PrintCancelationParagonImmediately")
	private boolean printCancelationParagonImmediately = true;
	@XStreamAlias("OnlyFullParagonCancellation")
	private boolean onlyFullParagonCancellation = true;
	@XStreamAlias("ShowMargeOrRabate")
	private int showMargeOrRabate = SHOW_RABATE;
	@XStreamAlias("CanSetDealerForParagon")
	private boolean canSetDealerForParagon = false;
	/**
	 * Boolean wrappers rather than primitives; init turns a null from loading into false.
	 */
	@XStreamAlias("PrintDealerToParagon")
	private Boolean printDealerToParagon = false;
	@XStreamAlias("PrintPersonalCodeOnly")
	private Boolean printPersonalCodeOnly = false;
	@XStreamAlias("DealerForParagonRequired")
	private Boolean dealerForParagonRequired = false;
	@XStreamAlias("ParagonDescriptions")
	private List<ParagonDescription> paragonDescriptions = new ArrayList<ParagonDescription>();
	@XStreamAlias("WarehouseDefinitions")
	private List<WarehouseDefinition> warehouseDefinitions = new ArrayList<WarehouseDefinition>();
	@XStreamAlias("PrintDiscountOnSaleWithCommodity")
	private boolean printDiscountOnSaleWithCommodity = false;
	@XStreamAlias("PrintDiscountOnReturnWithCommodity")
	private boolean printDiscountOnReturnWithCommodity = true;
	@XStreamAlias("ShowConfirmPaymentDialog")
	private boolean showConfirmPaymentDialog = true;
	@XStreamAlias("ParagonWithDepositeCopyCount")
	private int paragonWithDepositeCopyCount = 1;
	@XStreamAlias("DailyClosureCopyCount")
	private int dailyClosureCopyCount = 0;
	@XStreamAlias("PrintCommodityOrderToWarehouse")
	private PrintCommodityOrderToWarehouse printCommodityOrderToWarehouse = new PrintCommodityOrderToWarehouse();
	/**
	 * Defaults to 19.0. init leaves a null here as null, and getDepositeVat returns the wrapper
	 * without unboxing it.
	 */
	@XStreamAlias("DepositeVat")
	private Double depositeVat = 19D;
	@XStreamAlias("CanGroupItem")
	private boolean canGroupItem = false;
	@XStreamAlias("CommodityListAmountPrecision")
	private int commodityListAmountPrecision = 3;
	@XStreamAlias("PrintAdditionalNameToOrderShip")
	private boolean printAdditionalNameToOrderShip = false;
	/**
	 * Integer defaulting to 1; init does not fill a null here, and the getter passes the wrapper
	 * through.
	 */
	@XStreamAlias("PaymentTypeDialogForPlus")
	private Integer paymentTypeDialogForPlus = 1;
	@XStreamAlias("ParagonDiscount")
	private boolean paragonDiscount = false;
	@XStreamAlias("MustBeCommodityOnStock")
	private boolean mustBeCommodityOnStock = false;
	@XStreamAlias("Archive")
	private Archive archive = new Archive();
	@XStreamAlias("FullCancelationParagonCopy")
	private Integer fullCancelationParagonCopy = 0;
	/**
	 * Defaults to 0 when the object is built normally, but init sets 100 when loading leaves it
	 * null, so the two paths give different values.
	 */
	@XStreamAlias("ActionRepeatTime")
	private Long actionRepeatTime = 0L;
	@XStreamAlias("ClearShuffleAfterClosure")
	private Boolean clearShuffleAfterClosure = false;
	@XStreamAlias("AddToShuffleWithOpenDay")
	private Double addToShuffleWithOpenDay = 0D;
	@XStreamAlias("BrokeringSetup")
	private List<BrokeringSetup> brokeringSetup = new ArrayList<BrokeringSetup>();
	/**
	 * Defaults to true, and init also turns a null into true, unlike the other Boolean flags,
	 * which become false.
	 */
	@XStreamAlias("PrintDailyCashSummaryConsolidated")
	private Boolean printDailyCashSummaryConsolidated = true;

	public boolean isPrintDailyCashSummaryConsolidated() {
		// Unboxes the Boolean, so this throws NullPointerException if init has not replaced a
		// null.
		return printDailyCashSummaryConsolidated;
	}

	public void setPrintDailyCashSummaryConsolidated(boolean value) {
		this.printDailyCashSummaryConsolidated = value;
	}

	public List<BrokeringSetup> getBrokeringSetup() {
		return brokeringSetup;
	}

	/**
	 * Replaces the list reference; a null passed here stays null until init runs again.
	 */
	public void setBrokeringSetup(List<BrokeringSetup> brokeringSetup) {
		this.brokeringSetup = brokeringSetup;
	}

	/**
	 * Unboxes the Double, so call init first after loading.
	 */
	public double getAddToShuffleWithOpenDay() {
		return addToShuffleWithOpenDay;
	}

	public void setAddToShuffleWithOpenDay(double addToShuffleWithOpenDay) {
		this.addToShuffleWithOpenDay = addToShuffleWithOpenDay;
	}

	public boolean isClearShuffleAfterClosure() {
		return clearShuffleAfterClosure;
	}

	public void setClearShuffleAfterClosure(boolean clearShuffle) {
		this.clearShuffleAfterClosure = clearShuffle;
	}

	public boolean isMustBeCommodityOnStock() {
		return mustBeCommodityOnStock;
	}

	public void setMustBeCommodityOnStock(boolean mustBeCommodityOnStock) {
		this.mustBeCommodityOnStock = mustBeCommodityOnStock;
	}

	public boolean isParagonDiscount() {
		return this.paragonDiscount;
	}

	public void setParagonDiscount(boolean paragonDiscount) {
		this.paragonDiscount = paragonDiscount;
	}

	public Integer getPaymentTypeDialogForPlus() {
		return paymentTypeDialogForPlus;
	}

	public void setPaymentTypeDialogForPlus(Integer paymentTypeDialogForPlus) {
		this.paymentTypeDialogForPlus = paymentTypeDialogForPlus;
	}

	public int getCommodityListAmountPrecision() {
		return commodityListAmountPrecision;
	}

	public void setCommodityListAmountPrecision(int commodityListAmountPrecision) {
		this.commodityListAmountPrecision = commodityListAmountPrecision;
	}

	public boolean isCanGroupItem() {
		return canGroupItem;
	}

	public void setCanGroupItem(boolean canGroup) {
		this.canGroupItem = canGroup;
	}

	/**
	 * Reads dailyClosureCopyCount, which defaults to 0 and has no setter here.
	 */
	public int getDayliClosureCopyCount() {
		return dailyClosureCopyCount;
	}

	public int getParagonWithDepositeCopyCount() {
		return paragonWithDepositeCopyCount;
	}

	public boolean isInformWhenSellToNegateAmount() {
		return informWhenSellToNegateAmount;
	}

	public boolean isConfirmAccountForDiscount() {
		return confirmAccountForDiscount;
	}

	public int getSpecialSecurityBehaviour() {
		return specialSecurityBehaviour;
	}

	public boolean isPrintCancelationParagonImmediately() {
		return printCancelationParagonImmediately;
	}

	public boolean isOnlyFullParagonCancellation() {
		return onlyFullParagonCancellation;
	}

	public int getShowMargeOrRabate() {
		return this.showMargeOrRabate;
	}

	/**
	 * The count and index getters work on paragonDescriptions. Valid indexes run from 0 to the
	 * count minus 1; any other index makes List.get throw IndexOutOfBoundsException.
	 */
	public int getParagonDescriptionCount() {
		return this.paragonDescriptions.size();
	}

	public ParagonDescription getParagonDescription(int index) {
		return this.paragonDescriptions.get(index);
	}

	/**
	 * The same indexing rule applies to warehouseDefinitions.
	 */
	public int getWarehouseDefinitionCount() {
		return this.warehouseDefinitions.size();
	}

	public WarehouseDefinition getWarehouseDefiniton(int index) {
		return this.warehouseDefinitions.get(index);
	}

	public boolean isCanSetDealerForParagon() {
		return canSetDealerForParagon;
	}

	/**
	 * These three getters unbox Boolean fields, which init sets to false when they are null.
	 */
	public boolean isPrintPersonalCodeOnly() {
		return printPersonalCodeOnly;
	}

	public boolean isPrintDealerToParagon() {
		return printDealerToParagon;
	}

	public boolean isDealerForParagonRequired() {
		return dealerForParagonRequired;
	}

	public boolean isPrintDiscountOnSaleWithCommodity() {
		return printDiscountOnSaleWithCommodity;
	}

	public boolean isPrintDiscountOnReturnWithCommodity() {
		return printDiscountOnReturnWithCommodity;
	}

	public boolean isShowConfirmPaymentDialog() {
		return showConfirmPaymentDialog;
	}

	/**
	 * Returns the nested object itself; after init it is never null.
	 */
	public PrintCommodityOrderToWarehouse getPrintCommodityOrderToWarehouse() {
		return this.printCommodityOrderToWarehouse;
	}

	public boolean isPrintAdditionalNameToOrderShip() {
		return printAdditionalNameToOrderShip;
	}

	public void setPrintAdditionalNameToOrderShip(boolean printAdditionalNameToOrderShip) {
		this.printAdditionalNameToOrderShip = printAdditionalNameToOrderShip;
	}

	public void setDepositeVat(Double vat) {
		this.depositeVat = vat;
	}

	public Double getDepositeVat() {
		return this.depositeVat;
	}

	public Archive getArchive() {
		return this.archive;
	}

	/**
	 * A null archive stays null until init runs again.
	 */
	public void setArchive(Archive archive) {
		this.archive = archive;
	}

	public void setFullCancelationParagonCopy(int copy) {
		this.fullCancelationParagonCopy = copy;
	}

	/**
	 * Unboxes the Integer; init turns a null into 0.
	 */
	public int getFullCancelationParagonCopy() {
		return fullCancelationParagonCopy;
	}

	public void setActionRepeatTime(long actionRepeatTime) {
	}

	/**
	 * Unboxes the Long; after init, a null from loading reads as 100.
	 */
	public long getActionRepeatTime() {
		return actionRepeatTime;
	}

	/**
	 * Replaces null lists, nested objects and wrapper fields with defaults and leaves present
	 * values unchanged; depositeVat and paymentTypeDialogForPlus are not touched. Each step acts
	 * only on null, so calling init again changes nothing.
	 */
	public void init() {
		if (warehouseDefinitions == null) {
			warehouseDefinitions = new ArrayList<WarehouseDefinition>();
		}
		if (paragonDescriptions == null) {
			paragonDescriptions = new ArrayList<ParagonDescription>();
		}
		if (printCommodityOrderToWarehouse == null) {
			printCommodityOrderToWarehouse = new PrintCommodityOrderToWarehouse();
		}
		if (archive == null) {
			archive = new Archive();
		}
		if (fullCancelationParagonCopy == null) {
			fullCancelationParagonCopy = 0;
		}
		if (actionRepeatTime == null) {
			actionRepeatTime = 100L;
		}
		if (clearShuffleAfterClosure == null) {
			clearShuffleAfterClosure = false;
		}
		if (addToShuffleWithOpenDay == null) {
			addToShuffleWithOpenDay = 0D;
		}
		if (dealerForParagonRequired == null) {
			dealerForParagonRequired = false;
		}
		if (printDealerToParagon == null) {
			printDealerToParagon = false;
		}
		if (printPersonalCodeOnly == null) {
			printPersonalCodeOnly = false;
		}
		if (brokeringSetup == null) {
			brokeringSetup = new ArrayList<BrokeringSetup>();
		}
		if (printDailyCashSummaryConsolidated == null) {
			printDailyCashSummaryConsolidated = true;
		}
	}

	public void prepareForSave() {
	}
}
