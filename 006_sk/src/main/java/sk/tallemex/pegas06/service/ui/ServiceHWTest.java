/*
 * Builds a service tab of four bordered boxes whose buttons run device operations through the
 * shared ServiceController: software reset, RAM read, backup read and restore, and a selectable
 * test. Each click in actionPerformed wraps the controller call in a ProgressBarTask that first
 * points the controller's communication listener at the task's progress listener, then marks the
 * button's status label with a success or failure icon. On failure the label's tooltip holds the
 * controller's last error. refreshData clears the text and status labels and refills both option
 * lists, and enableFields turns controls on only for a connected admin session.
 */
package sk.tallemex.pegas06.service.ui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import sk.tallemex.pegas06.service.Constant;
import sk.tallemex.pegas06.service.ProgressBarTask;
import sk.tallemex.pegas06.service.ProgressBarTaskListener;
import sk.tallemex.pegas06.service.ServiceBean;
import sk.tallemex.pegas06.service.ServiceController;
import sk.tallemex.pegas06.service.old.Localization;

/**
 * Panel for manipulation of data in Firmware
 * 
 */
public class ServiceHWTest extends JPanel implements ActionListener {

	/**
	 * Controler for Service
	 */
	private ServiceController controller;
	

	/**
	 * Keeps the controller for all later calls and lays out the components; both option lists stay
	 * empty until refreshData runs.
	 */
	public ServiceHWTest(ServiceController newController) {
		controller = newController;
		initComponents();
	}

	/**
	 * Creates UI components.
	 */
	private void initComponents() {
		// Each of the four boxes is placed with an absolute pos x1 y1 x2 y2 constraint, so these
		// column and row specs do not decide where the boxes go; pref! fixes a column or row at
		// its preferred size and grow,fill lets it take leftover space.
		setLayout(new MigLayout("","[grow,fill][pref!]","[pref!][pref!][pref!][pref!][pref!][grow,fill]"));
		
		panel1.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		panel1.setLayout(new MigLayout("","[grow,fill][pref!]","[grow,fill][pref!]"));
		// Right-hand box from (400,5) to (785,465): the text area spans both columns of the first
		// row and fills it, and the path field and its chooser button sit below it.
		add(panel1,"pos 400px 5px 785px 465px");
		panel1.add(new JScrollPane(txtData),"span 2,grow, wrap");
		panel1.add(txtDownloadToFile);
		panel1.add(btnDownloadToFile);
		// This panel is the listener for all six buttons, and actionPerformed tells them apart by
		// comparing the event source by identity.
		btnDownloadToFile.addActionListener(this);

		panel2.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		panel2.setLayout(new MigLayout("","[pref!][pref!][grow,fill]","[grow,fill]"));
		// Top-left strip from (5,5) to (395,45) holding the reset and RAM read buttons, each
		// followed by its status label.
		add(panel2,"pos 5px 5px 395px 45px");
		
		panel2.add(btnSwReset);
		btnSwReset.addActionListener(this);
		// width and height 20:20:20 set minimum, preferred and maximum to 20 px, so the label
		// keeps a fixed square slot whether or not it shows an icon.
		panel2.add(lblSwResetStatus,"width 20:20:20, height 20:20:20");
		lblSwResetStatus.setIcon(null);
		lblSwResetStatus.setToolTipText(null);
		panel2.add(btnGetRamMP);
		btnGetRamMP.addActionListener(this);
		panel2.add(lblGetRamMPStatus,"width 20:20:20, height 20:20:20");
		lblGetRamMPStatus.setIcon(null);
		lblGetRamMPStatus.setToolTipText(null);
	
		panel3.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		panel3.setLayout(new MigLayout("","[pref!][pref!][grow,fill]","[pref!][grow,fill]"));
		// Backup box from (5,50) to (395,115): the restore button is on the first row, which wraps
		// after its status label, and the page list and read button are on the second row.
		add(panel3,"pos 5px 50px 395px 115px");
		panel3.add(lblGetBackup);
		panel3.add(btnRestoreBackup);
		btnRestoreBackup.addActionListener(this);
		panel3.add(lblRestoreBackupStatus,"width 20:20:20, height 20:20:20, wrap");
		lblRestoreBackupStatus.setIcon(null);
		lblRestoreBackupStatus.setToolTipText(null);
		panel3.add(comboGetBackup,"grow");
		panel3.add(btnGetBackup);
		btnGetBackup.addActionListener(this);
		panel3.add(lblGetBackupStatus,"width 20:20:20, height 20:20:20");
		lblGetBackupStatus.setIcon(null);
		lblGetBackupStatus.setToolTipText(null);
				
		
		panel4.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		panel4.setLayout(new MigLayout("","[pref!][pref!][pref!][grow,fill]","[grow,fill]"));
		// Test box from (5,120) to (395,150); the index chosen in this list is what
		// actionPerformed passes to testFm.
		add(panel4,"pos 5px 120px 395px 150px");
		panel4.add(lblTestFm);
		panel4.add(comboTestFm,"grow");
		panel4.add(btnTestFm);
		btnTestFm.addActionListener(this);
		panel4.add(lblTestFmStatus,"width 20:20:20, height 20:20:20");
		lblTestFmStatus.setIcon(null);
		lblTestFmStatus.setToolTipText(null);
	}

