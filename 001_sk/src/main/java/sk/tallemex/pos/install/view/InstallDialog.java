/*
 * Gathers the install choices in a card-based wizard in which each radio and field is bound to a
 * path under one of this dialog's bean properties. The beans arrive through the setters, and each
 * setter fires a property change so the bindings follow the new bean. Previous and Next move the
 * Wizard and then call showPage, which picks the card and the enabled buttons from the wizard's
 * flags. Finish, Cancel and closing the window all just hide the dialog, and only Finish leaves
 * submitted true.
 */
package sk.tallemex.pos.install.view;

import java.awt.CardLayout;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import localization.Localization;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import sk.tallemex.pos.install.bean.DataType;
import sk.tallemex.pos.install.bean.Database;
import sk.tallemex.pos.install.bean.Other;
import sk.tallemex.pos.install.bean.PosType;
import sk.tallemex.pos.install.bean.Wizard;
import sk.tallemex.pos.install.controller.InstallController;

/**
 * Six-page install wizard: database install type, database connection, pos type, production or
 * demo data, company and pos number, finish. The page shown and the enabled buttons follow the
 * wizard property; the fields are bound through beansbinding to the bean properties of this
 * dialog. The controller reads isSubmitted() after the dialog has been hidden.
 */
public class InstallDialog extends JDialog {

    private InstallController controller;
    /**
     * Navigation state: which page is current and which buttons are allowed. showPage reads it,
     * and Previous and Next change it.
     */
    private Wizard wizard;
    /**
     * The beans edited by the pages. Each is supplied through its setter, and the bindings read
     * and write its properties.
     */
    private Database database;
    private PosType posType;
    private DataType dataType;
    private Other other;
    /**
     * Finish sets it true, and Cancel and the window close set it false, so it reflects the last
     * way the dialog was left.
     */
    private boolean submitted = false;

    /**
     * Holds one card per page under the names "1" to "6", which showPage passes to the CardLayout.
     */
    private JPanel pnlPages;
    private JButton btnPrevious;
    private JButton btnNext;
    private JButton btnFinish;
    private JButton btnCancel;
    /**
     * Collects every binding made while the form is built, so that all of them are bound together
     * at the end of initComponents.
     */
    private BindingGroup bindingGroup;

