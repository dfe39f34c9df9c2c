/*
 * Runs a polling thread that links the point of sale to a back office through command files and
 * the local database. Each pass of run sends at most one queued paragon with
 * synchroParagonToServer, checks that the command directory can be written, then hands each .pri
 * command file to processFile, oldest first. processFile moves the command file aside, carries out
 * its lines (PLU import or delete through loadPlu and deletePlu, restarts, shutdowns, configured
 * commands, report exports) and writes a status file beside it. Any action that touches the till
 * first takes ownership of the POS controller with setOwnerShip(this) and gives it back with
 * setOwnerShip(null).
 */
package synchronization.uxkom;

import controller.CashController;

import general.ERPSingleton;

import helper.Bill;
import helper.BillCommodityItem;
import helper.BillDiscountItem;
import helper.BillItem;
import helper.BillSubTotalItem;
import helper.PosSetup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.CommodityAmount;
import sk.tallemex.pos.data.dao.CommodityCategory;
import sk.tallemex.sql.ResultSet;
import sk.tallemex.utils.OsDependencie;

import synchronization.SynchronizationEvent;
import synchronization.SynchronizationListener;
import synchronization.uxkom.setup.ConfigBean;

/**
 * Builds on the shared synchronization thread and uses its localConnection, posSetup, stores,
 * posController, listeners and remoteServerConnected state. Every synchro method overridden in
 * this class returns false except synchroParagonToServer, so the work of this variant comes from
 * paragon export and from the command files found in commandDir.
 */
public class SynchronizationThread extends synchronization.SynchronizationThread
{
	 

	
	static Logger logger = Logger.getLogger(SynchronizationThread.class.toString());
	
	//Limity na vybratie poloziek pri synchronizovani TABULKA,PRIRADIT
	private static final int SYNCHRONIZATION_LIMIT		= 1;
	/**
	 * loadPlu and deletePlu keep only import lines whose text starts with the digits of this
	 * number, compared as a string prefix, and parse each one into a Commodity; all other lines of
	 * an import file are skipped.
	 */
	private static final int RECORD_COMMODITY	 	    = 91;
	private static final int RECORD_SORTIMENT	 	    = 83;
	private static final int RECORD_ADDRESS	 	        = 6003;
	private static final int RECORD_PRICE_LIST	 	    = 111;
	
	/**
	 * 5 * 60 * 1000 = 300000 milliseconds, or five minutes. run compares this with the time since
	 * lastReady to decide when to run the restart script.
	 */
	private static final long WAIT_FOR_REININT_FILESYSTEM   = 5*60*1000;

	
	/**
	 * Directory that run scans for .pri command files and from which PLU import files are read.
	 * processFile also creates its fallback temporary files here when createTempFile fails in
	 * tempDir, and dataExchange receives it as well.
	 */
	private File		commandDir;
	/**
	 * Holds the temporary status and result files that processFile writes before moving them next
	 * to the command file under their final names.
	 */
	private File		tempDir;
	/**
	 * Receives a timestamped copy of each exported report. It is null when the configured copy
	 * directory is the empty string, and then every report block skips the copy.
	 */
	protected File	copyDir	= null;

	/**
	 * The same PosSetup object passed to the constructor. Only its POS number is read here, to
	 * build posCode.
	 */
	private PosSetup	pos;
	/**
	 * The POS number as exactly three digits. It prefixes temporary file names and report copies
	 * and is written into the report trailer lines.
	 */
	private String		posCode;
	/**
	 * Receives the per-paragon PLU summary built in synchroParagonToServer through
	 * generParagonPluReport.
	 */
	private Synchronizer	synchronizer;
	private boolean		loadUserCredit;
	/**
	 * VAT table from configuration, handed to every Commodity parsed from an import line in
	 * loadPlu and deletePlu.
	 */
	private int[]		vat;
	/**
	 * Names the report copies in copyDir as posCode_date_time_millis.code, for example
	 * 007_..._123.X01.
	 */
	private SimpleDateFormat copyFileFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
	    
	/**
	 * Reads the directories and options from the configuration bean, creates any directory that is
	 * missing and fixes posCode. The base class gets null for its second connection argument, so
	 * this thread works only with the local connection. Each directory is created with mkdir,
	 * which makes only the last path element; when a parent is missing the directory is not
	 * created and no error is raised here.
	 */
	public SynchronizationThread(sk.tallemex.sql.JDBCConnection localConnection, ConfigBean bean, PosSetup posSetup, List<sk.tallemex.pos.data.dao.Warehouse> stores, CashController posController, Synchronizer synchronizer)
	{
            super(localConnection, null, posSetup, stores, posController);

            this.synchronizer = synchronizer;
            loadUserCredit = bean.isLoadUserCredit();
            vat = bean.getVat();

            String commandDir = bean.getCommandDirectory();
            // A non-empty command directory gets a trailing separator, so "cmd" becomes "cmd" plus
            // File.separator. An empty string is left as it is and becomes new File(""), which
            // resolves against the working directory.
            if (commandDir.length() > 0)
            {
                    if (commandDir.charAt(commandDir.length() - 1) != File.separatorChar)
                    {
                            commandDir += File.separator;
                    }
            }
            this.commandDir = new File(commandDir);

            String tempDir = bean.getTempDirectory();
            this.tempDir = new File(tempDir);

            // An empty copy directory setting turns report copying off by leaving copyDir null,
            // and the mkdir check below is then skipped.
            String copyDir = bean.getCopyReportDir();
            if (copyDir.equals(""))
                this.copyDir = null;
            else
                this.copyDir = new File(copyDir);

            if (!this.commandDir.exists())
                this.commandDir.mkdir();

            if (!this.tempDir.exists())
                this.tempDir.mkdir();

            if (this.copyDir != null)
                if (!this.copyDir.exists())
                    this.copyDir.mkdir();
            
            
            
            this.pos = posSetup;
            
            // Left-pads the POS number with zeros and keeps the last three characters. POS 7 gives
            // "0007" and then "007"; POS 1234 gives "0001234" and then "234", so numbers above 999
            // lose their leading digits.
            String posCode = "000" + pos.getPosNumber();
            posCode = posCode.substring(posCode.length() - 3, posCode.length());
            this.posCode = posCode;
	}

	/**
	 * Loops until the thread is interrupted. When synchronization is not paused, each pass exports
	 * one paragon, runs the restart script if the last clean pass is too old, probes the command
	 * directory, marks the link connected and processes all .pri files. Any exception in a pass
	 * marks the link disconnected and waits before the next try. An InterruptedException during
	 * one of the sleeps is the only way out of the loop.
	 */
	public void run()
        {
            boolean state;

            // Time of the last pass that finished without an exception. It is also set right after
            // the restart script runs, so the script runs at most once per five minutes.
            long lastReady = System.currentTimeMillis();

            // Probe file used at each pass to prove that the command directory can still be
            // written.
            File testFile = new File(commandDir.getPath()+ File.separator + "_test");
            
            while (true)
            {
                state = false;
                // While paused the body is skipped and the loop runs again at once, with no sleep
                // in between.
                if (!this.synchronizationPaused)
                {

                    try
                    {
                            // state becomes true when a paragon was exported in this pass. It
                            // picks the sleep length below: 1 ms to drain a queue quickly, or a
                            // full second when nothing was sent.
                            state |= synchroParagonToServer();
                    	    // If more than 300000 ms have passed since lastReady, the restart
                    	    // batch script is run from the working directory. waitFor blocks this
                    	    // thread until the script ends. A failure to start it is only logged,
                    	    // and lastReady is reset either way.
                    	    if ((System.currentTimeMillis() - lastReady) > WAIT_FOR_REININT_FILESYSTEM)
                    		{
							
                    			try{
                    				
                    			  	Runtime r = Runtime.getRuntime();
                    			  	Process p = r.exec("uxkom_restart.bat");
									p.waitFor();
                    			} catch (Exception e)
                                {
									logger.log(Level.SEVERE, e.getMessage(), e);
                                }
                    			
                    			lastReady =System.currentTimeMillis();
                   		 	}
                   
                    	
                    	
                    	// Creating and then deleting "_test" proves the command directory is
                    	// writable. If createNewFile throws an IOException, the pass jumps to the
                    	// catch below, so connectedToServer(true) is not reached and the link is
                    	// reported down.
                    	if (!testFile.exists()) testFile.createNewFile();
                    	testFile.delete();
                    	
                      	
                    	
                        // Reached only after the paragon export and the directory probe, so a
                        // connected state reflects a command directory that is usable.
                        connectedToServer(true);
                        
                        //vlozenie filtra pre vyberanie priiznakov
                        File[] files = this.commandDir.listFiles(new FileFilter(){
            				public boolean accept(File pathname) {
            					if(pathname.isFile() && pathname.getName().toLowerCase().endsWith(".pri")) {
            						return true;
            					}
            						
            						return false;
            						
            				}});
                        if (files != null){
                        	// Orders the command files by last-modified time, oldest first, so
                        	// commands run in the order they arrived. Arrays.sort on objects is
                        	// stable, so files with equal times keep the order listFiles returned.
                        	Arrays.sort(files, new Comparator<File>() {
                        		public int compare(final File f1, final File f2) {
                        			Long l1 = f1.lastModified();
                        			Long l2 = f2.lastModified();
                        			return l1.compareTo(l2);
                        			}});
                        	// Files are processed one after another on this thread. A long PLU
                        	// import therefore delays the next paragon export until the whole
                        	// batch is done.
                        	for(int i = 0; i < files.length; i++){
                        		processFile(files[i]);
                        	}
                        }
                                                
                        
                        
                        try
                        {
                            if (!state)
                                Thread.sleep(1000);
                            else
                                Thread.sleep(1);
                        }
                        catch (InterruptedException e1)
                        {
                                // An interrupt while sleeping ends run and with it the thread.
                                break;
                        }
                        
                        // Set only at the end of a pass with no exception. The restart-script
                        // check above measures from this point.
                        lastReady =System.currentTimeMillis();
                        
                    }
                    catch (Exception e)
                    {
						// Any exception in the pass is logged and the link is marked disconnected.
						// A failed directory probe or a runtime error in a command lands here.
						logger.log(Level.SEVERE, e.getMessage(), e);
                        connectedToServer(false);
                        try
                        {
                            // After a failure the thread waits 5000 ms, unless a paragon was
                            // already sent in this pass; then it waits only 1 ms so the paragon
                            // queue keeps moving.
                            if (!state)
                                Thread.sleep(5000);
                            else
                                Thread.sleep(1);
                        }
                        catch (InterruptedException e1)
                        {
                                    break;
                        }
                    }
                    
                }
                
            }
        }
	
