/*
 * Builds SQL text for the reservation lists and runs the database procedures that lock customers
 * and reservations, number them, and save, delete, re-date or unreserve them. Each database method
 * takes a connection from the synchronizer, opens a statement, begins a transaction, runs its
 * statements through prepare or execute, and commits. On an SQLException it rolls back, closes the
 * statement and rethrows. The shared formatter sdf turns every date sent to the database into
 * eight digits, year then month then day.
 */
package sk.tallemex.pos.addon.reservation;

import general.ERPSingleton;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import sk.tallemex.pos.addon.reservation.bean.ReservationItem;
import sk.tallemex.sql.JDBCConnection;

import synchronization.Synchronizer;

public class ReservationBridge {
	private Synchronizer synchronizer;
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	
	public ReservationBridge(Synchronizer synchronizer) {
		this.synchronizer = synchronizer;
	}

	/**
	 * Binds every parameter as text in the given order, starting at index 1. A null parameter is
	 * bound as SQL NULL and a number as its toString form. The caller must
	 * close the returned statement.
	 */
	private static PreparedStatement prepare(Statement stmt, String sql, Object... params) throws SQLException {
		PreparedStatement ps = stmt.getConnection().prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			// String.valueOf sends every argument through the driver as text, whatever its Java
			// type, so the database must convert it to the parameter's declared type.
			ps.setString(i + 1, params[i] == null ? null : String.valueOf(params[i]));
		}
		return ps;
	}

	/**
	 * Runs the statement and ignores any result, so a SELECT passed here is executed only for its
	 * side effects. The finally block closes the prepared statement even when execution throws.
	 */
	private static void execute(Statement stmt, String sql, Object... params) throws SQLException {
		PreparedStatement ps = prepare(stmt, sql, params);
		try {
			ps.execute();
		}
		finally {
			ps.close();
		}
	}

	/**
	 * get list of reservation
	 * @return query to be executed in database
	 */
	public String getReservationListSQL() {
    	// The company ico and each store code are written into the text as quoted literals rather
    	// than bound as parameters.
    	StringBuilder query = new StringBuilder();
    	query.append("SELECT ");
    	query.append("R.Datum AS Datum,");
    	query.append("R.Rezervacia AS Rezervacia,");
    	query.append("R.Odberatel AS Customer_number,");
    	query.append("OP.Nazov AS Customer,");
    	query.append("R.RezervovaneDo AS ReservedTo,");
    	query.append("R.ZalohaSk As Deposite,");
    	query.append("R.Sklad AS Warehouse,");
    	query.append("R.Referent AS Referent ");
    	query.append(" FROM SkladyaFak.Rezervacie AS R ");
    	query.append("LEFT JOIN Ciselniky.ObchodniPartneri AS OP ON (OP.ico=R.ico AND OP.Odberatel=R.Odberatel) ");
    	query.append("WHERE R.ico='");
    	query.append(ERPSingleton.getCompany().getIco());
    	query.append("'");
    	StringBuilder storesCondition = new StringBuilder();
    	// Each configured store adds one OR term: a services store matches warehouse '0' and any
    	// other store matches its warehouse code. For example, a warehouse store with code 01 and
    	// a services store give " AND ( Sklad='01' OR Sklad='0' )".
    	for (int i=0; i<ERPSingleton.getStores().size(); i++) {
    		if (i>0) {
        		storesCondition.append(" OR");
    		}
   			storesCondition.append(" Sklad='");
   			if (ERPSingleton.getStores().get(i).isServices()) {
   				storesCondition.append("0");     				
   			}
   			else {
   				storesCondition.append(ERPSingleton.getStores().get(i).getWarehouseCode());
   			}
   			storesCondition.append("'");
   		}
   		// With no stores configured, no warehouse filter is added and every reservation of the
   		// company is listed.
   		if (storesCondition.length()>0) {
   			query.append(" AND (");
   			query.append(storesCondition);
   			query.append(" )"); 
   		}
    	return query.toString();
   }

	/**
	 * lock or unlock customer
	 * @param ico company identification number
	 * @param customerRegNumber customer registration number to lock or unlock
	 * @param lock if true - lock, if false - unlock
	 * @return true if customer locked or unlocked
	 * @throws Exception
	 */
	public boolean lockCustomer(String ico, String customerRegNumber, boolean lock) throws Exception {

	   	// Stays false when the function returns no row.
	   	boolean success = false;
		String sql;
   		// The two queries differ only in the third argument, 1 to lock and 0 to unlock; TOP 1
   		// makes the function run once.
   		if (lock) {
   			sql = "SELECT TOP 1 Ciselniky.ObchodniPartneri_Lock(?,?,1,5) AS success FROM Ciselniky.ObchodniPartneri";
		}
   		else {
   			sql = "SELECT TOP 1 Ciselniky.ObchodniPartneri_Lock(?,?,0,5) AS success FROM Ciselniky.ObchodniPartneri";
		}

   		JDBCConnection c = synchronizer.getConnection();
		Statement stmt = null;

		try {
			stmt = c.createStatement();
			c.transactionBegin(stmt);

			PreparedStatement ps = prepare(stmt, sql, ico, customerRegNumber);
			try {
				ResultSet rs = ps.executeQuery();
				if (rs.next())  {
					success = rs.getBoolean("success");
				}
				
				rs.close();
			} finally {
				ps.close();
			}
			// Commits only after the result has been read and the statement closed, so the lock
			// call and its result belong to one transaction.
			c.transactionCommit(stmt);
			stmt.close();
			return success;
		} 
		catch (SQLException e) {
			// stmt is null only when createStatement itself failed, and then there is nothing to
			// roll back. A second SQLException during rollback is dropped so that the original one
			// is rethrown.
			if (stmt != null) {
				try {
					c.transactionRollback(stmt);
					stmt.close();
				} catch (SQLException e1) {
				}
			}
			throw (e);
		}
	}
	
	/**
	 * create new number for customer
	 * @param ico company identification
	 * @param prefix
	 * @return string of new customer number
	 * @throws Exception
	 */
	public String createNewCustomerNumber(String ico, String prefix) throws Exception {

    	String customerNumber = null;
   			
    	// ico and prefix are bound as the function's first two arguments; the 10 stays fixed in
    	// the text.
    	String sql = "SELECT TOP 1 Ciselniky.ObchodniPartneri_CreateNewNumber(?,?,10) AS customer_number FROM Ciselniky.ObchodniPartneri";

		JDBCConnection c = synchronizer.getConnection();
		Statement stmt = null;

		try {
			stmt = c.createStatement();
			c.transactionBegin(stmt);

			PreparedStatement ps = prepare(stmt, sql, ico, prefix);
			try {
				ResultSet rs = ps.executeQuery();
				if (rs.next())  {
					customerNumber = rs.getString("customer_number");
					
				}
				
				rs.close();
			} finally {
				ps.close();
			}
			c.transactionCommit(stmt);
			stmt.close();
			// This check runs after the commit. A missing number therefore raises a plain
			// Exception, which the SQLException handler below does not catch, so no rollback
			// follows.
			if (customerNumber==null) {
				throw new Exception("Customer NULL");
			}
			return customerNumber;
		} 
		catch (SQLException e) {
			if (stmt != null) {
				try {
					c.transactionRollback(stmt);
					stmt.close();
				} catch (SQLException e1) {
				}
			}
			throw (e);
		}
	}
	
	/**
	 * save reservation to database
	 * @param ico company identification number
	 * @param reservation reservation
	 * @throws Exception
	 */
	public void saveReservation(String ico, sk.tallemex.pos.addon.reservation.bean.Reservation reservation) throws Exception {
		String reservationNumber = null;
		JDBCConnection c = synchronizer.getConnection();
		Statement stmt = null;
		String sql;
		// Every step until the commit runs in one transaction: lock the module, save the customer,
		// draw a reservation number, save the header and its items, release the reservation and
		// unlock the module. A failing SQL step rolls all of them back.
		try {
			stmt = c.createStatement();
			c.transactionBegin(stmt);

			//lock module
			sql = "call RegPokladna_Lock.Tovary_LockModule(?,'OF',10)";
			execute(stmt, sql, ico);

			//save customer
			sql = "call Ciselniky.ObchodniPartneri_Uloz(?,?,?,?,?,?,?,?,?,?)";
			// Saves the customer before the reservation, passing the ten values in the procedure's
			// parameter order.
			execute(stmt, sql,
						ico,
						reservation.getCustomerRegNumber(),
						reservation.getCustomerName1(),
						reservation.getCustomerName2(),
						reservation.getCustomerAddress(),
						reservation.getCustomerCity(),
						reservation.getCustomerPostalCode(),
						reservation.getCustomerCountry(),
						reservation.getCustomerTelephone(),
						reservation.getCustomerEmail());
			
			//Get reservation number
			sql = "SELECT TOP 1 SkladyaFak.Rezervacie_CreateNewNumber(?) AS reservation_number FROM SkladyaFak.Rezervacie";

			PreparedStatement ps = prepare(stmt, sql, ico);
			try {
			ResultSet rs = ps.executeQuery();
			// If the numbering function returns no row, the header and items are skipped,
			// reservationNumber stays null, and the release call below binds NULL for it.
			if (rs.next())  {
				reservationNumber = rs.getString("reservation_number");
				reservation.setReservationNumber(reservationNumber);
				String reservedTo = sdf.format(reservation.getReservedTo());
				String creationDate = sdf.format(reservation.getReservationDate());
				// The net total is the sum of amount times net price over all items. For example,
				// 2 at 10.50 plus 1 at 3.00 gives 24.00.
				sk.tallemex.math.Number sum = sk.tallemex.math.Number.ZERO;
				for (int i=0; i<reservation.getItemCount(); i++) {
					ReservationItem item = reservation.getItem(i);
					sum = sum.add(item.getAmount().multiply(item.getPriceWithoutVat()));
				}
				// The total goes into the text as the Number's toString form, after the eight
				// bound values and two literal zeros.
				sql = new StringBuilder("CALL SkladyaFak.Rezervacie_UlozRezervaciu(?,?,?,?,?,?,?,?,0,0,")
							.append(sum.toString()).append(")").toString();
				execute(stmt, sql,
							ico,
							reservation.getWarehouse(),
							reservation.getCustomerRegNumber(),
							reservationNumber,
							reservedTo,
							creationDate,
							reservation.getOwner(),
							reservation.getReferentCode());
				
				// Runs one insert per item, each with an empty note and both net and gross prices.
				for (int i=0; i<reservation.getItemCount(); i++) {
					ReservationItem item = reservation.getItem(i);
					sql = "CALL SkladyaFak.RezervovanyTovar_UlozRezervaciu(?,?,?,?,?,?,'')";
					execute(stmt, sql,
							ico,
							reservationNumber,
							item.getCommodityCode(),
							item.getAmount(),
							item.getPriceWithoutVat(),
							item.getPriceWithVat());
					
				}
				
			}
			rs.close();
			} finally {
				ps.close();
			}
   			
			
			// Uses the unlock form of Rezervacie_Lock (flag 0) on the new number. It goes through
			// execute, so the returned success value is not checked.
			sql = "SELECT TOP 1 SkladyaFak.Rezervacie_Lock(?,?,0,5) AS success FROM SkladyaFak.Rezervacie";
			execute(stmt, sql, ico, reservationNumber);
			
			// Releases the module lock taken at the start, inside the same transaction.
			sql = "call RegPokladna_Lock.Tovary_UnLockModule(?,'OF')";
			execute(stmt, sql, ico);

			c.transactionCommit(stmt);
			stmt.close();
			
		} 
		catch (SQLException e) {
			if (stmt != null) {
				try {
					c.transactionRollback(stmt);
					stmt.close();
				} catch (SQLException e1) {
				}
			}
			throw (e);
		}
		
		
	}
	
	/**
	 * lock or unlock reservation
	 * @param ico company identification number
	 * @param reservationNumber reservation number to lock of unlock
	 * @param lock if true - lock, if false - unlock
	 * @return true if reservation locked or unlocked
	 * @throws Exception
	 */
	public boolean lockReservation(String ico, String reservationNumber, boolean lock) throws Exception {

	   	// Same flow as lockCustomer, against the reservation lock function: 1 locks, 0 unlocks,
	   	// and false is returned when no row comes back.
	   	boolean success = false;
		String sql;
   		if (lock) {
   			sql = "SELECT TOP 1 SkladyaFak.Rezervacie_Lock(?,?,1,5) AS success FROM SkladyaFak.Rezervacie";
		}
   		else {
   			sql = "SELECT TOP 1 SkladyaFak.Rezervacie_Lock(?,?,0,5) AS success FROM SkladyaFak.Rezervacie";
		}

   		JDBCConnection c = synchronizer.getConnection();
		Statement stmt = null;

		try {
			stmt = c.createStatement();
			c.transactionBegin(stmt);
			PreparedStatement ps = prepare(stmt, sql, ico, reservationNumber);
			try {
				ResultSet rs = ps.executeQuery();
				if (rs.next())  {
					success = rs.getBoolean("success");
				}
				rs.close();
			} finally {
				ps.close();
			}
			c.transactionCommit(stmt);
			stmt.close();
			return success;
		} 
		catch (SQLException e) {
			if (stmt != null) {
				try {
					c.transactionRollback(stmt);
					stmt.close();
				} catch (SQLException e1) {
				}
			}
			throw (e);
		}
	}
	
	/**
	 * remove reservation
	 * @param ico company identification number
	 * @param reservationNumber reservation number to remove
	 * @throws Exception if cannot remove reservation 
	 */
	public void removeReservation(String ico, String reservationNumber) throws Exception {

		// One procedure call in its own transaction; any SQLException from it rolls back and is
		// rethrown.
		String sql = "CALL SkladyaFak.Rezervacie_VymazRezervaciu(?,?)";

		JDBCConnection c = synchronizer.getConnection();
		Statement stmt = null;
		try {
			stmt = c.createStatement();
			c.transactionBegin(stmt);
			
			execute(stmt, sql, ico, reservationNumber);
			c.transactionCommit(stmt);
			stmt.close();
			
		} 
		catch (SQLException e) {
			if (stmt != null) {
				try {
					c.transactionRollback(stmt);
					stmt.close();
				} catch (SQLException e1) {
				}
			}
			throw (e);
		}
		
	}	
	
	/**
	 * change valid to date
	 * @param ico company identification number
	 * @param reservationNumber reservation number
	 * @param newValidDate new date to valid reservation to be send to changes
	 * @throws Exception
	 */
	public void changeReservationValidDate(String ico, String reservationNumber, Date newValidDate) throws Exception {
		// The new date is written into the text as unquoted yyyyMMdd digits; only ico and the
		// reservation number are bound.
		String sql = new StringBuilder("CALL SkladyaFak.Rezervacie_ZmenDatumRezervovania(?,?,").append(sdf.format(newValidDate)).append(")").toString();

		JDBCConnection c = synchronizer.getConnection();
		Statement stmt = null;
		try {
			stmt = c.createStatement();
			c.transactionBegin(stmt);
			
			execute(stmt, sql, ico, reservationNumber);
			c.transactionCommit(stmt);
			stmt.close();
			
		} 
		catch (SQLException e) {
			if (stmt != null) {
				try {
					c.transactionRollback(stmt);
					stmt.close();
				} catch (SQLException e1) {
				}
			}
			throw (e);
		}
		
	}
	
	/**
	 * get SQL list of reserved commodities on current company
	 * @return SQL query to be executed in database
	 */
	public String getReservationForCommodityListSQL() {
    	// Starts from reserved items and joins each item to its reservation header and the
    	// header's customer. Customer shows as "number - name". Only the company filters the rows
    	// here, not the stores, unlike getReservationListSQL.
    	StringBuilder query = new StringBuilder();
    	query.append("SELECT ");
    	query.append("R.Datum AS Datum,");
    	query.append("R.Rezervacia AS Rezervacia,");
    	query.append("R.Odberatel||' - '||OP.Nazov AS Customer,");
    	query.append("R.RezervovaneDo AS ReservedTo,");
    	query.append("I.mnozstvo AS Amount,");
    	query.append("I.CenasDPH As Price,");
    	query.append("I.Poznamka AS Description ");
    	query.append("FROM SkladyaFak.RezervovanyTovar AS I ");
    	query.append("LEFT JOIN SkladyaFak.Rezervacie AS R ON (R.ico=I.ico AND R.rezervacia=I.Rezervacia) ");
    	query.append("LEFT JOIN Ciselniky.ObchodniPartneri AS OP ON (OP.ico=R.ico AND OP.Odberatel=R.Odberatel) ");
    	// The trailing space after the closing quote lets a caller append more conditions
    	// directly.
    	query.append("WHERE I.ico='");
    	query.append(ERPSingleton.getCompany().getIco());
    	query.append("' ");
    	return query.toString();
   }	
	
	
	/**
	 * UnReserve the commodity on reservation
	 * @param ico company number identification
	 * @param reservationNumber reservation number identification
	 * @param commodityCode commodity code
	 * @param amount amount to be unreserved
	 * @throws Exception
	 */
	public void UnReserve(String ico, String reservationNumber, String commodityCode, sk.tallemex.math.Number amount) throws Exception {
		// The amount goes into the text through its toString form as the fourth argument; ico,
		// reservation number and commodity code are bound as the first three.
		String sql = new StringBuilder("CALL SkladyaFak.Rezervacie_Odrezervovanie(?,?,?,").append(amount.toString()).append(")").toString();

		JDBCConnection c = synchronizer.getConnection();
		Statement stmt = null;
		try {
			stmt = c.createStatement();
			c.transactionBegin(stmt);
			
			execute(stmt, sql, ico, reservationNumber, commodityCode);
			c.transactionCommit(stmt);
			stmt.close();
			
		} 
		catch (SQLException e) {
			if (stmt != null) {
				try {
					c.transactionRollback(stmt);
					stmt.close();
				} catch (SQLException e1) {
				}
			}
			throw (e);
		}
	}	
}
