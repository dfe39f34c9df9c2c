package sk.tallemex.synchronization.soap.euba.loadplu;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Field access binds the fields, so the upper-case getter names have no effect on the XML element
 * names. propOrder fixes the order in which the five elements are written.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dt_export_kmen_dat_request", propOrder = {
    "senderid",
    "receiverid",
    "date",
    "time",
    "delta"
})
public class DtExportKmenDatRequest {

    // required = true marks each element as mandatory in the schema this class maps to.
    @XmlElement(name = "SENDER_ID", required = true)
    protected String senderid;
    @XmlElement(name = "RECEIVER_ID", required = true)
    protected String receiverid;
    // DATE and TIME are both XMLGregorianCalendar. The schema type decides which part is written:
    // xs:date carries only the calendar fields, xs:time only the clock fields.
    @XmlElement(name = "DATE", required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar date;
    @XmlElement(name = "TIME", required = true)
    @XmlSchemaType(name = "time")
    protected XMLGregorianCalendar time;
    // xs:integer is unbounded, so BigInteger is used rather than int or long.
    @XmlElement(name = "DELTA", required = true)
    protected BigInteger delta;

    /**
     * Gets the value of the senderid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSENDERID() {
        return senderid;
    }

    /**
     * Sets the value of the senderid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSENDERID(String value) {
        this.senderid = value;
    }

    /**
     * Gets the value of the receiverid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRECEIVERID() {
        return receiverid;
    }

    /**
     * Sets the value of the receiverid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRECEIVERID(String value) {
        this.receiverid = value;
    }

    /**
     * Gets the value of the date property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getDATE() {
        return date;
    }

    /**
     * Sets the value of the date property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setDATE(XMLGregorianCalendar value) {
        this.date = value;
    }

    /**
     * Gets the value of the time property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getTIME() {
        return time;
    }

    /**
     * Sets the value of the time property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setTIME(XMLGregorianCalendar value) {
        this.time = value;
    }

    /**
     * Gets the value of the delta property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getDELTA() {
        return delta;
    }

    /**
     * Sets the value of the delta property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setDELTA(BigInteger value) {
        this.delta = value;
    }

}
