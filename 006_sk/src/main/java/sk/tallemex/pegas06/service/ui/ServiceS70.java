/*
 * A Swing service panel that shows fiscal-device settings, edits them in the shared ServiceBean
 * and sends them to the device through ServiceController. The panel holds a small group of widgets
 * for each setting: an editor, a "setup" button and a 20x20 status label that shows the success or
 * failure icon. The controller's last error appears as that label's tooltip. refreshData copies
 * the bean into the widgets, and enableFields decides which of them can be used. actionPerformed
 * and stateChanged handle widget events: editors write back into the bean, while buttons wrap one
 * device call in a ProgressBarTask handed to controller.runTask, followed by
 * controller.reloadStatus. installFm sends the bean's stored values in one fixed sequence, and a
 * Swing timer updates the clock label while the panel is visible.
 */
package sk.tallemex.pegas06.service.ui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import sk.tallemex.pegas06.service.Constant;
import sk.tallemex.pegas06.service.ProgressBarTask;
import sk.tallemex.pegas06.service.ProgressBarTaskListener;
import sk.tallemex.pegas06.service.ServiceBean;
import sk.tallemex.pegas06.service.ServiceController;
import sk.tallemex.pegas06.service.old.Localization;

/**
 * Registers itself as the component, action and change listener for its own widgets, so each
 * handler below must branch on the event source.
 */
public class ServiceS70 extends JPanel implements ComponentListener, ActionListener, ChangeListener {
	/**
	 * Supplies the shared bean, the connection and role checks, the communication listener and
	 * every device call used here.
	 */
	private ServiceController controller;

	/**
	 * Java runs the field initializers below before this body, so every widget and the timer
	 * already exist when initComponents wires them.
	 */
	public ServiceS70(ServiceController controller) {
		this.controller = controller;
		initComponents();
	}

