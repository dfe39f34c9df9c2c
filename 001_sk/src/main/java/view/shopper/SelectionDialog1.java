/*
 * Touch-oriented modal chooser without window decoration: the model's items fill a scrolling list
 * in the centre, and a button column on the right holds navigation above cancel and OK. Every
 * constructor prepares the list from the given model, renderer and editor, and then init assembles
 * the controls and key bindings. Navigation buttons feed synthetic key presses to the list.
 * Cancel, OK and their keys go to the controller, and afterwards the caller asks
 * getSelectedItemIndex for the chosen position.
 */
package view.shopper;

import general.ERPSingleton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

import localization.Localization;

import sk.tallemex.swing.ColorizedButton;
import sk.tallemex.swing.JListMutable;
import sk.tallemex.swing.ListCellEditor;
import sk.tallemex.swing.MutableListModel;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.WindowUtils;

// ----------------------------------------------------------------------------

public class SelectionDialog1 extends JDialog {

	/**
	 * Target of the cancel and submit requests, reached from buttons and bound keys alike.
	 */
	private Controller controller;
	/**
	 * These texts survive setAction only because init saves and restores each label around that
	 * call.
	 */
	private ColorizedButton okButton = new ColorizedButton(Localization.getString("general.ok"), Color.BLUE);
	private ColorizedButton cancel = new ColorizedButton(Localization.getString("general.cancel"), Color.PINK);
	private ColorizedButton up = new ColorizedButton(Localization.getString("dialog.select_subtable.up"), Color.BLUE);
	private ColorizedButton right = new ColorizedButton(Localization.getString("dialog.select_subtable.right"), Color.BLUE);
	private ColorizedButton pageUp = new ColorizedButton(Localization.getString("dialog.select_subtable.pageup"), Color.BLUE);
	private ColorizedButton down = new ColorizedButton(Localization.getString("dialog.select_subtable.down"), Color.BLUE);
	private ColorizedButton left = new ColorizedButton(Localization.getString("dialog.select_subtable.left"), Color.BLUE);
	private ColorizedButton pageDown = new ColorizedButton(Localization.getString("dialog.select_subtable.pagedown"), Color.BLUE);

	/**
	 * Left package-private, so same-package code can use the list.
	 */
	JListMutable items;

	// ........................................................................

	public SelectionDialog1(final JFrame parent, final Controller iController, final MutableListModel model, final ListCellRenderer renderer,
			final ListCellEditor editor, final boolean horizontalWrap) {
		super(parent);
		// Decoration can no longer change after the dialog becomes displayable, so it is switched
		// off here, before any display.
		setUndecorated(true);
		controller = iController;
		items = new JListMutable(model);
		items.setCellRenderer(renderer);
		items.setListCellEditor(editor);
		if (horizontalWrap) {
			// Horizontal wrap lays items out across rows. The -1 row count set next makes the
			// available width decide the items per row.
			items.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		}
		items.setVisibleRowCount(-1);
		init();
	}

	// ........................................................................

	public SelectionDialog1(final JDialog parent, final Controller iController, final MutableListModel model, final ListCellRenderer renderer,
			final ListCellEditor editor, final boolean horizontalWrap) {
		// Identical preparation, for when the owner is a dialog rather than a frame.
		super(parent);
		setUndecorated(true);
		controller = iController;
		items = new JListMutable(model);
		items.setCellRenderer(renderer);
		items.setListCellEditor(editor);
		if (horizontalWrap) {
			items.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		}
		items.setVisibleRowCount(-1);
		init();
	}

	// ........................................................................

	protected SelectionDialog1(final JDialog parent, final Controller iController, final MutableListModel model, final ListCellRenderer renderer,
			final ListCellEditor editor) {
		// Forces horizontal wrap and skips the -1 row count, leaving JList's default visible row
		// count in force.
		super(parent);
		setUndecorated(true);
		controller = iController;
		items = new JListMutable(model);
		items.setCellRenderer(renderer);
		items.setListCellEditor(editor);
		items.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		init();
	}

	// ........................................................................

