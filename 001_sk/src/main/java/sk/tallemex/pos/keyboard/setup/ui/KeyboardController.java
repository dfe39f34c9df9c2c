/*
 * Holds the POS keyboard layout being edited and answers the editor window's commands for changing
 * keys, starting over, loading and saving. The constructor builds a blank layout and an editor
 * frame, both chosen by the configured POS type, and hands the layout to the frame. Key edits
 * change the layout's sections in place and set the edited flag. New, open-default and open ask
 * before discarding edited work, then swap the layout into the frame and clear the flag. Saving
 * writes the layout as windows-1250 XML through XStream and remembers the file so that later saves
 * skip the file chooser.
 */
package sk.tallemex.pos.keyboard.setup.ui;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import general.ERPSingleton;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import localization.Localization;

import sk.tallemex.pos.keyboard.setup.ActionKey;
import sk.tallemex.pos.keyboard.setup.AlphaKey;
import sk.tallemex.pos.keyboard.setup.Keyboard;
import sk.tallemex.pos.keyboard.setup.KeyboardLayer;
import sk.tallemex.pos.keyboard.setup.KeyboardSection;
import sk.tallemex.pos.keyboard.setup.NoKey;
import sk.tallemex.pos.setup.controller.GeneralSetup;
import sk.tallemex.utils.MsgUtils;

public class KeyboardController {

    static Logger logger = Logger.getLogger(GeneralSetup.class.toString());

    private Keyboard keyboardSetup;

    /**
     * Set by every key change and cleared only after a new or opened layout is loaded or a save
     * succeeds; while it is true, replacing the layout or exiting asks for confirmation first.
     */
    private boolean edited = false;

    /**
     * Null until a layout is loaded from or saved to disk; while null, a plain save asks where to
     * write.
     */
    private File openedFile = null;

    private JFrame frame;

    /**
     * The layout must exist before the frame is built, because each editor receives it in its
     * constructor. The POS type strings here match the ones in createNewKeyboard and
     * openDefaultKeyboard, and any unknown type falls back to the restaurant editor.
     */
    public KeyboardController(JFrame parent) {
        createNewKeyboard();

        if (ERPSingleton.getConfig().getPosType().equals("shopper")) {
            frame = new KeyboardEditor(this, keyboardSetup);
        } else if (ERPSingleton.getConfig().getPosType().equals("shopper_11_9")) {
            frame = new ShopperKeyboardEditor_11_9(this, keyboardSetup);
        } else if (ERPSingleton.getConfig().getPosType().equals("restaurant_11_9")) {
            frame = new RestaurantKeyboardEditor_11_9(this, keyboardSetup);
        } else if (ERPSingleton.getConfig().getPosType().equals("restaurant_15_15")) {
            frame = new RestaurantKeyboardEditor_15_15(this, keyboardSetup);
        } else {
            frame = new RestaurantKeyboardEditor(this, keyboardSetup);
        }

        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        frame.setPreferredSize(size);
        frame.setSize(size);
    }

    public boolean runDialog() {
        frame.setVisible(true);
        return true;
    }

    /**
     * Callers get the frame through this cast, so they rely on the editor picked in the
     * constructor being a KeyboardEditor.
     */
    public KeyboardEditor getFrame() {
        return (KeyboardEditor) frame;
    }

    /**
     * Returns true only when the dialog was submitted and the key was stored. The holder supplies
     * the section and the x, y cell, taken from the switch panel layer or from the numbered layer.
     */
    public boolean editActionKey(ButtonHolder h) {
        ActionKeySetupDialog keySetupDialog = new ActionKeySetupDialog(frame, true);
        KeyboardSection section;
        if (h.isLayerSwitchPanel())
            section = keyboardSetup.getSwitchPanelLayer().getSection(h.getSection());
        else
            section = keyboardSetup.getLayer(h.getLayer()).getSection(h.getSection());

        NoKey key = section.getKey(h.getX(), h.getY());

        // A cell that holds another kind of key starts from a fresh ActionKey, so submitting
        // replaces that key with an action key.
        ActionKey actionKey = new ActionKey();

        // editing an existing key works on a copy
        if (key instanceof ActionKey) {
            actionKey = ((ActionKey) key).clone();

        }

        sk.tallemex.pos.keyboard.setup.bean.ActionKey bean = new sk.tallemex.pos.keyboard.setup.bean.ActionKey(actionKey);
        keySetupDialog.setBean(bean);
        keySetupDialog.setVisible(true);

        // The check runs right after setVisible, so it expects setVisible to return once the
        // dialog is closed. On cancel the section still holds the untouched original, since only
        // the copy was edited.
        if (!keySetupDialog.isSubmitted()) {
            return false;
        }
        // The copy is stored back only now, which turns a cancelled edit into a no-op.
        section.setKey(h.getX(), h.getY(), actionKey);
        edited = true;

        return true;
    }

    public boolean sortimentKey(ButtonHolder h) {
        return false;
    }

