/*
 * Modal Swing dialog that shows a bean's serial settings through Beans Binding and writes them
 * back only when OK is pressed. Every binding uses the READ strategy and reads "${bean.x}" from
 * this dialog, so values flow from the bean to the widgets whenever setBean fires a "bean" change,
 * and never in the other direction. ConfigController calls setBean and then setVisible(true),
 * which blocks because the dialog is modal, and reads isSubmitted once it returns. OK copies each
 * widget value into the bean by reflection and sets submitted. Cancel and the close box first ask
 * for confirmation and then clear submitted.
 */
package sk.tallemex.rfidreader.serial.setup;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import localization.Localization;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import org.jdesktop.swingbinding.SwingBindings;

import sk.tallemex.utils.MsgUtils;

/**
 * Modal dialog that edits a ConfigBean through Beans Binding. OK copies the widget values into the
 * bean explicitly. A device whose bean names its port otherwise overrides createComPort and
 * getComPortValue.
 */
public class ConfigView extends JDialog {

    private ConfigController controller;
    private Object bean;

    /**
     * The controller stays null on this path, which main and subclasses use.
     */
    protected ConfigView(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    public ConfigView(Frame parent, boolean modal, ConfigController controller) {
        super(parent, modal);
        initComponents();
        this.controller = controller;
    }

    /**
     * The same serial settings for another device, under that device's title.
     */
    public ConfigView(Frame parent, boolean modal, ConfigController controller, String title) {
        // The title is set after initComponents, so it replaces the localized default set there.
        this(parent, modal, controller);
        setTitle(title);
    }

    private void initComponents() {
        // Must exist before createComPort runs, because that method and any override of it add a
        // binding to this group. An override runs during this constructor, before the subclass's
        // own fields are initialized.
        bindingGroup = new BindingGroup();

        spinDataBits = new JSpinner();
        jLabel4 = new JLabel();
        jLabel3 = new JLabel();
        spinStopBits = new JSpinner();
        comboParity = new JComboBox();
        jLabel2 = new JLabel();
        lblBaudRate = new JLabel();
        comboBaudRate = new JComboBox();
        // An overridable hook, so a device can supply a different port component. getComPortValue
        // must then read that component.
        comPort = createComPort();
        lblComPort = new JLabel();
        jSeparator3 = new JSeparator();
        btnOk = new JButton();
        btnCancel = new JButton();

        // Closing is left to the window listener below, so the close box goes through the same
        // confirmation as Cancel.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        setTitle(Localization.getString("dialog.rfid_reader_setup.serial"));
        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        spinDataBits.setFont(new Font("Tahoma", 0, 11));
        // The initial value is 7 and the range is 7 to 8. The bound bean's dataBits, 8 by default,
        // replaces the initial value once a bean is set.
        spinDataBits.setModel(new SpinnerNumberModel(7, 7, 8, 1));
        // READ only: edits in the spinner never reach the bean through this binding, which is why
        // OK copies the values explicitly.
        bindingGroup.addBinding(Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, this, ELProperty.create("${bean.dataBits}"), spinDataBits, BeanProperty.create("value")));

        jLabel4.setText(Localization.getString("dialog.rfid_reader_setup.serial.data_bits"));

        jLabel3.setText(Localization.getString("dialog.rfid_reader_setup.serial.stop_bits"));

        spinStopBits.setFont(new Font("Tahoma", 0, 11));
        // A Float model from 1 to 2 with step 1, so getValue returns a Float, either 1.0 or 2.0,
        // which OK passes to setStopBit.
        spinStopBits.setModel(new SpinnerNumberModel(Float.valueOf(1F), Float.valueOf(1F), Float.valueOf(2F), Float.valueOf(1F)));
        bindingGroup.addBinding(Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, this, ELProperty.create("${bean.stopBit}"), spinStopBits, BeanProperty.create("value")));

