/*
 * Abstract frame base that adds a status toolbar at the bottom showing FM state, device mode, FM
 * version and the application version. Subclasses call initComponents to place the toolbar and
 * call refreshStatus with a ServiceBean to update the labels.
 */
package sk.tallemex.pegas06.service.ui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import sk.tallemex.pegas06.service.Constant;
import sk.tallemex.pegas06.service.ServiceBean;
import sk.tallemex.pegas06.service.old.Localization;

public abstract class ServiceFrame extends JFrame implements ServiceWindow {
	protected void initComponents() {
		this.add(toolbar, BorderLayout.SOUTH);
		// Six fixed columns for three title/value pairs, then a growing column and a final fixed
		// one. lblAppVersion skips the growing column, so it lands at the right edge.
		toolbar.setLayout(new MigLayout("", "[pref!][pref!][pref!][pref!][pref!][pref!][grow,fill][pref!]", "[pref!]"));

		toolbar.add(lblFmStateTitle);
		toolbar.add(lblFmState, "width 100:100:100");
		toolbar.add(lblModeTitle);
		toolbar.add(lblMode, "width 100:100:100");
		toolbar.add(lblFmVersionTitle);
		toolbar.add(lblFmVersion, "width 100:100:100");
		toolbar.add(lblAppVersion, "skip 1");
	}

	public void refreshStatus(ServiceBean bean) {
		// A device state of 3 displays as "S3".
		lblFmState.setText("S" + bean.getDeviceState());
		// The mode is trimmed before comparison: "0" maps to training, "1" to sale, and any other
		// value clears the label.
		if (bean.getDeviceMode().trim().equals("0")) {
			lblMode.setText(Localization.getString("service.toolbar.mode.training"));
		} else if (bean.getDeviceMode().trim().equals("1")) {
			lblMode.setText(Localization.getString("service.toolbar.mode.sale"));
		} else {
			lblMode.setText("");
		}
		lblFmVersion.setText(bean.getFmVersion());
	}

	public Component getComponent() {
		return this;
	}

	private JPanel toolbar = new JPanel();
	private JLabel lblFmStateTitle = new JLabel(Localization.getString("service.toolbar.fm_state") + ":");
	private JLabel lblFmState = new JLabel();
	private JLabel lblModeTitle = new JLabel(Localization.getString("service.toolbar.mode") + ":");
	private JLabel lblMode = new JLabel();
	private JLabel lblFmVersionTitle = new JLabel(Localization.getString("service.toolbar.fm_version") + ":");
	private JLabel lblFmVersion = new JLabel();
	private JLabel lblAppVersion = new JLabel(Localization.getString("service.toolbar.app_version") + ":" + Constant.VERSION);
}
