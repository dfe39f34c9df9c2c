package sk.tallemex.pos.setup.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import general.ERPSingleton;

import helper.setup.Setup;

import java.awt.Component;
import java.awt.Container;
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

	private static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component x : c.getComponents()) {
			if (type.isInstance(x) && (text == null || (x instanceof AbstractButton && localization.Localization.getString(text).equals(((AbstractButton) x).getText())))) {
				return type.cast(x);
			}
			if (x instanceof Container) {
				T found = find((Container) x, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Ticking a box of the general setup dialog changes the bean the controller submits.
	 */
	@Test
	void generalSetupDialogEditsTheSubmittedBean() throws Exception {
		ERPSingleton.setConfig(new Setup());
		GeneralSetup controller = new GeneralSetup(null);
		sk.tallemex.pos.setup.bean.GeneralSetup bean = new sk.tallemex.pos.setup.bean.GeneralSetup();
		bean.setPosType("restaurant");
		controller.getDialog().setSetup(bean);
		AbstractButton touch = find(controller.getDialog().getContentPane(), AbstractButton.class, "dialog.general_setup.touch_screen");
		SwingUtilities.invokeAndWait(touch::doClick);
		SwingUtilities.invokeAndWait(find(controller.getDialog().getContentPane(), AbstractButton.class, "general.ok")::doClick);

		assertTrue(controller.getDialog().isSubmitted());
		assertTrue(controller.getDialog().getSetup().isTouchScreen());
		assertEquals("restaurant", controller.getDialog().getSetup().getPosType());
		controller.getDialog().dispose();
	}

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
		JComboBox packedSale = find(controller.getDialog().getContentPane(), JComboBox.class, null);
		SwingUtilities.invokeAndWait(() -> packedSale.setSelectedItem(2));
		SwingUtilities.invokeAndWait(find(controller.getDialog().getContentPane(), AbstractButton.class, "general.ok")::doClick);
		run.join(10000);

		assertTrue(submitted[0]);
		assertEquals(2, config.getShopperSetup().getPackedSaleBehaviour());
		File file = dir.resolve("moneyac.config").toFile();
		config.save(new FileOutputStream(file));
		try (FileInputStream in = new FileInputStream(file)) {
			assertEquals(2, Setup.initSetup(in).getShopperSetup().getPackedSaleBehaviour());
		}
	}
}
