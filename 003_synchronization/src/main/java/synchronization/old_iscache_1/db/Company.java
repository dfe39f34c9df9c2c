/*
 * Overwrites the given company record with the Ciselniky.Firma row whose ico matches the POS's
 * company, then saves it, reporting under query id 7 with a fixed total of 1.
 */
package synchronization.old_iscache_1.db;

import helper.PosSetup;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateEvent;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.sql.JDBCConnection;

public class Company {
	
	static Logger logger = Logger.getLogger(Company.class.toString());
	
	/**
	 * If no remote row matches, the company is saved unchanged, and country is always set to an
	 * empty string. An SQLException is reported and the statement closed, and queryAtEnd then
	 * reports 1 of 1 even after an error.
	 */
	public static void synchronizeCompany(JDBCConnection cacheConnection, JDBCConnection postgreConnection, PosSetup pos, sk.tallemex.pos.data.dao.Company company, QueryStateListener stateListener, QueryController queryController) {
		
		Statement stmtRemote = null;
		try {
			stmtRemote = cacheConnection.createStatement();

			// The ico comes from pos.getCompany(), while the fields are written to the company
			// argument.
			String sqlQueryRemote = "select * from Ciselniky.Firma where ico='" + pos.getCompany().getIco() + "'";
			ResultSet rs = stmtRemote.executeQuery(sqlQueryRemote);
			if (rs.next()) {
				company.setAccountNumber(rs.getString("Ucet"));
				company.setAddress1(rs.getString("Adresa"));
				company.setBankName(rs.getString("Banka"));
				company.setCity(rs.getString("Obec"));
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
			stateListener.queryError(new QueryStateEvent(7, 1L, 0L), e.getMessage());
			if (stmtRemote != null) {
				try {
					stmtRemote.close();
				} catch (SQLException exc) {
					stateListener.queryError(new QueryStateEvent(7, 1L, 0L), exc.getMessage());
				}
			}
		}
		stateListener.queryAtEnd(new QueryStateEvent(7, 1L, 1L));
	}

}
