package sk.tallemex.pegas06.service.old;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import sk.solnevik.fm.pegas06.Pegas06FMException;
import sk.tallemex.utils.WindowUtils;

/**
 * Service window that edits a ServiceBean profile and drives the device through its FM interface.
 * Long device work runs on background threads, and every change is announced as a "serviceBean"
 * property change.
 */
public class ServiceFrame extends JFrame {

    private Dic_icdph_validator dicValidator;
    private ServiceBean serviceBean;
    private JButton btnLogo1;
    private JButton btnLogo2;
    private JButton btnLogo3;
    private JButton btnLogo4;
    private JButton btnLogo5;
    private JButton btnLogo6;
    private JButton btnLogoNV;
    private JButton btnMMC1;
    private JButton btnParagonPath;
    private JButton btnSaveELJPath;
    private JCheckBox chbNeplatcaDPH;
    private JLabel lblDIC;
    private JLabel lblWorking;
    private JTextField txtDIC;
    private JTextField txtLogo1;
    private JTextField txtLogo2;
    private JTextField txtLogo3;
    private JTextField txtLogo4;
    private JTextField txtLogo5;
    private JTextField txtLogo6;
    private JTextArea txtParagon;
    private JTextField txtSaveELJ;

    private void jMenuDisconnectFromFMActionPerformed(ActionEvent evt) {
        try {
            serviceBean.getFmInterface().closePort();
        } catch (Exception e) {
            error(e);
        }
        // The old value is null so the event always fires. PropertyChangeSupport drops events
        // whose old and new values are equal and non-null, and this is the same bean instance. It
        // fires even if closing the port failed.
        firePropertyChange("serviceBean", null, serviceBean);
    }

