/*
 * Acts as a small SQL console over the shared JDBC connection. executeQuery splits the typed text
 * into statements at blank lines. A lone SELECT is run with its rows loaded into the table model,
 * and anything else is executed statement by statement inside one transaction. Both paths write a
 * status log to the dialog and roll back on SQLException. The anonymous table model reads the
 * header and data fields directly, so the SELECT path replaces those fields and then fires the
 * matching change events.
 */
package sk.tallemex.pos.setup.controller;

import general.ERPSingleton;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.table.DefaultTableModel;

import localization.Localization;

import sk.tallemex.pos.setup.view.SqlManagerDetail;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.WindowUtils;

public class SqlManagerController extends Controller {

	static Logger logger = Logger.getLogger(SqlManagerController.class .toString());
    
    private Thread dbMaintenanceThread = null; 
    private boolean stop = false; 

    public SqlManagerController(JFrame parent) {
        dialog = new SqlManagerDetail(parent, true, this);
        
        // Instance field initializers run before the constructor body, so model is already built
        // when it is handed to the view.
        getDialog().setModel(model);
        
    };
    
	public boolean runDialog() {
		
		WindowUtils.centerWindow(dialog);
		
        dialog.setVisible(true); 
				
        return true;
	}

	public SqlManagerDetail getDialog() {
		return (SqlManagerDetail)dialog;
	}

	public void executeQuery(String query) {
		// Lines are joined with a leading space so they don't fuse; "SELECT a\nFROM t\n\nDELETE x"
		// gives [" SELECT a FROM t", " DELETE x"].
		String[] queryLine = query.split("\n");
		List<String> queries = new ArrayList<String>();
		
		// blank lines separate the individual statements
		StringBuilder q = new StringBuilder();
		for (int i=0; i<queryLine.length; i++ ) {
			if (queryLine[i].trim().equals("")) {
				if (q.length() > 0) {
					queries.add(q.toString());
					q.setLength(0);
				}
			} else {
				q.append(" ");
				q.append(queryLine[i]);
			}
		}
		
		// Flushes the last statement when the text does not end with a blank line.
		if (q.length() > 0) {
			queries.add(q.toString()); 
			q.setLength(0);
		}
		
		
		// Only a single statement starting with "SELECT " (case-insensitive, after trim) fills the
		// grid; a SELECT among several statements goes through execute, and empty input reaches
		// executeOtherQuery with an empty list.
		if (queries.size() == 1 && queries.get(0).trim().toUpperCase().startsWith("SELECT ")) {
			executeSelectQuery(queries.get(0));
		} else {
			executeOtherQuery(queries);
		}
		
	}

	private void executeSelectQuery(String query) {
		getDialog().setQueryResultEnabled(true);
		Statement stmt = null;
	
	    // setStatus replaces the log with the separator, and later addStatus calls append to it.
	    getDialog().setStatus("-----------------------------------------------------------");
		try {
			stmt =  ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			
			getDialog().addStatus("");
			getDialog().addStatus(query);
			
			ResultSet rs = stmt.executeQuery(query);
			ResultSetMetaData rsmd = rs.getMetaData();
			
			// The model reads data and header directly, so both are replaced before the structure
			// event is fired.
			data.clear();
			
			header = new String[rsmd.getColumnCount()];
			
			for (int i=0; i<rsmd.getColumnCount(); i++) {
				// JDBC columns are 1-based, while header and row arrays are 0-based.
				header[i] = rsmd.getColumnLabel(i+1); 
			}

			// Without this event the table would keep the previous query's columns.
			model.fireTableStructureChanged();
			
			while(rs.next()) {
				Object[] d = new Object[rsmd.getColumnCount()];

				for (int i=0; i<rsmd.getColumnCount(); i++) {
					d[i] = rs.getObject(i+1);
				}
				
				data.add(d); 
				// Each row is announced as it is appended; if reading fails partway, rows already
				// loaded stay in data.
				model.fireTableRowsInserted(data.size() - 1, data.size() - 1);
			}
			
			rs.close(); 
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();

			getDialog().addStatus("OK");
		} catch (SQLException e) {
        	logger.log(Level.SEVERE, "", e);
        	
        	// Rollback is tried only if the statement was created; if rollback fails, its message
        	// replaces the rolled-back notice.
        	SQLException rollbackError = null;
        	if (stmt != null) {
	            try {
	            	ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
	            	stmt.close();
	            } catch (SQLException e1) {
	            	logger.log(Level.SEVERE, "", e1);
	            	rollbackError = e1;
	            }
        	}
        	
        	getDialog().addStatus(e.getMessage());
        	getDialog().addStatus("");
        	if (rollbackError == null) {
        		getDialog().addStatus(Localization.getString("dialog.setup.sql_manager.rolled_back_all_operation"));
        	} else {
        		getDialog().addStatus(rollbackError.getMessage());
        	}
        	getDialog().addStatus(e.getMessage());
        	getDialog().addStatus("");
        } 
		getDialog().addStatus("-----------------------------------------------------------");
	}

	private void executeOtherQuery(List<String> queries) {
		getDialog().setQueryResultEnabled(false);
		Statement stmt = null;
		
	    getDialog().setStatus("-----------------------------------------------------------");
		
		try {
			stmt =  ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);

			// All statements share one Statement and transaction, so the first failure ends the
			// loop and the rollback covers the earlier ones, even though their "OK" lines are
			// already logged.
			for (int i=0; i<queries.size(); i++) {
				getDialog().addStatus("");
				getDialog().addStatus(queries.get(i));

				stmt.execute(queries.get(i));
				
				getDialog().addStatus("OK");
			}
	
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
	
		} catch (SQLException e) {
        	logger.log(Level.SEVERE, "", e);
        	
        	SQLException rollbackError = null;
        	if (stmt != null) {
	            try {
	            	ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
	            	stmt.close();
	            } catch (SQLException e1) {
	            	logger.log(Level.SEVERE, "", e1);
	            	rollbackError = e1;
	            }
        	}
	
        	getDialog().addStatus(e.getMessage());
        	getDialog().addStatus("");
        	if (rollbackError == null) {
        		getDialog().addStatus(Localization.getString("dialog.setup.sql_manager.rolled_back_all_operation")); 
        	} else {
        		getDialog().addStatus(rollbackError.getMessage());
        	}
        } 

		getDialog().addStatus("-----------------------------------------------------------");
	}

	/**
	 * These are the model's backing store; it starts with zero columns and zero rows.
	 */
	String[] header = new String[0];
	List<Object[]> data = new ArrayList<Object[]>();
	
	/**
	 * The overrides bypass DefaultTableModel's own storage, so any change to header or data needs
	 * a fire call to update the view.
	 */
	DefaultTableModel model = new DefaultTableModel() {

		@Override
		public int getColumnCount() {
			return header.length; 
		}

		@Override
		public String getColumnName(int column) {
			return header[column]; 
		}

		@Override
		public int getRowCount() {
			return data.size(); 
		}

		@Override
		public Object getValueAt(int row, int column) {
			return data.get(row)[column];  
		}
	};
	
 
}
