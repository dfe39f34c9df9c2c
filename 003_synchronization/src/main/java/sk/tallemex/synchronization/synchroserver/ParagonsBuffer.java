/*
 * Holds the last paragon list fetched from the synchronization server, indexed two ways: by
 * paragon id, and by table number with each table mapped to its paragons in the order the server
 * listed them. store replaces both indexes together and stamps lastUpdate, which the
 * synchronization thread compares against the clock to decide whether to refetch. Both maps are
 * handed out directly through the getters.
 */
package sk.tallemex.synchronization.synchroserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sk.tallemex.synchronization.synchroserver.json.GetParagonsListResponseTable;

public class ParagonsBuffer {
    private long lastUpdate = 0;
    private Map<String, List<ParagonInfo>> tables = new HashMap<String, List<ParagonInfo>>();
    private Map<Long, ParagonInfo> paragons = new HashMap<Long, ParagonInfo>();

    public long getLastUpdate() {
        return lastUpdate;
    }
    public Map<String, List<ParagonInfo>> getTables() {
        return tables;
    }
    public Map<Long, ParagonInfo> getParagons() {
        return paragons;
    }

    /**
     * Clears before filling, so a paragon absent from the new list disappears; an empty list
     * leaves both maps empty but still refreshes lastUpdate.
     */
    public void store(List<GetParagonsListResponseTable> paragonList) {
        tables.clear();
        paragons.clear();
        for (int i=0;i<paragonList.size();i++) {
            GetParagonsListResponseTable t = paragonList.get(i);
            // A paragon with no customer gets "", as the local bills' infos have it.
            ParagonInfo info = new ParagonInfo(t.getParagonId(),
                    t.getPosId(), t.getTable(), t.getSubTable(),
                    new sk.tallemex.math.Number(t.getTotal()),
                    t.getTeller(), t.getCustomer() == null ? "" : t.getCustomer(),
                    t.getTime(), t.getLocked());
            // A repeated paragon id keeps only its last entry in paragons, while both entries stay
            // in its table's list.
            paragons.put(info.getParagonInfo().getId(), info);
            String tableNumber = info.getParagonInfo().getTable();
            List<ParagonInfo> table;
            if (tables.containsKey(tableNumber)) {
                table = tables.get(tableNumber);
            } else {
                table = new ArrayList<ParagonInfo>();
                tables.put(tableNumber, table);
            }
            table.add(info);
        }
        // Stamped after filling, as the reference the one-second refresh check in getParagonBuffer
        // measures from.
        lastUpdate = System.currentTimeMillis();
    }

}
