/*
 * Extends the pegas06 configuration dialog with a closure tab whose combo box binds to the bean's
 * closureType, and sends the service-module and header actions to the pegas08 controller.
 */
package sk.tallemex.fm.bowa.pegas08.setup;

import java.awt.Frame;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * The pegas06 dialog with the closure type added; its buttons act through the pegas08 controller.
 */
public class ConfigView extends sk.tallemex.fm.bowa.pegas06.setup.ConfigView {

	private ConfigController controller;
	private JComboBox cmbClosureType = new JComboBox();

	public ConfigView(Frame parent, boolean modal, ConfigController controller) {
		super(parent, modal);
		this.controller = controller;
		JPanel panel = addTab("dialog.config_view.closure");
		addRow(panel, "dialog.config_view.closure_type", cmbClosureType);
		bind("closureType", cmbClosureType, "selectedItem");
	}

	@Override
	protected void runServiceModule() {
		controller.runServiceModule((ConfigBean) getBean());
	}

	@Override
	protected void initHeader() {
		controller.initHeader();
	}

	@Override
	public void setBean(sk.tallemex.fm.bowa.pegas06.setup.ConfigBean bean) {
		// The choices are refilled from the pegas08 bean before super.setBean, so a bound closure
		// type can be selected; a non-editable JComboBox ignores a selected item not in its list,
		// and any other bean class fails the cast.
		cmbClosureType.removeAllItems();
		for (Integer closureType : ((ConfigBean) bean).getClosureTypes()) {
			cmbClosureType.addItem(closureType);
		}
		super.setBean(bean);
	}
}
