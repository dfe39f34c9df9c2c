package sk.tallemex.synchronization.soap.euba.loadplu;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: sk.tallemex.synchronization.soap.euba.loadplu
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link DtExportKmenDatResponse }
     * 
     */
    public DtExportKmenDatResponse createDtExportKmenDatResponse() {
        return new DtExportKmenDatResponse();
    }

    /**
     * Create an instance of {@link ExchangeFaultData }
     * 
     */
    public ExchangeFaultData createExchangeFaultData() {
        return new ExchangeFaultData();
    }

    /**
     * Create an instance of {@link ExchangeLogData }
     * 
     */
    public ExchangeLogData createExchangeLogData() {
        return new ExchangeLogData();
    }

    /**
     * Create an instance of {@link DtExportKmenDatRequest }
     * 
     */
    public DtExportKmenDatRequest createDtExportKmenDatRequest() {
        return new DtExportKmenDatRequest();
    }

    /**
     * Create an instance of {@link DtExportKmenDatResponse.Item }
     * 
     */
    public DtExportKmenDatResponse.Item createDtExportKmenDatResponseItem() {
        // The nested Item class gets its own factory method because its schema type is anonymous.
        return new DtExportKmenDatResponse.Item();
    }

}
