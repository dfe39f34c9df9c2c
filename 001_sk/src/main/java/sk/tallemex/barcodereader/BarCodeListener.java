package sk.tallemex.barcodereader;

/**
 *  Listener interface, for barcode event
 */
public interface BarCodeListener {
  void barCodeReaded(BarCodeEvent event);
}
