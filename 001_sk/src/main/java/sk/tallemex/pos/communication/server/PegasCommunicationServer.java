/*
 * Runs a background loop that exchanges files with other stations through one shared directory. At
 * start it writes a semicolon-separated export of categories, menu, commodities, partners, payment
 * types, users, messages and hard PLU entries. On each round it then prints order files ending in
 * .ord and finishes bill files ending in .paragon_pos through the FM calls. It also keeps open
 * bills in the same directory: a name ending in .paragon is a free bill, and a name ending in
 * .paragon$ is a bill held by the pos whose number is in the name. saveBill, openBill, closeBill
 * and deleteBill move bills between these states, and the table and count queries read the same
 * names back through ParagonInfo. Printing is serialized by locking the object returned by getFM.
 */
package sk.tallemex.pos.communication.server;

import general.ERPSingleton;

import helper.BillFunctions;
import helper.FM;
import helper.WorkingBill;
import helper.setup.restaurant.TableDefinition;
import helper.setup.shopper.HardPlu;
import helper.setup.shopper.Setup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.db.controller.Synchronization;
import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.pos.data.holder.ParagonInfo;
import sk.tallemex.pos.event.Channel;
import sk.tallemex.pos.helper.restaurant.Table;

/**
 * run is the body of the thread started by startPegasCommunication. The other public methods do
 * not depend on that thread and work directly on the files in the directory.
 */
public class PegasCommunicationServer implements Runnable, PegasCommunicationInterface {

	/**
	 * Configured tables keyed by table number, filled once by initTables. getAllTable and
	 * getAllTableCount use its keys to tell a configured table from a table that only appears in
	 * bill file names.
	 */
	private Map<String, Table> tables = new HashMap<String, Table>();

	/**
	 * Table numbers in configuration order, kept beside the map because a HashMap keeps no order.
	 * getAllTable lists configured tables in this order.
	 */
	private List<String> tablesList = new ArrayList<String>();

	private helper.setup.PegasCommunicationServer config;

	/**
	 * Shared exchange directory. Every file name built or searched for in this class is relative
	 * to it.
	 */
	private String communicationDirectory;

	/**
	 * Pause in milliseconds between polling rounds of run, passed to Thread.sleep.
	 */
	private long loopWait;

	/**
	 * Releases this pos's held bills before the tables are loaded. Both steps read ERPSingleton,
	 * so the object must be built after the pos and configuration exist. The thread is not started
	 * here; startPegasCommunication does that.
	 */
	public PegasCommunicationServer(helper.setup.PegasCommunicationServer setup){
		this.communicationDirectory = setup.getCommunicationDirectory();
		this.loopWait = setup.getLoopWait();

		this.unlockParagons();

		this.initTables();
	}

	/**
	 * Copies each table definition from the restaurant setup. A repeated table number replaces the
	 * map entry but is added to the list again, so getAllTable would then list the later
	 * definition twice.
	 */
	private void initTables(){
		for (int i = 0; i<ERPSingleton.getConfig().getRestaurantSetup().getTablesCount(); ++i){
			Table table = new Table(ERPSingleton.getConfig().getRestaurantSetup().getTable(i));
			tables.put(table.getTableNumber(), table);
			tablesList.add(table.getTableNumber());
		}
	}

	/**
	 * Runs once per thread start. It clears old upload files and writes a fresh export, then polls
	 * the directory until running is cleared. A failure in the first phase is only logged, so the
	 * loop still starts even when no export was written.
	 */
	public void run() {
		String dir = null;
		File communicationDir = null;

		// send initial codes.
		try{
			File myDir = new File(communicationDirectory);
			if (!myDir.exists()){
				myDir.mkdirs();
			}

			// delete all update files.
			File[] files = myDir.listFiles(new FileFilter(){
				public boolean accept(File file) {
					if(file.isFile()){
						String f = file.getName().toLowerCase();
						if (f.startsWith("000_backoffice_upload_") && f.endsWith("_aktualizacia.csv")){
							return true;
						}
					}
					return false;
				}});

			// Each earlier upload file is removed before the new one is written, so the directory
			// holds only the export made by this start. A file that cannot be deleted is left in
			// place.
			if (files != null){
				for (int i = 0; i < files.length; ++i){
					try{
						files[i].delete();
					}catch(Exception e){
					}
				}
			}

			// send codes.
			sendAllCodes();
		}catch (Exception e) {
			logger.log(Level.INFO, e.getMessage(), e);
		}

		// main loop
		while (running){
			// The File is rebuilt only when the configured path differs from the one used in the
			// last round. If the path is still not a directory after mkdirs, both are reset, so
			// this round imports nothing and the next round tries again.
			if (dir == null || !dir.equals(communicationDirectory)){
				dir = communicationDirectory;
				communicationDir = new File(dir);
				if (!communicationDir.exists()){
					communicationDir.mkdirs();
				}
				if (!communicationDir.isDirectory()){
					dir = null;
					communicationDir = null;
				}
			}

			// import orders
			if (communicationDir != null){
				// All order files are handled before any bill file in the same round. importOrder
				// deletes or renames each one, so a handled file is not found again in the next
				// round.
				File[] files = communicationDir.listFiles(new FileFilter(){
					public boolean accept(File file) {
						if (file.isFile() && file.getName().endsWith(".ord")){
							return true;
						}
						return false;
					}});
				if (files != null){
					for (int i = 0; i < files.length; ++i){
						importOrder(files[i]);
					}
				}
			}

			// import paragons
			if (communicationDir != null){
				// Bill files are finished one at a time. importParagon deletes each file or
				// renames it with a .error suffix, so a handled file no longer matches this
				// filter.
				File[] files = communicationDir.listFiles(new FileFilter(){
					public boolean accept(File file) {
						if (file.isFile() && file.getName().endsWith(".paragon_pos")){
							return true;
						}
						return false;
					}});
				if (files != null){
					for (int i = 0; i < files.length; ++i){
						importParagon(files[i]);
					}
				}
			}

			// stopPegasCommunication interrupts this sleep. The interrupt is swallowed, and the
			// while test then sees running as false and leaves the loop.
			try {
				Thread.sleep(loopWait);
			} catch (InterruptedException e) {
			}
		}
		// Clearing thread is the signal stopPegasCommunication waits for, so this must stay the
		// last step of run.
		thread = null;
	}

