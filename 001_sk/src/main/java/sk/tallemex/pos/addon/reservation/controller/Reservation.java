/*
 * Controls the point-of-sale reservation add-on: it builds the list, new-reservation, date and
 * per-commodity dialogs along with their table models, and the dialogs call back into this object.
 * Saving a new reservation splits the commodity sell items of the current working bill into one
 * reservation per warehouse. Each one is saved and printed through the synchronizer's reservation
 * bridge, and customer-number locks are kept in step as the customer changes. The list side
 * filters reservations by this POS's source id, deletes them, moves their valid-to date, and turns
 * a reservation back into bill items while releasing the reserved amounts.
 * showReservationNewDialog must run before the customer methods, because it creates the bean they
 * use. showReservationListDialog must run before registerReservation, because it stores the cash
 * controller.
 */
package sk.tallemex.pos.addon.reservation.controller;

import controller.CashController;

import general.ERPSingleton;

import helper.Commodity;
import helper.Dealer;
import helper.FM;
import helper.UserAccount;
import helper.WorkingBill;
import helper.WorkingBillCommodityItem;

import holder.ConcreteCommodity;

import java.awt.Color;
import java.awt.Frame;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import localization.Localization;

import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.ConditionalHighlighter;
import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.decorator.CompoundHighlighter;

import sk.tallemex.math.Number;
import sk.tallemex.pos.addon.reservation.bean.ReservationItem;
import sk.tallemex.pos.addon.reservation.view.ReservationDate;
import sk.tallemex.pos.addon.reservation.view.ReservationForCommodity;
import sk.tallemex.pos.addon.reservation.view.ReservationForCommodityModel;
import sk.tallemex.pos.addon.reservation.view.ReservationItemModel;
import sk.tallemex.pos.addon.reservation.view.ReservationList;
import sk.tallemex.pos.addon.reservation.view.ReservationModel;
import sk.tallemex.pos.addon.reservation.view.ReservationNew;
import sk.tallemex.pos.data.dao.BussinessPartner;
import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.pos.data.dao.WorkingBillItem;
import sk.tallemex.utils.MsgUtils;

/**
 * This class is controller for operation around reservation
 *
 */
public class Reservation {
	static Logger logger = Logger.getLogger (Reservation.class.toString ());
	/**
	 * The list and new dialogs get this controller so their actions call back into it; the date
	 * and commodity dialogs do not.
	 */
	private ReservationList  reservationList;
	private ReservationNew reservationNew;
	private ReservationDate reservationDate;
	private ReservationForCommodity reservationForCommodity;
	private ReservationModel reservationModel = new ReservationModel();
	private ReservationItemModel reservationItemModel = new ReservationItemModel();
	private ReservationForCommodityModel reservationForCommodityModel = new ReservationForCommodityModel();
	private Customer customerController;
	/**
	 * Starts true, so the list first shows only reservations whose source equals posId.
	 */
	private boolean showOnlyOwnReservation = true;
	/**
	 * Stays null until showReservationNewDialog creates it; selectCustomer, unlockCustomer,
	 * newCustomerNumber, reservation, cancelNewReservation and customerNumberAction all read it.
	 */
	private sk.tallemex.pos.addon.reservation.bean.Reservation reservationBean = null;
	private String posId;
	/**
	 * Set by both dialog entry points, so it is the bill of whichever dialog opened last.
	 */
	private WorkingBill bill;
	/**
	 * Set only by showReservationListDialog; registerReservation needs it to add items to the
	 * bill.
	 */
	private CashController cashController;
	/**
	 * Set only by showReservationNewDialog and used as the referent code of each saved
	 * reservation.
	 */
	private UserAccount account;
	/**
	 * Read by showReservationNewDialog after its dialog closes; only a complete save sets it to
	 * false.
	 */
	private boolean reservationNewCancel = true;

