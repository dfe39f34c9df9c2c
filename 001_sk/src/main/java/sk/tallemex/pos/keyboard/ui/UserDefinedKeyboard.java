/*
 * Builds a Swing keyboard from a setup description. First it makes a grid of layer-switch keys
 * from section 0 of the switch layer. Then it makes one absolutely positioned panel per layer,
 * with each section sized as a percentage of the screen and filled through GridBagLayout. While
 * placing action keys it records the grid bounds of menu keys and the highest offset used in
 * several fixed action-id bands, and the getters report these values afterwards. Every key goes
 * through makeButton, which sizes it from the ratio getters and attaches the outer keyboard's key
 * listener when one is given.
 */
package sk.tallemex.pos.keyboard.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import sk.tallemex.pos.keyboard.setup.ActionKey;
import sk.tallemex.pos.keyboard.setup.AlphaKey;
import sk.tallemex.pos.keyboard.setup.KeyboardLayer;
import sk.tallemex.pos.keyboard.setup.KeyboardSection;

/**
 * user defined keyboard layout from <code>Keyboard</code> object
 */
public class UserDefinedKeyboard extends Keyboard {

	private static final long serialVersionUID = 1L;

	private JPanel panel;

	/** keyboard layout object */
	protected sk.tallemex.pos.keyboard.setup.Keyboard keyboardSetup;
	
    /**
     * The minimums start at 9999 and the maximums at 0, so the first key in the 80000-80200 band
     * overwrites both. If no such key exists, the width and height getters compute a negative
     * count and clamp it to 0.
     */
    private int minMenuX = 9999;
    private int maxMenuX = 0;
    private int minMenuY = 9999;
    /**
     * Holds the highest menu offset plus one, so action id 80004 gives 5.
     */
    private int maxMenu = 0;
    private int maxMenuY = 0;
    private int mediaCount = 0;
    private int hpCount = 0;
    private int tenderCount = 0;
    private int discountCount = 0;
    
	/**
	 * use external or prerdefined keyboard layout
	 * @param keyboard external action listener
	 * @param keyboardSetup keyboard layout
	 */
	public UserDefinedKeyboard(sk.tallemex.pos.keyboard.Keyboard keyboard, sk.tallemex.pos.keyboard.setup.Keyboard keyboardSetup) {
		super(keyboard);
		this.keyboardSetup = keyboardSetup;
		// Runs only after keyboardSetup is assigned, because createKeyboard reads it at every
		// step.
		createKeyboard();
	}
	
	/**
	 * initialize method, do nothing
	 */
	protected void init(){
	}
	
