package mySwing.table;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

import sk.tallemex.sql.JDBCConnection;

public class SQLTableModel_old extends AbstractTableModel{
	static Logger logger = Logger.getLogger(SQLTableModel_old.class.toString());
	protected JDBCConnection connection;
	protected List<Object[]> tableData = new ArrayList<Object[]>();
	private SQLTableThread_old dataLoaderThread;
	private String query;

	public SQLTableModel_old(JDBCConnection connection) {
		this(connection,null);
	}
	
	public SQLTableModel_old(JDBCConnection connection,String query){
		this.connection = connection;
		if(query!=null) {
			setQuery(query);
			reload();
		}
	}

	public void setQuery(String query) {
		this.query=query;
	}

	/**
	 * Returns 0, so no columns show unless a subclass overrides this.
	 */
	public int getColumnCount() {
		return 0;
	}

	public int getRowCount() {
		return tableData.size();
	}
	
	public Object getValueAt(int rowIndex, int columnIndex){
		return tableData.get(rowIndex)[columnIndex];
	}
	


	/**
	 * clear notifies listeners itself. reload gives the new loader an empty list of its own, so rows
	 * an earlier loader still adds never reach the table, and leaves the notification to the loader
	 * thread.
	 */
	public void clear() {
		tableData.clear();
		this.fireTableDataChanged();
	}

	public void reload() {
		if(dataLoaderThread!=null) {
			dataLoaderThread.endThread();
		}
		tableData = new ArrayList<Object[]>();
		try {
			dataLoaderThread = new SQLTableThread_old(this,connection.createStatement(),query.toString(),tableData);
			new Thread(dataLoaderThread).start();
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "", e);
		}
	}

	
	public List<Object[]> getItems() {
		return tableData;
	}

}
