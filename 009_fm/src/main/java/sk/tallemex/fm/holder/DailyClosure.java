/*
 * Holds the values of one closure record as a plain mutable bean: the A to E groups of sadzba,
 * obrat, dph and zaklad, three gt totals, count and amount pairs, the vklad and vyber pair,
 * sixteen platidlo slots, and an identifying number, dates and strings. Each accessor only reads
 * or replaces its own field. Nothing is computed, validated or cross-checked here, so keeping
 * counts, amounts and groups consistent is up to whoever fills the object. Most fields start at
 * Number.ZERO, 0, an empty string or the construction time. The five Float sadzba fields are the
 * exception and start as null.
 */
package sk.tallemex.fm.holder;

import java.sql.Date;

import sk.tallemex.math.Number;

/**
 * Denne uzavierky.
 */
public class DailyClosure {
  /**
   * Float wrappers with no initializer, so they stay null until a setter runs; auto-unboxing one
   * of them before then throws NullPointerException.
   */
  private Float sadzbaA;
  private Float sadzbaB;
  private Float sadzbaC;
  private Float sadzbaD;
  private Float sadzbaE;
  /**
   * The gt totals share the Number.ZERO default with every other amount, so an untouched record
   * reads as zero rather than null.
   */
  private Number gt1 = Number.ZERO;
  private Number gt2 = Number.ZERO;
  private Number gt3 = Number.ZERO;
  /**
   * obrat, dph and zaklad use the same A to E letters as the sadzba fields, but nothing here links
   * them, so setting one group member leaves the others unchanged.
   */
  private Number obratA = Number.ZERO;
  private Number obratB = Number.ZERO;
  private Number obratC = Number.ZERO;
  private Number obratD = Number.ZERO;
  private Number obratE = Number.ZERO;
  private Number dphA = Number.ZERO;
  private Number dphB = Number.ZERO;
  private Number dphC = Number.ZERO;
  private Number dphD = Number.ZERO;
  private Number dphE = Number.ZERO;
  /**
   * Plain int counter with no overflow check; a caller that adds past Integer.MAX_VALUE and sets
   * the result stores a wrapped negative value.
   */
  private int    pocetDokladov = 0;
  private Number zakladA = Number.ZERO;
  private Number zakladB = Number.ZERO;
  private Number zakladC = Number.ZERO;
  private Number zakladD = Number.ZERO;
  private Number zakladE = Number.ZERO;
  /**
   * From here each count sits beside its amount (stornoPocet with storno, and so on). The two are
   * set separately, so a zero count with a nonzero amount is possible when a caller sets only one.
   */
  private int    stornoPocet = 0;
  private Number storno = Number.ZERO;
  private int    vratenePolozkyPocet = 0;
  private Number vratenePolozky = Number.ZERO;
  private int    zlavaPocet = 0;
  private Number zlava = Number.ZERO;
  private int    prirazkaPocet = 0;
  private Number prirazka = Number.ZERO;
  private int    zaokruhleniePocet = 0;
  private Number zaokruhlenie = Number.ZERO;
  /**
   * Stays 0 until a caller sets the actual number.
   */
  private int    cisloDU = 0;
  /**
   * Each Date default reads the clock when the instance is constructed, in two separate calls, so
   * dateDU and dateCreationDU can differ by a millisecond. A record that is kept keeps that moment
   * unless a setter replaces it.
   */
  private Date   dateDU = new Date(System.currentTimeMillis());
  private Date   dateCreationDU = new Date(System.currentTimeMillis());
  /**
   * Empty string rather than null, so string methods on an unset dic or dkp do not throw; a setter
   * can still store null.
   */
  private String dic = "";
  private String dkp = "";
  /**
   * Both counters start at 0 and change only through their setters.
   */
  private int    pocetNeplatnychDokladov = 0;
  private int    pocetZapornychDokladov = 0;

  /**
   * vklad and vyber amounts, with their counts held in separate int fields that must be updated
   * alongside them.
   */
  private Number vklad = Number.ZERO;
  private Number vyber = Number.ZERO;
  private int    pocetVklad = 0;
  private int    pocetVyber = 0;

