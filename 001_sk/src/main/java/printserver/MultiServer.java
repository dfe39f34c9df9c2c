/*
 * Receives print documents over TCP and hands them to locally configured printers, with a tray
 * menu to pause, resume and exit. main builds the server, which loads its setup from the
 * configuration folder, registers the menu as a state listener and starts the serving thread. That
 * thread builds a Printer per setup entry, restores each counter from a per-printer file, then
 * accepts connections and gives each to a MultiServerThread that is also registered as a listener.
 * printDocument is synchronized, so documents print one at a time and counters and the printer map
 * change under one lock; play, pause and exit push the new state to every listener.
 */
package printserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

import org.jdesktop.jdic.tray.SystemTray;
import org.jdesktop.jdic.tray.TrayIcon;

import printserver.helper.XmlDocument;
import printserver.setup.Setup;

public class MultiServer implements Runnable {
	static Logger logger = Logger.getLogger(MultiServer.class.toString());
	static boolean LOG = false;
	public static final String FILE_NAME = "printserver.config";
	private static final String ICON_FILE_NAME = "systray.gif";
	
	private Setup setup = new Setup();
	// stav servera: 0 = pozastaveny, 1 = bezi, 2 = zastaveny
	private volatile int serverState = ServerStateListener.PAUSE;
	
	/**
	 * skupina tlacarni. jej inicializacia prebieha na zaciatku jej behu
	 */
	private Map<String,Printer> printers = new HashMap<String,Printer>();
	
	/**
	 * listener pre notifikaciu ServerPopupMenu. notifikovane su vsetky zmeny
	 * stavu servera (Stopped, Paused,... )
	 */
	private List<ServerStateListener> stateListeners = new CopyOnWriteArrayList<ServerStateListener>();
	
	/**
	 * samotne vlakno v ktorom bezi zavedena obsluha servera
	 */
	private Thread t = null;
	
	/**
	 * flag ktory ovplyvnuje bezanie vlakna. pre false vlakno skonci
	 */
	private volatile boolean running = false;
	
	/**
	 * samotna sluzba servera.
	 * na zaciatku cinnosti inicializuje vsetky tlacarne a prijima
	 * spojenia, kym server nie je zastaveny
	 *
	 */

