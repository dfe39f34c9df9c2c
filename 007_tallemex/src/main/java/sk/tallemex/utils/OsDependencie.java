package sk.tallemex.utils;

import java.io.IOException;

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

}
