/*
 * Keeps this POS's in-memory view of restaurant tables and the bill summaries (ParagonInfo) parked
 * on each one. The constructor loads the configured tables and the stored bill summaries, then
 * starts the Server and Communicator that reach bills owned by other POS terminals. Every method
 * that reads or changes tables, allTables or openedParagons synchronizes on the tables map. Java
 * monitors are reentrant, so the bulk methods can call the single-item methods while already
 * holding that lock. Tables missing from the configuration can be created on demand as virtual
 * tables, and these are dropped again once their last bill is removed.
 */
package sk.tallemex.pos.helper.restaurant;

import general.ERPSingleton;

import helper.WorkingBill;
import helper.setup.restaurant.TableDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import localization.Localization;

import sk.tallemex.communication.Server;
import sk.tallemex.pos.communication.Communicator;
import sk.tallemex.pos.data.holder.ParagonInfo;

public class RestaurantHash
{
    /**
     * Lookup keyed by the table number as text; it holds the same Table objects as allTables.
     */
    private Map<String, Table> tables = new HashMap<String, Table>();
    /**
     * Tables in insertion order, configured ones first and virtual ones as they are created;
     * getAllTableAt reads from this list by index.
     */
    private List<Table> allTables = new ArrayList<Table>();
    /**
     * Ids of bills currently marked open on this POS; the tables monitor guards this set as well
     * as the maps.
     */
    Set<Long> openedParagons = new HashSet<Long>();
    private Communicator communicator;
    private Server server;
    /**
     * Time in milliseconds of the last recorded change; initTables, save(WorkingBill) and
     * delete(WorkingBill, Long) set it, while save(ParagonInfo) does not.
     */
    private long lastTime = 0;

    public RestaurantHash()
    {
        // The tables are filled before the server and communicator are started.
        initTables();
        communicator = new Communicator();
        server = new Server(ERPSingleton.getConfig().getPosPort(), communicator);
        server.start();
        // Priority is set before start, so the communicator thread runs at minimum priority from
        // the beginning.
        communicator.setPriority(Thread.MIN_PRIORITY);
        communicator.start();
    }
    private void initTables()
    {
        for (int i = 0; i < ERPSingleton.getConfig().getRestaurantSetup().getTablesCount(); i++)
        {
            Table table = new Table(ERPSingleton.getConfig().getRestaurantSetup().getTable(i));
            tables.put(""+table.getTableNumber(), table);
            allTables.add(table);
        }
        // Stored bills are walked from last to first and each is inserted at index 0, so every
        // table keeps the stored order; for example, infos A, B and C for table 5 give [C], then
        // [B, C], then [A, B, C].
        List<ParagonInfo> infos = WorkingBill.getParagonsInfo();
        for (int i = infos.size(); i >  0; i--)
        {
            ParagonInfo info = infos.get(i- 1); // reverzne poradie
            Table table = tables.get(info.getTable());
            // An unknown table becomes a virtual table only if its key parses as an int, and the
            // definition stores the parsed form, so key "07" maps to a table numbered "7"; on a
            // parse failure the info is skipped.
            if (table == null && ERPSingleton.getConfig().getRestaurantSetup().isVirtualTable())
            {
                try
                {
                    int tNumber = Integer.parseInt(info.getTable());
                    TableDefinition t = new TableDefinition();
                    t.setTableDescription("");
                    t.setTableNumber(tNumber+"");
                    t.setVirtualTable(true);
                    table = new Table(t);
                    tables.put(info.getTable(), table);
                    allTables.add(table);
                }
                catch (NumberFormatException NFE)
                {
                    // nie je nic iba nech je null
                }
            }
            // Infos whose table could not be found or created are left out of every table.
            if (table != null)
            {
                table.addInfo(0, info);
            }
        }
        lastTime = System.currentTimeMillis();
    }

    public int getParagonCount(int tableNumber)
    {
        return getParagonCount(tableNumber+"");
    }

