/*
 * Application entry point. It reads command-line switches, with '/' turned into '-' so both
 * prefixes work, and sets flags on ERPSingleton. It then picks a screen and a JDBC backend, can
 * redirect console output to a log file, and finally runs MainController. The service and
 * supervisor switches do their own work and return before any of that setup. Any exception
 * escaping setup is shown as a message.
 */
package general;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import sk.tallemex.pegas06.service.ServiceController;
import sk.tallemex.pos.data.db.connection.JDBCDerbyEmbedded;
import sk.tallemex.pos.data.db.connection.JDBCH2Embedded;
import sk.tallemex.pos.data.db.connection.JDBCPostgreSQL;
import sk.tallemex.pos.password.Supervisor;
import sk.tallemex.utils.MsgUtils;

import ui.controller.MainController;

public class startup {

    public static void main(String[] args) {

        try {

            ERPSingleton.setStartupParams(args);

            boolean log = false;
            boolean allfm = false;
            // 1 is embedded Derby (the default), 2 PostgreSQL and 3 H2; when several are given,
            // the last one wins.
            int dbType = 1;
            // Index into the local screen devices, 0 being the first.
            int monitor = 0;

            if (args.length > 0) {
                for (int i = 0; i < args.length; i++) {
                    // Values taken through i++ are read before their own turn here, so a path
                    // after -dir keeps its slashes.
                    args[i] = args[i].replace('/', '-');

                    // logovanie do suboru?
                    if (args[i].equalsIgnoreCase("-log")) {
                        log = true;
                        continue;
                    }

                    if (args[i].equalsIgnoreCase("-pegasservice")) {
                        ServiceController.main(args);
                        return;
                    }

                    // -lite also turns on compact mode.
                    if (args[i].equalsIgnoreCase("-lite")) {
                        ERPSingleton.liteVersion = true;
                        ERPSingleton.compactVersion = true;
                        continue;
                    }

                    if (args[i].equalsIgnoreCase("-compact")) {
                        ERPSingleton.compactVersion = true;
                        continue;
                    }

                    if (args[i].equalsIgnoreCase("-hibernate")) {
                        ERPSingleton.hibernate = true;
                        continue;
                    }

                    // Unlike the other switches this match is case-sensitive; it shows the code
                    // for today and exits without starting the UI.
                    if (args[i].equals("-supervisor")) {
                        MsgUtils.info(Supervisor.generSupervisorCodeForToday());
                        return;
                    }

                    // Only applies when a value follows; otherwise the argument falls through
                    // unmatched.
                    if (args[i].equalsIgnoreCase("-dir") && args.length > i + 1) {
                        System.out.println(args[i + 1]);
                        System.setProperty("user.dir", args[i + 1]);
                        i++;
                        continue;
                    }

                    if (args[i].equalsIgnoreCase("-allfm")) {
                        allfm = true;
                        continue;
                    }

                    if (args[i].equalsIgnoreCase("-postgre")) {
                        dbType = 2;
                        continue;
                    }

                    if (args[i].equalsIgnoreCase("-h2")) {
                        dbType = 3;
                        continue;
                    }

                    if (args[i].equalsIgnoreCase("-locale")) {
                        // There is no check that a value follows, so a trailing -locale or
                        // -monitor throws an index exception that the outer catch shows as a
                        // message.
                        ERPSingleton.addAdditionalLocale(args[i + 1]);
                        i++;
                        continue;
                    }

                    if (args[i].equalsIgnoreCase("-monitor")) {
                        // A non-numeric value throws NumberFormatException, handled the same way
                        // by the outer catch.
                        monitor = Integer.parseInt(args[i + 1]);
                        i++;
                        continue;
                    }
                }
            }

            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice[] gs = ge.getScreenDevices();

            // An out-of-range monitor index is ignored and displayConfiguration is left unset
            // here.
            if (gs.length > monitor) {
                GraphicsDevice gd = gs[monitor];
                gd.getConfigurations();
                ERPSingleton.displayConfiguration = gs[monitor].getDefaultConfiguration();
            }

            switch (dbType) {
                case 1: {
                    ERPSingleton.setJdbcDatabase(new JDBCDerbyEmbedded());
                    break;
                }
                case 2: {
                    ERPSingleton.setJdbcDatabase(new JDBCPostgreSQL());
                    break;
                }
                case 3: {
                    ERPSingleton.setJdbcDatabase(new JDBCH2Embedded());
                    break;
                }
                default: {
                    ERPSingleton.setJdbcDatabase(new JDBCDerbyEmbedded());
                    break;
                }
            }

            // Redirection happens just before the UI starts; if the file cannot be opened, output
            // stays on the console with no report.
            if (log) {
                String logFileName = getNewLogFileName();

                try {
                    PrintStream ps = new PrintStream(logFileName);
                    System.setOut(ps);
                    System.setErr(ps);
                }
                catch (Exception ex) {
                }

            }

            if (allfm) {
                ERPSingleton.setAllFm(true);
            }

            //PegasPOS mainForm
            MainController controller = new MainController();

            controller.runApp();
        }
        catch (Exception ex) {
            MsgUtils.info(ex.getMessage());
        }
    }

    private static String getNewLogFileName() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // A date stamp followed by the current millisecond clock, so two runs on the same day get
        // different names.
        return sdf.format(new Date(System.currentTimeMillis())) + "_" + System.currentTimeMillis() + ".log";

    }

}
