/*
 * Starts the service tool by scanning the command line for switches, applying the Windows look and
 * feel, then showing a centered ServiceFrame and giving it a ServiceBean that has run findFM. Each
 * switch is matched case-insensitively and may begin with '-' or '/'. "-log" sends both output
 * streams to a new log file, and "-restart" blocks until a lock file can be opened, written and
 * removed. Closing the frame closes the port if one is held, then ends the JVM.
 */
package sk.tallemex.pegas06.service;

import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.UIManager;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.tallemex.pegas06.service.old.ServiceBean;
import sk.tallemex.pegas06.service.old.ServiceFrame;
import sk.tallemex.utils.WindowUtils;

public class ServiceModule {
	
	ServiceFrame dialog = new ServiceFrame();
	private LowLevelFMInterface fmInterface;
	
	public static void main(String[] args) {
		if(args.length > 0) {
			for(int i=0; i<args.length; i++) {
				if(args[i].replace('/', '-').equalsIgnoreCase("-log")) {
					String logFileName = getNewLogFileName();
		      
					try {
					    // If the log file cannot be created, the exception is dropped and output
					    // stays on the console.
					    PrintStream ps = new PrintStream(logFileName);
					    System.setOut(ps);
					    System.setErr(ps);
					} catch (Exception e) {
					}
				}
			
				if(args[i].replace('/', '-').equalsIgnoreCase("-restart")) {
					File lockFile = new File("restart.lck");
					FileOutputStream lockFileStream = null;
					
					// Any IOException while opening, locking or writing the lock file closes the
					// stream, waits 100 ms and starts again. The first pass that succeeds closes
					// and deletes the file and leaves the loop.
					do {
						try {
							lockFileStream = new FileOutputStream(lockFile);
							lockFileStream.getChannel().tryLock();
							lockFileStream.write((""+System.currentTimeMillis()).getBytes());
							lockFileStream.flush();
						} catch (IOException e) {
							if(lockFileStream != null) {
								try {
									lockFileStream.close();
								} catch (IOException e2) {
								}
								lockFileStream = null;
							}
							try {
								Thread.sleep(100);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							continue;
						}
						
						if(lockFileStream != null) {
							try {
								lockFileStream.close();
							} catch (IOException e) {
							}
							lockFile.delete();
						}
						break;
					} while(true);
				}
			}
		}
		
		try { 
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel"); 
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		new ServiceModule().run();
	}
	
	/**
	 * Frame setup is queued to the event thread, while findFM and the bean hand-over run on the
	 * calling thread, so findFM may run before the frame is visible.
	 */
	private void run() {
		/* set up the dialog */
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				dialog.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						if(fmInterface != null) {
							try {
								fmInterface.closePort();				
							} catch (Exception e1) {
							}
						}

						System.exit(0);
					}
				});
				WindowUtils.centerWindow(dialog);
				dialog.setVisible(true);
			}
		});

		ServiceBean bean = new ServiceBean();
		bean.findFM(dialog);
		dialog.setServiceBean(bean);
	}
	

	
	/**
	 * Produces "<yyyyMMdd>_<milliseconds>.log" in the working directory; the two parts come from
	 * separate clock reads.
	 */
	private static String getNewLogFileName() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(new Date(System.currentTimeMillis()))+"_"+System.currentTimeMillis()+".log";
	}
}
