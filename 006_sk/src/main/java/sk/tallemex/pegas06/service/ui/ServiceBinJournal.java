/*
 * Builds a Swing service panel for reading an electronic journal file: the user names a journal
 * file and loads it into the ELJBin the panel holds, then queries it by document type and date
 * range, by number range, by receipt serial number, or by financial report number for a CRC check.
 * Every button is handled in actionPerformed, and most branches wrap their work in a
 * ProgressBarTask that is passed to ServiceController.runTask and followed by reloadStatus. Query
 * results go to the output file named in txtFilename when that field is not blank, and otherwise
 * to the text area through showElj. Print buttons call the controller rather than the loaded
 * journal, and enableFields enables the other inputs only once a journal is loaded. refreshData
 * fills the combo boxes and spinner models that the handlers read by index and cast to Integer.
 */
package sk.tallemex.pegas06.service.ui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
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
import javax.swing.filechooser.FileFilter;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXDatePicker;

import sk.tallemex.pegas06.service.Constant;
import sk.tallemex.pegas06.service.ELJBin;
import sk.tallemex.pegas06.service.ProgressBarTask;
import sk.tallemex.pegas06.service.ProgressBarTaskListener;
import sk.tallemex.pegas06.service.ServiceBean;
import sk.tallemex.pegas06.service.ServiceController;
import sk.tallemex.pegas06.service.old.Localization;

/**
 * The panel is its own listener: a single actionPerformed tells buttons apart by comparing the
 * event source, so a new button needs an addActionListener(this) in initComponents and its own
 * branch there.
 */
public class ServiceBinJournal extends JPanel implements ActionListener, ItemListener {

	/**
	 * Supplies the print calls, the task runner, the status reload, path selection and the shared
	 * communication listener. It is assigned only in the constructor.
	 */
	private ServiceController controller;

	/**
	 * Field initializers near the end of the class run before this body, so every component
	 * already exists when initComponents lays it out. The combo boxes stay empty and the spinners
	 * keep their default models until refreshData is called.
	 */
	public ServiceBinJournal(ServiceController controller) {
		this.controller = controller;
		initComponents();
	}

	/**
	 * Places six bordered sub-panels with MigLayout "pos x y x2 y2". The five panels on the left
	 * share x 5 to 400 and stack by y (5–85, 90–185, 190–285, 290–360, 365–410), and the output
	 * panel fills x 405–785 and y 5–475. Only layout and listeners are set here; no data is
	 * loaded.
	 */
	private void initComponents() {
		setLayout(new MigLayout());
		// sekcia "Otvorenie suboru s uctenkami"
		panel1.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		// The first column grows to take the panel's spare width, so the path field widens while
		// the two pref! columns keep the button and the status icon at preferred size.
		panel1.setLayout(new MigLayout("", "[grow,fill][pref!][pref!]", "[pref!][pref!]"));
		add(panel1, "pos 5px 5px 400px 85px");

		panel1.add(lblJournalFile);
		panel1.add(btnOpenJournalFile, "right");
		btnOpenJournalFile.addActionListener(this);
		// Every status label starts with no icon and no tooltip. Handlers later set a success or
		// failure icon, and on failure they put the last error into the tooltip.
		lblJournalFileStatus.setIcon(null);
		lblJournalFileStatus.setToolTipText(null);
		// The 20:20:20 min:pref:max size fixes the icon slot, so setting or clearing an icon does
		// not shift the row. All status labels in the panel use the same constraint.
		panel1.add(lblJournalFileStatus, "width 20:20:20, height 20:20:20, wrap");
		// The path field spans the first two columns, which puts the "..." button in the third
		// column, directly under the status icon.
		panel1.add(txtJournalFile, "grow, span 2");

		panel1.add(btnJournalFilePath);
		btnJournalFilePath.addActionListener(this);

		// sekcia "Tlac, zobrazenie uctenkovej pasky (FAT D kapacity)"
		panel3.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		panel3.setLayout(new MigLayout("", "[pref!][pref!][grow,fill][pref!][pref!]", "[pref!][pref!][pref!]"));
		add(panel3, "pos 5px 90px 400px 185px");

		panel3.add(lblJournalType1);
		// The type combo spans columns one and two, which leaves column three for the criterion
		// combo, above the print and show buttons.
		panel3.add(comboJournalType1, "grow, span 2");
		comboJournalType1a.addItemListener(this);
		panel3.add(comboJournalType1a, "wrap");

		panel3.add(lblJournalFrom1);
		panel3.add(dateJournalFrom1);
		// "skip 1" leaves the growing middle column empty, so in every row of this panel the
		// buttons sit in column three and their status icons in column four.
		panel3.add(btnPrintJournal1, "skip 1");
		btnPrintJournal1.addActionListener(this);
		lblPrintJournal1Status.setIcon(null);
		lblPrintJournal1Status.setToolTipText(null);
		panel3.add(lblPrintJournal1Status, "width 20:20:20, height 20:20:20, wrap");

		panel3.add(lblJournalTo1);
		panel3.add(dateJournalTo1);
		panel3.add(btnShowJournal1, "skip 1");
		btnShowJournal1.addActionListener(this);
		lblShowJournal1Status.setIcon(null);
		lblShowJournal1Status.setToolTipText(null);
		panel3.add(lblShowJournal1Status, "width 20:20:20, height 20:20:20, wrap");

		// sekcia "Tlac, zobrazenie uradovej pasky (FAT N pamata)"
		panel4.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		panel4.setLayout(new MigLayout("", "[pref!][pref!][grow,fill][pref!][pref!]", "[pref!][pref!][pref!]"));
		add(panel4, "pos 5px 190px 400px 285px");

		panel4.add(lblJournalType2);
		// This section has no criterion combo, so the row wraps right after the type combo.
		panel4.add(comboJournalType2, "grow, span 2, wrap");

		panel4.add(lblJournalFrom2);
		panel4.add(spinJournalFrom2, "width 100:100:100, height 20:20:20");
		panel4.add(btnPrintJournal2, "skip 1");
		btnPrintJournal2.addActionListener(this);
		lblPrintJournal2Status.setIcon(null);
		lblPrintJournal2Status.setToolTipText(null);
		panel4.add(lblPrintJournal2Status, "width 20:20:20, height 20:20:20, wrap");

		panel4.add(lblJournalTo2);
		panel4.add(spinJournalTo2, "width 100:100:100, height 20:20:20");
		panel4.add(btnShowJournal2, "skip 1");
		btnShowJournal2.addActionListener(this);
		lblShowJournal2Status.setIcon(null);
		lblShowJournal2Status.setToolTipText(null);
		panel4.add(lblShowJournal2Status, "width 20:20:20, height 20:20:20, wrap");

		// sekcia podla cisla paragonu
		panel5.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		panel5.setLayout(new MigLayout("", "[pref!][pref!][grow,fill][pref!][pref!]", "[pref!][pref!]"));
		add(panel5, "pos 5px 290px 400px 360px");

		panel5.add(lblParagonSn);
		panel5.add(txtParagonSn, "width 150:150:150");
		panel5.add(btnPrintJournal3, "skip 1");
		btnPrintJournal3.addActionListener(this);
		lblPrintJournal3Status.setIcon(null);
		lblPrintJournal3Status.setToolTipText(null);
		panel5.add(lblPrintJournal3Status, "width 20:20:20, height 20:20:20, wrap");

		// The first skip moves the hint under the serial field in column one. The second skip
		// keeps the show button in column three, under the print button.
		panel5.add(lblParagonSnDescription, "skip 1,center");
		panel5.add(btnShowJournal3, "skip 1");
		btnShowJournal3.addActionListener(this);
		lblShowJournal3Status.setIcon(null);
		lblShowJournal3Status.setToolTipText(null);
		panel5.add(lblShowJournal3Status, "width 20:20:20, height 20:20:20, wrap");

		// sekcia "CRC pre ELJ"
		panel6.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		panel6.setLayout(new MigLayout("", "[pref!][pref!][grow,fill][pref!][pref!]", "[pref!]"));
		add(panel6, "pos 5px 365px 400px 410px");

		panel6.add(lblFinancialReportNumber);
		panel6.add(spinFinancialReportNumber, "width 100:100:100, height 20:20:20");
		panel6.add(btnCheckCrc, "skip 1");
		btnCheckCrc.addActionListener(this);
		lblCheckCrcStatus.setIcon(null);
		lblCheckCrcStatus.setToolTipText(null);
		panel6.add(lblCheckCrcStatus, "width 20:20:20, height 20:20:20, wrap");

		// sekcia "Subor pre ELJ"
		panel8.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		// Four columns hold the label, the growing filename field, the chooser button and the
		// status icon. The first row grows and fills, so the journal text area takes all the
		// height the filename row does not use.
		panel8.setLayout(new MigLayout("", "[pref!][grow,fill][pref!][pref!]", "[grow,fill][pref!]"));
		add(panel8, "pos 405px 5px 785px 475px");

		// The scroll pane lets long journal text scroll, and spanx 4 gives it the full width of
		// the four-column row.
		panel8.add(new JScrollPane(txtElj), "grow, spanx 4,wrap");
		panel8.add(lblFilename);
		panel8.add(txtFilename);
		btnFileChoose.addActionListener(this);
		panel8.add(btnFileChoose);
		panel8.add(lblFilenameStatus, "width 20:20:20, height 20:20:20");
	}

