/*
 * Wraps one dealer record held in a DAO and moves it to and from the database through the dealer
 * controller, each public call taking a statement from the shared JDBC connection in ERPSingleton
 * and closing it afterwards. The id and POS-plus-code constructors load at once; on SQLException
 * they log and keep a blank DAO, so callers get an object instead of an exception. The POS link is
 * stored as an id in the DAO, with a lazily rebuilt PosSetup cached beside it. The static methods
 * build lists by loading one Dealer per id.
 */
package helper;

import general.ERPSingleton;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Dealer {

	static Logger logger = Logger.getLogger(Dealer.class.toString());

	// data members
	private sk.tallemex.pos.data.dao.Dealer instanceDao ;
	/**
	 * Cache for getPos. It is trusted only while its id matches the POS id in the DAO, and is
	 * rebuilt otherwise.
	 */
	private PosSetup refPos = null;
	  
	//-----------------------------------------------------------------------------------------------------
	// constructor(s)
	//-----------------------------------------------------------------------------------------------------

	public Dealer() {
		instanceDao = new sk.tallemex.pos.data.dao.Dealer();
	}
  
	public Dealer(Long id) {
		try {
			open(id);
		}
		catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);			
			// instanceDao starts null in this constructor, so a failure inside the controller
			// lookup would otherwise leave every getter throwing NullPointerException.
			if (instanceDao == null)
				instanceDao = new sk.tallemex.pos.data.dao.Dealer();
		}

	}
  
	public Dealer(Long posId, String dealerCode) {
		try {
			open(posId, dealerCode);
		}
		catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);			
			// Same fallback as the id constructor. Here the failure can also come from resolving
			// the code to an id.
			if (instanceDao == null)
				instanceDao = new sk.tallemex.pos.data.dao.Dealer();
		}
	}

	//-----------------------------------------------------------------------------------------------------
	// referenced class(es)
	//-----------------------------------------------------------------------------------------------------
	public PosSetup getPos() {
		// A missing POS id clears the cache. A cached PosSetup whose id differs from the DAO's POS
		// id, for example after open reloaded the DAO, is replaced by a fresh load; otherwise the
		// cached one is returned.
		if (instanceDao.getPosId() == null) refPos = null;
		else if (refPos == null || !(instanceDao.getPosId().equals(refPos.getId())))
			refPos = new PosSetup(instanceDao.getPosId());
		return refPos;
	}
  
	public void setPos(PosSetup pos) {
		// pos must not be null here. A POS that still reports isNew is ignored without error,
		// leaving the previous link in place.
		if (!pos.isNew()) {
			this.refPos = pos;
			instanceDao.setPosId(pos.getId());
		}
	}
  
	//-----------------------------------------------------------------------------------------------------
	// static functions
	//-----------------------------------------------------------------------------------------------------
	public static List<Dealer> xgetAllDealers(PosSetup pos) {
		List<Dealer> dealers = new ArrayList<>();
		// Each id is then loaded separately through the id constructor with its own statement, so
		// n ids mean n separate loads after this query.
		List<Long> ids = sk.tallemex.pos.data.db.controller.Dealer.getAllDealerIds(pos.getId());
		for (int i = 0; i < ids.size(); i++) {
			Dealer dealer = new Dealer(ids.get(i));
			// Dealers that still report isNew after loading are left out of the result.
			if (!dealer.isNew())
				dealers.add(dealer);
		}
		return dealers;
	}
  
	public static List<Dealer> getAllActiveDealers(PosSetup pos) {
		List<Dealer> dealers = new ArrayList<>();
		// Same per-id loading as xgetAllDealers; only the source of the id list differs.
		List<Long> ids = sk.tallemex.pos.data.db.controller.Dealer.getAllActiveDealerIds(pos.getId());
		for (int i = 0; i < ids.size(); i++) {
			Dealer dealer = new Dealer(ids.get(i));
			if (!dealer.isNew())
				dealers.add(dealer);
		}
		return dealers;
	}
  
	@Override
	public String toString() {
		// Yields "code - name", for example "07 - North"; a missing field prints as null through
		// string concatenation.
		return instanceDao.getDealerCode() + " - " + instanceDao.getDealerName();
	}
  
	//-----------------------------------------------------------------------------------------------------
	// new functions
	//-----------------------------------------------------------------------------------------------------
	public void save() throws SQLException {
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();		
		try {
			// Begin, save and commit share one statement. On SQLException the work is rolled back
			// and the exception rethrown, and the statement is closed in every case.
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			
			save(stmt);
			
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
		} catch(SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);			
			ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
			throw e;
		} finally {
			stmt.close();
		}
	}

	/**
	 * Writes with the caller's statement and makes no transaction calls of its own, so it can join
	 * a larger unit of work started by the caller.
	 */
	public void save(Statement stmt) throws SQLException {
		sk.tallemex.pos.data.db.controller.Dealer.save(stmt, instanceDao);
	}
  
	public void open(Long id) throws SQLException {
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try {
			open(stmt, id);
		} finally {
			stmt.close();
		}
	}
  
	public void open(Statement stmt, Long id) throws SQLException {
		// A null result from the controller is replaced by a blank DAO, so after open the getters
		// never see a null DAO.
		instanceDao = sk.tallemex.pos.data.db.controller.Dealer.open(stmt, id);
		if (instanceDao == null)
			instanceDao = new sk.tallemex.pos.data.dao.Dealer();
	}
  
	public void open(Long posId, String dealerCode) throws SQLException {
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try {
			// The code is first resolved to an id by the controller's find. That id is then loaded
			// through open(Statement, Long) on this method's statement.
			open(stmt, sk.tallemex.pos.data.db.controller.Dealer.find(posId, dealerCode));
		} finally {
			stmt.close();
		}
	}
  
	public void delete() throws SQLException {
		// Unlike save, this runs without the begin, commit and rollback calls.
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try {
			delete(stmt);
		} finally {
			stmt.close();
		}
	}

	public void delete(Statement stmt) throws SQLException {
		// A DAO without an id was never stored, so nothing is sent to the database.
		if (instanceDao != null && instanceDao.getId() != null)
			sk.tallemex.pos.data.db.controller.Dealer.delete(stmt, instanceDao);
	}
	//-----------------------------------------------------------------------------------------------------
	// get functions
	//-----------------------------------------------------------------------------------------------------


	public String getDealerCode() {
		return instanceDao.getDealerCode();
	}
	public String getDealerName() {
		return instanceDao.getDealerName();
	}

	public Long getId() {
		return instanceDao.getId();
	}

	public boolean isNew() {
		return instanceDao.isNew();
	}

	//-----------------------------------------------------------------------------------------------------
	// set functions
	//-----------------------------------------------------------------------------------------------------
	public void setDealerCode(String dealerCode) {
		instanceDao.setDealerCode(dealerCode);
	}

	public void setDealerName(String dealerName) {
		instanceDao.setDealerName(dealerName);
	}
  
};
