/*
 * Wraps one row of a working bill as an item object. Its fields live in a DAO held in instanceDao,
 * which is loaded and stored through the database controller and turned into output bill items,
 * paragon messages and display text. getBillItem reads the stored item type, builds the matching
 * subclass, and that subclass's constructor reloads the row by id. The price and amount helpers
 * take their sign from the action type, so any action other than a commodity sale counts
 * negatively. Saving needs the owning bill to be set first, and the open, save and delete variants
 * without a statement each create and close their own statement on the shared connection.
 */
package helper;

import general.ERPSingleton;

import holder.PluReportCategory;

import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.fm.FMInterface;
import sk.tallemex.math.Number;
import sk.tallemex.pos.communication.message.xml.ParagonItem;
import sk.tallemex.pos.data.dao.Users;

public class WorkingBillItem implements Cloneable {

    static Logger logger = Logger.getLogger(WorkingBillItem.class.toString());
    
    /**
     * The option flags are distinct bits, so callers can combine them by adding or OR-ing; 1 + 2 +
     * 4 gives the 7 used by getDisplayInfoText.
     */
    public static final int WITH_SELLING_PRICE = 0x1;
    public static final int WITH_COMMODITY_DISCOUNT = 0x2;
    public static final int WITH_PARAGON_DISCOUNT = 0x4;
    
    // defaultFields
    protected sk.tallemex.pos.data.dao.WorkingBillItem instanceDao;
    
    // ref fields
    private Users refUser = null;
    
    /**
     * Owning bill. save(Statement) reads its id, so it must be set before saving, and clone shares
     * it rather than copying it.
     */
    protected WorkingBill bill = null;

    // constructors
    public WorkingBillItem() {
        instanceDao = new sk.tallemex.pos.data.dao.WorkingBillItem();
    }
    
    /**
     * If open throws, the exception is only logged and an empty DAO is assigned instead.
     */
    public WorkingBillItem(Long id) {
        // open dispatches to any subclass override of open(Statement, Long), so a subclass that
        // loads extra rows does that work during this constructor.
        try {
            open(id);
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            instanceDao = new sk.tallemex.pos.data.dao.WorkingBillItem();
        }
    }

    public WorkingBill getBill() {
        return bill;
    }

    public void setBill(WorkingBill bill) {
        this.bill = bill;
    }
    
    public Number getLoyaltyBonus(){
        return Number.ZERO;
    }
    
    /**
     * Ziska celkovu cenu na polozke podla poziadavky
     * @param options konstanta z WorkingBillItem
     * @param ignoreIsCorrected true true iba ak chcem zistit skutocnu cenu, 
     *      nie tu ktora bude vydana, resp. je vydana, nikdy nie je cena pri korekccii
     * @return 
     */
    public Number getTotalPriceWithVat(int options, 
            boolean ignoreIsCorrected){
        // A corrected item counts as zero unless the caller asks for the real price; otherwise the
        // total is the unit price rounded to two decimals.
        if (!ignoreIsCorrected && isCorrected()){
            return Number.ZERO;
        } else {
            return getUnitPriceWithVat().round(2);
        }
    }
    
    public void recalculate(){
        
    }

    /**
     * Vrati skutocnu hodnotu polozky
     * @param options typ vypoctu
     * @return 
     */
    public Number getRealTotalPriceWithVat(int options){
        return getRealTotalPriceWithVat(options, false);
    }

