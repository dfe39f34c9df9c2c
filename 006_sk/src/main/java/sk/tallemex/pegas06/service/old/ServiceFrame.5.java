package sk.tallemex.pegas06.service.old;
import java.awt.EventQueue;
import java.awt.event.WindowEvent;
import java.io.File;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;

import sk.solnevik.fm.pegas06.Pegas06FMException;
import sk.solnevik.fm.util.FileUtil;

public class ServiceFrame extends JFrame {
    
    /**
     * Overloads are chosen at compile time, so this runtime check is what sends a
     * Pegas06FMException to the code-specific message. Other exceptions show their own message;
     * appending "" turns a null message into the text "null".
     */
    private void error(Exception e){
        if(e instanceof Pegas06FMException){
            error((Pegas06FMException)e);
        }else{
            JOptionPane.showMessageDialog(this, e.getMessage() + "", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    
    private void error(Pegas06FMException e){
        String error = "";
        
        // Codes not listed here fall to default and leave the text empty. The dialog then shows
        // only the number, e.g. "99 - ".
        switch(e.getErrorCode()){
            case -10104:
                error = "Zl\u00fd form\u00e1t loga";
                break;
            case -10103:
                error = "COM port nieje pripraven\u00fd";
                break;
            case -10102:
                error = "Nepodporovan\u00e1 COM oper\u00e1cia";
                break;
            case -10101:
                error = "Port neexistuje";
                break;
            case -10100:
                error = "Port je pou\u017e\u00edvan\u00fd niek\u00fdm in\u00fdm";
                break;
            case -10004:
                error = "Syst\u00e9m preru\u0161il beh vl\u00e1kna";
                break;
            case -10003:
                error = "IO chyba";
                break;
            case -10002:
                error = "Chyba synchroniz\u00e1cie";
                break;
            case -10001:
                error = "Ne\u0161pecifikovan\u00e1 chyba";
                break;
            case 4:
                error = "Ukonceny prenos FM";
                break;
            case 32:
                error = "Nespr\u00e1vny po\u010det polo\u017eiek v platbe";
                break;
            case 33:
                error = "Prekro\u010den\u00fd po\u010det znakov v\u00a0polo\u017ek\u00e1ch platby";
                break;
            case 34:
                error = "Nezn\u00e1me platidlo";
                break;
            case 35:
                error = "Cena Celkom nie je spr\u00e1vna";
                break;
            case 36:
                error = "Cena Celkom nie je v\u00a0minim\u00e1lnom platidle";
                break;
            case 37:
                error = "V polo\u017eke Platby nie s\u00fa \u017eiadne znaky";
                break;
            case 38:
                error = "V polo\u017eke Pon\u00faknut\u00e1 Suma je chyba";
                break;
            case 39:
                error = "V polo\u017eke Kurz je chyba";
                break;
            case 40:
                error = "V polo\u017eke Popis s\u00fa nepovolen\u00e9 znaky";
                break;
            case 41:
                error = "Chyba BCC";
                break;
                
            case 42:
                error = "Preplatenie Kartou, \u0160ekom, Stravn\u00fdm l\u00edstkom";
                break;
                
            case 48:
                error = "Chybov\u00fd stav tla\u010diarne, z\u00e1vada extern\u00fdch zariaden\u00ed";
                break;
                
            case 49:
                error = "Modul sa ned\u00e1 fi\u0161kalizova\u0165, nespr\u00e1vne heslo";
                break;
            case 50:
                error = "Modul sa ned\u00e1 fi\u0161kalizova\u0165, MMC pam\u00e4\u0165 vadn\u00e1";
                break;
            case 51:
                error = "Pokus o\u00a0otvorenie fi\u0161k\u00e1lneho d\u0148a na  nezfi\u0161kalizovanom zariaden\u00ed";
                break;
            case 52:
                error = "Nezn\u00e1my pr\u00edkaz / nepovolen\u00fd pr\u00edkaz v\u00a0danom stave";
                break;
                
            case 64:
                error = "timeout";
                break;
            default:
                break;
        }
        
        // The numeric code is always shown first, so an unmapped code still tells the user which
        // error happened.
        JOptionPane.showMessageDialog(this, e.getErrorCode() + " - " + error, "Error", JOptionPane.ERROR_MESSAGE);
    }
    
    
    public void setFmVersion(String version){
        lblFmVersion.setText(version);
    }
    
    
    /**
     * Only a trimmed "0" or "1" is mapped; any other value clears the label. A null mode throws
     * NullPointerException.
     */
    public void setDeviceMode(String mode){
        if(mode.trim().equals("0"))
            lblMode.setText("Tr\u00e9ning");
        else if(mode.trim().equals("1"))
            lblMode.setText("Fi\u0161k\u00e1lny predaj");
        else
            lblMode.setText("");
        
    }
    /**
     * A blank or whitespace-only state clears the label. Otherwise the untrimmed value gets an "S"
     * prefix: "3" shows as "S3", but " 3" shows as "S 3".
     */
    public void setDeviceState(String state){
        if(state.trim().equals(""))
            lblDeviceState.setText("");
        else
            lblDeviceState.setText( "S" + state );
    }
    
    
    
    /**
     * Stops the timer thread when the window closes. The timer must have been set before this, or
     * the call throws NullPointerException.
     */
    private void formWindowClosing(WindowEvent evt) {
        timer.interrupt();
    }
    
    
    
    /**
     * metoda zobrazi FileChooser, kde si pouzivatel vyberie obrazok BMP
     * @return cesta k vybranemu obrazku alebo null
     */
    private String selectLogoFilePath() {
        
        JFileChooser ch = new JFileChooser();
        
        // Directories are always accepted so the user can browse into them. A file needs a ".bmp"
        // extension in any letter case, so "LOGO.BMP" is accepted.
        FileFilter ff = new FileFilter() {
            public String getExtension(File f) {
                String ext = null;
                String s = f.getName();
                int i = s.lastIndexOf('.');
                
                // A dot at index 0 or as the last character gives no extension. So ".bmp" and
                // "logo." are rejected.
                if (i > 0 &&  i < s.length() - 1) {
                    ext = s.substring(i+1).toLowerCase();
                }
                return ext;
            }
            
            @Override
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                }
                String extension = getExtension(f);
                if (extension != null) {
                    if (extension.equals("bmp")) {
                        return true;
                    }
                    else {
                        return false;
                    }
                }
                return false;
            }
            
            @Override
            public String getDescription() {
                return "Obr\u00e1zok BMP (*.bmp)";
            }
        };
        ch.setFileFilter(ff);
        
        
        ch.setMultiSelectionEnabled(false);
        int returnVal;
        // This directory is shared with selectFilePath and selectSaveFilePath, so a logo chooser
        // opens where the last file or save dialog was approved.
        if (currentDirectory != null) {
            ch.setCurrentDirectory(currentDirectory);
        }
        returnVal = ch.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // The directory is remembered only on approval; cancelling keeps the previous one.
            currentDirectory = ch.getCurrentDirectory();
            return ch.getSelectedFile().getAbsolutePath();
        } else {
            return null;
        }
        
        
    }
    
    
    
    
    /**
     * metoda zobrazi FileChooser, kde sa vyberie Paragon
     * @return cesta k paragonu alebo null
     */
    private String selectParagonFilePath() {
        
        JFileChooser ch = new JFileChooser();
        ch.setMultiSelectionEnabled(false);
        int returnVal;
        // Paragon files keep their own directory, separate from currentDirectory.
        if (currentParagonDirectory != null) {
            ch.setCurrentDirectory(currentParagonDirectory);
        }
        returnVal = ch.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            currentParagonDirectory = ch.getCurrentDirectory();
            return ch.getSelectedFile().getAbsolutePath();
        } else {
            return null;
        }
        
    }
    
    
    /*
     * METODY SLUZIACE PRE OBSLUHU SUBOROV
     */
    
    /*
     * metoda zobrazi dialog pre vyber suboru
     * vrati cestu k tomuto suboru
     */
    private String selectFilePath(){
        
        JFileChooser ch = new JFileChooser();
        ch.setMultiSelectionEnabled(false);
        int returnVal;
        if (currentDirectory != null) {
            ch.setCurrentDirectory(currentDirectory);
        }
        returnVal = ch.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            currentDirectory = ch.getCurrentDirectory();
            return ch.getSelectedFile().getAbsolutePath();
        } else {
            return null;
        }
        
    }
    
    
    /**
     * metoda zobrazi dialog pre vyber suboru
     * vrati cestu k tomuto suboru pre ucely jeho ulozenia
     */
    private String selectSaveFilePath(){
        
        JFileChooser ch = new JFileChooser();
        ch.setMultiSelectionEnabled(false);
        int returnVal;
        if (currentDirectory != null)
            ch.setCurrentDirectory(currentDirectory);
        returnVal = ch.showSaveDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            currentDirectory = ch.getCurrentDirectory();
            return ch.getSelectedFile().getAbsolutePath();
        } else {
            return null;
        }
        
    }
    
    
    /**
     * Metoda nahra zvolene loga do pamate pre grafiky,
     * kazde dalsie logo len ak bolo zvolene aj predchadzajuce
     * @return pocet uspesne nahratych log
     */
    private int loadLogosToMemory(){
        
        // Logos are chained: logo n is loaded only if the paths of logos 1 to n-1 are all
        // non-blank. With paths 1, 2 and 4 set and 3 blank, this returns 2 and logo 4 is never
        // sent.
        byte b[] = null;
        File file = null;
        int logoCount = 0;
        
        try{
            
            //logo1
            if( !serviceBean.getLogoPath1().trim().equals("")){
                
                file = new File(serviceBean.getLogoPath1());
                b = FileUtil.getBytesFromFile(file);
                serviceBean.getFmInterface().prepareGraphicHeader(1, b);
                logoCount++;
                
                //logo2
                if( !serviceBean.getLogoPath2().trim().equals("")){
                    
                    file = new File(serviceBean.getLogoPath2());
                    b = FileUtil.getBytesFromFile(file);
                    serviceBean.getFmInterface().prepareGraphicHeader(2, b);
                    logoCount++;
                    
                    //logo3
                    if( !serviceBean.getLogoPath3().trim().equals("")){
                        
                        file = new File(serviceBean.getLogoPath3());
                        b = FileUtil.getBytesFromFile(file);
                        serviceBean.getFmInterface().prepareGraphicHeader(3, b);
                        logoCount++;
                        
                        //logo4
                        if( !serviceBean.getLogoPath4().trim().equals("")){
                            
                            file = new File(serviceBean.getLogoPath4());
                            b = FileUtil.getBytesFromFile(file);
                            serviceBean.getFmInterface().prepareGraphicHeader(4, b);
                            logoCount++;
                            
                            //logo5
                            if( !serviceBean.getLogoPath5().trim().equals("")){
                                
                                file = new File(serviceBean.getLogoPath5());
                                b = FileUtil.getBytesFromFile(file);
                                serviceBean.getFmInterface().prepareGraphicHeader(5, b);
                                logoCount++;
                                
                                //logo6
                                if( !serviceBean.getLogoPath6().trim().equals("")){
                                    
                                    file = new File(serviceBean.getLogoPath6());
                                    b = FileUtil.getBytesFromFile(file);
                                    serviceBean.getFmInterface().prepareGraphicHeader(6, b);
                                    logoCount++;
                                    
                                }
                            }
                        }
                    }
                }
            }
            return logoCount;
        } catch(Exception e){
            // logoCount + 1 is the slot that failed, because slots here are filled strictly in
            // order. Any failure returns 0, even though earlier logos were already passed to
            // prepareGraphicHeader.
            JOptionPane.showMessageDialog(
                    this, "Chyba pri konverzii obrazku (" + (logoCount + 1) + ")\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            return 0;
        }
    }
    
    
    /*
     *
     * Metoda nahra zvolene loga do pamate, kazde nezavisle od ostatnych
     * @return pocet uspesne nahratych log
     *
     */
    private int loadMMCLogosToMemory(){
        
        // Each slot is checked on its own, so a blank slot does not stop later ones. With paths 1,
        // 2 and 4 set, this returns 3.
        byte b[] = null;
        File file = null;
        int logoCount = 0;
        
        try{
            
          //logo1
          if( !serviceBean.getLogoPath1().trim().equals("")){
                
                file = new File(serviceBean.getLogoPath1());
                b = FileUtil.getBytesFromFile(file);
                serviceBean.getFmInterface().prepareGraphicHeader(1, b);
                logoCount++;
            }
          
          //logo2
          if( !serviceBean.getLogoPath2().trim().equals("")){
              
              file = new File(serviceBean.getLogoPath2());
              b = FileUtil.getBytesFromFile(file);
              serviceBean.getFmInterface().prepareGraphicHeader(2, b);
              logoCount++;
          }
          
          //logo3
          if( !serviceBean.getLogoPath3().trim().equals("")){
              
              file = new File(serviceBean.getLogoPath3());
              b = FileUtil.getBytesFromFile(file);
              serviceBean.getFmInterface().prepareGraphicHeader(3, b);
              logoCount++;
          }
          
          //logo4
          if( !serviceBean.getLogoPath4().trim().equals("")){
              
              file = new File(serviceBean.getLogoPath4());
              b = FileUtil.getBytesFromFile(file);
              serviceBean.getFmInterface().prepareGraphicHeader(4, b);
              logoCount++;
          }
          
          //logo5
          if( !serviceBean.getLogoPath5().trim().equals("")){
              
              file = new File(serviceBean.getLogoPath5());
              b = FileUtil.getBytesFromFile(file);
              serviceBean.getFmInterface().prepareGraphicHeader(5, b);
              logoCount++;
          }
          
          //logo6
          if( !serviceBean.getLogoPath6().trim().equals("")){
              
              file = new File(serviceBean.getLogoPath6());
              b = FileUtil.getBytesFromFile(file);
              serviceBean.getFmInterface().prepareGraphicHeader(6, b);
              logoCount++;
          }          
            
            return logoCount;
            
        } catch(Exception e){
            // The number shown counts loaded logos, not slot positions. With slot 1 blank and slot
            // 2 failing, the message shows (1). As in the chained version, any failure returns 0
            // after earlier logos were already sent.
            JOptionPane.showMessageDialog(
                    this, "Chyba pri konverzii obrazku (" + (logoCount + 1) + ")\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            return 0;
        }
    }
    
    
    
    
    
    
    
    
    /**
     * Copies the form fields into serviceBean. Text fields go over as they are; numeric fields are
     * parsed, and the rules for bad input are below.
     */
    private void setVariableToBean() {
        serviceBean.setDkp(txtDKP.getText());
        serviceBean.setIco(txtICO.getText());
        serviceBean.setDic(txtDIC.getText());
        serviceBean.setHeader1(txtHeader1.getText());
        serviceBean.setHeader2(txtHeader2.getText());
        serviceBean.setHeader3(txtHeader3.getText());
        serviceBean.setHeaderDoubleSizeChar(txtDoubleSize.getText());
        
        // If the euro rate does not parse, the bean keeps its previous value and no error is
        // shown. For example, "30,126" with a comma fails Float.parseFloat.
        try {
            serviceBean.setEuro(Float.parseFloat(txtEuro.getText()));
        }
        catch (NumberFormatException e) {}
        
        // Only an exactly empty field clears the VAT rate to null. " " is not empty, fails parsing
        // and keeps the previous value. The same holds for "20.5", since rates must be whole
        // numbers. The same rules apply to VAT B to E.
        if (txtVatA.getText().equals("")) {
            serviceBean.setVatA(null);
        }
        else {
            try {
                serviceBean.setVatA(Integer.parseInt(txtVatA.getText()));
            }
            catch (NumberFormatException e) {}
        }
        
        if (txtVatB.getText().equals("")) {
            serviceBean.setVatB(null);
        }
        else {
            try {
                serviceBean.setVatB(Integer.parseInt(txtVatB.getText()));
            }
            catch (NumberFormatException e) {}
        }
        if (txtVatC.getText().equals("")) {
            serviceBean.setVatC(null);
        }
        else {
            try {
                serviceBean.setVatC(Integer.parseInt(txtVatC.getText()));
            }
            catch (NumberFormatException e) {}
        }
        if (txtVatD.getText().equals("")) {
            serviceBean.setVatD(null);
        }
        else {
            try {
                serviceBean.setVatD(Integer.parseInt(txtVatD.getText()));
            }
            catch (NumberFormatException e) {}
        }
        if (txtVatE.getText().equals("")) {
            serviceBean.setVatE(null);
        }
        else {
            try {
                serviceBean.setVatE(Integer.parseInt(txtVatE.getText()));
            }
            catch (NumberFormatException e) {}
        }
        
        serviceBean.setNeplatcaDPH(chbNeplatcaDPH.isSelected());
        serviceBean.setControlTotalSum(chbControlSubtotal.isSelected());
        serviceBean.setEuroMode(chbEuro.isSelected());
        serviceBean.setPrintBarCode(chbPrintBarCode.isSelected());
        serviceBean.setNotAutomaticDisplay(chbManualDisplay.isSelected());
        serviceBean.setNotAutomaticStrip(chbNoCut.isSelected());
        serviceBean.setSafeMode(chbSafeMode.isSelected());
        serviceBean.setAdditionalFooter(txtAdditionalFooter.getText());
        serviceBean.setAdditionalHeader(txtAdditionalHeader.getText());
    }
    
    public static void main(final String args[]) {
        // The frame is created and shown on the Swing event thread, as Swing components require.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new ServiceFrame().setVisible(true);
            }
        });
    }
    
    
    /**
     * Fires a bound "time" property change so listeners can refresh. No event fires when the old
     * and new values are equal and non-null.
     */
    public void setTime(String time){
        String oldValue = timeString;
        timeString = time;
        firePropertyChange("time", oldValue, time);
    }
    
    public String getTime(){
        return timeString;
    }
    
    /**
     * The payment table is told to reload after the bean changes, because its rows come from the
     * bean. The table model must be an AbstractTableModel, or the cast throws ClassCastException.
     */
    public void setServiceBean(ServiceBean bean){
        ServiceBean oldValue = serviceBean;
        serviceBean = bean;
        firePropertyChange("serviceBean", oldValue, serviceBean);
        ((AbstractTableModel) tablePayment.getModel()).fireTableDataChanged();
    }
    
    public ServiceBean getServiceBean(){
        return serviceBean;
    }
    
    /**
     * Null until the first approved file, logo or save dialog. Until then the chooser opens in its
     * default directory.
     */
    private File currentDirectory = null;
    /**
     * This is a relative path, resolved against the process working directory.
     */
    private File currentParagonDirectory = new File("service_module_examples");
    private Dic_icdph_validator dicValidator;
    private ServiceBean serviceBean;
    private String timeString;
    private Thread timer;
    private JButton btnAdditionalFooter;
    private JButton btnAdditionalHeader;
    private JButton btnClearDisplay;
    private JButton btnControlCRC;
    private JButton btnDIC;
    private JButton btnDKP;
    private JButton btnDailyMessage;
    private JButton btnDeleteBackup;
    private JButton btnDestroyParagon;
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
    private JButton btnLogo1;
    private JButton btnLogo2;
    private JButton btnLogo3;
    private JButton btnLogo4;
    private JButton btnLogo5;
    private JButton btnLogo6;
    private JButton btnLogoNV;
    private JButton btnMMC1;
    private JButton btnMonthlyMessage;
    private JButton btnOpenDay;
    private JButton btnParagonPath;
    private JButton btnPayment;
    private JButton btnPrintCommands;
    private JButton btnPrintDisplay;
    private JButton btnPrintELJ;
    private JButton btnPrintParagon;
    private JButton btnPrintParagonCopy;
    private JButton btnPrintStructJournalD;
    private JButton btnPrintStructJournalN;
    private JButton btnPrintStructJournalSN;
    private JButton btnSaveELJ;
    private JButton btnSaveELJPath;
    private JCheckBox chbControlSubtotal;
    private JCheckBox chbEuro;
    private JCheckBox chbManualDisplay;
    private JCheckBox chbNeplatcaDPH;
    private JCheckBox chbNoCut;
    private JCheckBox chbPrintBarCode;
    private JCheckBox chbSafeMode;
    private JLabel lblDeviceState;
    private JLabel lblFmVersion;
    private JLabel lblMode;
    private JTable tablePayment;
    private JTextArea txtAdditionalFooter;
    private JTextArea txtAdditionalHeader;
    private JTextField txtDIC;
    private JTextField txtDKP;
    private JTextField txtDoubleSize;
    private JTextField txtEuro;
    private JTextField txtHeader1;
    private JTextField txtHeader2;
    private JTextField txtHeader3;
    private JTextField txtICO;
    private JTextField txtVatA;
    private JTextField txtVatB;
    private JTextField txtVatC;
    private JTextField txtVatD;
    private JTextField txtVatE;
    
}
