/*
 * Runs a background loop that, on each pass, opens a new FTP session, downloads the .pri files for
 * this register into the command directory and processes them, then uploads whatever is left
 * there, pushes the offline and copy report folders and closes the session. Connection settings
 * and wait times are copied from the ConfigBean once in the constructor, so a changed
 * configuration needs a new thread. The ftpClient field is the state shared with getFile, which
 * can only reach the server while run holds an open session. The pause flag, processFile,
 * synchroParagonToServer and copyDir come from the csv base class.
 */
package synchronization.ftp.csv;

import controller.CashController;

import helper.PosSetup;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.sql.JDBCConnection;

import synchronization.ftp.csv.setup.ConfigBean;

public class SynchronizationThread extends synchronization.csv.SynchronizationThread {
	
	static Logger logger = Logger.getLogger(SynchronizationThread.class.toString());
	
	private File commandDir;
	private PosSetup pos;
	private String posCode;
	private String ftpServer;
	private String ftpUser;
	private String ftpPassword;
	private String ftpWorkingDir;
	private File offlineReportDir;
	private String ftpCopyReportDir;
	private String ftpOfflineReportDir;
	/**
	 * These defaults are overwritten in the constructor from the bean. Despite their names, they
	 * are chosen by the result of synchroParagonToServer and by whether the connection attempt
	 * worked.
	 */
	private long waitTimeAfterSuccesfullTest=1000;
	private long waitTimeAfterNotSuccesfullTest=5000;
	/**
	 * Shared with getFile. It is null between passes, because run logs out, disconnects and nulls
	 * it at the end of every pass.
	 */
	private FTPClient ftpClient=null;
	
	public SynchronizationThread(
			JDBCConnection localConnection,
			ConfigBean bean, PosSetup pos,
			List<Warehouse> stores,
			CashController posController,
			Synchronizer synchronizer) {
		
		super(localConnection, bean, pos, stores, posController, synchronizer);
		
		
		
		waitTimeAfterSuccesfullTest = bean.getWaitTimeAfterSuccesfullTest();
		waitTimeAfterNotSuccesfullTest = bean.getWaitTimeAfterNotSuccesfullTest();
		ftpServer = bean.getFtpServer();
		ftpUser = bean.getFtpUser();
		ftpPassword = bean.getFtpPassword();
		ftpWorkingDir = bean.getFtpWorkingDir();
		ftpCopyReportDir = bean.getFtpCopyReportDir();
		ftpOfflineReportDir = bean.getFtpOfflineReportDir();
		
		String offlineReportDir = bean.getOfflineReportDir();
		if (offlineReportDir.equals("")) {
			this.offlineReportDir = new File("");
		} else {
			this.offlineReportDir = new File(offlineReportDir);
		}
		
		String commandDir = bean.getCommandDirectory();
		// A non-empty path gets a trailing separator, e.g. "cmd" becomes "cmd/" on Unix. An empty
		// path is left empty.
		if (commandDir.length() > 0) {
			if (commandDir.charAt(commandDir.length() - 1) != File.separatorChar) {
				commandDir += File.separator;
			}
		}
		this.commandDir = new File(commandDir);
		this.pos = pos;
		
		// Kod pokladnice (napr. "001")
		String posCode = "000" + this.pos.getPosNumber();
		// Keeps only the last three characters. posNumber 7 gives "0007" and then "007", while
		// 1234 gives "0001234" and then "234", so longer numbers are cut, not kept whole.
		posCode = posCode.substring(posCode.length() - 3, posCode.length());
		this.posCode = posCode;
		
		if (this.offlineReportDir != null) {
			if (!this.offlineReportDir.exists())
				this.offlineReportDir.mkdir();
		}
	}
	
