/*
 * Contract for converting one paragon item between its JSON bean and a working-bill entry, in both
 * directions.
 */
package sk.tallemex.synchronization.synchroserver.json;

import helper.WorkingBill;

public interface GetParagonResponseDataItemInterface
{
    public void toBillItem(WorkingBill bill, Integer rowId, String itemType) throws Exception;
    public void fromBillItem(Object data);
}
