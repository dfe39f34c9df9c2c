/*
 * Builds and prints an assortment report in the background as a SwingWorker. It reads one report
 * code's rows from synchronization.assortment_report inside a transaction and sums amount, price,
 * item discount and subtotal discount per assortment code and overall. It then formats lines
 * sorted by code, each with its share of the total, and hands them to FM.printReport. Status texts
 * go to a JLabel through publish and process, progress goes through setProgress, and the
 * SwingWorkerListener methods let the printing code report both.
 */
package helper.closure;

import general.ERPSingleton;

import helper.FM;

import holder.Report;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;

import localization.Localization;

import org.jdesktop.swingworker.SwingWorker;

import sk.tallemex.math.Number;
import sk.tallemex.sql.ResultSet;
import sk.tallemex.swing.SwingWorkerListener;

public class AssortmentReport extends SwingWorker<Long, String>  implements SwingWorkerListener {
    static Logger logger = Logger.getLogger(AssortmentReport.class.toString());
    /**
     * Report code used both in the SQL filter and in the header, where 40 prints "1" and any other
     * code prints "2".
     */
    private int type;
    /**
     * Selects "Z" or "X" in the report header; nothing else here depends on it.
     */
    private boolean closable;
    private Report report;
    private StringBuilder elj;
    private JLabel label;

    public AssortmentReport(boolean closable, int type, Report report, StringBuilder elj, JLabel label) {
        this.type = type;
        this.closable = closable;
        this.report = report;
        this.elj = elj;
        this.label = label;
    }

    protected Long doInBackground() throws Exception {
        String title = Localization.getString("report.assortment.title");

        publish(Localization.getString("report.assortment.preparing_data"));
        setProgress(0);

        Map<String, Object[]> assortments = new HashMap<String, Object[]>();
        // The left join keeps report rows whose code has no menu entry; for those rows the
        // assortment name is null.
        String sql =
                new StringBuilder(
                "select report.assortment_code, menu.name as assortment_name, report.amount, report.price, report.item_discount, report.subtotal_discount ").
                append(" from synchronization.assortment_report as report").
                append(" left join user_codes.commodity_menu as menu on (menu.menu_code=report.assortment_code) ").
                append(" where report.report_code="). append(type).append(" ").toString();

        Statement stmt = null;
        ResultSet rs;

        // Index 0 holds the label and indexes 1 to 4 hold the running amount, price, item discount
        // and subtotal discount. Each per-code entry uses the same layout.
        Object[] sum = new Object[5];
        sum[0]  = Localization.getString("report.assortment.sum");
        sum[1] = Number.ZERO;
        sum[2] = Number.ZERO;
        sum[3] = Number.ZERO;
        sum[4] = Number.ZERO;

        // On an SQL error the transaction is rolled back and logged, and the error is rethrown so
        // no report is built or printed.
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);

            rs = new ResultSet(stmt.executeQuery(sql));

            while (rs.next()) {
                Number amount = new Number(rs.getDouble("amount"));
                Number price =  new Number(rs.getDouble("price"));
                Number itemDiscount = new Number(rs.getDouble("item_discount"));
                Number subtotalDiscount = new Number(rs.getDouble("subtotal_discount"));

                String name = rs.getString("assortment_name");
                String code = rs.getString("assortment_code");

                Object[] data;
                // Rows with the same code are merged, keeping the name from the first row. For two
                // rows with price 10 and 15, the entry holds 25.
                if (assortments.containsKey(code))
                    data = assortments.get(code);
                else {
                   data = new Object[5];
                    data[0] = name;
                    data[1] = Number.ZERO; //amount
                    data[2] = Number.ZERO; //price
                    data[3] = Number.ZERO; //item discount
                    data[4] = Number.ZERO; //subtotal discount
                   assortments.put(code, data);
                }

                data[1] = ((Number)data[1]).add(amount);
                data[2] = ((Number)data[2]).add(price);
                data[3] = ((Number)data[3]).add(itemDiscount);
                data[4] = ((Number)data[4]).add(subtotalDiscount);

                sum[1] = ((Number)sum[1]).add(amount);
                sum[2] = ((Number)sum[2]).add(price);
                sum[3] = ((Number)sum[3]).add(itemDiscount);
                sum[4] = ((Number)sum[4]).add(subtotalDiscount);

            }

            rs.close();

            // The commit and close run only when every row was read; the result set is closed
            // first.
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
        } catch (SQLException ex) {
             logger.log(Level.SEVERE, "", ex);
             if (stmt!=null) {
                try {
                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                    stmt.close();
                } catch (SQLException ex1) {
                }
            }
             throw ex;
        }

        setProgress(100);

        report.add(title);
        report.add("             " + (closable ? "Z" : "X") + " " + (type==40 ? "1" : "2"));
        report.add("----------------------------------------");
        report.add(String.format("%1$-15s %2$24s", Localization.getString("report.assortment.amount"), Localization.getString("report.assortment.price")));
        report.add("----------------------------------------");

        // Codes are printed in natural String order, so "10" sorts before "9".
        String[] code = assortments.keySet().toArray(new String[0]);
        Arrays.sort(code, new Comparator<String>() {

            public int compare(String d1, String d2) {
                return d1.compareTo(d2);
            }
        });

        Number p;
        // The share base s is the overall price plus both discount sums, computed the same way as
        // each code's p. The shares therefore add up to the fixed 100.00 printed on the total
        // line, apart from rounding.
        Number s = (Number) sum[2];
        s = s.add((Number) sum[3]);
        s = s.add((Number) sum[4]);
        for (int i = 0; i < code.length; i++) {
            p = (Number)assortments.get(code[i])[2];
            p = p.add((Number)assortments.get(code[i])[3]);
            p = p.add((Number)assortments.get(code[i])[4]);

            // Each code gets two lines. The first shows code and name with its share p/s*100 to
            // two decimals (p 25 and s 200 give 12.50); the second shows amount and p.
            report.add(String.format("%1$-30s %2$8s%%", code[i]+ " " +assortments.get(code[i])[0], p.divide(s).multiply(Number.HUNDRED).toString(2)));
            report.add(String.format("%1$15s %2$24s", ((Number) assortments.get(code[i])[1]).toString(), p.toString(2)));
        }
        report.add("----------------------------------------");
        report.add(String.format("%1$-30s %2$8s%%", (String) sum[0], "100.00"));
        report.add(String.format("%1$15s %2$24s", ((Number) sum[1]).toString(), s.toString(2)));

        publish(Localization.getString("report.assortment.printing_report"));
        setProgress(0);

        // The worker's result is the status returned by FM.printReport, which also receives this
        // worker as its progress listener and the elj buffer.
        return FM.printReport(report, this, elj);
    }


    /**
     * Runs on the event dispatch thread with the texts published since the last call, and shows
     * only the newest one.
     */
    protected void process(java.util.List<String> chunks) {
        String[] status = chunks.toArray(new String[0]);
         label.setText(status[status.length - 1]);
    }

    /**
     * These two methods expose the protected setProgress and publish to code that only holds the
     * SwingWorkerListener.
     */
    public void setProgressValue(int value) {
        setProgress(value);
    }

    public void publishText(String text) {
        publish(text);
    }

    public static void generCsvPluReport(String closureId, StringBuilder csvData){

    }
}
