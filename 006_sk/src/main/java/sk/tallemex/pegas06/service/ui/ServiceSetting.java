/*
 * A Swing panel that shows the settings of a fiscal device, lets the user edit them, and writes
 * them to the device through a ServiceController. refreshData copies the controller's ServiceBean
 * into the controls. enableFields turns controls on according to connection state, admin role and
 * device version. Focus, checkbox and combo events write edits back into that same bean. Each
 * "setup" button wraps one controller call in a ProgressBarTask that sends the current control
 * values and shows a success or failure icon, after which reloadStatus runs. installFm sends the
 * bean's parameters, identifiers, header, printer, euro, VAT and extra header and footer in one
 * pass.
 */
package sk.tallemex.pegas06.service.ui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import net.miginfocom.swing.MigLayout;

import sk.tallemex.math.Number;
import sk.tallemex.pegas06.service.Constant;
import sk.tallemex.pegas06.service.ProgressBarTask;
import sk.tallemex.pegas06.service.ProgressBarTaskListener;
import sk.tallemex.pegas06.service.ServiceBean;
import sk.tallemex.pegas06.service.ServiceController;
import sk.tallemex.pegas06.service.old.Localization;
import sk.tallemex.pegas06.service.old.ServicePayment;
import sk.tallemex.pegas06.service.validator.DicIcdphValidator;
import sk.tallemex.pegas06.service.validator.NumberStringValidator;
import sk.tallemex.pegas06.service.validator.StringValidator;
import sk.tallemex.pegas06.service.validator.VatValidator;
import sk.tallemex.swing.TextFieldLimiter;
import sk.tallemex.validator.Validator;

/**
 * The panel is its own ComponentListener (for the clock), ActionListener (buttons, checkboxes and
 * combos) and FocusListener (text fields). actionPerformed and focusLost tell sources apart by
 * comparing the event source with these fields by identity. A new control therefore needs both its
 * registration in initComponents and its own branch in one of those methods, or its events are
 * silently ignored.
 */
public class ServiceSetting extends JPanel implements ComponentListener, ActionListener, FocusListener {

    /**
     * Field initializers, including the table models and the timer, have already run before the
     * assignment below, so controller is still null while they are built. initComponents is called
     * only after controller is set.
     */
    public ServiceSetting(ServiceController controller) {
        super();
        this.controller = controller;
        initComponents();
    }

    /**
     * Only builds and wires the layout. Every editable control starts disabled, holds no bean data
     * and shows no status icon. Data arrives through refreshData, and enabling comes from
     * enableFields, so a freshly built panel stays inert until both are called.
     */
    private void initComponents() {
        // Lets componentShown and componentHidden start and stop the clock timer, so the clock
        // only ticks while the panel is visible.
        addComponentListener(this);
        // Each child panel below is placed with a four-value MigLayout "pos" constraint. Such
        // absolutely positioned components do not take part in this grid, so these column and row
        // constraints have no effect on where the panels appear.
        setLayout(new MigLayout("", "[pref!][pref!][pref!][pref!]", "[pref!][pref!][pref!][pref!][pref!][pref!]"));

        // Fiscalization
        panelFiscalization.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        // Four columns: label, a growing field column, the setup button and the 20 px status icon.
        // The last row grows, so spare height gathers at the bottom.
        panelFiscalization.setLayout(new MigLayout("", "[pref!][grow,fill][pref!][pref!]",
                "[pref!][pref!][pref!][pref!][pref!][grow,fill]"));
        // "pos" with four values gives left, top, right and bottom in pixels. Here that is 5..285
        // by 5..120, so the panel is 280 px wide and 115 px high. Neighbouring panels are laid out
        // by hand around these numbers, so resizing one panel means moving its neighbours as well.
        add(panelFiscalization, "pos 5px 5px 285px 120px");

        panelFiscalization.add(lblSerialNumber);
        // The serial number is display only. enableFields never touches it, and refreshData fills
        // it from the bean.
        txtSerialNumber.setEditable(false);
        // Spanning all four columns lets the read-only serial number use the full row width, since
        // it has no button or status icon.
        panelFiscalization.add(txtSerialNumber, "span 4, grow, wrap");

        panelFiscalization.add(lblFiscalization);
        txtFiscalization.setEnabled(false);
        // focusLost has no branch for txtFiscalization, so its text is never stored in the bean.
        // Only the fiscalization button task reads it, and refreshData clears it on every refresh.
        txtFiscalization.addFocusListener(this);
        panelFiscalization.add(txtFiscalization);
        btnFiscalization.setEnabled(false);
        btnFiscalization.addActionListener(this);
        panelFiscalization.add(btnFiscalization);
        // min:pref:max all set to 20 fixes the status cell at 20x20 px, so an icon appearing or
        // disappearing does not shift the rest of the row.
        panelFiscalization.add(lblFiscalizationStatus, "width 20:20:20, height 20:20:20, wrap");

        panelFiscalization.add(lblDkp);
        txtDkp.setEnabled(false);
        txtDkp.addFocusListener(this);
        panelFiscalization.add(txtDkp);
        btnDkp.setEnabled(false);
        btnDkp.addActionListener(this);
        panelFiscalization.add(btnDkp);
        panelFiscalization.add(lblDkpStatus, "width 20:20:20, height 20:20:20, wrap");

        panelFiscalization.add(lblIco);
        txtIco.setEnabled(false);
        txtIco.addFocusListener(this);
        panelFiscalization.add(txtIco);
        btnIco.setEnabled(false);
        btnIco.addActionListener(this);
        panelFiscalization.add(btnIco);
        panelFiscalization.add(lblIcoStatus, "width 20:20:20, height 20:20:20, wrap");

        panelFiscalization.add(lblDic);
        txtDic.setEnabled(false);
        txtDic.addFocusListener(this);
        panelFiscalization.add(txtDic);
        btnDic.setEnabled(false);
        btnDic.addActionListener(this);
        panelFiscalization.add(btnDic);
        // This is the panel's last row, so it has no "wrap".
        panelFiscalization.add(lblDicStatus, "width 20:20:20, height 20:20:20");

        // Time
        panelTime.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        panelTime.setLayout(new MigLayout("", "[grow,fill][pref!][pref!]", "[pref!]"));
        // 220 by 40 px strip. The clock label takes the growing first column, followed by the
        // button that sends the PC time to the device.
        add(panelTime, "pos 290px 5px 510px 45px");

        panelTime.add(lblTime);
        btnTime.setEnabled(false);
        btnTime.addActionListener(this);
        panelTime.add(btnTime);
        // Time status icon. refreshData never clears it, so it keeps the outcome of the last time
        // setup.
        panelTime.add(lblTimeStatus, "width 20:20:20, height 20:20:20");

        // Settings
        panelParam.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        panelParam.setLayout(new MigLayout("", "[pref!][grow,fill][pref!]",
                "[pref!][pref!][pref!][pref!][pref!][pref!][pref!][pref!]"));
        // 270 by 245 px panel with eight rows: the seven parameter checkboxes, then the single
        // button that sends all seven at once.
        add(panelParam, "pos 515px 5px 785px 250px");

        chkVatPayer.setEnabled(false);
        chkVatPayer.addActionListener(this);
        // Spanning the first two columns puts every status icon in the third column, so the seven
        // icons line up.
        panelParam.add(chkVatPayer, "span 2");
        panelParam.add(lblVatPayerStatus, "width 20:20:20, height 20:20:20, wrap");

        chkControlTotalAmount.setEnabled(false);
        chkControlTotalAmount.addActionListener(this);
        panelParam.add(chkControlTotalAmount, "span 2");
        panelParam.add(lblControlTotalAmountStatus, "width 20:20:20, height 20:20:20, wrap");

        chkIsEuro.setEnabled(false);
        chkIsEuro.addActionListener(this);
        panelParam.add(chkIsEuro, "span 2");
        panelParam.add(lblIsEuroStatus, "width 20:20:20, height 20:20:20, wrap");

        chkBarCode.setEnabled(false);
        chkBarCode.addActionListener(this);
        panelParam.add(chkBarCode, "span 2");
        panelParam.add(lblBarCodeStatus, "width 20:20:20, height 20:20:20, wrap");

        chkDisplay.setEnabled(false);
        chkDisplay.addActionListener(this);
        panelParam.add(chkDisplay, "span 2");
        panelParam.add(lblDisplayStatus, "width 20:20:20, height 20:20:20, wrap");

        chkAutoCut.setEnabled(false);
        chkAutoCut.addActionListener(this);
        panelParam.add(chkAutoCut, "span 2");
        panelParam.add(lblAutoCutStatus, "width 20:20:20, height 20:20:20, wrap");

        chkSafeMode.setEnabled(false);
        chkSafeMode.addActionListener(this);
        panelParam.add(chkSafeMode, "span 2");
        panelParam.add(lblSafeModeStatus, "width 20:20:20, height 20:20:20, wrap");

        btnParam.setEnabled(false);
        btnParam.addActionListener(this);
        // There is no per-checkbox button. btnParam's task sends parameters 0 to 6 together and
        // sets all seven status icons.
        panelParam.add(btnParam);

        // Euro
        panelEuro.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        panelEuro.setLayout(new MigLayout("", "[pref!][grow,fill][pref!][pref!]", "[pref!]"));
        // Sits in the 5 px gap under the time panel: 290..510 by 50..90.
        add(panelEuro, "pos 290px 50px 510px 90px");

        panelEuro.add(lblEuro);
        txtEuro.setEnabled(false);
        txtEuro.addFocusListener(this);
        // Right alignment is used for the numeric euro and VAT fields only.
        txtEuro.setHorizontalAlignment(JTextField.TRAILING);
        panelEuro.add(txtEuro);
        btnEuro.setEnabled(false);
        btnEuro.addActionListener(this);
        panelEuro.add(btnEuro);
        panelEuro.add(lblEuroStatus, "width 20:20:20, height 20:20:20");

        // VAT
        panelVat.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        panelVat.setLayout(new MigLayout("", "[pref!][grow,fill][pref!][pref!][pref!]",
                "[pref!][pref!][pref!][pref!][pref!]"));
        // One row per VAT letter A to E. Each row has a label, the rate field, an unlabeled
        // checkbox that enables the rate, the setup button and the status icon.
        add(panelVat, "pos 290px 95px 510px 250px");

        panelVat.add(lblVatA);
        txtVatA.setEnabled(false);
        txtVatA.addFocusListener(this);
        txtVatA.setHorizontalAlignment(JTextField.TRAILING);
        panelVat.add(txtVatA);
        // Clicking a VAT checkbox only toggles its rate field's enabled state, in actionPerformed.
        // The bean's enabled flag is not written there.
        chkVatA.setEnabled(false);
        chkVatA.addActionListener(this);
        panelVat.add(chkVatA);
        btnVatA.setEnabled(false);
        btnVatA.addActionListener(this);
        panelVat.add(btnVatA);
        panelVat.add(lblVatAStatus, "width 20:20:20, height 20:20:20, wrap");

        panelVat.add(lblVatB);
        txtVatB.setEnabled(false);
        txtVatB.addFocusListener(this);
        txtVatB.setHorizontalAlignment(JTextField.TRAILING);
        panelVat.add(txtVatB);
        chkVatB.setEnabled(false);
        chkVatB.addActionListener(this);
        panelVat.add(chkVatB);
        btnVatB.setEnabled(false);
        btnVatB.addActionListener(this);
        panelVat.add(btnVatB);
        panelVat.add(lblVatBStatus, "width 20:20:20, height 20:20:20, wrap");

        panelVat.add(lblVatC);
        txtVatC.setEnabled(false);
        txtVatC.addFocusListener(this);
        txtVatC.setHorizontalAlignment(JTextField.TRAILING);
        panelVat.add(txtVatC);
        chkVatC.setEnabled(false);
        chkVatC.addActionListener(this);
        panelVat.add(chkVatC);
        btnVatC.setEnabled(false);
        btnVatC.addActionListener(this);
        panelVat.add(btnVatC);
        panelVat.add(lblVatCStatus, "width 20:20:20, height 20:20:20, wrap");

        panelVat.add(lblVatD);
        txtVatD.setEnabled(false);
        txtVatD.addFocusListener(this);
        txtVatD.setHorizontalAlignment(JTextField.TRAILING);
        panelVat.add(txtVatD);
        chkVatD.setEnabled(false);
        chkVatD.addActionListener(this);
        panelVat.add(chkVatD);
        btnVatD.setEnabled(false);
        btnVatD.addActionListener(this);
        panelVat.add(btnVatD);
        panelVat.add(lblVatDStatus, "width 20:20:20, height 20:20:20, wrap");

        panelVat.add(lblVatE);
        txtVatE.setEnabled(false);
        txtVatE.addFocusListener(this);
        txtVatE.setHorizontalAlignment(JTextField.TRAILING);
        panelVat.add(txtVatE);
        chkVatE.setEnabled(false);
        chkVatE.addActionListener(this);
        panelVat.add(chkVatE);
        btnVatE.setEnabled(false);
        btnVatE.addActionListener(this);
        panelVat.add(btnVatE);
        panelVat.add(lblVatEStatus, "width 20:20:20, height 20:20:20, wrap");

        // Header
        panelHeader.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        panelHeader.setLayout(new MigLayout("", "[pref!][pref!][pref!][grow,fill][pref!][pref!]",
                "[pref!][pref!][pref!][pref!][pref!][pref!][pref!]"));
        // Six columns. The first row holds the header label, button and status, then an empty
        // growing column, then the double-size character label and field. The six header lines
        // below each span all six columns.
        add(panelHeader, "pos 5px 155px 285px 335px");

        panelHeader.add(lblHeader);
        btnHeader.setEnabled(false);
        btnHeader.addActionListener(this);
        panelHeader.add(btnHeader);
        panelHeader.add(lblHeaderStatus, "width 20:20:20, height 20:20:20,");

        // "skip 1" leaves the growing fourth column empty, which pushes the double-size character
        // label and its 20 px field to the right edge.
        panelHeader.add(lblHeaderDoubleChar, "skip 1");
        txtHeaderDoubleChar.setEnabled(false);
        txtHeaderDoubleChar.addFocusListener(this);
        // The document is replaced here, before any text is set, so the text that refreshData
        // later sets goes through this TextFieldLimiter.
        txtHeaderDoubleChar.setDocument(new TextFieldLimiter(1));
        panelHeader.add(txtHeaderDoubleChar, "width 20:20:20, wrap");

        txtHeader1.setEnabled(false);
        txtHeader1.addFocusListener(this);
        panelHeader.add(txtHeader1, "span 6, grow, wrap");
        txtHeader2.setEnabled(false);
        txtHeader2.addFocusListener(this);
        panelHeader.add(txtHeader2, "span 6, grow, wrap");
        txtHeader3.setEnabled(false);
        txtHeader3.addFocusListener(this);
        panelHeader.add(txtHeader3, "span 6, grow, wrap");
        txtHeader4.setEnabled(false);
        txtHeader4.addFocusListener(this);
        panelHeader.add(txtHeader4, "span 6, grow, wrap");
        txtHeader5.setEnabled(false);
        txtHeader5.addFocusListener(this);
        panelHeader.add(txtHeader5, "span 6, grow, wrap");
        txtHeader6.setEnabled(false);
        txtHeader6.addFocusListener(this);
        panelHeader.add(txtHeader6, "span 6, grow, wrap");

        // Printer
        panelPrinter.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        panelPrinter.setLayout(new MigLayout("", "[pref!][grow,fill][pref!][pref!]", "[pref!][pref!][pref!]"));
        // 245 by 95 px panel: type combo, speed combo, then the setup button and its status icon.
        add(panelPrinter, "pos 290px 255px 535px 350px");

        panelPrinter.add(lblPrinterType);
        comboPrinterType.setEnabled(false);
        comboPrinterType.addActionListener(this);
        // The combo spans the field, button and status columns, so the two combos line up with the
        // button row below.
        panelPrinter.add(comboPrinterType, "span 3,wrap");

        panelPrinter.add(lblPrinterCommunicationSpeed);
        comboPrinterSpeed.setEnabled(false);
        comboPrinterSpeed.addActionListener(this);
        panelPrinter.add(comboPrinterSpeed, "span 3,wrap");

        btnPrinter.setEnabled(false);
        btnPrinter.addActionListener(this);
        // "skip 2" puts the button in the third column so that it sits under the combos' right
        // side, with the status icon in the fourth.
        panelPrinter.add(btnPrinter, " skip 2");
        panelPrinter.add(lblPrinterStatus, "width 20:20:20, height 20:20:20, wrap");

        // Payment
        panelPayment.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        panelPayment.setLayout(new MigLayout("", "[grow,fill][pref!][pref!]", "[grow,fill][pref!]"));
        // The table sits in a scroll pane, which is where JTable shows its column header. Until
        // refreshData sets a versioned model, the table has JTable's default empty model.
        add(panelPayment, "pos 5px 340px 285px 480px");

        tablePayment.setEnabled(false);
        JScrollPane scrollPanePayment = new JScrollPane(tablePayment);
        panelPayment.add(scrollPanePayment, "span 3, wrap");
        btnPayment.setEnabled(false);
        btnPayment.addActionListener(this);
        panelPayment.add(btnPayment, "skip 1");
        // Payment status icon. refreshData never clears it, unlike the other status icons.
        panelPayment.add(lblPaymentStatus, "width 20:20:20, height 20:20:20, wrap");

        // Additional header
        panelAdditionalHeader.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        panelAdditionalHeader.setLayout(new MigLayout("", "[pref!][grow,fill][pref!][pref!]", "[pref!][grow,fill]"));
        // 245 by 120 px. The multi-line text area fills the growing second row under the label,
        // button and status row.
        add(panelAdditionalHeader, "pos 290px 355px 535px 475px");

        panelAdditionalHeader.add(lblAdditionalHeader);
        btnAdditionalHeader.setEnabled(false);
        btnAdditionalHeader.addActionListener(this);
        panelAdditionalHeader.add(btnAdditionalHeader, "skip 1");
        panelAdditionalHeader.add(lblAdditionalHeaderStatus, "width 20:20:20, height 20:20:20, wrap");

        txtAdditionalHeader.setEnabled(false);
        txtAdditionalHeader.addFocusListener(this);
        // Spanning all four columns gives the text area the full panel width. The "grow,fill" row
        // gives it the remaining height.
        panelAdditionalHeader.add(txtAdditionalHeader, "span 4, grow");

        // Additional footer
        panelAdditionalFooter.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        panelAdditionalFooter.setLayout(new MigLayout("", "[pref!][grow,fill][pref!][pref!]", "[pref!][grow,fill]"));
        // Mirrors the additional header panel, but at 545..785 horizontally.
        add(panelAdditionalFooter, "pos 545px 355px 785px 475px");

        panelAdditionalFooter.add(lblAdditionalFooter);
        btnAdditionalFooter.setEnabled(false);
        btnAdditionalFooter.addActionListener(this);
        panelAdditionalFooter.add(btnAdditionalFooter, "skip 1");
        panelAdditionalFooter.add(lblAdditionalFooterStatus, "width 20:20:20, height 20:20:20, wrap");

        txtAdditionalFooter.setEnabled(false);
        txtAdditionalFooter.addFocusListener(this);
        panelAdditionalFooter.add(txtAdditionalFooter, "span 4, grow");
    }

