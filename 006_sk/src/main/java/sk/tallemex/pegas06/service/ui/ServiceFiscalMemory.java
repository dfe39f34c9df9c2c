/*
 * Builds and drives a Swing service panel for fiscal-memory work on a connected device:
 * initialising, defiscalising and setting up the fiscal memory, enabling inspection, printing or
 * showing journals by date range or by number range, and saving the memory to a file. The
 * constructor lays out fixed-position sub-panels, refreshData resets inputs to defaults, and
 * enableFields switches controls on by connection state, device version and admin rights. Each
 * button click in actionPerformed builds a ProgressBarTask, passes it to the controller's runTask,
 * and then calls reloadStatus. Every task points the controller's shared FM communication listener
 * at its own progress listener, calls one controller operation, and shows a success or failure
 * icon beside the button.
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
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
import sk.tallemex.pegas06.service.ProgressBarTask;
import sk.tallemex.pegas06.service.ProgressBarTaskListener;
import sk.tallemex.pegas06.service.ServiceBean;
import sk.tallemex.pegas06.service.ServiceController;
import sk.tallemex.pegas06.service.old.Localization;

/**
 * Service JPanel - Fiscal memory
 *
 */
public class ServiceFiscalMemory extends JPanel implements ActionListener {

    /**
     * Stores both references before building the layout, because the handlers registered during
     * layout read them. The widgets already exist at this point because field initializers run
     * before the constructor body.
     */
    public ServiceFiscalMemory(ServiceController controller, ServiceBinFiscalMemory binServicePanel) {
        this.controller = controller;
        this.binServicePanel = binServicePanel;

        initComponents();
    }

