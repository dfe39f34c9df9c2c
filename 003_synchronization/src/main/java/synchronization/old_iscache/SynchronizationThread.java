/*
 * Runs a loop that copies data between a local POS database and a remote server database in both
 * directions. Outgoing passes take one queued row from a local table in the synchronization schema
 * for this POS, write it to the server and delete the queue row once that succeeds. Incoming
 * passes take one value per pass from the remote RegPokladna.Synchronizacia marker table for this
 * company and POS number, delete its markers and refresh the local copy; signalToAllPos writes
 * such markers for the other tills. Passes return true when they handled work, and run uses that
 * to pick its sleep. SQL failures roll back and close both connections, and the statement helpers
 * reopen them.
 */
package synchronization.old_iscache;

import controller.CashController;

import general.ERPSingleton;

import helper.Bill;
import helper.BillActionPackItem;
import helper.BillCommodityItem;
import helper.BillCommodityItemWithContainer;
import helper.BillGroupItem;
import helper.BillItem;
import helper.Booking;
import helper.BookingItem;
import helper.Commodity;
import helper.PosSetup;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.BussinessPartner;
import sk.tallemex.pos.data.dao.ClosureDaily;
import sk.tallemex.pos.data.dao.Currency;
import sk.tallemex.pos.data.dao.ExchangeRate;
import sk.tallemex.pos.data.dao.Reservation;
import sk.tallemex.pos.data.dao.ReservationItem;
import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.pos.data.db.controller.CommodityAmount;
import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.sql.JDBCConnection;
import sk.tallemex.sql.ResultSet;
import sk.tallemex.utils.ConvertUtils;

import synchronization.old_iscache.db.ActionPack;
import synchronization.old_iscache.db.Dealer;
import synchronization.old_iscache.db.Users;

/**
 * Subclass of the generic synchronization thread; localConnection, remoteConnection, posSetup,
 * stores and synchronizationPaused are used below without being declared here, so they come from
 * that base class.
 */
public class SynchronizationThread extends synchronization.SynchronizationThread {

	/**
	 * Source codes written to the ZdrojHodnoty column of RegPokladna.Synchronizacia. Each incoming
	 * pass filters markers by one of them, and signalToAllPos writes them for the other tills when
	 * this till changes a commodity, booking or reservation on the server.
	 */
	public static final String SYNCHRO_SOURCE_COMMODITY = "TOV";
	public static final String SYNCHRO_SOURCE_CUSTOMER = "OBP";
	public static final String SYNCHRO_SOURCE_ACTION_PACK = "AB";
	public static final String SYNCHRO_SOURCE_REFERENTS = "REF";
	public static final String SYNCHRO_SOURCE_BOOKING = "OBJO";
	public static final String SYNCHRO_SOURCE_RESERVATION = "REZ";
	public static final String SYNCHRO_SOURCE_CURRENCY = "DEV";
	
	/**
	 * Used both in the SQL limit expression and in setMaxRows, so every pass reads at most one
	 * queue row or one marker value per call. With a larger value the while loops of most passes
	 * would process several rows inside one transaction, while the blocked-amount pass would still
	 * handle only the first row.
	 */
	private static final int SYNCHRONIZATION_LIMIT = 1;
	
	/**
	 * Start of the current remote-connection period; run closes the remote connection once more
	 * than 600000 ms, that is ten minutes, have passed and then restarts the count.
	 */
	private long timeStart = System.currentTimeMillis();
	
	static Logger logger = Logger.getLogger(synchronization.old_iscache.SynchronizationThread.class.toString());
	
	/**
	 * Only forwards the connections, setup, warehouse list and controller to the base class; no
	 * synchronization happens until run executes on the thread.
	 */
	public SynchronizationThread(JDBCConnection localConnection,
			JDBCConnection remoteConnection, PosSetup posSetup,
			List<Warehouse> stores, CashController posController) {
		super(localConnection, remoteConnection, posSetup, stores, posController);
	}
	
	/**
	 * The passes are joined with the non-short-circuit |= operator, so every pass runs on every
	 * cycle even after an earlier one has found work, and state is true if any of them did.
	 * Outgoing passes run before incoming ones, so local bills, bookings and POS states reach the
	 * server before server changes are pulled back. The loop returns normally only after an
	 * InterruptedException from Thread.sleep; any other exception raised inside the sleep block is
	 * logged and the loop goes on.
	 */
	public void run() {
		while(true) {
			boolean state = false;
			// While synchronizationPaused is set no pass runs, state stays false and each cycle
			// sleeps for 10 s, though the remote connection is still recycled below.
			if(!synchronizationPaused) {
				System.out.println("s1");state |= synchroBlockedCommodityAmountToServer();
				System.out.println("s2");
				System.out.println("s3");state |= synchroBookingToServer();
				System.out.println("s4");state |= synchroParagonToServer();
				System.out.println("s5");state |= synchroStoredParagonToServer();
				System.out.println("s6");state |= synchroPosStateToServer();
				System.out.println("s7");state |= synchroCommodityFromServer();
				System.out.println("s8");state |= synchroCustomerFromServer();
				System.out.println("s9");state |= synchroActionPackFromServer();
				System.out.println("s10");
				System.out.println("s11");state |= synchroBookingFromServer();
				System.out.println("s12");state |= synchroExchangeRateFromServer();
				System.out.println("s13");state |= synchroReferentFromServer();
				System.out.println("s14");
			}
			// Every ten minutes the server is reported as disconnected and the remote connection
			// is closed, with any error ignored; createRemoteStatement falls back to init when
			// createStatement then throws. timeStart is reset even when closing failed.
			if(System.currentTimeMillis() - timeStart > 600000l) {
				try {
					connectedToServer(false);
					remoteConnection.close();
				} catch(Exception e) {	}
				timeStart = System.currentTimeMillis();
			}
			// After a cycle with work the thread sleeps only 1 ms, so queued rows drain quickly
			// one row per pass; after an idle cycle it waits 10 s.
			try {
				if(!state)
					Thread.sleep(10000);
				else
					Thread.sleep(1);
			} catch (InterruptedException e) {
				// Interrupting the thread during its sleep runs a final flush: bills and then POS
				// states are pushed until no more can be sent, and the thread returns. The
				// POS-state flush also stops on a skipped closure, because that pass then reports
				// false.
				logger.log(Level.INFO," Synchronization thread finish sequence started");
				//pred zastavenim dame do servera co sa podari
				synchroAllParagonToServer();
				synchroAllPosStateToServer();
				logger.log(Level.INFO," Synchronization thread finish sequence finished");
				return;
			} catch(Exception e) {
				logger.log(Level.SEVERE,e.getMessage(),e);
			}
		}
	}
	
