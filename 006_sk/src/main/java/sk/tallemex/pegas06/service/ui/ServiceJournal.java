/*
 * A Swing service panel that runs journal operations on a device through a ServiceController. It
 * can download the journal to a file, print it, fetch it by date range, by number range or by a
 * serial text, check a CRC for a report number, and run two admin actions. Each button handler in
 * actionPerformed wraps one controller call in a ProgressBarTask, hands it to controller.runTask
 * and then calls controller.reloadStatus. The task clears its status label, points the
 * controller's shared communication listener at the task's progress listener, makes the call and
 * sets a success or failure icon, with the controller's last error as tooltip. refreshData fills
 * the combo, picker and spinner models that the handlers read, and enableFields turns controls on
 * by connection, version and admin state. The show buttons share txtFilename and txtElj: non-blank
 * file name text sends results to that file, otherwise the text goes to the area through showElj.
 */
package sk.tallemex.pegas06.service.ui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.filechooser.FileFilter;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXDatePicker;

import sk.tallemex.pegas06.service.Constant;
import sk.tallemex.pegas06.service.ProgressBarTask;
import sk.tallemex.pegas06.service.ProgressBarTaskListener;
import sk.tallemex.pegas06.service.ServiceBean;
import sk.tallemex.pegas06.service.ServiceController;
import sk.tallemex.pegas06.service.old.Localization;

/**
 * Listens to its own buttons as an ActionListener and to the search-mode combo as an ItemListener.
 * Every control is a field built by its initialiser, so each one exists before the constructor
 * body runs and is laid out once in initComponents.
 */
public class ServiceJournal extends JPanel implements ActionListener, ItemListener {


    /**
     * Source of every device call, of the connection, version and admin flags, of the shared
     * communication listener and of the last error text. It is set once in the constructor and
     * never reassigned in this class.
     */
    private ServiceController            controller;


    /**
     * Lays out the panel but leaves combo, spinner and picker models unfilled; until refreshData
     * runs, the combos are empty and the spinners hold the default JSpinner model.
     */
    public ServiceJournal( ServiceController controller ) {
        this.controller = controller;

        initComponents();
    }



    /**
     * Places eight bordered sub-panels at absolute MigLayout "pos x1 y1 x2 y2" coordinates. The
     * left column (x 5 to 400) stacks the download, print, date-range, number-range, serial and
     * CRC panels from top to bottom. The right column (x 405 to 785) holds the admin buttons at
     * the top and the journal text area below them. Each action button gets this panel as its
     * listener and a status label fixed to 20 by 20 pixels.
     */
    private void initComponents() {
        this.setLayout( new MigLayout() );

        panel1.setBorder( BorderFactory.createLineBorder( Color.LIGHT_GRAY ) );
        // Three columns, of which only the first grows. In row one the label takes the wide column
        // and the button and status icon take the two fixed ones. In row two the path field spans
        // the first two columns and the "..." button sits in the third.
        panel1.setLayout( new MigLayout( "", "[grow,fill][pref!][pref!]", "[pref!][pref!]" ) );
        // pos sets both corners, so this panel runs from (5,5) to (400,85), 395 by 80 pixels. The
        // next panel starts at y 90, which leaves a 5 pixel gap.
        this.add( panel1, "pos 5px 5px 400px 85px" );
        panel1.add( lblDownloadJournalToFile );
        panel1.add( btnDownloadJournalToFile, "right"  );
        btnDownloadJournalToFile.addActionListener( this );
        // Status labels start with no icon or tooltip. Each task resets them to null before it
        // runs and sets ICON_SUCCESS or ICON_FAILURE when it finishes.
        lblDownloadJournalToFileStatus.setIcon( null );
        lblDownloadJournalToFileStatus.setToolTipText( null );
        // 20:20:20 is min:preferred:max, so the icon cell stays 20 pixels wide whether or not an
        // icon is set. "wrap" ends row one.
        panel1.add( lblDownloadJournalToFileStatus, "width 20:20:20, height 20:20:20, wrap" );
        panel1.add( txtDownloadJournalToFile, "grow, span 2" );
        panel1.add( btnDownloadJournalToFilePath );
        btnDownloadJournalToFilePath.addActionListener( this );

        panel2.setBorder( BorderFactory.createLineBorder( Color.LIGHT_GRAY ) );
        // Four columns on one row: a fixed label, the growing print-type combo, a fixed button and
        // a fixed status cell.
        panel2.setLayout( new MigLayout( "", "[pref!][grow,fill][pref!][pref!]", "[pref!]" ) );
        this.add( panel2, "pos 5px 90px 400px 135px" );
        panel2.add( lblPrintJournal );
        panel2.add( comboPrintJournalType );
        panel2.add( btnPrintJournal, "right"  );
        btnPrintJournal.addActionListener( this );
        lblPrintJournalStatus.setIcon( null );
        lblPrintJournalStatus.setToolTipText( null );
        panel2.add( lblPrintJournalStatus, "width 20:20:20, height 20:20:20, wrap" );

        panel3.setBorder( BorderFactory.createLineBorder( Color.LIGHT_GRAY ) );
        // Five columns, with the third growing. Row one puts the type combo across columns two and
        // three and the search-mode combo in column four. In rows two and three, "skip 1" leaves
        // the growing cell empty, so the print and show buttons line up in column four and their
        // icons in column five.
        panel3.setLayout( new MigLayout( "", "[pref!][pref!][grow,fill][pref!][pref!]", "[pref!][pref!][pref!]" ) );
        this.add( panel3, "pos 5px 140px 400px 235px" );
        panel3.add( lblJournalType1 );
        panel3.add( comboJournalType1, "grow, span 2" );
        // Registered so that picking a search mode enables or disables btnPrintJournal1 at once;
        // the logic is in itemStateChanged.
        comboJournalType1a.addItemListener( this );
        panel3.add( comboJournalType1a, "wrap" );
        panel3.add( lblJournalFrom1 );
        panel3.add( dateJournalFrom1 );
        panel3.add( btnPrintJournal1, "skip 1" );
        btnPrintJournal1.addActionListener( this );
        lblPrintJournal1Status.setIcon( null );
        lblPrintJournal1Status.setToolTipText( null );
        panel3.add( lblPrintJournal1Status, "width 20:20:20, height 20:20:20, wrap" );
        panel3.add( lblJournalTo1 );
        panel3.add( dateJournalTo1 );
        panel3.add( btnShowJournal1, "skip 1" );
        btnShowJournal1.addActionListener( this );
        lblShowJournal1Status.setIcon( null );
        lblShowJournal1Status.setToolTipText( null );
        panel3.add( lblShowJournal1Status, "width 20:20:20, height 20:20:20, wrap" );

        panel4.setBorder( BorderFactory.createLineBorder( Color.LIGHT_GRAY ) );
        // Uses the same five-column grid as the date panel, with number spinners in place of the
        // date pickers.
        panel4.setLayout( new MigLayout( "", "[pref!][pref!][grow,fill][pref!][pref!]", "[pref!][pref!][pref!]" ) );
        this.add( panel4, "pos 5px 240px 400px 335px" );
        panel4.add( lblJournalType2 );
        // The type combo spans columns two and three and ends the row, so the from and to rows
        // below start at column one.
        panel4.add( comboJournalType2, "grow, span 2, wrap" );
        panel4.add( lblJournalFrom2 );
        // Spinners are pinned to 100 by 20 pixels, so their size does not follow the width of the
        // value.
        panel4.add( spinJournalFrom2, "width 100:100:100, height 20:20:20" );
        panel4.add( btnPrintJournal2, "skip 1" );
        btnPrintJournal2.addActionListener( this );
        lblPrintJournal2Status.setIcon( null );
        lblPrintJournal2Status.setToolTipText( null );
        panel4.add( lblPrintJournal2Status, "width 20:20:20, height 20:20:20, wrap" );
        panel4.add( lblJournalTo2 );
        panel4.add( spinJournalTo2, "width 100:100:100, height 20:20:20" );
        panel4.add( btnShowJournal2, "skip 1" );
        btnShowJournal2.addActionListener( this );
        lblShowJournal2Status.setIcon( null );
        lblShowJournal2Status.setToolTipText( null );
        panel4.add( lblShowJournal2Status, "width 20:20:20, height 20:20:20, wrap" );

        panel5.setBorder( BorderFactory.createLineBorder( Color.LIGHT_GRAY ) );
        // The serial panel has five columns and two rows, like the panels above, but only one
        // input field.
        panel5.setLayout( new MigLayout( "", "[pref!][pref!][grow,fill][pref!][pref!]", "[pref!][pref!]" ) );
        this.add( panel5, "pos 5px 340px 400px 410px" );
        panel5.add( lblParagonSn );
        panel5.add( txtParagonSn, "width 150:150:150" );
        panel5.add( btnPrintJournal3, "skip 1" );
        btnPrintJournal3.addActionListener( this );
        lblPrintJournal3Status.setIcon( null );
        lblPrintJournal3Status.setToolTipText( null );
        panel5.add( lblPrintJournal3Status, "width 20:20:20, height 20:20:20, wrap" );
        // "skip 1,center" leaves column one empty and centres the hint in column two, under the
        // serial field. The show button then skips the growing column three and lands in column
        // four.
        panel5.add( lblParagonSnDescription, "skip 1,center" );
        panel5.add( btnShowJournal3, "skip 1" );
        btnShowJournal3.addActionListener( this );
        lblShowJournal3Status.setIcon( null );
        lblShowJournal3Status.setToolTipText( null );
        panel5.add( lblShowJournal3Status, "width 20:20:20, height 20:20:20, wrap" );

        panel6.setBorder( BorderFactory.createLineBorder( Color.LIGHT_GRAY ) );
        // One row with the report-number spinner, the CRC button and its status icon.
        panel6.setLayout( new MigLayout( "", "[pref!][pref!][grow,fill][pref!][pref!]", "[pref!]" ) );
        this.add( panel6, "pos 5px 415px 400px 460px" );
        panel6.add( lblFinancialReportNumber );
        panel6.add( spinFinancialReportNumber, "width 100:100:100, height 20:20:20" );
        panel6.add( btnCheckCrc, "skip 1" );
        btnCheckCrc.addActionListener( this );
        lblCheckCrcStatus.setIcon( null );
        lblCheckCrcStatus.setToolTipText( null );
        panel6.add( lblCheckCrcStatus, "width 20:20:20, height 20:20:20, wrap" );

        panel7.setBorder( BorderFactory.createLineBorder( Color.LIGHT_GRAY ) );
        // Four fixed columns on a single row hold two button and icon pairs; no wrap is needed.
        panel7.setLayout( new MigLayout( "", "[pref!][pref!][pref!][pref!]", "[pref!]" ) );
        this.add( panel7, "pos 405px 5px 785px 50px" );
        panel7.add( btnInitElj );
        btnInitElj.addActionListener( this );
        lblInitEljStatus.setIcon( null );
        lblInitEljStatus.setToolTipText( null );
        panel7.add( lblInitEljStatus, "width 20:20:20, height 20:20:20" );
        panel7.add( btnCloseEljCard );
        btnCloseEljCard.addActionListener( this );
        lblCloseEljCardStatus.setIcon( null );
        lblCloseEljCardStatus.setToolTipText( null );
        panel7.add( lblCloseEljCardStatus, "width 20:20:20, height 20:20:20" );

        panel8.setBorder( BorderFactory.createLineBorder( Color.LIGHT_GRAY ) );
        // The first row is "grow,fill", so it takes all the spare height for the text area, and
        // the file name row keeps its preferred height. Column two grows, so the file name field
        // widens with the panel.
        panel8.setLayout( new MigLayout( "", "[pref!][grow,fill][pref!][pref!]", "[grow,fill][pref!]" ) );
        this.add( panel8, "pos 405px 55px 785px 480px" );
        // The area sits in a scroll pane spanning all four columns, so long journal text can
        // scroll inside the fixed panel bounds.
        panel8.add( new JScrollPane( txtElj ), "grow, spanx 4,wrap" );
        panel8.add( lblFilename );
        panel8.add( txtFilename );
        btnFileChoose.addActionListener( this );
        panel8.add( btnFileChoose );
        panel8.add( lblFilenameStatus, "width 20:20:20, height 20:20:20" );

    }



