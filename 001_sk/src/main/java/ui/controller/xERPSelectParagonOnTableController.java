/*
 * Lets the user choose a bill on a table from a SelectionDialog, optionally with a leading "new
 * paragon" entry. runDialog rebuilds the list from bill ids and creates one button per bill in
 * graphicItems. The renderer and the editor both reuse these buttons and only recolor them.
 * Pressing a button calls submitInvoke, which takes the list's selected row if no paragon was set.
 * The caller reads the result through getParagon or getParagonId.
 */
package ui.controller;

import controller.CashController;

import general.ERPSingleton;

import helper.UserAccount;
import helper.WorkingBill;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.WindowUtils;

import view.shopper.SelectionDialog;

public class xERPSelectParagonOnTableController extends Controller implements MutableListModel, ListCellRenderer{

	static Logger logger = Logger.getLogger(xERPSelectParagonOnTableController.class.toString());
	
	private WorkingBill selectedParagon = null;
	private List<WorkingBill> paragons = new ArrayList<WorkingBill>();
	/**
	 * Holds one button per bill, created in runDialog, so the renderer and editor show the text
	 * built there.
	 */
	private Map<WorkingBill,ColorizedButton> graphicItems = new HashMap<WorkingBill,ColorizedButton>();
	/**
	 * Records buttons that already have a mouse listener. Set.add returns false for a button
	 * already present, so repeated edits of the same row do not stack listeners.
	 */
	private Set<ColorizedButton> hookedButtons = new HashSet<ColorizedButton>();
	private CashController controller;
	
	private class BillEditor extends AbstractCellEditor implements ListCellEditor {

		/**
		 * Recolors the cached button for the bill and hooks it on its first edit only.
		 */
		public Component getListCellEditorComponent(JList list, Object value, boolean isSelected, int index) {
			WorkingBill bill = (WorkingBill)value;
			ColorizedButton button = graphicItems.get(bill);
			
			if (isSelected)
				button.setBackGroundColor(Color.RED);
			else
				button.setBackGroundColor(Color.YELLOW);
			
			button.setFocusable(false);
			
			if (hookedButtons.add(button))
			button.addMouseListener(new MouseListener() {
				
				// A press cancels editing and submits, and submitInvoke reads the list's selected
				// row.
				public void mousePressed(MouseEvent e) {
					BillEditor.this.fireEditingCanceled();
					submitInvoke();
				}
				
				public void mouseClicked(MouseEvent e) {
					BillEditor.this.fireEditingCanceled();
					
				}
				
				public void mouseEntered(MouseEvent e) {
					BillEditor.this.fireEditingCanceled();
					
				}
				
				public void mouseExited(MouseEvent e) {
					BillEditor.this.fireEditingCanceled();
					
				}
				
				public void mouseReleased(MouseEvent e) {
					BillEditor.this.fireEditingCanceled();
					
				}
			});
			
			return button;
		}
		
		public Object getCellEditorValue() {
			return null;
		}
		
	}
	
	public xERPSelectParagonOnTableController(JFrame frame, CashController controller){
		this.controller = controller;
		dialog = new SelectionDialog(frame,this,this,this,new BillEditor(),false);
	}

	/**
	 * Clears all per-run state so bills, buttons and a selection from an earlier run are gone.
	 * With canNew true and ids 5 and 7, the list has three rows: the new entry, then rows for 5
	 * and 7. Without canNew the new-entry button is built but never used.
	 */
	public boolean runDialog(List<Long> ids, boolean canNew){
		canceled = true;

		selectedParagon = null;
		paragons.clear();
		graphicItems.clear();
		hookedButtons.clear();
		
		ColorizedButton button = new ColorizedButton(Localization.getString("dialog.select_subtable.new_paragon"), Color.YELLOW);
		button.setPreferredSize(new Dimension(100,100));
		if (canNew){
			WorkingBill bill = new WorkingBill();
			graphicItems.put(bill, button);
			paragons.add(bill);
		}
		
		for (int i=0;i<ids.size();i++){
			WorkingBill bill = new WorkingBill(ids.get(i));
			paragons.add(bill);
			
			// Shown when the bill has no user.
			String userName = "???";
			if (bill.getUser()!=null)
				userName = bill.getUser().getName();
			
			String txt;
			// The customer name is added only when the bill's customer differs from the POS's own
			// customer.
			if (bill.getCustomer() != null && !bill.getCustomer().equals(ERPSingleton.getPos().getCustomer()))
				txt= bill.getSubTable()+" - "+bill.getTotalPrice().toString(2)+"<br>"+userName+" ("+bill.getCustomer().getName()+")";
			else
				txt= bill.getSubTable()+" - "+bill.getTotalPrice().toString(2)+"<br>"+userName;
			
			button = new ColorizedButton(txt, Color.YELLOW);
			button.setPreferredSize(new Dimension(100,100));
			graphicItems.put(bill, button);
		}

		getDialog().setSize(300,500);

		WindowUtils.centerWindow(getDialog());
		getDialog().setVisible(true);

		if (isSubmitted())
			return true;
		else
			return false;
	}

