/*
 * Stores the ages kept for a point of sale in the age_table rows, each holding an id, pos_id,
 * age_id and age. SEQUENCE_ID serves two purposes: its part before the last dot ("user_codes") is
 * the schema, and the whole name goes to getNextSequencerId for new ids. As in the other
 * controllers, methods without a Statement create one on the shared ERPSingleton connection.
 * Writes are wrapped in a begin/commit transaction that rolls back and rethrows on SQLException,
 * while lookups return null on error. The last three methods only build SQL text for a pos and run
 * nothing.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.controller.general.DbController;

public class AgeTable extends DbController {
	static Logger logger = Logger.getLogger(AgeTable.class.toString());
	public final static String SEQUENCE_ID = "user_codes.age_table_id";
	
	
	/**
	 * Uses its own statement without a transaction; SQL errors are logged and turned into null.
	 */
	public static sk.tallemex.pos.data.dao.AgeTable open(Long id) {
		Statement stmt = null;
		sk.tallemex.pos.data.dao.AgeTable ageTable = null;
		
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ageTable = open(stmt, id);
			stmt.close();
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "", e);
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e2) {
					logger.log(Level.SEVERE, "", e2);
				}
			return null;
		}
		
		return ageTable;
	}
	
	/**
	 * A null id gives null, but any other id gives an object even when no row matches; that object
	 * then has no id set and default fields.
	 */
	public static sk.tallemex.pos.data.dao.AgeTable open(Statement stmt, Long id) throws SQLException {
		if (id == null)
			return null;
		
		sk.tallemex.pos.data.dao.AgeTable ageTable = new sk.tallemex.pos.data.dao.AgeTable();
		
		String sql = "select * from "+ SEQUENCE_ID.substring(0, SEQUENCE_ID.lastIndexOf(".")) +".age_table where id=" + id;
		ResultSet rs = stmt.executeQuery(sql);
		if (rs.next()) {
			ageTable.setId(id);
			// getLong and getInt give 0 for SQL NULL, so null columns load as 0.
			ageTable.setPosId(rs.getLong("pos_id"));
			ageTable.setAgeId(rs.getInt("age_id"));
			ageTable.setAge(rs.getInt("age"));
		}
		
		rs.close();
		
		return ageTable;
	}
	
	public static sk.tallemex.pos.data.dao.AgeTable open(Long posId, Integer ageId) {
		Statement stmt = null;
		sk.tallemex.pos.data.dao.AgeTable ageTable = null;
		
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ageTable = open(stmt, posId, ageId);
			stmt.close();
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "", e);
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e2) {
					logger.log(Level.SEVERE, "", e2);
				}
			return null;
		}
		
		return ageTable;
	}
	
	/**
	 * Finds the row id for a pos and age_id pair, then loads the row through open(stmt, id) on the
	 * same statement; returns null when nothing matches.
	 */
	public static sk.tallemex.pos.data.dao.AgeTable open(Statement stmt, Long posId, Integer ageId) throws SQLException {
		String sql = "SELECT id FROM " + SEQUENCE_ID.substring(0, SEQUENCE_ID.lastIndexOf(".")) +".age_table " +
					"WHERE pos_id=" + posId + " " +
						"AND age_id=" + ageId + "";
		ResultSet rs = stmt.executeQuery(sql);
		if (rs.next()) {
			Long _id = rs.getLong("id");
			
			// The result set is closed before the second query, because executing another query on
			// the same Statement closes any result set it still has open.
			rs.close();
			return open(stmt, _id);
		}
		else
			rs.close();
		
		return null;
	}
	
	public static sk.tallemex.pos.data.dao.AgeTable save(sk.tallemex.pos.data.dao.AgeTable ageTable) throws SQLException {
		Statement stmt = null;
		
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			
			ageTable = save(stmt, ageTable);
			
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "", e);
			if (stmt != null) {
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
			}
			
			throw e;
		}
		
		return ageTable;
	}
	
	public static sk.tallemex.pos.data.dao.AgeTable save(Statement stmt, sk.tallemex.pos.data.dao.AgeTable ageTable) throws SQLException {
		// isNew chooses between an insert with a freshly drawn id and an update by the existing
		// id.
		if (ageTable.isNew()) {
			Long id = getNextSequencerId(SEQUENCE_ID);
			// Example: id 42, posId 5, ageId null, age 18 yields "VALUES (42, 5, null,18)"; null
			// fields become SQL null and the last one closes the parenthesis itself.
			String sql = "INSERT INTO "+ SEQUENCE_ID.substring(0, SEQUENCE_ID.lastIndexOf(".")) +".age_table (id,pos_id, age_id, age) VALUES ("
				+ id + ", " + 
				((ageTable.getPosId() == null) ? "null," : ageTable.getPosId() + ", ") + 
				((ageTable.getAgeId() == null) ? "null," : ageTable.getAgeId() + ", ") +
				((ageTable.getAge() == null) ? "null)" : ageTable.getAge() + ")");
			stmt.execute(sql);
			
			// The id is set only after the insert succeeds, so an object whose insert failed keeps
			// no id.
			ageTable.setId(id);
		}
		else {
			// Every column except id is rewritten from the object; the row is chosen by getId().
			String sql = "UPDATE "+ SEQUENCE_ID.substring(0, SEQUENCE_ID.lastIndexOf(".")) +".age_table set pos_id=" + 
				((ageTable.getPosId() == null) ? "null" : ageTable.getPosId()) + ", " +
				"age_id=" + ((ageTable.getAgeId() == null) ? "null" : ageTable.getAgeId()) + ", " +
				"age=" + ((ageTable.getAge() == null) ? "null" : ageTable.getAge()) + " " + 
				" WHERE id=" + ageTable.getId();
			stmt.execute(sql);
		}
		
		return ageTable;
	}
	
	/**
	 * Transactional wrapper around delete(Statement, Long); it rolls back and rethrows on an
	 * SQLException.
	 */
	public static void delete(Long id) throws SQLException {
		Statement stmt = null;
		
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);

			delete(stmt, id);
			
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "", e);
			if (stmt != null) {
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
			}
			
			throw e;
		}
	}
	
	/**
	 * Deletes by id only; no error is raised when no row matches.
	 */
	public static void delete(Statement stmt, Long id) throws SQLException {
		String sql = "DELETE from "+ SEQUENCE_ID.substring(0, SEQUENCE_ID.lastIndexOf(".")) +".age_table WHERE id="+ id;
		stmt.execute(sql);
	}
	
	/**
	 * Returns the pos's ages ordered by age_id. The statement is created before the try, so the
	 * finally block can close it even when the query fails.
	 */
	public static List<sk.tallemex.pos.data.dao.AgeTable> getAges(Long posId) throws SQLException {
		List<sk.tallemex.pos.data.dao.AgeTable> ages = new ArrayList<sk.tallemex.pos.data.dao.AgeTable>();
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		
		try {
			String sql = "SELECT id FROM "+ SEQUENCE_ID.substring(0, SEQUENCE_ID.lastIndexOf(".")) +".age_table " +
						"WHERE pos_id=" + posId + " " +
						"ORDER BY age_id";
			ResultSet rs = stmt.executeQuery(sql);
			while (rs.next()) {
				// open(Long) runs on its own statement, so this loop's result set stays open; a
				// null result from a failed load and an entry for which isNew() is true are both
				// skipped.
				sk.tallemex.pos.data.dao.AgeTable ageTable = open(rs.getLong("id"));
				if (ageTable != null && !ageTable.isNew())
					ages.add(ageTable);
			}
			
			rs.close();
		} finally {
			stmt.close();
		}
		
		return ages;
	}
	
	
	/**
	 * Returns the SQL text only, without executing it; unlike QueryByName it has no ORDER BY, so
	 * the row order is left to the database.
	 */
	public static String Query(Long posId) {
		return 	"SELECT age_id, age " +
				"FROM "+ SEQUENCE_ID.substring(0, SEQUENCE_ID.lastIndexOf(".")) +".age_table " +
				"WHERE pos_id="+ posId;		
	}
	
	public static String QueryByName(Long posId) {
		return	"SELECT id, age_id, age " +
        		"FROM "+ SEQUENCE_ID.substring(0, SEQUENCE_ID.lastIndexOf(".")) +".age_table " + 
        		"WHERE pos_id="+ posId +" " +
        		"ORDER BY age_id";		
	}
	
	/**
	 * The ageId parameter is compared with the id column, not with age_id.
	 */
	public static String getQueryRow(Long posId, Long ageId) {
		return 	"SELECT id, age_id, age " +
            	"FROM "+ SEQUENCE_ID.substring(0, SEQUENCE_ID.lastIndexOf(".")) +".age_table " + 
            	"WHERE pos_id="+ posId +" AND id="+ ageId;		
	}
}
