/*
 * Maps Paragon journal rows that carry a paragon number, an action code, a record time and two
 * integer counters, and finds the text and serial of stored paragons. Three static queries share
 * one backward scan over Paragon rows in descending id order: the newest END, moved down through
 * directly older END rows, is paired with the next older BEGIN. getLastParagonSN turns that BEGIN
 * row into a serial string. getLastParagon and getParagon return the JournalText lines strictly
 * between the pair; getParagon first limits the rows to one day and paragon number.
 */
package sk.tallemex.fm.sw.dao;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.Transaction;

import sk.tallemex.fm.sw.hibernate.HibernateUtil;

@Entity
@Table(name="Paragon")
public class Paragon extends Journal {
	/**
	 * Compared with == against ActionType, so a row matches a marker only when its code equals it
	 * exactly.
	 */
	public static final int PARAGON_BEGIN = 0x01; // zaciatok paragonu
	public static final int PARAGON_END = 0x02;   // koniec paragonu
	public static final int PARAGON_CANCEL = 0x04; // storno hlavicky
	
    @Column(name="ParagonNumber")
    private int paragonNumber;

    @Column(name="Z1")
	private int z1;
    @Column(name="Z2")
    private int z2;
    
    @Column(name="RecordTime")
    private Timestamp time;
    
    @Column(name="ActionType")
	private int actionType; 

	public int getParagonNumber() {
		return paragonNumber;
	}

	public void setParagonNumber(int paragonNumber) {
		this.paragonNumber = paragonNumber;
	}

	public Timestamp getTime() {
		return time;
	}

	public void setTime(Timestamp time) {
		this.time = time;
	}

	public int getZ1() {
		return z1;
	}

	public void setZ1(int z1) {
		this.z1 = z1;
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
	 * Returns the BEGIN row's date as yyyyMMdd followed by its paragon number zero-padded to five
	 * digits. Paragon number 42 gives the suffix 00042, and a number above 99999 keeps all its
	 * digits. Returns an empty string when no END row has an older BEGIN row.
	 */
	public static String getLastParagonSN() {
    	boolean find_begin = false;
    	Long id_end = null;
    	Long id_begin = null;
    	String sn = "";
    	Session session = HibernateUtil.getSessionFactory().openSession();
    	Transaction tx = null;
    	try {
    	tx = session.beginTransaction();
    	ScrollableResults rs = session.createQuery("from Paragon order by id desc").scroll();
    	while(rs.next()) {
    		Paragon paragon = (Paragon)rs.get(0);
    		if(!find_begin) {
    			if(paragon.getActionType()==PARAGON_END) {
    				id_end = paragon.getId();
    				find_begin = true;
    			}
    		} else {
    			if(paragon.getActionType()==PARAGON_BEGIN) {
    				id_begin = paragon.getId();
    				// %1$5d right-aligns the number in five characters and replace turns the
    				// padding spaces into zeros; the date uses the JVM default time zone.
    				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
					sn = sdf.format(paragon.getTime())+String.format("%1$5d", paragon.getParagonNumber()).replace(' ', '0');
    				break;
    			} else if(paragon.getActionType()==PARAGON_END) {
    				id_end = paragon.getId();
    			} else {
    				find_begin = false;
    				id_end = null;
    			}
    		}
    	}
    	rs.close();
		tx.commit();
		return sn;
		} finally {
			if(tx!=null && tx.isActive()) {
				tx.rollback();
			}
			session.close();
		}
	}
	
	
	/**
	 * Uses the same scan as getLastParagonSN but returns the texts of JournalText rows with ids
	 * strictly between the BEGIN and the chosen END, or an empty list. For 30 END, 29 END, 25
	 * BEGIN it returns rows 26 to 28.
	 */
	public static List<String> getLastParagon() {
    	boolean find_begin = false;
    	Long id_end = null;
    	Long id_begin = null;
    	Session session = HibernateUtil.getSessionFactory().openSession();
    	Transaction tx = null;
    	try {
    	tx = session.beginTransaction();
    	ScrollableResults rs = session.createQuery("from Paragon order by id desc").scroll();
    	while(rs.next()) {
    		Paragon paragon = (Paragon)rs.get(0);
    		if(!find_begin) {
    			if(paragon.getActionType()==PARAGON_END) {
    				id_end = paragon.getId();
    				find_begin = true;
    			}
    		} else {
    			if(paragon.getActionType()==PARAGON_BEGIN) {
    				id_begin = paragon.getId();
    				break;
    			} else if(paragon.getActionType()==PARAGON_END) {
    				id_end = paragon.getId();
    			} else {
    				find_begin = false;
    				id_end = null;
    			}
    		}
    	}
    	rs.close();
    	List<String> data = new ArrayList<String>();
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
    		if(tx!=null && tx.isActive()) {
    			tx.rollback();
    		}
    		session.close();
    	}
	}
	
	
	/**
	 * Only Paragon rows whose RecordTime falls within the day of date and whose paragonNumber
	 * equals paragon_number enter the backward scan. If several paragons share that number on that
	 * day, the newest complete one is returned.
	 */
	public static List<String> getParagon(Date date, Long paragon_number) {
		boolean find_begin = false;
    	Long id_end = null;
    	Long id_begin = null;
    	Session session = HibernateUtil.getSessionFactory().openSession();
    	Transaction tx = null;
    	try {
    	tx = session.beginTransaction();
    	// The day bounds run from 00:00:00.000 to 23:59:59.999 and are taken in the JVM default
    	// time zone.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	ScrollableResults rs = session.createQuery("from Paragon where RecordTime>='"+sdf.format(date)+" 00:00:00.000' and RecordTime<='"+sdf.format(date)+" 23:59:59.999' and paragonNumber="+paragon_number+" order by id desc").scroll();
    	while(rs.next()) {
    		Paragon paragon = (Paragon)rs.get(0);
    		if(!find_begin) {
    			if(paragon.getActionType()==PARAGON_END) {
    				id_end = paragon.getId();
    				find_begin = true;
    			}
    		} else {
    			if(paragon.getActionType()==PARAGON_BEGIN) {
    				id_begin = paragon.getId();
    				break;
    			} else if(paragon.getActionType()==PARAGON_END) {
    				id_end = paragon.getId();
    			} else {
    				find_begin = false;
    				id_end = null;
    			}
    		}
    	}
    	rs.close();
    	List<String> data = new ArrayList<String>();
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
    		if(tx!=null && tx.isActive()) {
    			tx.rollback();
    		}
    		session.close();
    	}
	}
	
}
