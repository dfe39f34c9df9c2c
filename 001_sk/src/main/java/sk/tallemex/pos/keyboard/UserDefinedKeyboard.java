/*
 * Pairs a fixed set of Swing key strokes and typed characters with integer codes for a
 * point-of-sale keyboard, and uses a setup object read from XML for the keyboard's UI and screen
 * position. Key handling comes from the inherited three-argument install and registerAlphas, and
 * does not depend on the setup object. The only outside input to those mappings is the configured
 * POS type read from ERPSingleton, which swaps a few function-key codes. The setup object is used
 * only by initUI, which builds the UI keyboard, and by getPosition. Instances normally come from
 * the static create factories, which also run the inherited init and return null on any failure.
 */
package sk.tallemex.pos.keyboard;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.Annotations;
import com.thoughtworks.xstream.io.xml.DomDriver;

import general.ERPSingleton;

import java.awt.BorderLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import sk.tallemex.pos.keyboard.setup.KeyboardLayer;
import sk.tallemex.pos.keyboard.setup.KeyboardSection;
import sk.tallemex.pos.keyboard.setup.NoKey;

/**
 * Specialises Keyboard by combining a hard-coded key map with a setup object that drives only the
 * UI and placement.
 */
public class UserDefinedKeyboard extends Keyboard {
    /**
     * Setup model deserialised from XML; it is read by initUI and getPosition, and install never
     * consults it.
     */
    private sk.tallemex.pos.keyboard.setup.Keyboard keyboardSetup;

    /**
     * Only stores the setup object and does not call init, so an instance built here is not
     * initialised until init is called; the create factories do that step.
     */
    public UserDefinedKeyboard(sk.tallemex.pos.keyboard.setup.Keyboard keyboardSetup) {
        super();
        this.keyboardSetup = keyboardSetup;
    }

