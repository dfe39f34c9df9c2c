/*
 * Snapshot of a query's progress that is passed to QueryStateListener: the query type, the total
 * rows, the current row and the creation time. Fields are set only in the constructor and have no
 * setters.
 */
package sk.tallemex.common;

import java.util.Date;

public class QueryStateEvent {
	private int queryType = 0;
	private long totalQueryRows = 0;
	private long currentQueryRow = 0;
	/**
	 * Timestamp taken when the event object is created, before the constructor body runs.
	 */
	private Date when = new Date(System.currentTimeMillis());
	
	public QueryStateEvent(int queryType, long totalQueryRows, long currentQueryRow) {
		this.queryType=queryType;
		this.totalQueryRows=totalQueryRows;
		this.currentQueryRow=currentQueryRow;
	}
	
	public long getCurrentQueryRow() {
		return currentQueryRow;
	}
	
	public int getQueryType() {
		return queryType;
	}
	
	public long getTotalQueryRows() {
		return totalQueryRows;
	}

	public Date getWhen() {
		return when;
	}
	
}
