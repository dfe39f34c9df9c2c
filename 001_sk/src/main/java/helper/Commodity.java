/*
 * Wraps a stored commodity record (the DAO in instanceDao) for the POS layer. It adds links that
 * are looked up only when first needed, in-memory EAN and package lists, and a choice between
 * commodity and category attributes made by the commodity behaviour settings in the configuration.
 * Most accessors pass straight through to the DAO. Each link getter compares the key stored in the
 * DAO with its cached object and reloads that object only when the two differ. open reads a record
 * by code and, for a package level, takes its amount and price from that package. save stores the
 * DAO and then replaces the stored EANs and packages with the lists held here.
 */
package helper;

import general.ERPSingleton;

import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import localization.Localization;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.AgeTable;
import sk.tallemex.pos.data.dao.CommodityCategory;
import sk.tallemex.pos.data.dao.CommodityRechargeGroup;
import sk.tallemex.pos.data.db.controller.CommodityAmount;

public class Commodity {
	

	/**
	 * Records the SQLExceptions that the constructors and openByEan swallow, and the ones that
	 * save logs before rethrowing.
	 */
	static Logger logger = Logger.getLogger(Commodity.class.toString());

	/**
	 * Holds every persisted field; most getters and setters only delegate to it. It can still be
	 * null when the code-only constructor's open throws before assigning it, and the getters that
	 * check for null return null in that case.
	 */
	private sk.tallemex.pos.data.dao.Commodity instanceDao;
	
	/**
	 * Cached link objects, each owned by its getter. A getter reloads its object when the key
	 * stored in the DAO no longer matches the cached object's id or code, and clears it when the
	 * key is null.
	 */
	private PosSetup refPos = null;
	private Commodity refContainer=null;
	private CommodityCategory refCategory=null;
	private CommodityRechargeGroup refRechargeGroup=null;
	private AgeTable refAgeTable=null;
	private Commodity refLinkedCommodity=null;
	
	/**
	 * Kept in memory only: open does not fill these lists. save deletes the stored EANs and
	 * packages for this commodity and writes back exactly these entries, so saving with empty
	 * lists leaves none stored.
	 */
	private List<CommodityEan> eans = new ArrayList<>();
	private List<CommodityPackage> packs = new ArrayList<>();
	
	/**
	 * Starts at 1 and is replaced by the package amount when open finds the requested package
	 * level.
	 */
	private Number amount = new Number(1);

	/**
	 * Remembered from the last open and reused when setLinkedCommodityCode or setContainerCode
	 * opens another commodity.
	 */
	private Integer packageLevel=0;
	private Integer priceLevel=0;
	
	private boolean notDeleted=true;
	
	/**
	 * Held only on this wrapper; it is not copied into the DAO, so save does not store it.
	 */
	private ImageIcon image = null;
	
	/**
	 * Starts from an empty DAO; openByEan relies on this before it calls open with a shared
	 * statement.
	 */
	public Commodity() {
		instanceDao= new sk.tallemex.pos.data.dao.Commodity();
	}
	
