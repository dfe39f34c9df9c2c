/*
 * Callback interface: connectionStateChanged receives one of the three connection codes 0 to 2,
 * synchronization receives a boolean flag, and the other two callbacks receive
 * SynchronizationEvent objects.
 */
package synchronization;

public interface SynchronizationListener {

    public static final int CONNECTION_STATE_CONNECTED    = 0;

    public static final int CONNECTION_STATE_DISCONNECTED = 1;

    public static final int CONNECTION_STATE_WAITING      = 2;


    public void connectionStateChanged(int state);

    public void synchronization( boolean value );


    public void commodityStateChanged(SynchronizationEvent evt);

    public void setStatus( SynchronizationEvent e );
}