	/**
	 * Reset all data in UI components with proper data from Java.
	 */
	public void refreshData() {

		// initialize Pegas06 FM data and status
		controller.getBean();
		// The area is read-only because it only displays data fetched by the backup and RAM read
		// actions.
		txtData.setText("");
		txtData.setEditable(false);
		// An empty path field sends later backup and RAM reads to the text area instead of to a
		// file.
		txtDownloadToFile.setText("");
		// Clearing both icon and tooltip on every status label removes results left over from
		// earlier actions.
		lblSwResetStatus.setIcon(null);
		lblSwResetStatus.setToolTipText(null);
		lblGetRamMPStatus.setIcon(null);
		lblGetRamMPStatus.setToolTipText(null);
		lblRestoreBackupStatus.setIcon(null);
		lblRestoreBackupStatus.setToolTipText(null);
		lblGetBackupStatus.setIcon(null);
		lblGetBackupStatus.setToolTipText(null);
		lblTestFmStatus.setIcon(null);
		lblTestFmStatus.setToolTipText(null);
		// The list order must match the numeric prefixes, because the selected index, not the
		// text, is sent to the controller: picking "3 - ..." gives index 3. A DefaultComboBoxModel
		// built from a non-empty array selects its first item, so index 0 (all pages) is the
		// default after each refresh.
		comboGetBackup.setModel(new DefaultComboBoxModel<String>(new String[] {
				"0 - " + Localization.getString("service.action.get_backup.all_pages"), 
				"1 - " + Localization.getString("service.action.get_backup.page_1"), 
				"2 - " + Localization.getString("service.action.get_backup.page_2"), 
				"3 - " + Localization.getString("service.action.get_backup.page_3"),
				"4 - " + Localization.getString("service.action.get_backup.page_4"), 
				"5 - " + Localization.getString("service.action.get_backup.page_5"),
				"6 - " + Localization.getString("service.action.get_backup.page_6"), 
				"7 - " + Localization.getString("service.action.get_backup.page_7"),
				"8 - " + Localization.getString("service.action.get_backup.page_8")
		}));

		// The same index rule applies here: index 0 requests all tests and 1 to 8 request a single
		// test. For example, choosing the fifth entry sends 4 to testFm.
		comboTestFm.setModel(new DefaultComboBoxModel<String>(new String[] {
				"0 - " + Localization.getString("service.action.test_fm.all_test"),
				"1 - " + Localization.getString("service.action.test_fm.printer"),
				"2 - " + Localization.getString("service.action.test_fm.display_1"), 
				"3 - " + Localization.getString("service.action.test_fm.display_2"), 
				"4 - " + Localization.getString("service.action.test_fm.backup_memory"),
				"5 - " + Localization.getString("service.action.test_fm.elj"),
				"6 - " + Localization.getString("service.action.test_fm.fiscal_memory"),
				"7 - " + Localization.getString("service.action.test_fm.real_time_counter"),
				"8 - " + Localization.getString("service.action.test_fm.fiscal_memory_data_consistency")
		}));
		
	}

