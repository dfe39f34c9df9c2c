/*
 * Runs a background loop that pushes queued local changes (commodity amount deltas, bookings,
 * bills and POS day states) to a remote database and pulls change signals for this POS from
 * RegPokladna.Synchronizacia into local records. Each pass runs the to-server steps first and then
 * the from-server steps, and each step reports whether it found work, which decides between a 1 s
 * and a 10 s sleep. Local queue rows sit in synchronization.* tables joined to
 * synchronization.synchronization by id, and they are deleted in the same local transaction that
 * follows the remote write. Remote signals are rows keyed by ico, Pokladna, ZdrojHodnoty and
 * Hodnota. signalToAllPos writes these rows for other POS, and the from-server steps read them and
 * then delete them. On an SQL failure, synchronizationSqlError rolls back both statements and
 * closes both connections, and the statement factories call init() again when a later statement
 * cannot be created.
 */
package synchronization.old_iscache_1;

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
import sk.tallemex.pos.data.db.controller.Synchronization;
import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.sql.JDBCConnection;
import sk.tallemex.sql.ResultSet;
import sk.tallemex.utils.ConvertUtils;

import synchronization.old_iscache_1.db.ActionPack;
import synchronization.old_iscache_1.db.Dealer;
import synchronization.old_iscache_1.db.Users;

public class SynchronizationThread extends synchronization.SynchronizationThread {
	/**
	 * Values written to and matched against the ZdrojHodnoty column of RegPokladna.Synchronizacia,
	 * telling which kind of record a signal refers to; the value used in signalToAllPos must match
	 * the one the reading step filters on, or the signal is never consumed.
	 */
	public final static String SYNCHRO_SOURCE_COMMODITY="TOV";
	public final static String SYNCHRO_SOURCE_CUSTOMER="OBP";
	public final static String SYNCHRO_SOURCE_ACTION_PACK="AB";
	public final static String SYNCHRO_SOURCE_REFERENTS="REF";
	public final static String SYNCHRO_SOURCE_BOOKING="OBJO";
	public final static String SYNCHRO_SOURCE_RESERVATION="REZ";
	public final static String SYNCHRO_SOURCE_CURRENCY="DEV";

