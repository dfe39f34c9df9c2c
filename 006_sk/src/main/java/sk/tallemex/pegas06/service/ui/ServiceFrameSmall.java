/*
 * Builds a compact service window with a toolbar, which shows the found port and has buttons to
 * find, connect and disconnect the fiscal module, above a fiscal memory panel. The private fmPort
 * field is the shared state: the find task fills it from a port scan, enableFields uses it to
 * choose the active button, and the connect task opens the module on it. Both tasks run through
 * the controller and end by refreshing the controls and signalling the listener. Opening the
 * window starts a search automatically.
 */
package sk.tallemex.pegas06.service.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.tallemex.pegas06.service.FiscalModule;
import sk.tallemex.pegas06.service.ProgressBarTask;
import sk.tallemex.pegas06.service.ProgressBarTaskListener;
import sk.tallemex.pegas06.service.ServiceBean;
import sk.tallemex.pegas06.service.ServiceController;
import sk.tallemex.pegas06.service.old.Localization;

public class ServiceFrameSmall extends ServiceFrame implements WindowListener,
		ActionListener {

	private ServiceController controller;
	private ServiceFiscalMemorySmall serviceFiscalMemory;

	public ServiceFrameSmall(ServiceController controller) {
		super();
		this.controller = controller;
		initComponents();
	}

	protected void initComponents() {
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(Localization.getString("service.frame.title1"));
		addWindowListener(this);

		setLayout(new BorderLayout());
		setResizable(false);
		setSize(new Dimension(420, 200));
		setPreferredSize(new Dimension(800, 600));
		serviceFiscalMemory = new ServiceFiscalMemorySmall(controller);

		add(toolbar, BorderLayout.NORTH);
		toolbar.setFloatable(false);
		
		// Five columns sized to their preferred width hold the port label, find button, separator,
		// connect and disconnect buttons; the sixth grows to fill the rest of the toolbar width.
		toolbar.setLayout(new MigLayout("", "[pref!][pref!][pref!][pref!][pref!][grow,fill]", "[pref!]"));
		toolbar.add(lblPort);
		
		btnFindFm.addActionListener(this);
		btnFindFm.setIcon(IMAGE_FIND_FM);
		toolbar.add(btnFindFm);
		// The separator is held at 10 pixels by giving it equal minimum, preferred and maximum
		// widths.
		toolbar.add(new JSeparator(SwingConstants.VERTICAL) , "grow, width 10:10:10");
		
		btnConnectFm.addActionListener(this);
		btnConnectFm.setIcon(IMAGE_CONNECT_FM);
		toolbar.add(btnConnectFm);
		btnDisconnectFm.addActionListener(this);
		btnDisconnectFm.setIcon(IMAGE_DISCONNECT_FM);
		toolbar.add(btnDisconnectFm);
		
		add(serviceFiscalMemory, BorderLayout.CENTER);

		super.initComponents();
	}

	/**
	 * Same scheme as the full frame: null or empty shows the bare localized title, otherwise "
	 * [port]" is appended.
	 */
	public void setPort(String port) {
		if (port == null || port.equals("")) {
			setTitle(Localization.getString("service.frame.title1"));
		} else {
			setTitle(Localization.getString("service.frame.title1") + " ["
					+ port + "]");
		}
	}

	public void refreshData() {
		ServiceBean bean = controller.getBean();
		refreshStatus(bean);
		serviceFiscalMemory.refreshData();
	}

	/**
	 * metoda nastavi enable/disable vsetkych poloziek podla parametrov
	 */
	public void enableFields() {
		// Both buttons start disabled, so neither can be used until a port has been found. With a
		// port, disconnect is offered when a module exists and is initialized, and connect is
		// offered otherwise.
		btnConnectFm.setEnabled(false);
		btnDisconnectFm.setEnabled(false);

		if (fmPort != null) {
			if (controller.existFm() && controller.isFmInitialized()) {
				btnDisconnectFm.setEnabled(true);
			} else {
				btnConnectFm.setEnabled(true);
			}
		}

		serviceFiscalMemory.enableFields();
	}

	public void installFm(ServiceBean bean, ProgressBarTaskListener listener) {
		serviceFiscalMemory.installFm(bean, listener);
	}

	private void findFm() {
		ProgressBarTask task = new ProgressBarTask() {
			public void startTask(ProgressBarTaskListener listener) {
				// Scans for a module using the controller's log flag, port name and baud rate; the
				// result becomes fmPort and is shown on the label, and a null result shows "---".
				fmPort = FiscalModule.findAllFm(controller.isDeviceLog(),
						controller.getPortName(), controller.getBaudRate(),
						listener);
				if (fmPort == null) {
					lblPort.setText("---");
				} else {
					lblPort.setText(fmPort);
				}
				enableFields();
				listener.progressEnded();
			}
		};
		controller.runTask(task);
	}

	private void connectFm() {
		ProgressBarTask task = new ProgressBarTask() {
			public void startTask(ProgressBarTaskListener listener) {
				// Opens the module on the port found by the last search and hands the resulting
				// interface to the controller before the buttons and status are refreshed.
				LowLevelFMInterface fm = FiscalModule.connectFm(fmPort,
						controller.getBaudRate(), controller.getBean(),
						controller.isDeviceLog(), listener);
				controller.setFmInterface(fm);
				enableFields();
				refreshStatus(controller.getBean());
				listener.progressEnded();
			}
		};
		controller.runTask(task);
	}

	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == btnFindFm) {
			findFm();
			// enableFields runs here as well as at the end of the search task.
			enableFields();
		} else if (event.getSource() == btnConnectFm) {
			connectFm();
		} else if (event.getSource() == btnDisconnectFm) {
			// Disconnect goes straight to the controller, without a progress task.
			controller.disconnectFromFm();
		}
	}

	public void windowActivated(WindowEvent event) {
	}

	public void windowClosed(WindowEvent event) {
		controller.frameClosed();
	}

	public void windowClosing(WindowEvent event) {
	}

	public void windowDeactivated(WindowEvent event) {
	}

	public void windowDeiconified(WindowEvent event) {
	}

	public void windowIconified(WindowEvent event) {
	}

	public void windowOpened(WindowEvent event) {
		// Searches for the module as soon as the window first appears.
		findFm();
	}

	/**
	 * Stays null until a search finds a module, and a later search with no result sets it back to
	 * null.
	 */
	private String fmPort = null;

	private static final String FIND_FM_IMAGE_NAME = "image/find_fm.png";
	private static final String CONNECT_FM_IMAGE_NAME = "image/connect_fm.png";
	private static final String DISCONNECT_FM_IMAGE_NAME = "image/disconnect_fm.png";
	private static final ImageIcon IMAGE_FIND_FM;
	private static final ImageIcon IMAGE_CONNECT_FM;
	private static final ImageIcon IMAGE_DISCONNECT_FM;
	static {
		ImageIcon icon = null;
		try {
			URL url = ServiceFrameSmall.class.getResource("/"+FIND_FM_IMAGE_NAME);
			icon = new ImageIcon(url);
		} catch (Exception ex) {
			icon = new ImageIcon(FIND_FM_IMAGE_NAME);
		}
		IMAGE_FIND_FM = icon;
		try {
			URL url = ServiceFrameSmall.class.getResource("/"+CONNECT_FM_IMAGE_NAME);
			icon = new ImageIcon(url);
		} catch (Exception ex) {
			icon = new ImageIcon(CONNECT_FM_IMAGE_NAME);
		}
		IMAGE_CONNECT_FM = icon;
		try {
			URL url = ServiceFrameSmall.class.getResource("/"+DISCONNECT_FM_IMAGE_NAME);
			icon = new ImageIcon(url);
		} catch (Exception ex) {
			icon = new ImageIcon(DISCONNECT_FM_IMAGE_NAME);
		}
		IMAGE_DISCONNECT_FM = icon;
	}

	private JToolBar toolbar = new JToolBar();
	private JLabel lblPort = new JLabel();
	private JButton btnFindFm = new JButton();
	private JButton btnConnectFm = new JButton();
	private JButton btnDisconnectFm = new JButton();

}
