/*
 * Builds a Swing service panel for exercising a device through ServiceController: opening the
 * selling day, printing a receipt from typed command lines, driving two customer displays, sending
 * escape sequences, and setting barcode and print-column options. The constructor stores the
 * controller and lays out ten bordered sub-panels at fixed pixel positions. refreshData fills the
 * choice lists and a sample receipt, and enableFields switches controls on according to connection
 * state and device version. Every button reports to actionPerformed. All but btnOpenParagon wrap
 * their device work in a ProgressBarTask, pass it to controller.runTask, then call
 * controller.reloadStatus. Each task shows a success or failure icon, with controller.getLastError
 * as the tooltip, in the status label next to its control.
 */
package sk.tallemex.pegas06.service.ui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import sk.tallemex.pegas06.service.Constant;
import sk.tallemex.pegas06.service.ProgressBarTask;
import sk.tallemex.pegas06.service.ProgressBarTaskListener;
import sk.tallemex.pegas06.service.ServiceBean;
import sk.tallemex.pegas06.service.ServiceController;
import sk.tallemex.pegas06.service.old.Localization;

/**
 * The panel is its own ActionListener, so a single actionPerformed receives every button and tells
 * them apart by comparing the event source with each button field by identity.
 */
public class ServiceTest extends JPanel implements ActionListener {

    /**
     * Supplies every device operation, the last error text and the version checks. It is assigned
     * only in the constructor and is used unchecked by refreshData, enableFields and every
     * handler, so it must not be null.
     */
    private ServiceController controller;

    /**
     * The field initializers at the bottom of the class run before this body, so every component
     * already exists when initComponents places it. The panel shows empty lists until refreshData
     * is called.
     */
    public ServiceTest(ServiceController controller) {
        this.controller = controller;
        initComponents();
    }

