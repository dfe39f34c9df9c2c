/*
 * Runs the switch of the POS between SKK and EUR on a SwingWorker thread and reports each step to
 * an EuroConversionDialog. doInBackground updates the in-memory PosSetup from the Euro bean and
 * can first push the new parameters to the fiscal memory through setGlobalParameters. Only when
 * the euro flag actually changes does it rewrite every listed table, both currencies, the payment
 * types and the setup in a single transaction on one Statement. Each publish reaches the dialog
 * through process and append. The Long result is 1 when the work finished or nothing needed
 * converting and 0 when it failed.
 */
package sk.tallemex.pos.conversion;

import general.ERPSingleton;

import helper.PosSetup;
import helper.closure.AssortmentReport;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import localization.Localization;

import org.jdesktop.swingworker.SwingWorker;

import sk.tallemex.fm.GlobalParameterBean;
import sk.tallemex.pos.data.dao.Currency;
import sk.tallemex.pos.setup.controller.MainController;
import sk.tallemex.swing.SwingWorkerListener;
import sk.tallemex.utils.MsgUtils;

public class EuroConversionTask extends SwingWorker<Long, String> implements SwingWorkerListener {
	static Logger logger = Logger.getLogger(AssortmentReport.class.toString());
	private sk.tallemex.pos.setup.bean.Euro euro;
	private MainController controller;
	private EuroConversionDialog dialog;
	
	public EuroConversionTask(sk.tallemex.pos.setup.bean.Euro euro, MainController controller, EuroConversionDialog dialog) {
		this.euro = euro;
		this.controller = controller;
		this.dialog = dialog;
	}

