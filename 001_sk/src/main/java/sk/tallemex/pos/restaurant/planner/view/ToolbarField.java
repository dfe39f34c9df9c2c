package sk.tallemex.pos.restaurant.planner.view;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * One field type in the editor's palette. It draws the type's shape, and a click makes it the type
 * that the editor paints with. Type 0 is drawn empty and erases cells.
 */
public class ToolbarField extends JPanel {

    private int type;

    public ToolbarField(final int type, final EditorToolbar toolbar) {
        this.type = type;
        setBorder(BorderFactory.createLineBorder(Color.GRAY));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                toolbar.setType(type);
            }
        });
    }

    public void setSelected(boolean selected) {
        setBorder(BorderFactory.createLineBorder(selected ? Color.RED : Color.GRAY, selected ? 3 : 1));
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The shape is drawn in a square in the middle, so it keeps its proportions.
        int size = Math.min(getWidth(), getHeight()) - 8;
        if (size > 0) {
            g2.translate((getWidth() - size) / 2, (getHeight() - size) / 2);
            g2.setColor(Color.WHITE);
            g2.fillRect(0, 0, size, size);
            g2.setColor(new Color(0x6c, 0x36, 0x00));
            g2.fill(Field.createShape(type, size, size));
        }
        g2.dispose();
    }
}
