package sk.tallemex.utils;

import java.awt.Toolkit;
import java.io.IOException;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import org.xvolks.jnative.JNative;

public class OsDependencie {

	/**
	 * Zaregistruje zadany program ako shell vo Windows.
	 * 
	 * @param shellName
	 */
	public static void registerAsShell(String shellName) {

		if (JNative.isWindows()) {

			sk.tallemex.utils.Registry.setValue(sk.tallemex.utils.Registry.HKEY_LOCAL_MACHINE,
					"SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\Winlogon", "Shell", shellName,
					sk.tallemex.utils.Registry.REG_SZ);

		} else if (JNative.isLinux()) {

		}

	}

	/**
	 * Vrati ci sa jedna o windows.
	 * 
	 * @return
	 */
	public static boolean isWindows() {
		return JNative.isWindows();
	}

	/**
	 * Vrati ci sa jedna o linux.
	 * 
	 * @return
	 */
	public static boolean isLinux() {
		return JNative.isLinux();
	}

	/**
	 * Nastavi default shell
	 * 
	 * 
	 */
	public static void setDefaultShell() {

		if (JNative.isWindows()) {

			sk.tallemex.utils.Registry.setValue(sk.tallemex.utils.Registry.HKEY_LOCAL_MACHINE,
					"SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\Winlogon", "Shell", "Explorer.exe",
					sk.tallemex.utils.Registry.REG_SZ);

		} else if (JNative.isLinux()) {

		}

	}

	/**
	 * Spusti klavesnicu na obrazovke (osk).
	 * 
	 * 
	 */
	public static void runOSK() {

		if (JNative.isWindows()) {

			try {
				Runtime.getRuntime().exec("osk.exe");
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else if (JNative.isLinux()) {

		}

	}

	/**
	 * Spusti shell
	 * 
	 * 
	 */
	public static void runOSS() {

		if (JNative.isWindows()) {

			try {
				Runtime.getRuntime().exec("Explorer.exe");
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else if (JNative.isLinux()) {

		}

	}

	/**
	 * Spusti nastavenie sietovych pripojeni.
	 * 
	 * 
	 */
	public static void runNetworkConnection() {

		if (JNative.isWindows()) {

			try {
				Runtime.getRuntime().exec("control.exe ncpa.cpl");
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else if (JNative.isLinux()) {

		}

	}

	/**
	 * Vypne (1), restartuje (2) alebo uspi (3) operacny system.
	 * 
	 * @param mode
	 */
	public static void shutdownOS(int mode) {

		if (JNative.isWindows()) {

			try {
				switch (mode) {
				case 1:
					Runtime.getRuntime().exec("shutdown.exe -s -t 0");
					break;
				case 2:
					Runtime.getRuntime().exec("shutdown.exe -r -t 0");
					break;
				case 3:
					Runtime.getRuntime().exec("shutdown.exe -h");
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else if (JNative.isLinux()) {

		}

	}

	/**
	 * Zapne alebo vypne NUM LOCK, CAPS LOCK, SCROLL LOCK.
	 * 
	 * @param keyCode
	 *            KeyEvent.VK_NUM_LOCK, VK_CAPS_LOCK, VK_SCROLL_LOCK
	 * @param on
	 */
	public static void setLockingKeyState(int keyCode, boolean on) {
		try {
			Toolkit.getDefaultToolkit().setLockingKeyState(keyCode, on);
		} catch (Exception e) {
			// the platform does not let the key state be set
		}
	}

	/**
	 * Spusti zadany prikaz; prazdny prikaz nerobi nic.
	 * 
	 * @param command
	 */
	public static void executeCommand(String command) {
		if (command == null || command.trim().length() == 0) {
			return;
		}
		try {
			Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Vrati identifikator pocitaca: vo Windows seriove cislo zadaneho disku, v Linuxe machine-id
	 * systemu, inak MAC adresu prveho sietoveho rozhrania. Ak ho nezisti, vrati prazdny retazec.
	 * 
	 * @param drive
	 *            pismeno disku
	 * @return
	 */
	public static String getHwId(String drive) {

		if (JNative.isWindows()) {
			return DiskUtils.getSerialNumber(drive);
		}

		if (JNative.isLinux()) {
			for (String name : new String[] { "/etc/machine-id", "/var/lib/dbus/machine-id" }) {
				try {
					Path path = Paths.get(name);
					if (Files.isReadable(path)) {
						String id = new String(Files.readAllBytes(path)).trim();
						if (id.length() > 0) {
							return id;
						}
					}
				} catch (IOException e) {
					// next source
				}
			}
		}

		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (!ni.isLoopback() && mac != null && mac.length > 0) {
					StringBuilder sb = new StringBuilder();
					for (byte b : mac) {
						sb.append(String.format("%02X", b));
					}
					return sb.toString();
				}
			}
		} catch (Exception e) {
			// no network interface
		}

		return "";
	}

}
