package sk.tallemex.pos.model;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * base class for all models in POS
 */
public abstract class Model extends AbstractTableModel {
    
    /** array of table objects */
    protected Object[] actions = null;
    /** array of table header */
    protected String[] header = null;
    /** array of aligments table cellses */
    protected char[] align = null;
    /** count of header cols*/
    protected int firstCustomIndex = 0;
    
    /**
     * set which models table cols cannot be modified
     * @param actions array of table objects 
     * @param header array of table header objects
     */
    public void setItems(Object[] actions, String[] header) {
        // Alignment is cleared so an earlier alignment does not apply to the new columns. The
        // three-argument setItems sets it again afterwards.
        align = null;
        this.actions = actions;
        this.header = header;
        // A new item set always resets the first custom column to 0, so callers must set it again
        // after each call.
        setFirstCustomIndex(0);
        // Tells the table to rebuild its columns from the new header.
        fireTableStructureChanged();
    }
    
    /**
     * change content of table
     * @param actions array of table objects
     */
    public void changeItems(Object[] actions) {
        // Fires no table event; header and column set stay as they are.
        this.actions = actions;
    }
    
    /**
     * set aligments properties of table cells
     * @param actions array of table objects
     * @param header array of table header objects
     * @param align table cell alignment
     */
    public void setItems(Object[][] actions, String[] header, char[] align) {
        // Must run before align is assigned, because setItems sets align to null.
        setItems(actions, header);
        this.align = align;
    }
    
    /**
     * get whole array of values in table
     * @return array of table items
     */
    public abstract Object[] getItems();
    
    /**
     * set state from table item
     * @param type
     * @param param1
     * @param param2
     * @return true if sucessfull set state
     */
    public abstract boolean setState(int type, Object param1, Object param2);
    
    /**
     * get column index in model for custom fields
     * @return number of fields
     */
    public int getFirstCustomIndex() {
        return firstCustomIndex;
    }
    
    /**
     * set index of first column which can be customized by user
     * @param firstCustomIndex count of cols
     */
    public void setFirstCustomIndex(int firstCustomIndex) {
        this.firstCustomIndex = firstCustomIndex;
    }

    /**
     * convert internal representation of column to external
     * @param column
     * @return external representation
     */
    @Override
    public String getColumnName(int column) {
        // A column index past the header gives an empty name.
        if (header.length > column) {
            return header[column];
        }
        return "";
    }

    /**
     * modify table renderer
     * @param c current table component
     * @param table
     * @param value
     * @param isSelected true if this rendered is selected otherwise false 
     * @param hasFocus true if this component is in focus otherwise false
     * @param row row of selrctes rendered component
     * @param column col of selected rendered component
     * @return JComponent modified component 
     * @see sk.tallemex.pos.model.Model
     */
    public Component modifyTableCellRendererComponent(Component c, JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        return c;
    }

}
