/*
 * Holds one XStream-mapped set of mode settings under the root element XMLMode: a type string,
 * five VAT index characters, sixteen payment id and name slots, two info texts and several print
 * and behaviour flags. Objects built in code get their defaults from the constructor. Objects read
 * from XML get defaults for absent elements from readResolve, which fills every null or zero field
 * it checks. The lookup methods getFmPaymentId, getFmPaymentName and getVat turn a 1-based slot
 * number into the matching field, with a fixed fallback slot for numbers out of range.
 */
package sk.solnevik.fm.setup;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * XStream reads and writes this class under the XMLMode element name, and each field alias below
 * gives the child element name.
 */
@XStreamAlias("XMLMode")
public class XmlMode {

  /**
   * One of the two values fmType is meant to hold; this one is the default in both the constructor
   * and readResolve.
   */
  public static final String FM_TYPE_PEGAS = "Pegas";
  public static final String FM_TYPE_UPOS = "Upos";
  /**
   * Holds FM_TYPE_PEGAS or FM_TYPE_UPOS by convention, though the setter accepts any string,
   * including null.
   */
  @XStreamAlias("FmType")
  private String fmType;
  /**
   * VAT slots are primitive chars, so an element missing from the XML leaves the field at the char
   * value 0, which readResolve checks for.
   */
  @XStreamAlias("VatIndex1")
  private char vatIndex1;
  @XStreamAlias("VatIndex2")
  private char vatIndex2;
  @XStreamAlias("VatIndex3")
  private char vatIndex3;
  @XStreamAlias("VatIndex4")
  private char vatIndex4;
  @XStreamAlias("VatIndex5")
  private char vatIndex5;
  /**
   * Payment ids are boxed Integers so that a missing element stays null and can be told apart from
   * a configured value; getFmPaymentId unboxes the value and throws NullPointerException if a slot
   * was set to null.
   */
  @XStreamAlias("PaymentIndex1")
  private Integer paymentId1;
  @XStreamAlias("PaymentIndex2")
  private Integer paymentId2;
  @XStreamAlias("PaymentIndex3")
  private Integer paymentId3;
  @XStreamAlias("PaymentIndex4")
  private Integer paymentId4;
  @XStreamAlias("PaymentIndex5")
  private Integer paymentId5;
  @XStreamAlias("PaymentIndex6")
  private Integer paymentId6;
  @XStreamAlias("PaymentIndex7")
  private Integer paymentId7;
  @XStreamAlias("PaymentIndex8")
  private Integer paymentId8;
  @XStreamAlias("PaymentIndex9")
  private Integer paymentId9;
  @XStreamAlias("PaymentIndex10")
  private Integer paymentId10;
  @XStreamAlias("PaymentIndex11")
  private Integer paymentId11;
  @XStreamAlias("PaymentIndex12")
  private Integer paymentId12;
  @XStreamAlias("PaymentIndex13")
  private Integer paymentId13;
  @XStreamAlias("PaymentIndex14")
  private Integer paymentId14;
  @XStreamAlias("PaymentIndex15")
  private Integer paymentId15;
  @XStreamAlias("PaymentIndex16")
  private Integer paymentId16;
  /**
   * Display names for the sixteen payment slots, looked up by getFmPaymentName with the same slot
   * numbering as the ids.
   */
  @XStreamAlias("PaymentName1")
  private String paymentName1;
  @XStreamAlias("PaymentName2")
  private String paymentName2;
  @XStreamAlias("PaymentName3")
  private String paymentName3;
  @XStreamAlias("PaymentName4")
  private String paymentName4;
  @XStreamAlias("PaymentName5")
  private String paymentName5;
  @XStreamAlias("PaymentName6")
  private String paymentName6;
  @XStreamAlias("PaymentName7")
  private String paymentName7;
  @XStreamAlias("PaymentName8")
  private String paymentName8;
  @XStreamAlias("PaymentName9")
  private String paymentName9;
  @XStreamAlias("PaymentName10")
  private String paymentName10;
  @XStreamAlias("PaymentName11")
  private String paymentName11;
  @XStreamAlias("PaymentName12")
  private String paymentName12;
  @XStreamAlias("PaymentName13")
  private String paymentName13;
  @XStreamAlias("PaymentName14")
  private String paymentName14;
  @XStreamAlias("PaymentName15")
  private String paymentName15;
  @XStreamAlias("PaymentName16")
  private String paymentName16;
  /**
   * Texts for the start and end of a paragon; they default to empty strings rather than null.
   */
  @XStreamAlias("ParagonBeginInfoText")
  private String paragonBeginInfoText;
  @XStreamAlias("ParagonEndInfoText")
  private String paragonEndInfoText;
  /**
   * The flags are boxed Booleans so absence in the XML shows up as null, but their is-getters
   * return primitive boolean, so each must be non-null when read, which readResolve ensures for
   * every flag.
   */
  @XStreamAlias("PrintCommodityCode")
  private Boolean printCommodityCode;
  @XStreamAlias("PrintItemBarCode")
  private Boolean printItemBarCode;
  @XStreamAlias("AllDiscountsAsItemDiscount")
  private Boolean allDiscountsAsItemDiscount;
  @XStreamAlias("IgnoreDisplay")
  private Boolean ignoreDisplay;
  @XStreamAlias("PermanentPort")
  private Boolean permanentPort;
  @XStreamAlias("PrintBarCode")
  private Boolean printBarCode;
  @XStreamAlias("PrintOperatorName")
  private Boolean printOperatorName;
  /**
   * Boxed for the same reason as the flags; the int getter unboxes it, and the default is 0.
   */
  @XStreamAlias("CommodityNameLength")
  private Integer commodityNameLength;

