/*
 * Presents coin-list report rows as a two-column table and forwards user input to an action
 * listener. getValueAt turns each entry of the inherited actions array into a title or amount
 * string, choosing the columns by the entry's item class. modifyTableCellRendererComponent
 * right-aligns the second column and colors unselected rows by the same classes. Both methods read
 * the same actions array. It starts empty, so the table shows no rows until that array is
 * replaced.
 */
package sk.tallemex.pos.action.CoinList;

import general.ERPSingleton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import sk.tallemex.pos.action.ActionController;
import sk.tallemex.swing.Table;

/**
 * Model s typmi riadkov, ktore pouziva akcia reportu coin listu
 */
public class Model extends sk.tallemex.pos.model.Model {
    /** Listener akcii */
    private ActionController listener;

    /** Tabulka */
	protected Table table;

    /** Renderer stlpca so sumami; vlastny, aby zarovnanie doprava neostalo na zdielanom rendereri */
    private final DefaultTableCellRenderer amountRenderer = new DefaultTableCellRenderer();
    
    /** Konstruktor */
    public Model(ActionController listener) {
    	// The table is created first because the last constructor step reads and replaces its
    	// font.
    	table = new Table();
    	
        this.listener = listener;
        // Rows start empty, so getRowCount returns 0 until the inherited actions array is
        // replaced.
        actions = new String[0];
        // Only this private renderer is right-aligned. It is swapped in for column 1 when cells
        // are rendered, so other renderers keep their alignment.
        amountRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        // Applies the configured paragon font size to the whole table, derived from the table's
        // current font.
        table.setFont(table.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
    }

    /** Vrati zoznam poloziek */
    public Object[]  getItems() {
        return actions;
    }

    /**
     * Preposle vstup listeneru akcie.
     * @return False ak listener nie je nastaveny, inak vysledok listenera
     */
    public boolean setState(int inputState, Object inputValue, Object inputValue2) {
        // Without a listener the input is dropped and false is returned. Otherwise the listener's
        // own result is returned unchanged.
        if(listener == null) return false;
        return listener.state(inputState, inputValue, inputValue2);
    }


    /**
     * Pocet stlpcov
     */
    public int getColumnCount(){
        // The column count is fixed at two. What each column holds depends on the row's item
        // class.
        return 2;
    }

    /**
     * Pocet riadkov
     */
    public int getRowCount(){
        return actions.length;
    }

    /**
     * Vrat polozku na indexe.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        // A null row is shown as blank cells rather than failing.
        Object item = actions[rowIndex];

        if(item == null) return "";

        // Title and other rows show the payment-type title in column 0 and the amount, formatted
        // with two decimals, in column 1.
        if(item instanceof TitleItem) {
            TitleItem titleItem = (TitleItem)item;
            switch(columnIndex) {
                case 0: return titleItem.getTitle();
                case 1: return titleItem.getAmount().toString(2);
            }
        } else
        if(item instanceof TenderItem) {
            // Tender rows have no title. Column 0 holds the nominal value with two decimals and
            // column 1 the count with no decimals.
            TenderItem tenderItem = (TenderItem)item;
            switch(columnIndex) {
                case 0: return tenderItem.getAmount().toString(2);
                case 1: return tenderItem.getCount().toString(0);
            }
        } else 
        if(item instanceof OtherItem) {
            OtherItem otherItem = (OtherItem)item;
            switch(columnIndex) {
                case 0: return otherItem.getTitle();
                case 1: return otherItem.getAmount().toString(2);
            }
        } else
        if(item instanceof AddRemoveItem) {
            // Add/remove, opening balance, closing balance and sales rows share one layout: a
            // localized title in column 0 and the cash amount with two decimals in column 1.
            AddRemoveItem arItem = (AddRemoveItem)item;
            switch(columnIndex) {
                case 0: return arItem.getTitle();
                case 1: return arItem.getCashBallance().toString(2);
            }
        } else
        if(item instanceof CashBallanceItem) {
            CashBallanceItem cbItem = (CashBallanceItem)item;
            switch(columnIndex) {
                case 0: return cbItem.getTitle();
                case 1: return cbItem.getCashBallance().toString(2);
            }
        } else
        if(item instanceof FinalCashBallanceItem) {
            FinalCashBallanceItem cbItem = (FinalCashBallanceItem)item;
            switch(columnIndex) {
                case 0: return cbItem.getTitle();
                case 1: return cbItem.getCashBallance().toString(2);
            }
        } else
        if(item instanceof SalesItem) {
            SalesItem cbItem = (SalesItem)item;
            switch(columnIndex) {
                case 0: return cbItem.getTitle();
                case 1: return cbItem.getCashBallance().toString(2);
            }
        }


        // Reached for an unknown item class or for a column index other than 0 or 1.
        return "";
    }

    /**
     * Upravi vygenerovany renderer pre polozky
     */
    public Component modifyTableCellRendererComponent(Component c, JTable jTable, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Rows at or beyond actions.length keep the component exactly as it was passed in.
        if(actions.length > row) {
            if(column == 1) {
                // Column 1 uses the shared right-aligned renderer's component, so the color and
                // font changes below apply to that component.
                c = amountRenderer.getTableCellRendererComponent(jTable, value, isSelected, hasFocus, row, column);
            }
            // Selected rows keep the selection colors the renderer already set.
            if(!isSelected) {
                // The row's item is looked up at row plus the inherited getFirstCustomIndex().
                Object item = actions[row + getFirstCustomIndex()];
                // Balance, sales and add/remove rows are drawn as bold white text on red.
                if(item instanceof SalesItem || item instanceof FinalCashBallanceItem || item instanceof CashBallanceItem || item instanceof AddRemoveItem) {
                    c.setBackground(Color.RED);
                    c.setForeground(Color.WHITE);
                    c.setFont(c.getFont().deriveFont(Font.BOLD));
                } else
				if(item instanceof OtherItem || item instanceof TitleItem) {
					// Payment rows are drawn as bold black text on light gray.
					c.setBackground(Color.LIGHT_GRAY);
					c.setForeground(Color.BLACK);
					c.setFont(c.getFont().deriveFont(Font.BOLD));
				} else {
                    // Any other row, such as a tender row, gets both colors set explicitly, so a
                    // reused component does not keep a previous row's colors. Its font is left
                    // unchanged.
                    c.setBackground(Color.WHITE);
                    c.setForeground(Color.BLACK);
                }                
            }
        }

        return c;
    }
}
