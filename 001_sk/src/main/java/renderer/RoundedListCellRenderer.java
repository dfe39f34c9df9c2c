/*
 * Draws list entries, right-aligned, with Number entries shown as their rounded value followed by
 * a suffix; unselected entries get a set background. The constructors chain, each adding one
 * setting on top of the defaults: 2 decimals, white and an empty suffix.
 */
package renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.SwingConstants;

import sk.tallemex.math.Number;

public class RoundedListCellRenderer extends DefaultListCellRenderer{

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
	
	public RoundedListCellRenderer(){
		
	}
	
	public RoundedListCellRenderer(int decimal){
		this();
		this.decimalNumber = decimal;
	}
	
	public RoundedListCellRenderer(int decimal, Color bgColor){
		this(decimal);
		this.bgColor = bgColor;
	}
	
	public RoundedListCellRenderer(int decimal, Color bgColor, String sufix){
		this(decimal, bgColor);
		this.sufix = sufix;
	}
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value, 
			int index, boolean isSelected, boolean cellHasFocus) {
		
		Component component = null;
		// A null entry is drawn as an empty string.
		if(value == null)
			component = super.getListCellRendererComponent(list, "", index,
					isSelected, cellHasFocus);
		else if(value instanceof Number)
			component = super.getListCellRendererComponent(list, 
				((Number)value).round(decimalNumber) + sufix, index,
				isSelected, cellHasFocus);
		else
			component = super.getListCellRendererComponent(list, 
					value, index,
					isSelected, cellHasFocus);
		// The super call configures this renderer itself, so the alignment and background set
		// after it reach the returned component.
		setHorizontalAlignment(SwingConstants.RIGHT);
		
		// Selected entries keep the list's selection colors from the super call, and a null
		// bgColor keeps the color the super call chose.
		if (!isSelected) {
        	if(bgColor != null)
        		setBackground(bgColor);
        }
		
		return component;
	}
}
