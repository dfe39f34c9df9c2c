/*
 * Holds the totals of one daily closure, or the sum of several, and renders them as a text report.
 * Values arrive through setters. add() merges another closure field by field and marks this object
 * cumulative. From then on, toString drops the per-closure header (sequence number, opening and
 * closing dates, GT) and the journal control code. Amounts start at zero and are rounded to two
 * decimals only when printed, so sums keep their full precision.
 */
package sk.tallemex.pegas06.service;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Structure of close Fiscal Report for daily closure.
 */
public class DailyClosureFM {
    // Flag about cumulative, true if daily Closure is created from sum of multiple Closures
    private boolean cumulative = false;

    // Error
    private String error = "";

    // Date and time of opening of daily closure
    private Date datumOtvorenia;
    /**
     * Opening time as text; toString prints it unchanged after the formatted opening date.
     */
    private String casOtvorenia;

    // Sequence number of the closure
    private int poradoveCislo;

    // Number of issued receipts
    private int pocetDokladov = 0;

    // All sales 
    private BigDecimal obrat = BigDecimal.ZERO;

    // Negative sales
    private BigDecimal zapornyObrat = BigDecimal.ZERO;

    // Accumulated sales
    private BigDecimal kumulovanyObrat = BigDecimal.ZERO;

    // Tax value of VAT A
    private BigDecimal dphA = BigDecimal.ZERO;

    // Tax value of VAT B
    private BigDecimal dphB = BigDecimal.ZERO;

    // Tax value of VAT C
    private BigDecimal dphC = BigDecimal.ZERO;

    // Tax value of VAT D
    private BigDecimal dphD = BigDecimal.ZERO;

    // Tax value of VAT E
    private BigDecimal dphE = BigDecimal.ZERO;

    //Celkom Tax value
    private BigDecimal dph = BigDecimal.ZERO;

    // Sales value of VAT A
    private BigDecimal obratA = BigDecimal.ZERO;

    // Sales value of VAT B
    private BigDecimal obratB = BigDecimal.ZERO;

    // Sales value of VAT C
    private BigDecimal obratC = BigDecimal.ZERO;

    // Sales value of VAT D
    private BigDecimal obratD = BigDecimal.ZERO;

    // Sales value of VAT E
    private BigDecimal obratE = BigDecimal.ZERO;
    
    // Sum of all true discounts
    private BigDecimal zlavySucet = BigDecimal.ZERO;

    // Number of goods to which they applied a true discount
    private int zlavyPocet = 0;

    // Sum of returned or canceled goods
    private BigDecimal vrateneSucet = BigDecimal.ZERO;

    // How many times did the customer returned or canceled goods
    private int vratenePocet = 0;

    // Sum of negative items in the current receipt
    private BigDecimal zapornePolozkySucet = BigDecimal.ZERO;

    // Amount of negative items in the current receipt
    private int zapornePolozkyPocet = 0;

    // Sum of canceled receipts
    private BigDecimal neplatnyDokladSucet = BigDecimal.ZERO;

    // Amount receipt which has been canceled
    private int neplatnyDokladPocet = 0;

    // Control code of the electronic journal
    private String kontrolnyKodELJ;

    // Offset in days from opening to closing
    private int posunUzavretia;

    // CRC
    private int crc;
   
    public Date getDatumOtvorenia() {
        return datumOtvorenia;
    }

    /**
     * No default value: toString formats this date for a non-cumulative object, so it must be set
     * before printing.
     */
    public void setDatumOtvorenia(Date datumOtvorenia) {
        this.datumOtvorenia = datumOtvorenia;
    }

    public String getCasOtvorenia() {
        return casOtvorenia;
    }

    /**
     * Stored as text and printed as given, with no validation or reformatting.
     */
    public void setCasOtvorenia(String casOtvorenia) {
        this.casOtvorenia = casOtvorenia;
    }

    public int getPoradoveCislo() {
        return poradoveCislo;
    }

    /**
     * Printed as "Číslo Z1" only for a single closure; add() never changes it.
     */
    public void setPoradoveCislo(int poradoveCislo) {
        this.poradoveCislo = poradoveCislo;
    }

    public int getPocetDokladov() {
        return pocetDokladov;
    }

    /**
     * add() sums this count across closures, and toString pads it to five digits.
     */
    public void setPocetDokladov(int pocetDokladov) {
        this.pocetDokladov = pocetDokladov;
    }

