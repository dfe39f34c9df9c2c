/*
 * Base for modal service dialogs, built from a Dialog or a Frame owner, that adds a status bar
 * along the bottom edge. The bar shows fiscal memory state, device mode, fiscal memory version and
 * the application version. Subclasses call initComponents to place the bar, then refreshStatus to
 * fill it from a ServiceBean.
 */
package sk.tallemex.pegas06.service.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import sk.tallemex.pegas06.service.Constant;
import sk.tallemex.pegas06.service.ServiceBean;
import sk.tallemex.pegas06.service.old.Localization;

@SuppressWarnings("serial")
public abstract class ServiceDialog extends JDialog implements ServiceWindow {
	//toolbar
	private JPanel toolbar = new JPanel();
	private JLabel lblFmStateTitle = new JLabel(Localization.getString("service.toolbar.fm_state") + ":");
	private JLabel lblFmState = new JLabel();

	private JLabel lblModeTitle = new JLabel(Localization.getString("service.toolbar.mode") + ":");
	private JLabel lblMode = new JLabel();

	private JLabel lblFmVersionTitle = new JLabel(Localization.getString("service.toolbar.fm_version") + ":");
	private JLabel lblFmVersion = new JLabel();
	
	//toolbar
	private JLabel  lblAppVersion = new JLabel(Localization.getString("service.toolbar.app_version") + ":" + Constant.VERSION);

	public ServiceDialog(Dialog owner) {
		// The true flag makes the dialog modal, so input to the owner window is blocked while it
		// is open.
		super(owner, true);
	}
	
	public ServiceDialog(Frame owner) {
		super(owner, true);
	}
	
	protected void initComponents() {
		
		// The dialog's content pane uses BorderLayout by default, so SOUTH pins the bar to the
		// bottom edge.
		add(toolbar, BorderLayout.SOUTH);
		toolbar.setLayout(new MigLayout(
		"",
		"[pref!][pref!][pref!][pref!][pref!][pref!][grow,fill][pref!]",
		"[pref!]"));
		{
			toolbar.add(lblFmStateTitle);
			toolbar.add(lblFmState, "width 100:100:100");
			
			toolbar.add(lblModeTitle);
			toolbar.add(lblMode, "width 100:100:100");
			
			toolbar.add(lblFmVersionTitle);
			toolbar.add(lblFmVersion, "width 100:100:100");
			
			// Skipping the grow column pushes the application version to the far right of the bar.
			toolbar.add(lblAppVersion, "skip 1");
		}
	}
	
	public void refreshStatus(ServiceBean bean) {
		// The state is shown with an S prefix, so a state of 3 reads "S3".
		lblFmState.setText("S" + bean.getDeviceState());
		
		// The mode is trimmed, so " 1" still matches. Any value other than "0" or "1" blanks the
		// label. getDeviceMode must not return null, because trim is called on it.
		if (bean.getDeviceMode().trim().equals("0")) {
			lblMode.setText(Localization.getString("service.toolbar.mode.training"));
		} else
		if (bean.getDeviceMode().trim().equals("1")) {
			lblMode.setText(Localization.getString("service.toolbar.mode.sale"));
		} else {
			lblMode.setText("");
		}
		
		lblFmVersion.setText(bean.getFmVersion());
	}
	
	/**
	 * Returns the dialog itself, so callers that use the ServiceWindow interface can treat it as a
	 * plain AWT component.
	 */
	public Component getComponent() {
		return this;
	}

}
