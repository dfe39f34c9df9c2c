/*
 * Builds the full service dialog around a ServicePanel and a menu bar whose items forward to the
 * shared ServiceController. It keeps the window title, the menu enablement and the panel in step
 * with the controller's login, profile and FM connection state. It also builds a per-port redirect
 * submenu that bridges the FM port to another serial port. The dialog is its own window listener:
 * opening it starts FM detection, and closing it tells the controller the frame is gone.
 */
package sk.tallemex.pegas06.service.ui;

import gnu.io.CommPortIdentifier;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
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

public class ServiceDialogFull extends ServiceDialog implements WindowListener,
		ActionListener {
	/**
	 * Shared with the panel and every menu action; all state queries and commands go through it.
	 */
	private ServiceController controller;
	private ServicePanel servicePanel;

	public ServiceDialogFull(ServiceController controller, Dialog owner) {
		super(owner);
		this.controller = controller;
		// Field initializers run only after super(owner) returns, so the menu fields declared
		// below already exist when initComponents runs here.
		initComponents();
	}

	public ServiceDialogFull(ServiceController controller, Frame owner) {
		super(owner);
		this.controller = controller;
		initComponents();
	}

	@Override
	protected void initComponents() {
		// With DISPOSE_ON_CLOSE, closing the window disposes it, which is what makes windowClosed
		// fire and reach controller.frameClosed.
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setTitle(Localization.getString("service.frame.title"));
		this.addWindowListener(this);

		this.setLayout(new BorderLayout());
		this.setResizable(false);

		this.setSize(new Dimension(800, 600));
		this.setPreferredSize(new Dimension(800, 600));

		servicePanel = new ServicePanel(controller);
		this.add(servicePanel, BorderLayout.CENTER);
		// menuBar is filled below; the items share this dialog as their ActionListener and are
		// told apart by source in actionPerformed.
		this.setJMenuBar(menuBar);

		// FM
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

		// Tools
		menuBar.add(menuTools);
		menuCardReader.addActionListener(this);
		menuTools.add(menuCardReader);
		menuTools.addSeparator();
		menuTools.addSeparator();
		// The redirect submenu gets no listener here because enableFields rebuilds its items, each
		// with its own action.
		menuTools.add(menuFmRedirect);

		// The superclass setup runs last, after the panel and menus are in place.
		super.initComponents();
	}

	/**
	 * A null or empty port gives the plain localized title; "COM1" gives the title followed by "
	 * [COM1]".
	 */
	public void setPort(String port) {
		if (port != null && !port.equals("")) {
			this.setTitle(Localization.getString("service.frame.title") + " ["
					+ port + "]");
		} else {
			this.setTitle(Localization.getString("service.frame.title"));
		}
	}

	/**
	 * The status comes from the controller's current bean and the panel then refreshes its own
	 * fields.
	 */
	public void refreshData() {
		ServiceBean bean = controller.getBean();
		refreshStatus(bean);
		servicePanel.refreshData();
	}

	/**
	 * Recomputes every menu item's enabled state from controller state and ends by delegating to
	 * the panel, so call it after any state change.
	 */
	public void enableFields() {
		if (controller.isLoggedIn()) {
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

		// Plain save needs a known profile file name; without one only Save As can run.
		if (controller.getProfileFilename() == null) {
			menuSaveProfile.setEnabled(false);
		} else {
			menuSaveProfile.setEnabled(true);
		}

		// Connect, disconnect and redirect start disabled and are re-enabled below only when an FM
		// exists, according to whether it is initialized.
		menuConnectToFm.setEnabled(false);
		menuDisconnectFromFm.setEnabled(false);
		menuFmRedirect.setEnabled(false);

		if (controller.existFm()) {
			if (controller.isFmInitialized()) {
				menuDisconnectFromFm.setEnabled(true);
				menuFmRedirect.setEnabled(true);
				// The submenu is cleared and rebuilt on each call so it matches the ports present
				// now.
				menuFmRedirect.removeAll();

				Enumeration portList = CommPortIdentifier.getPortIdentifiers();
				String fmPortName = controller.getFmPortName();

				while (portList.hasMoreElements()) {
					CommPortIdentifier portId = (CommPortIdentifier) portList
							.nextElement();
					// Only serial ports other than the FM's own port are listed. With the FM on
					// COM1 and serial ports COM1 and COM3, the submenu holds just COM3.
					if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
						final String portName = portId.getName();
						if (!fmPortName.equals(portName)) {
							JMenuItem item = new JMenuItem(
									new AbstractAction(portId.getName()) {
										public void actionPerformed(
												ActionEvent e) {
											// The bridge links the FM port to the chosen port,
											// reusing the FM baud rate and the device log flag.
											final Bridge bridge = new Bridge(
													controller.getFmPortName(),
													portName,
													controller
															.getFmBaudrate(),
													controller.isDeviceLog());
											ProgressBarTask task = new ProgressBarTask() {
												public void startTask(
														ProgressBarTaskListener listener) {
													// The controller drops its own FM connection before
													// the bridge starts, so the bridge can take over the
													// port. The progress text then reads, for example,
													// "... [COM1 >> COM3]".
													controller
															.disconnectFromFm();

													String message = Localization
															.getString("service.message.fm_redirected")
															+ " ... ["
															+ controller
																	.getFmPortName()
															+ " >> "
															+ portName + "]";
													listener
															.progressChanged(message);
													bridge.start();

												}
											};

											controller.runTask(task, true);

											// Once runTask returns, the bridge is stopped, the
											// controller reconnects to the FM and the status is
											// reloaded.
											bridge.stop();
											controller.connectToFm();
											controller.reloadStatus();
										}
									});
							menuFmRedirect.add(item);
						}
					}
				}
			} else {
				menuConnectToFm.setEnabled(true);
			}
		}

		servicePanel.enableFields();
	}

	public void installFm(ServiceBean bean, ProgressBarTaskListener listener) {
		servicePanel.installFm(bean, listener);
	}

	/**
	 * Compares the event source with each menu field by identity; a source that matches none is
	 * ignored.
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

	public void windowActivated(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
		controller.frameClosed();
	}

	public void windowClosing(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	/**
	 * Opening the dialog starts the same FM search as the Find FM menu item.
	 */
	public void windowOpened(WindowEvent e) {
		controller.initFm();
	}

	private JMenuBar menuBar = new JMenuBar();
	private JMenu menuFM = new JMenu(Localization.getString("service.menu.fm"));
	private JMenuItem menuLogin = new JMenuItem(
			Localization.getString("service.menu.login"));
	private JMenuItem menuLogout = new JMenuItem(
			Localization.getString("service.menu.logout"));
	private JMenuItem menuChangePassword = new JMenuItem(
			Localization.getString("service.menu.change_password"));
	private JMenuItem menuOpenProfile = new JMenuItem(
			Localization.getString("service.menu.open_profile"));
	private JMenuItem menuSaveProfile = new JMenuItem(
			Localization.getString("service.menu.save_profile"));
	private JMenuItem menuSaveProfileAs = new JMenuItem(
			Localization.getString("service.menu.save_profile_as"));
	private JMenuItem menuInstallProfile = new JMenuItem(
			Localization.getString("service.menu.install_profile_to_fm"));
	private JMenuItem menuLoadProfileFromFm = new JMenuItem(
			Localization.getString("service.menu.load_profile_from_fm"));
	private JMenuItem menuFindFm = new JMenuItem(
			Localization.getString("service.menu.find_fm"));
	private JMenuItem menuConnectToFm = new JMenuItem(
			Localization.getString("service.menu.connect_to_fm"));
	private JMenuItem menuDisconnectFromFm = new JMenuItem(
			Localization.getString("service.menu.disconnect_from_fm"));
	private JMenu menuTools = new JMenu(
			Localization.getString("service.menu.tools"));
	private JMenuItem menuCardReader = new JMenuItem(
			Localization.getString("service.menu.card_reader"));
	private JMenu menuFmRedirect = new JMenu(
			Localization.getString("service.menu.fm_port_redirect"));
}
