/*
 * Builds and prints the daily cash summary for the current POS and one business day. The two
 * public `print` overloads both funnel into the private one. A `ClosureDaily` supplies its date
 * and creation time, which gives a closed-day report. A bare date passes no close time, which
 * gives a running report. The private method fills a parameter map from `ERPSingleton` state and
 * `BillFunctions` aggregates, picks one of two templates, then prints it or opens it.
 */
package helper.print;

import general.ERPSingleton;

import helper.BillFunctions;

import java.io.File;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import localization.Localization;

import sk.tallemex.jasperrerport.JasperReport;
import sk.tallemex.pos.data.dao.ClosureDaily;
import sk.tallemex.pos.data.dao.Company;
import sk.tallemex.utils.ConvertUtils;

public class DailyCash
{
	/**
	 * Uses the closure's creation time as the close time, so the report gets the closed-day title
	 * and a filled `close_time`. A null closure prints nothing.
	 */
	public static void print(ClosureDaily closure, int copy, JFrame owner) throws Exception
	{
		if(closure == null) return;
		
		print(closure.getDate(), copy, closure.getCreationTime(), owner);
	}
	
	/**
	 * Passes a null close time, so the report is titled as a continuous daily cash and
	 * `close_time` is left empty.
	 */
	public static void print(Date date, int copy, JFrame owner) throws Exception
	{
		print(date, copy, null, owner);
	}
	
	/**
	 * A null date returns before any lookup. `copy` only matters when printing directly: 0 or a
	 * negative value prints nothing, while the preview path ignores it.
	 */
	private static void print(Date date, int copy, Timestamp closeTime, JFrame owner) throws Exception
	{
		if(date == null) return;
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pos_date", ConvertUtils.dateToString(date, "dd.MM.yyyy")+"");
		params.put("pos", ERPSingleton.getPos().getPosNumber()+"");
			params.put("pos_name", ERPSingleton.getPos().getPosName()+"");
			// `pos_id` and `cash_date` keep their raw types instead of text, because the template
			// receives a live JDBC connection below and runs its own queries against them.
			params.put("pos_id", ERPSingleton.getPos().getId()); 
			params.put("cash_date", date);
		
		Company company = ERPSingleton.getCompany();
		params.put("company_name", company.getName()+"");
		// Address lines and postal code turn null into "", but fields joined with `+""` (name,
		// city, ico, icdph) show the literal text "null" when unset.
		params.put("company_address_1", company.getAddress1() == null ? "" : company.getAddress1());
		params.put("company_address_2", company.getAddress2() == null ? "" : company.getAddress2());
		params.put("company_city", company.getCity()+"");
		params.put("company_postal_code", company.getPostalCode() == null ? "" : company.getPostalCode());
		params.put("company_ico", company.getIco()+"");
		params.put("company_icdph", company.getIcdph()+"");
		
		params.put("user_name", ERPSingleton.getUserAccount().getUser().getName()+"");
		
		// Open time is the time of the day's first paragon for this POS, not the closure time. The
		// `java.util.Date` is rewrapped as `java.sql.Date` for every `BillFunctions` call.
		params.put("open_time", ConvertUtils.dateToString(BillFunctions.getTimeOfFirstParagonForDate(ERPSingleton.getPos(), new java.sql.Date(date.getTime())), "dd.MM.yyyy HH:mm:ss")+"");
		if(closeTime == null)
		{
			params.put("close_time", "");
			params.put("print_title", Localization.getString("print.continuous_daily_cash_title")+":");
		}
		else
		{
			params.put("close_time", ConvertUtils.dateToString(closeTime, "dd.MM.yyyy HH:mm:ss")+"");
			params.put("print_title", Localization.getString("print.daily_cash_title")+":");
		}
		params.put("paragon_count", BillFunctions.getParagonCount(ERPSingleton.getPos(), new java.sql.Date(date.getTime()))+"");
		
		params.put("daily_amount", BillFunctions.getTotalParagonAmount(ERPSingleton.getPos(), new java.sql.Date(date.getTime())).toString(2)+"");
		params.put("void_amount", BillFunctions.getTotalVoidAmount(ERPSingleton.getPos(), new java.sql.Date(date.getTime())).toString(2)+"");
		// The `getDeposite` flag is false here and true on the next line, giving the plain and the
		// accounted deposit for the same day.
		params.put("deposite", BillFunctions.getDeposite(ERPSingleton.getPos(), new java.sql.Date(date.getTime()), false).toString(2)+"");
		params.put("accounted_deposite", BillFunctions.getDeposite(ERPSingleton.getPos(), new java.sql.Date(date.getTime()), true).toString(2)+"");
		
		
		String template;
		// Configuration decides the layout: the consolidated summary template or the `_2` variant.
		// Both receive the same parameters.
		if(ERPSingleton.getConfig().getStandardSetup().isPrintDailyCashSummaryConsolidated())
			template = "moneyac_daily_cash.jasper";
		else
			template = "moneyac_daily_cash_2.jasper";	
		
		// Direct printing sends the report once per copy to the default printer; otherwise a
		// single generated report is shown, owned by `owner`.
		if(ERPSingleton.getConfig().isPrintDirectlyToDefaultPrinter())
		{
			for(int i = 0; i < copy; i++)
				JasperReport.printJasperReport("print_templates"+File.separator+template, params, ERPSingleton.getJdbcDatabase().getConnection().getConnection(), owner);
		}
		else
			JasperReport.generJasperReport("print_templates"+File.separator+template, params, ERPSingleton.getJdbcDatabase().getConnection().getConnection(), owner);
	}
}
