package sk.tallemex.pos.model;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

import sk.tallemex.pos.action.ActionController;

/**
 * model for menu - fill table with values
 * @see sk.tallemex.pos.model.MenuModel
 */
public class ColorModel extends MenuModel {

    Color selectionForeground = Color.YELLOW;
    Color selectionBackground = Color.RED;
    /**
     * With both values at -1, no row index of 0 or more falls in the range, so nothing is
     * highlighted.
     */
    int selectionStart = -1;
    int selectionEnd = -1;
    
    /**
     * create a new model for menu
     * @param listener
     */
    public ColorModel(ActionController listener) {
    	super(listener);
    }

    public void setSelectionColor(Color foreground, Color background) {
        this.selectionForeground = foreground;
        this.selectionBackground = background;        
    }
    
    /**
     * startIndex may be larger than endIndex; the renderer accepts the range in either order.
     */
    public void setSelectionIndex(int startIndex, int endIndex) {
        if ((selectionStart != startIndex) || (selectionEnd != endIndex)) {
            this.selectionStart = startIndex;
            this.selectionEnd = endIndex;
        }
    }
    
    /**
     * modify the rendered object properties
     * @param c current component
     * @param table  JTable that is asking the renderer to draw; can be null
     * @param value  The value of the cell to be rendered.  It is
     *                  up to the specific renderer to interpret
     *                  and draw the value.  eg. if value is
     *                  the string "true", it could be rendered as a
     *                  string or it could be rendered as a check
     *                  box that is checked.  null is a valid value
     * @param isSelected  true if the cell is to be rendered with the
     *                                  selection highlighted; otherwise false
     * @param hasFocus  if true, row is the lead row of the selection
     * @param row  the row index of the cell being drawn.  When
     *                   drawing the header, the value of
     *                   row is -1
     * @param column  the column index of the cell being drawn
     * @return modified component
     */
    @Override
    public Component modifyTableCellRendererComponent(Component c, JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The selection range is compared in shifted indexes. For example, with firstCustomIndex
        // 2, row 0 is checked as 2.
        int r = row + firstCustomIndex;
        if ((r >= selectionStart) && (r <= selectionEnd)) {
            c.setForeground(selectionForeground);
            // A selected row inside the range keeps the table's selection background but uses the
            // highlight foreground.
            if (isSelected) {
                c.setBackground(table.getSelectionBackground());
            } else {
                c.setBackground(selectionBackground);
            }
        } else if ((r <= selectionStart) && (r >= selectionEnd)) {
            c.setForeground(selectionForeground);
            if (isSelected) {
                c.setBackground(table.getSelectionBackground());
            } else {
                c.setBackground(selectionBackground);
            }
        } else if (isSelected) {
            c.setBackground(table.getSelectionBackground());
            c.setForeground(table.getSelectionForeground());
        } else {
            c.setBackground(table.getBackground());
            c.setForeground(table.getForeground());
        }
        return c;
    }

}
