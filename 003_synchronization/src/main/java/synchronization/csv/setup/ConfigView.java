package synchronization.csv.setup;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import localization.SynchronizationLocalization;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

/**
 * Dialog for the settings of the csv synchronizer. Each field is bound with beansbinding to a
 * property of the current bean. The views of the other file and ftp synchronizers extend it
 * with their own fields.
 */
public class ConfigView extends JDialog {

    private JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));

    private BindingGroup bindingGroup = new BindingGroup();

    private Object bean;

    /**
     * Starts false and becomes true only through OK.
     */
    private boolean submitted = false;

    public ConfigView(java.awt.Frame parent, boolean modal, ConfigController controller) {
        this(parent, modal, "dialog.synchronization.csv");
        addCsvFields();
    }

    protected ConfigView(java.awt.Frame parent, boolean modal, String titleKey) {
        super(parent, modal);
        setTitle(SynchronizationLocalization.getString(titleKey));
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

        JButton btnOk = new JButton(SynchronizationLocalization.getString("general.ok"));
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Set before hiding, because hiding a modal dialog returns control to runDialog.
                submitted = true;
                setVisible(false);
            }
        });
        JButton btnCancel = new JButton(SynchronizationLocalization.getString("general.cancel"));
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                submitted = false;
                setVisible(false);
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btnOk);
        buttons.add(btnCancel);

        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    /**
     * The fields of csv_synchro.config.
     */
    protected void addCsvFields() {
        addTextField("dialog.synchronization.csv.command_directory", "commandDirectory");
        addTextField("dialog.synchronization.csv.temporary_directory", "tempDirectory");
        addCheckBox("dialog.synchronization.csv.use_load_price_level", "useLoadPriceLevel");
        addTextField("dialog.synchronization.csv.load_price_level", "loadPriceLevel");
        addTextField("dialog.synchronization.csv.offline_report_dir", "offlineReportDir");
        addTextField("dialog.synchronization.csv.copy_report_dir", "copyReportDir");
        addCheckBox("dialog.synchronization.csv.gener_paragon_plu_report", "generParagonPluReport");
        addCheckBox("dialog.synchronization.csv.load_user_credit", "loadUserCredit");
    }

    protected void addTextField(String labelKey, String property) {
        addField(labelKey, property, new JTextField(25), "text");
    }

    protected void addCheckBox(String labelKey, String property) {
        addField(labelKey, property, new JCheckBox(), "selected");
    }

    /**
     * Adds a labelled field whose value is kept in step both ways with ${bean.property}.
     */
    protected void addField(String labelKey, String property, JComponent field, String fieldProperty) {
        fields.add(new JLabel(SynchronizationLocalization.getString(labelKey)));
        fields.add(field);
        bindingGroup.addBinding(Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this,
                ELProperty.create("${bean." + property + "}"), field, BeanProperty.create(fieldProperty)));
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public Object getBean() {
        return bean;
    }

    /**
     * Firing "bean" makes the ${bean.*} bindings switch to the new bean. The bindings are bound on
     * the first call, when every field has been added.
     */
    public void setBean(Object bean) {
        Object oldValue = this.bean;
        this.bean = bean;
        if (!bindingGroup.getBindings().get(0).isBound()) {
            bindingGroup.bind();
            pack();
            setLocationRelativeTo(getParent());
        }
        firePropertyChange("bean", oldValue, bean);
    }
}
