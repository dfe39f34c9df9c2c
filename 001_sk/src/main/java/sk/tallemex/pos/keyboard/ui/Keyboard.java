/*
 * Provides the on-screen keyboard panel that subclasses fill with keys and layers, and that
 * forwards key actions to a logic-side keyboard object. Keys come from the create* factories, each
 * of which registers the new key under its action id in keys. The setKeyCharacteristic, title and
 * capitalization methods then reach keys only through that map, so one call updates every key
 * sharing an id. Up to ten layer components sit in a JLayeredPane, and setLayer shows one at a
 * time while recoloring the layer-switch keys. Caps lock and shift flags decide whether CharKeys
 * show their shifted character.
 */
package sk.tallemex.pos.keyboard.ui;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

public abstract class Keyboard extends JPanel {
	/**
	 * Background colors per key group; groups may share a color, e.g. NUMBER_COLOR and
	 * CURSOR_COLOR are both blue.
	 */
	public static final Color NUMBER_COLOR = Color.BLUE;
	public static final Color PRICE_COLOR = Color.RED;
	public static final Color PACKAGE_COLOR = Color.GREEN;
	public static final Color HARDPLU_COLOR = Color.YELLOW;
	public static final Color OTHER_COLOR = Color.ORANGE;
	public static final Color NUMBER_OPERATION_COLOR = Color.MAGENTA;
	public static final Color OTHER_OPERATION_COLOR = Color.CYAN;
	public static final Color DISCOUNT_COLOR = Color.PINK;
	public static final Color CURSOR_COLOR = Color.BLUE;
	public static final Color MACRO_KEY_COLOR = Color.GREEN;
	public static final Color MEDIA_COLOR = Color.RED;
	public static final Color MESSAGE_COLOR = Color.YELLOW;
	public static final Color PRESET_TENDER_COLOR = Color.WHITE;
	public static final Color COMMODITY_MENU_COLOR = Color.GREEN;
	public static final Color COMMODITY_MENU_COLOR_MAINMENU = Color.BLUE;
	public static final Color COMMODITY_MENU_COLOR_SUBMENU = Color.ORANGE;
	public static final Color COMMODITY_MENU_COLOR_CONTROL = Color.RED;
	public static final Color LAYER_COLOR = Color.GREEN;
	public static final Color LAYER_COLOR_SELECTED = Color.RED;
	public static final Color CHARACTER_COLOR = Color.YELLOW;
	public static final Color OTHER_CHARACTER_COLOR = Color.BLUE;
	public static final Color JOURNAL_X_COLOR = Color.ORANGE;
	public static final Color JOURNAL_Z_COLOR = Color.RED;
	protected sk.tallemex.pos.keyboard.Keyboard keyboard;
	/**
	 * Maps an action id to every key created with it; each create call appends, so several keys
	 * can share an id, and no method here removes keys.
	 */
	protected Map<Integer,List<Key>> keys = new HashMap<Integer, List<Key>>();
	/**
	 * Layer slots, sized to 10 in the constructor; empty slots are null.
	 */
	protected JComponent[] layer;
	protected JComponent layerSwitch;
	protected JLayeredPane lPane = new JLayeredPane();
	/**
	 * Index of the visible layer; it starts at 0, so slot 0 must be filled before the first
	 * setLayer.
	 */
	private int selectedLayer = 0;
	/**
	 * Starts true while CharKeys start in lower mode; labels follow these flags only after
	 * capitalizeKey runs.
	 */
	private boolean capsLock = true;
	private boolean shift = false;
	/**
	 * -1 until the first successful setLayer, then equal to selectedLayer.
	 */
	private int actualLayerIndex=-1;
	
	public Keyboard(sk.tallemex.pos.keyboard.Keyboard k) {
		
		// Zero gaps so the layers pack edge to edge in the layered pane.
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setHgap(0);
		flowLayout.setVgap(0);
		
		lPane.setLayout(flowLayout);
		add(lPane);
		
		layer = new JPanel[10];
		this.keyboard = k;
		// init runs last so subclasses can already use lPane, layer and setKeyboardLayer; as with
		// any method called from a constructor, subclass field initializers have not run yet.
		init();
	}
	
