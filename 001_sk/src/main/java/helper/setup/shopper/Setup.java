/*
 * Holds the shopper terminal's settings as an XStream-mapped object. Three keyed tables (hard PLU
 * keys, preset tenders and discount levels) each pair a persisted list with a transient lookup
 * map. After XStream loads the object, readResolve fills defaults for null fields and sorts the
 * lists by index. init must then be called before the map-based getters reflect the loaded lists.
 * At runtime the map setters change only the maps, while the add and remove methods change a list
 * and rebuild its map. Before serialising, prepareForSave writes the hard PLU and discount level
 * maps back into their lists, so XStream stores the runtime state.
 */
package helper.setup.shopper;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import sk.tallemex.math.Number;

/**
 * 
 * Settings for Shopper
 */
@XStreamAlias("ShopperSetup")
public class Setup {
	protected static Logger logger = Logger.getLogger(Setup.class.toString());	
	
	/**
	 * These three constants match the codes documented for packedSaleBehaviour; the behaviour
	 * setters store any int without checking it against them.
	 */
	public static final int BEHAVIOUR_ONLY_FOR_ONE_REGISTRATION = 0;
	public static final int BEHAVIOUR_FOR_ONE_TRANSACTION = 1;
	public static final int BEHAVIOUR_UNTIL_PRESSED_AGAIN =2; 
	

	/**
	 * Kept as an Integer so a null left by loading can be replaced: readResolve sets it to 0, and
	 * getLogoutWhenInactive unboxes it, so it relies on that step.
	 */
	@XStreamAlias("LogoutWhenInactive")
	private Integer logoutWhenInactive = 0;	
	
	
	/**
	 * readResolve replaces a null with a new DataExchange, so getDataExchange does not return null
	 * after a load.
	 */
	@XStreamAlias("DataExchange")
	private DataExchange dataExchange = new DataExchange();

	/** If true plu is shown at receipt if hard plu key is used */
	@XStreamAlias("ShowPluAtParagonOnScreen")
    private boolean showPluAtParagonOnScreen = false;
	/**
	 * This is a Boolean wrapper; isShowUnitPriceAtParagonOnScreen unboxes it, so it depends on
	 * readResolve turning a null into false.
	 */
	@XStreamAlias("ShowUnitPriceAtParagonOnScreen")
	private Boolean showUnitPriceAtParagonOnScreen= false;
	
	
	@XStreamAlias("TouchScreen")	
	private boolean touchScreen = false;		
	
	@XStreamAlias("WithoutPcDisplay")
	private boolean withoutPcDisplay = false;
	
	@XStreamAlias("ConfirmPayedAmount")	
	private boolean confirmPayedAmount = false;		
	
	@XStreamAlias("PrivateLogin")	
	private boolean privateLogin = false;

	/** If true direct multiplication is allowed using hard plu key**/
	@XStreamAlias("DirectMultiplicationOnHardPlu")	
	private boolean directMultiplicationOnHardPlu = true;

	
	/** Behaviour when pressing symbol to record packed product sale
	 * 
	 * 	<p>	0 - only for one registration, 1 - for one transaction, 2 - until pressed again
	 */
	@XStreamAlias("PackedSaleBehaviour")			
	private int packedSaleBehaviour = 0;
	
	/**	second price behaviour	*/
	@XStreamAlias("SecondPriceBehaviour")
	private int secondPriceBehaviour = 0; 
	
	
	/**	behaviour of refund */
	@XStreamAlias("RefundBehaviour")	 
	private int refundBehaviour = 0;

	/**	behaviour of void operation */
	@XStreamAlias("VoidBehaviour")	 	
	private int voidBehaviour = 0;
	
	/**	behaviour of container return operation */
	@XStreamAlias("ContainerReturnBehaviour")
	private Integer containerReturnBehaviour = 0;	
	
	/** Key macro code, commands */
	@XStreamAlias("Macros")		
	private Map<Integer, List<Integer>> macros = new HashMap<Integer, List<Integer>>();

	/** Discount level table*/
	private transient Map<Integer, DiscountLevelHolder> discountLevels = new HashMap<Integer, DiscountLevelHolder>(); 	
	/**
	 * Persisted form of the discount level table. initDiscountLevels rebuilds the transient
	 * discountLevels map from it, and prepareForSave refills it from that map.
	 */
	@XStreamAlias("DiscountLevelList")
	private List<DiscountLevel> discountLevelList = new ArrayList<DiscountLevel>();
	
