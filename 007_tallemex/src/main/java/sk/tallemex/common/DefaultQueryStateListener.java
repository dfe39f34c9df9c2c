/*
 * Query state listener whose four callbacks all do nothing, so a subclass can override just the
 * events it needs.
 */
package sk.tallemex.common;

public class DefaultQueryStateListener implements QueryStateListener {

	public void queryStateChanged(QueryStateEvent qse) {
		
	}
	
	public void queryAtEnd(QueryStateEvent qse) {
		
	}
	
	public void queryInterrupted(QueryStateEvent qse) {
		
	}
	
	public void queryError(QueryStateEvent qse, String message) {
		
	}
}
