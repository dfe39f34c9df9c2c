/*
 * Lets the user pick one of this point of sale's reservations and choose which of its items to
 * take, and in what amount. runDialog clears the state and loads the list, recordSelected builds
 * items for the picked reservation, and setUseIt and setAmount edit them in place. submitInvoke
 * lets the dialog close as submitted only when at least one item is ticked, and getItems then
 * hands the list back.
 */
package ui.controller;

import general.ERPSingleton;

import holder.ReservationItem;

import java.util.ArrayList;
import java.util.List;

import localization.Localization;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.Reservation;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.MsgUtils;

import view.ERPSelectReservation;
import view.MainFrame;

public class ERPSelectReservationController extends Controller {
	private Reservation reservation = null;

	private List<ReservationItem> items = new ArrayList<ReservationItem>();

	public ERPSelectReservationController(MainFrame frame) {
		dialog = new ERPSelectReservation(this, frame);
	}

	public boolean runDialog() {
		canceled = true;
		
		items = new ArrayList<ReservationItem>();
		reservation = null;
		getDialog().setReservationItems(items);

		runReservationQuery();

		getDialog().setVisible(true);
		if (isSubmitted())
			return true;

		return false;
	}

	public void runReservationQuery() {
		String sql = sk.tallemex.pos.data.db.controller.Reservation.getQueryListOfReservation(ERPSingleton.getPos().getPosNumber());
		getDialog().reloadReservation(sql);
	}

	private ERPSelectReservation getDialog() {
		return (ERPSelectReservation) dialog;
	}

	public void recordSelected(Object[] data) {
		// data[4] holds the reservation id. Items are rebuilt only when a different reservation is
		// picked, so edits survive reselecting the same one.
		Long reservationId = (Long) data[4];

		if (reservation == null || reservationId != reservation.getId()) {
			items = new ArrayList<ReservationItem>();
			
			reservation = Reservation.open(reservationId);

			// A reservation that cannot be opened cancels the whole dialog.
			if (reservation == null) {
				MsgUtils.error(Localization.getString("errorMessage.reservation_not_exist"));
				cancelInvoke();
				return;
			}

			for (int i = 0; i < reservation.countItems(); i++) {
				ReservationItem item = new ReservationItem(reservation.getItem(i));
				items.add(item);
			}
		}
		
		getDialog().setReservationItems(items);
	}

	public void setUseIt(int index, Boolean value) {
		items.get(index).setUseIt(value);
	}

	/**
	 * The accepted range runs from 0 to the item's available amount; a rejected value leaves the
	 * item unchanged.
	 */
	public void setAmount(int index, Number value) {
		if (value.compareTo(items.get(index).getItem().getAvailableAmount()) > 0) {
			MsgUtils.error(Localization.getString("errorMessage.reservation_selection.amount_lesser_as_reserved"));
			return;
		}

		if (value.compareTo(Number.ZERO) < 0) {
			MsgUtils.error(Localization.getString("errorMessage.reservation_selection.amount_not_lesser_as_zero"));
			return;
		}

		items.get(index).setAmount(value);
	}

	public void submitInvoke() {
		// Ticked items are counted; with none ticked the dialog stays open.
		int usedCounter = 0;
		for(int i=0; i<items.size(); i++){
			if(items.get(i).getUseIt().equals(Boolean.TRUE))
				usedCounter++;
		}
		
		if(usedCounter == 0){
			MsgUtils.error(Localization.getString("errorMessage.reservation_selection.need_select_item"));
			return;
		}

		super.submitInvoke();
	}
	
	public List<ReservationItem> getItems(){ return items; }
}
