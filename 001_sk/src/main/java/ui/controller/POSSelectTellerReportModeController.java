/*
 * Offers the teller's print-report modes as a list of coloured buttons in a SelectionDialog. This
 * class acts as the list model and renderer over the modes array, and the inner ModeEditor is the
 * cell editor. runDialog clears the previous choice and shows the dialog. Pressing a mode button
 * stores its code in selectedMode and submits. Callers read getSelectedMode after runDialog
 * returns true; the value stays -1 when nothing was submitted.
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
 * Prepinac vyberovych tlaci pokladnika.
 */
public class POSSelectTellerReportModeController
		extends
		Controller
		implements
			MutableListModel, ListCellRenderer {

	/**
	 * Builds a fresh clickable button for the edited cell; its editor value is always null, so the
	 * chosen code reaches the controller only through selectedMode.
	 */
	private class ModeEditor extends AbstractCellEditor
			implements
				ListCellEditor {

		public Component getListCellEditorComponent(JList list, Object value,
				boolean isSelected, int index) {
			// List elements are the int codes from modes, autoboxed to Integer by getElementAt.
			int mode = ((Integer) value).intValue();

			ColorizedButton button;
			// Red for the selected cell. Otherwise 10033 and 10034 are blue, 10035 and 10036
			// green, and any other code yellow.
			if (isSelected) {
				button = new ColorizedButton(Color.RED);
			} else {
				switch (mode) {
					case 10033 :
						button = new ColorizedButton(Color.BLUE);
						break;
					case 10034 :
						button = new ColorizedButton(Color.BLUE);
						break;
					case 10035 :
						button = new ColorizedButton(Color.GREEN);
						break;
					case 10036 :
						button = new ColorizedButton(Color.GREEN);
						break;
					default :
						button = new ColorizedButton(Color.YELLOW);
				}
			}
			button.setPreferredSize(new Dimension(233, 100));
			String itemName = "";

			// Each of the four codes maps to its own localization key; an unknown code keeps the
			// empty label.
			switch (mode) {
				case 10033 :
					itemName = Localization
							.getString("dialog.select_teller_report.z_1");
					break;
				case 10034 :
					itemName = Localization
							.getString("dialog.select_teller_report.z_2");
					break;
				case 10035 :
					itemName = Localization
							.getString("dialog.select_teller_report.x_1");
					break;
				case 10036 :
					itemName = Localization
							.getString("dialog.select_teller_report.x_2");
					break;
			}
			button.setText(itemName);
			button.setFocusable(false);
			button.addMouseListener(new MouseListener() {

				// Only a press records a choice: it ends editing, stores this button's code, then
				// submits. Other mouse events just end editing.
				public void mousePressed(MouseEvent e) {
					fireEditingCanceled();
					// mode is captured from the enclosing method, so each button stores the code
					// of its own row.
					selectedMode = mode;
					submitInvoke();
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

		public Object getCellEditorValue() {
			return null;
		}

	}

	static Logger logger = Logger.getLogger(POSSelectTellerReportModeController.class.toString());

	// kody rezimov tlace v poradi Z1, X1, Z2, X2
	private int[] modes = new int[]{10033, 10035, 10034, 10036};

	/**
	 * -1 means no mode chosen; it is reset on each run so a cancelled dialog never reports an
	 * earlier choice.
	 */
	private int selectedMode = -1;
	private CashController controller;

	/**
	 * Konstruktor.
	 * 
	 * @param frame FRAME
	 * @param controller CASH CONTROLLER
	 * @param horizontalWrap BOOLEAN
	 */
	public POSSelectTellerReportModeController(JFrame frame,
			CashController controller, boolean horizontalWrap) {
		this.controller = controller;
		dialog = new SelectionDialog(frame, this, this, this,
				new ModeEditor(), horizontalWrap);
	}

	/**
	 * @see sk.tallemex.ui.Controller#runDialog()
	 */
	@Override
	public boolean runDialog() {
		// Starts as cancelled so runDialog returns true only after a mode button triggers a
		// submit.
		canceled = true;
		selectedMode = -1;
		getDialog().setVisible(true);
		if (isSubmitted())
			return true;
		return false;
	}

	private SelectionDialog getDialog() {
		return (SelectionDialog) dialog;
	}

	/**
	 * @see sk.tallemex.ui.Controller#submitInvoke()
	 */
	@Override
	public void submitInvoke() {
		super.submitInvoke();
	}

	/**
	 * @return the selectedMode
	 */
	public int getSelectedMode() {
		return selectedMode;
	}

	/**
	 * @see sk.tallemex.swing.MutableListModel#isCellEditable(int)
	 */
	public boolean isCellEditable(int index) {
		return true;
	}

	/**
	 * @see sk.tallemex.swing.MutableListModel#setValueAt(java.lang.Object, int)
	 */
	public void setValueAt(Object value, int index) {
	}

	/**
	 * @see javax.swing.ListModel#addListDataListener(javax.swing.event.ListDataListener)
	 */
	public void addListDataListener(ListDataListener l) {
	}

	/**
	 * @see javax.swing.ListModel#getElementAt(int)
	 */
	public Object getElementAt(int index) {
		// Row order follows the modes array, not numeric order, so row 1 holds 10035.
		return modes[index];
	}

	/**
	 * @see javax.swing.ListModel#getSize()
	 */
	public int getSize() {
		return modes.length;
	}

	/**
	 * @see javax.swing.ListModel#removeListDataListener(javax.swing.event.ListDataListener)
	 */
	public void removeListDataListener(ListDataListener l) {
	}

	/**
	 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList,
	 *      java.lang.Object, int, boolean, boolean)
	 */
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		// Builds a new button on every call, using the same colours and labels as the editor but
		// with no listeners attached.
		int mode = ((Integer) value).intValue();

		ColorizedButton button;
		if (isSelected) {
			button = new ColorizedButton(Color.RED);
		} else {
			switch (mode) {
				case 10033 :
					button = new ColorizedButton(Color.BLUE);
					break;
				case 10034 :
					button = new ColorizedButton(Color.BLUE);
					break;
				case 10035 :
					button = new ColorizedButton(Color.GREEN);
					break;
				case 10036 :
					button = new ColorizedButton(Color.GREEN);
					break;
				default :
					button = new ColorizedButton(Color.YELLOW);
			}
		}
		button.setPreferredSize(new Dimension(233, 100));
		String itemName = "";

		switch (mode) {
			case 10033 :
				itemName = Localization
						.getString("dialog.select_teller_report.z_1");
				break;
			case 10034 :
				itemName = Localization
						.getString("dialog.select_teller_report.z_2");
				break;
			case 10035 :
				itemName = Localization
						.getString("dialog.select_teller_report.x_1");
				break;
			case 10036 :
				itemName = Localization
						.getString("dialog.select_teller_report.x_2");
				break;
		}
		button.setText(itemName);
		return button;
	}
}
