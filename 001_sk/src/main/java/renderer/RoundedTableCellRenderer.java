/*
 * Draws table cells right-aligned and shows Number values rounded to a set count of decimals, with
 * a suffix appended. Unselected cells always get the set background, which defaults to white, as
 * the decimals default to 2 and the suffix to empty.
 */
package renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import sk.tallemex.math.Number;

public class RoundedTableCellRenderer extends DefaultTableCellRenderer{

	/**
	 * Farba pozadia bunky, v ktorej sa ma vypisat cislo.
	 */
	private Color bgColor = Color.WHITE;
	
	/**
	 * Pocet desatinnych miest, ktore sa maju zobrazit.
	 */
	private int decimalNumber = 2;
	
	/**
	 * Sufix, ktory sa ma pridat za cislo.
	 * Pr.: <decimalNumber> [<sufix>]
	 */
	private String sufix = "";
	
	public RoundedTableCellRenderer(){
		
	}
	
	public RoundedTableCellRenderer(int decimal){
		this();
		this.decimalNumber = decimal;
	}
	
	public RoundedTableCellRenderer(int decimal, Color bgColor){
		this(decimal);
		this.bgColor = bgColor;
	}
	
	public RoundedTableCellRenderer(int decimal, Color bgColor, String sufix){
		this(decimal, bgColor);
		this.sufix = sufix;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object 
			value, boolean isSelected, boolean hasFocus, int row, int column) {
		
		Component component = null;
		// Any other value, null included, is passed through unchanged to the default rendering.
		if(value instanceof Number)
			component = super.getTableCellRendererComponent(table, 
				((Number)value).round(decimalNumber) + sufix, isSelected,
				hasFocus, row, column);
		else
			component = super.getTableCellRendererComponent(table, 
					value, isSelected,
					hasFocus, row, column);
		setHorizontalAlignment(SwingConstants.RIGHT);
		// Unlike the list renderer, there is no null check here, so the background is set even
		// when bgColor is null.
		if (!isSelected) {
        	setBackground(bgColor);
        }
		
		return component;
	}
}
