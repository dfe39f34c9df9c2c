package sk.tallemex.pos.event;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * SMTP part of the email channel settings, nested inside Settings as the Smtp element. Field
 * initializers apply only to new objects; loaded objects get their fallbacks from readResolve.
 */
@XStreamAlias("Smtp")
public class EmailChannelSmtp {
    @XStreamAlias("SmtpHost")
    private String smtpHost = "smtp.host.sk";
    @XStreamAlias("SmtpPort")
    private Integer smtpPort = 25;
    @XStreamAlias("SmtpAuthorization")
    private Boolean authorization = true;
    @XStreamAlias("Username")
    private String username = "username";
    @XStreamAlias("Password")
    private String password = "password";
    /**
     * A Java charset name, used for the subject and body of every mail.
     */
    @XStreamAlias("EmailCodePage")
    private String emailCodePage = "ISO8859_2";

    /**
     * @return the emailCodePage
     */
    public String getEmailCodePage() {
        return emailCodePage;
    }

    /**
     * @param emailCodePage the emailCodePage to set
     */
    public void setEmailCodePage(String emailCodePage) {
        this.emailCodePage = emailCodePage;
    }

    /**
     * @return the smtpHost
     */
    public String getSmtpHost() {
        return smtpHost;
    }

    /**
     * @param smtpHost
     *            the smtpHost to set
     */
    public void setSmtpHost(String smtpHost) {
        this.smtpHost = smtpHost;
    }

    /**
     * @return the smtpPort
     */
    public Integer getSmtpPort() {
        return smtpPort;
    }

    /**
     * @param smtpPort
     *            the smtpPort to set
     */
    public void setSmtpPort(Integer smtpPort) {
        this.smtpPort = smtpPort;
    }

    /**
     * @return the authorization
     */
    public boolean isAuthorization() {
        // Unboxes the Boolean field. readResolve keeps it non-null for loaded objects.
        return authorization;
    }

    /**
     * @param authorization
     *            the authorization to set
     */
    public void setAuthorization(boolean authorization) {
        this.authorization = authorization;
    }

    /**
     * @return the username
     */
    public String getUsername() {
        return username;
    }

    /**
     * @param username
     *            the username to set
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password
     *            the password to set
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Oprava nacitanych hodnot z XML.
     */
    protected Object readResolve() {
        // These fallbacks differ from the field initializers. A missing authorization becomes
        // false, a missing port becomes 1972 rather than 25, and missing strings become empty.
        if (smtpHost == null) {
            smtpHost = "";
        }

        if (smtpPort == null) {
            smtpPort = 1972;
        }

        if (authorization == null) {
            authorization = false;
        }

        if (username == null) {
            username = "";
        }

        if (password == null) {
            password = "";
        }

        if (emailCodePage == null) {
            emailCodePage = "ISO8859_2";
        }

        return this;
    }
}