	/**
	 * Every queue query is capped at this many rows twice, through the dialect's limit clause and
	 * through setMaxRows, so one call handles at most one local queue row or one distinct remote
	 * Hodnota group; raising it lets the while loops handle several items inside one transaction
	 * pair.
	 */
	private static final int SYNCHRONIZATION_LIMIT = 1;
	/**
	 * Start of the current ten-minute window; run() measures elapsed time against it to decide
	 * when to close the remote connection and maybe run the full commodity check.
	 */
	private long timeStart=System.currentTimeMillis();
	static Logger logger = Logger.getLogger(SynchronizationThread.class.toString());
	public SynchronizationThread(JDBCConnection localConnection, JDBCConnection remoteConnection, PosSetup posSetup, List<Warehouse> stores, CashController posController) {
		super(localConnection,remoteConnection,posSetup,stores,posController);
	}
	/**
	 * The entry point of the thread. If synchronize_all_commodities is set it first reconciles
	 * every commodity amount with the server, then queues incomplete local commodities, then loops
	 * forever until interrupted. The loop ends only through an InterruptedException raised during
	 * sleep; any other exception from the sleep block is logged and the loop goes on.
	 */
	public void run() {
		int resetCounter=0;
		if (ERPSingleton.getSynchronizer().getBooleanProperty("synchronize_all_commodities")) {
			logger.log(Level.INFO,"SYNCHRO1");
			checkCommodityFromServer();
			logger.log(Level.INFO,"SYNCHRO2");
		}
		logger.log(Level.INFO,"SYNCHRO3");
		// Runs once at start so that commodities with a missing name or VAT get queued before the
		// first pass picks up queue rows.
		controllNullableCommodities();
		logger.log(Level.INFO,"SYNCHRO4");
		while (true) {
			boolean state=false;
			// synchronizationPaused is inherited state; while it is set, state stays false, so the
			// loop only waits 10 s and still does the ten-minute connection reset.
			if (!this.synchronizationPaused) {
				System.out.println("s1");
				// Compound |= always evaluates its right side, so every step below runs in each
				// pass even after an earlier one has found work; state ends up true if any one of
				// them did.
				state|=synchroBlockedCommodityAmountToServer();
				System.out.println("s2");
				System.out.println("s3");
				state|=synchroBookingToServer();
				System.out.println("s4");

				// Bills are sent before POS states in each pass, and synchroPosStateToServer holds
				// back a day closure while bills for that day are still queued, so this order lets
				// a closure go out in the same pass as its last bill.
				state|=synchroParagonToServer();
				System.out.println("s5");
				state|=synchroStoredParagonToServer();
				System.out.println("s6");
				state|=synchroPosStateToServer();
				System.out.println("s7");

				// From-server steps each take one signalled Hodnota group and delete the signals
				// they consumed on the remote side.
				state|=synchroCommodityFromServer();
				System.out.println("s8");
				state|=synchroCustomerFromServer();
				System.out.println("s9");
				state|=synchroActionPackFromServer();
				System.out.println("s10");
				System.out.println("s11");
				state|=synchroBookingFromServer();
				System.out.println("s12");
				state|=synchroExchangeRateFromServer();
				System.out.println("s13");
				state|=synchroReferentFromServer();
				System.out.println("s14");
			}
			// 600000 ms is ten minutes. Each window ends with connectedToServer(false) and closing
			// the remote connection; any exception from that is swallowed so the loop keeps
			// running.
			if ((System.currentTimeMillis()-timeStart)>600000) {
				// resetCounter counts finished windows from 0, so the check runs when it is 5, 11,
				// 17 and so on, that is at the sixth window (about 60 minutes after start) and
				// every sixth window after that.
				if (resetCounter % 6 == 5 && ERPSingleton.getSynchronizer().getBooleanProperty("synchronize_all_commodities")) {
					logger.log(Level.INFO,"SYNCHRO5");
					checkCommodityFromServer();
					logger.log(Level.INFO,"SYNCHRO6");
				}
				try {
					connectedToServer(false);
					remoteConnection.close();
				} catch (Exception e) {
				}
				// A new window starts only after the close, so the next ten minutes are counted
				// from here and not from when the threshold was first crossed.
				timeStart=System.currentTimeMillis();
				resetCounter++;
			}
			// A short 1 s pause after a pass that found work lets a backlog drain one row per step
			// per second; an idle pass waits 10 s.
			try {
				if (!state) {
					Thread.sleep(10000);
				} else {
					Thread.sleep(1000);
				}
			} catch (InterruptedException e) {
				// Interrupting the thread is how it is stopped: before returning it sends every
				// queued bill and POS state, each helper looping until its step reports nothing
				// more, so shutdown can block while the server is reachable.
				logger.log(Level.INFO," Synchronization thread finish sequence started");
				synchroAllParagonToServer();
				synchroAllPosStateToServer();
				logger.log(Level.INFO," Synchronization thread finish sequence finished");
				return;
			} catch (Exception e) {
				// Only exceptions other than an interrupt reach here; they are logged and the loop
				// continues with the next pass.
				logger.log(Level.SEVERE,e.getMessage(),e);
			}
		}
	}
	/**
	 * Takes one row from synchronization.commodity_amount, with no filter on pos_id unlike the
	 * other local queues, and pushes it to the server. The local read transaction is committed
	 * before any remote work, and the queue row is deleted later in a fresh local transaction. A
	 * LockException from updateCommodityBlock is handled with informOther false, so
	 * connectedToServer(false) is not called for a lock failure, unlike for an SQL error. Returns
	 * true when a row was found.
	 */
	protected boolean synchroBlockedCommodityAmountToServer() {
		boolean state=false;
		java.sql.Statement localStmt=null;
		java.sql.Statement remoteStmt=null;
		try {
			localStmt=createLocalStatement();
			remoteStmt=createRemoteStatement();

			localConnection.transactionBegin(localStmt);
			remoteConnection.transactionBegin(remoteStmt);
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT ");
			// Depending on the dialect the limit clause goes right after SELECT or at the end of
			// the statement; getLimitExpression supplies the text and isLimitExpressionAtEnd
			// chooses the place.
			if (!localConnection.isLimitExpressionAtEnd()) {
				sb.append(localConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			}
			sb.append(" * FROM synchronization.commodity_amount ba LEFT JOIN synchronization.synchronization s ON ba.synchronization_id = s.id  ");
			if (localConnection.isLimitExpressionAtEnd()) {
				sb.append(localConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			}

			String sql = sb.toString();
			// setMaxRows caps the rows fetched by the driver; resetting it to 0, which JDBC treats
			// as no limit, keeps later queries on the same statement from being cut short.
			localStmt.setMaxRows(SYNCHRONIZATION_LIMIT);
			ResultSet rs=new ResultSet(localStmt.executeQuery(sql));
			localStmt.setMaxRows(0);
			synchronizedNow(false);
			if (rs.next()) {
				state=true;
				synchronizedNow(true);
				// Every column is read into locals before rs.close() and the commit below, since
				// the result set is no longer usable afterwards.
				Long sId=rs.getLong("synchronization_id");
				String commodityCode=rs.getString("commodity_code");
				String warehouseCode=rs.getString("warehouse_code");
				String commodityBatch=rs.getString("commodity_batch");
				// These are differences, not absolute amounts: updateCommodityBlock adds them to
				// the server's current Mnozstvo and Predavam.
				Number deltaAmount=new Number(rs.getDouble("delta_amount"));
				Number deltaAmountBlocked=new Number(rs.getDouble("delta_amount_blocked"));
				rs.close();
				localConnection.transactionCommit(localStmt);

				// A row with an empty warehouse code carries no amount change and is only turned
				// into a commodity signal for every active POS, this one included (notToMe false),
				// so each POS re-reads that commodity through synchroCommodityFromServer.
				if (warehouseCode.equals("")) {
					signalToAllPos(posSetup.getCompany().getIco(), remoteStmt, SYNCHRO_SOURCE_COMMODITY, commodityCode, false);
					localConnection.transactionBegin(localStmt);
					sql="DELETE FROM synchronization.commodity_amount WHERE synchronization_id="+sId;
					localStmt.addBatch(sql);
					sql="DELETE FROM synchronization.synchronization WHERE id="+sId;
					localStmt.addBatch(sql);
					localStmt.executeBatch();
					localConnection.transactionCommit(localStmt);
				} else {

					// The queue row is deleted only when updateCommodityBlock returns true; if it
					// throws, the catch rolls both sides back and the row stays queued for the
					// next pass.
					if (updateCommodityBlock(localConnection,remoteConnection,posSetup.getCompany().getIco(),commodityCode,warehouseCode,commodityBatch,deltaAmount,deltaAmountBlocked)) {
						localConnection.transactionBegin(localStmt);
						sql="DELETE FROM synchronization.commodity_amount WHERE synchronization_id="+sId;
						localStmt.addBatch(sql);
						sql="DELETE FROM synchronization.synchronization WHERE id="+sId;
						localStmt.addBatch(sql);
						localStmt.executeBatch();
						localConnection.transactionCommit(localStmt);
					}
				}
			} else {
				rs.close();
				localConnection.transactionCommit(localStmt);
			}
			// The remote commit covers the signal rows written above and by updateCommodityBlock
			// on this statement.
			remoteConnection.transactionCommit(remoteStmt);
			localStmt.close();
			remoteStmt.close();
		} catch (SQLException e) {
			this.synchronizationSqlError(e,localStmt,remoteStmt);
		} catch (LockException e) {
			this.synchronizationSqlError(e,localStmt,remoteStmt,false);
		}
		return state;
	}
	/**
	 * Sends one queued reservation of this POS back to the server and settles its blocked amounts.
	 * A reservation the server no longer has is deleted locally. For each local item that still
	 * exists on the server, the blocked amount is subtracted from the server quantity and the
	 * local item takes the result with nothing left blocked, while items missing on the server are
	 * removed locally. Server items whose commodity code is not among the local items are then
	 * deleted, the local reservation is saved and other POS are signalled.
	 */
	protected boolean synchroReservationToServer() {
		boolean state=false;
		java.sql.Statement localStmt=null;
		java.sql.Statement localStmt1=null;
		java.sql.Statement remoteStmt=null;
		try {
			localStmt=createLocalStatement();
			// A second local statement is used for saving and deleting the reservation, so that
			// localStmt keeps its open result set and its batch of queue deletions.
			localStmt1=createLocalStatement();
			remoteStmt=createRemoteStatement();
			localConnection.transactionBegin(localStmt);
			remoteConnection.transactionBegin(remoteStmt);
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT ");
			if (!localConnection.isLimitExpressionAtEnd()) {
				sb.append(localConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			}
			sb.append(" * FROM synchronization.reservation r LEFT JOIN synchronization.synchronization s ON r.synchronization_id = s.id LEFT JOIN public_data.pos_setup p ON s.pos_id = p.id WHERE s.pos_id="+posSetup.getId()+" ");
			if (localConnection.isLimitExpressionAtEnd()) {
				sb.append(localConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			}
			String sql = sb.toString();
			localStmt.setMaxRows(SYNCHRONIZATION_LIMIT);
			ResultSet rs=new ResultSet(localStmt.executeQuery(sql));

			localStmt.setMaxRows(0);
			synchronizedNow(false);
			while (rs.next()) {
				state=true;
				synchronizedNow(true);
				Long sId=rs.getLong("synchronization_id");
				Long rId=rs.getLong("reservation_id");
				Reservation r=Reservation.open(rId);
				if (r.isNew()) {
					continue;
				}

				sql="SELECT * FROM SkladyaFak.Rezervacie WHERE ico='"+posSetup.getCompany().getIco()+"' AND Rezervacia='"+escapedValue(r.getReservation())+"'";
				ResultSet rs1=new ResultSet(remoteStmt.executeQuery(sql));
				// The reservation is gone on the server, so the local copy is deleted to match and
				// the queue row is left in place.
				if (!rs1.next()) {
					r.delete(localStmt1);
					continue;
				}
				List<String> commodities=new ArrayList<String>();
				for (int i=0;i<r.countItems();i++) {
					ReservationItem item=r.getItem(i);

					String commodityCode=item.getCommodity().getCommodityCode();
					commodities.add(commodityCode);
					sql="SELECT * FROM SkladyaFak.RezervovanyTovar WHERE ico='"+posSetup.getCompany().getIco()+"' AND "
							+ "Rezervacia='"+escapedValue(r.getReservation())+"' AND "
							+ "KodTovaru='"+escapedValue(commodityCode)+"'";
					rs1=new ResultSet(remoteStmt.executeQuery(sql));
					if (rs1.next()) {
						Number amount=new Number(rs1.getDouble("mnozstvo"));
						// Example: server mnozstvo 10 and local amount blocked 3 give server
						// mnozstvo 7, local amount 7 and local blocked 0.
						sql="UPDATE SkladyaFak.RezervovanyTovar SET mnozstvo="+amount.subtract(item.getAmountBlocked())+" "
								+ "WHERE ico='"+posSetup.getCompany().getIco()+"' AND "
								+ "Rezervacia='"+escapedValue(r.getReservation())+"' AND "
								+ "KodTovaru='"+escapedValue(commodityCode)+"'";
						remoteStmt.execute(sql);
						item.setAmount(amount.subtract(item.getAmountBlocked()));
						item.setAmountBlocked(Number.ZERO);
					} else {
						r.removeItem(item);
					}
				}
				// Builds a quoted list such as 'A','B' from every item code seen, including items
				// removed above. An empty list would make NOT IN () invalid SQL, so the
				// server-side delete runs only when at least one code exists.
				String commodityCodes="";
				for (int i=0;i<commodities.size();i++) {
					if (i>0) {
						commodityCodes+=",";
					}
					commodityCodes+="'"+escapedValue(commodities.get(i))+"'";
				}
				if (!commodityCodes.equals("")) {
					sql="DELETE FROM SkladyaFak.RezervovanyTovar WHERE ico='"+posSetup.getCompany().getIco()+"' AND "
							+ "Rezervacia='"+escapedValue(r.getReservation())+"' AND "
							+ "KodTovaru NOT IN ("+commodityCodes+")";
					remoteStmt.execute(sql);
				}
				r.save(localStmt1);
				// notToMe is true, so only the other active POS get a signal to reload this
				// reservation.
				signalToAllPos(posSetup.getCompany().getIco(), remoteStmt, SYNCHRO_SOURCE_RESERVATION, r.getReservation(), true);

				// Queue deletions are batched and run after the loop, inside the same local
				// transaction as the reservation save.
				sql="DELETE FROM synchronization.reservation WHERE synchronization_id="+sId;
				localStmt.addBatch(sql);
				sql="DELETE FROM synchronization.synchronization WHERE id="+sId;
				localStmt.addBatch(sql);
			}
			rs.close();
			localStmt.executeBatch();
			remoteConnection.transactionCommit(remoteStmt);
			localConnection.transactionCommit(localStmt);
		} catch (SQLException e) {
			this.synchronizationSqlError(e,localStmt,remoteStmt);
		}
		return state;
	}
	/**
	 * Sends one queued booking of this POS to the server. When synchro_booking is off, the queue
	 * row is just deleted. When the booking is missing locally or on the server, deleteQueueRow
	 * drops the row. Otherwise, for each local item whose row exists in OObjednanyTovar, mnozstvo
	 * is set to the available amount and vybavenemnozstvo to the blocked amount, and other POS are
	 * signalled. Items without a server row are left alone.
	 */
	protected boolean synchroBookingToServer() {
		boolean state=false;
		java.sql.Statement localStmt=null;
		java.sql.Statement localStmt1=null;
		java.sql.Statement remoteStmt=null;
		try {
			localStmt=createLocalStatement();
			localStmt1=createLocalStatement();
			remoteStmt=createRemoteStatement();
			localConnection.transactionBegin(localStmt);
			remoteConnection.transactionBegin(remoteStmt);
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT ");
			if (!localConnection.isLimitExpressionAtEnd()) {
				sb.append(localConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			}
			sb.append(" * FROM synchronization.booking b LEFT JOIN synchronization.synchronization s ON b.synchronization_id = s.id LEFT JOIN public_data.pos_setup p ON s.pos_id = p.id WHERE s.pos_id="+posSetup.getId()+" ");
			if (localConnection.isLimitExpressionAtEnd()) {
				sb.append(localConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			}
			String sql = sb.toString();
			localStmt.setMaxRows(SYNCHRONIZATION_LIMIT);
			ResultSet rs=new ResultSet(localStmt.executeQuery(sql));

			localStmt.setMaxRows(0);
			synchronizedNow(false);
			while (rs.next()) {
				// state is true even when synchro_booking is off, so a pass that only drops such a
				// row still counts as work and the loop sleeps just 1 s.
				state=true;
				Long sId=rs.getLong("synchronization_id");
				Long bId=rs.getLong("booking_id");
				if (ERPSingleton.getSynchronizer().getBooleanProperty("synchro_booking")) {
					synchronizedNow(true);
					Booking b = new Booking(bId);
					if (b.isNew()) {
						deleteQueueRow("booking", sId);
						continue;
					}
					sql="SELECT * FROM SkladyaFak.Objednavky WHERE ico='"+posSetup.getCompany().getIco()+"' AND OObjednavka='"+escapedValue(b.getBooking())+"'";
					ResultSet rs1=new ResultSet(remoteStmt.executeQuery(sql));
					if (!rs1.next()) {
						rs1.close();
						deleteQueueRow("booking", sId);
						continue;
					}
					List<String> commodities=new ArrayList<String>();
					for (int i=0;i<b.getItemCount();i++) {
						BookingItem item=b.getAt(i);

						String commodityCode=item.getCommodity().getCommodityCode();
						commodities.add(commodityCode);
						sql="SELECT * FROM SkladyaFak.OObjednanyTovar WHERE ico='"+posSetup.getCompany().getIco()+"' AND "
								+ "OObjednavka='"+escapedValue(b.getBooking())+"' AND "
								+ "KodTovaru='"+escapedValue(commodityCode)+"'";
						rs1=new ResultSet(remoteStmt.executeQuery(sql));
						if (rs1.next()) {
							sql="UPDATE SkladyaFak.OObjednanyTovar SET mnozstvo="+item.getAvailableAmount()+"," +
									"vybavenemnozstvo="+item.getAmountBlocked()+" "
									+ "WHERE ico='"+posSetup.getCompany().getIco()+"' AND "
									+ "OObjednavka='"+escapedValue(b.getBooking())+"' AND "
									+ "KodTovaru='"+escapedValue(commodityCode)+"'";
							remoteStmt.execute(sql);
						}
					}

					signalToAllPos(posSetup.getCompany().getIco(), remoteStmt, SYNCHRO_SOURCE_BOOKING, b.getBooking(), true);
				}
				// Unlike the bill and reservation steps these deletes run at once on localStmt1
				// instead of being batched; they still fall inside the local transaction committed
				// below.
				sql="DELETE FROM synchronization.booking WHERE synchronization_id="+sId;
				localStmt1.execute(sql);

				sql="DELETE FROM synchronization.synchronization WHERE id="+sId;
				localStmt1.execute(sql);
			}
			rs.close();

			remoteConnection.transactionCommit(remoteStmt);
			localConnection.transactionCommit(localStmt);
			localStmt1.close();
			localStmt.close();
			remoteStmt.close();
		} catch (SQLException e) {
			this.synchronizationSqlError(e,localStmt,remoteStmt);
		}
		return state;
	}
	/**
	 * Repeats synchroParagonToServer until it reports no row or hits an SQL error, in which case
	 * it reports false, so the loop ends on an empty queue and on a failure alike; the result is
	 * true in either case.
	 */
	protected boolean synchroAllParagonToServer() {
		boolean state=true;
		while(synchroParagonToServer());
		return state;
	}
	/**
	 * Sends one queued bill of this POS. It picks a free bill number on the server, inserts the
	 * header with zapisujem=1, inserts one PredanePolozky row per sellable item, adds a deposit
	 * line if configured, then sets zapisujem back to 0. All of these writes share one remote
	 * transaction. The queue row is deleted in the local transaction only after the remote
	 * statements have succeeded, and the remote side commits before the local one.
	 */
	protected boolean synchroParagonToServer() {
		boolean state=false;
		java.sql.Statement localStmt=null;
		java.sql.Statement remoteStmt=null;
		try {
			localStmt=createLocalStatement();
			remoteStmt=createRemoteStatement();
			localConnection.transactionBegin(localStmt);
			remoteConnection.transactionBegin(remoteStmt);
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT ");
			if (!localConnection.isLimitExpressionAtEnd()) {
				sb.append(localConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			}
			sb.append(" * FROM synchronization.paragon b LEFT JOIN synchronization.synchronization s ON b.synchronization_id = s.id LEFT JOIN public_data.pos_setup p ON s.pos_id = p.id WHERE s.pos_id="+posSetup.getId()+" ");
			if (localConnection.isLimitExpressionAtEnd()) {
				sb.append(localConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			}
			String sql = sb.toString();
			localStmt.setMaxRows(SYNCHRONIZATION_LIMIT);
			ResultSet rs=new ResultSet(localStmt.executeQuery(sql));

			localStmt.setMaxRows(0);
			synchronizedNow(false);
			while (rs.next()) {
				state=true;
				synchronizedNow(true);
				Long sId=rs.getLong("synchronization_id");
				Long bId=rs.getLong("paragon_id");
				Bill b = new Bill(bId);
				// A bill that no longer exists locally cannot be sent, so its queue row is dropped
				// and the loop moves on.
				if (b.isNew()) {
					deleteQueueRow("paragon", sId);
					continue;
				}
				Calendar billDate=Calendar.getInstance();
				billDate.setTime(b.getDate());
				// find the first bill number (step 1000) not yet used on the server for this day
				int i=0;
				Long serverBillNumber=null;
				while (serverBillNumber==null) {
					sql="SELECT uctenka FROM RegPokladna.Uctenky WHERE ico='"+posSetup.getCompany().getIco()+"' AND "
							+ "datum='"+ConvertUtils.dateToString(b.getDate(),"yyyyMMdd")+"' AND "
							+ "pokladna='"+posSetup.getPosNumber()+"' AND "
							+ "uctenka='"+(i*1000+b.getBillNumber())+"'";
					ResultSet rs1=new ResultSet(remoteStmt.executeQuery(sql));
					if (!rs1.next()) {
						// Example: local bill number 57 tries 57, then 1057, then 2057 on that day
						// and POS, and the first one not present on the server is used for the
						// header and every item row.
						serverBillNumber=i*1000+b.getBillNumber();
					}
					rs1.close();
					i++;
				}
				// A bill without a user is sent with an empty referent.
				String userCode="";
				if (b.getUser()!=null) {
					userCode=b.getUser().getUserCode();
				}
				// A bill whose customer is new (not stored) is sent with the POS default
				// customer's partner code; a missing dealer becomes SQL null instead of a quoted
				// value.
				sql="INSERT INTO RegPokladna.Uctenky (ico, datum, pokladna, uctenka, referent, OBP,ObchodnyZastupca, zapisujem) VALUES ('"+posSetup.getCompany().getIco()+"', "
						+"'"+ConvertUtils.dateToString(b.getDate(),"yyyyMMdd")+"', "
						+"'"+posSetup.getPosNumber()+"', "
						+"'"+serverBillNumber+"', "
						+"'"+escapedValue(userCode)+"', "
						+"'"+escapedValue(b.getCustomer().isNew()?posSetup.getCustomer().getIcoPartner():b.getCustomer().getIcoPartner() )+"', "
						+""+(b.getDealer()==null?"null":"'"+escapedValue(b.getDealer().getDealerCode())+"'")+", "
						+"1"
						+")";
				remoteStmt.execute(sql);
				// Holds the bill-level discount percent and the amount still to be spread;
				// synchroParagonItemToServer reduces the amount item by item, so items earlier in
				// the bill take the discount first.
				ParagonDiscount pd=new ParagonDiscount();
				pd.setDiscount(b.getDiscount());
				pd.setAmountDiscount(b.getDiscountAmount());
				// Line numbers on the server start at 1; every inserted row advances the counter
				// and the recursive item call hands back the next free number.
				int index=1;
				for (i=0;i<b.getItemCount();i++) {
					BillItem item=b.getAt(i);
					index=synchroParagonItemToServer(remoteStmt, item, b, index, serverBillNumber, pd);
				}
				// The deposit line needs a non-zero deposit and both deposite_commodity_code and
				// deposite_warehouse set to non-empty values.
				if (b.getDeposit().compareTo(Number.ZERO)!=0 && ERPSingleton.getSynchronizer().getProperty("deposite_commodity_code")!=null && !ERPSingleton.getSynchronizer().getProperty("deposite_commodity_code").equals("") &&
						ERPSingleton.getSynchronizer().getProperty("deposite_warehouse")!=null && !ERPSingleton.getSynchronizer().getProperty("deposite_warehouse").equals("")) {
					// Strips VAT from the deposit: a deposit of 1.20 at a deposit VAT of 20 gives
					// 1.20 / 1.20 = 1.00.
					Number depositWithoutVat=b.getDeposit().divide(Number.ONE.add(ERPSingleton.getConfig().getStandardSetup().getDepositeVat().doubleValue()/100d));
					// The deposit goes in as one extra line with batch '*', quantity 1 and
					// discount 0, numbered after the last commodity line.
					sql="INSERT INTO RegPokladna.PredanePolozky (ico, datum, pokladna, uctenka, polozka, KodTovaru, Sarza, sklad, Ccena, cena, sadzbaDPH, mnozstvo, zlava) VALUES ('"
							+ posSetup.getCompany().getIco()+"',"
							+ "'"+ConvertUtils.dateToString(b.getDate(),"yyyyMMdd")+"',"
							+ "'"+posSetup.getPosNumber()+"',"
							+ "'"+serverBillNumber+"',"
							+ "'"+index+"',"
							+ "'"+ERPSingleton.getSynchronizer().getProperty("deposite_commodity_code")+"',"
							+ "'*', "
							+ "'"+ERPSingleton.getSynchronizer().getProperty("deposite_warehouse")+"',"
							+ "'"+depositWithoutVat.toString()+"',"
							+ "'"+depositWithoutVat+"',"
							+ "'"+ERPSingleton.getConfig().getStandardSetup().getDepositeVat()+"',"
							+ "'1',"
							+ "'0'"
							+ ")";
					remoteStmt.execute(sql);
					index++;
				}
				// Clearing zapisujem is the last remote write for this bill, after the header and
				// all its lines are in place.
				sql="UPDATE RegPokladna.Uctenky SET zapisujem=0 WHERE ico='"+posSetup.getCompany().getIco()+"' AND "
						+ "datum='"+ConvertUtils.dateToString(b.getDate(),"yyyyMMdd")+"' AND "
						+ "pokladna='"+posSetup.getPosNumber()+"' AND "
						+ "uctenka='"+serverBillNumber+"' ";
				remoteStmt.execute(sql);
				// Deletions are batched and run after the loop, so they are part of the local
				// transaction committed only after the remote commit.
				sql="DELETE FROM synchronization.paragon WHERE synchronization_id="+sId;
				localStmt.addBatch(sql);
				sql="DELETE FROM synchronization.synchronization WHERE id="+sId;
				localStmt.addBatch(sql);
			}
			rs.close();
			localStmt.executeBatch();

			remoteConnection.transactionCommit(remoteStmt);
			localConnection.transactionCommit(localStmt);
			localStmt.close();
			remoteStmt.close();
		} catch (SQLException e) {
			this.synchronizationSqlError(e,localStmt,remoteStmt);
			// Reporting false after an error stops synchroAllParagonToServer from looping on a
			// failing bill.
			state=false;
		}
		return state;
	}
	/**
	 * Writes one bill item to the server as zero or more PredanePolozky rows and returns the next
	 * free line number. A group item writes only its members, recursively. A container item writes
	 * its container first and then itself. An action pack writes only its pack members. A plain
	 * commodity item writes one row with prices without VAT and a discount percent. Items of any
	 * other type write nothing and return the index unchanged.
	 */
	private int synchroParagonItemToServer(java.sql.Statement stmt,BillItem bItem, Bill bill, int index, long serverBillNumber,ParagonDiscount pd) throws SQLException {
		if (bItem instanceof BillGroupItem) {
			BillGroupItem gItem=(BillGroupItem)bItem;
			for (int i=0;i<gItem.getGroupedItemsCount();i++) {
				index=synchroParagonItemToServer(stmt, gItem.getGroupedItem(i), bill, index, serverBillNumber, pd);
			}
			return index;
		}
		if (bItem instanceof BillCommodityItem) {
			BillCommodityItem item=(BillCommodityItem)bItem;
			if (item instanceof BillCommodityItemWithContainer) {
				BillCommodityItemWithContainer cItem=(BillCommodityItemWithContainer)item;
				if (cItem.getContainer()!=null) {
					index=synchroParagonItemToServer(stmt,cItem.getContainer(),bill, index, serverBillNumber, pd);
				}
			}
			if (item instanceof BillActionPackItem) {
				BillActionPackItem apItem=(BillActionPackItem)item;
				for (int i=0;i<apItem.getActionPackItemsCount();i++) {
					index=synchroParagonItemToServer(stmt, apItem.getActionPackItem(i), bill, index, serverBillNumber, pd);
				}
				return index;
			}
			// The original unit price without VAT uses the commodity's VAT rate: 12.00 at VAT 20
			// gives 12.00 / 1.20 = 10.00.
			Number originalPriceWithoutVat=item.getUnitPriceOriginalWithVat().divide(Number.ONE.add(item.getCommodity().getVat().divide(Number.HUNDRED)));
			// The unit discount is the item's own discount plus its share of the bill discount,
			// both with VAT; it is subtracted from the current unit price with VAT.
			Number unitDiscount=item.getUnitDiscountWithVat().add(item.getUnitParagonDiscountWithVat());
			Number sellingPriceWithVat=item.getUnitPriceWithVat().subtract(unitDiscount);
			// The bill discount is applied here only when both the percent and the remaining
			// amount are non-zero. d is the percent applied to the price, with the sign flipped,
			// rounded to 2 places. Example: price 10.00 and percent -10 give d = 1.00. If only
			// 0.50 of the amount is left, the price drops by 0.50 and the remaining amount becomes
			// 0. Otherwise the price and the remaining amount both drop by d, so the total taken
			// never exceeds the amount.
			if (!pd.getDiscount().equals(Number.ZERO) && !pd.getAmountDiscount().equals(Number.ZERO)) {
				Number d=sellingPriceWithVat.divide(Number.HUNDRED).multiply(pd.getDiscount().negate()).round(2);
				if (d.compareTo(pd.getAmountDiscount())>0) {
					sellingPriceWithVat=sellingPriceWithVat.subtract(pd.getAmountDiscount());
					pd.setAmountDiscount(Number.ZERO);
				} else {
					sellingPriceWithVat=sellingPriceWithVat.subtract(d);
					pd.setAmountDiscount(pd.getAmountDiscount().subtract(d));
				}
			}
			Number sellingPriceWithoutVat=sellingPriceWithVat.divide(Number.ONE.add(item.getCommodity().getVat().divide(Number.HUNDRED)));
			Number discount;
			// A zero original price would divide by zero in the percent formula, so the discount
			// is recorded as 0.
			if (originalPriceWithoutVat.compareTo(Number.ZERO)==0) {
				discount=Number.ZERO;
			} else {
				// The percent is taken from prices without VAT: original 10.00 and selling 8.00
				// give (10 - 8) / 10 * 100 = 20.
				discount=originalPriceWithoutVat.subtract(sellingPriceWithoutVat).divide(originalPriceWithoutVat).multiply(Number.HUNDRED);
			}
			// The quantity sent is getRealAmount; Ccena carries the original price and cena the
			// price after all discounts, both without VAT.
			String sql="INSERT INTO RegPokladna.PredanePolozky (ico, datum, pokladna, uctenka, polozka, KodTovaru, Sarza, sklad, Ccena, cena, sadzbaDPH, mnozstvo, zlava ) VALUES ('"
					+posSetup.getCompany().getIco()+"',"
					+ "'"+ConvertUtils.dateToString(bill.getDate(),"yyyyMMdd")+"',"
							+ "'"+posSetup.getPosNumber()+"',"
									+ "'"+serverBillNumber+"',"
											+ "'"+index+"',"
													+ "'"+escapedValue(item.getCommodity().getCommodity().getCommodityCode())+"',"
															+ "'"+escapedValue(item.getCommodity().getCommodityBatch())+"',"
																	+ "'"+escapedValue(item.getCommodity().getWarehouse().getWarehouseCode())+"',"
																			+ "'"+originalPriceWithoutVat+"',"
																					+ "'"+sellingPriceWithoutVat+"',"
																							+ "'"+item.getCommodity().getVat()+"',"
																									+ "'"+item.getRealAmount()+"',"
																											+ "'"+discount+"'"
																													+ ")";
			stmt.execute(sql);
			index++;
		}
		return index;
	}
	/**
	 * Repeats synchroPosStateToServer until it reports nothing; that includes the case of a day
	 * closure still waiting for queued bills, so it does not wait for those. The result is true in
	 * either case.
	 */
	protected boolean synchroAllPosStateToServer() {
		boolean state=true;
		while (synchroPosStateToServer());
		return state;
	}
	/**
	 * Sends one queued POS state row of this POS, in synchronization_id order so that states go
	 * out in the order they were queued. Which timestamp is set decides the action: a creation
	 * registers the POS in ZoznamPokladni, an opening creates the day's Pokladne row, and anything
	 * else is a closure that writes the daily totals. A closure waits, with its row kept, while
	 * bills of that day or earlier are still queued for this POS.
	 */
	protected boolean synchroPosStateToServer() {
		boolean state=false;
		java.sql.Statement localStmt=null;
		java.sql.Statement remoteStmt=null;
		try {
			localStmt=createLocalStatement();
			remoteStmt=createRemoteStatement();
			localConnection.transactionBegin(localStmt);
			remoteConnection.transactionBegin(remoteStmt);
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT ");
			if (!localConnection.isLimitExpressionAtEnd()) {
				sb.append(localConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			}
			sb.append(" * FROM synchronization.pos_state b LEFT JOIN synchronization.synchronization s ON b.synchronization_id = s.id LEFT JOIN public_data.pos_setup p ON s.pos_id = p.id WHERE s.pos_id="+posSetup.getId()+" ");
			sb.append("ORDER BY b.synchronization_id ");
			if (localConnection.isLimitExpressionAtEnd()) {
				sb.append(localConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			}
			String sql = sb.toString();
			localStmt.setMaxRows(SYNCHRONIZATION_LIMIT);
			ResultSet rs=new ResultSet(localStmt.executeQuery(sql));
			localStmt.setMaxRows(0);
			synchronizedNow(false);
			while (rs.next()) {
				state=true;
				synchronizedNow(true);
				Long sId=rs.getLong("synchronization_id");
				// The checks run in this order, so a row with creation_time set counts as a
				// creation whatever its other columns hold.
				if (rs.getTimestamp("creation_time")!=null) {
					sql="INSERT INTO RegPokladna.ZoznamPokladni (ico, Pokladna, Aktivita, NazovPokladne) VALUES ('"+posSetup.getCompany().getIco()+"',"
							+"'"+posSetup.getPosNumber()+"',"
							+"1,"
							+"'"+posSetup.getPosName()+"'"
							+")";
					remoteStmt.execute(sql);
				} else if (rs.getTimestamp("opening_time")!=null) {
					sql="SELECT * FROM RegPokladna.Pokladne WHERE ico='"+posSetup.getCompany().getIco()+"' AND "
							+ "pokladna='"+posSetup.getPosNumber()+"' AND "
							+ "datum='"+ConvertUtils.dateToString(rs.getDate("pos_date"),"yyyyMMdd")+"'";
					ResultSet rs1=new ResultSet(remoteStmt.executeQuery(sql));
					// The day row is inserted only if it is absent, so a repeated opening for the
					// same date changes nothing; CasUzavierky starts as NULL and is filled by the
					// closure.
					if (!rs1.next()) {
						rs1.close();
						sql="INSERT INTO RegPokladna.Pokladne (ico, pokladna, datum, CasOtvorenia, CasUzavierky) VALUES ('"+posSetup.getCompany().getIco()+"',"
								+"'"+posSetup.getPosNumber()+"',"
								+"'"+ConvertUtils.dateToString(rs.getDate("pos_date"),"yyyyMMdd")+"',"
								+"'"+rs.getTimestamp("opening_time")+"',"
								+"NULL"
								+")";
						remoteStmt.execute(sql);
					} else {
						rs1.close();
					}
				} else {
					Statement localStmt1=createLocalStatement();
					sb=new StringBuilder();
					sb.append("SELECT ");
					if (!localConnection.isLimitExpressionAtEnd()) {
						sb.append(localConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
					}
					// Looks for any queued bill of this POS dated on or before the closing date;
					// one match is enough, hence the row limit.
					sb.append(" synchronization_id FROM synchronization.paragon paragon LEFT JOIN record.bill bill ON bill.id=paragon.paragon_id WHERE bill.bill_date<='"+rs.getDate("pos_date")+"' AND "
							+ "pos_id="+posSetup.getId()+" ");
					if (localConnection.isLimitExpressionAtEnd()) {
						sb.append(localConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
					}
					sql=sb.toString();
					localStmt1.setMaxRows(SYNCHRONIZATION_LIMIT);
					ResultSet rs1=new ResultSet(localStmt1.executeQuery(sql));
					localStmt1.setMaxRows(0);
					boolean pending=rs1.next();
					rs1.close();
					localStmt1.close();
					// Skipping before the deletes below leaves the closure row queued for a later
					// pass, and state false makes this call report no work.
					if (pending) {
						state=false;
						continue;
					}
					Timestamp closingTime=rs.getTimestamp("closing_time");
					ClosureDaily cd=ClosureDaily.open(posSetup.getId(),rs.getDate("pos_date"));
					// Totals missing from the local closure are written as SQL null; sadzba values
					// are quoted while the other totals and pocetDokladov are written unquoted.
					sql="UPDATE RegPokladna.Pokladne SET CasUzavierky='"+closingTime+"', "
							+ "sadzbaA="+(cd.getSadzbaA()==null?"null":"'"+cd.getSadzbaA()+"'")+", "
									+ "sadzbaB="+(cd.getSadzbaB()==null?"null":"'"+cd.getSadzbaB()+"'")+", "
											+ "sadzbaC="+(cd.getSadzbaC()==null?"null":"'"+cd.getSadzbaC()+"'")+", "
													+ "sadzbaD="+(cd.getSadzbaD()==null?"null":"'"+cd.getSadzbaD()+"'")+", "
															+ "sadzbaE="+(cd.getSadzbaE()==null?"null":"'"+cd.getSadzbaE()+"'")+", "
																	+ "gt1="+(cd.getGt1()==null?"null":cd.getGt1())+", "
																			+ "gt2="+(cd.getGt2()==null?"null":cd.getGt2())+", "
																					+ "gt3="+(cd.getGt3()==null?"null":cd.getGt3())+", "
																							+ "zakladA="+(cd.getZakladA()==null?"null":cd.getZakladA())+", "
																									+ "zakladB="+(cd.getZakladB()==null?"null":cd.getZakladB())+", "
																											+ "zakladC="+(cd.getZakladC()==null?"null":cd.getZakladC())+", "
																													+ "zakladD="+(cd.getZakladD()==null?"null":cd.getZakladD())+", "
																															+ "zakladE="+(cd.getZakladE()==null?"null":cd.getZakladE())+", "
																																	+ "dphA="+(cd.getDphA()==null?"null":cd.getDphA())+", "
																																			+ "dphB="+(cd.getDphB()==null?"null":cd.getDphB())+", "
																																					+ "dphC="+(cd.getDphC()==null?"null":cd.getDphC())+", "
																																							+ "dphD="+(cd.getDphD()==null?"null":cd.getDphD())+", "
																																									+ "dphE="+(cd.getDphE()==null?"null":cd.getDphE())+", "
																																											+ "storno="+(cd.getStorno()==null?"null":cd.getStorno())+", "
																																													+ "vratenePolozky="+(cd.getVratenePolozky()==null?"null":cd.getVratenePolozky())+", "
																																															+ "zlava="+(cd.getZlava()==null?"null":cd.getZlava())+", "
																																																	+ "prirazka="+(cd.getPrirazka()==null?"null":cd.getPrirazka())+", "
																																																			+ "zaokruhlenie="+(cd.getZaokruhlenie()==null?"null":cd.getZaokruhlenie())+", "
																																																					+ "pocetDokladov="+cd.getPocetDokladov()+" "
																																																							+ "WHERE "
																																																							+ "ico='"+posSetup.getCompany().getIco()+"' AND "
																																																							+ "pokladna='"+posSetup.getPosNumber()+"' AND "
																																																							+ "datum='"+ConvertUtils.dateToString(rs.getDate("pos_date"),"yyyyMMdd")+"' ";
					remoteStmt.execute(sql);
					// The local closure is flagged as synchronized in the same local transaction
					// as the queue deletion, so both happen or neither does.
					sql="UPDATE record.pos_daily_closure SET is_synchronized="+ERPSingleton.getJdbcDatabase().getBooleanValue(true)+" WHERE "
							+ "date='"+rs.getDate("pos_date")+"' AND "
							+ "pos_id="+posSetup.getId();
					localStmt.addBatch(sql);
				}
				sql="DELETE FROM synchronization.pos_state WHERE synchronization_id="+sId;
				localStmt.addBatch(sql);
				sql="DELETE FROM synchronization.synchronization WHERE id="+sId;
				localStmt.addBatch(sql);
			}
			rs.close();
			localStmt.executeBatch();
			remoteConnection.transactionCommit(remoteStmt);
			localConnection.transactionCommit(localStmt);
			localStmt.close();
			remoteStmt.close();
		} catch (SQLException e) {
			this.synchronizationSqlError(e,localStmt,remoteStmt);
		}
		return state;
	}
	/**
	 * Pulls one commodity signal for this POS, the value whose oldest signal is earliest (ordered
	 * by min Cas), and refreshes that commodity locally. The signals are deleted up to the newest
	 * time read, so a signal added after the read survives for the next pass. When the server no
	 * longer knows the commodity, it and its amounts are deleted locally. Otherwise each server
	 * Mnozstva row for the POS warehouses is copied into warehouse.commodity_amount, each in its
	 * own local transaction, with any deltas still queued locally added on top.
	 */
	protected boolean synchroCommodityFromServer() {
		boolean state=false;
		java.sql.Statement localStmt=null;
		java.sql.Statement remoteStmt=null;
		// Builds a list such as 'W1' , 'W2' from the POS warehouses; with no warehouses it stays
		// empty and the amount query below runs without a warehouse filter.
		String warehouseList="";
		for (int i=0;i<stores.size();i++) {
			if (i!=0) {
				warehouseList+=" , ";
			}
			warehouseList+="'"+stores.get(i).getWarehouseCode()+"'";
		}
		try {
			localStmt=createLocalStatement();
			remoteStmt=createRemoteStatement();
			// Only the remote transaction spans the whole call; local work is opened and committed
			// in small steps below.
			remoteConnection.transactionBegin(remoteStmt);
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT ");
			if (!remoteConnection.isLimitExpressionAtEnd()) {
				sb.append(remoteConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			}
			sb.append(" min(Cas) as mincas,max(Cas) As t,Hodnota FROM RegPokladna.Synchronizacia WHERE ico='"+posSetup.getCompany().getIco()+"' AND Pokladna='"+posSetup.getPosNumber()+"' AND ZdrojHodnoty='"+SYNCHRO_SOURCE_COMMODITY+"'");
			sb.append(" group by Hodnota order by mincas");
			if (remoteConnection.isLimitExpressionAtEnd()) {
				sb.append(remoteConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			}
			String sql = sb.toString();
			remoteStmt.setMaxRows(SYNCHRONIZATION_LIMIT);
			ResultSet rs=new ResultSet(remoteStmt.executeQuery(sql));
			remoteStmt.setMaxRows(0);
			List<SynchroHolder> commodityCodes=new ArrayList<SynchroHolder>();
			synchronizedNow(false);
			while (rs.next()) {
				state=true;
				synchronizedNow(true);
				commodityCodes.add(new SynchroHolder(rs.getTimestamp("t"),rs.getString("Hodnota")));
			}
			rs.close();
			for (int i=0;i<commodityCodes.size();i++) {
				SynchroHolder holder=commodityCodes.get(i);
				// Cas<= the max time read keeps any signal added after the read.
				sql="DELETE FROM RegPokladna.Synchronizacia WHERE ico='"+posSetup.getCompany().getIco()+"' AND "
						+ "Pokladna='"+posSetup.getPosNumber()+"' AND "
						+ "ZdrojHodnoty='"+SYNCHRO_SOURCE_COMMODITY+"' AND "
						+ "Hodnota='"+escapedValue(holder.getValue())+"' AND "
						+ "Cas<='"+holder.getTime()+"' ";
				remoteStmt.execute(sql);
				localConnection.transactionBegin(localStmt);
				Commodity commodity = synchronization.old_iscache_1.db.Commodity.SynchroCommodity(localStmt, remoteStmt, posSetup, holder.getValue());
				localConnection.transactionCommit(localStmt);
				// A null or new result means the commodity could not be loaded, so the local
				// commodity, all its amounts and the commodityRemoved notice are handled in one
				// local transaction.
				if (commodity==null || commodity.isNew()) {
					localConnection.transactionBegin(localStmt);
					commodity=new Commodity(posSetup,holder.getValue(),null,null);
					commodity.delete(localStmt);
					CommodityAmount.deleteAll(localStmt, commodity.getCommodityCode());
					commodityRemoved(commodity);
					localConnection.transactionCommit(localStmt);
				} else {
					sql="SELECT * FROM RegPokladna.Mnozstva WHERE ico='"+posSetup.getCompany().getIco()+"' AND "
							+ "KodTovaru='"+escapedValue(commodity.getCommodityCode())+"' ";
					if (!warehouseList.trim().equals("")) {
						sql+=" AND Sklad IN ("+warehouseList+")";
					}
					rs=new ResultSet(remoteStmt.executeQuery(sql));
					while (rs.next()) {
						String warehouseCode=rs.getString("Sklad");
						String commodityBatch=rs.getString("Sarza");
						localConnection.transactionBegin(localStmt);
						// for update locks the local amount row until the commit at the end of
						// this warehouse row, so the read-modify-write below does not race other
						// local writers on that row.
						sql="select * from warehouse.commodity_amount where commodity_code='"+ DbController.escaped(commodity.getCommodityCode())+"' AND " +
								"warehouse_code='" +DbController.escaped(warehouseCode)+"' AND " +
								"commodity_batch='"+DbController.escaped(commodityBatch)+"' " +
								" for update";
						ResultSet rs1=new ResultSet(localStmt.executeQuery(sql));
						Number sellAmount=new Number(rs.getDouble("Mnozstvo"));
						Number blocked=new Number(rs.getDouble("Predavam"));
						Number priceWithoutVat=new Number(rs.getDouble("Pcena"));
						Number priceWithVat=null;

						// PcenaSDPH is read inside its own try; a failure is logged at INFO level
						// and the price is then derived below instead of aborting the call.
						try {
							priceWithVat=new Number(rs.getDouble("PcenaSDPH"));
						} catch (Exception e) {
							logger.log(Level.INFO, e.getMessage(),e);
						}
						// A missing or zero price with VAT is derived from the price without VAT,
						// using the commodity VAT if set and the category VAT otherwise, and
						// rounded to the POS precision: 10.00 at 20 gives 12.00.
						if (priceWithVat==null || priceWithVat.compareTo(Number.ZERO)==0) {
							if (commodity.getCommodityVat()==null) {
								priceWithVat=priceWithoutVat.multiply(Number.ONE.add(commodity.getCategoryVat().divide(Number.HUNDRED))).round(posSetup.getSellingPriceWithVatPrecision());
							} else {
								priceWithVat=priceWithoutVat.multiply(Number.ONE.add(commodity.getCommodityVat().divide(Number.HUNDRED))).round(posSetup.getSellingPriceWithVatPrecision());
							}
						}
						Number stockPrice=new Number(rs.getDouble("SkladovaCena"));
						if (rs1.next()) {
							// Deltas still queued locally for this row are added on top of the
							// server values: server amount 10 with a queued delta of -2 gives a
							// local amount of 8, so changes not yet sent stay visible.
							sql="SELECT sum(delta_amount_blocked) AS blocked, sum(delta_amount) AS amount FROM synchronization.commodity_amount WHERE commodity_code='"+ DbController.escaped(commodity.getCommodityCode())+"' AND " +
									"warehouse_code='" +DbController.escaped(warehouseCode)+"' AND " +
									"commodity_batch='"+DbController.escaped(commodityBatch)+"' "+
									"GROUP BY commodity_code,warehouse_code,commodity_batch";
							ResultSet rs2=new ResultSet(localStmt.executeQuery(sql));
							if (rs2.next()) {
								blocked=blocked.add(new Number(rs2.getDouble("blocked")));
								sellAmount=sellAmount.add(new Number(rs2.getDouble("amount")));
							}
							rs2.close();
							sql="update warehouse.commodity_amount set amount="+sellAmount+","
									+ "amount_blocked="+blocked+"," +
									"selling_price_without_vat="+priceWithoutVat+"," +
									"selling_price_with_vat="+priceWithVat+"," +
									"stock_price="+stockPrice+" "+
									" WHERE " +
									"commodity_code='"+ DbController.escaped(commodity.getCommodityCode())+"' AND " +
									"warehouse_code='" +DbController.escaped(warehouseCode)+"' AND " +
									"commodity_batch='"+DbController.escaped(commodityBatch)+"' " ;
							localStmt.execute(sql);
						} else {
							// No local row yet: a new one is inserted with the server values and
							// no queued deltas added; a null commodity or warehouse code is
							// written as SQL null.
							sql="insert into warehouse.commodity_amount (amount,amount_blocked,selling_price_without_vat,selling_price_with_vat,stock_price,commodity_batch,commodity_code,warehouse_code) VALUES ("
									+sellAmount+","+
									blocked+","+
									priceWithoutVat+","+
									priceWithVat+","+
									stockPrice+","+
									"'"+DbController.escaped(commodityBatch)+"',"+
									(commodity.getCommodityCode()==null?"null,":"'"+DbController.escaped(commodity.getCommodityCode())+"',")+
									(warehouseCode==null?"null)":"'"+DbController.escaped(warehouseCode)+"')");
							localStmt.execute(sql);
						}

						rs1.close();
						localConnection.transactionCommit(localStmt);
					}
					rs.close();
				}
				commodity=null;
			}
			remoteConnection.transactionCommit(remoteStmt);
			localStmt.close();
			remoteStmt.close();

		} catch (SQLException e) {
			this.synchronizationSqlError(e,localStmt,remoteStmt);
		}
		return state;
	}
	/**
	 * Pulls one customer signal for this POS and mirrors the partner locally. When the server's
	 * ObchodniPartneri has the code, the local partner is created if missing and overwritten with
	 * the server fields, marked as a customer and not a supplier. Both code and icoPartner take
	 * the signalled value. When the server lacks it, an existing local partner is deleted. The
	 * GROUP BY has no ORDER BY, so which code is taken first is left to the database.
	 */
	protected boolean synchroCustomerFromServer() {
		boolean state=false;
		java.sql.Statement localStmt=null;
		java.sql.Statement remoteStmt=null;
		try {
			localStmt=createLocalStatement();
			remoteStmt=createRemoteStatement();
			localConnection.transactionBegin(localStmt);
			remoteConnection.transactionBegin(remoteStmt);
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT ");
			if (!remoteConnection.isLimitExpressionAtEnd()) {
				sb.append(remoteConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			}
			sb.append(" max(Cas) as t, Hodnota FROM RegPokladna.Synchronizacia WHERE ico='"+posSetup.getCompany().getIco()+"' AND Pokladna='"+posSetup.getPosNumber()+"' AND ZdrojHodnoty='"+SYNCHRO_SOURCE_CUSTOMER+"' GROUP BY Hodnota ");
			if (remoteConnection.isLimitExpressionAtEnd()) {
				sb.append(remoteConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			}
			String sql = sb.toString();
			remoteStmt.setMaxRows(SYNCHRONIZATION_LIMIT);
			ResultSet rs=new ResultSet(remoteStmt.executeQuery(sql));
			remoteStmt.setMaxRows(0);
			List<SynchroHolder> customerCodes=new ArrayList<SynchroHolder>();
			synchronizedNow(false);
			while (rs.next()) {
				state=true;
				synchronizedNow(true);
				customerCodes.add(new SynchroHolder(rs.getTimestamp("t"),rs.getString("Hodnota")));
			}
			rs.close();
			for (int i=0;i<customerCodes.size();i++) {
				SynchroHolder holder=customerCodes.get(i);
				sql="DELETE FROM RegPokladna.Synchronizacia WHERE ico='"+posSetup.getCompany().getIco()+"' AND "
						+ "Pokladna='"+posSetup.getPosNumber()+"' AND "
						+ "ZdrojHodnoty='"+SYNCHRO_SOURCE_CUSTOMER+"' AND "
						+ "Hodnota='"+escapedValue(holder.getValue())+"' AND "
						+ "Cas<='"+holder.getTime()+"' ";
				remoteStmt.execute(sql);

				sql="select * from Ciselniky.ObchodniPartneri where ico='"+posSetup.getCompany().getIco()+"' AND Odberatel='"+escapedValue(holder.getValue())+"'";
				rs=new ResultSet(remoteStmt.executeQuery(sql));

				// The local partner is looked up by POS number and the signalled value before
				// deciding between update, create and delete.
				BussinessPartner customer=BussinessPartner.open(posSetup.getPosNumber(), holder.getValue());
				if (rs.next()) {
					if (customer==null || customer.isNew()) {
						customer=BussinessPartner.create();
					}
					customer.setAddress1(rs.getString("Adresa1"));
					customer.setAddress2(rs.getString("Adresa2"));
					customer.setCity(rs.getString("Obec"));
					customer.setPosId(posSetup.getId());
					customer.setContactPerson(rs.getString("KontaktnaOsoba"));
					customer.setCustomer(true);
					customer.setFax(rs.getString("Fax"));
					customer.setIcdph(rs.getString("ICDPH"));
					customer.setIcoPartner(holder.getValue());
					customer.setCode(holder.getValue());
					customer.setName(rs.getString("Nazov"));
					customer.setPostalCode(rs.getString("PSC"));
					customer.setSupplier(false);
					customer.setTelephone(rs.getString("Telefon"));
					// The server row is closed before saving, since every field has been copied
					// already.
					rs.close();
					customer=customer.save(localStmt);
					customer.close();
				} else {
					rs.close();
					if (customer!=null && !customer.isNew()) {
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
		} catch (SQLException e) {
			this.synchronizationSqlError(e,localStmt,remoteStmt);
		}
		return state;
	}
	/**
	 * Pulls one action-pack signal for this POS. The signals are always deleted, but the local
	 * copy changes only while synchro_action_pack is set. If the server still has the pack,
	 * ActionPack.synchronizeActionPack copies it. Otherwise the local commodity with that code is
	 * deleted.
	 */
	protected boolean synchroActionPackFromServer() {
		boolean state=false;
		java.sql.Statement localStmt=null;
		java.sql.Statement remoteStmt=null;
		try {
			localStmt=createLocalStatement();
			remoteStmt=createRemoteStatement();
			localConnection.transactionBegin(localStmt);
			remoteConnection.transactionBegin(remoteStmt);
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT ");
			if (!remoteConnection.isLimitExpressionAtEnd()) {
				sb.append(remoteConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			}
			sb.append(" max(Cas) as t,Hodnota FROM RegPokladna.Synchronizacia WHERE ico='"+posSetup.getCompany().getIco()+"' AND Pokladna='"+posSetup.getPosNumber()+"' AND ZdrojHodnoty='"+SYNCHRO_SOURCE_ACTION_PACK+"' GROUP BY Hodnota ");
			if (remoteConnection.isLimitExpressionAtEnd()) {
				sb.append(remoteConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			}
			String sql = sb.toString();
			remoteStmt.setMaxRows(SYNCHRONIZATION_LIMIT);
			ResultSet rs=new ResultSet(remoteStmt.executeQuery(sql));
			remoteStmt.setMaxRows(0);
			List<SynchroHolder> actionPackCodes=new ArrayList<SynchroHolder>();
			synchronizedNow(false);

			while (rs.next()) {
				state=true;
				synchronizedNow(true);
				actionPackCodes.add(new SynchroHolder(rs.getTimestamp("t"),rs.getString("Hodnota")));
			}
			rs.close();
			for (int i=0;i<actionPackCodes.size();i++) {
				SynchroHolder holder=actionPackCodes.get(i);
				sql="DELETE FROM RegPokladna.Synchronizacia WHERE ico='"+posSetup.getCompany().getIco()+"' AND "
						+ "Pokladna='"+posSetup.getPosNumber()+"' AND "
						+ "ZdrojHodnoty='"+SYNCHRO_SOURCE_ACTION_PACK+"' AND "
						+ "Hodnota='"+escapedValue(holder.getValue())+"' AND "
						+ "Cas<='"+holder.getTime()+"' ";

				remoteStmt.execute(sql);
				if (ERPSingleton.getSynchronizer().getBooleanProperty("synchro_action_pack")) {
					sql="select * from SkladyaFak.AkciovyBalik where ico='"+posSetup.getCompany().getIco()+"' AND AkciovyBalik='"+escapedValue(holder.getValue())+"' GROUP BY AkciovyBalik";
					rs=new ResultSet(remoteStmt.executeQuery(sql));
					if (rs.next()) {
						String akciovyBalik=rs.getString("AkciovyBalik");
						rs.close();
						ActionPack.synchronizeActionPack(localStmt, remoteStmt, posSetup, akciovyBalik);
					} else {
						rs.close();
						Commodity actionPack=new Commodity(posSetup,holder.getValue(),null,null);
						actionPack.delete(localStmt);
					}
				}
			}
			remoteConnection.transactionCommit(remoteStmt);
			localConnection.transactionCommit(localStmt);
			localStmt.close();
			remoteStmt.close();
		} catch (SQLException e) {
			this.synchronizationSqlError(e,localStmt,remoteStmt);
		}
		return state;
	}
	/**
	 * Pulls one reservation signal for this POS. If the server still has the reservation,
	 * db.Reservation.synchronizeReservation copies it using both statements. Otherwise an existing
	 * local reservation is deleted. The signals are deleted before either branch runs, inside the
	 * same remote transaction.
	 */
	protected boolean synchroReservationFromServer() {
		boolean state=false;
		java.sql.Statement localStmt=null;
		java.sql.Statement remoteStmt=null;
		try {
			localStmt=createLocalStatement();
			remoteStmt=createRemoteStatement();
			localConnection.transactionBegin(localStmt);
			remoteConnection.transactionBegin(remoteStmt);
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT ");
			if (!remoteConnection.isLimitExpressionAtEnd()) {
				sb.append(remoteConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			}
			sb.append("  max(Cas) as t,Hodnota FROM RegPokladna.Synchronizacia WHERE ico='"+posSetup.getCompany().getIco()+"' AND Pokladna='"+posSetup.getPosNumber()+"' AND ZdrojHodnoty='"+SYNCHRO_SOURCE_RESERVATION+"' GROUP BY Hodnota ");
			if (remoteConnection.isLimitExpressionAtEnd()) {
				sb.append(remoteConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			}
			String sql = sb.toString();
			remoteStmt.setMaxRows(SYNCHRONIZATION_LIMIT);
			ResultSet rs=new ResultSet(remoteStmt.executeQuery(sql));
			remoteStmt.setMaxRows(0);
			List<SynchroHolder> reservationCodes=new ArrayList<SynchroHolder>();
			synchronizedNow(false);
			while (rs.next()) {
				state=true;
				synchronizedNow(true);
				reservationCodes.add(new SynchroHolder(rs.getTimestamp("t"),rs.getString("Hodnota")));
			}
			rs.close();
			for (int i=0;i<reservationCodes.size();i++) {
				SynchroHolder holder=reservationCodes.get(i);
				sql="DELETE FROM RegPokladna.Synchronizacia WHERE ico='"+posSetup.getCompany().getIco()+"' AND "
						+ "Pokladna='"+posSetup.getPosNumber()+"' AND "
						+ "ZdrojHodnoty='"+SYNCHRO_SOURCE_RESERVATION+"' AND "
						+ "Hodnota='"+escapedValue(holder.getValue())+"' AND "
						+ "Cas<='"+holder.getTime()+"' ";
				remoteStmt.execute(sql);
				sql="select * from SkladyaFak.Rezervacie where ico='"+posSetup.getCompany().getIco()+"' AND Rezervacia='"+escapedValue(holder.getValue())+"'";
				rs=new ResultSet(remoteStmt.executeQuery(sql));


				Reservation reservation=Reservation.open(posSetup.getPosNumber(), holder.getValue());
				if (rs.next()) {
					rs.close();
					if (reservation==null) {
						reservation=Reservation.create();
					}

					synchronization.old_iscache_1.db.Reservation.synchronizeReservation(localStmt,remoteStmt,posSetup,holder.getValue());
				} else {
					rs.close();
					if (reservation!=null) {
						reservation.delete(localStmt);
						reservation.close();
					}
				}
				reservation=null;
			}
			remoteConnection.transactionCommit(remoteStmt);
			localConnection.transactionCommit(localStmt);
		} catch (SQLException e) {
			this.synchronizationSqlError(e,localStmt,remoteStmt);
		}
		return state;
	}
	/**
	 * Pulls one booking signal for this POS. Signals are deleted whatever the setting, while the
	 * local booking changes only when synchro_booking is set. A booking present on the server is
	 * copied by db.Booking.synchronizeBooking, which receives a second remote statement besides
	 * remoteStmt. A booking missing on the server is deleted locally.
	 */
	protected boolean synchroBookingFromServer() {
		boolean state=false;
		java.sql.Statement localStmt=null;
		java.sql.Statement remoteStmt=null;
		java.sql.Statement remoteStmt1=null;
		try {
			localStmt=createLocalStatement();
			remoteStmt=createRemoteStatement();
			remoteStmt1=createRemoteStatement();
			localConnection.transactionBegin(localStmt);
			remoteConnection.transactionBegin(remoteStmt);
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT ");
			if (!remoteConnection.isLimitExpressionAtEnd()) {
				sb.append(remoteConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			}
			sb.append(" max(Cas) as t, Hodnota FROM RegPokladna.Synchronizacia WHERE ico='"+posSetup.getCompany().getIco()+"' AND Pokladna='"+posSetup.getPosNumber()+"' AND ZdrojHodnoty='"+SYNCHRO_SOURCE_BOOKING+"' GROUP BY Hodnota ");
			if (remoteConnection.isLimitExpressionAtEnd()) {
				sb.append(remoteConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			}
			String sql = sb.toString();
			remoteStmt.setMaxRows(SYNCHRONIZATION_LIMIT);
			ResultSet rs=new ResultSet(remoteStmt.executeQuery(sql));
			remoteStmt.setMaxRows(0);
			List<SynchroHolder> bookingCodes=new ArrayList<SynchroHolder>();
			synchronizedNow(false);
			while (rs.next()) {
				state=true;
				synchronizedNow(true);
				bookingCodes.add(new SynchroHolder(rs.getTimestamp("t"),rs.getString("Hodnota")));
			}
			rs.close();
			for (int i=0;i<bookingCodes.size();i++) {
				SynchroHolder holder=bookingCodes.get(i);
				sql="DELETE FROM RegPokladna.Synchronizacia WHERE ico='"+posSetup.getCompany().getIco()+"' AND "
						+ "Pokladna='"+posSetup.getPosNumber()+"' AND "
						+ "ZdrojHodnoty='"+SYNCHRO_SOURCE_BOOKING+"' AND "
						+ "Hodnota='"+escapedValue(holder.getValue())+"' AND "
						+ "Cas<='"+holder.getTime()+"' ";
				remoteStmt.execute(sql);
				if (ERPSingleton.getSynchronizer().getBooleanProperty("synchro_booking")) {
					sql="select * from SkladyaFak.Objednavky where ico='"+posSetup.getCompany().getIco()+"' AND OObjednavka='"+escapedValue(holder.getValue())+"'";
					rs=new ResultSet(remoteStmt.executeQuery(sql));


					Booking booking=new Booking(posSetup.getId(), holder.getValue());
					if (rs.next()) {
						rs.close();
						synchronization.old_iscache_1.db.Booking.synchronizeBooking(localStmt,remoteStmt,remoteStmt1,posSetup,holder.getValue());
					} else {
						rs.close();
						booking.delete(localStmt);
					}
					booking=null;
				}
			}
			remoteConnection.transactionCommit(remoteStmt);

			localConnection.transactionCommit(localStmt);
			localStmt.close();
			remoteStmt.close();
			remoteStmt1.close();

		} catch (SQLException e) {
			this.synchronizationSqlError(e,localStmt,remoteStmt);
		}
		return state;
	}
	/**
	 * Pulls one exchange-rate signal whose Hodnota is a date written as eight digits: year in the
	 * first four, month in the next two, day in the last two. For each KurzovyListok row of that
	 * date whose currency exists locally, the rate is updated or created. It is saved only when
	 * synchronize_exchange_rate_from_server is set. Currencies unknown locally are skipped.
	 */
	protected boolean synchroExchangeRateFromServer() {
		boolean state=false;
		java.sql.Statement localStmt=null;
		java.sql.Statement remoteStmt=null;
		try {

			localStmt=createLocalStatement();
			remoteStmt=createRemoteStatement();
			localConnection.transactionBegin(localStmt);
			remoteConnection.transactionBegin(remoteStmt);
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT ");
			if (!remoteConnection.isLimitExpressionAtEnd()) {
				sb.append(remoteConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			}
			sb.append(" max(Cas) as t, Hodnota FROM RegPokladna.Synchronizacia WHERE ico='"+posSetup.getCompany().getIco()+"' AND Pokladna='"+posSetup.getPosNumber()+"' AND ZdrojHodnoty='"+SYNCHRO_SOURCE_CURRENCY+"' GROUP BY Hodnota ");
			if (remoteConnection.isLimitExpressionAtEnd()) {
				sb.append(remoteConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			}
			String sql = sb.toString();
			remoteStmt.setMaxRows(SYNCHRONIZATION_LIMIT);
			ResultSet rs=new ResultSet(remoteStmt.executeQuery(sql));
			remoteStmt.setMaxRows(0);
			List<SynchroHolder> deviceCodes=new ArrayList<SynchroHolder>();
			synchronizedNow(false);
			while (rs.next()) {
				state=true;
				synchronizedNow(true);
				deviceCodes.add(new SynchroHolder(rs.getTimestamp("t"),rs.getString("Hodnota")));
			}
			rs.close();
			for (int i=0;i<deviceCodes.size();i++) {
				SynchroHolder holder=deviceCodes.get(i);
				String sDate=holder.getValue();
				// Calendar.set(year, month, day) leaves the time-of-day fields as taken from
				// getInstance(), so the resulting Date carries the current time on the signalled
				// day.
				Calendar c=Calendar.getInstance();
				int year=Integer.parseInt(sDate.substring(0, 4));
				int month=Integer.parseInt(sDate.substring(4, 6));
				int day=Integer.parseInt(sDate.substring(6, 8));
				// Calendar months are zero-based
				c.set(year,month-1,day);
				Date date=new Date(c.getTimeInMillis());
				sql="DELETE FROM RegPokladna.Synchronizacia WHERE ico='"+posSetup.getCompany().getIco()+"' AND "
						+ "Pokladna='"+posSetup.getPosNumber()+"' AND "
						+ "ZdrojHodnoty='"+SYNCHRO_SOURCE_CURRENCY+"' AND "
						+ "Hodnota='"+escapedValue(holder.getValue())+"' AND "
						+ "Cas<='"+holder.getTime()+"' ";
				remoteStmt.execute(sql);
				if (ERPSingleton.getSynchronizer().getBooleanProperty("synchro_exchange_rate")) {
					sql="select * from Ciselniky.KurzovyListok where ico='"+posSetup.getCompany().getIco()+"' AND Datum='"+escapedValue(holder.getValue())+"'";
					rs=new ResultSet(remoteStmt.executeQuery(sql));
					while (rs.next()) {
						Currency currency=Currency.open(posSetup.getPosNumber(), rs.getString("MedzinarodnyKodMeny"));
						if (currency!=null) {
							ExchangeRate exchangeRate=ExchangeRate.open(posSetup.getPosNumber(), rs.getString("MedzinarodnyKodMeny"), date);
							if (exchangeRate==null) {
								exchangeRate=ExchangeRate.create();
							}
							exchangeRate.setCurrencyId(currency.getId());
							exchangeRate.setDate(date);
							exchangeRate.setExchangeRate(new Number(rs.getDouble("kurz")));
							if (ERPSingleton.getSynchronizer().getBooleanProperty("synchronize_exchange_rate_from_server")) {
								exchangeRate.save(localStmt);
							}
						}
					}
					rs.close();
				}
			}
			remoteConnection.transactionCommit(remoteStmt);
			localConnection.transactionCommit(localStmt);
			localStmt.close();
			remoteStmt.close();

		} catch (SQLException e) {
			this.synchronizationSqlError(e,localStmt,remoteStmt);
		}

		return state;
	}
	/**
	 * Pulls one referent signal for this POS and hands the same code to both Users.synchronize and
	 * Dealer.synchronize, which take the remote statement first and the local one second.
	 */
	protected boolean synchroReferentFromServer() {
		boolean state=false;
		java.sql.Statement localStmt=null;
		java.sql.Statement remoteStmt=null;
		try {

			localStmt=createLocalStatement();
			remoteStmt=createRemoteStatement();
			localConnection.transactionBegin(localStmt);
			remoteConnection.transactionBegin(remoteStmt);
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT ");
			if (!remoteConnection.isLimitExpressionAtEnd()) {
				sb.append(remoteConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			}
			sb.append(" max(Cas) as t, Hodnota FROM RegPokladna.Synchronizacia WHERE ico='"+posSetup.getCompany().getIco()+"' AND Pokladna='"+posSetup.getPosNumber()+"' AND ZdrojHodnoty='"+SYNCHRO_SOURCE_REFERENTS+"' GROUP BY Hodnota ");
			if (remoteConnection.isLimitExpressionAtEnd()) {
				sb.append(remoteConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			}
			String sql = sb.toString();
			remoteStmt.setMaxRows(SYNCHRONIZATION_LIMIT);
			ResultSet rs=new ResultSet(remoteStmt.executeQuery(sql));
			remoteStmt.setMaxRows(0);
			List<SynchroHolder> userCodes=new ArrayList<SynchroHolder>();
			synchronizedNow(false);
			while (rs.next()) {
				state=true;
				synchronizedNow(true);
				userCodes.add(new SynchroHolder(rs.getTimestamp("t"),rs.getString("Hodnota")));
			}
			rs.close();
			for (int i=0;i<userCodes.size();i++) {
				SynchroHolder holder=userCodes.get(i);
				sql="DELETE FROM RegPokladna.Synchronizacia WHERE ico='"+posSetup.getCompany().getIco()+"' AND "
						+ "Pokladna='"+posSetup.getPosNumber()+"' AND "
						+ "ZdrojHodnoty='"+SYNCHRO_SOURCE_REFERENTS+"' AND "
						+ "Hodnota='"+escapedValue(holder.getValue())+"' AND "
						+ "Cas<='"+holder.getTime()+"' ";
				remoteStmt.execute(sql);
				Users.synchronize(remoteStmt,localStmt,posSetup,holder.getValue());
				Dealer.synchronize(remoteStmt,localStmt,posSetup,holder.getValue());
			}
			remoteConnection.transactionCommit(remoteStmt);
			localConnection.transactionCommit(localStmt);
			localStmt.close();
			remoteStmt.close();

		} catch (SQLException e) {
			this.synchronizationSqlError(e,localStmt,remoteStmt);
		}
		return state;
	}
	/**
	 * Takes the server lock through the RegPokladna_Lock.Tovary_LockModule procedure with the
	 * company ico, module code 'OF' and the lock_timeout property as the timeout. It returns true
	 * or throws LockException, which lets synchroBlockedCommodityAmountToServer roll back without
	 * calling connectedToServer(false).
	 */
	private boolean lockCommodity(JDBCConnection connection, String ico,String commodityCode,String warehouseCode,String commodityBatch) throws LockException {
		try {
			java.sql.Statement stmt=createRemoteStatement();
			String sql="call RegPokladna_Lock.Tovary_LockModule('"+ico+"','OF',"+ERPSingleton.getSynchronizer().getProperty("lock_timeout")+")";
			stmt.execute(sql);
			stmt.close();
			return true;
		} catch (SQLException e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
			throw new LockException(e);
		}
	}
	/**
	 * Releases the lock taken by lockCommodity; a failure is logged at INFO level and reported as
	 * false, and the caller does not check the result.
	 */
	private boolean unlockCommodity(JDBCConnection connection, String ico,String commodityCode,String warehouseCode,String commodityBatch) {
		try {
			java.sql.Statement stmt=createRemoteStatement();
			String sql="call RegPokladna_Lock.Tovary_UnLockModule('"+ico+"','OF')";
			stmt.execute(sql);
			stmt.close();
			return true;
			} catch (SQLException e) {
				logger.info("cannot unlock commodity");
				return false;
			}
	}
	/**
	 * Applies queued deltas to the server's Mnozstva row while the lock is held, then mirrors the
	 * new totals into the local amount row. Example: server 10 and blocked 2 with deltas -1 and +1
	 * give 9 and 3. When the row is missing but ZmeneneTovary maps the code to a new one, the call
	 * repeats for the new code. Otherwise a row is inserted with the deltas as the amounts. Other
	 * POS are signalled, and the local row is updated only if it already exists.
	 */
	private boolean updateCommodityBlock(JDBCConnection localConnection, JDBCConnection remoteConnection, String ico,String commodityCode,String warehouseCode,String commodityBatch,Number deltaAmount,Number deltaAmountBlocked) throws SQLException, LockException {

		java.sql.Statement stmt=remoteConnection.createStatement();
		if (lockCommodity(remoteConnection,posSetup.getCompany().getIco(), commodityCode,warehouseCode,commodityBatch)) {

			Number newAmount=deltaAmount;
			Number newAmountBlocked=deltaAmountBlocked;
			String sql="SELECT * FROM RegPokladna.Mnozstva WHERE ico='"+ico+"' AND Kodtovaru='"+escapedValue(commodityCode)+"' AND Sklad='"+escapedValue(warehouseCode)+"' AND Sarza='"+escapedValue(commodityBatch)+"' ";
			ResultSet rs=new ResultSet(stmt.executeQuery(sql));
			if (rs.next()) {
				// This ResultSet returns wrapper Doubles that may be null; a null column counts as
				// 0 so the delta is added to zero.
				Double mnozstvo=rs.getDouble("Mnozstvo");
				if (mnozstvo==null) {
					mnozstvo=0d;
				}
				Double predavam=rs.getDouble("Predavam");
				if (predavam==null) {
					predavam=0d;
				}
				rs.close();
				newAmount=deltaAmount.add(mnozstvo.doubleValue());
				newAmountBlocked=deltaAmountBlocked.add(predavam.doubleValue());
				sql="UPDATE RegPokladna.Mnozstva SET Mnozstvo="+newAmount.toString()+"," 
						+ "Predavam="+newAmountBlocked.toString()+" "
						+ "WHERE ico='"+ico+"' AND KodTovaru='"+escapedValue(commodityCode)+"' AND Sklad='"+escapedValue(warehouseCode)+"' AND Sarza='"+escapedValue(commodityBatch)+"' ";
				stmt.execute(sql);
			} else {
				rs.close();
				// the commodity may have been renamed on the server
				sql="SELECT NovyTovar FROM RegPokladna.ZmeneneTovary WHERE ico='"+ico+"' AND StaryTovar='"+escapedValue(commodityCode)+"'";
				rs=new ResultSet(stmt.executeQuery(sql));
				if (rs.next()) {
					String novyTovar= rs.getString("NovyTovar");
					rs.close();
					// The statement is closed before the call for the new code, which opens its
					// own statement and takes the lock again.
					stmt.close();
					return updateCommodityBlock(localConnection,remoteConnection, ico, novyTovar, warehouseCode, commodityBatch, deltaAmount, deltaAmountBlocked);
				} 
				rs.close();
				sql="INSERT INTO RegPokladna.Mnozstva (Mnozstvo, Predavam, ico, KodTovaru, Sarza, Sklad) VALUES ( "
						+ newAmount.toString()+", "
						+ newAmountBlocked.toString()+", "
						+ "'"+ico+"', "
						+ "'"+escapedValue(commodityCode)+"', "
						+ "'"+escapedValue(commodityBatch)+"', "
						+ "'"+escapedValue(warehouseCode)+"' "
						+ ")";
				stmt.execute(sql);
			}
			// notToMe is true because this POS writes the same totals into its own local row just
			// below.
			signalToAllPos(posSetup.getCompany().getIco(), stmt, SYNCHRO_SOURCE_COMMODITY, commodityCode, true);

			// A separate local statement and transaction update the local row with a for update
			// lock, so the local amount matches the server totals just written.
			java.sql.Statement localStmt=localConnection.createStatement();
			localConnection.transactionBegin(localStmt);
			sql="select * from warehouse.commodity_amount where commodity_code='"+ DbController.escaped(commodityCode)+"' AND " +
					"warehouse_code='" +DbController.escaped(warehouseCode)+"' AND " +
					"commodity_batch='"+DbController.escaped(commodityBatch)+"' " +
					" for update";
			ResultSet rs1=new ResultSet(localStmt.executeQuery(sql));
			if (rs1.next()) {
				sql="update warehouse.commodity_amount set amount="+newAmount+","
						+ "amount_blocked="+newAmountBlocked+" "+
						" WHERE " +
						"commodity_code='"+ DbController.escaped(commodityCode)+"' AND " +
						"warehouse_code='" +DbController.escaped(warehouseCode)+"' AND " +
						"commodity_batch='"+DbController.escaped(commodityBatch)+"' " ;
				localStmt.execute(sql);
			}
			rs1.close();
			localConnection.transactionCommit(localStmt);
			localStmt.close();
			unlockCommodity(remoteConnection, posSetup.getCompany().getIco(),commodityCode,warehouseCode,commodityBatch);
			stmt.close();
			return true;

		}
		return false;
	}

	/**
	 * On an SQLException it calls localConnection.init() and tries once more. A second
	 * SQLException propagates to the caller. If init() throws ClassNotFoundException it is logged
	 * and null is returned.
	 */
	private java.sql.PreparedStatement createPreparedLocalStatement(String sql) throws SQLException {
		java.sql.PreparedStatement localStmt=null;

		try {
			localStmt=localConnection.createPreparedStatement(sql);
		} catch (SQLException e) {

			try {
				localConnection.init();
				localStmt=localConnection.createPreparedStatement(sql);
			} catch (ClassNotFoundException ex) {
				logger.log(Level.SEVERE, ex.getMessage(),ex);
			}
		}
		return localStmt;
	}
	/**
	 * Same retry as the prepared variant: one init() and one more attempt; a
	 * ClassNotFoundException is logged and leaves the result null.
	 */
	private java.sql.Statement createLocalStatement() throws SQLException {
		java.sql.Statement localStmt=null;

		try {
			localStmt=localConnection.createStatement();
		} catch (SQLException e) {

			try {
				localConnection.init();
				localStmt=localConnection.createStatement();
			} catch (ClassNotFoundException ex) {
				logger.log(Level.SEVERE, ex.getMessage(),ex);
			}
		}
		return localStmt;
	}
	/**
	 * With no remote connection object it returns null without trying. On success, including after
	 * a retry through init(), it calls connectedToServer(true).
	 */
	private java.sql.Statement createRemoteStatement() throws SQLException {
		java.sql.Statement remoteStmt=null;
		try {
			if (remoteConnection!=null) {
				remoteStmt=remoteConnection.createStatement();
				connectedToServer(true);
			}
		} catch (SQLException e) {

			try {
				remoteConnection.init();
				remoteStmt=remoteConnection.createStatement();
				connectedToServer(true);
			} catch (ClassNotFoundException ex) {
				logger.log(Level.SEVERE, ex.getMessage(),ex);
			}
		}
		return remoteStmt;
	}
	/**
	 * Plain SQL failures use informOther true, so the base class is told via
	 * connectedToServer(false).
	 */
	private void synchronizationSqlError(Exception e,Statement localStmt,Statement remoteStmt) {
		this.synchronizationSqlError(e, localStmt, remoteStmt,true);
	}
	/**
	 * Rolls back and closes whichever statements exist, then closes both connections in every case
	 * so that the next statement request can reinitialise them. Failures while closing are
	 * ignored. informOther only decides whether connectedToServer(false) is called before the
	 * remote close.
	 */
	private void synchronizationSqlError(Exception e,Statement localStmt,Statement remoteStmt,boolean informOther) {
		logger.log(Level.SEVERE, e.getMessage(),e);
		if (localStmt!=null) {
			try {
				localConnection.transactionRollback(localStmt);
				localStmt.close();
			} catch (SQLException ex) {
				logger.log(Level.SEVERE, e.getMessage(),ex);
			}
		}
		if (remoteStmt!=null) {
			try {
				remoteConnection.transactionRollback(remoteStmt);
				remoteStmt.close();
			} catch (SQLException ex) {
				logger.log(Level.SEVERE, e.getMessage(),ex);
			}
		}
		try {
			localConnection.close();
		} catch (Exception ex) {
		}
		try {
			if (informOther) {
				connectedToServer(false);
			}
			remoteConnection.close();
		} catch (Exception ex) {
		}
	}	
	/**
	 * String.valueOf turns a null into the four-letter text null, which is what then gets escaped
	 * and quoted into the SQL.
	 */
	private static String escapedValue(Object value) {
		return DbController.escaped(String.valueOf(value));
	}
	/**
	 * Removes one queue row and its synchronization.synchronization parent with bound ids; the
	 * table name is concatenated, so callers pass only the fixed names paragon and booking.
	 */
	private void deleteQueueRow(String queueTable, Long sId) throws SQLException {
		java.sql.PreparedStatement ps=localConnection.prepareStatement("DELETE FROM synchronization."+queueTable+" WHERE synchronization_id=?");
		ps.setLong(1, sId);
		ps.execute();
		ps.close();
		ps=localConnection.prepareStatement("DELETE FROM synchronization.synchronization WHERE id=?");
		ps.setLong(1, sId);
		ps.execute();
		ps.close();
	}
	/**
	 * Writes a signal row for each active POS of the company, skipping this POS when notToMe is
	 * set. One timestamp, cut to whole seconds, is used for all inserts. A row with the same time,
	 * POS, source and value is not inserted again, so repeated signals within one second for the
	 * same value collapse into one. Reading steps match on ZdrojHodnoty and Hodnota, so source
	 * must be one of the SYNCHRO_SOURCE constants.
	 */
	private void signalToAllPos(String ico,java.sql.Statement stmt,String source,String value,boolean notToMe) throws SQLException {
		List<Integer> pos= new ArrayList<Integer>();
		String sql="SELECT Pokladna FROM RegPokladna.ZoznamPokladni WHERE ico='"+ico+"' AND Aktivita=1";
		ResultSet rs=new ResultSet(stmt.executeQuery(sql));
		while (rs.next()) {
			if (notToMe && rs.getInt("Pokladna").equals(posSetup.getPosNumber())) {
				continue;
			}
			pos.add(rs.getInt("Pokladna"));
		}
		rs.close();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String time=sdf.format(new Timestamp(System.currentTimeMillis()));
		for (int i=0;i<pos.size();i++) {
			sql="SELECT * FROM RegPokladna.Synchronizacia WHERE ico='"+ico+"' AND Cas='"+time+"' AND Pokladna='"+pos.get(i)+"' AND ZdrojHodnoty='"+escapedValue(source)+"' AND Hodnota='"+escapedValue(value)+"'";
			ResultSet rs1=new ResultSet(stmt.executeQuery(sql));
			boolean exist=rs1.next();
			rs1.close();
			if (!exist) {
				sql="INSERT INTO RegPokladna.Synchronizacia (ico,Cas,Pokladna,ZdrojHodnoty,Hodnota) VALUES ('"+ico+"','"+time+"','"+pos.get(i)+"','"+escapedValue(source)+"','"+escapedValue(value)+"')";
				stmt.execute(sql);
			}
		}

	}
	
	/**
	 * No checks are made; the report may start at any time.
	 */
	public boolean isReadyToFinancialReport() {
		return true;
	}
	/**
	 * Counts every row in the paragon and pos_state queues, for all POS, and is true only when
	 * both are zero. If a query fails, the exception is logged and the counts keep whatever was
	 * read so far.
	 */
	public boolean isReadyToExit() {
		long paragonCount=0;
		long posStateCount=0;
		try {
			java.sql.Statement stmt=createLocalStatement();
			String sql="SELECT count(*) as pocet FROM synchronization.paragon";
			ResultSet rs=new ResultSet(stmt.executeQuery(sql));
			if (rs.next()) {
				paragonCount+=rs.getLong("pocet");
			}
			rs.close();
			sql="SELECT count(*) as pocet FROM synchronization.pos_state";
			rs=new ResultSet(stmt.executeQuery(sql));
			if (rs.next()) {
				posStateCount+=rs.getLong("pocet");
			}
			rs.close();
		} catch (SQLException e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
		}
		logger.log(Level.INFO, "Pocet neprenesenych ucteniek: "+paragonCount);
		logger.log(Level.INFO, "Pocet neprenesenych stavov POS: "+posStateCount);
		if (paragonCount==0 && posStateCount==0) {
			return true;
		}
		return false;
	}
	/**
	 * Stored bills are not handled here, so these steps never report work.
	 */
	protected boolean synchroStoredParagonFromServer() {
		return false;
	}
	protected boolean synchroStoredParagonToServer() {
		return false;
	}
	/**
	 * Compares every server Mnozstva row of the company, limited to the POS warehouses when there
	 * are any, with the local amount row of the same commodity, warehouse and batch. A differing
	 * amount or price with VAT overwrites the local row in its own transaction. A commodity
	 * unknown locally is queued through fireCommodityAmountChanged with an empty string and zero
	 * deltas. An SQL error in a local update is rolled back and rethrown, which ends the whole
	 * scan.
	 */
	protected boolean checkCommodityFromServer() {
		boolean state=false;
		java.sql.PreparedStatement localPreparedStmt=null;
		java.sql.Statement localStmt=null;
		java.sql.Statement remoteStmt=null;
		String warehouseList="";
		for (int i=0;i<stores.size();i++) {
			if (i!=0) {
				warehouseList+=" , ";
			}
			warehouseList+="'"+stores.get(i).getWarehouseCode()+"'";
		}
		try {
			// The prepared statement is reused for every server row; clearParameters and three
			// setString calls rebind it each time.
			localPreparedStmt=createPreparedLocalStatement("SELECT amount,selling_price_with_vat FROM warehouse.commodity_amount WHERE commodity_code=? AND warehouse_code=? AND commodity_batch=?");
			localStmt=createLocalStatement();
			remoteStmt=createRemoteStatement();
			remoteConnection.transactionBegin(remoteStmt);

			String sql="SELECT KodTovaru,Mnozstvo,PcenaSDPH,Sklad,Sarza FROM RegPokladna.Mnozstva WHERE ico='"+posSetup.getCompany().getIco()+"'";
			if (!warehouseList.trim().equals("")) {
				sql+=" AND Sklad IN ("+warehouseList+")";
			}
			ResultSet rs=new ResultSet(remoteStmt.executeQuery(sql));
			synchronizedNow(false);
			while (rs.next()) {
				String commodityCode=rs.getString("KodTovaru");
				String warehouseCode=rs.getString("Sklad");
				String commodityBatch=rs.getString("Sarza");
				localPreparedStmt.clearParameters();
				localPreparedStmt.setString(1, commodityCode);
				localPreparedStmt.setString(2, warehouseCode);
				localPreparedStmt.setString(3, commodityBatch);
				ResultSet rs1=new ResultSet(localPreparedStmt.executeQuery());
				if (rs1.next()) {
					Number sMnozstvo=new Number(rs1.getDouble("amount"));
					Number sCena=new Number(rs1.getDouble("selling_price_with_vat"));
					Number lMnozstvo=new Number(rs.getDouble("Mnozstvo"));
					Number lCena=new Number(rs.getDouble("PcenaSDPH"));
					rs1.close();
					// compareTo compares the numbers by value, so equal amounts written with
					// different scale are not counted as a difference.
					if (sMnozstvo.compareTo(lMnozstvo)!=0 || sCena.compareTo(lCena)!=0) {
						System.out.println("Na servery je iny stav, alebo cena tovaru "+commodityCode+" (Mnozstvo:"+sMnozstvo.toString()+"->"+lMnozstvo.toString()+"  Cena:"+sCena.toString()+"->"+lCena.toString()+")");
						
						sql="update warehouse.commodity_amount set amount="+lMnozstvo.toString()+","
								+ "selling_price_with_vat="+lCena.toString()+" "+
								" WHERE " +
								"commodity_code='"+ DbController.escaped(commodityCode)+"' AND " +
								"warehouse_code='" +DbController.escaped(warehouseCode)+"' AND " +
								"commodity_batch='"+DbController.escaped(commodityBatch)+"' " ;
						
						localConnection.transactionBegin(localStmt);
						try {
							localStmt.execute(sql);
							localConnection.transactionCommit(localStmt);
						} catch (SQLException e) {
							e.printStackTrace();
							localConnection.transactionRollback(localStmt);
							throw e;
						}
					}
				} else {
					rs1.close();
					System.out.println("Na servery existuje tovar "+commodityCode+", ktory nepoznam (zaradil som do fronty pre synchronizaciu)");
					Synchronization.fireCommodityAmountChanged(localStmt, posSetup.getId(), commodityCode, "", commodityBatch, Number.ZERO, Number.ZERO);
				}
			}
			rs.close();
			remoteConnection.transactionCommit(remoteStmt);
		} catch (SQLException e) {
			this.synchronizationSqlError(e,localStmt,remoteStmt);
		}
		return state;
	}
	
	/**
	 * Queues each local commodity whose name or VAT is null, or whose VAT is 0, via
	 * fireCommodityAmountChanged with batch '*', an empty string and zero deltas. The rows are
	 * read on localStmt while the queue entries go out on localStmt1 in a single transaction that
	 * is committed once at the end, so either all of them are queued or, after an error and
	 * rollback, none are.
	 */
	protected boolean controllNullableCommodities() {
		boolean state=false;
		java.sql.Statement localStmt=null;
		java.sql.Statement localStmt1=null;
		java.sql.Statement remoteStmt=null;
		try {
			localStmt=createLocalStatement();
			localStmt1=createLocalStatement();
			localConnection.transactionBegin(localStmt1);

			String sql="SELECT commodity_code FROM user_codes.commodity WHERE commodity_name is null OR vat is null OR vat=0";
			ResultSet rs=new ResultSet(localStmt.executeQuery(sql));
			while (rs.next()) {
				Synchronization.fireCommodityAmountChanged(localStmt1, posSetup.getId(), rs.getString("commodity_code"), "", "*", Number.ZERO, Number.ZERO);
			}
			rs.close();
			localConnection.transactionCommit(localStmt1);
		} catch (SQLException e) {
			this.synchronizationSqlError(e,localStmt1,remoteStmt);
		}
		return state;
	}

}
