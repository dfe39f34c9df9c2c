/*
 * Builds the same kind of category summary on a background Swing worker, but from individual bills
 * rather than a precomputed table. doInBackground fetches bill ids for the current POS between
 * from and to and loads each bill. Every item of a bill adds itself into a shared category map
 * through generateCategoryStat. The worker then totals the map, writes 40-column lines into the
 * Report and passes it with this worker to FM.printReport. A failure on one bill or item is logged
 * and skipped, so the report covers whatever could be read.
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
import java.util.Iterator;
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

public class CategoryReportWithSelection extends SwingWorker<Long, String> implements SwingWorkerListener {

	static Logger logger = Logger.getLogger(CategoryReportWithSelection.class.toString());

	private Date from;
	private Date to;
	private boolean full;
	private Report report;
	private StringBuilder printOutput;
	private JLabel label;

	public CategoryReportWithSelection(Date from, Date to, boolean full, Report report, StringBuilder printOutput,
			JLabel label) {
		this.from = from;
		this.to = to;
		this.full = full;
		this.report = report;
		this.printOutput = printOutput;
		this.label = label;
	}

	@Override
	protected Long doInBackground() throws Exception {
		String title = Localization.getString("report.category.title.with_selection");
		publish(new String[] { Localization.getString("report.category.preparing_data_from_bill") });
		setProgress(0);
		// Filled by generateCategoryStat; the code below expects each value as {name, amount,
		// price, item discount, subtotal discount}.
		Map<String, Object[]> categories = new HashMap<String, Object[]>();
		List<Long> paragonIds = new ArrayList<Long>();
		// Fills paragonIds for this POS and the from/to range; with an empty list the loop does
		// not run and only headers and zero totals are written.
		Bill.getParagonIds(ERPSingleton.getPos().getId(), from, to, paragonIds);

		int counter = 0;
		int size = paragonIds.size();
		Iterator<Long> it = paragonIds.iterator();
		while (it.hasNext()) {
			Long id = it.next();
			try {
				helper.Bill bill = new helper.Bill(id);
				// new bills are skipped without advancing the progress counter
				if (bill == null || bill.isNew()) {
					continue;
				}
				for (int i = 0; i < bill.getItemCount(); i++) {
					BillItem item = null;
					// One failing item is logged with its id, or with its index when getAt itself
					// failed, and the remaining items still count.
					try {
						item = bill.getAt(i);
						item.generateCategoryStat(categories);
					} catch (Exception e) {
						logger.log(
								Level.INFO, new StringBuilder()
										.append("======================= CHYBA ===========================\n")
										.append("item id: ").append(item != null ? item.getId() : "index " + i).toString());
						logger.log(Level.SEVERE, e.getMessage(), e);
						logger.log(Level.INFO,
								"=========================================================");
					}
				}
			} catch (Exception e) {
				logger.log(Level.INFO, new StringBuilder()
						.append("======================= CHYBA ===========================\n").append("bill id: ")
						.append(id).toString());
				logger.log(Level.SEVERE, e.getMessage(), e);
				logger.log(Level.INFO, "=========================================================");
			}
			// Progress is updated on every tenth counter value, e.g. 120 of 250 bills gives
			// 100*120/250 = 48, and anything above 100 is clamped.
			if (counter % 10 == 0) {
				int progress = 100 * counter / size;
				System.out.println(new StringBuilder().append("PluReportWithSelection progress: ").append(progress).toString());
				if (progress > 100) {
					setProgress(100);
				} else {
					setProgress(progress);
				}
			}
			counter++;
		}
		setProgress(100);
		// Totals are summed from the finished map after collection, since items add into the map
		// directly.
		Object[] sum = new Object[] { Localization.getString("report.assortment.sum"), Number.ZERO, Number.ZERO,
				Number.ZERO, Number.ZERO };
		report.add(title);
		// The second header line is blank here, with no marker or type digit.
		report.add("             ");
		report.add("----------------------------------------");
		// Column labels use the report.assortment keys, while the status texts use report.category
		// keys.
		report.add(String.format("%1$-15s %2$24s", Localization.getString("report.assortment.amount"),
				Localization.getString("report.assortment.price")));
		report.add("----------------------------------------");

		String[] code = categories.keySet().toArray(new String[0]);
		Arrays.sort(code, new Comparator<String>() {
			@Override
			public int compare(String f1, String f2) {
				return f1.compareTo(f2);
			}
		});
		for (int i = 0; i < code.length; i++) {
			sum[1] = ((Number) sum[1]).add(((Number) categories.get(code[i])[1]));
			sum[2] = ((Number) sum[2]).add(((Number) categories.get(code[i])[2]));
			sum[3] = ((Number) sum[3]).add(((Number) categories.get(code[i])[3]));
			sum[4] = ((Number) sum[4]).add(((Number) categories.get(code[i])[4]));
		}
		// Percentage base is total price plus both discount totals; each category prints (its
		// price + discounts) / s * 100, e.g. 30 of 120 prints 25.00.
		Number s = ((Number) sum[2]);
		s = s.add(((Number) sum[3]));
		s = s.add(((Number) sum[4]));

		for (int i = 0; i < code.length; i++) {
			Number p = ((Number) categories.get(code[i])[2]);
			p = p.add(((Number) categories.get(code[i])[3]));
			p = p.add(((Number) categories.get(code[i])[4]));
			report.add(String.format("%1$-30s %2$8s%%",
					new StringBuilder().append(code[i]).append(" ").append((String) categories.get(code[i])[0])
							.toString(),
					p.divide(s).multiply(Number.HUNDRED).toString(2)));
			report.add(String.format("%1$15s %2$24s", ((Number) categories.get(code[i])[1]).toString(), p.toString(2)));
		}

		report.add("----------------------------------------");

		// The total line prints a fixed 100.00.
		report.add(String.format("%1$-30s %2$8s%%", (String) sum[0], "100.00"));
		report.add(String.format("%1$15s %2$24s", ((Number) sum[1]).toString(), s.toString(2)));
		publish(new String[] { Localization.getString("report.category.printing_report") });
		// Reset for the printing phase, which FM.printReport drives through this worker's
		// setProgressValue and publishText.
		setProgress(0);
		return FM.printReport(report, this, printOutput);
	}

	@Override
	protected void process(java.util.List<String> chunks) {
		// Only the newest of the batched status texts is displayed.
		String[] status = chunks.toArray(new String[0]);
		label.setText(status[status.length - 1]);
	}

	@Override
	public void setProgressValue(int value) {
		setProgress(value);
	}

	@Override
	public void publishText(String text) {
		publish(new String[] { text });
	}

	public static void generCsvPluReport(String closureId, StringBuilder csvData) {
	}
}
