/*
 * Swing table cell renderer that shows each cell value through its toString, with constructors
 * that preset text position and colours.
 */
package sk.tallemex.swing;

import java.awt.Color;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Vpodstate to iste co DefaultTableCellRenderer, akurat toStringuje hodnotu.
 * 
 * 
 */
public class StringTableRenderer extends DefaultTableCellRenderer {

	public StringTableRenderer() {
		super();
	}

	public StringTableRenderer(int horizontalTextPosition) {
		// Each overloaded constructor chains to the no-argument one first and then applies only
		// the settings it was given, so any colour not passed stays at the renderer default.
		this();
		this.setHorizontalTextPosition(horizontalTextPosition);
	}

	public StringTableRenderer(int horizontalTextPosition, Color bgColor) {
		this();
		this.setHorizontalTextPosition(horizontalTextPosition);
		this.setBackground(bgColor);
	}

	public StringTableRenderer(int horizontalTextPosition, Color bgColor, Color fgColor) {
		this();
		this.setHorizontalTextPosition(horizontalTextPosition);
		this.setBackground(bgColor);
		this.setForeground(fgColor);
	}

	public StringTableRenderer(Color bgColor) {
		this();
		this.setBackground(bgColor);
	}

	public StringTableRenderer(Color bgColor, Color fgColor) {
		this();
		this.setBackground(bgColor);
		this.setForeground(fgColor);
	}

	@Override
	protected void setValue(Object value) {
		// Null becomes an empty string so the cell shows blank text, and any other value is shown
		// as its toString result.
		super.setValue(value == null ? "" : value.toString());
	}

}
