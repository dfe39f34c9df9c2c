/*
 * Prints a list of brokering bills of one type for the business day of a daily closure. `print`
 * fills the same header parameters as the other daily lists, plus the caller's type label. It
 * loads the matching bills through `Bill.getListOfBrokerings` with the numeric type, and `addItem`
 * turns their items into template rows. Rows go to the template as an in-memory collection. The
 * method returns without printing when the list is empty.
 */
package helper.print;

import general.ERPSingleton;

import helper.Bill;
import helper.BillFunctions;
import helper.BillItem;
import helper.BillRefundAssetItem;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

import sk.tallemex.jasperrerport.JasperReport;
import sk.tallemex.pos.data.dao.ClosureDaily;
import sk.tallemex.pos.data.dao.Company;
import sk.tallemex.utils.ConvertUtils;

public class ListOfBrokering
{
	/**
	 * `type` only selects which bills `Bill.getListOfBrokerings` returns, and `typeName` only sets
	 * the printed `brokerings_type` heading. The caller must keep the two consistent. A null
	 * closure does nothing.
	 */
	public static void print(int type, String typeName, ClosureDaily closure, int copy, JFrame owner) throws Exception
	{
		if(closure == null) return;
		
		// The numbered console lines show how far the method got: 1 is start, 2 is header done, 3
		// is bills loaded, 4 is non-empty, 5 is once per bill, 6 is once per copy and 7 is
		// preview.
		System.out.println("ListOfBrokering 1");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("brokerings_type", typeName);
		params.put("pos_date", ConvertUtils.dateToString(closure.getDate(), "dd.MM.yyyy")+"");
		params.put("pos", ERPSingleton.getPos().getPosNumber()+"");
		params.put("pos_name", ERPSingleton.getPos().getPosName()+"");
	
		Company company = ERPSingleton.getCompany();
		params.put("company_name", company.getName()+"");
		params.put("company_address_1", company.getAddress1() == null ? "" : company.getAddress1());
		params.put("company_address_2", company.getAddress2() == null ? "" : company.getAddress2());
		params.put("company_city", company.getCity()+"");
		params.put("company_postal_code", company.getPostalCode() == null ? "" : company.getPostalCode());
		params.put("company_ico", company.getIco()+"");
		params.put("company_icdph", company.getIcdph()+"");
	
		params.put("user_name", ERPSingleton.getUserAccount().getUser().getName()+"");
	
		params.put("open_time", ConvertUtils.dateToString(BillFunctions.getTimeOfFirstParagonForDate(ERPSingleton.getPos(), new java.sql.Date(closure.getDate().getTime())), "dd.MM.yyyy HH:mm:ss")+"");
		params.put("close_time", ConvertUtils.dateToString(closure.getCreationTime(), "dd.MM.yyyy HH:mm:ss")+"");
		System.out.println("ListOfBrokering 2");
		List<Map> dataCollection = new ArrayList<Map>();
		List<Bill> brokerings = Bill.getListOfBrokerings(ERPSingleton.getPos(), closure.getDate(), type);
		// `paragon_count` and `asset_count` are both the number of bills, not rows, because a bill
		// may add zero or several rows.
		params.put("paragon_count", brokerings.size()+"");
		System.out.println("ListOfBrokering 3");
		// An empty list ends the method after the header is built, so no blank report appears.
		if(brokerings.size() == 0)
			return;
		System.out.println("ListOfBrokering 4");
		params.put("asset_count", brokerings.size()+"");
	
		for(int i = 0; i < brokerings.size(); i++) {
			System.out.println("ListOfBrokering 5");
			addItem(dataCollection, brokerings.get(i));
		}
		
		// Direct printing repeats the print job `copy` times. The preview path shows one report.
		if(ERPSingleton.getConfig().isPrintDirectlyToDefaultPrinter())
		{
			for(int i = 0; i < copy; i++) {
				System.out.println("ListOfBrokering 6");
				JasperReport.printJasperReport("print_templates"+File.separator+"moneyac_daily_list_of_brokerings.jasper", params, dataCollection, owner);
			}
		}
		else
			{
			System.out.println("ListOfBrokering 7");
			JasperReport.generJasperReport("print_templates"+File.separator+"moneyac_daily_list_of_brokerings.jasper", params, dataCollection, owner);
			}
	}
	
	/**
	 * Keeps only `BillRefundAssetItem` entries, one row each, so a bill with no such items
	 * contributes nothing. The row keys carry the `asset_` prefix the brokering template reads. A
	 * missing user becomes "unspecified".
	 */
	public static void addItem(List<Map> dataCollection, Bill bill)
	{
		for(int i = 0; i < bill.getItemCount(); i++)
		{
			BillItem item = bill.getAt(i);
			if(item instanceof BillRefundAssetItem)
			{
				Map<String, Object> data = new HashMap<String, Object>();
			
				BillRefundAssetItem asset = (BillRefundAssetItem)item;
			
				data.put("asset_paragon_number", bill.getBillNumber()+"");
				data.put("asset_paragon_time", ConvertUtils.dateToString(bill.getCreationTime(), "dd.MM.yyyy HH:mm:ss")+"");
			
				if(bill.getUser() == null)
					data.put("asset_paragon_teller", "unspecified");
				else
					data.put("asset_paragon_teller", bill.getUser().getName()+"");
				data.put("asset_item", asset.getItemName()+"");
				// The amount string joins the item's VAT-inclusive total from
				// `getRealTotalPriceWithVat(7)`, formatted with `toString(2)`, and the bill's
				// currency code.
				data.put("asset_amount", asset.getRealTotalPriceWithVat(7).toString(2)+" "+bill.getCurrency().getCurrencyCode());
			
				dataCollection.add(data);
			}
		}
	}
}