    /**
     * Places six bordered sub-panels at absolute coordinates and registers this object as the
     * action listener for every button and the checkbox. Most inputs start disabled; enableFields
     * is what later turns them on.
     */
    private void initComponents() {

        // The outer MigLayout has no grid constraints, so the sub-panels are placed only by the
        // pos coordinates given when each is added.
        this.setLayout(new MigLayout());

        this.panel1.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        // Each pref! column is fixed at its preferred width, and the trailing grow,fill column
        // takes up any spare width. The six buttons and status labels therefore stay packed to the
        // left.
        this.panel1.setLayout(new MigLayout("", "[pref!][pref!][pref!][pref!][pref!][pref!][pref!][pref!][grow,fill]",
                "[pref!]"));
        // The pos values are x1 y1 x2 y2, so this panel covers 5–400 across and 5–45 down. The
        // left column then continues at 50, 150 and 250, leaving a 5px gap after each bottom edge
        // of 45, 145 and 245.
        this.add(this.panel1, "pos 5px 5px 400px 45px");

        // The admin-only buttons start disabled; only enableFields can enable them.
        this.btnInitFP.setEnabled(false);
        this.btnInitFP.addActionListener(this);
        this.panel1.add(this.btnInitFP);
        this.lblInitFPStatus.setIcon(null);
        this.lblInitFPStatus.setToolTipText(null);
        // The status label is pinned at 20×20 (min:pref:max) so that showing or clearing an icon
        // never shifts the layout.
        this.panel1.add(this.lblInitFPStatus, "width 20:20:20, height 20:20:20");

        this.btnDefiscalizationFM.setEnabled(false);
        this.btnDefiscalizationFM.addActionListener(this);
        this.panel1.add(this.btnDefiscalizationFM);
        this.lblDefiscalizationFMStatus.setIcon(null);
        this.lblDefiscalizationFMStatus.setToolTipText(null);
        this.panel1.add(this.lblDefiscalizationFMStatus, "width 20:20:20, height 20:20:20");

        this.btnInitFM.setEnabled(false);
        this.btnInitFM.addActionListener(this);
        this.panel1.add(this.btnInitFM);
        this.lblInitFMStatus.setIcon(null);
        this.lblInitFMStatus.setToolTipText(null);
        this.panel1.add(this.lblInitFMStatus, "width 20:20:20, height 20:20:20");

        this.panel6.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        this.panel6.setLayout(new MigLayout("", "[pref!][pref!][pref!][grow,fill]", "[pref!][pref!]"));
        // The right column starts at x 405, a 5px gap after the left column's edge at 400. This
        // panel ends at y 85, and the output panel begins at 90.
        this.add(this.panel6, "pos 405px 5px 785px 85px");

        this.panel6.add(this.lblInspectionEnabled);
        // The spinner starts at 366 and accepts whole steps from 366 to 1825. Its value is read
        // only when the checkbox is selected at the moment the inspection task runs.
        this.spinInspectionEnabled.setModel(new SpinnerNumberModel(366, 366, 1825, 1));
        this.spinInspectionEnabled.setEnabled(false);
        this.panel6.add(this.spinInspectionEnabled);
        this.chkInspectionEnabled.setEnabled(false);
        this.chkInspectionEnabled.addActionListener(this);
        this.panel6.add(this.chkInspectionEnabled, "wrap");
        this.btnInspectionEnabled.setEnabled(false);
        this.btnInspectionEnabled.addActionListener(this);
        this.panel6.add(this.btnInspectionEnabled);
        this.lblInspectionEnabledStatus.setIcon(null);
        this.lblInspectionEnabledStatus.setToolTipText(null);
        this.panel6.add(this.lblInspectionEnabledStatus, "width 20:20:20, height 20:20:20");

        this.panel3.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        this.panel3.setLayout(new MigLayout("", "[pref!][pref!][grow,fill][pref!][pref!]",
                "[pref!][pref!][pref!]"));
        // This panel holds the date-range journal controls: a type combo, From/To date pickers,
        // and Print/Show buttons with their status labels.
        this.add(this.panel3, "pos 5px 50px 400px 145px");

        this.panel3.add(this.lblJournalType1);
        this.comboJournalType1.setEnabled(false);
        // The combo spans columns 2–3 and then wraps, so the From/To rows below start a new grid
        // row.
        this.panel3.add(this.comboJournalType1, "span 2,wrap");
        this.panel3.add(this.lblJournalFrom1);
        this.dateJournalFrom1.setEnabled(false);
        this.panel3.add(this.dateJournalFrom1);
        this.btnPrintJournal1.setEnabled(false);
        // Skipping one cell jumps past the grow column, which puts the button in column 4 and its
        // status label in column 5 on the same row as the From picker.
        this.panel3.add(this.btnPrintJournal1, "skip 1");
        this.btnPrintJournal1.addActionListener(this);
        this.lblPrintJournal1Status.setIcon(null);
        this.lblPrintJournal1Status.setToolTipText(null);
        this.panel3.add(this.lblPrintJournal1Status, "width 20:20:20, height 20:20:20, wrap");
        this.panel3.add(this.lblJournalTo1);
        this.dateJournalTo1.setEnabled(false);
        this.panel3.add(this.dateJournalTo1);
        this.btnShowJournal1.setEnabled(false);
        this.panel3.add(this.btnShowJournal1, "skip 1");
        this.btnShowJournal1.addActionListener(this);
        this.lblShowJournal1Status.setIcon(null);
        this.lblShowJournal1Status.setToolTipText(null);
        this.panel3.add(this.lblShowJournal1Status, "width 20:20:20, height 20:20:20, wrap");

        this.panel4.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        this.panel4.setLayout(new MigLayout("", "[pref!][pref!][grow,fill][pref!][pref!]",
                "[pref!][pref!][pref!]"));
        // This panel holds the number-range journal controls and uses the same five-column grid as
        // the date-range panel, with spinners in place of date pickers.
        this.add(this.panel4, "pos 5px 150px 400px 245px");

        this.panel4.add(this.lblJournalType2);
        this.comboJournalType2.setEnabled(false);
        this.panel4.add(this.comboJournalType2, "span 2,wrap");
        this.panel4.add(this.lblJournalFrom2);
        this.spinJournalFrom2.setEnabled(false);
        // The spinners are fixed at 100×20 because, unlike a date picker, a JSpinner with an
        // unbounded model has no natural width that matches this row.
        this.panel4.add(this.spinJournalFrom2, "width 100:100:100, height 20:20:20");
        this.btnPrintJournal2.setEnabled(false);
        this.panel4.add(this.btnPrintJournal2, "skip 1");
        this.btnPrintJournal2.addActionListener(this);
        this.lblPrintJournal2Status.setIcon(null);
        this.lblPrintJournal2Status.setToolTipText(null);
        this.panel4.add(this.lblPrintJournal2Status, "width 20:20:20, height 20:20:20, wrap");
        this.panel4.add(this.lblJournalTo2);
        this.spinJournalTo2.setEnabled(false);
        this.panel4.add(this.spinJournalTo2, "width 100:100:100, height 20:20:20");
        this.btnShowJournal2.setEnabled(false);
        this.panel4.add(this.btnShowJournal2, "skip 1");
        this.btnShowJournal2.addActionListener(this);
        this.lblShowJournal2Status.setIcon(null);
        this.lblShowJournal2Status.setToolTipText(null);
        this.panel4.add(this.lblShowJournal2Status, "width 20:20:20, height 20:20:20, wrap");

        this.panel2.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        this.panel2.setLayout(new MigLayout("", "[grow,fill]", "[grow,fill]"));
        // The output panel fills the right column from y 90 down to 475, and its single grow,fill
        // cell stretches the text area to the whole panel.
        this.add(this.panel2, "pos 405px 90px 785px 475px");

        this.txtData.setEnabled(false);
        // The text area sits inside a scroll pane so that long journal output can scroll. The
        // scroll pane itself is not kept in a field.
        this.panel2.add(new JScrollPane(this.txtData));

        this.panel5.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        this.panel5.setLayout(new MigLayout("", "[grow,fill][pref!][pref!]", "[pref!][pref!]"));
        // This panel is for saving the fiscal memory to a file: a label, a save button with its
        // status label, a path field, and a browse button.
        this.add(this.panel5, "pos 5px 250px 400px 330px");

        this.panel5.add(this.lblDownloadJournalToFile);
        // Unlike most other inputs, the save button, path field and browse button are not disabled
        // here. They stay enabled until enableFields first runs.
        this.panel5.add(this.btnDownloadJournalToFile, "right");
        this.btnDownloadJournalToFile.addActionListener(this);
        this.lblDownloadJournalToFileStatus.setIcon(null);
        this.lblDownloadJournalToFileStatus.setToolTipText(null);
        this.panel5.add(this.lblDownloadJournalToFileStatus, "width 20:20:20, height 20:20:20, wrap");
        // The path field spans columns 1–2 under the label and save button, which leaves column 3
        // for the browse button.
        this.panel5.add(this.txtDownloadJournalToFile, "grow, span 2");
        this.panel5.add(this.btnDownloadJournalToFilePath);
        this.btnDownloadJournalToFilePath.addActionListener(this);
    }

