/*
 * Provides a static synchronizeAll taking the usual temp directory, JDBCConnection, PosSetup,
 * listener and controller arguments, with no statements inside.
 */
package synchronization.uxkom.importdata;

import helper.PosSetup;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.sql.JDBCConnection;

public class CommodityAmount {

    public static void synchronizeAll(String tempDir, JDBCConnection postgreConnection, PosSetup posSetup,
    QueryStateListener stateListener, QueryController queryController) {
    }
}
