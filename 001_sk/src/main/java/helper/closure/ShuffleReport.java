/*
 * Sums the payments recorded since the last shuffle closure and prints them as a report, running
 * as a SwingWorker. reportType picks the closure id and title, and that closure's document id
 * bounds two payment lists: bill payments and the rest. Current cash balances are read separately.
 * Payments are summed per "name [currency]" key into sorted maps, with non-bill payments split by
 * sign. Each map becomes a 40-column section of the shared Report before FM.printReport prints it.
 * Progress restarts at 0 in each phase, and status text reaches the label through publish and
 * process.
 */
package helper.closure;

import general.ERPSingleton;

import helper.FM;

import holder.PaymentReportItem;
import holder.Report;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.swing.JLabel;

import localization.Localization;

import org.jdesktop.swingworker.SwingWorker;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.db.controller.CashBallance;
import sk.tallemex.pos.data.db.controller.Closures;
import sk.tallemex.pos.data.db.controller.Payment;
import sk.tallemex.swing.SwingWorkerListener;

public class ShuffleReport extends SwingWorker<Long, String> implements SwingWorkerListener {
	static Logger logger = Logger.getLogger(ShuffleReport.class.toString());
	
	/**
	 * Only 10058 to 10061 are recognised; any other value keeps the SHUFFLE_Z1 id and z_1 title
	 * set before the switch.
	 */
	private int reportType;
	private Report report;
	private StringBuilder printCommands;
	private JLabel label;
	
	public ShuffleReport(int reportType, Report report, StringBuilder printCommands, JLabel label) {
		this.reportType = reportType;
		this.printCommands = printCommands;
		this.report = report;
		this.label  = label;
	}

