/*
 * Prints the list of void (full cancellation) bills on the business day of a daily closure.
 * `print` builds the common header from `ERPSingleton` and the closure, and loads the void bills
 * through `Bill.getListOfVoids`. `addItem` makes one row per void, pairing it with the bill it
 * cancelled. That original bill's payments are attached as a nested list. The rows reach the
 * template as an in-memory collection, and nothing prints when the day has no voids.
 */
package helper.print;

import general.ERPSingleton;

import helper.Bill;
import helper.BillFunctions;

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

public class ListOfVoids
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
		params.put("close_time", ConvertUtils.dateToString(closure.getCreationTime(), "dd.MM.yyyy HH:mm:ss")+"");
		// `paragon_count` is the day's total paragon count from `BillFunctions`, unlike the asset
		// and brokering lists where it equals the list size. The void total goes into `void_count`
		// further down.
		params.put("paragon_count", BillFunctions.getParagonCount(ERPSingleton.getPos(), new java.sql.Date(closure.getDate().getTime()))+"");

		List<Map> dataCollection = new ArrayList<Map>();
		List<Bill> voids = Bill.getListOfVoids(ERPSingleton.getPos(), closure.getDate());
		// Returning here skips printing entirely, even though the header is already built.
		if(voids.size() == 0)
			return;

		params.put("void_count", voids.size()+"");

		for(int i = 0; i < voids.size(); i++)
			addItem(dataCollection, voids.get(i));

		// Direct printing issues one job per copy. Preview ignores `copy` and runs once.
		if(ERPSingleton.getConfig().isPrintDirectlyToDefaultPrinter())
		{
			for(int i = 0; i < copy; i++)
				JasperReport.printJasperReport("print_templates"+File.separator+"moneyac_daily_list_of_voids.jasper", params, dataCollection, owner);
		}
		else
			JasperReport.generJasperReport("print_templates"+File.separator+"moneyac_daily_list_of_voids.jasper", params, dataCollection, owner);
	}

	/**
	 * Each void bill yields exactly one row. The row pairs the void with the original bill from
	 * `getFullCancellationFrom`, which must be non-null since its fields are read straight away.
	 */
	public static void addItem(List<Map> dataCollection, Bill bill)
	{
		Map<String, Object> data = new HashMap<String, Object>();
		Bill origBill = bill.getFullCancellationFrom();
		data.put("original_paragon_number", origBill.getBillNumber()+"");
		data.put("original_paragon_time", ConvertUtils.dateToString(origBill.getCreationTime(), "dd.MM.yyyy HH:mm:ss")+"");
		// Unlike the void teller below, a missing original teller leaves the key out of the map
		// rather than writing "unspecified".
		if(origBill.getUser() != null) 
			data.put("original_paragon_teller", origBill.getUser().getName()+"");
		data.put("original_paragon_amount", origBill.getTotalPrice().toString(2)+" "+origBill.getCurrency().getCurrencyCode());
		data.put("void_paragon_number", bill.getBillNumber()+"");
		data.put("void_paragon_time", ConvertUtils.dateToString(bill.getCreationTime(), "dd.MM.yyyy HH:mm:ss")+"");

		if(bill.getUser() == null)
			data.put("void_paragon_teller", "unspecified");
		else
			data.put("void_paragon_teller", bill.getUser().getName()+"");

		data.put("void_paragon_amount", bill.getTotalPrice().toString(2)+" "+bill.getCurrency().getCurrencyCode());
		// The void reason is stored as returned, not joined with `""`, so a null stays null for
		// the template.
		data.put("void_reason", bill.getReturnCommodityReason());

		// Payments come from the original bill, one map per payment with its type name, amount and
		// the payment type's currency code.
		List<Map> paymentCollection = new ArrayList<Map>();
		for(int i = 0; i < origBill.getPaymentCount(); i++)
		{
			Map<String, Object> payment = new HashMap<String, Object>();		
			payment.put("payment_type", origBill.getPaymentAt(i).getPaymentType().getName()+"");
			payment.put("payment_amount", origBill.getPaymentAt(i).getAmount().toString(2)+"");
			payment.put("payment_currency", origBill.getPaymentAt(i).getPaymentType().getCurrency().getCurrencyCode()+"");
			paymentCollection.add(payment);
		}

		// The original bill's return payment (e.g. change given) is added as an extra payment row
		// only when present and not exactly zero. A zero amount adds no row.
		if(origBill.getReturnPayment() != null && origBill.getReturnPayment().getAmount().compareTo(sk.tallemex.math.Number.ZERO) != 0)
		{
			Map<String, Object> payment = new HashMap<String, Object>();		
			payment.put("payment_type", origBill.getReturnPayment().getPaymentType().getName()+"");
			payment.put("payment_amount", origBill.getReturnPayment().getAmount().toString(2)+"");
			payment.put("payment_currency", origBill.getReturnPayment().getPaymentType().getCurrency().getCurrencyCode()+"");
			paymentCollection.add(payment);			
		}

		// `JasperReport.convertList` wraps the payment maps so the template can iterate them as a
		// nested list inside this row.
		data.put("original_payments", JasperReport.convertList(paymentCollection));
		dataCollection.add(data);
	}
}
