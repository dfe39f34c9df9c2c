package sk.tallemex.synchronization.soap.euba.loadplu;

import java.math.BigInteger;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.BindingProvider;

/**
 * Calls the PLU export service over the HTTPS_Port of its WSDL (WS_mio_export_kmen_dat.wsdl on
 * the classpath), signed in with HTTP basic authentication.
 */
public class MioExportKmenDat_HTTPSPort_Client {

    /**
     * Asks for the whole PLU list (DELTA 0), stamped with the current date and time. The fifth
     * argument is taken as the callers pass it; nothing in the code tells what it switches.
     */
    public static DtExportKmenDatResponse loadPlu(String receiverId, String senderId, String user, String password, boolean ignored)
            throws FaultMessage_Exception, DatatypeConfigurationException {
        DtExportKmenDatRequest request = new DtExportKmenDatRequest();
        request.setSENDERID(senderId);
        request.setRECEIVERID(receiverId);
        XMLGregorianCalendar now = DatatypeFactory.newInstance().newXMLGregorianCalendar(new GregorianCalendar());
        XMLGregorianCalendar date = DatatypeFactory.newInstance().newXMLGregorianCalendarDate(now.getYear(), now.getMonth(), now.getDay(), DatatypeConstants.FIELD_UNDEFINED);
        XMLGregorianCalendar time = DatatypeFactory.newInstance().newXMLGregorianCalendarTime(now.getHour(), now.getMinute(), now.getSecond(), DatatypeConstants.FIELD_UNDEFINED);
        request.setDATE(date);
        request.setTIME(time);
        request.setDELTA(BigInteger.ZERO);

        MioExportKmenDat port = new XI555C29Fada1534Acbbe0682081F8Cff2Service().getHTTPSPort();
        ((BindingProvider) port).getRequestContext().put(BindingProvider.USERNAME_PROPERTY, user);
        ((BindingProvider) port).getRequestContext().put(BindingProvider.PASSWORD_PROPERTY, password);
        return port.miiExportKmenDat(request);
    }
}
