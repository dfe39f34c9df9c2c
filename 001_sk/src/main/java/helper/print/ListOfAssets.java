/*
 * Prints the list of asset refunds recorded on the business day of a daily closure. `print` fills
 * the shared header parameters from `ERPSingleton` and the closure. It fetches that day's asset
 * bills through `Bill.getListOfAssets`, and `addItem` flattens them into rows of maps. These rows
 * are handed to the template as an in-memory data collection rather than a database connection.
 * When the day has no such bills, nothing is printed.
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

public class ListOfAssets
{
	public static void print(ClosureDaily closure, int copy, JFrame owner) throws Exception
	{
		if(closure == null)
			return;
		
		Map<String, Object> params = new HashMap<String, Object>();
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
		// Close time comes from the closure's creation time, while open time above comes from the
		// day's first paragon.
		params.put("close_time", ConvertUtils.dateToString(closure.getCreationTime(), "dd.MM.yyyy HH:mm:ss")+"");
			
		List<Map> dataCollection = new ArrayList<Map>();
		
		List<Bill> assets = Bill.getListOfAssets(ERPSingleton.getPos(), closure.getDate());
		// Both `paragon_count` and `asset_count` hold the number of bills returned, not the number
		// of refund items. One bill can produce several rows.
		params.put("paragon_count", assets.size()+"");
		
		// With no bills the method returns after building the header, so no empty report is
		// printed or shown.
		if(assets.size() == 0)
			return;
		
		params.put("asset_count", assets.size()+"");
		
		for(int i = 0; i < assets.size(); i++)
			addItem(dataCollection, assets.get(i));
		
		// Each direct copy is a separate print job. The preview branch runs once regardless of
		// `copy`.
		if(ERPSingleton.getConfig().isPrintDirectlyToDefaultPrinter())
		{
			for(int i = 0; i < copy; i++)
				JasperReport.printJasperReport("print_templates"+File.separator+"moneyac_daily_list_of_assets.jasper", params, dataCollection, owner);
		}
		else
			JasperReport.generJasperReport("print_templates"+File.separator+"moneyac_daily_list_of_assets.jasper", params, dataCollection, owner);
	}
	
	/**
	 * Adds one row per `BillRefundAssetItem` on the bill and skips other item types. A bill with
	 * no such items adds nothing. Each row repeats the bill's number, time and teller. A bill
	 * without a user gets the teller text "unspecified".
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
				// The amount is the item's total with VAT rendered through `toString(2)`, followed
				// by the bill's currency code, e.g. a value and " EUR" in one string.
				data.put("asset_amount", asset.getRealTotalPriceWithVat(7).toString(2)+" "+bill.getCurrency().getCurrencyCode());
				
				dataCollection.add(data);
			}
		}
	}
}
