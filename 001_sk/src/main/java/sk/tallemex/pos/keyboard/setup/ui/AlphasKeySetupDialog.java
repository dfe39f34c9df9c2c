/*
 * Dialog that edits one keyboard character key by binding its controls to properties of this
 * dialog's "bean" property. The caller builds the dialog, calls setBean and shows it; the "bean"
 * property change makes the bindings load the character list, the selected character, both spans,
 * the colour, the font size and bold flag from that key. Choosing another character copies that
 * character's ids, titles and colour from the key's own table into it. The bindings are
 * read-write, so every edit goes into the bean as soon as it is made. OK and F2 set submitted to
 * true before hiding the dialog, while Cancel and the window close button set it to false, and the
 * caller reads isSubmitted once a modal show returns.
 */
package sk.tallemex.pos.keyboard.setup.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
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

import sk.tallemex.pos.keyboard.setup.bean.AlphaKey;

/**
 * Edits an AlphaKey (a character key with a plain and a shifted character) through bindings on
 * this dialog's "bean" property. The character is chosen from the bean's alphas table, which also
 * sets both action ids, both titles and the colour.
 */
public class AlphasKeySetupDialog extends javax.swing.JDialog {

    /**
     * Key being edited. The bindings reach it through the "bean" property, so it has to be
     * replaced through setBean, which fires the change event they listen for.
     */
    private AlphaKey bean;

    /**
     * Becomes true only through OK or F2.
     */
    private boolean submitted = false;

    /**
     * All components and bindings are built here, once, and are live before any bean is set; with
     * a null bean the bound controls just show nothing. When modal, setVisible(true) blocks until
     * OK, F2, Cancel or the close button hides the dialog.
     */
    public AlphasKeySetupDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Every binding below is added to this group, so that the single bind() call near the end
        // activates all of them together.
        bindingGroup = new BindingGroup();