	/** table for preset tenders */		
	private transient Map<Integer, holder.PresetTender> presetTenders = new HashMap<Integer, holder.PresetTender>();
	/**
	 * initPresetTenders turns each entry into a holder.PresetTender in the transient presetTenders
	 * map, keyed by its tender index. When two entries share an index, the one later in the list
	 * wins.
	 */
	@XStreamAlias("PresetTenderList")
	private List<PresetTender> presetTenderList = new ArrayList<PresetTender>();
	
	/** table for hard plu keys */	
	private transient Map<Integer, String> hardPlus = new HashMap<Integer, String>();	
	/**
	 * Persisted hard PLU keys as index and commodity-code pairs. init fills the transient hardPlus
	 * map from it and prepareForSave rebuilds it from the map, so between those calls the map is
	 * the working copy.
	 */
	@XStreamAlias("HardPluList")
	private List<HardPlu> hardPluList = new ArrayList<HardPlu>();
	
	/** Subtotal absolute discount value */
	@XStreamAlias("SubtotalAbsoluteDiscount")
	private String subtotalAbsoluteDiscount = null;
	
	/** Commodity absolute discount value */
	@XStreamAlias("CommodityAbsoluteDiscount")
	private String commodityAbsoluteDiscount = null; 
		
	/** Use electronical scale also with weighted commodity */
	@XStreamAlias("UseElectronicalScaleWithWeightedCommodity")
	private boolean useElectronicalScaleWithWeightedCommodity = false;
	
	/** At subtotal receipt round final amount to smallest coin */
	@XStreamAlias("RoundSubtotalToSmallestCoin")
	private boolean roundSubtotalToSmallestCoin = false;
	
	/** Default price level */
	@XStreamAlias("DefaultPriceLevel")
	private Integer defaultPriceLevel = null;
	
	/** Maximum count of a sequentially repeated action, 9999 when not set */
	@XStreamAlias("ActionRepeatedMax")
	private Integer actionRepeatedMax = null;	
	
	/** Code of warehouse in mk sql server */
	@XStreamAlias("WarehouseCodeMkSql")
	private String warehouseCodeMkSql = "A";
	
	/** Code of selling type document in mk sql server */
	@XStreamAlias("SellingCodeMkSql")
	private String sellingCodeMkSql = "VPP";
	/** Code of shipment type document in mk sql server */	
	@XStreamAlias("ShipmentCodeMkSql")
	private String shipmentCodeMkSql = "VPF";
	
	/** To protect against saving of remaining data after finishing paragon */
	@XStreamAlias("SafeClosure")	
	private boolean safeClosure = false;
	
	/** Determines how to interpret keySymbol entered into key8x4.pld file
	 * 
	 * keyText8x4 = true - 4 rows and 8 columns for key matrix
	 * keyText8x4 = false - 7 rows and 7 columns or less for key matrix
	 * 
	 */	
	@XStreamAlias("KeyText8x4")
	private Boolean keyText8x4 = true;
	
	/** 0 - both main and secondary are the same, 1 - top exceptional coins to high 2 - bottom exceptional coins to low*/
	@XStreamAlias("CoinListType")		
	private Integer coinListType= 0; 
	
	/** If true server prints message (to paragon) when server confirms that shopper messageText is received */
	@XStreamAlias("PrintMessageToParagon")			
	private Boolean printMessageToParagon= false;
	
	/** 0 - number , 1- uppercase, 2- lowercase */	
	@XStreamAlias("KeyboardLayerWhenTextInput")		
	private Integer keyboardLayerWhenTextInput = 0;
	
	/** true mean erase data from previous finished paragon, false do not erase */	
	@XStreamAlias("EraseCommodityOrderWhenPrint")		
	private Boolean eraseCommodityOrderWhenPrint = true;
	
	
	/** Shopper client actions can be automatically perform at axact time       */	
	@XStreamAlias("HappyHours")			
	private List<HappyHour> happyHourList = new ArrayList<HappyHour>();
	
	/** Path to events log directory */
	@XStreamAlias("EventLogDirectory")
	private String eventLogDir = "";
	
	/**
	 * There are five command slots, each a command string paired with a remote flag. readResolve
	 * replaces a null string with an empty one and a null flag with false.
	 */
	@XStreamAlias("ExecuteCommand1")
	private String executeCommand1 = "";
	@XStreamAlias("RemoteExecuteCommand1")
	private Boolean remoteExecuteCommand1 = false;	
	
	@XStreamAlias("ExecuteCommand2")
	private String executeCommand2 = "";	
	@XStreamAlias("RemoteExecuteCommand2")
	private Boolean remoteExecuteCommand2 = false;	