    /**
     * Always returns true, because nothing in the body reports failure; exceptions from the
     * inherited calls or the config lookup propagate to the caller.
     */
    @Override
    public boolean install(JComponent component) {
        // Numpad digits 0 to 9 receive consecutive codes 11000 to 11009, so digit d maps to 11000
        // + d, e.g. NUMPAD7 gives 11007.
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
        // The numpad operators are not in code order: divide gets 11012 and decimal gets 11011,
        // while multiply, enter and add use the separate 100xx range.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_DIVIDE, 0), 11012);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_DECIMAL, 0), 11011);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_MULTIPLY, 0), 10003);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), 10001);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_ADD, 0), 10004);

        // The arrow codes are not contiguous: up and down are 12000 and 12001, and right and left
        // skip to 12004 and 12005.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), 12000);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), 12001);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), 12004);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), 12005);

        // These strokes use no modifier (0), so they apply only when no Shift, Ctrl or Alt is
        // held; the modified variants further down are separate strokes.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), 10006);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), 11100);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, 0), 10023);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), 10008);

        // Function keys are listed from F12 down to F3. F1, F2 and F7 are left to the POS-type
        // branch below, and F3 gets code 10101, which is also given to Ctrl+F3 further down.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0), 10022);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0), 10021);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0), 10007);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0), 40001);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), 10009);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0), 10014);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), 10016);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0), 10012);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), 10101);

        // The POS type is compared against the literal "shopper" here and again before the Ctrl+F2
        // and Shift+F2 lines, so all three checks read the config separately at the time install
        // runs.
        if (ERPSingleton.getConfig().getPosType().equals("shopper")) {
            install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), 20001);
            install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0), 10019);
        } else {
            // In the non-shopper branch F7 and F2 get different codes from the shopper branch, and
            // F1 is bound only here, so a shopper configuration has no plain F1 mapping.
            install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0), 10026);
            install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), 10027);
            install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), 10025);
        }
        // These four keys use codes 10024 and 10013, then 60001 to 60003 for page up, end and
        // home, in that order.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), 10024);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), 10013);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), 60001);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), 60002);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), 60003);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_PRINTSCREEN, 0), 10064);

        // ctrl
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK), 10065);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK), 10029);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK), 10030);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK), 10063);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK), 10068);
        // Ctrl+Enter is a different stroke from plain Enter, which is 10001, so the two get
        // different codes (10002 here).
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK), 10002);

        // Ctrl function keys mostly use codes close to their plain counterparts, e.g. F8 is 10009
        // and Ctrl+F8 is 10010, and F9 moves from 40001 to Ctrl+F9 at 40002.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F12, InputEvent.CTRL_MASK), 10020);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F11, InputEvent.CTRL_MASK), 10005);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F10, InputEvent.CTRL_MASK), 10018);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F9, InputEvent.CTRL_MASK), 40002);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F8, InputEvent.CTRL_MASK), 10010);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F6, InputEvent.CTRL_MASK), 10015);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F5, InputEvent.CTRL_MASK), 10017);
        // Ctrl+F3 repeats code 10101 from plain F3, so both strokes produce the same code;
        // Shift+F3 below differs at 10102.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F3, InputEvent.CTRL_MASK), 10101);

        // In shopper mode F2 forms a run of three codes: plain 20001, Ctrl 20002 and Shift 20003.
        if (ERPSingleton.getConfig().getPosType().equals("shopper")) {
            install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.CTRL_MASK), 20002);
        }

        // Ctrl plus top-row digits 1 to 9 map to 70000 + digit, e.g. Ctrl+4 gives 70004; Ctrl+0 is
        // not mapped.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.CTRL_MASK), 70001);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.CTRL_MASK), 70002);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_3, InputEvent.CTRL_MASK), 70003);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_4, InputEvent.CTRL_MASK), 70004);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_5, InputEvent.CTRL_MASK), 70005);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_6, InputEvent.CTRL_MASK), 70006);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_7, InputEvent.CTRL_MASK), 70007);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_8, InputEvent.CTRL_MASK), 70008);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_9, InputEvent.CTRL_MASK), 70009);

        // shift
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, InputEvent.SHIFT_MASK), 10000);
        // Shift+F9 completes the F9 run 40001, 40002 and 40003 for plain, Ctrl and Shift.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F9, InputEvent.SHIFT_MASK), 40003);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F3, InputEvent.SHIFT_MASK), 10102);

        // Shift+F2 is mapped only in shopper mode, matching the other shopper-only F2 lines.
        if (ERPSingleton.getConfig().getPosType().equals("shopper")) {
            install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.SHIFT_MASK), 20003);
        }

        // ctrl + alt
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD1, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 10200);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD2, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 10201);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD3, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 10202);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD4, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 10203);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD5, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 10204);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD6, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 10205);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD7, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 10206);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD8, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 10207);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD9, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 10208);
        // Ctrl+Alt numpad digits 1 to 9 get 10199 + digit, e.g. NUMPAD5 gives 10204, and numpad 0
        // is placed last at 10209 instead of first.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD0, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 10209);

        // Ctrl+Alt letters A to Z map to 30001 to 30026 by alphabet position, so letter index n (A
        // = 1) gives 30000 + n, e.g. M (13) gives 30013.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30001);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30002);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30003);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30004);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30005);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30006);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30007);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30008);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30009);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30010);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30011);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30012);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30013);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30014);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30015);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30016);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30017);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30018);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30019);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30020);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30021);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30022);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30023);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30024);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30025);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30026);

        // shift + ctrl + alt
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30027);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30028);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30029);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30030);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30031);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30032);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30033);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30034);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30035);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30036);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30037);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30038);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30039);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30040);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30041);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30042);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30043);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30044);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30045);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30046);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30047);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30048);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30049);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30050);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30051);
        // With Shift added, the letter codes continue after the Ctrl+Alt range at 30026 + n, so A
        // is 30027 and Z (26) is 30052, with no overlap between the two sets.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK), 30052);

        // shift + alt
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK), 10055);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK), 10056);
        // The Shift+Alt lines follow keyboard rows (Q W E R, A S D F G, Z X C V, U I O P, M), and
        // their codes are not in key order, e.g. E gets 10053 while Q gets 10055.
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK), 10053);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK), 10054);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK), 10040);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK), 10041);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK), 10038);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK), 10039);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK), 10042);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK), 10060);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK), 10061);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK), 10058);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK), 10059);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK), 10035);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK), 10036);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK), 10033);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK), 10034);
        install(component, KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK), 10062);

        // Each letter is registered as an uppercase and lowercase pair, uppercase on odd and
        // lowercase on even codes: letter index n (A = 0) gives 11201 + 2n and 11202 + 2n, so Z
        // (25) ends at 11251 and z at 11252.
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

        // Digits 1 to 9 use every other code from 11279 (digit d gives 11277 + 2d, e.g. 5 gives
        // 11287), and 0 takes the slot before them at 11277.
        registerAlphas(11279, "1");
        registerAlphas(11281, "2");
        registerAlphas(11283, "3");
        registerAlphas(11285, "4");
        registerAlphas(11287, "5");
        registerAlphas(11289, "6");
        registerAlphas(11291, "7");
        registerAlphas(11293, "8");
        registerAlphas(11295, "9");
        registerAlphas(11277, "0");

        // The minus and equals characters sit at 11298 and 11300, with their shifted partners one
        // code below in the next group (11297 and 11299).
        registerAlphas(11298, "-");
        registerAlphas(11300, "=");

        // Each shifted digit symbol is one code above its digit: ! is 11280 next to 1 at 11279,
        // and ) is 11278 next to 0 at 11277.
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
        registerAlphas(11297, "_");
        registerAlphas(11299, "+");

        // Punctuation also comes in adjacent pairs, an unshifted character on the lower code and
        // its shifted partner on the next: comma 11259 and < 11260, semicolon 11253 and colon
        // 11254.
        registerAlphas(11259, ",");
        registerAlphas(11261, ".");
        registerAlphas(11260, "<");
        registerAlphas(11262, ">");
        registerAlphas(11265, "[");
        registerAlphas(11267, "]");
        registerAlphas(11266, "{");
        registerAlphas(11268, "}");
        registerAlphas(11253, ";");
        registerAlphas(11255, "'");
        // The Java escapes "\\" and "\"" register a single backslash and a single double quote
        // character.
        registerAlphas(11257, "\\");
        registerAlphas(11254, ":");
        registerAlphas(11256, "\"");
        registerAlphas(11258, "|");

        // Slash and question mark complete the punctuation pairs at 11263 and 11264; the full
        // character block spans 11201 to 11300 with no duplicated code.
        registerAlphas(11263, "/");
        registerAlphas(11264, "?");
        return true;
    }

    /**
     * Builds the UI-side keyboard of the same simple name from the ui package, passing this
     * instance and the stored setup so the UI is driven by the XML configuration.
     */
    @Override
    protected sk.tallemex.pos.keyboard.ui.Keyboard initUI() {
        return new sk.tallemex.pos.keyboard.ui.UserDefinedKeyboard(this, keyboardSetup);
    }

    /**
     * Returns a BorderLayout constraint: SOUTH when the setup says horizontal, EAST otherwise, so
     * the UI is docked below or to the right of the container that uses it.
     */
    @Override
    public String getPosition() {
        if (keyboardSetup.isHorizontal()) {
            return BorderLayout.SOUTH;
        } else {
            return BorderLayout.EAST;
        }
    }

    /**
     * Construction and init share one try block, so an exception from either is printed and turns
     * into a null return; callers must check for null instead of catching.
     */
    public static UserDefinedKeyboard create(sk.tallemex.pos.keyboard.setup.Keyboard keyboardSetup) {
        try {
            UserDefinedKeyboard keyboard = new UserDefinedKeyboard(keyboardSetup);
            // init is the inherited initialisation step that the constructor skips, and it is
            // called before the instance is handed out.
            keyboard.init();
            return keyboard;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null at once for a null or empty path, before any file is opened.
     */
    public static UserDefinedKeyboard create(String keyboardPath) {
        if (keyboardPath == null || keyboardPath.equals("")) {
            return null;
        }
        InputStream xmlIn = null;
        try {
            xmlIn = new FileInputStream(keyboardPath);
            // XStream with a DOM driver reads the whole document into memory before mapping it to
            // objects.
            XStream xstream = new XStream(new DomDriver());
            // Alias configuration is needed for the four setup classes so that the annotated
            // element names in the XML resolve to these types; a class not listed here would not
            // get its aliases from annotations.
            Annotations.configureAliases(xstream, NoKey.class);
            Annotations.configureAliases(xstream, sk.tallemex.pos.keyboard.setup.Keyboard.class);
            Annotations.configureAliases(xstream, KeyboardLayer.class);
            Annotations.configureAliases(xstream, KeyboardSection.class);
            // The cast fails with ClassCastException if the XML root maps to another type, and the
            // catch below turns that into a null return like a missing file or parse error.
            sk.tallemex.pos.keyboard.setup.Keyboard keyboardSetup = (sk.tallemex.pos.keyboard.setup.Keyboard) xstream.fromXML(xmlIn);
            // The stream is still open during this call and is closed only in the finally block,
            // after the keyboard has been built and initialised.
            return create(keyboardSetup);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // xmlIn stays null if the FileInputStream constructor throws, so the check avoids
            // closing a stream that was never opened; an error while closing is only printed and
            // does not change the returned value.
            if (xmlIn != null) {
                try {
                    xmlIn.close();
                } catch (Exception closeEx) {
                    closeEx.printStackTrace();
                }
            }
        }
    }
}
