/*
 * Manages virtual serial port pairs by running a batch script under the external folder as a child
 * process, passing it the tool folder, the working directory and a setupc command. getPairs parses
 * the child's standard output into ComPair objects. installPair and removePair only drain that
 * output and wait for the child to exit. All three build the same command prefix, and each one
 * catches any failure and prints its stack trace.
 */
package sk.tallemex.api.virtualport;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class VirtualPairApi {

  private static final String API_PARAM_LIST = "list";
  private static final String API_PARAM_INSTALL = "install";
  private static final String API_PARAM_REMOVE = "remove";
  /**
   * Ends with a space so that the quoted arguments each method appends stay separate from the
   * script path.
   */
  private static final String EXEC = "external" + File.separator + "external.bat ";

  public static List<ComPair> getPairs() {
    List<ComPair> pairs = new ArrayList<ComPair>();
    try {
      Runtime rt = Runtime.getRuntime();

      Process proc = rt.exec(EXEC + "\"external" + File.separator + "com0com\" \""
          + System.getProperty("user.dir") + "\" setupc " + API_PARAM_LIST);

      // read the data from the input stream
      InputStream stderr = proc.getInputStream();
      InputStreamReader isr = new InputStreamReader(stderr);
      BufferedReader br = new BufferedReader(isr);
      String line = null;
      int id = -1;
      String port1 = null;
      // Pairs come from consecutive lines: a CNCA line stores the id and first port, a CNCB line
      // straight after it completes the pair, and any other line discards what was pending. For
      // example, "CNCA3 PortName=COM5" followed by "CNCB3 PortName=COM6" yields pair 3 with COM5
      // and COM6.
      while ((line = br.readLine()) != null) {
        String txt = line.trim();
        if (txt.startsWith("CNCA")) {
          // The id is the single character right after the four-letter prefix, so "CNCA3" gives 3.
          id = Integer.parseInt(txt.charAt(4) + "");
          String portName[] = txt.split("PortName=");
          port1 = portName[1].trim();
        } else if (txt.startsWith("CNCB") && id != -1 && port1 != null) {
          String portName[] = txt.split("PortName=");
          String port2 = portName[1].trim();
          ComPair pair = new ComPair(id, port1, port2);
          pairs.add(pair);
          id = -1;
          port1 = null;
        } else {
          id = -1;
          port1 = null;
        }
      }

      // wait for the process to finish
      proc.waitFor();
    } catch (final Throwable e) {
      // Any failure, including a parse error, stops reading, and the pairs gathered up to that
      // point are still returned.
      e.printStackTrace();
    }
    return pairs;
  }

  public static void installPair(String port1, String port2) {
    try {
      Runtime rt = Runtime.getRuntime();

      Process proc = rt.exec(EXEC + "\"external" + File.separator + "com0com\" \""
          + System.getProperty("user.dir") + "\" setupc " + API_PARAM_INSTALL + " \"PortName="
          + port1 + "\" \"PortName=" + port2 + "\"");

      // read the data from the input stream
      InputStream stderr = proc.getInputStream();
      InputStreamReader isr = new InputStreamReader(stderr);
      BufferedReader br = new BufferedReader(isr);
      String line = null;
      // The output is read to the end before waiting, because a child whose output pipe fills up
      // can block and never exit.
      while ((line = br.readLine()) != null) {
      }
      
      // wait for the process to finish
      proc.waitFor();
    } catch (final Throwable e) {
      e.printStackTrace();
    }
  }

  public static void removePair(int id) {
    try {
      Runtime rt = Runtime.getRuntime();

      Process proc = rt.exec(EXEC + "\"external" + File.separator + "com0com\" \""
          + System.getProperty("user.dir") + "\" setupc " + API_PARAM_REMOVE + " " + id);

      // read the data from the input stream
      InputStream stderr = proc.getInputStream();
      InputStreamReader isr = new InputStreamReader(stderr);
      BufferedReader br = new BufferedReader(isr);
      String line = null;
      while ((line = br.readLine()) != null) {
      }
      
      // wait for the process to finish
      proc.waitFor();
    } catch (final Throwable e) {
      e.printStackTrace();
    }
  }

  public static void main(String[] args) {
   List<ComPair> l= getPairs();
   for (int i = 0; i < l.size(); i++) {
    System.out.println(l.get(i).toString());
      
    }   
  }
}
