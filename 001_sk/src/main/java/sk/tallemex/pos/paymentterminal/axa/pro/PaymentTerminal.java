/*
 * Drives a card payment terminal over a serial line for two operations, an X or Z closure and a
 * sale, and keeps the port settings in an XML file. The constructor loads the settings, falling
 * back to defaults when the file can't be read, and opens the port; if opening throws, the object
 * stays uninitialized and both operations return error states without touching the device. Each
 * operation builds one request frame in the shared byteArray under its lock, sends it through
 * dataOut, which waits for an acknowledge byte, and reads the reply through dataIn, which checks
 * the frame and answers ACK or NAK. The reply payload is split on the file separator and its
 * tagged fields are parsed into a return value.
 */
package sk.tallemex.pos.paymentterminal.axa.pro;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.paymentterminal.ClosureReturnValue;
import sk.tallemex.pos.paymentterminal.SellingReturnValue;
import sk.tallemex.pos.paymentterminal.axa.pro.setup.ConfigBean;
import sk.tallemex.pos.paymentterminal.axa.pro.setup.ConfigController;
import sk.tallemex.utils.MsgUtils;

public class PaymentTerminal extends sk.tallemex.pos.paymentterminal.PaymentTerminal
{

     // ==========================================================================
     // CONSTANTS
     // ==========================================================================

     static Logger logger = Logger.getLogger (PaymentTerminal.class.toString());
 
     /**
      * Read and written under a "configuration" directory relative to the working directory by
      * loadSetup, saveSetup and runSetup.
      */
     public static final String CONFIGURATION_FILE_NAME = "axa_pro.config";

     /**
      * initTerminal compares the stored parity setting with these names, ignoring case; any other
      * text means no parity.
      */
     public static final String PARITY_ODD   = "odd";
     public static final String PARITY_EVEN  = "even";
     public static final String PARITY_MARK  = "mark";
     public static final String PARITY_SPACE = "space";
     public static final String PARITY_NONE  = "none";

     /**
      * Attempts that dataOut and dataIn each make before giving up with an exception.
      */
     private static final short NUMBER_OF_COMMUNICATION_TO_ERROR = 3;

     // protocol constants
     private static final int COMMUNICATION_SOH              = 0x01;
     /**
      * Closes every request and reply frame; dataIn rejects a reply whose byte after the payload
      * is anything else.
      */
     private static final int COMMUNICATION_ETB              = 0x17;
     /**
      * dataOut returns once it reads this byte after sending a frame, and dataIn sends it after a
      * frame whose checksum matches.
      */
     private static final int ACKNOWLEDGE_CHARACTER          = 0x06;
     /**
      * Sent by dataIn when a received frame's checksum doesn't match, before it reads the frame
      * again.
      */
     private static final int NEGATIVE_ACKNOWLEDGE_CHARACTER = 0x15;
     /**
      * Separates payload fields; each reply field starts with a one-letter tag that the parsing
      * loops switch on.
      */
     private static final int FILE_SEPARATOR                 = 0x1C;

     // ==========================================================================
     // MEMBERS
     // ==========================================================================
     
     private Setup setup = new Setup();
     
     /**
      * Created and opened only in initTerminal, so it is usable only while initialized is true.
      */
     private SerialDriver serial;
     /**
      * Set only by the constructor; while false, closure and selling answer with an error state
      * and dispose doesn't close the port.
      */
     private boolean initialized = false;
     /**
      * Request buffer shared by closure and selling; each holds its lock for the whole build, send
      * and receive, so concurrent calls exchange frames with the terminal one at a time.
      */
     private ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
     

     // ==========================================================================
     // CONSTRUCTORS
     // ==========================================================================

     public PaymentTerminal()
     {
          try
          {
               // loadSetup catches its own errors, so only a failure in initTerminal reaches the
               // catch below.
               loadSetup();
               initTerminal();
               initialized = true;
          }
          catch (Exception e)
          {
               initialized = false;
          }
     }
    