    /**
     * Resets every input to its start state. It builds new combo models; a DefaultComboBoxModel
     * built from an array selects its first item, so each combo returns to index 0. It also resets
     * both date pickers, the spinner models and the two text fields. actionPerformed maps selected
     * indexes to device codes, so the item order here is part of that contract.
     */
    public void refreshData() {
        controller.getBean();

        // In the btnPrintJournal task, index 0 becomes journal type 1 and any other index becomes
        // type 2.
        comboPrintJournalType.setModel( new DefaultComboBoxModel<String>(
            new String[] { "Normálny", "Kondenzovaný" } ) );

        // Order must match the switch in the btnPrintJournal1 and btnShowJournal1 tasks. Index 0
        // maps to char 85 ('U'), 1 to 90 ('Z'), 2 to 78 ('N'), 3 to 86 ('V'), 4 to 65 ('A') and 5
        // to 88 ('X'), the letter each label starts with.
        comboJournalType1.setModel( new DefaultComboBoxModel<String>( new String[] {
                "U - Fiškálna účtenka",
                "Z - Finančné uzávierka",
                "N - Neplatný doklad",
                "V - Vklad",
                "A - Všetko",
                "X - XXX doklad"
                } ) );
        // Search mode for the date panel. Index 0 routes to the ...D controller methods and index
        // 1 to the ...D1 methods. Index 2 routes to the FAT methods, and only the show task has a
        // call for it. Labels come from Localization, so the index, not the text, carries the
        // meaning.
        comboJournalType1a.setModel( new DefaultComboBoxModel<String>( new String[] {
                Localization.getString( "service.item.journal_type.by_document_date" ),
                Localization.getString( "service.item.journal_type.by_closure_date" ),
                Localization.getString( "service.item.journal_type.get_fat_by_date" )
                } ) );

        // The empty first item is index 0. It maps to char 32 (a space) and selects the untyped
        // ...N controller methods. Indexes 1 to 6 carry the same letters as comboJournalType1 but
        // shifted by one; for example, index 2 here gives 90 ('Z'), as index 1 does there.
        comboJournalType2.setModel( new DefaultComboBoxModel<String>( new String[] {
                "",
                "U - Fiškálna účtenka",
                "Z - Finančné uzávierka",
                "N - Neplatný doklad",
                "V - Vklad",
                "A - Všetko",
                "X - XXX doklad"
                } ) );

        // Used only to build the "today" link text. It formats with the default locale and time
        // zone, as does the picker pattern set below.
        SimpleDateFormat sdfF = new SimpleDateFormat( "dd.MM.yyyy" );
        String todayF = sdfF.format( new Date( System.currentTimeMillis() ) );
        // 2 equals Calendar.MONDAY, so the month view starts weeks on Monday.
        dateJournalFrom1.getMonthView().setFirstDayOfWeek( 2 );
        // Pattern the picker's text field uses to show and parse the date. The tasks reformat the
        // chosen Date with "ddMMyyyy" before sending it, so this pattern never reaches the device.
        dateJournalFrom1.setFormats( new String[] { "dd.MM.yyyy" } );
        // The link date is the current time, and its label is the localised "today" text followed
        // by the date formatted above. Clicking it moves the picker to today.
        dateJournalFrom1.setLinkDate( System.currentTimeMillis(), Localization.getString( "service.today" ) + " "
            + todayF );
        dateJournalTo1.getMonthView().setFirstDayOfWeek( 2 );
        dateJournalTo1.setFormats( new String[] { "dd.MM.yyyy" } );
        dateJournalTo1.setLinkDate( System.currentTimeMillis(), Localization.getString( "service.today" ) + " "
            + todayF );
        // Value 1, minimum 1, no maximum (null) and step 1, so number ranges start at 1 and the
        // spinner refuses 0. The model holds Integer values, which the (Integer) casts in the
        // number tasks rely on.
        spinJournalFrom2.setModel( new SpinnerNumberModel( 1, 1, null, 1 ) );
        spinJournalTo2.setModel( new SpinnerNumberModel( 1, 1, null, 1 ) );

        txtParagonSn.setText( "" );

        // The report number runs from 0 to 99999 and starts at 0; the CRC task reads it as an
        // Integer.
        spinFinancialReportNumber.setModel( new SpinnerNumberModel( 0, 0, 99999, 1 ) );

        // Clears any journal shown earlier, so a refresh never leaves old output next to reset
        // inputs.
        txtElj.setText( "" );
    }



