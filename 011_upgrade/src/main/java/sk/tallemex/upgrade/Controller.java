/*
 * Runs an upgrade manager from the command line in one of two modes. With the create-upgrade
 * switch it turns a chosen zip into an upgrade.dat file. Otherwise it opens the View, reads a
 * key/value configuration file into the static version, validDate, software and commands fields,
 * deletes that file, and enables the dialog only for the one supported software name. doUpgrade
 * then runs an UpgradeTask in the background, and that task reads version and validDate, so main
 * must fill them first. exit optionally launches the configured command line and then ends the
 * JVM.
 */
package sk.tallemex.upgrade;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import sk.tallemex.common.Version;
import sk.tallemex.upgrade.localization.Localization;
import sk.tallemex.utils.MsgUtils;

public class Controller {
	/**
	 * The same constant goes to copyfile positive when UpgradeTask reads an upgrade file and
	 * negated when createUpgrade writes one, so the two calls pair up.
	 */
	public final static int CONVERSION_CODE = 5;

	public final static String SIGNAL_FILE_NAME = "_signal";
	public final static String UPGRADE_MANAGER_EXE_FILENAME = "UpgradeManager.exe";
	public final static String NEW_UPGRADE_MANAGER_FILENAME = "UpgradeManager.new";

	/**
	 * Configuration keys are matched as line prefixes, and each value starts one character after
	 * the key, so "VERSION=x" gives substring(8), which is "x".
	 */
	public final static String INI_FILE_VALID_DATE = "VALID_TO";
	public final static String INI_FILE_VERSION = "VERSION";
	public final static String INI_FILE_EXE = "EXE";
	public final static String INI_FILE_SOFTWARE = "SOFTWARE";

	public final static String SOFTWARE_PEGASPOS = "PegasPOS";

	/**
	 * Shared date format, used to parse VALID_TO here and to display dates in UpgradeTask.
	 */
	public final static SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
	
	static Logger logger = Logger.getLogger(Controller.class.toString());
	
	private View viewDialog;
	
	/**
	 * These static fields are filled by main from the arguments and the configuration file, before
	 * any instance method reads them.
	 */
	private static boolean createUpgrade = false;
	private static boolean execute = false;
	private static boolean restart = false;
	private static String configuration = null;
	private static String[] commands = null;
	private static String localization = "sk";
	private static String software = null;
	public static Version version = null;
	public static Date validDate = null;

	/**
	 * Result of the last UpgradeTask, which is 1 after a completed upgrade and 0 otherwise. The
	 * task's property listener sets it.
	 */
	Long state;

	/**
	 * Loads the message bundle for the requested locale. If that lookup throws, it retries with
	 * "sk", and an exception from that second lookup propagates.
	 */
	public Controller(String locale)
	{
		try {
			Locale currentLocale = new Locale(locale);
			Localization.messages = ResourceBundle.getBundle("UpgradeManager", currentLocale);
		} catch (Exception e) {
			Locale currentLocale = new Locale("sk");
			Localization.messages = ResourceBundle.getBundle("UpgradeManager", currentLocale);
		}
	}
	
	/**
	 * Shows the window disabled, with a waiting message. doUpgradePegasPOS enables it once the
	 * configuration has been checked.
	 */
	private void initUpgrade()
	{
		viewDialog = new View(this);

		viewDialog.setEnabled(false);
		viewDialog.setVisible(true);
		
		viewDialog.addInfo(Localization.getString("message.waiting_for_initialization"));
	}

