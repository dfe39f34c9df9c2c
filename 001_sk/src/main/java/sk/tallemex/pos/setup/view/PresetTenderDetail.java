/*
 * Modal dialog that edits one PresetTender through a spinner for its code, a text field for its
 * amount and a combo box of payment type ids. Beans Binding ties the three widgets to properties
 * of the tender field through the dialog itself, so edits are written into the tender object while
 * the dialog is open. A caller first calls setUsedIds to restrict the spinner to free codes, then
 * setTender to supply the payment types and the tender. It then shows the dialog and reads
 * isSubmitted afterwards. OK or F2 set submitted to true, while Cancel or closing the window ask
 * for confirmation and set it to false.
 */
package sk.tallemex.pos.setup.view;

import helper.PaymentType;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SpinnerListModel;

import localization.Localization;

import sk.tallemex.binding.NumberBindingConverter;
import sk.tallemex.pos.data.dao.PresetTender;
import sk.tallemex.utils.MsgUtils;

public class PresetTenderDetail extends JDialog {
	
  /**
   * Constructor
   * 
   * @param parent parent frame
   * @param modal whether the dialog is modal
   */
  public PresetTenderDetail(java.awt.Frame parent, boolean modal)
  {
    super(parent, modal);
    // All widgets and bindings exist once this returns, so setUsedIds and setTender can be used
    // right after construction.
    initComponents();
  }
  /**
   * This method is called from within the constructor to init the form.
   */
@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Holds every binding so they can be unbound and bound again together, as setTender does.
        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        jLabel1 = new javax.swing.JLabel();
        spinIndex = new javax.swing.JSpinner();
        jLabel2 = new javax.swing.JLabel();
        btnOk = new javax.swing.JButton();
        // F2 anywhere in the window submits like OK, but without the focus check and without
        // copying the spinner value, which leaves the code to the spinner binding.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "actionF2");
        getRootPane().getActionMap().put("actionF2", new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
                    submitted = true;
                    setVisible(false);
                }
          });
        btnCancel = new javax.swing.JButton();
        jLabel3 = new javax.swing.JLabel();

        // Combo items are Long payment type ids. The renderer turns each one into the name and
        // currency code of the matching entry in payments, e.g. "Cash (EUR)".
        DefaultListCellRenderer paymentRenderer = new DefaultListCellRenderer() {	    	
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			    	if ((value != null) && (value instanceof Long) && (payments != null)) {
			                StringBuilder txt = new StringBuilder();
			                PaymentType payment = payments.get((Long) value);
			                // If the id has no entry in payments, txt stays empty and the row
			                // shows blank.
			                if (payment != null) {
			                    txt.append(payment.getName());
			                    txt.append(" (");
			                    
			                    // A payment without a currency renders with empty brackets, e.g.
			                    // "Cash ()".
			                    if (payment.getCurrency() != null) {
			                    	 txt.append(payment.getCurrency().getCurrencyCode());
			                     }  
			                    txt.append(")");
			                }
			                return super.getListCellRendererComponent(list, txt.toString(), index, isSelected, cellHasFocus);
			            } else {
			                // Any value that is not a Long, and any value while payments is null,
			                // is shown by the default renderer.
			                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			            }
			        }
			    };

        comboPayments = new javax.swing.JComboBox();
        txtAmount = new javax.swing.JTextField();

        // Closing through the window frame does nothing by itself; the listener below routes it
        // through formWindowClosing and its confirmation.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(Localization.getString("dialog.setup.preset_tender.title"));
        addWindowListener(new java.awt.event.WindowAdapter() {

            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jLabel1.setText(Localization.getString("dialog.setup.preset_tender.index")); // NOI18N

        spinIndex.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N

        // READ_WRITE keeps the spinner value and tender.code in step in both directions. The EL
        // path is resolved against this dialog, so it follows whatever object tender currently
        // holds.
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${tender.code}"), spinIndex, org.jdesktop.beansbinding.BeanProperty.create("value"));
        bindingGroup.addBinding(binding);

        jLabel2.setText(Localization.getString("dialog.setup.preset_tender.amount")); // NOI18N

        btnOk.setText(Localization.getString("general.ok")); // NOI18N
        btnOk.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        btnCancel.setText(Localization.getString("general.cancel")); // NOI18N
        btnCancel.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        jLabel3.setText(Localization.getString("dialog.setup.preset_tender.payments")); // NOI18N

        // The combo starts empty, and setTender fills it with ids.
        comboPayments.setModel(new javax.swing.DefaultComboBoxModel());
        comboPayments.setRenderer(paymentRenderer);

        // The selected Long id is written to tender.paymentTypeId, and when bound, the tender's id
        // chooses the selected item.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${tender.paymentTypeId}"), comboPayments, org.jdesktop.beansbinding.BeanProperty.create("selectedItem"));
        bindingGroup.addBinding(binding);

        // The amount is edited as text and converted to and from a number by
        // NumberBindingConverter.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${tender.amount}"), txtAmount, org.jdesktop.beansbinding.BeanProperty.create("text"));
        binding.setConverter(new NumberBindingConverter());
        bindingGroup.addBinding(binding);

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(btnOk)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(btnCancel))
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, jLabel3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 66, Short.MAX_VALUE)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                                .add(org.jdesktop.layout.GroupLayout.LEADING, jLabel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(org.jdesktop.layout.GroupLayout.LEADING, jLabel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(spinIndex, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 46, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(comboPayments, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 134, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(txtAmount, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 91, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(spinIndex, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(txtAmount, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel3)
                    .add(comboPayments, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 26, Short.MAX_VALUE)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btnCancel)
                    .add(btnOk))
                .addContainerGap())
        );

        // At construction tender is still null; setTender later unbinds and binds again once a
        // tender exists.
        bindingGroup.bind();

        // Sizes the dialog to the preferred sizes of the layout.
        pack();
    }// </editor-fold>//GEN-END:initComponents

  /**
   * Any answer other than No hides the dialog unsubmitted; No leaves it open.
   */
  private void formWindowClosing(WindowEvent evt) {// GEN-FIRST:event_formWindowClosing
    if (MsgUtils.showYesNoDialog(Localization.getString("dialog.setup.preset_tender.data_changed_really_can_exit"), this) == JOptionPane.NO_OPTION)
      return;

    submitted = false;
    setVisible(false);
  }//GEN-LAST:event_formWindowClosing

  /**
   * Asks the same question as closing the window, whether or not anything was edited.
   */
  private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
    if (MsgUtils.showYesNoDialog(Localization.getString("dialog.setup.preset_tender.data_changed_really_can_exit"), this) == JOptionPane.NO_OPTION)
      return;

    submitted = false;
    setVisible(false);
  }//GEN-LAST:event_btnCancelActionPerformed

  private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnOkActionPerformed
      // The click only takes effect while OK holds the focus; otherwise the dialog stays open and
      // nothing is set.
      if (getFocusOwner().equals(btnOk)){
          // Copies the spinner value to the tender explicitly, in addition to what the binding
          // writes. The cast relies on the spinner model holding Integers, as the one built in
          // setUsedIds does.
          tender.setCode((Integer) spinIndex.getValue());
          submitted = true;
          setVisible(false);
      }
  }//GEN-LAST:event_btnOkActionPerformed

  /**
   * Reports how the dialog was last left. Every exit path sets the flag, so it is meant to be read
   * after setVisible(true) returns.
   */
  public boolean isSubmitted() {
    return submitted;
  }

  /**
   * Replaces the payment types and the edited tender together. Bindings are removed first so that
   * emptying and refilling the combo is not written back into the previous tender. Binding again
   * then loads the new tender's values into the widgets.
   */
  @SuppressWarnings("unchecked")
