/*
 * Cart-selling module: claims EAN prefix "20" with the controller and, for such a scan, loads the
 * matching cart bill file into the current working bill, which must exist and be empty. It lists
 * .txt files in the cart directory whose names start with the scanned code, locks them through
 * Bill.getBills, keeps the first and unlocks the rest.
 */
package sk.tallemex.pos.module.cartselling;

import controller.CashController;

import helper.WorkingBill;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

import sk.tallemex.pos.module.AbstractModule;

public class Module extends AbstractModule {

	private String eanPrefix = "20";
	private File workingDir = new File("C:\\kasa\\cart\\");
	
	public Module(CashController controller) {
		super(controller);
	}

	public void registerModule() {
		this.controller.registerEANprefix(this, this.eanPrefix);
	}

	public void unregisterModule() {
		this.controller.unregisterEANprefix(this, this.eanPrefix);
	}

	public boolean consumeEan(String ean) {
		WorkingBill bill = controller.getBill();
		if (bill == null) {
			controller.errorByKey("errorMessage.bill_not_exist");
			return false;			
		}
		// An empty bill is required because a failed load clears the whole working bill.
		if (bill != null && bill.getItemCount() > 0) {
			controller.errorByKey("errorMessage.bill_used");
			return false;
		}

		// Get all bill files matching with given EAN code
		File[] files = workingDir.listFiles(new FilenameFilter() {
      public boolean accept(File dir, String name) {
        if (name.endsWith(".txt") && name.startsWith(ean)) return true;  
        else return false;
      }
    });
		
		List<Bill> billList = Bill.getBills(files);
		
		if (billList.size() == 0) {
			controller.errorByKey("errorMessage.no_cart_sell");
			return false;						
		}
		Bill cartBill;
		if (billList.size() > 1) {
			// TODO: post warning - multiple files companies has the same PLU code
			cartBill = billList.get(0); // select the first found
			for (int i = 1; i < billList.size(); i++) {
				billList.get(i).unlock();
			}
		} else {
			cartBill = billList.get(0);
		}
		
		cartBill = billList.get(0);
		// Success deletes the file and refreshes the screen; failure releases the lock so the same
		// code can be scanned again.
		if (cartBill.addToBill(bill)) {
			cartBill.markAsProcessed();
			controller.clearUserInput();
			controller.billChanged(2);
			return true;
		}
		cartBill.unlock();
		controller.errorByKey("errorMessage.load_from_cart");			
		return false;
	}

	/**
	 * Price display is refused for this prefix.
	 */
	public boolean consumeEanForShowPrice(String ean) {
		controller.errorByKey("errorMessage.bad_operation");
		return false;
	}
}
