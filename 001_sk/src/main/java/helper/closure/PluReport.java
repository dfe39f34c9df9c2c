/*
 * Builds a printable PLU report, listing sales per commodity, on a background Swing worker, and
 * separately builds CSV lines from the bills of the last closure. The worker first loads
 * closed-bill totals grouped by category for the chosen X or Z type and code. It then aggregates
 * the items of the POS's open working bills. From these it writes a sale section, an optional
 * shipper section, an open-bills section and a recapitulation into the shared Report, then hands
 * that Report to FM.printReport. Status text and progress go out through publish and setProgress,
 * and process shows the latest status on the label.
 */
package helper.closure;

import general.ERPSingleton;

import helper.BillItem;
import helper.Commodity;
import helper.FM;
import helper.WorkingBillItem;

import holder.Report;

import java.util.ArrayList;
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
import sk.tallemex.pos.data.db.controller.Closures;
import sk.tallemex.pos.data.db.controller.WorkingBill;
import sk.tallemex.pos.data.db.holder.PluReportCategory;
import sk.tallemex.pos.data.db.holder.PluReportCommodity;
import sk.tallemex.swing.SwingWorkerListener;

/**
 * Runs off the event thread; the same instance is passed to FM.printReport as its
 * SwingWorkerListener, so printing reports back through setProgressValue and publishText.
 */
public class PluReport extends SwingWorker<Long,String> implements SwingWorkerListener
{
	static Logger logger = Logger.getLogger(PluReport.class.toString());

	/**
	 * Selects type and code in doInBackground; values other than 10038 to 10041 keep the defaults
	 * of type X, code 40 and the z_1 title.
	 */
	private int reportType;
	/**
	 * When true, every printed commodity line is followed by a line with the commodity name.
	 */
	private boolean full;
	/**
	 * Receives every report line in order and is then passed to FM.printReport.
	 */
	private Report report;
	/**
	 * Passed unchanged to FM.printReport.
	 */
	private StringBuilder output;
	/**
	 * Written only from process, which SwingWorker runs on the event dispatch thread.
	 */
	private JLabel label;


	public PluReport(int reportType, boolean full, Report report, StringBuilder output, JLabel label)
	{
		this.reportType=reportType;
		this.full=full;
		this.report=report;
		this.output=output;
		this.label=label;
	}

