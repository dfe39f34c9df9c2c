/*
 * Callback for server state changes, receiving PAUSE, PLAY or STOP.
 */
package sk.tallemex.pos.terminal;

public interface ServerStateListener {

  public static final int PAUSE = 0;
  public static final int PLAY = 1;
  public static final int STOP = 2;

  public void stateChanged(int state);
}
