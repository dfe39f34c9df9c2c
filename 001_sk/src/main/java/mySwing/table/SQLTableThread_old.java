/*
 * Loads query results on a background thread into the given list. It signals a full data change,
 * prints the query, and copies each row's columns into a new Object array. It notifies the model
 * after every 100 rows and stops early once endThread sets the volatile exit flag.
 */
package mySwing.table;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class SQLTableThread_old implements Runnable{
	private AbstractTableModel model;
	private Statement statement;
	private String query;
	private List<Object[]> data;
	private volatile boolean exit=false;
	
	public SQLTableThread_old(AbstractTableModel model,Statement statement,String query,List<Object[]> data) {
		this.model=model;
		this.statement=statement;
		this.query=query;
		this.data=data;
	}

	public void run() {
		try {
			model.fireTableDataChanged();
			System.out.println(query);
			ResultSet rs = statement.executeQuery(query);
			ResultSetMetaData rsmd=rs.getMetaData();
			int columnCount = rsmd.getColumnCount();
			int counter=100;
			while(!exit && rs.next()) {
				if(counter==0) {
					// With counter starting at 100, this fires before the 101st row is added and
					// announces rows 0 to 99.
					model.fireTableRowsInserted(data.size()-100, data.size()-1);
					counter=100;
				}
				Object[] rowData=new Object[columnCount];
				for(int i=0;i<columnCount;i++) {
					rowData[i]=rs.getObject(i+1);
				}
				data.add(rowData);
				counter--;
			}
			rs.close();
			// After the loop only the last index is reported; with zero rows that range is -1 to
			// -1.
			model.fireTableRowsInserted(data.size()-1,data.size()-1);
			statement.close();
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				statement.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
	}

	public void endThread() {
		exit=true;
	}

}
