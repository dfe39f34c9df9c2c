/*
 * Builds a Swing panel that sends report and query commands to a fiscal device through a
 * ServiceController and shows each outcome as a status icon or as appended text. initComponents
 * lays the controls out once. refreshData fills the combo boxes for whichever device version the
 * controller reports and clears earlier results. enableFields switches controls on only while the
 * controller is connected, with some limited to admins or to isVersion06. Each button press in
 * actionPerformed wraps one controller call in a ProgressBarTask, hands it to controller.runTask
 * and then calls controller.reloadStatus; the leading codes of the selected combo texts become the
 * command parameters.
 */
package sk.tallemex.pegas06.service.ui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

import sk.tallemex.pegas06.service.Constant;
import sk.tallemex.pegas06.service.ProgressBarTask;
import sk.tallemex.pegas06.service.ProgressBarTaskListener;
import sk.tallemex.pegas06.service.ServiceBean;
import sk.tallemex.pegas06.service.ServiceController;
import sk.tallemex.pegas06.service.old.Localization;

/**
 * The panel is its own ActionListener and is registered on every button, so a single handler tells
 * the buttons apart by comparing the event source.
 */
public class ServiceReport extends JPanel implements ActionListener {

	/**
	 * Supplies the connection, admin and version flags and performs every device command,
	 * including the task runner and the last error text shown in tooltips.
	 */
	private ServiceController controller;

	/**
	 * Combo boxes are created empty here and get their items only when refreshData runs.
	 */
	public ServiceReport(ServiceController controller) {
		this.controller = controller;
		initComponents();
	}

