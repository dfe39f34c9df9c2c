/*
 * Lists the user roles of the POS from ERPSingleton as coloured buttons in a selection dialog and
 * opens a detail dialog for whichever role is pressed. runDialog loads the roles and puts a
 * placeholder new role at index 0. Pressing a button goes through the cell editor to
 * userRoleSelected, which saves a submitted role or replaces a cancelled one in the list, then
 * notifies the registered list listeners. The role list, the listener registry and the lazily
 * built detail controller are shared by these steps.
 */
package ui.controller;

import general.ERPSingleton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractCellEditor;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import localization.Localization;

import sk.tallemex.pos.data.dao.UserRole;
import sk.tallemex.swing.ColorizedButton;
import sk.tallemex.swing.ListCellEditor;
import sk.tallemex.swing.MutableListModel;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.MsgUtils;

import view.shopper.SelectionDialog;

public class POSUserGroupListController extends Controller implements MutableListModel, ListCellRenderer{
	
	/**
	 * Editor the selection dialog uses for list cells; it never yields a value and cancels editing
	 * on every mouse event, and a press also opens the role.
	 */
	private class ModeEditor extends AbstractCellEditor implements ListCellEditor{

		@Override
		public Component getListCellEditorComponent(JList list, Object value,
				boolean isSelected, int index) {
			final UserRole role = (UserRole) value;
			ColorizedButton button;
			if(isSelected)
				button = new ColorizedButton(Color.RED);
			else
				button = new ColorizedButton(Color.YELLOW);
			// Same size and colours as the renderer, so a cell looks the same while it is being
			// edited.
			button.setPreferredSize(new Dimension(233, 50));
			button.setText(role.getName());
			button.setFocusable(false);
			
			button.addMouseListener(new MouseListener() {
				
				@Override
				public void mouseReleased(MouseEvent e) {fireEditingCanceled();}
				@Override
				public void mousePressed(MouseEvent e) {
					fireEditingCanceled();
					userRoleSelected(role);
				}
				@Override
				public void mouseExited(MouseEvent e) {fireEditingCanceled();}
				@Override
				public void mouseEntered(MouseEvent e) {fireEditingCanceled();}
				@Override
				public void mouseClicked(MouseEvent e) {fireEditingCanceled();}
			});
			return button;
		}

		@Override
		public Object getCellEditorValue() {
			return null;
		}
	}

	static Logger logger = Logger.getLogger(POSUserGroupListController.class.toString());

	protected EventListenerList listenerList = new EventListenerList();

	private POSUserGroupDetailController userGroupDetailController;

	private List<UserRole> roles;
	

	public POSUserGroupListController(JFrame frame) {
		dialog = new SelectionDialog(frame, this, this, this, new ModeEditor(), false);
	}

	public POSUserGroupListController(JDialog dialog) {
		this.dialog = new SelectionDialog(dialog, this, this, this, new ModeEditor(), false);
	}

	protected POSUserGroupDetailController getUserRoleDetailController() {
		// Built on first use with this controller's dialog as owner, then reused for every later
		// role.
		if( null == userGroupDetailController )
			userGroupDetailController = new POSUserGroupDetailController(dialog);
		return userGroupDetailController;
	}
	
	@Override
	public boolean runDialog() {		
		canceled = true;
		try {
			roles = sk.tallemex.pos.data.db.controller.UserRole.GetAllUserRoles(ERPSingleton.getPos().getId());
		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			MsgUtils.error(e.getMessage(), dialog);
			// If loading fails the list starts empty, so only the placeholder added below is
			// shown.
			roles = new ArrayList<UserRole>();
		}
		UserRole role = generNewRole();
		// The list therefore always holds at least one entry; with three stored roles it holds
		// four, with the placeholder at index 0.
		roles.add(0, role);
		getDialog().setVisible(true);
		if(isSubmitted()) return true;
		else return false;
	}

	private SelectionDialog getDialog(){
		return (SelectionDialog) dialog;
	}

	public void userRoleSelected(UserRole role) {
		
		if(getUserRoleDetailController().runDialog(role)){			
			try {
				// Read before save(), so the branch reflects whether the role was new when it was
				// opened.
				boolean wasNew = role.isNew();
				role.save();
				if(wasNew){
					// Saving the placeholder puts a fresh one in front and shifts the saved role
					// from index 0 to 1, which is why an insert event is fired and indexOf is used
					// next.
					roles.add(0, generNewRole());
					fireDataInserted(0, 0);
				}
				int savedIndex = roles.indexOf(role);
				fireDataChanged(savedIndex, savedIndex);				
			} catch (SQLException e) {				
				// On a failed save the edited role stays in the list and no event is fired.
				logger.log(Level.SEVERE, e.getMessage(), e);
				MsgUtils.error(e.getMessage(), dialog);
			}	
		}
		else{
			// On cancel the edited object is discarded: a new role is replaced by a fresh
			// placeholder, and a stored role by the object UserRole.open returns for its id.
			int index = roles.indexOf(role);
			if(role.isNew()){
				role = generNewRole();
			}	
			else{
				role = UserRole.open(role.getId());				
			}
			roles.set(index, role);
			fireDataChanged(index, index);
		}
	}
	
	private UserRole generNewRole(){
		UserRole role = new UserRole();
		role.setPosId(ERPSingleton.getPos().getId());
		role.setName(Localization.getString("dialog.user_group_list.new_user_group"));
		return role;
	}
	
	@Override
	public boolean isCellEditable(int index) {return true;}
	@Override
	public void setValueAt(Object value, int index) {}
	
	@Override
	public void addListDataListener(ListDataListener l) {
		listenerList.add(ListDataListener.class, l);
	}

	@Override
	public Object getElementAt(int index) {return roles.get(index);}

	@Override
	public int getSize() {return roles.size();}
	
	@Override
	public void removeListDataListener(ListDataListener l) {
		listenerList.remove(ListDataListener.class, l);
	}

	public void fireDataChanged(int index0, int index1){
		Object[] listeners = listenerList.getListenerList();
		ListDataEvent e = null;
		// Walks the listener array from the end in type and listener pairs, creating the event
		// only once a matching listener is found.
		for(int i=listeners.length-2; i>=0;i-=2){
			if(listeners[i] == ListDataListener.class){
				if(e==null)e = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, index0, index1);
				((ListDataListener)listeners[i+1]).contentsChanged(e);
			}
		}
	}

	public void fireDataInserted(int index0, int index1){
		Object[] listeners = listenerList.getListenerList();
		ListDataEvent e = null;
		for(int i=listeners.length-2; i>=0;i-=2){
			if(listeners[i] == ListDataListener.class){
				if(e==null)e = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, index0, index1);
				((ListDataListener)listeners[i+1]).intervalAdded(e);
			}
		}
	}
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		// Builds a new button on each call, red when selected and yellow otherwise, labelled with
		// the role's name.
		UserRole role = (UserRole)value;
		
		ColorizedButton button;
		if(isSelected)
			button = new ColorizedButton(Color.RED);
		else
			button = new ColorizedButton(Color.YELLOW);

		button.setPreferredSize(new Dimension(233, 50));
		button.setText(role.getName());
		return button;
	}

}
