/*
 * Reports, per user, the bills taken since the last teller closure and how they were paid, then
 * prints the result as a SwingWorker. reportType selects the closure id and title. That closure's
 * document id yields the bill ids, and each bill is loaded and folded into a TellerReportUser
 * keyed by user id. A second pass writes one 40-column block per user while merging payment totals
 * across users, and adds a grand total section when any bill was counted. The filled Report goes
 * to FM.printReport, whose status is returned.
 */
package helper.closure;

import general.ERPSingleton;

import helper.FM;
import helper.Payment;

import holder.Report;
import holder.TellerReportPayment;
import holder.TellerReportUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JLabel;

import localization.Localization;

import org.jdesktop.swingworker.SwingWorker;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.Users;
import sk.tallemex.pos.data.db.controller.Bill;
import sk.tallemex.pos.data.db.controller.Closures;
import sk.tallemex.swing.SwingWorkerListener;

public class TellerReport extends SwingWorker<Long, String> implements SwingWorkerListener {
	static Logger logger = Logger.getLogger(TellerReport.class.toString());
	
	/**
	 * Only 10033 to 10036 are recognised; any other value keeps TELLER_Z1 and the z_1 title set
	 * before the switch.
	 */
	private int reportType;
	private Report report;
	private StringBuilder printCommands;
	private JLabel label;
	
	public TellerReport(int reportType, Report report, StringBuilder printCommands, JLabel label) {
		this.reportType = reportType;
		this.report = report;
		this.printCommands = printCommands;
		this.label = label;
	}

