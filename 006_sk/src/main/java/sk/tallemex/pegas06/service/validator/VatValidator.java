/*
 * Accepts an empty field, or text that parses as an int and is at most two characters long, and
 * colours the text black or red. The constructor installs the check as the field's input verifier
 * and as its key listener, so it runs on focus loss and on each key event.
 */
package sk.tallemex.pegas06.service.validator;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Validator triedy - VatValidator - sk.tallemex.pegas06.service.validator<br/><br/>
 * 
 */
public class VatValidator implements KeyListener {

	/** Vstupny verifikator */
    private InputVerifier inputVerifier = new InputVerifier() {

        @Override
        public boolean verify(final JComponent input) {
        	return validate(input);
        }
    };

	/**
	 * Konstruktor
	 * @param input - testovana komponenta
	 */
	public VatValidator(final JComponent input) {
		input.setInputVerifier(inputVerifier);
		input.addKeyListener(this);
	}
    
    public boolean validate(final JComponent component) {    	
    	// Precondition: the component must be a JTextField, or this cast throws
    	// ClassCastException.
    	final String vat = ((JTextField) component).getText();
    	try {
    		// empty
    		if (vat.equals("")) {
    			// Empty text passes, so the field is optional.
    			return true;
    		}
    		// Used only as a test: any text that is not an integer, such as "1a", or that is out
    		// of int range, throws, and the catch below paints the text red.
    		Integer.parseInt(vat);
    		// Black is set once parsing succeeds and is changed to red just below if the text is
    		// too long.
    		component.setForeground(Color.BLACK);
    		// The limit counts characters, not value: "20" passes, while "100" parses but fails
    		// here.
    		if (vat.length() <= 2) {
    			return true;
    		} else {
    			component.setForeground(Color.RED);
    			return false;
    		}
		} catch (final NumberFormatException e) {		
			component.setForeground(Color.RED);
			return false;
		}
	}

	/**
	 * Each key event re-runs validate on the source field, so the colour follows the text during
	 * editing.
	 */
	@Override
	public void keyPressed(final KeyEvent e) {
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
