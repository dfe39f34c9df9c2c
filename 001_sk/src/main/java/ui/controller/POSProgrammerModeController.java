/*
 * Shows a picker of two programmer modes, user groups and users, as large buttons in a
 * SelectionDialog. The controller itself acts as the dialog's list model and cell renderer over
 * the fixed MODES array, while ModeEditor supplies the clickable button. Pressing that button
 * calls selectedMode, which opens the matching list controller's dialog on top of this one. Those
 * list controllers are created on first use, reused afterwards, and all parented to this dialog.
 */
package ui.controller;

import controller.shopper.CashController;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.logging.Logger;

import javax.swing.AbstractCellEditor;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListDataListener;

import localization.Localization;

import sk.tallemex.swing.ColorizedButton;
import sk.tallemex.swing.ListCellEditor;
import sk.tallemex.swing.MutableListModel;
import sk.tallemex.ui.Controller;

import view.shopper.SelectionDialog;

/**
 * Vyber programatorskeho rezimu.
 *
 */
public class POSProgrammerModeController extends Controller implements MutableListModel, ListCellRenderer {
	static Logger logger = Logger.getLogger(POSProgrammerModeController.class.toString());

	/**
	 * Konstanty korespondujuce s jednotlivymi moznostami
	 */
	public final static int USER_GROUP = 0;
	public final static int USER = 1;
	/**
	 * The values the list shows, in order. getElementAt returns them boxed as Integer, and the
	 * renderer and editor cast them back.
	 */
	private static int[] MODES = new int[] {
			USER_GROUP,
			USER
	};

	/**
	 * Referencie na controley
	 */
	private POSUserGroupListController userGroupController;
	private POSUserListController userListController;

	/**
	 * Controller pokladne
	 */
	private CashController controller;

	/**
	 * Konstruktor POSProgrammerModeController
	 */
	public POSProgrammerModeController (JFrame frame, CashController controller, boolean horizontalWrap) {
		this.controller = controller;
		// This controller fills three argument slots, since it acts as controller, list model and
		// renderer at once.
		dialog = new SelectionDialog(frame, this, this, this, new ModeEditor(), horizontalWrap);
	}

	/**
	 * Inicializuje POSUserGroupListController
	 */
	protected POSUserGroupListController getUserGroupController() {
		// Created lazily on first use, and later calls reuse the same instance.
		// getUserListController works the same way.
		if (userGroupController == null) {
			userGroupController = new POSUserGroupListController(dialog);
		}
		return userGroupController;
	}

	/**
	 * Inicializuje POSUserListController
	 */
	protected POSUserListController getUserListController() {
		if (userListController == null) {
			userListController = new POSUserListController(dialog);
		}

		return userListController;
	}

	/**
	 * Zobrazi programatorsky rezim dialog
	 * @return		+ vratit ak bola stlacena ok
	 */
	@Override
	public boolean runDialog() {
		canceled = true;

		getDialog().setVisible(true);
		if (isSubmitted()) {
			return true;
		}
		return false;
	}

	private SelectionDialog getDialog() {
		return (SelectionDialog)dialog;
	}


	/**
	 * Vykona zodpovedajuci dialog pri stlaceni prislusneho tlacidla
	 * @param id	id zvoleneho typu
	 */
	private void selectedMode(int id) {
		// Ids other than the two constants do nothing.
		switch (id) {
			case USER_GROUP:
				getUserGroupController().runDialog();
				break;
			case USER:
				getUserListController().runDialog();
				break;
		}
	}

	/**
	 * Zistuje, ci je prvok editovatelny
	 * @return		TRUE ked moze byt prvok editovany
	 */
	public boolean isCellEditable(int row) {
		// Every row reports itself as editable, so any mode can be shown through ModeEditor's
		// button.
		return true;
	}

	/**
	 * Edits are ignored and listeners are not kept, because the mode list never changes.
	 */
	public void setValueAt(Object value, int row) {	}

	public void addListDataListener(ListDataListener l) { }

	public Object getElementAt(int row) {
		return MODES[row];
	}

	public int getSize() {
		return MODES.length;
	}

	public void removeListDataListener(ListDataListener l) { }

	/**
	 * Metoda do vykreslenia tlacidiel s prislusnymi rezimami
	 * @return Komponenta vysovavajuca data
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		int mode = ((Integer)value).intValue();

		ColorizedButton button;

		// Selected buttons are red and the rest yellow. ModeEditor builds the same button, so
		// rendered and edited cells look alike.
		if (isSelected) {
			button = new ColorizedButton(Color.RED);
		} else {
			button = new ColorizedButton(Color.YELLOW);
		}

		// Vzdy rovnaka velkost bez ohledu ci je selected
		button.setPreferredSize(new Dimension(233,100));

		// An unknown mode leaves the label empty.
		String itemName = "";

		switch (mode) {
			case USER_GROUP:
				itemName = Localization.getString("dialog.select_programmer_mode.user_group");
				break;
			case USER:
				itemName = Localization.getString("dialog.select_programmer_mode.user");
				break;
		}

		button.setText(itemName);
		return button;
	}


	private class ModeEditor extends AbstractCellEditor implements ListCellEditor {
		public Component getListCellEditorComponent(JList list, Object value, boolean isSelected, int index) {
			final int mode = ((Integer)value).intValue();
			ColorizedButton button;

			if (isSelected) {
				button = new ColorizedButton(Color.RED);
			} else {
				button = new ColorizedButton(Color.YELLOW);
			}

			// Vzdy rovnaka velkost bez ohledu ci je selected
			button.setPreferredSize(new Dimension(233,100));

			String itemName = "";

			switch (mode) {
				case USER_GROUP:
					itemName = Localization.getString("dialog.select_programmer_mode.user_group");
					break;
				case USER:
					itemName = Localization.getString("dialog.select_programmer_mode.user");
					break;
			}

			button.setText(itemName);
			button.setFocusable(false);

			// Every mouse event cancels editing. Only a press also runs the chosen mode, so the
			// mode's dialog opens on press, not on release or click.
			button.addMouseListener(new MouseListener() {
				public void mousePressed(MouseEvent e) {
					fireEditingCanceled();
					selectedMode(mode);
				}
				public void mouseClicked(MouseEvent e) {
					fireEditingCanceled();
				}
				public void mouseEntered(MouseEvent e) {
					fireEditingCanceled();
				}
				public void mouseExited(MouseEvent e) {
					fireEditingCanceled();
				}
				public void mouseReleased(MouseEvent e) {
					fireEditingCanceled();
				}
			});

			return button;
		}

		/**
		 * Returns null, because choosing a mode opens a dialog and hands no value back to the
		 * list.
		 */
		public Object getCellEditorValue() {
			return null;
		}
	}
}