	/**
	 * Writes every export section, in a fixed order, into one UTF-8 file named with the next value
	 * of a database sequencer, so each call makes a new file. The send methods catch their own SQL
	 * errors, so a failing section is cut short and the remaining sections are still written.
	 * Other exceptions leave this method after the writer is closed.
	 */
	public void sendAllCodes() throws Exception{
		File myDir = new File(communicationDirectory);
		long id = DbController.getNextSequencerId("PegasPosSynchroServerUpload");

		File uploadFile = new File(myDir, "000_backoffice_upload_" + id + "_aktualizacia.csv");
		FileOutputStream stream = new FileOutputStream(uploadFile);
		OutputStreamWriter outStream = new OutputStreamWriter(stream, "UTF-8");
		PrintWriter out = new PrintWriter(outStream);

		try {
			sendPriceList(out);
			sendAddressBook(out);
			sendPaymentTypes(out);
			sendWaiters(out);
			sendMessages(out);
			sendHardPlu(out);

			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * Start thread.
	 */
	public synchronized void startPegasCommunication(){
		// A second call while running returns without starting another thread.
		if (this.isRunning()){
			return;
		}
		// running is set before the thread starts, so run's loop test is already true when it is
		// first checked.
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Stop thread.
	 */
	public synchronized void stopPegasCommunication(){
		// Does nothing when the thread was never started. The flag is cleared before the
		// interrupt, so the interrupted sleep ends the loop instead of starting another round.
		if (!this.isRunning() || thread == null){
			return;
		}
		running = false;
		thread.interrupt();
		// wait till is stopped
		while (thread != null){
			try{
				Thread.sleep(100);
			}catch (Exception e){
			}
		}
	}

	/**
	 * Is thread running.
	 * @return
	 */
	public synchronized boolean isRunning(){
		return running;
	}

	/**
	 * Import order file.
	 * @param file
	 */
	private void importOrder(File file){
		// Reads a tab-separated order file into an Order and hands it to the configured order
		// print mode. On success the file is deleted. On any exception, including a line with too
		// few fields or a number that does not parse, the reader is closed and the file gets an
		// _error suffix. The new name no longer ends in .ord, so it is not read again.
		BufferedReader br = null;
		try{
			InputStreamReader fsr = new InputStreamReader(new FileInputStream(file), "UTF-8");
			br = new BufferedReader(fsr);

			String line;
			Order order = new Order();
			List<OrderItem> orderItems = new ArrayList<OrderItem>();

			while ((line = br.readLine()) != null) {
				// line format
				// HDR:STOL PODSTOL VYDAVAJUCI ZAKAZNIK
				// MSG:SPRAVA
				// ADD:KOD DLHYPOPIS CENA MNOZSTVO SUMA
				// DELETE:KOD DLHYPOPIS CENA MNOZSTVO SUMA

				if (line.trim().equals("")){
					continue;
				}
				// Splits into at most 10 fields; anything past the tenth tab stays joined to the
				// last field. A line with fewer fields than its type reads throws
				// ArrayIndexOutOfBoundsException, which the handler below catches. Lines with an
				// unknown first field are ignored.
				String[] data = line.split("\t", 10);
				if (data.length > 0){
					if (data[0].equals("HDR")){
						// HEADER
						order.setTable(data[1]);
						order.setSubTable(data[2]);
						// The fourth field is taken as a user id and looked up in the user name
						// map. Example: text that is not a number, such as bar, is used as the
						// name itself, and 12 with no user 12 becomes ???.
						String teller;
						try {
							teller = 
								ERPSingleton.getUserNames().get(Long.parseLong(data[3]));
						} catch (NumberFormatException e) {
							teller = data[3];
						}
						if (teller == null){
							teller = "???";
						}
						order.setTeller(teller);
						order.setCustomer(data[4]);
					}else if (data[0].equals("ADD")){
						// commodity add
						OrderItemCommodity item = new OrderItemCommodity();
						item.setAdd(true);
						item.setCommodityCode(data[1]);
						item.setText(data[2]);
						item.setUnitPrice(new Number(data[3]));
						item.setAmount(new Number(data[4]));
						item.setTotal(new Number(data[5]));
						order.getItems().add(item);
					}else if (data[0].equals("DELETE")){
						// commodity delete
						OrderItemCommodity item = new OrderItemCommodity();
						// Same fields as ADD; only the add flag differs.
						item.setAdd(false);
						item.setCommodityCode(data[1]);
						item.setText(data[2]);
						item.setUnitPrice(new Number(data[3]));
						item.setAmount(new Number(data[4]));
						item.setTotal(new Number(data[5]));
						order.getItems().add(item);
					}else if (data[0].equals("MSG")){
						// message
						OrderItemMessage item = new OrderItemMessage();
						item.setMessage(data[1]);
						order.getItems().add(item);
					}
				}
			}
			// The reader is closed before the delete below, because on some platforms an open file
			// cannot be deleted.
			br.close();

			// print order
			System.out.println("Order " + file.getAbsolutePath());
			// The order is printed even when no HDR line was read; its header fields then keep the
			// values a new Order starts with.
			ERPSingleton.getConfig().getRestaurantSetup().getOrderPrintMode().print(order);

			// finish order
			file.delete();
		}catch (Exception e) {
			logger.log(Level.INFO, e.getMessage() + " [" + file.getAbsolutePath() + "]", e);
			if (br != null){
				try{
					br.close();
				}catch (Exception ex){
				}
			}
			file.renameTo(new File(file.getAbsolutePath() + "_error"));
		}
	}

	/**
	 * Import paragon file.
	 * @param file
	 */
	private void importParagon(File file){
		// Loads a bill file and either finishes it or returns it to the open bills. A bill that is
		// not a shipment order and still has an amount to pay above zero is not printed; its
		// payments are cleared, and it is saved and closed as an open bill. The same happens when
		// finishParagon returns false. Either way the input file is then deleted; any exception
		// renames it with a .error suffix instead.
		try{
			WorkingBill bill = new WorkingBill();
			bill.fromFile(file);

			// Example: when getNeedToPayAmount gives 6.00 the bill is saved back, and at 0.00 it
			// goes to finishParagon. A shipment order always goes to finishParagon, whatever this
			// amount is.
			if (!bill.isShipmentOrder() && bill.getNeedToPayAmount().compareTo(Number.ZERO) > 0){
				bill.clearPayments();
				bill.save();
				bill.close();
			}else{
				if (!finishParagon(bill)){
					bill.clearPayments();
					bill.save();
					bill.close();
				}
			}

			file.delete();
		}catch (Exception e){
			logger.log(Level.INFO, e.getMessage(), e);
			file.renameTo(new File(file.getAbsolutePath() + ".error"));
		}
	}

	/**
	 * Terminate paragon.
	 * @param bill
	 * @return
	 */
	protected boolean finishParagon(WorkingBill bill) {
		// Chooses the print path by the bill's shipment-order flag. A false result makes
		// importParagon save the bill back as open.
		if (bill.isShipmentOrder()) {
			return printShipmentOrder(bill);
		}
		return printParagon(bill);
	}

	/**
	 * Prints a shipment order and gives it the next yearly number. It holds the monitor of the
	 * object from getFM for the whole run, the same monitor printParagon and finishSelling take,
	 * so two bills are never printed at once. Returns true only when the last status checked is OK
	 * and, after a print, finishSelling succeeded.
	 */
	protected boolean printShipmentOrder(WorkingBill bill) {
		synchronized (ERPSingleton.getFM()) {
			try {
				// check if FM is ready
				if (!FM.isFMReady()) {
					// Returning false here makes importParagon save the bill back as an open bill
					// with its payments cleared.
					return false;
				}

				// Only a bill that already has an id is reported as changed; a bill without an id
				// is printed without this notice.
				if (bill.getId() != null){
					Synchronization.fireWorkingBillChanged(ERPSingleton.getPos().getId(), bill.getId());
				}

				// distribute items.
				ERPSingleton.getConfig().getRestaurantSetup().getOrderPrintMode().print(bill);

				// check if last fiscal status is ok
				long status = ERPSingleton.getFM().isFMReady();
				// Items have already gone to the order print mode before this check. They are
				// therefore distributed even when the status is not OK and no shipment order is
				// printed.
				if (ERPSingleton.getFM().isFmOk(status)) {
					// Grouping runs after distribution. The order print mode sees the items
					// ungrouped, while the printed shipment order and the recorded sale use the
					// grouped bill.
					if (ERPSingleton.getConfig().isGroupSameItemOnParagon()) {
						bill.groupSameItem(ERPSingleton.getConfig().isGroupSameItemOnParagonIgnoreAction());
					}

					// select shipment number
					StringBuilder elj = new StringBuilder();
					Statement stmt = null;
					try {
						stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
						// The read of the counter and its later insert or update run in one
						// transaction on this statement.
						ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
						String date = sdf.format(new Date(System.currentTimeMillis()));
						// The counter row is keyed by the current calendar year and the fixed id
						// SHPORD, so numbering restarts each year. Example: the row for this year
						// holds 57, so this bill gets 58. With no row yet, the bill gets 1 and a
						// row is inserted.
						String sql = "SELECT * FROM synchronization.document_number WHERE document_year=" + date
						+ " AND document_id='SHPORD'";
						ResultSet rs = stmt.executeQuery(sql);
						boolean newIssue = false;
						long shipmentOrderNumber = 0;
						if (rs.next()) {
							shipmentOrderNumber = rs.getInt("document_number")+1;
						} else {
							newIssue = true;
							shipmentOrderNumber = 1;
						}
						rs.close();
						// The number is set on the bill before printing, so the printed document
						// carries it.
						bill.setShipmentOrderNumber(shipmentOrderNumber);

						// print shipment order
						status = FM.printShipmentOrder(bill,elj);

						if (ERPSingleton.getFM().isFmOk(status)) {
							// The counter is written and the transaction committed once the
							// shipment order has printed, so a printed number is not used again.
							// A failed print therefore does not use up a number.
							boolean sold = finishSelling(bill, true, elj);
							// set new shipment number
							String sql1 = null;
							// newIssue was set when no row existed for the year and chooses
							// INSERT; otherwise the existing row is updated to the number just
							// printed.
							if (newIssue){
								sql1 = "INSERT INTO synchronization.document_number (document_year," +
								"document_number, document_id) " +
								" VALUES (" 
								+ date + ", "
								+ shipmentOrderNumber 
								+ ", 'SHPORD')";
							}else{
								sql1 = "UPDATE synchronization.document_number SET "
									+ "document_number=" + shipmentOrderNumber + " "
									+ "WHERE document_year=" + date + " AND document_id='SHPORD'";
							}
							stmt.executeUpdate(sql1);
							ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
							// The counter is committed before this test. When finishSelling fails,
							// the number stays used and importParagon saves the bill back as open.
							if (!sold){
								return false;
							}
						} else {
							// Only the number was read, so ending the transaction writes nothing.
							ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
						}
					} catch (SQLException e) {
						// Any SQL error rolls back the open transaction, so a counter write not
						// yet committed is dropped. The false result sends the bill back as open.
						logger.log(Level.SEVERE, "", ERPSingleton.getFM().getErrorMessage(status));
						if (stmt != null) {
							try {
								ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
							} catch (SQLException exc) {
								logger.log(Level.SEVERE, "", exc);
							}
						}
						return false;
					} finally {
						// The statement is closed on every path, including the early returns
						// above.
						if (stmt != null) {
							try {
								stmt.close();
							} catch (SQLException e) {
								logger.log(Level.SEVERE, "", e);
							}
						}
					}
				}

				// status holds the print result when a print was tried; otherwise it holds the
				// readiness status read above.
				if (ERPSingleton.getFM().isFmOk(status)) {
					return true;
				}
				logger.log(Level.SEVERE, "", ERPSingleton.getFM().getErrorMessage(status));
				return false;
			} catch (SQLException e) {
				// Errors are printed and logged and turned into false. Nothing is thrown to
				// importParagon, so it saves the bill back and deletes the file instead of
				// renaming it.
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
	 * Prints a paragon under the same monitor as printShipmentOrder. The steps run in this order:
	 * readiness check, change notice, item distribution, opening the selling day, grouping,
	 * openParagon, closeParagon, internal copy and finishSelling. A failing open or close is
	 * cancelled with its error message. Returns true only when the last status is OK and
	 * finishSelling succeeded.
	 */
	protected boolean printParagon(WorkingBill bill) {

		synchronized (ERPSingleton.getFM()) {
			try {

				// check if FM is ready
				if (!FM.isFMReady()) {
					// Nothing has been printed at this point, so the bill can go back as open
					// without cancelling anything.
					return false;
				}

				if (bill.getId() != null){
					Synchronization.fireWorkingBillChanged(ERPSingleton.getPos().getId(), bill.getId());
				}

				// distribute items.
				ERPSingleton.getConfig().getRestaurantSetup().getOrderPrintMode().print(bill);

				// open selling day if necessary
				long status = FM.openSellingDay(ERPSingleton.getCompany(), ERPSingleton.getPos());
				// check if selling day is opened
				if (ERPSingleton.getFM().isFmOk(status)) {
					// As in printShipmentOrder, grouping follows distribution. If the selling day
					// could not be opened, no paragon is opened and nothing is cancelled; the
					// final check logs that status and returns false.
					if (ERPSingleton.getConfig().isGroupSameItemOnParagon()) {
						bill.groupSameItem(ERPSingleton.getConfig().isGroupSameItemOnParagonIgnoreAction());
					}
					status = FM.openParagon(ERPSingleton.getPos().isTrainingMode(), 1, bill);
					if (ERPSingleton.getFM().isFmOk(status)) {
						StringBuilder elj = new StringBuilder();

						// closeParagon fills elj. That text is sent to Channel.text whatever the
						// status and later passed with the sale to finishSelling.
						status = FM.closeParagon(bill,elj);
						Channel.text(elj.toString());


						if (ERPSingleton.getFM().isFmOk(status)) {
							// print internal copy to printer
							FM.paragonCopy(bill);
							// The internal copy is printed before the sale is recorded. A false
							// result from finishSelling returns at once without cancelling,
							// because closeParagon has already reported OK.
							if (!finishSelling(bill,false, elj)) return false;
						} else {
							// Cancelling uses the status of the failed step. status keeps that
							// value, so the check below logs it and returns false.
							FM.cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
						}
					} else {
						FM.cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
					}
				}

				if (ERPSingleton.getFM().isFmOk(status)) {
					return true;
				}
				logger.log(Level.SEVERE, "", ERPSingleton.getFM().getErrorMessage(status));
				return false;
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
	 * @param bill
	 * @param shipmentOrder
	 * @param elj
	 */
	protected boolean finishSelling(WorkingBill bill, boolean shipmentOrder, StringBuilder elj) {

		// Records the finished sale through BillFunctions.finishSelling and stores its result as
		// the cash controller's last paragon. A shipment order passes its shipment number and two
		// empty strings. A paragon passes the last paragon number and the two serial values read
		// from getFM. Any exception is printed and gives false.
		if (shipmentOrder) {
			try {
				bill.setPos(ERPSingleton.getPos());
				bill.setShipmentOrder(true);
				ERPSingleton.getCashController().setLastParagon(BillFunctions.finishSelling(bill,
						ERPSingleton.getCurrentPosDate(), bill.getShipmentOrderNumber(), "", "",elj));
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else {
			try {
				bill.setPos(ERPSingleton.getPos());
				bill.setShipmentOrder(false);
				
				// The three values are read under the same monitor as the print, so they belong to
				// the paragon just closed. When called from printParagon, the monitor is already
				// held and is simply re-entered.
				synchronized (ERPSingleton.getFM()){
					long paragonNumber = ERPSingleton.getFM().getLastParagonNumber();
					String paragonSN = ERPSingleton.getFM().getLastParagonSN();
					String paragonSN1 = ERPSingleton.getFM().getLastParagonSN1();
					ERPSingleton.getCashController().setLastParagon(BillFunctions.finishSelling(bill,
						ERPSingleton.getCurrentPosDate(), paragonNumber, paragonSN, paragonSN1, elj));
				}
				// Only paragons update the last paragon date; shipment orders leave it unchanged.
				ERPSingleton.setLastParagonDate(ERPSingleton.getCurrentPosDate());
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * Export price list.
	 * @param out
	 * @throws Exception
	 */
	public void sendPriceList(PrintWriter out) throws Exception{
		// Writes three sections: categories, the menu tree and commodities. Each section is a
		// bracketed name line, a header line, one semicolon-terminated row per record and a blank
		// line. An SQLException is logged and the statement closed, and the method then returns
		// normally with the section cut short.
		String sql;
		java.sql.Statement stmt = null;
		try{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

			// commodity group
			sql = "SELECT * FROM user_codes.commodity_category";
			sk.tallemex.sql.ResultSet rs = new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));

			out.println("[tovarovaskupina];");
			out.println("KOD;POPIS;PDPH;SLUZBA;OBAL;DESATINNEMNOZSTVO;OTVORENACENA;ZAPORNA;BEZZLAVY;PRINTER1;PRINTERCOPY1;PRINTER2;PRINTERCOPY2;PRINTER3;PRINTERCOPY3;");
			while (rs.next()){
				String code;
				String name;
				Number vat;
				boolean retContainer;
				boolean service;
				boolean realAmount;
				boolean openPrice;
				boolean negative;
				boolean noDiscount;
				String printer1;
				int printerCopy1;
				String printer2;
				int printerCopy2;
				String printer3;
				int printerCopy3;

				code = rs.getString("code");
				name = rs.getString("name");
				vat = rs.getNumberFromDouble("vat");
				retContainer = rs.getBoolean("returnable_container");
				// The service and negative flags are not read from the database and are always
				// written as N.
				service = false;
				realAmount = rs.getBoolean("real_amount_sale");
				openPrice = rs.getBoolean("open_selling_price");
				negative = false;
				// The column says whether a discount is allowed, while the export says whether it
				// is not, so the value is inverted: a discountable category is written as N.
				noDiscount = !rs.getBoolean("can_be_discounted");
				printer1 = rs.getString("printer_name_1");
				// A missing printer name is written as <NULL>, here and for the other two
				// printers.
				if (printer1 == null){
					printer1 = "<NULL>";
				}
				printerCopy1 = rs.getInt("printer_copy_1");
				printer2 = rs.getString("printer_name_2");
				if (printer2 == null){
					printer2 = "<NULL>";
				}
				printerCopy2 = rs.getInt("printer_copy_2");
				printer3 = rs.getString("printer_name_3");
				if (printer3 == null){
					printer3 = "<NULL>";
				}
				printerCopy3 = rs.getInt("printer_copy_3");

				// Any comma in the VAT text from Number.toString becomes a dot. Example: 20,5 is
				// written as 20.5.
				out.println(code + ";" + name + ";" + 
						vat.toString().replace(',', '.') + ";" +
						(service ? "A" : "N") + ";" +
						(retContainer ? "A" : "N") + ";" +
						(realAmount ? "A" : "N") + ";" +
						(openPrice ? "A" : "N") + ";" +
						(negative ? "A" : "N") + ";" +
						(noDiscount ? "A" : "N") + ";" +
						printer1 + ";" + 
						printerCopy1 + ";" + 
						printer2 + ";" + 
						printerCopy2 + ";" + 
						printer3 + ";" + 
						printerCopy3 + ";" + 
				"");
			}
			rs.close();

			// commodity sortiment
			sql = "SELECT m.menu_code AS code,m.menu_name AS name,p.menu_code AS parentCode " +
			"FROM user_codes.commodity_menu m LEFT JOIN user_codes.commodity_menu p ON (" +
			"m.parent_id=p.id)";
			rs = new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));
			out.println("");
			out.println("[sortiment];");
			out.println("KOD;POPIS;RODIC;");
			while (rs.next()){
				String code = rs.getString("code");
				String name = rs.getString("name");
				String parentCode = rs.getString("parentCode");

				out.println(code + ";" + name +
						";" +
						(parentCode == null ? "<NULL>" : parentCode) +
				";" + "");
			}
			rs.close();

			// commodities
			if (ERPSingleton.getConfig().getCommodityBehaviour().isUsePrinterFromCategory()) {
				sql = "select comm.commodity_code AS code,"+
				"commodity_name AS name,"+
				"comm.selling_price_with_vat AS selling_price,"+
				"amount.selling_price_with_vat_1 AS selling_price1,"+
				"amount.selling_price_with_vat_2 AS selling_price2,"+
				"amount.selling_price_with_vat_3 AS selling_price3,"+
				"amount.selling_price_with_vat_4 AS selling_price4, "+
				"menu.menu_name AS category, cat.printer_name_1 AS printer1, "+
				"cat.printer_name_2 AS printer2, cat.printer_name_3 AS printer3 "+
				"from user_codes.commodity comm "+
				"left join user_codes.commodity_menu menu ON (comm.menu_id=menu.id) "+
				"left join user_codes.commodity_category cat ON (comm.category_id=cat.id) "+
				"left join warehouse.commodity_amount amount ON (comm.commodity_code=amount.commodity_code"+
				" and amount.warehouse_code='0' and amount.commodity_batch='*')";
			} else {
				sql = "select comm.commodity_code AS code,"+
				"commodity_name AS name,"+
				"comm.selling_price_with_vat AS selling_price,"+
				"amount.selling_price_with_vat_1 AS selling_price1,"+
				"amount.selling_price_with_vat_2 AS selling_price2,"+
				"amount.selling_price_with_vat_3 AS selling_price3,"+
				"amount.selling_price_with_vat_4 AS selling_price4, "+
				"menu.menu_name AS category, printer_name_1 AS printer1, "+
				"printer_name_2 AS printer2, printer_name_3 AS printer3 "+
				"from user_codes.commodity comm "+
				"left join user_codes.commodity_menu menu ON (comm.menu_id=menu.id) "+
				"left join warehouse.commodity_amount amount ON (comm.commodity_code=amount.commodity_code"+
				" and amount.warehouse_code='0' and amount.commodity_batch='*')";
			}
			// Commodities are joined with the menu, the category and the amount row of warehouse 0
			// and batch *. A commodity without such an amount row gets null prices without VAT.
			sql = "select comm.linked_commodity_code AS linkedPlu,"+
			"comm.commodity_code AS code,"+
			"commodity_name AS name,"+
			"unit,"+
			"comm.selling_price_with_vat AS selling_price,"+
			"amount.selling_price_without_vat AS selling_price_without_vat,"+
			"amount.selling_price_with_vat_1 AS selling_price1,"+
			"amount.selling_price_without_vat_1 AS selling_price_without_vat_1,"+
			"amount.selling_price_with_vat_2 AS selling_price2,"+
			"amount.selling_price_without_vat_2 AS selling_price_without_vat_2,"+
			"amount.selling_price_with_vat_3 AS selling_price3,"+
			"amount.selling_price_without_vat_3 AS selling_price_without_vat_3,"+
			"amount.selling_price_with_vat_4 AS selling_price4,"+
			"amount.selling_price_without_vat_4 AS selling_price_without_vat_4, "+
			"menu.menu_code AS sortiment, " +
			"category.code AS category "+
			"from user_codes.commodity comm "+
			"left join user_codes.commodity_menu menu ON (comm.menu_id=menu.id) "+
			"left join user_codes.commodity_category category ON (comm.category_id=category.id) "+
			"left join warehouse.commodity_amount amount ON (comm.commodity_code=amount.commodity_code"+
			" and amount.warehouse_code='0' and amount.commodity_batch='*')";
			rs = new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));
			out.println("");
			out.println("[tovar];");
			out.println("PLU;EAN;KOD;NAZOV;SKUPINA;SORTIMENT;MJ;CENABEZDPH1;CENASDPH1;CENABEZDPH2;CENASDPH2;CENABEZDPH3;CENASDPH3;LINKEDPLU;");
			while (rs.next()){
				// No EAN is exported, and the code is written both as PLU and as code in the row.
				String ean = "<NULL>";
				String code = rs.getString("code");
				if (code == null){
					code = "<NULL>";
				}
				String linkedPlu = rs.getString("linkedPlu");
				if (linkedPlu == null){
					linkedPlu = "<NULL>";
				}
				String name = rs.getString("name");
				if (name == null){
					name = "<NULL>";
				}
				String unit = rs.getString("unit");
				if (unit == null){
					unit = "<NULL>";
				}
				Number sellingPrice = rs.getNumberFromDouble("selling_price");
				Number sellingPrice1 = rs.getNumberFromDouble("selling_price1");
				Number sellingPrice2 = rs.getNumberFromDouble("selling_price2");
				Number sellingPrice3 = rs.getNumberFromDouble("selling_price3");
				Number sellingPrice4 = rs.getNumberFromDouble("selling_price4");

				Number sellingPriceWithoutVat = rs.getNumberFromDouble("selling_price_without_vat");
				Number sellingPriceWithoutVat1 = rs.getNumberFromDouble("selling_price_without_vat_1");
				Number sellingPriceWithoutVat2 = rs.getNumberFromDouble("selling_price_without_vat_2");
				Number sellingPriceWithoutVat3 = rs.getNumberFromDouble("selling_price_without_vat_3");
				Number sellingPriceWithoutVat4 = rs.getNumberFromDouble("selling_price_without_vat_4");

				String category = rs.getString("category");
				if (category == null){
					category = "<NULL>";
				}
				String sortiment = rs.getString("sortiment");
				if (sortiment == null){
					sortiment = "<NULL>";
				}

				// set price1 - 4 by default if not set.
				if (sellingPrice1 == null || sellingPrice1.compareTo(Number.ZERO) == 0){
					sellingPrice1 = sellingPrice;
				}

				if (sellingPrice2 == null || sellingPrice2.compareTo(Number.ZERO) == 0){
					sellingPrice2 = sellingPrice;
				}

				if (sellingPrice3 == null || sellingPrice3.compareTo(Number.ZERO) == 0){
					sellingPrice3 = sellingPrice;
				}

				if (sellingPrice4 == null || sellingPrice4.compareTo(Number.ZERO) == 0){
					sellingPrice4 = sellingPrice;
				}

				if (sellingPriceWithoutVat1 == null || sellingPriceWithoutVat1.compareTo(Number.ZERO) == 0){
					sellingPriceWithoutVat1 = sellingPriceWithoutVat;
				}

				if (sellingPriceWithoutVat2 == null || sellingPriceWithoutVat2.compareTo(Number.ZERO) == 0){
					sellingPriceWithoutVat2 = sellingPriceWithoutVat;
				}

				if (sellingPriceWithoutVat3 == null || sellingPriceWithoutVat3.compareTo(Number.ZERO) == 0){
					sellingPriceWithoutVat3 = sellingPriceWithoutVat;
				}

				if (sellingPriceWithoutVat4 == null || sellingPriceWithoutVat4.compareTo(Number.ZERO) == 0){
					sellingPriceWithoutVat4 = sellingPriceWithoutVat;
				}

				// A row needs both base prices. When either is null, the commodity is left out of
				// the export and only its code goes to standard output; this happens to every
				// commodity with no amount row.
				if (sellingPrice == null || sellingPriceWithoutVat == null){
					System.out.println(code);
				}else{
					// Only the base price and levels 1 and 2 are written, each pair as without-VAT
					// then with-VAT, to three decimals via toString(3).
					out.println(code + ";" + ean  + ";" + 											// plu + ean
							code + ";" + name + ";" + 										// code + name
							category + ";" + 
							sortiment + ";" +
							unit + ";" + 													// unit
							sellingPriceWithoutVat.toString(3) + ";" + sellingPrice.toString(3) + ";" + 	// output prices
							sellingPriceWithoutVat1.toString(3) + ";" + sellingPrice1.toString(3) + ";" + 	// output prices1
							sellingPriceWithoutVat2.toString(3) + ";" + sellingPrice2.toString(3) + ";" + 	// output prices2
							linkedPlu + ";" + 
					"");
				}
			}

			out.println("");
			rs.close();
			stmt.close();

		}catch (SQLException e){
			logger.log(Level.SEVERE, "", e);
			if (stmt != null){
				try{
					stmt.close();
				}catch (SQLException exc){
					logger.log(Level.SEVERE, "", exc);
				}
			}
		}
	}

	/**
	 * Export address book.
	 * @param out
	 * @throws Exception
	 */
	public void sendAddressBook(PrintWriter out) throws Exception{
		String sql;
		java.sql.Statement stmt = null;
		try{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			// Only partners with a code are selected. Text fields are joined as they are, so a
			// null value is written as the word null rather than <NULL>. Only the discount uses
			// <NULL>; otherwise it has two decimals. The second name and state columns are always
			// empty.
			sql = "select * from user_codes.bussiness_partner where code is not null";
			sk.tallemex.sql.ResultSet rs = new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));
			out.println("[zakaznik];");
			out.println("KOD;NAZOV1;NAZOV2;ADRESA1;ADRESA2;MESTO;PSC;STAT;ICO;DIC;ICDPH;RABAT;CENOVAHLADINA;");
			while (rs.next()){
				String code;
				String name, name2, address1, address2, city, zipCode, state;
				String ico, dic, icdph;
				Number rabat;
				int priceLevel;

				rs.getString("id");
				code = rs.getString("code");
				if (code == null){
					code = rs.getString("ico_partner");
				}
				if (code == null){
					code = "";
				}
				name = rs.getString("name");
				name2 = "";
				rabat = rs.getNumberFromDouble("relative_discount");
				priceLevel = rs.getInt("default_price_level");
				address1 = rs.getString("address_1");
				address2 = rs.getString("address_2");
				zipCode = rs.getString("postal_code");
				city = rs.getString("city");
				icdph = rs.getString("icdph");
				dic = rs.getString("dic");
				ico = rs.getString("ico_partner");
				state = "";
				out.println(code  + ";"
						+ name 	+ ";" 
						+ name2 + ";"
						+ address1 + ";"
						+ address2 + ";"
						+ city + ";"
						+ zipCode + ";"
						+ state + ";"
						+ ico + ";"
						+ dic + ";"
						+ icdph + ";"
						+ (rabat == null ? "<NULL>" : rabat.toString(2)) + ";"
						+ priceLevel + ";"
						+ "");
			}
			out.println("");
			stmt.close();
		}catch (SQLException e){
			logger.log(Level.SEVERE, "", e);
			if (stmt != null){
				try{
					stmt.close();
				}catch (SQLException exc){
					logger.log(Level.SEVERE, "", exc);
				}
			}
		}
	}

	/**
	 * Export payment types.
	 * @param out
	 * @throws Exception
	 */
	public void sendPaymentTypes(PrintWriter out) throws Exception{
		// Selects payment types that are active and not deleted, ordered by media key index.
		// getBooleanValue supplies the literal this database uses for true and false.
		String sql = "SELECT payment.id AS id, payment.name AS name,"+
		"payment.media_key_index AS media_key_index,"+
		"payment.can_return_cash, payment.overpay, payment.smallest_coin, payment.number_of_paragon_copy, payment.open_drawer_number, payment.ticket_restaurant, payment.minimal_payment, payment.use_user_credit "+
		"FROM user_codes.payment_type payment WHERE payment.deleted=" + ERPSingleton.getJdbcDatabase().getBooleanValue(false) + " AND " +
		" payment.active=" + ERPSingleton.getJdbcDatabase().getBooleanValue(true) + " " +
		"ORDER BY media_key_index";
		java.sql.Statement stmt = null;
		try{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			sk.tallemex.sql.ResultSet rs = new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));
			out.println("[platidlo];");
			out.println("KOD;NAZOV;VYDAVOK;PREPLATENIE;NAJMENSIAMINCA;KOPIA;SUPLIK;STRAVNYLISTOK;MINIMALNAPLATBA;KREDIT;MENA;");
			for (int i = 1; rs.next(); ++i){
				String code;
				String name;
				boolean canReturnCash;
				boolean overpay;
				int paragonCopy;
				int cashDrawer;
				boolean ticketRestaurant;
				Number smallestCoin;
				boolean useUserCredit;
				Number minimalPayment;
				// The row id is exported as the code.
				code = rs.getString("id");
				name = rs.getString("name");
				canReturnCash = rs.getBoolean("can_return_cash");
				overpay = rs.getBoolean("overpay");

				smallestCoin = rs.getNumberFromDouble("smallest_coin");
				paragonCopy = rs.getInt("number_of_paragon_copy");
				cashDrawer = rs.getInt("open_drawer_number");
				ticketRestaurant = rs.getBoolean("ticket_restaurant");
				minimalPayment = rs.getNumberFromDouble("minimal_payment");
				useUserCredit = rs.getBoolean("use_user_credit");
				// The currency comes from this pos's own payment type, so every row carries the
				// same currency code.
				String currency = ERPSingleton.getPos().getPaymentType().getCurrency().getCurrencyCode();
				// Flags are written as 1 and 0 here, not A and N as in the other sections. The
				// smallest coin and minimal payment use two decimals.
				out.println(code + ";" +
						name + ";" +
						(canReturnCash ? 1 : 0) + ";" +
						(overpay ? 1 : 0) + ";" +
						smallestCoin.toString(2) + ";" +
						paragonCopy + ";" +
						cashDrawer + ";" +
						(ticketRestaurant ? 1 : 0) + ";" +
						minimalPayment.toString(2) + ";" +
						(useUserCredit ? 1 : 0) + ";" +
						currency + ";" +
				"");
			}
			out.println();
			stmt.close();
		}catch (SQLException e){
			logger.log(Level.SEVERE, "", e);
			if (stmt != null){
				try{
					stmt.close();
				}catch (SQLException exc){
					logger.log(Level.SEVERE, "", exc);
				}
			}
		}
	}

	/**
	 * Export waiters.
	 * @param out
	 * @throws Exception
	 */
	public void sendWaiters(PrintWriter out) throws Exception{
		// Exports active, not deleted users ordered by id. The login code is written as stored, so
		// a null one appears as the word null.
		String sql = "SELECT * FROM user_codes.users WHERE deleted=" + ERPSingleton.getJdbcDatabase().getBooleanValue(false) + " AND " +
		" active=" + ERPSingleton.getJdbcDatabase().getBooleanValue(true) + " " +
		"ORDER BY id";	
		java.sql.Statement stmt = null;
		try{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			sk.tallemex.sql.ResultSet rs = new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));
			out.println("[pokladnik];");
			out.println("KOD;MENO;MENOUCTENKA;PIN;VKLADVYBER;VSETKYUCTY;DODACILIST;UZAVIERKA;ZMENACENY;ZAPORNE;VLASTNAZLAVA;CISELNIKY;ADMIN;");
			while (rs.next()){
				String id;
				String name = "";
				String nameForParagon = "";
				String password;
				id = rs.getString("id");
				name = rs.getString("name");
				if (name == null){
					name = "";
				}

				nameForParagon = rs.getString("name_for_paragon");
				if (nameForParagon == null){
					nameForParagon = "";
				}

				password = rs.getString("login_code");

				// The permission columns are constants, not read from the user: seven A values,
				// then N for the last two columns.
				out.println(id + ";" + name + ";" + 
						nameForParagon + ";" + 
						password + ";" + 
						"A;" + // vklad/vyber hotovosti
						"A;" + // vsetky ucty
						"A;" + // dodaci list
						"A;" + // uzavierka
						"A;" + // zmena ceny
						"A;" + // zaporne
						"A;" + // vlastna zlava
						"N;" + // ciselniky
						"N;" + // admin
						"");
			}
			out.println();
			stmt.close();
		}catch (SQLException e){
			logger.log(Level.SEVERE, "", e);
			if (stmt != null){
				try{
					stmt.close();
				}catch (SQLException exc){
					logger.log(Level.SEVERE, "", exc);
				}
			}
		}
	}

	/**
	 * Export message list.
	 * @param out
	 * @throws Exception
	 */
	public void sendMessages(PrintWriter out) throws Exception{
		// Each message becomes one row of its number and text, ordered by number; a null text is
		// written as null.
		String sql = "SELECT * FROM user_codes.text_message ORDER BY message_number";
		java.sql.Statement stmt = null;
		try{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			sk.tallemex.sql.ResultSet rs = new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));
			out.println("[textovasprava];");
			out.println("KOD;TEXT;");
			while (rs.next()){
				int number;
				String message;
				number = rs.getInt("message_number");
				message = rs.getString("message");
				out.println(number + ";" + message + ";");
			}
			out.println();
			stmt.close();
		}catch (SQLException e){
			logger.log(Level.SEVERE, "", e);
			if (stmt != null){
				try{
					stmt.close();
				}catch (SQLException exc){
					logger.log(Level.SEVERE, "", exc);
				}
			}
		}
	}

