/*
 * An EventObject that carries a source, an int state code and an arbitrary data payload. Each
 * state constant is a distinct single bit, running from 0x0001 up to 0x0040.
 */
package synchronization;

import java.util.EventObject;

public class SynchronizationEvent extends EventObject {

    public static final int ADDED = 0x0001;

    public static final int REMOVED = 0x0002;

    public static final int CHANGED = 0x0004;

    public static final int BATCH_LOAD = 0x0008;

    public static final int STATUS = 0x0010;

    public static final int EXCHANGE_DATA = 0x0020;

    public static final int EXCHANGE_DATA_FINISHED = 0x0040;


    /**
     * The ADDED default is always overwritten, because the single constructor sets the state from
     * its argument.
     */
    private int state = ADDED;

    private Object data;

    public SynchronizationEvent(Object source, int state, Object data ) {
        super( source );

        this.state = state;
        this.data  = data;
    }


    public Object getData() {
        return data;
    }

    public int getState() {
        return state;
    }

}
