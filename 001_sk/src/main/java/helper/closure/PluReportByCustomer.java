/*
 * Builds an XML export of PLU sales per customer for the current POS, with one document per
 * customer for ordinary sales and another per customer for shipments. The static entry point loads
 * both data sets and fills a short-lived instance with the timestamp, warehouse, year and padded
 * POS code. It then writes the header and one address book covering both sets, and calls addDoklad
 * once per set. The instance carries issueNumber and dokladId between those two calls, so doklad
 * ids keep rising across both sets. The document-number reads, the saves for type 'Z' and the XML
 * writing all sit between transactionBegin and transactionCommit.
 */
package helper.closure;

import general.ERPSingleton;

import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.db.controller.PluReport;
import sk.tallemex.pos.data.db.controller.Report;
import sk.tallemex.pos.data.db.holder.PluReportCommodity;
import sk.tallemex.utils.XML;

/**
 * Instances exist only inside getPluReportByCustomer, as a holder for the values that addDoklad
 * reads and advances.
 */
public class PluReportByCustomer {
	static Logger logger = Logger.getLogger(PluReportByCustomer.class.toString());

	/**
	 * Last document number used; seeded from Report.getXMLDocNumber before each addDoklad call and
	 * incremented once per customer, so after the call it holds the number to save.
	 */
	private int issueNumber;
	/**
	 * Id of the doklad element, starting at 0 and not reset between the sales and shipment passes;
	 * each pohyb of a doklad repeats it.
	 */
	private int dokladId;
	private int year;
	private String posCode;
	
	private String currentTime;
	private String currentDate;
	
	private String sklad;
	
