/*
 * Models a tree of commodity menus for the point of sale, one node per stored menu record, with
 * child menus and commodities loaded from the database. swizzle loads children lazily on the first
 * count or item access, or eagerly when a node is opened with swizzled set, which passes the flag
 * down so the whole subtree loads. root builds the top level directly. Saving writes the node,
 * then for a loaded node stamps its id into every child and saves the children recursively on the
 * same statement.
 */
package helper;

import general.ERPSingleton;

import java.awt.Color;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

public class CommodityMenu {

	static Logger logger = Logger.getLogger(CommodityMenu.class.toString());

	/**
	 * Stored menu record; equality, hashing and every plain accessor go through it.
	 */
	private sk.tallemex.pos.data.dao.CommodityMenu instanceDao;

	// Naswizzlovane val.
	private boolean swizzled;

	/**
	 * Filled only by swizzle or root; save writes these children only when the node is marked
	 * loaded.
	 */
	private List<CommodityMenu> subMenus = new ArrayList<CommodityMenu>();
	private List<Commodity> commodities = new ArrayList<Commodity>();

	private ImageIcon image = null;

	/**
	 * Set only by addSubMenu; menus obtained straight from getMenusForParent have none.
	 */
	private CommodityMenu parentMenu = null;

	public CommodityMenu() {
		super();

		// Novy zaznam.
		instanceDao = new sk.tallemex.pos.data.dao.CommodityMenu();
	}

