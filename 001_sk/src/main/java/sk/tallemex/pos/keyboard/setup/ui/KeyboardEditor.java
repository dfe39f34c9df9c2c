package sk.tallemex.pos.keyboard.setup.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import localization.Localization;

/**
 * Editor window of the shopper keyboard layout. It shows the keyboard being edited where the POS
 * shows it (south or east), the layer switch panel at the top of the right side, and a layer
 * chooser. Each key is edited through its right-click menu; the file actions go to the
 * controller.
 */
public class KeyboardEditor extends JFrame {
    private static final long serialVersionUID = 1L;

    protected KeyboardController controller;
    protected Keyboard keyboardUI;
    protected JPanel centralPanel = new JPanel(new BorderLayout());
    protected JPanel keyboardLayerSwitchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    private JComboBox layerCombo = new JComboBox();
    private boolean reloadingLayers = false;

    public KeyboardEditor(KeyboardController controller, sk.tallemex.pos.keyboard.setup.Keyboard keyboardSetup) {
        this.controller = controller;
        setTitle(Localization.getString("dialog.keyboard_editor.title"));
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                KeyboardEditor.this.controller.exit();
            }
        });
        setJMenuBar(createMenu());

        JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT));
        toolbar.add(new JLabel(Localization.getString("dialog.keyboard_editor.keyboard_section.layer")));
        toolbar.add(layerCombo);
        layerCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (!reloadingLayers && e.getStateChange() == ItemEvent.SELECTED) {
                    setLayer();
                }
            }
        });

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(centralPanel, BorderLayout.CENTER);
        centralPanel.add(toolbar, BorderLayout.SOUTH);

        keyboardUI = new Keyboard(controller, keyboardSetup);
        getContentPane().add(keyboardUI, (String) keyboardUI.getPosition());
        placeLayerSwitchPanel(keyboardLayerSwitchPanel);
        reloadLayers(keyboardSetup);
        reloadSwitchPanel();
    }

    /**
     * The shopper screens show the layer switch above the right side of the window.
     */
    protected void placeLayerSwitchPanel(JComponent switchPanel) {
        centralPanel.add(switchPanel, BorderLayout.EAST);
    }

    private JMenuBar createMenu() {
        JMenuBar menuBar = new JMenuBar();
        JMenu menu = new JMenu(Localization.getString("dialog.keyboard_editor.menu.keyboard"));
        menu.add(new AbstractAction(Localization.getString("dialog.keyboard_editor.menu.new")) {
            public void actionPerformed(ActionEvent e) {
                controller.newKeyboard();
            }
        });
        menu.add(new AbstractAction(Localization.getString("dialog.keyboard_editor.menu.open_default")) {
            public void actionPerformed(ActionEvent e) {
                controller.openDefaultKeyboard();
            }
        });
        menu.add(new AbstractAction(Localization.getString("dialog.keyboard_editor.menu.open")) {
            public void actionPerformed(ActionEvent e) {
                controller.openKeyboard();
            }
        });
        menu.add(new AbstractAction(Localization.getString("dialog.keyboard_editor.menu.save")) {
            public void actionPerformed(ActionEvent e) {
                controller.saveKeyboard(false);
            }
        });
        menu.add(new AbstractAction(Localization.getString("dialog.keyboard_editor.menu.save_as")) {
            public void actionPerformed(ActionEvent e) {
                controller.saveKeyboard(true);
            }
        });
        menu.addSeparator();
        menu.add(new AbstractAction(Localization.getString("dialog.keyboard_editor.menu.exit")) {
            public void actionPerformed(ActionEvent e) {
                controller.exit();
            }
        });
        menuBar.add(menu);
        return menuBar;
    }

    private void reloadLayers(sk.tallemex.pos.keyboard.setup.Keyboard keyboardSetup) {
        reloadingLayers = true;
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        for (int i = 0; i < keyboardSetup.getLayersCount(); i++) {
            model.addElement(Integer.valueOf(i));
        }
        layerCombo.setModel(model);
        reloadingLayers = false;
    }

    /**
     * Shows the given keyboard; the first layer is selected.
     */
    public void setKeyboard(sk.tallemex.pos.keyboard.setup.Keyboard keyboardSetup) {
        reloadLayers(keyboardSetup);
        keyboardUI.setKeyboardSetup(keyboardSetup);
        getContentPane().remove(keyboardUI);
        getContentPane().add(keyboardUI, (String) keyboardUI.getPosition());
        validate();
        repaint();
    }

    /**
     * Puts the current switch panel of the keyboard view in place of the old one, which a rebuild
     * of the keyboard replaced.
     */
    public void reloadSwitchPanel() {
        keyboardLayerSwitchPanel.removeAll();
        keyboardLayerSwitchPanel.add(keyboardUI.getLayerSwitchKeyboard());
        keyboardLayerSwitchPanel.revalidate();
        keyboardLayerSwitchPanel.repaint();
    }

    /**
     * Shows the layer chosen in the layer box, so a rebuild of the keyboard stays on it.
     */
    public void setLayer() {
        Object selected = layerCombo.getSelectedItem();
        if (selected instanceof Integer) {
            keyboardUI.setLayer((Integer) selected);
        } else {
            keyboardUI.setLayer(0);
        }
    }
}
