package general;

import helper.AmountDiscount;
import helper.FM;
import helper.PosSetup;
import helper.setup.Setup;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import localization.Localization;
import sk.tallemex.common.Version;
import sk.tallemex.pos.data.dao.Company;
import sk.tallemex.pos.data.db.connection.JDBCDerbyEmbedded;
import sk.tallemex.pos.data.db.controller.Users;
import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.utils.File;
import synchronization.Synchronizer;
import ui.controller.MainController;
import controller.CashController;

/**
 * The POS as its start-up leaves it, in-process, for the tests: a temp working folder with a
 * copy of 001_sk/configuration and install, an embedded Derby database made the way the install
 * wizard makes a production database (schema, update from 1.0.7.0, initial data with the ADMIN
 * user, POS and company saved), and ERPSingleton set up as MainController.initializeApp does
 * (config, bundle, database, cash controller of the given POS type, demo FM, synchronizer, company,
 * POS, stores, amount discounts), then ADMIN/ADMIN logged in and runPOSSystem shown.
 * The program reads some files relative to the process's working directory, which a test can't
 * change: the database and config are therefore addressed by absolute path in the temp folder, and
 * the schema script of the temp folder is run with the rules of JDBCDerbyEmbedded.loadDatabaseSchema.
 */
public final class PosFixture implements AutoCloseable {

	public static final String ICO = "12345678";

	public final Path dir;
	public final MainController main;
	public final CashController cash;
	private Thread answerer;

	private PosFixture(Path dir, MainController main, CashController cash) {
		this.dir = dir;
		this.main = main;
		this.cash = cash;
	}

	/** Starts the POS of the given type (standard, shopper, restaurant) on the demo FM driver. */
	public static PosFixture start(String posType) throws Exception {
		Path dir = Files.createTempDirectory("pos");
		File.copyDirectory(new java.io.File("001_sk/configuration"), dir.resolve("configuration").toFile());
		File.copyDirectory(new java.io.File("001_sk/install"), dir.resolve("install").toFile());
		System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());

		ERPSingleton.setCurrentPosDate(new Date(System.currentTimeMillis()));
		ERPSingleton.setFM(null);
		ERPSingleton.setCashController(null);
		ERPSingleton.setRestaurantModel(null); // the table plan is read again from the config of this start
		ERPSingleton.setUserAccount(new helper.UserAccount());
		Setup config;
		try (FileInputStream in = new FileInputStream(dir.resolve("configuration/moneyac.config").toFile())) {
			config = Setup.initSetup(in);
		}
		ERPSingleton.setConfig(config);
		config.setFmType("demo");
		config.getDatabase().setDatabaseName(dir.resolve("db_moneyac").toString());
		Localization.setBundle(ResourceBundle.getBundle("moneyac", new Locale(config.getLanguage())));

		// install wizard, production data: create, schema, update, initial data, POS and company.
		// The first start of a test run keeps that database, shut down, in the folder that the
		// system property posdb names (pom.xml); the later starts of the run copy it.
		JDBCDerbyEmbedded db = new JDBCDerbyEmbedded();
		ERPSingleton.setJdbcDatabase(db);
		Path built = System.getProperty("posdb") == null ? null : Path.of(System.getProperty("posdb"));
		boolean copied = built != null && Files.isDirectory(built);
		if (copied)
			File.copyDirectory(built.toFile(), dir.resolve("db_moneyac").toFile());
		else
			db.createDatabase(config.getDatabase().getIpAddress(), config.getDatabase().getIpPort(), config.getDatabase().getUserName(),
					config.getDatabase().getPassword(), config.getDatabase().getDatabaseName());
		db.initConnection(config.getDatabase().getIpAddress(), config.getDatabase().getIpPort(), config.getDatabase().getDatabaseName(),
				config.getDatabase().getUserName(), config.getDatabase().getPassword());
		config.setPosNumber(1);
		config.setCompanyIco("123456789");
		config.setPosType(posType);
		if (!copied) {
			loadSchema(dir.resolve("install/install.sql"));
			Version v = Version.getVersion(1, 0, 7, 0);
			DbController.updateDB(db.getConnection(), v);
			db.initDatabase(v);
			PosSetup installed = new PosSetup(config.getCompanyIco(), config.getPosNumber());
			installed.setPosNumber(1);
			installed.getCompany().setIco(ICO);
			installed.getCompany().setName("Test shop");
			installed.save();
			installed.getCompany().save();
			if (built != null) {
				shutDown(dir);
				File.copyDirectory(dir.resolve("db_moneyac").toFile(), built.toFile());
				db.initConnection(config.getDatabase().getIpAddress(), config.getDatabase().getIpPort(), config.getDatabase().getDatabaseName(),
						config.getDatabase().getUserName(), config.getDatabase().getPassword());
			}
		}
		config.setCompanyIco(ICO);