  /**
   * Used for objects built in code, and fills the same defaults as readResolve except for
   * paymentName16, which is empty here. Payment slot n maps to id n, so with defaults
   * getFmPaymentId(7) returns 7.
   */
  public XmlMode() {
    fmType = FM_TYPE_PEGAS;
    // VAT slots 1 to 5 default to the letters A to E in order.
    vatIndex1 = 'A';
    vatIndex2 = 'B';
    vatIndex3 = 'C';
    vatIndex4 = 'D';
    vatIndex5 = 'E';
    paymentId1 = 1;
    paymentId2 = 2;
    paymentId3 = 3;
    paymentId4 = 4;
    paymentId5 = 5;
    paymentId6 = 6;
    paymentId7 = 7;
    paymentId8 = 8;
    paymentId9 = 9;
    paymentId10 = 10;
    paymentId11 = 11;
    paymentId12 = 12;
    paymentId13 = 13;
    paymentId14 = 14;
    paymentId15 = 15;
    paymentId16 = 16;
    paymentName1 = "";
    paymentName2 = "";
    paymentName3 = "";
    paymentName4 = "";
    paymentName5 = "";
    paymentName6 = "";
    paymentName7 = "";
    paymentName8 = "";
    paymentName9 = "";
    paymentName10 = "";
    paymentName11 = "";
    paymentName12 = "";
    paymentName13 = "";
    paymentName14 = "";
    paymentName15 = "";
    paymentName16 = "";
    paragonBeginInfoText = "";
    paragonEndInfoText = "";
    printCommodityCode = false;
    printBarCode = false;
    printOperatorName = false;
    printItemBarCode = false;
    allDiscountsAsItemDiscount = false;
    ignoreDisplay = false;
    permanentPort = false;
    commodityNameLength = 0;

  }

  public char getVatIndex1() {
    return vatIndex1;
  }

  public void setVatIndex1(char vatIndex1) {
    this.vatIndex1 = vatIndex1;
  }

  public char getVatIndex2() {
    return vatIndex2;
  }

  public void setVatIndex2(char vatIndex2) {
    this.vatIndex2 = vatIndex2;
  }

  public char getVatIndex3() {
    return vatIndex3;
  }

  public void setVatIndex3(char vatIndex3) {
    this.vatIndex3 = vatIndex3;
  }

  public char getVatIndex4() {
    return vatIndex4;
  }

  public void setVatIndex4(char vatIndex4) {
    this.vatIndex4 = vatIndex4;
  }

