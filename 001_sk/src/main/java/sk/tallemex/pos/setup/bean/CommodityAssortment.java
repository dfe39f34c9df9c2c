/*
 * Wraps a CommodityMenu and passes every id, name, code, image path, parent id, POS id and colour
 * accessor straight through to it, so changes made here land on that menu object. The parent menu
 * and the list of child menus are kept on this wrapper instead. Both are null until their setters
 * are called.
 */
package sk.tallemex.pos.setup.bean;

import java.awt.Color;
import java.util.List;

import sk.tallemex.pos.data.dao.CommodityMenu;

public class CommodityAssortment {
	/**
	 * Set once by the constructor and read by every delegating accessor, so it must not be null.
	 */
	private CommodityMenu menu;
	private CommodityMenu parentMenu;
	private List<CommodityMenu> menus;


	public CommodityAssortment(CommodityMenu menu) {
		super();
		this.menu = menu;
	}

	public List<CommodityMenu> getMenus() {
		return menus;
	}
	public void setMenus(List<CommodityMenu> menus) {
		this.menus = menus;
	}
	public CommodityMenu getParentMenu() {
		return parentMenu;
	}
	public void setParentMenu(CommodityMenu parentMenu) {
		this.parentMenu = parentMenu;
	}


	public Long getId() {
		return menu.getId();
	}
	public String getImagePath() {
		return menu.getImagePath();
	}
	public String getMenuCode() {
		return menu.getMenuCode();
	}
	public String getMenuName() {
		return menu.getMenuName();
	}
	public String getName() {
		return menu.getName();
	}
	public Long getParentId() {
		return menu.getParentId();
	}
	public Long getPosId() {
		return menu.getPosId();
	}
	public void setId(Long id) {
		menu.setId(id);
	}
	public void setImagePath(String imagePath) {
		menu.setImagePath(imagePath);
	}
	public void setMenuCode(String menuCode) {
		menu.setMenuCode(menuCode);
	}
	public void setMenuName(String menuName) {
		menu.setMenuName(menuName);
	}
	public void setName(String name) {
		menu.setName(name);
	}
	public void setParentId(Long parentId) {
		menu.setParentId(parentId);
	}
	public void setPosId(Long posId) {
		menu.setPosId(posId);
	}
	public Color getColor(){
		return menu.getColor();
	}
	public void setColor(Color c){
		menu.setColor(c);
	}
}
