/*
 * Panel for downloading the fiscal memory to a file chosen by the user. A path field and browse
 * button supply the target, and a button runs the download as a controller progress task. A
 * 20-pixel status label then shows a success or failure icon, with the controller's last error as
 * tooltip on failure. The controls are enabled only while the controller is connected to a version
 * 08 device.
 */
package sk.tallemex.pegas06.service.ui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import sk.tallemex.pegas06.service.Constant;
import sk.tallemex.pegas06.service.ProgressBarTask;
import sk.tallemex.pegas06.service.ProgressBarTaskListener;
import sk.tallemex.pegas06.service.ServiceBean;
import sk.tallemex.pegas06.service.ServiceController;
import sk.tallemex.pegas06.service.old.Localization;

public class ServiceFiscalMemorySmall extends JPanel implements ActionListener {
	private ServiceController controller;

	public ServiceFiscalMemorySmall(ServiceController controller) {
		this.controller = controller;
		initComponents();
	}

	private void initComponents() {
		this.setLayout(new MigLayout());

		panel5.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		// One column grows for the label and text field, and two fixed columns hold the button and
		// status label. The text field spans two columns so the browse button sits under the
		// status label.
		panel5.setLayout(new MigLayout("", "[grow,fill][pref!][pref!]",
				"[pref!][pref!]"));
		// Absolute placement at 5,5 with a fixed 400x85 size.
		this.add(panel5, "pos 5px 5px 400px 85px");

		panel5.add(lblDownloadJournalToFile);
		panel5.add(btnDownloadJournalToFile, "right");
		btnDownloadJournalToFile.addActionListener(this);

		lblDownloadJournalToFileStatus.setIcon(null);
		lblDownloadJournalToFileStatus.setToolTipText(null);
		// Fixed 20x20 so the icon appearing or vanishing does not shift the layout; wrap starts
		// the path row.
		panel5.add(lblDownloadJournalToFileStatus, "width 20:20:20, height 20:20:20, wrap");
		panel5.add(txtDownloadJournalToFile, "grow, span 2");
		panel5.add(btnDownloadJournalToFilePath);
		btnDownloadJournalToFilePath.addActionListener(this);
	}

	public void refreshData() {
		controller.getBean();
	}

	public void enableFields() {
		// Everything is disabled first, so any state other than connected plus version 08 leaves
		// all three controls off.
		this.btnDownloadJournalToFile.setEnabled(false);
		this.txtDownloadJournalToFile.setEnabled(false);
		this.btnDownloadJournalToFilePath.setEnabled(false);

		if (controller.isConnected() && controller.isVersion08()) {
			this.btnDownloadJournalToFile.setEnabled(true);
			this.txtDownloadJournalToFile.setEnabled(true);
			this.btnDownloadJournalToFilePath.setEnabled(true);
		}
	}

	public void installFm(ServiceBean bean, ProgressBarTaskListener listener) {
	}

	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == btnDownloadJournalToFile) {
			ProgressBarTask task = new ProgressBarTask() {
				// Routes FM communication progress to this task's listener and resets the block
				// counter to 0, 0 before the transfer starts.
				public void startTask(ProgressBarTaskListener listener) {
					controller.getFmCommunicationListener()
							.setProgressBarTaskListener(listener);
					// The old result icon is cleared so a stale success or failure is not shown
					// during a new run.
					lblDownloadJournalToFileStatus.setIcon(null);
					lblDownloadJournalToFileStatus.setToolTipText(null);

					String message = Localization.getString("service.message.save_fiscal_memory") + " ...";
					listener.progressChanged(message);
					controller.getFmCommunicationListener().setBlockNumber(0, 0);
					controller.getFmCommunicationListener().setMessage(message);

					// The target is read from the text field when the task runs.
					if (controller.saveFPAll(txtDownloadJournalToFile.getText(), controller.getFmCommunicationListener())) {
						lblDownloadJournalToFileStatus.setIcon(Constant.ICON_SUCCESS);
						lblDownloadJournalToFileStatus.setToolTipText(null);
					} else {
						lblDownloadJournalToFileStatus.setIcon(Constant.ICON_FAILURE);
						lblDownloadJournalToFileStatus.setToolTipText(controller.getLastError());
					}

					// Ends the progress in both the success and failure branches.
					listener.progressEnded();
				}
			};
			controller.runTask(task);
			// Runs after runTask returns, so the status reflects the device after the download.
			controller.reloadStatus();
		} else if (event.getSource() == btnDownloadJournalToFilePath) {
			String file = controller.selectFilePath();
			// A null result from the file chooser keeps the current path.
			if (file != null) {
				txtDownloadJournalToFile.setText(file);
			}
		}
	}

	private JPanel panel5 = new JPanel();

	private JLabel lblDownloadJournalToFile = new JLabel(Localization.getString("service.item.download_fiscal_memory_to_file") + ":");
	private JTextField txtDownloadJournalToFile = new JTextField();
	private JButton btnDownloadJournalToFile = new JButton(Localization.getString("service.action.setup"));
	private JLabel lblDownloadJournalToFileStatus = new JLabel();
	private JButton btnDownloadJournalToFilePath = new JButton("...");
}
