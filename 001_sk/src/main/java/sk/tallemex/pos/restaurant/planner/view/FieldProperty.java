/*
 * Dialog that edits one field's table number, paragon display, two table colours and the title's
 * text, position, font size and colour. Each control is tied by name to a property of the current
 * bean through bind or bindColor, which come from PropertyDialog along with bindingGroup,
 * submitted and the OK, cancel and close handlers. The constructor builds, binds and packs
 * everything once. setBean then swaps in the next bean and fires "bean", so every binding rereads
 * and one dialog can serve many fields in turn.
 */
package sk.tallemex.pos.restaurant.planner.view;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import localization.Localization;

import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import sk.tallemex.pos.restaurant.planner.bean.FieldPropertyBean;

/**
 * Edits a FieldPropertyBean through bindings on this dialog's "bean" property: the table, its
 * colors and the field's title. setBean must be called before the dialog is shown.
 */
public class FieldProperty extends PropertyDialog {

    private FieldPropertyBean bean;

    /**
     * The modal flag goes to PropertyDialog. Centring comes after initComponents because pack sets
     * the size that setLocationRelativeTo centres on.
     */
    public FieldProperty(java.awt.Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(parent);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The group is created before any bind call below and is bound once, at the end of this
        // method.
        bindingGroup = new BindingGroup();

        // Every component is created first, because the layout further down refers to all of them.
        lblTableNumber = new JLabel();
        spinTableNumber = new JSpinner();
        chkShowParagonInfo = new JCheckBox();
        lblEmptyTableColor = new JLabel();
        lblBackgroundEmptyTable = new JLabel();
        btnEmptyTableColor = new JButton();
        lblParagonTableColor = new JLabel();
        lblBackgroundParagonTable = new JLabel();
        btnParagonTableColor = new JButton();
        jSeparator1 = new JSeparator();
        lblText = new JLabel();
        txtText = new JTextField();
        lblPosition = new JLabel();
        spinPositionX = new JSpinner();
        jLabel1 = new JLabel();
        spinPositionY = new JSpinner();
        lblFontSize = new JLabel();
        spinFontSize = new JSpinner();
        lblColor = new JLabel();
        lblBackground = new JLabel();
        btnColor = new JButton();
        btnOk = new JButton();
        btnCancel = new JButton();

        // Closing the window goes through formWindowClosing, so it counts as cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(Localization.getString("dialog.restaurant_editor.field_properties"));
        addWindowListener(new java.awt.event.WindowAdapter() {

            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        lblTableNumber.setText(Localization.getString("dialog.restaurant_editor.table_number"));

        // The model has value 1, minimum 0, no maximum and step 1. Table number 0 is accepted,
        // there is no upper limit, and the 1 shows only until a bean is loaded.
        spinTableNumber.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(0), null, Integer.valueOf(1)));
        // The first argument names a FieldPropertyBean property and the last a property of the
        // widget. Both are strings, so a misspelling shows up only at run time, never at compile
        // time.
        bind("tableNumber", spinTableNumber, "value");

        chkShowParagonInfo.setText(Localization.getString("dialog.restaurant_editor.show_paragon_info"));
        // The check box's selected state follows showParagonInfo in both directions.
        bind("showParagonInfo", chkShowParagonInfo, "selected");

        lblEmptyTableColor.setText(Localization.getString("dialog.restaurant_editor.empty_table_color"));

        // Each bindColor call pairs a colour property with a swatch label and the button beside
        // it.
        bindColor("emptyTableColor", lblBackgroundEmptyTable, btnEmptyTableColor);

        lblParagonTableColor.setText(Localization.getString("dialog.restaurant_editor.table_color_contain_paragon"));

        bindColor("tableColorContainParagon", lblBackgroundParagonTable, btnParagonTableColor);

        lblText.setText(Localization.getString("dialog.restaurant_editor.title_text"));

        bind("text", txtText, "text");

        lblPosition.setText(Localization.getString("dialog.restaurant_editor.title_position"));

        // The position counts tenths of a field from its top left corner and may lie outside it.
        spinPositionX.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(0), null, null, Integer.valueOf(1)));
        // The model has no limits, so the spinner lets the title lie before the corner or beyond
        // the field.
        bind("relativeTextPositionX", spinPositionX, "value");

        // Fixed, untranslated separator between the X and Y spinners.
        jLabel1.setText("x");

        spinPositionY.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(0), null, null, Integer.valueOf(1)));
        bind("relativeTextPositionY", spinPositionY, "value");

        lblFontSize.setText(Localization.getString("dialog.restaurant_editor.title_font_size"));

        // The default is 10, the same as the Text default; the minimum is 1 and there is no
        // maximum, so a size of 0 cannot be entered.
        spinFontSize.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(10), Integer.valueOf(1), null, Integer.valueOf(1)));
        bind("fontSize", spinFontSize, "value");

        lblColor.setText(Localization.getString("dialog.restaurant_editor.title_color"));

        // Colour of the title text, through the same swatch and button pair as the table colours.
        bindColor("color", lblBackground, btnColor);

        btnOk.setText(Localization.getString("general.ok")); // NOI18N
        // OK and Cancel only forward to handlers inherited from PropertyDialog.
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

        // This GroupLayout comes from the swing-layout library (org.jdesktop.layout), whose groups
        // take add rather than addComponent.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally there is a column of labels and then a column of editors. The separator
        // spans both with a preferred width of 320, the text field grows from 200, the swatch
        // labels stay 20 wide, and OK and Cancel are aligned to the right.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                .add(jSeparator1, GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE)
                                .add(layout.createSequentialGroup()
                                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                .add(lblTableNumber)
                                                .add(lblEmptyTableColor)
                                                .add(lblParagonTableColor)
                                                .add(lblText)
                                                .add(lblPosition)
                                                .add(lblFontSize)
                                                .add(lblColor))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                .add(layout.createSequentialGroup()
                                                        .add(spinTableNumber, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(LayoutStyle.UNRELATED)
                                                        .add(chkShowParagonInfo))
                                                .add(layout.createSequentialGroup()
                                                        .add(lblBackgroundEmptyTable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(LayoutStyle.RELATED)
                                                        .add(btnEmptyTableColor))
                                                .add(layout.createSequentialGroup()
                                                        .add(lblBackgroundParagonTable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(LayoutStyle.RELATED)
                                                        .add(btnParagonTableColor))
                                                .add(txtText, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                                                .add(layout.createSequentialGroup()
                                                        .add(spinPositionX, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(LayoutStyle.RELATED)
                                                        .add(jLabel1)
                                                        .addPreferredGap(LayoutStyle.RELATED)
                                                        .add(spinPositionY, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
                                                .add(spinFontSize, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                                .add(layout.createSequentialGroup()
                                                        .add(lblBackground, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(LayoutStyle.RELATED)
                                                        .add(btnColor))))
                                .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                        .add(btnOk)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(btnCancel)))
                        .addContainerGap())
        );
        // Vertically there is one row per setting. Text rows align on the baseline, colour rows
        // centre the 14-pixel swatch on its label and button, and an unrelated gap sets OK and
        // Cancel apart.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(lblTableNumber)
                                .add(spinTableNumber, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(chkShowParagonInfo))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.CENTER)
                                .add(lblEmptyTableColor)
                                .add(lblBackgroundEmptyTable, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                                .add(btnEmptyTableColor))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.CENTER)
                                .add(lblParagonTableColor)
                                .add(lblBackgroundParagonTable, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                                .add(btnParagonTableColor))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(lblText)
                                .add(txtText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(lblPosition)
                                .add(spinPositionX, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(jLabel1)
                                .add(spinPositionY, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(lblFontSize)
                                .add(spinFontSize, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.CENTER)
                                .add(lblColor)
                                .add(lblBackground, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                                .add(btnColor))
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(btnCancel)
                                .add(btnOk))
                        .addContainerGap())
        );

        // The bean is still null here, so values appear once setBean fires "bean".
        bindingGroup.bind();

        // pack stays last, after the layout and the bindings, so the size reflects every
        // component.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Firing "bean" makes the ${bean.*} bindings reread from the new bean.
     */
    public void setBean(FieldPropertyBean bean) {
        // The old bean goes out with the event. As with any property change, passing the same
        // non-null bean again fires nothing, so the bindings are not reread.
        FieldPropertyBean oldValue = this.bean;
        this.bean = bean;
        // submitted, a PropertyDialog field, starts as false for each new bean and is cleared
        // before the event fires.
        submitted = false;
        firePropertyChange("bean", oldValue, bean);
    }

    /**
     * Read by the ${bean.*} bindings.
     */
    public FieldPropertyBean getBean() {
        // The bindings reach ${bean.*} through this getter, so renaming it breaks every binding in
        // the dialog.
        return bean;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnColor;
    private javax.swing.JButton btnEmptyTableColor;
    private javax.swing.JButton btnOk;
    private javax.swing.JButton btnParagonTableColor;
    private javax.swing.JCheckBox chkShowParagonInfo;
    private javax.swing.JLabel jLabel1;
    /**
     * The three lblBackground labels act as colour swatches, each placed beside its colour button.
     */
    private javax.swing.JLabel lblBackground;
    private javax.swing.JLabel lblBackgroundEmptyTable;
    private javax.swing.JLabel lblBackgroundParagonTable;
    private javax.swing.JLabel lblColor;
    private javax.swing.JLabel lblEmptyTableColor;
    private javax.swing.JLabel lblFontSize;
    private javax.swing.JLabel lblParagonTableColor;
    private javax.swing.JLabel lblPosition;
    private javax.swing.JLabel lblTableNumber;
    private javax.swing.JLabel lblText;
    /**
     * Separates the table settings above from the title settings below.
     */
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSpinner spinFontSize;
    private javax.swing.JSpinner spinPositionX;
    private javax.swing.JSpinner spinPositionY;
    private javax.swing.JSpinner spinTableNumber;
    private javax.swing.JTextField txtText;
    // End of variables declaration//GEN-END:variables
}
