package sk.tallemex.pos.keyboard;

import general.ERPSingleton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.Timer;

import sk.tallemex.utils.OsDependencie;

/**
 * Base for on-screen POS keyboards. Action IDs are grouped in numeric ranges that
 * keyActionPerformed uses for dispatch. Subclasses bind key strokes to IDs in install(JComponent)
 * and supply the UI through initUI().
 */
public abstract class Keyboard {
	public static final String NORTH = BorderLayout.NORTH;
	public static final String EAST = BorderLayout.EAST;
	public static final String SOUTH = BorderLayout.SOUTH;
	public static final String WEST = BorderLayout.WEST;

	/** The keyboard's current mode: true is for alphabetic mode, false is for menu item shortcut mode. */
	private boolean alphabeticMode = false;

	/** When true, the keyboard is being used to save a macro. */
	private boolean saveMacroMode = false;

	/** List of known characters and strings for the alphabetic mode, indexed by action ID. */
	protected Map<Integer, String> alphas = new HashMap<Integer, String>();

	/** List of known characters and strings for the alphabetic mode, indexed by the alphabetic character/string. */
	protected Map<String, Integer> alphasInverse = new HashMap<String, Integer>();

	/** Known keyboard mappings for each command ID. */
	private Map<Integer, KeyStroke> keyboard = new HashMap<Integer, KeyStroke>();

	/** While defining a macro, this list of action Ids is used to preserve the sequence of actions, to be saved to the config file. */
	private List<Integer> currentSavedMacro = null;

	private sk.tallemex.pos.keyboard.ui.Keyboard UI = null;

	/** List of listeners. Every listener will be notified about keyboard action. */
	private List<KeyboardListener> listeners = new ArrayList<KeyboardListener>();

	/** Listener for key strokes. */
	private KeyListener keyListener = new KeyListener() {
		// Set on key press for keys that already have their own binding, and cleared on any key
		// release. This stops the keyTyped event that follows the press from also firing an
		// alphabetic action.
		private boolean ignoreTyped = false;

		@Override
		public void keyPressed(KeyEvent event) {
			if (event.getKeyCode() == KeyEvent.VK_CAPS_LOCK) {
                // The OS lock state is read and copied to the UI. It is then written back from the
                // UI, so both sides end up holding the same value.
                getUI().setCapsLock(Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK));
				getUI().capitalizeKey(getUI().isCaps(), getUI().isShift());
				Toolkit.getDefaultToolkit().setLockingKeyState(KeyEvent.VK_CAPS_LOCK, getUI().isCaps());
				event.consume();
			} else if (event.getKeyCode() == KeyEvent.VK_SHIFT) {
				getUI().setShiftKey(true);
				getUI().capitalizeKey(getUI().isCaps(), getUI().isShift());
				event.consume();
			}

			// keys pressed with Ctrl+Alt held are passed here but we want to ignore them
			if (event.getModifiers() == (KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK)) {
				ignoreTyped = true;
			}

			// These keys fall through to one shared flag. The numeric keypad and space must not
			// also produce a typed character.
			switch (event.getKeyCode()) {
				case KeyEvent.VK_TAB:

				case KeyEvent.VK_NUMPAD0:
				case KeyEvent.VK_NUMPAD1:
				case KeyEvent.VK_NUMPAD2:
				case KeyEvent.VK_NUMPAD3:
				case KeyEvent.VK_NUMPAD4:
				case KeyEvent.VK_NUMPAD5:
				case KeyEvent.VK_NUMPAD6:
				case KeyEvent.VK_NUMPAD7:
				case KeyEvent.VK_NUMPAD8:
				case KeyEvent.VK_NUMPAD9:

				case KeyEvent.VK_MULTIPLY:
				case KeyEvent.VK_ADD:
				case KeyEvent.VK_SUBTRACT:
				case KeyEvent.VK_DECIMAL:
				case KeyEvent.VK_DIVIDE:

				case KeyEvent.VK_SPACE:
					ignoreTyped = true;
					break;

				default:
					break;
			}
		}

		@Override
		public void keyReleased(KeyEvent event) {
			if (event.getKeyCode() == KeyEvent.VK_SHIFT) {
				getUI().setShiftKey(false);
				getUI().capitalizeKey(getUI().isCaps(), getUI().isShift());
				event.consume();
			}

			// Cleared on release of any key, not only the one that set it.
			ignoreTyped = false;
		}