	/**
	 * Rebuilding the combo models resets each selection to index 0, and replacing the spinner
	 * models resets their values. The method also reconfigures both date pickers and clears the
	 * serial field and the text area. It leaves the output filename and the loaded journal
	 * untouched.
	 */
	public void refreshData() {
		controller.getBean();

		// Item order matters: the handlers map indexes 0 to 5 of this combo to the type letters U,
		// Z, N, V, A and X, which match each item's leading letter.
		comboJournalType1.setModel(new DefaultComboBoxModel<String>(new String[] { "U - Fi\u0161k\u00e1lna \u00fa\u010dtenka", //$NON-NLS-1$
				"Z - Finan\u010dn\u00e9 uz\u00e1vierka", "N - Neplatn\u00fd doklad", "V - Vklad", "A - V\u0161etko", "X - XXX doklad" })); //$NON-NLS-1$ //$NON-NLS-2$
		// In the show action, indexes 0, 1 and 2 select getStructJournalD, getStructJournalD1 and
		// getJournalFATD1. The print action has calls only for indexes 0 and 1.
		comboJournalType1a.setModel(new DefaultComboBoxModel<String>(new String[] {
				Localization.getString("service.item.journal_type.by_document_date"), //$NON-NLS-1$
				Localization.getString("service.item.journal_type.by_closure_date"), //$NON-NLS-1$
				Localization.getString("service.item.journal_type.get_fat_by_date"), })); //$NON-NLS-1$
		// Unlike the first type combo, this one starts with an empty item. Index 0 maps to a
		// space, which makes the handlers call the untyped N queries. Indexes 1 to 6 map to U, Z,
		// N, V, A and X.
		comboJournalType2.setModel(new DefaultComboBoxModel<String>(new String[] { "", "U - Fi\u0161k\u00e1lna \u00fa\u010dtenka", "Z - Finan\u010dn\u00e9 uz\u00e1vierka", "N - Neplatn\u00fd doklad", "V - Vklad", "A - V\u0161etko", "X - XXX doklad" })); 

		// This format is used only for the text of the today link; the handlers format dates with
		// their own patterns.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy"); //$NON-NLS-1$
		String today = dateFormat.format(new Date(System.currentTimeMillis()));

		// Weeks start on Monday, and dates are typed and shown as day.month.four-digit year. The
		// link label is the localized service.today text, a space, and today's date in that same
		// format.
		dateJournalFrom1.getMonthView().setFirstDayOfWeek(Calendar.MONDAY);
		dateJournalFrom1.setFormats(new String[] { "dd.MM.yyyy" }); //$NON-NLS-1$
		dateJournalFrom1.setLinkDate(System.currentTimeMillis(), Localization.getString("service.today") + " " + today); //$NON-NLS-1$ //$NON-NLS-2$
		dateJournalTo1.getMonthView().setFirstDayOfWeek(Calendar.MONDAY);
		dateJournalTo1.setFormats(new String[] { "dd.MM.yyyy" }); //$NON-NLS-1$
		dateJournalTo1.setLinkDate(System.currentTimeMillis(), Localization.getString("service.today") + " " + today); //$NON-NLS-1$ //$NON-NLS-2$

		// From and to numbers start at 1, cannot go below 1 and have no upper bound (null
		// maximum). The values are Integer, which the handlers rely on when they cast getValue().
		spinJournalFrom2.setModel(new SpinnerNumberModel(1, 1, null, 1));
		spinJournalTo2.setModel(new SpinnerNumberModel(1, 1, null, 1));
		
		txtParagonSn.setText(""); //$NON-NLS-1$
		
		// Report numbers run from 0 to 99999 in steps of 1 and start at 0. The CRC handler unboxes
		// this Integer value.
		spinFinancialReportNumber.setModel(new SpinnerNumberModel(0, 0, 99999, 1));

		// vycistenie okna
		txtElj.setText(""); //$NON-NLS-1$

	}

