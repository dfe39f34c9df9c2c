/*
 * Modal dialog that shows monthly point-of-sale totals: a month picker, five read-only amount
 * fields and a payments table filled from an SQL query. Picking a date calls
 * controller.dateChanged(), and the print button calls controller.print(). Values enter only
 * through the public setters and reloadPayments(sql). The content pane has a null layout, so
 * init() must give every added component an explicit location and size.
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

import ui.controller.POSMonthlyReportController;

public class POSMonthlyReport extends JDialog {

  /**
   * Header texts used both by the table's constructor and by the replacement model, which reports
   * exactly these four columns whatever the query returns.
   */
  private String[] paymentColumnNames = {
    Localization.getString("dialog.closure.column.payment_type"),
    Localization.getString("dialog.closure.column.paragon_count"),
    Localization.getString("dialog.closure.column.amount"),
    Localization.getString("dialog.closure.column.currency")};
  private POSMonthlyReportController controller;
  private JLabel dateLabel = new JLabel(Localization.getString("dialog.closure.date") + ": ", JLabel.RIGHT);
  private JXDatePicker date = new JXDatePicker();
  private JLabel paragonCountLabel = new JLabel(Localization.getString("dialog.closure.paragon_count") + ": ", JLabel.RIGHT);
  private JTextField paragonCount = new JTextField("0");
  private JLabel dailyAmountLabel = new JLabel(Localization.getString("dialog.closure.daily_amount") + ": ", JLabel.RIGHT);
  private JTextField dailyAmount = new JTextField("0.00");
  private JLabel voidsTotalLabel = new JLabel(Localization.getString("dialog.closure.voids_total") + ": ", JLabel.RIGHT);
  private JTextField voidsTotal = new JTextField("0.00");
  private JLabel depositeLabel = new JLabel(Localization.getString("dialog.closure.deposite") + ": ", JLabel.RIGHT);
  private JTextField deposite = new JTextField("0.00");
  private JLabel accountedDepositeLabel = new JLabel(Localization.getString("dialog.closure.accounted_deposite") + ": ", JLabel.RIGHT);
  private JTextField accountedDeposite = new JTextField("0.00");
  private JPanel paymentsPanel = new JPanel(new BorderLayout());
  /**
   * Built with an empty array model that the constructor replaces with the SQL-backed model.
   */
  private JXTable payments = new JXTable(new Object[][]{}, paymentColumnNames);
  private JButton printButton;

  public POSMonthlyReport(POSMonthlyReportController cpController, JFrame parentFrame) {
    super(parentFrame, Localization.getString("dialog.monthly_report.title"), true);
        
    controller = cpController;

    setResizable(false);
    // With a null layout, a component stays zero-sized and invisible until init() sets its bounds.
    getContentPane().setLayout(null);
    
    add(dateLabel);
    add(date);
    date.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        controller.dateChanged();
      }
    });    
    // Shows only month name and year because the report is per month, though the picker still
    // holds a full Date.
    date.setFormats(new String[] {"MMMMMMMMM yyyy"});
    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
    String today = sdf.format(new Date(System.currentTimeMillis()));
    // The picker's link shows the current day, formatted dd.MM.yyyy with the sdf above.
    date.setLinkDate(System.currentTimeMillis(), Localization.getString("dialog.paragon_list.today_is") + " " + today);
    
    add(paragonCountLabel);    
    paragonCount.setHorizontalAlignment(JTextField.RIGHT);
    paragonCount.setEditable(false);
    add(paragonCount);
    
    add(dailyAmountLabel);    
    dailyAmount.setHorizontalAlignment(JTextField.RIGHT);
    dailyAmount.setEditable(false);
    add(dailyAmount);
    
    add(voidsTotalLabel);
    voidsTotal.setHorizontalAlignment(JTextField.RIGHT);
    voidsTotal.setEditable(false);
    add(voidsTotal);
    
    add(depositeLabel);
    deposite.setHorizontalAlignment(JTextField.RIGHT);
    deposite.setEditable(false);
    add(deposite);
    
    add(accountedDepositeLabel);
    accountedDeposite.setHorizontalAlignment(JTextField.RIGHT);
    accountedDeposite.setEditable(false);
    add(accountedDeposite);
    
    paymentsPanel.add(new JScrollPane(payments), BorderLayout.CENTER);
    paymentsPanel.setBorder(BorderFactory.createTitledBorder(""));
    add(paymentsPanel);

    // Header names, column count and column classes come from this class rather than from the
    // query's result set. The Integer and Double classes let the table treat columns 1 and 2 as
    // numbers.
    payments.setModel(new SQLTableModel_old(ERPSingleton.getJdbcDatabase().getConnection()) {

      @Override
      public String getColumnName(int column) {
        return paymentColumnNames[column].toString();
      }

      @Override
      public int getColumnCount() {
        return paymentColumnNames.length;
      }

      @Override
      public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
          case 0:
            return String.class;
          case 1:
            return Integer.class;
          case 2:
            return Double.class;
          case 3:
            return String.class;
          default:
            return super.getColumnClass(columnIndex);
        }
      }
    });     
    // Must run after setModel: replacing the model rebuilds the column model and would drop a
    // renderer set earlier.
    payments.getColumnModel().getColumn(2).setCellRenderer(new NumberTableRenderer(2));

    printButton = new JButton(new AbstractAction(Localization.getString("dialog.closure.command.print")) {
      public void actionPerformed(ActionEvent e) {
        controller.print();
      }
    });    
    add(printButton);    
        
    // Runs last because it sets bounds on every component, including printButton, which is
    // assigned just above.
    init();
  }

  private void init() {
    // Layout example: labels sit at x 10 with width 100, fields at x 110, and rows are 20 px apart
    // from y 40. The payments panel spans x 230 to 500 inside the 520-wide dialog. The print
    // button at y 150 sits below the last field, which ends at 140.
    setSize(new Dimension(520, 220));
    // Centering comes after setSize so the final size is used.
    WindowUtils.centerWindow(this);
    
    dateLabel.setLocation(10, 10);
    dateLabel.setSize(100, 20);
    date.setLocation(110, 10);
    date.setSize(130, 20);

    paragonCountLabel.setLocation(10, 40);
    paragonCountLabel.setSize(100, 20);
    paragonCount.setLocation(110, 40);
    paragonCount.setSize(70, 20);
    
    dailyAmountLabel.setLocation(10, 60);
    dailyAmountLabel.setSize(100, 20);
    dailyAmount.setLocation(110, 60);
    dailyAmount.setSize(100, 20);

    voidsTotalLabel.setLocation(10, 80);
    voidsTotalLabel.setSize(100, 20);
    voidsTotal.setLocation(110, 80);
    voidsTotal.setSize(100, 20);
    
    depositeLabel.setLocation(10, 100);
    depositeLabel.setSize(100, 20);
    deposite.setLocation(110, 100);
    deposite.setSize(100, 20);
    
    accountedDepositeLabel.setLocation(10, 120);
    accountedDepositeLabel.setSize(100, 20);
    accountedDeposite.setLocation(110, 120);
    accountedDeposite.setSize(100, 20);
    
    paymentsPanel.setLocation(230, 10);
    paymentsPanel.setSize(270, 130);
    
    printButton.setLocation(10, 150);
    printButton.setSize(150, 20);
  }

  public void setDate(Date date) {
    this.date.setDate(date);
  }
  
  public Date getDate() {
    return this.date.getDate(); 
  }
  
  public void setParagonCount(int count) {
    this.paragonCount.setText("" + count);
  }
  
  public void setDailyAmount(sk.tallemex.math.Number amount) {
    // Shows the amount with the argument 2 to toString; a null amount throws NullPointerException
    // here, and the same holds for the three setters below.
    this.dailyAmount.setText("" + amount.toString(2));
  }
  
  public void setVoidsTotal(sk.tallemex.math.Number amount) {
    this.voidsTotal.setText("" + amount.toString(2));
  }

  public void setDeposite(sk.tallemex.math.Number amount) {
    this.deposite.setText("" + amount.toString(2));
  }
  
  public void setAccountedDeposite(sk.tallemex.math.Number amount) {
    this.accountedDeposite.setText("" + amount.toString(2));
  }
  
  /**
   * The query is set before reload so the reload runs the new SQL. The casts rely on the model
   * installed in the constructor still being in place.
   */
  public void reloadPayments(String sql) {
    ((SQLTableModel_old)payments.getModel()).setQuery(sql);
    ((SQLTableModel_old)payments.getModel()).reload();
  }  
}
