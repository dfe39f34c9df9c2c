/*
 * Sends a bill's commodity lines as order slips to warehouse printers. The constructor indexes the
 * configured printers by warehouse code. runDialog sorts each commodity line into lines that can
 * print at once and lines that need a printer chosen in the dialog, prints the first group
 * straight away, and shows the dialog only for the second. printItems serves both groups: it
 * builds one document per printer and either prints it locally or saves it. ItemHolder pairs a
 * bill line with its chosen printer and a flag saying whether to print it.
 */
package ui.controller;

import general.ERPSingleton;

import helper.Bill;
import helper.BillCommodityItem;
import helper.BillItem;
import helper.FM;
import helper.setup.standard.PrinterSetup;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import localization.Localization;

import printserver.helper.Document;
import printserver.helper.DocumentItem;

import sk.tallemex.ui.Controller;
import sk.tallemex.utils.ConvertUtils;

import view.standard.POSPrintCommodityOrderToWarehouse;

public class POSPrintCommodityOrderToWarehouseController extends Controller {
	static Logger logger = Logger.getLogger(POSPrintCommodityOrderToWarehouseController.class.toString());

	/**
	 * Referencia na rodica vytvarajuceho dialog
	 */
	private JFrame parentFrame;

	/**
	 * Polozky
	 */
	private ItemHolder[] items;

	/**
	 * Printeri
	 */
	private Map<String, PrinterSetup> printers = new HashMap<String, PrinterSetup>();

	/**
	 * Aktualna faktura
	 */
	private Bill bill;

	/**
	 * Konstruktor
	 * @param frame		referencia na rodica
	 */
	public POSPrintCommodityOrderToWarehouseController(JFrame frame) {
		super();

		this.parentFrame = frame;
		this.dialog = new POSPrintCommodityOrderToWarehouse(this, frame);

		// Printers are keyed by warehouse code, so if two setups share a code, the later one in
		// the configured list replaces the earlier one.
		printers.clear();
		List<PrinterSetup> printerSetups = ERPSingleton.getConfig().getStandardSetup().getPrintCommodityOrderToWarehouse().getPrintersSetup();
		for (PrinterSetup printer : printerSetups) {
			printers.put(printer.getWarehouseCode(), printer);
		}
		// The dialog gets the whole configured list rather than the map, so every configured setup
		// is offered there, including ones with a shared warehouse code.
		getDialog().setPrinters(ERPSingleton.getConfig().getStandardSetup().getPrintCommodityOrderToWarehouse().getPrintersSetup());
		getDialog().clearItems();
	}

	public boolean runDialog(Bill bill) {
		this.canceled = true;
		this.bill = bill;

		List<ItemHolder> directItems = new ArrayList<ItemHolder>();
		List<ItemHolder> askItems = new ArrayList<ItemHolder>();

		// Only commodity lines are routed. Other bill items are neither printed nor shown.
		for (int i = 0; i < bill.getItemCount(); i++) {
			if (bill.getAt(i) instanceof BillCommodityItem) {
				BillCommodityItem cItem = (BillCommodityItem)bill.getAt(i);

				// A line goes straight to print only when its warehouse has a configured printer
				// and direct printing is switched on in the setup. Otherwise it is listed with no
				// printer and left for the user to assign.
				if (printers.containsKey(cItem.getCommodity().getWarehouseCode()) &&
						ERPSingleton.getConfig().getStandardSetup().getPrintCommodityOrderToWarehouse().isPrintDirectToWarehouse()) {
					// Tlac priamo do skladu
					directItems.add(new ItemHolder(bill.getAt(i), printers.get(cItem.getCommodity().getWarehouseCode()), true) );
				} else {
					// Nechat vybrat warehouse
					askItems.add(new ItemHolder(bill.getAt(i), null, true) );
				}
			}
		}


		// Tlacit direct
		printItems(directItems.toArray(new ItemHolder[0]));
		System.out.println("DirectItems: "+directItems.size());

		// Tlacit s vyberom warehouse
		System.out.println("AskItems: "+askItems.size());
		// The undecided lines are kept in the field and handed to the dialog.
		items = askItems.toArray(new ItemHolder[0]);

		// Ak bolo vsetko z direct tak zaver
		if (items.length == 0) {
			// If every commodity line was printed directly, or the bill has none, the dialog is
			// never shown and the call counts as confirmed.
			return true;
		}

		getDialog().setItems(items);

		getDialog().setVisible(true);

		if (isSubmitted())
			return true;
		return false;
	}

	/**
	 * Prints whatever items the dialog returns, with the printers and use flags set there. Lines
	 * that still have no printer are skipped by printItems.
	 */
	@Override
	public void submitInvoke() {
		// Tuto robme pre vsetky polozky
		printItems(getDialog().getItems());
	}

