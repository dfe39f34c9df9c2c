/*
 * Fm is a persistent record mapped to table FM. It holds identity strings, a state value, currency
 * settings and five VAT rate slots A to E. Each slot has Z1 and Z2 pairs of Dan and Zdan totals,
 * alongside Z1 and Z2 counters and amounts for paragons, closures, voids, returns, discounts,
 * additions, destroyed paragons and rounding. Callers change these through setters, increment and
 * add methods, then persist with save(); getItemById and getLastItem load rows. Each static loader
 * and save opens and closes its own Hibernate session, so the instances passed around are
 * detached, and a change reaches the database only when save() runs afterwards.
 */
package sk.tallemex.fm.sw.dao;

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

import sk.tallemex.fm.sw.hibernate.HibernateUtil;

@Entity
@Table(name = "FM")
public class Fm
{
  /**
   * The state values are 0 and distinct powers of two (1, 2, 4, 8), so any set of them ORed
   * together gives a unique int, e.g. 1|2 = 3. Nothing in this class combines or tests them, and
   * setFmState stores whatever int it receives.
   */
  public static final int FM_STATE_NONE = 0;
  public static final int FM_STATE_FISCALIZED = 1;
  public static final int FM_STATE_DAY_OPENED = 2;
  public static final int FM_STATE_PARAGON_OPENED = 4;
  public static final int FM_STATE_INTERNAL_DOC_OPENED = 8;
  /**
   * Stays null until the first successful save() has inserted the row. saveOrUpdate relies on this
   * null to choose an insert instead of an update.
   */
  @Id
  @GeneratedValue
  @Column(name = "ID")
  private Long id;
  @Column(name = "DKP")
  private String dkp;
  @Column(name = "SN")
  private String sn;
  @Column(name = "ICO")
  private String ico = "";
  @Column(name = "DIC")
  private String dic = "";
  @Column(name = "ICDPH")
  private String icdph = "";
  @Column(name = "VAT_PAYER")
  private boolean vatPayer = true;
  /**
   * Filled from the system clock whenever an instance is constructed, including when Hibernate
   * builds one during a load. For loaded rows the stored CREATION_TIME then replaces it.
   */
  @Column(name = "CREATION_TIME")
  private Timestamp time = new Timestamp(System.currentTimeMillis());
  @Column(name = "HEADER")
  private String header;
  /**
   * Starts at FM_STATE_NONE (0), so a fresh record has none of the state bits set.
   */
  @Column(name = "FM_STATE")
  private int fmState = FM_STATE_NONE;
  @Column(name = "TRAINING")
  private boolean training = false;
  /**
   * Read by getPrimaryCurrency and getSecondaryCurrency; which of them returns it depends on the
   * euro flag.
   */
  @Column(name = "MAIN_CURRENCY")
  private String mainCurrency = "Kč";
  /**
   * Null until set, and no method in this class reads it except its getter.
   */
  @Column(name = "CONVERTIBLE_EXCHANGE_RATE")
  private BigDecimal convertibleExchangeRate = null;
  /**
   * When true, getPrimaryCurrency returns "EUR" and mainCurrency becomes the secondary currency;
   * when false, the roles are reversed.
   */
  @Column(name = "IS_EURO")
  private boolean euro = false;
  /**
   * The rates are boxed Float so a slot can hold null, as D and E do by default. A, B and C
   * default to 19, 9 and 0, and no method here uses the rates in any calculation.
   */
  @Column(name = "VATA")
  private Float vatA = 19.0f;
  /**
   * Each Dan and Zdan total starts at BigDecimal.ZERO, so the Obrat sums work on a fresh object. A
   * null stored here through a setter, or loaded from a null column, makes the matching Obrat
   * getter throw NullPointerException.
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
  private Float vatB = 9.0f;
  @Column(name = "Z1_VATB_DAN")
  private BigDecimal z1VatBDan = BigDecimal.ZERO;
  @Column(name = "Z1_VATB_ZDAN")
  private BigDecimal z1VatBZdan = BigDecimal.ZERO;
  @Column(name = "Z2_VATB_DAN")
  private BigDecimal z2VatBDan = BigDecimal.ZERO;
  @Column(name = "Z2_VATB_ZDAN")
  private BigDecimal z2VatBZdan = BigDecimal.ZERO;
  @Column(name = "VATC")
  private Float vatC = 0.0f;
  @Column(name = "Z1_VATC_DAN")
  private BigDecimal z1VatCDan = BigDecimal.ZERO;
  @Column(name = "Z1_VATC_ZDAN")
  private BigDecimal z1VatCZdan = BigDecimal.ZERO;
  @Column(name = "Z2_VATC_DAN")
  private BigDecimal z2VatCDan = BigDecimal.ZERO;
  @Column(name = "Z2_VATC_ZDAN")
  private BigDecimal z2VatCZdan = BigDecimal.ZERO;
  /**
   * A null rate does not affect its totals: they still start at zero, so getZ1VatDObrat returns 0
   * for a new record.
   */
  @Column(name = "VATD")
  private Float vatD = null;
  @Column(name = "Z1_VATD_DAN")
  private BigDecimal z1VatDDan = BigDecimal.ZERO;
  @Column(name = "Z1_VATD_ZDAN")
  private BigDecimal z1VatDZdan = BigDecimal.ZERO;
  @Column(name = "Z2_VATD_DAN")
  private BigDecimal z2VatDDan = BigDecimal.ZERO;
  @Column(name = "Z2_VATD_ZDAN")
  private BigDecimal z2VatDZdan = BigDecimal.ZERO;
  @Column(name = "VATE")
  private Float vatE = null;
  @Column(name = "Z1_VATE_DAN")
  private BigDecimal z1VatEDan = BigDecimal.ZERO;
  @Column(name = "Z1_VATE_ZDAN")
  private BigDecimal z1VatEZdan = BigDecimal.ZERO;
  @Column(name = "Z2_VATE_DAN")
  private BigDecimal z2VatEDan = BigDecimal.ZERO;
  @Column(name = "Z2_VATE_ZDAN")
  private BigDecimal z2VatEZdan = BigDecimal.ZERO;
  /**
   * GT1 to GT3 change only through their setters; no method in this class adds to them.
   */
  @Column(name = "GT1")
  private BigDecimal gt1 = BigDecimal.ZERO;
  @Column(name = "GT2")
  private BigDecimal gt2 = BigDecimal.ZERO;
  @Column(name = "GT3")
  private BigDecimal gt3 = BigDecimal.ZERO;
  /**
   * The paragon and closure counts are plain ints raised by one through the increment methods, or
   * replaced outright by their setters.
   */
  @Column(name = "Z1_PARAGON_COUNT")
  private int z1ParagonCount = 0;
  @Column(name = "Z2_PARAGON_COUNT")
  private int z2ParagonCount = 0;
  @Column(name = "Z1_CLOSURE_COUNT")
  private int z1ClosureCount = 0;
  @Column(name = "Z2_CLOSURE_COUNT")
  private int z2ClosureCount = 0;
  /**
   * Every counter here has a separate amount field, and each add method updates only one of the
   * two. A caller recording one void must call both addZ1VoidCounter and addZ1VoidAmount to keep
   * the pair consistent.
   */
  @Column(name = "Z1_VOID_COUNT")
  private int z1VoidCounter = 0;
  @Column(name = "Z1_VOID_AMOUNT")
  private BigDecimal z1VoidAmount = BigDecimal.ZERO;
  @Column(name = "Z1_RETURN_COUNT")
  private int z1ReturnCounter = 0;
  @Column(name = "Z1_RETURN_AMOUNT")
  private BigDecimal z1ReturnAmount = BigDecimal.ZERO;
  @Column(name = "Z1_DISCOUNT_COUNT")
  private int z1DiscountCounter = 0;
  @Column(name = "Z1_DISCOUNT_AMOUNT")
  private BigDecimal z1DiscountAmount = BigDecimal.ZERO;
  @Column(name = "Z1_DISCOUNT_SUBTOTAL_COUNT")
  private int z1DiscountSubtotalCounter = 0;
  @Column(name = "Z1_DISCOUNT_SUBTOTAL_AMOUNT")
  private BigDecimal z1DiscountSubtotalAmount = BigDecimal.ZERO;
  @Column(name = "Z1_ADDITION_COUNT")
  private int z1AdditionCounter = 0;
  @Column(name = "Z1_ADDITION_AMOUNT")
  private BigDecimal z1AdditionAmount = BigDecimal.ZERO;
  @Column(name = "Z1_ADDITION_SUBTOTAL_COUNT")
  private int z1AdditionSubtotalCounter = 0;
  @Column(name = "Z1_ADDITION_SUBTOTAL_AMOUNT")
  private BigDecimal z1AdditionSubtotalAmount = BigDecimal.ZERO;
  @Column(name = "Z1_DESTROYED_PARAGON_COUNT")
  private int z1DestroyedParagonCounter = 0;
  @Column(name = "Z1_DESTROYED_PARAGON_AMOUNT")
  private BigDecimal z1DestroyedParagonAmount = BigDecimal.ZERO;
  @Column(name = "Z1_ROUNDING_COUNT")
  private int z1RoundingCounter = 0;
  @Column(name = "Z1_ROUNDING_AMOUNT")
  private BigDecimal z1RoundingAmount = BigDecimal.ZERO;
  /**
   * The Z2 counters and amounts mirror the Z1 set above field for field. Their add methods touch
   * only the Z2 fields, so one event that should appear in both sets needs calls to both families.
   */
  @Column(name = "Z2_VOID_COUNT")
  private int z2VoidCounter = 0;
  @Column(name = "Z2_VOID_AMOUNT")
  private BigDecimal z2VoidAmount = BigDecimal.ZERO;
  @Column(name = "Z2_RETURN_COUNT")
  private int z2ReturnCounter = 0;
  @Column(name = "Z2_RETURN_AMOUNT")
  private BigDecimal z2ReturnAmount = BigDecimal.ZERO;
  @Column(name = "Z2_DISCOUNT_COUNT")
  private int z2DiscountCounter = 0;
  @Column(name = "Z2_DISCOUNT_AMOUNT")
  private BigDecimal z2DiscountAmount = BigDecimal.ZERO;
  @Column(name = "Z2_DISCOUNT_SUBTOTAL_COUNT")
  private int z2DiscountSubtotalCounter = 0;
  @Column(name = "Z2_DISCOUNT_SUBTOTAL_AMOUNT")
  private BigDecimal z2DiscountSubtotalAmount = BigDecimal.ZERO;
  @Column(name = "Z2_ADDITION_COUNT")
  private int z2AdditionCounter = 0;
  @Column(name = "Z2_ADDITION_AMOUNT")
  private BigDecimal z2AdditionAmount = BigDecimal.ZERO;
  @Column(name = "Z2_ADDITION_SUBTOTAL_COUNT")
  private int z2AdditionSubtotalCounter = 0;
  @Column(name = "Z2_ADDITION_SUBTOTAL_AMOUNT")
  private BigDecimal z2AdditionSubtotalAmount = BigDecimal.ZERO;
  @Column(name = "Z2_DESTROYED_PARAGON_COUNT")
  private int z2DestroyedParagonCounter = 0;
  @Column(name = "Z2_DESTROYED_PARAGON_AMOUNT")
  private BigDecimal z2DestroyedParagonAmount = BigDecimal.ZERO;
  @Column(name = "Z2_ROUNDING_COUNT")
  private int z2RoundingCounter = 0;
  @Column(name = "Z2_ROUNDING_AMOUNT")
  private BigDecimal z2RoundingAmount = BigDecimal.ZERO;
  
