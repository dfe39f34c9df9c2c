/*
 * Keeps the server settings edited in PegasServerDialog and connects them to the stored setup, the
 * system service and a running server. runDialog seeds the fields from the setup's Server section
 * and from whether the "Pegas06Server" service exists, then shows the modal dialog, whose buttons
 * call save() or run(). save() writes the settings to "communication.config". When a device is
 * present, it also writes the service's jsl.ini and installs or removes the service according to
 * runAtStartup. run() saves first, opens the port if needed and starts a Server in this JVM,
 * recording success in runned.
 */
package sk.tallemex.pegas06.service.old;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.setup.Server;
import sk.solnevik.fm.setup.Setup;
import sk.tallemex.api.service.ServiceApi;
import sk.tallemex.utils.MsgUtils;

public class ServerBean {
	
	/**
	 * The trailing space separates the script from the arguments appended to it.
	 */
	private static final String EXEC = "external"+File.separator+"external.bat ";
	
	private String commandDir = "";
	private String resultDir = "";
	/**
	 * Defaults hold until runDialog copies values from the setup: a 1000 ms scan period, the "pri"
	 * extension and no retries.
	 */
	private int scanPeriod = 1000;
	private String commandExtension = "pri";
	private int repeatError = 0;
	private boolean runAtStartup = false;
	
	private ServiceBean serviceBean;
	private ServiceFrame parent;
	/**
	 * Set by a successful run() and never cleared, so runDialog also reports true for an earlier
	 * success on this same bean.
	 */
	private boolean runned = false;
	
	/**
	 * @param serviceBean
	 * @param parent
	 */
	public ServerBean(ServiceBean serviceBean, ServiceFrame parent) {
		this.serviceBean = serviceBean;
		this.parent = parent;
	}
	
	/**
	 * Getter for property commandDir.
	 * @return Value of property commandDir.
	 */
	public String getCommandDir() {
		return this.commandDir;
	}
	
	/**
	 * Setter for property commandDir.
	 * @param commandDir New value of property commandDir.
	 */
	public void setCommandDir(String commandDir) {
		this.commandDir = commandDir;
	}
	
	/**
	 * Getter for property commandExtension.
	 * @return Value of property commandExtension.
	 */
	public String getCommandExtension() {
		return this.commandExtension;
	}
	
	/**
	 * Setter for property commandExtension.
	 * @param commandExtension New value of property commandExtension.
	 */
	public void setCommandExtension(String commandExtension) {
		this.commandExtension = commandExtension;
	}
	
	/**
	 * Getter for property repeatError.
	 * @return Value of property repeatError.
	 */
	public int getRepeatError() {
		return this.repeatError;
	}
	
	/**
	 * Setter for property repeatError.
	 * @param repeatError New value of property repeatError.
	 */
	public void setRepeatError(int repeatError) {
		this.repeatError = repeatError;
	}
	
	/**
	 * Getter for property resultDir.
	 * @return Value of property resultDir.
	 */
	public String getResultDir() {
		return this.resultDir;
	}
	
	/**
	 * Setter for property resultDir.
	 * @param resultDir New value of property resultDir.
	 */
	public void setResultDir(String resultDir) {
		this.resultDir = resultDir;
	}
	
	/**
	 * Getter for property scanPeriod.
	 * @return Value of property scanPeriod.
	 */
	public int getScanPeriod() {
		return this.scanPeriod;
	}
	
	/**
	 * Setter for property scanPeriod.
	 * @param scanPeriod New value of property scanPeriod.
	 */
	public void setScanPeriod(int scanPeriod) {
		this.scanPeriod = scanPeriod;
	}
	
	
	/**
	 * Getter for property runAtStartup.
	 * @return Value of property runAtStartup.
	 */
	public boolean isRunAtStartup() {
		return this.runAtStartup;
	}
	
	/**
	 * Setter for property runAtStartup.
	 * @param runAtStartup New value of property runAtStartup.
	 */
	public void setRunAtStartup(boolean runAtStartup) {
			this.runAtStartup = runAtStartup;
	}
	
