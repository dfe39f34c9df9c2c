package sk.tallemex.fm;

/**
 * Plain holder of the company tax identifiers and the euro settings, passed as a whole to
 * FMInterface.setGlobalParameters. Strings and the rate start as null and the flags as false.
 * Setters store references as given, without checks.
 */
public class GlobalParameterBean {

  /**
   * IČ firmy
   */
  private String ico;

  /**
   * DIČ firmy
   */
  private String dic;

  /**
   * ic.DPH
   */
  private String icdph;

  /**
   * Daňový kód pokladničného miesta.
   */
  private String dkp;

  /**
   * Platca DPH.
   */
  private boolean dph;

  /**
   * Ak je príznak Euro nastavený na TRUE, potom sú sumy vyjadrené i v eurách.
   */
  private boolean euro;

  /**
   * Koeficient prepočtu euro.
   */
  private sk.tallemex.math.Number euroExchangeRate;

  public GlobalParameterBean() {
  }

  public String getDic() {
    return dic;
  }

  public void setDic( String taxNumber ) {
    this.dic = taxNumber;
  }

  public String getDkp() {
    return dkp;
  }

  public void setDkp( String fmCode ) {
    this.dkp = fmCode;
  }

  public boolean isDph() {
    return dph;
  }

  public void setDph( boolean vat ) {
    this.dph = vat;
  }

  public String getIco() {
    return ico;
  }

  public void setIco( String ico ) {
    this.ico = ico;
  }

  public boolean isEuro() {
    return euro;
  }

  public void setEuro( boolean euro ) {
    this.euro = euro;
  }

  /**
   * Null until set. Nothing here ties it to the euro flag.
   */
  public sk.tallemex.math.Number getEuroExchangeRate() {
    return euroExchangeRate;
  }

  public void setEuroExchangeRate( sk.tallemex.math.Number euroExchRate ) {
    this.euroExchangeRate = euroExchRate;
  }

  public String getIcdph() {
    return icdph;
  }

  public void setIcdph(String icdph) {
    this.icdph = icdph;
  }
}
