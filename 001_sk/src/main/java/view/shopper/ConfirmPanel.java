/*
 * Shows a confirmation message centred in 20-point type inside the titled inner panel; setText
 * wraps the text in HTML centre tags so a long message breaks over several lines instead of being
 * cut off.
 */
package view.shopper;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Panel designed for confirm dialogs
 */
public class ConfirmPanel extends InnerPanel {

	private static final long serialVersionUID = 1L;

	private JLabel label= new JLabel("", SwingConstants.CENTER);

	public ConfirmPanel() {
		label.setFont(label.getFont().deriveFont(20f));
		innerPanel.add(label);
	}
	
	public void setText(String text){
		label.setText("<html><center>"+text+"</center></html>");
	}
	
	@Override
	public void displayAt(JFrame panel,int posX, int posY, int width,int height) {
		// The inner panel has no layout manager, so the label is placed by hand: 10 pixels in from
		// each side, 20 down to clear the border title.
		label.setLocation(10, 20);
		label.setSize(width-20, height-30);
		super.displayAt(panel, posX, posY, width, height);
	}

	@Override
	public JLabel getInputLabel() {
		return label;
	}
}