    /**
     * Places each sub-panel with an absolute pos constraint giving left, top, right and bottom
     * edges. The left column runs from x 5 to 385: panel1 and panel7 share the top strip, and
     * panel2 sits below. The right column runs from x 390 to 785 and stacks panel3, panel4,
     * panel8, panel5, panel9, panel6 and panel10 from top to bottom. Each button is registered
     * with this panel as its listener here. Each status label starts with no icon and no tooltip.
     */
    private void initComponents() {
        // Children added with pos are positioned absolutely and take no grid cells, so this outer
        // column and row spec barely shapes the result. The real layout comes from the pos
        // rectangles below.
        setLayout(new MigLayout(
            "",
            // columns
            "[pref!][pref!]",
            // rows
            "[pref!][pref!][pref!]"));

        //======== panel1 ========
        {
            panel1.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
            // With edges 5, 5, 235, 50 the open-day box is 230 pixels wide and 45 high and leaves
            // a 5-pixel gap before panel7 starts at x 240.
            add(panel1, "pos 5px 5px 235px 50px");
            // panel1 is given no MigLayout, so it keeps JPanel's default flow layout: the label,
            // button and status icon simply sit in one row.
            panel1.add(lblOpenDay);
            panel1.add(btnOpenDay);
            btnOpenDay.addActionListener(this);
            lblOpenDayStatus.setIcon(null);
            lblOpenDayStatus.setToolTipText(null);
            panel1.add(lblOpenDayStatus, "width 20:20:20, height 20:20:20");
        }

        //======== panel7 ========
        {
            panel7.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
            // Two fixed columns hold the confirm button and its icon. The trailing growing column
            // takes up the rest of the 145-pixel-wide strip.
            panel7.setLayout(new MigLayout(
            "",
            // columns
            "[pref!][pref!][grow,fill]",
            // rows
            "[pref!]"));
            // panel7 covers x 240 to 385 on the same strip as panel1, so its right edge lines up
            // with panel2 below it.
            add(panel7, "pos 240px 5px 385px 50px");
            panel7.add(btnConfirmNote);
            btnConfirmNote.addActionListener(this);
            lblConfirmNoteStatus.setIcon(null);
            lblConfirmNoteStatus.setToolTipText(null);
            // width 20:20:20 means min:preferred:max, which pins each status label to a fixed 20
            // by 20 box. A status icon appearing or vanishing therefore never shifts its
            // neighbours; every MigLayout status label below uses the same constraint.
            panel7.add(lblConfirmNoteStatus, "width 20:20:20, height 20:20:20");
        }

        //======== panel2 ========
        {
            panel2.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
            // panel2 has five columns: label, a growing field column, and three fixed columns that
            // hold spans, the receipt buttons and the status icons. Of its ten rows only the
            // eighth grows. That is the last of the three rows the receipt editor spans, so extra
            // height goes to the text area.
            panel2.setLayout(new MigLayout(
            "",
            // columns
            "[pref!][grow,fill][pref!][pref!][pref!]",
            // rows
            "[pref!][pref!][pref!][pref!][pref!][pref!][pref!][grow,fill][pref!][pref!]"));
            // panel2 is the largest block: x 5 to 385 and y 55 to 475, directly under panel1 and
            // panel7, and level at the bottom with panel10 on the right.
            add(panel2, "pos 5px 55px 385px 475px");

            //---- lblSellingType ----
            panel2.add(lblSellingType);
            // span 3 lets each setting list cover columns two to four and leaves the fifth for its
            // status icon. The wrap on the icon then starts the next setting row, giving five
            // setting rows before the receipt editor.
            panel2.add(comboSellingType, "span 3");

            //---- lblSellingTypeStatus ----
            lblSellingTypeStatus.setIcon(null);
            lblSellingTypeStatus.setToolTipText(null);
            panel2.add(lblSellingTypeStatus, "width 20:20:20, height 20:20:20, wrap");

            //---- lblCommunicationType ----
            panel2.add(lblCommunicationType);
            panel2.add(comboCommunicationType, "span 3");

            //---- lblCommunicationTypeStatus ----
            lblCommunicationTypeStatus.setIcon(null);
            lblCommunicationTypeStatus.setToolTipText(null);
            panel2.add(lblCommunicationTypeStatus, "width 20:20:20, height 20:20:20, wrap");

            //---- lblParagonType ----
            panel2.add(lblParagonType);
            panel2.add(comboParagonType, "span 3");

            //---- lblParagonTypeStatus ----
            lblParagonTypeStatus.setIcon(null);
            lblParagonTypeStatus.setToolTipText(null);
            panel2.add(lblParagonTypeStatus, "width 20:20:20, height 20:20:20, wrap");

            //---- lblRecapitulationType ----
            panel2.add(lblRecapitulationType);
            panel2.add(comboRecapitulationType, "span 3");

            //---- lblRecapitulationTypeStatus ----
            lblRecapitulationTypeStatus.setIcon(null);
            lblRecapitulationTypeStatus.setToolTipText(null);
            panel2.add(lblRecapitulationTypeStatus, "width 20:20:20, height 20:20:20, wrap");

            //---- lblGraphicalHeader ----
            panel2.add(lblGraphicalHeader);
            panel2.add(comboGraphicalHeader, "span 3");

            //---- lblGraphicalHeaderStatus ----
            lblGraphicalHeaderStatus.setIcon(null);
            lblGraphicalHeaderStatus.setToolTipText(null);
            panel2.add(lblGraphicalHeaderStatus, "width 20:20:20, height 20:20:20, wrap");

            //---- lblParagon ----
            panel2.add(lblParagon, "span 1 3,top");
            // The label spans one column by three rows and the scroll pane three columns by three
            // rows. MigLayout then skips those occupied cells. As a result btnOpenParagon lands in
            // the fifth column of the first editor row, btnPrintParagon in the fifth column of the
            // second, and lblPrintParagonStatus in the fifth column of the third.
            panel2.add(new JScrollPane(txtParagon), "span 3 3, grow");
            panel2.add(btnOpenParagon, "wrap");
            btnOpenParagon.addActionListener(this);
            panel2.add(btnPrintParagon, "wrap");
            btnPrintParagon.addActionListener(this);

            //---- lblPrintParagonStatus ----
            lblPrintParagonStatus.setIcon(null);
            lblPrintParagonStatus.setToolTipText(null);
            // This icon's cell lies in the growing row, so top keeps it against the upper edge,
            // just under the print-items button, instead of centring it in the stretched height.
            panel2.add(lblPrintParagonStatus, "width 20:20:20, height 20:20:20, top, wrap");

            //---- lblGraphicalFooter ----
            panel2.add(lblGraphicalFooter);
            panel2.add(comboGraphicalFooter, "span 3");

            //---- lblGraphicalFooterStatus ----
            lblGraphicalFooterStatus.setIcon(null);
            lblGraphicalFooterStatus.setToolTipText(null);
            panel2.add(lblGraphicalFooterStatus, "width 20:20:20, height 20:20:20, wrap");

            //---- btnPrint ----
            panel2.add(btnPrint, "span 5, center");
            // btnPrint, added with span 5, center, sits alone on the last row of panel2, centred
            // across all five columns under the footer setting.
            btnPrint.addActionListener(this);
        }

        //======== panel3 ========
        {
            panel3.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
            // Four columns let the escape field, the button and the status icon share the last row
            // while the type list and text field span the three right columns.
            panel3.setLayout(new MigLayout(
            "",
            // columns
            "[pref!][grow,fill][pref!][pref!]",
            // rows
            "[pref!][pref!][pref!][pref!]"));
            // panel3 covers x 390 to 785 and y 5 to 95 at the top of the right column.
            add(panel3, "pos 390px 5px 785px 95px");

            //---- lblPrintDisplayType ----
            panel3.add(lblPrintDisplayType);
            panel3.add(comboPrintDisplayType, "span 3,wrap");

            //---- lblPrintDisplayText ----
            panel3.add(lblPrintDisplayText);
            // grow with span 3 stretches the text field across columns two to four, so long
            // display text stays visible.
            panel3.add(txtPrintDisplayText, "grow,span 3, wrap");

            //---- lblPrintDisplayEscapeSeq ----
            panel3.add(lblPrintDisplayEscapeSeq);
            // The escape field is pinned at 100 pixels inside the growing column. The
            // right-aligned button and the status icon fill the two fixed columns after it.
            panel3.add(txtPrintDisplayEscapeSeq, "width 100:100:100");
            panel3.add(btnPrintDisplay, "right");
            btnPrintDisplay.addActionListener(this);

            //---- lblPrintDisplayStatus ----
            lblPrintDisplayStatus.setIcon(null);
            lblPrintDisplayStatus.setToolTipText(null);
            panel3.add(lblPrintDisplayStatus, "width 20:20:20, height 20:20:20, wrap");
        }

        //======== panel8 ========
        {
            panel8.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
            panel8.setLayout(new MigLayout(
            "",
            // columns
            "[pref!][grow,fill][pref!][pref!]",
            // rows
            "[pref!][pref!][pref!]"));
            // panel8 covers y 175 to 270, so on screen it sits between panel4 (100 to 170) and
            // panel5 (275 to 320), even though it is built earlier than panel4.
            add(panel8, "pos 390px 175px 785px 270px");

            //---- lblPrintDisplayType2 ----
            panel8.add(lblPrintDisplayType2);
            panel8.add(comboPrintDisplayType2, "span 3,wrap");

            //---- lblPrintDisplayText2 ----
            panel8.add(lblPrintDisplayText2);
            panel8.add(txtPrintDisplayText2, "grow,span 3, wrap");
            // skip 2 leaves the label and field cells of this row empty, so the button and its
            // icon line up in the two right columns under the text field.
            panel8.add(btnPrintDisplay2, "skip 2, right");
            btnPrintDisplay2.addActionListener(this);

            //---- lblPrintDisplayStatus2 ----
            lblPrintDisplayStatus2.setIcon(null);
            lblPrintDisplayStatus2.setToolTipText(null);
            panel8.add(lblPrintDisplayStatus2, "width 20:20:20, height 20:20:20, wrap");
        }

        //======== panel4 ========
        {
            panel4.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
            panel4.setLayout(new MigLayout(
            "",
            // columns
            "[pref!][grow,fill][pref!][pref!]",
            // rows
            "[pref!][pref!][pref!]"));
            // panel4 covers y 100 to 170, directly under panel3, with the same column spec so its
            // fields align with the print-display fields above.
            add(panel4, "pos 390px 100px 785px 170px");

            //---- lblClearDisplayType ----
            panel4.add(lblClearDisplayType);
            panel4.add(comboClearDisplayType, "span 3,wrap");

            //---- lblClearDisplayEscapeSeq ----
            panel4.add(lblClearDisplayEscapeSeq);
            panel4.add(txtClearDisplayEscapeSeq, "width 100:100:100");
            panel4.add(btnClearDisplay, "right");
            btnClearDisplay.addActionListener(this);

            //---- lblClearDisplayStatus ----
            lblClearDisplayStatus.setIcon(null);
            lblClearDisplayStatus.setToolTipText(null);
            panel4.add(lblClearDisplayStatus, "width 20:20:20, height 20:20:20, wrap");
        }

        //======== panel5 ========
        {
            panel5.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
            panel5.setLayout(new MigLayout(
            "",
            // columns
            "[pref!][grow,fill][pref!][pref!]",
            // rows
            "[pref!]"));
            // panel5 covers y 275 to 320, a single row: label, escape list, button and icon.
            add(panel5, "pos 390px 275px 785px 320px");

            //---- lblEscapeSequence ----
            panel5.add(lblEscapeSequence);
            // The escape list falls into the growing second column, so it takes whatever width the
            // label, button and icon leave.
            panel5.add(comboEscapeSequence);
            panel5.add(btnEscapeSequence);
            btnEscapeSequence.addActionListener(this);

            //---- lblEscapeSequenceStatus ----
            lblEscapeSequenceStatus.setIcon(null);
            lblEscapeSequenceStatus.setToolTipText(null);
            panel5.add(lblEscapeSequenceStatus, "width 20:20:20, height 20:20:20, wrap");
        }

        //======== panel6 ========
        {
            panel6.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
            panel6.setLayout(new MigLayout(
            "",
            // columns
            "[pref!][pref!][pref!][pref!][grow,fill]",
            // rows
            "[pref!]"));
            // panel6 covers y 375 to 420. It sits below panel9 (325 to 370), which is built after
            // it, and holds the copy and cancel buttons each followed by its icon.
            add(panel6, "pos 390px 375px 785px 420px");

            //---- btnParagonCopy ----
            panel6.add(btnParagonCopy);
            btnParagonCopy.addActionListener(this);

            //---- lblParagonCopyStatus ----
            lblParagonCopyStatus.setIcon(null);
            lblParagonCopyStatus.setToolTipText(null);
            panel6.add(lblParagonCopyStatus, "width 20:20:20, height 20:20:20");

            //---- btnParagonDestroy ----
            panel6.add(btnParagonDestroy);
            btnParagonDestroy.addActionListener(this);

            //---- lblParagonDestroyStatus ----
            lblParagonDestroyStatus.setIcon(null);
            lblParagonDestroyStatus.setToolTipText(null);
            panel6.add(lblParagonDestroyStatus, "width 20:20:20, height 20:20:20");
        }

        //======== panel9 ========
        {
            panel9.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
            panel9.setLayout(new MigLayout(
            "",
            // columns
            "[pref!][grow,fill][pref!][pref!]",
            // rows
            "[pref!]"));
            // panel9 covers y 325 to 370 and mirrors panel5: label, barcode list in the growing
            // column, button and icon.
            add(panel9, "pos 390px 325px 785px 370px");

            //---- lblSetupBarcode ----
            panel9.add(lblSetupBarcode);
            panel9.add(comboSetupBarcode);
            panel9.add(btnSetupBarcode);
            btnSetupBarcode.addActionListener(this);

            //---- lblSetupBarcodeStatus ----
            lblSetupBarcodeStatus.setIcon(null);
            lblSetupBarcodeStatus.setToolTipText(null);
            panel9.add(lblSetupBarcodeStatus, "width 20:20:20, height 20:20:20, wrap");
        }

        //======== panel10 ========
        {
            panel10.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
            panel10.setLayout(new MigLayout(
            "",
            // columns
            "[pref!][pref!][pref!][pref!][grow,fill]",
            // rows
            "[pref!]"));
            // panel10 covers y 425 to 475 and ends level with panel2's bottom edge. Its label,
            // list, button and icon take four fixed columns, and the growing fifth column stays
            // empty.
            add(panel10, "pos 390px 425px 785px 475px");
            panel10.add(lblPrnColumns);
            panel10.add(comboPrnColumns);
            panel10.add(btnPrnColumns);
            btnPrnColumns.addActionListener(this);

            //---- lblPrnColumnsStatus ----
            lblPrnColumnsStatus.setIcon(null);
            lblPrnColumnsStatus.setToolTipText(null);
            panel10.add(lblPrnColumnsStatus, "width 20:20:20, height 20:20:20");
        }
    }