		// start-up, as MainController.initializeApp
		MainController main = new MainController();
		DbController.updateDB(db.getConnection(), sk.tallemex.pos.data.db.controller.PosSetup.getDbVersionFromV1_0_5_0(ICO, 1));
		CashController cash = CashController.createCashController(posType, "BatchCash", main);
		ERPSingleton.setCashController(cash);
		cash.initFM(config.getFmType(), config.getLanguage());
		cash.initController();
		ERPSingleton.setSynchronizer(Synchronizer.createSynchronizer(config.getRemoteSystemType(), Localization.getLocale(), cash));
		ERPSingleton.getSynchronizer().initConnection();
		ERPSingleton.setUserNames(Users.GetAllUserName());
		Company company = Company.open(ICO);
		ERPSingleton.setCompany(company);
		PosSetup pos = new PosSetup(company.getIco(), config.getPosNumber());
		pos.setFirstTimeStart(new Date(System.currentTimeMillis()));
		pos.setParagonIdLimit(DbController.getLastSequencerId("record.bill_id") + 50);
		pos.save();
		ERPSingleton.setPos(pos);
		ERPSingleton.getFM().setCurrencyCode(pos.getPaymentType() == null || pos.getPaymentType().getCurrency() == null
				|| pos.getPaymentType().getCurrency().getCurrencyCode() == null ? " Sk" : pos.getPaymentType().getCurrency().getCurrencyCode());
		pos.setDayOpened(ERPSingleton.getFM().isDayOpened());
		pos.save();
		// the shop's warehouse, as the first synchronization or the setup window gives it
		sk.tallemex.pos.data.dao.Warehouse store = new sk.tallemex.pos.data.dao.Warehouse();
		store.setPosId(pos.getId());
		store.setWarehouseCode("1");
		store.setWarehouseName("Predajna");
		sk.tallemex.pos.data.db.controller.Warehouse.save(store);
		sk.tallemex.pos.data.db.controller.PosSetup.saveAvailableWarehouses(pos.getId(), java.util.Collections.singletonList(store));
		try {
			ERPSingleton.setStores(sk.tallemex.pos.data.db.controller.PosSetup.getAvailableWarehouses(pos.getId()));
		} catch (Exception e) {
			ERPSingleton.setStores(new ArrayList<>());
		}
		DbController.correctDB(db.getConnection());
		ERPSingleton.getSynchronizer().createSynchronizationThread(db.getConnection(), ERPSingleton.getSynchronizer().getConnection(), pos,
				ERPSingleton.getStores(), cash);
		ERPSingleton.setLastParagonDate(FM.getLastParagonDate());
		ERPSingleton.clearAmountDiscounts();
		for (AmountDiscount a : AmountDiscount.getAllAmountDiscounts(pos))
			ERPSingleton.addAmountDiscount(a);
		cash.hashCommodityList();
		ERPSingleton.setLoginController(cash.createLoginController());