	/**
	 * Places each group on its own sub-panel at fixed coordinates. Most device-facing widgets
	 * start disabled; enableFields is what later turns them on.
	 */
	private void initComponents() {
		addComponentListener(this);
		// The outer column and row constraints have little effect, because every child below is
		// placed with an absolute "pos x1 y1 x2 y2" box. The left column spans x 5 to 325 and the
		// right column x 330 to 730.
		setLayout(new MigLayout("", "[pref!][pref!][pref!][pref!]", "[pref!][pref!][pref!][pref!][pref!][pref!]"));

		panelTime.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		panelTime.setLayout(new MigLayout("", "[grow,fill][pref!][pref!]", "[pref!]"));
		// Example of the pos box: this sub-panel runs from (5,5) to (325,45), 320 by 40 pixels.
		// The printer panel below then starts at y 50, just under it.
		add(panelTime, "pos 5px 5px 325px 45px");
		panelTime.add(lblTime);
		btnTime.setEnabled(false);
		btnTime.addActionListener(this);
		panelTime.add(btnTime);
		// The "min:pref:max" of 20:20:20 keeps the status cell 20 by 20 pixels whether or not an
		// icon is set, so setting or clearing the icon does not move the row.
		panelTime.add(lblTimeStatus, "width 20:20:20, height 20:20:20");

		panelELJ.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		panelELJ.setLayout(new MigLayout("", "[pref!][pref!][grow,fill]", "[pref!]"));
		add(panelELJ, "pos 330px 5px 730px 45px");
		btnTestELJ.setEnabled(false);
		btnTestELJ.addActionListener(this);
		panelELJ.add(btnTestELJ);
		panelELJ.add(lblTestELJStatus, "width 20:20:20, height 20:20:20");

		panelPrinter.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		panelPrinter.setLayout(new MigLayout("", "[pref!][grow,fill][pref!][pref!]", "[pref!][pref!][pref!]"));
		add(panelPrinter, "pos 5px 50px 325px 145px");
		panelPrinter.add(lblPrinterType);
		comboPrinterType.setEnabled(false);
		comboPrinterType.addActionListener(this);
		// Spanning the remaining three columns and wrapping puts the speed row under the type row,
		// with each combo in the growing column.
		panelPrinter.add(comboPrinterType, "span 3,wrap");
		panelPrinter.add(lblPrinterCommunicationSpeed);
		comboPrinterSpeed.setEnabled(false);
		comboPrinterSpeed.addActionListener(this);
		panelPrinter.add(comboPrinterSpeed, "span 3,wrap");
		btnPrinter.setEnabled(false);
		btnPrinter.addActionListener(this);
		// Skipping two cells puts the button in the third column of the last row, with its status
		// label in the fourth.
		panelPrinter.add(btnPrinter, " skip 2");
		panelPrinter.add(lblPrinterStatus, "width 20:20:20, height 20:20:20, wrap");

		panelProfile.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		panelProfile.setLayout(new MigLayout("", "[pref!][grow,fill][pref!][pref!]", "[pref!]"));
		add(panelProfile, "pos 5px 150px 325px 190px");
		panelProfile.add(lblProfile);
		comboProfile.addActionListener(this);
		panelProfile.add(comboProfile);
		btnProfile.addActionListener(this);
		panelProfile.add(btnProfile);
		panelProfile.add(lblProfileStatus, "width 20:20:20, height 20:20:20");

		panelInitialParam.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		panelInitialParam.setLayout(new MigLayout("", "[pref!][grow,fill][pref!]", "[pref!][pref!][pref!][pref!][pref!][pref!][pref!][pref!]"));
		add(panelInitialParam, "pos 5px 195px 325px 440px");
		chkPasswordVat.setEnabled(false);
		chkPasswordVat.addActionListener(this);
		panelInitialParam.add(chkPasswordVat, "span 2");
		panelInitialParam.add(lblPasswordVatStatus, "width 20:20:20, height 20:20:20, wrap");
		chkControlPC.setEnabled(false);
		chkControlPC.addActionListener(this);
		panelInitialParam.add(chkControlPC, "span 2");
		panelInitialParam.add(lblControlPCStatus, "width 20:20:20, height 20:20:20, wrap");
		chkCanOpenNextDayAfterClosure.setEnabled(false);
		chkCanOpenNextDayAfterClosure.addActionListener(this);
		panelInitialParam.add(chkCanOpenNextDayAfterClosure, "span 2");
		panelInitialParam.add(lblCanOpenNextDayAfterClosureStatus, "width 20:20:20, height 20:20:20, wrap");
		btnInit.setEnabled(false);
		btnInit.addActionListener(this);
		panelInitialParam.add(btnInit);

		panelSetDeltaSI.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		panelSetDeltaSI.setLayout(new MigLayout("", "[pref!][grow,fill][pref!][pref!]", "[pref!]"));
		add(panelSetDeltaSI, "pos 330px 50px 730px 90px");
		panelSetDeltaSI.add(lblSetDeltaSI);
		spinSetDeltaSI.setEnabled(false);
		// The model allows 366 to 1825 in steps of 1 and starts at 366. Because the arguments are
		// ints, the spinner values are Integers, which the casts in stateChanged and the DeltaSI
		// task depend on.
		spinSetDeltaSI.setModel(new SpinnerNumberModel(366, 366, 1825, 1));
		spinSetDeltaSI.addChangeListener(this);
		panelSetDeltaSI.add(spinSetDeltaSI);
		btnSetDeltaSI.setEnabled(false);
		btnSetDeltaSI.addActionListener(this);
		panelSetDeltaSI.add(btnSetDeltaSI);
		panelSetDeltaSI.add(lblSetDeltaSIStatus, "width 20:20:20, height 20:20:20");

		panelSetDispF.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		panelSetDispF.setLayout(new MigLayout("", "[pref!][grow,fill][pref!][pref!]", "[pref!]"));
		add(panelSetDispF, "pos 330px 95px 730px 135px");
		panelSetDispF.add(lblSetDispF);
		comboSetDispF.setEnabled(false);
		comboSetDispF.addActionListener(this);
		panelSetDispF.add(comboSetDispF);
		btnSetDispF.setEnabled(false);
		btnSetDispF.addActionListener(this);
		panelSetDispF.add(btnSetDispF);
		panelSetDispF.add(lblSetDispFStatus, "width 20:20:20, height 20:20:20");

		panelSetPRNBd.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		panelSetPRNBd.setLayout(new MigLayout("", "[pref!][grow,fill][pref!][pref!]", "[pref!]"));
		add(panelSetPRNBd, "pos 330px 140px 730px 180px");
		panelSetPRNBd.add(lblSetPRNBd);
		comboSetPRNBd.setEnabled(false);
		comboSetPRNBd.addActionListener(this);
		panelSetPRNBd.add(comboSetPRNBd);
		btnSetPRNBd.setEnabled(false);
		btnSetPRNBd.addActionListener(this);
		panelSetPRNBd.add(btnSetPRNBd);
		panelSetPRNBd.add(lblSetPRNBdStatus, "width 20:20:20, height 20:20:20");
	}

