package sk.tallemex.pos.model;

import general.ERPSingleton;

import java.awt.Component;

import javax.swing.JTable;

import sk.tallemex.pos.action.ActionController;
import sk.tallemex.swing.Table;

/**
 * model for menu - fill table with values
 * @see sk.tallemex.pos.model.Model
 */
public class MenuModel extends Model {

    private ActionController listener;
	protected Table searchTable = new Table();
	
    /**
     * create a new model for menu
     * @param listener
     */
    public MenuModel(ActionController listener) {
    	this.listener = listener;
    	// Starts with no rows until setItems supplies them.
    	actions = new String[0];
    	// The table font takes its size from the configured paragon font size.
    	searchTable.setFont(searchTable.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
    }
    
    /**
     * set column tag to table header
     * @param column index of column
     * @return header tag
     */
    @Override
    public String getColumnName(int column) {
        // Columns past the header get the parent's answer, which is an empty string.
        if (column < header.length) {
            return header[column];
        } else {
            return super.getColumnName(column);
        }
    }

    /**
     * get number of table  columns
     * @return number of columns
     */
    public int getColumnCount() {
        return header.length;
    }

    /**
     * get number of table  rows
     * @return number of rows
     */
    public int getRowCount() {
    	return actions.length;
    }

    /**
     * get object at specified position by <p>rowIndex</p> and <p>columnIndex</p>
     * @return object at position
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Each row is an Object[] of cells. A row past the end returns "" instead of failing; the
        // column index is not checked.
        if (rowIndex < actions.length) {
            return ((Object[]) actions[rowIndex])[columnIndex];
        }
        return "";
    }

    /**
     * get whole array of values in table
     * @return array table items
     */
    public Object[] getItems() {
        return actions;
    }

    /**
     * set state from table item
     * @param type
     * @param param1
     * @param param2
     * @return true if sucessfull set state
     */
    public boolean setState(int type, Object param1, Object param2) {
        // Without a listener no state can be set, so it reports failure.
        if (listener == null) {
           return false;
        }
        return listener.state(type, param1, param2);
    }

    /**
     * modify table
     * @param c current table component
     * @param table target table
     * @param value Object on which the JLabel or JCheckBox is to be rendered
     * @param isSelected true if the cell is selected
     * @param hasFocus true if the cell has focus
     * @param row row to render
     * @param column column to render
     * @return JComponent object which modify rendering of table
     */
    @Override
    public Component modifyTableCellRendererComponent(Component c, JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        return c;
    }

 }