    public BigDecimal getObrat() {
        return obrat;
    }

    public void setObrat(BigDecimal obrat) {
        this.obrat = obrat;
    }

    public BigDecimal getZapornyObrat() {
        return zapornyObrat;
    }

    public void setZapornyObrat(BigDecimal zapornyObrat) {
        this.zapornyObrat = zapornyObrat;
    }

    public BigDecimal getKumulovanyObrat() {
        return kumulovanyObrat;
    }

    /**
     * Summed by add() but printed (as GT) only when the object is not cumulative.
     */
    public void setKumulovanyObrat(BigDecimal kumulovanyObrat) {
        this.kumulovanyObrat = kumulovanyObrat;
    }

    public BigDecimal getDphA() {
        return dphA;
    }

    public void setDphA(BigDecimal dphA) {
        this.dphA = dphA;
    }

    public BigDecimal getDphB() {
        return dphB;
    }

    public void setDphB(BigDecimal dphB) {
        this.dphB = dphB;
    }

    public BigDecimal getDphC() {
        return dphC;
    }

    public void setDphC(BigDecimal dphC) {
        this.dphC = dphC;
    }

    public BigDecimal getDphD() {
        return dphD;
    }

    public void setDphD(BigDecimal dphD) {
        this.dphD = dphD;
    }

    public BigDecimal getDphE() {
        return dphE;
    }

    public void setDphE(BigDecimal dphE) {
        this.dphE = dphE;
    }

    public BigDecimal getDph() {
        return dph;
    }

    /**
     * Stored independently: nothing here checks that it equals the sum of the five rates A to E.
     */
    public void setDph(BigDecimal dph) {
        this.dph = dph;
    }

    /**
     * Per-rate sales are also independent of obrat, which has its own setter and total line.
     */
    public BigDecimal getObratA() {
        return obratA;
    }

    public void setObratA(BigDecimal obratA) {
        this.obratA = obratA;
    }

    public BigDecimal getObratB() {
        return obratB;
    }

    public void setObratB(BigDecimal obratB) {
        this.obratB = obratB;
    }

    public BigDecimal getObratC() {
        return obratC;
    }

    public void setObratC(BigDecimal obratC) {
        this.obratC = obratC;
    }

    public BigDecimal getObratD() {
        return obratD;
    }

    public void setObratD(BigDecimal obratD) {
        this.obratD = obratD;
    }

    public BigDecimal getObratE() {
        return obratE;
    }

    public void setObratE(BigDecimal obratE) {
        this.obratE = obratE;
    }

    public BigDecimal getZlavySucet() {
        return zlavySucet;
    }

    public void setZlavySucet(BigDecimal zlavySucet) {
        this.zlavySucet = zlavySucet;
    }

    public int getZlavyPocet() {
        return zlavyPocet;
    }

    public void setZlavyPocet(int zlavyPocet) {
        this.zlavyPocet = zlavyPocet;
    }

    public BigDecimal getVrateneSucet() {
        return vrateneSucet;
    }

    public void setVrateneSucet(BigDecimal vrateneSucet) {
        this.vrateneSucet = vrateneSucet;
    }

    public int getVratenePocet() {
        return vratenePocet;
    }

    public void setVratenePocet(int vratenePocet) {
        this.vratenePocet = vratenePocet;
    }

    public BigDecimal getZapornePolozkySucet() {
        return zapornePolozkySucet;
    }

    public void setZapornePolozkySucet(BigDecimal zapornePolozkySucet) {
        this.zapornePolozkySucet = zapornePolozkySucet;
    }

    public int getZapornePolozkyPocet() {
        return zapornePolozkyPocet;
    }

    public void setZapornePolozkyPocet(int zapornePolozkyPocet) {
        this.zapornePolozkyPocet = zapornePolozkyPocet;
    }

    public BigDecimal getNeplatnyDokladSucet() {
        return neplatnyDokladSucet;
    }

    public void setNeplatnyDokladSucet(BigDecimal neplatnyDokladSucet) {
        this.neplatnyDokladSucet = neplatnyDokladSucet;
    }

    public int getNeplatnyDokladPocet() {
        return neplatnyDokladPocet;
    }

    public void setNeplatnyDokladPocet(int neplatnyDokladPocet) {
        this.neplatnyDokladPocet = neplatnyDokladPocet;
    }