     @Override
     public ClosureReturnValue closure(char type)
     { 
          // Asks for an X or Z closure and parses the reply field tagged 'm'; any other type, a
          // reply without that field, or any exception in the exchange or parsing yields an error
          // state with the message.
          if ( ! initialized ) return ClosureReturnValue.createErrorState("AXA PRO not initialized"); 
          try
          {
               // Build output buffer.
               synchronized (byteArray) {
            	   byteArray.reset();
            	   byteArray.write(COMMUNICATION_SOH);
            	   byte bytes[] = "0".getBytes();         // Message no.
            	   byteArray.write(bytes, 0, bytes.length);
            	   // The length "0005" counts the 2-character closure code and the 3-character POS
            	   // written next, not SOH, ETB or the checksum.
            	   bytes = "0005".getBytes();            // Message length.
            	   byteArray.write(bytes, 0, bytes.length);
            	   if ( type == 'X' ) bytes = "10".getBytes(); // X closure.
            	   else if ( type == 'Z' ) bytes = "11".getBytes(); // Z closure.
            	   else throw new Exception ("Bad Parameter");
            	   byteArray.write(bytes, 0, bytes.length);
            	   bytes = "999".getBytes();             // POS.
            	   byteArray.write(bytes, 0, bytes.length);
            	   byteArray.write(COMMUNICATION_ETB);
            	   
            	   // Send data.
            	   byte []outputBytes = byteArray.toByteArray();
            	   // dataOut appends the checksum and resends until the terminal acknowledges or
            	   // three attempts fail, throwing in that case.
            	   dataOut(outputBytes);
            	   
            	   // Receive data.
            	   StringBuilder data = new StringBuilder();
                   // The returned raw frame isn't needed here; the payload text is what dataIn put
                   // into data.
                   outputBytes = dataIn(data);
                   String m[] = data.toString().split(String.valueOf((char) FILE_SEPARATOR));
                   for ( int i=0; i<m.length; i++ )
                   {
                	   // After the 'm' tag come four groups, each a 4-digit integer followed by a
                	   // 19-digit integer that is divided by 100; for example, a group "0003" then
                	   // "0000000000000012550" gives 3 and 125.50.
                	   if ( m[i].charAt(0) == 'm' )
                	   {
                		   return ClosureReturnValue.create(Integer.parseInt(m[i].substring(1, 5)), 
                				                            new sk.tallemex.math.Number(Integer.parseInt(m[i].substring(5, 24))).divide(sk.tallemex.math.Number.HUNDRED),
                				                            Integer.parseInt(m[i].substring(24, 28)),
                				                            new sk.tallemex.math.Number(Integer.parseInt(m[i].substring(28, 47))).divide(sk.tallemex.math.Number.HUNDRED),
                				                            Integer.parseInt(m[i].substring(47, 51)),
                				                            new sk.tallemex.math.Number(Integer.parseInt(m[i].substring(51, 70))).divide(sk.tallemex.math.Number.HUNDRED),
                				                            Integer.parseInt(m[i].substring(70, 74)),
                				                            new sk.tallemex.math.Number(Integer.parseInt(m[i].substring(74, 93))).divide(sk.tallemex.math.Number.HUNDRED));                		   		
                	   }
                   }
                   // Reached only when no reply field starts with 'm'.
                   return ClosureReturnValue.createErrorState("???");
               }
          }
          catch (Exception e)
          {
        	  return ClosureReturnValue.createErrorState(e.getMessage());
          }  
     }

