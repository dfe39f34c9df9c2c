/*
 * Static hook Synchronizer.synchronizeCompany calls with the ERP JDBC connection, POS setup, a DAO
 * Company, state listener and controller; the DAO type is fully qualified because it shares this
 * class's name.
 */
package synchronization.communicator.importdata;

import helper.PosSetup;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.sql.JDBCConnection;

public class Company {

    public static void synchronizeCompany(JDBCConnection connection, PosSetup pos, sk.tallemex.pos.data.dao.Company company, QueryStateListener stateListener, QueryController controller) {
	// TODO not implemented yet
    }

}
