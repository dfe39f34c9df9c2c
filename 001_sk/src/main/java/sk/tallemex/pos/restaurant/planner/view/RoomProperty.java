package sk.tallemex.pos.restaurant.planner.view;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import localization.Localization;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import sk.tallemex.pos.restaurant.planner.bean.RoomPropertyBean;

/**
 * Edits a RoomPropertyBean through bindings on this dialog's "bean" property. setBean must be
 * called before the dialog is shown.
 */
public class RoomProperty extends javax.swing.JDialog {

    private RoomPropertyBean bean;

    public RoomProperty(java.awt.Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(parent);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        bindingGroup = new BindingGroup();

        lblName = new JLabel();
        txtName = new JTextField();
        lblSize = new JLabel();
        spinWidth = new JSpinner();
        jLabel1 = new JLabel();
        spinHeight = new JSpinner();
        lblFontSize = new JLabel();
        spinFontSize = new JSpinner();
        lblColorOwn = new JLabel();
        lblBackgroundOwn = new JLabel();
        btnColorOwn = new JButton();
        lblColorForeign = new JLabel();
        lblBackgroundForeign = new JLabel();
        btnColorForeign = new JButton();
        lblColorOpen = new JLabel();
        lblBackgroundOpen = new JLabel();
        btnColorOpen = new JButton();
        btnOk = new JButton();
        btnCancel = new JButton();

        // Closing the window goes through formWindowClosing, so it counts as cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(Localization.getString("dialog.restaurant_editor.room_properties"));
        addWindowListener(new java.awt.event.WindowAdapter() {

            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        lblName.setText(Localization.getString("dialog.restaurant_editor.room_name"));

        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                this, ELProperty.create("${bean.name}"),
                txtName,
                BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        lblSize.setText(Localization.getString("dialog.restaurant_editor.room_size"));

        // A room has at least one field in each direction.
        spinWidth.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(1), null, Integer.valueOf(1)));
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                this, ELProperty.create("${bean.width}"),
                spinWidth,
                BeanProperty.create("value"));
        bindingGroup.addBinding(binding);

        jLabel1.setText("x");

