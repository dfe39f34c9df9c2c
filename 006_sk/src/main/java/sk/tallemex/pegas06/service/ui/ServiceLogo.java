/*
 * Swing panel for six logo slots, each with a file path, a left-spacing spinner from 0 to 99 and a
 * status icon, kept in step with the controller's ServiceBean. Path fields write to the bean when
 * they lose focus, spinners on every change, and the browse buttons write the chosen file to both
 * field and bean at once, while refreshData copies the bean back into the widgets. The two setup
 * buttons build a ProgressBarTask that reads each logo file, has the controller turn it into a
 * graphic header, then sends the headers either in one loadGHNV call or slot by slot with
 * loadGHMMC1. Status labels show success or failure per slot, with the error text as tooltip, and
 * enableFields ties the editable controls to the controller's connection state.
 */
package sk.tallemex.pegas06.service.ui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import sk.solnevik.fm.util.FileUtil;
import sk.tallemex.pegas06.service.Constant;
import sk.tallemex.pegas06.service.ProgressBarTask;
import sk.tallemex.pegas06.service.ProgressBarTaskListener;
import sk.tallemex.pegas06.service.ServiceBean;
import sk.tallemex.pegas06.service.ServiceController;
import sk.tallemex.pegas06.service.old.Localization;

/**
 * Acts as the one listener for all path fields, spinners and buttons, so every handler tells the
 * slots apart by comparing the event source with the fields by identity.
 */