	public static void getPluReportByCustomer(Statement stmt, char type, int level, StringBuilder sb) throws SQLException {
		// Both maps are keyed by customer; the shipment set is requested with the level offset by
		// 1000, e.g. level 2 asks for 1002.
		Map<String, sk.tallemex.pos.data.db.holder.PluReportByCustomer> data = PluReport.getPluByCustomerReport(stmt, ERPSingleton.getPos().getId(), type, level);
		Map<String, sk.tallemex.pos.data.db.holder.PluReportByCustomer> shipmentData = PluReport.getPluByCustomerReport(stmt, ERPSingleton.getPos().getId(), type, 1000 + level);
		
		PluReportByCustomer object = new PluReportByCustomer();

		// aktualny datum a cas
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		// One timestamp feeds currentTime, currentDate and year, so all three agree.
		Date d = new Date(System.currentTimeMillis());
		object.currentTime = sdf.format(d);
		sdf = new SimpleDateFormat("dd.MM.yyyy");
		object.currentDate = sdf.format(d);
		
		// sklad
		object.sklad = ERPSingleton.getConfig().getShopperSetup().getWarehouseCodeMkSql();
		if ((object.sklad == null) || object.sklad.equals("")) {
			object.sklad = "A";
		}
		
		object.dokladId = 0;
		
		sdf = new SimpleDateFormat("yyyy");

		// The transaction opens before any document number is read, so the reads and the later
		// saves for type 'Z' fall inside the same transaction.
		ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
		
		object.year = Integer.parseInt(sdf.format(d));
		
		// Left-pads with zeros and keeps the last three characters: POS number 7 gives "0007" and
		// then "007", while 1234 gives "234".
		object.posCode = "000" + ERPSingleton.getPos().getPosNumber();
		object.posCode = object.posCode.substring(object.posCode.length() - 3, object.posCode.length());

		
		sb.append("<?xml version=\"1.0\" encoding=\"windows-1250\" ?>\n");
		sb.append("<data popis=\"\" datumcas=\"" + XML.normalize(object.currentTime) 
				+ "\" firma=\""+ XML.normalize(ERPSingleton.getPos().getCompany().getName()) + "\">\n");
		sb.append("  <udajefirmy>\n");
		sb.append("    <firma nazov1=\"" + XML.normalize(ERPSingleton.getPos().getCompany().getName()) + "\" icdph=\"" + XML.normalize(ERPSingleton.getPos().getCompany().getIcdph()) + "\" />\n");
		sb.append("  </udajefirmy>\n");
		sb.append("  <sklady>\n");			
		sb.append("    <sklad sklad=\"" + XML.normalize(object.sklad) + "\" nazov=\"NAZOV\" cislov=\"\" cisloop=\"\" />\n");
		sb.append("  </sklady>\n");
		sb.append("  <typydokladov>\n");
		
		// These type codes are the fixed VPP/VPF prefixes plus posCode, whereas each doklad takes
		// its type prefix from configuration.
		sb.append("    <typdokladu kod=\"VPP" + XML.normalize(object.posCode) + "\" popis=\"\" cislo=\"\" formatcisla=\"RR#####\" />\n");
		sb.append("    <typdokladu kod=\"VPF" + XML.normalize(object.posCode) + "\" popis=\"\" cislo=\"\" formatcisla=\"RR#####\" />\n");
		sb.append("  </typydokladov>\n");
		sb.append("  <skupiny>\n");
		sb.append("  </skupiny>\n");
		sb.append("  <cennik>\n");
		sb.append("  </cennik>\n");
		sb.append("  <adresar>\n");
		
		// Holds customer keys already written, so a customer found in both sales and shipments
		// appears once, taken from the sales map.
		Set<String > adr = new HashSet<String>();
		for (String customerName : data.keySet()) {
			if (!adr.contains(customerName)) {
				adr.add(customerName);
				sk.tallemex.pos.data.db.holder.PluReportByCustomer c = data.get(customerName);
				// The POS's own default customer gets no firma entry; addDoklad likewise omits
				// firmaid for it.
				if (!ERPSingleton.getPos().getCustomer().getId().equals(c.getCustomerId())) {
					sb.append("    <firma id=\"" + XML.normalize(c.getCustomerCode()) + "\" ico=\"" + XML.normalize(c.getCustomerIco()) + "\" dic=\"" + XML.normalize(c.getCustomerDic()) + "\" icdph=\"" + XML.normalize(c.getCustomerIcDph()) + "\" nazov1=\"" + XML.normalize(c.getCustomerName()) + " " + XML.normalize(c.getCustomerName1()) + "\" ");
					sb.append("ulica=\"" + XML.normalize(c.getCustomerStreet()) + "\" psc=\"" + XML.normalize(c.getCustomerPostalCode()) + "\" obec=\"" + XML.normalize(c.getCustomerCity()) + "\" telefon=\"" + XML.normalize(c.getCustomerTel()) + "\" ");
					sb.append("fax=\"" + XML.normalize(c.getCustomerFax()) + "\" email=\"\" www=\"\" />\n");
				}
			}
		}
		for (String customerName : shipmentData.keySet()) {
			if (!adr.contains(customerName)) {
				adr.add(customerName);
				sk.tallemex.pos.data.db.holder.PluReportByCustomer c = shipmentData.get(customerName);
				if (!ERPSingleton.getPos().getCustomer().getId().equals(c.getCustomerId())) {
					sb.append("    <firma id=\"" + XML.normalize(c.getCustomerCode()) + "\" ico=\"" + XML.normalize(c.getCustomerIco()) + "\" dic=\"" + XML.normalize(c.getCustomerDic()) + "\" icdph=\"" + XML.normalize(c.getCustomerIcDph()) + "\" nazov1=\"" + XML.normalize(c.getCustomerName()) + " " + XML.normalize(c.getCustomerName1()) + "\" ");
					sb.append("ulica=\"" + XML.normalize(c.getCustomerStreet()) + "\" psc=\"" + XML.normalize(c.getCustomerPostalCode()) + "\" obec=\"" + XML.normalize(c.getCustomerCity()) + "\" telefon=\"" + XML.normalize(c.getCustomerTel()) + "\" ");
					sb.append("fax=\"" + XML.normalize(c.getCustomerFax()) + "\" email=\"\" www=\"\" />\n");
				}
			}
		}
		
		sb.append("  </adresar>\n");
		sb.append("  <doklady>\n");
		
		// Cislo VPP
		object.issueNumber = Report.getXMLDocNumber(stmt, object.year, "VPP");
		object.addDoklad(data, false, sb);
		int vppIssueNumber = object.issueNumber;
		// Cislo VPF
		object.issueNumber = Report.getXMLDocNumber(stmt, object.year, "VPF");
		object.addDoklad(shipmentData, true, sb);
		int vpfIssueNumber = object.issueNumber;
		
		sb.append("  </doklady>\n");
		sb.append("</data>\n");

		// ak to ide na cely, tak aktualizuj cisla uctovnych dokladov
		if (type == 'Z') {
			Report.saveXMLDocNumber(stmt, object.year, "VPP", vppIssueNumber);
			Report.saveXMLDocNumber(stmt, object.year, "VPF", vpfIssueNumber);
		}
		ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
	}
	
