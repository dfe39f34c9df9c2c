/*
 * A modal-capable Swing dialog that edits one PrinterSetup's id, name, print server address and
 * port through Beans Binding. Each text field is two-way bound to a property of the dialog's own
 * "bean" property, so a caller calls setBean, shows the dialog, and reads isSubmitted once it is
 * hidden. OK, F2, Cancel and the window close button all end by hiding the dialog and setting the
 * submitted flag. Only Cancel and the close button ask for confirmation first. Because the
 * bindings are READ_WRITE, edits reach the bean while the user types, and the flag is what tells
 * the caller whether to keep them.
 */
package sk.tallemex.pos.setup.view;

import helper.setup.standard.PrinterSetup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import localization.Localization;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import sk.tallemex.utils.MsgUtils;

/**
 *
 * PrinterDetail is JDialog responsible for adding or updating detail of {@link helper.setup.standard.PrinterSetup}
 */
public class PrinterDetail extends javax.swing.JDialog {

    /** Creates new form PrinterDetail */
    public PrinterDetail(java.awt.Frame parent, boolean modal) {
        // With modal true, setVisible(true) blocks the caller until one of the handlers below
        // calls setVisible(false).
        super(parent, modal);
        // The bindings built here resolve against this dialog, so the fields show nothing useful
        // until setBean supplies a PrinterSetup.
        initComponents();
        
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // Collects the four field bindings so that a single bind() call near the end of this
        // method activates them together.
        bindingGroup = new BindingGroup();

        jLabel1 = new JLabel();
        txtID = new JTextField();
        jLabel2 = new JLabel();
        txtName = new JTextField();
        jLabel3 = new JLabel();
        txtServer = new JTextField();
        jLabel4 = new JLabel();
        txtPort = new JFormattedTextField();
        btnOk = new JButton();
        // Registered with WHEN_IN_FOCUSED_WINDOW on the root pane, so F2 fires whichever field
        // holds focus.
        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "actionF2");
        this.getRootPane().getActionMap().put("actionF2",
        new AbstractAction() {
           public void actionPerformed(ActionEvent e) {
               // Same effect as the OK button: confirms without asking and hides the dialog.
               submitted = true;
               PrinterDetail.this.setVisible(false);
           }
        });
        btnCancel = new JButton();
        jSeparator1 = new JSeparator();

        // closing is handled by formWindowClosing after confirmation
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(Localization.getString("dialog.setup.printer_detail.title"));
        // With DO_NOTHING_ON_CLOSE, this listener is the only thing that reacts to the title-bar
        // close, by delegating to formWindowClosing.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jLabel1.setText(Localization.getString("dialog.setup.printer_detail.id"));

        // The EL path goes through this dialog's "bean" property, so replacing the bean through
        // setBean re-targets this binding and the three below. READ_WRITE pushes field edits back
        // into the bean.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${bean.printerId}"), txtID, BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        jLabel2.setText(Localization.getString("dialog.setup.printer_detail.name"));

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${bean.printerName}"), txtName, BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        jLabel3.setText(Localization.getString("dialog.setup.printer_detail.server"));

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${bean.printServerAddress}"), txtServer, BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        jLabel4.setText(Localization.getString("dialog.setup.printer_detail.port"));

