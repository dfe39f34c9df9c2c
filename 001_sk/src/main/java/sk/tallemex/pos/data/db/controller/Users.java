/*
 * Loads, saves, soft-deletes and lists POS user rows in user_codes.users, and keeps their role
 * links in user_codes.rel_user_userrole. Most lookups first find a row id by some key (POS number
 * with user code, login code, RFID code, role) and then pass that id to open(Statement, Long),
 * which fills a fresh Users DAO from the row. Overloads without a Statement get one from the
 * connection held by ERPSingleton. The save, delete, deleteAll and setRoles wrappers run their
 * Statement overload between transactionBegin and transactionCommit, and roll back and rethrow on
 * SQLException. Booleans are written through getBooleanValue so the literal suits the database in
 * use, and text values pass through escaped before being quoted.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;
import sk.tallemex.pos.data.db.connection.JDBCPostgreSQL;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.controller.general.DbController;

/**
 * Holds only static methods; escaped and getNextSequencerId are called unqualified and with no
 * static import, so they come from the DbController hierarchy.
 */
public class Users extends DbController {

    /**
     * Class.toString() yields "class " plus the full name, so the logger's name carries that
     * prefix.
     */
    static Logger logger = Logger.getLogger(Users.class.toString());

    /**
     * Sequence name given to getNextSequencerId when a new user needs an id in save(Statement,
     * Users).
     */
    public static final String SEQUENCE_ID = "user_codes.user_id";

