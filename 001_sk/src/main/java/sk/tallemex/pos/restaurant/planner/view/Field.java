package sk.tallemex.pos.restaurant.planner.view;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

/**
 * One grid cell of the drawn room. Table edges run through the middle of the cells, so an edge
 * cell fills the half towards the table, a corner cell one quarter and a negated corner the other
 * three quarters. The cell reports clicks to the view as x and y through the view's map.
 */
public class Field extends JPanel {

    /** Fill of the fields of a table while it is pressed. */
    private static final Color SELECTED_COLOR = Color.ORANGE;

    private sk.tallemex.pos.restaurant.planner.bean.Field bean;
    private View view;
    private boolean paragon = false;
    private boolean selected = false;

    /**
     * @param bean bean of the cell, null for an empty cell
     * @param view view that owns the cell
     */
    public Field(sk.tallemex.pos.restaurant.planner.bean.Field bean, View view) {
        this.bean = bean;
        this.view = view;

        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Outside the editor the whole table is marked while it is pressed.
                if (!Field.this.view.isEditor() && getType() != sk.tallemex.pos.restaurant.planner.bean.Field.NONE) {
                    Field.this.view.setTableSelect(true, Field.this);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (!Field.this.view.isEditor() && getType() != sk.tallemex.pos.restaurant.planner.bean.Field.NONE) {
                    Field.this.view.setTableSelect(false, Field.this);
                }
                // A release inside the cell counts as a click, so a finger that moves a little on
                // a touch screen still chooses the table.
                if (contains(e.getPoint())) {
                    Field.this.view.clicked(Field.this, getType(), e.getButton());
                }
            }
        });
    }

    public void setBean(sk.tallemex.pos.restaurant.planner.bean.Field bean) {
        this.bean = bean;
    }

    /**
     * @return type of the cell, 0 for an empty cell
     */
    public int getType() {
        if (bean == null) {
            return 0;
        }
        return bean.getType();
    }

    /**
     * @param paragon true if the table of this cell holds a paragon
     */
    public void setParagon(boolean paragon) {
        this.paragon = paragon;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // The editor shows the grid, so empty cells can be found.
        if (view.isEditor()) {
            g2.setColor(Color.LIGHT_GRAY);
            g2.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }

        if (getType() == sk.tallemex.pos.restaurant.planner.bean.Field.NONE) {
            return;
        }

        if (selected) {
            g2.setColor(SELECTED_COLOR);
        } else if (paragon) {
            g2.setColor(bean.getTableColorContainParagon());
        } else {
            g2.setColor(bean.getEmptyTableColor());
        }
        g2.fill(createShape(getType(), getWidth(), getHeight()));
    }

    /**
     * Returns the filled part of a cell of the given type and size. NONE and unknown types give an
     * empty shape.
     */
    public static Shape createShape(int type, int w, int h) {
        double cx = w / 2.0;
        double cy = h / 2.0;

        switch (type) {
            case sk.tallemex.pos.restaurant.planner.bean.Field.LEFT_TOP_ROUNDED_CORNER:
                return new Arc2D.Double(cx, cy, w, h, 90, 90, Arc2D.PIE);
            case sk.tallemex.pos.restaurant.planner.bean.Field.RIGHT_TOP_ROUNDED_CORNER:
                return new Arc2D.Double(-cx, cy, w, h, 0, 90, Arc2D.PIE);
            case sk.tallemex.pos.restaurant.planner.bean.Field.RIGHT_BOTTOM_ROUNDED_CORNER:
                return new Arc2D.Double(-cx, -cy, w, h, 270, 90, Arc2D.PIE);
            case sk.tallemex.pos.restaurant.planner.bean.Field.LEFT_BOTTOM_ROUNDED_CORNER:
                return new Arc2D.Double(cx, -cy, w, h, 180, 90, Arc2D.PIE);
            case sk.tallemex.pos.restaurant.planner.bean.Field.LEFT_VERTICAL:
                return new Rectangle2D.Double(0, 0, cx, h);
            case sk.tallemex.pos.restaurant.planner.bean.Field.RIGHT_VERTICAL:
                return new Rectangle2D.Double(cx, 0, w - cx, h);
            case sk.tallemex.pos.restaurant.planner.bean.Field.TOP_HORIZONTAL:
                return new Rectangle2D.Double(0, 0, w, cy);
            case sk.tallemex.pos.restaurant.planner.bean.Field.BOTTOM_HORIZONTAL:
                return new Rectangle2D.Double(0, cy, w, h - cy);
            case sk.tallemex.pos.restaurant.planner.bean.Field.FULL:
                return new Rectangle2D.Double(0, 0, w, h);
            case sk.tallemex.pos.restaurant.planner.bean.Field.LEFT_TOP_CORNER:
                return new Rectangle2D.Double(cx, cy, w - cx, h - cy);
            case sk.tallemex.pos.restaurant.planner.bean.Field.RIGHT_TOP_CORNER:
                return new Rectangle2D.Double(0, cy, cx, h - cy);
            case sk.tallemex.pos.restaurant.planner.bean.Field.RIGHT_BOTTOM_CORNER:
                return new Rectangle2D.Double(0, 0, cx, cy);
            case sk.tallemex.pos.restaurant.planner.bean.Field.LEFT_BOTTOM_CORNER:
                return new Rectangle2D.Double(cx, 0, w - cx, cy);
            case sk.tallemex.pos.restaurant.planner.bean.Field.LEFT_TOP_CORNER_NEGATE:
                return negate(createShape(sk.tallemex.pos.restaurant.planner.bean.Field.LEFT_TOP_CORNER, w, h), w, h);
            case sk.tallemex.pos.restaurant.planner.bean.Field.RIGHT_TOP_CORNER_NEGATE:
                return negate(createShape(sk.tallemex.pos.restaurant.planner.bean.Field.RIGHT_TOP_CORNER, w, h), w, h);
            case sk.tallemex.pos.restaurant.planner.bean.Field.RIGHT_BOTTOM_CORNER_NEGATE:
                return negate(createShape(sk.tallemex.pos.restaurant.planner.bean.Field.RIGHT_BOTTOM_CORNER, w, h), w, h);
            case sk.tallemex.pos.restaurant.planner.bean.Field.LEFT_BOTTOM_CORNER_NEGATE:
                return negate(createShape(sk.tallemex.pos.restaurant.planner.bean.Field.LEFT_BOTTOM_CORNER, w, h), w, h);
            case sk.tallemex.pos.restaurant.planner.bean.Field.LEFT_TOP_ROUNDED_CORNER_NEGATE:
                return negate(createShape(sk.tallemex.pos.restaurant.planner.bean.Field.LEFT_TOP_ROUNDED_CORNER, w, h), w, h);
            case sk.tallemex.pos.restaurant.planner.bean.Field.RIGHT_TOP_ROUNDED_CORNER_NEGATE:
                return negate(createShape(sk.tallemex.pos.restaurant.planner.bean.Field.RIGHT_TOP_ROUNDED_CORNER, w, h), w, h);
            case sk.tallemex.pos.restaurant.planner.bean.Field.RIGHT_BOTTOM_ROUNDED_CORNER_NEGATE:
                return negate(createShape(sk.tallemex.pos.restaurant.planner.bean.Field.RIGHT_BOTTOM_ROUNDED_CORNER, w, h), w, h);
            case sk.tallemex.pos.restaurant.planner.bean.Field.LEFT_BOTTOM_ROUNDED_CORNER_NEGATE:
                return negate(createShape(sk.tallemex.pos.restaurant.planner.bean.Field.LEFT_BOTTOM_ROUNDED_CORNER, w, h), w, h);
        }

        return new Area();
    }

    /**
     * The whole cell without the given shape.
     */
    private static Shape negate(Shape shape, int w, int h) {
        Area area = new Area(new Rectangle2D.Double(0, 0, w, h));
        area.subtract(new Area(shape));
        return area;
    }
}