        // The integer formatter governs how the field edits and displays numbers. The binding
        // below uses the "text" property rather than "value", so the bean receives the field's
        // text.
        txtPort.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(NumberFormat.getIntegerInstance())));

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${bean.printServerPort}"), txtPort, BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        btnOk.setText(Localization.getString("general.ok"));
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Routed through a separate method so the confirm logic sits apart from the
                // generated wiring.
                btnOkokActionPerformed(evt);
            }
        });

        btnCancel.setText(Localization.getString("general.cancel"));
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelcancelActionPerformed(evt);
            }
        });

        // The four labels share one column whose width is set by the widest label, and the fields
        // sit to its right with fixed preferred widths. The separator spans the full width, with
        // the buttons right-aligned beneath it.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jSeparator1, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                            .add(GroupLayout.LEADING, jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(GroupLayout.LEADING, jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(GroupLayout.LEADING, jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(GroupLayout.LEADING, jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(txtID, GroupLayout.PREFERRED_SIZE, 154, GroupLayout.PREFERRED_SIZE)
                            .add(txtName, GroupLayout.PREFERRED_SIZE, 234, GroupLayout.PREFERRED_SIZE)
                            .add(txtServer, GroupLayout.PREFERRED_SIZE, 174, GroupLayout.PREFERRED_SIZE)
                            .add(txtPort, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)))
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(btnOk)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnCancel, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Each label and its field share a baseline-aligned row, followed by the separator and the
        // button row. The trailing gap absorbs any extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(txtID, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(txtName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel2))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(txtServer, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel3))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel4)
                    .add(txtPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnOk)
                    .add(btnCancel))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Nothing is synchronised until this call, so every binding must be added to the group
        // before it.
        bindingGroup.bind();

        // Sizes the dialog to the preferred sizes the layout computes from the widths above.
        pack();
    }// </editor-fold>

    /**
     * Handles the title-bar close. A NO answer leaves the dialog open and the flag untouched.
     */
    private void formWindowClosing(WindowEvent evt) {
        // Any result other than NO_OPTION falls through and closes the dialog as not submitted.
        if (MsgUtils.showYesNoDialog(Localization.getString("dialog.printer_detail.data_changed_really_can_exit"), this) == JOptionPane.NO_OPTION) {
            return;
        }
        // Marks the dialog as cancelled so the caller ignores the edits, even though the bindings
        // have already written them into the bean.
        this.submitted = false;
        setVisible(false);
    }

    private void btnCancelcancelActionPerformed(ActionEvent evt) {
        // Uses the same confirm-then-hide flow as formWindowClosing.
        if (MsgUtils.showYesNoDialog(Localization.getString("dialog.commodity_detail.data_changed_really_can_exit"), this) == JOptionPane.NO_OPTION) {
            return;
        }
        this.submitted = false;
        setVisible(false);
    }

    /**
     * Confirms with no validation and no prompt. The bean already holds the typed values through
     * the bindings.
     */
    private void btnOkokActionPerformed(ActionEvent evt) {
        this.submitted = true;
        setVisible(false);
    }
 
    /**
     * Sets bean to form 
     * @param bean is set of {@link helper.setup.standard.PrinterSetup}
     */
    public void setBean(PrinterSetup bean) {
        // The old value is kept so the property change event carries both values, which the
        // bindings need in order to detach from the previous bean.
        PrinterSetup oldValue = this.bean;
        this.bean = bean;
        // Component.firePropertyChange sends nothing when the old and new values are equal and
        // non-null, so passing the same bean again causes no rebinding.
        firePropertyChange("bean", oldValue, bean);
    }

    /**
     * Gets set of {@link helper.setup.standard.PrinterSetup}
     * @return {@link helper.setup.standard.PrinterSetup}
     */
    public PrinterSetup getBean() {
        // Returns the same object that was passed to setBean, which by now holds any edits made
        // through the fields.
        return this.bean;
    }

    /**
     * Returns true if the user confirmed the dialog (button OK or F2), otherwise false
     * @return whether the dialog was confirmed
     */
    public boolean isSubmitted() {
        // The flag is not reset when the dialog is shown again, so it reflects the outcome of the
        // most recent close.
        return this.submitted;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Shows an empty dialog with no bean for a standalone preview, on the event dispatch
        // thread as Swing requires.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                PrinterDetail dialog = new PrinterDetail(new javax.swing.JFrame(), true);
                // This listener is added after the dialog's own one, so closing first runs the
                // confirmation prompt and then exits the process whatever the answer was.
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

///////////////////////////////////////////////////////////////////////////////
//#############################################################################    
//********************* DECLARATION OF VARIABLES ****************************//
//#############################################################################
///////////////////////////////////////////////////////////////////////////////    
    private boolean submitted = false;
    /**
     * The object the bindings read from and write into. It is held by reference, so the caller
     * sees every edit made in the dialog.
     */
    private PrinterSetup bean;
    // Variables declaration - do not modify
    private JButton btnCancel;
    private JButton btnOk;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JSeparator jSeparator1;
    private JTextField txtID;
    private JTextField txtName;
    /**
     * The only field with a formatter, which limits port input to integers.
     */
    private JFormattedTextField txtPort;
    private JTextField txtServer;
    /**
     * Created at the start of initComponents and bound once at its end.
     */
    private BindingGroup bindingGroup;
    // End of variables declaration
}
