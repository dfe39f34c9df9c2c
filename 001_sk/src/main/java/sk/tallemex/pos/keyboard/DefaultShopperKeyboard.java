/*
 * Builds the default shopper keyboard. It passes a fixed table of Swing key strokes, each a key
 * code with an exact set of modifiers, to the inherited install together with integer codes. It
 * also passes a second range of integer codes, each with a single printable character, to the
 * inherited registerAlphas. The class names the UI object that displays this keyboard and reports
 * a BorderLayout region for it. The static create method builds an instance and runs the inherited
 * init before returning it.
 */
package sk.tallemex.pos.keyboard;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Adds no fields. All state lives in the inherited Keyboard, and this class only feeds it bindings
 * and answers the initUI and getPosition hooks.
 */
public class DefaultShopperKeyboard extends Keyboard {

    /**
     * Works through the table in a single pass of inherited calls, so one change to a row touches
     * one key. KeyStroke.getKeyStroke(int, int) gives a key-pressed stroke. A stroke matches only
     * its exact modifier set, so plain NUMPAD0, Ctrl+NUMPAD0 and Ctrl+Alt+NUMPAD0 are three
     * separate entries with three codes (11000, 10079 and 10209).
     */
    @Override
    public boolean install(JComponent component) {
	// A plain keypad digit d gets 11000 + d, so VK_NUMPAD7 gives 11007. These are keypad key
	// codes, separate from the main-row VK_1..VK_9 used with Ctrl further down.
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD0, 0), 11000);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD1, 0), 11001);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD2, 0), 11002);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD3, 0), 11003);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD4, 0), 11004);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD5, 0), 11005);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD6, 0), 11006);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD7, 0), 11007);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD8, 0), 11008);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD9, 0), 11009);
	// Keypad Divide and Decimal stay in the 110xx run at 11012 and 11011. Multiply, Enter and Add
	// take codes from the 100xx range instead.
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_DIVIDE, 0), 11012);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_DECIMAL, 0), 11011);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_MULTIPLY, 0), 10003);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), 10001);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_ADD, 0), 10004);

	// The arrow keys share the 120xx range but are not consecutive: Up and Down take 12000 and
	// 12001, and Right and Left take 12004 and 12005.
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), 12000);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), 12001);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), 12004);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), 12005);

	// Delete and Backspace fall in different ranges, 10006 and 11100.
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), 10006);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), 11100);

	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, 0), 10023);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), 10008);

	// Several function keys carry one code per modifier set, counting up by one. Plain F9 is
	// 40001, Ctrl+F9 is 40002 and Shift+F9 is 40003. F2 runs 20001 to 20003 and F3 runs 10100 to
	// 10102 in the same way.
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0), 10022);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0), 10021);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0), 10007);

	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0), 40001);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), 10009);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0), 10019);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0), 10014);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), 10016);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0), 10012);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), 10100);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), 20001);

	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), 10024);

	// Page Down takes 10013 from the 100xx range, while Page Up, End and Home take the consecutive
	// codes 60001 to 60003.
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), 10013);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), 60001);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), 60002);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), 60003);

	// Ctrl+letter strokes match Ctrl alone, so Ctrl+J (100016) and Ctrl+Shift+J (10091) stay
	// separate. Some codes in this block have six digits, such as 100014 for Ctrl+H, next to
	// five-digit ones like 10081 for Ctrl+D. Codes must therefore be copied exactly and not
	// inferred from their neighbours.
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD0, KeyEvent.CTRL_MASK), 10079);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_MASK), 10081);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK), 10074);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.CTRL_MASK), 100014);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK), 10069);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_J, KeyEvent.CTRL_MASK), 100016);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_K, KeyEvent.CTRL_MASK), 100015);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK), 100012);

	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK), 10068);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK), 10030);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK), 10067);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK), 10073);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_MASK), 100008);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_MASK), 10029);
	// Ctrl+Enter takes 10002, one above the 10001 used for plain Enter.
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_MASK), 10002);

	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F12, KeyEvent.CTRL_MASK), 10020);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F11, KeyEvent.CTRL_MASK), 10005);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F10, KeyEvent.CTRL_MASK), 10018);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F9, KeyEvent.CTRL_MASK), 40002);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F8, KeyEvent.CTRL_MASK), 10010);

	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F6, KeyEvent.CTRL_MASK), 10015);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F5, KeyEvent.CTRL_MASK), 10017);

	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F3, KeyEvent.CTRL_MASK), 10101);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F2, KeyEvent.CTRL_MASK), 20002);

	// The Ctrl+digit code is 70000 plus the digit, so Ctrl+4 gives 70004. These are main-row keys,
	// so they never match Ctrl with the keypad digits.
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_1, KeyEvent.CTRL_MASK), 70001);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_2, KeyEvent.CTRL_MASK), 70002);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_3, KeyEvent.CTRL_MASK), 70003);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_4, KeyEvent.CTRL_MASK), 70004);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_5, KeyEvent.CTRL_MASK), 70005);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_6, KeyEvent.CTRL_MASK), 70006);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_7, KeyEvent.CTRL_MASK), 70007);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_8, KeyEvent.CTRL_MASK), 70008);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_9, KeyEvent.CTRL_MASK), 70009);

	// Ctrl+Shift strokes need both modifiers held. The codes follow no letter order: E is 10094
	// and J is 10091.
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK), 10094);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_J, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK), 10091);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_K, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK), 10076);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK), 10092);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK), 10090);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK), 10070);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK), 10082);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK), 10093);

	// The only bindings with Shift alone are Escape, F9, F3, F2, O and F. Shift+F takes the
	// six-digit 100010.
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, KeyEvent.SHIFT_MASK), 10000);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F9, KeyEvent.SHIFT_MASK), 40003);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F3, KeyEvent.SHIFT_MASK), 10102);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F2, KeyEvent.SHIFT_MASK), 20003);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.SHIFT_MASK), 10095);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.SHIFT_MASK), 100010);

	// With Ctrl+Alt, keypad digit d from 1 to 9 gives 10199 + d, so NUMPAD3 gives 10202. NUMPAD0
	// comes after nine at 10209, not before one.
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD1, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 10200);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD2, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 10201);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD3, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 10202);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD4, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 10203);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD5, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 10204);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD6, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 10205);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD7, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 10206);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD8, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 10207);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD9, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 10208);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD0, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 10209);
	// With Ctrl+Alt, a letter gets 30000 plus its position in the alphabet, so A gives 30001 and M
	// gives 30013.
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30001);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30002);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30003);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30004);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30005);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30006);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30007);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30008);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30009);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_J, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30010);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_K, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30011);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30012);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30013);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30014);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30015);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30016);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30017);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30018);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30019);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30020);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30021);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30022);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30023);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30024);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30025);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30026);

	// With Ctrl+Alt+Shift, the main-row digits 1 to 5 give 50000 plus the digit.
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_1, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 50001);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_2, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 50002);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_3, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 50003);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_4, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 50004);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_5, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 50005);

	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F10, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10011);
	// With Ctrl+Alt+Shift, a letter gets 30026 plus its position, so M gives 30039. This carries
	// on straight from the Ctrl+Alt block, so together they fill 30001 to 30052.
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30027);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30028);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30029);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30030);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30031);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30032);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30033);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30034);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30035);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_J, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30036);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_K, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30037);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30038);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30039);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30040);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30041);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30042);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30043);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30044);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30045);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30046);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30047);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30048);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30049);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30050);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30051);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30052);

	// With Alt+Shift, the letters map to codes between 10033 (O) and 10066 (M) in no alphabetical
	// order. Any code here must be looked up in this table, not worked out from the letter.
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10040);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10048);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10058);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10038);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10053);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10039);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10042);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10044);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10036);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_J, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10045);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_K, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10050);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10051);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10066);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10049);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10033);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10034);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10055);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10054);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10041);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10046);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10035);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10059);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10056);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10061);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10047);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10060);

	// Only the digits 1 and 2 are bound with Alt+Shift, to 10043 and 10096.
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_1, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10043);
	install(component, KeyStroke.getKeyStroke(KeyEvent.VK_2, KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10096);

	// For letters, uppercase takes odd codes and lowercase the next even code. The letter at
	// alphabet index i (A = 0) gives 11201 + 2i in uppercase and 11202 + 2i in lowercase. So M, at
	// index 12, gives 11225 and m gives 11226.
	registerAlphas(11201, "A");
	registerAlphas(11202, "a");
	registerAlphas(11203, "B");
	registerAlphas(11204, "b");
	registerAlphas(11205, "C");
	registerAlphas(11206, "c");
	registerAlphas(11207, "D");
	registerAlphas(11208, "d");
	registerAlphas(11209, "E");
	registerAlphas(11210, "e");
	registerAlphas(11211, "F");
	registerAlphas(11212, "f");
	registerAlphas(11213, "G");
	registerAlphas(11214, "g");
	registerAlphas(11215, "H");
	registerAlphas(11216, "h");
	registerAlphas(11217, "I");
	registerAlphas(11218, "i");
	registerAlphas(11219, "J");
	registerAlphas(11220, "j");
	registerAlphas(11221, "K");
	registerAlphas(11222, "k");
	registerAlphas(11223, "L");
	registerAlphas(11224, "l");
	registerAlphas(11225, "M");
	registerAlphas(11226, "m");
	registerAlphas(11227, "N");
	registerAlphas(11228, "n");
	registerAlphas(11229, "O");
	registerAlphas(11230, "o");
	registerAlphas(11231, "P");
	registerAlphas(11232, "p");
	registerAlphas(11233, "Q");
	registerAlphas(11234, "q");
	registerAlphas(11235, "R");
	registerAlphas(11236, "r");
	registerAlphas(11237, "S");
	registerAlphas(11238, "s");
	registerAlphas(11239, "T");
	registerAlphas(11240, "t");
	registerAlphas(11241, "U");
	registerAlphas(11242, "u");
	registerAlphas(11243, "V");
	registerAlphas(11244, "v");
	registerAlphas(11245, "W");
	registerAlphas(11246, "w");
	registerAlphas(11247, "X");
	registerAlphas(11248, "x");
	registerAlphas(11249, "Y");
	registerAlphas(11250, "y");
	registerAlphas(11251, "Z");
	registerAlphas(11252, "z");

        // Numbers
	registerAlphas(11279, "1");
	// Digit d gives 11277 + 2d, so '2' gives 11281 and '9' gives 11295. '0' takes the lowest slot,
	// 11277, instead of following '9'.
	registerAlphas(11281, "2");
	registerAlphas(11283, "3");
	registerAlphas(11285, "4");
	registerAlphas(11287, "5");
	registerAlphas(11289, "6");
	registerAlphas(11291, "7");
	registerAlphas(11293, "8");
	registerAlphas(11295, "9");
	registerAlphas(11277, "0");
	registerAlphas(11298, "-");
	registerAlphas(11300, "=");
	// Each shifted symbol takes the code just above the digit that shares its key on a US layout.
	// '!' gives 11280, right after '1' at 11279, and ')' gives 11278, right after '0'.
	registerAlphas(11280, "!");
	registerAlphas(11282, "@");
	registerAlphas(11284, "#");
	registerAlphas(11286, "$");
	registerAlphas(11288, "%");
	registerAlphas(11290, "^");
	registerAlphas(11292, "&");
	registerAlphas(11294, "*");
	registerAlphas(11296, "(");
	registerAlphas(11278, ")");
	// '_' and '+' sit one below their unshifted partners '-' (11298) and '=' (11300). This is the
	// reverse of the digit pairs above.
	registerAlphas(11297, "_");
	registerAlphas(11299, "+");
        // punct
	registerAlphas(11259, ",");
	// The punctuation pairs fill 11253 to 11268, with the unshifted character on the odd code and
	// its shifted partner on the next even one. So ',' and '<' give 11259 and 11260, and ';' and
	// ':' give 11253 and 11254. The calls are written in a different order from the codes.
	registerAlphas(11261, ".");
	registerAlphas(11260, "<");
	registerAlphas(11262, ">");
	registerAlphas(11265, "[");
	registerAlphas(11267, "]");
	registerAlphas(11266, "{");
	registerAlphas(11268, "}");
	registerAlphas(11253, ";");
	registerAlphas(11255, "'");
	// Java escapes make these strings single characters: "\\" is one backslash and "\"" is one
	// double quote.
	registerAlphas(11257, "\\");
	registerAlphas(11254, ":");
	registerAlphas(11256, "\"");
	registerAlphas(11258, "|");
	registerAlphas(11263, "/");
	registerAlphas(11264, "?");

	// Returns true once every call above has run. The individual calls return nothing that is
	// checked here, so this result never reflects their outcome.
	return true;
    }

    /**
     * Fully qualified because the UI class has the same simple names as this class and its
     * superclass, and importing it would clash. The new UI object receives this keyboard.
     */
    @Override
    protected sk.tallemex.pos.keyboard.ui.Keyboard initUI() {
	return new sk.tallemex.pos.keyboard.ui.DefaultShopperKeyboard(this);
    }

    /**
     * Returns the BorderLayout SOUTH constraint string, which the _11_9 subclass changes to EAST.
     */
    @Override
    public String getPosition() {
	return BorderLayout.SOUTH;
    }
    
    /**
     * Pairs construction with the inherited init call. An instance made with a plain new has not
     * had init run on it.
     */
    public static Keyboard create() {
	DefaultShopperKeyboard k = new DefaultShopperKeyboard();
	k.init();
	return k;
    }

}