    /**
     * Resets every input to its default: both pickers get Monday-first weeks and a dotted
     * day.month.year format, both spinners restart at 1, the output is cleared, and both type
     * combos are refilled. It must run before the number-range spinners gain their lower bound of
     * 1.
     */
    public void refreshData() {
        this.controller.getBean();

        SimpleDateFormat sdfF = new SimpleDateFormat("dd.MM.yyyy");
        // The formatted date is shown only as the text of the picker's today link; the picked date
        // itself is stored as a Date.
        String todayF = sdfF.format(new java.util.Date(System.currentTimeMillis()));
        this.dateJournalFrom1.getMonthView().setFirstDayOfWeek(Calendar.MONDAY);
        this.dateJournalFrom1.setFormats(new String[] {"dd.MM.yyyy"});
        // The today link is set to the current time when refreshData runs, so it does not move
        // forward if the panel stays open past midnight.
        this.dateJournalFrom1.setLinkDate(System.currentTimeMillis(),
                Localization.getString("service.today") + " " + todayF);
        this.dateJournalTo1.getMonthView().setFirstDayOfWeek(Calendar.MONDAY);
        this.dateJournalTo1.setFormats(new String[] {"dd.MM.yyyy"});
        this.dateJournalTo1.setLinkDate(System.currentTimeMillis(),
                Localization.getString("service.today") + " " + todayF);

        // Both spinners start at 1 with no upper bound and a minimum of 1. Before this runs, a
        // default JSpinner holds Integer 0 with no bounds, so the Integer casts in the handlers
        // still work, but 0 can be sent.
        this.spinJournalFrom2.setModel(new SpinnerNumberModel(1, 1, null, 1));
        this.spinJournalTo2.setModel(new SpinnerNumberModel(1, 1, null, 1));

        // Clears any journal text left from an earlier show request.
        this.txtData.setText("");

        // Only the position of the chosen entry is sent to the controller, as index 0 or 1.
        // Reordering these arrays therefore changes which journal type the device is asked for.
        this.comboJournalType1.setModel(new DefaultComboBoxModel(new String[] {"Podrobný", "Sumárny"}));
        this.comboJournalType2.setModel(new DefaultComboBoxModel(new String[] {"Podrobný", "Sumárny"}));
    }

