/*
 * Configures and runs file-based data exchange for a point of sale. Settings are loaded from an
 * XML properties file into a ConfigBean snapshot. Each synchronizeAll* method hands the configured
 * command directory and the shared JDBC connection to the matching importdata class. The report,
 * save and paragon methods write text files into the copy, offline and command directories.
 * Everything that reads settings uses the bean, not the properties, so reloadBean must run after
 * config changes for them to take effect.
 */
package synchronization.uxkom;

import controller.CashController;

import general.ERPSingleton;

import helper.Bill;
import helper.Payment;
import helper.PosSetup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import localization.SynchronizationLocalization;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.pos.data.dao.Company;
import sk.tallemex.pos.data.db.holder.PluReportCategory;
import sk.tallemex.pos.data.db.holder.PluReportCommodity;
import sk.tallemex.sql.JDBCConnection;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.Properties;

import synchronization.DailyClosure;
import synchronization.uxkom.importdata.ActionPack;
import synchronization.uxkom.importdata.Booking;
import synchronization.uxkom.importdata.BussinessPartner;
import synchronization.uxkom.importdata.CommodityAmount;
import synchronization.uxkom.importdata.Currency;
import synchronization.uxkom.importdata.Dealer;
import synchronization.uxkom.importdata.Reservation;
import synchronization.uxkom.importdata.User;
import synchronization.uxkom.importdata.Warehouse;
import synchronization.uxkom.setup.ConfigBean;
import synchronization.uxkom.setup.ConfigController;

public class Synchronizer extends synchronization.Synchronizer {
	
	/**
	 * Sets the static SynchronizationLocalization.messages bundle, so each new instance replaces
	 * it for all instances; clone later reads its locale back from this bundle.
	 */
	public Synchronizer(Locale locale) {
		super(locale);
		SynchronizationLocalization.messages = ResourceBundle.getBundle("synchronization", locale);
	}
	
	static Logger logger = Logger.getLogger(Synchronizer.class.toString());
	
	/**
	 * Keys in uxkom_synchro.config; reloadBean and runSetup read them, and runSetup writes them
	 * back as strings.
	 */
	public static final String PROPERTY_COMMAND_DIR = "command_directory";
	public static final String PROPERTY_TEMP_DIR = "temporary_directory";
	public static final String PROPERTY_LOAD_PRICE_LEVEL = "load_price_level";
	public static final String PROPERTY_USE_LOAD_PRICE_LEVEL = "use_load_price_level";
	public static final String PROPERTY_OFFLINE_REPORT_DIR = "offline_report_dir";
	public static final String PROPERTY_COPY_REPORT_DIR = "copy_report_dir";
	public static final String PROPERTY_GENER_PARAGON_PLU_REPORT = "gener_paragon_plu_report";
	public static final String PROPERTY_LOAD_USER_CREDIT = "load_user_credit";
	
	/**
	 * VAT keys A to E fill positions 0 to 4 of the array built in reloadBean and runSetup.
	 */
	public static final String PROPERTY_VAT_A = "vat_a";
	public static final String PROPERTY_VAT_B = "vat_b";
	public static final String PROPERTY_VAT_C = "vat_c";
	public static final String PROPERTY_VAT_D = "vat_d";
	public static final String PROPERTY_VAT_E = "vat_e";
	
	/**
	 * Snapshot of config that the synchronize, report, save and paragon methods read; it is
	 * rebuilt only by reloadBean, so edits to config alone change nothing here.
	 */
	protected ConfigBean bean;
	
	/**
	 * Reads configuration/uxkom_synchro.config relative to the working directory and builds the
	 * bean from it.
	 */
	public static Synchronizer createSynchronizer(Locale locale, CashController posController) {
		Synchronizer s = new Synchronizer(locale);
		
		// A missing or unreadable file is only logged, so config keeps whatever the base class set
		// and reloadBean falls back to its defaults.
		try {
			s.config.loadFromXML(new FileInputStream("configuration" + File.separator + "uxkom_synchro.config"));
		} catch (IOException e) {
			logger.info("uxkom.xml not exist");
		}
		
		// Without this call bean stays null and every method that reads it would fail.
		s.reloadBean();
		
		return s;
	}
	
