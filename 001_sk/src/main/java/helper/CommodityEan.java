/*
 * Holds one barcode record linking an EAN to a commodity code, a POS id and a package level, and
 * passes it to the database controller for storage.
 */
package helper;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

/**
 * Zaznam o ciarovom kode k clanku.
 */
public class CommodityEan {
	static Logger logger = Logger.getLogger(CommodityEan.class.toString());

    /**
     * Backing record that every getter and setter reads or writes directly.
     */
    private sk.tallemex.pos.data.dao.CommodityEan instanceDao;

    public CommodityEan(){
        instanceDao = new sk.tallemex.pos.data.dao.CommodityEan();
    }

    /**
     * Arguments go to the DAO constructor in this order.
     */
    public CommodityEan(String ean, Long posId, String commodityCode, Integer packageLevel){
        instanceDao = new sk.tallemex.pos.data.dao.CommodityEan(ean, posId, commodityCode, packageLevel);
    }

	/// @name DB
	/// @{

	/**
	 * Ulozi udaje do DB.
	 *
	 * @param stmt
	 *            Statement DB spojenia.
	 * @throws SQLException
	 */
	public void save(Statement stmt) throws SQLException {

		// Uses the caller's statement and starts no transaction, so the caller must begin, commit
		// and close around it.
		sk.tallemex.pos.data.db.controller.CommodityEan.addEanInformation(stmt, instanceDao);
	}

	/// @}

	public String getEan() {
		return instanceDao.getEan();
	}

	public void setEan(String ean) {
		instanceDao.setEan(ean);
	}

	public Long getPosId() {
		return instanceDao.getPosId();
	}

	public void setPosId(Long posId) {
		instanceDao.setPosId(posId);
	}

	public String getCommodityCode() {
		return instanceDao.getCommodityCode();
	}

	public void setCommodityCode(String commodityCode) {
		instanceDao.setCommodityCode(commodityCode);
	}

	public Integer getPackageLevel() {
		return instanceDao.getPackageLevel();
	}

	public void setPackageLevel(Integer packageLevel) {
		instanceDao.setPackageLevel(packageLevel);
	}
}