	/**
	 * Load failures are logged and swallowed, so the object may come back without a loaded record;
	 * the code-based constructor behaves the same way.
	 */
	public CommodityMenu(Long id, boolean swizzled) {
		super();
		try {
			open(id, swizzled);
		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	public CommodityMenu(Long posId, String code, boolean swizzled) {
		super();
		try {
			open(posId, code, swizzled);
		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	public int getSubmenuCount() {
		if (!swizzled) {
			swizzle();
		}
		return subMenus.size();
	}

	public CommodityMenu getSubMenu(int index) {
		if (!swizzled) {
			swizzle();
		}
		return subMenus.get(index);
	}

	protected void addSubMenu(CommodityMenu menu) {
		subMenus.add(menu);
		menu.setParent(this);
	}

	private void setParent(CommodityMenu menu) {
		parentMenu = menu;
	}

	public CommodityMenu getParent() {
		return parentMenu;
	}

	public int getCommodityCount() {
		if (!swizzled) {
			swizzle();
		}
		return commodities.size();
	}

	public Commodity getCommodity(int index) {
		if (!swizzled) {
			swizzle();
		}
		return commodities.get(index);
	}

	protected void addCommodity(Commodity commodity) {
		commodities.add(commodity);
	}

	public ImageIcon getImage() {
		return image;
	}

	public void setImage(ImageIcon image) {
		this.image = image;
	}

	public void root() {
		// Top-level menus are those whose parent is null; the restaurant setting read here decides
		// whether each loads its subtree at once.
		List<CommodityMenu> menus = CommodityMenu.getMenusForParent(null, ERPSingleton.getConfig().getRestaurantSetup().isHashSortimentToMemory());
		// Marked loaded so the accessors never call swizzle, which would clear the menus added
		// below.
		this.swizzled = true;
		for (int i = 0; i < menus.size(); i++) {
			addSubMenu(menus.get(i));
		}
	}

	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		// Depends only on the record, matching equals: 31 × 1 + record hash, or 31 when there is
		// no record.
		result = PRIME * result + ((instanceDao == null) ? 0 : instanceDao.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CommodityMenu other = (CommodityMenu) obj;
		if (instanceDao == null)
			return other.instanceDao == null;
		// Menus are equal when their records are equal, whatever children have been loaded.
		return instanceDao.equals(other.instanceDao);
	}

	/// @name DB
	/// @{

	public void delete() throws SQLException {

		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

		try {
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);

			//DB.
			delete(stmt);

			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
			throw e;
		} finally {
			stmt.close();
		}
	}

	/**
	 * Deletes by this menu's id on the caller's statement, without a transaction of its own.
	 */
	public void delete(Statement stmt) throws SQLException {

		// Zmazanie z DB.
		sk.tallemex.pos.data.db.controller.CommodityMenu.delete(stmt, instanceDao.getId());
	}

	/**
	 * Ulozi udaje do DB.
	 *
	 * @throws SQLException
	 */
	public void save() throws SQLException {

		// Begins a transaction, saves the node and its loaded subtree, and commits; on
		// SQLException it logs, rolls back and rethrows, and it always closes the statement.
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

		try {
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);

			// Data do DB.
			save(stmt);

			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
			throw e;
		} finally {
			stmt.close();
		}
	}

	public void save(Statement stmt) throws SQLException {

		// Data do DB.
		sk.tallemex.pos.data.db.controller.CommodityMenu.save(stmt, instanceDao);

		// Naswizzlovane data.
		// Ulozi take tie podstromy.
		if (swizzled) {

			// The id is read after this node's own save and set as parent id on each child before
			// that child is saved; each child cascades further only if it is loaded too.
			for (int i = 0; i < subMenus.size(); i++) {
				subMenus.get(i).setParentId(instanceDao.getId());
				subMenus.get(i).save(stmt);
			}

			for (int i = 0; i < commodities.size(); i++) {
				commodities.get(i).setMenuId(instanceDao.getId());
				commodities.get(i).save(stmt);
			}
		}
	}

	/**
	 * Otvori menu.
	 *
	 * @param posId
	 * @param code
	 * @param swizzled
	 * @throws SQLException
	 */
	public void open(Long posId, String code, boolean swizzled) throws SQLException {

		// DB.
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try {
			open(stmt, posId, code, swizzled);
		} finally {
			stmt.close();
		}
	}

	public void open(Statement stmt, Long posId, String code, boolean swizzled) throws SQLException {

		// When no menu matches the POS id and code, an empty record is used and the swizzled flag
		// is left unchanged, so children load lazily on first access.
		Long id = sk.tallemex.pos.data.db.controller.CommodityMenu.getId(stmt, posId, code);
		if (id == null) {
			instanceDao = new sk.tallemex.pos.data.dao.CommodityMenu();
		} else {
			open(stmt, id, swizzled);
		}
	}

	/**
	 * Otvori menu.
	 *
	 * @param id
	 * @param swizzled
	 * @throws SQLException
	 */
	public void open(Long id, boolean swizzled) throws SQLException {

		// Data z DB.
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try {
			open(stmt, id, swizzled);
		} finally {
			stmt.close();
		}
	}

	public void open(Statement stmt, Long id, boolean swizzled) throws SQLException {

		// Set before loading so that swizzle, called next, passes true on and each child opens its
		// own subtree at once.
		this.swizzled = swizzled;

		// Data z DB.
		instanceDao = sk.tallemex.pos.data.db.controller.CommodityMenu.open(stmt, id);

		// Ihned rozbali podstrom ?
		if (swizzled) {
			swizzle();
		}
	}

	/**
	 * Rozbali podstrom.
	 */
	protected void swizzle() {

		// The previous flag decides how children open: false on a lazy call, so children stay
		// unloaded; true when called from open with swizzled set, so the load recurses through the
		// whole tree.
		boolean oldSwizzle = swizzled;
		// Set before the queries so the node counts as loaded even if a query fails.
		this.swizzled = true;

		// Clearing first keeps repeated calls from duplicating children.
		subMenus.clear();
		commodities.clear();

		// Submenu items.
		try {
			List<Long> ids = new ArrayList<Long>();
			// Children are selected for the current POS from ERPSingleton, not for this menu's own
			// posId.
			sk.tallemex.pos.data.db.controller.CommodityMenu.getMenusIdForParent(ERPSingleton.getPos().getId(), this.getId(), ids);
			for (int i = 0; i < ids.size(); i++) {
				this.addSubMenu(new CommodityMenu(ids.get(i), oldSwizzle));
			}
		} catch (SQLException e) {
			// Each query's failure is only logged, so a node can end up with menus but no
			// commodities, or the reverse.
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		// Menu clankov.
		try {
			List<String> ids = new ArrayList<String>();
			sk.tallemex.pos.data.db.controller.Commodity.getCommodityCodeForMenu(ERPSingleton.getPos().getId(), this.getId(), ids);
			for (int i = 0; i < ids.size(); i++) {
				Commodity commodity = new Commodity(ids.get(i), null, null);
				// Codes that do not resolve to a stored commodity are skipped.
				if (!commodity.isNew()) {
					this.addCommodity(commodity);
				}
			}
		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Vrati vsetky menu ktore maju menuId ako parent menu.
	 *
	 * @param menuId
	 *            Identifikator menu.
	 * @param swizzled
	 *            Ihned rozbalit podstromy.
	 * @return Zoznam menu.
	 */
	public static List<CommodityMenu> getMenusForParent(Long menuId, boolean swizzled) {

		List<Long> ids = new ArrayList<Long>();
		List<CommodityMenu> menus = new ArrayList<CommodityMenu>();

		try {
			// On an SQL failure the error is logged and the menus built so far, possibly none, are
			// returned; the method never throws.
			sk.tallemex.pos.data.db.controller.CommodityMenu.getMenusIdForParent(ERPSingleton.getPos().getId(), menuId, ids);
			for (int i = 0; i < ids.size(); i++) {
				menus.add(new CommodityMenu(ids.get(i), swizzled));
			}
		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		return menus;
	}

	/// @}

	public boolean isNew() {
		if (instanceDao.getId() == null) {
			return true;
		}
		return false;
	}

	public String getMenuCode() {
		return instanceDao.getMenuCode();
	}

	public String getMenuName() {
		return instanceDao.getMenuName();
	}

	public String getName() {
		return instanceDao.getName();
	}

	public Long getParentId() {
		return instanceDao.getParentId();
	}

	public void setMenuCode(String menuCode) {
		instanceDao.setMenuCode(menuCode);
	}

	public void setMenuName(String menuName) {
		instanceDao.setMenuName(menuName);
	}

	public void setName(String name) {
		instanceDao.setName(name);
	}

	public void setParentId(Long parentId) {
		instanceDao.setParentId(parentId);
	}

	public Long getPosId() {
		return instanceDao.getPosId();
	}

	public void setPosId(Long posId) {
		instanceDao.setPosId(posId);
	}

	public Long getId() {
		return instanceDao.getId();
	}

	public String getMenuImagePath() {
		return instanceDao.getImagePath();
	}

	public void setMenuImagePath(String imagePath) {
		instanceDao.setImagePath(imagePath);
	}

	public Color getBgColor() {
		return instanceDao.getColor();
	}

	public void setBgColor(Color color) {
		instanceDao.setColor(color);
	}
}
