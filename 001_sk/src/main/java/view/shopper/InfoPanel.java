/*
 * Shows one line of general information in 30-point centred type; the text is set as given, with
 * no HTML wrapping, so it does not break over lines.
 */
package view.shopper;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Panel designed for general info Input
 */
public class InfoPanel extends InnerPanel {

	private static final long serialVersionUID = 1L;

	private JLabel label= new JLabel("", SwingConstants.CENTER);
	
	public InfoPanel() {
		label.setFont(label.getFont().deriveFont(30f));
		innerPanel.add(label);
	}
	
	public void setText(String text){
		label.setText(text);
	}
	
	@Override
	public void displayAt(JFrame panel,int posX, int posY, int width,int height) {
		// The inner panel has no layout manager, so the label gets an explicit position and a size
		// 20 pixels narrower and 30 shorter than the panel.
		label.setLocation(10, 20);
		label.setSize(width-20, height-30);
		super.displayAt(panel, posX, posY, width, height);
	}

	@Override
	public JLabel getInputLabel() {
		return label;
	}
}