  /**
   * Sixteen numbered count fields rather than an array. Adding a seventeenth slot means a new
   * field, a new accessor pair, and changes in every caller that walks the slots by name.
   */
  private int    pocetPlatidlo1 = 0;
  private int    pocetPlatidlo2 = 0;
  private int    pocetPlatidlo3 = 0;
  private int    pocetPlatidlo4 = 0;
  private int    pocetPlatidlo5 = 0;
  private int    pocetPlatidlo6 = 0;
  private int    pocetPlatidlo7 = 0;
  private int    pocetPlatidlo8 = 0;
  private int    pocetPlatidlo9 = 0;
  private int    pocetPlatidlo10 = 0;
  private int    pocetPlatidlo11 = 0;
  private int    pocetPlatidlo12 = 0;
  private int    pocetPlatidlo13 = 0;
  private int    pocetPlatidlo14 = 0;
  private int    pocetPlatidlo15 = 0;
  private int    pocetPlatidlo16 = 0;
  
  /**
   * Amount fields numbered 1 to 16, matching the count fields above by number only through their
   * names.
   */
  private Number platidlo1 = Number.ZERO;
  private Number platidlo2 = Number.ZERO;
  private Number platidlo3 = Number.ZERO;
  private Number platidlo4 = Number.ZERO;
  private Number platidlo5 = Number.ZERO;
  private Number platidlo6 = Number.ZERO;
  private Number platidlo7 = Number.ZERO;
  private Number platidlo8 = Number.ZERO;
  private Number platidlo9 = Number.ZERO;
  private Number platidlo10 = Number.ZERO;
  private Number platidlo11 = Number.ZERO;
  private Number platidlo12 = Number.ZERO;
  private Number platidlo13 = Number.ZERO;
  private Number platidlo14 = Number.ZERO;
  private Number platidlo15 = Number.ZERO;
  private Number platidlo16 = Number.ZERO;

  /**
   * Single amount with no count field beside it, unlike the pairs above.
   */
  private Number uhradyPohladavok = Number.ZERO;

  /**
   * No-argument constructor: all starting state comes from the field initializers, and callers
   * fill the record through the setters afterwards.
   */
  public DailyClosure() {
  }

  public Number getDphA() {
    return dphA;
  }

  /**
   * Each setter stores the reference it receives, with no null check and no copy. Passing null
   * makes the matching getter return null instead of Number.ZERO, and callers must guard against
   * that.
   */
  public void setDphA(Number dphA) {
    this.dphA = dphA;
  }

  public Number getDphB() {
    return dphB;
  }

  public void setDphB(Number dphB) {
    this.dphB = dphB;
  }

  public Number getDphC() {
    return dphC;
  }

  public void setDphC(Number dphC) {
    this.dphC = dphC;
  }

  public Number getDphD() {
    return dphD;
  }

  public void setDphD(Number dphD) {
    this.dphD = dphD;
  }

  public Number getDphE() {
    return dphE;
  }

  public void setDphE(Number dphE) {
    this.dphE = dphE;
  }

  /**
   * gt getters return the stored Number reference directly, with no rounding or summing.
   */
  public Number getGt1() {
    return gt1;
  }

  public void setGt1(Number gt1) {
    this.gt1 = gt1;
  }

  public Number getGt2() {
    return gt2;
  }

  public void setGt2(Number gt2) {
    this.gt2 = gt2;
  }

  public Number getGt3() {
    return gt3;
  }

  public void setGt3(Number gt3) {
    this.gt3 = gt3;
  }

  /**
   * Returns the counter exactly as last set; nothing here increments it.
   */
  public int getPocetDokladov() {
    return pocetDokladov;
  }

  public void setPocetDokladov(int pocetDokladov) {
    this.pocetDokladov = pocetDokladov;
  }

  public Number getPrirazka() {
    return prirazka;
  }

  public void setPrirazka(Number prirazka) {
    this.prirazka = prirazka;
  }

  public int getPrirazkaPocet() {
    return prirazkaPocet;
  }

  public void setPrirazkaPocet(int prirazkaPocet) {
    this.prirazkaPocet = prirazkaPocet;
  }

  /**
   * Returns the wrapper itself, which is null until setSadzbaA has been called.
   */
  public Float getSadzbaA() {
    return sadzbaA;
  }

  public void setSadzbaA(Float sadzbaA) {
    this.sadzbaA = sadzbaA;
  }

  public Float getSadzbaB() {
    return sadzbaB;
  }

  public void setSadzbaB(Float sadzbaB) {
    this.sadzbaB = sadzbaB;
  }

