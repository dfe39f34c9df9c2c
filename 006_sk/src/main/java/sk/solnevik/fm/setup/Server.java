/*
 * Holds the server settings that XStream maps to and from XML: the command, result, history and
 * journal directories with their deletion ages in days, scan periods, retry and batch rules,
 * easy-server options, a password and the selected status-variable codes. The full list of codes
 * is built in code by initAllStatusVariable and is never written to XML. Instances come either
 * from a constructor, which builds that list first, or from XStream, after which readResolve
 * replaces null settings with defaults. Some of those defaults depend on other settings, such as
 * the history and journal directories being placed under the result directory.
 */
package sk.solnevik.fm.setup;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Server {
    /**
     * Several settings use Boolean or Integer rather than primitives so that a value absent from
     * the XML can stay null and be told apart by readResolve. Their getters and setters convert to
     * and from primitives.
     */
    @XStreamAlias("OpenDayWhenNeeded")
    private Boolean openDayWhenNeeded = false;
    @XStreamAlias("CommandDirectory")
    private String commandDirectory;
    @XStreamAlias("ResultDirectory")
    private String resultDirectory;
    @XStreamAlias("HistoryDirectory")
    private String historyDirectory;
    @XStreamAlias("JournalDirectory")
    private String journalDirectory;
    @XStreamAlias("ResultDirectoryDeleteAfterDays")
    private Integer resultDirectoryDeleteAfterDays;
    @XStreamAlias("HistoryDirectoryDeleteAfterDays")
    private Integer historyDirectoryDeleteAfterDays;

    @XStreamAlias("JournalDirectoryDeleteAfterDays")
    private Integer journalDirectoryDeleteAfterDays;

    /**
     * Has no initializer and is not defaulted in readResolve, so a constructor-built instance has
     * 0 until setScanPeriod is called.
     */
    @XStreamAlias("ScanPeriod")
    private int scanPeriod;
    /**
     * Unlike the boxed settings, this field and the other primitive and String settings without a
     * null check are left as loaded by readResolve.
     */
    @XStreamAlias("CommandFileExtension")
    private String commandFileExtension = "pri";
    @XStreamAlias("RepeatCountWhenError")
    private int repeatCountWhenError = 0;
    @XStreamAlias("HistoryCount")
    private int historyCount = 10;

    @XStreamAlias("StopBatchOnError")
    private Boolean stopBatchOnError = false;

    @XStreamAlias("WriteOverallResult")
    private Boolean writeOverallResult = false;

    @XStreamAlias("EasyServerEnabled")
    private Boolean easyServerEnabled = false;
    @XStreamAlias("EasyServerInteractWithUser")
    private Boolean easyServerInteractWithUser = true;
    @XStreamAlias("EasyServerScanPeriod")
    private Integer easyServerScanPeriod = 2000;
    /**
     * Starts empty for a constructor-built instance. When the XML has no value, readResolve
     * instead fills it with every code from allStatusVariable.
     */
    @XStreamAlias("StatusVariable")
    private List<String> selectedStatusVariable = new ArrayList<String>();

    @XStreamAlias("Password")
    private String password = "";

    /**
     * Omitted from XML, so the value on a loaded instance always comes from initAllStatusVariable
     * and never from the file.
     */
    @XStreamOmitField
    private List<String> allStatusVariable = null;

    /**
     * Builds the code list before anything else, which the four-argument constructor relies on by
     * calling this first.
     */
    public Server() {
        initAllStatusVariable();
    }

    /**
     * Replaces the field with a new list of 78 fixed codes in a fixed order. Any list passed
     * earlier to setAllStatusVariable is dropped, and the selected-code default in readResolve
     * copies this order.
     */
    private void initAllStatusVariable() {
        allStatusVariable = new ArrayList<String>();
        allStatusVariable.add("011");
        allStatusVariable.add("121");
        allStatusVariable.add("122");
        allStatusVariable.add("123");
        allStatusVariable.add("124");
        allStatusVariable.add("125");
        allStatusVariable.add("131");
        allStatusVariable.add("132");
        allStatusVariable.add("133");
        allStatusVariable.add("134");
        allStatusVariable.add("135");
        allStatusVariable.add("136");
        allStatusVariable.add("137");
        allStatusVariable.add("138");
        allStatusVariable.add("139");
        allStatusVariable.add("13A");
        allStatusVariable.add("13F");
        allStatusVariable.add("151");
        allStatusVariable.add("161");

        allStatusVariable.add("191");
        allStatusVariable.add("192");
        allStatusVariable.add("1A1");
        allStatusVariable.add("1A2");
        allStatusVariable.add("1B1");
        allStatusVariable.add("1B2");
        allStatusVariable.add("1C1");
        allStatusVariable.add("1C2");
        allStatusVariable.add("1C3");
        allStatusVariable.add("1C4");
        allStatusVariable.add("1C5");
        allStatusVariable.add("1C6");
        allStatusVariable.add("1C7");
        allStatusVariable.add("1C8");
        allStatusVariable.add("1C9");
        allStatusVariable.add("1CA");
        allStatusVariable.add("1CB");
        allStatusVariable.add("1CC");
        allStatusVariable.add("1CD");
        allStatusVariable.add("1CE");
        allStatusVariable.add("1CF");
        allStatusVariable.add("1CG");
        allStatusVariable.add("1D1");
        allStatusVariable.add("1D2");

        allStatusVariable.add("211");

        allStatusVariable.add("E11");
        allStatusVariable.add("E21");
        allStatusVariable.add("E31");
        allStatusVariable.add("E41");
        allStatusVariable.add("E51");
        allStatusVariable.add("E61");
        allStatusVariable.add("E71");
        allStatusVariable.add("E72");
        allStatusVariable.add("E73");
        allStatusVariable.add("E74");
        allStatusVariable.add("E75");
        allStatusVariable.add("E76");
        allStatusVariable.add("E77");
        allStatusVariable.add("E78");
        allStatusVariable.add("E79");
        allStatusVariable.add("E7A");
        allStatusVariable.add("E7B");
        allStatusVariable.add("E7C");
        allStatusVariable.add("E7D");
        allStatusVariable.add("E7E");
        allStatusVariable.add("E7F");
        allStatusVariable.add("E7G");
        allStatusVariable.add("E81");

        allStatusVariable.add("F11");
        allStatusVariable.add("F21");
        allStatusVariable.add("F31");
        allStatusVariable.add("F32");
        allStatusVariable.add("F33");
        allStatusVariable.add("F34");
        allStatusVariable.add("F35");
        allStatusVariable.add("F36");
        allStatusVariable.add("F41");
        allStatusVariable.add("F51");
        allStatusVariable.add("F61");
    }

    public Server(String commandDirectory, String resultDirectory, String historyDirectory,
            String journalDirectory) {
        // Must run first so that allStatusVariable is filled before the directories are assigned.
        this();
        this.commandDirectory = commandDirectory;
        this.resultDirectory = resultDirectory;
        this.historyDirectory = historyDirectory;
        this.journalDirectory = journalDirectory;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return the commandDirectory
     */
    public String getCommandDirectory() {
        return commandDirectory;
    }

    /**
     * @param commandDirectory
     *            the commandDirectory to set
     */
    public void setCommandDirectory(String commandDirectory) {
        this.commandDirectory = commandDirectory;
    }

    /**
     * @return the resultDirectory
     */
    public String getResultDirectory() {
        return resultDirectory;
    }

    /**
     * @param resultDirectory
     *            the resultDirectory to set
     */
    public void setResultDirectory(String resultDirectory) {
        this.resultDirectory = resultDirectory;
    }

    public String getHistoryDirectory() {
        return historyDirectory;
    }

    public void setHistoryDirectory(String historyDirectory) {
        this.historyDirectory = historyDirectory;
    }

    /**
     * @return the journalDirectory
     */
    public String getJournalDirectory() {
        return journalDirectory;
    }

    /**
     * @param journalDirectory
     *            the journalDirectory to set
     */
    public void setJournalDirectory(String journalDirectory) {
        this.journalDirectory = journalDirectory;
    }

    /**
     * @return the scanPeriod
     */
    public int getScanPeriod() {
        return scanPeriod;
    }

    /**
     * @param scanPeriod
     *            the scanPeriod to set
     */
    public void setScanPeriod(int scanPeriod) {
        this.scanPeriod = scanPeriod;
    }

    /**
     * @return the commandFileExtension
     */
    public String getCommandFileExtension() {
        return commandFileExtension;
    }

    /**
     * @param commandFileExtension
     *            the commandFileExtension to set
     */
    public void setCommandFileExtension(String commandFileExtension) {
        this.commandFileExtension = commandFileExtension;
    }

    /**
     * @return the repeatCountWhenError
     */
    public int getRepeatCountWhenError() {
        return repeatCountWhenError;
    }

    /**
     * @param repeatCountWhenErro
     *            the repeatCountWhenError to set
     */
    public void setRepeatCountWhenError(int repeatCountWhenErro) {
        this.repeatCountWhenError = repeatCountWhenErro;
    }

    /**
     * @return the historyCount
     */
    public int getHistoryCount() {
        return historyCount;
    }

    /**
     * @param historyCount
     *            the historyCount to set
     */
    public void setHistoryCount(int historyCount) {
        this.historyCount = historyCount;
    }

    /**
     * The primitive argument is boxed, so this setter can never store null.
     */
    public void setStopBatchOnError(boolean stop) {
        this.stopBatchOnError = stop;
    }

    /**
     * Unboxes the Boolean, which is non-null after any constructor, readResolve or this class's
     * setters.
     */
    public boolean isStopBatchOnError() {
        return this.stopBatchOnError;
    }

    public void setWriteOverallResult(boolean writeOverallResult) {
        this.writeOverallResult = writeOverallResult;
    }

    public boolean isWriteOverallResult() {
        return writeOverallResult;
    }

    /**
     * Returns the stored list itself, so changes made by the caller change this configuration and
     * are written on the next save.
     */
    public List<String> getSelectedStatusVariable() {
        return selectedStatusVariable;
    }

    public void setSelectedStatusVariable(List<String> selectedStatusVariable) {
        this.selectedStatusVariable = selectedStatusVariable;
    }

    public List<String> getAllStatusVariable() {
        return allStatusVariable;
    }

    /**
     * The list set here is not persisted, because the field is omitted from XML, and a loaded
     * instance gets the fixed list again.
     */
    public void setAllStatusVariable(List<String> allStatusVariable) {
        this.allStatusVariable = allStatusVariable;
    }

    public boolean isEasyServerEnabled() {
        return easyServerEnabled;
    }

    public void setEasyServerEnabled(boolean easyServerEnabled) {
        this.easyServerEnabled = easyServerEnabled;
    }

    public boolean isEasyServerInteractWithUser() {
        return easyServerInteractWithUser;
    }

    public void setEasyServerInteractWithUser(boolean easyServerInteractWithUser) {
        this.easyServerInteractWithUser = easyServerInteractWithUser;
    }

    public int getEasyServerScanPeriod() {
        return easyServerScanPeriod;
    }

    public void setEasyServerScanPeriod(int easyServerScanPeriod) {
        this.easyServerScanPeriod = easyServerScanPeriod;
    }

    public boolean isOpenDayWhenNeeded() {
        return openDayWhenNeeded;
    }

    public void setOpenDayWhenNeeded(boolean openDayWhenNeeded) {
        this.openDayWhenNeeded = openDayWhenNeeded;
    }

    /**
     * This getter and the two below unbox an Integer field that has no initializer. On a
     * constructor-built instance it stays null until its setter or readResolve assigns it, and
     * unboxing null throws NullPointerException.
     */
    public int getResultDirectoryDeleteAfterDays() {
        return resultDirectoryDeleteAfterDays;
    }

    public void setResultDirectoryDeleteAfterDays(int resultDirectoryDeleteAfterDays) {
        this.resultDirectoryDeleteAfterDays = resultDirectoryDeleteAfterDays;
    }

    public int getHistoryDirectoryDeleteAfterDays() {
        return historyDirectoryDeleteAfterDays;
    }

    public void setHistoryDirectoryDeleteAfterDays(int historyDirectoryDeleteAfterDays) {
        this.historyDirectoryDeleteAfterDays = historyDirectoryDeleteAfterDays;
    }

    public int getJournalDirectoryDeleteAfterDays() {
        return journalDirectoryDeleteAfterDays;
    }

    public void setJournalDirectoryDeleteAfterDays(int journalDirectoryDeleteAfterDays) {
        this.journalDirectoryDeleteAfterDays = journalDirectoryDeleteAfterDays;
    }

    // Fills in defaults for settings missing from older XML files
    protected Object readResolve() {
        // XStream calls readResolve after reading the fields and uses the returned object;
        // returning this keeps the same instance with its gaps filled.
        if (this.stopBatchOnError == null) {
            this.stopBatchOnError = false;
        }
        if (this.writeOverallResult == null) {
            this.writeOverallResult = false;
        }
        // Must come before the selected-code default below, which reads allStatusVariable and
        // would throw NullPointerException on a null list.
        if (this.allStatusVariable == null) {
            initAllStatusVariable();
        }
        // A missing selection means all codes are selected. Example: a file without StatusVariable
        // entries ends up with all 78 codes, copied in the order of allStatusVariable.
        if (this.selectedStatusVariable == null) {
            this.selectedStatusVariable = new ArrayList<String>();
            for (int i = 0; i < this.allStatusVariable.size(); i++) {
                this.selectedStatusVariable.add(this.allStatusVariable.get(i));
            }
        }
        if (this.easyServerEnabled == null) {
            this.easyServerEnabled = false;
        }
        if (this.easyServerInteractWithUser == null) {
            this.easyServerInteractWithUser = true;
        }
        if (this.easyServerScanPeriod == null) {
            this.easyServerScanPeriod = 2000;
        }
        if (this.openDayWhenNeeded == null) {
            this.openDayWhenNeeded = false;
        }
        // Derived from resultDirectory, so the order of these checks matters only in that
        // resultDirectory must already be loaded. Example: a resultDirectory of /data/result gives
        // /data/result/history. With a null resultDirectory, File uses the child name alone, so
        // the path resolves against the process working directory.
        if (historyDirectory == null) {
            File f = new File(resultDirectory, "history");
            historyDirectory = f.getAbsolutePath();
        }
        if (this.journalDirectory == null) {
            // Same rule as for history. Example: /data/result gives /data/result/journal.
            File f = new File(resultDirectory, "journal");
            this.journalDirectory = f.getAbsolutePath();
        }
        if (this.password == null) {
            this.password = "";
        }
        // -1 is stored for each deletion age that the file does not contain, so all three Integer
        // fields are non-null after loading and their getters can unbox them.
        if (resultDirectoryDeleteAfterDays == null) {
            resultDirectoryDeleteAfterDays = -1;
        }
        if (this.journalDirectoryDeleteAfterDays == null) {
            this.journalDirectoryDeleteAfterDays = -1;
        }
        if (this.historyDirectoryDeleteAfterDays == null) {
            historyDirectoryDeleteAfterDays = -1;
        }
        return this;
    }

}
