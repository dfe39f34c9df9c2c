/*
 * JAXB mapping of the closing report request. Field access maps each protected field to its named
 * element, and propOrder fixes the order on the wire: SENDER_ID, RECEIVER_ID, DATE, then the
 * repeated item elements, each with MATNR and MNOZSTVO_TOTAL. A caller fills the header through
 * the setters and appends lines to the list that getItem returns.
 */
package sk.tallemex.synchronization.soap.euba.z40;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * A closing (Z40) report: the parties, the day, and the sold quantity of each material.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dt_import_uzavierky_request", propOrder = {
    "senderid",
    "receiverid",
    "date",
    "item"
})
public class DtImportUzavierkyRequest {

    @XmlElement(name = "SENDER_ID", required = true)
    protected String senderid;
    @XmlElement(name = "RECEIVER_ID", required = true)
    protected String receiverid;
    // Mapped to xs:date, so only the day is sent; the client builds this value from year, month
    // and day with the time zone left undefined.
    @XmlElement(name = "DATE", required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar date;
    // Marked required, yet the field stays null until getItem is first called. With no name given,
    // the element name is the field name "item".
    @XmlElement(required = true)
    protected List<DtImportUzavierkyRequest.Item> item;

    public String getSENDERID() {
        return senderid;
    }

    public void setSENDERID(String value) {
        this.senderid = value;
    }

    public String getRECEIVERID() {
        return receiverid;
    }

    public void setRECEIVERID(String value) {
        this.receiverid = value;
    }

    public XMLGregorianCalendar getDATE() {
        return date;
    }

    public void setDATE(XMLGregorianCalendar value) {
        this.date = value;
    }

    /**
     * The live list, so items are added to it directly.
     */
    public List<DtImportUzavierkyRequest.Item> getItem() {
        // Made on first use, so getItem never returns null and callers can add to the result at
        // once.
        if (item == null) {
            item = new ArrayList<DtImportUzavierkyRequest.Item>();
        }
        return this.item;
    }

    // The empty type name makes Item an anonymous type that exists only inside the request
    // element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "matnr",
        "mnozstvototal"
    })
    public static class Item {

        @XmlElement(name = "MATNR", required = true)
        protected String matnr;
        // BigDecimal keeps the exact decimal digits of the quantity, so 2.500 is sent as written,
        // without binary rounding.
        @XmlElement(name = "MNOZSTVO_TOTAL", required = true)
        protected BigDecimal mnozstvototal;

        public String getMATNR() {
            return matnr;
        }

        public void setMATNR(String value) {
            this.matnr = value;
        }

        public BigDecimal getMNOZSTVOTOTAL() {
            return mnozstvototal;
        }

        public void setMNOZSTVOTOTAL(BigDecimal value) {
            this.mnozstvototal = value;
        }
    }
}
