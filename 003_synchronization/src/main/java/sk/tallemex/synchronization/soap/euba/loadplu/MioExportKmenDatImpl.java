/*
 * Serves the export operation on the port named in its annotation. Each call logs and prints the
 * request, then answers with a null response without building any items.
 */
package sk.tallemex.synchronization.soap.euba.loadplu;

import java.util.logging.Logger;

import javax.jws.WebService;

@WebService(
                      serviceName = "XI_555c29fada1534acbbe0682081f8cff2_Service",
                      portName = "HTTPS_Port",
                      targetNamespace = "http://minedu.sk/sofia/WS/Reg_pokladne",
                      wsdlLocation = "WS_mio_export_kmen_dat_1.wsdl",
                      endpointInterface = "sk.tallemex.synchronization.soap.euba.loadplu.MioExportKmenDat")
                      
public class MioExportKmenDatImpl implements MioExportKmenDat {

    private static final Logger LOG = Logger.getLogger(MioExportKmenDatImpl.class.getName());

    /**
     * The request is printed through its toString. The declared fault exception is never thrown
     * here.
     */
    public DtExportKmenDatResponse miiExportKmenDat(DtExportKmenDatRequest mtExportKmenDatRequest) throws FaultMessage_Exception    {
        LOG.info("Executing operation miiExportKmenDat");
        System.out.println(mtExportKmenDatRequest);
        DtExportKmenDatResponse _return = null;
        return _return;
    }

}