        comboParity.setModel(new DefaultComboBoxModel(new String[]{"none", "even", "odd", "mark", "space"}));
        // Once bound, the items in the box come from the bean's parityList instead of the static
        // model above.
        bindingGroup.addBinding(SwingBindings.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ, this, ELProperty.create("${bean.parityList}"), comboParity));
        // The selection follows bean.parity, which must equal one of the list items to appear
        // selected.
        bindingGroup.addBinding(Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, this, ELProperty.create("${bean.parity}"), comboParity, BeanProperty.create("selectedItem")));

        jLabel2.setText(Localization.getString("dialog.rfid_reader_setup.serial.parity"));

        lblBaudRate.setText(Localization.getString("dialog.rfid_reader_setup.serial.baud_rate"));

        // These String items are replaced by the bean's Integer baudRateList when the binding
        // below applies. OK relies on that, because setBaudRate takes an int.
        comboBaudRate.setModel(new DefaultComboBoxModel(new String[]{"1200", "2400", "4800", "9600", "19200", "115200"}));
        bindingGroup.addBinding(SwingBindings.createJComboBoxBinding(AutoBinding.UpdateStrategy.READ, this, ELProperty.create("${bean.baudRateList}"), comboBaudRate));
        bindingGroup.addBinding(Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, this, ELProperty.create("${bean.baudRate}"), comboBaudRate, BeanProperty.create("selectedItem")));

        lblComPort.setText(Localization.getString("dialog.rfid_reader_setup.serial.com_port"));

        btnOk.setText(Localization.getString("general.ok"));
        btnOk.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btnOkokActionPerformed(evt);
            }
        });

        btnCancel.setText(Localization.getString("general.cancel"));
        btnCancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btnCancelcancelActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Two columns, labels on the left and fields on the right, then a separator, with OK and
        // Cancel aligned to the right below it.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(layout.createParallelGroup(GroupLayout.LEADING, false).add(jLabel4,
                GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(jLabel3,
                GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(lblBaudRate,
                GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(lblComPort,
                GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.LEADING, false).add(spinDataBits).add(spinStopBits,
                GroupLayout.DEFAULT_SIZE, 44, 32767).add(comPort).add(comboParity, 0, GroupLayout.DEFAULT_SIZE, 32767).add(comboBaudRate, GroupLayout.PREFERRED_SIZE,
                71, GroupLayout.PREFERRED_SIZE))).add(jSeparator3, GroupLayout.DEFAULT_SIZE, 204, 32767).add(GroupLayout.TRAILING, layout.createSequentialGroup().add(btnOk).addPreferredGap(LayoutStyle.RELATED).add(btnCancel,
                GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE))).addContainerGap()));
        // Rows run from top to bottom: port, baud rate, parity, stop bits, data bits, separator,
        // buttons.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.BASELINE).add(lblComPort).add(comPort,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.BASELINE).add(lblBaudRate).add(comboBaudRate,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel2).add(comboParity,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel3,
                GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE).add(spinStopBits,
                GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel4).add(spinDataBits,
                GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jSeparator3,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.LEADING).add(btnCancel).add(btnOk)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        // Binds every binding added so far, including the port binding from createComPort, so all
        // of them must be added before this line.
        bindingGroup.bind();

        pack();
    }

    /**
     * The port field, bound to the bean's comPort. Called while the dialog is built.
     */
    protected JComponent createComPort() {
        // Accepts port numbers from 1 to 999 in steps of 1. The initial value of 1 is replaced by
        // bean.comPort once a bean is set.
        JSpinner spinComPort = new JSpinner();
        spinComPort.setFont(new Font("Tahoma", 0, 11));
        spinComPort.setModel(new SpinnerNumberModel(1, 1, 999, 1));
        bindingGroup.addBinding(Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, this, ELProperty.create("${bean.comPort}"), spinComPort, BeanProperty.create("value")));
        return spinComPort;
    }

    /**
     * The value that OK writes into the bean's comPort.
     */
    protected Object getComPortValue() {
        // The cast holds only for the JSpinner built by the default createComPort.
        return ((JSpinner) comPort).getValue();
    }

    private void formWindowClosing(WindowEvent evt) {
        // A NO answer keeps the dialog open with its edits. Any other result closes it.
        if (MsgUtils.showYesNoDialog(Localization.getString("dialog.rfid_reader_setup.data_changed_really_can_exit"), this) == JOptionPane.NO_OPTION) {
            return;
        }

        // Hiding a modal dialog returns control to the caller waiting in setVisible(true), which
        // then reads this false flag.
        submitted = false;
        setVisible(false);
    }

    private void btnCancelcancelActionPerformed(ActionEvent evt) {
        if (MsgUtils.showYesNoDialog(Localization.getString("dialog.rfid_reader_setup.data_changed_really_can_exit"), this) == JOptionPane.NO_OPTION) {
            return;
        }

        submitted = false;
        setVisible(false);
    }

    /**
     * The bean's setters take the model value types: Integer for port, baud and data bits, String
     * for parity, Float for stop bits.
     */
    private void btnOkokActionPerformed(ActionEvent evt) {

        // BeanProperty sets values by property name through reflection, so any bean with these
        // five writable properties works, not only ConfigBean.
        BeanProperty.create("comPort").setValue(bean, getComPortValue());
        BeanProperty.create("baudRate").setValue(bean, comboBaudRate.getSelectedItem());
        BeanProperty.create("dataBits").setValue(bean, spinDataBits.getValue());
        BeanProperty.create("parity").setValue(bean, comboParity.getSelectedItem());
        BeanProperty.create("stopBit").setValue(bean, spinStopBits.getValue());

        // Set before hiding, so the caller sees true as soon as setVisible(true) returns.
        submitted = true;
        setVisible(false);
    }

    /**
     * Getter for property submitted.
     * @return Value of property submitted.
     */
    public boolean isSubmitted() {
        // Reflects the most recent close: true after OK, false after a confirmed Cancel or close.
        return submitted;
    }

    /**
     * Getter for property bean.
     * @return Value of property bean.
     */
    public Object getBean() {
        return this.bean;
    }

    /**
     * Setter for property bean.
     * @param bean New value of property bean.
     */
    public void setBean(Object bean) {
        // Keeps the old value for the change event. The bindings listen for "bean" on this dialog
        // and re-read every widget value when it fires.
        Object oldValue = this.bean;
        this.bean = bean;
        // Swing fires nothing when the old and new values are equal, so passing the same bean
        // again does not refresh the widgets.
        firePropertyChange("bean", oldValue, bean);
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Shows the dialog on the event thread with no bean and no controller, for a standalone
        // look at the layout.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                ConfigView dialog = new ConfigView(new JFrame(), true);
                dialog.addWindowListener(new WindowAdapter() {

                    // This listener is registered in addition to the confirmation listener from
                    // initComponents, and it ends the JVM.
                    public void windowClosing(WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
    /**
     * False until OK is pressed. Cancel and close reset it to false.
     */
    private boolean submitted = false;
    private JButton btnCancel;
    private JButton btnOk;
    private JComboBox comboBaudRate;
    private JComboBox comboParity;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JSeparator jSeparator3;
    private JLabel lblBaudRate;
    private JLabel lblComPort;
    /**
     * Protected so that subclasses which override createComPort and getComPortValue can hold and
     * read their own component.
     */
    protected JComponent comPort;
    private JSpinner spinDataBits;
    private JSpinner spinStopBits;
    /**
     * Protected so that a createComPort override can add its binding before the group is bound.
     */
    protected BindingGroup bindingGroup;
}
