/*
 * Shows a date entered as bare digits in 30-point type and adds the dots itself, splitting the
 * first eight characters into groups of two, two and four.
 */
package view.shopper;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Panel designed for Date Input
 */
public class DatePanel extends InnerPanel {

	private static final long serialVersionUID = 1L;

	private JLabel label= new JLabel("", SwingConstants.CENTER);
	
	public DatePanel() {
		label.setFont(label.getFont().deriveFont(30f));
		innerPanel.add(label);
	}
	
	public void setText(String text){
		// Padding with eight spaces keeps substring(4, 8) in range for short input, e.g. "0112"
		// becomes "01.12." followed by four spaces instead of throwing.
		text += "        ";
		label.setText(text.substring(0, 2)+"."+text.substring(2, 4)+"."+text.substring(4, 8));
	}
	
	@Override
	public void displayAt(JFrame panel,int posX, int posY, int width,int height) {
		label.setLocation(10, 20);
		label.setSize(width-20, height-30);
		super.displayAt(panel, posX, posY, width, height);
	}

	@Override
	public JLabel getInputLabel() {
		return label;
	}
}
