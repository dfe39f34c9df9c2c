/*
 * Holds the logging switches that XStream maps to the Logging XML element: whether logging is on,
 * whether log file names are extended with a date, and whether low-level logging is on. All three
 * default to false.
 */
package sk.solnevik.fm.setup;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Logging")
public class Logging {
    @XStreamAlias("Enabled")
    private boolean enabled = false;
    @XStreamAlias("FileNameDateExtended")
    private boolean fileNameDateExtended = false;
    @XStreamAlias("LowLevelLogEnabled")
    private boolean lowLevelLogEnabled = false;

    public Logging() {
    }

    /**
     * Sets only the first two switches. lowLevelLogEnabled keeps its false default until
     * setLowLevelLogEnabled is called.
     */
    public Logging(boolean enabled, boolean fileNameDateExtended) {
        this.enabled = enabled;
        this.fileNameDateExtended = fileNameDateExtended;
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

    public boolean isFileNameDateExtended() {
        return fileNameDateExtended;
    }

    public void setFileNameDateExtended(boolean fileNameDateExtended) {
        this.fileNameDateExtended = fileNameDateExtended;
    }

    public boolean isLowLevelLogEnabled() {
        return lowLevelLogEnabled;
    }

    public void setLowLevelLogEnabled(boolean lowLevelLogEnabled) {
        this.lowLevelLogEnabled = lowLevelLogEnabled;
    }

}
