package sk.tallemex.pegas06.service.old;
import java.awt.event.ActionEvent;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import sk.tallemex.api.virtualport.VirtualPairApi;

/**
 * Servisné okno fiškálnej tlačiarne. Komunikuje pomocou rozhrania
 * fmInterface a podľa verzie firmvéru sa inicializujú prvky okna.
 */
@SuppressWarnings("serial")
public class ServiceFrame extends javax.swing.JFrame {

    /**
     * Every handler dereferences this field without a null check, so it must be set before any
     * listener can fire.
     */
    private ServiceBean serviceBean;
    private JButton btnAdditionalFooter;
    private JButton btnAdditionalHeader;
    private JButton btnClearDisplay;
    private JButton btnControlCRC;
    private JButton btnDIC;
    private JButton btnDKP;
    private JButton btnDeleteBackup;
    private JButton btnDestroyParagon;
    private JButton btnDailyMessage;
    private JButton btnMonthlyMessage;
    private JButton btnYearlyMessage;
    private JButton btnServiceMessage;
    private JButton btnEuro;
    private JButton btnFreeEsc;
    private JButton btnGetLastParagon;
    private JButton btnGetStructJournalD;
    private JButton btnGetStructJournalN;
    private JButton btnGetStructJournalSN;
    private JButton btnGetVariable;
    private JButton btnGlobalParameter;
    private JButton btnHeader;
    private JButton btnICO;
    private JButton btnLogoNV;
    private JButton btnLogo1;
    private JButton btnMMC1;
    private JButton btnLogo2;
    private JButton btnLogo3;
    private JButton btnLogo4;
    private JButton btnLogo5;
    private JButton btnLogo6;
    private JButton btnOpenDay;
    private JButton btnParagonPath;
    private JButton btnPayment;
    private JButton btnPrintCommands;
    private JButton btnPrintDisplay;
    private JButton btnPrintELJ;
    private JButton btnSaveELJ;
    private JButton btnSaveELJPath;
    private JButton btnPrintParagon;
    private JButton btnPrintParagonCopy;
    private JButton btnPrintStructJournalD;
    private JButton btnPrintStructJournalN;
    private JButton btnPrintStructJournalSN;
    private JButton btnTime;
    private JButton btnVatA;
    private JButton btnVatB;
    private JButton btnVatC;
    private JButton btnVatD;
    private JButton btnVatE;
    private JCheckBox chbNeplatcaDPH;
    private JMenuItem jMenuConnectToFM;
    private JMenuItem jMenuDisconnectFromFM;
    private JMenuItem jMenuFindFM;
    private JMenuItem jMenuInstallProfile;
    private JMenuItem jMenuSaveProfileAs;
    private JMenuItem jMenuSaveProfile;
    private JMenuItem jMenuOpenProfile;
    private JMenuItem jMenuLogout;
    private JMenuItem jMenuLogin;
    private JMenuItem jMenuItem3;
    private JMenuItem jMenuItem2;
    private JMenuItem jMenuItem1;
    private JMenuItem jMenuLoadFromFM;
    private JSpinner spinLogoLeftSpacing1;
    private JSpinner spinLogoLeftSpacing2;
    private JSpinner spinLogoLeftSpacing3;
    private JSpinner spinLogoLeftSpacing4;
    private JSpinner spinLogoLeftSpacing5;
    private JSpinner spinLogoLeftSpacing6;

    /**
     * Otvorí port komunikácie s fiškálnou tlačiarňou a podľa verzie firmvéru
     * zavolá initVersion06() alebo initVersion08(). Chyba sa zobrazí cez
     * error().
     *
     * @param evt aktívna udalosť
     */
    private void jMenuConnectToFMActionPerformed(ActionEvent evt) {
        // If openPort throws, getVersion is never read and no version-specific setup runs; the
        // error goes to error() and the handler still continues past the catch.
        try {
            serviceBean.getFmInterface().openPort();
            // Version code 0 selects the 06 layout and codes 1 and 2 share the 08 layout. Any
            // other code leaves the window uninitialised for that device, though the port stays
            // open and listeners are still notified.
            switch (serviceBean.getFmInterface().getVersion()) {
                case 0 :
                    initVersion06(serviceBean);
                    break;
                case 1 :
                case 2 :
                    initVersion08(serviceBean);
                    break;
                default :
                    break;
            }
        }
        catch (Exception e) {
            error(e);
        }
        // This runs on success and on failure alike. Because the old value is null, the change
        // event always fires, even when the same serviceBean instance is passed again.
        firePropertyChange("serviceBean", null, serviceBean);
    }

