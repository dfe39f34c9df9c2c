package sk.tallemex.pos.restaurant.planner.view;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

import sk.tallemex.pos.keyboard.ui.ImageKey;
import sk.tallemex.pos.restaurant.planner.Controller;

/**
 * Top bar of the plan: close, zoom out and in, and moving the visible part of the room.
 */
public class Toolbar extends JPanel {

    private Controller controller;

    public Toolbar(Controller controller) {
        this.controller = controller;

        setLayout(new FlowLayout(FlowLayout.LEFT));

        // The plan is undecorated, so this key is the only way to close it without choosing a
        // table. Closing keeps the room and zoom for the next showing.
        add(createKey("exit.png", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Toolbar.this.controller.exit();
            }
        }));

        add(createButton("-", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Toolbar.this.controller.setZoomOut();
            }
        }));
        add(createButton("+", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Toolbar.this.controller.setZoomIn();
            }
        }));

        add(createKey("prev.png", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Toolbar.this.controller.moveLeft();
            }
        }));
        add(createKey("key_up.png", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Toolbar.this.controller.moveUp();
            }
        }));
        add(createKey("key_down.png", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Toolbar.this.controller.moveDown();
            }
        }));
        add(createKey("next.png", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Toolbar.this.controller.moveRight();
            }
        }));
    }

    /**
     * Image key as in the editor toolbar: the image is read from the classpath, else from the
     * img folder of the working directory.
     */
    private ImageKey createKey(String imageName, AbstractAction action) {
        ImageIcon image;
        try {
            URL url = getClass().getResource("/img/" + imageName);
            image = new ImageIcon(url);
        }
        catch (Exception e) {
            image = new ImageIcon("img/" + imageName);
        }
        ImageKey k = new ImageKey(10024, null, image, Color.RED, false);
        k.setAction(action);
        return k;
    }

    private JButton createButton(String text, AbstractAction action) {
        JButton b = new JButton(action);
        b.setText(text);
        b.setFont(b.getFont().deriveFont(Font.BOLD, 24f));
        b.setFocusable(false);
        return b;
    }
}