        /**
         * Runs one command file. The .pri file is moved to a work file with the same base name,
         * each non-empty line not starting with '#' is run in order, and one Status is collected
         * per reporting command. The status list is then written to a temporary file, which
         * replaces the .ERR file beside the command; the work file is deleted at the end. Report
         * exports write result files named after the command file with the report code as the
         * extension.
         */
        protected  void processFile(File file)
    {
            
        
            try
            {
            	// Cuts off the three-letter extension and keeps the dot. For "/cmd/ORDER.pri" this
            	// gives "/cmd/ORDER.", so the status file is "/cmd/ORDER.ERR", the work file
            	// "/cmd/ORDER.pr$" and an X01 export "/cmd/ORDER.X01". A file with a longer
            	// extension such as ".PRI" still loses only three characters.
            	String priFileName = file.getAbsolutePath().substring(0,file.getAbsolutePath().length() - 3);
            	String errFileName = priFileName + "ERR";
            	String tempFileName = priFileName + "pr$";
            	
            	// One entry for each PLU command, for each recognised report code and for each
            	// unknown command. It is read back at the end to build the .ERR file.
            	List<Status> status = new ArrayList<Status>();
            	
            	File temp;
            	File tempError;
            	File tempResult;
            	// The work file keeps the command file's base name with ".pr$", while the status
            	// and result files are random temporary files in tempDir. If creating them in
            	// tempDir fails, all three become random temporary files in commandDir instead,
            	// and the work file then loses its .pr$ name.
            	try{
	            	temp = new File(tempFileName);
	            	tempError  = File.createTempFile(posCode, "err", tempDir);
	            	tempResult = File.createTempFile(posCode, "res", tempDir);
            	} catch (IOException e)
            	{
            		temp = File.createTempFile("temp_" + posCode, "pri", commandDir);
            		tempError  = File.createTempFile("temp_" + posCode, "err", commandDir);
	            	tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
            	}

            	//uvodne zmazanie kvoli poriadku
            	
            	temp.delete();
            	// createTempFile leaves empty files behind. Deleting them means the move into temp
            	// finds no existing target, and the PrintWriter below creates a fresh status file.
            	tempError.delete();
            	tempResult.delete();
            	
            	// The command file is claimed by moving it. If the move fails, no line is run; the
            	// old .ERR file is still deleted further down.
            	if(sk.tallemex.utils.File.moveFile(file, temp))
            	{
            		// Both streams are closed again in the finally block, even when a command
            		// throws.
            		BufferedReader br = new BufferedReader(new FileReader(temp));
            		PrintWriter errorW = new PrintWriter(tempError);
            		try
            		{
            		
            		
            		String command;
            		command = br.readLine();
            		int row = 0;
            		while (command != null)
            		{
        				// Blank lines and lines whose first character is '#' are skipped. A line
        				// with spaces before the '#' is not skipped and is treated as a command.
        				if (!command.trim().equals("") && command.charAt(0) != '#')
        				{
        					// Both ":PLU+:" and ":PLU*:" import a PLU file through loadPlu.
        					// Command prefixes are compared after upper-casing the line, so
        					// ":plu+:" matches as well.
        					if(command.toUpperCase().startsWith(":PLU+:") || command.toUpperCase().startsWith(":PLU*:") ) 
                            {
                                // Everything after the six-character prefix is the file name,
                                // trimmed and passed through getFile. For ":PLU+: sub/plu.txt" the
                                // name becomes "plu.txt".
                                String dir  = getFile(command.substring(6).trim());
                                File importDir = new File(dir);
                                if(!importDir.isAbsolute()) importDir = new File(commandDir,dir);
                                
                                String filename = importDir.getName();
                                // Only the last name element is kept and the directory is reset to
                                // commandDir, so any directory part of the command is dropped and
                                // the file is always read from commandDir.
                                importDir = commandDir;
                            	                                                     
                              
                                // The OK status is recorded whatever loadPlu returns, so an import
                                // that rolls back still reports 0 in the .ERR file.
                                loadPlu(importDir,filename, priFileName);
                            	status.add(new Status(0,"OK",command));
                                           
                                
                            } 
                           
        					else if (command.toUpperCase().startsWith(":PLU-:")) 
        					{
                                String dir  = getFile(command.substring(6).trim());
                                File importDir = new File(dir);
                                if(!importDir.isAbsolute()) importDir = new File(commandDir,dir);
                                
                                String filename = importDir.getName();
                                importDir = commandDir;
                            	                                                     
        					    // Removes the commodities listed in the named file. As with the
        					    // import, the directory part is dropped and OK is recorded
        					    // whatever deletePlu returns.
        					    deletePlu(importDir, filename, priFileName);
								status.add(new Status(0, "OK", command));
                                
								           
                                
                            } 
                            else if (command.toUpperCase().startsWith(":EXIT:")) 
                            {
                            	// Control commands such as :EXIT:, :EXEn: and the restart and
                            	// shutdown commands add no Status, so they do not appear in the
                            	// .ERR file. Each one still holds till ownership while it runs.
                            	setOwnerShip(this);
                                this.posController.exit(true);
                                setOwnerShip(null);
                            }
        					else if (command.toUpperCase().startsWith(":EXE1:")) 
                            {
                            	setOwnerShip(this);
                                // A configured command runs only when the matching remote-execute
                                // flag is on in the shopper setup. When the flag is off, the
                                // command is read and skipped without any status entry.
                                if (ERPSingleton.getConfig().getShopperSetup().isRemoteExecuteCommand1())
                        		{
                        			OsDependencie.executeCommand(ERPSingleton.getConfig().getShopperSetup().getExecuteCommand1());
                        		}
                                setOwnerShip(null);
                            }
        					else if (command.toUpperCase().startsWith(":EXE2:")) 
                            {
                            	setOwnerShip(this);
                                if (ERPSingleton.getConfig().getShopperSetup().isRemoteExecuteCommand2())
                        		{
                        			OsDependencie.executeCommand(ERPSingleton.getConfig().getShopperSetup().getExecuteCommand2());
                        		}
                                setOwnerShip(null);
                            }	
                            else if (command.toUpperCase().startsWith(":EXE3:")) 
                            {
                            	setOwnerShip(this);
                                if (ERPSingleton.getConfig().getShopperSetup().isRemoteExecuteCommand3())
                        		{
                        			OsDependencie.executeCommand(ERPSingleton.getConfig().getShopperSetup().getExecuteCommand3());
                        		}
                                setOwnerShip(null);
                            }
        					
							else if (command.toUpperCase().startsWith(":EXE4:")) 
                            {
                            	setOwnerShip(this);
                                if (ERPSingleton.getConfig().getShopperSetup().isRemoteExecuteCommand4())
                        		{
                        			OsDependencie.executeCommand(ERPSingleton.getConfig().getShopperSetup().getExecuteCommand4());
                        		}
                                setOwnerShip(null);
                            }
        					
							else if (command.toUpperCase().startsWith(":EXE5:")) 
                            {
                            	setOwnerShip(this);
                                if (ERPSingleton.getConfig().getShopperSetup().isRemoteExecuteCommand5())
                        		{
                        			OsDependencie.executeCommand(ERPSingleton.getConfig().getShopperSetup().getExecuteCommand5());
                        		}
                                setOwnerShip(null);
                            }
                            else if (command.toUpperCase().startsWith(":RESTARTPOSARCHIVE:")) 
                            {
                            	setOwnerShip(this);
                                posController.restart(false, true);
                                setOwnerShip(null);
                            }
                            else if (command.toUpperCase().startsWith(":RESTARTOSARCHIVE:")) 
                            {
                            	setOwnerShip(this);
                                posController.restart(true, true);
                                setOwnerShip(null);
                            }
                            else if (command.toUpperCase().startsWith(":SHUTDOWNOSARCHIVE:")) 
                            {
                            	setOwnerShip(this);
                                posController.exit(true, true, true);
                                setOwnerShip(null);
                            }
                            else if (command.toUpperCase().startsWith(":RESTARTPOS:")) 
                            {
                            	setOwnerShip(this);
                                posController.restart(false,false);
                                setOwnerShip(null);
                            }
                            else if (command.toUpperCase().startsWith(":RESTARTOS:")) 
                            {
                            	setOwnerShip(this);
                                posController.restart(true,false);
                                setOwnerShip(null);
                            }
                            else if (command.toUpperCase().startsWith(":SHUTDOWNOS:")) 
                            {
                            	setOwnerShip(this);
                                posController.exit(true, true,false);
                                setOwnerShip(null);
                            }
							
                            else if (command.toUpperCase().startsWith(":MESS:")) 
                            {
                            	
                                // The text after ":MESS:" is trimmed and split on commas into
                                // report codes. Codes are compared exactly, so ":MESS: X01, X02"
                                // gives "X01" and " X02", and the second one, with its leading
                                // space, matches no branch.
                                String[] reportCodes  = command.substring(6).trim().split(",");
                                
                                // Each report code is handled on its own with its own result file,
                                // ownership cycle and Status entry. A code that matches no branch
                                // below adds no Status at all.
                                for (int i = 0; i < reportCodes.length; i++)
								{
									String reportCode  = reportCodes[i];
                                    // The X01 export shows the pattern the report branches share.
                                    // It makes a fresh temporary result file, takes ownership,
                                    // fills data from getReport and appends an "E61;" trailer with
                                    // posCode. It then writes and closes the file, copies it to
                                    // copyDir if one is set, and moves it to the command's base
                                    // name with ".X01" added. Status 0 means the move worked and 3
                                    // means it failed; any exception gives status 1.
                                    if (reportCode.equals("X01"))
                                    {
                                    	try
                                    	{
                                    			 // Each report code gets its own temporary file
                                    			 // because the result file is moved away after the
                                    			 // export; the tempResult made at the start of
                                    			 // processFile is reused only as a variable.
                                    			 tempResult = File.createTempFile(posCode, "res", tempDir);
                                    	} catch (IOException e)
                                    	{
                                    			tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
                                    	}
                                    	tempResult.delete();
                                    	PrintWriter resultW = new PrintWriter(tempResult);
                                    	// Ownership is taken after the writer is opened. The catch
                                    	// below does not rethrow, so the release after the try
                                    	// runs for every code.
                                    	setOwnerShip(this);
                                    	
                                    	StringBuilder data = new StringBuilder();
                                    	
                                    	try
                                    	{
                                    		
                                            posController.getReport("X01", data);
                                    	
                                            
                                            // The trailer is appended straight after the report
                                            // text, with no line break added here before it.
                                            data.append("E61;" + posCode);
                                                            
                                            resultW.print(data);
                                            resultW.flush();
                                            // The writer is closed before the copy and the move,
                                            // so both see the complete file.
                                            resultW.close();
                                            
                                          
                                            
                                            try{
                                            	   
                                            	   // The copy is best-effort: a failure is only logged
                                            	   // and does not change the Status. The name looks
                                            	   // like "007_" followed by the copyFileFormat
                                            	   // timestamp and ".X01".
                                            	   if (copyDir != null)
	                                            	   sk.tallemex.utils.File.copyfile(tempResult, 
	              		                        			    new File(copyDir, posCode + 
	              		                        			    		"_" + copyFileFormat.format(new Date(System.currentTimeMillis())) + 
	              		                        			    			 "."+ "X01"));
                                            	 } catch (Exception e)
                                               {
                                              			logger.log(Level.SEVERE, e.getMessage(), e);
                                               }
                                            
                                            // For a command file "/cmd/ORDER.pri" the result ends
                                            // up as "/cmd/ORDER.X01". A failed move records status
                                            // 3 with text saying the file exists.
                                            if(moveFile(tempResult, priFileName+ "X01")){
                                            	status.add(new Status(0,"OK",command));
                                            	
                                            } else {
                                            	
                                            	status.add(new Status(3,"File "+priFileName+ "X01 exist" ,command));
                                            	
                                            	
                                            }	
                                            	
                                            
                                            
                                    	} catch (Exception e)
                                    	{
                                    		
                                    		// On any exception the writer is flushed and closed
                                    		// and status 1 is recorded. When the failure came
                                    		// after a successful move, the list holds both an OK
                                    		// and an error entry for the same command.
                                    		status.add(new Status(1,"Unspecified error",command));
                                	    	resultW.flush();
                                    		resultW.close();
                                    		e.printStackTrace();
                                    	}
                                    	
                                    	setOwnerShip(null);
                                    }
                                    else if (reportCode.equals("X02"))
                                    {
                                    	// Same steps as X01, with the X02 report and result
                                    	// extension.
                                    	try
                                    	{
                                    			 tempResult = File.createTempFile(posCode, "res", tempDir);
                                    	} catch (IOException e)
                                    	{
                                    			tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
                                    	}
                                    	tempResult.delete();
                                    	PrintWriter resultW = new PrintWriter(tempResult);
                                    	setOwnerShip(this);
                                    	
                                    	StringBuilder data = new StringBuilder();
                                    	
                                    	try
                                    	{
                                    		
                                            posController.getReport("X02", data);
                                    							            
                                            data.append("E61;" + posCode);
                                                            
                                            resultW.print(data);
                                            resultW.flush();
                                            resultW.close();
                                            
                                          
                                            
                                        	try
	                                         {
	                                    	   if (copyDir != null)
	                                    	   sk.tallemex.utils.File.copyfile(tempResult, 
		              		                        			    new File(copyDir, posCode + 
		              		                        			    		"_" +  copyFileFormat.format(new Date(System.currentTimeMillis())) + 
		              		                        			    			 "."+ "X02"));
	                                    	 } catch (Exception e)
                                               {
                                              			logger.log(Level.SEVERE, e.getMessage(), e);
                                               }
                                                                                        
                                            
                                            if(moveFile(tempResult, priFileName+ "X02")){
                                            	status.add(new Status(0,"OK",command));
                                            	
                                            } else {
                                            	
                                            	status.add(new Status(3,"File "+priFileName+ "X02 exist" ,command));
                                            	
                                            	
                                            }	
                                            	
                                            
                                            
                                    	} catch (Exception e)
                                    	{
                                    		
                                    		status.add(new Status(1,"Unspecified error",command));
                                	    	resultW.flush();
                                    		resultW.close();
                                    		e.printStackTrace();
                                    	}
                                    	
                                    	setOwnerShip(null);
                                    } 
                                    else if (reportCode.equals("Z40"))
                                    {
                                    	// Same steps as X01 for Z40, but the report gets a time
                                    	// line and a line break before the trailer, as the comment
                                    	// below describes.
                                    	try
                                    	{
                                    			 tempResult = File.createTempFile(posCode, "res", tempDir);
                                    	} catch (IOException e)
                                    	{
                                    			tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
                                    	}
                                    	tempResult.delete();
                                    	PrintWriter resultW = new PrintWriter(tempResult);
                                    	setOwnerShip(this);                                    	
                                    	StringBuilder data = new StringBuilder();
                                    	
                                    	try
                                    	{
                                    		
                                            posController.getReport("Z40", data);
                                    	
                                            
                                            // Adds an E51 line with the current time as
                                            // ddMMyyyy;HHmmss, then CRLF and the E61 trailer.
                                            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy;HHmmss");
                                            data.append("E51;" + sdf.format(new Date(System.currentTimeMillis())) );
                                            data.append("\r\n");
                                            data.append("E61;" + posCode);
                                                            
                                            resultW.print(data);
                                            resultW.flush();
                                            resultW.close();
                                            
                                            
                                            
                                            try
                                            {
                                        	   if (copyDir != null)
                                        	   sk.tallemex.utils.File.copyfile(tempResult, 
	              		                        			    new File(copyDir, posCode + 
	              		                        			    		"_" +  copyFileFormat.format(new Date(System.currentTimeMillis())) + 
	              		                        			    			 "."+ "Z40"));
                                        	 } catch (Exception e)
                                               {
                                              			logger.log(Level.SEVERE, e.getMessage(), e);
                                               }
                                            
                                            if(moveFile(tempResult, priFileName+ "Z40")){
                                            	status.add(new Status(0,"OK",command));
                                            	
                                            } else {
                                            	
                                            	status.add(new Status(3,"File "+priFileName+ "Z40 exist" ,command));
                                            	
                                            	
                                            }	
                                            	
                                            
                                            
                                    	} catch (Exception e)
                                    	{
                                    		
                                    		status.add(new Status(1,"Unspecified error",command));
                                	    	resultW.flush();
                                    		resultW.close();
                                    		e.printStackTrace();
                                    	}
                                    	
                                    	setOwnerShip(null);
                                    } 
                                    else if (reportCode.equals("Z41"))
                                    {
                                    	// Z41 follows the Z40 layout: the report, an "E51;" line
                                    	// with the current time in the ddMMyyyy;HHmmss pattern,
                                    	// CRLF, then the "E61;" trailer.
                                    	try
                                    	{
                                    			 tempResult = File.createTempFile(posCode, "res", tempDir);
                                    	} catch (IOException e)
                                    	{
                                    			tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
                                    	}
                                    	tempResult.delete();
                                    	PrintWriter resultW = new PrintWriter(tempResult);
                                    	setOwnerShip(this);                                    	
                                    	StringBuilder data = new StringBuilder();
                                    	
                                    	try
                                    	{
                                    		
                                            posController.getReport("Z41", data);
                                    	
                                            
                                            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy;HHmmss");
                                            data.append("E51;" + sdf.format(new Date(System.currentTimeMillis())) );
                                            data.append("\r\n");
                                            data.append("E61;" + posCode);
                                                            
                                            resultW.print(data);
                                            resultW.flush();
                                            resultW.close();
                                            
                                            
                                            
                                            try{
                                            
                                            	   if (copyDir != null)
                                                	   sk.tallemex.utils.File.copyfile(tempResult, 
                                                			    new File(copyDir, posCode + 
                                			    		"_" +  copyFileFormat.format(new Date(System.currentTimeMillis())) + 
                                	                			    			 "."+ "Z41"));
                                                	 } catch (Exception e)
                                                   {
                                                  			logger.log(Level.SEVERE, e.getMessage(), e);
                                                   }
                                            
                                            if(moveFile(tempResult, priFileName+ "Z41")){
                                            	status.add(new Status(0,"OK",command));
                                            	
                                            } else {
                                            	
                                            	status.add(new Status(3,"File "+priFileName+ "Z41 exist" ,command));
                                            	
                                            	
                                            }	
                                            	
                                            
                                            
                                    	} catch (Exception e)
                                    	{
                                    		
                                    		status.add(new Status(1,"Unspecified error",command));
                                	    	resultW.flush();
                                    		resultW.close();
                                    		e.printStackTrace();
                                    	}
                                    	
                                    	setOwnerShip(null);
                                    } 
                                    else if (reportCode.equals("X40"))
                                    {
                                    	// X40 uses the X01 steps but writes its extra lines with
                                    	// '/' as the separator.
                                    	try
                                    	{
                                    			 tempResult = File.createTempFile(posCode, "res", tempDir);
                                    	} catch (IOException e)
                                    	{
                                    			tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
                                    	}
                                    	tempResult.delete();
                                    	PrintWriter resultW = new PrintWriter(tempResult);
                                    	setOwnerShip(this);  
                                    	StringBuilder data = new StringBuilder();
                                    	
                                    	try
                                    	{
                                    		
                                            posController.getReport("X40", data);
                                    							            
                                            // The pattern "ddMMM/yyyy/HH:mm" prints the month as a
                                            // short name in the default locale and drops the
                                            // seconds, unlike the ddMMyyyy;HHmmss pattern of the
                                            // other report codes.
                                            SimpleDateFormat sdf = new SimpleDateFormat("ddMMM/yyyy/HH:mm");
                                            data.append("E51/" + sdf.format(new Date(System.currentTimeMillis())) );
                                            data.append("\r\n");
                                            data.append("E61/" + posCode);
                                                            
                                            resultW.print(data);
                                            resultW.flush();
                                            resultW.close();
                                                                                        
                                            try
                                            {
                                             
                                            	   if (copyDir != null)
                                            	   sk.tallemex.utils.File.copyfile(tempResult, 
	      		 		                        			    new File(copyDir, posCode + 
  		                        			    		"_" +  copyFileFormat.format(new Date(System.currentTimeMillis())) + 
                	                        			    			 "."+ "X40"));
                                            	 } catch (Exception e)
                                               {
                                              			logger.log(Level.SEVERE, e.getMessage(), e);
                                               }
                                            
                                            if(moveFile(tempResult, priFileName+ "X40")){
                                            	status.add(new Status(0,"OK",command));
                                            	
                                            } else {
                                            	
                                            	status.add(new Status(3,"File "+priFileName+ "X40 exist" ,command));
                                            	
                                            	
                                            }	
                                            	
                                            
                                            
                                    	} catch (Exception e)
                                    	{
                                    		
                                    		status.add(new Status(1,"Unspecified error",command));
                                	    	resultW.flush();
                                    		resultW.close();
                                    		e.printStackTrace();
                                    	}
                                    	
                                    	setOwnerShip(null);
                                    } 
                                    else if (reportCode.equals("X41"))
                                    {
                                    	// X41 uses the same E51 and E61 lines, separated by
                                    	// semicolons, as Z40.
                                    	try
                                    	{
                                    			 tempResult = File.createTempFile(posCode, "res", tempDir);
                                    	} catch (IOException e)
                                    	{
                                    			tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
                                    	}
                                    	tempResult.delete();
                                    	PrintWriter resultW = new PrintWriter(tempResult);
                                    	setOwnerShip(this); 
                                    	StringBuilder data = new StringBuilder();
                                    	
                                    	try
                                    	{
                                    		
                                            posController.getReport("X41", data);
                                    	
                                            
                                            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy;HHmmss");
                                            data.append("E51;" + sdf.format(new Date(System.currentTimeMillis())) );
                                            data.append("\r\n");
                                            data.append("E61;" + posCode);
                                                            
                                            resultW.print(data);
                                            resultW.flush();
                                            resultW.close();
                                        	
                                            try
                                            {
                                            
                                            	   if (copyDir != null)
                                            	   sk.tallemex.utils.File.copyfile(tempResult, 
		              		                        			    new File(copyDir, posCode + 
		              		                        			    		"_" +  copyFileFormat.format(new Date(System.currentTimeMillis())) + 
		              		                        			    			 "."+ "X41"));
                                            	 } catch (Exception e)
                                               {
                                              			logger.log(Level.SEVERE, e.getMessage(), e);
                                               }
                                            
                                            if(moveFile(tempResult, priFileName+ "X41")){
                                            	status.add(new Status(0,"OK",command));
                                            	
                                            } else {
                                            	
                                            	status.add(new Status(3,"File "+priFileName+ "X41 exist" ,command));
                                            	
                                            	
                                            }	
                                            	
                                            
                                            
                                    	} catch (Exception e)
                                    	{
                                    		
                                    		status.add(new Status(1,"Unspecified error",command));
                                	    	resultW.flush();
                                    		resultW.close();
                                    		e.printStackTrace();
                                    	}
                                    	
                                    	setOwnerShip(null);
                                    } 
                                    else if (reportCode.equals("E40"))
                                    {
                                    	// E40 uses the same E51 time line and E61 trailer as Z40.
                                    	try
                                    	{
                                    			 tempResult = File.createTempFile(posCode, "res", tempDir);
                                    	} catch (IOException e)
                                    	{
                                    			tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
                                    	}
                                    	tempResult.delete();
                                    	PrintWriter resultW = new PrintWriter(tempResult);
                                    	setOwnerShip(this); 
                                    	StringBuilder data = new StringBuilder();
                                    	
                                    	try
                                    	{
                                    		
                                            posController.getReport("E40", data);
                                    							            
                                            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy;HHmmss");
                                            data.append("E51;" + sdf.format(new Date(System.currentTimeMillis())) );
                                            data.append("\r\n");
                                            data.append("E61;" + posCode);
                                                            
                                            resultW.print(data);
                                            resultW.flush();
                                            resultW.close();
                                            
                                            
                                            try
                                            {
                                            
                                            	   if (copyDir != null)
                                            	   sk.tallemex.utils.File.copyfile(tempResult, 
	              		                        			    new File(copyDir, posCode + 
	              		                        			    		"_" +  copyFileFormat.format(new Date(System.currentTimeMillis())) + 
        		                        			        			    			 "."+ "E40"));
                                            	 } catch (Exception e)
                                               {
                                              			logger.log(Level.SEVERE, e.getMessage(), e);
                                               }
                                            
                                            
                                            if(moveFile(tempResult, priFileName+ "E40")){
                                            	status.add(new Status(0,"OK",command));
                                            	
                                            } else {
                                            	
                                            	status.add(new Status(3,"File "+priFileName+ "E40 exist" ,command));
                                            	
                                            	
                                            }	
                                            	
                                            
                                            
                                    	} catch (Exception e)
                                    	{
                                    		
                                    		status.add(new Status(1,"Unspecified error",command));
                                	    	resultW.flush();
                                    		resultW.close();
                                    		e.printStackTrace();
                                    	}
                                    	
                                    	setOwnerShip(null);
                                    } 
                                    else if (reportCode.equals("E41"))
                                    {
                                    	// E41 uses the same E51 time line and E61 trailer as Z40.
                                    	try
                                    	{
                                    			 tempResult = File.createTempFile(posCode, "res", tempDir);
                                    	} catch (IOException e)
                                    	{
                                    			tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
                                    	}
                                    	tempResult.delete();
                                    	PrintWriter resultW = new PrintWriter(tempResult);
                                    	setOwnerShip(this); 
                                    	StringBuilder data = new StringBuilder();
                                    	
                                    	try
                                    	{
                                    		
                                            posController.getReport("E41", data);
                                    							            
                                            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy;HHmmss");
                                            data.append("E51;" + sdf.format(new Date(System.currentTimeMillis())) );
                                            data.append("\r\n");
                                            data.append("E61;" + posCode);
                                                            
                                            resultW.print(data);
                                            resultW.flush();
                                            resultW.close();
                                            
                                            
                                            try{
                                            
                                             	   if (copyDir != null)
                                                	   sk.tallemex.utils.File.copyfile(tempResult, 
		              		                        			    new File(copyDir, posCode + 
		              		                        			    		"_" +  copyFileFormat.format(new Date(System.currentTimeMillis())) + 
		           		                        			    			 "."+ "E41"));
                                                	 } catch (Exception e)
                                                   {
                                                  			logger.log(Level.SEVERE, e.getMessage(), e);
                                                   }
                                            
                                            
                                            if(moveFile(tempResult, priFileName+ "E41")){
                                            	status.add(new Status(0,"OK",command));
                                            	
                                            } else {
                                            	
                                            	status.add(new Status(3,"File "+priFileName+ "E41 exist" ,command));
                                            	
                                            	
                                            }	
                                            	
                                            
                                            
                                    	} catch (Exception e)
                                    	{
                                    		
                                    		status.add(new Status(1,"Unspecified error",command));
                                	    	resultW.flush();
                                    		resultW.close();
                                    		e.printStackTrace();
                                    	}
                                    	
                                    	setOwnerShip(null);
                                    } 	
                                    
                                    else if (reportCode.equals("Z400"))
                                    {
                                    	// The four-character report codes Z400, Z410, X400, X410,
                                    	// E400 and E410 differ from the three-character ones. The
                                    	// result is written in the Cp1250 encoding, the report is
                                    	// read with its own statement inside a database
                                    	// transaction, and no E51 or E61 lines are added here.
                                    	try
                                    	{
                                    			 tempResult = File.createTempFile(posCode, "res", tempDir);
                                    	} catch (IOException e)
                                    	{
                                    			tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
                                    	}
                                    	tempResult.delete();
                                    	PrintWriter resultW = new PrintWriter(tempResult,"Cp1250");
                                    	setOwnerShip(this); 
                                    	StringBuilder data = new StringBuilder();
                                    	Statement stmt = null;
                                    	
                                    	try
                                    	{
                                    		
                                    		// A fresh statement on the ERP database connection is
                                    		// created for each report. It is committed and closed
                                    		// on success and rolled back and closed in either
                                    		// catch branch.
                                    		stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
                                            
                                    		// The transaction is begun before getReport, so
                                    		// everything the report reads or writes through stmt
                                    		// is committed only after the result file has been
                                    		// moved.
                                    		ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
                                    		
                                    		posController.getReport(stmt,"Z400", data);
                                    							            
                                  
                                            
                                            resultW.print(data);
                                            resultW.flush();
                                            resultW.close();
                                            
                                            
                                            try
                                            {
                                               	   if (copyDir != null)
                                                	   sk.tallemex.utils.File.copyfile(tempResult, 
		                        			    new File(copyDir, posCode + 
		                        			    		"_" +  copyFileFormat.format(new Date(System.currentTimeMillis())) + 
    			                        			    			 "."+ "Z400"));
                                                	 } catch (Exception e)
                                                   {
                                                  			logger.log(Level.SEVERE, e.getMessage(), e);
                                                   }
                                            
                                            // The move is tried up to three times in a row before
                                            // status 3 is recorded. The first success records OK
                                            // and stops the chain.
                                            if(moveFile(tempResult, priFileName+ "Z400")){
                                            	status.add(new Status(0,"OK",command));
                                            	
                                            } else if(moveFile(tempResult, priFileName+ "Z400")){
                                            	status.add(new Status(0,"OK",command));
                                            	
                                            } else if(moveFile(tempResult, priFileName+ "Z400")){
                                            	status.add(new Status(0,"OK",command));
                                            	
                                            } else {
                                            	
                                            	status.add(new Status(3,"File "+priFileName+ "Z400 exist" ,command));
                                            	
                                            	
                                            }	
                                            	
                                            
                                            // The commit comes after the move. If the commit
                                            // fails, a SqlError entry follows the OK already
                                            // recorded, so the .ERR header becomes 1 even though
                                            // the file was delivered.
                                            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
                                            stmt.close();
                                    	} catch (SQLException e) {
                                			// SQL failures record status 1 with the text
                                			// "SqlError". The writer is closed, and the
                                			// transaction is rolled back if the statement was
                                			// created.
                                			status.add(new Status(1,"SqlError",command));
                                	    	resultW.flush();
                                    		resultW.close();
                                    		logger.log(Level.SEVERE, e.getMessage(), e);
                                			if (stmt != null) {
												try {
													// Errors during rollback or close are ignored, so
													// the remaining report codes and the status file are
													// still handled.
													ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
													stmt.close();
												} catch (SQLException e2) {

												}
											}
                                		} catch (Exception e)
                                    	{
                                    		
                                    		// Non-SQL failures record "Unspecified error" and are
                                    		// rolled back the same way.
                                    		status.add(new Status(1,"Unspecified error",command));
                                	    	resultW.flush();
                                    		resultW.close();
                                    		logger.log(Level.SEVERE, e.getMessage(), e);
                                    		if (stmt != null) {
												try {
													ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
													stmt.close();
												} catch (SQLException e2) {

												}
											}
                                    	}
                                    	
                                    	setOwnerShip(null);
									
                                    	
                                    }
                                    else if (reportCode.equals("Z410"))
                                    {
                                    	// Same steps as Z400, with the Z410 report and result
                                    	// extension.
                                    	try
                                    	{
                                    			 tempResult = File.createTempFile(posCode, "res", tempDir);
                                    	} catch (IOException e)
                                    	{
                                    			tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
                                    	}
                                    	tempResult.delete();
                                    	PrintWriter resultW = new PrintWriter(tempResult,"Cp1250");
                                    	setOwnerShip(this); 
                                    	StringBuilder data = new StringBuilder();
                                    	Statement stmt = null;
                                    	
                                    	try
                                    	{
                                    		
                                    		stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
                                            
                                    		ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
                                    		
                                    		posController.getReport(stmt,"Z410", data);
                                    							            
                                  
                                            
                                            resultW.print(data);
                                            resultW.flush();
                                            resultW.close();
                                            
                                            
                                            try
                                            {
                                               	   if (copyDir != null)
                                                	   sk.tallemex.utils.File.copyfile(tempResult, 
		                        			    new File(copyDir, posCode + 
		                        			    		"_" +  copyFileFormat.format(new Date(System.currentTimeMillis())) + 
    			                        			    			 "."+ "Z410"));
                                                	 } catch (Exception e)
                                                   {
                                                  			logger.log(Level.SEVERE, e.getMessage(), e);
                                                   }
                                            
                                            if(moveFile(tempResult, priFileName+ "Z410")){
                                            	status.add(new Status(0,"OK",command));
                                            	
                                            } else if(moveFile(tempResult, priFileName+ "Z410")){
                                            	status.add(new Status(0,"OK",command));
                                            	
                                            } else if(moveFile(tempResult, priFileName+ "Z410")){
                                            	status.add(new Status(0,"OK",command));
                                            	
                                            } else {
                                            	
                                            	status.add(new Status(3,"File "+priFileName+ "Z410 exist" ,command));
                                            	
                                            	
                                            }	
                                            	
                                            
                                            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
                                            stmt.close();
                                    	} catch (SQLException e) {
                                			status.add(new Status(1,"SqlError",command));
                                	    	resultW.flush();
                                    		resultW.close();
                                    		logger.log(Level.SEVERE, e.getMessage(), e);
                                			if (stmt != null) {
												try {
													ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
													stmt.close();
												} catch (SQLException e2) {

												}
											}
                                		} catch (Exception e)
                                    	{
                                    		
                                    		status.add(new Status(1,"Unspecified error",command));
                                	    	resultW.flush();
                                    		resultW.close();
                                    		logger.log(Level.SEVERE, e.getMessage(), e);
                                    		if (stmt != null) {
												try {
													ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
													stmt.close();
												} catch (SQLException e2) {

												}
											}
                                    	}
                                    	
                                    	setOwnerShip(null);
									
                                    	
                                    }
                                    
                                    else if (reportCode.equals("X400"))
                                    {
                                    	// Same steps as Z400, with the X400 report and result
                                    	// extension.
                                    	try
                                    	{
                                    			 tempResult = File.createTempFile(posCode, "res", tempDir);
                                    	} catch (IOException e)
                                    	{
                                    			tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
                                    	}
                                    	tempResult.delete();
                                    	PrintWriter resultW = new PrintWriter(tempResult,"Cp1250");
                                    	setOwnerShip(this); 
                                    	StringBuilder data = new StringBuilder();
                                    	Statement stmt = null;
                                    	
                                    	try
                                    	{
                                    		
                                    		stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
                                            
                                    		ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
                                    		
                                    		posController.getReport(stmt,"X400", data);
                                    							            
                                  
                                            
                                            resultW.print(data);
                                            resultW.flush();
                                            resultW.close();
                                            
 	                                      
                                            try
                                            {
                                               	   if (copyDir != null)
                                                	   sk.tallemex.utils.File.copyfile(tempResult, 
                                            	 		                        			    new File(copyDir, posCode + 
                                            	 		                        			    		"_" +  copyFileFormat.format(new Date(System.currentTimeMillis())) + 
                             		                        			    			 "."+ "X400"));
                                                	 } catch (Exception e)
                                                   {
                                                  			logger.log(Level.SEVERE, e.getMessage(), e);
                                                   }
                                            
                                            if(moveFile(tempResult, priFileName+ "X400")){
                                            	status.add(new Status(0,"OK",command));
                                            	
                                            } else if(moveFile(tempResult, priFileName+ "X400")){
                                            	status.add(new Status(0,"OK",command));
                                            	
                                            } else if(moveFile(tempResult, priFileName+ "X400")){
                                            	status.add(new Status(0,"OK",command));
                                            	
                                            } else {
                                            	
                                            	status.add(new Status(3,"File "+priFileName+ "X400 exist" ,command));
                                            	
                                            	
                                            }	
                                            
                                            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
                                            stmt.close();
                                    	} catch (SQLException e) {
                                			status.add(new Status(1,"SqlError",command));
                                	    	resultW.flush();
                                    		resultW.close();
                                    		logger.log(Level.SEVERE, e.getMessage(), e);
                                			if (stmt != null) {
												try {
													ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
													stmt.close();
												} catch (SQLException e2) {

												}
											}
                                		} catch (Exception e)
                                    	{
                                    		
                                    		status.add(new Status(1,"Unspecified error",command));
                                	    	resultW.flush();
                                    		resultW.close();
                                    		logger.log(Level.SEVERE, e.getMessage(), e);
                                    		if (stmt != null) {
												try {
													ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
													stmt.close();
												} catch (SQLException e2) {

												}
											}
                                    	}
			
                                    	setOwnerShip(null);
									
                                    	
                                    }
                                    else if (reportCode.equals("X410"))
                                    {
                                    	// Same steps as Z400, with the X410 report and result
                                    	// extension.
                                    	try
                                    	{
                                    			 tempResult = File.createTempFile(posCode, "res", tempDir);
                                    	} catch (IOException e)
                                    	{
                                    			tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
                                    	}
                                    	tempResult.delete();
                                    	PrintWriter resultW = new PrintWriter(tempResult,"Cp1250");
                                    	setOwnerShip(this); 
                                    	StringBuilder data = new StringBuilder();
                                    	Statement stmt = null;
                                    	
                                    	try
                                    	{
                                    		
                                    		stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
                                            
                                    		ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
                                    		
                                    		posController.getReport(stmt,"X410", data);
                                    							            
                                  
                                            
                                            resultW.print(data);
                                            resultW.flush();
                                            resultW.close();
                                            
 	                                      
                                            try
                                            {
                                               	   if (copyDir != null)
                                                	   sk.tallemex.utils.File.copyfile(tempResult, 
                                            	 		                        			    new File(copyDir, posCode + 
                                            	 		                        			    		"_" +  copyFileFormat.format(new Date(System.currentTimeMillis())) + 
                             		                        			    			 "."+ "X410"));
                                                	 } catch (Exception e)
                                                   {
                                                  			logger.log(Level.SEVERE, e.getMessage(), e);
                                                   }
                                            
                                            if(moveFile(tempResult, priFileName+ "X410")){
                                            	status.add(new Status(0,"OK",command));
                                            	
                                            } else if(moveFile(tempResult, priFileName+ "X410")){
                                            	status.add(new Status(0,"OK",command));
                                            	
                                            } else if(moveFile(tempResult, priFileName+ "X410")){
                                            	status.add(new Status(0,"OK",command));
                                            	
                                            } else {
                                            	
                                            	status.add(new Status(3,"File "+priFileName+ "X410 exist" ,command));
                                            	
                                            	
                                            }	
                                            
                                            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
                                            stmt.close();
                                    	} catch (SQLException e) {
                                			status.add(new Status(1,"SqlError",command));
                                	    	resultW.flush();
                                    		resultW.close();
                                    		logger.log(Level.SEVERE, e.getMessage(), e);
                                			if (stmt != null) {
												try {
													ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
													stmt.close();
												} catch (SQLException e2) {

												}
											}
                                		} catch (Exception e)
                                    	{
                                    		
                                    		status.add(new Status(1,"Unspecified error",command));
                                	    	resultW.flush();
                                    		resultW.close();
                                    		logger.log(Level.SEVERE, e.getMessage(), e);
                                    		if (stmt != null) {
												try {
													ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
													stmt.close();
												} catch (SQLException e2) {

												}
											}
                                    	}
			
                                    	setOwnerShip(null);
									
                                    	
                                    }
									
									else if (reportCode.equals("E400"))
                                    {
                                    	// Same steps as Z400, with the E400 report and result
                                    	// extension.
                                    	try
                                    	{
                                    			 tempResult = File.createTempFile(posCode, "res", tempDir);
                                    	} catch (IOException e)
                                    	{
                                    			tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
                                    	}
                                    	tempResult.delete();
                                    	PrintWriter resultW = new PrintWriter(tempResult,"Cp1250");
                                    	setOwnerShip(this); 
                                    	StringBuilder data = new StringBuilder();
                                    	Statement stmt = null;
                                    	
                                    	try
                                    	{
                                    		
                                    		stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
                                            
                                    		ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
                                    		
                                    		posController.getReport(stmt,"E400", data);
                                    							            
                                  
                                            
                                            resultW.print(data);
                                            resultW.flush();
                                            resultW.close();
                                            
 	                                      
                                            try
                                            {
                                               	   if (copyDir != null)
                                                	   sk.tallemex.utils.File.copyfile(tempResult, 
                                            	 		                        			    new File(copyDir, posCode + 
                                            	 		                        			    		"_" +  copyFileFormat.format(new Date(System.currentTimeMillis())) + 
                             		                        			    			 "."+ "E400"));
                                                	 } catch (Exception e)
                                                   {
                                                  			logger.log(Level.SEVERE, e.getMessage(), e);
                                                   }
                                            
                                            if(moveFile(tempResult, priFileName+ "E400")){
                                            	status.add(new Status(0,"OK",command));
                                            	
                                            } else if(moveFile(tempResult, priFileName+ "E400")){
                                            	status.add(new Status(0,"OK",command));
                                            	
                                            } else if(moveFile(tempResult, priFileName+ "E400")){
                                            	status.add(new Status(0,"OK",command));
                                            	
                                            } else {
                                            	
                                            	status.add(new Status(3,"File "+priFileName+ "E400 exist" ,command));
                                            	
                                            	
                                            }	
                                            
                                            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
                                            stmt.close();
                                    	} catch (SQLException e) {
                                			status.add(new Status(1,"SqlError",command));
                                	    	resultW.flush();
                                    		resultW.close();
                                    		logger.log(Level.SEVERE, e.getMessage(), e);
                                			if (stmt != null) {
												try {
													ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
													stmt.close();
												} catch (SQLException e2) {

												}
											}
                                		} catch (Exception e)
                                    	{
                                    		
                                    		status.add(new Status(1,"Unspecified error",command));
                                	    	resultW.flush();
                                    		resultW.close();
                                    		logger.log(Level.SEVERE, e.getMessage(), e);
                                    		if (stmt != null) {
												try {
													ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
													stmt.close();
												} catch (SQLException e2) {

												}
											}
                                    	}
										
                                    	setOwnerShip(null);
									
                                    	
                                    }
                                    else if (reportCode.equals("E410"))
                                    {
                                    	// Same steps as Z400, with the E410 report and result
                                    	// extension.
                                    	try
                                    	{
                                    			 tempResult = File.createTempFile(posCode, "res", tempDir);
                                    	} catch (IOException e)
                                    	{
                                    			tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
                                    	}
                                    	tempResult.delete();
                                    	PrintWriter resultW = new PrintWriter(tempResult,"Cp1250");
                                    	setOwnerShip(this); 
                                    	StringBuilder data = new StringBuilder();
                                    	Statement stmt = null;
                                    	
                                    	try
                                    	{
                                    		
                                    		stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
                                            
                                    		ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
                                    		
                                    		posController.getReport(stmt,"E410", data);
                                    							            
                                  
                                            
                                            resultW.print(data);
                                            resultW.flush();
                                            resultW.close();
                                            
 	                                      
                                            try
                                            {
                                               	   if (copyDir != null)
                                                	   sk.tallemex.utils.File.copyfile(tempResult, 
                                            	 		                        			    new File(copyDir, posCode + 
                                            	 		                        			    		"_" +  copyFileFormat.format(new Date(System.currentTimeMillis())) + 
                             		                        			    			 "."+ "E410"));
                                                	 } catch (Exception e)
                                                   {
                                                  			logger.log(Level.SEVERE, e.getMessage(), e);
                                                   }
                                            
                                            if(moveFile(tempResult, priFileName+ "E410")){
                                            	status.add(new Status(0,"OK",command));
                                            	
                                            } else if(moveFile(tempResult, priFileName+ "E410")){
                                            	status.add(new Status(0,"OK",command));
                                            	
                                            } else if(moveFile(tempResult, priFileName+ "E410")){
                                            	status.add(new Status(0,"OK",command));
                                            	
                                            } else {
                                            	
                                            	status.add(new Status(3,"File "+priFileName+ "E410 exist" ,command));
                                            	
                                            	
                                            }	
                                            
                                            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
                                            stmt.close();
                                    	} catch (SQLException e) {
                                			status.add(new Status(1,"SqlError",command));
                                	    	resultW.flush();
                                    		resultW.close();
                                    		logger.log(Level.SEVERE, e.getMessage(), e);
                                			if (stmt != null) {
												try {
													ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
													stmt.close();
												} catch (SQLException e2) {

												}
											}
                                		} catch (Exception e)
                                    	{
                                    		
                                    		status.add(new Status(1,"Unspecified error",command));
                                	    	resultW.flush();
                                    		resultW.close();
                                    		logger.log(Level.SEVERE, e.getMessage(), e);
                                    		if (stmt != null) {
												try {
													ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
													stmt.close();
												} catch (SQLException e2) {

												}
											}
                                    	}
										
                                    	setOwnerShip(null);
									
                                    	
                                    }								

									else if (reportCode.equals("Z990"))
                                    {
                                    	// Z990 fills the file from getCommodityOrder with "Z"
                                    	// instead of getReport. It uses the default charset, adds
                                    	// no E51 or E61 lines and opens no transaction. The move
                                    	// is tried three times, as in the four-character reports.
                                    	try
                                    	{
                                    			 tempResult = File.createTempFile(posCode, "res", tempDir);
                                    	} catch (IOException e)
                                    	{
                                    			tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
                                    	}
                                    	tempResult.delete();
                                    	PrintWriter resultW = new PrintWriter(tempResult);
                                    	setOwnerShip(this); 
                                    	StringBuilder data = new StringBuilder();
                                    	
                                    	try
                                    	{
                                    		
                                            posController.getCommodityOrder("Z", data);
                                            resultW.print(data);
                                            resultW.flush();
                                            resultW.close();
                                            
                                            
                                            try
                                            {
       	                                      
	                                           if (copyDir != null)
                                            	   sk.tallemex.utils.File.copyfile(tempResult, 
		                        			    new File(copyDir, posCode + 
		                        			    		"_" +  copyFileFormat.format(new Date(System.currentTimeMillis())) + 
        			                        			    			 "."+ "Z990"));
                                            	 } catch (Exception e)
                                                   {
                                                  			logger.log(Level.SEVERE, e.getMessage(), e);
                                                   }
                                            
                                            if(moveFile(tempResult, priFileName+ "Z990")){
                                            	status.add(new Status(0,"OK",command));
                                            	
                                            } else if(moveFile(tempResult, priFileName+ "Z990")){
                                            	status.add(new Status(0,"OK",command));
                                            	
                                            } else if(moveFile(tempResult, priFileName+ "Z990")){
                                            	status.add(new Status(0,"OK",command));
                                            	
                                            } else {
                                            	
                                            	status.add(new Status(3,"File "+priFileName+ "Z990 exist" ,command));
                                            	
                                            	
                                            }	
                                            
                                            
                                    	} catch (Exception e)
                                    	{
                                    		
                                    		status.add(new Status(1,"Unspecified error",command));
                                	    	resultW.flush();
                                    		resultW.close();
                                    		logger.log(Level.SEVERE, e.getMessage(), e);
                                    	}
                                    	
                                    	setOwnerShip(null);
									
                                    } 
                                    else if (reportCode.equals("X990"))
                                    {
                                    	// Same as Z990 but asks getCommodityOrder for "X".
                                    	try
                                    	{
                                    			 tempResult = File.createTempFile(posCode, "res", tempDir);
                                    	} catch (IOException e)
                                    	{
                                    			tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
                                    	}
                                    	tempResult.delete();
                                    	PrintWriter resultW = new PrintWriter(tempResult);
                                    	setOwnerShip(this); 
                                    	StringBuilder data = new StringBuilder();
                                    	
                                    	try
                                    	{
                                    		
                                            posController.getCommodityOrder("X", data);
                                            resultW.print(data);
                                            resultW.flush();
                                            resultW.close();
                                            
                                            
                                            try
                                            {
       	                                      
                                            	   if (copyDir != null)
                                                	   sk.tallemex.utils.File.copyfile(tempResult, 
		                        			    new File(copyDir, posCode + 
		                        			    		"_" +  copyFileFormat.format(new Date(System.currentTimeMillis())) + 
        			                        			    			 "."+ "X990"));
                                            	 } catch (Exception e)
                                                 {
                                            			logger.log(Level.SEVERE, e.getMessage(), e);
                                                 }
                                            
                                            if(moveFile(tempResult, priFileName+ "X990")){
                                            	status.add(new Status(0,"OK",command));
                                            	
                                            } else if(moveFile(tempResult, priFileName+ "X990")){
                                            	status.add(new Status(0,"OK",command));
                                            	
                                            } else if(moveFile(tempResult, priFileName+ "X990")){
                                            	status.add(new Status(0,"OK",command));
                                            	
                                            } else {
                                            	
                                            	status.add(new Status(3,"File "+priFileName+ "X990 exist" ,command));
                                            	
                                            	
                                            }	
                                            
                                            
                                    	} catch (Exception e)
                                    	{
                                    		
                                    		status.add(new Status(1,"Unspecified error",command));
                                	    	resultW.flush();
                                    		resultW.close();
                                    		logger.log(Level.SEVERE, e.getMessage(), e);
                                    	}
                                    	
                                    	setOwnerShip(null);
									
                                    	
                                    }	
									
									
										
                                    
								}
                                
        					} 
        					else 
        					{
        						//neznamy prikaz
        						status.add(new Status(3,"Unknown command",command));
        						
                            }
        					
        					
                            
        				}
            			    				
        				// Counts every line read, skipped or not; nothing else in this method
        				// reads the value.
        				row++;
        				
        				command = br.readLine();
            		}
            		br.close();
            		
            		
            		
            		
            		
            		// The first line of the status file is 1 if any entry has a non-zero code and
            		// 0 otherwise. With no entries, for example a file that only holds :EXIT:, it
            		// is 0.
            		boolean error = false;
            		
            		//kontrola chyboveho stavu
            		for (int j = 0;j<status.size();j++){
            			
            			if(status.get(j).getErrCode()!=0){ 
            				error = true;
            				break;
            			}	
            		}
            		
            		if (error) errorW.println(1);
            		else errorW.println(0);
            		
            		
            		// Each entry then takes two lines, the original command and "code;text". An
            		// X01 export that could not be moved gives ":MESS:X01" and then "3;File
            		// /cmd/ORDER.X01 exist".
            		for (int j = 0;j<status.size();j++){
            			
            			errorW.println(status.get(j).getCommand());
            			errorW.println(status.get(j).getErrCode()+";"+status.get(j).getErrString());
            			
            		}
            			
            		errorW.flush();
            		errorW.close();
            		}
            		finally
            		{
            			// Closing again is harmless, since both PrintWriter and BufferedReader
            			// ignore a second close. This makes sure the handles are released even
            			// when a command threw.
            			errorW.close();
            			br.close();
            		}
            		
            	}
            	
                //vratenie stavu spat
               
                
            	File errFile = new File(errFileName);
            	
            	//zmaze staty stav
            	errFile.delete();
            	
            	// The old .ERR is deleted first so the move finds no existing target. The work
            	// file is deleted afterwards, so after a normal run only the .ERR and any result
            	// files stay beside the command.
            	sk.tallemex.utils.File.moveFile(tempError, errFile);
            	
            	//zmaze pracovny subor
            	temp.delete();
            	
                
            
            }
            catch (IOException e)
            {
                // An IOException skips the cleanup above, so a work file can stay behind; run does
                // not pick it up again because it only lists .pri files.
                e.printStackTrace();
            }
    }
        
		
  
        
        /**
         * Moves the file to the given path; returns the result of sk.tallemex.utils.File.moveFile.
         */
        private boolean moveFile(File tempFile, String destinationFileName){
        	return sk.tallemex.utils.File.moveFile(tempFile, new File(destinationFileName));
        }
        