	protected abstract void init();
	
	public void keyPressed(int action) {
		// With a null logic keyboard, presses do nothing.
		if (keyboard != null) {
			keyboard.keyActionPerformed(action);
		}
	}

	
	/**
	 * Metoda na zmenu vrstvy klavesnice
	 */
    public boolean setLayer(int l) {
    	
    	// An empty slot leaves everything unchanged and returns false; an index outside 0..9
    	// throws ArrayIndexOutOfBoundsException.
    	if (layer[l] == null)
    		return false;
    	
    	actualLayerIndex = l;
    	
    	// Layer-switch keys use action ids 10200 plus the layer index: switching from 0 to 2 turns
    	// key 10200 back to LAYER_COLOR and key 10202 to LAYER_COLOR_SELECTED, enabling both.
    	setKeyCharacteristic(10200+selectedLayer, LAYER_COLOR);
    	layer[selectedLayer].setVisible(false);
        selectedLayer = l;
        layer[selectedLayer].setVisible(true); 
        setKeyCharacteristic(10200+selectedLayer, LAYER_COLOR_SELECTED);
        
        // repaint keyboard
        repaint();
        // repaint button na prepinanie layer-ov        
        getLayerSwitch().repaint();
        
        return true;
    }
    
    protected void setKeyboardLayer(int num,JComponent k){
    	// Replacing a slot first removes the old component from the pane; the new layer starts
    	// hidden until setLayer shows it.
    	if (layer[num] != null)
    		lPane.remove(layer[num]);
    	layer[num] = k;
    	layer[num].setVisible(false);
    	lPane.add(layer[num]);    	
    }
    
    public JComponent getKeyboardLayer(int num){
       	// Never returns null: an empty slot yields a new, detached JPanel.
       	if (layer[num] == null)
    		return new JPanel();    	
       	
    	return layer[num];    	
 
    }
    
    public int getActualLayerIndex(){
    	return actualLayerIndex;
    }
    
   
    
    protected void setLayerSwitch(JComponent c){
    	layerSwitch = c;    	
    }
    
    public JComponent getLayerSwitch(){ 
    	// Same rule as getKeyboardLayer, so setLayer can repaint even before a switch is set.
    	if (layerSwitch == null)
    		return new JPanel();
    	return layerSwitch;
    }
  
   

    
	
	/**
	 * METHOD for setup the custom keyboard MAPS.
	 */

	public void setSecondTitle(Integer numKey, String title) {
		// Unknown ids are ignored; whether each key changes depends on its redefinable flag.
		List<Key> k = keys.get(numKey);
		if (k != null) {
			for (int i = 0; i < k.size(); i++) {							
				k.get(i).setSecondText(title);				
			}
		} else {
			return;
		}
	}

	public void showFirstTitle(Integer numKey) {
		List<Key> k = keys.get(numKey);
		if (k != null) {
			for (int i = 0; i < k.size(); i++) {
				k.get(i).showFirstText();				
			}
		} else {
			return;
		}
	}
	
	protected Key createSimpleKey(int actionId, String text, Color bgColor){
		return createSimpleKey(actionId, text, true, bgColor);
	}

	/**
	 * Every factory registers the same way: the first key for an id creates its list, and later
	 * keys append to it.
	 */
	protected Key createSimpleKey(int actionId, String text,  boolean redefinable, Color bgColor){
		Key k = new SimpleKey(actionId, this,text,bgColor);
		k.setRedefinable(redefinable);
		List<Key> ks = keys.get(actionId);
		if (ks == null) {
			ks = new ArrayList<Key>();
			keys.put(actionId, ks);
		}
		ks.add(k);
		return k;
	}

	protected MultiLineKey createMultilineKey(int actionId, String text,
	        Color bgColor,boolean systemKey){
		MultiLineKey k = new MultiLineKey(actionId,this,text,bgColor,systemKey);
		List<Key> ks = keys.get(actionId);
		if (ks == null) {
			ks = new ArrayList<Key>();
			keys.put(actionId, ks);
		}
		ks.add(k);
		return k;
	}
	
