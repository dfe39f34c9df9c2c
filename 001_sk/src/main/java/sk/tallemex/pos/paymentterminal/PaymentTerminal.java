package sk.tallemex.pos.paymentterminal;

import sk.tallemex.math.Number;

public abstract class PaymentTerminal {

    public static final char CLOSURE_X = 'X';
    public static final char CLOSURE_Z = 'Z';
    
    public abstract void dispose() throws Exception;
    /**
     * Set by cancel() while a sale waits for the terminal; a terminal that watches it clears it
     * when a sale starts.
     */
    protected volatile boolean cancel = false;

    public abstract SellingReturnValue selling(Number howMuch, String reason) throws PaymentTerminalException;
    public abstract ClosureReturnValue closure(char closureType);
    public abstract void loadSetup();
    public abstract void saveSetup(); 
    public abstract boolean runSetup();

    /**
     * Asks the sale in progress to stop.
     */
    public void cancel() {
        cancel = true;
    }

    /**
     * Text shown to the user for a failed sale.
     */
    public String getErrorMessage(PaymentTerminalException e) {
        return e.getMessage();
    }
}