	public Reservation (Frame parentFrame) {
		reservationList = new ReservationList (parentFrame, true, this);
		reservationNew = new ReservationNew (parentFrame, true, this);
		reservationForCommodity = new ReservationForCommodity (parentFrame, false, this);
		reservationDate = new ReservationDate (parentFrame, true);
		customerController = new Customer (parentFrame);

		// Builds the source id as "POS" plus the POS number left-padded with zeros to five
		// characters, so number 12 becomes "   12", then "00012", giving "POS00012". A longer
		// number is not cut.
		posId = new StringBuilder ("POS").append (String.format ("%1$5s", ERPSingleton.getPos ().getPosNumber ()).replace (' ', '0')).toString ();		
	}
	
	/**
	 * Show reservation list dialog
	 * @param cashController 
	 * @param bill
	 * @return
	 */
	public boolean showReservationListDialog (CashController cashController, WorkingBill bill) {
		this.cashController = cashController;
		this.bill = bill;
		// The checkbox is synced to the stored flag, so the filter choice survives between
		// openings of the list.
		reservationList.setOnlyOwn (showOnlyOwnReservation);
		// Passing null empties the item table, so items from an earlier selection are not shown
		// while no reservation is selected.
		showItems (null);
		reloadReservation ();
		reservationList.setVisible (true);
		// The result is always false whatever happens in the dialog.
		return false;
	}

	public ReservationModel getReservationModel () {
		return reservationModel;
	}

	public ReservationItemModel getReservationItemModel () {
		return reservationItemModel;
	}

	public ReservationForCommodityModel getReservationForCommodityModel () {
		return reservationForCommodityModel;
	}

	/**
	 * @param value if true, show only own reservation
	 */
	public void showOnlyOwn (boolean value) {
		this.showOnlyOwnReservation = value;
		// Reloads right away, so the table follows the new filter without reopening the dialog.
		reloadReservation ();
	}
	
	private void reloadReservation () {
		StringBuilder cond = new StringBuilder ();
		// With the filter on, the condition becomes " AND R.Zdroj='POS00012'" for the example id.
		// With it off, the empty string is passed and no source filter is added.
		if (showOnlyOwnReservation) {
			cond.append (new StringBuilder (" AND R.Zdroj='").append (posId).append ("'").toString ());
		}
		reservationModel.setQuery (cond.toString ());
		reservationModel.reload ();
	}

	/**
	 * @return Highligters for reservation table
	 */
	public CompoundHighlighter getReservationHighlighters () {
		// A single conditional highlighter with test and highlight columns of -1 acts on every
		// column. It paints rows that the model reports as past their reservation with an orange
		// background and a red foreground.
		return new CompoundHighlighter(
                new Highlighter [] { 
                    new ConditionalHighlighter (Color.ORANGE, Color.RED, -1, -1) {
                        @Override
                        protected boolean test (ComponentAdapter adapter) {
                        	return reservationModel.isAfterReservation (adapter.row);
                        }
                    }
                }
            );
	}

	/**
	 * Show Items from reservation
	 * @param x
	 */
	public void showItems (Object [] x) {
		// Null means no reservation is selected. Otherwise element 1 of the row is the reservation
		// number used in the item query.
		if (x == null) {
			reservationItemModel.clear ();
		} else {
			StringBuilder cond = new StringBuilder ();
			cond.append (new StringBuilder (" AND R.Rezervacia='").append (x [1]).append ("'").toString ());
			reservationItemModel.setQuery (cond.toString ());
			reservationItemModel.reload ();
		}
	}

	/**
	 * Show new reservation dialog
	 * @param account
	 * @param bill
	 * @return
	 */
	public boolean showReservationNewDialog (UserAccount account, WorkingBill bill) {
		this.bill = bill;
		this.account = account;
		// Reset to true before opening, so closing the dialog any way other than a complete save
		// makes the method return false.
		reservationNewCancel = true;
		// A fresh bean each time, so customer data and numbers from an earlier reservation are not
		// carried over.
		reservationBean = new sk.tallemex.pos.addon.reservation.bean.Reservation ();
		reservationNew.setBean (reservationBean);
		reservationNew.setVisible (true);
		return !reservationNewCancel;
	}

