/*
 * Side palette of 22 ToolbarField items, one per shape code, shown nine at a time between an up
 * key and a down key. setItems picks which nine are visible, and the two keys step that window by
 * one. setType moves the selection mark from one item to another and reports the chosen code to
 * the controller.
 */
package sk.tallemex.pos.restaurant.planner.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import sk.tallemex.pos.keyboard.ui.ImageKey;
import sk.tallemex.pos.restaurant.planner.EditorController;

public class EditorToolbar extends JPanel {

	private EditorController controller;

	private JPanel fieldPanel = new JPanel();
	/**
	 * Index i holds the item built with code i, which matches Field's 22 shape codes. itemsByType
	 * maps the same codes to the same objects.
	 */
	private ToolbarField[] items = new ToolbarField[22];
	private Map<Integer, ToolbarField> itemsByType = new HashMap<Integer, ToolbarField>();
	private int actualFirstItem = 0;
	/**
	 * A value of -1 means no item is selected; it is never a key of itemsByType.
	 */
	private int selectedType = -1;

	/**
	 * Constructor.
	 * 
	 * @param controller EditorController
	 */
	public EditorToolbar(EditorController controller) {
		this.controller = controller;

		setLayout(new BorderLayout());

		ImageIcon image;
		// If the classpath lookup fails, for example because the resource is absent and the URL is
		// null, the catch loads the image from a path relative to the working directory instead.
		try {
			URL url = getClass().getResource("/img/key_up.png");
			image = new ImageIcon(url);
		}
		catch (Exception e) {
			image = new ImageIcon("img/key_up.png");
		}
		ImageKey k = new ImageKey(10024, null, image, Color.RED, false);
		k.setAction(new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				moveUp();
			}
		});
		add(k, BorderLayout.NORTH);

		try {
			URL url = getClass().getResource("/img/key_down.png");
			image = new ImageIcon(url);
		}
		catch (Exception e) {
			image = new ImageIcon("img/key_down.png");
		}
		k = new ImageKey(10024, null, image, Color.RED, false);
		k.setAction(new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				moveDown();
			}
		});
		add(k, BorderLayout.SOUTH);
		add(fieldPanel, BorderLayout.CENTER);

		initItems();
		setItems(0);
	}

	private void initItems() {
		for (int i = 0; i < 22; i++) {
			ToolbarField tf = new ToolbarField(i, this);
			items[i] = tf;
			itemsByType.put(i, tf);
		}
	}

	public void setItems(int firstItem) {
		if (firstItem < 0) {
			return;
		}
		// Valid first items run from 0 to 13, so the nine slots never pass the last index, 21.
		// Out-of-range requests are ignored: pressing down at 13 asks for 14 and nothing changes.
		if (firstItem > items.length - 9) {
			return;
		}
		actualFirstItem = firstItem;
		// The panel is rebuilt each time, but the same ToolbarField objects are reused, so their
		// selection state survives scrolling.
		fieldPanel.removeAll();
		fieldPanel.setLayout(new GridLayout(9, 1));
		for (int i = 0; i < 9; i++) {
			fieldPanel.add(items[actualFirstItem + i]);
			fieldPanel.repaint(); fieldPanel.revalidate();
		}
		fieldPanel.repaint();
	}

	private void moveUp() {
		setItems(actualFirstItem - 1);
	}

	private void moveDown() {
		setItems(actualFirstItem + 1);
	}

	public void setType(int type) {
		// The old mark is cleared first, so selecting the current type again ends with it still
		// selected. An unknown type such as -1 leaves nothing selected, and the controller is told
		// -1.
		if (itemsByType.containsKey(selectedType)) {
			ToolbarField tf = itemsByType.get(selectedType);
			tf.setSelected(false);
			tf.repaint();
			selectedType = -1;
		}
		if (itemsByType.containsKey(type)) {
			selectedType = type;
			ToolbarField tf = itemsByType.get(selectedType);
			tf.setSelected(true);
			tf.repaint();
		}
		controller.setSelectedType(selectedType);
	}
}
