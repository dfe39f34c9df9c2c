package sk.tallemex.pos.setup.view;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import localization.Localization;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.Converter;
import org.jdesktop.beansbinding.ELProperty;

import sk.tallemex.utils.MsgUtils;

/**
 * Common frame of the setup detail dialogs: a column of labelled fields bound READ_WRITE to a
 * property of the dialog, and OK/Cancel buttons. As in TextMessageDetail, F2 submits and Cancel or
 * closing asks before leaving; the caller reads isSubmitted() after setVisible returns.
 */
abstract class DetailDialog extends JDialog {

    protected BindingGroup bindingGroup = new BindingGroup();
    protected JPanel form = new JPanel(new GridBagLayout());
    protected JButton btnOk = new JButton(Localization.getString("general.ok"));
    protected JButton btnCancel = new JButton(Localization.getString("general.cancel"));
    private int rows = 0;
    private boolean submitted = false;

    protected DetailDialog(Window parent, boolean modal, String titleKey) {
        super(parent, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        setTitle(Localization.getString(titleKey));
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                cancel();
            }
        });
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "actionF2");
        getRootPane().getActionMap().put("actionF2", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                submit();
            }
        });
        btnOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                submit();
            }
        });
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancel();
            }
        });
    }

    /**
     * Adds a labelled field as the next row of the form and returns the field.
     */
    protected <C extends JComponent> C addRow(String labelKey, C field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = rows++;
        c.insets = new Insets(2, 4, 2, 4);
        c.anchor = GridBagConstraints.WEST;
        form.add(new JLabel(Localization.getString(labelKey)), c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        form.add(field, c);
        return field;
    }

    /**
     * Binds the EL expression on this dialog (e.g. "${table.tableNumber}") to a property of the
     * component.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected void bind(String expression, JComponent component, String property, Converter converter) {
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this,
                ELProperty.create(expression), component, BeanProperty.create(property));
        if (converter != null) {
            binding.setConverter(converter);
            binding.setSourceNullValue("");
        }
        bindingGroup.addBinding(binding);
    }

    protected void bind(String expression, JComponent component, String property) {
        bind(expression, component, property, null);
    }

    /**
     * Lays out the form with the buttons below it and starts the bindings.
     */
    protected void finishForm() {
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btnOk);
        buttons.add(btnCancel);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(form, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        bindingGroup.bind();
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * Checks and copies what the bindings do not carry; false keeps the dialog open.
     */
    protected boolean accept() {
        return true;
    }

    private void submit() {
        if (accept()) {
            submitted = true;
            setVisible(false);
        }
    }

    private void cancel() {
        if (MsgUtils.showYesNoDialog(Localization.getString("dialog.setup.preset_tender.data_changed_really_can_exit"), this) == JOptionPane.NO_OPTION) {
            return;
        }
        submitted = false;
        setVisible(false);
    }

    /**
     * Every showing starts as not submitted.
     */
    @Override
    public void setVisible(boolean b) {
        if (b) {
            submitted = false;
        }
        super.setVisible(b);
    }

    public boolean isSubmitted() {
        return submitted;
    }
}
