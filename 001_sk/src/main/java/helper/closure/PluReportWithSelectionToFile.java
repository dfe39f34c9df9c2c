/*
 * Collects PLU figures by category for the current POS's bills between two dates, like the printed
 * report, but writes the result to a file. The figures go to the synchronizer's generPluReport1 to
 * be turned into text, and the text is saved in the Cp1250 encoding. Everything runs in a
 * SwingWorker's background thread, and status text reaches the label through publish and process.
 */
package helper.closure;

import general.ERPSingleton;

import helper.BillItem;

import holder.PluReportCategory;

import java.io.File;
import java.io.FileOutputStream;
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

import sk.tallemex.pos.data.db.controller.Bill;
import sk.tallemex.swing.SwingWorkerListener;

public class PluReportWithSelectionToFile extends SwingWorker<Long, String> implements SwingWorkerListener {

    static Logger logger = Logger.getLogger(PluReportWithSelectionToFile.class.toString());
    private Date from;
    private Date to;
    private JLabel label;
    /**
     * Target file; any existing content is replaced.
     */
    private File file;

    /**
     * Creates a new instance
     *
     * @param from
     * @param to
     * @param file
     * @param label
     */
    public PluReportWithSelectionToFile(Date from, Date to, File file, JLabel label) {
        this.from = from;
        this.to = to;
        this.label = label;
        this.file = file;
    }

    @Override
    protected Long doInBackground() throws Exception {
        Localization.getString("report.plu.title.with_selection");
        //zhromazdovanie udajov
        publish(Localization.getString("report.plu.preparing_data_from_bill"));
        setProgress(0);
        // Keyed by category name; every item of every bill adds into this one map.
        Map<String, PluReportCategory> data = new TreeMap<String, PluReportCategory>();
        List<Long> paragonIds = new ArrayList<Long>();
        Bill.getParagonIds(ERPSingleton.getPos().getId(), from, to, paragonIds);
        int counter = 0;
        int size1 = paragonIds.size();
        for (Long id : paragonIds) {
            try {
                helper.Bill bill = new helper.Bill(id);
                // New bills are skipped, and the continue also bypasses the progress step and
                // counter increment.
                if (bill == null || bill.isNew()) {
                    continue;
                }
                for (int i = 0; i < bill.getItemCount(); i++) {
                    // Declared before the try so the catch can log the item's id, or null if getAt
                    // itself failed.
                    BillItem item = null;
                    try {
                        item = bill.getAt(i);
                        item.generatePluStat(data);
                    } catch (Exception e) {
                        logger.log(Level.INFO, "======================= CHYBA ===========================\nitem id: " + (item != null ? item.getId() : null));
                        logger.log(Level.SEVERE, e.getMessage(), e);
                        logger.log(Level.INFO, "=========================================================");
                    }
                }
            } catch (Exception e) {
                logger.log(Level.INFO, "======================= CHYBA ===========================\nbill id: " + id);
                logger.log(Level.SEVERE, e.getMessage(), e);
                logger.log(Level.INFO, "=========================================================");
            }
            // Progress is reported every tenth bill as a percent of the bill count, clamped to the
            // 0 to 100 range accepted by setProgress.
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
        publish(Localization.getString("report.plu.generating_report"));
        setProgress(0);
        StringBuilder csvData = new StringBuilder();
        // Receives the filled category map and an empty builder; whatever it appends is exactly
        // what gets written.
        ERPSingleton.getSynchronizer().generPluReport1(csvData, data);
        // Opening the stream truncates an existing file. The finally closes it even if the write
        // throws, and the exception then leaves doInBackground.
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(csvData.toString().getBytes("Cp1250"));
        } finally {
            fos.close();
        }
        publish(Localization.getString("report.plu.printing_report"));
        setProgress(0);
        // On success the worker's result is the OK status taken from the FM instance.
        return ERPSingleton.getFM().getOkStatus();
    }

    /**
     * Runs on the event dispatch thread with the batched chunks and shows only the newest.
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
        publish(text);
    }

    /**
     * The body is empty, so csvData is left as passed in.
     */
    public static void generCsvPluReport(String closureId, StringBuilder csvData) {
        //not implemented
    }
}
