/*
 * Backs the service windows: it holds the link to the fiscal module (fmInterface), the editable
 * ServiceBean profile, the login state and the text of the last failure. main reads command-line
 * switches, loads the localized texts, can resize fonts, then builds the controller and attaches a
 * full or small window as panel, which later calls back into it. Most module methods share one
 * shape: register the caller's communication listener, send one command with deviceNumber (and
 * adminPassword where needed), turn a module exception into lastError and false, and remove the
 * listener in finally. Longer jobs run as tasks inside a ProgressBar owned by the panel's window.
 */
package sk.tallemex.pegas06.service;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FontUIResource;

import sk.solnevik.fm.pegas06.FMUtil;
import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;
import sk.tallemex.pegas06.cardreader.CardReader;
import sk.tallemex.pegas06.cardreader.WindowsCardReader;
import sk.tallemex.pegas06.service.old.Localization;
import sk.tallemex.pegas06.service.old.ServicePayment;
import sk.tallemex.pegas06.service.ui.ChangePasswordDialog;
import sk.tallemex.pegas06.service.ui.CopySDCardDialog;
import sk.tallemex.pegas06.service.ui.LoginDialog;
import sk.tallemex.pegas06.service.ui.ServiceFrameFull;
import sk.tallemex.pegas06.service.ui.ServiceFrameSmall;
import sk.tallemex.pegas06.service.ui.ServiceWindow;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.OsDependencie;

/**
 * Ovladaci trieda pouzivana aplikaciou pocas servisnych operacii.
 *
 */
public class ServiceController {

	/**
	 * Formats the time for setTime as 14 digits with no separators: two-digit day, month,
	 * four-digit year, then 24-hour hour, minute and second. The single static instance is shared
	 * by every controller.
	 */
	private static final SimpleDateFormat FM_DATE_FORMAT = new SimpleDateFormat("ddMMyyyyHHmmss");

	
	// cislo zariadenia
	private int deviceNumber = 32;

	// aktualny adresar
	private File currentDirectory = null;
	
	// aktualny adresar pre otvorenie paragonu zo suboru
	private File currentParagonDirectory = null;

	// priznak zalogovaneho pouzivatela

	private boolean loggedIn = false;

	// servisny formular
	private ServiceBean bean = new ServiceBean();

	// hlavny panel aplikacie
	protected ServiceWindow panel;

	// subor s profilom
	private String profileFilename = null;

	// posledna chyba
	private String lastError = "";

	// heslo pre administratora
	private String adminPassword = null;

	// interface na nizkourovnovu komunikaciu s FM
	protected LowLevelFMInterface fmInterface = null;

	// pomocna trieda na pracu s fiskalnou tlaciarnou
	private transient FMUtil fmUtil = new FMUtil(false);

	// priznak logovania zariadenia
	private boolean deviceLog = false;

	// blok, pri ktorom sa emuluje chybna odpoved
	private Long errorBlock = null;

	// byte emulovanej chybnej odpovede
	private Byte errorByte = null;

	// pocitadlo emulovanych chybnych odpovedi
	private Short errorCounter = null;
	
	// listener na prijimanie komunikacneho rozhrania
	private FmCommunicationListener fmCommunicationListener = new FmCommunicationListener();

	// nazov seriveho portu
	private String portName = null;

	// rychlost seriveho portu
	private Integer baudRate = null;

	/**
	 * Without a port the fields portName and baudRate stay null, and initFm passes them to
	 * FiscalModule.findFm as null.
	 */
	public ServiceController(boolean deviceLog) {
		this.deviceLog = deviceLog;
	}

	/**
	 * Receives the values parsed from the -port switch; baudRate stays null when the switch gave
	 * no "/rate" part.
	 */
	public ServiceController(boolean deviceLog, String portName, Integer baudRate) {
		this.deviceLog = deviceLog;
		this.portName = portName;
		this.baudRate = baudRate;
	}

	public String getPortName() {
		return portName;
	}

	public Integer getBaudRate() {
		return baudRate;
	}

	/**
	 * The three error-emulation setters only store values; they reach a module interface only when
	 * setFmInterface or initFm installs one, so calling them later does not change the interface
	 * already in use.
	 */
	public void setErrorCounter(short counter) {
		this.errorCounter = counter;
	}

	public void setErrorBlock(long block) {
		this.errorBlock = block;
	}

	public void setErrorByte(byte b) {
		this.errorByte = b;
	}

	public ServiceBean getBean() {
		return bean;
	}

	/**
	 * Replaces the profile object; the panel is not refreshed here.
	 */
	public void setBean(ServiceBean bean) {
		this.bean = bean;
	}
	
	/**
	 * The controller builds one listener instance at construction and returns that same one on
	 * each call.
	 */
	public FmCommunicationListener getFmCommunicationListener() {
		return fmCommunicationListener;
	}
	
	/*
	 * GETTERS AND SETTERS
	 */
	
	//
	// ADMIN
	//

	public boolean isAdmin() {
		// Admin rights need both a login flag and a stored password; logout clears both, and a
		// cancelled login clears only the flag, which is enough to make this false.
		if (loggedIn && adminPassword != null) {
			return true;
		} else {
			return false;
		}
	}

	//
	// PEGAS 06
	//

	public boolean isConnected() {
		// False both when no interface has been found and when one exists but its port is closed.
		if (fmInterface != null && fmInterface.isPortInitialized()) {
			return true;
		} else {
			return false;
		}
	}

	public int getFmVersion() {
		// Returns -1 when there is no open connection, otherwise the module's raw version code.
		if (fmInterface != null && fmInterface.isPortInitialized()) {
			return fmInterface.getVersion();
		} else {
			return -1;
		}
	}

	public boolean isVersion08() {
		// Only the listed VERSION_2 codes count as true; VERSION_1, unknown codes and a closed
		// connection give false.
		if (fmInterface != null && fmInterface.isPortInitialized()) {
			switch (fmInterface.getVersion()) {
				case LowLevelFMInterface.VERSION_1:
					return false;
				case LowLevelFMInterface.VERSION_2:
				case LowLevelFMInterface.VERSION_2_10:
				case LowLevelFMInterface.VERSION_2_14:
				case LowLevelFMInterface.VERSION_2_15:
				case LowLevelFMInterface.VERSION_2_16:
				case LowLevelFMInterface.VERSION_2_19:
					return true;
				default:
					return false;
			}
		} else {
			return false;
		}
	}