    /**
     * Returns 0 for an unknown table number.
     */
    public int getParagonCount(String tableNumber)
    {
        System.out.println(Thread.currentThread().getId() + ": " + "Lock tables GetParagonCount");
        synchronized (tables)
        {
            if (tables.containsKey(tableNumber))
            {
                return tables.get(tableNumber).getParagonCount();
            }
        }
        return 0;
    }

    public ParagonInfo getParagonInfo(int tableNumber, int index)
    {
        return getParagonInfo(tableNumber+"", index);
    }

    /**
     * Returns null for an unknown table; an out-of-range index is passed to the table's list,
     * which throws IndexOutOfBoundsException.
     */
    public ParagonInfo getParagonInfo(String tableNumber, int index)
    {
        System.out.println(Thread.currentThread().getId() + ": " + "Lock tables GetParagonInfo");
        ParagonInfo info = null;
        synchronized (tables)
        {
            if (tables.containsKey(tableNumber))
            {
                info = tables.get(tableNumber).getParagonInfo(index);
            }
        }
        System.out.println(Thread.currentThread().getId() + ": " + "Lock tables GetParagonInfoEnd");
        return info;
    }
    /**
     * Returns the first bill on the table whose sub-table text equals subTable, or null when there
     * is none or the table is unknown.
     */
    public ParagonInfo getParagonInfo(String tableNumber, String subTable)
    {
        System.out.println(Thread.currentThread().getId() + ": " + "Lock tables GetParagonInfoA");
        synchronized (tables)
        {
            if (tables.containsKey(tableNumber))
            {
                for (int i = 0; i < tables.get(tableNumber).getParagonCount(); i++)
                {
                    if (tables.get(tableNumber).getParagonInfo(i).getSubTable().equals(subTable))
                        return tables.get(tableNumber).getParagonInfo(i);
                }
            }
        }
        return null;

    }


    public void removeParagonInfo(int tableNumber, int index)
    {
        removeParagonInfo(tableNumber+"", index);
    }

    /**
     * After the removal, an emptied virtual table is dropped from both the map and allTables, so
     * it no longer appears in the table list.
     */
    public void removeParagonInfo(String tableId, int index)
    {
        System.out.println(Thread.currentThread().getId() + ": " + "Lock tables removeParagonInfo");
        synchronized (tables)
        {
            if (tables.containsKey(tableId))
            {
                tables.get(tableId).removeParagon(index);
                Table t = tables.get(tableId);
                if (t.isVirtualTable() && t.getParagonCount() == 0)
                {
                    tables.remove(tableId);
                    allTables.remove(t);
                }
            }
        }
    }

    /**
     * Matches by object identity, not equals, so only the exact instance stored on the table is
     * removed, and the break stops after one removal.
     */
    public void removeParagonInfo(ParagonInfo info)
    {
        String tableNumber = info.getTable();
        synchronized (tables)
        {
            if (tables.containsKey(tableNumber))
            {
                for (int i = 0; i < tables.get(tableNumber).getParagonCount(); i++)
                {
                    Table t = tables.get(tableNumber);
                    if (t.getParagonInfo(i) == info)
                    {
                        t.removeParagon(i);
                        if (t.isVirtualTable() && t.getParagonCount() == 0)
                        {
                            tables.remove(tableNumber);
                            allTables.remove(t);
                        }
                        break;
                    }
                }
            }
        }
    }


    public void delete(WorkingBill bill)
    {
        delete(bill, bill.getId());
    }

