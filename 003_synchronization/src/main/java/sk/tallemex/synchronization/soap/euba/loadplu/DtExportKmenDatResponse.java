package sk.tallemex.synchronization.soap.euba.loadplu;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The response is a sequence of repeated item elements. The element name defaults to the field
 * name "item" because no name is given.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dt_export_kmen_dat_response", propOrder = {
    "item"
})
public class DtExportKmenDatResponse {

    @XmlElement(required = true)
    protected List<DtExportKmenDatResponse.Item> item;

    /**
     * Gets the value of the item property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the item property.</p>
     * 
     * <p>For example, to add a new item, do as follows:</p>
     * <pre>
     *    getItem().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link DtExportKmenDatResponse.Item }
     * </p>
     * 
     * 
     */
    public List<DtExportKmenDatResponse.Item> getItem() {
        // The list is created lazily, so this getter never returns null. A response with no items
        // yields an empty list, and callers may add to it directly.
        if (item == null) {
            item = new ArrayList<DtExportKmenDatResponse.Item>();
        }
        return this.item;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="MATNR" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *         &lt;element name="MAKTX" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *         &lt;element name="NUMTP" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *         &lt;element name="EAN11" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *         &lt;element name="KBETR" type="{http://www.w3.org/2001/XMLSchema}decimal"/>
     *         &lt;element name="ZKBETR" type="{http://www.w3.org/2001/XMLSchema}integer"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "matnr",
        "maktx",
        "numtp",
        "ean11",
        "kbetr",
        "zkbetr"
    })
    public static class Item {

        @XmlElement(name = "MATNR", required = true)
        protected String matnr;
        @XmlElement(name = "MAKTX", required = true)
        protected String maktx;
        @XmlElement(name = "NUMTP", required = true)
        protected String numtp;
        @XmlElement(name = "EAN11", required = true)
        protected String ean11;
        // KBETR maps to xs:decimal, so BigDecimal keeps the exact scale sent, for example 12.50
        // stays 12.50.
        @XmlElement(name = "KBETR", required = true)
        protected BigDecimal kbetr;
        // ZKBETR maps to xs:integer and so has no fractional part, unlike KBETR.
        @XmlElement(name = "ZKBETR", required = true)
        protected BigInteger zkbetr;

        /**
         * Gets the value of the matnr property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getMATNR() {
            return matnr;
        }

        /**
         * Sets the value of the matnr property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setMATNR(String value) {
            this.matnr = value;
        }

        /**
         * Gets the value of the maktx property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getMAKTX() {
            return maktx;
        }

        /**
         * Sets the value of the maktx property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setMAKTX(String value) {
            this.maktx = value;
        }

        /**
         * Gets the value of the numtp property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getNUMTP() {
            return numtp;
        }

        /**
         * Sets the value of the numtp property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setNUMTP(String value) {
            this.numtp = value;
        }

        /**
         * Gets the value of the ean11 property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getEAN11() {
            return ean11;
        }

        /**
         * Sets the value of the ean11 property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setEAN11(String value) {
            this.ean11 = value;
        }

        /**
         * Gets the value of the kbetr property.
         * 
         * @return
         *     possible object is
         *     {@link BigDecimal }
         *     
         */
        public BigDecimal getKBETR() {
            return kbetr;
        }

        /**
         * Sets the value of the kbetr property.
         * 
         * @param value
         *     allowed object is
         *     {@link BigDecimal }
         *     
         */
        public void setKBETR(BigDecimal value) {
            this.kbetr = value;
        }

        /**
         * Gets the value of the zkbetr property.
         * 
         * @return
         *     possible object is
         *     {@link BigInteger }
         *     
         */
        public BigInteger getZKBETR() {
            return zkbetr;
        }

        /**
         * Sets the value of the zkbetr property.
         * 
         * @param value
         *     allowed object is
         *     {@link BigInteger }
         *     
         */
        public void setZKBETR(BigInteger value) {
            this.zkbetr = value;
        }

    }

}
