package sk.tallemex.synchronization.soap.euba.z40;

import java.net.URL;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;

/**
 * Calls the closing report import service over the HTTPS_Port of its WSDL
 * (WS_mio_import_uzavierky.wsdl on the classpath), signed in with HTTP basic authentication.
 */
public class MioImportUzavierky_HTTPSPort_Client {

    public final static QName SERVICE = new QName("http://minedu.sk/sofia/WS/Reg_pokladne", "mio_import_uzavierky_Service");
    public final static QName HTTPSPort = new QName("http://minedu.sk/sofia/WS/Reg_pokladne", "HTTPS_Port");

    /**
     * Sends the sold quantities of the given day. The fifth argument is taken as the callers pass
     * it; nothing in the code tells what it switches.
     */
    public static DtImportUzavierkyResponse sendZ40(String receiverId, String senderId, String user, String password, boolean ignored, Date date, List<DtImportUzavierkyRequest.Item> items)
            throws DatatypeConfigurationException {
        DtImportUzavierkyRequest request = new DtImportUzavierkyRequest();
        request.setSENDERID(senderId);
        request.setRECEIVERID(receiverId);
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(date);
        request.setDATE(DatatypeFactory.newInstance().newXMLGregorianCalendarDate(c.get(GregorianCalendar.YEAR), c.get(GregorianCalendar.MONTH) + 1, c.get(GregorianCalendar.DAY_OF_MONTH), DatatypeConstants.FIELD_UNDEFINED));
        request.getItem().addAll(items);

        URL wsdl = MioImportUzavierky_HTTPSPort_Client.class.getClassLoader().getResource("WS_mio_import_uzavierky.wsdl");
        MioImportUzavierky port = Service.create(wsdl, SERVICE).getPort(HTTPSPort, MioImportUzavierky.class);
        ((BindingProvider) port).getRequestContext().put(BindingProvider.USERNAME_PROPERTY, user);
        ((BindingProvider) port).getRequestContext().put(BindingProvider.PASSWORD_PROPERTY, password);
        return port.miiImportUzavierky(request);
    }
}