	/**
	 * Export hard plu.
	 * @param out
	 * @throws Exception
	 */
	public void sendHardPlu(PrintWriter out) throws Exception{
		// This section comes from the shopper setup, not the database, so no SQL error can cut it
		// short. Rows follow the setup's index order.
		out.println("[hardplu];");
		out.println("INDEX;PLU;");
		Setup setup = ERPSingleton.getConfig().getShopperSetup();
		for (int i = 0; i < setup.getHardPlusCount(); ++i){
			HardPlu hardplu = setup.getHardPluAt(i);
			out.println(
					hardplu.getHardPluIndex() + ";" +
					hardplu.getCommodityCode() + ";" +
			"");
		}
		out.println();
	}

	/**
	 * Save bill to file.
	 * @param bill
	 */
	public void saveBill(WorkingBill bill){
			try{
				// A bill with no table and a zero total is not written at all.
				if ((bill.getTable() == null || bill.getTable().equals("")) &&
					bill.getTotalPrice().compareTo(Number.ZERO) == 0){
					// do not save empty paragon
					return;
				}
				// A new bill gets its id from generId here, so the id stays fixed from the first
				// save on.
				if (bill.getId() == null){
					bill.setId(generId());
				}

				File dir = new File(communicationDirectory);
				// create new bill file
				ParagonInfo info = new ParagonInfo(
						bill.getId(),
						ERPSingleton.getPos().getPosNumber(),
						bill.getTable(),
						bill.getSubTable() + "",
						bill.getTotalPrice(),
						bill.getUser().getId(),
						bill.getCustomer().getCode(),
						bill.getCreationTime());
				// ParagonInfo builds the held name from the id, this pos and the bill's current
				// table, subtable, total, user, customer and creation time, with .paragon$
				// appended. A change in any of these gives a new name.
				File newFile = new File(dir, info.getFilename() + ".paragon" + "$");

				// find old file
				final String regex = ParagonInfo.getRegex(bill.getId(),
						ERPSingleton.getPos().getPosNumber(),
						null, null,
						null, null, null, null) + "\\.paragon" + "\\$";
				File[] files = dir.listFiles(new FilenameFilter(){
					public boolean accept(File dir, String name) {
						if (name.matches(regex)){
							return true;
						}	
						return false;
					}});
				if (files.length > 0){
					File file = files[0];
					file.renameTo(newFile);
				}

				// store to bill
				bill.toFile(newFile);

				// remove if it is empty
				if (bill.getTotalPrice().compareTo(Number.ZERO) == 0 && bill.getItemCount() == 0){
					newFile.delete();
				}
			}catch (Exception e){
				// Errors are only printed, and the caller is not told that the save failed.
				e.printStackTrace();
			}
	}

