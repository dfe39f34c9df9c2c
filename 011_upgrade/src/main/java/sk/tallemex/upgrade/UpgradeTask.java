/*
 * Applies an upgrade file on a background SwingWorker thread. It copies the file to a temp file
 * through copyfile, opens that as a zip with Commons VFS, and reads the upgrade.txt manifest. It
 * then checks the manifest against Controller.validDate and Controller.version, and copies the
 * archive's program folder over the destination directory. Progress text is published and appended
 * to the View by process on the event thread. The result is 1 only when the copy and the change
 * log both complete, otherwise 0 with the worker cancelled.
 */
package sk.tallemex.upgrade;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipException;

import org.apache.commons.vfs.AllFileSelector;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemManager;
import org.apache.commons.vfs.VFS;
import org.jdesktop.swingworker.SwingWorker;

import sk.tallemex.swing.SwingWorkerListener;
import sk.tallemex.upgrade.localization.Localization;

public class UpgradeTask extends SwingWorker<Long, String> implements SwingWorkerListener {

	static Logger logger = Logger.getLogger(UpgradeTask.class.toString());
	
	private String filename;
	private View viewDialog;

	public UpgradeTask(String filename, View dialog)
	{
		super();
		this.filename = filename;
		viewDialog = dialog;
	}

	@Override
	protected Long doInBackground() throws Exception
	{
		// The result stays 0 on every rejection or error path.
		Long upgradeResult = (long) 0;
		
		// A null or blank name counts as no file selected.
		if (!(filename == null || filename.trim().equals("")))
		{
			File upgradeFile = new File(filename);
			File tmpFile = null;
			FileObject zipFile = null;
			BufferedReader br = null;
			try {
				// The temp file is deleted in the finally block whatever the outcome.
				tmpFile = File.createTempFile("upgrade", ".tmp");
				publish(Localization.getString("message.decoding_upgrade_file") + "\n");
				
				sk.tallemex.utils.File.copyfile(upgradeFile, tmpFile, Controller.CONVERSION_CODE);

				FileSystemManager fsManager = VFS.getManager();
				// The "zip:" scheme makes VFS treat the temp file as an archive, so getChild
				// reaches its entries.
				zipFile = fsManager.resolveFile("zip:file:///" + tmpFile.getAbsolutePath());
				File x = new File("");
				
				FileObject posFile = zipFile.getChild("PegasPOS");
				FileObject manifestFile = zipFile.getChild("upgrade.txt");
				UpgradeInfo info = UpgradeInfo.getUpgradeInfo(manifestFile.getContent().getInputStream());
					
				publish("\n");
				publish("********************************************************\n");
				publish(Localization.getString("message.loading_upgrade") + "\n");
				publish(Localization.getString("message.filename") + " " + filename + "\n");
				publish(Localization.getString("message.version") + " " + info.getVersion().toString() + "\n");
				publish(Localization.getString("message.release_date") + " " + Controller.sdf.format(info.getReleaseDate()) + "\n");
				if (info.isFullUpgrade())
				{
					publish(Localization.getString("message.full_upgrade") + Localization.getString("message.yes") + "\n");
				}
				else
				{
					publish(Localization.getString("message.full_upgrade") + Localization.getString("message.no") + "\n");
				}
				publish("\n");

				// Kontrola platnosti upgrade.
				if (info.getReleaseDate().after(Controller.validDate))
				{
					publish(Localization.getString("errorMessage.error") + ":" + Localization.getString("errorMessage.license.upgrade_time_expire") + "\n");
					zipFile.close();
					zipFile.delete();
					
					cancel(true);

					return upgradeResult;
				}

				// Kontrola, ci nie je upgrade v starsej verzii
				if (info.getVersion().compare(Controller.version) < 0)
				{
					publish(Localization.getString("errorMessage.error") + ":" + Localization.getString("errorMessage.upgrade_is_older_version") + "\n");
					zipFile.close();
					zipFile.delete();
					
					cancel(true);

					return upgradeResult;
				}
				
				// Ak sa zvysuje hlavna alebo vedlajsia verzia, upgrade musi byt full upgrade.
				if (!info.isFullUpgrade())
				{
					if (info.getVersion().getMajor() > Controller.version.getMajor() ||
							(info.getVersion().getMajor() == Controller.version.getMajor() && 
								info.getVersion().getMinor() > Controller.version.getMinor()))
					{
						publish(Localization.getString("errorMessage.error") + ":" + Localization.getString("errorMessage.must_be_full_upgrade") + "\n");
						zipFile.close();
						zipFile.delete();
						
						cancel(true);

						return upgradeResult;
					}
				}
				
				publish("\n");
				publish(Localization.getString("message.upgrade_in_progress"));
				
				FileObject destFile = fsManager.resolveFile("file:///" + x.getAbsolutePath());
				// AllFileSelector copies the whole folder tree recursively into destFile.
				destFile.copyFrom(posFile, new AllFileSelector());
				publish(" Ok\n");
				publish("\n");

				// The change.log entry is shown line by line only after the copy has succeeded.
				FileObject changeLogFile = zipFile.getChild("change.log");
				br = new BufferedReader(new InputStreamReader(changeLogFile.getContent().getInputStream()));

				String line;
				while ((line = br.readLine()) != null)
			    {
			       publish(line + "\n");
			    }
				br.close();
				
				zipFile.close();
				zipFile.delete();
				
				publish("\n");
				upgradeResult = (long) 1;

				// Swaps the upgrade button for the exit button.
				viewDialog.setExitState();

				return upgradeResult;
			} catch (FileNotFoundException e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
				publish(Localization.getString("errorMessage.error") + ":" + Localization.getString("errorMessage.file_not_found") + "\n");
				
				cancel(true);
			} catch (FileSystemException e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
				publish(Localization.getString("errorMessage.error") + ":" + Localization.getString("errorMessage.bad_upgrade_format") + "\n");
				
				cancel(true);
			} catch (ZipException e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
				publish(Localization.getString("errorMessage.error") + ":" + Localization.getString("errorMessage.bad_upgrade_format") + "\n");
				
				cancel(true);
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
				publish(Localization.getString("errorMessage.error") + ":" + e.getLocalizedMessage() + "\n");
				
				cancel(true);
			} finally {
				try {
					if (br != null)
						br.close();
					if (zipFile != null)
						zipFile.close();
				} catch (IOException e) {
					logger.log(Level.WARNING, e.getMessage(), e);
				}
				if (tmpFile != null)
					tmpFile.delete();
			}
		}
		else
		{
			publish(Localization.getString("errorMessage.error") + ":" + Localization.getString("errorMessage.file_not_selected") + "\n");
			
			cancel(true);
		}

		return upgradeResult;
	}

	@Override
	protected void process(List<String> status)
	{
		for (int i = 0; i < status.size(); i++)
		{
			viewDialog.addInfo(status.get(i));
		}
	}

	/**
	 * The SwingWorkerListener callbacks are empty, so all output goes through publish and process.
	 */
	@Override
	public void publishText(String text) {
	}

	@Override
	public void setProgressValue(int value) {
	}
}