    /**
     * The bean is fetched again on every call, so a new bean from the controller is picked up. The
     * status icon and tooltip of each field group loaded here are cleared, which removes the
     * results of earlier setup runs. The time and payment icons are left as they are.
     */
    public void refreshData() {
        ServiceBean bean = controller.getBean();
        txtSerialNumber.setText(bean.getSerialNumber());
        // The fiscalization input has no bean value, so it is emptied on every refresh.
        txtFiscalization.setText("");
        lblFiscalizationStatus.setIcon(null);
        lblFiscalizationStatus.setToolTipText(null);
        txtDkp.setText(bean.getDkp());
        lblDkpStatus.setIcon(null);
        lblDkpStatus.setToolTipText(null);
        txtIco.setText(bean.getIco());
        lblIcoStatus.setIcon(null);
        lblIcoStatus.setToolTipText(null);
        txtDic.setText(bean.getDic());
        // Runs with whatever VAT payer flag the DIC validator held before. The call further down
        // repeats the check after the flag has been set from this bean.
        validatorDic.validate(txtDic);
        lblDicStatus.setIcon(null);
        lblDicStatus.setToolTipText(null);
        txtHeaderDoubleChar.setText(bean.getHeaderDoubleSizeChar());
        txtHeader1.setText(bean.getHeader1());
        txtHeader2.setText(bean.getHeader2());
        txtHeader3.setText(bean.getHeader3());
        txtHeader4.setText(bean.getHeader4());
        txtHeader5.setText(bean.getHeader5());
        txtHeader6.setText(bean.getHeader6());
        lblHeaderStatus.setIcon(null);
        lblHeaderStatus.setToolTipText(null);
        // The rate is shown through sk.tallemex.math.Number's toString(4), not through Float's own
        // string form.
        Number exchangeRate = new Number(bean.getEuro());
        txtEuro.setText(exchangeRate.toString(4) + "");
        validatorEuro.validate(txtEuro);
        lblEuroStatus.setIcon(null);
        lblEuroStatus.setToolTipText(null);
        // A null rate shows as an empty field, and a rate of 20 shows as "20". The validator is
        // then run on the text just set.
        if (bean.getVatA() == null) {
            txtVatA.setText("");
        } else {
            txtVatA.setText(bean.getVatA() + "");
        }
        validatorVatA.validate(txtVatA);
        chkVatA.setSelected(bean.isEnabledVatA());
        // The rate field is enabled only when its checkbox is ticked. enableFields runs later and
        // may override this for admins.
        txtVatA.setEnabled(chkVatA.isSelected());
        lblVatAStatus.setIcon(null);
        lblVatAStatus.setToolTipText(null);
        if (bean.getVatB() == null) {
            txtVatB.setText("");
        } else {
            txtVatB.setText(bean.getVatB() + "");
        }
        validatorVatB.validate(txtVatB);
        chkVatB.setSelected(bean.isEnabledVatB());
        txtVatB.setEnabled(chkVatB.isSelected());
        lblVatBStatus.setIcon(null);
        lblVatBStatus.setToolTipText(null);
        if (bean.getVatC() == null) {
            txtVatC.setText("");
        } else {
            txtVatC.setText(bean.getVatC() + "");
        }
        validatorVatC.validate(txtVatC);
        chkVatC.setSelected(bean.isEnabledVatC());
        txtVatC.setEnabled(chkVatC.isSelected());
        lblVatCStatus.setIcon(null);
        lblVatCStatus.setToolTipText(null);
        if (bean.getVatD() == null) {
            txtVatD.setText("");
        } else {
            txtVatD.setText(bean.getVatD() + "");
        }
        validatorVatD.validate(txtVatD);
        chkVatD.setSelected(bean.isEnabledVatD());
        txtVatD.setEnabled(chkVatD.isSelected());
        lblVatDStatus.setIcon(null);
        lblVatDStatus.setToolTipText(null);
        if (bean.getVatE() == null) {
            txtVatE.setText("");
        } else {
            txtVatE.setText(bean.getVatE() + "");
        }
        validatorVatE.validate(txtVatE);
        chkVatE.setSelected(bean.isEnabledVatE());
        txtVatE.setEnabled(chkVatE.isSelected());
        lblVatEStatus.setIcon(null);
        lblVatEStatus.setToolTipText(null);
        txtAdditionalHeader.setText(bean.getAdditionalHeader());
        lblAdditionalHeaderStatus.setIcon(null);
        lblAdditionalHeaderStatus.setToolTipText(null);
        txtAdditionalFooter.setText(bean.getAdditionalFooter());
        lblAdditionalFooterStatus.setIcon(null);
        lblAdditionalFooterStatus.setToolTipText(null);
        // The bean's printer type is used here as an index into Constant.PRINTERS. The printer
        // button and installFm send the number parsed from the text before the first "-" of that
        // entry. JComboBox throws IllegalArgumentException for an index below -1 or at or past the
        // item count, so a bean value outside the list stops refreshData at this point and leaves
        // the later controls unrefreshed.
        comboPrinterType.setSelectedIndex(bean.getPrinterType());
        // printerWidth holds the speed combo index. The entries run from "0-9600Bd" to
        // "4-115200Bd", so index 3 selects 57600 Bd. JComboBox reports programmatic selection as
        // an action event, so this call and the one above also reach actionPerformed, which writes
        // the same index back into the bean.
        comboPrinterSpeed.setSelectedIndex(bean.getPrinterWidth());
        lblPrinterStatus.setIcon(null);
        lblPrinterStatus.setToolTipText(null);
        // the checkbox is checked when the owner is not a VAT payer
        chkVatPayer.setSelected(!bean.isPlatcaDPH());
        // Same switch as the chkVatPayer branch in actionPerformed, but driven by the bean. A
        // payer gets the validator flag true and the "icdph" label, a non-payer gets false and the
        // "dic" label.
        if (bean.isPlatcaDPH()) {
            validatorDic.setPlatcaDph(true);
            lblDic.setText(Localization.getString("service.item.icdph") + ":");
        } else {
            validatorDic.setPlatcaDph(false);
            lblDic.setText(Localization.getString("service.item.dic") + ":");
        }
        validatorDic.validate(txtDic);
        lblVatPayerStatus.setIcon(null);
        lblVatPayerStatus.setToolTipText(null);
        // setSelected does not fire an ActionEvent, so the checkbox updates below do not loop back
        // through actionPerformed into the bean.
        chkControlTotalAmount.setSelected(bean.isControlTotalSum());
        lblControlTotalAmountStatus.setIcon(null);
        lblControlTotalAmountStatus.setToolTipText(null);
        chkIsEuro.setSelected(bean.isEuroMode());
        lblIsEuroStatus.setIcon(null);
        lblIsEuroStatus.setToolTipText(null);
        chkBarCode.setSelected(bean.isPrintBarCode());
        lblBarCodeStatus.setIcon(null);
        lblBarCodeStatus.setToolTipText(null);
        // Display and auto-cut are inverted like the VAT payer box. For example,
        // isAutomaticDisplay true leaves chkDisplay unchecked. btnParam sends the checkbox state
        // as it is, and installFm sends the negated bean flag, so both send the same value.
        chkDisplay.setSelected(!bean.isAutomaticDisplay());
        lblDisplayStatus.setIcon(null);
        lblDisplayStatus.setToolTipText(null);
        chkAutoCut.setSelected(!bean.isAutomaticStrip());
        lblAutoCutStatus.setIcon(null);
        lblAutoCutStatus.setToolTipText(null);
        chkSafeMode.setSelected(bean.isSafeMode());
        lblSafeModeStatus.setIcon(null);
        lblSafeModeStatus.setToolTipText(null);
        // If neither version check holds, the table keeps its previous model. If both held, the 08
        // model would win because it is set last. Setting a model rebuilds the table's columns
        // from it.
        if (controller.isVersion06()) {
            tablePayment.setModel(paymentTableModel06);
        }
        if (controller.isVersion08()) {
            tablePayment.setModel(paymentTableModel08);
        }
    }

