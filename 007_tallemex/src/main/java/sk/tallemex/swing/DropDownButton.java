/*
 * Button whose click shows a popup menu, built once from the given actions, with one item per
 * action.
 */
package sk.tallemex.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * Button that opens a menu of the given actions below itself.
 */
public class DropDownButton extends JButton {

	private static final long serialVersionUID = 1L;

	private JPopupMenu menu = new JPopupMenu();

	public DropDownButton(Action[] actions) {
		super("\u25BC");
		setMargin(new java.awt.Insets(0, 0, 0, 0));
		for (Action action : actions)
			menu.add(action);
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The menu opens at x 0 and y equal to the button height, so its top-left corner
				// sits at the button's bottom-left corner.
				menu.show(DropDownButton.this, 0, getHeight());
			}
		});
	}
}
