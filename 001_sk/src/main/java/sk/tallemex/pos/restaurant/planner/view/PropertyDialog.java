package sk.tallemex.pos.restaurant.planner.view;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

/**
 * Property dialog of the restaurant editor: its widgets are bound to properties of this dialog's
 * "bean", OK marks it submitted, Cancel and closing do not.
 */
abstract class PropertyDialog extends javax.swing.JDialog {

    protected PropertyDialog(java.awt.Dialog parent, boolean modal) {
        super(parent, modal);
    }

    /**
     * Read by the ${bean.*} bindings.
     */
    public abstract Object getBean();

    /**
     * Binds the bean's property both ways to the target's.
     */
    protected void bind(String property, Object target, String targetProperty) {
        bindingGroup.addBinding(Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                this, ELProperty.create("${bean." + property + "}"),
                target,
                BeanProperty.create(targetProperty)));
    }

    /**
     * The label's background previews the bean's color property; the button picks a new color.
     */
    protected void bindColor(final String property, final JLabel preview, JButton button) {
        // The label's background previews the color, so it must be opaque.
        preview.setBorder(BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        preview.setOpaque(true);
        bind(property, preview, "background");

        button.setText("...");
        button.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                BeanProperty<Object, Color> color = BeanProperty.create(property);
                Color c = JColorChooser.showDialog(PropertyDialog.this, "", color.getValue(getBean()));
                // null means the chooser was cancelled; keep the current color
                if (c != null) {
                    color.setValue(getBean(), c);
                    preview.setBackground(c);
                }
            }
        });
    }

    /**
     * The dialog is hidden, not disposed, so the caller reads isSubmitted after a modal showing.
     */
    protected void btnOkActionPerformed(java.awt.event.ActionEvent evt) {
        submitted = true;
        setVisible(false);
    }

    protected void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {
        submitted = false;
        setVisible(false);
    }

    /**
     * Closing by the window frame is treated as cancel.
     */
    protected void formWindowClosing(java.awt.event.WindowEvent evt) {
        submitted = false;
        setVisible(false);
    }

    /**
     * True only after OK. Read it after the modal dialog returns.
     */
    protected boolean submitted = false;

    public boolean isSubmitted() {
        return submitted;
    }

    protected BindingGroup bindingGroup;
}
