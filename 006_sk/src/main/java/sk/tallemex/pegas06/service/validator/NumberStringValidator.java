/*
 * Accepts an empty field, or text of exactly the configured length in which every character parses
 * as a digit, and colours failures red. The constructor installs the check as the field's input
 * verifier and as its key listener, so it runs on focus loss and on every key event.
 */
package sk.tallemex.pegas06.service.validator;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Validator vstupu typu String obsahujuci iba cisla.<br/><br/>
 * 
 */
public class NumberStringValidator implements KeyListener {

	/** Vstupny verifikator */
    private InputVerifier inputVerifier = new InputVerifier() {

        @Override
        public boolean verify(final JComponent input) {
        	return validate(input);
        }
    };
    
    // pocet znakov v stringu
    private int length;
    
    /**
     * Konstruktor.
     * @param component - zdrojova komponenta
     * @param stringSize - povoleny pocet znakov
     */
    public NumberStringValidator(final JComponent component, final int stringSize) {
    	this.length = stringSize;
    	component.setInputVerifier(inputVerifier);
        component.addKeyListener(this);
    }
    
    public boolean validate(final JComponent component) {    	
    	// Precondition: the component must be a JTextField, or this cast throws
    	// ClassCastException.
    	final String num = ((JTextField) component).getText();
    	try {
    		// empty
    		if (num.equals("")) {
    			// Empty text passes whatever the length setting is, so the field is optional.
    			return true;
    		}
    		// length
    		if (num.length() != length) {
    			// Length is checked before content: with length 8, "1234567" fails here and its
    			// digits are never examined.
    			component.setForeground(Color.RED);
    			return false;
    		}
    		for (int i = 0; i< num.length(); i++) {
    			// Each character is parsed on its own. A letter, sign or space throws
    			// NumberFormatException, which is caught below and paints the text red. For
    			// example, "12a4" fails at index 2.
    			Integer.parseInt("" + num.charAt(i)); // kontrola musi byt 0-9
    			// Black is set again after each digit that parses, so the text ends black only if
    			// the loop finishes without an exception.
    			component.setForeground(Color.BLACK);	    			
    		}
    		return true;
			
		} catch (final NumberFormatException e) {		
			component.setForeground(Color.RED);
			return false;
		}
	}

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