  public char getVatIndex5() {
    return vatIndex5;
  }

  public void setVatIndex5(char vatIndex5) {
    this.vatIndex5 = vatIndex5;
  }

  public Integer getPaymentId1() {
    return paymentId1;
  }

  public void setPaymentId1(Integer paymentId1) {
    this.paymentId1 = paymentId1;
  }

  public Integer getPaymentId2() {
    return paymentId2;
  }

  public void setPaymentId2(Integer paymentId2) {
    this.paymentId2 = paymentId2;
  }

  public Integer getPaymentId3() {
    return paymentId3;
  }

  public void setPaymentId3(Integer paymentId3) {
    this.paymentId3 = paymentId3;
  }

  public Integer getPaymentId4() {
    return paymentId4;
  }

  public void setPaymentId4(Integer paymentId4) {
    this.paymentId4 = paymentId4;
  }

  public Integer getPaymentId5() {
    return paymentId5;
  }

  public void setPaymentId5(Integer paymentId5) {
    this.paymentId5 = paymentId5;
  }

  public Integer getPaymentId6() {
    return paymentId6;
  }

  public void setPaymentId6(Integer paymentId6) {
    this.paymentId6 = paymentId6;
  }

  public Integer getPaymentId7() {
    return paymentId7;
  }

  public void setPaymentId7(Integer paymentId7) {
    this.paymentId7 = paymentId7;
  }

  public Integer getPaymentId8() {
    return paymentId8;
  }

  public void setPaymentId8(Integer paymentId8) {
    this.paymentId8 = paymentId8;
  }

  public Integer getPaymentId9() {
    return paymentId9;
  }

  public void setPaymentId9(Integer paymentId9) {
    this.paymentId9 = paymentId9;
  }

  public Integer getPaymentId10() {
    return paymentId10;
  }

  public void setPaymentId10(Integer paymentId10) {
    this.paymentId10 = paymentId10;
  }

  public Integer getPaymentId11() {
    return paymentId11;
  }

  public void setPaymentId11(Integer paymentId11) {
    this.paymentId11 = paymentId11;
  }

  public Integer getPaymentId12() {
    return paymentId12;
  }

  public void setPaymentId12(Integer paymentId12) {
    this.paymentId12 = paymentId12;
  }

  public Integer getPaymentId13() {
    return paymentId13;
  }

  public void setPaymentId13(Integer paymentId13) {
    this.paymentId13 = paymentId13;
  }

  public Integer getPaymentId14() {
    return paymentId14;
  }

  public void setPaymentId14(Integer paymentId14) {
    this.paymentId14 = paymentId14;
  }

  public Integer getPaymentId15() {
    return paymentId15;
  }

  public void setPaymentId15(Integer paymentId15) {
    this.paymentId15 = paymentId15;
  }

  public Integer getPaymentId16() {
    return paymentId16;
  }

  public void setPaymentId16(Integer paymentId16) {
    this.paymentId16 = paymentId16;
  }

  public void setPrintCommodityCode(boolean printCommodityCode) {
    this.printCommodityCode = printCommodityCode;
  }

  /**
   * Unboxes printCommodityCode, so this throws NullPointerException if the field is null;
   * readResolve and the constructor both set it to false when absent.
   */
  public boolean isPrintCommodityCode() {
    return printCommodityCode;
  }

  /**
   * The primitive argument is autoboxed, so this setter can never store null.
   */
  public void setPrintItemBarCode(boolean printItemBarCode) {
    this.printItemBarCode = printItemBarCode;
  }

  public boolean isPrintItemBarCode() {
    return printItemBarCode;
  }

  public String getPaymentName1() {
    return paymentName1;
  }

  public void setPaymentName1(String paymentName1) {
    this.paymentName1 = paymentName1;
  }

  public String getPaymentName2() {
    return paymentName2;
  }

  public void setPaymentName2(String paymentName2) {
    this.paymentName2 = paymentName2;
  }

  public String getPaymentName3() {
    return paymentName3;
  }

  public void setPaymentName3(String paymentName3) {
    this.paymentName3 = paymentName3;
  }

