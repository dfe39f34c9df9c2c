package sk.tallemex.pos.data.exim;

import java.sql.SQLException;

import sk.tallemex.csv.annotation.Column;
import sk.tallemex.csv.annotation.Csv;
import sk.tallemex.sql.ResultSet;

@Csv(Command = "993")
public class Warehouse {

	public Warehouse() {
	}

	/**
	 * Builds one warehouse from the current row of rs. The cursor is not moved, so the caller
	 * positions it first.
	 */
	public static Warehouse createWarehouse(ResultSet rs) throws SQLException {
		Warehouse warehouse = new Warehouse();
		warehouse.setWarehouseCode(rs.getString("warehouse_code"));
		warehouse.setWarehouseName(rs.getString("warehouse_name"));
		warehouse.setAccount(rs.getInt("account"));
		warehouse.setServices(rs.getBoolean("services"));
		warehouse.setActionPackStore(rs.getBoolean("action_pack_store"));
		warehouse.setOnlyBooking(rs.getBoolean("only_booking"));
		return warehouse;
	}

	/**
	 * @return the account
	 */
	public Integer getAccount() {
		return account;
	}

	/**
	 * @param account the account to set
	 */
	public void setAccount(Integer account) {
		this.account = account;
	}

	/** @return the actionPackStore */
	public boolean isActionPackStore() {
		return actionPackStore;
	}

	/**
	 * @param actionPackStore the actionPackStore to set
	 */
	public void setActionPackStore(boolean actionPackStore) {
		this.actionPackStore = actionPackStore;
	}

	/**
	 * @return the onlyBooking
	 */
	public boolean isOnlyBooking() {
		return onlyBooking;
	}

	/**
	 * @param onlyBooking the onlyBooking to set
	 */
	public void setOnlyBooking(boolean onlyBooking) {
		this.onlyBooking = onlyBooking;
	}

	/**
	 * @return the services
	 */
	public boolean isServices() {
		return services;
	}

	/**
	 * @param services the services to set
	 */
	public void setServices(boolean services) {
		this.services = services;
	}

	/**
	 * @return the warehouseCode
	 */
	public String getWarehouseCode() {
		return warehouseCode;
	}

	/**
	 * @param warehouseCode the warehouseCode to set
	 */
	public void setWarehouseCode(String warehouseCode) {
		this.warehouseCode = warehouseCode;
	}

	/**
	 * @return the warehouseName
	 */
	public String getWarehouseName() {
		return warehouseName;
	}

	/**
	 * @param warehouseName the warehouseName to set
	 */
	public void setWarehouseName(String warehouseName) {
		this.warehouseName = warehouseName;
	}

	/**
	 * Indices 0 to 5 fix the CSV field order: code, account, name, then the three flags.
	 */
	@Column(ColumnIndex = 0)
	private String warehouseCode = "";
	@Column(ColumnIndex = 1)
	private Integer account;
	@Column(ColumnIndex = 2)
	private String warehouseName = "";
	@Column(ColumnIndex = 3)
	private boolean services = false;
	@Column(ColumnIndex = 4)
	private boolean actionPackStore = false;
	@Column(ColumnIndex = 5)
	private boolean onlyBooking = false;
	public static final String COLUMN = "WAREHOUSE_CODE,ACCOUNT,WAREHOUSE_NAME,SERVICES,DELETED,ACTION_PACK_STORE,ONLY_BOOKING";
	public static final String TABLE = "USER_CODES.WAREHOUSE";
	public static final boolean ADD_POS_ID = true;

}