	/**
	 * Vytlaci polozky, ktore boli oznacene
	 * @param items		polozky/dokumenty
	 */
	private void printItems(ItemHolder[] items) {
		// One document per printer, so all lines for the same printer share one header and one
		// footer.
		Map<PrinterSetup, Document> docs = new HashMap<PrinterSetup, Document>();

		for (int i = 0; i < items.length; i++) {
			PrinterSetup printer = items[i].getPrinter();
			// Lines turned off by the user, or never given a printer, are left out. If none
			// remain, no document is made.
			if (!items[i].isUseIt() || printer == null)
				continue;

			Document doc;
			// The first line for a printer creates its document with the header: title, printer
			// name, bill date as dd.MM.yyyy, POS number, bill number, and the teller's name (blank
			// when the bill has no user).
			if (!docs.containsKey(printer)) {
				doc = new Document();
				doc.setCreationTime(new Timestamp(System.currentTimeMillis()));
				doc.setPos(ERPSingleton.getPos());
				doc.setPrinterId(printer.getPrinterId());
				doc.add(new DocumentItem("----------------------------------------"));
				doc.add(new DocumentItem(Localization.getString("printserver.commodity_order_to_warehouse.title")));
				doc.add(new DocumentItem(printer.getPrinterName()));
				doc.add(new DocumentItem(Localization.getString("printserver.commodity_order_to_warehouse.date")+": "+ConvertUtils.dateToString(bill.getDate(), "dd.MM.yyyy")));
				doc.add(new DocumentItem(Localization.getString("printserver.commodity_order_to_warehouse.pos_number")+": "+bill.getPos().getPosNumber()));
				doc.add(new DocumentItem(Localization.getString("printserver.commodity_order_to_warehouse.paragon")+": "+bill.getBillNumber()));
				String teller = "";
				if (bill.getUser() != null)
					teller = bill.getUser().getName();
				doc.add(new DocumentItem(Localization.getString("printserver.commodity_order_to_warehouse.teller")+": "+teller));
				doc.add(new DocumentItem("----------------------------------------"));
				doc.add(new DocumentItem(" "));

				docs.put(printer, doc);
			} else {
				doc = docs.get(printer);
			}


			BillItem item = items[i].getItem();
			if (item instanceof BillCommodityItem) {
				BillCommodityItem cItem = (BillCommodityItem)item;
				String m = "                    "+cItem.getRealAmount();
				m = m.substring(m.length()-10, m.length());
				// Each line prints as amount x commodity code with its warehouse code, followed by
				// the commodity name on its own line.
				doc.add(new DocumentItem(cItem.getRealAmount() +" x "+ cItem.getCommodity().getCommodityCode()+"("+Localization.getString("printserver.commodity_order_to_warehouse.warehouse")+":"+cItem.getCommodity().getWarehouseCode()+")"));
				doc.add(new DocumentItem(""+cItem.getCommodity().getCommodityName()));
			}
		}

		// Vsetkym printerom sa zosle objednavka
		for (Document doc : docs.values()) {
			// Footer for every document: a blank line, then the bill description framed by blank
			// lines when it is not blank, then a customer line with a blank to fill in.
			doc.add(new DocumentItem(" "));
			if (bill.getDescription() != null && !bill.getDescription().trim().equals("")) {
				doc.add(new DocumentItem(" "));
				doc.add(new DocumentItem(bill.getDescription()));
				doc.add(new DocumentItem(" "));
				doc.add(new DocumentItem(" "));
			}
			doc.add(new DocumentItem(Localization.getString("printserver.commodity_order_to_warehouse.customer")+": _____________________"));

			// Documents for the printer id LOCAL are printed here and now, and any other id is
			// saved instead. A failed save is logged and shown as an error, and the loop goes on
			// with the remaining documents.
			if (doc.getPrinterId().equals("LOCAL")) {
				// Printer LOCAL - tlacime priamo
				StringBuilder printOutput = new StringBuilder();
				FM.printNoFmDoc(doc, printOutput);
			} else {
				// Printer iny - dokument sa ulozi
				try {
					doc.save();
				} catch (Exception e) {
					logger.log(Level.SEVERE, "", e);
					error(e.getMessage());
				}
			}
		}

		// Reached both from the direct print in runDialog and from the dialog's submit.
		super.submitInvoke();
	}

	private POSPrintCommodityOrderToWarehouse getDialog() {
		return (POSPrintCommodityOrderToWarehouse)dialog;
	}

	/**
	 * Pomocna trieda pre polozku a jej printer
	 *
	 */
	public class ItemHolder {
		/**
		 * runDialog creates every holder with useIt set to true. The printer is null for lines
		 * that are waiting for a choice.
		 */
		private BillItem item;
		private boolean useIt;
		private PrinterSetup printer;

		public ItemHolder(BillItem item, PrinterSetup printer, boolean useIt) {
			super();
			this.item = item;
			this.useIt = useIt;
			this.printer = printer;
		}

		public boolean isUseIt() {
			return useIt;
		}
		public void setUseIt(boolean useIt) {
			this.useIt = useIt;
		}
		public BillItem getItem() {
			return item;
		}

		/**
		 * Non-commodity items give an empty code here, and getCommodityCode does the same.
		 */
		public String getWarehouseCode() {
			if (item instanceof BillCommodityItem) {
				return ((BillCommodityItem)item).getCommodity().getWarehouseCode();
			}
			return "";
		}

		public String getCommodityCode() {
			if (item instanceof BillCommodityItem) {
				return ((BillCommodityItem)item).getCommodity().getCommodityCode();
			}
			return "";
		}

		/**
		 * Falls back to the item's own name for non-commodity items, just as getAmount falls back
		 * to one.
		 */
		public String getCommodityName() {
			if (item instanceof BillCommodityItem) {
				return ((BillCommodityItem)item).getCommodity().getCommodityName();
			}

			return item.getItemName();
		}

		public sk.tallemex.math.Number getAmount() {
			if (item instanceof BillCommodityItem) {
				return ((BillCommodityItem)item).getRealAmount();
			}
			return sk.tallemex.math.Number.ONE;
		}

		public PrinterSetup getPrinter() {
			return printer;
		}

		public void setPrinter(PrinterSetup printer) {
			this.printer = printer;
		}
	}
}
