/*
 * Holds the csv settings plus the FTP connection, the remote report folders and two waits, all as
 * bean properties that the ftp.csv dialog binds by name. The two local report folders are not
 * stored here. Both getters derive them from the temp directory on every call, so they ignore any
 * value kept by the parent bean.
 */
package synchronization.ftp.csv.setup;

/**
 * The csv settings plus the FTP server, its folders and the waits of the ftp.csv synchronizer.
 */
public class ConfigBean extends synchronization.csv.setup.ConfigBean {

    private String ftpServer;

    private String ftpUser;

    private String ftpPassword;

    private String ftpWorkingDir;

    private String ftpCopyReportDir;

    private String ftpOfflineReportDir;

    /**
     * The default is 1000 after a successful test, against 5000 after a failed one. The dialog or
     * loaded settings can replace it.
     */
    private long waitTimeAfterSuccesfullTest = 1000;

    private long waitTimeAfterNotSuccesfullTest = 5000;

    public String getFtpServer() {
        return ftpServer;
    }

    public void setFtpServer(String ftpServer) {
        this.ftpServer = ftpServer;
    }

    public String getFtpUser() {
        return ftpUser;
    }

    public void setFtpUser(String ftpUser) {
        this.ftpUser = ftpUser;
    }

    public String getFtpPassword() {
        return ftpPassword;
    }

    public void setFtpPassword(String ftpPassword) {
        this.ftpPassword = ftpPassword;
    }

    public String getFtpWorkingDir() {
        return ftpWorkingDir;
    }

    public void setFtpWorkingDir(String ftpWorkingDir) {
        this.ftpWorkingDir = ftpWorkingDir;
    }

    public String getFtpCopyReportDir() {
        return ftpCopyReportDir;
    }

    public void setFtpCopyReportDir(String ftpCopyReportDir) {
        this.ftpCopyReportDir = ftpCopyReportDir;
    }

    public String getFtpOfflineReportDir() {
        return ftpOfflineReportDir;
    }

    public void setFtpOfflineReportDir(String ftpOfflineReportDir) {
        this.ftpOfflineReportDir = ftpOfflineReportDir;
    }

    public long getWaitTimeAfterSuccesfullTest() {
        return waitTimeAfterSuccesfullTest;
    }

    public void setWaitTimeAfterSuccesfullTest(long waitTimeAfterSuccesfullTest) {
        this.waitTimeAfterSuccesfullTest = waitTimeAfterSuccesfullTest;
    }

    public long getWaitTimeAfterNotSuccesfullTest() {
        return waitTimeAfterNotSuccesfullTest;
    }

    public void setWaitTimeAfterNotSuccesfullTest(long waitTimeAfterNotSuccesfullTest) {
        this.waitTimeAfterNotSuccesfullTest = waitTimeAfterNotSuccesfullTest;
    }

    /**
     * As in the navajo bean, the local report folders lie in the temp directory:
     * "/tmp" gives "/tmp/_offlineReport" and "/tmp/_copyReport". Their contents are sent to the
     * FTP report folders.
     */
    @Override
    public String getOfflineReportDir() {
        return reportDir("_offlineReport");
    }

    @Override
    public String getCopyReportDir() {
        return reportDir("_copyReport");
    }

    /**
     * File.separator is added only when the temp directory does not already end in one, so "/tmp/"
     * and "/tmp" both give "/tmp/_offlineReport". A null temp directory throws a
     * NullPointerException here.
     */
    private String reportDir(String name) {
        String tempDirectory = getTempDirectory();
        return tempDirectory.endsWith(java.io.File.separator) ? tempDirectory + name : tempDirectory + java.io.File.separator + name;
    }
}
