/*
 * Turns bill events (total void, the two kinds of print, and corrected, returned or annulled
 * items) into plain-text reports and queues each one as a .msg file in the EmailChannel directory.
 * A background thread started by start() checks that directory once a second and mails each file
 * over SMTP. A file is deleted only after its send succeeds, so the directory acts as a queue that
 * survives failed sends and restarts. Settings are loaded once in the constructor. If loading
 * fails, setup stays null and both storeMail and sendMail do nothing.
 */
package sk.tallemex.pos.event;

import general.ERPSingleton;

import helper.Payment;
import helper.WorkingBill;
import helper.WorkingBillItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import sk.tallemex.pos.data.dao.Users;

/**
 * Udalosti z OPY uklada do adresara ako spravy a tie posiela emailom.
 */
public class EmailChannel extends Channel implements Runnable {
    /**
     * Nastavenie komunikacneho kanala
     */
    private EmailChannelSetup setup;
    /**
     * Nastavenie SMTP servra
     */
    private Properties smtpProps = System.getProperties();
    /**
     * Copies of the SMTP settings, read once in the constructor. sendMail uses them only when
     * authorize is true, to connect with explicit host, port and credentials.
     */
    private String smtpHost;
    private int smtpPort;
    private String username;
    private String password;
    private boolean authorize;
    /**
     * Adresar v ktorom sa ukladaju udalosti
     */
    private File dir = new File("EmailChannel");
    /**
     * Makes file names unique when several messages are stored in the same millisecond.
     */
    private int counter = 0;
    /**
     * Cim prestava procedura sa vypla
     */
    private volatile boolean running = false;
    /**
     * Starts true so that stop() on a channel that was never started returns at once; start()
     * clears it before the thread runs.
     */
    private volatile boolean ended = true;

    /**
     * Hlavny konstruktor
     * 
     */
    public EmailChannel() {
        // nacitanie nastaveni komunikacneho kanalu
        try {
            // Also creates the configuration file with default values if it is missing. Any
            // failure in this block, including a null SMTP port being unboxed, lands in the catch
            // below.
            setup = EmailChannelSetup.open();
            // System.getProperties() is the JVM-wide property set, so these entries are visible to
            // everything else in the process. The unauthorised connect() in sendMail reads host
            // and port from here.
            smtpProps.put("mail.smtp.host", setup.getSmtp().getSmtpHost());
            smtpProps.put("mail.smtp.port", setup.getSmtp().getSmtpPort());
            smtpHost = setup.getSmtp().getSmtpHost();
            smtpPort = setup.getSmtp().getSmtpPort();
            username = setup.getSmtp().getUsername();
            password = setup.getSmtp().getPassword();
            authorize = setup.getSmtp().isAuthorization();

        } catch (Exception e) {
            // A null setup turns the whole channel into a no-op: storeMail stores nothing and
            // sendMail reports failure.
            setup = null;
        }

        // The directory is relative to the working directory, so the queue lives wherever the
        // process is started.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    protected void sendText(String data) {
    }

    protected void sendText(String data, long time) {
    }

    /**
     * Posli udalost pre celkove storno
     * 
     * @param bill
     *            pracovny uctu
     */
    protected void sendTotalVoid(WorkingBill bill) {
        // The layout is shared with sendPrintShipper, sendPrintPreparagon and sendBillItem: a
        // header, the time and user, a marker line, the table as table/subtable, then every bill
        // item's event text between two dashed rules.
        StringBuilder sb = new StringBuilder();
        sb.append(new StringBuilder("PegasPOS v").append(ERPSingleton.VERSION).toString());
        sb.append("\n");
        sb.append(new Date(System.currentTimeMillis()));
        sb.append("\n");
        sb.append(bill.getUser().getName());
        sb.append("\n");
        sb.append("*** TVOID *** ");
        sb.append("\n");
        sb.append("\n");
        sb.append(new StringBuilder("Table: ").append(bill.getTable()).append("/")
                .append(bill.getSubTable()).toString());
        sb.append("\n");
        sb.append("\n");
        sb.append("--------------------------------------------");
        sb.append("\n");
        for (int j = 0; j < bill.getItemCount(); j++) {
            WorkingBillItem item = bill.getAt(j);
            sb.append(item.getEventText());
            sb.append("\n");
        }
        sb.append("--------------------------------------------");
        sb.append("\n");

        // Only queues the text; the actual mail goes out later from run() on the channel's own
        // thread.
        storeMail(sb.toString());
    }