	@XStreamAlias("ExecuteCommand3")
	private String executeCommand3 = "";
	@XStreamAlias("RemoteExecuteCommand3")
	private Boolean remoteExecuteCommand3 = false;	

	@XStreamAlias("ExecuteCommand4")
	private String executeCommand4 = "";
	@XStreamAlias("RemoteExecuteCommand4")
	private Boolean remoteExecuteCommand4 = false;	

	@XStreamAlias("ExecuteCommand5")
	private String executeCommand5 = "";
	@XStreamAlias("RemoteExecuteCommand5")
	private Boolean remoteExecuteCommand5 = false;	
	
	/**
	 * readResolve replaces a null with a new LoyaltyBonus.
	 */
	@XStreamAlias("LoyaltyBonus")
	private LoyaltyBonus loyaltyBonus = new LoyaltyBonus();

	/** Path to events log directory */
	public String getEventLogDir() {
		return eventLogDir;
	}

	/** Path to events log directory */
	public void setEventLogDir(String eventLogDir) {
		this.eventLogDir = eventLogDir;
	}
	
	public DataExchange getDataExchange() {
		return dataExchange;
	}
	
	public void setDataExchange(DataExchange dataExchange) {
		this.dataExchange = dataExchange;
	}	
	
	/**
	 * Unboxes the Integer field, so it relies on readResolve having replaced a null with 0.
	 */
	public int getKeyboardLayerWhenTextInput() {
		return keyboardLayerWhenTextInput;
	}

	public void setKeyboardLayerWhenTextInput(int layer) {
		this.keyboardLayerWhenTextInput = layer;
	}		
	
	public boolean isPrintMessageToParagon() {
		return printMessageToParagon;
	}

	public void setPrintMessageToParagon(boolean printMessageToParagon) {
		this.printMessageToParagon = printMessageToParagon;
	}
	
	public boolean isSafeClosure() {
		return safeClosure;
	}

	public void setSafeClosure(boolean safeClosure) {
		this.safeClosure = safeClosure;
	}

	/**
	 * If loading leaves the three code fields null, readResolve restores their defaults of A, VPP
	 * and VPF.
	 */
	public String getWarehouseCodeMkSql() {
		return warehouseCodeMkSql;
	}

	public void setWarehouseCodeMkSql(String warehouseCodeMkSql) {
		this.warehouseCodeMkSql = warehouseCodeMkSql;
	}

	public String getSellingCodeMkSql() {
		return sellingCodeMkSql;
	}

	public void setSellingCodeMkSql(String sellingCodeMkSql) {
		this.sellingCodeMkSql = sellingCodeMkSql;
	}

	public String getShipmentCodeMkSql() {
		return shipmentCodeMkSql;
	}

	public void setShipmentCodeMkSql(String shipmentCodeMkSql) {
		this.shipmentCodeMkSql = shipmentCodeMkSql;
	}
	


	/**
	 * A null value means not configured and is reported as 9999, so callers always get a number. A
	 * value that is set, including 0, is returned as stored.
	 */
	public Integer getActionRepeatedMax() {
		if(actionRepeatedMax==null){
			return 9999;
		}
		else{
			return actionRepeatedMax;
		}
	}
	public void setActionRepeatedMax(Integer actionRepeatedMax) {
		this.actionRepeatedMax = actionRepeatedMax;
	}	
	
	/**
	 * Unlike getActionRepeatedMax there is no fallback here: null is returned when the level is
	 * not configured.
	 */
	public Integer getDefaultPriceLevel() {
		return defaultPriceLevel;
	}
	
	public void setDefaultPriceLevel(Integer defaultPriceLevel) {
		this.defaultPriceLevel = defaultPriceLevel;
	}
	
	public boolean isRoundSubtotalToSmallestCoin() {
		return roundSubtotalToSmallestCoin;
	}
	
	public void setRoundSubtotalToSmallestCoin(boolean roundSubtotalToSmallestCoin) {
		this.roundSubtotalToSmallestCoin = roundSubtotalToSmallestCoin;
	}
	
	public boolean isUseElectronicalScaleWithWeightedCommodity() {
		return useElectronicalScaleWithWeightedCommodity;
	}
	
	public void setUseElectronicalScaleWithWeightedCommodity(boolean useElectroinicalScaleWithWeightedCommodity) {
		this.useElectronicalScaleWithWeightedCommodity = useElectroinicalScaleWithWeightedCommodity;
	}
	

