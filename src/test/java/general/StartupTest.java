package general;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import helper.UserAccount;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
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
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sk.tallemex.pos.install.view.InstallDialog;
import sk.tallemex.utils.File;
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
		String code = (String) answer(null, null);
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
		File.copyDirectory(new java.io.File("001_sk/configuration"), dir.resolve("configuration").toFile());
		Path config = dir.resolve("configuration/moneyac.config");
		Files.write(config, edit.apply(new String(Files.readAllBytes(config), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
		File.copyDirectory(new java.io.File("001_sk/install"), dir.resolve("install").toFile());
		String[] command = new String[4 + args.length];
		command[0] = new java.io.File(System.getProperty("java.home"), "bin/java").getPath();
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = User.class.getName();
		System.arraycopy(args, 0, command, 4, args.length);
		Process p = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(p.waitFor(120, TimeUnit.SECONDS), out);
		return out;
	}

	private static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component x : c.getComponents()) {
			if (type.isInstance(x) && (text == null || (x instanceof AbstractButton && text.equals(((AbstractButton) x).getText()))))
				return type.cast(x);
			if (x instanceof Container) {
				T found = find((Container) x, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static <T extends Window> T waitFor(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 1200; i++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return type.cast(w);
			Thread.sleep(50);
		}
		throw new IllegalStateException("no " + type.getName());
	}

	/**
	 * Waits for a message box whose message starts with the given text (any with null), presses
	 * the button with the given text (its only one with null) and returns the message.
	 */
	private static Object answer(String message, String button) throws Exception {
		for (int i = 0; i < 1200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					JOptionPane pane = find(((JDialog) w).getContentPane(), JOptionPane.class, null);
					if (pane != null && (message == null || String.valueOf(pane.getMessage()).startsWith(message))) {
						AbstractButton b = find(pane, AbstractButton.class, button);
						SwingUtilities.invokeLater(b::doClick);
						return pane.getMessage();
					}
				}
			}
			Thread.sleep(50);
		}
		throw new IllegalStateException("no message " + message);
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
			new Thread(() -> startup.main(args)).start();
			final InstallDialog wizard = waitFor(InstallDialog.class);
			wizard.getOther().setName("Test shop");
			wizard.getOther().setIco("12345678");
			final AbstractButton next = find(wizard.getContentPane(), AbstractButton.class, TEXTS.getString("dialog.install.next"));
			while (next.isEnabled())
				SwingUtilities.invokeAndWait(next::doClick);
			SwingUtilities.invokeLater(find(wizard.getContentPane(), AbstractButton.class, TEXTS.getString("dialog.install.finish"))::doClick);
			answer(TEXTS.getString("license.do_you_want_register").split("%")[0], TEXTS.getString("general.no"));

			final ERPLogin login = waitFor(ERPLogin.class);
			final AbstractButton ok = find(login.getContentPane(), AbstractButton.class, TEXTS.getString("general.ok"));
			SwingUtilities.invokeAndWait(() -> login.setPassword("WRONG"));
			SwingUtilities.invokeLater(ok::doClick);
			System.out.println("REFUSED " + answer(null, null));
			SwingUtilities.invokeAndWait(() -> login.setPassword("ADMIN"));
			SwingUtilities.invokeLater(ok::doClick);
			for (int i = 0; i < 600 && !ERPSingleton.getUserAccount().isLogged(); i++)
				Thread.sleep(50);
			System.out.println("LOGGED " + ERPSingleton.getUserAccount().getUser().getName());
		}
	}
}
