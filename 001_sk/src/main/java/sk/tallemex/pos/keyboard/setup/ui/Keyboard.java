/*
 * Builds an editable Swing view of a keyboard setup, with one absolutely positioned panel for the
 * layer-switch strip and one per layer. Each panel is cut into sections, placed side by side when
 * horizontal or stacked otherwise, and each section is a GridBagLayout grid of buttons. Every
 * button maps to a ButtonHolder recording its layer, section and cell. A popup trigger stores the
 * clicked holder, and the popup's items hand it to the controller, rebuilding the whole keyboard
 * when the controller reports a change. Each rebuild clears the button map first and ends by
 * letting the controller choose the visible layer and reload the switch layer.
 */
package sk.tallemex.pos.keyboard.setup.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import localization.Localization;

import sk.tallemex.pos.keyboard.UserDefinedKeyboard;
import sk.tallemex.pos.keyboard.setup.ActionKey;
import sk.tallemex.pos.keyboard.setup.AlphaKey;
import sk.tallemex.pos.keyboard.setup.KeyboardLayer;
import sk.tallemex.pos.keyboard.setup.KeyboardSection;
import sk.tallemex.pos.keyboard.setup.NoKey;
import sk.tallemex.utils.MsgUtils;

public class Keyboard extends sk.tallemex.pos.keyboard.ui.Keyboard {
    private static final long serialVersionUID = 1L;

    /**
     * Shared by every button and filled once by init; with a null setup it stays empty.
     */
    private JPopupMenu menu = new JPopupMenu();
    private JPanel panel;
    /**
     * Set by a popup trigger or an action event and read by the menu actions; it stays null until
     * one of those has fired.
     */
    private ButtonHolder selectedHolder;
    protected sk.tallemex.pos.keyboard.setup.Keyboard keyboardSetup;
    protected UserDefinedKeyboard keyboard;
    protected KeyboardController controller;
    /**
     * Keyed by button instance. It is cleared at the start of each rebuild, so only buttons of the
     * current build resolve to a holder.
     */
    protected Map<JButton, ButtonHolder> buttons = new HashMap<JButton, ButtonHolder>();
    
