/*
 * Does the same as Closure1 against the Closure2 table, whose rows carry one integer counter
 * instead of two. getLastClosure scans Closure2 rows from the highest id down for an END run
 * preceded by a BEGIN. It returns the texts of the JournalText rows whose ids lie strictly between
 * that pair, using one session and transaction per call.
 */
package sk.tallemex.fm.sw.dao;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.Transaction;

import sk.tallemex.fm.sw.hibernate.HibernateUtil;

@Entity
@Table(name="Closure2")
public class Closure2 extends Journal {
	public static final int CLOSURE_BEGIN = 0x01; // zaciatok uzavierky
	public static final int CLOSURE_END = 0x02;   // koniec uzavierky
	public static final int CLOSURE_CANCEL = 0x04; // storno hlavicky
	
    @Column(name="Z2")
    private int z2;
    
    @Column(name="RecordTime")
    private Timestamp time;
    
    @Column(name="ActionType")
	private int actionType; 
    
    public Timestamp getTime() {
		return time;
	}

	public void setTime(Timestamp time) {
		this.time = time;
	}

	public int getZ2() {
		return z2;
	}

	public void setZ2(int z2) {
		this.z2 = z2;
	}
	
	public int getActionType() {
		return actionType;
	}

	public void setActionType(int type) {
		this.actionType = type;
	}
	
	/**
	 * A further END seen before the BEGIN moves id_end down to it. With rows 20 END, 18 END, 12
	 * BEGIN the text range is ids 13 to 17, and nothing is returned unless both ids are found.
	 */
	public static List<String> getLastClosure() {
    	boolean find_begin = false;
    	Long id_end = null;
    	Long id_begin = null;
    	Session session = HibernateUtil.getSessionFactory().openSession();
    	Transaction tx = null;
    	try {
    	tx = session.beginTransaction();
    	ScrollableResults rs = session.createQuery("from Closure2 order by id desc").scroll();
    	while(rs.next()) {
    		Closure2 closure = (Closure2)rs.get(0);
    		if(!find_begin) {
    			if(closure.getActionType()==CLOSURE_END) {
    				id_end = closure.getId();
    				find_begin = true;
    			}
    		} else {
    			if(closure.getActionType()==CLOSURE_BEGIN) {
    				id_begin = closure.getId();
    				break;
    			} else if(closure.getActionType()==CLOSURE_END) {
    				id_end = closure.getId();
    			} else {
    				find_begin = false;
    				id_end = null;
    			}
    		}
    	}
    	rs.close();
    	List<String> data = new ArrayList<String>();
    	// Both bounds are exclusive, so the BEGIN and END rows themselves fall outside the text
    	// query.
    	if(id_begin!=null && id_end!=null) {
	    	rs = session.createQuery("from JournalText where id>"+id_begin+" and id<"+id_end).scroll();
	    	while(rs.next()) {
	    		data.add(((JournalText)rs.get(0)).getText());
	    	}
	    	rs.close();
    	}
    	tx.commit();
    	return data;
    	} finally {
    		// The transaction is still active here only when something threw before commit; the
    		// rollback then runs, and the session is closed either way.
    		if(tx!=null && tx.isActive()) {
    			tx.rollback();
    		}
    		session.close();
    	}
	}
	
}