	/**
	 * Loads the widgets from the controller's bean and clears the printer, DeltaSI, DispF and
	 * PRNBd status icons and tooltips; the other status labels keep their last result.
	 */
	public void refreshData() {
		ServiceBean bean = controller.getBean();
		// the first two checkboxes show the inverse of the bean's control flags
		chkPasswordVat.setSelected(!bean.isControlPasswordForSetVat());
		chkControlPC.setSelected(!bean.isControlPC());
		chkCanOpenNextDayAfterClosure.setSelected(bean.isCanOpenNextDayAfterClosure());

		// The bean stores combo indexes, so each index must lie within its combo's item list, or
		// JComboBox.setSelectedIndex throws IllegalArgumentException: 0 to 9 for the profile, 0 to
		// 4 for the speed, and 0 or 1 for DispF and PRNBd.
		comboProfile.setSelectedIndex(bean.getProfile());

		comboPrinterType.setSelectedIndex(bean.getPrinterType());
		// JComboBox.setSelectedIndex fires an ActionEvent, so actionPerformed also runs for each
		// combo here and stores the same index back into the bean. Checkbox setSelected fires no
		// ActionEvent, so the checkbox lines above do not write back.
		comboPrinterSpeed.setSelectedIndex(bean.getPrinterWidth());
		lblPrinterStatus.setIcon(null);
		lblPrinterStatus.setToolTipText(null);

		// The bean's DeltaSI becomes the spinner value; if it differs from the current value, the
		// spinner fires stateChanged, which writes it back to the bean unchanged.
		spinSetDeltaSI.setValue(bean.getDeltaSI());
		lblSetDeltaSIStatus.setIcon(null);
		lblSetDeltaSIStatus.setToolTipText(null);

		comboSetDispF.setSelectedIndex(bean.getDispF());
		lblSetDispFStatus.setIcon(null);
		lblSetDispFStatus.setToolTipText(null);

		comboSetPRNBd.setSelectedIndex(bean.getPRNBd());
		lblSetPRNBdStatus.setIcon(null);
		lblSetPRNBdStatus.setToolTipText(null);
	}

	/**
	 * First disables every device-facing widget, then re-enables them by state, so a lost
	 * connection or a change of role never leaves a button active from an earlier call.
	 */
	public void enableFields() {
		btnTime.setEnabled(false);
		btnTestELJ.setEnabled(false);

		chkPasswordVat.setEnabled(false);
		chkControlPC.setEnabled(false);
		chkCanOpenNextDayAfterClosure.setEnabled(false);
		btnInit.setEnabled(false);

		comboProfile.setEnabled(false);
		btnProfile.setEnabled(false);

		comboPrinterType.setEnabled(false);
		comboPrinterSpeed.setEnabled(false);
		btnPrinter.setEnabled(false);

		spinSetDeltaSI.setEnabled(false);
		btnSetDeltaSI.setEnabled(false);

		comboSetDispF.setEnabled(false);
		btnSetDispF.setEnabled(false);

		comboSetPRNBd.setEnabled(false);
		btnSetPRNBd.setEnabled(false);

		// Without a connection everything stays disabled, including the time and ELJ buttons.
		if (controller.isConnected()) {
			// Settings widgets, including the profile group, are enabled only for an admin on a
			// device for which isVersion08 is true.
			if (controller.isAdmin() && controller.isVersion08()) {
				chkPasswordVat.setEnabled(true);
				chkControlPC.setEnabled(true);
				chkCanOpenNextDayAfterClosure.setEnabled(true);
				btnInit.setEnabled(true);

				comboProfile.setEnabled(true);
				btnProfile.setEnabled(true);

				comboPrinterType.setEnabled(true);
				comboPrinterSpeed.setEnabled(true);
				btnPrinter.setEnabled(true);

				spinSetDeltaSI.setEnabled(true);
				btnSetDeltaSI.setEnabled(true);

				comboSetDispF.setEnabled(true);
				btnSetDispF.setEnabled(true);

				comboSetPRNBd.setEnabled(true);
				btnSetPRNBd.setEnabled(true);
			}

			// Setting the time and testing ELJ need only a connection, not the admin role or the
			// version check.
			btnTestELJ.setEnabled(true);
			btnTime.setEnabled(true);
		}
	}

