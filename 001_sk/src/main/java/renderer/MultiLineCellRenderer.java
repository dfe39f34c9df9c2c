/*
 * Shows a table cell that holds a MultiLineCellRendererValues as a list with one entry per line,
 * and returns the JList itself as the cell component. For each such cell it loads the values into
 * the list and grows the row height to fit them. It then sets the colors: selection colors when
 * the cell is selected, and otherwise the value's own foreground and background, falling back to
 * the table's, plus an optional bold font. Focus adds the look-and-feel focus border and, on
 * editable cells, the focus colors. The two constructors that take arguments install a
 * RoundedListCellRenderer, so Number entries show rounded with an optional suffix.
 */
package renderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Needed because JList and Vector are used without type arguments.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MultiLineCellRenderer extends JList implements TableCellRenderer {
        
        // Entries are drawn by the JList's default cell renderer.
        public MultiLineCellRenderer() {
                setOpaque(true);
        }

        /*
         * If you need a rounded value of number you should use this constructor
         */
        public MultiLineCellRenderer(int decimal, Color color){
        	// The color becomes the background of unselected entries inside the list.
        	setCellRenderer(new RoundedListCellRenderer(decimal, color));
        }
        
        /*
         * If you need a sufix for numbers you should use this constructor
         */
        public MultiLineCellRenderer(int decimal, Color color, String sufix){
        	setCellRenderer(new RoundedListCellRenderer(decimal, color, sufix));
        }
        
        // One instance draws every cell, so any property set here stays until the next call
        // changes it; that is why each branch sets the colors again.
        public Component getTableCellRendererComponent(JTable table, Object 
                value, boolean isSelected, boolean hasFocus, int row, int column) {
                
                if(value instanceof MultiLineCellRendererValues){
                        
                		MultiLineCellRendererValues val = (MultiLineCellRendererValues)value;
                		Object[] values = val.getValues();
                        // ulozenie vsetkych hodnot do vektora
                        Vector v = new Vector();
                        // setListData replaces the whole list content, so nothing from the
                        // previous cell remains.
                        for(int i=0; i<values.length; i++){
                                v.addElement(values[i]);
                        }
                        // precistenie a nastavenie hodnot do JListu co ho reprezentuje
                        // parameter value reprezenuje vektor hodnot, ktore sa mu pre
                        // jeden riadok poslali
                        setListData(v);
                        
                        // vyratavam potrebnu vysku riadku podla poctu hodnot a zistujem,
                        // ci je vyska aktualneho riadku mensia
                        Font f = table.getFont();
                        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(f);
                        int fontHeight = fm.getHeight();
                        // Each line gets 1.2 font heights, truncated to an int; for example, a
                        // font height of 16 gives (int)19.2 = 19, and 3 values give 57 pixels.
                        int height_wanted = values.length*(int)(fontHeight*1.2);
                        // The row only grows and never shrinks, so a row keeps the tallest height
                        // any of its cells has asked for.
                        if(height_wanted > table.getRowHeight(row))
                                table.setRowHeight(row, height_wanted);
                        
                        if (isSelected) {
                        		// Selects every entry so that all lines show as selected.
                        		getSelectionModel().setSelectionInterval(0, v.size()-1);
                                setForeground(table.getSelectionForeground());
                                setBackground(table.getSelectionBackground());
                                
                        } else {
                        	clearSelection();
                        	// A null color in the value means the table's own color is used.
                        	if(val.getFgColor() == null)
                        		setForeground(table.getForeground());
                        	else
                        		setForeground(val.getFgColor());
                                
                        	if(val.getBgColor() == null)
                        		setBackground(table.getBackground());
                        	else
                        		setBackground(val.getBgColor());
                        	
                            if(val.isBold()){
                                    Font font = table.getFont().deriveFont(Font.BOLD);
                                    setFont(font);
                            }
                            else
                                    setFont(table.getFont());
                        }
                        // Focus replaces the padding border, and the early return keeps the
                        // EmptyBorder below from overriding it.
                        if (hasFocus) {
                                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                                if (table.isCellEditable(row, column)) {
                                        setForeground(UIManager.getColor("Table.focusCellForeground"));
                                        setBackground(UIManager.getColor("Table.focusCellBackground"));
                                }
                                return this;
                        }
                        // One pixel of padding at top and bottom and two at left and right for
                        // unfocused cells.
                        setBorder(new EmptyBorder(1, 2, 1, 2));
                        
                }
                // Any other value type gets the component back unchanged, with whatever state the
                // previous call left on it.
                return this;
        }
}