    /**
     * Method to enable, disable fields in panel depending on user settings from controller.
     */
    public void enableFields() {
        // Everything is disabled first so that each call starts from the same state whatever was
        // enabled before. Only the branches below switch controls back on.
        this.btnInitFP.setEnabled(false);
        this.btnDefiscalizationFM.setEnabled(false);
        this.btnInitFM.setEnabled(false);
        this.spinInspectionEnabled.setEnabled(false);
        this.chkInspectionEnabled.setEnabled(false);
        this.btnInspectionEnabled.setEnabled(false);
        this.dateJournalFrom1.setEnabled(false);
        this.btnPrintJournal1.setEnabled(false);
        this.dateJournalTo1.setEnabled(false);
        this.btnShowJournal1.setEnabled(false);
        this.spinJournalFrom2.setEnabled(false);
        this.btnPrintJournal2.setEnabled(false);
        this.spinJournalTo2.setEnabled(false);
        this.btnShowJournal2.setEnabled(false);
        this.txtData.setEnabled(false);
        this.comboJournalType1.setEnabled(false);
        this.comboJournalType2.setEnabled(false);
        this.btnDownloadJournalToFile.setEnabled(false);
        this.txtDownloadJournalToFile.setEnabled(false);
        this.btnDownloadJournalToFilePath.setEnabled(false);

        boolean isConnected = this.controller.isConnected();
        // Nothing is enabled unless the controller reports both a connection and version 08.
        // Otherwise all controls, including the save-to-file group, stay disabled.
        if (isConnected && this.controller.isVersion08()) {
            // The initialise, defiscalise and inspection controls are offered only to admin users.
            if (this.controller.isAdmin()) {
                this.btnInitFP.setEnabled(true);
                this.btnDefiscalizationFM.setEnabled(true);
                this.btnInitFM.setEnabled(true);
                this.chkInspectionEnabled.setEnabled(true);
                // The spinner follows the checkbox, matching what the checkbox handler does, so a
                // re-enable never leaves an editable spinner whose value would be ignored.
                if (this.chkInspectionEnabled.isSelected()) {
                    this.spinInspectionEnabled.setEnabled(true);
                } else {
                    this.spinInspectionEnabled.setEnabled(false);
                }
                this.btnInspectionEnabled.setEnabled(true);
            }

            // The journal and save-to-file controls are available to every user once the
            // connection and version checks pass.
            this.dateJournalFrom1.setEnabled(true);
            this.btnPrintJournal1.setEnabled(true);
            this.dateJournalTo1.setEnabled(true);
            this.btnShowJournal1.setEnabled(true);
            this.spinJournalFrom2.setEnabled(true);
            this.btnPrintJournal2.setEnabled(true);
            this.spinJournalTo2.setEnabled(true);
            this.btnShowJournal2.setEnabled(true);
            this.txtData.setEnabled(true);
            this.comboJournalType1.setEnabled(true);
            this.comboJournalType2.setEnabled(true);
            this.btnDownloadJournalToFile.setEnabled(true);
            this.txtDownloadJournalToFile.setEnabled(true);
            this.btnDownloadJournalToFilePath.setEnabled(true);
        }
    }

    public void installFm(ServiceBean bean, ProgressBarTaskListener listener) {
    }

    /**
     * Handles the actions of the panel's buttons and checkbox.
     */
    public void actionPerformed(ActionEvent e) {
        // Each button branch follows the same pattern: build a task that clears its status label,
        // reports a progress message, reconfigures the shared communication listener, calls one
        // controller operation and sets the icon. The task is then handed to runTask.
        if (e.getSource() == this.btnDownloadJournalToFile) {
            // The work runs inside startTask with whatever ProgressBarTaskListener runTask
            // supplies; this handler only builds the task.
            ProgressBarTask task = new ProgressBarTask() {

                public void startTask(ProgressBarTaskListener listener) {

                    // Clearing the icon and tooltip first stops a result from an earlier run from
                    // showing while this one is in progress.
                    lblDownloadJournalToFileStatus.setIcon(null);
                    lblDownloadJournalToFileStatus.setToolTipText(null);

                    String message = Localization.getString("service.message.save_fiscal_memory") + " ...";
                    listener.progressChanged(message);

                    // The controller's FM communication listener is shared by all tasks, so it
                    // must point at this task's progress listener before the controller call.
                    // Otherwise progress would go to a previous task's listener.
                    controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
                    // Block numbers are reset to 0 and 0 before each operation so that progress
                    // does not carry over counts from an earlier transfer.
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);

                    // The path is read from the text field when the task runs, not when the button
                    // was clicked. An empty field is passed on to saveFPAll unchanged.
                    if (controller.saveFPAll(txtDownloadJournalToFile.getText(), controller.getFmCommunicationListener())) {
                        lblDownloadJournalToFileStatus.setIcon(Constant.ICON_SUCCESS);
                        lblDownloadJournalToFileStatus.setToolTipText(null);
                        // After a successful save, the same path is handed to the bin panel to
                        // load the file just written. A failed save never triggers the load.
                        binServicePanel.loadBin(txtDownloadJournalToFile.getText());
                    } else {
                        // On failure, the controller's last error text becomes the tooltip, so
                        // hovering the red icon shows why the operation failed.
                        lblDownloadJournalToFileStatus.setIcon(Constant.ICON_FAILURE);
                        lblDownloadJournalToFileStatus.setToolTipText(controller.getLastError());
                    }

                    // The progress listener is told the task ended on both the success and failure
                    // paths.
                    listener.progressEnded();
                }
            };
            // reloadStatus is called right after runTask returns on this handler's thread, for
            // every task-starting button.
            this.controller.runTask(task);
            this.controller.reloadStatus();
        }