    /**
     * Disables every control first and then turns groups back on, so a control stays off unless a
     * condition below enables it. Connected enables the download row and the text area and file
     * name controls. isVersion06 adds the print row, isVersion08 adds the date, number, serial and
     * CRC panels, and isVersion08 together with isAdmin adds the two admin buttons. For example,
     * connected with isVersion08 true and isAdmin false leaves btnInitElj and btnCloseEljCard
     * disabled while the date panel is live.
     */
    public void enableFields() {
        btnDownloadJournalToFile.setEnabled( false );
        txtDownloadJournalToFile.setEnabled( false );
        btnDownloadJournalToFilePath.setEnabled( false );
        comboPrintJournalType.setEnabled( false );
        btnPrintJournal.setEnabled( false );
        comboJournalType1.setEnabled( false );
        comboJournalType1a.setEnabled( false );
        dateJournalFrom1.setEnabled( false );
        dateJournalTo1.setEnabled( false );
        btnPrintJournal1.setEnabled( false );
        btnShowJournal1.setEnabled( false );
        comboJournalType2.setEnabled( false );
        spinJournalFrom2.setEnabled( false );
        spinJournalTo2.setEnabled( false );
        btnPrintJournal2.setEnabled( false );
        btnShowJournal2.setEnabled( false );
        txtParagonSn.setEnabled( false );
        btnPrintJournal3.setEnabled( false );
        btnShowJournal3.setEnabled( false );
        spinFinancialReportNumber.setEnabled( false );
        btnCheckCrc.setEnabled( false );
        btnInitElj.setEnabled( false );
        btnCloseEljCard.setEnabled( false );
        txtElj.setEnabled( false );
        txtFilename.setEnabled( false );
        btnFileChoose.setEnabled( false );

        // When not connected, everything set false above stays disabled, including the text area
        // and file chooser.
        if ( controller.isConnected() ) {
            btnDownloadJournalToFile.setEnabled( true );
            txtDownloadJournalToFile.setEnabled( true );
            btnDownloadJournalToFilePath.setEnabled( true );
            txtElj.setEnabled( true );
            txtFilename.setEnabled( true );
            btnFileChoose.setEnabled( true );

            // The two version checks are separate ifs, so both groups are enabled if both flags
            // are true.
            if ( controller.isVersion06() ) {
                comboPrintJournalType.setEnabled( true );
                btnPrintJournal.setEnabled( true );
            }

            if ( controller.isVersion08() ) {
                comboJournalType1.setEnabled( true );
                comboJournalType1a.setEnabled( true );
                dateJournalFrom1.setEnabled( true );
                dateJournalTo1.setEnabled( true );
                // Mirrors itemStateChanged. Search mode 2 has no print call, so only the show
                // button is enabled. The two places must change together if modes are added or
                // reordered.
                if ( ( comboJournalType1a.getSelectedIndex() == 2 ) ) {
                    btnPrintJournal1.setEnabled( false );
                    btnShowJournal1.setEnabled( true );
                }
                else {
                    btnPrintJournal1.setEnabled( true );
                    btnShowJournal1.setEnabled( true );
                }
                comboJournalType2.setEnabled( true );
                spinJournalFrom2.setEnabled( true );
                spinJournalTo2.setEnabled( true );
                btnPrintJournal2.setEnabled( true );
                btnShowJournal2.setEnabled( true );
                txtParagonSn.setEnabled( true );
                btnPrintJournal3.setEnabled( true );
                btnShowJournal3.setEnabled( true );
                spinFinancialReportNumber.setEnabled( true );
                btnCheckCrc.setEnabled( true );

                // The admin check is nested inside the isVersion08 block, so admin rights alone do
                // not enable the admin buttons.
                if ( controller.isAdmin() ) {
                    btnInitElj.setEnabled( true );
                    btnCloseEljCard.setEnabled( true );
                }
            }
        }
    }



    public void installFm( ServiceBean bean, ProgressBarTaskListener fmCommunicationListener ) {

    }



    /**
     * Puts fetched journal text into txtElj and then clears the file name status icon. If the text
     * is longer than the limit, the first 2,097,152 characters are kept and a marker line is
     * appended. The show tasks call it only after a fetch succeeds, passing the builder the
     * controller just filled.
     */
    public void showElj( StringBuilder sb ) {
        // the text area shows at most 2097152 characters of the journal
        if ( sb.length() > 2097152 ) {
            // substring(0, n) keeps characters 0 to n-1. For a 3,000,000 character journal, the
            // area gets 2,097,152 characters, a newline and the marker text; the remaining 902,848
            // are not shown.
            txtElj.setText( sb.substring( 0, 2097152 )
                + "\n!!! ELJ je príliš veľký na zobrazenie !!!" );
        }
        else {
            txtElj.setText( sb.toString() );
        }
        // The file name status icon and tooltip are reset here, when text is shown on screen.
        lblFilenameStatus.setIcon( null );
        lblFilenameStatus.setToolTipText( null );
    }



    /**
     * JComboBox fires a deselect and a select event for one change. Both events read the current
     * index, so both set the same button state. Events from other sources are ignored.
     */
    @Override
    public void itemStateChanged( ItemEvent event ) {
        if ( event.getSource() == comboJournalType1a ) {
            // Index 2 is the FAT mode, which the print task has no call for, so print is disabled
            // and only show stays available.
            if ( ( comboJournalType1a.getSelectedIndex() == 2 ) ) {
                btnPrintJournal1.setEnabled( false );
                btnShowJournal1.setEnabled( true );
            }
            else {
                btnPrintJournal1.setEnabled( true );
                btnShowJournal1.setEnabled( true );
            }
        }
    }



