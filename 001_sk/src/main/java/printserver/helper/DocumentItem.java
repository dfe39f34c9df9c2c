/*
 * Wraps one stored line of a print document, made of a row number and text, and links it to its
 * Document. The line's document id goes into the DAO only when the linked document already has an
 * id. save refreshes that id right before writing, so a line can be attached to a document that is
 * saved later. getDocument loads the document by id when no matching one is cached.
 */
package printserver.helper;

import general.ERPSingleton;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.dao.DocumentLine;

public class DocumentItem {
	static Logger logger = Logger.getLogger(DocumentItem.class.toString());
	
	private DocumentLine instanceDao;
	private Document refDocument = null;

	public DocumentItem() {
		instanceDao = new DocumentLine();
	}

	public DocumentItem(String aText) {
		this();
		setText(aText);
    }

	/**
	 * Unlike the other constructors, this one does not create an empty DAO first; if loading
	 * throws before openItem returns, the DAO stays null, which isNew reports as new.
	 */
	public DocumentItem(Long aDocumentId, int aRowNumber) {
        try {
			open(aDocumentId, aRowNumber);
		} catch (SQLException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
		}
    }

	public boolean isNew() {
		if (instanceDao == null || instanceDao.isNew())
			return true;
		else
			return false;
	}

    /**
     * Loading goes through the Document(Long) constructor, which also reads all of that document's
     * lines; for example, a cached document 10 with stored id 12 leads to loading document 12.
     */
    public Document getDocument() {
		if (instanceDao.getDocumentId() == null)
			refDocument = null;
		else if (refDocument == null || (!instanceDao.getDocumentId().equals(refDocument.getId())))
			refDocument = new Document(instanceDao.getDocumentId());
		return refDocument;
	}

    public void setDocument(Document aDocument) {
		// The reference is kept even for an unsaved document, so save can pick up its id later.
		refDocument = aDocument;
		if (aDocument == null || aDocument.isNew())
			instanceDao.setDocumentId(null);
		else
			instanceDao.setDocumentId(aDocument.getId());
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
		if (refDocument != null && !refDocument.isNew()) {
			instanceDao.setDocumentId(refDocument.getId());
		}
		sk.tallemex.pos.data.db.controller.Document.saveItem(stmt, instanceDao);
	}

	public void open(Long aDocumentId, int aRowNumber) throws SQLException {
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try {
			open(stmt, aDocumentId, aRowNumber);
		} finally {
			stmt.close();
		}
	}
	
	public void open(Statement stmt, Long aDocumentId, int aRowNumber) throws SQLException {
		instanceDao = sk.tallemex.pos.data.db.controller.Document.openItem(stmt, aDocumentId, aRowNumber);
		
		// A missing row is not an error: the item becomes an empty new line.
		if (instanceDao == null) {
			instanceDao = new DocumentLine();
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
		// A line that was never saved has no id and is skipped.
		if (instanceDao != null && instanceDao.getId() != null) {
			sk.tallemex.pos.data.db.controller.Document.deleteItem(stmt, instanceDao);
		}
	}

	public int getRowNumber() {
		return instanceDao.getRowNumber();
	}

	public String getText() {
		return instanceDao.getText();
	}

	public void setRowNumber(int aRowNumber) {
		instanceDao.setRowNumber(aRowNumber);
	}

	public void setText(String aText) {
		instanceDao.setText(aText);
	}
}
