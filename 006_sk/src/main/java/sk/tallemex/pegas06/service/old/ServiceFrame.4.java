package sk.tallemex.pegas06.service.old;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import javax.swing.JOptionPane;

import sk.solnevik.fm.pegas06.Pegas06FMException;

/**
 * Service window for the fiscal device. Each button sends one command and then refreshes the shown
 * device state and mode.
 */
public class ServiceFrame extends javax.swing.JFrame {
    /**
     * Supplies the form values, the device interface, the command utility and the working flag
     * used by the handler.
     */
    private ServiceBean serviceBean;

    private javax.swing.JButton btnAdditionalFooter;
    private javax.swing.JButton btnAdditionalHeader;
    private javax.swing.JButton btnClearDisplay;
    private javax.swing.JButton btnControlCRC;
    private javax.swing.JButton btnDIC;
    private javax.swing.JButton btnDKP;
    private javax.swing.JButton btnDailyMessage;
    private javax.swing.JButton btnDeleteBackup;
    private javax.swing.JButton btnDestroyParagon;
    private javax.swing.JButton btnEuro;
    private javax.swing.JButton btnFreeEsc;
    private javax.swing.JButton btnGetLastParagon;
    private javax.swing.JButton btnGetStructJournalD;
    private javax.swing.JButton btnGetStructJournalN;
    private javax.swing.JButton btnGetStructJournalSN;
    private javax.swing.JButton btnGetVariable;
    private javax.swing.JButton btnGlobalParameter;
    private javax.swing.JButton btnHeader;
    private javax.swing.JButton btnICO;
    private javax.swing.JButton btnMonthlyMessage;
    private javax.swing.JButton btnOpenDay;
    private javax.swing.JButton btnPayment;
    private javax.swing.JButton btnPrintCommands;
    private javax.swing.JButton btnPrintDisplay;
    private javax.swing.JButton btnPrintELJ;
    private javax.swing.JButton btnPrintParagon;
    private javax.swing.JButton btnPrintParagonCopy;
    private javax.swing.JButton btnPrintStructJournalD;
    private javax.swing.JButton btnPrintStructJournalN;
    private javax.swing.JButton btnPrintStructJournalSN;
    private javax.swing.JButton btnSaveELJ;
    private javax.swing.JButton btnServiceMessage;
    private javax.swing.JButton btnTime;
    private javax.swing.JButton btnVatA;
    private javax.swing.JButton btnVatB;
    private javax.swing.JButton btnVatC;
    private javax.swing.JButton btnVatD;
    private javax.swing.JButton btnVatE;
    private javax.swing.JButton btnYearlyMessage;
    private javax.swing.JComboBox comboClearDisplayType;
    private javax.swing.JComboBox comboCommunicationType;
    private javax.swing.JComboBox comboDailyMessage;
    private javax.swing.JComboBox comboDocumentType;
    private javax.swing.JComboBox comboFreeEsc;
    private javax.swing.JComboBox comboGetVariable;
    private javax.swing.JComboBox comboGraphicFooter;
    private javax.swing.JComboBox comboGraphicHeader;
    private javax.swing.JComboBox comboMonthlyMessage;
    private javax.swing.JComboBox comboOpenDay;
    private javax.swing.JComboBox comboParagonType;
    private javax.swing.JComboBox comboPrintDisplayType;
    private javax.swing.JComboBox comboPrintELJ;
    private javax.swing.JComboBox comboRecapitulation;
    private javax.swing.JComboBox comboSaleType;
    private org.jdesktop.swingx.JXDatePicker dateFrom;
    private org.jdesktop.swingx.JXDatePicker dateTo;
    private javax.swing.JLabel lblWorking;
    private javax.swing.JSpinner paragonFrom;
    private javax.swing.JSpinner paragonTo;
    private javax.swing.JSpinner spinControlCRC;
    private javax.swing.JTextField txtClearDisplayEsc;
    private javax.swing.JTextArea txtGetLastParagon;
    private javax.swing.JTextArea txtGetVariable;
    private javax.swing.JTextArea txtParagon;
    private javax.swing.JTextArea txtParagonData;
    private javax.swing.JFormattedTextField txtParagonSN;
    private javax.swing.JTextField txtPrintDisplay;
    private javax.swing.JTextField txtPrintDisplayEsc;
    private javax.swing.JTextField txtSaveELJ;