	public boolean isDirectMultiplicationOnHardPlu() {
		return directMultiplicationOnHardPlu;
	}
	
	public boolean isConfirmPayedAmount() {
		return confirmPayedAmount;
	}
	
	public boolean isTouchScreen() {
		return touchScreen;
	}

	public boolean isPrivateLogin() {
		return privateLogin;
	}

	/**
	 * Returns the raw code; nothing in this class limits it to the BEHAVIOUR_ constants.
	 */
	public int getPackedSaleBehaviour() {
		return packedSaleBehaviour;
	}
	
	public int getSecondPriceBehaviour() {
		return secondPriceBehaviour;
	}
	
	public int getRefundBehaviour() {
		return refundBehaviour;
	}
	
	public int getVoidBehaviour() {
		return voidBehaviour;
	}
	
	/**
	 * Unboxes the Integer field, which readResolve guarantees is not null after a load.
	 */
	public int getContainerReturnBehaviour() {
		return containerReturnBehaviour;
	}

			
	/**
	 * Counts the persisted list, not the discountLevels map. A level added only through
	 * setDiscountLevel is not counted until prepareForSave copies it into the list.
	 */
	public int getDiscountLevelCount() {
		return discountLevelList.size();
	}
	
	/**
	 * The index is a position in the list, not a discount index. After readResolve the list is
	 * sorted by discount index, but addDiscountLevel appends at the end.
	 */
	public DiscountLevel getDiscountLevelAt(int index) {
		return discountLevelList.get(index);
	}
	
	/**
	 * Appends to the list, then rebuilds the whole map from it. This drops any map-only change
	 * made with setDiscountLevel since the last prepareForSave.
	 */
	public void addDiscountLevel(DiscountLevel discount) {
		discountLevelList.add(discount);
		initDiscountLevels();
	}

	/**
	 * Removes by list position, so a bad position throws IndexOutOfBoundsException from
	 * List.remove. It then rebuilds the map and returns true whenever it returns normally.
	 */
	public boolean removeDiscountLevelAt(int index) {
		discountLevelList.remove(index);
		initDiscountLevels();
		return true;
	}

	/**
	 * Changes only the map. An existing holder gets the new amount and keeps its text; a new index
	 * gets a holder with empty text. Example: setDiscountLevel(3, x) with no level 3 maps 3 to a
	 * holder of x and "", so getDiscountText(3) then returns "".
	 */
	public void setDiscountLevel(Integer levelIndex, Number relativeDiscount) {
		DiscountLevelHolder h = null; 
		if(discountLevels.containsKey(levelIndex)){
			h = discountLevels.get(levelIndex);
			h.setDiscountAmount(relativeDiscount);
		}
		else{
			h = new DiscountLevelHolder(relativeDiscount,"");
		}
		discountLevels.put(levelIndex, h);
	}

	

	/**
	 * Returns null when no holder is mapped for the index, so callers must tell a missing level
	 * apart from a zero discount.
	 */
	public Number getDiscountLevel(Integer levelIndex) {
		if(discountLevels.get(levelIndex)==null){
			return null;
		}
		else{
			return discountLevels.get(levelIndex).getDiscountAmount();
		}
	
	}
	/**
	 * Returns an empty string rather than null for an unknown index.
	 */
	public String getDiscountText(Integer levelIndex) {
		if(discountLevels.get(levelIndex)==null){
			return "";
		} else
		{
			return discountLevels.get(levelIndex).getDiscountText();
		}
	}	
	public int getPresetTenderCount() {
		return presetTenderList.size();
	}
	
	public PresetTender getPresetTenderAt(int index) {
		return presetTenderList.get(index);
	}
	
	/**
	 * Appends to the list and rebuilds presetTenders from the whole list. An appended entry with a
	 * null or empty currency gets SKK during that rebuild.
	 */
	public void addPresetTender(PresetTender tender) {
		presetTenderList.add(tender);		
		initPresetTenders();
	} 

	/**
	 * Behaves like removeDiscountLevelAt: it removes by list position, rebuilds the map, and
	 * returns true whenever it returns normally.
	 */
	public boolean removePresetTenderAt(int index) {
		presetTenderList.remove(index);
		initPresetTenders(); 
		return true;
	}
	
