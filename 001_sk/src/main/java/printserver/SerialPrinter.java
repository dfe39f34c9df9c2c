/*
 * Prints a numbered order ticket on a serial printer through SerialDriver. The constructor settles
 * the charset once, and init opens the port on the first printDocument call. printDocument then
 * sends, in order: pre escape bytes, feed lines, a zero-padded counter header, one line per
 * document item, cut feed lines, a fixed byte sequence and post escape bytes. close releases the
 * port if one was created.
 */
package printserver;

import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import printserver.helper.XmlDocument;

public class SerialPrinter extends Printer {

    public static final String TYPE = "SERIAL";
    static Logger logger = Logger.getLogger(SerialPrinter.class.toString());
    private SerialDriver serial = null;
    private printserver.setup.SerialPrinter printerSetup;
    private String charsetName = "none";

    
    /**
     * The code page is tried on a test string. A null or unsupported name falls back to "none",
     * which SerialDriver sends as converted US-ASCII text.
     */
    public SerialPrinter(printserver.setup.SerialPrinter setup) {
        this.printerSetup = setup;
        this.charsetName = setup.getCodePage();
        if (this.charsetName == null) {
            this.charsetName = "none";
        }
        try {
            "test string".getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            logger.log(Level.INFO,  charsetName + " not supported");
            this.charsetName = "none";
        }
    }

    public boolean printDocument(XmlDocument xmlDoc) {
        try {
            System.out.println("PrintDocument A");
            // The driver is created only once. If openPort failed inside init, serial is non-null
            // but not initialized, so the sends below throw and false is returned; later calls
            // skip init.
            if (serial == null) {
                init();
            }
            System.out.println("PrintDocument B");
            if (printerSetup.getPreEscapeSeq() != null && printerSetup.getPreEscapeSeq().length() > 0) {
                try {
                    // Read as hex pairs: "1B40" sends 0x1B, then 0x40. A bad pair or an odd length
                    // stops the sequence there; bytes already sent stay sent, and printing goes
                    // on.
                    for (int i = 0; i < printerSetup.getPreEscapeSeq().length(); i = i + 2) {
                        serial.send((byte) Integer.parseInt(printerSetup.getPreEscapeSeq().substring(i, i + 2), 16));
                    }
                } catch (Exception e) {
                    logger.log(Level.INFO,  "Bad preEscapeSeq for order printer");
                    logger.log(Level.INFO,  e.getMessage(), e);
                }
            }
            System.out.println("PrintDocument C");

            for (int i = 0; i < printerSetup.getEmptyRowsBeforePrint(); i++) {
                serial.send('\n');
            }
            // 42 formats to "#   42\n\n", and the space replace turns it into "#00042\n\n"; values
            // longer than five digits are not cut.
            serial.send(String.format("#%1$5s\n\n", this.getCounter()).replace(' ', '0'), charsetName);
            for (int i = 0; i < xmlDoc.getItemsCount(); i++) {
                serial.send(xmlDoc.getItem(i), charsetName);
                System.out.println("***" + xmlDoc.getItem(i) + "***");
                serial.send('\n');
            }

            for (int i = 0; i < printerSetup.getEmptyRowsToCut(); i++) {
                serial.send('\n');
            }

            // Sent through send(byte[]), so there is no charset conversion and no buffer/DTR wait.
            serial.send(new byte[]{(byte) 29, (byte) 'V', (byte) 'B', (byte) 7});

            if (printerSetup.getPostEscapeSeq() != null && printerSetup.getPostEscapeSeq().length() > 0) {
                try {
                    for (int i = 0; i < printerSetup.getPostEscapeSeq().length(); i = i + 2) {
                        serial.send((byte) Integer.parseInt(printerSetup.getPostEscapeSeq().substring(i, i + 2), 16));
                    }
                } catch (Exception e) {
                    logger.log(Level.INFO,  "Bad postEscapeSeq for order printer");
                    logger.log(Level.INFO,  e.getMessage(), e);
                }
            }

            return true;
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
        return false;
    }

    public void close() {
        if (serial != null) {
            serial.closePort();
        }
    }

    /**
     * Parity names match case-insensitively, and any other name means none. Stop bits 2 and 1.5
     * are matched exactly, and every other value means 1; only 7 data bits is kept. A null parity
     * throws before serial is assigned. Open errors are logged, not thrown.
     */
    public void init() {
        int parity;
        int stopbit;
        int databit;

        if (printerSetup.getParity().equalsIgnoreCase("odd")) {
            parity = SerialDriver.PARITY_ODD;
        } else if (printerSetup.getParity().equalsIgnoreCase("even")) {
            parity = SerialDriver.PARITY_EVEN;
        } else if (printerSetup.getParity().equalsIgnoreCase("mark")) {
            parity = SerialDriver.PARITY_MARK;
        } else if (printerSetup.getParity().equalsIgnoreCase("space")) {
            parity = SerialDriver.PARITY_SPACE;
        } else {
            parity = SerialDriver.PARITY_NONE;
        }

        if (printerSetup.getStopBit() == 2.0f) {
            stopbit = SerialDriver.STOPBITS_2;
        } else if (printerSetup.getStopBit() == 1.5) {
            stopbit = SerialDriver.STOPBITS_1_5;
        } else {
            stopbit = SerialDriver.STOPBITS_1;
        }

        if (printerSetup.getDataBits() == 7) {
            databit = SerialDriver.DATABITS_7;
        } else {
            databit = SerialDriver.DATABITS_8;
        }

        serial = new SerialDriver(printerSetup.getComPort(), printerSetup.getBaudRate(), parity, stopbit, databit);
        try {
            serial.openPort();
        } catch (Exception e) {
            logger.log(Level.SEVERE,  e.getMessage(), e);
        }
    }

    public boolean removeOnError() {
            return printerSetup.isStopOnError();
    }
   
}
