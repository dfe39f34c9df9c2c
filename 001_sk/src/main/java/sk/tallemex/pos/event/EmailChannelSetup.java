package sk.tallemex.pos.event;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * Konfiguracia komunikacneho kanala typu email
 */
@XStreamAlias("Settings")
public class EmailChannelSetup {
    /**
     * This file lives in the configuration directory, relative to the working directory.
     */
    private static final String FILE_NAME = "email_channel.config";

    /**
     * Je kanal zapnuty
     */
    @XStreamAlias("Enabled")
    private Boolean enabled = false;
    
    /**
     * Email adresa odosielatela
     */
    @XStreamAlias("Sender")
    private String sender = "";
    
    /**
     * Emailova adresa prijimatela
     */
    @XStreamAlias("Recipient")
    private String recipient = "";
    
    /**
     * Nastavenie SMTP servra
     */
    @XStreamAlias("Smtp")
    private EmailChannelSmtp smtp = new EmailChannelSmtp();

    /**
     * @return the recipient
     */
    public String getRecipient() {
        return recipient;
    }

    /**
     * @param recipient
     *            the recipient to set
     */
    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    /**
     * @return the sender
     */
    public String getSender() {
        return sender;
    }

    /**
     * @param sender
     *            the sender to set
     */
    public void setSender(String sender) {
        this.sender = sender;
    }

    /**
     * @return the smtp
     */
    public EmailChannelSmtp getSmtp() {
        return smtp;
    }

    /**
     * @return the enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @param enabled
     *            the enabled to set
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Oprava nacitanych hodnot z XML.
     */
    protected Object readResolve() {
        // XStream does not run field initializers, so elements missing from the XML arrive as null
        // and are reset here. Sender and recipient are not reset and can stay null, which is why
        // sendMail checks recipient for null.
        if (enabled == null) {
            enabled = false;
        }

        if (smtp == null) {
            smtp = new EmailChannelSmtp();
        }

        return this;
    }

    /**
     * Ulozenie konfiguracie do suboru.
     * 
     * @param setup
     *            nastavenie komunikacneho kanalu
     * 
     * @throws Exception
     *             v pripade neuspechu
     */
    public static synchronized void save(EmailChannelSetup setup) throws Exception {
        // Annotations must be registered so that elements use the aliases. NO_REFERENCES writes
        // plain nested elements without reference attributes.
        XStream xstream = new XStream(new DomDriver());
        xstream.processAnnotations(new Class[] { EmailChannelSetup.class,
                EmailChannelSmtp.class });
        xstream.setMode(XStream.NO_REFERENCES);
        final File dir = new File("configuration");
        if (!dir.exists()) {
            dir.mkdir();
        }
        FileOutputStream outFile = new FileOutputStream(new File(dir, FILE_NAME));
        OutputStreamWriter outStream = new OutputStreamWriter(outFile, "UTF-8");
        try {
            // The XML declaration is written by hand because toXML does not emit one.
            outStream.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            outStream.write("\n");
            xstream.toXML(setup, outStream);
            outStream.flush();
        } finally {
            outStream.close();
        }
    }

    /**
     * Nacitanie konfiguracie zo suboru.
     * 
     * @return nastavenie komunikacneho kanalu
     * 
     * @throws Exception
     *             v pripade neuspechu
     */
    public static synchronized EmailChannelSetup open() throws Exception {
        // Must use the same aliases and mode as save(), or the file will not map back to these
        // classes.
        XStream xstream = new XStream(new DomDriver());
        xstream.processAnnotations(new Class[] { EmailChannelSetup.class,
                EmailChannelSmtp.class });
        xstream.setMode(XStream.NO_REFERENCES);

        final File dir = new File("configuration");
        if (!dir.exists()) {
            dir.mkdir();
        }

        File configFile = new File(dir, FILE_NAME);
        // A missing file is first written with defaults, so the first start yields a disabled
        // channel and a file to edit.
        if (!configFile.exists()) {
            EmailChannelSetup setup = new EmailChannelSetup();
            save(setup);
        }

        final EmailChannelSetup setup;
        FileInputStream inFile = new FileInputStream(configFile);
        try {
            setup = (EmailChannelSetup) xstream.fromXML(inFile);
        } finally {
            inFile.close();
        }
        return setup;
    }
}
