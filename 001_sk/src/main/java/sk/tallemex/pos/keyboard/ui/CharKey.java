/*
 * Defines a keyboard key that types one character into its on-screen keyboard panel. It shows and
 * sends either its normal or its shifted character, depending on caps mode. Each constructor fixes
 * the key at 50×50, records its label as the first text, and stores the action ids and owning
 * panel. Each then ends in init, which removes inherited key bindings, installs the click handler
 * and sets the font. The panel flips the mode through setCapsMode, which only relabels the key,
 * while the handler reads capsMode at click time.
 */
package sk.tallemex.pos.keyboard.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

public class CharKey extends Key{

    /**
     * Chooses which of the two strings the key shows and sends; setCapsMode changes it together
     * with the label.
     */
    boolean capsMode = false;
    private String  charName,shiftCharName;
    private float fontSize = 14f;
    private boolean bold = true;
    private int shiftActionId;
  

    
    /**
     * Placeholder key with no owning panel and empty labels; because keyboardUI is null, its click
     * handler sends nothing, so the empty strings are never indexed.
     */
    public CharKey() {
    	this(-1,-1, null, "", "",Color.BLUE);
    }
    
    
    /**
     *
     * @param actionId - ID pre stlacenie key
     * @param shiftActionId - ID stlacenie key pri caps
     * @param keyboardUI
     * @param charName
     * @param shiftCharName
     */
    
    public CharKey(int actionId,int shiftActionId, Keyboard keyboardUI, String charName, String shiftCharName,Color bgColor){
    	// The five-argument constructor first records the component's default background; this
    	// call then replaces it with bgColor.
    	this(actionId, shiftActionId, keyboardUI, charName, shiftCharName);
    	setBackgroundColor(bgColor);
    	
    	}

    public CharKey(int actionId,int shiftActionId, Keyboard keyboardUI, String charName, String shiftCharName) {
        this.charName = charName;
        this.shiftCharName = shiftCharName;
        this.setText(charName);
        // Kept so Key.showFirstText can put the unshifted label back.
        firstText = charName;
        // Preferred, maximum and minimum sizes are all 50×50, so layouts can neither stretch nor
        // shrink the key.
        setPreferredSize(new Dimension(dimX,dimY));
        setMaximumSize(new Dimension(dimX,dimY));
        setMinimumSize(new Dimension(dimX,dimY));
        this.keyboardUI=keyboardUI;
        this.actionId = actionId;
        this.shiftActionId = shiftActionId;
        // Routes the current background through Key.setBackgroundColor, so the colorizing paint
        // starts from the button's own background rather than the white field default.
        this.setBackgroundColor(getBackground());
        this.setMargin(new Insets(0,0,0,0));
        this.init();
    }
    
    
    
    public CharKey(int actionId,int shiftActionId, Keyboard keyboardUI, String charName, String shiftCharName,Color bgColor,float fontSize,boolean bold){
    	this(actionId, shiftActionId, keyboardUI, charName, shiftCharName,fontSize,bold);
    	setBackgroundColor(bgColor);
    	
    }

    
    public CharKey(int actionId,int shiftActionId, Keyboard keyboardUI, String charName, String shiftCharName, float fontSize,boolean bold) {
    	// A size of 0 falls back to 14, the field default; any other value, including a negative
    	// one, is used as given.
    	this.fontSize = fontSize;
    	if (this.fontSize == 0f)
    		this.fontSize = 14F;
   
    	this.bold = bold;
        this.charName = charName;
        this.shiftCharName = shiftCharName;
        this.setText(charName);
        firstText = charName;
        setPreferredSize(new Dimension(dimX,dimY));
        setMaximumSize(new Dimension(dimX,dimY));
        setMinimumSize(new Dimension(dimX,dimY));
        this.keyboardUI=keyboardUI;
        this.actionId = actionId;
        this.shiftActionId = shiftActionId;
        this.setBackgroundColor(getBackground());
        this.setMargin(new Insets(0,0,0,0));
        this.init();
    }
    
    

    
    protected void init(){
    	
 
    	// Clearing both maps and detaching their parents drops the look-and-feel key bindings, so
    	// a focused key ignores keystrokes and the handler below runs only on clicks.
    	this.getInputMap().clear();
    	this.getInputMap().setParent(null);
    	this.getActionMap().clear();
    	this.getActionMap().setParent(null);
    	this.addActionListener(new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				if (keyboardUI != null) {
					// Only the first character of the chosen label is sent, so a label "ab" types
					// 'a'; an empty label at this point throws StringIndexOutOfBoundsException.
					if (capsMode) {
						keyboardUI.dispatchEvent(new KeyEvent(keyboardUI,KeyEvent.KEY_TYPED, 0, e.getModifiers(),
						          0, shiftCharName.charAt(0)));
						// Each typed character is followed by a release of VK_SHIFT in both modes.
						keyboardUI.dispatchEvent(new KeyEvent(keyboardUI,KeyEvent.KEY_RELEASED, 0, e.getModifiers(),
                                   KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED));
					} else {
						keyboardUI.dispatchEvent(new KeyEvent(keyboardUI,KeyEvent.KEY_TYPED, 0, e.getModifiers(),
						          0,charName.charAt(0)));
						keyboardUI.dispatchEvent(new KeyEvent(keyboardUI,KeyEvent.KEY_RELEASED, 0, e.getModifiers(),
                                  KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED));
					}
					
					// Focus goes back to the panel, which the clicked button would otherwise keep.
					keyboardUI.requestFocus();
				}
			}

		});
    	
    	
	     
    	// Bold and plain keys both use the configured size.
    	if (bold)
    		setFont(getFont().deriveFont(Font.BOLD,this.fontSize));
    	else
    		setFont(getFont().deriveFont(Font.PLAIN,this.fontSize));
	  	
    	 
	 	
    	
    }
    

    /**
     * The label changes only when the mode actually flips, so repeated calls with the same value
     * from Keyboard.capitalizeKey do nothing; firstText is left as it was.
     */
    public void setCapsMode(boolean capsMode){
        if (this.capsMode != capsMode) {
            this.capsMode = capsMode;
            if (capsMode) {
                setText(shiftCharName);
            } else {
                setText(charName);
            }
        }
    }



    
}
