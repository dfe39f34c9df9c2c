/*
 * Client-side entry point for the export service. It loads the WSDL from the classpath once, at
 * class load, and builds a Service bound to a fixed service name. Callers then get typed
 * MioExportKmenDat proxies for the HTTPS port from it. Use the no-argument constructor for the
 * bundled WSDL, or pass another location and service name.
 */
package sk.tallemex.synchronization.soap.euba.loadplu;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "XI_555c29fada1534acbbe0682081f8cff2_Service", 
		wsdlLocation = "WS_mio_export_kmen_dat.wsdl",				  
                  targetNamespace = "http://minedu.sk/sofia/WS/Reg_pokladne") 
public class XI555C29Fada1534Acbbe0682081F8Cff2Service extends Service {

    public final static URL WSDL_LOCATION;

    public final static QName SERVICE = new QName("http://minedu.sk/sofia/WS/Reg_pokladne", "XI_555c29fada1534acbbe0682081f8cff2_Service");
    public final static QName HTTPSPort = new QName("http://minedu.sk/sofia/WS/Reg_pokladne", "HTTPS_Port");
    static {
        URL url = null;
        // getResource returns null when the file is not on the classpath, so WSDL_LOCATION is then
        // null and the no-argument constructor passes null on.
        url = XI555C29Fada1534Acbbe0682081F8Cff2Service.class.getClassLoader().getResource("WS_mio_export_kmen_dat.wsdl");
        WSDL_LOCATION = url;
    }

    public XI555C29Fada1534Acbbe0682081F8Cff2Service(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    public XI555C29Fada1534Acbbe0682081F8Cff2Service(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public XI555C29Fada1534Acbbe0682081F8Cff2Service() {
        super(WSDL_LOCATION, SERVICE);
    }

    /**
     * 
     * @return
     *     returns MioExportKmenDat
     */
    @WebEndpoint(name = "HTTPS_Port")
    public MioExportKmenDat getHTTPSPort() {
        // Looks the proxy up by the fixed port QName in the loaded WSDL; the overload below also
        // applies the given features to that proxy.
        return super.getPort(HTTPSPort, MioExportKmenDat.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns MioExportKmenDat
     */
    @WebEndpoint(name = "HTTPS_Port")
    public MioExportKmenDat getHTTPSPort(WebServiceFeature... features) {
        return super.getPort(HTTPSPort, MioExportKmenDat.class, features);
    }

}