  public Float getSadzbaC() {
    return sadzbaC;
  }

  public void setSadzbaC(Float sadzbaC) {
    this.sadzbaC = sadzbaC;
  }

  public Float getSadzbaD() {
    return sadzbaD;
  }

  public void setSadzbaD(Float sadzbaD) {
    this.sadzbaD = sadzbaD;
  }

  public Float getSadzbaE() {
    return sadzbaE;
  }

  public void setSadzbaE(Float sadzbaE) {
    this.sadzbaE = sadzbaE;
  }

  /**
   * Returns only the amount; its count is read separately through getStornoPocet.
   */
  public Number getStorno() {
    return storno;
  }

  public void setStorno(Number storno) {
    this.storno = storno;
  }

  public int getStornoPocet() {
    return stornoPocet;
  }

  public void setStornoPocet(int stornoPocet) {
    this.stornoPocet = stornoPocet;
  }

  public Number getVratenePolozky() {
    return vratenePolozky;
  }

  public void setVratenePolozky(Number vratenePolozky) {
    this.vratenePolozky = vratenePolozky;
  }

  public int getVratenePolozkyPocet() {
    return vratenePolozkyPocet;
  }

  public void setVratenePolozkyPocet(int vratenePolozkyPocet) {
    this.vratenePolozkyPocet = vratenePolozkyPocet;
  }

  public Number getZakladA() {
    return zakladA;
  }

  public void setZakladA(Number zakladA) {
    this.zakladA = zakladA;
  }

  public Number getZakladB() {
    return zakladB;
  }

  public void setZakladB(Number zakladB) {
    this.zakladB = zakladB;
  }

  public Number getZakladC() {
    return zakladC;
  }

  public void setZakladC(Number zakladC) {
    this.zakladC = zakladC;
  }

  public Number getZakladD() {
    return zakladD;
  }

  public void setZakladD(Number zakladD) {
    this.zakladD = zakladD;
  }

  public Number getZakladE() {
    return zakladE;
  }

  public void setZakladE(Number zakladE) {
    this.zakladE = zakladE;
  }

  /**
   * Amount and count for zaokruhlenie are independent fields, like the other pairs.
   */
  public Number getZaokruhlenie() {
    return zaokruhlenie;
  }

  public void setZaokruhlenie(Number zaokruhlenie) {
    this.zaokruhlenie = zaokruhlenie;
  }

  public int getZaokruhleniePocet() {
    return zaokruhleniePocet;
  }

  public void setZaokruhleniePocet(int zaokruhleniePocet) {
    this.zaokruhleniePocet = zaokruhleniePocet;
  }

  public Number getZlava() {
    return zlava;
  }

  public void setZlava(Number zlava) {
    this.zlava = zlava;
  }

  public int getZlavaPocet() {
    return zlavaPocet;
  }

  public void setZlavaPocet(int zlavaPocet) {
    this.zlavaPocet = zlavaPocet;
  }

  public int getCisloDU() {
    return cisloDU;
  }

  public void setCisloDU(int cisloDU) {
    this.cisloDU = cisloDU;
  }

  /**
   * Returns the stored java.sql.Date itself. Because that class is mutable, a caller that changes
   * the returned object changes this record too.
   */
  public Date getDateDU() {
    return dateDU;
  }

  /**
   * Keeps the caller's Date object, so later changes the caller makes to it also appear here.
   */
  public void setDateDU(Date dateDU) {
    this.dateDU = dateDU;
  }

  public Date getDateCreationDU() {
    return dateCreationDU;
  }

  public void setDateCreationDU(Date dateCreationDU) {
    this.dateCreationDU = dateCreationDU;
  }

  public String getDic() {
    return dic;
  }

  /**
   * Stores the value as given; no length or format check is made.
   */
  public void setDic(String dic) {
    this.dic = dic;
  }

  public String getDkp() {
    return dkp;
  }

  public void setDkp(String dkp) {
    this.dkp = dkp;
  }

  public int getPocetNeplatnychDokladov() {
    return pocetNeplatnychDokladov;
  }

  public void setPocetNeplatnychDokladov(int pocetNeplatnychDokladov) {
    this.pocetNeplatnychDokladov = pocetNeplatnychDokladov;
  }

  public Number getVklad() {
    return vklad;
  }

  public void setVklad(Number vklad) {
    this.vklad = vklad;
  }

