/*
 * Finds a fiscal module on the serial ports and copies its settings into a ServiceBean. findFm,
 * installFm and connectFm each build a SerialDriver and a LowLevelFMInterface for a port and
 * baud-rate pair taken from SerialDriver.getAvailableCommPorts() and Constant.BAUD_RATES, then
 * open the port and probe the device. On success the bean is filled: findFm and connectFm call
 * loadFm, and installFm runs its own copy of that reading without the F31–F36 and 161 steps.
 * findAllFm only reports which port answered and closes it again. Every driver shares one static
 * mirror when deviceLog is set, and a returned interface still has its port open.
 */
package sk.tallemex.pegas06.service;

import sk.solnevik.fm.communication.serial.FileSerialCommunicationMirror;
import sk.solnevik.fm.communication.serial.SerialDriver;
import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;
import sk.tallemex.pegas06.service.old.Localization;
import sk.tallemex.pegas06.service.old.ServicePayment;
import sk.tallemex.utils.MsgUtils;

/**
 * All members are static, so callers use the class without creating an instance, and the mirror
 * below is its only shared state.
 */
public class FiscalModule {

	/**
	 * One mirror is shared by every driver created here, so with deviceLog on, the traffic of all
	 * connection attempts in all methods goes to the same mirror object.
	 */
	private static FileSerialCommunicationMirror fileSerialCommunicationMirror = new FileSerialCommunicationMirror();

