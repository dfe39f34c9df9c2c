/*
 * Builds a text PLU sales report for the current POS's bills between two dates, grouped by teller,
 * and prints it, all inside a SwingWorker's background thread. doInBackground first loads every
 * bill id in the range and has each item add its figures into the category map of its bill's user.
 * It then walks users, categories and commodities in key order, writing fixed-width 40-column
 * lines, a sum per user and a closing VAT recap into the shared Report. Finally it hands the
 * report to FM.printReport. Status text goes through publish to process, which updates the label.
 */
package helper.closure;

import general.ERPSingleton;

import helper.BillItem;
import helper.FM;

import holder.PluReportCategory;
import holder.PluReportCommodity;
import holder.PluReportTeller;
import holder.Report;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;

import localization.Localization;

import org.jdesktop.swingworker.SwingWorker;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.db.controller.Bill;
import sk.tallemex.swing.SwingWorkerListener;

public class PluReportByTeller extends SwingWorker<Long, String> implements SwingWorkerListener {

    static Logger logger = Logger.getLogger(PluReportByTeller.class.toString());
    private Date from;
    private Date to;
    /**
     * When true, each commodity row is followed by a line with the commodity name.
     */
    private boolean full;
    private Report report;
    /**
     * Not read or changed here, only passed on to FM.printReport.
     */
    private StringBuilder elj;
    /**
     * Shows the newest status text published during the run.
     */
    private JLabel label;

    /**
     * Creates a new instance
     *
     * @param from
     * @param to
     * @param full
     * @param report
     * @param elj
     * @param label
     */
    public PluReportByTeller(Date from, Date to, boolean full, Report report, StringBuilder elj,
                             JLabel label) {
        this.from = from;
        this.to = to;
        this.full = full;
        this.report = report;
        this.elj = elj;
        this.label = label;
    }

