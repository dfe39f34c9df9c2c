/*
 * Maps one row of table FM through Hibernate field annotations: a state int, a training flag, five
 * VAT slots A to E (each a rate int plus four BigDecimal amounts under Z1 and Z2 with DAN and
 * ZDAN), three GT totals and paragon and closure counters for Z1 and Z2. Callers change an
 * instance through setters and the increment methods, which touch memory only, and then call save
 * to write it in a transaction of its own. The static getItemById and getLastItem each open and
 * close their own session, so the Fm they return is no longer attached to a session and later
 * changes need another save. getLastItem picks the row with the highest id.
 */
package sk.tallemex.fm.none.dao;

import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.Transaction;

import sk.tallemex.fm.none.hibernate.HibernateUtil;

@Entity
@Table(name = "FM")
public class Fm {
	/**
	 * The nonzero values 1, 2, 4 and 8 are separate bits, so several of them can be OR-ed into one
	 * fmState without clashing, e.g. FISCALIZED | DAY_OPENED = 3 and adding PARAGON_OPENED gives
	 * 7. NONE is 0, the same value fmState starts with.
	 */
	public static final int FM_STATE_NONE = 0;
	public static final int FM_STATE_FISCALIZED = 1;
	public static final int FM_STATE_DAY_OPENED = 2;
	public static final int FM_STATE_PARAGON_OPENED = 4;
	public static final int FM_STATE_INTERNAL_DOC_OPENED = 8;

	@Id
	@GeneratedValue
	@Column(name = "ID")
	private Long id;

	@Column(name = "DKP")
	private String dkp;

	/**
	 * Set to the moment the object is built. A row loaded from the table keeps its stored
	 * CREATION_TIME instead, because field access overwrites this value.
	 */
	@Column(name = "CREATION_TIME")
	private Timestamp time = new Timestamp(System.currentTimeMillis());

	@Column(name = "HEADER")
	private String header;

	@Column(name = "FM_STATE")
	private int fmState = 0;

	/**
	 * A new instance starts in training mode. It stays that way until setTraining(false) is called
	 * and the object is saved.
	 */
	@Column(name = "TRAINING")
	private boolean training = true;

	/**
	 * -1 marks a VAT slot whose rate was never set. setVatA and the other rate setters accept any
	 * int, and nothing in this class checks the range.
	 */
	@Column(name = "VATA")
	private int vatA = -1;

	/**
	 * Every amount starts at BigDecimal.ZERO so the Obrat getters can add without null checks. A
	 * null passed to a setter, or read from a null column, makes the matching Obrat getter throw
	 * NullPointerException.
	 */
	@Column(name = "Z1_VATA_DAN")
	private BigDecimal z1VatADan = BigDecimal.ZERO;

	@Column(name = "Z1_VATA_ZDAN")
	private BigDecimal z1VatAZdan = BigDecimal.ZERO;

	@Column(name = "Z2_VATA_DAN")
	private BigDecimal z2VatADan = BigDecimal.ZERO;

	@Column(name = "Z2_VATA_ZDAN")
	private BigDecimal z2VatAZdan = BigDecimal.ZERO;

	@Column(name = "VATB")
	private int vatB = -1;

	@Column(name = "Z1_VATB_DAN")
	private BigDecimal z1VatBDan = BigDecimal.ZERO;

	@Column(name = "Z1_VATB_ZDAN")
	private BigDecimal z1VatBZdan = BigDecimal.ZERO;

	@Column(name = "Z2_VATB_DAN")
	private BigDecimal z2VatBDan = BigDecimal.ZERO;

	@Column(name = "Z2_VATB_ZDAN")
	private BigDecimal z2VatBZdan = BigDecimal.ZERO;

	@Column(name = "VATC")
	private int vatC = -1;

	@Column(name = "Z1_VATC_DAN")
	private BigDecimal z1VatCDan = BigDecimal.ZERO;

	@Column(name = "Z1_VATC_ZDAN")
	private BigDecimal z1VatCZdan = BigDecimal.ZERO;

	@Column(name = "Z2_VATC_DAN")
	private BigDecimal z2VatCDan = BigDecimal.ZERO;

