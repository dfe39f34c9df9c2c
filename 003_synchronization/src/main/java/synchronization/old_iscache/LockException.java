/*
 * Checked exception whose only constructor wraps an underlying cause.
 */
package synchronization.old_iscache;

public class LockException extends Exception {
	public LockException(Throwable cause) {
		super(cause);
	}	
}