    /**
     * Dispatches on the event source. Most branches wrap one device call in an anonymous
     * ProgressBarTask, pass it to controller.runTask and then call controller.reloadStatus. The
     * task reads the field values inside startTask. It resets the shared communication listener's
     * block number to 0, 0 and sets its message before the call, so each operation starts its
     * progress fresh.
     */
    @Override
    public void actionPerformed( ActionEvent event ) {
        if ( event.getSource() == btnFileChoose ) {
            // The chooser is created on first use and kept in the field, so later openings reuse
            // the same instance and keep the directory last visited.
            if ( chooser == null ) {
                chooser = new JFileChooser();
                chooser.setDialogType( JFileChooser.SAVE_DIALOG );
                chooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
                // The filter only narrows what the dialog lists. Whatever the user types, the
                // chosen path is copied unchanged, without adding an extension.
                chooser.setFileFilter( new FileFilter() {
                    @Override
                    public boolean accept( File file ) {
                        // Directories must pass, or the user could not browse into folders.
                        if ( file.isDirectory() ) {
                            return true;
                        }
                        // The test ignores case, so JOURNAL.ELJ and journal.elj both pass but
                        // journal.elj.txt does not.
                        if ( file.getName().toLowerCase().endsWith( ".elj" ) ) {
                            return true;
                        }
                        return false;
                    }



                    @Override
                    public String getDescription() {
                        return "*.elj";
                    }
                } );
            }
            // Only an approved dialog changes txtFilename; cancel keeps the old text. Non-blank
            // text in that field turns every show task from on-screen output to file output.
            if ( chooser.showSaveDialog( this ) == JFileChooser.APPROVE_OPTION ) {
                txtFilename.setText( chooser.getSelectedFile().getAbsolutePath() );
            }
            return;

        }
        else if ( event.getSource() == btnDownloadJournalToFile ) {
            // The download task saves the journal through controller.saveJournalToFile to the path
            // typed or picked in txtDownloadJournalToFile.
            ProgressBarTask task = new ProgressBarTask() {
                @Override
                public void startTask( ProgressBarTaskListener listener ) {
                    // The shared communication listener is pointed at this task's progress
                    // listener before any device call, so progress from saveJournalToFile reaches
                    // this run's progress display.
                    controller.getFmCommunicationListener().setProgressBarTaskListener( listener );
                    lblDownloadJournalToFileStatus.setIcon( null );
                    lblDownloadJournalToFileStatus.setToolTipText( null );
                    String message = Localization.getString( "service.message.save_journal" ) + " ...";
                    listener.progressChanged( message );
                    controller.getFmCommunicationListener().setBlockNumber( 0, 0 );
                    controller.getFmCommunicationListener().setMessage( message );
                    // 'Z' and 1 are passed as they stand. The path comes straight from the text
                    // field without trimming. A false result shows ICON_FAILURE with getLastError
                    // as the tooltip.
                    if ( controller.saveJournalToFile( 'Z', 1,
                        txtDownloadJournalToFile.getText(), controller.getFmCommunicationListener() ) ) {
                        lblDownloadJournalToFileStatus.setIcon( Constant.ICON_SUCCESS );
                        lblDownloadJournalToFileStatus.setToolTipText( null );
                    }
                    else {
                        lblDownloadJournalToFileStatus.setIcon( Constant.ICON_FAILURE );
                        lblDownloadJournalToFileStatus.setToolTipText( controller.getLastError() );
                    }

                    // Runs after both the success and failure branches, so the progress display is
                    // closed either way.
                    listener.progressEnded();
                }
            };
            // reloadStatus follows runTask in every task branch, so the controller refreshes its
            // status after each operation.
            controller.runTask( task );
            controller.reloadStatus();
            return;

        }
        else if ( event.getSource() == btnDownloadJournalToFilePath ) {
            // A null return means no path was chosen, and the field keeps its previous text.
            String file = controller.selectFilePath();
            if ( file != null ) {
                txtDownloadJournalToFile.setText( file );
            }
        }
        else if ( event.getSource() == btnPrintJournal ) {
            ProgressBarTask task = new ProgressBarTask() {
                @Override
                public void startTask( ProgressBarTaskListener listener ) {
                    lblPrintJournalStatus.setIcon( null );
                    lblPrintJournalStatus.setToolTipText( null );
                    String message = Localization.getString( "service.message.print_journal" ) + " ...";
                    listener.progressChanged( message );
                    controller.getFmCommunicationListener().setProgressBarTaskListener( listener );
                    controller.getFmCommunicationListener().setBlockNumber( 0, 0 );
                    controller.getFmCommunicationListener().setMessage( message );
                    // Index 0 gives 1. Every other index gives 2, including -1 when nothing is
                    // selected.
                    int type;
                    if ( comboPrintJournalType.getSelectedIndex() == 0 )
                        type = 1;
                    else
                        type = 2;
                    // printJournal gets 'Z', the chosen type and the shared listener. Its boolean
                    // result alone decides the icon.
                    boolean res = controller.printJournal( 'Z', type,
                        controller.getFmCommunicationListener() );
                    if ( res ) {
                        lblPrintJournalStatus.setIcon( Constant.ICON_SUCCESS );
                        lblPrintJournalStatus.setToolTipText( null );
                    }
                    else {
                        lblPrintJournalStatus.setIcon( Constant.ICON_FAILURE );
                        lblPrintJournalStatus.setToolTipText( controller.getLastError() );
                    }
                    listener.progressEnded();
                }
            };
            controller.runTask( task );
            controller.reloadStatus();
            return;

        }
        else if ( event.getSource() == btnPrintJournal1 ) {
            ProgressBarTask task = new ProgressBarTask() {
                @Override
                public void startTask( ProgressBarTaskListener listener ) {
                    // The date print task covers search modes 0 and 1 and uses the date range from
                    // the two pickers.
                    boolean res;
                    lblPrintJournal1Status.setIcon( null );
                    lblPrintJournal1Status.setToolTipText( null );
                    String message = Localization.getString( "service.message.print_journal" ) + " ...";
                    listener.progressChanged( message );
                    controller.getFmCommunicationListener().setProgressBarTaskListener( listener );
                    controller.getFmCommunicationListener().setBlockNumber( 0, 0 );
                    controller.getFmCommunicationListener().setMessage( message );
                    // "ddMMyyyy" gives eight digits with no separators: two for the day, two for
                    // the month and four for the year. Both ends of the range use it.
                    SimpleDateFormat sdf = new SimpleDateFormat( "ddMMyyyy" );
                    // An empty or unparsable picker returns a null Date. The task then stops
                    // before any device call, shows ICON_FAILURE with no tooltip and still ends
                    // the progress, so the bar does not stay open.
                    if ( dateJournalFrom1.getDate() == null || dateJournalTo1.getDate() == null ) {
                        lblPrintJournal1Status.setIcon( Constant.ICON_FAILURE );
                        listener.progressEnded();
                        return;
                    }
                    // Turns the type combo index into the char sent to the device. Indexes 0 to 5
                    // give 85, 90, 78, 86, 65 and 88 ('U', 'Z', 'N', 'V', 'A', 'X'). The default
                    // case, for example index -1, falls back to 65 ('A'), the same value as the
                    // initialiser.
                    char type = 65;
                    switch ( comboJournalType1.getSelectedIndex() ) {
                        case 0:
                            type = 85;
                        break;
                        case 1:
                            type = 90;
                        break;
                        case 2:
                            type = 78;
                        break;
                        case 3:
                            type = 86;
                        break;
                        case 4:
                            type = 65;
                        break;
                        case 5:
                            type = 88;
                        break;
                        default:
                            type = 65;
                    }
                    // Index 0 calls printStructJournalD and index 1 calls printStructJournalD1.
                    // Both get the type char, the two formatted dates and the shared listener.
                    switch ( comboJournalType1a.getSelectedIndex() ) {
                        case 0:
                            res = controller.printStructJournalD( type,
                                sdf.format( dateJournalFrom1.getDate() ),
                                sdf.format( dateJournalTo1.getDate() ),
                                controller.getFmCommunicationListener() );
                            if ( res ) {
                                lblPrintJournal1Status.setIcon( Constant.ICON_SUCCESS );
                                lblPrintJournal1Status.setToolTipText( null );
                            }
                            else {
                                lblPrintJournal1Status.setIcon( Constant.ICON_FAILURE );
                                lblPrintJournal1Status.setToolTipText( controller.getLastError() );
                            }
                        break;
                        case 1:
                            res = controller.printStructJournalD1( type, sdf.format( dateJournalFrom1.getDate() ),
                                sdf.format( dateJournalTo1.getDate() ), controller.getFmCommunicationListener() );
                            if ( res ) {
                                lblPrintJournal1Status.setIcon( Constant.ICON_SUCCESS );
                                lblPrintJournal1Status.setToolTipText( null );
                            }
                            else {
                                lblPrintJournal1Status.setIcon( Constant.ICON_FAILURE );
                                lblPrintJournal1Status.setToolTipText( controller.getLastError() );
                            }
                        break;
                        case 2:
                    }
                    listener.progressEnded();
                }

            };
            controller.runTask( task );
            controller.reloadStatus();

        }
        else if ( event.getSource() == btnShowJournal1 ) {
            // The date show task has the same date checks and type table as the print task. It
            // adds a third mode and a choice between file and screen output.
            ProgressBarTask task = new ProgressBarTask() {
                @Override
                public void startTask( ProgressBarTaskListener listener ) {
                    boolean res;
                    lblShowJournal1Status.setIcon( null );
                    lblShowJournal1Status.setToolTipText( null );
                    String message = Localization.getString( "service.message.show_journal" ) + " ...";
                    listener.progressChanged( message );
                    controller.getFmCommunicationListener().setProgressBarTaskListener( listener );
                    controller.getFmCommunicationListener().setBlockNumber( 0, 0 );
                    controller.getFmCommunicationListener().setMessage( message );
                    SimpleDateFormat sdf = new SimpleDateFormat( "ddMMyyyy" );
                    if ( dateJournalFrom1.getDate() == null || dateJournalTo1.getDate() == null ) {
                        lblShowJournal1Status.setIcon( Constant.ICON_FAILURE );
                        listener.progressEnded();
                        return;
                    }
                    char type = 65;
                    switch ( comboJournalType1.getSelectedIndex() ) {
                        case 0:
                            type = 85;
                        break;
                        case 1:
                            type = 90;
                        break;
                        case 2:
                            type = 78;
                        break;
                        case 3:
                            type = 86;
                        break;
                        case 4:
                            type = 65;
                        break;
                        case 5:
                            type = 88;
                        break;
                        default:
                            type = 65;
                    }
                    // The area is cleared before the fetch, so a failed or file-bound run never
                    // leaves an earlier journal showing.
                    txtElj.setText( "" );
                    // trim makes a field of only spaces count as empty, which selects on-screen
                    // display. A non-empty value is passed trimmed to the save methods.
                    String filename = txtFilename.getText().trim();
                    if ( !filename.equals( "" ) ) {
                        // File output: mode 0 calls saveStructJournalD, mode 1 saveStructJournalD1
                        // and mode 2 saveJournalFATD1. Each gets the type char, both dates, the
                        // file name and the shared listener.
                        switch ( comboJournalType1a.getSelectedIndex() ) {
                            case 0:
                                res = controller.saveStructJournalD( type,
                                    sdf.format( dateJournalFrom1.getDate() ),
                                    sdf.format( dateJournalTo1.getDate() ),
                                    filename,
                                    controller.getFmCommunicationListener() );
                                if ( res ) {
                                    lblShowJournal1Status.setIcon( Constant.ICON_SUCCESS );
                                    lblShowJournal1Status.setToolTipText( null );
                                }
                                else {
                                    lblShowJournal1Status.setIcon( Constant.ICON_FAILURE );
                                    lblShowJournal1Status.setToolTipText( controller.getLastError() );
                                }
                            break;
                            case 1:
                                res = controller.saveStructJournalD1( type,
                                    sdf.format( dateJournalFrom1.getDate() ),
                                    sdf.format( dateJournalTo1.getDate() ),
                                    filename,
                                    controller.getFmCommunicationListener() );
                                if ( res ) {
                                    lblShowJournal1Status.setIcon( Constant.ICON_SUCCESS );
                                    lblShowJournal1Status.setToolTipText( null );
                                }
                                else {
                                    lblShowJournal1Status.setIcon( Constant.ICON_FAILURE );
                                    lblShowJournal1Status.setToolTipText( controller.getLastError() );
                                }
                            break;
                            case 2:
                                res = controller.saveJournalFATD1( type,
                                    sdf.format( dateJournalFrom1.getDate() ),
                                    sdf.format( dateJournalTo1.getDate() ),
                                    filename,
                                    controller.getFmCommunicationListener() );
                                if ( res ) {
                                    lblShowJournal1Status.setIcon( Constant.ICON_SUCCESS );
                                    lblShowJournal1Status.setToolTipText( null );
                                }
                                else {
                                    lblShowJournal1Status.setIcon( Constant.ICON_FAILURE );
                                    lblShowJournal1Status.setToolTipText( controller.getLastError() );
                                }
                        }
                    }
                    else {
                        // A new builder on every run is filled by the controller. showElj runs
                        // only on success, so a failure leaves the area empty after the clear
                        // above.
                        StringBuilder sb = new StringBuilder();
                        switch ( comboJournalType1a.getSelectedIndex() ) {
                            case 0:
                                // Screen output uses the get... counterparts of the save calls,
                                // with the same argument order, but a StringBuilder replaces the
                                // file name.
                                res = controller.getStructJournalD( type,
                                    sdf.format( dateJournalFrom1.getDate() ),
                                    sdf.format( dateJournalTo1.getDate() ),
                                    sb,
                                    controller.getFmCommunicationListener() );
                                if ( res ) {
                                    lblShowJournal1Status.setIcon( Constant.ICON_SUCCESS );
                                    lblShowJournal1Status.setToolTipText( null );
                                    showElj( sb );
                                }
                                else {
                                    lblShowJournal1Status.setIcon( Constant.ICON_FAILURE );
                                    lblShowJournal1Status.setToolTipText( controller.getLastError() );
                                }
                            break;
                            case 1:
                                res = controller.getStructJournalD1( type,
                                    sdf.format( dateJournalFrom1.getDate() ),
                                    sdf.format( dateJournalTo1.getDate() ),
                                    sb,
                                    controller.getFmCommunicationListener() );
                                if ( res ) {
                                    lblShowJournal1Status.setIcon( Constant.ICON_SUCCESS );
                                    lblShowJournal1Status.setToolTipText( null );
                                    showElj( sb );
                                }
                                else {
                                    lblShowJournal1Status.setIcon( Constant.ICON_FAILURE );
                                    lblShowJournal1Status.setToolTipText( controller.getLastError() );
                                }
                            break;
                            case 2:
                                res = controller.getJournalFATD1( type,
                                    sdf.format( dateJournalFrom1.getDate() ),
                                    sdf.format( dateJournalTo1.getDate() ),
                                    sb,
                                    controller.getFmCommunicationListener() );
                                if ( res ) {
                                    lblShowJournal1Status.setIcon( Constant.ICON_SUCCESS );
                                    lblShowJournal1Status.setToolTipText( null );
                                    showElj( sb );
                                }
                                else {
                                    lblShowJournal1Status.setIcon( Constant.ICON_FAILURE );
                                    lblShowJournal1Status.setToolTipText( controller.getLastError() );
                                }
                        }
                    }
                    listener.progressEnded();
                }

            };
            controller.runTask( task );
            controller.reloadStatus();

        }
        else if ( event.getSource() == btnPrintJournal2 ) {
            // The number print task uses the range from the two spinners.
            ProgressBarTask task = new ProgressBarTask() {
                @Override
                public void startTask( ProgressBarTaskListener listener ) {
                    lblPrintJournal2Status.setIcon( null );
                    lblPrintJournal2Status.setToolTipText( null );
                    String message = Localization.getString( "service.message.print_journal" ) + " ...";
                    listener.progressChanged( message );
                    controller.getFmCommunicationListener().setProgressBarTaskListener( listener );
                    controller.getFmCommunicationListener().setBlockNumber( 0, 0 );
                    controller.getFmCommunicationListener().setMessage( message );
                    // char 32 is a space and stands for the empty first item, meaning no type. It
                    // routes to the ...N methods, which take no type argument; any letter routes
                    // to the ...N1 variants. The mapping runs 1 to 6 onto 'U', 'Z', 'N', 'V', 'A',
                    // 'X', and the default falls back to 32.
                    char type = 32;
                    switch ( comboJournalType2.getSelectedIndex() ) {
                        case 0:
                            type = 32;
                        break;
                        case 1:
                            type = 85;
                        break;
                        case 2:
                            type = 90;
                        break;
                        case 3:
                            type = 78;
                        break;
                        case 4:
                            type = 86;
                        break;
                        case 5:
                            type = 65;
                        break;
                        case 6:
                            type = 88;
                        break;
                        default:
                            type = 32;
                    }
                    boolean res;
                    if ( type == 32 ) {
                        // getValue returns an Integer because refreshData built the models from
                        // int literals; intValue unboxes the from and to numbers.
                        res = controller
                            .printStructJournalN( ( (Integer) spinJournalFrom2.getValue() ).intValue(),
                                ( (Integer) spinJournalTo2.getValue() ).intValue(), controller
                                    .getFmCommunicationListener() );
                        if ( res ) {
                            lblPrintJournal2Status.setIcon( Constant.ICON_SUCCESS );
                            lblPrintJournal2Status.setToolTipText( null );
                        }
                        else {
                            lblPrintJournal2Status.setIcon( Constant.ICON_FAILURE );
                            lblPrintJournal2Status.setToolTipText( controller.getLastError() );
                        }
                    }
                    else {
                        res = controller.printStructJournalN1( type, ( (Integer) spinJournalFrom2.getValue() )
                            .intValue(), ( (Integer) spinJournalTo2.getValue() ).intValue(), controller
                            .getFmCommunicationListener() );
                        if ( res ) {
                            lblPrintJournal2Status.setIcon( Constant.ICON_SUCCESS );
                            lblPrintJournal2Status.setToolTipText( null );
                        }
                        else {
                            lblPrintJournal2Status.setIcon( Constant.ICON_FAILURE );
                            lblPrintJournal2Status.setToolTipText( controller.getLastError() );
                        }
                    }
                    listener.progressEnded();
                }
            };
            controller.runTask( task );
            controller.reloadStatus();

        }
        else if ( event.getSource() == btnShowJournal2 ) {
            // The number show task combines the typed or untyped split with the file or screen
            // choice, which gives four controller calls.
            ProgressBarTask task = new ProgressBarTask() {
                @Override
                public void startTask( ProgressBarTaskListener listener ) {
                    boolean res;
                    lblShowJournal2Status.setIcon( null );
                    lblShowJournal2Status.setToolTipText( null );
                    String message = Localization.getString( "service.message.show_journal" ) + " ...";
                    listener.progressChanged( message );
                    controller.getFmCommunicationListener().setProgressBarTaskListener( listener );
                    controller.getFmCommunicationListener().setBlockNumber( 0, 0 );
                    controller.getFmCommunicationListener().setMessage( message );
                    char type = 32;
                    switch ( comboJournalType2.getSelectedIndex() ) {
                        case 0:
                            type = 32;
                        break;
                        case 1:
                            type = 85;
                        break;
                        case 2:
                            type = 90;
                        break;
                        case 3:
                            type = 78;
                        break;
                        case 4:
                            type = 86;
                        break;
                        case 5:
                            type = 65;
                        break;
                        case 6:
                            type = 88;
                        break;
                        default:
                            type = 32;
                    }
                    txtElj.setText( "" );
                    String filename = txtFilename.getText().trim();
                    // With a file name, type 32 calls saveStructJournalN and any letter calls
                    // saveStructJournalN1. Both write to the file and leave the text area empty.
                    if ( !filename.equals( "" ) ) {
                        if ( type == 32 ) {
                            res = controller.saveStructJournalN( ( (Integer) spinJournalFrom2.getValue() )
                                .intValue(), ( (Integer) spinJournalTo2.getValue() ).intValue(), filename,
                                controller.getFmCommunicationListener() );
                            if ( res ) {
                                lblShowJournal2Status.setIcon( Constant.ICON_SUCCESS );
                                lblShowJournal2Status.setToolTipText( null );
                            }
                            else {
                                lblShowJournal2Status.setIcon( Constant.ICON_FAILURE );
                                lblShowJournal2Status.setToolTipText( controller.getLastError() );
                            }
                        }
                        else {
                            res = controller.saveStructJournalN1( type, ( (Integer) spinJournalFrom2.getValue() )
                                .intValue(), ( (Integer) spinJournalTo2.getValue() ).intValue(), filename,
                                controller.getFmCommunicationListener() );
                            if ( res ) {
                                lblShowJournal2Status.setIcon( Constant.ICON_SUCCESS );
                                lblShowJournal2Status.setToolTipText( null );
                            }
                            else {
                                lblShowJournal2Status.setIcon( Constant.ICON_FAILURE );
                                lblShowJournal2Status.setToolTipText( controller.getLastError() );
                            }
                        }
                    }
                    else {
                        // Without a file name, getStructJournalN or getStructJournalN1 fills this
                        // builder, and showElj shows it only on success.
                        StringBuilder sb = new StringBuilder();
                        if ( type == 32 ) {
                            res = controller.getStructJournalN( ( (Integer) spinJournalFrom2.getValue() )
                                .intValue(), ( (Integer) spinJournalTo2.getValue() ).intValue(), sb,
                                controller.getFmCommunicationListener() );
                            if ( res ) {
                                lblShowJournal2Status.setIcon( Constant.ICON_SUCCESS );
                                lblShowJournal2Status.setToolTipText( null );
                                showElj( sb );
                            }
                            else {
                                lblShowJournal2Status.setIcon( Constant.ICON_FAILURE );
                                lblShowJournal2Status.setToolTipText( controller.getLastError() );
                            }
                        }
                        else {
                            res = controller.getStructJournalN1( type, ( (Integer) spinJournalFrom2.getValue() )
                                .intValue(), ( (Integer) spinJournalTo2.getValue() ).intValue(), sb,
                                controller.getFmCommunicationListener() );
                            if ( res ) {
                                lblShowJournal2Status.setIcon( Constant.ICON_SUCCESS );
                                lblShowJournal2Status.setToolTipText( null );
                                showElj( sb );
                            }
                            else {
                                lblShowJournal2Status.setIcon( Constant.ICON_FAILURE );
                                lblShowJournal2Status.setToolTipText( controller.getLastError() );
                            }
                        }
                    }
                    listener.progressEnded();
                }
            };
            controller.runTask( task );
            controller.reloadStatus();

        }
        else if ( event.getSource() == btnPrintJournal3 ) {
            // The serial print task passes the text of txtParagonSn to printStructJournalSN.
            ProgressBarTask task = new ProgressBarTask() {
                @Override
                public void startTask( ProgressBarTaskListener listener ) {
                    lblPrintJournal3Status.setIcon( null );
                    lblPrintJournal3Status.setToolTipText( null );
                    String message = Localization.getString( "service.message.print_journal" ) + " ...";
                    listener.progressChanged( message );
                    controller.getFmCommunicationListener().setProgressBarTaskListener( listener );
                    controller.getFmCommunicationListener().setBlockNumber( 0, 0 );
                    controller.getFmCommunicationListener().setMessage( message );
                    // The serial text is passed as typed, without trimming, unlike the file name.
                    // Any format check happens in the controller.
                    boolean res = controller.printStructJournalSN( txtParagonSn.getText(), controller
                        .getFmCommunicationListener() );
                    if ( res ) {
                        lblPrintJournal3Status.setIcon( Constant.ICON_SUCCESS );
                        lblPrintJournal3Status.setToolTipText( null );
                    }
                    else {
                        lblPrintJournal3Status.setIcon( Constant.ICON_FAILURE );
                        lblPrintJournal3Status.setToolTipText( controller.getLastError() );
                    }
                    listener.progressEnded();
                }
            };
            controller.runTask( task );
            controller.reloadStatus();
            return;

        }
        else if ( event.getSource() == btnShowJournal3 ) {
            // The serial show task follows the same file or screen rule as the other show tasks.
            ProgressBarTask task = new ProgressBarTask() {
                @Override
                public void startTask( ProgressBarTaskListener listener ) {
                    boolean res;
                    lblShowJournal3Status.setIcon( null );
                    lblShowJournal3Status.setToolTipText( null );
                    String message = Localization.getString( "service.message.show_journal" ) + " ...";
                    listener.progressChanged( message );
                    controller.getFmCommunicationListener().setProgressBarTaskListener( listener );
                    controller.getFmCommunicationListener().setBlockNumber( 0, 0 );
                    controller.getFmCommunicationListener().setMessage( message );
                    txtElj.setText( "" );
                    String filename = txtFilename.getText().trim();
                    // A non-blank file name makes saveStructJournalSN write to that file.
                    // Otherwise getStructJournalSN fills a builder that showElj displays.
                    if ( !filename.equals( "" ) ) {
                        res = controller
                            .saveStructJournalSN( txtParagonSn.getText(), filename, controller
                                .getFmCommunicationListener() );
                        if ( res ) {
                            lblShowJournal3Status.setIcon( Constant.ICON_SUCCESS );
                            lblShowJournal3Status.setToolTipText( null );
                        }
                        else {
                            lblShowJournal3Status.setIcon( Constant.ICON_FAILURE );
                            lblShowJournal3Status.setToolTipText( controller.getLastError() );
                        }
                    }
                    else {
                        StringBuilder sb = new StringBuilder();
                        res = controller
                            .getStructJournalSN( txtParagonSn.getText(), sb, controller.getFmCommunicationListener() );
                        if ( res ) {
                            lblShowJournal3Status.setIcon( Constant.ICON_SUCCESS );
                            lblShowJournal3Status.setToolTipText( null );
                            showElj( sb );
                        }
                        else {
                            lblShowJournal3Status.setIcon( Constant.ICON_FAILURE );
                            lblShowJournal3Status.setToolTipText( controller.getLastError() );
                        }
                    }
                    listener.progressEnded();
                }
            };
            controller.runTask( task );
            controller.reloadStatus();
            return;

        }
        else if ( event.getSource() == btnCheckCrc ) {
            // The CRC task checks the journal for the report number in spinFinancialReportNumber
            // through controller.verifyCrcElj.
            ProgressBarTask task = new ProgressBarTask() {
                @Override
                public void startTask( ProgressBarTaskListener listener ) {
                    lblCheckCrcStatus.setIcon( null );
                    lblCheckCrcStatus.setToolTipText( null );
                    // The try covers the message setup, the Integer cast and the device call, so a
                    // thrown exception still ends with a failure icon.
                    try {
                        String message = Localization.getString( "service.message.check_crc" ) + " ...";
                        listener.progressChanged( message );
                        controller.getFmCommunicationListener().setProgressBarTaskListener( listener );
                        controller.getFmCommunicationListener().setBlockNumber( 0, 0 );
                        controller.getFmCommunicationListener().setMessage( message );
                        // The report number comes from a spinner limited to 0 to 99999 by
                        // refreshData.
                        boolean res = controller.verifyCrcElj(
                            ( (Integer) spinFinancialReportNumber.getValue() ).intValue(), controller
                                .getFmCommunicationListener() );
                        if ( res ) {
                            lblCheckCrcStatus.setIcon( Constant.ICON_SUCCESS );
                            lblCheckCrcStatus.setToolTipText( null );
                        }
                        else {
                            lblCheckCrcStatus.setIcon( Constant.ICON_FAILURE );
                            lblCheckCrcStatus.setToolTipText( controller.getLastError() );
                        }
                    }
                    catch ( Exception e ) {
                        // The exception's message becomes the tooltip, replacing getLastError on
                        // this path; the message may be null, which leaves no tooltip.
                        lblCheckCrcStatus.setIcon( Constant.ICON_FAILURE );
                        lblCheckCrcStatus.setToolTipText( e.getMessage() );
                    }

                    // Placed after the try and catch, so the progress ends on success, on failure
                    // and after an exception.
                    listener.progressEnded();
                }
            };

            controller.runTask( task );
            controller.reloadStatus();
        }
        else if ( event.getSource() == btnInitElj ) {
            // The init task runs controller.initElj. Its button is enabled only for admin users on
            // a version 08 connection.
            ProgressBarTask task = new ProgressBarTask() {
                @Override
                public void startTask( ProgressBarTaskListener listener ) {
                    lblInitEljStatus.setIcon( null );
                    lblInitEljStatus.setToolTipText( null );

                    String message = Localization.getString( "service.message.init_elj" ) + " ...";
                    listener.progressChanged( message );
                    controller.getFmCommunicationListener().setProgressBarTaskListener( listener );
                    controller.getFmCommunicationListener().setBlockNumber( 0, 0 );
                    controller.getFmCommunicationListener().setMessage( message );

                    // initElj takes only the shared listener; no field of this panel feeds it.
                    boolean res = controller.initElj( controller.getFmCommunicationListener() );

                    if ( res ) {
                        lblInitEljStatus.setIcon( Constant.ICON_SUCCESS );
                        lblInitEljStatus.setToolTipText( null );
                    }
                    else {
                        lblInitEljStatus.setIcon( Constant.ICON_FAILURE );
                        lblInitEljStatus.setToolTipText( controller.getLastError() );
                    }
                    listener.progressEnded();
                }
            };
            controller.runTask( task );
            controller.reloadStatus();
        }
        else if ( event.getSource() == btnCloseEljCard ) {
            // The close-card task runs controller.closeEljCard. It has the same admin-only
            // enabling and the same status pattern as the init task.
            ProgressBarTask task = new ProgressBarTask() {
                @Override
                public void startTask( ProgressBarTaskListener listener ) {
                    lblCloseEljCardStatus.setIcon( null );
                    lblCloseEljCardStatus.setToolTipText( null );

                    String message = Localization.getString( "service.message.close_elj_card" ) + " ...";
                    listener.progressChanged( message );
                    controller.getFmCommunicationListener().setProgressBarTaskListener( listener );
                    controller.getFmCommunicationListener().setBlockNumber( 0, 0 );
                    controller.getFmCommunicationListener().setMessage( message );

                    // The call takes no input from the panel; its boolean result alone picks the
                    // icon.
                    boolean res = controller.closeEljCard( controller.getFmCommunicationListener() );

                    if ( res ) {
                        lblCloseEljCardStatus.setIcon( Constant.ICON_SUCCESS );
                        lblCloseEljCardStatus.setToolTipText( null );
                    }
                    else {
                        lblCloseEljCardStatus.setIcon( Constant.ICON_FAILURE );
                        lblCloseEljCardStatus.setToolTipText( controller.getLastError() );
                    }
                    listener.progressEnded();
                }
            };
            controller.runTask( task );
            controller.reloadStatus();
        }

    }

