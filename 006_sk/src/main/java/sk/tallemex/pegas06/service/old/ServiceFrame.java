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

/**
 * Service form with five tabs (Nastavenie, Logo, Prehľady, Testovanie, ELJ) and a status bar.
 * Almost every widget's value and enabled state comes from Beans Binding expressions over this
 * frame's serviceBean property. Field initializers such as busyIcons run before the constructor
 * body, so they are ready when the constructor uses them.
 */
public class ServiceFrame extends JFrame {

    private Dic_icdph_validator dicValidator;
    /**
     * This is the clock Thread, not a Swing Timer. It is separate from busyIconTimer.
     */
    private Thread timer;

    /** Creates new form ServiceFrame */
    public ServiceFrame() {
        // initComponents must run first. The clock thread, the icon loop and the animation timer
        // below all touch components it creates, and lblWorking is null until it has run.
        initComponents();

        // This is the clock thread. It formats the current time once a second and passes the text
        // to setTime. The "${time}" binding on lblTime reads that property of this frame.
        // Interruption is the only way out of the loop.
        timer = new Thread() {

            @Override
            public void run() {
                while (true) {
                    // A new SimpleDateFormat per tick stays confined to this thread, which matters
                    // because SimpleDateFormat instances must not be shared between threads. The
                    // pattern gives day.month.year hours:minutes:seconds on a 24-hour clock, with
                    // a four-digit year.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

                    setTime(sdf.format(new Date(System.currentTimeMillis())));
                    try {
                        // Each tick takes the formatting time plus a sleep of about 1000 ms. Ticks
                        // therefore drift, and the shown seconds can occasionally skip a value.
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        // An interrupt ends the thread. Nothing else leaves the while (true) loop.
                        break;
                    }
                }
            }
        };

        // The thread is not a daemon, so it runs until it is interrupted or the JVM exits.
        // EXIT_ON_CLOSE below ends the JVM when the window closes.
        timer.start();

        for ( int i = 0; i < busyIcons.length; i++ ) {
            // ImageIcon(String) takes a file name, so the path resolves against the process
            // working directory. On a system with '/' as separator, i = 3 gives
            // image/busy-icon3.png. A missing file does not throw here; the icon simply has no
            // image data.
            busyIcons[i] = new ImageIcon(new StringBuilder("image").append(File.separator).append("busy-icon").append(i).append(".png").toString());
        }
        // A Swing Timer fires on the event dispatch thread, so the setIcon call in the listener
        // runs there.
        busyIconTimer = new Timer(100, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The index wraps back to zero after the last icon, for example (14 + 1) % 15 = 0.
                // With 15 icons at 100 ms each, one full cycle takes 1.5 s.
                busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
                lblWorking.setIcon(busyIcons[busyIconIndex]);
            }
        });
        // The idle icon follows the same working-directory-relative rule, giving
        // image/idle-icon.png.
        idleIcon = new ImageIcon(new StringBuilder("image").append(File.separator).append("idle-icon.png").toString());
        // The idle icon is set before the animation starts. The first tick, 100 ms after start,
        // replaces it with a busy icon.
        lblWorking.setIcon(idleIcon);

        // Started here, the animation cycles from construction on, whether or not lblWorking is
        // visible.
        busyIconTimer.start();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        // All bindings below are collected in this group and stay inactive until
        // bindingGroup.bind() at the end of this method.
        bindingGroup = new BindingGroup();

        jTabbedPane1 = new JTabbedPane();
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        txtDIC = new JTextField();
        dicValidator = new Dic_icdph_validator();
        lblDIC = new JLabel();
        lblICO = new JLabel();
        txtICO = new JTextField();
        // The validator instance is not stored. Only what its constructor does to txtICO stays in
        // effect.
        new NumberStringValidator(txtICO, 8);
        txtDKP = new JTextField();
        // This uses the same pattern for txtDKP, with 16 in place of 8.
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
        // Each of the five VAT fields gets its own Vat_validator, and none of the instances is
        // kept.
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
        // Like the validators above, this instance is not stored in a field.
        new Validator(txtEuro, Float.class, true, 7, 4);
        jPanel5 = new JPanel();
        lblTime = new JLabel();
        btnTime = new JButton();
        jPanel6 = new JPanel();
        txtHeader1 = new JTextField();
        new TextLengthValidator(txtHeader1, 40);
        txtHeader2 = new JTextField();
        new TextLengthValidator(txtHeader2, 40);
        txtHeader3 = new JTextField();
        new TextLengthValidator(txtHeader3, 40);
        lblHeader = new JLabel();
        btnHeader = new JButton();
        lblDoubleSize = new JLabel();
        txtDoubleSize = new JTextField();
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
        // The picker formats and the "Dnes je" link use day.month.year with a four-digit year.
        // todayF is computed once here, so the link text keeps the day of construction. dateFrom
        // and dateTo are set up identically below.
        SimpleDateFormat sdfF = new SimpleDateFormat("dd.MM.yyyy");
        String todayF = sdfF.format(new Date(System.currentTimeMillis()));
        // Week rows in the month view start on Monday regardless of the default locale.
        dateFrom.getMonthView().setFirstDayOfWeek(Calendar.MONDAY);
        dateFrom.setFormats(new String[]{"dd.MM.yyyy"});
        dateFrom.setLinkDate(System.currentTimeMillis(), new StringBuilder("Dnes je ").append(todayF).toString());
        lblDateTo = new JLabel();
        dateTo = new JXDatePicker();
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
        // lblWorking is created hidden. The constructor still sets its icon and starts the
        // animation timer.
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

        // One FormListener instance is registered below as action, change and window listener. It
        // must therefore implement ActionListener, ChangeListener and WindowListener.
        FormListener formListener = new FormListener();

        // With EXIT_ON_CLOSE, JFrame first delivers windowClosing to the registered listeners,
        // including formListener, and then calls System.exit. The exit also stops the clock
        // thread.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Servisn\u00fd modul");
        // The window is not resizable, so the fixed sizes in the layouts below, such as 873 x 453
        // for the tab pane, decide the window size.
        setResizable(false);
        addWindowListener(formListener);

        jPanel2.setBorder(BorderFactory.createEtchedBorder());

        // The source object is this frame, and "${serviceBean.dic}" is evaluated against its
        // serviceBean property. READ_WRITE pushes bean values into the field and copies edits back
        // into the bean.
        Binding binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.dic}"), txtDIC, BeanProperty.create("text"));

        bindingGroup.addBinding(binding);

        // On the Nastavenie tab, editing is gated by serviceBean.adminEnabled. Each field and its
        // Nastav button get an "enabled" binding to that flag.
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

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), btnDKP, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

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

        // SN is bound READ_WRITE like the other fields, but the field is not editable. Its text
        // therefore changes only from the bean side.
        txtSN.setEditable(false);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.serialNumber}"), txtSN, BeanProperty.create("text"));

        bindingGroup.addBinding(binding);

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);

        jPanel2.setLayout(jPanel2Layout);
        // GroupLayout here comes from org.jdesktop.layout. Sizes are given as (min, preferred,
        // max). 32767 is Short.MAX_VALUE and lets a component grow without limit, while
        // PREFERRED_SIZE as both min and max pins a component to its preferred size.
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel2Layout.createSequentialGroup().addContainerGap().add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING, false).add(GroupLayout.LEADING, lblSN, 0, 0, 32767).add(GroupLayout.LEADING, lblDIC, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(GroupLayout.LEADING, lblICO, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(GroupLayout.LEADING, lblDKP)).addPreferredGap(LayoutStyle.RELATED).add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel2Layout.createSequentialGroup().add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING, false).add(txtDKP, GroupLayout.DEFAULT_SIZE, 193, 32767).add(txtICO).add(txtDIC)).addPreferredGap(LayoutStyle.RELATED).add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING).add(btnDIC).add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING, false).add(GroupLayout.TRAILING, btnDKP, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(GroupLayout.TRAILING, btnICO)))).add(txtSN, GroupLayout.DEFAULT_SIZE, 305, 32767)).addContainerGap()));
        // Each row aligns on BASELINE, so the label, field and button text sit on one line.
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

        // TRAILING alignment right-aligns the numbers in left-to-right locales.
        txtVatA.setHorizontalAlignment(JTextField.TRAILING);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.vatA}"), txtVatA, BeanProperty.create("text"));

        // The converter translates between the bean's vatA value and the field's text. VAT fields
        // B to E repeat this converter.
        binding.setConverter(new IntegerBindingConverter());

        bindingGroup.addBinding(binding);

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

        // FloatBindingConverter translates between serviceBean.euro and the field's text.
        binding.setConverter(new FloatBindingConverter());

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), txtEuro, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);

        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel4Layout.createSequentialGroup().addContainerGap().add(lblEuro).addPreferredGap(LayoutStyle.RELATED).add(txtEuro, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(btnEuro).addContainerGap(15, 32767)));
        jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel4Layout.createSequentialGroup().addContainerGap().add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE).add(lblEuro).add(btnEuro).add(txtEuro, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap( GroupLayout.DEFAULT_SIZE, 32767)));
        jPanel5.setBorder(BorderFactory.createEtchedBorder());

        // "${time}" is a property of this frame itself, not of serviceBean. The clock thread feeds
        // it once a second through setTime.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${time}"), lblTime, BeanProperty.create("text"));

        bindingGroup.addBinding(binding);

        btnTime.setText("Nastav");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), btnTime, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnTime.addActionListener( formListener );

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);

        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(jPanel5Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel5Layout.createSequentialGroup().addContainerGap().add(lblTime, GroupLayout.DEFAULT_SIZE, 123, 32767).addPreferredGap(LayoutStyle.RELATED).add(btnTime).add(18, 18, 18)));
        jPanel5Layout.setVerticalGroup(jPanel5Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel5Layout.createSequentialGroup().addContainerGap().add(jPanel5Layout.createParallelGroup(GroupLayout.BASELINE).add(btnTime).add(lblTime, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)).addContainerGap( GroupLayout.DEFAULT_SIZE, 32767)));
        jPanel6.setBorder(BorderFactory.createEtchedBorder());

        // setDocument replaces the field's document with a TextFieldLimiter built with 40. This
        // matches TextLengthValidator(txtHeader1, 40) above, and header lines 2 and 3 repeat the
        // pair. Change both numbers together.
        txtHeader1.setDocument(new TextFieldLimiter(40));
        // Courier New is monospaced, so every character of the header line takes the same width.
        // Style 0 is Font.PLAIN.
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

        // TextFieldLimiter(1) matches TextLengthValidator(txtDoubleSize, 1). The field's single
        // character is bound to headerDoubleSizeChar.
        txtDoubleSize.setDocument(new TextFieldLimiter(1));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.headerDoubleSizeChar}"), txtDoubleSize, BeanProperty.create("text"));

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), txtDoubleSize, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);

        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(jPanel6Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel6Layout.createSequentialGroup().addContainerGap().add(jPanel6Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel6Layout.createSequentialGroup().add(lblHeader).addPreferredGap(LayoutStyle.RELATED).add(btnHeader).addPreferredGap(LayoutStyle.RELATED, 163, 32767).add(lblDoubleSize).addPreferredGap(LayoutStyle.RELATED).add(txtDoubleSize, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)).add(txtHeader1, GroupLayout.DEFAULT_SIZE, 347, 32767).add(txtHeader2, GroupLayout.DEFAULT_SIZE, 347, 32767).add(txtHeader3, GroupLayout.DEFAULT_SIZE, 347, 32767)).addContainerGap()));
        jPanel6Layout.setVerticalGroup(jPanel6Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel6Layout.createSequentialGroup().addContainerGap().add(jPanel6Layout.createParallelGroup(GroupLayout.BASELINE).add(lblHeader).add(txtDoubleSize, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(lblDoubleSize).add(btnHeader)).addPreferredGap(LayoutStyle.RELATED).add(txtHeader1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(txtHeader2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(txtHeader3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap( 29, 32767)));
        jPanel11.setBorder(BorderFactory.createEtchedBorder());

        chbNeplatcaDPH.setText("Platca/Neplatca DPH");
        // An empty border and zero margin keep the stacked checkboxes tight in the column below.
        chbNeplatcaDPH.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chbNeplatcaDPH.setMargin(new Insets(0, 0, 0, 0));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.neplatcaDPH}"), chbNeplatcaDPH, BeanProperty.create("selected"));

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), chbNeplatcaDPH, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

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

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.notAutomaticDisplay}"), chbManualDisplay, BeanProperty.create("selected"));

        bindingGroup.addBinding(binding);

        // Unlike the other global-parameter checkboxes, this one is gated by adminEnabled06
        // instead of adminEnabled.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled06}"), chbManualDisplay, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        chbNoCut.setText("Automatick\u00fd orez \u00fa\u010dtenky/Bez orezu");
        chbNoCut.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chbNoCut.setMargin(new Insets(0, 0, 0, 0));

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
        jPanel11Layout.setHorizontalGroup(jPanel11Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel11Layout.createSequentialGroup().addContainerGap().add(jPanel11Layout.createParallelGroup(GroupLayout.LEADING).add(chbNeplatcaDPH).add(chbControlSubtotal).add(chbEuro).add(chbPrintBarCode).add(chbManualDisplay).add(chbNoCut).add(chbSafeMode).add(btnGlobalParameter)).addContainerGap( 69, 32767)));
        jPanel11Layout.setVerticalGroup(jPanel11Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel11Layout.createSequentialGroup().addContainerGap().add(chbNeplatcaDPH).addPreferredGap(LayoutStyle.RELATED).add(chbControlSubtotal).addPreferredGap(LayoutStyle.RELATED).add(chbEuro).addPreferredGap(LayoutStyle.RELATED).add(chbPrintBarCode).addPreferredGap(LayoutStyle.RELATED).add(chbManualDisplay).addPreferredGap(LayoutStyle.RELATED).add(chbNoCut).addPreferredGap(LayoutStyle.RELATED).add(chbSafeMode).addPreferredGap(LayoutStyle.UNRELATED).add(btnGlobalParameter).add(11, 11, 11)));
        jPanel12.setBorder(BorderFactory.createEtchedBorder());

        // tablePayment follows serviceBean.enabled, while btnPayment needs adminEnabled. The table
        // can therefore be enabled while its write button is not.
        tablePayment.setModel(new PaymentTableModel());

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), tablePayment, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        scrollPayment.setViewportView(tablePayment);

        btnPayment.setText("Nastav");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), btnPayment, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnPayment.addActionListener( formListener );

        GroupLayout jPanel12Layout = new GroupLayout(jPanel12);

        jPanel12.setLayout(jPanel12Layout);
        jPanel12Layout.setHorizontalGroup(jPanel12Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel12Layout.createSequentialGroup().addContainerGap().add(jPanel12Layout.createParallelGroup(GroupLayout.TRAILING).add(btnPayment).add(scrollPayment, GroupLayout.PREFERRED_SIZE, 226, GroupLayout.PREFERRED_SIZE)).addContainerGap( 60, 32767)));
        jPanel12Layout.setVerticalGroup(jPanel12Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel12Layout.createSequentialGroup().addContainerGap().add(scrollPayment, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(btnPayment).addContainerGap( 47, 32767)));
        jPanel13.setBorder(BorderFactory.createEtchedBorder());

        jLabel3.setText("Pr\u00eddavn\u00e1 hlavi\u010dka");

        btnAdditionalHeader.setText("Nastav");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), btnAdditionalHeader, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnAdditionalHeader.addActionListener( formListener );

        txtAdditionalHeader.setColumns(20);
        txtAdditionalHeader.setFont(new Font("Courier New", 0, 10));
        txtAdditionalHeader.setRows(5);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.additionalHeader}"), txtAdditionalHeader, BeanProperty.create("text"));

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), txtAdditionalHeader, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        jScrollPane1.setViewportView(txtAdditionalHeader);

        GroupLayout jPanel13Layout = new GroupLayout(jPanel13);

        jPanel13.setLayout(jPanel13Layout);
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
        jPanel15Layout.setHorizontalGroup(jPanel15Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel15Layout.createSequentialGroup().addContainerGap().add(jPanel15Layout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, jScrollPane2, GroupLayout.DEFAULT_SIZE, 272, 32767).add(jPanel15Layout.createSequentialGroup().add(jLabel4).addPreferredGap(LayoutStyle.RELATED, 126, 32767).add(btnAdditionalFooter))).addContainerGap()));
        jPanel15Layout.setVerticalGroup(jPanel15Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel15Layout.createSequentialGroup().addContainerGap().add(jPanel15Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel4).add(btnAdditionalFooter)).addPreferredGap(LayoutStyle.RELATED).add(jScrollPane2).addContainerGap()));
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);

        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING, false).add(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(jPanel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)).addPreferredGap(LayoutStyle.RELATED).add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING, false).add(jPanel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767))).add(jPanel1Layout.createSequentialGroup().add(jPanel13, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jPanel15, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addPreferredGap(LayoutStyle.RELATED).add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel12, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(jPanel11, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(1019, 1019, 1019)));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().add(jPanel11, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jPanel12, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)).add(jPanel1Layout.createSequentialGroup().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().add(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jPanel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)).add(jPanel1Layout.createSequentialGroup().add(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addPreferredGap(LayoutStyle.RELATED).add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel15, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(jPanel13, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)))).addContainerGap()));
        // addTab appends, so tab indexes follow the call order: Nastavenie 0, Logo 1, Prehľady 2,
        // Testovanie 3, ELJ 4.
        jTabbedPane1.addTab("Nastavenie", jPanel1);
        jPanel10.setBorder(BorderFactory.createEtchedBorder());

        lblLogo1.setText("1. logo:");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.logoPath1}"), txtLogo1, BeanProperty.create("text"));

        bindingGroup.addBinding(binding);

        // On the Logo tab, the path fields, spinners and "..." buttons follow serviceBean.enabled
        // rather than adminEnabled.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), txtLogo1, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnLogo1.setText("...");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnLogo1, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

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

        // btnLogoNV and btnMMC1 have their own flags, nvHeaderEnabled and mmc1HeaderEnabled, which
        // are independent of enabled.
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

        // The spacing spinner takes 0 to 99 in steps of 1 and starts at 0. Once the group is
        // bound, the bound logoLeftSpacing1 value replaces that start value. Spinners 2 to 6 use
        // the same model.
        spinLogoLeftSpacing1.setModel(new SpinnerNumberModel(0, 0, 99, 1));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.logoLeftSpacing1}"), spinLogoLeftSpacing1, BeanProperty.create("value"));

        bindingGroup.addBinding(binding);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), spinLogoLeftSpacing1, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        // Each spacing spinner also reports to formListener on every value change. This includes a
        // value pushed in by the binding whenever it differs from the current one.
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
        jPanel10Layout.setHorizontalGroup(jPanel10Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel10Layout.createSequentialGroup().add(jPanel10Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel10Layout.createSequentialGroup().addContainerGap().add(jPanel10Layout.createParallelGroup(GroupLayout.TRAILING, false).add(GroupLayout.LEADING, lblLogo6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(GroupLayout.LEADING, lblLogo5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(GroupLayout.LEADING, lblLogo4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(GroupLayout.LEADING, lblLogo3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(GroupLayout.LEADING, lblLogo2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(GroupLayout.LEADING, lblLogo1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)).addPreferredGap(LayoutStyle.RELATED).add(jPanel10Layout.createParallelGroup(GroupLayout.LEADING).add(jLabel1).add(jPanel10Layout.createParallelGroup(GroupLayout.TRAILING, false).add(GroupLayout.LEADING, txtLogo1).add(GroupLayout.LEADING, txtLogo2).add(GroupLayout.LEADING, txtLogo3).add(GroupLayout.LEADING, txtLogo4).add(GroupLayout.LEADING, txtLogo5).add(GroupLayout.LEADING, txtLogo6, GroupLayout.DEFAULT_SIZE, 386, 32767))).addPreferredGap(LayoutStyle.RELATED).add(jPanel10Layout.createParallelGroup(GroupLayout.LEADING, false).add(spinLogoLeftSpacing6).add(spinLogoLeftSpacing5).add(spinLogoLeftSpacing4).add(spinLogoLeftSpacing3).add(spinLogoLeftSpacing2).add(spinLogoLeftSpacing1).add(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)).addPreferredGap(LayoutStyle.RELATED).add(jPanel10Layout.createParallelGroup(GroupLayout.LEADING).add(btnLogo6).add(btnLogo2).add(btnLogo1).add(btnLogo3).add(btnLogo4).add(btnLogo5))).add(jPanel10Layout.createSequentialGroup().add(195, 195, 195).add(btnLogoNV).addPreferredGap(LayoutStyle.RELATED).add(btnMMC1))).addContainerGap()));
        jPanel10Layout.setVerticalGroup(jPanel10Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel10Layout.createSequentialGroup().addContainerGap().add(jPanel10Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel1).add(jLabel2)).addPreferredGap(LayoutStyle.RELATED).add(jPanel10Layout.createParallelGroup(GroupLayout.BASELINE).add(lblLogo1).add(txtLogo1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(spinLogoLeftSpacing1, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE).add(btnLogo1)).addPreferredGap(LayoutStyle.RELATED).add(jPanel10Layout.createParallelGroup(GroupLayout.BASELINE).add(lblLogo2).add(txtLogo2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(spinLogoLeftSpacing2, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE).add(btnLogo2)).addPreferredGap(LayoutStyle.RELATED).add(jPanel10Layout.createParallelGroup(GroupLayout.BASELINE).add(lblLogo3).add(txtLogo3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(spinLogoLeftSpacing3, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE).add(btnLogo3)).addPreferredGap(LayoutStyle.RELATED).add(jPanel10Layout.createParallelGroup(GroupLayout.BASELINE).add(lblLogo4).add(txtLogo4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(spinLogoLeftSpacing4, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE).add(btnLogo4)).addPreferredGap(LayoutStyle.RELATED).add(jPanel10Layout.createParallelGroup(GroupLayout.BASELINE).add(lblLogo5).add(txtLogo5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(spinLogoLeftSpacing5, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE).add(btnLogo5)).addPreferredGap(LayoutStyle.RELATED).add(jPanel10Layout.createParallelGroup(GroupLayout.BASELINE).add(lblLogo6).add(txtLogo6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(spinLogoLeftSpacing6, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE).add(btnLogo6)).addPreferredGap(LayoutStyle.RELATED).add(jPanel10Layout.createParallelGroup(GroupLayout.BASELINE).add(btnLogoNV).add(btnMMC1)).addContainerGap()));
        GroupLayout jPanel9Layout = new GroupLayout(jPanel9);

        jPanel9.setLayout(jPanel9Layout);
        jPanel9Layout.setHorizontalGroup(jPanel9Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel9Layout.createSequentialGroup().addContainerGap().add(jPanel10, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap( 297, 32767)));
        jPanel9Layout.setVerticalGroup(jPanel9Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel9Layout.createSequentialGroup().addContainerGap().add(jPanel10, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap( 171, 32767)));
        jTabbedPane1.addTab("Logo", jPanel9);
        jPanel16.setBorder(BorderFactory.createEtchedBorder());

        lblOpenDay.setText("Otvorenie smeny: ");

        // Entries carry their code before " - ". For the lists that start at "0" and count up by
        // one, such as this one, the selected index equals that code: index 1 is "1 - ...".
        comboOpenDay.setModel(new DefaultComboBoxModel<>(new String[]{"0 - Tr\u00e9ning", "1 - Fi\u0161k\u00e1lny predaj"}));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), comboOpenDay, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnOpenDay.setText("Nastav");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnOpenDay, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnOpenDay.addActionListener( formListener );

        lblDailyMessage.setText("Vytla\u010denie dennej spr\u00e1vy: ");

        comboDailyMessage.setModel(new DefaultComboBoxModel<>(new String[]{"X - priebe\u017en\u00e1", "Z - s nulovan\u00edm", "X - priebe\u017en\u00e1 pln\u00e1", "Z - s nulovan\u00edm pln\u00e1"}));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), comboDailyMessage, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnDailyMessage.setText("Nastav");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnDailyMessage, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnDailyMessage.addActionListener( formListener );

        lblMonthlyMessage.setText("Vytla\u010denie mesa\u010dnej spr\u00e1vy: ");

        comboMonthlyMessage.setModel(new DefaultComboBoxModel<>(new String[]{"X - priebe\u017en\u00e1", "Z - s nulovan\u00edm"}));

        // The monthly report follows enabled06, unlike the daily report above, which follows
        // enabled.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled06}"), comboMonthlyMessage, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnMonthlyMessage.setText("Nastav");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled06}"), btnMonthlyMessage, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnMonthlyMessage.addActionListener( formListener );

        lblYearlyMessage.setText("Vytla\u010denie ro\u010dnej spr\u00e1vy");

        btnYearlyMessage.setText("Nastav");

        // The yearly report needs adminEnabled06.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled06}"), btnYearlyMessage, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnYearlyMessage.addActionListener( formListener );

        lblServiceMessage.setText("Vytla\u010denie servisnej spr\u00e1vy");

        btnServiceMessage.setText("Nastav");

        // The service report and backup deletion below need adminEnabled. The rest of this tab
        // follows enabled.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), btnServiceMessage, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnServiceMessage.addActionListener( formListener );

        GroupLayout jPanel16Layout = new GroupLayout(jPanel16);

        jPanel16.setLayout(jPanel16Layout);
        jPanel16Layout.setHorizontalGroup(jPanel16Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel16Layout.createSequentialGroup().addContainerGap().add(jPanel16Layout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, lblServiceMessage, GroupLayout.DEFAULT_SIZE, 278, 32767).add(GroupLayout.LEADING, jPanel16Layout.createSequentialGroup().add(jPanel16Layout.createParallelGroup(GroupLayout.LEADING).add(lblMonthlyMessage, GroupLayout.DEFAULT_SIZE, 155, 32767).add(lblDailyMessage, GroupLayout.DEFAULT_SIZE, 155, 32767).add(lblOpenDay, GroupLayout.DEFAULT_SIZE, 155, 32767)).addPreferredGap(LayoutStyle.RELATED).add(jPanel16Layout.createParallelGroup(GroupLayout.LEADING, false).add(comboMonthlyMessage, 0, GroupLayout.DEFAULT_SIZE, 32767).add(comboDailyMessage, 0, GroupLayout.DEFAULT_SIZE, 32767).add(comboOpenDay, 0, GroupLayout.DEFAULT_SIZE, 32767))).add(GroupLayout.LEADING, lblYearlyMessage, GroupLayout.DEFAULT_SIZE, 278, 32767)).addPreferredGap(LayoutStyle.RELATED).add(jPanel16Layout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, btnServiceMessage, GroupLayout.DEFAULT_SIZE, 81, 32767).add(GroupLayout.LEADING, btnYearlyMessage, GroupLayout.DEFAULT_SIZE, 81, 32767).add(GroupLayout.LEADING, btnMonthlyMessage, GroupLayout.DEFAULT_SIZE, 81, 32767).add(GroupLayout.LEADING, btnDailyMessage, GroupLayout.DEFAULT_SIZE, 81, 32767).add(GroupLayout.LEADING, btnOpenDay, GroupLayout.DEFAULT_SIZE, 81, 32767)).addContainerGap()));
        jPanel16Layout.setVerticalGroup(jPanel16Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel16Layout.createSequentialGroup().addContainerGap( GroupLayout.DEFAULT_SIZE, 32767).add(jPanel16Layout.createParallelGroup(GroupLayout.BASELINE).add(comboOpenDay, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(btnOpenDay).add(lblOpenDay)).addPreferredGap(LayoutStyle.RELATED).add(jPanel16Layout.createParallelGroup(GroupLayout.BASELINE).add(comboDailyMessage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(btnDailyMessage).add(lblDailyMessage)).addPreferredGap(LayoutStyle.RELATED).add(jPanel16Layout.createParallelGroup(GroupLayout.BASELINE).add(comboMonthlyMessage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(btnMonthlyMessage).add(lblMonthlyMessage)).addPreferredGap(LayoutStyle.RELATED).add(jPanel16Layout.createParallelGroup(GroupLayout.BASELINE).add(btnYearlyMessage).add(lblYearlyMessage)).addPreferredGap(LayoutStyle.RELATED).add(jPanel16Layout.createParallelGroup(GroupLayout.LEADING).add(lblServiceMessage).add(btnServiceMessage)).add(29, 29, 29)));
        jPanel17.setBorder(BorderFactory.createEtchedBorder());

        lblGetLastParagon.setText("Stiahnutie poslednej \u00fa\u010dtenky ");

        btnGetLastParagon.setText("Nastav");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnGetLastParagon, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnGetLastParagon.addActionListener( formListener );

        txtGetLastParagon.setColumns(20);
        // This output area is read-only. The monospaced font keeps column alignment in whatever
        // text is placed here.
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

        // The list has 34 entries. Each starts with a three-character code such as "1A1" or "E11",
        // which mixes digits and letters, so the code is not a number.
        comboGetVariable.setModel(new DefaultComboBoxModel<>(new String[]{"011 - Grand Total", "121 - Da\u0148 A (Lok\u00e1lna)", "122 - Da\u0148 B (Lok\u00e1lna)", "123 - Da\u0148 C (Lok\u00e1lna)", "124 - Da\u0148 D (Lok\u00e1lna)", "125 - Da\u0148 E (Lok\u00e1lna)", "131 - Da\u0148 A (Z1)", "132 - Da\u0148 B (Z1)", "133 - Da\u0148 C (Z1)", "134 - Da\u0148 D (Z1)", "135 - Da\u0148 E (Z1)", "141 - Da\u0148 A (Z2)", "142 - Da\u0148 B (Z2)", "143 - Da\u0148 C (Z2)", "144 - Da\u0148 D (Z2)", "145 - Da\u0148 E (Z2)", "151 - V\u00fdmenn\u00fd kurz EURO", "191 - % prir\u00e1\u017eky/z\u013eavy (Lok\u00e1lna)", "192 - % prir\u00e1\u017eky/z\u013eavy (Z1)", "193 - % prir\u00e1\u017eky/z\u013eavy (Z2)", "1A1 - hodnotov\u00e9 prir\u00e1\u017eky/z\u013eavy (Lok\u00e1lna)", "1A2 - hodnotov\u00e9 prir\u00e1\u017eky/z\u013eavy (Z1)", "1A3 - hodnotov\u00e9 prir\u00e1\u017eky/z\u013eavy (Z2)", "1B1 - z\u00e1porn\u00e9 oper\u00e1cie (Lok\u00e1lna)", "1B2 - z\u00e1porn\u00e9 oper\u00e1cie (Z1)", "1B3 - z\u00e1porn\u00e9 oper\u00e1cie (Z2)", "211 - Medzis\u00fa\u010det", "E11 - Poradov\u00e9 \u010d\u00edslo finan\u010dn\u00fdch spr\u00e1v", "E21 - Poradov\u00e9 \u010d\u00edslo \u00fa\u010dtenky", "E31 - SN, I\u010cO, DI\u010c/I\u010cDPH, DKP", "E41 - Stav platidiel", "E51 - D\u00e1tum a \u010das", "E61 - \u010ciarov\u00fd k\u00f3d", "F11 - Stav zariadenia"}));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), comboGetVariable, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        txtGetVariable.setColumns(20);
        txtGetVariable.setEditable(false);
        txtGetVariable.setRows(5);
        jScrollPane4.setViewportView(txtGetVariable);

        GroupLayout jPanel21Layout = new GroupLayout(jPanel21);

        jPanel21.setLayout(jPanel21Layout);
        jPanel21Layout.setHorizontalGroup(jPanel21Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel21Layout.createSequentialGroup().addContainerGap().add(jPanel21Layout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, jScrollPane4, GroupLayout.DEFAULT_SIZE, 365, 32767).add(GroupLayout.LEADING, comboGetVariable, 0, 365, 32767).add(GroupLayout.LEADING, jPanel21Layout.createSequentialGroup().add(lblGetVariable).addPreferredGap(LayoutStyle.RELATED, 206, 32767).add(btnGetVariable, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE))).addContainerGap()));
        jPanel21Layout.setVerticalGroup(jPanel21Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel21Layout.createSequentialGroup().addContainerGap().add(jPanel21Layout.createParallelGroup(GroupLayout.BASELINE).add(lblGetVariable).add(btnGetVariable)).addPreferredGap(LayoutStyle.RELATED).add(comboGetVariable, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jScrollPane4, GroupLayout.DEFAULT_SIZE, 98, 32767).addContainerGap()));
        jPanel24.setBorder(BorderFactory.createEtchedBorder());

        lblServiceMessage1.setText("Vymazanie backup \u00fadajov");

        btnDeleteBackup.setText("Nastav");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.adminEnabled}"), btnDeleteBackup, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnDeleteBackup.addActionListener( formListener );

        GroupLayout jPanel24Layout = new GroupLayout(jPanel24);

        jPanel24.setLayout(jPanel24Layout);
        jPanel24Layout.setHorizontalGroup(jPanel24Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel24Layout.createSequentialGroup().addContainerGap().add(lblServiceMessage1, GroupLayout.DEFAULT_SIZE, 282, 32767).addPreferredGap(LayoutStyle.RELATED).add(btnDeleteBackup, GroupLayout.DEFAULT_SIZE, 79, 32767).addContainerGap()));
        jPanel24Layout.setVerticalGroup(jPanel24Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel24Layout.createSequentialGroup().addContainerGap( GroupLayout.DEFAULT_SIZE, 32767).add(jPanel24Layout.createParallelGroup(GroupLayout.BASELINE).add(btnDeleteBackup).add(lblServiceMessage1)).addContainerGap()));
        GroupLayout jPanel7Layout = new GroupLayout(jPanel7);

        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(jPanel7Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel7Layout.createSequentialGroup().addContainerGap().add(jPanel7Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel16, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(jPanel24, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(jPanel21, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)).addPreferredGap(LayoutStyle.RELATED).add(jPanel17, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(123, 123, 123)));
        jPanel7Layout.setVerticalGroup(jPanel7Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel7Layout.createSequentialGroup().addContainerGap().add(jPanel7Layout.createParallelGroup(GroupLayout.TRAILING).add(jPanel17, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(GroupLayout.LEADING, jPanel7Layout.createSequentialGroup().add(jPanel16, GroupLayout.PREFERRED_SIZE, 161, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jPanel24, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jPanel21, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767))).addContainerGap()));
        jTabbedPane1.addTab("Preh\u013eady", jPanel7);
        jPanel22.setBorder(BorderFactory.createEtchedBorder());

        lblSaleType.setText("Typ predaja: ");

        comboSaleType.setModel(new DefaultComboBoxModel<>(new String[]{"0 - maloobchod", "1 - ve\u013ekoobchod", "2 - intern\u00fd doklad", "3 - intern\u00fd doklad zjednodu\u0161en\u00fd"}));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), comboSaleType, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        lblCommunicationType.setText("Typ prenosu: ");

        // Only one transfer type is offered and the combo is not editable, so its selected index
        // is always 0.
        comboCommunicationType.setModel(new DefaultComboBoxModel<>(new String[]{"0 - riadkov\u00fd"}));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), comboCommunicationType, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        lblParagonType.setText("Typ blo\u010dku: ");

        comboParagonType.setModel(new DefaultComboBoxModel<>(new String[]{"0 - kladn\u00fd blo\u010dek", "1 - z\u00e1porn\u00fd blo\u010dek"}));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), comboParagonType, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        lblRecapitulation.setText("Rekapitul\u00e1cia: ");

        comboRecapitulation.setModel(new DefaultComboBoxModel<>(new String[]{"0 - skr\u00e1ten\u00e1", "1 - pln\u00e1"}));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), comboRecapitulation, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        lblGraphicHeader.setText("Grafick\u00e1 hlavi\u010dka: ");

        // Codes 0 to 6 equal the selected index. Entry 0 means no header, and 1 to 6 match the six
        // logo slots on the Logo tab. The footer list below follows the same scheme.
        comboGraphicHeader.setModel(new DefaultComboBoxModel<>(new String[]{"0 - bez hlavi\u010dky", "1 - hlavi\u010dka 1", "2 - hlavi\u010dka 2", "3 - hlavi\u010dka 3", "4 - hlavi\u010dka 4", "5 - hlavi\u010dka 5", "6 - hlavi\u010dka 6"}));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), comboGraphicHeader, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        lblParagon.setText("\u00da\u010dtenka: ");

        btnParagonPath.setText("...");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnParagonPath, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnParagonPath.addActionListener( formListener );

        lblGraphicFooter.setText("Grafick\u00e1 p\u00e4ti\u010dka: ");

        comboGraphicFooter.setModel(new DefaultComboBoxModel<>(new String[]{"0 - bez p\u00e4ti\u010dky", "1 - p\u00e4ti\u010dka 1", "2 - p\u00e4ti\u010dka 2", "3 - p\u00e4ti\u010dka 3", "4 - p\u00e4ti\u010dka 4", "5 - p\u00e4ti\u010dka 5", "6 - p\u00e4ti\u010dka 6"}));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), comboGraphicFooter, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnPrintParagon.setText("Vytla\u010d \u00fa\u010dtenku");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnPrintParagon, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnPrintParagon.addActionListener( formListener );

        txtParagon.setColumns(20);
        txtParagon.setRows(5);
        // This is preset sample content. Each line holds a keyword, a colon and comma-separated
        // fields, and lines are separated by \n.
        txtParagon.setText("Preline:Fajnove cerstve pecivo ako je tento\nPostline:Dostanete len u nas\nItemSale:1,Rohlik,20,A,20,1,ks\nItemSale:2,Mlieko,30,A,2,15,ks\nItemSale:2,Vajcia,15,A,5,3,ks\nItemSale:4,Pivo,34,A,2,17,ks\nItemSale:5,Sunka,19.9,A,19.9,1,ks\nPayment:6,16,20,500,0,Hotovost");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), txtParagon, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        jScrollPane5.setViewportView(txtParagon);

        btnPrintCommands.setText("Vytla\u010d");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnPrintCommands, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnPrintCommands.addActionListener( formListener );

        GroupLayout jPanel22Layout = new GroupLayout(jPanel22);

        jPanel22.setLayout(jPanel22Layout);
        jPanel22Layout.setHorizontalGroup(jPanel22Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel22Layout.createSequentialGroup().addContainerGap().add(jPanel22Layout.createParallelGroup(GroupLayout.TRAILING).add(btnPrintParagon).add(jPanel22Layout.createSequentialGroup().add(jPanel22Layout.createParallelGroup(GroupLayout.TRAILING).add(lblGraphicFooter, GroupLayout.DEFAULT_SIZE, 87, 32767).add(jPanel22Layout.createParallelGroup(GroupLayout.TRAILING, false).add(GroupLayout.LEADING, lblParagon, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(GroupLayout.LEADING, lblGraphicHeader, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(GroupLayout.LEADING, lblRecapitulation, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(GroupLayout.LEADING, lblParagonType, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(GroupLayout.LEADING, lblCommunicationType, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(GroupLayout.LEADING, lblSaleType, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767))).addPreferredGap(LayoutStyle.RELATED).add(jPanel22Layout.createParallelGroup(GroupLayout.LEADING, false).add(comboSaleType, 0, GroupLayout.DEFAULT_SIZE, 32767).add(comboCommunicationType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(comboParagonType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(comboRecapitulation, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(comboGraphicHeader, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(comboGraphicFooter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(jScrollPane5)).addPreferredGap(LayoutStyle.RELATED).add(jPanel22Layout.createParallelGroup(GroupLayout.LEADING, false).add(btnParagonPath, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(btnPrintCommands, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)))).addContainerGap()));
        jPanel22Layout.setVerticalGroup(jPanel22Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel22Layout.createSequentialGroup().addContainerGap().add(jPanel22Layout.createParallelGroup(GroupLayout.BASELINE).add(lblSaleType).add(comboSaleType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel22Layout.createParallelGroup(GroupLayout.BASELINE).add(lblCommunicationType).add(comboCommunicationType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel22Layout.createParallelGroup(GroupLayout.BASELINE).add(lblParagonType).add(comboParagonType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel22Layout.createParallelGroup(GroupLayout.BASELINE).add(lblRecapitulation).add(comboRecapitulation, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel22Layout.createParallelGroup(GroupLayout.BASELINE).add(lblGraphicHeader).add(comboGraphicHeader, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel22Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel22Layout.createSequentialGroup().add(jPanel22Layout.createParallelGroup(GroupLayout.BASELINE).add(lblParagon).add(btnParagonPath)).addPreferredGap(LayoutStyle.RELATED).add(btnPrintCommands)).add(jScrollPane5, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel22Layout.createParallelGroup(GroupLayout.BASELINE).add(comboGraphicFooter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(lblGraphicFooter)).addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, 32767).add(btnPrintParagon).addContainerGap()));
        txtText.setBorder(BorderFactory.createEtchedBorder());

        lblDisplayType.setText("Typ displeja: ");

        // Both display-type combos, this one and comboClearDisplayType, list the same two entries.
        // Keep them in step.
        comboPrintDisplayType.setModel(new DefaultComboBoxModel<>(new String[]{"0 - ne\u0161pecifikovan\u00fd", "1 - DIYPOS 2x20 znakov (CP852)"}));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), comboPrintDisplayType, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        lblESC.setText("ESC sekvencia: ");

        lblText.setText("Text: ");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), txtPrintDisplay, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnPrintDisplay.setText("Zobraz na displeji");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnPrintDisplay, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnPrintDisplay.addActionListener( formListener );

        GroupLayout txtTextLayout = new GroupLayout(txtText);

        txtText.setLayout(txtTextLayout);
        txtTextLayout.setHorizontalGroup(txtTextLayout.createParallelGroup(GroupLayout.LEADING).add(txtTextLayout.createSequentialGroup().addContainerGap().add(txtTextLayout.createParallelGroup(GroupLayout.LEADING).add(txtTextLayout.createSequentialGroup().add(txtTextLayout.createParallelGroup(GroupLayout.TRAILING, false).add(GroupLayout.LEADING, lblText, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(lblESC, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(lblDisplayType, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)).addPreferredGap(LayoutStyle.RELATED).add(txtTextLayout.createParallelGroup(GroupLayout.LEADING).add(comboPrintDisplayType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(txtPrintDisplay, GroupLayout.DEFAULT_SIZE, 266, 32767).add(txtPrintDisplayEsc, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE))).add(GroupLayout.TRAILING, btnPrintDisplay)).addContainerGap()));
        txtTextLayout.setVerticalGroup(txtTextLayout.createParallelGroup(GroupLayout.LEADING).add(txtTextLayout.createSequentialGroup().addContainerGap().add(txtTextLayout.createParallelGroup(GroupLayout.BASELINE).add(lblDisplayType).add(comboPrintDisplayType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(txtTextLayout.createParallelGroup(GroupLayout.BASELINE).add(lblESC).add(txtPrintDisplayEsc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(txtTextLayout.createParallelGroup(GroupLayout.BASELINE).add(lblText).add(txtPrintDisplay, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(btnPrintDisplay).addContainerGap( GroupLayout.DEFAULT_SIZE, 32767)));
        txtText1.setBorder(BorderFactory.createEtchedBorder());

        lblDisplayType1.setText("Typ displeja: ");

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

        // The combo is editable, so a sequence not in the list can be typed in, and the selected
        // item can be any string. The listed entries use the form "<sequence> - <label>".
        comboFreeEsc.setEditable(true);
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
        jTabbedPane1.addTab("Testovanie", jPanel8);
        jPanel19.setBorder(BorderFactory.createEtchedBorder());

        lblPrintELJ.setText("Vytla\u010denie \u017eurn\u00e1lu: ");

        btnPrintELJ.setText("Nastav");

        // Journal printing (btnPrintELJ and comboPrintELJ) follows enabled06. The rest of the ELJ
        // tab follows enabled.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled06}"), btnPrintELJ, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnPrintELJ.addActionListener( formListener );

        comboPrintELJ.setModel(new DefaultComboBoxModel<>(new String[]{"Norm\u00e1lny", "Kondenzovan\u00fd"}));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled06}"), comboPrintELJ, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        GroupLayout jPanel19Layout = new GroupLayout(jPanel19);

        jPanel19.setLayout(jPanel19Layout);
        jPanel19Layout.setHorizontalGroup(jPanel19Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel19Layout.createSequentialGroup().addContainerGap().add(lblPrintELJ).addPreferredGap(LayoutStyle.RELATED).add(comboPrintELJ, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(btnPrintELJ).addContainerGap( 197, 32767)));
        jPanel19Layout.setVerticalGroup(jPanel19Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel19Layout.createSequentialGroup().addContainerGap().add(jPanel19Layout.createParallelGroup(GroupLayout.BASELINE).add(lblPrintELJ).add(comboPrintELJ, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(btnPrintELJ)).addContainerGap( GroupLayout.DEFAULT_SIZE, 32767)));
        jPanel20.setBorder(BorderFactory.createEtchedBorder());

        lblSaveELJ.setText("Stiahnutie \u017eurn\u00e1lu do s\u00faboru: ");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), txtSaveELJ, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnSaveELJ.setText("Nastav");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnSaveELJ, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnSaveELJ.addActionListener( formListener );

        btnSaveELJPath.setText("...");

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), btnSaveELJPath, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        btnSaveELJPath.addActionListener( formListener );

        GroupLayout jPanel20Layout = new GroupLayout(jPanel20);

        jPanel20.setLayout(jPanel20Layout);
        jPanel20Layout.setHorizontalGroup(jPanel20Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel20Layout.createSequentialGroup().addContainerGap().add(jPanel20Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel20Layout.createSequentialGroup().add(lblSaveELJ).add(242, 242, 242).add(btnSaveELJ, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)).add(jPanel20Layout.createSequentialGroup().add(txtSaveELJ, GroupLayout.PREFERRED_SIZE, 402, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(btnSaveELJPath))).addContainerGap()));
        jPanel20Layout.setVerticalGroup(jPanel20Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel20Layout.createSequentialGroup().addContainerGap().add(jPanel20Layout.createParallelGroup(GroupLayout.BASELINE).add(lblSaveELJ).add(btnSaveELJ)).addPreferredGap(LayoutStyle.RELATED).add(jPanel20Layout.createParallelGroup(GroupLayout.LEADING).add(btnSaveELJPath).add(txtSaveELJ, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap( GroupLayout.DEFAULT_SIZE, 32767)));
        jPanel25.setBorder(BorderFactory.createEtchedBorder());

        lbDocumentType.setText("Typ dokladu: ");

        // Each entry starts with a one-letter code. "A - Všetko" comes last, at index 4.
        comboDocumentType.setModel(new DefaultComboBoxModel<>(new String[]{"U - Fi\u0161k\u00e1lna \u00fa\u010dtenka", "Z - Finan\u010dn\u00e9 uz\u00e1vierka", "N - Neplatn\u00fd doklad", "V - Vklad", "A - V\u0161etko"}));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), comboDocumentType, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        lblDateFrom.setText("Od:");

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
        // Both range spinners start at 1, have a minimum of 1 and no maximum (null). The two
        // spinners are not tied to each other.
        paragonFrom.setModel(new SpinnerNumberModel(1, 1, null, 1));

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), paragonFrom, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        paragonTo.setFont(new Font("Courier", 0, 12));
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
            // Seventeen '#' characters accept exactly 17 digits, one for each letter of the hint
            // "(DDMMRRRRHHMMPPPPP)": 2 + 2 + 4 + 2 + 2 + 5 = 17. The mask and the hint text must
            // change together.
            txtParagonSN.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("#################")));
        } catch (ParseException ex) {
            // The mask is a constant, so a ParseException would need a malformed mask string. If
            // one is thrown, only the stack trace is printed, and the field keeps its default
            // formatter without the digit mask.
            ex.printStackTrace();
        }

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), txtParagonSN, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        jLabel8.setHorizontalAlignment(SwingConstants.CENTER);
        // This hint is 17 characters long, which matches the 17-digit mask on txtParagonSN.
        jLabel8.setText("(DDMMRRRRHHMMPPPPP)");

        GroupLayout jPanel27Layout = new GroupLayout(jPanel27);

        jPanel27.setLayout(jPanel27Layout);
        jPanel27Layout.setHorizontalGroup(jPanel27Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel27Layout.createSequentialGroup().addContainerGap().add(lblDateFrom2, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jPanel27Layout.createParallelGroup(GroupLayout.LEADING, false).add(jLabel8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(txtParagonSN, GroupLayout.PREFERRED_SIZE, 165, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED, 106, 32767).add(jPanel27Layout.createParallelGroup(GroupLayout.TRAILING, false).add(btnPrintStructJournalSN, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(btnGetStructJournalSN)).addContainerGap()));
        jPanel27Layout.setVerticalGroup(jPanel27Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel27Layout.createSequentialGroup().addContainerGap().add(jPanel27Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel27Layout.createSequentialGroup().add(jPanel27Layout.createParallelGroup(GroupLayout.BASELINE).add(lblDateFrom2).add(txtParagonSN, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jLabel8)).add(jPanel27Layout.createSequentialGroup().add(btnPrintStructJournalSN).addPreferredGap(LayoutStyle.RELATED).add(btnGetStructJournalSN))).addContainerGap( GroupLayout.DEFAULT_SIZE, 32767)));
        txtParagonData.setColumns(20);
        txtParagonData.setEditable(false);
        txtParagonData.setRows(5);

        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.enabled}"), txtParagonData, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        jScrollPane6.setViewportView(txtParagonData);

        jPanel28.setBorder(BorderFactory.createEtchedBorder());

        lblControlCRC.setText("\u010c\u00edslo finan\u010dnej spr\u00e1vy:");

        spinControlCRC.setFont(new Font("Tahoma", 0, 11));
        // The spinner takes 0 to 99999 in steps of 1, so the value has at most five digits.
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
        jPanel18Layout.setHorizontalGroup(jPanel18Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel18Layout.createSequentialGroup().addContainerGap().add(jPanel18Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel27, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(jPanel25, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(jPanel26, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(jPanel18Layout.createParallelGroup(GroupLayout.TRAILING, false).add(GroupLayout.LEADING, jPanel20, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(GroupLayout.LEADING, jPanel19, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767))).addPreferredGap(LayoutStyle.RELATED).add(jPanel18Layout.createParallelGroup(GroupLayout.TRAILING).add(jPanel28, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).add(jScrollPane6, GroupLayout.PREFERRED_SIZE, 365, GroupLayout.PREFERRED_SIZE)).addContainerGap()));
        jPanel18Layout.setVerticalGroup(jPanel18Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel18Layout.createSequentialGroup().addContainerGap().add(jPanel18Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel18Layout.createSequentialGroup().add(jPanel20, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jPanel19, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jPanel25, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jPanel26, GroupLayout.DEFAULT_SIZE, 73, 32767)).add(jScrollPane6, GroupLayout.DEFAULT_SIZE, 327, 32767)).addPreferredGap(LayoutStyle.RELATED).add(jPanel18Layout.createParallelGroup(GroupLayout.TRAILING).add(jPanel18Layout.createSequentialGroup().add(jPanel27, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(3, 3, 3)).add(GroupLayout.LEADING, jPanel18Layout.createSequentialGroup().add(jPanel28, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(3, 3, 3)))));
        jTabbedPane1.addTab("ELJ (\u017durn\u00e1l)", jPanel18);

        jLabel5.setText("Stav zariadenia: ");

        jLabel6.setText("M\u00f3d: ");

        lblWorking.setHorizontalAlignment(SwingConstants.RIGHT);

        // The version text is read once, at construction.
        lblVersion.setText("Verzia: " + Version.VERSION.toString());

        jLabel7.setText("Verzia FM: ");

        GroupLayout jPanel14Layout = new GroupLayout(jPanel14);

        jPanel14.setLayout(jPanel14Layout);
        jPanel14Layout.setHorizontalGroup(jPanel14Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel14Layout.createSequentialGroup().addContainerGap().add(jLabel5).addPreferredGap(LayoutStyle.RELATED).add(lblDeviceState, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jLabel6).addPreferredGap(LayoutStyle.RELATED).add(lblMode, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.UNRELATED).add(jLabel7).addPreferredGap(LayoutStyle.RELATED).add(lblFmVersion, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, 317, 32767).add(lblWorking, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(lblVersion, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        jPanel14Layout.setVerticalGroup(jPanel14Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel14Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel5, GroupLayout.DEFAULT_SIZE, 25, 32767).add(lblDeviceState, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE).add(lblMode, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).add(jLabel6, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE).add(lblVersion).add(lblWorking, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE).add(jLabel7).add(lblFmVersion, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)));
        jMenu1.setText("N\u00e1stroje");

        jMenuLogin.setText("Prihl\u00e1senie");

        // Login is enabled only while logedOut, and logout only while logedIn. The names are used
        // as spelled in the bean.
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

        // Open profile, Save profile as, Load from FM, Find FM and the three Server items have no
        // enabled binding. They stay enabled in every state.
        jMenuOpenProfile.addActionListener( formListener );

        jMenu1.add(jMenuOpenProfile);

        jMenuSaveProfile.setText("Ulo\u017e profil");

        // saveEnabled gates the plain save. "Uložiť profil ako" is not gated.
        binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this, ELProperty.create("${serviceBean.saveEnabled}"), jMenuSaveProfile, BeanProperty.create("enabled"));

        bindingGroup.addBinding(binding);

        jMenuSaveProfile.addActionListener( formListener );

        jMenu1.add(jMenuSaveProfile);

        jMenuSaveProfileAs.setText("Ulo\u017e profil ako ...");

        jMenuSaveProfileAs.addActionListener( formListener );

        jMenu1.add(jMenuSaveProfileAs);

        jMenu1.add(jSeparator2);

        jMenuInstallProfile.setText("Nastav profil do FM");

        // "Nastav profil do FM" needs adminEnabled, like the write buttons on the Nastavenie tab.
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

        // Connect follows fmStopped and disconnect follows fmStarted, so at most one of them is
        // enabled at a time if the two flags are exclusive.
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
        // The tab pane is pinned at a preferred size of 873 x 453. jPanel14, the status bar, spans
        // the full width and takes the remaining height below the tab pane.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(jTabbedPane1, GroupLayout.PREFERRED_SIZE, 873, GroupLayout.PREFERRED_SIZE).addContainerGap( GroupLayout.DEFAULT_SIZE, 32767)).add(jPanel14, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(jTabbedPane1, GroupLayout.PREFERRED_SIZE, 453, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jPanel14, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)));
        // Bindings go live only here, so every addBinding above must come before this call. At
        // this point the first values are copied from serviceBean into the widgets.
        bindingGroup.bind();
        // pack() runs after bind(), so the preferred sizes include the bound text. After that,
        // setResizable(false) keeps the window size fixed.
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
    private JLabel lblWorking;
    /**
     * This field is final and is assigned exactly once in the constructor. The timer keeps firing
     * on the event dispatch thread until it is stopped.
     */
    private final Timer busyIconTimer;
    /**
     * This field is final and is assigned once in the constructor, before the animation starts.
     */
    private final Icon idleIcon;
    /**
     * This length is the only count for the busy animation. The constructor loads busy-icon0.png
     * to busy-icon14.png based on it, and the timer takes its index modulo it. It is a field
     * initializer, so the array exists before the constructor body runs.
     */
    private final Icon[] busyIcons = new Icon[15];
    /**
     * The first timer tick advances before drawing, so it shows busy-icon1, since (0 + 1) % 15 =
     * 1. busy-icon0 appears only after the first wrap.
     */
    private int busyIconIndex = 0;
}