	/**
	 * A null fmPort allows every available port and a null baudRate allows every rate in
	 * Constant.BAUD_RATES. Ports are scanned in list order and rates in array order, and the first
	 * pair whose probe succeeds wins. Returns null when no pair answers, and then loadFm is not
	 * called.
	 */
	public static LowLevelFMInterface findFm(ServiceBean bdbBean, String fmPort, Integer baudRate, boolean deviceLog,
			ProgressBarTaskListener listener) {
		LowLevelFMInterface fmInterface = null;
		try {
			if (fmInterface != null && fmInterface.isPortInitialized()) {
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		listener.progressChanged(Localization.getString("service.message.initialization") + " ...");
		boolean connected = false;
		// If no ports are reported the loops do nothing and the method returns null.
		final String ports[] = SerialDriver.getAvailableCommPorts();
		for (int i = 0; i < ports.length; i++) {
			// When a port was asked for, all other ports are skipped, so at most one port is
			// tried.
			if (fmPort != null && ports[i].equals(fmPort) == false) {
				continue;
			}
			for (int j = 0; j < Constant.BAUD_RATES.length; j++) {
				if (baudRate != null && baudRate != Constant.BAUD_RATES[j]) {
					continue;
				}
				System.out.println(ports[i] + " [" + Constant.BAUD_RATES[j] + "]");
				listener.progressChanged(Localization.getString("service.message.trying_connet") + " " + ports[i]
						+ " [" + Constant.BAUD_RATES[j] + "]");
				try {
					final SerialDriver serialDriver = new SerialDriver(ports[i], Constant.BAUD_RATES[j], 1);
					// append mirror for serial communication
					if (deviceLog) {
						serialDriver.addMirror(fileSerialCommunicationMirror);
					}
					fmInterface = new LowLevelFMInterface(serialDriver);

					// If the first open fails with -10100, openPort is called once more. An
					// exception from that second call reaches the outer catch like any other
					// failure on this pair.
					try {
						fmInterface.openPort();
					} catch (final Pegas06FMException ex) {
						// retry opening once for this error code
						if (ex.getErrorCode() == -10100) {
							fmInterface.openPort();
						}
					}
					// testDevice is the probe. Reaching the next line means this port and rate
					// answered. Only Pegas06FMException is caught below; any other exception
					// leaves findFm.
					fmInterface.testDevice(1);
					connected = true;
					// This break only ends the baud-rate loop; the connected flag is what ends the
					// port loop.
					break;
				} catch (final Pegas06FMException ex) {
					ex.printStackTrace();
					try {
						// Close errors are ignored so that the scan can go on with the next pair.
						// Nulling the reference stops a failed last attempt from being returned or
						// loaded.
						if (fmInterface != null && fmInterface.isPortInitialized()) {
							System.out.println(ports[i] + " [" + Constant.BAUD_RATES[j] + "]" + "zzz closing");
							fmInterface.closePort();
						}
					} catch (final Exception ex2) {
					}
					fmInterface = null;
				}
			}
			if (connected) {
				break;
			}
		}
		// A non-null value here can only come from a successful probe, because every failed
		// attempt resets the reference to null.
		if (fmInterface != null) {
			loadFm(fmInterface, bdbBean, listener);
		}
		return fmInterface;
	}

	/**
	 * Uses the same port and rate filtering and order as findFm, but returns the name of the first
	 * port whose device answers testDevice, or null. The interface is closed straight away. Unlike
	 * findFm, an openPort failure is not retried.
	 */
	public static String findAllFm(boolean deviceLog, String fmPort, Integer baudRate, ProgressBarTaskListener listener) {
		String port = null;
		LowLevelFMInterface fmInterface = null;
		try {
			if (fmInterface != null && fmInterface.isPortInitialized()) {
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		listener.progressChanged(Localization.getString("service.message.initialization") + " ...");

		final String ports[] = SerialDriver.getAvailableCommPorts();
		for (int i = 0; i < ports.length; i++) {
			if (fmPort != null && ports[i].equals(fmPort) == false) {
				continue;
			}
			for (int j = 0; j < Constant.BAUD_RATES.length; j++) {
				if (baudRate != null && baudRate != Constant.BAUD_RATES[j]) {
					continue;
				}
				System.out.println(ports[i] + " [" + Constant.BAUD_RATES[j] + "]");
				listener.progressChanged(Localization.getString("service.message.trying_connet") + " " + ports[i]
						+ " [" + Constant.BAUD_RATES[j] + "]");
				try {
					final SerialDriver serialDriver = new SerialDriver(ports[i], Constant.BAUD_RATES[j], 1);
					// append mirror for serial communication
					if (deviceLog) {
						serialDriver.addMirror(fileSerialCommunicationMirror);
					}
					fmInterface = new LowLevelFMInterface(serialDriver);
					fmInterface.openPort();
					fmInterface.testDevice(1);
					fmInterface.closePort();
					// The port is recorded only after closePort succeeds. If closing throws, the
					// catch below runs, the port is not recorded, and the search goes on.
					port = ports[i];
					break;
				} catch (final Pegas06FMException ex) {
					try {
						if (fmInterface != null && fmInterface.isPortInitialized()) {
							fmInterface.closePort();
						}
					} catch (final Exception ex2) {
					}
					fmInterface = null;
				}
			}
			if (port != null) {
				break;
			}
		}
		return port;
	}

	/**
	 * Reads the module's variables in a fixed order and writes each one into the bean. Each reply
	 * is split on ';' and data is read from index 1 onward. A Pegas06FMException is reported by
	 * its error code and any other exception by its message, and either one skips every later
	 * step. Fields set before the failure keep their new values, and later ones keep whatever the
	 * bean held before.
	 */
	public static void loadFm(LowLevelFMInterface fmInterface, ServiceBean bdbBean, ProgressBarTaskListener listener) {
		String[] tokens;
		try {
			String fmAns;
			int i;
			listener.progressChanged(Localization.getString("service.message.loading") + " ... E31");
			fmAns = fmInterface.getVariable(1, "E31");
			// String.split drops trailing empty strings, so a reply whose last fields are empty
			// gives a shorter array, which is why the lengths are checked. Example: "E31;123;456"
			// sets the serial number to "123" and Ico to "456", and Dic and Dkp stay "".
			tokens = fmAns.split(";");
			// sn
			// ico
			// dic
			// dkp
			bdbBean.setSerialNumber("");
			// All four fields are cleared first, so values from a previously loaded device do not
			// remain when the reply is short.
			bdbBean.setIco("");
			bdbBean.setDic("");
			bdbBean.setDkp("");
			if (tokens.length > 1) {
				bdbBean.setSerialNumber(tokens[1]);
				if (tokens.length > 2) {
					bdbBean.setIco(tokens[2]);
					if (tokens.length > 3) {
						bdbBean.setDic(tokens[3]);
						if (tokens.length > 4) {
							bdbBean.setDkp(tokens[4].trim());
						}
					}
				}
			}

			listener.progressChanged(Localization.getString("service.message.loading") + " ... 151");
			fmAns = fmInterface.getVariable(1, "151");
			tokens = fmAns.split(";");
			// 1 ...... mena euro / sk
			// 2 ...... platitel / neplatitel DPH
			// 3 ......kontrola celkovej sumy
			// 4 ......rezim euro
			// 5 ......tlac vaz. kodu
			// 6 ......automaticke D
			// 7 ......automaticke strhavanie
			// 8 ......bezpecnostny rezim
			try {
				// A blank field stores null. Otherwise it is parsed as a float, and if parsing
				// fails an error is shown and null is stored, so loading still goes on.
				if (tokens[1].trim().equals("")) {
					bdbBean.setEuro(null);
				} else {
					bdbBean.setEuro(Float.parseFloat(tokens[1]));
				}
			} catch (final NumberFormatException ex) {
				MsgUtils.error(Localization.getString("error.reading_fm_value_euro") + " ["
						+ tokens[1] + "]");
				bdbBean.setEuro(null);
			}
			// Here a "1" turns the flag off and any other value, including an empty field, turns
			// it on. AutomaticDisplay and AutomaticStrip work the same way. ControlTotalSum,
			// EuroMode, PrintBarCode and SafeMode work the other way round.
			if (tokens[2].equals("1")) {
				bdbBean.setPlatcaDPH(false);
			} else {
				bdbBean.setPlatcaDPH(true);
			}
			if (tokens[3].equals("1")) {
				bdbBean.setControlTotalSum(true);
			} else {
				bdbBean.setControlTotalSum(false);
			}

			if (tokens[4].equals("1")) {
				bdbBean.setEuroMode(true);
			} else {
				bdbBean.setEuroMode(false);
			}

			if (tokens[5].equals("1")) {
				bdbBean.setPrintBarCode(true);
			} else {
				bdbBean.setPrintBarCode(false);
			}

			if (tokens[6].equals("1")) {
				bdbBean.setAutomaticDisplay(false);
			} else {
				bdbBean.setAutomaticDisplay(true);
			}

			if (tokens[7].equals("1")) {
				bdbBean.setAutomaticStrip(false);
			} else {
				bdbBean.setAutomaticStrip(true);
			}
			// The ninth field may be missing. The index exception is then swallowed and SafeMode
			// keeps its earlier value. A missing field among indexes 2 to 7 is not guarded and
			// reaches the outer catch.
			try {
				if (tokens[8].equals("1")) {
					bdbBean.setSafeMode(true);
				} else {
					bdbBean.setSafeMode(false);
				}
			} catch (final Exception ex) {
			}

			listener.progressChanged(Localization.getString("service.message.loading") + " ... 121");
			fmAns = fmInterface.getVariable(1, "121");
			tokens = fmAns.split(";");
			// Variables 121 to 125 fill VAT rates A to E in the same way: blank gives null,
			// otherwise Integer.parseInt, and a failed parse shows an error and stores null.
			// Integer.parseInt does not trim, so a value with spaces around it also ends up as
			// null.
			try {
				if (tokens[1].trim().equals("")) {
					bdbBean.setVatA(null);
				} else {
					bdbBean.setVatA(Integer.parseInt(tokens[1]));
				}
			} catch (final NumberFormatException ex) {
				MsgUtils.error(Localization.getString("error.reading_fm_value_vat") + " [A:" + tokens[1] + "]");
				bdbBean.setVatA(null);
			}

			listener.progressChanged(Localization.getString("service.message.loading") + " ... 122");
			fmAns = fmInterface.getVariable(1, "122");
			tokens = fmAns.split(";");
			try {
				if (tokens[1].trim().equals("")) {
					bdbBean.setVatB(null);
				} else {
					bdbBean.setVatB(Integer.parseInt(tokens[1]));
				}
			} catch (final NumberFormatException ex) {
				MsgUtils.error(Localization.getString("error.reading_fm_value_vat") + " [B:" + tokens[1] + "]");
				bdbBean.setVatB(null);
			}

			listener.progressChanged(Localization.getString("service.message.loading") + " ... 123");
			fmAns = fmInterface.getVariable(1, "123");
			tokens = fmAns.split(";");
			try {
				if (tokens[1].trim().equals("")) {
					bdbBean.setVatC(null);
				} else {
					bdbBean.setVatC(Integer.parseInt(tokens[1]));
				}
			} catch (final NumberFormatException ex) {
				MsgUtils.error(Localization.getString("error.reading_fm_value_vat") + " [C:" + tokens[1] + "]");
				bdbBean.setVatC(null);
			}

			listener.progressChanged(Localization.getString("service.message.loading") + " ... 124");
			fmAns = fmInterface.getVariable(1, "124");
			tokens = fmAns.split(";");
			try {
				if (tokens[1].trim().equals("")) {
					bdbBean.setVatD(null);
				} else {
					bdbBean.setVatD(Integer.parseInt(tokens[1]));
				}
			} catch (final NumberFormatException ex) {
				MsgUtils.error(Localization.getString("error.reading_fm_value_vat") + " [D:" + tokens[1] + "]");
				bdbBean.setVatD(null);
			}

			listener.progressChanged(Localization.getString("service.message.loading") + " ... 125");
			fmAns = fmInterface.getVariable(1, "125");
			tokens = fmAns.split(";");
			try {
				if (tokens[1].trim().equals("")) {
					bdbBean.setVatE(null);
				} else {
					bdbBean.setVatE(Integer.parseInt(tokens[1]));
				}
			} catch (final NumberFormatException ex) {
				MsgUtils.error(Localization.getString("error.reading_fm_value_vat") + " [E:" + tokens[1] + "]");
				bdbBean.setVatE(null);
			}

			// The payments are cleared before the version switch, so a version not listed in
			// either group leaves the list empty.
			bdbBean.getPayments().clear();
			switch (fmInterface.getVersion()) {
			case LowLevelFMInterface.VERSION_1:
			case LowLevelFMInterface.VERSION_2:
			case LowLevelFMInterface.VERSION_2_10:
			case LowLevelFMInterface.VERSION_2_14:
			case LowLevelFMInterface.VERSION_2_15:
				listener.progressChanged(Localization.getString("service.message.loading") + " ... E41");
				fmAns = fmInterface.getVariable(1, "E41");
				tokens = fmAns.split(";");
				bdbBean.getPayments().clear();
				// After token 0 the reply holds groups of three: code, minimum coin, overpay flag.
				// For example "E41;1;0.01;0;2;0.05;1" gives payment 1 (0.01, overpay true) and
				// payment 2 (0.05, overpay false). A group that fails to parse is reported and
				// skipped. An incomplete last group raises an index exception, which the outer
				// catch handles.
				for (int idx = 1; idx < tokens.length; idx += 3) {
					try {
						final ServicePayment payment = new ServicePayment();
						payment.setPaymentCode(Integer.parseInt(tokens[idx]));
						payment.setMinCoin(Float.parseFloat(tokens[idx + 1]));
						if (tokens[idx + 2].equals("0")) {
							payment.setOverpay(true);
						} else {
							payment.setOverpay(false);
						}
						payment.setPaymentName("");
						bdbBean.getPayments().add(payment);
					} catch (final NumberFormatException ex) {
						MsgUtils.error(
								Localization.getString("error.reading_fm_value_payment") + " [" + fmAns
										+ "]");
					}
				}
				break;
			case LowLevelFMInterface.VERSION_2_16:
			case LowLevelFMInterface.VERSION_2_19:
				// Slots holding null are skipped. The payment code is the array index plus one, so
				// "1" to "8" give codes 1 to 8 and "G" at index 15 gives code 16, read from
				// variable "E7G".
				final String codes[] = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", null,
						null, null, null, null, null, null, "G" };
				for (i = 0; i < codes.length; i++) {
					if (codes[i] != null) {
						final String code = "E7" + codes[i];
						listener.progressChanged(Localization.getString("service.message.loading") + " ... " + code);
						fmAns = fmInterface.getVariable(1, code);
						tokens = fmAns.split(";");
						final ServicePayment payment = new ServicePayment();
						payment.setPaymentName(tokens[1]);
						payment.setPaymentCode(i + 1);
						try {
							// If the minimum coin does not parse, the error is ignored and the
							// payment keeps whatever value ServicePayment starts with.
							payment.setMinCoin(Float.parseFloat(tokens[2]));
						} catch (final Exception ex) {
						}
						if (tokens[3].equals("0")) {
							payment.setOverpay(true);
						} else {
							payment.setOverpay(false);
						}
						bdbBean.getPayments().add(payment);
					}
				}
				break;
			}

			// Every listed version except VERSION_1 also reads the header lines and variable 161.
			if (fmInterface.getVersion() == LowLevelFMInterface.VERSION_2
					|| fmInterface.getVersion() == LowLevelFMInterface.VERSION_2_10
					|| fmInterface.getVersion() == LowLevelFMInterface.VERSION_2_14
					|| fmInterface.getVersion() == LowLevelFMInterface.VERSION_2_15
					|| fmInterface.getVersion() == LowLevelFMInterface.VERSION_2_16
					|| fmInterface.getVersion() == LowLevelFMInterface.VERSION_2_19) {
				listener.progressChanged(Localization.getString("service.message.loading") + " ... F31");
				// The suffix ";;;X" keeps empty trailing fields from being dropped by split, so
				// indexes 1 to 3 always exist. Example: a bare reply "F31" becomes "F31;;;X",
				// giving ["F31", "", "", "X"], and header 1 is set to "".
				fmAns = fmInterface.getVariable(1, "F31") + ";;;X";
				tokens = fmAns.split(";");
				bdbBean.setHeader1(tokens[1]);

				listener.progressChanged(Localization.getString("service.message.loading") + " ... F32");
				fmAns = fmInterface.getVariable(1, "F32") + ";;;X";
				tokens = fmAns.split(";");
				bdbBean.setHeader2(tokens[1]);

				listener.progressChanged(Localization.getString("service.message.loading") + " ... F33");
				fmAns = fmInterface.getVariable(1, "F33") + ";;;X";
				tokens = fmAns.split(";");
				bdbBean.setHeader3(tokens[1]);

				listener.progressChanged(Localization.getString("service.message.loading") + " ... F34");
				fmAns = fmInterface.getVariable(1, "F34") + ";;;X";
				tokens = fmAns.split(";");
				bdbBean.setHeader4(tokens[1]);

				listener.progressChanged(Localization.getString("service.message.loading") + " ... F35");
				fmAns = fmInterface.getVariable(1, "F35") + ";;;X";
				tokens = fmAns.split(";");
				bdbBean.setHeader5(tokens[1]);

				listener.progressChanged(Localization.getString("service.message.loading") + " ... F36");
				fmAns = fmInterface.getVariable(1, "F36") + ";;;X";
				tokens = fmAns.split(";");
				bdbBean.setHeader6(tokens[1]);

				listener.progressChanged(Localization.getString("service.message.loading") + " ... 161");
				fmAns = fmInterface.getVariable(1, "161")
						+ ";;;X";
				tokens = fmAns.split(";");
				// 1 control heslom cisloPC
				// 2 kontrola PC
				// 3 bude sa dat dplnit UCR cislo a hodiny po zaverke dna

				bdbBean.setControlPasswordForSetVat(true);
				// Each flag gets its default first and is changed only when its field is exactly
				// "1". Example: reply "161;1" becomes "161;1;;;X", which gives
				// ControlPasswordForSetVat false, ControlPC true and CanOpenNextDayAfterClosure
				// false.
				if (tokens[1].equals("1")) {
					bdbBean.setControlPasswordForSetVat(false);
				}
				bdbBean.setControlPC(true);
				if (tokens[2].equals("1")) {
					bdbBean.setControlPC(false);
				}
				bdbBean.setCanOpenNextDayAfterClosure(false);
				if (tokens[3].equals("1")) {
					bdbBean.setCanOpenNextDayAfterClosure(true);
				}
			}

			listener.progressChanged(Localization.getString("service.message.loading") + " ... F11");
			fmAns = fmInterface.getVariable(1, "F11");
			tokens = fmAns.split(";");
			// F11 must have at least seven fields. A shorter reply raises an index exception, the
			// outer catch handles it, and the version below is not set.
			bdbBean.setDeviceState(tokens[5]);
			bdbBean.setDeviceMode(tokens[6]);

			// The eighth field is stored as the version text. For version numbers of 219 or above
			// it is replaced by the number and revision, for example 219 with revision 3 gives
			// "219 R3". Without that field the version is set to "".
			if (tokens.length > 7 && tokens[7] != null) {
				bdbBean.setFmVersion(tokens[7]);
				if (fmInterface.getVersionNumber() >= 219) {
					bdbBean.setFmVersion(fmInterface.getVersionNumber() + " R" + fmInterface.getRevisionNumber());
				}
			} else {
				bdbBean.setFmVersion("");
			}

		} catch (final Pegas06FMException ex) {
			// The error code alone is shown as text, and whatever the bean held for the steps not
			// reached is left as it was.
			MsgUtils.error(ex.getErrorCode() + "");
		} catch (final Exception ex) {
			MsgUtils.error(ex.getMessage());
		}
	}

	/**
	 * Tries every port at every rate, with no filter, and uses a read of variable E51 as the probe
	 * instead of testDevice. It then loads the bean inline, which skips the header and 161 steps
	 * that loadFm runs. Returns the open interface, or null when no pair answered.
	 */
	public static LowLevelFMInterface installFm(ServiceBean bdbBean, boolean deviceLog,
			ProgressBarTaskListener listener) {
		LowLevelFMInterface fmInterface = null;
		try {
			if (fmInterface != null && fmInterface.isPortInitialized()) {
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		listener.progressChanged(Localization.getString("service.message.initialization") + " ...");
		boolean connected = false;
		final String ports[] = SerialDriver.getAvailableCommPorts();
		for (int i = 0; i < ports.length; i++) {
			for (int j = 0; j < Constant.BAUD_RATES.length; j++) {
				System.out.println(ports[i] + " [" + Constant.BAUD_RATES[j] + "]");
				listener.progressChanged(Localization.getString("service.message.trying_connet") + " " + ports[i]
						+ " [" + Constant.BAUD_RATES[j] + "]");
				try {
					final SerialDriver serialDriver = new SerialDriver(ports[i], Constant.BAUD_RATES[j], 1);
					// append mirror for serial communication
					if (deviceLog) {
						serialDriver.addMirror(fileSerialCommunicationMirror);
					}
					fmInterface = new LowLevelFMInterface(serialDriver);
					fmInterface.openPort();
					// The E51 reply is thrown away; the probe counts as passed when this call does
					// not throw.
					fmInterface.getVariable(1, "E51");
					connected = true;
					break;
				} catch (final Pegas06FMException ex) {
					try {
						if (fmInterface != null && fmInterface.isPortInitialized()) {
							fmInterface.closePort();
						}
					} catch (final Exception ex2) {
					}
					fmInterface = null;
				}
			}
			if (connected) {
				break;
			}
		}
		// The code from here on matches loadFm step for step, apart from the F31–F36 and 161
		// block. A change to how replies are parsed has to be made in both places.
		if (fmInterface != null) {
			String[] tokens;
			try {
				String fmAns;
				int i;
				listener.progressChanged(Localization.getString("service.message.loading") + " ... E31");
				fmAns = fmInterface.getVariable(1, "E31");
				// Split drops trailing empty fields, so only the fields actually present overwrite
				// the cleared values.
				tokens = fmAns.split(";");
				// sn
				// ico
				// dic
				// dkp
				bdbBean.setSerialNumber("");
				bdbBean.setIco("");
				bdbBean.setDic("");
				bdbBean.setDkp("");
				if (tokens.length > 1) {
					bdbBean.setSerialNumber(tokens[1]);
					if (tokens.length > 2) {
						bdbBean.setIco(tokens[2]);
						if (tokens.length > 3) {
							bdbBean.setDic(tokens[3]);
							if (tokens.length > 4) {
								bdbBean.setDkp(tokens[4].trim());
							}
						}
					}
				}

				listener.progressChanged(Localization.getString("service.message.loading") + " ... 151");
				fmAns = fmInterface.getVariable(1,
						"151");
				tokens = fmAns.split(";");
				// 1 ...... mena euro / sk
				// 2 ...... platitel / neplatitel DPH
				// 3 ......kontrola celkovej sumy
				// 4 ......rezim euro
				// 5 ......tlac vaz. kodu
				// 6 ......automaticke D
				// 7 ......automaticke strhavanie
				// 8 ......bezpecnostny rezim
				try {
					if (tokens[1].trim().equals("")) {
						bdbBean.setEuro(null);
					} else {
						bdbBean.setEuro(Float.parseFloat(tokens[1]));
					}
				} catch (final NumberFormatException ex) {
					MsgUtils.error(Localization.getString("error.reading_fm_value_euro") + " ["
							+ tokens[1] + "]");
					bdbBean.setEuro(null);
				}
				// Same inverted meaning as in loadFm: "1" stores false for PlatcaDPH,
				// AutomaticDisplay and AutomaticStrip.
				if (tokens[2].equals("1")) {
					bdbBean.setPlatcaDPH(false);
				} else {
					bdbBean.setPlatcaDPH(true);
				}
				if (tokens[3].equals("1")) {
					bdbBean.setControlTotalSum(true);
				} else {
					bdbBean.setControlTotalSum(false);
				}

				if (tokens[4].equals("1")) {
					bdbBean.setEuroMode(true);
				} else {
					bdbBean.setEuroMode(false);
				}

				if (tokens[5].equals("1")) {
					bdbBean.setPrintBarCode(true);
				} else {
					bdbBean.setPrintBarCode(false);
				}

				if (tokens[6].equals("1")) {
					bdbBean.setAutomaticDisplay(false);
				} else {
					bdbBean.setAutomaticDisplay(true);
				}

				if (tokens[7].equals("1")) {
					bdbBean.setAutomaticStrip(false);
				} else {
					bdbBean.setAutomaticStrip(true);
				}
				// A missing ninth field is ignored and SafeMode keeps its earlier value.
				try {
					if (tokens[8].equals("1")) {
						bdbBean.setSafeMode(true);
					} else {
						bdbBean.setSafeMode(false);
					}
				} catch (final Exception ex) {
				}

				listener.progressChanged(Localization.getString("service.message.loading") + " ... 121");
				fmAns = fmInterface.getVariable(1,
						"121");
				tokens = fmAns.split(";");
				// Blank gives null; a value that does not parse shows an error and also stores
				// null.
				try {
					if (tokens[1].trim().equals("")) {
						bdbBean.setVatA(null);
					} else {
						bdbBean.setVatA(Integer.parseInt(tokens[1]));
					}
				} catch (final NumberFormatException ex) {
					MsgUtils.error(Localization.getString("error.reading_fm_value_vat") + " [A:" + tokens[1] + "]");
					bdbBean.setVatA(null);
				}

				listener.progressChanged(Localization.getString("service.message.loading") + " ... 122");
				fmAns = fmInterface.getVariable(1,
						"122");
				tokens = fmAns.split(";");
				try {
					if (tokens[1].trim().equals("")) {
						bdbBean.setVatB(null);
					} else {
						bdbBean.setVatB(Integer.parseInt(tokens[1]));
					}
				} catch (final NumberFormatException ex) {
					MsgUtils.error(Localization.getString("error.reading_fm_value_vat") + " [B:" + tokens[1] + "]");
					bdbBean.setVatB(null);
				}

				listener.progressChanged(Localization.getString("service.message.loading") + " ... 123");
				fmAns = fmInterface.getVariable(1,
						"123");
				tokens = fmAns.split(";");
				try {
					if (tokens[1].trim().equals("")) {
						bdbBean.setVatC(null);
					} else {
						bdbBean.setVatC(Integer.parseInt(tokens[1]));
					}
				} catch (final NumberFormatException ex) {
					MsgUtils.error(Localization.getString("error.reading_fm_value_vat") + " [C:" + tokens[1] + "]");
					bdbBean.setVatC(null);
				}

				listener.progressChanged(Localization.getString("service.message.loading") + " ... 124");
				fmAns = fmInterface.getVariable(1,
						"124");
				tokens = fmAns.split(";");
				try {
					if (tokens[1].trim().equals("")) {
						bdbBean.setVatD(null);
					} else {
						bdbBean.setVatD(Integer.parseInt(tokens[1]));
					}
				} catch (final NumberFormatException ex) {
					MsgUtils.error(Localization.getString("error.reading_fm_value_vat") + " [D:" + tokens[1] + "]");
					bdbBean.setVatD(null);
				}

				listener.progressChanged(Localization.getString("service.message.loading") + " ... 125");
				fmAns = fmInterface.getVariable(1,
						"125");
				tokens = fmAns.split(";");
				try {
					if (tokens[1].trim().equals("")) {
						bdbBean.setVatE(null);
					} else {
						bdbBean.setVatE(Integer.parseInt(tokens[1]));
					}
				} catch (final NumberFormatException ex) {
					MsgUtils.error(Localization.getString("error.reading_fm_value_vat") + " [E:" + tokens[1] + "]");
					bdbBean.setVatE(null);
				}

				// Cleared before the switch, so a version outside both groups leaves no payments.
				bdbBean.getPayments().clear();
				switch (fmInterface.getVersion()) {
				case LowLevelFMInterface.VERSION_1:
				case LowLevelFMInterface.VERSION_2:
				case LowLevelFMInterface.VERSION_2_10:
				case LowLevelFMInterface.VERSION_2_14:
				case LowLevelFMInterface.VERSION_2_15:
					listener.progressChanged(Localization.getString("service.message.loading") + " ... E41");
					fmAns = fmInterface.getVariable(1, "E41");
					tokens = fmAns.split(";");
					bdbBean.getPayments().clear();
					// Same groups of three as in loadFm. A flag of "0" means overpay is allowed. A
					// group whose number does not parse is reported and skipped.
					for (int idx = 1; idx < tokens.length; idx += 3) {
						try {
							final ServicePayment payment = new ServicePayment();
							payment.setPaymentCode(Integer.parseInt(tokens[idx]));
							payment.setMinCoin(Float.parseFloat(tokens[idx + 1]));
							if (tokens[idx + 2].equals("0")) {
								payment.setOverpay(true);
							} else {
								payment.setOverpay(false);
							}
							payment.setPaymentName("");
							bdbBean.getPayments().add(payment);
						} catch (final NumberFormatException ex) {
							MsgUtils.error(
									Localization.getString("error.reading_fm_value_payment") + " [" + fmAns
											+ "]");
						}
					}
					break;
				case LowLevelFMInterface.VERSION_2_16:
				case LowLevelFMInterface.VERSION_2_19:
					final String codes[] = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", null, null, null,
							null, null, null, null, "G" };
					// The payment code comes from the slot position, so "G" in the last of the 16
					// slots gives code 16.
					for (i = 0; i < codes.length; i++) {
						if (codes[i] != null) {
							final String code = "E7" + codes[i];
							listener.progressChanged(
									Localization.getString("service.message.loading") + " ... " + code);
							fmAns = fmInterface.getVariable(1, code);
							tokens = fmAns.split(";");
							final ServicePayment payment = new ServicePayment();
							payment.setPaymentName(tokens[1]);
							payment.setPaymentCode(i + 1);
							try {
								payment.setMinCoin(Float.parseFloat(tokens[2]));
							} catch (final Exception ex) {
							}
							if (tokens[3].equals("0")) {
								payment.setOverpay(true);
							} else {
								payment.setOverpay(false);
							}
							bdbBean.getPayments().add(payment);
						}
					}
					break;
				}

				// The F11 reply needs at least seven fields. If it is shorter, the catch below
				// handles the error and the version is not set.
				listener.progressChanged(Localization.getString("service.message.loading") + " ... F11");
				fmAns = fmInterface.getVariable(1, "F11");
				tokens = fmAns.split(";");
				bdbBean.setDeviceState(tokens[5]);
				bdbBean.setDeviceMode(tokens[6]);

				if (tokens.length > 7 && tokens[7] != null) {
					bdbBean.setFmVersion(tokens[7]);
					// From version number 219 the stored text comes from the interface instead of
					// the reply, for example "219 R3".
					if (fmInterface.getVersionNumber() >= 219) {
						bdbBean.setFmVersion(fmInterface.getVersionNumber() + " R" + fmInterface.getRevisionNumber());
					}
				} else {
					bdbBean.setFmVersion("");
				}

			} catch (final Pegas06FMException ex) {
				// Load errors are only reported. The interface is still returned even though the
				// bean is only partly filled.
				MsgUtils.error(ex.getErrorCode() + "");
			} catch (final Exception ex) {
				MsgUtils.error(ex.getMessage());
			}
		}
		return fmInterface;
	}

	/**
	 * Connects only to the named port. A null rate allows every entry in Constant.BAUD_RATES. The
	 * probe is an E51 read, then loadFm fills the bean. Returns the open interface on success,
	 * otherwise null.
	 */
	public static LowLevelFMInterface connectFm(final String fiscalModulePort, final Integer fiscalModuleBaudRate,
			ServiceBean bdbBean, boolean deviceLog, ProgressBarTaskListener listener) {
		LowLevelFMInterface fmInterface = null;
		try {
			if (fmInterface != null && fmInterface.isPortInitialized()) {
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		listener.progressChanged(Localization.getString("service.message.initialization") + " ...");
		// Prints the requested port to standard output before connecting.
		System.out.println(fiscalModulePort);
		// only the first matching baud rate is tried
		for (int j = 0; j < Constant.BAUD_RATES.length; j++) {
			// A rate that does not match the requested one is skipped without an attempt.
			if (fiscalModuleBaudRate != null && fiscalModuleBaudRate != Constant.BAUD_RATES[j]) {
				continue;
			}
			listener.progressChanged(Localization.getString("service.message.trying_connet") + " "
					+ fiscalModulePort + " [" + Constant.BAUD_RATES[j] + "]");
			try {
				final SerialDriver serialDriver = new SerialDriver(fiscalModulePort, Constant.BAUD_RATES[j], 1);
				// append mirror for serial communication
				if (deviceLog) {
					serialDriver.addMirror(fileSerialCommunicationMirror);
				}
				fmInterface = new LowLevelFMInterface(serialDriver);
				fmInterface.openPort();
				fmInterface.getVariable(1, "E51");
				// loadFm catches and reports its own errors, so the catch below only covers
				// creating the driver, opening the port and the E51 probe. A returned interface
				// does not mean every value was loaded.
				loadFm(fmInterface, bdbBean, listener);
				return fmInterface;
			} catch (final Pegas06FMException ex) {
				try {
					if (fmInterface != null && fmInterface.isPortInitialized()) {
						// Close errors are ignored and the reference is cleared, so nothing
						// half-open is returned.
						fmInterface.closePort();
					}
				} catch (final Exception ex2) {
				}
				fmInterface = null;
			}
			break;
		}
		// Reached after the single failed attempt, or when no entry in Constant.BAUD_RATES matches
		// the requested rate.
		return null;
	}

}