	@Override
	protected Long doInBackground() throws Exception {

		int code = 40;
		String type="X";
		String title = Localization.getString("report.plu.title.z_1");
		// Maps 10038/10039 to Z with code 40/41 and 10040/10041 to X with code 40/41, each with
		// its own title.
		switch(reportType) {
			case 10038:
				type="Z";
				code=40;
				title = Localization.getString("report.plu.title.z_1");
				break;
			case 10039:
				type="Z";
				code=41;
				title = Localization.getString("report.plu.title.z_2");
				break;
			case 10040:
				type="X";
				code=40;
				title = Localization.getString("report.plu.title.x_1");
				break;
			case 10041:
				type="X";
				code=41;
				title = Localization.getString("report.plu.title.x_2");
				break;
		};

		List<Long> bills = new ArrayList<Long>();
		publish(Localization.getString("report.plu.preparing_data_from_bill")); /* Spracovavam doklady. */
		setProgress(0);
		StringBuilder output_temp = new StringBuilder();
		// Closed-bill data keyed by category name, each category holding its commodities by code.
		Map<String, PluReportCategory> data = sk.tallemex.pos.data.db.controller.PluReport.getPluReport(ERPSingleton.getPos().getId(), type, code);

		publish(Localization.getString("report.plu.preparing_data_from_opened_bill")); /* Spracovavam doklady. */
		setProgress(0);
		// TreeMap keeps open-bill categories in name order for printing.
		Map<String, holder.PluReportCategory> openedData = new TreeMap<String, holder.PluReportCategory>();
		bills.clear();
		WorkingBill.getParagonIds(ERPSingleton.getPos().getId(), bills);
		Number totalPrice;
		// sellingTotal is always set later, but shipperTotal and openedTotal stay null unless
		// their sections are printed, and the recapitulation uses that null to skip their lines.
		Number sellingTotal=null;
		Number shipperTotal=null;
		Number openedTotal=null;
		int counter=0;
		int size2=bills.size();
		for(Long id : bills) {
			helper.WorkingBill b = new helper.WorkingBill(id);
			try {
			// New working bills are skipped, and close() still runs for them.
			if(b==null || b.isNew()) { continue; };
			for (int i=0;i<b.getItemCount();i++)
			{
				WorkingBillItem item = b.getAt(i);
				item.generatePluStat(openedData);
			}
			// Progress is updated every tenth counted bill, for example counter 20 of 50 ids gives
			// 40; new bills are skipped before counter++ and so are not counted.
			if(counter%10==0) {
				int progress = (counter*100)/size2;
				System.out.println("PLU progress: "+progress);
				if(progress>100) {
					setProgress(100);
				}
				else {
					setProgress(progress);
				};
			};
			counter++;
			} finally {
			b.close();
			}
		};

		publish(Localization.getString("report.plu.generating_report"));
		setProgress(0);
		counter=0;
		// Denominator for the printing phase: categories plus open-bill ids; each commodity with
		// shipper data adds one more below.
		int size = data.size()+size2;
		boolean shipper=false;
		// TreeMap keyed by VAT rate, so the per-rate summary prints in ascending rate order; it is
		// cleared and reused for the shipper section.
		Map<Number, Number> vats = new TreeMap<Number, Number>();
		report.add(Localization.getString("report.plu.main_title"));
		report.add(title);
		report.add("----------------------------------------");
		for(String categoryName : data.keySet()) {
			PluReportCategory c = data.get(categoryName);
			if(c.getCategoryName()==null) {
				report.add(Localization.getString("report.plu.unspecified_category"));
			}
			else {
				report.add(c.getCategoryName());
			}
			report.add("----------------------------------------");
			for(String commodityCode : c.getCommoditiesKeySet()) {
				if(commodityCode==null) { continue; };
				PluReportCommodity commodity = c.getCommodity(commodityCode);
				String cCode = commodity.getCommodityCode();
				Number shipperAmount = commodity.getShipperAmount();
				// Sale figures exclude shipper parts, e.g. price 100, item discount -10, subtotal
				// discount -5 and shipper price 20 give 100-10-5-20 = 65.
				Number amount = commodity.getAmount().subtract(shipperAmount);
				Number shipperPrice = commodity.getShipperPrice().add(commodity.getShipperItemDiscount()).add(commodity.getShipperSubtotalDiscount());
				Number price = commodity.getPrice().add(commodity.getItemDiscount()).add(commodity.getSubtotalDiscount()).subtract(shipperPrice);
				Commodity comm = new Commodity(commodity.getCommodityCode(), null, null);
				// A commodity with no VAT found is printed and summed under 0%.
				Number v = comm.getVat();
				if(v==null) { v=Number.ZERO; };
				String vat = v.toString(0)+"%";

				// Checked before the zero-skip below, so a commodity sold only through the shipper
				// still triggers the shipper section.
				if((shipperAmount.compareTo(Number.ZERO)!=0) || (shipperPrice.compareTo(Number.ZERO)!=0)) {
					shipper=true;
					size++;
				};

				// Lines whose net amount and net price are both zero are left out of the sale
				// section and out of the VAT sums.
				if((amount.compareTo(Number.ZERO)==0) && (price.compareTo(Number.ZERO)==0)) { continue; };

				// Columns 13+1+10+1+11+1+3 make 40 characters, matching the dashed separators.
				report.add(String.format("%1$-13s %2$10s %3$11s %4$3s", cCode, amount.toString(ERPSingleton.getConfig().getPosAmountPrecision()), price.toString(2), vat));
				if(full) {
					report.add(commodity.getCommodityName()); // TODO nejak ra skratit, ak je potrebne, a doplnit medzerami
				};
				if(vats.containsKey(v)) {
					vats.put(v, vats.get(v).add(price));
				}
				else {
					vats.put(v, price);
				};
				if(counter%10==0) {
					int progress = (counter*100)/size;
					System.out.println("PLU progress: "+progress);
					if(progress>100) {
						setProgress(100);
					}
					else {
						setProgress(progress);
					};
				};
			};
			// Here counter advances once per category, not per commodity.
			counter++;
		};
		report.add("");
		report.add("----------------------------------------");
		totalPrice=Number.ZERO;
		for(Number vat : vats.keySet()) {
			// Right-aligns by prefixing spaces and keeping the last 24 characters; with the
			// 15-character price and one space the line is 40 wide.
			String v = "                             "+ vat.toString(0)+"%";
			v = v.substring(v.length()-24);
			Number p =  vats.get(vat);
			String price = "                                        "+p.toString(2);
			price = price.substring(price.length()-15);
			report.add(v+" "+price);
			totalPrice = totalPrice.add(p);
		};
		String vatTogether = Localization.getString("report.plu.vat_together");
		vatTogether = "                              "+vatTogether+":";
		// A label longer than 23 characters loses its leading characters to this cut.
		vatTogether = vatTogether.substring(vatTogether.length()-24);
		String t = "                                        "+totalPrice.toString(2);
		t = t.substring(t.length()-15);
		report.add(vatTogether+" "+t);
		// Captured before totalPrice is reused by the later sections.
		sellingTotal = totalPrice;

		if(shipper) {
			vats.clear();
			report.add("");
			report.add("----------------------------------------");
			report.add(Localization.getString("report.plu.shipper"));
			report.add("----------------------------------------");
			for(String categoryName : data.keySet()) {
				PluReportCategory c = data.get(categoryName);
				// Counts printed shipper lines in this category so the category header appears
				// once, and only for categories that have shipper data.
				int i=0;
				for(String commodityCode : c.getCommoditiesKeySet()) {
					if(commodityCode==null) { continue; };
					PluReportCommodity commodity = c.getCommodity(commodityCode);
					String cCode = commodity.getCommodityCode();
					Number shipperAmount = commodity.getShipperAmount();
					Number amount = commodity.getAmount().subtract(shipperAmount);
					Number shipperPrice = commodity.getShipperPrice().add(commodity.getShipperItemDiscount()).add(commodity.getShipperSubtotalDiscount());
					Number price = commodity.getPrice().add(commodity.getItemDiscount()).add(commodity.getSubtotalDiscount()).subtract(shipperPrice);
					Commodity comm = new Commodity(commodity.getCommodityCode(), null, null);

					// Only commodities with a nonzero shipper amount or price appear in this
					// section.
					if((shipperAmount.compareTo(Number.ZERO)==0) && (shipperPrice.compareTo(Number.ZERO)==0)) { continue; };
					if(i==0) {
						if(c.getCategoryName()==null) {
							report.add(Localization.getString("report.plu.unspecified_category"));
						}
						else {
							report.add(c.getCategoryName());
						}
						report.add("----------------------------------------");
					};
					i++;

					Number v = comm.getVat();
					if(v==null) { v=Number.ZERO; };
					String vat = v.toString(0)+"%";

					// Same 40-column layout as the sale lines, but showing the shipper amount and
					// shipper price.
					report.add(String.format("%1$-13s %2$10s %3$11s %4$3s", cCode, shipperAmount.toString(ERPSingleton.getConfig().getPosAmountPrecision()), shipperPrice.toString(2), vat));
					if(full) {
						report.add(commodity.getCommodityName()); // TODO nejak ra skratit, ak je potrebne, a doplnit medzerami
					};
					if(vats.containsKey(v)) {
						vats.put(v, vats.get(v).add(shipperPrice));
					}
					else {
						vats.put(v, shipperPrice);
					};
					if(counter%10==0) {
						int progress = (counter*100)/size;
						System.out.println("PLU progress: "+progress);
						if(progress>100) {
							setProgress(100);
						}
						else {
							setProgress(progress);
						};
					};
				};
				counter++;
			};
			report.add("");
			report.add("----------------------------------------");
			totalPrice=Number.ZERO;
			for(Number vat : vats.keySet()) {
				String v = "                             "+ vat.toString(0)+"%";
				v = v.substring(v.length()-24);
				Number p =  vats.get(vat);
				String price = "                                        "+p.toString(2);
				price = price.substring(price.length()-15);
				report.add(v+" "+price);
				totalPrice = totalPrice.add(p);
			};
			vatTogether = Localization.getString("report.plu.vat_together");
			vatTogether = "                              "+vatTogether+":";
			vatTogether = vatTogether.substring(vatTogether.length()-24);
			t = "                                        "+totalPrice.toString(2);
			t = t.substring(t.length()-15);
			report.add(vatTogether+" "+t);
			shipperTotal=totalPrice;
		};

		/* Dokaldy ktore su otvorene. */
		if(openedData.size()>0) {
			// Sums the stored prices of open-bill commodities, with no discount adjustment.
			totalPrice=Number.ZERO;
			report.add("");
			report.add("----------------------------------------");
			report.add(Localization.getString("report.plu.opened_paragon"));
			report.add("----------------------------------------");
			for(String categoryName : openedData.keySet()) {
				holder.PluReportCategory c = openedData.get(categoryName);
				// Open-bill categories carry a category object, so the header uses its name, or
				// the unspecified label when there is none.
				if(c.getCategory()==null) {
					report.add(Localization.getString("report.plu.unspecified_category"));
				}
				else {
					report.add(c.getCategory().getName());
				}
				report.add("----------------------------------------");
				for(String commodityCode : c.getCommoditiesKeySet()) {
					holder.PluReportCommodity commodity = c.getCommodity(commodityCode);
	
					/* Line Format: code amount price vat
								 Line Length max: 40 */
					String cCode = (commodity.getCommodityCode()+"             ").substring(0,13);
					// Amount and price are right-aligned to 10 and 11 characters by the same
					// pad-then-cut method, matching the layout of the other sections.
					Number amount = commodity.getAmount();
					String amountText = ("          "+amount.toString(ERPSingleton.getConfig().getPosAmountPrecision()));
					amountText = amountText.substring(amountText.length()-10);
					Number p = commodity.getPrice();
					String price = "           "+p.toString(2);
					price = price.substring(price.length()-11);
					Number v = commodity.getVat();
					String vat = ("          "+v.toString(0)+"%");
					// Keeps only the last three characters, e.g. "          21%" becomes "21%".
					vat = vat.substring(vat.length()-3);
					
					report.add(cCode+" "+amountText+" "+price+" "+vat);
					
					totalPrice=totalPrice.add(p);
					
					if(full) {
						report.add(commodity.getCommodityName()); // TODO nejak ra skratit, ak je potrebne, a doplnit medzerami
					};
					if(counter%10==0) {
						int progress = (counter*100)/size;
						System.out.println("PLU progress: "+progress);
						if(progress>100) {
							setProgress(100);
						}
						else {
							setProgress(progress);
						};
					};
					// In this section counter advances once per commodity.
					counter++;
				};
			};
			report.add("");
			openedTotal=totalPrice;
		};



		// The sale line is always printed; the shipper and open-bill lines appear only when their
		// totals were set.
		report.add("========================================");
		report.add(Localization.getString("report.plu.recapitulation"));
		report.add("========================================");
		String txt = Localization.getString("report.plu.sale");
		txt = "                              "+txt+":";
		txt = txt.substring(txt.length()-24);
		String txt1 = "                                        "+sellingTotal.toString(2);
		txt1 = txt1.substring(txt1.length()-15);
		report.add(txt+" "+txt1);

		if(shipperTotal!=null) {
			txt = Localization.getString("report.plu.shipper");
			txt = "                              "+txt+":";
			txt = txt.substring(txt.length()-24);
			txt1 = "                                        "+shipperTotal.toString(2);
			txt1 = txt1.substring(txt1.length()-15);
			report.add(txt+" "+txt1);
		};

		if(openedTotal!=null) {
			txt = Localization.getString("report.plu.opened_paragon");
			txt = "                              "+txt+":";
			txt = txt.substring(txt.length()-24);
			txt1 = "                                        "+openedTotal.toString(2);
			txt1 = txt1.substring(txt1.length()-15);
			report.add(txt+" "+txt1);
		};
		report.add("========================================");
		report.add("");

		publish(Localization.getString("report.plu.printing_report"));
		setProgress(0);

		// The result of printing becomes the worker's result; this worker is passed so printing
		// can publish status and progress.
		return FM.printReport(report, this, output);
	}