	/**
	 * The next addPresetTender, removePresetTenderAt or init rebuilds the map from the list, so a
	 * tender set here is discarded by any of them.
	 */
	public void setPresetTender(Integer index, holder.PresetTender tender) {
		presetTenders.put(index, tender);	
	}
	/**
	 * Returns null when no tender is mapped for the index.
	 */
	public holder.PresetTender getPresetTender(Integer index) {
		return presetTenders.get(index);
	}

	
	/**
	 * Changes only the map. getHardPlusCount and getHardPluAt read the list, which catches up only
	 * when prepareForSave rebuilds it.
	 */
	public void setHardPlu(Integer index, String commodityCode) {
		hardPlus.put(index, commodityCode);
	}
	/**
	 * Returns null when no commodity code is mapped to the key index.
	 */
	public String getHardPlu(Integer index) {
		
		return hardPlus.get(index);
	}

	
	

	public void setConfirmPayedAmount(boolean confirmPayedAmount) {
		this.confirmPayedAmount = confirmPayedAmount;
	}
	

	
	public void setDirectMultiplicationOnHardPlu(boolean directMultiplicationOnHardPlu) {
		this.directMultiplicationOnHardPlu = directMultiplicationOnHardPlu;
	}	
	public void setTouchScreen(boolean touchScreen) {
		this.touchScreen =	touchScreen;
	}
	public void setPrivateLogin(boolean privateLogin) {
		this.privateLogin =	privateLogin;
	}	
	public void setPackedSaleBehaviour(int packedSaleBehaviour) {
		this.packedSaleBehaviour = packedSaleBehaviour;
	}
	public void setRefundBehaviour(int refundBehaviour) {
		this.refundBehaviour = refundBehaviour;
	}	

	public boolean isWithoutPcDisplay() {
		return withoutPcDisplay;
	}

	public void setWithoutPcDisplay(boolean withoutPcDisplay) {
		this.withoutPcDisplay = withoutPcDisplay;
	}
	
	
	public void setSecondPriceBehaviour(int secondPriceBehaviour) {
		this.secondPriceBehaviour = secondPriceBehaviour;
	}		
	
	public void setVoidBehaviour(int voidBehaviour) {
		this.voidBehaviour = voidBehaviour;
	}	
	
	public void setContainerReturnBehaviour(int containerReturnBehaviour) {
		this.containerReturnBehaviour = containerReturnBehaviour;
	}
	
	
	
	
	/**
	 * Parses the stored text on each call. Any exception while building the Number, for example
	 * from text that is not a number, gives Number.ZERO instead of failing.
	 */
	public Number getCommodityAbsoluteDiscount() {
		try{
			return new Number(commodityAbsoluteDiscount);
		}
		catch(Exception e){
			return Number.ZERO;
		}
	}

	/**
	 * Stores the text form of the Number. The argument must not be null, because toString is
	 * called on it.
	 */
	public void setCommodityAbsoluteDiscount(Number commodityAbsoluteDiscount) {
		this.commodityAbsoluteDiscount = commodityAbsoluteDiscount.toString(); 
	}
	
	public boolean isShowPluAtParagonOnScreen() {
		return showPluAtParagonOnScreen;
	}

	public void setShowPluAtParagonOnScreen(boolean showPluAtParagonOnScreen) {
		this.showPluAtParagonOnScreen = showPluAtParagonOnScreen;
	}	
	
	public boolean isShowUnitPriceAtParagonOnScreen() {
		return showUnitPriceAtParagonOnScreen;
	}
	public void setShowUnitPriceAtParagonOnScreen(boolean showUnitPriceAtParagonOnScreen) {
		this.showUnitPriceAtParagonOnScreen = showUnitPriceAtParagonOnScreen;
	}	
	/**
	 * Follows the same parse-or-ZERO rule as getCommodityAbsoluteDiscount.
	 */
	public Number getSubtotalAbsoluteDiscount() {
		try{
			return new Number(subtotalAbsoluteDiscount);
		}
		catch(Exception e){
			return Number.ZERO;
		}
	}

	/**
	 * The argument must not be null, because its toString is stored.
	 */
	public void setSubtotalAbsoluteDiscount(Number subtotalAbsoluteDiscount) {
		this.subtotalAbsoluteDiscount = subtotalAbsoluteDiscount.toString(); 
	}
	
	/** 0 - both main and secondary are the same, 1 - top exceptional coins to high 2 - bottom exceptional coins to low*/
	public int getCoinListType() {
		
		return this.coinListType;
	}
	
	/** 0 - both main and secondary are the same, 1 - top exceptional coins to high 2 - bottom exceptional coins to low*/
	public void setCoinListType(int coinListType) {
		this.coinListType = coinListType;
	}

	
	/**
	 * Unboxes the Boolean field, so it relies on readResolve having replaced a null with true.
	 */
	public boolean isKeyText8x4() {
		return keyText8x4;
	}

