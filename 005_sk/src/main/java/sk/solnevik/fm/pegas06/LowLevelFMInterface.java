package sk.solnevik.fm.pegas06;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.solnevik.fm.communication.serial.SerialCommunicationMirror;
import sk.solnevik.fm.communication.serial.SerialDriver;
import sk.tallemex.image.BMPLoader;

/**
 * Metody tejto triedy posielaju na FM prikazy.
 *
 * Metody posielania a overovania uspesnosti provedenia prikazu
 * pracuju asi takto:
 *
 * 1. metoda posle na FM prikaz
 * 2. ak FM odpovie potvrdenim (ACK), metoda skonci
 * 3. inak sa precita chybovy kod a ten isty prikaz sa posle znova, max 3x
 * 4. ak ani po 3 pokusoch nie je z FM potvrdenie, metoda skonci s chybou
 */

public class LowLevelFMInterface {
   protected static Logger logger = Logger.getLogger(LowLevelFMInterface.class.toString());
   private SerialDriver serial;
   /**
    * Shared frame buffer, and also the lock every command takes. This keeps two threads from
    * mixing bytes in the buffer or on the serial line. Each command resets the buffer first.
    */
   private ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
   /**
    * Prepared images keyed by index. prepareGraphicHeader fills them and the loadGH methods read
    * them.
    */
   private Map<Integer, byte[]> graphicHeadersMMC = new HashMap<Integer, byte[]>(); 
   private Map<Integer, byte[]> graphicHeadersMMC1 = new HashMap<Integer, byte[]>();
   private Map<Integer, byte[]> graphicHeadersNV = new HashMap<Integer, byte[]>();   
   /**
    * Charset for free text such as names, descriptions, passwords and codes. Numbers and date
    * arguments use the platform default getBytes().
    */
   private String charsetName = "CP852";
   
   public LowLevelFMInterface(SerialDriver serial) {
      this.serial = serial;
      // Probes whether the runtime knows CP852. If it does not, text is sent as ASCII from here
      // on.
      try {
         "test string".getBytes(charsetName);
      } catch (UnsupportedEncodingException e) {
         charsetName = "ASCII";
         logger.log(Level.INFO, "CP852 not supported");
      }
   }

   public void openPort() throws Pegas06FMException {
      serial.openPort();
   }

   public void closePort() throws Pegas06FMException {
      serial.closePort();
   }

   public boolean isPortInitialized() {
      return serial.isInitialized();
   }

   public SerialDriver getSerialDriver () {
      return serial;
   }
   
   /**
    * Zaciatok paragonu
    * 
    * @param deviceNumber
    *           Number device where transaction is send.
    * @param rowNumber
    *           Paragon line number
    * @param saleType
    *           Sale type
    * @param communicationType
    *           Communication type
    * @param paragonType
    *           Paragon type
    * @param recapitulationType
    *           Recapitulation type
    * @param graphicHeader
    *           Graphic header
    * @throws Pegas06FMException
    */
   public void paragonBegin(int deviceNumber, int rowNumber, int saleType, int communicationType, int paragonType, int recapitulationType, int graphicHeader) throws Pegas06FMException {
       // Every command frame has the same shape: FS (0x1C), the device number as one byte, a
       // command byte, text fields each closed by NUL, and EOT. dataOut appends the checksum. The
       // device number must fit in a byte, because write keeps only its low 8 bits.
       synchronized (byteArray) {
         byteArray.reset();
         byteArray.write(0x1C); // <FS>
         byteArray.write(deviceNumber);
         byteArray.write(0x20); // <space>

         // Numbers go as decimal text, not binary: row 12 is sent as the bytes '1', '2', then NUL.
         byte[] bytes = ("" + rowNumber).getBytes();
         byteArray.write(bytes, 0, bytes.length);
         byteArray.write(0x00);

         bytes = ("" + saleType).getBytes();
         byteArray.write(bytes, 0, bytes.length);
         byteArray.write(0x00);
         bytes = ("" + communicationType).getBytes();
         byteArray.write(bytes, 0, bytes.length);
         byteArray.write(0x00);
         bytes = ("" + paragonType).getBytes();
         byteArray.write(bytes, 0, bytes.length);
         byteArray.write(0x00);
         bytes = ("" + recapitulationType).getBytes();
         byteArray.write(bytes, 0, bytes.length);
         byteArray.write(0x00);
         bytes = ("" + graphicHeader).getBytes();
         byteArray.write(bytes, 0, bytes.length);
         byteArray.write(0x00);

         byteArray.write(0x04); // <EOT>

         byte[] data = byteArray.toByteArray();
         dataOut(data);
      }
   }
   
   /**
    * Koniec paragonu
    * 
    * @param deviceNumber       Number device where transaction is send.
    * @param rowNumber          Paragon line number
    * @param graphicHeader      Graphic header
    * @throws Pegas06FMException
    */
   public void paragonEnd(int deviceNumber, int rowNumber, int graphicHeader) throws Pegas06FMException {
      synchronized (byteArray) {
         byteArray.reset();
         byteArray.write(0x1C); //  <FS>
         byteArray.write(deviceNumber);
         byteArray.write(0x22); // "
         
         byte[] bytes = ("" + rowNumber).getBytes();
         byteArray.write(bytes, 0, bytes.length);
         byteArray.write(0x00); 

         bytes = ("" + graphicHeader).getBytes();
         byteArray.write(bytes, 0, bytes.length);
         byteArray.write(0x00); 
         
         byteArray.write(0x04); // <EOT>
         
         byte[] data = byteArray.toByteArray();
         dataOut(data);
      }
   }

   /**
    * Otvorenie predajneho dna.
    *
    * @param deviceNumber Number device where transaction is send. 
    * @param saleMode Rezim predaja
    * @throws Pegas06FMException
    */
   public void sellingDayBegin(int deviceNumber, int saleMode) throws Pegas06FMException {
      synchronized (byteArray) {
         byteArray.reset();
         byteArray.write(0x1C); //  <FS>
         byteArray.write(deviceNumber);
         byteArray.write(0x29); // )
         
         byte[] bytes = ("" + saleMode).getBytes();
         byteArray.write(bytes,0,bytes.length);
         byteArray.write(0x00);
         byteArray.write(0x04); // <EOT>
         
         byte[] data = byteArray.toByteArray();
         dataOut(data);
      }
   }