	/**
	 * Sends the stored bean values in one fixed order: printer, the three initial parameters,
	 * DeltaSI, DispF and PRNBd. The profile and the time are not part of this sequence. Each step
	 * sets its own status label, and a failed step does not stop the later ones. The method does
	 * not call listener.progressEnded itself.
	 */
	public void installFm(ServiceBean bean, ProgressBarTaskListener listener) {
		String message = Localization.getString("service.install.printer");
		listener.progressChanged(message);
		// Each step resets the shared communication listener before its call: the progress target,
		// the block counters to 0 of 0, and the text. This makes progress from the new call appear
		// under its own message.
		controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
		// If the bean's type index is outside Constant.PRINTERS, the array lookup below throws. If
		// the entry's prefix is not a number, the parse throws NumberFormatException, which is not
		// caught here. Either one leaves the method before any setting is sent.
		controller.getFmCommunicationListener().setBlockNumber(0, 0);
		controller.getFmCommunicationListener().setMessage(message);
		// The bean's printer type is the index of the combo entry; the number before its "-" is
		// sent, as btnPrinter sends it.
		if (controller.setPrinter(Integer.parseInt(Constant.PRINTERS[bean.getPrinterType()].split("-")[0].trim()), bean.getPrinterWidth(), controller.getFmCommunicationListener())) {
			lblPrinterStatus.setIcon(Constant.ICON_SUCCESS);
			lblPrinterStatus.setToolTipText(null);
		} else {
			lblPrinterStatus.setIcon(Constant.ICON_FAILURE);
			lblPrinterStatus.setToolTipText(controller.getLastError());
		}

		message = Localization.getString("service.install.initial_params");
		listener.progressChanged(message);
		controller.getFmCommunicationListener().setMessage(message);
		controller.getFmCommunicationListener().setBlockNumber(0, 0);
		// The bean keeps the inverse of parameters 0 and 1, so negating them sends the same values
		// the checkboxes show, matching what btnInit sends. Example: isControlPC() false shows
		// chkControlPC ticked and sends true.
		if (controller.setInitParams(0, !bean.isControlPasswordForSetVat(), controller.getFmCommunicationListener())) {
			lblPasswordVatStatus.setIcon(Constant.ICON_SUCCESS);
			lblPasswordVatStatus.setToolTipText(null);
		} else {
			lblPasswordVatStatus.setIcon(Constant.ICON_FAILURE);
			lblPasswordVatStatus.setToolTipText(controller.getLastError());
		}
		// getLastError is read right after the failing call, before the next call can replace it,
		// so each tooltip holds its own step's error.
		if (controller.setInitParams(1, !bean.isControlPC(), controller.getFmCommunicationListener())) {
			lblControlPCStatus.setIcon(Constant.ICON_SUCCESS);
			lblControlPCStatus.setToolTipText(null);
		} else {
			lblControlPCStatus.setIcon(Constant.ICON_FAILURE);
			lblControlPCStatus.setToolTipText(controller.getLastError());
		}
		// Parameter 2 is stored in the bean without inversion, so it is sent as it is.
		if (controller.setInitParams(2, bean.isCanOpenNextDayAfterClosure(), controller.getFmCommunicationListener())) {
			lblCanOpenNextDayAfterClosureStatus.setIcon(Constant.ICON_SUCCESS);
			lblCanOpenNextDayAfterClosureStatus.setToolTipText(null);
		} else {
			lblCanOpenNextDayAfterClosureStatus.setIcon(Constant.ICON_FAILURE);
			lblCanOpenNextDayAfterClosureStatus.setToolTipText(controller.getLastError());
		}

		// The initial-parameter steps above did not set the progress target again and relied on
		// the one set for the printer step. From here on, each step sets it again.
		message = Localization.getString("service.install.delta_si");
		listener.progressChanged(message);
		controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
		controller.getFmCommunicationListener().setBlockNumber(0, 0);
		controller.getFmCommunicationListener().setMessage(message);
		if (controller.setDeltaSI(bean.getDeltaSI(), controller.getFmCommunicationListener())) {
			lblSetDeltaSIStatus.setIcon(Constant.ICON_SUCCESS);
			lblSetDeltaSIStatus.setToolTipText(null);
		} else {
			lblSetDeltaSIStatus.setIcon(Constant.ICON_FAILURE);
			lblSetDeltaSIStatus.setToolTipText(controller.getLastError());
		}

		message = Localization.getString("service.install.disp_f");
		listener.progressChanged(message);
		controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
		controller.getFmCommunicationListener().setBlockNumber(0, 0);
		controller.getFmCommunicationListener().setMessage(message);
		if (controller.setDispF(bean.getDispF(), controller.getFmCommunicationListener())) {
			lblSetDispFStatus.setIcon(Constant.ICON_SUCCESS);
			lblSetDispFStatus.setToolTipText(null);
		} else {
			lblSetDispFStatus.setIcon(Constant.ICON_FAILURE);
			lblSetDispFStatus.setToolTipText(controller.getLastError());
		}

		message = Localization.getString("service.install.prn_bd");
		listener.progressChanged(message);
		controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
		controller.getFmCommunicationListener().setBlockNumber(0, 0);
		controller.getFmCommunicationListener().setMessage(message);
		if (controller.setPRNBd(bean.getPRNBd(), controller.getFmCommunicationListener())) {
			lblSetPRNBdStatus.setIcon(Constant.ICON_SUCCESS);
			lblSetPRNBdStatus.setToolTipText(null);
		} else {
			lblSetPRNBdStatus.setIcon(Constant.ICON_FAILURE);
			lblSetPRNBdStatus.setToolTipText(controller.getLastError());
		}
	}