	public boolean selectCustomer () {
		try {
			// If the customer list is closed without a choice, nothing changes and no lock is
			// touched.
			if (!customerController.showCustomerListDialog ())
				return false;
			// Before the bean takes the chosen customer, the lock on the current registration
			// number is released with false, but only when a number is present. If the release
			// fails, the old customer stays in the bean.
			if (!(reservationBean.getCustomerRegNumber ()==null || reservationBean.getCustomerRegNumber ().equals (""))) {
				if (!((sk.tallemex.pos.addon.reservation.Reservation)ERPSingleton.getSynchronizer ()).getReservationBridge ().lockCustomer (
						ERPSingleton.getCompany ().getIco (), 
						reservationBean.getCustomerRegNumber (), 
						false
					)
				) {
					MsgUtils.info ("LOCK PROBLEM", reservationNew);
					return false;
				}
			}

			reservationBean.setCustomer (customerController.getSelectedCustomer ());
			return true;
		} catch (Exception e) {
    		logger.log (Level.SEVERE, e.getMessage (), e);
			MsgUtils.error (e.getMessage (), reservationNew);
			return false;
		}
	}

	/**
	 * Calls the bridge with true for the current registration number and clears the bean's locked
	 * flag only on success. Any exception is logged, shown and turned into false.
	 */
	public boolean unlockCustomer () {
		try {
			if (!((sk.tallemex.pos.addon.reservation.Reservation)ERPSingleton.getSynchronizer ()).getReservationBridge ().lockCustomer (
					ERPSingleton.getCompany ().getIco (), 
					reservationBean.getCustomerRegNumber (), 
					true
				)
			) {
				MsgUtils.info ("LOCK PROBLEM", reservationNew);
				return false;
			}
			reservationBean.setCustomerLocked (false);
			return true;
		} catch (Exception e) {
    		logger.log (Level.SEVERE, e.getMessage (), e);
			MsgUtils.error (e.getMessage (), reservationNew);
			return false;
		}
	}
	
	public boolean newCustomerNumber () {
		try {
			// The new number is fetched first, so a bridge error leaves the bean unchanged.
			String number = ((sk.tallemex.pos.addon.reservation.Reservation)ERPSingleton.getSynchronizer ()).getReservationBridge ().createNewCustomerNumber (
					ERPSingleton.getCompany ().getIco (), 
					"POS"
			);

			// Same release as in selectCustomer: the lock on the previous number is given back
			// before it is replaced, and a failure keeps the old number.
			if (!(reservationBean.getCustomerRegNumber()==null || reservationBean.getCustomerRegNumber ().equals (""))) {
				if (!((sk.tallemex.pos.addon.reservation.Reservation)ERPSingleton.getSynchronizer ()).getReservationBridge ().lockCustomer (
						ERPSingleton.getCompany ().getIco (), 
						reservationBean.getCustomerRegNumber (), 
						false
					)
				) {
					MsgUtils.info ("LOCK PROBLEM", reservationNew);
					return false;
				}
			}

			reservationBean.setCustomerRegNumber (number);
			// The old number is set equal to the new one, so a later customerNumberAction sees no
			// change and skips its lock calls.
			reservationBean.setOldCustomerNumber (number);
			reservationBean.setCustomerLocked (false);
			return true;
		} catch (Exception e) {
    		logger.log (Level.SEVERE, e.getMessage (), e);
			MsgUtils.error (e.getMessage (), reservationNew);
			return false;
		}
	}

