/*
 * Service panel that loads a fiscal memory binary file named by a path, shows its header text, and
 * lists journal data from it either by date range or by number range. Five bordered sub-panels sit
 * at fixed coordinates: the file entry at top left, the header text below it, the date and number
 * queries along the bottom, and a shared result area at top right. Each button press goes through
 * actionPerformed. The load and both queries are wrapped in a ProgressBarTask, handed to the
 * controller's runTask, and followed by reloadStatus. All work goes through one FiscalMemoryBin,
 * which returns success as a boolean, writes its output text into a StringBuilder and gives
 * getLastError for the failure tooltip.
 */
package sk.tallemex.pegas06.service.ui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXDatePicker;

import sk.tallemex.pegas06.service.Constant;
import sk.tallemex.pegas06.service.FiscalMemoryBin;
import sk.tallemex.pegas06.service.ProgressBarTask;
import sk.tallemex.pegas06.service.ProgressBarTaskListener;
import sk.tallemex.pegas06.service.ServiceBean;
import sk.tallemex.pegas06.service.ServiceController;
import sk.tallemex.pegas06.service.old.Localization;

@SuppressWarnings("serial")
public class ServiceBinFiscalMemory extends JPanel implements ActionListener {
	/**
	 * One instance serves the file load and both journal queries, and its getLastError is read
	 * straight after each failed call, so the tooltip shows the error of that call.
	 */
	private FiscalMemoryBin binController = new FiscalMemoryBin();
	private ServiceController controller;

	private JFileChooser chooser = null;

	//fiscal memory file Bin
	private JPanel panel1 = new JPanel();
	private JLabel lblBinFile = new JLabel(Localization.getString("service.item.fiscal_memory_bin_filename") + ":");
	private JTextField txtBinFile = new JTextField();
	private JLabel lblBinFileStatus = new JLabel();
	private JButton btnBinFile = new JButton(Localization.getString("service.action.load_bin"));
	private JButton btnBinFilePath = new JButton("...");
	
	//fiscal memory header
	private JPanel panel2 = new JPanel();
	private JTextArea txtFmHeader = new JTextArea();
	
	//fiscal journal from number
	private JPanel panel4 = new JPanel();
	private JLabel lblJournalFrom2 = new JLabel(Localization.getString("service.item.journal_from") + ":");
	private JLabel lblJournalTo2 = new JLabel(Localization.getString("service.item.journal_to") + ":");
	private JLabel lblJournalType2 = new JLabel(Localization.getString("service.item.journal_type"));
	/**
	 * The selected index of this combo is passed unchanged to loadDU, so the order of entries set
	 * in refreshData decides the journal type: the first entry gives 0 and the second gives 1.
	 */
	private JComboBox comboJournalType2 = new JComboBox();
	private JSpinner spinJournalFrom2 = new JSpinner();
	private JSpinner spinJournalTo2 = new JSpinner();
	private JButton btnShowJournal2 = new JButton(Localization.getString("service.action.show_fp"));
	private JLabel lblShowJournal2Status = new JLabel();

	//fiscal journal date
	private JPanel panel3 = new JPanel();
	private JLabel lblJournalFrom1 = new JLabel(Localization.getString("service.item.journal_from") + ":");
	private JLabel lblJournalTo1 = new JLabel(Localization.getString("service.item.journal_to") + ":");
	private JLabel lblJournalType1 = new JLabel(Localization.getString("service.item.journal_type"));
	private JComboBox comboJournalType1 = new JComboBox();
	private JXDatePicker dateJournalFrom1 = new JXDatePicker();
	private JXDatePicker dateJournalTo1 = new JXDatePicker();
	private JButton btnShowJournal1 = new JButton(Localization.getString("service.action.show_fp"));
	private JLabel lblShowJournal1Status = new JLabel();
	
	private JPanel panel5 = new JPanel();
	private JTextArea txtData = new JTextArea();

	public ServiceBinFiscalMemory(ServiceController controller) {
		this.controller = controller;
		initComponents();
	}