	/**
	 * Runs the EXE command from the configuration, if one was read, before terminating. A failed
	 * launch is only printed, and the exit still happens.
	 */
	public void exit()
	{
		if (execute)
		{
			try {
				Runtime.getRuntime().exec(commands);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		System.exit(0);
	}

	public void createUpgrade()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setFileFilter(new FileFilter() {
			public boolean accept(File f) {
				System.out.println(f.getAbsolutePath());
				if (f.isDirectory())
					return true;
				if (f.getName().toLowerCase().endsWith(".zip"))
					return true;
				return false;
			}
			public String getDescription() {
				return "*.Zip";
			}
		});
		
		int returnVal = chooser.showOpenDialog(null);
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			String path = chooser.getSelectedFile().getAbsolutePath();
			try {
				File zipFile = new File(path);
				// The output is always named upgrade.dat and sits beside the zip, and that name
				// passes the getUpgradeFileName filter.
				File upgradeFile = new File(zipFile.getParentFile(), "upgrade.dat");
				
				sk.tallemex.utils.File.copyfile(zipFile, upgradeFile, -Controller.CONVERSION_CODE);
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	/**
	 * Zobrazi rozhranie okna pre upgrade systemu PegasPOS.
	 */
	public void doUpgradePegasPOS()
	{
		viewDialog.setEnabled(true);
		viewDialog.addInfo("Ok", true);
		viewDialog.addInfo("", true);
		viewDialog.addInfo("********************************************************", true);
		// Version and date are shown blank when the configuration file did not supply them.
		viewDialog.addInfo(software + " v" + (version != null ? version.toString() : "") + " " + Localization.getString("message.valid_to") + " " + (validDate != null ? sdf.format(validDate) : ""), true);
		viewDialog.addInfo("********************************************************", true);
		viewDialog.addInfo("", true);
		viewDialog.addInfo(Localization.getString("message.select_upgrade"), true);
	}

	/**
	 * Spusti upgrade systemu na pozadi. Vysledok sa ulozi do premennej state.
	 * 
	 * @param filename cesta k upgrade suboru.
	 */
	public void doUpgrade(String filename)
	{
		// Each click creates a new task, because a SwingWorker can be executed only once.
		final UpgradeTask task = new UpgradeTask(filename, viewDialog);
		
		task.addPropertyChangeListener(
		        new PropertyChangeListener() {
		            public  void propertyChange(PropertyChangeEvent evt) {
		                if ("progress".equals(evt.getPropertyName())) {
		                }
		                // When the worker reports a state change and is finished, the Long
		                // returned by doInBackground is copied into state.
		                if ("state".equals(evt.getPropertyName()) && (task.isDone()||task.isCancelled())) {
	                		try {
								state = task.get();
							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (ExecutionException e) {
								e.printStackTrace();
							}
		                }
		            }
		        });

		task.execute();
	}

	/**
	 * Cesta k aktualnemu upgrade suboru *.dat.
	 * @return cesta k vybranemu suboru alebo null, ak nebol vybrany.
	 */
	public static String getUpgradeFileName()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setFileFilter(new FileFilter() {
			public boolean accept(File f) {
				if (f.isDirectory())
					return true;
				String filename = f.getName().toLowerCase();
				if (filename.startsWith("upgrade") && filename.endsWith(".dat"))
					return true;
				return false;
			}
			public String getDescription() {
				return "upgrade";
			}
		});
		
		int returnVal = chooser.showOpenDialog(null);
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			return chooser.getSelectedFile().getAbsolutePath();
		}
		
		return null;
	}

	public static void main(String[] args)
	{
		try {
			UIManager.setLookAndFeel( "com.sun.java.swing.plaf.windows.WindowsLookAndFeel" );
		} catch( Exception e ) { }
		
		for ( int i = 0; i < args.length; i++)
		{
			// Turning "/" into "-" makes "/L" and "-L" equivalent, and every switch is compared
			// ignoring case.
			String arg = args[i].replace("/", "-");
			if (arg.equalsIgnoreCase("-LOG"))
			{
				// -LOG sends both stdout and stderr to a new file in the working directory. If the
				// stream cannot be opened, output silently stays on the console.
				String logFileName = getNewLogFileName();

				try {
					PrintStream ps = new PrintStream(logFileName);
					System.setOut(ps);
					System.setErr(ps);
				} catch (Exception e) { }
			}
			else
			if (arg.equalsIgnoreCase("-CU") || arg.equalsIgnoreCase("-CreateUpgrade"))
			{
				createUpgrade = true;
			}
			else
			if (arg.equalsIgnoreCase("-L") || arg.equalsIgnoreCase("-Locale"))
			{
				// A switch that takes a value consumes the next argument. If none is left, the
				// default stays in place.
				i++;
				if (i < args.length)
					localization = args[i];
			}
			else
			if (arg.equalsIgnoreCase("-C") || arg.equalsIgnoreCase("-Configuration"))
			{
				i++;
				if (i < args.length)
					configuration = args[i].replace("\"", "");
			}
			else
			if (arg.equalsIgnoreCase("-SW") || arg.equalsIgnoreCase("-Software"))
			{
				i++;
				if (i < args.length)
					software = args[i];
			}
			else
			if (arg.equalsIgnoreCase("-Restart"))
			{
				restart = true;
			}
		}

		Controller controller = new Controller(Controller.localization);
		
		if (createUpgrade == true)
		{
			controller.createUpgrade();
		}
		else
		{
			// In restart mode no window is opened. The configuration is still read so that exit
			// can run its EXE command.
			if (!restart)
				controller.initUpgrade();

			System.out.println("Restart (" + configuration + ")");
			
			if (configuration != null)
			{
				File f = new File(configuration);
				try {
					if (f.exists())
					{
						// Taking and releasing an exclusive lock blocks until no other process
						// holds one, and only then is the file read.
						FileChannel channel = new RandomAccessFile(f, "rw").getChannel();
					    FileLock lock = channel.lock();
					    
					    // do otvoreneho suboru uz iny proces nepristupi
					    
					    // uvolni sa zamok
					    lock.release();

					    // uvolni sa objekt vyuzivajuic subor
					    channel.close();
					}

				    // do suboru moze pristupit iny proces
					BufferedReader pr = new BufferedReader(new FileReader(f));
					String line;
					// Each line is tested against the keys in this order, and the first prefix
					// that matches wins. A bad value is logged and the rest of the file is still
					// read.
					while ((line = pr.readLine())!=null)
					{
						if (line.startsWith(INI_FILE_VALID_DATE))
						{
							try
							{
								validDate = sdf.parse(line.substring(INI_FILE_VALID_DATE.length() + 1));
							}
							catch (Exception e)
							{
								Controller.logger.log(Level.SEVERE, e.getMessage(), e);
							}
						}
						else
						if (line.startsWith(INI_FILE_VERSION))
						{
							try
							{
								version = Version.getVersion(line.substring(INI_FILE_VERSION.length() + 1));
							}
							catch (Exception e)
							{
								Controller.logger.log(Level.SEVERE, e.getMessage(), e);
							}
						}
						else
						if (line.startsWith(INI_FILE_EXE))
						{
							try
							{
								// The command is split at every single space, so "prog.exe -x"
								// becomes the array [prog.exe, -x].
								commands = line.substring(INI_FILE_EXE.length() + 1).split(" ");
								execute = true;
							}
							catch (Exception e)
							{
								Controller.logger.log(Level.SEVERE, e.getMessage(), e);
							}
						}
						else
						if (line.startsWith(INI_FILE_SOFTWARE))
						{
							try
							{
								software = line.substring(INI_FILE_SOFTWARE.length() + 1);
							}
							catch (Exception e)
							{
								Controller.logger.log(Level.SEVERE, e.getMessage(), e);
							}
						}
					}
					pr.close();
					// The configuration file is deleted after it is read, so each one is used only
					// once.
					f.delete();
				} catch (IOException e) {
					Controller.logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}

			// exit ends the JVM, so in restart mode none of the checks below run.
			if (restart)
			{
				controller.exit();
			}

			// kontrola ci viem vykonat upgrade pre dany softver
			if (software == null)
			{
				MsgUtils.error(Localization.getString("errorMessage.bad_software_type"));
				controller.exit();
				return;
			}
			
			if (!software.equals(Controller.SOFTWARE_PEGASPOS))
			{
				MsgUtils.error(Localization.getString("errorMessage.bad_software_type"));
				controller.exit();
				return;
			}
			
			controller.doUpgradePegasPOS();
		}
	}

	/**
	 * Produces a name such as upgrade_manager_<yyyyMMdd>_<millis>.log. The millisecond suffix
	 * keeps runs on the same day apart.
	 */
	private static String getNewLogFileName() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return "upgrade_manager_" + sdf.format(new Date(System.currentTimeMillis())) + "_" + System.currentTimeMillis() + ".log";
	}

}