    /**
     * Null until the first file-choose click, which creates and configures the chooser;
     * actionPerformed reuses it from then on.
     */
    private JFileChooser                 chooser = null;

    private JPanel                       panel1                                      = new JPanel();
    /**
     * The caption is built once, from Localization plus a colon, when the panel is constructed. A
     * later locale change does not update it; the same holds for every label and button caption
     * below.
     */
    private JLabel                       lblDownloadJournalToFile                    = new JLabel(
                                                                                         Localization
                                                                                             .getString( "service.item.download_journal_to_file" )
                                                                                             + ":" );
    /**
     * The destination path for the download task, typed or filled from controller.selectFilePath
     * by the "..." button beside it.
     */
    private JTextField                   txtDownloadJournalToFile                    = new JTextField();
    private JButton                      btnDownloadJournalToFile                    = new JButton(
                                                                                         Localization
                                                                                             .getString( "service.action.setup" ) );
    private JLabel                       lblDownloadJournalToFileStatus              = new JLabel();
    private JButton                      btnDownloadJournalToFilePath                = new JButton(
                                                                                         "..." );

    private JPanel                       panel2                                      = new JPanel();
    private JLabel                       lblPrintJournal                             = new JLabel(
                                                                                         Localization
                                                                                             .getString( "service.item.print_journal" )
                                                                                             + ":" );
    /**
     * Stays empty until refreshData sets its model; the print task reads only its selected index.
     */
    private JComboBox< String >          comboPrintJournalType                       = new JComboBox<>();
    private JButton                      btnPrintJournal                             = new JButton(
                                                                                         Localization
                                                                                             .getString( "service.action.setup" ) );
    private JLabel                       lblPrintJournalStatus                       = new JLabel();