    /**
     * Works like editActionKey but for alpha keys: a cell holding any other key starts from a
     * fresh AlphaKey, and only a submitted dialog stores it.
     */
    public boolean editAlphaKey(ButtonHolder h) {
        AlphasKeySetupDialog keySetupDialog = new AlphasKeySetupDialog(frame, true);
        KeyboardSection section;
        if (h.isLayerSwitchPanel())
            section = keyboardSetup.getSwitchPanelLayer().getSection(h.getSection());
        else
            section = keyboardSetup.getLayer(h.getLayer()).getSection(h.getSection());

        NoKey key = section.getKey(h.getX(), h.getY());

        AlphaKey alphaKey = new AlphaKey();

        // editing an existing key works on a copy
        if (key instanceof AlphaKey) {
            alphaKey = ((AlphaKey) key).clone();
        }

        sk.tallemex.pos.keyboard.setup.bean.AlphaKey bean = new sk.tallemex.pos.keyboard.setup.bean.AlphaKey(alphaKey);
        keySetupDialog.setBean(bean);
        keySetupDialog.setVisible(true);

        if (!keySetupDialog.isSubmitted()) {
            return false;
        }
        section.setKey(h.getX(), h.getY(), alphaKey);
        edited = true;

        return true;
    }

    /**
     * Clears the cell by storing a fresh NoKey with no dialog, so it always returns true and marks
     * the layout edited.
     */
    public boolean noKey(ButtonHolder h) {
        KeyboardSection section;
        if (h.isLayerSwitchPanel())
            section = keyboardSetup.getSwitchPanelLayer().getSection(h.getSection());
        else
            section = keyboardSetup.getLayer(h.getLayer()).getSection(h.getSection());

        NoKey key = new NoKey();
        section.setKey(h.getX(), h.getY(), key);
        edited = true;
        return true;

    }

    public void newKeyboard() {
        // Only an explicit No stops the reset; any other answer to the prompt goes on.
        if (edited)
            if (MsgUtils.showYesNoDialog(Localization.getString("dialog.keyboard_editor.keyboard_edited_data_will_be_lost"),
                    getFrame()) == JOptionPane.NO_OPTION) {
                return;
            }
        createNewKeyboard();
        // Forgetting the file makes the next plain save ask for a location, so the new layout does
        // not overwrite the old file.
        openedFile = null;
        getFrame().setKeyboard(keyboardSetup);
        edited = false;
    }

    public void openDefaultKeyboard() {
        if (edited)
            if (MsgUtils.showYesNoDialog(Localization.getString("dialog.keyboard_editor.keyboard_edited_data_will_be_lost"),
                    getFrame()) == JOptionPane.NO_OPTION) {
                return;
            }
        if (ERPSingleton.getConfig().getPosType().equals("shopper")) {
            keyboardSetup = Keyboard.openDefaultShopper();
        } else if (ERPSingleton.getConfig().getPosType().equals("shopper_11_9")) {
            keyboardSetup = Keyboard.openDefaultShopper_11_9();
        } else if (ERPSingleton.getConfig().getPosType().equals("restaurant_11_9")) {
            keyboardSetup = Keyboard.openDefaultRestaurant_11_9();
        } else if (ERPSingleton.getConfig().getPosType().equals("restaurant_15_15")) {
            keyboardSetup = Keyboard.openDefaultRestaurant_15_15();
        } else {
            keyboardSetup = Keyboard.openDefaultRestaurant();
        }
        // A default layout has no file behind it, so it counts as unedited until changed and is
        // saved through the chooser.
        openedFile = null;
        getFrame().setKeyboard(keyboardSetup);
        edited = false;
    }

    public void saveKeyboard(boolean saveAs) {
        // The chooser appears for save-as and for any layout not yet tied to a file. Otherwise the
        // layout overwrites openedFile.
        if ((openedFile == null) || (saveAs)) {
            JFileChooser fch = new JFileChooser();
            fch.setDialogType(JFileChooser.OPEN_DIALOG);
            fch.setFileSelectionMode(JFileChooser.FILES_ONLY);
            if (openedFile == null) {
                // The relative path resolves against the working directory, and the folder is
                // created on first use.
                File keyboardDir = new File("keybs");
                if (!keyboardDir.exists())
                    keyboardDir.mkdir();
                fch.setCurrentDirectory(keyboardDir);
            } else {
                fch.setCurrentDirectory(openedFile.getParentFile());
            }
            fch.setSelectedFile(openedFile);
            // JOptionPane.OK_OPTION and JFileChooser.APPROVE_OPTION are both 0, so only an
            // approved choice goes on. Cancelling leaves openedFile as it was.
            if (fch.showSaveDialog(getFrame()) != JOptionPane.OK_OPTION)
                return;

            // The file is remembered before writing, so after a failed write later plain saves
            // still target it.
            openedFile = fch.getSelectedFile();
        }

        try (FileOutputStream stream = new FileOutputStream(openedFile)) {

            com.thoughtworks.xstream.XStream xstream = new com.thoughtworks.xstream.XStream(new DomDriver());
            xstream.processAnnotations(new Class[] { NoKey.class, ActionKey.class, AlphaKey.class, Keyboard.class,
                    KeyboardLayer.class, KeyboardSection.class });

            // NO_REFERENCES writes each object in full, with no reference attributes back to
            // earlier nodes.
            xstream.setMode(com.thoughtworks.xstream.XStream.NO_REFERENCES);
            // The header names windows-1250 by hand, so it must match the Cp1250 writer, or
            // readers would decode the bytes wrongly.
            OutputStreamWriter outStream = new OutputStreamWriter(stream, "Cp1250");
            outStream.write("<?xml version=\"1.0\" encoding=\"windows-1250\"?>");
            outStream.write("\n");

            xstream.toXML(keyboardSetup, outStream);

            outStream.flush();
            stream.close();

            // Reached only when writing succeeded; on an exception the error is shown and the
            // layout stays marked as edited.
            edited = false;
        } catch (Exception e) {
            MsgUtils.error(e.getMessage(), getFrame());
            e.printStackTrace();
        }
    }