	/**
	 * Enables/Disables all UI components to value which correspond with
	 * application state.
	 */
	public void enableFields() {
		// initialize global
		txtData.setEnabled(false);
		// Every control is switched off first, so a lost connection or lost admin rights leave
		// nothing enabled; the block below turns them back on only when both checks pass.
		txtDownloadToFile.setEnabled(false);
		btnDownloadToFile.setEnabled(false);
		btnSwReset.setEnabled(false);
		btnGetRamMP.setEnabled(false);
		btnRestoreBackup.setEnabled(false);
		btnGetBackup.setEnabled(false);
		comboGetBackup.setEnabled(false);
		btnTestFm.setEnabled(false);
		comboTestFm.setEnabled(false);
		// initialize panel depend on connection status
		if (controller.isConnected() && (controller.isAdmin())) {
			txtData.setEnabled(true);
			txtDownloadToFile.setEnabled(true);
			btnDownloadToFile.setEnabled(true);
			btnSwReset.setEnabled(true);
			btnGetRamMP.setEnabled(true);
			btnRestoreBackup.setEnabled(true);
			btnGetBackup.setEnabled(true);
			comboGetBackup.setEnabled(true);
			btnTestFm.setEnabled(true);
			comboTestFm.setEnabled(true);
		}
	}

	/**
	 * This action is not supported - firmware installation.
	 */
	public void installFm(ServiceBean bean, ProgressBarTaskListener monitor) {
		// unsupported action
	}
	