	/**
	 * Only the DeltaSI spinner is registered for change events, so any other source is ignored.
	 */
	@Override
	public void stateChanged(ChangeEvent event) {
		ServiceBean bean = controller.getBean();
		// Every spinner change, whether from the arrows, the editor or refreshData, goes straight
		// into the bean. btnSetDeltaSI still reads the spinner itself rather than the bean.
		if (event.getSource() == spinSetDeltaSI) {
			bean.setDeltaSI((Integer) spinSetDeltaSI.getValue());
		}
	}

	/**
	 * Editor events copy the selection into the bean at once and send nothing. Button events build
	 * a task that reads the widgets when runTask starts it, not when the button was clicked, and
	 * reloadStatus is called right after runTask returns.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		ServiceBean bean = controller.getBean();
		if (event.getSource() == btnSetPRNBd) {
			// Every button task follows the same steps: report "working ...", reset the
			// communication listener, make one device call, set that call's status label, then
			// call progressEnded. progressEnded runs on both the success and the failure path.
			ProgressBarTask task = new ProgressBarTask() {
				@Override
				public void startTask(ProgressBarTaskListener listener) {
					String message = Localization.getString("service.message.working") + " ...";
					listener.progressChanged(message);
					controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
					controller.getFmCommunicationListener().setBlockNumber(0, 0);
					controller.getFmCommunicationListener().setMessage(message);
					// The selected index is sent as the value: "0- 57600Bd" sends 0 and
					// "1-115200Bd" sends 1.
					if (controller.setPRNBd(comboSetPRNBd.getSelectedIndex(), controller.getFmCommunicationListener())) {
						lblSetPRNBdStatus.setIcon(Constant.ICON_SUCCESS);
						lblSetPRNBdStatus.setToolTipText(null);
					} else {
						lblSetPRNBdStatus.setIcon(Constant.ICON_FAILURE);
						lblSetPRNBdStatus.setToolTipText(controller.getLastError());
					}
					listener.progressEnded();
				}
			};
			controller.runTask(task);
			controller.reloadStatus();
		} else if (event.getSource() == btnSetDispF) {
			ProgressBarTask task = new ProgressBarTask() {
				@Override
				public void startTask(ProgressBarTaskListener listener) {
					String message = Localization.getString("service.message.working") + " ...";
					listener.progressChanged(message);
					controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
					controller.getFmCommunicationListener().setBlockNumber(0, 0);
					controller.getFmCommunicationListener().setMessage(message);
					// As with PRNBd, the index is the number at the start of the item text, so
					// index 1 sends the RS232 choice, "1-...".
					if (controller.setDispF(comboSetDispF.getSelectedIndex(), controller.getFmCommunicationListener())) {
						lblSetDispFStatus.setIcon(Constant.ICON_SUCCESS);
						lblSetDispFStatus.setToolTipText(null);
					} else {
						lblSetDispFStatus.setIcon(Constant.ICON_FAILURE);
						lblSetDispFStatus.setToolTipText(controller.getLastError());
					}
					listener.progressEnded();
				}
			};
			controller.runTask(task);
			controller.reloadStatus();
		} else if (event.getSource() == btnSetDeltaSI) {
			ProgressBarTask task = new ProgressBarTask() {
				@Override
				public void startTask(ProgressBarTaskListener listener) {
					String message = Localization.getString("service.message.working") + " ...";
					listener.progressChanged(message);
					controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
					controller.getFmCommunicationListener().setBlockNumber(0, 0);
					controller.getFmCommunicationListener().setMessage(message);
					// Reads the spinner rather than the bean, although stateChanged keeps the two
					// equal.
					if (controller.setDeltaSI((Integer) spinSetDeltaSI.getValue(), controller.getFmCommunicationListener())) {
						lblSetDeltaSIStatus.setIcon(Constant.ICON_SUCCESS);
						lblSetDeltaSIStatus.setToolTipText(null);
					} else {
						lblSetDeltaSIStatus.setIcon(Constant.ICON_FAILURE);
						lblSetDeltaSIStatus.setToolTipText(controller.getLastError());
					}
					listener.progressEnded();
				}
			};
			controller.runTask(task);
			controller.reloadStatus();
		} else if (event.getSource() == btnTestELJ) {
			ProgressBarTask task = new ProgressBarTask() {
				@Override
				public void startTask(ProgressBarTaskListener listener) {
					String message = Localization.getString("service.message.working") + " ...";
					listener.progressChanged(message);
					controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
					controller.getFmCommunicationListener().setBlockNumber(0, 0);
					controller.getFmCommunicationListener().setMessage(message);
					// Takes no value from the panel; only the call's result sets the ELJ status
					// label.
					if (controller.testELJ(controller.getFmCommunicationListener())) {
						lblTestELJStatus.setIcon(Constant.ICON_SUCCESS);
						lblTestELJStatus.setToolTipText(null);
					} else {
						lblTestELJStatus.setIcon(Constant.ICON_FAILURE);
						lblTestELJStatus.setToolTipText(controller.getLastError());
					}
					listener.progressEnded();
				}
			};
			controller.runTask(task);
			controller.reloadStatus();
		} else if (event.getSource() == btnPrinter) {
			ProgressBarTask task = new ProgressBarTask() {
				@Override
				public void startTask(ProgressBarTaskListener listener) {
					String message = Localization.getString("service.message.working") + " ...";
					listener.progressChanged(message);
					controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
					controller.getFmCommunicationListener().setBlockNumber(0, 0);
					controller.getFmCommunicationListener().setMessage(message);
					// the printer type number is the part of the item text before "-"
					String[] type = ((String) comboPrinterType.getSelectedItem()).split("-");
					try {
						// Example: an item whose text begins "12 - " gives "12 " before the "-",
						// which trim turns into 12. The speed combo's index, not a parsed number,
						// is sent as the second argument, so "2-38400Bd" sends 2.
						int intType = Integer.parseInt(type[0].trim());
						if (controller.setPrinter(intType, comboPrinterSpeed.getSelectedIndex(), controller.getFmCommunicationListener())) {
							lblPrinterStatus.setIcon(Constant.ICON_SUCCESS);
							lblPrinterStatus.setToolTipText(null);
						} else {
							lblPrinterStatus.setIcon(Constant.ICON_FAILURE);
							lblPrinterStatus.setToolTipText(controller.getLastError());
						}
					} catch (NumberFormatException e) {
						lblPrinterStatus.setIcon(Constant.ICON_FAILURE);
						lblPrinterStatus.setToolTipText(e.getMessage());
					}
					listener.progressEnded();
				}
			};
			controller.runTask(task);
			controller.reloadStatus();
		} else if (event.getSource() == btnTime) {
			ProgressBarTask task = new ProgressBarTask() {
				@Override
				public void startTask(ProgressBarTaskListener listener) {
					String message = Localization.getString("service.message.working") + " ...";
					listener.progressChanged(message);
					controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
					controller.getFmCommunicationListener().setBlockNumber(0, 0);
					controller.getFmCommunicationListener().setMessage(message);
					// The time sent is the computer's clock when the task runs, not the value last
					// shown in lblTime.
					if (controller.setTime(System.currentTimeMillis(), controller.getFmCommunicationListener())) {
						lblTimeStatus.setIcon(Constant.ICON_SUCCESS);
						lblTimeStatus.setToolTipText(null);
					} else {
						lblTimeStatus.setIcon(Constant.ICON_FAILURE);
						lblTimeStatus.setToolTipText(controller.getLastError());
					}
					listener.progressEnded();
				}
			};
			controller.runTask(task);
			controller.reloadStatus();
		} else if (event.getSource() == chkPasswordVat) {
			// The bean stores the inverse of the checkbox: ticked means
			// setControlPasswordForSetVat(false). refreshData reverses it again, so the box shows
			// the same state after a reload.
			bean.setControlPasswordForSetVat(!chkPasswordVat.isSelected());
		} else if (event.getSource() == chkControlPC) {
			bean.setControlPC(!chkControlPC.isSelected());
		} else if (event.getSource() == chkCanOpenNextDayAfterClosure) {
			// Unlike the two checkboxes above, this flag is stored as shown.
			bean.setCanOpenNextDayAfterClosure(chkCanOpenNextDayAfterClosure.isSelected());
		} else if (event.getSource() == comboPrinterType) {
			// Only the index is stored; the printer number is parsed from the item text when it is
			// sent.
			bean.setPrinterType(comboPrinterType.getSelectedIndex());
		} else if (event.getSource() == comboPrinterSpeed) {
			bean.setPrinterWidth(comboPrinterSpeed.getSelectedIndex());
		} else if (event.getSource() == comboSetDispF) {
			bean.setDispF(comboSetDispF.getSelectedIndex());
		} else if (event.getSource() == comboSetPRNBd) {
			bean.setPRNBd(comboSetPRNBd.getSelectedIndex());
		} else if (event.getSource() == btnInit) {
			ProgressBarTask task = new ProgressBarTask() {
				@Override
				public void startTask(ProgressBarTaskListener listener) {
					String message = Localization.getString("service.message.working") + " ...";
					listener.progressChanged(message);
					controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
					controller.getFmCommunicationListener().setBlockNumber(0, 0);
					controller.getFmCommunicationListener().setMessage(message);
					// Sends the checkbox states directly. Through the inversion in the bean this
					// matches installFm, which negates the bean flags, so both paths send the same
					// value.
					if (controller.setInitParams(0, chkPasswordVat.isSelected(), controller.getFmCommunicationListener())) {
						lblPasswordVatStatus.setIcon(Constant.ICON_SUCCESS);
						lblPasswordVatStatus.setToolTipText(null);
					} else {
						lblPasswordVatStatus.setIcon(Constant.ICON_FAILURE);
						lblPasswordVatStatus.setToolTipText(controller.getLastError());
					}
					if (controller.setInitParams(1, chkControlPC.isSelected(), controller.getFmCommunicationListener())) {
						lblControlPCStatus.setIcon(Constant.ICON_SUCCESS);
						lblControlPCStatus.setToolTipText(null);
					} else {
						lblControlPCStatus.setIcon(Constant.ICON_FAILURE);
						lblControlPCStatus.setToolTipText(controller.getLastError());
					}
					if (controller.setInitParams(2, chkCanOpenNextDayAfterClosure.isSelected(), controller.getFmCommunicationListener())) {
						lblCanOpenNextDayAfterClosureStatus.setIcon(Constant.ICON_SUCCESS);
						lblCanOpenNextDayAfterClosureStatus.setToolTipText(null);
					} else {
						lblCanOpenNextDayAfterClosureStatus.setIcon(Constant.ICON_FAILURE);
						lblCanOpenNextDayAfterClosureStatus.setToolTipText(controller.getLastError());
					}
					listener.progressEnded();
				}
			};
			controller.runTask(task);
			controller.reloadStatus();
		} else if (event.getSource() == comboProfile) {
			// The profile items run "0-" to "9-", so the stored index equals the profile number.
			bean.setProfile(comboProfile.getSelectedIndex());
		} else if (event.getSource() == btnProfile) {
			ProgressBarTask task = new ProgressBarTask() {
				@Override
				public void startTask(ProgressBarTaskListener listener) {
					String message = Localization.getString("service.message.working") + " ...";
					listener.progressChanged(message);
					controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
					controller.getFmCommunicationListener().setBlockNumber(0, 0);
					controller.getFmCommunicationListener().setMessage(message);
					// Sends the index, which is the profile number because of the item order.
					if (controller.setProfile(comboProfile.getSelectedIndex(), controller.getFmCommunicationListener())) {
						lblProfileStatus.setIcon(Constant.ICON_SUCCESS);
						lblProfileStatus.setToolTipText(null);
					} else {
						lblProfileStatus.setIcon(Constant.ICON_FAILURE);
						lblProfileStatus.setToolTipText(controller.getLastError());
					}
					listener.progressEnded();
				}
			};
			controller.runTask(task);
			controller.reloadStatus();
		}
	}

	/**
	 * Stopping the timer on hide and starting it on show means the clock only runs while the panel
	 * is visible. lblTime stays empty until the first tick, one second after the panel is first
	 * shown.
	 */
	@Override
	public void componentHidden(ComponentEvent event) {
		timer.stop();
	}