	/**
	 * Errors are only logged. If open fails before it assigns the DAO, instanceDao stays null,
	 * unlike in the POS-scoped constructor below.
	 */
	public Commodity(String commodityCode,Integer packageLevel,Integer priceLevel) {
		try {
			open(commodityCode,packageLevel, priceLevel);
		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(),e);
		}
	}

	/**
	 * Wraps the given DAO as it is. The EAN and package lists start empty, and amount and the
	 * levels keep their defaults. getContainer and getLinkedCommodity build their links this way.
	 */
	public Commodity(sk.tallemex.pos.data.dao.Commodity commodity) {
		instanceDao = commodity;
	}

	/**
	 * Logging-only failure handling like the constructor above, but the commodity must also
	 * exist within the given POS, and a failed lookup leaves a fresh, new DAO.
	 */
	public Commodity(PosSetup pos, String commodityCode, Integer packageLevel, Integer priceLevel) {
		try {
			open(pos,commodityCode,packageLevel,priceLevel);
		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(),e);
			// open may throw before it assigns the DAO, so an empty one is set here and later
			// calls have a DAO to work on.
			if (instanceDao==null) instanceDao = new sk.tallemex.pos.data.dao.Commodity();
		}
	}

	
	/**
	 * Resolves an EAN within the given POS, then opens its commodity at the EAN's package level,
	 * so amount and price come from that package. One statement serves both lookups and is closed
	 * by try-with-resources. Returns null for an unknown EAN and after a logged SQL error.
	 */
	public static Commodity openByEan(PosSetup pos, String eanCode, Integer priceLevel, boolean notDeleted) {
		try (Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement()) {
			sk.tallemex.pos.data.dao.CommodityEan ean = sk.tallemex.pos.data.db.controller.CommodityEan.open(stmt,pos.getId(),eanCode);
			// An EAN row without a commodity code is treated the same as no row.
			if (ean==null || ean.getCommodityCode()==null) return null;
			Commodity c = new Commodity();
			c.open(stmt,ean.getCommodityCode(), ean.getPackageLevel(), priceLevel);
			return c;
		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(),e);
		}
		return null;
	}
	
	public ImageIcon getImage() {
		return image;
	}
	
	public void setImage(ImageIcon icon) {
		this.image = icon;
	}


	/**
	 * Cached by POS id. For example, if the DAO now holds POS id 5 while the cached setup has id
	 * 3, a new PosSetup(5) is built; a null id clears the cache and returns null.
	 */
	public PosSetup getPos() {
		if (instanceDao.getPosId()==null) refPos = null;
		else if (refPos == null || !instanceDao.getPosId().equals(refPos.getId())) {
			refPos = new PosSetup(instanceDao.getPosId());
		}
		return refPos;
	}

	/**
	 * An unsaved POS is ignored, so neither the cache nor the DAO's POS id changes.
	 */
	public void setPos(PosSetup pos) {
		if (!pos.isNew()) {
			refPos = pos;
			instanceDao.setPosId(pos.getId());
		}
	}


	public sk.tallemex.pos.data.dao.Commodity getCommodity() {
		return instanceDao;
	}

	/**
	 * Looks up the container by its code within the DAO's own POS id, and caches it until the
	 * stored container code changes.
	 */
	public Commodity getContainer() {
		if (instanceDao.getContainerCode()==null) refContainer = null;
		else if (refContainer == null || !instanceDao.getContainerCode().equals(refContainer.getCommodityCode())) {
			refContainer = new Commodity(sk.tallemex.pos.data.db.controller.Commodity.open(instanceDao.getPosId(), instanceDao.getContainerCode()));
		}
		return refContainer;
	}

	/**
	 * A non-null container is accepted only if it counts as returnable under the current
	 * configuration. Otherwise the call changes nothing, and the previous container stays linked.
	 */
	public void setContainer(Commodity container) {
		if (container==null) {
			refContainer = null;
			instanceDao.setContainerCode(null);
		} else if (container.isReturnableContainer()) {
			refContainer = container;
			instanceDao.setContainerCode(container.getCommodityCode());
		}
	}

	/**
	 * Unlike getContainer, this lookup uses the code alone and passes no POS id.
	 */
	public Commodity getLinkedCommodity() {
		if (instanceDao.getLinkedCommodityCode()==null) refLinkedCommodity = null;
		else if (refLinkedCommodity == null || !instanceDao.getLinkedCommodityCode().equals(refLinkedCommodity.getCommodityCode())) {
			refLinkedCommodity = new Commodity(sk.tallemex.pos.data.db.controller.Commodity.open(instanceDao.getLinkedCommodityCode()));
		}
		return refLinkedCommodity;
	}

	public void setLinkedCommodity(Commodity linkedCommodity) {
		if (linkedCommodity==null) {
			refLinkedCommodity = null;
			instanceDao.setLinkedCommodityCode(null);
		} else 
		{
			refLinkedCommodity = linkedCommodity;
			instanceDao.setLinkedCommodityCode(linkedCommodity.getCommodityCode());
		}
	}
	
	/**
	 * Reads the cached link, not the DAO. It returns an empty string until getLinkedCommodity or
	 * setLinkedCommodity has filled the cache, even when the DAO already holds a linked code.
	 */
	public String getLinkedCommodityCode() {
		if (refLinkedCommodity==null) return "";
		return refLinkedCommodity.getCommodityCode();
	}
	
	/**
	 * Does nothing when the code equals the cached one. Otherwise it opens the code within this
	 * commodity's POS at the remembered levels. An unknown code still links a wrapper around an
	 * empty DAO.
	 */
	public void setLinkedCommodityCode(String commodityCode) {
		if(getLinkedCommodityCode().equals(commodityCode)) return;
		Commodity commodity = new Commodity(getPos(), commodityCode, packageLevel, priceLevel);
		setLinkedCommodity(commodity);
	}
	
	

	/**
	 * Same caching rule as the other links, keyed by category id.
	 */
	public CommodityCategory getCategory() {
		if (instanceDao.getCategoryId()==null) refCategory = null;
		else if (refCategory == null || !instanceDao.getCategoryId().equals(refCategory.getId())) {
			refCategory = sk.tallemex.pos.data.db.controller.CommodityCategory.open(instanceDao.getCategoryId());
		}
		return refCategory;
	}

	/**
	 * A null or unsaved category clears both the cache and the stored category id.
	 */
	public void setCategory(CommodityCategory category) {
		if (category==null || category.isNew()) {
			refCategory= null;
			instanceDao.setCategoryId(null);
		} else 
		{
			refCategory=category;
			instanceDao.setCategoryId(category.getId());
		}
	}
	
	public String getCategoryCode() {
		if (getCategory()==null) return "";
		return getCategory().getCode();
	}
	
	/**
	 * Does nothing when the code is unchanged, which includes passing an empty string while no
	 * category is set. A code that is not found in this POS, or that resolves to an unsaved
	 * category, clears the category.
	 */
	public void setCategoryCode(String categoryCode) {
		if(getCategoryCode().equals(categoryCode)) return;
		CommodityCategory category = sk.tallemex.pos.data.db.controller.CommodityCategory.open(getPosId(), categoryCode);
		if (category==null || category.isNew()) setCategory(null);
		else setCategory(category);
	}
	

	/**
	 * Cached by recharge group id and reloaded only when that id changes.
	 */
	public CommodityRechargeGroup getRechargeGroup() {
		if (instanceDao.getRechargeGroupId()==null) refRechargeGroup = null;
		else if (refRechargeGroup == null || !instanceDao.getRechargeGroupId().equals(refRechargeGroup.getId())) {
			refRechargeGroup = sk.tallemex.pos.data.db.controller.CommodityRechargeGroup.open(instanceDao.getRechargeGroupId());
		}
		return refRechargeGroup;
	}

	/**
	 * An unsaved group is ignored; this setter has no branch that clears the link.
	 */
	public void setRechargeGroup(CommodityRechargeGroup rechargeGroup) {
		if (!rechargeGroup.isNew()) {
			refRechargeGroup = rechargeGroup;
			instanceDao.setRechargeGroupId(rechargeGroup.getId());
		}
	}

	/**
	 * Cached by age id and reloaded only when that id changes.
	 */
	public AgeTable getAgeTable() {
		if (instanceDao.getAgeId()==null) refAgeTable = null;
		else if (refAgeTable == null || !instanceDao.getAgeId().equals(refAgeTable.getId())) {
			refAgeTable = sk.tallemex.pos.data.db.controller.AgeTable.open(instanceDao.getAgeId());
		}
		return refAgeTable;
	}

	/**
	 * Null clears the link; an unsaved table is ignored and leaves the current one in place.
	 */
	public void setAgeTable(AgeTable ageTable) {
		if (ageTable==null) {
			refAgeTable=null;
			instanceDao.setAgeId(null);
		} 
		else if (!ageTable.isNew()) {
			refAgeTable = ageTable;
			instanceDao.setAgeId(ageTable.getId());
		}
	}
	
	public Number getAmount() {
		return amount;
	}

	public void setAmount(Number amount) {
		this.amount = amount;
	}

	/**
	 * Plain list access. getEan and getPack throw IndexOutOfBoundsException for an index outside 0
	 * to count minus 1.
	 */
	public void addEan(CommodityEan ean) {eans.add(ean);}
	public int getEansCount() {return eans.size();}
	public void clearEans() {eans.clear();}
	public CommodityEan getEan(int index) {return eans.get(index);}
	public void addPack(CommodityPackage pack) {packs.add(pack);}
	public int getPacksCount() {return packs.size();}
	public CommodityPackage getPack(int index) {return packs.get(index);}

	/**
	 * Each of the following is-methods chooses its source from one commodity behaviour setting.
	 * With the category setting on, the value comes from the category, which gives null VAT or
	 * false when no category is set. Otherwise it comes from the commodity's own DAO field.
	 */
	public Number getVat() {
		if (ERPSingleton.getConfig().getCommodityBehaviour().isUseVatFromCategory()) return getCategoryVat();
		else return getCommodityVat();
	}	

	public boolean isActionPack() {
		if (ERPSingleton.getConfig().getCommodityBehaviour().isUseActionPackFromCategory()) return isCategoryActionPack();
		else return isCommodityActionPack();
	}

	public boolean isReturnableContainer() {
		if (ERPSingleton.getConfig().getCommodityBehaviour().isUseReturnableContainerFromCategory()) return isCategoryReturnableContainer();
		else return isCommodityReturnableContainer();
	}

	public boolean isTicketRestaurant() {
		if (ERPSingleton.getConfig().getCommodityBehaviour().isUseTicketRestaurantFromCategory()) return isCategoryTicketRestaurant();
		else return isCommodityTicketRestaurant();
	}

	public boolean isUseSerialNumber() {
		if (ERPSingleton.getConfig().getCommodityBehaviour().isUseSerialNumberFromCategory()) return isCategoryUseSerialNumber();
		else return isCommodityUseSerialNumber();
	}

	public boolean isWeightedCommodity() {
		if (ERPSingleton.getConfig().getCommodityBehaviour().isUseWeightedCommodityFromCategory()) return isCategoryWeightedCommodity();
		else return isCommodityWeightedCommodity();
	}
	/**
	 * Always taken from the category, with no configuration switch; returns 0 without a category.
	 */
	public int getScaleNumber() {
		if (getCategory()==null) return 0;
		return getCategory().getScaleNumber();
	}
	
	/**
	 * All six printer getters follow the single isUsePrinterFromCategory setting. Without a
	 * category, the category path gives 1 copy and a null name.
	 */
	public int getPrinterCopy1() {
		if (ERPSingleton.getConfig().getCommodityBehaviour().isUsePrinterFromCategory()) return getCategoryPrinterCopy1();
		else return getCommodityPrinterCopy1();
	}
	public int getPrinterCopy2() {
		if (ERPSingleton.getConfig().getCommodityBehaviour().isUsePrinterFromCategory()) return getCategoryPrinterCopy2();
		else return getCommodityPrinterCopy2();
	}
	public int getPrinterCopy3() {
		if (ERPSingleton.getConfig().getCommodityBehaviour().isUsePrinterFromCategory()) return getCategoryPrinterCopy3();
		else return getCommodityPrinterCopy3();
	}
	public String getPrinterName1() {
		if (ERPSingleton.getConfig().getCommodityBehaviour().isUsePrinterFromCategory()) return getCategoryPrinterName1();
		else return getCommodityPrinterName1();
	}
	public String getPrinterName2() {
		if (ERPSingleton.getConfig().getCommodityBehaviour().isUsePrinterFromCategory()) return getCategoryPrinterName2();
		else return getCommodityPrinterName2();
	}
	public String getPrinterName3() {
		if (ERPSingleton.getConfig().getCommodityBehaviour().isUsePrinterFromCategory()) return getCategoryPrinterName3();
		else return getCommodityPrinterName3();
	}

	public Long getStitokDniSpotreby() {
		return instanceDao.getStitokDniSpotreby();
	}

	public Timestamp getStitokDatumSpotreby() {
		return instanceDao.getStitokDatumSpotreby();
	}
	/**
	 * Copies the timestamp's milliseconds into a Date; null stays null.
	 */
	public Date getStitokDatumSpotrebyDate() {
		if (instanceDao.getStitokDatumSpotreby()==null) return null;
		return new Date(instanceDao.getStitokDatumSpotreby().getTime());
	}

	public String getStitokZlozenie() {
		return instanceDao.getStitokZlozenie();
	}

	public String getStitokAlergen() {
		return instanceDao.getStitokAlergen();
	}

	public String getStitokPoznamka() {
		return instanceDao.getStitokPoznamka();
	}

	public String getMemo() { return instanceDao.getMemo();}

	public String getPostline() {return instanceDao.getPostline();}

	public String getPreline() { 	return instanceDao.getPreline(); }
	public void setStitokDniSpotreby(Long stitokDniSpotreby) {
		instanceDao.setStitokDniSpotreby(stitokDniSpotreby);
	}

	public void setStitokDatumSpotreby(Timestamp stitokDatumSpotreby) {
		instanceDao.setStitokDatumSpotreby(stitokDatumSpotreby);
	}
	/**
	 * Converts at millisecond precision; null clears the stored value.
	 */
	public void setStitokDatumSpotrebyDate(Date stitokDatumSpotreby){
		if (stitokDatumSpotreby==null) instanceDao.setStitokDatumSpotreby(null);
		else instanceDao.setStitokDatumSpotreby(new Timestamp(stitokDatumSpotreby.getTime()));
	}

	public void setStitokZlozenie(String stitokZlozenie) {
		instanceDao.setStitokZlozenie(stitokZlozenie);
	}

	public void setStitokAlergen(String stitokAlergen) {
		instanceDao.setStitokAlergen(stitokAlergen);
	}

	public void setStitokPoznamka(String stitokPoznamka) {
		instanceDao.setStitokPoznamka(stitokPoznamka);
	}

	public void setMemo(String memo) {
		instanceDao.setMemo(memo);
	}
	public void setPostline(String postline) {
		instanceDao.setPostline(postline);
	}

	public void setPreline(String preline) { instanceDao.setPreline(preline); 	}

	//...............................................................................................
	
	public void validate() throws Exception {
		// A null code, or one that is blank after trimming, fails before any database check.
		if (getCommodityCode()==null || getCommodityCode().trim().equals("")) {
			throw new Exception(Localization.getString("error.commodity.no_commodity_code"));
		} else {
			// If the code still equals the code the record was loaded with, the uniqueness check
			// is skipped. For example, a record loaded as "A1" and renamed to "B2" fails here when
			// another record "B2" already exists, while saving "A1" unchanged passes.
			if (instanceDao.getCommodityCodeOld()!=null && instanceDao.getCommodityCodeOld().equals(getCommodityCode())) { }
			else if (sk.tallemex.pos.data.db.controller.Commodity.existCommodity(getCommodityCode())) {
				throw new Exception(Localization.getString("error.commodity.same_commodity_code"));
			}
		}

		// A category is required. getCategory reloads it here if the stored id has changed.
		if (getCategory()==null) {
			throw new Exception(Localization.getString("error.commodity.no_category"));
		}
	}

	/**
	 * The result is 31 plus the DAO's hash, or 31 when there is no DAO.
	 */
	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((instanceDao == null) ? 0 : instanceDao.hashCode());
		return result;
	}

	/**
	 * Equality looks only at class and commodity code, and two null codes count as equal. For
	 * example, two wrappers of "A1" with different prices are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		final Commodity other = (Commodity) obj;
		if (getCommodityCode() == null) {
			if (other.getCommodityCode() != null) return false;
		} else if (!getCommodityCode().equals(other.getCommodityCode())) return false;
		return true;
	}

	/**
	 * Runs save(stmt) in its own transaction. On SQLException the transaction is logged, rolled
	 * back and the exception rethrown. The statement is closed in every case.
	 */
	public void save() throws SQLException {
		Statement stmt =ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try {
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			save(stmt);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(),e);
			ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
			throw e;
		} finally {
			stmt.close();
		}
	}
	
	/**
	 * The caller owns the transaction. Order: the DAO is marked not deleted and saved, then all
	 * stored EANs and packages for its POS and record are deleted, and then the lists are written
	 * back. Each entry first takes the current commodity code, so the entries follow a renamed
	 * code.
	 */
	public void save(Statement stmt) throws SQLException {
		
		instanceDao.setDeleted(false);
		sk.tallemex.pos.data.db.controller.Commodity.save(stmt, instanceDao);
		
		sk.tallemex.pos.data.db.controller.CommodityEan.deleteAllEans(stmt, instanceDao.getPosId(), instanceDao);
		sk.tallemex.pos.data.db.controller.CommodityPackage.deleteAllPackages(stmt, instanceDao.getPosId(),instanceDao);

		for (int i=0; i<packs.size();i++) {
			packs.get(i).setCommodityCode(instanceDao.getCommodityCode());
			packs.get(i).save(stmt);
		}

		for (int i=0; i<eans.size();i++) {
			eans.get(i).setCommodityCode(instanceDao.getCommodityCode());
			eans.get(i).save(stmt);
		}
		
	}

	/**
	 * Opens with a statement of its own that is closed even when the lookup throws.
	 */
	public void open(String commodityCode,Integer packageLevel, Integer priceLevel) throws SQLException {
		Statement stmt =ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try {
			open(stmt,commodityCode, packageLevel,priceLevel);
		} finally {
			stmt.close();
		}
	}
	
	/**
	 * The levels are stored before the lookup, so they are kept even when no record is found and
	 * an empty DAO replaces the lookup result. A package is read only when packageLevel is
	 * non-null. That package is looked up in the global POS from ERPSingleton, not in this
	 * commodity's POS.
	 */
	public void open(Statement stmt,String commodityCode,Integer packageLevel, Integer priceLevel) throws SQLException {
		this.packageLevel = packageLevel;
		this.priceLevel = priceLevel;

		instanceDao = sk.tallemex.pos.data.db.controller.Commodity.open(stmt,commodityCode);
		if (instanceDao==null) {
			instanceDao = new sk.tallemex.pos.data.dao.Commodity();
		} else {
			//Open selected package
			if (packageLevel!=null) {
				sk.tallemex.pos.data.dao.CommodityPackage pack = sk.tallemex.pos.data.db.controller.CommodityPackage.open(stmt, ERPSingleton.getPos().getId(), getCommodityCode(), packageLevel);
				if (pack!=null) {
					setAmount(pack.getAmount());
					Number price = null;
					// A null level or level 0 selects the base price, and levels 1 to 5 select
					// their variants. Any other level leaves price null and falls back to the base
					// price below, as does a variant that is null.
					if (priceLevel==null||priceLevel.equals(0)) price = pack.getUnitPriceWithVat(); 
					else if (priceLevel.equals(1)) price = pack.getUnitPriceWithVat1(); 
					else if (priceLevel.equals(2)) price = pack.getUnitPriceWithVat2(); 
					else if (priceLevel.equals(3)) price = pack.getUnitPriceWithVat3(); 
					else if (priceLevel.equals(4)) price = pack.getUnitPriceWithVat4(); 
					else if (priceLevel.equals(5)) price = pack.getUnitPriceWithVat5(); 
					if (price==null) price = pack.getUnitPriceWithVat();
					if (price!=null) {
						setSellingPriceWithVat(price);
						// The net price is the gross price divided by 1 + VAT/100, using getVat
						// and so the configured VAT source. For example, gross 12 at VAT 20 gives
						// 12 / 1.2 = 10.
						setSellingPriceWithoutVat(price.divide(Number.ONE.add(getVat().divide(Number.HUNDRED))));
					}
				}
			}
			
		}
	}

	/**
	 * First checks through find that the code exists within the given POS. If not, it sets a fresh
	 * empty DAO. Otherwise it opens the record by the caller's code.
	 */
	private void open(PosSetup pos, String commodityCode, Integer packageLevel, Integer priceLevel) throws SQLException {
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		String code = sk.tallemex.pos.data.db.controller.Commodity.find(pos.getId(), commodityCode);
		try {
			if (code==null) instanceDao = new sk.tallemex.pos.data.dao.Commodity();
			else 
			{
				open(stmt, commodityCode, packageLevel, priceLevel);
			}
		} finally {
			stmt.close();
		}
	}

	/**
	 * Uses its own statement but starts no transaction.
	 */
	public void delete() throws SQLException  {
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try {
			delete(stmt);
		} finally {
			stmt.close();
		}
	}
	
	/**
	 * Deletes the record and then every CommodityAmount row tied to it. Nothing happens when there
	 * is no DAO.
	 */
	public void delete(Statement stmt) throws SQLException {
		if (instanceDao!=null) {
			sk.tallemex.pos.data.db.controller.Commodity.delete(stmt, instanceDao);
			CommodityAmount.deleteAll(stmt, instanceDao);
		}
	}

	/**
	 * True both without a DAO and for a DAO that reports itself as new.
	 */
	public boolean isNew() {
		if (instanceDao==null || instanceDao.isNew()) return true;
		return false;
	}

	/**
	 * Getters that guard against a missing DAO return null; the matching setters do not guard.
	 */
	public Number getTara() {
		if (instanceDao==null) return null;
		return instanceDao.getTara();
	}

	public void setTara(Number tara) {
		instanceDao.setTara(tara);
	}

	public Number getCapacitySize() {
		if (instanceDao==null) return null;
		return instanceDao.getCapacitySize();
	}

	public String getCapacityUnit() {
		if (instanceDao==null) return null;
		return instanceDao.getCapacityUnit();
	}

	public void setCapacitySize(Number capacitySize) {
		instanceDao.setCapacitySize(capacitySize);
	}

	public void setCapacityUnit(String capacityUnit) {
		instanceDao.setCapacityUnit(capacityUnit);
	}

	public String getCommodityCode() {
		if (instanceDao==null) return null;
		return instanceDao.getCommodityCode();
	}

	public void setCommodityCode(String commodityCode) {
		instanceDao.setCommodityCode(commodityCode);
	}

	public String getCommodityName() {
		if (instanceDao==null) return null;
		return instanceDao.getCommodityName();
	}

	public void setCommodityName(String commodityName) {
		instanceDao.setCommodityName(commodityName);
	}

	public String getCommodityNameNoPunctuation() {return instanceDao.getCommodityNameNoPunctuation();}

	
	public String getMenuName() {
		return instanceDao.getMenuName();
	}

	public void setMenuName(String menuName) {
		instanceDao.setMenuName(menuName);
	}

	
	public Number getMaxDiscount() {
		return instanceDao.getMaxDiscount();
	}

	public void setMaxDiscount(Number maxDiscount) {
		instanceDao.setMaxDiscount(maxDiscount);
	}

	/**
	 * Like getLinkedCommodityCode, this reads the cached container. It gives an empty string until
	 * getContainer or setContainer has filled the cache.
	 */
	public String getContainerCode() {
		if (refContainer==null) return "";
		return refContainer.getCommodityCode();
	}

	/**
	 * Null unlinks at once; an unchanged code does nothing. Any other code is opened in this
	 * commodity's POS at the remembered levels. setContainer then drops it silently if it is not
	 * returnable.
	 */
	public void setContainerCode(String commodityCode) {
		if (commodityCode==null) {
			setContainer(null);
			return;
		}
		if (getContainerCode().equals(commodityCode)) return;
		Commodity commodity = new Commodity(getPos(), commodityCode, packageLevel, priceLevel);
		setContainer(commodity);
	}

	/**
	 * Raw DAO values; open overwrites both prices when it finds the requested package.
	 */
	public Number getSellingPriceWithVat() {
		return instanceDao.getSellingPriceWithVat();
	}

	public void setSellingPriceWithVat(Number sellingPriceWithVat) {
		instanceDao.setSellingPriceWithVat(sellingPriceWithVat);
	}

	public Number getSellingPriceWithoutVat() {
		return instanceDao.getSellingPriceWithoutVat();
	}

	public void setSellingPriceWithoutVat(Number sellingPrice) {
		instanceDao.setSellingPriceWithoutVat(sellingPrice);
	}

	public String getUnit() {
		return instanceDao.getUnit();
	}

	public void setUnit(String unit) {
		instanceDao.setUnit(unit);
	}

	public Long getPosId() {
		return instanceDao.getPosId();
	}

	public void setPosId(Long posId) {
		instanceDao.setPosId(posId);
	}

	public boolean isMainPlu() {
		return instanceDao.isMainPlu();
	}

	public void setMainPlu(boolean mainPlu) {
		instanceDao.setMainPlu(mainPlu);
	}

	/**
	 * The commodity's own VAT, used by getVat only when the category setting is off.
	 */
	public Number getCommodityVat() {
		return instanceDao.getVat();
	}

	public boolean isCommodityActionPack() {
		return instanceDao.isActionPack();
	}
	
	public boolean isCommodityReturnableContainer() {
		return instanceDao.isReturnableContainer();
	}

	public boolean isCommodityTicketRestaurant() {
		return instanceDao.isTicketRestaurant();
	}

	public boolean isCommodityUseSerialNumber() {
		return instanceDao.isUseSerialNumber();
	}

	public boolean isCommodityWeightedCommodity() {
		return instanceDao.isWeightedCommodity();
	}

	
	public void setCommodityActionPack(boolean actionPack) {
		instanceDao.setActionPack(actionPack);
	}

	public void setCommodityReturnableContainer(boolean returnableContainer) {
		instanceDao.setReturnableContainer(returnableContainer);
	}

	public void setCommodityTicketRestaurant(boolean ticketRestaurant) {
		instanceDao.setTicketRestaurant(ticketRestaurant);
	}

	public void setCommodityUseSerialNumber(boolean useSerialNumber) {
		instanceDao.setUseSerialNumber(useSerialNumber);
	}

	public void setCommodityVat(Number vat) {
		instanceDao.setVat(vat);
	}

	public void setCommodityWeightedCommodity(boolean weightedCommodity) {
		instanceDao.setWeightedCommodity(weightedCommodity);
	}

	public Long getMenuId() {
		return instanceDao.getMenuId();
	}
	
	public void setMenuId(Long menuId) {
		instanceDao.setMenuId(menuId);
	}
	
	/**
	 * save resets this to false before it writes.
	 */
	public boolean isDeleted() {
		return instanceDao.isDeleted();
	}

	public int getCommodityPrinterCopy1() {
		return instanceDao.getPrinterCopy1();
	}
	public int getCommodityPrinterCopy2() {
		return instanceDao.getPrinterCopy2();
	}
	public int getCommodityPrinterCopy3() {
		return instanceDao.getPrinterCopy3();
	}
	public String getCommodityPrinterName1() {
		return instanceDao.getPrinterName1();
	}
	public String getCommodityPrinterName2() {
		return instanceDao.getPrinterName2();
	}
	public String getCommodityPrinterName3() {
		return instanceDao.getPrinterName3();
	}
	public void setCommodityPrinterCopy1(int printerCopy1) {
		instanceDao.setPrinterCopy1(printerCopy1);
		
	}
	public void setCommodityPrinterCopy2(int printerCopy2) {
		instanceDao.setPrinterCopy2(printerCopy2);
	}
	public void setCommodityPrinterCopy3(int printerCopy3) {
		instanceDao.setPrinterCopy3(printerCopy3);
	}
	public void setCommodityPrinterName1(String printerName1) {
		instanceDao.setPrinterName1(printerName1);
	}
	public void setCommodityPrinterName2(String printerName2) {
		instanceDao.setPrinterName2(printerName2);
	}
	public void setCommodityPrinterName3(String printerName3) {
		instanceDao.setPrinterName3(printerName3);
	}
	
	public Timestamp getLastChanged() {
		return instanceDao.getLastChanged();
	}

	public void setLastChanged(Timestamp lastChanged) {
		instanceDao.setLastChanged(lastChanged);
	}

	public String getCommodityImagePath() {
		return instanceDao.getImagePath();
	}
	public void setCommodityImagePath(String imagePath) {
		instanceDao.setImagePath(imagePath);;
	}
	public int getSortimentIndex() {
		return instanceDao.getSortimentIndex();
	}

	public void setSortimentIndex(int index) {
		instanceDao.setSortimentIndex(index);;
	}
	
	//...............................................................................................
	// lazy get
	
	public Number getCategoryVat() {
		// The category helpers below first call getCategory, so a changed category id is reloaded
		// before the value is read. Without a category they give null or false.
		if (getCategory()==null) return null;
		return getCategory().getVat();
	}

	public boolean isCategoryActionPack() {
		if (getCategory()==null) return false;
		return getCategory().isActionPack();
	}

	public boolean isCategoryReturnableContainer() {
		if (getCategory()==null) return false;
		return getCategory().isReturnableContainer();
	}

	public boolean isCategoryTicketRestaurant() {
		if (getCategory()==null) return false;;
		return getCategory().isTicketRestaurant();
	}

	public boolean isCategoryUseSerialNumber() {
		if (getCategory()==null) return false;;
		return getCategory().isUseSerialNumber();
	}

	public boolean isCategoryWeightedCommodity() {
		if (getCategory()==null) return false;
		return getCategory().isWeightedCommodity();
	}

	/**
	 * getCategory has just refreshed refCategory, so the field can be read directly here. With no
	 * category, 1 copy is the default.
	 */
	public int getCategoryPrinterCopy1() {
		if (getCategory()==null) return 1;
		return refCategory.getPrinterCopy1();
	}
	public int getCategoryPrinterCopy2() {
		if (getCategory()==null) return 1;
		return refCategory.getPrinterCopy2();
	}
	public int getCategoryPrinterCopy3() {
		if (getCategory()==null) return 1;
		return refCategory.getPrinterCopy3();
	}
	public String getCategoryPrinterName1() {
		if (getCategory()==null) return null;
		return refCategory.getPrinterName1();
	}
	public String getCategoryPrinterName2() {
		if (getCategory()==null) return null;
		return refCategory.getPrinterName2();
	}
	public String getCategoryPrinterName3() {
		if (getCategory()==null) return null;
		return refCategory.getPrinterName3();
	}
	/**
	 * These flags come only from the category, with no configuration switch, and are false without
	 * one.
	 */
	public boolean isOpenSellingPrice() {
		if (getCategory()==null) return false;
		return refCategory.isOpenSellingPrice();
	}
	public boolean isRealAmountSale() {
		if (getCategory()==null) return false;
		return refCategory.isRealAmountSale();
	}
	public boolean isSaleOnOpenParagon() {
		if (getCategory()==null) return false;
		return refCategory.isSaleOnOpenParagon();
	}
	public boolean isConsolidateCommodityOnOrderToKitchen() {
		if (getCategory()==null) return false;
		return refCategory.isConsolidateCommodityOnOrderToKitchen();
	}
	public boolean isCanBeDiscounted() {
		if (getCategory()==null) return false;
		return refCategory.isCanBeDiscounted();
	}
	/**
	 * With no recharge group there is no discount, so the result is Number.ZERO rather than null.
	 */
	public Number getDiscount() { 
		if (getRechargeGroup()==null) return Number.ZERO;
		return getRechargeGroup().getDiscount();
	}
	public Integer getRechargeGroupNumber() { 
		if (getRechargeGroup()==null) return null;
		return getRechargeGroup().getGroupNumber();
	}
	
	/**
	 * Without an age table the age is 0 and the table number is null.
	 */
	public int getAge() { 
		if (getAgeTable()==null) return 0;
		return getAgeTable().getAge();
	}
	
	
	public Integer getAgeTableNumber() {
		if (getAgeTable()==null) return null;
		return getAgeTable().getAgeId();
	}


}
