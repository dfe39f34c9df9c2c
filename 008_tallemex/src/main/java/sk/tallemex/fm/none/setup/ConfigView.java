/*
 * Modal dialog whose DKP, header and five VAT text fields are bound read-write to a ConfigBean
 * through this dialog's own bean property. ConfigController calls setBean and then setVisible, and
 * setVisible blocks until the dialog hides. OK hides it with submitted true. Cancel and the
 * window's close box ask a yes/no question first and hide it with submitted false. Initialize
 * bypasses that flow and calls the controller's reinitFM at once. main opens a bare preview with
 * no controller or bean.
 */
package sk.tallemex.fm.none.setup;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jdesktop.beansbinding.AutoBinding.UpdateStrategy;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import sk.tallemex.fm.FMInterface;
import sk.tallemex.utils.MsgUtils;

public class ConfigView extends JDialog {

		/**
		 * Null when the two-argument constructor is used, and then the Initialize button does
		 * nothing.
		 */
		private ConfigController controller;
		/**
		 * Source object for every binding through the "${bean.…}" paths. It stays null until
		 * setBean is called.
		 */
		private ConfigBean bean;

		/**
		 * Used by main for a preview without a controller.
		 */
		ConfigView(Frame parent, boolean modal) {
				super(parent, modal);
				initComponents();
		}

		/**
		 * initComponents runs before the controller is stored, but nothing in it reads the
		 * controller, and the button handlers only run once the dialog is shown.
		 */
		public ConfigView(Frame parent, boolean modal, ConfigController controller) {
				super(parent, modal);
				initComponents();
				this.controller = controller;
		}