        spinHeight.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(1), null, Integer.valueOf(1)));
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                this, ELProperty.create("${bean.height}"),
                spinHeight,
                BeanProperty.create("value"));
        bindingGroup.addBinding(binding);

        lblFontSize.setText(Localization.getString("dialog.restaurant_editor.paragon_font_size"));

        spinFontSize.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(10), Integer.valueOf(1), null, Integer.valueOf(1)));
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                this, ELProperty.create("${bean.fontSize}"),
                spinFontSize,
                BeanProperty.create("value"));
        bindingGroup.addBinding(binding);

        lblColorOwn.setText(Localization.getString("dialog.restaurant_editor.paragon_color_own"));

        // The labels' backgrounds preview the colors, so they must be opaque.
        lblBackgroundOwn.setBorder(BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        lblBackgroundOwn.setOpaque(true);
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                this, ELProperty.create("${bean.paragonColorOwn}"),
                lblBackgroundOwn,
                BeanProperty.create("background"));
        bindingGroup.addBinding(binding);

        btnColorOwn.setText("...");
        btnColorOwn.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnColorOwnActionPerformed(evt);
            }
        });

        lblColorForeign.setText(Localization.getString("dialog.restaurant_editor.paragon_color_foreign"));

        lblBackgroundForeign.setBorder(BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        lblBackgroundForeign.setOpaque(true);
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                this, ELProperty.create("${bean.paragonColorForeign}"),
                lblBackgroundForeign,
                BeanProperty.create("background"));
        bindingGroup.addBinding(binding);

        btnColorForeign.setText("...");
        btnColorForeign.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnColorForeignActionPerformed(evt);
            }
        });

        lblColorOpen.setText(Localization.getString("dialog.restaurant_editor.paragon_color_open"));

        lblBackgroundOpen.setBorder(BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        lblBackgroundOpen.setOpaque(true);
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                this, ELProperty.create("${bean.paragonColorOpen}"),
                lblBackgroundOpen,
                BeanProperty.create("background"));
        bindingGroup.addBinding(binding);

        btnColorOpen.setText("...");
        btnColorOpen.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnColorOpenActionPerformed(evt);
            }
        });

        btnOk.setText(Localization.getString("general.ok")); // NOI18N
        btnOk.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        btnCancel.setText(Localization.getString("general.cancel")); // NOI18N
        btnCancel.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                .add(layout.createSequentialGroup()
                                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                .add(lblName)
                                                .add(lblSize)
                                                .add(lblFontSize)
                                                .add(lblColorOwn)
                                                .add(lblColorForeign)
                                                .add(lblColorOpen))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                .add(txtName, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                                                .add(layout.createSequentialGroup()
                                                        .add(spinWidth, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(LayoutStyle.RELATED)
                                                        .add(jLabel1)
                                                        .addPreferredGap(LayoutStyle.RELATED)
                                                        .add(spinHeight, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
                                                .add(spinFontSize, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                                .add(layout.createSequentialGroup()
                                                        .add(lblBackgroundOwn, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(LayoutStyle.RELATED)
                                                        .add(btnColorOwn))
                                                .add(layout.createSequentialGroup()
                                                        .add(lblBackgroundForeign, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(LayoutStyle.RELATED)
                                                        .add(btnColorForeign))
                                                .add(layout.createSequentialGroup()
                                                        .add(lblBackgroundOpen, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(LayoutStyle.RELATED)
                                                        .add(btnColorOpen))))
                                .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                        .add(btnOk)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(btnCancel)))
                        .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(lblName)
                                .add(txtName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(lblSize)
                                .add(spinWidth, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(jLabel1)
                                .add(spinHeight, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(lblFontSize)
                                .add(spinFontSize, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.CENTER)
                                .add(lblColorOwn)
                                .add(lblBackgroundOwn, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                                .add(btnColorOwn))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.CENTER)
                                .add(lblColorForeign)
                                .add(lblBackgroundForeign, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                                .add(btnColorForeign))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.CENTER)
                                .add(lblColorOpen)
                                .add(lblBackgroundOpen, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                                .add(btnColorOpen))
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(btnCancel)
                                .add(btnOk))
                        .addContainerGap())
        );

        // The bean is still null here, so values appear once setBean fires "bean".
        bindingGroup.bind();

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The dialog is hidden, not disposed, so the caller reads isSubmitted after a modal showing.
     */
    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnOkActionPerformed
        submitted = true;
        setVisible(false);
    }//GEN-LAST:event_btnOkActionPerformed

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        submitted = false;
        setVisible(false);
    }//GEN-LAST:event_btnCancelActionPerformed

    /**
     * Closing by the window frame is treated as cancel.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        submitted = false;
        setVisible(false);
    }//GEN-LAST:event_formWindowClosing

    private void btnColorOwnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnColorOwnActionPerformed
        Color c = JColorChooser.showDialog(this, "", bean.getParagonColorOwn());
        // null means the chooser was cancelled; keep the current color
        if (c != null) {
            bean.setParagonColorOwn(c);
            lblBackgroundOwn.setBackground(c);
        }
    }//GEN-LAST:event_btnColorOwnActionPerformed

    private void btnColorForeignActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnColorForeignActionPerformed
        Color c = JColorChooser.showDialog(this, "", bean.getParagonColorForeign());
        if (c != null) {
            bean.setParagonColorForeign(c);
            lblBackgroundForeign.setBackground(c);
        }
    }//GEN-LAST:event_btnColorForeignActionPerformed

    private void btnColorOpenActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnColorOpenActionPerformed
        Color c = JColorChooser.showDialog(this, "", bean.getParagonColorOpen());
        if (c != null) {
            bean.setParagonColorOpen(c);
            lblBackgroundOpen.setBackground(c);
        }
    }//GEN-LAST:event_btnColorOpenActionPerformed

    /**
     * True only after OK. Read it after the modal dialog returns.
     */
    private boolean submitted = false;

    public boolean isSubmitted() {
        return submitted;
    }

    /**
     * Firing "bean" makes the ${bean.*} bindings reread from the new bean.
     */
    public void setBean(RoomPropertyBean bean) {
        RoomPropertyBean oldValue = this.bean;
        this.bean = bean;
        submitted = false;
        firePropertyChange("bean", oldValue, bean);
    }

    /**
     * Read by the ${bean.*} bindings.
     */
    public RoomPropertyBean getBean() {
        return bean;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnColorForeign;
    private javax.swing.JButton btnColorOpen;
    private javax.swing.JButton btnColorOwn;
    private javax.swing.JButton btnOk;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel lblBackgroundForeign;
    private javax.swing.JLabel lblBackgroundOpen;
    private javax.swing.JLabel lblBackgroundOwn;
    private javax.swing.JLabel lblColorForeign;
    private javax.swing.JLabel lblColorOpen;
    private javax.swing.JLabel lblColorOwn;
    private javax.swing.JLabel lblFontSize;
    private javax.swing.JLabel lblName;
    private javax.swing.JLabel lblSize;
    private javax.swing.JSpinner spinFontSize;
    private javax.swing.JSpinner spinHeight;
    private javax.swing.JSpinner spinWidth;
    private javax.swing.JTextField txtName;
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    // End of variables declaration//GEN-END:variables
}
