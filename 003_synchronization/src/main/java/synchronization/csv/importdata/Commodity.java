/*
 * Declares a static synchronizeAll step receiving an import directory, JDBC connection, POS setup,
 * state listener and query controller; it returns without work.
 */
package synchronization.csv.importdata;

import helper.PosSetup;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.sql.JDBCConnection;

public class Commodity {

  public static void synchronizeAll(String importDir, JDBCConnection postgreConnection, PosSetup posSetup, QueryStateListener
                                    stateListener, QueryController queryController) {

  }
}
