/*
 * Builds a non-resizable Swing service window for a device reached through
 * serviceBean.getFmInterface(). It has five tabs whose fields, checkboxes and buttons take their
 * values and enabled states from ServiceBean properties through Beans Binding, with this frame as
 * the binding source. FormListener routes each event by its source. Most buttons land in
 * btnActionPerformed or logoActionPerformed, which mark the bean as working, run the device calls
 * on a new thread, show failures through error(), and then reread status variable "F11" into the
 * state and mode labels. Each bean change is announced with firePropertyChange("serviceBean", ...)
 * so that every bound control re-reads it, and a clock thread feeds the time label until the
 * window closes.
 */
package sk.tallemex.pegas06.service.old;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

import org.jdesktop.beansbinding.AutoBinding.UpdateStrategy;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jdesktop.swingx.JXDatePicker;
import sk.solnevik.fm.pegas06.Version;
import sk.tallemex.binding.FloatBindingConverter;
import sk.tallemex.binding.IntegerBindingConverter;
import sk.tallemex.swing.TextFieldLimiter;
import sk.tallemex.validator.TextLengthValidator;
import sk.tallemex.validator.Validator;
import javax.swing.JOptionPane;
import sk.tallemex.api.virtualport.VirtualPairApi;
import sk.tallemex.pegas06.service.ui.LoginDialog;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import sk.solnevik.fm.pegas06.Pegas06FMException;
import sk.tallemex.utils.WindowUtils;
import java.util.List;
import java.awt.EventQueue;
import java.awt.event.WindowEvent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import sk.solnevik.fm.util.FileUtil;
import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.regex.Pattern;
import javax.swing.InputVerifier;
import javax.swing.JComponent;

/**
 * The frame is both the view and the binding source. getServiceBean and getTime are the getters
 * that the EL paths "${serviceBean...}" and "${time}" resolve against, and setServiceBean and
 * setTime fire the matching property changes. Worker threads started by the handlers read
 * serviceBean and the widgets directly. The menu items reach profile files, the device connection
 * and the setup helpers on ServiceBean.
 */
public class ServiceFrame extends JFrame {

    /**
     * Validator for txtDIC. Unlike the other validators it is kept in a field, because
     * chbNeplatcaDPHActionPerformed runs it again when the checkbox switches between the ten-digit
     * pattern and the letters-plus-digits pattern.
     */
    private Dic_icdph_validator dicValidator;
    /**
     * Clock thread started in the constructor. Its loop ends only when the thread is interrupted,
     * which formWindowClosing does.
     */
    private Thread timer;