	/**
	 * Open bill to edit.
	 * @param bill
	 * @param id
	 */
	public void openBill(WorkingBill bill, Long id){
		// Claims a free bill for this pos. The free file with this id is renamed with this pos as
		// owner and the .paragon$ suffix, then loaded into the given bill. A held file does not
		// match, because String.matches must cover the whole name and the pattern ends in
		// .paragon. A bill held by any pos is therefore left alone and the bill object is not
		// filled. A null id does nothing.
		try{
			if (id == null){
				return;
			}

			File dir = new File(communicationDirectory);
			String pos = ERPSingleton.getPos().getPosNumber() + "";
			final String regex = ParagonInfo.getRegex(id, null, null, null, null, null, null, null) + "\\.paragon";
			File[] files = dir.listFiles(new FilenameFilter(){
				public boolean accept(File dir, String name) {
					if (name.matches(regex)){
						return true;
					}	
					return false;
				}});
			if (files.length > 0){
				File file = files[0];
				String fileName = file.getName();
				// remove extension
				fileName = fileName.substring(0, fileName.length() - ".paragon".length());

				ParagonInfo info = new ParagonInfo(fileName);
				info.setOwnerPos(Integer.parseInt(pos));
				String newFilename = info.getFilename() + ".paragon" + "$";
				File newFile = new File(communicationDirectory, newFilename);

				file.renameTo(newFile);
				bill.fromFile(newFile);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Delete bill file.
	 * @param bill
	 */
	public void deleteBill(WorkingBill bill){
		// Removes every held file of this bill owned by this pos. A free file, or one held by
		// another pos, is kept. A bill with no id does nothing.
		try{
			if (bill.getId() == null){
				return;
			}

			File dir = new File(communicationDirectory);

			// find old file
			long id = bill.getId();
			int pos = ERPSingleton.getPos().getPosNumber();
			final String regex = ParagonInfo.getRegex(id, pos,
					null, null,
					null, null, null, null) + "\\.paragon" + "\\$";
			File[] files = dir.listFiles(new FilenameFilter(){
				public boolean accept(File dir, String name) {
					if (name.matches(regex)){
						return true;
					}	
					return false;
				}});
			for (int i = 0; i < files.length; ++i){
				File file = files[i];
				file.delete();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Close bill.
	 * @param bill
	 */
	public void closeBill(WorkingBill bill){
		// Releases this pos's hold on the bill. Each held file with this id and pos loses its last
		// character, the $, and becomes a free .paragon file that openBill can claim. The owner
		// pos stays in the name.
		try{
			if (bill.getId() == null){
				return;
			}

			File dir = new File(communicationDirectory);

			// find old file
			long id = bill.getId();
			int pos = ERPSingleton.getPos().getPosNumber();
			final String regex = ParagonInfo.getRegex(id, pos,
					null, null,
					null, null, null, null) + "\\.paragon" + "\\$";
			File[] files = dir.listFiles(new FilenameFilter(){
				public boolean accept(File dir, String name) {
					if (name.matches(regex)){
						return true;
					}	
					return false;
				}});
			for (int i = 0; i < files.length; ++i){
				File file = files[i];
				String fileName = file.getAbsolutePath();
				fileName = fileName.substring(0, fileName.length() - 1);
				file.renameTo(new File(fileName));
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Generate new bill identification.
	 * @return identification
	 */
	private Long generId(){
		long id = 0;

		try{
			File file = new File(communicationDirectory, "paragon.lck");
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			FileChannel channel = raf.getChannel();

			// The lock on paragon.lck is a file lock held across processes. Where the file system
			// honours it, stations sharing the directory that call this at once still get
			// different ids.
			FileLock lock = channel.lock();
			// The file holds the last id as decimal text. A new or empty file reads as null,
			// parseLong throws, and numbering starts at 1. Example: the file holds 41, so this
			// call writes 42 and returns it. If opening or locking fails, the exception is passed on.
			String data = raf.readLine();
			try{
				id = Long.parseLong(data);
			}catch (NumberFormatException e){
				id = 0;
			}
			id++;

			// The old text is cut before the new id is written, so a shorter number does not keep
			// trailing digits of a longer one.
			raf.seek(0);
			raf.setLength(0);
			raf.writeBytes(id + "");

			lock.release();
			channel.close();
		}catch (Exception e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		return id;
	}

	/**
	 * @param tableNumber
	 * @return
	 */
	public Integer generNewSubDesk(String tableNumber) {
		// Looks at both free and held bill files of the table and returns one more than the
		// highest subtable number. Example: subtables 1 and 3 exist, so 4 is returned; with no
		// bills, 1 is returned. A subtable part that is not a decimal integer makes
		// Integer.parseInt throw out of this method.
		File dir = new File(communicationDirectory);

		final String regex1 = ParagonInfo.getRegex(null, null, tableNumber, null, null, null, null, null) + "\\.paragon";
		final String regex2 = ParagonInfo.getRegex(null, null, tableNumber, null, null, null, null, null) + "\\.paragon" + "\\$";

		String[] files = dir.list(new FilenameFilter(){
			public boolean accept(File dir, String name) {
				if (name.matches(regex1)){
					return true;
				}	
				if (name.matches(regex2)){
					return true;
				}	
				return false;
			}});

		int index = 0;

		for (int i = 0; i < files.length; ++i){
			String filename = files[i];

			// remove extension
			if (filename.endsWith("$")){
				filename = filename.substring(0, filename.length() - (".paragon" + "$").length());
			}else{
				filename = filename.substring(0, filename.length() - ".paragon".length());
			}

			ParagonInfo info = new ParagonInfo(filename);
			int subTable = Integer.parseInt(info.getSubTable());

			if (subTable > index){
				index = subTable;
			}
		}

		return (index + 1);
	}

	/**  
	 * Get count of paragon on table.
	 * @param tableNumber
	 * @return
	 */
	public int getParagonCount(int tableNumber){
		// The int is turned into its decimal text, so the same name match as the String overload
		// is used.
		return getParagonCount(tableNumber + "");
	}

	/**
	 * Get count of paragon on table.
	 * @param tableNumber
	 * @return
	 */
	public int getParagonCount(String tableNumber){
		// Counts matching files, free and held alike.
		File dir = new File(communicationDirectory);

		final String regex1 = ParagonInfo.getRegex(null, null, tableNumber, null, null, null, null, null) + "\\.paragon";
		final String regex2 = ParagonInfo.getRegex(null, null, tableNumber, null, null, null, null, null) + "\\.paragon" + "\\$";

		String[] files = dir.list(new FilenameFilter(){
			public boolean accept(File dir, String name) {
				if (name.matches(regex1)){
					return true;
				}	
				if (name.matches(regex2)){
					return true;
				}	
				return false;
			}});

		return files.length;
	}

	/**
	 * Get paragon info.
	 * @param tableNumber
	 * @param subtable
	 * @return
	 */
	public ParagonInfo getParagonInfo(String tableNumber, int subtable) {
		// Both arguments become strings, so this calls the String, String overload rather than
		// itself.
		return getParagonInfo(tableNumber + "", subtable + "");
	}

	/**
	 * @param tableNumber
	 * @return
	 */
	public ParagonInfo[] getParagonsInfo(int tableNumber){
		return getParagonsInfo(tableNumber + "");
	}

	/**
	 * @param tableNumber
	 * @return
	 */
	public ParagonInfo[] getParagonsInfo(String tableNumber){
		// Returns one ParagonInfo per file, free or held, in the order File.list gives, which is
		// not fixed. Returns an empty array when nothing matches.
		File dir = new File(communicationDirectory);

		final String regex1 = ParagonInfo.getRegex(null, null, tableNumber, null, null, null, null, null) + "\\.paragon";
		final String regex2 = ParagonInfo.getRegex(null, null, tableNumber, null, null, null, null, null) + "\\.paragon" + "\\$";

		String[] files = dir.list(new FilenameFilter(){
			public boolean accept(File dir, String name) {
				if (name.matches(regex1)){
					return true;
				}	
				if (name.matches(regex2)){
					return true;
				}	
				return false;
			}});

		ParagonInfo[] paragons = new ParagonInfo[files.length];

		for (int i = 0; i < files.length; ++i){
			String fileName = files[i];

			// remove extension
			if (fileName.endsWith("$")){
				fileName = fileName.substring(0, fileName.length() - (".paragon" + "$").length());
			}else{
				fileName = fileName.substring(0, fileName.length() - ".paragon".length());
			}

			paragons[i] = new ParagonInfo(fileName);
		}

		return paragons;
	}

	/**
	 * Get paragon info
	 * @param tableNumber
	 * @param subtable
	 * @return
	 */
	public ParagonInfo getParagonInfo(String tableNumber, String subtable){
		// Returns the first match in listing order, free or held, or null when the table and
		// subtable have no bill.
		File dir = new File(communicationDirectory);

		final String regex1 = ParagonInfo.getRegex(null, null, tableNumber, subtable, null, null, null, null) + "\\.paragon";
		final String regex2 = ParagonInfo.getRegex(null, null, tableNumber, subtable, null, null, null, null) + "\\.paragon" + "\\$";

		String[] files = dir.list(new FilenameFilter(){
			public boolean accept(File dir, String name) {
				if (name.matches(regex1)){
					return true;
				}	
				if (name.matches(regex2)){
					return true;
				}	
				return false;
			}});

		ParagonInfo info = null;

		if (files.length > 0){
			String fileName = files[0];

			// remove extension
			if (fileName.endsWith("$")){
				fileName = fileName.substring(0, fileName.length() - (".paragon" + "$").length());
			}else{
				fileName = fileName.substring(0, fileName.length() - ".paragon".length());
			}

			info = new ParagonInfo(fileName);
		}

		return info;
	}

	/**
	 * Is paragon opened.
	 * @param id
	 * @return
	 */
	public boolean isParagonOpened(long id){
		// True when a held file with this id exists, whichever pos holds it.
		File dir = new File(communicationDirectory);

		final String regex = ParagonInfo.getRegex(id, null, null, null, null, null, null, null) + "\\.paragon" + "\\$";

		String[] files = dir.list(new FilenameFilter(){
			public boolean accept(File dir, String name) {
				if (name.matches(regex)){
					return true;
				}	
				return false;
			}});

		return files.length > 0;
	}

	/**
	 * Returns null for a table number that is not configured, virtual tables included.
	 */
	public Table getTable(String tableNumber) {
		return tables.get(tableNumber);
	}

	/**
	 * Get all (active + virtual) tables.
	 * @return
	 */
	public List<TableDefinition> getAllTable() {
		// get tables from paragons
		File dir = new File(communicationDirectory);

		// Lists the configured tables in configuration order, then virtual tables: table numbers
		// found in bill file names that are not configured. Virtual tables are sorted as strings,
		// so 10 comes before 9. Each file adds its table, so a virtual table with two bills is
		// listed twice.
		final String regex1 = ParagonInfo.getRegex(null, null, null, null, null, null, null, null) + "\\.paragon";
		final String regex2 = ParagonInfo.getRegex(null, null, null, null, null, null, null, null) + "\\.paragon" + "\\$";

		String[] files = dir.list(new FilenameFilter(){
			public boolean accept(File dir, String name) {
				if (name.matches(regex1)){
					return true;
				}	
				if (name.matches(regex2)){
					return true;
				}	
				return false;
			}});

		List<String> virtualTables = new ArrayList<String>();

		for (int i = 0; i < files.length; ++i){
			String fileName = files[i];

			// remove extension
			if (fileName.endsWith("$")){
				fileName = fileName.substring(0, fileName.length() - (".paragon" + "$").length());
			}else{
				fileName = fileName.substring(0, fileName.length() - ".paragon".length());
			}

			ParagonInfo info = new ParagonInfo(fileName);
			String tableNumber = info.getTable();
			// tables here is still the map field, since the local list of the same name is
			// declared further down.
			if (!tables.containsKey(tableNumber)){
				virtualTables.add(tableNumber);
			}
		}

		// sort virtual tables
		String[] virtualTablesArray = new String[virtualTables.size()];
		virtualTables.toArray(virtualTablesArray);
		Arrays.sort(virtualTablesArray);

		// all tables
		List<TableDefinition> tables = new ArrayList<TableDefinition>();

		for (int i = 0; i < tablesList.size(); ++i){
			// From its declaration on, the local list hides the field, so the map is reached
			// through this.tables.
			tables.add(this.tables.get(tablesList.get(i)).getTable());
		}

		for (int i = 0; i < virtualTablesArray.length; ++i){
			// Virtual tables get an empty description and the virtual flag.
			TableDefinition t = new TableDefinition();
			t.setTableDescription("");
			t.setTableNumber(virtualTablesArray[i]);
			t.setVirtualTable(true);

			tables.add(t);
		}

		return tables;
	}

	/**
	 * Get count of all (active + virtual) tables.
	 * @return
	 */
	public int getAllTableCount() {
		// get tables from paragons
		File dir = new File(communicationDirectory);

		// Counts the same way as getAllTable: the configured tables plus one for each bill file
		// whose table is not configured. The result equals the size of getAllTable's list when the
		// directory does not change in between.
		final String regex1 = ParagonInfo.getRegex(null, null, null, null, null, null, null, null) + "\\.paragon";
		final String regex2 = ParagonInfo.getRegex(null, null, null, null, null, null, null, null) + "\\.paragon" + "\\$";

		String[] files = dir.list(new FilenameFilter(){
			public boolean accept(File dir, String name) {
				if (name.matches(regex1)){
					return true;
				}	
				if (name.matches(regex2)){
					return true;
				}	
				return false;
			}});

		int virtualCount = 0;

		for (int i = 0; i < files.length; ++i){
			String fileName = files[i];

			// remove extension
			if (fileName.endsWith("$")){
				fileName = fileName.substring(0, fileName.length() - (".paragon" + "$").length());
			}else{
				fileName = fileName.substring(0, fileName.length() - ".paragon".length());
			}

			ParagonInfo info = new ParagonInfo(fileName);
			if (!tables.containsKey(info.getTable())){
				virtualCount++;
			}
		}

		return (tablesList.size() + virtualCount);
	}

	/**
	 * Unlock all paragons associated to pos.
	 */
	private void unlockParagons(){
		// Runs from the constructor to release holds this pos left behind. Each .paragon$ file
		// owned by this pos is renamed to .paragon, and the owner stays in the name. The directory
		// is created first so that the listing below has a directory to read.
		File dir = new File(communicationDirectory);

		if (!dir.exists()){
			dir.mkdirs();
		}

		final String regex = ParagonInfo.getRegex(null, ERPSingleton.getPos().getPosNumber(), null, null, null, null, null, null)
		+ "\\.paragon" + "\\$";

		String[] files = dir.list(new FilenameFilter(){
			public boolean accept(File dir, String name) {
				if (name.matches(regex)){
					return true;
				}	
				return false;
			}});

		// unlock
		if (files != null){
			for (int i = 0; i < files.length; ++i){
				String fileName = files[i];
				// The nine characters of .paragon$ are cut off and .paragon is added back.
				String newFileName = fileName.substring(0, fileName.length() - (".paragon" + "$").length()) + ".paragon";

				File file = new File(dir, fileName); 
				File newFile = new File(dir, newFileName);

				file.renameTo(newFile);
			}
		}

		// delete not used bills
		final String regex1 = "\\d+_" + ERPSingleton.getPos().getPosNumber() + "__\\w+_.+_0_\\w*_\\d{14}\\.paragon";
		files = dir.list(new FilenameFilter(){
			public boolean accept(File dir, String name) {
				if (name.matches(regex1)){
					return true;
				}	
				return false;
			}});

		if (files != null){
			for (int i = 0; i < files.length; ++i){
				String fileName = files[i];

				File file = new File(dir, fileName); 

				if (file.delete()){
					System.out.println("Mazem ucetnku bez stolu so sumou 0: " + fileName);
				}
			}
		}
	}

	// ----------------------------------------------------------------------
	// THREAD POSITION
	// ----------------------------------------------------------------------

	private volatile Thread thread = null;

	/**
	 * thread and running are volatile because run reads running and stopPegasCommunication polls
	 * thread on different threads. run clears thread when it ends.
	 */
	private volatile boolean running = false;

	// ----------------------------------------------------------------------
	// OTHERS
	// ----------------------------------------------------------------------

	public static final String CONFIG_FILE_NAME = "pegas_communication_server.config";

	static Logger logger = Logger.getLogger(PegasCommunicationServer.class.toString());
}
