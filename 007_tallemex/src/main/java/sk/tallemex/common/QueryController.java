/*
 * Status codes STOP, RUN and PAUSE, and getStatus, which reports one of them for the given row.
 */
package sk.tallemex.common;

public interface QueryController {
	public final static int STOP=0;
	public final static int RUN=1;
	public final static int PAUSE=2;
	
	public int getStatus(int currentRow);
}