	/**
	 * Replaces bean with a new object rather than changing the old one, so a SynchronizationThread
	 * created earlier keeps the bean it was given. Missing keys default to empty directories,
	 * price level 0, false flags, true for load_user_credit, and 0 for each VAT rate.
	 */
	protected void reloadBean() {
		bean = new ConfigBean();
		bean.setCommandDirectory(config.getProperty(PROPERTY_COMMAND_DIR, ""));
		bean.setTempDirectory(config.getProperty(PROPERTY_TEMP_DIR, ""));
		bean.setUseLoadPriceLevel(config.getBooleanProperty(PROPERTY_USE_LOAD_PRICE_LEVEL, false));
		bean.setLoadPriceLevel(config.getIntProperty(PROPERTY_LOAD_PRICE_LEVEL, 0));
		bean.setOfflineReportDir(config.getProperty(PROPERTY_OFFLINE_REPORT_DIR, ""));
		bean.setCopyReportDir(config.getProperty(PROPERTY_COPY_REPORT_DIR, ""));
		bean.setGenerParagonPluReport(config.getBooleanProperty(PROPERTY_GENER_PARAGON_PLU_REPORT, false));
		bean.setLoadUserCredit(config.getBooleanProperty(PROPERTY_LOAD_USER_CREDIT, true));
		
		int vat[] = new int[] {
			config.getIntProperty(PROPERTY_VAT_A, 0),
			config.getIntProperty(PROPERTY_VAT_B, 0),
			config.getIntProperty(PROPERTY_VAT_C, 0),
			config.getIntProperty(PROPERTY_VAT_D, 0),
			config.getIntProperty(PROPERTY_VAT_E, 0)
		};

		bean.setVat(vat);
	}
	
	/**
	 * Each synchronizeAll* wrapper reads the command directory from bean and asks ERPSingleton for
	 * the connection at call time, so a reloaded bean applies to the next call.
	 */
	public void synchronizeAllDealers(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
		Dealer.synchronizeAll(
			bean.getCommandDirectory(), 
			ERPSingleton.getJdbcDatabase().getConnection(), 
			pos, 
			stateListener, 
			controller);
	}

	public void synchronizeAllBookings(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
		Booking.synchronizeAll(bean.getCommandDirectory(), ERPSingleton.getJdbcDatabase().getConnection(), pos, stateListener, controller);
	}
	
	public void synchronizeAllReservations(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
		Reservation.synchronizeAll(bean.getCommandDirectory(), ERPSingleton.getJdbcDatabase().getConnection(), pos, stateListener, controller);
	}
	
	public void synchronizeAllUsers(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
		User.synchronizeAll(bean.getCommandDirectory(), ERPSingleton.getJdbcDatabase().getConnection(), pos, stateListener, controller);
	}
	
	public void synchronizeAllBussinessPartners(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
		BussinessPartner.synchronizeAll(bean.getCommandDirectory(), ERPSingleton.getJdbcDatabase().getConnection(), pos, stateListener, controller);
	}
	
	public void synchronizeAllCurrencies(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
		Currency.synchronizeAll(bean.getCommandDirectory(), ERPSingleton.getJdbcDatabase().getConnection(), pos, stateListener, controller);
	}
	
	public void synchronizeAllCommodities(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
		// The importdata Commodity is named in full because the dao Commodity type also appears in
		// this class.
		synchronization.uxkom.importdata.Commodity.synchronizeAll(bean.getCommandDirectory(), ERPSingleton.getJdbcDatabase().getConnection(), pos, stateListener, controller);
	}
	
