/*
 * Drives the general setup's device detail buttons against a real GeneralSetup controller with no
 * owner window, using the English bundle so that labels found by key match the text on screen.
 * Each device dialog is opened through a posted click, changed on the event thread and confirmed
 * with its OK button; the test then reads back the file the dialog's controller saved. A Scanner
 * opened on COM37 stays open while both dialogs run. The two configuration files are deleted
 * before and after the test, so a leftover file cannot satisfy the check.
 */
package sk.tallemex.pos.setup.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import general.ERPSingleton;

import helper.setup.Setup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import localization.Localization;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sk.tallemex.stub.barcodereader.Scanner;

/**
 * A device's setup dialog opens from the Devices tab of the general setup and saves the device's
 * configuration file: the RFID reader's (COM port by number) and the second barcode reader's (port
 * chosen from those found).
 */
class DeviceSetupTest {

	@TempDir
	File tmp;

	/**
	 * Deletes the two device files after every test. The test also deletes them before it starts,
	 * so a file from an earlier run cannot look like a fresh save.
	 */
	@AfterEach
	void removeSettings() throws Exception {
		Files.deleteIfExists(Paths.get("configuration", "SerialRFID.config"));
		Files.deleteIfExists(Paths.get("configuration", "SerialBarCode1.config"));
	}

	@Test
	void deviceSetupDialogsSaveTheirConfiguration() throws Exception {
		// Selects the English bundle so the texts found by key, such as the detail and OK buttons,
		// match what the dialogs show.
		Localization.setBundle(ResourceBundle.getBundle("moneyac", new Locale("en")));
		new File("configuration").mkdirs();
		Files.deleteIfExists(Paths.get("configuration", "SerialRFID.config"));
		Files.deleteIfExists(Paths.get("configuration", "SerialBarCode1.config"));
		// Starts from an empty configuration so the device types come only from the bean set
		// below.
		ERPSingleton.setConfig(new Setup());
		GeneralSetup controller = new GeneralSetup(null);
		sk.tallemex.pos.setup.bean.GeneralSetup bean = new sk.tallemex.pos.setup.bean.GeneralSetup();
		bean.setRfidType("sk.tallemex.rfidreader.serial.RFIDReader");
		bean.setBarCodeType1("sk.tallemex.barcodereader.serial.BarCodeReader");
		// The bean's RFID and second barcode types decide which device dialog each detail button
		// opens.
		controller.getDialog().setSetup(bean);
		List<AbstractButton> details = new ArrayList<AbstractButton>();
		SetupWindowTest.collect(controller.getDialog().getContentPane(), Localization.getString("dialog.general_setup.detail"), details);
		// The Scanner on COM37 stays open for both dialogs; COM37 is the port later picked in the
		// barcode dialog's combo box.
		try (Scanner scanner = new Scanner(tmp, "COM37")) {
			// detail buttons: FM, synchronizer, barcode reader 0, 1, RFID, terminal, scales 0, 1, display
			JDialog rfid = open(details.get(4));
			// The spinner holds only the port number; the saved file must hold it as "COM7".
			SwingUtilities.invokeAndWait(() -> comPort(rfid.getContentPane()).setValue(7));
			SwingUtilities.invokeAndWait(() -> SetupWindowTest.find(rfid.getContentPane(), AbstractButton.class, Localization.getString("general.ok")).doClick());
			assertEquals("COM7", load("SerialRFID.config").getComPort());

			JDialog barcode = open(details.get(3));
			SwingUtilities.invokeAndWait(() -> SetupWindowTest.find(barcode.getContentPane(), JComboBox.class, null).setSelectedItem("COM37"));
			SwingUtilities.invokeAndWait(() -> SetupWindowTest.find(barcode.getContentPane(), AbstractButton.class, Localization.getString("general.ok")).doClick());
			// The barcode reader's file is read with its own Setup class, after saved has waited
			// for the file to be written.
			try (FileInputStream in = new FileInputStream(saved("SerialBarCode1.config"))) {
				assertEquals("COM37", sk.tallemex.barcodereader.serial.Setup.load(in).getComPort());
			}
		} finally {
			controller.getDialog().dispose();
		}
	}

	/** The configuration file, once the dialog's controller has saved it. */
	private static File saved(String name) throws Exception {
		// Polls up to 50 times at 100 ms, about 5 seconds, while the file is missing or empty
		// (length is 0 in both cases). It returns the file even if the wait runs out, and the read
		// that follows then fails.
		for (int i = 0; i < 50 && new File("configuration", name).length() == 0; i++) {
			Thread.sleep(100);
		}
		return new File("configuration", name);
	}

	private static sk.tallemex.rfidreader.serial.Setup load(String name) throws Exception {
		try (FileInputStream in = new FileInputStream(saved(name))) {
			return sk.tallemex.rfidreader.serial.Setup.load(in);
		}
	}

	/** Presses a detail button and returns the device dialog it opens. */
	private static JDialog open(AbstractButton detail) throws Exception {
		// The click is posted with invokeLater because it opens a modal dialog, and a modal dialog
		// blocks the event thread call until it closes. The loop then polls up to 100 times at 100
		// ms for a showing JDialog other than the general setup, and fails with an AssertionError
		// if none appears.
		SwingUtilities.invokeLater(detail::doClick);
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && !(w instanceof sk.tallemex.pos.setup.view.GeneralSetup)) {
					return (JDialog) w;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no device setup dialog");
	}

	/** The COM port spinner (1 to 999). */
	private static JSpinner comPort(Container c) {
		for (Component x : c.getComponents()) {
			// The COM port spinner is recognised by its model's maximum of 999. The cast assumes
			// each spinner searched uses a SpinnerNumberModel.
			if (x instanceof JSpinner && Integer.valueOf(999).equals(((javax.swing.SpinnerNumberModel) ((JSpinner) x).getModel()).getMaximum())) {
				return (JSpinner) x;
			}
			// Searches depth-first; a match found in a nested container is searched for a second
			// time to return it.
			if (x instanceof Container && comPort((Container) x) != null) {
				return comPort((Container) x);
			}
		}
		return null;
	}
}
