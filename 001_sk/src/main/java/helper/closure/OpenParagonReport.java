/*
 * Builds a text report of the bills still open on the current POS in a background Swing worker,
 * then prints it. For each open bill that is not new, it writes lines into the shared Report. It
 * then hands the Report to FM.printReport, passing itself so printing can send progress and status
 * back through setProgressValue and publishText.
 */
package helper.closure;

import general.ERPSingleton;

import helper.FM;

import holder.Report;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JLabel;

import localization.Localization;

import org.jdesktop.swingworker.SwingWorker;

import sk.tallemex.pos.data.db.controller.WorkingBill;
import sk.tallemex.swing.SwingWorkerListener;

public class OpenParagonReport extends SwingWorker<Long, String> implements SwingWorkerListener {

	static Logger logger = Logger.getLogger(OpenParagonReport.class.toString());
	
	private Report report;
	private StringBuilder output;
	private JLabel label;

    public OpenParagonReport(Report report, StringBuilder output, JLabel label) {
		this.report = report;
		this.output = output;
		this.label = label;
	}
    
    @Override
	protected Long doInBackground() throws Exception {

		report.add(Localization.getString("report.open_paragon.main_title"));
		report.add("----------------------------------------");

		List<Long> paragonIds = new ArrayList<Long>();
		publish(Localization.getString("report.open_paragon.preparing_data_from_opened_bill"));
		setProgress(0);

		paragonIds.clear();
		// Fills paragonIds with the bill ids of this POS; the loop reads them by index, so the
		// list size sets the progress scale.
		WorkingBill.getParagonIds(ERPSingleton.getPos().getId(), paragonIds);

		int size = paragonIds.size();
		for (int i=0; i < size; i++) {
			helper.WorkingBill bill = new helper.WorkingBill(paragonIds.get(i));
			try {
			if (bill != null && !bill.isNew()) {
				// labels are cut to 5 chars and right-aligned into fixed-width columns
				String table = Localization.getString("report.open_paragon.table");
		    	int length = table.length();
		    	if (length > 5) table = table.substring(0, 5);
				// Example: a label Stol becomes "      Stol:", whose last seven characters are "
				// Stol:".
				table = "      " + table + ":";
				table = table.substring(table.length() - 7);
				// Only the last five characters of the table number are kept, so a longer value
				// loses its leading characters.
				String t = "     " + bill.getTable();
				t = t.substring(t.length() - 5);
		    	String sub = Localization.getString("report.open_paragon.paragon");
		    	length = sub.length();
		    	if (length > 5) sub = sub.substring(0, 5);
				sub = "      " + sub + ":";
				sub = sub.substring(sub.length() - 7); 
				String s = "     " + bill.getSubTable();
				s = s.substring(s.length() - 5);
				report.add(table + " " + t + "     " + sub + " " + s);
				
				String user = "Neznamy pokladnik"; 
				if (bill.getUser() != null) user = bill.getUser().getName();
				// Padding and then cutting at 40 gives a line as wide as the separator; a longer
				// teller name is cut off.
				String res = Localization.getString("report.open_paragon.teller")+": "+user+"                             ";
				res = res.substring(0, 40);
				report.add(res);				

				res = Localization.getString("report.open_paragon.total_price")+":                              ";
				res = res.substring(0, 25);
				// A 25-character label, a space and the price right-aligned in 14 characters also
				// give 40.
				String s1 = "               "+bill.getTotalPrice().toString(2);
				s1 = s1.substring(s1.length()-14);
				res = res + " " + s1;
				report.add(res);

				report.add("");
				
				// Progress is set only on every tenth index; with 35 bills, i = 10 gives 28 and i
				// = 30 gives 85.
				if (i % 10 == 0) {
					int p = 100 * i / size;
					System.out.println("OpenParagon progress: "+p);
					if (p > 100) 
						setProgress(100);
					else
						setProgress(p);
				}
				 
			}
			} finally {
				// Each opened bill is closed here, including new ones the loop skipped.
				bill.close();
			}
		}

		publish(Localization.getString("report.open_paragon.printing_report"));
		setProgress(0);
	    
	    return FM.printReport(report, this, output);
	}

	protected void process(java.util.List<String> chunks) {
		String[] status = chunks.toArray(new String[0]);
    	label.setText(status[status.length-1]);
    }

	@Override
	public void setProgressValue(int value) {
		setProgress(value);
	}

	@Override
	public void publishText(String text) {
		publish(text);
	}
}
