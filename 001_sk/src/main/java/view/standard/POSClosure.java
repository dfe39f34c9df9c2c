/*
 * Shows a modal day-closure dialog for a point-of-sale register and passes every user action to a
 * POSClosureController. The controller fills the read-only totals through the setters, reloads the
 * payments table with an SQL string of its choosing, and enables or disables buttons to match the
 * register state. The date picker's action calls the controller's dateChanged, and the controller
 * can read the chosen date back through getDate. The constructor creates all components, and only
 * then does init size and place them on the absolute layout.
 */
package view.standard;

import general.ERPSingleton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import localization.Localization;

import mySwing.table.SQLTableModel_old;

import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.JXTable;

import sk.tallemex.swing.NumberTableRenderer;
import sk.tallemex.utils.WindowUtils;

import ui.controller.POSClosureController;

public class POSClosure extends JDialog {

	/**
	 * The table model below takes its column names and count from this array. The order here must
	 * match the type cases in getColumnClass and the renderer index set on column 2.
	 */
	private String[] paymentColumnNames = new String[]{Localization.getString("dialog.closure.column.payment_type"),Localization.getString("dialog.closure.column.paragon_count"),
			Localization.getString("dialog.closure.column.amount"), Localization.getString("dialog.closure.column.currency")};
	
	private POSClosureController controller;
	
	private JLabel dateLabel = new JLabel( Localization.getString("dialog.closure.date")+ ": ", JLabel.RIGHT);
	private JXDatePicker date = new JXDatePicker();
	private JLabel paragonCountLabel = new JLabel( Localization.getString("dialog.closure.paragon_count")+ ": ", JLabel.RIGHT);
	private JTextField paragonCount = new JTextField("0");
	private JLabel dailyAmountLabel = new JLabel( Localization.getString("dialog.closure.daily_amount")+ ": ", JLabel.RIGHT);
	private JTextField dailyAmount = new JTextField("0.00");
	private JLabel voidsTotalLabel = new JLabel( Localization.getString("dialog.closure.voids_total")+ ": ", JLabel.RIGHT);
	private JTextField voidsTotal = new JTextField("0.00");
	private JLabel depositeLabel = new JLabel( Localization.getString("dialog.closure.deposite")+ ": ", JLabel.RIGHT);
	private JTextField deposite = new JTextField("0.00");
	private JLabel accountedDepositeLabel = new JLabel( Localization.getString("dialog.closure.accounted_deposite")+ ": ", JLabel.RIGHT);
	private JTextField accountedDeposite = new JTextField("0.00");
	
	private JPanel paymentsPanel = new JPanel(new BorderLayout());
	/**
	 * Built empty, only to give the table headers. Its model is replaced after construction by the
	 * SQL-backed one.
	 */
	private JXTable payments = new JXTable(new Object[][] {}, paymentColumnNames);
	
	private JButton printButton;
	private JButton printFMButton;
	private JButton closeDayButton;
	private JButton downloadJournalButton;
	