     @Override
     public SellingReturnValue selling(sk.tallemex.math.Number price, String varSymbol)
     { 
          // Sends a sale of price with varSymbol and reads tags 'A' (terminal id), 'F'
          // (authorization code) and 'q' (card data) from the reply; absent tags leave empty
          // strings, false and zeros.
          if ( ! initialized ) return SellingReturnValue.createErrorState("AXA PRO not initialized"); 
          try
          {
        	   // Build output buffer.
               synchronized (byteArray) {
            	   byteArray.reset();
            	   byteArray.write(COMMUNICATION_SOH);
            	   byte bytes[] = "0".getBytes();  // Message no.
            	   byteArray.write(bytes, 0, bytes.length);

            	   StringBuilder m = new StringBuilder();
            	   m.append((char) FILE_SEPARATOR);
            	   // The price goes out multiplied by 100, in the text form Number gives, directly
            	   // after the tag 'B'.
            	   m.append("B"+String.valueOf(price.multiply(sk.tallemex.math.Number.HUNDRED)));
            	   m.append((char) FILE_SEPARATOR);
            	   // varSymbol follows the second separator unchanged, so its length feeds
            	   // straight into the length field below.
            	   m.append(varSymbol);
            	   
            	   // Left-pads the length of the 2-character code, the 3-character POS and the
            	   // payload with zeros to four characters, so 9 becomes "0009". The pattern keeps
            	   // at most four characters.
            	   bytes = String.format("%1$4.4s", ""+(m.length()+5)).replace(" ", "0").getBytes(); // Message length.
            	   // For instance, if m is a separator, "B1250", a separator and "123", its length
            	   // 10 plus 5 gives "0015".
            	   byteArray.write(bytes, 0, bytes.length);

            	   // The 2-character code counted in the +5 above; closure puts "10" or "11" in
            	   // the same position.
            	   bytes = "00".getBytes();
            	   byteArray.write(bytes, 0, bytes.length);

            	   bytes = "999".getBytes();        // POS.
            	   byteArray.write(bytes, 0, bytes.length);

            	   bytes = m.toString().getBytes();             // Data.
            	   byteArray.write(bytes, 0, bytes.length);
            	   
            	   byteArray.write(COMMUNICATION_ETB);
            	   
            	   // Send data.
            	   byte []outputBytes = byteArray.toByteArray();
            	   dataOut(outputBytes);
            	   
            	   // Receive data.
            	   StringBuilder data = new StringBuilder();
                   // The reply's payload text lands in data; the returned raw frame is unused.
                   outputBytes = dataIn(data);

                   String m2[] = data.toString().split(String.valueOf((char) FILE_SEPARATOR));
                   String terminalId = "";
                   String authorizationCode = "";
                   String cardNumber = "";
                   boolean addedManually = false;
                   int validYear = 0;
                   int validMonth = 0;
                   for ( int i=0; i<m2.length; i++ )
                   {
                	   if ( m2[i].charAt(0) == 'A' ) terminalId = m2[i].substring(1);
                	   else if ( m2[i].charAt(0) == 'F' ) authorizationCode = m2[i].substring(1);
                	   else if ( m2[i].charAt(0) == 'q') 
                	   {
                		   // The second character decides addedManually: ';' sets false, 'M' sets
                		   // true, and any other character leaves the earlier value.
                		   if ( m2[i].charAt(1) == ';' ) addedManually = false;
                		   else if ( m2[i].charAt(1) == 'M' ) addedManually = true;

                		   // The card number runs from the third character up to the first '=';
                		   // after it, the first two digits become validYear and the next two
                		   // validMonth, so "q;1234=2903" gives card "1234", year 29 and month 3.
                		   cardNumber =m2[i].substring(2, m2[i].indexOf("="));

                		   String valid =m2[i].substring(m2[i].indexOf("=") + 1);

                		   validYear = Integer.parseInt(valid.substring(0, 2));
                		   validMonth = Integer.parseInt(valid.substring(2, 4));
                	   }
                   }
                   // Note the argument order: month is passed before year.
                   return SellingReturnValue.create(terminalId, authorizationCode, cardNumber, addedManually, validMonth, validYear);
               }
          }
          catch (Exception e)
          {
        	  return SellingReturnValue.createErrorState(e.getMessage());
          }  
     }
          
     @Override
     public void dispose() throws Exception 
     {
          // The port exists only after a successful constructor, so it is closed only in that
          // case.
          if ( initialized ) {
        	   serial.closePort();
          }
     }

     // ==========================================================================
     // TERMINAL COMMUNICATION
     // ==========================================================================					 		

