/*
 * Checked exception that wraps another exception as its cause.
 */
package synchronization.iscache;

public class LockException extends Exception {

	public LockException(Throwable ex) {
		super(ex);
	}

}