    /**
     * Posli udalost pre tlac hovorocnej
     * 
     * @param bill
     *            pracovny uctu
     */
    protected void sendPrintShipper(WorkingBill bill) {
        StringBuilder sb = new StringBuilder();
        sb.append(new StringBuilder("PegasPOS v").append(ERPSingleton.VERSION).toString());
        sb.append("\n");
        sb.append(new Date(System.currentTimeMillis()));
        sb.append("\n");
        sb.append(bill.getUser().getName());
        sb.append("\n");
        sb.append("*** PRINTSHIPPER *** ");
        sb.append("\n");
        sb.append("\n");
        sb.append(new StringBuilder("Table: ").append(bill.getTable()).append("/")
                .append(bill.getSubTable()).toString());
        sb.append("\n");
        sb.append("\n");
        sb.append("--------------------------------------------");
        sb.append("\n");
        for (int j = 0; j < bill.getItemCount(); j++) {
            WorkingBillItem item = bill.getAt(j);
            sb.append(item.getEventText());
            sb.append("\n");
        }
        sb.append("--------------------------------------------");
        sb.append("\n");

        storeMail(sb.toString());
    }

    /**
     * Posli udalost pre tlac preparagona
     * 
     * @param bill
     *            pracovny uctu
     */
    protected void sendPrintPreparagon(WorkingBill bill) {
        StringBuilder sb = new StringBuilder();
        sb.append(new StringBuilder("PegasPOS v").append(ERPSingleton.VERSION).toString());
        sb.append("\n");
        sb.append(new Date(System.currentTimeMillis()));
        sb.append("\n");
        sb.append(bill.getUser().getName());
        sb.append("\n");
        sb.append("*** PRINTPREPARAGON *** ");
        sb.append("\n");
        sb.append("\n");
        sb.append(new StringBuilder("Table: ").append(bill.getTable()).append("/")
                .append(bill.getSubTable()).toString());
        sb.append("\n");
        sb.append("\n");
        sb.append("--------------------------------------------");
        sb.append("\n");
        for (int j = 0; j < bill.getItemCount(); j++) {
            WorkingBillItem item = bill.getAt(j);
            sb.append(item.getEventText());
            sb.append("\n");
        }
        sb.append("--------------------------------------------");
        sb.append("\n");

        storeMail(sb.toString());
    }

    /**
     * Posli udalost pre pridanie penazi do zasuvky
     * 
     * @param payment
     *            pridavane peniaze
     */
    protected void sendAddMoneyToDrawer(Payment payment) {
        // Negative amounts are reported as PO with the sign removed and all others as ROA. For
        // example, -50 prints "50" under PO, while 0 or 50 print as ROA.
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
        // Items that are neither corrected nor a return or annulment produce no message at all.
        if (billItem.isCorrected()
                || billItem.getActionType() == sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_RETURN
                || billItem.getActionType() == sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT) {
            // udalost sa posli len pri storne alebo pri vrateni polozky
            StringBuilder sb = new StringBuilder();
            sb.append(new StringBuilder("PegasPOS v").append(ERPSingleton.VERSION).toString());
            sb.append("\n");
            sb.append(new Date(System.currentTimeMillis()));
            sb.append("\n");
            sb.append(bill.getUser().getName());
            sb.append("\n");
            sb.append("\n");
            sb.append(new StringBuilder("Table: ").append(bill.getTable()).append("/")
                    .append(bill.getSubTable()).toString());
            sb.append("\n");
            sb.append("\n");
            sb.append("--------------------------------------------");
            sb.append("\n");
            for (int j = 0; j < bill.getItemCount(); j++) {
                WorkingBillItem item = bill.getAt(j);
                sb.append(item.getEventText());
                sb.append("\n");
            }
            sb.append("--------------------------------------------");
            sb.append("\n");
            sb.append("\n");
            // The triggering item's text is appended once more after the full bill, so the reader
            // sees which line caused the event.
            sb.append(billItem.getEventText());

            this.storeMail(sb.toString());
        }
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
        if (login) {
            // prihlasenie
            CharSequence text = new StringBuilder("*** LOGIN *** \n").append(user.getName())
                    .toString();

            this.sendText(text.toString(), System.currentTimeMillis());
        } else {
            // odhlasenie
            CharSequence text = new StringBuilder("*** LOGOUT *** \n").append(user.getName())
                    .toString();

            this.sendText(text.toString(), System.currentTimeMillis());
        }
    }