    public void openKeyboard() {
        if (edited)
            if (MsgUtils.showYesNoDialog(Localization.getString("dialog.keyboard_editor.keyboard_edited_data_will_be_lost"),
                    getFrame()) == JOptionPane.NO_OPTION) {
                return;
            }
        try {
            JFileChooser fch = new JFileChooser();
            fch.setDialogType(JFileChooser.OPEN_DIALOG);
            fch.setFileSelectionMode(JFileChooser.FILES_ONLY);
            if (openedFile == null) {
                File keyboardDir = new File("keybs");
                if (!keyboardDir.exists())
                    keyboardDir.mkdir();
                fch.setCurrentDirectory(keyboardDir);
            } else {
                fch.setCurrentDirectory(openedFile.getParentFile());
            }
            fch.setSelectedFile(openedFile);
            if (fch.showOpenDialog(getFrame()) != JOptionPane.OK_OPTION)
                return;

            File selectedFile = fch.getSelectedFile();

            com.thoughtworks.xstream.XStream xstream = new com.thoughtworks.xstream.XStream(new DomDriver());
            xstream.processAnnotations(new Class[] { NoKey.class, ActionKey.class, AlphaKey.class, Keyboard.class,
                    KeyboardLayer.class, KeyboardSection.class });

            // Reading sets up XStream's type security and allows only classes under the keyboard
            // setup package, so XML naming other types fails and is reported below.
            XStream.setupDefaultSecurity(xstream);
            xstream.allowTypesByWildcard(new String[] { "sk.tallemex.pos.keyboard.setup.**" });

            try (FileInputStream stream = new FileInputStream(selectedFile)) {
                // The cast and assignment happen only after parsing succeeds, so a bad file leaves
                // the current layout, file and edited flag unchanged.
                keyboardSetup = (Keyboard) xstream.fromXML(stream);

                stream.close();
            }
            openedFile = selectedFile;
            getFrame().setKeyboard(keyboardSetup);
            edited = false;

        } catch (Exception e) {
            MsgUtils.error(e.getMessage(), getFrame());
            e.printStackTrace();
        }

    }

    /**
     * Lets other code ask the frame to refresh its switch panel, and does nothing if there is no
     * frame.
     */
    public void reloadSwitchLayer() {
        if (getFrame() != null)
            getFrame().reloadSwitchPanel();
    }

    public void exit() {
        if (edited)
            if (MsgUtils.showYesNoDialog(Localization.getString("dialog.keyboard_editor.keyboard_edited_data_will_be_lost"),
                    getFrame()) == JOptionPane.NO_OPTION) {
                return;
            }
        // Disposing happens only after any unsaved changes have been confirmed as discarded, so
        // answering No keeps the editor open.
        getFrame().dispose();
    }

    /**
     * Same five-way dispatch on POS type as the constructor and openDefaultKeyboard; an
     * unrecognized type gets the restaurant layout.
     */
    private void createNewKeyboard() {
        if (ERPSingleton.getConfig().getPosType().equals("shopper")) {
            keyboardSetup = Keyboard.createNewShopper();
        } else if (ERPSingleton.getConfig().getPosType().equals("shopper_11_9")) {
            keyboardSetup = Keyboard.createNewShopper_11_9();
        } else if (ERPSingleton.getConfig().getPosType().equals("restaurant_11_9")) {
            keyboardSetup = Keyboard.createNewRestaurant_11_9();
        } else if (ERPSingleton.getConfig().getPosType().equals("restaurant_15_15")) {
            keyboardSetup = Keyboard.createNewRestaurant_15_15();
        } else {
            keyboardSetup = Keyboard.createNewRestaurant();
        }
    }

    /**
     * Returns false only when no frame exists, after asking the frame to apply its layer
     * selection.
     */
    public boolean setLayer() {
        if (getFrame() != null) {
            getFrame().setLayer();
            return true;
        }
        return false;
    }

}