    /**
     * Looks up the holder of the pressed button and reports its coordinates and switch-panel flag
     * through MsgUtils.error.
     */
    private ActionListener actionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            selectedHolder = buttons.get(e.getSource());
            MsgUtils.error("layer:" + selectedHolder.getLayer() + " section:" + selectedHolder.getSection() + " x:" +
                    selectedHolder.getX() + " y:" + selectedHolder.getY() + " sl:" + selectedHolder.isLayerSwitchPanel());
        }
    };

    private MouseAdapter mouseListener = new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        // Called on both press and release because Swing platforms differ in which event reports
        // isPopupTrigger.
        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                selectedHolder = buttons.get(e.getSource());
                
                menu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    };
    
    /**
     * The setup must be assigned before init and createKeyboard, since both return early while
     * keyboardSetup is null.
     */
    public Keyboard(KeyboardController controller, sk.tallemex.pos.keyboard.setup.Keyboard keyboardSetup) {
        super(null);
        this.controller = controller;
        keyboard = new UserDefinedKeyboard(keyboardSetup);
        this.keyboardSetup = keyboardSetup;
        init();
        createKeyboard();
    }
    
    @Override
    protected void init() {
        if (keyboardSetup == null) return;
        
        // Each item passes the stored holder to the controller and rebuilds only when the
        // controller returns true.
        JMenuItem menuItem = new JMenuItem(new AbstractAction(Localization.getString("dialog.keyboard_editor.action_key")) {
            public void actionPerformed(ActionEvent e) {
                if (controller.editActionKey(selectedHolder)) {
                    createKeyboard();
                }
            }
        });
        menu.add(menuItem);

        menuItem = new JMenuItem(new AbstractAction(Localization.getString("dialog.keyboard_editor.alphas_key")) {
            public void actionPerformed(ActionEvent e) {
                if (controller.editAlphaKey(selectedHolder)) {
                    createKeyboard();
                }
            }
        });
        menu.add(menuItem);

        menuItem = new JMenuItem(new AbstractAction(Localization.getString("dialog.keyboard_editor.no_key")) {
            public void actionPerformed(ActionEvent e) {
                if (controller.noKey(selectedHolder)) {
                    createKeyboard();
                }
            }
        });
        menu.add(menuItem);
    }

	protected void createKeyboard() {

		if (keyboardSetup == null) {
			return;
		}

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int width = 0, height = 0;

		// Example for a 1920x1080 screen, size 80 and ratioY 0.0833: width = 1920 - 1536 = 384 and
		// height = (int) 89.96 = 89.
		if (keyboardSetup.isHorizontal()) {
			width = screenSize.width
					- (int) (screenSize.width * keyboardSetup.getSizeInPercent() / 100f);
			height = (int) (keyboardSetup.getRatioY() * screenSize.height);
		} else {
			width = screenSize.width
					- (int) (screenSize.width * keyboardSetup.getSizeInPercent() / 100f);
			height = (int) (keyboardSetup.getRatioY() * screenSize.height);
		}

		buttons.clear();
		
		// The strip's height scales with the row count of its first section, so 4 rows turn 89
		// into 356.
		height *= keyboardSetup.getSwitchPanelLayer().getSection(0).getHeightInKeys();
		
		KeyboardLayer layer = keyboardSetup.getSwitchPanelLayer();
		JPanel layerPanel = new JPanel(null);
		layerPanel.setPreferredSize(new Dimension(width, height));
		layerPanel.setBorder(BorderFactory.createLineBorder(Color.black));
		setLayerSwitch(layerPanel);
		// The layer panel has a null layout, so each section's setSize and setLocation place it,
		// and pos advances by the size of the section just placed.
		int pos = 0;
		for (int sectionIndex = 0; sectionIndex < layer.getSectionsCount(); sectionIndex++) {

			KeyboardSection section = layer.getSection(sectionIndex);
			panel = new JPanel();
			int keyWidth;
			int keyHeight;

			// Every strip section gets the full strip size, and key sizes come from integer
			// division (384 / 3 = 128), dropping any remainder pixels.
			if (keyboardSetup.isHorizontal()) {
				int sectionWidth = width;
				panel.setPreferredSize(new Dimension(sectionWidth, height));
				panel.setSize(new Dimension(sectionWidth, height));
				keyWidth = sectionWidth / section.getWidthInKeys();
				keyHeight = height / section.getHeightInKeys();
				panel.setLocation(pos, 0);
				pos += sectionWidth;
			} else {
				int sectionHeight = height;
				panel.setPreferredSize(new Dimension(width, sectionHeight));
				panel.setSize(new Dimension(width, sectionHeight));
				keyWidth = width / section.getWidthInKeys();
				keyHeight = sectionHeight / section.getHeightInKeys();
				panel.setLocation(0, pos);
				pos += sectionHeight;
			}
			panel.setBorder(BorderFactory.createLineBorder(Color.black));
			layerPanel.add(panel);

			GridBagConstraints gbc = new GridBagConstraints();
			GridBagLayout gridbag = new GridBagLayout();
			panel.setLayout(gridbag);

			for (int y = 0; y < section.getHeightInKeys(); y++) {
				for (int x = 0; x < section.getWidthInKeys(); x++) {

					// Cells that return no key get no button and no holder.
					NoKey key = section.getKey(x, y);

					if (key == null) continue;

					// The same constraints object is reused for every cell, so each field the
					// layout depends on is set again here.
					gbc.gridheight = key.getRowSpan();
					gbc.fill = GridBagConstraints.BOTH;
					gbc.gridwidth = key.getColSpan();
					gbc.gridx = x;
					gbc.gridy = y;
					JButton button;
					// AlphaKey is tested before ActionKey. Any other key becomes a blank
					// light-gray button with action id -1.
					if (key instanceof AlphaKey) {
						AlphaKey alphaKey = (AlphaKey) key;
						float fontSize = alphaKey.getFontSize();
						button = createMultilineKey(
								alphaKey.getActionId(),
								alphaKey.getTitle(),
								alphaKey.getBgColor(),
								fontSize,
								alphaKey.isBold(), true);
						makeButton(panel, button, keyWidth, keyHeight, gridbag, gbc);

					} else if (key instanceof ActionKey) {
						ActionKey actionKey = (ActionKey) key;
						float fontSize = actionKey.getFontSize();
						// A non-blank image path gives an image button, and then the key's font
						// size goes unused.
						if (actionKey.getImagePath() != null
								&& !actionKey.getImagePath().trim().equals("")) { //$NON-NLS-1$
							ImageIcon i = new ImageIcon(
									actionKey.getImagePath());
							button = createImageKey(
									actionKey.getActionId(), i,
									actionKey.getBgColor(), false);
						} else {
							button = createMultilineKey(
									actionKey.getActionId(),
									actionKey.getTitle(),
									actionKey.getBgColor(),
									fontSize,
									actionKey.isBold(), true);
						}
						makeButton(panel, button, keyWidth, keyHeight, gridbag, gbc);
					} else {
						button = createMultilineKey(-1, "",
								Color.LIGHT_GRAY, true);
						makeButton(panel, button, keyWidth, keyHeight, gridbag, gbc);
					}
					// Strip buttons always record layer 0 and carry the switch-panel flag, which
					// lets editing tell them apart from main-layer keys.
					ButtonHolder holder = new ButtonHolder();
					holder.setLayer(0);
					holder.setSection(sectionIndex);
					holder.setX(x);
					holder.setY(y);
					holder.setLayerSwitchPanel(true);
					buttons.put(button, holder);
				}
			}
		}

		// Main layers span the full screen on one axis and the percentage on the other. With size
		// 80, horizontal gives 1920 by (int) (1080 / 100f * 80) = 864.
		width = screenSize.width;
		height = screenSize.height;

		if (keyboardSetup.isHorizontal()) {
			height = (int) (height / 100f * keyboardSetup.getSizeInPercent());
		} else {
			width = (int) (width / 100f * keyboardSetup.getSizeInPercent());
		}
		setPreferredSize(new Dimension(width, height));

		for (int layerIndex = 0; layerIndex < keyboardSetup.getLayersCount(); layerIndex++) {

			layer = keyboardSetup.getLayer(layerIndex);

			layerPanel = new JPanel(null);
			layerPanel.setPreferredSize(new Dimension(width, height));
			layerPanel.setBorder(BorderFactory.createLineBorder(Color.black));

			setKeyboardLayer(layerIndex, layerPanel);
			pos = 0;
			for (int sectionIndex = 0; sectionIndex < layer.getSectionsCount(); sectionIndex++) {

				KeyboardSection section = layer.getSection(sectionIndex);
				panel = new JPanel();
				int keyWidth;
				int keyHeight;

				if (keyboardSetup.isHorizontal()) {
					// Sections split the layer by their own percentage, e.g. 50 of 1920 gives 960.
					// The sum of the shares decides whether the sections fill the panel.
					int sectionWidth = (int) (width / 100f * section.getSizeInPercent());
					panel.setPreferredSize(new Dimension(sectionWidth, height));
					panel.setSize(new Dimension(sectionWidth, height));
					keyWidth = sectionWidth / section.getWidthInKeys();
					keyHeight = height / section.getHeightInKeys();
					panel.setLocation(pos, 0);
					pos += sectionWidth;
				} else {
					int sectionHeight = (int) (height / 100f * section.getSizeInPercent());
					panel.setPreferredSize(new Dimension(width, sectionHeight));
					panel.setSize(new Dimension(width, sectionHeight));
					keyWidth = width / section.getWidthInKeys();
					keyHeight = sectionHeight / section.getHeightInKeys();
					panel.setLocation(0, pos);
					pos += sectionHeight;
				}
				panel.setBorder(BorderFactory.createLineBorder(Color.black));
				layerPanel.add(panel);

				GridBagConstraints gbc = new GridBagConstraints();
				GridBagLayout gridbag = new GridBagLayout();
				panel.setLayout(gridbag);
				
				for (int y = 0; y < section.getHeightInKeys(); y++) {
					for (int x = 0; x < section.getWidthInKeys(); x++) {
						
						NoKey key = section.getKey(x, y);
						
						if (key == null) continue;
							
						gbc.gridheight = key.getRowSpan();
						gbc.fill = GridBagConstraints.BOTH;
						gbc.gridwidth = key.getColSpan();
						gbc.gridx = x;
						gbc.gridy = y;
						JButton button;
						if (key instanceof AlphaKey) {
							AlphaKey alphaKey = (AlphaKey) key;
							float fontSize = alphaKey.getFontSize();
							button = createMultilineKey(
									alphaKey.getActionId(),
									alphaKey.getTitle(),
									alphaKey.getBgColor(),
									fontSize,
									alphaKey.isBold(), true);

							makeButton(panel, button, keyWidth, keyHeight, gridbag, gbc);
						} else if (key instanceof ActionKey) {
							
							ActionKey actionKey = (ActionKey) key;
							if (actionKey.getImagePath() != null
									&& !actionKey.getImagePath().trim().equals("")) { //$NON-NLS-1$
								ImageIcon i = new ImageIcon(
										actionKey.getImagePath());
								button = createImageKey(
										actionKey.getActionId(), i,
										actionKey.getBgColor(), false);
							} else {
								// Font size is read only on the text path.
								float fontSize = actionKey.getFontSize();
								button = createMultilineKey(
										actionKey.getActionId(),
										actionKey.getTitle(),
										actionKey.getBgColor(),
										fontSize,
										actionKey.isBold(), true);
							}
							makeButton(panel, button, keyWidth, keyHeight, gridbag, gbc);
						} else {
							button = createMultilineKey(-1, "",
									Color.LIGHT_GRAY, true);
							makeButton(panel, button, keyWidth, keyHeight, gridbag, gbc);
						}

						// Main-layer holders never set the switch-panel flag, so it keeps whatever
						// ButtonHolder starts with.
						ButtonHolder holder = new ButtonHolder();
						holder.setLayer(layerIndex);
						holder.setSection(sectionIndex);
						holder.setX(x);
						holder.setY(y);
						buttons.put(button, holder);
					}
				}
			}
		}
		// When the controller does not select a layer itself, the first layer is shown. The switch
		// layer is reloaded in both cases.
		if (!controller.setLayer()) {
		    setLayer(0);
		}
		controller.reloadSwitchLayer();
	}

    @Override
    public int getMenuHeight() {
        return 0;
    }

    @Override
    public int getMenuWidth() {
        return 0;
    }

    /**
     * Fixed counts the base keyboard reads; this editor does not derive them from the setup.
     */
    @Override
    public int getMediaKeyCount() {
        return 4;
    }

    @Override
    public int getHardPluCount() {
        return 40;
    }

    /**
     * Pins all four sizes to the key size and adds the button without constraints or a popup
     * listener.
     */
    protected void makeButton(JPanel panel, JButton key, int keyWidth, int keyHeight) {
        key.setPreferredSize(new Dimension(keyWidth, keyHeight));
        key.setMaximumSize(new Dimension(keyWidth, keyHeight));
        key.setMinimumSize(new Dimension(keyWidth, keyHeight));
        key.setSize(new Dimension(keyWidth, keyHeight));
        panel.add(key);
    }

    /**
     * GridBagLayout.setConstraints stores a copy, which is why the caller may keep changing the
     * shared constraints for later cells.
     */
    protected void makeButton(JPanel panel, JButton key, int keyWidth, int keyHeight, GridBagLayout gridbag, GridBagConstraints constraints) {
        key.setPreferredSize(new Dimension(keyWidth, keyHeight));
        key.setMaximumSize(new Dimension(keyWidth, keyHeight));
        key.setMinimumSize(new Dimension(keyWidth, keyHeight));
        key.setSize(new Dimension(keyWidth, keyHeight));
        gridbag.setConstraints(key, constraints);
        panel.add(key);
        // Without this listener the button could not open the editing popup.
        key.addMouseListener(mouseListener);
    }

    @Override
    public int getPresetTenderCount() {
        return 3;
    }

    @Override
    public int getDiscountKeyCount() {
        return 3;
    }

    public Component getLayerSwitchKeyboard() {
        return getLayerSwitch();
    }

    /**
     * Returns BorderLayout-style region names: "South" for a horizontal or missing setup,
     * otherwise "East".
     */
    public Object getPosition() {
        if (keyboardSetup == null) return "South";

        return (keyboardSetup.isHorizontal() ? "South" : "East");
    }

    /**
     * Replaces only keyboardSetup and rebuilds, which also clears and refills the button map.
     */
    public void setKeyboardSetup(sk.tallemex.pos.keyboard.setup.Keyboard keyboard) {
        this.keyboardSetup = keyboard;
        createKeyboard();
    }

    /**
     * Horizontal gives roughly 1/19 (about 0.0526), vertical gives 1/16. Unlike getPosition, this
     * method reads keyboardSetup without a null check.
     */
    @Override
    public double getRatioX() {
        if (keyboardSetup.isHorizontal()) {
            return 0.05263157894;
        }
        return 1d / 16;
    }

    @Override
    public double getRatioY() {
        return 0.0833;
    }
    
    /**
     * The strip's share is the rest of the screen, so a keyboard at 80 percent leaves 20.
     */
    public double getSwitchPanelSizeInPercent() {
        return 100d - keyboardSetup.getSizeInPercent();
    }
}