	@Override
	public void componentMoved(ComponentEvent event) {
	}

	@Override
	public void componentResized(ComponentEvent event) {
	}

	/**
	 * javax.swing.Timer fires on the event dispatch thread, so the tick below may set the label
	 * text directly.
	 */
	@Override
	public void componentShown(ComponentEvent event) {
		timer.start();
	}

	// refreshes the displayed clock every second while the panel is shown
	private Timer timer = new Timer(1000, new ActionListener() {
		// The clock shows day.month.year with 24-hour hours, minutes and seconds. One formatter is
		// kept and reused on every tick.
		private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

		@Override
		public void actionPerformed(ActionEvent event) {
			lblTime.setText(sdf.format(new Date(System.currentTimeMillis())));
		}
	});

	/**
	 * Widget fields are initialized before the constructor body, which initComponents depends on.
	 * Labels and button captions come from Localization keys when the panel is built.
	 */
	private JPanel panelTime = new JPanel();
	private JLabel lblTime = new JLabel("");
	private JButton btnTime = new JButton(Localization.getString("service.action.setup"));
	private JLabel lblTimeStatus = new JLabel();

	private JPanel panelPrinter = new JPanel();
	private JLabel lblPrinterType = new JLabel(Localization.getString("service.item.printer_type"));
	private JComboBox<String> comboPrinterType = new JComboBox<String>(Constant.PRINTERS);
	private JLabel lblPrinterCommunicationSpeed = new JLabel(Localization.getString("service.item.printer_communication_speed"));
	/**
	 * The item order defines the value: the index sent to setPrinter is the number before each
	 * "-", 0 to 4.
	 */
	private JComboBox<String> comboPrinterSpeed = new JComboBox<String>(new String[] { "0-9600Bd", "1-19200Bd", "2-38400Bd", "3-57600Bd", "4-115200Bd", });
	private JButton btnPrinter = new JButton(Localization.getString("service.action.setup"));
	private JLabel lblPrinterStatus = new JLabel();

