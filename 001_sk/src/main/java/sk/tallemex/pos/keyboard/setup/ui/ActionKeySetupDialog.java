/*
 * Modal-capable Swing dialog that edits one ActionKey through Beans Binding: every ${bean.*}
 * binding uses the dialog itself as source, so setBean must be called before the dialog is shown,
 * and its property change event makes the bindings re-read the new bean. The user picks an action
 * id from the bean's list of actions, which also pre-fills the title and background color from
 * that action's data, and edits the key span, font and image path. OK or F2 sets submitted to true
 * and hides the dialog, while Cancel or closing the window sets it to false. The caller then reads
 * isSubmitted and the edited bean.
 */
package sk.tallemex.pos.keyboard.setup.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;

import localization.Localization;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jdesktop.swingbinding.JComboBoxBinding;
import org.jdesktop.swingbinding.SwingBindings;

import sk.tallemex.pos.keyboard.setup.bean.ActionKey;

public class ActionKeySetupDialog extends javax.swing.JDialog {

    private ActionKey bean;

    public ActionKeySetupDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Created first so each binding below can be added to it; none is active until bind() is
        // called at the end.
        bindingGroup = new BindingGroup();

        lblActionType = new JLabel();
        comboActionType = new JComboBox<>();
        // Combo items are Integer action ids. An id with data from the bean shows element 1 of
        // that data; an id without data shows a fallback label built from the id; any other value
        // is rendered as it is. This reads the bean on every paint, so a bean must be set before
        // the list is drawn.
        ListCellRenderer actionsRenderer = new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                if (value instanceof Integer) {
                    Object[] data = bean.getData((Integer) value);
                    if (data == null) {

                        return super.getListCellRendererComponent(list, new StringBuilder("Akcia ").append(value).toString(), index, isSelected, cellHasFocus);
                    }
                    return super.getListCellRendererComponent(list, data[1], index, isSelected, cellHasFocus);
                }
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        };
        lblColSpan = new JLabel();
        spinColSpan = new JSpinner();
        jLabel1 = new JLabel();
        spinRowSpan = new JSpinner();
        lblName = new JLabel();
        txtName = new JTextField();
        lblColor = new JLabel();
        lblBackground = new JLabel();
        btnOk = new JButton();
        // Registered on the root pane with WHEN_IN_FOCUSED_WINDOW so that F2 confirms the dialog
        // from whichever child has focus, with the same effect as the OK button.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "actionF2");
        getRootPane().getActionMap().put("actionF2",
                new AbstractAction() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        submitted = true;
                        setVisible(false);
                    }
                });
        btnCancel = new JButton();
        btnBgColor = new JButton();
        jSeparator1 = new JSeparator();
        lblFontSize = new JLabel();
        spinFontSize = new JSpinner();
        chkFontBold = new JCheckBox();
        lblImagePath = new JLabel();
        txtImagePath = new JTextField();
        btnImagePath = new JButton();
        jSeparator2 = new JSeparator();

        // The window listener below runs before the dispose, so closing from the title bar still
        // records submitted as false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {

            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        lblActionType.setText(Localization.getString("dialog.setup.keyboard.action_type")); // NOI18N

        comboActionType.setRenderer(actionsRenderer);
        // The combo's item list comes from bean.actions; because the binding is READ_WRITE and its
        // source is this dialog, it follows whichever bean setBean installs.
        ELProperty eLProperty = ELProperty.create("${bean.actions}");
        JComboBoxBinding jComboBoxBinding = SwingBindings.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, eLProperty, comboActionType);
        bindingGroup.addBinding(jComboBoxBinding);
        // The selected combo item is bound to bean.actionId, so the bean's id property and the
        // list items must be the same type (Integer) for the selection to match an entry.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                this, ELProperty.create("${bean.actionId}"),
                comboActionType,
                BeanProperty.create("selectedItem"));
        bindingGroup.addBinding(binding);
        // Runs alongside the selection binding; the handler copies the chosen action's default
        // title and color into the bean.
        comboActionType.addItemListener(new java.awt.event.ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent evt) {
                comboActionTypeItemStateChanged(evt);
            }
        });

        lblColSpan.setText(Localization.getString("dialog.setup.keyboard.size"));

        spinColSpan.setFont(new java.awt.Font("Courier", 0, 12));
        // Column span starts at 1, has no upper limit and steps by 1, so the spinner never
        // produces a span below 1; the dialog does not check the span against any grid size.
        spinColSpan.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(1), null, Integer.valueOf(1)));
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                this, ELProperty.create("${bean.colSpan}"),
                spinColSpan,
                BeanProperty.create("value"));
        bindingGroup.addBinding(binding);

        jLabel1.setText("x");

        spinRowSpan.setFont(new java.awt.Font("Courier", 0, 12));
        // Same limits as the column span: minimum 1, no maximum, step 1.
        spinRowSpan.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(1), null, Integer.valueOf(1)));
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                this, ELProperty.create("${bean.rowSpan}"),
                spinRowSpan,
                BeanProperty.create("value"));
        bindingGroup.addBinding(binding);

        lblName.setText(Localization.getString("dialog.setup.keyboard.title"));

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                this, ELProperty.create("${bean.title}"),
                txtName,
                BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        lblColor.setText(Localization.getString("dialog.setup.keyboard.color"));

        // The label acts as a colour swatch: it must be opaque, or its bound background colour
        // would not be painted.
        lblBackground.setBorder(BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        lblBackground.setOpaque(true);
        // Binds bean.bgColor to the swatch's background; the colour button and the action handler
        // also set the background directly after changing the bean.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                this, ELProperty.create("${bean.bgColor}"),
                lblBackground,
                BeanProperty.create("background"));
        bindingGroup.addBinding(binding);

        btnOk.setText(Localization.getString("general.ok")); // NOI18N
        btnOk.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOkokActionPerformed(evt);
            }
        });

        btnCancel.setText(Localization.getString("general.cancel")); // NOI18N
        btnCancel.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelcancelActionPerformed(evt);
            }
        });

        btnBgColor.setText("...");
        btnBgColor.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnBgColorActionPerformed(evt);
            }
        });

        lblFontSize.setText(Localization.getString("dialog.setup.keyboard.font_size"));

        spinFontSize.setFont(new java.awt.Font("Courier", 0, 12));
        // Float model from 0 to 100 in steps of 1, so the values handed to bean.fontSize are
        // Float; an initial 0 is within the allowed range.
        spinFontSize.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(0), Float.valueOf(0), Float.valueOf(100), Float.valueOf(1)));
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                this, ELProperty.create("${bean.fontSize}"),
                spinFontSize,
                BeanProperty.create("value"));
        bindingGroup.addBinding(binding);

        chkFontBold.setText(Localization.getString("dialog.setup.keyboard.font_bold"));
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                this, ELProperty.create("${bean.bold}"),
                chkFontBold,
                BeanProperty.create("selected"));
        bindingGroup.addBinding(binding);

        lblImagePath.setText(Localization.getString("dialog.setup.keyboard.image_path"));

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                this, ELProperty.create("${bean.imagePath}"),
                txtImagePath,
                BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        btnImagePath.setText("...");
        btnImagePath.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnImagePathActionPerformed(evt);
            }
        });

        // Horizontal layout: a column of labels on the left, the editors to their right in
        // matching rows, separators across the full width, and OK/Cancel aligned to the trailing
        // edge.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .addContainerGap()
                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                                .add(GroupLayout.LEADING, jSeparator2, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                                .add(GroupLayout.LEADING, jSeparator1, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                                .add(GroupLayout.LEADING, layout.createParallelGroup(GroupLayout.LEADING)
                                        .add(layout.createSequentialGroup()
                                                .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                                                        .add(GroupLayout.LEADING, lblColor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .add(GroupLayout.LEADING, lblName, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .add(GroupLayout.LEADING, lblColSpan, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .add(GroupLayout.LEADING, lblActionType, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                        .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                                                                .add(txtName)
                                                                .add(comboActionType, 0, 296, Short.MAX_VALUE)
                                                                .add(layout.createSequentialGroup()
                                                                        .add(spinColSpan, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
                                                                        .addPreferredGap(LayoutStyle.RELATED)
                                                                        .add(jLabel1)
                                                                        .addPreferredGap(LayoutStyle.RELATED)
                                                                        .add(spinRowSpan, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)))
                                                        .add(layout.createSequentialGroup()
                                                                .add(lblBackground, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.RELATED)
                                                                .add(btnBgColor))))
                                        .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                                .add(btnOk)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(btnCancel, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE)))
                                .add(GroupLayout.LEADING, layout.createSequentialGroup()
                                        .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                                                .add(GroupLayout.LEADING, lblImagePath, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .add(GroupLayout.LEADING, lblFontSize, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                .add(layout.createSequentialGroup()
                                                        .add(spinFontSize, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(LayoutStyle.UNRELATED)
                                                        .add(chkFontBold))
                                                .add(layout.createSequentialGroup()
                                                        .add(txtImagePath, GroupLayout.PREFERRED_SIZE, 238, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(LayoutStyle.RELATED)
                                                        .add(btnImagePath)))))
                        .addContainerGap())
        );
        // Vertical layout: one baseline-aligned row per setting in the order action, size, title,
        // colour, separator, font, image path, separator, then a stretchable gap that keeps the
        // buttons at the bottom.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(lblActionType)
                                .add(comboActionType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(lblColSpan)
                                .add(jLabel1)
                                .add(spinRowSpan, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(spinColSpan, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(lblName)
                                .add(txtName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(lblColor)
                                .add(lblBackground, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                                .add(btnBgColor))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(lblFontSize)
                                .add(spinFontSize, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(chkFontBold))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(lblImagePath)
                                .add(btnImagePath)
                                .add(txtImagePath, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jSeparator2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(btnCancel)
                                .add(btnOk))
                        .addContainerGap())
        );

        // Must run after every addBinding call; bindings added later would stay inactive. With no
        // bean set yet, the ${bean.*} expressions cannot resolve until setBean fires its change.
        bindingGroup.bind();

        // Sizes the dialog to the preferred sizes from the layout above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * OK and F2 both set the flag before hiding, so a caller blocked in setVisible(true) on a
     * modal dialog sees true once it returns.
     */
    private void btnOkokActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnOkokActionPerformed
        submitted = true;
        setVisible(false);
    }//GEN-LAST:event_btnOkokActionPerformed

    /**
     * Cancel hides without disposing, so the dialog and its bean stay usable; changes already
     * pushed into the bean by READ_WRITE bindings are not rolled back.
     */
    private void btnCancelcancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelcancelActionPerformed
        submitted = false;
        setVisible(false);
    }//GEN-LAST:event_btnCancelcancelActionPerformed

    /**
     * Title-bar close counts as cancel; DISPOSE_ON_CLOSE then disposes the window after this
     * handler returns.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        submitted = false;
        setVisible(false);
    }//GEN-LAST:event_formWindowClosing

    /**
     * Opens a colour picker starting at the bean's current colour and, on a choice, writes it to
     * both the bean and the swatch.
     */
    private void btnBgColorActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnBgColorActionPerformed
        JColorChooser cch = new JColorChooser();
        cch.setColor(bean.getBgColor());
        // The static showDialog builds its own chooser, titled with an empty string and starting
        // from bean.getBgColor().
        Color c = JColorChooser.showDialog(this, "", bean.getBgColor());
        // null means the chooser was cancelled; keep the current color
        if (c != null) {
            bean.setBgColor(c);
            lblBackground.setBackground(c);
        }
    }//GEN-LAST:event_btnBgColorActionPerformed

    /**
     * Only SELECTED events act, so the DESELECTED event that Swing sends for the previous item is
     * ignored.
     */
    private void comboActionTypeItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_comboActionTypeItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            // The cast assumes every combo item is an Integer id, which holds for the list bound
            // from bean.actions.
            Object[] data = bean.getData((Integer) evt.getItem());
            // When the action has no data, the title and colour are left as the user had them.
            if (data != null) {
                // Data element 2 is taken as the default title and element 3 as the default
                // colour; the matching component is updated right after each bean change.
                bean.setTitle((String) data[2]);
                txtName.setText(bean.getTitle());
                bean.setBgColor((Color) data[3]);
                lblBackground.setBackground(bean.getBgColor());
            }
        }
    }//GEN-LAST:event_comboActionTypeItemStateChanged

    /**
     * Lets the user browse for the image file; the bean is updated first and the text field then
     * mirrors the bean's value.
     */
    private void btnImagePathActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnImagePathActionPerformed
        // Because getFileName returns its argument when the chooser is cancelled, cancelling
        // leaves the current path unchanged.
        bean.setImagePath(getFileName(bean.getImagePath()));
        txtImagePath.setText(bean.getImagePath());
    }//GEN-LAST:event_btnImagePathActionPerformed

    /**
     * Shows a files-only open dialog preselecting the given path when it is not null, and returns
     * the chosen file's absolute path on approval, otherwise the argument unchanged (which may be
     * null).
     */
    private String getFileName(String fileName) {
        final JFileChooser fc = new JFileChooser();
        if (fileName != null) {
            fc.setSelectedFile(new File(fileName));
        }
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setDialogType(JFileChooser.OPEN_DIALOG);
        // Blocks until the user closes the chooser; the return value tells approval apart from
        // cancel or error.
        int returnVal = fc.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            return fc.getSelectedFile().getAbsolutePath();
        }
        return fileName;
    }

    /**
     * Standalone launcher that builds the dialog on the event dispatch thread inside a throwaway
     * frame.
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                ActionKeySetupDialog dialog = new ActionKeySetupDialog(new javax.swing.JFrame(), true);
                // Closing this launched dialog ends the whole JVM, because nothing else keeps the
                // program running.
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
    /**
     * Written on every way the dialog closes: true by OK or F2, false by Cancel or the window's
     * close box. Until the first close it keeps its initial false.
     */
    private boolean submitted = false;

    /**
     * Meaningful only after the dialog has been hidden; the value reflects the most recent close.
     */
    public boolean isSubmitted() {
        return submitted;
    }

    /**
     * The old value is kept so the "bean" property change reports old and new beans; that event is
     * what makes the ${bean.*} bindings reload the combo items, spinners, text fields, checkbox
     * and swatch.
     */
    public void setBean(ActionKey bean) {
        ActionKey oldValue = this.bean;
        this.bean = bean;
        firePropertyChange("bean", oldValue, bean);
    }

    /**
     * Returns the bean being edited, with any changes the bindings and handlers have written into
     * it, including after a cancel.
     */
    public ActionKey getBean() {
        return bean;
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnBgColor;
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnImagePath;
    private javax.swing.JButton btnOk;
    private javax.swing.JCheckBox chkFontBold;
    /**
     * Raw JComboBox whose items are the Integer action ids supplied by the binding.
     */
    private javax.swing.JComboBox comboActionType;
    /**
     * Shows the "x" between the column- and row-span spinners.
     */
    private javax.swing.JLabel jLabel1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JLabel lblActionType;
    /**
     * Colour swatch showing bean.bgColor as its background.
     */
    private javax.swing.JLabel lblBackground;
    private javax.swing.JLabel lblColSpan;
    private javax.swing.JLabel lblColor;
    private javax.swing.JLabel lblFontSize;
    private javax.swing.JLabel lblImagePath;
    private javax.swing.JLabel lblName;
    private javax.swing.JSpinner spinColSpan;
    private javax.swing.JSpinner spinFontSize;
    private javax.swing.JSpinner spinRowSpan;
    private javax.swing.JTextField txtImagePath;
    private javax.swing.JTextField txtName;
    /**
     * Groups every binding in this dialog so they are bound together at the end of initComponents.
     */
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    // End of variables declaration//GEN-END:variables
}