	/**
	 * create keyboard layout
	 */
	protected void createKeyboard(){
		// create layerSwitch keys
		KeyboardSection switchSection = keyboardSetup.getSwitchPanelLayer().getSection(0);
		// GridLayout fills cells in the order keys are added, which is the loop order of row then
		// column. A null key adds nothing, so each later key shifts one cell earlier instead of
		// leaving a gap.
		panel = new JPanel(new GridLayout(switchSection.getHeightInKeys(), switchSection.getWidthInKeys()));

		setLayerSwitch(panel);

		for (int j = 0; j < switchSection.getHeightInKeys(); j++) {
			for (int i = 0; i < switchSection.getWidthInKeys(); i++) {
				sk.tallemex.pos.keyboard.setup.NoKey key = switchSection.getKey(i, j);
				if (key != null) {
					if (key instanceof AlphaKey) {
						AlphaKey alphaKey = (AlphaKey) key;
						float fontSize = alphaKey.getFontSize();
						JComponent k = createCharKey(alphaKey.getActionId(), alphaKey.getSecondActionId(), alphaKey.getTitle(), alphaKey.getSecondTitle(), alphaKey.getBgColor(), fontSize, alphaKey.isBold());
						makeButton(panel, k);
					} else if (key instanceof ActionKey) {
						ActionKey actionKey = (ActionKey) key;
						JComponent k;
						// A null, empty or whitespace-only image path falls through to a text key;
						// any other path produces an image key.
						if ((actionKey.getImagePath() != null) && (!actionKey.getImagePath().trim().equals(""))) {
							ImageIcon image = new ImageIcon(actionKey.getImagePath());
							k = createImageKey(actionKey.getActionId(), image, actionKey.getBgColor(), false);
						} else {
							float fontSize = actionKey.getFontSize();
							k = createMultilineKey(actionKey.getActionId(), actionKey.getTitle(), actionKey.getBgColor(), fontSize, actionKey.isBold(), false);
						}
						makeButton(panel, k);
					} else {
						// Any key that is neither an AlphaKey nor an ActionKey becomes an empty
						// NoKey placeholder that still fills its cell.
						JComponent k = new NoKey();
						makeButton(panel, k);
					}
				}
			}
		}

		// create content keys
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Each layer starts again from the full screen size. A horizontal keyboard keeps the full
		// width and shrinks the height to sizeInPercent, while a vertical one shrinks the width.
		// For example, 1920x1080 horizontal at 40% gives 1920x432.
		for (int layerIndex = 0; layerIndex < keyboardSetup.getLayersCount(); layerIndex++) {
			int width = screenSize.width;
			int height = screenSize.height;
			KeyboardLayer layer = keyboardSetup.getLayer(layerIndex);
			// With the null layout, the section panels below are placed only by their setLocation
			// and setSize calls.
			JPanel layerPanel = new JPanel(null);
			if (keyboardSetup.isHorizontal()) {
				height = (int) (height / 100.0f * keyboardSetup.getSizeInPercent());
			} else {
				width = (int) (width / 100.0f * keyboardSetup.getSizeInPercent());
			}
			this.setPreferredSize(new Dimension(width, height));
			layerPanel.setPreferredSize(new Dimension(width, height));
			setKeyboardLayer(layerIndex, layerPanel);
			// Running offset along the main axis, so sections sit side by side on a horizontal
			// keyboard and are stacked on a vertical one.
			int pos = 0;
			for (int sectionIndex = 0; sectionIndex < layer.getSectionsCount(); sectionIndex++) {
				KeyboardSection section = layer.getSection(sectionIndex);
				panel = new JPanel();
				int keyWidth, keyHeight;
				// calculate section size and key size
				if (keyboardSetup.isHorizontal()) {
					// Example: width 1920 with a 25% section gives w = 480. Ten keys across give
					// keyWidth 48, and height 432 over 6 rows gives keyHeight 72. Integer division
					// truncates, and a section with zero keys across would throw
					// ArithmeticException.
					int w = (int) (width / 100.0f * section.getSizeInPercent());
					panel.setPreferredSize(new Dimension(w, height));
					panel.setSize(new Dimension(w, height));
					keyWidth = w / section.getWidthInKeys();
					keyHeight = height / section.getHeightInKeys();
					panel.setLocation(pos, 0);
					pos += w;
				} else {
					int h = (int) (height / 100.0f * section.getSizeInPercent());
					panel.setPreferredSize(new Dimension(width, h));
					panel.setSize(new Dimension(width, h));
					keyWidth = width / section.getWidthInKeys();
					keyHeight = h / section.getHeightInKeys();
					panel.setLocation(0, pos);
					pos += h;
				}
				// create table layout
				layerPanel.add(panel);
		        // One constraints object is reused for all keys. Each field it relies on is set
		        // again for every key before setConstraints, which stores a copy, so the values
		        // never carry over.
		        GridBagConstraints c = new GridBagConstraints();
		        GridBagLayout gbLayout = new GridBagLayout();
		        panel.setLayout(gbLayout);
		        // add keys
		        for (int y = 0; y < section.getHeightInKeys(); y++) {
					for (int x = 0; x < section.getWidthInKeys(); x++) {
						sk.tallemex.pos.keyboard.setup.NoKey key = section.getKey(x, y);
						if (key != null) {
							// Spans come from the key, while gridx and gridy are the key's cell
							// coordinates. Null cells add nothing, which leaves room for a
							// neighbour's span.
							c.gridheight = key.getRowSpan();
					        c.fill = GridBagConstraints.BOTH;
							c.gridwidth = key.getColSpan();
					        c.gridx = x;
					        c.gridy = y;
							if (key instanceof sk.tallemex.pos.keyboard.setup.AlphaKey) {
								sk.tallemex.pos.keyboard.setup.AlphaKey alphaKey = (sk.tallemex.pos.keyboard.setup.AlphaKey) key;
								float fontSize = alphaKey.getFontSize();
								JComponent k = createCharKey(alphaKey.getActionId(), alphaKey.getSecondActionId(), alphaKey.getTitle(), alphaKey.getSecondTitle(), alphaKey.getBgColor(), fontSize, alphaKey.isBold());
								makeButton(panel, k, gbLayout, c);
								// These sizes replace the ratio-based preferred size that
								// makeButton just set, so keys inside layers are sized from their
								// section.
								k.setPreferredSize(new Dimension(keyWidth, keyHeight));
								k.setMaximumSize(new Dimension(keyWidth, keyHeight));
								k.setMinimumSize(new Dimension(keyWidth, keyHeight));
								k.setSize(new Dimension(keyWidth, keyHeight));
							} else if (key instanceof sk.tallemex.pos.keyboard.setup.ActionKey) {
								sk.tallemex.pos.keyboard.setup.ActionKey aKey = (sk.tallemex.pos.keyboard.setup.ActionKey) key;
								JComponent k;
								if ((aKey.getImagePath() != null) && (!aKey.getImagePath().trim().equals(""))) {
									ImageIcon image = new ImageIcon(aKey.getImagePath());
									k = createImageKey(aKey.getActionId(), image, aKey.getBgColor(), false);
								} else {
									float fontSize = aKey.getFontSize();
									k = createMultilineKey(aKey.getActionId(), aKey.getTitle(), aKey.getBgColor(), fontSize, aKey.isBold(), false);
								}
								makeButton(panel, k, gbLayout, c);
								k.setPreferredSize(new Dimension(keyWidth, keyHeight));
								k.setMaximumSize(new Dimension(keyWidth, keyHeight));
								k.setMinimumSize(new Dimension(keyWidth, keyHeight));
								k.setSize(new Dimension(keyWidth, keyHeight));
						        // calculate specific keys layout
				                if ((aKey.getActionId() >= 80000) && (aKey.getActionId() <= 80200)) {
				                    if (minMenuX > x) {
				                        minMenuX = x;
				                    }
				                    if (maxMenuX < x) {
				                        maxMenuX = x;
				                    }
				                    if (minMenuY > y) {
				                        minMenuY = y;
				                    }
				                    if (maxMenuY < y) {
				                        maxMenuY = y;
				                    }
				                    if (maxMenu < (aKey.getActionId() - 80000 + 1)) {
				                        maxMenu = aKey.getActionId() - 80000 + 1;
				                    }
				                }
							    // Each band's count is the highest offset plus one, not the number
							    // of keys. Keys 30000 and 30004 alone give hpCount 5, and
							    // duplicate ids add nothing.
							    if ((aKey.getActionId() >= 30000) && (aKey.getActionId() <= 30200)) {
				                    if (hpCount < (aKey.getActionId() - 30000 + 1)) {
				                       hpCount = aKey.getActionId() - 30000 + 1;
				                    }
							    }
							    if ((aKey.getActionId() >= 60000) && (aKey.getActionId() <= 60100)) {
				                    if (mediaCount < (aKey.getActionId() - 60000 + 1)) {
				                       mediaCount = aKey.getActionId() - 60000 + 1;
				                    }
							    }
							    if ((aKey.getActionId() >= 70000) && (aKey.getActionId() <= 70100)) {
				                    if (tenderCount < (aKey.getActionId() - 70000 + 1)) {
				                    	tenderCount = aKey.getActionId() - 70000 + 1;
				                    }
							    }
							    if ((aKey.getActionId() >= 40000) && (aKey.getActionId() <= 40100)) {
				                    if (discountCount < (aKey.getActionId() - 40000 + 1)) {
				                    	discountCount = aKey.getActionId() - 40000 + 1;
				                    }
							    }
							} else {
								JComponent k = new NoKey();
								makeButton(panel, k, gbLayout, c);
								k.setPreferredSize(new Dimension(keyWidth, keyHeight));
								k.setMaximumSize(new Dimension(keyWidth, keyHeight));
								k.setMinimumSize(new Dimension(keyWidth, keyHeight));
								k.setSize(new Dimension(keyWidth, keyHeight));
							}
						}
					}
				}
			}
		}
		// Layer 0 is shown first once all layers are registered.
		setLayer(0);
	}
	