	/**
	 * Every query input, show button and output control follows binController.isLoaded(), so until
	 * a journal loads successfully only the file-open section is usable. The three print buttons
	 * are disabled whether or not a journal is loaded.
	 */
	public void enableFields() {
		comboJournalType1.setEnabled(binController.isLoaded());
		comboJournalType1a.setEnabled(binController.isLoaded());
		dateJournalFrom1.setEnabled(binController.isLoaded());
		dateJournalTo1.setEnabled(binController.isLoaded());
		btnPrintJournal1.setEnabled(false);
		btnShowJournal1.setEnabled(binController.isLoaded());

		comboJournalType2.setEnabled(binController.isLoaded());
		spinJournalFrom2.setEnabled(binController.isLoaded());
		spinJournalTo2.setEnabled(binController.isLoaded());
		btnPrintJournal2.setEnabled(false);
		btnShowJournal2.setEnabled(binController.isLoaded());
			
		txtParagonSn.setEnabled(binController.isLoaded());
		btnPrintJournal3.setEnabled(false);
		btnShowJournal3.setEnabled(binController.isLoaded());
		
		spinFinancialReportNumber.setEnabled(binController.isLoaded());
		btnCheckCrc.setEnabled(binController.isLoaded());
		txtElj.setEnabled(binController.isLoaded());
		txtFilename.setEnabled(binController.isLoaded());
		btnFileChoose.setEnabled(binController.isLoaded());
	}

	public void installFm(ServiceBean serviceBean, ProgressBarTaskListener listener) {
	}

	/**
	 * Caps the displayed text at 2 * 1024 * 1024 = 2,097,152 characters. A 3,000,000-character
	 * result shows its first 2,097,152 characters followed by a warning line, while anything at or
	 * under the cap is shown whole. The file status is cleared because this path writes no file.
	 */
	public void showElj(StringBuilder data) {
		if (data.length() > 2 * 1024 * 1024)
			txtElj.setText(data.substring(0, 2 * 1024 * 1024) + "\n!!! ELJ je pr\u00edli\u0161 ve\u013ek\u00fd na zobrazenie !!!"); //$NON-NLS-1$
		else
			txtElj.setText(data.toString());
		lblFilenameStatus.setIcon(null);
		lblFilenameStatus.setToolTipText(null);
	}

	/**
	 * Shows the full text without the size cap. When the output filename is not blank, it also
	 * writes the text to that file encoded as CP852, replacing the earlier contents.
	 */
	public void showElj1(StringBuilder data) {
		txtElj.setText(data.toString());
		lblFilenameStatus.setIcon(null);
		lblFilenameStatus.setToolTipText(null);
		// The filename is trimmed, so a whitespace-only value counts as blank and no file is
		// written.
		String filename = txtFilename.getText().trim();
		if (!filename.equals("")) { //$NON-NLS-1$
			byte[] b;
			try {
				// CP852 is a single-byte code page, so each character becomes one byte. If the
				// runtime lacks it, the stack trace is printed and the platform default charset is
				// used instead.
				b = data.toString().getBytes("CP852"); //$NON-NLS-1$
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				b = data.toString().getBytes();
			}
			try {
				File f = new File(filename);
				// If the parent directory is missing, createNewFile throws IOException, which the
				// handler below turns into a failure icon with the message as tooltip.
				if (!f.exists())
					f.createNewFile();
				// "rwd" writes content synchronously to the device. The file is emptied once locked,
				// and writing starts at offset 0.
				RandomAccessFile raf = new RandomAccessFile(f, "rwd"); //$NON-NLS-1$
				// The lock is exclusive and covers the whole file; closing the RandomAccessFile
				// closes its channel and releases the lock. Truncating matters because a shorter
				// result would otherwise leave the tail of the previous contents behind it.
				raf.getChannel().lock();
				raf.setLength(0);
				raf.write(b);
				raf.close();
				lblFilenameStatus.setIcon(Constant.ICON_SUCCESS);
				lblFilenameStatus.setToolTipText(null);
			} catch (FileNotFoundException ex) {
				System.out.println("FileNotFoundException : " + ex); //$NON-NLS-1$
				lblFilenameStatus.setIcon(Constant.ICON_FAILURE);
				lblFilenameStatus.setToolTipText(ex.getMessage());
			} catch (IOException ioe) {
				System.out.println("IOException : " + ioe); //$NON-NLS-1$
				lblFilenameStatus.setIcon(Constant.ICON_FAILURE);
				lblFilenameStatus.setToolTipText(ioe.getMessage());
			}
		}
	}

