/*
 * Renders numeric table cells right-aligned as sk.tallemex.math.Number text, converting Double,
 * Float, Integer and Long values first. Any other value, null included, shows as an empty cell. A
 * non-negative scale is passed to toString(scale), while the default -1 uses plain toString.
 */
package sk.tallemex.swing;

import java.awt.Color;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A default renderer for JTable cells for displaying sk.tallemex.math.Number instances
 */
public class NumberTableRenderer extends DefaultTableCellRenderer {
    /**
     * -1 means no fixed scale, and any negative value given to a constructor behaves the same.
     */
    private int scale = -1;

    public NumberTableRenderer() {
        super();

        this.setHorizontalAlignment(SwingConstants.RIGHT);
        scale = -1;
    }

    public NumberTableRenderer(int scale) {
        // Delegating to the no-argument constructor keeps the right alignment in all three other
        // constructors.
        this();

        this.scale = scale;
    }

    public NumberTableRenderer(int scale, Color b) {
        this();

        this.scale = scale;

        this.setBackground(b);
    }

    public NumberTableRenderer(int scale, Color b, Color f) {
        this();

        this.scale = scale;

        this.setBackground(b);
        this.setForeground(f);
    }

    @Override
    protected void setValue(Object o) {
        sk.tallemex.math.Number x = null;
        if(o instanceof sk.tallemex.math.Number)
            x = (sk.tallemex.math.Number)o;
        else if(o instanceof Double)
            x = new sk.tallemex.math.Number((Double)o);
        else if(o instanceof Float)
            x = new sk.tallemex.math.Number((Float)o);
        else if(o instanceof Integer)
            x = new sk.tallemex.math.Number((Integer)o);
        else if(o instanceof Long)
            x = new sk.tallemex.math.Number((Long)o);

        if(x == null)
            super.setValue("");
        else
            if(scale >= 0)
                super.setValue(x.toString(scale));
            else
                super.setValue(x.toString());
    }
}
