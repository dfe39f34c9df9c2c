/*
 * Shows the refund-asset dialog and adds the entered text and price as a refund-asset line to the
 * cash controller's current bill. runDialog resets the dialog to its default values before showing
 * it. addItem is the method that checks and changes the bill.
 */
package ui.controller;

import controller.CashController;

import helper.WorkingBill;
import helper.WorkingBillRefundAssetItem;

import java.util.logging.Logger;

import javax.swing.JFrame;

import localization.Localization;

import sk.tallemex.ui.Controller;

import view.standard.POSRefundAssets;

public class POSRefundAssetsController extends Controller {
	static Logger logger = Logger.getLogger(POSRefundAssetsController.class.toString());
	
	/**
	 * Referencia na rodica vytvarajuceho dialog
	 */
	private JFrame parentFrame;
	
	/**
	 * Referencia na cash controller
	 */
	private CashController cashController;
	
	/**
	 * Konstruktor
	 * @param frame
	 */
	public POSRefundAssetsController(JFrame frame, CashController cashController) {
		super();
		
		this.parentFrame = frame;
		this.cashController = cashController;
		this.dialog = new POSRefundAssets(this, frame);
	}

	@Override
	public boolean runDialog() {
		this.canceled = true;
		
		getDialog().setDefaultValues();


		getDialog().setVisible(true);
		
		if (isSubmitted())
			return true;
		return false;
	}
	
	private POSRefundAssets getDialog() {
		return (POSRefundAssets)dialog;
	}	
	
	
	/**
	 * Prida polozku do aktualnej faktury
	 * @param text
	 * @param price
	 */
	public boolean addItem(String text, String price) {
		try {
			WorkingBill wBill = cashController.getBill();
			// Two cases are refused: a bill that already holds items but is not a refund-asset
			// bill, and a refund-asset bill of a nonzero type that has items.
			if (!wBill.isRefundAsset() && wBill.getItemCount() > 0) {
				cashController.errorByKey("errorMessage.paragon_not_refund_asset");
				return false;
			}
			
			// Ak je nastaveny iny typ vratenia aktiv a paragon uz ma polozky, chyba
			if (wBill.isRefundAsset() && wBill.getRefundAssetType() != 0) {
				if (wBill.getItemCount() > 0) {
					cashController.errorByKey("errorMessage.paragon_not_refund_asset");
					return false;
				}
			}			
			
			// Vo vsetkych pripadoch je nastaveny ako vracanie aktiv
			wBill.setRefundAsset(true);
			// The bill is marked before the price is parsed. A price that fails to parse therefore
			// still leaves the bill marked as refund asset of type 0, with no item added.
			wBill.setRefundAssetType(0);
						
			WorkingBillRefundAssetItem item = new WorkingBillRefundAssetItem();
			item.setMessagePrefix( Localization.getString("refund_asset.paragon.text")+":" );
			item.setItemName(text);
			item.setUnitPriceWithVat(new sk.tallemex.math.Number(price));
			wBill.add(item);

			cashController.billChanged(2);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			cashController.errorByKey("errorMessage.bad_format");
		}
		return false;
	}	
	
}