    /**
     * Works in two phases. First every control it manages is disabled, then groups are re-enabled
     * by connection, admin role, version 08 and firmware version. This means that calling it after
     * refreshData replaces the VAT field enabling that refreshData derived from the checkboxes.
     */
    public void enableFields() {
        txtDkp.setEnabled(false);
        btnDkp.setEnabled(false);
        txtFiscalization.setEnabled(false);
        btnFiscalization.setEnabled(false);
        txtIco.setEnabled(false);
        btnIco.setEnabled(false);
        txtDic.setEnabled(false);
        btnDic.setEnabled(false);
        txtHeaderDoubleChar.setEnabled(false);
        txtHeader1.setEnabled(false);
        txtHeader2.setEnabled(false);
        txtHeader3.setEnabled(false);
        txtHeader4.setEnabled(false);
        txtHeader5.setEnabled(false);
        txtHeader6.setEnabled(false);
        btnHeader.setEnabled(false);
        btnTime.setEnabled(false);
        txtEuro.setEnabled(false);
        btnEuro.setEnabled(false);
        txtVatA.setEnabled(false);
        btnVatA.setEnabled(false);
        chkVatA.setEnabled(false);
        txtVatB.setEnabled(false);
        btnVatB.setEnabled(false);
        chkVatB.setEnabled(false);
        txtVatC.setEnabled(false);
        btnVatC.setEnabled(false);
        chkVatC.setEnabled(false);
        txtVatD.setEnabled(false);
        btnVatD.setEnabled(false);
        chkVatD.setEnabled(false);
        txtVatE.setEnabled(false);
        btnVatE.setEnabled(false);
        chkVatE.setEnabled(false);
        txtAdditionalHeader.setEnabled(false);
        btnAdditionalHeader.setEnabled(false);
        txtAdditionalFooter.setEnabled(false);
        btnAdditionalFooter.setEnabled(false);
        comboPrinterType.setEnabled(false);
        comboPrinterSpeed.setEnabled(false);
        btnPrinter.setEnabled(false);

        chkVatPayer.setEnabled(false);
        chkControlTotalAmount.setEnabled(false);
        chkIsEuro.setEnabled(false);
        chkBarCode.setEnabled(false);
        chkDisplay.setEnabled(false);
        chkAutoCut.setEnabled(false);
        chkSafeMode.setEnabled(false);
        btnParam.setEnabled(false);
        tablePayment.setEnabled(false);
        btnPayment.setEnabled(false);
        // With no connection, every control listed above stays disabled.
        if (controller.isConnected()) {
            if (controller.isAdmin()) {
                txtDkp.setEnabled(true);
                btnDkp.setEnabled(true);
                txtFiscalization.setEnabled(true);
                btnFiscalization.setEnabled(true);
                txtIco.setEnabled(true);
                btnIco.setEnabled(true);
                txtDic.setEnabled(true);
                btnDic.setEnabled(true);
                txtHeaderDoubleChar.setEnabled(true);
                txtHeader1.setEnabled(true);
                txtHeader2.setEnabled(true);
                txtHeader3.setEnabled(true);
                btnHeader.setEnabled(true);
                txtVatA.setEnabled(true);
                btnVatA.setEnabled(true);
                txtVatB.setEnabled(true);
                btnVatB.setEnabled(true);
                txtVatC.setEnabled(true);
                btnVatC.setEnabled(true);
                txtVatD.setEnabled(true);
                btnVatD.setEnabled(true);
                chkVatPayer.setEnabled(true);
                chkControlTotalAmount.setEnabled(true);
                chkIsEuro.setEnabled(true);
                chkBarCode.setEnabled(true);
                chkDisplay.setEnabled(true);
                chkAutoCut.setEnabled(true);
                chkSafeMode.setEnabled(true);
                btnParam.setEnabled(true);
                txtVatE.setEnabled(true);
                btnVatE.setEnabled(true);

                if (controller.isVersion08()) {
                    txtHeader4.setEnabled(true);
                    txtHeader5.setEnabled(true);
                    txtHeader6.setEnabled(true);
                    comboPrinterType.setEnabled(true);
                    comboPrinterSpeed.setEnabled(true);
                    btnPrinter.setEnabled(true);
                    // From firmware version 3 on, each VAT checkbox is enabled only if it is
                    // currently ticked. Below version 3, or on non-08 devices, the checkboxes stay
                    // disabled.
                    if (controller.getFmVersion() >= 3) {
                        chkVatA.setEnabled(chkVatA.isSelected());
                        chkVatB.setEnabled(chkVatB.isSelected());
                        chkVatC.setEnabled(chkVatC.isSelected());
                        chkVatD.setEnabled(chkVatD.isSelected());
                        chkVatE.setEnabled(chkVatE.isSelected());
                    }
                }
            }
            // Enabled for any connected user, admin or not: time, euro rate, additional header and
            // footer, and the payment table with its button.
            btnTime.setEnabled(true);
            txtEuro.setEnabled(true);
            btnEuro.setEnabled(true);
            txtAdditionalHeader.setEnabled(true);
            btnAdditionalHeader.setEnabled(true);
            txtAdditionalFooter.setEnabled(true);
            btnAdditionalFooter.setEnabled(true);
            tablePayment.setEnabled(true);
            btnPayment.setEnabled(true);
        }
    }