        lblAlpha = new JLabel();
        comboAlpha = new JComboBox();
        // Items are the Integer alphas ids; each shows as "title/second title" from bean.getData.
        ListCellRenderer alphasRenderer = new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Anything that is not an Integer id, or any id while no bean is set, or one with
                // no table row, is drawn by the default renderer. For example, id 5 whose row
                // holds "a" at [2] and "A" at [3] is drawn as "a/A".
                if (value instanceof Integer && bean != null) {
                    Object[] data = bean.getData((Integer) value);
                    if (data != null) {
                        return super.getListCellRendererComponent(list, data[2] + "/" + data[3], index, isSelected, cellHasFocus);
                    }
                }
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        };
        lblColSpan = new JLabel();
        spinColSpan = new JSpinner();
        jLabel1 = new JLabel();
        spinRowSpan = new JSpinner();
        lblColor = new JLabel();
        lblBackground = new JLabel();
        btnBgColor = new JButton();
        jSeparator1 = new JSeparator();
        lblFontSize = new JLabel();
        spinFontSize = new JSpinner();
        chkFontBold = new JCheckBox();
        jSeparator2 = new JSeparator();
        btnOk = new JButton();
        btnCancel = new JButton();

        // F2 anywhere in the focused window works like OK: it marks the dialog submitted and hides
        // it.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "actionF2");
        getRootPane().getActionMap().put("actionF2", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                submitted = true;
                setVisible(false);
            }
        });

        // Closing the window counts as Cancel: the listener clears submitted and hides the dialog,
        // and DISPOSE_ON_CLOSE then releases it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {

            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                submitted = false;
                setVisible(false);
            }
        });

        lblAlpha.setText(Localization.getString("dialog.setup.keyboard.action_type"));

        comboAlpha.setRenderer(alphasRenderer);
        // The combo's items come from the bean's actions list; they are the Integer ids that the
        // renderer and the item listener turn into table rows.
        JComboBoxBinding jComboBoxBinding = SwingBindings.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${bean.actions}"), comboAlpha);
        bindingGroup.addBinding(jComboBoxBinding);
        // The selected item is bound both ways to alphasId: picking an entry writes alphasId, and
        // loading a bean selects the entry for its alphasId.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${bean.alphasId}"), comboAlpha, BeanProperty.create("selectedItem"));
        bindingGroup.addBinding(binding);
        // The listener also fires when a binding changes the selection, as when setBean loads a
        // key with a different alphasId, so that key's ids, titles and colour are then overwritten
        // with the table row for its alphasId.
        comboAlpha.addItemListener(new java.awt.event.ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent evt) {
                comboAlphaItemStateChanged(evt);
            }
        });

        lblColSpan.setText(Localization.getString("dialog.setup.keyboard.size"));
        spinColSpan.setFont(new java.awt.Font("Courier", 0, 12));
        // Spans start at 1, cannot go below 1 and have no upper limit; each click changes them by
        // 1.
        spinColSpan.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(1), null, Integer.valueOf(1)));
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${bean.colSpan}"), spinColSpan, BeanProperty.create("value"));
        bindingGroup.addBinding(binding);

        jLabel1.setText("x");

        spinRowSpan.setFont(new java.awt.Font("Courier", 0, 12));
        // Row span uses the same model as column span: minimum 1, step 1, no maximum.
        spinRowSpan.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(1), null, Integer.valueOf(1)));
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${bean.rowSpan}"), spinRowSpan, BeanProperty.create("value"));
        bindingGroup.addBinding(binding);

        lblColor.setText(Localization.getString("dialog.setup.keyboard.color"));
        lblBackground.setBorder(BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        lblBackground.setOpaque(true);
        // This opaque, bordered label serves as the colour swatch; its background follows the
        // bean's bgColor.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${bean.bgColor}"), lblBackground, BeanProperty.create("background"));
        bindingGroup.addBinding(binding);

        btnBgColor.setText("...");
        btnBgColor.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnBgColorActionPerformed(evt);
            }
        });

        lblFontSize.setText(Localization.getString("dialog.setup.keyboard.font_size"));
        spinFontSize.setFont(new java.awt.Font("Courier", 0, 12));
        // Float model to match the float fontSize: range 0 to 100 in steps of 1, starting at 0.
        spinFontSize.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(0), Float.valueOf(0), Float.valueOf(100), Float.valueOf(1)));
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${bean.fontSize}"), spinFontSize, BeanProperty.create("value"));
        bindingGroup.addBinding(binding);

        chkFontBold.setText(Localization.getString("dialog.setup.keyboard.font_bold"));
        // The bold flag follows the check box in both directions.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${bean.bold}"), chkFontBold, BeanProperty.create("selected"));
        bindingGroup.addBinding(binding);

        btnOk.setText(Localization.getString("general.ok"));
        btnOk.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // OK sets the flag before hiding, so a caller blocked in a modal setVisible(true)
                // sees true once that call returns.
                submitted = true;
                setVisible(false);
            }
        });

        btnCancel.setText(Localization.getString("general.cancel"));
        btnCancel.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Cancel only clears the flag; edits that the bindings have already written into
                // the bean stay in it.
                submitted = false;
                setVisible(false);
            }
        });

        // Labels form a left column and their editors a right column, with two separators between
        // the groups and OK and Cancel at the bottom right.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                .add(jSeparator1, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                                .add(jSeparator2, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                                .add(layout.createSequentialGroup()
                                        .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                                                .add(lblAlpha, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .add(lblColSpan, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .add(lblColor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .add(lblFontSize, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                .add(comboAlpha, 0, 200, Short.MAX_VALUE)
                                                .add(layout.createSequentialGroup()
                                                        .add(spinColSpan, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(LayoutStyle.RELATED)
                                                        .add(jLabel1)
                                                        .addPreferredGap(LayoutStyle.RELATED)
                                                        .add(spinRowSpan, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE))
                                                .add(layout.createSequentialGroup()
                                                        .add(lblBackground, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(LayoutStyle.RELATED)
                                                        .add(btnBgColor))
                                                .add(layout.createSequentialGroup()
                                                        .add(spinFontSize, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(LayoutStyle.UNRELATED)
                                                        .add(chkFontBold))))
                                .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                        .add(btnOk)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(btnCancel, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(lblAlpha)
                                .add(comboAlpha, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(lblColSpan)
                                .add(spinColSpan, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(jLabel1)
                                .add(spinRowSpan, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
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
                        .add(jSeparator2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(btnCancel)
                                .add(btnOk))
                        .addContainerGap()));

        // Bindings are activated only after every component exists and every binding has been
        // added; pack then sizes the window to its content.
        bindingGroup.bind();

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnBgColorActionPerformed(java.awt.event.ActionEvent evt) {
        // The colour chooser opens on the bean's current colour and returns null when the user
        // cancels it.
        Color c = JColorChooser.showDialog(this, "", bean.getBgColor());
        if (c != null) {
            bean.setBgColor(c);
            // The swatch is set directly as well, so it shows the new colour at once.
            lblBackground.setBackground(c);
        }
    }

    /**
     * A newly chosen character copies its action ids, titles and colour from the alphas table:
     * [0] action id, [1] shifted action id, [2] title, [3] shifted title, [4] colour.
     */
    private void comboAlphaItemStateChanged(java.awt.event.ItemEvent evt) {
        // A selection change also fires DESELECTED for the previous item; only SELECTED is
        // handled, so each change copies data just once.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            // The event item is the Integer id of the chosen character; an id with no table row
            // leaves the bean as it is.
            Object[] data = bean.getData((Integer) evt.getItem());
            if (data != null) {
                bean.setActionId((Integer) data[0]);
                bean.setSecondActionId((Integer) data[1]);
                bean.setTitle((String) data[2]);
                bean.setSecondTitle((String) data[3]);
                bean.setBgColor((Color) data[4]);
                // The swatch is refreshed from the bean after the copy, so it shows the colour
                // that came from the table row.
                lblBackground.setBackground(bean.getBgColor());
            }
        }
    }

    /**
     * Read this after a modal dialog returns. It is true only if OK or F2 closed the dialog most
     * recently, and false after Cancel or the close button.
     */
    public boolean isSubmitted() {
        return submitted;
    }

    /**
     * The change event makes every "${bean...}" binding read the new key.
     * Component.firePropertyChange sends no event when old and new values are equal and non-null,
     * so setting an equal bean again does not re-read the controls.
     */
    public void setBean(AlphaKey bean) {
        AlphaKey oldValue = this.bean;
        this.bean = bean;
        firePropertyChange("bean", oldValue, bean);
    }

    /**
     * Returns the edited key; the bindings have already written every edit into it, whether or not
     * the dialog was submitted.
     */
    public AlphaKey getBean() {
        return bean;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnBgColor;
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnOk;
    private javax.swing.JCheckBox chkFontBold;
    private javax.swing.JComboBox comboAlpha;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JLabel lblAlpha;
    private javax.swing.JLabel lblBackground;
    private javax.swing.JLabel lblColSpan;
    private javax.swing.JLabel lblColor;
    private javax.swing.JLabel lblFontSize;
    private javax.swing.JSpinner spinColSpan;
    private javax.swing.JSpinner spinFontSize;
    private javax.swing.JSpinner spinRowSpan;
    /**
     * Holds every binding created in initComponents; bind() on it activates them all.
     */
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    // End of variables declaration//GEN-END:variables
}
