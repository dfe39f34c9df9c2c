/*
 * Defines the restaurant layout of a point-of-sale keyboard as a fixed table. install binds key
 * strokes on the given Swing component to numeric command codes through the inherited
 * three-argument install. It also registers further codes with the characters their on-screen keys
 * type, through registerAlphas. Codes are grouped by modifier combination into number blocks, so
 * the modifier usually picks the block and the key picks the offset. initUI supplies the matching
 * on-screen panel and getPosition the side it occupies, while create() builds an instance and runs
 * the inherited init() on it before returning.
 */
package sk.tallemex.pos.keyboard;

import java.awt.event.KeyEvent;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * The main number blocks are 11000 to 11012 for numeric keypad input and 12000 to 12005 for the
 * arrows. 30001 to 30052 cover Ctrl+Alt and Ctrl+Alt+Shift letters, 70001 to 70009 Ctrl with
 * top-row digits, 40001 to 40003 the F9 family and 60001 to 60003 Page Up, End and Home. Most
 * other commands carry 10000-range numbers in no fixed order. No key stroke appears twice in
 * install, so reordering the calls changes no binding.
 */
public class DefaultRestaurantKeyboard extends Keyboard{
    
    @Override
    public boolean install(JComponent component){
        
        // Keypad digits map to 11000 plus the digit, so NUMPAD7 gives 11007. Modifier 0 builds a
        // stroke that matches only when no Ctrl, Shift or Alt is held, so the keypad digits with
        // Ctrl or Ctrl+Alt below reach other codes.
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD0,0), 11000);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD1,0), 11001);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD2,0), 11002);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD3,0), 11003);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD4,0), 11004);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD5,0), 11005);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD6,0), 11006);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD7,0), 11007);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD8,0), 11008);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD9,0), 11009);
        // Divide and decimal extend the keypad block past the digits, decimal as 11011 and divide
        // as 11012, even though divide is listed first.
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_DIVIDE,0), 11012);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_DECIMAL,0), 11011);
        
        // The remaining keypad operators leave the 11000 block: multiply is 10003, add 10004 and
        // subtract 10023, beside plain Enter at 10001.
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_MULTIPLY,0), 10003);
        // Plain Enter is 10001 and Ctrl+Enter further down is 10002, so the two Enter variants sit
        // on adjacent numbers.
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0), 10001);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_ADD,0), 10004);
        // The arrows form their own 12000 block, vertical first and horizontal after: up 12000,
        // down 12001, right 12004, left 12005.
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_UP,0), 12000);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,0), 12001);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,0), 12004);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,0), 12005);
        // Delete stays in the 10000 range as 10006, whereas Backspace just below joins the 11000
        // block used for keypad input as 11100.
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0), 10006);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE,0), 11100);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT,0), 10023);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,0), 10008);
        // Function keys are listed from F12 down to F1, and each takes a 10000-range code except
        // F9, whose 40001 opens its own family.
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_F12,0), 10022);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_F11,0), 10021);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_F10,0), 10007);
        // Plain F9 is 40001, Ctrl+F9 40002 and Shift+F9 40003, so within this family the modifier
        // selects the last digit.
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_F9,0), 40001);     
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_F8,0), 10009);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_F7,0), 10026);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_F6,0), 10014);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_F5,0), 10016);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_F4,0), 10012);
        // F3 heads a similar trio in the 10100 range: plain 10100, Ctrl+F3 10101, Shift+F3 10102.
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_F3,0), 10100);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_F2,0), 10027);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_F1,0), 10025);
        
        // Tab is bound with no modifier, so Shift+Tab or Ctrl+Tab are not matched by this stroke.
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_TAB,0), 10024);  
            
        // Page Down stays in the 10000 range as 10013, while Page Up, End and Home take
        // consecutive codes 60001, 60002 and 60003.
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN,0), 10013);  
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP,0), 60001);  
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_END,0), 60002);  
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_HOME,0), 60003);  
        