	public void synchronizeAllCommodityAmounts(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
		CommodityAmount.synchronizeAll(bean.getCommandDirectory(), ERPSingleton.getJdbcDatabase().getConnection(), pos, stateListener, controller);
	}
	
	public void synchronizeAllWarehouses(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
		Warehouse.synchronizeAll(bean.getCommandDirectory(), ERPSingleton.getJdbcDatabase().getConnection(), pos, stateListener, controller);
	}
	
	@Override
	public String getProperty(String key) {
		return config.getProperty(key);
	}
	
	/**
	 * Saves config, not bean, to the same file createSynchronizer reads; the stream is closed even
	 * if storeToXML throws, and the exception reaches the caller.
	 */
	public void store() throws IOException {
		FileOutputStream fos = new FileOutputStream("configuration" + File.separator + "uxkom_synchro.config");
		try {
			config.storeToXML(fos, "");
		} finally {
			fos.close();
		}
	}
	
	@Override
	public synchronization.Synchronizer clone() {
		Synchronizer s = new Synchronizer(SynchronizationLocalization.messages.getLocale());
		s.config = (Properties) config.clone();
		s.reloadBean();
		return s;
	}

	/**
	 * Reports false even though synchronizeCompany below delegates to the importdata Company
	 * import.
	 */
	public boolean canSynchronizeCompany() {
		return false;
	}
	
	public void synchronizeCompany(PosSetup pos, Company company, QueryStateListener stateListener, QueryController controller) {
		// The company argument is not passed on; the import reads everything from the command
		// directory.
		synchronization.uxkom.importdata.Company.synchronizeAll(bean.getCommandDirectory(), ERPSingleton.getJdbcDatabase().getConnection(), pos, stateListener, controller);
	}
	
	public void synchronizeAllActionPacks(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
		ActionPack.synchronizeAll(bean.getCommandDirectory(), ERPSingleton.getJdbcDatabase().getConnection(), pos, stateListener, controller);
	}

	public JDBCConnection getConnection() {
		return null;
	}
	
	/**
	 * Only localConnection is handed to the thread; the thread is kept in the inherited field that
	 * dataExchange casts back to SynchronizationThread.
	 */
	public void createSynchronizationThread(JDBCConnection localConnection, JDBCConnection remoteConnection, 
		PosSetup pos, List<sk.tallemex.pos.data.dao.Warehouse> stores, CashController posController) {
		synchronizationThread = 
				new SynchronizationThread(localConnection, bean, pos, stores, posController, this);
	}
	
	public void initConnection() {
	}
	
	public boolean isConnected() {
		return true;
	}
	