	private void initComponents() {
		setLayout(new MigLayout());
		
		panel1.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		panel1.setLayout(new MigLayout(
				"",
				"[grow,fill][pref!][pref!]",
				"[pref!][pref!]"));
		// MigLayout pos takes x, y, x2, y2, so this panel fills the box from (5,5) to (390,85)
		// instead of flowing with the others.
		add(panel1, "pos 5px 5px 390px 85px");
		{
			panel1.add(lblBinFile);
			panel1.add(btnBinFile, "right");
			lblBinFileStatus.setIcon(null);
			lblBinFileStatus.setToolTipText(null);
			// The 20:20:20 min:pref:max sizes keep the status slot at 20 by 20 pixels even when
			// its icon is cleared, so the row does not shift while a task runs.
			panel1.add(lblBinFileStatus, "width 20:20:20, height 20:20:20, wrap");
			btnBinFile.addActionListener(this);
			// Spans the grow column and the button column, so the path field lines up under the
			// label and the load button, and the "..." button takes the third column.
			panel1.add(txtBinFile, "grow, span 2");
			panel1.add(btnBinFilePath);
			btnBinFilePath.addActionListener(this);
		}
		
		panel2.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		panel2.setLayout(new MigLayout(
				"",
				"[grow,fill]",
				"[grow,fill]"));
		add(panel2, "pos 5px 95px 390px 380px");
		{
			txtFmHeader.setEditable(false);
			panel2.add(new JScrollPane(txtFmHeader));
		}
		
		panel3.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		panel3.setLayout(new MigLayout(
				"",
				"[pref!][pref!][grow,fill][pref!][pref!]",
				"[pref!][pref!][pref!]"));
		add(panel3, "pos 5px 383px 390px 482px");
		{
			panel3.add(lblJournalType1);
			// Spans columns 2 and 3 because the date pickers on the rows below use only column 2,
			// and the grow column 3 is left free.
			panel3.add(comboJournalType1, "span 2,wrap");
			panel3.add(lblJournalFrom1);
			panel3.add(dateJournalFrom1, "wrap");
			panel3.add(lblJournalTo1);
			panel3.add(dateJournalTo1);
			// Skipping the grow column puts the button in column 4 and its status icon in column
			// 5, at the right edge of the row.
			panel3.add(btnShowJournal1, "skip 1");
			btnShowJournal1.addActionListener(this);
			lblShowJournal1Status.setIcon(null);
			lblShowJournal1Status.setToolTipText(null);
			panel3.add(lblShowJournal1Status, "width 20:20:20, height 20:20:20, wrap");
		}
		
		panel4.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		panel4.setLayout(new MigLayout(
				"",
				"[pref!][pref!][grow,fill][pref!][pref!]",
				"[pref!][pref!][pref!]"));
		add(panel4, "pos 395px 383px 780px 482px");
		{
			panel4.add(lblJournalType2);
			panel4.add(comboJournalType2, "span 2,wrap");
			panel4.add(lblJournalFrom2);
			panel4.add(spinJournalFrom2, "width 100:100:100, height 20:20:20, wrap");
			panel4.add(lblJournalTo2);
			panel4.add(spinJournalTo2, "width 100:100:100, height 20:20:20");
			panel4.add(btnShowJournal2, "skip 1");
			btnShowJournal2.addActionListener(this);
			lblShowJournal2Status.setIcon(null);
			lblShowJournal2Status.setToolTipText(null);
			panel4.add(lblShowJournal2Status, "width 20:20:20, height 20:20:20, wrap");
		}
		
		panel5.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		panel5.setLayout(new MigLayout(
				"",
				"[grow,fill]",
				"[grow,fill]"));
		add(panel5, "pos 395px 5px 780px 380px");
		{
			txtData.setEditable(false);
			panel5.add(new JScrollPane(txtData));
		}

	}
	
	/**
	 * Resets the query widgets. Until this runs, both type combos are empty and their selected
	 * index is -1.
	 */
	public void refreshData() {
		controller.getBean();
		
		SimpleDateFormat sdfF = new SimpleDateFormat("dd.MM.yyyy");
		String todayF = sdfF.format(new Date(System.currentTimeMillis()));

		dateJournalFrom1.getMonthView().setFirstDayOfWeek(Calendar.MONDAY);
		dateJournalFrom1.setFormats(new String[]{"dd.MM.yyyy"});
		// The link date shows a today entry in the picker's month view, labelled with today's date
		// as dd.MM.yyyy, for example "01.02.2024".
		dateJournalFrom1.setLinkDate(System.currentTimeMillis(), Localization.getString("service.today") + " " + todayF);

		dateJournalTo1.getMonthView().setFirstDayOfWeek(Calendar.MONDAY);
		dateJournalTo1.setFormats(new String[]{"dd.MM.yyyy"});
		dateJournalTo1.setLinkDate(System.currentTimeMillis(), Localization.getString("service.today") + " " + todayF);

		// Minimum 1, step 1 and a null maximum let record numbers start at 1 with no upper bound.
		// Each call installs a new model, so earlier spinner values are reset to 1.
		spinJournalFrom2.setModel(new SpinnerNumberModel(1, 1, null, 1));
		spinJournalTo2.setModel(new SpinnerNumberModel(1, 1, null, 1));
		
		txtData.setText("");
		
		comboJournalType1.setModel(new DefaultComboBoxModel(new String[] { "Podrobný", "Sumárny" }));
		comboJournalType2.setModel(new DefaultComboBoxModel(new String[] { "Podrobný", "Sumárny" }));				
	}
	
