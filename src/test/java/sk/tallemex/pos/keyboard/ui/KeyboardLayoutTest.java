package sk.tallemex.pos.keyboard.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import org.junit.jupiter.api.Test;

/** The built-in keyboards' layers: each key in a cell of its own. */
class KeyboardLayoutTest {

	/** The restaurant PDA's numeric layer: the last row sits beside the tall cash key, not under it. */
	@Test
	void pdaNumericKeysDoNotOverlap() {
		JComponent layer = sk.tallemex.pos.keyboard.DefaultRestaurantPdaKeyboard.create().getUI().getKeyboardLayer(1);
		layer.setSize(240, 200);
		layer.doLayout();
		Component[] keys = layer.getComponents();
		for (int i = 0; i < keys.length; i++)
			for (int j = i + 1; j < keys.length; j++)
				assertFalse(keys[i].getBounds().intersects(keys[j].getBounds()), keys[i].getBounds() + " " + keys[j].getBounds());
	}

	/** The 101-key keyboard's function layer: fourteen keys a row, a cursor key at the end of each of the first four. */
	@Test
	void keyboard101FunctionRowsEndWithCursorKeys() {
		sk.tallemex.pos.keyboard.Keyboard101 keyboard = new sk.tallemex.pos.keyboard.Keyboard101();
		keyboard.init();
		JComponent layer = keyboard.getUI().getKeyboardLayer(1);
		String[] ends = { "PgUp", "Up", "Down", "PgDown" };
		for (int row = 0; row < ends.length; row++)
			assertEquals(ends[row], ((AbstractButton) layer.getComponent(row * 14 + 13)).getText());
	}
}