  public Number getVyber() {
    return vyber;
  }

  public void setVyber(Number vyber) {
    this.vyber = vyber;
  }

  public int getPocetVklad() {
    return pocetVklad;
  }

  public void setPocetVklad(int pocetVklad) {
    this.pocetVklad = pocetVklad;
  }

  public int getPocetVyber() {
    return pocetVyber;
  }

  public void setPocetVyber(int pocetVyber) {
    this.pocetVyber = pocetVyber;
  }

  /**
   * Count getters for the platidlo slots follow one pattern per number and return the int as last
   * set.
   */
  public int getPocetPlatidlo1() {
    return pocetPlatidlo1;
  }

  public void setPocetPlatidlo1(int pocetPlatidlo1) {
    this.pocetPlatidlo1 = pocetPlatidlo1;
  }

  public int getPocetPlatidlo2() {
    return pocetPlatidlo2;
  }

  public void setPocetPlatidlo2(int pocetPlatidlo2) {
    this.pocetPlatidlo2 = pocetPlatidlo2;
  }

  public int getPocetPlatidlo3() {
    return pocetPlatidlo3;
  }

  public void setPocetPlatidlo3(int pocetPlatidlo3) {
    this.pocetPlatidlo3 = pocetPlatidlo3;
  }

  public int getPocetPlatidlo4() {
    return pocetPlatidlo4;
  }

  public void setPocetPlatidlo4(int pocetPlatidlo4) {
    this.pocetPlatidlo4 = pocetPlatidlo4;
  }

  public int getPocetPlatidlo5() {
    return pocetPlatidlo5;
  }

  public void setPocetPlatidlo5(int pocetPlatidlo5) {
    this.pocetPlatidlo5 = pocetPlatidlo5;
  }

  public int getPocetPlatidlo6() {
    return pocetPlatidlo6;
  }

  public void setPocetPlatidlo6(int pocetPlatidlo6) {
    this.pocetPlatidlo6 = pocetPlatidlo6;
  }

  public int getPocetPlatidlo7() {
    return pocetPlatidlo7;
  }

  public void setPocetPlatidlo7(int pocetPlatidlo7) {
    this.pocetPlatidlo7 = pocetPlatidlo7;
  }

  public int getPocetPlatidlo8() {
    return pocetPlatidlo8;
  }

  public void setPocetPlatidlo8(int pocetPlatidlo8) {
    this.pocetPlatidlo8 = pocetPlatidlo8;
  }

  public int getPocetPlatidlo9() {
    return pocetPlatidlo9;
  }

  public void setPocetPlatidlo9(int pocetPlatidlo9) {
    this.pocetPlatidlo9 = pocetPlatidlo9;
  }

  public int getPocetPlatidlo10() {
    return pocetPlatidlo10;
  }

  public void setPocetPlatidlo10(int pocetPlatidlo10) {
    this.pocetPlatidlo10 = pocetPlatidlo10;
  }

  public int getPocetPlatidlo11() {
    return pocetPlatidlo11;
  }

  public void setPocetPlatidlo11(int pocetPlatidlo11) {
    this.pocetPlatidlo11 = pocetPlatidlo11;
  }

  public int getPocetPlatidlo12() {
    return pocetPlatidlo12;
  }

  public void setPocetPlatidlo12(int pocetPlatidlo12) {
    this.pocetPlatidlo12 = pocetPlatidlo12;
  }

  public int getPocetPlatidlo13() {
    return pocetPlatidlo13;
  }

  public void setPocetPlatidlo13(int pocetPlatidlo13) {
    this.pocetPlatidlo13 = pocetPlatidlo13;
  }

  public int getPocetPlatidlo14() {
    return pocetPlatidlo14;
  }

  public void setPocetPlatidlo14(int pocetPlatidlo14) {
    this.pocetPlatidlo14 = pocetPlatidlo14;
  }

  public int getPocetPlatidlo15() {
    return pocetPlatidlo15;
  }

  public void setPocetPlatidlo15(int pocetPlatidlo15) {
    this.pocetPlatidlo15 = pocetPlatidlo15;
  }

  public int getPocetPlatidlo16() {
    return pocetPlatidlo16;
  }

  public void setPocetPlatidlo16(int pocetPlatidlo16) {
    this.pocetPlatidlo16 = pocetPlatidlo16;
  }

