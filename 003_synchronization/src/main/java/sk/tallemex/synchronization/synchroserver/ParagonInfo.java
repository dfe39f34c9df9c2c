/*
 * Pairs a paragon's data holder with a locked flag read from the synchronization server; the
 * constructor builds the holder from the individual fields, and the setters let either part be
 * replaced.
 */
package sk.tallemex.synchronization.synchroserver;

import java.sql.Timestamp;

public class ParagonInfo {
    sk.tallemex.pos.data.holder.ParagonInfo paragonInfo;
    /**
     * Lock state as reported by the server, which isParagonOpened in the synchronization thread
     * returns.
     */
    boolean locked;

    public ParagonInfo(Long id, Integer ownerPos, String table, String subTable, sk.tallemex.math.Number totalPrice,
            Long userId, String customer, Timestamp creationTime, boolean locked) {
        this.paragonInfo = new sk.tallemex.pos.data.holder.ParagonInfo(id, ownerPos, table, subTable,
                totalPrice, userId, customer, creationTime);
        this.locked = locked;
    }

    public sk.tallemex.pos.data.holder.ParagonInfo getParagonInfo() {
        return paragonInfo;
    }
    public void setParagonInfo(sk.tallemex.pos.data.holder.ParagonInfo paragonInfo) {
        this.paragonInfo = paragonInfo;
    }
    public boolean isLocked() {
        return locked;
    }
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

}
