/*
 * Holds one recharge group row: the static factory reads group_number as an int and discount as a
 * float wrapped in Number, and getters and setters expose the two Column-indexed fields under a
 * Csv command annotation, beside the table constants.
 */
package sk.tallemex.pos.data.exim;

import java.sql.SQLException;

import sk.tallemex.csv.annotation.Column;
import sk.tallemex.csv.annotation.Csv;
import sk.tallemex.math.Number;
import sk.tallemex.sql.ResultSet;

@Csv(Command = "995")
public class CommodityRechargeGroup {

	public static CommodityRechargeGroup createRechargeGroup(ResultSet rs) throws SQLException {
		CommodityRechargeGroup rg = new CommodityRechargeGroup();
		rg.setDiscount(new Number(rs.getFloat("discount")));
		rg.setGroupNumber(rs.getInt("group_number"));
		return rg;
	}

	public Number getDiscount() {
		return discount;
	}

	public void setDiscount(Number discount) {
		this.discount = discount;
	}

	public Integer getGroupNumber() {
		return groupNumber;
	}

	public void setGroupNumber(Integer groupNumber) {
		this.groupNumber = groupNumber;
	}

	/**
	 * groupNumber is a boxed Integer that defaults to null, so a constructor-only instance returns
	 * null from getGroupNumber, and unboxing that result would throw.
	 */
	@Column(ColumnIndex = 0)
	private Integer groupNumber = null;
	@Column(ColumnIndex = 1)
	private Number discount = Number.ZERO;

	final static public String COLUMN = "ID,GROUP_NUMBER,DISCOUNT";
	final static public String TABLE = "USER_CODES.COMMODITY_RECHARGE_GROUP";
	final static public boolean ADD_POS_ID = true;
}