    /** Creates new form InstallDialog */
    public InstallDialog(java.awt.Frame parent, boolean modal, InstallController controller) {
        super(parent, modal);
        this.controller = controller;
        // The form is built and bound while every bean property is still null, so the caller must
        // call the setters afterwards to put data into the fields.
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        bindingGroup = new BindingGroup();

        pnlPages = new JPanel(new CardLayout());
        btnPrevious = new JButton();
        btnNext = new JButton();
        btnFinish = new JButton();
        btnCancel = new JButton();
        JSeparator jSeparator1 = new JSeparator();

        // Disposing on close is paired with the listener below, which clears submitted and hides
        // the dialog first.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(Localization.getString("dialog.install.title"));
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                // Closing the window counts as cancel.
                submitted = false;
                setVisible(false);
            }
        });

        // page 1: database install type, changeable only when the wizard allows it
        JRadioButton rbExpress = createRadio("dialog.install.db_install.express", "${wizard.expressInstall}");
        JRadioButton rbCustom = createRadio("dialog.install.db_install.custom", "${wizard.customInstall}");
        JRadioButton rbNone = createRadio("dialog.install.db_install.none", "${wizard.noneInstall}");
        for (JRadioButton rb : new JRadioButton[] { rbExpress, rbCustom, rbNone }) {
            // READ only: the enabled state follows wizard.canChangeInstallType, and the buttons
            // never write it back.
            bindingGroup.addBinding(Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, this, ELProperty.create("${wizard.canChangeInstallType}"), rb, BeanProperty.create("enabled")));
        }
        pnlPages.add(createPage("dialog.install.db_install", null, new JComponent[] { rbExpress, rbCustom, rbNone }), "1");
        // The group lets only one radio of the page be selected at a time.
        ButtonGroup group = new ButtonGroup();
        group.add(rbExpress);
        group.add(rbCustom);
        group.add(rbNone);

        // page 2: connection to the database
        pnlPages.add(createPage("dialog.install.database", new String[] {
                "dialog.install.database.host", "dialog.install.database.port", "dialog.install.database.database",
                "dialog.install.database.login", "dialog.install.database.password" }, new JComponent[] {
                createField(new JTextField(), "${database.host}"), createField(new JTextField(), "${database.port}"),
                createField(new JTextField(), "${database.database}"), createField(new JTextField(), "${database.login}"),
                createField(new JPasswordField(), "${database.password}") }), "2");

        // page 3: pos type
        JRadioButton rbPc = createRadio("dialog.install.pos_type.pc", "${posType.pc}");
        JRadioButton rbShopper = createRadio("dialog.install.pos_type.shopper", "${posType.shopper}");
        JRadioButton rbRestaurant = createRadio("dialog.install.pos_type.restaurant", "${posType.restaurant}");
        // The same local is reused for each page's group, but each group is a new object, so
        // radios on different pages do not affect one another.
        group = new ButtonGroup();
        group.add(rbPc);
        group.add(rbShopper);
        group.add(rbRestaurant);
        pnlPages.add(createPage("dialog.install.pos_type", null, new JComponent[] { rbPc, rbShopper, rbRestaurant }), "3");

        // page 4: production or demo data
        JRadioButton rbProduction = createRadio("dialog.install.data.production", "${dataType.production}");
        JRadioButton rbDemo = createRadio("dialog.install.data.demo", "${dataType.demo}");
        group = new ButtonGroup();
        group.add(rbProduction);
        group.add(rbDemo);
        pnlPages.add(createPage("dialog.install.data", null, new JComponent[] { rbProduction, rbDemo }), "4");

        // page 5: company and pos
        pnlPages.add(createPage("dialog.install.other", new String[] {
                "dialog.company_setup.name", "dialog.personification.address1", "dialog.personification.address2",
                "dialog.company_setup.city", "dialog.company_setup.reg_number", "dialog.company_setup.tax_reg_number",
                "dialog.company_setup.tax_reg_number_1", "dialog.pos_setup.dkp", "dialog.pos_setup.pos_number" }, new JComponent[] {
                createField(new JTextField(), "${other.name}"), createField(new JTextField(), "${other.address1}"),
                createField(new JTextField(), "${other.address2}"), createField(new JTextField(), "${other.city}"),
                createField(new JTextField(), "${other.ico}"), createField(new JTextField(), "${other.dic}"),
                createField(new JTextField(), "${other.icdph}"), createField(new JTextField(), "${other.dkp}"),
                createField(new JTextField(), "${other.posNumber}") }), "5");

        // page 6: finish
        pnlPages.add(createPage("dialog.install.finish.description", null, new JComponent[0]), "6");

        btnPrevious.setText(Localization.getString("dialog.install.previous"));
        btnPrevious.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The wizard is moved first and the card is changed after, because showPage only
                // reads the wizard's flags.
                wizard.previous();
                showPage();
            }
        });

        btnNext.setText(Localization.getString("dialog.install.next"));
        btnNext.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // the company page is skipped for demo data
                wizard.setDemo(dataType.isDemo());
                wizard.next();
                showPage();
            }
        });

        btnFinish.setText(Localization.getString("dialog.install.finish"));
        btnFinish.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Hiding rather than disposing returns control to a modal caller, which then reads
                // isSubmitted.
                submitted = true;
                setVisible(false);
            }
        });

        btnCancel.setText(Localization.getString("general.cancel"));
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                submitted = false;
                setVisible(false);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The page panel, the separator and the button row share one column, with the buttons
        // right-aligned in a single row.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlPages, GroupLayout.DEFAULT_SIZE, 460, Short.MAX_VALUE)
                    .add(jSeparator1)
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(btnPrevious)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnNext)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnFinish)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnCancel)))
                .addContainerGap()));
        // Only the page panel grows vertically; the separator stays two pixels high.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(pnlPages, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnPrevious)
                    .add(btnNext)
                    .add(btnFinish)
                    .add(btnCancel))
                .addContainerGap()));

        // Bound only after every binding has been added to the group.
        bindingGroup.bind();

        // CardLayout reports the largest preferred size among its cards, so pack sizes the dialog
        // to fit the biggest page.
        pack();
    }// </editor-fold>

    /**
     * Binds selected in both directions to a path under this dialog, so the radio shows the bean's
     * value and a click writes it back.
     */
    private JRadioButton createRadio(String key, String property) {
        JRadioButton radio = new JRadioButton(Localization.getString(key));
        // The bean setters act only on true, so the button deselected by the group changes nothing.
        bindingGroup.addBinding(Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create(property), radio, BeanProperty.create("selected")));
        return radio;
    }

    private JComponent createField(JTextField field, String property) {
        // Also accepts a JPasswordField, which extends JTextField. The text is bound in both
        // directions to the given path.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create(property), field, BeanProperty.create("text"));
        bindingGroup.addBinding(binding);
        return field;
    }

    /**
     * A page with a title and its components, each under the other; with labels, each component
     * stands beside its label.
     */
    private JPanel createPage(String titleKey, String[] labelKeys, JComponent[] components) {
        // labelKeys, when given, needs at least as many entries as components, because
        // labelKeys[i] is read for each component. With null, the labels column stays empty.
        JPanel page = new JPanel();
        JLabel title = new JLabel(Localization.getString(titleKey));
        title.setFont(title.getFont().deriveFont(java.awt.Font.BOLD));
        GroupLayout layout = new GroupLayout(page);
        page.setLayout(layout);
        GroupLayout.ParallelGroup labels = layout.createParallelGroup(GroupLayout.LEADING);
        GroupLayout.ParallelGroup fields = layout.createParallelGroup(GroupLayout.LEADING);
        GroupLayout.SequentialGroup rows = layout.createSequentialGroup().add(title);
        for (int i = 0; i < components.length; i++) {
            // Horizontally, each component prefers a width of 300 and may stretch with the page.
            fields.add(components[i], GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE);
            GroupLayout.ParallelGroup row = layout.createParallelGroup(GroupLayout.BASELINE);
            if (labelKeys != null) {
                JLabel label = new JLabel(Localization.getString(labelKeys[i]));
                labels.add(label);
                row.add(label);
            }
            // Vertically, each component keeps its preferred height, so fields do not grow taller
            // with the dialog.
            row.add(components[i], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
            // Each row is placed below the previous one with a related gap, and the title comes
            // first.
            rows.addPreferredGap(LayoutStyle.RELATED).add(row);
        }
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
            .add(title)
            .add(layout.createSequentialGroup().add(labels).addPreferredGap(LayoutStyle.RELATED).add(fields)));
        layout.setVerticalGroup(rows);
        return page;
    }

    /**
     * Shows the page the wizard stands on and enables the buttons it allows.
     */
    private void showPage() {
        // The checks run in page order with no else, so when several flags are true the last one
        // wins. For example, database and finish both true gives "6", and with none true the first
        // page is shown.
        String page = "1";
        if (wizard.isDatabaseVisibled())
            page = "2";
        if (wizard.isPosTypeVisibled())
            page = "3";
        if (wizard.isDataVisibled())
            page = "4";
        if (wizard.isOtherVisibled())
            page = "5";
        if (wizard.isFinishVisibled())
            page = "6";
        ((CardLayout) pnlPages.getLayout()).show(pnlPages, page);
        // The buttons follow the wizard on every page change; Cancel is not touched here.
        btnPrevious.setEnabled(wizard.isPrevEnabled());
        btnNext.setEnabled(wizard.isNextEnabled());
        btnFinish.setEnabled(wizard.isFinishEnabled());
    }

    /**
     * Meaningful once the dialog has been hidden: true only when Finish was the last way out.
     */
    public boolean isSubmitted() {
        return submitted;
    }

    public Wizard getWizard() {
        return wizard;
    }

    /**
     * Fires the change so every binding through a ${wizard...} path rereads, then shows the
     * wizard's page. A null wizard fails in showPage.
     */
    public void setWizard(Wizard wizard) {
        Wizard oldValue = this.wizard;
        this.wizard = wizard;
        firePropertyChange("wizard", oldValue, wizard);
        showPage();
    }

    public Database getDatabase() {
        return database;
    }

    /**
     * Fires the change so the page 2 fields follow the new bean. Handing in the same instance
     * again fires nothing, because equal non-null old and new values raise no event.
     */
    public void setDatabase(Database database) {
        Database oldValue = this.database;
        this.database = database;
        firePropertyChange("database", oldValue, database);
    }

    public PosType getPosType() {
        return posType;
    }

    /**
     * The page 3 radios follow the new bean through this event.
     */
    public void setPosType(PosType posType) {
        PosType oldValue = this.posType;
        this.posType = posType;
        firePropertyChange("posType", oldValue, posType);
    }

    public DataType getDataType() {
        return dataType;
    }

    /**
     * The page 4 radios follow this bean, and Next reads its isDemo, so this setter must be called
     * before the user can press Next.
     */
    public void setDataType(DataType dataType) {
        DataType oldValue = this.dataType;
        this.dataType = dataType;
        firePropertyChange("dataType", oldValue, dataType);
    }

    public Other getOther() {
        return other;
    }

    /**
     * The page 5 fields follow the new bean through this event.
     */
    public void setOther(Other other) {
        Other oldValue = this.other;
        this.other = other;
        firePropertyChange("other", oldValue, other);
    }
}