  /**
   * Amount getters for the platidlo slots return the stored reference; a slot never set returns
   * Number.ZERO.
   */
  public Number getPlatidlo1() {
    return platidlo1;
  }

  public void setPlatidlo1(Number platidlo1) {
    this.platidlo1 = platidlo1;
  }

  public Number getPlatidlo2() {
    return platidlo2;
  }

  public void setPlatidlo2(Number platidlo2) {
    this.platidlo2 = platidlo2;
  }

  public Number getPlatidlo3() {
    return platidlo3;
  }

  public void setPlatidlo3(Number platidlo3) {
    this.platidlo3 = platidlo3;
  }

  public Number getPlatidlo4() {
    return platidlo4;
  }

  public void setPlatidlo4(Number platidlo4) {
    this.platidlo4 = platidlo4;
  }

  public Number getPlatidlo5() {
    return platidlo5;
  }

  public void setPlatidlo5(Number platidlo5) {
    this.platidlo5 = platidlo5;
  }

  public Number getPlatidlo6() {
    return platidlo6;
  }

  public void setPlatidlo6(Number platidlo6) {
    this.platidlo6 = platidlo6;
  }

  public Number getPlatidlo7() {
    return platidlo7;
  }

  public void setPlatidlo7(Number platidlo7) {
    this.platidlo7 = platidlo7;
  }

  public Number getPlatidlo8() {
    return platidlo8;
  }

  public void setPlatidlo8(Number platidlo8) {
    this.platidlo8 = platidlo8;
  }

  public Number getPlatidlo9() {
    return platidlo9;
  }

  public void setPlatidlo9(Number platidlo9) {
    this.platidlo9 = platidlo9;
  }

  public Number getPlatidlo10() {
    return platidlo10;
  }

  public void setPlatidlo10(Number platidlo10) {
    this.platidlo10 = platidlo10;
  }

  public Number getPlatidlo11() {
    return platidlo11;
  }

  public void setPlatidlo11(Number platidlo11) {
    this.platidlo11 = platidlo11;
  }

  public Number getPlatidlo12() {
    return platidlo12;
  }

  public void setPlatidlo12(Number platidlo12) {
    this.platidlo12 = platidlo12;
  }

  public Number getPlatidlo13() {
    return platidlo13;
  }

  public void setPlatidlo13(Number platidlo13) {
    this.platidlo13 = platidlo13;
  }

  public Number getPlatidlo14() {
    return platidlo14;
  }

  public void setPlatidlo14(Number platidlo14) {
    this.platidlo14 = platidlo14;
  }

  public Number getPlatidlo15() {
    return platidlo15;
  }

  public void setPlatidlo15(Number platidlo15) {
    this.platidlo15 = platidlo15;
  }

  public Number getPlatidlo16() {
    return platidlo16;
  }

  public void setPlatidlo16(Number platidlo16) {
    this.platidlo16 = platidlo16;
  }

  /**
   * Returns uhradyPohladavok as last set, or Number.ZERO if it was never set.
   */
  public Number getUhradyPohladavok() {
    return uhradyPohladavok;
  }

  public void setUhradyPohladavok(Number uhradyPohladavok) {
    this.uhradyPohladavok = uhradyPohladavok;
  }

  /**
   * The obrat accessors come after the platidlo ones even though the fields are declared with the
   * other A to E groups; their placement has no effect on behaviour.
   */
  public Number getObratA() {
    return obratA;
  }

  public void setObratA(Number obratA) {
    this.obratA = obratA;
  }

  public Number getObratB() {
    return obratB;
  }

  public void setObratB(Number obratB) {
    this.obratB = obratB;
  }

  public Number getObratC() {
    return obratC;
  }

  public void setObratC(Number obratC) {
    this.obratC = obratC;
  }

  public Number getObratD() {
    return obratD;
  }

  public void setObratD(Number obratD) {
    this.obratD = obratD;
  }

  public Number getObratE() {
    return obratE;
  }

  public void setObratE(Number obratE) {
    this.obratE = obratE;
  }

  /**
   * Last counter; like the others, it keeps whatever int a caller sets, including negative values.
   */
  public int getPocetZapornychDokladov() {
    return pocetZapornychDokladov;
  }

  public void setPocetZapornychDokladov(int pocetZapornychDokladov) {
    this.pocetZapornychDokladov = pocetZapornychDokladov;
  }
}
