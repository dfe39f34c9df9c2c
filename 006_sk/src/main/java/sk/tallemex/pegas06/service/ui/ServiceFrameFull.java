/*
 * Builds the full service window: a central service panel plus a menu bar whose items forward to
 * the service controller, and a tools menu that can redirect the fiscal module's serial port to
 * another port. The menus are created by field initializers, and initComponents wires each item to
 * actionPerformed, which dispatches by event source. enableFields has to be re-run whenever login,
 * profile or module state changes, because it recomputes every menu's enabled state and rebuilds
 * the redirect submenu. Opening the window starts module detection, and closing it notifies the
 * controller.
 */
package sk.tallemex.pegas06.service.ui;

import gnu.io.CommPortIdentifier;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.WindowConstants;

import sk.tallemex.pegas06.redirect.Bridge;
import sk.tallemex.pegas06.service.ProgressBarTask;
import sk.tallemex.pegas06.service.ProgressBarTaskListener;
import sk.tallemex.pegas06.service.ServiceBean;
import sk.tallemex.pegas06.service.ServiceController;
import sk.tallemex.pegas06.service.old.Localization;

public class ServiceFrameFull extends ServiceFrame implements WindowListener, ActionListener {
	
	private ServiceController controller;
	private ServicePanel servicePanel;
	
	public ServiceFrameFull(ServiceController controller) {
		super();
		this.controller = controller;
		// Runs after the field initializers, so every menu field already holds its item when
		// initComponents wires it.
		initComponents();
	}

