/*
 * Stores documents for printers. A print_server.document row holds the printer id, copy count,
 * creation time and pos_id. The document's text is kept as numbered rows in
 * print_server.document_line, keyed by document_id and row_number. A document gets its id from a
 * sequence on its first save; its lines are then inserted one by one with saveItem.
 * setDocumentFinished sets is_finished only on a document that is already saved. getDocIds,
 * getSpoolerInfo and deleteSpooler act only on finished documents, grouped or filtered by printer.
 * Methods that take a Statement work inside the caller's transaction. The writing wrappers open
 * their own transaction and roll back and rethrow on error. The reading methods log the error and
 * return null or whatever they have collected so far.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.dao.DocumentLine;
import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.sql.ResultSet;

/**
 * Description: controller of table print_server.document
 */
public class Document extends DbController{

    
    static Logger logger = Logger.getLogger(Document.class.toString());

    /**
     * save passes this sequence name to getNextSequencerId to get the id of a new document.
     */
    public static final String SEQUENCE_ID = "print_server.document_id";
    

    
    public static sk.tallemex.pos.data.dao.Document open(Long id) {
        // try-with-resources closes the statement even when open fails. Errors are logged only by
        // message at info level and become null, the same result as a missing row.
        try (Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement()) {
            sk.tallemex.pos.data.dao.Document document =  open(stmt, id);           
            stmt.close();
            return document;
        } catch (SQLException e) {
            logger.info(e.getMessage());
            return null;
        }
    }

    /**
     * Returns null for a null id and also when no row matches; unlike the dealer controller, it
     * does not return an empty object. is_finished is not read into the DAO.
     */
    public static sk.tallemex.pos.data.dao.Document open(Statement stmt, Long id) throws SQLException {
        sk.tallemex.pos.data.dao.Document document = null;
        if (id == null) {
            return null;
        }

        String sql = "SELECT * FROM print_server.document WHERE id="  +id;
        
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        if (rs.next()) {
            document = new sk.tallemex.pos.data.dao.Document();
            document.setCreationTime(rs.getTimestamp("creation_time"));
          document.setId(rs.getLong("id"));
          document.setPosId(rs.getLong("pos_id"));
          document.setPrinterId(rs.getString("printer_id"));
          document.setCopyCount(rs.getInt("copy_count"));
        }
        rs.close();
        return document;
    }

    
    /**
     * Fetches one line of a document. null means a null documentId, no such line, or a database
     * error that was logged.
     */
    public static DocumentLine openItem(Long documentId, int rowNumber) {
        try (Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement()) {
            DocumentLine line =  openItem(stmt, documentId, rowNumber);           
            stmt.close();
            return line;
        } catch (SQLException e) {
            logger.info(e.getMessage());
            return null;
        }
    }

    /**
     * Returns the first row that matches both documentId and rowNumber, or null. Only document_id,
     * row_number and text are mapped.
     */
    public static DocumentLine openItem(Statement stmt, Long documentId, int rowNumber) throws SQLException {
        DocumentLine line = null;
        if (documentId == null) {
            return null;
        }

        String sql = "SELECT * FROM print_server.document_line WHERE document_id="  + documentId + " AND print_server.document_line.row_number=" + rowNumber + " ";
        
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        if (rs.next()) {
            line = new DocumentLine();
            line.setDocumentId(rs.getLong("document_id"));
            line.setRowNumber(rs.getInt("row_number"));
            line.setText(rs.getString("text"));
        }
        rs.close();
        return line;
    }

 
  
