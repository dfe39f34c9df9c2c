/*
 * Base for this POS application's JDBC access to one database. Subclasses supply connecting,
 * database creation, schema loading and SQL dialect pieces, while shared code holds the open
 * connection and fills a new database with its starting rows. An initConnection overload must run
 * first, because initDatabase and the H2 subclass's loadDatabaseSchema create statements from the
 * connection field. initDatabase writes rows through one Statement and feeds ids from earlier
 * saves into later rows. getBooleanValue, getDataType, lockTable and function let callers build
 * SQL that a subclass can adapt, as the H2 subclass does with quoted '1' and '0' and the CHAR
 * type.
 */
package sk.tallemex.pos.data.db.connection;

import general.ERPSingleton;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.common.Version;
import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.BussinessPartner;
import sk.tallemex.pos.data.dao.Company;
import sk.tallemex.pos.data.dao.Currency;
import sk.tallemex.pos.data.dao.PaymentType;
import sk.tallemex.pos.data.dao.PosSetup;
import sk.tallemex.pos.data.dao.PresetTender;
import sk.tallemex.pos.data.dao.UserRole;
import sk.tallemex.pos.data.dao.Users;
import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.sql.JDBCConnection;
import sk.tallemex.utils.SecurityUtils;

/**
 * Trieda JDBC databazy. Objekty JDBC databazy predstavuju konkretnu instanciu JDBC databazy. Pre kazdu databazu treba
 * definovat potomka tejto triedy.
 */
public abstract class JDBCDatabase {

	static Logger logger = Logger.getLogger(JDBCDatabase.class.toString());

	/**
	 * Function code accepted by function(); the H2 subclass turns it into hour(column) and returns
	 * null for any other code.
	 */
	public static final int FUNCTION_HOUR = 0;

	/**
	 * SQL connection trieda databazy
	 */
	protected JDBCConnection connection = null;

	/**
	 * @return the connection
	 */
	public JDBCConnection getConnection() {
		// Stays null until a subclass's initConnection assigns it, so callers should check
		// isConnected before using it.
		return connection;
	}

	/**
	 * Vytvori pripojenie k databaze.
	 *
	 * @return ci sa podarilo pripojenie vytvorit
	 */
	public abstract boolean initConnection(String host, int port, String database, String userName, String password);

	/**
	 * Same as the int-port overload but takes the port as text; the H2 subclass ignores host and
	 * port in both.
	 */
	public abstract boolean initConnection(String host, String port, String database, String userName, String password);

	/**
	 * Takes a full JDBC URL; in the H2 subclass the other overloads build such a URL and delegate
	 * here. That method replaces the connection field and returns false if opening throws.
	 */
	public abstract boolean initConnection(String connectionString, String userName, String password);

