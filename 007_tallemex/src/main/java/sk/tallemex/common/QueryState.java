/*
 * Row counter for a query, holding the total row count and the current row, which advances one at
 * a time.
 */
package sk.tallemex.common;

public class QueryState  {
	private long totalRows = 0;
	private long currentRow = 0;
	
	public long getCurrentRow() {
		return currentRow;
	}
	
	public void setCurrentRow(long currentRow) {
		this.currentRow = currentRow;
	}
	
	public long getTotalRows() {
		return totalRows;
	}
	
	public void setTotalRows(long totalRows) {
		this.totalRows = totalRows;
	}
	
	/**
	 * Pre-increments, so the first call on a fresh state returns 1, not 0.
	 */
	public long nextRow()  {
		 return ++currentRow;
	}
}
