/*
 * Declares the SOAP contract for a single export operation. It takes a request and returns a
 * response holding a list of items, or fails with FaultMessage_Exception. MioExportKmenDatImpl
 * implements it on the server side, and the service class hands out client proxies for it.
 */
package sk.tallemex.synchronization.soap.euba.loadplu;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

@WebService(targetNamespace = "http://minedu.sk/sofia/WS/Reg_pokladne", name = "mio_export_kmen_dat")
@XmlSeeAlso({
    // Lists the factory so that JAXB also registers the schema types the factory creates, such as
    // the nested response Item and the fault data.
    ObjectFactory.class
})
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface MioExportKmenDat {


    /**
     * 
     * @param mtExportKmenDatRequest
     * @return
     *     returns sk.tallemex.synchronization.soap.euba.loadplu.DtExportKmenDatResponse
     * @throws FaultMessage_Exception
     */
    @WebMethod(operationName = "mii_export_kmen_dat", action = "http://sap.com/xi/WebService/soap1.1")
    @WebResult(name = "mt_export_kmen_dat_response", targetNamespace = "http://minedu.sk/sofia/ERP/Reg_pokladne", partName = "mt_export_kmen_dat_response")
    public DtExportKmenDatResponse miiExportKmenDat(
        @WebParam(name = "mt_export_kmen_dat_request", targetNamespace = "http://minedu.sk/sofia/ERP/Reg_pokladne", partName = "mt_export_kmen_dat_request")
        DtExportKmenDatRequest mtExportKmenDatRequest)
        throws FaultMessage_Exception
    ;

}