	/**
	 * binController fills sb with the journal text when the load succeeds. On success the text and
	 * a success icon are shown. On failure the failure icon gets binController's last error as
	 * tooltip, and the text area is left as it was.
	 */
	public void loadBin(String filename) {
		StringBuilder sb = new StringBuilder();
		if (binController.loadBin(filename, sb)) {
			lblJournalFileStatus.setIcon(Constant.ICON_SUCCESS);
			lblJournalFileStatus.setToolTipText(null);
			txtElj.setText(sb.toString());
		} else {
			lblJournalFileStatus.setIcon(Constant.ICON_FAILURE);
			lblJournalFileStatus.setToolTipText(binController.getLastError());
		}
		// Runs whether or not the load succeeded, so the enabled state of the query inputs always
		// matches the new loaded state.
		enableFields();
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Picks the output file. The chooser is built on first use and then reused, so it keeps
		// its current directory between openings.
		if (event.getSource() == btnFileChoose) {
			if (chooser == null) {
				chooser = new JFileChooser();
				chooser.setDialogType(JFileChooser.SAVE_DIALOG);
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				// Directories are accepted so the user can navigate. Files pass only when their
				// name ends in .elj in any letter case, e.g. JOURNAL.ELJ.
				chooser.setFileFilter(new FileFilter() {
					@Override
					public boolean accept(File file) {
						if (file.isDirectory())
							return true;
						if (file.getName().toLowerCase().endsWith(".elj")) //$NON-NLS-1$
							return true;
						return false;
					}

					@Override
					public String getDescription() {
						return "*.elj"; //$NON-NLS-1$
					}
				});
			}
			// The absolute path is stored as chosen, with no .elj appended. Cancelling leaves the
			// field as it was.
			if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
				txtFilename.setText(chooser.getSelectedFile().getAbsolutePath());
			}
		} else if (event.getSource() == btnOpenJournalFile) {
			// Unlike the query tasks, this task forwards only the progress listener to the
			// communication listener; it sets no block number and no message.
			ProgressBarTask task = new ProgressBarTask() {
				@Override
				public void startTask(ProgressBarTaskListener listener) {
					controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
					lblJournalFileStatus.setIcon(null);
					lblJournalFileStatus.setToolTipText(null);
					String message = Localization.getString("service.message.load_bin") + " ..."; //$NON-NLS-1$ //$NON-NLS-2$
					listener.progressChanged(message);
					// The path is read when the task runs, so the field's current text is used.
					// loadBin updates the status icon, the text area and which fields are enabled.
					loadBin(txtJournalFile.getText());
					listener.progressEnded();
				}
			};
			// Every branch that runs a task calls reloadStatus right after runTask; keep that
			// pairing when adding an action.
			controller.runTask(task);
			controller.reloadStatus();
		} else if (event.getSource() == btnJournalFilePath) {
			// A null result leaves the current path unchanged.
			String file = controller.selectFilePath();
			if (file != null)
				txtJournalFile.setText(file);
		} else if (event.getSource() == btnPrintJournal1) {
			// Prints by type and date range through the controller, not binController, so it does
			// not read the loaded journal. enableFields keeps its button disabled.
			ProgressBarTask task = new ProgressBarTask() {
				@Override
				public void startTask(ProgressBarTaskListener listener) {
					lblPrintJournal1Status.setIcon(null);
					lblPrintJournal1Status.setToolTipText(null);
					String message = Localization.getString("service.message.print_journal") + " ..."; //$NON-NLS-1$ //$NON-NLS-2$
					listener.progressChanged(message);
					// The shared communication listener receives this task's progress listener and
					// message before the print call that is given that listener.
					controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
					controller.getFmCommunicationListener().setBlockNumber(0, 0);
					controller.getFmCommunicationListener().setMessage(message);
					// Print calls take dates as ddMMyyyy, day first, while the show action formats
					// the same picker dates as yyyyMMdd, year first. The two patterns cannot be
					// swapped.
					SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy"); //$NON-NLS-1$
					// An empty date picker returns null. Both dates are required, so the task
					// shows the failure icon, ends progress and returns before any call; no
					// tooltip is set.
					if (dateJournalFrom1.getDate() == null || dateJournalTo1.getDate() == null) {
						lblPrintJournal1Status.setIcon(Constant.ICON_FAILURE);
						listener.progressEnded();
						return;
					}
					// Maps the combo index to its item's type letter: 0 U, 1 Z, 2 N, 3 V, 4 A, 5
					// X. An index with no case, such as -1 when nothing is selected, falls back to
					// A.
					char type = 'A';
					switch (comboJournalType1.getSelectedIndex()) {
					case 0:
						type = 'U';
						break;
					case 1:
						type = 'Z';
						break;
					case 2:
						type = 'N';
						break;
					case 3:
						type = 'V';
						break;
					case 4:
						type = 'A';
						break;
					case 5:
						type = 'X';
						break;
					default:
						type = 'A';
						break;
					}
					// Only criteria 0 and 1 have a print call. With criterion 2 selected, the
					// status icon stays cleared.
					switch (comboJournalType1a.getSelectedIndex()) {
					case 0:
						if (controller.printStructJournalD(type, sdf.format(dateJournalFrom1.getDate()), sdf.format(dateJournalTo1.getDate()), controller.getFmCommunicationListener())) {
							lblPrintJournal1Status.setIcon(Constant.ICON_SUCCESS);
							lblPrintJournal1Status.setToolTipText(null);
						} else {
							lblPrintJournal1Status.setIcon(Constant.ICON_FAILURE);
							lblPrintJournal1Status.setToolTipText(controller.getLastError());
						}
						break;
					case 1:
						if (controller.printStructJournalD1(type, sdf.format(dateJournalFrom1.getDate()), sdf.format(dateJournalTo1.getDate()), controller.getFmCommunicationListener())) {
							lblPrintJournal1Status.setIcon(Constant.ICON_SUCCESS);
							lblPrintJournal1Status.setToolTipText(null);
						} else {
							lblPrintJournal1Status.setIcon(Constant.ICON_FAILURE);
							lblPrintJournal1Status.setToolTipText(controller.getLastError());
						}
						break;
					default:
						break;
					}
					listener.progressEnded();
				}
			};
			controller.runTask(task);
			controller.reloadStatus();
		} else if (event.getSource() == btnShowJournal1) {
			// Queries the loaded journal by type and date range. The result is written into the
			// output file when one is named, and shown in the text area otherwise.
			ProgressBarTask task = new ProgressBarTask() {
				@Override
				public void startTask(ProgressBarTaskListener listener) {
					lblShowJournal1Status.setIcon(null);
					lblShowJournal1Status.setToolTipText(null);
					String message = Localization.getString("service.message.show_journal") + " ..."; //$NON-NLS-1$ //$NON-NLS-2$
					listener.progressChanged(message);
					controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
					controller.getFmCommunicationListener().setBlockNumber(0, 0);
					controller.getFmCommunicationListener().setMessage(message);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd"); //$NON-NLS-1$
					if (dateJournalFrom1.getDate() == null || dateJournalTo1.getDate() == null) {
						lblShowJournal1Status.setIcon(Constant.ICON_FAILURE);
						listener.progressEnded();
						return;
					}
					char type = 'A';
					switch (comboJournalType1.getSelectedIndex()) {
					case 0:
						type = 'U';
						break;
					case 1:
						type = 'Z';
						break;
					case 2:
						type = 'N';
						break;
					case 3:
						type = 'V';
						break;
					case 4:
						type = 'A';
						break;
					case 5:
						type = 'X';
						break;
					default:
						type = 'A';
						break;
					}
					// Clears the earlier output and the file status before the query, so a failed
					// query leaves no stale result on screen.
					txtElj.setText(""); //$NON-NLS-1$
					lblFilenameStatus.setIcon(null);
					lblFilenameStatus.setToolTipText(null);
					String filename = txtFilename.getText().trim();
					// When a filename is given, the result goes straight into the locked,
					// truncated file and the text area stays empty.
					if (!filename.equals("")) { //$NON-NLS-1$
						try {
							File f = new File(filename);
							if (!f.exists())
								f.createNewFile();
							RandomAccessFile raf = new RandomAccessFile(f, "rwd"); //$NON-NLS-1$
							raf.getChannel().lock();
							raf.setLength(0);
							// Each criterion calls the RandomAccessFile overload of its query. The
							// section status reports the query result, while lblFilenameStatus
							// shows success once the file closes, even if the query failed.
							switch (comboJournalType1a.getSelectedIndex()) {
							case 0:
								if (binController.getStructJournalD(type, sdf.format(dateJournalFrom1.getDate()), sdf.format(dateJournalTo1.getDate()), raf, controller.getFmCommunicationListener())) {
									lblShowJournal1Status.setIcon(Constant.ICON_SUCCESS);
									lblShowJournal1Status.setToolTipText(null);
								} else {
									lblShowJournal1Status.setIcon(Constant.ICON_FAILURE);
									lblShowJournal1Status.setToolTipText(controller.getLastError());
								}
								break;
							case 1:
								if (binController.getStructJournalD1(type, sdf.format(dateJournalFrom1.getDate()), sdf.format(dateJournalTo1.getDate()), raf, controller.getFmCommunicationListener())) {
									lblShowJournal1Status.setIcon(Constant.ICON_SUCCESS);
									lblShowJournal1Status.setToolTipText(null);
								} else {
									lblShowJournal1Status.setIcon(Constant.ICON_FAILURE);
									lblShowJournal1Status.setToolTipText(controller.getLastError());
								}
								break;
							case 2:
								if (binController.getJournalFATD1(type, sdf.format(dateJournalFrom1.getDate()), sdf.format(dateJournalTo1.getDate()), raf, controller.getFmCommunicationListener())) {
									lblShowJournal1Status.setIcon(Constant.ICON_SUCCESS);
									lblShowJournal1Status.setToolTipText(null);
								} else {
									lblShowJournal1Status.setIcon(Constant.ICON_FAILURE);
									lblShowJournal1Status.setToolTipText(controller.getLastError());
								}
								break;
							}
							raf.close();
							lblFilenameStatus.setIcon(Constant.ICON_SUCCESS);
							lblFilenameStatus.setToolTipText(null);
						} catch (FileNotFoundException ex) {
							System.out.println("FileNotFoundException : " + ex); //$NON-NLS-1$
							lblFilenameStatus.setIcon(Constant.ICON_FAILURE);
							lblFilenameStatus.setToolTipText(ex.getMessage());
						} catch (IOException ioe) {
							System.out.println("IOException : " + ioe); //$NON-NLS-1$
							lblFilenameStatus.setIcon(Constant.ICON_FAILURE);
							lblFilenameStatus.setToolTipText(ioe.getMessage());
						}
					} else {
						// With no output file, the query fills a StringBuilder, and showElj
						// displays it only on success, capped at 2,097,152 characters.
						StringBuilder sb = new StringBuilder();
						switch (comboJournalType1a.getSelectedIndex()) {
						case 0:
							if (binController.getStructJournalD(type, sdf.format(dateJournalFrom1.getDate()), sdf.format(dateJournalTo1.getDate()), sb, controller.getFmCommunicationListener())) {
								lblShowJournal1Status.setIcon(Constant.ICON_SUCCESS);
								lblShowJournal1Status.setToolTipText(null);
								showElj(sb);
							} else {
								lblShowJournal1Status.setIcon(Constant.ICON_FAILURE);
								lblShowJournal1Status.setToolTipText(controller.getLastError());
							}
							break;
						case 1:
							if (binController.getStructJournalD1(type, sdf.format(dateJournalFrom1.getDate()), sdf.format(dateJournalTo1.getDate()), sb, controller.getFmCommunicationListener())) {
								lblShowJournal1Status.setIcon(Constant.ICON_SUCCESS);
								lblShowJournal1Status.setToolTipText(null);
								showElj(sb);
							} else {
								lblShowJournal1Status.setIcon(Constant.ICON_FAILURE);
								lblShowJournal1Status.setToolTipText(controller.getLastError());
							}
							break;
						case 2:
							if (binController.getJournalFATD1(type, sdf.format(dateJournalFrom1.getDate()), sdf.format(dateJournalTo1.getDate()), sb, controller.getFmCommunicationListener())) {
								lblShowJournal1Status.setIcon(Constant.ICON_SUCCESS);
								lblShowJournal1Status.setToolTipText(null);
								showElj(sb);
							} else {
								lblShowJournal1Status.setIcon(Constant.ICON_FAILURE);
								lblShowJournal1Status.setToolTipText(controller.getLastError());
							}
							break;
						}
					}
					listener.progressEnded();
				}
			};
			controller.runTask(task);
			controller.reloadStatus();
		} else if (event.getSource() == btnPrintJournal2) {
			ProgressBarTask task = new ProgressBarTask() {
				@Override
				public void startTask(ProgressBarTaskListener listener) {
					lblPrintJournal2Status.setIcon(null);
					lblPrintJournal2Status.setToolTipText(null);
					String message = Localization.getString("service.message.print_journal") + " ..."; //$NON-NLS-1$ //$NON-NLS-2$
					listener.progressChanged(message);
					controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
					controller.getFmCommunicationListener().setBlockNumber(0, 0);
					controller.getFmCommunicationListener().setMessage(message);
					// Index 0, the empty item, maps to a space and selects printStructJournalN
					// with no type. Indexes 1 to 6 map to U, Z, N, V, A and X and select
					// printStructJournalN1 with that letter.
					char type = ' ';
					switch (comboJournalType2.getSelectedIndex()) {
					case 0:
						type = ' ';
						break;
					case 1:
						type = 'U';
						break;
					case 2:
						type = 'Z';
						break;
					case 3:
						type = 'N';
						break;
					case 4:
						type = 'V';
						break;
					case 5:
						type = 'A';
						break;
					case 6:
						type = 'X';
						break;
					default:
						type = ' ';
						break;
					}

					if (type == ' ') {
						// The casts to Integer hold because the spinners' number models, from
						// refreshData or the JSpinner default, hold Integer values.
						if (controller.printStructJournalN((Integer) spinJournalFrom2.getValue(), (Integer) spinJournalTo2.getValue(), controller.getFmCommunicationListener())) {
							lblPrintJournal2Status.setIcon(Constant.ICON_SUCCESS);
							lblPrintJournal2Status.setToolTipText(null);
						} else {
							lblPrintJournal2Status.setIcon(Constant.ICON_FAILURE);
							lblPrintJournal2Status.setToolTipText(controller.getLastError());
						}
					} else {
						if (controller.printStructJournalN1(type, (Integer) spinJournalFrom2.getValue(), (Integer) spinJournalTo2.getValue(), controller.getFmCommunicationListener())) {
							lblPrintJournal2Status.setIcon(Constant.ICON_SUCCESS);
							lblPrintJournal2Status.setToolTipText(null);
						} else {
							lblPrintJournal2Status.setIcon(Constant.ICON_FAILURE);
							lblPrintJournal2Status.setToolTipText(controller.getLastError());
						}
					}
					listener.progressEnded();
				}
			};
			controller.runTask(task);
			controller.reloadStatus();
		} else if (event.getSource() == btnShowJournal2) {
			// Routes output like the date-range show: to the file when a filename is given, to the
			// text area otherwise. A space type again selects the untyped getStructJournalN.
			ProgressBarTask task = new ProgressBarTask() {
				@Override
				public void startTask(ProgressBarTaskListener listener) {
					lblShowJournal2Status.setIcon(null);
					lblShowJournal2Status.setToolTipText(null);
					String message = Localization.getString("service.message.show_journal") + " ..."; //$NON-NLS-1$ //$NON-NLS-2$
					listener.progressChanged(message);
					controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
					controller.getFmCommunicationListener().setBlockNumber(0, 0);
					controller.getFmCommunicationListener().setMessage(message);
					char type = ' ';
					switch (comboJournalType2.getSelectedIndex()) {
					case 0:
						type = ' ';
						break;
					case 1:
						type = 'U';
						break;
					case 2:
						type = 'Z';
						break;
					case 3:
						type = 'N';
						break;
					case 4:
						type = 'V';
						break;
					case 5:
						type = 'A';
						break;
					case 6:
						type = 'X';
						break;
					default:
						type = ' ';
						break;
					}
					
					txtElj.setText(""); //$NON-NLS-1$
					lblFilenameStatus.setIcon(null);
					lblFilenameStatus.setToolTipText(null);
					String filename = txtFilename.getText().trim();
					// The file branch leaves txtElj empty; only the StringBuilder branch fills it.
					if (!filename.equals("")) { //$NON-NLS-1$
						try {
							File f = new File(filename);
							if (!f.exists())
								f.createNewFile();
							RandomAccessFile raf = new RandomAccessFile(f, "rwd"); //$NON-NLS-1$
							raf.getChannel().lock();
							raf.setLength(0);
							if (type == ' ') {
								if (binController.getStructJournalN((Integer) spinJournalFrom2.getValue(), (Integer) spinJournalTo2.getValue(), raf, controller.getFmCommunicationListener())) {
									lblShowJournal2Status.setIcon(Constant.ICON_SUCCESS);
									lblShowJournal2Status.setToolTipText(null);
								} else {
									lblShowJournal2Status.setIcon(Constant.ICON_FAILURE);
									lblShowJournal2Status.setToolTipText(controller.getLastError());
								}
							} else {
								if (binController.getStructJournalN1(type, (Integer) spinJournalFrom2.getValue(), (Integer) spinJournalTo2.getValue(), raf, controller.getFmCommunicationListener())) {
									lblShowJournal2Status.setIcon(Constant.ICON_SUCCESS);
									lblShowJournal2Status.setToolTipText(null);
								} else {
									lblShowJournal2Status.setIcon(Constant.ICON_FAILURE);
									lblShowJournal2Status.setToolTipText(controller.getLastError());
								}
							}
							raf.close();
							lblFilenameStatus.setIcon(Constant.ICON_SUCCESS);
							lblFilenameStatus.setToolTipText(null);
						} catch (FileNotFoundException ex) {
							System.out.println("FileNotFoundException : " + ex); //$NON-NLS-1$
							lblFilenameStatus.setIcon(Constant.ICON_FAILURE);
							lblFilenameStatus.setToolTipText(ex.getMessage());
						} catch (IOException ioe) {
							System.out.println("IOException : " + ioe); //$NON-NLS-1$
							lblFilenameStatus.setIcon(Constant.ICON_FAILURE);
							lblFilenameStatus.setToolTipText(ioe.getMessage());
						}
					} else {
						StringBuilder sb = new StringBuilder();
						if (type == ' ') {
							if (binController.getStructJournalN((Integer) spinJournalFrom2.getValue(), (Integer) spinJournalTo2.getValue(), sb, controller.getFmCommunicationListener())) {
								lblShowJournal2Status.setIcon(Constant.ICON_SUCCESS);
								lblShowJournal2Status.setToolTipText(null);
								showElj(sb);
							} else {
								lblShowJournal2Status.setIcon(Constant.ICON_FAILURE);
								lblShowJournal2Status.setToolTipText(controller.getLastError());
							}
						} else {
							if (binController.getStructJournalN1(type, (Integer) spinJournalFrom2.getValue(), (Integer) spinJournalTo2.getValue(), sb, controller.getFmCommunicationListener())) {
								lblShowJournal2Status.setIcon(Constant.ICON_SUCCESS);
								lblShowJournal2Status.setToolTipText(null);
								showElj(sb);
							} else {
								lblShowJournal2Status.setIcon(Constant.ICON_FAILURE);
								lblShowJournal2Status.setToolTipText(controller.getLastError());
							}
						}
					}
					listener.progressEnded();
				}
			};
			controller.runTask(task);
			controller.reloadStatus();
		} else if (event.getSource() == btnPrintJournal3) {
			// The serial text is passed to the controller exactly as typed, without trimming; an
			// empty field is passed as an empty string.
			ProgressBarTask task = new ProgressBarTask() {
				@Override
				public void startTask(ProgressBarTaskListener listener) {
					lblPrintJournal3Status.setIcon(null);
					lblPrintJournal3Status.setToolTipText(null);
					String message = Localization.getString("service.message.print_journal") + " ..."; //$NON-NLS-1$ //$NON-NLS-2$
					listener.progressChanged(message);
					controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
					controller.getFmCommunicationListener().setBlockNumber(0, 0);
					controller.getFmCommunicationListener().setMessage(message);
					if (controller.printStructJournalSN(txtParagonSn.getText(), controller.getFmCommunicationListener())) {
						lblPrintJournal3Status.setIcon(Constant.ICON_SUCCESS);
						lblPrintJournal3Status.setToolTipText(null);
					} else {
						lblPrintJournal3Status.setIcon(Constant.ICON_FAILURE);
						lblPrintJournal3Status.setToolTipText(controller.getLastError());
					}
					listener.progressEnded();
				}
			};
			controller.runTask(task);
			controller.reloadStatus();
		} else if (event.getSource() == btnShowJournal3) {
			// Looks up the serial number text with getStructJournalSN and routes the output to the
			// file or the text area like the other show actions.
			ProgressBarTask task = new ProgressBarTask() {
				@Override
				public void startTask(ProgressBarTaskListener listener) {
					lblShowJournal3Status.setIcon(null);
					lblShowJournal3Status.setToolTipText(null);
					String message = Localization.getString("service.message.show_journal") + " ..."; //$NON-NLS-1$ //$NON-NLS-2$
					listener.progressChanged(message);
					controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
					controller.getFmCommunicationListener().setBlockNumber(0, 0);
					controller.getFmCommunicationListener().setMessage(message);
					txtElj.setText(""); //$NON-NLS-1$
					lblFilenameStatus.setIcon(null);
					lblFilenameStatus.setToolTipText(null);
					String filename = txtFilename.getText().trim();
					if (!filename.equals("")) { //$NON-NLS-1$
						try {
							File f = new File(filename);
							if (!f.exists())
								f.createNewFile();
							RandomAccessFile raf = new RandomAccessFile(f, "rwd"); //$NON-NLS-1$
							raf.getChannel().lock();
							raf.setLength(0);
							if (binController.getStructJournalSN(txtParagonSn.getText(), raf, controller.getFmCommunicationListener())) {
								lblShowJournal3Status.setIcon(Constant.ICON_SUCCESS);
								lblShowJournal3Status.setToolTipText(null);
							} else {
								lblShowJournal3Status.setIcon(Constant.ICON_FAILURE);
								lblShowJournal3Status.setToolTipText(controller.getLastError());
							}
							raf.close();
							lblFilenameStatus.setIcon(Constant.ICON_SUCCESS);
							lblFilenameStatus.setToolTipText(null);
						} catch (FileNotFoundException ex) {
							System.out.println("FileNotFoundException : " + ex); //$NON-NLS-1$
							lblFilenameStatus.setIcon(Constant.ICON_FAILURE);
							lblFilenameStatus.setToolTipText(ex.getMessage());
						} catch (IOException ioe) {
							System.out.println("IOException : " + ioe); //$NON-NLS-1$
							lblFilenameStatus.setIcon(Constant.ICON_FAILURE);
							lblFilenameStatus.setToolTipText(ioe.getMessage());
						}
					} else {
						StringBuilder sb = new StringBuilder();
						if (binController.getStructJournalSN(txtParagonSn.getText(), sb, controller.getFmCommunicationListener())) {
							lblShowJournal3Status.setIcon(Constant.ICON_SUCCESS);
							lblShowJournal3Status.setToolTipText(null);
							showElj(sb);
						} else {
							lblShowJournal3Status.setIcon(Constant.ICON_FAILURE);
							lblShowJournal3Status.setToolTipText(controller.getLastError());
						}
					}
					listener.progressEnded();
				}
			};
			controller.runTask(task);
			controller.reloadStatus();
		} else if (event.getSource() == btnCheckCrc) {
			// The whole body sits inside a catch of Exception. Any exception not handled by the
			// inner file handlers, including one from the Integer cast or the verification, marks
			// the CRC status as failed with its message, and progressEnded still runs.
			ProgressBarTask task = new ProgressBarTask() {
				@Override
				public void startTask(ProgressBarTaskListener listener) {
					lblCheckCrcStatus.setIcon(null);
					lblCheckCrcStatus.setToolTipText(null);
					try {
						String message = Localization.getString("service.message.check_crc") + " ..."; //$NON-NLS-1$ //$NON-NLS-2$
						listener.progressChanged(message);
						controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
						controller.getFmCommunicationListener().setBlockNumber(0, 0);
						controller.getFmCommunicationListener().setMessage(message);
						txtElj.setText(""); //$NON-NLS-1$
						lblFilenameStatus.setIcon(null);
						lblFilenameStatus.setToolTipText(null);
						String filename = txtFilename.getText().trim();
						if (!filename.equals("")) { //$NON-NLS-1$
							// Errors opening or writing the output file are caught here and mark
							// only the file status; the CRC status keeps whatever the verification
							// set.
							try {
								File f = new File(filename);
								if (!f.exists())
									f.createNewFile();
								RandomAccessFile raf = new RandomAccessFile(f, "rwd"); //$NON-NLS-1$
								raf.getChannel().lock();
								raf.setLength(0);
								// verifyCrcElj receives the report number as an int from 0 to
								// 99999 and writes its output into the truncated file.
								if (binController.verifyCrcElj(((Integer) spinFinancialReportNumber.getValue()).intValue(), raf, controller.getFmCommunicationListener())) {
									lblCheckCrcStatus.setIcon(Constant.ICON_SUCCESS);
									lblCheckCrcStatus.setToolTipText(null);
								} else {
									lblCheckCrcStatus.setIcon(Constant.ICON_FAILURE);
									lblCheckCrcStatus.setToolTipText(controller.getLastError());
								}
								raf.close();
								lblFilenameStatus.setIcon(Constant.ICON_SUCCESS);
								lblFilenameStatus.setToolTipText(null);
							} catch (FileNotFoundException ex) {
								System.out.println("FileNotFoundException : " + ex); //$NON-NLS-1$
								lblFilenameStatus.setIcon(Constant.ICON_FAILURE);
								lblFilenameStatus.setToolTipText(ex.getMessage());
							} catch (IOException ioe) {
								System.out.println("IOException : " + ioe); //$NON-NLS-1$
								lblFilenameStatus.setIcon(Constant.ICON_FAILURE);
								lblFilenameStatus.setToolTipText(ioe.getMessage());
							}
						} else {
							StringBuilder sb = new StringBuilder();
							// On success the verification text is shown through showElj, so the
							// 2,097,152-character cap applies here too.
							if (binController.verifyCrcElj(((Integer) spinFinancialReportNumber.getValue()).intValue(), sb, controller.getFmCommunicationListener())) {
								lblCheckCrcStatus.setIcon(Constant.ICON_SUCCESS);
								lblCheckCrcStatus.setToolTipText(null);
								showElj(sb);
							} else {
								lblCheckCrcStatus.setIcon(Constant.ICON_FAILURE);
								lblCheckCrcStatus.setToolTipText(controller.getLastError());
							}
						}
					} catch (Exception e) {
						lblCheckCrcStatus.setIcon(Constant.ICON_FAILURE);
						lblCheckCrcStatus.setToolTipText(e.getMessage());
					}
					listener.progressEnded();
				}
			};
			controller.runTask(task);
			controller.reloadStatus();
		}
	}

	/**
	 * Holds the loaded journal. isLoaded drives enableFields, and every show and CRC action
	 * queries this object, so a successful loadBin must come first.
	 */
	private ELJBin binController = new ELJBin();
	/**
	 * Created by the file-choose branch on first use and then kept.
	 */
	private JFileChooser chooser = null;

	// panel : Sekcia "Otvorenie suboru s uctenkami"
	private JPanel panel1 = new JPanel();
	private JLabel lblJournalFile = new JLabel(Localization.getString("service.item.open_journal") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
	private JTextField txtJournalFile = new JTextField();
	private JButton btnOpenJournalFile = new JButton(Localization.getString("service.action.load_bin")); //$NON-NLS-1$
	private JLabel lblJournalFileStatus = new JLabel();
	/**
	 * Asks the controller for a journal path and puts it into txtJournalFile.
	 */
	private JButton btnJournalFilePath = new JButton("...");

	// panel : Sekcia "Tlac, zobrazenie uctenkovej pasky (FAT D kapacity)"
	private JPanel panel3 = new JPanel();
	private JLabel lblJournalType1 = new JLabel(Localization.getString("service.item.journal_type") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Its items come from refreshData; the handlers read only the selected index, never the item
	 * text.
	 */
	private JComboBox comboJournalType1 = new JComboBox();
	private JLabel lblJournalFrom1 = new JLabel(Localization.getString("service.item.journal_from") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
	private JLabel lblJournalTo1 = new JLabel(Localization.getString("service.item.journal_to") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
	private JXDatePicker dateJournalFrom1 = new JXDatePicker();
	private JXDatePicker dateJournalTo1 = new JXDatePicker();
	private JButton btnPrintJournal1 = new JButton(Localization.getString("service.action.print_journal")); //$NON-NLS-1$
	private JLabel lblPrintJournal1Status = new JLabel();
	private JButton btnShowJournal1 = new JButton(Localization.getString("service.action.show_journal")); //$NON-NLS-1$
	private JLabel lblShowJournal1Status = new JLabel();
	/**
	 * Criterion combo: in the show action, index 0, 1 or 2 picks the query variant.
	 */
	private JComboBox comboJournalType1a = new JComboBox();

	// panel : Sekcia "Tlac, zobrazenie uradovej pasky (FAT N pamata)"
	private JPanel panel4 = new JPanel();
	private JLabel lblJournalType2 = new JLabel(Localization.getString("service.item.journal_type") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
	private JComboBox comboJournalType2 = new JComboBox();
	private JLabel lblJournalFrom2 = new JLabel(Localization.getString("service.item.journal_from") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
	private JLabel lblJournalTo2 = new JLabel(Localization.getString("service.item.journal_to") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Number-range bounds, read as Integer by both handlers in this section.
	 */
	private JSpinner spinJournalFrom2 = new JSpinner();
	private JSpinner spinJournalTo2 = new JSpinner();
	private JButton btnPrintJournal2 = new JButton(Localization.getString("service.action.print_journal")); //$NON-NLS-1$
	private JLabel lblPrintJournal2Status = new JLabel();
	private JButton btnShowJournal2 = new JButton(Localization.getString("service.action.show_journal")); //$NON-NLS-1$
	private JLabel lblShowJournal2Status = new JLabel();

	// panel : Sekcia podla cisla paragonu
	private JPanel panel5 = new JPanel();
	private JLabel lblParagonSn = new JLabel(Localization.getString("service.item.paragon_sn") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Both serial-number actions read this field without trimming.
	 */
	private JTextField txtParagonSn = new JTextField();
	private JLabel lblParagonSnDescription = new JLabel("(" + Localization.getString("service.item.paragon_sn_description") + ")"); //$NON-NLS-1$ //$NON-NLS-2$
	private JButton btnPrintJournal3 = new JButton(Localization.getString("service.action.print_journal")); //$NON-NLS-1$
	private JLabel lblPrintJournal3Status = new JLabel();
	private JButton btnShowJournal3 = new JButton(Localization.getString("service.action.show_journal")); //$NON-NLS-1$
	private JLabel lblShowJournal3Status = new JLabel();
	
	// panel : Sekcia "CRC pre ELJ"
	private JPanel panel6 = new JPanel();
	private JLabel lblFinancialReportNumber = new JLabel(Localization.getString("service.item.financial_report_number") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Report number for the CRC check; its model limits it to 0 through 99999.
	 */
	private JSpinner spinFinancialReportNumber = new JSpinner();
	private JButton btnCheckCrc = new JButton(Localization.getString("service.action.check_crc_for_elj")); //$NON-NLS-1$
	private JLabel lblCheckCrcStatus = new JLabel();
	
	// panel : Sekcia "Subor pre ELJ"
	private JPanel panel8 = new JPanel();
	/**
	 * Shared output area: loadBin puts the loaded text here, and each show or CRC action clears it
	 * first and then fills it through showElj when no output file is named.
	 */
	private JTextArea txtElj = new JTextArea();
	private JLabel lblFilename = new JLabel(Localization.getString("service.item.filename") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Output file path. A value that is blank after trim sends results to txtElj instead of a
	 * file.
	 */
	private JTextField txtFilename = new JTextField();
	private JButton btnFileChoose = new JButton("...");
	/**
	 * Reports only whether the output file was created, written and closed, separately from each
	 * section's query status.
	 */
	private JLabel lblFilenameStatus = new JLabel();
}
