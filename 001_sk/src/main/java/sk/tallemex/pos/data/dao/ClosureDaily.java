/*
 * Holds one daily closure record as a mutable set of fields and hands loading, saving and
 * releasing to the static methods of sk.tallemex.pos.data.db.controller.ClosureDaily. Instances
 * come from create, which yields an unsaved object with default values, or from the two open
 * lookups, by record id or by posId and date. The only resource it manages itself is a cached
 * PosSetup for posId. getPos opens it on first use, a change of posId through setPosId drops it,
 * and close releases it before the controller's close runs.
 */
package sk.tallemex.pos.data.dao;

import java.sql.Date;
import java.sql.SQLException;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.general.DbHolder;

public class ClosureDaily extends DbHolder {

    /**
     * posId starts null, so on a fresh object getPos passes null to PosSetup.open until setPosId
     * has been called.
     */
    private Long posId = null;
    private Date date;
    private java.sql.Timestamp creationTime;
    private Long number;
    /**
     * A new object starts as false rather than null, unlike boxed fields such as eljId or number,
     * which stay null until set.
     */
    private Boolean isSynchronized = false;
    private Long eljId;
    /**
     * Every Number field here starts at Number.ZERO rather than null, so a newly created closure
     * reports zero amounts until set. The setters still accept null.
     */
    private Number gt1 = Number.ZERO;
    private Number gt2 = Number.ZERO;
    private Number gt3 = Number.ZERO;
    /**
     * The five Float sadzba fields start as null, unlike the Number fields, so a reader must
     * handle an unset value before unboxing.
     */
    private Float sadzbaA = null;
    private Float sadzbaB = null;
    private Float sadzbaC = null;
    private Float sadzbaD = null;
    private Float sadzbaE = null;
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
     * Each ...Pocet count is an int declared next to the Number field of the same stem and starts
     * at 0. Being primitive, it can never be null.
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

    /**
     * Cache that getPos fills lazily and that setPosId (on an id change) and close clear. This
     * object closes it when it drops it.
     */
    private PosSetup refPos = null;

    public Long getPosId() {
        return posId;
    }

    /**
     * A different id closes and clears the cached PosSetup so getPos reopens it for the new id.
     * Passing an equal id keeps the cache.
     */
    public void setPosId(Long posId) {
        if (!java.util.Objects.equals(this.posId, posId)) {
            if (refPos != null) {
                refPos.close();
                refPos = null;
            }
        }
        this.posId = posId;
    }

    /**
     * Opens the PosSetup only while the cache is empty, so repeated calls share one instance. If
     * PosSetup.open returns null, the next call tries again.
     */
    public PosSetup getPos() {
        if (refPos == null) {
            refPos = PosSetup.open(posId);
        }
        return refPos;
    }

    /**
     * Returns a fresh object with every field at its declared default. Nothing is read from or
     * written to storage.
     */
    public static ClosureDaily create() {
        return new ClosureDaily();
    }

    public static ClosureDaily open(Long id) {
        return sk.tallemex.pos.data.db.controller.ClosureDaily.open(id);
    }

    /**
     * The lookup by the posId and date pair is done entirely by the controller.
     */
    public static ClosureDaily open(Long posId, Date date) {
        return sk.tallemex.pos.data.db.controller.ClosureDaily.open(posId, date);
    }

    /**
     * Closes and clears the cached PosSetup first, so a later getPos would reopen it, then passes
     * this object to the controller's close.
     */
    public void close() {
        if (refPos != null) {
            refPos.close();
            refPos = null;
        }
        sk.tallemex.pos.data.db.controller.ClosureDaily.close(this);
    }

    /**
     * Returns whatever ClosureDaily the controller's save hands back. An SQLException from storage
     * propagates to the caller.
     */
    public ClosureDaily save() throws SQLException {
        return sk.tallemex.pos.data.db.controller.ClosureDaily.save(this);
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Long getNumber() {
        return number;
    }

    public void setNumber(Long number) {
        this.number = number;
    }

    public java.sql.Timestamp getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(java.sql.Timestamp creationTime) {
        this.creationTime = creationTime;
    }

    public Boolean getIsSynchronized() {
        return isSynchronized;
    }

    public void setIsSynchronized(Boolean isSynchronized) {
        this.isSynchronized = isSynchronized;
    }

    public Long getEljId() {
        return eljId;
    }

    public void setEljId(Long eljId) {
        this.eljId = eljId;
    }

    public Number getDphA() {
        return dphA;
    }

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

    public PosSetup getRefPos() {
        return refPos;
    }

    /**
     * Stores the instance that getPos returns from now on. posId is left unchanged, and the
     * previously cached instance is not closed here.
     */
    public void setRefPos(PosSetup refPos) {
        this.refPos = refPos;
    }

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

}
