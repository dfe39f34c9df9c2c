package sk.tallemex.pos.data.dao;

import java.sql.Timestamp;

import sk.tallemex.pos.data.dao.general.DbHolder;

/**
 * Record of a printed document: the POS and printer it belongs to, when it was made and how many
 * copies.
 */
public class Document extends DbHolder {

    private Long posId;
    private String printerId;
    private Timestamp creationTime;
    /**
     * Starts at zero copies. The creation time stays null until it is set.
     */
    private int copyCount = 0;

    /**
     * @return time of creation of this document
     */
    public Timestamp getCreationTime() {
        return creationTime;
    }

    /**
     * @param creationTime time of creation of this document
     */
    public void setCreationTime(Timestamp creationTime) {
        this.creationTime = creationTime;
    }
    
    /**
     * @return number of copies of this document
     */
    public int getCopyCount() {
        return copyCount;
    }

    /**
     * @param copyCount number of copies of this document
     */
    public void setCopyCount(int copyCount) {
        this.copyCount = copyCount;
    }

    public Long getPosId() {
        return posId;
    }

    public void setPosId(Long posId) {
        this.posId = posId;
    }

    public String getPrinterId() {
        return printerId;
    }

    public void setPrinterId(String printerId) {
        this.printerId = printerId;
    }

}
