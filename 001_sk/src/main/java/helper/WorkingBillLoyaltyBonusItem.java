/*
 * Loyalty bonus item stored with type code LB. It is handled as a discount item with its own
 * discount info and can write its number, type and name to a file.
 */
package helper;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.logging.Level;

import sk.tallemex.pos.data.dao.WorkingBillDiscountItemOtherInfo;

public class WorkingBillLoyaltyBonusItem extends WorkingBillDiscountItem {
    public WorkingBillLoyaltyBonusItem() {
        instanceDao = new sk.tallemex.pos.data.dao.WorkingBillItem("LB");
        instanceDaoDiscountOtherInfo = new WorkingBillDiscountItemOtherInfo();
    }
    
    public WorkingBillLoyaltyBonusItem(Long id) {
        try {
            open(id);
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
    
    /**
     * Writes three fields, each followed by a semicolon and with no line ending, so the caller
     * must end the record.
     */
    public void toFile(PrintWriter pw) throws Exception{
        pw.print(instanceDao.getItemNumber());
        pw.print(";");
        pw.print(instanceDao.getItemType());
        pw.print(";");
        pw.print(instanceDao.getItemName());
        pw.print(";");
    }    
}