	public void reservation () {
		// The valid-to date must be strictly later than the creation date; equal dates fall to the
		// warning at the end and move focus to field 1.
		if (reservationBean.getReservedTo ().compareTo (reservationBean.getReservationDate ()) > 0) {
			if (reservationBean.getCustomerRegNumber ().trim ().equals ("")) {
				MsgUtils.warning (Localization.getString ("errorMessage.addon.reservation.need_customer_reg_number"), reservationNew);
				reservationNew.setFocus (2);
			} else
			if (reservationBean.getCustomerName1 ().trim ().equals ("")) {
				MsgUtils.warning (Localization.getString ("errorMessage.addon.reservation.need_customer_name"), reservationNew);
				reservationNew.setFocus (2);
			} else
			if ((reservationBean.getCustomerTelephone () == null || reservationBean.getCustomerTelephone ().trim ().equals ("")) &&
				(reservationBean.getCustomerEmail () == null || reservationBean.getCustomerEmail ().trim ().equals (""))
			) {
				MsgUtils.warning (Localization.getString ("errorMessage.addon.reservation.need_customer_contact"), reservationNew);
				reservationNew.setFocus (3);
			} else {
				// Keyed by warehouse code, so sell items from two warehouses produce two
				// reservations that share the customer data and dates.
				Map <String, sk.tallemex.pos.addon.reservation.bean.Reservation> r = new HashMap<String, sk.tallemex.pos.addon.reservation.bean.Reservation> ();
				for (int i = 0; i < bill.getItemCount (); i++) {
					// Only commodity items whose action type is a sell can be reserved. Any other
					// item aborts the whole save before anything is sent, and the warning shows
					// the item's 1-based position, so the third bill item shows "[3]".
					if (bill.getAt (i) instanceof WorkingBillCommodityItem && bill.getAt (i).getActionType ().equals (WorkingBillItem.BILL_ITEM_COMMODITY_SELL)) {
						WorkingBillCommodityItem item = (WorkingBillCommodityItem)bill.getAt (i);
						String warehouse = item.getCommodity ().getWarehouseCode ();
						sk.tallemex.pos.addon.reservation.bean.Reservation reservation;
						if (r.containsKey (warehouse)) {
							reservation = r.get (warehouse);
						} else {
							// A new warehouse's reservation copies every customer field, both
							// dates, the user code and posId as owner from the dialog bean.
							reservation = new sk.tallemex.pos.addon.reservation.bean.Reservation ();

							reservation.setReferentCode (account.getUserCode ());
							reservation.setCustomerAddress (reservationBean.getCustomerAddress ());
							reservation.setCustomerCity (reservationBean.getCustomerCity ());
							reservation.setCustomerCountry (reservationBean.getCustomerCountry ());
							reservation.setCustomerEmail (reservationBean.getCustomerEmail ());
							reservation.setCustomerName1 (reservationBean.getCustomerName1 ());
							reservation.setCustomerName2 (reservationBean.getCustomerName2 ());
							reservation.setCustomerPostalCode (reservationBean.getCustomerPostalCode ());
							reservation.setCustomerRegNumber (reservationBean.getCustomerRegNumber ());
							reservation.setCustomerTelephone (reservationBean.getCustomerTelephone ());
							reservation.setReservationDate (reservationBean.getReservationDate ());
							reservation.setReservedTo (reservationBean.getReservedTo ());
							reservation.setWarehouse (warehouse);
							reservation.setOwner (posId);

							r.put (warehouse, reservation);
						}

						ReservationItem rItem = new ReservationItem ();
						// Looks for an item with the same commodity code already in this
						// warehouse's reservation. If none is found, the fresh item is used.
						for (int j = 0; j < reservation.getItemCount (); j++) {
							if (reservation.getItem (j).getCommodityCode ().equals (item.getCommodityCode ())) {
								rItem = reservation.getItem (j);
								break;
							}
						}
						
						Number unitPriceWithVat = item.getUnitPriceWithVat ();
						// Repeated lines of one commodity are merged with an amount-weighted
						// price. With 2 held at 10 and 3 more at 15, the price becomes (15·3 +
						// 2·10) / (2 + 3) = 65 / 5 = 13. The weighting runs only when the held
						// amount is not zero.
						if (rItem.getAmount ().compareTo (Number.ZERO) != 0) {
							unitPriceWithVat = (unitPriceWithVat.multiply (item.getAmount ())).add (rItem.getAmount ().multiply (rItem.getPriceWithVat ())).divide (rItem.getAmount ().add (item.getAmount ()));
						}

						rItem.setAmount (rItem.getAmount ().add (item.getAmount ()));
						rItem.setCommodityCode (item.getCommodityCode ());
						rItem.setCommodityName (item.getCommodityName ());
						rItem.setPriceWithVat (unitPriceWithVat);
						// The net price divides the gross price by (100 + VAT) / 100, so a gross
						// 120 at VAT 20 gives 120 / 1.2 = 100.
						rItem.setPriceWithoutVat (rItem.getPriceWithVat ().divide (Number.HUNDRED.add (item.getCommodity ().getVat ()).divide (Number.HUNDRED)));

						reservation.add (rItem);
					} else {
						MsgUtils.warning (new StringBuilder (String.valueOf (Localization.getString ("errorMessage.addon.reservation.item_cannot_be_reserved"))).append (" [").append (i+1).append ("]").toString (), reservationNew);
						return;
					}
				}

				// Declared outside the loop, so the error handler knows which reservation was
				// being saved when a failure occurred.
				sk.tallemex.pos.addon.reservation.bean.Reservation reservation = null;
				try {
					for (String warehouse : r.keySet ()) {
						reservation = r.get (warehouse);
						((sk.tallemex.pos.addon.reservation.Reservation)ERPSingleton.getSynchronizer ()).getReservationBridge ().saveReservation (
								ERPSingleton.getCompany ().getIco (), 
								reservation
						);

						// Tlac rezervacie pri kazdom sklade v samostatnej zostave
						FM.printReservation (reservation);
						FM.printReservation (reservation);
					}
					// Set before the dialog is hidden, so showReservationNewDialog returns true
					// once every warehouse's reservation has been saved and printed.
					reservationNewCancel = false;
					reservationNew.setVisible (false);
					// The customer's lock is given back, as on a cancel.
					if (!((sk.tallemex.pos.addon.reservation.Reservation)ERPSingleton.getSynchronizer ()).getReservationBridge ().lockCustomer (
							ERPSingleton.getCompany ().getIco (), 
							reservationBean.getCustomerRegNumber (), 
							false
						)
					) {
						// A failed release is only reported; the reservations are already saved
						// and the dialog is already closed.
						MsgUtils.info ("LOCK PROBLEM", reservationNew);
					}
				} catch (Exception e) {
					try {
						// On failure, lockReservation is called with false for the reservation
						// that was being processed, if there was one. A null reservation skips the
						// call.
						if (!(reservation==null || ((sk.tallemex.pos.addon.reservation.Reservation)ERPSingleton.getSynchronizer ()).getReservationBridge ().lockReservation (
									ERPSingleton.getCompany ().getIco (), 
									reservation.getReservationNumber (), 
									false
								)
							)
						) {
							MsgUtils.info ("LOCK PROBLEM", reservationNew);
						}
					} catch (Exception e1) {
			    		logger.log (Level.SEVERE, e.getMessage (), e);
						MsgUtils.error (e.getMessage (), reservationNew);
					}
		    		// The original error is always logged and shown after the lock handling, even
		    		// when that handling itself failed.
		    		logger.log (Level.SEVERE, e.getMessage (), e);
					MsgUtils.error (e.getMessage (), reservationNew);
				}
			}
		} else {
			MsgUtils.warning (Localization.getString ("errorMessage.addon.reservation.reservation_to_must_greater_than_creation_date"), reservationNew);
			reservationNew.setFocus (1);
		}
	}