  public String getPaymentName4() {
    return paymentName4;
  }

  public void setPaymentName4(String paymentName4) {
    this.paymentName4 = paymentName4;
  }

  public String getPaymentName5() {
    return paymentName5;
  }

  public void setPaymentName5(String paymentName5) {
    this.paymentName5 = paymentName5;
  }

  public String getPaymentName6() {
    return paymentName6;
  }

  public void setPaymentName6(String paymentName6) {
    this.paymentName6 = paymentName6;
  }

  public String getPaymentName7() {
    return paymentName7;
  }

  public void setPaymentName7(String paymentName7) {
    this.paymentName7 = paymentName7;
  }

  public String getPaymentName8() {
    return paymentName8;
  }

  public void setPaymentName8(String paymentName8) {
    this.paymentName8 = paymentName8;
  }

  public String getPaymentName9() {
    return paymentName9;
  }

  public void setPaymentName9(String paymentName9) {
    this.paymentName9 = paymentName9;
  }

  public String getPaymentName10() {
    return paymentName10;
  }

  public void setPaymentName10(String paymentName10) {
    this.paymentName10 = paymentName10;
  }

  public String getPaymentName11() {
    return paymentName11;
  }

  public void setPaymentName11(String paymentName11) {
    this.paymentName11 = paymentName11;
  }

  public String getPaymentName12() {
    return paymentName12;
  }

  public void setPaymentName12(String paymentName12) {
    this.paymentName12 = paymentName12;
  }

  public String getPaymentName13() {
    return paymentName13;
  }

  public void setPaymentName13(String paymentName13) {
    this.paymentName13 = paymentName13;
  }

  public String getPaymentName14() {
    return paymentName14;
  }

  public void setPaymentName14(String paymentName14) {
    this.paymentName14 = paymentName14;
  }

  public String getPaymentName15() {
    return paymentName15;
  }

  public void setPaymentName15(String paymentName15) {
    this.paymentName15 = paymentName15;
  }

  public String getPaymentName16() {
    return paymentName16;
  }

  public void setPaymentName16(String paymentName16) {
    this.paymentName16 = paymentName16;
  }

  public boolean isAllDiscountsAsItemDiscount() {
    return allDiscountsAsItemDiscount;
  }

  public void setAllDiscountsAsItemDiscount(boolean allDiscountsAsItemDiscount) {
    this.allDiscountsAsItemDiscount = allDiscountsAsItemDiscount;
  }

  public boolean isIgnoreDisplay() {
    return ignoreDisplay;
  }

  public void setIgnoreDisplay(boolean ignoreDisplay) {
    this.ignoreDisplay = ignoreDisplay;
  }

  public boolean isPermanentPort() {
    return permanentPort;
  }

  public void setPermanentPort(boolean permanentPort) {
    this.permanentPort = permanentPort;
  }

  public boolean isPrintBarCode() {
    return printBarCode;
  }

  public void setPrintBarCode(boolean printBarCode) {
    this.printBarCode = printBarCode;
  }

  public boolean isPrintOperatorName() {
    return printOperatorName;
  }

  public void setPrintOperatorName(boolean printOperatorName) {
    this.printOperatorName = printOperatorName;
  }

  public void setParagonBeginInfoText(String paragonBeginInfoText) {
    this.paragonBeginInfoText = paragonBeginInfoText;
  }

  public String getParagonBeginInfoText() {
    return paragonBeginInfoText;
  }

  public void setParagonEndInfoText(String paragonEndInfoText) {
    this.paragonEndInfoText = paragonEndInfoText;
  }

  public String getParagonEndInfoText() {
    return paragonEndInfoText;
  }

  /**
   * Unboxes commodityNameLength, which both the constructor and readResolve keep non-null.
   */
  public int getCommodityNameLength() {
    return commodityNameLength;
  }

  public void setCommodityNameLength(int commodityNameLength) {
    this.commodityNameLength = commodityNameLength;
  }

  public String getFmType() {
    return fmType;
  }

