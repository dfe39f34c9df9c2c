/*
 * Prints the same ticket layout as SerialPrinter, but through a named javax.print service instead
 * of a port. printDocument finds and caches the service on first use. It builds the whole job in
 * one StringBuilder, where each char carries one output byte, and submits it as an auto-sensed
 * stream. Nothing is held open, so close does nothing, and removeOnError always returns true.
 */
package printserver;

import java.io.StringBufferInputStream;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

import printserver.helper.XmlDocument;

import sk.tallemex.utils.NoneLanguageMap;

public class WinPrinter extends Printer {

    public static final String TYPE = "SPOOLER";
    static Logger logger = Logger.getLogger(SerialPrinter.class.toString());
    NoneLanguageMap noneTranslate = new NoneLanguageMap();
    private PrintService service;
    private String printerName;
    private String charsetName = "none";
    private printserver.setup.WinPrinter printerSetup;
    /**
     * AUTOSENSE leaves the data format to the service; the same flavor and empty attribute set
     * serve both lookup and printing.
     */
    private final DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
    private final PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();

    /**
     * Charset handling matches SerialPrinter: a null or unsupported code page becomes "none".
     */
    public WinPrinter(printserver.setup.WinPrinter printer) {
        this.printerSetup = printer;
        this.printerName = printer.getPrinterName();
        this.charsetName = printer.getCodePage();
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

            if (service == null) {
                // The lookup repeats on every call until a match is found; if several services
                // share the name, the last one wins.
                PrintService printService[] = PrintServiceLookup.lookupPrintServices(flavor, pras);
                for (int i = 0; i < printService.length; i++) {
                    if (printService[i].getName().equals(printerName)) {
                        service = printService[i];
                    }
                }
            }

            // Without a matching service, nothing is printed and false is returned.
            if (service == null) {
                return false;
            }

            String chs = charsetName;
            StringBuilder printTemplate = new StringBuilder();

            if (printerSetup.getPreEscapeSeq() != null && printerSetup.getPreEscapeSeq().length() > 0) {
                try {
                    for (int i = 0; i < printerSetup.getPreEscapeSeq().length(); i = i + 2) {
                        // Each hex pair becomes one char from 0 to 255, e.g. "1B" appends char 27.
                        // An error stops the sequence and is logged.
                        printTemplate.append((char) Integer.parseInt(printerSetup.getPreEscapeSeq().substring(i, i + 2), 16));
                    }
                } catch (Exception e) {
                    logger.log(Level.INFO,  "Bad preEscapeSeq for order printer");
                    logger.log(Level.INFO,  e.getMessage(), e);
                }
            }
            // Feed lines here end in CR LF, while the counter header below ends in plain LF LF.
            for (int i = 0; i < printerSetup.getEmptyRowsBeforePrint(); i++) {
                printTemplate.append('\r');
                printTemplate.append('\n');
            }

            printTemplate.append(String.format("#%1$5s\n\n", this.getCounter()).replace(' ', '0'));

            for (int i = 0; i < xmlDoc.getItemsCount(); i++) {
                String s = xmlDoc.getItem(i);
                // "none" text is converted and encoded as US-ASCII; any other code page is encoded
                // under its own name.
                if (charsetName.equals("none")) {
                    s = noneTranslate.convert(s);
                    chs = "US-ASCII";
                }
                try {
                    // Each byte is cast straight to char, so the byte -23 becomes U+FFE9. The
                    // stream keeps only the low eight bits, which gives back 0xE9.
                    byte[] b = s.getBytes(chs);
                    for (int j = 0; j < b.length; j++) {
                        printTemplate.append((char) b[j]);
                    }
                } catch (Exception e) {
                    // If encoding fails, the untranslated text is appended instead, and each of
                    // its chars is cut to its low byte when streamed.
                    logger.log(Level.SEVERE, e.getMessage(), e);
                    printTemplate.append(s);
                }
                printTemplate.append('\r');
                printTemplate.append('\n');
            }

            for (int i = 0; i < printerSetup.getEmptyRowsToCut(); i++) {
                printTemplate.append('\r');
                printTemplate.append('\n');
            }

            // The same fixed sequence as in SerialPrinter, appended as the chars 29, 'V', 'B' and
            // 7.
            printTemplate.append((char) 29);
            printTemplate.append('V');
            printTemplate.append('B');
            printTemplate.append((char) 7);

            if (printerSetup.getPostEscapeSeq() != null && printerSetup.getPostEscapeSeq().length() > 0) {
                try {
                    for (int i = 0; i < printerSetup.getPostEscapeSeq().length(); i = i + 2) {
                        printTemplate.append((char) Integer.parseInt(printerSetup.getPostEscapeSeq().substring(i, i + 2), 16));
                    }
                } catch (Exception e) {
                    logger.log(Level.INFO,  e.getMessage(), e);
                }
            }

            DocPrintJob job = service.createPrintJob();
            DocAttributeSet das = new HashDocAttributeSet();

            // StringBufferInputStream hands the low byte of each char to the service, which is why
            // the template stores bytes as chars.
            Doc doc = new SimpleDoc(new StringBufferInputStream(printTemplate.toString()), flavor, das);
            job.print(doc, pras);
            try {
                // Waits one second after submitting; an interrupt is ignored, and the job still
                // counts as printed.
                Thread.sleep(1000);
            } catch (Exception e) {
            }

            return true;
        } catch (PrintException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
        return false;
    }

    public void close() {
    }
    
    public boolean removeOnError() {
        return true;
    }

}