    @Override
	protected void process(java.util.List<String> chunks)
	{
		// Several publish calls can arrive in one batch; only the latest text is shown.
		String[] status = chunks.toArray(new String[0]);
    	label.setText(status[status.length-1]);
	}

	@Override
	public void setProgressValue(int value) {
		// Lets FM.printReport drive this worker's progress.
		setProgress(value);
	}

	@Override
	public void publishText(String text) {
		// Lets FM.printReport send status text that process then shows.
		publish(text);
	}
	
	/* Vytvori CSV data PLU reportu z dokladov poslednej uzavierky. */
	public static void generCsvPluReport(String closureId, StringBuilder csvData)
	{
		long docId;
		
		// X40 and X41 read bills of the last Z40 or Z41 closure; any other id is looked up as
		// given.
		if("X40".equals(closureId)) {
			docId = Closures.getLastClosureDocId(ERPSingleton.getPos().getId(), "Z40");
		}
		else if("X41".equals(closureId)) {
			docId = Closures.getLastClosureDocId(ERPSingleton.getPos().getId(), "Z41");
		}
		else {
			docId = Closures.getLastClosureDocId(ERPSingleton.getPos().getId(), closureId);
		};
		Map<String, holder.PluReportCategory> data = new TreeMap<String, holder.PluReportCategory>();
		List<Long> bills = new ArrayList<Long>();
		// Fills bills with the paragon ids of that closure document.
		Bill.getParagonIds(ERPSingleton.getPos().getId(), docId, bills);

		for(Long id : bills) {
			// An error on a bill, or on a single item, is logged and skipped, so the export
			// continues with the remaining data.
			try {
				helper.Bill b = new helper.Bill(id);
				if(b==null || b.isNew()) { continue; };
				for (int i=0;i<b.getItemCount();i++)
				{
					try {
						BillItem item = b.getAt(i);
						item.generatePluStat(data);
					} catch (Exception e) {
						logger.log(Level.INFO, "======================= CHYBA ===========================\nitem index: "+i);
						logger.log(Level.SEVERE, e.getMessage(), e);
						logger.log(Level.INFO, "=========================================================");
					};
				};
			} catch(Exception e) {
				logger.log(Level.INFO, "======================= CHYBA ===========================\nbill id: "+id);
				logger.log(Level.SEVERE, e.getMessage(), e);
				logger.log(Level.INFO, "=========================================================");
			};
		};
		for(String categoryName : data.keySet()) {
			holder.PluReportCategory c = data.get(categoryName);
			for(String commodityCode : c.getCommoditiesKeySet()) {
				holder.PluReportCommodity commodity = c.getCommodity(commodityCode);
				// A CRLF is written before a line only when the buffer already holds text,
				// including text the caller put there.
				if(csvData.length()>0) {
					csvData.append("\r\n");
				};
				// Each line holds eight ';'-terminated fields: 91, the code, the amount, the price
				// plus both discounts, the item discount, the subtotal discount, and two zeros.
				csvData.append("91;");
				csvData.append(commodity.getCommodityCode() + ";");
				csvData.append(commodity.getAmount()+";");
				csvData.append(commodity.getPrice().add(commodity.getItemDiscount()).add(commodity.getSubtotalDiscount())+";");
				csvData.append(commodity.getItemDiscount()+";");
				csvData.append(commodity.getSubtotalDiscount()+";");
				csvData.append("0;");
				csvData.append("0;");
			};
		};
		// Ends any non-empty output with a final CRLF.
		if(csvData.length()>0) {
			csvData.append("\r\n");
		};
	}
}
