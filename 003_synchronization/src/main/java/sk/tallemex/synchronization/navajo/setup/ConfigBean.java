/*
 * Holds settings that replace the directory, price-level and report fields of the csv setup
 * ConfigBean and adds FTP settings, two wait times and three obrat characters. The overridden
 * accessors keep values in this class's own fields rather than calling super. The offline and copy
 * report directories are not stored but derived from tempDirectory on each call.
 */
package sk.tallemex.synchronization.navajo.setup;

public class ConfigBean extends synchronization.csv.setup.ConfigBean
{
        /**
         * Both directories start as empty strings, so getOfflineReportDir and getCopyReportDir
         * work before any setter runs; with an empty tempDirectory they return the separator plus
         * the folder name, for example "/_offlineReport" on Unix.
         */
        private String commandDirectory = "";
        private String tempDirectory = "";
        private boolean useLoadPriceLevel = false;
        /**
         * loadPriceLevel is stored independently of useLoadPriceLevel; nothing in this class ties
         * the two together.
         */
        private int loadPriceLevel = 1;

        /**
         * The FTP strings have no initializer here; the constructor sets each to an empty string,
         * so no getter returns null unless a setter stores null.
         */
        private String ftpServer;
        private String ftpUser;
        private String ftpPassword;
        private String ftpWorkingDir;
        /**
         * These two FTP report paths are separate values; getOfflineReportDir and getCopyReportDir
         * ignore them and build their paths from tempDirectory.
         */
        private String ftpOfflineReportDir;
        private String ftpCopyReportDir;
        private boolean generParagonPluReport = false;
        /**
         * Defaults are 5000 and 1000; the setters accept any long with no range check.
         */
        private long waitTimeAfterNotSuccesfullTest = 5000;
        private long waitTimeAfterSuccesfullTest = 1000;
        /**
         * Defaults are 'A', 'B' and 'C'; the setters accept any character, so two of them may end
         * up equal.
         */
        private char obratZero = 'A';
        private char obratHigh = 'B';
        private char obratLow = 'C';

        public ConfigBean()
        {
                ftpServer = "";
                ftpUser = "";
                ftpPassword = "";
                ftpWorkingDir = "";
                ftpOfflineReportDir = "";
                ftpCopyReportDir = "";
        }

        public long getWaitTimeAfterNotSuccesfullTest()
        {
                return waitTimeAfterNotSuccesfullTest;
        }

        public void setWaitTimeAfterNotSuccesfullTest(long waitTimeAfterNotSuccesfullTest)
        {
                this.waitTimeAfterNotSuccesfullTest = waitTimeAfterNotSuccesfullTest;
        }

        public long getWaitTimeAfterSuccesfullTest()
        {
                return waitTimeAfterSuccesfullTest;
        }

        public void setWaitTimeAfterSuccesfullTest(long waitTimeAfterSuccesfullTest)
        {
                this.waitTimeAfterSuccesfullTest = waitTimeAfterSuccesfullTest;
        }

        @Override
        public String getCommandDirectory()
        {
                return commandDirectory;
        }

        @Override
        public void setCommandDirectory(String commandDirectory)
        {
                this.commandDirectory = commandDirectory;
        }

        @Override
        public String getTempDirectory()
        {
                return tempDirectory;
        }

        @Override
        public void setTempDirectory(String tempDirectory)
        {
                this.tempDirectory = tempDirectory;
        }

        @Override
        public int getLoadPriceLevel()
        {
                return loadPriceLevel;
        }

        @Override
        public void setLoadPriceLevel(int loadPriceLevel)
        {
                this.loadPriceLevel = loadPriceLevel;
        }

        public String getFtpPassword()
        {
                return ftpPassword;
        }

        public void setFtpPassword(String ftpPassword)
        {
                this.ftpPassword = ftpPassword;
        }

        public String getFtpServer()
        {
                return ftpServer;
        }

        public void setFtpServer(String ftpServer)
        {
                this.ftpServer = ftpServer;
        }

        public String getFtpUser()
        {
                return ftpUser;
        }

        public void setFtpUser(String ftpUser)
        {
                this.ftpUser = ftpUser;
        }

        @Override
        public String getOfflineReportDir()
        {
                // Only the platform separator is checked: on Unix "/tmp/" gives
                // "/tmp/_offlineReport" and "/tmp" also gives "/tmp/_offlineReport", while on
                // Windows a path ending in "/" still gets "\" appended.
                if (tempDirectory.endsWith(java.io.File.separator))
                {
                        return tempDirectory + "_offlineReport";

                }
                else
                {
                        return tempDirectory + java.io.File.separator + "_offlineReport";
                }
        }

        @Override
        public String getCopyReportDir()
        {
                // The same rule as getOfflineReportDir, with "_copyReport": on Unix "/tmp" becomes
                // "/tmp/_copyReport".
                if (tempDirectory.endsWith(java.io.File.separator))
                {
                        return tempDirectory + "_copyReport";

                }
                else
                {
                        return tempDirectory + java.io.File.separator + "_copyReport";
                }
        }

        @Override
        public boolean isUseLoadPriceLevel()
        {
                return useLoadPriceLevel;
        }

        @Override
        public void setUseLoadPriceLevel(boolean useLoadPriceLevel)
        {
                this.useLoadPriceLevel = useLoadPriceLevel;
        }

        public String getFtpWorkingDir()
        {
                return ftpWorkingDir;
        }

        public void setFtpWorkingDir(String ftpWorkingDir)
        {
                this.ftpWorkingDir = ftpWorkingDir;
        }

        @Override
        public boolean isGenerParagonPluReport()
        {
                return generParagonPluReport;
        }

        @Override
        public void setGenerParagonPluReport(boolean generParagonPluReport)
        {
                this.generParagonPluReport = generParagonPluReport;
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

        public char getObratZero() {
            return obratZero;
        }

        public void setObratZero(char obratZero) {
            this.obratZero = obratZero;
        }

        public char getObratHigh() {
            return obratHigh;
        }

        public void setObratHigh(char obratHigh) {
            this.obratHigh = obratHigh;
        }

        public char getObratLow() {
            return obratLow;
        }

        public void setObratLow(char obratLow) {
            this.obratLow = obratLow;
        }
}
