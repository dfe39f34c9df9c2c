/*
 * Prints a document on a network receipt printer, opening a fresh TCP connection to the configured
 * address for each document. The constructor checks the configured code page and falls back to
 * "none", in which case text is converted with NoneLanguageMap and sent as US-ASCII. printDocument
 * writes optional leading escape bytes, blank lines, a zero-padded counter header, one line per
 * item, more blank lines, a cut sequence and optional trailing escape bytes, then closes the
 * connection; any exception yields false. Because each print uses its own socket, close has
 * nothing to release, and failures never remove this printer.
 */
package printserver;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.DocFlavor;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

import printserver.helper.XmlDocument;

import sk.tallemex.utils.NoneLanguageMap;

/**
 * sietova tlaciaren. metoda printDocument posle riadky dokumentu
 * na tlaciaren cez socket (port 9100) a papier odreze.
 */
public class NetworkMiniPrinter extends Printer {
	public static final String TYPE = "NETWORK_MINI";

	static Logger logger = Logger.getLogger(SerialPrinter.class.toString());
	NoneLanguageMap noneTranslate = new NoneLanguageMap();
	/**
	 * sietova adresa tlaciarne
	 */
	private String printerAddress;
	
	/**
	 * port sietovej adresy tlaciarne
	 */
	private int printerPort;
	
	private String charsetName = "none";
	private printserver.setup.NetworkMiniPrinter printerSetup;
	private final DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
    private final PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
    
	public NetworkMiniPrinter(printserver.setup.NetworkMiniPrinter printer) {
		printerSetup = printer;
    	printerAddress = printer.getPrinterAddress();
    	// The port is fixed; only the address comes from the setup.
    	printerPort = 9100;
    	charsetName = printer.getCodePage();
    	if (charsetName == null)
        	charsetName = "none";
    	try {
		      "test string".getBytes(charsetName);
		} catch (UnsupportedEncodingException e) {
			logger.log(Level.INFO, charsetName + " not supported");	
			charsetName = "none";
		}
	}
		
    @Override
    public boolean printDocument(XmlDocument xmlDoc) {
    	Socket socket = null;
    	String chs = charsetName.equals("none") ? "US-ASCII" : charsetName;
       	try {
    		// Proxy.NO_PROXY makes the socket connect directly, ignoring any JVM proxy settings.
    		socket = new Socket(Proxy.NO_PROXY);
    		socket.connect(new InetSocketAddress(printerAddress, printerPort));
    		OutputStream output = socket.getOutputStream();
    		
    		// writing pre escape sequence attributes
    		if (printerSetup.getPreEscapeSeq() != null && printerSetup.getPreEscapeSeq().length() > 0) {
    			try {
				    // The setup string is read as hex pairs, e.g. "1B40" gives bytes 0x1B and
				    // 0x40; a bad pair stops the sequence there, the bytes before it are already
				    // written, and printing goes on.
				    for (int i = 0; i < printerSetup.getPreEscapeSeq().length(); i=i+2) {
				    	output.write((byte)Integer.parseInt(printerSetup.getPreEscapeSeq().substring(i, i + 2), 16));
				    }
    			} catch (Exception ee) {
    				logger.log(Level.INFO, "Bad preEscapeSeq for order printer");
    				logger.log(Level.INFO, ee.getMessage(), ee);
    			}
    		}
    	    // writing empty rows
    		for (int i = 0; i < printerSetup.getEmptyRowsBeforePrint(); i++)
    			output.write(("\r\n").getBytes());
    		
    		// writing ID
    		output.write(String.format("#%1$5s\n\n",getCounter()).replace(' ', '0').getBytes(chs));
    		// writing content 
    		for (int i = 0; i < xmlDoc.getItemsCount(); i++) {
    			String s = xmlDoc.getItem(i);
    			if (charsetName.equals("none")) {
    				s = NoneLanguageMap.convert(s);
    				chs = "US-ASCII";
    			}
    			try {
				    // If encoding fails, the line is sent in the platform default charset instead
				    // of being dropped.
				    byte[] b =  s.getBytes(chs);
				    output.write(b);
		    	}
    			catch (Exception e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);	
    			    output.write(s.getBytes());
    			}
        		System.out.println("***"+xmlDoc.getItem(i)+"***");
    			output.write(("\r\n").getBytes());
    		}
    		
    		// writing empty rows
    		for (int i = 0; i < printerSetup.getEmptyRowsToCut(); i++)
    			output.write(("\r\n").getBytes());
    		
    		// cut unused paper
    		byte seq[] = {(byte)0x1D, (byte)0x56, (byte)0x42, (byte)0x07};
    		output.write(seq);
    		
    		// writing post escape sequence attributes
    		if (printerSetup.getPostEscapeSeq() != null && printerSetup.getPostEscapeSeq().length() > 0) {
    			try {
				    for (int i = 0; i < printerSetup.getPostEscapeSeq().length(); i=i+2) {
				    	output.write((byte)Integer.parseInt(printerSetup.getPostEscapeSeq().substring(i, i + 2), 16));
				    }
    			} catch (Exception ee) {
    				logger.log(Level.INFO, "Bad postEscapeSeq for order printer");
    				logger.log(Level.INFO, ee.getMessage(), ee);
    			}
    		}
    	    output.flush();
    	    output.close();
    	    socket.close();
    	    return true;    	    	    	    	    	    	

    	} catch (UnknownHostException e) {
    		if (socket != null)
    			try {socket.close();} catch (Exception ee) {}
    		logger.log(Level.INFO, e.getMessage(), e);
    		return false;
    	} catch  (IOException e) {
    		if (socket != null)
    			try {socket.close();} catch (Exception ee) {}
    		logger.log(Level.INFO, e.getMessage(), e);
    		return false;
    	} catch (Exception e) {
    		if (socket != null)
    			try {socket.close();} catch (Exception ee) {}
    		logger.log(Level.INFO, e.getMessage(), e);
    		return false;
    	}
    }

	@Override
	public void close() {}

	@Override
	public boolean removeOnError() {
		return false;
	}
}
