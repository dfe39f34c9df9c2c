package sk.tallemex.pos.restaurant.planner.view;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import sk.tallemex.pos.restaurant.planner.Controller;
import sk.tallemex.pos.restaurant.planner.Model;
import sk.tallemex.pos.restaurant.planner.bean.Room;

/**
 * Column of room tabs. A tab shows its room through the controller.
 */
public class RoomsToolbar extends JPanel {

    private Controller controller;

    private JPanel roomsPanel = new JPanel();
    private ButtonGroup group = new ButtonGroup();
    /** Tabs by room, found by identity as the controller does. */
    private Map<Room, JToggleButton> buttons = new HashMap<Room, JToggleButton>();

    public RoomsToolbar(Controller controller) {
        this.controller = controller;
        setLayout(new BorderLayout());
        add(roomsPanel, BorderLayout.NORTH);
    }

    /**
     * Builds one tab per room of the model, replacing the earlier tabs.
     */
    public void setModel(Model model) {
        roomsPanel.removeAll();
        buttons.clear();
        group = new ButtonGroup();
        roomsPanel.setLayout(new GridLayout(model.getRoomsCount(), 1));

        for (int i = 0; i < model.getRoomsCount(); i++) {
            final Room room = model.getRoom(i);
            JToggleButton b = new JToggleButton(new AbstractAction(room.getName()) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    controller.showRoom(room);
                }
            });
            b.setFocusable(false);
            group.add(b);
            buttons.put(room, b);
            roomsPanel.add(b);
        }
        roomsPanel.revalidate();
        roomsPanel.repaint();
    }

    /**
     * Marks the tab of the given room. A room without a tab, null included, leaves no tab marked.
     */
    public void selectRoom(Room room) {
        JToggleButton b = buttons.get(room);
        if (b == null) {
            group.clearSelection();
        } else {
            b.setSelected(true);
        }
    }
}
