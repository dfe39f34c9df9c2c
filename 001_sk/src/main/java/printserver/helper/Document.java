/*
 * Represents a stored print document: a header record held in a DAO plus an ordered in-memory list
 * of DocumentItem lines. open loads the header and then one item per stored row number. save
 * writes the header, replaces all stored lines with the current list and marks the document
 * finished. The no-argument save and delete run the Statement variants in one transaction, which
 * is rolled back and rethrown on SQLException. XStream writes and reads the whole object as XML.
 */
package printserver.helper;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.XppDriver;

import general.ERPSingleton;

import helper.Bill;
import helper.PosSetup;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Document {
	static Logger logger = Logger.getLogger(Bill.class.toString());
	
	private sk.tallemex.pos.data.dao.Document instanceDao;
	private PosSetup refPos = null;
	/**
	 * The list order becomes the stored row order when the document is saved.
	 */
	private List<DocumentItem> items = new ArrayList<DocumentItem>();

	public Document() {
		instanceDao = new sk.tallemex.pos.data.dao.Document();
	}

    /**
     * If loading fails, the error is only logged and the header becomes an empty DAO, but lines
     * added before the failure stay in the list.
     */
    public Document(Long id) {
        try {
			open(id);
		} catch (SQLException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            instanceDao = new sk.tallemex.pos.data.dao.Document();
		}
    }
    
	public boolean isNew() {
		if (instanceDao == null || instanceDao.isNew())
			return true;
		else
			return false;
	}

	public int getItemCount() {
		return items.size();
	}

	public void add(DocumentItem c) {
		items.add(c);
		c.setDocument(this);
	}

	public DocumentItem getAt(int idx) {
		return items.get(idx);
	}

    public DocumentItem removeAt(int idx) {
    	return items.remove(idx);
    }

    /**
     * Reloads only when the stored id differs from the cached one: a cache holding id 3 while the
     * DAO says 7 creates new PosSetup(7), and a null id clears the cache.
     */
    public PosSetup getPos() {
		if (instanceDao.getPosId() == null)
			refPos = null;
		else if (refPos == null || !instanceDao.getPosId().equals(refPos.getId()))
        	refPos = new PosSetup(instanceDao.getPosId());

		return refPos;
    }

    public void setPos(PosSetup pos) {
		// An unsaved PosSetup is ignored, so the stored pos id never refers to a record without an
		// id; pos must not be null.
		if (!pos.isNew()) {
			this.refPos = pos;
			instanceDao.setPosId(pos.getId());
		}
    }

    public XmlDocument createXmlDocument() {
    	XmlDocument doc = new XmlDocument();

    	doc.setPrinterID(getPrinterId());

    	for (int i=0; i < getItemCount(); i++) {
    		doc.addItem(getAt(i).getText());
    	}

		return doc;
	}

	public void save() throws SQLException {
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

		try {
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			this.save(stmt);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		} catch (SQLException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
			ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
			stmt.close();
			throw e;
		}
	}

	public void save(Statement stmt) throws SQLException {
		// The header is written first because each line's save copies the document id only once
		// this document is no longer new.
		sk.tallemex.pos.data.db.controller.Document.save(stmt, instanceDao);

		sk.tallemex.pos.data.db.controller.Document.deleteItemsForDocument(instanceDao.getId());
		
		for (int i=0; i < getItemCount(); i++) {
			// Rows are renumbered from zero, so after removeAt(1) on three lines the old row 2 is
			// stored as row 1.
			getAt(i).setRowNumber(i);
			getAt(i).save(stmt);
		}

		sk.tallemex.pos.data.db.controller.Document.setDocumentFinished(stmt, instanceDao);
	}

	public void open(Long id) throws SQLException {
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try {
			open(stmt, id);
		} finally {
			stmt.close();
		}
	}
	
	public void open(Statement stmt, Long id) throws SQLException {
		instanceDao = sk.tallemex.pos.data.db.controller.Document.open(stmt, id);
		
		if (instanceDao != null) {
			// This local list of row numbers shadows the items field; add below still fills the
			// field, appending to any lines already there.
			List<Integer> items = sk.tallemex.pos.data.db.controller.Document.getRowNumbersForDocument(stmt, instanceDao.getId());
			for (int i=0; i < items.size(); i++) {
				DocumentItem item = new DocumentItem();
				item.open(stmt, getId(), items.get(i));
				add(item);
			}
		} else {
			instanceDao = new sk.tallemex.pos.data.dao.Document();
		}
	}

	public void delete() throws SQLException {
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

		try {
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			this.delete(stmt);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		} catch (SQLException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
			ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
			stmt.close();
			throw e;
		}
	}

	public void delete(Statement stmt) throws SQLException {
		// A document that was never saved has no id, so nothing is deleted; lines are removed
		// before the header.
		if (instanceDao != null && instanceDao.getId() != null) {
			sk.tallemex.pos.data.db.controller.Document.deleteItemsForDocument(instanceDao.getId());
			sk.tallemex.pos.data.db.controller.Document.delete(stmt, instanceDao);
		}
	}

	public Timestamp getCreationTime() {
		return instanceDao.getCreationTime();
	}

	public String getPrinterId() {
		return instanceDao.getPrinterId();
	}

	public void setCreationTime(Timestamp aCreationTime) {
		instanceDao.setCreationTime(aCreationTime);
	}

	public void setPrinterId(String aPrinterId) {
		instanceDao.setPrinterId(aPrinterId);
	}

	public int getCopyCount() {
		return instanceDao.getCopyCount();
	}

	public void setCopyCount(int aCopyCount) {
		instanceDao.setCopyCount(aCopyCount);
	}

	public Long getId() {
		return instanceDao.getId();
	}

	public void toXML(OutputStream outputStream) {
		XStream xstream = new XStream(new XppDriver());
		xstream.toXML(this, outputStream);
	}

	public static Document fromXML(InputStream inputStream) {
		XStream xstream = new XStream(new XppDriver());
		// Only types under these three package trees may be instantiated from the stream; XStream
		// rejects input naming any other type.
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypesByWildcard(new String[] {
				"printserver.**",
				"sk.tallemex.pos.**",
				"helper.**"});
		return (Document)xstream.fromXML(inputStream);
	}
}