	protected Long doInBackground() throws Exception {
		// Both currency records are loaded before the transaction starts and are saved through
		// stmt only on the conversion path.
		Currency skk = Currency.open(ERPSingleton.getPos().getPosNumber(), "SKK");
		Currency eur = Currency.open(ERPSingleton.getPos().getPosNumber(), "EUR");
		Statement stmt = null;
		try{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			// All table conversions, both currency saves and the setup save share stmt and this
			// one transaction. It is committed only after every step has run and rolled back when
			// one fails.
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			PosSetup setup = ERPSingleton.getPos();
			// The old flag is captured before setEuro so the code below can tell whether the mode
			// really changed.
			boolean wasEuro = setup.isEuro();
			setup.setEuro(euro.isEuro());
			setup.setConvertibleExchangeRate(new sk.tallemex.math.Number(euro.getExchangeRate())); 
			setup.setSellingPriceWithVatPrecision(2);
			// A secondary display currency is set only for a non-zero rate: none in euro mode, EUR
			// otherwise. The conversion path later replaces it with the currency that was left.
			if (setup.getConvertibleExchangeRate() != null &&
					setup.getConvertibleExchangeRate().compareTo(sk.tallemex.math.Number.ZERO) != 0) {
				if(setup.isEuro())
					setup.setSecondaryDisplayedCurrency(null);
				else
					setup.setSecondaryDisplayedCurrency(eur);
			}
			// setGlobalParameters runs only when isSetupFm is true, and it already sees the new
			// euro flag and rate. On failure the singleton gets a freshly constructed PosSetup,
			// dropping the changes above, and the still empty transaction is committed before
			// returning 0.
			if(euro.isSetupFm() && !setGlobalParameters()) {
				ERPSingleton.setPos(new PosSetup(ERPSingleton.getCompany().getIco(), Integer.valueOf(ERPSingleton.getConfig().getPosNumber())));
				ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
				stmt.close();
				return 0L;
			}
			// With the mode unchanged no table is converted and setup.save is not called, so the
			// changed rate and precision stay in memory only.
			if(wasEuro == setup.isEuro()) {
				ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
				stmt.close();
				return 1l;
			}
			boolean reversible = false;
			// reversible is true only when going from euro back to SKK, because reaching this line
			// means the flag changed.
			if(wasEuro) reversible = true;	
			
			// save record_bill
			publish(Localization.getString("service.euro_conversion_table") + " " + "record.bill");
			Euro.convertRecordBill(stmt, setup.getConvertibleExchangeRate(), reversible);
			
			// save record_working_bill
			publish(Localization.getString("service.euro_conversion_table") + " " + "record_working.bill");
			Euro.convertRecordWorkingBill(stmt, setup.getConvertibleExchangeRate(), reversible);
			
			// save record_working_bill_item
			publish(Localization.getString("service.euro_conversion_table") + " " + "record_working.bill_item");
			Euro.convertRecordWorkingBillItem(stmt, setup.getConvertibleExchangeRate(), reversible);
			
			// save record_working_bill_item_discount_other_info
			publish(Localization.getString("service.euro_conversion_table") + " " + "record_working.bill_item_discount_other_info");
			Euro.convertRecordWorkingBillItemDiscountOtherInfo(stmt, setup.getConvertibleExchangeRate(), reversible);
			
			// save record_working_bill_item_other_info
			publish(Localization.getString("service.euro_conversion_table") + " " + "record_working.bill_item_other_info");
			Euro.convertRecordWorkingBillItemOtherInfo(stmt, setup.getConvertibleExchangeRate(), reversible);
			
			// save synchronization_assortment_report
			publish(Localization.getString("service.euro_conversion_table") + " " + "synchronization.assortment_report");
			Euro.convertSynchronizationAssortmentReport(stmt, setup.getConvertibleExchangeRate(), reversible);
			
			// save synchronization_category_report
			publish(Localization.getString("service.euro_conversion_table") + " " + "synchronization.category_report");
			Euro.convertSynchronizationCategoryReport(stmt, setup.getConvertibleExchangeRate(), reversible);

			// save synchronization_order_report
			publish(Localization.getString("service.euro_conversion_table") + " " + "synchronization.order_report");
			Euro.convertSynchronizationOrderReport(stmt, setup.getConvertibleExchangeRate(), reversible);
			
			// save synchronization_plu_report
			publish(Localization.getString("service.euro_conversion_table") + " " + "synchronization.plu_report");
			Euro.convertSynchronizationPluReport(stmt, setup.getConvertibleExchangeRate(), reversible);
			
			// save synchronization_plu_report_by_customer
			publish(Localization.getString("service.euro_conversion_table") + " " + "synchronization.plu_report_by_customer");
			Euro.convertSynchronizationPluReportByCustomer(stmt, setup.getConvertibleExchangeRate(), reversible);
			
			// save user_codes_action_pack_item
			publish(Localization.getString("service.euro_conversion_table") + " " + "user_codes.action_pack_item");
			Euro.convertUserCodesActionPackItem(stmt, setup.getConvertibleExchangeRate(), reversible);
			
			// save user_codes_amount_discount
			publish(Localization.getString("service.euro_conversion_table") + " " + "user_codes.amount_discount");
			Euro.convertUserCodesAmountDiscount(stmt, setup.getConvertibleExchangeRate(), reversible);
			
			// save user_codes_bussiness_partner
			publish(Localization.getString("service.euro_conversion_table") + " " + "user_codes.bussiness_partner");
			Euro.convertUserCodesBussinessPartner(stmt, setup.getConvertibleExchangeRate(), reversible);
			
			// save user_codes_commodity
			publish(Localization.getString("service.euro_conversion_table") + " " + "user_codes.commodity");
			Euro.convertUserCodesCommodity(stmt, setup.getConvertibleExchangeRate(), reversible);
			
			// save user_codes_package
			publish(Localization.getString("service.euro_conversion_table") + " " + "user_codes.package");
			Euro.convertUserCodesPackage(stmt, setup.getConvertibleExchangeRate(), reversible);
			
			// save warehouse_booking
			publish(Localization.getString("service.euro_conversion_table") + " " + "warehouse.booking");
			Euro.convertWarehouseBooking(stmt, setup.getConvertibleExchangeRate(), reversible);
			
			// save warehouse_booking_item
			publish(Localization.getString("service.euro_conversion_table") + " " + "warehouse.booking_item");
			Euro.convertWarehouseBookingItem(stmt, setup.getConvertibleExchangeRate(), reversible);
			
			// save warehouse_commodity_amount
			publish(Localization.getString("service.euro_conversion_table") + " " + "warehouse.commodity_amount");
			Euro.convertWarehouseCommodityAmount(stmt, setup.getConvertibleExchangeRate(), reversible);
			
			// save warehouse_reservation
			publish(Localization.getString("service.euro_conversion_table") + " " + "warehouse.reservation");
			Euro.convertWarehouseReservation(stmt, setup.getConvertibleExchangeRate(), reversible);
			
			// save warehouse_reservation_item
			publish(Localization.getString("service.euro_conversion_table") + " " + "warehouse.reservation_item");
			Euro.convertWarehouseReservationItem(stmt, setup.getConvertibleExchangeRate(), reversible);
			
			// save payment_types
			publish(Localization.getString("service.euro_conversion_payment_types"));
			// In euro mode SKK carries the rate with invert set and EUR has none; otherwise EUR
			// carries the rate without invert. The two currency arguments to convertPaymentType
			// swap order between the branches.
			if(setup.isEuro()) {
				skk.setExchangeRate(setup.getConvertibleExchangeRate());
				skk.setInvert(true);
				eur.setExchangeRate(null);
				skk.save(stmt);
				eur.save(stmt);
				setup.setPaymentType(
						Euro.convertPaymentType(stmt, setup.getConvertibleExchangeRate(), reversible, eur, skk, setup.getPaymentType()));
				setup.setSecondaryDisplayedCurrency(skk);
			} else {
				skk.setExchangeRate(null);
				eur.setExchangeRate(setup.getConvertibleExchangeRate());
				eur.setInvert(false);
				skk.save(stmt);
				eur.save(stmt);
				setup.setPaymentType(
						Euro.convertPaymentType(stmt, setup.getConvertibleExchangeRate(), reversible, skk, eur, setup.getPaymentType()));
				setup.setSecondaryDisplayedCurrency(eur);
			}
			
			// save configuration
			publish(Localization.getString("service.euro_conversion_setup"));
			// The 0.01 coin rounding is written only when switching to euro; the reverse switch
			// leaves those config values unchanged.
			if(setup.isEuro()) {
				ERPSingleton.getConfig().setRelativeDiscountCoinRound(0.01f);
				ERPSingleton.getConfig().setTotalParagonPriceCoinRound(0.01f);
				ERPSingleton.getConfig().store();
			}
			
			// save setup
			setup.setSellingPriceWithVatPrecision(2);
			setup.save(stmt);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();		

			// An empty final publish makes append close the last table line with " ... Ok" without
			// starting a new one.
			publish("");
			MsgUtils.info(Localization.getString("service.euro_conversion_ok"), dialog);
		} catch(Exception e) {
			logger.log(Level.SEVERE, "", e);
			if(stmt != null) {
				try {
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
					stmt.close();
				} catch (SQLException e1) {
					logger.log(Level.SEVERE, "", e1);
				}
			}
			MsgUtils.error(e.getMessage());
			ERPSingleton.setPos(new PosSetup(ERPSingleton.getCompany().getIco(), Integer.valueOf(ERPSingleton.getConfig().getPosNumber())));
			return 0L;
		}
		return 1l;
	}
	
