/*
 * Records POS closures in record.closures and looks up, for a given POS and closure_id, the latest
 * closure's creation time and its highest last_record_id. Each wrapper opens a Statement on the
 * shared ERPSingleton connection, delegates to its Statement overload and closes it. On
 * SQLException the wrappers log the error and return a fallback instead of throwing: false, new
 * Date(0) or -1.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.controller.general.DbController;

public class Closures extends DbController {
	static Logger logger = Logger.getLogger(Closures.class.toString());
	public static final String SEQUENCE_ID = "record.record_closures_id";

	public Closures() {}
	
	/**
	 * Returns true only after the commit succeeds; on any SQLException the transaction is rolled
	 * back and false is returned.
	 */
	public static boolean createClosure(Long posId, String closureId, Date when,
			Long lastId, Long eljId) {
		Statement stmt = null;
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			createClosure(stmt, posId, closureId, when, lastId, eljId);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
			return true;
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, "",ex);
			if (stmt!=null)
				try {
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
					stmt.close();
				} catch (SQLException e) {
					logger.log(Level.SEVERE, "",e);
				}
		}
		return false;
	}	

	public static void createClosure(Statement stmt, Long posId, String closureId,
			Date when, Long lastId, Long eljId) throws SQLException {
		// Each call draws a new id from the SEQUENCE_ID sequence. closureId is escaped and quoted,
		// and when is written in JDBC Timestamp string form. posId is appended as is, so a null
		// posId also becomes the literal null.
		Long id = getNextSequencerId(SEQUENCE_ID);
		String sql = new StringBuilder("INSERT INTO record.closures (id,pos_id,closure_id, last_record_id,elj_id,creation_time) ")
		.append(" VALUES (")
		.append(id).append(",")
		.append(posId).append(",")
		.append(closureId==null? "null,":("'"+escaped(closureId)+"',")).append("")
		.append(lastId==null? "null,":(lastId+",")).append("")
		.append(eljId==null? "null,":(eljId+",")).append("")
		.append(when==null? "null)":"'"+new Timestamp(when.getTime())+"')")
		.toString();
		stmt.execute(sql);
	}

	public static Date getLastClosureDate(Long posId, String closureId) {
		Statement stmt = null;
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			// The lookup runs inside its own begin/commit pair; on failure the result is new
			// Date(0), the epoch, which a caller cannot tell apart from a stored epoch value.
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			Date date = getLastClosureDate(stmt, posId, closureId);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
			return date;
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, "",ex);
			if (stmt!=null)
				try {
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
					stmt.close();
				} catch (SQLException e) {
					logger.log(Level.SEVERE, "",e);
				}
		}
		return new Date(0);		
	}

	public static Date getLastClosureDate(Statement stmt, Long posId, String closureId) throws SQLException {
		String sql = new StringBuilder("SELECT max(creation_time) as creation_time FROM record.closures")
		.append(" WHERE pos_id="+posId+" AND ").append(closureId==null? "closure_id IS NULL ":"closure_id='"+escaped(closureId)+"' ")
		.toString();
		ResultSet rs = stmt.executeQuery(sql);
		if(rs.next()){
			// max() always yields one row, so with no matching closures this value is SQL NULL and
			// null is returned, not new Date(0). getTimestamp keeps the time of day.
			Date creationTime = rs.getTimestamp("creation_time");
			rs.close();
			return creationTime;
		}
		rs.close();
		return new Date(0);
	}
	
	/**
	 * Unlike getLastClosureDate, no transaction is opened here; -1 comes back only when an
	 * SQLException occurs.
	 */
	public static long getLastClosureDocId(Long posId, String closureId) {
		Statement stmt = null;
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			long id = getLastClosureDocId(stmt,posId,closureId);			
			stmt.close();
			return id;
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, "",ex);
			if (stmt!=null)
				try {
					stmt.close();
				} catch (SQLException e) {
					logger.log(Level.SEVERE, "",e);
				}
		}
		return -1;		
	}

	public static long getLastClosureDocId(Statement stmt, Long posId, String closureId) throws SQLException {
		String sql = new StringBuilder("SELECT max(last_record_id) as last_record_id FROM record.closures")
		.append(" WHERE pos_id="+posId+" AND ").append(closureId==null? "closure_id IS NULL ":"closure_id='"+escaped(closureId)+"' ")
		.toString();
		ResultSet rs = stmt.executeQuery(sql);
		if(rs.next()){
			// getLong returns 0 for SQL NULL, so a POS with no matching closures yields 0, not -1.
			Long lastRecordId = rs.getLong("last_record_id");
			rs.close();
			return lastRecordId;
		}
		rs.close();
		return -1;		
	}
}
