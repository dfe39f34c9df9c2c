/*
 * Runs synchronization against a server whose address and load-loop value are kept in the XML
 * properties file "synchroserver.config" under the "configuration" directory, relative to the
 * working directory. createSynchronizer loads that file into config and then calls reloadBean,
 * which turns config into a ConfigBean; runSetup edits the same settings through a dialog and
 * writes them back to the file. createSynchronizationThread gives the bean, the local connection
 * and this instance to a SynchronizationThread. The bill, paragon and table methods cast the
 * inherited synchronization thread to SynchronizationThread and delegate to it, so they work only
 * with the thread type that createSynchronizationThread installs.
 */
package sk.tallemex.synchronization.synchroserver;

import controller.CashController;

import helper.PosSetup;
import helper.WorkingBill;
import helper.setup.restaurant.TableDefinition;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import localization.SynchronizationLocalization;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.pos.communication.server.PegasCommunicationInterface;
import sk.tallemex.pos.data.dao.Commodity;
import sk.tallemex.pos.data.dao.Company;
import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.pos.data.db.holder.PluReportCategory;
import sk.tallemex.pos.helper.restaurant.Table;
import sk.tallemex.sql.JDBCConnection;
import sk.tallemex.synchronization.synchroserver.setup.ConfigBean;
import sk.tallemex.synchronization.synchroserver.setup.ConfigController;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.Properties;

import synchronization.DailyClosure;

public class Synchronizer extends synchronization.Synchronizer implements PegasCommunicationInterface {

	/**
	 * The localization bundle is static, so the most recently constructed instance decides the
	 * locale for all of them. clone() reads that locale back.
	 */
	public Synchronizer(Locale locale) {
		super(locale);
		// init resource bundle for synchronization
		SynchronizationLocalization.messages = ResourceBundle.getBundle("synchronization", locale);	//NOI18N

	}

	static Logger logger = Logger.getLogger(Synchronizer.class.toString()); // NOI18N

	/**
	 * Key of the server address in config; reloadBean and runSetup read it with an empty-string
	 * default.
	 */
	public static final String PROPERTY_SERVER_ADDRESS = "server_address";											// NOI18N
	/**
	 * Key of the load-loop value, stored as decimal text and read with a default of 5000 when
	 * absent.
	 */
	public static final String PROPERTY_LOADPLU_LOOP = "loadplu_loop";												// NOI18N

	/**
	 * Typed copy of config; reloadBean replaces this object instead of updating it, so anything
	 * that kept an earlier reference keeps the old values.
	 */
	protected ConfigBean bean;

	/**
	 * Builds a synchronizer for the given locale with settings from the config file; the file is
	 * read before reloadBean so that the bean reflects it.
	 */
	public static Synchronizer createSynchronizer(Locale locale, CashController posController) {
		Synchronizer s = new Synchronizer(locale);

		// read config from file
		try {
			s.config.loadFromXML(new FileInputStream("configuration" + File.separator + "synchroserver.config")); // NOI18N
		} catch (IOException e) {
			// A missing or unreadable file is only logged at info level; creation goes on and
			// reloadBean falls back to its defaults for keys that config does not hold.
			logger.info("csv.xml not exist"); // NOI18N
		}

		s.reloadBean();

		return s;
	}

	/**
	 * Rebuilds bean from config: the server address defaults to "" and the load loop to 5000 when
	 * their keys are absent.
	 */
	protected void reloadBean() {
		bean = new ConfigBean();
		bean.setServerAddress(config.getProperty(PROPERTY_SERVER_ADDRESS, ""));
		bean.setLoadpluLoop(config.getIntProperty(PROPERTY_LOADPLU_LOOP, 5000));
	}

	public void synchronizeAllDealers(PosSetup pos, QueryStateListener stateListener, QueryController controller) {

	}

	public void synchronizeAllBookings(PosSetup pos, QueryStateListener stateListener, QueryController controller) {

	}

	public void synchronizeAllReservations(PosSetup pos, QueryStateListener stateListener, QueryController controller) {

	}

	public void synchronizeAllUsers(PosSetup pos, QueryStateListener stateListener, QueryController controller) {

	}

	public void synchronizeAllBussinessPartners(PosSetup pos, QueryStateListener stateListener, QueryController controller) {

	}

	public void synchronizeAllCurrencies(PosSetup pos, QueryStateListener stateListener, QueryController controller) {

	}