	private JPanel panelInitialParam = new JPanel();
	private JCheckBox chkPasswordVat = new JCheckBox(Localization.getString("service.item.init_param.vat_password"));
	private JLabel lblPasswordVatStatus = new JLabel();
	private JCheckBox chkControlPC = new JCheckBox(Localization.getString("service.item.init_param.control_pc"));
	private JLabel lblControlPCStatus = new JLabel();
	private JCheckBox chkCanOpenNextDayAfterClosure = new JCheckBox(Localization.getString("service.item.init_param.can_open_next_day_after_closure"));
	private JLabel lblCanOpenNextDayAfterClosureStatus = new JLabel();
	private JButton btnInit = new JButton(Localization.getString("service.action.setup"));

	private JPanel panelProfile = new JPanel();
	private JLabel lblProfile = new JLabel(Localization.getString("service.item.profile"));
	/**
	 * The item order makes each index equal its leading number, which is why the profile handlers
	 * send the index.
	 */
	private JComboBox<String> comboProfile = new JComboBox<String>(new String[] { "0-", "1-", "2-", "3-", "4-", "5-", "6-", "7-", "8-", "9-", });
	private JLabel lblProfileStatus = new JLabel();
	private JButton btnProfile = new JButton(Localization.getString("service.action.setup"));