        /**
         * Passing an owner claims the POS controller for this thread and tells listeners the state
         * is waiting; passing null gives the controller back with an empty message. The controller
         * is asked again every 100 ms until it accepts, so this call blocks while the till is
         * busy. Afterwards listeners get the connected or disconnected state from
         * remoteServerConnected.
         */
        private void setOwnerShip(Object owner)
		{
			String message = "BackOffice connected";
			if (owner != null)
				for(SynchronizationListener listener: listeners.keySet())  {listener.connectionStateChanged(SynchronizationListener.CONNECTION_STATE_WAITING);}
			else
				message = "";
			
			// setOwnership returns false while the controller cannot change owner, and this loop
			// keeps trying until it returns true.
			while (!posController.setOwnership(this, owner, message))
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					// An interrupt while waiting returns without updating listeners. Callers go on
					// with their command anyway, because they do not check whether ownership was
					// granted.
					return;
				}
			}
			for(SynchronizationListener listener: listeners.keySet())  {
				if(remoteServerConnected) listener.connectionStateChanged(SynchronizationListener.CONNECTION_STATE_CONNECTED);
				else listener.connectionStateChanged(SynchronizationListener.CONNECTION_STATE_DISCONNECTED);
			}
			// When the link is down, the synchronized marker is cleared as well.
			if (!remoteServerConnected) synchronizedNow(false);
		}	

        
        protected boolean synchroBlockedCommodityAmountToServer()
        {
            return false;
        }
        
        
        
        
        protected boolean synchroReservationToServer()
        {
            return false;
        }

        protected boolean synchroBookingToServer()
        {
            return false;
        }


        /**
         * Sends one queued paragon for this POS and removes it from the queue, all in one local
         * transaction. The bill's commodity lines and discounts are registered under both 40 and
         * 41 in the PLU, assortment and category reports. Lines are also summed per customer,
         * commodity, warehouse and batch, and the sums go to the synchronizer. Returns true when a
         * queued row was found, so run sleeps only 1 ms and takes the next one quickly. SQL errors
         * roll back, close the connections and give false.
         */
        public boolean synchroParagonToServer()
        {
            boolean state = false;
            Statement localStmt = null;
            Statement localStmt1 = null;
            try
            {
                    // Two statements are needed because running another query on localStmt would
                    // close the open result set rs. Registrations and deletes therefore go through
                    // localStmt1 while rs is still in use.
                    localStmt = createLocalStatement();
                    localStmt1 = createLocalStatement();

                    // The transaction is begun and later committed through localStmt. The work on
                    // localStmt1 uses the same localConnection and is covered by that commit.
                    localConnection.transactionBegin(localStmt);

                    //Ulozenie vsetkych nesynchronizovanych poloziek
                    StringBuilder sb = new StringBuilder();

                    sb.append("SELECT ");
                    // Some SQL dialects put the row limit right after SELECT and others at the end
                    // of the query, so the limit expression from the connection goes into the one
                    // place it reports.
                    if (!localConnection.isLimitExpressionAtEnd())
                            sb.append(localConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));

                    sb.append(" * FROM synchronization.paragon b LEFT JOIN synchronization.synchronization s ON b.synchronization_id = s.id LEFT JOIN public_data.pos_setup p ON s.pos_id = p.id");
                    sb.append(" WHERE s.pos_id=" + this.posSetup.getId() + " ");

                    if (localConnection.isLimitExpressionAtEnd())
                            sb.append(localConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
                    String sql = sb.toString();
                    // setMaxRows(1) caps the result even when the limit expression does nothing.
                    // It is reset to 0 right after the query so later queries on localStmt are not
                    // capped.
                    localStmt.setMaxRows(SYNCHRONIZATION_LIMIT);
                    ResultSet rs = new ResultSet(localStmt.executeQuery(sql));
                    localStmt.setMaxRows(0);

                    // The synchronized marker is cleared first and set again only when a queued
                    // row is found.
                    this.synchronizedNow(false);
                    while (rs.next())
                    {
                            state = true;
                            this.synchronizedNow(true);
                            Long sId = rs.getLong("synchronization_id");
                            Long bId = rs.getLong("paragon_id");

                            // The bill is loaded by its paragon id. isNew is taken to mean that no
                            // stored bill was found.
                            Bill b = new Bill(bId);
                            // A bill that cannot be loaded gets no report, but its queue rows are still
                            // deleted below, so it does not hold up the paragons queued after it.
                            if (!b.isNew())
                            {
                            
                            // A bill without a customer code uses "" so the summary keys below
                            // never hold the text "null".
                            String customerCode = b.getCustomer().getCode();
                            if (customerCode == null)
                                customerCode = "";
                            
                            // Maps a hash of customer, commodity code, warehouse and batch to one
                            // running total. Several lines of the same commodity on one bill add
                            // up in one entry.
                            Map<Integer, ParagonPluReportItem> pluReport = new HashMap<Integer, ParagonPluReportItem>();
                            for (int i = 0;i<b.getItemCount(); i++)
                            {
                            	BillItem item = b.getAt(i);
                            	if (item instanceof BillCommodityItem)
                            	{
                            		BillCommodityItem cItem = (BillCommodityItem) item;
                            		// Each commodity line is registered under both 40 and 41 in
                            		// the PLU, assortment and category reports through localStmt1,
                            		// inside the transaction.
                            		cItem.registerToPluReport(40, localStmt1);
                            		cItem.registerToPluReport(41, localStmt1);
                            		cItem.registerToAssortmentReport(40, localStmt1);
                            		cItem.registerToAssortmentReport(41, localStmt1);
                            		cItem.registerToCategoryReport(40, localStmt1);
                            		cItem.registerToCategoryReport(41, localStmt1);
                            		// The key joins the four parts with "||" and takes the
                            		// string's hashCode. With customer "", code "A1", warehouse
                            		// "W" and batch "*", the string is "||A1||W||*".
                            		Integer itemId = (customerCode + "||" + cItem.getCommodity().getCommodityCode()  + "||" + cItem.getCommodity().getWarehouseCode() + "||" + cItem.getCommodity().getCommodityBatch()).hashCode();
                            		ParagonPluReportItem pluReportItem;
                            		if (pluReport.containsKey(itemId))
                            			pluReportItem = pluReport.get(itemId);
                            		else
                            		{
                            			pluReportItem = new ParagonPluReportItem(customerCode, cItem.getCommodity().getCommodityCode(), cItem.getCommodity().getWarehouseCode(), cItem.getCommodity().getCommodityBatch());
                            			pluReport.put(itemId, pluReportItem);
                            		}
                            		// Amount and price with VAT are added to the running totals of
                            		// the entry.
                            		pluReportItem.setAmount(pluReportItem.getAmount().add(cItem.getRealAmount()));
                            		pluReportItem.setPrice(pluReportItem.getPrice().add(cItem.getRealTotalPriceWithVat(7)));
                            	}
                            	else if (item instanceof BillDiscountItem)
                            	{
                            		BillDiscountItem dItem = (BillDiscountItem) item;

                                    // A discount line belongs to the nearest earlier line that is
                                    // either a commodity or a subtotal. Walking backwards stops at
                                    // the first one found, and other kinds of line are passed
                                    // over.
                                    for (int k=i-1;k>=0;k--)
                                    {
                                            BillItem parentItem = b.getAt(k);
                                            if (parentItem instanceof BillCommodityItem)
                                            {
                                                    // Writes each item discount to standard output.
                                                    System.out.println("Discount: " + dItem.getRealTotalPriceWithVat(7));
                                                    parentItem.registerItemDiscountToPluReport(40, localStmt1, dItem.getRealTotalPriceWithVat(7));
                                                    parentItem.registerItemDiscountToPluReport(41, localStmt1, dItem.getRealTotalPriceWithVat(7));
                                                    parentItem.registerItemDiscountToAssortmentReport(40, localStmt1, dItem.getRealTotalPriceWithVat(7));
                                                    parentItem.registerItemDiscountToAssortmentReport(41, localStmt1, dItem.getRealTotalPriceWithVat(7));
                                                    parentItem.registerItemDiscountToCategoryReport(40, localStmt1, dItem.getRealTotalPriceWithVat(7));
                                                    parentItem.registerItemDiscountToCategoryReport(41, localStmt1, dItem.getRealTotalPriceWithVat(7));
                                                    BillCommodityItem cItem = (BillCommodityItem) parentItem;
                            						Integer itemId = (customerCode + "||" + cItem.getCommodity().getCommodityCode()  + "||" + cItem.getCommodity().getWarehouseCode() + "||" + cItem.getCommodity().getCommodityBatch()).hashCode();
                            						ParagonPluReportItem pluReportItem;
                                                	if (pluReport.containsKey(itemId))
                                                		pluReportItem = pluReport.get(itemId);
                                                	else
                                                	{
                                                		pluReportItem = new ParagonPluReportItem(customerCode, cItem.getCommodity().getCommodityCode(), cItem.getCommodity().getWarehouseCode(), cItem.getCommodity().getCommodityBatch());
                                                		pluReport.put(itemId, pluReportItem);
                                                	}
                                                	// An item discount is added to the item-discount
                                                	// total of that commodity's entry, separate from its
                                                	// price total.
                                                	pluReportItem.setItemDiscount(pluReportItem.getItemDiscount().add(dItem.getRealTotalPriceWithVat(7)));
                                                    break;
                                            }
                                            else if (parentItem instanceof BillSubTotalItem)
                                            {
                                        		//Sleva na celu
                                            	Number stDiscount = dItem.getRealTotalPriceWithVat(1);
                                            	// A discount after a subtotal is spread over the
                                            	// commodity lines in proportion to their prices.
                                            	// Only lines with an index below i - 1 count, so the
                                            	// line just before the discount, the subtotal, is
                                            	// left out.
                                            	Number itemSum = Number.ZERO;
                                            	int lastCommodityItem = 0;
                                            	for (int j = 0;j<i-1; j++)
                                            	{
                                            		BillItem x = b.getAt(j);
                                            		if (x instanceof BillCommodityItem)
                                            		{
                                            			itemSum = itemSum.add(((BillCommodityItem)x).getRealTotalPriceWithVat(1));
                                            			lastCommodityItem = j;
                                            		}
                                            	}
                                            	
                                            	Number usedSum = Number.ZERO;
                                            	Number ratio = Number.ONE;
                                            	if (itemSum.compareTo(Number.ZERO)!=0)
                                            	{
                                            		// ratio is the discount divided by the item total.
                                            		// If the total is zero, ratio stays one instead of
                                            		// dividing by zero.
                                            		ratio = stDiscount.divide(itemSum);
                                            	}
                                            	
                                            	for (int j = 0;j<i-1; j++)
                                            	{
                                            		BillItem x = b.getAt(j);
                                            		if (x instanceof BillCommodityItem)
                                            		{
                                        				BillCommodityItem cItem = (BillCommodityItem) x;
                                        				Number d;
                                        				// The last commodity line gets whatever is left, so
                                        				// the parts add up exactly to the discount. A
                                        				// discount of 1.00 over three lines of 1.00 gives
                                        				// 0.33, 0.33 and then 1.00 - 0.66 = 0.34.
                                        				if (j==lastCommodityItem)
                                        				{
                                        					d = stDiscount.subtract(usedSum);
                                        				}
                                        				else
                                        				{
	                                        				d = cItem.getRealTotalPriceWithVat(1).multiply(ratio);
	                                        				// Before rounding, a share is cut back so that the
	                                        				// running sum never goes past the discount. For a
	                                        				// positive discount it stops at the top; for a
	                                        				// negative one, at the bottom.
	                                        				if(stDiscount.compareTo(Number.ZERO)>0 && d.add(usedSum).compareTo(stDiscount)>0) d = stDiscount.subtract(usedSum);
	                        								if(stDiscount.compareTo(Number.ZERO)<0 && d.add(usedSum).compareTo(stDiscount)<0) d = stDiscount.subtract(usedSum);
	                                        				// Shares other than the last are rounded to two
	                                        				// decimals, and usedSum adds up these rounded values
	                                        				// so the remainder above makes up for rounding.
	                                        				d = d.round(2);
                                        				}
                                        				usedSum = usedSum.add(d);
                                        				cItem.registerSubtotalDiscountToPluReport(40, localStmt1, d);
                                        				cItem.registerSubtotalDiscountToPluReport(41, localStmt1, d);
                                        				cItem.registerSubtotalDiscountToAssortmentReport(40, localStmt1, d);
                                        				cItem.registerSubtotalDiscountToAssortmentReport(41, localStmt1, d);
                                        				cItem.registerSubtotalDiscountToCategoryReport(40, localStmt1, d);
                                        				cItem.registerSubtotalDiscountToCategoryReport(41, localStmt1, d);
	                            
	                                        			Integer itemId = (customerCode + "||" + cItem.getCommodity().getCommodityCode()  + "||" + cItem.getCommodity().getWarehouseCode() + "||" + cItem.getCommodity().getCommodityBatch()).hashCode();
	                                                	ParagonPluReportItem pluReportItem;
	                                                	if (pluReport.containsKey(itemId))
	                                                		pluReportItem = pluReport.get(itemId);
	                                                	else
	                                                	{
	                                                		pluReportItem = new ParagonPluReportItem(customerCode, cItem.getCommodity().getCommodityCode(), cItem.getCommodity().getWarehouseCode(), cItem.getCommodity().getCommodityBatch());
	                                                		pluReport.put(itemId, pluReportItem);
	                                                	}
	                                                	pluReportItem.setSubtotalDiscount(pluReportItem.getSubtotalDiscount().add(d));
                                        			}
                                            	}
                                                break;
                                            }
                                    }
                            	}
                            		
                            	
                            }
                            // Runs only for a bill that could be loaded; the summary built above
                            // goes to the synchronizer.
                            this.synchronizer.generParagonPluReport(b, pluReport);
                            }
                            
                                
                            // rs is closed before the deletes because this row has been read and
                            // nothing more is read from it.
                            rs.close();

                            // Deletes the paragon row and then its synchronization row, both by
                            // the synchronization id and on localStmt1, so they commit together
                            // with the report registrations.
                            sql = "DELETE FROM synchronization.paragon WHERE synchronization_id="+sId;
                            localStmt1.execute(sql);

                            sql = "DELETE FROM synchronization.synchronization WHERE id="+sId;
                            localStmt1.execute(sql);
                            // Only one paragon is handled per call, even though the loop is
                            // written over rows.
                            break;

                    }
                    // An SQLException before this point skips the commit, so registrations and
                    // deletes are rolled back together and the paragon stays queued for the next
                    // pass.
                    localConnection.transactionCommit(localStmt);
            }
            catch (SQLException e)
            {
                this.synchronizationSqlError(e, localStmt, null);
            }
            finally
            {
                closeStatement(localStmt);
                closeStatement(localStmt1);
            }
            return state;
        }

        /**
         * Closes a statement if it is not null and logs, rather than throws, a close failure, so
         * the finally block in synchroParagonToServer can always close both statements.
         */
        private void closeStatement(Statement stmt)
        {
            if (stmt == null) return;
            try
            {
                stmt.close();
            }
            catch (SQLException e)
            {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
        protected boolean synchroPosStateToServer()
        {
            return false;
        }

        protected boolean synchroCommodityFromServer()
        {
            return false;
        }

    
        /**
         * Imports commodities from a Cp1250 import file in one local transaction while holding
         * till ownership. It first makes sure each record's category exists, updating known
         * categories and inserting new ones. It then updates commodities already stored for this
         * POS and inserts the rest, writing a price row for every store in each case. Progress is
         * shown by renaming a progress file and calling setStatus, and the import file is then
         * moved into the plu_journal directory. Returns true if any category or commodity already
         * existed; any non-SQL exception rolls back and returns false.
         */
        private boolean loadPlu(File importDir,String filename, String progressFileName)
		{
			
			
		Statement localStmt = null;
    	try{
           
    	
    	setOwnerShip(this);
       
        System.out.println("LoadPlu start: "+new Date(System.currentTimeMillis()));
		boolean state = false;
		
		Timestamp now = new Timestamp(System.currentTimeMillis());
		
		int progress = 0;
		// The progress file starts as the base name plus "0", for example "/cmd/ORDER.0". A
		// command file poller can read the import's progress from its extension.
		File progressFile = new File(progressFileName + progress);
		try
		{
			// If the progress file cannot be created, the import still goes on; the renames below
			// then have no file to work on.
			progressFile.createNewFile();
		}
		catch (IOException e)
		{
		}
		int dataSize;

		// commoditiesData holds the parsed records by PLU. The new maps collect records not yet in
		// the database, and categories collects every category saved, keyed by code, for the
		// commodity phases.
		Map<String, Commodity> commoditiesData = new HashMap<String, Commodity>();
		Map<String, Commodity> newCommoditiesData = new HashMap<String, Commodity>();
		Map<String, Commodity> categoriesData = new HashMap<String, Commodity>();
		Map<String, Commodity> newCategoriesData = new HashMap<String, Commodity>();
		Map<String, CommodityCategory> categories = new HashMap<String, CommodityCategory>();
		try
		{
			localStmt = this.createLocalStatement();
			localConnection.transactionBegin(localStmt);

			File file = new File(importDir, filename);
			// When the import file is missing, no records are read. The import then only cleans
			// up, commits and notifies listeners.
			if (file.exists() && file.isFile())
			{
				BufferedReader bReader = null;
				try
				{
					FileInputStream fi = new FileInputStream(file);
					InputStreamReader ir = new InputStreamReader(fi, "Cp1250");
					bReader = new BufferedReader(ir);
					String line = bReader.readLine();
					while (line != null)
					{
						if (line.startsWith(""+RECORD_COMMODITY))
						{
							Commodity c = new Commodity(line,vat);
							// Records are keyed by PLU, so when a PLU appears twice the later line
							// replaces the earlier one.
							commoditiesData.put(c.getPlu(), c);
							
						}
						line = bReader.readLine();
					}
					bReader.close();
				}
				catch (IOException e)
				{
				    // A read error rolls back the whole import, so no part of the file is stored.
				    logger.log(Level.SEVERE, e.getMessage(), e);
				    throw new SQLException(e);
				}
				finally
				{
					if (bReader != null)
					{
						try
						{
							bReader.close();
						}
						catch (IOException e)
						{
						}
					}
				}
			}
			// dataSize is the number of distinct PLUs, used as the whole for the progress share.
			dataSize = commoditiesData.size();

			int processed = 0;
			// ext is the current progress file extension and oldExt the one last used. They differ
			// only when setStatus has moved on, and that triggers a rename.
			String ext = "0";
			String oldExt = "0";
			if (commoditiesData.size() > 0)
			{
				// load categories
				for (String commodityCode : commoditiesData.keySet())
				{
					Commodity c = commoditiesData.get(commodityCode);
				
					// Single quotes in the category code are doubled before being placed in the
					// SQL text, so a code ab'c is sent as 'ab''c'.
					String sql = "SELECT id FROM user_codes.commodity_category WHERE pos_id=" + this.posSetup.getId() + " AND code='" + String.valueOf(c.getCategoryCode()).replace("'", "''") + "'";
					ResultSet rs = new ResultSet(localStmt.executeQuery(sql));
					if (rs.next())
					{
						state = true;
						this.synchronizedNow(true);
						Long id = rs.getLong("id");
						// A stored category is reopened and its flags are overwritten from the
						// commodity record. When many commodities share a category, it is saved
						// once per commodity and the last record's flags stay.
						CommodityCategory category = sk.tallemex.pos.data.db.controller.CommodityCategory.open(localStmt, id);
											
						category.setPosId(posSetup.getId());
						category.setCode(c.getCategoryCode());
						category.setName(c.getCategoryCode());
						category.setActionPack(false);
						category.setReturnableContainer(c.isReturnableContainer());				
						category.setTicketRestaurant(true);
						category.setUseSerialNumber(false);
						category.setSaleOnOpenParagon(true);
						category.setRealAmountSale(c.isRealAmount());
						category.setWeightedCommodity(c.isWeightCommodity());
						category.setOpenSellingPrice(c.isOpenSellingPrice());
					
						try{
							// A VAT value that cannot be parsed is stored as zero instead of
							// stopping the import.
							category.setVat(c.getVat());
						} catch (NumberFormatException e)
						{
							category.setVat(Number.ZERO);
						}
						sk.tallemex.pos.data.db.controller.CommodityCategory.save(localStmt, category);
						
						categories.put(category.getCode(), category);
					}
					else
					{
						// Missing categories are keyed by category code, so one record is kept per
						// new category and supplies its flags.
						newCategoriesData.put(c.getCategoryCode(), c);
					}
					rs.close();
					// progress counts steps and wraps from 1000 back to 0. The progress file name
					// comes from ext instead.
					progress++;
					if (progress > 999) progress = 0;
					
				}

				// insert categories
				categoriesData = newCategoriesData;
				// Inserts each new category and adds it to categories, so every category code of
				// the import is in that map before commodities are saved.
				for (String code: categoriesData.keySet())
				{
					Commodity c= categoriesData.get(code);
					
					CommodityCategory category = new CommodityCategory();
					category.setPosId(posSetup.getId());
					category.setCode(c.getCategoryCode());
					category.setName(c.getCategoryCode());
					category.setActionPack(false);
					category.setReturnableContainer(c.isReturnableContainer());				
					category.setTicketRestaurant(true);
					category.setUseSerialNumber(false);
					category.setSaleOnOpenParagon(true);
					category.setRealAmountSale(c.isRealAmount());
					category.setWeightedCommodity(c.isWeightCommodity());
					category.setOpenSellingPrice(c.isOpenSellingPrice());
					
					try{
						category.setVat(c.getVat());
					} catch (NumberFormatException e)
					{
						category.setVat(Number.ZERO);
					}
					
					sk.tallemex.pos.data.db.controller.CommodityCategory.save(localStmt, category);
					
					
					categories.put(category.getCode(), category);
					progress++;
					if (progress > 999) progress = 0;
				}
				categoriesData.clear();

				// load commodity_codes, if any update
				this.synchronizedNow(false);

				// Second pass over the records: commodities already stored for this POS are
				// updated in place, and the rest are set aside for inserting.
				for (String commodityCode : commoditiesData.keySet())
				{
					String sql = "SELECT commodity_code FROM user_codes.commodity WHERE pos_id=" + this.posSetup.getId() + " AND commodity_code='" + String.valueOf(commodityCode).replace("'", "''") + "'";
					ResultSet rs = new ResultSet(localStmt.executeQuery(sql));
					if (rs.next())
					{

						state = true;
						this.synchronizedNow(true);

						sk.tallemex.pos.data.dao.Commodity commodity = sk.tallemex.pos.data.db.controller.Commodity.open(localStmt, commodityCode);
						
						Commodity c = commoditiesData.get(commodityCode);
						
					
						// The category lookup cannot miss here, because both category phases put
						// every code of the import into categories.
						commodity.setCategoryId(categories.get(c.getCategoryCode()).getId());
						commodity.setActionPack(false);
						commodity.setCommodityCode(c.getPlu());
						commodity.setContainerCode(c.getContainerPlu());
						String name = c.getName();
						// Names longer than 40 characters are cut to their first 40.
						if(name.length()>40){name = name.substring(0,40);}
						commodity.setCommodityName(name);
						name = "";
						if (!name.trim().equals(""))
						{
							commodity.setMenuName(name);
						}
						
						commodity.setReturnableContainer(c.isReturnableContainer());					
						commodity.setTicketRestaurant(false);
						commodity.setUseSerialNumber(false);
						commodity.setVat(c.getVat());
						commodity.setWeightedCommodity(c.isWeightCommodity());
						commodity.setMainPlu(true);
						commodity.setMaxDiscount(Number.HUNDRED);
						commodity.setMenuId(null);
						commodity.setPosId(this.posSetup.getId());
						commodity.setSellingPriceWithVat(c.getPrice());
						// The price without VAT is the price divided by (100 + VAT) / 100. A price
						// of 12.00 at VAT 20 gives 12.00 / 1.20 = 10.00.
						commodity.setSellingPriceWithoutVat(c.getPrice().divide(Number.HUNDRED.add(c.getVat()).divide(Number.HUNDRED)));
						// Weighted commodities are sold in "kg", all others in "ks".
						if(c.isWeightCommodity())commodity.setUnit("kg");
						else commodity.setUnit("ks");
						commodity.setCapacityUnit(null);
						commodity.setCapacitySize(null);
						// All commodities of one import share the timestamp taken when loadPlu
						// started.
						commodity.setLastChanged(now);
						
							
						sk.tallemex.pos.data.db.controller.Commodity.save(localStmt, commodity);
						
						
						processed ++;
						
						// Progress is updated every tenth commodity. x holds the share in
						// hundredths of a percent, so 50 of 200 gives x = 2500, setStatus(25.0)
						// and the extension "2500".
						if(processed%10 ==0){
							int x = (int)(((float)processed/(float)dataSize)*10000);
							this.setStatus(x/(float)100);
							ext = (new Integer(x)).toString();
						}
						
						// The progress file is renamed only when the extension has changed, for
						// example from "/cmd/ORDER.0" to "/cmd/ORDER.2500".
						if (!ext.equals(oldExt)){
							File xProgressFile = new File(progressFileName + ext);

							progressFile.renameTo(xProgressFile);
							progressFile = xProgressFile;
							oldExt = ext;
							
						}
						
						
						// Every store of this thread gets a price row for the commodity under
						// batch "*".
						for (int i=0, max = stores.size(); i<max; i++)
                        {
                            sk.tallemex.pos.data.dao.Warehouse w = stores.get(i);
                                                       
                                
                            CommodityAmount amount = sk.tallemex.pos.data.db.controller.CommodityAmount.open(localStmt, commodity.getCommodityCode(), w.getWarehouseCode(), "*");
                            								
                            // A missing row, or one lacking its commodity, warehouse or batch, is
                            // replaced by a new row keyed by commodity, warehouse and "*".
                            if (amount == null || amount.getCommodityCode() == null ||  amount.getWarehouseCode() == null|| amount.getCommodityBatch() == null)
                            {
                                    amount = new CommodityAmount();
                                    
                                    amount.setCommodityCode(commodity.getCommodityCode());
                                    
                                    amount.setWarehouseCode(w.getWarehouseCode());
                                    
                                    amount.setCommodityBatch("*");
                                    
                            }
                                
                           
    
                            // Both branches set the stock amount of the row to zero.
                            if(ERPSingleton.getConfig().isIgnoreWithCommodityAmount())
    		{
                            	amount.setAmount(Number.ZERO);
                            	 
    		} else {
    		
    			try{
                    sk.tallemex.math.Number amountValue = new sk.tallemex.math.Number(0);
                    amount.setAmount(amountValue);
                } catch (NumberFormatException e)
                {
                	amount.setAmount(Number.ZERO);
                }
    		}
                                    // The same net and gross price is written to the base price
                                    // level and levels 1 to 4.
                                    amount.setSellingPriceWithoutVat(c.getPrice().divide(Number.HUNDRED.add(c.getVat()).divide(Number.HUNDRED)));
                                    amount.setSellingPriceWithoutVat1(c.getPrice().divide(Number.HUNDRED.add(c.getVat()).divide(Number.HUNDRED)));
                                    amount.setSellingPriceWithoutVat2(c.getPrice().divide(Number.HUNDRED.add(c.getVat()).divide(Number.HUNDRED)));
                                    amount.setSellingPriceWithoutVat3(c.getPrice().divide(Number.HUNDRED.add(c.getVat()).divide(Number.HUNDRED)));
                                    amount.setSellingPriceWithoutVat4(c.getPrice().divide(Number.HUNDRED.add(c.getVat()).divide(Number.HUNDRED)));
                                    amount.setSellingPriceWithVat(c.getPrice());
                                    amount.setSellingPriceWithVat1(c.getPrice());
                                    amount.setSellingPriceWithVat2(c.getPrice());
                                    amount.setSellingPriceWithVat3(c.getPrice());
                                    amount.setSellingPriceWithVat4(c.getPrice());
                                    
                                    amount.setStockPrice(Number.ZERO);
                            
                                                    
                            	
                                amount.save(localStmt);
                          	                                
                                
                        }
                            

					}
					else
					{
						// Commodities not found for this POS are queued and inserted in the next
						// phase.
						newCommoditiesData.put(commodityCode, commoditiesData.get(commodityCode));
					}
					rs.close();
					progress++;
					if (progress > 999) progress = 0;
					
				}

				System.out.println("LoadPlu commodity (7): "+new Date(System.currentTimeMillis()));
				
				// insert commodity_codes
				commoditiesData = newCommoditiesData;
				// Third pass inserts the queued commodities, with the same fields as the update
				// path and with the menu name set to the shortened name.
				for (String code : commoditiesData.keySet())
				{
					sk.tallemex.pos.data.dao.Commodity commodity = new sk.tallemex.pos.data.dao.Commodity();
					
					
					Commodity c = commoditiesData.get(code);
					
					// insert
					
					commodity.setCategoryId(categories.get(c.getCategoryCode()).getId());
					commodity.setActionPack(false);
					commodity.setCommodityCode(c.getPlu());
					commodity.setContainerCode(c.getContainerPlu());
					
					String name = c.getName();
					if(name.length()>40) name = name.substring(0,40);
					commodity.setCommodityName(name);
					
					commodity.setMenuName(name);	
					
				
					
					commodity.setReturnableContainer(c.isReturnableContainer());
					commodity.setTicketRestaurant(false);
					commodity.setUseSerialNumber(false);
					commodity.setVat(c.getVat());
					commodity.setWeightedCommodity(c.isWeightCommodity());
					commodity.setMainPlu(true);
					commodity.setMaxDiscount(Number.HUNDRED);
					commodity.setMenuId(null);
					commodity.setPosId(this.posSetup.getId());
					commodity.setSellingPriceWithoutVat(c.getPrice().divide(Number.HUNDRED.add(c.getVat()).divide(Number.HUNDRED)));
					commodity.setSellingPriceWithVat(c.getPrice());
					
					if(c.isWeightCommodity())commodity.setUnit("kg");
					else commodity.setUnit("ks");
					
					commodity.setCapacityUnit(null);
					commodity.setCapacitySize(null);
					
					commodity.setLastChanged(now);
					
					
						
					sk.tallemex.pos.data.db.controller.Commodity.save(localStmt, commodity);
					
					
					processed ++;
					
					if(processed%10 ==0){
						int x = (int)(((float)processed/(float)dataSize)*10000);
						this.setStatus(x/(float)100);
						ext = (new Integer(x)).toString();
					}
					
					if (!ext.equals(oldExt)){
						File xProgressFile = new File(progressFileName + ext);

						progressFile.renameTo(xProgressFile);
						progressFile = xProgressFile;
						oldExt = ext;
						
					}
								
					
					for (int i=0, max = stores.size(); i<max; i++)
                    {
                        sk.tallemex.pos.data.dao.Warehouse w = stores.get(i);
                        
                            
                        // A price row that already exists for the new commodity is reused, but its
                        // keys are set again below in any case.
                        CommodityAmount amount = sk.tallemex.pos.data.db.controller.CommodityAmount.open(localStmt, commodity.getCommodityCode(), w.getWarehouseCode(), "*");
                        								
                        if (amount == null || amount.getCommodityCode() == null || amount.getWarehouseCode() == null || amount.getCommodityBatch() == null)
                        {
                        	amount = new CommodityAmount();
                        }
                        
                        amount.setWarehouseCode(w.getWarehouseCode());
                        
                        amount.setCommodityBatch("*");
                        
                        amount.setCommodityCode(commodity.getCommodityCode());
                    	                       
                        // New rows start with zero stock and zero blocked amount, and their five
                        // price levels are filled the same way as for updates.
                        amount.setAmount(Number.ZERO);
                        amount.setAmountBlocked(Number.ZERO);
                        amount.setSellingPriceWithoutVat(c.getPrice().divide(Number.HUNDRED.add(c.getVat()).divide(Number.HUNDRED)));
                        amount.setSellingPriceWithoutVat1(c.getPrice().divide(Number.HUNDRED.add(c.getVat()).divide(Number.HUNDRED)));
                        amount.setSellingPriceWithoutVat2(c.getPrice().divide(Number.HUNDRED.add(c.getVat()).divide(Number.HUNDRED)));
                        amount.setSellingPriceWithoutVat3(c.getPrice().divide(Number.HUNDRED.add(c.getVat()).divide(Number.HUNDRED)));
                        amount.setSellingPriceWithoutVat4(c.getPrice().divide(Number.HUNDRED.add(c.getVat()).divide(Number.HUNDRED)));
                        amount.setSellingPriceWithVat(c.getPrice());
                        amount.setSellingPriceWithVat1(c.getPrice());
                        amount.setSellingPriceWithVat2(c.getPrice());
                        amount.setSellingPriceWithVat3(c.getPrice());
                        amount.setSellingPriceWithVat4(c.getPrice());
                        amount.setStockPrice(Number.ZERO);
                		
                		
                        amount.save(localStmt);
                            
                        
                    }
					
					progress++;
					if (progress > 999) progress = 0;
				}
				commoditiesData.clear();
				System.out.println("LoadPlu commodity (8): "+new Date(System.currentTimeMillis()));
				progress++;
				if (progress > 999) progress = 0;
			}
			
			// The progress file is removed once the import is done, so its disappearance marks the
			// end.
			progressFile.delete();
			System.out.println("LoadPlu end: "+new Date(System.currentTimeMillis()));
			// The journal name is the current time in yyyyMMddHHmmssSS form. "SS" prints the
			// milliseconds with at least two digits, so 5 ms gives "05" and 123 ms gives "123".
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSS");
			String pluJournalName = sdf.format(new Date(System.currentTimeMillis()));
			// plu_journal is a relative path, so it lives under the working directory and is
			// created with its parents if missing.
			File journalDir = new File("plu_journal");
			if (!journalDir.exists())
				journalDir.mkdirs();
			File journalFile = new File(journalDir, pluJournalName + ".add");
			
			// The import file is moved into the journal as ".add"; if the move fails it is deleted
			// instead, so it is never imported twice.
			if (!sk.tallemex.utils.File.moveFile(file, journalFile))
				file.delete();
			
			// The commit comes after the journal move. If the commit fails, the file has already
			// left commandDir while the data is rolled back.
			localConnection.transactionCommit(localStmt);
			closeStatement(localStmt);
			// Listeners get a BATCH_LOAD event only after a successful commit.
			for(SynchronizationListener listener: listeners.keySet()) {listener.commodityStateChanged(new SynchronizationEvent(this, SynchronizationEvent.BATCH_LOAD, null));}
		}
		catch (SQLException e)
		{
		    // On an SQL error the transaction is rolled back and both connections are closed; the
		    // progress file and import file stay where they are.
		    this.synchronizationSqlError(e, localStmt, null);
		}
		setOwnerShip(null);
		return state;
		
		}catch (Exception e) {
		// Any non-SQL exception (a bad record) is printed, the transaction rolled back and the
		// ownership given back, and false is returned.
		e.printStackTrace();
		// Rolls back and closes the statement if one was made, logs any rollback failure and then
		// gives ownership back.
		if (localStmt != null)
		{
			try
			{
				localConnection.transactionRollback(localStmt);
				localStmt.close();
			}
			catch (SQLException e1)
			{
				logger.log(Level.SEVERE, e.getMessage(), e1);
			}
		}
		setOwnerShip(null);
		return false;
        }
	
		
	}
    
        /**
         * Parses the net and gross prices from text, taking a comma as the decimal sign, so "
         * 12,50 " becomes 12.50. Text that cannot be parsed becomes zero. Price levels 1 to 5 are
         * set to zero, so only the base level carries a price.
         */
        private void setSellingPriceForLevel(CommodityAmount amount,String withoutVat, String withVat)
        {
            try
            {
                sk.tallemex.math.Number value = new sk.tallemex.math.Number(withoutVat.trim().replace(',', '.'));
                amount.setSellingPriceWithoutVat(value);
            }
            catch (java.lang.NumberFormatException e)
            {
                amount.setSellingPriceWithoutVat(Number.ZERO);
            }
            amount.setSellingPriceWithoutVat1(Number.ZERO);
            amount.setSellingPriceWithoutVat2(Number.ZERO);
            amount.setSellingPriceWithoutVat3(Number.ZERO);
            amount.setSellingPriceWithoutVat4(Number.ZERO);
            amount.setSellingPriceWithoutVat5(Number.ZERO);
            
            
             
            try
            {
                sk.tallemex.math.Number value = new sk.tallemex.math.Number(withVat.trim().replace(',', '.'));
                amount.setSellingPriceWithVat(value);
            }
            catch (java.lang.NumberFormatException e)
            {
                amount.setSellingPriceWithVat(Number.ZERO);
            }
            amount.setSellingPriceWithVat1(Number.ZERO);
            amount.setSellingPriceWithVat2(Number.ZERO);
            amount.setSellingPriceWithVat3(Number.ZERO);
            amount.setSellingPriceWithVat4(Number.ZERO);
            amount.setSellingPriceWithVat5(Number.ZERO);
        }
                  
        /**
         * Empties the commodity, commodity-amount, serial-number and EAN tables in one transaction
         * while holding till ownership. After each delete the progress file is renamed to 20, 40,
         * 60, 80 and 100. The returned flag is false on every path.
         */
        private boolean deleteAllPlu(String progressFileName)
        {
        	setOwnerShip(this);
    		boolean state = false;
    		
    		Statement localStmt = null;
    		
    		int progress = 0;
				
    		File progressFile = new File(progressFileName + progress);
    		try
    		{
    			 progressFile.createNewFile();
    		}
    		catch (IOException e)
    		{
    		}
    		
    		//mazanie
    		try
    		{
    			// All deletes run in one transaction, so an SQL error at any step restores every
    			// table through synchronizationSqlError.
    			localStmt = this.createLocalStatement();	
    			localConnection.transactionBegin(localStmt);
    			
    			String sql = "DELETE from user_codes.commodity";
    			localStmt.execute(sql);
    			
    			File xProgressFile = new File(progressFileName + "20");
    			progressFile.renameTo(xProgressFile);
    			progressFile = xProgressFile;
    			
    			sql = "DELETE from synchronization.commodity_amount";
    			localStmt.execute(sql);
    		
    			xProgressFile = new File(progressFileName + "40");
    			progressFile.renameTo(xProgressFile);
    			progressFile = xProgressFile;
    			
    			sql = "DELETE from warehouse.commodity_serial_number";
    			localStmt.execute(sql);
    				    			
    			xProgressFile = new File(progressFileName + "60");
    			progressFile.renameTo(xProgressFile);
    			progressFile = xProgressFile;
    			
    			sql = "DELETE from user_codes.ean_code";
    			localStmt.execute(sql);
    					    			
    			xProgressFile = new File(progressFileName + "80");
    			progressFile.renameTo(xProgressFile);
    			progressFile = xProgressFile;
    			
    			sql = "DELETE from user_codes.commodity ";
    			localStmt.execute(sql);
    					    			
    			xProgressFile = new File(progressFileName + "100");
    			progressFile.renameTo(xProgressFile);
    			progressFile = xProgressFile;
    			
    			// The progress file is deleted before the commit, so it is gone even if the commit
    			// then fails.
    			progressFile.delete();
    				
    			localConnection.transactionCommit(localStmt);
    			
    			for(SynchronizationListener listener: listeners.keySet()) {listener.commodityStateChanged(new SynchronizationEvent(this, SynchronizationEvent.BATCH_LOAD, null));}
    			
    		} catch (SQLException e)
    		{
    			this.synchronizationSqlError(e, localStmt, null);
    							
    		}
    		setOwnerShip(null);
    		return state;
                
	}
        
        
        /**
         * Deletes the commodities listed in a Cp1250 import file that exist for this POS, then
         * moves the file into the plu_journal directory as ".del". A read error keeps the records
         * read so far. A malformed record rolls back and returns false before anything is deleted.
         * Returns true if this POS has any stored commodity, whether or not it was in the file.
         */
        private boolean deletePlu(File importDir,String filename, String progressFileName)
        {
        	setOwnerShip(this);
    		boolean state = false;
    		
    		Statement localStmt = null;
    		
    		int progress = 0;
				
    		// Unlike loadPlu, the progress file is only named here and never created; the delete
    		// further down works on it only if it already exists.
    		File progressFile = new File(progressFileName + progress);
    				
    		Map<String, Commodity> commodities = new HashMap<String, Commodity>();
    		
    		try
    		{
    			localStmt = this.createLocalStatement();
    			
    			localConnection.transactionBegin(localStmt);

    			File file = new File(importDir, filename);
    			if (file.exists() && file.isFile())
    			{
    				BufferedReader bReader = null;
    				try
    				{
    					FileInputStream fi = new FileInputStream(file);
    					InputStreamReader ir = new InputStreamReader(fi, "Cp1250");
    					bReader = new BufferedReader(ir);
    					String line = bReader.readLine();
    					while (line != null)
    					{
    						if (line.startsWith(""+RECORD_COMMODITY))
    						{
    							Commodity c = new Commodity(line,vat);
    							commodities.put(c.getPlu(), c);
    							
    						}
    						line = bReader.readLine();
    					}
    					bReader.close();
    				}
    				catch (IOException e)
    				{
    				    // An IOException ends the reading but keeps the records parsed so far, and
    				    // the delete goes on with them.
    				    logger.log(Level.SEVERE, e.getMessage(), e);
    				}
    				catch (RuntimeException e)
    				{
    				    // A malformed record ends the delete; nothing has been deleted yet.
    				    logger.log(Level.SEVERE, e.getMessage(), e);
    				    // A runtime error from the Commodity parser rolls back, closes the
    				    // statement, gives ownership back and returns false, leaving the import
    				    // file in place.
    				    localConnection.transactionRollback(localStmt);
    				    localStmt.close();
    				    setOwnerShip(null);
    				    return false;
    				}
    				finally
    				{
    					if (bReader != null)
    					{
    						try
    						{
    							bReader.close();
    						}
    						catch (IOException e)
    						{
    						}
    					}
    				}
    			}
    			
    			progress ++;
				if (progress > 999) progress = 0;
			
				
			if (commodities.size()>0)
			{
				// Every commodity code stored for this POS is read, and each one listed in the
				// import file is deleted.
				String sql = "SELECT commodity_code FROM user_codes.commodity WHERE pos_id=" + this.posSetup.getId();
				ResultSet rs = new ResultSet(localStmt.executeQuery(sql));
				this.synchronizedNow(false);
				while (rs.next())
				{
					state = true;
					this.synchronizedNow(true);
					
					String commodityCode = rs.getString("commodity_code");
					if (commodities.containsKey(commodityCode))
					{
						// These open and delete calls are made without localStmt, so they do not
						// pass through the transaction begun above.
						sk.tallemex.pos.data.dao.Commodity commodity = sk.tallemex.pos.data.db.controller.Commodity.open(commodityCode);
											
						sk.tallemex.pos.data.db.controller.Commodity.delete(commodity);
					}
					
					progress ++;
					if (progress > 999) progress = 0;
				}
				commodities.clear();
				rs.close();
			}
			
    			
			progressFile.delete();
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSS");
			String pluJournalName = sdf.format(new Date(System.currentTimeMillis()));
			// The journal path is relative to the working directory, and the directory is not
			// created here. If the move fails, the import file is deleted instead.
			File journalFile = new File("plu_journal" + File.separator + pluJournalName + ".del");
			
			if (!sk.tallemex.utils.File.moveFile(file, journalFile))
				file.delete();
			
			// Listeners get a BATCH_LOAD event after the commit, as with an import.
			localConnection.transactionCommit(localStmt);
			
			for(SynchronizationListener listener: listeners.keySet()) {listener.commodityStateChanged(new SynchronizationEvent(this, SynchronizationEvent.BATCH_LOAD, null));}
			
    		} catch (SQLException e)
    		{
    			this.synchronizationSqlError(e, localStmt, null);
    			
    			       
    		}
			
    		setOwnerShip(null);
    		return state;
	}
        
        protected boolean synchroCustomerFromServer()
        {
            boolean state = false;
            
            
            return state;
        }

        protected boolean synchroActionPackFromServer()
        {
            boolean state = false;
            
            
            return state;
        }

        protected boolean synchroReservationFromServer()
        {
            boolean state = false;
            
            
            return state;
        }

        protected boolean synchroBookingFromServer()
        {
            boolean state = false;
            
            
            return state;
        }

        protected boolean synchroExchangeRateFromServer()
        {
            boolean state = false;
            
            
            return state;
        }

        protected boolean synchroReferentFromServer()
        {
            boolean state = false;
            
            
            return state;
        }

        /**
         * Returns a new statement on the local connection. If creating it fails, the connection is
         * initialised again and the call tried once more, which brings the link back after
         * synchronizationSqlError has closed it. A second SQLException is thrown to the caller. A
         * ClassNotFoundException during initialisation is only logged, and the method then returns
         * null.
         */
        private Statement createLocalStatement() throws SQLException
        {
            Statement localStmt = null;
            try
            {
                        localStmt = localConnection.createStatement();
            }
            catch (SQLException e)
            {
                try
                {
                            localConnection.init();
                            localStmt = localConnection.createStatement();
                }
                catch (ClassNotFoundException e1)
                {
					logger.log(Level.SEVERE, e1.getMessage(), e1);
                }

            }
            return localStmt;
        }


        /**
         * Handles a failed synchronization step: logs the error, rolls back and closes the given
         * local and remote statements, then closes the local connection and marks the link
         * disconnected. The remote connection is closed too. Errors while cleaning up are logged
         * or ignored so the thread keeps running. The next createLocalStatement call opens the
         * local connection again.
         */
        private void synchronizationSqlError(SQLException e, Statement localStmt, Statement remoteStmt)
        {
            logger.log(Level.SEVERE, e.getMessage(), e);
            if (localStmt != null)
            {
            	try
                {
                    localConnection.transactionRollback(localStmt);
                    localStmt.close();
                }
                catch (SQLException e1)
                {
                	logger.log(Level.SEVERE, e.getMessage(), e1);
                }
            }
            if (remoteStmt != null)
            {
                try
                {
                    remoteConnection.transactionRollback(remoteStmt);
                    System.out.println("Remote transaction rollback ========================================================");
                    remoteStmt.close();
                    System.out.println("Remote connection close ========================================================");
                }
                catch (SQLException e1)
                {
					logger.log(Level.SEVERE, e.getMessage(), e1);
                }
            }
            try
            {
                // Closing the local connection makes the next createStatement fail, which is what
                // sends createLocalStatement into its re-initialisation path.
                localConnection.close();
            }
            catch (Exception e1)
            {
            }
            try
            {
                connectedToServer(false);
                remoteConnection.close();
                System.out.println("Remote connection close ========================================================");
            }
            catch (Exception e1)
            {
            }
        }
        
        protected boolean synchroAllParagonToServer()
        {
            return false;
        }
        
        
        protected boolean synchroAllPosStateToServer()
        {
            return false;
        }

        /**
         * Reports ready to exit at once, with no check for paragons still queued.
         */
        public boolean isReadyToExit()
        {
            return true;
        }

	/**
	 * Reports ready for a financial report at once, with no check for pending work.
	 */
	public boolean isReadyToFinancialReport()
        {
            return true;
        }
        
        
        protected boolean synchroStoredParagonFromServer()
        {
                
                return false;
        }
        
        protected boolean synchroStoredParagonToServer()
        {
                return false;
        }
        
        /**
         * Returns the name from a PLU command unchanged. It is protected so a subclass can
         * override how those names are mapped.
         */
        protected String getFile(String filename)
        {
        	return filename;
        }
        
        
        /**
         * Starts a DataExchange with the command and temp directories, the given directory name
         * and this thread's listeners; the exchange itself runs in that class.
         */
        public void dataExchange(String exchangeDirName)
        {
    		DataExchange dataE = new DataExchange();
    		dataE.start(commandDir, tempDir, exchangeDirName, listeners);
        }
}
