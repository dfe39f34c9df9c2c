/*
 * Builds a tabbed dialog in which each text field and check box, and the port combo, binds
 * READ_WRITE to a property of the bean the dialog holds, so edits go into that bean as the user
 * makes them. setBean fills the two combo boxes, binds the group on its first call and fires a
 * change of the bean property, which makes the bindings read from the new bean. OK copies the
 * display type index into the bean and marks the dialog submitted; closing the window or pressing
 * Cancel asks for confirmation first. The service and header buttons hand their work to the
 * ConfigController.
 */
package sk.tallemex.fm.bowa.pegas06.setup;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.jdesktop.beansbinding.AutoBinding.UpdateStrategy;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

import sk.tallemex.fm.FMInterface;
import sk.tallemex.utils.MsgUtils;

/**
 * Modal dialog that edits the pegas06 ConfigBean through Beans Binding. Every field binds to
 * "${bean.…}" on this dialog, so the fields follow whatever bean setBean installs.
 */
public class ConfigView extends JDialog {

	/**
	 * Only the public constructor sets it; the service and header buttons call it.
	 */
	private ConfigController controller;
	private ConfigBean bean;
	/**
	 * False until OK is pressed and cleared again by a confirmed cancel; the caller reads it after
	 * the dialog is hidden.
	 */
	private boolean submitted = false;
	/**
	 * Guards bindingGroup.bind so that the group is bound only on the first setBean.
	 */
	private boolean bound = false;

	private BindingGroup bindingGroup = new BindingGroup();
	private JTabbedPane tabs = new JTabbedPane();
	private JComboBox cmbPort = new JComboBox();
	private JComboBox cmbDisplayType = new JComboBox();

	public ConfigView(Frame parent, boolean modal, ConfigController controller) {
		this(parent, modal);
		this.controller = controller;
	}

