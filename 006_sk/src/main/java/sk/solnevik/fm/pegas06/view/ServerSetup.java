/*
 * Swing dialog editing the fiscal-module server's setup, with every action delegated to
 * controller.ServerSetup. The controller pushes beans in through setDeviceBean, setServerBean and
 * setLoggingBean. Each of these drops the previous BindingGroup and binds READ_WRITE auto-bindings
 * between bean properties and widgets, so edits are written into the beans and bean values show in
 * the widgets. The navigation, new, remove, scan and add-searched buttons call the controller. The
 * controller answers through setPorts, setSearchedDevices and searchingDevice. OK hands the
 * autostart checkbox to the controller and submits.
 */
package sk.solnevik.fm.pegas06.view;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.beansbinding.AutoBinding.UpdateStrategy;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;

import sk.solnevik.fm.setup.Device;
import sk.solnevik.fm.setup.Logging;
import sk.solnevik.fm.setup.Server;
import sk.tallemex.pegas06.service.Constant;
import sk.tallemex.pegas06.service.old.Localization;

/**
 * Setup dialog of FmServer, driven by controller.ServerSetup: the devices (browsed one at a time,
 * or found by a port scan), the server and the logging settings, and autostart. The fields are
 * bound straight to the beans, so edits go into the setup the controller saves on submit.
 */
public class ServerSetup extends JDialog {

	private sk.solnevik.fm.pegas06.controller.ServerSetup controller;

	/**
	 * One group per bean, so each bean can be rebound on its own; null before the first set call,
	 * and deviceBinding also while no device is shown.
	 */
	private BindingGroup deviceBinding;
	private BindingGroup serverBinding;
	private BindingGroup loggingBinding;

	/**
	 * Created in the constructor, not here, because its model is the controller's
	 * getDeviceIdSpinnerModel, which needs the controller first.
	 */
	private JSpinner spinDeviceId;
	private JSpinner spinDeviceNumber = new JSpinner(new SpinnerNumberModel(32, 32, 255, 1));
	private JTextField txtDescription = new JTextField();
	private JComboBox comboComPort = new JComboBox();
	private JComboBox comboBaudRate = new JComboBox();
	private JTextField txtDeviceCommandDirectory = new JTextField();
	private JTextField txtDeviceResultDirectory = new JTextField();