	/**
	 * Stacks five bordered sub-panels at absolute positions: four small ones in a left column and
	 * the output text area on the right; buttons are wired to this panel as they are added.
	 */
	private void initComponents() {

		// The outer constraints matter little because every child is placed with an absolute pos
		// constraint.
		setLayout(new MigLayout("", "[pref!][pref!]",
				"[pref!][pref!][pref!]"));

		panel1.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		// Column 1 holds the captions, column 2 the combo boxes, and only that column grows.
		// Columns 3 and 4 stay at preferred size, so buttons and status icons line up across rows.
		panel1.setLayout(new MigLayout("",
				"[pref!][grow,fill][pref!][pref!]",
				"[pref!][pref!][pref!][pref!][pref!]"));
		// With four values, pos gives the left, top, right and bottom edges, so this panel spans x
		// 5 to 425 and y 5 to 150.
		add(panel1, "pos 5px 5px 425px 150px");

		// Open day
		panel1.add(lblOpenDay);
		panel1.add(comboOpenDay);
		panel1.add(btnOpenDay);
		btnOpenDay.addActionListener(this);
		// Status labels start with no icon or tooltip, so a row shows nothing until its action has
		// run once.
		lblOpenDayStatus.setIcon(null);
		lblOpenDayStatus.setToolTipText(null);
		// The min:pref:max width and height are all 20, so the status cell keeps its size whether
		// or not an icon is set; wrap then starts the next row.
		panel1.add(lblOpenDayStatus, "width 20:20:20, height 20:20:20, wrap");

		// Daily report
		panel1.add(lblDailyReport);
		panel1.add(comboDailyReport);
		panel1.add(btnDailyReport);
		btnDailyReport.addActionListener(this);
		lblDailyReportStatus.setIcon(null);
		lblDailyReportStatus.setToolTipText(null);
		panel1.add(lblDailyReportStatus, "width 20:20:20, height 20:20:20, wrap");

		// Monthly report
		panel1.add(lblMonthlyReport);
		panel1.add(comboMonthlyReport);
		panel1.add(btnMonthlyReport);
		btnMonthlyReport.addActionListener(this);
		lblMonthlyReportStatus.setIcon(null);
		lblMonthlyReportStatus.setToolTipText(null);
		panel1.add(lblMonthlyReportStatus, "width 20:20:20, height 20:20:20, wrap");

		// Yearly report
		panel1.add(lblYearlyReport);
		// This row has no combo box, so skip 1 leaves column 2 empty and the button stays in the
		// same column as the buttons above.
		panel1.add(btnYearlyReport, "skip 1");
		btnYearlyReport.addActionListener(this);
		lblYearlyReportStatus.setIcon(null);
		lblYearlyReportStatus.setToolTipText(null);
		panel1.add(lblYearlyReportStatus, "width 20:20:20, height 20:20:20, wrap");

		// Service report
		panel1.add(lblServiceReport);
		panel1.add(btnServiceReport, "skip 1");
		btnServiceReport.addActionListener(this);
		lblServiceReportStatus.setIcon(null);
		lblServiceReportStatus.setToolTipText(null);
		panel1.add(lblServiceReportStatus, "width 20:20:20, height 20:20:20, wrap");

		panel2.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		panel2.setLayout(new MigLayout("", "[grow,fill][pref!][pref!]",
				"[pref!]"));
		// The sub-panels stack down the left side about 5px apart: 160 to 205 here, then 210 to
		// 255 and 260 to 305.
		add(panel2, "pos 5px 160px 425px 205px");
		
		// Remove backup
		panel2.add(lblRemoveBackup);
		panel2.add(btnRemoveBackup);
		btnRemoveBackup.addActionListener(this);
		lblRemoveBackupStatus.setIcon(null);
		lblRemoveBackupStatus.setToolTipText(null);
		panel2.add(lblRemoveBackupStatus, "width 20:20:20, height 20:20:20, wrap");
		
		panel3.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		panel3.setLayout(new MigLayout("",
				"[pref!][grow,fill][pref!][pref!]", "[pref!]"));
		add(panel3, "pos 5px 210px 425px 255px");
		
		// Get variable
		panel3.add(lblGetVariable);
		panel3.add(comboGetVariable);
		panel3.add(btnGetVariable);
		btnGetVariable.addActionListener(this);
		lblGetVariableStatus.setIcon(null);
		lblGetVariableStatus.setToolTipText(null);
		panel3.add(lblGetVariableStatus, "width 20:20:20, height 20:20:20");
		
		panel4.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		panel4.setLayout(new MigLayout("", "[grow,fill][pref!][pref!]", "[pref!]"));
		add(panel4, "pos 5px 260px 425px 305px");
		
		// Get last paragon
		panel4.add(lblGetLastParagon);
		panel4.add(btnGetLastParagon);
		btnGetLastParagon.addActionListener(this);
		lblGetLastParagonStatus.setIcon(null);
		lblGetLastParagonStatus.setToolTipText(null);
		panel4.add(lblGetLastParagonStatus, "width 20:20:20, height 20:20:20, wrap");

		panel5.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		panel5.setLayout(new MigLayout("", "[grow,fill]", "[grow,fill]"));
		// The output area fills the right-hand column from x 430 to 785 and y 5 to 475.
		add(panel5, "pos 430px 5px 785px 475px");
		
		// Wrapping the text area in a scroll pane keeps the panel size fixed while appended
		// responses grow the text.
		JScrollPane pane = new JScrollPane(txtData);
		panel5.add(pane);		
		
	}

