package sk.tallemex.pos.event;

import helper.Payment;
import helper.WorkingBill;
import helper.WorkingBillItem;

import sk.tallemex.pos.data.dao.Users;

/**
 * Zakladny kanal, ktory posiela udalosti z OPY ako text volanim {@link #sendText(String)}.
 */
public abstract class TextChannel extends Channel {
    /**
     * Posli udalost ako zadany retazec
     * 
     * @param data
     *            retazec obsahujuci data udalosti
     */
    protected abstract void sendText(String data);

    /**
     * Posli udalost ako zadany retazec
     * 
     * @param data
     *            retazec obsahujuci data udalosti
     */
    protected abstract void sendText(String data, long time);

    /**
     * Posli udalost pre celkove storno
     * 
     * @param bill
     *            pracovny uctu
     */
    protected void sendTotalVoid(WorkingBill bill) {
        // Each item goes through sendBillItem, so a subclass override of that method changes every
        // bill listing. The marker line carries a timestamp.
        this.sendText("*** TVOID ***\n", System.currentTimeMillis());
        for (int j = 0; j < bill.getItemCount(); j++) {
            WorkingBillItem item = bill.getAt(j);
            this.sendBillItem(bill, item);
        }
        // The closing line uses the one-argument sendText, so FileChannel writes it without a
        // timestamp line.
        this.sendText("-------------------------------------------");
    }

    /**
     * Posli udalost pre tlac preparagona
     * 
     * @param bill
     *            pracovny uctu
     */
    protected void sendPrintPreparagon(WorkingBill bill) {
        this.sendText("*** PRINTPREPARAGON ***\n", System.currentTimeMillis());

        for (int j = 0; j < bill.getItemCount(); j++) {
            WorkingBillItem item = bill.getAt(j);
            this.sendBillItem(bill, item);
        }
        this.sendText("-------------------------------------------");
    }

    /**
     * Posli udalost pre tlac hovorocnej
     * 
     * @param bill
     *            pracovny uctu
     */
    protected void sendPrintShipper(WorkingBill bill) {
        this.sendText("*** PRINTSHIPPER ***\n", System.currentTimeMillis());

        for (int j = 0; j < bill.getItemCount(); j++) {
            WorkingBillItem item = bill.getAt(j);
            this.sendBillItem(bill, item);
        }
        this.sendText("-------------------------------------------");
    }

    /**
     * The open and close markers carry table/subtable in parentheses: table 5, subtable 2 gives
     * (5/2).
     */
    protected void sendOpenParagon(WorkingBill bill) {
        this.sendText(new StringBuilder("*** OPENPARAGON *** (").append(bill.getTable())
                .append("/").append(bill.getSubTable()).append(")\n").toString(),
                System.currentTimeMillis());

        for (int j = 0; j < bill.getItemCount(); j++) {
            WorkingBillItem item = bill.getAt(j);
            this.sendBillItem(bill, item);
        }
        this.sendText("-------------------------------------------");
    }

    protected void sendCloseParagon(WorkingBill bill) {
        // Bills without a table send no close event; an empty table string counts as none.
        if (bill.getTable() == null || bill.getTable().equals("")) {
            return;
        }

        this.sendText(new StringBuilder("*** CLOSEPARAGON *** (").append(bill.getTable())
                .append("/").append(bill.getSubTable()).append(")\n").toString(),
                System.currentTimeMillis());

        for (int j = 0; j < bill.getItemCount(); j++) {
            WorkingBillItem item = bill.getAt(j);
            this.sendBillItem(bill, item);
        }
        this.sendText("-------------------------------------------");
    }

    /**
     * Posli udalost pre pridanie penazi do zasuvky
     * 
     * @param payment
     *            pridavane peniaze
     */
    protected void sendAddMoneyToDrawer(Payment payment) {
        if (payment.getAmount().compareTo(sk.tallemex.math.Number.ZERO) < 0) {
            StringBuilder sb = new StringBuilder("*** PO ***\n");
            sb.append(payment.getPaymentType().getName());
            sb.append("(");
            sb.append(payment.getPaymentType().getCurrency().getCurrencyCode());
            sb.append(")  ");
            sb.append(payment.getAmount().negate());

            this.sendText(sb.toString(), System.currentTimeMillis());
        } else {
            StringBuilder sb = new StringBuilder("*** ROA ***\n");
            sb.append(payment.getPaymentType().getName());
            sb.append("(");
            sb.append(payment.getPaymentType().getCurrency().getCurrencyCode());
            sb.append(")  ");
            sb.append(payment.getAmount());

            this.sendText(sb.toString(), System.currentTimeMillis());
        }
    }

    /**
     * Posli udalost tykajucu sa polozky ucta
     * 
     * @param bill
     *            aktualny ucet
     * @param billItem
     *            polozka uctu, ktora je tematom udalosti
     */
    protected void sendBillItem(WorkingBill bill, WorkingBillItem billItem) {
        // Each item is sent on its own with the current time, so in FileChannel every item gets
        // its own timestamp line.
        this.sendText(billItem.getEventText(), System.currentTimeMillis());
    }

    /**
     * Posli udalost tykajucu sa prihlasenia alebo odhlasenia
     * 
     * @param login
     *            ano ak sa jedna o prihlasenie
     * @param user
     *            uzivatel, ktory sa prihlasuje/odhlasuje
     */
    protected void sendLogin(boolean login, Users user) {
        // A marker line followed by the user name; the flag only chooses the marker.
        if (login) {
            // prihlasenie
            CharSequence text = new StringBuilder("*** LOGIN ***\n").append(user.getName())
                    .toString();

            this.sendText(text.toString(), System.currentTimeMillis());
        } else {
            // odhlasenie
            CharSequence text = new StringBuilder("*** LOGOUT ***\n").append(user.getName())
                    .toString();

            this.sendText(text.toString(), System.currentTimeMillis());
        }
    }
}