    /**
     * Sends the given bean's settings to the device one step after another: the seven parameters,
     * DKP, ICO, DIC, header, printer, euro, VAT A to E, then the additional header and footer. A
     * failed step only sets its status icon and the next step still runs. The method reads the
     * bean, not the controls, and does not call progressEnded itself.
     */
    public void installFm(ServiceBean bean, ProgressBarTaskListener listener) {
        String message;

        message = Localization.getString("service.install.param");
        listener.progressChanged(message);
        // The caller's progress listener is attached once here and reused for every step below.
        controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
        // Before each device call, the shared communication listener's block number is reset to
        // (0, 0) and its message set to the step's text. The button tasks do the same.
        controller.getFmCommunicationListener().setBlockNumber(0, 0);
        controller.getFmCommunicationListener().setMessage(message);
        // Parameter indexes: 0 is the VAT payer flag (negated), 1 control total sum, 2 euro mode,
        // 3 bar code, 4 display (negated), 5 auto-cut (negated), 6 safe mode. For example,
        // isPlatcaDPH true sends false for parameter 0, matching an unticked chkVatPayer.
        if (controller.setParameter(0, !bean.isPlatcaDPH(), controller.getFmCommunicationListener())) {
            lblVatPayerStatus.setIcon(Constant.ICON_SUCCESS);
            lblVatPayerStatus.setToolTipText(null);
        } else {
            lblVatPayerStatus.setIcon(Constant.ICON_FAILURE);
            // The last error is read right after the failing call and becomes the icon's tooltip.
            // The success branches clear the tooltip.
            lblVatPayerStatus.setToolTipText(controller.getLastError());
        }
        if (controller.setParameter(1, bean.isControlTotalSum(), controller.getFmCommunicationListener())) {
            lblControlTotalAmountStatus.setIcon(Constant.ICON_SUCCESS);
            lblControlTotalAmountStatus.setToolTipText(null);
        } else {
            lblControlTotalAmountStatus.setIcon(Constant.ICON_FAILURE);
            lblControlTotalAmountStatus.setToolTipText(controller.getLastError());
        }
        if (controller.setParameter(2, bean.isEuroMode(), controller.getFmCommunicationListener())) {
            lblIsEuroStatus.setIcon(Constant.ICON_SUCCESS);
            lblIsEuroStatus.setToolTipText(null);
        } else {
            lblIsEuroStatus.setIcon(Constant.ICON_FAILURE);
            lblIsEuroStatus.setToolTipText(controller.getLastError());
        }
        if (controller.setParameter(3, bean.isPrintBarCode(), controller.getFmCommunicationListener())) {
            lblBarCodeStatus.setIcon(Constant.ICON_SUCCESS);
            lblBarCodeStatus.setToolTipText(null);
        } else {
            lblBarCodeStatus.setIcon(Constant.ICON_FAILURE);
            lblBarCodeStatus.setToolTipText(controller.getLastError());
        }
        if (controller.setParameter(4, !bean.isAutomaticDisplay(), controller.getFmCommunicationListener())) {
            lblDisplayStatus.setIcon(Constant.ICON_SUCCESS);
            lblDisplayStatus.setToolTipText(null);
        } else {
            lblDisplayStatus.setIcon(Constant.ICON_FAILURE);
            lblDisplayStatus.setToolTipText(controller.getLastError());
        }
        if (controller.setParameter(5, !bean.isAutomaticStrip(), controller.getFmCommunicationListener())) {
            lblAutoCutStatus.setIcon(Constant.ICON_SUCCESS);
            lblAutoCutStatus.setToolTipText(null);
        } else {
            lblAutoCutStatus.setIcon(Constant.ICON_FAILURE);
            lblAutoCutStatus.setToolTipText(controller.getLastError());
        }
        if (controller.setParameter(6, bean.isSafeMode(), controller.getFmCommunicationListener())) {
            lblSafeModeStatus.setIcon(Constant.ICON_SUCCESS);
            lblSafeModeStatus.setToolTipText(null);
        } else {
            lblSafeModeStatus.setIcon(Constant.ICON_FAILURE);
            lblSafeModeStatus.setToolTipText(controller.getLastError());
        }

        message = Localization.getString("service.install.dkp");
        listener.progressChanged(message);
        controller.getFmCommunicationListener().setBlockNumber(0, 0);
        controller.getFmCommunicationListener().setMessage(message);
        // Sends the bean's DKP as stored by focusLost, that is, the last text that passed
        // validatorDkp, not necessarily what is in the field now.
        if (controller.setDkp(bean.getDkp(), controller.getFmCommunicationListener())) {
            lblDkpStatus.setIcon(Constant.ICON_SUCCESS);
            lblDkpStatus.setToolTipText(null);
        } else {
            lblDkpStatus.setIcon(Constant.ICON_FAILURE);
            lblDkpStatus.setToolTipText(controller.getLastError());
        }

        message = Localization.getString("service.install.ico");
        listener.progressChanged(message);
        controller.getFmCommunicationListener().setBlockNumber(0, 0);
        controller.getFmCommunicationListener().setMessage(message);
        if (controller.setIco(bean.getIco(), controller.getFmCommunicationListener())) {
            lblIcoStatus.setIcon(Constant.ICON_SUCCESS);
            lblIcoStatus.setToolTipText(null);
        } else {
            lblIcoStatus.setIcon(Constant.ICON_FAILURE);
            lblIcoStatus.setToolTipText(controller.getLastError());
        }

        message = Localization.getString("service.install.dic");
        listener.progressChanged(message);
        controller.getFmCommunicationListener().setMessage(message);
        controller.getFmCommunicationListener().setBlockNumber(0, 0);
        if (controller.setDic(bean.getDic(), controller.getFmCommunicationListener())) {
            lblDicStatus.setIcon(Constant.ICON_SUCCESS);
            lblDicStatus.setToolTipText(null);
        } else {
            lblDicStatus.setIcon(Constant.ICON_FAILURE);
            lblDicStatus.setToolTipText(controller.getLastError());
        }

        message = Localization.getString("service.install.header");
        listener.progressChanged(message);
        controller.getFmCommunicationListener().setMessage(message);
        controller.getFmCommunicationListener().setBlockNumber(0, 0);
        // The six header lines and the double-size character go to the device together, so one
        // status icon covers all of them.
        if (controller.setHeader(bean.getHeader1(), bean.getHeader2(), bean.getHeader3(), bean.getHeader4(),
                bean.getHeader5(), bean.getHeader6(), bean.getHeaderDoubleSizeChar(),
                controller.getFmCommunicationListener())) {
            lblHeaderStatus.setIcon(Constant.ICON_SUCCESS);
            lblHeaderStatus.setToolTipText(null);
        } else {
            lblHeaderStatus.setIcon(Constant.ICON_FAILURE);
            lblHeaderStatus.setToolTipText(controller.getLastError());
        }

        // Unlike the printer button's task, this step has no NumberFormatException handler. A
        // non-numeric prefix in the printer entry therefore throws out of installFm, and the euro,
        // VAT and extra header and footer steps are not reached.
        message = Localization.getString("service.install.printer");
        listener.progressChanged(message);
        controller.getFmCommunicationListener().setMessage(message);
        controller.getFmCommunicationListener().setBlockNumber(0, 0);
        // Type and speed index come from the bean, which the printer combo boxes keep up to date.
        // The type sent is the number before the "-" of the entry at the bean's index.
        if (controller.setPrinter(Integer.parseInt(Constant.PRINTERS[bean.getPrinterType()].split("-")[0].trim()), bean.getPrinterWidth(),
                controller.getFmCommunicationListener())) {
            lblPrinterStatus.setIcon(Constant.ICON_SUCCESS);
            lblPrinterStatus.setToolTipText(null);
        } else {
            lblPrinterStatus.setIcon(Constant.ICON_FAILURE);
            lblPrinterStatus.setToolTipText(controller.getLastError());
        }

        message = Localization.getString("service.install.euro");
        listener.progressChanged(message);
        controller.getFmCommunicationListener().setMessage(message);
        controller.getFmCommunicationListener().setBlockNumber(0, 0);
        // A null rate is sent as an empty string. Otherwise Float's string form is sent, so
        // 30.126f becomes "30.126".
        String euro = "";
        if (bean.getEuro() != null) {
            euro = bean.getEuro() + "";
        }
        if (controller.setEuro(euro, controller.getFmCommunicationListener())) {
            lblEuroStatus.setIcon(Constant.ICON_SUCCESS);
            lblEuroStatus.setToolTipText(null);
        } else {
            lblEuroStatus.setIcon(Constant.ICON_FAILURE);
            lblEuroStatus.setToolTipText(controller.getLastError());
        }

        message = Localization.getString("service.install.vat");
        listener.progressChanged(message);
        controller.getFmCommunicationListener().setMessage(message);
        controller.getFmCommunicationListener().setBlockNumber(0, 0);
        // vat is reset to "" before each letter, so a null rate for one letter cannot inherit the
        // previous letter's value. Each rate is sent with the bean's enabled flag for that letter.
        String vat = "";
        if (bean.getVatA() != null) {
            vat = bean.getVatA() + "";
        }
        if (controller.setVat('A', vat, bean.isEnabledVatA(), controller.getFmCommunicationListener())) {
            lblVatAStatus.setIcon(Constant.ICON_SUCCESS);
            lblVatAStatus.setToolTipText(null);
        } else {
            lblVatAStatus.setIcon(Constant.ICON_FAILURE);
            lblVatAStatus.setToolTipText(controller.getLastError());
        }
        vat = "";
        if (bean.getVatB() != null) {
            vat = bean.getVatB() + "";
        }
        if (controller.setVat('B', vat, bean.isEnabledVatB(), controller.getFmCommunicationListener())) {
            lblVatBStatus.setIcon(Constant.ICON_SUCCESS);
            lblVatBStatus.setToolTipText(null);
        } else {
            lblVatBStatus.setIcon(Constant.ICON_FAILURE);
            lblVatBStatus.setToolTipText(controller.getLastError());
        }
        vat = "";
        if (bean.getVatC() != null) {
            vat = bean.getVatC() + "";
        }
        if (controller.setVat('C', vat, bean.isEnabledVatC(), controller.getFmCommunicationListener())) {
            lblVatCStatus.setIcon(Constant.ICON_SUCCESS);
            lblVatCStatus.setToolTipText(null);
        } else {
            lblVatCStatus.setIcon(Constant.ICON_FAILURE);
            lblVatCStatus.setToolTipText(controller.getLastError());
        }
        vat = "";
        if (bean.getVatD() != null) {
            vat = bean.getVatD() + "";
        }
        if (controller.setVat('D', vat, bean.isEnabledVatD(), controller.getFmCommunicationListener())) {
            lblVatDStatus.setIcon(Constant.ICON_SUCCESS);
            lblVatDStatus.setToolTipText(null);
        } else {
            lblVatDStatus.setIcon(Constant.ICON_FAILURE);
            lblVatDStatus.setToolTipText(controller.getLastError());
        }
        vat = "";
        if (bean.getVatE() != null) {
            vat = bean.getVatE() + "";
        }
        if (controller.setVat('E', vat, bean.isEnabledVatE(), controller.getFmCommunicationListener())) {
            lblVatEStatus.setIcon(Constant.ICON_SUCCESS);
            lblVatEStatus.setToolTipText(null);
        } else {
            lblVatEStatus.setIcon(Constant.ICON_FAILURE);
            lblVatEStatus.setToolTipText(controller.getLastError());
        }

        message = Localization.getString("service.install.additional_header");
        listener.progressChanged(message);
        controller.getFmCommunicationListener().setMessage(message);
        controller.getFmCommunicationListener().setBlockNumber(0, 0);
        // The additional header and footer are the last two steps, sent as the bean's text area
        // contents.
        if (controller.setAdditionalHeader(bean.getAdditionalHeader(), controller.getFmCommunicationListener())) {
            lblAdditionalHeaderStatus.setIcon(Constant.ICON_SUCCESS);
            lblAdditionalHeaderStatus.setToolTipText(null);
        } else {
            lblAdditionalHeaderStatus.setIcon(Constant.ICON_FAILURE);
            lblAdditionalHeaderStatus.setToolTipText(controller.getLastError());
        }

        message = Localization.getString("service.install.additional_footer");
        listener.progressChanged(message);
        controller.getFmCommunicationListener().setMessage(message);
        controller.getFmCommunicationListener().setBlockNumber(0, 0);
        if (controller.setAdditionalFooter(bean.getAdditionalFooter(), controller.getFmCommunicationListener())) {
            lblAdditionalFooterStatus.setIcon(Constant.ICON_SUCCESS);
            lblAdditionalFooterStatus.setToolTipText(null);
        } else {
            lblAdditionalFooterStatus.setIcon(Constant.ICON_FAILURE);
            lblAdditionalFooterStatus.setToolTipText(controller.getLastError());
        }
    }

