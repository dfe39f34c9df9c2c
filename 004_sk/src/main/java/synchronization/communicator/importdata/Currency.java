/*
 * Static hook Synchronizer.synchronizeAllCurrencies calls, given the ERP JDBC connection, POS
 * setup, state listener and query controller.
 */
package synchronization.communicator.importdata;

import helper.PosSetup;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.sql.JDBCConnection;

public class Currency {

    public static void synchronizeAll(JDBCConnection connection, PosSetup pos, QueryStateListener stateListener, QueryController controller) {
	// TODO not implemented yet
    }

}
