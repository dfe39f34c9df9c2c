/*
 * Its static synchronizeAll sends the listener a single end event and leaves the other arguments
 * untouched.
 */
package synchronization.uxkom.importdata;

import helper.PosSetup;

import java.util.logging.Logger;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateEvent;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.sql.JDBCConnection;

public class Dealer {
    
    static Logger logger = Logger.getLogger(Dealer.class.toString());

    public static void synchronizeAll(String tempDir, JDBCConnection postgreConnection, PosSetup posSetup,
    QueryStateListener stateListener, QueryController queryController) {
        
        // Both counts stay zero, so the event always carries 4, 0 and 0.
        long count = 0L;
        long process = 0L;
        stateListener.queryAtEnd(new QueryStateEvent(4, count, process));
    }
}
