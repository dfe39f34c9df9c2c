/*
 * A modal, always-on-top login dialog that collects a user code and password and passes them to a
 * POSStandardLoginController. The caller fills the user list through setReferents and may preset
 * the field values or focus. The buttons and keys then call the controller's login or
 * cancelInvoke. Two user combo boxes share one position, and Ctrl+F12 swaps which one is visible;
 * login() reads whichever is shown. Escape cancels from any field, and Enter moves from the user
 * field to the password field and then to login.
 */
package view.standard;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;

import localization.Localization;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

import sk.tallemex.pos.data.dao.Users;
import sk.tallemex.utils.WindowUtils;

import ui.controller.POSStandardLoginController;

public class ERPLogin
extends JDialog
{	
	/**
	 * Field identifiers accepted by setFocus; any other value leaves focus where it is.
	 */
	public static final int USER_NAME = 1;
	public static final int PASSWORD = 2;
	
	private POSStandardLoginController controller;
	private JLabel userTitle = 
		new JLabel(Localization.messages.getString("dialog.login.user") + ": ", JLabel.RIGHT);
	private JComboBox user = new JComboBox(new DefaultComboBoxModel());
	private JComboBox userWithoutAutocompletion = new JComboBox(new DefaultComboBoxModel());
	private JLabel passwordTitle =
		new JLabel(Localization.messages.getString("dialog.login.password") + ": ", JLabel.RIGHT);
	private JPasswordField password = new JPasswordField();
	private JButton login = new JButton(Localization.messages.getString("general.ok"));
	private JButton cancel = new JButton(Localization.messages.getString("general.cancel"));
	private JComponent firstItem = null;
	
	
	public ERPLogin(POSStandardLoginController controller)
	{
		setTitle(Localization.messages.getString("dialog.login.title"));
		setModal(true);
		setAlwaysOnTop(true);
		this.controller = controller;
		
		//cancel return code
		AbstractAction escapeAction = new AbstractAction()
		{			
			public void actionPerformed(ActionEvent ev)
			{
				controller.cancelInvoke();
			}
		};
		// Binding at the root pane with WHEN_IN_FOCUSED_WINDOW makes Escape cancel while any child
		// of the dialog has focus.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				"actionESC");
		getRootPane().getActionMap().put("actionESC", escapeAction);
		
		//switch between autocompleted and non autocompleted user combo box
		AbstractAction autocompletionAction = new AbstractAction()
		{			
			public void actionPerformed(ActionEvent ev)
			{
				// After each Ctrl+F12 press exactly one of the two combos is visible, and login()
				// takes the user code from that one.
				if (user.isVisible())
				{
					user.setVisible(false);
					userWithoutAutocompletion.setVisible(true);
				}
				else
				{
					user.setVisible(true);
					userWithoutAutocompletion.setVisible(false);
				}
			}
		};
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, InputEvent.CTRL_MASK),
				"actionCtrlF12");
		getRootPane().getActionMap().put("actionCtrlF12", autocompletionAction);
		
		//layout
		setResizable(false);
		// With a null layout every component gets an explicit location and size. Both user combos
		// sit in the same 130x20 rectangle at 95,20, so only visibility tells them apart.
		getContentPane().setLayout(null);
		userTitle.setLocation(20, 20);
		userTitle.setSize(new Dimension(70, 20));
		getContentPane().add(userTitle, 0);		
		add(user);
		// SwingX completes typed text against the items in this combo's model.
		AutoCompleteDecorator.decorate(user);
		add(userWithoutAutocompletion);
		user.setLocation(95, 20);
		user.setSize(new Dimension(130, 20));
		// Escape is also bound at component level, so the cancel action runs when the combo or its
		// editor has focus.
		user.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
		user.getActionMap().put("actionESC", escapeAction);
		//editable user combo
		JComponent editor = (JComponent)user.getEditor().getEditorComponent();
		editor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
		editor.getActionMap().put("actionESC", escapeAction);
		editor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
		"actionCR");
		editor.getActionMap().put("actionCR",
			new AbstractAction()
			{
				public void actionPerformed(ActionEvent ev)
				{				
					user.hidePopup();
					password.requestFocusInWindow();
				}
			});
		user.setRenderer(new DefaultListCellRenderer());
		user.setEditable(true);
		user.setVisible(true);
		//user combo box without autocompletion, hidden until toggled with Ctrl+F12
		userWithoutAutocompletion.setLocation(95, 20);
		userWithoutAutocompletion.setSize(new Dimension(130, 20));
		userWithoutAutocompletion.setRenderer(new DefaultListCellRenderer());
		userWithoutAutocompletion.setEditable(true);
		userWithoutAutocompletion.setVisible(false);
		passwordTitle.setLocation(20, 45);
		passwordTitle.setSize(new Dimension(70, 20));
		getContentPane().add(passwordTitle, 0);		
		password.setLocation(95, 45);
		password.setSize(new Dimension(130, 20));
		password.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
		password.getActionMap().put("actionESC", escapeAction);
		password.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
			"actionCR");
		password.getActionMap().put("actionCR",
				new AbstractAction()
				{
					public void actionPerformed(ActionEvent ev)
					{
						// Enter logs in only when a user is selected and the password is
						// non-empty; otherwise focus just moves to the OK button.
						if (user.getSelectedItem() == null || user.getSelectedItem().equals("")
								|| password.getPassword().length == 0)
						{
							login.requestFocusInWindow();							
						}
						else
						{
							login();
						}
					}
				});
		// The Up arrow returns focus from the password field to the user combo.
		password.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0),
			"actionUP");
		password.getActionMap().put("actionUP",
			new AbstractAction()
			{
				public void actionPerformed(ActionEvent ev)
				{				
					user.requestFocusInWindow();
				}
			});
		getContentPane().add(password, 0);
		login.setLocation(45, 80);
		login.setSize(new Dimension(75, 20));
		// setAction replaces the button text with the action's name, which is unset here. The
		// localized caption is therefore saved first and restored afterwards.
		String title = login.getText();
		login.setAction(new AbstractAction()
		{
			public void actionPerformed(ActionEvent ev)
			{
				login();
			}
		});
		login.setText(title);
		getContentPane().add(login, 0);
		cancel.setLocation(140, 80);
		cancel.setSize(new Dimension(75, 20));
		title = cancel.getText();
		// Cancel reuses the Escape action, so both paths end in controller.cancelInvoke().
		cancel.setAction(escapeAction);
		cancel.setText(title);
		getContentPane().add(cancel, 0);
		setSize(new Dimension(250, 150));
		WindowUtils.centerWindow(this);
	}
	
	
	/**
	 * Clears the autocompleting combo's model and adds each user's code in list order; an empty
	 * list leaves it empty. The combo without autocompletion is not filled here.
	 */
	public void setReferents(List<Users> referents)
	{
		DefaultComboBoxModel model = (DefaultComboBoxModel)user.getModel();
		model.removeAllElements();
		for (int i = 0; i < referents.size(); i++)
		{
			model.addElement(referents.get(i).getUserCode());
		}
	}
	
	private void login()
	{
		// Reads the visible combo, turns a null selection into "" and copies the password chars
		// into a String. For example, user "ABC" with password "12" calls controller.login("ABC",
		// "12").
		if (userWithoutAutocompletion.isVisible())
		{
			Object selected = userWithoutAutocompletion.getSelectedItem();
			controller.login(selected == null ? "" : selected.toString(), 
					new String(password.getPassword()));
		}
		else
		{
			controller.login(user.getSelectedItem() == null ? "" : user.getSelectedItem().toString(), 
					new String(password.getPassword()));
		}
	}
	
	public void setFocus(int fieldID)
	{
		setFocus(fieldID, false);
	}
	
	/**
	 * USER_NAME focuses the user combo and selects its editor text; PASSWORD focuses the password
	 * field and selects its content.
	 */
	public void setFocus(int fieldID, boolean force)
	{
		switch (fieldID)
		{
			case USER_NAME:
				firstItem = user;
				user.requestFocusInWindow();
				user.getEditor().selectAll();
				break;
			case PASSWORD:
				firstItem = password;
				password.requestFocusInWindow();
				password.selectAll();
				break;
		}
	}
	
	public void setPassword(String psw)
	{
		password.setText(psw);
	}
	
	public String getPassword()
	{
		return new String(password.getPassword());
	}
	
	/**
	 * Always reads the autocompleting combo, whichever combo is visible.
	 */
	public String getActualReferent()
	{
		return (String)user.getSelectedItem();
	}
	
	/**
	 * Because the combo is editable, the referent is shown even when it is not one of the model's
	 * items.
	 */
	public void setActualReferent(String referent)
	{
		user.setSelectedItem(referent);
	}
	
}