	/**
	 * Sets up the window and adds the service panel, then fills the FM menu with the login,
	 * profile and module groups, separated by separators; the superclass initComponents runs last,
	 * once all these components exist.
	 */
	protected void initComponents() {
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(Localization.getString("service.frame.title"));
		addWindowListener(this);
		
		setLayout(new BorderLayout());
		setResizable(false);
		setSize(new Dimension(800, 600));
		setPreferredSize(new Dimension(800, 600));
		
		servicePanel = new ServicePanel(controller);
		add(servicePanel, BorderLayout.CENTER);
		
		// nastavim menu
		setJMenuBar(menuBar);
		menuBar.add(menuFM);
		menuLogin.addActionListener(this);
		menuFM.add(menuLogin);
		menuLogout.addActionListener(this);
		menuFM.add(menuLogout);
		menuChangePassword.addActionListener(this);
		menuFM.add(menuChangePassword);
		menuFM.addSeparator();
		menuOpenProfile.addActionListener(this);
		menuFM.add(menuOpenProfile);
		menuSaveProfile.addActionListener(this);
		menuFM.add(menuSaveProfile);
		menuSaveProfileAs.addActionListener(this);
		menuFM.add(menuSaveProfileAs);
		menuFM.addSeparator();
		menuInstallProfile.addActionListener(this);
		menuFM.add(menuInstallProfile);
		menuLoadProfileFromFm.addActionListener(this);
		menuFM.add(menuLoadProfileFromFm);
		menuFM.addSeparator();
		menuFindFm.addActionListener(this);
		menuFM.add(menuFindFm);
		menuFM.addSeparator();
		menuConnectToFm.addActionListener(this);
		menuFM.add(menuConnectToFm);
		menuDisconnectFromFm.addActionListener(this);
		menuFM.add(menuDisconnectFromFm);
		
		menuBar.add(menuTools);
		menuCardReader.addActionListener(this);
		menuTools.add(menuCardReader);
		menuTools.addSeparator();
		// The redirect submenu gets no listener here; its items are created per serial port in
		// enableFields.
		menuTools.add(menuFmRedirect);
		
		super.initComponents();
	}
	
	
	/**
	 * Appends the port in brackets to the localized title, so port COM3 gives the title followed
	 * by " [COM3]"; null or an empty string restores the bare title.
	 */
	public void setPort(String port) {
		if (port == null || port.equals("")) {
			setTitle(Localization.getString("service.frame.title"));
		} else {
			setTitle(Localization.getString("service.frame.title")+" ["+port+"]");
		}
	}
	
	
	/**
	 * Refreshes the superclass status part from the controller's bean first, then lets the service
	 * panel refresh its own fields.
	 */
	public void refreshData() {
		ServiceBean bean = controller.getBean();
		refreshStatus(bean);
		servicePanel.refreshData();
	}
	
	
	/**
	 * metoda nastavi enable/disable vsetkych poloziek podla parametrov
	 */
	public void enableFields() {
		// nastavim povolenia menu
		if (controller.isLoggedIn()) {
			// When logged in, login is off and logout, profile install and password change are on;
			// the else branch is the exact inverse.
			menuLogin.setEnabled(false);
			menuLogout.setEnabled(true);
			menuInstallProfile.setEnabled(true);
			menuChangePassword.setEnabled(true);
		} else {
			menuLogin.setEnabled(true);
			menuLogout.setEnabled(false);
			menuInstallProfile.setEnabled(false);
			menuChangePassword.setEnabled(false);
		}
		// Plain Save needs a known profile file name, while Save As stays available either way.
		if (controller.getProfileFilename() == null) {
			menuSaveProfile.setEnabled(false);
		} else {
			menuSaveProfile.setEnabled(true);
		}
		
		// All three module items start disabled, so they stay off when no module exists and only
		// the branches below turn them on.
		menuConnectToFm.setEnabled(false);
		menuDisconnectFromFm.setEnabled(false);
		menuFmRedirect.setEnabled(false);
		
		if (controller.existFm()) {
			if(controller.isFmInitialized()){
				menuDisconnectFromFm.setEnabled(true);
				menuFmRedirect.setEnabled(true);
				
				// Cleared first because enableFields runs repeatedly; without this, each call
				// would append another copy of every port item.
				menuFmRedirect.removeAll();
				
				Enumeration portList = CommPortIdentifier.getPortIdentifiers();
				String fmPortName = controller.getFmPortName();
				
				// Local action that holds the target port name and reads the enclosing frame's
				// controller when it is clicked.
				final class BridgeMenuItem extends AbstractAction {
					
					String portName = null;
					
					BridgeMenuItem(String name) {
						super(name);
						portName = name;
					}
					
					
					/**
					 * Builds a bridge from the module's port to the chosen port, using the
					 * module's baud rate and log setting. The task disconnects from the module,
					 * reports the redirect as "... [A >> B]" and starts the bridge. Once runTask
					 * returns, the bridge is stopped, the module is reconnected and its status
					 * reloaded.
					 */
					public void actionPerformed(ActionEvent e) {
						final Bridge bridge = new Bridge(
								controller.getFmPortName(),  // port fiskalneho modulu
								portName,                    // cielovy port
								controller.getFmBaudrate(),  // baudrate
								controller.isDeviceLog());   // log device 
						ProgressBarTask task=new ProgressBarTask() {
							public void startTask(final ProgressBarTaskListener listener) {
								controller.disconnectFromFm();
								final String message = Localization.getString("service.message.fm_redirected") + " ... [" + controller.getFmPortName() + " >> " + portName + "]";
								listener.progressChanged(message);
								bridge.start();
							}
						};
						controller.runTask(task, true);
						bridge.stop();
						controller.connectToFm();
						controller.reloadStatus();
					}
				}
				
				while (portList.hasMoreElements()) {
					CommPortIdentifier portId = (CommPortIdentifier)portList.nextElement();
					
					// Only serial ports are offered, and the module's own port is skipped because
					// it is the bridge's source; with ports COM1 and COM2 and the module on COM1,
					// only COM2 is added.
					if(portId.getPortType() == CommPortIdentifier.PORT_SERIAL){
						String portName = portId.getName();
						if(fmPortName.equals(portName) == false){
							JMenuItem item = new JMenuItem(new BridgeMenuItem(portId.getName()));
							menuFmRedirect.add(item);
						}
					}
				}
			} else {
				// A detected but uninitialized module can only be connected; disconnect and
				// redirect stay off.
				menuConnectToFm.setEnabled(true);
			}
		}
		
		servicePanel.enableFields();
	}
	
	
	public void installFm(ServiceBean bean, ProgressBarTaskListener listener) {
		servicePanel.installFm(bean, listener);
	}
	
	
	/**
	 * Compares the event source by identity against each menu item and calls the matching
	 * controller action; redirect items never reach here because they carry their own action.
	 */
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == menuLogin) {
			controller.login();
		} else if (event.getSource() == menuLogout) {
			controller.logout();
		} else if (event.getSource() == menuChangePassword) {
			controller.changePassword();
		} else if (event.getSource() == menuFindFm) {
			controller.initFm();
		} else if (event.getSource() == menuOpenProfile) {
			controller.openProfile();
		} else if (event.getSource() == menuSaveProfileAs) {
			controller.saveProfileAs();
		} else if (event.getSource() == menuSaveProfile) {
			controller.saveProfile();
		} else if (event.getSource() == menuInstallProfile) {
			controller.installFm();
		} else if (event.getSource() == menuLoadProfileFromFm) {
			controller.loadFm();
		} else if (event.getSource() == menuConnectToFm) {
			controller.connectToFm();
		} else if (event.getSource() == menuDisconnectFromFm) {
			controller.disconnectFromFm();
		} else if (event.getSource() == menuCardReader) {
			controller.copySDCardToBin();
		}
	}

	public void windowActivated(WindowEvent event) {}
	/**
	 * Fires after dispose, which DISPOSE_ON_CLOSE triggers when the user closes the window, so the
	 * controller learns the frame is gone.
	 */
	public void windowClosed(WindowEvent event) {
		controller.frameClosed();
	}
	public void windowClosing(WindowEvent event) {}
	public void windowDeactivated(WindowEvent event) {}
	public void windowDeiconified(WindowEvent event) {}
	public void windowIconified(WindowEvent event) {}
	/**
	 * Starts module detection as soon as the window first appears, the same call the Find FM menu
	 * item makes.
	 */
	public void windowOpened(WindowEvent event) {
		controller.initFm();
	}

	private JMenuBar menuBar = new JMenuBar();
	private JMenu menuFM = new JMenu(Localization.getString("service.menu.fm"));
	private JMenuItem menuLogin = new JMenuItem(Localization.getString("service.menu.login"));
	private JMenuItem menuLogout = new JMenuItem(Localization.getString("service.menu.logout"));
	private JMenuItem menuChangePassword = new JMenuItem(Localization.getString("service.menu.change_password"));

	private JMenuItem menuOpenProfile = new JMenuItem(Localization.getString("service.menu.open_profile"));
	private JMenuItem menuSaveProfile = new JMenuItem(Localization.getString("service.menu.save_profile"));
	private JMenuItem menuSaveProfileAs = new JMenuItem(Localization.getString("service.menu.save_profile_as"));
	private JMenuItem menuInstallProfile = new JMenuItem(Localization.getString("service.menu.install_profile_to_fm"));
	private JMenuItem menuLoadProfileFromFm = new JMenuItem(Localization.getString("service.menu.load_profile_from_fm"));

	private JMenuItem menuFindFm = new JMenuItem(Localization.getString("service.menu.find_fm"));
	private JMenuItem menuConnectToFm = new JMenuItem(Localization.getString("service.menu.connect_to_fm"));
	private JMenuItem menuDisconnectFromFm = new JMenuItem(Localization.getString("service.menu.disconnect_from_fm"));

	private JMenu menuTools = new JMenu(Localization.getString("service.menu.tools"));
	private JMenuItem menuCardReader = new JMenuItem(Localization.getString("service.menu.card_reader"));
	/**
	 * A submenu rather than an item; it is filled in enableFields only while an initialized module
	 * exists.
	 */
	private JMenu menuFmRedirect = new JMenu(Localization.getString("service.menu.fm_port_redirect"));
	
}
