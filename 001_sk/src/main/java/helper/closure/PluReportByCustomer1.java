/*
 * Produces a text PLU report grouped by customer and then by category for the POS's bills in a
 * date range, running as a Swing background worker. doInBackground first loads each bill and lets
 * its items add their figures to a per-customer category map. It then writes formatted lines into
 * report with per-customer and per-VAT totals, and finally passes report to FM.printReport with
 * itself as listener. Status texts go through publish to process, which shows the latest one in
 * label. setProgressValue and publishText let the printing code report through the same worker.
 */
package helper.closure;

import general.ERPSingleton;

import helper.BillItem;
import helper.FM;

import holder.PluReportCategory;
import holder.PluReportCommodity;
import holder.PluReportCustomer;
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

public class PluReportByCustomer1 extends SwingWorker<Long, String> implements SwingWorkerListener {
	static Logger logger = Logger.getLogger(PluReportByCustomer1.class.toString());

	private Date from;
	private Date to;
	/**
	 * When set, each commodity line is followed by a line with the commodity name.
	 */
	private boolean full;
	private Report report;
	/**
	 * Passed unchanged to FM.printReport.
	 */
	private StringBuilder elj;
	/**
	 * Receives the latest status text in process.
	 */
	private JLabel label;
	
	public PluReportByCustomer1(Date from, Date to, boolean full, Report report, StringBuilder elj, JLabel label) {
		this.from = from;
		this.to = to;
		this.full = full;
		this.report = report;
		this.elj = elj;
		this.label = label;
	}
	
	@Override
	protected Long doInBackground() throws Exception {
		String title = Localization.getString("report.plu.title.by_customer");
		
		publish(Localization.getString("report.plu.preparing_data_from_bill"));
		setProgress(0);

		// TreeMap keyed by customer id, so customers print in ascending id order; bills without a
		// customer share key -1.
		Map<Long, PluReportCustomer > data = new TreeMap<Long, PluReportCustomer>();
		
		List <Long> paragonIds = new ArrayList<Long>();
		Bill.getParagonIds(ERPSingleton.getPos().getId(), from, to, paragonIds);
		int counter = 0;
		int size1 = paragonIds.size();
		for (Long id : paragonIds) {

			try {
				helper.Bill bill = new helper.Bill(id);
				
				if (bill == null || bill.isNew()) continue;
				
				// Defaults for a bill with no customer; the POS's default customer gets an empty
				// code and a localized name, and any other customer uses its id as code.
				String customerCode = "ZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZ";
				String customerName = "***";
				Long customerId = -1L;
				if (bill.getCustomer() != null) {
					customerId = bill.getCustomer().getId();
					if (customerId.equals(ERPSingleton.getPos().getCustomer().getId())) {
						customerCode = "";
						customerName = Localization.getString("report.plu.unspecified_customer");
					} else {
						customerCode = "" + bill.getCustomer().getId();
						customerName = bill.getCustomer().getName();
					}
				}
				
				PluReportCustomer t;
				// Bills of the same customer accumulate into one PluReportCustomer.
				if (data.containsKey(customerId)) {
					t = data.get(customerId);
				} else {
					t = new PluReportCustomer(customerCode, customerName);
					data.put(customerId, t);
				}
					
				for (int i = 0; i < bill.getItemCount(); i++) {
					try {
						BillItem item = bill.getAt(i);
						// The item adds its figures to this customer's category map.
						item.generatePluStat(t.getCategories());
						
					} catch (Exception e) {
						// A failing item is logged and skipped; the rest of the bill is still
						// processed, and a failing bill is likewise skipped in the outer catch.
						logger.log(Level.INFO, "======================= CHYBA ===========================" + "\nitem index: " + i);
						logger.log(Level.SEVERE, e.getMessage(), e);
						logger.log(Level.INFO, "=========================================================");
					}
				}
				
			} catch (Exception e) {
				logger.log(Level.INFO, "======================= CHYBA ===========================" + "\nbill id: " + id);
				logger.log(Level.SEVERE, e.getMessage(), e);
				logger.log(Level.INFO, "=========================================================");
			}			
			
			// Checked before counter is incremented, so it runs on every tenth bill; bill 50 of
			// 200 reports 25.
			if (counter % 10 == 0) {
				int progress = 100 * counter / size1;
				System.out.println(("PluReportWithSelection progress: " + progress));
				if (progress > 100) setProgress(100); else setProgress(progress);
			}
			counter++;
		}		

		publish(Localization.getString("report.plu.generating_report"));
		setProgress(0);
		
		counter = 0;
		// The second phase measures progress against the bill count while counter rises once per
		// category.
		int size = size1;
		
		// Running price total per VAT rate, kept in ascending rate order for the summary.
		Map <Number, Number> vats = new TreeMap <Number, Number>();
		
		report.add(Localization.getString("report.plu.main_title"));
		report.add(title);
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		report.add(sdf.format(from) + " - " + sdf.format(to));
		report.add("----------------------------------------");
		
		boolean firstCustomer = true;
		for (Long l : data.keySet()) {
			long customerId = l;
			Number sumByCustomer = Number.ZERO;
			
			if (!firstCustomer) report.add("");
			firstCustomer = false;
	
			PluReportCustomer t = data.get(customerId);
			
			report.add((t.getCustomerCode() == null ? "----" : t.getCustomerCode()) + " - " + t.getCustomerName());
			report.add("========================================");
			boolean firstCategory = true;
			Map<String, PluReportCategory> categories = t.getCategories();
			for (String categoryName : categories.keySet()) {
				if (!firstCategory) report.add("");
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

					 // Pads or cuts the code to exactly 13 characters.
					 String cCode = ("" + commodity.getCommodityCode() + "             ").substring(0, 13);
					
					 Number a = commodity.getAmount();
					 // Right-aligns the amount in 10 characters using the configured amount
					 // precision.
					 String amount = ("          " + a.toString(ERPSingleton.getConfig().getPosAmountPrecision()));
					 amount = amount.substring(amount.length() - 10);
					
					 Number p = commodity.getPrice();
					 sumByCustomer = sumByCustomer.add(p);
					 String price = ("           " + p.toString(2));
					 price = price.substring(price.length() - 11);
					
					 Number v = commodity.getVat();
					 // Keeps the last 3 characters, so "20%" stays as is and "5%" becomes " 5%".
					 String vat = ("          " + v.toString(0) + "%");
					 vat = vat.substring(vat.length() - 3);
					
					 report.add(cCode + " " + amount + " " + price + " " + vat);
					 if (full) {
						 report.add(commodity.getCommodityName());
					 }
					
					 if (vats.containsKey(v)) {
						 vats.put(v, vats.get(v).add(p));
					 } else {
						 vats.put(v, p);
					 }
	
					 if (counter % 10 == 0) {
							int progress = 100 * counter / size;
							System.out.println(("PluReportWithSelection progress: " + progress));
							if (progress > 100) setProgress(100); else setProgress(progress);
					 }
				}
				counter++;
			}

			
			// The 25-space indent equals the 13-character code, 10-character amount and two
			// separators, so the subtotal lines up under the price column.
			String price = ("           " + sumByCustomer.toString(2));
			price = price.substring(price.length() - 11);
			report.add("                         ---------------");
			report.add("                         " + price);
		}		
		
		
		report.add("");
		report.add("----------------------------------------");
		
