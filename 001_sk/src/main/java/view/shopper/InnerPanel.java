package view.shopper;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Base class for panels that are drawn directly over a frame as its glass pane.
 * They contain an inner panel with a customizable TitledBorder where painting occurs.
 */
public abstract class InnerPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	protected TitledBorder border = BorderFactory.createTitledBorder("");
	protected JPanel innerPanel = new JPanel(null);
	
	public InnerPanel() {
		// Null layout: children appear only at the bounds that displayAt sets.
		super(null);
		// Non-opaque, so the frame under the glass pane stays visible around innerPanel.
		setOpaque(false);
		
		add(innerPanel);
		innerPanel.setBorder(border);
	}
	
	public void setTitle(String title){
		border.setTitle(title);
	}
	
	public abstract void setText(String text);
	
	public void displayAt(JFrame panel,int posX, int posY, int width,int height) {
		// This replaces the frame's current glass pane, and hideFrom does not put the old one
		// back.
		panel.setGlassPane(InnerPanel.this);
		innerPanel.setSize(width,height);
		innerPanel.setLocation(posX,posY);
		setVisible(true);
	}
	
	public void hideFrom(JFrame panel) {
		setVisible(false);
		// Repaint so the area under the hidden overlay is redrawn.
		panel.repaint();
	}
	
	public abstract JLabel getInputLabel();

}
