package sk.tallemex.barcodereader;

/**
 * Event object for {@link BarCodeListener}, carry barcode string
 */
public class BarCodeEvent {
  String barCode = "";

  public BarCodeEvent(String barCode){
    this.barCode = barCode;
  }

  public String getBarCode(){
    return barCode;
  }
  
}