	/**
	 * Controls all user actions for UI components.
	 */
	public void actionPerformed(ActionEvent e) {
		// initialize Pegas06 FM data and status
		controller.getBean();
		if (e.getSource() == btnDownloadToFile) {
			// A null result from the chooser leaves the current path in place; any other result
			// becomes the destination for later backup and RAM reads.
			String filePath = controller.selectFilePath();
			if (filePath!=null) {
				txtDownloadToFile.setText(filePath);
			}
		} else if (e.getSource() == btnTestFm) {
			// The task reports the working message and hands its listener and message to the
			// controller's communication listener, with block numbers set to 0,0. It then runs the
			// test with the chosen index, marks the status label and ends progress.
			ProgressBarTask task = new ProgressBarTask() {
				public void startTask(ProgressBarTaskListener listener) {
					String message = Localization.getString("service.message.working")+" ...";
			        listener.progressChanged(message );
			        // start data transmission monitoring
			        controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
			        controller.getFmCommunicationListener().setBlockNumber(0,0);
			        controller.getFmCommunicationListener().setMessage(message );
			        // Success shows the success icon with no tooltip; failure shows the failure
			        // icon with the controller's last error as tooltip, so hovering the icon
			        // explains the failure.
			        if (controller.testFm(comboTestFm.getSelectedIndex(), controller.getFmCommunicationListener())) {
			        	lblTestFmStatus.setIcon(Constant.ICON_SUCCESS);
						lblTestFmStatus.setToolTipText(null);
					} else {
			        	lblTestFmStatus.setIcon(Constant.ICON_FAILURE);
			        	lblTestFmStatus.setToolTipText(controller.getLastError());
					}
			        listener.progressEnded();
				}
			};
			// reloadStatus is called as soon as runTask returns, in this branch and in every other
			// operation branch.
			controller.runTask(task);
			controller.reloadStatus();
		} else if (e.getSource() == btnSwReset) {
			ProgressBarTask task = new ProgressBarTask() {
				public void startTask(ProgressBarTaskListener listener) {
					String message = Localization.getString("service.message.working")+" ...";
			        listener.progressChanged(message);
			        // start data transmission monitoring
			        controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
			        controller.getFmCommunicationListener().setBlockNumber(0,0);
			        controller.getFmCommunicationListener().setMessage(message);
					// Follows the same task pattern as the test branch; the reset takes no input
					// besides the communication listener.
					if (controller.swReset(controller.getFmCommunicationListener())) {
			        	lblSwResetStatus.setIcon(Constant.ICON_SUCCESS);
						lblSwResetStatus.setToolTipText(null);
					} else {
			        	lblSwResetStatus.setIcon(Constant.ICON_FAILURE);
			        	lblSwResetStatus.setToolTipText(controller.getLastError());
					}
					listener.progressEnded();
				}
			};
			controller.runTask(task);
			controller.reloadStatus();
		}  else if (e.getSource() == btnRestoreBackup) {
			ProgressBarTask task = new ProgressBarTask() {
				public void startTask(ProgressBarTaskListener listener) {
					String message = Localization.getString("service.message.working") + " ...";
			        listener.progressChanged(message);
			        // start data transmission monitoring
			        controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
			        controller.getFmCommunicationListener().setBlockNumber(0,0);
			        controller.getFmCommunicationListener().setMessage(message);
					// Restore takes no page or file argument from this panel; only the
					// communication listener is passed.
					if (controller.restoreBackup(controller.getFmCommunicationListener())) {
			        	lblRestoreBackupStatus.setIcon(Constant.ICON_SUCCESS);
			        	lblRestoreBackupStatus.setToolTipText(null);
					} else {
			        	lblRestoreBackupStatus.setIcon(Constant.ICON_FAILURE);
			        	lblRestoreBackupStatus.setToolTipText(controller.getLastError());
					}
					listener.progressEnded();
				}
			};
			controller.runTask(task);
			controller.reloadStatus();
		} else if (e.getSource() == btnGetBackup) {
			ProgressBarTask task = new ProgressBarTask() {
				public void startTask(ProgressBarTaskListener listener) {
					String message = Localization.getString("service.message.working")+" ...";
			        listener.progressChanged(message);
			        // start data transmission monitoring
			        controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
			        controller.getFmCommunicationListener().setBlockNumber(0,0);
			        controller.getFmCommunicationListener().setMessage(message);
			        StringBuilder data = new StringBuilder();
			        // A blank or whitespace-only path, e.g. "  ", means the backup is shown in the
			        // text area. Any other text is taken as the file path and passed to saveBackup
			        // untrimmed.
			        if (txtDownloadToFile.getText().trim().equals("")) {
						// get backup to UI
						if (controller.getBackup(data, comboGetBackup.getSelectedIndex(),
								controller.getFmCommunicationListener())) {
				        	// On success the text area shows the StringBuilder that getBackup
				        	// filled.
				        	lblGetBackupStatus.setIcon(Constant.ICON_SUCCESS);
				        	lblGetBackupStatus.setToolTipText(null);
							// show backup on screen
							txtData.setText(data.toString());
						} else {
				        	lblGetBackupStatus.setIcon(Constant.ICON_FAILURE);
				        	lblGetBackupStatus.setToolTipText(controller.getLastError());
							// A failed read clears the area so older data cannot be mistaken for
							// this result.
							txtData.setText("");
						}
					} else {
						// get backup to file
						if (controller.saveBackup(comboGetBackup.getSelectedIndex(), txtDownloadToFile.getText(), 
								controller.getFmCommunicationListener())) {
				        	// When saving to a file the area is cleared on both outcomes, since
				        	// the data is not shown on screen.
				        	lblGetBackupStatus.setIcon(Constant.ICON_SUCCESS);
				        	lblGetBackupStatus.setToolTipText(null);
							txtData.setText("");
						} else {
				        	lblGetBackupStatus.setIcon(Constant.ICON_FAILURE);
				        	lblGetBackupStatus.setToolTipText(controller.getLastError());
							txtData.setText("");
						}
					}
					listener.progressEnded();
				}
			};
			controller.runTask(task);
			controller.reloadStatus();
		}  else if (e.getSource() == btnGetRamMP) {
			ProgressBarTask task = new ProgressBarTask() {
				public void startTask(ProgressBarTaskListener listener) {
					String message = Localization.getString("service.message.working")+" ...";
			        listener.progressChanged(message);
			        // start data transmission monitoring
			        controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
			        controller.getFmCommunicationListener().setBlockNumber(0,0);
			        controller.getFmCommunicationListener().setMessage(message);
			        StringBuilder data = new StringBuilder();
			        // Uses the same screen-or-file routing as the backup branch, but the RAM read
			        // takes no page index.
			        if (txtDownloadToFile.getText().trim().equals("")) {
						// get RamMP to UI
						if (controller.getRamMP(data,
								controller.getFmCommunicationListener())) {
				        	lblGetRamMPStatus.setIcon(Constant.ICON_SUCCESS);
				        	lblGetRamMPStatus.setToolTipText(null);
							// show RamMP on screen
							txtData.setText(data.toString());
						} else {
				        	lblGetRamMPStatus.setIcon(Constant.ICON_FAILURE);
				        	lblGetRamMPStatus.setToolTipText(controller.getLastError());
							txtData.setText("");
						}
					} else {
						// get RamMP to file
						if (controller.saveRamMP(txtDownloadToFile.getText(),
								controller.getFmCommunicationListener())) {
				        	// Unlike the backup file branch, saving RAM data to a file leaves the
				        	// text area as it was.
				        	lblGetRamMPStatus.setIcon(Constant.ICON_SUCCESS);
				        	lblGetRamMPStatus.setToolTipText(null);
						} else {
				        	lblGetRamMPStatus.setIcon(Constant.ICON_FAILURE);
				        	lblGetRamMPStatus.setToolTipText(controller.getLastError());
						}
					}
					listener.progressEnded();
				}
			};
			controller.runTask(task);
			controller.reloadStatus();
		}

	}

