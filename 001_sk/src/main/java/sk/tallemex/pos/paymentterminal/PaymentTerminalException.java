package sk.tallemex.pos.paymentterminal;

/**
 * A payment the terminal did not carry out: the terminal was not initialized (code 0), the
 * exchange with it failed (1, 2), the user cancelled it (3), or the card was declined or anything
 * else went wrong (999). The message is the terminal's own text or the error's.
 */
public class PaymentTerminalException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int code;

    public PaymentTerminalException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