	/**
	 * Works on a local ConfigBean that hides the field, so cancelling the dialog leaves both
	 * config and the field bean unchanged. Returns true only when the dialog is confirmed and the
	 * file is written.
	 */
	public boolean runSetup() {
		ConfigBean bean = new ConfigBean();
		// Unlike reloadBean, the two directory keys are read here without an empty-string default.
		bean.setCommandDirectory(config.getProperty(PROPERTY_COMMAND_DIR));
		bean.setTempDirectory(config.getProperty(PROPERTY_TEMP_DIR));
		bean.setUseLoadPriceLevel(config.getBooleanProperty(PROPERTY_USE_LOAD_PRICE_LEVEL, false));
		bean.setLoadPriceLevel(config.getIntProperty(PROPERTY_LOAD_PRICE_LEVEL, 0));
		bean.setOfflineReportDir(config.getProperty(PROPERTY_OFFLINE_REPORT_DIR, ""));
		bean.setCopyReportDir(config.getProperty(PROPERTY_COPY_REPORT_DIR, ""));
		bean.setGenerParagonPluReport(
				config.getBooleanProperty(PROPERTY_GENER_PARAGON_PLU_REPORT, false));
		bean.setLoadUserCredit(
				config.getBooleanProperty(PROPERTY_LOAD_USER_CREDIT, true));
		
		int vat[] = new int[] {
				config.getIntProperty(PROPERTY_VAT_A, 0),
				config.getIntProperty(PROPERTY_VAT_B, 0),
				config.getIntProperty(PROPERTY_VAT_C, 0),
				config.getIntProperty(PROPERTY_VAT_D, 0),
				config.getIntProperty(PROPERTY_VAT_E, 0)
		};

		bean.setVat(vat);

		// The dialog edits this bean in place, and the branch below reads the edited values back
		// from it.
		ConfigController cc = new ConfigController(bean, null);
		if (cc.runDialog()) {
			config.setProperty(PROPERTY_COMMAND_DIR, bean.getCommandDirectory());
			config.setProperty(PROPERTY_TEMP_DIR, bean.getTempDirectory());
			// Numbers and flags are stored as their string forms so getBooleanProperty and
			// getIntProperty can parse them on the next load.
			config.setProperty(PROPERTY_USE_LOAD_PRICE_LEVEL, ""+bean.isUseLoadPriceLevel());
			config.setProperty(PROPERTY_LOAD_PRICE_LEVEL, ""+bean.getLoadPriceLevel());
			config.setProperty(PROPERTY_OFFLINE_REPORT_DIR, bean.getOfflineReportDir());
			config.setProperty(PROPERTY_COPY_REPORT_DIR, bean.getCopyReportDir());
			config.setProperty(PROPERTY_GENER_PARAGON_PLU_REPORT, ""+bean.isGenerParagonPluReport());
			config.setProperty(PROPERTY_LOAD_USER_CREDIT, ""+bean.isLoadUserCredit());
			config.setProperty(PROPERTY_VAT_A, ""+bean.getVatA());
			config.setProperty(PROPERTY_VAT_B, ""+bean.getVatB());
			config.setProperty(PROPERTY_VAT_C, ""+bean.getVatC());
			config.setProperty(PROPERTY_VAT_D, ""+bean.getVatD());
			config.setProperty(PROPERTY_VAT_E, ""+bean.getVatE());
			// If writing fails, config already holds the new values in memory but bean is not
			// rebuilt; the error is shown and false is returned.
			try {
				FileOutputStream fos = new FileOutputStream("configuration" + File.separator + "uxkom_synchro.config");
				try {
					config.storeToXML(fos, "");
				} finally {
					fos.close();
				}
				// Rebuilds the field bean only after the file is written, so the running settings
				// match what is on disk.
				reloadBean();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				MsgUtils.error(e.getMessage());
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * Writes the same report text to up to three directories. Each target has its own try block,
	 * so a failure in one is logged and the others still run. Names are pos number padded to three
	 * digits, date as yyMMdd, a two-digit sequence, then the report as extension: pos 7, sequence
	 * 3, report Z01 gives 007_<yyMMdd>_03.Z01.
	 */
	public void report(int posNumber, String report, StringBuilder data, Date date) {
		
		try {
			if (!bean.getCopyReportDir().equals("")) {
				File f = new File(bean.getCopyReportDir());
				if (!f.exists()) {
					f.mkdirs();
				}

				SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
				
				File f1 = null;
				
				String name;
				// A null date falls back to the current time.
				if (date == null) {
					name = sdf.format(new Date(System.currentTimeMillis()));
				} else {
					name = sdf.format(date);
				}

				// pick the first sequence number whose file does not exist yet
				for (int i = 0; i< 100; i++) {
					// If all sequences 00 to 99 already exist, the loop ends holding sequence 99
					// and that file is overwritten.
					f1 = new File(f, 
						String.format("%1$3d", posNumber).replace(" ", "0") + 
						"_" +
						name +
						"_" +
						String.format("%1$2d", i).replace(" ", "0") + 
						"." + report);
					if (!f1.exists()) {
						break;
					}
				}

				FileOutputStream fos = new FileOutputStream(f1);
				try {
					// Uses the platform default charset, unlike save, which encodes as Cp1250.
					fos.write(data.toString().getBytes());
				} finally {
					fos.close();
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		
		try {
			// The sequence number is picked again for this directory, so it can differ from the
			// one used in the copy directory.
			if (!bean.getOfflineReportDir().equals("")) {
				File f = new File(bean.getOfflineReportDir());
				if (!f.exists()) {
					f.mkdirs();
				}

				SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
				
				File f1 = null;
				
				String name;
				if (date == null) {
					name = sdf.format(new Date(System.currentTimeMillis()));
				} else {
					name = sdf.format(date);
				}

				for (int i = 0; i< 100; i++) {
					f1 = new File(f, 
						String.format("%1$3d", posNumber).replace(" ", "0") + 
						"_" +
						name +
						"_" +
						String.format("%1$2d", i).replace(" ", "0") + 
						"." + report);
					if (!f1.exists()) {
						break;
					}
				}

				FileOutputStream fos = new FileOutputStream(f1);
				try {
					fos.write(data.toString().getBytes());
				} finally {
					fos.close();
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		
		try {
			// Only Z01, Z02, Z40 and Z41 also go to the command directory, and this copy always
			// uses the current date rather than the date argument.
			if (report.equals("Z01") || report.equals("Z02") ||
				report.equals("Z40") || report.equals("Z41")) {
				File f = new File(bean.getCommandDirectory());
				if (!f.exists()) {
					f.mkdirs();
				}

				SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
				
				File f1 = null;

				for (int i = 0; i< 100; i++) {
					f1 = new File(f, 
						String.format("%1$3d", posNumber).replace(" ", "0") + 
						"_" +
						sdf.format(new Date(System.currentTimeMillis())) + 
						"_" +
						String.format("%1$2d", i).replace(" ", "0") + 
						"." + report);
					if (!f1.exists()) {
						break;
					}
				}

				FileOutputStream fos = new FileOutputStream(f1);
				try {
					fos.write(data.toString().getBytes());
				} finally {
					fos.close();
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	/**
	 * Writes data under a fixed filename, replacing any existing file, encoded as Cp1250, to the
	 * copy and offline directories when set, and to the command directory only when
	 * copyToCommandDir is true; posNumber does not appear in any path. Each target fails
	 * independently and is only logged.
	 */
	public void save(int posNumber, boolean copyToCommandDir, String filename, StringBuilder data) {
		
		try {
			if (!bean.getCopyReportDir().equals("")) {
				File f = new File(bean.getCopyReportDir());
				if (!f.exists()) {
					f.mkdirs();
				}

				File f1 = null;

				f1 = new File(f, filename);

				FileOutputStream fos = new FileOutputStream(f1);
				try {
					fos.write(data.toString().getBytes("Cp1250"));
				} finally {
					fos.close();
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		
		try {
			if (!bean.getOfflineReportDir().equals("")) {
				File f = new File(bean.getOfflineReportDir());
				if (!f.exists()) {
					f.mkdirs();
				}

				File f1 = null;

				f1 = new File(f, filename);

				FileOutputStream fos = new FileOutputStream(f1);
				try {
					fos.write(data.toString().getBytes("Cp1250"));
				} finally {
					fos.close();
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		
		try {
			if (copyToCommandDir) {
				File f = new File(bean.getCommandDirectory());
				if (!f.exists()) {
					f.mkdirs();
				}

				File f1 = null;

				f1 = new File(f, filename);

				FileOutputStream fos = new FileOutputStream(f1);
				try {
					fos.write(data.toString().getBytes("Cp1250"));
				} finally {
					fos.close();
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	/**
	 * Runs only when the gener_paragon_plu_report flag is on. Builds semicolon-separated CRLF
	 * lines: one 7001 bill header, one 91 line per report item, one 7002 line per payment, then
	 * saves them to the copy and offline directories.
	 */
	public void generParagonPluReport(Bill bill, Map<Integer, ParagonPluReportItem> pluReport) {
		if (!bean.isGenerParagonPluReport()) {
			return;
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		
		// Spaces from padding become zeros: pos 5 and bill 42 give 005_<17-digit
		// timestamp>_00042.paragon; a bill number longer than five digits widens the field instead
		// of being cut.
		String filename = (String.format("%1$3s_%2$17s_%3$5s.paragon",
				"" + ERPSingleton.getPos().getPosNumber(),
				sdf.format(bill.getCreationTime()),
				"" + bill.getBillNumber())).replace(' ', '0');
		
		StringBuilder uxkomData = new StringBuilder();
		
		sdf = new SimpleDateFormat("yyyyMMdd");
		
		uxkomData.append("7001;");
		uxkomData.append(sdf.format(bill.getDate()) + ";");
		uxkomData.append(bill.getBillNumber()+ ";");
		uxkomData.append(bill.getTable() + ";");
		uxkomData.append(bill.getSubTable() + ";");
		// The customer code is written only when the bill's customer is set and differs from the
		// POS default customer; otherwise the field is left empty.
		if (bill.getCustomer() != null && 
			!bill.getCustomer().equals(ERPSingleton.getPos().getCustomer())) {
			uxkomData.append(bill.getCustomer().getCode() + ";");
		} else {
			uxkomData.append(";");
		}
		
		// DL marks a shipment-order bill, POS any other bill.
		if(bill.isShipmentOrder()){
			uxkomData.append("DL;");
		} else {
			uxkomData.append("POS;");
		}
		
		uxkomData.append(bill.getTotalPrice().toString(2) + ";");
		
		// Item lines follow the iteration order of the map passed in.
		for (Integer key : pluReport.keySet()) {
			ParagonPluReportItem item = pluReport.get(key);
			
			uxkomData.append("\r\n");
			
			uxkomData.append("91;");
			uxkomData.append(item.getCommodityCode() + ";");
			uxkomData.append(item.getAmount() + ";");
			uxkomData.append(item.getPrice() + ";");
			uxkomData.append(item.getItemDiscount() + ";");
			uxkomData.append(item.getSubtotalDiscount() + ";");
			uxkomData.append("0;");
			uxkomData.append(item.getWarehouseCode() + ";");
		}
		
		for (int i = 0; i < bill.getPaymentCount(); ++ i) {
			Payment payment = bill.getPaymentAt(i);
			
			uxkomData.append("\r\n");
			
			uxkomData.append("7002;");
			uxkomData.append(payment.getPaymentType().getCurrency().getCurrencyCode() + ";");
			uxkomData.append(payment.getPaymentType().getName() + ";");
			// The flag is 1 when the payment type draws on user credit, else 0.
			if (payment.getPaymentType().isUseUserCredit()) {
				uxkomData.append("1;");
			} else {
				uxkomData.append("0;");
			}
			uxkomData.append(payment.getAmount().toString() + ";");
			uxkomData.append(payment.getExchangeRate().toString() + ";");
		}
		
		// Always true because the 7001 header was already appended, so the file always ends with
		// CRLF.
		if (uxkomData.length() > 0) {
			uxkomData.append("\r\n");
		}
		
		// copyToCommandDir is false, so paragon files never reach the command directory.
		save(ERPSingleton.getPos().getPosNumber(), false, filename, uxkomData);
	}
	
	/**
	 * Needs createSynchronizationThread to have run first; until then the field holds no
	 * SynchronizationThread to cast and call.
	 */
	public void dataExchange(String exchangeDir) {
		((SynchronizationThread) synchronizationThread).dataExchange(exchangeDir);
	}
	
	public void fireCommodityAmountChanged(Long posId,
			sk.tallemex.pos.data.dao.Commodity commodity,
			sk.tallemex.pos.data.dao.Warehouse warehouse, String commodityBatch,
			sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked)
			throws SQLException {
	}
	
	public void fireCommodityAmountChanged(Long posId,
			String commodityCode, String warehouseCode, String commodityBatch,
			sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked)
			throws SQLException {
	}
	
	public void fireCommodityAmountChanged(Statement stmt, Long posId,
			String commodityCode, sk.tallemex.pos.data.dao.Warehouse warehouse,
			String commodityBatch, sk.tallemex.math.Number deltaAmount,
			sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {
	}
	
	public void fireCommodityAmountChanged(Statement stmt, Long posId,
			String commodityCode, String warehouseCode, String commodityBatch,
			sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked)
			throws SQLException {
	}

	/**
	 * Appends one fixed-width line per commodity: 91, code zero-padded to 18, a slash, price plus
	 * both discounts times 100 with no decimals zero-padded to 16, a slash, then amount times 1000
	 * zero-padded to 8. Code 123, price 10.50, no discounts and amount 2 give
	 * 91000000000000000123/0000000000001050/00002000. A negative value keeps its minus sign after
	 * the padding zeros.
	 */
	public void generPluReport(StringBuilder csvData, Map<String, PluReportCategory> data) {
		for (String categoryName : data.keySet()) {
			PluReportCategory c = data.get(categoryName);
			for (String commodityCode : c.getCommoditiesKeySet()) {
				// Commodities stored under a null key are skipped.
				if (commodityCode == null) continue;
				PluReportCommodity commodity = c.getCommodity(commodityCode);
				// A CRLF goes before each line whenever the buffer already holds text, including
				// text the caller put there before this call.
				if (csvData.length() > 0) csvData.append("\r\n");
				
				csvData.append("91");
				csvData.append(String.format("%1$18s", commodity.getCommodityCode()).replace(' ', '0'));
				csvData.append("/");
				csvData.append(String.format("%1$16s", 
					commodity.getPrice().
						add(commodity.getItemDiscount()).
						add(commodity.getSubtotalDiscount()).
						multiply(sk.tallemex.math.Number.HUNDRED).
						toString(0)).replace(' ', '0'));
				csvData.append("/");
				
				csvData.append(String.format(
					"%1$8s", 
					commodity.getAmount().multiply(sk.tallemex.math.Number.THOUSAND).toString(0)).replace(' ', '0'));
			}
		}
		
		// Ends with CRLF only when at least one line, or earlier caller text, is in the buffer; an
		// empty result stays empty.
		if (csvData.length() > 0) csvData.append("\r\n");
	}
	
	/**
	 * Same line layout as generPluReport, for the holder package's report category and commodity
	 * types.
	 */
	public void generPluReport1(StringBuilder csvData, Map<String, holder.PluReportCategory> data) {
		for (String categoryName : data.keySet()) {
			holder.PluReportCategory c = data.get(categoryName);
			for (String commodityCode : c.getCommoditiesKeySet()) {
				if (commodityCode == null) continue;
				holder.PluReportCommodity commodity = c.getCommodity(commodityCode);
				if (csvData.length() > 0) csvData.append("\r\n");
				
				csvData.append("91");
				csvData.append(String.format("%1$18s", commodity.getCommodityCode()).replace(' ', '0'));
				csvData.append("/");
				csvData.append(String.format("%1$16s", 
					commodity.getPrice().
						add(commodity.getItemDiscount()).
						add(commodity.getSubtotalDiscount()).
						multiply(sk.tallemex.math.Number.HUNDRED).
						toString(0)).replace(' ', '0'));
				csvData.append("/");
				
				csvData.append(String.format(
					"%1$8s", 
					commodity.getAmount().multiply(sk.tallemex.math.Number.THOUSAND).toString(0)).replace(' ', '0'));
			}
		}
		
		if (csvData.length() > 0) csvData.append("\r\n");
	}
	
	public void financialClosure(Integer posNumber, DailyClosure dc, String teller) {
	}
}
