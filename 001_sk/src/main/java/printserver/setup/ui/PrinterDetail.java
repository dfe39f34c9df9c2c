/*
 * Modal dialog that edits one print-server printer setup. runDialog loads the setup into the
 * fields and the kind combo, then blocks until OK or Cancel hides the dialog. OK has the kind
 * panel write its fields, then writes the shared fields into the object held in printer, and sets
 * submitted. Picking another kind in the combo swaps printer for a fresh object, so getPrinter may
 * return something other than what was passed in. The ticket counter lives only in this dialog and
 * is read back through getCounter.
 */
package printserver.setup.ui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import localization.Localization;

import net.miginfocom.swing.MigLayout;

import printserver.setup.NetworkMiniPrinter;
import printserver.setup.ParallelPrinter;
import printserver.setup.Printer;
import printserver.setup.SerialPrinter;
import printserver.setup.WinPrinter;
import sk.tallemex.utils.MsgUtils;

/**
 * Dialog for the print server's settings of one printer: its kind (Windows, serial, parallel,
 * network mini printer) with that kind's panel, the settings every kind shares, and the number of
 * the next ticket. Changing the kind starts a new setup of that kind with the same printer id.
 */
public class PrinterDetail extends JDialog {

    /**
     * Simple class names of the four printer kinds. changeType and runDialog compare these with
     * getClass().getSimpleName(), so renaming a printer class breaks the match.
     */
    private static final String[] TYPES = { "WinPrinter", "SerialPrinter", "ParallelPrinter", "NetworkMiniPrinter" };

    /**
     * The setup being edited. It is null while runDialog sets the combo, which keeps changeType
     * from replacing it.
     */
    private Printer printer;
    /**
     * Next ticket number, shown in spinCounter and changed only by OK or setCounter.
     */
    private int counter = 1;
    /**
     * Outcome of the last runDialog; only a validated OK sets it true.
     */
    private boolean submitted = false;

    private JComboBox comboType = new JComboBox(TYPES);
    private JTextField txtPrinterId = new JTextField();
    private JTextField txtCodePage = new JTextField();
    private JTextField txtPreEscapeSeq = new JTextField();
    private JTextField txtPostEscapeSeq = new JTextField();
    /**
     * Stepping the spinners keeps the rows within 0 to 99 and the counter within 1 to 99999.
     */
    private JSpinner spinEmptyRowsBeforePrint = new JSpinner(new SpinnerNumberModel(0, 0, 99, 1));
    private JSpinner spinEmptyRowsToCut = new JSpinner(new SpinnerNumberModel(5, 0, 99, 1));
    private JSpinner spinCounter = new JSpinner(new SpinnerNumberModel(1, 1, 99999, 1));
    private JPanel typePanelHolder = new JPanel(new BorderLayout());
    /**
     * Panel for the current kind, bound to printer; OK asks it to write its fields there.
     */
    private PanelPrinterConfigurationDetail typePanel;

    public PrinterDetail(Frame parent) {
        super(parent, true);
        initComponents();
    }

