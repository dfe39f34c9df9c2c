package sk.tallemex.fm;

/**
 * Class FMConstant contain specific constant for fiscal module.
 */
public class FMConstant {

  /**
   * Type names for FMInterface.createFM, which turns them into package paths.
   */
  public static final String FM_TYPE_NONE = "none";

  public static final String FM_TYPE_FM3000 = "varos.fm3000";

  public static final String FM_TYPE_PEGAS06 = "bowa.pegas06";

  /**
   * Kod pre nejakzu neznamu chybu
   */
  public static final long FM_UNSPECIFIED_ERROR = 10000;

  //Konstanty charakterizujuce jednotlive uzavierky.
  public static final int CLOSURE = 1;

  /**
   * Closure kinds: full closure, running (interim) closure, and copy of a closure.
   */
  public static final int CLOSURE_RUNNING = 2;

  public static final int CLOSURE_COPY = 3;

  //typy tovaroveho plnenia
  public static final short COMMODITY_TYPE_SELLING = 0;

  public static final short COMMODITY_TYPE_RETURN_COMMODITY = 1;

  public static final short COMMODITY_TYPE_RETURNABLE_CONTAINER = 2;

  public static final short COMMODITY_TYPE_ANNULMENT = 3;

  public static final short COMMODITY_TYPE_NEGATIVE_DEPOSITE = 4;


  /**
   * Subtotal variants, with or without VAT.
   */
  public static final short SUBTOTAL_TYPE_WITH_VAT = 0;

  public static final short SUBTOTAL_TYPE_WITHOUT_VAT = 1;

  // for method openDay()
  public static final boolean OPEN_DAY_TRAINING_MODE = true;

  /**
   * Values for the OpenDay flag: true opens training mode, false opens selling mode.
   */
  public static final boolean OPEN_DAY_SELLING_MODE = false;

}
