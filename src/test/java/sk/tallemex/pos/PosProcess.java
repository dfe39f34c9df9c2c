package sk.tallemex.pos;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.function.UnaryOperator;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import general.ERPSingleton;
import general.startup;
import sk.tallemex.pos.install.view.InstallDialog;
import sk.tallemex.utils.File;
import view.standard.ERPLogin;

/**
 * A POS in its own process and working folder (the folder is where it reads and writes), on its
 * first start: the install wizard creates the database, the trial notice is answered no and the
 * initial administrator logs in.
 */
public class PosProcess {

	private static final ResourceBundle TEXTS = ResourceBundle.getBundle("moneyac", new Locale("sk"));

	/**
	 * Lays out the POS's shipped configuration in dir, with moneyac.config changed by edit, and
	 * starts main (a class whose main calls {@link #firstStart}) there with args; its output goes to
	 * dir/out.log.
	 */
	public static Process start(Path dir, UnaryOperator<String> edit, Class<?> main, String... args) throws Exception {
		File.copyDirectory(new java.io.File("001_sk/configuration"), dir.resolve("configuration").toFile());
		File.copyDirectory(new java.io.File("001_sk/install"), dir.resolve("install").toFile());
		Path config = dir.resolve("configuration/moneyac.config");
		Files.write(config, edit.apply(new String(Files.readAllBytes(config), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
		java.util.List<String> command = new java.util.ArrayList<>(java.util.Arrays.asList(new java.io.File(System.getProperty("java.home"),
				"bin/java").getPath(), "-cp", System.getProperty("java.class.path"), main.getName()));
		command.addAll(java.util.Arrays.asList(args));
		return new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(dir.resolve("out.log").toFile()).start();
	}

	public static String output(Path dir) throws Exception {
		return new String(Files.readAllBytes(dir.resolve("out.log")), StandardCharsets.UTF_8);
	}

	/** In the POS's process: first start (with startup's args) up to the login window, beforeLogin, then the login. */
	public static void firstStart(Runnable beforeLogin, String... args) throws Exception {
		firstStart(wizard -> {}, beforeLogin, args);
	}

	/** As {@link #firstStart(Runnable, String...)}, with the wizard's own choices made by choose before it is clicked through. */
	public static void firstStart(java.util.function.Consumer<InstallDialog> choose, Runnable beforeLogin, String... args) throws Exception {
		new Thread(() -> startup.main(args)).start();
		InstallDialog wizard = waitFor(InstallDialog.class);
		wizard.getOther().setName("Test restaurant");
		wizard.getOther().setIco("12345678");
		SwingUtilities.invokeAndWait(() -> choose.accept(wizard));
		AbstractButton next = find(wizard.getContentPane(), AbstractButton.class, TEXTS.getString("dialog.install.next"));
		while (next.isEnabled())
			SwingUtilities.invokeAndWait(next::doClick);
		SwingUtilities.invokeLater(find(wizard.getContentPane(), AbstractButton.class, TEXTS.getString("dialog.install.finish"))::doClick);
		answer(TEXTS.getString("license.do_you_want_register").split("%")[0], TEXTS.getString("general.no"));
		ERPLogin login = waitFor(ERPLogin.class);
		beforeLogin.run();
		SwingUtilities.invokeAndWait(() -> login.setPassword("ADMIN"));
		SwingUtilities.invokeLater(find(login.getContentPane(), AbstractButton.class, TEXTS.getString("general.ok"))::doClick);
		while (ERPSingleton.getUserAccount() == null || !ERPSingleton.getUserAccount().isLogged())
			Thread.sleep(50);
		System.out.println("LOGGED IN");
	}

	public static <T extends Component> T find(Container c, Class<T> type, String text) {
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

	public static <T extends Window> T waitFor(Class<T> type) throws InterruptedException {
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
	public static Object answer(String message, String button) throws Exception {
		for (int i = 0; i < 1200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					JOptionPane pane = find(((JDialog) w).getContentPane(), JOptionPane.class, null);
					if (pane != null && (message == null || String.valueOf(pane.getMessage()).startsWith(message))) {
						SwingUtilities.invokeLater(find(pane, AbstractButton.class, button)::doClick);
						return pane.getMessage();
					}
				}
			}
			Thread.sleep(50);
		}
		throw new IllegalStateException("no message " + message);
	}
}