	private void init() {
		// While shown, the modal dialog blocks the calling code, so the selection is ready to read
		// once it closes.
		setModal(true);
		setLayout(new BorderLayout());

		// A single action handles all six navigation buttons, choosing the key by comparing the
		// event source.
		Action action = new AbstractAction() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				Object source = e.getSource();
				if (source == pageUp) {
					// Sending a key press lets the list move its selection through its own key
					// handling. Focus then goes back to the list, since clicking may have moved it
					// to the button.
					items.dispatchEvent(new KeyEvent(items, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_PAGE_UP, KeyEvent.CHAR_UNDEFINED));
					items.requestFocusInWindow();
				} else if (source == pageDown) {
					items.dispatchEvent(new KeyEvent(items, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED));
					items.requestFocusInWindow();
				} else if (source == up) {
					items.dispatchEvent(new KeyEvent(items, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
					items.requestFocusInWindow();
				} else if (source == down) {
					items.dispatchEvent(new KeyEvent(items, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
					items.requestFocusInWindow();
				} else if (source == left) {
					items.dispatchEvent(new KeyEvent(items, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED));
					items.requestFocusInWindow();
				} else if (source == right) {
					items.dispatchEvent(new KeyEvent(items, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
					items.requestFocusInWindow();
				}
			}
		};

		// ............................................................
		JPanel controlButtonPanel = new JPanel();
		controlButtonPanel.setLayout(new BorderLayout());
		JPanel p = new JPanel();
		// Column of six equal cells: page up, up, left, right, down, page down.
		p.setLayout(new GridLayout(6, 1));

		String title = pageUp.getText();
		// Setting an action replaces the button text with the action's name, and this action has
		// none, so the saved title is written back right after.
		pageUp.setAction(action);
		pageUp.setText(title);
		p.add(pageUp);
		// GridLayout gives every cell the largest preferred size among its children, so this fixes
		// a minimum button size.
		pageUp.setPreferredSize(new Dimension(50, 50));

		title = up.getText();
		up.setAction(action);
		up.setText(title);
		p.add(up);
		up.setPreferredSize(new Dimension(50, 50));

		title = left.getText();
		left.setAction(action);
		left.setText(title);
		p.add(left);
		left.setPreferredSize(new Dimension(50, 50));

		title = right.getText();
		right.setAction(action);
		right.setText(title);
		p.add(right);
		right.setPreferredSize(new Dimension(50, 50));

		title = down.getText();
		down.setAction(action);
		down.setText(title);
		p.add(down);
		down.setPreferredSize(new Dimension(50, 50));

		title = pageDown.getText();
		pageDown.setAction(action);
		pageDown.setText(title);
		p.add(pageDown);
		pageDown.setPreferredSize(new Dimension(50, 50));

		// Navigation goes to the top of the right-hand column, confirm and cancel to its bottom.
		controlButtonPanel.add(p, BorderLayout.NORTH);

		p = new JPanel();
		// Cancel above OK in two equal rows.
		p.setLayout(new GridLayout(2, 1));
		action = new AbstractAction() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				controller.cancelInvoke();
			}
		};
		title = cancel.getText();
		// Bound in the root pane's window-wide map, so the key works from any focused child. The
		// keystroke is the one the configured keyboard gives for action id 10006, and it triggers
		// the same action as the cancel button.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(ERPSingleton.getKeyboard().getKeyStrokeForAction(10006), "ESC");
		getRootPane().getActionMap().put("ESC", action);
		cancel.setAction(action);
		cancel.setText(title);
		p.add(cancel);
		cancel.setPreferredSize(new Dimension(50, 50));

		action = new AbstractAction() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				controller.submitInvoke();
			}
		};

		// Submit follows the same pattern: the keystroke for id 10066 runs the OK button's action.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(ERPSingleton.getKeyboard().getKeyStrokeForAction(10066), "ENTER");
		getRootPane().getActionMap().put("ENTER", action);
		title = okButton.getText();
		okButton.setAction(action);
		okButton.setText(title);
		p.add(okButton);
		okButton.setPreferredSize(new Dimension(50, 50));

		controlButtonPanel.add(p, BorderLayout.SOUTH);

		// ............................................................

		add(controlButtonPanel, BorderLayout.EAST);
		// The scroll pane keeps a long list from growing the dialog.
		add(new JScrollPane(items), BorderLayout.CENTER);
		WindowUtils.setMaximumSize(this);
	}

	// ........................................................................

	public int getSelectedItemIndex() {
		// Read after the modal dialog returns; the list's selected position in model order.
		return items.getSelectedIndex();
	}
}
// ----------------------------------------------------------------------------
