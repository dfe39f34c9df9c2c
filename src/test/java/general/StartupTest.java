package general;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import helper.UserAccount;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sk.tallemex.pos.PosProcess;
import view.standard.ERPLogin;

/**
 * First start of the POS in a new working folder: the install wizard creates the local database,
 * the trial notice is answered no and the initial administrator logs in. The POS runs in its own
 * process, since the working folder is where it reads and writes.
 */
class StartupTest {

	private static final ResourceBundle TEXTS = ResourceBundle.getBundle("moneyac", new Locale("sk"));

	@Test
	void firstStartOnDerbyLetsOnlyTheRightPasswordIn(@TempDir Path dir) throws Exception {
		String out = firstStart(dir);
		assertTrue(Files.isDirectory(dir.resolve("db_moneyac")), out);
		assertTrue(out.contains("REFUSED " + TEXTS.getString("errorMessage.login.no_active_user")), out);
		assertTrue(out.contains("LOGGED ADMIN"), out);
	}

	@Test
	void firstStartOnH2CreatesTheDatabaseAndAdminLogsIn(@TempDir Path dir) throws Exception {
		String out = firstStart(dir, "-h2");
		assertTrue(Files.exists(dir.resolve("db_moneyac.mv.db")), out);
		assertTrue(out.contains("LOGGED ADMIN"), out);
	}

	/**
	 * -postgre: the wizard creates the database on the PostgreSQL server, with the address, port,
	 * user and password of the shipped configuration (.ci/run starts a server with that user).
	 */
	@Test
	void firstStartOnPostgreSqlCreatesTheDatabaseAndAdminLogsIn(@TempDir Path dir) throws Exception {
		String config = new String(Files.readAllBytes(Paths.get("001_sk/configuration/moneyac.config")), StandardCharsets.UTF_8);
		String url = "jdbc:postgresql://" + tag(config, "IpAddress") + ":" + tag(config, "IpPort") + "/";
		try (Connection c = DriverManager.getConnection(url + "postgres", tag(config, "UserName"), tag(config, "Password"))) {
			c.createStatement().execute("DROP DATABASE IF EXISTS startup_test");
		}
		String out = firstStart(dir, s -> s.replace("<DatabaseName>" + tag(config, "DatabaseName") + "<", "<DatabaseName>startup_test<"), "-postgre");
		assertTrue(out.contains("LOGGED ADMIN"), out);
		try (Connection c = DriverManager.getConnection(url + "startup_test", tag(config, "UserName"), tag(config, "Password"));
				ResultSet r = c.createStatement().executeQuery("SELECT user_code FROM user_codes.users")) {
			assertTrue(r.next() && "ADMIN".equals(r.getString(1)), out);
		}
	}

	/**
	 * Demo data: the wizard puts the shipped sample configuration and databases in place; the POS
	 * starts on them, the initial administrator logs in and sells a sample commodity.
	 */
	@Test
	void firstStartWithDemoDataSellsASampleCommodity(@TempDir Path dir) throws Exception {
		for (String sample : new String[] { "sample_db_moneyac", "sample_configuration", "sample_db_fm_sk" })
			sk.tallemex.utils.File.copyDirectory(Paths.get("001_sk", sample).toFile(), dir.resolve(sample).toFile());
		Process p = PosProcess.start(dir, config -> config, DemoUser.class);
		assertTrue(p.waitFor(120, TimeUnit.SECONDS), PosProcess.output(dir));
		String out = PosProcess.output(dir);
		assertTrue(out.contains("SOLD 1 0.60 18.08 SKK"), out);                    // PLU 1 of the sample at its price, beside it in SKK at 30.126 to the euro
		assertTrue(Files.isDirectory(dir.resolve("db_fm_sk")), out);
	}

