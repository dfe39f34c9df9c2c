/*
 * Checks that a text field holds one of two fixed formats, chosen by the platcaDph flag, and
 * colours the text black on a match or red otherwise. The constructor attaches one shared check to
 * the field twice: as its input verifier, so Swing keeps focus in a field that fails, and as a key
 * listener, so the colour follows each keystroke. setPlatcaDph switches the format only for later
 * checks and does not recheck the current text.
 */
package sk.tallemex.pegas06.service.validator;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.regex.Pattern;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Validator triedy - DicIcdphValidator - sk.tallemex.pegas06.service.validator<br/><br/>
 *
 */
public class DicIcdphValidator implements KeyListener {

	// platca / neplatca dph
	private boolean platcaDph = false;
	
	/** Vstupny verifikator */
    private InputVerifier inputVerifier = new InputVerifier() {

        @Override
        public boolean verify(final JComponent input) {
        	// Delegates to validate so the focus check and the key checks use the same rule and
        	// colouring.
        	return validate(input);
        }
    };
    
    /**
     * Konstruktor
     * @param platcaDph - platca/neplatca flag
     * @param input - testovana komponenta
     */
    public DicIcdphValidator(final boolean platcaDph, final JComponent input) {
    	this.platcaDph = platcaDph;
    	// A component holds one input verifier, so this replaces any verifier set on it before.
    	input.setInputVerifier(inputVerifier);
        input.addKeyListener(this);
	}	

    /**
     * @param platcaDph - the platcaDph to set
     */
    public void setPlatcaDph(final boolean platcaDph) {
        this.platcaDph = platcaDph;
    }
    
    public boolean validate(final JComponent component) {    	
        // Precondition: the component must be a JTextField, or this cast throws
        // ClassCastException.
        final JTextField dic = (JTextField) component;
    	// Pattern.matches needs the whole text to match. With the flag set, "AB1234567890" passes.
    	// With it clear, "1234567890" passes. Empty text or a trailing space fails both formats.
    	if (platcaDph) {
    		// kontrola IcDPH
    		if (Pattern.matches("[A-Z][A-Z]\\d\\d\\d\\d\\d\\d\\d\\d\\d\\d", dic.getText())) {
    			component.setForeground(Color.BLACK);
    			return true;
    		} else {
    			component.setForeground(Color.RED);
    			return false;
    		}
    	} else {
    		if (Pattern.matches("\\d\\d\\d\\d\\d\\d\\d\\d\\d\\d", dic.getText())) {
    			component.setForeground(Color.BLACK);
    			return true;
    		} else {
    			component.setForeground(Color.RED);
    			return false;
    		}    		
    	}
    }

	@Override
	public void keyPressed(final KeyEvent e) {
        // keyPressed and keyTyped arrive before the field inserts the character, so the colour set
        // here reflects the previous text; keyReleased sees the updated text.
        final Object obj = e.getSource();
        if (obj instanceof JComponent) {
            validate((JComponent) obj);
        }
	}

	@Override
	public void keyReleased(final KeyEvent e) {
        final Object obj = e.getSource();
        if (obj instanceof JComponent) {
            validate((JComponent) obj);
        }
		
	}

	@Override
	public void keyTyped(final KeyEvent e) {
        final Object obj = e.getSource();
        if (obj instanceof JComponent) {
            validate((JComponent) obj);
        }		
	}
}