	@Column(name = "Z2_VATC_ZDAN")
	private BigDecimal z2VatCZdan = BigDecimal.ZERO;

	@Column(name = "VATD")
	private int vatD = -1;

	@Column(name = "Z1_VATD_DAN")
	private BigDecimal z1VatDDan = BigDecimal.ZERO;

	@Column(name = "Z1_VATD_ZDAN")
	private BigDecimal z1VatDZdan = BigDecimal.ZERO;

	@Column(name = "Z2_VATD_DAN")
	private BigDecimal z2VatDDan = BigDecimal.ZERO;

	@Column(name = "Z2_VATD_ZDAN")
	private BigDecimal z2VatDZdan = BigDecimal.ZERO;

	@Column(name = "VATE")
	private int vatE = -1;

	@Column(name = "Z1_VATE_DAN")
	private BigDecimal z1VatEDan = BigDecimal.ZERO;

	@Column(name = "Z1_VATE_ZDAN")
	private BigDecimal z1VatEZdan = BigDecimal.ZERO;

	@Column(name = "Z2_VATE_DAN")
	private BigDecimal z2VatEDan = BigDecimal.ZERO;

	@Column(name = "Z2_VATE_ZDAN")
	private BigDecimal z2VatEZdan = BigDecimal.ZERO;

	/**
	 * Only the setters change the three GT totals. Nothing in this class adds to them.
	 */
	@Column(name = "GT1")
	private BigDecimal gt1 = BigDecimal.ZERO;

	@Column(name = "GT2")
	private BigDecimal gt2 = BigDecimal.ZERO;

	@Column(name = "GT3")
	private BigDecimal gt3 = BigDecimal.ZERO;

	/**
	 * The counters are plain ints that only the increment methods and setters change. Incrementing
	 * past Integer.MAX_VALUE wraps around to a negative number.
	 */
	@Column(name = "Z1_PARAGON_COUNT")
	private int z1ParagonCount = 0;

	@Column(name = "Z2_PARAGON_COUNT")
	private int z2ParagonCount = 0;

	@Column(name = "Z1_CLOSURE_COUNT")
	private int z1ClosureCount = 0;

	@Column(name = "Z2_CLOSURE_COUNT")
	private int z2ClosureCount = 0;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Timestamp getTime() {
		return time;
	}

	public void setTime(Timestamp time) {
		this.time = time;
	}

	public String getDkp() {
		return dkp;
	}