    /**
     * Set once in the constructor and read by every method, task and table model. It is null while
     * field initializers run.
     */
    private ServiceController controller;
    /**
     * A repeating javax.swing.Timer with a one-second interval, so the callback runs on the event
     * dispatch thread. Only componentShown and componentHidden start and stop it.
     */
    private Timer timer = new Timer(1000, new ActionListener() {

        // Formats as day.month.year and 24-hour hours:minutes:seconds. The instance is used only
        // by this timer's callbacks.
        private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

        public void actionPerformed(ActionEvent event) {
            // The clock shows local PC time. btnTime sends System.currentTimeMillis() taken when
            // its task runs, not this label's text.
            lblTime.setText(sdf.format(new Date(System.currentTimeMillis())));
        }

    });

    // Fiscalization
    private JPanel panelFiscalization = new JPanel();
    private JLabel lblSerialNumber = new JLabel(Localization.getString("service.item.serial_number") + ":");
    private JTextField txtSerialNumber = new JTextField();

    private JLabel lblFiscalization = new JLabel(Localization.getString("service.item.fiscalization") + ":");
    private JTextField txtFiscalization = new JTextField();
    /**
     * Each validator is built from the text field declared just above it. Field initializers run
     * in textual order, so moving a validator above its field would hand it a null field.
     */
    NumberStringValidator validatorFiscalization = new NumberStringValidator(txtFiscalization, 16);
    private JButton btnFiscalization = new JButton(Localization.getString("service.action.setup"));
    private JLabel lblFiscalizationStatus = new JLabel();

    private JLabel lblDkp = new JLabel(Localization.getString("service.item.dkp") + ":");
    private JTextField txtDkp = new JTextField();
    NumberStringValidator validatorDkp = new NumberStringValidator(txtDkp, 16);
    private JButton btnDkp = new JButton(Localization.getString("service.action.setup"));
    private JLabel lblDkpStatus = new JLabel();

    private JLabel lblIco = new JLabel(Localization.getString("service.item.ico") + ":");
    private JTextField txtIco = new JTextField();
    NumberStringValidator validatorIco = new NumberStringValidator(txtIco, 8);
    private JButton btnIco = new JButton(Localization.getString("service.action.setup"));
    private JLabel lblIcoStatus = new JLabel();

    /**
     * Starts with the "icdph" label, matching the validator created with true below. refreshData
     * and the VAT payer checkbox always switch the label and the validator flag together.
     */
    private JLabel lblDic = new JLabel(Localization.getString("service.item.icdph") + ":");
    private JTextField txtDic = new JTextField();
    /**
     * Its flag is switched by refreshData and the chkVatPayer branch, and it decides whether
     * focusLost stores the DIC text in the bean.
     */
    DicIcdphValidator validatorDic = new DicIcdphValidator(true, txtDic);
    private JButton btnDic = new JButton(Localization.getString("service.action.setup"));
    private JLabel lblDicStatus = new JLabel();

    // Time
    private JPanel panelTime = new JPanel();
    /**
     * Empty until the timer's first tick, about one second after the panel is shown.
     */
    private JLabel lblTime = new JLabel("");
    private JButton btnTime = new JButton(Localization.getString("service.action.setup"));
    private JLabel lblTimeStatus = new JLabel();

    // Euro
    private JPanel panelEuro = new JPanel();
    private JLabel lblEuro = new JLabel(Localization.getString("service.item.euro") + ":");
    private JTextField txtEuro = new JTextField();
    /**
     * Used by refreshData, by btnEuro's task (which skips the device call when it fails) and by
     * focusLost (which stores the rate only when it passes).
     */
    Validator validatorEuro = new Validator(txtEuro, Float.class, true, 7, 4);
    private JButton btnEuro = new JButton(Localization.getString("service.action.setup"));
    private JLabel lblEuroStatus = new JLabel();
    // Settings
    private JPanel panelParam = new JPanel();
    /**
     * Ticked means "not a VAT payer", the inverse of the bean's isPlatcaDPH.
     */
    private JCheckBox chkVatPayer = new JCheckBox(Localization.getString("service.item.param.vat_payer"));
    private JLabel lblVatPayerStatus = new JLabel();
    private JCheckBox chkControlTotalAmount = new JCheckBox(Localization.getString("service.item.param.control_total_amount"));
    private JLabel lblControlTotalAmountStatus = new JLabel();
    private JCheckBox chkIsEuro = new JCheckBox(Localization.getString("service.item.param.euro"));
    private JLabel lblIsEuroStatus = new JLabel();
    private JCheckBox chkBarCode = new JCheckBox(Localization.getString("service.item.param.bar_code"));
    private JLabel lblBarCodeStatus = new JLabel();
    /**
     * Ticked means not automatic, the inverse of isAutomaticDisplay. chkAutoCut below is likewise
     * the inverse of isAutomaticStrip.
     */
    private JCheckBox chkDisplay = new JCheckBox(Localization.getString("service.item.param.display"));
    private JLabel lblDisplayStatus = new JLabel();
    private JCheckBox chkAutoCut = new JCheckBox(Localization.getString("service.item.param.auto_cut"));
    private JLabel lblAutoCutStatus = new JLabel();
    private JCheckBox chkSafeMode = new JCheckBox(Localization.getString("service.item.param.safe_mode"));
    private JLabel lblSafeModeStatus = new JLabel();
    private JButton btnParam = new JButton(Localization.getString("service.action.setup"));

    // VAT
    private JPanel panelVat = new JPanel();
    private JLabel lblVatA = new JLabel(Localization.getString("service.item.vat") + " A:");
    private JTextField txtVatA = new JTextField();
    /**
     * These checkboxes have no text. The row's "VAT X:" label names them.
     */
    private JCheckBox chkVatA = new JCheckBox();
    /**
     * Checked in focusLost before the rate is stored, and in the VAT button task before the rate
     * is sent.
     */
    private VatValidator validatorVatA = new VatValidator(txtVatA);
    private JButton btnVatA = new JButton(Localization.getString("service.action.setup"));
    private JLabel lblVatAStatus = new JLabel();
    private JLabel lblVatB = new JLabel(Localization.getString("service.item.vat") + " B:");
    private JTextField txtVatB = new JTextField();
    private JCheckBox chkVatB = new JCheckBox();
    private VatValidator validatorVatB = new VatValidator(txtVatB);
    private JButton btnVatB = new JButton(Localization.getString("service.action.setup"));
    private JLabel lblVatBStatus = new JLabel();
    private JLabel lblVatC = new JLabel(Localization.getString("service.item.vat") + " C:");
    private JTextField txtVatC = new JTextField();
    private JCheckBox chkVatC = new JCheckBox();
    private VatValidator validatorVatC = new VatValidator(txtVatC);
    private JButton btnVatC = new JButton(Localization.getString("service.action.setup"));
    private JLabel lblVatCStatus = new JLabel();
    private JLabel lblVatD = new JLabel(Localization.getString("service.item.vat") + " D:");
    private JTextField txtVatD = new JTextField();
    private JCheckBox chkVatD = new JCheckBox();
    private VatValidator validatorVatD = new VatValidator(txtVatD);
    private JButton btnVatD = new JButton(Localization.getString("service.action.setup"));
    private JLabel lblVatDStatus = new JLabel();
    private JLabel lblVatE = new JLabel(Localization.getString("service.item.vat") + " E:");
    private JTextField txtVatE = new JTextField();
    private JCheckBox chkVatE = new JCheckBox();
    private VatValidator validatorVatE = new VatValidator(txtVatE);
    private JButton btnVatE = new JButton(Localization.getString("service.action.setup"));
    private JLabel lblVatEStatus = new JLabel();

    // Header
    private JPanel panelHeader = new JPanel();
    private JLabel lblHeader = new JLabel(Localization.getString("service.item.header"));
    private JLabel lblHeaderStatus = new JLabel();
    private JButton btnHeader = new JButton(Localization.getString("service.action.setup"));
    private JLabel lblHeaderDoubleChar = new JLabel(Localization.getString("service.item.header.double_char"));
    private JTextField txtHeaderDoubleChar = new JTextField();
    private JTextField txtHeader1 = new JTextField();
    /**
     * The header validators run only in focusLost. btnHeader's task sends the six field texts
     * without consulting them.
     */
    StringValidator validatorHeader1 = new StringValidator(txtHeader1, 0, 40);
    private JTextField txtHeader2 = new JTextField();
    StringValidator validatorHeader2 = new StringValidator(txtHeader2, 0, 40);
    private JTextField txtHeader3 = new JTextField();
    StringValidator validatorHeader3 = new StringValidator(txtHeader3, 0, 40);
    private JTextField txtHeader4 = new JTextField();
    StringValidator validatorHeader4 = new StringValidator(txtHeader4, 0, 40);
    private JTextField txtHeader5 = new JTextField();
    StringValidator validatorHeader5 = new StringValidator(txtHeader5, 0, 40);
    private JTextField txtHeader6 = new JTextField();
    StringValidator validatorHeader6 = new StringValidator(txtHeader6, 0, 40);

