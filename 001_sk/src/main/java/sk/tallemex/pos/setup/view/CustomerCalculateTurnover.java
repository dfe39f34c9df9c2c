/*
 * Recalculates each customer's turnover over a chosen date range and logs progress in a text area.
 * Pressing the button disables it and starts run on a new thread. run reads every business partner
 * that is not deleted and is not the POS's own customer. For each one it sums the bill totals with
 * VAT between the two picker dates, rounds the sum to two decimals and writes it to the partner's
 * turnover column. All updates share one transaction committed after the last partner, and the
 * button and close action are restored when run ends, on success or failure.
 */
package sk.tallemex.pos.setup.view;

import general.ERPSingleton;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import localization.Localization;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXDatePicker;

import sk.tallemex.math.Number;
import sk.tallemex.sql.ResultSet;

public class CustomerCalculateTurnover extends JDialog implements ActionListener, Runnable {
    
    
    public CustomerCalculateTurnover(final Frame mainFrame) {
        super(mainFrame, Localization.getString("dialog.setup.customer_calculate_turnover.title"), true); //$NON-NLS-1$
        initComponents();
    }

    
    private void initComponents() {
        // Used only to print today's date beside the pickers' today link.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy"); //$NON-SQL-1$
        final String today = sdf.format(new Date(System.currentTimeMillis()));
        this.setSize(400, 300);
        // Six columns hold the from label, from picker, to label, to picker and button at
        // preferred size, with the last column growing; the second row holds the result area
        // across all six.
        this.setLayout(new MigLayout("",  //$NON-NLS-1$
                "[pref!][pref!][pref!][pref!][pref!][grow,fill]", //$NON-NLS-1$
                "[pref!][grow,fill]")); //$NON-NLS-1$
        this.add(new JLabel(Localization.getString("dialog.setup.customer_calculate_turnover.date_from") + ":")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-SQL-3$ //$NON-SQL-4$
        this.add(dateFrom);
        dateFrom.getMonthView().setFirstDayOfWeek(Calendar.MONDAY);
        dateFrom.setFormats(new String[] {"dd.MM.yyyy"}); //$NON-NLS-1$
        dateFrom.setLinkDate(System.currentTimeMillis(), Localization.getString("dialog.setup.customer_calculate_turnover.today_is") + " " + today); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-5$ //$NON-NLS-7$
        this.add(new JLabel(Localization.getString("dialog.setup.customer_calculate_turnover.date_to") + ":")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-SQL-3$ //$NON-SQL-4$
        this.add(dateTo);
        dateTo.getMonthView().setFirstDayOfWeek(Calendar.MONDAY);
        dateTo.setFormats(new String[] {"dd.MM.yyyy"}); //$NON-NLS-1$
        dateTo.setLinkDate(System.currentTimeMillis(), Localization.getString("dialog.setup.customer_calculate_turnover.today_is") + " " + today); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-5$ //$NON-NLS-7$
        // wrap ends the first row, so the result area starts on a new one.
        this.add(btnDo, "wrap"); //$NON-NLS-1$
        this.add(new JScrollPane(txtResult), "grow, span 6"); //$NON-NLS-1$      
        btnDo.addActionListener(this);        
    }

    
    public void actionPerformed(final ActionEvent e) {
        // The button is disabled before the thread starts, so a second click cannot begin another
        // run while one is in progress; run enables it again at its end.
        if (e.getSource() == btnDo) {
            btnDo.setEnabled(false);
            final Thread t = new Thread(this);
            t.start();
        }        
    }
    
    
    public void run() {
        // While the run is active the dialog ignores the close button, so it cannot be disposed
        // mid-calculation; the last line of run restores DISPOSE_ON_CLOSE.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        btnDo.setEnabled(false);
        // The POS's own customer id and the database's representation of false are concatenated
        // into the text, so every other partner not marked deleted is selected.
        final String sql = "select ID,code,name from user_codes.bussiness_partner where id<>" //$SQL$ $SCHEMA$ $TABLE$ 
            + ERPSingleton.getPos().getCustomer().getId() + " AND deleted=" //$SQL$
            + ERPSingleton.getJdbcDatabase().getBooleanValue(false); //$SQL$
        // Both bounds are inclusive, so a bill dated on either picked day is counted.
        final String pSql = "select sum(total_price_with_vat) as turnover from record.bill where customer_id=? AND bill_date >= ? AND bill_date <= ?"; //$SQL$ $SCHEMA$ $TABLE$ $COLUMN$
        final String pSql1 = "update user_codes.bussiness_partner set turnover=? where id=?"; //$SQL$ $SCHEMA$ $TABLE$ $COLUMN$
        Statement stmt = null;
        PreparedStatement pStmt = null;
        PreparedStatement pStmt1 = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS"); //$NON-SQL-1$
        String current = sdf.format(new Date(System.currentTimeMillis()));
        txtResult.append("\n"); //$NON-SQL-1$
        txtResult.append(Localization.getString("dialog.setup.customer_calculate_turnover.start") + "(" + current + ")"); //$NON-SQL-1$ //$NON-SQL-2$ //$NON-SQL-3$
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            pStmt = ERPSingleton.getJdbcDatabase().getConnection().createPreparedStatement(pSql);
            pStmt1 = ERPSingleton.getJdbcDatabase().getConnection().createPreparedStatement(pSql1);
            // The transaction opens before the partner query, so all turnover updates below become
            // permanent together at the commit after the loop.
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            rs = new ResultSet(stmt.executeQuery(sql));
            while (rs.next()) {
                txtResult.append("\n"); //$NON-SQL-1$
                txtResult.append(rs.getString("code") + " - " + rs.getString("name")); //$NON-SQL-1$ //$NON-SQL-2$ //$NON-SQL-3$
                final long customerId = rs.getLong("id"); //$NON-SQL$ //$NON-SQL-1$
                pStmt.clearParameters();
                pStmt.setLong(1, customerId);
                // If either picker's getDate returns null, this line throws, and the run ends
                // through the catch block with the message in the text area.
                pStmt.setDate(2, new java.sql.Date(dateFrom.getDate().getTime()));
                pStmt.setDate(3, new java.sql.Date(dateTo.getDate().getTime()));
                rs1 = new ResultSet(pStmt.executeQuery());
                // Turnover falls back to zero both when the sum query returns no row and when it
                // returns a null sum, which SQL SUM gives for a customer with no bills in the
                // range.
                Number turnover = Number.ZERO;
                if (rs1.next()) {
                    turnover = rs1.getNumberFromDouble("turnover"); //$NON-SQL$ $NON-SQL-1$
                    if (turnover == null) {
                        turnover = Number.ZERO;
                    }
                }
                // Closed for each customer because pStmt is executed again for the next one; the
                // finally block only handles the last.
                rs1.close();
                //Rounding to 2 decimal places
                turnover = turnover.round(2);
                pStmt1.clearParameters();
                pStmt1.setDouble(1, turnover.doubleValue());
                pStmt1.setLong(2, customerId);        
                pStmt1.execute();                                
                // Each log line reads as code - name => turnover with two decimals.
                txtResult.append(" => " + turnover.toString(2)); //$NON-NLS-1$
                txtResult.append("\n"); //$NON-SQL-1$
            }
            rs.close();            
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
        } catch (Exception e) {
            e.printStackTrace();
            txtResult.append("\n"); //$NON-SQL-1$
            txtResult.append(Localization.getString("dialog.setup.customer_calculate_turnover.error") + ":\n"); //$NON-SQL-1$ //$NON-SQL-2$
            txtResult.append(e.getMessage());
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    //no reaction
                }
            }            
            if (rs1 != null) {
                try {
                    rs1.close();
                } catch (Exception e) {
                    //no reaction
                }
            }
            if (pStmt != null) {
                try {
                    pStmt.close();
                } catch (Exception e) {
                    //no reaction
                }
            }
            if (pStmt1 != null) {
                try {
                    pStmt1.close();
                } catch (Exception e) {
                    //no reaction
                }
            }            
            if (stmt != null) {
                try {
                    // When the loop failed, the commit was never reached and this rollback
                    // discards the turnover updates written before the error.
                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                } catch (Exception e) {
                    // no reaction
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception e) {
                    // no reaction
                }
            }
        }               
        // The end timestamp is written on success and failure alike, after all resources are
        // released.
        current = sdf.format(new Date(System.currentTimeMillis()));
        txtResult.append("\n"); //$NON-SQL-4$
        txtResult.append(Localization.getString("dialog.setup.customer_calculate_turnover.end") + "(" + current + ")"); //$NON-SQL-1$ //$NON-SQL-2$ //$NON-SQL-3$
        btnDo.setEnabled(true);
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    
    /**
     * Start and end of the bill date range; both are read again on the worker thread for every
     * customer.
     */
    private JXDatePicker dateFrom = new JXDatePicker();
    private JXDatePicker dateTo = new JXDatePicker();    
    /**
     * The caption reuses the localization key of the price recalculation dialog.
     */
    private JButton btnDo = new JButton(Localization.getString("dialog.setup.recalculate_price.recalculate")); //$NON-NLS-1$ 
    private JTextArea txtResult = new JTextArea();
    
}