	public void setDkp(String dkp) {
		this.dkp = dkp;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public BigDecimal getGt1() {
		return gt1;
	}

	public void setGt1(BigDecimal gt1) {
		this.gt1 = gt1;
	}

	public BigDecimal getGt2() {
		return gt2;
	}

	public void setGt2(BigDecimal gt2) {
		this.gt2 = gt2;
	}

	public BigDecimal getGt3() {
		return gt3;
	}

	public void setGt3(BigDecimal gt3) {
		this.gt3 = gt3;
	}

	public int getVatA() {
		return vatA;
	}

	public void setVatA(int vatA) {
		this.vatA = vatA;
	}

	public int getVatB() {
		return vatB;
	}

	public void setVatB(int vatB) {
		this.vatB = vatB;
	}

	public int getVatC() {
		return vatC;
	}

	public void setVatC(int vatC) {
		this.vatC = vatC;
	}

	public int getVatD() {
		return vatD;
	}

	public void setVatD(int vatD) {
		this.vatD = vatD;
	}

	public int getVatE() {
		return vatE;
	}

	public void setVatE(int vatE) {
		this.vatE = vatE;
	}

	public BigDecimal getZ1VatADan() {
		return z1VatADan;
	}

	public void setZ1VatADan(BigDecimal vatADan) {
		this.z1VatADan = vatADan;
	}

	public BigDecimal getZ1VatAZdan() {
		return z1VatAZdan;
	}

	public void setZ1VatAZdan(BigDecimal vatAZdan) {
		this.z1VatAZdan = vatAZdan;
	}

	public BigDecimal getZ1VatBDan() {
		return z1VatBDan;
	}

	public void setZ1VatBDan(BigDecimal vatBDan) {
		this.z1VatBDan = vatBDan;
	}

	public BigDecimal getZ1VatBZdan() {
		return z1VatBZdan;
	}

	public void setZ1VatBZdan(BigDecimal vatBZdan) {
		this.z1VatBZdan = vatBZdan;
	}

	public BigDecimal getZ1VatCDan() {
		return z1VatCDan;
	}

	public void setZ1VatCDan(BigDecimal vatCDan) {
		this.z1VatCDan = vatCDan;
	}

	public BigDecimal getZ1VatCZdan() {
		return z1VatCZdan;
	}

	public void setZ1VatCZdan(BigDecimal vatCZdan) {
		this.z1VatCZdan = vatCZdan;
	}

	public BigDecimal getZ1VatDDan() {
		return z1VatDDan;
	}

	public void setZ1VatDDan(BigDecimal vatDDan) {
		this.z1VatDDan = vatDDan;
	}

	public BigDecimal getZ1VatDZdan() {
		return z1VatDZdan;
	}

	public void setZ1VatDZdan(BigDecimal vatDZdan) {
		this.z1VatDZdan = vatDZdan;
	}

	public BigDecimal getZ1VatEDan() {
		return z1VatEDan;
	}

	public void setZ1VatEDan(BigDecimal vatEDan) {
		this.z1VatEDan = vatEDan;
	}

	public BigDecimal getZ1VatEZdan() {
		return z1VatEZdan;
	}

	public void setZ1VatEZdan(BigDecimal vatEZdan) {
		this.z1VatEZdan = vatEZdan;
	}

	public BigDecimal getZ2VatADan() {
		return z2VatADan;
	}

	public void setZ2VatADan(BigDecimal vatADan) {
		this.z2VatADan = vatADan;
	}

	public BigDecimal getZ2VatAZdan() {
		return z2VatAZdan;
	}

	public void setZ2VatAZdan(BigDecimal vatAZdan) {
		this.z2VatAZdan = vatAZdan;
	}

	public BigDecimal getZ2VatBDan() {
		return z2VatBDan;
	}

	public void setZ2VatBDan(BigDecimal vatBDan) {
		this.z2VatBDan = vatBDan;
	}

	public BigDecimal getZ2VatBZdan() {
		return z2VatBZdan;
	}

	public void setZ2VatBZdan(BigDecimal vatBZdan) {
		this.z2VatBZdan = vatBZdan;
	}

	public BigDecimal getZ2VatCDan() {
		return z2VatCDan;
	}

	public void setZ2VatCDan(BigDecimal vatCDan) {
		this.z2VatCDan = vatCDan;
	}

	public BigDecimal getZ2VatCZdan() {
		return z2VatCZdan;
	}

	public void setZ2VatCZdan(BigDecimal vatCZdan) {
		this.z2VatCZdan = vatCZdan;
	}

	public BigDecimal getZ2VatDDan() {
		return z2VatDDan;
	}

	public void setZ2VatDDan(BigDecimal vatDDan) {
		this.z2VatDDan = vatDDan;
	}

	public BigDecimal getZ2VatDZdan() {
		return z2VatDZdan;
	}

	public void setZ2VatDZdan(BigDecimal vatDZdan) {
		this.z2VatDZdan = vatDZdan;
	}

	public BigDecimal getZ2VatEDan() {
		return z2VatEDan;
	}

	public void setZ2VatEDan(BigDecimal vatEDan) {
		this.z2VatEDan = vatEDan;
	}

	public BigDecimal getZ2VatEZdan() {
		return z2VatEZdan;
	}

	public void setZ2VatEZdan(BigDecimal vatEZdan) {
		this.z2VatEZdan = vatEZdan;
	}

	public int getZ1ParagonCount() {
		return z1ParagonCount;
	}

	public void setZ1ParagonCount(int paragonCount) {
		this.z1ParagonCount = paragonCount;
	}

	public int getZ2ParagonCount() {
		return z2ParagonCount;
	}

	public void setZ2ParagonCount(int paragonCount) {
		this.z2ParagonCount = paragonCount;
	}

	public int getZ1ClosureCount() {
		return z1ClosureCount;
	}

	public void setZ1ClosureCount(int closureCount) {
		this.z1ClosureCount = closureCount;
	}

	public int getZ2ClosureCount() {
		return z2ClosureCount;
	}

	public void setZ2ClosureCount(int closureCount) {
		this.z2ClosureCount = closureCount;
	}

	public int getFmState() {
		return fmState;
	}

	public void setFmState(int fmState) {
		this.fmState = fmState;
	}

	public boolean isTraining() {
		return training;
	}

	public void setTraining(boolean training) {
		this.training = training;
	}

	/**
	 * Returns DAN plus ZDAN for the slot, e.g. 2.00 + 10.00 = 12.00. The result's scale is the
	 * larger of the two scales. Because the mapping is on fields, these computed getters add no
	 * column.
	 */
	public BigDecimal getZ1VatAObrat() {
		return z1VatADan.add(z1VatAZdan);
	}

	public BigDecimal getZ1VatBObrat() {
		return z1VatBDan.add(z1VatBZdan);
	}

	public BigDecimal getZ1VatCObrat() {
		return z1VatCDan.add(z1VatCZdan);
	}

	public BigDecimal getZ1VatDObrat() {
		return z1VatDDan.add(z1VatDZdan);
	}

	public BigDecimal getZ1VatEObrat() {
		return z1VatEDan.add(z1VatEZdan);
	}

	/**
	 * The Z2 sums work the same way as the Z1 ones but read the separate Z2 fields. Changing a Z1
	 * amount never moves a Z2 sum.
	 */
	public BigDecimal getZ2VatAObrat() {
		return z2VatADan.add(z2VatAZdan);
	}

	public BigDecimal getZ2VatBObrat() {
		return z2VatBDan.add(z2VatBZdan);
	}

	public BigDecimal getZ2VatCObrat() {
		return z2VatCDan.add(z2VatCZdan);
	}

	public BigDecimal getZ2VatDObrat() {
		return z2VatDDan.add(z2VatDZdan);
	}

	public BigDecimal getZ2VatEObrat() {
		return z2VatEDan.add(z2VatEZdan);
	}

	/**
	 * Each increment adds 1 in memory only. The table keeps the old count until save runs.
	 */
	public void incrementZ1Paragon() {
		z1ParagonCount++;
	}

	public void incrementZ2Paragon() {
		z2ParagonCount++;
	}

	public void incrementZ1Closure() {
		z1ClosureCount++;
	}

	public void incrementZ2Closure() {
		z2ClosureCount++;
	}

	/**
	 * Session.get queries the table before the session closes. An unknown id gives null here.
	 */
	public static Fm getItemById(Long itemId) {
		Session session = HibernateUtil.getSessionFactory().openSession();
		Fm fm = (Fm) session.get(Fm.class, itemId);
		// Once the session closes, Hibernate no longer tracks the returned object. Later changes
		// to it reach the table only through an explicit save.
		session.close();
		return fm;
	}

	/**
	 * Returns the Fm with the largest id, or null when the table is empty. In that case max(id) is
	 * null, so no row matches and rs.next() is false.
	 */
	public static Fm getLastItem() {
		Fm fm = null;
		Session session = HibernateUtil.getSessionFactory().openSession();
		Transaction tx = session.beginTransaction();
		// The subquery asks the database for the highest id in one round trip, so no list is
		// loaded. scroll yields at most one row here, because ids are unique.
		ScrollableResults rs = session.createQuery("from Fm where id=(select max(id) from Fm)").scroll();
		if (rs.next()) {
			fm = (Fm) rs.get(0);
		}
		// The transaction only wraps a read. It is committed before the session closes, so the
		// returned object is already detached.
		tx.commit();
		session.close();
		return fm;
	}

	/**
	 * Writes this object in its own session and transaction. It returns true only when save,
	 * commit and close all finish without an exception.
	 */
	public boolean save() {
		try {
			Session session = HibernateUtil.getSessionFactory().openSession();
			Transaction tx = session.beginTransaction();
			session.save(this);
			tx.commit();
			session.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
