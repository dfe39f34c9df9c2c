/*
 * Copies one menu entry row into a bean tagged for CSV mapping. The row holds the entry's own menu
 * code, the code of its parent menu, a name, a menu name and an image path. The static factory
 * fills all five fields from named result-set columns. Record positions come from the Column
 * indices, with the parent code first and the image path last.
 */
package sk.tallemex.pos.data.exim;

import java.sql.SQLException;

import sk.tallemex.csv.annotation.Column;
import sk.tallemex.csv.annotation.Csv;
import sk.tallemex.sql.ResultSet;

@Csv(Command = "83")
public class CommoditySortiment {

	public static CommoditySortiment createCommoditySortiment(ResultSet rs) throws SQLException
	{
		CommoditySortiment sort = new CommoditySortiment();
		sort.setMenuName(rs.getString("menu_name"));
		sort.setName(rs.getString("name"));
		sort.setParentMenuCode(rs.getString("parent_menu_code"));
		sort.setMenuCode(rs.getString("menu_code"));
		sort.setImagePath(rs.getString("image_path"));
		return sort;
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

        // column definitions
	@Column(ColumnIndex = 0)
	private String parentMenuCode = null;
	/**
	 * Name, menu name and menu code default to empty strings while parent code and image path
	 * default to null, so on a new instance the parent and image must be null-checked.
	 */
	@Column(ColumnIndex = 1)
	private String name = "";
	@Column(ColumnIndex = 2)
	private String menuName = "";
	@Column(ColumnIndex = 3)
	private String menuCode = "";
	@Column(ColumnIndex = 4)
	private String imagePath = null;
}
