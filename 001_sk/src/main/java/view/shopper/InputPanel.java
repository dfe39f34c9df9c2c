/*
 * Shows longer read-only text in a scrollable text area inside the titled inner panel. Lines wrap
 * at the width, so only the vertical scroll bar is needed, and it always shows.
 */
package view.shopper;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

public class InputPanel extends InnerPanel {

	private static final long serialVersionUID = 1L;

	private JTextArea label= new JTextArea();
	private JScrollPane sp = new JScrollPane();
	
	public InputPanel() {
		sp.setViewportView(label);
		sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		label.setEditable(false);
		// Wrapping is by character, not by word, so a long unbroken string still fits the width.
		label.setWrapStyleWord(false);
		label.setLineWrap(true);
		innerPanel.add(sp);
	}
	
	public void setText(String text){
		label.setText(text);
	}
	
	@Override
	public void displayAt(JFrame panel,int posX, int posY, int width,int height) {
		sp.setLocation(10, 20);
		sp.setSize(width-20, height-30);
		super.displayAt(panel, posX, posY, width, height);
	}

	@Override
	public JLabel getInputLabel() {
		// The text area is not a JLabel, so there is no input label to return and callers get
		// null.
		return null;
	}
}
