/*
 * Runs a query on its own thread and appends each result row, as an Object array, to the list it
 * was given, which the model holds as tableData. It first gives the model an index from
 * lower-cased column names to positions. It then reports inserted rows in batches of 100 and stops
 * early once endThread sets the volatile exit flag.
 */
package mySwing.table;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLTableThread implements Runnable {
	private SQLTableModel model;
	private Statement statement;
	private String query;
	private List<Object[]> data;
	private Map<String,Integer> sqlColumnName=new HashMap<String,Integer>();
	private volatile boolean exit=false;
	
	public SQLTableThread(SQLTableModel model,Statement statement,String query,List<Object[]> data) {
		this.model=model;
		this.statement=statement;
		this.query=query;
		this.data=data;
	}

	public void run() {
		try {
                        model.fireTableDataChanged();
			ResultSet rs = statement.executeQuery(query);
			ResultSetMetaData rsmd=rs.getMetaData();
			int columnCount = rsmd.getColumnCount();
			sqlColumnName.clear();
			for(int i=0;i<rsmd.getColumnCount();i++) {
                            sqlColumnName.put(rsmd.getColumnName(i+1).toLowerCase(),i);
			}
			model.setSQLColumnName(sqlColumnName);
			int counter=100;
			while(!exit && rs.next()) {
				// A zero counter means a full batch of 100 rows has been added, so rows size-100
				// to size-1 are announced: after 100 rows, rows 0 to 99.
				if(counter==0) {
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
			model.fireTableRowsInserted(data.size()-1,data.size()-1);
			statement.close();
		} catch (SQLException e) {
			e.printStackTrace();
			// The thread owns the statement, so it closes it on failure as well.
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