	@Override
	protected Long doInBackground() throws Exception {
		
		// read titles
		String closureId = "SHUFFLE_Z1";
		String title = Localization.getString("report.shuffle.title.z_1");
		// Each x variant reads the same closure id as the matching z variant and differs only in
		// title. For example, 10060 reads SHUFFLE_Z1 data like 10058 but prints the x_1 title.
		switch(reportType) {
		case 10058:
			closureId = "SHUFFLE_Z1";
			title = Localization.getString("report.shuffle.title.z_1");
			break;
		case 10059:
			closureId = "SHUFFLE_Z2";
			title = Localization.getString("report.shuffle.title.z_2");
			break;
		case 10060:
			closureId = "SHUFFLE_Z1";
			title = Localization.getString("report.shuffle.title.x_1");
			break;
		case 10061:
			closureId = "SHUFFLE_Z2";
			title = Localization.getString("report.shuffle.title.x_2");
			break;
		}
		
		// read data for report
		publish(new String[] {
				Localization.getString("report.shuffle.preparing_data")
		});
		setProgress(0);
		
		// Passed to both payment queries below; the cash balance query does not take it.
		long docId = Closures.getLastClosureDocId(ERPSingleton.getPos().getId(), closureId);
		
		// TreeMaps keep each printed section sorted by key. dataForBill holds bill payments,
		// dataAdd and dataRemove hold the non-bill payments split by sign, and data holds the sum
		// of all of them.
		Map<String,Number> dataForBill = new TreeMap<String,Number>();
		Map<String,Number> dataAdd = new TreeMap<String,Number>();
		Map<String,Number> dataRemove = new TreeMap<String,Number>();
		Map<String,Number> data = new TreeMap<String,Number>();
		List<PaymentReportItem> paymentsForBill = new ArrayList<PaymentReportItem>();
		List<PaymentReportItem> payments = new ArrayList<PaymentReportItem>();
		List<PaymentReportItem> ballances = new ArrayList<PaymentReportItem>();
		
		Payment.getPaymentsNotForBill(ERPSingleton.getPos().getId(), docId, payments); 
		Payment.getPaymentsForBill(ERPSingleton.getPos().getId(), docId, paymentsForBill);
		CashBallance.getCashBallances(ERPSingleton.getPos().getId(), ballances);
		
		int counter = 0;
		// One counter runs through both loops, so progress covers bill and non-bill payments
		// together.
		int size = paymentsForBill.size() + payments.size();
		for(PaymentReportItem item : paymentsForBill) {
			// Name and currency form the key, so one payment name in two currencies gives two
			// separate lines.
			String paymentName = item.getPaymentName() + " [" + item.getPaymentCurrency() +"]";
			
			Number amount;
			// The first item under a key stores its amount and later ones add to it. For example,
			// bill payments of 10.00 and 5.00 under one key total 15.00.
			if (dataForBill.containsKey(paymentName))
				amount = dataForBill.get(paymentName).add(item.getAmount());
			else
				amount = item.getAmount();
			dataForBill.put(paymentName, amount);
			
			if (data.containsKey(paymentName)) {
				amount = data.get(paymentName).add(item.getAmount());
			} else {
				amount = item.getAmount();
			}
			data.put(paymentName, amount);
			// Progress updates on every 10th item using integer division; for example, counter 20
			// with size 50 gives 40. Values above 100 are held at 100 because setProgress rejects
			// them.
			if (counter % 10 == 0) {
				int progress = 100 * counter/size;
				System.out.println("ShuffleReport progress: " + progress);
				if (progress > 100) {
					setProgress(100);
				} else {
					setProgress(progress);
				}
			}
			++counter;
		}
		for(PaymentReportItem item : payments) {
			String paymentName = item.getPaymentName() + " [" + item.getPaymentCurrency() +"]";
			Number amount;
			// Negative amounts go to dataRemove, and zero or positive ones go to dataAdd. For
			// example, -20.00 is listed as removed and 0.00 as added.
			if (item.getAmount().compareTo(Number.ZERO) < 0) {
				if (dataRemove.containsKey(paymentName)) {
					amount = dataRemove.get(paymentName).add(item.getAmount());
				} else {
					amount = item.getAmount();
				}
				dataRemove.put(paymentName, amount);
			} else {
				if (dataAdd.containsKey(paymentName)) {
					amount = dataAdd.get(paymentName).add(item.getAmount());
				} else {
					amount = item.getAmount();
				}
				dataAdd.put(paymentName, amount);
			}
			// Adding every non-bill payment here as well makes each data total equal the sum of
			// that key's bill, added and removed totals.
			if (data.containsKey(paymentName)) {
				amount = data.get(paymentName).add(item.getAmount());
			} else {
				amount = item.getAmount();
			}
			data.put(paymentName, amount);
			if (counter % 10 == 0) {
				int progress = 100 * counter/size;
				System.out.println("ShuffleReport progress: " + progress);
				if (progress > 100) {
					setProgress(100);
				} else {
					setProgress(progress);
				}
			}
			++counter;
		}
		
		// create report for printing
		publish(new String[] {
				Localization.getString("report.shuffle.generating_report")
		});
		setProgress(0);
		
		counter = 0;
		// size counts only the four maps, not the balances, so during the last loop counter can
		// pass size and the check there holds progress at 100.
		size = dataForBill.size() + dataAdd.size() + dataRemove.size() + data.size();
		report.add(Localization.getString("report.shuffle.main_title"));
		report.add(title);
		report.add("----------------------------------------");
		report.add(Localization.getString("report.shuffle.payments"));
		report.add("----------------------------------------");
		// payments for bill
		for (String payment : dataForBill.keySet()) {
			// The key plus a colon is padded with 30 spaces and cut to 25 characters, truncating
			// longer names. The amount gets 15 leading spaces and keeps its last 14, which
			// right-aligns it. With the joining space the line is 40 characters, the divider
			// width. For example, "Cash [EUR]:" gets 14 spaces and 150.00 gets 8.
			String txt = (payment +":                              ").substring(0,25);
			String p = "               " + dataForBill.get(payment).toString(2);
			p = p.substring(p.length() - 14);
			report.add(txt + " " + p);
			if (counter % 10 == 0) {
				int progress = 100 * counter/size;
				System.out.println("ShuffleReport progress: " + progress);
				if (progress > 100) {
					setProgress(100);
				} else {
					setProgress(progress);
				}
			}
			++counter;
		}
		// to be added by user
		report.add("");
		report.add(Localization.getString("report.shuffle.added_to_shuffle"));
		report.add("----------------------------------------");
		for (String payment : dataAdd.keySet()) {
			String txt = (payment +":                              ").substring(0,25);
			String p = "               " + dataAdd.get(payment).toString(2);
			p = p.substring(p.length() - 14);
			report.add(txt + " " + p);
			if (counter % 10 == 0) {
				int progress = 100 * counter/size;
				System.out.println("ShuffleReport progress: " + progress);
				if (progress > 100) {
					setProgress(100);
				} else {
					setProgress(progress);
				}
			}
			++counter;
		}
		// to be removed by user
		report.add("");
		report.add(Localization.getString("report.shuffle.remove_from_shuffle"));
		report.add("----------------------------------------");
		for (String payment : dataRemove.keySet()) {
			String txt = (payment +":                              ").substring(0,25);
			String p = "               " + dataRemove.get(payment).toString(2);
			p = p.substring(p.length() - 14);
			report.add(txt + " " + p);
			if (counter % 10 == 0) {
				int progress = 100 * counter/size;
				System.out.println("ShuffleReport progress: " + progress);
				if (progress > 100) {
					setProgress(100);
				} else {
					setProgress(progress);
				}
			}
			++counter;
		}
		// everything together
		report.add("");
		report.add(Localization.getString("report.shuffle.together"));
		report.add("----------------------------------------");
		for (String payment : data.keySet()) {
			String txt = (payment +":                              ").substring(0,25);
			String p = "               " + data.get(payment).toString(2);
			p = p.substring(p.length() - 14);
			report.add(txt + " " + p);
			if (counter % 10 == 0) {
				int progress = 100 * counter/size;
				System.out.println("ShuffleReport progress: " + progress);
				if (progress > 100) {
					setProgress(100);
				} else {
					setProgress(progress);
				}
			}
			++counter;
		}
		// actual ballances
		report.add("");
		report.add(Localization.getString("report.shuffle.actual"));
		report.add("----------------------------------------");
		// Balances are printed as read, one line per list item, without summing by key.
		for (PaymentReportItem item : ballances) {
			String txt = (item.getPaymentName() + " ["+ item.getPaymentCurrency() + "]:                              ").substring(0,25);
			String p = "               " + item.getAmount().toString(2);
			p = p.substring(p.length() - 14);
			report.add(txt + " " + p);
			if (counter % 10 == 0) {
				int progress;
				// When all four maps are empty, size is zero, so progress goes straight to 100
				// instead of dividing.
				if (size != 0)
					progress = 100 * counter/size;
				else
					progress = 100;
				System.out.println("ShuffleReport progress: " + progress);
				if (progress > 100) {
					setProgress(100);
				} else {
					setProgress(progress);
				}
			}
			++counter;
		}
		// print report
		publish(new String[] {
				Localization.getString("report.shuffle.printing_report")
		});
		setProgress(0);
		
		// The print status becomes the worker's result.
		return FM.printReport(report, this, printCommands);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	
	protected void process(java.util.List<String> chunks) {
		String[] status = chunks.toArray(new String[0]);
		// Only the newest of the batched status strings reaches the label.
		label.setText(status[status.length-1]);
	}
	
	public void setProgressValue(int value) {
		setProgress(value);
	}
	
	public void publishText(String text) {
		publish(new String[] {
				text
		});
	}
}
