/*
 * Builds a Swing dialog for editing a bar code reader bean, with a reader type combo box and a
 * group of serial port controls laid out in labelled rows above the base dialog's buttons. The
 * constructor only builds the components; setSetup must then be called to load a bean, fill the
 * type choices and select the stored type. Choosing a type writes its index back to the bean and
 * turns the serial controls on or off. Those controls are collected in serialFields while the rows
 * are built.
 */
package sk.tallemex.pos.setup.view;

import java.awt.BorderLayout;
import java.awt.Frame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;

import localization.Localization;

import sk.tallemex.pos.setup.bean.BarCodeReader;

/**
 * Bar code reader setup dialog: the reader type (none or serial) and, for a serial reader, its
 * port settings, of a setup.bean.BarCodeReader.
 */
public class BarCodeReaderSetup extends SetupDialog {

    private sk.tallemex.pos.setup.controller.BarCodeReaderSetup controller;

    public BarCodeReaderSetup(Frame parent, boolean modal, sk.tallemex.pos.setup.controller.BarCodeReaderSetup controller) {
        super(parent, modal, Localization.getString("dialog.barcode_reader_setup.title"));
        this.controller = controller;
        // Field initializers run after super returns, so type and serialFields already exist when
        // initComponents uses them.
        initComponents();
    }

    private void initComponents() {
        JPanel p = panel();
        // The type is the index in the bean's list of types: 0 none, 1 serial.
        type.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                // Before setSetup there is no bean, and an index of -1 means nothing is selected,
                // as with an empty model; both cases are ignored.
                if (getSetup() != null && type.getSelectedIndex() >= 0) {
                    getSetup().setType(type.getSelectedIndex());
                    enableSerial();
                }
            }
        });
        row(p, "dialog.barcode_reader_setup.type", type);
        // Each serial control passes through serial(), so enableSerial can switch the whole group
        // at once.
        row(p, "dialog.barcode_reader_setup.serial.com_port", serial(combo("serialBean.comPort", "serialBean.availablePorts")));
        row(p, "dialog.barcode_reader_setup.serial.baud_rate", serial(combo("serialBean.baudRate", "serialBean.baudRateList")));
        row(p, "dialog.barcode_reader_setup.serial.parity", serial(combo("serialBean.parity", "serialBean.parityList")));
        // A float model from 1 to 2 in steps of 1 allows only 1 or 2 stop bits, starting at 1.
        row(p, "dialog.barcode_reader_setup.serial.stop_bits", serial(spinner("serialBean.stopBit", new SpinnerNumberModel(Float.valueOf(1F), Float.valueOf(1F), Float.valueOf(2F), Float.valueOf(1F)))));
        // Data bits range from 7 to 8, starting at 8.
        row(p, "dialog.barcode_reader_setup.serial.data_bits", serial(spinner("serialBean.dataBits", new SpinnerNumberModel(8, 7, 8, 1))));

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(p, BorderLayout.CENTER);
        getContentPane().add(buttons(), BorderLayout.SOUTH);

        bindingGroup.bind();
    }

    /**
     * Returns the same component, so a row can register and add it in one expression.
     */
    private JComponent serial(JComponent component) {
        serialFields.add(component);
        return component;
    }

    /**
     * The serial settings can be edited only while the type is serial.
     */
    private void enableSerial() {
        for (JComponent c : serialFields) {
            c.setEnabled(getSetup().isTypeRS232());
        }
    }

    public BarCodeReader getSetup() {
        return (BarCodeReader) setupBean();
    }

    public void setSetup(BarCodeReader setup) {
        // The bean is changed first, so getSetup() already returns it if the selection below
        // reaches the type listener.
        changeSetup(setup);
        // The model is rebuilt from the bean's type list on each call, so a combo index matches
        // the index stored as the type.
        type.setModel(new DefaultComboBoxModel(setup.getTypes().toArray()));
        type.setSelectedIndex(setup.getType());
        enableSerial();
        // Sized once the choices are loaded.
        pack();
        setLocationRelativeTo(getParent());
    }

    private JComboBox type = new JComboBox();
    private List<JComponent> serialFields = new ArrayList<JComponent>();
}
