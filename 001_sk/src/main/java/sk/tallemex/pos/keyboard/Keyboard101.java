/*
 * Binds physical PC keys to numeric action IDs on a Swing component and fills the alphabetic-mode
 * character table. Each install call puts the stroke into the component's WHEN_IN_FOCUSED_WINDOW
 * input map, so pressing it anywhere in the window runs Keyboard.keyActionPerformed with that ID,
 * which picks a handler by the ID's range. The on-screen UI is created on first getUI call through
 * initUI, and the keyboard asks to be placed at the bottom edge.
 */
package sk.tallemex.pos.keyboard;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class Keyboard101 extends Keyboard {

	@Override
	public boolean install(JComponent component) {
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.ALT_MASK), 10012);
		// Plain Enter sends 10013, the key that setAlphaMode relabels "Enter" while alphabetic
		// mode is on.
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), 10013);

		// macro keys
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.ALT_MASK), 50001);
		// Alt+F1 to Alt+F5 send 50001 to 50005, which fall in the open range 50000 to 50100, so
		// Alt+F2 calls macroKeyPerformed(50000, 2). That handler sends 10006 first and then
		// replays the list stored for key 50002, or stores the list being recorded.
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.ALT_MASK), 50002);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F3, InputEvent.ALT_MASK), 50003);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_MASK), 50004);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F5, InputEvent.ALT_MASK), 50005);

		// starts or ends macro recording
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F10, InputEvent.ALT_MASK), 10011);

		// arrow keys
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), 12000);
		// Arrow and paging keys use IDs outside every range, so they reach listeners as plain
		// KeyboardEvents through keyboardActionPerformed.
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), 12001);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), 12002);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), 12003);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), 12004);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), 12005);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), 11100);

		// numeric keypad
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD0, 0), 11000);
		// Numpad digits send 11000 plus the digit. Their presses also set the key listener's
		// ignoreTyped flag, so the typed character is never dispatched a second time.
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD1, 0), 11001);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD2, 0), 11002);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD3, 0), 11003);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD4, 0), 11004);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD5, 0), 11005);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD6, 0), 11006);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD7, 0), 11007);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD8, 0), 11008);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD9, 0), 11009);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_DIVIDE, 0), 11012);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_DECIMAL, 0), 11011);

		// Modifiers are part of a KeyStroke, so Ctrl+M (10003), Alt+M (10012) and plain M (a hard
		// PLU) are separate bindings.
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK), 10003);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.CTRL_MASK), 10000);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK), 10001);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK), 10002);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK), 10004);

		// hard PLU keys
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_A, 0), 30001);
		// Letters A to Z send 30001 to 30026, which hardPluPerformed receives as offsets 1 to 26,
		// so B gives offset 2. In alphabetic mode the same IDs are found in alphas first and
		// dispatch their letter instead.
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_B, 0), 30002);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_C, 0), 30003);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_D, 0), 30004);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_E, 0), 30005);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F, 0), 30006);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_G, 0), 30007);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_H, 0), 30008);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_I, 0), 30009);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_J, 0), 30010);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_K, 0), 30011);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_L, 0), 30012);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_M, 0), 30013);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_N, 0), 30014);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_O, 0), 30015);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_P, 0), 30016);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_Q, 0), 30017);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_R, 0), 30018);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_S, 0), 30019);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_T, 0), 30020);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_U, 0), 30021);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_V, 0), 30022);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_W, 0), 30023);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_X, 0), 30024);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_Y, 0), 30025);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_Z, 0), 30026);

		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.ALT_MASK), 10019);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.ALT_MASK), 10020);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.ALT_MASK), 10021);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.ALT_MASK), 10022);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_MASK), 10023);

		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK), 10005);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK), 10007);

		// Shift+1 to Shift+3 send 10100 to 10102, which are plain commands. Shift+F sends 100010,
		// which is also outside every range and goes to keyboardActionPerformed.
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.SHIFT_MASK), 10100);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.SHIFT_MASK), 10101);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_3, InputEvent.SHIFT_MASK), 10102);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.SHIFT_MASK), 100010);

		// package levels
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.ALT_MASK), 20000);
		// The package range includes its lower bound, so Alt+1 sends 20000 and
		// packageLevelPerformed receives level 0, while Alt+3 gives level 2.
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.ALT_MASK), 20001);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_3, InputEvent.ALT_MASK), 20002);

		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK), 10008);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK), 10010);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_MASK), 10009);
		// Escape sends 10006, the same command that macroKeyPerformed issues before each replay.
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), 10006);

		// discount levels
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK), 40001);
		// Ctrl+Z, Ctrl+X and Ctrl+C send 40001 to 40003, which reach discountLevelPerformed as
		// levels 1 to 3.
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK), 40002);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), 40003);

		// media keys
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), 60001);
		// Unmodified F1 to F5 are media keys 60001 to 60005 and do not clash with the Alt+F macro
		// keys.
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), 60002);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), 60003);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0), 60004);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), 60005);

		// preset tenders
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_1, 0), 70001);
		// Plain 1 to 3 are preset tenders 70001 to 70003, which are separate from the Alt and
		// Shift bindings on the same digits.
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_2, 0), 70002);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_3, 0), 70003);

		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0), 10024);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0), 10025);
		install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0), 10027);

		// alphas keys
		alphas.put(30001, "A");
		// Entries here are what setAlphaMode shows as second titles. While alphabetic mode is on,
		// keyActionPerformed checks this map before any range, so these IDs notify alphasPressed
		// with the string instead of activating hard PLUs.
		alphas.put(30002, "B");
		alphas.put(30003, "C");
		alphas.put(30004, "D");
		alphas.put(30005, "E");
		alphas.put(30006, "F");
		alphas.put(30007, "G");
		alphas.put(30008, "H");
		alphas.put(30009, "I");
		alphas.put(30010, "J");
		alphas.put(30011, "K");
		alphas.put(30012, "L");
		alphas.put(30013, "M");
		alphas.put(30014, "N");
		alphas.put(30015, "O");
		alphas.put(30016, "P");
		alphas.put(30017, "Q");
		alphas.put(30018, "R");
		alphas.put(30019, "S");
		alphas.put(30020, "T");
		alphas.put(30021, "U");
		alphas.put(30022, "V");
		alphas.put(30023, "W");
		alphas.put(30024, "X");
		alphas.put(30025, "Y");
		alphas.put(30026, "Z");
		alphas.put(30027, " ");

		// Always reports success once every binding and alpha entry has been added.
		return true;
	}

	@Override
	protected sk.tallemex.pos.keyboard.ui.Keyboard initUI() {
		// Called lazily by getUI, so the UI is built around this instance on first use.
		return new sk.tallemex.pos.keyboard.ui.Keyboard101(this);
	}

	@Override
	public String getPosition() {
		// SOUTH is BorderLayout.SOUTH, which a container can pass straight to add.
		return SOUTH;
	}
}