        else if (e.getSource() == this.btnDownloadJournalToFilePath) {
            // Opens the controller's file chooser. A null result leaves the current path
            // unchanged, so cancelling keeps whatever was typed before.
            String file = controller.selectFilePath();

            if (file != null) {
                this.txtDownloadJournalToFile.setText(file);
            }
        }

        else if (e.getSource() == this.btnInitFP) {
            ProgressBarTask task = new ProgressBarTask() {

                public void startTask(ProgressBarTaskListener listener) {

                    lblInitFPStatus.setIcon(null);
                    lblInitFPStatus.setToolTipText(null);

                    String message = Localization.getString("service.message.init_fiscal_memory") + " ...";
                    listener.progressChanged(message);

                    controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);

                    // Initialises the fiscal memory through the controller. Success or failure is
                    // reported only through the status icon and tooltip.
                    if (controller.initFP(controller.getFmCommunicationListener())) {
                        lblInitFPStatus.setIcon(Constant.ICON_SUCCESS);
                        lblInitFPStatus.setToolTipText(null);
                    } else {
                        lblInitFPStatus.setIcon(Constant.ICON_FAILURE);
                        lblInitFPStatus.setToolTipText(controller.getLastError());
                    }

                    listener.progressEnded();
                }
            };
            this.controller.runTask(task);
            this.controller.reloadStatus();
        }

        else if (e.getSource() == this.btnDefiscalizationFM) {
            ProgressBarTask task = new ProgressBarTask() {

                public void startTask(ProgressBarTaskListener listener) {

                    lblDefiscalizationFMStatus.setIcon(null);
                    lblDefiscalizationFMStatus.setToolTipText(null);

                    String message = Localization.getString("service.message.defiscalization_fm") + " ...";
                    listener.progressChanged(message);

                    controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);

                    // Defiscalisation goes through the same listener setup and icon reporting as
                    // the other device operations.
                    if (controller.defiscalFM(controller.getFmCommunicationListener())) {
                        lblDefiscalizationFMStatus.setIcon(Constant.ICON_SUCCESS);
                        lblDefiscalizationFMStatus.setToolTipText(null);
                    } else {
                        lblDefiscalizationFMStatus.setIcon(Constant.ICON_FAILURE);
                        lblDefiscalizationFMStatus.setToolTipText(controller.getLastError());
                    }

                    listener.progressEnded();
                }
            };
            this.controller.runTask(task);
            this.controller.reloadStatus();
        }

        else if (e.getSource() == this.btnInitFM) {
            ProgressBarTask task = new ProgressBarTask() {

                public void startTask(ProgressBarTaskListener listener) {

                    lblInitFMStatus.setIcon(null);
                    lblInitFMStatus.setToolTipText(null);

                    String message = Localization.getString("service.message.init_fiscal_module") + " ...";
                    listener.progressChanged(message);

                    controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);

                    // Initialises the fiscal module. The label key used here differs from the
                    // fiscal-memory initialisation above, but the task structure is identical.
                    if (controller.initFM(controller.getFmCommunicationListener())) {
                        lblInitFMStatus.setIcon(Constant.ICON_SUCCESS);
                        lblInitFMStatus.setToolTipText(null);
                    } else {
                        lblInitFMStatus.setIcon(Constant.ICON_FAILURE);
                        lblInitFMStatus.setToolTipText(controller.getLastError());
                    }

                    listener.progressEnded();
                }
            };
            this.controller.runTask(task);
            this.controller.reloadStatus();
        }

        else if (e.getSource() == this.chkInspectionEnabled) {
            // Toggling the checkbox only enables or disables the spinner; nothing is sent to the
            // device until the inspection button is pressed.
            this.spinInspectionEnabled.setEnabled(this.chkInspectionEnabled.isSelected());
        }

        else if (e.getSource() == this.btnInspectionEnabled) {
            ProgressBarTask task = new ProgressBarTask() {

                public void startTask(ProgressBarTaskListener listener) {

                    lblInspectionEnabledStatus.setIcon(null);
                    lblInspectionEnabledStatus.setToolTipText(null);

                    String message = Localization.getString("service.message.service_control_executed") + " ...";
                    listener.progressChanged(message);

                    controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);

                    // The checkbox state chosen when the task runs decides which controller
                    // overload is called: with the spinner's value, or with no value at all.
                    if (chkInspectionEnabled.isSelected()) {
                        // The spinner model holds Integers, so the cast and intValue give a number
                        // from 366 to 1825.
                        if (controller.inspectionEnabled(((Integer) spinInspectionEnabled.getValue()).intValue(), controller.getFmCommunicationListener())) {
                            lblInspectionEnabledStatus.setIcon(Constant.ICON_SUCCESS);
                            lblInspectionEnabledStatus.setToolTipText(null);
                        } else {
                            lblInspectionEnabledStatus.setIcon(Constant.ICON_FAILURE);
                            lblInspectionEnabledStatus.setToolTipText(controller.getLastError());
                        }
                    } else {
                        if (controller.inspectionEnabled(controller.getFmCommunicationListener())) {
                            lblInspectionEnabledStatus.setIcon(Constant.ICON_SUCCESS);
                            lblInspectionEnabledStatus.setToolTipText(null);
                        } else {
                            lblInspectionEnabledStatus.setIcon(Constant.ICON_FAILURE);
                            lblInspectionEnabledStatus.setToolTipText(controller.getLastError());
                        }
                    }

                    listener.progressEnded();
                }
            };
            this.controller.runTask(task);
            this.controller.reloadStatus();
        }

        else if (e.getSource() == this.btnPrintJournal1) {
            ProgressBarTask task = new ProgressBarTask() {

                public void startTask(ProgressBarTaskListener listener) {

                    lblPrintJournal1Status.setIcon(null);
                    lblPrintJournal1Status.setToolTipText(null);

                    String message = Localization.getString("service.message.print_fp") + " ...";
                    listener.progressChanged(message);

                    controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);

                    // The controller receives dates as eight digits with no separators (two-digit
                    // day, two-digit month, four-digit year), not the dotted format the pickers
                    // display. An empty picker fails the task before anything is sent.
                    SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
                    // If either picker is empty, the task marks failure and stops. The tooltip
                    // stays null because it was cleared above, so the red icon shows no reason.
                    if (dateJournalFrom1.getDate() == null || dateJournalTo1.getDate() == null) {
                        lblPrintJournal1Status.setIcon(Constant.ICON_FAILURE);
                        // progressEnded must be called before the early return, otherwise the
                        // progress listener would never be told this task finished.
                        listener.progressEnded();
                        return;
                    }
                    // Passes the combo's index (0 or 1) and both dates as eight-digit strings. The
                    // picker order is not checked here, so a From date after the To date goes to
                    // the controller as chosen.
                    if (controller.printIntervalFPD(comboJournalType1.getSelectedIndex(), sdf.format(dateJournalFrom1.getDate()),
                        sdf.format(dateJournalTo1.getDate()), controller.getFmCommunicationListener())) {

                        lblPrintJournal1Status.setIcon(Constant.ICON_SUCCESS);
                        lblPrintJournal1Status.setToolTipText(null);
                    } else {
                        lblPrintJournal1Status.setIcon(Constant.ICON_FAILURE);
                        lblPrintJournal1Status.setToolTipText(controller.getLastError());
                    }

                    listener.progressEnded();
                }
            };
            this.controller.runTask(task);
            this.controller.reloadStatus();
        }

        else if (e.getSource() == this.btnShowJournal1) {
            ProgressBarTask task = new ProgressBarTask() {

                public void startTask(ProgressBarTaskListener listener) {

                    lblShowJournal1Status.setIcon(null);
                    lblShowJournal1Status.setToolTipText(null);

                    String message = Localization.getString("service.message.show_fp") + " ...";
                    listener.progressChanged(message);

                    controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);

                    // The output area is cleared before the request, so a failed or aborted read
                    // leaves it empty rather than showing stale text.
                    txtData.setText("");

                    SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
                    // Same empty-picker guard as the print branch: failure icon, no tooltip,
                    // progress ended, and no request sent.
                    if (dateJournalFrom1.getDate() == null || dateJournalTo1.getDate() == null) {
                        lblShowJournal1Status.setIcon(Constant.ICON_FAILURE);
                        listener.progressEnded();
                        return;
                    }
                    // getIntervalFPD appends the journal text into this builder and reports
                    // success through its boolean result.
                    StringBuilder data = new StringBuilder();
                    if (controller.getIntervalFPD(comboJournalType1.getSelectedIndex(), sdf.format(dateJournalFrom1.getDate()),
                        sdf.format(dateJournalTo1.getDate()), data, controller.getFmCommunicationListener())) {

                        lblShowJournal1Status.setIcon(Constant.ICON_SUCCESS);
                        lblShowJournal1Status.setToolTipText(null);

                        // The text is shown only on success. On failure, whatever the builder
                        // holds is discarded and the area stays empty.
                        txtData.setText(data.toString());
                    } else {
                        lblShowJournal1Status.setIcon(Constant.ICON_FAILURE);
                        lblShowJournal1Status.setToolTipText(controller.getLastError());
                    }
                    listener.progressEnded();
                }
            };
            this.controller.runTask(task);
            this.controller.reloadStatus();
        }

        else if (e.getSource() == this.btnPrintJournal2) {
            ProgressBarTask task = new ProgressBarTask() {

                public void startTask(ProgressBarTaskListener listener) {

                    lblPrintJournal2Status.setIcon(null);
                    lblPrintJournal2Status.setToolTipText(null);

                    String message = Localization.getString("service.message.print_fp") + " ...";
                    listener.progressChanged(message);

                    controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);

                    // Spinner values are passed as Integers exactly as they stand. With the models
                    // from refreshData each is at least 1, but From and To are not compared here.
                    if (controller.printIntervalFPC(comboJournalType2.getSelectedIndex(), (Integer) spinJournalFrom2.getValue(),
                            (Integer) spinJournalTo2.getValue(), controller.getFmCommunicationListener())) {

                        lblPrintJournal2Status.setIcon(Constant.ICON_SUCCESS);
                        lblPrintJournal2Status.setToolTipText(null);
                    } else {
                        lblPrintJournal2Status.setIcon(Constant.ICON_FAILURE);
                        lblPrintJournal2Status.setToolTipText(controller.getLastError());
                    }

                    listener.progressEnded();
                }
            };
            this.controller.runTask(task);
            this.controller.reloadStatus();
        }

        else if (e.getSource() == this.btnShowJournal2) {
            ProgressBarTask task = new ProgressBarTask() {

                public void startTask(ProgressBarTaskListener listener) {

                    lblShowJournal2Status.setIcon(null);
                    lblShowJournal2Status.setToolTipText(null);

                    // Here the output area is cleared before the progress message is posted, the
                    // reverse of the date-range show branch. Either order leaves it empty during
                    // the read.
                    txtData.setText("");

                    String message = Localization.getString("service.message.show_fp") + " ...";
                    listener.progressChanged(message);

                    controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);

                    StringBuilder data = new StringBuilder();
                    // getIntervalFPC fills the builder with the journal text for the chosen number
                    // range; the boolean result decides which icon is shown.
                    if (controller.getIntervalFPC(comboJournalType2.getSelectedIndex(), (Integer) spinJournalFrom2.getValue(),
                        (Integer) spinJournalTo2.getValue(), data, controller.getFmCommunicationListener())) {

                        lblShowJournal2Status.setIcon(Constant.ICON_SUCCESS);
                        lblShowJournal2Status.setToolTipText(null);

                        // As with the date-range view, the text replaces the output only when the
                        // controller reports success.
                        txtData.setText(data.toString());
                    } else {
                        lblShowJournal2Status.setIcon(Constant.ICON_FAILURE);
                        lblShowJournal2Status.setToolTipText(controller.getLastError());
                    }
                    listener.progressEnded();
                }
            };
            this.controller.runTask(task);
            this.controller.reloadStatus();
        }
    }

    /**
     * The controller carries out every device operation, supplies connection and permission state
     * for enableFields, and holds the last error text shown in tooltips.
     */
    private ServiceController controller;

    /**
     * Receives the file path after a successful save so it can load the saved memory image.
     */
    private ServiceBinFiscalMemory binServicePanel;

    /**
     * The top-left group holds the initialise, defiscalise and initialise-module buttons, each
     * followed by its own status label.
     */
    private JPanel panel1 = new JPanel();
    /**
     * Button captions are fetched from Localization when the panel is constructed, so changing the
     * language later does not relabel an existing panel.
     */
    private JButton btnInitFP = new JButton(Localization.getString("service.action.init_fiscal_memory"));
    private JLabel lblInitFPStatus = new JLabel();
    private JButton btnDefiscalizationFM = new JButton(Localization.getString("service.action.defiscalization_FM"));
    private JLabel lblDefiscalizationFMStatus = new JLabel();
    private JButton btnInitFM = new JButton(Localization.getString("service.action.init_FM"));
    private JLabel lblInitFMStatus = new JLabel();

    /**
     * The top-right group holds the inspection controls.
     */
    private JPanel panel6 = new JPanel();
    private JCheckBox chkInspectionEnabled = new JCheckBox();
    /**
     * The spinner gets its 366–1825 model in initComponents, not here.
     */
    private JSpinner spinInspectionEnabled = new JSpinner();
    private JLabel lblInspectionEnabled = new JLabel(Localization.getString("service.action.service_control_next_executed"));
    private JButton btnInspectionEnabled = new JButton(Localization.getString("service.action.service_control_executed"));
    private JLabel lblInspectionEnabledStatus = new JLabel();

    /**
     * This group holds the number-range journal controls, laid out below the date-range group.
     */
    private JPanel panel4 = new JPanel();
    private JLabel lblJournalFrom2 = new JLabel(Localization.getString("service.item.journal_from") + ":");
    private JLabel lblJournalTo2 = new JLabel(Localization.getString("service.item.journal_to") + ":");
    private JLabel lblJournalType2 = new JLabel(Localization.getString("service.item.journal_type"));
    /**
     * The combo is empty until refreshData installs its two-entry model.
     */
    private JComboBox comboJournalType2 = new JComboBox();
    private JSpinner spinJournalFrom2 = new JSpinner();
    private JSpinner spinJournalTo2 = new JSpinner();
    private JButton btnPrintJournal2 = new JButton(Localization.getString("service.action.print_fp"));
    private JLabel lblPrintJournal2Status = new JLabel();
    private JButton btnShowJournal2 = new JButton(Localization.getString("service.action.show_fp"));
    private JLabel lblShowJournal2Status = new JLabel();

    /**
     * This group holds the date-range journal controls, whose dates are converted to the
     * eight-digit form at request time.
     */
    private JPanel panel3 = new JPanel();
    private JLabel lblJournalFrom1 = new JLabel(Localization.getString("service.item.journal_from") + ":");
    private JLabel lblJournalTo1 = new JLabel(Localization.getString("service.item.journal_to") + ":");
    private JLabel lblJournalType1 = new JLabel(Localization.getString("service.item.journal_type"));
    private JComboBox comboJournalType1 = new JComboBox();
    /**
     * These pickers get their format, week start and today link in refreshData. An empty picker
     * makes both date-range tasks fail before contacting the device.
     */
    private JXDatePicker dateJournalFrom1 = new JXDatePicker();
    private JXDatePicker dateJournalTo1 = new JXDatePicker();
    private JButton btnPrintJournal1 = new JButton(Localization.getString("service.action.print_fp"));
    private JLabel lblPrintJournal1Status = new JLabel();
    private JButton btnShowJournal1 = new JButton(Localization.getString("service.action.show_fp"));
    private JLabel lblShowJournal1Status = new JLabel();

    private JPanel panel2 = new JPanel();
    /**
     * The text area is the shared output for both show buttons, and each show request clears it.
     */
    private JTextArea txtData = new JTextArea();

    private JPanel panel5 = new JPanel();
    private JLabel lblDownloadJournalToFile = new JLabel(Localization.getString("service.item.download_fiscal_memory_to_file") + ":");
    private JTextField txtDownloadJournalToFile = new JTextField();
    /**
     * This button starts the save-to-file task; it is distinct from the browse button below.
     */
    private JButton btnDownloadJournalToFile = new JButton(Localization.getString("service.action.setup"));
    private JLabel lblDownloadJournalToFileStatus = new JLabel();
    /**
     * The browse button only fills the path field and never talks to the device.
     */
    private JButton btnDownloadJournalToFilePath = new JButton("...");
}