    // Printer
    private JPanel panelPrinter = new JPanel();
    private JLabel lblPrinterType = new JLabel(Localization.getString("service.item.printer_type"));
    /**
     * The selected index is stored in the bean as printerType. The number sent to the device is
     * parsed from the entry's text before "-", so the array order matters for the bean and the
     * prefix matters for the device.
     */
    private JComboBox comboPrinterType = new JComboBox(Constant.PRINTERS);
    private JLabel lblPrinterCommunicationSpeed = new JLabel(Localization.getString("service.item.printer_communication_speed"));
    /**
     * Each entry's leading digit equals its index, and the index is what gets sent as the speed.
     */
    private JComboBox comboPrinterSpeed = new JComboBox(new String[]{"0-9600Bd", "1-19200Bd", "2-38400Bd",
            "3-57600Bd", "4-115200Bd"});
    private JButton btnPrinter = new JButton(Localization.getString("service.action.setup"));
    private JLabel lblPrinterStatus = new JLabel();

    // Payment
    private JPanel panelPayment = new JPanel();
    /**
     * The model is chosen in refreshData by device version. Its rows come straight from the bean's
     * payment list.
     */
    private JTable tablePayment = new JTable();
    private JButton btnPayment = new JButton(Localization.getString("service.action.setup"));
    private JLabel lblPaymentStatus = new JLabel();

    // Additional header
    private JPanel panelAdditionalHeader = new JPanel();
    private JLabel lblAdditionalHeader = new JLabel(Localization.getString("service.item.additional_header"));
    /**
     * Multi-line areas. focusLost stores their text in the bean without any validation.
     */
    private JTextArea txtAdditionalHeader = new JTextArea();
    private JButton btnAdditionalHeader = new JButton(Localization.getString("service.action.setup"));
    private JLabel lblAdditionalHeaderStatus = new JLabel();

    // Additional footer
    private JPanel panelAdditionalFooter = new JPanel();
    private JLabel lblAdditionalFooter = new JLabel(Localization.getString("service.item.additional_footer"));
    private JTextArea txtAdditionalFooter = new JTextArea();
    private JButton btnAdditionalFooter = new JButton(Localization.getString("service.action.setup"));
    private JLabel lblAdditionalFooterStatus = new JLabel();

    /**
     * Model for version 08 devices. It holds no rows of its own: the row count, values and edits
     * all go to controller.getBean().getPayments(), so a new bean or list shows up on the table's
     * next repaint.
     */
    private TableModel paymentTableModel08 = new DefaultTableModel() {

        @Override
        public Class<?> getColumnClass(int column) {
            // The column class drives JTable's renderers and editors: Boolean shows a checkbox,
            // Float a numeric editor. setValueAt's casts rely on the editors handing back these
            // types.
            switch (column) {
                case 0:// #
                    return Integer.class;
                case 1:// Name
                    return String.class;
                case 2:// Min coins
                    return Float.class;
                case 3:// Overpay
                    return Boolean.class;
                default:
                    return String.class;
            }
        }

        public int getColumnCount() {
            return 4;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:// #
                    return "#";
                case 1:// Name
                    return Localization.getString("service.header.payment.name");
                case 2:// Min coins
                    return Localization.getString("service.header.payment.min_coin");
                case 3:// Overpay
                    return Localization.getString("service.header.payment.overpay");
                default:
                    return "";
            }
        }

        public int getRowCount() {
            // The DefaultTableModel constructor can query the row count while ServiceSetting's
            // fields are still being initialized, when controller is null. A missing bean or list
            // also yields an empty table instead of an exception.
            if (controller == null || controller.getBean() == null || controller.getBean().getPayments() == null) {
                return 0;
            } else {
                return controller.getBean().getPayments().size();
            }
        }