	public boolean isVersion06() {
		// Unknown codes fall to the default and count as true here, so on an open connection
		// exactly one of isVersion06 and isVersion08 is true; with no connection both are false,
		// and login and setPayments then send nothing.
		if (fmInterface != null && fmInterface.isPortInitialized()) {
			switch (fmInterface.getVersion()) {
				case LowLevelFMInterface.VERSION_1:
					return true;
				case LowLevelFMInterface.VERSION_2:
				case LowLevelFMInterface.VERSION_2_10:
				case LowLevelFMInterface.VERSION_2_14:
				case LowLevelFMInterface.VERSION_2_15:
				case LowLevelFMInterface.VERSION_2_16:
				case LowLevelFMInterface.VERSION_2_19:
					return false;
				default:
					return true;
			}
		} else {
			return false;
		}
	}

	public boolean isNvHeader() {
		// Decided only by the serial-number prefix held in the bean: "PG01", "PG02", "PG04" and
		// "PG06" give true, while "PG03..." falls to isMmc1HeaderEnabled instead and any other
		// prefix gives false from both.
		if (bean.getSerialNumber().startsWith("PG01") || bean.getSerialNumber().startsWith("PG02")
				|| bean.getSerialNumber().startsWith("PG04") || bean.getSerialNumber().startsWith("PG06")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isMmc1HeaderEnabled() {
		// True only for serial numbers starting with "PG03" or "PG05", the prefixes isNvHeader
		// does not accept.
		if (bean.getSerialNumber().startsWith("PG03") || bean.getSerialNumber().startsWith("PG05")) {
			return true;
		} else {
			return false;
		}
	}

	public String getProfileFilename() {
		return profileFilename;
	}

	public boolean existFm() {
		// Checks only that an interface object exists; its port may already be closed.
		if (fmInterface == null) {
			return false;
		} else {
			return true;
		}
	}

	public boolean isFmInitialized() {
		// Unlike isConnected there is no null check here, so callers need existFm() to be true
		// first.
		return fmInterface.isPortInitialized();
	}

	public String getFmPortName() {
		// Needs an interface whose serial driver is not null.
		return fmInterface.getSerialDriver().getPort();
	}

	public int getFmBaudrate() {
		// Same precondition as getFmPortName: an interface with a serial driver.
		return fmInterface.getSerialDriver().getBaud();
	}

	public void connectToFm() {
		// nastavi fiskalku
		for (int i = 0; i < 3; i++) {
			try {
				// Up to three attempts; any exception, including one from a null fmInterface, is
				// swallowed and followed by a one-second pause, so a module that never opens costs
				// about three seconds and leaves the port label unchanged.
				fmInterface.openPort();
				// The port label shows the serial driver's port name, or stays empty when the
				// interface has no driver.
				if (fmInterface != null && fmInterface.getSerialDriver() != null) {
					panel.setPort(fmInterface.getSerialDriver().getPort());
				} else {
					panel.setPort("");
				}
				// Stops after the first open that did not throw.
				break;
			} catch (Exception e) {
				try {
					Thread.sleep(1000);
				} catch (Exception ex) {
				}
			}
		}
		// Runs whether or not a connection was made, so the window re-enables its fields from the
		// current state.
		panel.enableFields();
	}

	public void setFmInterface(LowLevelFMInterface fmInterface) {
		// uzavriem port ak este nebol
		if (this.fmInterface != null && this.fmInterface.isPortInitialized()) {
			// Closes the previous open interface before it is replaced, so its port is not left
			// open; disconnectFromFm also refreshes the panel's fields.
			disconnectFromFm();
		}
		// A null argument is accepted; then the emulation step is skipped and the port label is
		// cleared. fmUtil is not changed here; only initFm hands it a module.
		this.fmInterface = fmInterface;
		if (fmInterface != null) {
			// Re-applies the command-line error emulation to the new interface, the same steps
			// initFm uses.
			if (errorBlock != null) {
				fmInterface.setEmulateErrorAnswerAtBlock(errorBlock);
			}
			if (errorByte != null) {
				fmInterface.setEmulateErrorAnswerByte(errorByte);
			}
			if (errorCounter != null) {
				fmInterface.setEmulateErrorAnswerCounter(errorCounter);
			}
		}
		if (fmInterface != null && fmInterface.getSerialDriver() != null) {
			panel.setPort(fmInterface.getSerialDriver().getPort());
		} else {
			panel.setPort("");
		}
	}

	public void disconnectFromFm() {
		// odpojim fiskalku
		for (int i = 0; i < 3; i++) {
			try {
				// Up to three attempts with a one-second pause after each failure; the interface
				// reference is kept, so existFm stays true after a disconnect.
				fmInterface.closePort();
				panel.setPort("");
				break;
			} catch (Exception e) {
				try {
					Thread.sleep(1000);
				} catch (Exception ex) {
				}
			}
		}

		// Runs after the loop whether or not the close succeeded.
		panel.enableFields();
	}

	public void copySDCardToBin() {
		// Does nothing on any platform other than Windows.
		if (OsDependencie.isWindows()) {
			CardReader cardReader = new WindowsCardReader();
			CopySDCardDialog dlg;
			// The dialog needs a frame or dialog as owner; any other component type returns
			// without showing anything, the same rule used by runTask, login, changePassword and
			// the task starters.
			if (panel.getComponent() instanceof JFrame) {
				dlg = new CopySDCardDialog((JFrame) panel.getComponent());
			} else if (panel.getComponent() instanceof JDialog) {
				dlg = new CopySDCardDialog((JDialog) panel.getComponent());
			} else {
				return;
			}
			dlg.setCardReader(cardReader);
			dlg.setVisible(true);
		}
	}

	public String openParagon() {
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(false);

		// Paragon files keep their own last directory, separate from the one shared by profiles
		// and other file choosers.
		if (currentParagonDirectory != null) {
			chooser.setCurrentDirectory(currentParagonDirectory);
		}
		int returnVal = chooser.showOpenDialog(panel.getComponent());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			currentParagonDirectory = chooser.getCurrentDirectory();
			String file = chooser.getSelectedFile().getAbsolutePath();
			StringBuilder sb = new StringBuilder();
			BufferedReader br = null;
			try {
				// FileReader decodes with the platform's default character set.
				br = new BufferedReader(new FileReader(file));
				String str = br.readLine();
				while (str != null) {
					// Each line is followed by "\n", so line endings are turned into LF and a
					// trailing newline is always present: "A\r\nB" becomes "A\nB\n".
					sb.append(str);
					sb.append("\n");
					str = br.readLine();
				}
				return sb.toString();
			} catch (FileNotFoundException e) {
				// A missing file, a read failure and a cancelled dialog all return null, so the
				// caller cannot tell them apart.
				return null;
			} catch (IOException e) {
				return null;
			} finally {
				// Closes the reader on every path; an error while closing is ignored.
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return null;
	}
	
	public void openProfile() {
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(false);

		if (currentDirectory != null) {
			chooser.setCurrentDirectory(currentDirectory);
		}
		int returnVal = chooser.showOpenDialog(panel.getComponent());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			currentDirectory = chooser.getCurrentDirectory();
			String filename = chooser.getSelectedFile().getAbsolutePath();
			// A null result means the file could not be loaded as a profile; the current bean then
			// stays in place unchanged.
			ServiceBean _bean = ServiceBean.open(filename);
			if (_bean != null) {
				// Copies version, serial number, mode and state from the current bean, so loading
				// a profile from disk keeps the values read from the connected module; isNvHeader
				// and isMmc1HeaderEnabled depend on the serial number.
				_bean.setFmVersion(bean.getFmVersion());
				_bean.setSerialNumber(bean.getSerialNumber());
				_bean.setDeviceMode(bean.getDeviceMode());
				_bean.setDeviceState(bean.getDeviceState());
				this.bean = _bean;
				// Remembered so that saveProfile writes back to the same file.
				profileFilename = filename;
				panel.refreshData();
				panel.enableFields();
			}
		}
	}

	public void saveProfileAs() {
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(false);

		if (currentDirectory != null) {
			chooser.setCurrentDirectory(currentDirectory);
		}
		int returnVal = chooser.showSaveDialog(panel.getComponent());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			currentDirectory = chooser.getCurrentDirectory();
			String filename = chooser.getSelectedFile().getAbsolutePath();
			// The new file name is kept only when save reports success; a failed save leaves
			// saveProfile pointing at the old file.
			if (bean.save(filename)) {
				profileFilename = filename;
			}
		}
	}

	public void saveProfile() {
		// Writes to the file last opened or saved as; before either has happened profileFilename
		// is null and is passed as it is.
		bean.save(profileFilename);
	}

	public String selectFilePath() {
		// A plain open dialog that shares currentDirectory with the profile dialogs and moves it
		// on approval.
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(false);

		if (currentDirectory != null) {
			chooser.setCurrentDirectory(currentDirectory);
		}
		int returnVal = chooser.showOpenDialog(panel.getComponent());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			currentDirectory = chooser.getCurrentDirectory();
			return chooser.getSelectedFile().getAbsolutePath();
		} else {
			return null;
		}
	}