	/**
	 * A key of the built-in layouts with its own font size and weight, as a system key.
	 */
	protected MultiLineKey createMultilineKey(int actionId, String text,
	        Color bgColor, float size, boolean bold){
		return createMultilineKey(actionId, text, bgColor, size, bold, true);
	}

	protected MultiLineKey createMultilineKey(int actionId, String text,
	        Color bgColor, float size, boolean bold, boolean systemKey){
		MultiLineKey k = new MultiLineKey(actionId,this,text,bgColor,size,bold,systemKey);
		List<Key> ks = keys.get(actionId);
		if (ks == null) {
			ks = new ArrayList<Key>();
			keys.put(actionId, ks);
		}
		ks.add(k);
		return k;
	}
	
	protected CharKey createCharKey(int actionId, int shiftActionId, String charName, 
            String nameShiftCh, Color bgColor){
		// Registered only under actionId; shiftActionId goes to the key but is not a map key.
		CharKey k = new CharKey(actionId,shiftActionId,this,charName,nameShiftCh,bgColor);
		List<Key> ks = keys.get(actionId);
		if (ks == null) {
			ks = new ArrayList<Key>();
			keys.put(actionId, ks);
		}
		ks.add(k);
		return k;
	}
	
	protected CharKey createCharKey(int actionId, int shiftActionId, String charName,
            String nameShiftCh,Color bgColor,float size,boolean bold){
		CharKey k = new CharKey(actionId,shiftActionId,this,charName,nameShiftCh,bgColor,size,bold);
		List<Key> ks = keys.get(actionId);
		if (ks == null) {
			ks = new ArrayList<Key>();
			keys.put(actionId, ks);
		}
		ks.add(k);
		return k;
	}
	
	protected ImageKey createImageKey(int actionId,ImageIcon imgIcon, Color bgColor){
		return createImageKey(actionId, imgIcon, bgColor, true);
	}

	protected ImageKey createImageKey(int actionId,ImageIcon imgIcon, Color bgColor, boolean resize){
		ImageKey k = new ImageKey(actionId, this, imgIcon,bgColor,resize);
		List<Key> ks = keys.get(actionId);
		if (ks == null) {
			ks = new ArrayList<Key>();
			keys.put(actionId, ks);
		}
		ks.add(k);
		return k;
	}

	/**
	 * Text is set before the icon is cleared, because Key.setIcon(null) leaves text alone whereas
	 * a non-null icon would blank it; every key with the id is also enabled.
	 */
	public void setKeyCharacteristic(int actionId, String newText) {
		List<Key> k = keys.get(actionId);
		if (k != null)	{
			for (int i = 0; i < k.size(); i++) {
				Key key = k.get(i);
				key.setEnabled(true);
				key.setText(newText);	
				key.setIcon(null);
			}
		} else {
			return;
		}
	}
	
	/**
	 * Recolors and enables every key with the id; text and icon stay.
	 */
	public void setKeyCharacteristic(int actionId, Color newColor) {
		List<Key> k = keys.get(actionId);
		if (k != null) {
			for (int i = 0; i < k.size(); i++) {
				Key key = k.get(i);
				key.setEnabled(true);
				key.setBackgroundColor(newColor);
			}
		} else {
			return;
		}
	}
	
	public void setKeyCharacteristic(int actionId, String newText, boolean enabled) {
		List<Key> k = keys.get(actionId);
		if (k != null)	{
			for (int i = 0; i < k.size(); i++) {
				Key key = k.get(i);
				key.setEnabled(enabled);
				key.setText(newText);
				key.setIcon(null);
			}
		} else {
			return;
		}
	}
	
	
	public void setKeyCharacteristic(int actionId, String newText, Color newColor) {
		List<Key> k = keys.get(actionId);
		if (k != null)	{
			for (int i = 0; i < k.size(); i++) {
				Key key = k.get(i);
				// Keys end enabled; the disable step only brackets the text and color change.
				key.setEnabled(false);
				key.setText(newText);
				key.setBackgroundColor(newColor);
				key.setEnabled(true);
				key.setIcon(null);
			}
		} else {
			return;
		}
	}
	