	/**
	 * @return value of property runnable.
	 */
	public boolean isRunnable() {
		// True exactly when the service bean reports isFmKnown(); the dialog binds its Run
		// button's enabled state to this value.
		if(serviceBean.isFmKnown()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Shows the server setup dialog.
	 * @return true if the server was started from the dialog
	 */
	public boolean runDialog() {
		// Each call builds a new dialog, so its bindings start from this bean's current values.
		PegasServerDialog dialog = new PegasServerDialog(parent, true);
		
		Setup setup = serviceBean.getSetup();
		
		// The checkbox reflects whether the service is installed right now, not a stored setting.
		if(ServiceApi.exist("Pegas06Server")) {
			setRunAtStartup(true);
		} else {
			setRunAtStartup(false);
		}
		
		// Without a Server section the fields keep their current values, which are initially the
		// defaults.
		if(setup.getServer() != null) {			
			setCommandDir(setup.getServer().getCommandDirectory());
			setResultDir(setup.getServer().getResultDirectory());
			setCommandExtension(setup.getServer().getCommandFileExtension());
			setRepeatError(setup.getServer().getRepeatCountWhenError());
			setScanPeriod(setup.getServer().getScanPeriod());
		}

		dialog.setSetupBean(this);
		// Blocks until the dialog is disposed, because the dialog is modal.
		dialog.setVisible(true);
		return runned;
	}

	
	/**
	 * The Server section is created on demand, so a first save also works. The service file and
	 * the service state are touched only when a device is present.
	 */
	public void save() {
		Setup setup = serviceBean.getSetup();
		
		if(setup.getServer() == null) {
			setup.setServer(new Server());
		}
		
		setup.getServer().setCommandDirectory(getCommandDir());
		setup.getServer().setCommandFileExtension(getCommandExtension());
		setup.getServer().setRepeatCountWhenError(getRepeatError());
		setup.getServer().setResultDirectory(getResultDir());
		setup.getServer().setScanPeriod(getScanPeriod());
		
		// Written before the service file, so the setup is stored even if writing jsl.ini fails.
		setup.saveSetup("communication.config");
		
		if( serviceBean.getDevice() != null ) {
		
			try {
		        FileWriter fileWriter = new FileWriter(
		        		new File(
		        				"external"+File.separator+"jsl"+
		        				File.separator+"Pegas06Server"+
		        				File.separator+"jsl.ini"));
		        
				BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
		
				PrintWriter printWriter = new PrintWriter(bufferedWriter);
				
				// The ini names the service and sets it to start automatically. Its stop entries
				// name System.exit with signature (I)V. It records the current JRE and working
				// directory, plus five parameters that launch the Server class with "-d" and the
				// device id.
				printWriter.println("[service]");
				printWriter.println("appname = Pegas06Server"); 
				printWriter.println("servicename = Pegas06Server");
				printWriter.println("displayname = Pegas06Server");
				printWriter.println("");
				printWriter.println("starttype=auto");
				printWriter.println("");
				printWriter.println("loadordergroup=someorder");
				printWriter.println("");
				printWriter.println("stopclass=java/lang/System");
				printWriter.println("stopmethod=exit");
				printWriter.println("stopsignature=(I)V");
				printWriter.println("");
				printWriter.println("[java]");
				printWriter.println("jrepath="+System.getProperty("java.home"));
				printWriter.println(""); 
				printWriter.println("wrkdir="+System.getProperty("user.dir"));
				printWriter.println("");
				// Must equal the number of paramNN lines that follow, here param00 to param04.
				printWriter.println("params = 5");
				printWriter.println(
					"param00 = " + 
					"-cp");
				printWriter.println(
						"param01 = "+
						"lib\\fm_pegas06.jar;"+
						"lib\\beansbinding-0.6.1.jar;"+
						"lib\\general.jar;"+
						"lib\\jdic_stub.jar;"+
						"lib\\RXTXcomm.jar;"+
						"lib\\swinglabs-0.8.0.jar;"+
						"lib\\swing-layout-1.0.2.jar;"+
						"lib\\xstream-1.2.2-SNAPSHOT.jar;"+
						"localization\\");
				printWriter.println("param02 = sk.solnevik.fm.pegas06.Server");
				printWriter.println("param03 = -d");
				printWriter.println("param04 = "+serviceBean.getDevice().getId());

				printWriter.flush();
				printWriter.close();
			
				bufferedWriter.close();
				fileWriter.close();
			
		    } catch(IOException e){
		    	// When runAtStartup is off, a write failure still falls through to removing the
		    	// service below.
		    	MsgUtils.error(e.getMessage(), parent);
		    	// the service is not installed with a stale or missing configuration
		    	if(isRunAtStartup()) {
		    		return;
		    	}
		    }
		    
		    // The checkbox decides the outcome, so saving with it cleared removes an installed
		    // service.
		    if(isRunAtStartup()) {
		    	installService();
		    } else {
		    	uninstallService();
		    }
		    
		}
	}
	
	/**
	 * Runs the script with the service folder, the working directory and "jsl -install". The
	 * process output is copied line by line to standard output until it ends, which keeps the
	 * child from stalling on a full pipe, and then the call waits for the process to exit. Any
	 * error is only printed.
	 */
	private void installService() {
		try {
	    	Runtime rt = Runtime.getRuntime();
	    	Process proc = rt.exec(EXEC+
	    			"\"external"+File.separator+"jsl"+File.separator+"Pegas06Server\" "+
	    			"\""+System.getProperty("user.dir")+"\" "+
	    			"jsl -install");

	    	InputStream processOutput = proc.getInputStream();
	    	InputStreamReader streamReader = new InputStreamReader(processOutput);
	    	BufferedReader lineReader = new BufferedReader(streamReader);

	    	String line = null;
	    	while ((line = lineReader.readLine()) != null) {
	    		System.out.println(line);
	    	}
	    	proc.waitFor();
		} catch (final Throwable t) {
			t.printStackTrace();
		}
	}
	

	
	/**
	 * Works the same as installService but passes "jsl -remove".
	 */
	private void uninstallService() {
		try {
	    	Runtime rt = Runtime.getRuntime();
	    	Process proc = rt.exec(EXEC+
	    			"\"external"+File.separator+"jsl"+File.separator+"Pegas06Server\" "+
	    			"\""+System.getProperty("user.dir")+"\" "+
	    			"jsl -remove");

	    	InputStream processOutput = proc.getInputStream();
	    	InputStreamReader streamReader = new InputStreamReader(processOutput);
	    	BufferedReader lineReader = new BufferedReader(streamReader);

	    	String line = null;
	    	while ((line = lineReader.readLine()) != null) {
	    		System.out.println(line);
	    	}
	    	proc.waitFor();
		} catch (final Throwable t) {
			t.printStackTrace();
		}
	}
		

	
	/**
	 * Saves first, so the started server and any installed service use the same settings. Returns
	 * false at once when isFmKnown() is false. If isFmStopped() is true, one attempt to open the
	 * port is made and any exception from it is ignored. isFmStopped() is then checked again:
	 * still stopped returns false; otherwise a Server is started with no arguments, the setup, the
	 * device and the interface, and the method returns true.
	 */
	public boolean run() {
		save();

		LowLevelFMInterface fm = serviceBean.getFmInterface();
		if(serviceBean.isFmKnown()) {
			if( serviceBean.isFmStopped() ) {
				try {
					fm.openPort();
				} catch(Exception e) {
				}
			}
			
			if( serviceBean.isFmStopped() ) {
				return false;
			} else {
				sk.solnevik.fm.pegas06.Server server = new sk.solnevik.fm.pegas06.Server();
				server.init(new String[0], serviceBean.getSetup(), serviceBean.getDevice(), fm);
				
				runned = true;
				return true;
			}

		} else {
			return false;
		}
	}
}
