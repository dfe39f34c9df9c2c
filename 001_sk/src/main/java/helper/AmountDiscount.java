/*
 * Wraps one discount record together with the list of commodity codes it covers, and loads, saves
 * and deletes both through the static data-access controller. Each method without a Statement
 * argument opens its own statement and calls the Statement overload. save and delete also wrap
 * that call in a transaction that is rolled back on SQLException, then rethrow the exception.
 * Saving replaces the stored commodity links with the in-memory list. The POS setup is loaded on
 * demand and cached until the stored POS id changes.
 */
package helper;

import general.ERPSingleton;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AmountDiscount {

    /**
     * Static so that getAllAmountDiscounts and the constructors can log load failures.
     */
    static Logger logger = Logger.getLogger(AmountDiscount.class.toString());
    /**
     * Discount type codes 1 to 6; getDiscountTypes lists them and BillAmountDiscount.getDiscount
     * switches on them.
     */
    public static final int VELKY_NAKUP = 1;
    public static final int MNOZSTEVNA_ZLAVA = 2;
    public static final int ONE_GRATIS = 3;
    public static final int ZLAVA_NA_ZAKAZNIKA = 4;
    public static final int LIMIT_NA_ZAKAZNIKA = 5;
    public static final int PERCENTUALNA_ZLAVA_PRI_MNOZSTVE = 6;    
    /**
     * Backing record; every getter and setter below reads or writes it directly.
     */
    private sk.tallemex.pos.data.dao.AmountDiscount instanceDao;
    /**
     * Cache for getPos, rebuilt whenever the record's POS id no longer matches it.
     */
    private PosSetup refPos = null;
    /**
     * Codes of the commodities this discount applies to; replaced by open and written in full by
     * save.
     */
    private List<String> commodityCodes = new ArrayList<String>();

    public AmountDiscount() {
        instanceDao = new sk.tallemex.pos.data.dao.AmountDiscount();
    }

    /**
     * Loads the record from the database; an SQLException is logged here and not passed to the
     * caller.
     */
    public AmountDiscount(Long id) {
        try {
            open(id);
        } catch (SQLException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Runs save(Statement) in one transaction on a new statement, which is closed whether or not
     * the save succeeds.
     */
    public void save() throws SQLException {
        Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

        try {
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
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

    /**
     * The record is written before its id is read for the link rows. All existing commodity links
     * are then deleted before the current list is inserted, so codes removed from commodityCodes
     * are not kept.
     */
    public void save(Statement stmt) throws SQLException {
        sk.tallemex.pos.data.db.controller.AmountDiscount.save(stmt, instanceDao);
        sk.tallemex.pos.data.db.controller.AmountDiscount.deleteAllCommoditites(stmt, instanceDao.getId());
        sk.tallemex.pos.data.db.controller.AmountDiscount.saveCommodity(stmt, instanceDao.getId(), commodityCodes);
    }

    /**
     * Reads only, so no transaction is opened; the statement is closed even when the read fails.
     */
    public void open(Long id) throws SQLException {
        Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
        try {
            open(stmt, id);
        } finally {
            stmt.close();
        }
    }

    /**
     * If no record is found, an empty one takes its place and commodityCodes keeps its current
     * contents; otherwise the codes are reloaded for this id.
     */
    public void open(Statement stmt, Long id) throws SQLException {
        instanceDao = sk.tallemex.pos.data.db.controller.AmountDiscount.open(stmt, id);

        if (instanceDao == null) {
            instanceDao = new sk.tallemex.pos.data.dao.AmountDiscount();
        } else {
            commodityCodes = sk.tallemex.pos.data.db.controller.AmountDiscount.getCommodityCodesForAmountDiscount(id);
        }
    }

    /**
     * Same transaction, rollback and rethrow pattern as save().
     */
    public void delete() throws SQLException {
        Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

        try {
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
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
     * A record that was never stored has a null id, so there is nothing to delete.
     */
    public void delete(Statement stmt) throws SQLException {
        if (instanceDao == null || instanceDao.getId() == null) {
            return;
        }


        sk.tallemex.pos.data.db.controller.AmountDiscount.delete(stmt, instanceDao.getId());
    }

    /**
     * Wraps an existing record without reading its commodity codes, so the list starts empty.
     */
    public AmountDiscount(sk.tallemex.pos.data.dao.AmountDiscount amountDiscount) {
        instanceDao = amountDiscount;
    }

    public sk.tallemex.math.Number getAmount() {
        return instanceDao.getAmount();
    }

    public int getDiscountType() {
        return instanceDao.getDiscountType();
    }

    public Long getId() {
        return instanceDao.getId();
    }

    public String getName() {
        return instanceDao.getName();
    }

    public sk.tallemex.math.Number getSpecialPrice() {
        return instanceDao.getSpecialPrice();
    }

    public void setAmount(sk.tallemex.math.Number amount) {
        instanceDao.setAmount(amount);
    }

    public void setDiscountType(int discountType) {
        instanceDao.setDiscountType(discountType);
    }

    public void setName(String name) {
        instanceDao.setName(name);
    }

    public void setSpecialPrice(sk.tallemex.math.Number specialPrice) {
        instanceDao.setSpecialPrice(specialPrice);
    }

    public boolean isActive() {
        return instanceDao.isActive();
    }

    public void setActive(boolean active) {
        instanceDao.setActive(active);
    }

    public boolean isNew() {
        return instanceDao.isNew();
    }

    /**
     * Returns null when the record has no POS id. A new PosSetup is built only when nothing is
     * cached or the cached id differs; for example, with a stored id of 7 and a cached setup whose
     * id is 7, the cached object is returned.
     */
    public PosSetup getPos() {
        if (instanceDao.getPosId()== null)
        {
            refPos = null;
        }
        else if (refPos==null || !instanceDao.getPosId().equals(refPos.getId()))
        {
           refPos = new PosSetup(instanceDao.getPosId());
        }
        return refPos;
    }
    /**
     * A POS setup that isNew is ignored, so the previous link and cache stay unchanged.
     */
    public void setPos(PosSetup pos)
    {
        if (!pos.isNew())
        {
            refPos = pos;
            instanceDao.setPosId(pos.getId());
        }
    }
    
    /**
     * Matching is by commodity code only.
     */
    public boolean containCommodity(Commodity commodity) {
        return commodityCodes.contains(commodity.getCommodityCode());
    }

    /**
     * Builds a new list on each call, in the fixed order 1 to 6.
     */
    public List<Integer> getDiscountTypes() {
        List<Integer> items = new ArrayList<Integer>();
        items.add(VELKY_NAKUP);
        items.add(MNOZSTEVNA_ZLAVA);
        items.add(ONE_GRATIS);
        items.add(ZLAVA_NA_ZAKAZNIKA);
        items.add(LIMIT_NA_ZAKAZNIKA);
        items.add(PERCENTUALNA_ZLAVA_PRI_MNOZSTVE);

        return items;
    }

    public void removeCommodities() {
        commodityCodes.clear();
    }

    /**
     * Unsaved commodities are skipped. Duplicate codes are not filtered out.
     */
    public void addCommodity(Commodity commodity) {
        if (!commodity.isNew()) {
            commodityCodes.add(commodity.getCommodityCode());
        }
    }

    public int getCommoditiesCount() {
        return commodityCodes.size();
    }

    public String getCommodityCode(int index) {
        return commodityCodes.get(index);
    }

    /**
     * Builds each discount through the id constructor, so each one costs its own database read. A
     * failure while listing ids is logged and an empty list is returned.
     */
    public static List<AmountDiscount> getAllAmountDiscounts(PosSetup pos) {
        List<AmountDiscount> amountDiscounts = new ArrayList<AmountDiscount>();

        try {
            List<Long> ids = sk.tallemex.pos.data.db.controller.AmountDiscount.getAmountDiscountIds(pos.getId());

            for (Long id : ids) {
                amountDiscounts.add(new AmountDiscount(id));
            }
        } catch (SQLException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }

        return amountDiscounts;
    }
}
