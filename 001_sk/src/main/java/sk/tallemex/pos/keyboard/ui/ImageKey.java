/*
 * An on-screen key that shows only an image and reports its action id to the keyboard when
 * clicked. Each constructor fixes the key to dimX by dimY and stores the keyboard and id, then
 * init installs the click listener and puts the image in a centered label. Text is ignored, so the
 * key never shows a label.
 */
package sk.tallemex.pos.keyboard.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class ImageKey extends Key {

    private JLabel label = new JLabel();
    private ImageIcon image;
    private boolean resize = true;

    public ImageKey(int actionId, Keyboard keyboardUI, ImageIcon image, Color backgroundColor) {

        // Scaling is on by default, and the given color replaces the one set from getBackground in
        // the delegated constructor.
        this(actionId, keyboardUI, image, true);

        setBackgroundColor(backgroundColor);
    }

    public ImageKey(int actionId, Keyboard keyboardUI, ImageIcon image, Color backgroundColor, boolean resize) {

        this(actionId, keyboardUI, image, resize);

        setBackgroundColor(backgroundColor);
    }

    public ImageKey(int actionId, Keyboard keyboardUI, ImageIcon image, boolean resize) {

        setText("");

        setPreferredSize(new Dimension(dimX, dimY));
        setMaximumSize(new Dimension(dimX, dimY));
        setMinimumSize(new Dimension(dimX, dimY));

        this.keyboardUI = keyboardUI;
        this.actionId = actionId;
        setBackgroundColor(getBackground());
        this.setMargin(new Insets(0, 0, 0, 0));
        this.image = image;

        this.resize = resize;

        init();
    }

    protected void init() {

        // Clearing both maps and their parents drops the button's default key bindings, leaving
        // clicks as the only trigger.
        getInputMap().clear();
        getInputMap().setParent(null);
        getActionMap().clear();
        getActionMap().setParent(null);

        addActionListener(
                new AbstractAction() {

                    public void actionPerformed(ActionEvent e) {
                        // Without a keyboard, a click does nothing.
                        if (keyboardUI != null) {
                            keyboardUI.keyPressed(actionId);
                            keyboardUI.requestFocus();
                        }
                    }
                });

        setLayout(new GridLayout(1, 1));
        add(label);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setVerticalAlignment(SwingConstants.CENTER);
        if (resize) {
            // Both sides are scaled to the key size, so a non-matching aspect ratio is stretched.
            ImageIcon icon = new ImageIcon(image.getImage().getScaledInstance(dimX, dimY, Image.SCALE_DEFAULT));
            label.setIcon(icon);
        } else {
            label.setIcon(image);
        }

    }

    /**
     * Left empty so that text, including the call in the constructor, never appears beside the
     * image.
     */
    @Override
    public void setText(String text) {
    }
}