     private void initTerminal() throws Exception
     {
    	 // Maps the text settings to SerialDriver codes, then creates and opens the port.
    	 int parity;
    	                               
    	 if ( setup.getParity().equalsIgnoreCase(PARITY_ODD) ) parity = SerialDriver.PARITY_ODD;
    	 else if ( setup.getParity().equalsIgnoreCase(PARITY_EVEN) ) parity = SerialDriver.PARITY_EVEN;
    	 else if ( setup.getParity().equalsIgnoreCase(PARITY_MARK) ) parity = SerialDriver.PARITY_MARK;
    	 else if ( setup.getParity().equalsIgnoreCase(PARITY_SPACE) ) parity = SerialDriver.PARITY_SPACE;
    	 else parity = SerialDriver.PARITY_NONE;

    	 int stopbit;
    	 // Stop bits are compared exactly; 2.0 and 1.5 are exact in float, and every other value
    	 // means one stop bit.
    	 if ( setup.getStopBit() == 2.0f ) stopbit = SerialDriver.STOPBITS_2;
    	 else if ( setup.getStopBit() == 1.5 ) stopbit = SerialDriver.STOPBITS_1_5;
    	 else stopbit = SerialDriver.STOPBITS_1;

    	 int databit;
    	 // Any data-bit count other than 7 means 8.
    	 if ( setup.getDataBits() == 7 ) databit = SerialDriver.DATABITS_7;
    	 else databit = SerialDriver.DATABITS_8;

    	 // The port name is uppercased, so "com3" is opened as "COM3".
    	 serial = new SerialDriver (setup.getComPort().toUpperCase(), setup.getBaudRate(), parity, stopbit, databit);

    	 try
    	 {
    		 // A failure to open is logged and rethrown, so the constructor leaves the terminal
    		 // not initialized.
    		 serial.openPort();
    	 }
    	 catch ( Exception e )
    	 {
    		 logger.log (Level.SEVERE, e.getMessage(), e);
    		 throw e;
    	 }
     }

     
     /**
      * Each attempt sends the frame and then its one-byte XOR checksum, covering SOH through ETB,
      * and returns if the next byte read is ACK; otherwise one more byte is read and the frame is
      * resent, and after three attempts the last byte read is reported in the exception.
      */
     private void dataOut(byte data[]) throws Exception
     {
    	 byte crc = this.generCRC(data);	

    	 short tryCounter = 0; // Try to send output bytes 3 times.
    	 byte receiveByte = 0;
    	 try
    	 {
    		 while (true)
    		 {
    			 serial.send(data);	
    			 serial.send(crc);
    			 
    			 if ( (receiveByte = serial.read()) == ACKNOWLEDGE_CHARACTER ) return;
    			 // After a non-ACK answer, one further byte is consumed before the next attempt.
    			 receiveByte = serial.read();
    			 if ( ++tryCounter == NUMBER_OF_COMMUNICATION_TO_ERROR ) break;
    		 }
    	 }
    	 catch ( Exception e )
    	 {
    		 e.printStackTrace();
    		 throw e;
    	 }    
    	 throw new Exception ("AXA PRO error: "+receiveByte);
     }

     /**
      * Reads one frame: SOH, one message-number byte, four ASCII digits giving the payload length,
      * that many payload bytes, ETB and a checksum byte; payload characters go into data, which is
      * cleared on every attempt, and the full frame including checksum is returned.
      */
     private byte[] dataIn(StringBuilder data) throws Exception
     {
    	 byte receiveByte = 0;
    	 ByteArrayOutputStream inputBytes = new ByteArrayOutputStream();    	 
    	 StringBuilder txtLength;
    	 try
    	 {
    		 byte crc;
    		 short tryCounter = 0;
    		 while (true)
    		 {
    			 inputBytes.reset();
    			 data.setLength(0);
    			 // A wrong start byte throws at once, without a NAK or a retry.
    			 if ( serial.read() != COMMUNICATION_SOH ) 
    				 throw new Exception ("AXA PRO: input stream error");

    			 inputBytes.write(COMMUNICATION_SOH);
    			 inputBytes.write(serial.read()); // message no.
    			 txtLength = new StringBuilder();
    			 for ( int i=0; i<4; i++ ) txtLength.append((char) serial.read());
    			 inputBytes.write(txtLength.toString().getBytes());

    			 // A length field that isn't four digits makes parseInt throw, which propagates to
    			 // the caller; "0015" reads 15 payload bytes.
    			 int length = Integer.parseInt(txtLength.toString());
    			 for ( int i = 0; i < length; i++ )
    			 {
    				byte b;
    				inputBytes.write(b = serial.read());
    				data.append((char) b);
    			 }
 
    			 if ( serial.read() != COMMUNICATION_ETB )
    				 throw new Exception ("AXA PRO: input stream error");
    			 inputBytes.write(COMMUNICATION_ETB);

    			 // The checksum is recomputed over SOH through ETB, the same span dataOut covers
    			 // when sending.
    			 if ( (crc = serial.read()) == this.generCRC(inputBytes.toByteArray()))
    			 {
    				inputBytes.write(crc);
        			// Bytes successfully received! Send ACK.
        			serial.send((char) ACKNOWLEDGE_CHARACTER);
            		return inputBytes.toByteArray();
    			 }
    			 serial.send((char) NEGATIVE_ACKNOWLEDGE_CHARACTER);
    			 // Three mismatched checksums in a row end the loop and throw below.
    			 if ( ++tryCounter == NUMBER_OF_COMMUNICATION_TO_ERROR ) break;
    		 }
    	 }
    	 catch ( Exception e )
    	 {
    		 e.printStackTrace();
    		 throw e;
    	 }    
    	 throw new Exception ("AXA PRO error: "+receiveByte);
     }
     
