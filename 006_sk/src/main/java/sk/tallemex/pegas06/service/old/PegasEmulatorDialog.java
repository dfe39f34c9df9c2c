/*
 * A dialog that edits the settings held in an EmulatorBean: command directory, server mode,
 * virtual COM port pair, character set, five VAT fields, profile and run-at-startup. Almost every
 * control is tied to a property path under setupBean through one Beans Binding group, with the
 * dialog itself as the binding source, so each path is read through getSetupBean. When the
 * handlers change the bean outside a binding, they fire a change on the "setupBean" property,
 * which makes every binding re-read its path. setSetupBean has to be called before the controls
 * have a bean to show. The buttons call save, run or setProfile on the bean.
 */
package sk.tallemex.pegas06.service.old;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.jdesktop.beansbinding.AutoBinding.UpdateStrategy;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jdesktop.swingbinding.JComboBoxBinding;
import org.jdesktop.swingbinding.SwingBindings;

import sk.tallemex.api.virtualport.ComPair;

public class PegasEmulatorDialog extends JDialog {

    /**
     * The bean that every binding reads and writes. It is replaced only through setSetupBean,
     * which fires the property change the bindings follow.
     */
    private EmulatorBean setupBean;
    
    private JButton btnClose;
    private JButton btnCommandDirectory;
    private JButton btnRun;
    private JButton btnSave;
    private JButton btnSetProfile;
    private JCheckBox chkRunAtStartup;
    private JCheckBox chkServerMode;
    private JComboBox comboCharSet;
    private JComboBox comboInPort;
    private JComboBox comboProfile;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JTextField txtCommandDirectory;
    private JTextField txtVat1;
    private JTextField txtVat2;
    private JTextField txtVat3;
    private JTextField txtVat4;
    private JTextField txtVat5;
    /**
     * Holds every binding created in initComponents, so that all of them are bound in one call at
     * the end of that method.
     */
    private BindingGroup bindingGroup;

    /**
     * Builds the whole dialog at once. No bean is set here, so the bound controls have no values
     * until setSetupBean is called.
     */
    public PegasEmulatorDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * Creates the controls, registers each binding with the group, lays the controls out, then
     * binds the group and packs the window. Bindings only start moving values once
     * bindingGroup.bind() runs, so they can be added in any order before that call.
     */
    private void initComponents() {

        bindingGroup = new BindingGroup();

        jLabel1 = new JLabel();
        txtCommandDirectory = new JTextField();
        btnCommandDirectory = new JButton();
        jSeparator1 = new JSeparator();
        btnSave = new JButton();
        btnRun = new JButton();
        chkRunAtStartup = new JCheckBox();
        btnClose = new JButton();
        chkServerMode = new JCheckBox();
        jLabel6 = new JLabel();
        comboInPort = new JComboBox();
        jLabel7 = new JLabel();
        comboProfile = new JComboBox();
        jSeparator2 = new JSeparator();
        jSeparator3 = new JSeparator();
        jLabel8 = new JLabel();
        comboCharSet = new JComboBox();
        jLabel2 = new JLabel();
        txtVat1 = new JTextField();
        // The validator is not stored in a field. It stays reachable because its constructor
        // installs it on the text field as a key listener and an input verifier.
        new Vat_validator(txtVat1);
        jLabel3 = new JLabel();
        txtVat2 = new JTextField();
        new Vat_validator(txtVat2);
        jLabel4 = new JLabel();
        txtVat3 = new JTextField();
        new Vat_validator(txtVat3);
        jLabel5 = new JLabel();
        txtVat4 = new JTextField();
        new Vat_validator(txtVat4);
        jLabel9 = new JLabel();
        txtVat5 = new JTextField();
        new Vat_validator(txtVat5);
        jLabel10 = new JLabel();
        btnSetProfile = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Pegas06 Emulator FM3000");

        jLabel1.setText("Adresár s príkazmi");

        // READ_WRITE means each edit in the field is written back to commandDir, and a change to
        // the bean shows up in the field.
        Binding binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, 
                this, ELProperty.create("${setupBean.commandDir}"), 
                txtCommandDirectory, BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        // The directory field is enabled only while the bean's serverMode is true.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, 
                this, ELProperty.create("${setupBean.serverMode}"), 
                txtCommandDirectory, BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding);

        btnCommandDirectory.setText("...");

