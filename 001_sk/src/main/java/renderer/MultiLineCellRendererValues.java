package renderer;

import java.awt.Color;

/**
 * Per-cell data for MultiLineCellRenderer: the lines to show, optional colors and a bold flag.
 * Null colors fall back to the table's own colors.
 */
public class MultiLineCellRendererValues {

	/**
	 * Farba pozadia aktualneho riadka tabulky.
	 */
	private Color bgColor;
	/**
	 * Farba pisma aktualneho riadka tabulky.
	 */
	private Color fgColor;
	/**
	 * Urcuje, ci bude font vypisu hodnot v riadku tucny.
	 */
	private boolean bold;

	/**
	 * Hodnoty, ktore budu nastavene do danej bunky. Kazda sa zobrazi na novom riadku.
	 */
	private Object[] values;
	
	public MultiLineCellRendererValues(Object[] values){
		// No background color, no foreground color, not bold.
		this(values, null);
	}
	
	public MultiLineCellRendererValues(Object[] values, Color bgColor){
		this.values = values;
		this.bgColor = bgColor;
	}
	
	public MultiLineCellRendererValues(Object[] values, Color bgColor, Color fgColor, boolean bold){
		this.values = values;
		this.bgColor = bgColor;
		this.fgColor = fgColor;
		this.bold = bold;
	}
	
	public Color getBgColor(){
		return bgColor;
	}
	
	public Object[] getValues(){
		return values;
	}
	
	public void setBgColor(Color bgColor){
		this.bgColor = bgColor;
	}
	
	public void setValues(Object[] values){
		this.values = values;
	}

	public boolean isBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public Color getFgColor() {
		return fgColor;
	}

	public void setFgColor(Color fgColor) {
		this.fgColor = fgColor;
	}
}