	/**
	 * Replaces the combo models for the current device version, then clears the output text and
	 * the first panel's status icons. When neither version flag is set, the open-day, daily and
	 * variable combos keep whatever models they already had.
	 */
	public void refreshData() {
		controller.getBean();
		// Monthly report items
		comboMonthlyReport.setModel(new DefaultComboBoxModel<String>(
				new String[] { "X - priebežná", "Z - s nulovaním" }));
		// The two version branches differ in the variable list, the open-day choices and the daily
		// report variants.
		if (controller.isVersion06()) {
			comboGetVariable.setModel(new DefaultComboBoxModel<String>(new String[] {
					"011 - Grand Total",
					"121 - Daň A (Lokálna)",
					"122 - Daň B (Lokálna)",
					"123 - Daň C (Lokálna)",
					"124 - Daň D (Lokálna)",
					"125 - Daň E (Lokálna)",
					"131 - Daň A (Z1)",
					"132 - Daň B (Z1)",
					"133 - Daň C (Z1)",
					"134 - Daň D (Z1)",
					"135 - Daň E (Z1)",
					"141 - Daň A (Z2)",
					"142 - Daň B (Z2)",
					"143 - Daň C (Z2)",
					"144 - Daň D (Z2)",
					"145 - Daň E (Z2)",
					"151 - Výmenný kurz EURO",
					"191 - % prirážky/zľavy (Lokálna)",
					"192 - % prirážky/zľavy (Z1)",
					"193 - % prirážky/zľavy (Z2)",
					"1A1 - hodnotové prirážky/zľavy (Lokálna)",
					"1A2 - hodnotové prirážky/zľavy (Z1)",
					"1A3 - hodnotové prirážky/zľavy (Z2)",
					"1B1 - záporné operácie (Lokálna)",
					"1B2 - záporné operácie (Z1)",
					"1B3 - záporné operácie (Z2)",
					"211 - Medzisúčet",
					"E11 - Poradové číslo finančných správ",
					"E21 - Poradové číslo účtenky",
					"E31 - SN, IČO, DIČ/IČDPH, DKP",
					"E41 - Stav platidiel",
					"E51 - Dátum a čas",
					"E61 - Čiarový kód",
					"F11 - Stav zariadenia"
					
			}));
			// The leading number of each item becomes the sellingDayBegin type, so "0 - ..." sends
			// 0 and "1 - ..." sends 1.
			comboOpenDay.setModel(new DefaultComboBoxModel<String>(new String[] {
					"0 - Tréning",
					"1 - Fiškálny predaj"
			}));
			// Index 1 preselects the "1 - ..." entry rather than the first item.
			comboOpenDay.setSelectedIndex(1);
			// Only the first two characters matter to actionPerformed, letter then digit, so "Z3 -
			// ..." prints report 'Z' with type 3.
			comboDailyReport.setModel(new DefaultComboBoxModel<String>(new String[] {
					"X1 - priebežná",
					"Z1 - s nulovaním",
					"X3 - priebežná plná",
					"Z3 - s nulovaním plná"					
			}));
		 // Pegas 0.8
		} else if (controller.isVersion08()) {
			// Every item's code before the first hyphen is the command passed to getVariable, e.g.
			// "E51 - ..." sends "E51".
			comboGetVariable.setModel(new DefaultComboBoxModel<String>(new String[] { 
					"011 - Grand Total",
					"121 - Daň A (Lokálna)",
					"122 - Daň B (Lokálna)",
					"123 - Daň C (Lokálna)",
					"124 - Daň D (Lokálna)",
					"125 - Daň E (Lokálna)",
					"131 - Daň A (Z1)",
					"132 - Daň B (Z1)",
					"133 - Daň C (Z1)",
					"134 - Daň D (Z1)",
					"135 - Daň E (Z1)",
					"136 - Úhrada pohľadávky A",
					"137 - Úhrada pohľadávky B",
					"138 - Úhrada pohľadávky C",
					"139 - Úhrada pohľadávky D",
					"13A - Úhrada pohľadávky E",
					"13F - Neplátca Celkom",
					"151 - Výmenný kurz EURO",
					"161 - Stav PParametre",
					"191 - % prirážky/zľavy (Lokálna)",
					"192 - % prirážky/zľavy (Z1)",
					"1A1 - hodnotové prirážky/zľavy (Lokálna)",
					"1A2 - hodnotové prirážky/zľavy (Z1)",
					"1B1 - záporné operácie (Lokálna)",
					"1B2 - záporné operácie (Z1)",
					"1C1 - vklad/výber zásuvka 1 (Z1)",
					"1C2 - vklad/výber zásuvka 2 (Z1)",
					"1C3 - vklad/výber zásuvka 3 (Z1)",
					"1C4 - vklad/výber zásuvka 4 (Z1)",
					"1C5 - vklad/výber zásuvka 5 (Z1)",
					"1C6 - vklad/výber zásuvka 6 (Z1)",
					"1C7 - vklad/výber zásuvka 7 (Z1)",
					"1C8 - vklad/výber zásuvka 8 (Z1)",
					"1C9 - vklad/výber zásuvka 9 (Z1)",
					"1CA - vklad/výber zásuvka 10 (Z1)",
					"1CB - vklad/výber zásuvka 11 (Z1)",
					"1CC - vklad/výber zásuvka 12 (Z1)",
					"1CD - vklad/výber zásuvka 13 (Z1)",
					"1CE - vklad/výber zásuvka 14 (Z1)",
					"1CF - vklad/výber zásuvka 15 (Z1)",
					"1CG - vklad/výber zásuvka 16 (Z1)",
					"1D1 - záporné operácie 2 (Lokálna)",
					"1D2 - záporné operácie 2 (Z1)",
					"211 - Medzisúčet",
					"E11 - Poradové číslo finančných správ",
					"E21 - Poradové číslo účtenky",
					"E31 - SN, IČO, DIČ/IČDPH, DKP",
					"E41 - Stav platidiel",
					"E51 - Dátum a čas",     
					"E61 - Čiarový kód",     
					"E71 - Hodnota platidla 1 (Z1)", 
					"E72 - Hodnota platidla 2 (Z1)", 
					"E73 - Hodnota platidla 3 (Z1)", 
					"E74 - Hodnota platidla 4 (Z1)", 
					"E75 - Hodnota platidla 5 (Z1)", 
					"E76 - Hodnota platidla 6 (Z1)", 
					"E77 - Hodnota platidla 7 (Z1)", 
					"E78 - Hodnota platidla 8 (Z1)", 
					"E79 - Hodnota platidla 9 (Z1)", 
					"E7A - Hodnota platidla 10 (Z1)",
					"E7B - Hodnota platidla 11 (Z1)",
					"E7C - Hodnota platidla 12 (Z1)",
					"E7D - Hodnota platidla 13 (Z1)",
					"E7E - Hodnota platidla 14 (Z1)",
					"E7F - Hodnota platidla 15 (Z1)",
					"E7G - Hodnota platidla 16 (Z1)",
					"E81 - Posledná DÚ parametre",
					"F11 - Stav zariadenia",
					"F21 - Stav fiškálnej pamäte",
					"F31 - Hlavička (riadok 1)",
					"F32 - Hlavička (riadok 2)",
					"F33 - Hlavička (riadok 3)",
					"F34 - Hlavička (riadok 4)",
					"F35 - Hlavička (riadok 5)",
					"F36 - Hlavička (riadok 6)",
					"F41 - Druh tlačiarne",
					"F51 - Zostatok ELJ",
					"F61 - Flag S90 (vynútená DU)",
					"F71 - Verzia firmware-revision",
					"FA1 - Reálny status pokladne",
					"FB1 - Stav nastavení sleep režimu",
					"FC1 - Posledný log z flash",
					"FF1 - Veľkosť heap",
					
			}));
			// A local get_variable.ini replaces the built-in list with its non-blank lines
			File fileGet = new File("get_variable.ini");
			// The relative path is resolved against the process working directory, and this lookup
			// happens only in the isVersion06 false, isVersion08 true branch.
			if (fileGet.exists()) {
				try {
					BufferedReader bfr = new BufferedReader(new FileReader(fileGet));
					String line;
					List<String> gets = new ArrayList<String>();
					while ((line = bfr.readLine()) != null) {
						// Lines are kept untrimmed, and their command part is still taken from the
						// text before the first hyphen when the button is pressed.
						if (!line.trim().equals(""))
							gets.add(line);
					}
					bfr.close();
					// If the file has only blank lines, the combo ends up with an empty model.
					comboGetVariable.setModel(new DefaultComboBoxModel<String>(gets.toArray(new String[0])));
				} catch (IOException e) {
					// When reading fails, the built-in list set just above stays in place.
					e.printStackTrace();
				}
			}
			// Only fiscal sale is offered here, so index 0 at the next line selects type 1.
			comboOpenDay.setModel(new DefaultComboBoxModel<String>(new String[] {
					"1 - Fiškálny predaj"
			}));
			comboOpenDay.setSelectedIndex(0);
			// All four digits 1 to 4 occur in this list, each with an X and a Z variant, matching
			// the four cases in the daily report switch.
			comboDailyReport.setModel(new DefaultComboBoxModel<String>(new String[] {
					"X1 - priebežná + platidlá + nenulové",
					"Z1 - s nulovaním + platidlá + nenulové",
					"X2 - priebežná + nulové",
					"Z2 - s nulovaním + nulové",
					"X3 - priebežná + platidlá + nulové",
					"Z3 - s nulovaním + platidlá + nulové",
					"X4 - priebežná + nenulové",
					"Z4 - s nulovaním + nenulové"
			}));
	}
		// The output area accumulates responses across queries, and this is the only place it is
		// emptied. It is read-only, so users can copy but not edit the text.
		txtData.setText("");
		txtData.setEditable(false);
		// Only the five status labels of the first panel are cleared; the backup, variable and
		// last-receipt labels keep their last result.
		lblOpenDayStatus.setIcon(null);
		lblOpenDayStatus.setToolTipText(null);
		lblDailyReportStatus.setIcon(null);
		lblDailyReportStatus.setToolTipText(null);
		lblMonthlyReportStatus.setIcon(null);
		lblMonthlyReportStatus.setToolTipText(null);
		lblYearlyReportStatus.setIcon(null);
		lblYearlyReportStatus.setToolTipText(null);
		lblServiceReportStatus.setIcon(null);
		lblServiceReportStatus.setToolTipText(null);
	}

