/*
 * Modal Swing dialog that edits a ConfigBean's address and port through Beans Binding. setBean
 * fires a "bean" property change, which makes the READ_WRITE bindings on ${bean.address} and
 * ${bean.port} load the two text fields, and edits flow back into the bean. OK sets submitted and
 * hides the dialog. Cancel and the window close button first ask for confirmation and clear
 * submitted only on a yes. ConfigController reads isSubmitted after setVisible(true) returns.
 */
package synchronization.communicator.setup;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import sk.tallemex.pos.communicator.localization.SynchronizationLocalization;
import sk.tallemex.utils.MsgUtils;

public class ConfigView extends javax.swing.JDialog {


    /**
     * Declared outside the generated block, yet bound to the bean's port in initComponents.
     */
    private JTextField txtTempDir;
    private ConfigController controller;

    /**
     * Used by main for a standalone preview; leaves controller null.
     */
    public ConfigView(java.awt.Frame parent, boolean modal) {
	super(parent, modal);
	initComponents();
    }
    /**
     * initComponents runs before controller is stored, and bean is still null, so the bindings
     * start unresolved until setBean is called.
     */
    public ConfigView(java.awt.Frame parent, boolean modal,ConfigController controller) {
	super(parent, modal);
	initComponents();
	this.controller = controller;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Collects both bindings so the single bind() at the end of initComponents activates them
        // together.
        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        jLabel1 = new javax.swing.JLabel();
        txtWorkingDir = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        txtTempDir = new javax.swing.JTextField();
        jSeparator1 = new javax.swing.JSeparator();
        btnOk = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();

        // The close button does not hide the dialog by itself; formWindowClosing decides after
        // asking the user.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(SynchronizationLocalization.getString("dialog.synchronization.csv")); // NOI18N
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jLabel1.setText(SynchronizationLocalization.getString("dialog.synchronization.communicator.ip_address")); // NOI18N

        // Resolves ${bean.address} against this dialog's bean property, so a later setBean
        // re-targets the binding without rebuilding it; the field named txtWorkingDir carries the
        // address.
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${bean.address}"), txtWorkingDir, org.jdesktop.beansbinding.BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        jLabel2.setText(SynchronizationLocalization.getString("dialog.synchronization.communicator.ip_port")); // NOI18N

        // Reuses the binding variable for the port, shown in the field named txtTempDir.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${bean.port}"), txtTempDir, org.jdesktop.beansbinding.BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        btnOk.setText(SynchronizationLocalization.getString("general.ok")); // NOI18N
        btnOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        btnCancel.setText(SynchronizationLocalization.getString("general.cancel")); // NOI18N
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Labels share one column sized to the wider label; the address and port fields keep fixed
        // preferred widths of 194 and 69, and the separator row sets the minimum width of 264.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.CENTER)
                            .add(jSeparator1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 264, Short.MAX_VALUE)
                            .add(layout.createSequentialGroup()
                                .add(btnOk)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(btnCancel))))
                    .add(layout.createSequentialGroup()
                        .add(10, 10, 10)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, jLabel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, jLabel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(txtTempDir, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 69, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(txtWorkingDir, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 194, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(txtWorkingDir, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(txtTempDir, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btnOk)
                    .add(btnCancel))
                .addContainerGap(19, Short.MAX_VALUE))
        );

        // Bound only after both bindings are added and all components exist; pack then sizes the
        // dialog to its preferred layout.
        bindingGroup.bind();

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnOkActionPerformed
	// The flag must be set before hiding, because hiding returns control to runDialog, which reads
	// it immediately.
	submitted = true;
	this.setVisible(false);
    }//GEN-LAST:event_btnOkActionPerformed

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
	// A No answer returns early, keeping the dialog open and submitted unchanged.
	if (MsgUtils.showYesNoDialog(SynchronizationLocalization.getString("dialog.synchronizator_setup.data_changed_really_can_exit"), this)==JOptionPane.NO_OPTION) return;
	submitted = false;
	this.setVisible(false);
    }//GEN-LAST:event_btnCancelActionPerformed

    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
	// Because the default close operation does nothing, returning on No keeps the window open.
	if (MsgUtils.showYesNoDialog(SynchronizationLocalization.getString("dialog.synchronizator_setup.data_changed_really_can_exit"), this)==JOptionPane.NO_OPTION) return;
	submitted = false;
	setVisible(false);
    }//GEN-LAST:event_formWindowClosing

    private String getFileName(String fileName) {
	JFileChooser fc = new JFileChooser();
	fc.setSelectedFile(new File(fileName));
	fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	fc.setDialogType(JFileChooser.SAVE_DIALOG);
	if (fc.showSaveDialog(this)==JFileChooser.APPROVE_OPTION) {
	    return fc.getSelectedFile().getAbsolutePath();
	}
	return fileName;
    }
    private boolean submitted = false;
    public boolean isSubmitted() {
	return submitted;
    }
    public ConfigBean getBean() {
	return bean;
    }

    /**
     * The property change is what makes the ${bean.*} bindings re-read. java.awt.Component fires
     * it only when old and new values differ, so passing the same bean again notifies nothing.
     */
    public void setBean(ConfigBean bean) {
	ConfigBean oldValue = this.bean;
	this.bean = bean;
	firePropertyChange("bean", oldValue, bean);
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
	// Preview entry point run on the event dispatch thread, with a throwaway JFrame as parent.
	java.awt.EventQueue.invokeLater(new Runnable() {

	    public void run() {
		ConfigView dialog = new ConfigView(new javax.swing.JFrame(), true);
		dialog.addWindowListener(new java.awt.event.WindowAdapter() {

		    @Override
		    public void windowClosing(java.awt.event.WindowEvent e) {
			// Ends the JVM from this preview listener when the dialog's close button is used.
			System.exit(0);
		    }
		});
		dialog.setVisible(true);
	    }
	});
    }


    /**
     * Null until setBean assigns it; the bindings read and write through this field's getter and
     * setter.
     */
    private ConfigBean bean;
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnOk;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JSeparator jSeparator1;
    /**
     * Holds the server address despite its name.
     */
    private javax.swing.JTextField txtWorkingDir;
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    // End of variables declaration//GEN-END:variables

}