    /**
     * get size of menu
     * @return size
     */
    public int getMenuSize() {
        // maxMenu starts at 0 and only grows, so this returns maxMenu unchanged.
        return (maxMenu < 0) ? 0 : maxMenu;
    }

    /**
     * get height of menu in number of rows
     * @return number of rows
     */
    public int getMenuHeight() {
        // Example: menu keys on rows 2 and 4 give 3. With no menu keys, 0 - 9999 + 1 is negative
        // and 0 is returned.
        int count = maxMenuY - minMenuY + 1;
        return (count < 0) ? 0 : count;
    }

    /**
     * get width of menu in number of columns
     * @return number of columns
     */
    public int getMenuWidth() {
        int count = maxMenuX - minMenuX + 1;
        return (count < 0) ? 0 : count;
    }

    /**
     * get number of media keys defined in keyboard
     * @return number of media keys
     */
    public int getMediaKeyCount() {
        return mediaCount;
    }

    /**
     * get number of HP plu keys defined in keyboard
     * @return number of HP plu keys
     */
    public int getHardPluCount() {
        return hpCount;
    }

	/**
	 * add keys to keyboard panel
	 * @param panel keys panel
	 * @param key key to add
	 */
	protected void makeButton(JPanel panel, JComponent key){
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The preferred size is a fraction of the screen, so 1920 times the default 1/19 gives
		// about 101 pixels. GridLayout sizes cells from the panel rather than from this value, but
		// uses it to compute the panel's own preferred size.
		key.setPreferredSize(new Dimension((int)(getRatioX() * screenSize.width), (int)(getRatioY() * screenSize.height)));
		// The key listener is attached only when an outer keyboard was passed to the constructor.
		if (keyboard != null) {
			key.addKeyListener(keyboard.getKeyListener());
		}
		panel.add(key);
	}

