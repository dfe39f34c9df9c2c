package helper;

import general.ERPSingleton;

import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.math.Number;

/**
 * Records cash put into or taken out of the till as a Payment, each in its own transaction.
 */
public class CashBallance {

	static Logger logger = Logger.getLogger(CashBallance.class.toString());

	/**
	 * Prida hotovost a vyda doklad na pokladnicu/prijem
	 *
	 * @param payment
	 *            EUR/SK,CZ,OS, .. USD, GBP
	 * @param amount
	 *            Suma
	 * @param pos
	 *            Konkretna pokladnica
	 * @param user
	 *            Pouzivatel ktory vydavas
	 * @throws Exception
	 */
	public static void addCash(PaymentType payment, Number amount, PosSetup pos, UserAccount user) throws Exception {
		// Dokument prijem
		Payment bp = new Payment();
		bp.setPaymentType(payment);
		bp.setAmount(amount);
		bp.setUser(user.getUser());
		// Aktualny cas
		bp.setTimeWhen(new Timestamp(System.currentTimeMillis()));

		// The payment is stamped with the current time before it is saved.
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

		try {
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);

			bp.save(stmt);

			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
		} catch (SQLException e) {
			// A failed rollback is only logged, so the caller still receives the original
			// SQLException.
			if (stmt != null) {
				try {
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				} catch (SQLException exc) {
					logger.log(Level.SEVERE, "", exc);
				}
			}
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (SQLException exc) {
				logger.log(Level.SEVERE, "", exc);
			}
		}
	}

	/**
	 * Ubere hotovost a vyda doklad na pokladnicu/vydaj
	 *
	 * @param payment
	 *            EUR/SK,CZ,OS, .. USD, GBP
	 * @param amount
	 *            Suma
	 * @param pos
	 *            Konkretna pokladnica
	 * @param user
	 *            Pouzivatel ktory vydavas
	 * @throws Exception
	 */
	public static void removeCash(PaymentType payment, Number amount, PosSetup pos, UserAccount user) throws Exception {
		// Dokument vydaj
		Payment bp = new Payment();
		bp.setPaymentType(payment);
		// Withdrawals are stored with a negative sign. For example, removing 50 saves -50, so the
		// direction of the payment is carried by its sign alone.
		bp.setAmount(amount.negate());
		bp.setUser(user.getUser());
		bp.setTimeWhen(new Timestamp(System.currentTimeMillis()));

		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

		try {
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);

			bp.save(stmt);

			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
		} catch (SQLException e) {
			if (stmt != null) {
				try {
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				} catch (SQLException exc) {
					logger.log(Level.SEVERE, "", exc);
				}
			}
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (SQLException exc) {
				logger.log(Level.SEVERE, "", exc);
			}
		}
	}
}
