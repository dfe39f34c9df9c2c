/*
 * Reads one cart bill file, turns its text lines into tagged item records and can copy the sale,
 * void and return records into a working bill. getBills claims each candidate file by creating a
 * lock file beside it and returns only bills with records, still locked. Whoever receives a Bill
 * must end with markAsProcessed, which deletes file and lock, or unlock, which deletes only the
 * lock and leaves the file for a later scan.
 */
package sk.tallemex.pos.module.cartselling;

import helper.Commodity;
import helper.WorkingBill;
import helper.WorkingBillCommodityItem;

import holder.ConcreteCommodity;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.BillItem;

public class Bill {

	private File file = null;
	private File lockFile = null;
	/**
	 * Sale, void and return records hold tag, PLU, name, unit price, one unparsed text field and
	 * amount; discount records hold tag, one text field and two numbers.
	 */
	private List<Object[]> items = new ArrayList<Object[]>();
	
	public Bill(File file,File lockFile) {
		this.file = file;
		this.lockFile = lockFile;
		List<String> lines = new ArrayList<String>();
		try
    {
      // Open the bill file
      FileInputStream fstream = new FileInputStream(file);
      // Get the object of DataInputStream
      DataInputStream in = new DataInputStream(fstream);
      BufferedReader br = new BufferedReader(new InputStreamReader(in));
      String strLine;
      //Read File Line By Line
      while ((strLine = br.readLine()) != null)
      {
      	lines.add(strLine);
      }
      //Close the input stream
      in.close();
    }catch (Exception e){
      System.err.println("Error: " + e.getMessage());
      // A read error leaves no lines, so the bill has no records and getBills releases its lock.
      lines.clear();
    }
		
		for (int i=0; i<lines.size(); i++) {
			String line = lines.get(i);
			String lineUpper = line.toUpperCase();
			if (
				lineUpper.startsWith("PARAGONBEGIN") ||
				lineUpper.startsWith("PARAGONEND") ||	
				lineUpper.startsWith("PAYMENT")
			) {
				// Skip these lines
			} else if (lineUpper.startsWith("ITEMSALE")) {
				// Item records take their PLU from the line before; an ITEMSALE on the first line
				// asks for index -1 and throws, which getBills catches by dropping the lock.
				String lineBefore = lines.get(i-1);
				String lineBeforeUpper = lineBefore.toUpperCase();
				if (lineBeforeUpper.startsWith("FREEID")) {
					// Takes the text after the first "PLU:" marker, e.g. "FREEID...PLU:1234" gives
					// "1234"; a line without the marker throws.
					String plu = lineBefore.split("PLU:")[1];
					// Skips the 8-letter keyword and one separator, then splits on commas with
					// param[0] unused, e.g. "ITEMSALE:x,Cola,1.20,y,2" gives name Cola, price 1.20
					// and amount 2.
					String[] param = line.substring(9).split(",");
					items.add(new Object[]{
						"IS",
						plu,
						param[1],
						new Number(param[2]),
						param[3],
						new Number(param[4])
					});										
				} else { // bad format => skip all records
					// One record without its FREEID line discards everything read so far, so the
					// whole file counts as empty.
					items.clear();
					return;
				}
			} else if (lineUpper.startsWith("ITEMVOID")) {
				String lineBefore = lines.get(i-1);
				String lineBeforeUpper = lineBefore.toUpperCase();
				if (lineBeforeUpper.startsWith("FREEID")) {
					String plu = lineBefore.split("PLU:")[1];
					String[] param = line.substring(9).split(",");
					items.add(new Object[]{
						"IV",
						plu,
						param[1],
						new Number(param[2]),
						param[3],
						new Number(param[4])
					});										
				} else { // bad format => skip all records
					items.clear();
					return;
				}
			} else if (lineUpper.startsWith("ITEMRETURN")) {
				String lineBefore = lines.get(i-1);
				String lineBeforeUpper = lineBefore.toUpperCase();
				if (lineBeforeUpper.startsWith("FREEID")) {
					String plu = lineBefore.split("PLU:")[1];
					String[] param = line.substring(11).split(",");
					items.add(new Object[]{
						"IR",
						plu,
						param[1],
						new Number(param[2]),
						param[3],
						new Number(param[4])
					});										
				} else { // bad format => skip all records
					items.clear();
					return;
				}
			} else if (lineUpper.startsWith("ITEMDISCOUNT")) {
				String[] param = line.substring(13).split(",");
				items.add(new Object[]{
					"ID",
					param[1],
					new Number(param[2]),
					new Number(param[3])
				});										
			}
		}
	}
	