    /**
     * Resets the form to defaults. Each list gets a fresh model, which also selects its first
     * entry, and txtParagon is overwritten with a sample receipt, so anything typed there is lost.
     * In the receipt lists the leading number of each entry equals its index, which lets the print
     * handler send getSelectedIndex as the code. Only the receipt-group and confirm-note status
     * icons are cleared here. The open-day, display, escape, barcode, column, copy and cancel
     * icons keep their last result.
     */
    public void refreshData() {
        controller.getBean();

        // The communication list holds a single entry, so paragonBegin can only ever receive 0 for
        // it.
        comboCommunicationType.setModel(new DefaultComboBoxModel<String>(new String[] {"0 - riadkový"}));
        comboParagonType.setModel(new DefaultComboBoxModel<String>(new String[] {"0 - kladný bloček", "1 - záporný bloček"}));
        comboRecapitulationType.setModel(new DefaultComboBoxModel<String>(new String[] {"0 - skrátená", "1 - plná"}));
        comboGraphicalHeader.setModel(new DefaultComboBoxModel<String>(new String[] {"0 - bez hlavičky", "1 - hlavička 1", "2 - hlavička 2", "3 - hlavička 3", "4 - hlavička 4", "5 - hlavička 5", "6 - hlavička 6"}));
        comboGraphicalFooter.setModel(new DefaultComboBoxModel<String>(new String[] {"0 - bez pätičky", "1 - pätička 1", "2 - pätička 2", "3 - pätička 3", "4 - pätička 4", "5 - pätička 5", "6 - pätička 6"}));

        // Each line is one command that the print buttons send through executeCommand in order.
        // The sample has eight lines: two text lines, five item lines and a payment line, each a
        // keyword and colon followed by comma-separated values.
        txtParagon.setText("Preline:Fajnove cerstve pecivo ako je tento\n" +
                "Postline:Dostanete len u nas\n" +
                "ItemSale:1,Rohlik,20,A,20,1,ks\n" +
                "ItemSale:2,Mlieko,30,A,2,15,ks\n" +
                "ItemSale:2,Vajcia,15,A,5,3,ks\n" +
                "ItemSale:4,Pivo,34,A,2,17,ks\n" +
                "ItemSale:5,Sunka,19.9,A,19.9,1,ks\n" +
                "Payment:6,16,20,500,0,Hotovost");

        comboPrintDisplayType.setModel(new DefaultComboBoxModel<String>(new String[] {"0 - nešpecifikovaný", "1 - ESC/POS 2x20 znakov (CP852)"}));
        comboPrintDisplayType2.setModel(new DefaultComboBoxModel<String>(new String[] {"1 - ESC/POS (CP852)"}));
        comboClearDisplayType.setModel(new DefaultComboBoxModel<String>(new String[] {"0 - nešpecifikovaný", "1 - ESC/POS 2x20 znakov (CP852)"}));
        // Each entry carries a sequence before " - " and a caption after it. The escape handler
        // sends only the part before, so choosing the third entry sends "~1D~56~42~90".
        comboEscapeSequence.setModel(new DefaultComboBoxModel<String>(new String[] {
                "~1B~70~00~20~80 - Zásuvka 1",
                "~1B~70~01~20~80 - Zásuvka 2",
                "~1D~56~42~90 - Orez papiera"
        }));
        // The list starts empty and is made editable, so the parameters passed to setBarcodeParams
        // are whatever text the user types into it.
        comboSetupBarcode.setModel(new DefaultComboBoxModel<String>(new String[] {
        }));
        comboSetupBarcode.setEditable(true);

        // The selling-type list depends on the device version. Version 06 offers codes 0 to 3 and
        // keeps the first entry selected. Version 08 offers 0 to 8, preselects index 4, and is the
        // only case that fills the print-column list. If neither check holds, both lists keep the
        // model they already had.
        if (controller.isVersion06()) {
            comboSellingType.setModel(new DefaultComboBoxModel<String>(new String[] {"0 - maloobchod", "1 - veľkoobchod", "2 - interný doklad", "3 - interný doklad zjednodušený"}));
        } else if (controller.isVersion08()) {
            comboSellingType.setModel(new DefaultComboBoxModel<String>(new String[] {"0 - maloobchod", "1 - veľkoobchod", "2 - interný doklad", "3 - interný doklad zjednodušený", "4 - tréningový doklad", "5 - vklad/výber", "6 - interný doklad čistý", "7 - Úhrada pohľadávky - MO", "8 - Úhrada pohľadávky - VO"}));
            // Index 4 is "4 - tréningový doklad", so on a version 08 device a receipt printed from
            // the defaults goes out with selling type 4.
            comboSellingType.setSelectedIndex(4);

            comboPrnColumns.setModel(new DefaultComboBoxModel<String>(new String[] {"0 - 40 normal", "1 - 40 kondenzované", "2 - 56 kondenzované", "3 - 60 kondenzované"}));
        }

        lblSellingTypeStatus.setIcon(null);
        lblSellingTypeStatus.setToolTipText(null);
        lblCommunicationTypeStatus.setIcon(null);
        lblCommunicationTypeStatus.setToolTipText(null);
        lblParagonTypeStatus.setIcon(null);
        lblParagonTypeStatus.setToolTipText(null);
        lblRecapitulationTypeStatus.setIcon(null);
        lblRecapitulationTypeStatus.setToolTipText(null);
        lblGraphicalHeaderStatus.setIcon(null);
        lblGraphicalHeaderStatus.setToolTipText(null);
        lblGraphicalFooterStatus.setIcon(null);
        lblGraphicalFooterStatus.setToolTipText(null);
        lblPrintParagonStatus.setIcon(null);
        lblPrintParagonStatus.setToolTipText(null);
        lblConfirmNoteStatus.setIcon(null);
        lblConfirmNoteStatus.setToolTipText(null);
    }

