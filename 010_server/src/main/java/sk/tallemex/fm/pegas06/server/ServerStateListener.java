/*
 * State codes and callback that MultiServer pushes to its listeners.
 */
package sk.tallemex.fm.pegas06.server;

public interface ServerStateListener {
    public static final int PAUSE = 0;
    public static final int PLAY = 1;
    public static final int STOP = 2;

    public void stateChanged(int state);
}
