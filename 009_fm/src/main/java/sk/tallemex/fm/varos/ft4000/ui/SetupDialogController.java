package sk.tallemex.fm.varos.ft4000.ui;

/**
 * What the setup dialog's buttons call: implemented by the FT4000 and the FM3000 SetupController,
 * so that both use this package's SetupDialog.
 */
public interface SetupDialogController {
	boolean save();

	void synchroDate();
}