		// login with the initial administrator, then the sale screen (tables are opened by number, no selection after login)
		config.getRestaurantSetup().setOpenDeskSelectionAfterLogin(false);
		ERPSingleton.getUserAccount().login(1, "ADMIN", "ADMIN");
		if (!ERPSingleton.getUserAccount().isLogged())
			throw new IllegalStateException("ADMIN not logged in");
		javax.swing.SwingUtilities.invokeAndWait(cash::runPOSSystem);
		return new PosFixture(dir, main, cash);
	}

	/** The install script, run with the rules of JDBCDerbyEmbedded.loadDatabaseSchema. */
	private static void loadSchema(Path script) throws Exception {
		try (Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
				BufferedReader br = Files.newBufferedReader(script, StandardCharsets.ISO_8859_1)) {
			StringBuilder command = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("--"))
					continue;
				if (line.endsWith(";")) {
					command.append(line, 0, line.length() - 1);
					String cmd = command.toString().trim();
					if (!cmd.startsWith("COMMENT ") && !cmd.startsWith("SET "))
						stmt.execute(cmd.replace("TRUE", "'1'").replace("FALSE", "'0'").replace("BOOLEAN", "CHAR"));
					command = new StringBuilder();
				} else {
					command.append(line).append(' ');
				}
			}
		}
	}

	/** A commodity of this POS in a category of the given VAT, package level 0 at the price, with an EAN. */
	public helper.Commodity commodity(String code, String name, String price, String vat, String ean) throws Exception {
		sk.tallemex.pos.data.dao.CommodityCategory category = sk.tallemex.pos.data.db.controller.CommodityCategory.open(ERPSingleton.getPos().getId(), "V" + vat);
		if (category == null || category.isNew()) {
			category = new sk.tallemex.pos.data.dao.CommodityCategory();
			category.setPosId(ERPSingleton.getPos().getId());
			category.setCode("V" + vat);
			category.setName("VAT " + vat);
			category.setVat(new sk.tallemex.math.Number(vat));
			sk.tallemex.pos.data.db.controller.CommodityCategory.save(category);
		}
		helper.Commodity c = new helper.Commodity();
		c.setPos(ERPSingleton.getPos());
		c.setCommodityCode(code);
		c.setCommodityName(name);
		c.setCategory(category);
		c.setCommodityVat(new sk.tallemex.math.Number(vat));
		sk.tallemex.math.Number p = new sk.tallemex.math.Number(price);
		c.setSellingPriceWithVat(p);
		c.addPack(new helper.CommodityPackage(ERPSingleton.getPos().getId(), code, 0, sk.tallemex.math.Number.ONE, p, null, null, null, null, null));
		if (ean != null)
			c.addEan(new helper.CommodityEan(ean, ERPSingleton.getPos().getId(), code, 0));
		c.save();
		sk.tallemex.pos.data.dao.CommodityAmount stock = new sk.tallemex.pos.data.dao.CommodityAmount();
		stock.setCommodityCode(code);
		stock.setWarehouseCode(ERPSingleton.getStores().get(0).getWarehouseCode());
		stock.setAmount(new sk.tallemex.math.Number(100));
		stock.setAmountBlocked(sk.tallemex.math.Number.ZERO);
		stock.setSellingPriceWithVat(p);
		stock.setSellingPriceWithoutVat(p.divide(sk.tallemex.math.Number.ONE.add(new sk.tallemex.math.Number(vat).divide(sk.tallemex.math.Number.HUNDRED))));
		stock.setStockPrice(sk.tallemex.math.Number.ZERO);
		sk.tallemex.pos.data.db.controller.CommodityAmount.save(stock);
		ERPSingleton.getCashController().hashCommodityList();
		return c;
	}

	/** The rows of a query, each as an array of its column values. */
	public List<Object[]> rows(String sql, Object... params) throws Exception {
		List<Object[]> rows = new ArrayList<>();
		try (java.sql.PreparedStatement ps = ERPSingleton.getJdbcDatabase().getConnection().prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			try (ResultSet rs = ps.executeQuery()) {
				int n = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					Object[] row = new Object[n];
					for (int i = 0; i < n; i++)
						row[i] = rs.getObject(i + 1);
					rows.add(row);
				}
			}
		}
		return rows;
	}

	/** The single value of a query (count, sum, ...). */
	public Object value(String sql, Object... params) throws Exception {
		List<Object[]> rows = rows(sql, params);
		return rows.isEmpty() ? null : rows.get(0)[0];
	}

	/** Runs a statement (test data), values as parameters. */
	public int update(String sql, Object... params) throws Exception {
		return update(ERPSingleton.getJdbcDatabase().getConnection().getConnection(), sql, params);
	}

	/** Runs a statement on a database of its own (a back office stand-in), values as parameters. */
	public static int update(java.sql.Connection c, String sql, Object... params) throws Exception {
		try (java.sql.PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ps.execute();
			return ps.getUpdateCount();
		}
	}

	/**
	 * A user command of the sale screen (key or menu code of pos_core.md section 2), returning when
	 * it is done: the shopper and restaurant screens run it as their key thread does (under the
	 * controller's lock, through CashController.userCommand), the standard screen on the EDT.
	 */
	public boolean command(int code, Object first, Object second) throws Throwable {
		if (cash instanceof controller.shopper.CashController) {
			java.lang.invoke.MethodHandle base = java.lang.invoke.MethodHandles
					.privateLookupIn(controller.shopper.CashController.class, java.lang.invoke.MethodHandles.lookup())
					.findSpecial(CashController.class, "userCommand",
							java.lang.invoke.MethodType.methodType(boolean.class, int.class, Object.class, Object.class),
							controller.shopper.CashController.class);
			// as the key thread: a waiting dialog (login, message, yes/no, date, PIN) takes its keys without the lock
			java.lang.reflect.Field state = controller.shopper.CashController.class.getDeclaredField("state");
			state.setAccessible(true);
			if (java.util.Set.of(10, 101, 103, 105, 107, 109, 111, 115).contains(state.getInt(cash)))
				return (boolean) base.invoke(cash, code, first, second);
			synchronized (cash) {
				return (boolean) base.invoke(cash, code, first, second);
			}
		}
		boolean[] done = new boolean[1];
		javax.swing.SwingUtilities.invokeAndWait(() -> done[0] = cash.userCommand(code, first, second));
		return done[0];
	}

	public boolean command(int code) throws Throwable {
		return command(code, null, null);
	}

	/** Starts a command that waits in a dialog (yes/no, PIN, date) on its own thread; answer it with command(). */
	public java.util.concurrent.Future<Boolean> commandInBackground(int code, Object first, Object second) {
		java.util.concurrent.FutureTask<Boolean> task = new java.util.concurrent.FutureTask<>(() -> {
			try {
				return command(code, first, second);
			} catch (Throwable t) {
				throw new Exception(t);
			}
		});
		new Thread(task).start();
		return task;
	}

	/** The error the shopper/restaurant sale screen shows, null when none is shown. */
	public String error() throws Exception {
		java.lang.reflect.Field f = view.shopper.MainFrame.class.getDeclaredField("lblError");
		f.setAccessible(true);
		javax.swing.JLabel label = (javax.swing.JLabel) f.get(((controller.shopper.CashController) cash).getFrame());
		return label.getParent().isVisible() ? label.getText().replace("<html><center>", "").replace("</center></html>", "") : null;
	}

	/**
	 * From now on the demo FM driver keeps the lines it is given to print on its non-fiscal
	 * documents (reports, cash slips, coin list, journal) in the returned list.
	 */
	public List<String> recordPrints() throws Exception {
		List<String> lines = java.util.Collections.synchronizedList(new ArrayList<>());
		sk.tallemex.fm.FMInterface fm = new sk.tallemex.fm.demo.FMInterface() {
			@Override
			public long printInternalDocumentText(String text) throws Exception {
				lines.add(text);
				return super.printInternalDocumentText(text);
			}
		};
		fm.setLocale(ERPSingleton.getConfig().getLanguage());
		fm.loadSetup();
		fm.setCurrencyCode(" Sk");
		fm.initFM();
		ERPSingleton.setFM(fm);
		return lines;
	}

	/**
	 * From now on each option pane dialog the POS shows (MsgUtils errors, yes/no questions) is
	 * answered from another thread with the option of the given text, and any other modal dialog
	 * (a login asked for more rights) is closed; the returned list keeps the messages shown.
	 */
	public List<String> answerDialogs(String option) {
		List<String> messages = java.util.Collections.synchronizedList(new ArrayList<>());
		Thread t = new Thread(() -> {
			while (true) {
				for (java.awt.Window w : java.awt.Window.getWindows()) {
					if (w instanceof javax.swing.JDialog && w.isShowing() && ((javax.swing.JDialog) w).getContentPane().getComponentCount() > 0
							&& ((javax.swing.JDialog) w).getContentPane().getComponent(0) instanceof javax.swing.JOptionPane) {
						javax.swing.JOptionPane pane = (javax.swing.JOptionPane) ((javax.swing.JDialog) w).getContentPane().getComponent(0);
						messages.add(String.valueOf(pane.getMessage()));
						javax.swing.SwingUtilities.invokeLater(() -> {
							pane.setValue(option);
							w.dispose();
						});
					} else if (w instanceof java.awt.Dialog && w.isShowing() && ((java.awt.Dialog) w).isModal()) {
						messages.add("dialog " + w.getClass().getName());
						javax.swing.SwingUtilities.invokeLater(w::dispose);
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
		answerer = t;
		return messages;
	}

	/**
	 * Waits up to 20 s for a condition: work the sale screen hands on to its own key threads (the
	 * shopper finishes a paid bill that way) ends after command() returns.
	 */
	public void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++)
			Thread.sleep(100);
		synchronized (cash) {
		}
	}

	/** Types digits and '.' on the keypad (key codes 11000-11009, 11011). */
	public void type(String keys) throws Throwable {
		for (char c : keys.toCharArray())
			command(c == '.' ? 11011 : 11000 + (c - '0'));
	}

	@Override
	public void close() throws Exception {
		if (answerer != null)
			answerer.interrupt();
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				w.dispose();
		});
		if (ERPSingleton.getSynchronizer() != null && ERPSingleton.getSynchronizer().getSynchronizationThread() != null)
			ERPSingleton.getSynchronizer().getSynchronizationThread().interrupt();
		ERPSingleton.getUserAccount().logout();
		try {
			ERPSingleton.getJdbcDatabase().getConnection().close();
		} catch (Exception e) {
		}
		shutDown(dir);
		try (java.util.stream.Stream<Path> files = Files.walk(dir)) {
			files.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	/** Shuts the POS database of the folder down; its files are then whole. */
	private static void shutDown(Path dir) {
		try {
			java.sql.DriverManager.getConnection("jdbc:derby:" + dir.resolve("db_moneyac") + ";shutdown=true");
		} catch (Exception e) {
			// Derby answers a shutdown with an exception
		}
	}
}