public void setTender(Map<Long, PaymentType> payments, PresetTender tender){
      // Set before the combo is refilled, so the renderer looks ids up in the new map.
      this.payments = payments;
      bindingGroup.unbind();
      comboPayments.removeAllItems();
      if (payments != null) {
    	  // Items are added in the map's key order, which for the HashMap the list classes pass is
    	  // not sorted.
    	  for (Long id : payments.keySet()) comboPayments.addItem(id);
      }
      // The old value is kept only for the property change event.
      PresetTender oldValue = this.tender;
      this.tender = tender;
      bindingGroup.bind();
      // Notifies tender property listeners after the new bindings are in place.
      this.firePropertyChange("tender", oldValue, tender);
  }

  /**
   * Returns the tender as edited through the bindings.
   */
  public PresetTender getTender(){
      return tender;
  }
  
  /**
   * Call this before setTender. SpinnerListModel only accepts values from its list, so the
   * tender's code must be among the free ids when the binding sets it.
   */
  public void setUsedIds(Set<Integer> ids){
      List<Integer> freeIds = new ArrayList<Integer>();
      // Candidate codes run from 1 to 998; e.g. ids {1, 2, 4} give 3, 5, 6 ... 998 in ascending
      // order.
      for (int i = 1; i < 999; i++){
          if (!ids.contains(i)) freeIds.add(i);
      }
      
      // A new model replaces the old one on every call, so the free list always matches the latest
      // ids.
      spinIndex.setModel(new SpinnerListModel(freeIds));
  }

  /**
   * @param args the command line arguments
   */
  public static void main(String args[])
  {
    // Shows the dialog on its own for trying out the form, on the event dispatch thread as Swing
    // requires.
    java.awt.EventQueue.invokeLater(new Runnable() {

      public void run()
      {
        PresetTenderDetail dialog = new PresetTenderDetail(new javax.swing.JFrame(), true);
        dialog.addWindowListener(new java.awt.event.WindowAdapter() {

          @Override
          public void windowClosing(WindowEvent e)
          {
            // Closing the window here ends the whole process.
            System.exit(0);
          }
        });
        dialog.setVisible(true);
      }
    });
  }
  /**
   * Set by each way of leaving the dialog, and not reset when the dialog is shown again.
   */
  private boolean submitted = false;
  /**
   * The object the bindings read and write; it is null until setTender is called.
   */
  private PresetTender tender;
  /**
   * Maps each payment type id to its loaded PaymentType for the renderer. setTender may set it to
   * null, which the renderer handles.
   */
  private Map<Long, PaymentType> payments = new HashMap<Long, PaymentType>();
  // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnOk;
    private javax.swing.JComboBox comboPayments;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JSpinner spinIndex;
    private javax.swing.JTextField txtAmount;
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    // End of variables declaration//GEN-END:variables
}
