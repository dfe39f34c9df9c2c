/*
 * Front end for an electronic journal binary file. loadBin tries ELJBinOld, then ELJBinNew, and
 * keeps the first implementation that accepts the file. Every query and CRC check is forwarded
 * unchanged to that implementation, and each returns false while no file is loaded. Each operation
 * has two overloads, one reporting into a StringBuilder and one writing into a RandomAccessFile.
 * getLastError returns the loaded implementation's error, or else the error saved from the last
 * failed load.
 */
package sk.tallemex.pegas06.service;

import java.io.RandomAccessFile;

public class ELJBin {

    /**
     * Null means no file is loaded; only loadBin changes it.
     */
    private ELJBinImplementation implementation = null;

    /**
     * Saved because the failing implementation is discarded. It is not cleared by a later
     * successful load, but getLastError ignores it while something is loaded.
     */
    private String lastError = "";

    public ELJBin() {
    }

    /**
     * Tells whenever file is loaded or not.
     * 
     * @return <b>true</b> if file is loaded. <BR />
     *         <b>false</b> in other case.
     */
    public boolean isLoaded() {
        // True only after a successful loadBin; query failures do not reset it.
        if (implementation != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Replaces any previously loaded file even when this call fails: after a failure nothing is
     * loaded. Both attempts receive the same progressBuilder.
     */
    public boolean loadBin(final String filename,
            final StringBuilder progressBuilder) {
        implementation = new ELJBinOld();
        if (implementation.loadBin(filename, progressBuilder)) {
            return true;
        } else {
            // Fallback format. If it fails too, only this attempt's error is kept and the
            // old-format error is lost.
            implementation = new ELJBinNew();
            if (implementation.loadBin(filename, progressBuilder)) {
                return true;
            } else {
                // Must be read before the implementation is cleared, since getLastError would
                // otherwise have nothing to ask.
                lastError = implementation.getLastError();
                implementation = null;
                return false;
            }
        }
    }

    public String getLastError() {
        if (implementation == null) {
            return lastError;
        } else {
            return implementation.getLastError();
        }
    }

    public boolean getStructJournalD(final char modeVat,
            final String dateFrom,
            final String dateTo,
            final StringBuilder progressBuilder,
            final FmCommunicationListener communicationListener) {
        // A false result cannot tell "not loaded" from a failed query; check isLoaded to tell them
        // apart.
        if (implementation == null) {
            return false;
        } else {
            return implementation.getStructJournalD(modeVat, dateFrom, dateTo,
                    progressBuilder, communicationListener);
        }
    }

    /**
     * Same guard and forwarding as the date-range query above. The date strings are passed through
     * unparsed.
     */
    public boolean getStructJournalD1(final char modeVat,
            final String dateFrom,
            final String dateTo,
            final StringBuilder progressBuilder,
            final FmCommunicationListener communicationListener) {
        if (implementation == null) {
            return false;
        } else {
            return implementation.getStructJournalD1(modeVat, dateFrom, dateTo,
                    progressBuilder, communicationListener);
        }
    }

    /**
     * Forwarded as is; any interpretation of modeVat and the date format happens in the
     * implementation.
     */
    public boolean getJournalFATD1(final char modeVat,
            final String dateFrom,
            final String dateTo,
            final StringBuilder progressBuilder,
            final FmCommunicationListener communicationListener) {
        if (implementation == null) {
            return false;
        } else {
            return implementation.getJournalFATD1(modeVat, dateFrom, dateTo,
                    progressBuilder, communicationListener);
        }
    }

    /**
     * Number-range variant. The Integer bounds are passed on as objects, so null values reach the
     * implementation unchanged.
     */
    public boolean getStructJournalN(final Integer numberFrom,
            final Integer numberTo,
            final StringBuilder progressBuilder,
            final FmCommunicationListener communicationListener) {
        if (implementation == null) {
            return false;
        } else {
            return implementation.getStructJournalN(numberFrom, numberTo,
                    progressBuilder, communicationListener);
        }
    }

    /**
     * Like the number-range query, with an extra data selector forwarded untouched.
     */
    public boolean getStructJournalN1(final char data,
            final Integer numberFrom,
            final Integer numberTo,
            final StringBuilder progressBuilder,
            final FmCommunicationListener communicationListener) {
        if (implementation == null) {
            return false;
        } else {
            return implementation.getStructJournalN1(data, numberFrom,
                    numberTo, progressBuilder, communicationListener);
        }

    }

    /**
     * Looks up by an identification string, which is forwarded without checks.
     */
    public boolean getStructJournalSN(final String identNumber,
            final StringBuilder progressBuilder,
            final FmCommunicationListener communicationListener) {
        if (implementation == null) {
            return false;
        } else {
            return implementation.getStructJournalSN(identNumber,
                    progressBuilder, communicationListener);
        }
    }

    /**
     * Forwards count unchanged, with no range check here.
     */
    public boolean verifyCrcElj(final int count,
            final StringBuilder progressBuilder,
            final FmCommunicationListener communicationListener) {
        if (implementation == null) {
            return false;
        } else {
            return implementation.verifyCrcElj(count, progressBuilder,
                    communicationListener);
        }
    }

    /**
     * Output goes to a caller-supplied RandomAccessFile. The caller owns it, and nothing here
     * closes it.
     */
    public boolean getStructJournalD(final char modeVat,
            final String dateFrom,
            final String dateTo,
            final RandomAccessFile raf,
            final FmCommunicationListener communicationListener) {
        if (implementation == null) {
            return false;
        } else {
            return implementation.getStructJournalD(modeVat, dateFrom, dateTo,
                    raf, communicationListener);
        }
    }

    /**
     * File-output twin of the StringBuilder variant, with the same not-loaded guard.
     */
    public boolean getStructJournalD1(final char modeVat,
            final String dateFrom,
            final String dateTo,
            final RandomAccessFile raf,
            final FmCommunicationListener communicationListener) {
        if (implementation == null) {
            return false;
        } else {
            return implementation.getStructJournalD1(modeVat, dateFrom, dateTo,
                    raf, communicationListener);
        }
    }

    /**
     * Same forwarding as its StringBuilder twin, writing into raf instead.
     */
    public boolean getJournalFATD1(final char modeVat,
            final String dateFrom,
            final String dateTo,
            final RandomAccessFile raf,
            final FmCommunicationListener communicationListener) {
        if (implementation == null) {
            return false;
        } else {
            return implementation.getJournalFATD1(modeVat, dateFrom, dateTo,
                    raf, communicationListener);
        }
    }

    /**
     * Number-range query writing into raf; the bounds are forwarded as given.
     */
    public boolean getStructJournalN(final Integer numberFrom,
            final Integer numberTo,
            final RandomAccessFile raf,
            final FmCommunicationListener communicationListener) {
        if (implementation == null) {
            return false;
        } else {
            return implementation.getStructJournalN(numberFrom, numberTo, raf,
                    communicationListener);
        }
    }

    /**
     * Number-range query with data selector, writing into raf.
     */
    public boolean getStructJournalN1(final char data,
            final Integer numberFrom,
            final Integer numberTo,
            final RandomAccessFile raf,
            final FmCommunicationListener communicationListener) {
        if (implementation == null) {
            return false;
        } else {
            return implementation.getStructJournalN1(data, numberFrom,
                    numberTo, raf, communicationListener);
        }

    }

    /**
     * Identification lookup writing into raf.
     */
    public boolean getStructJournalSN(final String identNumber,
            final RandomAccessFile raf,
            final FmCommunicationListener communicationListener) {
        if (implementation == null) {
            return false;
        } else {
            return implementation.getStructJournalSN(identNumber, raf,
                    communicationListener);
        }
    }

    /**
     * CRC check writing its output into raf. It returns false without touching raf when nothing is
     * loaded.
     */
    public boolean verifyCrcElj(final int count,
            final RandomAccessFile raf,
            final FmCommunicationListener communicationListener) {
        if (implementation == null) {
            return false;
        } else {
            return implementation.verifyCrcElj(count, raf,
                    communicationListener);
        }
    }

}