    public String getKontrolnyKodELJ() {
        return kontrolnyKodELJ;
    }

    /**
     * Required for a non-cumulative report, because toString upper-cases it and a null value would
     * throw there.
     */
    public void setKontrolnyKodELJ(String kontrolnyKodELJ) {
        this.kontrolnyKodELJ = kontrolnyKodELJ;
    }

    public int getPosunUzavretia() {
        return posunUzavretia;
    }

    /**
     * Number of days added to the opening date to print the closing date: an opening date of
     * 30.12.2010 with offset 2 prints 01.01.2011.
     */
    public void setPosunUzavretia(int posunUzavretia) {
        this.posunUzavretia = posunUzavretia;
    }

    public int getCrc() {
        return crc;
    }

    /**
     * Stored only; neither add() nor toString reads it.
     */
    public void setCrc(int crc) {
        this.crc = crc;
    }
    
    public String getError() {
		return error;
	}

	/**
	 * An empty string or null means no error. Any other text is printed between "!!!" markers at
	 * the top of the report.
	 */
	public void setError(String error) {
		this.error = error;
	}

	/**
	 * Adds every count and amount of du into this object and leaves du unchanged. Sequence number,
	 * opening date and time, offset, control code and crc are not merged, which is why toString
	 * hides them once cumulative. Adding the same object twice counts it twice.
	 */
	public void add(DailyClosureFM du) {
        // Set unconditionally, even when du holds only zeros, so a single add() switches toString
        // to the summary layout.
        cumulative = true;
        pocetDokladov += du.pocetDokladov;
        obrat = obrat.add(du.obrat);
        zapornyObrat = zapornyObrat.add(du.zapornyObrat);
        // Summed for completeness, although the cumulative report does not print it.
        kumulovanyObrat = kumulovanyObrat.add(du.kumulovanyObrat);
        dphA = dphA.add(du.dphA);
        dphB = dphB.add(du.dphB);
        dphC = dphC.add(du.dphC);
        dphD = dphD.add(du.dphD);
        dphE = dphE.add(du.dphE);
        dph = dph.add(du.dph);
        obratA = obratA.add(du.obratA);
        obratB = obratB.add(du.obratB);
        obratC = obratC.add(du.obratC);
        obratD = obratD.add(du.obratD);
        obratE = obratE.add(du.obratE);
        zlavySucet = zlavySucet.add(du.zlavySucet);
        zlavyPocet += du.zlavyPocet;
        vrateneSucet = vrateneSucet.add(du.vrateneSucet);
        vratenePocet += du.vratenePocet;
        zapornePolozkySucet = zapornePolozkySucet.add(du.zapornePolozkySucet);
        zapornePolozkyPocet += du.zapornePolozkyPocet;
        neplatnyDokladSucet = neplatnyDokladSucet.add(du.neplatnyDokladSucet);
        neplatnyDokladPocet += du.neplatnyDokladPocet;
        // Keeps the first error seen: an existing non-empty error is never replaced. If this
        // object has no error and du.error is null, error becomes null, which toString also treats
        // as no error.
        if (error == null || error.equals("")) {
            error = du.error;
        }
    }

