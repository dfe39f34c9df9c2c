/*
 * Contract for exchanging restaurant data with the Pegas side. It covers saving, opening, deleting
 * and closing a WorkingBill, creating sub-desks and looking up paragons and tables by numeric id
 * or by table code. startPegasCommunication and stopPegasCommunication bracket the exchange, and
 * sendAllCodes may throw.
 */
package sk.tallemex.pos.communication.server;

import helper.WorkingBill;
import helper.setup.restaurant.TableDefinition;

import java.util.List;

import sk.tallemex.pos.data.holder.ParagonInfo;
import sk.tallemex.pos.helper.restaurant.Table;

public interface PegasCommunicationInterface {
	void saveBill(WorkingBill wb);
	void openBill(WorkingBill wb, Long state);
	void deleteBill(WorkingBill wb);
	void closeBill(WorkingBill wb);
	Integer generNewSubDesk(String tableCode);
	int getParagonCount(int tableId);
	int getParagonCount(String tableCode);
	/**
	 * Same name as the lookup further down, but this overload picks a paragon of the table by
	 * index, not by paragon number.
	 */
	ParagonInfo getParagonInfo(String tableCode, int index);
	ParagonInfo[] getParagonsInfo(int tableId);
	ParagonInfo[] getParagonsInfo(String tableCode);
	ParagonInfo getParagonInfo(String tableCode, String paragonNumber);
	boolean isParagonOpened(long paragonId);
	Table getTable(String tableCode);
	List<TableDefinition> getAllTable();
	int getAllTableCount();

	void startPegasCommunication();
	void stopPegasCommunication();
	void sendAllCodes() throws Exception;
}
