/*
 * JAXB mapping of the reply that miiImportUzavierky returns. STATUS is required and MESSAGE is
 * optional, so a reply can carry a status without any message.
 */
package sk.tallemex.synchronization.soap.euba.z40;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The answer to a closing report: STATUS "0" means it was taken, MESSAGE says why not.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dt_import_uzavierky_response", propOrder = {
    "status",
    "message"
})
public class DtImportUzavierkyResponse {

    @XmlElement(name = "STATUS", required = true)
    protected String status;
    // Not required, so getMESSAGE can return null even when STATUS is present.
    @XmlElement(name = "MESSAGE")
    protected String message;

    public String getSTATUS() {
        return status;
    }

    public void setSTATUS(String value) {
        this.status = value;
    }

    public String getMESSAGE() {
        return message;
    }

    public void setMESSAGE(String value) {
        this.message = value;
    }
}
