/*
 * Drives the spooler dialog: runDialog starts a background thread that every five seconds gathers
 * per-printer document counts, merges them with the configured printers into rows and hands them
 * to the dialog on the Swing event thread, while the modal dialog blocks the caller. Closing the
 * dialog stops the polling, and deletions requested from the dialog go straight to
 * Document.deleteSpooler.
 */
package printserver.setup.ui;

import general.ERPSingleton;

import helper.setup.standard.PrinterSetup;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import sk.tallemex.pos.data.db.controller.Document;

/**
 * kontroler obslhuhujuci Dialog zobrazujuci obsah spoolra
 */
public class SpoolerController implements Runnable {
    private PrintServerSpooler dialog;
    private boolean stop = true;
    
    public SpoolerController(Frame parent) {
        dialog = new PrintServerSpooler(this, parent, true);
    }
    
    public void runDialog() {
        stop = false;
        Thread thread = new Thread(this);
        thread.start();
        // Blocks until the modal dialog closes; only then are stop set and the thread interrupted,
        // which wakes it from its sleep and ends the loop.
        dialog.setVisible(true);        
        stop = true;
        thread.interrupt();
    }
    
    public void run() {
        Map<String, Integer> m = new HashMap<String, Integer>();
        while (!stop) {
            try {
                m.clear();
                // The map, reused and cleared on each pass, is handed over to be filled with
                // document counts keyed by printer id.
                Document.getSpoolerInfo(m);
                final List<SpoolerPrinterInfo> l = new ArrayList<SpoolerPrinterInfo>();
                List<PrinterSetup> setups = ERPSingleton.getConfig().getStandardSetup().getPrintCommodityOrderToWarehouse().getPrintersSetup();
                // Example: counts {A=3} with configured printers A and B give rows A (3, A's name)
                // and B (0, B's name); an id with no configured printer keeps an empty name.
                for (String s : m.keySet()) {
                    SpoolerPrinterInfo spi = new SpoolerPrinterInfo();
                    spi.setId(s);
                    spi.setCount(m.get(s));
                    spi.setName("");
                    for (int i = 0; i < setups.size(); i++) {
                        if (setups.get(i).getPrinterId().equals(s)) {
                            spi.setName(setups.get(i).getPrinterName());
                            break;
                        }
                    }
                    l.add(spi);
                }
                for (int i = 0; i < setups.size(); i++) {
                    if (! (m.containsKey(setups.get(i).getPrinterId())) ) {
                        SpoolerPrinterInfo spi = new SpoolerPrinterInfo();
                        spi.setId(setups.get(i).getPrinterId());
                        spi.setCount(0);
                        spi.setName(setups.get(i).getPrinterName());
                        l.add(spi);
                    }
                }
                // A new list is built on each pass and handed over on the event thread, so the
                // dialog never holds a list this thread is still changing.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        dialog.setSpooler(l);
                    }
                });
                Thread.sleep(5000);
            } catch (InterruptedException ignore) {
                break;
            }
        }
    }
    
    public void removeDocsFromSpooler(String id) {
        Document.deleteSpooler(id);        
    }
    
}