	/**
	 * Zistuje, ci existuje otvorene pripojenie k databaze.
	 *
	 * @return
	 */
	public boolean isConnected() {
		// A SQLException from isClosed is logged and reported as not connected, so true means a
		// non-null connection reported itself open.
		try {
			if (connection == null || connection.isClosed()) {
				return false;
			} else {
				return true;
			}
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "", e);
			return false;
		}
	}

	/**
	 * Procedura, ktora vytvara novu databazu.
	 */
	public abstract void createDatabase(String address, int port, String user, String password, String databaseName);

	/**
	 * Nahra strukturu databazy.
	 *
	 */
	public abstract void loadDatabaseSchema() throws SQLException, IOException;

	/**
	 * Inicializacia tabuliek novej databazy
	 *
	 * @throws SQLException
	 */
	public void initDatabase(Version version) throws SQLException {
		// One Statement is shared by every controller save below. It is closed before a
		// SQLException is rethrown, or after the last save.
		Statement stmt = connection.createStatement();
		try {
			Company company = new Company();
			company.setIco("123456789");
			// Saving gives the company the id read on the next lines, so each parent row is saved
			// before its children copy getId().
			sk.tallemex.pos.data.db.controller.Company.save(stmt, company);
			PosSetup posSetup = new PosSetup();
			posSetup.setPosNumber(1);
			posSetup.setCompanyId(company.getId());
			posSetup.setAdviseInvoice(new Number(50000));
			posSetup.setVersionMajor(version.getMajor());
			posSetup.setVersionMinor(version.getMinor());
			posSetup.setVersionBuild(version.getBuild());
			posSetup.setVersionRevision(version.getRevision());
			// The first save gives the setup the id that every later row takes as posId. Fields
			// set after this are written only by the last PosSetup save.
			sk.tallemex.pos.data.db.controller.PosSetup.save(stmt, posSetup);
			BussinessPartner bp = new BussinessPartner();
			bp.setName("Predaj v hotovosti");
			bp.setIcoPartner("-999999");
			bp.setPosId(posSetup.getId());
			sk.tallemex.pos.data.db.controller.BussinessPartner.save(stmt, bp);
			// The partner id exists only after the partner is saved, and it reaches the database
			// through the last PosSetup save.
			posSetup.setCustomerId(bp.getId());

			// Only SKK is given an exchange rate here. CZK keeps the Currency object's default,
			// and EUR is the only one of the three not marked as inverted.
			Currency mcurrencySKK = new Currency();
			mcurrencySKK.setCurrencyCode("SKK");
			mcurrencySKK.setCurrencyName("Slovenská koruna");
			mcurrencySKK.setSmallestCoin(new Number(0.5));
			mcurrencySKK.setPosId(posSetup.getId());
			mcurrencySKK.setInvert(true);
			mcurrencySKK.setExchangeRate(new Number("30.126"));
			sk.tallemex.pos.data.db.controller.Currency.save(stmt, mcurrencySKK);
			Currency mcurrencyCZK = new Currency();
			mcurrencyCZK.setCurrencyCode("CZK");
			mcurrencyCZK.setCurrencyName("Česká koruna");
			mcurrencyCZK.setSmallestCoin(new Number(0.5));
			mcurrencyCZK.setPosId(posSetup.getId());
			mcurrencyCZK.setInvert(true);
			sk.tallemex.pos.data.db.controller.Currency.save(stmt, mcurrencyCZK);
			Currency mcurrencyEUR = new Currency();
			mcurrencyEUR.setCurrencyCode("EUR");
			mcurrencyEUR.setCurrencyName("Euro");
			mcurrencyEUR.setSmallestCoin(new Number(0.01));
			mcurrencyEUR.setPosId(posSetup.getId());
			sk.tallemex.pos.data.db.controller.Currency.save(stmt, mcurrencyEUR);

			// All three payment types point to the EUR row. Only cash has overPay and
			// returnablePayment set to true.
			PaymentType cheq = new PaymentType();
			cheq.setActive(true);
			cheq.setCurrencyId(mcurrencyEUR.getId());
			cheq.setFmId(3);
			cheq.setMediaKeyIndex(2);
			cheq.setName("Stravný lístok");
			cheq.setNumberOfParagonCopy(0);
			cheq.setOverPay(false);
			cheq.setPosId(posSetup.getId());
			cheq.setReturnablePayment(false);
			cheq.setSmallestCoin(new Number(0.01));
			sk.tallemex.pos.data.db.controller.PaymentType.save(stmt, cheq);
			PaymentType karta = new PaymentType();
			karta.setActive(true);
			karta.setCurrencyId(mcurrencyEUR.getId());
			karta.setFmId(1);
			karta.setMediaKeyIndex(1);
			karta.setName("Karta");
			karta.setNumberOfParagonCopy(0);
			karta.setOverPay(false);
			karta.setPosId(posSetup.getId());
			karta.setReturnablePayment(false);
			karta.setSmallestCoin(new Number(0.01));
			sk.tallemex.pos.data.db.controller.PaymentType.save(stmt, karta);
			PaymentType cash = new PaymentType();
			cash.setActive(true);
			cash.setCurrencyId(mcurrencyEUR.getId());
			cash.setFmId(16);
			cash.setMediaKeyIndex(0);
			cash.setName("Hotovosť");
			cash.setNumberOfParagonCopy(0);
			cash.setOverPay(true);
			cash.setPosId(posSetup.getId());
			cash.setReturnablePayment(true);
			cash.setSmallestCoin(new Number(0.01));
			sk.tallemex.pos.data.db.controller.PaymentType.save(stmt, cash);

			// There are fifteen preset amounts, read by index while the loop runs over the home
			// currency amount list from ERPSingleton. For example, with a 15-entry list the codes
			// run from 1 to 15, and the tender with code 1 holds 0.01.
			Number amount[] = {new Number("0.01"), new Number("0.02"), new Number("0.05"), new Number("0.10"),
					new Number("0.20"), new Number("0.50"), new Number("1"), new Number("2"), new Number("5"), new Number("10"),
					new Number("20"), new Number("50"), new Number("100"), new Number("200"), new Number("500")};

			for (int i = 0; i < ERPSingleton.getNationalities().getHomeCurrencyAmount().length; i++) {
				PresetTender pt = new PresetTender();
				pt.setAmount(amount[i]);
				pt.setCode(i + 1);
				pt.setPaymentTypeId(cash.getId());
				// Tenders save themselves, without the shared Statement, and each is linked to the
				// cash payment type.
				pt.save();
			}

			// These fields point to rows saved above and are stored by the last PosSetup save.
			posSetup.setPaymentTypeId(cash.getId());
			posSetup.setSecondaryDisplayedCurrencyId(mcurrencySKK.getId());
			posSetup.setConvertibleExchangeRate(new Number("30.126"));
			posSetup.setEuro(true);

			// The ADMIN role sets every can-flag shown to true except canOpenOnlyOwnParagon. Both
			// discount limits are Number.HUNDRED and repeated prints are capped at 999.
			UserRole ur = new UserRole();
			ur.setCanAddCash(true);
			ur.setCanCancelCommoditySell(true);
			ur.setCanChangeSellingPrice(true);
			ur.setCanDoCommodityReturnment(true);
			ur.setCanDoDailyClosure(true);
			ur.setCanDoDailyPluReport(true);
			ur.setCanDoDailyTellerReport(true);
			ur.setCanDoMonthlyClosure(true);
			ur.setCanDoOpenParagonReport(true);
			ur.setCanDoPeriodicalPluReport(true);
			ur.setCanDoPeriodicalTellerReport(true);
			ur.setCanDoRepeatedPrintOnClosedDay(true);
			ur.setCanDoRepeatedPrintOnLastBill(true);
			ur.setCanFinishParagon(true);
			ur.setCanOpenOnlyOwnParagon(false);
			ur.setCanRegisterCommodity(true);
			ur.setCanRemoveCash(true);
			ur.setCanSellToLoss(true);
			ur.setCanSetExchangeRate(true);
			ur.setCanSetupFM(true);
			ur.setCanSetupPOS(true);
			ur.setCanUseAbsoluteDiscount(true);
			ur.setMaximumCommodityDiscount(Number.HUNDRED);
			ur.setMaximumParagonDiscount(Number.HUNDRED);
			ur.setMaxRepeatedPrint(999);
			ur.setName("ADMIN");
			ur.setPosId(posSetup.getId());
			sk.tallemex.pos.data.db.controller.UserRole.save(stmt, ur);

			Users admin = new Users();
			admin.setActive(true);
			admin.setChangePassword(false);
			admin.setLoginCode("1111");
			admin.setName("ADMIN");
			admin.setNameForParagon("ADMIN");
			admin.setPosId(posSetup.getId());
			// stored hashed, the form UserAccount.login looks it up by
			admin.setPsw(SecurityUtils.hashPassword("ADMIN"));
			admin.setUserCode("ADMIN");
			sk.tallemex.pos.data.db.controller.Users.save(stmt, admin);

			// The role link needs the saved ids of both the user and the role, so it comes after
			// both saves.
			List<UserRole> roles = new ArrayList<UserRole>();
			roles.add(ur);
			sk.tallemex.pos.data.db.controller.Users.setRoles(stmt, admin, roles);

			Warehouse w = new Warehouse();
			w.setAccount(0);
			w.setActionPackWarehouse(false);
			w.setPosId(posSetup.getId());
			w.setServices(false);
			w.setWarehouseCode("0");
			w.setWarehouseName("Sklad");
			sk.tallemex.pos.data.db.controller.Warehouse.save(stmt, w);
			List<Warehouse> warehouses = new ArrayList<Warehouse>();
			warehouses.add(w);
			// Registers the single warehouse as the one available to this POS id.
			sk.tallemex.pos.data.db.controller.PosSetup.saveAvailableWarehouses(stmt, posSetup.getId(), warehouses);

			// This second save writes the customer, default payment type, secondary currency,
			// exchange rate and euro flag, all set after the first save.
			sk.tallemex.pos.data.db.controller.PosSetup.save(stmt, posSetup);
		} catch (SQLException ex) {
			// Logs the error, closes the statement and rethrows the same exception. Rows already
			// saved are left as they are.
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			stmt.close();
			throw ex;
		}

		stmt.close();
	}

	/**
	 * vrati String, ktory reprezentue logicku hodnotu boolean. Toto potrebujeme aby sme rozoznali, akym sposobom sa zapisuje
	 * a obracia boolean hodnota do databazy
	 *
	 * @param booleanValue
	 * @return
	 */
	public String getBooleanValue(boolean booleanValue) {
		// Default boolean literal. The H2 subclass overrides it to return quoted '1' or '0', which
		// fits its CHAR columns.
		if (booleanValue) {
			return "true";
		}
		return "false";
	}

	/**
	 * Pomocna metoda, ktora vracia SQL datovy typ v danej JDBC databaze
	 *
	 * @param className
	 * @return
	 */
	public String getDataType(Class<Boolean> className) {
		// Default SQL type name for booleans; any other class gives null. The H2 subclass returns
		// char instead.
		if (className.equals(Boolean.class)) {
			return "bool";
		}
		return null;
	}

	/**
	 * Runs the given LOCK TABLE statement, which holds the table until the caller's transaction
	 * ends. A database that has no such statement overrides this.
	 */
	public void lockTable(Statement stmt, String sql) throws SQLException {
		// Runs the caller's SQL unchanged. The H2 subclass overrides this with a method that does
		// nothing.
		stmt.execute(sql);
	}

	/**
	 * Vrati danu funkciu pre konkretnu databazu
	 *
	 * @param functionType
	 * @param columnParam
	 * @return
	 */
	public abstract String function(int functionType, String columnParam);
}