    @Override
    protected Long doInBackground() throws Exception {
        String title=Localization.getString("report.plu.title.by_teller");
        //zhromazdovanie udajov
        publish(Localization.getString("report.plu.preparing_data_from_bill"));
        setProgress(0);
        // Keyed by user id, so tellers print in ascending id order; bills without a user share key
        // -1, which sorts before any non-negative id.
        Map<Long, PluReportTeller> data = new TreeMap<Long, PluReportTeller>();
        List<Long> paragonIds = new ArrayList<Long>();
        // Fills paragonIds with the bill ids for this POS and the from/to range.
        Bill.getParagonIds(ERPSingleton.getPos().getId(), from, to, paragonIds);
        int counter = 0;
        int size1 = paragonIds.size();
        for (Long id : paragonIds) {
            try {
                helper.Bill bill = new helper.Bill(id);
                // New bills are skipped outright, and the continue also bypasses the progress step
                // and counter increment at the end of the loop body.
                if (bill == null || bill.isNew()) {
                    continue;
                }
                // Defaults for bills with no user, so all such bills add into a single teller
                // entry printed with these code and name values.
                String userCode="ZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZ";
                String userName="***";
                Long userId=-1L;
                if (bill.getUser() != null) {
                    userId = bill.getUser().getId();
                    userCode = bill.getUser().getLoginCode();
                    userName = bill.getUser().getName();
                }
                PluReportTeller t;
                // The first bill seen for a user creates its entry, and later bills of that user
                // add into the same category map.
                if (data.containsKey(userId)) {
                    t=data.get(userId);
                } else {
                    t = new PluReportTeller(userCode, userName);
                    data.put(userId, t);
                }
                for (int i = 0; i < bill.getItemCount(); i++) {
                    try {
                        // A failing item is logged with its index and the loop goes on, so one bad
                        // item does not drop the rest of the bill.
                        BillItem item = bill.getAt(i);
                        item.generatePluStat(t.getCategories());
                    } catch (Exception e) {
                        logger.log(Level.INFO, "======================= CHYBA ===========================\nitem index: " + i);
                        logger.log(Level.SEVERE, e.getMessage(), e);
                        logger.log(Level.INFO, "=========================================================");
                    }
                }
                
            } catch (Exception e) {
                // A failing bill is logged by id and left out, while the progress step below still
                // runs for it.
                logger.log(Level.INFO, "======================= CHYBA ===========================\nbill id: " + id);
                logger.log(Level.SEVERE, e.getMessage(), e);
                logger.log(Level.INFO, "=========================================================");
            }
            // Progress is reported every tenth bill as a percent of the bill count; with 250 bills
            // and counter 120 it is 100*120/250 = 48. The clamp keeps the value inside the 0 to
            // 100 range that SwingWorker.setProgress accepts.
            if (counter % 10 == 0) {
                int progress = 100 * counter / size1;
                System.out.println("PluReportWithSelection progress: " + progress);
                if (progress > 100) {
                    setProgress(100);
                } else {
                    setProgress(progress);
                }
            }
            counter++;
        }
        //tlacenie
        publish(Localization.getString("report.plu.generating_report"));
        setProgress(0);
        counter = 0;
        int size = size1;
        // Sums prices per VAT rate over all users; being a TreeMap, the recap lists rates in
        // ascending order.
        Map<Number, Number> vats = new TreeMap<Number, Number>();
        report.add(Localization.getString("report.plu.main_title"));
        report.add(title);
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        report.add(sdf.format(from) + " - " + sdf.format(to));
        report.add("----------------------------------------");
        boolean firstUser = true;
        for (Long l : data.keySet()) {
            long userId = l;
            Number sumByUser = Number.ZERO;
            // Puts a blank line between user blocks but none before the first.
            if (!firstUser) {
                report.add("");
            }
            firstUser = false;

            PluReportTeller t = data.get(userId);


            // A null login code prints as "----".
            report.add((t.getUserCode() == null ? "----" : t.getUserCode()) + " - " + t.getUserName());
            report.add("========================================");
            boolean firstCategory = true;

            Map<String, PluReportCategory> categories = t.getCategories();
            for (String categoryName : categories.keySet()) {
                if (!firstCategory) {
                    report.add("");
                }
                firstCategory = false;

                PluReportCategory c = categories.get(categoryName);
                if (c.getCategory() == null) {
                    report.add(Localization.getString("report.plu.unspecified_category"));
                } else {
                    report.add(c.getCategory().getName());
                }
                report.add("----------------------------------------");
                for (String commodityCode : c.getCommoditiesKeySet()) {
                    PluReportCommodity commodity = c.getCommodity(commodityCode);
                    // Left-aligns the code in 13 columns by appending spaces and cutting, so "ABC"
                    // gets ten trailing spaces and longer codes are cut to 13. The row comes to
                    // 13+1+10+1+11+1+3 = 40 columns, the width of the dash rules.
                    String cCode = (commodity.getCommodityCode() + "             ").substring(0, 13);
                    Number a = commodity.getAmount();
                    // Right-aligns the amount in 10 columns by prefixing spaces and keeping the
                    // last 10 characters, with the decimal places taken from the POS config.
                    String amount = ("          " + a.toString(ERPSingleton.getConfig().getPosAmountPrecision()));
                    amount = amount.substring(amount.length() - 10);
                    Number p = commodity.getPrice();
                    sumByUser = sumByUser.add(p);
                    String price = ("           " + p.toString(2));
                    price = price.substring(price.length() - 11);
                    Number v = commodity.getVat();
                    // The rate is printed without decimals in 3 columns, so 20 becomes "20%" and 5
                    // becomes " 5%".
                    String vat = ("          " + v.toString(0) + "%");
                    vat = vat.substring(vat.length() - 3);
                    report.add(cCode + " " + amount + " " + price + " " + vat);
                    if (full) {
                    report.add(commodity.getCommodityName());
                    }
                    // Adds the price to this rate's running total, or starts the total for a rate
                    // not seen yet.
                    if (vats.containsKey(v)) {
                        vats.put(v, vats.get(v).add(p));
                    } else {
                        vats.put(v, p);
                    }
                    // Here counter advances once per category, at the end of the category loop,
                    // while the divisor is still the bill count, and the clamp caps the result at
                    // 100.
                    if (counter % 10 == 0) {
                        int progress = 100 * counter / size;
                        System.out.println("PluReportWithSelection progress: " + progress);
                        if (progress > 100) {
                            setProgress(100);
                        } else {
                            setProgress(progress);
                        }
                    }
                }
                counter++;
            }
            // The user's total over all categories is right-aligned in 11 columns. It is printed
            // under a 15-dash rule indented by 25 spaces.
            String price = ("           " + sumByUser.toString(2));
            price = price.substring(price.length() - 11);
            report.add("                         ---------------");
            report.add("                         " + price);
        }
        report.add("");

        report.add("----------------------------------------");
        Number totalPrice = Number.ZERO;
        // Each rate's label is right-aligned in 24 columns and its sum in 15, giving 40 columns.
        // totalPrice adds up every rate for the closing line.
        for (Number vat : vats.keySet()) {
            String v = ("                             " + vat.toString(0) + "%");
            v = v.substring(v.length() - 24);
            Number p = vats.get(vat);
            String price = ("                                        " + p.toString(2));
            price = price.substring(price.length() - 15);
            report.add(v + " " + price);
            totalPrice = totalPrice.add(p);
        }
        String vatTogether = ("                              " + Localization.getString("report.plu.vat_together") + ":");
        vatTogether = vatTogether.substring(vatTogether.length() - 24);
        String t = ("                                        " + totalPrice.toString(2));
        t = t.substring(t.length() - 15);
        report.add(vatTogether + " " + t);

        //tlacenie
        publish(Localization.getString("report.plu.printing_report"));
        setProgress(0);
        // This worker is passed to the print call, and the Long it returns becomes the worker's
        // result.
        return FM.printReport(report, this, elj);
    }

    /**
     * Runs on the event dispatch thread with the chunks publish has batched since the last call.
     * Only the newest chunk is shown, because the earlier ones are already out of date.
     */
    protected void process(java.util.List<String> chunks) {
        String[] status = chunks.toArray(new String[0]);
        label.setText(status[status.length - 1]);
    }

    @Override
    public void setProgressValue(int value) {
        setProgress(value);
    }

    @Override
    public void publishText(String text) {
        // Gives SwingWorkerListener callers public access to SwingWorker's protected publish.
        publish(text);
    }

    /**
     * The body is empty, so csvData is left as passed in.
     */
    public static void generCsvPluReport(String closureId, StringBuilder csvData) {
        //not implemented
    }
}
