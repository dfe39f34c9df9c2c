package sk.tallemex.pos.setup.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import general.ERPSingleton;

import helper.setup.Setup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The setup windows under a display: a change made in the dialog reaches the configuration.
 * Without a localization bundle each text is its key.
 */
class SetupDialogsTest {

	@TempDir
	Path dir;

	/**
	 * A behaviour picked in the shopper setup dialog is stored in the configuration, saved to the
	 * configuration file and read back from it.
	 */
	@Test
	void shopperSetupChangeIsSavedAndReadBack() throws Exception {
		Setup config = new Setup();
		ERPSingleton.setConfig(config);
		ShopperSetup controller = new ShopperSetup(null);
		boolean[] submitted = new boolean[1];
		Thread run = new Thread(() -> submitted[0] = controller.runDialog());
		run.start();
		while (!controller.getDialog().isShowing()) {
			Thread.sleep(50);
		}
		JComboBox packedSale = SetupWindowTest.find(controller.getDialog().getContentPane(), JComboBox.class, null);
		SwingUtilities.invokeAndWait(() -> packedSale.setSelectedItem(2));
		SwingUtilities.invokeAndWait(SetupWindowTest.find(controller.getDialog().getContentPane(), AbstractButton.class, localization.Localization.getString("general.ok"))::doClick);
		run.join(10000);

		assertTrue(submitted[0]);
		assertEquals(2, config.getShopperSetup().getPackedSaleBehaviour());
		File file = dir.resolve("moneyac.config").toFile();
		config.save(new FileOutputStream(file));
		try (FileInputStream in = new FileInputStream(file)) {
			assertEquals(2, Setup.initSetup(in).getShopperSetup().getPackedSaleBehaviour());
		}
	}

	/** The Camarero wait is raised with the spinner's arrow, then typed, and OK stores it. */
	@Test
	void camareroLoopWaitIsSetWithArrowAndTyping() throws Exception {
		sk.tallemex.pos.camarero.ConfigBean bean = new sk.tallemex.pos.camarero.ConfigBean();
		sk.tallemex.pos.camarero.ConfigDialog d = new sk.tallemex.pos.camarero.ConfigDialog(null, true, null);
		d.setBean(bean);
		javax.swing.JSpinner spin = SetupWindowTest.find(d.getContentPane(), javax.swing.JSpinner.class, null);
		SwingUtilities.invokeAndWait(() -> spin.setValue(spin.getNextValue()));
		assertEquals(1001L, ((Number) spin.getValue()).longValue());
		javax.swing.JFormattedTextField field = ((javax.swing.JSpinner.DefaultEditor) spin.getEditor()).getTextField();
		SwingUtilities.invokeAndWait(() -> {
			field.setText("2000");
			try {
				field.commitEdit();
			} catch (java.text.ParseException e) {
				throw new IllegalStateException(e);
			}
		});
		SwingUtilities.invokeAndWait(SetupWindowTest.find(d.getContentPane(), AbstractButton.class, localization.Localization.getString("general.ok"))::doClick);
		assertEquals(2000L, bean.getLoopWait());
	}
}
