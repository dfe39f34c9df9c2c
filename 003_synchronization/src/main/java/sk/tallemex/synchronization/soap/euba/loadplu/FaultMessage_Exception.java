package sk.tallemex.synchronization.soap.euba.loadplu;

import javax.xml.ws.WebFault;

/**
 * The fault element name and namespace here must match the WSDL fault message. The ERP namespace
 * differs from the WS namespace used by the service.
 */
@WebFault(name = "faultMessage", targetNamespace = "http://minedu.sk/sofia/ERP/Reg_pokladne")
public class FaultMessage_Exception
    extends Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private FaultMessage faultMessage;

    /**
     * Creates a new FaultMessage_Exception.
     * 
     */
    public FaultMessage_Exception() {
        super();
    }

    /**
     * Creates a new FaultMessage_Exception.
     * 
     * @param message
     */
    public FaultMessage_Exception(String message) {
        super(message);
    }

    /**
     * Creates a new FaultMessage_Exception.
     * 
     * @param message
     * @param cause
     */
    public FaultMessage_Exception(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates a new FaultMessage_Exception.
     * 
     * @param message
     * @param faultMessage
     */
    public FaultMessage_Exception(String message, FaultMessage faultMessage) {
        super(message);
        // Only this constructor and the one below keep a fault bean. With the other constructors
        // getFaultInfo returns null.
        this.faultMessage = faultMessage;
    }

    /**
     * Creates a new FaultMessage_Exception.
     * 
     * @param message
     * @param faultMessage
     * @param cause
     */
    public FaultMessage_Exception(String message, FaultMessage faultMessage, Throwable cause) {
        super(message, cause);
        this.faultMessage = faultMessage;
    }

    /**
     * 
     * @return
     *     returns fault bean: sk.tallemex.synchronization.soap.euba.loadplu.FaultMessage
     */
    public FaultMessage getFaultInfo() {
        return faultMessage;
    }

}