	@Override
	protected Long doInBackground() throws Exception {
		// read titles
		String closureId = "TELLER_Z1";
		String title = Localization.getString("report.teller.title.z_1");
		
		switch(reportType) {
		case 10033:
			closureId = "TELLER_Z1";
			title = Localization.getString("report.teller.title.z_1");
			break;
		case 10034:
			closureId = "TELLER_Z2";
			title = Localization.getString("report.teller.title.z_2");
			break;
		// The x cases reuse the z closure ids; 10035 reads the same TELLER_Z1 data as 10033 and
		// differs only in the x_1 title.
		case 10035:
			closureId = "TELLER_Z1";
			title = Localization.getString("report.teller.title.x_1");
			break;
		case 10036:
			closureId = "TELLER_Z2";
			title = Localization.getString("report.teller.title.x_2");
			break;
		}
		
		// read data for report
		publish(new String[] {
				Localization.getString("report.teller.preparing_data_from_bill")
		});
		setProgress(0);
		
		long docId = Closures.getLastClosureDocId(ERPSingleton.getPos().getId(), closureId);
		
		// HashMap iteration order is unspecified, so user blocks print in no fixed order.
		Map<Long,TellerReportUser> data = new HashMap<Long,TellerReportUser>();
		List<Long> paragonIds = new ArrayList<Long>();
		Bill.getParagonIds(ERPSingleton.getPos().getId(), docId, paragonIds);
		int counter = 0;
		int size = paragonIds.size();
		for(Long id : paragonIds){
			// Bills for which isNew is true are skipped entirely: they are not counted, not
			// summed, and do not advance the progress counter.
			helper.Bill bill = new helper.Bill(id);
			if (bill!=null && !bill.isNew()) {
				Users user = bill.getUser();
				// bills without a user are grouped under this key
				long userId = -999999L;
				if (user != null) {
					userId = user.getId();
				}
				TellerReportUser rUser;
				// Each counted bill adds one to its user's bill count and adds its total price to
				// the user's amount. A user's first bill creates the entry.
				if (data.containsKey(userId)) {
					rUser = data.get(userId);
					rUser.addParagon();
					rUser.addParagonAmount(bill.getTotalPrice());
				} else {
					rUser = new TellerReportUser(user);
					rUser.addParagon();
					rUser.addParagonAmount(bill.getTotalPrice());
					data.put(userId, rUser);
				}
				// Every payment of the bill is handed to the user entry, which later lists them by
				// a Long key through getPaymentsKeySet and getPayment.
				for (int i=0; i<bill.getPaymentCount(); i++) {
					Payment payment = bill.getPaymentAt(i);
					rUser.addPayment(payment);
				}
				if (counter % 10 == 0) {
					// On every 10th counted bill, progress is set from counter and the number of
					// ids, held at 100 at most.
					int progress = 100 * counter/size;
					System.out.println("TellerReport progress: " + progress);
					if (progress > 100) {
						setProgress(100);
					} else {
						setProgress(progress);
					}
				}
				++counter;
			}
		}
		
		// create report for printing
		publish(new String[] {
				Localization.getString("report.teller.generating_report")
		});
		setProgress(0);
		
		// Grand totals are built while the user blocks are printed.
		int totalParagonCount = 0;
		Number totalParagonPrice = Number.ZERO;
		// Per-user payment totals merge under the same Long key, so one payment key shared by
		// several users yields a single summed total line.
		Map<Long,TellerReportPayment> payments = new HashMap<Long,TellerReportPayment>();
		counter = 0;
		report.add("----------------------------------------");
		report.add(Localization.getString("report.teller.main_title"));
		report.add(title);
		report.add("----------------------------------------");
		for (Long id : data.keySet()) {
			report.add("");
			TellerReportUser rUser = data.get(id);
			if (rUser.getUser() == null) {
				report.add(Localization.getString("report.teller.undefined_user"));
			} else {
				report.add(rUser.getUser().getName());
			}
			// The label with its colon is padded and cut to 30 characters. The value gets 10
			// leading spaces and keeps its last 10, giving 40 columns; for example, a count of 7
			// becomes 9 spaces then 7. A value longer than 10 characters loses its leading
			// characters.
			String pText = Localization.getString("report.teller.paragon_count") + ":                                         ";
			pText = pText.substring(0,30);
			String pAmount = "          " + rUser.getParagonCount();
			pAmount = pAmount.substring(pAmount.length() - 10);
			report.add(pText + pAmount);
			
			pText = Localization.getString("report.teller.paragon_total_price") + ":                                          ";
			pText = pText.substring(0,30);
			pAmount = "          " + rUser.getParagonAmount().toString(2);
			pAmount = pAmount.substring(pAmount.length() - 10);
			report.add(pText + pAmount);
			
			totalParagonCount += rUser.getParagonCount();
			totalParagonPrice = totalParagonPrice.add(rUser.getParagonAmount());
			
			report.add("----------------------------------------");
			
			for (Long pId : rUser.getPaymentsKeySet()) {
				TellerReportPayment rPayment = rUser.getPayment(pId);		
				pText = rPayment.getPaymentType().getName() + " [" + rPayment.getPaymentType().getCurrency().getCurrencyCode() + "]:                                         ";
				pText = pText.substring(0,30);
				pAmount = "          " + rPayment.getPaymentAmount().toString(2);
				pAmount = pAmount.substring(pAmount.length() - 10);
				report.add(pText + pAmount);
					if (payments.containsKey(pId)) {
						payments.get(pId).addPayment(rPayment.getPaymentAmount());
					} else {
						payments.put(pId, new TellerReportPayment(rPayment.getPaymentType(), rPayment.getPaymentAmount()));
					}
				} // for each payment
			} // for each user
		// With no counted bills the report holds only the header, and the total section is
		// skipped.
		if (totalParagonCount > 0) {
			report.add("");
			report.add("----------------------------------------");
			report.add(Localization.getString("report.teller.total"));
			report.add("----------------------------------------");
			report.add("");
			String pText = Localization.getString("report.teller.paragon_count") + ":                                         ";
			pText = pText.substring(0,30);
			String pAmount = "          " + totalParagonCount;
			pAmount = pAmount.substring(pAmount.length() - 10);
			report.add(pText + pAmount);
			
			pText = Localization.getString("report.teller.paragon_total_price") + ":                                          ";
			pText = pText.substring(0,30);
			pAmount = "          " + totalParagonPrice.toString(2);
			pAmount = pAmount.substring(pAmount.length() - 10);
			report.add(pText + pAmount);
			
			// Payment totals also come from a HashMap and print in no fixed order.
			for (Long pId : payments.keySet()) {
				TellerReportPayment rPayment = payments.get(pId);		
				pText = rPayment.getPaymentType().getName() + " [" + rPayment.getPaymentType().getCurrency().getCurrencyCode() + "]:                                         ";
				pText = pText.substring(0,30);
				pAmount = "          " + rPayment.getPaymentAmount().toString(2);
				pAmount = pAmount.substring(pAmount.length() - 10);
				report.add(pText + pAmount);
			}
		}
		
		// print report
		publish(new String[] {
				Localization.getString("report.teller.printing_report")
		});
		setProgress(0);
		
		// The print status is returned as the worker's result.
		return FM.printReport(report, this, printCommands);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	
	protected void process(java.util.List<String> chunks) {
		String[] status = chunks.toArray(new String[0]);
		// The label shows only the last of the batched status strings.
		label.setText(status[status.length-1]);
	}
	
	public void setProgressValue(int value) {
		// Exposes setProgress through SwingWorkerListener, the type passed to FM.printReport;
		// values must stay within 0 to 100.
		setProgress(value);
	}
	
	public void publishText(String text) {
		publish(new String[] {
				text
		});
	}
}