		/**
		 * Builds the components, takes their texts from FMInterface.getString keys, binds the
		 * fields, lays out two tabs above the buttons, then activates the bindings and packs the
		 * window.
		 */
		private void initComponents() {

				// Must exist before the bindings below are added to it; bind is called only after
				// all of them are registered.
				bindingGroup = new BindingGroup();

				btnOk = new JButton();
				btnCancel = new JButton();
				jTabbedPane1 = new JTabbedPane();
				jPanel2 = new JPanel();
				lblDKP = new JLabel();
				txtDKP = new JTextField();
				btnInitialize = new JButton();
				lblHeader = new JLabel();
				jScrollPane1 = new JScrollPane();
				jTextArea1 = new JTextArea();
				jPanel1 = new JPanel();
				lblVatA = new JLabel();
				txtVatA = new JTextField();
				lblPercentoA = new JLabel();
				lblVatB = new JLabel();
				txtVatB = new JTextField();
				lblPercentoB = new JLabel();
				lblVatC = new JLabel();
				txtVatC = new JTextField();
				lblPercentoC = new JLabel();
				lblVatD = new JLabel();
				txtVatD = new JTextField();
				lblPercentoD = new JLabel();
				lblVatE = new JLabel();
				txtVatE = new JTextField();
				lblPercentoE = new JLabel();
				jSeparator2 = new JSeparator();

				// Closing via the window frame does nothing by itself, so formWindowClosing alone
				// decides whether to ask and hide.
				setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
				setTitle(FMInterface.getString("dialog.config_view.title"));
				addWindowListener(new WindowAdapter() {

						@Override
						public void windowClosing(WindowEvent evt) {
								formWindowClosing(evt);
						}
				});

				btnOk.setText(FMInterface.getString("general.ok"));
				btnOk.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent evt) {
								btnOkokActionPerformed(evt);
						}
				});

				btnCancel.setText(FMInterface.getString("general.cancel"));
				btnCancel.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent evt) {
								btnCancelcancelActionPerformed(evt);
						}
				});

				lblDKP.setText(FMInterface.getString("dialog.config_view.dkp"));

				// The EL path goes through this dialog's bean property rather than a fixed bean,
				// so each setBean re-points the binding. READ_WRITE makes edits flow back into the
				// bean, where reinitFM and the controller read them.
				Binding binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${bean.dkp}"), txtDKP, BeanProperty.create("text"));
				bindingGroup.addBinding(binding);

				btnInitialize.setText(FMInterface.getString("dialog.config_view.initialize"));
				// Takes effect at once through the controller, whether or not the dialog is later
				// confirmed or cancelled.
				btnInitialize.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent evt) {
								btnInitializeActionPerformed(evt);
						}
				});

				lblHeader.setText(FMInterface.getString("dialog.config_view.header"));

				// A 5-row, 20-column area inside the scroll pane, so longer header text scrolls
				// instead of stretching the dialog.
				jTextArea1.setColumns(20);
				jTextArea1.setRows(5);
				binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${bean.header}"), jTextArea1, BeanProperty.create("text"));
				bindingGroup.addBinding(binding);

				jScrollPane1.setViewportView(jTextArea1);

				// Labels share one column sized to the wider label. The DKP field is fixed at 178
				// pixels with Initialize beside it, and the header area starts at 283 pixels and
				// may grow.
				GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
				jPanel2.setLayout(jPanel2Layout);
				jPanel2Layout.setHorizontalGroup(
						jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel2Layout.createSequentialGroup().addContainerGap().add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING, false).add(GroupLayout.LEADING, lblHeader, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.LEADING, lblDKP, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel2Layout.createSequentialGroup().add(txtDKP, GroupLayout.PREFERRED_SIZE, 178, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(btnInitialize)).add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 283, Short.MAX_VALUE)).addContainerGap(49, Short.MAX_VALUE)));
				jPanel2Layout.setVerticalGroup(
						jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel2Layout.createSequentialGroup().addContainerGap().add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE).add(lblDKP).add(txtDKP, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(btnInitialize)).addPreferredGap(LayoutStyle.RELATED).add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(lblHeader).add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE)).addContainerGap(121, Short.MAX_VALUE)));
				jTabbedPane1.addTab(FMInterface.getString("dialog.config_view.fm"), jPanel2);

				lblVatA.setText(FMInterface.getString("dialog.config_view.vat_a"));

				// Right alignment keeps the numbers against the "%" label that follows each field.
				txtVatA.setHorizontalAlignment(JTextField.RIGHT);
				binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${bean.vatA}"), txtVatA, BeanProperty.create("text"));
				bindingGroup.addBinding(binding);

				lblPercentoA.setText("%");

				lblVatB.setText(FMInterface.getString("dialog.config_view.vat_b"));

				txtVatB.setHorizontalAlignment(JTextField.RIGHT);
				binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${bean.vatB}"), txtVatB, BeanProperty.create("text"));
				bindingGroup.addBinding(binding);

				lblPercentoB.setText("%");

				lblVatC.setText(FMInterface.getString("dialog.config_view.vat_c"));

				txtVatC.setHorizontalAlignment(JTextField.RIGHT);
				binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${bean.vatC}"), txtVatC, BeanProperty.create("text"));
				bindingGroup.addBinding(binding);

				lblPercentoC.setText("%");

				lblVatD.setText(FMInterface.getString("dialog.config_view.vat_d"));

				txtVatD.setHorizontalAlignment(JTextField.RIGHT);
				binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${bean.vatD}"), txtVatD, BeanProperty.create("text"));
				bindingGroup.addBinding(binding);

				lblPercentoD.setText("%");

				lblVatE.setText(FMInterface.getString("dialog.config_view.vat_e"));

				txtVatE.setHorizontalAlignment(JTextField.RIGHT);
				binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${bean.vatE}"), txtVatE, BeanProperty.create("text"));
				bindingGroup.addBinding(binding);

				lblPercentoE.setText("%");

				// Five rows of label, 44-pixel field and "%" label, aligned on the text baseline.
				// A flexible gap of at least 107 pixels separates them from the separator at the
				// bottom.
				GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
				jPanel1.setLayout(jPanel1Layout);
				jPanel1Layout.setHorizontalGroup(
						jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jSeparator2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(jPanel1Layout.createSequentialGroup().add(lblVatA).addPreferredGap(LayoutStyle.RELATED).add(txtVatA, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(lblPercentoA)).add(jPanel1Layout.createSequentialGroup().add(lblVatB).addPreferredGap(LayoutStyle.RELATED).add(txtVatB, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(lblPercentoB)).add(jPanel1Layout.createSequentialGroup().add(lblVatC).addPreferredGap(LayoutStyle.RELATED).add(txtVatC, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(lblPercentoC)).add(jPanel1Layout.createSequentialGroup().add(lblVatD).addPreferredGap(LayoutStyle.RELATED).add(txtVatD, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(lblPercentoD)).add(jPanel1Layout.createSequentialGroup().add(lblVatE).addPreferredGap(LayoutStyle.RELATED).add(txtVatE, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(lblPercentoE))).addContainerGap(273, Short.MAX_VALUE)));
				jPanel1Layout.setVerticalGroup(
						jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(lblVatA).add(txtVatA, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(lblPercentoA)).addPreferredGap(LayoutStyle.RELATED).add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(lblVatB).add(txtVatB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(lblPercentoB)).addPreferredGap(LayoutStyle.RELATED).add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(lblVatC).add(txtVatC, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(lblPercentoC)).addPreferredGap(LayoutStyle.RELATED).add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(lblVatD).add(txtVatD, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(lblPercentoD)).addPreferredGap(LayoutStyle.RELATED).add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(lblVatE).add(txtVatE, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(lblPercentoE)).addPreferredGap(LayoutStyle.RELATED, 107, Short.MAX_VALUE).add(jSeparator2, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE).add(59, 59, 59)));
				jTabbedPane1.addTab(FMInterface.getString("dialog.config_view.vat"), jPanel1);

				// Tabs fill the width above the button row. Cancel is fixed at 99 pixels, and both
				// buttons are pushed to the trailing edge.
				GroupLayout layout = new GroupLayout(getContentPane());
				getContentPane().setLayout(layout);
				layout.setHorizontalGroup(
						layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().add(btnOk).addPreferredGap(LayoutStyle.RELATED).add(btnCancel, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE)).add(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 417, Short.MAX_VALUE)).addContainerGap()));
				layout.setVerticalGroup(
						layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(jTabbedPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.LEADING).add(btnCancel).add(btnOk)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
				// Activates all bindings, so fields take values from the bean as soon as one is
				// set. pack then sizes the dialog from the preferred sizes above.
				bindingGroup.bind();
				pack();
		}

		/**
		 * A reply of 1 from the yes/no dialog returns early and keeps the dialog open. Any other
		 * reply clears submitted and hides the dialog, which releases the blocked setVisible call
		 * in runDialog.
		 */
		private void formWindowClosing(WindowEvent evt) {
				if (MsgUtils.showYesNoDialog(FMInterface.getString("dialog.config_view.data_changed_really_can_exit"), this) == 1) {
						return;
				}
				submitted = false;
				setVisible(false);
		}

		/**
		 * Same confirmation and outcome as closing the window, so both ways out report submitted
		 * false.
		 */
		private void btnCancelcancelActionPerformed(ActionEvent evt) {
				if (MsgUtils.showYesNoDialog(FMInterface.getString("dialog.config_view.data_changed_really_can_exit"), this) == 1) {
						return;
				}
				submitted = false;
				setVisible(false);
		}

		/**
		 * No confirmation or checks here. The text is already in the bean through the bindings,
		 * and invalid numbers only become -1 later in reinitFM.
		 */
		private void btnOkokActionPerformed(ActionEvent evt) {
				submitted = true;
				setVisible(false);
		}

		private void btnInitializeActionPerformed(ActionEvent evt) {
				if (controller != null) {
						controller.reinitFM();
				}
		}

		/**
		 * The property change on "bean" is what the "${bean.…}" bindings listen to, so they
		 * re-read all fields from the new bean. Passing the same non-null bean again fires
		 * nothing, because Component.firePropertyChange skips equal values.
		 */
		public void setBean(ConfigBean bean) {
				ConfigBean oldValue = this.bean;
				this.bean = bean;
				firePropertyChange("bean", oldValue, bean);
		}

		public ConfigBean getBean() {
				return this.bean;
		}

		/**
		 * False until OK is pressed. The value left from the last close is what runDialog reads
		 * after setVisible returns.
		 */
		public boolean isSubmitted() {
				return submitted;
		}

		/**
		 * Preview entry point that builds the dialog on the event thread. Its second close
		 * listener runs after formWindowClosing and exits the JVM whatever the yes/no answer was.
		 */
		public static void main(String args[]) {
				EventQueue.invokeLater(new Runnable() {

						@Override
						public void run() {
								ConfigView dialog = new ConfigView(new JFrame(), true);
								dialog.addWindowListener(new WindowAdapter() {

										@Override
										public void windowClosing(WindowEvent e) {
												System.exit(0);
										}
								});
								dialog.setVisible(true);
						}
				});
		}

		/**
		 * Set only by the OK, Cancel and close handlers. Every hide path sets it before calling
		 * setVisible(false).
		 */
		private boolean submitted = false;
		private JButton btnCancel;
		private JButton btnInitialize;
		private JButton btnOk;
		private JPanel jPanel1;
		private JPanel jPanel2;
		private JScrollPane jScrollPane1;
		private JSeparator jSeparator2;
		private JTabbedPane jTabbedPane1;
		private JTextArea jTextArea1;
		private JLabel lblDKP;
		private JLabel lblHeader;
		private JLabel lblPercentoA;
		private JLabel lblPercentoB;
		private JLabel lblPercentoC;
		private JLabel lblPercentoD;
		private JLabel lblPercentoE;
		private JLabel lblVatA;
		private JLabel lblVatB;
		private JLabel lblVatC;
		private JLabel lblVatD;
		private JLabel lblVatE;
		private JTextField txtDKP;
		private JTextField txtVatA;
		private JTextField txtVatB;
		private JTextField txtVatC;
		private JTextField txtVatD;
		private JTextField txtVatE;
		/**
		 * Holds the seven field bindings created in initComponents.
		 */
		private BindingGroup bindingGroup;
}