     // ==========================================================================
     // UTILS
     // ==========================================================================

     private byte generCRC(byte buffer[])
     {
     	 // XOR of every byte; an empty array gives 0, and bytes 0x01, 0x30 and 0x17 give 0x31 then
     	 // 0x26.
     	 byte xor = 0;
     	 for (int i = 0; i < buffer.length; i++) xor ^= buffer[i];
     	 return xor;
     }
     
     @Override
 	 public void loadSetup() {
 		// Defaults are assigned first, so when the file is missing or unreadable the settings stay
 		// COM1, 9600, none, 1 and 8; the failure is only logged.
 		setup = new Setup();
 		try {
 			setup = Setup.load(new FileInputStream("configuration"
 					+ File.separator + CONFIGURATION_FILE_NAME));
 		} catch (Exception e) {
 			e.printStackTrace();
			logger.log(Level.INFO, e.getMessage());
 		}
 	 }

 	 @Override
 	 public void saveSetup() {
 		// Errors are printed and logged, not reported to the caller; the open port is not
 		// reconfigured.
 		try {
 			setup.save(new FileOutputStream("configuration" + File.separator
 					+ CONFIGURATION_FILE_NAME));
 		} catch (Exception e) {
 			e.printStackTrace();
			logger.log(Level.INFO, e.getMessage());
 		}
 	 }

 	 @Override
 	 public boolean runSetup() {
 		// Copies the settings into a ConfigBean, shows the dialog, and on confirmation copies them
 		// back and saves; true only when the dialog was confirmed and the save succeeded.
 		// initTerminal isn't called here, so the open port keeps its old settings.
 		ConfigBean bean = new ConfigBean();
 		bean.setBaudRate(setup.getBaudRate());
 		// substring(3) drops the first three characters, so "COM4" becomes 4; a name not in that
 		// form makes parseInt throw, which isn't caught here.
 		bean.setComPort(Integer.parseInt(setup.getComPort().substring(3)));
 		bean.setDataBits(setup.getDataBits());
 		bean.setParity(setup.getParity());
 		bean.setStopBit(setup.getStopBit());
 		ConfigController cc = new ConfigController(bean, null);
 		if (cc.runDialog() == true) {
 			setup.setBaudRate(bean.getBaudRate());
 			// The port number from the dialog is turned back into the "COM<n>" form initTerminal
 			// opens.
 			setup.setComPort("COM" + bean.getComPort());
 			setup.setDataBits(bean.getDataBits());
 			setup.setParity(bean.getParity());
 			setup.setStopBit(bean.getStopBit());
 			try {
 				setup.save(new FileOutputStream("configuration" + File.separator
 						+ CONFIGURATION_FILE_NAME));
 				return true;
 			} catch (Exception e) {
 				e.printStackTrace();
 				MsgUtils.error(e.getMessage());
 				return false;
 			}
 		} else
 			return false;
 	}

}
