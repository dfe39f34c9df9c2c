package sk.tallemex.pos.paymentterminal;

import sk.tallemex.math.Number;

public abstract class PaymentTerminal {

    public static final char CLOSURE_X = 'X';
    public static final char CLOSURE_Z = 'Z';
    
    public abstract void dispose() throws Exception;
    public abstract SellingReturnValue selling(Number howMuch, String reason);
    public abstract ClosureReturnValue closure(char closureType);
    public abstract void loadSetup();
    public abstract void saveSetup(); 
    public abstract boolean runSetup();
}
