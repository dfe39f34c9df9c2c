/*
 * Accepts an empty field, or text whose length lies within an inclusive minimum–maximum range,
 * with no check on its content, and colours the text black or red to match. The constructor
 * installs the check as the field's input verifier and as its key listener, so it runs on focus
 * loss and on every key press, typed key and release.
 */
package sk.tallemex.pegas06.service.validator;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Validator vstupu typu String<br/><br/>
 * 
 */
public class StringValidator implements KeyListener {

	/** Vstupny verifikator */
    private InputVerifier inputVerifier = new InputVerifier() {

        @Override
        public boolean verify(final JComponent input) {
        	return validate(input);
        }
    };
    
    // povoleny pocet znakov v stringu
    private int minLength;
    /**
     * Both bounds are inclusive. If minLength exceeds maxLength, every non-empty text fails.
     */
    private int maxLength;
    
    /**
     * Konstruktor.
     * @param component - zdrojova komponenta
     * @param lenmin - minimalny povoleny pocet znakov
     * @param lenmax - maximalny povoleny pocet znakov
     */
    public StringValidator(final JComponent component, final int lenmin, final int lenmax) {
    	this.minLength = lenmin;
    	this.maxLength = lenmax;
    	component.setInputVerifier(inputVerifier);
        component.addKeyListener(this);
    }
    
    public boolean validate(final JComponent component) {    	
    	// Precondition: the component must be a JTextField, or this cast throws
    	// ClassCastException.
    	final String str = ((JTextField) component).getText();
    	// empty
    	if (str.equals("")) {
			// Empty text is accepted and shown black, so the minimum applies only to non-empty
			// input. With minimum 3, "" passes but "ab" fails.
			component.setForeground(Color.BLACK);
    		return true;
    	}
    	// length;
    	if ((str.length() >= minLength) && (str.length() <= maxLength) ) {
    		component.setForeground(Color.BLACK);	    			
    		return true;
    	} else {
    		component.setForeground(Color.RED);
    		return false;
    	}
	}

	/**
	 * Each key event re-runs validate on the source field, so the colour tracks the text as it is
	 * edited.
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
