/*
 * Declares the contract for a table-selection controller that also receives RFID reads and exposes
 * the chosen table and paragon.
 */
package sk.tallemex.pos.restaurant.controller;

import sk.tallemex.pos.data.holder.ParagonInfo;
import sk.tallemex.rfidreader.RFIDListener;
import sk.tallemex.ui.Controller;

public abstract class AbstractRestaurantTableSelectionController extends Controller implements RFIDListener
{
	public abstract String getTable();
	public abstract ParagonInfo getParagonInfo();

}
