/*
 * Edits one Euro bean in a dialog: whether euro is the primary currency, its exchange rate, and a
 * setup flag. Three READ_WRITE bindings tie the two checkboxes and the rate text field to
 * properties of the dialog's own euro property. The caller sets a Euro with setEuro, shows the
 * dialog, then reads isSubmitted to learn whether OK or F2 closed it. Edits reach the Euro through
 * the bindings as they happen. Cancelling only clears the submitted flag, so it does not roll
 * those values back.
 */
package sk.tallemex.pos.setup.view;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import localization.Localization;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

import sk.tallemex.binding.FloatBindingConverter;
import sk.tallemex.pos.setup.bean.Euro;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.validator.Validator;

public class EuroDetail extends javax.swing.JDialog {
    
    public EuroDetail(java.awt.Frame parent, boolean modal) {
        
        super(parent, modal);
        // Components and bindings are built here, but they show data only once setEuro supplies a
        // bean, because every binding path starts at ${euro...}.
        initComponents();
    }
    
    private void initComponents() {
        
	// The group collects every binding created below, so that one bind() call near the end
	// activates them together.
	bindingGroup = new BindingGroup();
	
        btnOk = new javax.swing.JButton();
        // F2 anywhere in the window submits at once, without the focus check that the OK button
        // applies.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "actionF2");
        getRootPane().getActionMap().put("actionF2", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                submitted = true;
                EuroDetail.this.setVisible(false);
            }
        });
        btnCancel = new javax.swing.JButton();
        jLabel4 = new javax.swing.JLabel();
        jCheckBox1 = new javax.swing.JCheckBox();
        jSeparator1 = new javax.swing.JSeparator();
        jSeparator2 = new javax.swing.JSeparator();
        txtEuro = new javax.swing.JTextField();
        // The Validator instance is not stored, so whatever effect it has comes from what its
        // constructor does with txtEuro; the field is declared to hold a Float.
        new Validator(txtEuro, Float.class, true, 7,4);
        jCheckBox2 = new javax.swing.JCheckBox();

        // Closing through the window frame disposes the dialog without touching submitted, so the
        // flag reads false unless OK or F2 set it earlier.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        btnOk.setText(Localization.getString("general.ok"));
        btnOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        btnCancel.setText(Localization.getString("general.cancel"));
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        jLabel4.setText(Localization.getString("dialog.setup.euro.exchange_rate")); // NOI18N

        jCheckBox1.setText(Localization.getString("dialog.setup.euro.is_euro_primary_currency")); // NOI18N
        // The EL path is evaluated against this dialog, so the checkbox follows euro.euro, and
        // READ_WRITE also writes each toggle back into the bean.
        Binding binding = 
            Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, 
                                       this, 
                                       ELProperty.create("${euro.euro}"), 
                                       jCheckBox1, 
                                       BeanProperty.create("selected")); // NOI18N
	bindingGroup.addBinding(binding);

        binding = 
            Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, 
                                       this, 
                                       ELProperty.create("${euro.exchangeRate}"), 
                                       txtEuro, 
                                       BeanProperty.create("text")); // NOI18N
		
		// The converter translates in both directions between the rate value held in the bean and
		// the text of the field.
		binding.setConverter(new FloatBindingConverter());
	bindingGroup.addBinding(binding);

        jCheckBox2.setText(Localization.getString("dialog.setup.euro.setup_fm")); // NOI18N
        binding = 
            Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, 
                                       this, 
                                       ELProperty.create("${euro.setupFm}"), 
                                       jCheckBox2, 
                                       BeanProperty.create("selected")); // NOI18N
	bindingGroup.addBinding(binding);


        // The rate label and field share one baseline row with the primary-currency checkbox below
        // them, then a separator, the setup checkbox, a second separator and right-aligned OK and
        // Cancel; fixed gaps of 80 and 82 indent the field and the second checkbox.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap(196, Short.MAX_VALUE)
                .add(btnOk)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnCancel)
                .addContainerGap())
            .add(layout.createSequentialGroup()
                .add(10, 10, 10)
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 390, Short.MAX_VALUE)
                .addContainerGap())
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel4)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 4, Short.MAX_VALUE)
                .add(jCheckBox1)
                .add(239, 239, 239))
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jSeparator2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 390, Short.MAX_VALUE)
                .addContainerGap())
            .add(layout.createSequentialGroup()
                .add(80, 80, 80)
                .add(txtEuro, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 79, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(251, Short.MAX_VALUE))
            .add(layout.createSequentialGroup()
                .add(82, 82, 82)
                .add(jCheckBox2)
                .addContainerGap(237, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel4)
                    .add(txtEuro, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(6, 6, 6)
                .add(jCheckBox1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)                
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jCheckBox2)
                .add(25, 25, 25)
                .add(jSeparator2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 8, Short.MAX_VALUE)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btnCancel)
                    .add(btnOk))
                .addContainerGap())
        );

		// bind() runs only after all three bindings have been added, so each is synced from the
		// current euro value when the group starts.
		bindingGroup.bind();

        
        pack();
    }

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {
        // Answering NO keeps the dialog open and leaves submitted as it was.
        if (MsgUtils.showYesNoDialog(Localization.getString("dialog.user_detail.data_changed_really_can_exit"), this)==MsgUtils.NO) {
            return;
        }
        submitted = false;
        setVisible(false);
    }

    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {
        // A click counts only while the button holds focus; otherwise it is ignored and the dialog
        // stays open.
        if (getFocusOwner().equals(btnOk)) {
            submitted = true;
            setVisible(false);
        }
    }

    /**
     * Set true by OK or F2 and false by a confirmed Cancel; callers read it after the dialog is
     * hidden.
     */
    private boolean submitted = false;
    public boolean isSubmitted() {
        return submitted;
    }
    
    /**
     * Source object for all three bindings; the dialog edits it in place rather than a copy.
     */
    private Euro euro;
    
    /**
     * Get the current value of euro
     *
     * @return the current value of euro
     */
    public Euro getEuro() {
        return euro;
    }

    /**
     * Set the value of euro
     *
     * @param euro new value of euro
     */
    public void setEuro(Euro euro) {
        Euro oldValue = this.euro;
        this.euro = euro;
        // Firing the "euro" change lets the bindings re-read ${euro.*} and refresh the widgets for
        // the new bean.
        firePropertyChange("euro", oldValue, euro);
    }


    /**
     * Opens the dialog on the event thread with a throwaway frame and exits the JVM when the
     * window closes; no Euro is set, so the widgets carry no bean data.
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                EuroDetail dialog = new EuroDetail(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
    // Variables declaration - do not modify
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnOk;
    private javax.swing.JCheckBox jCheckBox1;
    private javax.swing.JCheckBox jCheckBox2;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JTextField txtEuro;
    /**
     * Holds the bindings from initComponents as a field, so the group lives as long as the dialog.
     */
    private BindingGroup bindingGroup;
    // End of variables declaration
}
