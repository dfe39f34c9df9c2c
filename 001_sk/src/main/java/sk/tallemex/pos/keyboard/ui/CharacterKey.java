package sk.tallemex.pos.keyboard.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

import sk.tallemex.swing.ColorizedButton;

/**
 * On-screen key that sends key events to its parent component. Single-character labels are sent as typed
 * characters, other labels as pressed key codes.
 */
public class CharacterKey extends ColorizedButton {

    /**
     * Target of all key events. It must be set with setParent before the first click.
     */
    private Component parent;
    private String name;
    private int code;
    private char keyChar = KeyEvent.CHAR_UNDEFINED;
    private String capsName;
    private int capsCode;
    private char capsKeyChar = KeyEvent.CHAR_UNDEFINED;

    /**
     * Creates new key-button with parameters:
     *
     * @param name displays value of component -String
     * @param code key code sent when the name is not a single character
     * @param bgColor defines the color of component- Color
     */
    public CharacterKey(String name, int code, Color bgColor) {
        // Uses the same label and code for both modes, so caps mode changes nothing.
        this(name, code, name, code, bgColor);
    }

    /**
     * Creates new key-button with parameters:
     *
     * @param iName display value of component - String
     * @param iCode key code sent when the name is not a single character
     * @param iCapsName displays value of component with activated CapsMode - String
     * @param iCapsCode key code sent in CapsMode when the caps name is not a single character
     * @param bgColor defines the color of component - Color
     */
    public CharacterKey(String iName, int iCode, String iCapsName, int iCapsCode, Color bgColor) {
        super(bgColor);

        // Clicking does not take focus, so the component receiving the events keeps it.
        setFocusable(false);
        this.name = iName;
        this.code = iCode;

        this.capsName = iCapsName;
        this.capsCode = iCapsCode;

        // A one-character label is sent as KEY_TYPED with that char. Any other length, including
        // empty, sends KEY_PRESSED with the code. E.g. "a" types 'a', while "Enter" with VK_ENTER
        // presses Enter.
        if (name.length() == 1) {
            keyChar = name.charAt(0);
        }

        if (capsName.length() == 1) {
            capsKeyChar = capsName.charAt(0);
        }

        setText(name);

        addActionListener(new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                // Both modes send SHIFT_DOWN_MASK as modifiers, except key codes in normal mode,
                // which send none. Otherwise only the label, char and code differ.
                if (capsMode) {
                    if (capsKeyChar == KeyEvent.CHAR_UNDEFINED) {
                        parent.dispatchEvent(new KeyEvent(parent, KeyEvent.KEY_PRESSED, 0, KeyEvent.SHIFT_DOWN_MASK, capsCode, KeyEvent.CHAR_UNDEFINED));
                    } else {
                        parent.dispatchEvent(new KeyEvent(parent, KeyEvent.KEY_TYPED, 0, KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_UNDEFINED, capsKeyChar));
                    }
                } else {
                    if (keyChar == KeyEvent.CHAR_UNDEFINED) {
                        parent.dispatchEvent(new KeyEvent(parent, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
                    } else {
                        parent.dispatchEvent(new KeyEvent(parent, KeyEvent.KEY_TYPED, 0, KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_UNDEFINED, keyChar));
                    }
                }

            }
        });

    }
    boolean capsMode = false;

    /**
     * Switches the key between its normal and caps label.
     *
     * @param mode boolean
     */
    public void setCapsMode(boolean mode) {
        // Only the label changes here. The listener picks the event from capsMode on each click.
        if (capsMode != mode) {
            capsMode = mode;
            if (capsMode) {
                setText(capsName);
            } else {
                setText(name);
            }
        }

    }

    public void setParent(Component c) {
        this.parent = c;
    }
}
