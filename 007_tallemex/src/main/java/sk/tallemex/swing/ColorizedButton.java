package sk.tallemex.swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.JButton;

/**
 * Button painted in a given background color. A title with line breaks (&lt;br&gt;) shows one line
 * a break, and the label takes the whole key, as the small keys of the touch screens need.
 */
public class ColorizedButton extends JButton {

	private static final long serialVersionUID = 1L;

	private Color backGroundColor;

	// the key's own font, and the smaller one its label is drawn in while it does not fit
	private Font ownFont;
	private Font fittedFont;

	public ColorizedButton() {
		this(null, null);
	}

	public ColorizedButton(Color color) {
		this(null, color);
	}

	public ColorizedButton(String text, Color color) {
		super(text);
		setMargin(new Insets(0, 0, 0, 0));
		setBackGroundColor(color);
	}

	@Override
	public void setText(String text) {
		if (text != null && text.contains("<br>") && !text.startsWith("<html>"))
			text = "<html>" + text;
		super.setText(text);
	}

	/**
	 * A one-line label wider than its key is drawn in a smaller font, so that it shows whole; the
	 * key's own font comes back when it has room again.
	 */
	@Override
	public void doLayout() {
		super.doLayout();
		String text = getText();
		if (text == null || text.startsWith("<html>") || getWidth() == 0)
			return;
		Font own = getFont() == fittedFont ? ownFont : getFont();
		Insets insets = getInsets();
		int room = getWidth() - insets.left - insets.right;
		Font font = own;
		while (font.getSize2D() > 6 && getFontMetrics(font).stringWidth(text) > room)
			font = font.deriveFont(font.getSize2D() - 1);
		ownFont = own;
		fittedFont = font == own ? null : font;
		if (font != getFont())
			setFont(font);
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