    /**
     * Removes entries whose id equals billId from the bill's table, then clears the open mark and
     * records the change time; nothing happens when the bill has no table or billId is null.
     */
    public void delete(WorkingBill bill, Long billId)
    {
        System.out.println(Thread.currentThread().getId() + ": " + "Lock tables Delete");
        boolean communicate = false;
        synchronized (tables)
        {
            if (bill.getTable() != null && billId != null)
            {
                Table t = tables.get(bill.getTable());
                if (t != null)
                {
                    for (int i = 0; i < t.getParagonCount();i++)
                    {
                        Long id = t.getParagonInfo(i).getId();
                        if (id != null && id.equals(billId))
                        {
                            t.removeParagon(i);
                            if (t.isVirtualTable() && t.getParagonCount() == 0)
                            {
                                tables.remove(bill.getTable());
                                allTables.remove(t);
                            }
                        }
                    }
                }
                // The open mark is cleared even when the table was not found.
                openedParagons.remove(billId);
                communicate = true;
                lastTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Acts as a claim: the check and the add happen under one lock, so a second open of the same
     * id returns false until close or delete clears the mark.
     */
    public boolean open(Long billId)
    {
        System.out.println(Thread.currentThread().getId() + ": " + "Lock tables open");
        synchronized (tables)
        {
            if (openedParagons.contains(billId))
                return false;
            openedParagons.add(billId);
            return true;
        }
    }

    /**
     * Clears the open mark for the bill's id; it returns true on every path, including a bill
     * without an id.
     */
    public boolean close(WorkingBill bill)
    {
        System.out.println(Thread.currentThread().getId() + ": " + "Lock tables close");
        synchronized (tables)
        {
            Long id = bill.getId();
            if (id == null)
                return true; // id neexistuje
            if (openedParagons.contains(id))
            {
                openedParagons.remove(id);
                return true;
            }
            return true;
        }
    }

    public boolean isBillOpened(Long billId)
    {
        System.out.println(Thread.currentThread().getId() + ": " + "Lock tables isbillopened");
        synchronized (tables)
        {
            if (openedParagons.contains(billId))
                return true;
            return false;
        }
    }

    /**
     * Adds or refreshes the summary of a bill that has both a table and an id, creating a virtual
     * table under the same parse rule as initTables.
     */
    public void save(WorkingBill bill)
    {
        System.out.println(Thread.currentThread().getId() + ": " + "Lock tables save");
        boolean communicate = false;
        synchronized (tables)
        {
            if (bill.getTable() != null && bill.getId() != null)
            {
                Table t = tables.get(bill.getTable());
                if (t == null && ERPSingleton.getConfig().getRestaurantSetup().isVirtualTable())
                {
                    try
                    {
                        int tNumber = Integer.parseInt(bill.getTable());
                        TableDefinition table = new TableDefinition();
                        table.setTableDescription("");
                        table.setTableNumber(tNumber+"");
                        table.setVirtualTable(true);
                        t = new Table(table);
                        tables.put(bill.getTable(), t);
                        allTables.add(t);
                    }
                    catch (NumberFormatException NFE)
                    {
                        // nie je nic iba nech je null
                    }
                }
                if (t != null)
                {
                    ParagonInfo info = null;
                    // An existing entry is found by comparing ids, so a bill saved again updates
                    // its summary instead of adding a second one.
                    for (int i = 0; i < t.getParagonCount();i++)
                    {
                        Long id = t.getParagonInfo(i).getId();
                        if (id != null && id.equals(bill.getId()))
                        {
                            info = t.getParagonInfo(i);
                            break;
                        }
                    }
                    if (info == null)
                    {
                        // The customer name is kept only when the bill's customer differs from the
                        // POS's default customer; otherwise it stays empty.
                        String customer = "";
                        if (bill.getCustomer() != null && !bill.getCustomer().equals(ERPSingleton.getPos().getCustomer()))
                            customer =  bill.getCustomer().getName();
                        Long user = null;
                        if (bill.getUser() != null)
                            user = bill.getUser().getId();
                        info = new ParagonInfo(bill.getId(),bill.getOwnerPosNumber(), bill.getTable(), bill.getSubTable()+"", bill.getTotalPrice(), user, customer, bill.getCreationTime());
                        t.addInfo(info);
                    }
                    else
                    {
                        // The existing entry is updated in place, and its creation time stays as
                        // first recorded.
                        info.setId(bill.getId());
                        info.setOwnerPos(bill.getOwnerPosNumber());
                        info.setTable(bill.getTable());
                        info.setSubTable(bill.getSubTable() + "");
                        info.setTotalPrice(bill.getTotalPrice());
                        String customer = "";
                        if (bill.getCustomer() != null && !bill.getCustomer().equals(ERPSingleton.getPos().getCustomer()))
                            customer =  bill.getCustomer().getName();
                        Long user = null;
                        if (bill.getUser() != null)
                            user = bill.getUser().getId();
                        info.setUserId(user);
                        info.setCustomer(customer);
                    }
                    communicate = true;
                    lastTime = System.currentTimeMillis();
                }
            }
        }
    }
    /**
     * Removes every bill owned by ownerId from all tables.
     */
    public void deleteAll(Integer ownerId)
    {
        System.out.println(Thread.currentThread().getId() + ": " + "Lock tables deleteall");
        synchronized (tables)
        {
            // kopia klucov, lebo prazdny virtualny stol sa z mapy odstrani
            for (String tableId : new ArrayList<String>(tables.keySet()))
            {
                for (int i = 0; i< getParagonCount(tableId);i++)
                {
                    if (getParagonInfo(tableId, i).getOwnerPos() != null && getParagonInfo(tableId, i).getOwnerPos().equals(ownerId))
                    {
                        // Removal shifts the later entries down, so i is stepped back to re-check
                        // the same slot; for example, removing index 2 of 5 moves the old index 3
                        // into slot 2.
                        removeParagonInfo(tableId, i);
                        i--;
                    }
                }
            }
        }
    }
    /**
     * Removes the bill with billId on the given table when its owner equals ownerId; a missing
     * owner is read as ERPSingleton.getIdentity().hashCode().
     */
    public void delete(Integer ownerId, String table, Long billId)
    {
        System.out.println(Thread.currentThread().getId() + ": " + "Lock tables delete");
        synchronized (tables)
        {

            for (int i = 0; i< getParagonCount(table);i++)
            {
                ParagonInfo info = getParagonInfo(table, i);
                Integer posHash = info.getOwnerPos();
                if (posHash == null)
                    posHash = ERPSingleton.getIdentity().hashCode();
                if (posHash.equals(ownerId) && info.getId().equals(billId))
                {
                    removeParagonInfo(table, i);
                }
            }
        }
    }

    /**
     * Merges a bill summary for its table: an existing entry with the same owner and id gets the
     * customer, sub-table, price and user copied in; otherwise the given object itself is
     * appended.
     */
    public void save(ParagonInfo info)
    {
        System.out.println(Thread.currentThread().getId() + ": " + "Save1");
        System.out.flush();
        System.out.println(Thread.currentThread().getId() + ": " + "Lock tables save");
        synchronized (tables)
        {
            System.out.println(Thread.currentThread().getId() + ": " + "Save2");
            System.out.flush();
            for (int i = 0; i<getParagonCount(info.getTable());i++)
            {
                ParagonInfo info1 = getParagonInfo(info.getTable(), i);
                Integer posHash = info1.getOwnerPos();
                // A null owner is compared as the identity's hash code, the same rule that
                // delete(Integer, String, Long) uses.
                if (posHash == null)
                    posHash = ERPSingleton.getIdentity().hashCode();
                if (posHash.equals(info.getOwnerPos()) && info1.getId().equals(info.getId()))
                {
                    info1.setCustomer(info.getCustomer());
                    info1.setSubTable(info.getSubTable());
                    info1.setTotalPrice(info.getTotalPrice());
                    info1.setUserId(info.getUserId());
                    return;
                }
            }
            System.out.println(Thread.currentThread().getId() + ": " + "Save3");
            System.out.flush();
            Table t = tables.get(info.getTable());
            System.out.println(Thread.currentThread().getId() + ": " + "Save4");
            System.out.flush();
            // The same parse rule as initTables applies: a non-numeric table key leaves t null,
            // and the info is then not stored.
            if (t == null && ERPSingleton.getConfig().getRestaurantSetup().isVirtualTable())
            {
                try
                {
                    int tNumber = Integer.parseInt(info.getTable());
                    TableDefinition table = new TableDefinition();
                    table.setTableDescription("");
                    table.setTableNumber(tNumber+"");
                    table.setVirtualTable(true);
                    t = new Table(table);
                    tables.put(info.getTable(), t);
                    allTables.add(t);
                }
                catch (NumberFormatException NFE)
                {
                    // nie je nic iba nech je null
                }
            }
            System.out.println(Thread.currentThread().getId() + ": " + "Save5");
            System.out.flush();
            if (t != null)
                t.addInfo(info);
            System.out.println(Thread.currentThread().getId() + ": " + "Save6");
            System.out.flush();
        }
        System.out.println(Thread.currentThread().getId() + ": " + "Save7");
        System.out.flush();
    }

    /**
     * Fetches the bill from its owning POS through the communicator, then removes the local
     * summary for it; the removal runs even when the fetched bill is null.
     */
    public WorkingBill getRemoteParagon(ParagonInfo info) throws Exception
    {
        WorkingBill bill = communicator.getRemoteParagon(info);
        delete(info.getOwnerPos(), info.getTable(), info.getId());
        return bill;
    }

    /**
     * Returns the shared Table instance held in the map.
     */
    public Table getTable(String tableNumber)
    {
        synchronized (tables)
        {
            return tables.get(tableNumber);
        }
    }
    public int getAllTableCount()
    {
        synchronized (tables)
        {
            return allTables.size();
        }
    }

    /**
     * Returns null instead of throwing when index is outside allTables.
     */
    public TableDefinition getAllTableAt(int index)
    {
        synchronized (tables)
        {
            try
            {
                return allTables.get(index).getTable();
            }
            catch (IndexOutOfBoundsException OOBE)
            {
                return null;
            }
        }
    }

    /**
     * The communicator is told about the shutdown first; then every bill owned by posId is
     * removed, as deleteAll does.
     */
    public void shutdownPos(Integer posId)
    {
        communicator.shutdown(posId);
        System.out.println(Thread.currentThread().getId() + ": " + "Lock tables shutdownpos");
        synchronized (tables)
        {
            // kopia klucov, lebo prazdny virtualny stol sa z mapy odstrani
            for (String tableId : new ArrayList<String>(tables.keySet()))
            {
                for (int i = 0; i< getParagonCount(tableId);i++)
                {
                    if (getParagonInfo(tableId, i).getOwnerPos() != null && getParagonInfo(tableId, i).getOwnerPos().equals(posId))
                    {
                        removeParagonInfo(tableId, i);
                        i--;
                    }
                }
            }
        }
    }

    /**
     * Picks the source of the full bill: no id gives a new empty bill, and no owner or an owner
     * equal to this POS number loads the bill locally by id. Any other owner is fetched remotely,
     * and a null result raises a localized error.
     */
    public WorkingBill getParagon(ParagonInfo info) throws Exception
    {
        if (info.getId() == null)
            return new WorkingBill();
        if (info.getOwnerPos() == null || info.getOwnerPos().equals(ERPSingleton.getPos().getPosNumber()))
            return new WorkingBill(info.getId());
        WorkingBill paragon = getRemoteParagon(info);
        if (paragon == null)
            throw new Exception(Localization.getString("errorMessage.not_access_to_bill"));
        else
            return paragon;
    }

    /**
     * Returns one more than the highest numeric sub-table on the table, and non-numeric sub-tables
     * count as 0; for example, "1", "3" and "x" give 4, and an empty or unknown table gives 1.
     */
    public int generNewSubDesk(String table)
    {
        System.out.println(Thread.currentThread().getId() + ": " + "Lock tables genernewsubdesk");
        int maxSt = 0;
        synchronized (tables)
        {
            for (int i = 0; i < getParagonCount(table);i++)
            {
                ParagonInfo info = getParagonInfo(table, i);
                int st;
                try
                {
                    st = Integer.parseInt(info.getSubTable());
                }
                catch (Exception e)
                {
                    st = 0;
                }
                if (maxSt < st)
                    maxSt = st;
            }
        }
        maxSt++;
        return maxSt;
    }

    /**
     * Read without taking the tables lock.
     */
    public long getLastTime()
    {
        return lastTime;
    }
}
