package sk.tallemex.swing;

import java.awt.Color;

import javax.swing.JButton;

/**
 * Button painted in a given background color.
 */
public class ColorizedButton extends JButton {

	private static final long serialVersionUID = 1L;

	private Color backGroundColor;

	public ColorizedButton() {
		this(null, null);
	}

	public ColorizedButton(Color color) {
		this(null, color);
	}

	public ColorizedButton(String text, Color color) {
		super(text);
		setBackGroundColor(color);
	}

	public Color getBackGroundColor() {
		return backGroundColor;
	}

	public void setBackGroundColor(Color color) {
		backGroundColor = color;
		if (color != null)
			setBackground(color);
	}
}