    private void jMenuFindFMActionPerformed(ActionEvent evt) {
        lblWorking.setVisible(true);
        serviceBean.setWorking(true);
        firePropertyChange("serviceBean", null, serviceBean);

        // Inside the anonymous Thread, "this" is the thread, so the frame is captured here for
        // findFM.
        final ServiceFrame thisDialog = this;

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    if (serviceBean != null && serviceBean.getFmInterface() != null) {
                        // The old port is closed before a new bean scans, so the scan can open it
                        // again.
                        serviceBean.getFmInterface().closePort();
                    }
                } catch (Pegas06FMException e) {
                    error(e);
                }
                ServiceBean bean = new ServiceBean();
                bean.findFM(thisDialog);
                setServiceBean(bean);
                serviceBean.setWorking(false);
                firePropertyChange("serviceBean", null, serviceBean);
                lblWorking.setVisible(false);
            }
        };

        thread.start();


    }

    private void jMenuLoadFromFMActionPerformed(ActionEvent evt) {
        lblWorking.setVisible(true);
        serviceBean.setWorking(true);
        firePropertyChange("serviceBean", null, serviceBean);

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    serviceBean.loadFromFM();
                } catch (Pegas06FMException e) {
                    error(e);
                }

                // fields 5 and 6 of the F11 status hold the device state and mode
                try {
                    // State and mode are read even when the load above failed, so the window shows
                    // what the device reports now.
                    String status = serviceBean.getFmInterface().getVariable(1, "F11");
                    // The status needs at least seven ';'-separated fields, for example
                    // "a;b;c;d;e;f;g" gives state "f" and mode "g". split drops trailing empty
                    // fields, and only Pegas06FMException falls back to empty state and mode.
                    String data[] = status.split(";");
                    setDeviceState(data[5]);
                    setDeviceMode(data[6]);
                } catch (Pegas06FMException e) {
                    setDeviceState("");
                    setDeviceMode("");
                }
                serviceBean.setWorking(false);
                firePropertyChange("serviceBean", null, serviceBean);
                lblWorking.setVisible(false);
            }
        };
        thread.start();

    }

    private void jMenuInstallProfileActionPerformed(ActionEvent evt) {
        // Form values are copied into the bean before the worker thread reads it for install.
        setVariableToBean();

        lblWorking.setVisible(true);
        serviceBean.setWorking(true);
        firePropertyChange("serviceBean", null, serviceBean);

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    serviceBean.install();
                } catch (Pegas06FMException e) {
                    error(e);
                }

                try {
                    String status = serviceBean.getFmInterface().getVariable(1, "F11");
                    String data[] = status.split(";");
                    setDeviceState(data[5]);
                    setDeviceMode(data[6]);
                } catch (Pegas06FMException e) {
                    setDeviceState("");
                    setDeviceMode("");
                }
                serviceBean.setWorking(false);
                firePropertyChange("serviceBean", null, serviceBean);
                lblWorking.setVisible(false);
            }
        };

        thread.start();


    }

    private void jMenuSaveProfileActionPerformed(ActionEvent evt) {
        // Form edits are copied into the bean first so that save writes them.
        setVariableToBean();
        serviceBean.save();
    }

    private void jMenuOpenProfileActionPerformed(ActionEvent evt) {
        String filename = selectFilePath();
        if (filename != null) {
            // Listeners are notified only when open succeeds, so a failed open leaves the form as
            // it was.
            if (serviceBean.open(filename)) {
                firePropertyChange("serviceBean", null, serviceBean);
            }
        }
    }

    private void jMenuSaveProfileAsActionPerformed(ActionEvent evt) {
        String filename = selectSaveFilePath();
        if (filename != null) {
            // The form is copied only after a file was chosen, so a cancel leaves the bean
            // unchanged.
            setVariableToBean();
            serviceBean.save(filename);
        }
    }

    private void jMenuLogoutActionPerformed(ActionEvent evt) {
        serviceBean.logout();
        firePropertyChange("serviceBean", null, serviceBean);
    }

    private void jMenuLoginActionPerformed(ActionEvent evt) {
        LoginDialog ld = new LoginDialog(this, true);
        WindowUtils.centerWindow(ld);
        ld.setVisible(true);
        // The result is read right after setVisible returns, which relies on the dialog blocking
        // until it is closed.
        if (ld.isLogin()) {
            serviceBean.login(ld.getPassword());
            firePropertyChange("serviceBean", null, serviceBean);
        }
    }

    private void chbNeplatcaDPHActionPerformed(ActionEvent evt) {
        if (chbNeplatcaDPH.isSelected()) {
            lblDIC.setText("DI\u010c:");
            // The field is revalidated after every toggle so its state matches the new label.
            dicValidator.validate(txtDIC);
        } else {
            lblDIC.setText("I\u010c DPH:");
            dicValidator.validate(txtDIC);
        }
    }

    private void btnParagonPath(ActionEvent evt) {
        String file = selectParagonFilePath();
        if (file != null) {
            // The area is cleared first, so a failed read leaves it empty.
            txtParagon.setText("");
            StringBuilder sb = new StringBuilder();
            try {
                BufferedReader fr = new BufferedReader(new FileReader(file));
                String line = fr.readLine();
                while (line != null) {
                    sb.append(line);
                    // Every line ends in "\n", so "a\r\nb" becomes "a\nb\n".
                    sb.append("\n");
                    line = fr.readLine();
                }
                txtParagon.setText(sb.toString());
            } catch (FileNotFoundException ex) {
            } catch (IOException ex) {
            }
        }
    }

    private void btnSaveELJPath(ActionEvent evt) {
        String file = selectFilePath();
        if (file != null) {
            // Only the path is stored here. Nothing is written to the file.
            txtSaveELJ.setText(file);
        }
    }

    private void logoActionPerformed(ActionEvent evt) {
        lblWorking.setVisible(true);
        serviceBean.setWorking(true);
        firePropertyChange("serviceBean", null, serviceBean);

        // Anonymous classes can only capture final locals, so the event is copied here.
        final ActionEvent finalEvt = evt;

        Thread thread = new Thread() {
            @Override
            public void run() {
                // One handler serves every logo button and dispatches on the source's identity.
                if (finalEvt.getSource() == btnLogo1) {
                    String file = selectLogoFilePath();
                    if (file != null) {
                        serviceBean.setLogoPath1(file);
                        // The field shows the value the bean returns after storing the path, not
                        // the raw selection.
                        txtLogo1.setText(serviceBean.getLogoPath1());
                    }
                } else if (finalEvt.getSource() == btnLogo2) {
                    String file = selectLogoFilePath();
                    if (file != null) {
                        serviceBean.setLogoPath2(file);
                        txtLogo2.setText(serviceBean.getLogoPath2());
                    }
                } else if (finalEvt.getSource() == btnLogo3) {
                    String file = selectLogoFilePath();
                    if (file != null) {
                        serviceBean.setLogoPath3(file);
                        txtLogo3.setText(serviceBean.getLogoPath3());
                    }
                } else if (finalEvt.getSource() == btnLogo4) {
                    String file = selectLogoFilePath();
                    if (file != null) {
                        serviceBean.setLogoPath4(file);
                        txtLogo4.setText(serviceBean.getLogoPath4());
                    }
                } else if (finalEvt.getSource() == btnLogo5) {
                    String file = selectLogoFilePath();
                    if (file != null) {
                        serviceBean.setLogoPath5(file);
                        txtLogo5.setText(serviceBean.getLogoPath5());
                    }
                } else if (finalEvt.getSource() == btnLogo6) {
                    String file = selectLogoFilePath();
                    if (file != null) {
                        serviceBean.setLogoPath6(file);
                        txtLogo6.setText(serviceBean.getLogoPath6());
                    }
                } else if (finalEvt.getSource() == btnLogoNV) {
                    int count = loadLogosToMemory();
                    try {
                        // All six spacings are passed whatever count loadLogosToMemory returned.
                        serviceBean.getFmInterface().loadGHNV(
                                1, 
                                count,
                                serviceBean.getLogoLeftSpacing1(),
                                serviceBean.getLogoLeftSpacing2(),
                                serviceBean.getLogoLeftSpacing3(),
                                serviceBean.getLogoLeftSpacing4(),
                                serviceBean.getLogoLeftSpacing5(),
                                serviceBean.getLogoLeftSpacing6());
                    } catch (Pegas06FMException e) {
                        error(e);
                    }
                } else if (finalEvt.getSource() == btnMMC1) {
                    loadMMCLogosToMemory();
                    // only logos with a path are sent to the MMC slots
                    try {
                        // Slot numbers 1 to 6 follow the logo number. A path of only spaces counts
                        // as empty. A failure stops the remaining slots, because one catch covers
                        // all six.
                        if (!serviceBean.getLogoPath1().trim().equals("")) {
                            serviceBean.getFmInterface().loadGHMMC1(1, 1, serviceBean.getLogoLeftSpacing1());
                        }
                        if (!serviceBean.getLogoPath2().trim().equals("")) {
                            serviceBean.getFmInterface().loadGHMMC1(1, 2, serviceBean.getLogoLeftSpacing2());
                        }
                        if (!serviceBean.getLogoPath3().trim().equals("")) {
                            serviceBean.getFmInterface().loadGHMMC1(1, 3, serviceBean.getLogoLeftSpacing3());
                        }
                        if (!serviceBean.getLogoPath4().trim().equals("")) {
                            serviceBean.getFmInterface().loadGHMMC1(1, 4, serviceBean.getLogoLeftSpacing4());
                        }
                        if (!serviceBean.getLogoPath5().trim().equals("")) {
                            serviceBean.getFmInterface().loadGHMMC1(1, 5, serviceBean.getLogoLeftSpacing5());
                        }
                        if (!serviceBean.getLogoPath6().trim().equals("")) {
                            serviceBean.getFmInterface().loadGHMMC1(1, 6, serviceBean.getLogoLeftSpacing6());
                        }
                    } catch (Pegas06FMException e) {
                        error(e);
                    }
                }
                serviceBean.setWorking(false);
                firePropertyChange("serviceBean", null, serviceBean);
                lblWorking.setVisible(false);
            }
        };

        thread.start();

    }
}
