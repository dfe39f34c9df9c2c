/*
 * Lets the user pick one of this point of sale's bookings from the last 30 days and choose which
 * of its items to take, in what amount, from which warehouse and at what price, with a running
 * total. runDialog resets the shared state and loads the list. The dialog then calls
 * recordSelected and the setters, which edit the items list in place. submitInvoke checks the
 * choices, and getItems, getCustomerPerson and getBookingName give the result to the caller. The
 * selected booking and its items persist until another booking is picked or runDialog runs again.
 */
package ui.controller;

import general.ERPSingleton;

import helper.Booking;

import holder.BookingItem;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.table.TableModel;

import localization.Localization;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.pos.data.db.controller.CommodityAmount;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.MsgUtils;

import view.ERPSelectBooking;
import view.MainFrame;

public class ERPSelectBookingController extends Controller {
	private Booking booking = null;

	private List<BookingItem> items = new ArrayList<BookingItem>();

	/**
	 * Holds only stock warehouses, because runDialog skips action pack and services ones;
	 * setWarehouse accepts only codes found in this list.
	 */
	List<Warehouse> warehouses = new ArrayList<Warehouse>();
	
	private String customerPerson = ""; 

	public ERPSelectBookingController(MainFrame frame) {
		dialog = new ERPSelectBooking(this, frame);
	}

	public boolean runDialog() {
		customerPerson = "";
		canceled = true;
		
		warehouses.clear();
		for (int i = 0; i < ERPSingleton.getStores().size(); i++) {
			Warehouse warehouse = ERPSingleton.getStores().get(i);

			if (warehouse.isActionPackWarehouse() || warehouse.isServices())
				continue;

			warehouses.add(warehouse);
		}

		getDialog().setPerson(customerPerson);
		getDialog().setWarehouses(warehouses);
		
		booking = null;
		items = new ArrayList<BookingItem>();
		getDialog().setBookingItems(items);

		Date date = new Date(System.currentTimeMillis());
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.setLenient(true);
		// Lenient mode lets the day go below 1 and carries it into earlier months. For example,
		// day 10 becomes day -20, which lands 30 days earlier.
		c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - 30);

		Date dateFrom = new Date(c.getTime().getTime());
		getDialog().setField(ERPSelectBooking.DATE_FROM, dateFrom);

		getDialog().setField(ERPSelectBooking.DATE_TO, date);

		// The initial list covers the last 30 days up to and including today.
		runBookingQuery(dateFrom, date);

		getDialog().setTotalPrice(null);
		
		getDialog().setVisible(true);
		if (isSubmitted())
			return true;

