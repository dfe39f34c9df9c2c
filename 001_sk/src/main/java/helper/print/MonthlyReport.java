/*
 * Prints a period summary on the fiscal device. It gathers receipt counts and totals through
 * BillFunctions, plus two lines for each row of a payment query, then opens an internal document
 * on the device, prints the lines in order and closes it. Query errors propagate to the caller. A
 * bad device status cancels through FM.cancelParagon and stops printing, while exceptions thrown
 * during printing are only logged.
 */
package helper.print;

import general.ERPSingleton;

import helper.BillFunctions;
import helper.FM;

import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import localization.Localization;

import sk.tallemex.pos.data.db.controller.Payment;

public class MonthlyReport {

	static Logger logger = Logger.getLogger(MonthlyReport.class.toString());

	public static void print(Date from, Date to) throws Exception{
		
		// Holding the device object's lock keeps building and printing from interleaving with
		// other code synchronized on the same object.
		synchronized (ERPSingleton.getFM()) {
			List<String> doc = new ArrayList<String>();
			
	    	// Four or more M letters give the full month name, so the title shows only the month
	    	// and year of from.
	    	SimpleDateFormat sdf = new SimpleDateFormat("MMMMMMMMM yyyy");
	    	doc.add(Localization.getString("FM.monthly_report.title")+ " " + sdf.format(from));
	    	doc.add("");
	    	
	    	int paragonCount = BillFunctions.getParagonCount(ERPSingleton.getPos(),
	    			new java.sql.Date(from.getTime()),new java.sql.Date(to.getTime()));
	    	sk.tallemex.math.Number totalParagonAmount = BillFunctions.getTotalParagonAmount(ERPSingleton.getPos(), 
    				new java.sql.Date(from.getTime()),new java.sql.Date(to.getTime()));
	    	sk.tallemex.math.Number totalVoidAmount = BillFunctions.getTotalVoidAmount(ERPSingleton.getPos(),
	    				new java.sql.Date(from.getTime()),new java.sql.Date(to.getTime()));
	    	sk.tallemex.math.Number deposite = BillFunctions.getDeposite(ERPSingleton.getPos(), 
    				new java.sql.Date(from.getTime()),new java.sql.Date(to.getTime()), false);
	    	sk.tallemex.math.Number accountedDeposite = BillFunctions.getDeposite(ERPSingleton.getPos(), 
    				new java.sql.Date(from.getTime()),new java.sql.Date(to.getTime()), true);
	    	
	    	
	    	// The label is padded to 25 characters and the value right-aligned in 14, so each line
	    	// is 40 characters wide: a value of 123 gets 11 leading spaces.
	    	doc.add(String.format("%1$-25s %2$14s",Localization.getString("FM.monthly_report.paragon_count"), paragonCount+"") );
	    	doc.add(String.format("%1$-25s %2$14s",Localization.getString("FM.monthly_report.total_paragon_amount"), totalParagonAmount.toString(2)) );
	    	doc.add(String.format("%1$-25s %2$14s",Localization.getString("FM.monthly_report.total_void_amount"), totalVoidAmount.toString(2)) );
	    	doc.add(String.format("%1$-25s %2$14s",Localization.getString("FM.monthly_report.deposite"), deposite.toString(2)) );
	    	doc.add(String.format("%1$-25s %2$14s",Localization.getString("FM.monthly_report.accounted_deposite"), accountedDeposite.toString(2)) );
	    	doc.add("");
	    	
	    	doc.add(Localization.getString("FM.monthly_report.payments"));
	    	String sql = Payment.getQueryListOfPaymentForDay(ERPSingleton.getPos().getId(), 
        			new java.sql.Date(from.getTime()),new java.sql.Date(to.getTime()));
        	Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
    		try {
    		ResultSet rs = stmt.executeQuery(sql);
    		
    		while (rs.next()) {
    			// Keeps the same 40-character width: name in 23, amount right-aligned in 12,
    			// currency code in 3, with single spaces between them.
    			String p =String.format("%1$-23s %2$12s %3$-3s",rs.getString("name"),new sk.tallemex.math.Number(rs.getString("amount")).toString(2),rs.getString("currency_code") ); 
    			doc.add(p);
    			// The localized label becomes part of the format string, and pocet is
    			// right-aligned in 10 characters inside the parentheses.
    			p = String.format("("+Localization.getString("FM.monthly_report.paragon_count")+"%1$10s )", rs.getString("pocet"));
    			doc.add(p);
            }
    		rs.close();
    		} finally {
    			stmt.close();
    		}
    		
    		try{
    			
    			long status =0 ;

    			// A non-ok status after opening, or after any line, cancels with the device's
    			// error message and returns before closeInternalDocument is called.
    			status = ERPSingleton.getFM().openInternalDocument();
                if (ERPSingleton.getFM().isFmOk(status) == false) {
                	FM.cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                	return;
                }
                for (int i = 0; i < doc.size(); i++) {
                	status = ERPSingleton.getFM().printInternalDocumentText(doc.get(i));
                    if (ERPSingleton.getFM().isFmOk(status) == false) {
                    	FM.cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                        return;
                    }
                }
                ERPSingleton.getFM().closeInternalDocument(new StringBuilder());

			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
			return;
		}
	}
	
}
