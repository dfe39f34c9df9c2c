/*
 * Lets the user pick a full or a short report from two buttons in a SelectionDialog. The class
 * supplies a two-item list of the FULL and SHORT constants and draws each row, and ModeEditor
 * builds buttons whose mouse press stores the constant and submits. runDialog resets the choice,
 * shows the dialog and returns whether it was submitted. Afterwards getSelectedMode, or
 * isFullSelected, reports what was pressed.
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

public class POSSelectReportTypeController extends Controller implements MutableListModel, ListCellRenderer {
	static Logger logger = Logger.getLogger(POSSelectReportTypeController.class.toString());
	
	/**
	 * FULL and SHORT are public, so callers can compare getSelectedMode against them; they are
	 * also the list values and the switch cases.
	 */
	public static final int FULL = 0;
	public static final int SHORT = 1;
	private int[] modes = new int[] {FULL, SHORT};
	/**
	 * -1 marks no choice, which neither FULL nor SHORT can equal.
	 */
	private int selectedMode = -1;
	private CashController controller;
	

	public POSSelectReportTypeController(JFrame frame, CashController controller, boolean horizontalWrap) {
		super();
		this.controller = controller;
		// Built once; every runDialog shows this same dialog.
		dialog = new SelectionDialog(frame, this, this, this, new ModeEditor(), horizontalWrap);
	}

	@Override
	public boolean runDialog() {
		// Resetting here keeps a cancelled run from returning the previous choice.
		canceled = true;
		selectedMode = -1;

		getDialog().setVisible(true);

		if (isSubmitted())
			return true;
		else
			return false;
	}

	private SelectionDialog getDialog() {
		return (SelectionDialog) dialog;
	}

	public int getSelectedMode() {
		return selectedMode;
	}

	@Override
	public boolean isCellEditable(int rowIndex) {
		// Both rows can get editor buttons, and only those buttons carry the press listener.
		return true;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex) {
	}

	@Override
	public void addListDataListener(ListDataListener l) {
	}

	@Override
	public Object getElementAt(int index) {
		// Index 0 yields FULL and index 1 yields SHORT, each boxed to an Integer.
		return modes[index];
	}

	@Override
	public int getSize() {
		return modes.length;
	}

	@Override
	public void removeListDataListener(ListDataListener l) {
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

		int mode = (Integer) value;
		ColorizedButton button = null;

		// Red when selected; both types are otherwise blue, so only the text tells them apart.
		// Yellow and empty text apply only to values other than 0 and 1.
		if (isSelected) {
			button = new ColorizedButton(Color.RED);
		} else {
		switch (mode) {
		case FULL:
			button = new ColorizedButton(Color.BLUE);
			break;
		case SHORT:
			button = new ColorizedButton(Color.BLUE);
			break;
		default:
			button = new ColorizedButton(Color.YELLOW);
			break;
		}
		}
		
		// A new button is built for every call.
		button.setPreferredSize(new Dimension(233, 100));
		String text = "";
		switch (mode) {
		case FULL:
			text = Localization.getString("dialog.select_report_type.full");
			break;
		case SHORT:
			text = Localization.getString("dialog.select_report_type.short");
			break;
		default:
			break;
		}
		button.setText(text);
		return button;
	}

	private class ModeEditor extends AbstractCellEditor implements ListCellEditor {

		@Override
		public Component getListCellEditorComponent(JList list, Object value, boolean isSelected, int index) {

			// Final for capture by the anonymous listener, which stores it on press.
			final int mode = (Integer) value;
			ColorizedButton button = null;
			
			if (isSelected) {
				button = new ColorizedButton(Color.RED);
			} else {
			switch (mode) {
			case FULL:
				button = new ColorizedButton(Color.BLUE);
				break;
			case SHORT:
				button = new ColorizedButton(Color.BLUE);
				break;
			default:
				button = new ColorizedButton(Color.YELLOW);
				break;	
			}
			}
			
			button.setPreferredSize(new Dimension(233, 100));
			String text = "";
			
			switch (mode) {
			case FULL:
				text = Localization.getString("dialog.select_report_type.full");
				break;
			case SHORT:
				text = Localization.getString("dialog.select_report_type.short");
				break;
			default:
				break;
			}
			button.setText(text);
			// No keyboard focus, so only the mouse can choose.
			button.setFocusable(false);

			button.addMouseListener(new MouseListener() {

				@Override
				public void mouseClicked(MouseEvent e) {
					fireEditingCanceled();

				}

				@Override
				public void mousePressed(MouseEvent e) {
					// selectedMode is set to FULL or SHORT before submitInvoke, so the choice is
					// already in place when the submission is handled.
					fireEditingCanceled();
					selectedMode = mode;
					submitInvoke();
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					fireEditingCanceled();
				}

				@Override
				public void mouseEntered(MouseEvent e) {
					fireEditingCanceled();
				}

				@Override
				public void mouseExited(MouseEvent e) {
					fireEditingCanceled();
				}

			});
			return button;
		}

		@Override
		public Object getCellEditorValue() {
			// Unused for the result; read getSelectedMode or isFullSelected.
			return null;
		}

	}
	/**
	 * True only when selectedMode equals FULL (0). SHORT and the -1 left by a run closed without a
	 * press both give false, so runDialog's result is needed to tell them apart.
	 */
	public boolean isFullSelected() {
		if (selectedMode == FULL) {
			return true;
		} else {
			return false;
		}
	}
}
