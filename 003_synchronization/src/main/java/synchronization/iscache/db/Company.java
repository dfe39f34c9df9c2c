package synchronization.iscache.db;

import helper.PosSetup;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateEvent;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.sql.JDBCConnection;

/**
 * Synchronize data from remote database.
 */
public class Company {

	static Logger logger = Logger.getLogger(Company.class.toString());

	/**
	 * This method read company data and write them to object of company class.
	 * 
	 * @param remoteConeciton
	 *            is connection to remote database
	 * @param localConnection
	 *            is omitted variable
	 * @param posSetup
	 *            posSetup is object of posSetup class
	 * @param company
	 *            company variable will be set with synchronized data
	 * @param stateListener
	 *            object for sending actual state information
	 * @param queryController
	 *            object for control synchronize process.
	 */
	public static void synchronizeCompany(JDBCConnection remoteConeciton,
			JDBCConnection localConnection, PosSetup posSetup,
			sk.tallemex.pos.data.dao.Company company, QueryStateListener stateListener,
			QueryController queryController) {

		Statement stmtRemote = null;
		try {
			stmtRemote = remoteConeciton.createStatement();

			// get data from Company table
			String sqlQueryRemote = "select * from Ciselniky.Firma where ico='"
					+ posSetup.getCompany().getIco() + "'";
			ResultSet rs = stmtRemote.executeQuery(sqlQueryRemote);
			// Only the first matching row is copied. If there is none, the company is saved with
			// its current values.
			if (rs.next()) {
				company.setAccountNumber(rs.getString("Ucet"));
				company.setAddress1(rs.getString("Adresa"));
				company.setBankName(rs.getString("Banka"));
				company.setCity(rs.getString("Obec"));
				// The country is always set to empty, not read from the remote row.
				company.setCountry("");
				company.setDic(rs.getString("DIC"));
				company.setFax(rs.getString("Fax"));
				company.setIban(rs.getString("IBAN"));
				company.setIcdph(rs.getString("ICDPH"));
				company.setIco(rs.getString("ico"));
				company.setName(rs.getString("Nazov"));
				company.setPostalCode(rs.getString("PSC"));
				company.setTelephone(rs.getString("Telefon"));
			}

			rs.close();

			company.save();
			stmtRemote.close();
		} catch (SQLException e) {
			// Errors are reported under query id 7 as 0 of 1 done.
			stateListener.queryError(new QueryStateEvent(7,
					1L, 0L), e.getMessage());
			if (stmtRemote != null) {
				try {
					stmtRemote.close();
				} catch (SQLException exc) {
					stateListener.queryError(new QueryStateEvent(
							7, 1L, 0L), exc.getMessage());
				}
			}
		}
		// Sent even after an error, reporting 1 of 1 done.
		stateListener.queryAtEnd(new QueryStateEvent(7, 1L, 1L));
	}
}