	/**
	 * Disables every control first and then re-enables by state, so calling it after a disconnect
	 * or a role change leaves nothing enabled that no longer applies. Captions and status labels
	 * are not touched.
	 */
	public void enableFields() {
		comboOpenDay.setEnabled(false);
		btnOpenDay.setEnabled(false);
		comboDailyReport.setEnabled(false);
		btnDailyReport.setEnabled(false);
		comboMonthlyReport.setEnabled(false);
		btnMonthlyReport.setEnabled(false);
		btnYearlyReport.setEnabled(false);
		btnServiceReport.setEnabled(false);
		btnRemoveBackup.setEnabled(false);
		comboGetVariable.setEnabled(false);
		btnGetVariable.setEnabled(false);
		btnGetLastParagon.setEnabled(false);
		txtData.setEnabled(false);

		// While disconnected, all buttons, combo boxes and the text area stay disabled.
		if (controller.isConnected()) {
			comboOpenDay.setEnabled(true);
			btnOpenDay.setEnabled(true);
			comboDailyReport.setEnabled(true);
			btnDailyReport.setEnabled(true);
			comboGetVariable.setEnabled(true);
			btnGetVariable.setEnabled(true);
			btnGetLastParagon.setEnabled(true);
			txtData.setEnabled(true);
			btnServiceReport.setEnabled(true);
			// Remove backup needs admin rights on either device version.
			if (controller.isAdmin()) {
				btnRemoveBackup.setEnabled(true);
			}
			// The monthly and yearly reports are enabled only for isVersion06, and the yearly one
			// additionally needs admin; the isVersion08 branch enables neither.
			if (controller.isVersion06()) {
				if (controller.isAdmin()) {
					btnYearlyReport.setEnabled(true);
				}
				comboMonthlyReport.setEnabled(true);
				btnMonthlyReport.setEnabled(true);
			} else if (controller.isVersion08()) {
			}
		}

	}