    /**
     * Disables every device control first, then re-enables by state, so the result depends only on
     * the current connection and version, never on earlier calls. When disconnected everything
     * stays off.
     */
    public void enableFields() {
        btnOpenDay.setEnabled(false);
        comboSellingType.setEnabled(false);
        comboCommunicationType.setEnabled(false);
        comboParagonType.setEnabled(false);
        comboRecapitulationType.setEnabled(false);
        comboGraphicalHeader.setEnabled(false);
        comboGraphicalFooter.setEnabled(false);
        txtParagon.setEnabled(false);
        btnOpenParagon.setEnabled(false);
        btnPrintParagon.setEnabled(false);
        btnPrint.setEnabled(false);
        comboPrintDisplayType.setEnabled(false);
        txtPrintDisplayEscapeSeq.setEnabled(false);
        txtPrintDisplayText.setEnabled(false);
        btnPrintDisplay.setEnabled(false);
        comboPrintDisplayType2.setEnabled(false);
        txtPrintDisplayText2.setEnabled(false);
        btnPrintDisplay2.setEnabled(false);
        comboClearDisplayType.setEnabled(false);
        txtClearDisplayEscapeSeq.setEnabled(false);
        btnClearDisplay.setEnabled(false);
        comboEscapeSequence.setEnabled(false);
        btnEscapeSequence.setEnabled(false);
        comboSetupBarcode.setEnabled(false);
        btnSetupBarcode.setEnabled(false);
        comboPrnColumns.setEnabled(false);
        btnPrnColumns.setEnabled(false);
        btnParagonCopy.setEnabled(false);
        btnParagonDestroy.setEnabled(false);
        btnConfirmNote.setEnabled(false);

        // Connected: the open-day, receipt, first display, clear display, escape, copy and cancel
        // controls come on for any version.
        if (controller.isConnected()) {
            btnOpenDay.setEnabled(true);
            comboSellingType.setEnabled(true);
            comboCommunicationType.setEnabled(true);
            comboParagonType.setEnabled(true);
            comboRecapitulationType.setEnabled(true);
            comboGraphicalHeader.setEnabled(true);
            comboGraphicalFooter.setEnabled(true);
            txtParagon.setEnabled(true);
            btnOpenParagon.setEnabled(true);
            btnPrintParagon.setEnabled(true);
            btnPrint.setEnabled(true);
            comboPrintDisplayType.setEnabled(true);
            txtPrintDisplayEscapeSeq.setEnabled(true);
            txtPrintDisplayText.setEnabled(true);
            btnPrintDisplay.setEnabled(true);
            comboClearDisplayType.setEnabled(true);
            txtClearDisplayEscapeSeq.setEnabled(true);
            btnClearDisplay.setEnabled(true);
            comboEscapeSequence.setEnabled(true);
            btnEscapeSequence.setEnabled(true);
            btnParagonCopy.setEnabled(true);
            btnParagonDestroy.setEnabled(true);

            // Confirm note, the second display, barcode setup and print columns are enabled only
            // on a connected version 08 device, matching refreshData, which fills the print-column
            // list only for that version.
            if (controller.isVersion08()) {
                btnConfirmNote.setEnabled(true);
                comboPrintDisplayType2.setEnabled(true);
                txtPrintDisplayText2.setEnabled(true);
                btnPrintDisplay2.setEnabled(true);
                comboSetupBarcode.setEnabled(true);
                btnSetupBarcode.setEnabled(true);
                comboPrnColumns.setEnabled(true);
                btnPrnColumns.setEnabled(true);
            }
        }
    }

    public void installFm(ServiceBean bean, ProgressBarTaskListener taskListener) {
    }