	/**
	 * Publish calls can arrive batched, and only the newest text is appended, so intermediate
	 * table names may never appear in the dialog.
	 */
	protected void process(java.util.List<String> status){
		dialog.append(status.get(status.size()-1));
	}

	/**
	 * Both SwingWorkerListener callbacks do nothing; text reaches the dialog only through publish
	 * and process.
	 */
	public void publishText(String txt) {
	}

	public void setProgressValue(int proc) {
	}
	
	/**
	 * Holding the lock on the FM object keeps other code that synchronizes on it out while the
	 * parameters are written and the report printed. The bean is filled from the current setup and
	 * company data, and dph is false when icdph is blank.
	 */
	public boolean setGlobalParameters() {
		synchronized(ERPSingleton.getFM()) {
			GlobalParameterBean bean = new GlobalParameterBean();
			bean.setIcdph(ERPSingleton.getPos().getCompany().getIcdph());
			if(ERPSingleton.getPos().getCompany().getIcdph().trim().equals("")) bean.setDph(false);
			else bean.setDph(true);
			bean.setDic(ERPSingleton.getPos().getCompany().getDic());
			bean.setIco(ERPSingleton.getPos().getCompany().getIco());
			bean.setDkp(ERPSingleton.getPos().getDkp());
			bean.setEuro(ERPSingleton.getPos().isEuro());
			bean.setEuroExchangeRate(ERPSingleton.getPos().getConvertibleExchangeRate());
			publish(Localization.getString("service.euro_conversion_fm"));
			StringBuilder log = new StringBuilder(); 
			try {	
				Long status = ERPSingleton.getFM().setGlobalParameters(bean, log);
				// A status that isFmOk rejects or an exception returns false and aborts the
				// caller, and the log is shown only on the status path.
				if(ERPSingleton.getFM().isFmOk(status)) {
				} else {
				    MsgUtils.showLog(log, dialog);
					return false;
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
				MsgUtils.error(e.getMessage(), dialog);
				return false;
			}
			MsgUtils.showLog(log, dialog);
			// A failed service report does not undo the parameter write.
			// UnsupportedOperationException is ignored, other errors are only reported, and true
			// is still returned.
			try {
				ERPSingleton.getFM().printServiceReport();
			} catch (UnsupportedOperationException e){
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
				MsgUtils.error(e.getMessage(), dialog);
			}
			return true;
		}
	}

}
