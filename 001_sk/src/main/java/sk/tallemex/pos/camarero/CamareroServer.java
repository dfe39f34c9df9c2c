/*
 * Exchanges data with an outside ordering client through a configured directory. A background
 * thread first exports the price list, customers, payment types and waiters as tab-separated
 * Cp1250 CSV files, then repeatedly scans for *.pda paragon files. Each paragon is parsed and
 * checked against its total, then turned into a WorkingBill whose payments are grouped by payment
 * id. The bill is then either fiscalised through FM via finishParagon and finishSelling, or saved
 * without payments. Settings come from an XStream config file read at construction; save() writes
 * them back and refreshes the lookupDirectory and loopWait copies the loop reads. start() and
 * stop() coordinate through the volatile running and thread fields.
 */
package sk.tallemex.pos.camarero;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import general.ERPSingleton;

import helper.BillFunctions;
import helper.FM;
import helper.Payment;
import helper.PaymentType;
import helper.WorkingBill;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.BussinessPartner;
import sk.tallemex.pos.data.db.controller.Synchronization;
import sk.tallemex.pos.event.Channel;
import sk.tallemex.sql.ResultSet;
import sk.tallemex.utils.SecurityUtils;

/**
 * CamareroServer neustále číta paragony (*.pda) z nastaveného adresára
 * 
 */
public class CamareroServer implements Runnable {

	/**
	 * Field initializers run before this body, so config already holds a default ConfigBean if
	 * loadSetup cannot read the file.
	 */
	public CamareroServer(){
		loadSetup();
	}
	
	
	/**
	 * The exports run once per start, before the first scan; all four share one try, so an
	 * exception in one skips those after it, but the scan loop still starts.
	 */
	public void run() {
		String dir = null;
		File lookupDir = null;
		try{
			sendPriceList();
			sendAddressBook();
			sendPaymentTypes();
			sendWaiters();
		}catch (Exception e){
			logger.log(Level.INFO, e.getMessage(), e);
		}
		while (running) {
			// Re-resolves the directory whenever save() has changed lookupDirectory; a null dir
			// also forces a new attempt on every pass after a failed setup.
			if ((dir == null) || (!dir.equals(lookupDirectory))){
				dir = lookupDirectory;
				lookupDir = new File(dir);
				if (!lookupDir.exists()){
					lookupDir.mkdirs();
				}
				// If the path is a plain file or mkdirs failed, scanning is skipped this pass and
				// retried on the next.
				if (!lookupDir.isDirectory()){
					dir = null;
					lookupDir = null;
				}
			}
			if (lookupDir != null) {
				// Only regular files ending in ".pda" are picked, so the .err files left by failed
				// imports are never read again.
				File[] files = lookupDir.listFiles(new FileFilter() {

					public boolean accept(File file) {
						if (file.isFile()
								&& file.getName().endsWith(".pda")) {
							return true;
						}
						return false;
					}
				});

				// listFiles returns null on an I/O error, and then nothing is processed this pass.
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						importParagon(files[i]);
					}
				}
			}