        public Object getValueAt(int row, int column) {
            // The row is an index into the bean's payment list, so the list order is the table
            // order.
            ServicePayment p = controller.getBean().getPayments().get(row);
            switch (column) {
                case 0:// #
                    return p.getPaymentCode();
                case 1:// Name
                    return p.getPaymentName();
                case 2:// Min coin
                    return p.getMinCoin();
                case 3:// Overpay
                    return p.isOverpay();
                default:
                    return "";
            }
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // The payment code in column 0 is read-only. Name, minimum coin and overpay can be
            // edited.
            if (column == 0) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            // Edits go straight into the ServicePayment object inside the bean's list. Column 0
            // and unknown columns are ignored. Nothing here sends them: btnPayment's task calls
            // setPayments with no payment data argument.
            ServicePayment p = controller.getBean().getPayments().get(row);
            switch (column) {
                case 1:// Name
                    p.setPaymentName((String) value);
                    break;
                case 2:// Min coin
                    p.setMinCoin((Float) value);
                    break;
                case 3:// Overpay
                    p.setOverpay((Boolean) value);
                    break;
            }
        }
    };

    /**
     * Model for version 06 devices. It has no name column, so columns 1 and 2 hold the minimum
     * coin and overpay, one index lower than in the 08 model.
     */
    private TableModel paymentTableModel06 = new DefaultTableModel() {

        @Override
        public Class<?> getColumnClass(int column) {
            switch (column) {
                case 0:// #
                    return Integer.class;
                case 1:// Min coins
                    return Float.class;
                case 2:// Overpay
                    return Boolean.class;
                default:
                    return String.class;
            }
        }

        public int getColumnCount() {
            return 3;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:// #
                    return "#";
                case 1:// Min coins
                    return Localization.getString("service.header.payment.min_coin");
                case 2:// Overpay
                    return Localization.getString("service.header.payment.overpay");
                default:
                    return "";
            }
        }

        public int getRowCount() {
            // The same null guard as the 08 model, for the same construction-order reason.
            if (controller == null || controller.getBean() == null || controller.getBean().getPayments() == null) {
                return 0;
            } else {
                return controller.getBean().getPayments().size();
            }
        }

        public Object getValueAt(int row, int column) {
            ServicePayment p = controller.getBean().getPayments().get(row);
            switch (column) {
                case 0:// #
                    return p.getPaymentCode();
                case 1:// Min coin
                    return p.getMinCoin();
                case 2:// Overpay
                    return p.isOverpay();
                default:
                    return "";
            }
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            if (column == 0) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            // Column 1 here is the minimum coin, not the name, so the casts differ from the 08
            // model's at the same index.
            ServicePayment p = controller.getBean().getPayments().get(row);
            switch (column) {
                case 1:// Min coin
                    p.setMinCoin((Float) value);
                    break;
                case 2:// Overpay
                    p.setOverpay((Boolean) value);
                    break;
            }
        }
    };

    /**
     * Checkbox and combo branches update the bean at once, on the event thread. Button branches
     * build a task whose startTask reads the controls when it runs, not when the button is
     * clicked. Each button runs the task through the controller and then calls reloadStatus once
     * runTask returns.
     */
    public void actionPerformed(ActionEvent event) {
        final ServiceBean bean = controller.getBean();
        // Ticked means not a payer, so the validator flag and the label take the "dic" form. The
        // bean flag is stored negated, and the DIC text is checked again under the new rule.
        if (event.getSource() == chkVatPayer) {
            if (chkVatPayer.isSelected()) {
                validatorDic.setPlatcaDph(false);
                lblDic.setText(Localization.getString("service.item.dic") + ":");
            } else {
                validatorDic.setPlatcaDph(true);
                lblDic.setText(Localization.getString("service.item.icdph") + ":");
            }
            bean.setPlatcaDPH(!chkVatPayer.isSelected());
            validatorDic.validate(txtDic);
        } else if (event.getSource() == chkControlTotalAmount) {
            bean.setControlTotalSum(chkControlTotalAmount.isSelected());
        } else if (event.getSource() == chkIsEuro) {
            bean.setEuroMode(chkIsEuro.isSelected());
        } else if (event.getSource() == chkBarCode) {
            bean.setPrintBarCode(chkBarCode.isSelected());
        } else if (event.getSource() == chkDisplay) {
            // Stored negated, matching refreshData: a ticked chkDisplay means isAutomaticDisplay
            // false. Auto-cut below works the same way.
            bean.setAutomaticDisplay(!chkDisplay.isSelected());
        } else if (event.getSource() == chkAutoCut) {
            bean.setAutomaticStrip(!chkAutoCut.isSelected());
        } else if (event.getSource() == chkSafeMode) {
            bean.setSafeMode(chkSafeMode.isSelected());
        } else if (event.getSource() == comboPrinterType) {
            // The combo index is stored, not the parsed number. The number is parsed only when the
            // setup is sent.
            bean.setPrinterType(comboPrinterType.getSelectedIndex());
        } else if (event.getSource() == comboPrinterSpeed) {
            bean.setPrinterWidth(comboPrinterSpeed.getSelectedIndex());
        } else if (event.getSource() == btnDkp) {
            // Every button task follows the same pattern: announce the working message, attach the
            // progress listener to the communication listener, reset its block number and message,
            // make one controller call, set the status icon with the last error as tooltip on
            // failure, then call progressEnded.
            ProgressBarTask task = new ProgressBarTask() {

                public void startTask(ProgressBarTaskListener listener) {
                    String message = Localization.getString("service.message.working") + " ...";
                    listener.progressChanged(message);
                    controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);
                    // Sends the field text as it stands, without validatorDkp. The ICO, DIC and
                    // header tasks below do the same.
                    if (controller.setDkp(txtDkp.getText(), controller.getFmCommunicationListener())) {
                        lblDkpStatus.setIcon(Constant.ICON_SUCCESS);
                        lblDkpStatus.setToolTipText(null);
                    } else {
                        lblDkpStatus.setIcon(Constant.ICON_FAILURE);
                        lblDkpStatus.setToolTipText(controller.getLastError());
                    }
                    listener.progressEnded();
                }

            };
            controller.runTask(task);
            controller.reloadStatus();
        } else if (event.getSource() == btnFiscalization) {
            ProgressBarTask task = new ProgressBarTask() {

                public void startTask(ProgressBarTaskListener listener) {
                    String message = Localization.getString("service.message.working") + " ...";
                    listener.progressChanged(message);
                    controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);
                    // The fiscalization text goes only to the device. It is never stored in the
                    // bean.
                    if (controller.fiscalization(txtFiscalization.getText(),
                            controller.getFmCommunicationListener())) {
                        lblFiscalizationStatus.setIcon(Constant.ICON_SUCCESS);
                        lblFiscalizationStatus.setToolTipText(null);
                    } else {
                        lblFiscalizationStatus.setIcon(Constant.ICON_FAILURE);
                        lblFiscalizationStatus.setToolTipText(controller.getLastError());
                    }
                    listener.progressEnded();
                }

            };
            controller.runTask(task);
            controller.reloadStatus();
        } else if (event.getSource() == btnIco) {
            ProgressBarTask task = new ProgressBarTask() {

                public void startTask(ProgressBarTaskListener listener) {
                    String message = Localization.getString("service.message.working") + " ...";
                    listener.progressChanged(message);
                    controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);
                    if (controller.setIco(txtIco.getText(), controller.getFmCommunicationListener())) {
                        lblIcoStatus.setIcon(Constant.ICON_SUCCESS);
                        lblIcoStatus.setToolTipText(null);
                    } else {
                        lblIcoStatus.setIcon(Constant.ICON_FAILURE);
                        lblIcoStatus.setToolTipText(controller.getLastError());
                    }
                    listener.progressEnded();
                }

            };
            controller.runTask(task);
            controller.reloadStatus();
        } else if (event.getSource() == btnDic) {
            ProgressBarTask task = new ProgressBarTask() {

                public void startTask(ProgressBarTaskListener listener) {
                    String message = Localization.getString("service.message.working") + " ...";
                    listener.progressChanged(message);
                    controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);
                    if (controller.setDic(txtDic.getText(), controller.getFmCommunicationListener())) {
                        lblDicStatus.setIcon(Constant.ICON_SUCCESS);
                        lblDicStatus.setToolTipText(null);
                    } else {
                        lblDicStatus.setIcon(Constant.ICON_FAILURE);
                        lblDicStatus.setToolTipText(controller.getLastError());
                    }
                    listener.progressEnded();
                }

            };
            controller.runTask(task);
            controller.reloadStatus();
        } else if (event.getSource() == btnHeader) {
            ProgressBarTask task = new ProgressBarTask() {

                public void startTask(ProgressBarTaskListener listener) {
                    String message = Localization.getString("service.message.working") + " ...";
                    listener.progressChanged(message);
                    controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);
                    if (controller.setHeader(txtHeader1.getText(),
                            txtHeader2.getText(),
                            txtHeader3.getText(),
                            txtHeader4.getText(),
                            txtHeader5.getText(),
                            txtHeader6.getText(),
                            txtHeaderDoubleChar.getText(),
                            controller.getFmCommunicationListener())) {
                        lblHeaderStatus.setIcon(Constant.ICON_SUCCESS);
                        lblHeaderStatus.setToolTipText(null);
                    } else {
                        lblHeaderStatus.setIcon(Constant.ICON_FAILURE);
                        lblHeaderStatus.setToolTipText(controller.getLastError());
                    }
                    listener.progressEnded();
                }

            };
            controller.runTask(task);
            controller.reloadStatus();
        } else if (event.getSource() == btnPrinter) {
            ProgressBarTask task = new ProgressBarTask() {

                public void startTask(ProgressBarTaskListener listener) {
                    String message = Localization.getString("service.message.working") + " ...";
                    listener.progressChanged(message);
                    controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);
                    // The type number is the text before the first "-" of the selected entry. A
                    // non-numeric prefix is caught below and shown as a failure icon with the
                    // exception message.
                    String[] type = ((String) comboPrinterType.getSelectedItem()).split("-");
                    try {
                        int intType = Integer.parseInt(type[0].trim());
                        // The speed is read from the combo, not from the bean. The two agree
                        // because actionPerformed stores every selection change in the bean.
                        if (controller.setPrinter(intType,
                                comboPrinterSpeed.getSelectedIndex(),
                                controller.getFmCommunicationListener())) {
                            lblPrinterStatus.setIcon(Constant.ICON_SUCCESS);
                            lblPrinterStatus.setToolTipText(null);
                        } else {
                            lblPrinterStatus.setIcon(Constant.ICON_FAILURE);
                            lblPrinterStatus.setToolTipText(controller.getLastError());
                        }
                    } catch (NumberFormatException e) {
                        lblPrinterStatus.setIcon(Constant.ICON_FAILURE);
                        lblPrinterStatus.setToolTipText(e.getMessage());
                    }
                    listener.progressEnded();
                }

            };
            controller.runTask(task);
            controller.reloadStatus();
        } else if (event.getSource() == btnTime) {
            ProgressBarTask task = new ProgressBarTask() {

                public void startTask(ProgressBarTaskListener listener) {
                    String message = Localization.getString("service.message.working") + " ...";
                    listener.progressChanged(message);
                    controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);
                    if (controller.setTime(System.currentTimeMillis(), controller.getFmCommunicationListener())) {
                        lblTimeStatus.setIcon(Constant.ICON_SUCCESS);
                        lblTimeStatus.setToolTipText(null);
                    } else {
                        lblTimeStatus.setIcon(Constant.ICON_FAILURE);
                        lblTimeStatus.setToolTipText(controller.getLastError());
                    }
                    listener.progressEnded();
                }

            };
            controller.runTask(task);
            controller.reloadStatus();
        } else if (event.getSource() == btnEuro) {
            ProgressBarTask task = new ProgressBarTask() {

                public void startTask(ProgressBarTaskListener listener) {
                    String message = Localization.getString("service.message.working") + " ...";
                    listener.progressChanged(message);
                    controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);
                    // A rate that fails validation skips the device call entirely and shows the
                    // failure icon with no tooltip, since there is no controller error to show.
                    if (validatorEuro.validate(txtEuro)) {
                        if (controller.setEuro(txtEuro.getText(), controller.getFmCommunicationListener())) {
                            lblEuroStatus.setIcon(Constant.ICON_SUCCESS);
                            lblEuroStatus.setToolTipText(null);
                        } else {
                            lblEuroStatus.setIcon(Constant.ICON_FAILURE);
                            lblEuroStatus.setToolTipText(controller.getLastError());
                        }
                    } else {
                        lblEuroStatus.setIcon(Constant.ICON_FAILURE);
                        lblEuroStatus.setToolTipText(null);
                    }
                    listener.progressEnded();
                }

            };
            controller.runTask(task);
            controller.reloadStatus();
        } else if (event.getSource() == btnVatA) {
            ProgressBarTask task = new ProgressBarTask() {

                public void startTask(ProgressBarTaskListener listener) {
                    String message = Localization.getString("service.message.working") + " ...";
                    listener.progressChanged(message);
                    controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);
                    // The rate text and the enabled flag both come from the controls. The same
                    // pattern repeats for VAT B to E.
                    if (validatorVatA.validate(txtVatA)) {
                        if (controller.setVat('A',
                                txtVatA.getText(),
                                chkVatA.isSelected(),
                                controller.getFmCommunicationListener())) {
                            lblVatAStatus.setIcon(Constant.ICON_SUCCESS);
                            lblVatAStatus.setToolTipText(null);
                        } else {
                            lblVatAStatus.setIcon(Constant.ICON_FAILURE);
                            lblVatAStatus.setToolTipText(controller.getLastError());
                        }
                    } else {
                        lblVatAStatus.setIcon(Constant.ICON_FAILURE);
                        lblVatAStatus.setToolTipText(null);
                    }
                    listener.progressEnded();
                }

            };
            controller.runTask(task);
            controller.reloadStatus();
        } else if (event.getSource() == btnVatB) {
            ProgressBarTask task = new ProgressBarTask() {

                public void startTask(ProgressBarTaskListener listener) {
                    String message = Localization.getString("service.message.working") + " ...";
                    listener.progressChanged(message);
                    controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);
                    if (validatorVatB.validate(txtVatB)) {
                        if (controller.setVat('B',
                                txtVatB.getText(),
                                chkVatB.isSelected(),
                                controller.getFmCommunicationListener())) {
                            lblVatBStatus.setIcon(Constant.ICON_SUCCESS);
                            lblVatBStatus.setToolTipText(null);
                        } else {
                            lblVatBStatus.setIcon(Constant.ICON_FAILURE);
                            lblVatBStatus.setToolTipText(controller.getLastError());
                        }
                    } else {
                        lblVatBStatus.setIcon(Constant.ICON_FAILURE);
                        lblVatBStatus.setToolTipText(null);
                    }
                    listener.progressEnded();
                }

            };
            controller.runTask(task);
            controller.reloadStatus();
        } else if (event.getSource() == btnVatC) {
            ProgressBarTask task = new ProgressBarTask() {

                public void startTask(ProgressBarTaskListener listener) {
                    String message = Localization.getString("service.message.working") + " ...";
                    listener.progressChanged(message);
                    controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);
                    if (validatorVatC.validate(txtVatC)) {
                        if (controller.setVat('C',
                                txtVatC.getText(),
                                chkVatC.isSelected(),
                                controller.getFmCommunicationListener())) {
                            lblVatCStatus.setIcon(Constant.ICON_SUCCESS);
                            lblVatCStatus.setToolTipText(null);
                        } else {
                            lblVatCStatus.setIcon(Constant.ICON_FAILURE);
                            lblVatCStatus.setToolTipText(controller.getLastError());
                        }
                    } else {
                        lblVatCStatus.setIcon(Constant.ICON_FAILURE);
                        lblVatCStatus.setToolTipText(null);
                    }
                    listener.progressEnded();
                }

            };
            controller.runTask(task);
            controller.reloadStatus();
        } else if (event.getSource() == btnVatD) {
            ProgressBarTask task = new ProgressBarTask() {

                public void startTask(ProgressBarTaskListener listener) {
                    String message = Localization.getString("service.message.working") + " ...";
                    listener.progressChanged(message);
                    controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);
                    if (validatorVatD.validate(txtVatD)) {
                        if (controller.setVat('D',
                                txtVatD.getText(),
                                chkVatD.isSelected(),
                                controller.getFmCommunicationListener())) {
                            lblVatDStatus.setIcon(Constant.ICON_SUCCESS);
                            lblVatDStatus.setToolTipText(null);
                        } else {
                            lblVatDStatus.setIcon(Constant.ICON_FAILURE);
                            lblVatDStatus.setToolTipText(controller.getLastError());
                        }
                    } else {
                        lblVatDStatus.setIcon(Constant.ICON_FAILURE);
                        lblVatDStatus.setToolTipText(null);
                    }
                    listener.progressEnded();
                }

            };
            controller.runTask(task);
            controller.reloadStatus();
        } else if (event.getSource() == btnVatE) {
            ProgressBarTask task = new ProgressBarTask() {

                public void startTask(ProgressBarTaskListener listener) {
                    String message = Localization.getString("service.message.working") + " ...";
                    listener.progressChanged(message);
                    controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);
                    if (validatorVatE.validate(txtVatE)) {
                        if (controller.setVat('E',
                                txtVatE.getText(),
                                chkVatE.isSelected(),
                                controller.getFmCommunicationListener())) {
                            lblVatEStatus.setIcon(Constant.ICON_SUCCESS);
                            lblVatEStatus.setToolTipText(null);
                        } else {
                            lblVatEStatus.setIcon(Constant.ICON_FAILURE);
                            lblVatEStatus.setToolTipText(controller.getLastError());
                        }
                    } else {
                        lblVatEStatus.setIcon(Constant.ICON_FAILURE);
                        lblVatEStatus.setToolTipText(null);
                    }
                    listener.progressEnded();
                }

            };
            controller.runTask(task);
            controller.reloadStatus();
        } else if (event.getSource() == btnAdditionalHeader) {
            ProgressBarTask task = new ProgressBarTask() {

                public void startTask(ProgressBarTaskListener listener) {
                    String message = Localization.getString("service.message.working") + " ...";
                    listener.progressChanged(message);
                    controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);
                    if (controller.setAdditionalHeader(txtAdditionalHeader.getText(),
                            controller.getFmCommunicationListener())) {
                        lblAdditionalHeaderStatus.setIcon(Constant.ICON_SUCCESS);
                        lblAdditionalHeaderStatus.setToolTipText(null);
                    } else {
                        lblAdditionalHeaderStatus.setIcon(Constant.ICON_FAILURE);
                        lblAdditionalHeaderStatus.setToolTipText(controller.getLastError());
                    }
                    listener.progressEnded();
                }

            };
            controller.runTask(task);
            controller.reloadStatus();
        } else if (event.getSource() == btnAdditionalFooter) {
            ProgressBarTask task = new ProgressBarTask() {

                public void startTask(ProgressBarTaskListener listener) {
                    String message = Localization.getString("service.message.working") + " ...";
                    listener.progressChanged(message);
                    controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);
                    if (controller.setAdditionalFooter(txtAdditionalFooter.getText(),
                            controller.getFmCommunicationListener())) {
                        lblAdditionalFooterStatus.setIcon(Constant.ICON_SUCCESS);
                        lblAdditionalFooterStatus.setToolTipText(null);
                    } else {
                        lblAdditionalFooterStatus.setIcon(Constant.ICON_FAILURE);
                        lblAdditionalFooterStatus.setToolTipText(controller.getLastError());
                    }
                    listener.progressEnded();
                }

            };
            controller.runTask(task);
            controller.reloadStatus();
        } else if (event.getSource() == btnParam) {
            ProgressBarTask task = new ProgressBarTask() {

                public void startTask(ProgressBarTaskListener listener) {
                    String message = Localization.getString("service.message.working") + " ...";
                    listener.progressChanged(message);
                    controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);
                    // The checkbox states are sent as they are. Since the VAT payer, display and
                    // auto-cut boxes already carry the inverted meaning, the device gets the same
                    // values that installFm derives from the bean.
                    if (controller.setParameter(0, chkVatPayer.isSelected(), controller.getFmCommunicationListener())) {
                        lblVatPayerStatus.setIcon(Constant.ICON_SUCCESS);
                        lblVatPayerStatus.setToolTipText(null);
                    } else {
                        lblVatPayerStatus.setIcon(Constant.ICON_FAILURE);
                        lblVatPayerStatus.setToolTipText(controller.getLastError());
                    }
                    if (controller.setParameter(1, chkControlTotalAmount.isSelected(), controller.getFmCommunicationListener())) {
                        lblControlTotalAmountStatus.setIcon(Constant.ICON_SUCCESS);
                        lblControlTotalAmountStatus.setToolTipText(null);
                    } else {
                        lblControlTotalAmountStatus.setIcon(Constant.ICON_FAILURE);
                        lblControlTotalAmountStatus.setToolTipText(controller.getLastError());
                    }
                    if (controller.setParameter(2, chkIsEuro.isSelected(), controller.getFmCommunicationListener())) {
                        lblIsEuroStatus.setIcon(Constant.ICON_SUCCESS);
                        lblIsEuroStatus.setToolTipText(null);
                    } else {
                        lblIsEuroStatus.setIcon(Constant.ICON_FAILURE);
                        lblIsEuroStatus.setToolTipText(controller.getLastError());
                    }
                    if (controller.setParameter(3, chkBarCode.isSelected(), controller.getFmCommunicationListener())) {
                        lblBarCodeStatus.setIcon(Constant.ICON_SUCCESS);
                        lblBarCodeStatus.setToolTipText(null);
                    } else {
                        lblBarCodeStatus.setIcon(Constant.ICON_FAILURE);
                        lblBarCodeStatus.setToolTipText(controller.getLastError());
                    }
                    if (controller.setParameter(4, chkDisplay.isSelected(), controller.getFmCommunicationListener())) {
                        lblDisplayStatus.setIcon(Constant.ICON_SUCCESS);
                        lblDisplayStatus.setToolTipText(null);
                    } else {
                        lblDisplayStatus.setIcon(Constant.ICON_FAILURE);
                        lblDisplayStatus.setToolTipText(controller.getLastError());
                    }
                    if (controller.setParameter(5, chkAutoCut.isSelected(), controller.getFmCommunicationListener())) {
                        lblAutoCutStatus.setIcon(Constant.ICON_SUCCESS);
                        lblAutoCutStatus.setToolTipText(null);
                    } else {
                        lblAutoCutStatus.setIcon(Constant.ICON_FAILURE);
                        lblAutoCutStatus.setToolTipText(controller.getLastError());
                    }
                    if (controller.setParameter(6, chkSafeMode.isSelected(), controller.getFmCommunicationListener())) {
                        lblSafeModeStatus.setIcon(Constant.ICON_SUCCESS);
                        lblSafeModeStatus.setToolTipText(null);
                    } else {
                        lblSafeModeStatus.setIcon(Constant.ICON_FAILURE);
                        lblSafeModeStatus.setToolTipText(controller.getLastError());
                    }
                    listener.progressEnded();
                }

            };
            controller.runTask(task);
            controller.reloadStatus();
        } else if (event.getSource() == btnPayment) {
            ProgressBarTask task = new ProgressBarTask() {

                public void startTask(ProgressBarTaskListener listener) {
                    String message = Localization.getString("service.message.working") + " ...";
                    listener.progressChanged(message);
                    controller.getFmCommunicationListener().setProgressBarTaskListener(listener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);
                    // Only the listener is passed. The table edits were already written into the
                    // bean's payment objects by the table model.
                    if (controller.setPayments(controller.getFmCommunicationListener())) {
                        lblPaymentStatus.setIcon(Constant.ICON_SUCCESS);
                        lblPaymentStatus.setToolTipText(null);
                    } else {
                        lblPaymentStatus.setIcon(Constant.ICON_FAILURE);
                        lblPaymentStatus.setToolTipText(controller.getLastError());
                    }
                    listener.progressEnded();
                }

            };
            controller.runTask(task);
            controller.reloadStatus();
        } else if (event.getSource() == chkVatA) {
            // Only the rate field's enabled state changes here. The VAT button task reads this
            // checkbox directly, while installFm uses the bean's own enabled flag.
            txtVatA.setEnabled(chkVatA.isSelected());
        } else if (event.getSource() == chkVatB) {
            txtVatB.setEnabled(chkVatB.isSelected());
        } else if (event.getSource() == chkVatC) {
            txtVatC.setEnabled(chkVatC.isSelected());
        } else if (event.getSource() == chkVatD) {
            txtVatD.setEnabled(chkVatD.isSelected());
        } else if (event.getSource() == chkVatE) {
            txtVatE.setEnabled(chkVatE.isSelected());
        }
    }

    public void componentMoved(ComponentEvent event) {
    }

    public void componentResized(ComponentEvent event) {
    }

    /**
     * The first tick, and so the first clock text, comes about one second after the panel is
     * shown.
     */
    public void componentShown(ComponentEvent event) {
        timer.start();
    }

    public void componentHidden(ComponentEvent event) {
        // Stopping the timer on hide keeps it from updating a panel that is not visible.
        timer.stop();
    }

    public void focusGained(FocusEvent event) {
    }

    /**
     * Commits a field's text to the bean only when its validator accepts it. Rejected text stays
     * in the field while the bean keeps its previous value, and installFm then sends that older
     * value.
     */
    public void focusLost(FocusEvent event) {
        ServiceBean bean = controller.getBean();
        if (event.getSource() == txtDkp) {
            if (validatorDkp.validate(txtDkp)) {
                bean.setDkp(txtDkp.getText());
            }
        } else if (event.getSource() == txtIco) {
            if (validatorIco.validate(txtIco)) {
                bean.setIco(txtIco.getText());
            }
        } else if (event.getSource() == txtDic) {
            if (validatorDic.validate(txtDic)) {
                bean.setDic(txtDic.getText());
            }
        } else if (event.getSource() == txtHeader1) {
            if (validatorHeader1.validate(txtHeader1)) {
                bean.setHeader1(txtHeader1.getText());
            }
        } else if (event.getSource() == txtHeader2) {
            if (validatorHeader2.validate(txtHeader2)) {
                bean.setHeader2(txtHeader2.getText());
            }
        } else if (event.getSource() == txtHeader3) {
            if (validatorHeader3.validate(txtHeader3)) {
                bean.setHeader3(txtHeader3.getText());
            }
        } else if (event.getSource() == txtHeader4) {
            if (validatorHeader4.validate(txtHeader4)) {
                bean.setHeader4(txtHeader4.getText());
            }
        } else if (event.getSource() == txtHeader5) {
            if (validatorHeader5.validate(txtHeader5)) {
                bean.setHeader5(txtHeader5.getText());
            }
        } else if (event.getSource() == txtHeader6) {
            if (validatorHeader6.validate(txtHeader6)) {
                bean.setHeader6(txtHeader6.getText());
            }
        } else if (event.getSource() == txtHeaderDoubleChar) {
            // The double-size character and the two text areas are stored without any validation.
            bean.setHeaderDoubleSizeChar(txtHeaderDoubleChar.getText());
        } else if (event.getSource() == txtAdditionalHeader) {
            bean.setAdditionalHeader(txtAdditionalHeader.getText());
        } else if (event.getSource() == txtAdditionalFooter) {
            bean.setAdditionalFooter(txtAdditionalFooter.getText());
        } else if (event.getSource() == txtEuro) {
            // The rate is stored as the float value of sk.tallemex.math.Number parsed from the
            // text.
            if (validatorEuro.validate(txtEuro)) {
                Number euro = new Number(txtEuro.getText());
                bean.setEuro(euro.floatValue());
            }
        } else if (event.getSource() == txtVatA) {
            // Even after the validator accepts the text, Number may still throw
            // NumberFormatException. In that case the rate is cleared to null, which installFm
            // sends as an empty string. The same rule applies to VAT B to E below.
            if (validatorVatA.validate(txtVatA)) {
                try {
                    Number vat = new Number(txtVatA.getText());
                    bean.setVatA(vat.intValue());
                } catch (NumberFormatException e) {
                    bean.setVatA(null);
                }
            }
        } else if (event.getSource() == txtVatB) {
            if (validatorVatB.validate(txtVatB)) {
                try {
                    Number vat = new Number(txtVatB.getText());
                    bean.setVatB(vat.intValue());
                } catch (NumberFormatException e) {
                    bean.setVatB(null);
                }
            }
        } else if (event.getSource() == txtVatC) {
            if (validatorVatC.validate(txtVatC)) {
                try {
                    Number vat = new Number(txtVatC.getText());
                    bean.setVatC(vat.intValue());
                } catch (NumberFormatException e) {
                    bean.setVatC(null);
                }
            }
        } else if (event.getSource() == txtVatD) {
            if (validatorVatD.validate(txtVatD)) {
                try {
                    Number vat = new Number(txtVatD.getText());
                    bean.setVatD(vat.intValue());
                } catch (NumberFormatException e) {
                    bean.setVatD(null);
                }
            }
        } else if (event.getSource() == txtVatE) {
            if (validatorVatE.validate(txtVatE)) {
                try {
                    Number vat = new Number(txtVatE.getText());
                    bean.setVatE(vat.intValue());
                } catch (NumberFormatException e) {
                    bean.setVatE(null);
                }
            }
        }
    }
}
