/*
 * Builds the editor's menu bar with a File menu and a Room menu. No item does any work itself:
 * each AbstractAction forwards its click to one method of the EditorController passed to the
 * constructor. Every label is looked up through Localization by key.
 */
package sk.tallemex.pos.restaurant.planner.view;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import localization.Localization;

import sk.tallemex.pos.restaurant.planner.EditorController;

public class EditorMenu extends JMenuBar {

    private EditorController controller;

    /**
     * The controller field must be assigned before init runs. The anonymous actions read this
     * field when they are clicked, not when they are built.
     */
    public EditorMenu(EditorController controller) {
        this.controller = controller;
        init();
    }

    /**
     * Called from the constructor. Each further call appends another File menu and Room menu to
     * the bar.
     */
    public void init() {
        JMenu menuFile = new JMenu(Localization.getString("dialog.restaurant_editor.file"));
        add(menuFile);
        JMenuItem itemNew = new JMenuItem(new AbstractAction(Localization.getString("dialog.restaurant_editor.new")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                controller.newModel();
            }
        });
        menuFile.add(itemNew);
        // Separators split the File menu into groups: New, Open, the two save items, and Exit.
        menuFile.addSeparator();
        JMenuItem itemOpen = new JMenuItem(new AbstractAction(Localization.getString("dialog.restaurant_editor.open")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                controller.openModel();
            }
        });
        menuFile.add(itemOpen);
        menuFile.addSeparator();
        JMenuItem itemSave = new JMenuItem(new AbstractAction(Localization.getString("dialog.restaurant_editor.save")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The flag passed to saveModel is the only difference between Save (false) and
                // Save As (true).
                controller.saveModel(false);
            }
        });
        menuFile.add(itemSave);
        JMenuItem itemSaveAs = new JMenuItem(new AbstractAction(Localization.getString("dialog.restaurant_editor.save_as")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                controller.saveModel(true);
            }
        });
        menuFile.add(itemSaveAs);
        menuFile.addSeparator();
        JMenuItem itemExit = new JMenuItem(new AbstractAction(Localization.getString("dialog.restaurant_editor.exit")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                controller.exit();
            }
        });
        menuFile.add(itemExit);

        // The Room menu's three items call roomAdd, roomRemove and roomProperties on the
        // controller.
        JMenu menuRoom = new JMenu(Localization.getString("dialog.restaurant_editor.room"));
        add(menuRoom);
        JMenuItem itemRoomAdd = new JMenuItem(new AbstractAction(Localization.getString("dialog.restaurant_editor.add_room")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                controller.roomAdd();
            }
        });
        menuRoom.add(itemRoomAdd);
        add(menuRoom);
        JMenuItem itemRoomRemove = new JMenuItem(new AbstractAction(Localization.getString("dialog.restaurant_editor.remove_room")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                controller.roomRemove();
            }
        });
        menuRoom.add(itemRoomRemove);
        JMenuItem itemRoomProperties = new JMenuItem(new AbstractAction(Localization.getString("dialog.restaurant_editor.room_properties")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                controller.roomProperties();
            }
        });
        menuRoom.add(itemRoomProperties);
    }
}