	private JTextField txtCommandDirectory = new JTextField();
	private JTextField txtResultDirectory = new JTextField();
	private JTextField txtHistoryDirectory = new JTextField();
	private JTextField txtJournalDirectory = new JTextField();
	private JTextField txtCommandFileExtension = new JTextField();
	private JSpinner spinScanPeriod = new JSpinner(new SpinnerNumberModel(1000, 0, Integer.MAX_VALUE, 100));
	private JSpinner spinRepeatCountWhenError = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));
	private JCheckBox chkStopBatchOnError = new JCheckBox(Localization.getString("server.ui.setup.stop_batch_on_error"));
	private JCheckBox chkEasyServerEnabled = new JCheckBox(Localization.getString("server.ui.setup.easy_server"));

	private JCheckBox chkLogEnabled = new JCheckBox(Localization.getString("server.ui.setup.log"));
	private JCheckBox chkLowLevelLogEnabled = new JCheckBox(Localization.getString("server.ui.setup.low_level_log"));

	private JCheckBox chkAutostart = new JCheckBox(Localization.getString("server.ui.setup.autostart"));

	/**
	 * Filled by setSearchedDevices with one text line per device found by the last scan.
	 */
	private DefaultListModel searchedDevicesModel = new DefaultListModel();
	private JList listSearchedDevices = new JList(searchedDevicesModel);
	/**
	 * Order matters: addSearchedDevices receives the selected index plus one, so the first choice
	 * is 1 and the replace-all choice is 4.
	 */
	private JComboBox comboAddType = new JComboBox(new String[] {
			Localization.getString("server.ui.setup.add_to_end"),
			Localization.getString("server.ui.setup.add_from_beginning"),
			Localization.getString("server.ui.setup.add_to_free_id"),
			Localization.getString("server.ui.setup.replace_all") });
	private JProgressBar progressSearch = new JProgressBar();

	public ServerSetup(sk.solnevik.fm.pegas06.controller.ServerSetup controller, Frame owner, boolean modal) {
		super(owner, modal);
		this.controller = controller;
		spinDeviceId = new JSpinner(controller.getDeviceIdSpinnerModel());
		for (int i = 0; i < Constant.BAUD_RATES.length; i++) {
			comboBaudRate.addItem(Constant.BAUD_RATES[i]);
		}
		// Editable so a port name not offered by setPorts can be typed in.
		comboComPort.setEditable(true);
		initComponents();
	}

	private void initComponents() {
		// Hiding rather than disposing keeps the dialog and its bindings for the next show.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		setTitle(Localization.getString("server.ui.setup.title"));
		// Four columns, label, growing field, label, growing field, which row() fills.
		setLayout(new MigLayout("", "[pref!][grow,fill][pref!][grow,fill]", ""));

		add(new JLabel(Localization.getString("server.ui.setup.device")), "span, split, gapbottom 5");
		add(button("|<", new Runnable() { public void run() { controller.setFirstDevice(); } }));
		add(button("<", new Runnable() { public void run() { controller.setPreviousDevice(); } }));
		add(button(">", new Runnable() { public void run() { controller.setNextDevice(); } }));
		add(button(">|", new Runnable() { public void run() { controller.setLastDevice(); } }));
		add(button(Localization.getString("server.ui.setup.new_device"), new Runnable() { public void run() { controller.createDevice(); } }));
		add(button(Localization.getString("server.ui.setup.remove_device"), new Runnable() { public void run() { controller.removeDevice(); } }), "wrap");

		row(Localization.getString("server.ui.setup.device_id"), spinDeviceId, Localization.getString("server.ui.setup.device_number"), spinDeviceNumber);
		row(Localization.getString("server.ui.setup.com_port"), comboComPort, Localization.getString("server.ui.setup.baud_rate"), comboBaudRate);
		row(Localization.getString("server.ui.setup.description"), txtDescription, null, null);
		row(Localization.getString("server.ui.setup.device_command_directory"), txtDeviceCommandDirectory,
				Localization.getString("server.ui.setup.device_result_directory"), txtDeviceResultDirectory);

		// The list spans two columns and three rows, so the scan button, the add controls and the
		// progress bar stack in the two columns beside it.
		add(new JScrollPane(listSearchedDevices), "span 2 3, grow, h 60:80");
		add(button(Localization.getString("server.ui.setup.scan"), new Runnable() {
			public void run() {
				// The dialog is disabled while scanning; nothing in this class enables it again,
				// so the controller has to.
				setEnabled(false);
				controller.scanForDevice();
			}
		}), "span 2, wrap");
		add(comboAddType, "span 2, split 2");
		add(button(Localization.getString("server.ui.setup.add_searched"), new Runnable() {
			public void run() { controller.addSearchedDevices(comboAddType.getSelectedIndex() + 1); }
		}), "wrap");
		add(progressSearch, "span 2, wrap");

		add(new JLabel(Localization.getString("server.ui.setup.server")), "span, gaptop 10, wrap");
		row(Localization.getString("server.ui.setup.command_directory"), txtCommandDirectory,
				Localization.getString("server.ui.setup.result_directory"), txtResultDirectory);
		row(Localization.getString("server.ui.setup.history_directory"), txtHistoryDirectory,
				Localization.getString("server.ui.setup.journal_directory"), txtJournalDirectory);
		row(Localization.getString("server.ui.setup.command_file_extension"), txtCommandFileExtension,
				Localization.getString("server.ui.setup.scan_period"), spinScanPeriod);
		row(Localization.getString("server.ui.setup.repeat_count_when_error"), spinRepeatCountWhenError, null, null);
		add(chkStopBatchOnError, "span 2");
		add(chkEasyServerEnabled, "span 2, wrap");
		add(chkLogEnabled, "span 2");
		add(chkLowLevelLogEnabled, "span 2, wrap");
		add(chkAutostart, "span, wrap");

		add(button(Localization.getString("server.ui.setup.ok"), new Runnable() {
			public void run() {
				// Autostart is not bound to a bean, so it is handed to the controller before
				// submit.
				controller.setAutostart(chkAutostart.isSelected());
				controller.submitDialog();
			}
		}), "span, split 2, tag ok");
		add(button(Localization.getString("server.ui.setup.cancel"), new Runnable() {
			// Nothing is undone here: the bindings have already written each edit into the beans.
			public void run() { setVisible(false); }
		}), "tag cancel");
		pack();
	}

	/**
	 * Lays out one grid row. If c2 is null, c1 spans the three remaining columns and label2 is
	 * ignored. Otherwise a second label and c2 follow. The row then wraps.
	 */
	private void row(String label1, JComponent c1, String label2, JComponent c2) {
		add(new JLabel(label1));
		if (c2 == null) {
			add(c1, "span 3, wrap");
			return;
		}
		add(c1);
		add(new JLabel(label2));
		add(c2, "wrap");
	}

	/**
	 * Button whose action only runs the given Runnable on the event thread.
	 */
	private static JButton button(String text, final Runnable action) {
		return new JButton(new AbstractAction(text) {
			public void actionPerformed(ActionEvent e) {
				action.run();
			}
		});
	}

	/**
	 * READ_WRITE keeps the widget property in step with the bean both ways; the property names are
	 * beansbinding paths, so dotted forms such as port.comPort reach nested objects.
	 */
	private static void bind(BindingGroup group, Object bean, String property, JComponent component, String componentProperty) {
		group.addBinding(Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, bean, BeanProperty.create(property),
				component, BeanProperty.create(componentProperty)));
	}

	public void setPorts(List<String> ports) {
		comboComPort.removeAllItems();
		for (String port : ports) {
			comboComPort.addItem(port);
		}
	}

	/**
	 * Rebinds the device fields; null (no device) leaves them unbound.
	 */
	public void setDeviceBean(Device device) {
		// Unbinding first stops the widgets from writing into the previous device once they show
		// the new one.
		if (deviceBinding != null)
			deviceBinding.unbind();
		// Cleared before the null check, so a null device leaves no stale group to unbind again
		// later.
		deviceBinding = null;
		if (device == null)
			return;
		// A rate the scan does not try (e.g. 19200 from an older setup) is offered as well.
		if (((javax.swing.DefaultComboBoxModel) comboBaudRate.getModel()).getIndexOf(device.getBaudRate()) < 0)
			comboBaudRate.addItem(device.getBaudRate());
		// Bindings are made only after the rate is in the model, because a non-editable combo box
		// ignores a selectedItem that is not among its items.
		deviceBinding = new BindingGroup();
		bind(deviceBinding, device, "id", spinDeviceId, "value");
		bind(deviceBinding, device, "deviceNumber", spinDeviceNumber, "value");
		bind(deviceBinding, device, "description", txtDescription, "text");
		bind(deviceBinding, device, "port.comPort", comboComPort, "selectedItem");
		bind(deviceBinding, device, "port.baudRate", comboBaudRate, "selectedItem");
		bind(deviceBinding, device, "commandDirectory", txtDeviceCommandDirectory, "text");
		bind(deviceBinding, device, "resultDirectory", txtDeviceResultDirectory, "text");
		// On bind the bean values are copied into the widgets, then both stay in step.
		deviceBinding.bind();
	}

	public void setServerBean(Server server) {
		if (serverBinding != null)
			serverBinding.unbind();
		serverBinding = new BindingGroup();
		bind(serverBinding, server, "commandDirectory", txtCommandDirectory, "text");
		bind(serverBinding, server, "resultDirectory", txtResultDirectory, "text");
		bind(serverBinding, server, "historyDirectory", txtHistoryDirectory, "text");
		bind(serverBinding, server, "journalDirectory", txtJournalDirectory, "text");
		bind(serverBinding, server, "commandFileExtension", txtCommandFileExtension, "text");
		bind(serverBinding, server, "scanPeriod", spinScanPeriod, "value");
		bind(serverBinding, server, "repeatCountWhenError", spinRepeatCountWhenError, "value");
		bind(serverBinding, server, "stopBatchOnError", chkStopBatchOnError, "selected");
		bind(serverBinding, server, "easyServerEnabled", chkEasyServerEnabled, "selected");
		serverBinding.bind();
		// Autostart lives outside the beans, so it is read from the controller each time the
		// server bean is set.
		chkAutostart.setSelected(controller.isAutostart());
	}

	public void setLoggingBean(Logging logging) {
		if (loggingBinding != null)
			loggingBinding.unbind();
		loggingBinding = new BindingGroup();
		bind(loggingBinding, logging, "enabled", chkLogEnabled, "selected");
		bind(loggingBinding, logging, "lowLevelLogEnabled", chkLowLevelLogEnabled, "selected");
		loggingBinding.bind();
	}

	public void setSearchedDevices(List<Device> devices) {
		searchedDevicesModel.clear();
		for (Device d : devices) {
			// E.g. a device on COM1 at 9600 with number 32 shows as "COM1 / 9600 / 32".
			searchedDevicesModel.addElement(d.getComPort() + " / " + d.getBaudRate() + " / " + d.getDeviceNumber());
		}
	}

	/**
	 * Scan progress; (0, 0) when the scan has ended.
	 */
	public void searchingDevice(int pos, int max) {
		// Maximum is set before value, so the value is not clamped to an older maximum; (0, 0)
		// leaves an empty bar.
		progressSearch.setMaximum(max);
		progressSearch.setValue(pos);
	}
}