    /**
     * Every button shares this handler. The device work runs on a new thread so the Swing event
     * thread is not held while the device answers. Passing null as the old value makes
     * firePropertyChange always notify, because the old and new values never compare equal.
     */
    private void btnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnActionPerformed
        lblWorking.setVisible(true);
        serviceBean.setWorking(true);
        firePropertyChange("serviceBean", null, serviceBean);

        // The anonymous thread class can only read final locals, hence this copy.
        final ActionEvent finalEvt = evt;
        Thread thread = new Thread() {
            public void run() {
                try {
                    // Sources are compared by identity. If no button matches, nothing is sent, but
                    // the status is still refreshed.
                    if (finalEvt.getSource() == btnControlCRC) {
                        serviceBean.getFmInterface().verifyCRCElj(1, (Long)spinControlCRC.getValue());
                    } else if (finalEvt.getSource() == btnDKP) {
                        serviceBean.getFmInterface().fiscalization(1, "Pegas006", serviceBean.getDkp());
                    } else if (finalEvt.getSource() == btnICO) {
                        serviceBean.getFmInterface().setICO(1, "Pegas006", serviceBean.getIco());
                    } else if (finalEvt.getSource() == btnDIC) {
                        serviceBean.getFmInterface().setDIC(1, "Pegas006", serviceBean.getDic());
                    } else if (finalEvt.getSource() == btnHeader) {
                        // the double-size marker character is sent to the device as 0x1F
                        serviceBean.getFmInterface().setHeader(1, "Pegas006", 1, serviceBean.getHeader1().replaceAll(serviceBean.getHeaderDoubleSizeChar() + "", "\u001f"));
                        // replaceAll treats the marker as a regular expression, so the marker must
                        // not be a regex metacharacter. The same substitution is applied to all
                        // three header lines, numbered 1 to 3.
                        serviceBean.getFmInterface().setHeader(1, "Pegas006", 2, serviceBean.getHeader2().replaceAll(serviceBean.getHeaderDoubleSizeChar() + "", "\u001f"));
                        serviceBean.getFmInterface().setHeader(1, "Pegas006", 3, serviceBean.getHeader3().replaceAll(serviceBean.getHeaderDoubleSizeChar() + "", "\u001f"));
                    } else if (finalEvt.getSource() == btnTime) {
                        // Sends the current local time as day, month, four-digit year, hour,
                        // minute and second with no separators. For example, 14:07:09 on the 5th
                        // of March becomes "0503", the year, then "140709".
                        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
                        serviceBean.getFmInterface().setDateTime(1, sdf.format(new Date(System.currentTimeMillis())));
                    } else if (finalEvt.getSource() == btnEuro) {
                        // An empty rate sends 0. Otherwise the value is narrowed to float.
                        if (serviceBean.getEuro() == null)
                            serviceBean.getFmInterface().setEuroExchangeRate(1, 0l);
                        else
                            serviceBean.getFmInterface().setEuroExchangeRate(1, serviceBean.getEuro().floatValue());
                    } else if (finalEvt.getSource() == btnVatA) {
                        // An empty rate sends 0.0 with -1 as the last argument. A set rate is
                        // truncated by intValue, so 19.5 sends 19, with 1 as the last argument.
                        if (serviceBean.getVatA() == null)
                            serviceBean.getFmInterface().setVAT(1, "Pegas006", 'A', 0.0d, -1d);
                        else
                            serviceBean.getFmInterface().setVAT(1, "Pegas006", 'A', serviceBean.getVatA().intValue(), 1);
                    } else if (finalEvt.getSource() == btnVatB) {
                        if (serviceBean.getVatB() == null)
                            serviceBean.getFmInterface().setVAT(1, "Pegas006", 'B', 0.0d, -1d);
                        else
                            serviceBean.getFmInterface().setVAT(1, "Pegas006", 'B', serviceBean.getVatB().intValue(), 1);
                    } else if (finalEvt.getSource() == btnVatC) {
                        if (serviceBean.getVatC() == null)
                            serviceBean.getFmInterface().setVAT(1, "Pegas006", 'C', 0.0d, -1d);
                        else
                            serviceBean.getFmInterface().setVAT(1, "Pegas006", 'C', serviceBean.getVatC().intValue(), 1);
                    } else if (finalEvt.getSource() == btnVatD) {
                        if (serviceBean.getVatD() == null)
                            serviceBean.getFmInterface().setVAT(1, "Pegas006", 'D', 0.0d, -1d);
                        else
                            serviceBean.getFmInterface().setVAT(1, "Pegas006", 'D', serviceBean.getVatD().intValue(), 1);
                    } else if (finalEvt.getSource() == btnVatE) {
                        if (serviceBean.getVatE() == null)
                            serviceBean.getFmInterface().setVAT(1, "Pegas006", 'E', 0.0d, -1d);
                        else
                            serviceBean.getFmInterface().setVAT(1, "Pegas006", 'E', serviceBean.getVatE().intValue(), 1);
                    } else if (finalEvt.getSource() == btnGlobalParameter) {
                        // Parameters 0 to 6 are sent one by one, each as 0 or 1. Parameters 0, 4
                        // and 5 are inverted: a true flag sends 0. If one call throws, the later
                        // parameters are not sent.
                        if (serviceBean.isPlatcaDPH())
                            serviceBean.getFmInterface().setParameter(1, "Pegas006", 0, 0);
                        else
                            serviceBean.getFmInterface().setParameter(1, "Pegas006", 0, 1);

                        if (serviceBean.isControlTotalSum())
                            serviceBean.getFmInterface().setParameter(1, "Pegas006", 1, 1);
                        else
                            serviceBean.getFmInterface().setParameter(1, "Pegas006", 1, 0);

                        if (serviceBean.isEuroMode())
                            serviceBean.getFmInterface().setParameter(1, "Pegas006", 2, 1);
                        else
                            serviceBean.getFmInterface().setParameter(1, "Pegas006", 2, 0);

                    	if (serviceBean.isPrintBarCode())
                            serviceBean.getFmInterface().setParameter(1, "Pegas006", 3, 1);
                        else
                            serviceBean.getFmInterface().setParameter(1, "Pegas006", 3, 0);

                        if (serviceBean.isAutomaticDisplay())
                            serviceBean.getFmInterface().setParameter(1, "Pegas006", 4, 0);
                        else
                            serviceBean.getFmInterface().setParameter(1, "Pegas006", 4, 1);

                    	if (serviceBean.isAutomaticStrip())
                            serviceBean.getFmInterface().setParameter(1, "Pegas006", 5, 0);
                        else
                            serviceBean.getFmInterface().setParameter(1, "Pegas006", 5, 1);

                    	if (serviceBean.isSafeMode())
                            serviceBean.getFmInterface().setParameter(1, "Pegas006", 6, 1);
                        else
                            serviceBean.getFmInterface().setParameter(1, "Pegas006", 6, 0);
                    } else if (finalEvt.getSource() == btnAdditionalHeader) {
                        serviceBean.getFmInterface().setAdditionalHeader(1, serviceBean.getAdditionalHeader());
                    } else if (finalEvt.getSource() == btnAdditionalFooter) {
                        serviceBean.getFmInterface().setAdditionalFooter(1, serviceBean.getAdditionalFooter());
                    } else if (finalEvt.getSource() == btnPayment) {
                        List<ServicePayment> payments = serviceBean.getPayments();
                        // Payments are sent in list order. A failure stops the rest of the list
                        // from being sent.
                        for (int i = 0; i < payments.size(); i++) {
                            ServicePayment payment = (ServicePayment) payments.get(i);
                            serviceBean.getFmInterface().setPaymentType(1, payment.getPaymentCode(), payment.getMinCoin(), payment.isOverpay());
                        }
                    } else if (finalEvt.getSource() == btnOpenDay) {
                        String x = (String) comboOpenDay.getSelectedItem();
                        // Items must start with a number followed by " -". For example, "2 - text"
                        // gives 2. Without " -", indexOf returns -1 and substring throws.
                        int type = Integer.parseInt(x.substring(0, x.indexOf(" -")));
                        serviceBean.getFmInterface().sellingDayBegin( 1, type);
                    } else if (finalEvt.getSource() == btnDailyMessage) {
                        // Index 0 sends X with 1, index 1 sends Z with 1, and index 2 sends X with
                        // 3. Any other index, including -1 when nothing is selected, sends Z with
                        // 3.
                        if (comboDailyMessage.getSelectedIndex() == 0)
                            serviceBean.getFmInterface().printReport(1, 'X', 1);
                        else if (comboDailyMessage.getSelectedIndex() == 1)
                            serviceBean.getFmInterface().printReport(1, 'Z', 1);
                        else if (comboDailyMessage.getSelectedIndex() == 2)
                            serviceBean.getFmInterface().printReport(1, 'X', 3);
                        else
                            serviceBean.getFmInterface().printReport(1, 'Z', 3);
                    } else if (finalEvt.getSource() == btnMonthlyMessage) {
                        // Index 0 sends X. Every other index sends Z.
                        if (comboMonthlyMessage.getSelectedIndex() == 0)
                            serviceBean.getFmInterface().printReport(1, 'X', 2);
                        else
                            serviceBean.getFmInterface().printReport(1, 'Z', 2);
                    } else if (finalEvt.getSource() == btnYearlyMessage) {
                        serviceBean.getFmInterface().printYearlyClosure(1, "Pegas006");
                    } else if (finalEvt.getSource() == btnServiceMessage) {
                        serviceBean.getFmInterface().printReport(1, 'X', 5);
                    } else if (finalEvt.getSource() == btnGetLastParagon) {
                        // The old text is cleared before the call. If the call throws, the area is
                        // left empty.
                        txtGetLastParagon.setText("");
                        txtGetLastParagon.setText(serviceBean.getFmInterface().getLastParagon(1));
                    } else if (finalEvt.getSource() == btnGetVariable) {
                        String selectedValue = (String) comboGetVariable.getSelectedItem();
                        // Only the text before the first "-" is sent, trimmed. For example, "F11 -
                        // status" sends "F11".
                        String command = selectedValue.split("-")[0].trim();
                        String returnValue = serviceBean.getFmInterface().getVariable(1, command);

                        // Results are appended, not replaced, so earlier queries stay visible.
                        // Each one is framed by its selected item between dashed lines.
                        txtGetVariable.setText(txtGetVariable.getText() + 
                            "--------------------------------" + "\n" +
                            selectedValue + "\n" +
                            "--------------------------------" + "\n" +
                            returnValue + "\n" + "\n");
                    } else if (finalEvt.getSource() == btnSaveELJ) {
                        serviceBean.getFmInterface().saveJournalToFile(1, 'Z', 1, txtSaveELJ.getText());
                        // The dialog appears only when the save returned without an exception.
                        JOptionPane.showMessageDialog(null, "Žurnál uložený", "Info", JOptionPane.INFORMATION_MESSAGE);
                    } else if (finalEvt.getSource() == btnPrintELJ) {
                        if (comboPrintELJ.getSelectedIndex() == 0)
                            serviceBean.getFmInterface().printJournal(1, 'Z', 1);
                        else
                            serviceBean.getFmInterface().printJournal(1, 'Z', 2);
                    } else if (finalEvt.getSource() == btnPrintStructJournalD) {
                        // Combo indexes 0 to 4 map to U, Z, N, V and A, and any other index also
                        // gives A. The same mapping is repeated for the get variant and must stay
                        // in step with it.
                        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
                        char type = 'A';
                        switch (comboDocumentType.getSelectedIndex()) {
                            case 0:
                                type = 'U';
                                break;
                            case 1:
                                type = 'Z';
                                break;
                            case 2:
                                type = 'N';
                                break;
                            case 3:
                                type = 'V';
                                break;
                            case 4:
                                type = 'A';
                                break;
                            default:
                                type = 'A';
                        }

                        // Both date pickers must hold a date, since formatting a null Date throws.
                        // Dates are sent as ddMMyyyy.
                        serviceBean.getFmInterface().printStructJournalD(1, type,
                            sdf.format(dateFrom.getDate()),
                            sdf.format(dateTo.getDate()));
                    } else if (finalEvt.getSource() == btnPrintStructJournalN) {
                        // The spinner models must hold Integer values for these casts.
                        serviceBean.getFmInterface().printStructJournalN(
                            1, ((Integer) paragonFrom.getValue()).intValue(),
                            ((Integer) paragonTo.getValue()).intValue());
                    } else if (finalEvt.getSource() == btnPrintStructJournalSN) {
                        // The formatted field's value must be a String, or null is passed on.
                        serviceBean.getFmInterface().printStructJournalSN(
                            1, ((String) txtParagonSN.getValue()));
                    } else if (finalEvt.getSource() == btnGetStructJournalD) {
                        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
                        char type = 'A';
                        // Must match the mapping used for printing the journal by date.
                        switch (comboDocumentType.getSelectedIndex()) {
                            case 0:
                                type = 'U';
                                break;
                            case 1:
                                type = 'Z';
                                break;
                            case 2:
                                type = 'N';
                                break;
                            case 3:
                                type = 'V';
                                break;
                            case 4:
                                type = 'A';
                                break;
                            default:
                                type = 'A';
                        }

                        txtParagonData.setText(serviceBean.getFmInterface().getStructJournalD(
                            1, type,
                            sdf.format(dateFrom.getDate()),
                            sdf.format(dateTo.getDate())));
                    } else if (finalEvt.getSource() == btnGetStructJournalN) {
                        txtParagonData.setText(serviceBean.getFmInterface().getStructJournalN(
                            1, ((Integer) paragonFrom.getValue()).intValue(),
                            ((Integer) paragonTo.getValue()).intValue()));
                    } else if (finalEvt.getSource() == btnGetStructJournalSN) {
                        txtParagonData.setText(serviceBean.getFmInterface().getStructJournalSN(
                            1, ((String) txtParagonSN.getValue())));
                    } else if (finalEvt.getSource() == btnFreeEsc) {
                        String esc = (String) comboFreeEsc.getSelectedItem();
                        // Items with " - " send only the code before it. Any other text, such as
                        // one typed by hand, is sent whole.
                        if (esc.contains(" - "))
                            serviceBean.getFmInterface().setEscapeSequence(1, esc.split(" - ")[0]);
                        else
                            serviceBean.getFmInterface().setEscapeSequence(1, esc);
                    } else if (finalEvt.getSource() == btnPrintDisplay) {
                        // The selected index is passed as the display type.
                        serviceBean.getFmInterface().printDisplay(1, comboPrintDisplayType.getSelectedIndex(), txtPrintDisplayEsc.getText(), txtPrintDisplay.getText());
                    } else if (finalEvt.getSource() == btnClearDisplay) {
                        serviceBean.getFmInterface().clearDisplay(1, comboClearDisplayType.getSelectedIndex(), txtClearDisplayEsc.getText());
                    } else if (finalEvt.getSource() == btnPrintParagon) {
                        int i = 0;
                        String x = (String) comboSaleType.getSelectedItem();
                        // Same rule as the open-day combo: the sale type is the number before "
                        // -".
                        int saleType = Integer.parseInt(x.substring(0, x.indexOf(" -")));
                        // i is still 0 here, so paragonBegin always receives 0 in that position.
                        serviceBean.getFmInterface().paragonBegin(1, i, saleType, comboCommunicationType.getSelectedIndex(), comboParagonType.getSelectedIndex(), comboRecapitulation.getSelectedIndex(), comboGraphicHeader.getSelectedIndex());
                        try {
                            // Each non-blank line of the text area is executed as one command, in
                            // order. Blank lines are skipped.
                            String[] data = txtParagon.getText().split("\n");
                            for (int j = 0; j < data.length; j++) {
                                if (!data[j].trim().equals("")) {
                                    try {
                                        serviceBean.getFmUtil().executeCommand(data[j], 1);
                                        i += 1;
                                    } catch (Exception e) {
                                        // a failing line is skipped, the rest is still sent
                                    }
                                }
                            }

                            // Field 4 of the semicolon-separated F11 answer is passed to
                            // paragonEnd. The answer must have at least five fields, or the array
                            // index throws.
                            String[] var = serviceBean.getFmInterface().getVariable(1, "F11").split(";");
                            serviceBean.getFmInterface().paragonEnd(1, Integer.parseInt(var[4]), comboGraphicFooter.getSelectedIndex());
                        } catch (Pegas06FMException e) {
                            String[] var = serviceBean.getFmInterface().getVariable(1, "F11").split(";");
                            serviceBean.getFmInterface().destroyParagon(1, Integer.parseInt(var[4]), "Zrušená tlač");
                            throw e;
                        }
                    } else if (finalEvt.getSource() == btnPrintCommands) {
                        int i = 0;
                        // Same line-by-line execution as for a paragon, but without begin or end,
                        // so no paragon is opened or closed.
                        String[] data = txtParagon.getText().split("\n");
                        for (int j = 0; j < data.length; j++) {
                            if (!data[j].trim().equals("")) {
                                try {
                                    serviceBean.getFmUtil().executeCommand(data[j], 1);
                                    i += 1;
                                } catch (Exception e) {
                                    // a failing line is skipped, the rest is still sent
                                }
                            }
                        }
                    } else if (finalEvt.getSource() == btnPrintParagonCopy) {
                        serviceBean.getFmInterface().repeatParagon(1);
                    } else if (finalEvt.getSource() == btnDestroyParagon) {
                        // If field 5 of F11 equals 10, the paragon is ended with 0 instead of
                        // cancelled. Any other value cancels it. F11 must return at least six
                        // fields.
                        String[] var = serviceBean.getFmInterface().getVariable(1, "F11").split(";");
                        if (Integer.parseInt(var[5]) == 10)
                            serviceBean.getFmInterface().paragonEnd(1, Integer.parseInt(var[4]), 0);
                        else
                            serviceBean.getFmInterface().destroyParagon(1, Integer.parseInt(var[4]), "Zrušená tlač");
                    } else if (finalEvt.getSource() == btnDeleteBackup) {
                        serviceBean.getFmInterface().printReport(1, 'X', 77);
                    }
                } catch (Pegas06FMException e) {
                    // Only Pegas06FMException is caught here. Any other exception, such as a
                    // failed parse or cast, ends the thread before the status refresh and before
                    // working is reset.
                    error(e);
                }

                // This runs after every action, including a failed one, because the first try has
                // already caught the device error. Fields 5 and 6 of F11 become the shown state
                // and mode, and both are cleared if the query fails.
                try {
                    String status = serviceBean.getFmInterface().getVariable(1, "F11");
                    String[] data = status.split(";");
                    setDeviceState(data[5]);
                    setDeviceMode(data[6]);
                } catch (Pegas06FMException e) {
                    setDeviceState("");
                    setDeviceMode("");
                }

                // Reset only after the status refresh, so the flag covers the whole device
                // exchange.
                serviceBean.setWorking(false);
                firePropertyChange("serviceBean", null, serviceBean);
                lblWorking.setVisible(false);
            }
        };
        thread.start();
    }//GEN-LAST:event_btnActionPerformed

}