    /**
     * An event from any component other than the thirteen listed buttons falls through every
     * branch and does nothing. Each task body touches only this panel's fields and the controller,
     * and finishes by calling progressEnded on its listener.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnOpenDay) {
            // The open-day task reports a working message, starts the selling day through
            // sellingDayBegin, and records the outcome on lblOpenDayStatus.
            ProgressBarTask task = new ProgressBarTask() {
                public void startTask(ProgressBarTaskListener taskListener) {
                    String message = Localization.getString("service.message.working") + " ...";
                    taskListener.progressChanged(message);

                    // These three calls point the controller's communication listener at this
                    // task's progress listener, call setBlockNumber(0, 0) and set the text it
                    // shows. Every task below repeats them before its device call, so progress
                    // from one run never goes to an earlier task's listener.
                    controller.getFmCommunicationListener().setProgressBarTaskListener(taskListener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);

                    // On success the status label shows the success icon and its tooltip is
                    // cleared. On failure it shows the failure icon with controller.getLastError
                    // as the tooltip. Every single-call task below follows this same pattern.
                    if (controller.sellingDayBegin(1, controller.getFmCommunicationListener())) {
                        lblOpenDayStatus.setIcon(Constant.ICON_SUCCESS);
                        lblOpenDayStatus.setToolTipText(null);
                    } else {
                        lblOpenDayStatus.setIcon(Constant.ICON_FAILURE);
                        lblOpenDayStatus.setToolTipText(controller.getLastError());
                    }

                    taskListener.progressEnded();
                }
            };
            controller.runTask(task);
            // reloadStatus is called once per press, right after runTask returns. The same pair
            // closes every task branch below.
            controller.reloadStatus();
        } else if (e.getSource() == btnOpenParagon) {
            // openParagon supplies replacement receipt text, and a null result leaves txtParagon
            // unchanged. This branch runs directly, with no task, progress message or status icon.
            String paragon = controller.openParagon();
            if (paragon != null) {
                txtParagon.setText(paragon);
            }
        } else if (e.getSource() == btnPrintParagon) {
            // This task sends the receipt lines on their own, without calling paragonBegin first
            // or paragonEnd afterwards. It is meant for a receipt already opened on the device by
            // other means.
            ProgressBarTask task = new ProgressBarTask() {
                public void startTask(ProgressBarTaskListener taskListener) {
                    lblPrintParagonStatus.setIcon(null);
                    lblPrintParagonStatus.setToolTipText(null);

                    taskListener.progressChanged(Localization.getString("service.message.print_paragon_item") + " ...");

                    // The text is split on \n only. Text holding \r\n therefore keeps a trailing
                    // \r on each line, and the line is sent untrimmed: trim only decides whether
                    // it is skipped.
                    String[] data = txtParagon.getText().split("\n");
                    int position = 0;
                    String lastCommand = "";
                    try {
                        for (int i = 0; i < data.length; i++) {
                            lastCommand = data[i];
                            // Blank and whitespace-only lines are skipped. For "A\n\n  \nB"
                            // exactly two commands go out, "A" then "B".
                            if (!lastCommand.trim().equals("")) {
                                controller.executeCommand(lastCommand);
                                position++;
                            }
                        }

                        lblPrintParagonStatus.setIcon(Constant.ICON_SUCCESS);
                        lblPrintParagonStatus.setToolTipText(null);
                    } catch (Exception ex) {
                        // executeCommand signals failure by throwing, and the first failing line
                        // ends the loop, so later lines are not sent. The tooltip joins the last
                        // error and the failing line with a newline.
                        lblPrintParagonStatus.setIcon(Constant.ICON_FAILURE);
                        lblPrintParagonStatus.setToolTipText(controller.getLastError() + "\n" + lastCommand);
                    }

                    taskListener.progressEnded();
                }
            };
            controller.runTask(task);
            controller.reloadStatus();
        } else if (e.getSource() == btnPrint) {
            // The full receipt task runs four phases in order: paragonBegin with the chosen
            // settings, one executeCommand per line, a read of device variable F11, and paragonEnd
            // with the footer. Failures in the first three phases end with a cancel through
            // destroyParagon, using the number read from F11.
            ProgressBarTask task = new ProgressBarTask() {
                public void startTask(ProgressBarTaskListener taskListener) {
                    // Every receipt-group icon, footer included, is cleared first, so after this
                    // run each one shows only this run's outcome or stays empty for phases that
                    // were never reached.
                    lblSellingTypeStatus.setIcon(null);
                    lblSellingTypeStatus.setToolTipText(null);
                    lblCommunicationTypeStatus.setIcon(null);
                    lblCommunicationTypeStatus.setToolTipText(null);
                    lblParagonTypeStatus.setIcon(null);
                    lblParagonTypeStatus.setToolTipText(null);
                    lblRecapitulationTypeStatus.setIcon(null);
                    lblRecapitulationTypeStatus.setToolTipText(null);
                    lblGraphicalHeaderStatus.setIcon(null);
                    lblGraphicalHeaderStatus.setToolTipText(null);
                    lblPrintParagonStatus.setIcon(null);
                    lblPrintParagonStatus.setToolTipText(null);
                    lblGraphicalFooterStatus.setIcon(null);
                    lblGraphicalFooterStatus.setToolTipText(null);

                    int position = 0;
                    // the selling type code is the number in front of " -"
                    String x = (String) comboSellingType.getSelectedItem();
                    // For "7 - Úhrada pohľadávky - MO", indexOf(" -") is 1, substring(0, 1) is
                    // "7", and parseInt gives 7. Taking the first match keeps later dashes in the
                    // caption from mattering.
                    int sellingType = Integer.parseInt(x.substring(0, x.indexOf(" -")));

                    String message = Localization.getString("service.message.paragon_begin") + " ...";
                    taskListener.progressChanged(message);

                    controller.getFmCommunicationListener().setProgressBarTaskListener(taskListener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);

                    // paragonBegin receives position (still 0 here), the parsed selling type, and
                    // the selected indices of the communication, receipt-type, recapitulation and
                    // header lists as their codes. One call covers all five settings, so success
                    // or failure marks all five icons together.
                    if (controller.paragonBegin(position, sellingType, comboCommunicationType.getSelectedIndex(),
                            comboParagonType.getSelectedIndex(), comboRecapitulationType.getSelectedIndex(),
                            comboGraphicalHeader.getSelectedIndex(), controller.getFmCommunicationListener())) {
                        lblSellingTypeStatus.setIcon(Constant.ICON_SUCCESS);
                        lblSellingTypeStatus.setToolTipText(null);
                        lblCommunicationTypeStatus.setIcon(Constant.ICON_SUCCESS);
                        lblCommunicationTypeStatus.setToolTipText(null);
                        lblParagonTypeStatus.setIcon(Constant.ICON_SUCCESS);
                        lblParagonTypeStatus.setToolTipText(null);
                        lblRecapitulationTypeStatus.setIcon(Constant.ICON_SUCCESS);
                        lblRecapitulationTypeStatus.setToolTipText(null);
                        lblGraphicalHeaderStatus.setIcon(Constant.ICON_SUCCESS);
                        lblGraphicalHeaderStatus.setToolTipText(null);

                        // Between phases only the message and block numbers are reset. The
                        // progress listener set before paragonBegin stays in place for the item,
                        // F11 and close calls.
                        message = Localization.getString("service.message.print_paragon_item") + " ...";
                        taskListener.progressChanged(message);

                        controller.getFmCommunicationListener().setMessage(message);
                        controller.getFmCommunicationListener().setBlockNumber(0, 0);

                        // This is the same skip-blank line loop as the print-items button, but it
                        // runs inside the receipt just opened; position counts the commands sent.
                        String[] data = txtParagon.getText().split("\n");
                        String lastCommand = "";
                        try {
                            for (int i = 0; i < data.length; i++) {
                                lastCommand = data[i];
                                if (!lastCommand.trim().equals("")) {
                                    controller.executeCommand(lastCommand);
                                    position++;
                                }
                            }

                            lblPrintParagonStatus.setIcon(Constant.ICON_SUCCESS);
                            lblPrintParagonStatus.setToolTipText(null);
                            StringBuilder txt = new StringBuilder();
                            // After every line succeeds, F11 is read into txt as
                            // semicolon-separated text, and its fifth field, csv[4], becomes the
                            // number passed to paragonEnd. For "a;b;c;d;12" that is 12. If
                            // getVariable returns false, the receipt is neither closed nor
                            // cancelled here and the task goes straight to progressEnded.
                            if (controller.getVariable("F11", txt, controller.getFmCommunicationListener())) {
                                String[] csv = txt.toString().split(";");

                                message = Localization.getString("service.message.paragon_finish") + " ...";
                                taskListener.progressChanged(message);

                                controller.getFmCommunicationListener().setMessage(message);
                                controller.getFmCommunicationListener().setBlockNumber(0, 0);
                                // The close uses the selected footer index as its code. If it
                                // fails, the footer icon shows the error, and F11 is read again
                                // into a fresh builder so the receipt can be cancelled through
                                // destroyParagon with a fixed reason text.
                                if (controller.paragonEnd(Integer.parseInt(csv[4]), comboGraphicalFooter.getSelectedIndex(), controller.getFmCommunicationListener())) {
                                    lblGraphicalFooterStatus.setIcon(Constant.ICON_SUCCESS);
                                    lblGraphicalFooterStatus.setToolTipText(null);
                                } else {
                                    lblGraphicalFooterStatus.setIcon(Constant.ICON_FAILURE);
                                    lblGraphicalFooterStatus.setToolTipText(controller.getLastError());

                                    txt = new StringBuilder();
                                    if (controller.getVariable("F11", txt, controller.getFmCommunicationListener())) {
                                        csv = txt.toString().split(";");
                                        controller.destroyParagon(Integer.parseInt(csv[4]), "Zrušená tlač", controller.getFmCommunicationListener());
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // Any exception while sending items, or while parsing F11 for the
                            // close, lands here. The item status is marked failed and shows the
                            // last error plus the line being sent, and the receipt named by F11 is
                            // cancelled; an F11 that cannot be parsed names none, and the task still ends.
                            lblPrintParagonStatus.setIcon(Constant.ICON_FAILURE);
                            lblPrintParagonStatus.setToolTipText(controller.getLastError() + "\n" + lastCommand);

                            StringBuilder txt = new StringBuilder();
                            try {
                                if (controller.getVariable("F11", txt, controller.getFmCommunicationListener())) {
                                    String[] csv = txt.toString().split(";");
                                    controller.destroyParagon(Integer.parseInt(csv[4]), "Zrušená tlač", controller.getFmCommunicationListener());
                                }
                            } catch (Exception ex2) {
                            }
                        }
                    } else {
                        // paragonBegin failed, so all five settings show the same error. F11 is
                        // still read so that any receipt it names is cancelled. Exceptions from
                        // that cleanup are swallowed, so progressEnded is still reached.
                        lblSellingTypeStatus.setIcon(Constant.ICON_FAILURE);
                        lblSellingTypeStatus.setToolTipText(controller.getLastError());
                        lblCommunicationTypeStatus.setIcon(Constant.ICON_FAILURE);
                        lblCommunicationTypeStatus.setToolTipText(controller.getLastError());
                        lblParagonTypeStatus.setIcon(Constant.ICON_FAILURE);
                        lblParagonTypeStatus.setToolTipText(controller.getLastError());
                        lblRecapitulationTypeStatus.setIcon(Constant.ICON_FAILURE);
                        lblRecapitulationTypeStatus.setToolTipText(controller.getLastError());
                        lblGraphicalHeaderStatus.setIcon(Constant.ICON_FAILURE);
                        lblGraphicalHeaderStatus.setToolTipText(controller.getLastError());

                        StringBuilder txt = new StringBuilder();
                        try {
                            if (controller.getVariable("F11", txt, controller.getFmCommunicationListener())) {
                                String[] csv = txt.toString().split(";");
                                controller.destroyParagon(Integer.parseInt(csv[4]), "Zrušená tlač", controller.getFmCommunicationListener());
                            }
                        } catch (Exception ex) {
                        }
                    }

                    taskListener.progressEnded();
                }
            };
            controller.runTask(task);
            controller.reloadStatus();
        } else if (e.getSource() == btnParagonCopy) {
            // The copy task calls printParagonCopy, which takes only the communication listener.
            ProgressBarTask task = new ProgressBarTask() {
                public void startTask(ProgressBarTaskListener taskListener) {
                    lblParagonCopyStatus.setIcon(null);
                    lblParagonCopyStatus.setToolTipText(null);

                    String message = Localization.getString("service.message.paragon_copy") + " ...";
                    taskListener.progressChanged(message);

                    controller.getFmCommunicationListener().setProgressBarTaskListener(taskListener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);

                    if (controller.printParagonCopy(controller.getFmCommunicationListener())) {
                        lblParagonCopyStatus.setIcon(Constant.ICON_SUCCESS);
                        lblParagonCopyStatus.setToolTipText(null);
                    } else {
                        lblParagonCopyStatus.setIcon(Constant.ICON_FAILURE);
                        lblParagonCopyStatus.setToolTipText(controller.getLastError());
                    }

                    taskListener.progressEnded();
                }
            };
            controller.runTask(task);
            controller.reloadStatus();
        } else if (e.getSource() == btnParagonDestroy) {
            // The cancel task uses the destroyParagon overload that takes only the listener,
            // unlike the print flow, which passes a number read from F11 and a reason text.
            ProgressBarTask task = new ProgressBarTask() {
                public void startTask(ProgressBarTaskListener taskListener) {
                    lblParagonDestroyStatus.setIcon(null);
                    lblParagonDestroyStatus.setToolTipText(null);

                    String message = Localization.getString("service.message.paragon_destroy") + " ...";
                    taskListener.progressChanged(message);

                    controller.getFmCommunicationListener().setProgressBarTaskListener(taskListener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);

                    if (controller.destroyParagon(controller.getFmCommunicationListener())) {
                        lblParagonDestroyStatus.setIcon(Constant.ICON_SUCCESS);
                        lblParagonDestroyStatus.setToolTipText(null);
                    } else {
                        lblParagonDestroyStatus.setIcon(Constant.ICON_FAILURE);
                        lblParagonDestroyStatus.setToolTipText(controller.getLastError());
                    }

                    taskListener.progressEnded();
                }
            };
            controller.runTask(task);
            controller.reloadStatus();
        } else if (e.getSource() == btnEscapeSequence) {
            ProgressBarTask task = new ProgressBarTask() {
                public void startTask(ProgressBarTaskListener taskListener) {
                    lblEscapeSequenceStatus.setIcon(null);
                    lblEscapeSequenceStatus.setToolTipText(null);

                    String message = Localization.getString("service.message.escape_sequence") + " ...";
                    taskListener.progressChanged(message);

                    controller.getFmCommunicationListener().setProgressBarTaskListener(taskListener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);

                    // Only the text before " - " is sent: "~1B~70~01~20~80 - Zásuvka 2" splits
                    // into sequence and caption, and parts[0] is kept. An item without " - " is
                    // sent whole.
                    String str = (String) comboEscapeSequence.getSelectedItem();
                    String escape;
                    if (str.contains(" - ")) {
                        String[] parts = str.split(" - ");
                        escape = parts[0];
                    } else {
                        escape = str;
                    }

                    if (controller.setEscapeSequence(escape, controller.getFmCommunicationListener())) {
                        lblEscapeSequenceStatus.setIcon(Constant.ICON_SUCCESS);
                        lblEscapeSequenceStatus.setToolTipText(null);
                    } else {
                        lblEscapeSequenceStatus.setIcon(Constant.ICON_FAILURE);
                        lblEscapeSequenceStatus.setToolTipText(controller.getLastError());
                    }

                    taskListener.progressEnded();
                }
            };
            controller.runTask(task);
            controller.reloadStatus();
        } else if (e.getSource() == btnSetupBarcode) {
            ProgressBarTask task = new ProgressBarTask() {
                public void startTask(ProgressBarTaskListener taskListener) {
                    lblSetupBarcodeStatus.setIcon(null);
                    lblSetupBarcodeStatus.setToolTipText(null);

                    String message = Localization.getString("service.message.setup_barcode") + " ...";
                    taskListener.progressChanged(message);

                    controller.getFmCommunicationListener().setProgressBarTaskListener(taskListener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);

                    // Because the list is editable and starts empty, the selected item is the text
                    // the user typed, passed to setBarcodeParams as it stands.
                    String str = (String) comboSetupBarcode.getSelectedItem();

                    if (controller.setBarcodeParams(str, controller.getFmCommunicationListener())) {
                        lblSetupBarcodeStatus.setIcon(Constant.ICON_SUCCESS);
                        lblSetupBarcodeStatus.setToolTipText(null);
                    } else {
                        lblSetupBarcodeStatus.setIcon(Constant.ICON_FAILURE);
                        lblSetupBarcodeStatus.setToolTipText(controller.getLastError());
                    }

                    taskListener.progressEnded();
                }
            };
            controller.runTask(task);
            controller.reloadStatus();
        } else if (e.getSource() == btnPrnColumns) {
            ProgressBarTask task = new ProgressBarTask() {
                public void startTask(ProgressBarTaskListener taskListener) {
                    lblPrnColumnsStatus.setIcon(null);
                    lblPrnColumnsStatus.setToolTipText(null);

                    String message = Localization.getString("service.message.prn_columns") + " ...";
                    taskListener.progressChanged(message);

                    controller.getFmCommunicationListener().setProgressBarTaskListener(taskListener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);

                    // The selected index is sent as the code. "2 - 56 kondenzované" sits at index
                    // 2, so choosing it sends 2.
                    if (controller.setPRNcolumns(comboPrnColumns.getSelectedIndex(), controller.getFmCommunicationListener())) {
                        lblPrnColumnsStatus.setIcon(Constant.ICON_SUCCESS);
                        lblPrnColumnsStatus.setToolTipText(null);
                    } else {
                        lblPrnColumnsStatus.setIcon(Constant.ICON_FAILURE);
                        lblPrnColumnsStatus.setToolTipText(controller.getLastError());
                    }

                    taskListener.progressEnded();
                }
            };
            controller.runTask(task);
            controller.reloadStatus();
        } else if (e.getSource() == btnPrintDisplay2) {
            ProgressBarTask task = new ProgressBarTask() {
                public void startTask(ProgressBarTaskListener taskListener) {
                    lblPrintDisplayStatus2.setIcon(null);
                    lblPrintDisplayStatus2.setToolTipText(null);

                    String message = Localization.getString("service.message.print_display") + " ...";
                    taskListener.progressChanged(message);

                    controller.getFmCommunicationListener().setProgressBarTaskListener(taskListener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);

                    // printDisplay2 receives the selected index of the second display list and the
                    // raw text of its field. This list has no escape field, unlike the first
                    // display.
                    if (controller.printDisplay2(comboPrintDisplayType2.getSelectedIndex(),
                            txtPrintDisplayText2.getText(), controller.getFmCommunicationListener())) {
                        lblPrintDisplayStatus2.setIcon(Constant.ICON_SUCCESS);
                        lblPrintDisplayStatus2.setToolTipText(null);
                    } else {
                        lblPrintDisplayStatus2.setIcon(Constant.ICON_FAILURE);
                        lblPrintDisplayStatus2.setToolTipText(controller.getLastError());
                    }

                    taskListener.progressEnded();
                }
            };
            controller.runTask(task);
            controller.reloadStatus();
        } else if (e.getSource() == btnPrintDisplay) {
            ProgressBarTask task = new ProgressBarTask() {
                public void startTask(ProgressBarTaskListener taskListener) {
                    lblPrintDisplayStatus.setIcon(null);
                    lblPrintDisplayStatus.setToolTipText(null);

                    String message = Localization.getString("service.message.print_display") + " ...";
                    taskListener.progressChanged(message);

                    controller.getFmCommunicationListener().setProgressBarTaskListener(taskListener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);

                    // printDisplay receives the display-type index (0 or 1 with the entries
                    // refreshData sets), then the escape text and the display text, both taken
                    // from their fields unchanged.
                    if (controller.printDisplay(comboPrintDisplayType.getSelectedIndex(),
                            txtPrintDisplayEscapeSeq.getText(), txtPrintDisplayText.getText(), controller.getFmCommunicationListener())) {
                        lblPrintDisplayStatus.setIcon(Constant.ICON_SUCCESS);
                        lblPrintDisplayStatus.setToolTipText(null);
                    } else {
                        lblPrintDisplayStatus.setIcon(Constant.ICON_FAILURE);
                        lblPrintDisplayStatus.setToolTipText(controller.getLastError());
                    }

                    taskListener.progressEnded();
                }
            };
            controller.runTask(task);
            controller.reloadStatus();
        } else if (e.getSource() == btnClearDisplay) {
            ProgressBarTask task = new ProgressBarTask() {
                public void startTask(ProgressBarTaskListener taskListener) {
                    lblClearDisplayStatus.setIcon(null);
                    lblClearDisplayStatus.setToolTipText(null);

                    String message = Localization.getString("service.message.clear_display") + " ...";
                    taskListener.progressChanged(message);

                    controller.getFmCommunicationListener().setProgressBarTaskListener(taskListener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);

                    // clearDisplay receives the display-type index and the raw escape text. It
                    // shares the type numbering with the print-display list but keeps its own
                    // selection.
                    if (controller.clearDisplay(comboClearDisplayType.getSelectedIndex(),
                            txtClearDisplayEscapeSeq.getText(), controller.getFmCommunicationListener())) {
                        lblClearDisplayStatus.setIcon(Constant.ICON_SUCCESS);
                        lblClearDisplayStatus.setToolTipText(null);
                    } else {
                        lblClearDisplayStatus.setIcon(Constant.ICON_FAILURE);
                        lblClearDisplayStatus.setToolTipText(controller.getLastError());
                    }

                    taskListener.progressEnded();
                }
            };
            controller.runTask(task);
            controller.reloadStatus();
        } else if (e.getSource() == btnConfirmNote) {
            ProgressBarTask task = new ProgressBarTask() {
                public void startTask(ProgressBarTaskListener taskListener) {
                    lblConfirmNoteStatus.setIcon(null);
                    lblConfirmNoteStatus.setToolTipText(null);

                    String message = Localization.getString("service.message.confirm_note") + " ...";
                    taskListener.progressChanged(message);

                    controller.getFmCommunicationListener().setProgressBarTaskListener(taskListener);
                    controller.getFmCommunicationListener().setBlockNumber(0, 0);
                    controller.getFmCommunicationListener().setMessage(message);

                    // confirmNote takes only the listener. Its button is enabled only on connected
                    // version 08 devices.
                    if (controller.confirmNote(controller.getFmCommunicationListener())) {
                        lblConfirmNoteStatus.setIcon(Constant.ICON_SUCCESS);
                        lblConfirmNoteStatus.setToolTipText(null);
                    } else {
                        lblConfirmNoteStatus.setIcon(Constant.ICON_FAILURE);
                        lblConfirmNoteStatus.setToolTipText(controller.getLastError());
                    }

                    taskListener.progressEnded();
                }
            };
            controller.runTask(task);
            controller.reloadStatus();
        }
    }

    /**
     * These initializers run before the constructor body, so initComponents, refreshData and the
     * handlers always find the components. Label and button texts are looked up through
     * Localization once, when the panel is built.
     */
    private JPanel panel1 = new JPanel();
    private JLabel lblOpenDay = new JLabel(Localization.getString("service.item.open_day") + ":");
    private JButton btnOpenDay = new JButton(Localization.getString("service.action.setup"));
    /**
     * Every field ending in Status is an icon slot: empty until its control runs, then
     * Constant.ICON_SUCCESS with no tooltip, or Constant.ICON_FAILURE with the last error as the
     * tooltip.
     */
    private JLabel lblOpenDayStatus = new JLabel();
    private JPanel panel2 = new JPanel();
    private JLabel lblSellingType = new JLabel(Localization.getString("service.item.selling_type") + ":");
    /**
     * Entries must start with a number followed by " -", because the print handler parses the
     * selling-type code from the entry text rather than using its index.
     */
    private JComboBox comboSellingType = new JComboBox();
    private JLabel lblSellingTypeStatus = new JLabel();
    private JLabel lblCommunicationType = new JLabel(Localization.getString("service.item.communication_type") + ":");
    private JComboBox comboCommunicationType = new JComboBox();
    private JLabel lblCommunicationTypeStatus = new JLabel();
    private JLabel lblParagonType = new JLabel(Localization.getString("service.item.paragon_type") + ":");
    private JComboBox comboParagonType = new JComboBox();
    private JLabel lblParagonTypeStatus = new JLabel();
    private JLabel lblRecapitulationType = new JLabel(Localization.getString("service.item.recapitulation_type") + ":");
    private JComboBox comboRecapitulationType = new JComboBox();
    private JLabel lblRecapitulationTypeStatus = new JLabel();
    private JLabel lblGraphicalHeader = new JLabel(Localization.getString("service.item.graphical_header") + ":");
    private JComboBox comboGraphicalHeader = new JComboBox();
    private JLabel lblGraphicalHeaderStatus = new JLabel();
    private JLabel lblParagon = new JLabel(Localization.getString("service.item.paragon") + ":");
    /**
     * Holds the receipt as one device command per line. Both print buttons read it when their task
     * runs, so edits take effect on the next press.
     */
    private JTextArea txtParagon = new JTextArea();
    private JButton btnOpenParagon = new JButton("...");
    private JButton btnPrintParagon = new JButton(Localization.getString("service.action.print_paragon_item"));
    private JLabel lblPrintParagonStatus = new JLabel();
    private JLabel lblGraphicalFooter = new JLabel(Localization.getString("service.item.graphical_footer") + ":");
    private JComboBox comboGraphicalFooter = new JComboBox();
    private JLabel lblGraphicalFooterStatus = new JLabel();
    private JButton btnPrint = new JButton(Localization.getString("service.action.print_paragon"));
    private JPanel panel3 = new JPanel();
    private JLabel lblPrintDisplayType = new JLabel(Localization.getString("service.item.display_type") + ":");
    private JComboBox comboPrintDisplayType = new JComboBox();
    private JLabel lblPrintDisplayEscapeSeq = new JLabel(Localization.getString("service.item.escape_sequence") + ":");
    /**
     * The contents are passed unchanged to printDisplay alongside the display text. The same holds
     * for txtClearDisplayEscapeSeq with clearDisplay.
     */
    private JTextField txtPrintDisplayEscapeSeq = new JTextField();
    private JLabel lblPrintDisplayText = new JLabel(Localization.getString("service.item.text") + ":");
    private JTextField txtPrintDisplayText = new JTextField();
    private JButton btnPrintDisplay = new JButton(Localization.getString("service.action.show_display"));
    private JLabel lblPrintDisplayStatus = new JLabel();
    private JPanel panel4 = new JPanel();
    private JLabel lblClearDisplayType = new JLabel(Localization.getString("service.item.display_type") + ":");
    private JComboBox comboClearDisplayType = new JComboBox();
    private JLabel lblClearDisplayEscapeSeq = new JLabel(Localization.getString("service.item.escape_sequence") + ":");
    private JTextField txtClearDisplayEscapeSeq = new JTextField();
    private JButton btnClearDisplay = new JButton(Localization.getString("service.action.clear_display"));
    private JLabel lblClearDisplayStatus = new JLabel();
    private JPanel panel5 = new JPanel();
    private JLabel lblEscapeSequence = new JLabel(Localization.getString("service.item.escape_sequence") + ":");
    /**
     * Not made editable, so once refreshData has run the escape handler only ever sees one of the
     * three listed entries.
     */
    private JComboBox comboEscapeSequence = new JComboBox();
    private JButton btnEscapeSequence = new JButton(Localization.getString("service.action.free_esc"));
    private JLabel lblEscapeSequenceStatus = new JLabel();
    private JPanel panel6 = new JPanel();
    private JButton btnParagonCopy = new JButton(Localization.getString("service.action.paragon_copy"));
    private JLabel lblParagonCopyStatus = new JLabel();
    private JButton btnParagonDestroy = new JButton(Localization.getString("service.action.paragon_destroy"));
    private JLabel lblParagonDestroyStatus = new JLabel();
    private JPanel panel7 = new JPanel();
    private JButton btnConfirmNote = new JButton(Localization.getString("service.action.confirm_note"));
    private JLabel lblConfirmNoteStatus = new JLabel();
    private JPanel panel8 = new JPanel();
    private JLabel lblPrintDisplayType2 = new JLabel(Localization.getString("service.item.display_type") + ":");
    /**
     * refreshData gives this list a single entry, so its getSelectedIndex yields 0.
     */
    private JComboBox comboPrintDisplayType2 = new JComboBox();
    private JLabel lblPrintDisplayText2 = new JLabel(Localization.getString("service.item.text") + ":");
    private JTextField txtPrintDisplayText2 = new JTextField();
    private JButton btnPrintDisplay2 = new JButton(Localization.getString("service.action.show_display_2"));
    private JLabel lblPrintDisplayStatus2 = new JLabel();
    private JPanel panel9 = new JPanel();
    private JLabel lblSetupBarcode = new JLabel(Localization.getString("service.item.set_barcode_param") + ":");
    /**
     * The only list made editable; its empty model means the value sent is always what the user
     * typed.
     */
    private JComboBox comboSetupBarcode = new JComboBox();
    private JButton btnSetupBarcode = new JButton(Localization.getString("service.action.setup"));
    private JLabel lblSetupBarcodeStatus = new JLabel();
    private JPanel panel10 = new JPanel();
    private JButton btnPrnColumns = new JButton(Localization.getString("service.action.setup"));
    private JLabel lblPrnColumns = new JLabel(Localization.getString("service.action.set_prn_columns"));
    /**
     * Filled only for version 08 devices, matching enableFields, which enables this list and its
     * button only in that case.
     */
    private JComboBox comboPrnColumns = new JComboBox();
    private JLabel lblPrnColumnsStatus = new JLabel();
}
