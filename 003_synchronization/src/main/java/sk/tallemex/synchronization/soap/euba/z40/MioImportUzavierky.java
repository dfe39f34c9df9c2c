/*
 * JAX-WS endpoint interface for the closing report import. The client gets a proxy of it from the
 * WSDL service at the HTTPS_Port and calls its single operation.
 */
package sk.tallemex.synchronization.soap.euba.z40;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * The closing report import service, in the BARE style of the PLU export service.
 */
@WebService(targetNamespace = "http://minedu.sk/sofia/WS/Reg_pokladne", name = "mio_import_uzavierky")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface MioImportUzavierky {

    /**
     * In BARE style the request object is itself the SOAP body element
     * mt_import_uzavierky_request, and the reply body is mt_import_uzavierky_response. Both are in
     * the ERP namespace, while the service is in the WS namespace.
     */
    @WebMethod(operationName = "mii_import_uzavierky", action = "http://sap.com/xi/WebService/soap1.1")
    @WebResult(name = "mt_import_uzavierky_response", targetNamespace = "http://minedu.sk/sofia/ERP/Reg_pokladne", partName = "mt_import_uzavierky_response")
    public DtImportUzavierkyResponse miiImportUzavierky(
        @WebParam(name = "mt_import_uzavierky_request", targetNamespace = "http://minedu.sk/sofia/ERP/Reg_pokladne", partName = "mt_import_uzavierky_request")
        DtImportUzavierkyRequest mtImportUzavierkyRequest);
}