	public void setKeyText8x4(boolean keyText8x4) {
		this.keyText8x4 = keyText8x4;
	}

	public boolean isEraseCommodityOrderWhenPrint() {
		return eraseCommodityOrderWhenPrint;
	}

	public void setEraseCommodityOrderWhenPrint(boolean eraseCommodityOrderWhenPrint) {
		this.eraseCommodityOrderWhenPrint = eraseCommodityOrderWhenPrint;
	}

	/**
	 * Unboxes the Integer field, which readResolve sets to 0 when loading leaves it null.
	 */
	public int getLogoutWhenInactive() {
		return logoutWhenInactive;
	}

	public void setLogoutWhenInactive(int secunds) {
		this.logoutWhenInactive = secunds;
	}

	
	public String getExecuteCommand1(){
		return executeCommand1;
	}
	public void setExecuteCommand1(String command) {
		executeCommand1 = command;
	}
	
	/**
	 * This and the other remote flag getters unbox Boolean fields that readResolve defaults to
	 * false.
	 */
	public boolean isRemoteExecuteCommand1(){
		return remoteExecuteCommand1;
	}	
	public void setRemoteExecuteCommand1(boolean remoteExecuteCommand1) {
		this.remoteExecuteCommand1 = remoteExecuteCommand1;
	}	
	
	
	public String getExecuteCommand2(){
		return executeCommand2;
	}	
	public void setExecuteCommand2(String command) {
		executeCommand2 = command;
	}
	
	public boolean isRemoteExecuteCommand2(){
		return remoteExecuteCommand2;
	}	
	public void setRemoteExecuteCommand2(boolean remoteExecuteCommand2) {
		this.remoteExecuteCommand2 = remoteExecuteCommand2;
	}	
		
	public String getExecuteCommand3(){
		return executeCommand3;
	}	
	public void setExecuteCommand3(String command) {
		executeCommand3 = command;
	}	
	
	public boolean isRemoteExecuteCommand3(){
		return remoteExecuteCommand3;
	}	
	public void setRemoteExecuteCommand3(boolean remoteExecuteCommand3) {
		this.remoteExecuteCommand3 = remoteExecuteCommand3;
	}	
	
	public String getExecuteCommand4(){
		return executeCommand4;
	}	
	public void setExecuteCommand4(String command) {
		executeCommand4 = command;
	}
	
	public boolean isRemoteExecuteCommand4(){
		return remoteExecuteCommand4;
	}	
	public void setRemoteExecuteCommand4(boolean remoteExecuteCommand4) {
		this.remoteExecuteCommand4 = remoteExecuteCommand4;
	}	
	
	public String getExecuteCommand5(){
		return executeCommand5;
	}	
	public void setExecuteCommand5(String command) {
		executeCommand5 = command;
	}

	public boolean isRemoteExecuteCommand5(){
		return remoteExecuteCommand5;
	}	
	public void setRemoteExecuteCommand5(boolean remoteExecuteCommand5) {
		this.remoteExecuteCommand5 = remoteExecuteCommand5;
	}

	public LoyaltyBonus getLoyaltyBonus() {
		return loyaltyBonus;
	}

	public void setLoyaltyBonus(LoyaltyBonus loyaltyBonus) {
		this.loyaltyBonus  = loyaltyBonus;
	}
	 
	/**
	 * Rebuilds all three lookup maps from the persisted lists. It clears rather than merges, so
	 * calling it again discards any map-only changes. A null map is created instead of cleared.
	 */
	public void init() {
		if (hardPlus == null) {
			hardPlus = new HashMap<Integer, String>();
		} else {
			hardPlus.clear();
		}
		// The map holds one entry per index, so when the list has duplicate indexes the later
		// entry wins.
		if (hardPluList != null) {
			for (HardPlu plu : hardPluList) {
				hardPlus.put(plu.getHardPluIndex(), plu.getCommodityCode());
			}
		}
		initPresetTenders();
		initDiscountLevels();
	
		// Round-trips each absolute discount through its getter and setter to normalise the stored
		// text. Text that makes the Number constructor throw becomes the text of Number.ZERO.
		setSubtotalAbsoluteDiscount(getSubtotalAbsoluteDiscount());
		setCommodityAbsoluteDiscount(getCommodityAbsoluteDiscount());
	}