  /**
   * No check is made that the value is one of the two type constants.
   */
  public void setFmType(String fmType) {
    this.fmType = fmType;
  }

  /**
   * Maps a 1-based slot number to that slot's configured id by testing each value from 1 to 16 in
   * turn. The long argument is compared with int literals by widening. Any other value, such as 0,
   * -1 or 17, falls through to slot 16. With defaults, getFmPaymentId(3) returns 3 and
   * getFmPaymentId(20) returns 16.
   */
  public int getFmPaymentId(long paymentId) {
    if (paymentId == 1) {
      return getPaymentId1();
    } else if (paymentId == 2) {
      return getPaymentId2();
    } else if (paymentId == 3) {
      return getPaymentId3();
    } else if (paymentId == 4) {
      return getPaymentId4();
    } else if (paymentId == 5) {
      return getPaymentId5();
    } else if (paymentId == 6) {
      return getPaymentId6();
    } else if (paymentId == 7) {
      return getPaymentId7();
    } else if (paymentId == 8) {
      return getPaymentId8();
    } else if (paymentId == 9) {
      return getPaymentId9();
    } else if (paymentId == 10) {
      return getPaymentId10();
    } else if (paymentId == 11) {
      return getPaymentId11();
    } else if (paymentId == 12) {
      return getPaymentId12();
    } else if (paymentId == 13) {
      return getPaymentId13();
    } else if (paymentId == 14) {
      return getPaymentId14();
    } else if (paymentId == 15) {
      return getPaymentId15();
    } else if (paymentId == 16) {
      return getPaymentId16();
    }
    // The fallback is slot 16, the same slot whose name readResolve fills with a non-empty text
    // when missing.
    return getPaymentId16();
  }

  /**
   * Same slot dispatch as getFmPaymentId, but for names. Out-of-range numbers return
   * paymentName16, so the id and name lookups for the same argument always refer to the same slot.
   */
  public String getFmPaymentName(long paymentId) {
    if (paymentId == 1) {
      return getPaymentName1();
    } else if (paymentId == 2) {
      return getPaymentName2();
    } else if (paymentId == 3) {
      return getPaymentName3();
    } else if (paymentId == 4) {
      return getPaymentName4();
    } else if (paymentId == 5) {
      return getPaymentName5();
    } else if (paymentId == 6) {
      return getPaymentName6();
    } else if (paymentId == 7) {
      return getPaymentName7();
    } else if (paymentId == 8) {
      return getPaymentName8();
    } else if (paymentId == 9) {
      return getPaymentName9();
    } else if (paymentId == 10) {
      return getPaymentName10();
    } else if (paymentId == 11) {
      return getPaymentName11();
    } else if (paymentId == 12) {
      return getPaymentName12();
    } else if (paymentId == 13) {
      return getPaymentName13();
    } else if (paymentId == 14) {
      return getPaymentName14();
    } else if (paymentId == 15) {
      return getPaymentName15();
    } else if (paymentId == 16) {
      return getPaymentName16();
    }
    return getPaymentName16();
  }

  /**
   * Maps a VAT slot number from 1 to 5 to its index character. Unlike the payment lookups, the
   * fallback for any other number is slot 1, so with defaults getVat(0) and getVat(9) both return
   * A.
   */
  public char getVat(int vat) {
    switch (vat) {
      case 1:
        return getVatIndex1();
      case 2:
        return getVatIndex2();
      case 3:
        return getVatIndex3();
      case 4:
        return getVatIndex4();
      case 5:
        return getVatIndex5();
    }
    // Reached only when vat is outside 1 to 5, since every case returns.
    return getVatIndex1();
  }