	public String selectLogoFilePath() {
		JFileChooser chooser = new JFileChooser();

		FileFilter filter = new FileFilter() {

			// Returns the text after the last dot in lower case, or null when there is no dot, the
			// dot is first or the dot is last: "Logo.BMP" gives "bmp", while ".bmp" and "logo."
			// give null.
			public String getExtension(File f) {
				String ext = null;
				String s = f.getName();
				int i = s.lastIndexOf('.');
				if (i > 0 && i < s.length() - 1) {
					ext = s.substring(i + 1).toLowerCase();
				}
				return ext;
			}

			public boolean accept(File f) {
				// Directories are always accepted so the user can still move through folders.
				if (f.isDirectory()) {
					return true;
				}

				String extension = getExtension(f);
				if (extension != null) {
					// Only the "bmp" extension passes; files without an extension are rejected by
					// the fall-through return below.
					if (extension.equals("bmp")) {
						return true;
					} else {
						return false;
					}
				}

				return false;
			}

			public String getDescription() {
				return "Obrázok BMP (*.bmp)";
			}
		};

		// Set as the selected filter; the chooser's accept-all filter stays available, so other
		// files can still be chosen.
		chooser.setFileFilter(filter);
		chooser.setMultiSelectionEnabled(false);

		if (currentDirectory != null) {
			chooser.setCurrentDirectory(currentDirectory);
		}
		int returnVal = chooser.showOpenDialog(panel.getComponent());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			currentDirectory = chooser.getCurrentDirectory();
			return chooser.getSelectedFile().getAbsolutePath();
		} else {
			return null;
		}
	}

	public String getLastError() {
		return lastError;
	}

	public void frameClosed() {
		// Closes the port if an interface exists, then ends the JVM with status 0; System.exit
		// does not return.
		if (fmInterface != null) {
			disconnectFromFm();
		}
		System.exit(0);
	}

	public boolean isDeviceLog() {
		return deviceLog;
	}

	/*
	 * OPERATIONS
	 */
	
	//
	// OTHER
	//

	public void runTask(ProgressBarTask task) {
		// Same as the two-argument form with no close button on the progress window.
		runTask(task, false);
	}

	public void runTask(ProgressBarTask task, boolean closeButton) {
		ProgressBar bar;

		// The task is given to a ProgressBar owned by the panel's window; nothing runs when that
		// window is neither a frame nor a dialog.
		if (panel.getComponent() instanceof JFrame) {
			bar = new ProgressBar((JFrame) panel.getComponent(), closeButton, task);
		} else if (panel.getComponent() instanceof JDialog) {
			bar = new ProgressBar((JDialog) panel.getComponent(), closeButton, task);
		} else {
			return;
		}
		bar.setVisible(true);
	}

	public void login() {

		LoginDialog loginDialog;
		if (panel.getComponent() instanceof JFrame) {
			loginDialog = new LoginDialog((JFrame) panel.getComponent());
		} else if (panel.getComponent() instanceof JDialog) {
			loginDialog = new LoginDialog((JDialog) panel.getComponent());
		} else {
			return;
		}
		// isSubmitted and getPassword are read after setVisible returns.
		loginDialog.setVisible(true);

		// Any login attempt, even a cancelled one, first logs the user out; adminPassword is only
		// cleared when the dialog was submitted.
		loggedIn = false;

		if (loginDialog.isSubmitted()) {
			adminPassword = null;
			String password = loginDialog.getPassword();
			// For the older module family the password is compared with a fixed literal, without
			// contacting the module.
			if (isVersion06() && password.equals("Pegas006")) {
				loggedIn = true;
				adminPassword = password;
			} else if (isVersion08()) {
				try {
					// For the newer family the module itself checks the password by setting it to
					// the same value; only a command that does not throw counts as a login.
					fmInterface.setPassword(deviceNumber, password, password);
					loggedIn = true;
					adminPassword = password;
				} catch (Pegas06FMException e) {
					loggedIn = false;
				}
			}
		}
		// Refreshes the window's fields after success and failure alike.
		panel.enableFields();
	}

	public void logout() {
		loggedIn = false;
		adminPassword = null;
		panel.enableFields();
	}

	public void changePassword() {
		ChangePasswordDialog changeDialog;
		if (panel.getComponent() instanceof JFrame) {
			changeDialog = new ChangePasswordDialog((JFrame) panel.getComponent());
		} else if (panel.getComponent() instanceof JDialog) {
			changeDialog = new ChangePasswordDialog((JDialog) panel.getComponent());
		} else {
			return;
		}
		changeDialog.setVisible(true);

		if (changeDialog.isSubmitted()) {
			try {
				String oldPassword = new String(changeDialog.getOldPassword());
				String newPassword = new String(changeDialog.getNewPassword());

				// No communication listener is registered and the login state is not checked
				// before this call.
				fmInterface.setPassword(deviceNumber, oldPassword, newPassword);

				// bolo korektne zmenene heslo
				adminPassword = newPassword;
			} catch (Pegas06FMException e) {
				// A failure leaves adminPassword unchanged and is shown in a message box instead
				// of being stored in lastError.
				MsgUtils.error(getErrorMessage(e.getErrorCode()));
				// nastane chyba
			}
		}
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void initFm() {
		ProgressBarTask task = new ProgressBarTask() {
			public void startTask(ProgressBarTaskListener listener) {
				// ak uz bola fiskalka otvorena zatvorim port pred novym otvorenim
				if (fmInterface != null) {
					try {
						// Closes any previous port before searching again; errors from that close
						// are ignored.
						fmInterface.closePort();
					} catch (Exception e) {
					}
				}

				// fmInterface becomes whatever the search returns, which may be null, so every
				// later use in this task checks for null.
				fmInterface = FiscalModule.findFm(bean, portName, baudRate, deviceLog, listener);
				// fmUtil gets the same interface; executeCommand works only after this has run.
				fmUtil.setFiscalModule(fmInterface);

				if (fmInterface != null) {
					// Applies the command-line error emulation to the newly found module.
					if (errorBlock != null) {
						fmInterface.setEmulateErrorAnswerAtBlock(errorBlock);
					}
					if (errorByte != null) {
						fmInterface.setEmulateErrorAnswerByte(errorByte);
					}
					if (errorCounter != null) {
						fmInterface.setEmulateErrorAnswerCounter(errorCounter);
					}
				}

				if (fmInterface != null && fmInterface.getSerialDriver() != null) {
					panel.setPort(fmInterface.getSerialDriver().getPort());
				} else {
					panel.setPort("");
				}

				// The panel re-reads the bean the search filled in, then re-enables fields for the
				// new connection state.
				panel.refreshData();
				panel.enableFields();

				// The task itself must report its end to the progress listener.
				listener.progressEnded();
			}
		};

		ProgressBar bar;

		// Same owner rule as runTask, but a ProgressBar without the close-button flag.
		if (panel.getComponent() instanceof JFrame) {
			bar = new ProgressBar((JFrame) panel.getComponent(), task);
		} else if (panel.getComponent() instanceof JDialog) {
			bar = new ProgressBar((JDialog) panel.getComponent(), task);
		} else {
			return;
		}
		bar.setVisible(true);
	}

	public void installFm() {
		ProgressBarTask task = new ProgressBarTask() {
			public void startTask(ProgressBarTaskListener listener) {
				// The install work is delegated to the panel with the current bean and the
				// progress listener.
				panel.installFm(bean, listener);
				listener.progressEnded();
			}
		};

		ProgressBar bar;
		if (panel.getComponent() instanceof JFrame) {
			bar = new ProgressBar((JFrame) panel.getComponent(), task);
		} else if (panel.getComponent() instanceof JDialog) {
			bar = new ProgressBar((JDialog) panel.getComponent(), task);
		} else {
			return;
		}
		bar.setVisible(true);
	}

	public void loadFm() {
		ProgressBarTask task = new ProgressBarTask() {
			public void startTask(ProgressBarTaskListener listener) {
				// FiscalModule.loadFm gets the interface, the bean and the listener; the panel is
				// then refreshed from the bean.
				FiscalModule.loadFm(fmInterface, bean, listener);
				panel.refreshData();
				listener.progressEnded();
			}
		};

		ProgressBar bar;
		if (panel.getComponent() instanceof JFrame) {
			bar = new ProgressBar((JFrame) panel.getComponent(), task);
		} else if (panel.getComponent() instanceof JDialog) {
			bar = new ProgressBar((JDialog) panel.getComponent(), task);
		} else {
			return;
		}
		bar.setVisible(true);
	}


	//
	// LOW LEVEL COMMANDS
	//

	public boolean fiscalization(String dkp, FmCommunicationListener listener) {
		try {
			// Registered before the command so the caller sees the traffic; when fmInterface is
			// null the NullPointerException is not caught here and reaches the caller.
			fmInterface.addCommunicationListener(listener);
			// adminPassword is null unless a login succeeded; it is passed as it stands.
			fmInterface.fiscalization(deviceNumber, adminPassword, dkp);
		} catch (Pegas06FMException e) {
			// The module's error code becomes localized text that getLastError later returns.
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			// The finally removes the listener on success and failure alike, so listeners do not
			// pile up across calls; every command method below repeats this.
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean setDkp(String dkp, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Uses the same listener and admin-password pattern as fiscalization.
			fmInterface.setDKP(deviceNumber, adminPassword, dkp);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean setIco(String ico, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Sends the text as given, with the admin password.
			fmInterface.setICO(deviceNumber, adminPassword, ico);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean setDic(String dic, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Sends the text as given, with the admin password.
			fmInterface.setDIC(deviceNumber, adminPassword, dic);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean setPayments(FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Payments are sent in list order; the first failure ends the loop, and the payments
			// already sent stay set on the module.
			for (int i = 0; i < bean.getPayments().size(); i++) {
				ServicePayment p = bean.getPayments().get(i);
				// The version is checked on each pass: the older family gets code, minimum coin
				// and overpay flag, the newer one the payment name as well, and with no connection
				// nothing is sent yet true is returned.
				if (isVersion06()) {
					fmInterface.setPaymentType(deviceNumber, p.getPaymentCode(), p.getMinCoin(), p.isOverpay());
				} else if (isVersion08()) {
					fmInterface.setPaymentType2(deviceNumber, p.getPaymentName(), p.getPaymentCode(), p.getMinCoin(),
							p.isOverpay());
				}
			}
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean setHeader(String header1, String header2, String header3, String header4, String header5, String header6, String doubleChar, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// doubleChar is matched as plain text, and an empty one marks nothing. Every match is
			// replaced by the character 0x1F (octal escape 037).
			String mark = doubleChar + "";
			fmInterface.setHeader(deviceNumber, adminPassword, 1, mark.isEmpty() ? header1 : header1.replace(mark, "\037"));
			fmInterface.setHeader(deviceNumber, adminPassword, 2, mark.isEmpty() ? header2 : header2.replace(mark, "\037"));
			fmInterface.setHeader(deviceNumber, adminPassword, 3, mark.isEmpty() ? header3 : header3.replace(mark, "\037"));
			if (this.isVersion08()) {
				fmInterface.setHeader(deviceNumber, adminPassword, 4, mark.isEmpty() ? header4 : header4.replace(mark, "\037"));
				fmInterface.setHeader(deviceNumber, adminPassword, 5, mark.isEmpty() ? header5 : header5.replace(mark, "\037"));
				fmInterface.setHeader(deviceNumber, adminPassword, 6, mark.isEmpty() ? header6 : header6.replace(mark, "\037"));
			}
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean setPrinter(int printerType, int printerWidth, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Type and width are passed through unchecked, with the admin password.
			fmInterface.setPrinterType(deviceNumber, adminPassword, printerType, printerWidth);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean setDeltaSI(int delta, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// The delta value goes to the module as it is.
			fmInterface.setDeltaSI(deviceNumber, adminPassword, delta);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean setDispF(int display, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Needs the admin password, unlike setPRNBd below.
			fmInterface.setDispF(deviceNumber, adminPassword, display);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean setPRNBd(int display, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Sent without the admin password.
			fmInterface.setPRNBd(deviceNumber, display);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean testELJ(FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Only the device number is sent; the result is reported through the listener and the
			// return value.
			fmInterface.testELJ(deviceNumber);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean setTime(long time, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// The millisecond time is formatted in the JVM's default time zone before it is sent.
			fmInterface.setDateTime(deviceNumber, FM_DATE_FORMAT.format(new Date(time)));
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean setEuro(String euro, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// The rate is parsed from decimal text and multiplied by 10000, so four decimal places
			// become a whole number: "30.1260" becomes 301260 before longValue is taken.
			sk.tallemex.math.Number exchangeRate = new sk.tallemex.math.Number(euro);
			exchangeRate = exchangeRate.multiply(10000);
			fmInterface.setEuroExchangeRate(deviceNumber, exchangeRate.longValue());
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean setVat(char vat, String value, boolean active, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			try {
				// Unlike setEuro the parsed value is not scaled; its longValue is sent as it is.
				sk.tallemex.math.Number vatValue = new sk.tallemex.math.Number(value);
				// The active flag is sent as 1000000 when true and 0 when false.
				fmInterface.setVAT(deviceNumber, adminPassword, vat, vatValue.longValue(), (active ? 1000000L : 0L));
			} catch (NumberFormatException e) {
				// When the text fails to parse with a NumberFormatException the rate is sent as 0,
				// still with the chosen active flag.
				fmInterface.setVAT(deviceNumber, adminPassword, vat, 0L, (active ? 1000000L : 0L));
			}
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean setAdditionalHeader(String header, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Sent without the admin password.
			fmInterface.setAdditionalHeader(deviceNumber, header);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean setAdditionalFooter(String footer, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Sent without the admin password.
			fmInterface.setAdditionalFooter(deviceNumber, footer);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean setParameter(int param, boolean value, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// The boolean goes to the module as 1 or 0.
			if (value) {
				fmInterface.setParameter(deviceNumber, adminPassword, param, 1);
			} else {
				fmInterface.setParameter(deviceNumber, adminPassword, param, 0);
			}
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean printParagonCopy(FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Asks the module to repeat the paragon; no other data is sent.
			fmInterface.repeatParagon(deviceNumber);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean printDisplay(int displayType, String escSequence, String text, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Display type, escape sequence and text are passed through unchanged.
			fmInterface.printDisplay(deviceNumber, displayType, escSequence, text);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean printDisplay2(int displayType, String text, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Like printDisplay but with no escape sequence.
			fmInterface.printDisplay2(deviceNumber, displayType, text);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean clearDisplay(int displayType, String escSequence, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Uses the same display type and escape sequence arguments as printDisplay.
			fmInterface.clearDisplay(deviceNumber, displayType, escSequence);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean confirmNote(FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Only the device number is sent.
			fmInterface.confirmNote(deviceNumber);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean destroyParagon(FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// The module's "F11" reply is split on ';', the same read reloadStatus makes; this
			// method addresses device 1 rather than deviceNumber.
			String[] fields = fmInterface.getVariable(1, "F11").split(";");
			// When field 5 is 10 the open paragon is finished with paragonEnd on the row in field
			// 4 and graphic footer 0; any other value cancels it with a fixed text. A short or
			// non-numeric reply throws an unchecked exception that is not caught here.
			if (Integer.parseInt(fields[5]) == 10) {
				fmInterface.paragonEnd(1, Integer.parseInt(fields[4]), 0);
			} else {
				fmInterface.destroyParagon(1, Integer.parseInt(fields[4]), "Zrušená tlač");
			}
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean setEscapeSequence(String sequence, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			fmInterface.setEscapeSequence(deviceNumber, sequence);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean printReport(char reportType, int reportNumber, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			fmInterface.printReport(deviceNumber, reportType, reportNumber);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean printYearlyReport(FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			fmInterface.printYearlyClosure(deviceNumber, adminPassword);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean getVariable(String command, StringBuilder data, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// The reply is appended to the caller's builder, which is not cleared first; on
			// failure nothing is appended.
			data.append(fmInterface.getVariable(deviceNumber, command));
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean paragonBegin(int rowNumber, int saleType, int communicationType, int paragonType, int recapitulationType, int graphicHeader, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// All paragon options are passed through unchanged.
			fmInterface.paragonBegin(deviceNumber, rowNumber, saleType, communicationType, paragonType, recapitulationType, graphicHeader);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean paragonEnd(int rowNumber, int graphicFooter, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// The graphic footer value is passed through unchanged.
			fmInterface.paragonEnd(deviceNumber, rowNumber, graphicFooter);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean destroyParagon(int rowNumber, String text, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// The cancel text is chosen by the caller, unlike the no-argument destroyParagon.
			fmInterface.destroyParagon(deviceNumber, rowNumber, text);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean saveJournalToFile(char journalType, int journalNumber, String journalFile, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// The module call writes the journal to the named file; this method only reports
			// success or failure.
			fmInterface.saveJournalToFile(deviceNumber, journalType, journalNumber, journalFile);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean saveFPAll(String journalFile, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Delegates to getIntervalFDAll with the target file name.
			fmInterface.getIntervalFDAll(deviceNumber, journalFile);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean printJournal(char journalType, int journalNumber, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Journal type and number are passed as given.
			fmInterface.printJournal(deviceNumber, journalType, journalNumber);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean printStructJournalD(char journalType, String dateFrom, String dateTo, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// The date strings are passed unformatted; their format is up to the caller.
			fmInterface.printStructJournalD(deviceNumber, journalType, dateFrom, dateTo);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean printStructJournalD1(char journalType, String dateFrom, String dateTo, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// The D1 variant calls printJournalStructD1.
			fmInterface.printJournalStructD1(deviceNumber, journalType, dateFrom, dateTo);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean getStructJournalD(char journalType, String dateFrom, String dateTo, StringBuilder data, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Appends the journal text to the caller's builder; nothing is added on failure.
			data.append(fmInterface.getStructJournalD(deviceNumber, journalType, dateFrom, dateTo));
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean saveStructJournalD(char journalType, String dateFrom, String dateTo, String filename, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Writes the date-range journal to the given file.
			fmInterface.saveStructJournalD(deviceNumber, journalType, dateFrom, dateTo, filename);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean getStructJournalD1(char journalType, String dateFrom, String dateTo, StringBuilder data, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// D1 variant of getStructJournalD; appends to the caller's builder.
			data.append(fmInterface.getJournalStructD1(deviceNumber, journalType, dateFrom, dateTo));
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean saveStructJournalD1(char journalType, String dateFrom, String dateTo, String filename, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// D1 variant of saveStructJournalD.
			fmInterface.saveJournalStructD1(deviceNumber, journalType, dateFrom, dateTo, filename);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean getJournalFATD1(char journalType, String dateFrom, String dateTo, StringBuilder data, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Appends the reply to the caller's builder.
			data.append(fmInterface.getJournalFATD1(deviceNumber, journalType, dateFrom, dateTo));
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean saveJournalFATD1(char journalType, String dateFrom, String dateTo, String filename, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Writes the same data as getJournalFATD1 to a file.
			fmInterface.saveJournalFATD1(deviceNumber, journalType, dateFrom, dateTo, filename);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean printStructJournalN(int numberFrom, int numberTo, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Number range variant; the bounds are passed as given.
			fmInterface.printStructJournalN(deviceNumber, numberFrom, numberTo);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean printStructJournalN1(char type, int numberFrom, int numberTo, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// The N1 variant calls printJournalStructZ1 with the extra type argument.
			fmInterface.printJournalStructZ1(deviceNumber, type, numberFrom, numberTo);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean getStructJournalN(int numberFrom, int numberTo, StringBuilder data, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Appends the number-range journal to the caller's builder.
			data.append(fmInterface.getStructJournalN(deviceNumber, numberFrom, numberTo));
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean saveStructJournalN(int numberFrom, int numberTo, String filename, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Writes the number-range journal to the file.
			fmInterface.saveStructJournalN(deviceNumber, numberFrom, numberTo, filename);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean getStructJournalN1(char type, int numberFrom, int numberTo, StringBuilder data, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// N1 variant that calls getJournalStructZ1 and appends its reply.
			data.append(fmInterface.getJournalStructZ1(deviceNumber, type, numberFrom, numberTo));
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean saveStructJournalN1(char type, int numberFrom, int numberTo, String filename, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// N1 variant that calls saveJournalStructZ1.
			fmInterface.saveJournalStructZ1(deviceNumber, type, numberFrom, numberTo, filename);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean printStructJournalSN(String paragon, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// The paragon is identified by a string passed as given.
			fmInterface.printStructJournalSN(deviceNumber, paragon);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean getStructJournalSN(String paragon, StringBuilder data, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Appends the single-paragon journal to the caller's builder.
			data.append(fmInterface.getStructJournalSN(deviceNumber, paragon));
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean saveStructJournalSN(String paragon, String filename, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Writes the single-paragon journal to the file.
			fmInterface.saveStructJournalSN(deviceNumber, paragon, filename);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean verifyCrcElj(long number, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// The number is passed as a long, unchanged.
			fmInterface.verifyCRCElj(deviceNumber, number);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean initElj(FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Sent without the admin password.
			fmInterface.initELJ(deviceNumber);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean initFP(FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Needs the admin password from login.
			fmInterface.initFP(deviceNumber, adminPassword);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean defiscalFM(FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Needs the admin password from login.
			fmInterface.defiscalizationFM(deviceNumber, adminPassword);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean initFM(FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Needs the admin password from login.
			fmInterface.initFM(deviceNumber, adminPassword);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean inspectionEnabled(FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// The variant without days uses inspectionEnabled on the interface.
			fmInterface.inspectionEnabled(deviceNumber, adminPassword);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean inspectionEnabled(int days, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// The overload with days calls inspectionE1.
			fmInterface.inspectionE1(deviceNumber, adminPassword, days);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean printIntervalFPD(int type, String dateFrom, String dateTo, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Type and date strings are passed as given.
			fmInterface.printIntervalFPD(deviceNumber, type, dateFrom, dateTo);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean getIntervalFPD(int type, String dateFrom, String dateTo, StringBuilder data, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Appends the reply to the caller's builder.
			data.append(fmInterface.getIntervalFPD(deviceNumber, type, dateFrom, dateTo));
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean printIntervalFPC(int type, int numberFrom, int numberTo, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Type and number range are passed as given.
			fmInterface.printIntervalFPC(deviceNumber, type, numberFrom, numberTo);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean setBarcodeParams(String seq, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Expects four '~'-separated integers, for example "0~2~80~3" gives text position 0,
			// font size 2, height 80 and width 3; split drops trailing empty parts, so "1~2~3~"
			// has three parts and fails the count.
			String[] data = seq.split("~");
			if (data.length != 4) {
				lastError = Localization.getString("error.bad_params_count");
				return false;
			} else {
				int textPosition, fontSize, height, width;

				// Parts are checked in order and the first bad one sets its own message;
				// Integer.parseInt does not trim, so " 2" fails. Returning from here still runs
				// the finally that removes the listener.
				try {
					textPosition = Integer.parseInt(data[0]);
				} catch (NumberFormatException e) {
					lastError = Localization.getString("error.set_barcode_params.text_position");
					return false;
				}
				try {
					fontSize = Integer.parseInt(data[1]);
				} catch (NumberFormatException e) {
					lastError = Localization.getString("error.set_barcode_params.font_size");
					return false;
				}
				try {
					height = Integer.parseInt(data[2]);
				} catch (NumberFormatException e) {
					lastError = Localization.getString("error.set_barcode_params.height");
					return false;
				}
				try {
					width = Integer.parseInt(data[3]);
				} catch (NumberFormatException e) {
					lastError = Localization.getString("error.set_barcode_params.width");
					return false;
				}

				fmInterface.setBCparm(deviceNumber, textPosition, fontSize, height, width);
			}
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean closeEljCard(FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Only the device number is sent.
			fmInterface.closeELJcard(deviceNumber);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean getIntervalFPC(int type, int numberFrom, int numberTo, StringBuilder data, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Appends the number-range reply to the caller's builder.
			data.append(fmInterface.getIntervalFPC(deviceNumber, type, numberFrom, numberTo));
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public void reloadStatus() {
		ProgressBarTask task = new ProgressBarTask() {
			public void startTask(ProgressBarTaskListener listener) {
				listener.progressChanged(Localization.getString("service.message.check_fm_state") + " ...");
				try {

					// Field 5 of the "F11" reply becomes the device state and field 6 the mode; a
					// reply shorter than seven fields throws and is swallowed below.
					String[] data = fmInterface.getVariable(1, "F11").split(";");
					bean.setDeviceState(data[5]);
					bean.setDeviceMode(data[6]);

					// Field 7 holds the version when present; for version numbers of 219 or more
					// it is replaced by number and revision, for example 219 and 3 give "219 R3".
					if (data.length > 7 && data[7] != null) {
						bean.setFmVersion(data[7]);
						if(fmInterface.getVersionNumber() >= 219){
							bean.setFmVersion(fmInterface.getVersionNumber() + " R" + fmInterface.getRevisionNumber());
						}
					} else {
						// A reply with no field 7 clears the shown version.
						bean.setFmVersion("");
					}
				} catch (Exception e) {
				}
				// The status is redrawn even after a failure, from whatever the bean now holds.
				panel.refreshStatus(bean);
				listener.progressEnded();
			}
		};

		runTask(task);
	}

	//
	// UTILS
	//

	public boolean executeCommand(String command) {
		try {
			// Runs through fmUtil, which has a module only after initFm; other exceptions put
			// their message, which may be null, into lastError.
			fmUtil.executeCommand(command, deviceNumber);
			return true;
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} catch (Exception e) {
			lastError = e.getMessage();
			return false;
		}
	}
	
	public boolean getLastParagon(StringBuilder data, FmCommunicationListener listener) {
		try{
			fmInterface.addCommunicationListener(listener);
			// Appends the last paragon to the caller's builder; nothing is added on failure.
			data.append(fmInterface.getLastParagon(deviceNumber));
		}catch(Pegas06FMException e){
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		}finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}
	
	public boolean sellingDayBegin(int saleMode, FmCommunicationListener listener) {
		try{
			fmInterface.addCommunicationListener(listener);
			// The sale mode is passed as given.
			fmInterface.sellingDayBegin(deviceNumber, saleMode);
		}catch(Pegas06FMException e){
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		}finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean testFm(int device, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// The device argument is a separate value from deviceNumber and is passed as the last
			// argument.
			fmInterface.testPegasFM(deviceNumber, adminPassword, device);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean swReset(FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Needs the admin password from login.
			fmInterface.swReset(deviceNumber, adminPassword);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean restoreBackup(FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Calls restoreBCKP with the admin password.
			fmInterface.restoreBCKP(deviceNumber, adminPassword);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean getBackup(StringBuilder data, int page, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Reads one page, given by the caller, and appends it to the builder.
			data.append(fmInterface.getBCKP(deviceNumber, adminPassword, page));
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean saveBackup(int page, String filename, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Writes one page to the named file.
			fmInterface.saveBCKP(deviceNumber, adminPassword, page, filename);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean getRamMP(StringBuilder data, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Appends the reply to the caller's builder.
			data.append(fmInterface.getRAMMP(deviceNumber, adminPassword));
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean saveRamMP(String filename, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Writes the same data to the file.
			fmInterface.saveRAMMP(deviceNumber, adminPassword, filename);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean setProfile(int profile, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// The profile number is passed as given.
			fmInterface.setProfile(deviceNumber, adminPassword, profile);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean setInitParams(int paramType, boolean value, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// The boolean goes to setPParameter as 1 or 0, unlike setParameter, which calls
			// setParameter.
			if (value) {
				fmInterface.setPParameter(deviceNumber, adminPassword, paramType, 1);
			} else {
				fmInterface.setPParameter(deviceNumber, adminPassword, paramType, 0);
			}
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean setPRNcolumns(int pocetZnakov, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// The column count is passed without the admin password.
			fmInterface.setPRNcolumns(deviceNumber, pocetZnakov);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean prepareGraphicHeader(int index, byte[] data, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Takes an index and the raw bytes; no device number is passed.
			fmInterface.prepareGraphicHeader(index, data);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean loadGHNV(int count, int spacing1, int spacing2, int spacing3, int spacing4, int spacing5, int spacing6,
			FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// The first argument is the literal 1, not deviceNumber; the count and six spacings
			// follow.
			fmInterface.loadGHNV(1, count, spacing1, spacing2, spacing3, spacing4, spacing5, spacing6);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public boolean loadGHMMC1(int index, int spacing, FmCommunicationListener listener) {
		try {
			fmInterface.addCommunicationListener(listener);
			// Index and spacing are passed as given.
			fmInterface.loadGHMMC1(deviceNumber, index, spacing);
		} catch (Pegas06FMException e) {
			lastError = getErrorMessage(e.getErrorCode());
			return false;
		} finally {
			if (fmInterface != null) {
				fmInterface.removeCommunicationListener(listener);
			}
		}
		return true;
	}

	public static String getErrorMessage(int status) {
		String errorCode;

		// Positive codes are shown in lower-case hex without a prefix, for example 0x2A gives
		// "2a"; zero and negative codes are shown in decimal, for example "-10105".
		if (status > 0) {
			errorCode = Long.toHexString(status);
		} else {
			errorCode = status + "";
		}

		String errorMessage = "";

		// Each listed status maps to its own bundle key; the suffix matches the lower-case hex
		// code, with 0x40 as the one code that uses the timeout key.
		if (status == 0x20) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_20");

		} else if (status == 0x21) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_21");

		} else if (status == 0x22) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_22");

		} else if (status == 0x23) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_23");

		} else if (status == 0x24) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_24");

		} else if (status == 0x25) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_25");

		} else if (status == 0x26) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_26");

		} else if (status == 0x27) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_27");

		} else if (status == 0x28) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_28");

		} else if (status == 0x29) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_29");

		} else if (status == 0x2A) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_2a");

		} else if (status == 0x30) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_30");

		} else if (status == 0x31) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_31");

		} else if (status == 0x32) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_32");

		} else if (status == 0x33) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_33");

		} else if (status == 0x34) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_34");

		} else if (status == 0x35) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_35");

		} else if (status == 0x40) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.timeout");

		} else if (status == 0x41) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_41");

		} else if (status == 0x42) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_42");

		} else if (status == 0x43) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_43");

		} else if (status == 0x46) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_46");

		} else if (status == 0x50) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_50");

		} else if (status == 0x51) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_51");

		} else if (status == 0x52) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_52");

		} else if (status == 0x53) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_53");

		} else if (status == 0x54) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_54");

		} else if (status == 0x55) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_55");

		} else if (status == 0x56) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_56");

		} else if (status == 0x57) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_57");

		} else if (status == 0x58) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_58");

		} else if (status == 0x59) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_59");

		} else if (status == 0x60) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_60");

		} else if (status == 0x61) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_61");

		} else if (status == 0x62) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_62");

		} else if (status == 0x63) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_63");

		} else if (status == 0x64) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_64");

		} else if (status == 0x65) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_error_65");

		} else if (status == -10005) {
			// Three negative codes have their own keys and are checked before the general negative
			// branch.
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_not_supported_operation");

		} else if (status == -10105) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.fm_not_connected");

		} else if (status == -10101) {
			errorMessage = errorCode + " - " + Localization.getString("service.error.com_port_not_exist");

		} else if (status < 0) {
			// Other negative codes build the key from their absolute value: -10102 gives
			// "service.error.communication_error_10102".
			errorMessage = errorCode + " - " + Localization.getString("service.error.communication_error_" + (-status));

		} else {
			// Zero and any unlisted positive code fall here, so 0 gives "0 - " followed by the
			// unspecified-error text.
			errorMessage = errorCode + " - " + Localization.getString("service.error.unspecified_error");
		}
		return errorMessage;
	}

	public static void main(String[] args) {

		String locale = "sk";
		boolean small = false;
		boolean deviceLog = false;
		String portName = null;
		Integer baudRate = null;

		Short errorCounter = null;
		Long errorBlock = null;
		Byte errorByte = null;

		Integer fontSize = null;

		if (args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				// Switches match case-insensitively and a leading '/' is read as '-', so "/LOG"
				// and "-log" both match; unknown arguments are skipped silently.
				if (args[i].replace('/', '-').equalsIgnoreCase("-log")) {
					// All standard output and error go to a new log file in the working directory;
					// if it cannot be opened, output stays on the console.
					String logFileName = getNewLogFileName();
					try {
						PrintStream ps = new PrintStream(logFileName);
						System.setOut(ps);
						System.setErr(ps);
					} catch (Exception e) {
					}

				} else if (args[i].replace('/', '-').equalsIgnoreCase("-locale")) {
					try {
						// Switches that take a value consume the next argument; when it is missing
						// the index error is printed and i is not moved on.
						locale = args[i + 1];
						i++;
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (args[i].replace('/', '-').equalsIgnoreCase("-small")) {
					small = true;

				} else if (args[i].replace('/', '-').equalsIgnoreCase("-port")) {
					try {
						// A "port/rate" value is split, so "COM3/9600" gives port "COM3" and baud
						// rate 9600; without '/' the whole value is the port.
						portName = args[i + 1];
						if (portName.contains("/")) {
							String[] x = portName.split("/");
							portName = x[0];
							baudRate = Integer.parseInt(x[1]);
						}
						i++;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (args[i].replace('/', '-').equalsIgnoreCase("-dev")) {
					deviceLog = true;
				} else if (args[i].replace('/', '-').equalsIgnoreCase("-errorcounter")) {
					try {
						// A value that fails to parse is printed and left unset, and i is not
						// advanced, so the value is then checked as a switch and ignored.
						errorCounter = Short.parseShort(args[i + 1]);
						i++;
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (args[i].replace('/', '-').equalsIgnoreCase("-errorblock")) {
					try {
						errorBlock = Long.parseLong(args[i + 1]);
						i++;
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (args[i].replace('/', '-').equalsIgnoreCase("-errorbyte")) {
					try {
						errorByte = Byte.parseByte(args[i + 1]);
						i++;
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (args[i].replace('/', '-').equalsIgnoreCase("-fontsize")) {
					try {
						fontSize = Integer.parseInt(args[i + 1]);
						i++;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		try {
			// If loading the bundle for the requested locale throws, Slovak is tried; a second
			// failure is ignored.
			Locale currentLocale = new Locale(locale);
			Localization.setBundle(ResourceBundle.getBundle("BowaPegas06", currentLocale));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				Locale currentLocale = new Locale("sk");
				Localization.setBundle(ResourceBundle.getBundle("BowaPegas06", currentLocale));
			} catch (Exception ex) {
			}
		}

		try {
			if (OsDependencie.isWindows()) {
				// The system look and feel is set only on Windows; a failure is printed and the
				// default stays.
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (fontSize != null) {
			// Applied before any window is built, so the new components take the changed default
			// fonts.
			setUIFontSize(fontSize);
		}

		// The parsed port, rate and log flag go to the constructor; emulation values are set only
		// when given.
		ServiceController controller = new ServiceController(deviceLog, portName, baudRate);
		if (errorCounter != null) {
			controller.setErrorCounter(errorCounter);
		}
		if (errorBlock != null) {
			controller.setErrorBlock(errorBlock);
		}
		if (errorByte != null) {
			controller.setErrorByte(errorByte);
		}

		if (small) {
			// panel is assigned after the window's constructor returns, so that constructor must
			// not call controller methods that use panel.
			controller.panel = new ServiceFrameSmall(controller);
			controller.panel.setVisible(true);
		} else {
			controller.panel = new ServiceFrameFull(controller);
			controller.panel.setVisible(true);
		}
	}
	
	public static void setUIFontSize(int fontSize){
		// Every default that is a FontUIResource is replaced by one with the same face and style
		// at the given size, so 14 makes all default fonts 14 point.
		Enumeration<Object> keys = UIManager.getDefaults().keys();
	    while (keys.hasMoreElements()) {
	      Object key = keys.nextElement();
	      Object value = UIManager.get(key);
	      if (value instanceof FontUIResource) {
	        FontUIResource font = (FontUIResource) UIManager.get(key);
	        UIManager.put(key, new FontUIResource(
	            new Font(font.getFontName(), font.getStyle(), fontSize)));
	      }
	    }
	}

	private static String getNewLogFileName() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// The name is the current date as eight digits, an underscore, the current epoch
		// milliseconds and ".log"; the two clock reads are separate, so they may differ slightly.
		return sdf.format(new Date(System.currentTimeMillis())) + "_" + System.currentTimeMillis() + ".log";
	}
}