	/**
	 * add keys to table layout
	 * @param panel keys panel
	 * @param key key to add
	 * @param gridbag grid bag layout
	 * @param c table constraint
	 */
	protected void makeButton(JPanel panel, JComponent key, GridBagLayout gridbag, GridBagConstraints c){
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		key.setPreferredSize(new Dimension((int)(getRatioX() * screenSize.width), (int)(getRatioY() * screenSize.height)));
		// Constraints are registered before the add, so the layout places the key using the grid
		// values c holds right now.
		gridbag.setConstraints(key, c);
		if (keyboard != null) {
			key.addKeyListener(keyboard.getKeyListener());
		}
		panel.add(key);
	}

    /**
     * get number of Prewdefined tender keys identified by tender code by action id
     * @return number of tender keys
     */
    public int getPresetTenderCount() {
    	return tenderCount;
    }

    /**
     * get number of discount keys defined in keyboard
     * @return number of discount keys
     */
    public int getDiscountKeyCount() {
        return discountCount;
    }
	
	public double getRatioX() {
		// A zero or negative ratio in the setup falls back to the built-in default.
		if (keyboardSetup.getRatioX() > 0) {
			return keyboardSetup.getRatioX();
		} else {
			return 0.05263157894; // default 19 keys
		}
	}

	public double getRatioY() {
		// Like getRatioX, any value above 0 from the setup is used as given; anything else gives
		// about one twelfth of the screen height.
		if (keyboardSetup.getRatioY() > 0) {
			return keyboardSetup.getRatioY();
		} else {
			return 0.0833; // default 12 rows
		}
	}
	
}
