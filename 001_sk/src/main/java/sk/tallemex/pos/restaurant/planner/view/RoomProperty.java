/*
 * Edits a room's name, size, paragon font size and three paragon colors in a dialog. The
 * constructor builds the widgets in initComponents, where each widget gets a read-write binding to
 * a property of whatever getBean returns; PropertyDialog supplies bind, bindColor and the OK and
 * Cancel handling. A caller calls setBean, shows the dialog modally and reads isSubmitted after it
 * returns. The bindings and the color buttons write edits into the bean as they are made, so
 * Cancel only leaves submitted false and does not restore the bean.
 */
package sk.tallemex.pos.restaurant.planner.view;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import localization.Localization;

import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import sk.tallemex.pos.restaurant.planner.bean.RoomPropertyBean;

/**
 * Edits a RoomPropertyBean through bindings on this dialog's "bean" property. setBean must be
 * called before the dialog is shown.
 */
public class RoomProperty extends PropertyDialog {

    /**
     * Source of every ${bean.*} binding, read through getBean; it stays null until setBean is
     * called.
     */
    private RoomPropertyBean bean;

    /**
     * initComponents runs first because it ends with pack, and setLocationRelativeTo needs the
     * packed size to center the dialog over the parent.
     */
    public RoomProperty(java.awt.Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(parent);
    }

    /**
     * Builds the widgets, their bindings and the layout; it runs once, from the constructor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The group must exist before the first bind call below, since PropertyDialog.bind adds
        // each binding to this field.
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
        // This listener is the only route from the window's close button, since
        // DO_NOTHING_ON_CLOSE would otherwise leave the window open.
        addWindowListener(new java.awt.event.WindowAdapter() {

            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        lblName.setText(Localization.getString("dialog.restaurant_editor.room_name"));

        // Read-write binding, so text typed here is written back into the bean's name property.
        bind("name", txtName, "text");

        lblSize.setText(Localization.getString("dialog.restaurant_editor.room_size"));

        // A room has at least one field in each direction.
        spinWidth.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(1), null, Integer.valueOf(1)));
        // The spinner holds Integer values, so the bean's width is read and written as a number;
        // the start value 1 is replaced by the bean's width once a bean is set, and stepping down
        // from 1 stays at 1.
        bind("width", spinWidth, "value");

        jLabel1.setText("x");

        // Same limits as the width: at least 1, and no upper bound since the maximum is null.
        spinHeight.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(1), null, Integer.valueOf(1)));
        bind("height", spinHeight, "value");

        lblFontSize.setText(Localization.getString("dialog.restaurant_editor.paragon_font_size"));

        // Starts at 10 with a minimum of 1 and no maximum; like the other spinners it shows the
        // bean's value once setBean is called.
        spinFontSize.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(10), Integer.valueOf(1), null, Integer.valueOf(1)));
        bind("fontSize", spinFontSize, "value");

        lblColorOwn.setText(Localization.getString("dialog.restaurant_editor.paragon_color_own"));

        // Binds the preview label's background to the bean's color and makes the button open a
        // color chooser that writes the picked color straight into the bean.
        bindColor("paragonColorOwn", lblBackgroundOwn, btnColorOwn);

        lblColorForeign.setText(Localization.getString("dialog.restaurant_editor.paragon_color_foreign"));

        bindColor("paragonColorForeign", lblBackgroundForeign, btnColorForeign);

        lblColorOpen.setText(Localization.getString("dialog.restaurant_editor.paragon_color_open"));

        bindColor("paragonColorOpen", lblBackgroundOpen, btnColorOpen);

        // OK marks the dialog submitted and hides it; by then the bean already holds the edits.
        btnOk.setText(Localization.getString("general.ok")); // NOI18N
        btnOk.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        // Cancel hides the dialog with submitted false; it does not undo edits already written
        // into the bean.
        btnCancel.setText(Localization.getString("general.cancel")); // NOI18N
        btnCancel.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Two columns, the labels and then the editors: the name field starts at 200 pixels and
        // may stretch to Short.MAX_VALUE, the spinners are fixed at 60, the color previews at 20,
        // and OK and Cancel sit at the right edge.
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
        // Rows are aligned on the text baseline, except the color rows, which are centered since
        // the preview labels carry no text to align on; each preview is 14 pixels high, and a
        // wider UNRELATED gap separates the buttons.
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

        // Sizes the window from the layout's preferred sizes; setBean does not pack again, so the
        // size is fixed here.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Firing "bean" makes the ${bean.*} bindings reread from the new bean.
     */
    public void setBean(RoomPropertyBean bean) {
        // The old value is passed so listeners see the change; java.awt's firePropertyChange sends
        // nothing when old and new are equal and non-null, so setting the same bean again does not
        // reread the widgets.
        RoomPropertyBean oldValue = this.bean;
        this.bean = bean;
        // A reused dialog would otherwise still report the OK of an earlier showing.
        submitted = false;
        firePropertyChange("bean", oldValue, bean);
    }

    /**
     * Read by the ${bean.*} bindings.
     */
    public RoomPropertyBean getBean() {
        // Narrows PropertyDialog's Object return type to RoomPropertyBean; the bindings and the
        // color buttons reach the bean only through this method.
        return bean;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnColorForeign;
    private javax.swing.JButton btnColorOpen;
    private javax.swing.JButton btnColorOwn;
    private javax.swing.JButton btnOk;
    private javax.swing.JLabel jLabel1;
    /**
     * These three preview labels show the bean's own, foreign and open paragon colors as their
     * bound backgrounds.
     */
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
    // End of variables declaration//GEN-END:variables
}