    /**
     * Runs open(Statement, Long) on a statement of its own. On SQLException it logs, closes the
     * statement and returns null. An id with no row still gives back the unfilled DAO from
     * create(), not null.
     */
    public static sk.tallemex.pos.data.dao.Users open(Long id){    
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            sk.tallemex.pos.data.dao.Users user =  open(stmt,id);
            stmt.close();
            return user;
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
            if(stmt!=null){
                try {
                    stmt.close();
                } catch (SQLException exc) {
                    logger.log(Level.SEVERE, "", exc);
                }
            }; 
        }
        return null;
    }

    /**
     * A null id returns null without querying. Otherwise a DAO from create() is filled from the
     * first matching row, or returned as created when no row exists. Callers listing users check
     * isNew() to drop such entries. The result set is closed here but the statement stays open, so
     * callers can reuse it in a loop.
     */
    public static sk.tallemex.pos.data.dao.Users open(Statement  stmt, Long id) throws SQLException{    
        if (id==null){
            return null;
        }
        sk.tallemex.pos.data.dao.Users o = sk.tallemex.pos.data.dao.Users.create();
        // The Long is concatenated as its decimal text, so id 42 gives "where id=42".
        String sql = "select * from user_codes.users where id="+id;
        ResultSet rs = stmt.executeQuery(sql);
        // Only the first row is read; with no row the setters are skipped.
        if ( rs.next() ) {
            o.setId(rs.getLong("id"));
            o.setActive(rs.getBoolean("active"));
            o.setChangePassword(rs.getBoolean("change_password"));
            o.setPosId(rs.getLong("pos_id"));
            o.setId(rs.getLong("id"));
            o.setName(rs.getString("name"));
            o.setNameForParagon(rs.getString("name_for_paragon"));
            o.setPsw(rs.getString("psw"));
            o.setUserCode(rs.getString("user_code"));
            o.setLoginCode(rs.getString("login_code"));
            o.setRfidLoginCode(rs.getString("rfid_login_code"));
        }
        rs.close();
        return o;
    }

    /**
     * posid is matched against pos_setup.pos_number, and the join setup.id=users.pos_id turns it
     * into the pos_setup row id stored on the user. Unlike the password overload, no deleted
     * filter is applied. Returns null when nothing matches or when SQL fails; failures are logged
     * at INFO with the message only.
     */
    public static sk.tallemex.pos.data.dao.Users open(Integer posid, String user_code) {
        try (Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement()) {
            String sql = "select "+
                "users.id as id "+
                "from user_codes.users users, public_data.pos_setup setup "+
                "where setup.pos_number="+posid+" and setup.id=users.pos_id and "+
                " users.user_code='"+escaped(user_code)+"'";
            ResultSet rs = stmt.executeQuery(sql);
            if ( rs.next() ) {
                // The id is read and the result set closed before open(Long), which creates a
                // second statement on the singleton's connection.
                Long _id = rs.getLong("id");
                rs.close();
                return open(_id);
            }
            rs.close();            
        } catch (SQLException e) {
            logger.info(e.getMessage());
        }
        return null;
    }

    /**
     * Same lookup as the two-argument overload, but also requires psw to equal the given text and
     * the row to be undeleted. For posid 3 the condition starts "setup.pos_number=3".
     */
    public static sk.tallemex.pos.data.dao.Users open(Integer posid, String user_code, String psw) {
        try (Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement()) {
            String sql = "select "+
                "users.id as id "+
                "from user_codes.users users, public_data.pos_setup setup "+
                "where setup.pos_number="+posid+" and setup.id=users.pos_id and "+
                " users.user_code='"+escaped(user_code)+"' and"+
                " users.psw='"+escaped(psw)+"' AND "+
                " deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(false)+" ";
            ResultSet rs = stmt.executeQuery(sql);
            if ( rs.next() ) {
                Long _id = rs.getLong("id");
                rs.close();
                return open(_id);
            }
            rs.close();            
        } catch (SQLException e) {
            logger.info(e.getMessage());
        }
        return null;
    }

    /**
     * Searches every POS and also includes deleted rows. It returns the id of the first row the
     * database yields, or null when there is none or on SQL failure.
     */
    public static Long getUserId(String user_code){
        try (Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement()) {
            String sql =
                "SELECT id "+
                "FROM user_codes.users WHERE "+
                " user_code='"+escaped(user_code)+"'";
            ResultSet rs = stmt.executeQuery(sql);
            if ( rs.next() ) {
                Long _id = rs.getLong("id");
                rs.close();
                return _id;
            }
            rs.close();            
        } catch (SQLException e) {
            logger.info(e.getMessage());
        }
        return null;
    }

    /**
     * An empty code returns null at once; a null code makes equals throw NullPointerException. The
     * login code is matched across every POS, but deleted rows are excluded.
     */
    public static sk.tallemex.pos.data.dao.Users openByLoginCode(String user_code) {
        if(user_code.equals("")){
            return null;
        }
        try (Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement()) {
            String sql =
                "SELECT id "+
                "FROM user_codes.users WHERE "+
                " login_code='"+escaped(user_code)+"' AND "+
                " deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(false)+" ";
            ResultSet rs = stmt.executeQuery(sql);
            if ( rs.next() ) {
                Long _id = rs.getLong("id");
                rs.close();
                return open(_id);
            }
            rs.close();            
        } catch (SQLException e) {
            logger.info(e.getMessage());
        }
        return null;
    }

    /**
     * pos_id here is compared directly with users.pos_id, the pos_setup row id, not the POS number
     * that the open(Integer, ...) overloads take. Empty and null codes behave as in
     * openByLoginCode.
     */
    public static sk.tallemex.pos.data.dao.Users openByRFIDLoginCode(Long pos_id, String user_code) {
        if(user_code.equals("")){
            return null;
        }
        try (Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement()) {
            String sql =
                "SELECT id "+
                "FROM user_codes.users WHERE  pos_id="+pos_id+
                " AND "+
                " rfid_login_code='"+escaped(user_code)+"' AND "+
                " deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(false)+" ";
            ResultSet rs = stmt.executeQuery(sql);
            if ( rs.next() ) {
                Long _id = rs.getLong("id");
                rs.close();
                return open(_id);
            }
            rs.close();            
        } catch (SQLException e) {
            logger.info(e.getMessage());
        }
        return null;
    }

    /**
     * Has an empty body; calling it releases nothing.
     */
    public static void close(sk.tallemex.pos.data.dao.Users o){        
    }    

    /**
     * Wraps save(Statement, Users) in one transaction. A uniqueness failure thrown inside rolls
     * back the lock and any writes, then the same exception is rethrown to the caller.
     */
    public static sk.tallemex.pos.data.dao.Users save(sk.tallemex.pos.data.dao.Users o)throws SQLException{
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            o = save(stmt,o);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
            return o;
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
            if(stmt!=null){
                ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                stmt.close();
            }; 
            throw e;
        }
    }    

    /**
     * isNew() picks insert or update. Both branches lock the table first, so the uniqueness counts
     * and the write that follows see the same table state. The returned object is the same
     * instance that was passed in.
     */
    public static sk.tallemex.pos.data.dao.Users save(Statement stmt,sk.tallemex.pos.data.dao.Users o)throws SQLException {
        if(o.isNew()){
            // The id is drawn and set on o before any check, so o already carries it if a later
            // check throws.
            Long id = getNextSequencerId(SEQUENCE_ID);
            o.setId(id);
            String sql = "LOCK TABLE user_codes.users IN EXCLUSIVE MODE";
            // On PostgreSQL, an EXCLUSIVE table lock lasts until the transaction ends. That keeps
            // other writers out between the counts and the insert.
            ERPSingleton.getJdbcDatabase().lockTable(stmt, sql);
            StringBuilder sb = new StringBuilder();
            // The OR condition is built only from non-empty codes. RFID "R1" and login "L1" give
            // "rfid_login_code='R1' OR login_code='L1'". With both empty the check is skipped, so
            // many users may share empty or null codes.
            if(o.getRfidLoginCode()!=null && !o.getRfidLoginCode().equals("")){
                sb.append("rfid_login_code='"+escaped(o.getRfidLoginCode())+"'");
            }
            if(o.getLoginCode()!=null && !o.getLoginCode().equals("")){
                if(sb.length()>0){
                    sb.append(" OR ");
                }
                sb.append("login_code='"+escaped(o.getLoginCode())+"'");
            }
            if(sb.length()>0){
                // This count covers deleted rows too. delete() nulls both codes, which frees them
                // for reuse.
                sql="select count(*) as pocet from user_codes.users where "+sb.toString();
                ResultSet rs = stmt.executeQuery(sql);
                if ( rs.next() ) {
                    long _pocet = rs.getLong("pocet");
                    rs.close();
                    if(_pocet>0){
                        // The exception reaches save(Users), which rolls back before rethrowing.
                        throw new SQLException("login_code or rfid_login_code not unique");
                    }
                }else{
                    rs.close();
                }
            }
            // A null user code yields "user_code=null", which SQL never evaluates as true. The
            // count is then zero and users without a code always pass. Only undeleted rows are
            // counted, so a deleted user's code may be reused.
            sql="select count(*) as pocet from user_codes.users where deleted="+
                ERPSingleton.getJdbcDatabase().getBooleanValue(false)+
                " AND user_code="+
                (o.getUserCode()==null?"null":"'"+escaped(o.getUserCode())+"'");
            ResultSet rs = stmt.executeQuery(sql);
            if ( rs.next() ) {
                long _pocet = rs.getLong("pocet");
                rs.close();
                if(_pocet>0){
                    throw new SQLException("user_code not unique");
                }
            }else{
                rs.close();
            }
            // Each value expression must stay in the same order as the column list. Nulls are
            // written as unquoted null, and pos_id is numeric and unquoted.
            sql="insert into user_codes.users "+
                "(id,deleted, "+
                "pos_id, "+
                "name, "+
                "name_for_paragon, "+
                "user_code, "+
                "login_code, "+
                "rfid_login_code, "+
                "psw, "+
                "change_password, "+
                "active) VALUES ("+
                o.getId()+", "+
                ERPSingleton.getJdbcDatabase().getBooleanValue(false)+","+
                (o.getPosId()==null?"null,":o.getPosId()+",")+
                (o.getName()==null?"null,":"'"+escaped(o.getName())+"',")+
                (o.getNameForParagon()==null?"null,":"'"+escaped(o.getNameForParagon())+"',")+
                (o.getUserCode()==null?"null,":"'"+escaped(o.getUserCode())+"',")+
                (o.getLoginCode()==null?"null,":"'"+escaped(o.getLoginCode())+"',")+
                (o.getRfidLoginCode()==null?"null,":"'"+escaped(o.getRfidLoginCode())+"',")+
                (o.getPsw()==null?"null,":"'"+escaped(o.getPsw())+"',")+
                ERPSingleton.getJdbcDatabase().getBooleanValue(o.isChangePassword())+","+
                ERPSingleton.getJdbcDatabase().getBooleanValue(o.isActive())+")";
            stmt.execute(sql);
        }else{
            // For an existing user only the login and RFID codes are rechecked; user_code
            // uniqueness is not tested on update.
            String sql = "LOCK TABLE user_codes.users IN EXCLUSIVE MODE";
            ERPSingleton.getJdbcDatabase().lockTable(stmt, sql);

            StringBuilder sb = new StringBuilder();
            if(o.getRfidLoginCode()!=null && !o.getRfidLoginCode().equals("")){
                sb.append("rfid_login_code='"+escaped(o.getRfidLoginCode())+"'");
            }
            if(o.getLoginCode()!=null && !o.getLoginCode().equals("")){
                if(sb.length()>0){
                    sb.append(" OR ");
                }
                sb.append("login_code='"+escaped(o.getLoginCode())+"'");
            }
            if(sb.length()>0){
                // id<> leaves out the user's own row, so saving unchanged codes does not collide
                // with itself. The brackets matter because AND binds tighter than OR. Without
                // them, "id<>5 AND rfid_login_code='R1' OR login_code='L1'" would count row 5's
                // own login code.
                sql="select count(*) as pocet from user_codes.users "+
                    "where id<>"+o.getId()+" AND ("+
                    sb.toString()+")";
                ResultSet rs = stmt.executeQuery(sql);
                if ( rs.next() ) {
                    long _pocet = rs.getLong("pocet");
                    rs.close();
                    if(_pocet>0){
                        throw new SQLException("login_code or rfid_login_code not unique");
                    }
                }else{
                    rs.close();
                }
            }
            // Every column is overwritten from the DAO. deleted is set back to false, so saving a
            // soft-deleted user restores it.
            sql=
                "update user_codes.users set "+
                "deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(false)+","+
                "name="+(o.getName()==null?"null,":"'"+escaped(o.getName())+"',")+
                "name_for_paragon="+(o.getNameForParagon()==null?"null,":"'"+escaped(o.getNameForParagon())+"',")+
                "user_code="+(o.getUserCode()==null?"null,":"'"+escaped(o.getUserCode())+"',")+
                "login_code="+(o.getLoginCode()==null?"null,":"'"+escaped(o.getLoginCode())+"',")+
                "rfid_login_code="+(o.getRfidLoginCode()==null?"null,":"'"+escaped(o.getRfidLoginCode())+"',")+
                "psw="+(o.getPsw()==null?"null,":"'"+escaped(o.getPsw())+"',")+
                "pos_id="+(o.getPosId()==null?"null,":o.getPosId()+",")+
                "change_password="+ERPSingleton.getJdbcDatabase().getBooleanValue(o.isChangePassword())+","+
                "active="+ERPSingleton.getJdbcDatabase().getBooleanValue(o.isActive())+" where id="+o.getId();
            stmt.execute(sql);

        }
        return o;
    }  

    /**
     * Soft-deletes every user of one POS number in a single transaction. Either all of them are
     * marked deleted or, on failure, none are.
     */
    public static void deleteAll(Integer posid)throws SQLException{
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            deleteAll(stmt, posid);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
            return;
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
            if(stmt!=null){
                ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                stmt.close();
            }; 
            throw e;
        }
    }    

    /**
     * The ids are collected and the result set closed before any delete. delete runs on this same
     * Statement, and executing a Statement closes its open ResultSet. The WHERE condition on
     * setup.pos_number rejects the null rows of the LEFT JOIN. So it acts as an inner join, and
     * users without a matching pos_setup row are skipped.
     */
    public static void deleteAll(Statement stmt, Integer posid)throws SQLException {
        String sql = 
            "SELECT u.id as id "+
            "FROM user_codes.users u "+
            "LEFT JOIN public_data.pos_setup setup ON setup.id=u.pos_id "+
            "WHERE setup.pos_number="+posid;
        ResultSet rs = stmt.executeQuery(sql);
        List<Long>ids=new ArrayList<>();
        while (rs.next()) {
            ids.add(rs.getLong("id"));
        }
        rs.close();
        for(int i=0;i<ids.size();i++){
            delete(stmt, ids.get(i));
        }
        return;
    }

    /**
     * Soft-deletes one user and drops its role links in a transaction of its own.
     */
    public static void delete(Long id)throws SQLException{
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            delete(stmt, id);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
            return;
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
            if(stmt!=null){
                ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                stmt.close();
            }; 
            throw e;
        }
    }    

    /**
     * The row is kept with deleted set to true. login_code and rfid_login_code are cleared so the
     * uniqueness check in save, which also counts deleted rows, no longer blocks them. user_code
     * is kept but is no longer counted, since that check filters on undeleted rows.
     */
    public static void delete(Statement stmt, Long id)throws SQLException {
        String sql = 
            "UPDATE user_codes.users SET "+
            "deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(true)+", "+
            "login_code=NULL, "+
            "rfid_login_code=NULL "+
            "WHERE id="+id;
        stmt.execute(sql);
        // Role links are removed outright, not flagged.
        sql="DELETE FROM user_codes.rel_user_userrole WHERE user_id="+id;
        stmt.execute(sql);
    }

    /**
     * Returns active, undeleted users whose pos_setup row has the given POS number, ordered by
     * user_code. The ids are read first so that open can then reuse the same statement for each
     * user.
     */
    public static List<sk.tallemex.pos.data.dao.Users> GetAllActive(Integer pos_id) throws  SQLException{
        List<sk.tallemex.pos.data.dao.Users> list = new ArrayList<>();

        Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
        String sql1 = "select * from user_codes.users";
        stmt.execute(sql1);

        String sql = 
            "select "+
            "users.id As id "+
            "from user_codes.users "+
            "users, public_data.pos_setup setup "+
            "where setup.pos_number="+pos_id+" and "+
            "setup.id=users.pos_id and "+
            "users.deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(false)+" and "+
            "users.active="+ERPSingleton.getJdbcDatabase().getBooleanValue(true)+" "+
            "order by users.user_code";

        ResultSet rs = stmt.executeQuery(sql);
        List<Long>ids=new ArrayList<>();
        while (rs.next()) {
            ids.add(rs.getLong("id"));
        }
        rs.close();

        // Any id whose DAO is still new after open (its row gone between the two queries) is left
        // out.
        for(int i=0;i<ids.size();i++){
            sk.tallemex.pos.data.dao.Users o = open(stmt,ids.get(i));
            if(!o.isNew()){
                list.add(o);
            }
        }
        stmt.close();
        return list;
    }

    /**
     * Lists users linked to a role through rel_user_userrole. No deleted or active filter is
     * applied. Users whose row is missing give either null or an unfilled DAO, and both are
     * skipped.
     */
    public static List<sk.tallemex.pos.data.dao.Users> GetAllUsersForUserRole(Long userrole_id) throws  SQLException{
        List<sk.tallemex.pos.data.dao.Users> list = new ArrayList<>();
        Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
        String sql = 
            "SELECT user_id as id "+
            "FROM user_codes.rel_user_userrole "+
            "WHERE user_role_id="+userrole_id;
        ResultSet rs = stmt.executeQuery(sql);
        List<Long>ids=new ArrayList<>();
        while (rs.next()) {
            ids.add(rs.getLong("id"));
        }
        rs.close();
        for(int i=0;i<ids.size();i++){
            sk.tallemex.pos.data.dao.Users o = open(stmt,ids.get(i));
            if(o!=null && !o.isNew()){
                list.add(o);
            }
        }
        stmt.close();
        return list;
    }

    /**
     * Wraps setRoles(Statement, ...) in one transaction. If the rollback or close also fails, that
     * failure is only logged, so the caller still receives the original exception.
     */
    public static void setRoles(sk.tallemex.pos.data.dao.Users _user, List<sk.tallemex.pos.data.dao.UserRole> roles)throws SQLException{
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            setRoles(stmt,_user,roles);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
            return;
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
            if(stmt!=null){
                try {
                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                    stmt.close();
                } catch (SQLException exc) {
                    logger.log(Level.SEVERE, "", exc);
                }
            }; 
            throw e;
        }
    }

    /**
     * Replaces the user's whole role set. The delete is batched before the inserts, and the batch
     * runs in order, so old links are gone before new ones are added. A user without an id is left
     * untouched. An empty list leaves the user with no roles, roles with a null id are skipped,
     * and a role listed twice is inserted twice.
     */
    public static void setRoles(Statement stmt,sk.tallemex.pos.data.dao.Users _user, List<sk.tallemex.pos.data.dao.UserRole> roles) throws SQLException{
        if(_user.getId()==null){
            return;
        }
        String sql = "DELETE FROM user_codes.rel_user_userrole WHERE user_id="+_user.getId();
        stmt.addBatch(sql);
        for(int i=0;i<roles.size();i++){
            Long id = roles.get(i).getId();
            if(id!=null){
                sql="INSERT INTO user_codes.rel_user_userrole (user_id, user_role_id) VALUES ("+
                    _user.getId()+","+id+")";
                stmt.addBatch(sql);
            }
        }
        stmt.executeBatch();
    }

    /**
     * Unlike the Integer overload, id is compared with users.pos_id directly, so it is a pos_setup
     * row id and no join is needed. Results are active, undeleted users ordered by user_code.
     */
    public static List<sk.tallemex.pos.data.dao.Users> GetAllActive(Long id) throws  SQLException{
        List<sk.tallemex.pos.data.dao.Users> list = new ArrayList<>();

        Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
        String sql1 = "select * from user_codes.users FOR SHARE";
        // FOR SHARE is PostgreSQL's; the embedded databases have no such clause
        if (ERPSingleton.getJdbcDatabase() instanceof JDBCPostgreSQL)
            stmt.execute(sql1);

        String sql = 
            "SELECT id "+
            "FROM user_codes.users "+
            "WHERE pos_id="+id+" AND "+
            "deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(false)+" AND "+
            "active="+ERPSingleton.getJdbcDatabase().getBooleanValue(true)+" "+
            "ORDER BY user_code";

        ResultSet rs = stmt.executeQuery(sql);
        List<Long>ids=new ArrayList<>();
        while (rs.next()) {
            ids.add(rs.getLong("id"));
        }
        rs.close();

        for(int i=0;i<ids.size();i++){
            // Entries still new after open are dropped, as in the other listing methods.
            sk.tallemex.pos.data.dao.Users o = open(stmt,ids.get(i));
            if(!o.isNew()){
                list.add(o);
            }
        }
        stmt.close();
        return list;
    }

    /**
     * Lists every undeleted user across all POS, both active and inactive, ordered by user_code.
     * It uses the same id-then-open pattern on one statement.
     */
    public static List<sk.tallemex.pos.data.dao.Users> GetAll() throws  SQLException{
        List<sk.tallemex.pos.data.dao.Users> list = new ArrayList<>();

        Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
        String sql1 = "select * from user_codes.users FOR SHARE";
        // FOR SHARE is PostgreSQL's; the embedded databases have no such clause
        if (ERPSingleton.getJdbcDatabase() instanceof JDBCPostgreSQL)
            stmt.execute(sql1);

        String sql = 
            "SELECT id "+
            "FROM user_codes.users "+
            "WHERE deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(false)+" "+
            "ORDER BY user_code";

        ResultSet rs = stmt.executeQuery(sql);
        List<Long>ids=new ArrayList<>();
        while (rs.next()) {
            ids.add(rs.getLong("id"));
        }
        rs.close();

        for(int i=0;i<ids.size();i++){
            sk.tallemex.pos.data.dao.Users o = open(stmt,ids.get(i));
            if(!o.isNew()){
                list.add(o);
            }
        }
        stmt.close();
        return list;
    }

    /**
     * Maps id to name for undeleted users. A HashMap keeps no order, and a null name is stored as
     * a null value.
     */
    public static Map<Long,String> GetAllUserName() throws  SQLException{
        Map<Long,String> users = new HashMap<>();

        Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
        String sql = 
            "SELECT id,name "+
            "FROM user_codes.users WHERE deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(false)+"";
        ResultSet rs = stmt.executeQuery(sql);
        while (rs.next()) {
            users.put(rs.getLong("id"),rs.getString("name"));
        }
        rs.close();
        stmt.close();
        return users;
    }

    /**
     * Only builds SQL text and runs nothing. The text selects undeleted users whose pos_id, the
     * pos_setup row id, equals posId.
     */
    public static String QueryByName(Long posId){
        return "SELECT * FROM user_codes.users WHERE deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(false)+" AND pos_id="+posId;
    }

    /**
     * Same as QueryByName, narrowed to a single user id.
     */
    public static String getQueryRow(Long posId,Long id){
        return "SELECT * FROM user_codes.users WHERE deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(false)+" AND pos_id="+posId+" AND id="+id;
    }
}