    private JPanel                       panel3                                      = new JPanel();
    private JLabel                       lblJournalType1                             = new JLabel(
                                                                                         Localization
                                                                                             .getString( "service.item.journal_type" )
                                                                                             + ":" );
    /**
     * Type filter for the date panel; the two date tasks map its index to a type char.
     */
    private JComboBox< String >          comboJournalType1                           = new JComboBox<>();
    private JLabel                       lblJournalFrom1                             = new JLabel(
                                                                                         Localization
                                                                                             .getString( "service.item.journal_from" )
                                                                                             + ":" );
    private JLabel                       lblJournalTo1                               = new JLabel(
                                                                                         Localization
                                                                                             .getString( "service.item.journal_to" )
                                                                                             + ":" );
    /**
     * The two pickers bound the date panel's range. getDate may return null, which both date tasks
     * treat as a failure before any device call.
     */
    private JXDatePicker                 dateJournalFrom1                            = new JXDatePicker();
    private JXDatePicker                 dateJournalTo1                              = new JXDatePicker();
    private JButton                      btnPrintJournal1                            = new JButton(
                                                                                         Localization
                                                                                             .getString( "service.action.print_journal" ) );
    private JLabel                       lblPrintJournal1Status                      = new JLabel();
    private JButton                      btnShowJournal1                             = new JButton(
                                                                                         Localization
                                                                                             .getString( "service.action.show_journal" ) );
    private JLabel                       lblShowJournal1Status                       = new JLabel();
    /**
     * Declared after the other date panel fields but placed in that panel by initComponents; its
     * index picks D, D1 or FAT calls.
     */
    private JComboBox< String >          comboJournalType1a                          = new JComboBox<>();