    /**
     * Saves the document header in its own transaction. A new document gets its id on the object
     * before the INSERT, so after a rolled-back failure the object can hold an id that has no
     * committed row.
     */
    public static sk.tallemex.pos.data.dao.Document save(sk.tallemex.pos.data.dao.Document document) throws SQLException {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            document = save(stmt, document);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
            return document;
        } catch (SQLException e) {
           logger.log(Level.SEVERE, "",e);
            if (stmt != null) {
                ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                stmt.close();
            }
            throw e;
        }
    }

    
    /**
     * INSERTs a new document, otherwise UPDATEs every column by id. creationTime is written as its
     * toString() inside quotes, so the database must parse that text. is_finished is never written
     * here: an UPDATE leaves the flag as it was, and an INSERT leaves the column to its table
     * default.
     */
    public static sk.tallemex.pos.data.dao.Document save(Statement stmt, sk.tallemex.pos.data.dao.Document document) throws SQLException  {
                         
         if (document.isNew()) {   
            Long id = getNextSequencerId(SEQUENCE_ID);
            document.setId(id);
            String sql = "insert into print_server.document ("
            + "id,"
            + "copy_count,"
            + "printer_id,"
            + "creation_time,"
            + "pos_id) "
            + "VALUES (" 
            + document.getId() + ","
            + document.getCopyCount() + ","
            + "" + (document.getPrinterId() == null ? "null," : "'" + escaped(document.getPrinterId()) + "'" + ",") 
            + "" + (document.getCreationTime() == null ? "null," : "'" + document.getCreationTime() + "'" + ",") 
            + "" + (document.getPosId() == null ? "null": document.getPosId()) 
            + ")";

            stmt.execute(sql);
            
         } else {
            String sql = "update print_server.document set "
            + "copy_count=" + document.getCopyCount() + ","
            + "printer_id=" + (document.getPrinterId() == null ? "null," : "'" + escaped(document.getPrinterId()) + "'" + ",")
            + "creation_time=" + (document.getCreationTime() == null ? "null," : "'" + document.getCreationTime() + "'" + ",")
            + "pos_id=" + (document.getPosId() == null ? "null " : document.getPosId() + " ")
            + " where id=" + document.getId() ;

            stmt.execute(sql);

        }
        return document;

    }

    
    /**
     * Flags a saved document as finished, which makes it visible to getDocIds, getSpoolerInfo and
     * deleteSpooler. An unsaved document has no row yet, so nothing runs and false is returned.
     * true means the UPDATE was issued, not that a row matched. It runs only on the caller's
     * statement and transaction.
     */
    public static boolean setDocumentFinished(Statement stmt ,sk.tallemex.pos.data.dao.Document document) throws SQLException {
         if (!document.isNew()) {
            String sql = "update print_server.document set is_finished=" + ERPSingleton.getJdbcDatabase().getBooleanValue(true) + " "
            + " where id=" + document.getId() ;

            stmt.execute(sql);
            return true;
         }
         return false;
    }
    
    /**
     * Removes all lines of one document in its own transaction, rolling back and rethrowing on
     * error.
     */
    public static void deleteItemsForDocument(Long documentId) throws SQLException {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            deleteItemsForDocument(stmt, documentId);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "",e);
            if (stmt != null) {
                ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                stmt.close();
            }
            throw e;
        }
    }

    /**
     * Deletes the lines only; the document row itself stays, which is why delete is a separate
     * call.
     */
    public static void deleteItemsForDocument(Statement stmt, Long documentId) throws SQLException {
        String sql = "DELETE FROM print_server.document_line WHERE document_id="+documentId;
        stmt.execute(sql);
    }
    
    /**
     * Like save, a failure here is logged, rolled back and rethrown, so the caller learns that the
     * delete failed.
     */
    public static void delete(sk.tallemex.pos.data.dao.Document document)  throws SQLException {
        // The statement is created before the try, so an exception from createStatement propagates
        // without being logged or rolled back.
        Statement stmt  = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
        try {
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);                    
            delete(stmt, document);    
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);                    
        } catch (SQLException e) { 
            logger.log(Level.SEVERE, "",e);
            ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);            
            stmt.close();
            throw e;
        }
        stmt.close();
    }

    /**
     * Deletes only the document row, not its lines, so removing both needs deleteItemsForDocument
     * as well. A document with a null id is skipped without error.
     */
    public static void delete(Statement stmt, sk.tallemex.pos.data.dao.Document document) throws SQLException {
        if (document.getId() != null) {
            String sql = "DELETE FROM print_server.document WHERE id="+document.getId();
            stmt.execute(sql);
        }
    }
    
    
    /**
     * Returns the row numbers of a document's lines in ascending order. The query runs on a
     * statement this method creates and closes itself on the shared connection. On SQLException it
     * logs and returns the numbers collected so far, possibly none.
     */
    public static List<Integer> getRowNumbersForDocument(Statement stmt,Long documentId) {
        List<Integer> items  = new ArrayList<>();
        try (Statement stmt1 = ERPSingleton.getJdbcDatabase().getConnection().createStatement()) {
            String sql = "SELECT * FROM print_server.document_line WHERE document_id=" + documentId 
                    + " " 
                    + "ORDER BY print_server.document_line.row_number"
                    ;
              
            ResultSet rs = new ResultSet(stmt1.executeQuery(sql));
            while (rs.next()) {
                items.add(rs.getInt("row_number"));
            }
            rs.close();

            return items;
        } catch (SQLException e) {            
            logger.log(Level.SEVERE, e.getMessage(),e);          
        }    
        return items;
    }

    
    /**
     * Save data to table
     * 
     * @param documentItem
     * @return saved data
     * @throws SQLException
     */
    public static DocumentLine saveItem(DocumentLine documentItem) throws SQLException {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            // Each call commits exactly one line. Adding many lines as one unit means calling
            // saveItem(stmt, ...) repeatedly under a single transaction.
            documentItem = saveItem(stmt, documentItem);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
            return documentItem;
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "",e);
            if (stmt != null) {
                ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                stmt.close();
            }
            throw e;
        }
    }
    
    /**
     * Save data to table using the given statement
     * 
     * @param stmt
     * @param documentItem
     * @return saved data
     * @throws SQLException
     */
    public static DocumentLine saveItem(Statement stmt, DocumentLine documentItem) throws SQLException {
        // always insert
        String sql = "insert into print_server.document_line ("
            + "document_id,"
            + "row_number,"
            + "text) "
            + "VALUES (" 
            + documentItem.getDocumentId() + ", "
            + documentItem.getRowNumber() + ", "
            + (documentItem.getText() == null ? "null " : "'" + escaped(documentItem.getText()) + "' ")
            + ")";

        // There is no UPDATE branch, so saving a line whose document_id and row_number already
        // exist either adds another row or fails, depending on the table's constraints. To replace
        // a line, delete it first with deleteItem.
        stmt.execute(sql);
        return documentItem;

    }

    /**
     * A failure is logged, rolled back and rethrown.
     */
    public static void deleteItem(DocumentLine documentItem)  throws SQLException {
        Statement stmt  = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
        try {
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);                    
            deleteItem(stmt, documentItem);    
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);                    
        } catch (SQLException e) { 
            logger.log(Level.SEVERE, "",e);
            ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);            
            stmt.close();
            throw e;
        }
        stmt.close();
    }
    
    /**
     * Delete data from table by document id and row number
     * 
     * @param stmt
     * @param documentItem
     * @throws SQLException
     */
    public static void deleteItem(Statement stmt, DocumentLine documentItem) throws SQLException {
        // The line is identified by the item's document id and row number alone; its text is
        // ignored.
        String sql = "DELETE FROM print_server.document_line WHERE document_id="+documentItem.getDocumentId() + " AND "
                + "print_server.document_line.row_number="+documentItem.getRowNumber() + " ";
        stmt.execute(sql);
    }     
    
    /**
     * Returns up to size ids of finished documents for one printer, lowest id first. Where the row
     * limit goes comes from the connection, and exactly one of the two appends runs. For size 10,
     * getLimitExpression(10) is placed either between SELECT and id, or after ORDER BY id. Errors
     * are logged, and the ids read so far are returned.
     */
    public static List<Long> getDocIds(String printerId, int size) {
        List<Long> items  = new ArrayList<>();
        try (Statement stmt1 = ERPSingleton.getJdbcDatabase().getConnection().createStatement()) {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            if (!ERPSingleton.getJdbcDatabase().getConnection().isLimitExpressionAtEnd()) {
                sb.append(ERPSingleton.getJdbcDatabase().getConnection().getLimitExpression(size));
            }
            sb.append(" id FROM print_server.document WHERE is_finished=" + ERPSingleton.getJdbcDatabase().getBooleanValue(true) 
                    + " AND "
                    + "printer_id=" + (printerId == null ? "null" : "'" + escaped(printerId) + "'") + " " 
                    + "ORDER BY id "                    
                    );
            if (ERPSingleton.getJdbcDatabase().getConnection().isLimitExpressionAtEnd()) {
                sb.append(ERPSingleton.getJdbcDatabase().getConnection().getLimitExpression(size));
            }
            String  sql = sb.toString();
            ResultSet rs = new ResultSet(stmt1.executeQuery(sql));
            while (rs.next()) {
                items.add(rs.getLong("id"));
            }
            rs.close();

            return items;
        } catch (SQLException e) {            
            logger.log(Level.SEVERE, e.getMessage(),e);          
        }    
        return items;
    }
    

    /**
     * Puts into the caller's map each printer_id together with its count of finished documents.
     * Counts already stored under those keys are overwritten and other keys are left alone.
     * Printers with no finished documents get no entry. After an error the map may be only partly
     * filled.
     */
    public static void getSpoolerInfo(Map<String, Integer>  spooler) {
        try (Statement stmt1 = ERPSingleton.getJdbcDatabase().getConnection().createStatement()) {
            String sql = "SELECT printer_id, count(id) as counter FROM print_server.document WHERE is_finished=" 
                    + ERPSingleton.getJdbcDatabase().getBooleanValue(true) 
                    + " "
                    + "GROUP By printer_id "
                    + "ORDER BY printer_id "                    
                    ;
              
            ResultSet rs = new ResultSet(stmt1.executeQuery(sql));
            while (rs.next()) {
                spooler.put(rs.getString("printer_id"), rs.getInt("counter"));
            }
            rs.close();

            return;
        } catch (SQLException e) {            
            logger.log(Level.SEVERE, e.getMessage(),e);          
        }    

    }
    
    /**
     * Removes one printer's finished documents together with their lines, in one transaction.
     */
    public static void deleteSpooler(String printerId) {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            // The printer id is escaped once and used in both DELETE statements, so both select
            // the same documents.
            String safePrinterId = printerId == null ? null : escaped(printerId);
            String sql = "DELETE FROM print_server.document_line WHERE document_id in (select id from print_server.document where is_finished=" 
                + ERPSingleton.getJdbcDatabase().getBooleanValue(true) + " AND printer_id=" + (safePrinterId == null ? "null" : "'" + safePrinterId + "'") + ")";
            // The lines are deleted first because their subquery finds the documents by
            // is_finished and printer_id. Once those documents are gone the subquery would match
            // nothing, and the lines would be left behind.
            stmt.execute(sql);
            sql = "DELETE FROM print_server.document WHERE is_finished=" + ERPSingleton.getJdbcDatabase().getBooleanValue(true) + " AND printer_id=" + (safePrinterId == null ? "null" : "'" + safePrinterId + "'");
            stmt.execute(sql);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();            
        } catch (SQLException e) {
            // The error is logged and a rollback is attempted, but nothing is rethrown. A failure
            // during rollback or close is ignored, so the caller gets no sign that the delete did
            // not happen.
            logger.log(Level.SEVERE, "",e);
            if (stmt != null) {
                try {
                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                    stmt.close();
                } catch (SQLException ex) {                
                }
            }
         
        }
    }    
     
    
}
