/*
 * Runs the dialog that splits items between two working bills, shown side by side as list 1
 * (source) and list 2 (destination). runDialog(source, destination) must come first, because it
 * stores both bills in fields that every move, cancel and submit method reads. The move methods
 * take a commodity item and the discount line directly after it, move all or part of them to the
 * other bill, recalculate both bills and refill both lists. Submitting asks for a table through a
 * graphical or a classic desk selection controller, then gives the destination bill that table and
 * a new sub-table. Cancelling refreshes the source bill from the database.
 */
package ui.controller;

import general.ERPSingleton;

import helper.WorkingBill;
import helper.WorkingBillCommodityItem;
import helper.WorkingBillDiscountItem;
import helper.WorkingBillItem;
import helper.setup.restaurant.TableDefinition;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import localization.Localization;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.holder.ParagonInfo;
import sk.tallemex.pos.restaurant.controller.AbstractRestaurantTableSelectionController;
import sk.tallemex.pos.restaurant.controller.RestaurantTableSelectionController1;
import sk.tallemex.pos.restaurant.planner.Model;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.MsgUtils;

import view.restaurant.SplitParagon;

/**
 * Split paragon controller.
 * 
 */
public class ERPSplitParagonController extends Controller { static Logger logger = Logger.getLogger(ERPSplitParagonController.class.toString());
	/** Number setting controller. */
	private POSSetNumberController setNumberController = null;
	/** Source paragon. */
	private WorkingBill source;
	/** Destination paragon. */
	private WorkingBill destination;
	/** Parent frame. */
	private JFrame parentFrame;

	/** Controller for select desk for move paragon. */
	private AbstractRestaurantTableSelectionController deskSelectionController;

	/**
	 * Graphical planner controller, created lazily on first use and then reused.
	 */
	private sk.tallemex.pos.restaurant.planner.Controller deskSelectionControllerGraphics;

        /**
         * Getter for desk selection controller; the graphical planner is used when its model is available.
         */
	protected AbstractRestaurantTableSelectionController getDeskSelectionController() {
		// The planner model is stored in ERPSingleton, so it is shared. It is loaded only when
		// none is cached and the configured schema is not blank.
		if (ERPSingleton.getRestaurantModel() == null
				&& ERPSingleton.getConfig().getRestaurantSetup()
						.getGraphicDeskSelectionSchema() != null
				&& !ERPSingleton.getConfig().getRestaurantSetup()
						.getGraphicDeskSelectionSchema().trim().equals("")) {
			try {
				ERPSingleton.setRestaurantModel(Model
						.openFromXML(ERPSingleton.getConfig()
								.getRestaurantSetup()
								.getGraphicDeskSelectionSchema()));
			} catch (Exception e) {
				// Any parse failure leaves the model null, so the classic controller is used. The
				// load is tried again on the next call.
				ERPSingleton.setRestaurantModel(null);
			}
		}
		// Which controller is returned depends only on whether a shared model exists at the time
		// of the call.
		if (ERPSingleton.getRestaurantModel() != null) {
			return getGraphicDeskSelectionController();
		} else {
			return getClassicDeskSelectionController();
		}
	}

	/**
	 * Created once per split controller with the parent frame, then reused for later selections.
	 */
	protected AbstractRestaurantTableSelectionController getClassicDeskSelectionController() {
		if (deskSelectionController == null) {
			deskSelectionController = new RestaurantTableSelectionController1(
					parentFrame);
		}
		return deskSelectionController;
	}

	/**
	 * The model is set only when the controller is created, so a model replaced later in
	 * ERPSingleton is not passed on to it.
	 */
	protected sk.tallemex.pos.restaurant.planner.Controller getGraphicDeskSelectionController() {
		if (deskSelectionControllerGraphics == null) {
			deskSelectionControllerGraphics = new sk.tallemex.pos.restaurant.planner.Controller(
					parentFrame, null, false);
			deskSelectionControllerGraphics
					.setModel(ERPSingleton.getRestaurantModel());
		}
		return deskSelectionControllerGraphics;
	}