    /**
     * Hlavna procedura komunikacneho kanala
     */
    public void run() {
        // A failed read skips that file until the next pass; any other exception ends the loop
        // for good. ended is still set afterwards, so stop() does not wait forever.
        try {
            while (running) {
                // The filter skips any other files in the directory. listFiles gives no guaranteed
                // order, so messages may be mailed in a different order than they were stored.
                File files[] = dir.listFiles(new FileFilter() {
                    public boolean accept(File pathname) {
                        if (pathname.getAbsolutePath().endsWith(".msg")) {
                            return true;
                        }

                        return false;
                    }
                });
                for (int i = 0; i < files.length; i++) {
                    BufferedReader reader = null;
                    StringBuilder builder = new StringBuilder();
                    try {
                        reader = new BufferedReader(new InputStreamReader(
                                new FileInputStream(files[i]), "UTF-8"));
                        String read;
                        // readLine drops line terminators and a "\n" is re-added after each line,
                        // so the mailed body always ends with a newline.
                        while ((read = reader.readLine()) != null) {
                            builder.append(read);
                            builder.append("\n");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        continue;
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                    
                    // When the send fails, the file is kept and tried again on the next pass one
                    // second later; this repeats for as long as sending keeps failing.
                    if (this.sendMail(builder.toString())) {
                        files[i].delete();
                    }
                }

                // uspanie 1 sekundu
                this.sleep(1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ended = true;
    }

    /**
     * Spusti komunikacny kanal
     */
    public void start() {
        // Registers the channel in the shared list under the list's own lock, the same lock stop()
        // uses.
        synchronized (ERPSingleton.eventChannels) {
            ERPSingleton.eventChannels.add(this);
        }

        // spustenie komunikacneho kanala
        running = true;
        // Both flags are set before the thread starts, so a stop() right after start() waits for
        // run() rather than returning early.
        ended = false;
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * Zastav komunikacny kanal
     */
    public void stop() {
        synchronized (ERPSingleton.eventChannels) {
            ERPSingleton.eventChannels.remove(this);
        }

        running = false;
        // Polls every 5 ms until run() sets ended. This can take up to the one-second sleep plus
        // any mail send in progress.
        while (!ended)
            try {
                Thread.sleep(5);
            } catch (Exception e) {
            }
    }

    /**
     * Ulozi mail do adresara
     * 
     * @param txt
     *            text spravy
     */
    private void storeMail(String txt) {
        // When the channel is disabled, events are dropped rather than queued, so nothing is
        // waiting to be sent once it is enabled again.
        if (setup == null || !setup.isEnabled()) {
            return;
        }

        // Names look like "<millis>_3.msg". The ".msg" suffix is what the filter in run() selects.
        String fName = System.currentTimeMillis() + "_" + (counter++) + ".msg";
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(new File(dir, fName)),
                    "UTF-8");
            writer.write(txt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The writer is closed even after a failed write, so a partial file may remain and be
        // mailed.
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posle mail
     * 
     * @param text
     *            text spravy
     * 
     * @return true ak operacia prebehla uspesne
     */
    private boolean sendMail(CharSequence text) {
        // Returning false here leaves queued files in the directory, so they are sent once a later
        // setup allows it.
        if (setup == null || !setup.isEnabled()) {
            return false;
        }

        String txt = text.toString();
        // Without a recipient, every queued file stays in place and is retried on each pass.
        if (setup.getRecipient() == null || setup.getRecipient().equals("")) {
            return false;
        }

        System.out.println(txt);

        Session emailSession = Session.getInstance(smtpProps);
        Transport t;
        try {
            t = emailSession.getTransport("smtp");
            // With authorisation, host and port come from the copied fields; otherwise connect()
            // relies on the mail.smtp.* session properties set in the constructor.
            if (authorize) {
                t.connect(smtpHost, smtpPort, username, password);
            } else {
                t.connect();
            }

            String body = txt, subject = "PegasPOS event log";
            String[] recipient = setup.getRecipient().split(",");
            try {
                MimeMessage message = new MimeMessage(emailSession);

                message.setFrom(new InternetAddress(setup.getSender()));
                for (int i = 0; i < recipient.length; i++) {
                    message.addRecipient(Message.RecipientType.TO, new InternetAddress(
                            recipient[i].trim()));
                }

                // Subject and body are encoded with the configured code page, which
                // EmailChannelSmtp defaults to ISO8859_2.
                message.setSubject(subject, setup.getSmtp().getEmailCodePage());
                message.setText(body, setup.getSmtp().getEmailCodePage());

                t.sendMessage(message, message.getAllRecipients());
            } catch (AddressException e) {
                System.err.println(new Date());
                e.printStackTrace();
                return false;
            } finally {
                t.close();
            }

            // Reached only after sendMessage returned without throwing.
            return true;
        } catch (NoSuchProviderException e) {
            System.err.println(new Date());
            e.printStackTrace();
        } catch (MessagingException e) {
            System.err.println(new Date());
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void sendOpenParagon(WorkingBill bill) {
    }

    @Override
    protected void sendCloseParagon(WorkingBill bill) {
    }
}