    @Override
    public String toString() {
        // Builds the report line by line. Each amount is rounded HALF_UP to two decimals and
        // right-aligned in a 20-character column, so 12.345 prints as 12.35 and 12.344 as 12.34.
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        BigDecimal n;
        sb.append("****************************************" + '\n');
        if (error != null && !error.equals("")) {
            sb.append(" !!! " + error + " !!!" + '\n');
        }
        // Header only for a single closure, since a summed object has no single sequence number or
        // date range.
        if (!cumulative) {
            sb.append("Číslo Z1:" + poradoveCislo + '\n');
            sb.append("Dátum a čas otvorenia: " + sdf.format(datumOtvorenia)+ " " + casOtvorenia + '\n');

            Calendar c = Calendar.getInstance();
            c.setTime(datumOtvorenia);
            c.setLenient(true);
            // Adding to DAY_OF_WEEK moves the calendar by whole days, rolling over months and
            // years as needed.
            c.add(Calendar.DAY_OF_WEEK, posunUzavretia);
            sb.append("Dátum zatvorenia: " + sdf.format(c.getTime()) + '\n');
            n = kumulovanyObrat.setScale(2, BigDecimal.ROUND_HALF_UP);
            sb.append("GT:      " + String.format("%1$20s", n.toString()) + '\n');
            sb.append('\n');

        }
        n = obratA.setScale(2, BigDecimal.ROUND_HALF_UP);
        sb.append("ObratA :      " + String.format("%1$20s", n.toString()) + '\n');
        n = obratB.setScale(2, BigDecimal.ROUND_HALF_UP);
        sb.append("ObratB :      " + String.format("%1$20s", n.toString()) + '\n');
        n = obratC.setScale(2, BigDecimal.ROUND_HALF_UP);
        sb.append("ObratC :      " + String.format("%1$20s", n.toString()) + '\n');
        n = obratD.setScale(2, BigDecimal.ROUND_HALF_UP);
        sb.append("ObratD :      " + String.format("%1$20s", n.toString()) + '\n');
        n = obratE.setScale(2, BigDecimal.ROUND_HALF_UP);
        sb.append("ObratE :      " + String.format("%1$20s", n.toString()) + '\n');
        n = obrat.setScale(2, BigDecimal.ROUND_HALF_UP);
        sb.append("Obrat celkom: " + String.format("%1$20s", n.toString()) + '\n');
        sb.append('\n');
        n = dphA.setScale(2, BigDecimal.ROUND_HALF_UP);
        sb.append("DPH A :      " + String.format("%1$20s", n.toString()) + '\n');
        n = dphB.setScale(2, BigDecimal.ROUND_HALF_UP);
        sb.append("DPH B :      " + String.format("%1$20s", n.toString()) + '\n');
        n = dphC.setScale(2, BigDecimal.ROUND_HALF_UP);
        sb.append("DPH C :      " + String.format("%1$20s", n.toString()) + '\n');
        n = dphD.setScale(2, BigDecimal.ROUND_HALF_UP);
        sb.append("DPH D :      " + String.format("%1$20s", n.toString()) + '\n');
        n = dphE.setScale(2, BigDecimal.ROUND_HALF_UP);
        sb.append("DPH E :      " + String.format("%1$20s", n.toString()) + '\n');
        n = dph.setScale(2, BigDecimal.ROUND_HALF_UP);
        sb.append("DPH CELKOM : " + String.format("%1$20s", n.toString()) + '\n');
        sb.append('\n');
        n = neplatnyDokladSucet.setScale(2, BigDecimal.ROUND_HALF_UP);
        // Counts are padded to five characters and the spaces are turned into zeros, so 7 prints
        // as "00007". A negative count such as -3 becomes "000-3", and counts over five digits
        // print in full.
        sb.append("Neplatný doklad: poč: " + String.format("%1$5s", neplatnyDokladPocet).replace(' ', '0') + String.format("%1$20s", n.toString()) + '\n');
        sb.append('\n');
        n = vrateneSucet.setScale(2, BigDecimal.ROUND_HALF_UP);
        sb.append("Vrátené        : poč: " + String.format("%1$5s", vratenePocet).replace(' ', '0') + String.format("%1$20s", n.toString()) + '\n');
        n = zapornePolozkySucet.setScale(2, BigDecimal.ROUND_HALF_UP);
        sb.append("Záporné položky: poč: " + String.format("%1$5s", zapornePolozkyPocet).replace(' ', '0') + String.format("%1$20s", n.toString()) + '\n');
        n = zlavySucet.setScale(2, BigDecimal.ROUND_HALF_UP);
        sb.append("Zľavy          : poč: " + String.format("%1$5s", zlavyPocet).replace(' ', '0') + String.format("%1$20s", n.toString()) + '\n');
        n = zapornyObrat.setScale(2, BigDecimal.ROUND_HALF_UP);
        sb.append("Záporný obrat  :      " + String.format("%1$20s", n.toString()) + '\n');
        sb.append('\n');
        sb.append("Počet vystavených dokladov:      " + String.format("%1$5s", pocetDokladov).replace(' ', '0') + '\n');
        if (!cumulative) {
            sb.append('\n');
            // Control code is upper-cased and suffixed with "H"; for example "a1f0" prints as
            // "A1F0H".
            sb.append("Kontrolný kód ELJ:               " + kontrolnyKodELJ.toUpperCase() + "H" + '\n');
        }
        sb.append('\n');
        sb.append('\n');
        return sb.toString();
    }
}