    /**
     * Vrati skutocnu hodnotu polozky
     * @param options typ vypoctu
     * @param ignoreIsCorrected true true iba ak chcem zistit skutocnu cenu, 
     *      nie tu ktora bude vydana, resp. je vydana, nikdy nie je cena pri korekccii
     * @return 
     */
    public Number getRealTotalPriceWithVat(int options, 
            boolean ignoreIsCorrected){
        // For any action other than a commodity sale, the total is negated and ignoreIsCorrected
        // is forced to false, so a corrected return or annulment yields zero.
        if (!getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_SELL)){
            return getTotalPriceWithVat(options, false).negate();
        } else {
            return getTotalPriceWithVat(options, ignoreIsCorrected);
        }
    }

    /**
     * Vrati skutocna mnozstvo na polozke podla jej typu,
     * ak je CS je to 1, no ak je CR_*, vrati -1
     * @return 1 alebo -1 podla nastavenia
     */
    public Number getRealAmount(){
        // Every action type other than a commodity sale, including returns and annulments, yields
        // minus one.
        if (!getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_SELL)){
            return Number.ONE.negate();
        } else {
            return Number.ONE;
        }
    }
    
    public Users getUser(){
        // The cached user is reused while its id matches the stored user id and reloaded when the
        // id changes, so an id set directly on the DAO still returns the matching user.
        if (instanceDao.getUserId() == null){
            refUser = null;
        } else if (refUser == null ||
                !instanceDao.getUserId().equals(refUser.getId())) {
            refUser = Users.open(instanceDao.getUserId());
        }
        return refUser;
    }

    public void setUser(Users user){
        // An unsaved user has no usable id, so it is stored as no user at all.
        if (user == null || user.isNew()){
            refUser = null;
            instanceDao.setUserId(null);
        } else {
            refUser = user;
            instanceDao.setUserId(user.getId());
        }
    }
               
    public sk.tallemex.pos.data.dao.WorkingBillItem getInstanceDao() {
        return instanceDao;
    }
    
    public static WorkingBillItem getBillItem(long itemId){
        try {
            // On a database error this logs and returns an empty base item instead of null, so
            // callers always receive an object; the statement is closed in every case.
            Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            try {
                return getBillItem(stmt, itemId);
            } finally {
                stmt.close();
            }
        } catch (SQLException e){
            logger.log(Level.SEVERE, e.getMessage(), e);
            return new WorkingBillItem();
        }
    }
    
    public static WorkingBillItem getBillItem(Statement stmt,
            long itemId) throws SQLException{
        // The row is read once here only to learn its type, and the chosen subclass constructor
        // then reloads it by id. Any type code not listed here becomes a commodity item.
        sk.tallemex.pos.data.dao.WorkingBillItem item = sk.tallemex.pos.data.db.controller.WorkingBillItem.open(stmt, itemId);
        if (item.getItemType().equals("AP")){
            return new WorkingBillActionPackItem(itemId);
        } else if (item.getItemType().equals("SC")){
            return new WorkingBillCommodityItemWithContainer(itemId);
        } else if (item.getItemType().equals("ST")){
            return new WorkingBillSubTotalItem(itemId);
        } else if (item.getItemType().equals("DI")){
            return new WorkingBillDiscountItem(itemId);
        } else if (item.getItemType().equals("LB")){
            return new WorkingBillLoyaltyBonusItem(itemId);
        } else if (item.getItemType().equals("MI")){
            return new WorkingBillMessageItem(itemId);
        } else if (item.getItemType().equals("PM")){
            return new WorkingBillMediaItem(itemId);
        } else if (item.getItemType().equals("GP")){
            return new WorkingBillGroupItem(itemId);
        } else {
            return new WorkingBillCommodityItem(itemId);
        }
    }

    /**
     * Vypocita relativnu zlavu voci celkovej hodnote
     * @param totalPrice celkova cena polozky
     * @param discount zlava v percentach
     * @return 
     */
    public static Number calculateRelativeDiscount(Number totalPrice, 
                Number discount) {                
        // The percentage is divided by a hundred before multiplying and the result is rounded to
        // two decimals; for example, a total of 200 with a discount of 15 gives 200 × 0.15 = 30.
        return totalPrice.multiply(
                discount.divide(Number.HUNDRED)).round(2);        
    }

    public void open(Long id) throws SQLException {
        Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
        try {
            open(stmt, id);
        } finally {
            stmt.close();
        }
    }

    public void open(Statement stmt, Long id) throws SQLException{
        instanceDao = sk.tallemex.pos.data.db.controller.WorkingBillItem.open(stmt, id);
        // A missing row leaves an empty DAO, so the getters never run on null.
        if (instanceDao == null) instanceDao = new sk.tallemex.pos.data.dao.WorkingBillItem();
    }
    
    public void save() throws SQLException {
        Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
        try {
            // The whole save runs in one transaction; on failure it is logged, rolled back and the
            // exception is rethrown.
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
    
    public void save(Statement stmt) throws SQLException {
        // Writes the item under the owning bill's id, then removes the rows stored as children of
        // this item's id.
        sk.tallemex.pos.data.db.controller.WorkingBillItem.saveToBill(stmt, instanceDao, bill.getId());
        sk.tallemex.pos.data.db.controller.WorkingBillItem.deleteItemsForParentItem(stmt, getId());
    }
    
    /**
     * Save this product like child of billItem
     * @param stmt
     * @param parentId
     * @throws java.sql.SQLException
     */
    public void saveLikeChild(Statement stmt, Long parentId) throws SQLException{
        sk.tallemex.pos.data.db.controller.WorkingBillItem.saveToParentItem(stmt, instanceDao, parentId);
        sk.tallemex.pos.data.db.controller.WorkingBillItem.deleteItemsForParentItem(getId());
    }

    public void delete() throws SQLException {
        Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
        try {
            delete(stmt);
        } finally {
            stmt.close();
        }
    }

    public void delete(Statement stmt)throws SQLException{
        // An item that was never saved has no id and is skipped without touching the database.
        if (instanceDao != null && instanceDao.getId() != null){
            sk.tallemex.pos.data.db.controller.WorkingBillItem.delete(stmt, instanceDao.getId());
        }
    }
    
    public Number getUnitPriceWithVat() {
        return instanceDao.getUnitPriceWithVat();
    }

    public void setUnitPriceWithVat(Number unitPriceWithVat) {
        instanceDao.setUnitPriceWithVat(unitPriceWithVat);
    }

    public Integer getActionType() {
        return instanceDao.getActionType();
    }

    public void setActionType(Integer actionType) {
        instanceDao.setActionType(actionType);
    }

    public void setItemName(String name){
        instanceDao.setItemName(name);
    }

    public String getItemName(){
        return instanceDao.getItemName();
    }

    public String getMessagePrefix(){
        return instanceDao.getMessagePrefix();
    }

    public void setMessagePrefix(String message){
        instanceDao.setMessagePrefix(message);
    }

    public String getMessageSufix(){
        return instanceDao.getMessageSufix();
    }

    public void setMessageSufix(String message){
        instanceDao.setMessageSufix(message);
    }

    public void setItemNumber(Long i){
        instanceDao.setItemNumber(i);
    }

    public Long getItemNumber(){
        return instanceDao.getItemNumber();
    }
    
    public boolean isReadOnly(){
        return instanceDao.isReadOnly();
    }

    public void setReadOnly(boolean readOnly){
        instanceDao.setReadOnly(readOnly);
    }

    public boolean isCorrected(){
        return instanceDao.isCorrected();
    }

    public void setCorrected(boolean corrected){
        instanceDao.setCorrected(corrected);
    }    
    
    public Long getId() {
        return instanceDao.getId();
    }

    public Timestamp getCreationTime() {
        return instanceDao.getCreationTime();
    }
    
    @Override
    public Object clone(){
        try {
            // The copy shares the bill but gets its own cloned DAO, so edits to the copy's fields
            // do not reach the original; the class implements Cloneable, so the catch branch is
            // not reached for it.
            WorkingBillItem obj = (WorkingBillItem) super.clone();
            obj.bill = bill;
            obj.instanceDao = instanceDao.clone();
            return obj;
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }
    
    public BillItem createBillItem() throws SQLException{
        BillItem item = createBillItem(null);
        return item;
        
    }

    /**
     * Vytvori akcionizovanu polozku vystupneho dokladu
     * @param actionType typ akcie, ak to je i skutocna akcia
     * @return
     * @throws java.sql.SQLException
     */
    public BillItem createBillItem(Integer actionType) throws SQLException{
        BillItem item = new BillItem();
        setDataToBillItem(item, actionType);
        return item;
    }
    
    protected void setDataToBillItem(BillItem item, Integer actionType) throws SQLException{
        // A null actionType keeps the item's own action type; any other value overrides it on the
        // output item only.
        if (actionType == null) {
            item.setActionType(getActionType());
        } else {
            item.setActionType(actionType);
        }
        item.setItemName(getItemName());
        item.setItemNumber(getItemNumber());
        item.setMessagePrefix(getMessagePrefix());
        item.setMessageSufix(getMessageSufix());
        item.setReadOnly(isReadOnly());
        item.setUnitPriceWithVat(getUnitPriceWithVat());
        item.setCorrected(isCorrected());
        item.setUser(getUser());
    }
    
    /**
     * The base stock operations change nothing and report success, so an item without stock passes
     * through these calls unchanged.
     */
    public boolean sellAmount(Statement stmt, Number mulitplicand, boolean negate) throws SQLException {
        return true;
    }    
    
    public boolean clearReservation(Statement stmt) throws SQLException{
        return true;
    }

    public boolean clearBooking(Statement stmt) throws SQLException{
        return true;
    }

    public boolean unReserve(Statement stmt, boolean negate ) throws SQLException{
        return true;
    }

    public boolean unBook(Statement stmt, boolean negate ) throws SQLException{
        return true;
    }

    public boolean blockAmount(Statement stmt, Number multiplicand, boolean negate, boolean negativeSale) throws SQLException {
        return true;
    }

    /**
     * Vytlaci polozku na paragon
     * @param fm
     * @return
     * @throws Exception
     */
    public long printToParagon(FMInterface fm) throws Exception {
        // Locks on the shared FM object and returns its ok status without printing anything.
        synchronized(ERPSingleton.getFM()){
            return ERPSingleton.getFM().getOkStatus();
        }
    }
    
    /**
     * Generuje plu stat
     */
    public void generatePluStat(Map<String, PluReportCategory> openedData){
        
    }

    public String getDisplayInfoText(int cols, int rows, Number totalPrice) {
        StringBuilder sb = new StringBuilder();
        // Pads or cuts the name to exactly cols characters, then keeps only enough of it to leave
        // room for a space and the price text, so cols must exceed the price text length by at
        // least one.
        String name = String.format("%1$-" + cols + "." + cols + "s", getItemName());
        String x = getUnitPriceWithVat().toString(ERPSingleton.getConfig().getUnitPricePrecision());
        // Only an amount other than one, such as the minus one of a return, is written in front of
        // the price, followed by an x.
        if (getRealAmount().compareTo(Number.ONE) != 0){
            x = getRealAmount()+"x" + x;
        }
        // With cols 20 and price text 1.20, the name keeps 20 − 4 − 1 = 15 characters, which makes
        // the first part exactly 20 wide.
        sb.append(name.substring(0, name.length()-x.length()-1));
        sb.append(" ");
        sb.append(x);        
        if (isCorrected()){
            // The corrected total is right-aligned to cols and its first three characters are
            // dropped to make room for the <C> marker; with cols 20, " = 5.00" padded to 20
            // becomes 17 characters after the marker.
            String total = String.format("%1$"+cols+"s", " = "+totalPrice.toString(2));
            sb.append("<C>");
            sb.append(total.substring(3));
        } else {
            // Otherwise the item's signed total, using all three price options, is shown before
            // the running total, right-aligned to cols.
            String total = String.format("%1$"+cols+"s", ""+getRealTotalPriceWithVat(WITH_SELLING_PRICE+WITH_COMMODITY_DISCOUNT+WITH_PARAGON_DISCOUNT).toString(2)+" = "+totalPrice.toString(2));
            sb.append(total);
        }
        
        return sb.toString();
    }
    
    public void resetId(){
        instanceDao.setId(null);
    }
    
    public ParagonItem toMessage(){
        ParagonItem item = new ParagonItem();
        setDataToMessage(item);
        return item;
    }
    
    /**
     * Fills the name and the prefix and suffix lines; the message item override calls this first
     * and then adds its own handling.
     */
    protected void setDataToMessage(ParagonItem item){
        item.setText(getItemName());
        item.setPostline(getMessageSufix());
        item.setPreline(getMessagePrefix());
    }
    
    /**
     * The base item writes nothing to a file and reads nothing from one; the message item
     * overrides both.
     */
    public String toFileData(int index, WorkingBill bill){
        return "";
    }
    
    public void fromFileData(String[] data, WorkingBill bill) throws Exception{
        
    }
    
    public String getEventText(){
        return "";
    }
}