	public void unlock() {
		this.lockFile.delete();
	}
	public void markAsProcessed() {
		// The loaded bill file is removed before its lock, so no later scan can take it again.
		this.file.delete();
		this.lockFile.delete();
	}
	
	/**
	 * Adds sale, void and return records in order as commodity items with the matching action
	 * type, using the record's amount, name and unit price and a commodity built from its PLU;
	 * other tags are passed over. Returns false if any step throws.
	 */
	public boolean addToBill(WorkingBill bill) {
		try {
			for (int i=0; i<items.size(); i++) {
				Object[] p = items.get(i);
				
				if (((String)p[0]).equals("IS")) {
					WorkingBillCommodityItem wItem = new WorkingBillCommodityItem();
					
			    wItem.setActionType(BillItem.BILL_ITEM_COMMODITY_SELL);
			    wItem.setAmount((Number)p[5]);
			    wItem.setItemName((String)p[2]);
			    wItem.setUnitPriceWithVat((Number)p[3]);
			    wItem.setCommodity(
			    	new ConcreteCommodity(
			    		null,
			    		new Commodity((String)p[1],0,0),
			    		null
			    	) 
			    );		    
			    bill.add(wItem);					
				} else if (((String)p[0]).equals("IV")) {
					WorkingBillCommodityItem wItem = new WorkingBillCommodityItem();
					
			    wItem.setActionType(BillItem.BILL_ITEM_COMMODITY_ANNULMENT);
			    wItem.setAmount((Number)p[5]);
			    wItem.setItemName((String)p[2]);
			    wItem.setUnitPriceWithVat((Number)p[3]);
			    wItem.setCommodity(
			    	new ConcreteCommodity(
			    		null,
			    		new Commodity((String)p[1],0,0),
			    		null
			    	) 
			    );		    
			    bill.add(wItem);					
				} else if (((String)p[0]).equals("IR")) {
					WorkingBillCommodityItem wItem = new WorkingBillCommodityItem();
					
			    wItem.setActionType(BillItem.BILL_ITEM_COMMODITY_RETURN);
			    wItem.setAmount((Number)p[5]);
			    wItem.setItemName((String)p[2]);
			    wItem.setUnitPriceWithVat((Number)p[3]);
			    wItem.setCommodity(
			    	new ConcreteCommodity(
			    		null,
			    		new Commodity((String)p[1],0,0),
			    		null
			    	) 
			    );		    
			    bill.add(wItem);					
				}
			}
		} catch (Exception e) {
			// A failure clears the whole working bill, not only items added here; Module calls
			// this only on a bill with no items.
			bill.removeAll();
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static List<Bill> getBills(File[] files) {
		List<Bill> bills = new ArrayList<Bill>();
		// Missing or unreadable working directory => no bills
		if (files == null) return bills;
		// Go through list and lock each file
		for (int i=0; i<files.length; i++) {
			String filename = files[i].getAbsolutePath();
			// The lock name is the absolute path with its last character replaced by "$", e.g.
			// "C:\kasa\cart\20123.txt" becomes "C:\kasa\cart\20123.tx$".
			File lockFile = new File(filename.substring(0, filename.length()-1)+"$");
			if (lockFile.exists()) continue; // $ file exists = file is locked, so skip it
			try {
				// createNewFile returns false when the lock appeared after the exists check, so
				// only one caller claims the file.
				if (lockFile.createNewFile()) {
					Bill bill;
					try {
						bill = new Bill(files[i], lockFile);
					} catch (RuntimeException e) {
						lockFile.delete();
						continue;
					}
					// Bills without records are unlocked at once; returned bills stay locked for
					// the caller.
					if (bill.items.size()>0) {
						bills.add(bill);
					} else {
						bill.unlock();
					}
				}
  		} catch (IOException e) {;}
  	}
  	return bills;		
	}
	
}
