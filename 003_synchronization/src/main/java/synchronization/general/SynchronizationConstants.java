package synchronization.general;

/**
 * Shared values for synchronization; the REMOTE_DB_* strings name which remote source is
 * configured.
 */
public class SynchronizationConstants {

  /**
   * Declare that remote database will be not used for synchronization.
   */
  public final static String REMOTE_DB_NONE = "none";

  /**
   * Declare cache connection. 
   */
  public final static String REMOTE_DB_CACHE = "iscache";
  
  /**
   * dead-lock timeout in ms (30000 = 30s)
   */
  public final static long DEAD_LOCK_TIMEOUT = 30000L;
}