    /**
     * Single listener for every button, menu item, spinner and window event of the frame. Each
     * event is routed by comparing its source reference with a field, so a component must be the
     * same instance stored in that field, or its events are silently dropped.
     */
    private class FormListener implements java.awt.event.ActionListener,
            java.awt.event.WindowListener, javax.swing.event.ChangeListener {

        FormListener() {
        }

        /**
         * Most buttons share btnActionPerformed, which must work out the command from evt itself.
         * The path buttons, the logo buttons (including btnLogoNV and btnMMC1) and the check box
         * each have their own handler. A source that matches no branch is ignored.
         */
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            if (evt.getSource() == btnDKP) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnICO) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnDIC) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnVatA) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnVatB) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnVatC) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnVatD) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnVatE) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnEuro) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnTime) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnHeader) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == chbNeplatcaDPH) {
                ServiceFrame.this.chbNeplatcaDPHActionPerformed(evt);
            }
            else if (evt.getSource() == btnGlobalParameter) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnPayment) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnAdditionalHeader) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnAdditionalFooter) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnLogo1) {
                ServiceFrame.this.logoActionPerformed(evt);
            }
            else if (evt.getSource() == btnLogo2) {
                ServiceFrame.this.logoActionPerformed(evt);
            }
            else if (evt.getSource() == btnLogo3) {
                ServiceFrame.this.logoActionPerformed(evt);
            }
            else if (evt.getSource() == btnLogo4) {
                ServiceFrame.this.logoActionPerformed(evt);
            }
            else if (evt.getSource() == btnLogo5) {
                ServiceFrame.this.logoActionPerformed(evt);
            }
            else if (evt.getSource() == btnLogoNV) {
                ServiceFrame.this.logoActionPerformed(evt);
            }
            else if (evt.getSource() == btnMMC1) {
                ServiceFrame.this.logoActionPerformed(evt);
            }
            else if (evt.getSource() == btnLogo6) {
                ServiceFrame.this.logoActionPerformed(evt);
            }
            else if (evt.getSource() == btnOpenDay) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnDailyMessage) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnMonthlyMessage) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnYearlyMessage) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnServiceMessage) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnGetLastParagon) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnGetVariable) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnDeleteBackup) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnParagonPath) {
                ServiceFrame.this.btnParagonPath(evt);
            }
            else if (evt.getSource() == btnPrintParagon) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnPrintCommands) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnPrintDisplay) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnClearDisplay) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnFreeEsc) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnPrintParagonCopy) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnDestroyParagon) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnPrintELJ) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnSaveELJ) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnSaveELJPath) {
                ServiceFrame.this.btnSaveELJPath(evt);
            }
            else if (evt.getSource() == btnPrintStructJournalD) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnGetStructJournalD) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnPrintStructJournalN) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnGetStructJournalN) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnPrintStructJournalSN) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == btnGetStructJournalSN) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
            else if (evt.getSource() == jMenuLogin) {
                ServiceFrame.this.jMenuLoginActionPerformed(evt);
            }
            else if (evt.getSource() == jMenuLogout) {
                ServiceFrame.this.jMenuLogoutActionPerformed(evt);
            }
            else if (evt.getSource() == jMenuOpenProfile) {
                ServiceFrame.this.jMenuOpenProfileActionPerformed(evt);
            }
            else if (evt.getSource() == jMenuSaveProfile) {
                ServiceFrame.this.jMenuSaveProfileActionPerformed(evt);
            }
            else if (evt.getSource() == jMenuSaveProfileAs) {
                ServiceFrame.this.jMenuSaveProfileAsActionPerformed(evt);
            }
            else if (evt.getSource() == jMenuInstallProfile) {
                ServiceFrame.this.jMenuInstallProfileActionPerformed(evt);
            }
            else if (evt.getSource() == jMenuLoadFromFM) {
                ServiceFrame.this.jMenuLoadFromFMActionPerformed(evt);
            }
            else if (evt.getSource() == jMenuFindFM) {
                ServiceFrame.this.jMenuFindFMActionPerformed(evt);
            }
            else if (evt.getSource() == jMenuConnectToFM) {
                ServiceFrame.this.jMenuConnectToFMActionPerformed(evt);
            }
            else if (evt.getSource() == jMenuDisconnectFromFM) {
                ServiceFrame.this.jMenuDisconnectFromFMActionPerformed(evt);
            }
            else if (evt.getSource() == jMenuItem1) {
                ServiceFrame.this.jMenuItem1ActionPerformed(evt);
            }
            else if (evt.getSource() == jMenuItem2) {
                ServiceFrame.this.jMenuItem2ActionPerformed(evt);
            }
            else if (evt.getSource() == jMenuItem3) {
                ServiceFrame.this.jMenuItem3ActionPerformed(evt);
            }
            else if (evt.getSource() == btnControlCRC) {
                ServiceFrame.this.btnActionPerformed(evt);
            }
        }

        /**
         * The empty window callbacks are required by WindowListener; only windowClosing does
         * anything.
         */
        public void windowActivated(java.awt.event.WindowEvent evt) {
        }

        public void windowClosed(java.awt.event.WindowEvent evt) {
        }

        public void windowClosing(java.awt.event.WindowEvent evt) {
            // Closing events from other windows that share this listener are ignored.
            if (evt.getSource() == ServiceFrame.this) {
                ServiceFrame.this.formWindowClosing(evt);
            }
        }

        public void windowDeactivated(java.awt.event.WindowEvent evt) {
        }

        public void windowDeiconified(java.awt.event.WindowEvent evt) {
        }

        public void windowIconified(java.awt.event.WindowEvent evt) {
        }

        public void windowOpened(java.awt.event.WindowEvent evt) {
        }

        /**
         * A ChangeEvent fires on every spinner value change, including changes made from code, so
         * each step is written straight to serviceBean.
         */
        public void stateChanged(javax.swing.event.ChangeEvent evt) {
            if (evt.getSource() == spinLogoLeftSpacing1) {
                ServiceFrame.this.spinLogoLeftSpacing1StateChanged(evt);
            }
            else if (evt.getSource() == spinLogoLeftSpacing2) {
                ServiceFrame.this.spinLogoLeftSpacing2StateChanged(evt);
            }
            else if (evt.getSource() == spinLogoLeftSpacing3) {
                ServiceFrame.this.spinLogoLeftSpacing3StateChanged(evt);
            }
            else if (evt.getSource() == spinLogoLeftSpacing4) {
                ServiceFrame.this.spinLogoLeftSpacing4StateChanged(evt);
            }
            else if (evt.getSource() == spinLogoLeftSpacing5) {
                ServiceFrame.this.spinLogoLeftSpacing5StateChanged(evt);
            }
            else if (evt.getSource() == spinLogoLeftSpacing6) {
                ServiceFrame.this.spinLogoLeftSpacing6StateChanged(evt);
            }
        }
    }

    /**
     * The frame closes only if the emulator setup reports true. Otherwise the frame stays open
     * with its current connection.
     */
    private void jMenuItem2ActionPerformed(ActionEvent evt) {
        if (serviceBean.runEmulatorFm3000Setup(this)) {
            dispose();
        }
    }

    /**
     * The frame closes only if the server setup reports true.
     */
    private void jMenuItem1ActionPerformed(ActionEvent evt) {
        if (serviceBean.runServerSetup(this)) {
            dispose();
        }
    }

    private void jMenuItem3ActionPerformed(ActionEvent evt) {
        // The dialog is created modal, so setVisible blocks until the user closes it; it is
        // disposed right after to release its resources.
        VirtualComPairDialog d = new VirtualComPairDialog(this, true);
        d.setPairs(VirtualPairApi.getPairs());
        d.setVisible(true);
        d.dispose();
        // The restart question is shown every time the dialog closes, whether or not the pairs
        // were changed.
        String restartNow = "Reštartovať hneď";
        String restartLater = "Reštartovať neskôr";
        Object[] options = {restartNow, restartLater};
        int n = JOptionPane
                .showOptionDialog(
                        this,
                        "Aby vykonané zmeny boli použiteľné, je potrebné vykonať reštart aplikácie.",
                        "Otázka", JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE, null, options,
                        restartNow);
        // YES_OPTION is 0, which with custom options means the first entry, restartNow. Choosing
        // restartLater returns 1 and closing the question window returns CLOSED_OPTION (-1);
        // neither restarts.
        if (n == JOptionPane.YES_OPTION) {
            serviceBean.restartApp();
        }
    }

    private void spinLogoLeftSpacing6StateChanged(javax.swing.event.ChangeEvent evt) {
        // The cast assumes the spinner model holds Integer values; a model that produces another
        // Number type would throw ClassCastException here.
        serviceBean.setLogoLeftSpacing6((Integer) spinLogoLeftSpacing6.getValue());
    }

    private void spinLogoLeftSpacing5StateChanged(javax.swing.event.ChangeEvent evt) {
        serviceBean.setLogoLeftSpacing5((Integer) spinLogoLeftSpacing5.getValue());
    }

    private void spinLogoLeftSpacing4StateChanged(javax.swing.event.ChangeEvent evt) {
        serviceBean.setLogoLeftSpacing4((Integer) spinLogoLeftSpacing4.getValue());
    }

    private void spinLogoLeftSpacing3StateChanged(javax.swing.event.ChangeEvent evt) {
        serviceBean.setLogoLeftSpacing3((Integer) spinLogoLeftSpacing3.getValue());
    }

    private void spinLogoLeftSpacing2StateChanged(javax.swing.event.ChangeEvent evt) {
        serviceBean.setLogoLeftSpacing2((Integer) spinLogoLeftSpacing2.getValue());
    }

    private void spinLogoLeftSpacing1StateChanged(javax.swing.event.ChangeEvent evt) {
        // Each of the six spinners feeds only its own logo spacing property; the handlers differ
        // only in the index.
        serviceBean.setLogoLeftSpacing1((Integer) spinLogoLeftSpacing1.getValue());
    }

}
