/*
 * Builds a text PLU report by category for the current POS's bills between two dates, then prints
 * it, all inside a SwingWorker's background thread. doInBackground first has each bill item add
 * its figures into one category map shared by all bills. It then writes the sales lines with a VAT
 * recap. If any commodity has shipper figures, it writes a second section of shipper lines with
 * their own VAT recap. A final recapitulation gives the sale and shipper totals, and the report is
 * handed to FM.printReport. Status text reaches the label through publish and process.
 */
package helper.closure;

import general.ERPSingleton;

import helper.BillItem;
import helper.FM;

import holder.PluReportCategory;
import holder.PluReportCommodity;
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

public class PluReportWithSelection extends SwingWorker<Long, String> implements SwingWorkerListener {

    static Logger logger = Logger.getLogger(PluReportWithSelection.class.toString());
    private Date from;
    private Date to;
    /**
     * When true, each printed commodity row is followed by a line with its name.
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
    public PluReportWithSelection(Date from, Date to, boolean full, Report report, StringBuilder elj,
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
        String title = Localization.getString("report.plu.title.with_selection");
        //zhromazdovanie udajov
        publish(Localization.getString("report.plu.preparing_data_from_bill"));
        setProgress(0);
        // Keyed by category name, so categories print in ascending name order; every item of every
        // bill adds into this one map.
        Map<String, PluReportCategory> data = new TreeMap<String, PluReportCategory>();
        List<Long> paragonIds = new ArrayList<Long>();
        // Fills paragonIds with the bill ids for this POS and the from/to range.
        Bill.getParagonIds(ERPSingleton.getPos().getId(), from, to, paragonIds);
        int counter = 0;
        int size1 = paragonIds.size();
        for (Long id : paragonIds) {
            try {
                helper.Bill bill = new helper.Bill(id);
                // New bills are skipped, and the continue also bypasses the progress step and
                // counter increment at the end of the loop body.
                if (bill == null || bill.isNew()) {
                    continue;
                }
                for (int i = 0; i < bill.getItemCount(); i++) {
                    try {
                        BillItem item = bill.getAt(i);
                        // A failing item is logged with its index and the loop continues, so the
                        // bill's other items still count.
                        item.generatePluStat(data);
                    } catch (Exception e) {
                        logger.log(Level.INFO, "======================= CHYBA ===========================\nitem index: " + i);
                        logger.log(Level.SEVERE, e.getMessage(), e);
                        logger.log(Level.INFO, "=========================================================");
                    }
                }
            } catch (Exception e) {
                // A failing bill is logged by id and left out; the progress step below still runs
                // for it.
                logger.log(Level.INFO, "======================= CHYBA ===========================\nbill id: " + id);
                logger.log(Level.SEVERE, e.getMessage(), e);
                logger.log(Level.INFO, "=========================================================");
            }
            // Progress is reported every tenth bill as a percent of the bill count; with 250 bills
            // and counter 120 it is 48. The clamp keeps the value inside the 0 to 100 range that
            // SwingWorker.setProgress accepts.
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
        // Turns true during the sales pass if any commodity has a nonzero shipper amount or price.
        // It decides whether the shipper section is printed at all.
        boolean shippers = false;
        // sellingTotal sums the sales prices printed in the first pass, and shipperTotal the
        // shipper prices of the second pass; both feed the recapitulation.
        Number sellingTotal = Number.ZERO;
        Number shipperTotal = Number.ZERO;
        // Sums prices per VAT rate for the sales recap. It is cleared and reused for the shipper
        // section.
        Map<Number, Number> vats = new TreeMap<Number, Number>();
        report.add(Localization.getString("report.plu.main_title"));
        report.add(title);
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        report.add(sdf.format(from) + " - " + sdf.format(to));
        report.add("----------------------------------------");
        for (String categoryName : data.keySet()) {
            PluReportCategory c = data.get(categoryName);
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
                // 13+1+10+1+11+1+3 = 40 columns.
                String cCode = (commodity.getCommodityCode() + "             ").substring(0, 13);
                Number a = commodity.getAmount();
                Number p = commodity.getPrice();
                Number aShipper = commodity.getAmountShipper();
                Number pShipper = commodity.getPriceShipper();
                // The check comes before the no-sale skip below, so a commodity with only shipper
                // movement still turns the shipper section on.
                if (aShipper.compareTo(Number.ZERO) != 0 || pShipper.compareTo(Number.ZERO) != 0) {
                    shippers = true;
                }
                // commodities without any sale are left out
                if (a.compareTo(Number.ZERO) == 0 && p.compareTo(Number.ZERO) == 0) {
                    continue;
                }
                // Right-aligns the amount in 10 columns, with decimals from the POS config; the
                // price is right-aligned in 11 columns with two decimals.
                String amount = ("          " + a.toString(ERPSingleton.getConfig().getPosAmountPrecision()));
                amount = amount.substring(amount.length() - 10);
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
                // Adds the price to its rate's running total, or starts the total for a new rate.
                if (vats.containsKey(v)) {
                    vats.put(v, vats.get(v).add(p));
                } else {
                    vats.put(v, p);
                }
                sellingTotal = sellingTotal.add(p);
                // Here counter advances once per category, at the end of the category loop, while
                // the divisor is still the bill count, and the clamp caps the result at 100.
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

        report.add("");

        report.add("----------------------------------------");
        Number totalPrice = Number.ZERO;
        // Each rate's label is right-aligned in 24 columns and its sum in 15, giving 40 columns.
        // totalPrice collects every rate for the closing line.
        for (Number vat : vats.keySet()) {
            String v = ("                             " + vat.toString(0) + "%");
            v = v.substring(v.length() - 24);
            Number p = vats.get(vat);
            String price = ("                                        " + p.toString(2));
            price = price.substring(price.length() - 15);
            report.add(v + " " + price);
            totalPrice = totalPrice.add(p);
        }
        // The localized label and colon are right-aligned in 24 columns, and the grand total in
        // 15.
        String vatTogether = ("                              " + Localization.getString("report.plu.vat_together") + ":");
        vatTogether = vatTogether.substring(vatTogether.length() - 24);
        String t = ("                                        " + totalPrice.toString(2));
        t = t.substring(t.length() - 15);
        report.add(vatTogether + " " + t);

        // The second pass walks the same categories and commodities in the same order, but uses
        // the shipper amount and price instead of the sales figures.
        if (shippers) {
            report.add("");
            report.add("----------------------------------------");
            report.add(Localization.getString("report.plu.shipper"));
            report.add("----------------------------------------");
            // Clearing drops the sales totals, so this section's recap covers shipper prices only.
            vats.clear();
            for (String categoryName : data.keySet()) {
                PluReportCategory c = data.get(categoryName);
                if (c.getCategory() == null) {
                    report.add(Localization.getString("report.plu.unspecified_category"));
                } else {
                    report.add(c.getCategory().getName());
                }
                report.add("----------------------------------------");
                for (String commodityCode : c.getCommoditiesKeySet()) {
                    PluReportCommodity commodity = c.getCommodity(commodityCode);
                    // Uses the same 40-column layout as the sales rows, with shipper amount and
                    // price in place of the sales figures.
                    String cCode = (commodity.getCommodityCode() + "             ").substring(0, 13);
                    Number aShipper = commodity.getAmountShipper();
                    Number pShipper = commodity.getPriceShipper();
                    // commodities without any shipper movement are left out
                    if (aShipper.compareTo(Number.ZERO) == 0 && pShipper.compareTo(Number.ZERO) == 0) {
                        continue;
                    }
                    String amount = ("          " + aShipper.toString(ERPSingleton.getConfig().getPosAmountPrecision()));
                    amount = amount.substring(amount.length() - 10);
                    String price = ("           " + pShipper.toString(2));
                    price = price.substring(price.length() - 11);
                    Number v = commodity.getVat();
                    String vat = ("          " + v.toString(0) + "%");
                    vat = vat.substring(vat.length() - 3);
                    report.add(cCode + " " + amount + " " + price + " " + vat);
                    if (full) {
                    report.add(commodity.getCommodityName());
                    }
                    // Adds the shipper price to its rate's total, or starts the total for a new
                    // rate.
                    if (vats.containsKey(v)) {
                        vats.put(v, vats.get(v).add(pShipper));
                    } else {
                        vats.put(v, pShipper);
                    }
                    shipperTotal = shipperTotal.add(pShipper);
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

            report.add("");

            report.add("----------------------------------------");
            // Reset so the shipper recap does not include the sales total computed above.
            totalPrice = Number.ZERO;
            for (Number vat : vats.keySet()) {
                String v = ("                             " + vat.toString(0) + "%");
                v = v.substring(v.length() - 24);
                Number p = vats.get(vat);
                String price = ("                                        " + p.toString(2));
                price = price.substring(price.length() - 15);
                report.add(v + " " + price);
                totalPrice = totalPrice.add(p);
            }
            vatTogether = ("                              " + Localization.getString("report.plu.vat_together") + ":");
            vatTogether = vatTogether.substring(vatTogether.length() - 24);
            t = ("                                        " + totalPrice.toString(2));
            t = t.substring(t.length() - 15);
            report.add(vatTogether + " " + t);
        }

        report.add("");

        report.add("========================================");
        // Lists the sale total and the shipper total, each with a 24-column right-aligned label
        // and a 15-column value. With no shipper movement, the shipper line still appears and
        // shows zero.
        report.add(Localization.getString("report.plu.recapitulation"));
        report.add("========================================");
        if (sellingTotal != null) {
            String txt = ("                              " + Localization.getString("report.plu.sale") + ":");
            txt = txt.substring(txt.length() - 24);
            String txt1 = ("                                        " + sellingTotal.toString(2));
            txt1 = txt1.substring(txt1.length() - 15);
            report.add(txt + " " + txt1);
        }
        if (shipperTotal != null) {
            String txt = ("                              " + Localization.getString("report.plu.shipper") + ":");
            txt = txt.substring(txt.length() - 24);
            String txt1 = ("                                        " + shipperTotal.toString(2));
            txt1 = txt1.substring(txt1.length() - 15);
            report.add(txt + " " + txt1);
        }

        report.add("========================================");
        report.add("");

        //tlacenie
        publish(Localization.getString("report.plu.printing_report"));
        setProgress(0);
        // This worker is passed to the print call, and the Long it returns becomes the worker's
        // result.
        return FM.printReport(report, this, elj);
    }

    /**
     * Runs on the event dispatch thread with the batched chunks from publish and shows only the
     * newest.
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
