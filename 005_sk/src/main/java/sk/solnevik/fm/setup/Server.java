/*
 * Holds the server section of the settings: the directories used for commands and results, the
 * scan period, the command file extension and a retry count. Setup.loadSetup restores the
 * extension to pri if the file gives it as empty or missing.
 */
package sk.solnevik.fm.setup;

import com.thoughtworks.xstream.annotations.XStreamAlias;

public class Server {
	@XStreamAlias("CommandDirectory")
	private String commandDirectory;
	
	@XStreamAlias("ResultDirectory")
	private String resultDirectory;
	
	@XStreamAlias("ScanPeriod")
	private int scanPeriod;
	
	/**
	 * Default pri; XStream can still overwrite it with an empty string, which is why loadSetup
	 * checks it again.
	 */
	@XStreamAlias("CommandFileExtension")
	private String commandFileExtension = "pri";

	/**
	 * Zero by default, meaning no repeat count is configured.
	 */
	@XStreamAlias("RepeatCountWhenError")
	private int repeatCountWhenError = 0;
	
	public Server() {
	}

	/**
	 * Calls this() so that field initializers and any future no-argument setup also run;
	 * scanPeriod stays 0 here.
	 */
	public Server(String commandDirectory, String resultDirectory) {
		this();
		this.commandDirectory = commandDirectory;
		this.resultDirectory = resultDirectory;
	}

	public String getCommandDirectory() {
		return commandDirectory;
	}

	public void setCommandDirectory(String commandDirectory) {
		this.commandDirectory = commandDirectory;
	}

	public String getResultDirectory() {
		return resultDirectory;
	}

	public void setResultDirectory(String resultDirectory) {
		this.resultDirectory = resultDirectory;
	}

	public int getScanPeriod() {
		return scanPeriod;
	}

	public void setScanPeriod(int scanPeriod) {
		this.scanPeriod = scanPeriod;
	}

	public String getCommandFileExtension() {
		return commandFileExtension;
	}

	public void setCommandFileExtension(String commandFileExtension) {
		this.commandFileExtension = commandFileExtension;
	}

	public int getRepeatCountWhenError() {
		return repeatCountWhenError;
	}

	public void setRepeatCountWhenError(int repeatCountWhenErro) {
		this.repeatCountWhenError = repeatCountWhenErro;
	}
}