		Number totalPrice = Number.ZERO;
		for (Number vat : vats.keySet()) {
			// Rate right-aligned in 24 characters plus a space and a 15-character price fill the
			// 40-character width of the dash lines.
			String v = ("                             " + vat.toString(0) + "%");
			v = v.substring(v.length() - 24);
			Number p = vats.get(vat);
			String price = ("                                        " + p.toString(2));
			price = price.substring(price.length() - 15);
			report.add(v + " " + price);
			totalPrice = totalPrice.add(p);
		}
		// Same layout as the rate lines; totalPrice is the sum over all rates.
		String vatTogether = ("                              " + Localization.getString("report.plu.vat_together") + ":");
		vatTogether = vatTogether.substring(vatTogether.length() - 24);
		String t = ("                                        " + totalPrice.toString(2));
		t = t.substring(t.length() - 15);
		report.add(vatTogether + " " + t);
		
		publish(Localization.getString("report.plu.printing_report"));

		setProgress(0);
		
		// The value from FM.printReport becomes the worker's result.
		return FM.printReport(report, this, elj);
	}

	/**
	 * Several published texts may arrive together, and only the newest is shown.
	 */
	protected void process(java.util.List<String> chunks) {
		String[] status = chunks.toArray(new String[0]);
		label.setText(status[status.length - 1]);
	}
	
	/**
	 * Public wrappers over SwingWorker's protected setProgress and publish, for callers holding
	 * this as a SwingWorkerListener.
	 */
	public void setProgressValue(int value) {
		setProgress(value);
	}

	public void publishText(String text) {
		publish(text);
	}	
	
	public static void generCsvPluReport(String closureId, StringBuilder csvData) {
	}
	
}