	private SelectionDialog getDialog(){
		return (SelectionDialog)dialog;
	}

	/**
	 * If a paragon was already chosen, that choice is kept. Otherwise the list's selected row is
	 * used. With no row selected (index below 0), the controller beeps, shows an error and leaves
	 * the dialog open.
	 */
	@Override
	public void submitInvoke() {
		if (getParagon()==null){
			int index = getDialog().getSelectedItemIndex();
			if (index<0){
				controller.beep(1);
				MsgUtils.error(Localization.getString("dialog.select_subtable.msg.must_select_table"), dialog);
				return;
			}
			selectedParagon = paragons.get(index);
		}
		super.submitInvoke();
	}

	public WorkingBill getParagon(){
		return selectedParagon;
	}
	
	/**
	 * Returns null when nothing was chosen.
	 */
	public Long getParagonId(){
		if (selectedParagon == null)
			return null;
		return selectedParagon.getId();
	}

	/**
	 * A user who may open only their own paragons must be logged in as the paragon's owner. On
	 * each mismatch an error is shown and a login is offered, up to three logins. With the counter
	 * at 3, the fourth mismatch returns without selecting. The loop also ends when the newly
	 * logged-in account is no longer restricted, and a declined login returns at once.
	 */
	private void paragonSelected(WorkingBill paragon) {
		UserAccount account = ERPSingleton.getUserAccount().clone();

		if (account.canOpenOnlyOwnParagon()){
			if (paragon.getUser()==null || !account.getUserId().equals(paragon.getUser().getId())){

				// let another user log in until the paragon owner is logged in or attempts run out
				int loginCounter = 3;
				while (account.canOpenOnlyOwnParagon()){
					if (paragon.getUser()==null || !account.getUserId().equals(paragon.getUser().getId())){
						error(Localization.getString("errorMessage.you_can_register_only_on_own_paragon"));
					}
					else
					 break;

					if (loginCounter <= 0)
						return;
					loginCounter--;
					if(!controller.runLoginDialog(account))
						return;
				}
			}
		}

		selectedParagon = paragon;
		submitInvoke();
	}

	/**
	 * Clears the choice so submitInvoke falls back to the list's selected row.
	 */
	private void newParagon(int tableNumber) {
		selectedParagon = null;
		submitInvoke();
	}

	public boolean isCellEditable(int index) {
		return true;
	}

	public void setValueAt(Object value, int index) {
	}

	/**
	 * No listeners are kept, because the contents are rebuilt only in runDialog before the dialog
	 * is shown.
	 */
	public void addListDataListener(ListDataListener l) {
	}

	public Object getElementAt(int index) {
		return paragons.get(index);
	}

	public int getSize() {
		return paragons.size();
	}

	public void removeListDataListener(ListDataListener l) {
	}

	/**
	 * Returns the same cached button as the editor, so the mouse listener added during editing
	 * stays on it.
	 */
	public Component getListCellRendererComponent(JList list, Object value,int index, boolean isSelected, boolean cellHasFocus) {
		WorkingBill bill = (WorkingBill)value;
		ColorizedButton button = graphicItems.get(bill);

		if (isSelected)
			button.setBackGroundColor(Color.RED);
		else
			button.setBackGroundColor(Color.YELLOW);
		return button;
	}

}
