package synchronization.csv.setup;

public class ConfigBean {
    
    private String commandDirectory;
    
    private String tempDirectory;
    
    private boolean useLoadPriceLevel;
    
    private int loadPriceLevel;

    private String offlineReportDir;

    private String copyReportDir;
    
    /**
     * Off unless a setter turns it on.
     */
    private boolean generParagonPluReport = false;
    
    /**
     * On unless a setter turns it off, unlike the report flag above.
     */
    private boolean loadUserCredit = true;
    
    public ConfigBean() {
           
    }

    public String getCommandDirectory() {
        return commandDirectory;
    }

    public void setCommandDirectory(String commandDirectory) {
        this.commandDirectory = commandDirectory;
    }
    
    public String getTempDirectory() {
        return tempDirectory;
    }

    public void setTempDirectory(String tempDirectory) {
        this.tempDirectory = tempDirectory;
    }

    public int getLoadPriceLevel() {
        return loadPriceLevel;
    }

    public void setLoadPriceLevel(int loadPriceLevel) {
        this.loadPriceLevel = loadPriceLevel;
    }

    public String getOfflineReportDir() {
        return offlineReportDir;
    }

    public void setOfflineReportDir(String offlineReportDir) {
        this.offlineReportDir = offlineReportDir;
    }

    public String getCopyReportDir() {
        return copyReportDir;
    }

    public void setCopyReportDir(String copyReportDir) {
        this.copyReportDir = copyReportDir;
    }
    
    public boolean isUseLoadPriceLevel() {
        return useLoadPriceLevel;
    }

    public void setUseLoadPriceLevel(boolean useLoadPriceLevel) {
        this.useLoadPriceLevel = useLoadPriceLevel;
    }

    public boolean isGenerParagonPluReport() {
        return generParagonPluReport;
    }

    public void setGenerParagonPluReport(boolean generParagonPluReport) {
        this.generParagonPluReport = generParagonPluReport;
    }

    public boolean isLoadUserCredit() {
        return loadUserCredit;
    }

    public void setLoadUserCredit(boolean loadUserCredit) {
        this.loadUserCredit = loadUserCredit;
    }
}