	public void installFm(ServiceBean bean, ProgressBarTaskListener listener) {
	}

	/**
	 * Every branch follows the same order: build a task that reports a working message, configures
	 * the communication listener, runs one controller command, sets the row's status icon and ends
	 * progress, then pass the task to runTask and call reloadStatus.
	 */
	public void actionPerformed(ActionEvent e) {
		// Open day
		if (e.getSource() == btnOpenDay) {
			// Each anonymous task reads the combo selection inside startTask, so it uses whatever
			// is selected when the task runs.
			ProgressBarTask task = new ProgressBarTask() {

				@Override
				public void startTask(ProgressBarTaskListener listener) {
					boolean status = false;
					String message = Localization.getString("service.message.working")
							+ " ...";
					listener.progressChanged(message);

					// Passes this task's progress listener, block numbers 0, 0 and the same
					// working message to the controller's communication listener before the
					// command, and this same listener object is then handed to the command call.
					controller.getFmCommunicationListener().setProgressBarTaskListener(
							listener);
					controller.getFmCommunicationListener().setBlockNumber(0, 0);
					controller.getFmCommunicationListener().setMessage(message);

					String x = (String) comboOpenDay.getSelectedItem();
					// Takes the text before " -" as the day type, e.g. "0 - Tréning" gives "0" and
					// type 0; an item without " -" makes indexOf return -1 and substring throws.
					int type = Integer.parseInt(x.substring(0, x.indexOf(" -")));

					status = controller.sellingDayBegin(type, 
							controller.getFmCommunicationListener());
					// On failure the icon switches and the tooltip shows
					// controller.getLastError(); on success the tooltip is cleared, so an earlier
					// error does not linger.
					if (status) {
						lblOpenDayStatus.setIcon(Constant.ICON_SUCCESS);
						lblOpenDayStatus.setToolTipText(null);
					} else {
						lblOpenDayStatus.setIcon(Constant.ICON_FAILURE);
						lblOpenDayStatus.setToolTipText(controller.getLastError());
					}
					listener.progressEnded();
				}
			};
			// reloadStatus is called straight after runTask hands over the task, for each of the
			// eight buttons.
			controller.runTask(task);
			controller.reloadStatus();
			// Daily report
		} else if (e.getSource() == btnDailyReport) {
			ProgressBarTask task = new ProgressBarTask() {

				@Override
				public void startTask(ProgressBarTaskListener listener) {
					String message = Localization.getString("service.message.working")
							+ " ...";
					listener.progressChanged(message);

					controller.getFmCommunicationListener().setProgressBarTaskListener(
							listener);
					controller.getFmCommunicationListener().setBlockNumber(0, 0);
					controller.getFmCommunicationListener().setMessage(message);

					boolean status = false;
					String item = (String) comboDailyReport.getSelectedItem();
					int type = 1;
					// The second character picks the report type; any character other than 1 to 4
					// leaves the default type 1. For "X4 - ...", charAt(1) is '4', so type becomes
					// 4.
					switch (item.charAt(1)) {
					case '1': type = 1; break;
					case '2': type = 2; break;
					case '3': type = 3; break;
					case '4': type = 4; break;
					}
					// The first character, 'X' or 'Z', is passed through unchanged as the report
					// letter.
					status = controller.printReport(item.charAt(0), type, 
							controller.getFmCommunicationListener());
					if (status) {
						lblDailyReportStatus.setIcon(Constant.ICON_SUCCESS);
						lblDailyReportStatus.setToolTipText(null);
					} else {
						lblDailyReportStatus.setIcon(Constant.ICON_FAILURE);
						lblDailyReportStatus.setToolTipText(controller.getLastError());
					}
					listener.progressEnded();
				}
			};
			controller.runTask(task);
			controller.reloadStatus();
			// Monthly report
		} else if (e.getSource() == btnMonthlyReport) {
			ProgressBarTask task = new ProgressBarTask() {

				@Override
				public void startTask(ProgressBarTaskListener listener) {
					String message = Localization.getString("service.message.working")
							+ " ...";
					listener.progressChanged(message);

					controller.getFmCommunicationListener().setProgressBarTaskListener(
							listener);
					controller.getFmCommunicationListener().setBlockNumber(0, 0);
					controller.getFmCommunicationListener().setMessage(message);

					boolean status = false;
					// Index 0 is the "X - priebežná" entry and any other index prints 'Z'; both
					// use type 2.
					if (comboMonthlyReport.getSelectedIndex() == 0) {
						status = controller.printReport('X', 2, 
								controller.getFmCommunicationListener()); // X-monthly report
					} else {
						status = controller.printReport('Z', 2, 
								controller.getFmCommunicationListener()); // Z-monthly report
					}
					if (status) {
						lblMonthlyReportStatus.setIcon(Constant.ICON_SUCCESS);
						lblMonthlyReportStatus.setToolTipText(null);
					} else {
						lblMonthlyReportStatus.setIcon(Constant.ICON_FAILURE);
						lblMonthlyReportStatus
								.setToolTipText(controller.getLastError());
					}
					listener.progressEnded();
				}
			};
			controller.runTask(task);
			controller.reloadStatus();
			// Yearly report
		} else if (e.getSource() == btnYearlyReport) {
			ProgressBarTask task = new ProgressBarTask() {

				@Override
				public void startTask(ProgressBarTaskListener listener) {
					String message = Localization.getString("service.message.working")
							+ " ...";
					listener.progressChanged(message);

					controller.getFmCommunicationListener().setProgressBarTaskListener(
							listener);
					controller.getFmCommunicationListener().setBlockNumber(0, 0);
					controller.getFmCommunicationListener().setMessage(message);

					// The yearly report has its own controller method instead of a printReport
					// letter and type.
					if (controller.printYearlyReport(
							controller.getFmCommunicationListener())) {
						lblYearlyReportStatus.setIcon(Constant.ICON_SUCCESS);
						lblYearlyReportStatus.setToolTipText(null);
					} else {
						lblYearlyReportStatus.setIcon(Constant.ICON_FAILURE);
						lblYearlyReportStatus.setToolTipText(controller.getLastError());
					}
					listener.progressEnded();
				}
			};
			controller.runTask(task);
			controller.reloadStatus();
			// Service report
		} else if (e.getSource() == btnServiceReport) {
			ProgressBarTask task = new ProgressBarTask() {

				@Override
				public void startTask(ProgressBarTaskListener listener) {
					String message = Localization.getString("service.message.working")
							+ " ...";
					listener.progressChanged(message);

					controller.getFmCommunicationListener().setProgressBarTaskListener(
							listener);
					controller.getFmCommunicationListener().setBlockNumber(0, 0);
					controller.getFmCommunicationListener().setMessage(message);

					// The service report is printReport with letter 'X' and type 5.
					if (controller.printReport('X', 5, 
							controller.getFmCommunicationListener())) {
						lblServiceReportStatus.setIcon(Constant.ICON_SUCCESS);
						lblServiceReportStatus.setToolTipText(null);
					} else {
						lblServiceReportStatus.setIcon(Constant.ICON_FAILURE);
						lblServiceReportStatus.setToolTipText(controller.getLastError());
					}
					listener.progressEnded();
				}
			};
			controller.runTask(task);
			controller.reloadStatus();
			// Remove backup
		} else if (e.getSource() == btnRemoveBackup) {
			ProgressBarTask task = new ProgressBarTask() {

				@Override
				public void startTask(ProgressBarTaskListener listener) {
					String message = Localization.getString("service.message.working")
							+ " ...";
					listener.progressChanged(message);

					controller.getFmCommunicationListener().setProgressBarTaskListener(
							listener);
					controller.getFmCommunicationListener().setBlockNumber(0, 0);
					controller.getFmCommunicationListener().setMessage(message);

					// Remove backup is issued as printReport with letter 'X' and type 77, with the
					// same success and failure handling as the reports.
					if (controller.printReport('X', 77, 
							controller.getFmCommunicationListener())) {
						lblRemoveBackupStatus.setIcon(Constant.ICON_SUCCESS);
						lblRemoveBackupStatus.setToolTipText(null);
					} else {
						lblRemoveBackupStatus.setIcon(Constant.ICON_FAILURE);
						lblRemoveBackupStatus.setToolTipText(controller.getLastError());
					}
					listener.progressEnded();
				}

			};
			controller.runTask(task);
			controller.reloadStatus();
		} else if (e.getSource() == btnGetVariable) {
			ProgressBarTask task = new ProgressBarTask() {

				@Override
				public void startTask(ProgressBarTaskListener listener) {
					String message = Localization.getString("service.message.working")
							+ " ...";
					listener.progressChanged(message);

					controller.getFmCommunicationListener().setProgressBarTaskListener(
							listener);
					controller.getFmCommunicationListener().setBlockNumber(0, 0);
					controller.getFmCommunicationListener().setMessage(message);

					String selectedValue = (String) comboGetVariable.getSelectedItem();
					// Splits on every hyphen and keeps the first piece, so "1C1 - vklad/výber
					// zásuvka 1 (Z1)" becomes "1C1"; a code that itself contained a hyphen would
					// be cut short.
					String command = selectedValue.split("-")[0].trim();
					StringBuilder data = new StringBuilder();
					if (controller.getVariable(command, data, 
							controller.getFmCommunicationListener())) {
						// Appends a dashed separator, the full selected item text and the returned
						// data, so successive queries build up a log in the text area.
						txtData
								.setText(txtData.getText()
										+ "--------------------------------\n"
										+ selectedValue
										+ "\n"
										+ "--------------------------------\n"
										+ data.toString() + "\n\n");
						lblGetVariableStatus.setIcon(Constant.ICON_SUCCESS);
						lblGetVariableStatus.setToolTipText(null);
					} else {
						lblGetVariableStatus.setIcon(Constant.ICON_FAILURE);
						lblGetVariableStatus.setToolTipText(controller.getLastError());
					}
					listener.progressEnded();
				}

			};
			controller.runTask(task);
			controller.reloadStatus();
		} else if (e.getSource() == btnGetLastParagon) {
			ProgressBarTask task = new ProgressBarTask() {

				@Override
				public void startTask(ProgressBarTaskListener listener) {
					// This branch passes the progress listener to the communication listener
					// before reporting the working message; the other branches do it after.
					controller.getFmCommunicationListener().setProgressBarTaskListener(
							listener);
					String message = Localization.getString("service.message.working")
							+ " ...";
					listener.progressChanged(message);

					controller.getFmCommunicationListener().setBlockNumber(0, 0);
					controller.getFmCommunicationListener().setMessage(message);
					
					StringBuilder data = new StringBuilder();
					if (controller.getLastParagon(data, 
							controller.getFmCommunicationListener())) {
						// The receipt text is appended under a separator with no caption, so
						// several fetches read as consecutive blocks.
						txtData
								.setText(txtData.getText()
										+ "--------------------------------\n"
										+ data.toString() + "\n\n");
						lblGetLastParagonStatus.setIcon(Constant.ICON_SUCCESS);
						lblGetLastParagonStatus.setToolTipText(null);
					} else {
						lblGetLastParagonStatus.setIcon(Constant.ICON_FAILURE);
						lblGetLastParagonStatus.setToolTipText(controller.getLastError());
					}
					listener.progressEnded();
				}

			};
			controller.runTask(task);
			controller.reloadStatus();
		}
	}