public class ServiceLogo extends JPanel implements ActionListener,
		ChangeListener, FocusListener {

	/**
	 * Handlers ask the controller for its bean on every event instead of keeping one, so whatever
	 * bean the controller returns at that moment is the one read or changed.
	 */
	public ServiceLogo(ServiceController controller) {
		this.controller = controller;
		initComponents();
	}

	/**
	 * Builds the grid and registers this panel as listener for every path field, spinner and button.
	 */
	private void initComponents() {
		// logo panel
		setLayout(new MigLayout("", "[pref!]", "[pref!]"));

		// Column constraints: caption, path field that grows and fills, spinner, browse button;
		// the status label falls into a fifth, unconstrained column. Rows: one header, six slots,
		// one row for the setup buttons.
		panelLogo.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		panelLogo.setLayout(new MigLayout("",
				"[pref!][grow,fill][pref!][pref!]",
				"[pref!][pref!][pref!][pref!][pref!][pref!][pref!][pref!]"));
		// Absolute position inside the outer panel, 5px in from the corner with a fixed 600x230
		// size, so the outer panel's own column and row constraints do not size it.
		add(panelLogo, "pos 5px 5px 600px 230px");

		// skip 1 leaves the caption column empty in the header row, so the path caption sits over
		// the text fields and the left-skip caption over the spinners.
		panelLogo.add(lblPath, "skip 1");
		panelLogo.add(lblLeftSkip, "wrap");
		panelLogo.add(lblLogo1);
		panelLogo.add(txtLogo1);
		spinLogo1.addChangeListener(this);
		// Range 0 to 99, step 1, starting at 0; the model is built from ints, which is what lets
		// stateChanged cast the value to Integer.
		spinLogo1.setModel(new SpinnerNumberModel(0, 0, 99, 1));
		panelLogo.add(spinLogo1, "width 50:50:50");
		txtLogo1.addFocusListener(this);
		btnLogo1.addActionListener(this);
		panelLogo.add(btnLogo1);
		// A null icon and tooltip mean a slot has no result yet; refreshData and both loaders
		// reset the status labels the same way.
		lblLogoStatus1.setIcon(null);
		lblLogoStatus1.setToolTipText(null);
		// Fixed 20x20 cell, so the status cell keeps its size whether or not an icon is shown;
		// wrap ends the slot row.
		panelLogo.add(lblLogoStatus1, "width 20:20:20, height 20:20:20, wrap");
		panelLogo.add(lblLogo2);
		panelLogo.add(txtLogo2);
		spinLogo2.addChangeListener(this);
		spinLogo2.setModel(new SpinnerNumberModel(0, 0, 99, 1));
		panelLogo.add(spinLogo2, "width 50:50:50");
		txtLogo2.addFocusListener(this);
		btnLogo2.addActionListener(this);
		panelLogo.add(btnLogo2);
		lblLogoStatus2.setIcon(null);
		lblLogoStatus2.setToolTipText(null);
		panelLogo.add(lblLogoStatus2, "width 20:20:20, height 20:20:20, wrap");
		panelLogo.add(lblLogo3);
		panelLogo.add(txtLogo3);
		spinLogo3.addChangeListener(this);
		spinLogo3.setModel(new SpinnerNumberModel(0, 0, 99, 1));
		panelLogo.add(spinLogo3, "width 50:50:50");
		txtLogo3.addFocusListener(this);
		btnLogo3.addActionListener(this);
		panelLogo.add(btnLogo3);
		lblLogoStatus3.setIcon(null);
		lblLogoStatus3.setToolTipText(null);
		panelLogo.add(lblLogoStatus3, "width 20:20:20, height 20:20:20, wrap");
		panelLogo.add(lblLogo4);
		panelLogo.add(txtLogo4);
		spinLogo4.addChangeListener(this);
		spinLogo4.setModel(new SpinnerNumberModel(0, 0, 99, 1));
		panelLogo.add(spinLogo4, "width 50:50:50");
		txtLogo4.addFocusListener(this);
		btnLogo4.addActionListener(this);
		panelLogo.add(btnLogo4);
		lblLogoStatus4.setIcon(null);
		lblLogoStatus4.setToolTipText(null);
		panelLogo.add(lblLogoStatus4, "width 20:20:20, height 20:20:20, wrap");
		panelLogo.add(lblLogo5);
		panelLogo.add(txtLogo5);
		spinLogo5.addChangeListener(this);
		spinLogo5.setModel(new SpinnerNumberModel(0, 0, 99, 1));
		panelLogo.add(spinLogo5, "width 50:50:50");
		txtLogo5.addFocusListener(this);
		btnLogo5.addActionListener(this);
		panelLogo.add(btnLogo5);
		lblLogoStatus5.setIcon(null);
		lblLogoStatus5.setToolTipText(null);
		panelLogo.add(lblLogoStatus5, "width 20:20:20, height 20:20:20, wrap");
		panelLogo.add(lblLogo6);
		panelLogo.add(txtLogo6);
		spinLogo6.addChangeListener(this);
		spinLogo6.setModel(new SpinnerNumberModel(0, 0, 99, 1));
		panelLogo.add(spinLogo6, "width 50:50:50");
		txtLogo6.addFocusListener(this);
		btnLogo6.addActionListener(this);
		panelLogo.add(btnLogo6);
		lblLogoStatus6.setIcon(null);
		lblLogoStatus6.setToolTipText(null);
		panelLogo.add(lblLogoStatus6, "width 20:20:20, height 20:20:20, wrap");
		// Both setup buttons share the last row, each spanning two columns, NV aligned right and
		// MMC left, so they meet at the boundary between the path column and the spinner column.
		btnLogoNv.addActionListener(this);
		panelLogo.add(btnLogoNv, "span 2, right");
		btnLogoMmc.addActionListener(this);
		panelLogo.add(btnLogoMmc, "span 2, left");
	}

	/**
	 * Shows the bean's current paths and spacings and clears every status icon, so results from an
	 * earlier run are not shown next to new data. setText fires no focus event, so the paths are
	 * not written back to the bean here.
	 */
	public void refreshData() {
		ServiceBean bean = controller.getBean();

		txtLogo1.setText(bean.getLogoPath1());
		txtLogo2.setText(bean.getLogoPath2());
		txtLogo3.setText(bean.getLogoPath3());
		txtLogo4.setText(bean.getLogoPath4());
		txtLogo5.setText(bean.getLogoPath5());
		txtLogo6.setText(bean.getLogoPath6());

		// When a value differs from the spinner's current one, setValue fires stateChanged, which
		// stores the same number back into the bean.
		spinLogo1.setValue(bean.getLogoLeftSpacing1());
		spinLogo2.setValue(bean.getLogoLeftSpacing2());
		spinLogo3.setValue(bean.getLogoLeftSpacing3());
		spinLogo4.setValue(bean.getLogoLeftSpacing4());
		spinLogo5.setValue(bean.getLogoLeftSpacing5());
		spinLogo6.setValue(bean.getLogoLeftSpacing6());

		lblLogoStatus1.setIcon(null);
		lblLogoStatus1.setToolTipText(null);
		lblLogoStatus2.setIcon(null);
		lblLogoStatus2.setToolTipText(null);
		lblLogoStatus3.setIcon(null);
		lblLogoStatus3.setToolTipText(null);
		lblLogoStatus4.setIcon(null);
		lblLogoStatus4.setToolTipText(null);
		lblLogoStatus5.setIcon(null);
		lblLogoStatus5.setToolTipText(null);
		lblLogoStatus6.setIcon(null);
		lblLogoStatus6.setToolTipText(null);
	}

	/**
	 * Disables every path field, spinner and button, then re-enables them all when the controller
	 * reports a connection, so their final state matches isConnected(). Captions and status labels
	 * are not touched.
	 */
	public void enableFields() {
		// disable all fields
		txtLogo1.setEnabled(false);
		txtLogo2.setEnabled(false);
		txtLogo3.setEnabled(false);
		txtLogo4.setEnabled(false);
		txtLogo5.setEnabled(false);
		txtLogo6.setEnabled(false);
		spinLogo1.setEnabled(false);
		spinLogo2.setEnabled(false);
		spinLogo3.setEnabled(false);
		spinLogo4.setEnabled(false);
		spinLogo5.setEnabled(false);
		spinLogo6.setEnabled(false);
		btnLogo1.setEnabled(false);
		btnLogo2.setEnabled(false);
		btnLogo3.setEnabled(false);
		btnLogo4.setEnabled(false);
		btnLogo5.setEnabled(false);
		btnLogo6.setEnabled(false);
		btnLogoNv.setEnabled(false);
		btnLogoMmc.setEnabled(false);

		if (controller.isConnected()) {
			// enable fields
			txtLogo1.setEnabled(true);
			txtLogo2.setEnabled(true);
			txtLogo3.setEnabled(true);
			txtLogo4.setEnabled(true);
			txtLogo5.setEnabled(true);
			txtLogo6.setEnabled(true);
			spinLogo1.setEnabled(true);
			spinLogo2.setEnabled(true);
			spinLogo3.setEnabled(true);
			spinLogo4.setEnabled(true);
			spinLogo5.setEnabled(true);
			spinLogo6.setEnabled(true);
			btnLogo1.setEnabled(true);
			btnLogo2.setEnabled(true);
			btnLogo3.setEnabled(true);
			btnLogo4.setEnabled(true);
			btnLogo5.setEnabled(true);
			btnLogo6.setEnabled(true);
			btnLogoNv.setEnabled(true);
			btnLogoMmc.setEnabled(true);
		}
	}

	public void installFm(final ServiceBean bean,
			final ProgressBarTaskListener progressBarTaskListener) {
	}

	/**
	 * Dispatches on the event source: the six browse buttons pick a file for their slot, and the
	 * NV and MMC buttons each build a ProgressBarTask and hand it to the controller. Only one
	 * branch runs per event.
	 */
	public void actionPerformed(ActionEvent event) {
		final ServiceBean bean = controller.getBean();
		// logos path button
		if (event.getSource() == btnLogo1) {
			// A null result means no file was chosen, and the field and bean keep their old path.
			// Both are set here because setText fires no focus event, so focusLost would not copy
			// the new path.
			String file = controller.selectLogoFilePath();
			if (file != null) {
				txtLogo1.setText(file);
				bean.setLogoPath1(file);
			}
		} else if (event.getSource() == btnLogo2) {
			String file = controller.selectLogoFilePath();
			if (file != null) {
				txtLogo2.setText(file);
				bean.setLogoPath2(file);
			}
		} else if (event.getSource() == btnLogo3) {
			String file = controller.selectLogoFilePath();
			if (file != null) {
				txtLogo3.setText(file);
				bean.setLogoPath3(file);
			}
		} else if (event.getSource() == btnLogo4) {
			String file = controller.selectLogoFilePath();
			if (file != null) {
				txtLogo4.setText(file);
				bean.setLogoPath4(file);
			}
		} else if (event.getSource() == btnLogo5) {
			String file = controller.selectLogoFilePath();
			if (file != null) {
				txtLogo5.setText(file);
				bean.setLogoPath5(file);
			}
		} else if (event.getSource() == btnLogo6) {
			String file = controller.selectLogoFilePath();
			if (file != null) {
				txtLogo6.setText(file);
				bean.setLogoPath6(file);
			}
		}
		// NV - setup logos
		else if (event.getSource() == btnLogoNv) {
			// The NV task converts the run of non-empty slots starting at slot 1 and sends them in
			// a single loadGHNV call with all six spacings. That one result is shown on all six
			// status icons alike.
			ProgressBarTask task = new ProgressBarTask() {
				public void startTask(ProgressBarTaskListener listener) {
					// Shows the working message, then gives the communication listener this task's
					// progress listener and the same message before any header is prepared or
					// sent.
					String str = Localization.getString("service.message.working") + " ...";
					listener.progressChanged(str);
					controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
					// reset block number in communication listener
					controller.getFmCommunicationListener().setBlockNumber(0, 0);
					controller.getFmCommunicationListener().setMessage(str);
					ServiceBean bean = controller.getBean();
					// logoCount is the number of leading non-empty slots, or 0 after a conversion
					// error. loadGHNV is called whatever the count, 0 included, and its result
					// replaces every status icon that loadLogosToMemory set.
					int logoCount = loadLogosToMemory();
					if (controller
							.loadGHNV(logoCount, bean.getLogoLeftSpacing1(),
									bean.getLogoLeftSpacing2(),
									bean.getLogoLeftSpacing3(),
									bean.getLogoLeftSpacing4(),
									bean.getLogoLeftSpacing5(),
									bean.getLogoLeftSpacing6(),
									controller.getFmCommunicationListener())) {
						// Success marks all six slots, even those without a path, because loadGHNV
						// returns one result for the whole set.
						lblLogoStatus1.setIcon(Constant.ICON_SUCCESS);
						lblLogoStatus1.setToolTipText(null);
						lblLogoStatus2.setIcon(Constant.ICON_SUCCESS);
						lblLogoStatus2.setToolTipText(null);
						lblLogoStatus3.setIcon(Constant.ICON_SUCCESS);
						lblLogoStatus3.setToolTipText(null);
						lblLogoStatus4.setIcon(Constant.ICON_SUCCESS);
						lblLogoStatus4.setToolTipText(null);
						lblLogoStatus5.setIcon(Constant.ICON_SUCCESS);
						lblLogoStatus5.setToolTipText(null);
						lblLogoStatus6.setIcon(Constant.ICON_SUCCESS);
						lblLogoStatus6.setToolTipText(null);
					} else {
						// The controller's last error becomes the tooltip of every slot, since the
						// single call covers all of them.
						String error = controller.getLastError();
						lblLogoStatus1.setIcon(Constant.ICON_FAILURE);
						lblLogoStatus1.setToolTipText(error);
						lblLogoStatus2.setIcon(Constant.ICON_FAILURE);
						lblLogoStatus2.setToolTipText(error);
						lblLogoStatus3.setIcon(Constant.ICON_FAILURE);
						lblLogoStatus3.setToolTipText(error);
						lblLogoStatus4.setIcon(Constant.ICON_FAILURE);
						lblLogoStatus4.setToolTipText(error);
						lblLogoStatus5.setIcon(Constant.ICON_FAILURE);
						lblLogoStatus5.setToolTipText(error);
						lblLogoStatus6.setIcon(Constant.ICON_FAILURE);
						lblLogoStatus6.setToolTipText(error);
					}
					// Reached on both the success and the failure branch, so the progress display
					// is always closed.
					listener.progressEnded();
				}
			};

			controller.runTask(task);
			controller.reloadStatus();
		}
		// MMC - setup logos
		else if (event.getSource() == btnLogoMmc) {
			// The MMC task converts every non-empty slot, then sends each one separately with its
			// slot number and spacing, so a failed slot does not stop the slots after it.
			ProgressBarTask task = new ProgressBarTask() {
				public void startTask(ProgressBarTaskListener listener) {
					String str = Localization.getString("service.message.working") + " ...";
					listener.progressChanged(str);
					controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
					// reset block number in communication listener
					controller.getFmCommunicationListener().setBlockNumber(0, 0);
					controller.getFmCommunicationListener().setMessage(str);
					ServiceBean bean = controller.getBean();
					// Headers are prepared for every non-empty slot, with gaps allowed. A count of
					// 0 means a conversion error or no paths at all, so nothing is sent and the
					// status icons this call set stay. Otherwise they are cleared just below.
					if (loadMMCLogosToMemory() == 0) {
						listener.progressEnded();
						return;
					}
					lblLogoStatus1.setIcon(null);
					lblLogoStatus1.setToolTipText(null);
					lblLogoStatus2.setIcon(null);
					lblLogoStatus2.setToolTipText(null);
					lblLogoStatus3.setIcon(null);
					lblLogoStatus3.setToolTipText(null);
					lblLogoStatus4.setIcon(null);
					lblLogoStatus4.setToolTipText(null);
					lblLogoStatus5.setIcon(null);
					lblLogoStatus5.setToolTipText(null);
					lblLogoStatus6.setIcon(null);
					lblLogoStatus6.setToolTipText(null);
					// Each slot first gets a success icon. A slot with a null or blank path keeps
					// it and nothing is sent. A slot whose loadGHMMC1 returns false switches to
					// failure, with the controller's last error as tooltip. Example: paths only in
					// slots 1 and 4, and the send for slot 4 fails, so slots 1, 2, 3, 5 and 6 show
					// success and slot 4 shows failure.
					lblLogoStatus1.setIcon(Constant.ICON_SUCCESS);
					lblLogoStatus1.setToolTipText(null);
					// send logo to MMC
					if (bean.getLogoPath1() != null
							&& !bean.getLogoPath1().trim().equals("")) {
						// The 1-based slot number matches the index given to prepareGraphicHeader
						// for the same slot in loadMMCLogosToMemory.
						if (!controller.loadGHMMC1(1, bean.getLogoLeftSpacing1(),
								controller.getFmCommunicationListener())) {
							lblLogoStatus1.setIcon(Constant.ICON_FAILURE);
							lblLogoStatus1.setToolTipText(controller
									.getLastError());
						}
					}
					lblLogoStatus2.setIcon(Constant.ICON_SUCCESS);
					lblLogoStatus2.setToolTipText(null);
					if (bean.getLogoPath2() != null
							&& !bean.getLogoPath2().trim().equals("")) {
						if (!controller.loadGHMMC1(2, bean.getLogoLeftSpacing2(),
								controller.getFmCommunicationListener())) {
							lblLogoStatus2.setIcon(Constant.ICON_FAILURE);
							lblLogoStatus2.setToolTipText(controller
									.getLastError());
						}
					}
					lblLogoStatus3.setIcon(Constant.ICON_SUCCESS);
					lblLogoStatus3.setToolTipText(null);
					if (bean.getLogoPath3() != null
							&& !bean.getLogoPath3().trim().equals("")) {
						if (!controller.loadGHMMC1(3, bean.getLogoLeftSpacing3(),
								controller.getFmCommunicationListener())) {
							lblLogoStatus3.setIcon(Constant.ICON_FAILURE);
							lblLogoStatus3.setToolTipText(controller
									.getLastError());
						}
					}
					lblLogoStatus4.setIcon(Constant.ICON_SUCCESS);
					lblLogoStatus4.setToolTipText(null);
					if (bean.getLogoPath4() != null
							&& !bean.getLogoPath4().trim().equals("")) {
						if (!controller.loadGHMMC1(4, bean.getLogoLeftSpacing4(),
								controller.getFmCommunicationListener())) {
							lblLogoStatus4.setIcon(Constant.ICON_FAILURE);
							lblLogoStatus4.setToolTipText(controller
									.getLastError());
						}
					}
					lblLogoStatus5.setIcon(Constant.ICON_SUCCESS);
					lblLogoStatus5.setToolTipText(null);
					if (bean.getLogoPath5() != null
							&& !bean.getLogoPath5().trim().equals("")) {
						if (!controller.loadGHMMC1(5, bean.getLogoLeftSpacing5(),
								controller.getFmCommunicationListener())) {
							lblLogoStatus5.setIcon(Constant.ICON_FAILURE);
							lblLogoStatus5.setToolTipText(controller
									.getLastError());
						}
					}
					lblLogoStatus6.setIcon(Constant.ICON_SUCCESS);
					lblLogoStatus6.setToolTipText(null);
					if (bean.getLogoPath6() != null
							&& !bean.getLogoPath6().trim().equals("")) {
						if (!controller.loadGHMMC1(6, bean.getLogoLeftSpacing6(),
								controller.getFmCommunicationListener())) {
							lblLogoStatus6.setIcon(Constant.ICON_FAILURE);
							lblLogoStatus6.setToolTipText(controller
									.getLastError());
						}
					}
					// Reached after all six slots; the early return above closes the progress
					// display on its own path.
					listener.progressEnded();
				}
			};

			controller.runTask(task);
			controller.reloadStatus();
		}
	}

	/**
	 * Reads and converts logo files in slot order and stops at the first blank path, so only
	 * consecutive slots from slot 1 are prepared. A slot's success icon is set before its path is
	 * checked, so the first blank slot also shows success. Example: paths in slots 1, 2 and 4 give
	 * headers for 1 and 2, a count of 2, icons on slots 1 to 3, and slot 4 is ignored.
	 */
	private int loadLogosToMemory() {
		ServiceBean bean = controller.getBean();

		lblLogoStatus1.setIcon(null);
		lblLogoStatus1.setToolTipText(null);
		lblLogoStatus2.setIcon(null);
		lblLogoStatus2.setToolTipText(null);
		lblLogoStatus3.setIcon(null);
		lblLogoStatus3.setToolTipText(null);
		lblLogoStatus4.setIcon(null);
		lblLogoStatus4.setToolTipText(null);
		lblLogoStatus5.setIcon(null);
		lblLogoStatus5.setToolTipText(null);
		lblLogoStatus6.setIcon(null);
		lblLogoStatus6.setToolTipText(null);

		// label tracks the slot being converted, so the catch block knows which status to mark.
		JLabel label = null;
		int logoCount = 0;
		try {
			lblLogoStatus1.setIcon(Constant.ICON_SUCCESS);
			lblLogoStatus1.setToolTipText(null);
			// The nesting makes each slot depend on every earlier slot being non-empty; one blank
			// path ends the chain.
			if (!bean.getLogoPath1().trim().equals("")) {
				label = lblLogoStatus1;
				// ----- LOGO 1 -----
				File logoFile = new File(bean.getLogoPath1());
				// byte data
				byte[] sourceLogoData = FileUtil
						.getBytesFromFile(logoFile);
				// converted to GH header
				controller.prepareGraphicHeader(1, sourceLogoData,
						controller.getFmCommunicationListener());
				logoCount++;
				lblLogoStatus2.setIcon(Constant.ICON_SUCCESS);
				lblLogoStatus2.setToolTipText(null);
				if (!bean.getLogoPath2().trim().equals("")) {
					label = lblLogoStatus2;
					// ----- LOGO 2 -----
					logoFile = new File(bean.getLogoPath2());
					// byte data
					sourceLogoData = FileUtil.getBytesFromFile(logoFile);
					// converted to GH header
					controller.prepareGraphicHeader(2,
							sourceLogoData, controller
									.getFmCommunicationListener());
					logoCount++;
					lblLogoStatus3.setIcon(Constant.ICON_SUCCESS);
					lblLogoStatus3.setToolTipText(null);
					if (!bean.getLogoPath3().trim().equals("")) {
						label = lblLogoStatus3;
						// ----- LOGO 3 -----
						logoFile = new File(bean.getLogoPath3());
						// byte data
						sourceLogoData = FileUtil
								.getBytesFromFile(logoFile);
						// converted to GH header
						controller.prepareGraphicHeader(3,
								sourceLogoData, controller
										.getFmCommunicationListener());
						logoCount++;
						lblLogoStatus4.setIcon(Constant.ICON_SUCCESS);
						lblLogoStatus4.setToolTipText(null);
						if (!bean.getLogoPath4().trim().equals("")) {
							label = lblLogoStatus4;
							// ----- LOGO 4 -----
							logoFile = new File(bean.getLogoPath4());
							// byte data
							sourceLogoData = FileUtil
									.getBytesFromFile(logoFile);
							// converted to GH header
							controller.prepareGraphicHeader(4,
									sourceLogoData, controller
											.getFmCommunicationListener());
							logoCount++;
							lblLogoStatus5.setIcon(Constant.ICON_SUCCESS);
							lblLogoStatus5.setToolTipText(null);
							if (!bean.getLogoPath5().trim().equals("")) {
								label = lblLogoStatus5;
								// ----- LOGO 5 -----
								logoFile = new File(bean.getLogoPath5());
								// byte data
								sourceLogoData = FileUtil
										.getBytesFromFile(logoFile);
								// converted to GH header
								controller.prepareGraphicHeader(
										5, sourceLogoData, controller
												.getFmCommunicationListener());
								logoCount++;
								lblLogoStatus6.setIcon(Constant.ICON_SUCCESS);
								lblLogoStatus6.setToolTipText(null);
								if (!bean.getLogoPath6().trim().equals("")) {
									label = lblLogoStatus6;
									// ----- LOGO 6 -----
									logoFile = new File(bean
											.getLogoPath6());
									// byte data
									sourceLogoData = FileUtil
											.getBytesFromFile(logoFile);
									// converted to GH header
									controller
											.prepareGraphicHeader(6,
													sourceLogoData,
													controller
															.getFmCommunicationListener());
									logoCount++;
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			// Because the converted slots are consecutive, logoCount + 1 is the failing slot.
			// Example: slots 1 and 2 converted, slot 3 throws, count is 2, and the tooltip shows
			// (3). The count is then reset to 0.
			label.setIcon(Constant.ICON_FAILURE);
			label.setToolTipText(Localization.getString("service.error.conversion_image")
							+ "(" + (logoCount + 1) + ")\n" + ex.getMessage());
			logoCount = 0;
		}
		return logoCount;
	}

	/**
	 * Same conversion as loadLogosToMemory, but each slot is checked on its own, so a blank slot
	 * is skipped without ending the scan. The count is the number of non-empty slots converted. An
	 * exception stops the remaining slots, marks the failing one and returns 0. Example: paths in
	 * slots 2 and 5 give a count of 2 and success on all six icons.
	 */
	private int loadMMCLogosToMemory() {
		ServiceBean bean = controller.getBean();

		lblLogoStatus1.setIcon(null);
		lblLogoStatus1.setToolTipText(null);
		lblLogoStatus2.setIcon(null);
		lblLogoStatus2.setToolTipText(null);
		lblLogoStatus3.setIcon(null);
		lblLogoStatus3.setToolTipText(null);
		lblLogoStatus4.setIcon(null);
		lblLogoStatus4.setToolTipText(null);
		lblLogoStatus5.setIcon(null);
		lblLogoStatus5.setToolTipText(null);
		lblLogoStatus6.setIcon(null);
		lblLogoStatus6.setToolTipText(null);

		JLabel label = null;
		int logoCount = 0;
		try {
			// Every slot reached shows success, blank or not; only non-empty slots get a header.
			lblLogoStatus1.setIcon(Constant.ICON_SUCCESS);
			lblLogoStatus1.setToolTipText(null);
			if (!bean.getLogoPath1().trim().equals("")) {
				label = lblLogoStatus1;
				// ----- LOGO 1 -----
				File logoFile = new File(bean.getLogoPath1());
				// byte data
				byte[] sourceLogoData = FileUtil
						.getBytesFromFile(logoFile);
				// converted to GH header
				controller.prepareGraphicHeader(1, sourceLogoData,
						controller.getFmCommunicationListener());
				logoCount++;
			}
			lblLogoStatus2.setIcon(Constant.ICON_SUCCESS);
			lblLogoStatus2.setToolTipText(null);
			if (!bean.getLogoPath2().trim().equals("")) {
				label = lblLogoStatus2;
				// ----- LOGO 2 -----
				File logoFile = new File(bean.getLogoPath2());
				// byte data
				byte[] sourceLogoData = FileUtil
						.getBytesFromFile(logoFile);
				// converted to GH header
				controller.prepareGraphicHeader(2, sourceLogoData,
						controller.getFmCommunicationListener());
				logoCount++;
			}
			lblLogoStatus3.setIcon(Constant.ICON_SUCCESS);
			lblLogoStatus3.setToolTipText(null);
			if (!bean.getLogoPath3().trim().equals("")) {
				label = lblLogoStatus3;
				// ----- LOGO 3 -----
				File logoFile = new File(bean.getLogoPath3());
				// byte data
				byte[] sourceLogoData = FileUtil
						.getBytesFromFile(logoFile);
				// converted to GH header
				controller.prepareGraphicHeader(3, sourceLogoData,
						controller.getFmCommunicationListener());
				logoCount++;
			}
			lblLogoStatus4.setIcon(Constant.ICON_SUCCESS);
			lblLogoStatus4.setToolTipText(null);
			if (!bean.getLogoPath4().trim().equals("")) {
				label = lblLogoStatus4;
				// ----- LOGO 4 -----
				File logoFile = new File(bean.getLogoPath4());
				// byte data
				byte[] sourceLogoData = FileUtil
						.getBytesFromFile(logoFile);
				// converted to GH header
				controller.prepareGraphicHeader(4, sourceLogoData,
						controller.getFmCommunicationListener());
				logoCount++;
			}
			lblLogoStatus5.setIcon(Constant.ICON_SUCCESS);
			lblLogoStatus5.setToolTipText(null);
			if (!bean.getLogoPath5().trim().equals("")) {
				label = lblLogoStatus5;
				// ----- LOGO 5 -----
				File logoFile = new File(bean.getLogoPath5());
				// byte data
				byte[] sourceLogoData = FileUtil
						.getBytesFromFile(logoFile);
				// converted to GH header
				controller.prepareGraphicHeader(5, sourceLogoData,
						controller.getFmCommunicationListener());
				logoCount++;
			}
			lblLogoStatus6.setIcon(Constant.ICON_SUCCESS);
			lblLogoStatus6.setToolTipText(null);
			if (!bean.getLogoPath6().trim().equals("")) {
				label = lblLogoStatus6;
				// ----- LOGO 6 -----
				File logoFile = new File(bean.getLogoPath6());
				// byte data
				byte[] sourceLogoData = FileUtil
						.getBytesFromFile(logoFile);
				// converted to GH header
				controller.prepareGraphicHeader(6, sourceLogoData,
						controller.getFmCommunicationListener());
				logoCount++;
			}
		} catch (Exception ex) {
			// With gaps allowed, logoCount + 1 need not be the failing slot, so the number comes
			// from the current label. Example: slots 1 and 3 set, slot 3 throws, count is 1, label
			// is lblLogoStatus3, and the tooltip shows (3).
			label.setIcon(Constant.ICON_FAILURE);
			label.setToolTipText(Localization.getString("service.error.conversion_image")
							+ "(" + (label == lblLogoStatus1 ? 1 : label == lblLogoStatus2 ? 2
									: label == lblLogoStatus3 ? 3 : label == lblLogoStatus4 ? 4
									: label == lblLogoStatus5 ? 5 : 6) + ")\n" + ex.getMessage());
			// A return of zero makes the MMC task end without sending anything.
			logoCount = 0;
		}
		return logoCount;
	}

	/**
	 * Copies a spinner's value into the matching spacing in the bean on every change, including
	 * changes made by refreshData; the tasks read spacings from the bean, not from the spinners.
	 */
	public void stateChanged(ChangeEvent event) {
		ServiceBean bean = controller.getBean();
		if (event.getSource() == spinLogo1) {
			bean.setLogoLeftSpacing1((Integer) spinLogo1.getValue());
		} else if (event.getSource() == spinLogo2) {
			bean.setLogoLeftSpacing2((Integer) spinLogo2.getValue());
		} else if (event.getSource() == spinLogo3) {
			bean.setLogoLeftSpacing3((Integer) spinLogo3.getValue());
		} else if (event.getSource() == spinLogo4) {
			bean.setLogoLeftSpacing4((Integer) spinLogo4.getValue());
		} else if (event.getSource() == spinLogo5) {
			bean.setLogoLeftSpacing5((Integer) spinLogo5.getValue());
		} else if (event.getSource() == spinLogo6) {
			bean.setLogoLeftSpacing6((Integer) spinLogo6.getValue());
		}
	}

	public void focusGained(FocusEvent e) {
	}

	/**
	 * Typed paths reach the bean only when their field loses focus, and until then the tasks read
	 * the previous path. The text is stored untrimmed: the loaders trim only for the blank check
	 * and open the file with the string as stored.
	 */
	public void focusLost(FocusEvent e) {
		ServiceBean bean = controller.getBean();
		if (e.getSource() == txtLogo1) {
			bean.setLogoPath1(txtLogo1.getText());
		} else if (e.getSource() == txtLogo2) {
			bean.setLogoPath2(txtLogo2.getText());
		} else if (e.getSource() == txtLogo3) {
			bean.setLogoPath3(txtLogo3.getText());
		} else if (e.getSource() == txtLogo4) {
			bean.setLogoPath4(txtLogo4.getText());
		} else if (e.getSource() == txtLogo5) {
			bean.setLogoPath5(txtLogo5.getText());
		} else if (e.getSource() == txtLogo6) {
			bean.setLogoPath6(txtLogo6.getText());
		}
	}

	/**
	 * Supplies the bean, the file chooser, header preparation, the transfers, the error text and
	 * the task runner used throughout the panel.
	 */
	private ServiceController controller;

	/**
	 * Bordered inner panel that holds the whole grid; the outer panel only places it.
	 */
	private JPanel panelLogo = new JPanel();
	private JLabel lblPath = new JLabel(Localization.getString("service.item.logo_path"));
	private JLabel lblLeftSkip = new JLabel(Localization.getString("service.item.left_skip"));
	private JLabel lblLogo1 = new JLabel(Localization.getString("service.item.logo_1") + ":");
	private JLabel lblLogo2 = new JLabel(Localization.getString("service.item.logo_2") + ":");
	private JLabel lblLogo3 = new JLabel(Localization.getString("service.item.logo_3") + ":");
	private JLabel lblLogo4 = new JLabel(Localization.getString("service.item.logo_4") + ":");
	private JLabel lblLogo5 = new JLabel(Localization.getString("service.item.logo_5") + ":");
	private JLabel lblLogo6 = new JLabel(Localization.getString("service.item.logo_6") + ":");
	/**
	 * Slot paths, written to the bean in focusLost and right after a browse.
	 */
	private JTextField txtLogo1 = new JTextField();
	private JTextField txtLogo2 = new JTextField();
	private JTextField txtLogo3 = new JTextField();
	private JTextField txtLogo4 = new JTextField();
	private JTextField txtLogo5 = new JTextField();
	private JTextField txtLogo6 = new JTextField();
	/**
	 * Left-spacing values per slot; their models and listeners are set in initComponents.
	 */
	private JSpinner spinLogo1 = new JSpinner();
	private JSpinner spinLogo2 = new JSpinner();
	private JSpinner spinLogo3 = new JSpinner();
	private JSpinner spinLogo4 = new JSpinner();
	private JSpinner spinLogo5 = new JSpinner();
	private JSpinner spinLogo6 = new JSpinner();
	private JButton btnLogo1 = new JButton("...");
	private JButton btnLogo2 = new JButton("...");
	private JButton btnLogo3 = new JButton("...");
	private JButton btnLogo4 = new JButton("...");
	private JButton btnLogo5 = new JButton("...");
	private JButton btnLogo6 = new JButton("...");
	/**
	 * Per-slot result: no icon for none, a success or failure icon, and the failure text as
	 * tooltip.
	 */
	private JLabel lblLogoStatus1 = new JLabel();
	private JLabel lblLogoStatus2 = new JLabel();
	private JLabel lblLogoStatus3 = new JLabel();
	private JLabel lblLogoStatus4 = new JLabel();
	private JLabel lblLogoStatus5 = new JLabel();
	private JLabel lblLogoStatus6 = new JLabel();
	private JButton btnLogoNv = new JButton(Localization.getString("service.item.logo.setup_nv"));
	private JButton btnLogoMmc = new JButton(Localization.getString("service.item.logo.setup_mmc"));
}