	public void synchronizeAllCommodities(PosSetup pos, QueryStateListener stateListener, QueryController controller) {

	}

	public void synchronizeAllCommodityAmounts(PosSetup pos, QueryStateListener stateListener, QueryController controller) {

	}

	public void synchronizeAllWarehouses(PosSetup pos, QueryStateListener stateListener, QueryController controller) {

	}

	@Override
	public String getProperty(String key) {
		// Returns the raw value from config, with no default applied.
		return config.getProperty(key);
	}

	/**
	 * Overwrites the config file with the current config; the stream is closed in the finally
	 * block even when writing fails, and the IOException reaches the caller.
	 */
	public void store() throws IOException {
		FileOutputStream out = new FileOutputStream("configuration" + File.separator + "synchroserver.config"); // NOI18N
		try {
			config.storeToXML(out, ""); // NOI18N
		} finally {
			out.close();
		}
	}

	@Override
	public synchronization.Synchronizer clone() {
		// Building the copy also reassigns the static bundle, to the locale it already has.
		Synchronizer s = new Synchronizer(SynchronizationLocalization.messages.getLocale());
		// The copy gets the object that config.clone() returns and a bean built from it, not this
		// instance's bean.
		s.config = (Properties) config.clone();
		s.reloadBean();
		return s;
	}

	@Override
	public boolean canSynchronizeCompany() {
		// Always false: this synchronizer offers no company synchronization.
		return false;
	}

	@Override
	public void synchronizeCompany(PosSetup pos, Company company, QueryStateListener stateListener, QueryController controller) {

	}

	public void synchronizeAllActionPacks(PosSetup pos, QueryStateListener stateListener, QueryController controller) {

	}

	@Override
	public JDBCConnection getConnection() {
		// NOT_USED
		return null;
	}

	@Override
	public void createSynchronizationThread(JDBCConnection localConnection, JDBCConnection remoteConnection, PosSetup pos, List<Warehouse> stores, CashController posController) {

		// The thread receives the local connection, the bean as it is at this moment and this
		// synchronizer.
		synchronizationThread = new SynchronizationThread(localConnection, bean, pos, stores, posController, this);
	}

	public void initConnection() {
		// NOT_USED
	}

	@Override
	public boolean isConnected() {
		// NOT_USED
		return true;
	}

	/**
	 * Lets the user edit the settings in a dialog and returns true only when the dialog is
	 * confirmed and the file is written; a cancelled dialog changes nothing. If writing fails,
	 * config already holds the edited values while bean keeps the old ones, the error is shown and
	 * false is returned.
	 */
	@Override
	public boolean runSetup() {
		// A local bean that shadows the field, so edits made in the dialog do not reach the live
		// bean until reloadBean runs.
		ConfigBean bean = new ConfigBean();
		bean.setServerAddress(config.getProperty(PROPERTY_SERVER_ADDRESS, ""));
		bean.setLoadpluLoop(config.getIntProperty(PROPERTY_LOADPLU_LOOP, 5000));

		ConfigController cc = new ConfigController(bean, null);

		if (cc.runDialog()) {
			config.setProperty(PROPERTY_SERVER_ADDRESS, bean.getServerAddress());
			// The loop value is stored as its decimal text, e.g. 5000 becomes "5000", which
			// reloadBean reads back with getIntProperty.
			config.setProperty(PROPERTY_LOADPLU_LOOP, bean.getLoadpluLoop() + "");
			try {
				FileOutputStream out = new FileOutputStream("configuration" + File.separator + "synchroserver.config"); // NOI18N
				try {
					config.storeToXML(out, ""); // NOI18N
				} finally {
					out.close();
				}
				// The bean is rebuilt only after the file is written, so a failed write leaves the
				// previous bean in place.
				reloadBean();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				MsgUtils.error(e.getMessage());
			}
		}
		return false;
	}

	public void report(int posNumber, String report, StringBuilder data, Date date) {

	}

	public void save(int posNumber, boolean copyToCommandDir, String filename, StringBuilder data) {
	}

	public void dataExchange(String exchangeDir) {
		// TODO zistit co to znamena
	}

