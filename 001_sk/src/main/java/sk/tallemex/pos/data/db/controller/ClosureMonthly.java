/*
 * Reads, writes and deletes rows of record.pos_monthly_closure and maps them to and from the dao
 * ClosureMonthly object. Each public method without a Statement parameter opens a Statement on the
 * shared ERPSingleton connection, delegates to its Statement overload and closes the Statement.
 * The write paths wrap the work in a begin/commit transaction and roll back and rethrow on
 * SQLException, while the reads log the error and return null. The Statement overloads let a
 * caller run several of these calls inside one transaction it already controls.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.sql.ResultSet;

public class ClosureMonthly extends DbController {
	static Logger logger = Logger.getLogger(ClosureMonthly.class.toString());
	public static final String SEQUENCE_ID = "record.pos_monthly_closure_id";

	public ClosureMonthly() {}

	/**
	 * Returns null only when an SQLException occurs; when no row has this id, the caller still
	 * gets the blank object from the private overload.
	 */
	public static sk.tallemex.pos.data.dao.ClosureMonthly open(Long id) {
		Statement stmt = null;
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			sk.tallemex.pos.data.dao.ClosureMonthly closure = open(stmt,id);
			stmt.close();
			return closure;
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, "",ex);
			if (stmt!=null)
				try {stmt.close();} catch (SQLException e) {logger.log(Level.SEVERE, "",e);}
			return null;
		}
	}

	private static sk.tallemex.pos.data.dao.ClosureMonthly open(Statement stmt, Long id)
			throws SQLException {
		// The object is created before the query, so when no row matches the caller gets an object
		// with no field set, not even the id, rather than null.
		sk.tallemex.pos.data.dao.ClosureMonthly closure = sk.tallemex.pos.data.dao.ClosureMonthly.create();

		String sql = new StringBuilder("SELECT * FROM record.pos_monthly_closure WHERE id=")
		.append(id).toString();
		ResultSet rs = new ResultSet(stmt.executeQuery(sql));

		if (rs.next()) {
			closure.setPosId(rs.getLong("pos_id"));
			closure.setYear(rs.getInt("closure_year"));
			closure.setMonth(rs.getInt("closure_month"));
			closure.setCreationTime(rs.getTimestamp("creation_time"));
			closure.setNumber(rs.getLong("number"));
			// The id is copied from the argument, not read from the row, and only when a row was
			// found.
			closure.setId(id);
		}
		rs.close();
		return closure;
	}

	public static sk.tallemex.pos.data.dao.ClosureMonthly open(Integer posNumber, int year, int month) {
		Statement stmt = null;
		sk.tallemex.pos.data.dao.ClosureMonthly closure = null;
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			// The WHERE filter on pos.pos_number means a closure with no matching pos_setup row is
			// never found; if several closures share the pos, year and month, only the first row's
			// id is used.
			String sql = new StringBuilder("SELECT closure.id AS id")
			.append(" FROM record.pos_monthly_closure closure")
			.append(" LEFT JOIN public_data.pos_setup pos ON closure.pos_id=pos.id")
			.append(" WHERE closure.closure_year="+year+" AND closure.closure_month="+month+" AND pos.pos_number="+posNumber)
			.toString();

			ResultSet rs =  new ResultSet(stmt.executeQuery(sql));
			if (rs.next()) {
				Long closureId = rs.getLong("id");
				// The result set is closed before the same Statement runs the second query in
				// open(stmt, id), since a JDBC Statement keeps only one open result at a time.
				rs.close();
				closure = open(stmt, closureId);
			}
			else
				rs.close();

			stmt.close();
			return closure;
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, "",ex);
			if (stmt!=null)
				try {stmt.close();} catch (SQLException e) {logger.log(Level.SEVERE, "",e);}
			return null;
		}
	}

	public static void close(sk.tallemex.pos.data.dao.ClosureMonthly closure) {
	}

	public static sk.tallemex.pos.data.dao.ClosureMonthly save(sk.tallemex.pos.data.dao.ClosureMonthly closure) throws SQLException {
		Statement stmt = null;
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			// Inserts run at once inside save(stmt, closure), but updates are only batched, so
			// executeBatch must come before the commit or an update would never reach the
			// database.
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			closure = ClosureMonthly.save(stmt, closure);
			stmt.executeBatch();
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
			return closure;
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, "",ex);
			if (stmt!=null) {
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
			}
			throw(ex);
		}
	}

	/**
	 * Inserts a new closure immediately; an existing one is only added to the statement's batch.
	 */
	public static sk.tallemex.pos.data.dao.ClosureMonthly save(Statement stmt, sk.tallemex.pos.data.dao.ClosureMonthly closure) throws SQLException {
		if (closure.isNew()) {
			// The id comes from the sequence and is set on the object before the INSERT, so the
			// returned closure carries it. Each null field is written as the literal null; for
			// example, id 41, posId 7, no creation time, no year, month 3 and number 12 give
			// VALUES (41,7,null,null,3,12).
			Long id = getNextSequencerId(SEQUENCE_ID);
			closure.setId(id);
			String sql = new StringBuilder("INSERT INTO record.pos_monthly_closure")
			.append(" (id, pos_id, creation_time, closure_year, closure_month, number)")
			.append(" VALUES (")
			.append(closure.getId()).append(",")
			.append(closure.getPosId()==null? "null,":(closure.getPosId()+",")).append("")
			.append(closure.getCreationTime()==null? "null,":("'"+closure.getCreationTime()+"',")).append("")
			.append(closure.getYear()==null? "null,":(closure.getYear()+",")).append("")
			.append(closure.getMonth()==null? "null,":(closure.getMonth()+",")).append("")
			.append(closure.getNumber()==null? "null)":(closure.getNumber()+")")).append("")
			.toString();
			stmt.execute(sql);
		} else {
			// Every column except id is rewritten, nulls included, and number comes last so it
			// takes no trailing comma. A caller of this overload must call stmt.executeBatch()
			// itself, as the one-argument save does.
			String sql = new StringBuilder("UPDATE record.pos_monthly_closure SET ")
			.append("pos_id=").append(closure.getPosId()==null? "null,":(closure.getPosId()+",")).append("")
			.append("creation_time=").append(closure.getCreationTime()==null? "null,":("'"+closure.getCreationTime()+"',")).append("")
			.append("closure_year=").append(closure.getYear()==null? "null,":(closure.getYear()+",")).append("")
			.append("closure_month=").append(closure.getMonth()==null? "null,":(closure.getMonth()+",")).append("")
			.append("number=").append(closure.getNumber()==null? "null":(""+closure.getNumber())).append("")
			.append(" WHERE id=").append(closure.getId())
			.toString();
			stmt.addBatch(sql);
		}

		return closure;
	}

	public static void delete(sk.tallemex.pos.data.dao.ClosureMonthly closure)
			throws SQLException {
		Statement stmt = null;
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			delete(stmt,closure);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, "",ex);
			if (stmt!=null) {
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
			}
			throw(ex);
		}
	}

	public static void delete(Statement stmt,sk.tallemex.pos.data.dao.ClosureMonthly closure)
			throws SQLException {
		// Runs at once instead of being batched, so on a shared Statement it executes before any
		// updates still waiting in the batch.
		String sql = new StringBuilder("DELETE FROM record.pos_monthly_closure WHERE id="+closure.getId()).toString();
		stmt.execute(sql);
	}
}