	public void cancelNewReservation () {
		try {
			// An empty or null number has no lock, so the bridge is not called. Lock errors are
			// reported, but the dialog still closes as cancelled.
			if (!(reservationBean.getCustomerRegNumber()==null || reservationBean.getCustomerRegNumber ().equals (""))) {
				if (!((sk.tallemex.pos.addon.reservation.Reservation)ERPSingleton.getSynchronizer ()).getReservationBridge ().lockCustomer (
						ERPSingleton.getCompany ().getIco (), 
						reservationBean.getCustomerRegNumber (), 
						false
					)
				) {
					MsgUtils.info ("LOCK PROBLEM", reservationNew);
				}
			}
		} catch (Exception e) {
    		logger.log (Level.SEVERE, e.getMessage (), e);
			MsgUtils.error (e.getMessage (), reservationNew);
		}
		reservationNewCancel = true;
		reservationNew.setVisible (false);
	}
	
	public void removeReservation (Object [] x) {
		// Nothing is removed unless the user confirms with Yes. The list reloads only after the
		// bridge call succeeds.
		if (MsgUtils.showYesNoDialog (Localization.getString ("dialog.reservation_list.question.really_want_to_delete"), reservationList) == JOptionPane.YES_OPTION) {
			try {
				((sk.tallemex.pos.addon.reservation.Reservation)ERPSingleton.getSynchronizer ()).getReservationBridge ().removeReservation (
						ERPSingleton.getCompany ().getIco (), 
						(String)x [1]
				);
				reloadReservation ();
			} catch (Exception e) {
	    		logger.log (Level.SEVERE, e.getMessage (), e);
				MsgUtils.error (e.getMessage (), reservationList);
			}
		}
	}

