/*
 * Holds one commodity menu row: a static factory copies five string columns from a result set into
 * a new instance, and getters and setters expose the fields tagged with Column indexes 0 to 4
 * under a Csv command annotation. Unlike the category factory, it replaces no nulls, so any column
 * read as null stays null in the instance. The public constants give a column list, a
 * schema-qualified table name and an ADD_POS_ID flag.
 */
package sk.tallemex.pos.data.exim;

import java.sql.SQLException;

import sk.tallemex.csv.annotation.Column;
import sk.tallemex.csv.annotation.Csv;
import sk.tallemex.sql.ResultSet;

@Csv(Command = "83")
public class CommodityMenu {
	public static CommodityMenu createCommoditySortiment(ResultSet rs)
			throws SQLException {
		CommodityMenu cs = new CommodityMenu();
		cs.setMenuName(rs.getString("menu_name"));
		cs.setName(rs.getString("name"));

		cs.setParentMenuCode(rs.getString("parent_menu_code"));
		cs.setMenuCode(rs.getString("menu_code"));
		cs.setImagePath(rs.getString("image_path"));
		return cs;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getMenuCode() {
		return menuCode;
	}

	public void setMenuCode(String menuCode) {
		this.menuCode = menuCode;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentMenuCode() {
		return parentMenuCode;
	}

	public void setParentMenuCode(String parentMenuCode) {
		this.parentMenuCode = parentMenuCode;
	}

	/**
	 * Parent menu code and image path default to null while the other text fields default to
	 * empty, so an instance built by the constructor alone can hold null in both.
	 */
	@Column(ColumnIndex = 0)
	private String parentMenuCode = null;
	@Column(ColumnIndex = 1)
	private String name = "";
	@Column(ColumnIndex = 2)
	private String menuName = "";
	@Column(ColumnIndex = 3)
	private String menuCode = "";
	@Column(ColumnIndex = 4)
	private String imagePath = null;

	final static public String COLUMN = "ID,PARENT_ID,MENU_NAME,MENU_CODE,NAME,IMAGE_PATH,BG_COLOR";
	final static public String TABLE = "USER_CODES.COMMODITY_MENU";
	final static public boolean ADD_POS_ID = true;
}