	/**
	 * Appends one doklad per customer in data, with one pohyb per commodity of non-zero amount; a
	 * customer whose lines all have zero amount still gets a doklad with zero totals and an empty
	 * pohyby. Each customer consumes one issueNumber and one dokladId.
	 */
	private void addDoklad(Map<String, sk.tallemex.pos.data.db.holder.PluReportByCustomer> data, boolean shipment, StringBuilder sb) {
		for (String customerName : data.keySet()) {
			sk.tallemex.pos.data.db.holder.PluReportByCustomer c = data.get(customerName);
			
			// generuj cislo DL, doklad, KL
			issueNumber++;
			dokladId++;
			// vytvor cislo dokladu
			String dokladNumber = ("" + year).substring(2) + String.format("%1$5s", issueNumber).replace(' ', '0');
			// pocitadla
			Number docTotalPriceWithVat = Number.ZERO;
			Number docTotalPriceWithoutVat = Number.ZERO;
			Number docDiscount = Number.ZERO;
			// Distinct VAT rates of the written items, later reduced to PDph1 and PDph2.
			Set<Number> vats = new HashSet<Number>();
			
			// tu sa skladaju polozky do dokladu 
			StringBuilder sbPolozky = new StringBuilder();
			// Numbers the written items from 1 within the doklad; skipped zero-amount lines take
			// no number.
			int pc = 0;
			for (String commodityCode : c.getCommoditiesKeySet()) {
				PluReportCommodity prc = c.getCommodity(commodityCode);
				// Besides dropping empty lines, this keeps the per-unit divisions below from
				// dividing by zero.
				if (prc.getAmount().compareTo(Number.ZERO) == 0) continue;
				pc++;
				vats.add(prc.getVat());
				// Negated sum of both discounts: price 100 with discounts summing to -10 gives
				// discount 10 and totalPriceWithVat 90.
				Number discount = prc.getItemDiscount().add(prc.getSubtotalDiscount()).negate(); 
				Number totalPriceWithVat = prc.getPrice().subtract(discount);
				// Strips VAT by dividing by (100 + rate) / 100, e.g. 120 at 20 % gives 120 / 1.2 =
				// 100.
				Number totalPriceWithoutVat = totalPriceWithVat.divide(Number.HUNDRED.add(prc.getVat()).divide(Number.HUNDRED));
				// Unit prices divide the line totals by the amount, e.g. 120 and 100 over 4 pieces
				// give 30 and 25.
				Number priceWithVat = totalPriceWithVat.divide(prc.getAmount());
				Number priceWithoutVat = totalPriceWithoutVat.divide(prc.getAmount());

				docTotalPriceWithVat = docTotalPriceWithVat.add(totalPriceWithVat);
				docTotalPriceWithoutVat = docTotalPriceWithoutVat.add(totalPriceWithoutVat);
				docDiscount = docDiscount.add(discount);
				
				sbPolozky.append("        <pohyb id=\"" + pc + "\" pc=\"" + pc + "\" dokladid=\"" + dokladId + "\" plu=\"" + XML.normalize(prc.getCommodityCode()) + "\" nazov=\"" + XML.normalize(prc.getCommodityName()) + "\" ");
				sbPolozky.append("pocet=\"" + XML.normalize(prc.getAmount().toString()) + "\" MJ=\"" + XML.normalize(prc.getCommodityUnit()) + "\" ");
				sbPolozky.append("cenapsdphspolu=\"" + XML.normalize(totalPriceWithVat.toString(2)) + "\" ");
				sbPolozky.append("CenaPSDph=\"" + XML.normalize(priceWithVat.toString(2)) + "\" ");
				sbPolozky.append("CenaPBezDphSpolu=\"" + XML.normalize(totalPriceWithoutVat.toString(2)) + "\" ");
				sbPolozky.append("CenaPBezDph=\"" + XML.normalize(priceWithoutVat.toString(2)) + "\" ");
				sbPolozky.append("Cena=\"" + XML.normalize(prc.getPrice().toString()) + "\" ");
				sbPolozky.append("PDph=\"" + XML.normalize(prc.getVat().toString()) + "\" ");
				// A zero price would make the percentage a division by zero, so "0.00" is written
				// instead; otherwise discount 10 on price 100 gives 10.00.
				if (prc.getPrice().compareTo(Number.ZERO) == 0) {
					sbPolozky.append("PercZlavy=\"0.00\" ");
				} else {
					sbPolozky.append("PercZlavy=\"" + XML.normalize(discount.divide(prc.getPrice()).multiply(Number.HUNDRED).toString(2)) + "\" ");
				}
				sbPolozky.append("zlava=\"" + XML.normalize(discount.toString(2)) + "\" />\n");
			}
			
			sb.append("    <doklad id=\"" + dokladId + "\" vytvorenie=\"" + XML.normalize(currentTime) + "\" zmena=\"" + XML.normalize(currentTime) + "\" operacia=\"V\" ");
			// faktura s hotovostou
			if (shipment) sb.append(" fakturahotovost=\"F\" ");

			// predvolene hodnoty (z konfiguracie)
			String docCode = "VPP";
			// Sales and shipments each take their type prefix from the shopper setup in
			// configuration.
			if (shipment) 
				docCode = ERPSingleton.getConfig().getShopperSetup().getShipmentCodeMkSql(); 
			else 
				docCode = ERPSingleton.getConfig().getShopperSetup().getSellingCodeMkSql();
			
			sb.append("typ=\"" + docCode + XML.normalize(posCode) + "\" pvs=\"V\" CisloPV=\"" + XML.normalize(dokladNumber) + "\" cislo=\"" + XML.normalize(dokladNumber) + "\" ");
			sb.append("sklad=\"" + XML.normalize(sklad) + "\" datum=\"" + XML.normalize(currentDate) + "\" ");
			if (!ERPSingleton.getPos().getCustomer().getId().equals(c.getCustomerId())) sb.append("firmaid=\"" + XML.normalize(c.getCustomerCode()) + "\" ");
			
			String mena = "SKK";
			// Currency is SKK unless the POS is set to euro.
			if (ERPSingleton.getPos().isEuro()) mena = "EUR"; 

			// Fills up to two slots with non-zero VAT rates in the set's iteration order; further
			// rates are dropped and unused slots stay empty.
			String [] pdph = {"", ""};
			Object [] v = vats.toArray();
			int j = 0;
			for (int i = 0; i< v.length; i++) {
				if (v[i] != null && v[i] instanceof Number && ((Number)v[i]).compareTo(Number.ZERO) != 0) {
					pdph[j] = ((Number)v[i]).toString();
					j++;
					if (j >= pdph.length) break;
				}
			}

			sb.append("TovarVydany=\"A\" Prepocitany=\"A\" "); 
			sb.append("CenaPBezDph=\"" + XML.normalize(docTotalPriceWithoutVat.toString(2)) + "\" "); 
			sb.append("CenaPSDph=\"" + XML.normalize(docTotalPriceWithVat.toString(2)) + "\" "); 
			sb.append("HalVyrovnanie=\"0\" ");
			sb.append("Zlava=\"" + XML.normalize(docDiscount.toString(2)) + "\" ");
			sb.append("PDph1=\"" + XML.normalize(pdph[0]) + "\" ");
			sb.append("PDph2=\"" + XML.normalize(pdph[1]) + "\" ");			
			sb.append("mena=\"" + XML.normalize(mena) + "\" CenovaHladina=\"1\" TypCeny=\"3\" datumdodania=\"" + XML.normalize(currentDate) + "\" >\n");
			sb.append("      <pohyby>\n");
			sb.append(sbPolozky);
			sb.append("      </pohyby>\n");
			sb.append("    </doklad>\n");
		}
	}
	
	/**
	 * Delegates unchanged to getPluReportByCustomer, appending the XML to data.
	 */
	public static void generPluReportByCustomerXML(Statement stmt, char type, int level, StringBuilder data) throws Exception {
		getPluReportByCustomer(stmt, type, level, data);
	}
		
	
	
}