//ctrl
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD0,KeyEvent.CTRL_MASK), 10079);
        // CTRL_MASK, SHIFT_MASK and ALT_MASK are the older InputEvent masks, which
        // KeyStroke.getKeyStroke maps to the extended modifier form. Each stroke matches its exact
        // modifier set, so Ctrl+J here reaches 100016 while Ctrl+Shift+J below reaches 10091.
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_D,KeyEvent.CTRL_MASK), 10081);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_F,KeyEvent.CTRL_MASK), 10074);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_H,KeyEvent.CTRL_MASK), 100014);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_I,KeyEvent.CTRL_MASK), 10069);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_J,KeyEvent.CTRL_MASK), 100016);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_K,KeyEvent.CTRL_MASK), 100015);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_L,KeyEvent.CTRL_MASK), 100012);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_O,KeyEvent.CTRL_MASK), 10068);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_P,KeyEvent.CTRL_MASK), 10030);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_R,KeyEvent.CTRL_MASK), 10067);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_T,KeyEvent.CTRL_MASK), 10029);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,KeyEvent.CTRL_MASK), 10002);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_F12,KeyEvent.CTRL_MASK), 10020);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_F11,KeyEvent.CTRL_MASK), 10005);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_F10,KeyEvent.CTRL_MASK), 10018);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_F9,KeyEvent.CTRL_MASK), 40002);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_F8,KeyEvent.CTRL_MASK), 10010);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_F6,KeyEvent.CTRL_MASK), 10015);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_F5,KeyEvent.CTRL_MASK), 10017);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_F3,KeyEvent.CTRL_MASK), 10101);
        // Top-row digits with Ctrl map to 70000 plus the digit, so Ctrl+4 gives 70004. Ctrl with
        // top-row 0 is not bound, and Ctrl with keypad 0 is the separate 10079 at the start of
        // this group.
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_1,KeyEvent.CTRL_MASK), 70001);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_2,KeyEvent.CTRL_MASK), 70002);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_3,KeyEvent.CTRL_MASK), 70003);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_4,KeyEvent.CTRL_MASK), 70004);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_5,KeyEvent.CTRL_MASK), 70005);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_6,KeyEvent.CTRL_MASK), 70006);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_7,KeyEvent.CTRL_MASK), 70007);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_8,KeyEvent.CTRL_MASK), 70008);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_9,KeyEvent.CTRL_MASK), 70009);

//ctrl+shift
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_E,KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK), 10094);
        // Ctrl+Shift letters use codes between 10070 and 10094 in no alphabetical order. For
        // example, Ctrl+Shift+O is 10070 while Ctrl+O alone is 10068.
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_J,KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK), 10091);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_K,KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK), 10076);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_L,KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK), 10092);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_N,KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK), 10090);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_O,KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK), 10070);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_S,KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK), 10082);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_Z,KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK), 10093);

//shift
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,KeyEvent.SHIFT_MASK), 10000);
        // These strokes require Shift alone, so Shift+F9 gives 40003 but Ctrl+Shift+F9 is not
        // bound. Shift+Escape's 10000 is the lowest code in the table.
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_F9,KeyEvent.SHIFT_MASK), 40003);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_F3,KeyEvent.SHIFT_MASK), 10102);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_O,KeyEvent.SHIFT_MASK), 10095);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_F,KeyEvent.SHIFT_MASK), 100010);
        
//ctrl+alt
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD1,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 10200);
        // Ctrl+Alt keypad digits run from 10200 to 10209 in key order 1 to 9 then 0. A digit d
        // from 1 to 9 gives 10199+d, so keypad 4 is 10203, and keypad 0 takes 10209 rather than
        // 10199.
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD2,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 10201);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD3,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 10202);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD4,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 10203);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD5,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 10204);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD6,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 10205);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD7,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 10206);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD8,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 10207);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD9,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 10208);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD0,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 10209);
        // Ctrl+Alt letters map to 30000 plus the letter's position in the alphabet: A is 30001, M
        // (13th) 30013, Z 30026.
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_A,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30001);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_B,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30002);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_C,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30003);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_D,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30004);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_E,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30005);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_F,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30006);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_G,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30007);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_H,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30008);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_I,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30009);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_J,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30010);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_K,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30011);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_L,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30012);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_M,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30013);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_N,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30014);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_O,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30015);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_P,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30016);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_Q,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30017);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_R,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30018);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_S,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30019);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_T,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30020);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_U,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30021);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_V,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30022);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_W,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30023);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_X,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30024);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_Y,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30025);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_Z,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK), 30026);

