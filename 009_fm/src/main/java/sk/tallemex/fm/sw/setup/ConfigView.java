/*
 * Builds a modal four-tab dialog for communication, fiscal module, VAT and payments, whose text
 * fields and check boxes bind read-write through Beans Binding to properties of the bean held
 * here. The constructor lays out each tab with addTab, adds label and field rows through addText,
 * addCheck and addRow, and registers every binding in one BindingGroup through bind before binding
 * the group once. Callers install a bean with setBean, show the dialog, then read isSubmitted: OK
 * sets it true, while Cancel or the window close ask for confirmation and then set it false.
 */
package sk.tallemex.fm.sw.setup;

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
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jdesktop.beansbinding.AutoBinding.UpdateStrategy;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

import sk.tallemex.fm.FMInterface;
import sk.tallemex.utils.MsgUtils;

/**
 * Modal dialog that edits the software FM ConfigBean through Beans Binding. Every field binds to
 * "${bean.…}" on this dialog, so the fields follow whatever bean setBean installs.
 */
public class ConfigView extends JDialog {

	/**
	 * Used only by the initialize and reconfigure buttons.
	 */
	private ConfigController controller;
	private ConfigBean bean;
	/**
	 * Reset by cancel, so a dialog that was accepted once and cancelled the next time reports
	 * false.
	 */
	private boolean submitted = false;

	/**
	 * Every binding made by bind is added in the constructor before the single bindingGroup.bind()
	 * call.
	 */
	private BindingGroup bindingGroup = new BindingGroup();

	public ConfigView(Frame parent, boolean modal, ConfigController controller) {
		super(parent, modal);
		this.controller = controller;
		// The close box does nothing by itself; the listener below sends it to cancel, so closing
		// also asks for confirmation.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle(FMInterface.getString("dialog.config_view.title"));
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				cancel();
			}
		});
		JTabbedPane tabs = new JTabbedPane();

		JPanel panel = addTab(tabs, "dialog.setup.communication_panel");
		addCheck(panel, "dialog.config_view.printer_emulation", "printerEmulation");
		addText(panel, "dialog.setup.comm_port", "communicationPort");
		addText(panel, "dialog.setup.baud_rate", "baudRateString");

		panel = addTab(tabs, "dialog.config_view.fm");
		addText(panel, "dialog.config_view.dkp", "dkp");
		addText(panel, "dialog.config_view.sn", "sn");
		addText(panel, "dialog.config_view.ico", "ico");
		addText(panel, "dialog.config_view.dic", "dic");
		addText(panel, "dialog.config_view.icdph", "icdph");
		// The header spans several lines, so it gets a five-row text area in a scroll pane; the
		// row shows the scroll pane while the binding targets the text area itself.
		JTextArea txtHeader = new JTextArea(5, 20);
		addRow(panel, "dialog.config_view.header", new JScrollPane(txtHeader));
		bind("header", txtHeader, "text");
		addButton(panel, "dialog.config_view.initialize", true);
		addButton(panel, "dialog.config_view.reconfigure", false);

		panel = addTab(tabs, "dialog.config_view.vat");
		addText(panel, "dialog.config_view.vat_a", "vatA");
		addText(panel, "dialog.config_view.vat_b", "vatB");
		addText(panel, "dialog.config_view.vat_c", "vatC");
		addText(panel, "dialog.config_view.vat_d", "vatD");
		addText(panel, "dialog.config_view.vat_e", "vatE");

		panel = addTab(tabs, "dialog.config_view.payments");
		// Each of the five ids adds three rows, e.g. id 16 binds payment16Name, payment16Overpay
		// and payment16SmallestCoin, so the bean needs those three properties for every listed id.
		for (String id : new String[] { "1", "2", "3", "4", "16" }) {
			addText(panel, "dialog.config_view.payment_name", "payment" + id + "Name");
			addCheck(panel, "dialog.config_view.payment_overpay", "payment" + id + "Overpay");
			addText(panel, "dialog.config_view.payment_smallest_coin", "payment" + id + "SmallestCoin");
		}

		JButton btnOk = new JButton(FMInterface.getString("general.ok"));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The read-write bindings have already put the edits into the bean, so OK only
				// records the result and hides the dialog.
				submitted = true;
				setVisible(false);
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
		// The bean is still null here. The fields fill in when setBean fires its property change.
		bindingGroup.bind();
		pack();
	}

	private JPanel addTab(JTabbedPane tabs, String key) {
		// Two columns, label then field, with as many rows as are added; sitting at the top of a
		// BorderLayout wrapper keeps the rows at their preferred height, and the scroll pane
		// handles a short tab.
		JPanel panel = new JPanel(new GridLayout(0, 2, 5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.add(panel, BorderLayout.NORTH);
		tabs.addTab(FMInterface.getString(key), new JScrollPane(wrapper));
		return panel;
	}

	private void addRow(JPanel panel, String key, JComponent field) {
		panel.add(new JLabel(FMInterface.getString(key)));
		panel.add(field);
	}

	/**
	 * The source is this dialog with the path ${bean.property}, not the bean, so the binding
	 * follows the "bean" property change; e.g. bind("vatA", field, "text") ties the field's text
	 * to the current bean's vatA.
	 */
	private void bind(String property, JComponent field, String fieldProperty) {
		bindingGroup.addBinding(Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this,
				ELProperty.create("${bean." + property + "}"), field, BeanProperty.create(fieldProperty)));
	}

	private void addText(JPanel panel, String key, String property) {
		JTextField field = new JTextField();
		addRow(panel, key, field);
		bind(property, field, "text");
	}

	private void addCheck(JPanel panel, String key, String property) {
		JCheckBox field = new JCheckBox();
		addRow(panel, key, field);
		bind(property, field, "selected");
	}

	/**
	 * The button saves a new Fm record from the current values at once, even if the dialog is
	 * later cancelled.
	 */
	private void addButton(JPanel panel, String key, final boolean fiscalized) {
		JButton button = new JButton(FMInterface.getString(key));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The flag goes straight to reinitFM: true from Initialize, false from
				// Reconfigure.
				controller.reinitFM(fiscalized);
			}
		});
		// The empty label fills the left grid cell so the button lands in the right column.
		panel.add(new JLabel());
		panel.add(button);
	}

	private void cancel() {
		// A result of 1 keeps the dialog open with its edits.
		if (MsgUtils.showYesNoDialog(FMInterface.getString("dialog.config_view.data_changed_really_can_exit"), this) == 1) {
			return;
		}
		// Any other answer drops the result and hides the dialog.
		submitted = false;
		setVisible(false);
	}

	/**
	 * Firing "bean" makes every ${bean.…} binding re-read from the new bean; an equal non-null
	 * bean fires nothing, since firePropertyChange skips equal old and new values.
	 */
	public void setBean(ConfigBean bean) {
		ConfigBean oldValue = this.bean;
		this.bean = bean;
		firePropertyChange("bean", oldValue, bean);
	}

	public ConfigBean getBean() {
		return bean;
	}

	/**
	 * Meaningful once the modal setVisible(true) returns; true only when OK closed the dialog
	 * last.
	 */
	public boolean isSubmitted() {
		return submitted;
	}
}
