/*
 * Shows the financial report codes as large coloured buttons in a SelectionDialog and records
 * which one the user presses. The class supplies the dialog's list data (the fixed modes array)
 * and draws each row, and the inner ModeEditor builds the buttons that react to the mouse. A
 * caller runs runDialog, which clears the previous choice, shows the dialog and reports whether it
 * was submitted, then reads getSelectedMode. A mouse press on an editor button is the only place a
 * choice is set: it stores that row's code and calls submitInvoke.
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

public class POSSelectFinancialReportModeController extends Controller implements MutableListModel, ListCellRenderer {
	static Logger logger = Logger.getLogger(POSSelectFinancialReportModeController.class.toString());
	// report action codes: Z 1, X 1, Z 2, X 2
	private int[] modes = new int[] { 10053, 10055, 10054, 10056 };
	/**
	 * -1 means no choice. runDialog resets it, and only a mouse press in ModeEditor sets it.
	 */
	private int selectedMode = -1;
	private CashController controller;

	public POSSelectFinancialReportModeController(JFrame frame, CashController controller, boolean horizontalWrap) {
		super();
		this.controller = controller;
		// The dialog is built once here and shown again by every later runDialog call; this object
		// is passed three times and a new ModeEditor once.
		dialog = new SelectionDialog(frame, this, this, this, new ModeEditor(), horizontalWrap);
	}

	@Override
	public boolean runDialog() {
		// Both fields are reset before the dialog is shown, so nothing from an earlier run carries
		// over when the user closes it without pressing a button.
		canceled = true;
		selectedMode = -1;

		getDialog().setVisible(true);

		// The outcome is read as soon as setVisible returns.
		if (isSubmitted())
			return true;
		else
			return false;
	}

	private SelectionDialog getDialog() {
		return (SelectionDialog) dialog;
	}

	@Override
	public void submitInvoke() {
		super.submitInvoke();
	}

	public int getSelectedMode() {
		return selectedMode;
	}

	@Override
	public boolean isCellEditable(int rowIndex) {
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
		// The int is autoboxed to an Integer, which the renderer and editor cast back; an index
		// outside 0..3 throws ArrayIndexOutOfBoundsException.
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
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {

		int mode = (Integer) value;
		ColorizedButton button = null;

		// A selected row is red whatever its code. Otherwise the Z codes 10053 and 10054 are blue
		// and the X codes are green. Example: index 1 holds 10055, so unselected it is a green
		// button labelled with the x_1 string.
		if (isSelected) {
			button = new ColorizedButton(Color.RED);
		} else {
		switch (mode) {
		case 10053:
			button = new ColorizedButton(Color.BLUE);
			break;
		case 10054:
			button = new ColorizedButton(Color.BLUE);
			break;
		case 10055:
			button = new ColorizedButton(Color.GREEN);
			break;
		case 10056:
			button = new ColorizedButton(Color.GREEN);
			break;
		// Codes not listed get yellow here and empty text below; the modes array holds no such
		// code.
		default:
			button = new ColorizedButton(Color.YELLOW);
			break;
		}
		}
		
		// A new button of fixed size 233 by 100 is built on every call, so no state is shared
		// between rows.
		button.setPreferredSize(new Dimension(233, 100));
		String text = "";
		switch (mode) {
		case 10053:
			text = Localization.getString("dialog.select_financial_report.z_1");
			break;
		case 10054:
			text = Localization.getString("dialog.select_financial_report.z_2");
			break;
		case 10055:
			text = Localization.getString("dialog.select_financial_report.x_1");
			break;
		case 10056:
			text = Localization.getString("dialog.select_financial_report.x_2");
			break;
		default:
		
			break;
		}
		button.setText(text);
		return button;
	}

	/**
	 * Its buttons pass the chosen code to the controller through selectedMode, not through
	 * getCellEditorValue.
	 */
	private class ModeEditor extends AbstractCellEditor implements ListCellEditor {

		@Override
		public Component getListCellEditorComponent(JList list, Object value, boolean isSelected, int index) {

			// Final so that the anonymous listener below can capture this row's code.
			final int mode = (Integer) value;
			ColorizedButton button = null;
			
			if (isSelected) {
				button = new ColorizedButton(Color.RED);
			} else {
			switch (mode) {
			case 10053:
				button = new ColorizedButton(Color.BLUE);
				break;
			case 10054:
				button = new ColorizedButton(Color.BLUE);
				break;
			case 10055:
				button = new ColorizedButton(Color.GREEN);
				break;
			case 10056:
				button = new ColorizedButton(Color.GREEN);
				break;
			default:
				button = new ColorizedButton(Color.YELLOW);
				break;	
			}
			}
			
			
			button.setPreferredSize(new Dimension(233, 100));
			String text = "";
			
			switch (mode) {
			case 10053:
				text = Localization.getString("dialog.select_financial_report.z_1");
				break;
			case 10054:
				text = Localization.getString("dialog.select_financial_report.z_2");
				break;
			case 10055:
				text = Localization.getString("dialog.select_financial_report.x_1");
				break;
			case 10056:
				text = Localization.getString("dialog.select_financial_report.x_2");
				break;
			default:
		
				break;
			}
			button.setText(text);
			// The button does not take keyboard focus, so it can act only through the mouse.
			button.setFocusable(false);

			// Each call adds one listener to a brand-new button, so listeners never pile up on one
			// instance; every mouse event ends editing.
			button.addMouseListener(new MouseListener() {

				@Override
				public void mouseClicked(MouseEvent e) {
					fireEditingCanceled();

				}

				@Override
				public void mousePressed(MouseEvent e) {
					// The choice is made on press, not on click. selectedMode is written before
					// submitInvoke so that it is already set when the submission is handled.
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
			// Always null; callers read getSelectedMode instead.
			return null;
		}

	}
}
