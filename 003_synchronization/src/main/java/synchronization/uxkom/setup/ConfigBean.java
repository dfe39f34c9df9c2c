/*
 * Holds configuration values as a mutable bean: directory paths, a price level and its on/off
 * flag, two further flags, and five integer VAT rates. Each field has a plain getter and setter,
 * and the lettered VAT accessors map A through E onto slots 0 through 4 of one shared array.
 */
package synchronization.uxkom.setup;

public class ConfigBean {
    
    private String commandDirectory;
    
    private String tempDirectory;
    
    private boolean useLoadPriceLevel;
    
    private int loadPriceLevel;

    private String offlineReportDir;

    private String copyReportDir;
    
    /**
     * Only these two flags get explicit defaults; the other boolean starts false, the int at 0 and
     * the strings null until a setter runs.
     */
    private boolean generParagonPluReport = false;
    
    private boolean loadUserCredit = true;
    
    /**
     * Starts as five zeros. The lettered accessors use fixed indexes, so after setVat with a
     * shorter array the later letters throw ArrayIndexOutOfBoundsException, and after setVat(null)
     * every lettered accessor throws NullPointerException.
     */
    private int[] vat = new int[5];
    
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

    /**
     * Returns the array itself, so a caller writing into it changes the rates this bean reports.
     */
    public int[] getVat() {
        return vat;
    }

    /**
     * Keeps the caller's reference rather than a copy; later changes to that array show through
     * getVatA and the others.
     */
    public void setVat(int[] vat) {
        this.vat = vat;
    }
    
    public void setVatA(int vat) {
        this.vat[0] = vat;
    }

    public int getVatA() {
        return vat[0];
    }

    public void setVatB(int vat) {
        this.vat[1] = vat;
    }

    public int getVatB() {
        return vat[1];
    }
    
    public void setVatC(int vat) {
        this.vat[2] = vat;
    }

    public int getVatC() {
        return vat[2];
    }

    public void setVatD(int vat) {
        this.vat[3] = vat;
    }

    public int getVatD() {
        return vat[3];
    }
    
    public void setVatE(int vat) {
        this.vat[4] = vat;
    }

    public int getVatE() {
        return vat[4];
    }
}