  /*
   * used by XSTREAM on initialization, when mode file does not have some attributes.
   * This method allows to define default values of attributes, which are not defined in modefile
   */
  protected Object readResolve() {
    // An absent char element leaves the char value 0 rather than null, so each VAT slot is tested
    // against 0 and reset to its default letter.
    if (vatIndex1 == 0) {
      vatIndex1 = 'A';
    }
    if (vatIndex2 == 0) {
      vatIndex2 = 'B';
    }
    if (vatIndex3 == 0) {
      vatIndex3 = 'C';
    }
    if (vatIndex4 == 0) {
      vatIndex4 = 'D';
    }
    if (vatIndex5 == 0) {
      vatIndex5 = 'E';
    }
    // A null Integer means the PaymentIndex element was absent; each slot n falls back to id n, as
    // in the constructor.
    if (paymentId1 == null) {
      paymentId1 = 1;
    }
    if (paymentId2 == null) {
      paymentId2 = 2;
    }
    if (paymentId3 == null) {
      paymentId3 = 3;
    }
    if (paymentId4 == null) {
      paymentId4 = 4;
    }
    if (paymentId5 == null) {
      paymentId5 = 5;
    }
    if (paymentId6 == null) {
      paymentId6 = 6;
    }
    if (paymentId7 == null) {
      paymentId7 = 7;
    }
    if (paymentId8 == null) {
      paymentId8 = 8;
    }
    if (paymentId9 == null) {
      paymentId9 = 9;
    }
    if (paymentId10 == null) {
      paymentId10 = 10;
    }
    if (paymentId11 == null) {
      paymentId11 = 11;
    }
    if (paymentId12 == null) {
      paymentId12 = 12;
    }
    if (paymentId13 == null) {
      paymentId13 = 13;
    }
    if (paymentId14 == null) {
      paymentId14 = 14;
    }
    if (paymentId15 == null) {
      paymentId15 = 15;
    }
    if (paymentId16 == null) {
      paymentId16 = 16;
    }
    // Names 1 to 15 fall back to an empty string, matching the constructor.
    if (paymentName1 == null) {
      paymentName1 = "";
    }
    if (paymentName2 == null) {
      paymentName2 = "";
    }
    if (paymentName3 == null) {
      paymentName3 = "";
    }
    if (paymentName4 == null) {
      paymentName4 = "";
    }
    if (paymentName5 == null) {
      paymentName5 = "";
    }
    if (paymentName6 == null) {
      paymentName6 = "";
    }
    if (paymentName7 == null) {
      paymentName7 = "";
    }
    if (paymentName8 == null) {
      paymentName8 = "";
    }
    if (paymentName9 == null) {
      paymentName9 = "";
    }
    if (paymentName10 == null) {
      paymentName10 = "";
    }
    if (paymentName11 == null) {
      paymentName11 = "";
    }
    if (paymentName12 == null) {
      paymentName12 = "";
    }
    if (paymentName13 == null) {
      paymentName13 = "";
    }
    if (paymentName14 == null) {
      paymentName14 = "";
    }
    if (paymentName15 == null) {
      paymentName15 = "";
    }
    // Differs from the constructor: when PaymentName16 is absent from the XML, slot 16 gets a
    // fixed non-empty name rather than the empty string. This slot is also the fallback for
    // getFmPaymentName.
    if (paymentName16 == null) {
      paymentName16 = "Hotovosť";
    }
    // Each Boolean flag becomes false when absent, which keeps the unboxing is-getters from
    // throwing.
    if (printCommodityCode == null) {
      printCommodityCode = false;
    }
    if (allDiscountsAsItemDiscount == null) {
      allDiscountsAsItemDiscount = false;
    }
    if (ignoreDisplay == null) {
      ignoreDisplay = false;
    }
    if (permanentPort == null) {
      permanentPort = false;
    }
    if (paragonBeginInfoText == null) {
      paragonBeginInfoText = "";
    }
    if (paragonEndInfoText == null) {
      paragonEndInfoText = "";
    }
    // A missing FmType element falls back to FM_TYPE_PEGAS, the constructor default.
    if (fmType == null) {
      fmType = FM_TYPE_PEGAS;
    }
    if (printBarCode == null) {
      printBarCode = false;
    }
    if (printOperatorName == null) {
      printOperatorName = false;
    }
    if (printItemBarCode == null) {
      printItemBarCode = false;
    }
    if (commodityNameLength == null) {
      commodityNameLength = 0;
    }
    // XStream uses the returned object as the result of deserialization, so returning this keeps
    // the instance that was just filled in.
    return this;
  }

}
