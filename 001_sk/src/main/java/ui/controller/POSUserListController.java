/*
 * Shows the point-of-sale's users in a SelectionDialog, and this controller serves as the list's
 * model and renderer while the inner ModeEditor provides the clickable cell. runDialog loads the
 * role definitions for the current POS and all users, puts a "new user" placeholder at row 0 and
 * shows the dialog. Pressing a row's button passes that user and its roles to
 * POSUserDetailController. If that dialog confirms, the user and its roles are saved; otherwise
 * the row is replaced to drop unsaved edits. In both cases the registered listeners are told which
 * rows changed. The users and roles lists are filled by runDialog, so userSelected relies on
 * runDialog having run first.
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
import sk.tallemex.pos.data.dao.Users;
import sk.tallemex.swing.ColorizedButton;
import sk.tallemex.swing.ListCellEditor;
import sk.tallemex.swing.MutableListModel;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.MsgUtils;

import view.shopper.SelectionDialog;

public class POSUserListController extends Controller implements MutableListModel, ListCellRenderer{

	static Logger logger = Logger.getLogger(POSUserListController.class.toString());
	/**
	 * Holds the listeners added through addListDataListener; fireDataChanged and fireDataInserted
	 * walk this list to announce row changes.
	 */
	protected EventListenerList listenerList = new EventListenerList();
	private POSUserDetailController userDetailController;
	/**
	 * Row 0 is always the unsaved placeholder used to create a new user; saved users follow it.
	 */
	private List<Users> users;
	/**
	 * All roles of the current POS, loaded once per runDialog and passed to the detail dialog for
	 * every selected user.
	 */
	private List<UserRole> roles;
	
	/**
	 * Builds a new button each time a cell enters editing. Every mouse event cancels editing so
	 * the list returns to rendering, and only a press opens the user's detail dialog.
	 */
	private class ModeEditor extends AbstractCellEditor implements ListCellEditor{

		public Component getListCellEditorComponent(JList list, Object value, boolean isSelected, int index) {
			Users user = (Users)value;
			ColorizedButton button;
			if (isSelected)
				button = new ColorizedButton(Color.RED);
			else
				button = new ColorizedButton(Color.YELLOW);
			
			// Same size as the renderer's button, so a row keeps its height when it switches into
			// editing.
			button.setPreferredSize(new Dimension(233,50));

			button.setText(user.getName());
			button.setFocusable(false);
			
			// Each call creates a new button, so each button gets exactly one listener and a press
			// triggers userSelected once.
			button.addMouseListener(new MouseListener() {
				
				public void mousePressed(MouseEvent e) {
					ModeEditor.this.fireEditingCanceled();
					userSelected(user);
				}
				
				public void mouseClicked(MouseEvent e) {
					ModeEditor.this.fireEditingCanceled();
					
				}
				
				public void mouseEntered(MouseEvent e) {
					ModeEditor.this.fireEditingCanceled();
					
				}
				
				public void mouseExited(MouseEvent e) {
					ModeEditor.this.fireEditingCanceled();
					
				}
				
				public void mouseReleased(MouseEvent e) {
					ModeEditor.this.fireEditingCanceled();
					
				}
			});
			
			return button;
		}
		
		/**
		 * No value is handed back to the model; edits are saved in userSelected instead.
		 */
		public Object getCellEditorValue() {
			return null;
		}
		
	}
	
	/**
	 * Passes this controller for three of the dialog's parameters along with a new ModeEditor; the
	 * two constructors differ only in the owner window type.
	 */
	public POSUserListController(JFrame frame){
		dialog = new SelectionDialog(frame,this,this,this,new ModeEditor(),false);
	}
	
	public POSUserListController(JDialog dialog){
		this.dialog = new SelectionDialog(dialog,this,this,this,new ModeEditor(),false);
	}

	/**
	 * Created on first use and then reused for every selected user, with this list's dialog as its
	 * owner.
	 */
	protected POSUserDetailController getUserDetailController(){
		if (userDetailController == null)
			userDetailController = new POSUserDetailController(dialog);
		return userDetailController;
	}

	@Override
	public boolean runDialog() {
		// Reset before each run so the result of an earlier run does not carry over.
		canceled = true;

		try {
			// If loading fails, the error is logged and shown, and the dialog still opens with an
			// empty role list; the users load below is handled the same way.
			roles = sk.tallemex.pos.data.db.controller.UserRole.GetAllUserRoles(ERPSingleton.getPos().getId());
		} catch (SQLException e1) {
			logger.log(Level.SEVERE, e1.getMessage(), e1);
			MsgUtils.error(e1.getMessage(), dialog);
			roles = new ArrayList<>();
		}
		
		try {
			users = sk.tallemex.pos.data.db.controller.Users.GetAll();
		} catch (SQLException e1) {
			logger.log(Level.SEVERE, e1.getMessage(), e1);
			MsgUtils.error(e1.getMessage(), dialog);
			users = new ArrayList<>();
		}
		
		// the first entry is always a placeholder for creating a new user
		Users user = generNewUser();
		users.add(0,user);
		
		getDialog().setVisible(true);
		if (isSubmitted())
			return true;
		else
			return false;

	}
	
	private SelectionDialog getDialog(){
		return (SelectionDialog)dialog;
	}

	@Override
	public void submitInvoke() {
		super.submitInvoke();
	}
	
	/**
	 * Opens the detail dialog for one row and then either saves it or reverts it. A user whose id
	 * is null gets an empty role list without a database lookup, and a failed lookup also falls
	 * back to an empty list after the error is shown.
	 */
	public void userSelected(Users user) {
		List<UserRole> userRoles;
		try {
			if (user.getId() != null)
				userRoles = sk.tallemex.pos.data.db.controller.UserRole.GetAllUserRolesForUser(user.getId());
			else
				userRoles = new ArrayList<>();
		} catch (SQLException e1) {
			logger.log(Level.SEVERE, e1.getMessage(), e1);
			MsgUtils.error(e1.getMessage(), dialog);
			userRoles = new ArrayList<>();
		}
		
		if (getUserDetailController().runDialog(user,userRoles,roles)){
			try {
				// A new placeholder goes to row 0 once the new user is saved, so the list keeps
				// its placeholder at the top. The saved user moves to row 1.
				boolean wasNew = user.isNew();
				user.save();
				if (wasNew){
					users.add(0,generNewUser());
					this.fireDataInserted(0, 0);
				}
				sk.tallemex.pos.data.db.controller.Users.setRoles(user, userRoles);
				// indexOf runs after any insertion, so a new user saved from row 0 is reported at
				// row 1 once the fresh placeholder has taken row 0.
				this.fireDataChanged(users.indexOf(user),users.indexOf(user));
			} catch (SQLException e) {
				// A failed save or role update is only logged and shown. If the save succeeded but
				// setRoles failed, the new placeholder has already been inserted.
				logger.log(Level.SEVERE, e.getMessage(), e);
				MsgUtils.error(e.getMessage(), dialog);
			}
		}
		else
		{
			// On cancel, a new user is replaced by a fresh placeholder and an existing user is
			// reloaded by id. Either way, changes made in the detail dialog are dropped from the
			// list. For example, canceling the placeholder at row 0 puts a new placeholder at row
			// 0.
			int index = users.indexOf(user);
			if (user.isNew())
				user = generNewUser();
			else
				user = Users.open(user.getId());
			users.set(index, user);
			this.fireDataChanged(index,index);
		}
	}
	
	/**
	 * Creates the unsaved placeholder. It is labelled with the localized "new user" text and bound
	 * to the current POS id.
	 */
	public Users generNewUser(){
		Users user = new Users();
		user.setName(Localization.getString("dialog.user_list.new_user"));
		user.setPosId(ERPSingleton.getPos().getId());
		return user;
	}
	
	@Override
	public boolean isCellEditable(int index) {
		return true;
	}

	@Override
	public void setValueAt(Object value, int index) {
	}

	@Override
	public void addListDataListener(ListDataListener l) {
		listenerList.add(ListDataListener.class, l);
	}

	@Override
	public Object getElementAt(int index) {
		return users.get(index);
	}

	@Override
	public int getSize() {
		return users.size();
	}

	@Override
	public void removeListDataListener(ListDataListener l) {
		listenerList.remove(ListDataListener.class, l);
	}
	
    /**
     * EventListenerList stores pairs of class and listener, so the loop steps back two entries at
     * a time. The event is created only when the first ListDataListener is found and is then
     * shared by all of them.
     */
    public void fireDataChanged(int index0,int index1){
        Object[] listeners = listenerList.getListenerList();
        ListDataEvent e = null;
        for (int i = listeners.length-2; i>=0;i-=2){
            if (listeners[i]==ListDataListener.class){
                if (e==null)
                    e = new ListDataEvent(this,ListDataEvent.CONTENTS_CHANGED,index0,index1);
                ListDataListener ll = (ListDataListener)listeners[i+1];
                ll.contentsChanged(e);
            }
        }
    }
    
    
    /**
     * Same walk as fireDataChanged, but it reports an INTERVAL_ADDED event through intervalAdded.
     */
    public void fireDataInserted(int index0,int index1){
        Object[] listeners = listenerList.getListenerList();
        ListDataEvent e = null;
        for (int i = listeners.length-2; i>=0;i-=2){
            if (listeners[i]==ListDataListener.class){
                if (e==null)
                    e = new ListDataEvent(this,ListDataEvent.INTERVAL_ADDED,index0,index1);
                ListDataListener ll = (ListDataListener)listeners[i+1];
                ll.intervalAdded(e);
            }
        }
    }

	/**
	 * Builds a new, listener-free button only for drawing. Clicks reach ModeEditor because every
	 * cell is editable.
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		Users user = (Users)value;
		
		ColorizedButton button;
		if (isSelected)
			button = new ColorizedButton(Color.RED);
		else
			button = new ColorizedButton(Color.YELLOW);
		
		button.setPreferredSize(new Dimension(233,50));

		button.setText(user.getName());
		
		return button;
	}
}
