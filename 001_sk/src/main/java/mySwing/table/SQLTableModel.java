/*
 * Backs a Swing table with rows that an SQLTableThread loads from an SQL query. The thread fills
 * the list that reload installs as tableData and supplies a map from lower-cased column names to
 * positions in each row array. Subclasses map each visible column to an SQL column name, and
 * getValueAt resolves it through that map. update, insert and fireTableRowsDeleted change the
 * stored rows directly and then notify listeners.
 */
package mySwing.table;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

import sk.tallemex.sql.JDBCConnection;

public abstract class SQLTableModel extends AbstractTableModel {
	static Logger logger = Logger.getLogger(SQLTableModel.class.toString());
	private JDBCConnection connection;
	private List<Object[]> tableData = new ArrayList<Object[]>();
	private SQLTableThread dataLoaderThread;
	private String query;
	/**
	 * Empty until the loader thread has read the query's metadata and replaced it.
	 */
	private Map<String, Integer> sqlColumnName = new HashMap<String, Integer>();

	public SQLTableModel(JDBCConnection connection) {
		this(connection, null);
	}

	public SQLTableModel(JDBCConnection connection, String query) {
		this.connection = connection;
		// With a null query the model stays empty until setQuery and reload are called; reload
		// with no query set throws a NullPointerException at query.toString().
		if (query != null) {
			setQuery(query);
			reload();
		}
	}

	public void setQuery(String query) {
		this.query = query;
	}

	@Override
	public abstract int getColumnCount();

	public int getRowCount() {
		return tableData.size();
	}

	@Override
	public abstract String getColumnName(int columnIndex);

	public Object getValueAt(int rowIndex, int columnIndex) {
		String sqlName = getColumnSQLName(columnIndex);
		Object value = getValueAt(rowIndex,sqlName); 
		// For a column whose class is Boolean, the strings "1" and "0" become true and false, and
		// any other string is returned unchanged.
		if(getColumnClass(columnIndex).equals(Boolean.class) && value instanceof String) {
			String v=(String)value;
			if(v.equals("1")) {
				return true;
			}else if(v.equals("0")) {
				return false;
			}
			return v;
		}else {
			return value;
		}
	}
	
	public Object getValueAt(int rowIndex, String sqlName) {
		Integer index = sqlColumnName.get(sqlName);
		// An unknown name, or any name asked for before the loader sets the map, gives an empty
		// string.
		if (index == null) {
			return "";
		} else {
			return tableData.get(rowIndex)[index];
		}
	}

	/**
	 * Tells the previous loader to stop and gives the new loader its own list, so rows the
	 * previous loader still adds never reach the table.
	 */
	public void reload() {
		if (dataLoaderThread != null) {
			dataLoaderThread.endThread();
		}
		tableData = new ArrayList<Object[]>();
		try {
			dataLoaderThread = new SQLTableThread(this, connection.createStatement(), query.toString(), tableData);
			new Thread(dataLoaderThread).start();
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "", e);
		}
	}

	public abstract Object getColumnId(int columnIndex);

	public abstract String getColumnSQLName(int columnIndex);

	public List<Object[]> getItems() {
		return tableData;
	}

	public void setSQLColumnName(Map<String, Integer> sqlColumnName) {
		this.sqlColumnName = sqlColumnName;
	}

	public void fireTableRowsDeleted(int firstRow, int lastRow) {
		// Each removal shifts later rows down, so the code removes at firstRow repeatedly:
		// firstRow 2 and lastRow 4 remove three times at index 2.
		for (int i = 0; i < lastRow + 1 - firstRow; i++) {
			tableData.remove(firstRow);
		}
		super.fireTableRowsDeleted(firstRow, lastRow);
	}

	public void update(int index, String queryRow) {
		Object[] rowData = tableData.get(index);
		Statement statement = null;
		try {
			statement = connection.createStatement();

			ResultSet rs = statement.executeQuery(queryRow);
			// queryRow must return the columns in the stored array's order. Only its first result
			// row is copied, and if there is none the row keeps its old values.
			if (rs.next()) {
				for (int i = 0; i < rowData.length; i++) {
					rowData[i] = rs.getObject(i + 1);
				}
			}
			rs.close();
			this.fireTableRowsUpdated(index, index);
			statement.close();
		} catch (SQLException e) {
			e.printStackTrace();
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e1) {
				}
			}
		}

	}

	public void insert(String queryRow) {
		// The row is sized from the current column map, so a query must have loaded first; if
		// there is no result row, an all-null row is still appended.
		Object[] rowData = new Object[sqlColumnName.size()];
		Statement statement = null;
		try {
			statement = connection.createStatement();

			ResultSet rs = statement.executeQuery(queryRow);
			if (rs.next()) {
				for (int i = 0; i < rowData.length; i++) {
					rowData[i] = rs.getObject(i + 1);
				}
			}
			rs.close();
			tableData.add(rowData);
			this.fireTableRowsInserted(tableData.size() - 1, tableData.size() - 1);
			statement.close();
		} catch (SQLException e) {
			e.printStackTrace();
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e1) {
				}
			}
		}

	}

	public Map<String, Object> getItem(int index) {
		Map<String, Object> item = new HashMap<String, Object>();

		Object[] data = tableData.get(index);
		// A null stored row gives an empty map.
		if (data != null) {
			for (String columnName : sqlColumnName.keySet()) {
				item.put(columnName, data[sqlColumnName.get(columnName)]);
			}
		}
		return item;
	}

}