	public POSClosure( POSClosureController cpController, JFrame parentFrame ) {
		super( parentFrame, Localization.getString( "dialog.closure.title" ), true );
		
	    controller = cpController;

		this.setResizable(false);
	    // With a null layout, each component has zero size until init gives it bounds, so a new
	    // component stays invisible unless init also places it.
	    this.getContentPane().setLayout(null);
		
	    add( dateLabel );
	    add( date );
	    // Fires when the user commits a date in the picker, not on every keystroke.
	    date.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.dateChanged();
			}
	    	
	    });
		date.setFormats(new String[]{"dd.MM.yyyy"});
		
		// Uses the same pattern as the picker formats, so the "today is" link text matches how
		// dates appear in the field.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		String today = sdf.format(new Date(System.currentTimeMillis()));
		date.setLinkDate(System.currentTimeMillis(), Localization.getString( "dialog.paragon_list.today_is" ) + " " + today);
	    
	    add( paragonCountLabel );
	    paragonCount.setHorizontalAlignment(JTextField.RIGHT);
	    // The totals are shown only. Their text comes solely from the setters below, and until
	    // then they show the initial "0" or "0.00".
	    paragonCount.setEditable(false);
	    add( paragonCount );
	    
	    add( dailyAmountLabel );
	    dailyAmount.setHorizontalAlignment(JTextField.RIGHT);
	    dailyAmount.setEditable(false);
	    add( dailyAmount );
	    
	    add( voidsTotalLabel );
	    voidsTotal.setHorizontalAlignment(JTextField.RIGHT);
	    voidsTotal.setEditable(false);
	    add( voidsTotal );
		
	    add( depositeLabel );
	    deposite.setHorizontalAlignment(JTextField.RIGHT);
	    deposite.setEditable(false);
	    add( deposite );
	    
	    add( accountedDepositeLabel );
	    accountedDeposite.setHorizontalAlignment(JTextField.RIGHT);
	    accountedDeposite.setEditable(false);
	    add( accountedDeposite );
	    
	    paymentsPanel.add( new JScrollPane( payments ), BorderLayout.CENTER );
	    paymentsPanel.setBorder( BorderFactory.createTitledBorder( "" ) );
	    add( paymentsPanel );
	    
	    // The model gets its database connection once, when the dialog is built. No query is set
	    // here, so the table holds no rows until reloadPayments is called.
	    payments.setModel( new SQLTableModel_old( ERPSingleton.getJdbcDatabase().getConnection() ) {

			@Override
			public String getColumnName(int column) {
				return paymentColumnNames[column].toString();
			}

			@Override
			public int  getColumnCount() {
				// The table always shows four columns, whatever number of columns the controller's
				// query returns, so the query's column order must follow paymentColumnNames.
				return paymentColumnNames.length;
			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				switch (columnIndex) {
				case 0 : return String.class;
				case 1 : return Integer.class;
				case 2 : return Double.class;
				case 3 : return String.class;
				default : return super.getColumnClass(columnIndex);
				}
			}
	    	
	    });
	    // Index 2 is the amount column, which is declared Double above. If the column array is
	    // reordered, this index has to change with it.
	    payments.getColumnModel().getColumn( 2 ).setCellRenderer( new NumberTableRenderer( 2 ) );
	    
	    printButton = new JButton( new AbstractAction( Localization.getString("dialog.closure.command.print") ) {

			public void actionPerformed(ActionEvent e) {
				controller.print();
			}
	    	
	    });
	    add( printButton );
	    
	    printFMButton = new JButton( new AbstractAction( Localization.getString("dialog.closure.command.continuous_daily_closure_print_to_fm") ) {

			public void actionPerformed(ActionEvent e) {
				controller.printFM();
			}
	    	
	    });
	    add( printFMButton );
		
		closeDayButton = new JButton(new AbstractAction(Localization.getString("dialog.closure.command.close_day")) {

			// One click closes the day and then downloads the journal, in that order. The download
			// therefore follows the closure request at once, without waiting for the separate
			// download button.
			public void actionPerformed(ActionEvent e) {
				controller.closeDay();
				controller.downloadJournal();
			}
			
		});
		add(closeDayButton);
		// Stays disabled until the controller calls setCloseParagon(true).
		closeDayButton.setEnabled(false);
		
		downloadJournalButton = new JButton(new AbstractAction(Localization.getString("dialog.closure.command.download_journal")) {

			public void actionPerformed(ActionEvent e) {
				controller.downloadJournal();
			}
			
		});
		add(downloadJournalButton);
		downloadJournalButton.setEnabled(false);
		
	    // Must run after every button has been created. init sets bounds on all of them and would
	    // throw a NullPointerException on any that was still null.
	    init();
		
	}
	
	private void init() {
		
		this.setSize(new Dimension( 520, 240 ) );
	    // The window is centered after the size is set, so the centering uses the final 520x240
	    // size.
	    WindowUtils.centerWindow( this );
	    
	    dateLabel.setLocation( 10, 10 );
	    dateLabel.setSize( 100, 20 );
	    date.setLocation( 110, 10 );
	    date.setSize( 100, 20 );
	    
	    paragonCountLabel.setLocation( 10, 40 );
	    paragonCountLabel.setSize( 100, 20 );
	    paragonCount.setLocation( 110, 40 );
	    paragonCount.setSize( 70, 20 );
	    
	    dailyAmountLabel.setLocation( 10, 60 );
	    dailyAmountLabel.setSize( 100, 20 );
	    dailyAmount.setLocation( 110, 60 );
	    dailyAmount.setSize( 100, 20 );
	    
	    voidsTotalLabel.setLocation( 10, 80 );
	    voidsTotalLabel.setSize( 100, 20 );
	    voidsTotal.setLocation( 110, 80 );
	    voidsTotal.setSize( 100, 20 );
	    
	    depositeLabel.setLocation( 10, 100 );
	    depositeLabel.setSize( 100, 20 );
	    deposite.setLocation( 110, 100 );
	    deposite.setSize( 100, 20 );
	    
	    accountedDepositeLabel.setLocation( 10, 120 );
	    accountedDepositeLabel.setSize( 100, 20 );
	    accountedDeposite.setLocation( 110, 120 );
	    accountedDeposite.setSize( 100, 20 );
	    
	    // The payments panel fills the right side: from x=230, its 270-pixel width ends at x=500,
	    // inside the 520-pixel window.
	    paymentsPanel.setLocation( 230, 10 );
	    paymentsPanel.setSize( 270, 130 );
	    
	    // The first button row sits at y=150: print covers 10–160, the FM print 170–340 and close
	    // day 350–500. The download button starts a second row at y=180.
	    printButton.setLocation( 10, 150 );
	    printButton.setSize( 150, 20 );
	    printFMButton.setLocation( 170, 150 );
	    printFMButton.setSize( 170, 20 );
		closeDayButton.setLocation(350, 150);
		closeDayButton.setSize(150, 20);
		downloadJournalButton.setLocation(10, 180);
		downloadJournalButton.setSize(150, 20);
	}

	public void setDate( Date date ) {
		this.date.setDate( date );
	}	
	
	public Date getDate() {
		return date.getDate();
	}

	public void setParagonCount( int count ) {
		paragonCount.setText( "" + count );
	}
	
	public void setDailyAmount( sk.tallemex.math.Number amount ) {
		dailyAmount.setText( "" + amount.toString( 2 ) );
	}

	public void setVoidsTotal( sk.tallemex.math.Number amount ) {
		voidsTotal.setText( "" + amount.toString( 2 ) );
	}

	public void setDeposite( sk.tallemex.math.Number amount ) {
		deposite.setText( "" + amount.toString( 2 ) );
	}

	public void setAccountedDeposite( sk.tallemex.math.Number amount ) {
		accountedDeposite.setText( "" + amount.toString( 2 ) );
	}
	
	/**
	 * The query has to be set before reload so that the reload runs the new SQL. The casts rely on
	 * the model installed in the constructor; installing any other model type would cause a
	 * ClassCastException here.
	 */
	public void reloadPayments( String sql ) {
		((SQLTableModel_old)payments.getModel()).setQuery( sql );
		((SQLTableModel_old)payments.getModel()).reload();
	}
	
	/**
	 * Despite its name, this toggles the close-day button.
	 */
	public void setCloseParagon(boolean value) {
		closeDayButton.setEnabled(value);
	}
	
	/**
	 * Toggles the button labelled for continuous daily closure printing to FM.
	 */
	public void setContinuousPrint(boolean value) {
		printFMButton.setEnabled(value);
	}
	
	public void setDownloadJournalEnabled(boolean value) {
		downloadJournalButton.setEnabled(value);
	}

}