	/** -log: what the POS prints goes to a dated log file in its working folder. */
	@Test
	void logOptionWritesTheOutputToADatedLogFile(@TempDir Path dir) throws Exception {
		String out = firstStart(dir, "-log");
		assertFalse(out.contains("LOGGED ADMIN"), out);
		try (Stream<Path> files = Files.list(dir)) {
			Path log = files.filter(f -> f.getFileName().toString().matches("\\d{8}_\\d+\\.log")).findFirst().orElseThrow(() -> new AssertionError(out));
			assertTrue(new String(Files.readAllBytes(log), StandardCharsets.UTF_8).contains("LOGGED ADMIN"), out);
		}
	}

	/** The code -supervisor shows is today's supervisor login code. */
	@Test
	void supervisorCodeLogsIn() throws Exception {
		Thread main = new Thread(() -> startup.main(new String[] { "-supervisor" }));
		main.start();
		String code = (String) PosProcess.answer(null, null);
		main.join(10000);
		UserAccount account = new UserAccount();
		account.loginByCode(null, code);
		assertTrue(account.isLogged() && account.isSupervisor(), code);
	}

	private static String tag(String xml, String name) {
		return xml.substring(xml.indexOf("<" + name + ">") + name.length() + 2, xml.indexOf("</" + name + ">"));
	}

	private static String firstStart(Path dir, String... args) throws Exception {
		return firstStart(dir, config -> config, args);
	}

	/** As {@link #firstStart(Path, String...)}, with the copied moneyac.config changed by edit. */
	private static String firstStart(Path dir, UnaryOperator<String> edit, String... args) throws Exception {
		Process p = PosProcess.start(dir, edit, User.class, args);
		assertTrue(p.waitFor(120, TimeUnit.SECONDS), PosProcess.output(dir));
		return PosProcess.output(dir);
	}

	/** Chooses demo data in the install wizard, logs in and sells PLU 1 on the standard screen. */
	public static class DemoUser {
		public static void main(String[] args) {
			try {
				PosProcess.firstStart(wizard -> PosProcess.find(wizard.getContentPane(), AbstractButton.class,
						TEXTS.getString("dialog.install.data.demo")).doClick(), () -> {}, args);
				controller.CashController cash = ERPSingleton.getCashController();
				java.util.concurrent.CompletableFuture<Boolean> sold = new java.util.concurrent.CompletableFuture<>();
				SwingUtilities.invokeLater(() -> {
					cash.userCommand(29, "1", null);
					sold.complete(cash.userCommand(38, null, null));
				});
				// the sample has no stock and sells below it: the POS asks first
				PosProcess.answer(TEXTS.getString("errorMessage.exceed_commodity_amount"), TEXTS.getString("general.yes"));
				sold.get(30, TimeUnit.SECONDS);
				System.out.println("SOLD " + cash.getBill().getItemCount() + " " + cash.getBill().getTotalPrice().toString(2)
						+ " " + cash.getFrame().getField(10) + " " + cash.getFrame().getField(11));
			} catch (Throwable t) {
				t.printStackTrace();
			}
			System.exit(0);
		}
	}

	/**
	 * Starts the POS, finishes the install wizard with the company data, answers the trial notice
	 * no, logs in with a wrong password and then with the initial one, and prints what happened.
	 */
	public static class User {
		public static void main(String[] args) {
			try {
				run(args);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			System.exit(0);
		}

		private static void run(String[] args) throws Exception {
			PosProcess.firstStart(() -> {
				try {
					ERPLogin login = PosProcess.waitFor(ERPLogin.class);
					SwingUtilities.invokeAndWait(() -> login.setPassword("WRONG"));
					SwingUtilities.invokeLater(PosProcess.find(login.getContentPane(), AbstractButton.class, TEXTS.getString("general.ok"))::doClick);
					System.out.println("REFUSED " + PosProcess.answer(null, null));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}, args);
			System.out.println("LOGGED " + ERPSingleton.getUserAccount().getUser().getName());
		}
	}
}
