/*
 * Holds restaurant options as a plain bean: flags, a server port, a client string, screen position
 * numbers, a desk selection schema string and a kitchen order setting. Each has a getter and a
 * setter. Fields start with fixed defaults, mostly false, zero or empty. The list of kitchen order
 * modes has no setter, and its getter builds it lazily with four class names on first use.
 */
package sk.tallemex.pos.setup.bean;

import java.util.ArrayList;
import java.util.List;

public class RestaurantSetup
{
	private boolean quickBillEnabled = false;
	private boolean tryToLoginAfterLogout = false;
	private boolean openDeskSelectionAfterLogin = false;
	private boolean dontDisplayBillSelectionForOneBillsTable = false;
	/**
	 * A boxed Integer, so setServerPort can store null and getServerPort will then return null.
	 */
	private Integer serverPort = 5556;
	/**
	 * Starts as an empty string rather than null, and graphicalDeskSelectionSchema does the same.
	 */
	private String clients = "";
	private boolean virtualTable = false;
	private boolean hashSortimentToMemory =false;
	/**
	 * Plain ints that start at 0 until set.
	 */
	private int showTablesAtScreenX = 0;
	private int showTablesAtScreenY = 0;
	private boolean showSortimentAtRootAfterParagonClosed = false;
	private boolean sortCommodityBySortimentIndex = false;
	private boolean totalVoidPrintOrderToKitchen = false;
	private String graphicalDeskSelectionSchema = "";
	/**
	 * Null until getOrderToKitchenModes first runs.
	 */
	private List<String> orderToKitchenModes;
	/**
	 * Has no default, so getOrderToKitchen returns null until setOrderToKitchen is called.
	 */
	private String orderToKitchen;



	/**
	 * Builds the list on the first call and returns that same mutable ArrayList every time after
	 * that. Entries a caller adds or removes are seen by every later caller. The four entries are
	 * fully qualified class names in the sk.tallemex.pos.orderprint package.
	 */
	public List<String> getOrderToKitchenModes() {
		if(orderToKitchenModes == null) {
			orderToKitchenModes = new ArrayList<String>();
			orderToKitchenModes.add("sk.tallemex.pos.orderprint.Mode1");
			orderToKitchenModes.add("sk.tallemex.pos.orderprint.Mode2");
			orderToKitchenModes.add("sk.tallemex.pos.orderprint.Mode3");
			orderToKitchenModes.add("sk.tallemex.pos.orderprint.Mode4");
		}
		return orderToKitchenModes;
	}

	public boolean isOpenDeskSelectionAfterLogin() {
		return openDeskSelectionAfterLogin;
	}

	public void setOpenDeskSelectionAfterLogin(boolean openDeskSelectionAfterLogin) {
		this.openDeskSelectionAfterLogin = openDeskSelectionAfterLogin;
	}

	public boolean isQuickBillEnabled() {
		return quickBillEnabled;
	}

	public void setQuickBillEnabled(boolean quickBillEnabled) {
		this.quickBillEnabled = quickBillEnabled;
	}

	public boolean isTryToLoginAfterLogout() {
		return tryToLoginAfterLogout;
	}

	public void setTryToLoginAfterLogout(boolean tryLoginAfterLogout) {
		this.tryToLoginAfterLogout = tryLoginAfterLogout;
	}

	public boolean isDontDisplayBillSelectionForOneBillsTable() {
		return dontDisplayBillSelectionForOneBillsTable;
	}

	public void setDontDisplayBillSelectionForOneBillsTable(boolean dontDisplayBillSelectionForOneBillsTable) {
		this.dontDisplayBillSelectionForOneBillsTable = dontDisplayBillSelectionForOneBillsTable;
	}

	public String getClients() {
		return clients;
	}

	public void setClients(String clients) {
		this.clients = clients;
	}

	public Integer getServerPort() {
		return serverPort;
	}

	public void setServerPort(Integer serverPort) {
		this.serverPort = serverPort;
	}

	public boolean isVirtualTable() {
		return virtualTable;
	}

	public void setVirtualTable(boolean virtualTable) {
		this.virtualTable = virtualTable;
	}

	public boolean isHashSortimentToMemory() {
		return hashSortimentToMemory;
	}

	public void setHashSortimentToMemory(boolean hashSortimentToMemory) {
		this.hashSortimentToMemory = hashSortimentToMemory;
	}

	public boolean isShowSortimentAtRootAfterParagonClosed() {
		return showSortimentAtRootAfterParagonClosed;
	}

	public void setShowSortimentAtRootAfterParagonClosed(boolean showSortimentAtRootAfterParagonClosed) {
		this.showSortimentAtRootAfterParagonClosed = showSortimentAtRootAfterParagonClosed;
	}

	public int getShowTablesAtScreenX() {
		return showTablesAtScreenX;
	}

	public void setShowTablesAtScreenX(int showTablesAtScreenX) {
		this.showTablesAtScreenX = showTablesAtScreenX;
	}

	public int getShowTablesAtScreenY() {
		return showTablesAtScreenY;
	}

	public void setShowTablesAtScreenY(int showTablesAtScreeny) {
		this.showTablesAtScreenY = showTablesAtScreeny;
	}

	public boolean isTotalVoidPrintOrderToKitchen() {
		return totalVoidPrintOrderToKitchen;
	}

	public void setTotalVoidPrintOrderToKitchen(boolean voidPrintOrderToKitchen) {
		this.totalVoidPrintOrderToKitchen = voidPrintOrderToKitchen;
	}

	public String getGraphicalDeskSelectionSchema() {
		return graphicalDeskSelectionSchema;
	}

	public void setGraphicalDeskSelectionSchema(String graphicalDeskSelectionSchema) {
		this.graphicalDeskSelectionSchema = graphicalDeskSelectionSchema;
	}

	public void setOrderToKitchen(String orderToKitchen) {
		this.orderToKitchen = orderToKitchen;
	}
	public String getOrderToKitchen() {
		return orderToKitchen;
	}

	public boolean isSortCommodityBySortimentIndex() {
		return sortCommodityBySortimentIndex;
	}

	public void setSortCommodityBySortimentIndex(boolean sortCommodityBySortimentIndex) {
		this.sortCommodityBySortimentIndex = sortCommodityBySortimentIndex;
	}
}