	// Service panel
	private JPanel panel1 = new JPanel();
	/**
	 * Field initializers run before the constructor body, so every component below already exists
	 * when initComponents uses it, even though the fields are declared last.
	 */
	private JTextArea txtData = new JTextArea();
	
	private JPanel panel2 = new JPanel();
	private JButton btnSwReset = new JButton(Localization.getString("service.action.sw_reset"));
	private JLabel lblSwResetStatus = new JLabel();
	private JButton btnGetRamMP = new JButton(Localization.getString("service.action.get_rammp"));
	private JLabel lblGetRamMPStatus = new JLabel();

	private JPanel panel3 = new JPanel();
	private JLabel lblGetBackup = new JLabel(Localization.getString("service.item.get_backup"));
	/**
	 * Raw combo box whose model is replaced on each refreshData.
	 */
	private JComboBox comboGetBackup = new JComboBox();
	private JButton btnGetBackup = new JButton(Localization.getString("service.action.get_backup"));
	private JLabel lblGetBackupStatus = new JLabel();
	private JButton btnRestoreBackup = new JButton(Localization.getString("service.action.restore_backup"));
	private JLabel lblRestoreBackupStatus = new JLabel();

	private JPanel panel4 = new JPanel();
	private JLabel lblTestFm = new JLabel(Localization.getString("service.item.test_fm"));
	private JComboBox comboTestFm = new JComboBox();
	private JButton btnTestFm = new JButton(Localization.getString("service.action.test_fm"));
	private JLabel lblTestFmStatus = new JLabel();

	/**
	 * Holds the destination path; whether its text is blank decides between screen and file output
	 * for backup and RAM reads.
	 */
	private JTextField txtDownloadToFile = new JTextField();
	private JButton btnDownloadToFile = new JButton("...");

}
