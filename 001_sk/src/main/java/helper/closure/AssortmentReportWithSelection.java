/*
 * Builds and prints an assortment report, as a SwingWorker, from the stored bills of this POS
 * between two dates. It collects the bill ids, loads each bill and lets every item add itself to a
 * map keyed by assortment code. It then totals the map, prints entries sorted by code with their
 * share of the total, and hands the report to FM.printReport. Status texts reach a JLabel through
 * publish and process.
 */
package helper.closure;

import general.ERPSingleton;

import helper.BillItem;
import helper.FM;

import holder.Report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;

import localization.Localization;

import org.jdesktop.swingworker.SwingWorker;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.db.controller.Bill;
import sk.tallemex.swing.SwingWorkerListener;

public class AssortmentReportWithSelection extends SwingWorker<Long, String> implements SwingWorkerListener {
    static Logger logger = Logger.getLogger(AssortmentReportWithSelection.class.toString());
    private Date from;
    private Date to;
    private boolean full;
    private Report report;
    private StringBuilder elj;
    private JLabel label;

    public AssortmentReportWithSelection(Date from, Date to, boolean full, Report report, StringBuilder elj, JLabel label) {
        this.from = from;
        this.to = to;
        this.full = full;
        this.report = report;
        this.elj = elj;
        this.label = label;
    }

    protected Long doInBackground() throws Exception {
        String title = Localization.getString("report.assortment.title.with_selection");

        publish(Localization.getString("report.assortment.preparing_data_from_bill"));
        setProgress(0);

        Map<String, Object[]> assortments = new HashMap<String, Object[]>();
        helper.Bill bill;
        BillItem item;
        List<Long> paragonIds = new ArrayList<Long>();

        // Fills paragonIds with the bills of the current POS between from and to.
        Bill.getParagonIds(ERPSingleton.getPos().getId(), from, to, paragonIds);

        int counter = 0;
        int progress;
        int size1 = paragonIds.size();
        // An exception while loading a bill or processing one of its items is logged with the bill
        // id (and item index) and skipped, so one bad record does not stop the report.
        for (Long id : paragonIds) {
            try {
                bill = new helper.Bill(id);

                // Bills that are still new after construction are skipped.
                if (bill != null && !bill.isNew()) {
                    for (int i = 0; i < bill.getItemCount(); i++) {
                        try {
                            item = bill.getAt(i);

                            // The item adds its figures to the shared map. The code below reads
                            // index 0 of each entry as the name and indexes 1 to 4 as Number
                            // values.
                            item.generateAssortmentStat(assortments);
                        } catch (Exception ex) {
                            logger.log(Level.INFO, new StringBuilder("======================= CHYBA ===========================\nbill id: ").append(id).append(", item index: ").append(i).toString());
                            logger.log(Level.SEVERE, ex.getMessage(), ex);
                            logger.log(Level.INFO, "=========================================================");
                        }
                    }
                }
            } catch (Exception ex) {
                logger.log(Level.INFO, new StringBuilder("======================= CHYBA ===========================\nbill id: ").append(id).toString());
                logger.log(Level.SEVERE, ex.getMessage(), ex);
                logger.log(Level.INFO, "=========================================================");
            }

            // Progress is updated on every tenth bill as 100*counter/size1; with 250 bills,
            // counter 120 gives 48. Because counter is checked before it is incremented, the first
            // bill reports 0. An empty list never enters the loop, so size1 is never zero here.
            if (counter % 10 == 0) {
                progress = 100 * counter / size1;
                System.out.println(new StringBuilder("PluReportWithSelection progress: ").append(progress).toString());
                if (progress > 100)
                    setProgress(100);
                else
                    setProgress(progress);
            }
            counter++;
        }
        setProgress(100);


        // The overall totals are summed from the finished map entries, index by index, before any
        // line is formatted.
        Object[] sum = new Object[5];
        sum[0]  = Localization.getString("report.assortment.sum");
        sum[1] = Number.ZERO;
        sum[2] = Number.ZERO;
        sum[3] = Number.ZERO;
        sum[4] = Number.ZERO;

        report.add(title);
        report.add("             ");
        report.add("----------------------------------------");
        report.add(String.format("%1$-15s %2$24s", Localization.getString("report.assortment.amount"), Localization.getString("report.assortment.price")));
        report.add("----------------------------------------");

        String[] code = assortments.keySet().toArray(new String[0]);
        Arrays.sort(code, new Comparator<String>() {

            public int compare(String d1, String d2) {
                return d1.compareTo(d2);
            }
        });

        for (int i = 0; i < code.length; i++) {
            sum[1] = ((Number)sum[1]).add((Number) assortments.get(code[i])[1]);
            sum[2] = ((Number)sum[2]).add((Number) assortments.get(code[i])[2]);
            sum[3] = ((Number)sum[3]).add((Number) assortments.get(code[i])[3]);
            sum[4] = ((Number)sum[4]).add((Number) assortments.get(code[i])[4]);
        }

        Number p;
        // s is the overall value, the price total plus both discount totals, and p is the same sum
        // for one code. Each code's line shows p/s*100 to two decimals, so 30 out of 120 prints
        // 25.00.
        Number s = (Number) sum[2];
        s = s.add((Number) sum[3]);
        s = s.add((Number) sum[4]);
        for (int i = 0; i < code.length; i++) {
            p = (Number)assortments.get(code[i])[2];
            p = p.add((Number)assortments.get(code[i])[3]);
            p = p.add((Number)assortments.get(code[i])[4]);

            report.add(String.format("%1$-30s %2$8s%%", code[i]+ " " + assortments.get(code[i])[0], p.divide(s).multiply(Number.HUNDRED).toString(2)));
            report.add(String.format("%1$15s %2$24s", ((Number) assortments.get(code[i])[1]).toString(), p.toString(2)));
        }
        report.add("----------------------------------------");
        // The total line always shows 100.00 rather than a sum of the rounded shares.
        report.add(String.format("%1$-30s %2$8s%%", (String) sum[0], "100.00"));
        report.add(String.format("%1$15s %2$24s", ((Number)sum[1]).toString(), s.toString(2)));

        publish(Localization.getString("report.assortment.printing_report"));
        setProgress(0);

        return FM.printReport(report, this, elj);
    }

    /**
     * Shows only the newest of the status texts delivered to the event dispatch thread.
     */
    protected void process(java.util.List<String> chunks) {
        String[] status = chunks.toArray(new String[0]);
         label.setText(status[status.length - 1]);
    }

    public void setProgressValue(int value) {
        setProgress(value);
    }

    public void publishText(String text) {
        publish(text);
    }

    public static void generCsvPluReport(String closureId, StringBuilder csvData) {}

}
