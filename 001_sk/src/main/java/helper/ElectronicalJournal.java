/*
 * Holds one electronic journal entry: a header DAO with POS id and timestamp, plus an in-memory
 * list of text lines stored as separate item rows. The text can come from a StringBuilder split on
 * line breaks, or it can be loaded by id, or by date and paragon number for the POS held in
 * ERPSingleton. Saving writes the header first, then replaces all of its item rows with the list
 * in order. Opening loads the header and refills the list, and deleting removes the items before
 * the header. The public save and delete wrap the work in begin, commit and rollback on a
 * statement from the shared connection.
 */
package helper;

import general.ERPSingleton;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ElectronicalJournal {

	static Logger logger = Logger.getLogger(ElectronicalJournal.class.toString());

	// data members
	private sk.tallemex.pos.data.dao.ElectronicalJournal instanceDao ;
	private PosSetup refPos = null;
	/**
	 * Journal lines in order. This list, not the database, is the source for save, which rewrites
	 * every item row from it.
	 */
	private List<String> items = new ArrayList<>();
	//-----------------------------------------------------------------------------------------------------
	// constructor(s)
	//-----------------------------------------------------------------------------------------------------

	public ElectronicalJournal() {
		instanceDao = new sk.tallemex.pos.data.dao.ElectronicalJournal();
	}
  
	public ElectronicalJournal(Long id) {
		try {
			open(id);
		}
		catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);			
			// instanceDao starts null here, so this keeps the object usable when loading fails.
			if (instanceDao == null)
				instanceDao = new sk.tallemex.pos.data.dao.ElectronicalJournal();
		}

	}

	public ElectronicalJournal(Date date, Long paragonNumber) {
		try {
			// Looks up the journal for the POS held in ERPSingleton, not one passed in. No match
			// yields a blank, unsaved journal.
			Long id = sk.tallemex.pos.data.db.controller.ElectronicalJournal.findId(ERPSingleton.getPos().getId(), date, paragonNumber);
			if (id == null)
				instanceDao = new sk.tallemex.pos.data.dao.ElectronicalJournal();
			else
				open(id);
		}
		catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);			
			if (instanceDao == null)
				instanceDao = new sk.tallemex.pos.data.dao.ElectronicalJournal();
		}

	}

	public ElectronicalJournal(PosSetup posSetup, StringBuilder elj) {
		
		// Starts with a blank DAO, links the POS (ignored if null or new) and stamps the current
		// time before any lines are added.
		this();
		setPos(posSetup);
		setTimeWhen(new Timestamp(System.currentTimeMillis()));
		// Splits on '\n'. "ab\ncd" gives "ab" and "cd", and "ab\n\ncd" keeps an empty middle line.
		// A trailing '\n' adds no empty last line, because pos then equals the length and the loop
		// ends.
		for(int pos = 0; pos < elj.length();) {
			int nPos = elj.indexOf("\n",pos);
			if (nPos == -1) {
				add(elj.substring(pos));
				break;
			} else {
				// Only a '\r' at the start of a segment is skipped. In "ab\r\ncd" the '\r' sits
				// just before '\n' and stays, giving "ab\r" and "cd".
				if (elj.charAt(pos) == '\r') pos++;
				add(elj.substring(pos, nPos));
			}
			pos = nPos+1;
		}
	}
	
	public boolean isNew() {
		// A missing DAO counts as new, as does one that reports isNew.
		if (instanceDao != null && instanceDao.isNew() == false) return false;
		return true;
	}

	//-----------------------------------------------------------------------------------------------------
	// referenced class(es)
	//-----------------------------------------------------------------------------------------------------
	public int getItemCount() { return items.size();}
	
	public void add(String journalItem) {
		items.add(journalItem);
	}
	
	public String getAt(int index) { return items.get(index);	}
	
	/**
	 * Later lines shift down one index. An index outside 0 to count-1 makes the list throw
	 * IndexOutOfBoundsException.
	 */
	public String removeAt(int index) {
		String item = items.remove(index);

		return item;
	}

	
	// POS
	public PosSetup getPos() {
		// The cached PosSetup is reused only while its id equals the DAO's POS id; otherwise it is
		// reloaded. A null POS id clears it.
		if (instanceDao.getPosId() == null) refPos = null;
		else if (refPos == null || !(instanceDao.getPosId().equals(refPos.getId())))
			refPos = new PosSetup(instanceDao.getPosId());
		return refPos;
	}
  
	public void setPos(PosSetup pos) {
		// A null or new POS leaves the existing link unchanged.
		if (pos != null && !pos.isNew()) {
			this.refPos = pos;
			instanceDao.setPosId(pos.getId());
		}
	}

	//-----------------------------------------------------------------------------------------------------
	// new functions
	//-----------------------------------------------------------------------------------------------------
	public void save() throws SQLException {
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try {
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

	public void save(Statement stmt) throws SQLException {
		// The header is saved first and its id is read only afterwards, so the item rows get
		// whatever id that save left in the DAO.
		sk.tallemex.pos.data.db.controller.ElectronicalJournal.save(stmt, instanceDao);
		// All stored lines for this journal are removed and then inserted again, one per list
		// entry in list order, so lines dropped with removeAt disappear from the database too.
		// This delete call is not given stmt.
		sk.tallemex.pos.data.db.controller.ElectronicalJournalItem.deleteForJournal(instanceDao.getId());
		for(int i = 0; i < getItemCount(); i++) {
			sk.tallemex.pos.data.dao.ElectronicalJournalItem jItem = new sk.tallemex.pos.data.dao.ElectronicalJournalItem();
			jItem.setJournalId(instanceDao.getId());
			jItem.setData(getAt(i));
			sk.tallemex.pos.data.db.controller.ElectronicalJournalItem.save(stmt, jItem);
		}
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
		instanceDao = sk.tallemex.pos.data.db.controller.ElectronicalJournal.open(stmt, id);
		if (instanceDao == null)
			instanceDao = new sk.tallemex.pos.data.dao.ElectronicalJournal();
		else {
			// Only a found journal replaces the lines. When the id is not found, the DAO becomes
			// blank but any lines already in the list are kept.
			items.clear();
			sk.tallemex.pos.data.db.controller.ElectronicalJournalItem.getItemsForJournal(stmt, instanceDao.getId(), items);
		}
	}
  
	public void delete() throws SQLException {
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try {
			// Same begin, commit and rollback pattern as save: on SQLException it rolls back, logs
			// and rethrows, and the statement is always closed.
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			
			delete(stmt);
			
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
		} catch(SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);			
			ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
			throw e;
		} finally {
			stmt.close();
		}
	}

	public void delete(Statement stmt) throws SQLException {
		if (instanceDao != null && instanceDao.getId() != null) {
			// Item rows go first, before the header row they belong to. The in-memory list and the
			// DAO are left as they were.
			sk.tallemex.pos.data.db.controller.ElectronicalJournalItem.deleteForJournal(instanceDao.getId());
			sk.tallemex.pos.data.db.controller.ElectronicalJournal.delete(stmt, instanceDao);
		}
	}
	//-----------------------------------------------------------------------------------------------------
	// get functions
	//-----------------------------------------------------------------------------------------------------


	public Timestamp getTimeWhen() {
		return instanceDao.getTimeWhen();
	}
	public Long getId() {
		return instanceDao.getId();
	}
	
	//-----------------------------------------------------------------------------------------------------
	// set functions
	//-----------------------------------------------------------------------------------------------------
	public void setTimeWhen(Timestamp timeWhen) {
		instanceDao.setTimeWhen(timeWhen);
	}
	
 
};