//ctrl+alt+shift
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_1,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 50001);
        // Ctrl+Alt+Shift with top-row digits 1 to 5 gives 50000 plus the digit, so the combination
        // with 3 is 50003; digits 6 to 9 and 0 are not bound with this modifier set.
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_2,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 50002);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_3,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 50003);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_4,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 50004);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_5,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 50005);
        // Ctrl+Alt+Shift+F10 leaves the pattern of its group with 10011; plain F10 is 10007 and
        // Ctrl+F10 10018.
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_F10,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10011);
        // Ctrl+Alt+Shift letters continue right after the Ctrl+Alt run at position plus 30026, so
        // A is 30027, M 30039 and Z 30052. Together the two letter groups fill 30001 to 30052
        // without overlap.
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_A,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30027);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_B,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30028);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_C,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30029);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_D,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30030);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_E,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30031);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_F,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30032);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_G,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30033);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_H,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30034);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_I,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30035);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_J,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30036);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_K,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30037);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_L,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30038);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_M,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30039);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_N,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30040);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_O,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30041);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_P,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30042);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_Q,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30043);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_R,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30044);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_S,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30045);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_T,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30046);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_U,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30047);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_V,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30048);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_W,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30049);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_X,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30050);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_Y,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30051);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_Z,KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 30052);

//alt+shift
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_Q,KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10055);
        // Alt+Shift letters use codes from 10033 to 10066 with no alphabetical order. For example,
        // Q is 10055, W 10056, E 10053 and R 10054.
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_W,KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10056);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_E,KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10053);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_R,KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10054);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_A,KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10040);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_S,KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10041);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_D,KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10038);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_F,KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10039);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_G,KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10042);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_Z,KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10060);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_X,KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10061);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_C,KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10058);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_V,KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10059);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_U,KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10035);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_I,KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10036);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_O,KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10033);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_P,KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10034);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_M,KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10066);
        // Only top-row 1 and 2 are bound with Alt+Shift, as 10043 and 10096.
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_1,KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10043);
        this.install(component,KeyStroke.getKeyStroke(KeyEvent.VK_2,KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK), 10096);