		@Override
		public void keyTyped(KeyEvent event) {
			if (!ignoreTyped) {
				// Looks up one character. Only entries added through registerAlphas can match, and
				// the event is consumed only when an entry matches.
				String key = new StringBuilder().append(event.getKeyChar()).toString();
				if (alphasInverse.containsKey(key)) {
					keyActionPerformed(alphasInverse.get(key).intValue());
					event.consume();
				}
			}
		}
	};

	public void init(){
		// The initial caps lock state is queried only on Windows.
		if (!OsDependencie.isLinux()) {
			if(OsDependencie.isWindows()) {
				getUI().setCapsLock(Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK));
			}
		}
		// The key listener is attached to the UI once per init call, so calling init twice
		// attaches it twice.
		getUI().addKeyListener(getKeyListener());
	}

	/**
	 * Starts listening for keyboard actions and events. From now on, the listener will be notified about these action and events.
	 * @param listener
	 */
	public void addKeyboardListener(KeyboardListener listener) {
		listeners.add(listener);
	}

	/**
	 * Stops listening for keyboard actions and events. From now on, the listener will no longer be notified about these action and events.
	 * @param listener
	 * @return true if the listener was registered
	 */
	public boolean removeListener(KeyboardListener listener) {
		return listeners.remove(listener);
	}

	/**
	 * Dispatches the specified action by its ID range; listeners are notified and, if in macro definition mode, the action is stored in the macro
	 * definition.
	 * @param actionId
	 */
	public void keyActionPerformed(int actionId) {
		// The alphabetic check runs first. In alphabetic mode an ID that has a character, such as
		// 30001, becomes a character instead of a hard PLU.
		if (alphabeticMode && alphas.containsKey(actionId)) {
			alphasPerformed(actionId);
		} else if (actionId > 30000 && actionId < 30200) {
			hardPluPerformed(30000, actionId - 30000);
		} else if (actionId > 50000 && actionId < 50100) {
			macroKeyPerformed(50000, actionId - 50000);
		} else if (actionId > 60000 && actionId < 60100) {
			mediaKeyPerformed(60000, actionId - 60000);
		} else if (actionId >= 20000 && actionId < 20100) {
			packageLevelPerformed(20000, actionId - 20000);
		} else if (actionId >= 40000 && actionId < 40100) {
			discountLevelPerformed(40000, actionId - 40000);
		} else if (actionId >= 70000 && actionId < 70100) {
			presetTenderPerformed(70000, actionId - 70000);
		} else if (actionId >= 80000 && actionId < 80200) {
			commodityMenuPerformed(80000, actionId - 80000);
		} else if (actionId == 11273) {
			// The shift toggle changes only the UI flag. The OS state is not touched.
			getUI().setShiftKey(!getUI().isShift());
			getUI().capitalizeKey(getUI().isCaps(), getUI().isShift());
		} else if (actionId == 11271) {
			// The UI is set to the opposite of the current OS caps state, and the OS is then set
			// to match.
			getUI().setCapsLock(!Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK));
			getUI().capitalizeKey(getUI().isCaps(), getUI().isShift());
			Toolkit.getDefaultToolkit().setLockingKeyState(KeyEvent.VK_CAPS_LOCK, getUI().isCaps());
		} else {
			keyboardActionPerformed(actionId);
		}
	}

	/**
	 * Notifies listeners about the character mapped to the specified action, or records the action while a macro is being defined.
	 * @param actionId
	 */
	public void alphasPerformed(int actionId) {
		if (saveMacroMode) {
			addActionToMacro(actionId);
		} else {
			for (KeyboardListener l : listeners) {
				alphas.get(actionId);
				l.alphasPressed(new AlphasEvent(this, 11200, alphas.get(actionId)));
			}
		}
	}

	/**
	 * Handles a plain command. Command 10011 starts macro recording, or ends it and stores the configuration. Any other command is recorded while a macro
	 * is being defined and is passed to the listeners.
	 * @param actionId
	 */
	public void keyboardActionPerformed(int actionId) {
		// Action 10011 is never passed to listeners and is never recorded into a macro.
		if (actionId != 10011) {
			if (saveMacroMode) {
				addActionToMacro(actionId);
			}

			for (KeyboardListener l : listeners) {
				l.keyPressed(new KeyboardEvent(this, actionId, null, null));
			}
		} else {
			if (saveMacroMode) {
				// done saving the macro, store and save it
				try {
					// If storing fails, the trace is printed and recording still ends.
					ERPSingleton.getConfig().store();
				} catch (Exception e) {
					e.printStackTrace();
				}

				saveMacroMode = false;
				currentSavedMacro = null;
			} else {
				// start to save macro
				saveMacroMode = true;
				currentSavedMacro = new ArrayList<Integer>();
			}
		}
	}

	/**
	 * Activates one of the hard PLU keys. Notifies listeners and, if in macro recording mode, saves the hard PLU activation.
	 * @param mask
	 * @param actionId
	 */
	public void hardPluPerformed(int mask, int actionId) {
		// The full ID (mask + actionId) is recorded. Replaying it through keyActionPerformed
		// reaches this method again, for example 30005 -> (30000, 5).
		if (saveMacroMode) {
			addActionToMacro(mask + actionId);
		}

		for (KeyboardListener l : listeners) {
			l.hardPluPressed(new HardPluEvent(this, mask, actionId));
		}
	}

	/**
	 * Activates one of the macro keys: cancels first, then fires all actions which are part of the macro. If recording a macro sequence, the recorded
	 * actions are assigned to this macro key instead.
	 * @param mask
	 * @param actionId
	 */
	public void macroKeyPerformed(int mask, int actionId) {
		if (saveMacroMode) {
			// The stored list is the same object still being recorded into. Actions performed
			// after this, up to the closing 10011, are added to this macro as well. Recording
			// continues after assignment.
			ERPSingleton.getConfig().getShopperSetup().getMacros().put(mask + actionId, currentSavedMacro);
		} else {
			List<Integer> macro = ERPSingleton.getConfig().getShopperSetup().getMacros().get(mask + actionId);
			// Action 10006 runs before the recorded actions, even when no macro is defined for the
			// key.
			keyActionPerformed(10006);
			if (macro != null) {
				final List<Integer> actions = macro;
				// Replay goes through the full dispatch, so recorded macro keys or 10011 are
				// handled again here. Actions are replayed one second apart by a Swing timer,
				// so the calling thread is not blocked while the macro runs.
				Timer replay = new Timer(1000, new ActionListener() {
					private int i = 0;

					@Override
					public void actionPerformed(ActionEvent e) {
						if (i < actions.size()) {
							keyActionPerformed(actions.get(i++));
						}
						if (i >= actions.size()) {
							((Timer) e.getSource()).stop();
						}
					}
				});
				replay.setInitialDelay(0);
				replay.start();
			}
		}
	}

	/**
	 * Activates one of the media keys. Notifies listeners and, if in macro recording mode, saves the media key activation.
	 * @param mask
	 * @param actionId
	 */
	public void mediaKeyPerformed(int mask, int actionId) {
		if (saveMacroMode) {
			addActionToMacro(mask + actionId);
		}

		for (KeyboardListener l : listeners) {
			l.mediaKeyPressed(new MediaKeyEvent(this, mask, actionId));
		}
	}

	/**
	 * Activates one of the package levels. Notifies listeners and, if in macro recording mode, saves the activation.
	 * @param mask
	 * @param actionId
	 */
	public void packageLevelPerformed(int mask, int actionId) {
		if (saveMacroMode) {
			addActionToMacro(mask + actionId);
		}

		for (KeyboardListener l : listeners) {
			l.packageLevelPressed(new PackageLevelEvent(this, mask, actionId));
		}
	}

	/**
	 * Activates one of the discount levels. Notifies listeners and, if in macro recording mode, saves the activation.
	 * @param mask
	 * @param actionId
	 */
	public void discountLevelPerformed(int mask, int actionId) {
		if (saveMacroMode) {
			addActionToMacro(mask + actionId);
		}

		for (KeyboardListener l : listeners) {
			l.discountLevelPressed(new DiscountLevelEvent(this, mask, actionId));
		}
	}

	/**
	 * Activates one of the preset tenders. Notifies listeners and, if in macro recording mode, saves the activation.
	 * @param mask
	 * @param actionId
	 */
	public void presetTenderPerformed(int mask, int actionId) {
		if (saveMacroMode) {
			addActionToMacro(mask + actionId);
		}

		for (KeyboardListener l : listeners) {
			l.presetTenderPressed(new PresetTenderEvent(this, mask, actionId));
		}
	}

	/**
	 * Activates one of the commodity menus. Notifies listeners and, if in macro recording mode, saves the activation.
	 * @param mask
	 * @param actionId
	 */
	public void commodityMenuPerformed(int mask, int actionId) {
		if (saveMacroMode) {
			addActionToMacro(mask + actionId);
		}

		for (KeyboardListener l : listeners) {
			l.commodityMenuPressed(new CommodityMenuEvent(this, mask, actionId));
		}
	}

	/**
	 * Installs the keyboard's key bindings to an UI component.
	 * @param component
	 */
	public abstract boolean install(JComponent component);

	protected abstract sk.tallemex.pos.keyboard.ui.Keyboard initUI();

	/**
	 * Created lazily on first use through the subclass's initUI. Every other method reaches the UI
	 * through this call.
	 */
	public sk.tallemex.pos.keyboard.ui.Keyboard getUI(){
		if(UI==null){
			UI=initUI();
		}
		return UI;
	}

	/**
	 * Returns the index for the current keyboard layer. Index 0 is the first layer.
	 */
	public int getActualKeyboardLayer() {
		return getUI().getActualLayerIndex();
	}

	/**
	 * Sets the new active keyboard layer by layer index. Layer 0 is the first layer.
	 * @param layerIndex
	 * @return true if the action completes, otherwise false.
	 */
	public boolean setKeyboardLayer(int layerIndex) {
		return getUI().setLayer(layerIndex);
	}

	/**
	 * Returns the keyboard layer with the specified layer index.
	 * @param layerIndex
	 */
	protected JComponent getKeyboardLayer(int layerIndex) {
		return getUI().getKeyboardLayer(layerIndex);
	}

	public JComponent getKeyboard() {
		return getUI();
	}

	public JComponent getLayerSwitchKeyboard() {
		return getUI().getLayerSwitch();
	}

	protected void install(JComponent component, KeyStroke keyStroke, final int actionId) {
		// The binding fires while any component in the focused window has focus. Installing the
		// same stroke again replaces the earlier action ID for it.
		component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, actionId);
		component.getActionMap().put(actionId, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				keyActionPerformed(actionId);

				// Focus goes back to the component the binding was installed on.
				component.requestFocus();
			}
		});

		// Keeps one stroke per action ID, so the last install for an ID wins.
		keyboard.put(actionId, keyStroke);
	}

	public void clearAllMacroKeyDefinitions() {
		ERPSingleton.getConfig().getShopperSetup().getMacros().clear();
	}

	/**
	 * Defines a macro for the specified macro key.
	 * @param keyCode code of the key to store the macro with.
	 * @param actions The list of action IDs.
	 */
	public void addMacroKeyDefinition(int keyCode, List<Integer> actions) {
		ERPSingleton.getConfig().getShopperSetup().getMacros().put(keyCode, actions);
	}

	/**
	 * Gets all the actions of a defined macro for the specified key.
	 * @param keyCode The code of the key to get the macro for
	 */
	public List<Integer> getMacroKeyDefinition(int keyCode) {
		return ERPSingleton.getConfig().getShopperSetup().getMacros().get(keyCode);
	}

	/**
	 * Adds the specified action to the currently recorded macro.
	 * @param actionId
	 */
	private void addActionToMacro(int actionId) {
		// Callers invoke this only while saveMacroMode is true. At those times currentSavedMacro
		// is non-null.
		currentSavedMacro.add(actionId);
	}

	/**
	 * Enables or disables the alphabetic mode. During alphabetical mode, keys with a mapped character show that character, and ENTER shows "Enter".
	 * @param alphabet
	 */
	public void setAlphaMode(boolean alphabet) {
		alphabeticMode = alphabet;
		// Only IDs with a mapped character change title. Before install has filled alphas, this
		// loop does nothing.
		for (Integer id : alphas.keySet()) {
			if (alphabeticMode) {
				getUI().setSecondTitle(id, alphas.get(id));
			} else {
				getUI().showFirstTitle(id);
			}
		}

		if (alphabeticMode) {
			// Action 10013 is handled apart from alphas because it has no character.
			getUI().setSecondTitle(10013, "Enter");
		} else {
			getUI().showFirstTitle(10013);
		}
	}

	/**
	 * Gets the key stroke installed for the specified command id.
	 * @param actionId
	 */
	public KeyStroke getKeyStrokeForAction(int actionId) {
		return keyboard.get(actionId);
	}

	/**
	 * Sets a text title to be shown on the key.
	 * @param keyCode
	 * @param name
	 */
	public void setKeyCharacteristic(int keyCode, String name) {
		getUI().setKeyCharacteristic(keyCode, name);
	}

	/**
	 * Sets an image to be shown on the key.
	 * @param keyCode
	 * @param image
	 */
	public void setKeyCharacteristic(int keyCode, ImageIcon image) {
		getUI().setKeyCharacteristic(keyCode, image);
	}

	/**
	 * Sets a text title and color of the key.
	 * @param keyCode
	 * @param name
	 * @param color
	 */
	public void setKeyCharacteristic(int keyCode, String name, Color color) {
		getUI().setKeyCharacteristic(keyCode, name, color);
	}

	/**
	 * Sets an image and color of the key.
	 * @param keyCode
	 * @param image
	 * @param color
	 */
	public void setKeyCharacteristic(int keyCode, ImageIcon image, Color color) {
		getUI().setKeyCharacteristic(keyCode, image, color);
	}

	/**
	 * Sets the key's enabled state.
	 * @param keyCode
	 * @param enabled
	 */
	public void setKeyCharacteristic(int keyCode, boolean enabled) {
		getUI().setKeyCharacteristic(keyCode, enabled);
	}

	/**
	 * Sets a text title and enabled state of the key.
	 * @param keyCode
	 * @param name
	 * @param enabled
	 */
	public void setKeyCharacteristic(int keyCode, String name, boolean enabled) {
		getUI().setKeyCharacteristic(keyCode, name, enabled);
	}

	/**
	 * Sets an image and enabled state of the key.
	 * @param keyCode
	 * @param image
	 * @param enabled
	 */
	public void setKeyCharacteristic(int keyCode, ImageIcon image, boolean enabled) {
		getUI().setKeyCharacteristic(keyCode, image, enabled);
	}

	/**
	 * Gets the width of the menu
	 */
	public int getMenuWidth() {
		return getUI().getMenuWidth();
	}

	/**
	 * Gets the height of the menu
	 */
	public int getMenuHeight() {
		return getUI().getMenuHeight();
	}

	public int getMenuSize() {
		return getUI().getMenuSize();
	}

	public int getMediaKeyCount() {
		return getUI().getMediaKeyCount();
	}

	public int getHardPluCount() {
		return getUI().getHardPluCount();
	}

	public int getPresetTenderCount() {
		return getUI().getPresetTenderCount();
	}

	public int getDiscountKeyCount() {
		return getUI().getDiscountKeyCount();
	}

	/**
	 * Repaints the keyboard.
	 */
	public void repaint() {
		getUI().repaint();
	}

	/**
	 * Returns the preferred placement for the keyboard: NORTH, EAST, SOUTH or WEST.
	 */
	public abstract String getPosition();

	/**
	 * Gets the key listener for this keyboard, which can be used by other UI components to add this listener.
	 */
	public KeyListener getKeyListener() {
		return keyListener;
	}

	/**
	 * Determines if the alpha or capital alpha characters should be set.
	 */
	public boolean isCapital() {
		// Acts as an exclusive-or: caps together with shift gives lowercase, and either one alone
		// gives uppercase.
		if (getUI().isCaps() && getUI().isShift()) {
			return false;
		} else if (getUI().isCaps() || getUI().isShift()) {
			return true;
		} else {
			return false;
		}
	}

	protected void registerAlphas(int actionId, String character) {
		// Fills only the inverse map used by keyTyped. The alphas map is filled separately.
		alphasInverse.put(character, actionId);
	}

	public void requestFocus() {
		getUI().requestFocusInWindow();
	}
}