	/**
	 * Creates new split paragon split paragon controller.
	 * 
	 * @param frame
	 *            Parent frame.
	 */
	public ERPSplitParagonController(JFrame frame) {
		super();
		this.parentFrame = frame;
		// The inherited dialog field also serves as the parent for error messages and for the
		// amount dialog.
		dialog = new SplitParagon(this, frame);
	}

	/**
	 * Returns number setting controller.
	 * 
	 * @return Number editing controller.
	 */
	private POSSetNumberController getSetNumberController() {
		// The amount entry controller is created lazily with the split dialog as owner and reused
		// for every move.
		if (setNumberController == null) {
			setNumberController = new POSSetNumberController(dialog);
		}
		return setNumberController;
	}

	@Override
	public boolean runDialog() {
		// The no-argument form never shows anything and always returns false. The two-bill
		// overload is the real entry point.
		return false;
	}

	/**
	 * Run dialog for two paragons.
	 * 
	 * @param source
	 *            Source paragon.
	 * @param destination
	 *            Destination paragon.
	 * @return Does user finished dialog with submitChanges?
	 */
	public boolean runDialog(WorkingBill source, WorkingBill destination) {
		try {
			// The source is saved before any item is moved. If the save fails, an error is shown,
			// the dialog is never opened, and false is returned.
			source.save();
		} catch (SQLException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
			MsgUtils.error(e.getMessage(), dialog);
			return false;
		}
		this.source = source;
		// Each list is cleared before filling, so stale rows from an earlier run are not kept.
		getDialog().clearItems(1);
		for (int i = 0; i < source.getItemCount(); i++) {
			getDialog().addItem(1, source.getAt(i));
		}
		this.destination = destination;
		getDialog().clearItems(2);
		for (int i = 0; i < destination.getItemCount(); i++) {
			getDialog().addItem(2, destination.getAt(i));
		}

		// The result comes from isSubmitted(), read as soon as setVisible returns.
		getDialog().setVisible(true);
		if (isSubmitted()) {
			return true;
		} else {
			return false;
		}
	}

	private SplitParagon getDialog() {
		return (SplitParagon) dialog;
	}