//characters typed by the on-screen keys
        this.registerAlphas(11201, "A");
        // registerAlphas pairs a code with the string an on-screen key produces and takes no
        // component or key stroke. Letters alternate capital then small from 11201, so the letter
        // at alphabet position k gets 11199+2k as a capital and 11200+2k in lower case. For
        // example, C (k=3) is 11205 and c is 11206.
        this.registerAlphas(11202, "a");
        this.registerAlphas(11203, "B");
        this.registerAlphas(11204, "b");
        this.registerAlphas(11205, "C");
        this.registerAlphas(11206, "c");
        this.registerAlphas(11207, "D");
        this.registerAlphas(11208, "d");
        this.registerAlphas(11209, "E");
        this.registerAlphas(11210, "e");
        this.registerAlphas(11211, "F");
        this.registerAlphas(11212, "f");
        this.registerAlphas(11213, "G");
        this.registerAlphas(11214, "g");
        this.registerAlphas(11215, "H");
        this.registerAlphas(11216, "h");
        this.registerAlphas(11217, "I");
        this.registerAlphas(11218, "i");
        this.registerAlphas(11219, "J");
        this.registerAlphas(11220, "j");
        this.registerAlphas(11221, "K");
        this.registerAlphas(11222, "k");
        this.registerAlphas(11223, "L");
        this.registerAlphas(11224, "l");
        this.registerAlphas(11225, "M");
        this.registerAlphas(11226, "m");
        this.registerAlphas(11227, "N");
        this.registerAlphas(11228, "n");
        this.registerAlphas(11229, "O");
        this.registerAlphas(11230, "o");
        this.registerAlphas(11231, "P");
        this.registerAlphas(11232, "p");
        this.registerAlphas(11233, "Q");
        this.registerAlphas(11234, "q");
        this.registerAlphas(11235, "R");
        this.registerAlphas(11236, "r");
        this.registerAlphas(11237, "S");
        this.registerAlphas(11238, "s");
        this.registerAlphas(11239, "T");
        this.registerAlphas(11240, "t");
        this.registerAlphas(11241, "U");
        this.registerAlphas(11242, "u");
        this.registerAlphas(11243, "V");
        this.registerAlphas(11244, "v");
        this.registerAlphas(11245, "W");
        this.registerAlphas(11246, "w");
        this.registerAlphas(11247, "X");
        this.registerAlphas(11248, "x");
        this.registerAlphas(11249, "Y");
        this.registerAlphas(11250, "y");
        this.registerAlphas(11251, "Z");
        this.registerAlphas(11252, "z");
        // Digits pair with the symbol each digit key gives with Shift on a US layout. 0 is 11277
        // and ) 11278, then each digit d from 1 to 9 is 11277+2d with its shifted symbol one
        // above, so 5 is 11287 and % 11288.
        this.registerAlphas(11279, "1");
        this.registerAlphas(11281, "2");
        this.registerAlphas(11283, "3");
        this.registerAlphas(11285, "4");
        this.registerAlphas(11287, "5");
        this.registerAlphas(11289, "6");
        this.registerAlphas(11291, "7");
        this.registerAlphas(11293, "8");
        this.registerAlphas(11295, "9");
        this.registerAlphas(11277, "0");
        // The minus and equals keys reverse that order, putting the shifted character first: _ is
        // 11297 below - at 11298, and + is 11299 below = at 11300.
        this.registerAlphas(11298, "-");
        this.registerAlphas(11300, "=");
        this.registerAlphas(11280, "!");
        this.registerAlphas(11282, "@");
        this.registerAlphas(11284, "#");
        this.registerAlphas(11286, "$");
        this.registerAlphas(11288, "%");
        this.registerAlphas(11290, "^");
        this.registerAlphas(11292, "&");
        this.registerAlphas(11294, "*");
        this.registerAlphas(11296, "(");
        this.registerAlphas(11278, ")");
        this.registerAlphas(11297, "_");
        this.registerAlphas(11299, "+");
        // Punctuation from 11253 to 11268 also comes in unshifted/shifted pairs, unshifted first.
        // The pairs are ; and : at 11253/11254, ' and " at 11255/11256, \ and | at 11257/11258,
        // and , and < at 11259/11260. Then come . and > at 11261/11262, / and ? at 11263/11264, [
        // and { at 11265/11266, and ] and } at 11267/11268.
        this.registerAlphas(11259, ",");
        this.registerAlphas(11261, ".");
        this.registerAlphas(11260, "<");
        this.registerAlphas(11262, ">");
        this.registerAlphas(11265, "[");
        this.registerAlphas(11267, "]");
        this.registerAlphas(11266, "{");
        this.registerAlphas(11268, "}");
        this.registerAlphas(11253, ";");
        this.registerAlphas(11255, "'");
        // The escape makes this a one-character string holding a single backslash.
        this.registerAlphas(11257, "\\");
        this.registerAlphas(11254, ":");
        // The escape makes this a one-character string holding a double quote.
        this.registerAlphas(11256, "\"");
        this.registerAlphas(11258, "|");
        this.registerAlphas(11263, "/");
        this.registerAlphas(11264, "?");
        
        // No branch above returns early or yields false, so a normal return always reports true.
        return true;
    }

    @Override
    protected sk.tallemex.pos.keyboard.ui.Keyboard initUI() {
        return new sk.tallemex.pos.keyboard.ui.DefaultRestaurantKeyboard(this);
    }

    @Override
    public String getPosition() {
        return "East";
    }

    /**
     * Returns the object through the Keyboard base type after init() has run on it; creating the
     * class with new alone skips that step. Being static, this method still builds a
     * DefaultRestaurantKeyboard when called through a subclass name, so a subclass must declare
     * its own create to obtain its own type.
     */
    public static Keyboard create() {
        DefaultRestaurantKeyboard instance = new DefaultRestaurantKeyboard();
        instance.init();
        return instance;
    }

  
}