  public Long getId()
  {
    return id;
  }
  public void setId(Long id)
  {
    this.id = id;
  }
  public Timestamp getTime()
  {
    return time;
  }
  public void setTime(Timestamp time)
  {
    this.time = time;
  }
  public String getDkp()
  {
    return dkp;
  }
  public void setDkp(String dkp)
  {
    this.dkp = dkp;
  }
  public String getSn()
  {
    return sn;
  }
  public void setSn(String sn)
  {
    this.sn = sn;
  }
  public String getDic()
  {
    return dic;
  }
  public void setDic(String dic)
  {
    this.dic = dic;
  }
  public String getIcdph()
  {
    return icdph;
  }
  public void setIcdph(String icdph)
  {
    this.icdph = icdph;
  }
  public String getIco()
  {
    return ico;
  }
  public void setIco(String ico)
  {
    this.ico = ico;
  }
  public boolean isVatPayer()
  {
    return vatPayer;
  }
  public void setVatPayer(boolean vatPayer)
  {
    this.vatPayer = vatPayer;
  }
  public String getHeader()
  {
    return header;
  }
  public void setHeader(String header)
  {
    this.header = header;
  }
  public BigDecimal getGt1()
  {
    return gt1;
  }
  public void setGt1(BigDecimal gt1)
  {
    this.gt1 = gt1;
  }
  public BigDecimal getGt2()
  {
    return gt2;
  }
  public void setGt2(BigDecimal gt2)
  {
    this.gt2 = gt2;
  }
  public BigDecimal getGt3()
  {
    return gt3;
  }
  public void setGt3(BigDecimal gt3)
  {
    this.gt3 = gt3;
  }
  public Float getVatA()
  {
    return vatA;
  }
  public void setVatA(Float vatA)
  {
    this.vatA = vatA;
  }
  public Float getVatB()
  {
    return vatB;
  }
  public void setVatB(Float vatB)
  {
    this.vatB = vatB;
  }
  public Float getVatC()
  {
    return vatC;
  }
  public void setVatC(Float vatC)
  {
    this.vatC = vatC;
  }
  public Float getVatD()
  {
    return vatD;
  }
  public void setVatD(Float vatD)
  {
    this.vatD = vatD;
  }
  public Float getVatE()
  {
    return vatE;
  }
  public void setVatE(Float vatE)
  {
    this.vatE = vatE;
  }
  public BigDecimal getZ1VatADan()
  {
    return z1VatADan;
  }
  /**
   * The VAT totals have setters only, with no add methods, so a caller computes the new total
   * itself and stores the result here.
   */
  public void setZ1VatADan(BigDecimal vatADan)
  {
    z1VatADan = vatADan;
  }
  public BigDecimal getZ1VatAZdan()
  {
    return z1VatAZdan;
  }
  public void setZ1VatAZdan(BigDecimal vatAZdan)
  {
    z1VatAZdan = vatAZdan;
  }
  public BigDecimal getZ1VatBDan()
  {
    return z1VatBDan;
  }
  public void setZ1VatBDan(BigDecimal vatBDan)
  {
    z1VatBDan = vatBDan;
  }
  public BigDecimal getZ1VatBZdan()
  {
    return z1VatBZdan;
  }
  public void setZ1VatBZdan(BigDecimal vatBZdan)
  {
    z1VatBZdan = vatBZdan;
  }
  public BigDecimal getZ1VatCDan()
  {
    return z1VatCDan;
  }
  public void setZ1VatCDan(BigDecimal vatCDan)
  {
    z1VatCDan = vatCDan;
  }
  public BigDecimal getZ1VatCZdan()
  {
    return z1VatCZdan;
  }
  public void setZ1VatCZdan(BigDecimal vatCZdan)
  {
    z1VatCZdan = vatCZdan;
  }
  public BigDecimal getZ1VatDDan()
  {
    return z1VatDDan;
  }
  public void setZ1VatDDan(BigDecimal vatDDan)
  {
    z1VatDDan = vatDDan;
  }
  public BigDecimal getZ1VatDZdan()
  {
    return z1VatDZdan;
  }
  public void setZ1VatDZdan(BigDecimal vatDZdan)
  {
    z1VatDZdan = vatDZdan;
  }
  public BigDecimal getZ1VatEDan()
  {
    return z1VatEDan;
  }
  public void setZ1VatEDan(BigDecimal vatEDan)
  {
    z1VatEDan = vatEDan;
  }
  public BigDecimal getZ1VatEZdan()
  {
    return z1VatEZdan;
  }
  public void setZ1VatEZdan(BigDecimal vatEZdan)
  {
    z1VatEZdan = vatEZdan;
  }
  public BigDecimal getZ2VatADan()
  {
    return z2VatADan;
  }
  public void setZ2VatADan(BigDecimal vatADan)
  {
    z2VatADan = vatADan;
  }
  public BigDecimal getZ2VatAZdan()
  {
    return z2VatAZdan;
  }
  public void setZ2VatAZdan(BigDecimal vatAZdan)
  {
    z2VatAZdan = vatAZdan;
  }
  public BigDecimal getZ2VatBDan()
  {
    return z2VatBDan;
  }
  public void setZ2VatBDan(BigDecimal vatBDan)
  {
    z2VatBDan = vatBDan;
  }
  public BigDecimal getZ2VatBZdan()
  {
    return z2VatBZdan;
  }
  public void setZ2VatBZdan(BigDecimal vatBZdan)
  {
    z2VatBZdan = vatBZdan;
  }
  public BigDecimal getZ2VatCDan()
  {
    return z2VatCDan;
  }
  public void setZ2VatCDan(BigDecimal vatCDan)
  {
    z2VatCDan = vatCDan;
  }
  public BigDecimal getZ2VatCZdan()
  {
    return z2VatCZdan;
  }
  public void setZ2VatCZdan(BigDecimal vatCZdan)
  {
    z2VatCZdan = vatCZdan;
  }
  public BigDecimal getZ2VatDDan()
  {
    return z2VatDDan;
  }
  public void setZ2VatDDan(BigDecimal vatDDan)
  {
    z2VatDDan = vatDDan;
  }
  public BigDecimal getZ2VatDZdan()
  {
    return z2VatDZdan;
  }
  public void setZ2VatDZdan(BigDecimal vatDZdan)
  {
    z2VatDZdan = vatDZdan;
  }
  public BigDecimal getZ2VatEDan()
  {
    return z2VatEDan;
  }
  public void setZ2VatEDan(BigDecimal vatEDan)
  {
    z2VatEDan = vatEDan;
  }
  public BigDecimal getZ2VatEZdan()
  {
    return z2VatEZdan;
  }
  public void setZ2VatEZdan(BigDecimal vatEZdan)
  {
    z2VatEZdan = vatEZdan;
  }
  public int getZ1ParagonCount()
  {
    return z1ParagonCount;
  }
  public void setZ1ParagonCount(int paragonCount)
  {
    z1ParagonCount = paragonCount;
  }
  public int getZ2ParagonCount()
  {
    return z2ParagonCount;
  }
  public void setZ2ParagonCount(int paragonCount)
  {
    z2ParagonCount = paragonCount;
  }
  public int getZ1ClosureCount()
  {
    return z1ClosureCount;
  }
  public void setZ1ClosureCount(int closureCount)
  {
    z1ClosureCount = closureCount;
  }
  public int getZ2ClosureCount()
  {
    return z2ClosureCount;
  }
  public void setZ2ClosureCount(int closureCount)
  {
    z2ClosureCount = closureCount;
  }  
  public int getFmState()
  {
    return fmState;
  }
  /**
   * Stores any int without checking it against the FM_STATE constants.
   */
  public void setFmState(int state)
  {
    fmState = state;
  }
  public boolean isTraining()
  {
    return training;
  }
  public void setTraining(boolean training)
  {
    this.training = training;
  }
  public BigDecimal getConvertibleExchangeRate()
  {
    return convertibleExchangeRate;
  }
  public void setConvertibleExchangeRate(BigDecimal convertibleExchangeRate)
  {
    this.convertibleExchangeRate = convertibleExchangeRate;
  }
  public boolean isEuro()
  {
    return euro;
  }
  public void setEuro(boolean euro)
  {
    this.euro = euro;
  }
  public String getMainCurrency()
  {
    return mainCurrency;
  }
  public void setMainCurrency(String mainCurrency)
  {
    this.mainCurrency = mainCurrency;
  }
  public BigDecimal getZ1AdditionAmount()
  {
    return z1AdditionAmount;
  }
  public void setZ1AdditionAmount(BigDecimal additionAmount)
  {
    z1AdditionAmount = additionAmount;
  }
  public int getZ1AdditionCounter()
  {
    return z1AdditionCounter;
  }
  public void setZ1AdditionCounter(int additionCounter)
  {
    z1AdditionCounter = additionCounter;
  }
  public BigDecimal getZ1AdditionSubtotalAmount()
  {
    return z1AdditionSubtotalAmount;
  }
  public void setZ1AdditionSubtotalAmount(BigDecimal additionSubtotalAmount)
  {
    z1AdditionSubtotalAmount = additionSubtotalAmount;
  }
  public int getZ1AdditionSubtotalCounter()
  {
    return z1AdditionSubtotalCounter;
  }
  public void setZ1AdditionSubtotalCounter(int additionSubtotalCounter)
  {
    z1AdditionSubtotalCounter = additionSubtotalCounter;
  }
  public BigDecimal getZ1DestroyedParagonAmount()
  {
    return z1DestroyedParagonAmount;
  }
  public void setZ1DestroyedParagonAmount(BigDecimal destroyedParagonAmount)
  {
    z1DestroyedParagonAmount = destroyedParagonAmount;
  }
  public int getZ1DestroyedParagonCounter()
  {
    return z1DestroyedParagonCounter;
  }
  public void setZ1DestroyedParagonCounter(int destroyedParagonCounter)
  {
    z1DestroyedParagonCounter = destroyedParagonCounter;
  }
  public BigDecimal getZ1DiscountAmount()
  {
    return z1DiscountAmount;
  }
  public void setZ1DiscountAmount(BigDecimal discountAmount)
  {
    z1DiscountAmount = discountAmount;
  }
  public int getZ1DiscountCounter()
  {
    return z1DiscountCounter;
  }
  public void setZ1DiscountCounter(int discountCounter)
  {
    z1DiscountCounter = discountCounter;
  }
  public BigDecimal getZ1DiscountSubtotalAmount()
  {
    return z1DiscountSubtotalAmount;
  }
  public void setZ1DiscountSubtotalAmount(BigDecimal discountSubtotalAmount)
  {
    z1DiscountSubtotalAmount = discountSubtotalAmount;
  }
  public int getZ1DiscountSubtotalCounter()
  {
    return z1DiscountSubtotalCounter;
  }
  public void setZ1DiscountSubtotalCounter(int discountSubtotalCounter)
  {
    z1DiscountSubtotalCounter = discountSubtotalCounter;
  }
  public BigDecimal getZ1ReturnAmount()
  {
    return z1ReturnAmount;
  }
  public void setZ1ReturnAmount(BigDecimal returnAmount)
  {
    z1ReturnAmount = returnAmount;
  }
  public int getZ1ReturnCounter()
  {
    return z1ReturnCounter;
  }
  public void setZ1ReturnCounter(int returnCounter)
  {
    z1ReturnCounter = returnCounter;
  }
  public BigDecimal getZ1RoundingAmount()
  {
    return z1RoundingAmount;
  }
  public void setZ1RoundingAmount(BigDecimal roundingAmount)
  {
    z1RoundingAmount = roundingAmount;
  }
  public int getZ1RoundingCounter()
  {
    return z1RoundingCounter;
  }
  public void setZ1RoundingCounter(int roundingCounter)
  {
    z1RoundingCounter = roundingCounter;
  }
  public BigDecimal getZ1VoidAmount()
  {
    return z1VoidAmount;
  }
  public void setZ1VoidAmount(BigDecimal voidAmount)
  {
    z1VoidAmount = voidAmount;
  }
  public int getZ1VoidCounter()
  {
    return z1VoidCounter;
  }
  public void setZ1VoidCounter(int voidCounter)
  {
    z1VoidCounter = voidCounter;
  }
  public BigDecimal getZ2AdditionAmount()
  {
    return z2AdditionAmount;
  }
  public void setZ2AdditionAmount(BigDecimal additionAmount)
  {
    z2AdditionAmount = additionAmount;
  }
  public int getZ2AdditionCounter()
  {
    return z2AdditionCounter;
  }
  public void setZ2AdditionCounter(int additionCounter)
  {
    z2AdditionCounter = additionCounter;
  }
  public BigDecimal getZ2AdditionSubtotalAmount()
  {
    return z2AdditionSubtotalAmount;
  }
  public void setZ2AdditionSubtotalAmount(BigDecimal additionSubtotalAmount)
  {
    z2AdditionSubtotalAmount = additionSubtotalAmount;
  }
  public int getZ2AdditionSubtotalCounter()
  {
    return z2AdditionSubtotalCounter;
  }
  public void setZ2AdditionSubtotalCounter(int additionSubtotalCounter)
  {
    z2AdditionSubtotalCounter = additionSubtotalCounter;
  }
  public BigDecimal getZ2DestroyedParagonAmount()
  {
    return z2DestroyedParagonAmount;
  }
  public void setZ2DestroyedParagonAmount(BigDecimal destroyedParagonAmount)
  {
    z2DestroyedParagonAmount = destroyedParagonAmount;
  }
  public int getZ2DestroyedParagonCounter()
  {
    return z2DestroyedParagonCounter;
  }
  public void setZ2DestroyedParagonCounter(int destroyedParagonCounter)
  {
    z2DestroyedParagonCounter = destroyedParagonCounter;
  }
  public BigDecimal getZ2DiscountAmount()
  {
    return z2DiscountAmount;
  }
  public void setZ2DiscountAmount(BigDecimal discountAmount)
  {
    z2DiscountAmount = discountAmount;
  }
  public int getZ2DiscountCounter()
  {
    return z2DiscountCounter;
  }
  public void setZ2DiscountCounter(int discountCounter)
  {
    z2DiscountCounter = discountCounter;
  }
  public BigDecimal getZ2DiscountSubtotalAmount()
  {
    return z2DiscountSubtotalAmount;
  }
  public void setZ2DiscountSubtotalAmount(BigDecimal discountSubtotalAmount)
  {
    z2DiscountSubtotalAmount = discountSubtotalAmount;
  }
  public int getZ2DiscountSubtotalCounter()
  {
    return z2DiscountSubtotalCounter;
  }
  public void setZ2DiscountSubtotalCounter(int discountSubtotalCounter)
  {
    z2DiscountSubtotalCounter = discountSubtotalCounter;
  }
  public BigDecimal getZ2ReturnAmount()
  {
    return z2ReturnAmount;
  }
  public void setZ2ReturnAmount(BigDecimal returnAmount)
  {
    z2ReturnAmount = returnAmount;
  }
  public int getZ2ReturnCounter()
  {
    return z2ReturnCounter;
  }
  public void setZ2ReturnCounter(int returnCounter)
  {
    z2ReturnCounter = returnCounter;
  }
  public BigDecimal getZ2RoundingAmount()
  {
    return z2RoundingAmount;
  }
  public void setZ2RoundingAmount(BigDecimal roundingAmount)
  {
    z2RoundingAmount = roundingAmount;
  }
  public int getZ2RoundingCounter()
  {
    return z2RoundingCounter;
  }
  public void setZ2RoundingCounter(int roundingCounter)
  {
    z2RoundingCounter = roundingCounter;
  }
  public BigDecimal getZ2VoidAmount()
  {
    return z2VoidAmount;
  }
  public void setZ2VoidAmount(BigDecimal voidAmount)
  {
    z2VoidAmount = voidAmount;
  }
  public int getZ2VoidCounter()
  {
    return z2VoidCounter;
  }
  public void setZ2VoidCounter(int voidCounter)
  {
    z2VoidCounter = voidCounter;
  }
  /**
   * Returns a new BigDecimal equal to Dan plus Zdan for slot A in Z1, leaving both fields
   * unchanged. The result's scale is the larger of the two scales, e.g. 19.00 + 100.0 gives
   * 119.00. Either field being null throws NullPointerException.
   */
  public BigDecimal getZ1VatAObrat()
  {
    return z1VatADan.add(z1VatAZdan);
  }
  public BigDecimal getZ1VatBObrat()
  {
    return z1VatBDan.add(z1VatBZdan);
  }
  public BigDecimal getZ1VatCObrat()
  {
    return z1VatCDan.add(z1VatCZdan);
  }
  public BigDecimal getZ1VatDObrat()
  {
    return z1VatDDan.add(z1VatDZdan);
  }
  public BigDecimal getZ1VatEObrat()
  {
    return z1VatEDan.add(z1VatEZdan);
  }
  /**
   * The Z2 Obrat getters follow the same rule as the Z1 ones, summing the Z2 Dan and Zdan fields
   * of each slot.
   */
  public BigDecimal getZ2VatAObrat()
  {
    return z2VatADan.add(z2VatAZdan);
  }
  public BigDecimal getZ2VatBObrat()
  {
    return z2VatBDan.add(z2VatBZdan);
  }
  public BigDecimal getZ2VatCObrat()
  {
    return z2VatCDan.add(z2VatCZdan);
  }
  public BigDecimal getZ2VatDObrat()
  {
    return z2VatDDan.add(z2VatDZdan);
  }
  public BigDecimal getZ2VatEObrat()
  {
    return z2VatEDan.add(z2VatEZdan);
  }
  /**
   * Adds exactly one with int arithmetic and no bound check, so a count at Integer.MAX_VALUE would
   * wrap to Integer.MIN_VALUE.
   */
  public void incrementZ1Paragon()
  {
    z1ParagonCount += 1;
  }
  public void incrementZ2Paragon()
  {
    z2ParagonCount += 1;
  }
  public void incrementZ1Closure()
  {
    z1ClosureCount += 1;
  }
  public void incrementZ2Closure()
  {
    z2ClosureCount += 1;
  }
  /**
   * With euro true this returns the literal "EUR". Otherwise it returns mainCurrency, e.g. "Kč"
   * for a default record.
   */
  public String getPrimaryCurrency()
  {
    if(isEuro())
      return "EUR";
    
    return getMainCurrency();
  }
  /**
   * Mirrors getPrimaryCurrency, so the two calls return the same pair in swapped order. If euro is
   * true and mainCurrency is itself "EUR", both calls return "EUR".
   */
  public String getSecondaryCurrency()
  {
    if(isEuro())
      return getMainCurrency();
    
    return "EUR";
  }
  /**
   * Accepts any int, so a negative argument lowers the counter. There is no overflow check.
   */
  public void addZ1VoidCounter(int add)
  {
    z1VoidCounter += add;
  }
  /**
   * Takes the argument's value through getBigDecimal and reassigns the field, because BigDecimal
   * is immutable and add returns a new object. A null argument throws NullPointerException before
   * the field changes.
   */
  public void addZ1VoidAmount(sk.tallemex.math.Number add)
  {
    z1VoidAmount = z1VoidAmount.add(add.getBigDecimal());
  }
  public void addZ1ReturnCounter(int add)
  {
    z1ReturnCounter += add;
  }
  public void addZ1ReturnAmount(sk.tallemex.math.Number add)
  {
    z1ReturnAmount = z1ReturnAmount.add(add.getBigDecimal());
  }
  public void addZ1DiscountCounter(int add)
  {
    z1DiscountCounter += add;
  }
  public void addZ1DiscountAmount(sk.tallemex.math.Number add)
  {
    z1DiscountAmount = z1DiscountAmount.add(add.getBigDecimal());
  }
  public void addZ1DiscountSubtotalCounter(int add)
  {
    z1DiscountSubtotalCounter += add;
  }
  public void addZ1DiscountSubtotalAmount(sk.tallemex.math.Number add)
  {
    z1DiscountSubtotalAmount = z1DiscountSubtotalAmount.add(add.getBigDecimal());
  }
  public void addZ1AdditionCounter(int add)
  {
    z1AdditionCounter += add;
  }
  public void addZ1AdditionAmount(sk.tallemex.math.Number add)
  {
    z1AdditionAmount = z1AdditionAmount.add(add.getBigDecimal());
  }
  public void addZ1AdditionSubtotalCounter(int add)
  {
    z1AdditionSubtotalCounter += add;
  }
  public void addZ1AdditionSubtotalAmount(sk.tallemex.math.Number add)
  {
    z1AdditionSubtotalAmount = z1AdditionSubtotalAmount.add(add.getBigDecimal());
  }
  public void addZ1DestroyedParagonCounter(int add)
  {
    z1DestroyedParagonCounter += add;
  }
  public void addZ1DestroyedParagonAmount(sk.tallemex.math.Number add)
  {
    z1DestroyedParagonAmount = z1DestroyedParagonAmount.add(add.getBigDecimal());
  }
  public void addZ1RoundingCounter(int add)
  {
    z1RoundingCounter += add;
  }
  public void addZ1RoundingAmount(sk.tallemex.math.Number add)
  {
    z1RoundingAmount = z1RoundingAmount.add(add.getBigDecimal());
  }
  /**
   * Same pattern as the Z1 add methods: each call updates one Z2 counter or one Z2 amount, and the
   * counter accepts negative values.
   */
  public void addZ2VoidCounter(int add)
  {
    z2VoidCounter += add;
  }
  public void addZ2VoidAmount(sk.tallemex.math.Number add)
  {
    z2VoidAmount = z2VoidAmount.add(add.getBigDecimal());
  }
  public void addZ2ReturnCounter(int add)
  {
    z2ReturnCounter += add;
  }
  public void addZ2ReturnAmount(sk.tallemex.math.Number add)
  {
    z2ReturnAmount = z2ReturnAmount.add(add.getBigDecimal());
  }
  public void addZ2DiscountCounter(int add)
  {
    z2DiscountCounter += add;
  }
  public void addZ2DiscountAmount(sk.tallemex.math.Number add)
  {
    z2DiscountAmount = z2DiscountAmount.add(add.getBigDecimal());
  }
  public void addZ2DiscountSubtotalCounter(int add)
  {
    z2DiscountSubtotalCounter += add;
  }
  public void addZ2DiscountSubtotalAmount(sk.tallemex.math.Number add)
  {
    z2DiscountSubtotalAmount = z2DiscountSubtotalAmount.add(add.getBigDecimal());
  }
  public void addZ2AdditionCounter(int add)
  {
    z2AdditionCounter += add;
  }
  public void addZ2AdditionAmount(sk.tallemex.math.Number add)
  {
    z2AdditionAmount = z2AdditionAmount.add(add.getBigDecimal());
  }
  public void addZ2AdditionSubtotalCounter(int add)
  {
    z2AdditionSubtotalCounter += add;
  }
  public void addZ2AdditionSubtotalAmount(sk.tallemex.math.Number add)
  {
    z2AdditionSubtotalAmount = z2AdditionSubtotalAmount.add(add.getBigDecimal());
  }
  public void addZ2DestroyedParagonCounter(int add)
  {
    z2DestroyedParagonCounter += add;
  }
  public void addZ2DestroyedParagonAmount(sk.tallemex.math.Number add)
  {
    z2DestroyedParagonAmount = z2DestroyedParagonAmount.add(add.getBigDecimal());
  }
  public void addZ2RoundingCounter(int add)
  {
    z2RoundingCounter += add;
  }
  public void addZ2RoundingAmount(sk.tallemex.math.Number add)
  {
    z2RoundingAmount = z2RoundingAmount.add(add.getBigDecimal());
  }
  /**
   * Opens a session of its own and closes it before returning, without a transaction. The result
   * is whatever Session.get returns for this id.
   */
  public static Fm getItemById(Long itemId)
  {
    Session session = HibernateUtil.getSessionFactory().openSession();
    // For an id with no row Session.get returns null, which this method passes on unchanged. The
    // object is detached once the session closes on the next line.
    Fm fm = (Fm)session.get(Fm.class, itemId);
    session.close();
    return fm;
  }
  /**
   * Finds the row with the highest id through the subquery: with ids 1, 2 and 5 present it returns
   * the record with id 5. If the table is empty, max(id) is null, the comparison matches nothing,
   * and a new Fm with default values and a null id comes back. That default is not stored until
   * save() is called, which then inserts it.
   */
  public static Fm getLastItem()
  {
    Fm fm = null;
    Session session = HibernateUtil.getSessionFactory().openSession();
    try
    {
      Transaction tx = session.beginTransaction();
      // scroll() walks the result with a cursor rather than building a list. At most one row can
      // match here, since the subquery yields a single id.
      ScrollableResults rs = session.createQuery("from Fm where id=(select max(id) from Fm)")
                                    .scroll();
      try
      {
        // Only the first row is read, and rs.get(0) is the Fm entity, the query's first and only
        // selected item.
        if (rs.next())
          fm = (Fm)rs.get(0);
      }
      finally
      {
        // The scroll is closed in its own finally before the commit, so the cursor is released
        // even when reading the row throws.
        rs.close();
      }
      // The transaction only wraps a read; committing it ends it before the session closes in the
      // outer finally.
      tx.commit();
    }
    finally
    {
      session.close();
    }
    // Put after the session has closed, so the method never returns null: a missing row becomes a
    // fresh default record.
    if(null == fm)
      fm = new Fm();
    return fm;
  }
  
  /**
   * Persists this object in a fresh session and transaction. It returns true after a commit, and
   * false when any step from opening the session to committing throws. The exception itself is not
   * passed on, so a false result carries no detail about the cause.
   */
  public boolean save()
  {
    Session session = null;
    Transaction tx = null;
    try
    {
      session = HibernateUtil.getSessionFactory().openSession();
      tx = session.beginTransaction();
      // saveOrUpdate inserts when id is null and updates the row with the same id otherwise. After
      // an insert, Hibernate writes the generated id into this object, so a later save() updates
      // that row instead of adding another.
      session.saveOrUpdate(this);
      tx.commit();
    }
    catch(Exception e)
    {
      // The rollback has its own try so that a failure while rolling back cannot replace the false
      // result with an exception.
      try
      {
        // tx is null when opening the session or beginning the transaction failed, and then there
        // is nothing to roll back.
        if (tx != null)
          tx.rollback();
      }
      catch(Exception ignored)
      {
      }
      return false;
    }
    finally
    {
      // session is null only when openSession itself threw. The finally runs on both the true and
      // the false paths, so an opened session is always closed.
      if (session != null)
        session.close();
    }
    return true;
  }
  
  public void close()
  {
  }
}
