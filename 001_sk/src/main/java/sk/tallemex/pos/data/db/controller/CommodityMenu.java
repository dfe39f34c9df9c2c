package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.awt.Color;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.sql.ResultSet;

/**
 * This class is used for managing commodity menues group on specific, root and leaf levels 
 * 
 */
public class CommodityMenu extends DbController {
	
	static Logger logger= Logger.getLogger(CommodityMenu.class.toString());
	
	public static final String SEQUENCE_ID = "user_codes.commodity_menu_id";
	
	
	/**
	 * This method is used for creating MENU object. It reads data from db and
	 * returns object, or null on error.
	 * 
	 * @return
	 */
	public static sk.tallemex.pos.data.dao.CommodityMenu open(Long id) {
		// Null means only that a SQLException was logged. A missing menu gives an empty object
		// instead.
		Statement stmt= null;
		
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			sk.tallemex.pos.data.dao.CommodityMenu menu =open(stmt,id);
			stmt.close();
			return menu;
		}catch(SQLException e) {
			logger.log(Level.SEVERE,"",e);
			
			if(stmt!=null) {
				try {
					stmt.close();
				} catch (SQLException e1) {
					logger.log(Level.SEVERE,"",e1);
				}
			}
		
		}
		
		return null;
	}
	
	/**
	 * This method is used for creating MENU object
	 * @param stmt
	 * @return
	 */
	public static sk.tallemex.pos.data.dao.CommodityMenu open(Statement stmt,Long id) throws SQLException {
		sk.tallemex.pos.data.dao.CommodityMenu menu= new sk.tallemex.pos.data.dao.CommodityMenu();
		
		String sql = "SELECT * FROM user_codes.commodity_menu WHERE id="+id;
		
		ResultSet rs= new ResultSet(stmt.executeQuery(sql));
		
		if(rs.next()) {
			menu.setPosId(rs.getLong("pos_id"));
			menu.setMenuName(rs.getString("menu_name"));
			menu.setName(rs.getString("name"));
			
			menu.setParentId(rs.getLong("parent_id"));
			menu.setMenuCode(rs.getString("menu_code"));
			
			menu.setImagePath(rs.getString("image_path"));
			
			Integer colorNumber=rs.getInt("bg_color");

			if(colorNumber==null)
				menu.setColor(null);
			else {
				// Color(int) keeps only the low 24 bits and makes the color opaque, so a stored
				// getRGB value such as -65536 (0xFFFF0000) reads back as opaque red.
				Color c= new Color(colorNumber.intValue());
				menu.setColor(c);
			}
			
			// The id is set only for a found row. For a missing one, the returned object holds no
			// loaded fields.
			menu.setId(id);
		}
		rs.close();
		
		return menu;
	}
	
	public static sk.tallemex.pos.data.dao.CommodityMenu save(sk.tallemex.pos.data.dao.CommodityMenu menu) throws SQLException {
		Statement stmt=null;
		
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			// Save runs in its own transaction. On failure it is rolled back and the exception
			// rethrown.
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			menu = save(stmt,menu);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		} catch (SQLException e) {
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null) {
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
			}
			throw e;
		}
		
		return menu;
	}
	
	/**
	 * This method saves information about specific menu to database
	 * @param stmt
	 * @param menu
	 * @throws SQLException
	 */
	public static sk.tallemex.pos.data.dao.CommodityMenu save(Statement stmt,sk.tallemex.pos.data.dao.CommodityMenu menu) throws SQLException {
		
		// A new menu takes its id from the sequence before the insert. The id stays on the object
		// even if the enclosing transaction is later rolled back.
		if(menu.isNew()) {
			//key
			Long id= getNextSequencerId(SEQUENCE_ID);
			menu.setId(id);
			
			//insert menu
			String sql = "INSERT INTO user_codes.commodity_menu (id, pos_id, parent_id, image_path, bg_color, menu_code, name, menu_name) VALUES ("+
			(menu.getId()==null ? "null," : menu.getId()+",")+
			(menu.getPosId()==null ? "null," : menu.getPosId()+",")+
			(menu.getParentId()==null ? "null," : menu.getParentId()+",")+
			(menu.getImagePath()==null ? "null," : "'"+escaped(menu.getImagePath())+"',")+
			(menu.getColor()==null ? "null," : menu.getColor().getRGB()+",")+
			(menu.getMenuCode()==null ? "null," : "'"+escaped(menu.getMenuCode())+"',")+
			(menu.getName()==null ? "null," : "'"+escaped(menu.getName())+"',")+
			(menu.getMenuName()==null ? "null " : "'"+escaped(menu.getMenuName())+"' ")+
		")";
			
			// Null fields are written as SQL NULL. bg_color is the full getRGB() value including
			// alpha, so opaque white is saved as -1.
			stmt.execute(sql);
		}
		else {
			//update menu
			String sql = "UPDATE user_codes.commodity_menu SET "+
			"menu_name="+(menu.getMenuName()==null ? "null," : "'"+escaped(menu.getMenuName())+"',")+
			"name="+(menu.getName()==null ? "null," : "'"+escaped(menu.getName())+"',")+
			"menu_code="+(menu.getMenuCode()==null ? "null," : "'"+escaped(menu.getMenuCode())+"',")+
			"image_path="+(menu.getImagePath()==null ? "null," : "'"+escaped(menu.getImagePath())+"',")+
			"bg_color="+(menu.getColor()==null ? "null," : menu.getColor().getRGB()+",")+
			"pos_id="+(menu.getPosId()==null ? "null," : menu.getPosId()+",")+
			"parent_id="+(menu.getParentId()==null ? "null " : menu.getParentId()+" ")+
			" WHERE id="+menu.getId();
			
			
			// Every column except id is overwritten, so a null field in the object clears the
			// stored value.
			stmt.execute(sql);
		}

		return menu;
	}
	
	/**
	 * This method is used for deleting specific menu
	 * @param menu
	 * @throws SQLException
	 */
	public static void delete(sk.tallemex.pos.data.dao.CommodityMenu menu) throws SQLException {
		Statement stmt=null;
		
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			delete(stmt,menu.getId());
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		} catch (SQLException e) {
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null) {
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
			}
			throw e;
		}
	}
	
	/**
	 * This method is used for deleting info abaout specific menu
	 * @param stmt
	 * @param id
	 * @throws SQLException
	 */
	public static void delete(Statement stmt,Long id) throws SQLException {
		// A null id is a no-op.
		if(id==null)
			return;
		
		//delete relation of child menus to this menu
		String sql="UPDATE user_codes.commodity_menu SET "+
				"parent_id=null "+
				"WHERE parent_id="+id;
		// Child menus are detached, not deleted, and become top-level menus. This and the next
		// step must run before the row itself is removed.
		stmt.execute(sql);
		
		
		//delete relations 2 commodity
		sql="UPDATE user_codes.commodity SET "+
		"menu_id=null "+
		"WHERE menu_id="+id;
		// Commodities in this menu are left without a menu rather than pointing at a removed id.
		stmt.execute(sql);
		
		
		//delete menu
		sql="DELETE FROM user_codes.commodity_menu WHERE id="+id+" ";
		// Last step, after both references to the id are cleared.
		stmt.execute(sql);
		
	}
	
	/**
	 * This method is used for deleting info abaout specific menu
	 * @param id
	 * @throws SQLException
	 */
	public static void delete(Long id) throws SQLException {
		Statement stmt=null;
		
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			delete(stmt,id);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		}catch(SQLException e) {
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null) {
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
			}
			throw e;
		}
	}
	
	/**
	 * This method is used for getting ids of all menus which have specific menu as parent
	 * 
	 * @param posId
	 * @param parentId
	 * @param ids
	 * @throws SQLException 
	 */
	public static void getMenusIdForParent(Long posId,Long parentId,List<Long> ids) throws SQLException {
		Statement stmt=null;
		
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			getMenusIdForParent(stmt, posId, parentId, ids);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		}catch(SQLException e) {
			logger.log(Level.SEVERE,"",e);
			if(stmt!=null) {
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
			}
			throw e;
		}
	}
	
	/**
	 * This method is used for getting ids of all menus which have specific menu as parent
	 * @param stmt
	 * @param posId
	 * @param parentId
	 * @param ids
	 * @throws SQLException 
	 */
	private static void getMenusIdForParent(Statement stmt,Long posId,Long parentId,List<Long> ids) throws SQLException {
		String sql=null;
		
		// A null parent selects root menus with IS NULL, because = NULL never matches. Children
		// come back in menu_code order.
		if(parentId==null)
			sql="SELECT id FROM user_codes.commodity_menu WHERE pos_id="+posId+" AND parent_id is null ORDER BY menu_code";
		else
			sql="SELECT id FROM user_codes.commodity_menu WHERE pos_id="+posId+" AND parent_id="+parentId+" ORDER BY menu_code";
		
		ResultSet rs= new ResultSet(stmt.executeQuery(sql));
		
		while(rs.next()) {
			// Ids are appended and the list is not cleared.
			ids.add(rs.getLong("id"));
		}
		rs.close();
	}
	
	public static Long getId(Statement stmt,Long posId,String code) throws SQLException {
		
		String sql = "SELECT id FROM user_codes.commodity_menu WHERE pos_id="+posId+
				" AND menu_code"+(code==null ? " is null" : "='"+escaped(code)+"'");
		
		ResultSet rs= new ResultSet(stmt.executeQuery(sql));
		// Returns the id of the first matching row, or null when the code is not found for this
		// POS.
		if(rs.next()) {
			Long _id =rs.getLong("id");
			rs.close();
			return _id;
		}
		rs.close();
		return null;
	}
	
	/**
	 * This method is used for reading all menus
	 * @param posId
	 * @param menus
	 * @return
	 * @throws SQLException 
	 */
	public static List<sk.tallemex.pos.data.dao.CommodityMenu> GetAllMenus(Long posId,List<sk.tallemex.pos.data.dao.CommodityMenu> menus) throws SQLException {
		
		// One Statement serves every query here. The ids are therefore collected and the result
		// set closed before open runs, because executing a new query on a Statement closes its
		// current ResultSet.
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try {
		
		String sql="SELECT id FROM user_codes.commodity_menu WHERE pos_id="+posId+" " +
				"ORDER BY menu_code";
		
		ResultSet rs= new ResultSet(stmt.executeQuery(sql));
		
		List<Long> menuIds = new ArrayList<Long>();
		
		while(rs.next()) {
			menuIds.add(rs.getLong("id"));
		}
		
		rs.close();
		
		for(int i=0;i<menuIds.size();i++) {
			sk.tallemex.pos.data.dao.CommodityMenu menu = sk.tallemex.pos.data.db.controller.CommodityMenu.open(stmt,menuIds.get(i));
			
			// Skips an id whose row vanished between the two queries, since open then returns an
			// empty object.
			if(!menu.isNew())
				menus.add(menu);
		}
		} finally {
			stmt.close();
		}
		
		return menus;
	}
	
	public static String Query(Long posId) {
		// Returns SQL text only. The LEFT JOIN keeps root menus, whose parent_menu_code is then
		// null.
		return "SELECT menu.menu_code as menu_code,menu.name as name,menu.menu_name as menu_name, parent.menu_code as parent_menu_code, menu.image_path as image_path "+
				"FROM user_codes.commodity_menu menu "+
				"LEFT JOIN user_codes.commodity_menu parent ON (parent.id=menu.parent_id) "+
				"WHERE menu.pos_id="+posId;
	}
	
	
	public static String QueryByName(Long posId) {
		return "SELECT * FROM user_codes.commodity_menu WHERE pos_id="+posId;
	}
	/**
	 * This method is used for gettingn SQL for loading all menus with parent info
	 * @param posId
	 * @return
	 */
	public static String QueryByNameWithParent(Long posId) {
		// The LEFT JOIN keeps root menus, with parent_code and parent_name null.
		return "SELECT menu.id as id,menu.menu_code as code,menu.name as name, parent.menu_code as parent_code, parent.name as parent_name "+
		"FROM user_codes.commodity_menu menu "+
		"LEFT JOIN user_codes.commodity_menu parent ON (parent.id=menu.parent_id) "+
		"WHERE menu.pos_id="+posId;
	}
	
	/**
	 * This method is used for gettingn SQL for loading one specific menu with parent info
	 * @param posId
	 * @return
	 */
	public static String getQueryRowWithParent(Long posId,Long menuId) {
		// Same columns as QueryByNameWithParent, narrowed to one menu id.
		return "SELECT menu.id as id,menu.menu_code as code,menu.name as name, parent.menu_code as parent_code, parent.name as parent_name "+
		"FROM user_codes.commodity_menu menu "+
		"LEFT JOIN user_codes.commodity_menu parent ON (parent.id=menu.parent_id) "+
		"WHERE menu.pos_id="+posId+" AND menu.id="+menuId+" ";
	}
}