			// An interrupt from stop() only cuts the sleep short; the loop then sees running false
			// and exits.
			try {
				Thread.sleep(loopWait);
			} catch (InterruptedException e) {
				// do nothing
			}
		}
		// Clearing thread is the signal stop() polls for.
		thread = null;
	}

	/**
	 * Synchronized with stop and isRunning so that two concurrent starts cannot create two
	 * threads.
	 */
	public synchronized void start() {
		if (isRunning())
			return;
		running = true;
		thread = new Thread(this);
		thread.start();
	}
	
	/**
	 * Holds the lock while polling every 100 ms until run() clears thread, so once stop() returns
	 * the old loop has ended and a new start() cannot overlap it.
	 */
	public synchronized void stop(){
		if (!isRunning() || thread == null)
			return;

		running = false;
		thread.interrupt();
		while (thread != null) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				// nothing
			}
		}
	}

	public synchronized boolean isRunning(){
		return running;
	}
	
	
	public ConfigBean getConfigBean(){
		return config;
	}

	/**
	 * Reads configuration/camarero.config with XStream as Cp1250; any failure is swallowed and the
	 * existing config kept, then lookupDirectory and loopWait are copied out for the run loop.
	 */
	public void loadSetup() {
		try {
			FileInputStream stream = new FileInputStream("configuration"+File.separator+CONFIG_FILE_NAME);
			try {
				XStream xstream = new XStream(new DomDriver());
				InputStreamReader inStream = new InputStreamReader(stream, "Cp1250");
				ConfigBean config = (ConfigBean) xstream.fromXML(inStream);
				this.config = config;
			} finally {
				stream.close();
			}
		} catch (Exception e) {
		}
		lookupDirectory = config.getLookupDirectory();
		loopWait = config.getLoopWait();
	}

	/**
	 * Writes config back in the same format; the finally block refreshes the copies even when
	 * writing fails, so the run loop switches to a changed directory on its next pass.
	 */
	public void save() {
		try {
			FileOutputStream stream = new FileOutputStream("configuration"+File.separator+CONFIG_FILE_NAME);
			XStream xstream = new XStream(new DomDriver());
			OutputStreamWriter outStream = new OutputStreamWriter(stream, "Cp1250");
			xstream.toXML(config, outStream);
			outStream.flush();
			outStream.close();

		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			lookupDirectory = config.getLookupDirectory();
			loopWait = config.getLoopWait();
		}
	}

	/**
	 * Nacita paragon z file camarero
	 * 
	 * @param file
	 */
	private void importParagon(File file) {
		// Success deletes the file; any exception after opening renames it to name.pda.err; if the
		// file cannot even be opened, the error is only logged and the file stays for the next
		// pass.
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			try {
				String line;
				Number total = null;
				Number checkSum = Number.ZERO;
				List<ParagonItem> items = new ArrayList<ParagonItem>();
				// Lines are dispatched on their first character: A adds amount times price to the
				// checksum, S subtracts it, T carries the expected total in hundredths, and others
				// are ignored; blank lines are skipped first, so charAt never sees an empty
				// string.
				while ((line = br.readLine()) != null) {
					if (line.trim().equals(""))
						continue;
					switch (line.charAt(0)) {
					case 'A':
						ParagonItem itemA = ParagonItem.getParagonItem(line);
						items.add(itemA);
						checkSum = checkSum.add(itemA.getAmount().multiply(itemA.getPrice()));
						break;
					case 'S':
						ParagonItem itemS = ParagonItem.getParagonItem(line);
						items.add(itemS);
						checkSum = checkSum.subtract(itemS.getAmount().multiply(itemS.getPrice()));
						break;
					case 'T':
						// Example: "T 150" gives 150 / 100 = 1.50; an A line of 2 at 1.50 (3.00)
						// and an S line of 1 at 1.50 (1.50) give checksum 1.50, which matches. A
						// missing T line leaves total null and fails the check.
						total = new Number(line.substring(1).trim());
						total = total.divide(Number.HUNDRED);
						break;
					default:
					}
				}

				// Checksum check
				if (total != null && checkSum.equals(total)) {
					// paragon je za CHECKSUM, DOBRY, ideme tisknut FM
					WorkingBill bill = new WorkingBill();
					// Items are added to the bill in file order, and the last item whose customer
					// is not "-1" decides the customer.
					String customerId = "";
					for (int i = 0; i < items.size(); i++) {
						ParagonItem item = items.get(i);
						item.addToParagon(bill);
						if (!item.getCustomer().equals("-1"))
							customerId = item.getCustomer();
					}
					bill.setCompany(ERPSingleton.getCompany());
					BussinessPartner customer = ERPSingleton.getPos().getCustomer();
					// A non-numeric id, an exception while opening, or a partner that reports
					// isNew all fall back to the POS default customer.
					if (!customerId.equals("")){
						try	{
							Long id = Long.parseLong(customerId);
							customer = BussinessPartner.open(id);
							if (customer.isNew()){
								customer = ERPSingleton.getPos().getCustomer();
							}
						} catch (Exception e){
							e.printStackTrace();
							customer = ERPSingleton.getPos().getCustomer();
						}
					}
					bill.setCustomer(customer);
					// Builds one Payment per distinct payment id, adding A items and subtracting S
					// items; each id becomes a PaymentType the first time it is seen.
					Map<Long,Payment> payments = new HashMap<Long, Payment>();
					for (int i = 0; i < items.size(); i++) {
						ParagonItem item = items.get(i);
						// An item carrying id 999999, the extra entry sendPaymentTypes appends,
						// discards all payments gathered so far and stops collecting, so the bill
						// gets none.
						if (item.getPayment() == 999999) {
							payments.clear();
							break;
						}
						Payment payment;
						if (payments.containsKey(item.getPayment())) {
							payment = payments.get(item.getPayment());
						} else {
							payment = new Payment();
							payments.put(item.getPayment(), payment);
							PaymentType paymentType = new PaymentType(item
									.getPayment());
							payment.setPaymentType(paymentType);
							payment.setDescription(paymentType.getName());
						}
						if (item.getAction() == 'A') {
							payment.setAmount(payment.getAmount().add(
									item.getAmount().multiply(item.getPrice())));
						} else if (item.getAction() == 'S') {
							payment.setAmount(payment.getAmount()
									.subtract(
											item.getAmount().multiply(
													item.getPrice())));
						}
					}
				
					for (long p : payments.keySet()) {
						Payment payment = payments.get(p);
						bill.addPayment(payment);
					}
					
					// A bill its payments do not cover, as after the 999999 case with a positive
					// total, is saved and closed without payments and not fiscalised; the same
					// happens when finishParagon returns false.
					if (bill.getNeedToPayAmount().compareTo(Number.ZERO) > 0) {
						bill.clearPayments();
						bill.save();
						bill.close();						
					}else if (!finishParagon(bill)){
						bill.clearPayments();
						bill.save();
						bill.close();
					}
				}else{
					// Thrown so that the inner catch renames the file to .err.
					throw new Exception("Camarero paragon - CheckSum ERROR");
				}
				// Also reached after finishParagon fails, so the file is deleted once the bill has
				// been saved either way.
				br.close();
				file.delete();
			} catch (Exception e) {
				br.close();
				logger.log(Level.INFO, e.getMessage() + " [" + file.getAbsolutePath() + "]", e);
				File destFile = new File(file.getAbsoluteFile() + ".err");
				file.renameTo(destFile);
			}
		} catch (Exception e) {
			logger.log(Level.INFO, e.getMessage() + " [" + file.getAbsolutePath() + "]", e);
		}

	}

	
	/**
	 * Runs the fiscal sequence under the FM object's lock: kitchen order print, open selling day,
	 * optional grouping of same items, open and close paragon, copy, then finishSelling; true only
	 * when the last FM status is OK and finishSelling succeeded.
	 */
	protected boolean finishParagon(WorkingBill bill){
		synchronized (ERPSingleton.getFM()){
			try{
				if (!FM.isFMReady()) return false;
				// Only a bill that already has an id is announced through Synchronization.
				if (bill.getId() != null){
					Synchronization.fireWorkingBillChanged(ERPSingleton.getPos().getId(), bill.getId());
				}
				// Print to kitchen first !!!!!
				ERPSingleton.getConfig().getRestaurantSetup().getOrderPrintMode().print(bill);
				
				long status = FM.openSellingDay(ERPSingleton.getCompany(), ERPSingleton.getPos());
				if (ERPSingleton.getFM().isFmOk(status)){
					if (ERPSingleton.getConfig().isGroupSameItemOnParagon()) {
						bill.groupSameItem(ERPSingleton.getConfig().isGroupSameItemOnParagonIgnoreAction());
					}
					status = FM.openParagon(ERPSingleton.getPos().isTrainingMode(), 1, bill);
					if (ERPSingleton.getFM().isFmOk(status)){
						StringBuilder elj = new StringBuilder();
						// closeParagon fills elj with text that is published via Channel.text and
						// then passed on to finishSelling.
						status = FM.closeParagon(bill, elj);
						Channel.text(elj.toString());
						if (ERPSingleton.getFM().isFmOk(status)){
							FM.paragonCopy(bill);
						 	if (!finishSelling(bill, false, elj)) return false;
						}else{
							// A failed open or close cancels the paragon with the FM error text;
							// the non-OK status then leads to the SEVERE log and false below.
							FM.cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
						}
					}else{
						FM.cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
					}
				}
				// A failed openSellingDay skips the whole block and lands here with its non-OK
				// status.
				if (ERPSingleton.getFM().isFmOk(status)){
					return true;
				}else{
					logger.log(Level.SEVERE, ERPSingleton.getFM().getErrorMessage(status));
					return false;
				}
			} catch (SQLException e) {
				e.printStackTrace();
				logger.log(Level.SEVERE, "", e);
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				logger.log(Level.SEVERE, "", e);
				return false;
			}
		}
	}
	
	/**
	 * Finalize selling - write down movements and create bills
	 */
	protected boolean finishSelling(WorkingBill bill, boolean shipmentOrder,
			StringBuilder elj) {
		// With shipmentOrder true the bill is recorded under its shipment order number with empty
		// serial fields; false, the only value importParagon's path passes, takes the last paragon
		// number and both serial values from FM.
		if (shipmentOrder) {
			try {
				bill.setPos(ERPSingleton.getPos());
				bill.setShipmentOrder(true);
				ERPSingleton.getCashController().setLastParagon(
						BillFunctions.finishSelling(bill,
								ERPSingleton.getCurrentPosDate(),
								bill.getShipmentOrderNumber(), "", "", elj));
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else {
			try {
				bill.setPos(ERPSingleton.getPos());
				bill.setShipmentOrder(false);
				// Reading the three values under the FM lock keeps them from one paragon;
				// finishParagon already holds this same lock, and Java monitors are reentrant.
				synchronized (ERPSingleton.getFM()) {
					long paragonNumber = ERPSingleton.getFM().getLastParagonNumber();
					String paragonSN = ERPSingleton.getFM().getLastParagonSN();
					String paragonSN1 = ERPSingleton.getFM().getLastParagonSN1();				
					ERPSingleton.getCashController().setLastParagon(
							BillFunctions.finishSelling(bill,
									ERPSingleton.getCurrentPosDate(),
									paragonNumber,
									paragonSN,
									paragonSN1,
									elj));
				}
				// Only the fiscal branch updates the last paragon date.
				ERPSingleton.setLastParagonDate(ERPSingleton.getCurrentPosDate());			
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}



	/**
	 * Overwrites pricelist.csv with one line per commodity: code, code, name, name, base price,
	 * category, printer and price levels 1 to 4, tab-separated, with decimal commas turned into
	 * dots.
	 */
	public void sendPriceList() throws Exception  {
		File dir = new File(lookupDirectory);
		if (!dir.exists()) dir.mkdirs();
		File priceList = new File(dir,"pricelist.csv");
		FileOutputStream stream = new FileOutputStream(priceList);
		OutputStreamWriter outStream = new OutputStreamWriter(stream, "Cp1250");
		PrintWriter out = new PrintWriter(outStream);
		String sql;
		// Printer names come from the commodity's category when configured, otherwise from the
		// commodity row; both queries take level prices from the warehouse '0', batch '*' amount
		// row through a left join, so they may be null.
		if (ERPSingleton.getConfig().getCommodityBehaviour().isUsePrinterFromCategory()){
			sql = "select comm.commodity_code AS code,commodity_name AS name,comm.selling_price_with_vat AS selling_price,amount.selling_price_with_vat_1 AS selling_price1,amount.selling_price_with_vat_2 AS selling_price2,amount.selling_price_with_vat_3 AS selling_price3,amount.selling_price_with_vat_4 AS selling_price4, menu.menu_name AS category, cat.printer_name_1 AS printer1, cat.printer_name_2 AS printer2, cat.printer_name_3 AS printer3 from user_codes.commodity comm left join user_codes.commodity_menu menu ON (comm.menu_id=menu.id) left join user_codes.commodity_category cat ON (comm.category_id=cat.id) left join warehouse.commodity_amount amount ON (comm.commodity_code=amount.commodity_code and amount.warehouse_code='0' and amount.commodity_batch='*')";
		}else{
			sql = "select comm.commodity_code AS code,commodity_name AS name,comm.selling_price_with_vat AS selling_price,amount.selling_price_with_vat_1 AS selling_price1,amount.selling_price_with_vat_2 AS selling_price2,amount.selling_price_with_vat_3 AS selling_price3,amount.selling_price_with_vat_4 AS selling_price4, menu.menu_name AS category, printer_name_1 AS printer1, printer_name_2 AS printer2, printer_name_3 AS printer3 from user_codes.commodity comm left join user_codes.commodity_menu menu ON (comm.menu_id=menu.id) left join warehouse.commodity_amount amount ON (comm.commodity_code=amount.commodity_code and amount.warehouse_code='0' and amount.commodity_batch='*')";			
		}
		Statement stmt = null;
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ResultSet rs = new ResultSet(stmt.executeQuery(sql));
			while (rs.next()) { 
			    String code = rs.getString("code");
			    String name = rs.getString("name");
			    Number sellingPrice = rs.getNumberFromDouble("selling_price");
				Number sellingPrice1 = rs.getNumberFromDouble("selling_price1");
				Number sellingPrice2 = rs.getNumberFromDouble("selling_price2");
				Number sellingPrice3 = rs.getNumberFromDouble("selling_price3");
				Number sellingPrice4 = rs.getNumberFromDouble("selling_price4");
				String category = rs.getString("category");
				// Missing or zero level prices fall back to the base price, e.g. base 2,50 with
				// level 1 at 0 writes 2.50 in both columns.
				if (sellingPrice1 == null || sellingPrice1.compareTo(Number.ZERO) == 0) sellingPrice1 = sellingPrice;
				if (sellingPrice2 == null || sellingPrice2.compareTo(Number.ZERO) == 0) sellingPrice2 = sellingPrice;
				if (sellingPrice3 == null || sellingPrice3.compareTo(Number.ZERO) == 0) sellingPrice3 = sellingPrice;
				if (sellingPrice4 == null || sellingPrice4.compareTo(Number.ZERO) == 0) sellingPrice4 = sellingPrice;
				String printer = "";
				// The first non-null of printer1 to printer3 is used; if all are null the column
				// stays empty.
				for (int i=0;i<3;i++){
					String p = rs.getString("printer"+(i+1));
					if (p != null){
						printer = p;
						break;
					}
				}
			    out.println(""+ code + "\t"+code+"\t"+name+"\t"+name+"\t"+sellingPrice.toString().replace(',', '.')+"\t"+category+"\t"+printer+"\t"+sellingPrice1.toString().replace(',', '.')+"\t"+sellingPrice2.toString().replace(',', '.')+"\t"+sellingPrice3.toString().replace(',', '.')+"\t"+sellingPrice4.toString().replace(',', '.'));
			}
			stmt.close();
		} 
		catch (SQLException e) { 
			logger.log(Level.SEVERE,"",e);
			if (stmt != null) {	try { stmt.close(); } catch (SQLException exc) { logger.log(Level.SEVERE,"",exc); } }
		}
		finally {
			if (stmt != null) {	try { stmt.close(); } catch (SQLException exc) { logger.log(Level.SEVERE,"",exc); } }
			// Reached even after an SQL error, so the file keeps whatever rows were written before
			// it.
			out.flush();
			out.close();
		}
	}

	/**
	 * Overwrites customers.csv with id, code (falling back to ico_partner, then empty), name,
	 * relative discount with a dot decimal and default price level.
	 */
	public void sendAddressBook() throws Exception  {
		File dir = new File(lookupDirectory);
		if (!dir.exists()) dir.mkdirs();
		File priceList = new File(dir,"customers.csv");
		FileOutputStream stream = new FileOutputStream(priceList);
		OutputStreamWriter outStream = new OutputStreamWriter(stream, "Cp1250");
		PrintWriter out = new PrintWriter(outStream);
		String sql = "select * from user_codes.bussiness_partner where code is not null";
		Statement stmt = null;
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ResultSet rs = new ResultSet(stmt.executeQuery(sql));
			while (rs.next()) { 
			    String id = rs.getString("id");
				String code = rs.getString("code");
				if (code == null) code = rs.getString("ico_partner");
				if (code == null) code = "";
			    String name = rs.getString("name");
				Number rabat = rs.getNumberFromDouble("relative_discount");
				int priceLevel = rs.getInt("default_price_level");
			    out.println(""+ id +"\t"+code+"\t"+name+"\t"+rabat.toString().replace(',', '.')+"\t"+priceLevel);
			}
			stmt.close();
		} 
		catch (SQLException e) { 
			logger.log(Level.SEVERE,"",e);
			if (stmt != null) {	try { stmt.close(); } catch (SQLException exc) { logger.log(Level.SEVERE,"",exc); } }
		}
		finally {
			if (stmt != null) {	try { stmt.close(); } catch (SQLException exc) { logger.log(Level.SEVERE,"",exc); } }
			out.flush();
			out.close();
		}
	}
	
	
	/**
	 * Overwrites payments.csv with active, non-deleted types ordered by media_key_index and
	 * numbered from 1; the fixed 999999 entry takes the next number, e.g. three types give 1, 2, 3
	 * and 4 for it.
	 */
	public void sendPaymentTypes() throws Exception  {
		File dir = new File(lookupDirectory);
		if (!dir.exists()) dir.mkdirs();
		File paymentList = new File(dir,"payments.csv");
		FileOutputStream stream = new FileOutputStream(paymentList);
		OutputStreamWriter outStream = new OutputStreamWriter(stream, "Cp1250");
		PrintWriter out = new PrintWriter(outStream);
		// getBooleanValue supplies the boolean literal text for the database in use.
		String sql = "SELECT payment.id AS id, payment.name AS name,payment.media_key_index AS media_key_index FROM user_codes.payment_type payment WHERE payment.deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(false)+" AND  payment.active="+ERPSingleton.getJdbcDatabase().getBooleanValue(true)+" "+
		"ORDER BY media_key_index";
		Statement stmt = null;
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ResultSet rs = new ResultSet(stmt.executeQuery(sql));
			int index = 1;
			while (rs.next()) { 
			    String code = rs.getString("id");
				String name = rs.getString("name");
			    out.println(""+ code +"\t"+name+"\t"+index);
			    index++;
			}
			out.println("999999\tPrenos PegasPOS\t"+index);
			stmt.close();
		} 
		catch (SQLException e) { 
			logger.log(Level.SEVERE,"",e);
			if (stmt != null) {	try { stmt.close(); } catch (SQLException exc) { logger.log(Level.SEVERE,"",exc); } }
		}
		finally {
			if (stmt != null) {	try { stmt.close(); } catch (SQLException exc) { logger.log(Level.SEVERE,"",exc); } }
			out.flush();
			out.close();
		}
	}

	/**
	 * Overwrites waiters.csv with id, name, name for paragon and the login code passed through
	 * SecurityUtils.hashPasswordHex, so the plain login code is not written.
	 */
	public void sendWaiters() throws Exception  {
		File dir = new File(lookupDirectory);
		if (!dir.exists()) dir.mkdirs();
		File paymentList = new File(dir,"waiters.csv");
		FileOutputStream stream = new FileOutputStream(paymentList);
		OutputStreamWriter outStream = new OutputStreamWriter(stream, "Cp1250");
		PrintWriter out = new PrintWriter(outStream);
		String sql = "SELECT * FROM user_codes.users WHERE deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(false)+" AND  active="+ERPSingleton.getJdbcDatabase().getBooleanValue(true)+" "+
		"ORDER BY id";
		Statement stmt = null;
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ResultSet rs = new ResultSet(stmt.executeQuery(sql));
			while (rs.next()) { 
			    String id = rs.getString("id");
				String name = rs.getString("name");
				String nameForParagon = rs.getString("name_for_paragon");
				String password = SecurityUtils.hashPasswordHex(rs.getString("login_code"));
			    out.println(""+ id +"\t"+name+"\t"+nameForParagon+"\t"+password);
			}
			stmt.close();
		} 
		catch (SQLException e) { 
			logger.log(Level.SEVERE,"",e);
			if (stmt != null) {	try { stmt.close(); } catch (SQLException exc) { logger.log(Level.SEVERE,"",exc); } }
		}
		finally {
			if (stmt != null) {	try { stmt.close(); } catch (SQLException exc) { logger.log(Level.SEVERE,"",exc); } }
			out.flush();
			out.close();
		}
	}
	
	/**
	 * Default used when the config file cannot be read; ConfigController edits this same instance
	 * in place.
	 */
	private ConfigBean config = new ConfigBean();
	
	/**
	 * Working copies refreshed only by loadSetup and save; run() compares lookupDirectory on every
	 * pass.
	 */
	private String lookupDirectory;
	private long loopWait;
	
	/**
	 * volatile so stop()'s polling sees run() clear thread, and run() sees running set to false.
	 */
	private volatile Thread thread = null;
	private volatile boolean running = false;
	
	static Logger logger = Logger.getLogger(CamareroServer.class.toString());
	public static final String CONFIG_FILE_NAME = "camarero.config";
}