	public void changeReservationValidDate (Object [] x) {
		// Column 4 holds the valid-to date as an integer in yyyyMMdd form. It is parsed to preset
		// the date dialog, and if parsing fails the current time is used instead.
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMdd");
		Date d = new Date (System.currentTimeMillis ());
		try {
			d = sdf.parse (new StringBuilder ().append ((Integer)x [4]).toString ());
		} catch (ParseException e) {
		}
		reservationDate.setDate (d);
		reservationDate.setVisible (true);
		// The bridge is called only when the date dialog was submitted, with element 1 as the
		// reservation number.
		if (reservationDate.isSubmitted ()) {
			try {
				((sk.tallemex.pos.addon.reservation.Reservation)ERPSingleton.getSynchronizer ()).getReservationBridge ().changeReservationValidDate (
						ERPSingleton.getCompany ().getIco (), 
						(String)x [1], 
						reservationDate.getDate ()
				);
				reloadReservation ();
			} catch (Exception e) {
	    		logger.log (Level.SEVERE, e.getMessage (), e);
				MsgUtils.error (e.getMessage (), reservationList);
			}
		}
	}

	/**
	 * Convert reservation to the bill
	 * @param x
	 * @param items
	 */
	public void registerReservation (Object [] x, List<Object[]> items) {
		// Row layout used here: element 1 is the reservation number, 2 the customer code, 6 the
		// warehouse code and 7 the dealer code.
		String reservationNumber = (String)x [1];
		BussinessPartner customer = BussinessPartner.open (ERPSingleton.getPos ().getPosNumber (), (String)x [2]);
		Dealer dealer = new Dealer (ERPSingleton.getPos ().getId (), (String)x [7]);
		if (dealer.getId ()!=null) {
			dealer.isNew ();
		}
		// An unknown customer or warehouse stops the method before any item is added to the bill.
		if (customer == null || customer.isNew ()) {
			MsgUtils.error (Localization.getString ("errorMessage.addon.reservation.unknown_customer"), reservationList);
			return;
		}

		Warehouse warehouse = Warehouse.open (ERPSingleton.getPos ().getPosNumber (), x [6] + "");
		if (warehouse == null || warehouse.isNew ()) {
			MsgUtils.error (Localization.getString ("errorMessage.addon.reservation.unknown_warehouse"), reservationList);
			return;
		}
		
		// An empty item list returns without touching the bill, and the list dialog stays open.
		if (items.size () == 0) {
			return;
		}

		for (int i = 0; i < items.size (); i++) {
			// Each item row holds the commodity code in element 0, the amount as a Double in
			// element 2 and the unit price with VAT as a Double in element 3.
			Object [] data = items.get (i);
			String commodityCode = (String)data [0];
			Commodity commodity = new Commodity (ERPSingleton.getPos (), commodityCode, null, null);
			if (commodity == null || commodity.isNew ()) {
				MsgUtils.error (new StringBuilder (String.valueOf (Localization.getString ("errorMessage.addon.reservation.unknown_commodity"))).append (" [").append (commodityCode).append ("]").toString (), reservationList);
				return;
			}
			
			WorkingBillCommodityItem wItem = new WorkingBillCommodityItem ();
			// Each item is added with no discounts and with the reserved price as both the current
			// and the original price, then recalculated.
			wItem.setAbsoluteDiscount (Number.ZERO);
			commodity.isActionPack ();
			wItem.setActionType (WorkingBillItem.BILL_ITEM_COMMODITY_SELL);
			wItem.setAmount (new Number ((Double)data [2]));
			ConcreteCommodity cCommodity = new ConcreteCommodity (warehouse, commodity, "*");
			wItem.setCommodity (cCommodity);
			commodity.getContainer ();
			wItem.setRelativeDiscount (Number.ZERO);
			wItem.setUnitDiscountWithVat (Number.ZERO);
			wItem.setUnitPriceWithVat (new Number ((Double)data [3]));
			wItem.setUnitPriceOriginalWithVat (wItem.getUnitPriceWithVat ());
			wItem.recalculate ();

			try {
				// The item is added to the bill before its amount is released from the
				// reservation. On any error the loop stops, but the customer, reservation number
				// and dealer below are still set on the bill.
				cashController.addItemToBill (wItem);
				((sk.tallemex.pos.addon.reservation.Reservation)ERPSingleton.getSynchronizer ()).getReservationBridge ().UnReserve (
						ERPSingleton.getCompany ().getIco (), 
						reservationNumber,
						commodity.getCommodityCode (),
						wItem.getAmount ()
				);
			} catch (Exception e) {
	    		logger.log (Level.SEVERE, e.getMessage (), e);
				MsgUtils.error (e.getMessage (), reservationList);
				break;
			}
		}

		// A customer code starting with "POS0" is not attached to the bill; the reservation number
		// and dealer are recorded either way.
		if (!customer.getCode ().startsWith ("POS0")) {
			bill.setCustomer (customer);
		}
		bill.getReservation ().add (reservationNumber);
		bill.setPotentialDealer (dealer);
		cashController.billChanged (19);
		reservationList.setVisible (false);
	}	

