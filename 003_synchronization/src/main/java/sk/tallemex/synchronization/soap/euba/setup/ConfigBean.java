package sk.tallemex.synchronization.soap.euba.setup;

/**
 * Settings of the soap.euba synchronizer: the sign-in and the party ids of the web services, the
 * folder of the Z40 reports that are sent, and the daily time ("HH:mm") of the PLU download.
 */
public class ConfigBean extends synchronization.csv.setup.ConfigBean {

    private String httpUsername;

    private String httpPassword;

    private String receiverId;

    private String senderId;

    private String reportDir;

    private String timeToDownloadPLU;

    public String getHttpUsername() {
        return httpUsername;
    }

    public void setHttpUsername(String httpUsername) {
        this.httpUsername = httpUsername;
    }

    public String getHttpPassword() {
        return httpPassword;
    }

    public void setHttpPassword(String httpPassword) {
        this.httpPassword = httpPassword;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getReportDir() {
        return reportDir;
    }

    public void setReportDir(String reportDir) {
        this.reportDir = reportDir;
    }

    public String getTimeToDownloadPLU() {
        return timeToDownloadPLU;
    }

    public void setTimeToDownloadPLU(String timeToDownloadPLU) {
        this.timeToDownloadPLU = timeToDownloadPLU;
    }
}