	/**
	 * Each list entry becomes a new holder.PresetTender keyed by its tender index. A null or empty
	 * currency is set to SKK on both the map copy and the list entry, so the next save also writes
	 * the default.
	 */
	private void initPresetTenders() {
		if (presetTenders == null) {
			presetTenders = new HashMap<Integer, holder.PresetTender>();
		} else {
			presetTenders.clear();
		}
		if (presetTenderList != null) {
			for (PresetTender tender : presetTenderList) {
				holder.PresetTender t = new holder.PresetTender();
				// Unlike the absolute discount getters, nothing catches an exception here, so an
				// amount the Number constructor rejects stops the rebuild.
				t.setTenderAmount(new Number(tender.getTenderAmount()));
				t.setTenderCurrency(tender.getTenderCurrency());			
				if(t.getTenderCurrency()==null || t.getTenderCurrency().equals("")){
					t.setTenderCurrency("SKK");
					tender.setTenderCurrency("SKK");
				}
				presetTenders.put(tender.getTenderIndex(), t);
			}
		}
	}
	
	/**
	 * Also makes sure macros is not null. Every path that rebuilds discount levels (init,
	 * addDiscountLevel, removeDiscountLevelAt) therefore leaves getMacros returning a map, since
	 * readResolve does not check it.
	 */
	private void initDiscountLevels() {
		if (discountLevels == null) {
			discountLevels = new HashMap<Integer, DiscountLevelHolder>();
		} else {
			discountLevels.clear();
		}
		if (discountLevelList != null) {
			for (DiscountLevel discount : discountLevelList) {
				DiscountLevelHolder h = new DiscountLevelHolder(new Number(discount.getDiscountAmount()), discount.getDiscountText());
				discountLevels.put(discount.getDiscountIndex(), h);
			}
		}	
		
		if (macros == null) {
			macros = new HashMap<Integer, List<Integer>>();
		}			
	}



	/**
	 * Copies the hard PLU and discount level maps back into their lists in HashMap key order, so
	 * the saved lists need not be sorted; readResolve sorts them again on the next load.
	 */
	public void prepareForSave() {
		if (hardPluList == null) {
			hardPluList = new ArrayList<HardPlu>();
		} else {
			hardPluList.clear();
		}
		
		// Iterating the map yields each hard PLU index once, even if the old list held duplicates.
		Set<Integer> keys = hardPlus.keySet();				
		for (Integer key : keys) {			
			hardPluList.add(new HardPlu(key, hardPlus.get(key)));
		}
		
		// The preset tender list is kept as it is, so XStream writes it; map-only changes made
		// through setPresetTender are not copied back.
		if (presetTenderList == null) {
			presetTenderList = new ArrayList<PresetTender>();
		}
		if (discountLevelList == null) {
			discountLevels = new HashMap<Integer, DiscountLevelHolder>();
		} else {
			discountLevelList.clear();
		}
		
		// Each discount amount is stored as the double returned by doubleValue, along with the
		// holder's text.
		keys = discountLevels.keySet();				
		for (Integer key : keys) {			
			discountLevelList.add(new DiscountLevel(key, discountLevels.get(key).getDiscountAmount().doubleValue(), discountLevels.get(key).getDiscountText()));
		}
	}

	/**
	 * Counts the list, not the map, so keys set only through setHardPlu(Integer, String) are not
	 * counted until prepareForSave.
	 */
	public int getHardPlusCount() {
		return hardPluList.size();
	}

	public HardPlu getHardPluAt(int index) {
		return hardPluList.get(index);
	}

	/**
	 * Removes by list position, then drops the map entry for that element's index. A bad position
	 * throws before the map is touched.
	 */
	public void removeHardPlu(int index) {
		HardPlu h =	hardPluList.remove(index);
		hardPlus.remove(h.getHardPluIndex());
	}

	/**
	 * Replaces any key with the same index. When the map already has that index, the map entry and
	 * the first list element with it are removed before the new object is appended and mapped. The
	 * old list element is looked for only when the map has the index, so list and map must be in
	 * step, as after init. Example: with 5 mapped to code A, passing index 5 and code B leaves one
	 * list element for 5, now at the end, and maps 5 to B.
	 */
	public void setHardPlu(HardPlu hardPlu) {

		if(hardPlus.containsKey(hardPlu.getHardPluIndex())){
			hardPlus.remove(hardPlu.getHardPluIndex());			
			for(int i = 0; i < hardPluList.size(); i++){
				if(hardPluList.get(i).getHardPluIndex()==hardPlu.getHardPluIndex()){
					hardPluList.remove(i);
					break;
				}
			}
		}
		hardPluList.add(hardPlu);
		
		hardPlus.put(hardPlu.getHardPluIndex(), hardPlu.getCommodityCode());
		
	}

