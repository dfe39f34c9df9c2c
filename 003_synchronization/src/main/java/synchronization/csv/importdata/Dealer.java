/*
 * Provides a static synchronizeAll step whose only effect is reporting completion to the state
 * listener, with no rows counted or processed.
 */
package synchronization.csv.importdata;

import helper.PosSetup;

import java.util.logging.Logger;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateEvent;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.sql.JDBCConnection;

public class Dealer {

  static Logger logger = Logger.getLogger(Dealer.class.toString());

  public static void synchronizeAll(String importDir, JDBCConnection postgreConnection, PosSetup posSetup,
                                    QueryStateListener
                                    stateListener, QueryController queryController) {

    long rowCount = 0;
    long actualRow = 0;
    // Signals the end of the query with both counters at zero, so a null stateListener raises
    // NullPointerException here.
    stateListener.queryAtEnd(new QueryStateEvent(4, rowCount, actualRow));

  }
}