	public void fireCommodityAmountChanged(Long posId, Commodity commodity, Warehouse warehouse, String commodityBatch, sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {
	}

	public void fireCommodityAmountChanged(Long posId, String commodityCode, String warehouseCode, String commodityBatch, sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {
	}

	public void fireCommodityAmountChanged(Statement stmt, Long posId, String commodityCode, Warehouse warehouse, String commodityBatch, sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked)
			throws SQLException {

	}

	public void fireCommodityAmountChanged(Statement stmt, Long posId, String commodityCode, String warehouseCode, String commodityBatch, sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked)
			throws SQLException {
	}

	public void generPluReport(StringBuilder csvData, Map<String, PluReportCategory> data) {
	}

	public void generPluReport1(StringBuilder csvData, Map<String, holder.PluReportCategory> data) {
	}

	public void financialClosure(Integer posNumber, DailyClosure dc, String teller) {
	}

	/**
	 * Each bill call hands the bill to the installed thread; the cast throws ClassCastException if
	 * the inherited thread is of another type.
	 */
	public void saveBill(WorkingBill bill) {
		((SynchronizationThread) getSynchronizationThread()).saveBill(bill);
	}

	public void openBill(WorkingBill bill, Long id) {
		((SynchronizationThread) getSynchronizationThread()).openBill(bill, id);
	}

	public void deleteBill(WorkingBill bill) {
		((SynchronizationThread) getSynchronizationThread()).deleteBill(bill);
	}

	public void closeBill(WorkingBill bill) {
		((SynchronizationThread) getSynchronizationThread()).closeBill(bill);
	}

	/**
	 * Returns one more than the largest numeric sub-table among the table's paragons, skipping
	 * non-numeric ones. For sub-tables "1", "3" and "A" the result is 4, and a table with no
	 * paragons gets 1.
	 */
	public Integer generNewSubDesk(String tableNumber) {
		sk.tallemex.pos.data.holder.ParagonInfo[] paragons = getParagonsInfo(tableNumber);
		int maxSubDesk = 0;
		for (int i = 0; i < paragons.length; i++) {
			sk.tallemex.pos.data.holder.ParagonInfo info = paragons[i];
			try {
				int subTable = Integer.parseInt(info.getSubTable());
				if (maxSubDesk < subTable) {
					maxSubDesk = subTable;
				}
			} catch (NumberFormatException e) {
				// non-numeric sub tables are ignored
			}
		}
		return maxSubDesk + 1;
	}

	/**
	 * Converts the number to its decimal text, e.g. 12 becomes "12", and uses the string lookup.
	 */
	public int getParagonCount(int tableNumber) {
		return getParagonCount(tableNumber + "");
	}

	public int getParagonCount(String tableNumber) {
		return ((SynchronizationThread) getSynchronizationThread()).getParagonCount(tableNumber);
	}

	/**
	 * Same conversion for the sub-table, so 2 is looked up as "2".
	 */
	public sk.tallemex.pos.data.holder.ParagonInfo getParagonInfo(String tableNumber, int subtable) {
		return getParagonInfo(tableNumber, subtable + "");
	}

	public sk.tallemex.pos.data.holder.ParagonInfo[] getParagonsInfo(int tableNumber) {
		return getParagonsInfo(tableNumber + "");
	}

	public sk.tallemex.pos.data.holder.ParagonInfo[] getParagonsInfo(String tableNumber) {
		return ((SynchronizationThread) getSynchronizationThread()).getParagonsInfo(tableNumber);
	}

	public sk.tallemex.pos.data.holder.ParagonInfo getParagonInfo(String tableNumber, String subtable) {
		return ((SynchronizationThread) getSynchronizationThread()).getParagonInfo(tableNumber, subtable);
	}

	public boolean isParagonOpened(long id) {
		return ((SynchronizationThread) getSynchronizationThread()).isParagonOpened(id);
	}

	public Table getTable(String tableNumber) {
		return ((SynchronizationThread) getSynchronizationThread()).getTable(tableNumber);
	}

	public List<TableDefinition> getAllTable() {
		return ((SynchronizationThread) getSynchronizationThread()).getAllTable();
	}

	public int getAllTableCount() {
		return ((SynchronizationThread) getSynchronizationThread()).getAllTableCount();
	}

	/**
	 * Only prints to standard output; stopPegasCommunication does the same.
	 */
	@Override
	public void startPegasCommunication() {
		System.out.println("startPegasCommunication");
	}

	@Override
	public void stopPegasCommunication() {
		System.out.println("stopPegasCommunication");
	}

	@Override
    public void sendAllCodes() throws Exception {
		
	}

}