	/**
	 * Move item from source paragon to destination paragon.
	 * 
	 * @param item
	 *            Item of source paragon.
	 * @return Is split success.
	 */
	@SuppressWarnings("deprecation")
	public boolean moveToDestination(WorkingBillItem item) {
		// Only commodity items can be moved. A null item or any other item type (including a
		// discount line) returns false with no change.
		if (item != null && item instanceof WorkingBillCommodityItem) {
			// test min max from item...
			Number amount = item.getRealAmount();
			Number min;
			Number max;
			// The allowed range runs from zero toward the item's amount. An amount of -3 allows
			// -3..0, and an amount of 5 allows 0..5.
			if (amount.compareTo(Number.ZERO) < 0) {
				min = amount;
				max = Number.ZERO;
			} else {
				min = Number.ZERO;
				max = amount;
			}

			if (getSetNumberController().runDialog(
					Localization.getString("dialog.split_paragon.select_amount"),
					amount, min, max)) {
				// The discount taken along is only the item directly after this one. The last item
				// on the bill never has one.
				int index = source.getItemIndex(item);
				WorkingBillDiscountItem discountItem = null;
				if (index < source.getItemCount() - 1) {
					if (source.getAt(index + 1) instanceof WorkingBillDiscountItem) {
						discountItem = (WorkingBillDiscountItem) source.getAt(
								index + 1);
					} else {
						discountItem = null;
					}
				}
				Number n = getSetNumberController().getValue();
				// Full amount: the item and its discount move as they are. The index is removed
				// twice because, once the item is gone, the discount moves up into that index.
				if (n.compareTo(item.getRealAmount()) == 0) {
					source.removeAt(index, false);
					destination.add(item, false);
					if (discountItem != null) {
						source.removeAt(index, false);
						destination.add(discountItem, false);
					}
				} else if (item instanceof WorkingBillCommodityItem) {
					// Partial amount: the original keeps total minus n, and a clone carrying n
					// goes to the destination. For example, with 5 on the bill and n = 2, the
					// original drops to 3 and the clone holds 2.
					WorkingBillCommodityItem wItem = (WorkingBillCommodityItem) item;
					Number totalAmount = wItem.getAmount();
					wItem.setAmount(totalAmount.subtract(n));
					WorkingBillCommodityItem nItem = (WorkingBillCommodityItem) wItem
							.clone();
					nItem.setAmount(n);
					destination.add(nItem, false);

					if (discountItem != null) {
						WorkingBillDiscountItem dItem = (WorkingBillDiscountItem) discountItem
								.clone();
						dItem.setDiscountedItem(nItem);
						Number d = discountItem.getRelativeDiscount();
						// A zero relative discount means a fixed-price discount, which is split in
						// proportion to the new amounts. wItem now holds the remainder. With price
						// 10, total 5 and 3 left, the source keeps 10/5*3 = 6, rounded to unit
						// price precision, and the clone gets 10 - 6 = 4. Because the clone takes
						// the rest, the sum stays 10 even after rounding.
						if (d.compareTo(Number.ZERO) == 0) {
							Number price = discountItem.getUnitPriceWithVat();
							Number sourcePrice = price.divide(totalAmount).multiply(wItem.getAmount())
									.round(ERPSingleton.getConfig().getUnitPricePrecision());
							discountItem.setUnitPriceWithVat(sourcePrice);
							dItem.setUnitPriceWithVat(price.subtract(sourcePrice));
						} else {
							// A percentage discount is copied unchanged to the clone, so both
							// parts get the same rate on their own amounts.
							dItem.setRelativeDiscount(d);
							dItem.recalculate();
						}
						discountItem.recalculate();
						dItem.recalculate();
						destination.add(dItem, false);
					}

				}
				// Totals and subtotals are recalculated for both bills, and both lists are rebuilt
				// in full rather than patched.
				source.calculateTotalPrice();
				source.recalculateSubtotalsAndDiscountItems();
				destination.calculateTotalPrice();
				destination.recalculateSubtotalsAndDiscountItems();
				getDialog().clearItems(1);
				for (int i = 0; i < source.getItemCount(); i++) {
					getDialog().addItem(1, source.getAt(i));
				}
				getDialog().clearItems(2);
				for (int i = 0; i < destination.getItemCount(); i++) {
					getDialog().addItem(2,
							destination.getAt(i));
				}
			} else {
				// Cancelling the amount dialog returns true with nothing moved, so true does not
				// mean an item was moved.
				return true;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Move item from destination paragon to source paragon.
	 * 
	 * @param item
	 *            Destination paragon item.
	 * @return Is split success.
	 */
	@SuppressWarnings("deprecation")
	public boolean moveToSource(WorkingBillItem item) {

		// Mirror of moveToDestination with the two bills swapped: it reads destination and adds to
		// source. The same range, discount and proportional split rules apply.
		if (item != null && item instanceof WorkingBillCommodityItem) {
			// test min max from item...
			Number amount = item.getRealAmount();
			Number min;
			Number max;
			if (amount.compareTo(Number.ZERO) < 0) {
				min = amount;
				max = Number.ZERO;
			} else {
				min = Number.ZERO;
				max = amount;
			}

			if (getSetNumberController().runDialog(
					Localization.getString("dialog.split_paragon.select_amount"),
					amount, min, max)) {
				int index = destination.getItemIndex(item);
				WorkingBillDiscountItem discountItem = null;
				if (index < destination.getItemCount() - 1) {
					if (destination.getAt(index + 1) instanceof WorkingBillDiscountItem) {
						discountItem = (WorkingBillDiscountItem) destination
								.getAt(index + 1);
					} else {
						discountItem = null;
					}
				}
				Number n = getSetNumberController().getValue();
				// Full amount: the item and its discount leave the destination. The second
				// removeAt at the same index takes the discount, which has moved up into that
				// slot.
				if (n.compareTo(item.getRealAmount()) == 0) {
					destination.removeAt(index, false);
					source.add(item, false);
					if (discountItem != null) {
						destination.removeAt(index, false);
						source.add(discountItem, false);
					}
				} else if (item instanceof WorkingBillCommodityItem) {
					WorkingBillCommodityItem wItem = (WorkingBillCommodityItem) item;
					Number totalAmount = wItem.getAmount();
					wItem.setAmount(totalAmount.subtract(n));
					WorkingBillCommodityItem nItem = (WorkingBillCommodityItem) wItem
							.clone();
					nItem.setAmount(n);
					source.add(nItem, false);

					if (discountItem != null) {
						WorkingBillDiscountItem dItem = (WorkingBillDiscountItem) discountItem
								.clone();
						dItem.setDiscountedItem(nItem);
						Number d = discountItem.getRelativeDiscount();
						// Fixed-price discount split. The part left on the destination is rounded,
						// and the clone moving to the source gets the exact rest of the price.
						if (d.compareTo(Number.ZERO) == 0) {
							Number price = discountItem.getUnitPriceWithVat();
							Number sourcePrice = price.divide(totalAmount).multiply(wItem.getAmount())
									.round(ERPSingleton.getConfig().getUnitPricePrecision());
							discountItem.setUnitPriceWithVat(sourcePrice);
							dItem.setUnitPriceWithVat(price.subtract(sourcePrice));
						} else {
							dItem.setRelativeDiscount(d);
							dItem.recalculate();
						}
						discountItem.recalculate();
						dItem.recalculate();
						source.add(dItem, false);
					}

				}
				// Both bills are recalculated whichever way the item moved, because each bill's
				// totals changed.
				source.calculateTotalPrice();
				source.recalculateSubtotalsAndDiscountItems();
				destination.calculateTotalPrice();
				destination.recalculateSubtotalsAndDiscountItems();
				getDialog().clearItems(1);
				for (int i = 0; i < source.getItemCount(); i++) {
					getDialog().addItem(1, source.getAt(i));
				}
				getDialog().clearItems(2);
				for (int i = 0; i < destination.getItemCount(); i++) {
					getDialog().addItem(2,
							destination.getAt(i));
				}
			} else {
				return true;
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Move all items from source paragon to destination paragon.
	 * 
	 * @return Is split success.
	 */
	@SuppressWarnings("deprecation")
	public boolean moveAllToDestination() {
		// Clones of every source item are added to the destination before removeAll, so no item is
		// lost while the loop runs over the source.
		for (int index = 0; index < source.getItemCount(); index++) {
			WorkingBillItem item = source.getAt(index);
			destination.add((WorkingBillItem) item.clone(), false);
		}
		source.removeAll();

		source.calculateTotalPrice();
		source.recalculateSubtotalsAndDiscountItems();
		destination.calculateTotalPrice();
		destination.recalculateSubtotalsAndDiscountItems();

		getDialog().clearItems(1);
		for (int i = 0; i < source.getItemCount(); i++) {
			getDialog().addItem(1, source.getAt(i));
		}
		getDialog().clearItems(2);
		for (int i = 0; i < destination.getItemCount(); i++) {
			getDialog().addItem(2, destination.getAt(i));
		}
		return true;
	}

	/**
	 * Move items from destination paragon to source paragon.
	 * 
	 * @return Is split success.
	 */
	public boolean moveAllToSource() {
		// Reverse of moveAllToDestination: clones go to the source first, then the destination is
		// emptied.
		for (int index = 0; index < destination.getItemCount(); index++) {
			WorkingBillItem item = destination.getAt(index);
			source.add((WorkingBillItem) item.clone(), false);
		}
		destination.removeAll();
		source.calculateTotalPrice();
		source.recalculateSubtotalsAndDiscountItems();
		destination.calculateTotalPrice();
		destination.recalculateSubtotalsAndDiscountItems();
		getDialog().clearItems(1);
		for (int i = 0; i < source.getItemCount(); i++) {
			getDialog().addItem(1, source.getAt(i));
		}
		getDialog().clearItems(2);
		for (int i = 0; i < destination.getItemCount(); i++) {
			getDialog().addItem(2, destination.getAt(i));
		}
		return true;
	}

	@Override
	public void cancelInvoke() {
		try {
			// On cancel, source.refresh() and clearOrderedItems() run before the base class closes
			// the dialog. The moves already made to the destination bill are not undone here.
			source.refresh();
			source.clearOrderedItems();
		} catch (SQLException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
			MsgUtils.error(e.getMessage(), dialog);
		}
		super.cancelInvoke();
	}

	@Override
	public void submitInvoke() {
		// This is reassigned below whenever the desk dialog is confirmed.
		String oldTable = source.getTable();
		// The desk selection controller listens to the RFID reader only while the table is being
		// chosen. Every exit path below removes it again.
		if (ERPSingleton.getRFIDReader() != null) {
			ERPSingleton.getRFIDReader()
					.addRFIDListener(getDeskSelectionController());
		}
		if (getDeskSelectionController().runDialog()) {
			Integer subDesk = null;
			ParagonInfo info = getDeskSelectionController().getParagonInfo();
			// If an existing bill was picked, its table is used. parseInt throws
			// NumberFormatException if its sub-table text is not an integer.
			if (info != null && info.getId() != null){
				// opening an existing paragon
				oldTable = info.getTable();
				subDesk = Integer.parseInt(info.getSubTable());
			} else {
				oldTable = getDeskSelectionController().getTable();
			}
				
			// Without a communication server, tables come from the local restaurant hash.
			// Otherwise they come from the server list, and both loops check them the same way.
			if (ERPSingleton.getPegasCommunicationServer() == null) {
				for (int i = 0; i < ERPSingleton.getRestaurantHash()
						.getAllTableCount(); i++) {
					TableDefinition tableDefinition = ERPSingleton
							.getRestaurantHash().getAllTableAt(i);
					// The first table whose number equals the chosen table wins. The destination
					// gets that table and a sub-table generated from the current time, and then
					// the base class completes the submission.
					if (tableDefinition != null && tableDefinition.getTableNumber().equals(oldTable)) {
						try {
							destination.setTable(oldTable + "");
								destination.setSubTable(WorkingBill.generSubDesk(new Date(System.currentTimeMillis()), destination.getTable()));
							super.submitInvoke();
							if (ERPSingleton.getRFIDReader() != null) {
								ERPSingleton.getRFIDReader()
										.removeRFIDListener(
												getDeskSelectionController());
							}
							return;
						} catch (SQLException e) {
                            logger.log(Level.SEVERE, e.getMessage(), e);
							MsgUtils.error(e.getMessage(), dialog);
							if (ERPSingleton.getRFIDReader() != null) {
								ERPSingleton
										.getRFIDReader()
										.removeRFIDListener(
												getDeskSelectionController());
							}
							return;
						}
					}
				}
			} else {
				List<TableDefinition> tables = ERPSingleton
						.getPegasCommunicationServer().getAllTable();
				for (int i = 0; i < tables.size(); i++) {
					TableDefinition tableDefinition = tables.get(i);
					// Same match-and-submit step as the local branch, run against the table list
					// from the server.
					if (tableDefinition != null && tableDefinition.getTableNumber().equals(oldTable)) {
						try {
							destination.setTable(oldTable + "");
								destination.setSubTable(WorkingBill.generSubDesk(new Date(System.currentTimeMillis()), destination.getTable()));
							super.submitInvoke();
							if (ERPSingleton.getRFIDReader() != null) {
								ERPSingleton.getRFIDReader()
										.removeRFIDListener(
												getDeskSelectionController());
							}
							return;
						} catch (SQLException e) {
                            logger.log(Level.SEVERE, e.getMessage(), e);
                            MsgUtils.error(e.getMessage(), dialog);
							if (ERPSingleton.getRFIDReader() != null) {
								ERPSingleton
										.getRFIDReader()
										.removeRFIDListener(
												getDeskSelectionController());
							}
							return;
						}
					}
				}
			}
			// Reached only when no table number matched, so the split dialog stays open and
			// nothing is submitted.
			MsgUtils.error(Localization
					.getString("errorMessage.table_not_exist"), dialog);
			if (ERPSingleton.getRFIDReader() != null) {
				ERPSingleton.getRFIDReader().removeRFIDListener(
						getDeskSelectionController());
			}
		} else if (ERPSingleton.getRFIDReader() != null) {
			ERPSingleton.getRFIDReader().removeRFIDListener(
					getDeskSelectionController());
		}
	}
}
