/*
 * Mutable holder for one closure's totals, with Lombok generating a getter and setter for every
 * field. Values come in five lettered groups A to E, each with a Float sadzba plus Number zaklad
 * and dph fields, followed by count and amount pairs for storno, vratenePolozky, zlava, prirazka
 * and zaokruhlenie.
 */
package sk.tallemex.fm.holder;

import lombok.Getter;
import lombok.Setter;
import sk.tallemex.math.Number;

@Getter
@Setter
public class DailyClosure {
  private Number gt1 = Number.ZERO;
  private Number gt2 = Number.ZERO;
  private Number gt3 = Number.ZERO;
  /**
   * The sadzba fields have no default and stay null until set, unlike the Number fields, which
   * start at Number.ZERO.
   */
  private Float sadzbaA;
  private Float sadzbaB;
  private Float sadzbaC;
  private Float sadzbaD;
  private Float sadzbaE;
  private Number zakladA = Number.ZERO;
  private Number zakladB = Number.ZERO;
  private Number zakladC = Number.ZERO;
  private Number zakladD = Number.ZERO;
  private Number zakladE = Number.ZERO;
  private Number dphA = Number.ZERO;
  private Number dphB = Number.ZERO;
  private Number dphC = Number.ZERO;
  private Number dphD = Number.ZERO;
  private Number dphE = Number.ZERO;
  /**
   * Each ...Pocet int counts events, and the Number field after it holds their summed amount.
   */
  private int stornoPocet = 0;
  private Number storno = Number.ZERO;
  private int vratenePolozkyPocet = 0;
  private Number vratenePolozky = Number.ZERO;

  private int zlavaPocet = 0;
  private Number zlava = Number.ZERO;

  private int prirazkaPocet = 0;
  private Number prirazka = Number.ZERO;

  private int zaokruhleniePocet = 0;
  private Number zaokruhlenie = Number.ZERO;

  private int pocetDokladov = 0;

}