	/**
	 * Show reservations for commodity
	 * @param commodityCode
	 * @param commodityName
	 * @param warehouseCode
	 */
	public void showReservationForCommodity (String commodityCode, String commodityName, String warehouseCode) {
		// The model is queried and reloaded before the dialog is shown, so it opens with data for
		// this commodity and warehouse.
		reservationForCommodityModel.setQuery (commodityCode, warehouseCode);
		reservationForCommodityModel.reload ();
		reservationForCommodity.setData (new StringBuilder (String.valueOf (commodityCode)).append (" - ").append (commodityName).toString (), warehouseCode);
		reservationForCommodity.setVisible (true);
	}

	/**
	 * Change lock state of the old and the new customer number and remember the new customer number.
	 * @return true if success, false else
	 */
	public boolean customerNumberAction () {
		try {
	        String oldC = reservationBean.getOldCustomerNumber ();
			// A null number is treated as the empty string, so a missing old number and a cleared
			// new number compare equal.
			if (oldC == null) {
				oldC = "";
			}
			String newC = reservationBean.getCustomerRegNumber ();
			if (newC == null) {
				newC = "";
			}
		        // No lock call is made when the number is unchanged.
		        if (oldC.equals (newC)) {
		        	return true;
		        }
		        if (!((sk.tallemex.pos.addon.reservation.Reservation)ERPSingleton.getSynchronizer ()).getReservationBridge ().lockCustomer (ERPSingleton.getCompany ().getIco (), newC, true)) {
					MsgUtils.info ("LOCK PROBLEM", reservationNew);
					// If the new number cannot be locked, the bean goes back to the old number, so
					// the old lock stays the one in force.
					reservationBean.setCustomerRegNumber (oldC);
					return false;
		        }
		        // A first number has no old one to give back. If this call fails, the bean keeps the
		        // new number, but the remembered old number is not updated.
		        if (!oldC.equals ("") && !((sk.tallemex.pos.addon.reservation.Reservation)ERPSingleton.getSynchronizer ()).getReservationBridge ().lockCustomer (ERPSingleton.getCompany ().getIco (), oldC, false)) {
					MsgUtils.info ("LOCK PROBLEM", reservationNew);
					return false;
		        }
		        // Only after both lock calls succeed does the new number become the remembered old
		        // number for the next change.
		        reservationBean.setOldCustomerNumber (newC);
		        reservationBean.setCustomerLocked (false);
		        return true;
		} catch (Exception e) {
    		logger.log (Level.SEVERE, e.getMessage (), e);
			MsgUtils.error (e.getMessage (), reservationNew);
			return false;
		}
	}

}
