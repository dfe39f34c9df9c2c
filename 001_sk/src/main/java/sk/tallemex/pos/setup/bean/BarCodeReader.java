package sk.tallemex.pos.setup.bean;

import java.util.ArrayList;
import java.util.List;

import localization.Localization;

/**
 * model definujuci vybrany typ barcode readra a jeho definiciu
 */
public class BarCodeReader {
    
    /**
     * Defaults to 0, so a new reader counts as type none until setType is called.
     */
    private int type;
    private BarCodeReaderSerial serialBean;
    
    /**
     * The order of additions matters: index 0 must stay none and index 1 serial, to match the
     * checks in isTypeNone and isTypeRS232.
     */
    public BarCodeReader() {
        types.add(Localization.getString("dialog.bar_code_reader_setup.type.none"));
        types.add(Localization.getString("dialog.bar_code_reader_setup.type.serial"));
        // A serial definition always exists, even while the type is none.
        serialBean = new BarCodeReaderSerial();
    }

    private List<String> types = new ArrayList<String>();

    /**
     * vrati typ barcodereadra
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * nastavi typ barcodereadra
     * @param type the type to set
     */
    public void setType(int type) {
        // Any int is accepted; values other than 0 and 1 make both type checks return false.
        this.type = type;
    }

    /**
     * vrati moznosti barcodereadrov, z ktorych sa da vybrat
     * @return the types
     */
    public List<String> getTypes() {
        // Returns the list itself, so changes by the caller alter this bean.
        return types;
    }

    /**
     * vrati definiciu barcodereadra pokial je type na serial barcodereadra
     * @return the serialBean
     */
    public BarCodeReaderSerial getSerialBean() {
        return serialBean;
    }

    /**
     * nastavi definiciu barcodereadra pokial je type na serial
     * @param serialBean the serialBean to set
     */
    public void setSerialBean(BarCodeReaderSerial serialBean) {
        this.serialBean = serialBean;
    }
    
    /**
     * zisti ci bol ako barcodereader zvoleny typ NONE
     * @return true pokial je type none
     */
    public boolean isTypeNone() {
        if (type == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * zisti ci bol ako barcodereader zvoleny typ RS232
     * @return true pokial je type RS232
     */
    public boolean isTypeRS232() {
        if (type == 1) {
            return true;
        } else {
            return false;
        }
    }        
}
