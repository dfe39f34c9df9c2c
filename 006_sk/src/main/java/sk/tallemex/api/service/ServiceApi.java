/*
 * Checks whether a named Windows service exists by running external.bat with the sc location, the
 * working directory and an "sc query" command, then scanning that command's output line by line. A
 * line containing FAILED in any case gives false, as does any Throwable; output without such a
 * line, including no output, gives true.
 */
package sk.tallemex.api.service;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ServiceApi {

    /**
     * The trailing space separates the script path from the arguments appended to it.
     */
    private static final String EXEC = "external" + File.separator + "external.bat ";
    
    public static boolean exist(String serviceName) {
        boolean retValue = true;
        try {
            Runtime rt = Runtime.getRuntime();
            Process proc = rt.exec(EXEC + "\"external" + File.separator + "sc\" "+ "\"" + System.getProperty("user.dir") + "\" sc query " + serviceName);

            // Read the command output
            InputStream stderr = proc.getInputStream();
            InputStreamReader isr = new InputStreamReader(stderr);
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            while ((line = br.readLine()) != null) {
                if (line.toUpperCase().contains("FAILED")) {
                    retValue = false;
                    break;
                }
            }
            br.close();
            proc.getOutputStream().close();
            proc.getErrorStream().close();
            // The exit code is not used; only the scanned output decides the result.
            proc.waitFor();
        } catch (Throwable t) {
            t.printStackTrace();
            retValue = false;
        }
        return retValue;
    }
}