	public void setKeyCharacteristic(int actionId, ImageIcon imageKey) {
		List<Key> k = keys.get(actionId);
		if (k != null)	{
			for (int i = 0; i < k.size(); i++) {
				Key key = k.get(i);
				key.setEnabled(true);
				// Text is cleared explicitly because Key.setIcon blanks it only for a non-null
				// icon, so passing null here leaves a blank key.
				key.setText("");
				key.setIcon(imageKey);
			}
		} else {
			return;
		}
	}
	
	public void setKeyCharacteristic(int actionId, ImageIcon imageKey, boolean enabled) {
		List<Key> k = keys.get(actionId);
		if (k != null)	{
			for (int i = 0; i < k.size(); i++) {
				Key key = k.get(i);
				key.setEnabled(enabled);
				key.setText("");
				key.setIcon(imageKey);
			}
		} else {
			return;
		}
	}
	
	public void setKeyCharacteristic(int actionId, ImageIcon imageKey, Color bgColor) {
		List<Key> k = keys.get(actionId);
		if (k != null)	{
			for (int i = 0; i < k.size(); i++) {
				Key key = k.get(i);
				key.setEnabled(false);
				key.setIcon(imageKey);;
				key.setBackgroundColor(bgColor);
				key.setEnabled(true);
				key.setText("");
			}
		} else {
			return;
		}
	}
	
	public void setKeyCharacteristic(int actionId, boolean enabled) {
		List<Key> k = keys.get(actionId);
		if (k != null)	{
			for (int i = 0; i < k.size(); i++) {
				Key key = k.get(i);
				// Turns each key into a blank, light-gray, disabled key with no icon.
				key.setText("");
				key.setBackgroundColor(Color.LIGHT_GRAY);
				key.setIcon(null);
				key.setEnabled(false);
				
			}
		} else {
			return;
		}
	}
	
    public abstract int getMenuWidth();
  
    public abstract int getMenuHeight();
    
    public abstract int getMediaKeyCount();
    
    public abstract int getHardPluCount();
    
    public abstract int getPresetTenderCount();
    
    public abstract int getDiscountKeyCount();
    
    abstract public double getRatioX();

    abstract public double getRatioY();
	
	public void capitalizeKey(boolean capsLock, boolean shift) {
		// Walks every registered key but changes only CharKeys.
		for (Iterator<Integer> iterator = keys.keySet().iterator(); iterator.hasNext();) {
			Integer key = iterator.next();
			List<Key> k = keys.get(key);
			if (k != null) {
				for (int i = 0; i < k.size(); i++) {
					Key key2 = k.get(i);
					if (key2 instanceof CharKey) {
						CharKey chKey = (CharKey) key2;
						// CharKeys go to shifted mode when exactly one of capsLock and shift is
						// on; both on or both off gives lower mode.
						if (capsLock && shift)
							chKey.setCapsMode(false);
						else if (!capsLock && !shift)
							chKey.setCapsMode(false);
						else
							chKey.setCapsMode(true);
					}
				}
			}
		}
	}
	
	/**
	 * Unlike setCaps and setShift, these also relabel the CharKeys.
	 */
	public void setCapsLock(boolean state) {
		this.capsLock = state;
		capitalizeKey(capsLock, shift);
	}

	public void setShiftKey(boolean state) {
		this.shift = state;
		capitalizeKey(capsLock, shift);
	}

	public boolean isCaps() {
		return capsLock;
	}

	public boolean isShift() {
		return shift;
	}
	
	/**
	 * Stores the flag only; key labels stay as they are until capitalizeKey runs.
	 */
	public void setCaps(boolean caps) {
		this.capsLock = caps;
	}

	public void setShift(boolean shift) {
		this.shift = shift;
	}
	
    public int getMenuSize(){
		// Number of menu cells, e.g. a height of 4 and a width of 5 give 20.
		return getMenuHeight()*getMenuWidth();
	}
	
}