    private void initComponents() {
        setTitle(Localization.getString("dialog.printserver_detail.title"));
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        // The id is carried over on a kind change, so it is shown but not edited.
        txtPrinterId.setEditable(false);

        // Two columns: labels at their preferred width, and fields filling the rest.
        JPanel panel = new JPanel(new MigLayout("", "[pref!][grow,fill]", ""));
        panel.add(new JLabel(Localization.getString("dialog.printserver_detail.field.printer_id")));
        panel.add(txtPrinterId, "width 100::,wrap");
        panel.add(new JLabel(Localization.getString("dialog.printserver_detail.field.type")));
        panel.add(comboType, "wrap");
        panel.add(typePanelHolder, "span 2,grow,wrap");
        panel.add(new JLabel(Localization.getString("dialog.printserver_detail.field.code_page")));
        panel.add(txtCodePage, "wrap");
        panel.add(new JLabel(Localization.getString("dialog.printserver_detail.field.pre_escape_seq")));
        panel.add(txtPreEscapeSeq, "wrap");
        panel.add(new JLabel(Localization.getString("dialog.printserver_detail.field.post_escape_seq")));
        panel.add(txtPostEscapeSeq, "wrap");
        panel.add(new JLabel(Localization.getString("dialog.printserver_detail.field.empty_rows_before_print")));
        panel.add(spinEmptyRowsBeforePrint, "wrap");
        panel.add(new JLabel(Localization.getString("dialog.printserver_detail.field.empty_rows_to_cut")));
        panel.add(spinEmptyRowsToCut, "wrap");
        panel.add(new JLabel(Localization.getString("dialog.printserver_detail.field.counter")));
        panel.add(spinCounter, "wrap");

        JButton btnOk = new JButton(Localization.getString("general.ok"));
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnOkActionPerformed();
            }
        });
        JButton btnCancel = new JButton(Localization.getString("general.cancel"));
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel writes nothing back, so callers must check runDialog's result before
                // using getPrinter.
                submitted = false;
                setVisible(false);
            }
        });
        // The tags put OK and Cancel in the platform's button order, right-aligned across both
        // columns.
        panel.add(btnOk, "span 2,split 2,right,tag ok");
        panel.add(btnCancel, "tag cancel");

        // Also fires when runDialog sets the selection in code; printer is null then, so nothing
        // is replaced.
        comboType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                changeType((String) comboType.getSelectedItem());
            }
        });

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel, BorderLayout.CENTER);
    }

    /**
     * A kind other than the printer's own replaces it with a new setup of that kind, keeping the
     * printer id and the shared settings shown in the dialog.
     */
    private void changeType(String type) {
        if (printer == null || printer.getClass().getSimpleName().equals(type)) {
            return;
        }
        Printer p;
        if ("SerialPrinter".equals(type)) {
            p = new SerialPrinter();
        } else if ("ParallelPrinter".equals(type)) {
            p = new ParallelPrinter();
        } else if ("NetworkMiniPrinter".equals(type)) {
            p = new NetworkMiniPrinter();
        } else {
            // Any other name, WinPrinter included, gives a Windows printer.
            p = new WinPrinter();
        }
        // Only the id is copied. The kind's own settings start from the new object's defaults, and
        // the shared fields stay in the dialog until OK writes them.
        p.setPrinterId(printer.getPrinterId());
        printer = p;
        showTypePanel();
    }

    /**
     * Builds a new panel for the current object. Any printer that is not serial, parallel or
     * network mini is cast to WinPrinter.
     */
    private void showTypePanel() {
        if (printer instanceof SerialPrinter) {
            typePanel = new PanelPrinterConfigurationDetailSerial((SerialPrinter) printer);
        } else if (printer instanceof ParallelPrinter) {
            typePanel = new PanelPrinterConfigurationDetailParallel((ParallelPrinter) printer);
        } else if (printer instanceof NetworkMiniPrinter) {
            typePanel = new PanelPrinterConfigurationDetailNetworkMini((NetworkMiniPrinter) printer);
        } else {
            typePanel = new PanelPrinterConfigurationDetailWin((WinPrinter) printer);
        }
        typePanelHolder.removeAll();
        typePanelHolder.add(typePanel, BorderLayout.CENTER);
        // Resizes the dialog to fit the new panel, whose size differs per kind.
        pack();
    }

    /**
     * Escape sequences are hex pairs, so each must have an even length.
     */
    private void btnOkActionPerformed() {
        // For example, 1B40 (four characters) passes, while 1B4 is refused and the dialog stays
        // open with nothing saved.
        if (txtPreEscapeSeq.getText().length() % 2 != 0 || txtPostEscapeSeq.getText().length() % 2 != 0) {
            MsgUtils.error(Localization.getString("dialog.printserver_detail.escape_seq_odd_length"), this);
            return;
        }
        // The kind panel writes first, then the shared fields, all into the same printer object.
        typePanel.savePrinter();
        printer.setCodePage(txtCodePage.getText());
        printer.setPreEscapeSeq(txtPreEscapeSeq.getText());
        printer.setPostEscapeSeq(txtPostEscapeSeq.getText());
        printer.setEmptyRowsBeforePrint((Integer) spinEmptyRowsBeforePrint.getValue());
        printer.setEmptyRowsToCut((Integer) spinEmptyRowsToCut.getValue());
        // The counter is kept in the dialog, not in the setup.
        counter = (Integer) spinCounter.getValue();
        submitted = true;
        setVisible(false);
    }

    /**
     * Shows the settings of the given printer; true when they were confirmed. The confirmed setup
     * is then getPrinter(), which is another object when the kind was changed.
     */
    public boolean runDialog(Printer setup) {
        // Cleared first so that the combo change below does not swap the setup for a fresh one.
        printer = null;
        comboType.setSelectedItem(setup.getClass().getSimpleName());
        printer = setup;
        txtPrinterId.setText(setup.getPrinterId());
        txtCodePage.setText(setup.getCodePage());
        txtPreEscapeSeq.setText(setup.getPreEscapeSeq());
        txtPostEscapeSeq.setText(setup.getPostEscapeSeq());
        spinEmptyRowsBeforePrint.setValue(setup.getEmptyRowsBeforePrint());
        spinEmptyRowsToCut.setValue(setup.getEmptyRowsToCut());
        // Comes from the dialog's own field, so setCounter must run before this call to show
        // another number.
        spinCounter.setValue(counter);
        showTypePanel();
        setLocationRelativeTo(getParent());
        // Reset before showing. The modal setVisible blocks until a button hides the dialog.
        submitted = false;
        setVisible(true);
        return submitted;
    }

    public Printer getPrinter() {
        return printer;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
}