	// Open day
	private JPanel panel1 = new JPanel();
	private JLabel lblOpenDay = new JLabel(Localization.getString("service.item.open_day") + ":");
	/**
	 * Item texts must begin with a number followed by " -", because actionPerformed parses that
	 * prefix as the day type.
	 */
	private JComboBox comboOpenDay = new JComboBox();
	private JButton btnOpenDay = new JButton(Localization.getString("service.action.setup"));
	/**
	 * Shows a success or failure icon after each open-day run; on failure the tooltip carries the
	 * controller's last error.
	 */
	private JLabel lblOpenDayStatus = new JLabel();
	// Daily report
	private JLabel lblDailyReport = new JLabel(Localization.getString("service.item.daily_report") + ":");
	/**
	 * Item texts must start with the report letter and then a type digit, which the daily report
	 * handler reads by character position.
	 */
	private JComboBox comboDailyReport = new JComboBox();
	private JButton btnDailyReport = new JButton(Localization.getString("service.action.setup"));
	private JLabel lblDailyReportStatus = new JLabel();
	// Monthly report
	private JLabel lblMonthlyReport = new JLabel(Localization.getString("service.item.monthly_report") + ":");
	/**
	 * Only the selected index is read, never the text: 0 means X and anything else means Z.
	 */
	private JComboBox comboMonthlyReport = new JComboBox();
	private JButton btnMonthlyReport = new JButton(Localization.getString("service.action.setup"));
	private JLabel lblMonthlyReportStatus = new JLabel();
	// Yearly Report
	private JLabel lblYearlyReport = new JLabel(Localization.getString("service.item.yearly_report") + ":");
	private JButton btnYearlyReport = new JButton(Localization.getString("service.action.setup"));
	private JLabel lblYearlyReportStatus = new JLabel();
	// Service Report
	private JLabel lblServiceReport = new JLabel(Localization.getString("service.item.service_report") + ":");
	private JButton btnServiceReport = new JButton(Localization.getString("service.action.setup"));
	private JLabel lblServiceReportStatus = new JLabel();
	// Backup
	private JPanel panel2 = new JPanel();
	private JLabel lblRemoveBackup = new JLabel(Localization.getString("service.item.remove_backup") + ":");
	private JButton btnRemoveBackup = new JButton(Localization.getString("service.action.setup"));
	private JLabel lblRemoveBackupStatus = new JLabel();
	// Get Variable
	private JPanel panel3 = new JPanel();
	private JLabel lblGetVariable = new JLabel(Localization.getString("service.item.get_variable") + ":");
	/**
	 * The command sent for a query is the selected item's text before its first hyphen.
	 */
	private JComboBox comboGetVariable = new JComboBox();
	private JButton btnGetVariable = new JButton(Localization.getString("service.action.setup"));
	private JLabel lblGetVariableStatus = new JLabel();
	// Get Last Paragon
	private JPanel panel4 = new JPanel();
	private JLabel lblGetLastParagon = new JLabel(Localization.getString("service.item.get_last_paragon") + ":");
	private JButton btnGetLastParagon = new JButton(Localization.getString("service.action.setup"));
	private JLabel lblGetLastParagonStatus = new JLabel();
	// Report
	private JPanel panel5 = new JPanel();
	/**
	 * Holds the appended variable and receipt output; refreshData empties it and makes it
	 * read-only.
	 */
	private JTextArea txtData = new JTextArea();

}
