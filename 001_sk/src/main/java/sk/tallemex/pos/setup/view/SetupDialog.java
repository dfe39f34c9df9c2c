package sk.tallemex.pos.setup.view;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

import localization.Localization;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

import sk.tallemex.binding.NumberBindingConverter;
import sk.tallemex.utils.MsgUtils;

/**
 * Base of the setup dialogs that edit one form bean, the dialog's property "setup", through Beans
 * Binding. OK marks the dialog submitted and hides it; Cancel and closing ask first and leave it
 * not submitted. The controller reads the edited bean after the modal setVisible returns.
 */
public abstract class SetupDialog extends JDialog {

    protected BindingGroup bindingGroup = new BindingGroup();
    private boolean submitted = false;
    /**
     * The edited bean; the subclass reads it with its own typed getSetup.
     */
    private Object setup;
    /**
     * Combo boxes filled from a list property of the bean, in the order they were made.
     */
    private Map<JComboBox, String> comboItems = new LinkedHashMap<JComboBox, String>();

    protected SetupDialog(Frame parent, boolean modal, String title) {
        super(parent, modal);
        setTitle(title);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent evt) {
                cancel();
            }
        });
    }

    public boolean isSubmitted() {
        return submitted;
    }

    protected Object setupBean() {
        return setup;
    }

    /**
     * Shows another bean. The dialog holds no bean while the combo boxes get its choices, so that
     * a new list does not write its first item back into a bean; the bindings then read the bean.
     */
    protected void changeSetup(Object setup) {
        Object oldValue = this.setup;
        this.setup = null;
        firePropertyChange("setup", oldValue, null);
        fillCombos(setup);
        this.setup = setup;
        firePropertyChange("setup", null, setup);
    }

    /**
     * Binds ${setup.property} of this dialog to the component's property, both ways.
     */
    protected Binding bind(String property, JComponent component, String componentProperty) {
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${setup." + property + "}"), component, BeanProperty.create(componentProperty));
        bindingGroup.addBinding(binding);
        return binding;
    }

    protected JTextField text(String property) {
        JTextField field = new JTextField();
        bind(property, field, "text");
        return field;
    }

    /**
     * A text field for a sk.tallemex.math.Number property.
     */
    protected JTextField number(String property) {
        JTextField field = new JTextField();
        Binding binding = bind(property, field, "text");
        binding.setConverter(new NumberBindingConverter());
        binding.setSourceNullValue("");
        return field;
    }

    protected JCheckBox check(String property, String key) {
        JCheckBox box = new JCheckBox(Localization.getString(key));
        bind(property, box, "selected");
        return box;
    }

    protected JSpinner spinner(String property, SpinnerNumberModel model) {
        JSpinner spinner = new JSpinner(model);
        // Plain numbers: a port shows as 5578, not 5,578.
        spinner.setEditor(new JSpinner.NumberEditor(spinner, "0.##"));
        bind(property, spinner, "value");
        return spinner;
    }

    /**
     * A combo box whose choices are the bean's list property itemsProperty, loaded by fillCombos.
     */
    protected JComboBox combo(String property, String itemsProperty) {
        JComboBox box = new JComboBox();
        comboItems.put(box, itemsProperty);
        bind(property, box, "selectedItem");
        return box;
    }

    /**
     * Loads the choices of the bean into the combo boxes.
     */
    private void fillCombos(Object setup) {
        for (Map.Entry<JComboBox, String> e : comboItems.entrySet()) {
            List<?> items = (List<?>) BeanProperty.create(e.getValue()).getValue(setup);
            e.getKey().setModel(new DefaultComboBoxModel(items.toArray()));
        }
    }

    /**
     * A panel for one tab of fields: labels in the first column, fields in the second, buttons in
     * the third.
     */
    protected JPanel panel() {
        return new JPanel(new MigLayout("wrap 3", "[pref!][grow,fill][pref!]", ""));
    }

    /**
     * Adds a labelled field, with an optional button or check box beside it.
     */
    protected void row(JPanel panel, String key, JComponent component, JComponent button) {
        panel.add(new JLabel(Localization.getString(key)));
        if (button == null) {
            panel.add(component, "span 2");
        } else {
            panel.add(component);
            panel.add(button);
        }
    }

    protected void row(JPanel panel, String key, JComponent component) {
        row(panel, key, component, null);
    }

    /**
     * A button that runs the action; used for the detail setup of a selected device type.
     */
    protected JButton button(String key, ActionListener action) {
        JButton button = new JButton(Localization.getString(key));
        button.addActionListener(action);
        return button;
    }

    /**
     * The OK and Cancel buttons, aligned right.
     */
    protected JPanel buttons() {
        JPanel panel = new JPanel(new MigLayout("ins 0", "[grow][pref!][pref!]", ""));
        panel.add(new JLabel());
        panel.add(button("general.ok", new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                submitted = true;
                setVisible(false);
            }
        }), "sg btn");
        panel.add(button("general.cancel", new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                cancel();
            }
        }), "sg btn");
        return panel;
    }

    /**
     * Answering NO keeps the dialog open with the edits in place.
     */
    private void cancel() {
        if (MsgUtils.showYesNoDialog(Localization.getString("dialog.general_setup.data_changed_really_can_exit"), this) == JOptionPane.NO_OPTION) {
            return;
        }
        submitted = false;
        setVisible(false);
    }
}