	/**
	 * Returns the list itself, so a caller's changes to it are what XStream saves.
	 */
	public List<HappyHour> getHappyHours() {		
		return happyHourList;
	}

	public void setHappyHours(List<HappyHour> happyHourList) {
		this.happyHourList = happyHourList;
	}

	/**
	 * Returns the live map, so a caller's changes to it are saved.
	 */
	public Map<Integer, List<Integer>> getMacros() {
		return macros;
	}
	
	// fills defaults and sorts lists after loading from xml file
	protected Object readResolve() {
		
		// A wrapper field that is still null after loading gets the same default as its
		// initialiser, so the getters that unbox it do not throw NullPointerException.
		if (keyText8x4 == null) {
			keyText8x4 = true;
		} 
		if (hardPluList == null) {
			hardPluList = new ArrayList<HardPlu>();
		} 
		// Sorting by index makes the position-based getters walk entries in index order right
		// after a load, even though prepareForSave writes the lists in map order. Example: saved
		// indexes 7, 2 and 4 come back as 2, 4 and 7.
		Collections.sort(hardPluList, new Comparator<HardPlu>() {

			public int compare(HardPlu o1, HardPlu o2) {
				return o1.getHardPluIndex() -o2.getHardPluIndex();				
			} });
		
		if (discountLevelList == null) {
			discountLevelList = new ArrayList<DiscountLevel>();
		} 
		Collections.sort(discountLevelList, new Comparator<DiscountLevel>() {

			public int compare(DiscountLevel o1, DiscountLevel o2) {
				return o1.getDiscountIndex() -o2.getDiscountIndex();				
			} });	
		if (presetTenderList == null) {
			presetTenderList = new ArrayList<PresetTender>();
		} 
		Collections.sort(presetTenderList, new Comparator<PresetTender>() {

			public int compare(PresetTender o1, PresetTender o2) {
				return o1.getTenderIndex() -o2.getTenderIndex();				
			} });						


		if (coinListType == null) {
			coinListType = 0;
		}
		
		if (printMessageToParagon == null) {
			printMessageToParagon = false;
		}		

		if (keyboardLayerWhenTextInput == null) {
			keyboardLayerWhenTextInput = 0;
		}

		if (dataExchange == null) {
			dataExchange = new DataExchange();
		}
		if (eraseCommodityOrderWhenPrint == null) {
			eraseCommodityOrderWhenPrint = true;
		}	
		
		if (logoutWhenInactive == null) {
			logoutWhenInactive = 0;
		}
		
		if (happyHourList == null) {
			happyHourList = new ArrayList<HappyHour>();
		}
		
		if (eventLogDir == null) {
			eventLogDir = "";
		}
		
		if (containerReturnBehaviour == null) {
			containerReturnBehaviour = 0;
		}
		
		if (shipmentCodeMkSql == null) {
			shipmentCodeMkSql = "VPF";
		}		
		if (sellingCodeMkSql == null) {
			sellingCodeMkSql = "VPP";
		}	
		if (warehouseCodeMkSql == null) {
			warehouseCodeMkSql = "A";
		}		
		
		if (executeCommand1 == null) {
			executeCommand1 = "";
		}
	
		if (remoteExecuteCommand1 == null) {
			remoteExecuteCommand1 = false;
		}		
		
		if (executeCommand2 == null) {
			executeCommand2 = "";
		}		
		if (remoteExecuteCommand2 == null) {
			remoteExecuteCommand2 = false;
		}	
		
		if (executeCommand3 == null) {
			executeCommand3 = "";
		}		
		if (remoteExecuteCommand3 == null) {
			remoteExecuteCommand3 = false;
		}	
		
		if (executeCommand4 == null) {
			executeCommand4 = "";
		}		
		if (remoteExecuteCommand4 == null) {
			remoteExecuteCommand4 = false;
		}

		if (executeCommand5 == null) {
			executeCommand5 = "";
		}		
		if (remoteExecuteCommand5 == null) {
			remoteExecuteCommand5 = false;
		}
		
		if (loyaltyBonus == null) {
			loyaltyBonus = new LoyaltyBonus();
		}
		
		if (showUnitPriceAtParagonOnScreen == null) {
			showUnitPriceAtParagonOnScreen = false;
		}			
		
		// Returns this same instance, so XStream keeps the object it just filled.
		return this;
	}
}