	private JPanel panelELJ = new JPanel();
	private JButton btnTestELJ = new JButton(Localization.getString("service.action.test_elj"));
	private JLabel lblTestELJStatus = new JLabel();

	private JPanel panelSetDeltaSI = new JPanel();
	/**
	 * Its model is replaced in initComponents; the default model set here is not used for the
	 * stored values.
	 */
	private JSpinner spinSetDeltaSI = new JSpinner();
	private JLabel lblSetDeltaSI = new JLabel(Localization.getString("service.action.set_delta_si"));
	private JButton btnSetDeltaSI = new JButton(Localization.getString("service.action.setup"));
	private JLabel lblSetDeltaSIStatus = new JLabel();

	private JPanel panelSetDispF = new JPanel();
	/**
	 * The leading digit of each item equals its index; the index is the value stored in the bean
	 * and sent.
	 */
	private JComboBox<String> comboSetDispF = new JComboBox<String>(new String[] {
			"0-Vnútorné pripojenie TTL", "1-Externé pripojenie RS232", });
	private JLabel lblSetDispF = new JLabel(Localization.getString("service.action.set_disp_f"));
	private JButton btnSetDispF = new JButton(Localization.getString("service.action.setup"));
	private JLabel lblSetDispFStatus = new JLabel();

	private JPanel panelSetPRNBd = new JPanel();
	/**
	 * Index 0 and 1 are the stored and sent values; the extra space in the first item only aligns
	 * the text.
	 */
	private JComboBox<String> comboSetPRNBd = new JComboBox<String>(new String[] { "0- 57600Bd", "1-115200Bd", });
	private JLabel lblSetPRNBd = new JLabel(Localization.getString("service.action.set_prn_bd"));
	private JButton btnSetPRNBd = new JButton(Localization.getString("service.action.setup"));
	private JLabel lblSetPRNBdStatus = new JLabel();
}
