package sk.tallemex.pos.data.holder;

import general.ERPSingleton;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import sk.tallemex.pos.data.db.controller.Users;

/**
 * This is object arround filename of paragon. it make easy access to parameters of paragon
 */
public class ParagonInfo {
	/**
	 * create holder of paragon
	 * @param id unique id of paragon
	 * @param ownerPos pos that locked to paragon
	 * @param table table number or name
	 * @param subTable subtable number or name
	 * @param totalPrice total price of paragon
	 * @param userId user id that create paragon
	 * @param customer customer code for paragon
	 * @param creationTime paragon creation time
	 */
	public ParagonInfo(Long id, Integer ownerPos, String table, String subTable, sk.tallemex.math.Number totalPrice,
		Long userId,
		String customer, Timestamp creationTime) {
		this.subTable = subTable;
		this.table = table;
		this.totalPrice = totalPrice;
		this.userId = userId;
		this.id = id;
		this.ownerPos = ownerPos;
		this.customer = customer;
		this.creationTime = creationTime;
		// The filename is built from the fields, so encoding must come after all of them are set.
		// creationTime must be non-null or the date formatting fails.
		encodeFilename();
	}

	/**
	 * decode parameters from flename
	 * @param filename filename of paragon
	 */
	public ParagonInfo(String filename) {
		this.filename = filename;
		// Decoding needs at least eight underscore-separated parts. Fewer raise an index error,
		// and an unparsable id or owner raises NumberFormatException.
		decodeFilename();
	}

	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @return the totalprice
	 */
	public sk.tallemex.math.Number getTotalPrice() {
		return totalPrice;
	}

	/**
	 * @return the table
	 */
	public String getTable() {
		return table;
	}

	/**
	 * @return the userId
	 */
	public Long getUserId() {
		return userId;
	}

	/**
	 * @return the ownerPos
	 */
	public Integer getOwnerPos() {
		return ownerPos;
	}

	/**
	 * @return the customer
	 */
	public String getCustomer() {
		return customer;
	}

	/**
	 * @return the subTable
	 */
	public String getSubTable() {
		return subTable;
	}

	/**
	 * @param subTable the subTable to set
	 */
	public void setSubTable(String subTable) {
		this.subTable = subTable;
		// Re-encoding after each change keeps filename in step with the fields. Every setter below
		// does the same.
		encodeFilename();
	}

	/**
	 * @param customer the customer to set
	 */
	public void setCustomer(String customer) {
		this.customer = customer;
		encodeFilename();
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Long id) {
		this.id = id;
		encodeFilename();
	}

	/**
	 * @param ownerPos the ownerPos to set
	 */
	public void setOwnerPos(Integer ownerPos) {
		this.ownerPos = ownerPos;
		encodeFilename();
	}

	/**
	 * @param table the table to set
	 */
	public void setTable(String table) {
		this.table = table;
		encodeFilename();
	}

	/**
	 * @param totalPrice the totalPrice to set
	 */
	public void setTotalPrice(sk.tallemex.math.Number totalPrice) {
		this.totalPrice = totalPrice;
		encodeFilename();
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(Long userId) {
		this.userId = userId;
		encodeFilename();
	}

	/**
	 * @return the creationTime
	 */
	public Timestamp getCreationTime() {
		return creationTime;
	}

	/**
	 * @param creationTime the creationTime to set
	 */
	public void setCreationTime(Timestamp creationTime) {
		this.creationTime = creationTime;
		encodeFilename();
	}

	/**
	 * @return the filename
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * @param filename the filename to set
	 */
	public void setFilename(String filename) {
		this.filename = filename;
		decodeFilename();
	}

	/**
	 * decode parameters from filename
	 */
	private void decodeFilename() {
		// 2504_21_1_2_10020_22000_CH00010_19001122000000
		String[] d = this.filename.split("_");
		// Table, subTable and customer must not contain an underscore, or the later parts shift.
		// Split keeps interior empty parts, so an empty customer still sits at index 6.
		id = Long.parseLong(d[0]);
		ownerPos = Integer.parseInt(d[1]);
		table = d[2];
		subTable = d[3];
		try {
			userId = Long.parseLong(d[4]);
		} catch (NumberFormatException e) {
			// A non-numeric user part is treated as a user name and looked up.
			userId = Users.getUserId(d[4]);
		}
		// The total is stored in hundredths, so "22000" decodes to 220.00.
		this.totalPrice = new sk.tallemex.math.Number(d[5]).divide(sk.tallemex.math.Number.HUNDRED);
		if (d[6].equals("")) {
			customer = "";
		} else {
			customer = d[6];
		}

		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
		try {
			creationTime = new Timestamp(sdf.parse(d[7]).getTime());
		} catch (ParseException e) {
			// An unparsable time falls back to the current moment instead of failing.
			creationTime = new Timestamp(System.currentTimeMillis());
		}

	}

	private void encodeFilename() {
		// 2504_21_1_2_10020_23000_CH00010_19001122000000
		// tableid_ownerid_table_subtable_userId_total_customer_time
		String totalPrice = "";
		String customer;
		if (this.totalPrice != null) {
			// A null total is written as an empty part.
			totalPrice = this.totalPrice.multiply(sk.tallemex.math.Number.HUNDRED).toString(0);
		}

		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
		String creationTime = sdf.format(this.creationTime);

		// A customer equal to the POS's own customer code is written as empty, so decoding it
		// yields "" rather than that code. getPos is only reached for a non-null customer.
		if (this.customer == null || this.customer.equals(ERPSingleton.getPos().getCustomer().getCode()))
			customer = "";
		else
			customer = this.customer;

		this.filename =
			id + "_" + ownerPos + "_" + table + "_" + subTable + "_" + userId + "_" + totalPrice + "_" + customer + "_" + creationTime;
	}

	/**
	 * Builds a pattern that matches filenames. A null argument matches any value in that position.
	 * Given values are inserted unescaped, so regex metacharacters in them act as pattern syntax.
	 * The user part matches by name, or any text when null.
	 */
	public static String getRegex(Long id, Integer ownerPos, String table, String subTable, sk.tallemex.math.Number totalPrice,
		String userName, String customer,
		Timestamp creationTime) {
		StringBuilder regex = new StringBuilder();

		if (id == null) {
			regex.append("\\d+");
		} else {
			regex.append(id);
		}
		regex.append("_");

		if (ownerPos == null) {
			regex.append("\\d+");
		} else {
			regex.append(ownerPos);
		}
		regex.append("_");

		if (table == null) {
			regex.append("\\w+");
		} else {
			regex.append(table);
		}
		regex.append("_");

		if (subTable == null) {
			regex.append("\\w+");
		} else {
			regex.append(subTable);
		}
		regex.append("_");

		if (userName == null) {
			regex.append(".+");
		} else {
			regex.append(userName);
		}
		regex.append("_");

		if (totalPrice == null) {
			// The optional minus allows negative totals.
			regex.append("-{0,1}\\d+");
		} else {
			regex.append(totalPrice.multiply(sk.tallemex.math.Number.HUNDRED).toString(0));
		}
		regex.append("_");

		if (customer == null) {
			regex.append("\\w*");
		} else {
			regex.append(customer);
		}
		regex.append("_");

		if (creationTime == null) {
			regex.append("\\d{14}");
		} else {
			java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
			regex.append(sdf.format(creationTime));
		}
		return regex.toString();
	}

	private Long id;
	private sk.tallemex.math.Number totalPrice;
	private String table;
	private String subTable;
	private Long userId;
	private Integer ownerPos;
	private String customer;
	private Timestamp creationTime;
	private String filename;
}