        // The browse button follows the same serverMode flag as the directory field, so the two
        // are enabled or disabled together.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, 
                this, ELProperty.create("${setupBean.serverMode}"), 
                btnCommandDirectory, BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding);

        btnCommandDirectory.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PegasEmulatorDialog.this.btnCommandDirectoryActionPerformed(evt);
            }
        });

        btnSave.setText("Ulož");
        btnSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PegasEmulatorDialog.this.btnSaveActionPerformed(evt);
            }
        });

        btnRun.setText("Ulož a Spusti");

        // Run is clickable only while the bean's runnable property is true. That property is
        // re-read whenever the handlers below fire the setupBean change.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, 
                this, ELProperty.create("${setupBean.runnable}"), 
                btnRun, BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding);

        btnRun.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PegasEmulatorDialog.this.btnRunActionPerformed(evt);
            }
        });

        chkRunAtStartup.setText("Spustiť pri štarte systému");
        chkRunAtStartup.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkRunAtStartup.setMargin(new Insets(0, 0, 0, 0));

        // Binds the startup checkbox to runAtStartup. The value only reaches storage when save or
        // run is called on the bean.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, 
                this, ELProperty.create("${setupBean.runAtStartup}"), 
                chkRunAtStartup, BeanProperty.create("selected"));
        bindingGroup.addBinding(binding);

        btnClose.setText("Zavri");
        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PegasEmulatorDialog.this.btnCloseActionPerformed(evt);
            }
        });

        chkServerMode.setText("Server mód");
        chkServerMode.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkServerMode.setMargin(new Insets(0, 0, 0, 0));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, 
                this, ELProperty.create("${setupBean.serverMode}"), 
                chkServerMode, BeanProperty.create("selected"));
        // After this binding is added, the checkbox has two paths: the binding writes serverMode,
        // and the item listener below fires a setupBean change.
        bindingGroup.addBinding(binding);

        // Re-fires setupBean so that properties not bound to this checkbox, such as notServerMode
        // and runnable, are read again and the enabled states update.
        chkServerMode.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                PegasEmulatorDialog.this.chkServerModeItemStateChanged(evt);
            }
        });

        jLabel6.setText("Aplikácia COM port");

        // Shows each port pair as text instead of the default toString of the object.
        comboInPort.setRenderer(new PegasEmulatorDialog.ComPortRenderer());

        // The combo's items come from the bean's virtualPorts list. The chosen entry is bound
        // separately, to virtualPort, just below.
        ELProperty elProperty = ELProperty.create("${setupBean.virtualPorts}");
        JComboBoxBinding jComboBoxBinding = SwingBindings.createJComboBoxBinding(UpdateStrategy.READ_WRITE, this, elProperty, comboInPort);
        bindingGroup.addBinding(jComboBoxBinding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, 
                this, ELProperty.create("${setupBean.virtualPort}"), 
                comboInPort, BeanProperty.create("selectedItem"));
        bindingGroup.addBinding(binding);

        // The port combo is enabled by notServerMode, a separate bean property, while the
        // directory controls follow serverMode.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, 
                this, ELProperty.create("${setupBean.notServerMode}"), 
                comboInPort, BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding);

        jLabel7.setText("Profil");

        // Fixed list with no binding. Its selection, including the empty first entry, reaches the
        // bean only when the Načítaj button is pressed.
        comboProfile.setModel(new DefaultComboBoxModel(new String[] { "", "MoneyS3", "Kross" }));

        jLabel8.setText("Kódová tabuľka");

        // The items set here are replaced by the bean's charSets list once the binding below is
        // bound.
        comboCharSet.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        elProperty = ELProperty.create("${setupBean.charSets}");
        jComboBoxBinding = SwingBindings.createJComboBoxBinding(UpdateStrategy.READ_WRITE, this, elProperty, comboCharSet);
        bindingGroup.addBinding(jComboBoxBinding);

        // The chosen character set is written to charSet. The combo's items and its selection are
        // bound separately, as with the port combo.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, 
                this, ELProperty.create("${setupBean.charSet}"), 
                comboCharSet, BeanProperty.create("selectedItem"));
        bindingGroup.addBinding(binding);

        jLabel2.setText("DPH 1");

        txtVat1.setHorizontalAlignment(JTextField.RIGHT);

        // The plain "text" property follows every edit, so the bean gets each keystroke's text.
        // Vat_validator only colors the field and holds the focus; it does not block the write.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, 
                this, ELProperty.create("${setupBean.vat1}"), 
                txtVat1, BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        jLabel3.setText("DPH 2");

        txtVat2.setHorizontalAlignment(JTextField.RIGHT);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, 
                this, ELProperty.create("${setupBean.vat2}"), 
                txtVat2, BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        jLabel4.setText("DPH 3");

        txtVat3.setHorizontalAlignment(JTextField.RIGHT);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, 
                this, ELProperty.create("${setupBean.vat3}"), 
                txtVat3, BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        jLabel5.setText("DPH 4");

        txtVat4.setHorizontalAlignment(JTextField.RIGHT);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, 
                this, ELProperty.create("${setupBean.vat4}"), 
                txtVat4, BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        jLabel9.setText("DPH 5");

        txtVat5.setHorizontalAlignment(JTextField.RIGHT);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, 
                this, ELProperty.create("${setupBean.vat5}"), 
                txtVat5, BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        jLabel10.setText("Emulátor COM port");

        btnSetProfile.setText("Načítaj");
        // Loading a profile is a separate button, so choosing an entry in the combo changes
        // nothing until it is pressed.
        btnSetProfile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PegasEmulatorDialog.this.btnSetProfileActionPerformed(evt);
            }
        });

        // The layout comes from the swing-layout GroupLayout. The horizontal group stacks every
        // row in one leading column inside container gaps. The five VAT labels share one
        // non-resizable trailing group and the five fields share another, so the labels and the
        // fields line up in two columns. The 396 minimum gap after the fields keeps them narrow
        // against the full width.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jSeparator2, GroupLayout.DEFAULT_SIZE, 492, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(jLabel7)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(comboProfile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnSetProfile))
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(jLabel1)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtCommandDirectory, GroupLayout.DEFAULT_SIZE, 340, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnCommandDirectory)
                        .add(10, 10, 10))
                    .add(layout.createSequentialGroup()
                        .add(jLabel8)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(comboCharSet, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE))
                    .add(chkServerMode)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                            .add(GroupLayout.LEADING, jLabel9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(GroupLayout.LEADING, jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(GroupLayout.LEADING, jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(GroupLayout.LEADING, jLabel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(txtVat4)
                            .add(txtVat3)
                            .add(txtVat2)
                            .add(txtVat1, GroupLayout.DEFAULT_SIZE, 63, Short.MAX_VALUE)
                            .add(txtVat5, 0, 0, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.RELATED, 396, Short.MAX_VALUE))
                    .add(layout.createSequentialGroup()
                        .add(jLabel6)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(comboInPort, GroupLayout.PREFERRED_SIZE, 216, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel10))
                    .add(jSeparator1, GroupLayout.DEFAULT_SIZE, 492, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, jSeparator3, GroupLayout.DEFAULT_SIZE, 492, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(btnSave)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnRun)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnClose))
                    .add(GroupLayout.TRAILING, chkRunAtStartup))
                .addContainerGap())
        );

        // The vertical order is: profile row, separator, server mode with the directory row, port
        // row, separator, character set, the five VAT rows, then a gap that stretches and pushes
        // the startup checkbox, the last separator and the buttons to the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel7)
                    .add(comboProfile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(btnSetProfile))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jSeparator2, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(layout.createSequentialGroup()
                        .add(chkServerMode)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel1)
                            .add(txtCommandDirectory, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .add(btnCommandDirectory))
                .add(14, 14, 14)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel6)
                    .add(jLabel10)
                    .add(comboInPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jSeparator3, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .add(6, 6, 6)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel8)
                    .add(comboCharSet, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(txtVat1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel3)
                    .add(txtVat2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel4)
                    .add(txtVat3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel5)
                    .add(txtVat4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel9)
                    .add(txtVat5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(chkRunAtStartup)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 7, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnSave)
                    .add(btnRun)
                    .add(btnClose))
                .addContainerGap())
        );

        // This binds every binding in the group at once, which is when values first pass between
        // the bean and the controls.
        bindingGroup.bind();

        // Packing runs after binding, so the preferred sizes take into account the content that
        // was just bound.
        pack();
    }

    /**
     * The old value is null on purpose. firePropertyChange drops events whose old and new values
     * are equal and non-null, so passing the same bean as both would fire nothing.
     */
    private void chkServerModeItemStateChanged(ItemEvent evt) {
        firePropertyChange("setupBean", null, setupBean);
    }

    /**
     * The selected string, which may be the empty first entry, is passed to setProfile. The forced
     * setupBean change then makes every bound control re-read whatever setProfile changed.
     */
    private void btnSetProfileActionPerformed(ActionEvent evt) {
        setupBean.setProfile((String) comboProfile.getSelectedItem());
        firePropertyChange("setupBean", null, setupBean);
    }

    /**
     * Closes the dialog without calling save. Edits already written into the bean through the
     * bindings stay in the bean.
     */
    private void btnCloseActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * The dialog closes only when run reports success. On false it stays open with the current
     * values.
     */
    private void btnRunActionPerformed(ActionEvent evt) {
        if (setupBean.run()) {
            dispose();
        }
    }

    /**
     * Saves but leaves the dialog open, unlike the run button.
     */
    private void btnSaveActionPerformed(ActionEvent evt) {
        setupBean.save();
    }

    /**
     * Opens a chooser that starts near the current directory text. On cancel, selectFile returns
     * null and both the bean and the field are left as they were.
     */
    private void btnCommandDirectoryActionPerformed(ActionEvent evt) {
        String f = selectFile(txtCommandDirectory.getText());
        if (f != null) {
            setupBean.setCommandDir(f);
            txtCommandDirectory.setText(f);
        }
    }

    /**
     * Starts the dialog alone, with an unused JFrame as its parent. Closing the window ends the
     * whole process through System.exit.
     */
    public static void main(String args[]) {
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                PegasEmulatorDialog dialog = new PegasEmulatorDialog(new JFrame(), true);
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
     * Draws a ComPair as both port values with " <-> " between them; for example, ports A and B
     * show as "A  <->  B". The leading "" makes this a string concatenation whatever type the
     * ports have.
     */
    public class ComPortRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {
            // The catch handles ClassCastException for values that are not ComPair objects and
            // NullPointerException for a null value, such as an empty selection. Both fall back to
            // default rendering of the raw value.
            try {
                ComPair p = (ComPair) value;
                String t = "" + p.getPort1() + "  <->  " + p.getPort2();
                return super.getListCellRendererComponent(list, t, index, isSelected, cellHasFocus);
            } catch (Exception e) {
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        }
    }

    /**
     * Starts in the parent of currentFile. For a path with no parent, such as an empty string,
     * getParentFile returns null and the chooser opens in its default directory. Returns the
     * chosen absolute path, or null when the user does not approve.
     */
    private String selectFile(String currentFile) {
        JFileChooser chooser = new JFileChooser();
        File f = new File(currentFile);
        chooser.setCurrentDirectory(f.getParentFile());
        chooser.setMultiSelectionEnabled(false);

        int returnVal = chooser.showOpenDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            return chooser.getSelectedFile().getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Passing the old value lets the bindings re-resolve every setupBean path against the new
     * bean. Setting the same non-null bean again fires no event.
     */
    public void setSetupBean(EmulatorBean bean) {
        EmulatorBean oldValue = this.setupBean;
        this.setupBean = bean;
        firePropertyChange("setupBean", oldValue, setupBean);
    }

    /**
     * The bindings' EL paths such as ${setupBean.vat1} reach the bean through this getter, found
     * by bean introspection on the dialog.
     */
    public EmulatorBean getSetupBean() {
        return setupBean;
    }

    /**
     * Accepts empty input or an integer of at most two characters; marks invalid input red.
     */
    private class Vat_validator implements KeyListener {

        /**
         * When verify returns false, Swing keeps the focus in the field, so the user cannot tab
         * away from an invalid VAT value.
         */
        private InputVerifier inputVerifier = new InputVerifier() {

            @Override
            public boolean verify(JComponent input) {
                return validate(input);
            }
        };

        /**
         * Installs the same checks both on focus change, through the verifier, and on every key
         * event, through this listener.
         */
        public Vat_validator(JComponent component) {
            component.setInputVerifier(inputVerifier);
            component.addKeyListener(this);
        }

        /**
         * @return true if input is valid
         */
        private boolean validate(JComponent component) {
            String text;
            // The cast assumes the component is a JTextField, which holds for all five fields this
            // validator is attached to.
            text = ((JTextField) component).getText();
            try {
                // Empty text is accepted before any color is set, so the field keeps whatever
                // color the previous check left.
                if (text.equals(""))
                    return true;
                // parseInt accepts an optional sign. For example, "21" and "-5" pass; "100" parses
                // but is three characters long, so it is marked red; "2a" and values too large for
                // an int throw and are marked red.
                Integer.parseInt(text);
                // Black is set as soon as the text parses. It is turned back to red below if the
                // text is longer than two characters.
                component.setForeground(Color.BLACK);
                if (text.length() <= 2)
                    return true;
                component.setForeground(Color.RED);
                return false;
            } catch (NumberFormatException e) {
                component.setForeground(Color.RED);
                return false;
            }
        }

        /**
         * All three key events run the same check so the color follows typing. keyPressed sees the
         * text before the key takes effect, keyReleased sees it after.
         */
        @Override
        public void keyPressed(KeyEvent e) {
            Object obj = e.getSource();
            if (obj instanceof JComponent) {
                validate((JComponent) obj);
            }
        }

        /**
         * keyReleased checks the text after the key has changed it, so this is the check whose
         * color matches what the field shows.
         */
        @Override
        public void keyReleased(KeyEvent e) {
            Object obj = e.getSource();
            if (obj instanceof JComponent) {
                validate((JComponent) obj);
            }
        }

        /**
         * keyTyped also runs before the typed character is inserted, so its result is replaced by
         * the keyReleased check.
         */
        @Override
        public void keyTyped(KeyEvent e) {
            Object obj = e.getSource();
            if (obj instanceof JComponent) {
                validate((JComponent) obj);
            }
        }
    }
}