	public void enableFields() {
	}
	
	public void installFm(ServiceBean bean, ProgressBarTaskListener listener){
	}
	
	/**
	 * On success the header area is replaced with the text that loadBin wrote into sb. On failure
	 * the header area keeps its previous text, and only the icon and tooltip report the error.
	 */
	public void loadBin(String filename) {
		StringBuilder sb = new StringBuilder();
		if (binController.loadBin(filename, sb)) {
			lblBinFileStatus.setIcon(Constant.ICON_SUCCESS);
			lblBinFileStatus.setToolTipText(null);
			txtFmHeader.setText(sb.toString());
		} else {
			lblBinFileStatus.setIcon(Constant.ICON_FAILURE);
			lblBinFileStatus.setToolTipText(binController.getLastError());
		}		
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		// Buttons are told apart by identity of the event source. Each branch builds its own task,
		// so the status label it clears and sets belongs only to that button.
		if (event.getSource() == btnBinFile) {
			ProgressBarTask task = new ProgressBarTask() {
				@Override
				public void startTask(ProgressBarTaskListener listener) {
					controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
					// The icon and tooltip are cleared before loading, so an icon from an earlier
					// attempt is not shown while this one runs.
					lblBinFileStatus.setIcon(null);
					lblBinFileStatus.setToolTipText(null);
					String message = Localization.getString("service.message.load_bin") + " ...";
					listener.progressChanged(message);
					loadBin(txtBinFile.getText());
					listener.progressEnded();
				}
			};
			// reloadStatus is called after runTask returns, so the device status is refreshed
			// after every press, whether the load succeeded or failed.
			controller.runTask(task);
			controller.reloadStatus();
		}
		
		else 
		if (event.getSource() == btnBinFilePath) {
			String file = controller.selectFilePath();
			// A null result leaves the path field unchanged.
			if (file != null) {
				txtBinFile.setText(file);
			}
		}

		else
		if (event.getSource() == btnShowJournal1) {
			ProgressBarTask task = new ProgressBarTask() {
				@Override
				public void startTask(ProgressBarTaskListener listener) {
					controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
					lblShowJournal1Status.setIcon(null);
					lblShowJournal1Status.setToolTipText(null);
					String message = Localization.getString("service.message.load_bin") + " ...";
					listener.progressChanged(message);
					StringBuilder sb = new StringBuilder();
					// Either picker can be empty, which makes getDate return null. The task then
					// shows the failure icon with no tooltip, leaves the result area as it was,
					// and ends the progress before returning.
					if (dateJournalFrom1.getDate() == null || dateJournalTo1.getDate() == null) {
						lblShowJournal1Status.setIcon(Constant.ICON_FAILURE);
						listener.progressEnded();
						return;
					}
					// getSelectedIndex() is -1 if nothing is selected.
					if (binController.loadDU(dateJournalFrom1.getDate(), dateJournalTo1.getDate(), comboJournalType1.getSelectedIndex(), sb)) {
						lblShowJournal1Status.setIcon(Constant.ICON_SUCCESS);
						lblShowJournal1Status.setToolTipText(null);
						txtData.setText(sb.toString());
					} else {
						lblShowJournal1Status.setIcon(Constant.ICON_FAILURE);
						lblShowJournal1Status.setToolTipText(binController.getLastError());
						// The result area is cleared on failure, so text from an earlier
						// successful query is not left beside a failure icon.
						txtData.setText("");
					}
					listener.progressEnded();
				}
			};
			controller.runTask(task);
			controller.reloadStatus();
		}
		
		else 
		if (event.getSource() == btnShowJournal2) {
			ProgressBarTask task = new ProgressBarTask() {
				@Override
				public void startTask(ProgressBarTaskListener listener) {
					controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
					lblShowJournal2Status.setIcon(null);
					lblShowJournal2Status.setToolTipText(null);
					String message = Localization.getString("service.message.load_bin") + " ...";
					listener.progressChanged(message);
					StringBuilder sb = new StringBuilder();
					// The spinner values are cast to int by unboxing the Integer held by the
					// number model. The From and To values are passed as entered, with no ordering
					// check here.
					if (binController.loadDU((int)spinJournalFrom2.getValue(), (int)spinJournalTo2.getValue(), comboJournalType2.getSelectedIndex(), sb)) {
						lblShowJournal2Status.setIcon(Constant.ICON_SUCCESS);
						lblShowJournal2Status.setToolTipText(null);
						txtData.setText(sb.toString());
					} else {
						lblShowJournal2Status.setIcon(Constant.ICON_FAILURE);
						lblShowJournal2Status.setToolTipText(binController.getLastError());
						txtData.setText("");
					}
					listener.progressEnded();
				}
			};
			controller.runTask(task);
			controller.reloadStatus();
		}
	}

}