    private JPanel                       panel4                                      = new JPanel();
    private JLabel                       lblJournalType2                             = new JLabel(
                                                                                         Localization
                                                                                             .getString( "service.item.journal_type" )
                                                                                             + ":" );
    /**
     * Type filter for the number panel, with an extra empty first item that means no type.
     */
    private JComboBox< String >          comboJournalType2                           = new JComboBox<>();
    private JLabel                       lblJournalFrom2                             = new JLabel(
                                                                                         Localization
                                                                                             .getString( "service.item.journal_from" )
                                                                                             + ":" );
    private JLabel                       lblJournalTo2                               = new JLabel(
                                                                                         Localization
                                                                                             .getString( "service.item.journal_to" )
                                                                                             + ":" );
    /**
     * From and to numbers for the number panel; refreshData gives both a minimum of 1 and no
     * maximum.
     */
    private JSpinner                     spinJournalFrom2                            = new JSpinner();
    private JSpinner                     spinJournalTo2                              = new JSpinner();
    private JButton                      btnPrintJournal2                            = new JButton(
                                                                                         Localization
                                                                                             .getString( "service.action.print_journal" ) );
    private JLabel                       lblPrintJournal2Status                      = new JLabel();
    private JButton                      btnShowJournal2                             = new JButton(
                                                                                         Localization
                                                                                             .getString( "service.action.show_journal" ) );
    private JLabel                       lblShowJournal2Status                       = new JLabel();

