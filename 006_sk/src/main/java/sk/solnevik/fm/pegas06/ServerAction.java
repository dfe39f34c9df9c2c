/*
 * Declares the operations a server user interface can invoke: numbered quick actions,
 * configuration, history replay, showing the communication stream panel, exit and state-listener
 * registration.
 */
package sk.solnevik.fm.pegas06;

public interface ServerAction {
    public static final int ACTION_CANCEL_PARAGON = 1;
    public static final int ACTION_CLOSURE_X = 2;
    public static final int ACTION_CLOSURE_Z = 3;
    public static final int ACTION_CONFIRM_NOTE = 4;
    public static final int ACTION_SET_DATE = 5;
    public static final int ACTION_DRAW_IN = 6;
    public static final int ACTION_CANCEL_LAST_PARAGON = 7;
    public static final int ACTION_CHANGE_PAYMENT = 8;
    public static final int ACTION_COPY_PARAGON = 9;
    
    public void setCommunicationStreamPanelVisible(boolean visible);
    public void exit();
    public void addServerStateListener(ServerStateListener l);
    public void runConfig();
    /**
     * command is meant to be one of the ACTION_ codes above, which run from 1 to 9.
     */
    public void runQuickCommand(int command, int payment);
    public void runHistoryCommand(int index);
    public void cancelLastParagon();
}
