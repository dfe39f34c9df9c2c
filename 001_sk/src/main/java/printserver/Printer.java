/*
 * Common base for the print-server printers. createPrinter picks the driver class that matches the
 * runtime type of a setup object. Each driver inherits a counter, which the serial and spooler
 * drivers print in every ticket header.
 */
package printserver;

import printserver.helper.XmlDocument;

public abstract class Printer {

    private int counter = 0;

    /**
     * The instanceof checks run in order, so a setup object that matches none of the four types
     * yields null, and callers must handle that.
     */
    public static Printer createPrinter(printserver.setup.Printer printer) {
        if (printer instanceof printserver.setup.ParallelPrinter) {
            return new ParallelPrinter((printserver.setup.ParallelPrinter)printer);
        }
        if (printer instanceof printserver.setup.WinPrinter) {
            return new WinPrinter((printserver.setup.WinPrinter)printer);
        }
        if (printer instanceof printserver.setup.SerialPrinter) {
            return new SerialPrinter((printserver.setup.SerialPrinter)printer);
        }
        if (printer instanceof printserver.setup.NetworkMiniPrinter) {
            return new NetworkMiniPrinter((printserver.setup.NetworkMiniPrinter) printer);
        }
        return null;
    }

    public abstract boolean printDocument(XmlDocument xmlDoc);

    public abstract void close();
    
    public abstract boolean removeOnError();
    
    public void setCounter(int counter) {
        this.counter = counter;
    }
    
    public int getCounter() {
        return counter;
    }

}