	// ------------------------------------------------------
	// Synchronizacia z lokalnej databazy na SQL server
	// ------------------------------------------------------
	protected boolean synchroBlockedCommodityAmountToServer() {
		// Pushes one queued change of local stock amounts to the server. The row holds deltas of
		// the amount and of the blocked amount for one commodity, warehouse and batch;
		// updateCommodityBlock adds them to RegPokladna.Mnozstva and copies the new server totals
		// back into the local record. The queue row is deleted only when updateCommodityBlock
		// returns true; if it throws, the deletes are never reached, the row stays queued and a
		// later cycle retries it.
		boolean state = false;
		Statement localStmt = null;
		Statement remoteStmt = null;
		try {
			localStmt = createLocalStatement();
			remoteStmt = createRemoteStatement();
			localConnection.transactionBegin(localStmt);
			remoteConnection.transactionBegin(remoteStmt);
			
			//get synchronization table row
			
			CommodityAmount.lock(localStmt);
			
			// Builds a one-row query in the dialect of the local connection:
			// isLimitExpressionAtEnd decides whether the limit expression follows SELECT or ends
			// the statement. The same pattern recurs in every pass below, with the remote
			// connection for incoming passes.
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			if (!localConnection.isLimitExpressionAtEnd())
				sb.append(localConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			sb.append(" * "+
					"FROM synchronization.commodity_amount ba " +
					"LEFT JOIN synchronization.synchronization s ON ba.synchronization_id = s.id"+
					" LEFT JOIN public_data.pos_setup p"+
					" ON s.pos_id = p.id"+
					" LEFT JOIN user_codes.commodity c" +
					" ON ba.commodity_code = c.commodity_code" +
					" LEFT JOIN user_codes.warehouse w" +
					" ON ba.warehouse_code = w.warehouse_code" +
					" WHERE s.pos_id="+posSetup.getId()+" ");
			if (localConnection.isLimitExpressionAtEnd())
				sb.append(localConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			
			String sql = sb.toString();
			
			// setMaxRows caps the rows a second time; it is reset to 0, meaning no limit, so later
			// queries on the same statement are not cut to one row.
			localStmt.setMaxRows(SYNCHRONIZATION_LIMIT);
			ResultSet rs = new ResultSet(localStmt.executeQuery(sql));
			localStmt.setMaxRows(0);
			// synchronizedNow is called with false before the result is read and with true once a
			// row is found; every pass below keeps this order.
			synchronizedNow(false);
			// only one next cycle 
			if(rs.next()) {
				state = true;
				synchronizedNow(true);
				String commodityCode,warehouseCode,commodityBatch;
				Long sId=rs.getLong("synchronization_id");
				commodityCode=rs.getString("commodity_code");
				warehouseCode=rs.getString("warehouse_code");
				commodityBatch=rs.getString("commodity_batch");
				Number deltaAmount=new Number(rs.getDouble("delta_amount"));
				Number deltaAmountBlocked=new Number(rs.getDouble("delta_amount_blocked"));
				rs.close();
				// The local transaction holding CommodityAmount.lock is committed first;
				// updateCommodityBlock then opens its own local statement, begins another
				// transaction and takes the same lock.
				localConnection.transactionCommit(localStmt);
				if(updateCommodityBlock(localConnection,remoteConnection,posSetup.getCompany().getIco(),
						commodityCode,warehouseCode,commodityBatch,deltaAmount,deltaAmountBlocked)) {
					// The queue rows are deleted in a fresh local transaction, so they disappear
					// only after the server update has returned true.
					localConnection.transactionBegin(localStmt);
					sql = "DELETE FROM synchronization.commodity_amount " +
							"WHERE synchronization_id="+sId;
					localStmt.addBatch(sql);
					sql = "DELETE FROM synchronization.synchronization " +
							"WHERE id="+sId;
					localStmt.addBatch(sql);
					localStmt.executeBatch();
					localConnection.transactionCommit(localStmt);
				}
			} else {
				rs.close();
				localConnection.transactionCommit(localStmt);
			}
			// The remote transaction is committed whether or not a row was found; the server
			// writes of updateCommodityBlock go through a separate statement created from
			// remoteConnection.
			remoteConnection.transactionCommit(remoteStmt);
			localStmt.close();
			remoteStmt.close();
		}  catch(SQLException e) {
			synchronizationSqlError(e, localStmt, remoteStmt);
		} catch(LockException e) {
			// A failed server lock is handled like an SQL error except that
			// connectedToServer(false) is not called, so the till is not reported offline; both
			// connections are still closed.
			synchronizationSqlError(e, localStmt, remoteStmt,false);
		}
		return state;
	}

	/**
	 * Pushes a queued reservation back to the server. A reservation missing on the server is
	 * deleted locally. For each item with a matching RezervovanyTovar row, the server amount is
	 * reduced by what the item holds blocked and the item takes that result with its blocked
	 * amount cleared; items without such a row are removed locally. Server rows whose KodTovaru is
	 * not among the item codes are deleted, the reservation is saved, the other tills are
	 * signalled and the queue rows are deleted in one batch before both commits.
	 */
	@SuppressWarnings("unused")
	protected boolean synchroReservationToServer() {
		boolean state = false;
		Statement localStmt = null;
		Statement localStmt1= null;
		Statement remoteStmt = null;
		try {
			localStmt = createLocalStatement();
			// A second local statement carries the reservation's saves and deletes, so those
			// writes do not close the result set open on localStmt.
			localStmt1 = createLocalStatement();
			remoteStmt = createRemoteStatement();
			localConnection.transactionBegin(localStmt);
			remoteConnection.transactionBegin(remoteStmt);
			
			//get synchronization table row
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			if (!localConnection.isLimitExpressionAtEnd())
				sb.append(localConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			sb.append(" * "+
					"FROM synchronization.reservation r " +
					"LEFT JOIN synchronization.synchronization s" +
					" ON r.synchronization_id = s.id"+
					" LEFT JOIN public_data.pos_setup p"+
					" ON s.pos_id = p.id"+
					" WHERE s.pos_id="+posSetup.getId()+" ");
			if (localConnection.isLimitExpressionAtEnd())
				sb.append(localConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			
			String sql = sb.toString();
			
			localStmt.setMaxRows(SYNCHRONIZATION_LIMIT);
			ResultSet rs = new ResultSet(localStmt.executeQuery(sql));
			localStmt.setMaxRows(0);
			synchronizedNow(false);
			while(rs.next()) {
				state = true;
				synchronizedNow(true);
				Long sId=rs.getLong("synchronization_id");
				Long rId=rs.getLong("reservation_id");
				// isNew marks a reservation that does not exist locally; it is skipped without any
				// server call.
				Reservation r=Reservation.open(rId);
				if(r.isNew())
					continue;
				sql = "SELECT * FROM SkladyaFak.Rezervacie WHERE ico='"+posSetup.getCompany().getIco()+"'" +
						" AND Rezervacia='"+ sqlValue(r.getReservation())+"'";
				ResultSet rs1 = new ResultSet(remoteStmt.executeQuery(sql));
				if(!rs1.next()) {
					r.delete(localStmt1);
					continue;
				}
				List<String> commodities = new ArrayList<String>();
				for(int i=0;i<r.countItems();i++) {
					ReservationItem item=r.getItem(i);
					String commodityCode=item.getCommodity().getCommodityCode();
					commodities.add(commodityCode);
					sql = "SELECT * FROM SkladyaFak.RezervovanyTovar WHERE ico='"+posSetup.getCompany().getIco()+"' AND " +
							"Rezervacia='"+sqlValue(r.getReservation())+"' AND " +
							"KodTovaru='"+sqlValue(commodityCode)+"'";
					rs1 = new ResultSet(remoteStmt.executeQuery(sql));
					// Worked example: the server holds mnozstvo 5 and the item blocks 2, so the
					// server row becomes 3, the item's amount becomes 3 and its blocked amount 0.
					if(rs1.next()) {
						Number amount = new Number(rs1.getDouble("mnozstvo"));
						sql = "UPDATE SkladyaFak.RezervovanyTovar SET "+
							"mnozstvo="+amount.subtract(item.getAmountBlocked())+" "+
							"WHERE ico='"+posSetup.getCompany().getIco()+"' AND " +
									"Rezervacia='"+sqlValue(r.getReservation())+"' AND "+
									"KodTovaru='"+sqlValue(commodityCode)+"'";
						remoteStmt.execute(sql);
						item.setAmount(amount.subtract(item.getAmountBlocked()));
						item.setAmountBlocked(Number.ZERO);
					} else
						r.removeItem(item);
				}
				// Builds a quoted, comma-separated list from every item code, including codes of
				// items just removed; with no items the list stays empty and the server delete is
				// skipped, since an empty NOT IN list would not be valid SQL.
				String commodityCodes = "";
				for(int i=0;i<commodities.size();i++) {
					if(i>0)
						commodityCodes+=',';
					commodityCodes+="'"+sqlValue(commodities.get(i))+"'";
				}
				if(!commodityCodes.equals("")) {
					sql = "DELETE FROM SkladyaFak.RezervovanyTovar " +
							"WHERE ico='"+posSetup.getCompany().getIco()+"'" +
							" AND "+
							"Rezervacia='"+sqlValue(r.getReservation())+"'" +
							" AND "+
							"KodTovaru NOT IN ("+commodityCodes+")";
					remoteStmt.execute(sql);
				}
				r.save(localStmt1);
				// Writes a SYNCHRO_SOURCE_RESERVATION marker with this reservation for every other
				// active till of the company.
				signalToAllPos(posSetup.getCompany().getIco(), remoteStmt, SYNCHRO_SOURCE_RESERVATION, r.getReservation());
				sql = "DELETE FROM synchronization.reservation " +
						"WHERE synchronization_id="+sId;
				// The queue deletes are only batched here and run by executeBatch after the loop,
				// just before the commits.
				localStmt.addBatch(sql);
				sql = "DELETE FROM synchronization.synchronization " +
						"WHERE id="+sId;
				localStmt.addBatch(sql);
			}
			rs.close();
			localStmt.executeBatch();
			remoteConnection.transactionCommit(remoteStmt);
			localConnection.transactionCommit(localStmt);
		}  catch(SQLException e) {
			synchronizationSqlError(e, localStmt, remoteStmt);
		}
		return state;
	}	

	/**
	 * Pushes a queued booking's item amounts to the server. For each item whose commodity has a
	 * row in OObjednanyTovar for this booking, mnozstvo receives the item's available amount and
	 * vybavenemnozstvo its blocked amount; items without a server row are left out, and no server
	 * row is created or removed. Afterwards the other tills are signalled and the queue rows are
	 * deleted.
	 */
	protected boolean synchroBookingToServer() {
		boolean state = false;
		Statement localStmt = null;
		Statement localStmt1= null;
		Statement remoteStmt = null;
		try {
			localStmt = createLocalStatement();
			localStmt1 = createLocalStatement();
			remoteStmt = createRemoteStatement();
			localConnection.transactionBegin(localStmt);
			remoteConnection.transactionBegin(remoteStmt);
			
			//get synchronization table row
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			if (!localConnection.isLimitExpressionAtEnd())
				sb.append(localConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			sb.append(" * "+
					"FROM synchronization.booking b " +
					"LEFT JOIN synchronization.synchronization s" +
					" ON b.synchronization_id = s.id"+
					" LEFT JOIN public_data.pos_setup p"+
					" ON s.pos_id = p.id"+
					" WHERE s.pos_id="+posSetup.getId()+" ");
			if (localConnection.isLimitExpressionAtEnd())
				sb.append(localConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			
			String sql = sb.toString();
			
			localStmt.setMaxRows(SYNCHRONIZATION_LIMIT);
			ResultSet rs = new ResultSet(localStmt.executeQuery(sql));
			localStmt.setMaxRows(0);
			synchronizedNow(false);
			while(rs.next()) {
				state = true;
				synchronizedNow(true);
				Long sId=rs.getLong("synchronization_id");
				Long bId=rs.getLong("booking_id");
				Booking b=new Booking(bId);
				// A booking that no longer exists locally, or is missing on the server, is skipped
				// and its queue row is removed.
				if(b.isNew()) {
					deleteQueueRow("booking", sId);
					continue;
				}
				sql = "SELECT * FROM SkladyaFak.Objednavky WHERE ico='"+posSetup.getCompany().getIco()+"'" +
						" AND OObjednavka='"+ sqlValue(b.getBooking())+"'";
				ResultSet rs1 = new ResultSet(remoteStmt.executeQuery(sql));
				if(!rs1.next()) {
					deleteQueueRow("booking", sId);
					continue;
				}
				List<String> commodities = new ArrayList<String>();
				for(int i=0;i<b.getItemCount();i++) {
					BookingItem item=b.getAt(i);
					String commodityCode=item.getCommodity().getCommodityCode();
					commodities.add(commodityCode);
					sql = "SELECT * FROM SkladyaFak.OObjednanyTovar WHERE ico='"+posSetup.getCompany().getIco()+"' AND " +
							"OObjednavka='"+sqlValue(b.getBooking())+"' AND " +
							"KodTovaru='"+sqlValue(commodityCode)+"'";
					rs1 = new ResultSet(remoteStmt.executeQuery(sql));
					if(rs1.next()) {
						// The stored values are overwritten with the local figures, not adjusted
						// by a delta as in updateCommodityBlock.
						sql = "UPDATE SkladyaFak.OObjednanyTovar SET "+
							"mnozstvo="+item.getAvailableAmount()+","+
							"vybavenemnozstvo="+item.getAmountBlocked()+" "+
							"WHERE ico='"+posSetup.getCompany().getIco()+"' AND " +
									"OObjednavka='"+sqlValue(b.getBooking())+"' AND "+
									"KodTovaru='"+sqlValue(commodityCode)+"'";
						remoteStmt.execute(sql);
					}
				}
				// notToMe is true here, and the query in signalToAllPos already leaves out this
				// till's own POS number as well.
				signalToAllPos(posSetup.getCompany().getIco(), remoteStmt, SYNCHRO_SOURCE_BOOKING, b.getBooking(), true);
				sql = "DELETE FROM synchronization.booking " +
						"WHERE synchronization_id="+sId;
				// The queue deletes run at once through localStmt1 rather than being batched on
				// localStmt, so they do not close the result set open on localStmt.
				localStmt1.execute(sql);
				sql = "DELETE FROM synchronization.synchronization " +
						"WHERE id="+sId;
				localStmt1.execute(sql);
			}
			rs.close();
			remoteConnection.transactionCommit(remoteStmt);
			localConnection.transactionCommit(localStmt);
			localStmt1.close();
			localStmt.close();
			remoteStmt.close();
		}  catch(SQLException e) {
			synchronizationSqlError(e, localStmt, remoteStmt);
		}
		return state;
	}	
	
	/**
	 * Calls synchroParagonToServer until a pass finds no queued row or fails; always returns true.
	 */
	protected boolean synchroAllParagonToServer() {
		while(synchroParagonToServer())
			;
		return true;
	}
	
	/**
	 * Pushes one queued bill to the server as a header row in RegPokladna.Uctenky plus one
	 * RegPokladna.PredanePolozky row per sold position, all in one remote transaction. A bill that
	 * no longer exists locally only has its queue row removed. On an SQL error state is forced to
	 * false, so synchroAllParagonToServer stops instead of retrying a failing bill without end.
	 */
	protected boolean synchroParagonToServer() {
		boolean state = false;
		Statement localStmt = null;
		Statement remoteStmt = null;
		try {
			localStmt = createLocalStatement();
			remoteStmt = createRemoteStatement();
			localConnection.transactionBegin(localStmt);
			remoteConnection.transactionBegin(remoteStmt);
			
			//get synchronization table row
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			if (!localConnection.isLimitExpressionAtEnd())
				sb.append(localConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			sb.append(" * "+
					"FROM synchronization.paragon b " +
					"LEFT JOIN synchronization.synchronization s ON b.synchronization_id = s.id"+
					" LEFT JOIN public_data.pos_setup p"+
					" ON s.pos_id = p.id"+
					" WHERE s.pos_id="+posSetup.getId()+" ");
			if (localConnection.isLimitExpressionAtEnd())
				sb.append(localConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			
			String sql = sb.toString();
			
			localStmt.setMaxRows(SYNCHRONIZATION_LIMIT);
			ResultSet rs = new ResultSet(localStmt.executeQuery(sql));
			localStmt.setMaxRows(0);
			synchronizedNow(false);
			while(rs.next()) {
				state = true;
				synchronizedNow(true);
				Long sId=rs.getLong("synchronization_id");
				Long bId=rs.getLong("paragon_id");
				Bill b = new Bill(bId);
				if(b.isNew()) {
					deleteQueueRow("paragon", sId);
					continue;
				}
				
				Calendar billDate = Calendar.getInstance();
				billDate.setTime(b.getDate());

				
				// Looks for a bill number still free on the server for this company, date and POS:
				// it tries the local number, then that number plus 1000, plus 2000 and so on. For
				// local bill 57 with 57 and 1057 already taken on the server, the bill is stored
				// as 2057.
				int i = 0;
				Long serverBillNumber = null;
				while(serverBillNumber==null) {
					sql = "SELECT uctenka FROM RegPokladna.Uctenky WHERE ico='" + posSetup.getCompany().getIco()+"' AND " +
							"datum='" + ConvertUtils.dateToString(b.getDate(),"yyyyMMdd") + "' AND " +
							"pokladna='" + posSetup.getPosNumber()+ "' AND " +
							"uctenka='" + (i*1000+b.getBillNumber()) + "'";
					ResultSet rs1 = new ResultSet(remoteStmt.executeQuery(sql));
					if(!rs1.next())
						serverBillNumber=i*1000+b.getBillNumber();
					rs1.close();
					i++;
				}
				
				// A bill without a user is sent with an empty referent.
				String userCode = "";
				if(b.getUser()!=null)
					userCode=sqlValue(b.getUser().getUserCode());
				
				// The header is inserted with zapisujem=1 and switched to 0 only after all item
				// rows and the deposit row are written, in the same remote transaction. A bill
				// whose customer is new takes the default customer's icoPartner from posSetup, and
				// a missing dealer is written as SQL null.
				sql = "INSERT INTO RegPokladna.Uctenky (ico, datum, pokladna, uctenka, referent, OBP," +
						"ObchodnyZastupca, zapisujem) VALUES (" +
						"'"+posSetup.getCompany().getIco()+"', " +
						"'" + ConvertUtils.dateToString(b.getDate(),"yyyyMMdd") + "', " +
						"'" + posSetup.getPosNumber()+ "', " +
						"'" + serverBillNumber + "', " +
						"'" + userCode + "', "  + 
						"'" + sqlValue(b.getCustomer().isNew() ? posSetup.getCustomer().getIcoPartner() : b.getCustomer().getIcoPartner()) + "', " +
						(b.getDealer()==null ? "null" : ("'" + sqlValue(b.getDealer().getDealerCode()) + "'")) + ", "+
						"1"+
						")";
				remoteStmt.execute(sql);
				// pd carries the bill's discount percentage and its remaining amount discount
				// through every item, including recursive calls, so each item can use up part of
				// the amount discount.
				ParagonDiscount pd=new ParagonDiscount();
				pd.setDiscount(b.getDiscount());
				pd.setAmountDiscount(b.getDiscountAmount());
				// Item positions on the server start at 1; synchroParagonItemToServer returns the
				// next free position, which the deposit row then takes.
				int index = 1;
				for(i=0;i<b.getItemCount();i++) {
					BillItem item = b.getAt(i);
					index = synchroParagonItemToServer(remoteStmt,item, b, index, serverBillNumber,pd);
				}
				// The deposit row is written only when the bill's deposit is nonzero and both the
				// deposite_commodity_code and deposite_warehouse properties are set to non-empty
				// values; otherwise no deposit row is sent.
				if((b.getDeposit().compareTo(Number.ZERO)!=0) &&
						ERPSingleton.getSynchronizer().getProperty("deposite_commodity_code")!=null &&
						!ERPSingleton.getSynchronizer().getProperty("deposite_commodity_code").equals("") &&
						ERPSingleton.getSynchronizer().getProperty("deposite_warehouse")!=null &&
						!ERPSingleton.getSynchronizer().getProperty("deposite_warehouse").equals("")
						) {
					// The deposit is stored without VAT as deposit / (1 + deposit VAT / 100). A
					// deposit of 1.20 with a deposit VAT of 20 gives 1.20 / 1.2 = 1.00, sent as
					// both Ccena and cena with amount 1 and discount 0.
					Number depositWithoutVat=b.getDeposit().divide(
							(Number.ONE).add(
									ERPSingleton.getConfig().getStandardSetup().getDepositeVat().doubleValue()/100d));
					sql = "INSERT INTO RegPokladna.PredanePolozky (" +
							"ico, datum, pokladna, uctenka, polozka," +
							" KodTovaru, sklad, Ccena, cena, sadzbaDPH,"+
							" mnozstvo, zlava ) VALUES ("+
							"'"+posSetup.getCompany().getIco()+"',"+
							"'"+ConvertUtils.dateToString(b.getDate(),"yyyyMMdd")+"',"+
							"'"+posSetup.getPosNumber()+"',"+
							"'"+serverBillNumber+"',"+
							"'"+(index)+"',"+
							"'"+sqlValue(ERPSingleton.getSynchronizer().getProperty("deposite_commodity_code"))+"',"+
							"'"+sqlValue(ERPSingleton.getSynchronizer().getProperty("deposite_warehouse"))+"',"+
							"'"+depositWithoutVat.toString()+"',"+
							"'"+depositWithoutVat+"',"+
							"'"+ERPSingleton.getConfig().getStandardSetup().getDepositeVat()+"',"+
							"'1',"+
							"'0'"+ //zatial nie je mozne ofarbit depozit uzivatelskou zlavou 
						")";
					remoteStmt.execute(sql);
					index++;
				}
				
				sql="UPDATE RegPokladna.Uctenky "+
						"SET zapisujem=0 "+
						"WHERE ico='"+posSetup.getCompany().getIco()+"' AND " +
						"datum='" + ConvertUtils.dateToString(b.getDate(),"yyyyMMdd") + "' AND " +
						"pokladna='" + posSetup.getPosNumber()+ "' AND " +
						"uctenka='" + serverBillNumber + "' ";
				remoteStmt.execute(sql);
				// Queue deletes are batched and run only after the loop, right before both
				// commits, so a server failure before the commits leaves the bill queued.
				sql = "DELETE FROM synchronization.paragon " +
						"WHERE synchronization_id="+sId;
				localStmt.addBatch(sql);
				sql = "DELETE FROM synchronization.synchronization " +
						"WHERE id="+sId;
				localStmt.addBatch(sql);
			}
			rs.close();
			localStmt.executeBatch();
			remoteConnection.transactionCommit(remoteStmt);
			localConnection.transactionCommit(localStmt);
			localStmt.close();
			remoteStmt.close();
		}  catch(SQLException e) {
			synchronizationSqlError(e, localStmt, remoteStmt);
			state = false;
		}
		return state;
	}
	
	/**
	 * Writes one bill item to RegPokladna.PredanePolozky and returns the next position number.
	 * Group items and action packs are flattened by recursion, so only their leaf commodity items
	 * produce rows, and an item with a container writes the container as its own row first. An
	 * item that is neither a group nor a commodity item writes nothing and returns index
	 * unchanged. Because pd is shared, the amount discount is spent in the order the items are
	 * visited.
	 */
	private int synchroParagonItemToServer(Statement stmt, BillItem bItem, Bill bill, int index, long serverBillNumber, ParagonDiscount pd) throws SQLException {
		if(bItem instanceof BillGroupItem) {
			BillGroupItem gItem=(BillGroupItem)(bItem);
			for(int i=0;i<gItem.getGroupedItemsCount();i++)
				index = synchroParagonItemToServer(stmt,gItem.getGroupedItem(i), bill, index, serverBillNumber,pd);
			return index;
		}
		if(bItem instanceof BillCommodityItem) {
			BillCommodityItem item = (BillCommodityItem)bItem;
			// The container, when present, is sent before the item that holds it and takes the
			// lower position number.
			if(item instanceof BillCommodityItemWithContainer) {
				BillCommodityItemWithContainer cItem = (BillCommodityItemWithContainer)item;
				if(cItem.getContainer()!=null)
					index = synchroParagonItemToServer(stmt,cItem.getContainer(), bill, index, serverBillNumber,pd);
			}
			// An action pack writes no row of its own; its items are sent in its place and the
			// method returns before any price calculation.
			if(item instanceof BillActionPackItem) {
				BillActionPackItem apItem=(BillActionPackItem)(item);
				for(int i=0;i<apItem.getActionPackItemsCount();i++)
					index = synchroParagonItemToServer(stmt,apItem.getActionPackItem(i), bill, index, serverBillNumber,pd);
				return index;
			}
			// Worked example: an original unit price with VAT of 12.00 at VAT 20 gives 12.00 / (1
			// + 20/100) = 10.00 without VAT.
			Number originalPriceWithoutVat=item.getUnitPriceOriginalWithVat().divide(Number.ONE.add(item.getCommodity().getVat().divide(Number.HUNDRED)));
			Number unitDiscount=item.getUnitDiscountWithVat().add(item.getUnitParagonDiscountWithVat());
			Number sellingPriceWithVat = item.getUnitPriceWithVat().subtract(unitDiscount);
			
			// Applied only when both the bill discount percentage and the remaining amount
			// discount are nonzero. A discount is stored negative, so d is the selling price times
			// the negated discount / 100, rounded to 2 places; e.g. 10.00 with discount -10 gives
			// 1.00. If d exceeds the remaining amount, the remainder is subtracted and used up.
			// Otherwise d is subtracted and the remainder is reduced by d.
			if(!pd.getDiscount().equals(Number.ZERO) && !pd.getAmountDiscount().equals((Number.ZERO))) {
				Number d = sellingPriceWithVat.divide(Number.HUNDRED).multiply(pd.getDiscount().negate()).round(2);
				if(d.compareTo(pd.getAmountDiscount())>0) {
					sellingPriceWithVat=sellingPriceWithVat.subtract(pd.getAmountDiscount());
					pd.setAmountDiscount(Number.ZERO);
				} else {
					sellingPriceWithVat=sellingPriceWithVat.subtract(d);
					pd.setAmountDiscount(pd.getAmountDiscount().subtract(d));
				}
			}
			
			Number sellingPriceWithoutVat=sellingPriceWithVat.divide(Number.ONE.add(item.getCommodity().getVat().divide(Number.HUNDRED)));
			Number discount;
			// The discount percentage is (original - selling) / original * 100 on prices without
			// VAT, so 10.00 and 7.50 give 25. A zero original price would divide by zero, so the
			// discount is then sent as 0.
			if(originalPriceWithoutVat.compareTo(Number.ZERO) == 0)
				discount = Number.ZERO;
			else
				discount=originalPriceWithoutVat.subtract(sellingPriceWithoutVat).divide(originalPriceWithoutVat).multiply(Number.HUNDRED);
			// Both prices go out without VAT together with the commodity's VAT rate, and the
			// quantity comes from getRealAmount.
			String sql = "INSERT INTO RegPokladna.PredanePolozky (" +
					"ico, datum, pokladna, uctenka, polozka," +
					" KodTovaru, sklad, Ccena, cena, sadzbaDPH,"+
					" mnozstvo, zlava ) VALUES ("+
					"'"+posSetup.getCompany().getIco()+"',"+
					"'"+ConvertUtils.dateToString(bill.getDate(),"yyyyMMdd")+"',"+
					"'"+posSetup.getPosNumber()+"',"+

					"'"+serverBillNumber+"',"+

					"'"+(index)+"',"+
					"'"+sqlValue(item.getCommodity().getCommodity().getCommodityCode())+"',"+
					"'"+sqlValue(item.getCommodity().getWarehouse().getWarehouseCode())+"',"+
					"'"+originalPriceWithoutVat+"',"+
					"'"+sellingPriceWithoutVat+"',"+
					"'"+item.getCommodity().getVat()+"',"+
					"'"+item.getRealAmount()+"',"+
					"'"+discount+"'"+
				")";
			stmt.execute(sql);
			index++;
		}
		// index is returned unchanged when no row was written.
		return index;
	}
	
	/**
	 * Calls synchroPosStateToServer until a pass finds no row, skips a closure or fails; always
	 * returns true.
	 */
	protected boolean synchroAllPosStateToServer() {
		while(synchroPosStateToServer())
			;
		return true;
	}
	
	/**
	 * Pushes one queued POS state event. Its kind is chosen by which timestamp is set:
	 * creation_time registers the till in ZoznamPokladni, opening_time creates the day's row in
	 * RegPokladna.Pokladne if it is missing, and otherwise the row is a daily closure whose totals
	 * are written into that day's Pokladne row. After a closure the local record.pos_daily_closure
	 * row is marked synchronized in the same batch that deletes the queue rows.
	 */
	protected boolean synchroPosStateToServer() {
		boolean state = false;
		Statement localStmt = null;
		Statement remoteStmt = null;
		try {
			localStmt = createLocalStatement();
			remoteStmt = createRemoteStatement();
			localConnection.transactionBegin(localStmt);
			remoteConnection.transactionBegin(remoteStmt);

			//get synchronization table row
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			if (!localConnection.isLimitExpressionAtEnd())
				sb.append(localConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			// Ordering by synchronization_id keeps queue order, so an opening queued earlier is
			// sent before a closure that updates the same Pokladne row.
			sb.append(" * "+
					"FROM synchronization.pos_state b " +
					"LEFT JOIN synchronization.synchronization s ON b.synchronization_id = s.id"+
					" LEFT JOIN public_data.pos_setup p"+
					" ON s.pos_id = p.id"+
					" WHERE s.pos_id="+posSetup.getId()+" "+
					"ORDER BY b.synchronization_id ");
			if (localConnection.isLimitExpressionAtEnd())
				sb.append(localConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			
			String sql = sb.toString();
			
			localStmt.setMaxRows(SYNCHRONIZATION_LIMIT);
			ResultSet rs = new ResultSet(localStmt.executeQuery(sql));
			localStmt.setMaxRows(0);
			synchronizedNow(false);
			while(rs.next()) {
				state = true;
				synchronizedNow(true);
				Long sId=rs.getLong("synchronization_id");
				// The checks run in this order, so a row with creation_time set is treated as a
				// till registration whatever its other timestamps hold.
				if(rs.getTimestamp("creation_time")!=null) {
					sql = "INSERT INTO RegPokladna.ZoznamPokladni (" +
							"ico, Pokladna, Aktivita, NazovPokladne" +
							") VALUES (" +
							"'"+posSetup.getCompany().getIco()+"'" +
							","+
							"'"+posSetup.getPosNumber()+"'" +
							","+
							"1,"+
							"'"+sqlValue(posSetup.getPosName())+"'"+
							")";
					remoteStmt.execute(sql);
				} else if(rs.getTimestamp("opening_time")!=null) {
					
					// pozrie na server či existuje záznam v tabulke pokladne, ktorý znamená "otvorena pokladna"
					sql = "SELECT * FROM RegPokladna.Pokladne WHERE " +
							"ico='"+posSetup.getCompany().getIco()+"' AND "+
							"pokladna='"+posSetup.getPosNumber()+"' AND "+
							"datum='"+ConvertUtils.dateToString(rs.getDate("pos_date"),"yyyyMMdd")+"'";
					// An existing row for that date is left untouched, so an opening sent twice
					// creates no duplicate.
					ResultSet rs1 = new ResultSet(remoteStmt.executeQuery(sql));
					if(!rs1.next()) {
						// vytvori sa zaznam (otvorena pokladna) na serveri
						rs1.close();
						sql = "INSERT INTO RegPokladna.Pokladne (" +
								"ico, pokladna, datum, CasOtvorenia, CasUzavierky" +
								") VALUES (" +
								"'"+posSetup.getCompany().getIco()+"'" +
								","+
								"'"+posSetup.getPosNumber()+"'," +
								"'"+ConvertUtils.dateToString(rs.getDate("pos_date"),"yyyyMMdd")+"'," +
								"'"+rs.getTimestamp("opening_time")+"'" +
								","+
								"NULL"+
							")";
						remoteStmt.execute(sql);
					} else
						rs1.close();
					
				} else {
										
					// vyhladaj na kase niektore uctenky spadajuce pod datum uzavierky
					Statement localStmt1 = createLocalStatement();
					// Runs on the separate localStmt1, because a new query on localStmt would
					// close the result set rs of the outer loop. It looks for any bill of this POS
					// still queued and dated on or before the closure's pos_date.
					sb = new StringBuilder();
					sb.append("SELECT ");
					if (!localConnection.isLimitExpressionAtEnd())
						sb.append(localConnection.getLimitExpression(1));
					sb.append(" synchronization_id FROM synchronization.paragon paragon " +
							"LEFT JOIN record.bill bill ON bill.id=paragon.paragon_id " +
							"WHERE bill.bill_date<='"+rs.getDate("pos_date")+"' AND "+
							"pos_id="+posSetup.getId()+" ");
					if (localConnection.isLimitExpressionAtEnd())
						sb.append(localConnection.getLimitExpression(1));
					sql = sb.toString();
					
					localStmt1.setMaxRows(1);
					ResultSet rs1 = new ResultSet(localStmt1.executeQuery(sql));
					localStmt1.setMaxRows(0);
					// While any queued bill of this POS dated on or before the closure date is
					// still unsent, the closure is skipped and the pass counts as no work, so the
					// finish sequence does not loop on it. Because continue bypasses the deletes
					// below, the closure stays queued and reaches the server only after those
					// bills.
					if(rs1.next()) {
						// ak stale existuju tak sa 'tejto' synchronizacii nedaju uzavierky pokladne prenest 
						localStmt1.close();
						state = false;
						continue;
					}
					localStmt1.close();
						
					// ak sa nieco nenajde (uctenka z daneho dna) zapise sa uzavierka na server
					Timestamp closingTime = rs.getTimestamp("closing_time");
					// ClosureDaily.open loads the local closure totals for this POS and date. The
					// sadzba values are written quoted, the other totals bare, and any null total
					// becomes SQL null.
					ClosureDaily cd=ClosureDaily.open(posSetup.getId(),rs.getDate("pos_date"));
					sql = "UPDATE RegPokladna.Pokladne SET "+
							"CasUzavierky='"+closingTime+"', "+
							"sadzbaA="+(cd.getSadzbaA()==null?"null":("'"+cd.getSadzbaA()+"'"))+", "+
							"sadzbaB="+(cd.getSadzbaB()==null?"null":("'"+cd.getSadzbaB()+"'"))+", "+
							"sadzbaC="+(cd.getSadzbaC()==null?"null":("'"+cd.getSadzbaC()+"'"))+", "+
							"sadzbaD="+(cd.getSadzbaD()==null?"null":("'"+cd.getSadzbaD()+"'"))+", "+
							"sadzbaE="+(cd.getSadzbaE()==null?"null":("'"+cd.getSadzbaE()+"'"))+", "+
							"gt1="+(cd.getGt1()==null?"null":cd.getGt1())+", "+
							"gt2="+(cd.getGt2()==null?"null":cd.getGt2())+", "+
							"gt3="+(cd.getGt3()==null?"null":cd.getGt3())+", "+
							"zakladA="+(cd.getZakladA()==null?"null":cd.getZakladA())+", "+
							"zakladB="+(cd.getZakladB()==null?"null":cd.getZakladB())+", "+
							"zakladC="+(cd.getZakladC()==null?"null":cd.getZakladC())+", "+
							"zakladD="+(cd.getZakladD()==null?"null":cd.getZakladD())+", "+
							"zakladE="+(cd.getZakladE()==null?"null":cd.getZakladE())+", "+
							"dphA="+(cd.getDphA()==null?"null":cd.getDphA())+", "+
							"dphB="+(cd.getDphB()==null?"null":cd.getDphB())+", "+
							"dphC="+(cd.getDphC()==null?"null":cd.getDphC())+", "+
							"dphD="+(cd.getDphD()==null?"null":cd.getDphD())+", "+
							"dphE="+(cd.getDphE()==null?"null":cd.getDphE())+", "+
							"storno="+(cd.getStorno()==null?"null":cd.getStorno())+", "+
							"vratenePolozky="+(cd.getVratenePolozky()==null?"null":cd.getVratenePolozky())+", "+
							"zlava="+(cd.getZlava()==null?"null":cd.getZlava())+", "+
							"prirazka="+(cd.getPrirazka()==null?"null":cd.getPrirazka())+", "+
							"zaokruhlenie="+(cd.getZaokruhlenie()==null?"null":cd.getZaokruhlenie())+", "+
							"pocetDokladov="+cd.getPocetDokladov()+" "+
							"WHERE "+
							"ico='"+posSetup.getCompany().getIco()+"' AND " +
							"pokladna='"+posSetup.getPosNumber()+"' AND "+
							"datum='"+ConvertUtils.dateToString(rs.getDate("pos_date"),"yyyyMMdd")+"' ";
					remoteStmt.execute(sql);
					// getBooleanValue supplies the boolean literal for the local database's
					// dialect. The update is batched with the queue deletes, so the closure is
					// marked synchronized only when the local transaction commits.
					sql = "UPDATE record.pos_daily_closure "+
						"SET is_synchronized="+ERPSingleton.getJdbcDatabase().getBooleanValue(true)+" "+
						"WHERE date='"+rs.getDate("pos_date")+"' AND "+
								"pos_id="+posSetup.getId();
					localStmt.addBatch(sql);
				}
				// Reached for every event kind except a skipped closure, which keeps its queue row
				// through the continue above.
				sql = "DELETE FROM synchronization.pos_state " +
						"WHERE synchronization_id="+sId;
				localStmt.addBatch(sql);
				sql = "DELETE FROM synchronization.synchronization " +
						"WHERE id="+sId;
				localStmt.addBatch(sql);
			}
			rs.close();
			localStmt.executeBatch();
			remoteConnection.transactionCommit(remoteStmt);
			localConnection.transactionCommit(localStmt);
			localStmt.close();
			remoteStmt.close();
		}  catch(SQLException e) {
			synchronizationSqlError(e, localStmt, remoteStmt);
		}
		return state;
	}

	// ------------------------------------------------------
	// Synchronizacia hodnot v lokalnej databaze zo SQL servera
	// ------------------------------------------------------
	protected boolean synchroCommodityFromServer() {
		// Pulls one changed commodity from the server. The newest marker time for the value is
		// read, markers up to that time are deleted, and SynchroCommodity refreshes the local
		// commodity. If the result exists, every RegPokladna.Mnozstva row for it in this till's
		// warehouses becomes a local amount record under the server lock; otherwise the local
		// commodity and all its amounts are deleted. Listeners hear of it through
		// commodityAmountAdded, commodityAmountChanged or commodityRemoved. Local work runs in
		// short separate transactions, while the marker deletes stay in one remote transaction.
		boolean state = false;
		Statement localStmt = null;
		Statement remoteStmt = null;
		System.out.println("t1");
		// Quoted, comma-separated codes of the till's warehouses; with an empty stores list the
		// string stays empty and the Mnozstva query below is not limited by warehouse.
		String warehouseList = "";
		for(int i=0; i<stores.size(); i++) {
			if(i!=0)
				warehouseList+=" , ";
			warehouseList+="'"+sqlValue(stores.get(i).getWarehouseCode())+"'";
		}
		System.out.println("t2");
		try {
			localStmt = createLocalStatement();
			remoteStmt = createRemoteStatement();
			remoteConnection.transactionBegin(remoteStmt);
			
			System.out.println("t3");
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			if (!remoteConnection.isLimitExpressionAtEnd())
				sb.append(remoteConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			// Grouping by Hodnota with max(Cas) collapses repeated markers for one commodity into
			// a single entry carrying the newest time.
			sb.append(" max(Cas) As t,Hodnota FROM RegPokladna.Synchronizacia WHERE "+
					"ico='"+posSetup.getCompany().getIco()+"' AND "+
					"Pokladna='"+posSetup.getPosNumber()+"' AND "+
					"ZdrojHodnoty='"+SYNCHRO_SOURCE_COMMODITY+"'");
			sb.append(" group by Hodnota ");
			if (remoteConnection.isLimitExpressionAtEnd())
				sb.append(remoteConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));

			String sql = sb.toString();
			System.out.println("t4");
			remoteStmt.setMaxRows(SYNCHRONIZATION_LIMIT);
			ResultSet rs = new ResultSet(remoteStmt.executeQuery(sql));
			remoteStmt.setMaxRows(0);
			List<SynchroHolder> commodityCodes = new ArrayList<SynchroHolder>();
			System.out.println("t5");
			synchronizedNow(false);
			while(rs.next()) {
				state = true;
				synchronizedNow(true);
				commodityCodes.add(new SynchroHolder(rs.getTimestamp("t"),rs.getString("Hodnota")));
			}
			rs.close();
			System.out.println("t6");
			for(int i=0;i<commodityCodes.size(); i++) {
				SynchroHolder holder = commodityCodes.get(i);
				// Only markers up to the time read are deleted; a marker written later for the
				// same value has a newer Cas, survives and triggers another pass.
				sql = "DELETE FROM RegPokladna.Synchronizacia WHERE "+
						"ico='"+posSetup.getCompany().getIco()+"' AND "+
						"Pokladna='"+posSetup.getPosNumber()+"' AND "+
						"ZdrojHodnoty='"+SYNCHRO_SOURCE_COMMODITY+"' AND "+
						"Hodnota='"+sqlValue(holder.getValue())+"' AND " +
						"Cas<='"+holder.getTime()+"' " ;
				remoteStmt.execute(sql);
				
				System.out.println("t7");
				
				localConnection.transactionBegin(localStmt);
				Commodity commodity=synchronization.old_iscache.db.Commodity.SynchroCommodity(localStmt, remoteStmt, posSetup, holder.getValue());
				localConnection.transactionCommit(localStmt);
				System.out.println("t8");
				// A null or new result sends the commodity to the delete branch below.
				if((commodity!=null)&&(!commodity.isNew())) {
					System.out.println("Commodity: "+commodity.getCommodityCode());
					
					sql = "SELECT * FROM RegPokladna.Mnozstva WHERE ico='"+posSetup.getCompany().getIco()+"' AND " +
							"KodTovaru='"+sqlValue(commodity.getCommodityCode())+"' ";
					if(!warehouseList.trim().equals(""))
						sql+=" AND Sklad IN ("+warehouseList+")";
					
					rs = new ResultSet(remoteStmt.executeQuery(sql));
					
					System.out.println("t9");
					
					while(rs.next()) {
						String warehouseCode=rs.getString("Sklad");
						System.out.println("t9a");
						// lockCommodity either returns true or throws LockException, and the
						// exception ends the whole pass through the LockException handler.
						if(lockCommodity(remoteConnection,posSetup.getCompany().getIco(),commodity.getCommodityCode(),warehouseCode,"*")) {
							System.out.println("t9b "+warehouseCode);
							
							localConnection.transactionBegin(localStmt);
							Warehouse warehouse = sk.tallemex.pos.data.db.controller.Warehouse.open(localStmt, posSetup.getPosNumber(), warehouseCode);
							localConnection.transactionCommit(localStmt);
							System.out.println("t9d "+warehouseCode);
							// A warehouse the till does not know is logged and skipped, with the
							// server lock released before moving on.
							if (warehouse == null) {
								logger.warning("Sklad '" +warehouseCode+"' pre firmu ico '" +posSetup.getCompany().getIco()+"' neexistuje!");
								unlockCommodity(remoteConnection, posSetup.getCompany().getIco(), commodity.getCommodityCode(),warehouseCode,"*");
								continue;
							}
							System.out.println("t10");
							boolean added = false;
							localConnection.transactionBegin(localStmt);
							// The same CommodityAmount.lock is taken by the blocked-amount pass
							// and by updateCommodityBlock before they touch amounts.
							CommodityAmount.lock(localStmt);
							sk.tallemex.pos.data.dao.CommodityAmount amount = sk.tallemex.pos.data.dao.CommodityAmount.open(localStmt, commodity.getCommodityCode(), warehouseCode, "*");
							System.out.println("t10a");
							if (amount == null) {
							       added = true;
							       amount = sk.tallemex.pos.data.dao.CommodityAmount.create();
							}
							System.out.println("t10b");
							System.out.println("t11");
							
							// Sums this till's pending, not yet pushed deltas for the commodity,
							// warehouse and batch "*" from the local queue; with no queued rows
							// both sums stay zero.
							sql="SELECT sum(delta_amount_blocked) AS blocked, sum(delta_amount) AS amount FROM synchronization.commodity_amount "+
								"WHERE commodity_code='"+DbController.escaped(commodity.getCommodityCode())+"' AND "+
									  "warehouse_code='"+DbController.escaped(warehouse.getWarehouseCode())+"' AND "+
									  "commodity_batch='"+"*"+"' "+
								"GROUP BY commodity_code,warehouse_code,commodity_batch";
							
							ResultSet rs1 = new ResultSet(localStmt.executeQuery(sql));
							Number blocked=Number.ZERO;
							Number sellAmount=Number.ZERO;
							if(rs1.next()) {
								blocked=new Number(rs1.getDouble("blocked"));
								sellAmount=new Number(rs1.getDouble("amount"));
							}
							
							System.out.println("t12");
							
							// The local amount is the server figure plus the pending local deltas,
							// so changes not yet pushed are kept when the server value is copied
							// in; server Mnozstvo 10 with a pending delta of -2 stores 8. The
							// blocked amount is built the same way from Predavam.
							amount.setAmount(sellAmount.add(new Number(rs.getDouble("Mnozstvo"))));
							amount.setAmountBlocked(blocked.add(new Number(rs.getDouble("Predavam"))));
							amount.setCommodity(commodity.getCommodity());
							amount.setSellingPriceWithoutVat(new Number(rs.getDouble("Pcena")));
							// A failure reading PcenaSDPH is only logged and leaves the price
							// null, which falls back to computing the price from Pcena.
							Number priceWithVat=null;
							try {
								priceWithVat=new Number(rs.getDouble("PcenaSDPH"));
							} catch(Exception e) {
								logger.log(Level.INFO,e.getMessage(), e);
							}
							// A nonzero PcenaSDPH is taken as it is; otherwise the price with VAT
							// is Pcena * (1 + VAT/100) rounded to the setup's precision, using the
							// commodity VAT or, when that is null, the category VAT. Pcena 10.00
							// at VAT 20 gives 12.00.
							if(priceWithVat!=null && priceWithVat.compareTo(Number.ZERO)!=0)
								amount.setSellingPriceWithVat(priceWithVat);
							else
								if (commodity.getCommodityVat() == null)
									amount.setSellingPriceWithVat(
											amount.getSellingPriceWithoutVat().multiply(Number.ONE.add(commodity.getCategoryVat().divide(Number.HUNDRED))).
											round(posSetup.getSellingPriceWithVatPrecision())
										);
								else
									amount.setSellingPriceWithVat(
											amount.getSellingPriceWithoutVat().multiply(Number.ONE.add(commodity.getCommodityVat().divide(Number.HUNDRED))).
											round(posSetup.getSellingPriceWithVatPrecision())
										);
							amount.setStockPrice(new Number(rs.getDouble("SkladovaCena")));
							amount.setWarehouseCode(warehouse.getWarehouseCode());
							
							// save returns the stored object, which replaces amount before the
							// listeners see it.
							amount = amount.save(localStmt);
							localConnection.transactionCommit(localStmt);
							
							// added is set only when no local record existed, and picks which
							// listener method is called.
							if(added)
								commodityAmountAdded(amount);
							else
								commodityAmountChanged(amount);
							
							System.out.println("t13");
							
							amount.close();amount=null;
							
							warehouse.close();
							warehouse = null;
							unlockCommodity(remoteConnection, posSetup.getCompany().getIco(), commodity.getCommodityCode(),warehouseCode,"*");
						}
						System.out.println("t9c");
					}
					rs.close();
				} else { // Commodity delete
					localConnection.transactionBegin(localStmt);
					System.out.println("t14");
					// A Commodity built from the code alone is used to delete the local commodity
					// and every amount record for that code.
					commodity = new Commodity(posSetup, holder.getValue(), null, null);
					commodity.delete(localStmt);
					CommodityAmount.deleteAll(localStmt, commodity.getCommodityCode());
					commodityRemoved(commodity);
					localConnection.transactionCommit(localStmt);
				}
				System.out.println("t15");
				commodity=null;
			}
			// The remote commit covers the marker deletes and the other remote statements of this
			// pass; every local change has already been committed step by step.
			remoteConnection.transactionCommit(remoteStmt);
			localStmt.close();
			remoteStmt.close();
		} catch(SQLException e) {
			synchronizationSqlError(e, localStmt, remoteStmt);
		} catch(LockException e) {
			synchronizationSqlError(e, localStmt, remoteStmt,false);
		}
		System.out.println("t16");
		return state;
	}

	/**
	 * Pulls one changed business partner from the server. Markers up to the newest time are
	 * deleted, then the partner is looked up in Ciselniky.ObchodniPartneri by Odberatel. If found,
	 * the local record is updated or created and saved as a customer, never as a supplier; if not,
	 * an existing local record is deleted. Local and remote changes each stay in one transaction
	 * and commit together at the end.
	 */
	protected boolean synchroCustomerFromServer() {
		boolean state = false;
		Statement localStmt = null;
		Statement remoteStmt = null;
		try {
			localStmt = createLocalStatement();
			remoteStmt = createRemoteStatement();
			localConnection.transactionBegin(localStmt);
			remoteConnection.transactionBegin(remoteStmt);
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			if (!remoteConnection.isLimitExpressionAtEnd())
				sb.append(remoteConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			sb.append(" max(Cas) as t, Hodnota FROM RegPokladna.Synchronizacia "+
					"WHERE ico='"+posSetup.getCompany().getIco()+"' AND "+
					"Pokladna='"+posSetup.getPosNumber()+"' AND "+
					"ZdrojHodnoty='"+SYNCHRO_SOURCE_CUSTOMER+"' "+
					"GROUP BY Hodnota ");
			if (remoteConnection.isLimitExpressionAtEnd())
				sb.append(remoteConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			
			String sql = sb.toString();
			
			remoteStmt.setMaxRows(SYNCHRONIZATION_LIMIT);
			ResultSet rs = new ResultSet(remoteStmt.executeQuery(sql));
			remoteStmt.setMaxRows(0);
			List<SynchroHolder> customerCodes = new ArrayList<SynchroHolder>();
			synchronizedNow(false);
			while(rs.next()) {
				state = true;
				synchronizedNow(true);
				customerCodes.add(new SynchroHolder(rs.getTimestamp("t"),rs.getString("Hodnota")));
			}
			rs.close();
			for(int i=0;i<customerCodes.size(); i++) {
				SynchroHolder holder = customerCodes.get(i);
				sql = "DELETE FROM RegPokladna.Synchronizacia WHERE "+
						"ico='"+posSetup.getCompany().getIco()+"' AND "+
						"Pokladna='"+posSetup.getPosNumber()+"' AND "+
						"ZdrojHodnoty='"+SYNCHRO_SOURCE_CUSTOMER+"' AND "+
						"Hodnota='"+sqlValue(holder.getValue())+"' AND " +
						"Cas<='"+holder.getTime()+"' ";
				remoteStmt.execute(sql);
				sql = "select * from Ciselniky.ObchodniPartneri where ico='"+posSetup.getCompany().getIco()+"'" +
						" AND Odberatel='"+sqlValue(holder.getValue())+"'";
				rs = new ResultSet(remoteStmt.executeQuery(sql));
				BussinessPartner customer = BussinessPartner.open(posSetup.getPosNumber(), holder.getValue());
				if(rs.next()) {
					// A missing or new local record is replaced by a fresh one, so the fields set
					// below build a new partner.
					if(customer==null || customer.isNew())
						customer = BussinessPartner.create();
					customer.setAddress1(rs.getString("Adresa1"));
					customer.setAddress2(rs.getString("Adresa2"));
					customer.setCity(rs.getString("Obec"));
					customer.setPosId(posSetup.getId());
					customer.setContactPerson(rs.getString("KontaktnaOsoba"));
					customer.setCustomer(true);
					customer.setFax(rs.getString("Fax"));
					customer.setIcdph(rs.getString("ICDPH"));
					// The marker value serves as both code and icoPartner of the local partner.
					customer.setIcoPartner(holder.getValue());
					customer.setCode(holder.getValue());
					customer.setName(rs.getString("Nazov"));
					customer.setPostalCode(rs.getString("PSC"));
					customer.setSupplier(false);
					customer.setTelephone(rs.getString("Telefon"));
					rs.close();
					customer=customer.save(localStmt);
					customer.close();
				} else {
					rs.close();
					if((customer!=null) && !customer.isNew()) {
						customer.delete(localStmt);
						customer.close();
					}
				}
				customer=null;
			}
			remoteConnection.transactionCommit(remoteStmt);
			localConnection.transactionCommit(localStmt);
			localStmt.close();
			remoteStmt.close();
		}  catch(SQLException e) {
			synchronizationSqlError(e, localStmt, remoteStmt);
		}
		return state;
	}
	
	/**
	 * Pulls one changed action pack. When SkladyaFak.AkciovyBalik still has rows for the code,
	 * ActionPack.synchronizeActionPack rebuilds the local pack; otherwise the pack is deleted
	 * locally through a Commodity built from the code. The GROUP BY yields one row per pack, so
	 * only its existence and code are read here.
	 */
	protected boolean synchroActionPackFromServer() {
		boolean state = false;
		Statement localStmt = null;
		Statement remoteStmt = null;
		try {
			localStmt = createLocalStatement();
			remoteStmt = createRemoteStatement();
			localConnection.transactionBegin(localStmt);
			remoteConnection.transactionBegin(remoteStmt);
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			if (!remoteConnection.isLimitExpressionAtEnd())
				sb.append(remoteConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			sb.append(" max(Cas) as t,Hodnota FROM RegPokladna.Synchronizacia "+
					"WHERE ico='"+posSetup.getCompany().getIco()+"' AND "+
					"Pokladna='"+posSetup.getPosNumber()+"' AND "+
					"ZdrojHodnoty='"+SYNCHRO_SOURCE_ACTION_PACK+"' " +
					"GROUP BY Hodnota ");
			if(remoteConnection.isLimitExpressionAtEnd())
				sb.append(remoteConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			
			String sql = sb.toString();
			
			remoteStmt.setMaxRows(SYNCHRONIZATION_LIMIT);
			ResultSet rs = new ResultSet(remoteStmt.executeQuery(sql));
			remoteStmt.setMaxRows(0);
			List<SynchroHolder> actionPackCodes = new ArrayList<SynchroHolder>();
			synchronizedNow(false);
			while(rs.next()) {
				state = true;
				synchronizedNow(true);
				actionPackCodes.add(new SynchroHolder(rs.getTimestamp("t"),rs.getString("Hodnota")));
			}
			rs.close();
			for(int i=0;i<actionPackCodes.size(); i++) {
				SynchroHolder holder = actionPackCodes.get(i);
				sql = "DELETE FROM RegPokladna.Synchronizacia WHERE "+
						"ico='"+posSetup.getCompany().getIco()+"' AND "+
						"Pokladna='"+posSetup.getPosNumber()+"' AND "+
						"ZdrojHodnoty='"+SYNCHRO_SOURCE_ACTION_PACK+"' AND "+
						"Hodnota='"+sqlValue(holder.getValue())+"' AND " +
						"Cas<='"+holder.getTime()+"' ";
				remoteStmt.execute(sql);
				sql = "select * from SkladyaFak.AkciovyBalik where ico='"+posSetup.getCompany().getIco()+"'" +
						" AND AkciovyBalik='"+sqlValue(holder.getValue())+"' GROUP BY AkciovyBalik";
				rs = new ResultSet(remoteStmt.executeQuery(sql));
				if(rs.next()) {
					String akciovyBalik=rs.getString("AkciovyBalik");
					rs.close();
					ActionPack.synchronizeActionPack(localStmt, remoteStmt, posSetup, akciovyBalik);
				} else {
					rs.close();
					Commodity actionPack = new Commodity(posSetup, holder.getValue(), null, null);
					actionPack.delete(localStmt);
				}
			}
			remoteConnection.transactionCommit(remoteStmt);
			localConnection.transactionCommit(localStmt);
			localStmt.close();
			remoteStmt.close();
		}  catch(SQLException e) {
			synchronizationSqlError(e, localStmt, remoteStmt);
		}
		return state;
	}

	/**
	 * Pulls one changed reservation: after its markers are deleted, a reservation still present in
	 * SkladyaFak.Rezervacie is passed by code to synchronizeReservation, and one gone from the
	 * server is deleted locally when a local copy exists.
	 */
	protected boolean synchroReservationFromServer() {
		boolean state = false;
		Statement localStmt = null;
		Statement remoteStmt = null;
		try {
			localStmt = createLocalStatement();
			remoteStmt = createRemoteStatement();
			localConnection.transactionBegin(localStmt);
			remoteConnection.transactionBegin(remoteStmt);
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			if (!remoteConnection.isLimitExpressionAtEnd())
				sb.append(remoteConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			sb.append("  max(Cas) as t,Hodnota FROM RegPokladna.Synchronizacia "+
					"WHERE ico='"+posSetup.getCompany().getIco()+"' AND "+
					"Pokladna='"+posSetup.getPosNumber()+"' AND "+
					"ZdrojHodnoty='"+SYNCHRO_SOURCE_RESERVATION+"' " +
					"GROUP BY Hodnota ");
			if (remoteConnection.isLimitExpressionAtEnd())
				sb.append(remoteConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			
			String sql = sb.toString();
			
			remoteStmt.setMaxRows(SYNCHRONIZATION_LIMIT);
			ResultSet rs = new ResultSet(remoteStmt.executeQuery(sql));
			remoteStmt.setMaxRows(0);
			List<SynchroHolder> reservationCodes = new ArrayList<SynchroHolder>();
			synchronizedNow(false);
			while(rs.next()) {
				state = true;
				synchronizedNow(true);
				reservationCodes.add(new SynchroHolder(rs.getTimestamp("t"),rs.getString("Hodnota")));
			}
			rs.close();
			for(int i=0;i<reservationCodes.size(); i++) {
				SynchroHolder holder = reservationCodes.get(i);
				sql = "DELETE FROM RegPokladna.Synchronizacia WHERE "+
						"ico='"+posSetup.getCompany().getIco()+"' AND "+
						"Pokladna='"+posSetup.getPosNumber()+"' AND "+
						"ZdrojHodnoty='"+SYNCHRO_SOURCE_RESERVATION+"' AND "+
						"Hodnota='"+sqlValue(holder.getValue())+"' AND " +
						"Cas<='"+holder.getTime()+"' ";
				remoteStmt.execute(sql);
				sql = "select * from SkladyaFak.Rezervacie where ico='"+posSetup.getCompany().getIco()+"'" +
						" AND Rezervacia='"+sqlValue(holder.getValue())+"'";
				rs = new ResultSet(remoteStmt.executeQuery(sql));
				Reservation reservation = Reservation.open(posSetup.getPosNumber(), holder.getValue());
				if(rs.next()) {
					// TODO zmenit parametre synchronizeReservation na (reservation,holder.getVlaue())
					rs.close();
					if(reservation == null)
						reservation = Reservation.create();
					synchronization.old_iscache.db.Reservation.synchronizeReservation(localStmt, remoteStmt, posSetup, holder.getValue());
				} else {
					rs.close();
					if((reservation!=null)) {
						reservation.delete(localStmt);
						reservation.close();
					}
				}
				reservation=null;
			}
			remoteConnection.transactionCommit(remoteStmt);
			localConnection.transactionCommit(localStmt);
		}  catch(SQLException e) {
			synchronizationSqlError(e, localStmt, remoteStmt);
		}
		return state;
	}

	/**
	 * Pulls one changed booking in the same way from SkladyaFak.Objednavky. synchronizeBooking
	 * receives the extra remote statement remoteStmt1 next to remoteStmt, and the Booking built
	 * from the POS id and code is used only to delete a booking the server no longer has.
	 */
	protected boolean synchroBookingFromServer() {
		boolean state = false;
		Statement localStmt = null;
		Statement remoteStmt = null;
		Statement remoteStmt1 = null;
		try {
			localStmt = createLocalStatement();
			remoteStmt = createRemoteStatement();
			remoteStmt1 = createRemoteStatement();
			localConnection.transactionBegin(localStmt);
			remoteConnection.transactionBegin(remoteStmt);
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			if (!remoteConnection.isLimitExpressionAtEnd())
				sb.append(remoteConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			sb.append(" max(Cas) as t, Hodnota FROM RegPokladna.Synchronizacia "+
					"WHERE ico='"+posSetup.getCompany().getIco()+"' AND "+
					"Pokladna='"+posSetup.getPosNumber()+"' AND "+
					"ZdrojHodnoty='"+SYNCHRO_SOURCE_BOOKING+"' " +
					"GROUP BY Hodnota ");
			if (remoteConnection.isLimitExpressionAtEnd())
				sb.append(remoteConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			
			String sql = sb.toString();
			
			remoteStmt.setMaxRows(SYNCHRONIZATION_LIMIT);
			ResultSet rs = new ResultSet(remoteStmt.executeQuery(sql));
			remoteStmt.setMaxRows(0);
			List<SynchroHolder> bookingCodes = new ArrayList<SynchroHolder>();
			synchronizedNow(false);
			while(rs.next()) {
				state = true;
				synchronizedNow(true);
				bookingCodes.add(new SynchroHolder(rs.getTimestamp("t"),rs.getString("Hodnota")));
			}
			rs.close();
			for(int i=0;i<bookingCodes.size(); i++) {
				SynchroHolder holder = bookingCodes.get(i);
				sql = "DELETE FROM RegPokladna.Synchronizacia WHERE "+
						"ico='"+posSetup.getCompany().getIco()+"' AND "+
						"Pokladna='"+posSetup.getPosNumber()+"' AND "+
						"ZdrojHodnoty='"+SYNCHRO_SOURCE_BOOKING+"' AND "+
						"Hodnota='"+sqlValue(holder.getValue())+"' AND " +
						"Cas<='"+holder.getTime()+"' ";
				remoteStmt.execute(sql);
				sql = "select * from SkladyaFak.Objednavky where ico='"+posSetup.getCompany().getIco()+"' AND " +
						"OObjednavka='"+sqlValue(holder.getValue())+"'";
				rs = new ResultSet(remoteStmt.executeQuery(sql));
				Booking booking = new Booking(posSetup.getId(), holder.getValue());
				if(rs.next()) {
					rs.close();
					synchronization.old_iscache.db.Booking.synchronizeBooking(localStmt, remoteStmt,remoteStmt1, posSetup, holder.getValue());
				} else {
					rs.close();
					booking.delete(localStmt);
				}
				booking=null;
			}
			remoteConnection.transactionCommit(remoteStmt);
			localConnection.transactionCommit(localStmt);
			localStmt.close();
			remoteStmt.close();
			remoteStmt1.close();
		}  catch(SQLException e) {
			synchronizationSqlError(e, localStmt, remoteStmt);
		}
		return state;
	}

	/**
	 * Pulls the exchange rates of one date. The marker value is a date in yyyyMMdd form, and each
	 * row of Ciselniky.KurzovyListok for that date updates or creates the local rate of a known
	 * currency. Rates are saved only when the synchronize_exchange_rate_from_server property is
	 * true; otherwise the rows are read and the markers are still deleted, so that change is not
	 * stored.
	 */
	protected boolean synchroExchangeRateFromServer() {
		boolean state = false;
		Statement localStmt = null;
		Statement remoteStmt = null;
		try {
			localStmt = createLocalStatement();
			remoteStmt = createRemoteStatement();
			localConnection.transactionBegin(localStmt);
			remoteConnection.transactionBegin(remoteStmt);
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			if (!remoteConnection.isLimitExpressionAtEnd())
				sb.append(remoteConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			sb.append(" max(Cas) as t, Hodnota FROM RegPokladna.Synchronizacia "+
					"WHERE ico='"+posSetup.getCompany().getIco()+"' AND "+
					"Pokladna='"+posSetup.getPosNumber()+"' AND "+
					"ZdrojHodnoty='"+SYNCHRO_SOURCE_CURRENCY+"' " +
					"GROUP BY Hodnota ");
			if (remoteConnection.isLimitExpressionAtEnd())
				sb.append(remoteConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			
			String sql = sb.toString();

			remoteStmt.setMaxRows(SYNCHRONIZATION_LIMIT);
			ResultSet rs = new ResultSet(remoteStmt.executeQuery(sql));
			remoteStmt.setMaxRows(0);
			List<SynchroHolder> deviceCodes = new ArrayList<SynchroHolder>();
			synchronizedNow(false);
			while(rs.next()) {
				state = true;
				synchronizedNow(true);
				deviceCodes.add(new SynchroHolder(rs.getTimestamp("t"),rs.getString("Hodnota")));
			}
			rs.close();
			for(int i=0;i<deviceCodes.size(); i++) {
				SynchroHolder holder = deviceCodes.get(i);
				String sDate=holder.getValue();
				Calendar c = Calendar.getInstance();
				// The first four characters give the year, the next two the month and the last two
				// the day; a shorter or non-numeric value throws an unchecked exception that this
				// method's SQLException handler does not catch.
				int year=Integer.parseInt(sDate.substring(0,4));
				int month=Integer.parseInt(sDate.substring(4,6));
				int day=Integer.parseInt(sDate.substring(6,8));
				// Calendar months are zero-based
				c.set(year, month - 1, day);
				// Calendar.getInstance starts at the current time and set changes only year, month
				// and day, so the stored date keeps the current time of day.
				Date date=new Date(c.getTimeInMillis());
				
				sql = "DELETE FROM RegPokladna.Synchronizacia WHERE "+
						"ico='"+posSetup.getCompany().getIco()+"' AND "+
						"Pokladna='"+posSetup.getPosNumber()+"' AND "+
						"ZdrojHodnoty='"+SYNCHRO_SOURCE_CURRENCY+"' AND "+
						"Hodnota='"+sqlValue(holder.getValue())+"' AND " +
						"Cas<='"+holder.getTime()+"' ";
				remoteStmt.execute(sql);
				sql = "select * from Ciselniky.KurzovyListok where ico='"+posSetup.getCompany().getIco()+"'" +
						" AND Datum='"+sqlValue(holder.getValue())+"'";
				rs = new ResultSet(remoteStmt.executeQuery(sql));
				while(rs.next()) {
					// A currency code unknown locally is skipped.
					Currency currency=Currency.open(posSetup.getPosNumber(), rs.getString("MedzinarodnyKodMeny"));
					if(currency==null) // ak sa nenasla mena v DB neberiem jej synchronizaciu
						continue;
					ExchangeRate exchangeRate = ExchangeRate.open(posSetup.getPosNumber(), rs.getString("MedzinarodnyKodMeny"), date);
					if((exchangeRate==null))
						exchangeRate=ExchangeRate.create();
					exchangeRate.setCurrencyId(currency.getId());
					exchangeRate.setDate(date);
					exchangeRate.setExchangeRate(new Number(rs.getDouble("kurz")));
					if(ERPSingleton.getSynchronizer().getBooleanProperty("synchronize_exchange_rate_from_server"))
						exchangeRate.save(localStmt);
				}
				rs.close();
			}
			remoteConnection.transactionCommit(remoteStmt);
			localConnection.transactionCommit(localStmt);
			localStmt.close();
			remoteStmt.close();
		}  catch(SQLException e) {
			synchronizationSqlError(e, localStmt, remoteStmt);
		}
		return state;
	}	
	
	
	/**
	 * Pulls one changed referent code and hands it to Users.synchronize and then
	 * Dealer.synchronize, with the remote statement first in each call; both run inside the same
	 * pair of transactions.
	 */
	protected boolean synchroReferentFromServer() {
		boolean state = false;
		Statement localStmt = null;
		Statement remoteStmt = null;
		try {
			localStmt = createLocalStatement();
			remoteStmt = createRemoteStatement();
			localConnection.transactionBegin(localStmt);
			remoteConnection.transactionBegin(remoteStmt);
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			if (!remoteConnection.isLimitExpressionAtEnd())
				sb.append(remoteConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			sb.append(" max(Cas) as t, Hodnota FROM RegPokladna.Synchronizacia "+
					"WHERE ico='"+posSetup.getCompany().getIco()+"' AND "+
					"Pokladna='"+posSetup.getPosNumber()+"' AND "+
					"ZdrojHodnoty='"+SYNCHRO_SOURCE_REFERENTS+"' " +
					"GROUP BY Hodnota ");
			if (remoteConnection.isLimitExpressionAtEnd())
				sb.append(remoteConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			
			String sql = sb.toString();

			remoteStmt.setMaxRows(SYNCHRONIZATION_LIMIT);
			ResultSet rs = new ResultSet(remoteStmt.executeQuery(sql));
			remoteStmt.setMaxRows(0);
			List<SynchroHolder> userCodes = new ArrayList<SynchroHolder>();
			synchronizedNow(false);
			while(rs.next()) {
				state = true;
				synchronizedNow(true);
				userCodes.add(new SynchroHolder(rs.getTimestamp("t"),rs.getString("Hodnota")));
			}
			rs.close();
			for(int i=0;i<userCodes.size(); i++) {
				SynchroHolder holder = userCodes.get(i);
				sql = "DELETE FROM RegPokladna.Synchronizacia WHERE "+
						"ico='"+posSetup.getCompany().getIco()+"' AND "+
						"Pokladna='"+posSetup.getPosNumber()+"' AND "+
						"ZdrojHodnoty='"+SYNCHRO_SOURCE_REFERENTS+"' AND "+
						"Hodnota='"+sqlValue(holder.getValue())+"' AND " +
						"Cas<='"+holder.getTime()+"' ";
				remoteStmt.execute(sql);
				Users.synchronize(remoteStmt, localStmt, posSetup,holder.getValue());
				Dealer.synchronize(remoteStmt, localStmt, posSetup, holder.getValue());
			}
			remoteConnection.transactionCommit(remoteStmt);
			localConnection.transactionCommit(localStmt);
			localStmt.close();
			remoteStmt.close();
		} catch(SQLException e) {
			synchronizationSqlError(e, localStmt, remoteStmt);
		}
		return state;
	}
	
	/**
	 * Both stored-bill passes do nothing and return false, so they never count as work in run.
	 */
	protected boolean synchroStoredParagonFromServer() {
		return false;
		
	}

	protected boolean synchroStoredParagonToServer() {
		return false;
		
	}

	// ------------------------------------------------------
	// Locknutie a odlocknutie zaznamu na SQL serveri
	// ------------------------------------------------------
	private boolean lockCommodity(JDBCConnection connection, String ico, String commodityCode, String warehouseCode, String commodityBatch) throws LockException {
		// Takes the server lock by calling RegPokladna_Lock.Tovary_LockModule with ico, the fixed
		// 'OF' argument and the lock_timeout property. The commodity, warehouse and batch
		// arguments do not reach the call, so the lock covers the module for the whole company. It
		// never returns false: an SQL error is logged and rethrown as LockException.
		try {
			Statement stmt = createRemoteStatement();
			String sql =
				"call RegPokladna_Lock.Tovary_LockModule('" + ico + "','OF'," +
				ERPSingleton.getSynchronizer().getProperty("lock_timeout")+")";
			stmt.execute(sql);
			stmt.close();
			return true;
		} catch(SQLException e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
			throw new LockException(e);
		}
	}

	/**
	 * Releases the lock taken by lockCommodity with the same ico and 'OF' arguments; an SQL error
	 * is only logged and reported by returning false, which the callers here ignore.
	 */
	private boolean unlockCommodity(JDBCConnection connection, String ico, String commodityCode, String warehouseCode, String commodityBatch) {
		try {
			Statement stmt = createRemoteStatement();
			String sql =
				"call RegPokladna_Lock.Tovary_UnLockModule('" + ico + "','OF')";
			stmt.execute(sql);
			stmt.close();
			return true;
		} catch(SQLException e) {
			logger.info("cannot unlock commodity");
			return false;
		}
	}

	// ------------------------------------------------------
	// Update lock na jeden tovar na stored prcedure
	// ------------------------------------------------------
	private boolean updateCommodityBlock(JDBCConnection localConnection,JDBCConnection remoteConnection, String ico, String commodityCode, String warehouseCode, String commodityBatch, Number deltaAmount, Number deltaAmountBlocked) throws SQLException, LockException {
		// Applies one pair of deltas to RegPokladna.Mnozstva under the server lock, signals the
		// other tills and copies the resulting totals into the local amount record. When the
		// server has no row for the code but ZmeneneTovary maps it as StaryTovar to a NovyTovar,
		// the whole call repeats with the new code.
		Statement stmt = remoteConnection.createStatement();
		if(lockCommodity(remoteConnection,posSetup.getCompany().getIco(),commodityCode,warehouseCode,commodityBatch)) {
			// Deltas become signed text so they can follow a number in SQL: a negative delta keeps
			// its own minus sign, a zero or positive one gets a leading plus.
			String dAmount=(deltaAmount.compareTo(Number.ZERO)<0) ? deltaAmount.toString() : "+"+deltaAmount.toString();
			String dAmountBlocked=(deltaAmountBlocked.compareTo(Number.ZERO)<0) ? deltaAmountBlocked.toString() : "+"+deltaAmountBlocked.toString();
			String sql = "SELECT * FROM RegPokladna.Mnozstva WHERE ico='" + ico + "' AND " +
					"Kodtovaru='" + sqlValue(commodityCode) + "' AND " +
					"Sklad='"+ sqlValue(warehouseCode) +"'";
			ResultSet rs = new ResultSet(stmt.executeQuery(sql));
			if(rs.next()) { // pokial existuje zaznam pre dany sklad a tovar
				// A null column value is treated as 0.
				Double mnozstvo = rs.getDouble("Mnozstvo");
				if(mnozstvo==null) mnozstvo=0d;
				Double predavam = rs.getDouble("Predavam");
				if(predavam==null) predavam=0d;
				rs.close();
				// The SET clause joins the value just read with the signed delta, so Mnozstvo 10
				// and delta 3 produce Mnozstvo=10.0 followed by +3, which the server evaluates to
				// 13.
				sql = "UPDATE RegPokladna.Mnozstva SET "+
						"Mnozstvo="+(mnozstvo)+(dAmount)+","+
						"Predavam="+(predavam)+(dAmountBlocked)+" "+
						"WHERE ico='"+ico+"' AND " +
								"KodTovaru='"+ sqlValue(commodityCode) +"' AND " +
										"Sklad='"+ sqlValue(warehouseCode)+"'";
				stmt.execute(sql);
			} else { 
				rs.close();
				sql = "SELECT NovyTovar FROM RegPokladna.ZmeneneTovary WHERE " +
						"ico='" + ico + "' AND " +
						"StaryTovar='" + sqlValue(commodityCode) + "'";
				rs = new ResultSet(stmt.executeQuery(sql));
				if(rs.next()) { // ak existuje zaznam v ZmeneneTovary tak sa znova volanim funkcie prenesie dialog na novy tovar 
					String novyTovar = rs.getString("NovyTovar");
					rs.close();
					stmt.close();
					// The recursive call repeats the lookup for the new code and returns its
					// result directly, so the signal and read-back below run for the new code
					// only; a chain of mappings is followed one step per call.
					return updateCommodityBlock(localConnection,remoteConnection, ico, novyTovar, warehouseCode,commodityBatch,deltaAmount, deltaAmountBlocked);
				}
				// With no row and no mapping, a new Mnozstva row is inserted with the deltas
				// themselves as starting values.
				rs.close();
				// zapis do mnozstiev pocet blokovanych poloziek
				String sql1 = "INSERT INTO RegPokladna.Mnozstva (" +
						"Mnozstvo, Predavam, ico, KodTovaru, Sklad) VALUES ( "+
						dAmount+", "+
						dAmountBlocked+", "+
						"'"+ico+"', " +
						"'"+sqlValue(commodityCode)+"', "+
						"'"+sqlValue(warehouseCode)+"' "+
						")";
				stmt.execute(sql1);
			}
			// Other active tills get a SYNCHRO_SOURCE_COMMODITY marker for this code.
			signalToAllPos(posSetup.getCompany().getIco(), stmt, SYNCHRO_SOURCE_COMMODITY, commodityCode);
			// The totals are read back after the write, and only an existing local record with all
			// three keys set is overwritten with them; no local record is created here.
			sql = "SELECT Mnozstvo, Predavam FROM RegPokladna.Mnozstva WHERE ico='" + ico + "' AND " +
					"KodTovaru='" + sqlValue(commodityCode) + "' AND " +
					"Sklad='"+ sqlValue(warehouseCode) +"'";
			rs = new ResultSet(stmt.executeQuery(sql));
			if(rs.next()) { // pokial existuje zaznam pre dany sklad a tovar
				Number newAmount = new Number(rs.getDouble("Mnozstvo"));
				Number newBlocked = new Number(rs.getDouble("Predavam"));
				rs.close();
				// The local write uses its own statement and transaction with
				// CommodityAmount.lock, separate from the caller's statements.
				Statement localStmt = localConnection.createStatement();
				localConnection.transactionBegin(localStmt);
				CommodityAmount.lock(localStmt);
				
				sk.tallemex.pos.data.dao.CommodityAmount ca=sk.tallemex.pos.data.dao.CommodityAmount.open(localStmt, commodityCode, warehouseCode, commodityBatch);
				if(ca!=null&&ca.getCommodityCode()!=null&&ca.getWarehouseCode()!=null&&ca.getCommodityBatch()!=null) {
					ca.setAmount(newAmount);
					ca.setAmountBlocked(newBlocked);
					ca.save(localStmt);
				}
				localConnection.transactionCommit(localStmt);
				localStmt.close();
			} else
				rs.close();
			
			// Unlocking happens only on this path; an exception above leaves the method before
			// reaching it.
			unlockCommodity(remoteConnection,posSetup.getCompany().getIco(),commodityCode,warehouseCode,commodityBatch);
			stmt.close();
			return true;
		}
		return false;
	}
	
	// ------------------------------------------------------
	// Pomocne funkcie 
	// ------------------------------------------------------
	private static String sqlValue(Object value) {
		// Escapes a value with DbController.escaped before it is placed between quotes in SQL;
		// null is returned as null.
		return value == null ? null : DbController.escaped(value.toString());
	}
	
	/**
	 * Removes one queue row and its synchronization row within the current local transaction.
	 */
	private void deleteQueueRow(String queueTable, Long sId) throws SQLException {
		// The queue table name is concatenated into the statement while the id is bound as a
		// parameter. Prepared statements on localConnection leave the caller's open result set on
		// its own statement usable.
		PreparedStatement ps = localConnection.prepareStatement("DELETE FROM synchronization."+queueTable+" WHERE synchronization_id=?");
		ps.setLong(1, sId);
		ps.execute();
		ps.close();
		ps = localConnection.prepareStatement("DELETE FROM synchronization.synchronization WHERE id=?");
		ps.setLong(1, sId);
		ps.execute();
		ps.close();
	}
	
	/**
	 * Creates a local statement; if that throws, the connection is reinitialised with init and the
	 * call retried. A second SQLException propagates to the caller, while a ClassNotFoundException
	 * from init is only logged and null is returned.
	 */
	private Statement createLocalStatement() throws SQLException {
		Statement localStmt = null;
		try {
			localStmt = localConnection.createStatement();
		} catch(SQLException e) {
			try {
				localConnection.init();
				localStmt = localConnection.createStatement();
			} catch(ClassNotFoundException e1) {
				logger.log(Level.SEVERE,e1.getMessage(),e1);
			}
		}
		return localStmt;
	}
	
	/**
	 * Same retry as createLocalStatement for the server, and connectedToServer(true) is reported
	 * after each successful creation, so each pass that reaches the server marks the till online.
	 */
	private Statement createRemoteStatement() throws SQLException {
		Statement remoteStmt = null;
		try {
			remoteStmt = remoteConnection.createStatement();
			connectedToServer(true);
		} catch(SQLException e) {
			try {
				remoteConnection.init();
				remoteStmt = remoteConnection.createStatement();
				connectedToServer(true);
			} catch (ClassNotFoundException e1) {
				logger.log(Level.SEVERE,e1.getMessage(),e1);
			}
		}
		return remoteStmt;
	}
	
	/**
	 * Error handler that also reports the till as disconnected from the server.
	 */
	private void synchronizationSqlError(Exception e, Statement localStmt, Statement remoteStmt) {
		synchronizationSqlError(e, localStmt, remoteStmt,true);
	}
	
	/**
	 * Logs the error, rolls back and closes each statement that was created, then closes both
	 * connections; every failure during this cleanup is swallowed. informOther decides whether
	 * connectedToServer(false) is reported. The statement helpers reinitialise a connection with
	 * init when createStatement then throws.
	 */
	private void synchronizationSqlError(Exception e, Statement localStmt, Statement remoteStmt,boolean informOther) {
		logger.log(Level.SEVERE,e.getMessage(),e);
		if(localStmt!=null) {
			try {
				localConnection.transactionRollback(localStmt);
				localStmt.close();
			} catch(SQLException e1) {
				logger.log(Level.SEVERE,e.getMessage(),e1);
			}
		}
		if(remoteStmt!=null) {
			try {
				remoteConnection.transactionRollback(remoteStmt);
				remoteStmt.close();
			} catch(SQLException e1) {
				logger.log(Level.SEVERE,e.getMessage(),e1);
			}
		}
		try { localConnection.close(); } catch(Exception e1) {}
		try { 
			if(informOther)
				connectedToServer(false);
			remoteConnection.close(); 
		}
		catch(Exception e1) {}
	}

	/**
	 * Same as the five-argument form with notToMe false.
	 */
	private void signalToAllPos(String ico, Statement stmt, String source, String value) throws SQLException {
		signalToAllPos(ico,stmt,source,value,false);
	}
	
	/**
	 * Writes a marker of ico, time, POS, source and value into RegPokladna.Synchronizacia for
	 * every other active till of the company. All markers of one call share one timestamp
	 * formatted to whole seconds, and a marker already present with the same fields is not written
	 * again, so two calls within one second for the same value add only one row per till.
	 */
	private void signalToAllPos(String ico, Statement stmt, String source, String value, boolean notToMe) throws SQLException {
		List<Integer> pos = new ArrayList<Integer>();
		String sql = "SELECT Pokladna FROM RegPokladna.ZoznamPokladni WHERE " +
				"ico='" +ico + "' AND " +
				"Aktivita=1 AND Pokladna <> '"+posSetup.getPosNumber()+"'";
		
		ResultSet rs = new ResultSet(stmt.executeQuery(sql));
		while(rs.next()) {
			if(notToMe && rs.getInt("Pokladna").equals(posSetup.getPosNumber()))
				continue;
			pos.add(rs.getInt("Pokladna"));
		}
		rs.close();
		// The time text is compared and inserted as Cas; an incoming pass deletes markers with Cas
		// up to the newest time it read, so later markers stay.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = sdf.format(new java.sql.Timestamp(System.currentTimeMillis()));
		for(int i=0;i<pos.size();i++) {
			sql = "SELECT * FROM RegPokladna.Synchronizacia WHERE " +
					"ico='"+ico+"' AND " +
					"Cas='"+time+"' AND "+
					"Pokladna='"+pos.get(i)+"' AND " +
					"ZdrojHodnoty='"+source+"' AND " +
					"Hodnota='"+sqlValue(value)+"'";
			ResultSet rs1 = new ResultSet(stmt.executeQuery(sql));
			boolean exist = rs1.next();
			rs1.close();
			if(!exist) {
				sql = "INSERT INTO RegPokladna.Synchronizacia" +
						" (ico,Cas,Pokladna,ZdrojHodnoty,Hodnota) " +
						"VALUES ('"+ico+"','"+time+"','"+pos.get(i)+"','"+source+"','"+sqlValue(value)+"')";
				stmt.execute(sql);
			}
		}
	}
	
	/**
	 * Always reports readiness; no queue is checked before a financial report.
	 */
	public boolean isReadyToFinancialReport() {
		return true;
	}

	/**
	 * Reports whether the till may exit by counting rows left in the synchronization.paragon and
	 * synchronization.pos_state queues, across all rows without a filter on pos_id. If a query
	 * fails the error is logged, the counts keep their values so far and the result follows from
	 * them; with both counts at zero the method returns true.
	 */
	public boolean isReadyToExit() {
		long paragonCount=0;
		long posStateCount= 0;
		try {
			Statement stmt = createLocalStatement();
			String sql = "SELECT count(*) as pocet FROM synchronization.paragon";
			ResultSet rs = new ResultSet(stmt.executeQuery(sql));
			if(rs.next())
				paragonCount+=rs.getLong("pocet");
			rs.close();
			sql = "SELECT count(*) as pocet FROM synchronization.pos_state";
			rs = new ResultSet(stmt.executeQuery(sql));
			if(rs.next())
				posStateCount+=rs.getLong("pocet");
			rs.close();
		} catch(SQLException e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
		}
		logger.log(Level.INFO,"Pocet neprenesenych ucteniek: "+paragonCount);
		logger.log(Level.INFO,"Pocet neprenesenych stavov POS: "+posStateCount);
		if(paragonCount==0 && posStateCount==0)
			return true;
		return false;
	}	
}