	protected ConfigView(Frame parent, boolean modal) {
		super(parent, modal);
		// The window's close button goes to cancel through the listener below, so closing also
		// asks for confirmation.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle(FMInterface.getString("dialog.config_view.title"));
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				cancel();
			}
		});

		JPanel panel = addTab("dialog.setup.communication_panel");
		// Editable, so a port missing from the bean's list can be typed in; the typed text becomes
		// the selected item that is bound.
		cmbPort.setEditable(true);
		addRow(panel, "dialog.setup.comm_port", cmbPort);
		bind("communicationPort", cmbPort, "selectedItem");
		addText(panel, "dialog.setup.baud_rate", "baudRateString");
		addText(panel, "dialog.config_view.device_number", "deviceNumber");
		JTextField txtFirmware = addText(panel, "dialog.config_view.firmware_version", "firmwareVersion");
		// Shown only; its binding is still READ_WRITE, but the user cannot type into it.
		txtFirmware.setEditable(false);
		addCheck(panel, "dialog.config_view.low_level_log", "lowLevelLog");
		addButton(panel, "dialog.config_view.service", new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				runServiceModule();
			}
		});

		panel = addTab("dialog.config_view.paragon");
		// Not bound: setBean selects the bean's index and submit writes the chosen index back.
		addRow(panel, "dialog.setup.display_type", cmbDisplayType);
		addCheck(panel, "dialog.setup.elj", "electronicalJournal");
		addText(panel, "dialog.config_view.elj_dir", "electronicalJournalDir");
		addCheck(panel, "dialog.config_view.extended_closure", "extendedClosure");
		addCheck(panel, "dialog.config_view.print_commodity_code", "printCommodityCode");
		addCheck(panel, "dialog.config_view.print_payments_over_fm", "printPaymentsOverFm");
		addCheck(panel, "dialog.config_view.test_opened_paragon", "testOpenedParagonBeforeEveryOperation");
		addText(panel, "dialog.config_view.paragon_header_logo", "paragonHeaderLogo");
		addText(panel, "dialog.config_view.paragon_footer_logo", "paragonFooterLogo");
		addText(panel, "dialog.config_view.no_fm_header_logo", "noFmHeaderLogo");
		addText(panel, "dialog.config_view.no_fm_footer_logo", "noFmFooterLogo");

		panel = addTab("dialog.config_view.header");
		addText(panel, "dialog.config_view.double_char", "doubleChar");
		addText(panel, "dialog.config_view.header_1", "header1");
		addText(panel, "dialog.config_view.header_2", "header2");
		addText(panel, "dialog.config_view.header_3", "header3");
		addButton(panel, "dialog.config_view.initialize", new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				initHeader();
			}
		});

		panel = addTab("dialog.config_view.vat");
		addText(panel, "dialog.config_view.vat_a", "vatA");
		addText(panel, "dialog.config_view.vat_b", "vatB");
		addText(panel, "dialog.config_view.vat_c", "vatC");
		addText(panel, "dialog.config_view.vat_d", "vatD");
		addText(panel, "dialog.config_view.vat_e", "vatE");

		JButton btnOk = new JButton(FMInterface.getString("general.ok"));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				submit();
			}
		});
		JButton btnCancel = new JButton(FMInterface.getString("general.cancel"));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancel();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnOk);
		buttons.add(btnCancel);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	protected JPanel addTab(String key) {
		// Two columns, label then field, with as many rows as are added; the wrapper keeps the
		// grid at the top, so rows keep their natural height instead of stretching over the tab.
		JPanel panel = new JPanel(new GridLayout(0, 2, 5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.add(panel, BorderLayout.NORTH);
		tabs.addTab(FMInterface.getString(key), wrapper);
		return panel;
	}

	protected void addRow(JPanel panel, String key, JComponent field) {
		panel.add(new JLabel(FMInterface.getString(key)));
		panel.add(field);
	}

	protected void bind(String property, JComponent field, String fieldProperty) {
		// The source is this dialog and the path goes through its bean property, so when setBean
		// fires a bean change, the binding reads the field again from the new bean.
		bindingGroup.addBinding(Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this,
				ELProperty.create("${bean." + property + "}"), field, BeanProperty.create(fieldProperty)));
	}

	protected JTextField addText(JPanel panel, String key, String property) {
		JTextField field = new JTextField();
		addRow(panel, key, field);
		bind(property, field, "text");
		return field;
	}

	protected void addCheck(JPanel panel, String key, String property) {
		JCheckBox field = new JCheckBox();
		addRow(panel, key, field);
		bind(property, field, "selected");
	}

	protected void addButton(JPanel panel, String key, ActionListener listener) {
		JButton button = new JButton(FMInterface.getString(key));
		button.addActionListener(listener);
		// An empty label fills the label column, so the button lands in the field column.
		panel.add(new JLabel());
		panel.add(button);
	}

	protected void runServiceModule() {
		controller.runServiceModule(bean);
	}

	protected void initHeader() {
		controller.initHeader();
	}

	/**
	 * The combo boxes are filled from the bean; the display type is the index of its entry.
	 */
	public void setBean(ConfigBean bean) {
		ConfigBean oldValue = this.bean;
		this.bean = bean;
		// The old items are cleared so that a second setBean does not append to them.
		cmbPort.removeAllItems();
		cmbDisplayType.removeAllItems();
		if (bean != null) {
			for (String port : bean.getAvailablePorts()) {
				cmbPort.addItem(port);
			}
			for (String display : bean.getDisplays()) {
				cmbDisplayType.addItem(display);
			}
			// An index past the list is ignored, and the first display added stays selected,
			// because a combo box selects the first item added to it.
			if (bean.getDisplayType() < cmbDisplayType.getItemCount()) {
				cmbDisplayType.setSelectedIndex(bean.getDisplayType());
			}
		}
		// Bound here rather than in the constructor, so a subclass can add its own fields first.
		if (!bound) {
			bound = true;
			// Binding reads every bound property from the bean already set, and pack then sizes
			// the dialog to the filled fields.
			bindingGroup.bind();
			pack();
		}
		// Fired after the fields are filled, so the bindings, which watch this dialog's bean
		// property, switch to the new bean.
		firePropertyChange("bean", oldValue, bean);
	}

	public ConfigBean getBean() {
		return bean;
	}

	public boolean isSubmitted() {
		return submitted;
	}

	protected void submit() {
		// With nothing selected, for example when the bean has no displays, the bean's display
		// type is kept.
		if (cmbDisplayType.getSelectedIndex() >= 0) {
			bean.setDisplayType(cmbDisplayType.getSelectedIndex());
		}
		submitted = true;
		setVisible(false);
	}

	private void cancel() {
		// A result of 1 keeps the dialog open with its edits.
		if (MsgUtils.showYesNoDialog(FMInterface.getString("dialog.config_view.data_changed_really_can_exit"), this) == 1) {
			return;
		}
		// Only the flag is cleared; values the bindings already wrote into the bean stay there.
		submitted = false;
		setVisible(false);
	}
}