    /** Creates new form ServiceFrame */
    public ServiceFrame() {
        // initComponents has to run first. The clock thread calls setTime, whose "time" change
        // reaches lblTime through a binding built there, and the icon timer writes to lblWorking,
        // which is also created there.
        initComponents();

        // Clock thread: once a second it formats the current time and passes it to setTime. It is
        // not marked as a daemon, so it keeps running until it is interrupted.
        timer = new Thread() {

            @Override
            public void run() {
                while (true) {
                    // A new formatter on each pass means no SimpleDateFormat, which is not
                    // thread-safe, is shared with other code. The pattern yields 19 characters:
                    // two-digit day and month, a four-digit year, then 24-hour time with seconds.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

                    // setTime fires the "time" property change, and the ${time} binding copies the
                    // value into lblTime. This call runs on the clock thread, not on the event
                    // dispatch thread.
                    setTime(sdf.format(new Date(System.currentTimeMillis())));
                    try {
                        // sleep throws InterruptedException when formWindowClosing interrupts the
                        // thread, and the break ends the loop. If the interrupt arrives while
                        // setTime is running, the flag stays set, the next sleep throws at once,
                        // and the loop still ends within one pass.
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        break;
                    }
                }
            }
        };

        timer.start();

        for ( int i = 0; i < busyIcons.length; i++ ) {
            // Builds the relative paths image/busy-icon0.png to image/busy-icon14.png with the
            // platform separator, so they resolve against the working directory, not the class
            // path. ImageIcon does not throw for a missing file; it yields an icon without an
            // image.
            busyIcons[i] = new ImageIcon(new StringBuilder("image").append(File.separator).append("busy-icon").append(i).append(".png").toString());
        }
        // The Swing Timer fires on the event dispatch thread every 100 ms and steps through the 15
        // frames in order.
        busyIconTimer = new Timer(100, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The modulo wraps the index: from 14, (14 + 1) % 15 = 0, so the animation loops
                // without end.
                busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
                lblWorking.setIcon(busyIcons[busyIconIndex]);
            }
        });
        idleIcon = new ImageIcon(new StringBuilder("image").append(File.separator).append("idle-icon.png").toString());
        // The idle icon shows only until the first tick, because the running timer replaces the
        // icon every 100 ms. Showing or hiding lblWorking is therefore what tells the user that
        // work is going on.
        lblWorking.setIcon(idleIcon);

        // Started once here. The worker methods never touch the timer; they only change
        // lblWorking's visibility, so the frames keep advancing even while the label is hidden.
        busyIconTimer.start();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        // Every binding created below goes into this group. None of them takes effect until
        // bindingGroup.bind() near the end of the method, by which time every widget exists.
        bindingGroup = new BindingGroup();

        jTabbedPane1 = new JTabbedPane();
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        txtDIC = new JTextField();
        // Must follow the creation of txtDIC, because the Dic_icdph_validator constructor installs
        // its verifier and key listener on txtDIC directly. Its checks read chbNeplatcaDPH, which
        // is created later, but only when a key or focus event occurs after setup.
        dicValidator = new Dic_icdph_validator();
        lblDIC = new JLabel();
        lblICO = new JLabel();
        txtICO = new JTextField();
        // The instance is not stored: its constructor registers it on txtICO as InputVerifier and
        // KeyListener, and the field keeps it reachable. With length 8, "12345678" passes, while
        // "1234567" or "1234567x" turns the text red and keeps focus in the field.
        new NumberStringValidator(txtICO, 8);
        txtDKP = new JTextField();
        // Same check with length 16: the DKP text must be empty or exactly sixteen characters,
        // each of which parses as one digit.
        new NumberStringValidator(txtDKP, 16);
        lblDKP = new JLabel();
        btnDKP = new JButton();
        btnICO = new JButton();
        btnDIC = new JButton();
        lblSN = new JLabel();
        txtSN = new JTextField();
        jPanel3 = new JPanel();
        lblVatA = new JLabel();
        btnVatA = new JButton();
        lblVatB = new JLabel();
        btnVatB = new JButton();
        lblVatC = new JLabel();
        btnVatC = new JButton();
        lblVatD = new JLabel();
        btnVatD = new JButton();
        lblVatE = new JLabel();
        btnVatE = new JButton();
        txtVatA = new JTextField();
        // Each txtVat field gets its own Vat_validator. Empty text or an integer of at most two
        // characters passes, e.g. "20"; "100" or "2x" turns the text red.
        new Vat_validator(txtVatA);
        txtVatB = new JTextField();
        new Vat_validator(txtVatB);
        txtVatC = new JTextField();
        new Vat_validator(txtVatC);
        txtVatD = new JTextField();
        new Vat_validator(txtVatD);
        txtVatE = new JTextField();
        new Vat_validator(txtVatE);
        jPanel4 = new JPanel();
        lblEuro = new JLabel();
        btnEuro = new JButton();
        txtEuro = new JTextField();
        // Validator receives Float.class, true, 7 and 4 and is not stored; that class interprets
        // the arguments. The same field's text is also bound below to the euro property, which
        // btnActionPerformed reads as a Float.
        new Validator(txtEuro, Float.class, true, 7, 4);
        jPanel5 = new JPanel();
        lblTime = new JLabel();
        btnTime = new JButton();
        jPanel6 = new JPanel();
        txtHeader1 = new JTextField();
        // TextLengthValidator is given 40, the same number later passed to this field's
        // TextFieldLimiter document. All three header lines share that figure.
        new TextLengthValidator(txtHeader1, 40);
        txtHeader2 = new JTextField();
        new TextLengthValidator(txtHeader2, 40);
        txtHeader3 = new JTextField();
        new TextLengthValidator(txtHeader3, 40);
        lblHeader = new JLabel();
        btnHeader = new JButton();
        lblDoubleSize = new JLabel();
        txtDoubleSize = new JTextField();
        // The 1 here matches the TextFieldLimiter(1) document set on the same field later, because
        // the double-size marker is a single character.
        new TextLengthValidator(txtDoubleSize, 1);
        jPanel11 = new JPanel();
        chbNeplatcaDPH = new JCheckBox();
        chbControlSubtotal = new JCheckBox();
        chbEuro = new JCheckBox();
        chbManualDisplay = new JCheckBox();
        chbNoCut = new JCheckBox();
        chbSafeMode = new JCheckBox();
        btnGlobalParameter = new JButton();
        chbPrintBarCode = new JCheckBox();
        jPanel12 = new JPanel();
        scrollPayment = new JScrollPane();
        tablePayment = new JTable();
        btnPayment = new JButton();
        jPanel13 = new JPanel();
        jLabel3 = new JLabel();
        btnAdditionalHeader = new JButton();
        jScrollPane1 = new JScrollPane();
        txtAdditionalHeader = new JTextArea();
        jPanel15 = new JPanel();
        jLabel4 = new JLabel();
        btnAdditionalFooter = new JButton();
        jScrollPane2 = new JScrollPane();
        txtAdditionalFooter = new JTextArea();
        jPanel9 = new JPanel();
        jPanel10 = new JPanel();
        lblLogo1 = new JLabel();
        txtLogo1 = new JTextField();
        btnLogo1 = new JButton();
        lblLogo2 = new JLabel();
        txtLogo2 = new JTextField();
        btnLogo2 = new JButton();
        lblLogo3 = new JLabel();
        txtLogo3 = new JTextField();
        btnLogo3 = new JButton();
        lblLogo4 = new JLabel();
        txtLogo4 = new JTextField();
        btnLogo4 = new JButton();
        lblLogo5 = new JLabel();
        txtLogo5 = new JTextField();
        btnLogo5 = new JButton();
        btnLogoNV = new JButton();
        btnMMC1 = new JButton();
        lblLogo6 = new JLabel();
        txtLogo6 = new JTextField();
        btnLogo6 = new JButton();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        spinLogoLeftSpacing1 = new JSpinner();
        spinLogoLeftSpacing2 = new JSpinner();
        spinLogoLeftSpacing3 = new JSpinner();
        spinLogoLeftSpacing4 = new JSpinner();
        spinLogoLeftSpacing5 = new JSpinner();
        spinLogoLeftSpacing6 = new JSpinner();
        jPanel7 = new JPanel();
        jPanel16 = new JPanel();
        lblOpenDay = new JLabel();
        comboOpenDay = new JComboBox<>();
        btnOpenDay = new JButton();
        lblDailyMessage = new JLabel();
        comboDailyMessage = new JComboBox<>();
        btnDailyMessage = new JButton();
        lblMonthlyMessage = new JLabel();
        comboMonthlyMessage = new JComboBox<>();
        btnMonthlyMessage = new JButton();
        lblYearlyMessage = new JLabel();
        btnYearlyMessage = new JButton();
        lblServiceMessage = new JLabel();
        btnServiceMessage = new JButton();
        jPanel17 = new JPanel();
        lblGetLastParagon = new JLabel();
        btnGetLastParagon = new JButton();
        jScrollPane3 = new JScrollPane();
        txtGetLastParagon = new JTextArea();
        jPanel21 = new JPanel();
        lblGetVariable = new JLabel();
        btnGetVariable = new JButton();
        comboGetVariable = new JComboBox<>();
        jScrollPane4 = new JScrollPane();
        txtGetVariable = new JTextArea();
        jPanel24 = new JPanel();
        lblServiceMessage1 = new JLabel();
        btnDeleteBackup = new JButton();
        jPanel8 = new JPanel();
        jPanel22 = new JPanel();
        lblSaleType = new JLabel();
        comboSaleType = new JComboBox<>();
        lblCommunicationType = new JLabel();
        comboCommunicationType = new JComboBox<>();
        lblParagonType = new JLabel();
        comboParagonType = new JComboBox<>();
        lblRecapitulation = new JLabel();
        comboRecapitulation = new JComboBox<>();
        lblGraphicHeader = new JLabel();
        comboGraphicHeader = new JComboBox<>();
        lblParagon = new JLabel();
        btnParagonPath = new JButton();
        lblGraphicFooter = new JLabel();
        comboGraphicFooter = new JComboBox<>();
        btnPrintParagon = new JButton();
        jScrollPane5 = new JScrollPane();
        txtParagon = new JTextArea();
        btnPrintCommands = new JButton();
        txtText = new JPanel();
        lblDisplayType = new JLabel();
        comboPrintDisplayType = new JComboBox<>();
        lblESC = new JLabel();
        lblText = new JLabel();
        txtPrintDisplay = new JTextField();
        btnPrintDisplay = new JButton();
        txtPrintDisplayEsc = new JTextField();
        txtText1 = new JPanel();
        lblDisplayType1 = new JLabel();
        comboClearDisplayType = new JComboBox<>();
        lblESC1 = new JLabel();
        btnClearDisplay = new JButton();
        txtClearDisplayEsc = new JTextField();
        txtText2 = new JPanel();
        lblESC2 = new JLabel();
        btnFreeEsc = new JButton();
        comboFreeEsc = new JComboBox<>();
        jPanel23 = new JPanel();
        btnPrintParagonCopy = new JButton();
        btnDestroyParagon = new JButton();
        jPanel18 = new JPanel();
        jPanel19 = new JPanel();
        lblPrintELJ = new JLabel();
        btnPrintELJ = new JButton();
        comboPrintELJ = new JComboBox<>();
        jPanel20 = new JPanel();
        lblSaveELJ = new JLabel();
        txtSaveELJ = new JTextField();
        btnSaveELJ = new JButton();
        btnSaveELJPath = new JButton();
        jPanel25 = new JPanel();
        lbDocumentType = new JLabel();
        comboDocumentType = new JComboBox<>();
        lblDateFrom = new JLabel();
        dateFrom = new JXDatePicker();
        // Today's date, formatted day first, becomes the picker's link label below. It is computed
        // once, when the form is built, and is not refreshed afterwards.
        SimpleDateFormat sdfF = new SimpleDateFormat("dd.MM.yyyy");
        String todayF = sdfF.format(new Date(System.currentTimeMillis()));
        // Weeks start on Monday, and the picker reads and shows dates as dd.MM.yyyy.
        // btnActionPerformed later reformats getDate() as ddMMyyyy for the device.
        dateFrom.getMonthView().setFirstDayOfWeek(Calendar.MONDAY);
        dateFrom.setFormats(new String[]{"dd.MM.yyyy"});
        // setLinkDate sets the date the picker's link jumps to and the link's text, which is a
        // fixed prefix followed by today's date.
        dateFrom.setLinkDate(System.currentTimeMillis(), new StringBuilder("Dnes je ").append(todayF).toString());
        lblDateTo = new JLabel();
        dateTo = new JXDatePicker();
        // dateTo gets the same setup as dateFrom, with its own formatter. Together the two pickers
        // give the range used by the date-based journal buttons.
        SimpleDateFormat sdfT = new SimpleDateFormat("dd.MM.yyyy");
        String todayT = sdfT.format(new Date(System.currentTimeMillis()));
        dateTo.getMonthView().setFirstDayOfWeek(Calendar.MONDAY);
        dateTo.setFormats(new String[]{"dd.MM.yyyy"});
        dateTo.setLinkDate(System.currentTimeMillis(), new StringBuilder("Dnes je ").append(todayT).toString());
        btnPrintStructJournalD = new JButton();
        btnGetStructJournalD = new JButton();
        jPanel26 = new JPanel();
        lblDateFrom1 = new JLabel();
        lblDateTo1 = new JLabel();
        btnPrintStructJournalN = new JButton();
        btnGetStructJournalN = new JButton();
        paragonFrom = new JSpinner();
        paragonTo = new JSpinner();
        jPanel27 = new JPanel();
        lblDateFrom2 = new JLabel();
        btnPrintStructJournalSN = new JButton();
        btnGetStructJournalSN = new JButton();
        txtParagonSN = new JFormattedTextField();
        jLabel8 = new JLabel();
        jScrollPane6 = new JScrollPane();
        txtParagonData = new JTextArea();
        jPanel28 = new JPanel();
        lblControlCRC = new JLabel();
        spinControlCRC = new JSpinner();
        btnControlCRC = new JButton();
        jPanel14 = new JPanel();
        jLabel5 = new JLabel();
        lblDeviceState = new JLabel();
        jLabel6 = new JLabel();
        lblMode = new JLabel();
        lblWorking = new JLabel();
        // Hidden at start. Each worker handler shows it before its thread starts and hides it at
        // the end, which is how the busy animation appears and disappears.
        lblWorking.setVisible(false);
        lblVersion = new JLabel();
        jLabel7 = new JLabel();
        lblFmVersion = new JLabel();
        jMenuBar2 = new JMenuBar();
        jMenu1 = new JMenu();
        jMenuLogin = new JMenuItem();
        jMenuLogout = new JMenuItem();
        jSeparator1 = new JSeparator();
        jMenuOpenProfile = new JMenuItem();
        jMenuSaveProfile = new JMenuItem();
        jMenuSaveProfileAs = new JMenuItem();
        jSeparator2 = new JSeparator();
        jMenuInstallProfile = new JMenuItem();
        jMenuLoadFromFM = new JMenuItem();
        jSeparator3 = new JSeparator();
        jMenuFindFM = new JMenuItem();
        jSeparator4 = new JSeparator();
        jMenuConnectToFM = new JMenuItem();
        jMenuDisconnectFromFM = new JMenuItem();
        jMenu2 = new JMenu();
        jMenuItem1 = new JMenuItem();
        jMenuItem2 = new JMenuItem();
        jSeparator5 = new JSeparator();
        jMenuItem3 = new JMenuItem();

        // One listener object serves action, window and change events. FormListener chooses the
        // handler by comparing the event source with each widget field.
        FormListener formListener = new FormListener();

        // EXIT_ON_CLOSE ends the process after the window closes, but windowClosing is still
        // delivered first, so formWindowClosing interrupts the clock thread.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Servisn\u00fd modul");
        // The frame cannot be resized. pack() at the end of this method sets its size from the
        // layouts' preferred sizes.
        setResizable(false);
        addWindowListener(formListener);

        jPanel2.setBorder(BorderFactory.createEtchedBorder());

        // First of many READ_WRITE bindings. Because the source is this frame,
        // "${serviceBean.dic}" resolves through getServiceBean(), and edits to the text are
        // written back to the bean. Each time the frame fires a "serviceBean" change, every such
        // binding reads its path again.
        Binding binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.dic}"), txtDIC, BeanProperty.create("text"));

        bindingGroup.addBinding(binding);

        // The enabled state follows adminEnabled. On this tab, editable fields and their buttons
        // are usable only while that property is true, and the same pair of bindings repeats for
        // each control below.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), txtDIC, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        lblDIC.setText("I\u010c DPH:");

        lblICO.setText("I\u010cO:");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.ico}"), txtICO, BeanProperty.create("text"));

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), txtICO, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.dkp}"), txtDKP, BeanProperty.create("text"));

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), txtDKP, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        lblDKP.setText("DKP:");

        btnDKP.setText("Nastav");

        // Each button follows the same adminEnabled property as its field, so a field and its send
        // button are always enabled or disabled together.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), btnDKP, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        // btnDKP, btnICO and btnDIC all go to btnActionPerformed. That method sends getDkp(),
        // getIco() and getDic() from the bean, not the field text read at click time.
        btnDKP.addActionListener( formListener );

        btnICO.setText("Nastav");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), btnICO, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnICO.addActionListener( formListener );

        btnDIC.setText("Nastav");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), btnDIC, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnDIC.addActionListener( formListener );

        lblSN.setText("SN:\n");

        // txtSN is display-only: it is not editable and is bound to serialNumber, so its value
        // comes from the bean.
        txtSN.setEditable(false);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.serialNumber}"), txtSN, BeanProperty.create("text"));

        bindingGroup.addBinding(binding);

        // These layouts use the GroupLayout from org.jdesktop.layout, not javax.swing.GroupLayout.
        // A maximum of 32767 (Short.MAX_VALUE) lets a component stretch, while PREFERRED_SIZE as
        // the minimum and maximum pins it to its preferred size.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);

        jPanel2.setLayout(jPanel2Layout);
        // Horizontally: a column of labels, then a column with txtDKP, txtICO and txtDIC next to
        // their buttons, with txtSN spanning both the field and button columns.
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel2Layout.createSequentialGroup().addContainerGap().add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING, false).add(GroupLayout.LEADING, lblSN, 0, 0, 32767).add(GroupLayout.LEADING, lblDIC, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(GroupLayout.LEADING, lblICO, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(GroupLayout.LEADING, lblDKP)).addPreferredGap(LayoutStyle.RELATED).add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel2Layout.createSequentialGroup().add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING, false).add(txtDKP, GroupLayout.DEFAULT_SIZE, 193, 32767).add(txtICO).add(txtDIC)).addPreferredGap(LayoutStyle.RELATED).add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING).add(btnDIC).add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING, false).add(GroupLayout.TRAILING, btnDKP, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(GroupLayout.TRAILING, btnICO)))).add(txtSN, GroupLayout.DEFAULT_SIZE, 305, 32767)).addContainerGap()));
        // Vertically the rows run SN, DKP, ICO, DIC, each aligned on the text baseline.
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel2Layout.createSequentialGroup().addContainerGap().add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE).add(lblSN).add(txtSN, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE).add(lblDKP).add(txtDKP, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(btnDKP)).addPreferredGap(LayoutStyle.RELATED).add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE).add(lblICO).add(btnICO).add(txtICO, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE).add(lblDIC).add(btnDIC).add(txtDIC, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap( GroupLayout.DEFAULT_SIZE, 32767)));
        jPanel3.setBorder(BorderFactory.createEtchedBorder());

        lblVatA.setText("DPH A:");

        btnVatA.setText("Nastav");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), btnVatA, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnVatA.addActionListener( formListener );

        lblVatB.setText("DPH B:");

        btnVatB.setText("Nastav");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), btnVatB, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnVatB.addActionListener( formListener );

        lblVatC.setText("DPH C:");

        btnVatC.setText("Nastav");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), btnVatC, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnVatC.addActionListener( formListener );

        lblVatD.setText("DPH D:");

        btnVatD.setText("Nastav");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), btnVatD, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnVatD.addActionListener( formListener );

        lblVatE.setText("DPH E:");

        btnVatE.setText("Nastav");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), btnVatE, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnVatE.addActionListener( formListener );

        // Numbers are right-aligned in every VAT field.
        txtVatA.setHorizontalAlignment(JTextField.TRAILING);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.vatA}"), txtVatA, BeanProperty.create("text"));

        // The converter sits between the String text and the bean's vatA property.
        // setVariableToBean fills that property with Integer values or null.
        binding.setConverter(new IntegerBindingConverter());

        bindingGroup.addBinding(binding);

        // The enabled binding sits beside the text binding, so the field is editable only while
        // adminEnabled is true, just like btnVatA.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), txtVatA, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        txtVatB.setHorizontalAlignment(JTextField.TRAILING);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.vatB}"), txtVatB, BeanProperty.create("text"));

        binding.setConverter(new IntegerBindingConverter());

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), txtVatB, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        txtVatC.setHorizontalAlignment(JTextField.TRAILING);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.vatC}"), txtVatC, BeanProperty.create("text"));

        binding.setConverter(new IntegerBindingConverter());

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), txtVatC, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        txtVatD.setHorizontalAlignment(JTextField.TRAILING);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.vatD}"), txtVatD, BeanProperty.create("text"));

        binding.setConverter(new IntegerBindingConverter());

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), txtVatD, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        txtVatE.setHorizontalAlignment(JTextField.TRAILING);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.vatE}"), txtVatE, BeanProperty.create("text"));

        binding.setConverter(new IntegerBindingConverter());

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), txtVatE, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);

        jPanel3.setLayout(jPanel3Layout);
        // Three columns of five rows: the labels A to E, the five fields, and their buttons, all
        // allowed to grow horizontally.
        jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel3Layout.createSequentialGroup().addContainerGap().add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING).add(lblVatE, GroupLayout.DEFAULT_SIZE, 47, 32767).add(lblVatD, GroupLayout.DEFAULT_SIZE, 47, 32767).add(lblVatC, GroupLayout.DEFAULT_SIZE, 47, 32767).add(lblVatB, GroupLayout.DEFAULT_SIZE, 47, 32767).add(lblVatA, GroupLayout.DEFAULT_SIZE, 47, 32767)).addPreferredGap(LayoutStyle.RELATED).add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING).add(txtVatA, GroupLayout.DEFAULT_SIZE, 73, 32767).add(txtVatB, GroupLayout.DEFAULT_SIZE, 73, 32767).add(txtVatC, GroupLayout.DEFAULT_SIZE, 73, 32767).add(txtVatD, GroupLayout.DEFAULT_SIZE, 73, 32767).add(txtVatE, GroupLayout.DEFAULT_SIZE, 73, 32767)).addPreferredGap(LayoutStyle.RELATED).add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING).add(btnVatE, GroupLayout.DEFAULT_SIZE, 72, 32767).add(btnVatC, GroupLayout.DEFAULT_SIZE, 72, 32767).add(btnVatD, GroupLayout.DEFAULT_SIZE, 72, 32767).add(btnVatB, GroupLayout.DEFAULT_SIZE, 72, 32767).add(btnVatA, GroupLayout.DEFAULT_SIZE, 72, 32767)).addContainerGap()));
        jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel3Layout.createSequentialGroup().addContainerGap().add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE).add(lblVatA).add(btnVatA).add(txtVatA, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE).add(lblVatB).add(btnVatB).add(txtVatB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE).add(lblVatC).add(btnVatC).add(txtVatC, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE).add(lblVatD).add(btnVatD).add(txtVatD, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE).add(lblVatE).add(btnVatE).add(txtVatE, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap( GroupLayout.DEFAULT_SIZE, 32767)));
        jPanel4.setBorder(BorderFactory.createEtchedBorder());

        lblEuro.setText("Kurz EURO:");

        btnEuro.setText("Nastav");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), btnEuro, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnEuro.addActionListener( formListener );

        txtEuro.setHorizontalAlignment(JTextField.TRAILING);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.euro}"), txtEuro, BeanProperty.create("text"));

        // FloatBindingConverter converts between the text and the euro property.
        // btnActionPerformed reads getEuro() and sends 0 when it is null.
        binding.setConverter(new FloatBindingConverter());

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), txtEuro, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);

        jPanel4.setLayout(jPanel4Layout);
        // Label, a field with a fixed width of 64 pixels, and the button in a single row.
        jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel4Layout.createSequentialGroup().addContainerGap().add(lblEuro).addPreferredGap(LayoutStyle.RELATED).add(txtEuro, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(btnEuro).addContainerGap(15, 32767)));
        jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel4Layout.createSequentialGroup().addContainerGap().add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE).add(lblEuro).add(btnEuro).add(txtEuro, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap( GroupLayout.DEFAULT_SIZE, 32767)));
        jPanel5.setBorder(BorderFactory.createEtchedBorder());

        // The only binding whose path is not under serviceBean. "${time}" resolves through
        // getTime() and updates on each "time" change that the clock thread fires through setTime.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${time}"), lblTime, BeanProperty.create("text"));

        bindingGroup.addBinding(binding);

        btnTime.setText("Nastav");

        // btnTime sends the host clock as read at click time, not the text of this label, so the
        // label only previews what will be sent.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), btnTime, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnTime.addActionListener( formListener );

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);

        jPanel5.setLayout(jPanel5Layout);
        // The time label grows to fill the width, and the button stays at its natural size with an
        // 18-pixel gap on its right.
        jPanel5Layout.setHorizontalGroup(jPanel5Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel5Layout.createSequentialGroup().addContainerGap().add(lblTime, GroupLayout.DEFAULT_SIZE, 123, 32767).addPreferredGap(LayoutStyle.RELATED).add(btnTime).add(18, 18, 18)));
        jPanel5Layout.setVerticalGroup(jPanel5Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel5Layout.createSequentialGroup().addContainerGap().add(jPanel5Layout.createParallelGroup(GroupLayout.BASELINE).add(btnTime).add(lblTime, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)).addContainerGap( GroupLayout.DEFAULT_SIZE, 32767)));
        jPanel6.setBorder(BorderFactory.createEtchedBorder());

        // setDocument replaces the field's default document with a TextFieldLimiter of 40, before
        // the text binding is created.
        txtHeader1.setDocument(new TextFieldLimiter(40));
        txtHeader1.setFont(new Font("Courier New", 0, 11));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.header1}"), txtHeader1, BeanProperty.create("text"));

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), txtHeader1, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        txtHeader2.setDocument(new TextFieldLimiter(40));
        txtHeader2.setFont(new Font("Courier New", 0, 11));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.header2}"), txtHeader2, BeanProperty.create("text"));

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), txtHeader2, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        txtHeader3.setDocument(new TextFieldLimiter(40));
        txtHeader3.setFont(new Font("Courier New", 0, 11));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.header3}"), txtHeader3, BeanProperty.create("text"));

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), txtHeader3, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        lblHeader.setText("Hlavi\u010dka");

        btnHeader.setText("Nastav");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), btnHeader, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnHeader.addActionListener( formListener );

        lblDoubleSize.setText("Zdvojenie:");

        // One-character document for the marker character that the btnHeader branch searches for
        // in the three header lines.
        txtDoubleSize.setDocument(new TextFieldLimiter(1));

        // Bound to headerDoubleSizeChar. setVariableToBean also copies this text into the bean
        // before a save or an install.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.headerDoubleSizeChar}"), txtDoubleSize, BeanProperty.create("text"));

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), txtDoubleSize, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);

        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(jPanel6Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel6Layout.createSequentialGroup().addContainerGap().add(jPanel6Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel6Layout.createSequentialGroup().add(lblHeader).addPreferredGap(LayoutStyle.RELATED).add(btnHeader).addPreferredGap(LayoutStyle.RELATED, 163, 32767).add(lblDoubleSize).addPreferredGap(LayoutStyle.RELATED).add(txtDoubleSize, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)).add(txtHeader1, GroupLayout.DEFAULT_SIZE, 347, 32767).add(txtHeader2, GroupLayout.DEFAULT_SIZE, 347, 32767).add(txtHeader3, GroupLayout.DEFAULT_SIZE, 347, 32767)).addContainerGap()));
        // Vertically: a top row with the header label, the send button and the marker field, then
        // the three header lines one under another.
        jPanel6Layout.setVerticalGroup(jPanel6Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel6Layout.createSequentialGroup().addContainerGap().add(jPanel6Layout.createParallelGroup(GroupLayout.BASELINE).add(lblHeader).add(txtDoubleSize, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(lblDoubleSize).add(btnHeader)).addPreferredGap(LayoutStyle.RELATED).add(txtHeader1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(txtHeader2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(txtHeader3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap( 29, 32767)));
        jPanel11.setBorder(BorderFactory.createEtchedBorder());

        // Border and margin are set to zero so the checkboxes stack tightly inside jPanel11. The
        // same three calls repeat for each checkbox below.
        chbNeplatcaDPH.setText("Platca/Neplatca DPH");
        chbNeplatcaDPH.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chbNeplatcaDPH.setMargin(new Insets(0, 0, 0, 0));

        // selected is bound to neplatcaDPH. btnGlobalParameter reads isPlatcaDPH() instead, and
        // sends parameter 0 as 0 when that is true and 1 otherwise.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.neplatcaDPH}"), chbNeplatcaDPH, BeanProperty.create("selected"));

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), chbNeplatcaDPH, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        // Besides the binding, a click also runs chbNeplatcaDPHActionPerformed, which relabels
        // txtDIC and checks it against the other pattern.
        chbNeplatcaDPH.addActionListener( formListener );

        chbControlSubtotal.setText("Nekontrolova\u0165/Kontrolova\u0165 celkov\u00fa sumu");
        chbControlSubtotal.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chbControlSubtotal.setMargin(new Insets(0, 0, 0, 0));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.controlTotalSum}"), chbControlSubtotal, BeanProperty.create("selected"));

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), chbControlSubtotal, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        chbEuro.setText("Sk/Euro");
        chbEuro.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chbEuro.setMargin(new Insets(0, 0, 0, 0));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.euroMode}"), chbEuro, BeanProperty.create("selected"));

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), chbEuro, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        chbManualDisplay.setText("Automatick\u00e9/Manu\u00e1lne oznamy na display");
        chbManualDisplay.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chbManualDisplay.setMargin(new Insets(0, 0, 0, 0));

        // Bound to notAutomaticDisplay, while btnGlobalParameter reads isAutomaticDisplay():
        // parameter 4 is sent as 0 when that getter is true and as 1 otherwise.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.notAutomaticDisplay}"), chbManualDisplay, BeanProperty.create("selected"));

        bindingGroup.addBinding(binding);

        // Unlike its neighbours, this checkbox follows adminEnabled06. initVersion06 and
        // initVersion08 also set it from isAdminEnabled06().
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled06}"), chbManualDisplay, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        chbNoCut.setText("Automatick\u00fd orez \u00fa\u010dtenky/Bez orezu");
        chbNoCut.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chbNoCut.setMargin(new Insets(0, 0, 0, 0));

        // Bound to notAutomaticStrip. btnGlobalParameter sends parameter 5 as 0 when
        // isAutomaticStrip() is true and as 1 otherwise.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.notAutomaticStrip}"), chbNoCut, BeanProperty.create("selected"));

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), chbNoCut, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        chbSafeMode.setText("SAFE m\u00f3d vypnut\u00fd/zapnut\u00fd");
        chbSafeMode.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chbSafeMode.setMargin(new Insets(0, 0, 0, 0));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.safeMode}"), chbSafeMode, BeanProperty.create("selected"));

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), chbSafeMode, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnGlobalParameter.setText("Nastav");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), btnGlobalParameter, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        // One click sends all seven checkbox settings, as parameters 0 to 6, in a single worker
        // run.
        btnGlobalParameter.addActionListener( formListener );

        chbPrintBarCode.setText("Netla\u010di\u0165/Tla\u010di\u0165 \u010diarov\u00fd k\u00f3d");
        chbPrintBarCode.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chbPrintBarCode.setMargin(new Insets(0, 0, 0, 0));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.printBarCode}"), chbPrintBarCode, BeanProperty.create("selected"));

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), chbPrintBarCode, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        GroupLayout jPanel11Layout = new GroupLayout(jPanel11);

        jPanel11.setLayout(jPanel11Layout);
        // The vertical order here, with chbPrintBarCode fourth, differs from the order of creation
        // but matches the parameter numbers 0 to 6 that btnGlobalParameter sends.
        jPanel11Layout.setHorizontalGroup(jPanel11Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel11Layout.createSequentialGroup().addContainerGap().add(jPanel11Layout.createParallelGroup(GroupLayout.LEADING).add(chbNeplatcaDPH).add(chbControlSubtotal).add(chbEuro).add(chbPrintBarCode).add(chbManualDisplay).add(chbNoCut).add(chbSafeMode).add(btnGlobalParameter)).addContainerGap( 69, 32767)));
        jPanel11Layout.setVerticalGroup(jPanel11Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel11Layout.createSequentialGroup().addContainerGap().add(chbNeplatcaDPH).addPreferredGap(LayoutStyle.RELATED).add(chbControlSubtotal).addPreferredGap(LayoutStyle.RELATED).add(chbEuro).addPreferredGap(LayoutStyle.RELATED).add(chbPrintBarCode).addPreferredGap(LayoutStyle.RELATED).add(chbManualDisplay).addPreferredGap(LayoutStyle.RELATED).add(chbNoCut).addPreferredGap(LayoutStyle.RELATED).add(chbSafeMode).addPreferredGap(LayoutStyle.UNRELATED).add(btnGlobalParameter).add(11, 11, 11)));
        jPanel12.setBorder(BorderFactory.createEtchedBorder());

        // PaymentTableModel reads serviceBean on every call and holds no data of its own.
        // setServiceBean tells it to refresh when the bean is replaced.
        tablePayment.setModel(new PaymentTableModel());

        // The table follows enabled, while btnPayment follows adminEnabled. Editing single cells
        // is gated separately by isCellEditable, which checks isAdminEnabled().
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), tablePayment, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        scrollPayment.setViewportView(tablePayment);

        btnPayment.setText("Nastav");

        // btnPayment sends every row of getPayments() to the device, one setPaymentType call per
        // row.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), btnPayment, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnPayment.addActionListener( formListener );

        GroupLayout jPanel12Layout = new GroupLayout(jPanel12);

        jPanel12.setLayout(jPanel12Layout);
        jPanel12Layout.setHorizontalGroup(jPanel12Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel12Layout.createSequentialGroup().addContainerGap().add(jPanel12Layout.createParallelGroup(GroupLayout.TRAILING).add(btnPayment).add(scrollPayment, GroupLayout.PREFERRED_SIZE, 226, GroupLayout.PREFERRED_SIZE)).addContainerGap( 60, 32767)));
        // The scroll pane is fixed at 226 by 105 pixels, with the send button below it aligned
        // right.
        jPanel12Layout.setVerticalGroup(jPanel12Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel12Layout.createSequentialGroup().addContainerGap().add(scrollPayment, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(btnPayment).addContainerGap( 47, 32767)));
        jPanel13.setBorder(BorderFactory.createEtchedBorder());

        jLabel3.setText("Pr\u00eddavn\u00e1 hlavi\u010dka");

        btnAdditionalHeader.setText("Nastav");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), btnAdditionalHeader, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnAdditionalHeader.addActionListener( formListener );

        // 20 columns by 5 rows sets the preferred size that the surrounding scroll pane reports.
        txtAdditionalHeader.setColumns(20);
        txtAdditionalHeader.setFont(new Font("Courier New", 0, 10));
        txtAdditionalHeader.setRows(5);

        // The multi-line text is bound to additionalHeader. btnAdditionalHeader sends the bean's
        // value as a single string, line breaks included.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.additionalHeader}"), txtAdditionalHeader, BeanProperty.create("text"));

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), txtAdditionalHeader, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        jScrollPane1.setViewportView(txtAdditionalHeader);

        GroupLayout jPanel13Layout = new GroupLayout(jPanel13);

        jPanel13.setLayout(jPanel13Layout);
        // The header label and its button share the top row, and the text area fills the rest of
        // the panel below them.
        jPanel13Layout.setHorizontalGroup(jPanel13Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel13Layout.createSequentialGroup().addContainerGap().add(jPanel13Layout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, jScrollPane1, GroupLayout.DEFAULT_SIZE, 260, 32767).add(jPanel13Layout.createSequentialGroup().add(jLabel3).addPreferredGap(LayoutStyle.RELATED, 110, 32767).add(btnAdditionalHeader))).addContainerGap()));
        jPanel13Layout.setVerticalGroup(jPanel13Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel13Layout.createSequentialGroup().addContainerGap().add(jPanel13Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel3).add(btnAdditionalHeader)).addPreferredGap(LayoutStyle.RELATED).add(jScrollPane1).addContainerGap()));
        jPanel15.setBorder(BorderFactory.createEtchedBorder());

        jLabel4.setText("Pr\u00eddavn\u00e1 p\u00e4ti\u010dka");

        btnAdditionalFooter.setText("Nastav");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), btnAdditionalFooter, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnAdditionalFooter.addActionListener( formListener );

        txtAdditionalFooter.setColumns(20);
        txtAdditionalFooter.setFont(new Font("Courier New", 0, 10));
        txtAdditionalFooter.setRows(5);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.additionalFooter}"), txtAdditionalFooter, BeanProperty.create("text"));

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), txtAdditionalFooter, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        jScrollPane2.setViewportView(txtAdditionalFooter);

        GroupLayout jPanel15Layout = new GroupLayout(jPanel15);

        jPanel15.setLayout(jPanel15Layout);
        // Same arrangement as the additional-header panel, with slightly wider default sizes.
        jPanel15Layout.setHorizontalGroup(jPanel15Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel15Layout.createSequentialGroup().addContainerGap().add(jPanel15Layout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, jScrollPane2, GroupLayout.DEFAULT_SIZE, 272, 32767).add(jPanel15Layout.createSequentialGroup().add(jLabel4).addPreferredGap(LayoutStyle.RELATED, 126, 32767).add(btnAdditionalFooter))).addContainerGap()));
        jPanel15Layout.setVerticalGroup(jPanel15Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel15Layout.createSequentialGroup().addContainerGap().add(jPanel15Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel4).add(btnAdditionalFooter)).addPreferredGap(LayoutStyle.RELATED).add(jScrollPane2).addContainerGap()));
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);

        jPanel1.setLayout(jPanel1Layout);
        // First tab layout: jPanel2 above jPanel6 on the left, and jPanel5, jPanel4 and jPanel3 in
        // a middle column. jPanel13 and jPanel15 sit side by side under both columns, and jPanel11
        // is above jPanel12 on the right, followed by a fixed 1019-pixel gap.
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING, false).add(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(jPanel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)).addPreferredGap(LayoutStyle.RELATED).add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING, false).add(jPanel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767))).add(jPanel1Layout.createSequentialGroup().add(jPanel13, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jPanel15, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addPreferredGap(LayoutStyle.RELATED).add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel12, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(jPanel11, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(1019, 1019, 1019)));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().add(jPanel11, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jPanel12, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)).add(jPanel1Layout.createSequentialGroup().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().add(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jPanel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)).add(jPanel1Layout.createSequentialGroup().add(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addPreferredGap(LayoutStyle.RELATED).add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel15, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(jPanel13, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)))).addContainerGap()));
        // Adds the first of five tabs. The tab order is the order of these addTab calls.
        jTabbedPane1.addTab("Nastavenie", jPanel1);
        jPanel10.setBorder(BorderFactory.createEtchedBorder());

        lblLogo1.setText("1. logo:");

        // Logo paths and spacings follow enabled rather than adminEnabled, so they can be edited
        // without the admin property.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.logoPath1}"), txtLogo1, BeanProperty.create("text"));

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), txtLogo1, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnLogo1.setText("...");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnLogo1, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        // Each "..." button goes to logoActionPerformed, which opens a BMP chooser and writes the
        // chosen path into the bean and then into the field.
        btnLogo1.addActionListener( formListener );

        lblLogo2.setText("2. logo:");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.logoPath2}"), txtLogo2, BeanProperty.create("text"));

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), txtLogo2, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnLogo2.setText("...");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnLogo2, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnLogo2.addActionListener( formListener );

        lblLogo3.setText("3. logo:");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.logoPath3}"), txtLogo3, BeanProperty.create("text"));

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), txtLogo3, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnLogo3.setText("...");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnLogo3, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnLogo3.addActionListener( formListener );

        lblLogo4.setText("4. logo:");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.logoPath4}"), txtLogo4, BeanProperty.create("text"));

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), txtLogo4, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnLogo4.setText("...");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnLogo4, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnLogo4.addActionListener( formListener );

        lblLogo5.setText("5. logo:");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.logoPath5}"), txtLogo5, BeanProperty.create("text"));

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), txtLogo5, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnLogo5.setText("...");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnLogo5, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnLogo5.addActionListener( formListener );

        btnLogoNV.setText("Nastav NV");

        // btnLogoNV and btnMMC1 have enabling properties of their own, nvHeaderEnabled and
        // mmc1HeaderEnabled, separate from enabled.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.nvHeaderEnabled}"), btnLogoNV, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnLogoNV.addActionListener( formListener );

        btnMMC1.setText("Nastav MMC");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.mmc1HeaderEnabled}"), btnMMC1, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnMMC1.addActionListener( formListener );

        lblLogo6.setText("6. logo:");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.logoPath6}"), txtLogo6, BeanProperty.create("text"));

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), txtLogo6, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnLogo6.setText("...");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnLogo6, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnLogo6.addActionListener( formListener );

        jLabel1.setText("Cesta k s\u00faboru");

        jLabel2.setText("Odsadenie");

        // The spacing spinners hold Integer values from 0 to 99 in steps of 1. The (Integer) casts
        // in the spinner handlers rely on this model.
        spinLogoLeftSpacing1.setModel(new SpinnerNumberModel(0, 0, 99, 1));

        // The value is bound to logoLeftSpacing1 and, through the change listener added below, is
        // also written to the bean directly.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.logoLeftSpacing1}"), spinLogoLeftSpacing1, BeanProperty.create("value"));

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), spinLogoLeftSpacing1, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        spinLogoLeftSpacing1.addChangeListener( formListener );

        spinLogoLeftSpacing2.setModel(new SpinnerNumberModel(0, 0, 99, 1));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.logoLeftSpacing2}"), spinLogoLeftSpacing2, BeanProperty.create("value"));

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), spinLogoLeftSpacing2, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        spinLogoLeftSpacing2.addChangeListener( formListener );

        spinLogoLeftSpacing3.setModel(new SpinnerNumberModel(0, 0, 99, 1));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.logoLeftSpacing3}"), spinLogoLeftSpacing3, BeanProperty.create("value"));

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), spinLogoLeftSpacing3, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        spinLogoLeftSpacing3.addChangeListener( formListener );

        spinLogoLeftSpacing4.setModel(new SpinnerNumberModel(0, 0, 99, 1));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.logoLeftSpacing4}"), spinLogoLeftSpacing4, BeanProperty.create("value"));

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), spinLogoLeftSpacing4, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        spinLogoLeftSpacing4.addChangeListener( formListener );

        spinLogoLeftSpacing5.setModel(new SpinnerNumberModel(0, 0, 99, 1));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.logoLeftSpacing5}"), spinLogoLeftSpacing5, BeanProperty.create("value"));

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), spinLogoLeftSpacing5, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        spinLogoLeftSpacing5.addChangeListener( formListener );

        spinLogoLeftSpacing6.setModel(new SpinnerNumberModel(0, 0, 99, 1));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.logoLeftSpacing6}"), spinLogoLeftSpacing6, BeanProperty.create("value"));

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), spinLogoLeftSpacing6, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        spinLogoLeftSpacing6.addChangeListener( formListener );

        GroupLayout jPanel10Layout = new GroupLayout(jPanel10);

        jPanel10.setLayout(jPanel10Layout);
        // One row per logo: label, path field, spacing spinner and "..." button. btnLogoNV and
        // btnMMC1 get a row of their own, indented 195 pixels.
        jPanel10Layout.setHorizontalGroup(jPanel10Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel10Layout.createSequentialGroup().add(jPanel10Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel10Layout.createSequentialGroup().addContainerGap().add(jPanel10Layout.createParallelGroup(GroupLayout.TRAILING, false).add(GroupLayout.LEADING, lblLogo6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(GroupLayout.LEADING, lblLogo5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(GroupLayout.LEADING, lblLogo4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(GroupLayout.LEADING, lblLogo3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(GroupLayout.LEADING, lblLogo2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(GroupLayout.LEADING, lblLogo1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)).addPreferredGap(LayoutStyle.RELATED).add(jPanel10Layout.createParallelGroup(GroupLayout.LEADING).add(jLabel1).add(jPanel10Layout.createParallelGroup(GroupLayout.TRAILING, false).add(GroupLayout.LEADING, txtLogo1).add(GroupLayout.LEADING, txtLogo2).add(GroupLayout.LEADING, txtLogo3).add(GroupLayout.LEADING, txtLogo4).add(GroupLayout.LEADING, txtLogo5).add(GroupLayout.LEADING, txtLogo6, GroupLayout.DEFAULT_SIZE, 386, 32767))).addPreferredGap(LayoutStyle.RELATED).add(jPanel10Layout.createParallelGroup(GroupLayout.LEADING, false).add(spinLogoLeftSpacing6).add(spinLogoLeftSpacing5).add(spinLogoLeftSpacing4).add(spinLogoLeftSpacing3).add(spinLogoLeftSpacing2).add(spinLogoLeftSpacing1).add(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)).addPreferredGap(LayoutStyle.RELATED).add(jPanel10Layout.createParallelGroup(GroupLayout.LEADING).add(btnLogo6).add(btnLogo2).add(btnLogo1).add(btnLogo3).add(btnLogo4).add(btnLogo5))).add(jPanel10Layout.createSequentialGroup().add(195, 195, 195).add(btnLogoNV).addPreferredGap(LayoutStyle.RELATED).add(btnMMC1))).addContainerGap()));
        jPanel10Layout.setVerticalGroup(jPanel10Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel10Layout.createSequentialGroup().addContainerGap().add(jPanel10Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel1).add(jLabel2)).addPreferredGap(LayoutStyle.RELATED).add(jPanel10Layout.createParallelGroup(GroupLayout.BASELINE).add(lblLogo1).add(txtLogo1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(spinLogoLeftSpacing1, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE).add(btnLogo1)).addPreferredGap(LayoutStyle.RELATED).add(jPanel10Layout.createParallelGroup(GroupLayout.BASELINE).add(lblLogo2).add(txtLogo2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(spinLogoLeftSpacing2, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE).add(btnLogo2)).addPreferredGap(LayoutStyle.RELATED).add(jPanel10Layout.createParallelGroup(GroupLayout.BASELINE).add(lblLogo3).add(txtLogo3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(spinLogoLeftSpacing3, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE).add(btnLogo3)).addPreferredGap(LayoutStyle.RELATED).add(jPanel10Layout.createParallelGroup(GroupLayout.BASELINE).add(lblLogo4).add(txtLogo4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(spinLogoLeftSpacing4, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE).add(btnLogo4)).addPreferredGap(LayoutStyle.RELATED).add(jPanel10Layout.createParallelGroup(GroupLayout.BASELINE).add(lblLogo5).add(txtLogo5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(spinLogoLeftSpacing5, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE).add(btnLogo5)).addPreferredGap(LayoutStyle.RELATED).add(jPanel10Layout.createParallelGroup(GroupLayout.BASELINE).add(lblLogo6).add(txtLogo6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(spinLogoLeftSpacing6, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE).add(btnLogo6)).addPreferredGap(LayoutStyle.RELATED).add(jPanel10Layout.createParallelGroup(GroupLayout.BASELINE).add(btnLogoNV).add(btnMMC1)).addContainerGap()));
        GroupLayout jPanel9Layout = new GroupLayout(jPanel9);

        jPanel9.setLayout(jPanel9Layout);
        // jPanel10 keeps its preferred size in the top-left corner, with stretchable gaps to the
        // right and below.
        jPanel9Layout.setHorizontalGroup(jPanel9Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel9Layout.createSequentialGroup().addContainerGap().add(jPanel10, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap( 297, 32767)));
        jPanel9Layout.setVerticalGroup(jPanel9Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel9Layout.createSequentialGroup().addContainerGap().add(jPanel10, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap( 171, 32767)));
        jTabbedPane1.addTab("Logo", jPanel9);
        jPanel16.setBorder(BorderFactory.createEtchedBorder());

        lblOpenDay.setText("Otvorenie smeny: ");

        // Initial open-day choices; initVersion06 and initVersion08 replace this model after
        // connecting. btnActionPerformed parses the number before " -", so the code sent does not
        // depend on the entry's position in the list.
        comboOpenDay.setModel(new DefaultComboBoxModel<>(new String[]{"0 - Tr\u00e9ning", "1 - Fi\u0161k\u00e1lny predaj"}));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), comboOpenDay, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnOpenDay.setText("Nastav");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnOpenDay, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnOpenDay.addActionListener( formListener );

        lblDailyMessage.setText("Vytla\u010denie dennej spr\u00e1vy: ");

        // Four entries, mapped by index in btnActionPerformed: 0 and 1 send X and Z with 1, and 2
        // and 3 send X and Z with 3. initVersion08 cuts the list down to the first two.
        comboDailyMessage.setModel(new DefaultComboBoxModel<>(new String[]{"X - priebe\u017en\u00e1", "Z - s nulovan\u00edm", "X - priebe\u017en\u00e1 pln\u00e1", "Z - s nulovan\u00edm pln\u00e1"}));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), comboDailyMessage, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnDailyMessage.setText("Nastav");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnDailyMessage, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnDailyMessage.addActionListener( formListener );

        lblMonthlyMessage.setText("Vytla\u010denie mesa\u010dnej spr\u00e1vy: ");

        // Two entries: index 0 sends X with 2, and anything else sends Z with 2.
        comboMonthlyMessage.setModel(new DefaultComboBoxModel<>(new String[]{"X - priebe\u017en\u00e1", "Z - s nulovan\u00edm"}));

        // The monthly controls follow enabled06. initVersion06 and initVersion08 also set them
        // from isEnabled06().
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled06}"), comboMonthlyMessage, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnMonthlyMessage.setText("Nastav");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled06}"), btnMonthlyMessage, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnMonthlyMessage.addActionListener( formListener );

        lblYearlyMessage.setText("Vytla\u010denie ro\u010dnej spr\u00e1vy");

        btnYearlyMessage.setText("Nastav");

        // Follows adminEnabled06, as chbManualDisplay does, and the version methods set it from
        // the same getter.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled06}"), btnYearlyMessage, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnYearlyMessage.addActionListener( formListener );

        lblServiceMessage.setText("Vytla\u010denie servisnej spr\u00e1vy");

        btnServiceMessage.setText("Nastav");

        // The service report follows adminEnabled, not the 06 variant.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), btnServiceMessage, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnServiceMessage.addActionListener( formListener );

        GroupLayout jPanel16Layout = new GroupLayout(jPanel16);

        jPanel16.setLayout(jPanel16Layout);
        // Labels on the left, the three combos in a shared column, and the five buttons in a right
        // column of equal width.
        jPanel16Layout.setHorizontalGroup(jPanel16Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel16Layout.createSequentialGroup().addContainerGap().add(jPanel16Layout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, lblServiceMessage, GroupLayout.DEFAULT_SIZE, 278, 32767).add(GroupLayout.LEADING, jPanel16Layout.createSequentialGroup().add(jPanel16Layout.createParallelGroup(GroupLayout.LEADING).add(lblMonthlyMessage, GroupLayout.DEFAULT_SIZE, 155, 32767).add(lblDailyMessage, GroupLayout.DEFAULT_SIZE, 155, 32767).add(lblOpenDay, GroupLayout.DEFAULT_SIZE, 155, 32767)).addPreferredGap(LayoutStyle.RELATED).add(jPanel16Layout.createParallelGroup(GroupLayout.LEADING, false).add(comboMonthlyMessage, 0, GroupLayout.DEFAULT_SIZE, 32767).add(comboDailyMessage, 0, GroupLayout.DEFAULT_SIZE, 32767).add(comboOpenDay, 0, GroupLayout.DEFAULT_SIZE, 32767))).add(GroupLayout.LEADING, lblYearlyMessage, GroupLayout.DEFAULT_SIZE, 278, 32767)).addPreferredGap(LayoutStyle.RELATED).add(jPanel16Layout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, btnServiceMessage, GroupLayout.DEFAULT_SIZE, 81, 32767).add(GroupLayout.LEADING, btnYearlyMessage, GroupLayout.DEFAULT_SIZE, 81, 32767).add(GroupLayout.LEADING, btnMonthlyMessage, GroupLayout.DEFAULT_SIZE, 81, 32767).add(GroupLayout.LEADING, btnDailyMessage, GroupLayout.DEFAULT_SIZE, 81, 32767).add(GroupLayout.LEADING, btnOpenDay, GroupLayout.DEFAULT_SIZE, 81, 32767)).addContainerGap()));
        jPanel16Layout.setVerticalGroup(jPanel16Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel16Layout.createSequentialGroup().addContainerGap( GroupLayout.DEFAULT_SIZE, 32767).add(jPanel16Layout.createParallelGroup(GroupLayout.BASELINE).add(comboOpenDay, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(btnOpenDay).add(lblOpenDay)).addPreferredGap(LayoutStyle.RELATED).add(jPanel16Layout.createParallelGroup(GroupLayout.BASELINE).add(comboDailyMessage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(btnDailyMessage).add(lblDailyMessage)).addPreferredGap(LayoutStyle.RELATED).add(jPanel16Layout.createParallelGroup(GroupLayout.BASELINE).add(comboMonthlyMessage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(btnMonthlyMessage).add(lblMonthlyMessage)).addPreferredGap(LayoutStyle.RELATED).add(jPanel16Layout.createParallelGroup(GroupLayout.BASELINE).add(btnYearlyMessage).add(lblYearlyMessage)).addPreferredGap(LayoutStyle.RELATED).add(jPanel16Layout.createParallelGroup(GroupLayout.LEADING).add(lblServiceMessage).add(btnServiceMessage)).add(29, 29, 29)));
        jPanel17.setBorder(BorderFactory.createEtchedBorder());

        lblGetLastParagon.setText("Stiahnutie poslednej \u00fa\u010dtenky ");

        btnGetLastParagon.setText("Nastav");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnGetLastParagon, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnGetLastParagon.addActionListener( formListener );

        txtGetLastParagon.setColumns(20);
        // Read-only output: btnGetLastParagon clears it and then shows the text returned by
        // getLastParagon.
        txtGetLastParagon.setEditable(false);
        txtGetLastParagon.setFont(new Font("Courier New", 0, 11));
        txtGetLastParagon.setRows(5);
        jScrollPane3.setViewportView(txtGetLastParagon);

        GroupLayout jPanel17Layout = new GroupLayout(jPanel17);

        jPanel17.setLayout(jPanel17Layout);
        jPanel17Layout.setHorizontalGroup(jPanel17Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel17Layout.createSequentialGroup().addContainerGap().add(jPanel17Layout.createParallelGroup(GroupLayout.LEADING).add(jScrollPane3, GroupLayout.DEFAULT_SIZE, 316, 32767).add(jPanel17Layout.createSequentialGroup().add(lblGetLastParagon).addPreferredGap(LayoutStyle.RELATED, 108, 32767).add(btnGetLastParagon))).addContainerGap()));
        jPanel17Layout.setVerticalGroup(jPanel17Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel17Layout.createSequentialGroup().addContainerGap().add(jPanel17Layout.createParallelGroup(GroupLayout.BASELINE).add(lblGetLastParagon).add(btnGetLastParagon)).addPreferredGap(LayoutStyle.RELATED).add(jScrollPane3, GroupLayout.DEFAULT_SIZE, 348, 32767).addContainerGap()));
        jPanel21.setBorder(BorderFactory.createEtchedBorder());

        lblGetVariable.setText("Na\u010d\u00edtanie stavov");

        btnGetVariable.setText("Nastav");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnGetVariable, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnGetVariable.addActionListener( formListener );

        // Each entry is "code - description". btnGetVariable sends the text before the first '-',
        // trimmed, so "011 - Grand Total" sends "011". New entries therefore need codes without a
        // hyphen.
        comboGetVariable.setModel(new DefaultComboBoxModel<>(new String[]{"011 - Grand Total", "121 - Da\u0148 A (Lok\u00e1lna)", "122 - Da\u0148 B (Lok\u00e1lna)", "123 - Da\u0148 C (Lok\u00e1lna)", "124 - Da\u0148 D (Lok\u00e1lna)", "125 - Da\u0148 E (Lok\u00e1lna)", "131 - Da\u0148 A (Z1)", "132 - Da\u0148 B (Z1)", "133 - Da\u0148 C (Z1)", "134 - Da\u0148 D (Z1)", "135 - Da\u0148 E (Z1)", "141 - Da\u0148 A (Z2)", "142 - Da\u0148 B (Z2)", "143 - Da\u0148 C (Z2)", "144 - Da\u0148 D (Z2)", "145 - Da\u0148 E (Z2)", "151 - V\u00fdmenn\u00fd kurz EURO", "191 - % prir\u00e1\u017eky/z\u013eavy (Lok\u00e1lna)", "192 - % prir\u00e1\u017eky/z\u013eavy (Z1)", "193 - % prir\u00e1\u017eky/z\u013eavy (Z2)", "1A1 - hodnotov\u00e9 prir\u00e1\u017eky/z\u013eavy (Lok\u00e1lna)", "1A2 - hodnotov\u00e9 prir\u00e1\u017eky/z\u013eavy (Z1)", "1A3 - hodnotov\u00e9 prir\u00e1\u017eky/z\u013eavy (Z2)", "1B1 - z\u00e1porn\u00e9 oper\u00e1cie (Lok\u00e1lna)", "1B2 - z\u00e1porn\u00e9 oper\u00e1cie (Z1)", "1B3 - z\u00e1porn\u00e9 oper\u00e1cie (Z2)", "211 - Medzis\u00fa\u010det", "E11 - Poradov\u00e9 \u010d\u00edslo finan\u010dn\u00fdch spr\u00e1v", "E21 - Poradov\u00e9 \u010d\u00edslo \u00fa\u010dtenky", "E31 - SN, I\u010cO, DI\u010c/I\u010cDPH, DKP", "E41 - Stav platidiel", "E51 - D\u00e1tum a \u010das", "E61 - \u010ciarov\u00fd k\u00f3d", "F11 - Stav zariadenia"}));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), comboGetVariable, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        txtGetVariable.setColumns(20);
        txtGetVariable.setEditable(false);
        // Results accumulate here: each query appends a block holding the chosen entry and the
        // answer, and no code in this class clears the area.
        txtGetVariable.setRows(5);
        jScrollPane4.setViewportView(txtGetVariable);

        GroupLayout jPanel21Layout = new GroupLayout(jPanel21);

        jPanel21.setLayout(jPanel21Layout);
        jPanel21Layout.setHorizontalGroup(jPanel21Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel21Layout.createSequentialGroup().addContainerGap().add(jPanel21Layout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, jScrollPane4, GroupLayout.DEFAULT_SIZE, 365, 32767).add(GroupLayout.LEADING, comboGetVariable, 0, 365, 32767).add(GroupLayout.LEADING, jPanel21Layout.createSequentialGroup().add(lblGetVariable).addPreferredGap(LayoutStyle.RELATED, 206, 32767).add(btnGetVariable, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE))).addContainerGap()));
        jPanel21Layout.setVerticalGroup(jPanel21Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel21Layout.createSequentialGroup().addContainerGap().add(jPanel21Layout.createParallelGroup(GroupLayout.BASELINE).add(lblGetVariable).add(btnGetVariable)).addPreferredGap(LayoutStyle.RELATED).add(comboGetVariable, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jScrollPane4, GroupLayout.DEFAULT_SIZE, 98, 32767).addContainerGap()));
        jPanel24.setBorder(BorderFactory.createEtchedBorder());

        lblServiceMessage1.setText("Vymazanie backup \u00fadajov");

        btnDeleteBackup.setText("Nastav");

        // Deleting backup data follows adminEnabled. Its branch in btnActionPerformed sends
        // printReport with 'X' and 77.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), btnDeleteBackup, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnDeleteBackup.addActionListener( formListener );

        GroupLayout jPanel24Layout = new GroupLayout(jPanel24);

        jPanel24.setLayout(jPanel24Layout);
        jPanel24Layout.setHorizontalGroup(jPanel24Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel24Layout.createSequentialGroup().addContainerGap().add(lblServiceMessage1, GroupLayout.DEFAULT_SIZE, 282, 32767).addPreferredGap(LayoutStyle.RELATED).add(btnDeleteBackup, GroupLayout.DEFAULT_SIZE, 79, 32767).addContainerGap()));
        jPanel24Layout.setVerticalGroup(jPanel24Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel24Layout.createSequentialGroup().addContainerGap( GroupLayout.DEFAULT_SIZE, 32767).add(jPanel24Layout.createParallelGroup(GroupLayout.BASELINE).add(btnDeleteBackup).add(lblServiceMessage1)).addContainerGap()));
        GroupLayout jPanel7Layout = new GroupLayout(jPanel7);

        jPanel7.setLayout(jPanel7Layout);
        // jPanel16, jPanel24 and jPanel21 are stacked on the left, jPanel17 stands on the right,
        // and a fixed 123-pixel gap follows.
        jPanel7Layout.setHorizontalGroup(jPanel7Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel7Layout.createSequentialGroup().addContainerGap().add(jPanel7Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel16, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(jPanel24, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(jPanel21, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)).addPreferredGap(LayoutStyle.RELATED).add(jPanel17, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(123, 123, 123)));
        jPanel7Layout.setVerticalGroup(jPanel7Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel7Layout.createSequentialGroup().addContainerGap().add(jPanel7Layout.createParallelGroup(GroupLayout.TRAILING).add(jPanel17, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(GroupLayout.LEADING, jPanel7Layout.createSequentialGroup().add(jPanel16, GroupLayout.PREFERRED_SIZE, 161, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jPanel24, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jPanel21, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767))).addContainerGap()));
        jTabbedPane1.addTab("Preh\u013eady", jPanel7);
        jPanel22.setBorder(BorderFactory.createEtchedBorder());

        lblSaleType.setText("Typ predaja: ");

        // btnPrintParagon parses the number before " -" as the sale type, so "2 - ..." sends 2.
        // initVersion08 adds entries 4 and 5.
        comboSaleType.setModel(new DefaultComboBoxModel<>(new String[]{"0 - maloobchod", "1 - ve\u013ekoobchod", "2 - intern\u00fd doklad", "3 - intern\u00fd doklad zjednodu\u0161en\u00fd"}));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), comboSaleType, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        lblCommunicationType.setText("Typ prenosu: ");

        // A single entry; only its index, 0, is passed to paragonBegin.
        comboCommunicationType.setModel(new DefaultComboBoxModel<>(new String[]{"0 - riadkov\u00fd"}));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), comboCommunicationType, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        lblParagonType.setText("Typ blo\u010dku: ");

        // Paragon type, recapitulation and graphic header are sent as their selected indices, so
        // the order of the entries is exactly what the device receives.
        comboParagonType.setModel(new DefaultComboBoxModel<>(new String[]{"0 - kladn\u00fd blo\u010dek", "1 - z\u00e1porn\u00fd blo\u010dek"}));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), comboParagonType, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        lblRecapitulation.setText("Rekapitul\u00e1cia: ");

        comboRecapitulation.setModel(new DefaultComboBoxModel<>(new String[]{"0 - skr\u00e1ten\u00e1", "1 - pln\u00e1"}));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), comboRecapitulation, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        lblGraphicHeader.setText("Grafick\u00e1 hlavi\u010dka: ");

        // Seven entries, indices 0 to 6, passed unchanged to paragonBegin as the header choice.
        comboGraphicHeader.setModel(new DefaultComboBoxModel<>(new String[]{"0 - bez hlavi\u010dky", "1 - hlavi\u010dka 1", "2 - hlavi\u010dka 2", "3 - hlavi\u010dka 3", "4 - hlavi\u010dka 4", "5 - hlavi\u010dka 5", "6 - hlavi\u010dka 6"}));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), comboGraphicHeader, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        lblParagon.setText("\u00da\u010dtenka: ");

        btnParagonPath.setText("...");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnParagonPath, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        // btnParagonPath only loads a text file into txtParagon; it sends nothing to the device.
        btnParagonPath.addActionListener( formListener );

        lblGraphicFooter.setText("Grafick\u00e1 p\u00e4ti\u010dka: ");

        // The footer index, 0 to 6, goes to paragonEnd at the end of the btnPrintParagon branch.
        comboGraphicFooter.setModel(new DefaultComboBoxModel<>(new String[]{"0 - bez p\u00e4ti\u010dky", "1 - p\u00e4ti\u010dka 1", "2 - p\u00e4ti\u010dka 2", "3 - p\u00e4ti\u010dka 3", "4 - p\u00e4ti\u010dka 4", "5 - p\u00e4ti\u010dka 5", "6 - p\u00e4ti\u010dka 6"}));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), comboGraphicFooter, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnPrintParagon.setText("Vytla\u010d \u00fa\u010dtenku");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnPrintParagon, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnPrintParagon.addActionListener( formListener );

        txtParagon.setColumns(20);
        txtParagon.setRows(5);
        // The default text is a sample list of commands, one per line. btnPrintParagon and
        // btnPrintCommands pass each non-blank line to getFmUtil().executeCommand.
        txtParagon.setText("Preline:Fajnove cerstve pecivo ako je tento\nPostline:Dostanete len u nas\nItemSale:1,Rohlik,20,A,20,1,ks\nItemSale:2,Mlieko,30,A,2,15,ks\nItemSale:2,Vajcia,15,A,5,3,ks\nItemSale:4,Pivo,34,A,2,17,ks\nItemSale:5,Sunka,19.9,A,19.9,1,ks\nPayment:6,16,20,500,0,Hotovost");

        // Only enabled is bound here; the text itself is not bound to the bean and is read at send
        // time.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), txtParagon, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        jScrollPane5.setViewportView(txtParagon);

        btnPrintCommands.setText("Vytla\u010d");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnPrintCommands, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnPrintCommands.addActionListener( formListener );

        GroupLayout jPanel22Layout = new GroupLayout(jPanel22);

        jPanel22.setLayout(jPanel22Layout);
        // Labels and combos in two columns, the command area under the combos with the path and
        // print buttons beside it, and btnPrintParagon at the bottom right.
        jPanel22Layout.setHorizontalGroup(jPanel22Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel22Layout.createSequentialGroup().addContainerGap().add(jPanel22Layout.createParallelGroup(GroupLayout.TRAILING).add(btnPrintParagon).add(jPanel22Layout.createSequentialGroup().add(jPanel22Layout.createParallelGroup(GroupLayout.TRAILING).add(lblGraphicFooter, GroupLayout.DEFAULT_SIZE, 87, 32767).add(jPanel22Layout.createParallelGroup(GroupLayout.TRAILING, false).add(GroupLayout.LEADING, lblParagon, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(GroupLayout.LEADING, lblGraphicHeader, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(GroupLayout.LEADING, lblRecapitulation, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(GroupLayout.LEADING, lblParagonType, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(GroupLayout.LEADING, lblCommunicationType, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(GroupLayout.LEADING, lblSaleType, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767))).addPreferredGap(LayoutStyle.RELATED).add(jPanel22Layout.createParallelGroup(GroupLayout.LEADING, false).add(comboSaleType, 0, GroupLayout.DEFAULT_SIZE, 32767).add(comboCommunicationType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(comboParagonType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(comboRecapitulation, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(comboGraphicHeader, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(comboGraphicFooter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(jScrollPane5)).addPreferredGap(LayoutStyle.RELATED).add(jPanel22Layout.createParallelGroup(GroupLayout.LEADING, false).add(btnParagonPath, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(btnPrintCommands, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)))).addContainerGap()));
        jPanel22Layout.setVerticalGroup(jPanel22Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel22Layout.createSequentialGroup().addContainerGap().add(jPanel22Layout.createParallelGroup(GroupLayout.BASELINE).add(lblSaleType).add(comboSaleType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel22Layout.createParallelGroup(GroupLayout.BASELINE).add(lblCommunicationType).add(comboCommunicationType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel22Layout.createParallelGroup(GroupLayout.BASELINE).add(lblParagonType).add(comboParagonType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel22Layout.createParallelGroup(GroupLayout.BASELINE).add(lblRecapitulation).add(comboRecapitulation, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel22Layout.createParallelGroup(GroupLayout.BASELINE).add(lblGraphicHeader).add(comboGraphicHeader, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel22Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel22Layout.createSequentialGroup().add(jPanel22Layout.createParallelGroup(GroupLayout.BASELINE).add(lblParagon).add(btnParagonPath)).addPreferredGap(LayoutStyle.RELATED).add(btnPrintCommands)).add(jScrollPane5, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel22Layout.createParallelGroup(GroupLayout.BASELINE).add(comboGraphicFooter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(lblGraphicFooter)).addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, 32767).add(btnPrintParagon).addContainerGap()));
        txtText.setBorder(BorderFactory.createEtchedBorder());

        lblDisplayType.setText("Typ displeja: ");

        // The display type is sent by index, 0 or 1, to printDisplay.
        comboPrintDisplayType.setModel(new DefaultComboBoxModel<>(new String[]{"0 - ne\u0161pecifikovan\u00fd", "1 - DIYPOS 2x20 znakov (CP852)"}));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), comboPrintDisplayType, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        lblESC.setText("ESC sekvencia: ");

        lblText.setText("Text: ");

        // txtPrintDisplay follows enabled, but the escape field next to it has no enabled binding.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), txtPrintDisplay, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnPrintDisplay.setText("Zobraz na displeji");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnPrintDisplay, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        // printDisplay receives the type index, the escape text and the display text, all read
        // when the button is clicked.
        btnPrintDisplay.addActionListener( formListener );

        GroupLayout txtTextLayout = new GroupLayout(txtText);

        txtText.setLayout(txtTextLayout);
        txtTextLayout.setHorizontalGroup(txtTextLayout.createParallelGroup(GroupLayout.LEADING).add(txtTextLayout.createSequentialGroup().addContainerGap().add(txtTextLayout.createParallelGroup(GroupLayout.LEADING).add(txtTextLayout.createSequentialGroup().add(txtTextLayout.createParallelGroup(GroupLayout.TRAILING, false).add(GroupLayout.LEADING, lblText, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(lblESC, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(lblDisplayType, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)).addPreferredGap(LayoutStyle.RELATED).add(txtTextLayout.createParallelGroup(GroupLayout.LEADING).add(comboPrintDisplayType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(txtPrintDisplay, GroupLayout.DEFAULT_SIZE, 266, 32767).add(txtPrintDisplayEsc, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE))).add(GroupLayout.TRAILING, btnPrintDisplay)).addContainerGap()));
        txtTextLayout.setVerticalGroup(txtTextLayout.createParallelGroup(GroupLayout.LEADING).add(txtTextLayout.createSequentialGroup().addContainerGap().add(txtTextLayout.createParallelGroup(GroupLayout.BASELINE).add(lblDisplayType).add(comboPrintDisplayType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(txtTextLayout.createParallelGroup(GroupLayout.BASELINE).add(lblESC).add(txtPrintDisplayEsc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(txtTextLayout.createParallelGroup(GroupLayout.BASELINE).add(lblText).add(txtPrintDisplay, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(btnPrintDisplay).addContainerGap( GroupLayout.DEFAULT_SIZE, 32767)));
        txtText1.setBorder(BorderFactory.createEtchedBorder());

        lblDisplayType1.setText("Typ displeja: ");

        // Same two entries as comboPrintDisplayType; clearDisplay receives the index.
        comboClearDisplayType.setModel(new DefaultComboBoxModel<>(new String[]{"0 - ne\u0161pecifikovan\u00fd", "1 - DIYPOS 2x20 znakov (CP852)"}));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), comboClearDisplayType, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        lblESC1.setText("ESC sekvencia: ");

        btnClearDisplay.setText("Vyma\u017e displeji");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnClearDisplay, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnClearDisplay.addActionListener( formListener );

        GroupLayout txtText1Layout = new GroupLayout(txtText1);

        txtText1.setLayout(txtText1Layout);
        txtText1Layout.setHorizontalGroup(txtText1Layout.createParallelGroup(GroupLayout.LEADING).add(txtText1Layout.createSequentialGroup().addContainerGap().add(txtText1Layout.createParallelGroup(GroupLayout.TRAILING, false).add(lblESC1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(lblDisplayType1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)).addPreferredGap(LayoutStyle.RELATED).add(txtText1Layout.createParallelGroup(GroupLayout.LEADING).add(comboClearDisplayType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(txtClearDisplayEsc, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE)).addContainerGap( 93, 32767)).add(GroupLayout.TRAILING, txtText1Layout.createSequentialGroup().addContainerGap( 257, 32767).add(btnClearDisplay).addContainerGap()));
        txtText1Layout.setVerticalGroup(txtText1Layout.createParallelGroup(GroupLayout.LEADING).add(txtText1Layout.createSequentialGroup().addContainerGap().add(txtText1Layout.createParallelGroup(GroupLayout.BASELINE).add(lblDisplayType1).add(comboClearDisplayType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(txtText1Layout.createParallelGroup(GroupLayout.BASELINE).add(lblESC1).add(txtClearDisplayEsc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(btnClearDisplay).addContainerGap( 17, 32767)));
        txtText2.setBorder(BorderFactory.createEtchedBorder());

        lblESC2.setText("ESC sekvencia: ");

        btnFreeEsc.setText("Vo\u013en\u00e1 ESC");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnFreeEsc, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnFreeEsc.addActionListener( formListener );

        // Editable, so the user can type a sequence instead of picking one. getSelectedItem then
        // returns the typed text.
        comboFreeEsc.setEditable(true);
        // Entries are "sequence - label". btnFreeEsc sends only the part before " - ".
        comboFreeEsc.setModel(new DefaultComboBoxModel<>(new String[]{"~1B~70~0~20~80 - Z\u00e1suvka 1", "~1B~70~1~20~80 - Z\u00e1suvka 2", "~1D~56~42~90 - Orez papiera"}));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), comboFreeEsc, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        GroupLayout txtText2Layout = new GroupLayout(txtText2);

        txtText2.setLayout(txtText2Layout);
        txtText2Layout.setHorizontalGroup(txtText2Layout.createParallelGroup(GroupLayout.LEADING).add(txtText2Layout.createSequentialGroup().addContainerGap().add(lblESC2).addPreferredGap(LayoutStyle.RELATED).add(comboFreeEsc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, 32767).add(btnFreeEsc).addContainerGap()));
        txtText2Layout.setVerticalGroup(txtText2Layout.createParallelGroup(GroupLayout.LEADING).add(txtText2Layout.createSequentialGroup().addContainerGap().add(txtText2Layout.createParallelGroup(GroupLayout.BASELINE).add(lblESC2).add(btnFreeEsc).add(comboFreeEsc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap( GroupLayout.DEFAULT_SIZE, 32767)));
        jPanel23.setBorder(BorderFactory.createEtchedBorder());

        btnPrintParagonCopy.setText("K\u00f3pia \u00fa\u010dtenky");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnPrintParagonCopy, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnPrintParagonCopy.addActionListener( formListener );

        btnDestroyParagon.setText("Zru\u0161 \u00fa\u010dtenku");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnDestroyParagon, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnDestroyParagon.addActionListener( formListener );

        GroupLayout jPanel23Layout = new GroupLayout(jPanel23);

        jPanel23.setLayout(jPanel23Layout);
        jPanel23Layout.setHorizontalGroup(jPanel23Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel23Layout.createSequentialGroup().addContainerGap().add(btnPrintParagonCopy).addPreferredGap(LayoutStyle.RELATED).add(btnDestroyParagon).addContainerGap( 156, 32767)));
        jPanel23Layout.setVerticalGroup(jPanel23Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel23Layout.createSequentialGroup().addContainerGap().add(jPanel23Layout.createParallelGroup(GroupLayout.BASELINE).add(btnPrintParagonCopy).add(btnDestroyParagon)).addContainerGap( GroupLayout.DEFAULT_SIZE, 32767)));
        GroupLayout jPanel8Layout = new GroupLayout(jPanel8);

        jPanel8.setLayout(jPanel8Layout);
        jPanel8Layout.setHorizontalGroup(jPanel8Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel8Layout.createSequentialGroup().addContainerGap().add(jPanel22, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jPanel8Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel23, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(GroupLayout.TRAILING, txtText2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(txtText1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(txtText, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)).add(164, 164, 164)));
        jPanel8Layout.setVerticalGroup(jPanel8Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel8Layout.createSequentialGroup().addContainerGap().add(jPanel8Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel22, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(jPanel8Layout.createSequentialGroup().add(txtText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(txtText1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).addPreferredGap(LayoutStyle.RELATED).add(txtText2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jPanel23, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(52, 52, 52))).add(96, 96, 96)));
        // Test tab: jPanel22 on the left, with the display, clear-display and free-sequence panels
        // and jPanel23 stacked on the right.
        jTabbedPane1.addTab("Testovanie", jPanel8);
        jPanel19.setBorder(BorderFactory.createEtchedBorder());

        lblPrintELJ.setText("Vytla\u010denie \u017eurn\u00e1lu: ");

        btnPrintELJ.setText("Nastav");

        // Printing the journal follows enabled06, and initVersion06 and initVersion08 also set it.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled06}"), btnPrintELJ, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnPrintELJ.addActionListener( formListener );

        // Index 0 sends printJournal with 1; any other selection sends it with 2.
        comboPrintELJ.setModel(new DefaultComboBoxModel<>(new String[]{"Norm\u00e1lny", "Kondenzovan\u00fd"}));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled06}"), comboPrintELJ, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        GroupLayout jPanel19Layout = new GroupLayout(jPanel19);

        jPanel19.setLayout(jPanel19Layout);
        jPanel19Layout.setHorizontalGroup(jPanel19Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel19Layout.createSequentialGroup().addContainerGap().add(lblPrintELJ).addPreferredGap(LayoutStyle.RELATED).add(comboPrintELJ, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(btnPrintELJ).addContainerGap( 197, 32767)));
        jPanel19Layout.setVerticalGroup(jPanel19Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel19Layout.createSequentialGroup().addContainerGap().add(jPanel19Layout.createParallelGroup(GroupLayout.BASELINE).add(lblPrintELJ).add(comboPrintELJ, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(btnPrintELJ)).addContainerGap( GroupLayout.DEFAULT_SIZE, 32767)));
        jPanel20.setBorder(BorderFactory.createEtchedBorder());

        lblSaveELJ.setText("Stiahnutie \u017eurn\u00e1lu do s\u00faboru: ");

        // Path field for saving the journal. btnSaveELJPath fills it, and its text is sent
        // unchanged.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), txtSaveELJ, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnSaveELJ.setText("Nastav");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnSaveELJ, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnSaveELJ.addActionListener( formListener );

        btnSaveELJPath.setText("...");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnSaveELJPath, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        // Opens the general open-file dialog and copies the chosen path into txtSaveELJ.
        btnSaveELJPath.addActionListener( formListener );

        GroupLayout jPanel20Layout = new GroupLayout(jPanel20);

        jPanel20.setLayout(jPanel20Layout);
        jPanel20Layout.setHorizontalGroup(jPanel20Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel20Layout.createSequentialGroup().addContainerGap().add(jPanel20Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel20Layout.createSequentialGroup().add(lblSaveELJ).add(242, 242, 242).add(btnSaveELJ, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)).add(jPanel20Layout.createSequentialGroup().add(txtSaveELJ, GroupLayout.PREFERRED_SIZE, 402, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(btnSaveELJPath))).addContainerGap()));
        jPanel20Layout.setVerticalGroup(jPanel20Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel20Layout.createSequentialGroup().addContainerGap().add(jPanel20Layout.createParallelGroup(GroupLayout.BASELINE).add(lblSaveELJ).add(btnSaveELJ)).addPreferredGap(LayoutStyle.RELATED).add(jPanel20Layout.createParallelGroup(GroupLayout.LEADING).add(btnSaveELJPath).add(txtSaveELJ, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap( GroupLayout.DEFAULT_SIZE, 32767)));
        jPanel25.setBorder(BorderFactory.createEtchedBorder());

        lbDocumentType.setText("Typ dokladu: ");

        // The order matches the switch in btnActionPerformed: indices 0 to 4 become 'U', 'Z', 'N',
        // 'V' and 'A', and anything else becomes 'A'.
        comboDocumentType.setModel(new DefaultComboBoxModel<>(new String[]{"U - Fi\u0161k\u00e1lna \u00fa\u010dtenka", "Z - Finan\u010dn\u00e9 uz\u00e1vierka", "N - Neplatn\u00fd doklad", "V - Vklad", "A - V\u0161etko"}));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), comboDocumentType, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        lblDateFrom.setText("Od:");

        // Both pickers follow enabled. Their dates are formatted as ddMMyyyy when a journal is
        // printed or read by date.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), dateFrom, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        lblDateTo.setText("Do:");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), dateTo, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnPrintStructJournalD.setText("Vytla\u010d \u017eurn\u00e1l");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnPrintStructJournalD, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnPrintStructJournalD.addActionListener( formListener );

        btnGetStructJournalD.setText("Na\u010d\u00edtaj \u017eurn\u00e1l");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnGetStructJournalD, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnGetStructJournalD.addActionListener( formListener );

        GroupLayout jPanel25Layout = new GroupLayout(jPanel25);

        jPanel25.setLayout(jPanel25Layout);
        jPanel25Layout.setHorizontalGroup(jPanel25Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel25Layout.createSequentialGroup().addContainerGap().add(jPanel25Layout.createParallelGroup(GroupLayout.LEADING, false).add(lblDateTo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(lblDateFrom, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(lbDocumentType, GroupLayout.DEFAULT_SIZE, 78, 32767)).addPreferredGap(LayoutStyle.RELATED).add(jPanel25Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel25Layout.createSequentialGroup().add(jPanel25Layout.createParallelGroup(GroupLayout.LEADING).add(dateFrom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(comboDocumentType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED, 142, 32767).add(jPanel25Layout.createParallelGroup(GroupLayout.TRAILING, false).add(btnPrintStructJournalD, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(btnGetStructJournalD, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767))).add(dateTo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap()));
        jPanel25Layout.setVerticalGroup(jPanel25Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel25Layout.createSequentialGroup().addContainerGap().add(jPanel25Layout.createParallelGroup(GroupLayout.BASELINE).add(btnPrintStructJournalD).add(lbDocumentType).add(comboDocumentType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel25Layout.createParallelGroup(GroupLayout.LEADING).add(btnGetStructJournalD).add(jPanel25Layout.createParallelGroup(GroupLayout.BASELINE).add(lblDateFrom).add(dateFrom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addPreferredGap(LayoutStyle.RELATED).add(jPanel25Layout.createParallelGroup(GroupLayout.LEADING).add(lblDateTo).add(dateTo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap( GroupLayout.DEFAULT_SIZE, 32767)));
        jPanel26.setBorder(BorderFactory.createEtchedBorder());

        lblDateFrom1.setText("Od:");

        lblDateTo1.setText("Do:");

        btnPrintStructJournalN.setText("Vytla\u010d \u017eurn\u00e1l");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnPrintStructJournalN, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnPrintStructJournalN.addActionListener( formListener );

        btnGetStructJournalN.setText("Na\u010d\u00edtaj \u017eurn\u00e1l");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnGetStructJournalN, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnGetStructJournalN.addActionListener( formListener );

        paragonFrom.setFont(new Font("Courier", 0, 12));
        // Paragon number spinner: starts at 1, minimum 1, no maximum, step 1. Its values are
        // Integer, which the casts in btnActionPerformed expect.
        paragonFrom.setModel(new SpinnerNumberModel(1, 1, null, 1));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), paragonFrom, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        paragonTo.setFont(new Font("Courier", 0, 12));
        // Same model as paragonFrom; both spinners are read with intValue() when a journal by
        // number is requested.
        paragonTo.setModel(new SpinnerNumberModel(1, 1, null, 1));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), paragonTo, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        GroupLayout jPanel26Layout = new GroupLayout(jPanel26);

        jPanel26.setLayout(jPanel26Layout);
        jPanel26Layout.setHorizontalGroup(jPanel26Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel26Layout.createSequentialGroup().addContainerGap().add(jPanel26Layout.createParallelGroup(GroupLayout.LEADING, false).add(GroupLayout.TRAILING, lblDateTo1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(GroupLayout.TRAILING, lblDateFrom1, GroupLayout.DEFAULT_SIZE, 46, 32767)).addPreferredGap(LayoutStyle.RELATED).add(jPanel26Layout.createParallelGroup(GroupLayout.LEADING).add(paragonFrom, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE).add(paragonTo, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)).add(211, 211, 211).add(jPanel26Layout.createParallelGroup(GroupLayout.TRAILING, false).add(btnPrintStructJournalN, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(btnGetStructJournalN)).addContainerGap()));
        jPanel26Layout.setVerticalGroup(jPanel26Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel26Layout.createSequentialGroup().addContainerGap().add(jPanel26Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel26Layout.createSequentialGroup().add(jPanel26Layout.createParallelGroup(GroupLayout.BASELINE).add(lblDateFrom1).add(paragonFrom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel26Layout.createParallelGroup(GroupLayout.BASELINE).add(lblDateTo1).add(paragonTo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).add(jPanel26Layout.createSequentialGroup().add(btnPrintStructJournalN).addPreferredGap(LayoutStyle.RELATED).add(btnGetStructJournalN))).addContainerGap( 6, 32767)));
        jPanel27.setBorder(BorderFactory.createEtchedBorder());

        lblDateFrom2.setText("SN \u00fa\u010dtenky:");

        btnPrintStructJournalSN.setText("Vytla\u010d \u017eurn\u00e1l");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnPrintStructJournalSN, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnPrintStructJournalSN.addActionListener( formListener );

        btnGetStructJournalSN.setText("Na\u010d\u00edtaj \u017eurn\u00e1l");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnGetStructJournalSN, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnGetStructJournalSN.addActionListener( formListener );

        try {
            // Seventeen '#' digit slots, the same length as the pattern shown in jLabel8.
            // getValue() returns the digits as a String once a complete entry is committed.
            txtParagonSN.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("#################")));
        } catch (ParseException ex) {
            // ParseException comes only from an invalid mask pattern. If it were thrown, the field
            // would keep its default formatter.
            ex.printStackTrace();
        }

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), txtParagonSN, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        jLabel8.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel8.setText("(DDMMRRRRHHMMPPPPP)");

        GroupLayout jPanel27Layout = new GroupLayout(jPanel27);

        jPanel27.setLayout(jPanel27Layout);
        jPanel27Layout.setHorizontalGroup(jPanel27Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel27Layout.createSequentialGroup().addContainerGap().add(lblDateFrom2, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jPanel27Layout.createParallelGroup(GroupLayout.LEADING, false).add(jLabel8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(txtParagonSN, GroupLayout.PREFERRED_SIZE, 165, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED, 106, 32767).add(jPanel27Layout.createParallelGroup(GroupLayout.TRAILING, false).add(btnPrintStructJournalSN, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(btnGetStructJournalSN)).addContainerGap()));
        jPanel27Layout.setVerticalGroup(jPanel27Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel27Layout.createSequentialGroup().addContainerGap().add(jPanel27Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel27Layout.createSequentialGroup().add(jPanel27Layout.createParallelGroup(GroupLayout.BASELINE).add(lblDateFrom2).add(txtParagonSN, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jLabel8)).add(jPanel27Layout.createSequentialGroup().add(btnPrintStructJournalSN).addPreferredGap(LayoutStyle.RELATED).add(btnGetStructJournalSN))).addContainerGap( GroupLayout.DEFAULT_SIZE, 32767)));
        txtParagonData.setColumns(20);
        // Read-only area for the journal text returned by the three read buttons. Each call
        // replaces its contents.
        txtParagonData.setEditable(false);
        txtParagonData.setRows(5);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), txtParagonData, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        jScrollPane6.setViewportView(txtParagonData);

        jPanel28.setBorder(BorderFactory.createEtchedBorder());

        lblControlCRC.setText("\u010c\u00edslo finan\u010dnej spr\u00e1vy:");

        spinControlCRC.setFont(new Font("Tahoma", 0, 11));
        // CRC check number: an Integer from 0 to 99999, widened with longValue() before
        // verifyCRCElj.
        spinControlCRC.setModel(new SpinnerNumberModel(0, 0, 99999, 1));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), spinControlCRC, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnControlCRC.setText("Over CRC pre ELJ");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnControlCRC, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnControlCRC.addActionListener( formListener );

        GroupLayout jPanel28Layout = new GroupLayout(jPanel28);

        jPanel28.setLayout(jPanel28Layout);
        jPanel28Layout.setHorizontalGroup(jPanel28Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel28Layout.createSequentialGroup().addContainerGap().add(lblControlCRC).addPreferredGap(LayoutStyle.RELATED).add(spinControlCRC, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE).add(41, 41, 41).add(btnControlCRC, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).addContainerGap()));
        jPanel28Layout.setVerticalGroup(jPanel28Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel28Layout.createSequentialGroup().addContainerGap().add(jPanel28Layout.createParallelGroup(GroupLayout.BASELINE).add(lblControlCRC).add(spinControlCRC, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(btnControlCRC)).addContainerGap( 40, 32767)));
        GroupLayout jPanel18Layout = new GroupLayout(jPanel18);

        jPanel18.setLayout(jPanel18Layout);
        // Last tab: the save, print and three journal query panels form a column on the left, and
        // the result area and the CRC panel stand on the right.
        jPanel18Layout.setHorizontalGroup(jPanel18Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel18Layout.createSequentialGroup().addContainerGap().add(jPanel18Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel27, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(jPanel25, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(jPanel26, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(jPanel18Layout.createParallelGroup(GroupLayout.TRAILING, false).add(GroupLayout.LEADING, jPanel20, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(GroupLayout.LEADING, jPanel19, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767))).addPreferredGap(LayoutStyle.RELATED).add(jPanel18Layout.createParallelGroup(GroupLayout.TRAILING).add(jPanel28, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(jScrollPane6, GroupLayout.PREFERRED_SIZE, 365, GroupLayout.PREFERRED_SIZE)).addContainerGap()));
        jPanel18Layout.setVerticalGroup(jPanel18Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel18Layout.createSequentialGroup().addContainerGap().add(jPanel18Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel18Layout.createSequentialGroup().add(jPanel20, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jPanel19, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jPanel25, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jPanel26, GroupLayout.DEFAULT_SIZE, 73, 32767)).add(jScrollPane6, GroupLayout.DEFAULT_SIZE, 327, 32767)).addPreferredGap(LayoutStyle.RELATED).add(jPanel18Layout.createParallelGroup(GroupLayout.TRAILING).add(jPanel18Layout.createSequentialGroup().add(jPanel27, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(3, 3, 3)).add(GroupLayout.LEADING, jPanel18Layout.createSequentialGroup().add(jPanel28, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(3, 3, 3)))));
        jTabbedPane1.addTab("ELJ (\u017durn\u00e1l)", jPanel18);

        jLabel5.setText("Stav zariadenia: ");

        jLabel6.setText("M\u00f3d: ");

        // lblWorking sits right-aligned in the status bar, between the FM version label and the
        // program version label.
        lblWorking.setHorizontalAlignment(SwingConstants.RIGHT);

        // Version.VERSION is read once when the form is built. lblFmVersion changes only through
        // setFmVersion.
        lblVersion.setText("Verzia: " + Version.VERSION.toString());

        jLabel7.setText("Verzia FM: ");

        GroupLayout jPanel14Layout = new GroupLayout(jPanel14);

        jPanel14.setLayout(jPanel14Layout);
        jPanel14Layout.setHorizontalGroup(jPanel14Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel14Layout.createSequentialGroup().addContainerGap().add(jLabel5).addPreferredGap(LayoutStyle.RELATED).add(lblDeviceState, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jLabel6).addPreferredGap(LayoutStyle.RELATED).add(lblMode, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.UNRELATED).add(jLabel7).addPreferredGap(LayoutStyle.RELATED).add(lblFmVersion, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, 317, 32767).add(lblWorking, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(lblVersion, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        jPanel14Layout.setVerticalGroup(jPanel14Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel14Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel5, GroupLayout.DEFAULT_SIZE, 25, 32767).add(lblDeviceState, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE).add(lblMode, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).add(jLabel6, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE).add(lblVersion).add(lblWorking, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE).add(jLabel7).add(lblFmVersion, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)));
        jMenu1.setText("N\u00e1stroje");

        jMenuLogin.setText("Prihl\u00e1senie");

        // Login follows logedOut and logout follows logedIn, so which item is usable changes with
        // the bean's login flags on each "serviceBean" change.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.logedOut}"), jMenuLogin, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        jMenuLogin.addActionListener( formListener );

        jMenu1.add(jMenuLogin);

        jMenuLogout.setText("Odhl\u00e1senie");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.logedIn}"), jMenuLogout, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        jMenuLogout.addActionListener( formListener );

        jMenu1.add(jMenuLogout);

        jMenu1.add(jSeparator1);

        jMenuOpenProfile.setText("Otvor profil");

        jMenuOpenProfile.addActionListener( formListener );

        jMenu1.add(jMenuOpenProfile);

        jMenuSaveProfile.setText("Ulo\u017e profil");

        // Plain save follows saveEnabled. Open and save-as have no enabled binding.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.saveEnabled}"), jMenuSaveProfile, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        jMenuSaveProfile.addActionListener( formListener );

        jMenu1.add(jMenuSaveProfile);

        jMenuSaveProfileAs.setText("Ulo\u017e profil ako ...");

        jMenuSaveProfileAs.addActionListener( formListener );

        jMenu1.add(jMenuSaveProfileAs);

        jMenu1.add(jSeparator2);

        jMenuInstallProfile.setText("Nastav profil do FM");

        // Installing the profile into the device follows adminEnabled.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), jMenuInstallProfile, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        jMenuInstallProfile.addActionListener( formListener );

        jMenu1.add(jMenuInstallProfile);

        jMenuLoadFromFM.setText("Na\u010d\u00edtaj z FM");

        jMenuLoadFromFM.addActionListener( formListener );

        jMenu1.add(jMenuLoadFromFM);

        jMenu1.add(jSeparator3);

        jMenuFindFM.setText("Vyh\u013eadaj FM");

        jMenuFindFM.addActionListener( formListener );

        jMenu1.add(jMenuFindFM);

        jMenu1.add(jSeparator4);

        jMenuConnectToFM.setText("Pripoj FM");

        // Connect follows fmStopped and disconnect follows fmStarted. Both handlers fire a
        // "serviceBean" change afterwards, so these flags are read again.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.fmStopped}"), jMenuConnectToFM, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        jMenuConnectToFM.addActionListener( formListener );

        jMenu1.add(jMenuConnectToFM);

        jMenuDisconnectFromFM.setText("Odpoj FM");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.fmStarted}"), jMenuDisconnectFromFM, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        jMenuDisconnectFromFM.addActionListener( formListener );

        jMenu1.add(jMenuDisconnectFromFM);

        jMenuBar2.add(jMenu1);

        jMenu2.setText("Server");

        jMenuItem1.setText("Pegas06 Server");

        jMenuItem1.addActionListener( formListener );

        jMenu2.add(jMenuItem1);

        jMenuItem2.setText("FM3000 Emulator");

        jMenuItem2.addActionListener( formListener );

        jMenu2.add(jMenuItem2);

        jMenu2.add(jSeparator5);

        jMenuItem3.setText("Virtu\u00e1lny COM p\u00e1r");

        jMenuItem3.addActionListener( formListener );

        jMenu2.add(jMenuItem3);

        jMenuBar2.add(jMenu2);

        setJMenuBar(jMenuBar2);

        GroupLayout layout = new GroupLayout(getContentPane());

        getContentPane().setLayout(layout);
        // The tab pane is fixed at 873 by 453 pixels, and the status bar jPanel14 spans the full
        // width beneath it.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(jTabbedPane1, GroupLayout.PREFERRED_SIZE, 873, GroupLayout.PREFERRED_SIZE).addContainerGap( GroupLayout.DEFAULT_SIZE, 32767)).add(jPanel14, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(jTabbedPane1, GroupLayout.PREFERRED_SIZE, 453, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jPanel14, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)));
        // bind() activates every binding collected above and copies values from the sources into
        // the targets. serviceBean has not been assigned at this point in the constructor.
        bindingGroup.bind();
        // pack() sizes the frame from the layout's preferred size, and since the frame is not
        // resizable that size stays.
        pack();
    }

    private JButton btnAdditionalFooter;
    private JButton btnAdditionalHeader;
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
    private JButton btnServiceMessage;
    private JButton btnTime;
    private JButton btnVatA;
    private JButton btnVatB;
    private JButton btnVatC;
    private JButton btnVatD;
    private JButton btnVatE;
    private JButton btnYearlyMessage;
    private JCheckBox chbControlSubtotal;
    private JCheckBox chbEuro;
    private JCheckBox chbManualDisplay;
    private JCheckBox chbNeplatcaDPH;
    private JCheckBox chbNoCut;
    private JCheckBox chbPrintBarCode;
    private JCheckBox chbSafeMode;
    private JComboBox comboClearDisplayType;
    private JComboBox comboCommunicationType;
    private JComboBox comboDailyMessage;
    private JComboBox comboDocumentType;
    private JComboBox comboFreeEsc;
    private JComboBox comboGetVariable;
    private JComboBox comboGraphicFooter;
    private JComboBox comboGraphicHeader;
    private JComboBox comboMonthlyMessage;
    private JComboBox comboOpenDay;
    private JComboBox comboParagonType;
    private JComboBox comboPrintDisplayType;
    private JComboBox comboPrintELJ;
    private JComboBox comboRecapitulation;
    private JComboBox comboSaleType;
    private JXDatePicker dateFrom;
    private JXDatePicker dateTo;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JMenu jMenu1;
    private JMenu jMenu2;
    private JMenuBar jMenuBar2;
    private JMenuItem jMenuConnectToFM;
    private JMenuItem jMenuDisconnectFromFM;
    private JMenuItem jMenuFindFM;
    private JMenuItem jMenuInstallProfile;
    private JMenuItem jMenuItem1;
    private JMenuItem jMenuItem2;
    private JMenuItem jMenuItem3;
    private JMenuItem jMenuLoadFromFM;
    private JMenuItem jMenuLogin;
    private JMenuItem jMenuLogout;
    private JMenuItem jMenuOpenProfile;
    private JMenuItem jMenuSaveProfile;
    private JMenuItem jMenuSaveProfileAs;
    private JPanel jPanel1;
    private JPanel jPanel10;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JPanel jPanel13;
    private JPanel jPanel14;
    private JPanel jPanel15;
    private JPanel jPanel16;
    private JPanel jPanel17;
    private JPanel jPanel18;
    private JPanel jPanel19;
    private JPanel jPanel2;
    private JPanel jPanel20;
    private JPanel jPanel21;
    private JPanel jPanel22;
    private JPanel jPanel23;
    private JPanel jPanel24;
    private JPanel jPanel25;
    private JPanel jPanel26;
    private JPanel jPanel27;
    private JPanel jPanel28;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JPanel jPanel9;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane4;
    private JScrollPane jScrollPane5;
    private JButton btnClearDisplay;
    /**
     * Status bar label that shows the busy animation; its visibility is the busy indicator.
     */
    private JLabel lblWorking;
    /**
     * Drives the busy animation. It is final, so it is assigned in the constructor after
     * initComponents.
     */
    private final Timer busyIconTimer;
    private final Icon idleIcon;
    /**
     * Fifteen frames. The array length sets both how many files the constructor loads and the
     * modulo the timer uses.
     */
    private final Icon[] busyIcons = new Icon[15];
    /**
     * Index of the current frame, changed only by the timer callback on the event dispatch thread.
     */
    private int busyIconIndex = 0;

    /**
     * The bean that all bindings and handlers work on. It is null until setServiceBean is called,
     * as the worker in jMenuFindFM does. Apart from jMenuFindFM and PaymentTableModel.getRowCount,
     * the code that reads it does so without a null check.
     */
    private ServiceBean serviceBean;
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
        try {
            serviceBean.getFmInterface().openPort();
            // The version number chooses the combo setup: 0 gets initVersion06, 1 and 2 get
            // initVersion08, and any other value leaves the lists built in initComponents.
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
            // Any exception, not only Pegas06FMException, is shown here, and the refresh below
            // still runs.
            error(e);
        }
        // Fires with null as the old value. Component.firePropertyChange skips the event when old
        // and new values are equal and non-null, so a null old value makes sure listeners hear
        // about the same bean instance again. The bindings then re-read fmStarted and fmStopped,
        // which swaps the connect and disconnect items.
        firePropertyChange("serviceBean", null, serviceBean);
    }

    /**
     * Single listener for the whole form. Each callback compares the event source by identity with
     * the widget fields and calls the matching handler; an event from a source not listed does
     * nothing.
     */
    private class FormListener implements java.awt.event.ActionListener,
            java.awt.event.WindowListener, javax.swing.event.ChangeListener {

        FormListener() {
        }

        /**
         * Most buttons share btnActionPerformed, which repeats the same identity test inside its
         * worker thread. The logo buttons share logoActionPerformed, while the two path buttons,
         * the checkbox and the menu items have methods of their own.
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
                // btnParagonPath only loads a file into txtParagon, so it runs on the event thread
                // and shows no busy indicator.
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

        public void windowActivated(java.awt.event.WindowEvent evt) {
        }

        public void windowClosed(java.awt.event.WindowEvent evt) {
        }

        /**
         * Only the frame's own closing event reaches formWindowClosing; the other window callbacks
         * are empty.
         */
        public void windowClosing(java.awt.event.WindowEvent evt) {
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
         * Each spacing spinner maps to its own handler; the six handlers differ only in the index.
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
     * If runEmulatorFm3000Setup returns true, this frame is disposed.
     */
    private void jMenuItem2ActionPerformed(ActionEvent evt) {
        if (serviceBean.runEmulatorFm3000Setup(this)) {
            dispose();
        }
    }

    /**
     * Same pattern for runServerSetup: a true result disposes this frame.
     */
    private void jMenuItem1ActionPerformed(ActionEvent evt) {
        if (serviceBean.runServerSetup(this)) {
            dispose();
        }
    }

    private void jMenuItem3ActionPerformed(ActionEvent evt) {
        // Modal dialog (second argument true), so setVisible returns only after the user closes
        // it, and dispose then releases it.
        VirtualComPairDialog d = new VirtualComPairDialog(this, true);
        // The current pairs are read from VirtualPairApi before the dialog is shown.
        d.setPairs(VirtualPairApi.getPairs());
        d.setVisible(true);
        d.dispose();
        String restartNow = "Reštartovať hneď";
        String restartLater = "Reštartovať neskôr";
        Object[] options = {restartNow, restartLater};
        // showOptionDialog returns the index of the chosen option. With these two custom options,
        // restartNow is index 0, which equals YES_OPTION, so only that choice restarts. Choosing
        // restartLater gives 1, and closing the dialog gives CLOSED_OPTION (-1).
        int n = JOptionPane
                .showOptionDialog(
                        this,
                        "Aby vykonané zmeny boli použiteľné, je potrebné vykonať reštart aplikácie.",
                        "Otázka", JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE, null, options,
                        restartNow);
        if (n == JOptionPane.YES_OPTION) {
            serviceBean.restartApp();
        }
    }

    /**
     * Writes the spinner value into the bean by hand, in addition to the value binding. The cast
     * holds because the model built in initComponents uses Integer values.
     */
    private void spinLogoLeftSpacing6StateChanged(javax.swing.event.ChangeEvent evt) {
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
        serviceBean.setLogoLeftSpacing1((Integer) spinLogoLeftSpacing1.getValue());
    }
    private JLabel lblDIC;
    private JTextField txtDIC;
    private JTextField txtLogo1;
    private JTextField txtLogo2;
    private JTextField txtLogo3;
    private JTextField txtLogo4;
    private JTextField txtLogo5;
    private JTextField txtLogo6;
    /**
     * Holds the receipt command lines. Only enabled is bound; the text is read when a print button
     * is clicked.
     */
    private JTextArea txtParagon;
    /**
     * Only enabled is bound; the btnSaveELJ branch reads the text directly.
     */
    private JTextField txtSaveELJ;

    /**
     * Closes the port on the event thread. A failure is shown, and the refresh still follows, so
     * fmStarted and fmStopped are read again.
     */
    private void jMenuDisconnectFromFMActionPerformed(ActionEvent evt) {
        try {
            serviceBean.getFmInterface().closePort();
        } catch (Exception e) {
            error(e);
        }
        firePropertyChange("serviceBean", null, serviceBean);
    }

    private void jMenuFindFMActionPerformed(ActionEvent evt) {
        // Shown before the worker starts so the animation is visible for the whole search.
        lblWorking.setVisible(true);
        // the item is enabled before the first search has set a bean
        if (serviceBean != null)
            serviceBean.setWorking(true);
        // Refreshes with the current bean, which may still be null, so bound controls read it
        // while its working flag is set.
        firePropertyChange("serviceBean", null, serviceBean);

        // Captured here because inside the anonymous Thread subclass "this" would be the thread,
        // and findFM needs the frame.
        final ServiceFrame thisDialog = this;

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Closes any port the old bean holds before a new bean is created. A
                    // Pegas06FMException here is shown and the search carries on.
                    if (serviceBean != null && serviceBean.getFmInterface() != null) {
                        serviceBean.getFmInterface().closePort();
                    }
                } catch (Pegas06FMException e) {
                    error(e);
                }
                // Each search builds a fresh ServiceBean instead of reusing the old one, and the
                // frame switches to it through setServiceBean.
                ServiceBean bean = new ServiceBean();
                bean.findFM(thisDialog);
                // setServiceBean fires a change with the real old value and makes the payment
                // table recount its rows.
                setServiceBean(bean);
                // setWorking(false) changes a flag inside the same instance, so the fire that
                // follows uses a null old value to make the bindings notice.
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
        // Same worker pattern as btnActionPerformed: set the busy state, refresh, then load and
        // reread the status on a new thread.
        firePropertyChange("serviceBean", null, serviceBean);

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // A load failure is shown, but the status refresh below still runs.
                    serviceBean.loadFromFM();
                } catch (Pegas06FMException e) {
                    error(e);
                }

                // fields 5 and 6 of the F11 status hold the device state and mode
                try {
                    String status = serviceBean.getFmInterface().getVariable(1, "F11");
                    // The status is split on ';' and must have at least seven fields for indices 5
                    // and 6 to exist.
                    String data[] = status.split(";");
                    setDeviceState(data[5]);
                    setDeviceMode(data[6]);
                } catch (Pegas06FMException e) {
                    // When the status read fails, both labels are cleared: setDeviceState("") and
                    // setDeviceMode("") each show nothing.
                    setDeviceState("");
                    setDeviceMode("");
                }
                // Clearing working and firing again lets the bound controls return to their normal
                // state, and the animation is hidden last.
                serviceBean.setWorking(false);
                firePropertyChange("serviceBean", null, serviceBean);
                lblWorking.setVisible(false);
            }
        };
        thread.start();

    }

    private void jMenuInstallProfileActionPerformed(ActionEvent evt) {
        // Copies the form into the bean first, so install() sends what is on screen, including
        // fields that reach the bean only through this copy.
        setVariableToBean();

        lblWorking.setVisible(true);
        serviceBean.setWorking(true);
        firePropertyChange("serviceBean", null, serviceBean);

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // install() runs on the worker thread. A failure is shown and the device
                    // status is still read afterwards.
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

    /**
     * Copies the form into the bean and then saves to the bean's current file. This path shows no
     * file dialog.
     */
    private void jMenuSaveProfileActionPerformed(ActionEvent evt) {
        setVariableToBean();
        serviceBean.save();
    }

    private void jMenuOpenProfileActionPerformed(ActionEvent evt) {
        String filename = selectFilePath();
        if (filename != null) {
            // open() returns true on success, and only then is a change fired so every bound
            // control shows the loaded profile.
            if (serviceBean.open(filename)) {
                firePropertyChange("serviceBean", null, serviceBean);
            }
        }
    }

    private void jMenuSaveProfileAsActionPerformed(ActionEvent evt) {
        // Cancelling returns null and nothing is saved. Otherwise the form is copied into the bean
        // and saved under the chosen path.
        String filename = selectSaveFilePath();
        if (filename != null) {
            setVariableToBean();
            serviceBean.save(filename);
        }
    }

    /**
     * Logs out, then refreshes so logedIn, logedOut and every enabled property are read again.
     */
    private void jMenuLogoutActionPerformed(ActionEvent evt) {
        serviceBean.logout();
        firePropertyChange("serviceBean", null, serviceBean);
    }

    private void jMenuLoginActionPerformed(ActionEvent evt) {
        LoginDialog ld = new LoginDialog(this);
        // WindowUtils centres the login dialog before it is shown.
        WindowUtils.centerWindow(ld);
        ld.setVisible(true);
        // The password reaches the bean only when the dialog reports a submit; otherwise nothing
        // changes.
        if (ld.isSubmitted()) {
            serviceBean.login(ld.getPassword());
            firePropertyChange("serviceBean", null, serviceBean);
        }
    }

    /**
     * Relabels txtDIC for the selected mode and validates it again, so its red or black colour
     * matches the new pattern at once, before any key is pressed.
     */
    private void chbNeplatcaDPHActionPerformed(ActionEvent evt) {
        if (chbNeplatcaDPH.isSelected()) {
            lblDIC.setText("DI\u010c:");
            dicValidator.validate(txtDIC);
        } else {
            lblDIC.setText("I\u010c DPH:");
            dicValidator.validate(txtDIC);
        }
    }

    /**
     * Reads the chosen file line by line into txtParagon. Each line, the last one included, ends
     * with "\n", so a two-line file holding A and B gives "A\nB\n".
     */
    private void btnParagonPath(ActionEvent evt) {
        String file = selectParagonFilePath();
        if (file != null) {
            // The area is cleared before reading, so a file that cannot be opened or read leaves
            // it empty. The exceptions are caught without a message.
            txtParagon.setText("");
            StringBuilder sb = new StringBuilder();
            try (BufferedReader fr = new BufferedReader(new FileReader(file))) {
                String line = fr.readLine();
                while (line != null) {
                    sb.append(line);
                    sb.append("\n");
                    line = fr.readLine();
                }
                txtParagon.setText(sb.toString());
            } catch (FileNotFoundException ex) {
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Uses the open-file dialog and shares currentDirectory with the profile dialogs. Only the
     * field text changes; nothing is sent.
     */
    private void btnSaveELJPath(ActionEvent evt) {
        String file = selectFilePath();
        if (file != null) {
            txtSaveELJ.setText(file);
        }
    }

    /**
     * Handles the logo buttons on a worker thread after setting the busy state. The six "..."
     * buttons pick a BMP file and store its path, while btnLogoNV and btnMMC1 send the stored
     * logos to the device.
     */
    private void logoActionPerformed(ActionEvent evt) {
        lblWorking.setVisible(true);
        serviceBean.setWorking(true);
        firePropertyChange("serviceBean", null, serviceBean);

        // The worker thread reads the event through this final copy.
        final ActionEvent finalEvt = evt;

        Thread thread = new Thread() {
            @Override
            public void run() {
                if (finalEvt.getSource() == btnLogo1) {
                    String file = selectLogoFilePath();
                    if (file != null) {
                        // The path goes into the bean first, and the field is then filled from the
                        // bean's getter, so the field shows what the bean stored.
                        serviceBean.setLogoPath1(file);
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
                    // loadLogosToMemory prepares slots from 1 upward, stops at the first empty
                    // path and returns how many it prepared, or 0 after a failure. That count and
                    // all six spacings go to loadGHNV.
                    int count = loadLogosToMemory();
                    try {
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
                    // loadMMCLogosToMemory prepares every slot that has a path, gaps allowed. Its
                    // return value is not used; the per-slot checks below decide what is sent.
                    loadMMCLogosToMemory();
                    // only logos with a path are sent to the MMC slots
                    try {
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
                // The busy state is cleared for every button, including when a chooser was
                // cancelled.
                serviceBean.setWorking(false);
                firePropertyChange("serviceBean", null, serviceBean);
                lblWorking.setVisible(false);
            }
        };

        thread.start();

    }
    private javax.swing.JSpinner paragonFrom;
    private javax.swing.JSpinner paragonTo;
    private javax.swing.JSpinner spinControlCRC;
    private javax.swing.JTextField txtClearDisplayEsc;
    private javax.swing.JTextArea txtGetLastParagon;
    private javax.swing.JTextArea txtGetVariable;
    private javax.swing.JTextArea txtParagonData;
    /**
     * Through its mask this field holds a 17-digit String, which the two journal-by-SN branches
     * cast and send.
     */
    private javax.swing.JFormattedTextField txtParagonSN;
    private javax.swing.JTextField txtPrintDisplay;
    private javax.swing.JTextField txtPrintDisplayEsc;


    /**
     * Handles the device command buttons. It sets the busy state on the event thread, then a
     * worker thread picks the branch by comparing the event source with each button, sends the
     * command, rereads the status and clears the busy state. Only Pegas06FMException is caught for
     * display, and the branches read widget values directly from the worker.
     */
    private void btnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnActionPerformed
        lblWorking.setVisible(true);
        serviceBean.setWorking(true);
        firePropertyChange("serviceBean", null, serviceBean);

        final ActionEvent finalEvt = evt;
        Thread thread = new Thread() {
            public void run() {
                try {
                    // CRC check: the spinner's Integer is widened to long.
                    if (finalEvt.getSource() == btnControlCRC) {
                        serviceBean.getFmInterface().verifyCRCElj(1, ((Integer) spinControlCRC.getValue()).longValue());
                    } else if (finalEvt.getSource() == btnDKP) {
                        // DKP, ICO and DIC are taken from the bean properties bound to their
                        // fields; the string literal passed second is the same in each call.
                        serviceBean.getFmInterface().fiscalization(1, "Pegas006", serviceBean.getDkp());
                    } else if (finalEvt.getSource() == btnICO) {
                        serviceBean.getFmInterface().setICO(1, "Pegas006", serviceBean.getIco());
                    } else if (finalEvt.getSource() == btnDIC) {
                        serviceBean.getFmInterface().setDIC(1, "Pegas006", serviceBean.getDic());
                    } else if (finalEvt.getSource() == btnHeader) {
                        // the double-size marker character is sent to the device as 0x1F
                        String mark = serviceBean.getHeaderDoubleSizeChar() + "";
                        serviceBean.getFmInterface().setHeader(1, "Pegas006", 1, mark.isEmpty() ? serviceBean.getHeader1() : serviceBean.getHeader1().replace(mark, "\u001f"));
                        // The marker is matched as plain text, and an empty marker marks nothing.
                        // The same substitution is applied to all three header lines, numbered 1
                        // to 3.
                        serviceBean.getFmInterface().setHeader(1, "Pegas006", 2, mark.isEmpty() ? serviceBean.getHeader2() : serviceBean.getHeader2().replace(mark, "\u001f"));
                        // Example: with marker "#" and header "#TOTAL#", the line sent is U+001F,
                        // TOTAL, U+001F. Each of the three lines is sent in its own call.
                        serviceBean.getFmInterface().setHeader(1, "Pegas006", 3, mark.isEmpty() ? serviceBean.getHeader3() : serviceBean.getHeader3().replace(mark, "\u001f"));
                    } else if (finalEvt.getSource() == btnTime) {
                        // Sends the host clock at click time as 14 digits with no separators: day,
                        // month, four-digit year, hour, minute, second.
                        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
                        serviceBean.getFmInterface().setDateTime(1, sdf.format(new Date(System.currentTimeMillis())));
                    } else if (finalEvt.getSource() == btnEuro) {
                        // A null euro property sends 0; otherwise the float value of the bean's
                        // Float is sent.
                        if (serviceBean.getEuro() == null)
                            serviceBean.getFmInterface().setEuroExchangeRate(1, 0l);
                        else
                            serviceBean.getFmInterface().setEuroExchangeRate(1, serviceBean.getEuro().floatValue());
                    } else if (finalEvt.getSource() == btnVatA) {
                        // An empty VAT field leaves the bean value null, which is sent as 0.0 with
                        // -1 as the last argument. A set value is sent as its int with 1.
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
                        // Parameters 0 to 6 are sent one call each, with value 0 or 1. Indices 0,
                        // 4 and 5 send 0 when their getter (isPlatcaDPH, isAutomaticDisplay,
                        // isAutomaticStrip) is true, while indices 1, 2, 3 and 6 send 1 when
                        // theirs is true.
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
                        // One setPaymentType call per payment, in list order; an empty list sends
                        // nothing.
                        List<ServicePayment> payments = serviceBean.getPayments();
                        for (int i = 0; i < payments.size(); i++) {
                            ServicePayment payment = payments.get(i);
                            serviceBean.getFmInterface().setPaymentType(1, payment.getPaymentCode(), payment.getMinCoin(), payment.isOverpay());
                        }
                    } else if (finalEvt.getSource() == btnOpenDay) {
                        String x = (String) comboOpenDay.getSelectedItem();
                        // The code is the text before " -", so "1 - ..." sends 1 whatever its
                        // position. Under initVersion08 the only entry is "1 - ..." at index 0,
                        // which is why the index is not used.
                        int type = Integer.parseInt(x.substring(0, x.indexOf(" -")));
                        serviceBean.getFmInterface().sellingDayBegin( 1, type);
                    } else if (finalEvt.getSource() == btnDailyMessage) {
                        // Index 0 sends X with 1, index 1 sends Z with 1, index 2 sends X with 3,
                        // and any other index sends Z with 3. The two-entry list from
                        // initVersion08 reaches only the first two.
                        if (comboDailyMessage.getSelectedIndex() == 0)
                            serviceBean.getFmInterface().printReport(1, 'X', 1);
                        else if (comboDailyMessage.getSelectedIndex() == 1)
                            serviceBean.getFmInterface().printReport(1, 'Z', 1);
                        else if (comboDailyMessage.getSelectedIndex() == 2)
                            serviceBean.getFmInterface().printReport(1, 'X', 3);
                        else
                            serviceBean.getFmInterface().printReport(1, 'Z', 3);
                    } else if (finalEvt.getSource() == btnMonthlyMessage) {
                        if (comboMonthlyMessage.getSelectedIndex() == 0)
                            serviceBean.getFmInterface().printReport(1, 'X', 2);
                        else
                            serviceBean.getFmInterface().printReport(1, 'Z', 2);
                    } else if (finalEvt.getSource() == btnYearlyMessage) {
                        serviceBean.getFmInterface().printYearlyClosure(1, "Pegas006");
                    } else if (finalEvt.getSource() == btnServiceMessage) {
                        serviceBean.getFmInterface().printReport(1, 'X', 5);
                    } else if (finalEvt.getSource() == btnGetLastParagon) {
                        // Cleared first, then filled with the returned text; both setText calls
                        // run on the worker thread.
                        txtGetLastParagon.setText("");
                        txtGetLastParagon.setText(serviceBean.getFmInterface().getLastParagon(1));
                    } else if (finalEvt.getSource() == btnGetVariable) {
                        String selectedValue = (String) comboGetVariable.getSelectedItem();
                        // split("-")[0] keeps everything before the first hyphen, and trim drops
                        // the space, so "E51 - ..." becomes "E51".
                        String command = selectedValue.split("-")[0].trim();
                        String returnValue = serviceBean.getFmInterface().getVariable(1, command);

                        // Appends rather than replaces: each answer adds a dashed line, the
                        // selected entry, another dashed line, the value and a blank line.
                        txtGetVariable.setText(txtGetVariable.getText() + 
                            "--------------------------------" + "\n" +
                            selectedValue + "\n" +
                            "--------------------------------" + "\n" +
                            returnValue + "\n" + "\n");
                    } else if (finalEvt.getSource() == btnSaveELJ) {
                        // The path is the raw txtSaveELJ text, empty if nothing was chosen. The
                        // confirmation dialog appears only if saveJournalToFile returns without
                        // throwing.
                        serviceBean.getFmInterface().saveJournalToFile(1, 'Z', 1, txtSaveELJ.getText());
                        JOptionPane.showMessageDialog(null, "Žurnál uložený", "Info", JOptionPane.INFORMATION_MESSAGE);
                    } else if (finalEvt.getSource() == btnPrintELJ) {
                        if (comboPrintELJ.getSelectedIndex() == 0)
                            serviceBean.getFmInterface().printJournal(1, 'Z', 1);
                        else
                            serviceBean.getFmInterface().printJournal(1, 'Z', 2);
                    } else if (finalEvt.getSource() == btnPrintStructJournalD) {
                        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
                        // Maps the document-type index to its letter. The fallback 'A' also covers
                        // index -1, when nothing is selected.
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

                        // Both picker dates are formatted as ddMMyyyy, eight digits with the day
                        // first. getDate() is the date the user picked or typed.
                        serviceBean.getFmInterface().printStructJournalD(1, type,
                            sdf.format(dateFrom.getDate()),
                            sdf.format(dateTo.getDate()));
                    } else if (finalEvt.getSource() == btnPrintStructJournalN) {
                        // Paragon numbers from the two spinners, each at least 1 by the spinner
                        // model.
                        serviceBean.getFmInterface().printStructJournalN(
                            1, ((Integer) paragonFrom.getValue()).intValue(),
                            ((Integer) paragonTo.getValue()).intValue());
                    } else if (finalEvt.getSource() == btnPrintStructJournalSN) {
                        // Sends the committed value of txtParagonSN, which is null before any
                        // complete entry has been made.
                        serviceBean.getFmInterface().printStructJournalSN(
                            1, ((String) txtParagonSN.getValue()));
                    } else if (finalEvt.getSource() == btnGetStructJournalD) {
                        // Same index-to-letter mapping and date format as the print branch, but
                        // the returned text replaces the contents of txtParagonData.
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
                        // Editable combo: the item is either a list entry or text the user typed.
                        String esc = (String) comboFreeEsc.getSelectedItem();
                        // When " - " is present only the part before it is sent, so "SEQ - label"
                        // sends "SEQ"; text without it is sent whole.
                        if (esc.contains(" - "))
                            serviceBean.getFmInterface().setEscapeSequence(1, esc.split(" - ")[0]);
                        else
                            serviceBean.getFmInterface().setEscapeSequence(1, esc);
                    } else if (finalEvt.getSource() == btnPrintDisplay) {
                        // Sends the display type by index, together with the raw escape and text
                        // fields.
                        serviceBean.getFmInterface().printDisplay(1, comboPrintDisplayType.getSelectedIndex(), txtPrintDisplayEsc.getText(), txtPrintDisplay.getText());
                    } else if (finalEvt.getSource() == btnClearDisplay) {
                        serviceBean.getFmInterface().clearDisplay(1, comboClearDisplayType.getSelectedIndex(), txtClearDisplayEsc.getText());
                    } else if (finalEvt.getSource() == btnPrintParagon) {
                        // i counts the commands that executeCommand accepted; paragonBegin
                        // receives its starting value 0.
                        int i = 0;
                        String x = (String) comboSaleType.getSelectedItem();
                        // The sale type is the number before " -", so the extra entries 4 and 5
                        // that initVersion08 adds send 4 and 5.
                        int saleType = Integer.parseInt(x.substring(0, x.indexOf(" -")));
                        // Opens the paragon with the selected indices of the communication,
                        // paragon type, recapitulation and graphic header combos.
                        serviceBean.getFmInterface().paragonBegin(1, i, saleType, comboCommunicationType.getSelectedIndex(), comboParagonType.getSelectedIndex(), comboRecapitulation.getSelectedIndex(), comboGraphicHeader.getSelectedIndex());
                        try {
                            // Splits on "\n". Blank or whitespace-only lines are skipped, and each
                            // remaining line is sent on its own.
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

                            String[] var = serviceBean.getFmInterface().getVariable(1, "F11").split(";");
                            // Field 4 of the F11 status is passed to paragonEnd together with the
                            // footer index.
                            serviceBean.getFmInterface().paragonEnd(1, Integer.parseInt(var[4]), comboGraphicFooter.getSelectedIndex());
                        } catch (Pegas06FMException e) {
                            // If reading the status or ending the paragon fails, field 4 is read
                            // again to cancel the paragon with a fixed text. The exception is then
                            // rethrown so the outer handler shows it.
                            String[] var = serviceBean.getFmInterface().getVariable(1, "F11").split(";");
                            serviceBean.getFmInterface().destroyParagon(1, Integer.parseInt(var[4]), "Zrušená tlač");
                            throw e;
                        }
                    } else if (finalEvt.getSource() == btnPrintCommands) {
                        // Same line loop as btnPrintParagon, without paragonBegin and paragonEnd,
                        // so the lines are sent as bare commands.
                        int i = 0;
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
                        String[] var = serviceBean.getFmInterface().getVariable(1, "F11").split(";");
                        // When field 5 of the status reads 10, the paragon is ended with footer 0.
                        // Otherwise it is cancelled with field 4 and the same fixed text the print
                        // branch uses.
                        if (Integer.parseInt(var[5]) == 10)
                            serviceBean.getFmInterface().paragonEnd(1, Integer.parseInt(var[4]), 0);
                        else
                            serviceBean.getFmInterface().destroyParagon(1, Integer.parseInt(var[4]), "Zrušená tlač");
                    } else if (finalEvt.getSource() == btnDeleteBackup) {
                        serviceBean.getFmInterface().printReport(1, 'X', 77);
                    }
                } catch (Pegas06FMException e) {
                    // Device failures from any branch end up here and are shown, and the status
                    // refresh below still runs.
                    error(e);
                }

                // The status is reread after every command, so the state and mode labels show the
                // result.
                try {
                    String status = serviceBean.getFmInterface().getVariable(1, "F11");
                    String[] data = status.split(";");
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
    
    /**
     * Routes a Pegas06FMException to the overload that works from its error code. Any other
     * exception shows its message, and + "" turns a null message into the text "null".
     */
    private void error(Exception e){
        if(e instanceof Pegas06FMException){
            error((Pegas06FMException)e);
        }else{
            JOptionPane.showMessageDialog(this, e.getMessage() + "", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    
    /**
     * Maps the device error code to a Slovak message and shows "code - message". The texts cover
     * codes from -10104 to -10001 and from 4 to 64. Code 64 shows "64 - timeout", while a code
     * without a case shows an empty message, e.g. "99 - ".
     */
    private void error(Pegas06FMException e){
        String error = "";
        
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
        
        JOptionPane.showMessageDialog(this, e.getErrorCode() + " - " + error, "Error", JOptionPane.ERROR_MESSAGE);
    }
    
    
    /**
     * Public setter for the FM version label; no code in this class calls it.
     */
    public void setFmVersion(String version){
        lblFmVersion.setText(version);
    }
    
    
    /**
     * Trims before comparing, so "0" and " 0" both show the first mode text and "1" the second;
     * anything else clears the label.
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
     * Blank or whitespace-only text clears the label. Otherwise "S" is put in front of the
     * untrimmed text, so "3" shows "S3".
     */
    public void setDeviceState(String state){
        if(state.trim().equals(""))
            lblDeviceState.setText("");
        else
            lblDeviceState.setText( "S" + state );
    }
    
    
    
    /**
     * Interrupting the clock thread ends its loop at the next sleep. FormListener.windowClosing
     * calls this only for this frame's own event.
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
        
        // The filter shows directories, so the user can navigate, and files whose extension is bmp
        // in any letter case.
        FileFilter ff = new FileFilter() {
            // The extension is the text after the last dot, lower-cased. "logo.BMP" gives "bmp",
            // while ".bmp" (dot at position 0) and "logo." (dot at the end) give null and are
            // rejected.
            public String getExtension(File f) {
                String ext = null;
                String s = f.getName();
                int i = s.lastIndexOf('.');
                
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
        // Starts in the last directory approved in any of the three general choosers;
        // currentDirectory is shared with selectFilePath and selectSaveFilePath.
        if (currentDirectory != null) {
            ch.setCurrentDirectory(currentDirectory);
        }
        returnVal = ch.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // Only an approved choice updates currentDirectory. Cancelling returns null and keeps
            // the previous directory.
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
        
        // No filter: any file can be loaded as paragon text.
        JFileChooser ch = new JFileChooser();
        ch.setMultiSelectionEnabled(false);
        int returnVal;
        // Starts in its own currentParagonDirectory, at first the relative folder
        // service_module_examples, kept apart from the directory the other choosers share.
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
        
        // General open dialog, used for opening profiles and for picking the journal save path.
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
        
        // Same as selectFilePath but with a save dialog. JFileChooser only returns the path; it
        // does not create the file.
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
        
        byte b[] = null;
        File file = null;
        int logoCount = 0;
        
        try{
            
            //logo1
            if( !serviceBean.getLogoPath1().trim().equals("")){
                
                // Each slot is reached only through the previous one: with paths 1, 2 and 4 set
                // and 3 empty, slots 1 and 2 are prepared and 2 is returned.
                file = new File(serviceBean.getLogoPath1());
                // Reads the whole file as bytes and passes them to prepareGraphicHeader; the slot
                // number equals the path number.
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
            // Returns how many slots were prepared, from 0 to 6.
            return logoCount;
        } catch(Exception e){
            // The number shown is logoCount + 1. Because slots are prepared in order without gaps,
            // that is the slot that failed. The method then returns 0.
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
        
        byte b[] = null;
        File file = null;
        int logoCount = 0;
        
        try{
            
          //logo1
          if( !serviceBean.getLogoPath1().trim().equals("")){
                
                // Unlike loadLogosToMemory, each slot is checked on its own: with paths 1, 2 and 4
                // set, slots 1, 2 and 4 are prepared and 3 is returned.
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
            // Here logoCount + 1 counts prepared logos, so with gaps it can differ from the slot
            // number: a failure in slot 4 after slots 1 and 2 shows 3. The method returns 0.
            JOptionPane.showMessageDialog(
                    this, "Chyba pri konverzii obrazku (" + (logoCount + 1) + ")\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            return 0;
        }
    }
    
    
    
    
    
    
    
    
    /**
     * Copies every edited field into the bean, so that saving and installing, which call it first,
     * use the form's current text whatever the bindings have written back.
     */
    private void setVariableToBean() {
        serviceBean.setDkp(txtDKP.getText());
        serviceBean.setIco(txtICO.getText());
        serviceBean.setDic(txtDIC.getText());
        serviceBean.setHeader1(txtHeader1.getText());
        serviceBean.setHeader2(txtHeader2.getText());
        serviceBean.setHeader3(txtHeader3.getText());
        serviceBean.setHeaderDoubleSizeChar(txtDoubleSize.getText());
        
        try {
            // Text that does not parse, including an empty field, leaves the bean's euro value
            // unchanged.
            serviceBean.setEuro(Float.parseFloat(txtEuro.getText()));
        }
        catch (NumberFormatException e) {}
        
        // Empty VAT text sets the bean value to null, which the VAT buttons send as 0.0 with -1.
        // Text that does not parse keeps the old value.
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
        
        // Checkbox states are stored under the same property names their bindings use, neplatcaDPH
        // and the two notAutomatic flags included.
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
        // Builds and shows the frame on the event dispatch thread. The frame starts without a bean
        // until jMenuFindFM or another caller of setServiceBean supplies one.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new ServiceFrame().setVisible(true);
            }
        });
    }
    
    
    /**
     * Fires "time" with the previous string as the old value, and the ${time} binding updates
     * lblTime; a repeated identical string raises no event.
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
     * Replaces the bean and fires with the real old value, so, unlike the refreshes that pass
     * null, handing in the same instance again would notify no one. The table model reads the bean
     * live, so fireTableDataChanged makes the table recount its rows.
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
     * Last directory approved in the BMP, open or save dialogs. null lets JFileChooser start at
     * its default directory.
     */
    private File currentDirectory = null;
    /**
     * Separate start directory for paragon files, relative to the working directory.
     */
    private File currentParagonDirectory = new File("service_module_examples");
    /**
     * Backing value for the time property; null until the clock thread's first pass.
     */
    private String timeString;
    private JLabel lblDeviceState;
    private JLabel lblFmVersion;
    private JLabel lblMode;
    private JTable tablePayment;
    private JTextArea txtAdditionalFooter;
    private JTextArea txtAdditionalHeader;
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

	/**
	 * Sets up the form for device version 0: four sale types, two open-day choices with the second
	 * selected, and four daily report choices. The enabled calls set the same values the
	 * adminEnabled06 and enabled06 bindings apply, and the serviceBean parameter shadows the field
	 * of the same name.
	 */
	public void initVersion06(ServiceBean serviceBean) {
		comboSaleType.setModel(new DefaultComboBoxModel<>(new String[] {
				"0 - maloobchod", "1 - veľkoobchod", "2 - interný doklad",
				"3 - interný doklad zjednodušený" }));
		
		comboOpenDay.setModel(new DefaultComboBoxModel<>(new String[] {
				"0 - Tréning", "1 - Fiškálny predaj" }));
		// Index 1 preselects the second of the two open-day entries.
		comboOpenDay.setSelectedIndex(1);
		
		chbManualDisplay.setEnabled(serviceBean.isAdminEnabled06());
		btnYearlyMessage.setEnabled(serviceBean.isAdminEnabled06());

		btnPrintELJ.setEnabled(serviceBean.isEnabled06());
		
		comboMonthlyMessage.setEnabled(serviceBean.isEnabled06());
		btnMonthlyMessage.setEnabled(serviceBean.isEnabled06());
		
		comboDailyMessage.setModel(new DefaultComboBoxModel<>(new String[] {
				"X - priebežná", "Z - s nulovaním", "X - priebežná plná", "Z - s nulovaním plná" }));
	}

	/**
	 * Sets up the form for versions 1 and 2: six sale types, a single open-day entry and two daily
	 * report choices, so the daily branch can reach only indices 0 and 1.
	 */
	public void initVersion08(ServiceBean serviceBean) {
		comboSaleType.setModel(new DefaultComboBoxModel<>(new String[] {
				"0 - maloobchod", "1 - veľkoobchod", "2 - interný doklad",
				"3 - interný doklad zjednodušený", "4 - tréningový doklad", "5 - vklad/výber" }));
		
		comboOpenDay.setModel(new DefaultComboBoxModel<>(new String[] {
				"1 - Fiškálny predaj" }));
		// Selects the only entry.
		comboOpenDay.setSelectedIndex(0);
		
		chbManualDisplay.setEnabled(serviceBean.isAdminEnabled06());
		btnYearlyMessage.setEnabled(serviceBean.isAdminEnabled06());

		btnPrintELJ.setEnabled(serviceBean.isEnabled06());
		
		comboMonthlyMessage.setEnabled(serviceBean.isEnabled06());
		btnMonthlyMessage.setEnabled(serviceBean.isEnabled06());
		
		comboDailyMessage.setModel(new DefaultComboBoxModel<>(new String[] {
				"X - priebežná", "Z - s nulovaním" }));
	}

	/**
	 * Table model over serviceBean.getPayments(), with three columns: code, minimum coin and
	 * overpay. Reads and writes go straight to the payment objects; the model keeps no copy.
	 */
	private class PaymentTableModel extends AbstractTableModel {

		@Override
		public int getRowCount() {
			// A missing bean gives an empty table, so the JTable can be built before any bean
			// exists.
			if (serviceBean == null) {
				return 0;
			} else {
				return serviceBean.getPayments().size();
			}
		}

		@Override
		public int getColumnCount() {
			return 3;
		}

		@Override
		public String getColumnName(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return "Platidlo";
			case 1:
				return "Min. minca";
			case 2:
				return "Preplatenie";
			default:
				return "";
			}
		}

		/**
		 * The column classes choose JTable's renderers and editors: Integer and Float as numbers,
		 * Boolean as a checkbox. The casts in setValueAt rely on those editors returning the same
		 * types.
		 */
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return Integer.class;
			case 1:
				return Float.class;
			case 2:
				return Boolean.class;
			default:
				return String.class;
			}
		}

		/**
		 * The code column is never editable. Minimum coin and overpay are editable only while
		 * isAdminEnabled() is true, and any other column is read-only.
		 */
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (serviceBean.isAdminEnabled()) {
				switch (columnIndex) {
				case 0:
					return false;
				case 1:
					return true;
				case 2:
					return true;
				default:
					break;
				}
			}
			return false;
		}

		/**
		 * Rows follow the list order of getPayments(); JTable passes only row indices below
		 * getRowCount().
		 */
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			ServicePayment payment = serviceBean.getPayments().get(rowIndex);
			switch (columnIndex) {
			case 0:
				return payment.getPaymentCode();
			case 1:
				return payment.getMinCoin();
			case 2:
				return payment.isOverpay();
			default:
				return "";
			}
		}

		/**
		 * Writes the edited value into the payment object. Nothing reaches the device until
		 * btnPayment is clicked.
		 */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			ServicePayment payment = serviceBean.getPayments().get(rowIndex);
			switch (columnIndex) {
			case 0:
				payment.setPaymentCode((Integer) aValue);
				break;
			case 1:
				payment.setMinCoin((Float) aValue);
				break;
			case 2:
				payment.setOverpay((Boolean) aValue);
				break;
			default:
			}
		}

	}

	/**
	 * Checks a VAT field: empty, or an integer of at most two characters. It works both as an
	 * InputVerifier, keeping focus in the field while the check fails, and as a KeyListener,
	 * recolouring the text while typing.
	 */
	private class Vat_validator implements KeyListener {
		private InputVerifier inputVerifier = new javax.swing.InputVerifier() {
			@Override
			public boolean verify(javax.swing.JComponent input) {
				return validate(input);
			}
		};

		/**
		 * Registers itself on the given field; the caller does not keep the instance.
		 */
		public Vat_validator(JComponent component) {
			component.setInputVerifier(inputVerifier);
			component.addKeyListener(this);
		}

		/**
		 * The component is cast to JTextField, so this validator may only be attached to text
		 * fields.
		 */
		private boolean validate(javax.swing.JComponent component) {
			String text = ((JTextField) component).getText();

			try {
				if (text.equals("")) {
					return true;
				}
				// parseInt rejects letters and decimals. A number that parses then passes only if
				// its text is at most two characters, so "21" turns black and "210" red.
				Integer.parseInt(text);
				component.setForeground(Color.BLACK);
				if (text.length() <= 2) {
					return true;
				} else {
					component.setForeground(Color.RED);
					return false;
				}
			} catch (NumberFormatException e) {
				component.setForeground(Color.RED);
				return false;
			}
		}

		/**
		 * Validates on key press, key release and key typed. Of these, only keyReleased comes
		 * after the keystroke has changed the text, so the colour settles on release.
		 */
		public void keyPressed(KeyEvent e) {
			Object obj = e.getSource();
			if (obj instanceof JComponent) {
				validate((JComponent) obj);
			}
		}

		public void keyReleased(KeyEvent e) {
			Object obj = e.getSource();
			if (obj instanceof JComponent) {
				validate((JComponent) obj);
			}
		}

		public void keyTyped(KeyEvent e) {
			Object obj = e.getSource();
			if (obj instanceof JComponent) {
				validate((JComponent) obj);
			}
		}
	}

	/**
	 * Checks that a field is empty or exactly length characters, each one a digit. It is used for
	 * txtICO with 8 and txtDKP with 16.
	 */
	private class NumberStringValidator implements KeyListener {
		private InputVerifier inputVerifier = new javax.swing.InputVerifier() {
			@Override
			public boolean verify(javax.swing.JComponent input) {
				return validate(input);
			}
		};
		private int length;

		public NumberStringValidator(JComponent component, int length) {
			this.length = length;
			component.setInputVerifier(inputVerifier);
			component.addKeyListener(this);
		}

		private boolean validate(javax.swing.JComponent component) {
			String text = ((JTextField) component).getText();

			try {
				if (text.equals("")) {
					return true;
				}
				// The length is checked first, so "1234567" against length 8 fails before any
				// digit test.
				if (text.length() != length) {
					component.setForeground(Color.RED);
					return false;
				}
				for (int i = 0; i < text.length(); i++) {
					// Each character is parsed on its own, so a sign fails because "-" alone does
					// not parse. The colour turns black after each good digit and red at the first
					// bad one.
					Integer.parseInt(String.valueOf(text.charAt(i)));
					component.setForeground(Color.BLACK);
				}
				return true;
			} catch (NumberFormatException e) {
				component.setForeground(Color.RED);
				return false;
			}
		}

		public void keyPressed(KeyEvent e) {
			Object obj = e.getSource();
			if (obj instanceof JComponent) {
				validate((JComponent) obj);
			}
		}

		public void keyReleased(KeyEvent e) {
			Object obj = e.getSource();
			if (obj instanceof JComponent) {
				validate((JComponent) obj);
			}
		}

		public void keyTyped(KeyEvent e) {
			Object obj = e.getSource();
			if (obj instanceof JComponent) {
				validate((JComponent) obj);
			}
		}
	}

	/**
	 * Checks txtDIC against one of two patterns, chosen by chbNeplatcaDPH. Unlike the other
	 * validators it attaches itself to txtDIC in its constructor and is kept in dicValidator.
	 */
	private class Dic_icdph_validator implements KeyListener {
		private InputVerifier inputVerifier = new javax.swing.InputVerifier() {
			@Override
			public boolean verify(javax.swing.JComponent input) {
				return validate(input);
			}
		};

		/**
		 * Needs txtDIC to exist, which is why initComponents creates this object right after
		 * txtDIC.
		 */
		public Dic_icdph_validator() {
			txtDIC.setInputVerifier(inputVerifier);
			txtDIC.addKeyListener(this);
		}

		/**
		 * Pattern.matches must match the whole text, so "1234567890" passes in one mode and
		 * "AB1234567890" in the other, while lowercase letters fail. Empty text matches neither
		 * pattern, so an empty field is shown red and keeps focus.
		 */
		private boolean validate(javax.swing.JComponent component) {
			JTextField dic = (JTextField) component;

			// non-payers: 10 digits; payers: two-letter country prefix and 10 digits
			if (chbNeplatcaDPH.isSelected()) {
				if (Pattern.matches("\\d\\d\\d\\d\\d\\d\\d\\d\\d\\d",
						dic.getText())) {
					component.setForeground(Color.BLACK);

					return true;
				} else {
					component.setForeground(Color.RED);

					return false;
				}
			} else {
				if (Pattern.matches("[A-Z][A-Z]\\d\\d\\d\\d\\d\\d\\d\\d\\d\\d",
						dic.getText())) {
					component.setForeground(Color.BLACK);

					return true;
				} else {
					component.setForeground(Color.RED);

					return false;
				}
			}
		}

		public void keyPressed(KeyEvent e) {
			Object obj = e.getSource();
			if (obj instanceof JComponent) {
				validate((JComponent) obj);
			}
		}

		public void keyReleased(KeyEvent e) {
			Object obj = e.getSource();
			if (obj instanceof JComponent) {
				validate((JComponent) obj);
			}
		}

		public void keyTyped(KeyEvent e) {
			Object obj = e.getSource();
			if (obj instanceof JComponent) {
				validate((JComponent) obj);
			}
		}
	}
    private javax.swing.JScrollPane jScrollPane6;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
	private javax.swing.JSeparator jSeparator3;
	private javax.swing.JSeparator jSeparator4;
	private javax.swing.JSeparator jSeparator5;
	private javax.swing.JTabbedPane jTabbedPane1;
	private javax.swing.JLabel lbDocumentType;
	private javax.swing.JLabel lblCommunicationType;
	private javax.swing.JLabel lblControlCRC;
    private javax.swing.JLabel lblDKP;
	private javax.swing.JLabel lblDailyMessage;
	private javax.swing.JLabel lblDateFrom;
	private javax.swing.JLabel lblDateFrom1;
	private javax.swing.JLabel lblDateFrom2;
	private javax.swing.JLabel lblDateTo;
	private javax.swing.JLabel lblDateTo1;
	private javax.swing.JLabel lblDisplayType;
	private javax.swing.JLabel lblDisplayType1;
	private javax.swing.JLabel lblDoubleSize;
	private javax.swing.JLabel lblESC;
	private javax.swing.JLabel lblESC1;
	private javax.swing.JLabel lblESC2;
    private javax.swing.JLabel lblEuro;
	private javax.swing.JLabel lblGetLastParagon;
	private javax.swing.JLabel lblGetVariable;
	private javax.swing.JLabel lblGraphicFooter;
	private javax.swing.JLabel lblGraphicHeader;
	private javax.swing.JLabel lblHeader;
	private javax.swing.JLabel lblICO;
    private javax.swing.JLabel lblLogo1;
	private javax.swing.JLabel lblLogo2;
	private javax.swing.JLabel lblLogo3;
	private javax.swing.JLabel lblLogo4;
    private javax.swing.JLabel lblLogo5;
	private javax.swing.JLabel lblLogo6;
	private javax.swing.JLabel lblMonthlyMessage;
	private javax.swing.JLabel lblOpenDay;
	private javax.swing.JLabel lblParagon;
    private javax.swing.JLabel lblParagonType;
    private javax.swing.JLabel lblPrintELJ;
    private javax.swing.JLabel lblRecapitulation;
    private javax.swing.JLabel lblSN;
    private javax.swing.JLabel lblSaleType;
    private javax.swing.JLabel lblSaveELJ;
	private javax.swing.JLabel lblServiceMessage;
	private javax.swing.JLabel lblServiceMessage1;
	private javax.swing.JLabel lblText;
	private javax.swing.JLabel lblTime;
    private javax.swing.JLabel lblVatA;
    private javax.swing.JLabel lblVatB;
    private javax.swing.JLabel lblVatC;
    private javax.swing.JLabel lblVatD;
    private javax.swing.JLabel lblVatE;
    private javax.swing.JLabel lblVersion;
    private javax.swing.JLabel lblYearlyMessage;
    private javax.swing.JScrollPane scrollPayment;
    private javax.swing.JTextField txtSN;
    private javax.swing.JPanel txtText;
	private javax.swing.JPanel txtText1;
	private javax.swing.JPanel txtText2;
	/**
	 * Holds every binding created in initComponents; bind() is called on it once, at the end of
	 * that method.
	 */
	private BindingGroup bindingGroup;
}
