/*
 * Binds a fixed table of keyboard shortcuts to integer codes and registers a code for each typed
 * character. install goes through the plain, Ctrl, Ctrl+Shift, Shift, Ctrl+Alt, Ctrl+Alt+Shift and
 * Alt+Shift groups, passing each KeyStroke and its code to the inherited three-argument install,
 * then maps letters, digits and punctuation through registerAlphas. initUI supplies the matching
 * panel from the ui package, and getPosition names the east BorderLayout region. create builds an
 * instance and runs init on it before handing it out.
 */
package sk.tallemex.pos.keyboard;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Extends Keyboard directly, unlike the 9_7 variant, which extends DefaultRestaurantKeyboard, so
 * the bindings of this layout are spelled out in install below instead of coming from
 * DefaultRestaurantKeyboard.
 */
public class DefaultRestaurantKeyboard_15_15 extends Keyboard {


    /**
     * Works only by side effect: each install call pairs one KeyStroke with one integer code on
     * the given component, and each registerAlphas call pairs one code with one character string
     * and takes no component. Every stroke is built with getKeyStroke(keyCode, modifiers), which
     * describes a key press with exactly those modifiers, so F9 and Shift+F9 are separate strokes
     * that need separate lines.
     */
    @Override
    public boolean install(JComponent component) {
        // Numpad digits with no modifier map to 11000 plus the digit, so NUMPAD7 yields 11007. A
        // modifier value of 0 builds a stroke for the bare key, distinct from any modified stroke
        // of the same key.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD0,0), 11000);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD1,0), 11001);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD2,0), 11002);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD3,0), 11003);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD4,0), 11004);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD5,0), 11005);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD6,0), 11006);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD7,0), 11007);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD8,0), 11008);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD9,0), 11009);

        // Divide and decimal continue the 110xx range after the digits. Decimal takes 11011 and
        // divide 11012, although divide is listed first, and 11010 is not bound in this file.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_DIVIDE,0), 11012);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_DECIMAL,0), 11011);
        // Multiply, Enter and Add use the 100xx range instead; Enter's 10001 pairs with
        // Ctrl+Enter's 10002 further down.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_MULTIPLY,0), 10003);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0), 10001);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_ADD,0), 10004);

        // Arrow keys use the 120xx range: Up 12000, Down 12001, Right 12004, Left 12005, leaving
        // 12002 and 12003 unbound here.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_UP,0), 12000);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,0), 12001);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,0), 12004);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,0), 12005);


        // Delete and Backspace get codes from different ranges, 10006 and 11100.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0), 10006);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE,0), 11100);

        // Subtract and Space stay in the 100xx range, with 10023 and 10008.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT,0), 10023);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,0), 10008);
        // Function keys are listed from F12 down to F1, and their codes are not in order. F9 alone
        // leaves the 100xx range with 40001; Ctrl+F9 40002 and Shift+F9 40003 complete that
        // family, as F3 10100, Ctrl+F3 10101 and Shift+F3 10102 do for F3.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F12,0), 10022);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F11,0), 10021);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F10,0), 10007);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F9,0), 40001);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F8,0), 10009);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F7,0), 10026);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F6,0), 10014);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F5,0), 10016);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F4,0), 10012);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F3,0), 10100);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F2,0), 10027);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F1,0), 10025);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_TAB,0), 10024);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN,0), 10013);
        // Page Up, End and Home take 60001 to 60003 in that order, while Page Down stays in the
        // 100xx range with 10013 on the line above.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP,0), 60001);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_END,0), 60002);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_HOME,0), 60003);

        //CTRL
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD0,ActionEvent.CTRL_MASK), 10079);
        // Ctrl group. The masks come from ActionEvent, whose CTRL, SHIFT and ALT values equal the
        // older InputEvent masks, which getKeyStroke accepts. Ctrl+NUMPAD0 on the line above takes
        // 10079, which does not follow the plain numpad's 110xx numbering.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_D,ActionEvent.CTRL_MASK), 10081);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F,ActionEvent.CTRL_MASK), 10074);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_H,ActionEvent.CTRL_MASK), 100014);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_I,ActionEvent.CTRL_MASK), 10069);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_J,ActionEvent.CTRL_MASK), 100016);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_K,ActionEvent.CTRL_MASK), 100015);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_L,ActionEvent.CTRL_MASK), 100012);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_O,ActionEvent.CTRL_MASK), 10068);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_P,ActionEvent.CTRL_MASK), 10030);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_R,ActionEvent.CTRL_MASK), 10067);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_T,ActionEvent.CTRL_MASK), 10029);
        // Ctrl+Enter yields 10002, one above plain Enter's 10001.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,ActionEvent.CTRL_MASK), 10002);

        // With Ctrl, function keys F12, F11, F10, F9, F8, F6, F5 and F3 are bound. Ctrl+F1,
        // Ctrl+F2, Ctrl+F4 and Ctrl+F7 are left free in this file.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F12,ActionEvent.CTRL_MASK), 10020);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F11,ActionEvent.CTRL_MASK), 10005);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F10,ActionEvent.CTRL_MASK), 10018);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F9,ActionEvent.CTRL_MASK), 40002);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F8,ActionEvent.CTRL_MASK), 10010);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F6,ActionEvent.CTRL_MASK), 10015);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F5,ActionEvent.CTRL_MASK), 10017);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F3,ActionEvent.CTRL_MASK), 10101);

        // VK_1 to VK_9 are the main-row digit keys, not the numpad. With Ctrl they map to 70000
        // plus the digit, e.g. Ctrl+4 gives 70004; Ctrl+0 has no binding.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_1,ActionEvent.CTRL_MASK), 70001);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_2,ActionEvent.CTRL_MASK), 70002);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_3,ActionEvent.CTRL_MASK), 70003);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_4,ActionEvent.CTRL_MASK), 70004);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_5,ActionEvent.CTRL_MASK), 70005);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_6,ActionEvent.CTRL_MASK), 70006);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_7,ActionEvent.CTRL_MASK), 70007);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_8,ActionEvent.CTRL_MASK), 70008);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_9,ActionEvent.CTRL_MASK), 70009);

        //CTRL+SHIFT
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_E,ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK), 10094);
        // Ctrl+Shift group, including E on the line above: eight letter keys whose codes lie
        // between 10070 and 10094 and do not follow the order of the letters.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_J,ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK), 10091);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_K,ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK), 10076);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_L,ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK), 10092);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_N,ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK), 10090);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_O,ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK), 10070);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_S,ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK), 10082);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_Z,ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK), 10093);

        //SHIFT
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,ActionEvent.SHIFT_MASK), 10000);
        // Shift group. Shift+Escape on the line above takes 10000, and Escape has no binding with
        // any other modifier in this file.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F9,ActionEvent.SHIFT_MASK), 40003);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F3,ActionEvent.SHIFT_MASK), 10102);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_O,ActionEvent.SHIFT_MASK), 10095);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F,ActionEvent.SHIFT_MASK), 100010);

        //CTRL+ALT
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD1,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 10200);
        // Ctrl+Alt with numpad digits 1 to 9 gives 10199 plus the digit, so NUMPAD4 yields 10203.
        // NUMPAD0 comes after nine and takes 10209.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD2,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 10201);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD3,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 10202);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD4,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 10203);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD5,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 10204);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD6,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 10205);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD7,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 10206);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD8,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 10207);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD9,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 10208);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD0,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 10209);

        // Ctrl+Alt letters map to 30000 plus the letter's position in the alphabet: A is 30001, M
        // is 30013 and Z is 30026.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_A,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 30001);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_B,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 30002);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_C,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 30003);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_D,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 30004);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_E,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 30005);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 30006);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_G,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 30007);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_H,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 30008);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_I,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 30009);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_J,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 30010);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_K,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 30011);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_L,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 30012);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_M,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 30013);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_N,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 30014);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_O,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 30015);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_P,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 30016);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_Q,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 30017);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_R,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 30018);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_S,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 30019);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_T,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 30020);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_U,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 30021);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_V,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 30022);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_W,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 30023);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_X,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 30024);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_Y,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 30025);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_Z,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK), 30026);

        //CTRL+ALT+SHIFT
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_1,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 50001);
        // Ctrl+Alt+Shift with main-row digits 1 to 5 (1 is on the line above) gives 50000 plus the
        // digit. Digits 6 to 9 and 0 have no binding with these modifiers.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_2,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 50002);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_3,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 50003);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_4,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 50004);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_5,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 50005);
        // This is the only stroke with all three modifiers that is neither a letter nor a digit,
        // and it takes 10011 from the 100xx range.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F10,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 10011);

        // Ctrl+Alt+Shift letters continue the Ctrl+Alt run at 30026 plus the alphabet position, so
        // A is 30027 and Z is 30052. Together the two groups fill 30001 to 30052 without gaps.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_A,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 30027);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_B,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 30028);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_C,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 30029);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_D,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 30030);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_E,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 30031);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 30032);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_G,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 30033);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_H,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 30034);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_I,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 30035);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_J,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 30036);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_K,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 30037);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_L,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 30038);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_M,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 30039);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_N,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 30040);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_O,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 30041);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_P,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 30042);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_Q,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 30043);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_R,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 30044);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_S,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 30045);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_T,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 30046);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_U,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 30047);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_V,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 30048);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_W,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 30049);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_X,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 30050);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_Y,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 30051);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_Z,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 30052);

        //ALT+SHIFT
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_Q,ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 10055);
        // Alt+Shift group, with Q on the line above. Keys are listed in keyboard-row order Q W E
        // R, A S D F G, Z X C V, U I O P, then M. Their codes fall between 10033 and 10066 in a
        // different order, e.g. Q is 10055 and E is 10053.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_W,ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 10056);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_E,ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 10053);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_R,ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 10054);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_A,ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 10040);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_S,ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 10041);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_D,ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 10038);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F,ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 10039);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_G,ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 10042);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_Z,ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 10060);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_X,ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 10061);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_C,ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 10058);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_V,ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 10059);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_U,ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 10035);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_I,ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 10036);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_O,ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 10033);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_P,ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 10034);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_M,ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 10066);
        // Alt+Shift with main-row 1 and 2 yields 10043 and 10096, which are not consecutive.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_1,ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 10043);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_2,ActionEvent.ALT_MASK | ActionEvent.SHIFT_MASK), 10096);


        // initialize alphabet
        registerAlphas(11201,"A");
        // Letters, with A on the line above, come in uppercase and lowercase pairs. Uppercase
        // takes 11199 plus twice the alphabet position, and lowercase takes the next code, so C is
        // 11205, c is 11206, Z is 11251 and z is 11252.
        registerAlphas(11202,"a");
        registerAlphas(11203,"B");
        registerAlphas(11204,"b");
        registerAlphas(11205,"C");
        registerAlphas(11206,"c");
        registerAlphas(11207,"D");
        registerAlphas(11208,"d");
        registerAlphas(11209,"E");
        registerAlphas(11210,"e");
        registerAlphas(11211,"F");
        registerAlphas(11212,"f");
        registerAlphas(11213,"G");
        registerAlphas(11214,"g");
        registerAlphas(11215,"H");
        registerAlphas(11216,"h");
        registerAlphas(11217,"I");
        registerAlphas(11218,"i");
        registerAlphas(11219,"J");
        registerAlphas(11220,"j");
        registerAlphas(11221,"K");
        registerAlphas(11222,"k");
        registerAlphas(11223,"L");
        registerAlphas(11224,"l");
        registerAlphas(11225,"M");
        registerAlphas(11226,"m");
        registerAlphas(11227,"N");
        registerAlphas(11228,"n");
        registerAlphas(11229,"O");
        registerAlphas(11230,"o");
        registerAlphas(11231,"P");
        registerAlphas(11232,"p");
        registerAlphas(11233,"Q");
        registerAlphas(11234,"q");
        registerAlphas(11235,"R");
        registerAlphas(11236,"r");
        registerAlphas(11237,"S");
        registerAlphas(11238,"s");
        registerAlphas(11239,"T");
        registerAlphas(11240,"t");
        registerAlphas(11241,"U");
        registerAlphas(11242,"u");
        registerAlphas(11243,"V");
        registerAlphas(11244,"v");
        registerAlphas(11245,"W");
        registerAlphas(11246,"w");
        registerAlphas(11247,"X");
        registerAlphas(11248,"x");
        registerAlphas(11249,"Y");
        registerAlphas(11250,"y");
        registerAlphas(11251,"Z");
        registerAlphas(11252,"z");



        // Digits take the odd codes 11277 plus twice the digit: 1 is 11279 and 9 is 11295. 0 is
        // registered last but takes the lowest code, 11277.
        registerAlphas(11279,"1");
        registerAlphas(11281,"2");
        registerAlphas(11283,"3");
        registerAlphas(11285,"4");
        registerAlphas(11287,"5");
        registerAlphas(11289,"6");
        registerAlphas(11291,"7");
        registerAlphas(11293,"8");
        registerAlphas(11295,"9");
        registerAlphas(11277,"0");

        // Minus and equals take the even codes 11298 and 11300, at the top of this run.
        registerAlphas(11298,"-");
        registerAlphas(11300,"=");

        // Each shifted digit symbol takes the code one above its digit, so ! is 11280 beside 1's
        // 11279, and ) is 11278 beside 0's 11277.
        registerAlphas(11280,"!");
        registerAlphas(11282,"@");
        registerAlphas(11284,"#");
        registerAlphas(11286,"$");
        registerAlphas(11288,"%");
        registerAlphas(11290,"^");
        registerAlphas(11292,"&");
        registerAlphas(11294,"*");
        registerAlphas(11296,"(");
        registerAlphas(11278,")");

        // Underscore and plus take the odd codes 11297 and 11299, so in these two pairs the
        // shifted symbol sits one below its unshifted key. With the digits, this fills 11277 to
        // 11300 without gaps.
        registerAlphas(11297,"_");
        registerAlphas(11299,"+");

        // Punctuation fills 11253 to 11268 in pairs: the unshifted character takes an odd code and
        // its shifted partner takes the next one, e.g. comma 11259 and < 11260, semicolon 11253
        // and colon 11254. Codes 11269 to 11276 are not registered in this file.
        registerAlphas(11259,",");
        registerAlphas(11261,".");

        registerAlphas(11260,"<");
        registerAlphas(11262,">");

        registerAlphas(11265,"[");
        registerAlphas(11267,"]");

        registerAlphas(11266,"{");
        registerAlphas(11268,"}");

        registerAlphas(11253,";");
        registerAlphas(11255,"'");
        // The backslash is written as an escaped pair in the Java literal but is a single
        // character; the same holds for the double quote below.
        registerAlphas(11257,"\\");

        registerAlphas(11254,":");
        registerAlphas(11256,"\"");
        registerAlphas(11258,"|");

        registerAlphas(11263,"/");
        registerAlphas(11264,"?");

        // Returns true unconditionally; nothing from the calls above feeds into the result.
        return true;
    }

    /**
     * Creates a new panel on each call and passes this keyboard to its constructor. Fully
     * qualified names are needed because the ui package has classes with the same simple names as
     * this package: Keyboard and DefaultRestaurantKeyboard_15_15.
     */
    @Override
    protected sk.tallemex.pos.keyboard.ui.Keyboard initUI() {
        return new sk.tallemex.pos.keyboard.ui.DefaultRestaurantKeyboard_15_15(this);
    }

    /**
     * Returns the BorderLayout east constraint, which places a component along the right edge of a
     * container laid out with BorderLayout.
     */
    @Override
    public String getPosition() {
        return BorderLayout.EAST;
    }

    /**
     * Static factory that builds a new instance on each call and returns it only after init has
     * run on it.
     */
    public static Keyboard create(){
        DefaultRestaurantKeyboard_15_15 keyboard =  new DefaultRestaurantKeyboard_15_15();
        keyboard.init();
        return keyboard;
    }
}
