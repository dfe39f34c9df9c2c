/*
 * Checked exception that only wraps a cause throwable.
 */
package synchronization.old_iscache_1;

public class LockException extends Exception {

	public LockException(Throwable t) {
		super(t);
	}
}
