/*
 * Holds one package-level pricing record for a commodity at a POS: an amount and six unit prices
 * with VAT, a base price plus five numbered ones. Every accessor passes straight through to the
 * backing DAO. save hands the record to the database controller on a statement the caller
 * supplies.
 */
package helper;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import sk.tallemex.math.Number;

public class CommodityPackage {
	static Logger logger = Logger.getLogger(CommodityPackage.class.toString());

    /**
     * Backing record, assigned only in the constructors, so values set through the setters are
     * what save writes.
     */
    private sk.tallemex.pos.data.dao.CommodityPackage instanceDao;

    public CommodityPackage(){
        instanceDao = new sk.tallemex.pos.data.dao.CommodityPackage();
    }

    /**
     * The ten values go to the DAO constructor by position, so callers must keep this order: POS
     * id, commodity code, package level, amount, then the base price and prices 1 to 5.
     */
    public CommodityPackage(Long posId, String commodityCode, Integer packageLevel, Number amount, Number unitPriceWithVat, Number unitPriceWithVat1, Number unitPriceWithVat2, Number unitPriceWithVat3, Number unitPriceWithVat4, Number unitPriceWithVat5){
        instanceDao = new sk.tallemex.pos.data.dao.CommodityPackage(posId, commodityCode, packageLevel, amount, unitPriceWithVat, unitPriceWithVat1, unitPriceWithVat2, unitPriceWithVat3, unitPriceWithVat4, unitPriceWithVat5);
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

		// No statement, transaction or commit is handled here; the caller owns all three, so
		// several package rows can be written in one transaction.
		sk.tallemex.pos.data.db.controller.CommodityPackage.addPackageInformation(stmt, instanceDao);
	}

	/// @}

	public Number getAmount() {
		return instanceDao.getAmount();
	}

	public void setAmount(Number amount) {
		instanceDao.setAmount(amount);
	}

	/**
	 * Base price; the five numbered prices below are stored alongside it and read back unchanged.
	 */
	public Number getUnitPriceWithVat() {
		return instanceDao.getUnitPriceWithVat();
	}

	public void setUnitPriceWithVat(Number price) {
		instanceDao.setUnitPriceWithVat(price);
	}

	public Number getUnitPriceWithVat1() {
		return instanceDao.getUnitPriceWithVat1();
	}

	public void setUnitPriceWithVat1(Number price) {
		instanceDao.setUnitPriceWithVat1(price);
	}

	public Number getUnitPriceWithVat2() {
		return instanceDao.getUnitPriceWithVat2();
	}

	public void setUnitPriceWithVat2(Number price) {
		instanceDao.setUnitPriceWithVat2(price);
	}

	public Number getUnitPriceWithVat3() {
		return instanceDao.getUnitPriceWithVat3();
	}

	public void setUnitPriceWithVat3(Number price) {
		instanceDao.setUnitPriceWithVat3(price);
	}

	public Number getUnitPriceWithVat4() {
		return instanceDao.getUnitPriceWithVat4();
	}

	public void setUnitPriceWithVat4(Number price) {
		instanceDao.setUnitPriceWithVat4(price);
	}

	public Number getUnitPriceWithVat5() {
		return instanceDao.getUnitPriceWithVat5();
	}

	public void setUnitPriceWithVat5(Number price) {
		instanceDao.setUnitPriceWithVat5(price);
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