    private JPanel                       panel5                                      = new JPanel();
    private JLabel                       lblParagonSn                                = new JLabel(
                                                                                         Localization
                                                                                             .getString( "service.item.paragon_sn" )
                                                                                             + ":" );
    /**
     * Free text for the serial panel, sent unchanged to the ...SN controller methods.
     */
    private JTextField                   txtParagonSn                                = new JTextField();
    private JLabel                       lblParagonSnDescription                     = new JLabel(
                                                                                         "("
                                                                                             + Localization
                                                                                                 .getString( "service.item.paragon_sn_description" )
                                                                                             + ")" );
    private JButton                      btnPrintJournal3                            = new JButton(
                                                                                         Localization
                                                                                             .getString( "service.action.print_journal" ) );
    private JLabel                       lblPrintJournal3Status                      = new JLabel();
    private JButton                      btnShowJournal3                             = new JButton(
                                                                                         Localization
                                                                                             .getString( "service.action.show_journal" ) );
    private JLabel                       lblShowJournal3Status                       = new JLabel();

    private JPanel                       panel6                                      = new JPanel();
    private JLabel                       lblFinancialReportNumber                    = new JLabel(
                                                                                         Localization
                                                                                             .getString( "service.item.financial_report_number" )
                                                                                             + ":" );
    /**
     * Report number for the CRC check, limited by refreshData to 0 to 99999.
     */
    private JSpinner                     spinFinancialReportNumber                   = new JSpinner();

    private JButton                      btnCheckCrc                                 = new JButton(
                                                                                         Localization
                                                                                             .getString( "service.action.check_crc_for_elj" ) );
    private JLabel                       lblCheckCrcStatus                           = new JLabel();

    private JPanel                       panel7                                      = new JPanel();
    private JButton                      btnInitElj                                  = new JButton(
                                                                                         Localization
                                                                                             .getString( "service.action.init_elj" ) );
    private JLabel                       lblInitEljStatus                            = new JLabel();
    private JButton                      btnCloseEljCard                             = new JButton(
                                                                                         Localization
                                                                                             .getString( "service.action.close_elj_card" ) );
    private JLabel                       lblCloseEljCardStatus                       = new JLabel();

    private JPanel                       panel8                                      = new JPanel();
    /**
     * Shared output of every show task. Each show task clears it and only showElj fills it, so it
     * holds the last journal shown on screen.
     */
    private JTextArea                    txtElj                                      = new JTextArea();
    private JLabel                       lblFilename                                 = new JLabel(
                                                                                         Localization
                                                                                             .getString( "service.item.filename" )
                                                                                             + ":" );
    /**
     * Shared switch for all three show tasks: non-blank text after trimming sends output to this
     * path instead of txtElj.
     */
    private JTextField                   txtFilename                                 = new JTextField();
    private JButton                      btnFileChoose                               = new JButton( "..." );
    /**
     * In this panel it is only reset, by showElj; no task here sets an icon on it.
     */
    private JLabel                       lblFilenameStatus                           = new JLabel();

}