	@Override
	public void run() {
		
		ftpClient = null;
		
		// Filled with the server's working directory right after login. setRootDir climbs back to
		// it before each changeWorkingDirectory, so every configured directory is resolved from
		// the login directory.
		String rootDirectory = "";
		
		while (true) {
			
			// Stays false until synchroParagonToServer reports true. It picks between the long
			// wait and a 1 ms pause.
			boolean state = false;
			
			if (!synchronizationPaused) {
			
			try {
				
				System.out.println("FTPCLIENT: " + ftpClient);
				
				// provides connection to ftp server
				if (ftpClient == null || !ftpClient.isConnected()) {
					
					// New conenction
					try {
							
							System.out.println("Vytvaram novy");
							ftpClient = new FTPClient();
							
							// The timeouts are in milliseconds. setSoTimeout only applies to an
							// open socket, which is why it comes after connect.
							ftpClient.setDataTimeout(2000);
							ftpClient.setConnectTimeout(2000);
							
							System.out.println("Pripajam");
							ftpClient.connect(ftpServer);
							ftpClient.setSoTimeout(2000);
							
							System.out.println("Prihlasujem");
							// A rejected login is turned into an IOException, so it takes the same
							// cleanup path as a failed connect.
							if (!ftpClient.login(ftpUser, ftpPassword))
								throw new IOException("FTP login failed");
							System.out.println("Zistujem root directory");
							rootDirectory = ftpClient.printWorkingDirectory();
							
						
					} catch (IOException e) {
						e.printStackTrace();
						if (ftpClient != null) {
							// Logout and disconnect are tried separately and their errors are
							// swallowed, so a half-open client is still dropped. Nulling it makes
							// the rest of the pass skip the FTP work.
							try {try {System.out.println("Odhlasujem"); ftpClient.logout();} catch (Exception ex2) {}; System.out.println("Odpajam"); ftpClient.disconnect();} catch (Exception ex2) {
								
							}
						}
						ftpClient = null;
					
					}
					
				}
				
				if (ftpClient != null) {
					
					connectedToServer(true);
					// getting list of files from server
					List<String> listFiles = new ArrayList<String>();
					
					try {
						// searching for all files starting with <posCode> and ending with .pri
						System.out.println("Nastavujem root directory");
						setRootDir(ftpClient, rootDirectory);
						System.out.println("Nastavujem remote passive mode");
						ftpClient.enterRemotePassiveMode();
						System.out.println("Nastavujem local passive mode");
						ftpClient.enterLocalPassiveMode();
						System.out.println("Menim pracovnu directory");
						ftpClient.changeWorkingDirectory(ftpWorkingDir);
						System.out.println("Zistujem subory na ftp");
						FTPFile[] ftpFiles = ftpClient.listFiles();
						
						// Only regular files are taken, and only when the lower-cased name starts
						// with posCode and ends in .pri. For register 7, "007A.PRI" matches.
						for(int i = 0;i < ftpFiles.length;i++) {
							if (ftpFiles[i].isFile()) {
								String fileName = ftpFiles[i].getName();						
								if(	fileName.toLowerCase().startsWith(posCode) && fileName.toLowerCase().endsWith(".pri")){
									listFiles.add(fileName);
								}
							}
						}	    
						// sort them by date in filename
						Collections.sort(listFiles, new Comparator<String>() {
							
							@Override
							public int compare(String f1, String f2) {
								try {
									// convert two dates before compare two filenames
									Integer n1 = Integer.parseInt("20" + f1.substring(4, 9) + f1.substring(11, 12));
									Integer n2 = Integer.parseInt("20" + f2.substring(4, 9) + f2.substring(11, 12));
									return n1.compareTo(n2);
								} catch (Exception e) {
									e.printStackTrace();
									return f1.compareTo(f2);
								}
							}
						});
					} catch (IOException e) {
						// If the listing fails, the client is dropped, so this pass downloads
						// nothing and uploads no reports.
						e.printStackTrace();
						if (ftpClient != null) {
							try {try {System.out.println("Odhlasujem"); ftpClient.logout();} catch (Exception ex2) {}; System.out.println("Odpajam ftp"); ftpClient.disconnect();} catch (Exception ex2) {
								
							}
						}
						ftpClient = null;
						
					}
					
					
					if (ftpClient != null) {
					
					try {
						for (int i = 0; i < listFiles.size(); i ++) {
								
							// Each file is written into commandDir under its remote name.
							File f = new File(commandDir, listFiles.get(i));
							if(!f.exists())
								f.createNewFile();
							
							FileOutputStream fos = new FileOutputStream(f);		
							
							
							boolean retrieved = false;
							try {
								retrieved = ftpClient.retrieveFile(listFiles.get(i), fos);
							} finally {
								fos.close();
								// A failed download deletes the local file, so no partial file
								// stays in commandDir.
								if (!retrieved)
									f.delete();
							}
							if(retrieved){
								
								// locking created file (<name>.pr$)
								String tempFileName = listFiles.get(i).substring(0, listFiles.get(i).length() - 3) + "pr$";
								ftpClient.storeFile(tempFileName, new ByteArrayInputStream("lock".getBytes()));
								ftpClient.deleteFile(listFiles.get(i));
								
								processFile(f);
								// Every regular file then in commandDir is uploaded to the current
								// remote directory. A file is deleted locally only when storeFile
								// reports success. A file that fails stays and is tried again
								// after the next processed file.
								File[] files = commandDir.listFiles();
								
								// iterate all files in command dir and send them
								for(int j = 0; j < files.length; j++) {
									try {
										
										if (files[j].isFile()) {
											FileInputStream fis = new FileInputStream(
													files[j]);
											boolean stored;
											try {
												stored = ftpClient.storeFile(files[j].getName(),
														fis);
											} finally {
												fis.close();
											}
											if (stored) {
												files[j].delete();
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								
								ftpClient.deleteFile(tempFileName);
								
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					}
					
					
					// The report folders are uploaded even when no .pri file came in.
					if (ftpClient != null) {
					
					//synchronize offline report
					setRootDir(ftpClient, rootDirectory);
					ftpClient.enterRemotePassiveMode();
					ftpClient.enterLocalPassiveMode();
					ftpClient.changeWorkingDirectory(ftpOfflineReportDir);
					
					File[] files = offlineReportDir.listFiles();
					// listFiles returns null when the folder is missing or can't be read. That
					// case is treated as an empty folder.
					if (files == null)
						files = new File[0];
					
					for(int i = 0; i < files.length; i++) {
						try {
							FileInputStream fis = new FileInputStream(
									files[i]);
							boolean stored;
							try {
								stored = ftpClient.storeFile(files[i].getName(),
										fis);
							} finally {
								fis.close();
							}
							if (stored) {
								files[i].delete();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					
					//synchronize copy report
					setRootDir(ftpClient, rootDirectory);
					ftpClient.enterRemotePassiveMode();
					ftpClient.enterLocalPassiveMode();
					ftpClient.changeWorkingDirectory(ftpCopyReportDir);
					
					files = copyDir.listFiles();
					
					for(int i = 0; i < files.length; i++) {
						try {
							FileInputStream fis = new FileInputStream(
									files[i]);
							boolean stored;
							try {
								stored = ftpClient.storeFile(files[i].getName(),
										fis);
							} finally {
								fis.close();
							}
							if (stored) {
								files[i].delete();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					}
				} else {
					// With no connection, the failure wait is used here, and the wait after
					// synchroParagonToServer follows as well. With the defaults, a pass with an
					// unreachable server waits 5000 + 1000 ms, unless that call returns true.
					connectedToServer(false);
					
					try {
						if (!state)
							Thread.sleep(waitTimeAfterNotSuccesfullTest);
						else
							Thread.sleep(1);
					} catch (InterruptedException ignore) {
						// An interrupt during any wait ends the loop and so ends the thread.
						break;
					}
				}
				
				state = false;
				
				// Runs on every unpaused pass, whether the server was reached or not.
				state |= synchroParagonToServer();
	
				
				try {
					if (!state)
						Thread.sleep(waitTimeAfterSuccesfullTest);
					else
						Thread.sleep(1);
				} catch (InterruptedException ignore) {
					break;
				}
				
			
			} catch(Exception e){
				// Any unexpected exception marks the server as unreachable and waits the failure
				// time before the next pass.
				logger.log(Level.SEVERE, e.getMessage(), e);				
				connectedToServer(false);
				
				try {
					
					if (!state)
						Thread.sleep(waitTimeAfterNotSuccesfullTest);
					else
						Thread.sleep(1);
				} catch (InterruptedException ignore) {
					break;
				}
			}
			
			}
			
			// The session is closed after every pass, so each pass connects and logs in again.
			if (ftpClient != null) {
			try {try {System.out.println("Odhlasujem"); ftpClient.logout();} catch (Exception ex2) {}; System.out.println("Odpajam ftp"); ftpClient.disconnect();} catch (Exception ex2) {
				
			}
			ftpClient = null;
			}
			
		}
		
	}
	
	/**
	 * Climbs parent directories until the working directory equals the login directory or is
	 * reported as "".
	 */
	private void setRootDir(FTPClient ftpClient, String rootDirectory) throws IOException {
		while(!ftpClient.printWorkingDirectory().equals("") && !ftpClient.printWorkingDirectory().equals(rootDirectory))
			ftpClient.changeToParentDirectory();
	}
	
	/**
	 * Downloads one named file from the current remote directory into commandDir and deletes the
	 * remote copy only if the download worked. It returns the name whenever no exception occurs,
	 * even when retrieval failed. It returns "" on any exception, including when no session is
	 * open and ftpClient is null.
	 */
	@Override
	protected String getFile(String filename) {
		try {
		File f = new File(commandDir, filename);
		if(!f.exists())
			f.createNewFile();
		
		FileOutputStream os = new FileOutputStream(f);		
		
		
		boolean retrieved = false;
		try {
			retrieved = ftpClient.retrieveFile(filename, os);
		} finally {
			os.close();
		}
		if(retrieved)
			ftpClient.deleteFile(filename);
		return filename;
		} catch(Exception e) {}
		return "";
		
	}
	
	

}