   /**
    * Metoda zapise polozku predaja na paragon.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param rowNumber  Paragon line number
    * @param commodityName nazov produktu
    * @param totalPrice cena spolu
    * @param vat DPH
    * @param amount mnozstvo
    * @param unitPrice jednotkova cena
    * @param unit jednotka (prve 3 znaky)
    * @throws Pegas06FMException
    */
   public void itemSale(int deviceNumber, int rowNumber, String commodityName, double totalPrice, char vat, double amount, double unitPrice, String unit) throws Pegas06FMException {
      synchronized (byteArray) {
         try {
            byteArray.reset();
            byteArray.write(0x1C); //  <FS>
            byteArray.write(deviceNumber);
            byteArray.write(0x24); // $
            
            byte[] bytes = ("" + rowNumber).getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            // A null commodityName throws NullPointerException here, before anything is sent.
            bytes = commodityName.getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            // The double goes through its shortest decimal text before rounding. So 2.675 becomes
            // "2.675" and rounds half up to "2.68", where a BigDecimal built from the double
            // itself would give "2.67". NaN or an infinite value makes the constructor throw
            // NumberFormatException, which is not caught here.
            BigDecimal decimal = new BigDecimal(totalPrice + "");
            decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            bytes = decimal.toString().getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            // The VAT code is one byte, the low 8 bits of the char.
            byteArray.write(vat);
            byteArray.write(0x00);

            decimal = new BigDecimal(amount + "");
            // The quantity keeps 3 decimals: 1.5 is sent as "1.500".
            decimal = decimal.setScale(3, BigDecimal.ROUND_HALF_UP);
            bytes = decimal.toString().getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);

            decimal = new BigDecimal(unitPrice + "");
            decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            bytes = decimal.toString().getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);

            // The unit is padded or cut to exactly 3 characters: "kg" goes as "kg " and "litre" as
            // "lit". A null unit becomes "nul".
            bytes = ((unit + "   ").substring(0, 3)).getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            byteArray.write(0x04); // <EOT>
            
            byte[] data = byteArray.toByteArray();
            dataOut(data);
         } catch (UnsupportedEncodingException e) {}
      }
   }

   /**
    * Storno polozky.
    *
    * @param deviceNumber Number device where transaction is send.
    * @param rowNumber  Paragon line number
    * @param commodityName nazov produktu
    * @param totalPrice cena spolu
    * @param vat DPH
    * @param amount mnozstvo
    * @param unitPrice jednotkova cena
    * @param unit jednotka (prve 3 znaky)
    * @throws Pegas06FMException
    */
   public void itemVoid(int deviceNumber, int rowNumber, String commodityName, double totalPrice, char vat, double amount, double unitPrice, String unit) throws Pegas06FMException {
      // Same fields and formatting as itemSale, under command 0x25.
      synchronized (byteArray) {
         try {
            byteArray.reset();
            byteArray.write(0x1C); //  <FS>
            byteArray.write(deviceNumber);
            byteArray.write(0x25); // %
            
            byte[] bytes = ("" + rowNumber).getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            bytes = commodityName.getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            BigDecimal decimal = new BigDecimal(totalPrice + "");
            decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            bytes = decimal.toString().getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            byteArray.write(vat);
            byteArray.write(0x00);

            decimal = new BigDecimal(amount + "");
            decimal = decimal.setScale(3, BigDecimal.ROUND_HALF_UP);
            bytes = decimal.toString().getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            decimal = new BigDecimal(unitPrice + "");
            decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            bytes = decimal.toString().getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            bytes = ((unit + "   ").substring(0, 3)).getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            byteArray.write(0x04); // <EOT>
            
            byte[] data = byteArray.toByteArray();
            dataOut(data);
         } catch (UnsupportedEncodingException e) {}
      }
   }

   /**
    * Vratenie polozky.
    *
    * @param deviceNumber Number device where transaction is send.
    * @param rowNumber  Paragon line number
    * @param commodityName nazov produktu
    * @param totalPrice cena spolu
    * @param vat DPH
    * @param amount mnozstvo
    * @param unitPrice jednotkova cena
    * @param unit jednotka (prve 3 znaky)
    * @throws Pegas06FMException
    */
   public void itemReturn(int deviceNumber, int rowNumber, String commodityName, double totalPrice, char vat, double amount, double unitPrice, String unit) throws Pegas06FMException {
      // Same fields and formatting as itemSale, under command 0x28.
      synchronized (byteArray) {
         try {
            byteArray.reset();
            byteArray.write(0x1C); //  <FS>
            byteArray.write(deviceNumber);
            byteArray.write(0x28); // (
            
            byte[] bytes = ("" + rowNumber).getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            bytes = commodityName.getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            BigDecimal decimal = new BigDecimal(totalPrice + "");
            decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            bytes = decimal.toString().getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            byteArray.write(vat);
            byteArray.write(0x00);

            decimal = new BigDecimal(amount + "");
            decimal = decimal.setScale(3, BigDecimal.ROUND_HALF_UP);
            bytes = decimal.toString().getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            decimal = new BigDecimal(unitPrice + "");
            decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            bytes = decimal.toString().getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            bytes = ((unit + "   ").substring(0, 3)).getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            byteArray.write(0x04); // <EOT>
            
            byte[] data = byteArray.toByteArray();
            dataOut(data);
         } catch (UnsupportedEncodingException e) {}
      }
   }

   /**
    * Zlava k polozke.
    *
    * @param deviceNumber Number device where transaction is send.
    * @param rowNumber  Paragon line number
    * @param description popis
    * @param operationType druh operacie
    * @param discountValue hodnota zlavy
    * @param vat DPH, medzera znamena bez DPH
    * @throws Pegas06FMException
    */
   public void itemDiscount(int deviceNumber, int rowNumber, String description, int operationType, double discountValue, char vat) throws Pegas06FMException {
      synchronized (byteArray) {
         try {
            byteArray.reset();
            byteArray.write(0x1C); //  <FS>
            byteArray.write(deviceNumber);
            byteArray.write(0x26); // &
            
            byte[] bytes = ("" + rowNumber).getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            bytes = description.getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            bytes = ("" + operationType).getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);

            BigDecimal decimal = new BigDecimal(discountValue + "");
            decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            bytes = decimal.toString().getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            // A space means the VAT field is sent empty, as a lone NUL.
            if (vat != ' ') {
               byteArray.write(vat);
            }
            byteArray.write(0x00);
            
            byteArray.write(0x04); // <EOT>
            
            byte[] data = byteArray.toByteArray();
            dataOut(data);
         } catch (UnsupportedEncodingException e) {}
      }
   }

   /**
    * Medzisucet.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param rowNumber  Paragon line number
    * @param description popis medzisuctu
    * @param operationType druh operacie
    * @throws Pegas06FMException
    */
   public void subTotal(int deviceNumber, int rowNumber, String description, int operationType) throws Pegas06FMException {
      synchronized (byteArray) {
         try {
            byteArray.reset();
            byteArray.write(0x1C); //  <FS>
            byteArray.write(deviceNumber);
            byteArray.write(0x27); // '
            
            byte[] bytes = ("" + rowNumber).getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            bytes = description.getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            bytes = ("" + operationType).getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            byteArray.write(0x04); // <EOT>
            
            byte[] data = byteArray.toByteArray();
            dataOut(data);
         } catch (UnsupportedEncodingException e) {}
      }
   }

   /**
    * Zlava k medzisuctu.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param rowNumber  Paragon line number
    * @param description popis
    * @param operationType druh operacie
    * @param discountValue hodnota zlavy
    * @throws Pegas06FMException
    */
   public void subTotalDiscount(int deviceNumber, int rowNumber, String description, int operationType, double discountValue) throws Pegas06FMException {
      synchronized (byteArray) {
         try {
            byteArray.reset();
            byteArray.write(0x1C); //  <FS>
            byteArray.write(deviceNumber);
            byteArray.write(0x2C); // ,
            
            byte[] bytes = ("" + rowNumber).getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            bytes = description.getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            bytes = ("" + operationType).getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            BigDecimal decimal = new BigDecimal(discountValue + "");
            decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            bytes = decimal.toString().getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            byteArray.write(0x04); // <EOT>
            
            byte[] data = byteArray.toByteArray();
            dataOut(data);
         } catch (UnsupportedEncodingException e) {}
      }
   }

   /**
    * Nastavi escape sekvenciu.
    *
    * @param deviceNumber Number device where transaction is send.
    * @param sequence sekvencia
    * @throws Pegas06FMException
    */
   public void setEscapeSequence(int deviceNumber, String sequence) throws Pegas06FMException {
      synchronized (byteArray) {
         try {
            byteArray.reset();
            byteArray.write(0x1C); //  <FS>
            byteArray.write(deviceNumber);
            byteArray.write(0xC7);
            
            byte[] bytes = sequence.getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            byteArray.write(0x04); // <EOT>
            
            byte[] data = byteArray.toByteArray();
            dataOut(data);
         } catch (UnsupportedEncodingException e) {}
      }
   }
   
   /**
    * Nastavi typ platby.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param paymentTypeNumber typ platby
    * @param minCurrency minimalna suma
    * @param overPay
    * @throws Pegas06FMException 
    * @deprecated pouzite setPaymentType
    */
   @Deprecated
   public void setPeymentType(int deviceNumber, int paymentTypeNumber, double minCurrency, boolean overPay) throws Pegas06FMException {
	   // Forwards unchanged to setPaymentType, so both names send the same frame.
	   setPaymentType(deviceNumber, paymentTypeNumber, minCurrency, overPay);
   }
   
   /**
    * Nastavi typ platby.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param paymentTypeNumber typ platby
    * @param minCurrency minimalna suma
    * @param overPay ak je true, posiela sa 0, inak 1
    * @throws Pegas06FMException 
    */
   public void setPaymentType(int deviceNumber, int paymentTypeNumber, double minCurrency, boolean overPay) throws Pegas06FMException {
      synchronized (byteArray) {
         byteArray.reset();
         byteArray.write(0x1C); //  <FS>
         byteArray.write(deviceNumber);
         byteArray.write(0xBB);
         
         byte[] bytes = ("" + paymentTypeNumber).getBytes();
         byteArray.write(bytes,0,bytes.length);
         byteArray.write(0x00);

         BigDecimal decimal = new BigDecimal(minCurrency + "");
         // This uses HALF_DOWN, unlike the other amounts: 0.125 becomes "0.12", where HALF_UP
         // would give "0.13".
         decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_DOWN);
         bytes = decimal.toString().getBytes();
         byteArray.write(bytes,0,bytes.length);
         byteArray.write(0x00);

         // The flag is inverted on the wire: true sends "0" and false sends "1".
         if (overPay) {
            bytes = "0".getBytes();
         } else {
            bytes = "1".getBytes();
         }
         byteArray.write(bytes,0,bytes.length);
         byteArray.write(0x00);
         
         byteArray.write(0x04); // <EOT>
         
         byte[] data = byteArray.toByteArray();
         dataOut(data);
      }
   }

   /**
    * Platba.
    *
    * @param deviceNumber Number device where transaction is send.
    *
    * @param rowNumber  Paragon line number
    *
    * @param paymentNumber cislo platby
    *
    * @param total suma platby
    *
    * @param payedAmount zaplatena suma, alebo 0
    *
    * @param exchangeRate vymenny kurz, alebo 0
    *
    * @param description popis, doplneny alebo orezany na 10 znakov
    *
    * @throws Pegas06FMException
    */
   public void payment(int deviceNumber, int rowNumber, int paymentNumber, double total, double payedAmount, double exchangeRate, String description) throws Pegas06FMException {
      synchronized (byteArray) {
         try {
            byteArray.reset();
            byteArray.write(0x1C); //  <FS>
            byteArray.write(deviceNumber);
            byteArray.write(0x30); // 0
            
            byte[] bytes = ("" + rowNumber).getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);

            bytes = ("" + paymentNumber).getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);

            BigDecimal decimal = new BigDecimal(total + "");
            decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            bytes = decimal.toString().getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);

            // Zero is sent as a bare "0", not "0.00". -0.0 compares equal and goes the same way.
            if (payedAmount == 0D) {
               bytes = "0".getBytes();
            } else {
               decimal = new BigDecimal(payedAmount + "");
               decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
               bytes = decimal.toString().getBytes();
            }
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);

            if (exchangeRate == 0D) {
               bytes = "0".getBytes();
            } else {
               decimal = new BigDecimal(exchangeRate + "");
               // The exchange rate keeps 4 decimals: 26.5 goes as "26.5000".
               decimal = decimal.setScale(4, BigDecimal.ROUND_HALF_UP);
               bytes = decimal.toString().getBytes();
            }
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            // The description is padded or cut to exactly 10 characters: "Cash" becomes "Cash"
            // plus 6 spaces. A null description becomes "null" plus 6 spaces.
            bytes = (description + "          ").substring(0, 10).getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            byteArray.write(0x04); // <EOT>
            
            byte[] data = byteArray.toByteArray();
            dataOut(data);
         } catch (UnsupportedEncodingException e) {}
      }
   }

   /**
    * Platba; pred vymenny kurz sa posiela znak '+'.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param rowNumber  Paragon line number
    * @param paymentNumber cislo platby
    * @param total suma platby
    * @param payedAmount zaplatena suma, alebo 0
    * @param exchangeRate vymenny kurz, alebo 0
    * @param description popis, doplneny alebo orezany na 10 znakov
    * @throws Pegas06FMException
    */
   public void payment1(int deviceNumber, int rowNumber, int paymentNumber, double total, double payedAmount, double exchangeRate, String description) throws Pegas06FMException {
      synchronized (byteArray) {
         try {
            byteArray.reset();
            byteArray.write(0x1C); //  <FS>
            byteArray.write(deviceNumber);
            byteArray.write(0x30); // 0
            
            byte[] bytes = ("" + rowNumber).getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            bytes = ("" + paymentNumber).getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            BigDecimal decimal = new BigDecimal(total + "");
            decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            bytes = decimal.toString().getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            if (payedAmount == 0D) {
               bytes = "0".getBytes();
            } else {
               decimal = new BigDecimal(payedAmount + "");
               decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
               bytes = decimal.toString().getBytes();
            }
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            // payment1 differs from payment only here. '+' is written with no NUL after it, so it
            // becomes the first character of the exchange-rate field: "+0" or "+26.5000". Both
            // methods use command 0x30.
            bytes = ("+").getBytes();
            byteArray.write(bytes,0,bytes.length);
            
            if (exchangeRate == 0D) {
               bytes = "0".getBytes();
            } else {
               decimal = new BigDecimal(exchangeRate + "");
               decimal = decimal.setScale(4, BigDecimal.ROUND_HALF_UP);
               bytes = decimal.toString().getBytes();
            }
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            bytes = (description + "          ").substring(0, 10).getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            byteArray.write(0x04); // <EOT>
            
            byte[] data = byteArray.toByteArray();
            dataOut(data);
         } catch (UnsupportedEncodingException e) {}
      }
   }

   /**
    * Zrusenie paragonu.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param rowNumber  Paragon line number
    * @param description popis
    * @throws Pegas06FMException
    */
   public void destroyParagon(int deviceNumber, int rowNumber, String description) throws Pegas06FMException {
      synchronized (byteArray) {
         try {
            byteArray.reset();
            byteArray.write(0x1C); //  <FS>
            byteArray.write(deviceNumber);
            byteArray.write(0x2B); // +
            
            byte[] bytes = ("" + rowNumber).getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            // The "" + turns a null description into the text "null" instead of throwing.
            bytes = ("" + description).getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            byteArray.write(0x04); // <EOT>
            
            byte[] data = byteArray.toByteArray();
            dataOut(data);
         } catch (UnsupportedEncodingException e) {}
      }
   }

   /**
    * Opakovanie paragonu.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @throws Pegas06FMException
    */
   public void repeatParagon(int deviceNumber) throws Pegas06FMException {
      synchronized (byteArray) {
         byteArray.reset();
         byteArray.write(0x1C); //  <FS>
         byteArray.write(deviceNumber);
         byteArray.write(0x2A); // *
         byteArray.write(0x04); // <EOT>
         
         byte[] data = byteArray.toByteArray();
         dataOut(data);
      }
   }

   /**
    * Tlac oznamu.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param rowNumber  Paragon line number
    * @param text text
    * @throws Pegas06FMException
    */
   public void printAnnouncement(int deviceNumber, int rowNumber, String text) throws Pegas06FMException {
      synchronized (byteArray) {
         try {
            byteArray.reset();
            byteArray.write(0x1C); //  <FS>
            byteArray.write(deviceNumber);
            byteArray.write(0x31); // 1
            
            byte[] bytes = ("" + rowNumber).getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            bytes = ("" + text).getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            byteArray.write(0x04); // <EOT>
            
            byte[] data = byteArray.toByteArray();
            dataOut(data);
         } catch (UnsupportedEncodingException e) {}
      }
   }

   /**
    * Tlac oznamu (NF).
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param rowNumber  Paragon line number
    * @param text text
    * @throws Pegas06FMException
    */
   public void printAnnouncementNF(int deviceNumber, int rowNumber, String text) throws Pegas06FMException {
      synchronized (byteArray) {
         try {
            byteArray.reset();
            byteArray.write(0x1C); //  <FS>
            byteArray.write(deviceNumber);
            byteArray.write(0x32); // 2
            
            byte[] bytes = ("" + rowNumber).getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            bytes = ("" + text).getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            byteArray.write(0x04); // <EOT>
            
            byte[] data = byteArray.toByteArray();
            dataOut(data);
         } catch (UnsupportedEncodingException e) {}
      }
   }

   /**
    * Vypise text na displej.
    * 
    * @param deviceNumber Number device where transaction is send.
    * 
    * @param displayType typ displeja
    * @param escSequence escape sekvencia
    * @param text text
    * @throws Pegas06FMException
    */
   public void printDisplay(int deviceNumber, int displayType, String escSequence, String text) throws Pegas06FMException {
      synchronized (byteArray) {
         try {
            byteArray.reset();
            byteArray.write(0x1C); //  <FS>
            byteArray.write(deviceNumber);
            byteArray.write(0xC5);
            
            byte[] bytes = ("" + displayType).getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            bytes = ("" + escSequence).getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            bytes = ("" + text).getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            byteArray.write(0x04); // <EOT>
            
            byte[] data = byteArray.toByteArray();
            dataOut(data);
         } catch (UnsupportedEncodingException e) {}
      }
   }

   /**
    * Vymaze displej.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param displayType typ displeja
    * @param escSequence escape sekvencia
    * @throws Pegas06FMException
    */
   public void clearDisplay(int deviceNumber, int displayType, String escSequence) throws Pegas06FMException {
      synchronized (byteArray) {
         try {
            byteArray.reset();
            byteArray.write(0x1C); //  <FS>
            byteArray.write(deviceNumber);
            byteArray.write(0xC6);
            
            byte[] bytes = ("" + displayType).getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            bytes = ("" + escSequence).getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            byteArray.write(0x04); // <EOT>
            
            byte[] data = byteArray.toByteArray();
            dataOut(data);
         } catch (UnsupportedEncodingException e) {}
      }
   }

   /**
    * Nastavi text preline.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param description text
    * @throws Pegas06FMException
    */
   public void setPreline(int deviceNumber, String description) throws Pegas06FMException {
      synchronized (byteArray) {
         try {
            byteArray.reset();
            byteArray.write(0x1C); //  <FS>
            byteArray.write(deviceNumber);
            byteArray.write(0xC3);
            
            byte[] bytes = description.getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            byteArray.write(0x04); // <EOT>
            
            byte[] data = byteArray.toByteArray();
            dataOut(data);
         } catch (UnsupportedEncodingException e) {}
      }
   }

   /**
    * Nastavi text postline.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param description text
    * @throws Pegas06FMException
    */
   public void setPostline(int deviceNumber, String description) throws Pegas06FMException {
      synchronized (byteArray) {
         try {
            byteArray.reset();
            byteArray.write(0x1C); //  <FS>
            byteArray.write(deviceNumber);
            byteArray.write(0xC4);
            
            byte[] bytes = description.getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            byteArray.write(0x04); // <EOT>
            
            byte[] data = byteArray.toByteArray();
            dataOut(data);
         } catch (UnsupportedEncodingException e) {}
      }
   }

   /**
    * Fiskalizacia.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param password heslo
    * @param dkp dkp
    * @throws Pegas06FMException
    */
   public void fiscalization(int deviceNumber, String password, String dkp) throws Pegas06FMException {
      synchronized (byteArray) {
         try {
            byteArray.reset();
            byteArray.write(0x1C); //  <FS>
            byteArray.write(deviceNumber);
            byteArray.write(0xB0);
            
            byte[] bytes = password.getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            bytes = dkp.getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            byteArray.write(0x04); // <EOT>
            
            byte[] data = byteArray.toByteArray();
            dataOut(data);
         } catch (UnsupportedEncodingException e) {}
      }
   }

   /**
    * Nastavi datum a cas.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param date datum a cas
    * @throws Pegas06FMException
    */
   public void setDateTime(int deviceNumber, String date) throws Pegas06FMException {
      synchronized (byteArray) {
         try {
            byteArray.reset();
            byteArray.write(0x1C); //  <FS>
            byteArray.write(deviceNumber);
            byteArray.write(0xBF);
            
            byte[] bytes = date.getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            byteArray.write(0x04); // <EOT>
            
            byte[] data = byteArray.toByteArray();
            dataOut(data);
         } catch (UnsupportedEncodingException e) {}
      }
   }

   /**
    * Nastavi sadzbu DPH.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param password heslo
    * @param vat DPH
    * @param vatValue hodnota, posiela sa cela cast
    * @param reverseConstant reverse constant, posiela sa len ak nie je zaporna
    * @throws Pegas06FMException
    */
   public void setVAT(int deviceNumber, String password, char vat, double vatValue, double reverseConstant) throws Pegas06FMException {
      synchronized (byteArray) {
         try {
            byteArray.reset();
            byteArray.write(0x1C); //  <FS>
            byteArray.write(deviceNumber);
            byteArray.write(0xBE);
            
            byte[] bytes = password.getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            byteArray.write(vat);
            byteArray.write(0x00);
            
            // The rate is cut toward zero, not rounded: 19.9 is sent as "19".
            bytes = (((int) vatValue) + "").getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            // A negative reverse constant leaves its field empty. Otherwise Double.toString is
            // used as is: 0.5 goes as "0.5" and 0.0001 as "1.0E-4".
            if (reverseConstant >= 0) {
               bytes = (reverseConstant + "").getBytes();
               byteArray.write(bytes,0,bytes.length);
            }
            byteArray.write(0x00);
            
            byteArray.write(0x04); // <EOT>
            
            byte[] data = byteArray.toByteArray();
            dataOut(data);
         } catch (UnsupportedEncodingException e) {}
      }
   }

   /**
    * Nastavi parameter.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param password heslo
    * @param paramNumber cislo parametra
    * @param paramValue hodnota
    * @throws Pegas06FMException
    */
   public void setParameter(int deviceNumber, String password, int paramNumber, int paramValue) throws Pegas06FMException {
      synchronized (byteArray) {
         try {
            byteArray.reset();
            byteArray.write(0x1C); //  <FS>
            byteArray.write(deviceNumber);
            byteArray.write(0xBD);
            
            byte[] bytes = password.getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            bytes = ("" + paramNumber).getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            bytes = ("" + paramValue).getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            byteArray.write(0x04); // <EOT>
            
            byte[] data = byteArray.toByteArray();
            dataOut(data);
         } catch (UnsupportedEncodingException e) {}
      }
   }

   /**
    * Nastavi ICO.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param password heslo
    * @param ico ICO
    * @throws Pegas06FMException
    */
   public void setICO(int deviceNumber, String password, String ico) throws Pegas06FMException {
      synchronized (byteArray) {
         try {
            byteArray.reset();
            byteArray.write(0x1C); //  <FS>
            byteArray.write(deviceNumber);
            byteArray.write(0xBA);
            
            byte[] bytes = password.getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            bytes = ico.getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            byteArray.write(0x04); // <EOT>
            
            byte[] data = byteArray.toByteArray();
            dataOut(data);
         } catch (UnsupportedEncodingException e) {}
      }
   }

   /**
    * Nastavi DIC.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param password heslo
    * @param dic DIC
    * @throws Pegas06FMException
    */
   public void setDIC(int deviceNumber, String password, String dic) throws Pegas06FMException {
      synchronized (byteArray) {
         try {
            byteArray.reset();
            byteArray.write(0x1C); //  <FS>
            byteArray.write(deviceNumber);
            byteArray.write(0xB9);
            
            byte[] bytes = password.getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            bytes = dic.getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            byteArray.write(0x04); // <EOT>
            
            byte[] data = byteArray.toByteArray();
            dataOut(data);
         } catch (UnsupportedEncodingException e) {}
      }
   }

   /**
    * Nastavi riadok hlavicky.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param password heslo
    * @param rowNumber cislo riadku
    * @param text text riadku
    * @throws Pegas06FMException
    */
   public void setHeader(int deviceNumber, String password, int rowNumber, String text) throws Pegas06FMException {
      synchronized (byteArray) {
         try {
            byteArray.reset();
            byteArray.write(0x1C); //  <FS>
            byteArray.write(deviceNumber);
            byteArray.write(0xBC);
            
            byte[] bytes = password.getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            bytes = ("" + rowNumber).getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            bytes = text.getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            byteArray.write(0x04); // <EOT>
            
            byte[] data = byteArray.toByteArray();
            dataOut(data);
         } catch (UnsupportedEncodingException e) {}
      }
   }

   /**
    * Nastavi doplnkovu hlavicku.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param text text hlavicky
    * @throws Pegas06FMException
    */
   public void setAdditionalHeader(int deviceNumber, String text) throws Pegas06FMException {
      synchronized (byteArray) {
         try {
            byteArray.reset();
            byteArray.write(0x1C); //  <FS>
            byteArray.write(deviceNumber);
            byteArray.write(0xC1);
            
            byte[] bytes = text.getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            byteArray.write(0x04); // <EOT>
            
            byte[] data = byteArray.toByteArray();
            dataOut(data);
         } catch (UnsupportedEncodingException e) {}
      }
   }

   /**
    * Nastavi doplnkovu patu.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param text text paty
    * @throws Pegas06FMException
    */
   public void setAdditionalFooter(int deviceNumber, String text) throws Pegas06FMException {
      synchronized (byteArray) {
         try {
            byteArray.reset();
            byteArray.write(0x1C); //  <FS>
            byteArray.write(deviceNumber);
            byteArray.write(0xC2);
            
            byte[] bytes = text.getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            byteArray.write(0x04); // <EOT>
            
            byte[] data = byteArray.toByteArray();
            dataOut(data);
         } catch (UnsupportedEncodingException e) {}
      }
   }

   /**
    * Nastavi kurz eura.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param exchangeRate kurz
    * @throws Pegas06FMException
    */
   public void setEuroExchangeRate(int deviceNumber, double exchangeRate) throws Pegas06FMException {
      synchronized (byteArray) {
         byteArray.reset();
         byteArray.write(0x1C); //  <FS>
         byteArray.write(deviceNumber);
         byteArray.write(0xB2);
         
         byte[] bytes;
         BigDecimal decimal = new BigDecimal(exchangeRate + "");
         if (decimal.equals(BigDecimal.ZERO)) {
            bytes = "0".getBytes();
         } else {
            decimal = decimal.setScale(4, BigDecimal.ROUND_HALF_UP);
            bytes = decimal.toString().getBytes();
         }
         byteArray.write(bytes,0,bytes.length);
         byteArray.write(0x00);
         
         byteArray.write(0x04); // <EOT>
         
         byte[] data = byteArray.toByteArray();
         dataOut(data);
      }
   }

   /**
    * Nahra graficku hlavicku MMC pripravenu metodou prepareGraphicHeader.
    * Ak hlavicka nie je pripravena, posle sa 4 nulove bajty.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param imageNumber cislo obrazku
    * @param leftSpacing lavy okraj
    * @throws Pegas06FMException
    */
   public void loadGHMMC(int deviceNumber, int imageNumber, int leftSpacing) throws Pegas06FMException {
      // Sends the command frame, then the prepared MMC image for imageNumber as blocks closed with
      // 0x03. The image is looked up by the imageIndex given to prepareGraphicHeader. If nothing
      // was prepared for that number, 4 zero bytes go instead: the 4-byte size prefix with both
      // sizes zero and no pixels.
      synchronized (byteArray) {
         byteArray.reset();
         byteArray.write(0x1C); //  <FS>
         byteArray.write(deviceNumber);
         byteArray.write(0xD0);
         
         byte[] bytes = ("" + imageNumber).getBytes();
         byteArray.write(bytes,0,bytes.length);
         byteArray.write(0x00);
         
         bytes = ("" + leftSpacing).getBytes();
         byteArray.write(bytes,0,bytes.length);
         byteArray.write(0x00);
         
         byteArray.write(0x04); // <EOT>
         
         byte[] data = byteArray.toByteArray();
         dataOut(data);

         if (graphicHeadersMMC.get(imageNumber) == null){
           blockOut(new byte[4], true);
         } else {
            blockOut(graphicHeadersMMC.get(imageNumber), true);
         }
      }
   }
   
   /**
    * Nahra graficku hlavicku MMC1 pripravenu metodou prepareGraphicHeader.
    * Ak hlavicka nie je pripravena, posle sa 4 nulove bajty.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param imageNumber cislo obrazku
    * @param leftSpacing lavy okraj
    * @throws Pegas06FMException
    */
   public void loadGHMMC1(int deviceNumber, int imageNumber, int leftSpacing) throws Pegas06FMException {
      // Same as loadGHMMC, with command 0xD2 and the MMC1 layout.
      synchronized (byteArray) {
         byteArray.reset();
         byteArray.write(0x1C); //  <FS>
         byteArray.write(deviceNumber);
         byteArray.write(0xD2);
         
         byte[] bytes = ("" + imageNumber).getBytes();
         byteArray.write(bytes,0,bytes.length);
         byteArray.write(0x00);
         
         bytes = ("" + leftSpacing).getBytes();
         byteArray.write(bytes,0,bytes.length);
         byteArray.write(0x00);
         
         byteArray.write(0x04); // <EOT>
         
         byte[] data = byteArray.toByteArray();
         dataOut(data);

         if (graphicHeadersMMC1.get(imageNumber) == null){
            blockOut(new byte[4], true);
          } else {
             blockOut(graphicHeadersMMC1.get(imageNumber), true);
          }
      }
   }

   /**
    * Nahra graficke hlavicky NV 1 az imageCount pripravene metodou prepareGraphicHeader.
    * Za nepripravenu hlavicku sa posle 4 nulove bajty.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param imageCount pocet obrazkov
    * @param leftSpacing1 lavy okraj obrazku 1, posiela sa dvojmiestne
    * @param leftSpacing2 lavy okraj obrazku 2, posiela sa dvojmiestne
    * @param leftSpacing3 lavy okraj obrazku 3, posiela sa dvojmiestne
    * @param leftSpacing4 lavy okraj obrazku 4, posiela sa dvojmiestne
    * @param leftSpacing5 lavy okraj obrazku 5, posiela sa dvojmiestne
    * @param leftSpacing6 lavy okraj obrazku 6, posiela sa dvojmiestne
    * @throws Pegas06FMException
    */
   public void loadGHNV(int deviceNumber, int imageCount, int leftSpacing1, int leftSpacing2, int leftSpacing3, int leftSpacing4, int leftSpacing5, int leftSpacing6) throws Pegas06FMException {
      // Images 1..imageCount are taken from graphicHeadersNV. The array has slots 0..6 and slot 0
      // is never used. An imageCount above 6 throws ArrayIndexOutOfBoundsException before anything
      // is sent. An imageCount of 0 or less sends the command with no image blocks.
      synchronized (byteArray) {
         byte[][] imageStreams = new byte[7][];
         for (int imageNumber = 1; imageNumber <= imageCount; imageNumber++) {
            if (graphicHeadersNV.get(imageNumber) == null){
               imageStreams[imageNumber] = new byte [4];
            } else {
               imageStreams[imageNumber] = graphicHeadersNV.get(imageNumber);
            }
         }
         
         byteArray.reset();
         byteArray.write(0x1C); //  <FS>
         byteArray.write(deviceNumber);
         byteArray.write(0xD1);
         
         byte[] bytes = ("" + imageCount).getBytes();
         byteArray.write(bytes,0,bytes.length);
         byteArray.write(0x00);
         
         // All six margins are always sent, whatever imageCount is. Each is padded to two digits,
         // they are written back to back, and one NUL follows the last. Example: 5, 12, 0, 0, 0, 0
         // give "051200000000". Only values 0..99 keep the two-digit width: 100 gives three
         // characters and -5 gives "0-5".
         if (leftSpacing1 < 10) {
            bytes = ("0" + leftSpacing1).getBytes();
         } else {
            bytes = ("" + leftSpacing1).getBytes();
         }
         byteArray.write(bytes,0,bytes.length);

         if (leftSpacing2 < 10) {
            bytes = ("0" + leftSpacing2).getBytes();
         } else {
            bytes = ("" + leftSpacing2).getBytes();
         }
         byteArray.write(bytes,0,bytes.length);

         if (leftSpacing3 < 10) {
            bytes = ("0" + leftSpacing3).getBytes();
         } else {
            bytes = ("" + leftSpacing3).getBytes();
         }
         byteArray.write(bytes,0,bytes.length);

         if (leftSpacing4 < 10) {
            bytes = ("0" + leftSpacing4).getBytes();
         } else {
            bytes = ("" + leftSpacing4).getBytes();
         }
         byteArray.write(bytes,0,bytes.length);

         if (leftSpacing5 < 10) {
            bytes = ("0" + leftSpacing5).getBytes();
         } else {
            bytes = ("" + leftSpacing5).getBytes();
         }
         byteArray.write(bytes,0,bytes.length);

         if (leftSpacing6 < 10) {
            bytes = ("0" + leftSpacing6).getBytes();
         } else {
            bytes = ("" + leftSpacing6).getBytes();
         }
         byteArray.write(bytes,0,bytes.length);
         byteArray.write(0x00);
         
         byteArray.write(0x04); // <EOT>
         
         byte[] data = byteArray.toByteArray();
         dataOut(data);

         for (int imageNumber = 1; imageNumber <= imageCount; imageNumber++) {
            // Only the last image ends with 0x03. Earlier images end their final block with 0x17,
            // so the whole series is one transfer.
            if (imageNumber == imageCount) {
              blockOut(imageStreams[imageNumber], true);
            } else {
              blockOut(imageStreams[imageNumber], false);
            }
         }
      }
   }
   
   /**
    * Z monochromatickeho BMP obrazku pripravi graficke hlavicky pre MMC, MMC1 a NV.
    * 
    * @param imageIndex  Image index
    * @param imageData  data BMP suboru
    * @throws Pegas06FMException ak obrazok nie je monochromaticky
    */
   public void prepareGraphicHeader(int imageIndex, byte[] imageData) throws Pegas06FMException {
      // Converts a 1-bit BMP into three printer layouts. They are stored under imageIndex in
      // graphicHeadersMMC, graphicHeadersMMC1 and graphicHeadersNV, replacing older entries. Each
      // layout starts with 4 bytes: two size bytes, each followed by a zero byte. A pixel whose
      // value in data is 0 becomes a set bit, and padding beyond the picture is always a clear
      // bit. Bits are packed most significant first.
      BMPLoader.BitmapHeader bh = new BMPLoader.BitmapHeader ();
      int pos = bh.read(imageData);

      // Kontrola, ci je to monochromaticky obrazok
      if (bh.nbitcount != 1) {
         // Only 1 bit per pixel is accepted. Anything else stops here, before any map is touched.
         throw new Pegas06FMException(-10104);
      }
      
      byte[][] data = BMPLoader.readMap1(imageData, bh, pos);
      
      ByteArrayOutputStream fullImageData = new ByteArrayOutputStream();
      // MMC layout: rows of horizontal bytes. The header is bytes per row, 0, height plus 7, 0.
      // For 20 x 10 pixels that is 3, 0, 17, 0, then 16 rows of 3 bytes, 52 bytes in all.
      // ByteArrayOutputStream.write keeps only the low 8 bits, so each size byte comes through
      // unchanged only below 256.
      fullImageData.write((bh.nwidth + 7) / 8);
      fullImageData.write(0);
      fullImageData.write(bh.nheight + 7);
      fullImageData.write(0);
      // Rows past the picture height, up to the next multiple of 8, are sent as zero bytes.
      for (int y = 0; y < ((bh.nheight + 7) / 8) * 8; y++) {
         for (int x = 0; x < bh.nwidth; x += 8) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 8; i++) {
               if ((x + i < bh.nwidth) && (y < bh.nheight) && (data[y][x + i] == 0)) {
                  b.append("1");
               } else {
                  b.append("0");
               }
            }
            // Parsing 8 binary digits yields 0..255, and the first digit is the leftmost pixel.
            // Example: "10100000" writes 0xA0.
            fullImageData.write(Integer.parseInt(b.toString(), 2));
         }
      }
      graphicHeadersMMC.put(imageIndex, fullImageData.toByteArray());
      
      fullImageData = new ByteArrayOutputStream();
      // MMC1 layout: 8-row bands, each a run of one byte per column, with the top pixel in the
      // highest bit. The header is width in pixels, 0, number of bands, 0. For 20 x 10 that is 20,
      // 0, 2, 0, then 2 bands of 20 bytes, 44 bytes in all. The width byte wraps for widths of 256
      // pixels and more.
      fullImageData.write(bh.nwidth);
      fullImageData.write(0);
      fullImageData.write((bh.nheight + 7) / 8);
      fullImageData.write(0);
      for (int y = 0; y < bh.nheight; y += 8) {
         for (int x = 0; x < bh.nwidth; x++) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 8; i++) {
               if ((y + i < bh.nheight) && (x < bh.nwidth) && (data[y + i][x] == 0)) {
                  b.append("1");
               } else {
                  b.append("0");
               }
            }
            // Example: dots in rows 0 and 2 of a band's column give "10100000", which is 0xA0.
            fullImageData.write(Integer.parseInt(b.toString(), 2));
         }
      }
      graphicHeadersMMC1.put(imageIndex, fullImageData.toByteArray());

      fullImageData = new ByteArrayOutputStream();
      // NV layout: column by column, each column a run of band bytes. The width is padded to a
      // multiple of 8 with empty columns. The header is bytes per row, 0, number of bands, 0. For
      // 20 x 10 that is 3, 0, 2, 0, then 24 columns of 2 bytes, 52 bytes in all.
      fullImageData.write((bh.nwidth + 7) / 8);
      fullImageData.write(0);
      fullImageData.write((bh.nheight + 7) / 8);
      fullImageData.write(0);
      for (int x = 0; x < ((bh.nwidth + 7) / 8) * 8; x++) {
         for (int y = 0; y < bh.nheight; y += 8) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 8; i++) {
               if ((x < bh.nwidth) && (y + i < bh.nheight) && (data[y + i][x] == 0)) {
                  b.append("1");
               } else {
                  b.append("0");
               }
            }
            fullImageData.write(Integer.parseInt(b.toString(), 2));
         }
      }
      graphicHeadersNV.put(imageIndex, fullImageData.toByteArray());
      
   }
   
   /**
    * Tlac reportu.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param reportType druh reportu
    * @param reportNumber cislo reportu
    * @throws Pegas06FMException
    */
   public void printReport(int deviceNumber, char reportType, int reportNumber) throws Pegas06FMException {
      synchronized (byteArray) {
         byteArray.reset();
         byteArray.write(0x1C); //  <FS>
         byteArray.write(deviceNumber);
         byteArray.write(0x50); // P
         
         byte[] bytes = ("" + reportType).getBytes();
         byteArray.write(bytes,0,bytes.length);
         byteArray.write(0x00);
         
         bytes = ("" + reportNumber).getBytes();
         byteArray.write(bytes,0,bytes.length);
         byteArray.write(0x00);
         
         byteArray.write(0x04); // <EOT>
         
         byte[] data = byteArray.toByteArray();
         dataOut(data);
      }
   }
   
   /**
    * Tlac zurnalu.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param journalType druh zurnalu
    * @param journalNumber cislo zurnalu
    * @throws Pegas06FMException
    */
   public void printJournal(int deviceNumber, char journalType, int journalNumber) throws Pegas06FMException {
      synchronized (byteArray) {
         byteArray.reset();
         byteArray.write(0x1C); //  <FS>
         byteArray.write(deviceNumber);
         byteArray.write(0x51); // Q
         
         byte[] bytes = ("" + journalType).getBytes();
         byteArray.write(bytes,0,bytes.length);
         byteArray.write(0x00);
         
         bytes = ("" + journalNumber).getBytes();
         byteArray.write(bytes,0,bytes.length);
         byteArray.write(0x00);
         
         byteArray.write(0x04); // <EOT>
         
         byte[] data = byteArray.toByteArray();
         dataOut(data);
      }
   }
   
   /**
    * Tlac strukturovaneho zurnalu podla datumu.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param journalType druh zurnalu
    * @param dateFrom datum od
    * @param dateTo datum do
    * @throws Pegas06FMException
    */
   public void printStructJournalD(int deviceNumber, char journalType, String dateFrom, String dateTo) throws Pegas06FMException {
      synchronized (byteArray) {
         byteArray.reset();
         byteArray.write(0x1C); //  <FS>
         byteArray.write(deviceNumber);
         byteArray.write(0x57); // W
         
         byte[] bytes = ("" + journalType).getBytes();
         byteArray.write(bytes,0,bytes.length);
         byteArray.write(0x00);
         
         bytes = ("" + dateFrom).getBytes();
         byteArray.write(bytes,0,bytes.length);
         byteArray.write(0x00);
         
         bytes = ("" + dateTo).getBytes();
         byteArray.write(bytes,0,bytes.length);
         byteArray.write(0x00);
         
         byteArray.write(0x04); // <EOT>
         
         byte[] data = byteArray.toByteArray();
         dataOut(data);
      }
   }
   
   /**
    * Tlac strukturovaneho zurnalu podla cisla.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param numberFrom cislo od, posiela sa stvormiestne
    * @param numberTo cislo do, posiela sa stvormiestne
    * @throws Pegas06FMException
    */
   public void printStructJournalN(int deviceNumber, int numberFrom, int numberTo) throws Pegas06FMException {
      synchronized (byteArray) {
         byteArray.reset();
         byteArray.write(0x1C); //  <FS>
         byteArray.write(deviceNumber);
         byteArray.write(0x58); // X
         
         // Each number is padded to at least 4 digits: 7 becomes "0007", 12345 stays "12345", and
         // -5 becomes "00-5".
         byte[] bytes = String.format("%1$4d", numberFrom).replace(' ', '0').getBytes();
         byteArray.write(bytes,0,bytes.length);
         byteArray.write(0x00);
         
         bytes = String.format("%1$4d", numberTo).replace(' ', '0').getBytes();
         byteArray.write(bytes,0,bytes.length);
         byteArray.write(0x00);
         
         byteArray.write(0x04); // <EOT>
         
         byte[] data = byteArray.toByteArray();
         dataOut(data);
      }
   }
   
   /**
    * Tlac strukturovaneho zurnalu podla serioveho cisla paragonu.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param paragonSn seriove cislo paragonu
    * @throws Pegas06FMException
    */
   public void printStructJournalSN(int deviceNumber, String paragonSn) throws Pegas06FMException {
      synchronized (byteArray) {
         byteArray.reset();
         byteArray.write(0x1C); //  <FS>
         byteArray.write(deviceNumber);
         byteArray.write(0x59); // Y
         
         byte[] bytes = ("" + paragonSn).getBytes();
         byteArray.write(bytes,0,bytes.length);
         byteArray.write(0x00);
         
         byteArray.write(0x04); // <EOT>
         
         byte[] data = byteArray.toByteArray();
         dataOut(data);
      }
   }

   /**
    * Tlac rocnej uzavierky.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param password heslo
    * @throws Pegas06FMException
    */
   public void printYearlyClosure(int deviceNumber, String password) throws Pegas06FMException {
      synchronized (byteArray) {
         try {
            byteArray.reset();
            byteArray.write(0x1C); //  <FS>
            byteArray.write(deviceNumber);
            byteArray.write(0x52); // R
            
            byte[] bytes = password.getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            byteArray.write(0x04); // <EOT>
            
            byte[] data = byteArray.toByteArray();
            dataOut(data);
         } catch (UnsupportedEncodingException e) {}
      }
   }

   /**
    * Vrati hodnotu premennej; posledne dva znaky odpovede sa odrezu.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param variableCode kod premennej
    * @return hodnota premennej
    * @throws Pegas06FMException
    */
   public String getVariable(int deviceNumber, String variableCode) throws Pegas06FMException {
      synchronized (byteArray) {
         try {
            byteArray.reset();
            byteArray.write(0x1C); //  <FS>
            byteArray.write(deviceNumber);
            byteArray.write(0x92);
            
            byte[] bytes = variableCode.getBytes(charsetName);
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            byteArray.write(0x04); // <EOT>
            
            byte[] data = byteArray.toByteArray();
            StringBuilder returnValue = blockGet(data, charsetName);
            // The last two characters of the reply are dropped. A reply shorter than two
            // characters makes substring throw StringIndexOutOfBoundsException.
            return returnValue.substring(0, returnValue.length() - 2);
         } catch (UnsupportedEncodingException e) {
            // Returned only if charsetName cannot encode the variable code.
            return "";
         }
      }
   }
   
   /**
    * Vrati zurnal.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param journalType druh zurnalu
    * @param journalNumber cislo zurnalu
    * @return zurnal
    * @throws Pegas06FMException
    */
   public String getJournal (int deviceNumber, char journalType, int journalNumber) throws Pegas06FMException {
      synchronized (byteArray) {
         byteArray.reset();
         byteArray.write(0x1C); //  <FS>
         byteArray.write(deviceNumber);
         // getJournal and saveJournalToFile share command 0x9F and differ only in where the reply
         // goes.
         byteArray.write(0x9F);
         
         byte[] bytes = ("" + journalType).getBytes();
         byteArray.write(bytes,0,bytes.length);
         byteArray.write(0x00);
         
         bytes = ("" + journalNumber).getBytes();
         byteArray.write(bytes,0,bytes.length);
         byteArray.write(0x00);
         
         byteArray.write(0x04); // <EOT>
         
         byte[] data = byteArray.toByteArray();
         return blockGet(data, charsetName).toString();
      }
   }
   
   /**
    * Vrati strukturovany zurnal podla datumu.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param journalType druh zurnalu
    * @param dateFrom datum od
    * @param dateTo datum do
    * @return zurnal
    * @throws Pegas06FMException
    */
   public String getStructJournalD(int deviceNumber, char journalType, String dateFrom, String dateTo) throws Pegas06FMException {
      synchronized (byteArray) {
         byteArray.reset();
         byteArray.write(0x1C); //  <FS>
         byteArray.write(deviceNumber);
         byteArray.write(0x97);
         
         byte[] bytes = ("" + journalType).getBytes();
         byteArray.write(bytes,0,bytes.length);
         byteArray.write(0x00);
         
         bytes = ("" + dateFrom).getBytes();
         byteArray.write(bytes,0,bytes.length);
         byteArray.write(0x00);
         
         bytes = ("" + dateTo).getBytes();
         byteArray.write(bytes,0,bytes.length);
         byteArray.write(0x00);
         
         byteArray.write(0x04); // <EOT>
         
         byte[] data = byteArray.toByteArray();
         return blockGet(data, charsetName).toString();
      }
   }
   
   /**
    * Vrati strukturovany zurnal podla cisla.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param numberFrom cislo od, posiela sa stvormiestne
    * @param numberTo cislo do, posiela sa stvormiestne
    * @return zurnal
    * @throws Pegas06FMException
    */
   public String getStructJournalN(int deviceNumber, int numberFrom, int numberTo) throws Pegas06FMException {
      synchronized (byteArray) {
         byteArray.reset();
         byteArray.write(0x1C); //  <FS>
         byteArray.write(deviceNumber);
         byteArray.write(0x98);
         
         // Same padding as printStructJournalN.
         byte[] bytes = String.format("%1$4d", numberFrom).replace(' ', '0').getBytes();
         byteArray.write(bytes,0,bytes.length);
         byteArray.write(0x00);
         
         bytes = String.format("%1$4d", numberTo).replace(' ', '0').getBytes();
         byteArray.write(bytes,0,bytes.length);
         byteArray.write(0x00);
         
         byteArray.write(0x04); // <EOT>
         
         byte[] data = byteArray.toByteArray();
         return blockGet(data, charsetName).toString();
      }
   }
   
   /**
    * Vrati strukturovany zurnal podla serioveho cisla paragonu.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param paragonSn seriove cislo paragonu
    * @return zurnal
    * @throws Pegas06FMException
    */
   public String getStructJournalSN (int deviceNumber, String paragonSn) throws Pegas06FMException {
      synchronized (byteArray) {
         byteArray.reset();
         byteArray.write(0x1C); //  <FS>
         byteArray.write(deviceNumber);
         byteArray.write(0x99);
         
         byte[] bytes = ("" + paragonSn).getBytes();
         byteArray.write(bytes,0,bytes.length);
         byteArray.write(0x00);
         
         byteArray.write(0x04); // <EOT>
         
         byte[] data = byteArray.toByteArray();
         return blockGet(data, charsetName).toString();
      }
   }
   
   /**
    * Ulozi zurnal do suboru.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @param journalType druh zurnalu
    * @param journalNumber cislo zurnalu
    * @param journalFile cesta k suboru
    * @throws Pegas06FMException 
    */
   public void saveJournalToFile(int deviceNumber, char journalType, int journalNumber, String journalFile) throws Pegas06FMException {
      synchronized (byteArray) {
         try {
            // The file is created or emptied before the device is asked, so a failed query leaves
            // it empty or partly written. A path that cannot be opened gives -10200, and other I/O
            // errors give -10201.
            FileOutputStream fos = new FileOutputStream(journalFile);
            byteArray.reset();
            byteArray.write(0x1C); //  <FS>
            byteArray.write(deviceNumber);
            byteArray.write(0x9F);
            
            byte[] bytes = ("" + journalType).getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            bytes = ("" + journalNumber).getBytes();
            byteArray.write(bytes,0,bytes.length);
            byteArray.write(0x00);
            
            byteArray.write(0x04); // <EOT>
            
            byte[] data = byteArray.toByteArray();
            try {
               saveBlockToFile(data, charsetName, fos);
               fos.flush();
            } finally {
               fos.close();
            }
         } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new Pegas06FMException(-10200);
         } catch (IOException e) {
            e.printStackTrace();
            throw new Pegas06FMException(-10201);
         }
      }
   }
   
   /**
    * Vrati posledny paragon.
    * 
    * @param deviceNumber Number device where transaction is send.
    * @return posledny paragon
    * @throws Pegas06FMException
    */
   public String getLastParagon (int deviceNumber) throws Pegas06FMException {
      synchronized (byteArray) {
         byteArray.reset();
         byteArray.write(0x1C); //  <FS>
         byteArray.write(deviceNumber);
         byteArray.write(0x93);
         byteArray.write(0x04); // <EOT>
         
         byte[] data = byteArray.toByteArray();
         return blockGet(data, charsetName).toString(); 
      }
   }
   
   /**
    * Posle na FM lubovolne data.
    * 
    * @param data data na odoslanie
    * @throws Pegas06FMException
    */
   public void sendUnspecifiedData(byte[] data) throws Pegas06FMException {
      synchronized (byteArray) {
         // data must already be a complete frame from FS to EOT, because only the checksum is
         // added. The lock keeps it from mixing with other commands.
         dataOut(data);
      }
   }

   /**
    * The checksum is the XOR of every byte, starting from 0. For the frame 0x1C 0x01 0x2A 0x04 it
    * is 0x1C^0x01=0x1D, ^0x2A=0x37, ^0x04=0x33. An empty array gives 0.
    */
   private byte generCRC(byte[] data) {
      byte xorByte = 0;
      for (int i = 0; i < data.length; i++) {
         xorByte ^= data[i];
      }
      return xorByte;
   }
   
   /**
    * Same XOR checksum, applied to a received block: ':' and the length byte before the data, and
    * the end byte after it. It covers the same four parts that blockOut puts into sentenceData, so
    * both directions agree.
    */
   private byte generCRC(byte firstByte, byte secondByte, byte[] bytes, byte lastByte) {
      byte xorByte = 0;
      xorByte ^= firstByte;
      xorByte ^= secondByte;
      for (int i = 0; i < bytes.length; i++) {
         xorByte ^= bytes[i];

      }
      xorByte ^= lastByte;
      return xorByte;
   }

   /**
    * Sends one command frame and waits for a one-byte reply. 0x06 means the command was accepted.
    * Any other reply is followed by one more byte holding the device error code. The frame goes
    * out at most 3 times, and after the third refusal the last error code is thrown.
    * Pegas06FMException passes through unchanged, and any other failure on the line becomes code
    * -10000.
    */
   private void dataOut(byte[] data) throws Pegas06FMException {
       byte error = 0;
       // The checksum is computed once and sent as a separate byte after the frame on every try.
       byte crc = generCRC(data);
       try {
          for (short tryCounter = 0; tryCounter < 3; tryCounter++) {
            serial.send(data);
            serial.send(crc);
    
            if (serial.read() == 0x6) {
              return;
            } else {
               // error holds the byte as read, so codes from 0x80 up are negative here.
               error = serial.read();
            }
          }
       } catch (Pegas06FMException e) {
          throw e;
       } catch (Exception e) {
          e.printStackTrace();
          throw new Pegas06FMException(-10000);
       }
       throw new Pegas06FMException(error);
    }
   
   /**
    * Sends a payload in blocks of at most 256 bytes. Each block is ':' (0x3A), one byte holding
    * the length minus one, the data, and an end byte. The end byte is 0x03 on the last block when
    * endOfText is true, and 0x17 otherwise. Example: 600 bytes go as blocks of 256, 256 and 88
    * bytes, with length bytes 0xFF, 0xFF and 0x57. An empty payload sends nothing at all.
    */
   private void blockOut(byte[] data, boolean endOfText)
      throws Pegas06FMException {

      byte error = 0;
      int startPos = 0;
      int endPos = 0;
      ByteArrayOutputStream dataStream = new ByteArrayOutputStream();

      try {
         while (startPos < data.length) {
            endPos = startPos + 256;
            if (data.length < endPos) { 
               endPos = data.length; 
            }
            int length = endPos - startPos;

            dataStream.reset();
            dataStream.write(0x3A);
            // The length is stored minus one so that a full 256-byte block fits in one byte as
            // 0xFF. A block is never empty, so 0x00 means one byte.
            dataStream.write((byte)(length - 1));
            for (int i = 0; i < length; i++){
               dataStream.write(data[startPos + i]);
            }
            // With endOfText false even the last block ends with 0x17. This lets loadGHNV chain
            // several images and close only the last one with 0x03.
            if (endOfText && (endPos == data.length)){ 
               dataStream.write(0x3);
            } else { 
               dataStream.write(0x17); 
            }

            byte[] sentenceData = dataStream.toByteArray();
            // The checksum covers the ':' and length bytes too, not only the data.
            byte crc = generCRC(sentenceData);

            short tryCounter;
            for (tryCounter = 0; tryCounter < 3; tryCounter++) {
               serial.send(sentenceData);
               serial.send(crc);

               byte state = serial.read();
               // 0x06 moves on to the next block. 0x03 or 0x04 from the device ends the whole
               // transfer at once, and the remaining blocks are not sent. Any other byte is
               // followed by an error code, and the same block is sent again.
               if (state == 0x6) {
                  // All right - data is transfered well
                  break;
               } else if (state == 0x3) {
                  // Koniec prenosu
                  return;
               } else if (state == 0x04) {
                  // Ukonci prenos
                  return;
               } else {
                  // bad CRC - it needs to start again.
                  error = serial.read();
               }

            }
            // Three refused tries on one block stop the transfer. Blocks that were already
            // accepted are not resent.
            if (tryCounter >= 3) { 
               throw new Pegas06FMException(error);
            }
            startPos = endPos;
         }
      } catch (Exception e) {
         e.printStackTrace();
         throw new Pegas06FMException(-10000);
      }
   }
      
      /**
       * Sends a query frame and reads the text reply. Each try skips incoming bytes until it sees
       * a block start ':', EOT (0x04) or NAK (0x15). On ':' blockGetRow takes over and reads every
       * block of the reply. On NAK an error byte follows and the query is sent again, at most 3
       * times in all.
       */
      private StringBuilder blockGet (byte[] data, String charsetName)
         throws Pegas06FMException {
         byte error = 0;
         StringBuilder result = new StringBuilder();

         byte crc = generCRC(data);
         try {
            short tryCounter;
            for (tryCounter = 0; tryCounter < 3; tryCounter++) {
               // The 50 ms pause comes before the send on every try, including the first.
               Thread.sleep(50);
               serial.send(data);
               serial.send(crc);
               byte state = serial.read();
               while ((state !=  ':' ) && (state != 0x4)  && (state != 0x15) ) {
                  // Preskoci vsetko az po zaciatok bloku, EOT alebo NAK
                  state = serial.read();
               }
               if (state == ':') {
                  // Citanie odpovede
                  result.append(blockGetRow(charsetName));
                        return result;
               } else if (state == 4) {
                  throw new Pegas06FMException(4);
               } else if (state == 0x15) {
                  // bad BCC
                  error = serial.read();
               } else {
                  // This is worse problem...
                  System.out.println("Odpoved na potvrdenie prijatia bloku: " + state);
                  throw new Pegas06FMException(-10002);
               }
            }
            throw new Pegas06FMException(error);
         } catch (Pegas06FMException e) {
            throw e;
         } catch (Exception e) {
            e.printStackTrace();
            throw new Pegas06FMException(-10000);
         }
      }

      /**
       * Reads one reply block after its ':' has been consumed, then follows the chain of blocks.
       * The block holds length byte plus one data bytes, so 0xFF reads 256 bytes and 0x00 reads 1.
       * A block ending in 0x17 is acknowledged with 0x06, and bytes are then skipped until the
       * next ':' or EOT. A block ending in 0x03 is answered with 0x03 and closes the reply. Each
       * further block adds one level of recursion.
       */
      private String blockGetRow(String charsetName) throws Pegas06FMException {
         try {
            StringBuilder result = new StringBuilder();
            short tryCounter;
            for (tryCounter = 0; tryCounter < 3; tryCounter++) {
               // Text from a rejected copy of the block is dropped before the resent copy is read.
               result = new StringBuilder();
               byte dataLength = serial.read();
               // & 0xFF turns the signed length byte into 0..255 before adding one. Without it,
               // lengths from 0x80 up would give a negative array size.
               byte[] block = new byte[(int)(dataLength &0xFF) + 1];
               for (int i = 0; i < block.length; i++) {
                  block[i] = serial.read();
               }
               byte endBlock = serial.read();
               byte crc = serial.read();
               if (generCRC((byte)':', dataLength, block, endBlock) == crc) {
                  // Each block is decoded on its own with charsetName. CP852 and ASCII are
                  // single-byte charsets, so a block boundary never cuts a character in two.
                  result.append(new String(block, charsetName));
                  if (endBlock == 0x17) {
                     // Koniec bloku
                     serial.send((byte) 0x6);
                     byte state = serial.read();
                     while ((state != ':') && (state != 0x4)) {
                        state = serial.read();
                     }
                     if (state == ':') {
                        // Citanie dalsieho bloku
                        result.append(blockGetRow(charsetName));
                        return result.toString();
                     } else if (state == 0x4) {
                           throw new Pegas06FMException(4);
                     } else {
                        // This is worse problem...
                        System.out.println("Odpoved na potvrdenie prijatia bloku: " + state);
                        throw new Pegas06FMException(-10002);
                     }
                  } else if (endBlock == 0x3) {
                     // Koniec prenosu
                     serial.send((byte) 0x3);
                      return result.toString();
                  } else { 
                     // bad value in block control char
                     System.out.println("Odpoved na potvrdenie prijatia bloku: " + endBlock);
                  }
               }
               // Bad CRC or bad block control char - try to get line again
               logger.log(Level.WARNING,"Bad BCC from FM - Trying again ");
               // A bad checksum, or an end byte that is neither 0x17 nor 0x03, is answered with
               // NAK (0x15). The device must then start the same block again with ':', otherwise
               // reading stops. Three bad copies end the read.
               serial.send((byte) 0x15);

               byte state = serial.read();
               if (state != ':') {
                  if (state == 0x4) {
                        throw new Pegas06FMException(4);
                  } else {
                     throw new Pegas06FMException(-10002);
                  }
               }
            }
            // There is no hope
            throw new Pegas06FMException(-10002);
         } catch (Exception e) {
            e.printStackTrace();
            throw new Pegas06FMException(-10000);
         }
      }
      
      /**
       * Same exchange as blockGet, but without the 50 ms pause and without skipping bytes. The
       * first reply byte must already be ':', EOT or NAK, and any other byte ends with -10002.
       */
      private void saveBlockToFile(byte[] data, String charsetName, FileOutputStream fos) throws Pegas06FMException {

       byte error = 0;
       byte crc = generCRC(data);
       try {
          short tryCounter;
          for (tryCounter = 0; tryCounter < 3; tryCounter++) {
            serial.send(data);
            serial.send(crc);
            byte state = serial.read();
            if (state == ':') {
              // Citanie odpovede
              saveBlockRowToFile(charsetName, fos);
              return;
            } else if (state == 4) {
              throw new Pegas06FMException(4);
            } else if (state == 0x15) {
              // bad BCC
               error = serial.read();
            } else {
              throw new Pegas06FMException(-10002);
            }
          }
          throw new Pegas06FMException(error);
       } catch (Pegas06FMException e) {
          throw e;
       } catch (Exception e) {
          e.printStackTrace();
          throw new Pegas06FMException(-10000);
       }
      }

      /**
       * Writes the reply blocks to fos instead of collecting them. Unlike blockGetRow, an unknown
       * end byte stops at once instead of asking for the block again. After an acknowledged 0x17
       * block, the very next byte must be ':'.
       */
      private void saveBlockRowToFile(String charsetName, FileOutputStream fos) throws Pegas06FMException {

       try {
          short tryCounter;
          for (tryCounter = 0; tryCounter < 3; tryCounter++) {
            byte dataLength = serial.read();
            byte[] block = new byte[(int)(dataLength &0xFF) + 1];
            for (int i = 0; i < block.length; i++) {
              block[i] = serial.read();
            }
            byte endBlock = serial.read();

            byte crc = serial.read();
            if (generCRC((byte)':', dataLength, block, endBlock) == crc) {
              // The block is decoded with charsetName and re-encoded with the platform default
              // charset, so the file ends up in the default encoding.
              fos.write(new String(block, charsetName).getBytes());

              if (endBlock == 0x17) {
                // Koniec bloku
                serial.send((byte) 0x6);
                byte state = serial.read();
                if (state == ':') {
                  // Citanie dalsieho bloku
                  saveBlockRowToFile(charsetName, fos);
                  return;
                } else if (state == 0x4) {
                  throw new Pegas06FMException(4);
                } else {
                  throw new Pegas06FMException(-10002);
                }
              } else if (endBlock == 0x3) {
                // Koniec prenosu
                serial.send((byte) 0x3);
                 return;
              } else {
                throw new Pegas06FMException(-10002);
              }
            } else {
              // Bad CRC - try to get line again
              logger.log(Level.WARNING,"Bad BCC from FM - Trying again ");
              serial.send((byte) 0x15);

              byte state = serial.read();
              if (state != ':') {
                 if (state == 0x4) {
                   throw new Pegas06FMException(4);
                 } else {
                   throw new Pegas06FMException(-10002);
                 }
              }
            }
          }
          // There is no hope
          throw new Pegas06FMException(-10002);
         } catch (Exception e) {
            e.printStackTrace();
            throw new Pegas06FMException(-10000);
         }
      }
      
      /**
       * Main method of program.
       *
       * @param args command line arguments (ignored)
       */
      public static void main (String[] args) {
         byte maxValue = 0x7F;
         SerialDriver serial = new SerialDriver("COM5", 57600, 1);
         // Prints every byte in both directions as decimal, hex and character. The & 0xFF shows
         // bytes from 0x80 up as 128..255 instead of negative values.
         SerialCommunicationMirror mirror = new SerialCommunicationMirror(){
            @Override
            public void byteRead(byte b) {
               Integer i = ((int)b) & 0xFF;
               System.out.println("read: \t" + i + '\t' + Integer.toHexString(i) + '\t' + (char)i.intValue());
            }
            @Override
            public void byteWritten(byte b) {
               Integer i = ((int)b) & 0xFF;
               System.out.println("write: \t" + i + '\t' + Integer.toHexString(i) + '\t' + (char)i.intValue());
            }
         };
         serial.addMirror(mirror);
         try {
            serial.openPort();
            LowLevelFMInterface fm = new LowLevelFMInterface(serial);
            System.out.print("Fiscalisation: ");
            fm.fiscalization(1, "PASSWORD", "0123456789");
            System.out.println(" ... Ok!");
            // The port is closed on every path, including both error paths below.
            serial.closePort();
         } catch (Pegas06FMException e) {
            e.printStackTrace();
            serial.closePort();
            System.out.println("Error: " + e.getErrorCode());
         } catch (Exception e1) {
            e1.printStackTrace();
            serial.closePort();
         }
      }
   }