	public void run() {
		play();
		for (int i = 0; i < setup.getPrintersCount(); i++) {
			printserver.setup.Printer printerSetup = setup.getPrinterAt(i);
			Printer printer = Printer.createPrinter(printerSetup);
			if (printer != null) {
				String id = printerSetup.getPrinterId();
				// Starts from 0, so a missing, empty or non-numeric counter file leaves the
				// counter at 0; the file holds the counter as decimal text on its first line, as
				// written by saveCounter.
				printer.setCounter(0);
				try {
					BufferedReader br = new BufferedReader(new FileReader(
							new File("configuration" + File.separator
									+ "_printer." + id)));
					try {
						printer.setCounter(Integer.parseInt(br.readLine()));
					} finally {
						br.close();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Only printers that Printer.createPrinter could build are registered; documents
				// for a setup entry it returned null for get false from printDocument.
				printers.put(id, printer);
			}
		}

		ServerSocket serverSocket = null;
		try {
			try {
				serverSocket = new ServerSocket(setup.getPort());
				// The one-second accept timeout lets the loop wake up to check the stop and pause
				// flags; the resulting SocketTimeoutException is ignored below.
				serverSocket.setSoTimeout(1000);
			} catch (IOException e) {
				logger.log(Level.SEVERE, "Could not listen on port: " + setup.getPort());
				return;
			}

			while(serverState != ServerStateListener.STOP && running) {
				try {
					Thread.sleep(1);
				} catch(InterruptedException e) {
					break;
				}
				// While paused no accept is made, so new connections are not taken until play is
				// called again; the 1 ms sleep above keeps this from spinning at full speed.
				if(serverState == ServerStateListener.PAUSE)
					continue;
				try {

					Socket socket = serverSocket.accept();
					if(socket.isConnected()) {
						logger.log(Level.INFO, "trying establish connection ... [" + socket.getRemoteSocketAddress() + ":" + socket.getPort() + "]" + "\nLocalPort: " + socket.getLocalPort());

						MultiServerThread thread =  new MultiServerThread(socket, this);
						thread.setPriority(Thread.MIN_PRIORITY);
						// Finished threads are dropped from the listener list before the new one
						// is added; the copy-on-write list iterates over a snapshot, so removing
						// inside the loop does not throw.
						for(ServerStateListener l : stateListeners) {
							if(l instanceof Thread && !((Thread) l).isAlive())
								stateListeners.remove(l);
						}
						addStateListener(thread);
						thread.start();

						logger.log(Level.INFO, "connection established... [" + socket.getRemoteSocketAddress() + ":" + socket.getPort() + "]" + "\nLocalPort: " + socket.getLocalPort());
					}

				} catch(SocketTimeoutException e) {
				} catch(IOException e) {
					// Any other accept error closes the listening socket and ends the service
					// through the outer catch, skipping the printer close below.
					serverSocket.close();
					throw e;
				}
			}
			serverSocket.close();
			
			for(Printer printer : printers.values())
				printer.close();
			
		} catch(IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	public void exit() {
		// stop() waits for the serving thread to finish before STOP is set and sent, so connection
		// threads are told to stop only once no new ones can be accepted.
		stop();
		serverState = ServerStateListener.STOP;
		for(ServerStateListener stateListener : stateListeners) {
			if(stateListener != null)
				stateListener.stateChanged(ServerStateListener.STOP);
		}
	}
	
	public void pause() {
		serverState = ServerStateListener.PAUSE;
		for(ServerStateListener stateListener : stateListeners) {
			if(stateListener != null)
				stateListener.stateChanged(ServerStateListener.PAUSE);
		}
	}
	
	public void play() {
		serverState = ServerStateListener.PLAY;
		for(ServerStateListener stateListener : stateListeners) {
			if(stateListener != null)
				stateListener.stateChanged(ServerStateListener.PLAY);
		}
	}
	
	public MultiServer() {
		try {
			setup = Setup.initSetup(new FileInputStream("configuration"
					+ File.separator + FILE_NAME));
		} catch (Exception e1) {
			e1.printStackTrace();
			logger.log(Level.INFO, e1.getMessage());
		}
	}

	
	/**
	 * metoda sa vola z objektu MultiServerThread pre diely doc.
	 * vyberie prislusnu tlaciaren podla doc
	 * nastavy pocitadlo a spusti posielanie dokumetu na tlaciaren
	 * ak tlacennie neprebehlo v poriadku odstrani tlaciaren z mnoziny
	 */
	public synchronized boolean printDocument(XmlDocument doc) {
		if (LOG)
			logger.log(Level.INFO, "PRINTSERVER: printDocument START");

		String id = doc.getPrinterID();
		Printer p = printers.get(id);
		if(p != null) {
			// The counter wraps after 99999: a printer at 99999 computes 100000, which is over the
			// limit, so the document prints as 1. The new value stays in memory even if printing
			// fails, but only a successful print writes it to the file.
			int counter = p.getCounter()+1;
			if(counter > 99999)
				counter = 1;
			p.setCounter(counter);

			if (LOG)
				logger.log(Level.INFO, "PRINTSERVER: printDocument PRINTING " + doc.toXML());

			if(setup.getSoundClip() != null) {
				setup.stopAllClips();
				setup.getSoundClip().setFramePosition(0);
				setup.getSoundClip().start();
			}
			if(p.printDocument(doc)) {
				saveCounter(id,p);
				return true;
			}else {
				if (LOG)
					logger.log(Level.INFO, "PRINTSERVER: printDocument FAILEd ");

				// Printers that ask for removal are closed and dropped, so later documents for the
				// same id get false until run builds the printer set again.
				if(p.removeOnError()) {
					if (LOG)
						logger.log(Level.INFO, "PRINTSERVER: printDocument BLACKLIST ");

					p.close();
					printers.remove(doc.getPrinterID());
				}
				return false;
			}
		}else {
			return false;
		}
	}

	/**
	 * ulozi pocitadlo tlaciarne do suboru
	 * 
	 * @param id 
	 * @param p
	 */
	private void saveCounter(String id, Printer p) {
		try {
			FileOutputStream fos = new FileOutputStream("configuration"
					+ File.separator + "_printer." + id);
			// Written as plain decimal text, e.g. counter 42 becomes the bytes "42", which run
			// reads back with readLine and parseInt.
			fos.write(("" + p.getCounter()).getBytes("UTF-8"));
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void saveSetup() throws Exception {
		setup.save(new FileOutputStream("configuration"
				+ File.separator + FILE_NAME));
	}
	
	public printserver.setup.Printer getSetup(String printerId) {
		for (int i = 0; i < setup.getPrintersCount(); i++) {
			printserver.setup.Printer printer = setup.getPrinterAt(i);
			if(printer.getPrinterId().equals(printerId))
				return printer;
		}
		return null;
	}

	public void addSetup(printserver.setup.Printer printer) {
		for (int i = 0; i < setup.getPrintersCount(); i++) {
			printserver.setup.Printer p = setup.getPrinterAt(i);
			// A printer with the same id is removed first and the new one appended, so ids stay
			// unique and a replaced entry moves to the end of the list.
			if(printer.getPrinterId().equals(p.getPrinterId())) {
				setup.removePrinterAt(i);
				break;
			}
		}
		setup.addPrinter(printer);
	}
	
	public synchronized void start() {
		running = true;
		
		t = new Thread(this);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}
	
    public synchronized void stop(){
        running = false;
        
        if(t != null) {
        	// Polls every 100 ms until the serving thread ends, which takes up to about one accept
        	// timeout after running is cleared.
        	while(t.isAlive())
        		try {
        			Thread.sleep(100);
        		} catch (Exception e) { }
        }
        for(String id : printers.keySet()) {
        	Printer printer = printers.get(id);
        	printer.close();
        }
    }
	
	/**Start a multi server...
	 */
	public static void main(String[] params) {
		try {
			// Standard output and error, including ParallelPrinter output and stack traces, go to
			// printserver.log in the working directory; if that file cannot be opened the console
			// is kept.
			PrintStream pStream = new PrintStream("printserver.log");
			System.setOut(pStream);
			System.setErr(pStream);
		} catch(Exception e) { }
		
		try {
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		MultiServer m = new MultiServer();
		TrayIcon tIcon = new TrayIcon(new ImageIcon("image" + File.separator + ICON_FILE_NAME), "MONEYac print server");
		ServerPopupMenu menu = new ServerPopupMenu(m,tIcon);
		m.addStateListener(menu);
		SystemTray tray = SystemTray.getDefaultSystemTray();
		tray.addTrayIcon(tIcon);
		m.start();
	}
	
	private void addStateListener(ServerStateListener m) {
		stateListeners.add(m);
	}
}