		return false;
	}

	public void runBookingQuery(Date dateFrom, Date dateTo) {
		// If either bound is missing the current list is kept as it is.
		if (dateFrom == null || dateTo == null)
			return;

		String sql = sk.tallemex.pos.data.db.controller.Booking.getQueryListOfBooking(ERPSingleton.getPos().getPosNumber(), dateFrom, dateTo);
		getDialog().reloadBooking(sql);
	}

	private ERPSelectBooking getDialog() {
		return (ERPSelectBooking) dialog;
	}

	/**
	 * data[3] holds the booking id. Items are rebuilt only when a different booking is picked, so
	 * edits survive reselecting the same one within a run of the dialog.
	 */
	public void recordSelected(Object[] data) {
		Long bookingId = (Long) data[3];

		if (booking == null || bookingId != booking.getId()) {
			items = new ArrayList<BookingItem>();
			
			booking = new Booking(bookingId);

			if (booking == null) {
				MsgUtils.error(Localization.getString("errorMessage.booking_not_exist"));
				cancelInvoke();
				return;
			}

			for (int i = 0; i < booking.getItemCount(); i++) {
				BookingItem item = new BookingItem(booking.getAt(i));
				items.add(item);
			}
		}
		
		getDialog().setTotalPrice(getTotalPrice());
		getDialog().setBookingItems(items);
	}

	public void setUseIt(int index, Boolean value) {
		items.get(index).setUseIt(value);
		// The total is recomputed because it counts ticked items only.
		getDialog().setTotalPrice(getTotalPrice());
	}

	/**
	 * Accepted range is 0 to the amount still open, the booked amount less what is already taken. A
	 * rejected value leaves the item unchanged.
	 */
	public void setAmount(int index, Number value) {
		if (value.compareTo(items.get(index).getItem().getAvailableAmount()) > 0) {
			MsgUtils.error(Localization.getString("errorMessage.booking_selection.amount_lesser_as_booking"));
			return;
		}

		if (value.compareTo(Number.ZERO) < 0) {
			MsgUtils.error(Localization.getString("errorMessage.booking_selection.amount_not_lesser_as_zero"));
			return;
		}

		items.get(index).setAmount(value);
		getDialog().setTotalPrice(getTotalPrice());
	}

	public void setWarehouse(int index, String value) {
		BookingItem item = items.get(index);
		// The warehouse is cleared first, so a code not in the list leaves the item with no
		// warehouse.
		item.setWarehouse(null);

		for (int i = 0; i < warehouses.size(); i++) {
			if (warehouses.get(i).getWarehouseCode().equals(value)) {
				item.setWarehouse(warehouses.get(i));
				// Loads the stock of this item's commodity and batch at the chosen warehouse.
				item.setActualAmountAtWarehouse(CommodityAmount.getActualAmount(item.getItem().getCommodity().getCommodityCode(), warehouses
						.get(i).getWarehouseCode(), item.getItem().getCommodityBatch()));
				getDialog().updateRow(index);

				return;
			}
		}

		getDialog().updateRow(index);
	}

	public void setPriceWithVat(int index, Number value) {
		BookingItem item = items.get(index);
		item.setPriceWithVat(value);

		getDialog().updateRow(index);
		getDialog().setTotalPrice(getTotalPrice());
	}

	public void setPriceWithoutVat(int index, Number value) {
		BookingItem item = items.get(index);
		item.setPriceWithoutVat(value);

		getDialog().updateRow(index);
		getDialog().setTotalPrice(getTotalPrice());
	}

	public void submitInvoke() {
		// A blank or whitespace-only person is rejected; an accepted name is stored untrimmed.
		if(getDialog().getPerson().trim().equals("")){
			MsgUtils.error(Localization.getString("errorMessage.booking_selection.need_customer_person"));
			return;
		}
		
		customerPerson = getDialog().getPerson(); 
		
		int usedCounter = 0;
		
		// Every ticked item needs a warehouse, and at least one item must be ticked.
		for(int i=0; i<items.size(); i++){
			if(items.get(i).getUseIt().equals(Boolean.TRUE)){
				usedCounter++;
				
				if(items.get(i).getWarehouse() == null) {
					MsgUtils.error(Localization.getString("errorMessage.booking_selection.need_select_warehouse"));
					return;
				}
			}
		}
		
		if(usedCounter == 0){
			MsgUtils.error(Localization.getString("errorMessage.booking_selection.need_select_item"));
			return;
		}

		super.submitInvoke();
	}
	
	public List<BookingItem> getItems(){ return items; }

	public void setWarehouseForAll(String warehouseCode) {
		if(booking == null || items.size() == 0) {
			MsgUtils.warning(Localization.getString("errorMessage.booking_selection.nothing_to_change"));
		} else {
			for(int i=0; i<items.size(); i++) {
				setWarehouse(i, warehouseCode);
			}
		}

		// The dialog's all-warehouses input is cleared whether or not anything changed.
		getDialog().setWarehouseForAll("");
	}
	
	public String getCustomerPerson() { return customerPerson; }
	
	public String getBookingName() {
		// A booking must have been selected; with none, booking is null and this throws
		// NullPointerException.
		return Localization.getString("FM.booking")+" "+booking.getBooking();
	}
	
	/**
	 * Sums amount times price with VAT over ticked items only, rounded to 2 places. Example: 2 ×
	 * 1.25 plus 1 × 0.40 gives 2.90.
	 */
	public Number getTotalPrice() {
		Number total = Number.ZERO;
		
		for(int i=0; i<items.size(); i++) {
			BookingItem item = items.get(i);
			
			if (item.getUseIt())
				total = total.add(item.getAmount().multiply(item.getPriceWithVat()));
		}
		
		return total.round(2);
	}
	
	public TableModel getBookingRecordModel() {
		return null;
	}
	
}
